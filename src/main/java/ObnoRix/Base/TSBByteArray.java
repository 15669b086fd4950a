/*
 * Stores bytes as long values in TSBDataArray. setData widens each byte with its sign, and getData
 * keeps only the low eight bits of what is stored.
 */
package ObnoRix.Base;

/** A fixed-size byte array on TSBDataArray, the byte sibling of TSBInt32Array. */
public class TSBByteArray extends TSBDataArray
{
    static
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The argument order is value first, then index, the reverse of many Java setters.
     */
    public final void setData(byte Data, int Index) {
            setArrayData((long)Data, Index);
    }

    public final byte getData(int Index) {
            return (byte)getArrayData(Index);
    }

    public TSBByteArray() {
    }

    public TSBByteArray(int Len) {
            super(Len);
    }
}
