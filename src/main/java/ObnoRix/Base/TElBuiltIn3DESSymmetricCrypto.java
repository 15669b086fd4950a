/*
 * Triple-DES block cipher with an 8-byte block, built on the SBDES helpers and plugged into the
 * built-in symmetric crypto base class. A caller sets the key material, which must be a 24-byte
 * value with an optional 8-byte IV. The base class then calls one of the expand methods. They
 * split the key into three 8-byte parts and fill three schedules. Each block passes through the
 * single SBDES.encryptEDE routine in both directions, and only the schedules differ. Constructors
 * check the algorithm ID or OID before the base constructor runs, and the static create methods
 * build instances by reflective dispatch on a class object.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class TElBuiltIn3DESSymmetricCrypto extends TElBuiltInSymmetricCrypto {
    /**
     * Each of these three arrays holds the expanded schedule of one 8-byte third of the key. They
     * are refilled by whichever expand method ran last, so encryption and decryption share them.
     */
    protected int[] FKey1 = new int[32];
    protected int[] FKey2 = new int[32];
    protected int[] FKey3 = new int[32];

    @Override
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElSymmetricCryptoError {
        // A null or empty IV passes, as does one of 8 bytes. A 16-byte IV is rejected.
        if (((Material.getIV() != null) ? Material.getIV().length : 0) != 0 && ((Material.getIV() != null) ? Material.getIV().length : 0) != 8) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        // The key must be exactly 24 bytes. A null value counts as length 0 and is rejected, as is
        // a 16-byte two-part key.
        if (((Material.getValue() != null) ? Material.getValue().length : 0) != 24) {
            throw new EElSymmetricCryptoError("Invalid key material");
        }
        super.setKeyMaterial(Material);
    }

    @Override
    protected void encryptBlock8(int[] B0, int[] B1) {
        // FKey2 was expanded for decryption, so encryptEDE with these schedules runs encrypt,
        // decrypt, encrypt over the block words B0 and B1.
        SBDES.encryptEDE(B0, B1, FKey1, FKey2, FKey3);
    }

    @Override
    protected void decryptBlock8(int[] B0, int[] B1) {
        // the key is in corresponding order
        SBDES.encryptEDE(B0, B1, FKey1, FKey2, FKey3);
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int AlgID) {
        boolean result = false;
        switch (AlgID) {
            // This is the only numeric ID accepted here, and it matches the check in
            // checkAlgorithmId.
            case 28675: {
                result = true;
            }
            break;
            default: {
            }
        }
        return result;
    }

    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID) {
        return SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC));
    }

    public TElBuiltIn3DESSymmetricCrypto(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        // The check runs as the super argument, so an unknown ID throws before any base-class
        // state is built.
        super(checkAlgorithmId(AlgID, Mode));
        FBlockSize = 8;
        FKeySize = 24;
    }

    public TElBuiltIn3DESSymmetricCrypto(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        // checkAlgorithmOid may replace the caller's mode with cmCBC, so the base class receives
        // the checked mode, not Mode itself.
        super(checkAlgorithmOid(AlgOID, Mode));
        FOID = AlgOID;
        FBlockSize = 8;
        FKeySize = 24;
    }

    public TElBuiltIn3DESSymmetricCrypto(TSBBuiltInSymmetricCryptoMode Mode) {
        super(Mode);
        FBlockSize = 8;
        FKeySize = 24;
    }

    private static TSBBuiltInSymmetricCryptoMode checkAlgorithmId(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        if (AlgID != 28675) {
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Integer.valueOf(AlgID)}));
        }
        return Mode;
    }

    private static TSBBuiltInSymmetricCryptoMode checkAlgorithmOid(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        if (SBUtils.compareContent(AlgOID, TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC))) {
            // Only mode ordinals 0 and 2 are allowed, and both are mapped to cmCBC. Any other
            // ordinal throws.
            if ((Mode.fpcOrdinal() != 0) && (Mode.fpcOrdinal() != 2)) {
                throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
            }
            return TSBBuiltInSymmetricCryptoMode.cmCBC;
        }
        else {
            throw new EElSymmetricCryptoError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(AlgOID)}));
        }
    }

    @Override
    protected void expandKeyForEncryption() {
        // Bytes 0-7, 8-15 and 16-23 of the 24-byte value become the first, second and third DES
        // keys. setKeyMaterial guarantees that length.
        byte[] Key1 = SBUtils.subArray(FKeyMaterial.getValue(), 0, 8);
        byte[] Key2 = SBUtils.subArray(FKeyMaterial.getValue(), 8, 8);
        byte[] Key3 = SBUtils.subArray(FKeyMaterial.getValue(), 16, 8);
        SBDES.expandKeyForEncryption(Key1, FKey1);
        SBDES.expandKeyForDecryption(Key2, FKey2);
        SBDES.expandKeyForEncryption(Key3, FKey3);
    }

    @Override
    protected void expandKeyForDecryption() {
        // This uses the same three byte ranges as encryption but in reverse order, with each
        // direction inverted. Bytes 16-23 are expanded for decryption into FKey1, and bytes 0-7
        // are expanded for decryption into FKey3. The same EDE routine therefore undoes
        // encryption.
        byte[] Key3 = SBUtils.subArray(FKeyMaterial.getValue(), 0, 8);
        byte[] Key2 = SBUtils.subArray(FKeyMaterial.getValue(), 8, 8);
        byte[] Key1 = SBUtils.subArray(FKeyMaterial.getValue(), 16, 8);
        SBDES.expandKeyForDecryption(Key1, FKey1);
        SBDES.expandKeyForEncryption(Key2, FKey2);
        SBDES.expandKeyForDecryption(Key3, FKey3);
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
        // These lengths are fixed: 24 and 8 are returned whatever AlgID or OID is passed.
        KeyLen[0] = 24;
        BlockLen[0] = 8;
    }

    protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) {
        KeyLen[0] = 24;
        BlockLen[0] = 8;
    }

    public TElBuiltIn3DESSymmetricCrypto() {
    }

    public static TElBuiltIn3DESSymmetricCrypto create(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByIdProcVar pv = new CreateByIdProcVar();
        // A procedure variable is bound to create__fpcvirtualclassmethod__ on class c, selected by
        // parameter types (Class, int, mode). It is copied into pv and then invoked, so
        // construction goes through the method resolved on c.
        new CreateByIdProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
      return pv.invoke(AlgID, Mode);
    }
    private static final class CreateByIdProcVar extends FpcBaseProcVarType {
      public CreateByIdProcVar() { super(); }
      public CreateByIdProcVar(Object obj, String methName, Class[] argt) { super(obj, methName, argt); }
      public CreateByIdProcVar(TMethod _meth) { super(_meth); }

      public final TElBuiltIn3DESSymmetricCrypto
           invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
        return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode });
      }
    }


    public static TElBuiltIn3DESSymmetricCrypto create(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
        CreateByModeProcVar pv = new CreateByModeProcVar();
        // This works as the ID variant does, but the bound signature is (Class, mode), so no
        // algorithm check takes place.
        new CreateByModeProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
      return pv.invoke(Mode);
    }
    private static final class CreateByModeProcVar extends FpcBaseProcVarType {
      public CreateByModeProcVar() { super(); }
      public CreateByModeProcVar(Object obj, String methName, Class[] argt) { super(obj, methName, argt); }
      public CreateByModeProcVar(TMethod _meth) { super(_meth); }

      public final TElBuiltIn3DESSymmetricCrypto
           invoke(TSBBuiltInSymmetricCryptoMode Mode) {
        return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[] { Mode });
      }
    }


    public static TElBuiltIn3DESSymmetricCrypto create(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws java.lang.ClassNotFoundException {
        CreateByOidProcVar pv = new CreateByOidProcVar();
        // Class.forName("[B") is the class of byte[]. It is needed so the OID overload is chosen,
        // and it is why ClassNotFoundException is declared.
        new CreateByOidProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TSBBuiltInSymmetricCryptoMode.class}).fpcDeepCopy(pv);
      return pv.invoke(AlgOID, Mode);
    }
    private static final class CreateByOidProcVar extends FpcBaseProcVarType {
      public CreateByOidProcVar() { super(); }
      public CreateByOidProcVar(Object obj, String methName, Class[] argt) { super(obj, methName, argt); }
      public CreateByOidProcVar(TMethod _meth) { super(_meth); }

      public final TElBuiltIn3DESSymmetricCrypto
           invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
        return (TElBuiltIn3DESSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode });
      }
    }


    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        // This goes through checkAlgorithmId, so it throws for any ID other than 28675.
        TElBuiltIn3DESSymmetricCrypto result = new TElBuiltIn3DESSymmetricCrypto(AlgID, Mode) ;
        return result;
    }
    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, TSBBuiltInSymmetricCryptoMode Mode) {
        // The mode is passed straight to the base class with no algorithm check.
        TElBuiltIn3DESSymmetricCrypto result = new TElBuiltIn3DESSymmetricCrypto(Mode) ;
        return result;
    }
    public static TElBuiltIn3DESSymmetricCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
        TElBuiltIn3DESSymmetricCrypto result = new TElBuiltIn3DESSymmetricCrypto(AlgOID, Mode) ;
        return result;
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> c, int AlgID, int[] KeyLen, int[] BlockLen) {
        // The inherited version is called with c, not this class's __fpcvirtualclassmethod__
        // variant directly.
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, AlgID, KeyLen, BlockLen);
    }

    protected static void getDefaultKeyAndBlockLengths(Class<?> c, byte[] OID, int[] KeyLen, int[] BlockLen) throws java.lang.ClassNotFoundException {
        TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(c, OID, KeyLen, BlockLen);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, int AlgID) {
        // The inherited implementation is given the class object c to work from.
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgID);
    }

    protected static boolean isAlgorithmSupported(Class<?> c, byte[] AlgOID) throws java.lang.ClassNotFoundException {
        return TElBuiltInSymmetricCrypto.isAlgorithmSupported(c, AlgOID);
    }

    protected static boolean streamCipher(Class<?> c) {
        // This only forwards to the base class, and this class adds no stream-cipher behaviour.
        return TElBuiltInSymmetricCrypto.streamCipher(c);
    }

    protected static boolean streamCipher__fpcvirtualclassmethod__(Class<?> c) {
        return TElBuiltInSymmetricCrypto.streamCipher__fpcvirtualclassmethod__(c);
    }

    public static void fpc_init_typed_consts_helper() {

    }


    static {
        // It runs once when the class is initialized. The helper's body is empty, so nothing is
        // set up here.
        fpc_init_typed_consts_helper();
    }
}
