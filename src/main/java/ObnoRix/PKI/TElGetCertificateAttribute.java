/*
 * Models a control attribute that asks for one certificate by issuer general name and serial
 * number. saveToBuffer writes these as a two-element SEQUENCE. loadFromBuffer checks that exact
 * shape before reading it back. The attribute does not free the issuer name object on Destroy.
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

public class TElGetCertificateAttribute extends TElControlAttribute
{
    TElGeneralName FIssuerName;
    int FSerialNumber;

    /**
     * Only clears the issuer reference and never frees the object. An issuer passed to
     * setIssuerName stays the caller's to dispose.
     */
    public void Destroy()
    {
        FIssuerName = null;
        super.Destroy();
    }

    /**
     * Each call returns a fresh byte array built from SB_CMC_OID_GET_CERT.
     */
    public byte[] getOID()
    {
        byte[] result;
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CERT);
        return result;
    }

    public final TElGeneralName getIssuerName()
    {
        TElGeneralName result;
        result = FIssuerName;
        return result;
    }

    public final void setIssuerName(TElGeneralName Value)
    {
        FIssuerName = Value;
    }

    public final int getSerialNumber()
    {
        int result;
        result = FSerialNumber;
        return result;
    }

    public final void setSerialNumber(int Value)
    {
        FSerialNumber = Value;
    }

    /**
     * Writes a SEQUENCE (tag 48) with two fields: the issuer name, then the serial number as an
     * INTEGER. FIssuerName must be set, because it is dereferenced unconditionally. The temporary
     * tree is freed in the finally block, and the result is whatever the tree's own saveToBuffer
     * returns.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
    {
        boolean result;
        TElASN1SimpleTag STag;
        TElASN1ConstrainedTag CTag;
        result = false;
        CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            CTag.setTagId((byte) 48);
            STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
            FIssuerName.saveToTag(STag);
            STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
            SBASN1Tree.asn1WriteInteger(STag, FSerialNumber);
            result = CTag.saveToBuffer(Buffer, StartIndex, Size);
        }
        finally
        {
            Object[] CTagRef = {CTag};
            SBUtils.freeAndNil(CTagRef);
        }
        return result;
    }

    /**
     * Requires exactly one top-level element. It must be a constrained SEQUENCE (tag 48) with
     * exactly two fields, and the second must be an INTEGER (type 2). Only then is the first field
     * parsed as a GeneralName. Any mismatch throws the same "corrupted" error, and the parse tree
     * is freed in the finally block.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError 
    {
        TElASN1ConstrainedTag CTag;
        TElASN1ConstrainedTag SubCT;
        CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (CTag.getCount() != 1)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            SubCT = (TElASN1ConstrainedTag) (CTag.getField(0));
            if ((!SubCT.checkType((byte) 48, true)) || (SubCT.getCount() != 2) || (!SubCT.getField(1).checkType((byte) 2, false)))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // A new name object replaces the reference each time the method loads. Because Destroy
            // does not free it, disposing of it is left to whoever holds it.
            FIssuerName = new TElGeneralName();
            if (!FIssuerName.loadFromTag(SubCT.getField(0)))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // The serial number is read into an int, so only values that asn1ReadInteger can
            // return as an int survive the round trip.
            FSerialNumber = SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) (SubCT.getField(1)));
        }
        finally
        {
            Object[] CTagRef = {CTag};
            SBUtils.freeAndNil(CTagRef);
        }
    }

    public static TElGetCertificateAttribute create(Class<?> This)
    {
        TElGetCertificateAttribute result;
        // Virtual class method: resolves create__fpcvirtualclassmethod__ on the given class by reflection
        result = new CreateProcVar(This, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
        return result;
    }

    /**
     * Target of the reflective lookup in create. It ignores This and always returns a new
     * TElGetCertificateAttribute.
     */
    public static TElGetCertificateAttribute create__fpcvirtualclassmethod__(Class<?> This)
    {
        TElGetCertificateAttribute result;
        result = new TElGetCertificateAttribute();
        return result;
    }

    /**
     * Binds a named method on a given object or class, so invoke can call it and cast the returned
     * object.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public final TElGetCertificateAttribute invoke()
        {
            TElGetCertificateAttribute result;
            result = (TElGetCertificateAttribute) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

}
