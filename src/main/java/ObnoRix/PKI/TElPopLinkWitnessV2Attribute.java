/*
 * Encodes and decodes a control attribute value made of a key-generation algorithm, a MAC
 * algorithm and a witness byte string, as an ASN.1 SEQUENCE. saveToBuffer builds that SEQUENCE
 * from tag objects, and loadFromBuffer checks its shape before it fills the fields. Both algorithm
 * identifiers must be set before saving. Destroy frees whatever algorithm objects the instance
 * holds at that point.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElPopLinkWitnessV2Attribute extends TElControlAttribute
{
    /**
     * Set by reference through the setter or created by loadFromBuffer. Either way Destroy frees
     * it, as it does FMacAlgID.
     */
    TElAlgorithmIdentifier FKeyGenAlgID = null;
    TElAlgorithmIdentifier FMacAlgID = null;
    /**
     * setWitness stores a copy, but getWitness returns this array itself, so edits to the returned
     * array change what the next save writes.
     */
    byte[] FWitness;

    public TElPopLinkWitnessV2Attribute()
    {
        super();
        FWitness = SBUtils.emptyArray();
    }

    public void Destroy()
    {
        // The one-element array lets freeAndNil release the object and clear the slot. The slot is
        // then copied back, so the field ends up null.
        if (FKeyGenAlgID != null)
        {
            Object[] a = { FKeyGenAlgID };
            SBUtils.freeAndNil(a);
            FKeyGenAlgID = (TElAlgorithmIdentifier) a[0];
        }
    
        if (FMacAlgID != null)
        {
            Object[] a = { FMacAlgID };
            SBUtils.freeAndNil(a);
            FMacAlgID = (TElAlgorithmIdentifier) a[0];
        }
    
        super.Destroy();
    }

    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2);
    }

    public final TElAlgorithmIdentifier getKeyGenAlgID()
    {
        return FKeyGenAlgID;
    }

	public final void setKeyGenAlgID(TElAlgorithmIdentifier Value)
    {
        FKeyGenAlgID = Value;
    }

    public final TElAlgorithmIdentifier getMacAlgID()
    {
        return FMacAlgID;
    }

	public final void setMacAlgID(TElAlgorithmIdentifier Value)
    {
        FMacAlgID = Value;
    }

    public final byte[] getWitness()
    {
        return FWitness;
    }

	public final void setWitness(byte[] Value)
    {
        FWitness = SBUtils.cloneArray(Value);
    }

    /**
     * A null FKeyGenAlgID or FMacAlgID throws NullPointerException here. The return value is the
     * outer tag's own saveToBuffer result.
     */
    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
    {
        boolean result = false;
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag CT;
        TElASN1SimpleTag STag;
        try
        {
            CTag.setTagId((byte)0x30);
            CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            FKeyGenAlgID.saveToTag(CT);
            CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            FMacAlgID.saveToTag(CT);
            STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
            // The child's content is already a full OCTET STRING encoding, so its own header is
            // switched off to avoid wrapping the encoding twice.
            STag.setWriteHeader(false);
            STag.setContent(SBASN1.writeOctetString(FWitness));
            result = CTag.saveToBuffer(Buffer, StartIndex, Size);
        }
        finally
        {
            {
                // Runs even when encoding throws, so the temporary tag tree is always freed.
                Object[] a = { CTag };
                SBUtils.freeAndNil(a);
                CTag = (TElASN1ConstrainedTag) a[0];
            }
        }
        return result;
    }

    /**
     * Requires one top-level element holding exactly three children: constructed 0x30, constructed
     * 0x30 and primitive 0x04, in that order. The outer element's own tag is not checked, and
     * every shape check runs before any field is assigned.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)
        throws EElCertificateRequestError
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag CT;
        TElASN1ConstrainedTag SubCT;
        TElASN1SimpleTag STag;
        try
        {
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
                throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
            if (CTag.getCount() != 1)
                throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
            
            SubCT = (TElASN1ConstrainedTag)CTag.getField(0);
            if ((SubCT.getCount() != 3) || 
                !SubCT.getField(0).checkType((byte)0x30, true) ||
                !SubCT.getField(1).checkType((byte)0x30, true) ||
                !SubCT.getField(2).checkType((byte)0x04, false))
                throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
            
            CT = (TElASN1ConstrainedTag)SubCT.getField(0);
            FKeyGenAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, CT);

            CT = (TElASN1ConstrainedTag)SubCT.getField(1);
            FMacAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, CT);

            STag = (TElASN1SimpleTag)SubCT.getField(2);
            FWitness = STag.getContent();
        }
        finally
        {
            {
                Object[] a = { CTag };
                SBUtils.freeAndNil(a);
                CTag = (TElASN1ConstrainedTag) a[0];
            }
        }
    }

// Dispatches to the virtual class method of the given class by name
public static TElPopLinkWitnessV2Attribute create(Class<?> c)
{
    // The binding targets class c under that method name, is deep-copied into procVar and is then
    // invoked, returning whatever that method builds.
    CreateProcVar procVar = new CreateProcVar();
    (new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class })).fpcDeepCopy(procVar);
    return (procVar).invoke();
}

/**
 * Ignores c and builds this exact class, with an empty witness and null algorithms.
 */
public static TElPopLinkWitnessV2Attribute create__fpcvirtualclassmethod__(Class<?> c)
{
    TElPopLinkWitnessV2Attribute result = null;
    result = (TElPopLinkWitnessV2Attribute) new TElPopLinkWitnessV2Attribute();
    return result;
}



    /**
     * Runs the typed-constant initializer once at class load; its body is empty here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
        public CreateProcVar(TMethod meth) { super(meth); }
        public final TElPopLinkWitnessV2Attribute invoke()
        {
            TElPopLinkWitnessV2Attribute result = (TElPopLinkWitnessV2Attribute)invokeObjectFunc(new Object[]{ });
            return result;
        }
    }
}
