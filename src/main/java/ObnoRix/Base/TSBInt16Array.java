/*
 * Typed view over TSBDataArray that stores 16-bit values through the base class's long-valued
 * element accessors.
 */
package ObnoRix.Base;

public class TSBInt16Array  extends TSBDataArray 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public final void setData(short Data, int Index) {
            setArrayData((long)Data, Index);
    }

    /**
     * Narrowing keeps only the low 16 bits, e.g. a stored 70000 reads back as 4464.
     */
    public final short getData(int Index) {
            return (short)getArrayData(Index);
    }

    public TSBInt16Array() {
    }

    public TSBInt16Array(int Len) {
            super(Len);
    }

}
