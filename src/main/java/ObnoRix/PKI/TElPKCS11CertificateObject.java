/*
 * Wraps a certificate object on a PKCS#11 token and exposes its certificate attributes: type,
 * category, trusted flag, checksum, start date and end date. Each getter either queries the token
 * live through TElPKCS11Utils, using FModule, the session handle and FHandle, or returns the FProp
 * fields that readProperties filled earlier when FUseCachedProperties is set. In compatible mode
 * every attribute except the certificate type skips the token and uses a fixed default instead.
 * The static create overloads build instances indirectly, through a factory method named
 * create__fpcvirtualclassmethod__ looked up on a given class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCustomCryptoProvider;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElPKCS11CertificateObject extends TElPKCS11Object
{
    /**
     * Cached attribute values. Only readProperties fills them, and the getters return them while
     * FUseCachedProperties is set.
     */
    protected TSBPKCS11CertCategory FPropCertCategory;
    protected int FPropCertType;
    protected byte[] FPropChecksum;
    protected Date FPropEndDate;
    protected Date FPropStartDate;
    protected boolean FPropTrusted;

    static
    {
        // Runs the typed-constant helper once at class load; its body is empty here.
        fpc_init_typed_consts_helper();
    }

    public void Destroy()
    {
        // The one-element holder lets releaseArray replace the array reference itself. Its result
        // is written back to FPropChecksum before the base destructor runs.
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = FPropChecksum;
        SBUtils.releaseArray(bs);
        FPropChecksum = bs[0];
        super.Destroy();
    }

    protected void init()
    {
        // Fixes the type tags for every certificate object: the certificate object type and the
        // class code 1.
        FObjectType = TSBPKCS11ObjectType.otCertificate;
        FObjectClass = 1;
    }

    /**
     * Adds no loading of its own; certificate attributes are fetched by the getters or by
     * readProperties.
     */
    protected void load()
    {
        super.load();
    }

    public final int getCertType()
    {
        int result;
        // Unlike the other getters, the type is read from the token even in compatible mode, with
        // 0 passed as the fallback value.
        if (!FUseCachedProperties)
            result = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class,
                    FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CERTIFICATE_TYPE, 0);
        else
            result = FPropCertType;
        return result;
    }

    public final TSBPKCS11CertCategory getCertCategory()
    {
        TSBPKCS11CertCategory result;
        int CatInt;
        if (!FUseCachedProperties)
        {
            // In compatible mode CKA_CERTIFICATE_CATEGORY is never queried and the category is
            // always ccUnspecified.
            if (!FCompatibleMode)
            {
                CatInt = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class,
                        FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CERTIFICATE_CATEGORY, 0);
                // Maps the raw value 1 to ccTokenUser, 2 to ccAuthority and 3 to ccOtherEntity;
                // any other value, including the fallback 0, gives ccUnspecified. For example, a
                // token value of 2 yields ccAuthority and 7 yields ccUnspecified.
                switch (CatInt)
                {
                    case 1:
                        result = TSBPKCS11CertCategory.ccTokenUser;
                        break;
                    case 2:
                        result = TSBPKCS11CertCategory.ccAuthority;
                        break;
                    case 3:
                        result = TSBPKCS11CertCategory.ccOtherEntity;
                        break;
                    default:
                        result = TSBPKCS11CertCategory.ccUnspecified;
                        break;
                }
            }
            else
                result = TSBPKCS11CertCategory.ccUnspecified;
        }
        else
            result = FPropCertCategory;
        return result;
    }

    public final boolean getTrusted()
    {
        boolean result;
        if (!FUseCachedProperties)
        {
            // false is the fallback passed for the trusted attribute, and also the fixed answer in
            // compatible mode.
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_TRUSTED, false);
            else
                result = false;
        }
        else
            result = FPropTrusted;
        return result;
    }

    public final void setTrusted(boolean Value) throws Exception
    {
        // Writes straight to the token, or does nothing in compatible mode. FPropTrusted is not
        // updated, so while cached properties are in use getTrusted keeps the old value until
        // readProperties runs again.
        if (!FCompatibleMode)
            TElPKCS11Utils.setBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_TRUSTED, Value);
    }

    public final byte[] getChecksum()
    {
        byte[] result;
        if (!FUseCachedProperties)
        {
            // The fallback and the compatible-mode result are both SBUtils.emptyArray().
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CHECK_VALUE, SBUtils.emptyArray());
            else
                result = SBUtils.emptyArray();
        }
        else
            result = FPropChecksum;
        return result;
    }

    public final Date getStartDate()
    {
        Date result;
        if (!FUseCachedProperties)
        {
            // Both the fallback and the compatible-mode result are the date built by
            // SBUtils.dateTimeFromOADate(0).
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_START_DATE, SBUtils.dateTimeFromOADate(0));
            else
                result = SBUtils.dateTimeFromOADate(0);
        }
        else
            result = FPropStartDate;
        return result;
    }

    public final void setStartDate(Date Value)
    {
        // Like setTrusted, this writes only to the token and leaves FPropStartDate unchanged.
        if (!FCompatibleMode)
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_START_DATE, Value);
    }

    public final Date getEndDate()
    {
        Date result;
        if (!FUseCachedProperties)
        {
            if (!FCompatibleMode)
                result = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_END_DATE, SBUtils.dateTimeFromOADate(0));
            else
                result = SBUtils.dateTimeFromOADate(0);
        }
        else
            result = FPropEndDate;
        return result;
    }

    public final void setEndDate(Date Value)
    {
        // Writes only to the token and leaves FPropEndDate unchanged; compatible mode ignores the
        // call.
        if (!FCompatibleMode)
            TElPKCS11Utils.setDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_END_DATE, Value);
    }

    protected Class getClassType()
    {
        return TElPKCS11CertificateObject.class;
    }

    /**
     * Fills every FProp field in one pass so the getters can answer without token calls, after the
     * base properties are read. The certificate type is fetched in both modes. In compatible mode
     * the other fields get the same defaults the live getters return.
     */
    public void readProperties() throws EElUnicodeError
    {
        super.readProperties();
        FPropCertType = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CERTIFICATE_TYPE, 0);
        if (!FCompatibleMode)
        {
            FPropTrusted = TElPKCS11Utils.getBooleanAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_TRUSTED, false);
            // Same mapping as getCertCategory: 1, 2 and 3 pick a category, and anything else gives
            // ccUnspecified.
            int CatInt = (int)TElPKCS11Utils.getULongAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CERTIFICATE_CATEGORY, 0);
            switch (CatInt)
            {
                case 1:
                    FPropCertCategory = TSBPKCS11CertCategory.ccTokenUser;
                    break;
                case 2:
                    FPropCertCategory = TSBPKCS11CertCategory.ccAuthority;
                    break;
                case 3:
                    FPropCertCategory = TSBPKCS11CertCategory.ccOtherEntity;
                    break;
                default:
                    FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
                    break;
            }
            FPropChecksum = TElPKCS11Utils.getBufferTypeAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_CHECK_VALUE, SBUtils.emptyArray());
            FPropStartDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_START_DATE, SBUtils.dateTimeFromOADate(0));
            FPropEndDate = TElPKCS11Utils.getDateAttribute(TElPKCS11Utils.class, FModule, FSession.getHandle(), FHandle, SBPKCS11Defs.CKA_END_DATE, SBUtils.dateTimeFromOADate(0));
        }
        else
        {
            // Compatible-mode defaults, matching what each live getter returns in that mode.
            FPropCertCategory = TSBPKCS11CertCategory.ccUnspecified;
            FPropTrusted = false;
            FPropChecksum = SBUtils.emptyArray();
            FPropStartDate = SBUtils.dateTimeFromOADate(0);
            FPropEndDate = SBUtils.dateTimeFromOADate(0);
        }
    }

    public TElPKCS11CertificateObject()
    {
        super();
    }

    public TElPKCS11CertificateObject(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        // All six arguments go to the base constructor unchanged; this class stores none of them
        // itself.
        super(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    // virtual class constructor: dispatches to create__fpcvirtualclassmethod__ of the given class
    public static TElPKCS11CertificateObject create(Class<?> c)
    {
        // pv starts unbound. The binding to c's create__fpcvirtualclassmethod__(Class) is
        // deep-copied into it before invoking.
        CreateProcVarNoArgs pv = new CreateProcVarNoArgs();
        new CreateProcVarNoArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        // When c is this class, the factory reached returns a new instance from the no-argument
        // constructor.
        return pv.invoke();
    }

    public static TElPKCS11CertificateObject create(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        // Binds the seven-parameter factory signature on c. The six remaining arguments are
        // forwarded in order, and c itself is not among them.
        CreateProcVarArgs pv = new CreateProcVarArgs();
        new CreateProcVarArgs(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElPKCS11Module.class, TElPKCS11SessionInfo.class, TElPKCS11SlotInfo.class, long.class, boolean.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
    }

    /**
     * The class argument is ignored, and a plain TElPKCS11CertificateObject is built every time.
     */
    public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElPKCS11CertificateObject result = new TElPKCS11CertificateObject();
        return result;
    }

    public static TElPKCS11CertificateObject create__fpcvirtualclassmethod__(Class<?> c, TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
    {
        TElPKCS11CertificateObject result = new TElPKCS11CertificateObject(Module, Session, Slot, Handle, CompatibleMode, CryptoProvider);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Typed wrapper whose invoke calls invokeObjectFunc with an empty argument array and casts the
     * result to a certificate object.
     */
    private static final class CreateProcVarNoArgs extends FpcBaseProcVarType
    {
        public CreateProcVarNoArgs()
        {
        }

        public CreateProcVarNoArgs(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateProcVarNoArgs(TMethod meth)
        {
            super(meth);
        }

        public final TElPKCS11CertificateObject invoke()
        {
            TElPKCS11CertificateObject result = (TElPKCS11CertificateObject)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

    private static final class CreateProcVarArgs extends FpcBaseProcVarType
    {
        public CreateProcVarArgs()
        {
        }

        public CreateProcVarArgs(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateProcVarArgs(TMethod meth)
        {
            super(meth);
        }

        public final TElPKCS11CertificateObject invoke(TElPKCS11Module Module, TElPKCS11SessionInfo Session, TElPKCS11SlotInfo Slot, long Handle, boolean CompatibleMode, TElCustomCryptoProvider CryptoProvider)
        {
            // Arguments are packed in declared order; Handle and CompatibleMode are boxed into
            // Long and Boolean.
            TElPKCS11CertificateObject result = (TElPKCS11CertificateObject)invokeObjectFunc(new Object[]{Module, Session, Slot, Handle, CompatibleMode, CryptoProvider});
            return result;
        }
    }

}
