/*
 * Describes an RSA-PSS algorithm identifier with five settings: message hash, salt size, trailer
 * field, mask generation function and the hash that function uses. The constructor, assign and
 * loadParameters all fall back to the same defaults. loadParameters parses the parameters field of
 * an ASN.1 algorithm identifier, accepting either NULL, meaning all defaults, or a SEQUENCE of
 * context tags [0] to [3] in increasing order. saveParameters writes the reverse: NULL when every
 * setting is at its default, otherwise a SEQUENCE that leaves out optional parts still at their
 * defaults. assign copies settings from another PSS identifier, or resets them when given a plain
 * RSA one.
 */
package ObnoRix.Base;

/**
 * RSA-PSS algorithm identifier.
 */
public class TElRSAPSSAlgorithmIdentifier extends TElAlgorithmIdentifier
{
    /**
     * The default 28929 is repeated in assign, loadParameters and saveParameters; changing it here
     * alone would make a fresh object encode its hash explicitly under [0].
     */
    int FHashAlgorithm = 28929;

    /**
     * loadParameters restores 20 when [2] is absent, but saveParameters writes [2] whenever it
     * uses the SEQUENCE form, even at this value.
     */
    int FSaltSize = 20;

    /**
     * loadParameters throws for any value read from [3] other than 1, and saveParameters writes
     * [3] only when this differs from 1.
     */
    int FTrailerField = 1;

    /**
     * loadParameters only resets this and never reads it from input, since [1] must name MGF1;
     * saveParameters throws for any value other than 513.
     */
    int FMGF = 513;

    /**
     * Hash used inside the MGF1 parameters; it is encoded under [1] only when it differs from
     * 28929.
     */
    int FMGFHashAlgorithm = 28929;

    public TElRSAPSSAlgorithmIdentifier()
    {
        super();
        // Records the algorithm code 11 and the RSA-PSS OID in the inherited fields, which
        // checkAlgorithmOID later matches against.
        FAlgorithm = 11;
        FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
    }

    public void assign(TElAlgorithmIdentifier Source)
    {
        try
        {
            // super.assign runs before the type test, so for an unsupported Source it has already
            // run by the time the exception below is thrown.
            super.assign(Source);
            if ((Source instanceof TElRSAAlgorithmIdentifier))
            {
                // A plain RSA source carries no PSS settings, so all five revert to the defaults.
                FHashAlgorithm = 28929;
                FSaltSize = 20;
                FTrailerField = 1;
                FMGF = 513;
                FMGFHashAlgorithm = 28929;
            }
            else
                if ((Source instanceof TElRSAPSSAlgorithmIdentifier))
                {
                    FHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)Source).FHashAlgorithm;
                    FSaltSize = ((TElRSAPSSAlgorithmIdentifier)Source).FSaltSize;
                    FTrailerField = ((TElRSAPSSAlgorithmIdentifier)Source).FTrailerField;
                    FMGF = ((TElRSAPSSAlgorithmIdentifier)Source).FMGF;
                    FMGFHashAlgorithm = ((TElRSAPSSAlgorithmIdentifier)Source).FMGFHashAlgorithm;
                }
                else
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
        }
        catch (Throwable e)
        {
            // Any exception, checked or not, leaves unchanged through rethrow.
            throw rethrow(e);
        }
    }

    /**
     * Expects Tag's field 1 to hold the parameters. The settings are reset first, so a part
     * missing from the input keeps its default and nothing carries over from an earlier load.
     */
    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
    {
        TElASN1ConstrainedTag STag = null;
        TElASN1ConstrainedTag ATag = null;
        TElASN1ConstrainedTag ATag1 = null;
        int ATagId = 0;
        int Index = 0;
        int TagNum = 0;

        FHashAlgorithm = 28929;
        FSaltSize = 20;
        FTrailerField = 1;
        FMGF = 513;
        FMGFHashAlgorithm = 28929;

        // A NULL parameters field means all defaults, which were set just above.
        if (Tag.getField(1).checkType((byte)5, false))
            return;

        if (!Tag.getField(1).checkType((byte)48, true))
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        STag = (TElASN1ConstrainedTag) Tag.getField(1);
        // At most the four tags [0] to [3] may appear.
        if (STag.getCount() > 4)
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

        // Index is the lowest tag number still allowed; each case checks its number against it and
        // then raises it, so tags must come in strictly increasing order with no repeats. Example:
        // [2] then [1] fails, because Index is 3 when [1] is seen, and 3 exceeds 1.
        Index = 0;
        TagNum = 0;
        while ((Index < 4) && (STag.getCount() > TagNum))
        {
            if (!STag.getField(TagNum).getIsConstrained())
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            ATag = (TElASN1ConstrainedTag) STag.getField(TagNum);
            TagNum++;
            // Each context tag is explicit and wraps exactly one element.
            if (ATag.getCount() != 1)
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            // context-specific constructed tags [0]..[3] map to 0..3
            ATagId = ((ATag.getTagId() & 0xFF) & 0xFF) ^ 0xA0;
            // A universal SEQUENCE tag 0x30 becomes 0x90 here and falls to the default case.
            switch (ATagId)
            {
                case 0:
                    if ((Index > 0) || (!ATag.getField((byte)0).getIsConstrained()))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    ATag = (TElASN1ConstrainedTag) ATag.getField((byte)0);
                    // Hash part: a SEQUENCE of an OID followed by an optional NULL.
                    if ((ATag.getCount() > 2) || (ATag.getCount() < 1) || (!ATag.getField((byte)0).checkType((byte)6, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if ((ATag.getCount() > 1) && (!ATag.getField((byte)1).checkType((byte)5, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    FHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)ATag.getField((byte)0)).getContent());
                    Index = 1;
                    break;
                case 1:
                    if (Index > 1)
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if (!ATag.getField((byte)0).getIsConstrained())
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    // Mask part: a SEQUENCE of exactly two items, the function's OID and a
                    // SEQUENCE of its parameters; only the MGF1 OID is accepted.
                    ATag1 = (TElASN1ConstrainedTag) ATag.getField((byte)0);
                    if ((ATag1.getCount() != 2))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if (!ATag1.getField((byte)0).checkType((byte)6, false))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if (!ATag1.getField((byte)1).checkType((byte)48, true))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if (!SBUtils.compareContent(((TElASN1SimpleTag)ATag1.getField((byte)0)).getContent(),
                        TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1)))
                        throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
                    // MGF1's parameter is a hash identifier, checked by the same rules as [0].
                    ATag = (TElASN1ConstrainedTag) ATag1.getField(1);
                    if ((ATag.getCount() > 2) || (ATag.getCount() < 1) || (!ATag.getField((byte)0).checkType((byte)6, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    if ((ATag.getCount() > 1) && (!ATag.getField((byte)1).checkType((byte)5, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    FMGFHashAlgorithm = SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag)ATag.getField((byte)0)).getContent());
                    Index = 2;
                    break;
                case 2:
                    if ((Index > 2) || (!ATag.getField((byte)0).checkType((byte)2, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    // The salt length is an INTEGER, stored through the setter.
                    setSaltSize(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ATag.getField((byte)0)));
                    Index = 3;
                    break;
                case 3:
                    if ((Index > 3) || (!ATag.getField((byte)0).checkType((byte)2, false)))
                        throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                    setTrailerField(SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) ATag.getField((byte)0)));
                    // Only trailer field 1 is supported.
                    if (getTrailerField() != 1)
                        throw new EElAlgorithmIdentifierError("Unsupported algorithm parameters");
                    Index = 4;
                    break;
                default:
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
            }
        }
    }

    /**
     * The new parameters field is read back as field 1, so Tag is expected to hold exactly one
     * field beforehand.
     */
    void saveParameters(TElASN1ConstrainedTag Tag)
    {
        int TagNum1 = 0, TagNum2 = 0, TagNum4 = 0;
        TElASN1ConstrainedTag TSTag1 = null, TSTag2 = null;
        TElASN1ConstrainedTag TSTag3 = null;
        TElASN1SimpleTag TSTag4 = null;

        try
        {
            if (getMGF() != 513)
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");

            // All-default settings encode as NULL, so a freshly constructed object produces just
            // NULL.
            if ((FHashAlgorithm == 28929) && (FSaltSize == 20) &&
                (FMGFHashAlgorithm == 28929) && (FTrailerField == 1))
            {
                Tag.addField(false);
                Tag.getField((byte)1).setTagId((byte)5);
                return;
            }
            Tag.addField(true);
            Tag.getField((byte)1).setTagId((byte)48);
            TSTag1 = (TElASN1ConstrainedTag) Tag.getField((byte)1);

            // Optional parts are written only when they differ from the defaults, and in the order
            // [0], [1], [2], [3], so the output passes the order check in loadParameters.
            if (FHashAlgorithm != 28929)
            {
                TagNum1 = TSTag1.addField(true);
                TSTag2 = (TElASN1ConstrainedTag) TSTag1.getField(TagNum1);
                // [0] wraps SEQUENCE { hash OID, NULL }.
                TSTag2.setTagId((byte)(0xA0));
                TagNum2 = TSTag2.addField(true);
                TSTag3 = (TElASN1ConstrainedTag) TSTag2.getField(TagNum2);
                TSTag3.setTagId((byte)48);
                TagNum2 = TSTag3.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag3.getField(TagNum2);
                TSTag4.setTagId((byte)6);
                TSTag4.setContent(SBConstants.getOIDByHashAlgorithm(FHashAlgorithm));
                TagNum2 = TSTag3.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag3.getField(TagNum2);
                TSTag4.setTagId((byte)5);
            }

            if (getMGFHashAlgorithm() != 28929)
            {
                TagNum1 = TSTag1.addField(true);
                TSTag2 = (TElASN1ConstrainedTag) TSTag1.getField(TagNum1);
                // [1] wraps SEQUENCE { MGF1 OID, SEQUENCE { hash OID, NULL } }.
                TSTag2.setTagId((byte)(0xA1));
                TagNum2 = TSTag2.addField(true);
                TSTag3 = (TElASN1ConstrainedTag) TSTag2.getField(TagNum2);
                TSTag3.setTagId((byte)48);
                TagNum2 = TSTag3.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag3.getField(TagNum2);
                TSTag4.setTagId((byte)6);
                TSTag4.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));

                TagNum2 = TSTag3.addField(true);
                // TSTag3 now points to the inner SEQUENCE; the outer one is not touched again.
                TSTag3 = (TElASN1ConstrainedTag) TSTag3.getField(TagNum2);
                TSTag3.setTagId((byte)48);
                TagNum2 = TSTag3.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag3.getField(TagNum2);
                TSTag4.setTagId((byte)6);
                TSTag4.setContent(SBConstants.getOIDByHashAlgorithm(FMGFHashAlgorithm));
                TagNum2 = TSTag3.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag3.getField(TagNum2);
                TSTag4.setTagId((byte)5);
            }

            // [2] is always written. Example: a non-default hash with salt 32 gives SEQUENCE { [0]
            // {...}, [2] { INTEGER 32 } }, and a non-default MGF hash with salt 20 still emits [2]
            // INTEGER 20.
            TagNum1 = TSTag1.addField(true);
            TSTag2 = (TElASN1ConstrainedTag) TSTag1.getField(TagNum1);
            TSTag2.setTagId((byte)(0xA2));
            TagNum4 = TSTag2.addField(false);
            TSTag4 = (TElASN1SimpleTag) TSTag2.getField(TagNum4);
            TSTag4.setTagId((byte)2);
            SBASN1Tree.asn1WriteInteger(TSTag4, getSaltSize());

            // [3] is written only for a trailer value other than 1.
            if (FTrailerField != 1)
            {
                TagNum1 = TSTag1.addField(true);
                TSTag2 = (TElASN1ConstrainedTag) TSTag1.getField(TagNum1);
                TSTag2.setTagId((byte)(0xA3));
                TagNum4 = TSTag2.addField(false);
                TSTag4 = (TElASN1SimpleTag) TSTag2.getField(TagNum4);
                TSTag4.setTagId((byte)2);
                SBASN1Tree.asn1WriteInteger(TSTag4, getTrailerField());
            }
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    boolean checkAlgorithmOID(byte[] OID)
    {
        // Byte-wise comparison against the RSA-PSS OID.
        return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS));
    }

    public boolean getIsSignatureAlgorithm()
    {
        return true;
    }

    public boolean getIsPublicKeyAlgorithm()
    {
        return true;
    }

    public boolean getIsEncryptionAlgorithm()
    {
        return false;
    }

    /**
     * Reports the message hash, not the MGF hash.
     */
    public int getSignatureHashAlgorithm()
    {
        return getHashAlgorithm();
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The hash algorithm.
     */
    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    /**
     * The mask generation function.
     */
    public int getMGF() {
        return FMGF;
    }

    /**
     * The hash algorithm to use with MGF.
     */
    public int getMGFHashAlgorithm() {
        return FMGFHashAlgorithm;
    }

    /**
     * The salt size.
     */
    public int getSaltSize() {
        return FSaltSize;
    }

    /**
     * The trailer field.
     */
    public int getTrailerField() {
        return FTrailerField;
    }

    /**
     * The hash algorithm.
     */
    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }

    /**
     * The mask generation function.
     */
    public void setMGF(int value) {
        // saveParameters rejects any value other than 513.
        FMGF = value;
    }

    /**
     * The hash algorithm to use with MGF.
     */
    public void setMGFHashAlgorithm(int value) {
        FMGFHashAlgorithm = value;
    }

    /**
     * The salt size.
     */
    public void setSaltSize(int value) {
        // Stored without range checks; saveParameters writes it as an INTEGER under [2].
        FSaltSize = value;
    }

    /**
     * The trailer field.
     */
    public void setTrailerField(int value) {
        FTrailerField = value;
    }

    // rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is inferred as RuntimeException at each call site, so no throws clause is needed; the
        // return type lets callers write throw rethrow(e), so the compiler sees that path end.
        throw (T) thrown;
    }

}
