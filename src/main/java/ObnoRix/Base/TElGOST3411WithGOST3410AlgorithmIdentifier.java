/*
 * Identifies the combined GOST 34.11 hash with GOST 34.10 signature algorithm and accepts both the
 * 1994 and the 2001 signature OIDs. It carries no parameters of its own: loading allows only an
 * absent or NULL parameter field, and saving adds nothing.
 */
package ObnoRix.Base;

public class TElGOST3411WithGOST3410AlgorithmIdentifier extends TElAlgorithmIdentifier {

    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError {
        // Passes for a tag holding only the OID, or the OID followed by an ASN.1 NULL (5); any
        // other count or type throws.
        if (Tag.getCount() != 1 && (Tag.getCount() != 2 || !Tag.getField(1).checkType((byte) 5, false))) {
            throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
        }
    }

    @Override
    void saveParameters(TElASN1ConstrainedTag Tag) {
    }

    @Override
    boolean checkAlgorithmOID(byte[] OID) {
        boolean result = false;
        if (!(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994)))
                && !(SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_2001)))) {
            result = false;
        } else {
            result = true;
        }

        return result;
    }

    @Override
    public boolean getIsSignatureAlgorithm() {
        return true;
    }

    @Override
    public int getSignatureHashAlgorithm() {
        // The same hash code, 28940, is returned for both accepted OIDs.
        return 28940;
    }

    public TElGOST3411WithGOST3410AlgorithmIdentifier() {
        // Defaults to the 1994 combined OID with algorithm code 25.
        this.FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_WITH_GOST_R3410_1994);
        this.FAlgorithm = 25;
    }

    @Override
    public void assign(TElAlgorithmIdentifier Source) {
        super.assign(Source);
    }

    public static void fpc_init_typed_consts_helper() {}

}
