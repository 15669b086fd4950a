/*
 * Views a TSBByteArray as an array of 16-bit values, each stored as two bytes with the low byte
 * first. Element Index maps to byte Offset plus 2*Index and the byte after it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TSBUInt16onByteArray extends TObject {
  public TSBByteArray Base_Array;
  public long Offset;

  public void Destroy() {
    super.Destroy();
  }

  public final void setData(short Value, int Index) {
    int Data = Value & 0xffff & 0xffff;
    if (Base_Array != null) {
      // For example, Value 0x1234 at Index 3 with Offset 0 writes 0x34 to byte 6 and 0x12 to byte
      // 7. Without a base array the write is skipped.
      Base_Array.setData((byte) (Data % 256 & 0xff), (int) ((Index << 1) + Offset));
      Base_Array.setData((byte) (Data >>> 8 & 0xff), (int) ((Index << 1) + 1 + Offset));
    }
  }

  public final short getData(int Index) {
    if (Base_Array == null) {
      new Exception("Child byte array not defined!");
    }
    // The high byte is shifted left by eight and added to the low byte, and each is masked first
    // so that neither sign-extends.
    return (short) (((Base_Array.getData((int) ((Index << 1) + 1 + Offset)) & 0xff) << 8) + (Base_Array.getData((int) ((Index << 1) + Offset)) & 0xff) & 0xffff);
  }

  public TSBUInt16onByteArray(TSBByteArray Base, String ParentName) {
    Base_Array = Base;
  }

  public TSBUInt16onByteArray() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
