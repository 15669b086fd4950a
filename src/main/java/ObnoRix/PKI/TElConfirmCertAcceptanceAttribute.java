/*
 * Represents a CMC confirm-certificate-acceptance control value, made of an issuer general name
 * and an integer serial number, and identified by the confirm-cert-acceptance OID. saveToBuffer
 * writes the two values as a DER SEQUENCE of the name followed by an INTEGER. loadFromBuffer
 * parses that same shape back into the two fields and rejects any other shape with
 * EElCertificateRequestError. Both directions build a temporary ASN.1 tree and free it in a
 * finally block, so nothing from the tree outlives the call. The inherited loadFromTagged hands
 * the single attribute value to loadFromBuffer when the attribute type matches getOID.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElGeneralName;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElConfirmCertAcceptanceAttribute extends TElControlAttribute
{
    /**
     * Destroy frees whatever name is held here, including a name supplied through setIssuerName.
     */
    TElGeneralName FIssuerName = null;
    /**
     * Stored as a Java int and written with asn1WriteInteger; it stays 0 until it is set or
     * loaded.
     */
    int FSerialNumber = 0;
    
    public void Destroy() //override
    {
        if (FIssuerName != null)
        {
            Object x[] = new Object[1];
            x[0] = FIssuerName;
            // freeAndNil receives the reference through a one-element array, and the slot is
            // copied back so the field reflects what freeAndNil left there.
            SBUtils.freeAndNil(x);
            FIssuerName = (TElGeneralName) x[0];
        }
        super.Destroy();
    }

    public byte[] getOID() //override
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE);
    }

    public final TElGeneralName getIssuerName()
    {
        return FIssuerName;
    }

    public final void setIssuerName(TElGeneralName Value)
    {
        FIssuerName = Value;
    }

    public final int getSerialNumber()
    {
        return FSerialNumber;
    }

    public final void setSerialNumber(int Value)
    {
        FSerialNumber = Value;
    }

    /**
     * Serializes as SEQUENCE { issuer name, INTEGER serial }, and the return value and Size
     * handling come from the constrained tag's own saveToBuffer. FIssuerName must be set before
     * this call, because its saveToTag fills the first field.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) //override
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            // 48 is the DER SEQUENCE tag (0x30).
            CTag.setTagId((byte) 48);
            TElASN1SimpleTag STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
            FIssuerName.saveToTag(STag);
            STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
            SBASN1Tree.asn1WriteInteger(STag, FSerialNumber);
            return CTag.saveToBuffer(Buffer, StartIndex, Size);
        }
        finally
        {
            {
                Object x[] = new Object[1];
                x[0] = CTag;
                SBUtils.freeAndNil(x);
                CTag = (TElASN1ConstrainedTag) x[0];
            }
        }
    }

    /**
     * Accepts only a buffer whose single top-level element is a SEQUENCE of exactly two fields,
     * with the second field tagged INTEGER (2) and the first loadable as a general name. Any
     * mismatch throws EElCertificateRequestError, and the temporary tree is still freed.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)  //override
        throws EElCertificateRequestError
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            if (CTag.getCount() != 1)
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            TElASN1ConstrainedTag SubCT = (TElASN1ConstrainedTag) CTag.getField(0);
            if (!(SubCT.checkType((byte) 48, true) && (SubCT.getCount() == 2) && (SubCT.getField(1).checkType((byte) 2, false))))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            // A new name object goes into the field before parsing, so when the name parse fails
            // FIssuerName holds this partly loaded object.
            FIssuerName = new TElGeneralName();
            if (!FIssuerName.loadFromTag(SubCT.getField(0)))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SubCT.getField(1));
        }
        finally
        {
            {
                Object x[] = new Object[1];
                x[0] = CTag;
                SBUtils.freeAndNil(x);
                CTag = (TElASN1ConstrainedTag) x[0];
            }
        }
    }

    private static final class __fpc_virtualclassmethod_pv_t966 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t966()
        {
        }

        public __fpc_virtualclassmethod_pv_t966(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t966(TMethod meth)
        {
            super(meth);
        }

        public final TElConfirmCertAcceptanceAttribute invoke()
        {
            TElConfirmCertAcceptanceAttribute result = (TElConfirmCertAcceptanceAttribute) invokeObjectFunc(new Object[] {});
            return result;
        }
    }

    /**
     * Builds a procedure variable bound to c and to the static create__fpcvirtualclassmethod__
     * method, deep-copies it into pv and invokes it, so the factory method is found by name at run
     * time.
     */
    public static TElConfirmCertAcceptanceAttribute create(Class<?> c)
    {
        __fpc_virtualclassmethod_pv_t966 pv = new __fpc_virtualclassmethod_pv_t966();
        ((__fpc_virtualclassmethod_pv_t966) new __fpc_virtualclassmethod_pv_t966(c, 
            "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}))
            .fpcDeepCopy(pv);
        return ((__fpc_virtualclassmethod_pv_t966) pv).invoke();
    }

    /**
     * Ignores c and returns a new instance with no issuer name and serial 0.
     */
    public static TElConfirmCertAcceptanceAttribute create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElConfirmCertAcceptanceAttribute result = new TElConfirmCertAcceptanceAttribute();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    { fpc_init_typed_consts_helper(); }

}
