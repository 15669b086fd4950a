/*
 * Models a PKCS#11 attribute-certificate object on a token and exposes its owner, AC issuer,
 * serial number, attribute types and value as byte buffers. Each getter either reads the attribute
 * live from the module, using the session handle and the object handle, or returns the field that
 * readProperties filled when FUseCachedProperties is set. Cached reads are therefore only
 * meaningful after readProperties has run. The three setters write straight to the token and leave
 * the cached fields untouched. The static create overloads build instances through a
 * procedure-variable wrapper bound by name to create__fpcvirtualclassmethod__ on a given class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11X509AttributeCertificateObject extends TElPKCS11CertificateObject {
    /**
     * Cached attribute buffers, assigned only in readProperties and released in Destroy; until
     * readProperties runs they hold Java's default null.
     */
    protected byte[] FPropACIssuer;
    protected byte[] FPropAttrTypes;
    protected byte[] FPropOwner;
    protected byte[] FPropSerialNumber;
    protected byte[] FPropValue;

    /**
     * Each field is placed in a one-element array so releaseArrays can replace the reference in
     * place; the results are copied back before super.Destroy runs, so the fields hold whatever
     * releaseArrays left.
     */
    public void Destroy() {
        byte[][] owner = new byte[1][];
        system.fpc_initialize_array_dynarr(owner, 0);
        owner[0] = this.FPropOwner;
        byte[][] acIssuer = new byte[1][];
        system.fpc_initialize_array_dynarr(acIssuer, 0);
        acIssuer[0] = this.FPropACIssuer;
        byte[][] serialNumber = new byte[1][];
        system.fpc_initialize_array_dynarr(serialNumber, 0);
        serialNumber[0] = this.FPropSerialNumber;
        byte[][] attrTypes = new byte[1][];
        system.fpc_initialize_array_dynarr(attrTypes, 0);
        attrTypes[0] = this.FPropAttrTypes;
        byte[][] value = new byte[1][];
        system.fpc_initialize_array_dynarr(value, 0);
        value[0] = this.FPropValue;
        SBUtils.releaseArrays(owner, acIssuer, serialNumber, attrTypes, value);
        this.FPropOwner = owner[0];
        this.FPropACIssuer = acIssuer[0];
        this.FPropSerialNumber = serialNumber[0];
        this.FPropAttrTypes = attrTypes[0];
        this.FPropValue = value[0];
        super.Destroy();
    }

    /**
     * Sets only this subclass's type tag and object class and does not call super.init.
     */
    protected void init() {
        this.FObjectType = TSBPKCS11ObjectType.otX509AttributeCertificate;
        // CKO_CERTIFICATE
        this.FObjectClass = 1L;
    }

    /**
     * Adds no loading of its own; attribute data is fetched by the getters or by readProperties.
     */
    protected void load() {
        super.load();
    }

    // Attribute ids: 132 = CKA_OWNER, 131 = CKA_AC_ISSUER, 130 = CKA_SERIAL_NUMBER,
    // 133 = CKA_ATTR_TYPES, 17 = CKA_VALUE
    public final byte[] getOwner() {
        // With caching off, every call makes a fresh token round trip for attribute 132, passing
        // an empty array as the last argument of getBufferTypeAttribute.
        if (!this.FUseCachedProperties) {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 132L, SBUtils.emptyArray());
        } else {
            return this.FPropOwner;
        }
    }

    public final byte[] getACIssuer() {
        if (!this.FUseCachedProperties) {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 131L, SBUtils.emptyArray());
        } else {
            return this.FPropACIssuer;
        }
    }

    /**
     * Writes attribute 131 on the token and leaves FPropACIssuer unchanged, so with caching on
     * getACIssuer returns the old buffer until readProperties runs again.
     */
    public final void setACIssuer(byte[] Value) throws Exception {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 131L, Value);
    }

    public final byte[] getSerialNumber() {
        if (!this.FUseCachedProperties) {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 130L, SBUtils.emptyArray());
        } else {
            return this.FPropSerialNumber;
        }
    }

    /**
     * Like setACIssuer, this does not refresh FPropSerialNumber.
     */
    public final void setSerialNumber(byte[] Value) throws Exception {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 130L, Value);
    }

    public final byte[] getAttrTypes() {
        if (!this.FUseCachedProperties) {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 133L, SBUtils.emptyArray());
        } else {
            return this.FPropAttrTypes;
        }
    }

    /**
     * Like the other setters, this does not refresh FPropAttrTypes.
     */
    public final void setAttrTypes(byte[] Value) throws Exception {
        TElPKCS11Utils.setBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 133L, Value);
    }

    /**
     * Reads attribute 17; unlike issuer, serial number and attribute types, it has no setter here,
     * and neither does the owner.
     */
    public final byte[] getValue() {
        if (!this.FUseCachedProperties) {
            return TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 17L, SBUtils.emptyArray());
        } else {
            return this.FPropValue;
        }
    }

    /**
     * Returns this exact class for callers that need the runtime type of the object.
     */
    protected Class getClassType() {
        return TElPKCS11X509AttributeCertificateObject.class;
    }

    /**
     * The superclass reads its own properties first; then the five attributes are fetched in
     * order, one token round trip each, filling the caches that the getters return when
     * FUseCachedProperties is set.
     */
    public void readProperties() throws EElUnicodeError {
        super.readProperties();
        this.FPropOwner = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 132L, SBUtils.emptyArray());
        this.FPropACIssuer = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 131L, SBUtils.emptyArray());
        this.FPropSerialNumber = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 130L, SBUtils.emptyArray());
        this.FPropAttrTypes = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 133L, SBUtils.emptyArray());
        this.FPropValue = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, this.FModule, this.FSession.getHandle(), this.FHandle, 17L, SBUtils.emptyArray());
    }

    /**
     * Leaves module, session and handle unassigned; it is used by the one-argument
     * create__fpcvirtualclassmethod__.
     */
    public TElPKCS11X509AttributeCertificateObject() {
    }

    public TElPKCS11X509AttributeCertificateObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    // Virtual class constructor: dispatches by name to create__fpcvirtualclassmethod__ of the given class
    public static TElPKCS11X509AttributeCertificateObject create(Class<?> c) {
        // An empty wrapper receives a deep copy of one bound to the method named
        // create__fpcvirtualclassmethod__ with a Class parameter on c; invoke then calls it and
        // casts the result.
        CreateFunc pv = new CreateFunc();
        ((CreateFunc) new CreateFunc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(pv);
        return ((CreateFunc) pv).invoke();
    }

    public static TElPKCS11X509AttributeCertificateObject create(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        // Same pattern as the one-argument create, but the binding lists all seven parameter types
        // so the matching overload is chosen.
        CreateWithArgsFunc pv = new CreateWithArgsFunc();
        ((CreateWithArgsFunc) new CreateWithArgsFunc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, Long.TYPE, Boolean.TYPE, TElCustomCryptoProvider.class})).fpcDeepCopy(pv);
        return ((CreateWithArgsFunc) pv).invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    /**
     * Ignores c and always builds this exact class through the no-argument constructor.
     */
    public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class<?> c) {
        TElPKCS11X509AttributeCertificateObject result = new TElPKCS11X509AttributeCertificateObject();
        return result;
    }

    /**
     * Ignores c and forwards the remaining arguments unchanged to the full constructor.
     */
    public static TElPKCS11X509AttributeCertificateObject create__fpcvirtualclassmethod__(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
        TElPKCS11X509AttributeCertificateObject result = new TElPKCS11X509AttributeCertificateObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        return result;
    }

    /**
     * Typed wrapper whose invoke casts the untyped result of invokeObjectFunc to this class.
     */
    private final static class CreateFunc extends FpcBaseProcVarType {
        public CreateFunc() {
        }

        public CreateFunc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateFunc(TMethod meth) {
            super(meth);
        }

        public final TElPKCS11X509AttributeCertificateObject invoke() {
            final TElPKCS11X509AttributeCertificateObject result = (TElPKCS11X509AttributeCertificateObject) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    /**
     * Typed wrapper for the six-argument factory; it boxes the primitive arguments before the
     * call.
     */
    private final static class CreateWithArgsFunc extends FpcBaseProcVarType {
        public CreateWithArgsFunc() {
        }

        public CreateWithArgsFunc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateWithArgsFunc(TMethod meth) {
            super(meth);
        }

        public final TElPKCS11X509AttributeCertificateObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider) {
            // Handle is autoboxed to Long and CompatibleMode is boxed explicitly, matching the
            // Long.TYPE and Boolean.TYPE entries given when the wrapper was bound.
            final TElPKCS11X509AttributeCertificateObject result = (TElPKCS11X509AttributeCertificateObject) invokeObjectFunc(new Object[]{Module, Session, Slot, Handle, Boolean.valueOf(CompatibleMode), CryptoProvider});
            return result;
        }
    }

    static {
        // Runs once at class load; the helper it calls has an empty body here.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
