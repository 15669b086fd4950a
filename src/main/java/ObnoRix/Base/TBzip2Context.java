/*
 * Wraps one bz_stream in a copyable record.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** The state SBBzip2 keeps between its calls: the bzip2 stream. */
public final class TBzip2Context extends FpcBaseRecordType
{
  public bz_stream strm;

  /**
   * Copies only the reference, so both records then share one bz_stream.
   */
  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    ((TBzip2Context)dest).strm = strm;
  }
}
