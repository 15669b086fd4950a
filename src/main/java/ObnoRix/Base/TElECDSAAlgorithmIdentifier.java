/*
 * Models an ECDSA signature algorithm identifier and keeps the digest code in FHashAlgorithm in
 * step with the base class's algorithm OID and code. setAlgorithmOID derives the digest code from
 * the algorithm code, and setHashAlgorithm goes the other way, picking an algorithm code from the
 * digest. loadParameters and saveParameters read and write the ASN.1 parameters field. For the
 * specified-OID form that field is an explicit digest OID; otherwise it is NULL. The constructor
 * starts from the ECDSA-SHA1 OID with digest code 28929.
 */
package ObnoRix.Base;

public class TElECDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
    int FHashAlgorithm;
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public TElECDSAAlgorithmIdentifier()
    {
        super();
        setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        FHashAlgorithm = 28929;
    }
    
    public void assign(TElAlgorithmIdentifier Source)
    {
        try
        {
            super.assign(Source);
            
            // The check must come before the cast below, and by then super.assign has already
            // copied the base fields.
            if (!(Source instanceof TElECDSAAlgorithmIdentifier))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            
            FHashAlgorithm = ((TElECDSAAlgorithmIdentifier)Source).FHashAlgorithm;
        }
        catch (Throwable undeclared)
        {
            // Any throwable, checked or not, is thrown again unchanged through rethrow, so the
            // method needs no throws clause.
            throw rethrow(undeclared);
        }
    }
    
    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
    {
        // Only the specified-OID form carries a digest in its parameters; for every other OID the
        // digest comes from setAlgorithmOID.
        if(SBUtils.compareContent(FAlgorithmOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED))) {
            // Field 0 holds the algorithm OID, so the digest must sit at field 1, either as a bare
            // OID (tag 6) or as a SEQUENCE (tag 48) holding exactly one OID.
            if(Tag.getCount() < 2)
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            // 6 - OID
            // 48 - Sequence
            if(Tag.getField(1).checkType((byte) 6, false))
                FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)(Tag.getField(1))).getContent());
            else if(Tag.getField(1).checkType((byte) 48, true) && ((TElASN1ConstrainedTag)Tag.getField(1)).getCount() == 1 && ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).checkType((byte) 6, false))
                FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0)).getContent());
            else
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        } else
        {
            // Parameters are optional here: a single field passes, and a second field is accepted
            // only as NULL (tag 5).
            if(Tag.getCount() == 2 && !Tag.getField(1).checkType((byte) 5, false))
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
    }
    
    void saveParameters(TElASN1ConstrainedTag Tag)
    {
        // Appends a simple field that is expected to land at index 1, after the OID, so Tag should
        // hold only the OID on entry.
        Tag.addField(false);
        if(!SBUtils.compareContent(FAlgorithmOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED)))
            // 5 - NULL
            Tag.getField(1).setTagId((byte) 5);
        else
        {
            // 6 - OID
            Tag.getField(1).setTagId((byte) 6);
            ((TElASN1SimpleTag)(Tag.getField(1))).setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
        }
    }

    boolean checkAlgorithmOID(byte[] OID)
    {
        // Accepts exactly seven OIDs: the five with a fixed digest plus the recommended and
        // specified forms.
        return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) ||
               SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SPECIFIED));
    }

    public void setAlgorithmOID(byte[] Value)
    {
        super.setAlgorithmOID(Value);
        
        // Example: algorithm code 17 gives 17 - 15 = 2 and digest code 28935, and code 22 gives 7
        // and 28929. Codes below 15, and codes 16 and 21, fall to 32767.
        int alg = getAlgorithm();

        if (alg < 15)
        {
            FHashAlgorithm = 32767;
            return;
        }
        else alg = alg - 15;

        switch (alg)
        {
        case 0:
            {
                FHashAlgorithm = 28929;
                break;
            }
        case 2:
            {
                FHashAlgorithm = 28935;
                break;
            }
        case 3:
            {
                FHashAlgorithm = 28932;
                break;
            }
        case 4:
            {
                FHashAlgorithm = 28933;
                break;
            }
        case 5:
            {
                FHashAlgorithm = 28934;
                break;
            }
        case 7:
            {
                FHashAlgorithm = 28929;
                break;
            }
        default:
			FHashAlgorithm = 32767;
        }
    }

    public final void setHashAlgorithm(int Value)
    {
        FHashAlgorithm = Value;
        
        int alg = getAlgorithm();
        // When the algorithm code is 22, only the stored digest changes. Otherwise the code is
        // switched to match the digest; for example, 28932 selects 18.
        if (alg != 22)
        {
        	switch (FHashAlgorithm)
            {
                case 28929:
                {
                    setAlgorithm(15);
                    return;
                }
                case 28935:
                {
                    setAlgorithm(17);
                    return;
                }
                case 28932:
                {
                    setAlgorithm(18);
                    return;
                }
                case 28933:
                {
                    setAlgorithm(19);
                    return;
                }
                case 28934:
                {
                    setAlgorithm(20);
                    return;
                }
                }
                // unknown digest: fall back to ECDSA with SHA-1
                FHashAlgorithm = 28929;
                // setAlgorithmOID recomputes FHashAlgorithm from the new algorithm code, so the
                // value assigned just above can be replaced.
                setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_ECDSA_SHA1));
        }
    }

    /**
     * These are fixed answers: the identifier is only ever a signature algorithm, never a
     * public-key or encryption algorithm.
     */
    public boolean getIsSignatureAlgorithm()
    {
        return true;
    }

    public boolean getIsPublicKeyAlgorithm()
    {
        return false;
    }

    public boolean getIsEncryptionAlgorithm()
    {
        return false;
    }

    /**
     * Delegates to getHashAlgorithm, so both report the same stored code.
     */
    public int getSignatureHashAlgorithm()
    {
        return getHashAlgorithm();
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }
    
    // lets checked exceptions pass through methods that do not declare them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // The cast is erased at run time, so the original throwable propagates as it is; the
        // return type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
