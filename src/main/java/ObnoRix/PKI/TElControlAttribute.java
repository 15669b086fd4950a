/*
 * Base class for CMC control attributes that wrap a tagged attribute. createInstance asks SBCMC
 * for an attribute object matching the attribute's OID and falls back to a plain
 * TElControlAttribute when that returns null. loadFromTagged keeps the tagged attribute for
 * getValue and getValueCount; when the attribute carries exactly one value and its type equals
 * getOID, the value's bytes go to loadFromBuffer. Subclasses override getOID, saveToBuffer and
 * loadFromBuffer, whose base versions return an empty OID and throw "Not implemented".
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElControlAttribute extends TObject
{
    /**
     * Set by loadFromTagged and only referenced here: Destroy clears it without freeing it.
     */
    TElTaggedAttribute FTaggedAttr = null;
    
    public void Destroy() //override
    {
        FTaggedAttr = null;
        super.Destroy();
    }   
    
    public byte[] getOID() 
    {
        return SBUtils.emptyArray();
    }

    /**
     * The class argument c is not used, and the concrete type depends only on the attribute type
     * of Tagged; createInstance itself does not call loadFromTagged.
     */
    public static TElControlAttribute createInstance(Class<? extends TElControlAttribute> c, TElTaggedAttribute Tagged)
    {
        TElControlAttribute result = SBCMC.createAttributeByOID(Tagged.getAttrType());
        if (result == null)
        {
            result = new TElControlAttribute();
        }
        return result;
    }   

    /**
     * Unlike getValueCount, this does not check for a missing tagged attribute, so loadFromTagged
     * must have run first; valid indexes run from 0 to count minus 1.
     */
    public final byte[] getValue(int Index)
        throws Exception
    {
        if ((Index < 0) || (FTaggedAttr.getAttrValues().getCount() <= Index))
        {
            throw new Exception("Index out of range");
        }
        return ((TElAttributeValue) FTaggedAttr.getAttrValues().getItem(Index)).getValue();
    }

    public final int getValueCount()
    {
        int result = 0;
        if (FTaggedAttr != null)
        {
            result = FTaggedAttr.getAttrValues().getCount();
        }
        else
        {
            result = 0;
        }
        return result;
    }

    /**
     * The attribute is stored before the check, so its values stay reachable through getValue even
     * when the type does not match or the value count is not one; in those cases nothing is
     * parsed.
     */
    public void loadFromTagged(TElTaggedAttribute Tagged)
        throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElUnicodeError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, 
      NoSuchFieldException
    {
        FTaggedAttr = Tagged;
        if ((Tagged.getAttrValues().getCount() == 1) && (SBUtils.compareMem(Tagged.getAttrType(), getOID())))
        {
            TElAttributeValue V = (TElAttributeValue) Tagged.getAttrValues().getItem(0);
            {
                byte[] value=V.getValue();
                byte[] valueCopy=V.getValue();
                // A null value is passed with Size 0 instead of a length.
                loadFromBuffer(value, 0, valueCopy != null ? (int) valueCopy.length : (int) 0);

            }
        }
    }



    /**
     * The base class cannot serialize and always throws; subclasses override this method.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) 
        throws EElLicenseError, EElCertificateRequestError
    {
        throw new EElCertificateRequestError("Not implemented");
    }

    
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) 
        throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, 
                EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, 
                EElUnicodeError, EElCertificateRequestError, EElPKCS11CryptoProviderError,
                EElPKCS11ModuleError, NoSuchFieldException
    {
        throw new EElCertificateRequestError("Not implemented");
    } 
    
    private static final class __fpc_virtualclassmethod_pv_t226 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t226()
        {
        }

        public __fpc_virtualclassmethod_pv_t226(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t226(TMethod meth)
        {
            super(meth);
        }

        public final TElControlAttribute invoke()
        {
            TElControlAttribute result = (TElControlAttribute) invokeObjectFunc(new Object[] {});
            return result;
        }
    

    }
    
    public static TElControlAttribute create(Class<?> c)
    {
        __fpc_virtualclassmethod_pv_t226 pv = new __fpc_virtualclassmethod_pv_t226();
        ((__fpc_virtualclassmethod_pv_t226) new __fpc_virtualclassmethod_pv_t226(c, 
            "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}))
            .fpcDeepCopy(pv);
        return ((__fpc_virtualclassmethod_pv_t226) pv).invoke();
    }

    /**
     * Ignores c and returns a bare instance with no tagged attribute.
     */
    public static TElControlAttribute create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElControlAttribute result = new TElControlAttribute();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }    
    
    static
    { fpc_init_typed_consts_helper(); }    
    
}
