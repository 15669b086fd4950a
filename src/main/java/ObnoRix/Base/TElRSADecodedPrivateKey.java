package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Record of RSA private key components, each held as a byte array.
 */
public final class TElRSADecodedPrivateKey extends FpcBaseRecordType
{
  /**
  * Modulus.
  */
  public byte[] N;
  /**
  * Public exponent.
  */
  public byte[] E;
  /**
  * Private exponent.
  */
  public byte[] D;
  /**
  * First factor.
  */
  public byte[] P;
  /**
  * Second factor.
  */
  public byte[] Q;
  /**
  * First factor exponent.
  */
  public byte[] DP;
  /**
  * Second factor exponent.
  */
  public byte[] DQ;
  /**
  * CRT coefficient.
  */
  public byte[] QInv;

  static {
    TElRSADecodedPrivateKey.fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
  * Copies this record's fields into the given record.
  */
  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _dest)
  {
    // The arrays are shared rather than cloned, so changing an element through either record shows
    // in both.
    TElRSADecodedPrivateKey dest = (TElRSADecodedPrivateKey)_dest;
    dest.N = this.N;
    dest.E = this.E;
    dest.D = this.D;
    dest.P = this.P;
    dest.Q = this.Q;
    dest.DP = this.DP;
    dest.DQ = this.DQ;
    dest.QInv = this.QInv;
  }
  public final void fpcInitializeRec()
  {
    // Starts every component as an empty array so no field is null after initialization.
    this.N = new byte[0];
    this.E = new byte[0];
    this.D = new byte[0];
    this.P = new byte[0];
    this.Q = new byte[0];
    this.DP = new byte[0];
    this.DQ = new byte[0];
    this.QInv = new byte[0];
  }
}
