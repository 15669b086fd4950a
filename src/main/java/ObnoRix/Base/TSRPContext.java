/*
 * Bundles twelve TLInt values and an Initialized flag, with no logic beyond copying.
 */
package ObnoRix.Base;

final public class TSRPContext extends org.freepascal.rtl.FpcBaseRecordType
{
  public TLInt Salt;
  public TLInt A;
  public TLInt A_Small;
  public TLInt B;
  public TLInt B_Small;
  public TLInt V;
  public TLInt U;
  public TLInt N;
  public TLInt K;
  public TLInt G;
  public TLInt X;
  public TLInt S;
  public boolean Initialized;
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Copies references only, so the target holds the same TLInt objects and a change made through
   * either record shows in both. Initialized is copied too, so the target reports the same state.
   */
  public final void fpcDeepCopy(org.freepascal.rtl.FpcBaseRecordType _result)
  {
    TSRPContext res = (TSRPContext)_result;
    res.Salt = this.Salt;
    res.A = this.A;
    res.A_Small = this.A_Small;
    res.B = this.B;
    res.B_Small = this.B_Small;
    res.V = this.V;
    res.U = this.U;
    res.N = this.N;
    res.K = this.K;
    res.G = this.G;
    res.X = this.X;
    res.S = this.S;
    res.Initialized = this.Initialized;
  }
}
