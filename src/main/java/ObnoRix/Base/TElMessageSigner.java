/*
 * Builds PKCS#7 signed-data messages. Both sign overloads clear the error text, wrap their input
 * in an ASN.1 data source and call buildMessage. buildMessage hashes the content once and adds one
 * signer through fillSigner for each certificate with a private key. It then optionally adds every
 * storage certificate and attaches the content unless the signature is detached. fillSigner copies
 * the caller's signed attributes, adds the signing time, content type and message digest, and
 * RSA-signs either the content digest or the digest of the encoded attributes. The setters must
 * configure the signer before sign is called.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The processing class for creating PKCS#7 signatures (signed data). Every certificate of the
 * storage that has a private key signs; the signatures are what TElMessageVerifier checks.
 */
public class TElMessageSigner extends TElMessageProcessor
{
	/**
	 * The signing certificates and, with IncludeCertificates, the certificates put into the
	 * message. Not owned.
	 */
	TElCustomCertStorage FCertStorage;
	/**
	 * Signed attributes set by the caller. They are copied into each signer; the content-type and
	 * message-digest attributes are added there whenever a signer has signed attributes.
	 */
	TElPKCS7Attributes FAuthenticatedAttributes = new TElPKCS7Attributes();
	/**
	 * A numeric algorithm id that getOIDByHashAlgorithm maps to an OID. The same algorithm hashes
	 * both the content and the encoded signed attributes.
	 */
	int FHashAlgorithm;
	/**
	 * When true, every storage certificate is added to the message, whether it signs or not.
	 */
	boolean FIncludeCertificates;
	/**
	 * Passed to the message before anything else is set on it.
	 */
	boolean FUseUndefSize;
	/** Content type of the signed content; empty means id-data. */
	byte[] FContentType;
	/** Bit 16 inserts a signing-time attribute holding FSigningTime. */
	short FSigningOptions;
	/**
	 * Defaults to the moment of construction and is read only when signing-option bit 16 is set.
	 */
	Date FSigningTime;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElMessageSigner()
	{
		this(null);
	}

	/**
	 * Sets the defaults: certificates included, undefined size, an empty content type (meaning
	 * id-data), no signing options and the current time as signing time.
	 */
	public TElMessageSigner(TObject AOwner)
	{
		FErrorInfo = "";
		// SHA-1
		FHashAlgorithm = 28929;
		FIncludeCertificates = true;
		FUseUndefSize = true;
		FContentType = SBUtils.emptyArray();
		FSigningOptions = 0;
		FSigningTime = SBUtils.utcNow();
	}

	@Override
	public void Destroy()
	{
		// The attribute list is owned and freed here; reading the slot back stores freeAndNil's
		// result in the field.
		Object[] attrsRef = {FAuthenticatedAttributes};
		SBUtils.freeAndNil(attrsRef);
		FAuthenticatedAttributes = (TElPKCS7Attributes) attrsRef[0];
		// The cert storage belongs to the caller, so it is only released, not freed.
		FCertStorage = null;
		super.Destroy();
	}

	/**
	 * <p>Signs InBuffer. With Detached the message carries no content.
	 *
	 * @param OutSize before the call the room in OutBuffer, after it the size of the message. When
	 *                the room is too small, 8196 is returned and OutSize holds the size needed.
	 *
	 * @return 0 on success, an error code otherwise.
	 */
	public int sign(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, boolean Detached)
		throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError,
		EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError,
		EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result;
		SBUtils.checkLicenseKey();
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
			SBMessages.tickCounter();
		// The error text is cleared on every call, so it reflects this signing attempt.
		FErrorInfo = "";
		TElASN1DataSource DataSource = new TElASN1DataSource();
		TElPKCS7Message Msg = new TElPKCS7Message();
		try
		{
			// A null buffer is signed as empty content.
			DataSource.init(InBuffer != null ? InBuffer : SBUtils.emptyArray());
			result = buildMessage(Msg, DataSource, Detached);
			// Saving runs only after a successful build, and a false return from saveToBuffer
			// becomes 8196.
			if (result == 0 && !Msg.saveToBuffer(OutBuffer, OutSize))
				result = 8196;
		}
		finally
		{
			// Both objects are freed whatever the result, including when an exception is thrown.
			SBUtils.freeAndNil(new Object[] {Msg});
			SBUtils.freeAndNil(new Object[] {DataSource});
		}
		return result;
	}

	/**
	 * <p>Signs InCount bytes of InStream from its current position (0 means up to its end) and
	 * writes the message to OutStream.
	 *
	 * @return 0 on success, an error code otherwise.
	 */
	public final int sign(TElStream InStream, TElStream OutStream, boolean Detached, long InCount)
		throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError,
		EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError,
		EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int result;
		SBUtils.checkLicenseKey();
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
			SBMessages.tickCounter();
		FErrorInfo = "";
		// 0 means the rest of the stream; for example, a length of 100 at position 30 signs 70
		// bytes.
		if (InCount == 0)
			InCount = InStream.getLength() - InStream.getPosition();
		TElASN1DataSource DataSource = new TElASN1DataSource();
		TElPKCS7Message Msg = new TElPKCS7Message();
		try
		{
			// The source starts at the stream's current position, and OutStream is written only
			// when the build succeeded.
			DataSource.init(InStream, InStream.getPosition(), InCount);
			result = buildMessage(Msg, DataSource, Detached);
			if (result == 0)
				Msg.saveToStream(OutStream);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {Msg});
			SBUtils.freeAndNil(new Object[] {DataSource});
		}
		return result;
	}

	/**
	 * Fills Msg with signed data over the content of DataSource: one signer for each certificate
	 * of FCertStorage that has a private key. 8194 when there is none, 8200 when the hash or a key
	 * algorithm is not supported or signing fails.
	 */
	protected final int buildMessage(TElPKCS7Message Msg, TElASN1DataSource DataSource, boolean Detached)
		throws EElMessageUserCancelledError
	{
		if (FCertStorage == null)
			return 8194;
		// An unknown hash algorithm fails here, before any content is read.
		byte[] HashOID = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
		if ((HashOID != null ? HashOID.length : 0) == 0)
			return 8200;
		// The content is hashed once, and every signer reuses this digest.
		byte[] Digest = calculateDigest(null, 0, 0, FHashAlgorithm, null, DataSource, true);
		if ((Digest != null ? Digest.length : 0) == 0)
			return 8200;
		Msg.setUseUndefSize(FUseUndefSize);
		Msg.setContentType(TSBPKCS7ContentType.ctSignedData);
		TElPKCS7SignedData Data = Msg.getSignedData();
		// RFC 5652, 5.1: version 3 when the content is not id-data
		Data.setVersion((FContentType != null ? FContentType.length : 0) > 0 && !SBUtils.compareContent(FContentType, TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)) ? 3 : 1);
		Data.setContentType(FContentType);
		for (int I = 0; I < FCertStorage.getCount(); I++)
		{
			TElX509Certificate Cert = FCertStorage.getCertificate(I);
			// Certificates without a private key are skipped, not treated as errors.
			if (!Cert.getPrivateKeyExists())
				continue;
			TElPKCS7Signer Signer = Data.getSigner(Data.addSigner());
			// The first failing signer stops the build, and its code is returned.
			int result = fillSigner(Signer, Cert, HashOID, Digest);
			if (result != 0)
				return result;
		}
		// 8194 also results when the storage has certificates but none of them holds a private
		// key.
		if (Data.getSignerCount() == 0)
			return 8194;
		if (FIncludeCertificates)
		{
			for (int I = 0; I < FCertStorage.getCount(); I++)
				Data.getCertificates().add(FCertStorage.getCertificate(I), false);
		}
		// Only an attached signature copies the content into the signed data.
		if (!Detached)
			DataSource.clone(Data.getDataSource());
		return 0;
	}

	/**
	 * Identifies Cert in Signer by issuer and serial number and signs Digest (the content hash)
	 * with its key, through the signed attributes when there are any.
	 */
	protected final int fillSigner(TElPKCS7Signer Signer, TElX509Certificate Cert, byte[] HashOID, byte[] Digest)
		throws EElMessageUserCancelledError
	{
		// Version 1 goes with the issuer-and-serial-number identifier that is set next (RFC 5652,
		// 5.3).
		Signer.setVersion(1);
		Signer.getIssuer().setIssuerType(TSBPKCS7IssuerType.itIssuerAndSerialNumber);
		Signer.getIssuer().getIssuer().assign(Cert.getIssuerRDN());
		Signer.getIssuer().setSerialNumber(Cert.getSerialNumber());
		Signer.setDigestAlgorithm(HashOID);
		TElPKCS7Attributes Attrs = Signer.getAuthenticatedAttributes();
		FAuthenticatedAttributes.copy(Attrs);
		// A signing-time attribute supplied by the caller takes precedence over FSigningTime.
		if ((FSigningOptions & 16) == 16 && Attrs.findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME)) < 0)
			addAttribute(Attrs, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME), formatSigningTime(FSigningTime));
		// Without signed attributes, the signature covers the content digest directly.
		byte[] ToSign = Digest;
		if (Attrs.getCount() > 0)
		{
			// RFC 5652, 5.3: signed attributes carry the content type and the content digest
			if (Attrs.findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE)) < 0)
				addAttribute(Attrs, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE),
					SBASN1.writeOID((FContentType != null ? FContentType.length : 0) > 0 ? FContentType : TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA)));
			// An existing message-digest attribute has its values replaced, so it carries this
			// content's digest.
			int Index = Attrs.findAttribute(TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
			if (Index < 0)
				addAttribute(Attrs, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST), SBASN1Tree.formatAttributeValue(4, Digest));
			else
			{
				Attrs.getValue(Index).clear();
				Attrs.getValue(Index).add(SBASN1Tree.formatAttributeValue(4, Digest));
			}
			// The attributes are re-encoded after these changes, and that encoding is hashed with
			// the same algorithm to give the value that gets signed.
			Signer.recalculateAuthenticatedAttributes();
			byte[] Plain = Signer.getAuthenticatedAttributesPlain();
			ToSign = calculateDigest(Plain, 0, Plain != null ? Plain.length : 0, FHashAlgorithm, null, null, false);
			if ((ToSign != null ? ToSign.length : 0) == 0)
				return 8200;
		}
		// Only certificates whose public-key algorithm is 0 are accepted; any other fails the
		// whole build with 8200.
		if (Cert.getPublicKeyAlgorithm() != 0)
			return 8200;
		Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
		byte[][] EncryptedDigest = new byte[][] {SBUtils.emptyArray()};
		// signRSA hands its signature back through the one-element array.
		if (!signRSA(Cert, ToSign, HashOID, EncryptedDigest))
			return 8200;
		Signer.setEncryptedDigest(EncryptedDigest[0]);
		return 0;
	}

	static final void addAttribute(TElPKCS7Attributes Attrs, byte[] OID, byte[] Value)
	{
		// Appends a new slot by growing the count, then gives that slot the OID and a single
		// value.
		int Index = Attrs.getCount();
		Attrs.setCount(Index + 1);
		Attrs.setAttribute(Index, OID);
		Attrs.getValue(Index).add(Value);
	}

	/** UTCTime covers 1950..2049, GeneralizedTime is used outside that range (RFC 5652, 11.3). */
	static final byte[] formatSigningTime(Date Time)
	{
		// Date's deprecated constructor counts years from 1900, so 150 and 50 are the exclusive
		// upper and inclusive lower bounds of the UTCTime range, compared as OLE dates.
		if (SBUtils.dateTimeToOADate(new Date(150, 0, 1)) > SBUtils.dateTimeToOADate(Time) && SBUtils.dateTimeToOADate(new Date(50, 0, 1)) <= SBUtils.dateTimeToOADate(Time))
			return SBASN1Tree.formatAttributeValue(23, SBUtils.bytesOfString(SBUtils.dateTimeToUTCTime(Time, false)));
		return SBASN1Tree.formatAttributeValue(24, SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(Time)));
	}

	public final void setCertStorage(TElCustomCertStorage Value)
	{
		FCertStorage = Value;
	}

	public final void setContentType(byte[] Value)
	{
		FContentType = SBUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElPKCS7Attributes getAuthenticatedAttributes()
	{
		return FAuthenticatedAttributes;
	}

	public TElCustomCertStorage getCertStorage()
	{
		return FCertStorage;
	}

	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}

	public short getSigningOptions()
	{
		return FSigningOptions;
	}

	public Date getSigningTime()
	{
		return FSigningTime;
	}

	public void setHashAlgorithm(int Value)
	{
		FHashAlgorithm = Value;
	}

	public void setIncludeCertificates(boolean Value)
	{
		FIncludeCertificates = Value;
	}

	public void setSigningOptions(short Value)
	{
		FSigningOptions = Value;
	}

	public void setSigningTime(Date Value)
	{
		FSigningTime = Value;
	}

	public void setUseUndefSize(boolean Value)
	{
		FUseUndefSize = Value;
	}
}
