/*
 * Moves a cursor over a TSBDataArray: every read and write adds the current offset to the index
 * given, so code can treat a later region of the array as if it began at zero.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TSBArrayPointer extends TObject {
    public TSBDataArray Base_Array;
    public int Offset;

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Starts at offset 0; ParentName is not used.
     */
    public TSBArrayPointer(TSBDataArray Base, String ParentName) {
        Base_Array = Base;
        Offset = 0;
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }

    /// sets data at the specified index relative to the offset
    public final void setData(long Data, int Index) {
        Base_Array.setArrayData(Data, Offset + Index);
    }

    public final void incOffset(int Index) {
        // Moves the cursor relative to its position. Example: offset 3 plus incOffset(2) gives 5,
        // so getData(1) reads element 6.
        Offset += Index;
    }

    public final void setOffset(int Index) {
        Offset = Index;
    }

    /// returns data at the specified index relative to the offset
    public final long getData(int Index) {
        return Base_Array.getArrayData(Offset + Index);
    }

    /**
     * Same as getData(0): reads the element at the cursor itself.
     */
    public final long getAtPtr() {
        return Base_Array.getArrayData(Offset);
    }

    public final void setAtPtr(long Data) {
        Base_Array.setArrayData(Data, Offset);
    }

    public TSBArrayPointer() {}

    public static void fpc_init_typed_consts_helper() {}
}
