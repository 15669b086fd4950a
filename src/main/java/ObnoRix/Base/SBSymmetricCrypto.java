/*
 * Converts symmetric cipher modes and paddings between their enum values and integer codes in both
 * directions, and holds the message texts and defaults for this code. The two mode switches are
 * not exact inverses. Enum ordinals 3 and 4 give codes 4 and 3, while codes 3 and 4 give cmCFB8
 * and cmCTR. Any unknown value falls back to 0, cmDefault or cpNone.
 */
package ObnoRix.Base;

public final class SBSymmetricCrypto
{

	static final String
	SCryptoAlreadyInitialized = "Symmetric crypto is already initialized",
	SCryptoProviderError = "Crypto provider error %d",
	SInternalException = "Internal exception",
	SInvalidKeyFormat = "Invalid key format",
	SKeyMaterialIsNotSet = "Key material is not set",
	SOutputBufferTooSmall = "Output buffer too small",
	SUnsupportedAlgorithm = "Unsupported algorithm %d",
	SUnsupportedAlgorithmInt = "Unsupported algorithm %d",
	SUseAnotherConstructor = "This constructor is pure virtual, please use another one";

	/**
	 * 0x4000 is 16384, which fits within the short range.
	 */
	static final short
	SYMMETRIC_BLOCK_SIZE = 0x4000;

	static final TSBSymmetricCryptoMode
	SYMMETRIC_DEFAULT_MODE = TSBSymmetricCryptoMode.cmCBC;

	/**
	 * Ordinal 5 gives 7 and ordinal 6 gives 6, while ordinal 0 or any ordinal above 6 gives 0.
	 */
	static final int convertSymmetricCryptoMode(TSBSymmetricCryptoMode Value)
	{
		int result;
		// maps the mode's ordinal to the numeric encryption mode id
		switch (Value.fpcOrdinal())
		{
			case 1:
			{
				result = 1;
				break;
			}
			case 2:
			{
				result = 2;
				break;
			}
			case 3:
			{
				result = 4;
				break;
			}
			case 4:
			{
				result = 3;
				break;
			}
			case 5:
			{
				result = 7;
				break;
			}
			case 6:
			{
				result = 6;
				break;
			}
			default:
			{
				result = 0;
				break;
			}
		}
		return result;
	}

	/**
	 * Code 5 has no case, so it returns cmDefault like 0 or any other unlisted value.
	 */
	static final TSBSymmetricCryptoMode convertSymmetricCryptoMode(int Value)
	{
		TSBSymmetricCryptoMode result;
		switch (Value)
		{
			case 1:
			{
				result = TSBSymmetricCryptoMode.cmECB;
				break;
			}
			case 2:
			{
				result = TSBSymmetricCryptoMode.cmCBC;
				break;
			}
			case 3:
			{
				result = TSBSymmetricCryptoMode.cmCFB8;
				break;
			}
			case 4:
			{
				result = TSBSymmetricCryptoMode.cmCTR;
				break;
			}
			case 6:
			{
				result = TSBSymmetricCryptoMode.cmCCM;
				break;
			}
			case 7:
			{
				result = TSBSymmetricCryptoMode.cmGCM;
				break;
			}
			default:
			{
				result = TSBSymmetricCryptoMode.cmDefault;
				break;
			}
		}
		return result;
	}

	/**
	 * Only ordinal 1 gives code 1, and every other padding gives 0.
	 */
	static final int convertSymmetricCipherPadding(TSBSymmetricCipherPadding Padding)
	{
		int result;
		switch (Padding.fpcOrdinal())
		{
			case 1:
			{
				result = 1;
				break;
			}
			default:
			{
				result = 0;
				break;
			}
		}
		return result;
	}

	/**
	 * Only 1 gives cpPKCS5, and 0 or any other value gives cpNone.
	 */
	static final TSBSymmetricCipherPadding convertSymmetricCipherPadding(int Padding)
	{
		TSBSymmetricCipherPadding result;
		switch (Padding)
		{
			case 1:
			{
				result = TSBSymmetricCipherPadding.cpPKCS5;
				break;
			}
			default:
			{
				result = TSBSymmetricCipherPadding.cpNone;
				break;
			}
		}
		return result;
	}

}
