/*
 * A record with two byte arrays (NH_Key and Data), a long array State and the int fields
 * Next_Data_Empty and Bytes_Hashed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final public class TNHContext extends FpcBaseRecordType {
  public byte[] NH_Key;
  public byte[] Data;
  public int Next_Data_Empty;
  public int Bytes_Hashed;
  public long[] State;

  static {
    fpc_init_typed_consts_helper();
  }

  @Override
  public final void fpcDeepCopy(FpcBaseRecordType _res) {
    // The ints are copied by value, but all three arrays are assigned by reference, so source and
    // target share them.
    TNHContext res = (TNHContext) _res;
    res.NH_Key = (byte[]) NH_Key;
    res.Data = (byte[]) Data;
    res.Next_Data_Empty = (int) Next_Data_Empty;
    res.Bytes_Hashed = (int) Bytes_Hashed;
    res.State = (long[]) State;
  }

  public final void fpcInitializeRec() {
    // Swaps every array for a zero-length one; the ints are left as they are.
    NH_Key = (byte[]) new byte[0];;
    Data = (byte[]) new byte[0];;
    State = (long[]) new long[0];;
  }

  public static void fpc_init_typed_consts_helper() {
  }

}
