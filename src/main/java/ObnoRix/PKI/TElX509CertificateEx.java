/*
 * Builds, signs and re-reads X.509 certificates on top of TElX509Certificate, and signs or
 * verifies messages with the resulting certificate. A generate overload, or the beginGenerate,
 * asyncOperationFinished and endGenerate sequence, resolves key and signature algorithm
 * identifiers into the FGen* fields, creates or reuses key material, and then hands off to
 * finishGeneration. finishGeneration installs the key and fills the key identifier extensions.
 * While FGenerate is true it encodes the certificate through internalSaveToBuffer and the write*
 * methods, then loads that encoding back with loadFromBuffer and loadKeyFromBuffer. When
 * FCAAvailable is set, FCACert (filled by setCACertificate) supplies the issuer name, the
 * authority key identifier and the signing key; otherwise the new key signs its own certificate.
 * sign and verify put this certificate into a temporary in-memory storage and delegate to a
 * message signer or verifier.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.EElX509Error;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKIAsync;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDHAlgorithmIdentifier;
import ObnoRix.Base.TElDHKeyMaterial;
import ObnoRix.Base.TElDSAAlgorithmIdentifier;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElDistributionPoint;
import ObnoRix.Base.TElECAlgorithmIdentifier;
import ObnoRix.Base.TElECDSAAlgorithmIdentifier;
import ObnoRix.Base.TElECDSAPublicKeyCrypto;
import ObnoRix.Base.TElECKeyMaterial;
import ObnoRix.Base.TElExtensionWriter;
import ObnoRix.Base.TElGOST2001KeyMaterial;
import ObnoRix.Base.TElGOST2001PublicKeyCrypto;
import ObnoRix.Base.TElGOST3410AlgorithmIdentifier;
import ObnoRix.Base.TElGOST3411WithGOST3410AlgorithmIdentifier;
import ObnoRix.Base.TElGOST94KeyMaterial;
import ObnoRix.Base.TElGOST94PublicKeyCrypto;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMessageSigner;
import ObnoRix.Base.TElMessageVerifier;
import ObnoRix.Base.TElPublicKeyComputationToken;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAAlgorithmIdentifier;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAOAEPAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPSSAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElRelativeDistinguishedName;
import ObnoRix.Base.TElSinglePolicyInformation;
import ObnoRix.Base.TElSinglePolicyQualifier;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TName;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElX509CertificateEx extends TElX509Certificate
{
	/**
	 * Set at the start of a generation run and cleared either in finishGeneration's finally block
	 * or when generate fails. internalSaveToBuffer reads it to choose between copying the stored
	 * encoding and building a new one from the FGen* fields.
	 */
	protected boolean FGenerate;
	/**
	 * Set only by updateGenerationParams, when a certificate is issued from a request. It stops
	 * setupAlgorithmIdentifiers from replacing the requested algorithms with those of the
	 * certificate stored in this object, because the preserved key then comes from the request.
	 */
	protected boolean FGeneratingFromRequest = false;
	/**
	 * When true, generate reuses FKeyMaterial instead of creating a key. That key must exist, and
	 * it must hold a secret part unless a CA signs. beginGenerate does not look at this flag.
	 */
	protected boolean FPreserveKeyMaterial = false;
	/**
	 * Identifier of the key that will sign: a clone of the CA's public key identifier when
	 * FCAAvailable is set, otherwise one built for the new key. generate uses it only to check,
	 * through algorithmsCorrespond, that FGenSignatureAlgorithm fits that key.
	 */
	protected TElAlgorithmIdentifier FGenSigningKeyAlgorithm = null;
	/**
	 * Signature algorithm that is encoded twice into the certificate, once inside the TBS part and
	 * once after it. writeSignatureValue also uses it to pick the signer.
	 */
	protected TElAlgorithmIdentifier FGenSignatureAlgorithm = null;
	/**
	 * Algorithm of the new key. It decides which key material generateKeyMaterial or endGenerate
	 * creates and how writeSubjectPublicKeyInfo encodes the key.
	 */
	protected TElAlgorithmIdentifier FGenPublicKeyAlgorithm = null;
	/**
	 * Staging slot for the new key. It is owned here until finishGeneration moves it into
	 * FKeyMaterial and sets this field to null, so Destroy frees only a key that was never
	 * installed.
	 */
	protected TElPublicKeyMaterial FGenKeyMaterial = null;
	/**
	 * Non-null only while an asynchronous job started by beginGenerate is pending. endGenerate and
	 * cancelGeneration free it, and both throw when it is null.
	 */
	protected TElPublicKeyComputationToken FGenerationToken = null;
	/**
	 * Optional key ID that generateKeyMaterial applies to each key it creates, and only when the
	 * array is non-empty. Keys collected by endGenerate and preserved keys do not get it.
	 */
	protected byte[] FAltKeyID = SBUtils.emptyArray();
	/**
	 * 32767 means no preference. getKeyAndSignatureAlgorithm then falls back to its default table
	 * entries, and sign uses 28932 instead.
	 */
	protected int FPreferredHashAlg = 32767;
	/**
	 * Forwarded to TElExtensionWriter in writeTBSCertificate.
	 */
	protected boolean FSaveDefaultASN1Tags = false;

	public TElX509CertificateEx(TObject Owner)
	{
		super(Owner);
	}

	public TElX509CertificateEx()
	{
		this(null);
	}

	/**
	 * Frees every generation-time object this class holds before the base destructor runs. Each
	 * freeAndNil call receives a one-element array so the helper can set the slot to null, and the
	 * value is read back into the field.
	 */
	@Override
	public void Destroy()
	{
		if (FGenerationToken != null)
		{
			Object[] tempObject = new Object[]{FGenerationToken};
			SBUtils.freeAndNil(tempObject);
			FGenerationToken = (TElPublicKeyComputationToken) tempObject[0];
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			Object[] tempObject1 = new Object[]{FGenSigningKeyAlgorithm};
			SBUtils.freeAndNil(tempObject1);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) tempObject1[0];
		}
		if (FGenSignatureAlgorithm != null)
		{
			Object[] tempObject2 = new Object[]{FGenSignatureAlgorithm};
			SBUtils.freeAndNil(tempObject2);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) tempObject2[0];
		}
		if (FGenPublicKeyAlgorithm != null)
		{
			Object[] tempObject3 = new Object[]{FGenPublicKeyAlgorithm};
			SBUtils.freeAndNil(tempObject3);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) tempObject3[0];
		}
		if (FGenKeyMaterial != null)
		{
			Object[] tempObject4 = new Object[]{FGenKeyMaterial};
			SBUtils.freeAndNil(tempObject4);
			FGenKeyMaterial = (TElPublicKeyMaterial) tempObject4[0];
		}
		// The same one-element array idiom passes the byte array by reference, so releaseArray can
		// replace it and the field picks up the result.
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = FAltKeyID;
		SBUtils.releaseArray(tempArray);
		FAltKeyID = tempArray[0];
		super.Destroy();
	}

	/**
	 * Parses an encoded CA certificate into FCACert, creating FCACert on first use, and then
	 * derives the issuer data from it. Call this before setCAPrivateKey, which assumes FCACert
	 * already exists.
	 */
	public final void setCACertificate(byte[] Buffer)
	{
		if (FCACert == null)
		{
			FCACert = new TElX509Certificate(null);
		}
		FCACert.loadFromBuffer(Buffer);
		adjustCACertificateProperties();
	}

	/**
	 * Puts Cert's content into FCACert through clone and derives the issuer data from it.
	 * finishGeneration takes FSigningKey from FCACert.getKeyMaterial(), which is why the Parent
	 * overloads of generate check Parent.getPrivateKeyExists() before calling this.
	 */
	public final void setCACertificate(TElX509Certificate Cert)
	{
		if (FCACert == null)
		{
			FCACert = new TElX509Certificate(null);
		}
		Cert.clone(FCACert, true);
		adjustCACertificateProperties();
	}

	/**
	 * Copies the CA subject into both issuer forms that writeIssuer knows: the seven TName fields
	 * go into FNewIssuer and the full RDN list into FIssuerRDN. Each block deep-copies the whole
	 * subject name just to read one field. writeIssuer prefers FIssuerRDN whenever it has entries,
	 * so after this call the CA's RDN order and string tags win over FNewIssuer.
	 */
	protected final void adjustCACertificateProperties()
	{
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.Country = subjectName.Country;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.StateOrProvince = subjectName.StateOrProvince;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.Locality = subjectName.Locality;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.Organization = subjectName.Organization;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.OrganizationUnit = subjectName.OrganizationUnit;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.CommonName = subjectName.CommonName;
		}
		{
			TName subjectName = new TName();
			FCACert.getSubjectName().fpcDeepCopy(subjectName);
			FNewIssuer.EMailAddress = subjectName.EMailAddress;
		}
		// FCAKeyIdentifier, set just below, becomes the authority key identifier in
		// finishGeneration. When the CA has no subject key identifier extension it stays empty,
		// and an included authority key identifier extension is then given that empty value.
		FIssuerRDN.assign(FCACert.getSubjectRDN());
		// 2 = subject key identifier extension
		if ((FCACert.getExtensions().getIncluded() & 2) != 2)
			FCAKeyIdentifier = SBUtils.emptyArray();
		else
			FCAKeyIdentifier = SBUtils.cloneArray(FCACert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
	}

	/**
	 * Loads the CA private key into FCACert, which must already have been created by
	 * setCACertificate.
	 */
	public final void setCAPrivateKey(byte[] Buffer)
	{
		FCACert.loadKeyFromBuffer(Buffer);
	}

	/**
	 * Creates a new key and a new certificate in one call. Algorithm is one of the constants that
	 * getKeyAndSignatureAlgorithm maps. The key size is given in 32-bit words, so
	 * DWordsInEncryptKey = 32 becomes 32 << 5 = 1024 bits. Any exception clears FGenerate and is
	 * rethrown; on success finishGeneration clears it.
	 */
	public final void generate(int Algorithm, int DWordsInEncryptKey)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		FGenerate = true;
		try
		{
			// Preserving a key needs a key. This null test runs first so that the getSecretKey
			// call below is never made on null.
			if (FPreserveKeyMaterial && FKeyMaterial == null)
				throw new EElX509Error("Private key not found");

			// A key without its secret part is accepted only when a CA signs, because the
			// certificate is then signed with FCACert's key and not with this one.
			if (FPreserveKeyMaterial && !FKeyMaterial.getSecretKey() && !FCAAvailable)
				throw new EElX509Error("Private key not found");

			// Fills the three FGen* identifiers. The check that follows compares the signing key's
			// algorithm, which is the CA's when FCAAvailable is set, with the chosen signature
			// algorithm.
			setupAlgorithmIdentifiers(Algorithm);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm))
				throw new EElX509Error("Signature algorithm mismatch");

			// Either a fresh key of the requested size is generated into FGenKeyMaterial, or the
			// existing key moves there. FKeyMaterial is set to null so that finishGeneration does
			// not free the very object it is about to install.
			if (!FPreserveKeyMaterial)
				generateKeyMaterial(DWordsInEncryptKey << 5);
			else
			{
				FGenKeyMaterial = FKeyMaterial;
				FKeyMaterial = null;
			}
			finishGeneration();
		}
		catch (java.lang.Throwable e)
		{
			// FGenerate must not stay true after a failure, or internalSaveToBuffer would keep
			// building new encodings instead of returning the stored one.
			FGenerate = false;
			throw e;
		}
	}

	/**
	 * Same flow as the integer overload, except that the caller supplies the identifiers (they are
	 * cloned) and Bits is the key size in bits. generate(Request, Certificate) calls this with
	 * Bits 0; no key is generated there because the request key is preserved.
	 */
	public final void generate(TElAlgorithmIdentifier KeyAlgorithm, TElAlgorithmIdentifier SignatureAlgorithm, int Bits)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		FGenerate = true;
		try
		{
			if (FPreserveKeyMaterial && FKeyMaterial == null)
				throw new EElX509Error("Private key not found");

			if (FPreserveKeyMaterial && !FKeyMaterial.getSecretKey() && !FCAAvailable)
				throw new EElX509Error("Private key not found");

			// Unlike the integer overload, this path does not substitute a signature algorithm
			// derived from the CA key. With a CA, the caller must pass a signature algorithm that
			// algorithmsCorrespond accepts for the CA's key.
			setupAlgorithmIdentifiers(KeyAlgorithm, SignatureAlgorithm);
			if (!algorithmsCorrespond(FGenSigningKeyAlgorithm, FGenSignatureAlgorithm))
				throw new EElX509Error("Signature algorithm mismatch");

			if (!FPreserveKeyMaterial)
				generateKeyMaterial(Bits);
			else
			{
				FGenKeyMaterial = FKeyMaterial;
				FKeyMaterial = null;
			}
			finishGeneration();
		}
		catch (java.lang.Throwable e)
		{
			FGenerate = false;
			throw e;
		}
	}

	/**
	 * Makes Parent the issuer and signer, then delegates. FCAAvailable stays true afterwards, so
	 * later generate calls on this object also sign with Parent until caGenerate or setCAAvailable
	 * changes that.
	 */
	public final void generate(TElX509Certificate Parent, TElAlgorithmIdentifier KeyAlgorithm, TElAlgorithmIdentifier SignatureAlgorithm,
		int Bits)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		// raiseX509Error is called with 20483 when Parent has no private key, because the issuer
		// has to sign.
		if (!Parent.getPrivateKeyExists())
			SBX509.raiseX509Error(20483);

		setCACertificate(Parent);
		setCAAvailable(true);
		generate(KeyAlgorithm, SignatureAlgorithm, Bits);
	}

	/**
	 * Issues Certificate from a certificate request, with this object acting as the CA. This
	 * certificate needs a private key, and the request's own signature must validate. The
	 * request's subject and public key are copied into Certificate, no new key is generated, and
	 * the signature algorithm follows this CA's key and FPreferredHashAlg.
	 */
	public final void generate(TElCertificateRequest Request, TElX509CertificateEx Certificate)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (!getPrivateKeyExists())
			throw new EElCertificateError("Private key not found");

		if (Certificate == null)
			throw new EElCertificateError("Invalid pointer");

		if (!Request.validateSignature())
			throw new EElCertificateError("Invalid request signature");

		// Certificate is reset with clearData before it is filled, and then this object becomes
		// its CA through setCACertificate.
		Certificate.clearData();
		Certificate.setCACertificate(this);
		Certificate.setCAAvailable(true);
		// Each subject entry is copied with its OID, value and string tag. writeSubject later
		// takes its RDN branch and reproduces the request's subject entry for entry, in the same
		// order.
		Certificate.getSubjectRDN().setCount(Request.getSubject().getCount());
		for (int i = 0, _ends = Request.getSubject().getCount() - 1; i <= _ends; i++)
		{
			Certificate.getSubjectRDN().setOID(i, SBUtils.cloneArray(Request.getSubject().getOID(i)));
			Certificate.getSubjectRDN().setValue(i, SBUtils.cloneArray(Request.getSubject().getValue(i)));
			Certificate.getSubjectRDN().setTag(i, (byte) (Request.getSubject().getTag(i) & 0xFF));
		}
		// updateGenerationParams takes the cloned request key and sets the preserve and
		// from-request flags. The request key is public only, and generate accepts it because
		// setCAAvailable(true) was called just above.
		Certificate.updateGenerationParams((TElPublicKeyMaterial) Request.getKeyMaterial().clone());
		// The identifier is built from this CA's key algorithm. For example, CA key constant 0
		// with FPreferredHashAlg 28932 gives signature constant 8. Certificate.generate clones it
		// into its own fields, so the original is freed here in the finally block.
		TElAlgorithmIdentifier SigAlg = selectSignatureAlgorithmIdentifier(getPublicKeyAlgorithmIdentifier(), FPreferredHashAlg);
		try
		{
			Certificate.generate(Request.getPublicKeyAlgorithmIdentifier(), SigAlg, 0);
		}
		finally
		{
			Object[] tempObject = new Object[]{SigAlg};
			SBUtils.freeAndNil(tempObject);
			SigAlg = (TElAlgorithmIdentifier) tempObject[0];
		}
	}

	/**
	 * Installs request key material for the next generate call. The key becomes FKeyMaterial, and
	 * both flags are set so that generate preserves it and setupAlgorithmIdentifiers keeps the
	 * requested algorithms. Both flags stay set on this object after generation.
	 */
	protected final void updateGenerationParams(TElPublicKeyMaterial KeyMaterial)
	{
		FKeyMaterial = KeyMaterial;
		FGeneratingFromRequest = true;
		FPreserveKeyMaterial = true;
	}

	/**
	 * Only delegates to the base class; the generation fields declared in this class are left as
	 * they are.
	 */
	@Override
	protected void clearData()
	{
		super.clearData();
	}

	/**
	 * Integer-constant variant of the Parent overload: it checks that Parent has a private key,
	 * makes Parent the CA and runs generate(Algorithm, DWordsInEncryptKey).
	 */
	public final void generate(TElX509Certificate Parent, int Algorithm, int DWordsInEncryptKey)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (!Parent.getPrivateKeyExists())
			SBX509.raiseX509Error(20483);

		setCACertificate(Parent);
		setCAAvailable(true);
		generate(Algorithm, DWordsInEncryptKey);
	}

	/**
	 * Starts key generation on the global asynchronous calculator instead of blocking. The caller
	 * then polls asyncOperationFinished and calls endGenerate, or calls cancelGeneration. The size
	 * is converted as in generate (64 words = 2048 bits) and is refused up front when the provider
	 * reports a positive maximum below it. FPreserveKeyMaterial and algorithmsCorrespond play no
	 * part on this path.
	 */
	public final void beginGenerate(int Algorithm, int DWordsInEncryptKey)
		throws EElLicenseError, EElX509Error
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		int MaxSize = TElPublicKeyMaterial.getMaxPublicKeySize(TElPublicKeyMaterial.class, FCryptoProvider);
		if (MaxSize > 0 && MaxSize < (DWordsInEncryptKey << 5))
			throw new EElX509Error("Public key is too long");

		setupAlgorithmIdentifiers(Algorithm);
		// Only the two normalized constants below start a job. Any other key algorithm throws
		// before FGenerate is set, although setupAlgorithmIdentifiers has already replaced the
		// FGen* identifiers by then.
		int PKAlg = SBConstants.normalizeAlgorithmConstant(FGenPublicKeyAlgorithm.getAlgorithm());
		switch (PKAlg)
		{
			case 29697:
				{
					FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginRSAGeneration(DWordsInEncryptKey << 5);
					break;
				}
			case 29698:
				{
					FGenerationToken = SBPKIAsync.getGlobalAsyncCalculator().beginDSAGeneration(DWordsInEncryptKey << 5);
					break;
				}
			default:
				throw new EElX509Error("Invalid public key algorithm");
		}
		// Set last, so a failure above leaves FGenerate unchanged.
		FGenerate = true;
	}

	/**
	 * Parent variant of beginGenerate: it requires Parent's private key, makes Parent the CA and
	 * then starts the asynchronous generation.
	 */
	public final void beginGenerate(TElX509Certificate Parent, int Algorithm, int DWordsInEncryptKey)
		throws EElLicenseError, EElX509Error
	{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");

		if (!Parent.getPrivateKeyExists())
			SBX509.raiseX509Error(20483);

		setCACertificate(Parent);
		setCAAvailable(true);
		beginGenerate(Algorithm, DWordsInEncryptKey);
	}

	/**
	 * Static helper that works on the certificate held in parentFp.self. It turns the finished
	 * job's private key blob into RSA key material stored in FGenKeyMaterial, where
	 * finishGeneration picks it up.
	 */
	public static final void endGenerateRSA(final X509CertificateExEndGenerateNestedVars parentFp)
		throws EElCertificateError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError
	{
		byte[] PrivateKeyBlob = new byte[0];
		int BlobSize = 0;
		// first call only reports the required blob size
		int[] blobSizeRef = new int[]{BlobSize};
		SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(parentFp.self.FGenerationToken, PrivateKeyBlob, 0, blobSizeRef);
		BlobSize = blobSizeRef[0];
		// Grows the buffer to the reported size so the second call can write the whole blob.
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = PrivateKeyBlob;
		SBUtils.setLength(tempArray, BlobSize);
		PrivateKeyBlob = tempArray[0];
		int[] blobSizeRef1 = new int[]{BlobSize};
		boolean generated = SBPKIAsync.getGlobalAsyncCalculator().endRSAGeneration(parentFp.self.FGenerationToken, PrivateKeyBlob, 0, blobSizeRef1);
		BlobSize = blobSizeRef1[0];
		// A false result from the filling call means no key blob was delivered, and nothing is
		// stored.
		if (!generated)
			throw new EElCertificateError("Internal Error. Please contact Examplesoft support for details.");

		// The new material uses this certificate's crypto provider. It loads
		// FGenPublicKeyAlgorithm's parameters first and then the secret blob of BlobSize bytes.
		TElRSAKeyMaterial material = new TElRSAKeyMaterial(parentFp.self.FCryptoProvider);
		parentFp.self.FGenKeyMaterial = material;
		parentFp.self.FGenKeyMaterial.loadParameters(parentFp.self.FGenPublicKeyAlgorithm);
		parentFp.self.FGenKeyMaterial.loadSecret(PrivateKeyBlob, 0, BlobSize);
	}

	/**
	 * DSA counterpart of endGenerateRSA, using the same two-call blob retrieval. Unlike the RSA
	 * path, it loads no parameters from FGenPublicKeyAlgorithm, only the secret blob.
	 */
	public static final void endGenerateDSA(final X509CertificateExEndGenerateNestedVars parentFp)
		throws EElCertificateError, EElPublicKeyAsyncCalculatorError
	{
		byte[] PrivateKeyBlob = new byte[0];
		int BlobSize = 0;
		// first call only reports the required blob size
		int[] blobSizeRef = new int[]{BlobSize};
		SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(parentFp.self.FGenerationToken, PrivateKeyBlob, 0, blobSizeRef);
		BlobSize = blobSizeRef[0];
		// Sizes PrivateKeyBlob to the reported BlobSize before the second call, which fills it.
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = PrivateKeyBlob;
		SBUtils.setLength(tempArray, BlobSize);
		PrivateKeyBlob = tempArray[0];
		int[] blobSizeRef1 = new int[]{BlobSize};
		boolean generated = SBPKIAsync.getGlobalAsyncCalculator().endDSAGeneration(parentFp.self.FGenerationToken, PrivateKeyBlob, 0, blobSizeRef1);
		BlobSize = blobSizeRef1[0];
		if (!generated)
			throw new EElCertificateError("Internal Error. Please contact Examplesoft support for details.");

		TElDSAKeyMaterial material = new TElDSAKeyMaterial(parentFp.self.FCryptoProvider);
		parentFp.self.FGenKeyMaterial = material;
		parentFp.self.FGenKeyMaterial.loadSecret(PrivateKeyBlob, 0, BlobSize);
	}

	/**
	 * Completes a job started by beginGenerate. Any staged key is freed, and the finished key is
	 * collected by identifier class; the RSA, RSA-OAEP and RSA-PSS identifiers share one path.
	 * finishGeneration then builds the certificate. The token is freed in the finally block
	 * whatever happens, so after a failure the job cannot be collected again and beginGenerate
	 * must be called anew.
	 */
	public final void endGenerate()
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
		EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		// The holder carries this object to the static helpers endGenerateRSA and endGenerateDSA.
		X509CertificateExEndGenerateNestedVars nestedVars = new X509CertificateExEndGenerateNestedVars();
		nestedVars.self = this;

		if (nestedVars.self.FGenerationToken == null)
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");

		try
		{
			if (nestedVars.self.FGenKeyMaterial != null)
			{
				Object[] tempObject = new Object[]{nestedVars.self.FGenKeyMaterial};
				SBUtils.freeAndNil(tempObject);
				nestedVars.self.FGenKeyMaterial = (TElPublicKeyMaterial) tempObject[0];
			}
			if (nestedVars.self.FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier || nestedVars.self.FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier || nestedVars.self.FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
				endGenerateRSA(nestedVars);
			else
			if (nestedVars.self.FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
				endGenerateDSA(nestedVars);
			else
				throw new EElX509Error("Invalid public key algorithm");

		}
		finally
		{
			if (nestedVars.self.FGenerationToken != null)
			{
				Object[] tempObject1 = new Object[]{nestedVars.self.FGenerationToken};
				SBUtils.freeAndNil(tempObject1);
				nestedVars.self.FGenerationToken = (TElPublicKeyComputationToken) tempObject1[0];
			}
		}
		// Runs only after the token is freed, so FGenerationToken is null while the certificate is
		// encoded and reloaded.
		nestedVars.self.finishGeneration();
	}

	/**
	 * Stops a pending job. The token, the key algorithm identifier and the signature identifier
	 * are freed in the finally block, so they are released even if cancel throws.
	 * FGenSigningKeyAlgorithm stays in place; setupAlgorithmIdentifiers frees it on the next run.
	 */
	public final void cancelGeneration()
		throws EElX509Error, InterruptedException
	{
		if (FGenerationToken == null)
			throw new EElX509Error("Certificate is not being generated (use BeginGenerate() method)");

		try
		{
			FGenerationToken.cancel();
		}
		finally
		{
			Object[] tempObject = new Object[]{FGenerationToken};
			SBUtils.freeAndNil(tempObject);
			FGenerationToken = (TElPublicKeyComputationToken) tempObject[0];
			if (FGenPublicKeyAlgorithm != null)
			{
				Object[] tempObject1 = new Object[]{FGenPublicKeyAlgorithm};
				SBUtils.freeAndNil(tempObject1);
				FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) tempObject1[0];
			}
			if (FGenSignatureAlgorithm != null)
			{
				Object[] tempObject2 = new Object[]{FGenSignatureAlgorithm};
				SBUtils.freeAndNil(tempObject2);
				FGenSignatureAlgorithm = (TElAlgorithmIdentifier) tempObject2[0];
			}
		}
	}

	/**
	 * Non-blocking poll for the asynchronous job. It returns false when there is no job or the job
	 * is still running, and true only once the token reports it finished, which is the point to
	 * call endGenerate.
	 */
	public final boolean asyncOperationFinished()
	{
		boolean result;
		if (FGenerationToken == null || FGenerationToken.getFinished() == false)
			result = false;
		else
			result = true;
		return result;
	}

	/**
	 * Generates a self-signed certificate even when a CA has been set, by clearing FCAAvailable
	 * while generate runs. The signing key, the signature algorithm and the authority key
	 * identifier then all come from the new key. The previous value is written back once generate
	 * returns normally.
	 */
	public final void caGenerate(int Algorithm, int DWordsInEncryptKey)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
		EElSymmetricCryptoError, EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		boolean OldVal = FCAAvailable;
		FCAAvailable = false;
		generate(Algorithm, DWordsInEncryptKey);
		FCAAvailable = OldVal;
	}

	/**
	 * Signs InBuffer as a message with this certificate. A temporary in-memory storage holds this
	 * certificate for the signer, and the hash is FPreferredHashAlg, or 28932 when that is 32767.
	 * OutSize goes straight to the signer; the ranged overload relies on it coming back as the
	 * needed size. Returns true only when the signer returns 0.
	 */
	public final boolean sign(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, boolean Detached, boolean IncludeCertificates)
		throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError,
		EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError,
		EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TElMemoryCertStorage CertStorage = new TElMemoryCertStorage(null);
		TElMessageSigner Signer = new TElMessageSigner(null);
		try
		{
			CertStorage.add(this, true);
			Signer.setCertStorage(CertStorage);
			Signer.setHashAlgorithm(FPreferredHashAlg != 32767 ? FPreferredHashAlg : 28932);
			Signer.setIncludeCertificates(IncludeCertificates);
			int sign = Signer.sign(InBuffer, OutBuffer, OutSize, Detached);
			boolean result;
			if (sign != 0)
				result = false;
			else
				result = true;
			return result;
		}
		finally
		{
			// The signer is freed before the storage it was given.
			Object[] tempObject = new Object[]{Signer};
			SBUtils.freeAndNil(tempObject);
			Signer = (TElMessageSigner) tempObject[0];
			Object[] tempObject1 = new Object[]{CertStorage};
			SBUtils.freeAndNil(tempObject1);
			CertStorage = (TElMemoryCertStorage) tempObject1[0];
		}
	}

	/**
	 * Signs InCount bytes from InBuffer at InStartIndex into OutBuffer at OutStartIndex, using two
	 * calls to the array overload. The first call, with an empty output buffer, only sets Size. If
	 * Size exceeds OutCount, the method returns false with OutCount set to the needed size. For
	 * example, Size 1500 with OutCount 1000 gives false and OutCount 1500, and the caller can
	 * retry with a larger buffer.
	 */
	public final boolean sign(byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer, int OutStartIndex, TSBInteger OutCount, boolean Detached, boolean IncludeCertificates)
		throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError,
		EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError,
		EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TSBInteger Size = new TSBInteger();
		byte[] TmpBuf = new byte[0];
		byte[] TmpOutBuf = new byte[0];
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = TmpBuf;
		SBUtils.setLength(tempArray, InCount);
		TmpBuf = tempArray[0];
		TSBInteger.assign(0).fpcDeepCopy(Size);
		sign(TmpBuf, TmpOutBuf, Size, Detached, IncludeCertificates);
		boolean result;
		// The input bytes are copied in only on this branch, just before the real signing call,
		// and the output buffer is sized exactly to Size.
		if (!TSBInteger.greater(Size, OutCount))
		{
			SBUtils.sbMove(InBuffer, InStartIndex, TmpBuf, 0, InCount);
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = TmpOutBuf;
			SBUtils.setLength(tempArray1, TSBInteger.assign(Size));
			TmpOutBuf = tempArray1[0];
			result = sign(TmpBuf, TmpOutBuf, Size, Detached, IncludeCertificates);
			if (result)
			{
				SBUtils.sbMove(TmpOutBuf, 0, OutBuffer, OutStartIndex, TSBInteger.assign(Size));
				// On success OutCount receives the real signature length; on the other branch it
				// receives the needed length instead.
				Size.fpcDeepCopy(OutCount);
			}
		}
		else
		{
			Size.fpcDeepCopy(OutCount);
			result = false;
		}
		return result;
	}

	/**
	 * Checks Signature against this certificate, using a temporary storage that holds just this
	 * certificate. A detached signature is checked directly against InBuffer. Otherwise the signed
	 * content is extracted from Signature and must also equal InBuffer byte for byte, so a valid
	 * signature over other content still gives false.
	 */
	public final boolean verify(byte[] InBuffer, byte[] Signature)
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
		EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		TSBInteger I = new TSBInteger();
		byte[] Buf = new byte[0];

		TElMemoryCertStorage CertStorage = new TElMemoryCertStorage(null);
		TElMessageVerifier Verifier = new TElMessageVerifier(null);
		boolean result;
		try
		{
			Verifier.setCertStorage(CertStorage);
			CertStorage.add(this, true);
			TSBInteger.assign(0).fpcDeepCopy(I);
			if (TElMessageVerifier.isSignatureDetached(Signature) == false)
			{
				byte[][] tempArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray, 0);
				tempArray[0] = Buf;
				SBUtils.setLength(tempArray, 0);
				Buf = tempArray[0];
				// first call only reports the size of the message, which bounds the embedded content
				Verifier.verify(Signature, Buf, I);
				// The first verify call left the content size in I, so Buf is sized to it before
				// the call that extracts the content.
				byte[][] tempArray1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray1, 0);
				tempArray1[0] = Buf;
				SBUtils.setLength(tempArray1, TSBInteger.assign(I));
				Buf = tempArray1[0];
				if (Verifier.verify(Signature, Buf, I) != 0)
					result = false;
				else
					result = true;
				// Besides a verifier result of 0, the extracted length must equal InBuffer's
				// length (null counts as 0) and the bytes must match. For example, a 10-byte
				// InBuffer against 12 bytes of embedded content fails on the length test. The
				// early return still runs the finally block.
				if (result && TSBInteger.equal(TSBInteger.assign(InBuffer != null ? InBuffer.length : 0), I) && SBUtils.compareMem(InBuffer, 0, Buf, 0, TSBInteger.assign(I)))
					return true;
				else
					result = false;
			}
			else
			if (Verifier.verifyDetached(InBuffer, Signature) != 0)
				result = false;
			else
				result = true;
		}
		finally
		{
			// Both helpers are freed whether verification succeeds, fails or throws.
			Object[] tempObject = new Object[]{CertStorage};
			SBUtils.freeAndNil(tempObject);
			CertStorage = (TElMemoryCertStorage) tempObject[0];
			Object[] tempObject1 = new Object[]{Verifier};
			SBUtils.freeAndNil(tempObject1);
			Verifier = (TElMessageVerifier) tempObject1[0];
		}
		return result;
	}

	/**
	 * Takes the two ranges with cloneArray into new arrays and delegates to the array overload.
	 */
	public final boolean verify(byte[] InBuffer, int InStartIndex, int InCount, byte[] SigBuffer, int SigStartIndex, int SigCount)
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
		EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
		NoSuchFieldException
	{
		byte[] TmpInBuf = SBUtils.cloneArray(InBuffer, InStartIndex, InCount);
		byte[] TmpSigBuf = SBUtils.cloneArray(SigBuffer, SigStartIndex, SigCount);
		boolean result = verify(TmpInBuf, TmpSigBuf);
		return result;
	}

	/**
	 * Deep-copies Issuer into FNewIssuer. writeIssuer uses FNewIssuer only while FIssuerRDN is
	 * empty, so once setCACertificate fills FIssuerRDN with entries, this value is not written.
	 */
	public final void setIssuer(TName Issuer)
	{
		Issuer.fpcDeepCopy(FNewIssuer);
	}

	/**
	 * Deep-copies Subject into FNewSubject. writeSubject uses FNewSubject only while FSubjectRDN
	 * has no entries; a request-based subject fills FSubjectRDN instead.
	 */
	public final void setSubject(TName Subject)
	{
		Subject.fpcDeepCopy(FNewSubject);
	}

	/**
	 * Maps one algorithm constant to the key constant to generate and the signature constant to
	 * sign with, returned through one-element arrays. Constants that name a signature keep it and
	 * derive the key: 8 gives key 0 and signature 8, and 17 gives key 21 and signature 17. 32767
	 * in either slot means no value was chosen, which setupAlgorithmIdentifiers rejects unless
	 * something overrides it.
	 */
	protected final void getKeyAndSignatureAlgorithm(int Algorithm, int PrefHashAlg, int[] PublicKeyAlgorithm, int[] SignatureAlgorithm)
	{
		if (Algorithm != 0)
		{
			if (Algorithm == 2 ||
				Algorithm == 1 ||
				Algorithm == 3 ||
				Algorithm == 7 ||
				Algorithm == 8 ||
				Algorithm == 9 ||
				Algorithm == 10 ||
				Algorithm == 13)
			{
				PublicKeyAlgorithm[0] = 0;
				SignatureAlgorithm[0] = Algorithm;
			}
			else
			if (Algorithm == 11)
			{
				PublicKeyAlgorithm[0] = 11;
				SignatureAlgorithm[0] = 11;
			}
			else
			if (Algorithm == 12)
			{
				// Key 12 gets no signature of its own here. Without a CA,
				// setupAlgorithmIdentifiers therefore throws "Unknown algorithm"; with a CA, the
				// signature comes from the CA key's mapping.
				PublicKeyAlgorithm[0] = 12;
				SignatureAlgorithm[0] = 32767;
			}
			else
			if (Algorithm == 4 ||
				Algorithm == 5)
			{
				// Both 4 and 5 produce key 4 with signature 5. The hash preference is consulted
				// only for 4, and composeSigAlgorithmFromPKAndHashAlgorithms returns 5 for key 4
				// anyway.
				PublicKeyAlgorithm[0] = 4;
				SignatureAlgorithm[0] = 5;
				if (Algorithm == 4 && PrefHashAlg != 32767)
					SignatureAlgorithm[0] = composeSigAlgorithmFromPKAndHashAlgorithms(Algorithm, PrefHashAlg);
			}
			else
			if (Algorithm == 6)
			{
				// Like 12, key 6 gets signature 32767, so it gets past setupAlgorithmIdentifiers
				// only when a CA supplies the signature algorithm.
				PublicKeyAlgorithm[0] = 6;
				SignatureAlgorithm[0] = 32767;
			}
			else
			if (Algorithm == 21)
			{
				// Key 21 takes its signature from the hash table for 21. For example, PrefHashAlg
				// 28933 gives 19, and 32767 gives the default 15.
				PublicKeyAlgorithm[0] = 21;
				SignatureAlgorithm[0] = composeSigAlgorithmFromPKAndHashAlgorithms(Algorithm, PrefHashAlg);
			}
			else
			if (Algorithm == 15 ||
				Algorithm == 16 ||
				Algorithm == 17 ||
				Algorithm == 18 ||
				Algorithm == 19 ||
				Algorithm == 20 ||
				Algorithm == 22)
			{
				PublicKeyAlgorithm[0] = 21;
				SignatureAlgorithm[0] = Algorithm;
			}
			else
			if (Algorithm == 23 ||
				Algorithm == 25)
			{
				PublicKeyAlgorithm[0] = 23;
				SignatureAlgorithm[0] = 25;
			}
			else
			if (Algorithm == 24 ||
				Algorithm == 26)
			{
				PublicKeyAlgorithm[0] = 24;
				SignatureAlgorithm[0] = 26;
			}
			else
			{
				// Any other non-zero constant, negative values included, maps to 32767 in both
				// slots.
				PublicKeyAlgorithm[0] = 32767;
				SignatureAlgorithm[0] = 32767;
			}
		}
		else
		{
			// For 0 the key is 0 and the signature comes from the hash table; for example,
			// PrefHashAlg 28934 gives 10.
			PublicKeyAlgorithm[0] = 0;
			SignatureAlgorithm[0] = composeSigAlgorithmFromPKAndHashAlgorithms(Algorithm, PrefHashAlg);
		}
	}

	/**
	 * Picks a signature constant from a key constant and a hash constant by looking up the offset
	 * PrefHashAlg - 28929. Keys 0 and 21 have tables, key 4 always gives 5, and any other key
	 * gives 32767. Hashes below 28929 or without an entry fall back to 3 for key 0 and 15 for key
	 * 21. For example, 32767 gives offset 3838, which has no entry, so the default is used.
	 */
	protected final int composeSigAlgorithmFromPKAndHashAlgorithms(int Algorithm, int PrefHashAlg)
	{
		int result;
		if (Algorithm == 0)
		{
			if (PrefHashAlg < 28929)
				result = 3;
			else
			switch (PrefHashAlg - 28929)
			{
				case 0:
					result = 3;
					break;
				case 1:
					result = 2;
					break;
				case 2:
					result = 1;
					break;
				case 3:
					result = 8;
					break;
				case 4:
					result = 9;
					break;
				case 5:
					result = 10;
					break;
				case 6:
					result = 7;
					break;
				// Offset 7 has no entry for key 0 and falls through to the default 3, while offset
				// 8 gives 13.
				case 8:
					result = 13;
					break;
				default:
					result = 3;
			}
		}
		else
		if (Algorithm == 4)
		{
			result = 5;
		}
		else
		if (Algorithm == 21)
		{
			// Key 21 has no entries for offsets 1, 2 and 8, so those hashes fall back to 15, just
			// like unknown ones.
			if (PrefHashAlg < 28929)
				result = 15;
			else
			switch (PrefHashAlg - 28929)
			{
				case 0:
					result = 15;
					break;
				case 3:
					result = 18;
					break;
				case 4:
					result = 19;
					break;
				case 5:
					result = 20;
					break;
				case 6:
					result = 17;
					break;
				default:
					result = 15;
			}
		}
		else
			result = 32767;
		return result;
	}

	/**
	 * Decides whether a signature constant can be produced with a key of the given constant;
	 * generate throws "Signature algorithm mismatch" when it returns false. Key 0 accepts
	 * signatures 0, 1, 2, 3 and 7 to 13. Key 4 accepts only 5, key 21 accepts 15 to 20 and 22, key
	 * 23 only 25 and key 24 only 26. Any other key constant, such as 6, is never accepted.
	 */
	protected final boolean algorithmsCorrespond(TElAlgorithmIdentifier KeyAlgorithm, TElAlgorithmIdentifier OperationAlgorithm)
	{
		int KAlg = KeyAlgorithm.getAlgorithm();
		int OAlg = OperationAlgorithm.getAlgorithm();
		boolean result;
		if (KAlg == 0)
		{
			if (OAlg == 0 || OAlg == 2 || OAlg == 1 || OAlg == 3 || OAlg == 7 || OAlg == 8 || OAlg == 9 ||
				OAlg == 10 || OAlg == 13 || OAlg == 11 || OAlg == 12)
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 11)
		{
			// For keys 11 and 12 the two constants must match, and the two identifiers must also
			// be equal by equals().
			if (OAlg == 11 && KeyAlgorithm.equals(OperationAlgorithm))
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 12)
		{
			if (OAlg == 12 && KeyAlgorithm.equals(OperationAlgorithm))
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 4)
		{
			if (OAlg == 5)
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 23)
		{
			if (OAlg == 25)
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 24)
		{
			if (OAlg == 26)
				result = true;
			else
				result = false;
		}
		else
		if (KAlg == 21)
		{
			if (OAlg == 15 || OAlg == 17 || OAlg == 18 || OAlg == 19 || OAlg == 20 || OAlg == 16 || OAlg == 22)
				result = true;
			else
				result = false;
		}
		else
			result = false;
		return result;
	}

	/**
	 * Turns an algorithm constant into the three FGen* identifiers. Without a CA, Algorithm 15
	 * maps to key 21 and signature 15, and the signing key identifier is another key-21
	 * identifier. With a CA whose key constant is 0 and FPreferredHashAlg 28932, the signature
	 * becomes 8 and the signing key identifier is a clone of the CA's.
	 */
	protected final void setupAlgorithmIdentifiers(int Algorithm)
		throws EElX509Error
	{
		int KeyAlg = 0;
		int SigAlg = 0;
		int Tmp = 0;
		int[] keyAlgRef = new int[]{KeyAlg};
		int[] sigAlgRef = new int[]{SigAlg};
		getKeyAndSignatureAlgorithm(Algorithm, FPreferredHashAlg, keyAlgRef, sigAlgRef);
		KeyAlg = keyAlgRef[0];
		SigAlg = sigAlgRef[0];
		// When an existing key is kept and did not come from a request, its family wins over the
		// requested one. On a mismatch, this certificate's stored key and signature algorithms
		// replace the mapped ones.
		if (FPreserveKeyMaterial && !FGeneratingFromRequest && SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(KeyAlg))
		{
			KeyAlg = getPublicKeyAlgorithm();
			SigAlg = getSignatureAlgorithm();
		}
		if (FCAAvailable)
		{
			// the signature algorithm follows the CA key
			int[] tmpRef = new int[]{Tmp};
			int[] caSigAlgRef = new int[]{SigAlg};
			// Only the signature slot is taken from the CA key's mapping. The key slot of this
			// call goes to Tmp and is dropped, so the new key keeps its own family.
			getKeyAndSignatureAlgorithm(FCACert.getPublicKeyAlgorithm(), FPreferredHashAlg, tmpRef, caSigAlgRef);
			SigAlg = caSigAlgRef[0];
		}

		// Checked after both overrides, so a 32767 left by the first mapping passes when the
		// preserved key or the CA replaced it.
		if (KeyAlg == 32767 || SigAlg == 32767)
			throw new EElX509Error("Unknown algorithm");

		// The previous identifiers are freed first, so repeated generate calls on one object
		// release the earlier ones.
		if (FGenPublicKeyAlgorithm != null)
		{
			Object[] tempObject = new Object[]{FGenPublicKeyAlgorithm};
			SBUtils.freeAndNil(tempObject);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) tempObject[0];
		}
		if (FGenSignatureAlgorithm != null)
		{
			Object[] tempObject1 = new Object[]{FGenSignatureAlgorithm};
			SBUtils.freeAndNil(tempObject1);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) tempObject1[0];
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			Object[] tempObject2 = new Object[]{FGenSigningKeyAlgorithm};
			SBUtils.freeAndNil(tempObject2);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) tempObject2[0];
		}
		
		FGenPublicKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, KeyAlg);
		FGenSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, SigAlg);

		// Only the two GOST 3410 key constants get parameters here, fixed parameter sets taken
		// from SBConstants; other identifiers keep what createByAlgorithm gave them.
		switch (KeyAlg)
		{
			case 23:
				((TElGOST3410AlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setPublicKeyParamSet(TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A));
				break;
			case 24:
				((TElGOST3410AlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setPublicKeyParamSet(TByteArrayConst.assign(SBConstants.SB_OID_EC_GOST_CP_A));
				break;
		}

		if (!FCAAvailable)
			FGenSigningKeyAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, KeyAlg);
		else
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) FCACert.getPublicKeyAlgorithmIdentifier().clone();
	}

	/**
	 * Identifier variant of the setup. It clones KeyAlgorithm and SignatureAlgorithm into the
	 * FGen* fields, so the caller keeps, and must free, its own objects. The null check comes
	 * after the preserve override, so it tests the identifiers that will actually be cloned.
	 */
	protected final void setupAlgorithmIdentifiers(TElAlgorithmIdentifier KeyAlgorithm, TElAlgorithmIdentifier SignatureAlgorithm)
		throws EElX509Error
	{
		if (FPreserveKeyMaterial && !FGeneratingFromRequest && SBConstants.normalizeAlgorithmConstant(getPublicKeyAlgorithm()) != SBConstants.normalizeAlgorithmConstant(KeyAlgorithm.getAlgorithm()))
		{
			KeyAlgorithm = getPublicKeyAlgorithmIdentifier();
			SignatureAlgorithm = getSignatureAlgorithmIdentifier();
		}
		if (KeyAlgorithm == null || SignatureAlgorithm == null)
			throw new EElX509Error("Unknown algorithm");

		if (FGenPublicKeyAlgorithm != null)
		{
			Object[] tempObject = new Object[]{FGenPublicKeyAlgorithm};
			SBUtils.freeAndNil(tempObject);
			FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) tempObject[0];
		}
		if (FGenSignatureAlgorithm != null)
		{
			Object[] tempObject1 = new Object[]{FGenSignatureAlgorithm};
			SBUtils.freeAndNil(tempObject1);
			FGenSignatureAlgorithm = (TElAlgorithmIdentifier) tempObject1[0];
		}
		if (FGenSigningKeyAlgorithm != null)
		{
			Object[] tempObject2 = new Object[]{FGenSigningKeyAlgorithm};
			SBUtils.freeAndNil(tempObject2);
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) tempObject2[0];
		}
		
		FGenPublicKeyAlgorithm = (TElAlgorithmIdentifier) KeyAlgorithm.clone();
		FGenSignatureAlgorithm = (TElAlgorithmIdentifier) SignatureAlgorithm.clone();

		if (!FCAAvailable)
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) KeyAlgorithm.clone();
		else
			FGenSigningKeyAlgorithm = (TElAlgorithmIdentifier) FCACert.getPublicKeyAlgorithmIdentifier().clone();
	}

	/**
	 * Returns just the signature half of getKeyAndSignatureAlgorithm; for example, key constant 21
	 * with PrefHashAlg 28935 gives 17.
	 */
	protected final int selectSignatureAlgorithm(int KeyAlgorithm, int PrefHashAlg)
	{
		int KeyAlg = 0;
		int SigAlg = 0;
		int[] keyAlgRef = new int[]{KeyAlg};
		int[] sigAlgRef = new int[]{SigAlg};
		getKeyAndSignatureAlgorithm(KeyAlgorithm, PrefHashAlg, keyAlgRef, sigAlgRef);
		SigAlg = sigAlgRef[0];
		int result = SigAlg;
		return result;
	}

	/**
	 * Builds a signature identifier for the given key identifier; the caller owns and frees the
	 * result. For PSS and GOST 3410 key identifiers, the result is then assigned from KeyAlgorithm
	 * itself instead of staying a plain identifier for the selected constant.
	 */
	protected final TElAlgorithmIdentifier selectSignatureAlgorithmIdentifier(TElAlgorithmIdentifier KeyAlgorithm, int PrefHashAlg)
	{
		TElAlgorithmIdentifier result = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, selectSignatureAlgorithm(KeyAlgorithm.getAlgorithm(), PrefHashAlg));
		if ((KeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) || (KeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier))
			result.assign(KeyAlgorithm);
		return result;
	}

	/**
	 * Creates FGenKeyMaterial for the family of FGenPublicKeyAlgorithm, so
	 * setupAlgorithmIdentifiers must run first. RSA, EC and both GOST variants load parameters
	 * from the identifier before generating; DSA and DH generate from Bits alone. An identifier
	 * class not listed, or a GOST 3410 identifier with a constant other than 23 or 24, leaves
	 * FGenKeyMaterial null, and finishGeneration then throws.
	 */
	protected final void generateKeyMaterial(int Bits)
		throws EElCryptoProviderError, EElECError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
		EElUnicodeError, EElX509Error, NoSuchFieldException
	{
		if (FGenPublicKeyAlgorithm == null)
			throw new EElX509Error("Internal Error. Please contact Examplesoft support for details.");

		// Any key staged by an earlier run is freed before a new one is created.
		if (FGenKeyMaterial != null)
		{
			Object[] tempObject = new Object[]{FGenKeyMaterial};
			SBUtils.freeAndNil(tempObject);
			FGenKeyMaterial = (TElPublicKeyMaterial) tempObject[0];
		}
		if ((FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier))
		{
			FGenKeyMaterial = new TElRSAKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
				FGenKeyMaterial.setKeyID(FAltKeyID);

			FGenKeyMaterial.generate(Bits);
		}
		else
		if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
		{
			FGenKeyMaterial = new TElDSAKeyMaterial(FCryptoProvider);
			if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
				FGenKeyMaterial.setKeyID(FAltKeyID);

			FGenKeyMaterial.generate(Bits);
		}
		else
		if (FGenPublicKeyAlgorithm instanceof TElDHAlgorithmIdentifier)
		{
			FGenKeyMaterial = new TElDHKeyMaterial(FCryptoProvider);
			if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
				FGenKeyMaterial.setKeyID(FAltKeyID);

			FGenKeyMaterial.generate(Bits);
		}
		else
		if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier)
		{
			// A curve already set in the identifier is kept, and Bits is then ignored. Otherwise
			// Bits picks the curve: 192 or less gives SECP192R1, 193 to 224 gives SECP224R1, 225
			// to 256 gives SECP256R1, 257 to 384 gives SECP384R1 and anything above gives
			// SECP521R1. For example, Bits 256 gives SECP256R1 and Bits 257 gives SECP384R1.
			byte[] curve = ((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).getCurve();
			// no curve given: pick a NIST curve matching the requested key size
			if ((curve != null ? curve.length : 0) == 0)
			{
				if (Bits > 192)
				{
					if (Bits > 224)
					{
						if (Bits > 256)
						{
							if (Bits > 384)
								((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP521R1));
							else
								((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP384R1));
						}
						else
							((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP256R1));
					}
					else
						((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP224R1));
				}
				else
					((TElECAlgorithmIdentifier)(FGenPublicKeyAlgorithm)).setCurve(TByteArrayConst.assign(SBConstants.SB_OID_EC_SECP192R1));
			}
			// The curve fixes the key size, so generate is called with 0.
			FGenKeyMaterial = new TElECKeyMaterial(FCryptoProvider);
			FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
			if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
				FGenKeyMaterial.setKeyID(FAltKeyID);

			FGenKeyMaterial.generate(0);
		}
		else
		if (FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier)
		{
			// Constant 23 uses Bits for the key size, while constant 24, like EC, generates with
			// 0.
			if (FGenPublicKeyAlgorithm.getAlgorithm() == 23)
			{
				FGenKeyMaterial = new TElGOST94KeyMaterial(FCryptoProvider);
				FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
				if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
					FGenKeyMaterial.setKeyID(FAltKeyID);

				FGenKeyMaterial.generate(Bits);
			}
			else
			if (FGenPublicKeyAlgorithm.getAlgorithm() == 24)
			{
				FGenKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProvider);
				FGenKeyMaterial.loadParameters(FGenPublicKeyAlgorithm);
				if ((FAltKeyID != null ? FAltKeyID.length : 0) > 0)
					FGenKeyMaterial.setKeyID(FAltKeyID);

				FGenKeyMaterial.generate(0);
			}
		}
	}

	/**
	 * Installs the staged key and turns the FGen* state into a finished certificate. It chooses
	 * the signing key, fills the key identifiers, encodes the certificate and key, and loads both
	 * back into this object. It must run while FGenerate is true, because only then does
	 * internalSaveToBuffer build a new encoding. The finally block clears FGenerate and releases
	 * the buffers whether or not a step fails.
	 */
	protected final void finishGeneration()
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
		EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TSBInteger Size = new TSBInteger();
		byte[] Buf = new byte[0];
		byte[] KeyBuf = new byte[0];
		byte[] PubKeyBuf = new byte[0];
		try
		{
			if (FGenKeyMaterial == null)
				throw new EElX509Error("Internal Error. Please contact Examplesoft support for details.");

			if (FKeyMaterial != null)
			{
				Object[] tempObject = new Object[]{FKeyMaterial};
				SBUtils.freeAndNil(tempObject);
				FKeyMaterial = (TElPublicKeyMaterial) tempObject[0];
			}
			// Ownership moves here. FGenKeyMaterial is set to null so no later cleanup frees the
			// installed key a second time.
			FKeyMaterial = FGenKeyMaterial;
			FGenKeyMaterial = null;
			// Without a CA the certificate is signed by its own key. With a CA, FSigningKey points
			// at FCACert's key material, which writeSignatureValue then uses.
			if (!FCAAvailable)
				FSigningKey = FKeyMaterial;
			else
				FSigningKey = FCACert.getKeyMaterial();

			// For DSA and EC identifiers, saveParameters runs with FGenPublicKeyAlgorithm here,
			// before writeSubjectPublicKeyInfo serializes that same identifier later in this
			// method.
			if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);

			if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier || FGenPublicKeyAlgorithm instanceof TElECDSAAlgorithmIdentifier)
				FKeyMaterial.saveParameters(FGenPublicKeyAlgorithm);

			// savePublic is called twice: first with an empty buffer and Size 0 to learn the
			// length, then with a buffer of that length to fill it.
			TSBInteger.assign(0).fpcDeepCopy(Size);
			FKeyMaterial.savePublic(PubKeyBuf, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = PubKeyBuf;
			SBUtils.setLength(tempArray, TSBInteger.assign(Size));
			PubKeyBuf = tempArray[0];
			FKeyMaterial.savePublic(PubKeyBuf, 0, Size);
			// key identifier is the SHA-1 hash of the public key
			TElHashFunction HashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
			try
			{
				HashFunc.update(PubKeyBuf, 0, TSBInteger.assign(Size));
				FOurKeyIdentifier = HashFunc.finish();
			}
			finally
			{
				Object[] tempObject1 = new Object[]{HashFunc};
				SBUtils.freeAndNil(tempObject1);
				HashFunc = (TElHashFunction) tempObject1[0];
			}
			// 2 = subject key identifier extension
			if ((FCertificateExtensions.getIncluded() & 2) == 2)
			{
				// A subject key identifier already set by the caller is kept; only an empty one is
				// filled with the hash just computed.
				byte[] keyIdentifier = FCertificateExtensions.getSubjectKeyIdentifier().getKeyIdentifier();
				if ((keyIdentifier != null ? keyIdentifier.length : 0) == 0)
					FCertificateExtensions.getSubjectKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
			}
			// 1 = authority key identifier extension
			if ((FCertificateExtensions.getIncluded() & 1) == 1)
			{
				// An authority key identifier set by the caller is kept as well. An empty one gets
				// this key's own identifier when the certificate is self-signed, or
				// FCAKeyIdentifier with a CA; FCAKeyIdentifier is itself empty when the CA
				// certificate had no subject key identifier.
				byte[] keyIdentifier = FCertificateExtensions.getAuthorityKeyIdentifier().getKeyIdentifier();
				if ((keyIdentifier != null ? keyIdentifier.length : 0) == 0)
				{
					if (!FCAAvailable)
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FOurKeyIdentifier);
					else
						FCertificateExtensions.getAuthorityKeyIdentifier().setKeyIdentifier(FCAKeyIdentifier);
				}
			}
			// Both buffers start at 16384 bytes and are used in a single attempt. A certificate
			// encoding longer than 16384 bytes makes internalSaveToBuffer return false, and
			// generation stops with an error.
			int CertSz = 16384;
			int KeySz = 16384;
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Buf;
			SBUtils.setLength(tempArray1, CertSz);
			Buf = tempArray1[0];
			byte[][] tempArray2 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray2, 0);
			tempArray2[0] = KeyBuf;
			SBUtils.setLength(tempArray2, KeySz);
			KeyBuf = tempArray2[0];
			byte[][] tempArray3 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray3, 0);
			tempArray3[0] = Buf;
			int[] certSzRef = new int[]{CertSz};
			boolean saved = internalSaveToBuffer(tempArray3, certSzRef);
			Buf = tempArray3[0];
			CertSz = certSzRef[0];
			if (saved == false)
				throw new EElX509Error("Internal Error. Please contact Examplesoft support for details.");

			byte[][] tempArray4 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray4, 0);
			tempArray4[0] = KeyBuf;
			int[] keySzRef = new int[]{KeySz};
			saveKeyToBuffer(tempArray4, keySzRef);
			KeyBuf = tempArray4[0];
			KeySz = keySzRef[0];
			// The fresh certificate encoding and the key are loaded back into this object through
			// the base class loaders, using the lengths reported by the two save calls.
			loadFromBuffer(Buf, 0, CertSz);
			loadKeyFromBuffer(KeyBuf, 0, KeySz);
		}
		finally
		{
			FGenerate = false;
			byte[][] tempArray5 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray5, 0);
			tempArray5[0] = Buf;
			byte[][] tempArray6 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray6, 0);
			tempArray6[0] = KeyBuf;
			SBUtils.releaseArrays(tempArray5, tempArray6);
			Buf = tempArray5[0];
			KeyBuf = tempArray6[0];
		}
	}

	/**
	 * Sets the serial number without the 20-byte limit that setSerialNumber enforces, by writing
	 * straight into FtbsCertificate.
	 */
	public final void setLongSerialNumber(byte[] Value)
	{
		FtbsCertificate.setSerialNumber(Value);
	}

	/**
	 * Rejects values longer than 20 bytes, so a 21-byte value throws. Null counts as length 0 and
	 * is passed on to the base setter.
	 */
	@Override
	public void setSerialNumber(byte[] Value)
		throws EElX509Error
	{
		if ((Value != null ? Value.length : 0) > 20)
			throw new EElX509Error("Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check.");

		super.setSerialNumber(Value);
	}

	/**
	 * Stores V for generateKeyMaterial, which applies it only when non-empty.
	 */
	public final void setAltKeyID(byte[] V)
	{
		FAltKeyID = SBUtils.cloneArray(V);
	}

	/**
	 * Writes the certificate encoding into P[0]. On entry Size[0] is the capacity; on exit it is
	 * the actual length, or the needed length with a false result when the capacity is too small.
	 * Outside generation it copies the stored FAllSize bytes of FPData, and during generation it
	 * builds a new encoding. For example, capacity 16384 and a 1200-byte certificate copy 1200
	 * bytes and return true with Size[0] = 1200.
	 */
	protected final boolean internalSaveToBuffer(byte[][] P, int[] Size)
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
		EElUnicodeError, EElX509Error, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		boolean result;
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		if (!FGenerate)
		{
			// A stored encoding of 0 bytes succeeds with Size[0] = 0 and copies nothing.
			if (FAllSize <= Size[0])
			{
				Size[0] = FAllSize;
				if (Size[0] > 0)
					SBUtils.sbMove(FPData, 0, P[0], 0, FAllSize);
				result = true;
			}
			else
			{
				Size[0] = FAllSize;
				result = false;
			}
		}
		else
		{
			byte[][][] tempArray = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Fields;
			SBUtils.setLength(tempArray, 3);
			Fields = tempArray[0];
			// The signature in Fields[2] is computed over exactly the bytes in Fields[0]. The TBS
			// part must therefore be encoded first and not re-encoded afterwards; the three parts
			// then form the outer sequence.
			Fields[0] = writeTBSCertificate();
			Fields[1] = writeSignatureAlgorithm();
			Fields[2] = writeSignatureValue(Fields[0]);
			byte[] Cert = SBASN1.writeArraySequence(Fields);
			int certLength = Cert != null ? Cert.length : 0;
			// When the capacity is too small, P[0] is left untouched on both branches and only the
			// needed length is reported.
			if (certLength <= Size[0])
			{
				SBUtils.sbMove(Cert, 0, P[0], 0, certLength);
				Size[0] = certLength;
				result = true;
			}
			else
			{
				result = false;
				Size[0] = certLength;
			}
		}
		return result;
	}

	/**
	 * Encodes the to-be-signed part as a sequence of seven fields, or eight when any standard
	 * extension bit is set or other extensions exist. The order is version, serial number,
	 * signature algorithm, issuer, validity, subject, public key info and then the optional
	 * extensions. writeVersion runs first and may raise the stored version to 3 because extensions
	 * are present.
	 */
	protected final byte[] writeTBSCertificate()
		throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError,
		EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError,
		EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		boolean WriteExts;
		if (FCertificateExtensions.getIncluded() != 0 || FCertificateExtensions.getOtherCount() > 0)
			WriteExts = true;
		else
			WriteExts = false;
		if (WriteExts == false)
		{
			byte[][][] tempArray = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Fields;
			SBUtils.setLength(tempArray, 7);
			Fields = tempArray[0];
		}
		else
		{
			byte[][][] tempArray1 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Fields;
			SBUtils.setLength(tempArray1, 8);
			Fields = tempArray1[0];
		}
		Fields[0] = writeVersion();
		Fields[1] = writeSerialNumber();
		Fields[2] = writeSignature();
		Fields[3] = writeIssuer();
		Fields[4] = writeValidity();
		Fields[5] = writeSubject();
		Fields[6] = writeSubjectPublicKeyInfo();
		if (WriteExts)
		{
			// The extension writer is configured from FSaveDefaultASN1Tags before writing and is
			// freed in finally, even when writing fails.
			TElExtensionWriter Writer = new TElExtensionWriter(FCertificateExtensions, true);
			try
			{
				Writer.setSaveDefaultASN1Tags(FSaveDefaultASN1Tags);
				Fields[7] = Writer.writeExtensions();
			}
			finally
			{
				Object[] tempObject = new Object[]{Writer};
				SBUtils.freeAndNil(tempObject);
				Writer = (TElExtensionWriter) tempObject[0];
			}
		}
		return SBASN1.writeArraySequence(Fields);
	}

	/**
	 * Encodes FGenSignatureAlgorithm for the outer signature algorithm field, after checking that
	 * it exists and is a signature algorithm. saveToBuffer is first called on an empty buffer to
	 * learn Sz. The buffer is then resized to Sz and filled by the second call, and the final
	 * resize trims it to the length actually written.
	 */
	protected final byte[] writeSignatureAlgorithm()
		throws EElX509Error
	{
		byte[] result = new byte[0];
		if (FGenSignatureAlgorithm == null)
			throw new EElX509Error("Invalid signature algorithm");

		if (FGenSignatureAlgorithm.getIsSignatureAlgorithm() == false)
			throw new EElX509Error("Invalid signature algorithm");

		int Sz = 0;
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = result;
		int[] szRef = new int[]{Sz};
		FGenSignatureAlgorithm.saveToBuffer(tempArray, szRef);
		result = tempArray[0];
		Sz = szRef[0];
		byte[][] tempArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = result;
		SBUtils.setLength(tempArray1, Sz);
		result = tempArray1[0];
		byte[][] tempArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = result;
		int[] szRef1 = new int[]{Sz};
		FGenSignatureAlgorithm.saveToBuffer(tempArray2, szRef1);
		result = tempArray2[0];
		Sz = szRef1[0];
		byte[][] tempArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray3, 0);
		tempArray3[0] = result;
		SBUtils.setLength(tempArray3, Sz);
		result = tempArray3[0];
		return result;
	}

	/**
	 * Signs the TBS encoding with FSigningKey and returns the signature as a bit string. The
	 * signer class follows the identifier class of FGenSignatureAlgorithm, and GOST signatures are
	 * further split by constant 25 or 26. RSA and RSA-PSS signers are told to use the algorithm
	 * prefix. Any other identifier throws "Invalid signature algorithm" before a signer exists.
	 */
	protected final byte[] writeSignatureValue(byte[] TBSCertificate)
		throws EElPublicKeyCryptoError, EElX509Error
	{
		byte[] S = new byte[0];
		S = SBUtils.emptyArray();
		TElPublicKeyCrypto Crypto;
		if (FGenSignatureAlgorithm instanceof TElRSAAlgorithmIdentifier || FGenSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
		{
			Crypto = new TElRSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
			((TElRSAPublicKeyCrypto)(Crypto)).setUseAlgorithmPrefix(true);
		}
		else
		if (FGenSignatureAlgorithm instanceof TElDSAAlgorithmIdentifier)
			Crypto = new TElDSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
		else
		if (FGenSignatureAlgorithm instanceof TElECDSAAlgorithmIdentifier)
			Crypto = new TElECDSAPublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
		else
		if ((FGenSignatureAlgorithm instanceof TElGOST3411WithGOST3410AlgorithmIdentifier) && FGenSignatureAlgorithm.getAlgorithm() == 25)
			Crypto = new TElGOST94PublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
		else
		if ((FGenSignatureAlgorithm instanceof TElGOST3411WithGOST3410AlgorithmIdentifier) && FGenSignatureAlgorithm.getAlgorithm() == 26)
			Crypto = new TElGOST2001PublicKeyCrypto(FGenSignatureAlgorithm.getAlgorithm(), null);
		else
			throw new EElX509Error("Invalid signature algorithm");

		byte[] result;
		try
		{
			// Parameters come from the signature identifier. The key is FSigningKey, which
			// finishGeneration set to this certificate's key or to the CA's. The input is the full
			// TBS encoding rather than a precomputed hash.
			Crypto.loadParameters(FGenSignatureAlgorithm);
			Crypto.setInputIsHash(false);
			Crypto.setKeyMaterial(FSigningKey);
			int Size = 0;
			// The first signDetached call passes Size 0 and an empty S to learn the signature
			// length. The second call writes into S sized to that length, and S is then trimmed to
			// the length it returns.
			Size = Crypto.signDetached(TBSCertificate, 0, TBSCertificate != null ? TBSCertificate.length : 0, S, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = S;
			SBUtils.setLength(tempArray, Size);
			S = tempArray[0];
			Size = Crypto.signDetached(TBSCertificate, 0, TBSCertificate != null ? TBSCertificate.length : 0, S, 0, Size);
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = S;
			SBUtils.setLength(tempArray1, Size);
			S = tempArray1[0];
			result = SBASN1.writeBitString(S);
		}
		finally
		{
			Object[] tempObject = new Object[]{Crypto};
			SBUtils.freeAndNil(tempObject);
			Crypto = (TElPublicKeyCrypto) tempObject[0];
		}
		return result;
	}

	/**
	 * Normalizes the stored version before encoding it: extensions raise it to at least 3, values
	 * below 1 become 1, and values above 4 become 4. The encoded integer is the version minus 1
	 * inside an explicit wrapper. For example, stored version 1 with extensions becomes 3 and is
	 * written as 2. The adjusted value stays in FtbsCertificate.
	 */
	protected final byte[] writeVersion()
	{
		if ((getExtensions().getIncluded() != 0 || getExtensions().getOtherCount() > 0) && (FtbsCertificate.getVersion() & 0xFF) < 3)
			FtbsCertificate.setVersion((byte) 3);
		if ((FtbsCertificate.getVersion() & 0xFF) < 1)
			FtbsCertificate.setVersion((byte) 1);
		if ((FtbsCertificate.getVersion() & 0xFF) > 4)
			FtbsCertificate.setVersion((byte) 4);
		return SBASN1.writeExplicit(SBASN1.writeInteger((FtbsCertificate.getVersion() & 0xFF) - 1, (byte) 2));
	}

	/**
	 * Encodes the same FGenSignatureAlgorithm with the same two-call sizing, for the signature
	 * field inside the TBS part, so the inner and outer algorithm fields carry identical bytes. It
	 * does not repeat the checks that writeSignatureAlgorithm makes.
	 */
	protected final byte[] writeSignature()
	{
		byte[] result = new byte[0];
		int Size = 0;
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = result;
		int[] sizeRef = new int[]{Size};
		FGenSignatureAlgorithm.saveToBuffer(tempArray, sizeRef);
		result = tempArray[0];
		Size = sizeRef[0];
		byte[][] tempArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = result;
		SBUtils.setLength(tempArray1, Size);
		result = tempArray1[0];
		byte[][] tempArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = result;
		int[] sizeRef1 = new int[]{Size};
		FGenSignatureAlgorithm.saveToBuffer(tempArray2, sizeRef1);
		result = tempArray2[0];
		Size = sizeRef1[0];
		byte[][] tempArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray3, 0);
		tempArray3[0] = result;
		SBUtils.setLength(tempArray3, Size);
		result = tempArray3[0];
		return result;
	}

	/**
	 * Encodes the issuer name either from FIssuerRDN, when it has entries, keeping their order and
	 * stored tags, or from the fixed set of FNewIssuer fields. Each attribute becomes its own set
	 * holding one OID and value sequence. Fields and Tmp are reused for every attribute, and each
	 * result is encoded into OutFields before the next attribute overwrites them.
	 */
	@Override
	public byte[] writeIssuer()
		throws EElCertificateError
	{
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		byte[][] OutFields = new byte[0][];
		system.fpc_initialize_array_dynarr(OutFields, 0);
		byte[][] Tmp = new byte[0][];
		system.fpc_initialize_array_dynarr(Tmp, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Fields;
		SBUtils.setLength(tempArray, 2);
		Fields = tempArray[0];
		byte[][][] tempArray1 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = Tmp;
		SBUtils.setLength(tempArray1, 1);
		Tmp = tempArray1[0];
		byte[][][] tempArray2 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = OutFields;
		SBUtils.setLength(tempArray2, 0);
		OutFields = tempArray2[0];
		if (FIssuerRDN.getCount() != 0)
		{
			byte[][][] tempArray3 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray3, 0);
			tempArray3[0] = OutFields;
			SBUtils.setLength(tempArray3, FIssuerRDN.getCount());
			OutFields = tempArray3[0];
			for (int I = 0, _ends = FIssuerRDN.getCount() - 1; I <= _ends; I++)
			{
				Fields[0] = SBASN1.writeOID(FIssuerRDN.getOID(I));
				// A non-zero stored tag is reused as it is. Without one, the e-mail OID gets an
				// IA5 string, and any other OID gets a printable or UTF-8 string depending on
				// getUseUTF8.
				if ((FIssuerRDN.getTag(I) & 0xFF) != 0)
					Fields[1] = SBASN1.writePrimitive((byte) (FIssuerRDN.getTag(I) & 0xFF), FIssuerRDN.getValue(I));
				else
				if (!SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), FIssuerRDN.getOID(I)))
				{
					if (getUseUTF8() == false)
						Fields[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(I));
					else
						Fields[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(I));
				}
				else
					Fields[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(I));
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				OutFields[I] = SBASN1.writeSet(Tmp);
			}
		}
		else
		{
			// Fallback path: attributes are appended in the fixed order Country, StateOrProvince,
			// Locality, Organization, OrganizationUnit, CommonName, EMailAddress, skipping null or
			// empty fields. For example, with only Country and CommonName set, two sets are
			// written in that order. The OID bytes for the first five come from string literals
			// and for the last two from SBConstants.
			if ((FNewIssuer.Country == null ? 0 : FNewIssuer.Country.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\006"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.Country);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				// OutFields grows by one slot for each attribute that is present, and the new set
				// goes into that last slot.
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray4 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray4, 0);
				tempArray4[0] = OutFields;
				SBUtils.setLength(tempArray4, T + 1);
				OutFields = tempArray4[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.StateOrProvince == null ? 0 : FNewIssuer.StateOrProvince.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\010"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray5 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray5, 0);
				tempArray5[0] = OutFields;
				SBUtils.setLength(tempArray5, T + 1);
				OutFields = tempArray5[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.Locality == null ? 0 : FNewIssuer.Locality.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\007"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray6 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray6, 0);
				tempArray6[0] = OutFields;
				SBUtils.setLength(tempArray6, T + 1);
				OutFields = tempArray6[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.Organization == null ? 0 : FNewIssuer.Organization.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\012"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray7 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray7, 0);
				tempArray7[0] = OutFields;
				SBUtils.setLength(tempArray7, T + 1);
				OutFields = tempArray7[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.OrganizationUnit == null ? 0 : FNewIssuer.OrganizationUnit.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\013"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray8 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray8, 0);
				tempArray8[0] = OutFields;
				SBUtils.setLength(tempArray8, T + 1);
				OutFields = tempArray8[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.CommonName == null ? 0 : FNewIssuer.CommonName.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray9 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray9, 0);
				tempArray9[0] = OutFields;
				SBUtils.setLength(tempArray9, T + 1);
				OutFields = tempArray9[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewIssuer.EMailAddress == null ? 0 : FNewIssuer.EMailAddress.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				// The e-mail address is always written as an IA5 string, whatever getUseUTF8
				// returns.
				Fields[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray10 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray10, 0);
				tempArray10[0] = OutFields;
				SBUtils.setLength(tempArray10, T + 1);
				OutFields = tempArray10[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			// When none of the fields is set, an error is raised rather than writing an empty
			// issuer name.
			if ((OutFields != null ? OutFields.length : 0) == 0)
				throw new EElCertificateError("Issuer fields are empty");

		}
		return SBASN1.writeArraySequence(OutFields);
	}

	/**
	 * Same two-path encoding as writeIssuer, using FSubjectRDN or FNewSubject. The emptiness check
	 * on the fallback path also rejects a first set of zero length. As for the issuer, an RDN list
	 * that has entries is written without that check.
	 */
	@Override
	public byte[] writeSubject()
		throws EElCertificateError
	{
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		byte[][] OutFields = new byte[0][];
		system.fpc_initialize_array_dynarr(OutFields, 0);
		byte[][] Tmp = new byte[0][];
		system.fpc_initialize_array_dynarr(Tmp, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Fields;
		SBUtils.setLength(tempArray, 2);
		Fields = tempArray[0];
		byte[][][] tempArray1 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = Tmp;
		SBUtils.setLength(tempArray1, 1);
		Tmp = tempArray1[0];
		byte[][][] tempArray2 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = OutFields;
		SBUtils.setLength(tempArray2, 0);
		OutFields = tempArray2[0];
		if (FSubjectRDN.getCount() != 0)
		{
			byte[][][] tempArray3 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray3, 0);
			tempArray3[0] = OutFields;
			SBUtils.setLength(tempArray3, FSubjectRDN.getCount());
			OutFields = tempArray3[0];
			for (int I = 0, _ends = FSubjectRDN.getCount() - 1; I <= _ends; I++)
			{
				Fields[0] = SBASN1.writeOID(FSubjectRDN.getOID(I));
				if ((FSubjectRDN.getTag(I) & 0xFF) != 0)
					Fields[1] = SBASN1.writePrimitive((byte) (FSubjectRDN.getTag(I) & 0xFF), FSubjectRDN.getValue(I));
				else
				if (!SBUtils.compareContent(FSubjectRDN.getOID(I), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
				{
					if (getUseUTF8() == false)
						Fields[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(I));
					else
						Fields[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(I));
				}
				else
					Fields[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(I));
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				OutFields[I] = SBASN1.writeSet(Tmp);
			}
		}
		else
		{
			if ((FNewSubject.Country == null ? 0 : FNewSubject.Country.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\006"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.Country);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray4 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray4, 0);
				tempArray4[0] = OutFields;
				SBUtils.setLength(tempArray4, T + 1);
				OutFields = tempArray4[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.StateOrProvince == null ? 0 : FNewSubject.StateOrProvince.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\010"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray5 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray5, 0);
				tempArray5[0] = OutFields;
				SBUtils.setLength(tempArray5, T + 1);
				OutFields = tempArray5[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.Locality == null ? 0 : FNewSubject.Locality.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\007"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray6 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray6, 0);
				tempArray6[0] = OutFields;
				SBUtils.setLength(tempArray6, T + 1);
				OutFields = tempArray6[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.Organization == null ? 0 : FNewSubject.Organization.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\012"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray7 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray7, 0);
				tempArray7[0] = OutFields;
				SBUtils.setLength(tempArray7, T + 1);
				OutFields = tempArray7[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.OrganizationUnit == null ? 0 : FNewSubject.OrganizationUnit.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(SBUtils.bytesOfString("\125\004\013"));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray8 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray8, 0);
				tempArray8[0] = OutFields;
				SBUtils.setLength(tempArray8, T + 1);
				OutFields = tempArray8[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.CommonName == null ? 0 : FNewSubject.CommonName.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (getUseUTF8() == false)
					Fields[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				else
					Fields[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray9 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray9, 0);
				tempArray9[0] = OutFields;
				SBUtils.setLength(tempArray9, T + 1);
				OutFields = tempArray9[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((FNewSubject.EMailAddress == null ? 0 : FNewSubject.EMailAddress.length()) > 0)
			{
				Fields[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				Fields[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				Tmp[0] = SBASN1.writeArraySequence(Fields);
				int T = 0;
				if (OutFields != null)
					T = OutFields.length;
				else
					T = 0;
				byte[][][] tempArray10 = new byte[1][][];
				system.fpc_initialize_array_dynarr(tempArray10, 0);
				tempArray10[0] = OutFields;
				SBUtils.setLength(tempArray10, T + 1);
				OutFields = tempArray10[0];
				OutFields[T] = SBASN1.writeSet(Tmp);
			}
			if ((OutFields != null ? OutFields.length : 0) == 0 || (OutFields[0] != null ? OutFields[0].length : 0) == 0)
				throw new EElCertificateError("Subject fields are empty");

		}
		return SBASN1.writeArraySequence(OutFields);
	}

	/**
	 * Encodes NotBefore and NotAfter as a two-element sequence. getYear() + 1900 gives the
	 * calendar year, which decides between UTC time and generalized time for each date on its own.
	 */
	protected final byte[] writeValidity()
	{
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Fields;
		SBUtils.setLength(tempArray, 2);
		Fields = tempArray[0];
		// dates from 2050 on must be encoded as GeneralizedTime
		if (FtbsCertificate.getValidity().NotBefore.getYear() + 1900 >= 2050)
			Fields[0] = SBASN1.writeGeneralizedTime(FtbsCertificate.getValidity().NotBefore);
		else
			Fields[0] = SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(FtbsCertificate.getValidity().NotBefore, false));
		// For example, NotBefore in 2049 and NotAfter in 2050 give a UTCTime followed by a
		// GeneralizedTime.
		if (FtbsCertificate.getValidity().NotAfter.getYear() + 1900 >= 2050)
			Fields[1] = SBASN1.writeGeneralizedTime(FtbsCertificate.getValidity().NotAfter);
		else
			Fields[1] = SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(FtbsCertificate.getValidity().NotAfter, false));
		return SBASN1.writeArraySequence(Fields);
	}

	/**
	 * Builds the public key info sequence from two parts. The first is the encoded
	 * FGenPublicKeyAlgorithm, sized with the two-call saveToBuffer pattern. The second is the key
	 * bit string from writeSubjectPublicKey. For DSA and EC this encodes the identifier after
	 * finishGeneration has run saveParameters on it.
	 */
	protected final byte[] writeSubjectPublicKeyInfo()
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
		EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		byte[] Algorithm = new byte[0];
		int Size = 0;
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Algorithm;
		int[] sizeRef = new int[]{Size};
		FGenPublicKeyAlgorithm.saveToBuffer(tempArray, sizeRef);
		Algorithm = tempArray[0];
		Size = sizeRef[0];
		byte[][] tempArray1 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = Algorithm;
		SBUtils.setLength(tempArray1, Size);
		Algorithm = tempArray1[0];
		byte[][] tempArray2 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = Algorithm;
		int[] sizeRef1 = new int[]{Size};
		FGenPublicKeyAlgorithm.saveToBuffer(tempArray2, sizeRef1);
		Algorithm = tempArray2[0];
		Size = sizeRef1[0];
		byte[][] tempArray3 = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray3, 0);
		tempArray3[0] = Algorithm;
		SBUtils.setLength(tempArray3, Size);
		Algorithm = tempArray3[0];
		byte[][][] tempArray4 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray4, 0);
		tempArray4[0] = Fields;
		SBUtils.setLength(tempArray4, 2);
		Fields = tempArray4[0];
		Fields[0] = Algorithm;
		Fields[1] = writeSubjectPublicKey();
		return SBASN1.writeArraySequence(Fields);
	}

	/**
	 * Encodes one attribute type and value pair as a sequence; the temporary list is freed after
	 * encoding.
	 */
	protected final byte[] writeAttributeTypeAndValue(byte[] AttributeType, byte[] AttributeValue)
	{
		TElByteArrayList Fields = new TElByteArrayList();
		Fields.add(AttributeType);
		Fields.add(AttributeValue);
		byte[] result = SBASN1.writeListSequence(Fields);
		Object[] tempObject = new Object[]{Fields};
		SBUtils.freeAndNil(tempObject);
		Fields = (TElByteArrayList) tempObject[0];
		return result;
	}

	/**
	 * Dispatches on the class of FGenPublicKeyAlgorithm to the matching key writer. An identifier
	 * class with no writer gives an empty array, and each writer also returns an empty array when
	 * FKeyMaterial is not of the class it expects.
	 */
	protected final byte[] writeSubjectPublicKey()
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
		EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] result = new byte[0];
		if ((FGenPublicKeyAlgorithm instanceof TElRSAAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAPSSAlgorithmIdentifier) || (FGenPublicKeyAlgorithm instanceof TElRSAOAEPAlgorithmIdentifier))
			result = writeRSAPublicKey();
		else
		if (FGenPublicKeyAlgorithm instanceof TElDHAlgorithmIdentifier)
			result = writeDHPublicKey();
		else
		if (FGenPublicKeyAlgorithm instanceof TElDSAAlgorithmIdentifier)
			result = writeDSAPublicKey();
		else
		if (FGenPublicKeyAlgorithm instanceof TElECAlgorithmIdentifier)
			result = writeECPublicKey();
		else
		if ((FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier) && FGenPublicKeyAlgorithm.getAlgorithm() == 23)
			result = writeGOST94PublicKey();
		else
		if ((FGenPublicKeyAlgorithm instanceof TElGOST3410AlgorithmIdentifier) && FGenPublicKeyAlgorithm.getAlgorithm() == 24)
			result = writeGOST2001PublicKey();
		return result;
	}

	/**
	 * Wraps the built-in standard attributes for Value in a one-element sequence, using the
	 * byte-array overload of writeBuiltInStandardAttributes.
	 */
	protected final byte[] writeORAddress(byte[] Value)
	{
		byte[][] Lst = new byte[0][];
		system.fpc_initialize_array_dynarr(Lst, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Lst;
		SBUtils.setLength(tempArray, 1);
		Lst = tempArray[0];
		Lst[0] = writeBuiltInStandardAttributes(Value);
		return SBASN1.writeArraySequence(Lst);
	}

	/**
	 * Encodes one policy entry as a sequence of the policy OID and a sequence of qualifiers. A
	 * qualifier with a non-empty CPS URI is written as an OID plus a string with tag 22. Otherwise
	 * a user notice is written if it has an organization, explicit text or notice numbers, and a
	 * qualifier with none of these is skipped. The qualifier sequence is always appended, so a
	 * policy without usable qualifiers still gets an empty one.
	 */
	protected final byte[] writePolicyInformation(TElSinglePolicyInformation P)
	{
		TElByteArrayList Lst = new TElByteArrayList();
		TElByteArrayList TmpLst = new TElByteArrayList();
		TElByteArrayList InfoLst = new TElByteArrayList();
		try
		{
			Lst.add(SBASN1.writeOID(P.getPolicyIdentifier()));
			for (int I = 0, _ends = P.getQualifierCount() - 1; I <= _ends; I++)
			{
				TElSinglePolicyQualifier Q = P.getPolicyQualifier(I);
				String CPSURI = Q.getCPSURI();
				if ((CPSURI == null ? 0 : CPSURI.length()) > 0)
				{
					// InfoLst is shared across qualifiers and cleared before each use, so every
					// qualifier starts from an empty list.
					InfoLst.clear();
					InfoLst.add(SBASN1.writeOID(SBUtils.bytesOfString("\053\006\001\005\005\007\002\001")));
					InfoLst.add(SBASN1.writeStringPrimitive((byte) 22, Q.getCPSURI()));
					TmpLst.add(SBASN1.writeListSequence(InfoLst));
				}
				else
				{
					String Organization = Q.getUserNotice().getOrganization();
					String ExplicitText = Q.getUserNotice().getExplicitText();
					if ((Organization == null ? 0 : Organization.length()) > 0 || (ExplicitText == null ? 0 : ExplicitText.length()) > 0 || Q.getUserNotice().getNoticeNumbersCount() > 0)
					{
						InfoLst.clear();
						TElByteArrayList UserNoticeLst = new TElByteArrayList();
						TElByteArrayList NoticeRefLst = new TElByteArrayList();
						TElByteArrayList NoticeNumLst = new TElByteArrayList();
						try
						{
							InfoLst.add(SBASN1.writeOID(SBUtils.bytesOfString("\053\006\001\005\005\007\002\002")));
							// The notice reference is the organization followed by a sequence of
							// the notice numbers as integers. The explicit text follows as a
							// visible string.
							NoticeRefLst.add(SBASN1.writeStringPrimitive((byte) 22, Q.getUserNotice().getOrganization()));
							for (int J = 0, _ends1 = Q.getUserNotice().getNoticeNumbersCount() - 1; J <= _ends1; J++)
								NoticeNumLst.add(SBASN1.writeInteger(Q.getUserNotice().getNoticeNumber(J), (byte) 2));

							NoticeRefLst.add(SBASN1.writeListSequence(NoticeNumLst));
							UserNoticeLst.add(SBASN1.writeListSequence(NoticeRefLst));
							UserNoticeLst.add(SBASN1.writeVisibleString(Q.getUserNotice().getExplicitText()));
							InfoLst.add(SBASN1.writeListSequence(UserNoticeLst));
							TmpLst.add(SBASN1.writeListSequence(InfoLst));
						}
						finally
						{
							Object[] tempObject = new Object[]{UserNoticeLst};
							SBUtils.freeAndNil(tempObject);
							UserNoticeLst = (TElByteArrayList) tempObject[0];
							Object[] tempObject1 = new Object[]{NoticeRefLst};
							SBUtils.freeAndNil(tempObject1);
							NoticeRefLst = (TElByteArrayList) tempObject1[0];
							Object[] tempObject2 = new Object[]{NoticeNumLst};
							SBUtils.freeAndNil(tempObject2);
							NoticeNumLst = (TElByteArrayList) tempObject2[0];
						}
					}
				}
			}
			Lst.add(SBASN1.writeListSequence(TmpLst));
			return SBASN1.writeListSequence(Lst);
		}
		finally
		{
			// All three shared lists are freed in finally, also when encoding throws.
			Object[] tempObject3 = new Object[]{Lst};
			SBUtils.freeAndNil(tempObject3);
			Lst = (TElByteArrayList) tempObject3[0];
			Object[] tempObject4 = new Object[]{TmpLst};
			SBUtils.freeAndNil(tempObject4);
			TmpLst = (TElByteArrayList) tempObject4[0];
			Object[] tempObject5 = new Object[]{InfoLst};
			SBUtils.freeAndNil(tempObject5);
			InfoLst = (TElByteArrayList) tempObject5[0];
		}
	}

	/**
	 * Encodes Value as a printable string wrapped in a primitive with tag byte 97, placed inside a
	 * one-element sequence.
	 */
	protected final byte[] writeBuiltInStandardAttributes(String Value)
	{
		byte[][] Lst = new byte[0][];
		system.fpc_initialize_array_dynarr(Lst, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Lst;
		SBUtils.setLength(tempArray, 1);
		Lst = tempArray[0];
		byte[] Tmp = SBASN1.writePrintableString(Value);
		Lst[0] = SBASN1.writePrimitive((byte) 97, Tmp);
		return SBASN1.writeArraySequence(Lst);
	}

	/**
	 * Byte-array overload of the same encoding. The intermediate element is released after the
	 * outer sequence is built.
	 */
	protected final byte[] writeBuiltInStandardAttributes(byte[] Value)
	{
		byte[][] Lst = new byte[1][];
		system.fpc_initialize_array_dynarr(Lst, 0);
		byte[] Tmp = SBASN1.writePrintableString(Value);
		Lst[0] = SBASN1.writePrimitive((byte) 97, Tmp);
		byte[] result = SBASN1.writeArraySequence(Lst);
		byte[][] tempArray = new byte[1][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Lst[0];
		SBUtils.releaseArray(tempArray);
		Lst[0] = tempArray[0];
		return result;
	}

	/**
	 * Encodes a distribution point as a sequence of up to three optional parts, in the order name,
	 * reason flags, CRL issuer. Each part is written only when its bit in P.getIncluded() is set,
	 * and the name and CRL issuer also need a non-empty list. Lst grows by one slot per part, and
	 * the parts are released after the outer sequence is built.
	 */
	protected final byte[] writeDistributionPoint(TElDistributionPoint P)
	{
		byte[][] Lst = new byte[0][];
		system.fpc_initialize_array_dynarr(Lst, 0);
		byte[] Tmp = new byte[0];
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = Lst;
		SBUtils.setLength(tempArray, 0);
		Lst = tempArray[0];
		// 1 = distribution point name included
		if ((short) (P.getIncluded() & 1) == 1 && P.getName().getCount() > 0)
		{
			// The name is saved to a tag and encoded with the two-call sizing pattern. Its first
			// byte is then overwritten with 0xA0, and the result is wrapped once more under 0xA0.
			TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				P.getName().saveToTag(Tag);
				int Size = 0;
				byte[][] tempArray1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray1, 0);
				tempArray1[0] = Tmp;
				int[] sizeRef = new int[]{Size};
				Tag.saveToBuffer(tempArray1, sizeRef);
				Tmp = tempArray1[0];
				Size = sizeRef[0];
				byte[][] tempArray2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray2, 0);
				tempArray2[0] = Tmp;
				SBUtils.setLength(tempArray2, Size);
				Tmp = tempArray2[0];
				byte[][] tempArray3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray3, 0);
				tempArray3[0] = Tmp;
				int[] sizeRef1 = new int[]{Size};
				Tag.saveToBuffer(tempArray3, sizeRef1);
				Tmp = tempArray3[0];
				Size = sizeRef1[0];
				byte[][] tempArray4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray4, 0);
				tempArray4[0] = Tmp;
				SBUtils.setLength(tempArray4, Size);
				Tmp = tempArray4[0];
				Tmp[0] = (byte) 0xA0;
			}
			finally
			{
				Object[] tempObject = new Object[]{Tag};
				SBUtils.freeAndNil(tempObject);
				Tag = (TElASN1ConstrainedTag) tempObject[0];
			}
			byte[][][] tempArray5 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray5, 0);
			tempArray5[0] = Lst;
			SBUtils.setLength(tempArray5, 1);
			Lst = tempArray5[0];
			Lst[0] = SBASN1.writePrimitive((byte) 0xA0, Tmp);
		}
		// 4 = reason flags included
		if ((short) (P.getIncluded() & 4) == 4)
		{
			// Reason flags are remapped bit by bit into a 16-bit value B1; for example, flag 0x002
			// sets 0x0040 and flag 0x400 sets 0x8000. If B1 fits in one byte, one byte is encoded;
			// otherwise two bytes are encoded in little-endian order, so 0x8040 (flags 0x400 and
			// 0x002) becomes the bytes 0x40, 0x80.
			int B1 = 0;
			if ((P.getReasonFlags() & 0x400) == 0x400)
				B1 = (int)(B1 | 0x8000);
			if ((P.getReasonFlags() & 0x200) == 0x200)
				B1 = (int)(B1 | 0x0080);
			if ((P.getReasonFlags() & 0x001) == 0x001)
				B1 = (int)(B1 | 0x0001);
			if ((P.getReasonFlags() & 0x002) == 0x002)
				B1 = (int)(B1 | 0x0040);
			if ((P.getReasonFlags() & 0x004) == 0x004)
				B1 = (int)(B1 | 0x0020);
			if ((P.getReasonFlags() & 0x008) == 0x008)
				B1 = (int)(B1 | 0x0010);
			if ((P.getReasonFlags() & 0x010) == 0x010)
				B1 = (int)(B1 | 0x0008);
			if ((P.getReasonFlags() & 0x020) == 0x020)
				B1 = (int)(B1 | 0x0004);
			if ((P.getReasonFlags() & 0x040) == 0x040)
				B1 = (int)(B1 | 0x0002);
			if (B1 <= 0xFF)
				Tmp = SBASN1.writeBitString(SBUtils.getByteArrayFromByte((byte) (B1 & 0xFF)));
			else
				Tmp = SBASN1.writeBitString(SBUtils.getByteArrayFromWordLE((short) B1));

			// The first byte of the bit string encoding is replaced with 0x81, changing its
			// identifier byte in place.
			Tmp[0] = (byte) 0x81;
			byte[][][] tempArray6 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray6, 0);
			tempArray6[0] = Lst;
			SBUtils.setLength(tempArray6, (Lst != null ? Lst.length : 0) + 1);
			Lst = tempArray6[0];
			Lst[(Lst != null ? Lst.length : 0) - 1] = Tmp;
		}
		// 2 = CRL issuer included
		if ((short) (P.getIncluded() & 2) == 2 && P.getCRLIssuer().getCount() > 0)
		{
			// The CRL issuer goes through the same save-and-size steps as the name, with its first
			// byte set to 0xA2 and no extra wrapping.
			TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				P.getCRLIssuer().saveToTag(Tag);
				int Size = 0;
				byte[][] tempArray1 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray1, 0);
				tempArray1[0] = Tmp;
				int[] sizeRef = new int[]{Size};
				Tag.saveToBuffer(tempArray1, sizeRef);
				Tmp = tempArray1[0];
				Size = sizeRef[0];
				byte[][] tempArray2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray2, 0);
				tempArray2[0] = Tmp;
				SBUtils.setLength(tempArray2, Size);
				Tmp = tempArray2[0];
				byte[][] tempArray3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray3, 0);
				tempArray3[0] = Tmp;
				int[] sizeRef1 = new int[]{Size};
				Tag.saveToBuffer(tempArray3, sizeRef1);
				Tmp = tempArray3[0];
				Size = sizeRef1[0];
				byte[][] tempArray4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tempArray4, 0);
				tempArray4[0] = Tmp;
				SBUtils.setLength(tempArray4, Size);
				Tmp = tempArray4[0];
				Tmp[0] = (byte) 0xA2;
			}
			finally
			{
				Object[] tempObject = new Object[]{Tag};
				SBUtils.freeAndNil(tempObject);
				Tag = (TElASN1ConstrainedTag) tempObject[0];
			}
			byte[][][] tempArray5 = new byte[1][][];
			system.fpc_initialize_array_dynarr(tempArray5, 0);
			tempArray5[0] = Lst;
			SBUtils.setLength(tempArray5, (Lst != null ? Lst.length : 0) + 1);
			Lst = tempArray5[0];
			Lst[(Lst != null ? Lst.length : 0) - 1] = Tmp;
		}
		byte[] result = SBASN1.writeArraySequence(Lst);
		for (int i = 0, _ends = (Lst != null ? Lst.length : 0) - 1; i <= _ends; i++)
		{
			byte[][] tempArray7 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray7, 0);
			tempArray7[0] = Lst[i];
			SBUtils.releaseArray(tempArray7);
			Lst[i] = tempArray7[0];
		}
		return result;
	}

	/**
	 * Encodes the RSA public key as a bit string. The raw public key flag is set on FKeyMaterial
	 * before savePublic is called twice, once to learn Size and once to fill Blob. Blob is then
	 * trimmed to Size.
	 */
	protected final byte[] writeRSAPublicKey()
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
		EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
		EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] result;
		TSBInteger Size = new TSBInteger();
		byte[] Blob = new byte[0];
		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			((TElRSAKeyMaterial)(FKeyMaterial)).setRawPublicKey(true);
			FKeyMaterial.savePublic(Blob, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Blob;
			SBUtils.setLength(tempArray, TSBInteger.assign(Size));
			Blob = tempArray[0];
			FKeyMaterial.savePublic(Blob, 0, Size);
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Blob;
			SBUtils.setLength(tempArray1, TSBInteger.assign(Size));
			Blob = tempArray1[0];
			result = SBASN1.writeBitString(Blob);
		}
		return result;
	}

	/**
	 * Wraps the DSA public value Y, encoded as an integer, in a bit string; the temporary integer
	 * encoding is released afterwards.
	 */
	protected final byte[] writeDSAPublicKey()
	{
		byte[] result;
		
		if (!(FKeyMaterial instanceof TElDSAKeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			byte[] TmpBuf = SBASN1.writeInteger(SBUtils.cloneArray(((TElDSAKeyMaterial)(FKeyMaterial)).getY()), (byte) 2);
			result = SBASN1.writeBitString(TmpBuf);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = TmpBuf;
			SBUtils.releaseArray(tempArray);
			TmpBuf = tempArray[0];
		}
		return result;
	}

	/**
	 * The EC public key bytes are sized with two savePublic calls and go into the bit string
	 * directly, without an integer or octet string wrapper.
	 */
	protected final byte[] writeECPublicKey()
		throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
		EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] result;
		
		TSBInteger Size = new TSBInteger();
		byte[] Y = new byte[0];
		if (!(FKeyMaterial instanceof TElECKeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			((TElECKeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Y;
			SBUtils.setLength(tempArray, TSBInteger.assign(Size));
			Y = tempArray[0];
			((TElECKeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			result = SBASN1.writeBitString(Y);
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Y;
			SBUtils.releaseArray(tempArray1);
			Y = tempArray1[0];
		}
		return result;
	}

	/**
	 * The GOST 94 public bytes are wrapped first in an octet string and then in a bit string, and
	 * Y is released afterwards.
	 */
	protected final byte[] writeGOST94PublicKey()
		throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
		EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] result;
	
		TSBInteger Size = new TSBInteger();
		byte[] Y = new byte[0];
		if (!(FKeyMaterial instanceof TElGOST94KeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			((TElGOST94KeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Y;
			SBUtils.setLength(tempArray, TSBInteger.assign(Size));
			Y = tempArray[0];
			((TElGOST94KeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			result = SBASN1.writeBitString(SBASN1.writeOctetString(Y));
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Y;
			SBUtils.releaseArray(tempArray1);
			Y = tempArray1[0];
		}
		return result;
	}

	/**
	 * Same double wrapping as writeGOST94PublicKey, for GOST 2001 key material; Y is not released
	 * here.
	 */
	protected final byte[] writeGOST2001PublicKey()
		throws EElBuiltInCryptoProviderError, EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError,
		EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] result;
		TSBInteger Size = new TSBInteger();
		byte[] Y = new byte[0];
		if (!(FKeyMaterial instanceof TElGOST2001KeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			((TElGOST2001KeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Y;
			SBUtils.setLength(tempArray, TSBInteger.assign(Size));
			Y = tempArray[0];
			((TElGOST2001KeyMaterial)(FKeyMaterial)).savePublic(Y, 0, Size);
			result = SBASN1.writeBitString(SBASN1.writeOctetString(Y));
		}
		return result;
	}

	/**
	 * Y is encoded as an integer. The same variable is then reused to hold that encoding, which
	 * becomes the content of the bit string before Y is released.
	 */
	protected final byte[] writeDHPublicKey()
	{
		byte[] result;
		
		if (!(FKeyMaterial instanceof TElDHKeyMaterial))
			result = SBUtils.emptyArray();
		else
		{
			byte[] Y = SBUtils.cloneArray(((TElDHKeyMaterial)(FKeyMaterial)).getY());
			result = SBASN1.writeInteger(Y, (byte) 2);
			byte[][] tempArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray, 0);
			tempArray[0] = Y;
			SBUtils.releaseArray(tempArray);
			Y = tempArray[0];
			Y = result;
			result = SBASN1.writeBitString(Y);
			byte[][] tempArray1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tempArray1, 0);
			tempArray1[0] = Y;
			SBUtils.releaseArray(tempArray1);
			Y = tempArray1[0];
		}
		return result;
	}

	/**
	 * Encodes an RDN list as a sequence of one-attribute sets. Unlike writeIssuer and
	 * writeSubject, it writes every value as a printable string, ignoring stored tags and
	 * getUseUTF8. An empty list gives an empty sequence.
	 */
	protected final byte[] writeName(TElRelativeDistinguishedName Name)
	{
		byte[][] OutFields = new byte[0][];
		system.fpc_initialize_array_dynarr(OutFields, 0);
		byte[][] Fields = new byte[0][];
		system.fpc_initialize_array_dynarr(Fields, 0);
		byte[][] Tmp = new byte[0][];
		system.fpc_initialize_array_dynarr(Tmp, 0);
		byte[][][] tempArray = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray, 0);
		tempArray[0] = OutFields;
		SBUtils.setLength(tempArray, Name.getCount());
		OutFields = tempArray[0];
		byte[][][] tempArray1 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray1, 0);
		tempArray1[0] = Fields;
		SBUtils.setLength(tempArray1, 2);
		Fields = tempArray1[0];
		byte[][][] tempArray2 = new byte[1][][];
		system.fpc_initialize_array_dynarr(tempArray2, 0);
		tempArray2[0] = Tmp;
		SBUtils.setLength(tempArray2, 1);
		Tmp = tempArray2[0];
		for (int I = 0, _ends = Name.getCount() - 1; I <= _ends; I++)
		{
			Fields[0] = SBASN1.writeOID(Name.getOID(I));
			Fields[1] = SBASN1.writePrintableString(Name.getValue(I));
			Tmp[0] = SBASN1.writeArraySequence(Fields);
			OutFields[I] = SBASN1.writeSet(Tmp);
		}
		return SBASN1.writeArraySequence(OutFields);
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public byte[] getAltKeyID()
	{
		return FAltKeyID;
	}

	/**
	 * 32767, the initial value, means no preference.
	 */
	public int getPreferredHashAlgorithm()
	{
		return FPreferredHashAlg;
	}

	public boolean getPreserveKeyMaterial()
	{
		return FPreserveKeyMaterial;
	}

	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public void setPreferredHashAlgorithm(int __fpc_newval__)
	{
		FPreferredHashAlg = __fpc_newval__;
	}

	/**
	 * Read by generate and both setupAlgorithmIdentifiers overloads. Setting it to true requires
	 * FKeyMaterial to be present when generate runs.
	 */
	public void setPreserveKeyMaterial(boolean __fpc_newval__)
	{
		FPreserveKeyMaterial = __fpc_newval__;
	}

	public void setSaveDefaultASN1Tags(boolean __fpc_newval__)
	{
		FSaveDefaultASN1Tags = __fpc_newval__;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
