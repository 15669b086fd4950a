/*
 * Keeps timestamped content as an ordered list of data-source parts, together with a list of
 * timestamp-and-CRL records and some metadata: a hash flag, file name, media type and URI.
 * getContent joins the parts in order. writeMetadata and writeTimestampAndCRL each encode a
 * SEQUENCE using two save passes. Both lists own their items: parts and records are freed when
 * they are removed or cleared, and Destroy empties both lists before freeing them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7TimestampedData extends TObject {
	byte[] FContentType = SBUtils.emptyArray();
	byte[] FDataURI = SBUtils.emptyArray();
	boolean FHashProtected = false;
	byte[] FFileName = SBUtils.emptyArray();
	byte[] FMediaType = SBUtils.emptyArray();
	boolean FMetaDataAvailable = false;
	/**
	 * Holds TElPKCS7TimestampAndCRL records owned by this object.
	 */
	ArrayList FTimestamps = new ArrayList();
	/**
	 * Holds TElASN1DataSource parts owned by this object and freed by clearContentParts.
	 */
	ArrayList FContentParts = new ArrayList();

	public final void setDataURI(byte[] Value) {
		FDataURI = SBUtils.cloneArray(Value);
	}

	public final void setFileName(byte[] Value) {
		FFileName = SBUtils.cloneArray(Value);
	}

	public final void setMediaType(byte[] Value) {
		FMediaType = SBUtils.cloneArray(Value);
	}

	/**
	 * Returns null for an out-of-range index instead of throwing; for example, with 2 records an
	 * index of 2 gives null.
	 */
	public final TElPKCS7TimestampAndCRL getTimestamp(int Index) {
		if ((Index < 0) || (FTimestamps.getCount() <= Index)) 
			return null;
		else 
			return (TElPKCS7TimestampAndCRL)FTimestamps.getItem(Index);
	}

	public final int getTimestampCount() {
		return FTimestamps.getCount();
	}

	/**
	 * Clones the given source into a new part, so the caller keeps and still owns its own object.
	 * Returns the new part's list index.
	 */
	final int addContentPart(TElASN1DataSource DataSource) {
		TElASN1DataSource DS = new TElASN1DataSource();
		DataSource.clone(DS);
		return FContentParts.add_2(DS);
	}

	final int addContentPart(byte[] Value) {
		TElASN1DataSource DS = new TElASN1DataSource();
		DS.init(Value);
		return FContentParts.add_2(DS);
	}

	final int addContentPart(byte[] Buffer, int StartIndex, int Size) {
		TElASN1DataSource DS = new TElASN1DataSource();
		DS.init(Buffer, StartIndex, Size);
		return FContentParts.add_2(DS);
	}

	/**
	 * Frees each part from index 0 to count-1 and then clears the list. With an empty list xi is
	 * -1 and the loop is skipped.
	 */
	final void clearContentParts() {
		int xi = FContentParts.getCount() - 1;
		if (xi >= 0) {
			int i = 0;
			do {
				((TElASN1DataSource)FContentParts.getItem(i)).Free();
				if (i == xi) 
					break;
				else 
					i++;
			} while (true);
		}
		FContentParts.clear();
	}

	public final int getContentPartCount() {
		return FContentParts.getCount();
	}

	/**
	 * Concatenates the parts in list order, releasing each intermediate result once the next one
	 * exists. For example, parts of 3 and 5 bytes give 8 bytes, and no parts give an empty array.
	 */
	public final byte[] getContent() {
		byte[] result = SBUtils.emptyArray();
		int xi = getContentPartCount() - 1;
		if (xi >= 0) {
			int i = 0;
			do {
				byte[] rr = result;
				result = SBUtils.sbConcatArrays(result, getContentParts(i).toBuffer());
				byte[][] tempArrays = new byte[1][];
				tempArrays[0] = rr;
				SBUtils.releaseArray(tempArrays);
				if (i == xi) 
					break;
				else 
					i++;
			} while (true);
		}
		return result;
	}

	/**
	 * Frees all existing parts and replaces them with a single part built from Value.
	 */
	public final void setContent(byte[] Value) {
		clearContentParts();
		addContentPart(Value);
	}

	/**
	 * Appends an empty part when there is none, so part 0 always exists when it is read.
	 */
	public final TElASN1DataSource getDataSource() {
		if (getContentPartCount() == 0) 
			FContentParts.add_2(new TElASN1DataSource());
		return getContentPart(0);
	}

	/**
	 * Index is not range-checked here; out-of-range handling is left to FContentParts.getItem.
	 */
	public final TElASN1DataSource getContentPart(int Index) {
		return (TElASN1DataSource)FContentParts.getItem(Index);
	}

	/**
	 * Builds a SEQUENCE (48) that always starts with a BOOLEAN for the hash flag. It then adds a
	 * UTF8String with the file name and an IA5String with the media type, each only when
	 * non-empty. The data URI and content type are not written.
	 */
	public final byte[] writeMetadata() {
		byte[] Buf = new byte[0];
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		try {
			CTag.setTagId((byte) 48);
			TElASN1SimpleTag STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			SBASN1Tree.asn1WriteBoolean(STag, getHashProtected());
			if ((getFileName() != null ? getFileName().length : 0) > 0) {
				STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				// 12 = ASN.1 UTF8String
				STag.setTagId((byte) 12);
				STag.setContent(getFileName());
			}
			if ((getMediaType() != null ? getMediaType().length : 0) > 0) {
				STag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				// 22 = ASN.1 IA5String
				STag.setTagId((byte) 22);
				STag.setContent(getMediaType());
			}
			// First pass saves with Size 0 and reports the needed Size. The buffer is resized to
			// that, saved into again, and finally trimmed to the Size the second pass reports.
			int Size = 0;
			byte[][] tempArrays37 = new byte[1][];
			tempArrays37[0] = Buf;
			int[] tempInts37 = new int[1];
			tempInts37[0] = Size;
			CTag.saveToBuffer(tempArrays37, 0, tempInts37);
			Buf = tempArrays37[0];
			Size = tempInts37[0];
			tempArrays37 = new byte[1][];
			tempArrays37[0] = Buf;
			SBUtils.setLength(tempArrays37, Size);
			Buf = tempArrays37[0];
			tempArrays37 = new byte[1][];
			tempArrays37[0] = Buf;
			tempInts37 = new int[1];
			tempInts37[0] = Size;
			CTag.saveToBuffer(tempArrays37, 0, tempInts37);
			Buf = tempArrays37[0];
			Size = tempInts37[0];
			tempArrays37 = new byte[1][];
			tempArrays37[0] = Buf;
			SBUtils.setLength(tempArrays37, Size);
			Buf = tempArrays37[0];
			return Buf;
		} finally {
			// Runs after the return as well, so the tag is freed on every path.
			Object[] tempObject52 = new Object[1];
			tempObject52[0] = CTag;
			SBUtils.freeAndNil(tempObject52);
			CTag = (TElASN1ConstrainedTag)(tempObject52[0]);
		}
	}
	
	/**
	 * Encodes a SEQUENCE whose first field is the encoded timestamp, written as it is. The CRL
	 * follows only when its bytes are non-empty.
	 */
	public final byte[] writeTimestampAndCRL(TElPKCS7TimestampAndCRL Ts) {
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		CTag.setTagId((byte) 48);
		TElASN1SimpleTag TsTag = null;
		try {
			TsTag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
			// With the header off, the field adds only its content bytes, so the stored timestamp
			// must already carry its own tag and length.
			TsTag.setWriteHeader(false);
			byte[] TsBuf = Ts.getEncodedTimestamp();
			TsTag.setContent(TsBuf);
			if ((Ts.getEncodedCRL() != null ? Ts.getEncodedCRL().length : 0) > 0) {
				TsBuf = Ts.getEncodedCRL();
				TsTag = (TElASN1SimpleTag)(CTag.getField(CTag.addField(false)));
				TsTag.setWriteHeader(false);
				TsTag.setContent(TsBuf);
			}
			// Same two-pass save as in writeMetadata: save to learn the size, resize, save again
			// and trim.
			int Sz = 0;
			byte[][] tempArrays = new byte[1][];
			tempArrays[0] = TsBuf;
			int[] tempInts = new int[1];
			tempInts[0] = Sz;
			CTag.saveToBuffer(tempArrays, 0, tempInts);
			TsBuf = tempArrays[0];
			Sz = tempInts[0];
			tempArrays = new byte[1][];
			tempArrays[0] = TsBuf;
			SBUtils.setLength(tempArrays, Sz);
			TsBuf = tempArrays[0];
			tempArrays = new byte[1][];
			tempArrays[0] = TsBuf;
			tempInts = new int[1];
			tempInts[0] = Sz;
			CTag.saveToBuffer(tempArrays, 0, tempInts);
			TsBuf = tempArrays[0];
			Sz = tempInts[0];
			tempArrays = new byte[1][];
			tempArrays[0] = TsBuf;
			SBUtils.setLength(tempArrays, Sz);
			TsBuf = tempArrays[0];
			return TsBuf;
		} finally {
			Object[] tempObject60 = new Object[1];
			tempObject60[0] = CTag;
			SBUtils.freeAndNil(tempObject60);
			CTag = (TElASN1ConstrainedTag)(tempObject60[0]);
		}
	}
	
	@Override
	public void Destroy() {
		// Removes records from index 0 until none remain, each freed by removeTimestamp. The parts
		// are likewise freed before their list is.
		while (getTimestampCount() > 0) 
			removeTimestamp(0);
		clearContentParts();
		Object[] tempObject = new Object[1];
		tempObject[0] = FContentParts;
		SBUtils.freeAndNil(tempObject);
		FContentParts = (ArrayList)(tempObject[0]);
		tempObject = new Object[1];
		tempObject[0] = FTimestamps;
		SBUtils.freeAndNil(tempObject);
		FTimestamps = (ArrayList)(tempObject[0]);
		byte[][] tempArrays = new byte[1][];
		tempArrays[0] = FContentType;
		byte[][] tempArrays2 = new byte[1][];
		tempArrays2[0] = FDataURI;
		byte[][] tempArrays3 = new byte[1][];
		tempArrays3[0] = FFileName;
		byte[][] tempArrays4 = new byte[1][];
		tempArrays4[0] = FMediaType;
		byte[][] tempArrays5 = new byte[1][];
		tempArrays5[0] = FContentType;
		SBUtils.releaseArrays(tempArrays, tempArrays2, tempArrays3, tempArrays4, tempArrays5);
		FContentType = tempArrays[0];
		FDataURI = tempArrays2[0];
		FFileName = tempArrays3[0];
		FMediaType = tempArrays4[0];
		FContentType = tempArrays5[0];
		super.Destroy();
	}

	/**
	 * Appends a new empty record and returns its index, which the caller then uses with
	 * getTimestamp to fill it in.
	 */
	public final int addTimestamp() {
		return FTimestamps.add_2(new TElPKCS7TimestampAndCRL());
	}

	/**
	 * An out-of-range index returns false and changes nothing. Otherwise the record is removed and
	 * freed, and every later record moves down one index.
	 */
	public final boolean removeTimestamp(int Index) {
		if ((FTimestamps.getCount() <= Index) || (Index < 0)) 
			return false;
		TElPKCS7TimestampAndCRL Rec = (TElPKCS7TimestampAndCRL)FTimestamps.getItem(Index);
		FTimestamps.removeAt(Index);
		Object[] tempObject61 = new Object[1];
		tempObject61[0] = Rec;
		SBUtils.freeAndNil(tempObject61);
		Rec = (TElPKCS7TimestampAndCRL)(tempObject61[0]);
		return true;
	}

	/**
	 * Frees every record and then empties the list. A list that is already empty skips the loop.
	 */
	public final void clearTimestamps() {
		int xi = FTimestamps.getCount() - 1;
		if (xi >= 0) {
			int i = 0;
			do {
				TElPKCS7TimestampAndCRL Rec = (TElPKCS7TimestampAndCRL)FTimestamps.getItem(i);
				Object[] tempObject66 = new Object[1];
				tempObject66[0] = Rec;
				SBUtils.freeAndNil(tempObject66);
				if (i == xi) 
					break;
				else 
					i++;
			} while (true);
		}
		FTimestamps.clear();
	}

	public TElPKCS7TimestampedData() {
		super();
	}

	/**
	 * Same as getContentPart.
	 */
	public final TElASN1DataSource getContentParts(int Index) {
		return getContentPart(Index);
	}

	public byte[] getDataURI() {
		return FDataURI;
	}

	public byte[] getFileName() {
		return FFileName;
	}

	public boolean getHashProtected() {
		return FHashProtected;
	}

	public byte[] getMediaType() {
		return FMediaType;
	}

	public boolean getMetaDataAvailable() {
		return FMetaDataAvailable;
	}

	/**
	 * Same as getTimestamp, including the null result for an out-of-range index.
	 */
	public final TElPKCS7TimestampAndCRL getTimestamps(int Index) {
		return getTimestamp(Index);
	}

	public void setHashProtected(boolean newValue) {
		FHashProtected = newValue;
	}

	public void setMetaDataAvailable(boolean newValue) {
		FMetaDataAvailable = newValue;
	}

	
}
