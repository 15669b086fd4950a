package ObnoRix.Base;
import java.util.Date;

import org.freepascal.rtl.TObject;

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
	public static final void $readCertificateFromASN$450$readRDNSequence($SBX509$$_fpc_nestedvars$122 parent, TElASN1ConstrainedTag Seq, TElRelativeDistinguishedName Name) throws EElCertificateError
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
	public static final Date $readCertificateFromASN$450$readTime($SBX509$$_fpc_nestedvars$122 parent, TElASN1CustomTag Tag) throws EElCertificateError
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
public static final void $readCertificateFromASN$450$readSPKI($SBX509$$_fpc_nestedvars$122 parent, TElASN1ConstrainedTag Tag) throws EElCertificateError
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
            parent.$self.FtbsCertificate.FSubjectPublicKeyInfo.FAlgorithm = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag)(Tag.getField(0)));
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
            parent.$self.FtbsCertificate.FSubjectPublicKeyInfo.FFullData = SBUtils.cloneArray(buffer);
            publicKey = ((TElASN1SimpleTag)(Tag.getField(1))).getContent();
            // The first BIT STRING content byte is the unused-bits count and must be 0. For
            // content 00 30 82 ..., the blob becomes 30 82 ...
            if (((publicKey != null ? publicKey.length : 0) < 1) || (publicKey[0] != 0))
            {
                throw new EElCertificateError("Invalid certificate data");
            }
            // FRawData keeps the leading unused-bits byte; FPublicKeyBlob does not.
            parent.$self.FtbsCertificate.FSubjectPublicKeyInfo.FRawData = SBUtils.cloneArray(publicKey);
            // skip the unused-bits byte of the BIT STRING
            publicKey = SBUtils.cloneArray(publicKey, 1, publicKey.length - 1);
            // For algorithm 21 the key bytes are stored without being parsed. The early return
            // still runs the outer finally.
            if (parent.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21)
            {
                byte[][] blobHolder = {parent.$self.FPublicKeyBlob};
                SBUtils.setLength(blobHolder, publicKey != null ? publicKey.length : 0);
                parent.$self.FPublicKeyBlob = blobHolder[0];
                SBUtils.sbMove(publicKey, 0, parent.$self.FPublicKeyBlob, 0, parent.$self.FPublicKeyBlob != null ? parent.$self.FPublicKeyBlob.length : 0);
                return;
            }
            publicKeyTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                // The key must be non-empty and load as an ASN.1 structure, except for algorithm
                // 65535, which is accepted as is.
                if ((((publicKey != null ? publicKey.length : 0) != 0) && publicKeyTag.loadFromBuffer(publicKey)) || (parent.$self.FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 65535))
                {
                    byte[][] blobHolder = {parent.$self.FPublicKeyBlob};
                    SBUtils.setLength(blobHolder, publicKey != null ? publicKey.length : 0);
                    parent.$self.FPublicKeyBlob = blobHolder[0];
                    SBUtils.sbMove(publicKey, 0, parent.$self.FPublicKeyBlob, 0, parent.$self.FPublicKeyBlob != null ? parent.$self.FPublicKeyBlob.length : 0);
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

}
