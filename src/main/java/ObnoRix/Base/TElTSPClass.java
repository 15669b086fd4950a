/*
 * Checks whether an encoded timestamp message imprint matches an expected hash algorithm and
 * digest. validateImprint parses the buffer into an ASN.1 tag tree and checks its shape. It then
 * maps the algorithm OID to a hash constant and compares the octet-string content with the given
 * bytes.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElTSPClass extends TObject {

	static {
		fpc_init_typed_consts_helper();
	}

	public boolean validateImprintPlaceholderGuard() {
		return false;
	}

	/**
	 * True when Imprint, an encoded MessageImprint ::= SEQUENCE { hashAlgorithm
	 * AlgorithmIdentifier, hashedMessage OCTET STRING } (RFC 3161), names HashAlgorithm and holds
	 * HashedData.
	 */
	protected final boolean validateImprint(int HashAlgorithm, byte[] HashedData, byte[] Imprint)
	{
		boolean result = false;
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// 48 (0x30) is the SEQUENCE tag, and the buffer must hold exactly one such top-level
			// element.
			if (Tag.loadFromBuffer(Imprint) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
			{
				TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) Tag.getField(0);
				byte[][] AlgID = new byte[1][];
				byte[][] AlgParams = new byte[1][];
				// Tag 4 is OCTET STRING, and any nonzero return from processAlgorithmIdentifier
				// leaves result false.
				if (Seq.getCount() == 2 && Seq.getField(1).checkType((byte) 4, false)
					&& SBPKCS7Utils.processAlgorithmIdentifier(Seq.getField(0), AlgID, AlgParams, false) == 0)
					result = SBConstants.getHashAlgorithmByOID(AlgID[0]) == HashAlgorithm
						&& SBUtils.compareContent(((TElASN1SimpleTag) Seq.getField(1)).getContent(), HashedData);
			}
		}
		finally
		{
			// This runs even when parsing throws, so the tag tree is freed on every path.
			SBUtils.freeAndNil(new Object[] {Tag});
		}
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}
}
