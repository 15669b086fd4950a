package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * The password-based encryption schemes TElPKCS5PBE supports (RFC 8018): six PBES1 schemes and
 * PBES2, index-aligned across the tables below, and the PBKDF2 pseudorandom functions.
 */
public final class SBPKCS5
{
	public static TByteArrayConst[] SB_PKCS5_SUPPORTED_OIDs = new TByteArrayConst[7];
	/** The algorithm id of each scheme, as the algorithm registry maps its OID. */
	public static int[] SB_PKCS5_SUPPORTED_ALGs = new int[7];
	/** 29249 PBES1, 29250 PBES2. */
	public static int[] SB_PKCS5_PBES_FUNCTIONS = {29249, 29249, 29249, 29249, 29249, 29249, 29250};
	/** PBES1 cipher: 28674 DES-CBC, 28676 RC2-CBC; PBES2 takes it from its parameters (32767). */
	public static int[] SB_PKCS5_BLOCK_FUNCTIONS = {28674, 28674, 28674, 28676, 28676, 28676, 32767};
	/** PBES1 hash: 28931 MD2, 28930 MD5, 28929 SHA-1; PBES2 uses its PRF (32767). */
	public static int[] SB_PKCS5_HASH_FUNCTIONS = {28931, 28930, 28929, 28931, 28930, 28929, 32767};
	/** PBKDF2 PRFs: HMAC with SHA-1, SHA-224, SHA-256, SHA-384, SHA-512. */
	public static int[] SB_PKCS5_PR_FUNCTIONS = {29441, 29442, 29443, 29444, 29445};

	static
	{
		for (int I = 0; I < 7; I++)
			SB_PKCS5_SUPPORTED_OIDs[I] = new TByteArrayConst();
		// pbeWithMD2AndDES-CBC: 1.2.840.113549.1.5.1
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\u0001", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[0]);
		// pbeWithMD5AndDES-CBC: 1.2.840.113549.1.5.3
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\u0003", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[1]);
		// pbeWithSHA1AndDES-CBC: 1.2.840.113549.1.5.10
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\n", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[2]);
		// pbeWithMD2AndRC2-CBC: 1.2.840.113549.1.5.4
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\u0004", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[3]);
		// pbeWithMD5AndRC2-CBC: 1.2.840.113549.1.5.6
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\u0006", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[4]);
		// pbeWithSHA1AndRC2-CBC: 1.2.840.113549.1.5.11
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\u000b", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[5]);
		// id-PBES2: 1.2.840.113549.1.5.13
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0005\r", (short) 0))).fpcDeepCopy(SB_PKCS5_SUPPORTED_OIDs[6]);
		for (int I = 0; I < 7; I++)
			SB_PKCS5_SUPPORTED_ALGs[I] = SBConstants.getPBEAlgorithmByOID(TByteArrayConst.assign(SB_PKCS5_SUPPORTED_OIDs[I]));
	}
}
