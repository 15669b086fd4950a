/*
 * Holds the input and output cursors of a bzip2 stream, each with its count of bytes left, plus
 * state, which the SBBzlib init calls set.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A bzip2 stream as SBBzlib takes it: the input and output cursors with the bytes left in each,
 * and the engine state that the init calls of SBBzlib set.
 */
public class bz_stream extends TObject
{
  public TSBByteArrayPointer next_in;
  public int avail_in;
  public TSBByteArrayPointer next_out;
  public int avail_out;
  public Object state;
}
