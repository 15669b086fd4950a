package ObnoRix.Base;

/** A cursor into a TSBByteArray, the byte sibling of TSBInt32ArrayPointer. */
public class TSBByteArrayPointer extends TSBArrayPointer
{
    static
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The byte is sign-extended to long before the inherited setter stores it.
     */
    public final void setData(byte Data, int Index) {
            super.setData((long)Data, Index);
    }

    /**
     * Takes the _2 suffix because Java cannot overload on return type alone, and the inherited
     * getData already returns long.
     */
    public final byte getData_2(int Index) {
            return (byte)super.getData(Index);
    }

    /**
     * Keeps the low eight bits of the value at the current position, as getData_2 does for an
     * indexed one.
     */
    public final byte getAtPtr_2() {
            return (byte)super.getAtPtr();
    }

    public final void setAtPtr(byte value) {
            super.setAtPtr((long)value);
    }

    public TSBByteArrayPointer() {
    }

    /**
     * Base is the array the pointer walks; both arguments go unchanged to TSBArrayPointer.
     */
    public TSBByteArrayPointer(TSBDataArray Base, String ParentName) {
            super(Base, ParentName);
    }
}
