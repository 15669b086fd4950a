/*
 * Holds an algorithm identifier for the four OIDs accepted by checkAlgorithmOID, plus three byte
 * arrays P, Q and G. loadParameters reads them from the second field of a parsed ASN.1 tag, and
 * saveParameters writes them back as a SEQUENCE of three INTEGERs. Both touch P, Q and G only
 * while FAlgorithm is 4.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElDSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	byte[] FP;
	byte[] FQ;
	byte[] FG;
	/**
	 * Starts with the plain OID and FAlgorithm 4. Each array is set to length zero, so
	 * saveParameters writes nothing until all three are filled.
	 */
	public TElDSAAlgorithmIdentifier()
{
	super();
	FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_DSA);
	FAlgorithm = 4;
	byte[][] tmpArr = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr, 0);
	tmpArr[0] = FP;
	SBUtils.setLength(tmpArr, 0);
	FP = tmpArr[0];
	byte[][] tmpArr2 = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr2, 0);
	tmpArr2[0] = FQ;
	SBUtils.setLength(tmpArr2, 0);
	FQ = tmpArr2[0];
	byte[][] tmpArr3 = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr3, 0);
	tmpArr3[0] = FG;
	SBUtils.setLength(tmpArr3, 0);
	FG = tmpArr3[0];
}
public void Destroy()
{
	byte[][] tmpArr = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr, 0);
	tmpArr[0] = FP;
	SBUtils.releaseArray(tmpArr);
	FP = tmpArr[0];
	byte[][] tmpArr2 = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr2, 0);
	tmpArr2[0] = FQ;
	SBUtils.releaseArray(tmpArr2);
	FQ = tmpArr2[0];
	byte[][] tmpArr3 = new byte[1][];
	system.fpc_initialize_array_dynarr(tmpArr3, 0);
	tmpArr3[0] = FG;
	SBUtils.releaseArray(tmpArr3);
	FG = tmpArr3[0];
	super.Destroy();
}
/**
 * Base fields are copied first, then P, Q and G are cloned. A source of any other class is refused
 * with EElAlgorithmIdentifierError. The catch passes that error and any other throwable on
 * unchanged, without a throws clause.
 */
public void assign(TElAlgorithmIdentifier Source)
{
	try
	{
		super.assign(Source);
		if ((Source instanceof TElDSAAlgorithmIdentifier))
		{
			FP = SBUtils.cloneArray(((TElDSAAlgorithmIdentifier)Source).FP);
			FQ = SBUtils.cloneArray(((TElDSAAlgorithmIdentifier)Source).FQ);
			FG = SBUtils.cloneArray(((TElDSAAlgorithmIdentifier)Source).FG);
		}
		else
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
		}
	}
	catch (Throwable undeclared)
	{
		throw rethrow(undeclared);
	}
}
/**
 * For the two SHA1-named OIDs, a second field, if present, must be ASN.1 NULL (tag 5). Parsing
 * goes on only with exactly two fields and FAlgorithm 4; otherwise P, Q and G stay unchanged.
 */
void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
{
	if ((SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1), FAlgorithmOID)) || (SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1_ALT), FAlgorithmOID)))
{
		if ((Tag.getCount() > (long)1) && ((Tag.getField(1).getTagId() & 0xFF) != 5))
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
	}
	if (!((Tag.getCount() == (long)2) && (FAlgorithm == 4)))
	{
		return;
	}
	// A constructed SEQUENCE (48) must hold exactly three INTEGERs (2), read in order as P, Q, G.
	// Any other second field is accepted only as NULL.
	if (Tag.getField(1).checkType((byte) 48, true))
	{
		TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag)(Tag.getField(1));
		if (!((cTag.getCount() == (long)3) && ((cTag.getField(0).checkType((byte) 2, false)) && (cTag.getField(1).checkType((byte) 2, false)) && (cTag.getField(2).checkType((byte) 2, false)))))
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
		FP = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)cTag.getField(0));
		FQ = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)cTag.getField(1));
		FG = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag)cTag.getField(2));
	}
	else if (!Tag.getField(1).checkType((byte) 5, false))
	{
		throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
	}
}
/**
 * Nothing is written unless FAlgorithm is 4 and all three arrays are non-empty. The new field is
 * read back at index 1, so the tag must hold just one field before the call.
 */
void saveParameters(TElASN1ConstrainedTag Tag)
{
	if ((FAlgorithm == 4) && ((FP != null ? FP.length : 0) > 0) && ((FQ != null ? FQ.length : 0) > 0) && ((FG != null ? FG.length : 0) > 0))
	{
		Tag.addField(true);
		TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag)(Tag.getField(1));
		cTag.setTagId((byte) 48);
		cTag.addField(false);
		cTag.getField(0).setTagId((byte) 2);
		cTag.addField(false);
		cTag.getField(1).setTagId((byte) 2);
		cTag.addField(false);
		cTag.getField(2).setTagId((byte) 2);
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)cTag.getField(0), FP);
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)cTag.getField(1), FQ);
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag)cTag.getField(2), FG);
	}
}
boolean checkAlgorithmOID(byte[] OID)
{
	return (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_ALT))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1_ALT)));
}
/**
 * Both flags come from getAlgorithm(): 5 means signature and 4 means public key, so at most one of
 * them is true.
 */
public boolean getIsSignatureAlgorithm()
{
	boolean result;
	result = getAlgorithm() == 5;
	return result;
}
public boolean getIsPublicKeyAlgorithm()
{
	boolean result;
	result = getAlgorithm() == 4;
	return result;
}
public boolean getIsEncryptionAlgorithm()
{
	return false;
}
public int getSignatureHashAlgorithm()
{
	return 28929;
}
/**
 * The setters store a clone from SBUtils.cloneArray, while the getters return the stored array
 * itself.
 */
public final void setP(byte[] V)
{
	FP = SBUtils.cloneArray(V);
	return;
}
public final void setQ(byte[] V)
{
	FQ = SBUtils.cloneArray(V);
	return;
}
public final void setG(byte[] V)
{
	FG = SBUtils.cloneArray(V);
	return;
}
public byte[] getG() { return FG; }
public byte[] getP() { return FP; }
public byte[] getQ() { return FQ; }
public static void fpc_init_typed_consts_helper() {}
// Rethrows any throwable without declaring it
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
	throw (T) thrown;
}
static  {fpc_init_typed_consts_helper();}
}
