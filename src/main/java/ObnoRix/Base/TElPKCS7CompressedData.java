/*
 * Holds the state of a compressed-content structure: version, content type, a fragment size that
 * defaults to 65536 bytes, and compressed content kept as a list of owned data-source parts.
 * Content can be set whole through setCompressedContent, built up part by part, or read back
 * joined by getCompressedContent. getDataSource gives the first part and creates an empty one when
 * the list is empty. Destroy frees every part and then the list.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7CompressedData extends TObject 
{

	int FVersion;
	byte[] FContentType;
	TElPKCS7Message FOwner;
	int FFragmentSize;
	ArrayList FCompressedContentParts = new ArrayList();





	public TElPKCS7CompressedData()
	{
		super();
		FContentType = SBUtils.emptyArray();
		// 64 * 1024 = 65536 bytes is the default; setFragmentSize stores any value without
		// checking it.
		FFragmentSize = 64 * 1024;
		FOwner = null;

		FVersion = 0;
	}

	public void Destroy()
	{
		clearContentParts();
		Object tempObj4[] = new Object[1];
		tempObj4[0] = FCompressedContentParts;
		SBUtils.freeAndNil(tempObj4);
		FCompressedContentParts = (ArrayList)tempObj4[0];
		super.Destroy();
	}

	public final boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size)
	{
		return false;
	}

	/**
	 * Appends a new data source filled by DataSource.clone, so the caller keeps its own object.
	 */
	final int addContentPart(TElASN1DataSource DataSource)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DataSource.clone(DS);

		return FCompressedContentParts.add_2(DS);
	}

	final int addContentPart(byte[] Value)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DS.init(Value);

		return FCompressedContentParts.add_2(DS);
	}

	final void clearContentParts()
	{
		int i;

		for(i = 0; i <= FCompressedContentParts.getCount() - 1; i++)
		{
			((TElASN1DataSource)FCompressedContentParts.getItem(i)).Free();
		}
		FCompressedContentParts.clear();
	}

	public final int getCompressedContentPartCount()
	{
		return FCompressedContentParts.getCount();
	}

	/**
	 * Joins the toBuffer output of every part in list order; with no parts the result is empty.
	 */
	public final byte[] getCompressedContent()
	{
		byte[] result;
		int i;

		result = SBUtils.emptyArray();
		for(i = 0; i <= FCompressedContentParts.getCount() - 1; i++)
			result = SBUtils.sbConcatArrays(result, ((TElASN1DataSource)FCompressedContentParts.getItem(i)).toBuffer());

		return result;
	}

	/**
	 * Any earlier parts are freed and replaced by a single part holding Value.
	 */
	public final void setCompressedContent(byte[] Value)
	{
		clearContentParts();
		addContentPart(Value);
	}

	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result;
		if (getCompressedContentPartCount() == 0)
		{
			FCompressedContentParts.add_2(new TElASN1DataSource());
		}

		result = getCompressedContentPart(0);

		return result;
	}

	/**
	 * Returns null for an index outside 0..count-1 instead of throwing.
	 */
	public final TElASN1DataSource getCompressedContentPart(int Index)
	{
		TElASN1DataSource result;

		if (Index < 0 || FCompressedContentParts.getCount() <= Index)
			result = null;
		else
			result = (TElASN1DataSource)FCompressedContentParts.getItem(Index);

		return result;
	}

	public final void setContentType(byte[] V)
	{
		FContentType = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public int getFragmentSize()
	{
		return FFragmentSize;
	}

	public int getVersion()
	{
		return FVersion;
	}

	public void setFragmentSize(int __fpc_newval__)
	{
		FFragmentSize = __fpc_newval__;
	}

	public void setVersion(int __fpc_newval__)
	{
		FVersion = __fpc_newval__;
	}

}
