/*
 * Holds the fields of a MAC-protected message: recipients, MAC and digest algorithm identifiers
 * with their parameters, the MAC value, the content type, authenticated and unauthenticated
 * attribute sets, originator certificates, and content kept as a list of data-source parts.
 * Setters store the result of SBUtils.cloneArray on their input, while getters hand back the
 * stored arrays and objects themselves. getAuthenticatedAttributesPlain encodes the authenticated
 * attributes once and caches the bytes, so recalculateAuthenticatedAttributes must be called after
 * those attributes change. The object owns its recipients, content parts, attribute sets and
 * certificate storage, and Destroy frees all of them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7AuthenticatedData extends TObject 
{

	/**
	 * Holds TElPKCS7Recipient objects created by addRecipient and owned here; removeRecipient and
	 * Destroy free them.
	 */
	ArrayList FRecipientList = new ArrayList();
	byte[] FMacAlgorithm;
	byte[] FMacAlgorithmParams;
	byte[] FDigestAlgorithm;
	byte[] FDigestAlgorithmParams;
	TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	byte[] FContentType;
	byte[] FMac;
	TElPKCS7Attributes FUnauthenticatedAttributes = new TElPKCS7Attributes();
	TElCustomCertStorage FOriginatorCerts = new TElMemoryCertStorage(null);
	/**
	 * Cached encoding of FAuthenticatedAttributes; null or empty means it has not been built yet.
	 */
	byte[] FAuthenticatedAttributesPlain;
	/**
	 * Content split into TElASN1DataSource parts owned by this object; getContent joins them in
	 * list order.
	 */
	ArrayList FContentParts = new ArrayList();
	int FVersion;



	public TElPKCS7AuthenticatedData()
	{
		super();
		FVersion = 0;
	}

	public void Destroy()
	{
		// Always removes index 0, so the list shrinks until it is empty and each recipient is
		// freed through removeRecipient.
		while (getRecipientCount() > 0)
			removeRecipient(0);
		// The parts must be freed while the list that holds them still exists.
		clearContentParts();
		Object tempObj3[] = new Object[1];
		tempObj3[0] = FContentParts;
		SBUtils.freeAndNil(tempObj3);
		FContentParts = (ArrayList)tempObj3[0];
		Object tempObj8[] = new Object[1];
		tempObj8[0] = FRecipientList;
		SBUtils.freeAndNil(tempObj8);
		FRecipientList = (ArrayList)tempObj8[0];
		Object tempObj10[] = new Object[1];
		tempObj10[0] = FAuthenticatedAttributes;
		SBUtils.freeAndNil(tempObj10);
		FAuthenticatedAttributes = (TElPKCS7Attributes)tempObj10[0];
		Object tempObj12[] = new Object[1];
		tempObj12[0] = FUnauthenticatedAttributes;
		SBUtils.freeAndNil(tempObj12);
		FUnauthenticatedAttributes = (TElPKCS7Attributes)tempObj12[0];
		Object tempObj16[] = new Object[1];
		tempObj16[0] = FOriginatorCerts;
		SBUtils.freeAndNil(tempObj16);
		FOriginatorCerts = (TElCustomCertStorage)tempObj16[0];
		// Each array goes into a one-element holder so releaseArrays can replace the reference,
		// and each field is read back from its holder after the release.
		byte[][] tempArr28 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr28,0);
		tempArr28[0] = FMacAlgorithm;
		byte[][] tempArr30 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr30,0);
		tempArr30[0] = FMacAlgorithmParams;
		byte[][] tempArr32 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr32,0);
		tempArr32[0] = FDigestAlgorithm;
		byte[][] tempArr34 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr34,0);
		tempArr34[0] = FDigestAlgorithmParams;
		byte[][] tempArr36 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr36,0);
		tempArr36[0] = FContentType;
		byte[][] tempArr38 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr38,0);
		tempArr38[0] = FMac;
		byte[][] tempArr40 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr40,0);
		tempArr40[0] = FAuthenticatedAttributesPlain;
		SBUtils.releaseArrays(tempArr28,tempArr30,tempArr32,tempArr34,tempArr36,tempArr38,tempArr40);
		FMacAlgorithm = tempArr28[0];
		FMacAlgorithmParams = tempArr30[0];
		FDigestAlgorithm = tempArr32[0];
		FDigestAlgorithmParams = tempArr34[0];
		FContentType = tempArr36[0];
		FMac = tempArr38[0];
		FAuthenticatedAttributesPlain = tempArr40[0];
		super.Destroy();
	}

	/**
	 * An index outside 0..count-1 gives null instead of an exception, e.g. Index 2 with two
	 * recipients returns null.
	 */
	public final TElPKCS7Recipient getRecipient(int Index)
	{
		TElPKCS7Recipient result;
		if (Index < 0 || FRecipientList.getCount() <= Index)
			result = null;
		else
			result = (TElPKCS7Recipient)FRecipientList.getItem(Index);
		return result;
	}

	public final int getRecipientCount()
	{
		return FRecipientList.getCount();
	}

	public final void setMacAlgorithm(byte[] V)
	{
		FMacAlgorithm = SBUtils.cloneArray(V);
	}

	final void setMacAlgorithmParams(byte[] V)
	{
		FMacAlgorithmParams = SBUtils.cloneArray(V);
	}

	public final void setDigestAlgorithm(byte[] V)
	{
		FDigestAlgorithm = SBUtils.cloneArray(V);
	}

	final void setDigestAlgorithmParams(byte[] V)
	{
		FDigestAlgorithmParams = SBUtils.cloneArray(V);
	}

	public final void setContentType(byte[] V)
	{
		FContentType = SBUtils.cloneArray(V);
	}

	public final void setMac(byte[] V)
	{
		FMac = SBUtils.cloneArray(V);
	}

	/**
	 * Returns a copy of the cached encoding and builds it first when the cache is null or empty;
	 * after any later change to the attributes the cache stays stale until
	 * recalculateAuthenticatedAttributes runs.
	 */
	public final byte[] getAuthenticatedAttributesPlain()
	{
		byte[] result;
		int l = 0;
		TElASN1ConstrainedTag OutputTag = null;
		if ((FAuthenticatedAttributesPlain != null ? FAuthenticatedAttributesPlain.length : 0) <= 0)
		{
			OutputTag = TElASN1ConstrainedTag.createInstance();
			try
			{
				// Fills OutputTag from the attribute set using tag byte 0x31, the ASN.1
				// constructed SET tag.
				SBPKCS7Utils.saveAttributes(OutputTag, FAuthenticatedAttributes, (byte)0x31);
				// the first save with an empty buffer only yields the required size
				l = 0;
				byte[][] tempArr5 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArr5,0);
				tempArr5[0] = FAuthenticatedAttributesPlain;
				SBUtils.setLength(tempArr5,l);
				FAuthenticatedAttributesPlain = tempArr5[0];
				byte[][] tempArr7 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArr7,0);
				tempArr7[0] = FAuthenticatedAttributesPlain;
				int[] tempArr9 = new int[1];
				tempArr9[0] = l;
				OutputTag.saveToBuffer(tempArr7,tempArr9);
				FAuthenticatedAttributesPlain = tempArr7[0];
				l = tempArr9[0];
				// The length reported by the first save sizes the array, and the second save then
				// writes the encoded bytes into it.
				byte[][] tempArr31 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArr31,0);
				tempArr31[0] = FAuthenticatedAttributesPlain;
				SBUtils.setLength(tempArr31,l);
				FAuthenticatedAttributesPlain = tempArr31[0];
				byte[][] tempArr33 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArr33,0);
				tempArr33[0] = FAuthenticatedAttributesPlain;
				int[] tempArr35 = new int[1];
				tempArr35[0] = l;
				OutputTag.saveToBuffer(tempArr33,tempArr35);
				FAuthenticatedAttributesPlain = tempArr33[0];
				l = tempArr35[0];
			}
			finally
			{
				// Runs whether or not encoding throws, so the temporary tag is always freed.
				Object tempObj37[] = new Object[1];
				tempObj37[0] = OutputTag;
				SBUtils.freeAndNil(tempObj37);
				OutputTag = (TElASN1ConstrainedTag)tempObj37[0];
			}
			// A copy is returned so that callers cannot alter the cache.
			result = SBUtils.cloneArray(FAuthenticatedAttributesPlain);
		}
		else
			result = SBUtils.cloneArray(FAuthenticatedAttributesPlain);
		return result;
	}

	/**
	 * Emptying the cache first forces the getter to encode again, because it only rebuilds when
	 * the cache is empty.
	 */
	public final void recalculateAuthenticatedAttributes()
	{
		byte[][] tempArr1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArr1,0);
		tempArr1[0] = FAuthenticatedAttributesPlain;
		SBUtils.setLength(tempArr1,0);
		FAuthenticatedAttributesPlain = tempArr1[0];
		getAuthenticatedAttributesPlain();
	}

	/**
	 * Appends a new empty recipient and returns its index in the list.
	 */
	public final int addRecipient()
	{
		return FRecipientList.add_2(new TElPKCS7Recipient());
	}

	/**
	 * Frees the recipient before removing it from the list; an out-of-range index returns false
	 * and changes nothing.
	 */
	public final boolean removeRecipient(int Index)
	{
		boolean result;
		if (Index < 0 || FRecipientList.getCount() <= Index)
			result = false;
		else
		{
			((TElPKCS7Recipient)FRecipientList.getItem(Index)).Free();
			FRecipientList.removeAt(Index);
			result = true;
		}
		return result;
	}

	/**
	 * Appends a new data source that DataSource.clone fills, not DataSource itself, so the list
	 * holds only objects this class frees.
	 */
	final int addContentPart(TElASN1DataSource DataSource)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DataSource.clone(DS);

		return FContentParts.add_2(DS);
	}

	final int addContentPart(byte[] Value)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DS.init(Value);

		return FContentParts.add_2(DS);
	}

	/**
	 * The new part covers Size bytes of Buffer from StartIndex, as passed to init.
	 */
	final int addContentPart(byte[] Buffer, int StartIndex, int Size)
	{
		TElASN1DataSource DS;

		DS = new TElASN1DataSource();
		DS.init(Buffer, StartIndex, Size);

		return FContentParts.add_2(DS);
	}

	final void clearContentParts()
	{
		int i;

		// Each part is freed before the list is cleared, because clear only drops the references.
		for(i = 0; i <= FContentParts.getCount() - 1; i++)
		{
			((TElASN1DataSource)FContentParts.getItem(i)).Free();
		}
		FContentParts.clear();
	}

	/**
	 * Has no range check, unlike getRecipient, so an invalid index behaves as ArrayList.getItem
	 * does.
	 */
	public final TElASN1DataSource getContentPart(int Index)
	{
		TElASN1DataSource result;

		result = (TElASN1DataSource)FContentParts.getItem(Index);

		return result;
	}

	public final int getContentPartCount()
	{
		return FContentParts.getCount();
	}

	/**
	 * Concatenates each part's toBuffer in order and gives an empty array when there are no parts;
	 * e.g. parts of 3 and 5 bytes give 8 bytes.
	 */
	public final byte[] getContent()
	{
		byte[] result;
		int i;

		result = SBUtils.emptyArray();

		for(i = 0; i <= getContentPartCount() - 1; i++)
		{
			// The array held before each concatenation is kept so it can be released once the
			// joined result replaces it.
			byte[] tmpArr26 = result;
			result = SBUtils.sbConcatArrays(result, getContentPart(i).toBuffer());
			byte[][] tempArr38 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArr38,0);
			tempArr38[0] = tmpArr26;
			SBUtils.releaseArray(tempArr38);
		}
		return result;
	}

	/**
	 * Replaces all existing parts with a single part built from Value.
	 */
	public final void setContent(byte[] Value)
	{
		clearContentParts();
		addContentPart(Value);
	}

	/**
	 * Ensures at least one part exists by adding an empty one when needed, then returns the first
	 * part; any further parts are left untouched.
	 */
	public final TElASN1DataSource getDataSource()
	{
		TElASN1DataSource result;

		if (getContentPartCount() == 0)
			FContentParts.add_2(new TElASN1DataSource());
		result = getContentPart(0);

		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the live attribute set, so any change made through it requires
	 * recalculateAuthenticatedAttributes before the encoded form reflects it.
	 */
	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getContentType()
	{
		return FContentType;
	}

	public byte[] getDigestAlgorithm()
	{
		return FDigestAlgorithm;
	}

	public byte[] getMac()
	{
		return FMac;
	}

	public byte[] getMacAlgorithm()
	{
		return FMacAlgorithm;
	}

	public TElCustomCertStorage getOriginatorCerts()
	{
		return FOriginatorCerts;
	}

	public TElPKCS7Attributes getUnauthenticatedAttributes()
	{
		return FUnauthenticatedAttributes;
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
