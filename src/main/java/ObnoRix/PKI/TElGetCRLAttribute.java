/*
 * Models a control attribute that asks for a CRL. It holds an issuer name, and may also hold a CRL
 * name, a time, and reason flags. saveToBuffer encodes these as a SEQUENCE and leaves out any
 * optional part still at its default. loadFromBuffer parses the same shape back, placing optional
 * fields by their position and type. Destroy frees the issuer and CRL name objects. Objects passed
 * to their setters therefore become owned by this attribute.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElGeneralName;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TSBInteger;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;

public class TElGetCRLAttribute extends TElControlAttribute
{
    TElRelativeDistinguishedName FIssuerName;
    TElGeneralName FCRLName;
    /**
     * An OLE date of 0.0 marks "no time". saveToBuffer writes a time only when FTime differs from
     * this value.
     */
    Date FTime = SBUtils.dateTimeFromOADate(0.0);
    /**
     * Zero means no reason flags, and saveToBuffer then leaves out the reason field.
     */
    int FReasonFlags;

    public void Destroy()
    {
        if (FIssuerName != null)
        {
            Object[] IssuerNameRef = {FIssuerName};
            SBUtils.freeAndNil(IssuerNameRef);
            FIssuerName = (TElRelativeDistinguishedName) (IssuerNameRef[0]);
        }
        if (FCRLName != null)
        {
            Object[] CRLNameRef = {FCRLName};
            SBUtils.freeAndNil(CRLNameRef);
            FCRLName = (TElGeneralName) (CRLNameRef[0]);
        }
        super.Destroy();
    }

    /**
     * Each call returns a fresh byte array built from SB_CMC_OID_GET_CRL.
     */
    public byte[] getOID()
    {
        byte[] result;
        result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CRL);
        return result;
    }

    public final TElRelativeDistinguishedName getIssuerName()
    {
        TElRelativeDistinguishedName result;
        result = FIssuerName;
        return result;
    }

    public final void setIssuerName(TElRelativeDistinguishedName Value)
    {
        FIssuerName = Value;
    }

    public final TElGeneralName getCRLName()
    {
        TElGeneralName result;
        result = FCRLName;
        return result;
    }

    public final void setCRLName(TElGeneralName Value)
    {
        FCRLName = Value;
    }

    public final Date getTime()
    {
        Date result;
        result = FTime;
        return result;
    }

    public final void setTime(Date Value)
    {
        FTime = Value;
    }

    public final int getReasons()
    {
        int result;
        result = FReasonFlags;
        return result;
    }

    public final void setReasons(int Value)
    {
        FReasonFlags = Value;
    }

    /**
     * Builds a temporary SEQUENCE (tag 48) and then encodes it into Buffer starting at StartIndex.
     * The result of that encoding is returned. FIssuerName must be set, since it is always
     * written. The temporary tree is freed in the finally block even if encoding throws.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
    {
        boolean result;
        TElASN1SimpleTag STag;
        TElASN1ConstrainedTag CTag;
        TElASN1ConstrainedTag CT;
        result = false;
        CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            CTag.setTagId((byte) 48);
            // The issuer goes into a constrained child, because a distinguished name is itself a
            // structured value.
            CT = (TElASN1ConstrainedTag) (CTag.getField(CTag.addField(true)));
            FIssuerName.saveToTag(CT);
            if (FCRLName != null)
            {
                STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
                FCRLName.saveToTag(STag);
            }
            // Header writing is turned off for the time and reason fields. The bytes from
            // writeGeneralizedTime and writeReasonFlags are then emitted exactly as those helpers
            // return them.
            if (!FTime.equals(SBUtils.dateTimeFromOADate(0)))
            {
                STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
                STag.setWriteHeader(false);
                STag.setContent(SBASN1.writeGeneralizedTime(FTime));
            }
            if (FReasonFlags != 0)
            {
                STag = (TElASN1SimpleTag) (CTag.getField(CTag.addField(false)));
                STag.setWriteHeader(false);
                STag.setContent(SBCMC.writeReasonFlags(FReasonFlags));
            }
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
     * Expects the buffer to decode to exactly one element, whose first field is the issuer name.
     * That element may hold one to four fields. Each failed check throws the same "corrupted"
     * error, and the parse tree is freed in the finally block.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError 
    {
        TElASN1ConstrainedTag CTag;
        TElASN1ConstrainedTag SubCT;
        TElASN1ConstrainedTag CT;
        TElASN1CustomTag TTag;
        int N;
        int CountLimit;
        boolean Skip1;
        CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            if (CTag.getCount() != 1)
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            SubCT = (TElASN1ConstrainedTag) (CTag.getField(0));
            if ((SubCT.getCount() < 1) || (SubCT.getCount() > 4))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            CT = (TElASN1ConstrainedTag) (SubCT.getField(0));
            FIssuerName = new TElRelativeDistinguishedName();
            if (!FIssuerName.loadFromTag(CT, false))
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            // Walks fields 1 to count-1, with Skip1 recording that field 1 is not a CRL name. When
            // field 1 fails to load as a GeneralName, the loop continues without advancing N, so
            // the same field is tried again as a time or reason flags. For example, with fields
            // [RDN, GeneralizedTime, BIT STRING], N=1 first fails as a name, then sets FTime, and
            // N=2 sets FReasonFlags.
            N = 1;
            Skip1 = false;
            CountLimit = SubCT.getCount();
            while (CountLimit > N)
            {
                TTag = SubCT.getField(N);
                if ((N == 1) && (!Skip1))
                {
                    FCRLName = new TElGeneralName();
                    if (!FCRLName.loadFromTag(TTag))
                    {
                        Skip1 = true;
                        Object[] CRLNameRef = {FCRLName};
                        // Frees the failed name object, so FCRLName ends up null and saveToBuffer
                        // will not write a CRL name.
                        SBUtils.freeAndNil(CRLNameRef);
                        FCRLName = (TElGeneralName) (CRLNameRef[0]);
                        // Not a CRL name: examine the same field again as time or reason flags
                        continue;
                    }
                }
                else
                {
                    // A GeneralizedTime (type 24) is accepted only at position 1 or 2. At those
                    // positions, anything else must be a BIT STRING (type 3) holding reason flags.
                    // Any other field throws.
                    if (((N == 1) || (N == 2)) && (TTag.checkType((byte) 24, false)))
                        FTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag) (TTag)).getContent()));
                    else
                    {
                        if (!TTag.checkType((byte) 3, false))
                            throw new EElCertificateRequestError("Control attribute values is corrupted");
                        FReasonFlags = SBCMC.readReasonFlags(((TElASN1SimpleTag) (TTag)).getContent());
                    }
                }
                N++;
            }
        }
        finally
        {
            Object[] CTagRef = {CTag};
            SBUtils.freeAndNil(CTagRef);
        }
    }

    public static TElGetCRLAttribute create(Class<?> This)
    {
        TElGetCRLAttribute result;
        // Virtual class method: resolves create__fpcvirtualclassmethod__ on the given class by reflection
        result = new CreateProcVar(This, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
        return result;
    }

    /**
     * Target of the reflective lookup in create. It ignores This and always returns a new
     * TElGetCRLAttribute.
     */
    public static TElGetCRLAttribute create__fpcvirtualclassmethod__(Class<?> This)
    {
        TElGetCRLAttribute result;
        result = new TElGetCRLAttribute();
        return result;
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public final TElGetCRLAttribute invoke()
        {
            TElGetCRLAttribute result;
            result = (TElGetCRLAttribute) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

}
