/*
 * Encodes and decodes a control attribute value made of a hash algorithm, a list of certificate
 * hashes and a publication-info object, as an ASN.1 SEQUENCE of three parts. saveToBuffer builds
 * that SEQUENCE from tag objects and passes the algorithm and publication parts to their own
 * saveToTag methods. loadFromBuffer checks the shape, fills the hash list and hands the third part
 * to FPubInfo.loadFromTag. FPubInfo is created with the instance and freed by Destroy, so it
 * exists for the object's whole life.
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
import org.freepascal.rtl.system;

public class TElPublicationInformationAttribute extends TElControlAttribute
{
    /**
     * Stored by reference from the setter or created by loadFromBuffer, and freed by Destroy when
     * non-null.
     */
    TElAlgorithmIdentifier FHashAlgorithm = null;
    /**
     * Empty after construction. setCertHashes stores the caller's array itself and getCertHashes
     * returns it, so outside changes to that array show up in the next save.
     */
    byte[][] FCertHashes;
    /**
     * Created by the constructor and never replaced, since there is no setter. Destroy frees it
     * without a null check.
     */
    TElPKIPublicationInfo FPubInfo;

    public TElPublicationInformationAttribute()
    {
        super();
        {
            byte[][][] t = new byte[][][] { FCertHashes };
            system.fpc_initialize_array_dynarr(t, 0);
            FCertHashes = t[0];
        }
        {
            byte[][][] t = new byte[][][] { FCertHashes };
            SBUtils.setLength(t, 0);
            FCertHashes = t[0];
        }
        
        FPubInfo = new TElPKIPublicationInfo();
    }

    public void Destroy()
    {
        if (FHashAlgorithm != null)
        {
            Object[] a = { FHashAlgorithm };
            SBUtils.freeAndNil(a);
            FHashAlgorithm = (TElAlgorithmIdentifier) a[0];
        }
    
        {
            Object[] a = { FPubInfo };
            SBUtils.freeAndNil(a);
            FPubInfo = (TElPKIPublicationInfo) a[0];
        }
    
        super.Destroy();
    }

    public byte[] getOID()
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_PUBLISH_CERT);
    }

    public final TElAlgorithmIdentifier getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

	public final void setHashAlgorithm(TElAlgorithmIdentifier Value)
    {
        FHashAlgorithm = Value;
    }

    public final byte[][] getCertHashes()
    {
        system.fpc_initialize_array_dynarr(new byte[0][], 0);
        return FCertHashes;
    }

	public final void setCertHashes(byte[][] Value)
    {
        FCertHashes = Value;
    }

    public final TElPKIPublicationInfo getPubInfo()
    {
        return FPubInfo;
    }

    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
    {
        boolean result = false;
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag CT;
        TElASN1SimpleTag STag;
        int i;

        try
        {
            CTag.setTagId((byte)0x30);

            CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            // FHashAlgorithm must be set before saving, or this call throws NullPointerException.
            FHashAlgorithm.saveToTag(CT);

            CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            CT.setTagId((byte)0x30);
            // Writes one OCTET STRING per hash, in array order. A null or empty FCertHashes gives
            // an upper bound of -1, so the loop is skipped and an empty SEQUENCE is written.
            for (i = 0; i <= ((FCertHashes != null ? FCertHashes.length : 0) - 1); i++)
            {
                STag = (TElASN1SimpleTag)CT.getField(CT.addField(false));
                STag.setWriteHeader(false);
                STag.setContent(SBASN1.writeOctetString(FCertHashes[i]));
            }
            
            CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
            // The third child is filled entirely by FPubInfo.saveToTag.
            FPubInfo.saveToTag(CT);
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

    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)
        throws EElCertificateRequestError
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        TElASN1ConstrainedTag CT;
        TElASN1ConstrainedTag SubCT;
        TElASN1SimpleTag STag;
        int i;
        try
        {
            // Requires exactly one top-level element; corrupt input or extra elements throw
            // EElCertificateRequestError.
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size) || (CTag.getCount() != 1))
                throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
            SubCT = (TElASN1ConstrainedTag)CTag.getField(0);
            // The first two children are type-checked here; the third must be constructed and is
            // then handed to FPubInfo as is.
            if (!SubCT.checkType((byte)0x30, true) || (SubCT.getCount() != 3) ||
                !SubCT.getField(0).checkType((byte)0x30, true) ||
                !SubCT.getField(1).checkType((byte)0x30, true) ||
                !(SubCT.getField(2) instanceof TElASN1ConstrainedTag))
                throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
            // From here on, fields are replaced in order. A bad hash entry found in the loop below
            // throws after FHashAlgorithm has been replaced and FCertHashes resized.
            FHashAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)SubCT.getField(0));

            CT = (TElASN1ConstrainedTag)SubCT.getField(1);
            {
                byte[][][] t = new byte[][][] { FCertHashes };
                // The list is resized to the child count before any child is checked, so an empty
                // SEQUENCE yields zero hashes.
                SBUtils.setLength(t, CT.getCount());
                FCertHashes = t[0];
            }

            for (i = 0; i <= (CT.getCount() - 1); i++)
            {
                STag = (TElASN1SimpleTag)CT.getField(i);
                if (!STag.checkType((byte)0x04, false))
                    throw new ObnoRix.PKI.EElCertificateRequestError("Control attribute values is corrupted");
                // Only the OCTET STRING content is kept, so entry i holds the bytes of the i-th
                // encoded hash.
                FCertHashes[i] = STag.getContent();
            }
            
            CT = (TElASN1ConstrainedTag)SubCT.getField(2);
            // The existing FPubInfo is filled in place rather than recreated.
            FPubInfo.loadFromTag(CT);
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
public static TElPublicationInformationAttribute create(Class<?> c)
{
    // The binding targets class c under that method name, is deep-copied into procVar and is then
    // invoked, returning whatever that method builds.
    CreateProcVar procVar = new CreateProcVar();
    (new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class })).fpcDeepCopy(procVar);
    return (procVar).invoke();
}

/**
 * Ignores c and returns a new instance with an empty hash list, a null hash algorithm and a fresh
 * FPubInfo.
 */
public static TElPublicationInformationAttribute create__fpcvirtualclassmethod__(Class<?> c)
{
    TElPublicationInformationAttribute result = null;
    result = (TElPublicationInformationAttribute) new TElPublicationInformationAttribute();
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
    /**
     * Typed wrapper whose invoke casts the reflective call's result to this attribute class.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar() {}
        public CreateProcVar(Object inst, String methodName, Class[] argTypes) { super(inst, methodName, argTypes); }
        public CreateProcVar(TMethod meth) { super(meth); }
        public final TElPublicationInformationAttribute invoke()
        {
            TElPublicationInformationAttribute result = (TElPublicationInformationAttribute)invokeObjectFunc(new Object[]{ });
            return result;
        }
    }
}
