/*
 * Holds the algorithm identifier for GOST R 34.10 public keys together with three OID parameter
 * sets: public key, digest and encryption. The constructor fills in defaults, and loadParameters
 * reads the sets from the second field of an ASN.1 algorithm-identifier tag. saveParameters writes
 * them back as a SEQUENCE of OIDs, which loadParameters accepts again. The setters and assign
 * store cloned arrays, while the getters return the stored arrays themselves.
 */
package ObnoRix.Base;

public class TElGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {

    /**
     * Raw OID content bytes. saveParameters emits anything only when the public-key and digest
     * sets are both non-empty.
     */
    byte[] FPublicKeyParamSet;
    byte[] FDigestParamSet;
    byte[] FEncryptionParamSet;

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError {
        // A tag with fewer than two fields, or an ASN.1 NULL (tag 5) as the second field, leaves
        // the current parameter sets unchanged.
        if (Tag.getCount() >= 2) {
            if (!Tag.getField(1).checkType((byte) 5, false)) {
                // Otherwise the second field must be a constructed SEQUENCE (48) whose first two
                // elements are OBJECT IDENTIFIERs (6); any other shape throws before any field is
                // changed.
                if (!Tag.getField(1).checkType((byte) 48, true)) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }

                TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) Tag.getField(1);
                if (cTag.getCount() < 2 || cTag.getCount() > 3 || !cTag.getField(0).checkType((byte) 6, false) || !cTag.getField(1).checkType((byte) 6, false)) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }

                // An optional third element must also be an OID, so the sequence holds two or
                // three OIDs and nothing else.
                if (cTag.getCount() == 3 && !cTag.getField(2).checkType((byte) 6, false)) {
                    throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
                }

                this.FPublicKeyParamSet = ((TElASN1SimpleTag) cTag.getField(0)).getContent();
                this.FDigestParamSet = ((TElASN1SimpleTag) cTag.getField(1)).getContent();
                // A two-element sequence gets the CP_A encryption set, the same default the
                // constructor uses.
                if (cTag.getCount() != 3) {
                    this.FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
                } else {
                    this.FEncryptionParamSet = ((TElASN1SimpleTag) cTag.getField(2)).getContent();
                }
            }
        }
    }

    @Override
    void saveParameters(TElASN1ConstrainedTag Tag) {
        // Null counts as empty. If either required set is empty, nothing is added and the saved
        // identifier has only its OID field.
        if ((this.FPublicKeyParamSet != null ? this.FPublicKeyParamSet.length : 0) > 0 && (this.FDigestParamSet != null ? this.FDigestParamSet.length : 0) > 0) {
            Tag.addField(true);
            // The new field is read back at index 1, so Tag must hold only the OID field when this
            // runs.
            TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) Tag.getField(1);
            cTag.setTagId((byte) 48);
            cTag.addField(false);
            cTag.getField(0).setTagId((byte) 6);
            ((TElASN1SimpleTag) cTag.getField(0)).setContent(SBUtils.cloneArray(this.FPublicKeyParamSet));
            cTag.addField(false);
            cTag.getField(1).setTagId((byte) 6);
            ((TElASN1SimpleTag) cTag.getField(1)).setContent(SBUtils.cloneArray(this.FDigestParamSet));
            // The encryption set is written only when it is non-empty, which gives a two- or
            // three-OID sequence.
            if ((this.FEncryptionParamSet != null ? this.FEncryptionParamSet.length : 0) > 0) {
                cTag.addField(false);
                cTag.getField(2).setTagId((byte) 6);
                ((TElASN1SimpleTag) cTag.getField(2)).setContent(SBUtils.cloneArray(this.FEncryptionParamSet));
            }
        }

    }

    @Override
    boolean checkAlgorithmOID(byte[] OID) {
        boolean result = false;
        // Accepts either the 1994 or the 2001 GOST R 34.10 OID, so one class covers both key
        // kinds.
        if (!(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994))) && !(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_2001)))) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public void setAlgorithmOID(byte[] Value) {
        super.setAlgorithmOID(Value);
    }

    @Override
    public boolean getIsPublicKeyAlgorithm() {
        return true;
    }

    public TElGOST3410AlgorithmIdentifier() {
        // The defaults are the 1994 OID, algorithm code 29700 and the CP_A/CP parameter sets, so
        // an identifier that is never loaded still saves a full parameter sequence.
        this.FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994);
        this.FAlgorithm = 29700;
        this.FPublicKeyParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
        this.FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
        this.FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
    }

    @Override
    public void Destroy() {
        super.Destroy();
    }


    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        try {
            // The base fields are copied first, so a source of the wrong type throws after they
            // have already been overwritten.
            super.assign(Source);
            if (!(Source instanceof TElGOST3410AlgorithmIdentifier)) {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }
            // Clones keep this object's arrays independent of the source.
            this.FPublicKeyParamSet = SBUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) Source).getPublicKeyParamSet());
            this.FDigestParamSet = SBUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) Source).getDigestParamSet());
            this.FEncryptionParamSet = SBUtils.cloneArray(((TElGOST3410AlgorithmIdentifier) Source).getEncryptionParamSet());
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }
    }

    public final void setPublicKeyParamSet(byte[] V) {
        this.FPublicKeyParamSet = SBUtils.cloneArray(V);
    }

    public final void setDigestParamSet(byte[] V) {
        this.FDigestParamSet = SBUtils.cloneArray(V);
    }

    public final void setEncryptionParamSet(byte[] V) {
        this.FEncryptionParamSet = SBUtils.cloneArray(V);
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Returns the stored array itself, not a copy, so writing into the result changes this
     * identifier.
     */
    public byte[] getDigestParamSet() {
        return this.FDigestParamSet;
    }

    public byte[] getEncryptionParamSet() {
        return this.FEncryptionParamSet;
    }

    public byte[] getPublicKeyParamSet() {
        return this.FPublicKeyParamSet;
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
