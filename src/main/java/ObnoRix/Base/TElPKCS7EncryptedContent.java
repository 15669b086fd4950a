/*
 * Holds encrypted content: algorithm identifier and parameters, content type, an implicit-encoding
 * flag, and the encrypted bytes as a list of owned data-source parts. Parts are appended through
 * the three addContentPart forms, replaced as a whole by setEncryptedContent, and joined by
 * getEncryptedContent. getDataSource gives the first part and creates an empty one when none
 * exist. Destroy frees the parts, then the list, and releases the byte arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7EncryptedContent extends TObject
{

	byte[] FContentEncryptionAlgorithm;
	byte[] FContentEncryptionAlgorithmParams;
	byte[] FContentType;
	/**
	 * Defaults to false; the shown code only stores and returns it.
	 */
	boolean FUseImplicitContentEncoding;
	ArrayList FEncryptedContentParts = new ArrayList();


	public TElPKCS7EncryptedContent()
	{
		super();
		FUseImplicitContentEncoding = false;
	}

	public void Destroy()
	{
		// Parts are freed before the list object itself is freed.
		clearContentParts();
		Object tempObj3[] = new Object[1];
		tempObj3[0] = FEncryptedContentParts;
		SBUtils.freeAndNil(tempObj3);
		FEncryptedContentParts = (ArrayList)tempObj3[0];
		// The arrays pass through one-element holders so releaseArrays can replace each reference,
		// and each field is read back afterwards.
		byte[][] tempArr9 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr9,0);
		tempArr9[0] = FContentType;
		byte[][] tempArr11 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr11,0);
		tempArr11[0] = FContentEncryptionAlgorithm;
		byte[][] tempArr13 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr13,0);
		tempArr13[0] = FContentEncryptionAlgorithmParams;
		SBUtils.releaseArrays(tempArr9,tempArr11,tempArr13);
		FContentType = tempArr9[0];
		FContentEncryptionAlgorithm = tempArr11[0];
		FContentEncryptionAlgorithmParams = tempArr13[0];
		super.Destroy();
	}

	/**
	 * Appends a new data source that DataSource.clone fills, so the caller keeps ownership of
	 * DataSource.
	 */
	final int addContentPart(TElASN1DataSource DataSource)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DataSource.clone(DS);

		return FEncryptedContentParts.add_2(DS);
	}

	final int addContentPart(byte[] Value)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DS.init(Value);

		return FEncryptedContentParts.add_2(DS);
	}

	public final void clearContentParts()
	{
		int i;

		// Each part is freed before clear drops the references.
		for(i = 0; i <= FEncryptedContentParts.getCount() - 1; i++)
		{
			((TElASN1DataSource)FEncryptedContentParts.getItem(i)).Free();
		}

		FEncryptedContentParts.clear();
	}

	/**
	 * Appends an empty part and returns its index, so the caller can fetch it with
	 * getEncryptedContentPart and fill it.
	 */
	public final int addContentPart()
	{
		return FEncryptedContentParts.add_2(new TElASN1DataSource());
	}

	/**
	 * Concatenates the parts in list order; with no parts the result is an empty array.
	 */
	public final byte[] getEncryptedContent()
	{
		byte[] result;
		int i;

		result = SBUtils.emptyArray();
		for(i = 0; i <= FEncryptedContentParts.getCount() - 1; i++)
			result = SBUtils.sbConcatArrays(result, ((TElASN1DataSource)FEncryptedContentParts.getItem(i)).toBuffer());

		return result;
	}

	/**
	 * All earlier parts are freed and replaced by one part holding Value.
	 */
	public final void setEncryptedContent(byte[] Value)
	{
		clearContentParts();
		addContentPart(Value);
	}

	/**
	 * Has no range check, so an invalid index behaves as ArrayList.getItem does.
	 */
	public final TElASN1DataSource getEncryptedContentPart(int Index)
	{
		TElASN1DataSource result;

		result = (TElASN1DataSource)FEncryptedContentParts.getItem(Index);

		return result;
	}

	public final int getEncryptedContentPartCount()
	{
		return FEncryptedContentParts.getCount();
	}

	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result;

		if (getEncryptedContentPartCount() == 0)
			FEncryptedContentParts.add_2(new TElASN1DataSource());
		result = getEncryptedContentPart(0);

		return result;
	}

	public final void setContentType(byte[] V)
	{
		FContentType = SBUtils.cloneArray(V);
	}

	public final void setContentEncryptionAlgorithm(byte[] V)
	{
		FContentEncryptionAlgorithm = SBUtils.cloneArray(V);
	}

	public final void setContentEncryptionAlgorithmParams(byte[] V)
	{
		FContentEncryptionAlgorithmParams = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getContentEncryptionAlgorithm()
	{
		return FContentEncryptionAlgorithm;
	}

	public byte[] getContentEncryptionAlgorithmParams()
	{
		return FContentEncryptionAlgorithmParams;
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public boolean getUseImplicitContentEncoding()
	{
		return FUseImplicitContentEncoding;
	}

	public void setUseImplicitContentEncoding(boolean __fpc_newval__)
	{
		FUseImplicitContentEncoding = __fpc_newval__;
	}

}
