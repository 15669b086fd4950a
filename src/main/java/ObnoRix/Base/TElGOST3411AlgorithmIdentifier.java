/*
 * Identifies the GOST R 34.11-1994 hash algorithm. It accepts only that OID, lets the base class
 * read the parameters and writes them as a single ASN.1 NULL field.
 */
package ObnoRix.Base;

public class TElGOST3411AlgorithmIdentifier extends TElAlgorithmIdentifier {

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError {
        super.loadParameters(Tag);
    }

    @Override
    void saveParameters(TElASN1ConstrainedTag Tag) {
        // Appends field 1 and tags it NULL (5), so Tag must hold only the OID field beforehand.
        Tag.addField(false);
        Tag.getField(1).setTagId((byte) 5);
    }

    @Override
    boolean checkAlgorithmOID(byte[] OID) {
        return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994));
    }

    @Override
    public void setAlgorithmOID(byte[] Value) {
        // Any other OID is ignored without error, keeping the previous OID and algorithm code. An
        // accepted value is cloned, and its code comes from getHashAlgorithmByOID.
        if (checkAlgorithmOID(Value)) {
            int Alg = SBConstants.getHashAlgorithmByOID(Value);
            this.FAlgorithmOID = SBUtils.cloneArray(Value);
            this.FAlgorithm = Alg;
        }

    }

    @Override
    public boolean getIsHashAlgorithm() {
        return true;
    }


    public TElGOST3411AlgorithmIdentifier() {
        this.setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994));
    }


    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        try {
            // The base class copies first, so a source of another type throws after the base
            // fields have been overwritten.
            super.assign(Source);
            if (!(Source instanceof TElGOST3411AlgorithmIdentifier)) {
                throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
            }
        } catch (Throwable undeclared) {
            throw rethrow(undeclared);
        }

    }

    public static void fpc_init_typed_consts_helper() {}

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
