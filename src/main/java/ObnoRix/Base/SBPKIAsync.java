/*
 * Message strings for asynchronous public-key computations, plus a lazily created process-wide
 * TElPublicKeyAsyncCalculator shared by every caller of getGlobalAsyncCalculator.
 */
package ObnoRix.Base;

public final class SBPKIAsync
{

	static final String SComputationCanceled = "Public key computation canceled";
	static final String SNotAPrimeGenerationToken = "Not a prime generation token";
	static final String SNotAnRSAGenerationToken = "Not an RSA generation token";
	static final String SNotAnElgamalGenerationToken = "Not an Elgamal generation token";
	static final String SNotAnElgamalSigningToken = "Not an Elgamal signing token";
	static final String SNotAnElgamalEncryptionToken = "Not an Elgamal encryption token";
	static final String SNotADSAGenerationToken = "Not a DSA generation token";
	static final String SNotADSASigningToken = "Not a DSA signing token";
	static final String SRSAGenerationFailed = "RSA generation failed";
	static final String SElgamalGenerationFailed = "Elgamal generation failed";
	static final String SDSAGenerationFailed = "DSA generation failed";
	static final String SRSAPrivateKeyDecodingFailed = "RSA private key decoding failed";

	/**
	 * The field stays null until the first call to getGlobalAsyncCalculator creates the instance,
	 * and later calls reuse that same object.
	 */
	static TElPublicKeyAsyncCalculator GlobalAsyncCalc = null;

    // Returns the global asynchronous calculator object.
    public static TElPublicKeyAsyncCalculator getGlobalAsyncCalculator()
    {
        if (GlobalAsyncCalc == null)
        	GlobalAsyncCalc = new TElPublicKeyAsyncCalculator();
        
        TElPublicKeyAsyncCalculator Result = GlobalAsyncCalc;
        // Registration with SBUtils.registerGlobalObject happens on every call, not only on the
        // call that creates the calculator.
        SBUtils.registerGlobalObject(GlobalAsyncCalc);
        return Result;
    }

    public SBPKIAsync()
    {
        super();
    }

}
