/*
 * Builds two public byte-array constants once, in the static initializer, from the two string
 * identifiers above: each string is converted to bytes, wrapped by SBUtils.createByteArrayConst
 * and deep-copied into its already-created public field.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

public final class SBDCPKIConstants {
	static final String SB_OID_DC_CERTIFICATE_STR = "certificate@pki-vendor.example";

	static final String SB_OID_DC_SIGNING_CERTIFICATE_STR = "signing-certificate@pki-vendor.example";

	public static TByteArrayConst SB_OID_DC_CERTIFICATE = new TByteArrayConst();

	public static TByteArrayConst SB_OID_DC_SIGNING_CERTIFICATE = new TByteArrayConst();

	static {
		TByteArrayConst.assign(SBUtils.createByteArrayConst(
				AnsistringClass.CreateFromLiteralStringBytes(
						SB_OID_DC_CERTIFICATE_STR, (short) 0))).fpcDeepCopy(
				SB_OID_DC_CERTIFICATE);
		TByteArrayConst.assign(SBUtils.createByteArrayConst(
				AnsistringClass.CreateFromLiteralStringBytes(
						SB_OID_DC_SIGNING_CERTIFICATE_STR, (short) 0)))
				.fpcDeepCopy(SB_OID_DC_SIGNING_CERTIFICATE);
	}

	private static final void finalizeUnit() {
	}
}
