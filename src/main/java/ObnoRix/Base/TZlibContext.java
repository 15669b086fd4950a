/*
 * Wraps a single TZStreamRec. Copying assigns the same stream object, so both records refer to one
 * stream.
 */
package ObnoRix.Base;

final public class TZlibContext extends org.freepascal.rtl.FpcBaseRecordType
{
  public TZStreamRec strm;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TZlibContext res = (TZlibContext)_result;
    res.strm = this.strm;
  }
}
