package ObnoRix.PKI;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;
import ObnoRix.Base.TSBCMSSignatureValidity;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject 
{
    protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
    protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
    protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
    protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
    protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
    protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
    protected TElPKCS7Signer FPKCS7Signer;
    protected TObject FSubject;
    protected TSBCMSSignatureState FState;
    protected boolean FUseCachedDigests;
    protected TElCustomCertStorage FInternalCertStorage;
    protected TElCustomCertStorage FInternalTrustedCertStorage;

    /**
     * Validates this signature over whatever FSubject holds and returns csvGeneralFailure unless
     * the state ordinal is 0. The caller's certificate-needed handler is deep-copied so the lookup
     * below works on its own copy.
     */
    protected final TSBCMSSignatureValidity internalValidate(TSBCMSCertificateNeededEvent AHandler)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElCMSError,
            EElPKCS11CryptoProviderError, ClassNotFoundException
    {
        try
        {
            $SBCMS$$_fpc_nestedvars$779 holder = new $SBCMS$$_fpc_nestedvars$779();
            TSBCMSCertificateNeededEvent CertNeededHandler = new TSBCMSCertificateNeededEvent();
            AHandler.fpcDeepCopy(CertNeededHandler);
            byte[] ActualDigest = new byte[0];
            byte[] EncDigest = new byte[0];
            byte[] Digest = new byte[0];
            boolean Bypass = false;
            TSBCMSSignatureValidity result = TSBCMSSignatureValidity.csvGeneralFailure;
            // validation is only performed in the initial signature state
            if (FState.fpcOrdinal() == 0)
            {
                try
                { 
                    // The subject decides what was signed: a parent signature's encrypted digest
                    // (countersignature), a timestamp's TSTInfo, or a signed message's content.
                    // For any other subject ActualDigest stays empty.
                    if (!(FSubject instanceof TElCMSSignature))
                    {
                        if (!(FSubject instanceof TElCMSTimestamp))
                        {
                            if (FSubject instanceof TElSignedCMSMessage)
                            {
                                // With caching off, the empty digest forces the content to be
                                // hashed again below.
                                if (!this.FUseCachedDigests)
                                {
                                    ActualDigest = new byte[0];
                                }
                                else
                                {
                                    ActualDigest = ((TElSignedCMSMessage) FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                                }
                                if ((ActualDigest != null ? ActualDigest.length : 0) == 0)
                                {
                                    ActualDigest = calculateDigest(((TElSignedCMSMessage) FSubject).FContent);
                                    // Only a non-empty digest is cached, so a failed hash is
                                    // retried on the next validation rather than reused.
                                    if ((ActualDigest != null ? ActualDigest.length : 0) > 0)
                                    {
                                        ((TElSignedCMSMessage) FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), ActualDigest);
                                    }
                                }
                            }
                        }
                        else
                        {
                            ActualDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSTimestamp) FSubject).FTSTInfo);
                        }
                    }
                    else
                    {
                        ActualDigest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature) FSubject).FPKCS7Signer.getEncryptedDigest());
                    }
                    // Without authenticated attributes the signature covers the content digest
                    // itself.
                    if (FPKCS7Signer.getAuthenticatedAttributes().getCount() <= 0)
                    {
                        Digest = SBUtils.cloneArray(ActualDigest);
                    }
                    else
                    {
                        // The first message-digest attribute wins. If none is present, Digest
                        // keeps the empty array it started with before being decoded and compared.
                        for (int i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++)
                        {
                            if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i), TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST)))
                            {
                                if (FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() <= 0)
                                {
                                    Digest = SBUtils.emptyArray();
                                }
                                else
                                {
                                    Digest = SBUtils.cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0));
                                }
                                break;
                            }
                        }
                        // A stored digest that differs from the recomputed one marks the signature
                        // invalid at once, and the signer certificate is never looked up.
                        if (!SBUtils.compareContent($internalValidate$2111$decodeDigest(holder, Digest), ActualDigest))
                        {
                            result = TSBCMSSignatureValidity.csvInvalid;
                            Bypass = true;
                        }
                        else
                        {
                            // Once the stored digest matches, the value actually checked against
                            // the signature is the hash of the encoded authenticated attributes,
                            // not of the content.
                            Digest = calculateDigest(FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
                        }
                    }
                    if (!Bypass)
                    {
                        TElX509Certificate Cert = findSigningCertificate(CertNeededHandler);
                        TElPublicKeyCrypto Crypto = null;
                        if (Cert != null)
                        {
                            TElPublicKeyCryptoFactory PKCryptoFactory = new TElPublicKeyCryptoFactory(null);
                            try
                            { 
                                Crypto = PKCryptoFactory.createInstance(FPKCS7Signer.getDigestEncryptionAlgorithm());
                                if (Crypto == null)
                                {
                                    throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(FPKCS7Signer.getDigestEncryptionAlgorithm())}));
                                }
                                Crypto.setKeyMaterial(Cert.getKeyMaterial());
                                // The verifier receives a precomputed hash, so the hash algorithm
                                // must be set for it to match the signed value.
                                Crypto.setInputIsHash(true);
                                Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
                                // In Authenticode mode the algorithm prefix is used for every
                                // subject except a parent signature.
                                if (Crypto instanceof TElRSAPublicKeyCrypto && this.getAuthenticodeMode())
                                {
                                    ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(!(FSubject instanceof TElCMSSignature));
                                }
                                // This algorithm never takes the prefix. The cast assumes the
                                // factory returned an RSA crypto object for this OID.
                                if (SBUtils.compareContent(FPKCS7Signer.getDigestEncryptionAlgorithm(), TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)))
                                {
                                    ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(false);
                                }
                                // The handler may reconfigure the crypto object before the check
                                // runs.
                                if (((TSBCMSBeforeVerifyEvent) this.FOnBeforeVerify).method.code != null)
                                {
                                    ((TSBCMSBeforeVerifyEvent) this.FOnBeforeVerify).invoke(this, Crypto);
                                }
                                EncDigest = SBUtils.cloneArray(FPKCS7Signer.getEncryptedDigest());
                                {
                                    // Ordinals 0 to 3 map to valid, invalid, signer not found and
                                    // general failure. Any other value leaves result at
                                    // csvGeneralFailure.
                                    switch (Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0, EncDigest, 0, EncDigest != null ? EncDigest.length : 0).fpcOrdinal())
                                    {
                                        case 0:
                                            {
                                                result = TSBCMSSignatureValidity.csvValid;
                                                break;
                                            }
                                        case 1:
                                            {
                                                result = TSBCMSSignatureValidity.csvInvalid;
                                                break;
                                            }
                                        case 2:
                                        {
                                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                                            break;
                                        }
                                        case 3:
                                        {
                                            result = TSBCMSSignatureValidity.csvGeneralFailure;
                                            break;
                                        }
                                    }
                                }
                            }
                            finally
                            {
                                // Both objects are freed on every path, including the
                                // unsupported-algorithm exception.
                                SBUtils.freeAndNil(new Object[]{Crypto});
                                SBUtils.freeAndNil(new Object[]{PKCryptoFactory});
                            }
                        }
                        else
                        {
                            result = TSBCMSSignatureValidity.csvSignerNotFound;
                        }
                    }
                }
                finally
                {
                    SBUtils.releaseArrays(new byte[][]{ActualDigest}, new byte[][]{EncDigest}, new byte[][]{Digest});
                }
            }
            return result;
        }
        catch (Throwable undeclared)
        {
            // Lets exceptions not listed in the throws clause pass through unchanged.
            throw rethrow$(undeclared);
        }
    }

    /**
     * The internal storage is searched before the event is raised. A certificate supplied by the
     * event is added once, so later lookups are answered from storage.
     */
    protected final TElX509Certificate handleChildrenCertificateNeeded(TObject Sender, TElCertificateLookup Lookup)
    {
        TElX509Certificate result = null;
        int Index = FInternalCertStorage.findFirst(Lookup);
        if (Index >= 0)
        {
            result = FInternalCertStorage.getCertificate(Index);
        }
        if (result == null)
        {
            if (((TSBCMSCertificateNeededEvent) this.FOnCertificateNeeded).method.code != null)
            {
                result = this.FOnCertificateNeeded.invoke(this, Lookup);
            }
            if (result != null && FInternalCertStorage != null && FInternalCertStorage.indexOf(result) < 0)
            {
                FInternalCertStorage.add(result, true);
            }
        }
        return result;
    }

    /**
     * The handler may overrule the incoming trust flag. Every certificate that ends up trusted is
     * stored once in the internal trusted storage.
     */
    protected final boolean handleChildrenIsCertificateTrusted(TObject Sender, TElX509Certificate Cert, boolean Trusted)
    {
        if (((TSBCMSCertificateTrustedEvent) this.FOnIsCertificateTrusted).method.code != null)
        {
            Trusted = this.FOnIsCertificateTrusted.invoke(this, Cert, Trusted);
        }
        if (Trusted && FInternalTrustedCertStorage.indexOf(Cert) < 0)
        {
            FInternalTrustedCertStorage.add(Cert, true);
        }
        boolean result = Trusted;
        return result;
    }

    /**
     * Returns null when no handler is assigned.
     */
    protected final TElCertificateRevocationList handleChildrenCRLNeeded(TObject Sender, TElCMSCRLValidatedID ID, TElX509Certificate Cert)
    {
        TElCertificateRevocationList result = null;
        if (((TSBCMSCRLNeededEvent) this.FOnCRLNeeded).method.code != null)
        {
            result = this.FOnCRLNeeded.invoke(this, ID, Cert);
        }
        return result;
    }

    /**
     * Returns null when no handler is assigned.
     */
    protected final TElOCSPResponse handleChildrenOCSPResponseNeeded(TObject Sender, TElCMSOCSPResponsesID ID, TElX509Certificate Cert)
    {
        TElOCSPResponse result = null;
        if (((TSBCMSOCSPResponseNeededEvent) this.FOnOCSPResponseNeeded).method.code != null)
        {
            result = this.FOnOCSPResponseNeeded.invoke(this, ID, Cert);
        }
        return result;
    }

    /**
     * Without a handler the incoming validity is returned unchanged.
     */
    protected final boolean handleChildrenItemValidated(TObject Sender, TSBCMSItemType ItemType, TObject Item, boolean Valid)
    {
        boolean result = Valid;
        if (((TSBCMSItemValidatedEvent) this.FOnItemValidated).method.code != null)
        {
            result = this.FOnItemValidated.invoke(this, ItemType, Item, Valid);
        }
        return result;
    }

    /**
     * Only notifies the handler. Its return value is discarded, so Valid[0] is never changed here.
     */
    public static final void $internalValidate$2111$doValidateItem($SBCMS$$_fpc_nestedvars$780 holder, TSBCMSItemType ItemType, TObject Item, final boolean[] Valid)
    {
        if (((TSBCMSItemValidatedEvent) holder.ItemValidatedHandler).method.code != null)
        {
            ((TSBCMSItemValidatedEvent) holder.ItemValidatedHandler).invoke(holder.$self, ItemType, Item, Valid[0]);
        }
    }

    /**
     * Embedded revocation values are searched first, and the first match wins. A CRL supplied by
     * the handler that does not match the ID is dropped, giving null.
     */
    public static final TElCertificateRevocationList $internalValidate$2111$findCRLByID($SBCMS$$_fpc_nestedvars$780 holder, TElCMSCRLValidatedID ID, TElX509Certificate CheckedCert)
    {
        TElCertificateRevocationList result = null;
        for (int i = 0; i <= holder.$self.getRevocationValues().getCRLCount() - 1; i++)
        {
            if (ID.crlMatches(holder.$self.getRevocationValues().getCRL(i)))
            {
                result = holder.$self.getRevocationValues().getCRL(i);
                break;
            }
        }
        if (result == null && ((TSBCMSCRLNeededEvent) holder.CRLNeededHandler).method.code != null)
        {
            result = ((TSBCMSCRLNeededEvent) holder.CRLNeededHandler).invoke(holder.$self, ID, CheckedCert);
            if (result != null && !ID.crlMatches(result))
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Embedded responses are searched first, and the first match wins. A response supplied by the
     * handler that does not match the ID is dropped, giving null.
     */
    public static final TElOCSPResponse $internalValidate$2111$findOCSPByID($SBCMS$$_fpc_nestedvars$780 holder, TElCMSOCSPResponsesID ID, TElX509Certificate CheckedCert)
    {
        TElOCSPResponse result = null;
        for (int i = 0; i <= holder.$self.getRevocationValues().getOCSPResponseCount() - 1; i++)
        {
            if (ID.ocspResponseMatches(holder.$self.getRevocationValues().getOCSPResponse(i)))
            {
                result = holder.$self.getRevocationValues().getOCSPResponse(i);
                break;
            }
        }
        if (result == null && ((TSBCMSOCSPResponseNeededEvent) holder.OCSPResponseNeededHandler).method.code != null)
        {
            result = ((TSBCMSOCSPResponseNeededEvent) holder.OCSPResponseNeededHandler).invoke(holder.$self, ID, CheckedCert);
            if (result != null && !ID.ocspResponseMatches(result))
            {
                result = null;
            }
        }
        return result;
    }

    /**
     * Returns true only when the CRL validates against the issuer and does not list the checked
     * certificate. In that case TimeToCheck moves back to the CRL's thisUpdate. Revoked starts
     * false on every call.
     */
    public static final boolean $internalValidate$2111$checkCertAgainstCRL($SBCMS$$_fpc_nestedvars$780 holder, final TElX509Certificate CheckedCert, final TElX509Certificate IssuerCert, final TElCertificateRevocationList Crl, final Date[] TimeToCheck, final boolean[] Revoked)
    {
        boolean result = false;
        Revoked[0] = false;
        boolean Valid;
        if (Crl.validate(IssuerCert) != 0)
        {
            Valid = false;
        }
        else
        {
            Valid = true;
        }
        // With option bit 4, the CRL must also have been issued strictly inside the issuer
        // certificate's validity period.
        if (Valid && (short) (holder.Options & 4) == 4)
        {
            if ((Crl.getThisUpdate().compareTo(IssuerCert.getValidFrom()) <= 0) || (Crl.getThisUpdate().compareTo(IssuerCert.getValidTo()) >= 0))
            {
                Valid = false;
            }
            else
            {
                Valid = true;
            }
        }
        final TSBCMSItemType citCRL = TSBCMSItemType.citCRL;
        final boolean[] validHolder = {Valid};
        // Observers are told the outcome but cannot change it, so validHolder[0] still equals
        // Valid.
        $internalValidate$2111$doValidateItem(holder, citCRL, Crl, validHolder);
        if (validHolder[0])
        {
            int Index = Crl.indexOf(CheckedCert);
            // This branch is taken when the certificate is listed, or when option bit 4 is set and
            // thisUpdate is at or before TimeToCheck. Either way the result stays false.
            if ((Crl.getThisUpdate().compareTo(TimeToCheck[0]) <= 0) && ((short) (holder.Options & 4) != 0) || (Index >= 0))
            {
                if (Index >= 0)
                {
                    // A revocation dated after TimeToCheck does not count. For example, with
                    // TimeToCheck at 10:00, a revocation at 09:00 sets Revoked and one at 11:00
                    // does not.
                    if (Crl.tElCertificateRevocationList$Items$public$getter$330(Index).getRevocationDate().compareTo(TimeToCheck[0]) > 0)
                    {
                        Revoked[0] = false;
                    }
                    else
                    {
                        Revoked[0] = true;
                    }
                    // When the certificate is not listed, the unlisted case falls through with
                    // Revoked false and TimeToCheck unchanged.
                    TimeToCheck[0] = Crl.getThisUpdate();
                }
            }
            else
            {
                result = true;
                TimeToCheck[0] = Crl.getThisUpdate();
            }
        }
        return result;
    }
}
