/*
 * Maps the curve OID of an EC key, as a PKCS#11 token reports it, to the key size in bits. The
 * constructor fills a fixed table of six curves through curve. getKeyBits searches that table in
 * order and returns the first entry whose OID matches the given bytes, either bare or inside a DER
 * OBJECT IDENTIFIER header.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

/**
 * The named curves a PKCS#11 token may report in CKA_EC_PARAMS, with their key sizes (curve OIDs from
 * SEC 2 / ANSI X9.62).
 */
class TElPKCS11ECParamsDirectory extends TObject
{
	protected TElPKCS11KnownECCurveInfo[] FCurves;

	public TElPKCS11ECParamsDirectory()
	{
		super();
		FCurves = new TElPKCS11KnownECCurveInfo[] {
			curve(192, "secp192r1", new byte[] {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x01}),
			curve(224, "secp224r1", new byte[] {0x2B, (byte) 0x81, 0x04, 0x00, 0x21}),
			curve(256, "secp256r1", new byte[] {0x2A, (byte) 0x86, 0x48, (byte) 0xCE, 0x3D, 0x03, 0x01, 0x07}),
			curve(384, "secp384r1", new byte[] {0x2B, (byte) 0x81, 0x04, 0x00, 0x22}),
			curve(521, "secp521r1", new byte[] {0x2B, (byte) 0x81, 0x04, 0x00, 0x23}),
			curve(256, "secp256k1", new byte[] {0x2B, (byte) 0x81, 0x04, 0x00, 0x0A})
		};
	}

	private static TElPKCS11KnownECCurveInfo curve(int Bits, String Name, byte[] OID)
	{
		TElPKCS11KnownECCurveInfo result = new TElPKCS11KnownECCurveInfo();
		result.FBits = Bits;
		result.FName = Name;
		result.FOID = OID;
		return result;
	}

	/** The key size of the curve given by its OID (bare, or DER-wrapped as CKA_EC_PARAMS holds it); 0 if unknown. */
	public final int getKeyBits(byte[] ECParams)
	{
		// The wrapped form is recognised only as tag 6 followed by a one-byte length equal to the
		// OID's length, so an 8-byte OID arrives as 10 bytes; other length encodings find no
		// match.
		int Len = ECParams != null ? ECParams.length : 0;
		for (TElPKCS11KnownECCurveInfo Info : FCurves)
			if (SBUtils.compareContent(Info.FOID, ECParams)
				|| (Len == Info.FOID.length + 2 && ECParams[0] == 6 && ECParams[1] == Info.FOID.length
					&& SBUtils.compareContent(Info.FOID, SBUtils.cloneArray(ECParams, 2, Info.FOID.length))))
				return Info.FBits;
		return 0;
	}
}
