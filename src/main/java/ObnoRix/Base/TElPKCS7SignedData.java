/*
 * Holds the parts of a PKCS#7 signed-data structure: signers, certificate, CRL and OCSP storages,
 * a content type, and the content as a list of ASN.1 data sources. Whole-structure saving is
 * delegated to FOwner, which builds the tag tree; this class then writes its first field to a
 * buffer or stream. preSerialize caches encoded certificate and CRL blocks, plus the bytes that go
 * before and after the content. The object owns its storages, signers and content parts and frees
 * them in Destroy; FOwner must be set before any save or preSerialize call, because each of them
 * dereferences it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS7SignedData extends TObject implements IElPKCS7SignedDataCommon  {
	/**
	 * Builds the signed-data tags, certificates and CRLs during saves and serialization; never
	 * assigned in this class, so it must be set from outside first.
	 */
	TElPKCS7Message FOwner;
	int FVersion;
	TElMemoryCRLStorage FCRLStorage;
	TElOCSPResponseStorage FOCSPStorage;
	/**
	 * Cached encoded certificate block from serializeCertsAndCRLs; stays null until that runs and
	 * becomes empty when the storage is empty.
	 */
	byte[] FEncodedCertificates;
	byte[] FEncodedCRLs;
	/**
	 * Encoded bytes that precede and follow the content octets, filled by
	 * serializeEnvelopedContent so the content can be written between them.
	 */
	byte[] FEnvelopedContentPrefix;
	byte[] FEnvelopedContentPostfix;
	TElMemoryCertStorage FCertStorage;
	ArrayList FSignerList;
	boolean FIsMultipart;
	byte[] FContentType;
	ArrayList FContentParts;
	byte[] FRawMultipartContent;
	boolean FPreserveCachedContent;
	/**
	 * Stream offsets recorded by the content-write callbacks; the stream exists only while
	 * serializeEnvelopedContent is writing.
	 */
	long FCurrContentSerializationStartOffset;
	long FCurrContentSerializationEndOffset;
	TElMemoryStream FCurrContentSerializationStream;
	/**
	 * When true and a cached certificate or CRL block is non-empty, serializeCertsAndCRLs keeps
	 * the cache instead of re-encoding.
	 */
	boolean FPreserveCachedElements;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElPKCS7SignedData() {
		super();
		FCertStorage = new TElMemoryCertStorage(null);
		FCRLStorage = new TElMemoryCRLStorage();
		FOCSPStorage = new TElOCSPResponseStorage();
		FSignerList = new ArrayList();
		FContentParts = new ArrayList();
		FIsMultipart = false;
		// setLength takes a one-element array so it can replace the array, and the result is
		// copied back into the field; the same pattern recurs throughout.
		byte[][] rawContentRef = {FRawMultipartContent};
		SBUtils.setLength(rawContentRef, 0);
		FRawMultipartContent = rawContentRef[0];
		FPreserveCachedContent = false;
		FPreserveCachedElements = false;
	}

	@Override
	public void Destroy()  {
		// Content parts are freed one by one before the list itself is freed.
		clearContentParts();
		{Object[] freeTVar = {FContentParts}; SBUtils.freeAndNil(freeTVar); FContentParts =(ArrayList)freeTVar[0];}
		{Object[] freeTVar = {FCertStorage}; SBUtils.freeAndNil(freeTVar); FCertStorage =(TElMemoryCertStorage)freeTVar[0];}
		{Object[] freeTVar = {FCRLStorage}; SBUtils.freeAndNil(freeTVar); FCRLStorage =(TElMemoryCRLStorage)freeTVar[0];}
		{Object[] freeTVar = {FOCSPStorage}; SBUtils.freeAndNil(freeTVar); FOCSPStorage =(TElOCSPResponseStorage)freeTVar[0];}

		// Frees the front signer and then removes it, so each signer is freed once and the loop
		// ends when the list is empty.
		while (FSignerList.getCount() > 0)  {
			((TElPKCS7Signer)(FSignerList.getItem(0))).Free();
			FSignerList.removeAt(0);
		}

		{Object[] freeTVar = {FSignerList}; SBUtils.freeAndNil(freeTVar); FSignerList =(ArrayList)freeTVar[0];}
		byte[][] certsRef = {FEncodedCertificates};
		byte[][] crlsRef = {FEncodedCRLs};
		byte[][] prefixRef = {FEnvelopedContentPrefix};
		byte[][] postfixRef = {FEnvelopedContentPostfix};
		byte[][] contentTypeRef = {FContentType};
		byte[][] rawContentRef = {FRawMultipartContent};
		// Each field is passed by reference so releaseArrays can replace it, and the results are
		// written back before the base destructor runs.
		SBUtils.releaseArrays(certsRef, 
			crlsRef, prefixRef, postfixRef, contentTypeRef, rawContentRef);
		FEncodedCertificates = certsRef[0];
		FEncodedCRLs = crlsRef[0];
		FEnvelopedContentPrefix = prefixRef[0];
		FEnvelopedContentPostfix = postfixRef[0];
		FContentType = contentTypeRef[0];
		FRawMultipartContent = rawContentRef[0];

		super.Destroy();
	}

	@Override
	public final int getSignerCount() {
		return FSignerList.getCount();
	}

	@Override
	public final TElPKCS7Signer getSigner(int index) {
		TElPKCS7Signer result;
		result = (TElPKCS7Signer)(FSignerList.getItem(index));
		return result;
	}

	public final int addSigner() {
		int result;
		// Returns the new signer's list index; the list owns the signer, which removeSigner or
		// Destroy frees.
		result = FSignerList.add_2(new TElPKCS7Signer());
		return result;
	}

	public final boolean removeSigner(int index) {
		boolean result;
		// Returns false when index is at or past the end, e.g. index 2 with two signers; otherwise
		// the signer is freed and then removed.
		if (FSignerList.getCount() <= index)  {
			result = false;
			return result;
		}

		((TElPKCS7Signer)(FSignerList.getItem(index))).Free();
		FSignerList.removeAt(index);
		result = true;
		return result;
	}

	final int addContentPart(TElASN1DataSource dataSource) {
		int result;
		// The given source is cloned into a new one, so the caller keeps ownership of dataSource.
		TElASN1DataSource ds = new TElASN1DataSource();
		dataSource.clone(ds);
		result = FContentParts.add_2(ds);
		return result;
	}

	public final int addContentPart() {
		int result;
		result = FContentParts.add_2(new TElASN1DataSource());
		return result;
	}

	final int addContentPart(byte[] data) {
		int result;
		TElASN1DataSource ds = new TElASN1DataSource();
		ds.init(data);
		result = FContentParts.add_2(ds);
		return result;
	}

	final int addContentPart(byte[] buffer, int startIndex, int size) {
		int result;
		TElASN1DataSource ds = new TElASN1DataSource();
		ds.init(buffer, startIndex, size);
		result = FContentParts.add_2(ds);
		return result;
	}

	public final void clearContentParts() {
		int index;

		// Frees every part, then clears the list; the list itself stays usable for new parts.
		for (int tempForEndVar3 = FContentParts.getCount() - 1, index1 = 0;
				index1 <= tempForEndVar3;
				index1++)  {
			index = index1;
			((TElASN1DataSource)(FContentParts.getItem(index))).Free();
		}

		FContentParts.clear();
	}

	public final TElASN1DataSource getContentPart(int index) {
		TElASN1DataSource result;
		result = (TElASN1DataSource)(FContentParts.getItem(index));
		return result;
	}

	public final int getContentPartCount() {
		int result;
		result = FContentParts.getCount();
		return result;
	}

	public final byte[] getContent() {
		byte[] result;
		int index;
		// With no parts the result is an empty array.
		result = SBUtils.emptyArray();

		for (int tempForEndVar9 = getContentPartCount() - 1, index1 = 0;
				index1 <= tempForEndVar9;
				index1++)  {
			index = index1;
			byte[] tmp = result;
			// Appends parts in list order, e.g. parts of 3 and 5 bytes give one 8-byte array; the
			// previous intermediate array is released after each step.
			result = SBUtils.sbConcatArrays(result, getContentPart(index).toBuffer());
			// release the previous intermediate buffer
			byte[][] tmpRef = {tmp};
			SBUtils.releaseArray(tmpRef);
		}

		return result;
	}

	public final void setContent(byte[] value) {
		// Replaces all parts with a single part holding value.
		clearContentParts();
		addContentPart(value);
	}

	@Override
	public final byte[] getContentType() {
		byte[] result;
		// Returns the stored array itself, while the setter stores a clone.
		result = FContentType;
		return result;
	}

	@Override
	public final void setContentType(byte[] value) {
		FContentType = SBUtils.cloneArray(value);
	}

	public final TElASN1DataSource getDataSource() {
		TElASN1DataSource result;
		// Creates an empty first part when none exists, so callers such as
		// serializeEnvelopedContent always get a part at index 0.
		if (getContentPartCount() == 0)  {
			FContentParts.add_2(new TElASN1DataSource());
		}

		result = getContentPart(0);
		return result;
	}

	/**
	 * size[0] is the capacity on entry and receives the size the field reports. If the owner
	 * produces no fields, the method returns false and leaves buffer and size untouched.
	 */
	public final boolean saveToBuffer(byte[][] buffer, int startIndex, int[] size) {
		boolean result;
		byte[] buf;
		TElASN1CustomTag field;
		TElASN1ConstrainedTag tag;
		tag = null;
		buf = new byte[0];
		result = false;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveSignedData(tag);

			if (tag.getCount() > 0)  {
				byte[][] bufRef = {buf};
				// A temporary buffer of the caller's capacity is filled first, so buffer[0] is
				// changed only when encoding succeeds.
				SBUtils.setLength(bufRef, size[0]);
				buf = bufRef[0];
				field = tag.getField(0);
				int[] fieldSize = {size[0]};
				result = field.saveToBuffer(bufRef, fieldSize);
				buf = bufRef[0];
				size[0] = fieldSize[0];

				if (result)  {
					// buffer[0] must have size[0] bytes of room from startIndex.
					SBUtils.sbMove(buf, 0, buffer[0], startIndex, size[0]);
				}

				SBUtils.releaseArray(new byte[][]{buf});
			}
		}
		finally
		{
			{Object[] freeTVar = {tag}; SBUtils.freeAndNil(freeTVar); tag =(TElASN1ConstrainedTag)freeTVar[0];}
		}

		return result;
	}

	public final boolean saveToBuffer(byte[] buffer, int startIndex, TSBInteger size) {
		boolean result;
		int tmp;
		tmp = size.value;
		int[] sizeRef = {tmp};
		// The caller's array is wrapped rather than replaced, so the copy into it at startIndex is
		// what reaches the caller; the size is copied back into the TSBInteger.
		result = saveToBuffer(new byte[][]{buffer}, startIndex, sizeRef);
		tmp = sizeRef[0];
		size.value = tmp;
		return result;
	}

	public final void saveToStream(TElStream stream) {
		TElASN1ConstrainedTag tag;
		tag = null;
		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			FOwner.saveSignedData(tag);
			// Writes only the first field of the owner's tag, and nothing if the tag is empty.
			if (tag.getCount() > 0)  {
				tag.getField(0).saveToStream(stream);
			}

		}
		finally
		{
			{Object[] freeTVar = {tag}; SBUtils.freeAndNil(freeTVar); tag =(TElASN1ConstrainedTag)freeTVar[0];}
		}
	}

	@Override
	public final void preSerialize(boolean serializeContent, boolean serializeCertsAndCrls) {
		if (serializeCertsAndCrls)  {
			serializeCertsAndCRLs();
		}

		if (serializeContent)  {
			serializeEnvelopedContent();
		}

	}

	final void serializeCertsAndCRLs() {
		byte[] buf;
		int size;
		TElASN1ConstrainedTag tag;
		buf = new byte[0];
		size = 0;
		tag = null;

		// Skips re-encoding only when the preserve flag is set and at least one cached block is
		// non-empty; if both are empty, encoding proceeds even with the flag set.
		if (((FEncodedCertificates!= null ? FEncodedCertificates.length : 0) > 0 || (FEncodedCRLs!= null ? FEncodedCRLs.length : 0) > 0) && FPreserveCachedElements)  {
			return;
		}

		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			byte[][] bufRef;
			int[] sizeRef;
			if (FCertStorage.getCount() <= 0)  {
				FEncodedCertificates = SBUtils.emptyArray();
			}
			else  {
				FOwner.saveCertificates(FCertStorage, tag);
				// 0xA0 marks a constructed context-specific tag 0 around the certificate set.
				tag.setTagId((byte)0xA0);
				size = 0;
				// the first call only reports the required size
				bufRef = new byte[][]{buf};
				sizeRef = new int[]{size};
				// The first call with size 0 reports the needed length; the buffer is resized, the
				// second call writes, and the buffer is then trimmed to the written size.
				tag.saveToBuffer(bufRef, 0, sizeRef);
				buf = bufRef[0];
				size = sizeRef[0];
				bufRef = new byte[][]{buf};
				SBUtils.setLength(bufRef, size);
				buf = bufRef[0];
				bufRef = new byte[][]{buf};
				sizeRef = new int[]{size};
				tag.saveToBuffer(bufRef, 0, sizeRef);
				buf = bufRef[0];
				size = sizeRef[0];
				bufRef = new byte[][]{buf};
				SBUtils.setLength(bufRef, size);
				buf = bufRef[0];
				FEncodedCertificates = SBUtils.cloneArray(buf);
			}

			// Clearing drops the certificate fields so the CRL block starts from an empty tag.
			tag.clear();

			// The CRL block is built when either CRL or OCSP storage has entries; both go into one
			// context-specific constructed tag 1 (0xA1).
			if (FCRLStorage.getCount() <= 0 && FOCSPStorage.getCount() <= 0)  {
				FEncodedCRLs = SBUtils.emptyArray();
			}
			else  {
				FOwner.saveCRLs(FCRLStorage, FOCSPStorage, tag);
				tag.setTagId((byte)0xA1);
				size = 0;
				// the first call only reports the required size
				bufRef = new byte[][]{buf};
				sizeRef = new int[]{size};
				tag.saveToBuffer(bufRef, 0, sizeRef);
				buf = bufRef[0];
				size = sizeRef[0];
				bufRef = new byte[][]{buf};
				SBUtils.setLength(bufRef, size);
				buf = bufRef[0];
				bufRef = new byte[][]{buf};
				sizeRef = new int[]{size};
				tag.saveToBuffer(bufRef, 0, sizeRef);
				buf = bufRef[0];
				size = sizeRef[0];
				bufRef = new byte[][]{buf};
				SBUtils.setLength(bufRef, size);
				FEncodedCRLs = SBUtils.cloneArray(bufRef[0]);
			}

		}
		finally
		{
			{Object[] freeTVar = {tag}; SBUtils.freeAndNil(freeTVar); tag =(TElASN1ConstrainedTag)freeTVar[0];}
		}
	}

	/**
	 * Called while the sequence is written to record where the content tag starts writing its
	 * content.
	 */
	final void handleContentTagContentWriteBegin(TObject sender) {
		FCurrContentSerializationStartOffset = FCurrContentSerializationStream.getPosition();
	}

	/**
	 * Records where the content tag finishes its content, which marks the start of the postfix.
	 */
	final void handleContentTagContentWriteEnd(TObject sender) {
		FCurrContentSerializationEndOffset = FCurrContentSerializationStream.getPosition();
	}

	final void serializeEnvelopedContent() {
		TElASN1ConstrainedTag cTag;
		TElASN1ConstrainedTag cTagSeq;
		byte[] prefix;
		byte[] suffix;
		TElASN1SimpleTag sTag;
		prefix = new byte[0];
		suffix = new byte[0];
		cTag = null;
		cTagSeq = TElASN1ConstrainedTag.createInstance();
		sTag = null;
		try
		{

			// 48 is the ASN.1 SEQUENCE tag and 6 the OBJECT IDENTIFIER tag holding the content
			// type.
			cTagSeq.setTagId((byte)48);
			sTag = (TElASN1SimpleTag)(cTagSeq.getField(cTagSeq.addField(false)));
			sTag.setTagId((byte)6);

			// An empty or null content type falls back to the PKCS#7 data OID.
			if ((FContentType!= null ? FContentType.length : 0) <= 0)  {
				sTag.setContent(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			}
			else  {
				sTag.setContent(SBUtils.cloneArray(FContentType));
			}

			// Empty content: the prefix is just the sequence with the OID and the postfix is
			// empty.
			if (getDataSource().getSize() <= 0)  {
				cTagSeq.setUndefSize(FOwner.getUseUndefSize());
				{
					int size = 0;
					// the first call only reports the required size
					byte[][] prefixRef = {prefix};
					int[] sizeRef = {size};
					cTagSeq.saveToBuffer(prefixRef, 0, sizeRef);
					prefix = prefixRef[0];
					size = sizeRef[0];
					prefixRef = new byte[][]{prefix};
					SBUtils.setLength(prefixRef, size);
					prefix = prefixRef[0];
					prefixRef = new byte[][]{prefix};
					sizeRef = new int[]{size};
					cTagSeq.saveToBuffer(prefixRef, 0, sizeRef);
					prefix = prefixRef[0];
					size = sizeRef[0];
					prefixRef = new byte[][]{prefix};
					SBUtils.setLength(prefixRef, size);
					prefix = prefixRef[0];
				}
				FEnvelopedContentPrefix = SBUtils.cloneArray(prefix);
				FEnvelopedContentPostfix = SBUtils.emptyArray();
			}
			else  {
				// Explicit form wraps the content in a constructed [0] holding an OCTET STRING
				// (tag 4); implicit form puts the content straight into a simple tag with id 0xA0.
				if (!FOwner.getUseImplicitContent())  {
					cTag = (TElASN1ConstrainedTag)(cTagSeq.getField(cTagSeq.addField(true)));
					cTag.setTagId((byte)0xA0);
					cTag.setUndefSize(FOwner.getUseUndefSize());
					sTag = (TElASN1SimpleTag)(cTag.getField(cTag.addField(false)));
					sTag.setTagId((byte)4);
					getDataSource().cloneVirtual(sTag.getDataSource());
				}
				else  {
					sTag = (TElASN1SimpleTag)(cTagSeq.getField(cTagSeq.addField(false)));
					sTag.setTagId((byte)0xA0);
					getDataSource().cloneVirtual(sTag.getDataSource());
				}

				// record where the content starts and ends in the serialized stream
				sTag.setOnContentWriteBegin(new TNotifyEvent(this, "handleContentTagContentWriteBegin", new Class[]{TObject.class}));
				sTag.setOnContentWriteEnd(new TNotifyEvent(this, "handleContentTagContentWriteEnd", new Class[]{TObject.class}));
				// The offsets are reset before writing, so values from an earlier call are not
				// reused.
				sTag.getDataSource().setSkipVirtualData(true);
				cTagSeq.setUndefSize(FOwner.getUseUndefSize());
				FCurrContentSerializationStartOffset = 0;
				FCurrContentSerializationEndOffset = 0;
				FCurrContentSerializationStream = new TElMemoryStream();
				try
				{
					cTagSeq.saveToStream(FCurrContentSerializationStream);
					byte[][] prefixRef = {prefix};
					// The prefix is the stream bytes before the start offset and the postfix the
					// bytes from the end offset on, e.g. a 40-byte stream with start 15 and end 38
					// gives 15 prefix bytes and 2 postfix bytes.
					SBUtils.setLength(prefixRef, (int)(FCurrContentSerializationStartOffset));
					prefix = prefixRef[0];
					FCurrContentSerializationStream.setPosition(0);
					FCurrContentSerializationStream.read(prefix, 0, (prefix!= null ? prefix.length : 0));
					byte[][] suffixRef = {suffix};
					SBUtils.setLength(suffixRef, (int)(FCurrContentSerializationStream.getLength() - FCurrContentSerializationEndOffset));
					suffix = suffixRef[0];
					FCurrContentSerializationStream.setPosition(FCurrContentSerializationEndOffset);
					FCurrContentSerializationStream.read(suffix, 0, (suffix!= null ? suffix.length : 0));
					FEnvelopedContentPrefix = SBUtils.cloneArray(prefix);
					FEnvelopedContentPostfix = SBUtils.cloneArray(suffix);
				}
				finally
				{
					{Object[] freeTVar = {FCurrContentSerializationStream}; SBUtils.freeAndNil(freeTVar); FCurrContentSerializationStream =(TElMemoryStream)freeTVar[0];}
				}
			}

		}
		finally
		{
			{Object[] freeTVar = {cTagSeq}; SBUtils.freeAndNil(freeTVar); cTagSeq =(TElASN1ConstrainedTag)freeTVar[0];}
		}
	}

    /**
     * Called once from the static initializer; it does nothing.
     */
    public static void fpc_init_typed_consts_helper  () {
    }
public boolean getIsMultipart() {
    return FIsMultipart;
}
public byte[] getRawMultipartContent() {
    return FRawMultipartContent;
}
/**
 * The cached encodings below are returned as stored, not copied, and stay null until preSerialize
 * fills them.
 */
@Override
public final byte[] getEncodedCertificates() {
    return FEncodedCertificates;
}
@Override
public final byte[] getEncodedCRLs() {
    return FEncodedCRLs;
}
@Override
public final byte[] getEnvelopedContentPrefix() {
    return FEnvelopedContentPrefix;
}
@Override
public final byte[] getEnvelopedContentPostfix() {
    return FEnvelopedContentPostfix;
}
/**
 * The storages are owned by this object and freed in Destroy, so callers must not free them.
 */
@Override
public final TElMemoryCertStorage getCertificates() {
    return FCertStorage;
}
@Override
public final TElMemoryCRLStorage getCRLs() {
    return FCRLStorage;
}
@Override
public final TElOCSPResponseStorage getOCSPs() {
    return FOCSPStorage;
}
public boolean getPreserveCachedContent() {
    return FPreserveCachedContent;
}
public void setPreserveCachedContent(boolean value) {
    FPreserveCachedContent = value;
}
public boolean getPreserveCachedElements() {
    return FPreserveCachedElements;
}
public void setPreserveCachedElements(boolean value) {
    FPreserveCachedElements = value;
}
/**
 * Stored and returned only; this class's encoding methods do not read it.
 */
public int getVersion() {
    return FVersion;
}
public void setVersion(int value) {
    FVersion = value;
}
}
