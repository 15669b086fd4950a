/*
 * Status bit values 1, 2, 4 and 8, which SBDNSSEC converts and combines, plus two eight-byte
 * tables filled at class load and two conversion helpers.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBDNSSECTypes {
	public static final byte dnsInsecure = 1;

	public static final byte dnsIndeterminate = 2;

	public static final byte dnsBogus = 4;

	public static final byte dnsSecure = 8;

	static byte[] Bits = new byte[8];

	static byte[] NotBits = new byte[8];

	static {
		system.fpc_tcon_byte_array_from_string("\u0102\u0408\u1020\u4080", Bits, 0, 8);
		system.fpc_tcon_byte_array_from_string("\ufefd\ufbf7\uefdf\ubf7f", NotBits, 0, 8);
	}

	static final byte[] streamToBuffer(TElStream Stream) {
		byte[] result = new byte[0];
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = result;
		SBUtils.setLength(tempArray, (int) Stream.getLength());
		result = tempArray[0];
		Stream.read(result, 0, result != null ? result.length : 0);
		return result;
	}

	/**
	 * Ordinals 1, 2 and 3 give 42776, 42775 and 42777, the unsigned forms of
	 * SB_DNS_VERIFY_INVALID_SIGNATURE, INVALID_KEY and FAILED. Ordinal 0 or any other gives 0.
	 */
	static final int verificationResults(
			TSBPublicKeyVerificationResult Res) {
		int result = 0;
		switch (Res.fpcOrdinal()) {
		case 0:
			result = 0;
			break;
		case 1:
			result = 42776;
			break;
		case 2:
			result = 42775;
			break;
		case 3:
			result = 42777;
		}

		return result;
	}
}
