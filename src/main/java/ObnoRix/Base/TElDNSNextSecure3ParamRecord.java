/*
 * A resource record made of an algorithm byte, a flags byte, a 16-bit iteration count and a
 * variable salt; the constructor types it dnsNextSecure3Param. Its data has the algorithm at byte
 * 0, the flags at 1, the iterations at 2 and 3, the salt length at 4 and the salt from 5 on. read
 * decodes this layout from FData after super.read, and saveRData writes it in the same order. Bit
 * 0 of the flags is exposed as opt-out, and calcRData gives the salt length plus five, so an
 * 8-byte salt yields 13.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNextSecure3ParamRecord extends TElDNSResourceRecord {
    protected byte FAlgorithm;
    protected byte FFlags;
    protected short FIterations;
    protected byte[] FSalt;



    public void assign(TElDNSResourceRecord Source) {
        super.assign(Source);

        if (Source instanceof TElDNSNextSecure3ParamRecord) {
            FAlgorithm = (byte) (((TElDNSNextSecure3ParamRecord) Source).FAlgorithm & '\u00FF' & 0x00ff);
            FFlags = (byte) (((TElDNSNextSecure3ParamRecord) Source).FFlags & '\u00FF' & 0x00ff);
            FIterations = (short) (((TElDNSNextSecure3ParamRecord) Source).FIterations & '\uFFFF' & 0xffff);
            FSalt = SBUtils.cloneArray(((TElDNSNextSecure3ParamRecord) Source).FSalt);
        }
    }


    protected int calcRData() {
        byte[] salt = FSalt;
        // algorithm, flags, iterations and the salt length byte precede the salt
        return (salt != null ? salt.length : 0) + 5;
    }

    public TElDNSNextSecure3ParamRecord() {
        super();
        byte[][] _Temp_FSalt;
        _Temp_FSalt = new byte[1][];
        system.fpc_initialize_array_dynarr(_Temp_FSalt, 0);
        _Temp_FSalt[0] = FSalt;
        // The salt starts as a zero-length array set through a one-element box, so calcRData and
        // saveRData see length 0 until a salt is set.
        SBUtils.setLength(_Temp_FSalt, (0));
        FSalt = _Temp_FSalt[0];
        setResourceType(TSBDNSResourceType.dnsNextSecure3Param);
    }


    /**
     * Only the lowest flag bit counts, so flags 0x01 or 0x03 give true and 0x02 gives false.
     */
    public final boolean getOptOut() {
        boolean result;
        if ((short) ((short) (FFlags & '\u00FF' & 0x00ff) & (short) 1) == 0)
            result = false;
        else
            result = true;
        return result;
    }


    public void read(byte[] Buffer, short[] Offset) {

        short[] offsetBox = {(short) (Offset[0] & '\uFFFF' & 0xffff)};
        super.read(Buffer, offsetBox);
        Offset[0] = (short) (offsetBox[0] & '\uFFFF' & 0xffff);

        // Index 4 must exist before the salt length is read from it, and a salt of n bytes then
        // ends at index 4 + n, so an 8-byte salt must reach index 12.
        SBDNSSECUtils.checkBufferBounds(FData, (short) 4);
        int saltLength = FData[4] & '\u00FF' & 0x00ff;
        if (saltLength > 0) {
            SBDNSSECUtils.checkBufferBounds(FData, (short) (4 + saltLength));
        }

        FAlgorithm = (byte) (FData[0] & '\u00FF' & 0x00ff);
        FFlags = (byte) (FData[1] & '\u00FF' & 0x00ff);
        // The iterations come from bytes 2 and 3 through swapUInt16, and counts above 32767 are
        // held as negative shorts.
        FIterations = (short) (SBUtils.swapUInt16(FData, 2) & '\uFFFF');

        byte[][] _Temp_FSalt;
        _Temp_FSalt = new byte[1][];
        system.fpc_initialize_array_dynarr(_Temp_FSalt, 0);
        _Temp_FSalt[0] = FSalt;
        // Resizes the salt to the stored length and then copies the bytes in from index 5; a
        // length of 0 leaves an empty salt.
        SBUtils.setLength(_Temp_FSalt, saltLength);
        FSalt = _Temp_FSalt[0];
        SBUtils.sbMove(FData, 5, FSalt, 0, saltLength);

    }


    /**
     * Writes straight into Buffer[0] from Index onward without growing it, so the caller must
     * leave room for calcRData() bytes; Index ends just past the salt.
     */
    protected void saveRData(byte[][] Buffer, int[] Index) {
        Buffer[0][Index[0]] = (byte) (FAlgorithm & '\u00FF' & 0x00ff);
        Index[0] += 1;
        Buffer[0][Index[0]] = (byte) (FFlags & '\u00FF' & 0x00ff);
        Index[0] += 1;

        short iterations = (short) (FIterations & '\uFFFF' & 0xffff);
        byte[][] _Temp_Buffer;
        _Temp_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(_Temp_Buffer, 0);
        _Temp_Buffer[0] = Buffer[0];
        int[] indexBox = {Index[0]};

        // Writes the iteration count through a one-element box, then copies the array reference
        // and the advanced index back.
        SBUtils.swapUInt16(iterations, _Temp_Buffer, indexBox);
        Buffer[0] = _Temp_Buffer[0];

        Index[0] = indexBox[0];

        byte[] salt = FSalt;
        // A null salt is written as length 0, and since the length takes one byte, as read
        // expects, salts of up to 255 bytes round-trip.
        int saltLen = (salt != null ? salt.length : 0);
        // salt length byte, as read() expects it before the salt
        Buffer[0][Index[0]] = (byte) saltLen;
        Index[0] += 1;
        if (saltLen > 0) {
            SBUtils.sbMove(FSalt, 0, Buffer[0], Index[0], saltLen);
            Index[0] += saltLen;

        }
    }

    /**
     * Clearing ANDs with 0xFE and setting ORs in 1, so the upper seven bits are left alone.
     */
    public final void setOptOut(boolean Value) {
        if (!Value)
            FFlags = (byte) (FFlags & '\u00FF' & 0x00ff & (short) 0xFE & '\u00FF');
        else
            FFlags = (byte) ((FFlags & '\u00FF' & 0x00ff | (short) 1) & '\u00FF');
    }

    public final void setSalt(byte[] salt) {
        FSalt = SBUtils.cloneArray(salt);
    }

    @SuppressWarnings("UnusedDeclaration")
    public static TElDNSNextSecure3ParamRecord create(Class<?> cls) {
        VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
        (new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(holder);
        return holder.invoke();
    }

    public static TElDNSNextSecure3ParamRecord create__fpcvirtualclassmethod__(Class<?> cls) {
        TElDNSNextSecure3ParamRecord result = new TElDNSNextSecure3ParamRecord();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public byte getAlgorithm() {
        return (byte) (FAlgorithm & '\u00FF' & 0x00ff);
    }

    public byte getFlags() {
        return (byte) (FFlags & '\u00FF' & 0x00ff);
    }

    /**
     * Returns the raw 16-bit pattern as a signed short, so 40000 iterations read as -25536; mask
     * with 0xFFFF to get the count.
     */
    public short getIterations() {
        return (short) (FIterations & '\uFFFF' & 0xffff);
    }

    /**
     * Returns the stored array itself, so changes made through it alter this record.
     */
    public byte[] getSalt() {
        return FSalt;
    }

    public void setAlgorithm(byte algorithm) {
        short value = (short) (algorithm & '\u00FF' & 0x00ff);
        FAlgorithm = (byte) value;
    }

    public void setFlags(byte flags) {
        short value = (short) (flags & '\u00FF' & 0x00ff);
        FFlags = (byte) value;
    }

    public void setIterations(short iterations) {
        int value = iterations & '\uFFFF' & 0xffff;
        FIterations = (short) value;
    }
    
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {

        public VirtualClassMethodHolder() {
        }


        public VirtualClassMethodHolder(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodHolder(TMethod meth) {
            super(meth);
        }

        public final TElDNSNextSecure3ParamRecord invoke() {
            return (TElDNSNextSecure3ParamRecord) invokeObjectFunc(new Object[0]);
        }
    }


    static {
        fpc_init_typed_consts_helper();
    }
}
