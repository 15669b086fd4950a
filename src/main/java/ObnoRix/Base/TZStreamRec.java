/*
 * Holds the cursors of one zlib stream. Each buffer is paired with an index where work starts and
 * a count of bytes left, and internal carries the java.util.zip engine from one call to the next.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * A zlib stream (z_stream) as SBZCompressUnit and SBZUncompressUnit take it: the input and output
 * buffers with their positions and the bytes left in each, and the engine state.
 */
public final class TZStreamRec extends FpcBaseRecordType
{
  public byte[] next_in;
  public int next_in_index;
  public int avail_in;
  public byte[] next_out;
  public int next_out_index;
  public int avail_out;
  public internal_state_s internal;
  /** Asks for Deflate64 (a 64 KiB window); java.util.zip inflates plain deflate only. */
  public boolean deflate64;
}
