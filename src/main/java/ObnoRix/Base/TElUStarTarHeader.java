/*
 * Holds the USTAR-specific tar header fields as raw byte arrays, each starting empty.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElUStarTarHeader extends FpcBaseRecordType {
  public byte[] Magic;
  public byte[] UName;
  public byte[] GName;
  public byte[] DevMajor;
  public byte[] DevMinor;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Shares the array references with Dest rather than copying bytes, so changes to an array's
   * contents appear in both records.
   */
  public final void fpcDeepCopy(FpcBaseRecordType Dest) {
    TElUStarTarHeader Res = (TElUStarTarHeader) Dest;
    Res.Magic = Magic;
    Res.UName = UName;
    Res.GName = GName;
    Res.DevMajor = DevMajor;
    Res.DevMinor = DevMinor;
  }

  public final void fpcInitializeRec() {
    Magic = new byte[0];
    UName = new byte[0];
    GName = new byte[0];
    DevMajor = new byte[0];
    DevMinor = new byte[0];
  }

}
