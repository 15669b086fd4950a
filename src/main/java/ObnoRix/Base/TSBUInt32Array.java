/*
 * Stores 32-bit values in a TSBDataArray. Each int is widened to its unsigned long value on write
 * and narrowed back to an int on read.
 */
package ObnoRix.Base;

public class TSBUInt32Array extends TSBDataArray {
  public final void setData(int Data, int Index) {
    // Masking with 0xffffffffL turns -1 into 4294967295 rather than a negative long.
    setArrayData(Data & 0xffffffffL, Index);
  }

  public final int getData(int Index) {
    return (int) getArrayData(Index);
  }

  public TSBUInt32Array() {
    super();
  }

  public TSBUInt32Array(int Len) {
    super(Len);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
