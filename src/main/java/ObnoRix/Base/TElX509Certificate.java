package ObnoRix.Base;
import java.util.Date;

import org.freepascal.rtl.TObject;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import org.freepascal.rtl.system;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

//TElX509Certificate class implements an X509 certificate, and the relevant information.
public class TElX509Certificate extends TObject implements TElICachableObject
{

	/**
	 * FAllSize must be nonzero before either clone overload copies anything.
	 */
	protected int FAllSize;
	protected boolean FCAAvailable;
	protected TElX509Certificate FCACert;
	protected byte[] FCAKeyIdentifier;
	protected TElBaseCertStorage FCertStorage;
	protected TElX509CertificateChain FChain;
	protected TElCustomCryptoProvider FCryptoProvider;
	protected byte FErrorCode;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FNegativeSerial;
	protected byte[] FOurKeyIdentifier;
	protected byte[] FSignatureValue;
	protected TElPublicKeyMaterial FSigningKey;
	protected String FStorageName;
	protected TName FIssuerName = new TName();
	protected TName FSubjectName = new TName();
	protected TName FNewSubject = new TName();
	protected TName FNewIssuer = new TName();
    /**
     * Created together with the object, so the getters below can read FtbsCertificate without a
     * null check.
     */
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	protected byte[] FPData;
	protected TElCertificateExtensions FCertificateExtensions;
	protected TElRelativeDistinguishedName FIssuerRDN;
	protected TElRelativeDistinguishedName FSubjectRDN;
	protected int FCertificateSize;
	protected int FCertificateOffset;
	protected int FBelongsTo;
	protected boolean FStrictMode;
	protected TElAlgorithmIdentifier FSignatureAlgorithm;
	protected boolean FUseUTF8;
	protected byte[] FPublicKeyBlob;
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	protected boolean FReportErrorOnPartialLoad;
	protected boolean FIgnoreVersion;

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElX509Certificate(TObject Owner) {
		super();
		// FPData starts as a 4096-byte buffer; FPublicKeyBlob starts empty.
		byte[][] dataHolder = {FPData};
		SBUtils.setLength(dataHolder, 4096);
		FPData = dataHolder[0];
		FCertificateExtensions = new TElCertificateExtensions();
		FIssuerRDN = new TElRelativeDistinguishedName();
		FSubjectRDN = new TElRelativeDistinguishedName();
		FCertificateSize = 0;
		FCertificateOffset = 0;
		FBelongsTo = 0;
		FStrictMode = false;
		FSignatureAlgorithm = null;
		FUseUTF8 = false;
		byte[][] blobHolder = {FPublicKeyBlob};
		SBUtils.setLength(blobHolder, 0);
		FPublicKeyBlob = blobHolder[0];
		FCryptoProviderManager = null;
		FReportErrorOnPartialLoad = false;
		FIgnoreVersion = false;
	}
	
	public TElX509Certificate() {
		this(null);
	}
	@Override
	public void Destroy() {
		clearData();
		// clearData runs before the owned members below are freed.
		Object[] caCertHolder = {FCACert};
		SBUtils.freeAndNil(caCertHolder);
		FCACert = (TElX509Certificate)caCertHolder[0];
		Object[] tbsHolder = {FtbsCertificate};
		SBUtils.freeAndNil(tbsHolder);
		FtbsCertificate = (TElTBSCertificate)tbsHolder[0];
		byte[][] dataHolder = {FPData};
		SBUtils.releaseArray(dataHolder);
		FPData = dataHolder[0];
		Object[] extensionsHolder = {FCertificateExtensions};
		SBUtils.freeAndNil(extensionsHolder);
		FCertificateExtensions = (TElCertificateExtensions)extensionsHolder[0];
		Object[] issuerHolder = {FIssuerRDN};
		SBUtils.freeAndNil(issuerHolder);
		FIssuerRDN = (TElRelativeDistinguishedName)issuerHolder[0];
		Object[] subjectHolder = {FSubjectRDN};
		SBUtils.freeAndNil(subjectHolder);
		FSubjectRDN = (TElRelativeDistinguishedName)subjectHolder[0];
		// FSignatureAlgorithm may still be null here, so it is freed only when present.
		if (FSignatureAlgorithm != null)
		{
			Object[] algorithmHolder = {FSignatureAlgorithm};
			SBUtils.freeAndNil(algorithmHolder);
			FSignatureAlgorithm = (TElAlgorithmIdentifier)algorithmHolder[0];
		}
		// These references are only dropped, never freed here, so this instance does not own them.
		FCryptoProvider = null;
		FSigningKey = null;
		FKeyMaterial = null;
		FCertStorage = null;
		FChain = null;
		FCryptoProviderManager = null;
		byte[][] blobHolder = {FPublicKeyBlob};
		SBUtils.releaseArray(blobHolder);
		FPublicKeyBlob = blobHolder[0];
		super.Destroy();
	}
	
	//Compares two certificates.  This method considers certificates to be equal if their encoded sizes,
	//serial numbers, validity periods, SHA-1 hashes, issuers and subjects match.
	public final boolean equals(TElX509Certificate Other) 
	{
		// Other must not be null. A null binary counts as length 0, and only the lengths are
		// compared, not the bytes.
		byte[] otherBinary = Other.getCertificateBinary();
		byte[] ownBinary = getCertificateBinary();
		return ((otherBinary != null ? otherBinary.length : 0) == (ownBinary != null ? ownBinary.length : 0)) && SBUtils.compareContent(getSerialNumber(), Other.getSerialNumber()) && (getValidFrom().compareTo(Other.getValidFrom()) == 0) && (getValidTo().compareTo(Other.getValidTo()) == 0) && SBUtils.compareMD160(getHashSHA1(), Other.getHashSHA1()) && SBRDN.compareRDN(getIssuerRDN(), Other.getIssuerRDN()) && SBRDN.compareRDN(getSubjectRDN(), Other.getSubjectRDN());
	}
	public final void clone(TElX509Certificate Dest, boolean CopyPrivateKey) {
		// A null Dest, or a certificate with FAllSize of 0, leaves Dest untouched.
		if ((FAllSize != 0) && (Dest != null)) {
			Dest.loadFromBuffer(FPData);
			Dest.setStorageName(getStorageName());
			// Dest shares the same chain object rather than a copy.
			Dest.FChain = FChain;
			// Dest's old key material is freed first, so if this certificate has none, Dest ends
			// with none.
			if (Dest.FKeyMaterial != null) {
				Object[] keyHolder = {Dest.FKeyMaterial};
				SBUtils.freeAndNil(keyHolder);
				Dest.FKeyMaterial = (TElPublicKeyMaterial)keyHolder[0];
			}
			if (FKeyMaterial != null) {
				Dest.FKeyMaterial = (TElPublicKeyMaterial)FKeyMaterial.clone();
				// Without CopyPrivateKey the secret part is cleared and BelongsTo drops to 0.
				if (!CopyPrivateKey) {
					Dest.FKeyMaterial.clearSecret();
					Dest.setBelongsTo(0);
				}
				else  {
					Dest.setBelongsTo(getBelongsTo());
				}
			}
		}
	}
	public final void clone(TElX509Certificate Dest, TElCustomCryptoProvider CryptoProvider) {
		if ((FAllSize != 0) && (Dest != null)) {
			// This overload copies neither the chain nor the key material.
			Dest.setCryptoProvider(CryptoProvider);
			Dest.loadFromBuffer(FPData);
			Dest.setStorageName(getStorageName());
		}
	}
	protected final void readCertificate() throws EElCertificateError
	{
		SBUtils.checkLicenseKey();
		// Offset, size and BelongsTo are reset so values from an earlier load do not carry into
		// this parse.
		FCertificateOffset = 0;
		FCertificateSize = 0;
		setBelongsTo(0);
		readCertificateFromASN();
	}
	
	// Reads a sequence of RDN sets into Name; each set index becomes the group of its attributes.
	public static final void readRDNSequence(X509ReadCertificateFromASNNestedVars parent, TElASN1ConstrainedTag Seq, TElRelativeDistinguishedName Name) throws EElCertificateError
	{
		byte[] value;
		int Index;
		byte[] ObjID;
		TElASN1ConstrainedTag TagSet;
		TElASN1ConstrainedTag TagSeq;
		int num, setNum, i, j;
		value = new byte[0];
		Name.clear();
		// num is Count - 1, and the pre-decrement with do-while visits indexes 0 through num. An
		// empty sequence leaves Name cleared and empty.
		num = Seq.getCount() - 1;
		i = 0;
		if (num >= i)
		{
			--i;
			do
			{
				i++;
				// Each RDN must be a constructed SET (0x31).
				if (!Seq.getField(i).checkType((byte)0x31, true))
				{
					throw new EElCertificateError("Invalid certificate data");
				}
				TagSet = (TElASN1ConstrainedTag)(Seq.getField(i));
				setNum = TagSet.getCount() - 1;
				j = 0;
				if (setNum >= j)
				{
					--j;
					do
					{
						j++;
						// Each attribute must be a constructed SEQUENCE (0x30) holding exactly an
						// OID (0x06) and a value.
						if (!TagSet.getField(j).checkType((byte)0x30, true))
						{
							throw new EElCertificateError("Invalid certificate data");
						}
						TagSeq = (TElASN1ConstrainedTag)(TagSet.getField(j));
						if ((TagSeq.getCount() != 2) || (!TagSeq.getField(0).checkType((byte)0x06, false)))
						{
							throw new EElCertificateError("Invalid certificate data");
						}
						ObjID = ((TElASN1SimpleTag)(TagSeq.getField(0))).getContent();
						if (!TagSeq.getField(1).getIsConstrained())
						{
							// A primitive value is stored as its content plus its tag id.
							Index = Name.add(ObjID, ((TElASN1SimpleTag)(TagSeq.getField(1))).getContent(), (byte)(((TElASN1SimpleTag)(TagSeq.getField(1))).getTagId() & 255));
							// The group is the SET index, so all attributes of one multi-valued
							// RDN share a group.
							Name.setGroup(Index, i);
						}
						else
						{
							// the first call reports the size needed for the encoded value
							int size = 0;
							byte[][] valueHolder = {value};
							int[] sizeHolder = {size};
							TagSeq.getField(1).saveToBuffer(valueHolder, sizeHolder);
							value = valueHolder[0];
							size = sizeHolder[0];
							valueHolder = new byte[][] {value};
							SBUtils.setLength(valueHolder, size);
							value = valueHolder[0];
							valueHolder = new byte[][] {value};
							sizeHolder = new int[] {size};
							TagSeq.getField(1).saveToBuffer(valueHolder, sizeHolder);
							value = valueHolder[0];
							size = sizeHolder[0];
							valueHolder = new byte[][] {value};
							// The second setLength trims the buffer to the size actually written.
							SBUtils.setLength(valueHolder, size);
							value = valueHolder[0];
							// A constructed value is stored as its full encoding with tag id 0.
							Index = Name.add(ObjID, value, (byte)0);
							Name.setGroup(Index, i);
						}
					} while (setNum > j);
				}
			} while (num > i);
		}
	}
	public static final Date readTime(X509ReadCertificateFromASNNestedVars parent, TElASN1CustomTag Tag) throws EElCertificateError
	{
		// UTCTime (0x17) is tried first, then GeneralizedTime (0x18). Any other tag is rejected.
		if (!Tag.checkType((byte)0x17, false))
		{
			if (!Tag.checkType((byte)0x18, false))
			{
				throw new EElCertificateError("Invalid certificate data");
			}
			return SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag)).getContent()));
		}
		else
		{
			return SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)(Tag)).getContent()), false);
		}
	}
	
	
// Parses the SubjectPublicKeyInfo; any failure after the structure check is reported as invalid certificate data.
public static final void readSPKI(X509ReadCertificateFromASNNestedVars parent, TElASN1ConstrainedTag Tag) throws EElCertificateError
{
    byte[] publicKey;
    byte[] buffer = new byte[0];
    TElASN1ConstrainedTag publicKeyTag = null;
    try
    {
        // This check sits outside the inner try, so its error is thrown directly.
        if ((Tag.getCount() != 2) || !Tag.getField(0).checkType((byte)0x30, true) || !Tag.getField(1).checkType((byte)0x03, false))
        {
            throw new EElCertificateError("Invalid certificate data");
        }
        try
        {
            // The algorithm identifier must be parsed before getPublicKeyAlgorithm is read below.
            parent.self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(Tag.getField(0)));
            // the first call reports the size needed for the encoded tag
            int sz = 0;
            byte[][] bufferHolder = {buffer};
            int[] sizeHolder = {sz};
            Tag.saveToBuffer(bufferHolder, 0, sizeHolder);
            buffer = bufferHolder[0];
            sz = sizeHolder[0];
            bufferHolder = new byte[][] {buffer};
            SBUtils.setLength(bufferHolder, sz);
            buffer = bufferHolder[0];
            bufferHolder = new byte[][] {buffer};
            sizeHolder = new int[] {sz};
            Tag.saveToBuffer(bufferHolder, 0, sizeHolder);
            buffer = bufferHolder[0];
            // FFullData holds the whole SubjectPublicKeyInfo re-encoded from the tag.
            parent.self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBUtils.cloneArray(buffer);
            publicKey = ((TElASN1SimpleTag)(Tag.getField(1))).getContent();
            // The first BIT STRING content byte is the unused-bits count and must be 0. For
            // content 00 30 82 ..., the blob becomes 30 82 ...
            if (((publicKey != null ? publicKey.length : 0) < 1) || (publicKey[0] != 0))
            {
                throw new EElCertificateError("Invalid certificate data");
            }
            // FRawData keeps the leading unused-bits byte; FPublicKeyBlob does not.
            parent.self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBUtils.cloneArray(publicKey);
            // skip the unused-bits byte of the BIT STRING
            publicKey = SBUtils.cloneArray(publicKey, 1, publicKey.length - 1);
            // For algorithm 21 the key bytes are stored without being parsed. The early return
            // still runs the outer finally.
            if (parent.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21)
            {
                byte[][] blobHolder = {parent.self.FPublicKeyBlob};
                SBUtils.setLength(blobHolder, publicKey != null ? publicKey.length : 0);
                parent.self.FPublicKeyBlob = blobHolder[0];
                SBUtils.sbMove(publicKey, 0, parent.self.FPublicKeyBlob, 0, parent.self.FPublicKeyBlob != null ? parent.self.FPublicKeyBlob.length : 0);
                return;
            }
            publicKeyTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // The key must be non-empty and load as an ASN.1 structure, except for algorithm
                // 65535, which is accepted as is.
                if ((((publicKey != null ? publicKey.length : 0) != 0) && publicKeyTag.loadFromBuffer(publicKey)) || (parent.self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535))
                {
                    byte[][] blobHolder = {parent.self.FPublicKeyBlob};
                    SBUtils.setLength(blobHolder, publicKey != null ? publicKey.length : 0);
                    parent.self.FPublicKeyBlob = blobHolder[0];
                    SBUtils.sbMove(publicKey, 0, parent.self.FPublicKeyBlob, 0, parent.self.FPublicKeyBlob != null ? parent.self.FPublicKeyBlob.length : 0);
                }
                else
                {
                    throw new EElCertificateError("Invalid certificate data");
                }
            }
            finally
            {
                Object[] tagHolder = {publicKeyTag};
                SBUtils.freeAndNil(tagHolder);
                publicKeyTag = (TElASN1ConstrainedTag)tagHolder[0];
            }
        }
        catch (Throwable e)
        {
            // This also replaces any EElCertificateError thrown inside the inner try with the same
            // message.
            throw new EElCertificateError("Invalid certificate data");
        }
    }
    finally
    {
        byte[][] bufferHolder = {buffer};
        SBUtils.releaseArray(bufferHolder);
        buffer = bufferHolder[0];
    }
}

    // --- from TElX509Certificate.2.java

    /**
     * Reads the TBSCertificate fields strictly in order, and CurrTagIndex always points at the
     * next unread field. A missing or mistyped required field raises EElCertificateError.
     */
    public static final void readTBSCertificate(X509ReadCertificateFromASNNestedVars parentFp, TElASN1ConstrainedTag Tag) throws EElCertificateError
    {
        int CurrTagIndex;
        int I;
        byte[] buffer;

        // Cleared first so that values from an earlier load cannot survive when an optional field
        // is missing this time.
        parentFp.self.FtbsCertificate.clear();
        CurrTagIndex = 0;
        // Offset and size are those of the TBS element itself, not of the whole certificate.
        parentFp.self.FCertificateOffset = (int)Tag.getTagOffset();
        parentFp.self.FCertificateSize = (int)Tag.getTagSize();
        // (byte)-96 is 0xA0, the explicit [0] wrapper around the version. If it is absent or
        // malformed, the version is taken as 1 and CurrTagIndex stays put, so this same field is
        // then read as the serial number.
        if (!Tag.getField(CurrTagIndex).checkType((byte)-96, true) ||
            (((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 1) ||
            !((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0).checkType((byte)2, false))
        {
            /* version field may be omitted if the version is 1. */

            parentFp.self.FtbsCertificate.FVersion = (byte)1;          /* v1 certificate */
        }
        else
        {
            buffer = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getContent();
            if ((buffer != null ? buffer.length : 0) <= 0)
            {
                parentFp.self.FtbsCertificate.FVersion = (byte)1;          /* v1 certificate */
            }
            else
            {
                // The version INTEGER stores the version minus one, so only its first byte is read
                // and one is added: 0 gives 1 and 2 gives 3. The result is masked to a byte, so
                // 0xFF wraps to 0.
                parentFp.self.FtbsCertificate.FVersion = (byte) (0x00ff & (((int)buffer[0] & 0x000000ff) + 1));  /* encoded 0 for v.1, 1 for v.2 etc. */
            }
            CurrTagIndex++;
        }
        // Each field checks the count before calling getField, so a sequence that is too short
        // raises EElCertificateError instead of an index failure.
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if(!Tag.getField(CurrTagIndex).checkType((byte)2, false))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        parentFp.self.FtbsCertificate.FSerialNumber = SBUtils.cloneArray(((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent());
        parentFp.self.FNegativeSerial = false;
        // An empty serial is replaced by a single zero byte, so the serial is never empty.
        if ((( ((parentFp.self.FtbsCertificate.FSerialNumber)!= null?(parentFp.self.FtbsCertificate.FSerialNumber).length:0)< 1)))
        {
            byte[][] serialNumber = {parentFp.self.FtbsCertificate.FSerialNumber};
            SBUtils.setLength(serialNumber, 1);
            parentFp.self.FtbsCertificate.FSerialNumber = serialNumber[0];
            parentFp.self.FtbsCertificate.FSerialNumber[0] = (byte)0x00;
        }
        // When the workaround is on, a serial whose top bit is set gets a 0x00 byte in front, so
        // it reads as non-negative. For example, 80 01 becomes 00 80 01. FNegativeSerial records
        // that this byte was added.
        if (SBX509.NegativeSerialWorkaround && (( (parentFp.self.FtbsCertificate.FSerialNumber)!= null?(parentFp.self.FtbsCertificate.FSerialNumber).length:0)>=1) &&
           (((int)parentFp.self.FtbsCertificate.FSerialNumber[0] & 0x000000ff)>=0x80))
        {
            parentFp.self.FtbsCertificate.FSerialNumber = SBUtils.sbConcatArrays((byte)(0x0), parentFp.self.FtbsCertificate.FSerialNumber);
            parentFp.self.FNegativeSerial = true;
        }

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if(!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        parentFp.self.FtbsCertificate.FSignatureIdentifier = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)Tag.getField(CurrTagIndex));

        CurrTagIndex++;

        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        readRDNSequence(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex), parentFp.self.FIssuerRDN);

        // Every issuer RDN entry is copied into FIssuerName, with its tag cut down to one byte.
        for(I = 0; I<=(parentFp.self.FIssuerRDN.getCount() - 1); I++)
        {
            parentFp.self.addFieldByOID(parentFp.self.FIssuerName, parentFp.self.FIssuerRDN.getOID(I),
                    (byte)(parentFp.self.FIssuerRDN.getTag(I) & 0xff), parentFp.self.FIssuerRDN.getValue(I));
        }

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        // Validity must hold exactly two times, notBefore and then notAfter.
        if(((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 2)
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        parentFp.self.FtbsCertificate.FValidity.NotBefore = readTime(parentFp,
            ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0));

        parentFp.self.FtbsCertificate.FValidity.NotAfter = readTime(parentFp,
            ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(1));

        CurrTagIndex++;
        if (Tag.getCount() <= CurrTagIndex)
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
   
        readRDNSequence(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex), parentFp.self.FSubjectRDN);

        for(I = 0; I<=(parentFp.self.FSubjectRDN.getCount() - 1); I++)
        {          
              parentFp.self.addFieldByOID(parentFp.self.FSubjectName, parentFp.self.FSubjectRDN.getOID(I),
                (byte)(parentFp.self.FSubjectRDN.getTag(I) & 0xff), parentFp.self.FSubjectRDN.getValue(I));
        }

        CurrTagIndex++;

        if (Tag.getCount() <= CurrTagIndex )
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        if (!Tag.getField(CurrTagIndex).checkType((byte)48, true))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }
        readSPKI(parentFp,(TElASN1ConstrainedTag)Tag.getField(CurrTagIndex));

        CurrTagIndex++;

        // Unless FIgnoreVersion is set, a version 1 certificate must end after the public key
        // info. Unique IDs or extensions make it invalid.
        if ((!parentFp.self.FIgnoreVersion) && ((parentFp.self.FtbsCertificate.FVersion &0x000000ff)<=1) &&
            (Tag.getCount() > CurrTagIndex ))
        {
            throw new EElCertificateError( "Invalid certificate data");
        }

        if (Tag.getCount() > CurrTagIndex )
        {
            /* issuerUniqueID, [1] implicit */
            if ((Tag.getField(CurrTagIndex)).checkType((byte)-127, false))
            {
                // (byte)-127 is 0x81, the implicit [1] primitive issuerUniqueID. It is optional,
                // so the index advances only when it is present.
                buffer = ((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent();
                parentFp.self.FtbsCertificate.FIssuerUniqueID = buffer;
                // A first byte of 0 is dropped, as with the unused-bits count of a bit string. For
                // example, 00 AB CD is stored as AB CD. Any other first byte is kept.
                if(((( (parentFp.self.FtbsCertificate.FIssuerUniqueID)!= null?(parentFp.self.FtbsCertificate.FIssuerUniqueID).length:0)>0)) &&
                        (((int)parentFp.self.FtbsCertificate.FIssuerUniqueID[0] & 0x000000ff) == 0))
                {
                    parentFp.self.FtbsCertificate.FIssuerUniqueID = SBStrUtils.sbCopy(parentFp.self.FtbsCertificate.FIssuerUniqueID,1, (( (parentFp.self.FtbsCertificate.FIssuerUniqueID)!= null?(parentFp.self.FtbsCertificate.FIssuerUniqueID).length:0)-1));
                }
                CurrTagIndex++;
            }
            if (Tag.getCount() > CurrTagIndex)
            {
                /* subjectUniqueID, [2] implicit */
                if (Tag.getField(CurrTagIndex).checkType((byte)-126, false))
                {
                    buffer = ((TElASN1SimpleTag)Tag.getField(CurrTagIndex)).getContent();
                    parentFp.self.FtbsCertificate.FSubjectUniqueID = buffer;
                    // Same leading-zero stripping as for the issuer unique ID.
                    if((( (parentFp.self.FtbsCertificate.FSubjectUniqueID)!= null?(parentFp.self.FtbsCertificate.FSubjectUniqueID).length:0)>0) &&
                            ((int)parentFp.self.FtbsCertificate.FSubjectUniqueID[0] & 0x000000ff) == 0)
                    {
                        parentFp.self.FtbsCertificate.FSubjectUniqueID = SBStrUtils.sbCopy(parentFp.self.FtbsCertificate.FSubjectUniqueID,1,
                            ((( (parentFp.self.FtbsCertificate.FSubjectUniqueID)!= null?(parentFp.self.FtbsCertificate.FSubjectUniqueID).length:0) - 1)));
                    }
                    CurrTagIndex++;
                 }
                 // Unless FIgnoreVersion is set, a version 1 or 2 certificate may not carry
                 // extensions, so anything left after the unique IDs is rejected.
                 if (!parentFp.self.FIgnoreVersion && ((parentFp.self.FtbsCertificate.FVersion &0x000000ff)<=2) &&
                     (Tag.getCount() > CurrTagIndex ))
                 {
                     throw new EElCertificateError( "Invalid certificate data");
                 }
                 if (Tag.getCount() > CurrTagIndex)
                 {
                     /* Extensions, [3] explicit tag. */
                     if (!Tag.getField(CurrTagIndex).checkType((byte)-93, true))
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }
                     if (((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getCount() != 1 ||
                            !((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0).checkType((byte)48, true))
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }

                     // The reader adds each parsed extension to FCertificateExtensions. It is
                     // freed in the finally block even when an extension is rejected partway
                     // through.
                     TElExtensionReader Reader = new TElExtensionReader(parentFp.self.FCertificateExtensions,
                         parentFp.self.FStrictMode);

                     try
                     {
                         for(I = 0; I<=(((TElASN1ConstrainedTag)
                                 ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getCount() - 1); I++)
                         {
                             if (!(((TElASN1ConstrainedTag)((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getField(I).checkType((byte)48, true)))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }
                             int CurrExtTagIndex = 0;
                             TElASN1ConstrainedTag ExtTag = (TElASN1ConstrainedTag)((TElASN1ConstrainedTag)
                                 ((TElASN1ConstrainedTag)Tag.getField(CurrTagIndex)).getField(0)).getField(I);
                             // Each Extension is an OID (tag 6), an optional BOOLEAN (tag 1) and
                             // an OCTET STRING value (tag 4), in that order.
                             if (ExtTag.getCount() <= CurrExtTagIndex ||
                                 !ExtTag.getField(CurrExtTagIndex).checkType((byte)6, false))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }

                             byte[] OID = ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent();

                             CurrExtTagIndex++;

                             boolean Critical = false;
                             // The BOOLEAN is optional. An extension is critical only when its
                             // content is exactly one byte of 0xFF. Any other content counts as
                             // not critical, but the field is still consumed.
                             if (!(ExtTag.getCount() <= CurrExtTagIndex ||
                                   !ExtTag.getField(CurrExtTagIndex).checkType((byte)1, false)))
                             {
                                 if (((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent() != null )
                                 {
                                     Critical = (( ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent() != null?
                                         ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent().length:0)==1 &&
                                         (((int)((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent()[0] & 0x000000ff)==255));
                                 }
                                 CurrExtTagIndex++;
                             }
                             if (ExtTag.getCount() <= CurrExtTagIndex ||
                                 !ExtTag.getField(CurrExtTagIndex).checkType((byte)4, false))
                             {
                                 throw new EElCertificateError( "Invalid certificate data");
                             }
                             buffer = ((TElASN1SimpleTag)ExtTag.getField(CurrExtTagIndex)).getContent();
                             Reader.parseExtension(OID, Critical, buffer);
                        }
                     }
                     finally
                     {
                        Object[] readerHolder = {Reader};

                        SBUtils.freeAndNil(readerHolder);
                     }
                     CurrTagIndex++;
                     // Extensions must be the last field, and anything after them is rejected.
                     if (Tag.getCount() > CurrTagIndex )
                     {
                         throw new EElCertificateError( "Invalid certificate data");
                     }
                  }
            }
        }
    }

    public static final void readSignatureAlgorithmIdentifier(X509ReadCertificateFromASNNestedVars parentFp, TElASN1ConstrainedTag Tag)
    {
        // Any algorithm from an earlier read is freed before it is replaced. freeAndNil clears the
        // holder, so the field is read back from it.
        if(parentFp.self.FSignatureAlgorithm != null)
        {
            Object[] algorithmHolder = {parentFp.self.FSignatureAlgorithm};

            SBUtils.freeAndNil(algorithmHolder);
            parentFp.self.FSignatureAlgorithm = (TElAlgorithmIdentifier)algorithmHolder[0];
        }
        parentFp.self.FSignatureAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, Tag);

    }

    /**
     * Parses FPData as a DER Certificate. Key material is set up only after every part has been
     * read without error.
     */
    protected final void readCertificateFromASN() throws	EElCertificateError
    {
        X509ReadCertificateFromASNNestedVars parentFp = new X509ReadCertificateFromASNNestedVars();

        parentFp.self = this;

        TElASN1ConstrainedTag MainTag = TElASN1ConstrainedTag.createInstance();

        try
        {
            // A return of -1 means the buffer did not hold one complete element. Otherwise FPData
            // is cut down to the bytes actually consumed, so any trailing data is dropped.
            int CertLen = MainTag.loadFromBufferSingle(this.FPData, 0, this.FAllSize);
            if (CertLen == -1)
            {
                throw new EElCertificateError( "Invalid certificate data");
            }
            else
            {
                this.FAllSize = CertLen;
                byte[][] data = {this.FPData};
     
                SBUtils.setLength(data, this.FAllSize);
                this.FPData = data[0];
            }                

            if ((MainTag.getCount() < 1) || !MainTag.getField(0).checkType((byte)48, true))
            {
                throw new EElCertificateError( "Invalid certificate data");
            }
                            
            // The Certificate must have exactly three fields: the TBS SEQUENCE, the algorithm
            // SEQUENCE and the signature BIT STRING (tag 3).
            if (((TElASN1ConstrainedTag)MainTag.getField(0)).getCount() != 3 ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(0).checkType((byte)48, true) ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(1).checkType((byte)48, true) ||
                !((TElASN1ConstrainedTag)MainTag.getField(0)).getField(2).checkType((byte)3,  false))         {
                throw new EElCertificateError( "Invalid certificate data");                              
            }
            
            readTBSCertificate(parentFp,(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(0));
            readSignatureAlgorithmIdentifier(parentFp,(TElASN1ConstrainedTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(1));

            byte[] Buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)MainTag.getField(0)).getField(2)).getContent();
            int BufLen = (!(Buf != null) ? 0 : Buf.length);
            // If the bit string is empty, FSignatureValue is left as it was.
            if(BufLen > 0)
            {
               /* skip the unused-bits byte of the bit string */
               Buf = SBUtils.cloneArray(Buf,1,(Buf != null ? Buf.length : 0)-1);
               this.FSignatureValue = Buf;
            }
           
            setupKeyMaterial();
        }
        finally
        {
            // The tag tree is freed whether or not parsing succeeded.
            Object[] tagHolder = {MainTag};

            SBUtils.freeAndNil(tagHolder);
        }
    }

     /**
      * The arrays are sized from the lengths the first call reports, and the second call fills
      * them. A reported size of 0 leaves that array empty.
      */
     public final TElRSAParams getRSAParams() 
     {
         TElRSAParams result;
         int RSAModulusSize;
         int RSAPublicKeySize;
       
         result = new TElRSAParams();
         RSAModulusSize = 0;
         RSAPublicKeySize = 0;
         byte[][] modulus = {result.RSAModulus};
         int[] modulusSize = {RSAModulusSize};
         byte[][] publicKey = {result.RSAPublicKey};
         int[] publicKeySize = {RSAPublicKeySize};

         /* first call only reports the required sizes */
         getRSAParams(modulus, modulusSize, publicKey, publicKeySize);
         result.RSAModulus = modulus[0];
         RSAModulusSize = modulusSize[0];
         result.RSAPublicKey = publicKey[0];
         RSAPublicKeySize = publicKeySize[0];

         byte[][] resizedModulus = {result.RSAModulus};

         SBUtils.setLength(resizedModulus, RSAModulusSize);
         result.RSAModulus = resizedModulus[0];
         byte[][] resizedPublicKey = {result.RSAPublicKey};

         SBUtils.setLength(resizedPublicKey, RSAPublicKeySize);
         result.RSAPublicKey = resizedPublicKey[0];

         byte[][] finalModulus = {result.RSAModulus};
         int[] finalModulusSize = {RSAModulusSize};
         byte[][] finalPublicKey = {result.RSAPublicKey};
         int[] finalPublicKeySize = {RSAPublicKeySize};

         getRSAParams(finalModulus, finalModulusSize, finalPublicKey, finalPublicKeySize);
         result.RSAModulus = finalModulus[0];
         RSAModulusSize = finalModulusSize[0];
         result.RSAPublicKey = finalPublicKey[0];
         RSAPublicKeySize = finalPublicKeySize[0];
          
         return result;
     }

    /**
     * Same two-pass pattern as getRSAParams: the sizes come from the first call, then each of P,
     * Q, G and Y is resized and filled by the second call.
     */
    public final TElDSSParams getDSSParams()
    {
        TElDSSParams result;
        int DSSPSize, DSSQSize, DSSGSize, DSSYSize;

        result = new TElDSSParams();
        DSSPSize = DSSQSize = DSSGSize = DSSYSize = 0; 
        byte[][] p = {result.DSSP};
        int[] pSize = {DSSPSize};
        byte[][] q = {result.DSSQ};
        int[] qSize = {DSSQSize};
        byte[][] g = {result.DSSG};
        int[] gSize = {DSSGSize};
        byte[][] y = {result.DSSY};
        int[] ySize = {DSSYSize};

        /* first call only reports the required sizes */
        getDSSParams(p, pSize, q, qSize, g, gSize, y, ySize);

        result.DSSP = p[0];
        DSSPSize = pSize[0];
        result.DSSQ= q[0];
        DSSQSize = qSize[0];
        result.DSSG = g[0];
        DSSGSize = gSize[0];
        result.DSSY = y[0];
        DSSYSize = ySize[0];

        byte[][] resizedP = {result.DSSP};

        SBUtils.setLength(resizedP, DSSPSize);
        result.DSSP = resizedP[0];
        byte[][] resizedQ = {result.DSSQ};

        SBUtils.setLength(resizedQ, DSSQSize);
        result.DSSQ = resizedQ[0];
        byte[][] resizedG = {result.DSSG};

        SBUtils.setLength(resizedG, DSSGSize);
        result.DSSG = resizedG[0];
        byte[][] resizedY = {result.DSSY};

        SBUtils.setLength(resizedY, DSSYSize);
        result.DSSY = resizedY[0];

        byte[][] finalP = {result.DSSP};
        int[] finalPSize = {DSSPSize};
        byte[][] finalQ = {result.DSSQ};
        int[] finalQSize = {DSSQSize};
        byte[][] finalG = {result.DSSG};
        int[] finalGSize = {DSSGSize};
        byte[][] finalY = {result.DSSY};
        int[] finalYSize = {DSSYSize};
      
        getDSSParams(finalP, finalPSize, finalQ, finalQSize, finalG, finalGSize, finalY, finalYSize);
        result.DSSP = finalP[0];
        DSSPSize = finalPSize[0];
        result.DSSQ= finalQ[0];
        DSSQSize = finalQSize[0];
        result.DSSG = finalG[0];
        DSSGSize = finalGSize[0];
        result.DSSY = finalY[0];
        DSSYSize = finalYSize[0];
         
        return result;
    }
    
    // --- from TElX509Certificate.3.java
/**
 * FPData holds the certificate bytes last loaded, and FAllSize holds their count. FErrorCode is
 * 0xFF while readCertificate runs and 0 after it returns normally.
 */

    /**
     * Retrieves parameters of DH key pair.
     *
     * @return The object containing all the parameters of DH key pair.
     */
    public final TElDHParams getDHParams() {
        TElDHParams result = new TElDHParams();
        int DHPSize = 0;
        int DHGSize = 0;
        int DHYSize = 0;
        // first call only queries the required sizes
        byte[][] dhpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef, 0);
        dhpRef[0] = result.DHP;
        int[] dhpSizeRef = {DHPSize};
        byte[][] dhgRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef, 0);
        dhgRef[0] = result.DHG;
        int[] dhgSizeRef = {DHGSize};
        byte[][] dhyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef, 0);
        dhyRef[0] = result.DHY;
        int[] dhySizeRef = {DHYSize};
        // This first call passes zero sizes, so any non-empty parameter fails the fit check; the
        // call then only writes the required lengths into the size holders and copies nothing. If
        // the key is not DH key material, the sizes stay 0 and the arrays stay empty.
        getDHParams(dhpRef, dhpSizeRef, dhgRef, dhgSizeRef, dhyRef, dhySizeRef);
        result.DHP = dhpRef[0];
        DHPSize = dhpSizeRef[0];
        result.DHG = dhgRef[0];
        DHGSize = dhgSizeRef[0];
        result.DHY = dhyRef[0];
        DHYSize = dhySizeRef[0];
        // Grows each array to exactly the reported length. For example, a 256-byte P gives DHPSize
        // 256 and a 256-byte DHP, so the second call passes the fit check.
        byte[][] dhpRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef1, 0);
        dhpRef1[0] = result.DHP;
        SBUtils.setLength(dhpRef1, DHPSize);
        result.DHP = dhpRef1[0];
        byte[][] dhgRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef1, 0);
        dhgRef1[0] = result.DHG;
        SBUtils.setLength(dhgRef1, DHGSize);
        result.DHG = dhgRef1[0];
        byte[][] dhyRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef1, 0);
        dhyRef1[0] = result.DHY;
        SBUtils.setLength(dhyRef1, DHYSize);
        result.DHY = dhyRef1[0];
        byte[][] dhpRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef2, 0);
        dhpRef2[0] = result.DHP;
        int[] dhpSizeRef2 = {DHPSize};
        byte[][] dhgRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef2, 0);
        dhgRef2[0] = result.DHG;
        int[] dhgSizeRef2 = {DHGSize};
        byte[][] dhyRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef2, 0);
        dhyRef2[0] = result.DHY;
        int[] dhySizeRef2 = {DHYSize};
        // The second call copies P, G and Y into arrays that are exactly large enough. Its sizes
        // and return value are kept only in locals, so the returned object's arrays define the
        // lengths.
        getDHParams(dhpRef2, dhpSizeRef2, dhgRef2, dhgSizeRef2, dhyRef2, dhySizeRef2);
        result.DHP = dhpRef2[0];
        int dhpSizeOut = dhpSizeRef2[0];
        result.DHG = dhgRef2[0];
        int dhgSizeOut = dhgSizeRef2[0];
        result.DHY = dhyRef2[0];
        int dhySizeOut = dhySizeRef2[0];
        return result;
    }

    /*
     * Saves the certificate to the provided buffer.
     *
     * @param Buffer buffer to save certificate to.
     * @param Size current Buffer length and then the size of the data stored.
     * @return true on success, false otherwise.
     */
    public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size) {
        // Only Size carries a value back. Java passes the array reference by value, so the caller
        // sees writes into its own array but never a reassignment of Buffer.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveToBuffer(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     * @return True on success, false otherwise.
     */
    public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size) {
        // Only Size carries a value back to the caller. The reassignment of Buffer below does not
        // reach the caller's variable.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBuffer(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size, String PassPhrase) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // As in the other wrappers, Size holds the buffer capacity going in and the value set by
        // the array overload coming out.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveToBufferPEM(bufRef, sizeRef, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, String PassPhrase)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError,
            EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
            EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBufferPEM(bufRef, sizeRef, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, int EncryptionAlgorithm,
            TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBufferPEM(bufRef, sizeRef, EncryptionAlgorithm, EncryptionMode, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final int saveToBufferPFX(byte[] Buffer, TSBInteger Size, String Password, int KeyEncryptionAlgorithm,
            int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // The int result of the array overload is passed through unchanged.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferPFX(bufRef, sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /**
     * StartIndex is passed through unchanged. Size holds the capacity going in and the value
     * reported by the overload coming out.
     */
    public final int saveToBufferPFX(byte[] Buffer, int StartIndex, TSBInteger Size, String Password)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
            EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferPFX(bufRef, StartIndex, sizeRef, Password);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final int saveToBufferSPC(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferSPC(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in Microsoft
     * Private Key Blob format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     */
    public final int saveKeyToBufferMS(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferMS(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in .NET-compatible format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     */
    public final int saveKeyToBufferNET(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferNET(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in PVK format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current Buffer size; the actual key size is stored here after the call returns.
     * @param Password The password to use for encryption.
     * @param UseStrongEncryption Specifies whether strong encryption must be used.
     */
    public final int saveKeyToBufferPVK(byte[] Buffer, TSBInteger Size, String Password, boolean UseStrongEncryption) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferPVK(bufRef, sizeRef, Password, UseStrongEncryption);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in PKCS#8 format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     * @param Password password used to encrypt the key.
     */
    public final int saveKeyToBufferPKCS8(byte[] Buffer, TSBInteger Size, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Returns certificate public key blob.
     *
     * @param Buffer Buffer to hold the key on exit.
     * @param Size Initially, the buffer length; finally --- key blob length;
     * @return True on success, False otherwise.
     */
    public final boolean getPublicKeyBlob(byte[] Buffer, TSBInteger Size) {
        // Size holds the buffer length going in and the key blob length set by the array overload
        // coming out.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = getPublicKeyBlob(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Retrieves RSA parameters.
     * Fails if the current key is not an RSA key.
     *
     * @param RSAModulus Buffer to hold RSA modulus.
     * @param RSAModulusSize Contains RSAModulus size on return.
     * @param RSAPublicKey Buffer to hold RSA exponent.
     * @param RSAPublicKeySize Contains RSAPublicKey size on return.
     * @return True on success, False otherwise.
     */
    public final boolean getRSAParams(byte[][] RSAModulus, int[] RSAModulusSize, byte[][] RSAPublicKey, int[] RSAPublicKeySize) {
        byte[] N = new byte[0];
        byte[] E = new byte[0];
        boolean result = false;
        byte[][] nRef = new byte[1][];
        system.fpc_initialize_array_dynarr(nRef, 0);
        nRef[0] = N;
        SBUtils.setLength(nRef, 0);
        N = nRef[0];
        byte[][] eRef = new byte[1][];
        system.fpc_initialize_array_dynarr(eRef, 0);
        eRef[0] = E;
        SBUtils.setLength(eRef, 0);
        E = eRef[0];
        // If there is no key or it is not RSA, false is returned and the size holders keep their
        // input values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElRSAKeyMaterial) {
                N = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
                E = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
                // Copies only if every parameter fits the caller's preallocated buffer; a null
                // parameter counts as length 0. Otherwise the required lengths are written back
                // and false is returned, so the caller can enlarge the buffers and retry.
                if ((N != null ? N.length : 0) <= RSAModulusSize[0] && (E != null ? E.length : 0) <= RSAPublicKeySize[0]) {
                    // move modulus
                    SBUtils.sbMove(N, 0, RSAModulus[0], 0, N != null ? N.length : 0);
                    // move exponent
                    SBUtils.sbMove(E, 0, RSAPublicKey[0], 0, E != null ? E.length : 0);
                    // apply sizes
                    RSAModulusSize[0] = N != null ? N.length : 0;
                    RSAPublicKeySize[0] = E != null ? E.length : 0;
                    result = true;
                } else {
                    RSAModulusSize[0] = N != null ? N.length : 0;
                    RSAPublicKeySize[0] = E != null ? E.length : 0;
                }
            }
        }

        return result;
    }

    public final boolean getDSSParams(byte[][] DSSP, int[] DSSPSize, byte[][] DSSQ, int[] DSSQSize, byte[][] DSSG, int[] DSSGSize, byte[][] DSSY, int[] DSSYSize) {
        byte[] P = new byte[0];
        byte[] Q = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        boolean result = false;
        byte[][] pRef = new byte[1][];
        system.fpc_initialize_array_dynarr(pRef, 0);
        pRef[0] = P;
        SBUtils.setLength(pRef, 0);
        P = pRef[0];
        byte[][] qRef = new byte[1][];
        system.fpc_initialize_array_dynarr(qRef, 0);
        qRef[0] = Q;
        SBUtils.setLength(qRef, 0);
        Q = qRef[0];
        byte[][] gRef = new byte[1][];
        system.fpc_initialize_array_dynarr(gRef, 0);
        gRef[0] = G;
        SBUtils.setLength(gRef, 0);
        G = gRef[0];
        byte[][] yRef = new byte[1][];
        system.fpc_initialize_array_dynarr(yRef, 0);
        yRef[0] = Y;
        SBUtils.setLength(yRef, 0);
        Y = yRef[0];
        // For a missing or non-DSA key, false is returned and the size holders keep their input
        // values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElDSAKeyMaterial) {
                P = ((TElDSAKeyMaterial) FKeyMaterial).getP();
                Q = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
                G = ((TElDSAKeyMaterial) FKeyMaterial).getG();
                Y = ((TElDSAKeyMaterial) FKeyMaterial).getY();
                // All four parameters must fit, or nothing is copied. Partial output never occurs.
                if ((P != null ? P.length : 0) <= DSSPSize[0] && (Q != null ? Q.length : 0) <= DSSQSize[0] && (G != null ? G.length : 0) <= DSSGSize[0] && (Y != null ? Y.length : 0) <= DSSYSize[0]) {
                    // The sizes are updated before the moves because each move copies exactly the
                    // stored size.
                    DSSPSize[0] = P != null ? P.length : 0;
                    DSSQSize[0] = Q != null ? Q.length : 0;
                    DSSGSize[0] = G != null ? G.length : 0;
                    DSSYSize[0] = Y != null ? Y.length : 0;
                    SBUtils.sbMove(P, 0, DSSP[0], 0, DSSPSize[0]);
                    SBUtils.sbMove(Q, 0, DSSQ[0], 0, DSSQSize[0]);
                    SBUtils.sbMove(G, 0, DSSG[0], 0, DSSGSize[0]);
                    SBUtils.sbMove(Y, 0, DSSY[0], 0, DSSYSize[0]);
                    result = true;
                } else {
                    DSSPSize[0] = P != null ? P.length : 0;
                    DSSQSize[0] = Q != null ? Q.length : 0;
                    DSSGSize[0] = G != null ? G.length : 0;
                    DSSYSize[0] = Y != null ? Y.length : 0;
                }
            }
        }
        return result;
    }

    /*
     * Retrieves DH parameters.
     * Fails if the current key is not a DH key.
     *
     * @param DHP Buffer to hold P parameter.
     * @param DHPSize Contains DHP size on return.
     * @param DHG Buffer to hold G parameter.
     * @param DHGSize Contains DHG size on return.
     * @param DHY Buffer to hold Y parameter.
     * @param DHYSize Contains DHY size on return.
     * @return True on success, False otherwise.
     */
    public final boolean getDHParams(byte[][] DHP, int[] DHPSize, byte[][] DHG, int[] DHGSize, byte[][] DHY, int[] DHYSize) {
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        boolean result = false;
        byte[][] pRef = new byte[1][];
        system.fpc_initialize_array_dynarr(pRef, 0);
        pRef[0] = P;
        SBUtils.setLength(pRef, 0);
        P = pRef[0];
        byte[][] gRef = new byte[1][];
        system.fpc_initialize_array_dynarr(gRef, 0);
        gRef[0] = G;
        SBUtils.setLength(gRef, 0);
        G = gRef[0];
        byte[][] yRef = new byte[1][];
        system.fpc_initialize_array_dynarr(yRef, 0);
        yRef[0] = Y;
        SBUtils.setLength(yRef, 0);
        Y = yRef[0];
        // For a missing or non-DH key, false is returned and the size holders keep their input
        // values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElDHKeyMaterial) {
                P = ((TElDHKeyMaterial) FKeyMaterial).getP();
                G = ((TElDHKeyMaterial) FKeyMaterial).getG();
                Y = ((TElDHKeyMaterial) FKeyMaterial).getY();
                // Same all-or-nothing rule as the RSA and DSS getters. When something does not
                // fit, only the required sizes are written back.
                if ((P != null ? P.length : 0) <= DHPSize[0] && (G != null ? G.length : 0) <= DHGSize[0] && (Y != null ? Y.length : 0) <= DHYSize[0]) {
                    DHPSize[0] = P != null ? P.length : 0;
                    DHGSize[0] = G != null ? G.length : 0;
                    DHYSize[0] = Y != null ? Y.length : 0;
                    SBUtils.sbMove(P, 0, DHP[0], 0, DHPSize[0]);
                    SBUtils.sbMove(G, 0, DHG[0], 0, DHGSize[0]);
                    SBUtils.sbMove(Y, 0, DHY[0], 0, DHYSize[0]);
                    result = true;
                } else {
                    DHPSize[0] = P != null ? P.length : 0;
                    DHGSize[0] = G != null ? G.length : 0;
                    DHYSize[0] = Y != null ? Y.length : 0;
                }
            }
        }
        return result;
    }

    /*
     * Loads the certificate from the whole buffer.
     *
     * @param Buffer buffer to load certificate from.
     */
    public final void loadFromBuffer(byte[] Buffer) {
        // A null Buffer is passed on as a count of 0.
        loadFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
    }

    /*
     * Loads the certificate from a part of the buffer; the data may be
     * DER or Base64-encoded.
     *
     * @param Buffer buffer to load certificate from.
     */
    public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Count) {
        try {
            byte[] TmpBuf = new byte[0];
            byte[] BufCopy = new byte[0];
            int TmpBufSize = Count;
            // A copy of just the requested range is made when the range does not start at 0 or
            // does not reach the end of Buffer. Later steps then see only Count bytes, never the
            // surrounding data.
            if (StartIndex != 0 || (Buffer != null ? Buffer.length : 0) > Count) {
                // need to create a sub-copy
                byte[][] copyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(copyRef, 0);
                copyRef[0] = BufCopy;
                SBUtils.setLength(copyRef, Count);
                BufCopy = copyRef[0];
                SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
            } else
                BufCopy = SBUtils.cloneArray(Buffer);

            // The Unicode form is tested first, so input that both checks accept goes to the
            // Unicode decoder.
            if (SBPEM.isBase64UnicodeSequence(BufCopy)) {
                byte[][] tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = TmpBuf;
                // Count bytes are enough room for the decoded output, because Base64 turns every 4
                // input characters into at most 3 bytes. For example, 1000 encoded bytes decode to
                // at most 750.
                SBUtils.setLength(tmpRef, TmpBufSize);
                TmpBuf = tmpRef[0];
                byte[][] tmpRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef1, 0);
                tmpRef1[0] = TmpBuf;
                int[] sizeRef = {TmpBufSize};
                SBEncoding.base64UnicodeDecode(BufCopy, tmpRef1, sizeRef);
                TmpBuf = tmpRef1[0];
                TmpBufSize = sizeRef[0];
            } else if (SBPEM.isBase64Sequence(BufCopy)) {
                byte[][] tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = TmpBuf;
                SBUtils.setLength(tmpRef, TmpBufSize);
                TmpBuf = tmpRef[0];
                byte[][] tmpRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef1, 0);
                tmpRef1[0] = TmpBuf;
                int[] sizeRef = {TmpBufSize};
                SBEncoding.base64Decode(BufCopy, tmpRef1, sizeRef);
                TmpBuf = tmpRef1[0];
                TmpBufSize = sizeRef[0];
            } else {
                // Neither Base64 form matched, so the bytes are used as they are (DER).
                TmpBuf = BufCopy;
            }

            // The old data and extensions are cleared before the size limit is checked. Input over
            // the limit therefore leaves the object empty rather than holding the previous
            // certificate.
            clearData();
            FCertificateExtensions.clearExtensions();

            // The limit applies to the decoded length. A Base64 input of up to about 43,690 bytes
            // can still pass, because it decodes to at most 32,768 bytes.
            if (TmpBufSize > 32768)
                throw new EElX509Error("Certificate is too long");

            // FAllSize and FPData take the decoded byte count, not TmpBuf's allocated length,
            // which starts at Count and may be larger than the decoded data.
            FAllSize = TmpBufSize;
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef, 0);
            dataRef[0] = FPData;
            SBUtils.setLength(dataRef, FAllSize);
            FPData = dataRef[0];
            SBUtils.sbMove(TmpBuf, 0, FPData, 0, FAllSize);
            byte[][] tmpRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRelease, 0);
            tmpRelease[0] = TmpBuf;
            SBUtils.releaseArray(tmpRelease);
            TmpBuf = tmpRelease[0];
            byte[][] copyRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(copyRelease, 0);
            copyRelease[0] = BufCopy;
            SBUtils.releaseArray(copyRelease);
            BufCopy = copyRelease[0];

            // 0xFF marks a parse in progress and is reset to 0 only when readCertificate returns
            // normally. If it throws, this method does not clear the marker.
            FErrorCode = (byte) 0xFF;
            readCertificate();
            FErrorCode = 0;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }

    }

    /*
     * Loads the certificate from the stream.
     *
     * @param Stream Stream from which to load the certificate.
     * @param Count Number of bytes to read from the stream: 0 = read up to the end of the stream.
     */
    public final void loadFromStream(TElStream Stream, int Count) {
        // Holds the bytes read from the stream; it is released in the finally block below.
        byte[] Buffer = new byte[0];
        int i;
        // A Count of 0 reads to the end of the stream; otherwise the read is capped at what
        // remains. For example, with length 5000 and position 1000, Count 2000 gives 2000 bytes,
        // while Count 0 or Count 9000 gives 4000.
        if (Count != 0) {
            long position = Stream.getPosition();
            i = (int) SBUtils.min((long) (int) (Stream.getLength() - position), (long) Count);
        } else {
            long position = Stream.getPosition();
            i = (int) (Stream.getLength() - position);
        }

        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        SBUtils.setLength(bufRef, i);
        Buffer = bufRef[0];
        try {
            Stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
            loadFromBuffer(Buffer);
        } finally {
            byte[][] bufRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRelease, 0);
            bufRelease[0] = Buffer;
            SBUtils.releaseArray(bufRelease);
            Buffer = bufRelease[0];
        }
    }
    // --- from TElX509Certificate.4.java
  
  
  public final int loadFromStreamSPC(TElStream  Stream, int  Count)            
  {
    int  Result;
    byte[]/*unsafe*/ Buffer = new byte[0];
    int  Sz;
    if (Count !=  0)
        {
      // Count 0 means everything from the current position to the end. Otherwise the smaller of
      // Count and the remaining bytes is used. For example, length 100, position 40 and Count 80
      // give 60.
      Sz = (int) SBUtils.min((long) ( (int) (Stream.getLength() - Stream.getPosition() ) ), (long)   Count); 
    } else {
      Sz = (int) (Stream.getLength() -  Stream.getPosition()); 
    }
    
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer; SBUtils.setLength(_b, Sz); Buffer = _b[0];   }
    // The buffer is released even when loading throws.
    try {
        Stream.read(Buffer, 0,  (Buffer!=null)?Buffer.length:0);
        Result = loadFromBufferSPC(Buffer);
    } finally {
      { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer; SBUtils.releaseArray(_b);  Buffer = _b[0];  }
      
    }
    return Result;
  }
  
  
  public final void loadFromStream(InputStream  Stream, int  Count)            
  {
    byte[] Buffer = SBUtils.streamToBuffer(Stream, Count);
    loadFromBuffer(Buffer);
  }
  
  
  public final int loadFromStreamSPC(InputStream  Stream, int  Count)              
  {
    int  Result;
    byte[]/*unsafe*/ Buffer = SBUtils.streamToBuffer(Stream, Count);
    Result = loadFromBufferSPC(Buffer);
    return Result;
  }
  
  
  protected final boolean getCertificateSelfSigned()            
  {
    boolean  Result;
    Result = SBRDN.compareRDN(FIssuerRDN,FSubjectRDN);
    // both key identifier extensions present: they have to match as well
    if (Result &&  ((FCertificateExtensions.getIncluded() &  2) ==  2) &&  ((FCertificateExtensions.getIncluded() &  1) ==  1) )
        {
      Result = SBUtils.compareContent(FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier(), FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier());
    }
    return Result;
  }
  
  
  /**
   * Only a self-signed certificate with a parsed signature algorithm can pass. It is verified with
   * its own key material, and any exception yields false.
   */
  public final boolean validate()            
  {
    boolean  Result;
    TElPublicKeyCrypto  CryptoProvider;
    SBUtils.checkLicenseKey();
    Result = false;
    try {
      if (getSelfSigned() && (FSignatureAlgorithm !=  null))
          {
        
        // pick the verifier matching the signature and public key algorithms
        if ( (getSignatureAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) &&  ((getPublicKeyAlgorithm() ==  0) ||  (getPublicKeyAlgorithm() ==  11) ) )
            {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
          ((TElRSAPublicKeyCrypto) CryptoProvider).setUseAlgorithmPrefix(true);
          
          
        } else 
          if ((getSignatureAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) &&  (getPublicKeyAlgorithm() ==  0) )
            {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
          ((TElRSAPublicKeyCrypto) CryptoProvider).setUseAlgorithmPrefix(true);
          
          
        } else 
            
          if ((getSignatureAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) &&  (getPublicKeyAlgorithm() ==  4) )
              {
            CryptoProvider = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
            
            
          } else 
              
              
            if ((getPublicKeyAlgorithm() ==  21) &&  (getSignatureAlgorithmIdentifier() instanceof TElECDSAAlgorithmIdentifier) )
                {
              CryptoProvider = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
              
              
            } else 
                
              if ((getPublicKeyAlgorithm() ==  23) && (getSignatureAlgorithm() ==  25))
                  {
                CryptoProvider = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm()
                    , FCryptoProviderManager, FCryptoProvider);
                
                
                
              } else 
                  
                  
                if ((getPublicKeyAlgorithm() ==  24) && (getSignatureAlgorithm() ==  26))
                    {
                  CryptoProvider = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm()
                      , FCryptoProviderManager, FCryptoProvider);
                  
                  
                } else 
                    
                {
                  // Unsupported pairs of signature and key algorithm return false here, before any
                  // provider is created, so the finally block below only ever frees a provider
                  // that was actually built.
                  return Result;
                }
        // The provider is freed even when verification throws, and the outer catch reports false.
        try {
          CryptoProvider.setKeyMaterial(FKeyMaterial);
          
          CryptoProvider.loadParameters(FSignatureAlgorithm);
          // The signed range goes in as raw data, not as a precomputed hash.
          CryptoProvider.setInputIsHash(false);
          // Only the FCertificateSize bytes of FPData starting at FCertificateOffset are verified
          // against the signature. A null signature is passed with length 0. The check passes only
          // when the result ordinal is 0.
          Result = CryptoProvider.verifyDetached(FPData, FCertificateOffset, 
              FCertificateSize, getSignature(),
                  0, (getSignature()!=null)?getSignature().length:0).fpcOrdinal() ==  0;
          
          
          
        } finally {        { Object[] _oa = {CryptoProvider}; SBUtils.freeAndNil(_oa); CryptoProvider = (TElPublicKeyCrypto) _oa[0];}
	  
        }
      } else {
        Result = false;
      }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  /**
   * Checks only this certificate's signature, using the CA's key material. Issuer and subject
   * names are not compared here. Any exception yields false.
   */
  public final boolean validateWithCA(TElX509Certificate  CACertificate)         
  {
    boolean  Result;
    TElPublicKeyCrypto/*unsafe*/  CryptoProvider;
    
    
    Result = false;
    try {
      // pick the verifier matching the signature algorithm and the CA key algorithm
      if ((FSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier)) 
          {
        
        if (CACertificate.getPublicKeyAlgorithm() ==  0) {
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
        } else {
          return Result;
        }
      } else 
          if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) 
            
            {
          
          if (! ((CACertificate.getPublicKeyAlgorithm() ==  0) ||  (CACertificate.getPublicKeyAlgorithm() ==  11) ) )
              {
            
            return Result;
          }
          CryptoProvider = new TElRSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
          
        } else 
            
          if (FSignatureAlgorithm.getAlgorithm() ==  5  ) 
              {
            
            if (! (CACertificate.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier))
                {
              return Result;
            }
            CryptoProvider = new TElDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager,FCryptoProvider);
            
          } else 
              
              
            if (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) 
                {
              if (  (CACertificate.getPublicKeyAlgorithm() ==  21) &&  (FSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier) )
                  {
                CryptoProvider = new TElECDSAPublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                
              } else 
                  {
                return Result;
              }
            } else 
                
              if (  FSignatureAlgorithm.getAlgorithm() ==  25 ) 
                  {
                if (!(CACertificate.getPublicKeyAlgorithm() ==  23) )
                    {
                  return Result;
                }
                CryptoProvider = new TElGOST94PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                
              } else 
                  
                if (FSignatureAlgorithm.getAlgorithm() ==  26  ) 
                    {
                  if (!(CACertificate.getPublicKeyAlgorithm() ==  24) )
                      {
                    return Result;
                  } else {
                    CryptoProvider = new TElGOST2001PublicKeyCrypto(getSignatureAlgorithm(), FCryptoProviderManager, FCryptoProvider);
                    
                  }                 
                } else 
                    
                  {
                    return Result;
                  }
      
      try {
        CryptoProvider.setKeyMaterial(CACertificate.getKeyMaterial());
        
        CryptoProvider.loadParameters(FSignatureAlgorithm);
        CryptoProvider.setInputIsHash(false);
        Result = CryptoProvider.verifyDetached(FPData, FCertificateOffset, 
            FCertificateSize, getSignature(),
                0, (getSignature()!=null)?getSignature().length:0).fpcOrdinal() ==  0;
        
        
      } finally {        { Object[] _oa = {CryptoProvider}; SBUtils.freeAndNil(_oa); CryptoProvider = (TElPublicKeyCrypto) _oa[0];}
        
        }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  public final int getSignatureAlgorithm()
  {
    int  Result;
    if (FSignatureAlgorithm ==  null) {
      // With no parsed algorithm this gives 32767, which equals none of the codes that validate
      // tests against getSignatureAlgorithm.
      Result =  32767;
    } else {
      Result = FSignatureAlgorithm.getAlgorithm();
    }
    return Result;
  }
  
  
  /**
   * Always replaces Buffer[0] with a new array of exactly FAllSize bytes and returns true.
   */
  public final boolean saveToBuffer(byte[][] Buffer) 
  {
    boolean  Result;
    Buffer[0] = null;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, FAllSize); Buffer[0] = _b[0];   }
    SBUtils.sbMove(FPData, 0, Buffer[0], 0, FAllSize);
    Result = true;
    return Result;
  }
  
  
  /**
   * Two-call protocol. If Size is below FAllSize, nothing is copied, Size is set to FAllSize and
   * the result is false. For example, Size 0 with FAllSize 1200 gives Size 1200 and false.
   * Buffer[0] must hold FAllSize bytes.
   */
  public final boolean saveToBuffer(byte[][] Buffer, int[] Size) 
  {
    boolean  Result;
    Result = true;
    if (Size[0] < FAllSize)
    {
      Size[0] = FAllSize;
      Result = false;
    } else 
      
    {
      Size[0] = FAllSize;
      SBUtils.sbMove(FPData, 0, Buffer[0], 0, FAllSize);
    }
    
    return Result;
  }
  
  
  /**
   * The first call only learns the size, unless FAllSize is 0. The buffer is sized to match, and
   * the second call copies the data.
   */
  public final void saveToStream(OutputStream  Stream) throws IOException
  
  {
    byte[] Cert = new byte[0];
    
    int  Size;
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; SBUtils.setLength(_b, Size); Cert = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    Stream.write(SBUtils.byteArrayToJByteArray(Cert), 0, Size);
  }
  
  
  public final void saveToStream(TElStream  Stream)               
  {
    byte[] Cert = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; SBUtils.setLength(_b, Size); Cert = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Cert; int[] _s = {Size}; saveToBuffer(_b, _s); Cert = _b[0]; Size = _s[0]; }
    Stream.write(Cert, 0, Size);
  }
  
  
  public final boolean saveKeyToBuffer(byte[][] Buffer) 
  {
    boolean  Result;
    int  Sz;
    Buffer[0] = null;
    // -1 selects the allocating path of the two-argument overload.
    Sz = -1;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; int[] _s = {Sz}; Result = saveKeyToBuffer(_b, _s); Buffer[0] = _b[0]; Sz = _s[0]; }
    return Result;
  }
  
  
  /**
   * Size of -1 makes this method allocate Buffer[0] itself. Otherwise Buffer[0] must hold at least
   * Size bytes. Returns false when there is no key material or when anything throws.
   */
  public final boolean saveKeyToBuffer(byte[][] Buffer, int[] Size) 
  {
    boolean  Result;
    TSBInteger Sz = new TSBInteger();
    byte[] TmpBuf = new byte[0];
    
    try {
      
      if (null == FKeyMaterial){
        Result = false;
      } else {
        // -1 asks for a buffer of the right size to be allocated
        if (Size[0] == -1) {
          
          // Saving into an empty buffer reports the needed length in Sz. The code then allocates
          // that length, saves again, and trims the buffer to the length actually written.
          TSBInteger.assign(0).fpcDeepCopy(Sz);
          
          FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, TSBInteger.assign(Sz)); Buffer[0] = _b[0]; }
          FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buffer[0]; SBUtils.setLength(_b, TSBInteger.assign(Sz)); Buffer[0] = _b[0]; }
          Size[0] = TSBInteger.assign(Sz);
          Result = true;
        } else {
          
          TSBInteger.assign(0).fpcDeepCopy(Sz);
          
          // Only this path forces the raw store format; the -1 path keeps whatever format is
          // already set.
          FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
          // TmpBuf is empty, so this call only measures the secret into Sz. The secret is copied
          // only when it fits, and Size is set to the needed length either way, so the caller can
          // allocate and retry.
          FKeyMaterial.saveSecret(TmpBuf, 0, Sz);
          if (TSBInteger.lower_or_equal(Sz, Size[0])) {
            FKeyMaterial.saveSecret(Buffer[0], 0, Sz);
            Result = true;
          } else {
            Result = false;
          }
          Size[0] = TSBInteger.assign(Sz);
        }
        
        
      }
    } catch (Throwable ee){
      Result = false;
    }
    return Result;
  }
  
  
  /**
   * Probe with size 0, allocate, then save. Without key material Size stays 0 and nothing is
   * written.
   */
  public final void saveKeyToStream(OutputStream  Stream) throws IOException
  {
    byte[] Buf = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.releaseArray(_b);  Buf = _b[0];  }
  }
  
  
  public final void saveKeyToStream(TElStream  Stream)               
  {
    byte[] Buf = new byte[0];
    
    int  Size;
    
    Size = 0;
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; SBUtils.setLength(_b, Size); Buf = _b[0];   }
    { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = Buf; int[] _s = {Size}; saveKeyToBuffer(_b, _s); Buf = _b[0]; Size = _s[0]; }
    Stream.write(Buf, 0, Size);
  }
  
  
  public final void loadKeyFromBuffer(byte[] Buffer)               
  {
    // A null buffer counts as length 0.
    loadKeyFromBuffer(Buffer, 0,  (Buffer!=null)?Buffer.length:0);
  }
  
  
  public final void loadKeyFromBuffer(byte[] Buffer, int  StartIndex, int  Count)               
  {
    byte[]/*unsafe*/ TmpBuf = new byte[0];
    int  TmpBufSize;
    byte[]/*unsafe*/ BufCopy = new byte[0];
    
    // The old secret is cleared even when Count is 0, so a null or empty buffer leaves the key
    // material with no secret loaded.
    if (FKeyMaterial !=  null) {
      FKeyMaterial.clearSecret();
      
      if (Count !=  0) {
        TmpBufSize = Count;
        
        // The caller's array is cloned only when the whole of it is wanted. Otherwise Count bytes
        // are copied from StartIndex.
        if ((StartIndex ==  0) &&  ( ((Buffer!=null)?Buffer.length:0) <=  Count) ) {
          BufCopy = SBUtils.cloneArray(Buffer);
        } else {
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = BufCopy; SBUtils.setLength(_b, Count); BufCopy = _b[0];   }
          SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
        }
        
        // detect if key is base64-encoded
        if (SBPEM.isBase64UnicodeSequence(BufCopy) ) {
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.setLength(_b, TmpBufSize); TmpBuf = _b[0];   }
          { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; int[] _s = {TmpBufSize}; SBEncoding.base64UnicodeDecode(BufCopy, _b, _s); TmpBuf = _b[0]; TmpBufSize = _s[0]; }
          
        } else {
          if (SBPEM.isBase64Sequence(BufCopy) ) {
            { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.setLength(_b, TmpBufSize); TmpBuf = _b[0];   }
            { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; int[] _s = {TmpBufSize}; SBEncoding.base64Decode(BufCopy, _b, _s); TmpBuf = _b[0]; TmpBufSize = _s[0]; }
            
          } else {
            // Raw input is loaded as is. TmpBuf and BufCopy then refer to the same array.
            TmpBuf = BufCopy;
          }
        }
        FKeyMaterial.loadSecret(TmpBuf, 0, TmpBufSize);
        
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = TmpBuf; SBUtils.releaseArray(_b);  TmpBuf = _b[0];  }
        
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = BufCopy; SBUtils.releaseArray(_b);  BufCopy = _b[0];  }
        
      }
    }
  }
  
  
  public final void loadKeyFromStream(TElStream  Stream, int  Count)             
  {
    byte[]/*unsafe*/ P = new byte[0];
    int  Sz;
    if (Count !=  0)
        {
      // Same sizing rule as for certificates: Count 0 means read to the end.
      Sz = (int) SBUtils.min(Count, (long)(Stream.getLength() - Stream.getPosition()));
    } else {
      Sz = (int)(Stream.getLength() - Stream.getPosition());
    }
    // Nothing is left to read, so loadKeyFromBuffer is not called and the existing secret is kept.
    // Passing an empty buffer directly would clear it.
    if (Sz >  0) {
      { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = P; SBUtils.setLength(_b, Sz); P = _b[0];   }
      
      try {
        Stream.read(P, 0, Sz);
        loadKeyFromBuffer(P);
      } finally {
        { byte[][] _b = new byte[1][]; system.fpc_initialize_array_dynarr(_b,0); _b[0] = P; SBUtils.releaseArray(_b);  P = _b[0];  }
        
      }
    }
  }
  
  
  public final void loadKeyFromStream(InputStream  Stream, int  Count)              
  {
    byte[]/*unsafe*/ P = SBUtils.streamToBuffer(Stream, Count);
    loadKeyFromBuffer(P);
  }
    // --- from TElX509Certificate.5.java
/**
 * An X.509 certificate with optional key material, loaded from and saved to PEM. Load methods
 * return 0 on success or an error code.
 */


	/**
	 * Only seven name OIDs are mapped and any other OID is ignored. A repeated OID overwrites the
	 * earlier value.
	 */
	protected final void addFieldByOID(TName Name, byte[] OID, byte b, byte[] Content)
	{
		// The tag byte is widened without sign, to the range 0 to 255.
		short Tag = (short)(b & 0xff);
		String RealContent = SBASN1Tree.asn1ReadString(Content, Tag);
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME)))
		{
			Name.CommonName = RealContent;
		}
		else
		{
			if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY)))
			{
				Name.Country = RealContent;
			}
			else
			{
				if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY)))
				{
					Name.Locality = RealContent;
				}
				else
				{
					if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)))
					{
						Name.StateOrProvince = RealContent;
					}
					else
					{
						if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION)))
						{
							Name.Organization = RealContent;
						}
						else
						{
							if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)))
							{
								Name.OrganizationUnit = RealContent;
							}
							else
							{
								if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
								{
									Name.EMailAddress = RealContent;
								}
							}
						}
					}
				}
			}
		}
	}

	public final int loadFromBufferPEM(byte[] Buffer, String PassPhrase)
	{
		int result;
		result = loadFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, PassPhrase);
		return result;
	}

	public final int loadFromBufferPEM(byte[] Buffer, int StartIndex, int Count, String Passphrase)
	{
		int result;
		String header = "";
		byte[] S;
		int IndStart;
		int IndEnd;
		byte[] PEMEntity;
		int HdrSize;
		int Err;
		byte[] Buf = new byte[0];
		int Sz;
		int KeyLoadRes;

		if (Count > 0)
		{
			S = SBStrUtils.sbCopy(Buffer, StartIndex, Count);
			IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), S, 0);
			IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), S, 0);
			HdrSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
			// If the CERTIFICATE marker pair is missing or out of order, the X509 CERTIFICATE pair
			// is tried. If neither is found, the result is 0x1d01.
			if ((IndStart < 0) || (IndEnd < 0) || (IndStart > IndEnd))
			{
				IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), S, 0);
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), S, 0);
				HdrSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
				if ((IndStart < 0) || (IndEnd < 0) || (IndStart > IndEnd))
				{
					return 0x1d01;
				}
			}

			// The copy runs from the BEGIN marker through the whole END marker; with BEGIN at 10,
			// END at 900 and an END marker of length 25, it takes 915 bytes starting at 10.
			PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd - IndStart + HdrSize);
			/* data size, maximum possible */
			if (PEMEntity != null)
			{
				Sz = PEMEntity.length;
			}
			else
			{
				Sz = 0;
			}
			byte[][] refBuf = new byte[][] {Buf};
			// The output is sized to the PEM text length, the most the decoded data can need.
			SBUtils.setLength(refBuf, Sz);
			int[] refSz = new int[] {Sz};
			String[] refHeader = new String[] {header};
			Err = SBPEM.decode(PEMEntity, refBuf, Passphrase, refSz, refHeader);
			Buf = refBuf[0];
			if (Err == 0)
			{
				// The certificate is parsed from the decoded bytes. The returned code is the PEM
				// decode result, replaced by a key error only as described below.
				loadFromBuffer(Buf);
				// Key blocks are tried in the order RSA, DSA, DH, EC, generic, and only the first
				// pair found is loaded. With no key block, the certificate-only result is
				// returned.
				IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), S, 0);
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), S, 0);
				if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
				{
					IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), S, 0);
					IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), S, 0);
					if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
					{
						IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), S, 0);
						IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), S, 0);
						if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
						{
							IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), S, 0);
							IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), S, 0);
							if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
							{
								IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), S, 0);
								IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), S, 0);
								if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
								{
									result = Err;
									return result;
								}
								// The copy may run past the END marker; loadKeyFromBufferPEM
								// locates the block boundaries itself.
								PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE));
								KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
								// When FReportErrorOnPartialLoad is false, a key failure is
								// dropped and the certificate result stands.
								if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
								{
									Err = KeyLoadRes;
								}
								result = Err;
								return result;
							}
							PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE));
							KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
							if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
							{
								Err = KeyLoadRes;
							}
							result = Err;
							return result;
						}
						PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE));
						KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
						if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
						{
							Err = KeyLoadRes;
						}
						result = Err;
						return result;
					}
					PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE));
					KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
					if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
					{
						Err = KeyLoadRes;
					}
					result = Err;
					return result;
				}
				PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE));
				KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
				if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
				{
					Err = KeyLoadRes;
				}
				result = Err;
				return result;
			}
			else
			{
				result = Err;
				return result;
			}

		}
		else
		{
			result = 0x1d01;
		}
		return result;
	}

	public final int loadFromStreamPEM(TElStream Stream, String PassPhrase, int Count)
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			if (Count != 0)
			{
				// Count 0 means read the rest of the stream. Otherwise the read is capped by the
				// bytes remaining after the current position.
				Sz = (int)SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
			}
			else
			{
				Sz = (int)(Stream.getLength() - Stream.getPosition());
			}
		}
		byte[][] refBuf = new byte[][] {Buf};
		SBUtils.setLength(refBuf, Sz);
		Buf = refBuf[0];
		Stream.read(Buf, 0, Sz);
		try
		{
			return loadFromBufferPEM(Buf, PassPhrase);
		}
		finally
		{
			// The buffer is released even if parsing throws.
			SBUtils.releaseArray(new byte[][] {Buf});
		}
	}

	public final int loadFromStreamPEM(InputStream Stream, String PassPhrase, int Count)
	{
		int result;
		byte[] Buf;

		Buf = SBUtils.streamToBuffer(Stream, Count);
		result = loadFromBufferPEM(Buf, PassPhrase);
		return result;
	}

	public final int loadKeyFromBufferPEM(byte[] Buffer, String PassPhrase)
	{
		int result;
		result = loadKeyFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, PassPhrase);
		return result;
	}

	public final int loadKeyFromBufferPEM(byte[] Buffer, int StartIndex, int Count, String PassPhrase)
	{
		int result, IndEnd;
		byte[] Temp;
		byte[] PEMEntity;
		int NewSize;
		String Header;
		int IndStart;

		// Count 0 gives 0x1d03. Any missing marker leaves the default 0x1d01.
		if (Count != 0)
		{
			result = 0x1d01;
			SBUtils.emptyArray();
			Temp = SBStrUtils.sbCopy(Buffer, StartIndex, Count);
			IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), Temp, 0);
			IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), Temp, 0);
			if ((IndStart >= 0) && (IndEnd >= 0))
			{
				// The closing dashes are searched for only after the END line marker, so the block
				// ends with the dashes of the END line.
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), Temp, IndEnd + SBUtils.constLength(SBConstants.LFEndLineByteArray));
				if (IndEnd >= 0)
				{
					PEMEntity = SBStrUtils.sbCopy(Temp, IndStart, IndEnd + SBUtils.constLength(SBConstants.FiveDashesByteArray) - IndStart);
					byte[][] refTemp = new byte[][] {Temp};
					SBUtils.releaseArray(refTemp);
					Temp = refTemp[0];
					if ((PEMEntity != null ? PEMEntity.length : 0) != 0)
					{
						// The decode output is sized to the input Count, which the decoded data
						// cannot exceed; it is then cut to the decoded size.
						NewSize = Count;
						refTemp = new byte[][] {Temp};
						SBUtils.setLength(refTemp, NewSize);
						Header = SBStrUtils.EmptyString;
						int[] refSize = new int[] {NewSize};
						String[] refHeader = new String[] {Header};
						result = SBPEM.decode(PEMEntity, refTemp, PassPhrase, refSize, refHeader);
						Temp = refTemp[0];
						NewSize = refSize[0];
						if (result == 0)
						{
							refTemp = new byte[][] {Temp};
							SBUtils.setLength(refTemp, NewSize);
							Temp = refTemp[0];
							// With no key material, or empty decoded data, nothing is loaded and
							// the result stays 0.
							if ((FKeyMaterial != null) && (NewSize != 0))
							{
								// The previous secret is cleared before the new one is loaded.
								FKeyMaterial.clearSecret();
								try
								{
									// The passphrase is handed only to RSA and DSA key material.
									if (FKeyMaterial instanceof TElRSAKeyMaterial)
									{
										((TElRSAKeyMaterial)FKeyMaterial).setPassphrase(PassPhrase);
									}
									else
									{
										if (FKeyMaterial instanceof TElDSAKeyMaterial)
										{
											((TElDSAKeyMaterial)FKeyMaterial).setPassphrase(PassPhrase);
										}
									}
									FKeyMaterial.loadSecret(Temp, 0, NewSize);
								}
								catch (Throwable e)
								{
									// Any failure while loading the secret is reported as 0x1d02.
									result = 0x1d02;
								}
								SBUtils.releaseArray(new byte[][] {Temp});
							}
						}
					}
				}
			}
		}
		else
		{
			result = 0x1d03;
		}
		return result;
	}

	public final int loadKeyFromStreamPEM(TElStream Stream, String PassPhrase, int Count)
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			if (Count != 0)
			{
				Sz = (int)SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
			}
			else
			{
				Sz = (int)(Stream.getLength() - Stream.getPosition());
			}
		}
		byte[][] refBuf = new byte[][] {Buf};
		SBUtils.setLength(refBuf, Sz);
		Buf = refBuf[0];
		Stream.read(Buf, 0, Sz);
		try
		{
			return loadKeyFromBufferPEM(Buf, PassPhrase);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {Buf});
		}
	}

	public final int loadKeyFromStreamPEM(InputStream Stream, String PassPhrase, int Count)
	{
		int result;
		byte[] Buf;

		Buf = SBUtils.streamToBuffer(Stream, Count);
		result = loadKeyFromBufferPEM(Buf, PassPhrase);
		return result;
	}

	/*saving to buffer*/
	public final boolean saveToBufferPEM(byte[][] Buffer, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		{
			Buffer[0] = null;
		}
		int[] Sz = new int[] {-1};
		boolean result = saveToBufferPEM(Buffer, Sz, PassPhrase);
		return result;
	}

	public final boolean saveToBufferPEM(byte[][] Buffer, int[] Size, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;
		boolean Enc;
		int OutSz;
		boolean result;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			// The DER buffer is sized to FAllSize before the certificate is written into it.
			SBUtils.setLength(refNewBuf, FAllSize);
			Buf = refNewBuf[0];
		}
		Sz = FAllSize;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBuffer(refBuf, refSz);
		Buf = refBuf[0];
		// Both a null and an empty passphrase mean unencrypted output.
		Enc = !(PassPhrase == null || PassPhrase.length() == 0);
		OutSz = Size[0];
		int[] refOutSz = new int[] {OutSz};
		boolean tempRes = SBPEM.encode(Buf, Buffer, refOutSz, "CERTIFICATE", Enc, PassPhrase);
		OutSz = refOutSz[0];
		Size[0] = OutSz;
		if (tempRes)
		{
			result = true;
			SBUtils.releaseArray(new byte[][] {Buf});
			return result;
		}
		else
		{
			SBUtils.releaseArray(new byte[][] {Buf});
			result = false;
			return result;
		}
	}

	public final void saveToStreamPEM(TElStream Stream, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			// The PEM room is four times the DER size, since Base64 grows data by 4/3 and line
			// breaks and headers add more. For example, 1000 DER bytes get 4000 bytes of room.
			SBUtils.setLength(refNewBuf, FAllSize << 2);
			Buf = refNewBuf[0];
		}
		Sz = Buf != null ? Buf.length : 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBufferPEM(refBuf, refSz, PassPhrase);
		Buf = refBuf[0];
		Sz = refSz[0];
		// Only the Sz bytes reported by the encoder are written.
		Stream.write(Buf, 0, Sz);
		SBUtils.releaseArray(new byte[][] {Buf});
	}

	public final void saveToStreamPEM(OutputStream Stream, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			SBUtils.setLength(refNewBuf, FAllSize << 2);
			Buf = refNewBuf[0];
		}
		Sz = Buf != null ? Buf.length : 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBufferPEM(refBuf, refSz, PassPhrase);
		Buf = refBuf[0];
		Sz = refSz[0];
		Stream.write(
			SBUtils.byteArrayToJByteArray(Buf),
			0,
			Sz);
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		boolean result;
		byte[] Buf = new byte[0];
		int OutSz;

		{
			Buffer[0] = null;
		}
		OutSz = 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refOutSz = new int[] {OutSz};
		// The first pass, with size 0, reports the size needed. The buffer is then allocated, and
		// a second pass fills it and trims it to the written size.
		result = saveKeyToBufferPEM(refBuf, refOutSz, PassPhrase);
		Buf = refBuf[0];
		OutSz = refOutSz[0];
		// If the first pass reports no size, Buffer[0] stays null and the first result is
		// returned.
		if (OutSz > 0)
		{
			{
				refBuf = new byte[][] {Buf};
				SBUtils.setLength(refBuf, OutSz);
				Buf = refBuf[0];
			}
			refBuf = new byte[][] {Buf};
			refOutSz = new int[] {OutSz};
			result = saveKeyToBufferPEM(refBuf, refOutSz, PassPhrase);
			Buf = refBuf[0];
			OutSz = refOutSz[0];
			if (result)
			{
				{
					refBuf = new byte[][] {Buf};
					SBUtils.setLength(refBuf, OutSz);
					Buf = refBuf[0];
				}
				Buffer[0] = Buf;
			}
		}
		return result;
	}

    // --- from TElX509Certificate.6.java










	/**
	 * Resets the certificate to an empty state, with the issuer and subject names set to empty
	 * strings and both RDN counts set to 0. FIssuerRDN and FSubjectRDN must already be assigned,
	 * because their counts are set without a null check.
	 */
	protected void clearData() {
		FIssuerName.Country = "";
		FIssuerName.StateOrProvince = "";
		FIssuerName.Locality = "";
		FIssuerName.Organization = "";
		FIssuerName.OrganizationUnit = "";
		FIssuerName.CommonName = "";
		FIssuerName.EMailAddress = "";

		FSubjectName.Country = "";
		FSubjectName.StateOrProvince = "";
		FSubjectName.Locality = "";
		FSubjectName.Organization = "";
		FSubjectName.OrganizationUnit = "";
		FSubjectName.CommonName = "";
		FSubjectName.EMailAddress = "";

		FAllSize = 0;
		FIssuerRDN.setCount(0);
		FSubjectRDN.setCount(0);

		if (FKeyMaterial != null) {
			// The one-element array stands in for a by-reference argument, and reading element 0
			// back picks up the null left by freeAndNil.
			Object[] KeyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(KeyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) KeyMaterialRef[0];
		}

		// Empties the signature through the same holder pattern, so FSignatureValue ends as a
		// zero-length array, not null.
		byte[][] SignatureRef = {FSignatureValue};
		SBUtils.setLength(SignatureRef, 0);
		FSignatureValue = SignatureRef[0];
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] OutSz = {0};
		// first call only reports the size that is needed
		boolean result = saveKeyToBufferPEM(Buf, OutSz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		// If the size query reports 0, Buffer is left untouched and the first call's result is
		// returned.
		if (OutSz[0] > 0) {
			SBUtils.setLength(Buf, OutSz[0]);
			result = saveKeyToBufferPEM(Buf, OutSz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
			if (result) {
				// Trims the buffer to the length the second call actually reports.
				SBUtils.setLength(Buf, OutSz[0]);
				Buffer[0] = Buf[0];
			}
		}
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] Size, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		int Alg;
		// A null or empty passphrase selects a different algorithm code than a non-empty one; the
		// mode is always CBC.
		if ((PassPhrase == null ? 0 : PassPhrase.length()) == 0) {
			Alg = 28682;
		} else {
			Alg = 28675;
		}
		boolean result = saveKeyToBufferPEM(Buffer, Size, Alg, TSBSymmetricCryptoMode.cmCBC, PassPhrase);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] Size, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		String Name;
		boolean result = false;
		SBUtils.setLength(Buf, 0);
		// Two passes: the first call with an empty buffer only reports the needed size in Sz, and
		// the second fills the buffer allocated to that size.
		saveKeyToBuffer(Buf, Sz);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBuffer(Buf, Sz);
		// Without a private key Sz stays 0, so Size is reported as 0 and the method returns false.
		if (Sz[0] != 0) {
			// PEM header name depends on the public key algorithm
			if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12) {
				Name = "RSA PRIVATE KEY";
			} else {
				if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) {
					Name = "DSA PRIVATE KEY";
				} else {
					if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) {
						Name = "DH PRIVATE KEY";
					} else {
						if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
							Name = "EC PRIVATE KEY";
						} else {
							Name = "PRIVATE KEY";
						}
					}
				}
			}
			result = SBPEM.encodeEx(Buf[0], Buffer, Size, Name, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		} else {
			Size[0] = 0;
		}
		return result;
	}

	public final void saveKeyToStreamPEM(TElStream Stream, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		// When no key is present Sz ends as 0, so nothing is written to the stream.
		Stream.write(Buf[0], 0, Sz[0]);
		SBUtils.releaseArray(Buf);
	}

	public final void saveKeyToStreamPEM(OutputStream Stream, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,IOException,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		Stream.write(SBUtils.byteArrayToJByteArray(Buf[0]), 0, Sz[0]);
	}

	public final void saveKeyToStreamPEM(TElStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		Stream.write(Buf[0], 0, Sz[0]);
		SBUtils.releaseArray(Buf);
	}

	public final void saveKeyToStreamPEM(OutputStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,IOException,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		Stream.write(SBUtils.byteArrayToJByteArray(Buf[0]), 0, Sz[0]);
	}

	public final int loadKeyFromStreamPVK(TElStream Stream, String Password, int Count) {
		byte[][] Buf = {new byte[0]};
		int i;
		if (Count != 0) {
			// Count 0 means read everything from the current position; a larger Count is capped at
			// the bytes remaining.
			i = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		} else {
			i = (int) (Stream.getLength() - Stream.getPosition());
		}
		SBUtils.setLength(Buf, i);
		Stream.read(Buf[0], 0, i);
		int result = loadKeyFromBufferPVK(Buf[0], Password);
		SBUtils.releaseArray(Buf);
		return result;
	}

	public final int loadKeyFromStreamPVK(InputStream Stream, String Password, int Count) {
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadKeyFromBufferPVK(Buf, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, String Password) throws EElCertificateError {
		// A null buffer is passed on as a zero-length slice.
		return loadFromBufferPFX(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, int StartIndex, int Count, String Password) throws EElCertificateError {
		try {
			byte[][] Buf = {new byte[0]};
			int result = 0;
			byte[][] BufCopy = {new byte[0]};
			// Copies exactly Count bytes starting at StartIndex, so the message parser sees only
			// that slice of the caller's buffer.
			SBUtils.setLength(BufCopy, Count);
			SBUtils.sbMove(Buffer, StartIndex, BufCopy[0], 0, Count);
			TElPKCS12Message Msg = new TElPKCS12Message();
			Msg.setPassword(Password);
			Msg.setCryptoProviderManager(FCryptoProviderManager);
			try
			{
				result = Msg.loadFromBuffer(BufCopy[0]);
				if (result == 0) {
					TElX509Certificate Cert = null;
					if (Msg.getCertificates().getCount() <= 0) {
						throw new EElCertificateError("No certificate found");
					}
					if (Msg.getCertificates().getCount() == 1) {
						Cert = Msg.getCertificates().getCertificate(0);
					} else {
						Cert = null;
						int idx;
						if (Msg.getCertificates().getChainCount() > 0) {
							idx = Msg.getCertificates().getChain(0);
							if (idx > -1) {
								Cert = Msg.getCertificates().getCertificate(idx);
							}
						}
						if (Cert == null) {
							//no chain - find certificate with associated private key;
							for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++) {
								if (Msg.getCertificates().getCertificate(i).getPrivateKeyExists()) {
									Cert = Msg.getCertificates().getCertificate(i);
									break;
								}
							}
						}
						if (Cert == null) {
							//not found certificate with associated private key - take one that issued none of the others;
							TElCertificateLookup lookup = new TElCertificateLookup(null);
							try {
								lookup.setCriteria(1);
								lookup.setOptions((short) 3);
								for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++) {
									lookup.getIssuerRDN().assign(Msg.getCertificates().getCertificate(i).getSubjectRDN());
									// Returning -1 means no certificate in the set names this
									// subject as its issuer, so this one is treated as the end of
									// a chain.
									if (Msg.getCertificates().findFirst(lookup) == -1) {
										Cert = Msg.getCertificates().getCertificate(i);
										result = 0;
										break;
									}
								}
							} finally {
								// The lookup is freed even when the search throws.
								Object[] LookupRef = {lookup};
								SBUtils.freeAndNil(LookupRef);
							}
						}
					}
					if (Cert == null) {
						Cert = Msg.getCertificates().getCertificate(0);
					}
					// Only the certificate body and its private key are taken over; a zero key
					// size means the chosen certificate carries no key and none is loaded.
					loadFromBuffer(Cert.getCertificateBinary());
					int[] Sz = {0};
					SBUtils.setLength(Buf, 0);
					Cert.saveKeyToBuffer(Buf, Sz);
					if (Sz[0] > 0) {
						SBUtils.setLength(Buf, Sz[0]);
						Cert.saveKeyToBuffer(Buf, Sz);
						loadKeyFromBuffer(Buf[0]);
						SBUtils.releaseArray(Buf);
					}
				}
			}
			finally
			{
				// The PKCS#12 message is freed on every path, including when no certificate is
				// found.
				Object[] MsgRef = {Msg};
				SBUtils.freeAndNil(MsgRef);
			}
			return result;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final int loadFromStreamPFX(TElStream Stream, String Password, int Count) throws EElCertificateError {
		byte[][] Buf = {new byte[0]};
		int i;
		if (Count != 0) {
			i = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		} else {
			i = (int) (Stream.getLength() - Stream.getPosition());
		}
		SBUtils.setLength(Buf, i);
		Stream.read(Buf[0], 0, i);
		int result = loadFromBufferPFX(Buf[0], Password);
		SBUtils.releaseArray(Buf);
		return result;
	}

	public final int loadFromStreamPFX(InputStream Stream, String Password, int Count) throws EElCertificateError {
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPFX(Buf, Password);
	}
    // --- from TElX509Certificate.7.java
 
    /**
     * Exports certificate with private key to buffer in PKCS12 (PFX) format.
     * The key material's store format is switched to raw before the export.
     * If the initial 4096-byte buffer is too small, it is resized to the
     * required size and the export is repeated.
     *
     * @param Buffer                   [out] Pointer to the output buffer.
     * @param Password                 [in] Password for the exported data.
     * @param KeyEncryptionAlgorithm   [in] Specifies the algorithm used to encrypt
     *                                 private key in the exported data.
     * @param CertEncryptionAlgorithm  [in] Specifies the algorithm used to encrypt
     *                                 certificate in the exported data.
     * @return err, 0 on success
     */
    public final int saveToBufferPFX(byte[][] Buffer, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        Buffer[0] = null;
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            // Starting at 4096 bytes lets most exports finish in one call; only a larger result
            // needs the second pass.
            SBUtils.setLength(bufRef, 4096);
            Buffer[0] = bufRef[0];
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Sz};
            // On return Sz holds the length written or the length required, so the buffer can be
            // trimmed or grown to it.
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buffer[0] = bufRef[0];
            Sz = sizeRef[0];
        }
        // 7956: the buffer was too small, Sz holds the required size
        if (result == 7956) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                int[] sizeRef = {Sz};
                // The retry uses a buffer of exactly the required size Sz. The size reported by
                // the retry is not applied, so the buffer keeps length Sz.
                result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
                Buffer[0] = bufRef[0];
                int Size = sizeRef[0];
            }
        } else {
            // On success the 4096-byte buffer is cut down to the bytes written. For example, a
            // 2300-byte export leaves an array of length 2300.
            if (result == 0) {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }
        }
        return result;
    }

    /**
     * Size[0] gives the capacity of Buffer[0] on entry and receives the length reported by the
     * PKCS#12 message. The key material's store format is switched to raw first and is not
     * restored afterwards.
     */
    public final int saveToBufferPFX(byte[][] Buffer, int[] Size, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
        TElPKCS12Message Msg = new TElPKCS12Message();
        Msg.setIterations(2048);
        Msg.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
        Msg.setCertEncryptionAlgorithm(CertEncryptionAlgorithm);
        Msg.setCryptoProviderManager(FCryptoProviderManager);
        Msg.setPassword(Password);
        try {
            // Only this one certificate is placed in the message.
            Msg.getCertificates().add(this, true);
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Size[0]};
            result = Msg.saveToBuffer(bufRef, sizeRef);
            Buffer[0] = bufRef[0];
            Size[0] = sizeRef[0];
        } finally {
            {
                // The message is freed even when adding the certificate or saving throws.
                Object[] holder = {Msg};
                SBUtils.freeAndNil(holder);
                TElPKCS12Message message = (TElPKCS12Message) holder[0];
            }
        }
        return result;
    }

    /**
     * Writes into a caller-owned buffer starting at StartIndex. Size[0] is the room available
     * there. On success it becomes the number of bytes copied. Otherwise it becomes the length
     * needed, the result is 7956 and nothing is copied. The algorithms are always 29187 and 29189.
     */
    public final int saveToBufferPFX(byte[][] Buffer, int StartIndex, int[] Size,
                                     String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        byte[] Buf;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            result = saveToBufferPFX(bufRef,Password, 29187, 29189);
            Buf = bufRef[0];
        }
        if (result == (int) 0) {
            // A 3000-byte export with Size 4096 copies 3000 bytes and sets Size to 3000. With Size
            // 2000 nothing is copied and Size becomes 3000.
            if ((Buf != null ? Buf.length : 0) <= Size[0]) {
                Size[0] = (Buf != null ? Buf.length : 0);
                SBUtils.sbMove(Buf, 0, Buffer[0], StartIndex, Size[0]);
            } else {
                Size[0] = (Buf != null ? Buf.length : 0);
                result = 7956;
            }
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            // The temporary export buffer is released on both paths.
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }
        return result;
    }

    /**
     * Two-pass export: the first call with an empty buffer only learns the size, and the second
     * writes the data. The first call's result is ignored, so only the second pass decides whether
     * anything reaches the stream.
     */
    public final int saveToStreamPFX(TElStream Stream, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, 0);
            Buf = bufRef[0];
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            // The capacity passed here is 0, so the returned Sz is the size the export needs.
            saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, Sz);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        // Nothing is written when the second pass fails.
        if (result == 0) {
            Stream.write(Buf, 0, Sz);
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }

        return result;
    }

    /**
     * Same two-pass scheme as the TElStream overload. The bytes go through byteArrayToJByteArray
     * before writing, and an IOException from the stream propagates to the caller.
     */
    public final int saveToStreamPFX(OutputStream Stream, String Password, int
                                     KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, 0);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, Sz);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        if (result == 0) {
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Sz);
        }

        return result;
    }

    /**
     * Exports certificate with private key to stream in PKCS12 format,
     * using the default key and certificate encryption algorithms.
     *
     * @param Stream   [out] Pointer to the output stream.
     * @param Password [in] Password for the exported data.
     * @return err, 0 on success
     */
    public final int saveToStreamPFX(TElStream Stream, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // 29187 and 29189 are the key and certificate algorithm codes used by every overload that
        // takes no explicit algorithms.
        return saveToStreamPFX(Stream, Password, 29187, 29189);
    }

    public final int saveToStreamPFX(OutputStream Stream, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException {
        return saveToStreamPFX(Stream, Password, 29187, 29189);
    }

    /**
     * Exports the raw private key value (for example the RSA private exponent)
     * in an unprotected form.
     * This method doesn't work if the specified certificate object has no key
     * material available.
     *
     * @param Buffer [out] Pointer to the output key data.
     * @return true on success
     */
    public final boolean saveKeyValueToBuffer(byte[][] Buffer) {
        // The result is a boolean, so a false first pass means either a too-small buffer or no key
        // material. Both lead to resizing to Sz and a retry; without key material Sz stays 0 and
        // the retry fails again.
        boolean result = false;
        Buffer[0] = null;
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            SBUtils.setLength(bufRef, 4096);
            Buffer[0] = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Sz};
            result = saveKeyValueToBuffer(bufRef,sizeRef);
            Buffer[0] = bufRef[0];
            Sz = sizeRef[0];
        }

        if (!result) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }

            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                int[] sizeRef = {Sz};
                result = saveKeyValueToBuffer(bufRef,sizeRef);
                Buffer[0] = bufRef[0];
                int Size = sizeRef[0];
            }

        } else {
            // On success the 4096-byte buffer is trimmed to the key length.
            if (result) {
                {
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buffer[0];
                    SBUtils.setLength(bufRef, Sz);
                    Buffer[0] = bufRef[0];
                }

            }
        }

        return result;
    }

    /**
     * Returns false and leaves Size untouched when there is no key material. Otherwise Size[0]
     * always receives the key value length, and the copy happens only when that length fits the
     * capacity given in Size[0]. An algorithm code not listed gives an empty value, which fits any
     * capacity and returns true with Size 0.
     */
    public final boolean saveKeyValueToBuffer(byte[][] Buffer, int[] Size) {
        boolean result = false;
        byte[] KeyValue = new byte[0];

        if (FKeyMaterial != null) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = KeyValue;
                SBUtils.setLength(bufRef, 0);
                KeyValue = bufRef[0];
            }

            // Each cast assumes the key material class matches the certificate's public key
            // algorithm code. A mismatch throws ClassCastException.
            switch (getPublicKeyAlgorithm()) {
                case 0:
                    KeyValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
                    break;
                case 4:
                    KeyValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
                    break;
                case 6:
                    KeyValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
                    break;
                case 21:
                    KeyValue = ((TElECKeyMaterial) FKeyMaterial).getD();
                    break;
                case 23:
                    // GOST values have their byte order reversed before export; the other
                    // algorithms are returned as stored.
                    KeyValue = SBUtils.changeByteOrder(((TElGOST94KeyMaterial) FKeyMaterial).getX());
                    break;
                case 24:
                    KeyValue = SBUtils.changeByteOrder(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
                    break;
                default:
                    KeyValue = SBUtils.emptyArray();
            }

            if ((KeyValue != null ? KeyValue.length : 0) > Size[0]) {
                Size[0] = (KeyValue != null ? KeyValue.length : 0);
                result = false;
            } else {
                Size[0] = (KeyValue != null ? KeyValue.length : 0);
                SBUtils.sbMove(KeyValue, 0, Buffer[0], 0, Size[0] - 0);
                result = true;
            }
        }

        return result;
    }

    /**
     * MD5 hash of the certificate's data.
     */
    public final TMessageDigest128 getHashMD5() {
        TMessageDigest128 result = new TMessageDigest128();
        // The whole of FPData is hashed; its length is taken as 0 when FPData is null.
        byte[] data = FPData;
        byte[] data1 = FPData;
        SBMD.hashMD5(data, data1 != null ? data1.length : 0).fpcDeepCopy(result);
        return result;
    }

    /**
     * SHA-1 hash of the certificate's data.
     */
    public final TMessageDigest160 getHashSHA1() {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] data = FPData;
        byte[] data1 = FPData;
        SBSHA.hashSHA1(data, data1 != null ? data1.length : 0).fpcDeepCopy(result);
        return result;
    }

    /**
     * Specifies the date and time the certificate becomes valid.
     */
    public final Date getValidFrom() {
        Date result;
        // The validity is deep-copied into a local record before NotBefore is read.
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        result = Validity.NotBefore;
        return result;
    }

    /**
     * Specifies the date and time the certificate becomes expired.
     */
    public final Date getValidTo() {
        Date result;
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        result = Validity.NotAfter;
        return result;
    }

    public final void setValidFrom(Date Value) {
        TValidity Validity = new TValidity();
        // Read-modify-write: the other bound is kept, and the change takes effect only through
        // setValidity.
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        Validity.NotBefore = Value;
        FtbsCertificate.setValidity(Validity);
    }

    public final void setValidTo(Date Value) {
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        Validity.NotAfter = Value;
        FtbsCertificate.setValidity(Validity);
    }

    /**
     * Specifies the public key algorithm.
     */
    public final int getPublicKeyAlgorithm() {
        int result;
        result = FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
        return result;
    }

    /**
     * Specifies the public key algorithm identifier.
     */
    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier() {
        TElAlgorithmIdentifier result;
        result = FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
        return result;
    }

    /**
     * Specifies the public key size in bits.
     */
    public final int getPublicKeySize() {
        int result;
        // Without key material the size is reported as 0 rather than throwing.
        if (FKeyMaterial == null) {
            result = 0;
        } else {
            result = FKeyMaterial.getBits();
        }
        return result;
    }

    /**
     * Retrieves the public key blob from the certificate.
     */
    public final boolean getPublicKeyBlob(byte[][] Buffer, int[] Size) {
        boolean result = false;
        // Size[0] is set to the blob length whether or not it fits, so a false result tells the
        // caller how much room to allocate. A null blob counts as length 0 and always fits.
        if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= Size[0]) {
            SBUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], 0, (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) - 0);
            result = true;
        } else {
            result = false;
        }
        Size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
        return result;
    }

    /**
     * Asks for the size with an empty buffer, sizes Buf to it, fetches again, then hands back Size
     * bytes taken from Buf.
     */
    public final void getPublicKeyBlob(byte[][] Buffer) {
        byte[] Buf;
        Buffer[0] = null;
        int Size = 0;
        Buf = new byte[0];
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Size};
            getPublicKeyBlob(bufRef,sizeRef);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, Size);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Size};
            getPublicKeyBlob(bufRef,sizeRef);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }

        Buffer[0] = SBUtils.cloneArray(Buf, 0, 0 + Size);
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }

    }

    public final byte[] getFullPublicKeyInfo() {
        byte[] result;
        result = SBUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
        return result;
    }

    protected final void raiseInvalidCertificateException() throws EElCertificateError {
        throw new EElCertificateError("No X.509 certificate data found");
    }

    /**
     * Detects the format of the key data in the buffer by trying each
     * supported loader in turn.
     *
     * @param Buffer   Data buffer
     * @param Index    Start of the data in the buffer
     * @param Size     Size of the data
     * @param Password Password to use in case this is an encrypted private key file
     * @return Key file format code (2 for PEM, 4 for PVK, 3 for PFX, 6 for PKCS#8,
     * 5 for .NET XML, 1 for raw formats, 0 if the format was not recognized)
     */
    public static int detectKeyFileFormat(byte[] Buffer, int Index, int Size, String Password) {
        // Loaders are tried in a fixed order: PEM, PVK, PFX, PKCS#8, .NET XML, then raw. The first
        // that accepts the data wins, so reordering can change the answer for data that several
        // loaders accept. Every failure, including exceptions from the loaders, is swallowed and
        // the next attempt runs.
        int result;
        result = 0;
        TElX509Certificate Cert;
        boolean Loaded = false;
        int err;
        // One scratch certificate is reused by every loader and freed in the finally block
        // whatever the outcome.
        Cert = new TElX509Certificate(null);
        try {
            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPEM(Buffer, Index, Size, Password);
                    if (err != 0) {
                        // Any error other than 7426 is raised and then caught below, so only
                        // success or 7426 counts as PEM.
                        if (err != 7426) {
                            SBPEM.raisePEMError(err);
                        }
                    }
                    if ((int) err == 7426) {
                        result = 2;
                        return result;
                    }
                    if ((int) err == 0) {
                        result = 2;
                        return result;
                    }

                } catch (Throwable e) {
                }
            }
            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPVK(Buffer, Index, Size, Password);
                    if (err != 0) {
                        // Any error other than 20482 is raised and caught, so only success or
                        // 20482 counts as PVK.
                        if (err != 20482) {
                            SBX509.raiseX509Error(err);
                        }
                    }
                    if ((int) err == 20482) {
                        result = 4;
                        return result;
                    }
                    if ((int) err == 0) {
                        result = 4;
                        return result;
                    }

                } catch (Throwable e) {
                }
            }
            if (!Loaded) {
                try {
                    err = Cert.loadFromBufferPFX(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 7955) {
                            SBPKCS12.raisePKCS12Error(err);
                        }
                    }
                    // For PFX a zero result alone does not count. The data is taken as PFX only if
                    // 7955 came back or a private key was actually loaded.
                    if ((int) err == 7955
                            || Cert.getPrivateKeyExists()) {
                        result = 3;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }


            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPKCS8(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 8964) {
                            SBPKCS8.raisePKCS8Error(err);
                        }
                    }
                    // As with PFX, PKCS#8 is reported only for result 8964 or when a private key
                    // now exists, not for a bare zero result.
                    if ((int) err == 8964
                            || Cert.getPrivateKeyExists()) {
                        result = 6;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }

            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferNET(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 8964) {
                            SBPKCS8.raisePKCS8Error(err);
                        }
                    }
                    // The .NET XML loader is judged by the same PKCS#8 codes and the same private
                    // key test.
                    if ((int) err == 8964
                            || Cert.getPrivateKeyExists()) {
                        result = 5;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }
            try {
                // Raw is the last resort: any load that does not throw counts as format 1.
                Cert.loadKeyFromBuffer(Buffer, Index, Size);
                result = 1;
                return result;
            } catch (Throwable e) {
            }
        } finally {
            {
                Object[] holder = {Cert};
                SBUtils.freeAndNil(holder);
                TElX509Certificate certificate = (TElX509Certificate) holder[0];
            }
        }
        // This is reached only when every attempt failed, so the result stays 0.
        return result;
    }

    /**
     * Detects the key file source type.
     *
     * @param Stream   Stream to read the key data from; its position is restored
     * @param Password Password to use in case the data is an encrypted private key
     *                 file.
     * @return Key file format code, as returned by the buffer overload
     */
    public static int detectKeyFileFormat(Class<? extends TElX509Certificate> c, TElStream Stream,
                                          String Password) {
        byte[] TmpBuf;
        int Size, SavePos;

        TmpBuf = new byte[0];
        // Reads everything from the current position to the end, then rewinds so the caller's
        // position is unchanged. The remaining length is cast to int.
        SavePos = (int) Stream.getPosition();
        Size = (int) (Stream.getLength() - Stream.getPosition());
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = TmpBuf;
            SBUtils.setLength(bufRef, Size);
            TmpBuf = bufRef[0];
        }

        Stream.read(TmpBuf, 0, Size);
        Stream.setPosition(SavePos);
        int result = detectKeyFileFormat(TmpBuf, 0, Size, Password);
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = TmpBuf;
            SBUtils.releaseArray(bufRef);
            TmpBuf = bufRef[0];
        }

        return result;
    }

    /**
     * Detects the key file source type.
     *
     * @param FileName Name of the file to read the key data from
     * @param Password Password to use in case the data is an encrypted private key
     *                 file
     * @return Key file format code, as returned by the buffer overload;
     * 0 if the file cannot be read
     */
    public static int detectKeyFileFormat(String FileName, String Password) {
        int result;
        result = 0;
        // Any failure to open or read the file is swallowed, giving 0.
        try {

            {
                TElFileStream Stream;
                Stream = new TElFileStream(FileName, (short) 22);
                try {
                    result = detectKeyFileFormat(TElX509Certificate.class, Stream, Password);
                } finally {
                    {
                        // The file stream is freed even when detection throws.
                        Object[] holder = {Stream};
                        SBUtils.freeAndNil(holder);
                        TElFileStream stream = (TElFileStream) holder[0];
                    }
                }
            }

        } catch (Throwable e) {
        }
        return result;
    }

    // --- from TElX509Certificate.8.java
	/**
	 * A null buffer from the stream is passed on with size 0.
	 */
	static public int detectKeyFileFormat(InputStream Stream,
			String Password) {
				int result;
		byte[] TmpBuf;
		
		TmpBuf = SBUtils.streamToBuffer(Stream, 0);
		
		result = TElX509Certificate.detectKeyFileFormat(TmpBuf, 0, ( (TmpBuf != null) ? (TmpBuf.length)
			: (0) ), Password);
		
		return result;
	}

	/**
	 * Tries the parsers in a fixed order and returns the first that yields a certificate: 1 plain,
	 * 2 PEM, 3 PFX, 4 SPC, or 0 when none does. Each parser's exceptions are swallowed so the next
	 * one is tried, and the scratch certificate is freed on every return path.
	 */
	public static int detectCertFileFormat(byte[] Buffer, int Index, int Size)
	{
		int result = 0;
		TElX509Certificate Cert = new TElX509Certificate(null);
		boolean Loaded = false;
		
		try
		{		
			try
			{
				Cert.loadFromBuffer(Buffer, Index, Size);
				// A load that throws or leaves the size at zero falls through to the PEM attempt.
				if (Cert.getCertificateSize() > 0)
				{
					result = 1;
					return result;
				}
			}
			catch (Throwable E)
			{
			}
			
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferPEM(Buffer, Index, Size, "");
					// Code 7426 is kept as a match, not raised, so input that gives this code with
					// an empty password is still reported as PEM (2) even though no certificate
					// was loaded.
					if ( (err != 0) && (err != 7426) )
						SBPEM.raisePEMError(err);
					if ( (err == 7426) || (Cert.getCertificateSize() > 0) )
					{
						result = 2;
						return result;
					}
				}
				catch (Throwable E)
				{
				}			
			}
			
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferPFX(Buffer, Index, Size, "");
					// Code 7955 is treated the same way: input giving it with an empty password is
					// reported as PFX (3).
					if ( (err != 0) && (err != 7955) )
						SBPKCS12.raisePKCS12Error(err);
					if ( (err == 7955) || (Cert.getCertificateSize() > 0) )
					{
						result = 3;
						return result;
					}
				}
				catch (Throwable E)
				{
				}	
			}
			if (!Loaded)
			{
				try
				{
					int err = Cert.loadFromBufferSPC(Buffer, Index, Size);
					if (err != 0)
						SBPKCS7.raisePKCS7Error(err);					
					if (Cert.getCertificateSize() > 0)
					{
						result = 4;
						return result;
					}
				}
				catch (Throwable E)
				{
				}					
			}	
		}
		finally
		{
			Object[] CertRef = new Object[] {Cert};
			SBUtils.freeAndNil(CertRef);
		}		
		return result;
	}

	
	/**
	 * Reads everything from the current position to the end, then restores the position, so the
	 * stream is left where it was. The size is narrowed to int.
	 */
	public static int detectCertFileFormat(Class<? extends TElX509Certificate> c, TElStream Stream)
	{
		int result = 0;
		byte[] TmpBuf = new byte[0];
		int SavePos = 0;
		int Size = 0;
		
		SavePos = (int)Stream.getPosition();
		Size = (int) (Stream.getLength() - Stream.getPosition());

		byte[][] TmpBufRef = new byte[][] {TmpBuf};
		SBUtils.setLength(TmpBufRef, Size);
		TmpBuf = TmpBufRef[0];
		Stream.read(TmpBuf, 0, Size);
		Stream.setPosition(SavePos);
		
		result = detectCertFileFormat(TmpBuf, 0, Size);

		TmpBufRef = new byte[][] {TmpBuf};
		SBUtils.releaseArray(TmpBufRef);

		return result;
	}
	
	/**
	 * Any failure opening or reading the file yields 0 rather than an exception.
	 */
	public static int detectCertFileFormat(String FileName)
	{
		int result = 0;
		TElFileStream Stream = null;

		try
		{
			Stream = new TElFileStream(FileName, (short) 22);
			
			try
			{
				result = detectCertFileFormat(TElX509Certificate.class, Stream);	
			}
			finally
			{
				Object[] StreamRef = new Object[] {Stream};
				SBUtils.freeAndNil(StreamRef);	
			}	
		}
		catch (Throwable E)
		{
		}
		
		return result;
	}
	
	public static int detectCertFileFormat(InputStream Stream)
	{
		int result;
		byte[] TmpBuf;
		
		TmpBuf = SBUtils.streamToBuffer(Stream, 0);
		
		result = detectCertFileFormat(TmpBuf, 0, ( (TmpBuf != null) ? (TmpBuf.length)
			: (0) ));
		
		return result;
	}
	
	public final int loadFromBufferSPC(byte[] Buffer)
	{
		int result = 0;
		
		result = loadFromBufferSPC(Buffer, 0, ( (Buffer != null) ? (Buffer.length)
				: (0) ));
		
		return result;
	}

	/**
	 * Accepts Unicode base64, byte base64, PEM or raw data, checked in that order. Returns 0 only
	 * once a certificate has been copied into this object.
	 */
	public final int loadFromBufferSPC(byte[] Buffer, int StartIndex, int Count)
	{
		try
		{
			int result = 0;
			byte[] BufCopy = new byte[0];
			byte[] TmpBuf = new byte[0]; 
			int TmpBufSize = 0;
			TElPKCS7Message Msg = null;
			TElCertificateLookup Lookup = null;
			int i = 0;
			String Hdr = "";
			
			TmpBufSize = Count;

			// The whole array is cloned only when it starts at 0 and is no longer than Count;
			// otherwise Count bytes are copied from StartIndex.
			if ((StartIndex == 0) && ((Buffer != null) ? (Buffer.length) : (0)) <= Count)
			{
				BufCopy = SBUtils.cloneArray(Buffer);
			}
			else
			{
				byte[][] BufCopyRef = new byte[][] {BufCopy};
				SBUtils.setLength(BufCopyRef, Count);
				BufCopy = BufCopyRef[0];
				SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
			}
			
			if (SBPEM.isBase64UnicodeSequence(BufCopy))
			{
				byte[][] TmpBufRef = new byte[][] {TmpBuf};
				// Sized to the input length, which is enough because decoding never grows the
				// data. The decoder writes back the real length.
				SBUtils.setLength(TmpBufRef, TmpBufSize);
				int[] TmpBufSizeRef = new int[] {TmpBufSize};
				SBEncoding.base64UnicodeDecode(BufCopy, TmpBufRef, TmpBufSizeRef); 
				TmpBuf = TmpBufRef[0];
				TmpBufSize = TmpBufSizeRef[0];
			}
			else
			{
				if (SBPEM.isBase64Sequence(BufCopy))
				{
					byte[][] TmpBufRef = new byte[][] {TmpBuf};
					SBUtils.setLength(TmpBufRef, TmpBufSize);
					int[] TmpBufSizeRef = new int[] {TmpBufSize};
					SBEncoding.base64Decode(BufCopy, TmpBufRef, TmpBufSizeRef); 
					TmpBuf = TmpBufRef[0];
					TmpBufSize = TmpBufSizeRef[0];
				}
				else
				{
					if (SBPEM.isPEMSequence(BufCopy))
					{
						byte[][] TmpBufRef = new byte[][] {TmpBuf};
						SBUtils.setLength(TmpBufRef, TmpBufSize);
						int[] TmpBufSizeRef = new int[] {TmpBufSize};
						String[] HdrRef = new String[] {Hdr};
						result = SBPEM.decode(BufCopy, TmpBufRef, "", TmpBufSizeRef, HdrRef);
						TmpBuf = TmpBufRef[0];
						TmpBufSize = TmpBufSizeRef[0];
						if (result != 0)
							return result;
					}
					else
					{
						TmpBuf = BufCopy;
					}
				}
			}
				
			// Trims to the decoded length. In the raw case TmpBufSize is still Count.
			byte[][] TmpBufRef = new byte[][] {TmpBuf};
			SBUtils.setLength(TmpBufRef, TmpBufSize);
			TmpBuf = TmpBufRef[0];
			Msg = new TElPKCS7Message();
			try
			{		
				result = Msg.loadFromBuffer(TmpBuf);
				// A successful parse becomes 20488, so the result stays nonzero until a
				// certificate has actually been cloned into this object. A message that parses but
				// yields no certificate returns 20488, and a parse error is returned unchanged.
				if (result == 0)
					result = 20488;
					
				if ((result == 20488) && 
					(Msg.getSignedData().getCertificates() != null) &&
					(Msg.getSignedData().getCertificates().getCount() >= 1))
				{
					// With exactly one certificate it is taken directly, without a lookup.
					if (Msg.getSignedData().getCertificates().getCount() <= 1)
					{
						Msg.getSignedData().getCertificates().getCertificate(0).clone(this, false);
						result = 0;
					}
					else
					{
						Lookup = new TElCertificateLookup(null);
						try
						{
							Lookup.setCriteria(1);
							Lookup.setOptions((short) 3);
						
							// the certificate that issued no other certificate of the message is the one taken
							for (i = 0; i <= Msg.getSignedData().getCertificates().getCount() - 1; i++)
							{
								Lookup.getIssuerRDN().assign(Msg.getSignedData().getCertificates().getCertificate(i).getSubjectRDN());

								// If every certificate issued another one in the set, none is
								// taken and the result stays 20488.
								if (Msg.getSignedData().getCertificates().findFirst(Lookup) == -1)
								{
									Msg.getSignedData().getCertificates().getCertificate(i).clone(this, false);
									result = 0;
									break;
								}
							}
						}
						finally
						{
							Object[] LookupRef = new Object[] {Lookup};
							SBUtils.freeAndNil(LookupRef);	
						}
					}
				}
			}
			finally
			{
				Object[] MsgRef = new Object[] {Msg};
				SBUtils.freeAndNil(MsgRef);	

				byte[][] TmpBufReleaseRef = new byte[][] {TmpBuf};
				SBUtils.releaseArray(TmpBufReleaseRef);

				byte[][] BufCopyReleaseRef = new byte[][] {BufCopy};
				SBUtils.releaseArray(BufCopyReleaseRef);
			}	

			return result;
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}	
	
	public final int loadKeyFromBufferMS(byte[] Buffer)
	{
		int result = 0;
		
		result = loadKeyFromBufferMS(Buffer, 0, ( (Buffer != null) ? (Buffer.length)
				: (0) ));
		
		return result;
	}

	/**
	 * Parses the blob twice, first to size the output and then to fill it. The key is loaded only
	 * when the second parse returns 0, and that parse's code is returned.
	 */
	public final int loadKeyFromBufferMS(byte[] Buffer, int StartIndex, int Count)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		byte[] BufCopy = new byte[0];
		int OutSize = 0;
		
		byte[][] BufCopyRef = new byte[][] {BufCopy};
		SBUtils.setLength(BufCopyRef, Count);
		BufCopy = BufCopyRef[0];
		SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
	
		// first pass only reports the size needed for the key
		OutSize = 0;
		byte[][] BufRef = new byte[][] {Buf};
		int[] OutSizeRef = new int[] {OutSize};
		SBMSKeyBlob.parseMSKeyBlob(BufCopy, BufRef, OutSizeRef, new int[1]);
		Buf = BufRef[0];
		OutSize = OutSizeRef[0];
	
		BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, OutSize);
		Buf = BufRef[0];
		OutSizeRef = new int[] {OutSize};
		result = SBMSKeyBlob.parseMSKeyBlob(BufCopy, BufRef, OutSizeRef, new int[1]);
		Buf = BufRef[0];
		OutSize = OutSizeRef[0];
	
		BufRef = new byte[][] {Buf};
		// Trims to the length the second parse reported.
		SBUtils.setLength(BufRef, OutSize);
		Buf = BufRef[0];
		if (result == 0)
			loadKeyFromBuffer(Buf);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	

	/**
	 * A Count of 0 takes the full stream length, not the bytes remaining from the current
	 * position.
	 */
	public final int loadKeyFromStreamMS(TElStream Stream,
			int Count) {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count == 0)
			Count = (int) (Stream.getLength());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, Count);
		
		result = loadKeyFromBufferMS(Buf);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}
	
	public final int loadKeyFromStreamMS(InputStream Stream,
			int Count) {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadKeyFromBufferMS(Buf);
		
		return result;
	}
	
	/**
	 * Returns 20489 when no format is detected. For plain data an exception from the loader also
	 * leaves 20489. The password is not passed to the plain and SPC loaders.
	 */
	public final int loadFromBufferAuto(byte[] Buffer, int StartIndex, int Count,
			String Password) throws EElCertificateError {
				int result = 0;
		int Fmt = 0;
		
		result = 20489;
		
		Fmt = detectCertFileFormat(Buffer, StartIndex, Count);
		
		switch (Fmt)
		{
			case 1:
				try
				{
					loadFromBuffer(Buffer, StartIndex, Count);
					result = 0;
				}
				catch (Throwable E)
				{
				}
				break;
			case 2:
				result = loadFromBufferPEM(Buffer, StartIndex, Count, Password);
				break;
			case 3:
				result = loadFromBufferPFX(Buffer, StartIndex, Count, Password);
				break;
			case 4:
				result = loadFromBufferSPC(Buffer, StartIndex, Count);
				break;
		}
		
		return result;
	}
	
	
	/**
	 * Formats 1 to 6 map to the plain, PEM, PFX, PVK, NET and PKCS8 key loaders; 20489 means none
	 * matched or the plain load threw.
	 */
	public final int loadKeyFromBufferAuto(byte[] Buffer, int StartIndex, int Count,
			String Password) throws EElCertificateError {
				int result = 0;
		int Fmt = 0;
		
		result = 20489;
		
		Fmt = detectKeyFileFormat(Buffer, StartIndex, Count, Password);
		
		switch (Fmt)
		{
			case 1:
				try
				{
					loadKeyFromBuffer(Buffer, StartIndex, Count);
					result = 0;
				}
				catch (Throwable E)
				{
				}
				break;
			case 2:
				result = loadKeyFromBufferPEM(Buffer, StartIndex, Count, Password);
				break;
			case 3:
				result = loadFromBufferPFX(Buffer, StartIndex, Count, Password);
				break;
			case 4:
				result = loadKeyFromBufferPVK(Buffer, StartIndex, Count, Password);
				break;
			case 5:
				result = loadKeyFromBufferNET(Buffer, StartIndex, Count, Password);
				break;
			case 6:
				result = loadKeyFromBufferPKCS8(Buffer, StartIndex, Count, Password);
				break;
		}
		
		return result;
			}
	
	/**
	 * A nonzero Count is capped at the bytes remaining; 0 means all remaining bytes.
	 */
	public final int loadFromStreamAuto(TElStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count != 0)
			Count = (int) SBUtils.min(Count, (Stream.getLength() - Stream.getPosition()));
		else
			Count = (int) (Stream.getLength() - Stream.getPosition());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ));
		
		result = loadFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	
	
	public final int loadFromStreamAuto(InputStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);
		
		return result;
	}
	
	public final int loadKeyFromStreamAuto(TElStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result = 0;
		byte[] Buf = new byte[0];
		
		if (Count != 0)
			Count = (int) SBUtils.min(Count, (Stream.getLength() - Stream.getPosition()));
		else
			Count = (int) (Stream.getLength() - Stream.getPosition());
		
		byte[][] BufRef = new byte[][] {Buf};
		SBUtils.setLength(BufRef, Count);
		Buf = BufRef[0];
		Stream.read(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ));
		
		result = loadKeyFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);

		BufRef = new byte[][] {Buf};
		SBUtils.releaseArray(BufRef);

		return result;
	}	
	
	public final int loadKeyFromStreamAuto(InputStream Stream,
			String Password, int Count) throws EElCertificateError {
				int result;
		byte[] Buf;
		
		Buf = SBUtils.streamToBuffer(Stream, Count);
		
		result = loadKeyFromBufferAuto(Buf, 0, ( (Buf != null) ? (Buf.length) : (0) ), Password);
		
		return result;
	}
		
	/**
	 * The file stream is freed even if loading throws.
	 */
	public final int loadFromFileAuto(String Filename,
			String Password) throws EElCertificateError, IOException {
				int result = 0;
		TElFileStream F = null;
		
		F = new TElFileStream(Filename, (short) 22);
		try
		{
			result = loadFromStreamAuto(F, Password, 0);
		}
		finally
		{
			Object[] FRef = new Object[] {F};
			SBUtils.freeAndNil(FRef);	
		}
		
		return result;
	}
	
	public final int loadKeyFromFileAuto(String Filename,
			String Password) throws EElCertificateError, IOException {
				int result = 0;
		TElFileStream F = null;
		
		F = new TElFileStream(Filename, (short) 22);
		try
		{
			result = loadKeyFromStreamAuto(F, Password, 0);
		}
		finally
		{
			Object[] FRef = new Object[] {F};
			SBUtils.freeAndNil(FRef);	
		}
		
		return result;
	}
	
	/**
	 * Starts from a null buffer and a size of -1 and returns only the result code.
	 */
	public final int saveKeyToBufferMS(byte[][] Buffer)
	{
		int result = 0;
		int Sz = 0;
		
		Buffer[0] = null;
		Sz = -1;
		int[] SzRef = new int[] {Sz};
		result = saveKeyToBufferMS(Buffer, SzRef);
		
		return result;
	}

	
	/**
	 * On entry Size[0] is compared afterwards with what the writer reports. On failure the result
	 * is 8452 when the reported size grew past the value passed in, and 8450 otherwise.
	 */
	public final int saveKeyToBufferMS(byte[][] Buffer, int[] Size)
	{
		int result = 0;
		byte[] Buf = new byte[0];
		int OldSize = 0;
		boolean B1 = false;
		
		try
		{
			byte[][] BufRef = new byte[][] {Buf};
			boolean Saved = saveKeyToBuffer(BufRef);
			Buf = BufRef[0];
			if (!Saved)
				result = 8453;
			else
			{
				OldSize = Size[0];
				// Only algorithms 0 and 4 can be written, with blob types 1 and 2; any other
				// algorithm returns 8454.
				if (getPublicKeyAlgorithm() == 0)
				{
					B1 = SBMSKeyBlob.writeMSKeyBlob(Buf, Buffer, Size, (byte) 1);
				}
				else
				{
					if (getPublicKeyAlgorithm() == 4)
					{
						B1 = SBMSKeyBlob.writeMSKeyBlob(Buf, Buffer, Size, (byte) 2);
					}
					else
					{
						result = 8454;
						return result;
					}
				}
				if (!B1)
				{
					if (Size[0] <= OldSize)
						result = 8450;
					else
						result = 8452;
				}
				else
					result = 0;
			}
		}
		finally
		{
			byte[][] BufRef = new byte[][] {Buf};
			SBUtils.releaseArray(BufRef);
		}
		
		return result;
	}
    // --- from TElX509Certificate.9.java

    public final int saveKeyToStreamMS(TElStream Stream)
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferMS(BufRef, SizeRef);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferMS(BufRef, SizeRef);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(Buf, (int)((long)0), (int)((long)Size));

        SBUtils.releaseArray(BufRef);

        return result;
    }

    public final int saveKeyToStreamMS(OutputStream Stream) throws IOException {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferMS(BufRef, SizeRef);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferMS(BufRef, SizeRef);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), (int)((long)0), (int)((long)Size));

        return result;
    }

    public final int saveKeyToStreamPVK(TElStream Stream, String Password, boolean UseStrongEncryption)
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(Buf, (int)((long)0), (int)((long)Size));

        SBUtils.releaseArray(BufRef);

        return result;
    }

    public final int saveKeyToStreamPVK(OutputStream Stream, String Password, boolean UseStrongEncryption) throws IOException
    {
        byte[] Buf = {};
        int Size;
        Size = 0;
        byte[][] BufRef = {Buf};
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(BufRef, SizeRef[0]);
        int result = saveKeyToBufferPVK(BufRef, SizeRef, Password, UseStrongEncryption);
        Buf = BufRef[0];
        Size = SizeRef[0];
        if (result == 0)
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), (int)((long)0), (int)((long)Size));
        
        return result;
    }

    public final int saveKeyToBufferPVK(byte Buffer[][], String Password, boolean UseStrongEncryption)
    {
        int Size;
        Buffer[0] = null;
        Size = 0;
        int[] SizeRef = {Size};
        // the first call only reports the required size
        saveKeyToBufferPVK(Buffer, SizeRef, Password, UseStrongEncryption);
        SBUtils.setLength(Buffer, SizeRef[0]);
        int result = saveKeyToBufferPVK(Buffer, SizeRef, Password, UseStrongEncryption);
        Size = SizeRef[0];
        SBUtils.setLength(Buffer, Size);
        return result;
    }

public static final byte[] generateSalt(final X509SaveKeyToBufferPVKNestedVars ParentVars)
{
	byte[] result = {};
	byte[][] ResultRef = {result};
	SBUtils.setLength(ResultRef, 16);
	result = ResultRef[0];
	SBRandom.sbRndGenerate(result, result != null ? result.length : 0);
	return result;
}

public static final void encryptBlob(final X509SaveKeyToBufferPVKNestedVars ParentVars, byte[] Key, byte[] Buffer[])
{
	TRC4Context Context = new TRC4Context();
	byte[] Buf = {};
	SBRC4.initialize(Context, Key);
	byte[][] BufRef = {Buf};
    SBRC4.encrypt(Context, Buffer[0], BufRef, Buffer[0] != null ? Buffer[0].length : 0);
    Buf = BufRef[0];
	SBUtils.sbMove(Buf, 0, Buffer[0], 0, Buffer[0] != null ? Buffer[0].length : 0);
}

    public final int saveKeyToBufferPVK(byte[] Buffer[], int Size[],
                           String Password, boolean UseStrongEncryption)
	{
	    TPVKHeader PVKHeader = new TPVKHeader();
	    X509SaveKeyToBufferPVKNestedVars nestedVars = new X509SaveKeyToBufferPVKNestedVars();
	    byte[] Blob = {};
	    int BlobSize;
	    byte[] MSBlob = {};
	    int MSBlobSize;
	    byte[] Salt = {};
	    byte[] TmpBuf = {};
	    byte BlobType;
	
	    BlobSize = 0;
	    byte[][] BlobRef = {Blob};
	    int[] BlobSizeRef = {BlobSize};
	    saveKeyToBuffer(BlobRef, BlobSizeRef);
	    Blob = BlobRef[0];
	    BlobSize = BlobSizeRef[0];
	    if (BlobSize == 0 || !getPrivateKeyExists())
	        return 20483;
	
	    SBUtils.setLength(BlobRef, BlobSize);
	    boolean saved = saveKeyToBuffer(BlobRef, BlobSizeRef);
	    Blob = BlobRef[0];
	    BlobSize = BlobSizeRef[0];
	    if (!saved)
	        return 20483;
	
	    SBUtils.setLength(BlobRef, BlobSize);
	    Blob = BlobRef[0];
	    switch (getPublicKeyAlgorithm())
        {
        case 0:
	      BlobType = 1;
		  break;
        case 4:
	      BlobType = 2;
		  break;
	    default:
	      return 20484;
		}
	
	    MSBlobSize = 0;
	
	    byte[][] MSBlobRef = {MSBlob};
	    int[] MSBlobSizeRef = {MSBlobSize};
	    // the first call only reports the required size
	    SBMSKeyBlob.writeMSKeyBlob(Blob, MSBlobRef, MSBlobSizeRef, BlobType);
	    SBUtils.setLength(MSBlobRef, MSBlobSizeRef[0]);
	    boolean written = SBMSKeyBlob.writeMSKeyBlob(Blob, MSBlobRef, MSBlobSizeRef, BlobType);
	    MSBlob = MSBlobRef[0];
	    MSBlobSize = MSBlobSizeRef[0];
	    if (!written)
	        return 20485;
	
	    if (MSBlobSize < 8)
	        return 20486;
	
	    if ((Password == null ? 0 : Password.length()) > 0)
	    {
	        if (MSBlobSize + 16 + 24 > Size[0])
	        {
	            Size[0] = MSBlobSize + 16 + 24;
	            return 20487;
	        }
	        Salt = generateSalt(nestedVars);
	        byte[] Key = {};
	        Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, !UseStrongEncryption);
	        // everything after the 8-byte blob header is encrypted
	        byte[][] TmpBufRef = {TmpBuf};
	        SBUtils.setLength(TmpBufRef, MSBlobSize - 8);
	        TmpBuf = TmpBufRef[0];
	        SBUtils.sbMove(MSBlob, 8, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
	        encryptBlob(nestedVars, Key, TmpBufRef);
	        TmpBuf = TmpBufRef[0];
	        SBUtils.sbMove(TmpBuf, 0, MSBlob, 8, MSBlobSize - 8);
	        PVKHeader.encrypted = 1;
	        PVKHeader.saltlen = 16;
	    }
	    else
	    {
	        if (MSBlobSize + 24 > Size[0])
	        {
	            Size[0] = MSBlobSize + 24;
	            return 20487;
	        }
	        PVKHeader.encrypted = 0;
	        PVKHeader.saltlen = 0;
	    }
	    PVKHeader.magic = (int)0xB0B5F11E;
	    PVKHeader.reserved = 0;
	    if (BlobType != 1)
	        PVKHeader.keytype = 2;
	      else
	        PVKHeader.keytype =  1;


        PVKHeader.keylen = MSBlobSize;
	    // 24-byte header, then the salt, then the key blob
	    SBUtils.sbMove(SBX509.pvkHeaderToByteArray(PVKHeader), 0, Buffer[0], 0, 24);
	    SBUtils.sbMove(Salt, 0, Buffer[0], 24, PVKHeader.saltlen);
	    SBUtils.sbMove(MSBlob, 0, Buffer[0], PVKHeader.saltlen + 24, MSBlobSize);
	    Size[0] = PVKHeader.saltlen + 24 + MSBlobSize;
	    return 0;
	}


    public final int saveToFile(String Filename, String Password, int Format) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        int result;
        TElFileStream F;
        F = new TElFileStream(Filename, (short) 21);
        try
        {
        result = 0;
        switch (Format)
        {
        case 2:
       	  try
        {
	        saveToStreamPEM(F, Password);
        } catch (java.lang.Throwable e) {
        	result = -1;
        }
	      break;
        case 1:
       	  try
        {
	        saveToStream(F);
	    } catch (java.lang.Throwable e) {
	    	result = -1;
	    }
	      break;
        case 4:
        result = saveToStreamSPC(F);
        break;
        case 3:
        result = saveToStreamPFX(F, Password);
        break;
	    default:
	      result = -1;
	    }
        }
        finally
        {
        Object[] os = {F};
        SBUtils.freeAndNil(os);
        F = (TElFileStream)os[0];
        }
	    return result;
    }

    public final int saveKeyToFile(String Filename, String Password, int Format) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        int result;
        TElFileStream F;
        F = new TElFileStream(Filename, (short) 21);
	    try
	    {
	    result = 0;
	    switch (Format)
	    {
        case 2:
	       	try
	       	{
	    	    saveKeyToStreamPEM(F, Password);
	    	} catch (java.lang.Throwable e ) {
	    		result = -1;
	    	}
	      break;
	    case 1:
	       	 try
	       	 {
	    	    saveKeyToStream(F);
	    	 } catch (java.lang.Throwable e) {
	    		 result = -1;
	    	 }
	      break;
	    case 3:
	      result = saveToStreamPFX(F, Password);
	      break;
	    case 4:
	      result = saveKeyToStreamPVK(F, Password, true);
	      break;
	    case 5:
	      result = saveKeyToStreamNET(F, Password);
	      break;
	    default:
	      result = -1;
	    }
	    }
	    finally
	    {
	    Object[] os = {F};
	    SBUtils.freeAndNil(os);
	    F = (TElFileStream)os[0];
	    }
	  return result;
	}

public static final byte[] prfhmacsha1(final X509LoadKeyFromBufferPKCS15NestedVars ParentVars,
  String Pass, byte[] K)
{
    TElHMACKeyMaterial Key3 = new TElHMACKeyMaterial(null);
    Key3.setKey(SBUtils.bytesOfString(Pass));

    // HMAC-SHA1
    TElHashFunction HashFunction = new TElHashFunction(29441, Key3);
    HashFunction.update(K, 0, K != null ? K.length : 0);

    byte[] result = HashFunction.finish();

    Object[] os = {HashFunction};
    SBUtils.freeAndNil(os);
    HashFunction = (TElHashFunction)os[0];
    Object[] os1 = {Key3};
    SBUtils.freeAndNil(os1);
    Key3 = (TElHMACKeyMaterial)os1[0];
    return result;
}

public static final void deriveKeyKDF2(final X509LoadKeyFromBufferPKCS15NestedVars ParentVars,
  String Pass, byte[] Salt, int Iterations, int Size, byte[] Key[])
{
   byte[] U = {}; 
   byte[] Chunk = {};
   int DigestSize = 20;  // SHA-1 digest length
   int Count = ((Size - 1) / DigestSize) + 1;
   SBUtils.setLength(Key, Count * DigestSize);
   for( int I = 1; I <= Count; I++)
   {
     byte[][] ChunkRef = {Chunk};
     SBUtils.setLength(ChunkRef, DigestSize);
     Chunk = ChunkRef[0];
     SBUtils.fillChar(Chunk, DigestSize, (byte)0, 0);
     int lenSalt = Salt != null ? Salt.length : 0;
     // U = Salt followed by the 32-bit block index
     byte[][] URef = {U};
     SBUtils.setLength(URef, (lenSalt + 4));
     U = URef[0];
     SBUtils.sbMove(Salt, 0, U, 0, lenSalt);
     SBUtils.getBytes32(I, URef, lenSalt);
     U = URef[0];
     for ( int J = 0; J <= Iterations - 1; J++)
     {
       U = prfhmacsha1(ParentVars, Pass, U);
       for ( int Z = 0; Z <= (U != null ? U.length : 0) - 1; Z++)
       {
       	  Chunk[Z] = (byte)((U[Z]&0xff&0xff ^ Chunk[Z]&0xff&0xff)&0xff);
       }
     }
     SBUtils.sbMove(Chunk, 0, Key[0], (I - 1) * DigestSize, DigestSize);
   }
   SBUtils.setLength(Key, Size);
}

    // --- from TElX509Certificate.10.java

  /**
   * Decrypts with 3DES-EDE in CBC mode and returns the number of bytes written to OutBuf[0].
   * OutBuf is a one-element array so a replaced output array reaches the caller. With padding off,
   * InSize should be a multiple of 8.
   */
  public static final int des3EDEDecrypt(X509LoadKeyFromBufferPKCS15NestedVars nestedVars, byte[] Key, byte[] IV, byte[] InBuf, int InIndex, int InSize, byte[][] OutBuf, int OutIndex, boolean UsePadding) throws EElSymmetricCryptoError 
  {
    int Result = 0;
    TElSymmetricKeyMaterial KM = new TElSymmetricKeyMaterial(null);
    TEl3DESSymmetricCrypto Crypto = new TEl3DESSymmetricCrypto(TByteArrayConst.assign(SBConstants.SB_OID_DES_EDE3_CBC), TSBSymmetricCryptoMode.cmDefault, null);
    try 
    {
      KM.setKey(Key);
      KM.setIV(IV);
      Crypto.setKeyMaterial(KM);
      if (!UsePadding) 
        Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
      else 
        Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
      int size = InSize;
      byte[][] OutBuf_ = new byte[1][];
      system.fpc_initialize_array_dynarr(OutBuf_, 0);
      OutBuf_[0] = OutBuf[0];
      // The output capacity given to decrypt equals InSize, so OutBuf[0] must already hold at
      // least InSize bytes from OutIndex on.
      Result = Crypto.decrypt(InBuf, InIndex, InSize, OutBuf_, OutIndex, size);
      OutBuf[0] = OutBuf_[0];
    }
    finally
    {
      // Both objects are released even when decryption throws. They are passed through one-element
      // arrays so freeAndNil can clear the local references.
      Object[] tempVar = {Crypto};
      SBUtils.freeAndNil(tempVar);
      Crypto = (TEl3DESSymmetricCrypto)tempVar[0];
      Object[] tempVar_ = {KM};
      SBUtils.freeAndNil(tempVar_);
      KM = (TElSymmetricKeyMaterial)tempVar_[0];
    }
    return Result;
  }

  /**
   * Loads the RSA private key from a password-protected PKCS#15 blob. The certificate's RSA public
   * key must already be loaded, because only P and Q come from the blob. N and E are taken from
   * the current key material.
   */
  public final void loadKeyFromBufferPKCS15(byte[] Buffer, String Password) throws EElSymmetricCryptoError, EElX509Error 
  {
    X509LoadKeyFromBufferPKCS15NestedVars nestedVars = new X509LoadKeyFromBufferPKCS15NestedVars();
    boolean Found = false;
    int KDF2Rounds = 0;
    int Index = 0;
    int stop = 0;
    int BlobLen = 0;
    TElASN1ConstrainedTag CTag = null;
    TElASN1ConstrainedTag SubTag = null;
    TElASN1ConstrainedTag KEKTag = null;
    TElASN1ConstrainedTag KDFTag = null;
    TElASN1ConstrainedTag PWRITag = null;
    TElASN1ConstrainedTag CETag = null;
    TSBInteger sizeBox = new TSBInteger();
    byte[] N = null, E = null;
    byte[] P = null, Q = null;
    byte[] KEK = new byte[0], KDF2Salt = new byte[0];
    byte[] EncryptedCEK = new byte[0], DecryptedCEK = new byte[0];
    byte[] KEKIV = new byte[0], EncSubIV = new byte[0], DecSubIV = new byte[0], 
      OuterIV = new byte[0], CEIV = new byte[0];
    byte[] CEK = new byte[0], EncPrivateKey = new byte[0], 
      DecPrivateKey = new byte[0], KeyBuf = new byte[0];
    // Checked before any parsing, so a certificate without an RSA key fails fast and the password
    // is never used.
    if (FKeyMaterial == null || !(FKeyMaterial instanceof TElRSAKeyMaterial)) 
      throw new EElX509Error("Invalid key material");
    CTag = TElASN1ConstrainedTag.createInstance();
    try 
    {
      // A return of -1 means the buffer held no single complete ASN.1 element.
      BlobLen = CTag.loadFromBufferSingle(Buffer);
      if (BlobLen == -1) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (CTag.getCount() != 1 || !(CTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = (TElASN1ConstrainedTag)(CTag.getField(0));
      // PKCS#15 token details 
      if (SubTag.getCount() != 2 || !(SubTag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_OID_PKCS15), 
        ((TElASN1SimpleTag)(SubTag.getField(0))).getContent()) || !(SubTag.getField(
        1).checkType((byte)(0xA0), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      if (SubTag.getCount() != 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = (TElASN1ConstrainedTag)(SubTag.getField(0));
      if (SubTag.getCount() < 2 || !(SubTag.getField(0).checkType((byte)(0x02), false)) 
        || !(SubTag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      Found = false;
      Index = 0;
      // Only the first [0] entry is followed. Later entries are never looked at.
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA0), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; //just the first one
        }

      if (!Found) 
        throw new EElX509Error("Private key not found");
      // selecting the first key entry 
      Found = false;
      Index = 0;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA0), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break;
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(0)));
      Found = false;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA1), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; // break, since we're only interested in the first one
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 1 || !(SubTag.getField(0).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(0)));
      Found = false;
      for (Index = 0, stop = SubTag.getCount() - 1; Index <= stop; Index++) 
        if (SubTag.getField(Index).checkType((byte)(0xA2), true)) 
        {
          Found = true;
          SubTag = ((TElASN1ConstrainedTag)(SubTag.getField(Index)));
          break; // break, since we're only interested in the first one
        }

      if (!Found) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (SubTag.getCount() < 3 || !(SubTag.getField(0).checkType((byte)(0x02), false)) 
        || !(SubTag.getField(1).checkType((byte)(0x31), true)) || !(SubTag.getField(
        2).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // CMS enveloped data version 
      // recipient infos 
      // encrypted CEK details (only the first RI is going to be checked) 
      KEKTag = ((TElASN1ConstrainedTag)(SubTag.getField(1)));
      CETag = ((TElASN1ConstrainedTag)(SubTag.getField(2)));
      // Extracting KDF2 parameters and the encrypted CEK 
      if (!(KEKTag.getField(0).checkType((byte)(0xA3), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KEKTag = ((TElASN1ConstrainedTag)(KEKTag.getField(0)));
      if (KEKTag.getCount() != 4) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      if (!(KEKTag.getField(0).checkType((byte)(0x02), false)) || !(KEKTag.getField(
        1).checkType((byte)(0xA0), true)) || !(KEKTag.getField(
        2).checkType((byte)(0x30), true)) || !(KEKTag.getField(
        3).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // The fields are taken in order: version, KDF parameters, key-encryption algorithm, and the
      // wrapped CEK as an OCTET STRING.
      KDFTag = ((TElASN1ConstrainedTag)(KEKTag.getField(1)));
      PWRITag = ((TElASN1ConstrainedTag)(KEKTag.getField(2)));
      EncryptedCEK = ((TElASN1SimpleTag)(KEKTag.getField(3))).getContent();
      if (KDFTag.getCount() != 2 || !(KDFTag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(KDFTag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_PBKDF2)) || 
        !(KDFTag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KDFTag = ((TElASN1ConstrainedTag)(KDFTag.getField(1)));
      if (KDFTag.getCount() != 2 || !(KDFTag.getField(0).checkType((byte)(0x04), 
        false)) || !(KDFTag.getField(
        1).checkType((byte)(0x02), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KDF2Salt = ((TElASN1SimpleTag)(KDFTag.getField(0))).getContent();
      // The rounds count is passed as it stands, with no range check here.
      KDF2Rounds = SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag)(KDFTag.getField(1))));
      if (PWRITag.getCount() != 2 || !(PWRITag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(PWRITag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_PWRI_KEK)) || 
        !(PWRITag.getField(1).checkType((byte)(0x30), true))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      PWRITag = ((TElASN1ConstrainedTag)(PWRITag.getField(1)));
      if (PWRITag.getCount() != 2 || !(PWRITag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(PWRITag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) || 
        !(PWRITag.getField(1).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      KEKIV = ((TElASN1SimpleTag)(PWRITag.getField(1))).getContent();
      // the CEK details are extracted from the CMS pkcs7-data container 
      if (CETag.getCount() != 3 || !(CETag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(CETag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DATA)) || 
        !(CETag.getField(1).checkType((byte)(0x30), true)) || !(CETag.getField(
        2).checkType((byte)(0x80), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      // The encrypted content is read from the primitive [0] field, so a constructed (chunked)
      // form is rejected above.
      EncPrivateKey = ((TElASN1SimpleTag)(CETag.getField(2))).getContent();
      CETag = ((TElASN1ConstrainedTag)(CETag.getField(1)));
      if (CETag.getCount() != 2 || !(CETag.getField(0).checkType((byte)(0x06), 
        false)) ||
       !SBUtils.compareContent((((TElASN1SimpleTag)(CETag.getField(0))).getContent()), TByteArrayConst.assign_2(SBConstants.SB_OID_DES_EDE3_CBC)) || 
        !(CETag.getField(1).checkType((byte)(0x04), false))) 
        throw new EElX509Error("Invalid PKCS#15 ASN.1 data");
      CEIV = ((TElASN1SimpleTag)(CETag.getField(1))).getContent();
    }
    finally
    {
      // The ASN.1 tree is released before any decryption starts. A parse error therefore never
      // reaches the key-derivation step.
      Object[] tempVar = {CTag};
      SBUtils.freeAndNil(tempVar);
      CTag = (TElASN1ConstrainedTag)tempVar[0];
    }
    // All details are loaded, now the EncryptedCEK must be decrypted sequentially, first 
    // key derivation for the actual private key decryption is going to take place, then the key 
    // unwrapping with the derived KEK, and afterwards the actual key decryption 
    // derive KEK from password and KDF2 parameters 
    byte[][] KEK_ = new byte[1][];
    system.fpc_initialize_array_dynarr(KEK_, 0);
    KEK_[0] = KEK;
    // The KEK length is 24 because both the KEK and the CEK are used as three-key 3DES keys.
    deriveKeyKDF2(nestedVars, Password, KDF2Salt, KDF2Rounds, 24, KEK_);
    KEK = KEK_[0];
    byte[][] OuterIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(OuterIV_, 0);
    OuterIV_[0] = OuterIV;
    SBUtils.setLength(OuterIV_, 8);
    OuterIV = OuterIV_[0];
    byte[][] EncSubIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(EncSubIV_, 0);
    EncSubIV_[0] = EncSubIV;
    SBUtils.setLength(EncSubIV_, 8);
    EncSubIV = EncSubIV_[0];
    byte[][] DecSubIV_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecSubIV_, 0);
    DecSubIV_[0] = DecSubIV;
    SBUtils.setLength(DecSubIV_, 8);
    DecSubIV = DecSubIV_[0];
    // prepare buffer for decryption 
    byte[][] DecryptedCEK_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecryptedCEK_, 0);
    DecryptedCEK_[0] = DecryptedCEK;
    SBUtils.setLength(DecryptedCEK_, (EncryptedCEK != null ? EncryptedCEK.length : 0));
    DecryptedCEK = DecryptedCEK_[0];
    // unwrap EncryptedCEK in two steps, first decrypt the last block using the preceding block as IV 
    int length = 0;
    if (EncryptedCEK != null) 
      length = EncryptedCEK.length;
    else 
      length = 0;
    // The offsets below assume the wrapped CEK holds at least two 8-byte blocks. Example: with 32
    // bytes, the IV is taken from offset 16 and the last block from offset 24.
    length -= 16;
    SBUtils.sbMove(EncryptedCEK, length, OuterIV, 0, 8);
    int length1 = 0;
    if (EncryptedCEK != null) 
      length1 = EncryptedCEK.length;
    else 
      length1 = 0;
    length1 -= 8;
    SBUtils.sbMove(EncryptedCEK, length1, EncSubIV, 0, 8);
    byte[][] DecSubIV_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecSubIV_1, 0);
    DecSubIV_1[0] = DecSubIV;
    // Step one decrypts only the last block, using the block before it as the IV. The result
    // serves as the IV for the remaining blocks.
    des3EDEDecrypt(nestedVars, KEK, OuterIV, EncSubIV, 0, 8, DecSubIV_1, 0, false);
    DecSubIV = DecSubIV_1[0];
    int encSubLen = (EncryptedCEK != null ? EncryptedCEK.length : 0) - 8;
    byte[][] DecryptedCEK_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecryptedCEK_2, 0);
    DecryptedCEK_2[0] = DecryptedCEK;
    des3EDEDecrypt(nestedVars, KEK, DecSubIV, EncryptedCEK, 0, encSubLen, DecryptedCEK_2, 0, false);
    DecryptedCEK = DecryptedCEK_2[0];
    int length2 = 0;
    if (EncryptedCEK != null) 
      length2 = EncryptedCEK.length;
    else 
      length2 = 0;
    length2 -= 8;
    // The decrypted last block replaces the tail of DecryptedCEK. This rebuilds the input for the
    // second pass over the whole buffer.
    SBUtils.sbMove(DecSubIV, 0, DecryptedCEK, length2, 8);
    // second step: decrypt the whole DecryptedCEK using the KEK IV 
    int decryptedCekLen = DecryptedCEK != null ? DecryptedCEK.length : 0;
    byte[][] EncryptedCEK_3 = new byte[1][];
    system.fpc_initialize_array_dynarr(EncryptedCEK_3, 0);
    EncryptedCEK_3[0] = EncryptedCEK;
    // EncryptedCEK is reused as the output buffer. It is the same length as DecryptedCEK, and its
    // ciphertext is no longer needed after the first pass.
    des3EDEDecrypt(nestedVars, KEK, KEKIV, DecryptedCEK, 0, decryptedCekLen, EncryptedCEK_3, 0, false);
    EncryptedCEK = EncryptedCEK_3[0];
    // check the format of the unwrapped CEK after the complete decryption, 
    // must be {CEKLen: 1 byte; check: 3 bytes; CEK: CEKLen bytes} 
    if ((int)(EncryptedCEK[0] & 0xFF) != 24) 
      throw new EElX509Error("Invalid password");
    // Bytes 1 to 3 are check values for the first three key bytes at 4 to 6. Each pair must OR to
    // 0xFF. For example, key byte 0x5A with check byte 0xA5 passes.
    if (((int)(EncryptedCEK[4] & 0xFF) | (int)(EncryptedCEK[1] & 0xFF)) != 0xFF
       || ((int)(EncryptedCEK[5] & 0xFF) | (int)(EncryptedCEK[2] & 0xFF)) != 0xFF
       || ((int)(EncryptedCEK[6] & 0xFF) | (int)(EncryptedCEK[3] & 0xFF)) != 0xFF) 
      throw new EElX509Error("No private key found");
    byte[][] CEK_4 = new byte[1][];
    system.fpc_initialize_array_dynarr(CEK_4, 0);
    CEK_4[0] = CEK;
    SBUtils.setLength(CEK_4, 24);
    CEK = CEK_4[0];
    // The key begins after the 1-byte length and the 3 check bytes.
    SBUtils.sbMove(EncryptedCEK, 4, CEK, 0, 24);
    // decrypt the private key itself using the CEK and the supplied CEIV 
    byte[][] DecPrivateKey_ = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_, 0);
    DecPrivateKey_[0] = DecPrivateKey;
    SBUtils.setLength(DecPrivateKey_, (EncPrivateKey != null ? EncPrivateKey.length : 0));
    DecPrivateKey = DecPrivateKey_[0];
    int encPrivateKeyLen = EncPrivateKey != null ? EncPrivateKey.length : 0;
    byte[][] DecPrivateKey_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_1, 0);
    DecPrivateKey_1[0] = DecPrivateKey;
    // With PKCS#5 padding on, the returned count excludes the padding. The buffer is trimmed to
    // that count next.
    Index = des3EDEDecrypt(nestedVars, CEK, CEIV, EncPrivateKey, 0, encPrivateKeyLen, DecPrivateKey_1, 0, true);
    DecPrivateKey = DecPrivateKey_1[0];
    byte[][] DecPrivateKey_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(DecPrivateKey_2, 0);
    DecPrivateKey_2[0] = DecPrivateKey;
    SBUtils.setLength(DecPrivateKey_2, Index); // keep only valid part
    DecPrivateKey = DecPrivateKey_2[0];
    // extract the P and Q parts of the private key 
    CTag = TElASN1ConstrainedTag.createInstance();
    try 
    {
      if (CTag.loadFromBuffer(DecPrivateKey)) 
      {
        if (CTag.getCount() != 1 || !(CTag.getField(0).checkType((byte)(0x30), 
          true))) 
          throw new EElX509Error("No private key found");
        SubTag = ((TElASN1ConstrainedTag)(CTag.getField(0)));
        // The decrypted key must be a SEQUENCE of five primitive fields. Only the first two are
        // used, as P and Q.
        if (SubTag.getCount() != 5 || SubTag.getField(0).getIsConstrained() || SubTag.getField(
          1).getIsConstrained() || 
          SubTag.getField(2).getIsConstrained() || 
          SubTag.getField(3).getIsConstrained() || 
          SubTag.getField(4).getIsConstrained()) 
          throw new EElX509Error("No private key found");
        P = ((TElASN1SimpleTag)(SubTag.getField(0))).getContent();
        Q = ((TElASN1SimpleTag)(SubTag.getField(1))).getContent();
      }
      else throw new EElX509Error("No private key found");
    }
    finally
    {
      Object[] tempVar0 = {CTag};
      SBUtils.freeAndNil(tempVar0);
      CTag = (TElASN1ConstrainedTag)tempVar0[0];
    }
    // prepare the keys for the public key details 
    N = ((TElRSAKeyMaterial)(FKeyMaterial)).getPublicModulus();
    E = ((TElRSAKeyMaterial)(FKeyMaterial)).getPublicExponent();
    if ((P != null ? P.length : 0) == 0 || (Q != null ? Q.length : 0) == 0) 
      throw new EElX509Error("No private key found");
    if ((N != null ? N.length : 0) == 0 || (E != null ? E.length : 0) == 0) 
      throw new EElX509Error("Invalid key material");
    // the first call determines the required buffer size 
    TSBInteger.assign(0).fpcDeepCopy(sizeBox);
    ((TElRSAKeyMaterial)(FKeyMaterial)).encodePrivateKey(N, 0, (N != null ? N.length : 0), E, 0, (E != null ? E.length : 0), 
      E, 0, 0, P, 0, (P != null ? P.length : 0), 
      Q, 0, (Q != null ? Q.length : 0), KeyBuf, 0, sizeBox);
    byte[][] KeyBuf_5 = new byte[1][];
    system.fpc_initialize_array_dynarr(KeyBuf_5, 0);
    KeyBuf_5[0] = KeyBuf;
    SBUtils.setLength(KeyBuf_5, TSBInteger.assign(sizeBox));
    KeyBuf = KeyBuf_5[0];
    ((TElRSAKeyMaterial)(FKeyMaterial)).encodePrivateKey(N, 0, (N != null ? N.length : 0), E, 0, (E != null ? E.length : 0), 
      E, 0, 0, P, 0, (P != null ? P.length : 0), 
      Q, 0, (Q != null ? Q.length : 0), KeyBuf, 0, sizeBox);
    loadKeyFromBuffer(KeyBuf, 0, TSBInteger.assign(sizeBox));
    // This guards against a blob that decodes and encodes without error but does not produce a
    // usable private key.
    if (!getPrivateKeyExists() || !(FKeyMaterial.getValid())) 
      throw new EElX509Error("No private key found");
  }
    // --- from TElX509Certificate.11.java

  public final void loadKeyFromStreamPKCS15(TElStream Stream, String Password, int Count)
      throws EElSymmetricCryptoError,
             EElX509Error {
    byte[] Buffer;
    int i;
    // Count 0 reads everything from the current position to the end. Otherwise it reads at most
    // Count bytes and never runs past the end.
    if (Count != 0) {
      long position = Stream.getPosition();
      i = (int)SBUtils.min((long)((int)(Stream.getLength() - position)),Count);
    } else {
      long position = Stream.getPosition();
      i = (int)(Stream.getLength() - position);
    }

    Buffer = new byte[0];
    byte[][] bufRef = {Buffer};
    SBUtils.setLength(bufRef, i);
    Buffer = bufRef[0];
    try {
      Stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
      loadKeyFromBufferPKCS15(Buffer, Password);
    } finally {
      // The buffer is released even when parsing throws.
      SBUtils.releaseArray(new byte[][] {Buffer});
    }
  }

  public final void loadKeyFromStreamPKCS15(InputStream Stream, String Password, int Count) throws EElSymmetricCryptoError,
                                                                                                   EElX509Error {
    byte[] Buffer;
    Buffer = SBUtils.streamToBuffer(Stream, Count);
    loadKeyFromBufferPKCS15(Buffer, Password);
  }

  public final int loadKeyFromBufferPVK(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferPVK(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  /**
   * Returns 0 on success. Null Buffer reaches here as Count 0 from the short overload.
   */
  public final int loadKeyFromBufferPVK(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    TPVKHeader PVKHeader = new TPVKHeader();
    TRC4Context Ctx = new TRC4Context();
    byte[] Salt = new byte[0];
    int ptr;
    byte[] BufCopy = new byte[0];
    byte[] Blob = new byte[0];
    byte[] DecryptedBlob = new byte[0];
    byte[] TmpBuf = new byte[0];
    int Size;
    int PBSize;
    int TmpBufSize;
    boolean stage1Need = false;
    try {
      TmpBufSize = Count;
      // A whole-buffer clone is taken only from index 0. Otherwise exactly Count bytes from
      // StartIndex are copied.
      if (StartIndex == 0 && (Buffer != null ? Buffer.length : 0) <= Count) {
        BufCopy = SBUtils.cloneArray(Buffer);
      } else {
        byte[][] copyRef = {BufCopy};
        SBUtils.setLength(copyRef, Count);
        BufCopy = copyRef[0];
        SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
      }

      Size = Count;

      if (!SBPEM.isBase64UnicodeSequence(BufCopy)) {
        if (!SBPEM.isBase64Sequence(BufCopy)) {
          TmpBuf =BufCopy;
        } else {
          byte[][] tmpRef = {TmpBuf};
          // The output is sized to the input length before decoding, since Base64 never decodes to
          // more bytes than it reads.
          SBUtils.setLength(tmpRef, TmpBufSize);
          TmpBuf = tmpRef[0];
          int[] tmpSizeRef = {TmpBufSize};
          SBEncoding.base64Decode(BufCopy, tmpRef, tmpSizeRef);
          TmpBuf = tmpRef[0];
          TmpBufSize = tmpSizeRef[0];
        }
      } else {
        byte[][] tmpRef = {TmpBuf};
        SBUtils.setLength(tmpRef, TmpBufSize);
        TmpBuf = tmpRef[0];
        int[] tmpSizeRef = {TmpBufSize};
        SBEncoding.base64UnicodeDecode(BufCopy, tmpRef, tmpSizeRef);
        TmpBuf = tmpRef[0];
        TmpBufSize = tmpSizeRef[0];
      }

      // In the raw case TmpBuf is still BufCopy, and the identity test below only works while this
      // resize keeps it as the same array. In the decoded case it trims TmpBuf to the length the
      // decoder reported.
      byte[][] tmpBufRef = {TmpBuf};
      SBUtils.setLength(tmpBufRef, TmpBufSize);
      TmpBuf = tmpBufRef[0];
      // Same array: the input was not Base64, so it is parsed as a raw PVK file;
      // otherwise the decoded data is parsed again.
      if (BufCopy == TmpBuf) {
        // invalid format
        result = 20481;
        // 24 is the length of the PVK header
        if (Size < 24) {
          stage1Need = true;
        } else {
          PVKHeader.magic = SBUtils.getInt32(BufCopy, 0);
          PVKHeader.reserved = SBUtils.getInt32(BufCopy, 4);
          PVKHeader.keytype = SBUtils.getInt32(BufCopy, 8);
          PVKHeader.encrypted = SBUtils.getInt32(BufCopy, 12);
          PVKHeader.saltlen = SBUtils.getInt32(BufCopy, 16);
          PVKHeader.keylen = SBUtils.getInt32(BufCopy, 20);
          // magic 0xB0B5F11E, keytype 1 or 2, encrypted 0 or 1
          if (PVKHeader.magic != 0xB0B5F11E
              || PVKHeader.reserved != 0
              || Integer.compareUnsigned(PVKHeader.keytype - 1, 2) >= 0
              || Integer.compareUnsigned(PVKHeader.encrypted, 2) >= 0
              || ((PVKHeader.saltlen != 0) && (PVKHeader.saltlen != 16))
              || (PVKHeader.saltlen + 24 + PVKHeader.keylen != Size)) {
            stage1Need = true;
          } else {
            byte[][] blobRef = {Blob};
            SBUtils.setLength(blobRef, PVKHeader.keylen);
            Blob = blobRef[0];
            // The first 8 bytes of the key blob are always copied in clear, so a shorter key
            // cannot be parsed. The unsigned compare also rejects a negative keylen.
            if (Integer.compareUnsigned(PVKHeader.keylen, 8) < 0) {
              stage1Need = true;
            } else {
              ptr = PVKHeader.saltlen + 24;
              // Example: saltlen 16 and keylen 100 require Size 140. Size drops to 100 here, to 92
              // after the 8 plain header bytes, and to 88 after the 4 check bytes; those 88 bytes
              // are decrypted into Blob from offset 12 up to 100.
              Size -= PVKHeader.saltlen + 24;
              SBUtils.sbMove(BufCopy, ptr, Blob, 0, 8);
              ptr += 8;
              Size -= 8;
              // Without encryption, or without a 16-byte salt, the rest of the blob is stored as
              // is.
              if (PVKHeader.encrypted != 1 || PVKHeader.saltlen != 16) {
                SBUtils.sbMove(BufCopy, ptr, Blob, 8, (Blob != null ? Blob.length : 0) - 8);
              } else {
                byte[][] saltRef = {Salt};
                SBUtils.setLength(saltRef, 16);
                Salt = saltRef[0];
                // The salt sits right after the 24-byte header.
                SBUtils.sbMove(BufCopy, 24, Salt, 0, Salt != null ? Salt.length : 0);
                // An encrypted body needs at least the 4 check bytes after the 8 plain ones.
                if (Size < 4) {
                  stage1Need = true;
                } else {
                  byte[] Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, false);
                  byte[][] checkRef = {Blob};
                  // Blob goes in by reference so the check can fill bytes 8 to 11, the four bytes
                  // the decrypted body skips.
                  boolean keyOk = SBX509.pvk_CheckKey(Key, BufCopy, ptr, checkRef, 8, Ctx);
                  Blob = checkRef[0];
                  if (!keyOk) {
                    // retry with the alternative key derivation
                    Key = SBX509.pvk_DeriveKey(SBUtils.bytesOfString(Password), Salt, true);
                    byte[][] recheckRef = {Blob};
                    boolean keyOk1 = SBX509.pvk_CheckKey(Key, BufCopy, ptr, recheckRef, 8, Ctx);
                    Blob = recheckRef[0];
                    if (!keyOk1) {
                      stage1Need = true;
                      // incorrect password
                      result = 20482;
                    }
                  }
                  if (!stage1Need) {
                    ptr += 4;
                    Size -= 4;
                    byte[][] encRef = {TmpBuf};
                    SBUtils.setLength(encRef, Size);
                    TmpBuf = encRef[0];
                    SBUtils.sbMove(BufCopy, ptr, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                    byte[][] decRef = {TmpBuf};
                    // Ctx comes straight from pvk_CheckKey without being reset, so decryption
                    // continues from the state the check left. Nothing may reuse Ctx between the
                    // two calls.
                    SBRC4.decrypt(Ctx, TmpBuf, decRef, Size);
                    TmpBuf = decRef[0];
                    SBUtils.sbMove(TmpBuf, 0, Blob, 12, Size);
                  }
                }
              }
              if (!stage1Need) {
                PBSize = 0;
                // the first call only reports the needed size
                byte[][] keyBlobRef = {DecryptedBlob};
                int[] pbSizeRef = {PBSize};
                SBMSKeyBlob.parseMSKeyBlob(Blob, keyBlobRef, pbSizeRef, new int[1]);
                DecryptedBlob = keyBlobRef[0];
                PBSize = pbSizeRef[0];
                byte[][] sizedRef = {DecryptedBlob};
                SBUtils.setLength(sizedRef, PBSize);
                DecryptedBlob = sizedRef[0];
                byte[][] parseRef = {DecryptedBlob};
                int[] parseSizeRef = {PBSize};
                result = SBMSKeyBlob.parseMSKeyBlob(Blob, parseRef, parseSizeRef, new int[1]);
                DecryptedBlob = parseRef[0];
                PBSize = parseSizeRef[0];
                if (result != 0) {
                  stage1Need = true;
                } else {
                  byte[][] resultRef = {DecryptedBlob};
                  // The second parse may report fewer bytes than the first call asked for.
                  SBUtils.setLength(resultRef, PBSize);
                  DecryptedBlob = resultRef[0];
                  loadKeyFromBuffer(DecryptedBlob);
                  // The blob loaded, but without a secret key the result is still the
                  // invalid-format code.
                  if (FKeyMaterial != null) {
                    if (!FKeyMaterial.getSecretKey()) {
                      result = 20481;
                    }
                  }
                }
              }
            }
          }
        }
      } else {
        // Decoded data is parsed again from the start, so a Base64 layer inside it is decoded by a
        // further call.
        result = loadKeyFromBufferPVK(TmpBuf, Password);
      }
    } finally {
      SBUtils.releaseArrays(new byte[][] {TmpBuf}, new byte[][] {Blob}, new byte[][] {DecryptedBlob});
    }
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferNET(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  public final int loadKeyFromBufferNET(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(TElStream Stream, String Password, int Count) {
    int result;
    result = -1;
    return result;
  }

  public final int loadKeyFromStreamNET(InputStream Stream, String Password, int Count) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer) {
    int result;
    Buffer[0] = null;
    result = -1;
    return result;
  }

  public final int saveKeyToBufferNET(byte[][] Buffer, int[] Size) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(TElStream Stream, String Password) {
    int result;
    result = -1;
    return result;
  }

  public final int saveKeyToStreamNET(OutputStream Stream, String Password) {
    int result;
    result = -1;
    return result;
  }

  /**
   * The first call passes an empty buffer to learn the size, and the second fills the resized
   * buffer. Only the second result is returned.
   */
  public final int saveToBufferSPC(byte[][] Buffer) {
    int result;
    Buffer[0] = null;
    int[] Size = {0};
    result = saveToBufferSPC(Buffer, Size);
    // Trims to the length the final call actually wrote.
    SBUtils.setLength(Buffer, Size[0]);
    result = saveToBufferSPC(Buffer, Size);
    SBUtils.setLength(Buffer, Size[0]);
    return result;
  }

  /**
   * Builds a version-1 signedData message that carries only this certificate, and encodes it
   * through Buffer and Size.
   */
  public final int saveToBufferSPC(byte[][] Buffer, int[] Size) {
    int result = 0;
    TElPKCS7Message msg = new TElPKCS7Message();
    try {
      msg.setContentType(TSBPKCS7ContentType.ctSignedData);
      msg.getSignedData().setVersion(1);
      msg.getSignedData().getCertificates().add(this, true);
      if (!msg.saveToBuffer(Buffer, Size)) {
        result = 20487;
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {msg});
    }
    return result;
  }

  public final int saveToStreamSPC(TElStream Stream) {
    int result;
    byte[] Buf = new byte[0];
    int Size = 0;
    byte[][] bufRef = {Buf};
    int[] sizeRef = {Size};
    result = saveToBufferSPC(bufRef, sizeRef);
    SBUtils.setLength(bufRef, sizeRef[0]);
    result = saveToBufferSPC(bufRef, sizeRef);
    Buf = bufRef[0];
    Size = sizeRef[0];
    // The stream is written only when encoding succeeded, and only Size bytes are written.
    if (result == 0) {
      Stream.write(Buf, 0, Size);
    }
    SBUtils.releaseArray(bufRef);
    return result;
  }

  public final int saveToStreamSPC(OutputStream Stream) throws IOException {
    int result;
    byte[] Buf = new byte[0];
    int Size = 0;
    byte[][] bufRef = {Buf};
    int[] sizeRef = {Size};
    result = saveToBufferSPC(bufRef, sizeRef);
    SBUtils.setLength(bufRef, sizeRef[0]);
    result = saveToBufferSPC(bufRef, sizeRef);
    Buf = bufRef[0];
    Size = sizeRef[0];
    if (result == 0) {
      Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
    }
    return result;
  }

  public final int loadKeyFromBufferPKCS8(byte[] Buffer, int StartIndex, int Count, String Password) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result = Key.loadFromBuffer(Buffer, StartIndex, Count, Password);
      // Key material is loaded only when the PKCS#8 parse returned 0. Its result code is passed
      // back unchanged.
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int loadKeyFromBufferPKCS8(byte[] Buffer, String Password) {
    int result;
    result = loadKeyFromBufferPKCS8(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
    return result;
  }

  public final int loadKeyFromStreamPKCS8(TElStream Stream, String Password, int Count) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result =  Key.loadFromStream(Stream, Password, Count);
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int loadKeyFromStreamPKCS8(InputStream Stream, String Password, int Count) {
    int result;
    TElPKCS8PrivateKey Key;
    Key = new TElPKCS8PrivateKey();
    try {
      result =  Key.loadFromStream(Stream, Password, Count);
      if (result == 0) {
        loadKeyFromBuffer(Key.getKeyMaterial(), 0, Key.getKeyMaterial() != null ? Key.getKeyMaterial().length : 0);
      }
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

  public final int saveKeyToBufferPKCS8(byte[][] Buffer, int[] Size, String Password) throws EElCertStorageError,
                                                                                             EElCryptoProviderError,
                                                                                             EElECError,
                                                                                             EElHashFunctionError,
                                                                                             EElPublicKeyAsyncCalculatorError,
                                                                                             EElSymmetricCryptoError,
                                                                                             EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
    int result;
    byte[] KeyBytes = SBUtils.emptyArray();
    TElPKCS8PrivateKey Key = new TElPKCS8PrivateKey();
    try {
      byte[][] keyBytesRef = {KeyBytes};
      int[] keySizeRef = {0};
      // Same two-pass sizing as the SPC save: the first call gives the size and the second fills
      // the buffer.
      saveKeyToBuffer(keyBytesRef, keySizeRef);
      SBUtils.setLength(keyBytesRef, keySizeRef[0]);
      saveKeyToBuffer(keyBytesRef, keySizeRef);
      SBUtils.setLength(keyBytesRef, keySizeRef[0]);
      KeyBytes = keyBytesRef[0];
      // The PKCS#8 key algorithm is taken from this certificate's public key algorithm identifier.
      Key.setKeyAlgorithm(getPublicKeyAlgorithmIdentifier().getAlgorithmOID());
      Key.setKeyMaterial(KeyBytes);
      // Writes into the array already held in Buffer[0], which this method does not replace. Size
      // carries the length.
      result = Key.saveToBuffer(Buffer[0], 0, Size, Password, false);
      SBUtils.releaseArray(keyBytesRef);
    } finally {
      SBUtils.freeAndNil(new Object[] {Key});
    }
    return result;
  }

    // --- from TElX509Certificate.12.java
/**
 * Certificate whose to-be-signed part lives in FtbsCertificate. The public key parsed from it is
 * held in FKeyMaterial, which is null when no key has been built or parsing failed.
 */

    /**
     * Fills Buffer[0] and returns the status of the second call. The first call gets an empty
     * buffer and size 0 only so that it reports the needed size, and its return value is ignored.
     * The buffer is then sized, filled by the second call and trimmed to the size that call
     * reports. For example, 1200 reserved and 1190 written leaves 1190 bytes.
     */
    public final int saveKeyToBufferPKCS8(byte[][] Buffer, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int Size;
        Buffer[0] = null;
        Size = 0;
        // First pass only queries the required buffer size
        {
            // One-element arrays serve as by-reference arguments. The callee may replace the array
            // or change the size, so both are copied back after each call.
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buffer[0] = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buffer[0];
            SBUtils.setLength(trimRef, Size);
            Buffer[0] = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buffer[0] = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buffer[0];
            SBUtils.setLength(trimRef, Size);
            Buffer[0] = trimRef[0];
        }
        return result;
    }

    /**
     * Uses the same two passes as the buffer variant. The stream receives Size bytes only when the
     * second call returns 0, and the buffer is released either way.
     */
    public final int saveKeyToStreamPKCS8(TElStream Stream, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int Size;
        byte[] Buf;
        Size = 0;
        Buf = SBUtils.emptyArray();
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buf;
            SBUtils.setLength(trimRef, Size);
            Buf = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        if (result == 0) {
            Stream.write(Buf, 0, Size);
        }
        {
            final byte[][] releaseRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(releaseRef, 0);
            releaseRef[0] = Buf;
            SBUtils.releaseArray(releaseRef);
            Buf = releaseRef[0];
        }
        return result;
    }

    /**
     * Uses the same two passes. Size starts at 0 because Buf is empty. Only Size bytes are
     * written, and only when the result is 0; an IOException from the stream reaches the caller.
     */
    public final int saveKeyToStreamPKCS8(java.io.OutputStream Stream, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.io.IOException, NoSuchFieldException {
        int result;
        byte[] Buf;
        int Size;
        Buf = new byte[0];
        Size = Buf != null ? Buf.length : 0;
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buf;
            SBUtils.setLength(trimRef, Size);
            Buf = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        if (result == 0) {
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
        }
        return result;
    }

    /**
     * Only a present private key is checked. A certificate holding just a public key, or no key
     * material at all, reports false.
     */
    public final boolean isKeyValid() {
        boolean result;
        result = false;
        if (getPrivateKeyExists()) {
            result = FKeyMaterial.getValid();
        }
        return result;
    }

    /**
     * Only algorithm codes 0 and 12 count as able to encrypt. Code 0 is also the one
     * getKeyHashSHA1 reads through getRSAParams.
     */
    public final boolean getCanEncrypt() {
        boolean result;
        if ((getPublicKeyAlgorithm() == 0) ||
            (getPublicKeyAlgorithm() == 12)) {
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Codes 0, 4, 11 and 21 count as able to sign. Every other code, including 12, gives false.
     */
    public final boolean getCanSign() {
        boolean result;
        switch (getPublicKeyAlgorithm()) {
            case 0:
            case 4:
            case 11:
            case 21:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public final byte getVersion() {
        return (byte)(FtbsCertificate.FVersion & 0xff);
    }

    public final void setVersion(byte version) {
        short Value;
        Value = (short)(version & 0xff);
        FtbsCertificate.FVersion = (byte)Value;
    }

    /**
     * Returns the stored array itself, not a copy. setSerialNumber, in contrast, stores a clone,
     * so later changes to the caller's array do not reach the certificate.
     */
    public final byte[] getSerialNumber() {
        return FtbsCertificate.FSerialNumber;
    }

    public void setSerialNumber(byte[] Value) throws EElX509Error {
        byte[] clonedValue;
        clonedValue = SBUtils.cloneArray(Value);
        FtbsCertificate.FSerialNumber = clonedValue;
    }

    protected final TElStringList getIssuer() {
        return FtbsCertificate.FIssuer;
    }

    protected final TElStringList getSubject() {
        return FtbsCertificate.FSubject;
    }

    public final byte[] getIssuerUniqueID() {
        return FtbsCertificate.FIssuerUniqueID;
    }

    public final byte[] getSubjectUniqueID() {
        return FtbsCertificate.FSubjectUniqueID;
    }

    public final boolean getPrivateKeyExtractable() {
        return FKeyMaterial.getExportable();
    }

    /**
     * For algorithm code 0 the hash covers the modulus from getRSAParams with leading zero bytes
     * stripped. For example, a 257-byte modulus starting 00 C3 hashes the 256 bytes from index 1.
     * An empty or all-zero modulus hashes an empty array. Any other code hashes the raw subject
     * public key info data. The finally block releases both buffers on every path, including the
     * early returns.
     */
    public final TMessageDigest160 getKeyHashSHA1() {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] MBuf;
        int MSize;
        byte[] EBuf;
        int ESize;
        int Index;
        MBuf = new byte[0];
        EBuf = new byte[0];
        try {
            MSize = 0;
            ESize = 0;
            if ((getPublicKeyAlgorithm() == 0)) {
                {
                    final byte[][] mRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                    mRef[0] = MBuf;
                    final int[] mSizeRef = new int[]{MSize};
                    final byte[][] eRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                    eRef[0] = EBuf;
                    final int[] eSizeRef = new int[]{ESize};
                    // getRSAParams runs twice. The first call learns the sizes, and the second
                    // fills the buffers once they have been resized.
                    getRSAParams(mRef, mSizeRef, eRef, eSizeRef);
                    MBuf = mRef[0];
                    MSize = mSizeRef[0];
                    EBuf = eRef[0];
                    ESize = eSizeRef[0];
                }
                {
                    final byte[][] mTrimRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mTrimRef, 0);
                    mTrimRef[0] = MBuf;
                    SBUtils.setLength(mTrimRef, MSize);
                    MBuf = mTrimRef[0];
                }
                {
                    final byte[][] eTrimRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eTrimRef, 0);
                    eTrimRef[0] = EBuf;
                    SBUtils.setLength(eTrimRef, ESize);
                    EBuf = eTrimRef[0];
                }
                {
                    final byte[][] mRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                    mRef[0] = MBuf;
                    final int[] mSizeRef = new int[]{MSize};
                    final byte[][] eRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                    eRef[0] = EBuf;
                    final int[] eSizeRef = new int[]{ESize};
                    getRSAParams(mRef, mSizeRef, eRef, eSizeRef);
                    MBuf = mRef[0];
                    MSize = mSizeRef[0];
                    EBuf = eRef[0];
                    ESize = eSizeRef[0];
                }
                // Skip leading zero bytes of the modulus
                Index = 0;
                while ((Index < MSize) && ((MBuf[Index] & 0xff) == 0))
                    Index = Index + 1;
                if (MSize <= Index) {
                    SBSHA.hashSHA1(SBUtils.emptyArray()).fpcDeepCopy(result);
                    return result;
                }
                SBSHA.hashSHA1(SBUtils.cloneArray(MBuf, Index, MSize - Index)).fpcDeepCopy(result);
                return result;
            }
            SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData).fpcDeepCopy(result);
        }
        finally {
            {
                final byte[][] mRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                mRef[0] = MBuf;
                final byte[][] eRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                eRef[0] = EBuf;
                SBUtils.releaseArrays(mRef, eRef);
                MBuf = mRef[0];
                EBuf = eRef[0];
            }
        }
        return result;
    }

    /**
     * Hashes the full public key info with hash algorithm code 28929 and no explicit crypto
     * provider. The hash object and the buffer are freed even when hashing throws.
     */
    public final byte[] getZIPCertIdentifier() {
        byte[] result;
        byte[] Buf;
        TElHashFunction HashFunction;
        Buf = getFullPublicKeyInfo();
        HashFunction = null;
        try {
            HashFunction = new TElHashFunction(28929, (TElCustomCryptoProvider)(null));
            HashFunction.update(Buf);
            result = HashFunction.finish();
        }
        finally {
            {
                final Object[] toFree = new Object[]{HashFunction};
                SBUtils.freeAndNil(toFree);
                HashFunction = (TElHashFunction)toFree[0];
            }
            {
                final byte[][] bufRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buf;
                SBUtils.releaseArray(bufRef);
                Buf = bufRef[0];
            }
        }
        return result;
    }

    protected final void setupKeyMaterial() {
        byte[] TmpBuf = new byte[0];
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Q = new byte[0];
        byte[] Y = new byte[0];
        String CertSubj = "";
        {
            final byte[][] pHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(pHolder, 0);
            pHolder[0] = P;
            SBUtils.setLength(pHolder, 0);
            P = pHolder[0];
        }
        {
            final byte[][] qHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(qHolder, 0);
            qHolder[0] = Q;
            SBUtils.setLength(qHolder, 0);
            Q = qHolder[0];
        }
        {
            final byte[][] gHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(gHolder, 0);
            gHolder[0] = G;
            SBUtils.setLength(gHolder, 0);
            G = gHolder[0];
        }
        {
            final byte[][] yHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(yHolder, 0);
            yHolder[0] = Y;
            SBUtils.setLength(yHolder, 0);
            Y = yHolder[0];
        }
        // Rebuilds FKeyMaterial from the subject public key info. When the raw key data is null or
        // empty nothing happens, and any earlier FKeyMaterial stays in place. Otherwise the old
        // material is freed first, and if no branch below matches the algorithm, FKeyMaterial ends
        // up null.
        if (((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null) ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0) {
            // Copy the key data without the leading unused-bits byte
            {
                final byte[][] tmpHolder = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpHolder, 0);
                tmpHolder[0] = TmpBuf;
                int rawLength = 0;
                if (FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null) {
                    rawLength = FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length;
                }
                else {
                    rawLength = 0;
                }
                // The raw length is at least 1 here, so the new size is never negative. For 5 raw
                // bytes the copy holds raw bytes 1 to 4, 4 bytes in all.
                SBUtils.setLength(tmpHolder, rawLength - 1);
                TmpBuf = tmpHolder[0];
            }
            SBUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
            if (FKeyMaterial != null) {
                final Object[] toFree = new Object[]{FKeyMaterial};
                SBUtils.freeAndNil(toFree);
                FKeyMaterial = (TElPublicKeyMaterial)toFree[0];
            }
            try {
                try {
                    // Read before any branch so that every error raised below can name the
                    // certificate subject. If this call itself fails, the messages carry an empty
                    // subject.
                    CertSubj = FSubjectRDN.saveToDNString();
                    if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) ||
                        (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) ||
                        (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)) {
                        // RSA, RSA-PSS and RSA-OAEP identifiers share one key material class.
                        // Raw-public-key mode and the algorithm parameters are both set before
                        // loadPublic reads the key bits.
                        FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                        ((TElRSAKeyMaterial)(FKeyMaterial)).setRawPublicKey(true);
                        FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                        ((TElRSAKeyMaterial)(FKeyMaterial)).loadPublic(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                    }
                    else {
                        TElASN1ConstrainedTag Tag;
                        TElASN1ConstrainedTag ATag;
                        if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) {
                            FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // A lone INTEGER (tag 2) carries only Y. P, Q and G then come only
                                // from the parameters loaded just before.
                                if ((Tag.getCount() == 1) && (Tag.getField(0).checkType((byte) 2, false))) {
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                                }
                                else if ((Tag.getCount() == 1) && (Tag.getField(0).checkType((byte) 48, true))) {
                                    // Sequence of P, Q, G and Y
                                    ATag = (TElASN1ConstrainedTag)(Tag.getField(0));
                                    // All four elements must be INTEGERs. Any other count or type
                                    // is rejected before P, Q, G or Y is set.
                                    if ((ATag.getCount() != 4) ||
                                        !ATag.getField(0).checkType((byte) 2, false) ||
                                        !ATag.getField(1).checkType((byte) 2, false) ||
                                        !ATag.getField(2).checkType((byte) 2, false) ||
                                        !ATag.getField(3).checkType((byte) 2, false))
                                        throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setP(((TElASN1SimpleTag)(ATag.getField(0))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setQ(((TElASN1SimpleTag)(ATag.getField(1))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setG(((TElASN1SimpleTag)(ATag.getField(2))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(ATag.getField(3))).getContent());
                                }
                                else
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier) {
                            // A nonzero first raw byte is not taken as the unused-bits byte. In
                            // that case the whole raw data, not the shortened copy, goes to the EC
                            // point loader.
                            if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] & 0xff) != 0)
                                TmpBuf = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                            FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            ((TElECKeyMaterial)(FKeyMaterial)).loadPublic(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                        }
                        else if (getPublicKeyAlgorithm() == 23) {
                            FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // The key data must be exactly one OCTET STRING (tag 4). Anything
                                // else is rejected with the subject in the message.
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 4, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElGOST94KeyMaterial)(FKeyMaterial)).setY(SBUtils.changeByteOrder(((TElASN1SimpleTag)(Tag.getField(0))).getContent()));
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (getPublicKeyAlgorithm() == 24) {
                            FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 4, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElGOST2001KeyMaterial)(FKeyMaterial)).setQ(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier) {
                            FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // The DH public key must be a single INTEGER holding Y.
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 2, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElDHKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                    }
                }
                catch (java.lang.Exception e) {
                    // Wraps any parsing failure, keeping the inner message next to the subject.
                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s> (inner exception: %s)", new Object[]{CertSubj, e.getMessage()});
                }
            }
            catch (Throwable e) {
                // Every failure in the parsing above ends here, including the EElX509Error raised
                // by the inner handler. Partly built key material is freed, so FKeyMaterial is
                // null after any failure.
                if (FKeyMaterial != null) {
                    final Object[] toFree = new Object[]{FKeyMaterial};
                    SBUtils.freeAndNil(toFree);
                    FKeyMaterial = (TElPublicKeyMaterial)toFree[0];
                }
            }
        }
    }

    /**
     * With no key material there is no private key, so this never dereferences a null
     * FKeyMaterial.
     */
    public final boolean getPrivateKeyExists() {
        boolean result = false;
        if (FKeyMaterial == null)
            result = false;
        else
            result = FKeyMaterial.getSecretKey();
        return result;
    }

    /**
     * An absent or empty serial number is written as INTEGER 0 (tag 2) instead of an empty
     * integer.
     */
    public final byte[] writeSerialNumber() {
        byte[] result;
        byte[] serialNumber;
        serialNumber = FtbsCertificate.getSerialNumber();
        if ((serialNumber != null ? serialNumber.length : 0) <= 0)
            result = SBASN1.writeInteger(0, (byte) 2);
        else
            result = SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte) 2);
        return result;
    }

    public final byte[] writeExtensionSubjectKeyIdentifier() {
        byte[] result;
        TElExtensionWriter Writer;
        Writer = new TElExtensionWriter(FCertificateExtensions, true);
        try {
            result = Writer.writeExtensionSubjectKeyIdentifier();
        }
        finally {
            {
                final Object[] toFree = new Object[]{Writer};
                SBUtils.freeAndNil(toFree);
                Writer = (TElExtensionWriter)toFree[0];
            }
        }
        return result;
    }

    // --- from TElX509Certificate.13.java
	
	public byte[] writeIssuer() throws EElCertificateError {
		int i;
		byte[][] Result = new byte[0][];
		byte[][] tempset = new byte[0][];
		byte[][][] Buffer = new byte[1][][];
		byte[][] attTemp = new byte[0][];
		byte[][] attSeq = new byte[0][];

		attTemp = new byte[2][];
		attSeq = new byte[1][];
		tempset = new byte[0][];
		
		if (FIssuerRDN.getCount() != 0) {
			Buffer[0] = tempset;
			SBUtils.setLength(Buffer, FIssuerRDN.getCount());
			tempset = Buffer[0];
			for (i = 0; i < FIssuerRDN.getCount(); i++) {
				attTemp[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
				if ((FIssuerRDN.getTag(i) & 0xff) != 0) {
					attTemp[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
				}
				else {
					if (SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), FIssuerRDN.getOID(i))) {
						attTemp[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
					}
					else {
						if (!this.getUseUTF8()) {
							attTemp[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
						}
						else
							attTemp[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
					}
				}
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				tempset[i] = SBASN1.writeSet(attSeq);
			}
		}
		else {
			// No parsed RDN: build the name from the individual TName fields
			if ((FNewIssuer.Country != null ? FNewIssuer.Country.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Country);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.StateOrProvince != null ? FNewIssuer.StateOrProvince.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.Locality != null ? FNewIssuer.Locality.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.Organization != null ? FNewIssuer.Organization.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.OrganizationUnit != null ? FNewIssuer.OrganizationUnit.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
					
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.CommonName != null ? FNewIssuer.CommonName.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.EMailAddress != null ? FNewIssuer.EMailAddress.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attTemp[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((tempset != null ? tempset.length : 0) == 0) {
				throw new EElCertificateError("Issuer fields are empty");
			}
		}
		Result = tempset;
		return SBASN1.writeArraySequence(Result);
	}
	
	public byte[] writeSubject() throws EElCertificateError {
		int i;
		byte[][] Result = new byte[0][];
		byte[][] tempset = new byte[0][];
		byte[][][] Buffer = new byte[1][][];
		byte[][] attTemp = new byte[0][];
		byte[][] attSeq = new byte[0][];

		attTemp = new byte[2][];
		attSeq = new byte[1][];
		tempset = new byte[0][];		

		if (FSubjectRDN.getCount() != 0) {
			Buffer[0] = tempset;
			SBUtils.setLength(Buffer, FSubjectRDN.getCount());
			tempset = Buffer[0];
			for (i = 0; i < FSubjectRDN.getCount(); i++) {
				attTemp[0] = SBASN1.writeOID(FSubjectRDN.getOID(i));
				if ((FSubjectRDN.getTag(i) & 0xff) != 0) {
					attTemp[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(i) & 0xff), FSubjectRDN.getValue(i));
				}
				else {
					if (SBUtils.compareContent(FSubjectRDN.getOID(i), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) {
						attTemp[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i));
					}
					else {
						if (!this.getUseUTF8()) {
							attTemp[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i));
						}
						else
							attTemp[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i));
					}
				}
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				tempset[i] = SBASN1.writeSet(attSeq);
			}
		}
		else {
			// No parsed RDN: build the name from the individual TName fields
			if ((FNewSubject.Country != null ? FNewSubject.Country.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Country);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.StateOrProvince != null ? FNewSubject.StateOrProvince.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.Locality != null ? FNewSubject.Locality.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.Organization != null ? FNewSubject.Organization.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.OrganizationUnit != null ? FNewSubject.OrganizationUnit.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.CommonName != null ? FNewSubject.CommonName.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.EMailAddress != null ? FNewSubject.EMailAddress.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attTemp[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((tempset != null ? tempset.length : 0) == 0) {
				throw new EElCertificateError("Subject fields are empty");
			}
		}
		Result = tempset;
		return SBASN1.writeArraySequence(Result);
	}
	
	public final void setKeyMaterial(TElPublicKeyMaterial Value) throws EElPublicKeyCryptoError {
	    if (FKeyMaterial != null) {
	        Object[] localObject = new Object[]{FKeyMaterial};
	        SBUtils.freeAndNil(localObject);
	        FKeyMaterial = ((TElPublicKeyMaterial)localObject[0]);
	    }
	    FKeyMaterial = ((TElPublicKeyMaterial)Value.clone());
	    if ((FKeyMaterial instanceof TElRSAKeyMaterial))
	    	((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
	    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
	    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
	    if ((FKeyMaterial instanceof TElECKeyMaterial))
	    {
	      TElECAlgorithmIdentifier AlgID = new TElECAlgorithmIdentifier();
	      try
	      {
	        ((TElECKeyMaterial)FKeyMaterial).saveParameters(AlgID);
	        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign(AlgID);
	      }
	      finally
	      {
	        Object[] localObject = new Object[]{AlgID};
	        SBUtils.freeAndNil(localObject);
	      }
	    }
	  }
	
	public final void fromX509Certificate(X509Certificate Cert) throws CertificateEncodingException {
		loadFromBuffer(SBUtils.jByteArrayToByteArray(Cert.getEncoded()));
	}
	
	

    // --- from TElX509Certificate.14.java

  //////////////////////////////////////////////////////////////////////////////
  //
  // Private and Protected
  //
  //////////////////////////////////////////////////////////////////////////////


  //////////////////////////////////////////////////////////////////////////////
  //
  // Public
  //
  //////////////////////////////////////////////////////////////////////////////

  public final int fromX509Certificate(X509Certificate cert, PrivateKey key) throws EElCertStorageError, EElPublicKeyCryptoError, java.security.cert.CertificateEncodingException
  {
    boolean res;
    byte[] buf;
    int result;
    TElRSAKeyMaterial keyMaterial;
    TElDSAKeyMaterial dsaMaterial;
    TElJCECryptoProvider prov;

    Object[] formatArgs = new Object[0];
    result = -1;

    // The certificate is parsed before the key is loaded, so the key attaches to this
    // certificate's data.
    loadFromBuffer(SBUtils.jByteArrayToByteArray(cert.getEncoded()));

    try {
      buf = key.getEncoded();

      // A null or empty key encoding (e.g. a key that is not extractable) skips PKCS#8 and goes
      // straight to wrapping.
      if (((buf != null ? buf.length : 0)) != 0 && ((buf != null ? buf.length : 0)) > 0)
      {
        res = true;
      }
      else
        res = false;

      if (res)
      {

        // Tries the key's own encoding as unencrypted PKCS#8 (empty password). Any failure,
        // including a thrown error, drops to the JCE key-pair fallback below.
        result = loadKeyFromBufferPKCS8(SBUtils.jByteArrayToByteArray(key.getEncoded()), "");
        if (result == 0)
          res = true;
        else
          res = false;
      }
    } catch(Throwable e) {
      res = false;
    }

    // Fall back to wrapping the JCE key pair when the key could not be loaded as PKCS#8
    if (!res)
    {
      prov = (TElJCECryptoProvider)SBCryptoProvJCE.jceCryptoProvider();

      String alg = cert.getPublicKey().getAlgorithm();
      // Pos is 1-based and returns 0 when the text is absent, so "< 1" means not found. RSA is
      // tested first, and any other name containing "DSA" takes the DSA branch.
      if (system.Pos("RSA", alg) < 1)
        if (system.Pos("DSA", alg) < 1)
        {
      {
        Object[][] wrapper = new Object[1][];
        wrapper[0] = formatArgs;
        try
        {
          // formatArgs starts empty, so it must grow to one slot before index 0 is written. The
          // wrapper lets setLength swap in the resized array.
          SBUtils.setLength(wrapper, 1);
        }
        finally
        {
          formatArgs = wrapper[0];
        }
      }
      // The message names the private key's class, not the certificate's algorithm string.
      formatArgs[0] = key.getClass().getName();
      throw new EElCertStorageError(String.format("Key type is not supported [%s]", formatArgs));
        }
        else
        {
          dsaMaterial = new TElDSAKeyMaterial(prov);
          dsaMaterial.setKeyPair(new java.security.KeyPair(cert.getPublicKey(), key));
          setKeyMaterial(dsaMaterial);
        }
      else
      {
        keyMaterial = new TElRSAKeyMaterial(prov);
        keyMaterial.setKeyPair(new java.security.KeyPair(cert.getPublicKey(), key));
        setKeyMaterial(keyMaterial);
      }
      // Every path that returns sets result to 0, either here or via a successful PKCS#8 load. The
      // initial -1 is never returned, and unsupported keys throw instead.
      result = 0;
    }

    return result;
  }

  /**
   * Round-trips through the saved encoding, so the returned object does not share state with this
   * one.
   */
  public final X509Certificate toX509Certificate() throws IOException, java.security.cert.CertificateException
  {
    java.security.cert.CertificateFactory factory;

    ByteArrayOutputStream os = new ByteArrayOutputStream();
    saveToStream(os);

    ByteArrayInputStream ins = new ByteArrayInputStream(os.toByteArray());

    factory = java.security.cert.CertificateFactory.getInstance("X.509");

    return (X509Certificate)factory.generateCertificate(ins);
  }

  /**
   * Returns null for key material other than RSA or DSA, or when PKCS#8 export fails or yields no
   * bytes.
   */
  public final PrivateKey getPrivateKey() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
  {
    int res;
    byte[] buf;
    String alg;
    PrivateKey result;

    result = null;
    if (FKeyMaterial != null)
    {
      if (FKeyMaterial instanceof TElDSAKeyMaterial)
        alg = "DSA";
      else if (FKeyMaterial instanceof TElRSAKeyMaterial)
        alg = "RSA";
      else
        return result;

      ByteArrayOutputStream os = new ByteArrayOutputStream();
      res = saveKeyToStreamPKCS8(os, "");

      buf = os.toByteArray();

      if (res == 0 && ((buf != null ? buf.length : 0)) > 0)
      {
        try {
          PKCS8EncodedKeySpec spec = new PKCS8EncodedKeySpec(buf);
          // The KeyFactory algorithm must match the material type chosen above, or generatePrivate
          // throws and the fallback runs.
          result = KeyFactory.getInstance(alg).generatePrivate(spec);
        } catch(Throwable e) {
          // The key material could not be rebuilt from PKCS#8; use the stored JCE key pair instead
          java.security.KeyPair pair = FKeyMaterial.getKeyPair();
          // Wrapped JCE keys may not export via PKCS#8, so the stored pair's private key is
          // returned instead. It is null if no pair is held.
          if (pair != null)
            result = pair.getPrivate();
        }
      }
    }

    return result;
  }

  public static void fpc_init_typed_consts_helper(){}
  public int getBelongsTo() {
    return FBelongsTo;
  }

  public boolean getCAAvailable() {
    return FCAAvailable;
  }

  public TElBaseCertStorage getCertStorage() {
    return FCertStorage;
  }

  /**
   * Returns the held array itself, not a copy, so writes to it change this certificate's stored
   * encoding.
   */
  public byte[] getCertificateBinary() {
    return FPData;
  }

  public int getCertificateSize() {
    return FAllSize;
  }

  public TElX509CertificateChain getChain() {
    return FChain;
  }

  public TElCustomCryptoProvider getCryptoProvider() {
    return FCryptoProvider;
  }

  public TElCustomCryptoProviderManager getCryptoProviderManager() {
    return FCryptoProviderManager;
  }

  public TElCertificateExtensions getExtensions() {
    return FCertificateExtensions;
  }

  public boolean getIgnoreVersion() {
    return FIgnoreVersion;
  }

  public TName getIssuerName() {
    // Returns a deep copy, so callers cannot alter the stored issuer name.
    TName result = new TName();
    FIssuerName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getIssuerRDN() {
    return FIssuerRDN;
  }

  public TElPublicKeyMaterial getKeyMaterial() {
    return FKeyMaterial;
  }

  public boolean getNegativeSerial() {
    return FNegativeSerial;
  }

  public boolean getReportErrorOnPartialLoad() {
    return FReportErrorOnPartialLoad;
  }

  public final boolean getSelfSigned()
  {
    return getCertificateSelfSigned();
  }

  public byte[] getSignature() {
    return FSignatureValue;
  }

  public TElAlgorithmIdentifier getSignatureAlgorithmIdentifier() {
    return FSignatureAlgorithm;
  }

  public String getStorageName() {
    return FStorageName;
  }

  public boolean getStrictMode() {
    return FStrictMode;
  }

  public TName getSubjectName() {
    // Returns a deep copy, so callers cannot alter the stored subject name.
    TName result = new TName();
    FSubjectName.fpcDeepCopy(result);
    return result;
  }

  public TElRelativeDistinguishedName getSubjectRDN() {
    return FSubjectRDN;
  }

  public boolean getUseUTF8() {
    return FUseUTF8;
  }

  public void setBelongsTo(int value) {
    FBelongsTo = value;
  }

  public void setCAAvailable(boolean value) {
    FCAAvailable = value;
  }

  public void setCertStorage(TElBaseCertStorage value) {
    FCertStorage = value;
  }

  public void setChain(TElX509CertificateChain value) {
    FChain = value;
  }

  public void setCryptoProvider(TElCustomCryptoProvider value) {
    FCryptoProvider = value;
  }

  public void setCryptoProviderManager(TElCustomCryptoProviderManager value) {
    FCryptoProviderManager = value;
  }

  public void setIgnoreVersion(boolean value) {
    FIgnoreVersion = value;
  }

  public void setReportErrorOnPartialLoad(boolean value) {
    FReportErrorOnPartialLoad = value;
  }

  public void setStorageName(String value) {
    FStorageName = value;
  }

  public void setStrictMode(boolean value) {
    FStrictMode = value;
  }

  public void setUseUTF8(boolean value) {
    FUseUTF8 = value;
  }

  // Rethrows any throwable without declaring it as checked.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
