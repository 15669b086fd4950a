/*
 * Stores unsigned 16-bit values in a TSBDataArray. Each short is widened to an int from 0 to 65535
 * on write and narrowed back to a short on read.
 */
package ObnoRix.Base;

public class TSBUInt16Array extends TSBDataArray {
  public final void setData(short Value, int Index) {
    // Masking with 0xffff keeps a negative short such as -1 as 65535 instead of sign-extending it.
    int Data = Value & 0xffff & 0xffff;
    setArrayData(Data, Index);
  }

  public final short getData(int Index) {
    return (short) ((int) getArrayData(Index) & 0xffff);
  }

  public TSBUInt16Array() {
    super();
  }

  public TSBUInt16Array(int Len) {
    super(Len);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
