/*
 * Performs ECDH with built-in elliptic-curve key material. On the encrypt path, the output is the
 * key's public point property Q. On the decrypt path, an encoded peer point is buffered, decoded
 * against the key's domain parameters and combined with the secret value and curve parameters; a
 * field-sized x coordinate is written out. Callers set key material first, then call an init
 * method, any number of update calls, and the matching final call. Both paths share the FSpool
 * buffer. The static create methods build instances by looking up a class-level factory method by
 * name on a given type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInECDHPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    static {
        fpc_init_typed_consts_helper();
    }

    public TElBuiltInECDHPublicKeyCrypto(byte[] OID)
    {
    }

    public TElBuiltInECDHPublicKeyCrypto(int Alg)
    {
    }

    public TElBuiltInECDHPublicKeyCrypto()
    {
        super();
    }

    @Override
    public void Destroy()
    {
        // Single-element arrays act as by-reference arguments here and throughout, so the helper
        // can replace the array and the result is copied back into the field.
        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.releaseArray(rcS);
        FSpool = rcS[0];
        // The spool is released before the base teardown runs.
        super.Destroy();
    }

    /**
     * Only public key material is accepted; a null key or a secret-only key throws before the
     * spool is touched.
     */
    @Override
    public void encryptInit()  throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null || !FKeyMaterial.getIsPublic() )
            throw new EElBuiltInCryptoProviderError("Bad key material");

        // Empties the spool so bytes left over from an earlier operation are not carried into this
        // one.
        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.setLength(rcS, 0);
        FSpool = rcS[0];
    }

    /**
     * Appends Size bytes from Buffer starting at Index to the spool; the update calls may be
     * repeated.
     */
    @Override
    public void encryptUpdate(byte[] Buffer, int Index, int Size)
    {
        // p is the current spool length, taken as 0 when the spool is null. For example, a 10-byte
        // spool with Size 5 grows to 15 bytes and the new bytes are copied in at offset 10.
        int p = 0;

        if (FSpool != null)
            p = FSpool.length;

        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.setLength(rcS, p + Size);
        FSpool = rcS[0];
        SBUtils.sbMove(Buffer, Index, FSpool, p, Size);
    }

    /**
     * The output is the key's Q property as stored; the bytes gathered in the spool are not read
     * here.
     */
    @Override
    public void encryptFinal()  throws EElBuiltInCryptoProviderError
    {
        byte[] res = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
        // A missing or zero-length Q counts as an invalid key and produces no output.
        if ((res != null ? res.length : 0) == 0)
            throw new EElBuiltInCryptoProviderError("Invalid public key");

        writeToOutput(res, 0, res != null ? res.length : 0);

        // The temporary copy of Q is released once it has been written.
        byte[][] rcS = new byte[][] { res };
        SBUtils.releaseArray(rcS);
        res = rcS[0];
    }

    /**
     * Decryption needs secret key material, since the secret value D is read in decryptFinal.
     */
    @Override
    public void decryptInit()  throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null || !FKeyMaterial.getIsSecret() )
            throw new EElBuiltInCryptoProviderError("Bad key material");

        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.setLength(rcS, 0);
        FSpool = rcS[0];
    }

    /**
     * Same append logic as encryptUpdate: the spool grows by Size and the new bytes go at its old
     * end.
     */
    @Override
    public void decryptUpdate(byte[] Buffer, int Index, int Size)
    {
        int p = 0;

        if (FSpool != null)
            p = FSpool.length;

        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.setLength(rcS, p + Size);
        FSpool = rcS[0];
        SBUtils.sbMove(Buffer, Index, FSpool, p, Size);
    }

    /**
     * Decodes the spooled point, combines it with D and the curve parameters, and writes only the
     * x coordinate of the resulting point, trimmed to the field byte length.
     */
    @Override
    public void decryptFinal() throws EElBuiltInCryptoProviderError,EElECError
    {
        byte[] res = new byte[0];

        byte[] x = new byte[0];
        byte[] y = new byte[0];
        byte[] a = new byte[0];
        byte[] b = new byte[0];
        byte[] d = new byte[0];
        byte[] p = new byte[0];
        byte[] n = new byte[0];

        TLInt lx = null;
        TLInt ly = null;
        TLInt ln = null;
        TLInt ld = null;
        TLInt lp = null;
        TLInt la = null;
        TLInt lb = null;

        TLInt lx1 = null;
        TLInt ly1 = null;

        // At least one spooled byte is required; this check sits outside the try blocks because
        // nothing has been allocated yet.
        if ((FSpool != null ? FSpool.length : 0) < 1)
            throw new EElBuiltInCryptoProviderError("Invalid input block size");

        try
        {
            int xSize = 0;
            int ySize = 0;
            byte[] encodedKey = FSpool;

            // first pass only determines the coordinate sizes
            byte[][] rcS = new byte[][] { x };
            int[] rciS = new int[] { xSize };

            byte[][] rcS2 = new byte[][] { y };
            int[] rciS2 = new int[] { ySize };

            boolean isValid = SBECCommon.bufferToPoint(encodedKey, ((TElBuiltInECCryptoKey)FKeyMaterial).FDomainParameters, rcS, rciS, rcS2, rciS2);
            x = rcS[0];
            xSize = rciS[0];
            y = rcS2[0];
            ySize = rciS2[0];

            // The buffers are resized to the coordinate sizes reported by the first pass, so the
            // second call has room to fill them.
            byte[][] rcS3 = new byte[][] { x };
            SBUtils.setLength(rcS3, xSize);
            x = rcS3[0];
            byte[][] rcS4 = new byte[][] { y };
            SBUtils.setLength(rcS4, ySize);
            y = rcS4[0];

            encodedKey = FSpool;

            byte[][] rcS5 = new byte[][] { x };
            int[] rci2 = new int[] { xSize };

            byte[][] rcS6 = new byte[][] { y };
            int[] rci2b = new int[] { ySize };

            // This second decode fills x and y, and only its validity result decides whether
            // decryption continues.
            isValid = SBECCommon.bufferToPoint(encodedKey, ((TElBuiltInECCryptoKey)FKeyMaterial).FDomainParameters, rcS5, rci2, rcS6, rci2b);
            x = rcS5[0];
            xSize = rci2[0];
            y = rcS6[0];
            ySize = rci2b[0];

            if (!isValid)
                throw new EElBuiltInCryptoProviderError("Decryption failed");

            // N, D, P, A and B come from the key as byte arrays. The field value f and the field
            // type ft come from integer properties that default to 0 when read from the buffer.
            n = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
            d = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
            p = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
            a = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
            b = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);

            int f = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);

            int ft = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
      
            // Each big integer is created before the inner try, so its finally block can destroy
            // all nine of them.
            TLInt[] rcT6 = new TLInt[] { lx }; SBMath.lCreate(rcT6); lx = rcT6[0]; 
            TLInt[] rcT7 = new TLInt[] { ly }; SBMath.lCreate(rcT7); ly = rcT7[0]; 
            TLInt[] rcT8 = new TLInt[] { lp }; SBMath.lCreate(rcT8); lp = rcT8[0]; 
            TLInt[] rcT9 = new TLInt[] { la }; SBMath.lCreate(rcT9); la = rcT9[0]; 
            TLInt[] rcT10 = new TLInt[] { lb }; SBMath.lCreate(rcT10); lb = rcT10[0]; 
            TLInt[] rcT11 = new TLInt[] { ld }; SBMath.lCreate(rcT11); ld = rcT11[0]; 
            TLInt[] rcT12 = new TLInt[] { ln }; SBMath.lCreate(rcT12); ln = rcT12[0]; 
            TLInt[] rcT13 = new TLInt[] { lx1 }; SBMath.lCreate(rcT13); lx1 = rcT13[0]; 
            TLInt[] rcT14 = new TLInt[] { ly1 }; SBMath.lCreate(rcT14); ly1 = rcT14[0]; 
            try {
                // Converts each byte array to a big integer, using length 0 for a null array.
                TLInt[] rcT16 = new TLInt[] { lx }; SBUtils.pointerToLInt(rcT16, x, x != null ? x.length : 0); lx = rcT16[0]; 
                TLInt[] rcT17 = new TLInt[] { ly }; SBUtils.pointerToLInt(rcT17, y, y != null ? y.length : 0); ly = rcT17[0]; 
                TLInt[] rcT18 = new TLInt[] { ln }; SBUtils.pointerToLInt(rcT18, n, n != null ? n.length : 0); ln = rcT18[0]; 
                TLInt[] rcT19 = new TLInt[] { ld }; SBUtils.pointerToLInt(rcT19, d, d != null ? d.length : 0); ld = rcT19[0]; 
                TLInt[] rcT20 = new TLInt[] { lp }; SBUtils.pointerToLInt(rcT20, p, p != null ? p.length : 0); lp = rcT20[0]; 
                TLInt[] rcT21 = new TLInt[] { la }; SBUtils.pointerToLInt(rcT21, a, a != null ? a.length : 0); la = rcT21[0]; 
                TLInt[] rcT22 = new TLInt[] { lb }; SBUtils.pointerToLInt(rcT22, b, b != null ? b.length : 0); lb = rcT22[0]; 

                // ft selects which curve arithmetic routine produces (lx1, ly1) from the decoded
                // point, the curve parameters, d and f. Any other field type throws EElECError,
                // and the finally blocks still free everything.
                switch (ft)
                {
                    // This branch passes p and a but not b to the routine.
                    case 24577: {
                        TLInt[] rcT25 = new TLInt[] { lx1 };
                        TLInt[] rcT26 = new TLInt[] { ly1 };
                        SBECMath.ecpFpExpJA(lx, ly, lp, la, ld, rcT25, rcT26, f);
                        lx1 = rcT25[0];
                        ly1 = rcT26[0];
                        break; }

                    // This branch passes a, b and p, in that order, before d.
                    case 24578: {
                        TLInt[] rcT28 = new TLInt[] { lx1 };
                        TLInt[] rcT29 = new TLInt[] { ly1 };
                        SBECMath.ecpf2mPExpLDA(lx, ly, la, lb, lp, ld, rcT28, rcT29, f);
                        lx1 = rcT28[0];
                        ly1 = rcT29[0];
                        break; }

                    default: {
                        throw new EElECError("Decryption failed");
                    }
                }

                // The output buffer is sized at four bytes per element of lx1.Length.
                // lIntToPointer then writes the value and reports the byte count it actually used
                // back through xSize.
                xSize = ((lx1).Length << 2);
                byte[][] rcS13 = new byte[][] { res };
                SBUtils.setLength(rcS13, xSize);
                res = rcS13[0];

                byte[][] rcS14b = new byte[][] { res };
                int[] rciS14 = new int[] { xSize };
                SBUtils.lIntToPointer(lx1, rcS14b, rciS14);
                res = rcS14b[0];
                xSize = rciS14[0];

                // The field byte length is fieldBits rounded up to whole bytes; for example, 256
                // bits gives (256+7)>>>3 = 32 and 521 bits gives 66.
                ySize = (((TElBuiltInECCryptoKey)FKeyMaterial).FDomainParameters.getFieldBits() + 7) >>> 3;

                // Writes the last ySize bytes of the encoded x coordinate. For example, if xSize
                // comes back as 36 and ySize is 32, bytes 4 through 35 are written, dropping the
                // leading bytes.
                writeToOutput(res, xSize - ySize, ySize);
            }
            finally {
                // Frees every big integer whether the arithmetic succeeded or threw.
                TLInt[] rcT30 = new TLInt[] { lx }; SBMath.lDestroy(rcT30); lx = rcT30[0]; 
                TLInt[] rcT31 = new TLInt[] { ly }; SBMath.lDestroy(rcT31); ly = rcT31[0]; 
                TLInt[] rcT32 = new TLInt[] { la }; SBMath.lDestroy(rcT32); la = rcT32[0]; 
                TLInt[] rcT33 = new TLInt[] { lb }; SBMath.lDestroy(rcT33); lb = rcT33[0]; 
                TLInt[] rcT34 = new TLInt[] { lp }; SBMath.lDestroy(rcT34); lp = rcT34[0]; 
                TLInt[] rcT35 = new TLInt[] { ld }; SBMath.lDestroy(rcT35); ld = rcT35[0]; 
                TLInt[] rcT36 = new TLInt[] { ln }; SBMath.lDestroy(rcT36); ln = rcT36[0]; 
                TLInt[] rcT37 = new TLInt[] { lx1 }; SBMath.lDestroy(rcT37); lx1 = rcT37[0]; 
                TLInt[] rcT38 = new TLInt[] { ly1 }; SBMath.lDestroy(rcT38); ly1 = rcT38[0]; 
            }
        }
        finally {
            // The outer finally releases all byte buffers, including those still empty when an
            // early throw occurred.
            byte[][] rcS16 = new byte[][] { res };
            SBUtils.releaseArray(rcS16);
            res = rcS16[0];
            byte[][] rcS17 = new byte[][] { x };
            SBUtils.releaseArray(rcS17);
            x = rcS17[0];
            byte[][] rcS18 = new byte[][] { y };
            SBUtils.releaseArray(rcS18);
            y = rcS18[0];
            byte[][] rcS19 = new byte[][] { a };
            SBUtils.releaseArray(rcS19);
            a = rcS19[0];
            byte[][] rcS20 = new byte[][] { b };
            SBUtils.releaseArray(rcS20);
            b = rcS20[0];
            byte[][] rcS21 = new byte[][] { d };
            SBUtils.releaseArray(rcS21);
            d = rcS21[0];
            byte[][] rcS22 = new byte[][] { p };
            SBUtils.releaseArray(rcS22);
            p = rcS22[0];
            byte[][] rcS23 = new byte[][] { n };
            SBUtils.releaseArray(rcS23);
            n = rcS23[0];
        }

    }

    /**
     * Reports the output size for an operation from the field byte length. Operation ordinals 2
     * and 4 are rejected, and the key's algorithm must be 29701.
     */
    @Override
    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError
    {
        int op = Operation.fpcOrdinal();

        if (op == 2 || op == 4)
            throw new EElBuiltInCryptoProviderError("Not a signing algorithm");

        if (getKeyMaterial().getAlgorithm() != 29701)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        // pLen is the field size in whole bytes, computed with the same rounding as in
        // decryptFinal.
        int pLen = (((TElBuiltInECCryptoKey)FKeyMaterial).FDomainParameters.getFieldBits() + 7) >>> 3;

        switch (op)
        {
            // Ordinal 0 yields twice the field length plus one; for a 32-byte field this is 65.
            case 0:
                return (pLen << 1) + 1;

            // Ordinal 1 yields one field length, which matches the x-coordinate size that
            // decryptFinal writes.
            case 1:
                return pLen;

            // Any other ordinal reports 0.
            default:
                return 0;
        }
    }

    @Override
    public boolean getSupportsEncryption()
    {
        // Only the encrypt and decrypt paths are offered; signing is reported as unsupported.
        return true;
    }

    @Override
    public boolean getSupportsSigning()
    {
        return false;
    }

    /**
     * Accepts only material whose algorithm is 29701 and stores it without copying; a null
     * argument fails on the getAlgorithm call.
     */
    @Override
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError
    {
        if (Material.getAlgorithm() != 29701)
            throw new EElBuiltInCryptoProviderError("Bad key material");
        FKeyMaterial = Material;
    }

    /**
     * True only for algorithm 29705.
     */
    protected  static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> type, int Alg) {

        boolean result = false;
        result = (Alg == 29705);
        return result;
    }
    /**
     * Every OID is reported as unsupported.
     */
    protected  static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> type, byte[] OID) {

        boolean result = false;
        return result;
    }
    protected  static String getName__fpcvirtualclassmethod__(Class<?> type) {

        String result = "";
        result = "ECDH";
        return result;
    }
    protected  static String getDescription__fpcvirtualclassmethod__(Class<?> type) {

        String result = "";
        result = "Implements ECDH key exchange algorithm";
        return result;
    }
    @Override
    protected void writeToOutput(byte[] Buffer, int Index, int Size)
    {
        super.writeToOutput(Buffer, Index, Size);
    }
    @Override
    protected void reset()
    {
        super.reset();

        byte[][] rcS = new byte[][] { FSpool };
        SBUtils.setLength(rcS, 0);
        FSpool = rcS[0];
    }
    /**
     * Looks up the one-argument create__fpcvirtualclassmethod__ on type and invokes it through a
     * NoArgProc wrapper, casting the result to this class.
     */
    public  static TElBuiltInECDHPublicKeyCrypto create(Class<?> type) {

        return ((TElBuiltInECDHPublicKeyCrypto.NoArgProc)(new TElBuiltInECDHPublicKeyCrypto.NoArgProc(type,"create__fpcvirtualclassmethod__", new Class[] {(Class)(Class.class)}))).invoke();
    }
    /**
     * Same lookup for the factory that takes an int; the Alg value is boxed and passed to the
     * invocation.
     */
    public  static TElBuiltInECDHPublicKeyCrypto create(Class<?> type, int Alg) {

        return ((TElBuiltInECDHPublicKeyCrypto.IntArgProc)(new TElBuiltInECDHPublicKeyCrypto.IntArgProc(type,"create__fpcvirtualclassmethod__", new Class[] {(Class)(Class.class),(Class)(int.class)}))).invoke(Alg);
    }
    /**
     * The class-level factory methods below construct instances directly with the matching
     * constructor.
     */
    public  static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> type) {

        return new TElBuiltInECDHPublicKeyCrypto();
    }
    /**
     * Same lookup for the factory that takes a byte array; the OID array is passed through as the
     * single argument.
     */
    public  static TElBuiltInECDHPublicKeyCrypto create(Class<?> type, byte[] OID) throws ClassNotFoundException {

        return ((TElBuiltInECDHPublicKeyCrypto.ByteArrayArgProc)(new TElBuiltInECDHPublicKeyCrypto.ByteArrayArgProc(type,"create__fpcvirtualclassmethod__", new Class[] {(Class)(Class.class),(Class)(byte[].class)}))).invoke(OID);
    }
    public  static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> type, int Alg) {

        return new TElBuiltInECDHPublicKeyCrypto(Alg);
    }
    public  static TElBuiltInECDHPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> type, byte[] OID) {

        return new TElBuiltInECDHPublicKeyCrypto(OID);
    }
    public  static void fpc_init_typed_consts_helper() {

    }
    /**
     * These static helpers pass type straight to the base class static methods of the same name.
     */
    protected  static String getDescription(Class<?> type) {

        return TElBuiltInPublicKeyCrypto.getDescription(type);
    }
    protected  static String getName(Class<?> type) {

        return TElBuiltInPublicKeyCrypto.getName(type);
    }
    protected  static boolean isAlgorithmSupported(Class<?> type, int Alg) {

        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(type, Alg);
    }
    protected  static boolean isAlgorithmSupported(Class<?> type, byte[] OID) throws ClassNotFoundException {

        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(type, OID);
    }

    /**
     * Holds the input bytes collected by the update calls between an init and its final call. It
     * is emptied by both init methods and by reset, and released in Destroy.
     */
    protected byte[] FSpool;

    /**
     * Binds a named method through FpcBaseProcVarType and invokes it with one int argument,
     * casting the returned object to this class.
     */
    private static final class IntArgProc extends FpcBaseProcVarType
    {
        public IntArgProc() {
            super();
        }
        public IntArgProc(Object instance, String methodName, Class[] parameterTypes) {
            super(instance, methodName, parameterTypes);
        }
        public IntArgProc(TMethod method) {
            super(method);
        }
        public final TElBuiltInECDHPublicKeyCrypto invoke(int arg0) {

            return (TElBuiltInECDHPublicKeyCrypto)(TElBuiltInECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[] {Integer.valueOf(arg0)});
        }
    }
    /**
     * Same wrapper as IntArgProc, but for a method taking a single byte array.
     */
    private static final class ByteArrayArgProc extends FpcBaseProcVarType
    {
        public ByteArrayArgProc() {
            super();
        }
        public ByteArrayArgProc(Object instance, String methodName, Class[] parameterTypes) {
            super(instance, methodName, parameterTypes);
        }
        public ByteArrayArgProc(TMethod method) {
            super(method);
        }
        public final TElBuiltInECDHPublicKeyCrypto invoke(byte[] arg0) {

            return (TElBuiltInECDHPublicKeyCrypto)(TElBuiltInECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[] {arg0});
        }
    }
    /**
     * Same wrapper, invoked with an empty argument array.
     */
    private static final class NoArgProc extends FpcBaseProcVarType
    {
        public NoArgProc() {
            super();
        }
        public NoArgProc(Object instance, String methodName, Class[] parameterTypes) {
            super(instance, methodName, parameterTypes);
        }
        public NoArgProc(TMethod method) {
            super(method);
        }
        public final TElBuiltInECDHPublicKeyCrypto invoke() {

            return (TElBuiltInECDHPublicKeyCrypto)(TElBuiltInECDHPublicKeyCrypto)this.invokeObjectFunc(new Object[] {});
        }
    }
}
