/*
 * Holds the lazily created built-in crypto provider, four scheme-name byte constants, and
 * converters between the built-in symmetric mode and padding enums and plain int codes. The static
 * block fills the constants from short text names through SBUtils.bytesOfString.
 */
package ObnoRix.Base;

public final class SBCryptoProvBuiltIn 
{
	static TByteArrayConst SB_ALGSCHEME_PKCS1 = new TByteArrayConst();
	static TByteArrayConst SB_ALGSCHEME_PKCS5 = new TByteArrayConst();
	static TByteArrayConst SB_ALGSCHEME_OAEP = new TByteArrayConst();
	static TByteArrayConst SB_ALGSCHEME_PSS = new TByteArrayConst();

	static
	{
		TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#1")).fpcDeepCopy(SB_ALGSCHEME_PKCS1);
		TByteArrayConst.assign(SBUtils.bytesOfString("pkcs#5")).fpcDeepCopy(SB_ALGSCHEME_PKCS5);
		TByteArrayConst.assign(SBUtils.bytesOfString("oaep")).fpcDeepCopy(SB_ALGSCHEME_OAEP);
		TByteArrayConst.assign(SBUtils.bytesOfString("pss")).fpcDeepCopy(SB_ALGSCHEME_PSS);
	}

    /**
     * Creates the provider on a call that finds the field null and registers it with
     * SBUtils.registerGlobalObject. While the field stays set, each call returns that same
     * instance without registering again.
     */
    public static final TElCustomCryptoProvider builtInCryptoProvider()
    {
        if (BuiltInCryptoProv == null)
        {
            BuiltInCryptoProv = new TElBuiltInCryptoProvider();
            SBUtils.registerGlobalObject(BuiltInCryptoProv);
        }
    
        return BuiltInCryptoProv;
    }

    /*
     converts symmetric cipher mode constants used by the internal crypto provider and the pipeline
     symmetric cipher implementations
     */
    static final int convertSymmetricCipherMode(TSBBuiltInSymmetricCryptoMode mode)
    {
        // mode ordinals 1..6 map to provider mode codes; anything else is the default (0)
        switch(mode.fpcOrdinal())
        {
            // Not a straight copy: ordinals 3 and 4 swap to codes 4 and 3, and code 5 is skipped,
            // so ordinal 5 gives 6 and ordinal 6 gives 7. A null mode throws, since fpcOrdinal is
            // called on it directly.
            case 1 :
                return 1;
            case 2 :
                return 2;
            case 3 :
                return 4;
            case 4 :
                return 3;
            case 5 :
                return 6;
            case 6 :
                return 7;
            default:
                return 0;
        }//'endswitch
    }

    /**
     * Maps by code: 1, 2, 3, 4, 6 and 7 give named modes, while 5, 0 and every other int give
     * cmDefault.
     */
    static final TSBBuiltInSymmetricCryptoMode convertSymmetricCipherMode(int mode)
    {
        switch(mode)
        {
            case 1 :
                return TSBBuiltInSymmetricCryptoMode.cmECB;
            case 2 :
                return TSBBuiltInSymmetricCryptoMode.cmCBC;
            case 3 :
                return TSBBuiltInSymmetricCryptoMode.cmCFB8;
            case 4 :
                return TSBBuiltInSymmetricCryptoMode.cmCTR;
            case 6 :
                return TSBBuiltInSymmetricCryptoMode.cmCCM;
            case 7 :
                return TSBBuiltInSymmetricCryptoMode.cmGCM;
            default:
                return TSBBuiltInSymmetricCryptoMode.cmDefault;
        }//'endswitch
    }

    /**
     * Only ordinal 1 gives code 1, and every other ordinal gives 0. The int overload below maps 1
     * back to cpPKCS5 and anything else to cpNone.
     */
    static final int convertSymmetricCipherPadding(TSBBuiltInSymmetricCipherPadding padding)
    {
        switch(padding.fpcOrdinal())
        {
            case 1 :
            {
                return 1;
            }
            default:
            {
                return 0;
            }
        
        }//'endswitch
    }

    static final TSBBuiltInSymmetricCipherPadding convertSymmetricCipherPadding(int padding)
    {
        if (padding == 1)
        {
            return TSBBuiltInSymmetricCipherPadding.cpPKCS5;
        }
        return TSBBuiltInSymmetricCipherPadding.cpNone;
    }

    /**
     * Null until the first builtInCryptoProvider call, which sets it; nothing in this class resets
     * it.
     */
    static TElCustomCryptoProvider BuiltInCryptoProv;

    private static final void finalizeImplicit()
    {
    }

}
