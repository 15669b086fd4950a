/*
 * Views a TSBUInt32Array as 16-bit values packed two to a 32-bit word. Position Index plus Offset
 * selects word (Index+Offset)/2, and the position's low bit picks the lower or upper half. A write
 * reads the word, clears the chosen half and merges in the new value.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TSBUInt16onUInt32Array extends TObject {
  public TSBUInt32Array Base_Array;
  public long Offset;

  public void Destroy() {
    super.Destroy();
  }

  public final void setData(short Value, int Index) {
    int Data = Value & 0xffff & 0xffff;
    if (Base_Array != null) {
      // Bits is 0 for an even position and 16 for an odd one. For example, Index 5 with Offset 0
      // gives word 2 and Bits 16.
      int Bits = (int) ((Index + Offset & 1) << 4);
      // Clearing the target half first preserves the other halfword. With Bits 16, only the low 16
      // bits of the stored word survive this step.
      int Item = ~((65535 & 0xffff) << Bits) & Base_Array.getData((int) (Index + Offset >>> 1));
      Item |= (Data << Bits);
      Base_Array.setData(Item, (int) (Index + Offset >>> 1));
    }
  }

  public final short getData(int Index) {
    if (Base_Array == null) {
      new Exception("Child byte array not defined!");
    }
    int Bits = (int) ((Index + Offset & 1) << 4);
    // The mask isolates the chosen half, and the unsigned shift brings it to the bottom so an
    // upper half with its top bit set is not sign-extended.
    return (short) ((((65535 & 0xffff) << Bits) & Base_Array.getData((int) (Index + Offset >>> 1))) >>> Bits & 0xffff);
  }

  public TSBUInt16onUInt32Array(TSBUInt32Array Base, String ParentName) {
    Base_Array = Base;
    Offset = 0;
  }

  public TSBUInt16onUInt32Array() {
    super();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
