/*
 * Shared static state and helpers for message processing: two 256-entry RC2 lookup tables filled
 * once when the class loads, a counter bumped by tickCounter, and certCorrespondsToIssuer, which
 * matches a certificate against a PKCS#7 issuer reference. The tables and counter are
 * package-visible statics, so every caller in the package sees the same values. The static
 * initializer runs before any of them can be read.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Helpers shared by the message processors: the trial tick counter, the match of a certificate
 * against a signer's or recipient's ID, and the RC2 parameter-version tables (RFC 2268, section 6).
 */
public final class SBMessages
{
	/** RC2 effective key bits (index) to the RC2 parameter version written in the algorithm parameters. */
	static byte[] RC2KeyLength2Identifiers = new byte[256];
	/** RC2 parameter version (index) back to the effective key bits. */
	static byte[] RC2Identifiers2KeyLength = new byte[256];

	// Tick counter routines, no multi-thread safe but efficient
	static long G_TickCounter = 0;
	static int tickCounterMax = 24;

	static
	{
		// Each call unpacks a string constant into all 256 bytes of its table, starting at index
		// 0. In the code here, these tables are filled only in this block.
		system.fpc_tcon_byte_array_from_string("\ubd56\ueaf2\ua2f1\uac2a\ub093\ud19c\u1b33\ufdd0\u3004\ub6dc\u7ddf\u324b\uf7cb\u459b\u31bb\u215a\u419f\ue1d9\u4a4d\u9eda\ua068\u2cc3\u275f\u8036\u3eee\ufb95\u1afe\ucea8\u34a9\u13f0\ua63f\ud80c\u7824\uaf23\u52c1\u6717\uf566\u90e7\ue807\ub860\u48e6\u1e53\uf392\ua472\u8c08\u156e\u8600\u84fa\uf47f\u8a42\u19f6\udbcd\u148d\u5012\uba3c\u064e\uecb3\u3511\ua188\u8e2b\u9499\ub771\u74d3\ue4bf\u3ade\u960e\ubc0a\ued77\ufc37\u6b03\u7989\u62c6\ud7c0\ud27c\u6a8b\u22a3\u5b05\u5d02\u75d5\u61e3\u188f\u5551\uad1f\u0b5e\u85e5\uc257\u63ca\u3d6c\ub4c5\ucc70\ub291\u590d\u4720\uc84f\u58e0\u01e2\u1638\uc46f\u3b0f\u6546\ube7e\u2d7b\u82f9\u40b5\u1d73\uf8eb\u26c7\u8797\u2554\ub128\uaa98\u9da5\u646d\u7ad4\u1081\u44ef\u49d6\uae2e\udd76\u5c2f\ua71c\uc909\u699a\u83cf\u2939\ub9e9\u4cff\u43ab", RC2KeyLength2Identifiers, 0, 256);
		system.fpc_tcon_byte_array_from_string("\u5dbe\u9b8b\u1199\u6e4d\u59f3\u85a6\u3fb7\u83c5\ue473\u6b3a\u685a\uc047\ua064\u340c\uf1d0\u52a5\ub91e\u9643\u41d8\ud42c\udbf8\u0777\u2aca\uebef\u101c\u160d\u3872\u2f89\uc1f9\u80c4\u6dae\u303d\uce20\u63fe\ue61a\uc7b8\u50e8\u2417\ufc25\u6fbb\u6aa3\u4453\ud9a2\u01ab\ubcb6\u1f98\uee9a\ua72d\u4f9e\u8eac\ue0c6\u4946\u29f4\u948a\uafe1\u5bc3\ub37b\u57d1\u7c9c\ued87\u408c\ue2cb\u9314\uc961\u2ee5\uccf6\u5ea8\u5cd6\u758d\u6295\u5869\u76a1\u4ab5\u5509\u7833\u82d7\udd79\uf51b\u0bde\u2621\u2874\u0497\u56df\u3cf0\u3739\udcff\u06a4\uea42\u08da\ub471\ub0cf\u127a\u4efa\u6c1d\u8400\uc87f\u9145\uaa2b\uc2b1\u8fd5\ubaf2\uad19\ub267\u36f7\u0f0a\u927d\ue39d\ue990\u3e23\u2766\u13ec\u8115\ubd22\ubf9f\u7ea9\u514b\u4cfb\u02d3\u7086\u31e7\u3b05\u0354\u6048\u6518\ud2cd\u5f32\u880e\u35fd", RC2Identifiers2KeyLength, 0, 256);
	}

	static final void tickCounter()
	{
		G_TickCounter = G_TickCounter + 1;
	}

	/**
	 * True when Cert is the certificate Issuer names: by issuer name and serial number (type 0)
	 * or by subject key identifier (type 1).
	 */
	public static final boolean certCorrespondsToIssuer(TElX509Certificate Cert, TElPKCS7Issuer Issuer)
	{
		// The result stays false for any issuer type other than 0 or 1, and whenever a check below
		// fails.
		boolean result = false;
		if (Issuer.getIssuerType().fpcOrdinal() == 0)
		{
			// Type 0: the issuer names are compared first. The serial number is checked only when
			// the names match, so a name mismatch leaves false.
			if (SBRDN.compareRDN(Cert.getIssuerRDN(), Issuer.getIssuer()))
				result = SBX509.serialNumberCorresponds(Cert, Issuer.getSerialNumber());
		}
		else if (Issuer.getIssuerType().fpcOrdinal() == 1)
		{
			// Type 1: a certificate without a subject key identifier extension yields false
			// instead of comparing against a null identifier.
			if (Cert.getExtensions().getSubjectKeyIdentifier() != null)
				result = SBUtils.compareContent(Issuer.getSubjectKeyIdentifier(), Cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
		}
		return result;
	}
}
