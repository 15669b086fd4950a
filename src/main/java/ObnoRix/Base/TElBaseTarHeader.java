/*
 * Record of tar header fields, each held as a byte array, with the copy and initialization hooks
 * of the record base type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElBaseTarHeader extends FpcBaseRecordType
{
  public byte[] Name;
  public byte[] Mode;
  public byte[] UID;
  public byte[] GID;
  public byte[] Size;
  public byte[] MTime;
  public byte[] CheckSum;
  public byte[] Link;
  public byte[] LinkName;

  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Assigns array references, so dest ends up sharing the same arrays as this record rather than
   * holding copies of them.
   */
  public final void fpcDeepCopy(FpcBaseRecordType dest)
  {
    FpcBaseRecordType res = (FpcBaseRecordType)(FpcBaseRecordType)dest;
    ((TElBaseTarHeader)res).Name = Name;
    ((TElBaseTarHeader)res).Mode = Mode;
    ((TElBaseTarHeader)res).UID = UID;
    ((TElBaseTarHeader)res).GID = GID;
    ((TElBaseTarHeader)res).Size = Size;
    ((TElBaseTarHeader)res).MTime = MTime;
    ((TElBaseTarHeader)res).CheckSum = CheckSum;
    ((TElBaseTarHeader)res).Link = Link;
    ((TElBaseTarHeader)res).LinkName = LinkName;
  }

  /**
   * Gives every field an empty array; a record built by the no-argument constructor keeps null
   * fields until this runs.
   */
  public final void fpcInitializeRec()
  {
    Name = new byte[0];
    Mode = new byte[0];
    UID = new byte[0];
    GID = new byte[0];
    Size = new byte[0];
    MTime = new byte[0];
    CheckSum = new byte[0];
    Link = new byte[0];
    LinkName = new byte[0];
  }

  public TElBaseTarHeader()
  {
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
