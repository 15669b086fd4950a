/*
 * Int-typed wrapper over TSBArrayPointer that widens ints to long on writes and narrows longs to
 * int on reads, both by index and at the pointer.
 */
package ObnoRix.Base;

public class TSBInt32ArrayPointer  extends TSBArrayPointer 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void setData(int Data, int Index) {
            super.setData((long)Data, Index);
    }

    /**
     * Carries a suffix because Java cannot declare an int-returning getData(int) beside the
     * inherited long-returning one with the same parameter.
     */
    public final int getData_2(int Index) {
            return (int)super.getData(Index);
    }

    public final int getAtPtr_2() {
            return (int)super.getAtPtr();
    }

    public final void setAtPtr(int value) {
            super.setAtPtr((long)value);
    }

    public TSBInt32ArrayPointer() {
    }

    public TSBInt32ArrayPointer(TSBDataArray Base, String ParentName) {
            super(Base, ParentName);
    }

}
