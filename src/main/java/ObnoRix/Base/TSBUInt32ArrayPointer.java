/*
 * Narrows TSBArrayPointer to 32-bit unsigned values. Writes widen an int to its unsigned long, and
 * reads cast the base class's long back to int, both for indexed access and for the getAtPtr and
 * setAtPtr pair.
 */
package ObnoRix.Base;

public class TSBUInt32ArrayPointer extends TSBArrayPointer {
  public final void setData(int Data, int Index) {
    super.setData(Data & 0xffffffffL, Index);
  }

  /**
   * The _2 suffix keeps these int-returning readers apart from the inherited getData and getAtPtr,
   * since Java cannot overload methods by return type alone.
   */
  public final int getData_2(int Index) {
    return (int) super.getData(Index);
  }

  public final int getAtPtr_2() {
    return (int) super.getAtPtr();
  }

  public final void setAtPtr(int Data) {
    super.setAtPtr(Data & 0xffffffffL);
  }

  public TSBUInt32ArrayPointer() {
    super();
  }

  public TSBUInt32ArrayPointer(TSBDataArray Base, String ParentName) {
    super(Base, ParentName);
  }

  public static void fpc_init_typed_consts_helper() {
  }

  static {
    fpc_init_typed_consts_helper();
  }
}
