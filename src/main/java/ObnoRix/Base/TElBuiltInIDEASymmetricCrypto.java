/*
 * Implements the IDEA block cipher on top of the shared built-in symmetric crypto base, taking a
 * 16-byte key and an optional 8-byte IV and working on 8-byte blocks. setKeyMaterial checks the
 * sizes. Then initializeEncryption or initializeDecryption expands the stored key into the FKey
 * subkey schedule, which encryptBlock8 and decryptBlock8 read for every block. Class-level queries
 * come in pairs: a plain method that hands the class object to the base class, and a
 * __fpcvirtualclassmethod__ variant that holds this cipher's own answer. Each create factory
 * reaches the matching __fpcvirtualclassmethod__ on the given class through a reflective procedure
 * wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElBuiltInIDEASymmetricCrypto extends TElBuiltInSymmetricCrypto {

    /**
     * Expanded key schedule of IDEA's 52 16-bit subkeys, shared by the two initialize methods
     * (writers) and the two block methods (readers); it holds nothing useful until one of the
     * initialize methods has run.
     */
    protected short[] FKey = new short[52];

    /**
     * Rejects material unless the IV is absent or exactly 8 bytes and the key value is exactly 16
     * bytes; only then does the base class store it, so FKeyMaterial never holds a wrongly sized
     * key from here.
     */
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError {
        int IVLen;
        // A null IV counts as length 0, so it passes the IV check below.
        if(Material.getIV() != null) {
            IVLen = Material.getIV().length;
        }
        else {
            IVLen = 0;
        }

        if((IVLen != 0) && (IVLen != 8)) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }

        // A null value counts as length 0, so it is rejected just like a 24-byte key would be (24
        // != 16).
        if((Material.getValue() != null ? Material.getValue().length : 0) != 16) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }

        super.setKeyMaterial(Material);
    }

    /**
     * Works on one block held as two 32-bit words (8 bytes, matching FBlockSize); SBIDEA.encrypt
     * updates its one-element holders in place, and the results are copied back into the caller's
     * arrays.
     */
    protected void encryptBlock8(int[] B0, int[] B1) {
        int[] wB0ref = new int[]{B0[0]};
        int[] wB1ref = new int[]{B1[0]};
        SBIDEA.encrypt(wB0ref, wB1ref, FKey);
        B0[0] = wB0ref[0];
        B1[0] = wB1ref[0];
    }

    /**
     * Runs the same SBIDEA routine as encryptBlock8, so the direction comes only from which
     * schedule initializeDecryption left in FKey.
     */
    protected void decryptBlock8(int[] B0, int[] B1) {
        int[] wB0ref = new int[]{B0[0]};
        int[] wB1ref = new int[]{B1[0]};
        SBIDEA.encrypt(wB0ref, wB1ref, FKey);
        B0[0] = wB0ref[0];
        B1[0] = wB1ref[0];
    }

    /**
     * Answers true for the single identifier 28692 and false for every other value; the
     * constructors accept the same single value.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, int AlgID) {
        boolean Result = false;
        switch(AlgID) {
            case 28692:
            {
                Result = true;
            }
        }

        return Result;
    }

    /**
     * Passes cls on to the base class instead of calling the variant above directly.
     */
    protected static boolean isAlgorithmSupported(Class<?> cls, int AlgID) {
        return
            TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgID);
    }

    /**
     * No OID is recognized, which matches the OID constructor, which always throws.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID) {
        return false;
    }

    protected static boolean isAlgorithmSupported(Class<?> cls, byte[] AlgOID) throws ClassNotFoundException {
        return
            TElBuiltInSymmetricCrypto.isAlgorithmSupported(cls, AlgOID);
    }

    /**
     * When AlgID is not 28692, the base is still built with cmDefault so that construction reaches
     * the check, and then it throws with the rejected number in the message.
     */
    public TElBuiltInIDEASymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        super(AlgID != 28692 ? TSBBuiltInSymmetricCryptoMode.cmDefault : Mode);
        if(AlgID != 28692) {
            FKey = new short[52];
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { AlgID }));
        }

        // Fixes the sizes at an 8-byte block and a 16-byte key, the same values setKeyMaterial
        // enforces and the length queries report.
        FBlockSize = 8;
        FKeySize = 16;
    }

    /**
     * Always throws, after building the base with cmDefault; the message shows the OID in text
     * form.
     */
    public TElBuiltInIDEASymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        super(TSBBuiltInSymmetricCryptoMode.cmDefault);
        throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(AlgOID) }));
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> cls) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(cls);
    }

    protected static boolean streamCipher(Class<?> cls) {
        return
            TElBuiltInSymmetricCrypto.streamCipher(cls);
    }

    /**
     * Reports a 16-byte key and an 8-byte block whatever AlgID is passed.
     */
    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    /**
     * Copies the caller's values into fresh one-element holders, lets the base class fill them,
     * then writes the results back into KeyLen[0] and BlockLen[0].
     */
    protected static void getDefaultKeyAndBlockLengths(Class<?> cls, int AlgID, int[] KeyLen, int[] BlockLen) {
        int[] KeyLenRef = {KeyLen[0]};
        int[] BlockLenRef = {BlockLen[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, AlgID, KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 16;
        BlockLen[0] = 8;
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> cls, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
        int[] KeyLenRef = {KeyLen[0]};
        int[] BlockLenRef = {BlockLen[0]};
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(cls, OID, KeyLenRef, BlockLenRef);
        KeyLen[0] = KeyLenRef[0];
        BlockLen[0] = BlockLenRef[0];
    }

    /**
     * Builds a cipher without checking any algorithm identifier.
     */
    public TElBuiltInIDEASymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FBlockSize = 8;
        FKeySize = 16;
    }

    /**
     * Needs key material already set through setKeyMaterial, since the 16-byte value is read from
     * FKeyMaterial after the base initialization.
     */
    public void initializeEncryption() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError {
        super.initializeEncryption();
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
    }

    /**
     * First builds the ordinary encryption schedule in FKey; only the two mode ordinals tested
     * below replace it with the inverted schedule.
     */
    public void initializeDecryption() throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError {
        short[] DecKey = new short[52];
        super.initializeDecryption();
        SBIDEA.expandKeyForEncryption(FKeyMaterial.getValue(), FKey);
        // modes with ordinal 1 and 2 decrypt blocks with the inverted key schedule
        if(FMode.fpcOrdinal() >= 1 && FMode.fpcOrdinal() <= 2) {
            SBIDEA.expandKeyForDecryption(FKey, DecKey);
            // Copies DecKey over FKey so that the same array stays the one the block methods read.
            system.fpc_copy_shallow_array(DecKey, FKey, -1, -1);
        }
    }

    /**
     * Sets neither the block size nor the key size, unlike the other constructors.
     */
    public TElBuiltInIDEASymmetricCrypto() { }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        TElBuiltInIDEASymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIDEASymmetricCrypto( AlgID, Mode);
        return __self__;
    }

    /**
     * Binds a procedure wrapper to the create__fpcvirtualclassmethod__ on cls that takes (Class,
     * int, Mode), deep-copies it into pv and invokes it, so the concrete factory found on cls
     * builds the object.
     */
    public static TElBuiltInIDEASymmetricCrypto create(Class<?> cls, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByIdProc pv = new CreateByIdProc();
        new CreateByIdProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(AlgID, Mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        TElBuiltInIDEASymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIDEASymmetricCrypto(Mode);
        return __self__;
    }

    public static TElBuiltInIDEASymmetricCrypto create(Class<?> cls, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeProc pv = new CreateByModeProc();
        new CreateByModeProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(Mode);
    }

    public static TElBuiltInIDEASymmetricCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        TElBuiltInIDEASymmetricCrypto __self__ = null;
        __self__ = new TElBuiltInIDEASymmetricCrypto( AlgOID, Mode);
        return __self__;
    }

    public static TElBuiltInIDEASymmetricCrypto create(Class<?> cls, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
        CreateByOidProc pv = new CreateByOidProc();
        // Class.forName("[B") resolves the byte[] class for the reflective parameter list, which
        // is why this factory declares ClassNotFoundException.
        new CreateByOidProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class }).fpcDeepCopy(pv);
        return pv.invoke(AlgOID, Mode);
    }

    static {
        // Runs the typed-constant initializer, which is empty in this class.
        fpc_init_typed_consts_helper();
    }

    /**
     * Wraps a reflectively bound method; invoke boxes AlgID and Mode into an Object array and
     * casts the returned object to this cipher type.
     */
    private static final class CreateByIdProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByIdProc() {}

        public CreateByIdProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByIdProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIDEASymmetricCrypto result = (TElBuiltInIDEASymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { AlgID, Mode });
            return result;
        }

    }

    private static final class CreateByModeProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByModeProc() {}

        public CreateByModeProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByModeProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIDEASymmetricCrypto result = (TElBuiltInIDEASymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { Mode });
            return result;
        }

    }

    private static final class CreateByOidProc extends org.freepascal.rtl.FpcBaseProcVarType {

        public CreateByOidProc() {}

        public CreateByOidProc(java.lang.Object inst, java.lang.String methodName, java.lang.Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateByOidProc(org.freepascal.rtl.TMethod meth) {
            super(meth);
        }

        public final TElBuiltInIDEASymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
            TElBuiltInIDEASymmetricCrypto result = (TElBuiltInIDEASymmetricCrypto)invokeObjectFunc(new java.lang.Object[] { AlgOID, Mode });
            return result;
        }

    }

    public static void fpc_init_typed_consts_helper() {}

}
