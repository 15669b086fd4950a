/*
 * Typed view over TSBDataArray that stores 32-bit ints through the base class's long-valued
 * element accessors.
 */
package ObnoRix.Base;

public class TSBInt32Array  extends TSBDataArray 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void setData(int Data, int Index) {
            setArrayData((long)Data, Index);
    }

    /**
     * Narrowing keeps the low 32 bits; setData sign-extends, so negative ints round-trip
     * unchanged.
     */
    public final int getData(int Index) {
            return (int)getArrayData(Index);
    }

    public TSBInt32Array() {
    }

    public TSBInt32Array(int Len) {
            super(Len);
    }

}
