package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

/**
 * PKCS#7/CMS (RFC 5652) content-type identifiers and the ASN.1 readers and writers that
 * TElPKCS7Message and the message processors share: ContentInfo, SignerInfo, attributes and
 * IssuerAndSerialNumber.
 */
public final class SBPKCS7
{
	public static TByteArrayConst SB_OID_PKCS7_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_SIGNED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_ENVELOPED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_DIGESTED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_ENCRYPTED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_AUTHENTICATED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_COMPRESSED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_TIMESTAMPED_DATA = new TByteArrayConst();
	public static TByteArrayConst SB_OID_PKCS7_COMPRESSION_ZLIB = new TByteArrayConst();

	static
	{
		// id-data: 1.2.840.113549.1.7.1
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0001", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_DATA);
		// id-signedData: 1.2.840.113549.1.7.2
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0002", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_SIGNED_DATA);
		// id-envelopedData: 1.2.840.113549.1.7.3
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0003", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_ENVELOPED_DATA);
		// signedAndEnvelopedData (PKCS#7 v1.5): 1.2.840.113549.1.7.4
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0004", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_SIGNED_AND_ENVELOPED_DATA);
		// id-digestedData: 1.2.840.113549.1.7.5
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0005", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_DIGESTED_DATA);
		// id-encryptedData: 1.2.840.113549.1.7.6
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0007\u0006", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_ENCRYPTED_DATA);
		// id-ct-authData (RFC 5652): 1.2.840.113549.1.9.16.1.2
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u0002", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_AUTHENTICATED_DATA);
		// id-ct-compressedData (RFC 3274): 1.2.840.113549.1.9.16.1.9
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u0009", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_COMPRESSED_DATA);
		// id-ct-timestampedData (RFC 5544): 1.2.840.113549.1.9.16.1.31
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0001\u001f", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_TIMESTAMPED_DATA);
		// id-alg-zlibCompress (RFC 3274): 1.2.840.113549.1.9.16.3.8
		TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("\u002a\u0086\u0048\u0086\u00f7\r\u0001\u0009\u0010\u0003\u0008", (short) 0))).fpcDeepCopy(SB_OID_PKCS7_COMPRESSION_ZLIB);
	}

	/** The full encoding of a tag (the first pass sizes the buffer, the second fills it). */
	static final byte[] encodeTag(TElASN1CustomTag Tag)
	{
		byte[][] Buf = new byte[][] {SBUtils.emptyArray()};
		int[] Size = new int[] {0};
		Tag.saveToBuffer(Buf, Size);
		SBUtils.setLength(Buf, Size[0]);
		Tag.saveToBuffer(Buf, Size);
		SBUtils.setLength(Buf, Size[0]);
		return Buf[0];
	}

	/**
	 * Reads a ContentInfo-like SEQUENCE { contentType OID, [0] EXPLICIT content OPTIONAL }. The
	 * content type goes to ContentType[0]; each piece of content is added to Parts as a new data
	 * source owned by the caller: the bytes of a primitive OCTET STRING, the pieces of a
	 * constructed (multipart) one, or the whole encoding of any other content. When Raw is given,
	 * Raw[0] receives the multipart encoding that lies between the enveloped-content prefix and
	 * postfix (empty for single-part content).
	 */
	static final boolean readContentInfo(TElASN1ConstrainedTag Tag, byte[][] ContentType, ArrayList Parts, byte[][] Raw)
	{
		if (!Tag.checkType((byte) 48, true) || Tag.getCount() < 1 || !Tag.getField(0).checkType((byte) 6, false))
			return false;
		ContentType[0] = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
		if (Raw != null)
			Raw[0] = SBUtils.emptyArray();
		if (Tag.getCount() < 2)
			return true;
		TElASN1CustomTag Content = Tag.getField(1);
		if ((Content.getTagId() & 0x1f) != 0 || (Content.getTagId() & 0xc0) != 0x80)
			return false;
		if (!Content.getIsConstrained())
		{
			// implicitly tagged content: the [0] itself carries the bytes
			addPart(Parts, ((TElASN1SimpleTag) Content).getDataSource());
			return true;
		}
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Content;
		for (int I = 0; I < CTag.getCount(); I++)
		{
			TElASN1CustomTag Inner = CTag.getField(I);
			if (Inner.checkType((byte) 4, false))
				addPart(Parts, ((TElASN1SimpleTag) Inner).getDataSource());
			else if (Inner.checkType((byte) 0x24, true))
			{
				// constructed OCTET STRING: its primitive pieces, in order, make the content
				TElASN1ConstrainedTag Chunks = (TElASN1ConstrainedTag) Inner;
				for (int J = 0; J < Chunks.getCount(); J++)
				{
					if (!Chunks.getField(J).checkType((byte) 4, false))
						return false;
					addPart(Parts, ((TElASN1SimpleTag) Chunks.getField(J)).getDataSource());
				}
				if (Raw != null)
				{
					if (Inner.getUndefSize())
						Raw[0] = encodeTag(Inner);
					else
						for (int J = 0; J < Chunks.getCount(); J++)
							Raw[0] = SBUtils.sbConcatArrays(Raw[0], encodeTag(Chunks.getField(J)));
				}
			}
			else
			{
				TElASN1DataSource DS = new TElASN1DataSource();
				DS.init(encodeTag(Inner));
				Parts.add_2(DS);
			}
		}
		return true;
	}

	static final void addPart(ArrayList Parts, TElASN1DataSource Source)
	{
		TElASN1DataSource DS = new TElASN1DataSource();
		Source.clone(DS);
		Parts.add_2(DS);
	}

	static final void freeParts(ArrayList Parts)
	{
		for (int I = 0; I < Parts.getCount(); I++)
			((TElASN1DataSource) Parts.getItem(I)).Free();
		Parts.clear();
	}

	/** Reads the encapsulated content of signed data into its content parts. */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7SignedData SignedData, byte[][] ContentType)
	{
		ArrayList Parts = new ArrayList();
		byte[][] Raw = new byte[][] {SBUtils.emptyArray()};
		try
		{
			if (!readContentInfo(Tag, ContentType, Parts, Raw))
				return false;
			SignedData.clearContentParts();
			for (int I = 0; I < Parts.getCount(); I++)
				SignedData.addContentPart((TElASN1DataSource) Parts.getItem(I));
			SignedData.FIsMultipart = (Raw[0] != null ? Raw[0].length : 0) > 0;
			SignedData.FRawMultipartContent = Raw[0];
			return true;
		}
		finally
		{
			freeParts(Parts);
			SBUtils.freeAndNil(new Object[] {Parts});
		}
	}

	/** Reads the encapsulated content of authenticated data into its content parts. */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, TElPKCS7AuthenticatedData AuthData, byte[][] ContentType)
	{
		ArrayList Parts = new ArrayList();
		try
		{
			if (!readContentInfo(Tag, ContentType, Parts, null))
				return false;
			AuthData.clearContentParts();
			for (int I = 0; I < Parts.getCount(); I++)
				AuthData.addContentPart((TElASN1DataSource) Parts.getItem(I));
			return true;
		}
		finally
		{
			freeParts(Parts);
			SBUtils.freeAndNil(new Object[] {Parts});
		}
	}

	/**
	 * Copies the content of a ContentInfo into Buffer[0]. Size[0] is the room on entry and the
	 * content length on return; false when the room is too small or the structure is invalid.
	 */
	public static final boolean processContentInfo(TElASN1ConstrainedTag Tag, byte[][] Buffer, int[] Size, byte[][] ContentType)
	{
		ArrayList Parts = new ArrayList();
		try
		{
			if (!readContentInfo(Tag, ContentType, Parts, null))
				return false;
			byte[] Content = SBUtils.emptyArray();
			for (int I = 0; I < Parts.getCount(); I++)
				Content = SBUtils.sbConcatArrays(Content, ((TElASN1DataSource) Parts.getItem(I)).toBuffer());
			int Len = Content != null ? Content.length : 0;
			if (Size[0] < Len || (Buffer[0] != null ? Buffer[0].length : 0) < Len)
			{
				Size[0] = Len;
				return false;
			}
			SBUtils.sbMove(Content, 0, Buffer[0], 0, Len);
			Size[0] = Len;
			return true;
		}
		finally
		{
			freeParts(Parts);
			SBUtils.freeAndNil(new Object[] {Parts});
		}
	}

	/**
	 * Reads attributes (a SET, or an implicitly tagged one) of SEQUENCE { OID, SET OF value }.
	 * Each value and each attribute SEQUENCE is kept as its full encoding.
	 */
	public static final int processAttributes(TElASN1CustomTag Tag, TElPKCS7Attributes Attributes)
	{
		if (!Tag.getIsConstrained())
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag;
		Attributes.clear();
		for (int I = 0; I < CTag.getCount(); I++)
		{
			if (!CTag.getField(I).checkType((byte) 48, true))
				return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
			TElASN1ConstrainedTag AttrTag = (TElASN1ConstrainedTag) CTag.getField(I);
			if (AttrTag.getCount() != 2 || !AttrTag.getField(0).checkType((byte) 6, false) || !AttrTag.getField(1).checkType((byte) 49, true))
				return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ATTRIBUTES;
			int Index = Attributes.getCount();
			Attributes.setCount(Index + 1);
			Attributes.setAttribute(Index, ((TElASN1SimpleTag) AttrTag.getField(0)).getContent());
			Attributes.setRawAttributeSequence(Index, encodeTag(AttrTag));
			TElASN1ConstrainedTag Values = (TElASN1ConstrainedTag) AttrTag.getField(1);
			for (int J = 0; J < Values.getCount(); J++)
				Attributes.getValue(Index).add(encodeTag(Values.getField(J)));
		}
		return 0;
	}

	/** Reads IssuerAndSerialNumber ::= SEQUENCE { issuer Name, serialNumber INTEGER }. */
	public static final int processIssuerAndSerialNumber(TElASN1CustomTag Tag, TElPKCS7Issuer Issuer)
	{
		if (!Tag.checkType((byte) 48, true))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag;
		if (CTag.getCount() != 2 || !CTag.getField(0).checkType((byte) 48, true) || !CTag.getField(1).checkType((byte) 2, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		if (!Issuer.getIssuer().loadFromTag((TElASN1ConstrainedTag) CTag.getField(0), false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_ISSUER;
		Issuer.setSerialNumber(((TElASN1SimpleTag) CTag.getField(1)).getContent());
		Issuer.setIssuerType(TSBPKCS7IssuerType.itIssuerAndSerialNumber);
		return 0;
	}

	public static final void saveIssuerAndSerialNumber(TElASN1ConstrainedTag Tag, TElPKCS7Issuer Issuer)
	{
		Tag.setTagId((byte) 48);
		Issuer.getIssuer().saveToTag((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)));
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 2);
		STag.setContent(SBUtils.cloneArray(Issuer.getSerialNumber()));
	}

	/**
	 * Reads SignerInfo ::= SEQUENCE { version, sid, digestAlgorithm, [0] signedAttrs OPTIONAL,
	 * signatureAlgorithm, signature, [1] unsignedAttrs OPTIONAL } (RFC 5652, 5.3). The signed
	 * attributes are also kept re-tagged as a SET, which is what the signature covers; the encoded
	 * SignerInfo and its fields before the unsigned attributes are kept for archival hashing.
	 */
	public static final int processSignerInfo(TElASN1CustomTag Tag, TElPKCS7Signer Signer)
	{
		if (!Tag.checkType((byte) 48, true))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag) Tag;
		if (CTag.getCount() < 5 || !CTag.getField(0).checkType((byte) 2, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		byte[] Version = ((TElASN1SimpleTag) CTag.getField(0)).getContent();
		if ((Version != null ? Version.length : 0) != 1 || (Version[0] & 0xff) > 3)
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO_VERSION;
		Signer.FVersion = Version[0] & 0xff;
		int result;
		TElASN1CustomTag Sid = CTag.getField(1);
		if (Sid.checkType((byte) 0x80, false))
		{
			Signer.FIssuer.setSubjectKeyIdentifier(((TElASN1SimpleTag) Sid).getContent());
			Signer.FIssuer.setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
		}
		else
		{
			result = processIssuerAndSerialNumber(Sid, Signer.FIssuer);
			if (result != 0)
				return result;
		}
		byte[][] Alg = new byte[][] {Signer.FDigestAlgorithm};
		byte[][] Params = new byte[][] {Signer.FDigestAlgorithmParams};
		result = SBPKCS7Utils.processAlgorithmIdentifier(CTag.getField(2), Alg, Params, false);
		if (result != 0)
			return result;
		Signer.FDigestAlgorithm = Alg[0];
		Signer.FDigestAlgorithmParams = Params[0];
		Signer.FArchivalEncodedValue = SBUtils.sbConcatArrays(encodeTag(CTag.getField(0)), encodeTag(Sid), encodeTag(CTag.getField(2)));
		int Index = 3;
		Signer.FAuthenticatedAttributes.clear();
		Signer.FAuthenticatedAttributesPlain = SBUtils.emptyArray();
		if (CTag.getField(Index).checkType((byte) 0xa0, true))
		{
			result = processAttributes(CTag.getField(Index), Signer.FAuthenticatedAttributes);
			if (result != 0)
				return result;
			byte[] Plain = encodeTag(CTag.getField(Index));
			Signer.FArchivalEncodedValue = SBUtils.sbConcatArrays(Signer.FArchivalEncodedValue, Plain);
			// the signature covers the attributes with their universal SET tag
			Plain[0] = (byte) 49;
			Signer.FAuthenticatedAttributesPlain = Plain;
			Index++;
		}
		if (CTag.getCount() < Index + 2 || !CTag.getField(Index + 1).checkType((byte) 4, false))
			return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
		Alg[0] = Signer.FDigestEncryptionAlgorithm;
		Params[0] = Signer.FDigestEncryptionAlgorithmParams;
		result = SBPKCS7Utils.processAlgorithmIdentifier(CTag.getField(Index), Alg, Params, false);
		if (result != 0)
			return result;
		Signer.FDigestEncryptionAlgorithm = Alg[0];
		Signer.FDigestEncryptionAlgorithmParams = Params[0];
		Signer.FWriteNullInDigestEncryptionAlgID = (Params[0] != null ? Params[0].length : 0) > 0;
		Signer.FEncryptedDigest = ((TElASN1SimpleTag) CTag.getField(Index + 1)).getContent();
		Signer.FArchivalEncodedValue = SBUtils.sbConcatArrays(Signer.FArchivalEncodedValue, encodeTag(CTag.getField(Index)), encodeTag(CTag.getField(Index + 1)));
		Index += 2;
		Signer.FUnauthenticatedAttributes.clear();
		if (CTag.getCount() > Index)
		{
			if (!CTag.getField(Index).checkType((byte) 0xa1, true))
				return SBPKCS7Utils.SB_PKCS7_ERROR_INVALID_SIGNER_INFO;
			result = processAttributes(CTag.getField(Index), Signer.FUnauthenticatedAttributes);
			if (result != 0)
				return result;
		}
		Signer.FEncodedValue = encodeTag(CTag);
		return 0;
	}

	/** Writes Signer as a SignerInfo SEQUENCE into Tag; the inverse of processSignerInfo. */
	public static final void saveSignerInfo(TElASN1ConstrainedTag Tag, TElPKCS7Signer Signer)
	{
		Tag.setTagId((byte) 48);
		TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 2);
		STag.setContent(SBUtils.getByteArrayFromByte((byte) (Signer.FVersion & 0xff)));
		if (Signer.FIssuer.getIssuerType().fpcOrdinal() == 1)
		{
			STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
			STag.setTagId((byte) 0x80);
			STag.setContent(SBUtils.cloneArray(Signer.FIssuer.getSubjectKeyIdentifier()));
		}
		else
			saveIssuerAndSerialNumber((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), Signer.FIssuer);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), Signer.FDigestAlgorithm, Signer.FDigestAlgorithmParams, (byte) 0, true);
		if (Signer.FAuthenticatedAttributes.getCount() > 0)
			SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), Signer.FAuthenticatedAttributes, (byte) 0xa0);
		SBPKCS7Utils.saveAlgorithmIdentifier((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), Signer.FDigestEncryptionAlgorithm, Signer.FDigestEncryptionAlgorithmParams, (byte) 0, Signer.FWriteNullInDigestEncryptionAlgID);
		STag = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
		STag.setTagId((byte) 4);
		STag.setContent(SBUtils.cloneArray(Signer.FEncryptedDigest));
		if (Signer.FUnauthenticatedAttributes.getCount() > 0)
			SBPKCS7Utils.saveAttributes((TElASN1ConstrainedTag) Tag.getField(Tag.addField(true)), Signer.FUnauthenticatedAttributes, (byte) 0xa1);
	}

	public static final void raisePKCS7Error(int ErrorCode) throws EElPKCS7Error
	{
		throw new EElPKCS7Error(ErrorCode, "PKCS#7 error %d", ErrorCode);
	}
}
