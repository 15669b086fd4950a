package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/** The object identifiers of the S/MIME signed attributes and capabilities (RFC 2985, RFC 8551). */
public final class SBSMIMESignatures
{
	public static TByteArrayConst OID_CONTENT_TYPE = new TByteArrayConst();
	public static TByteArrayConst OID_MESSAGE_DIGEST = new TByteArrayConst();
	public static TByteArrayConst OID_SIGNING_TIME = new TByteArrayConst();
	public static TByteArrayConst OID_SMIME_CAPABILITIES = new TByteArrayConst();
	public static TByteArrayConst OID_DES_CBC = new TByteArrayConst();
	public static TByteArrayConst OID_DES_EDE3_CBC = new TByteArrayConst();
	public static TByteArrayConst OID_RC2_CBC = new TByteArrayConst();

	static
	{
		// PKCS#9 contentType: 1.2.840.113549.1.9.3
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0003", (short) 0))).fpcDeepCopy(OID_CONTENT_TYPE);
		// PKCS#9 messageDigest: 1.2.840.113549.1.9.4
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0004", (short) 0))).fpcDeepCopy(OID_MESSAGE_DIGEST);
		// PKCS#9 signingTime: 1.2.840.113549.1.9.5
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0005", (short) 0))).fpcDeepCopy(OID_SIGNING_TIME);
		// PKCS#9 smimeCapabilities: 1.2.840.113549.1.9.15
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u000f", (short) 0))).fpcDeepCopy(OID_SMIME_CAPABILITIES);
		// desCBC (OIW): 1.3.14.3.2.7
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002b\u000e\u0003\u0002\u0007", (short) 0))).fpcDeepCopy(OID_DES_CBC);
		// des-ede3-cbc: 1.2.840.113549.3.7
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0003\u0007", (short) 0))).fpcDeepCopy(OID_DES_EDE3_CBC);
		// rc2CBC: 1.2.840.113549.3.2
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0003\u0002", (short) 0))).fpcDeepCopy(OID_RC2_CBC);
	}
}
