/*
 * Holds the fields of a digested-content structure: version, digest algorithm identifier and
 * parameters, content and digest value. Setters store SBUtils.cloneArray copies, getters return
 * the stored arrays, and Destroy releases the arrays; no digest is computed here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7DigestedData extends TObject
{

	int FVersion;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	byte[] FContent;
	byte[] FDigest;




	public void Destroy()
	{
		// Each array goes into a one-element holder so releaseArrays can replace the reference,
		// and each field is read back after the release.
		byte[][] tempArr4 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr4,0);
		tempArr4[0] = FDigestAlgorithm;
		byte[][] tempArr6 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr6,0);
		tempArr6[0] = FDigestAlgorithmParams;
		byte[][] tempArr8 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr8,0);
		tempArr8[0] = FContent;
		byte[][] tempArr10 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr10,0);
		tempArr10[0] = FDigest;
		SBUtils.releaseArrays(tempArr4,tempArr6,tempArr8,tempArr10);
		FDigestAlgorithm = tempArr4[0];
		FDigestAlgorithmParams = tempArr6[0];
		FContent = tempArr8[0];
		FDigest = tempArr10[0];
		super.Destroy();
	}

	public final void setDigestAlgorithm(byte[] V)
	{
		FDigestAlgorithm = SBUtils.cloneArray(V);
	}

	/**
	 * Stores a copy, so later changes to V do not affect this object.
	 */
	public final void setDigestAlgorithmParams(byte[] V)
	{
		FDigestAlgorithmParams = SBUtils.cloneArray(V);
	}

	public final void setContent(byte[] V)
	{
		FContent = SBUtils.cloneArray(V);
	}

	public final void setDigest(byte[] V)
	{
		FDigest = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the stored array directly; changing it alters this object's content.
	 */
	public byte[] getContent()
	{
		return FContent;
	}

	public byte[] getDigest()
	{
		return FDigest;
	}

	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public byte[] getDigestAlgorithmParams()
	{
		return FDigestAlgorithmParams;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public void setVersion(int __fpc_newval__)
	{
		FVersion = __fpc_newval__;
	}

}
