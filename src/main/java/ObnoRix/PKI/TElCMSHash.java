/*
 * Reads and writes a hash value together with its algorithm number and algorithm parameters. The
 * constructor and clear set the defaults, and loadFromTag accepts either ASN.1 form. saveToTag
 * always writes the SEQUENCE form, so a hash loaded from a bare OCTET STRING is saved back in the
 * longer form.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;

/**
 * A hash with its algorithm, the OtherHash of RFC 5126 (ESS/CAdES): either a bare OCTET STRING
 * holding a SHA-1 value, or OtherHashAlgAndValue ::= SEQUENCE { AlgorithmIdentifier, OCTET STRING }.
 */
public class TElCMSHash extends TObject
{
	protected int FHashAlgorithm;
	protected byte[] FHashValue;
	protected byte[] FHashAlgorithmParams;

	public TElCMSHash()
	{
		super();
		clear();
	}

	public final void clear()
	{
		FHashAlgorithm = 28929 /* SHA1 */;
		FHashValue = SBUtils.emptyArray();
		FHashAlgorithmParams = SBUtils.emptyArray();
	}

	protected final void loadFromTag(TElASN1CustomTag Tag) throws EElCMSError
	{
		if (Tag.checkType((byte) 4, false))
		{
			// clear runs first so that the algorithm and parameters fall back to the defaults
			// instead of keeping those of an earlier load.
			clear();
			FHashValue = ((TElASN1SimpleTag) Tag).getContent();
			return;
		}
		// Every check that can throw runs before any field is assigned, so a rejected tag leaves
		// the earlier values in place.
		if (!Tag.checkType((byte) 48, true) || ((TElASN1ConstrainedTag) Tag).getCount() != 2
			|| !((TElASN1ConstrainedTag) Tag).getField(1).checkType((byte) 4, false))
			throw new EElCMSError("Invalid hash value");
		byte[][] AlgOID = new byte[1][];
		byte[][] AlgParams = new byte[1][];
		if (SBPKCS7Utils.processAlgorithmIdentifier(((TElASN1ConstrainedTag) Tag).getField(0), AlgOID, AlgParams, false) != 0)
			throw new EElCMSError("Invalid hash algorithm");
		FHashAlgorithm = SBConstants.getHashAlgorithmByOID(AlgOID[0]);
		FHashAlgorithmParams = AlgParams[0];
		FHashValue = ((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag).getField(1)).getContent();
	}

	protected final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		Tag.setTagId((byte) 48);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)),
			SBConstants.getOIDByHashAlgorithm(FHashAlgorithm), FHashAlgorithmParams, (byte) 0, true);
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(FHashValue);
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public byte[] getHashValue()
	{
		// Returns the stored array itself, so changes a caller makes to it also change this hash.
		return FHashValue;
	}

	public void setHashValue(byte[] Value)
	{
		FHashValue = SBUtils.cloneArray(Value);
	}
}
