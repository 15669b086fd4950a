/*
 * Wraps a signed CMS message. afterLoad turns each parsed signer into a TElCMSSignature in
 * FSignatures and reads the content type, the version and whether content is present. beforeSave
 * rebuilds the signer list from those wrappers, picks the version, and either writes the content
 * parts again or keeps the cached ones. reset and Destroy both free every wrapper through
 * clearSignatures. The static extract methods walk a signature tree recursively, through
 * countersignatures and timestamps, so certificates, CRLs and OCSP responses nested at any depth
 * can be gathered into stores the caller supplies.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElOCSPResponseStorage;
import ObnoRix.Base.TSBPKCS7ContentType;

import org.freepascal.rtl.system;

public class TElSignedCMSMessage extends TElCMSMessage
{
    /**
     * Cert storage reference set by setCertStorage; Destroy only drops this reference and never
     * frees the storage.
     */
    protected TElCustomCertStorage FCertStorage;
    /**
     * Holds one TElCMSSignature per signer, owned by this message: removeSignature,
     * clearSignatures and Destroy free the wrappers.
     */
    protected ArrayList FSignatures = new ArrayList();
    /**
     * Encapsulated content type OID; beforeSave writes it into the signed data and compares it
     * with the PKCS#7 data OID to choose the version.
     */
    protected byte/*unsigned*/ [] FContentType;
    /**
     * Zero means beforeSave chooses the version itself; any other value is written unchanged.
     */
    protected int FContentVersion;
    protected TElCMSContentHash FContentHash;
    /**
     * When true, beforeSave rewrites the content parts even for a loaded multipart message instead
     * of keeping its cached content.
     */
    protected boolean FSerializeContentOnUpdate;

    /**
     * These defaults describe attached content of the plain data type, with the version chosen
     * automatically at save time.
     */
    public TElSignedCMSMessage()
    {
        FDetached = false;
        FContentType = TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA);
        FContentVersion = 0;
        FContentHash = new TElCMSContentHash();
        FSerializeContentOnUpdate = false;
    }

    /**
     * Frees the wrappers, the list, the content hash and the content type array, but only forgets
     * FCertStorage, then runs the base cleanup.
     */
    public void Destroy()
    {
        clearSignatures();
        Object[] tmpObject0 = new Object[] {FSignatures};
        SBUtils.freeAndNil(tmpObject0);
        FSignatures = (ArrayList)tmpObject0[0];
        Object[] tmpObject1 = new Object[] {FContentHash};
        SBUtils.freeAndNil(tmpObject1);
        FContentHash = (TElCMSContentHash)tmpObject1[0];
        byte/*unsigned*/ [][] /* managed */ tmpArrayOf3 = new byte /*unsigned*/ [1][];
        system.fpc_initialize_array_dynarr(tmpArrayOf3, 0);
        tmpArrayOf3[0] = FContentType;
        SBUtils.releaseArray(tmpArrayOf3);
        FContentType = tmpArrayOf3[0];
        FCertStorage = null;
        super.Destroy();
    }

    protected void afterLoad() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        // Only the signed-data content type (ordinal 1) is accepted; any other type is rejected
        // before any wrapper is built.
        if (FMessage.getContentType().fpcOrdinal() != 1)
            throw new EElCMSError("No signed data found");
        // setupSignatureRefs appends, so wrappers for the loaded signers follow any that are
        // already in FSignatures.
        setupSignatureRefs();
        // An existing FContent is kept; otherwise the content is taken from the loaded signed
        // data.
        if (FContent == null)
            FContent = new TElCMSContent(FMessage.getSignedData());
        // Empty content counts as detached: a message whose content size is 0 loads with FDetached
        // true.
        if (FContent.getSize() != 0)
            FDetached = false;
        else
            FDetached = true;
        // Cloned, so later changes to the parsed message do not alter FContentType.
        FContentType = SBUtils.cloneArray(FMessage.getSignedData().getContentType());
        FContentVersion = FMessage.getSignedData().getVersion();
    }

    protected void beforeSave() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
        boolean V3SignerPresent = false;
        int signerIdx;

        // Signers are removed first so the saved list mirrors FSignatures exactly, with nothing
        // left over from a load.
        while (FMessage.getSignedData().getSignerCount() > 0)
            FMessage.getSignedData().removeSigner(0);
        int tmpFor11 = (int) (getSignatureCount() - 1);
        for (int i = 0; i <= tmpFor11; i++)
        {
            // Each wrapper prepares its PKCS#7 signer before that signer is copied into a fresh
            // slot in the signed data.
            getSignature(i).beforeSave();
            signerIdx = FMessage.getSignedData().addSigner();
            FMessage.getSignedData().getSigner(signerIdx).assign(getSignature(i).FPKCS7Signer);

            // Any issuer type other than ordinal 0 marks a V3 signer, which forces version 3 when
            // the version is chosen automatically.
            if (FMessage.getSignedData().getSigner(signerIdx).getIssuer().getIssuerType().fpcOrdinal() != 0)
                V3SignerPresent = true;
        }

        // Automatic choice: one signer with issuer type 0 and the data content type gives version
        // 1, while a non-zero issuer type or any other content type gives 3.
        if (FContentVersion == 0)
        {
            if ((V3SignerPresent) || (!SBUtils.compareContent(FContentType, TByteArrayConst.assign_2(SBPKCS7.SB_OID_PKCS7_DATA))))
                FMessage.getSignedData().setVersion(3);
            else
                FMessage.getSignedData().setVersion(1);
        }

        else
            FMessage.getSignedData().setVersion(FContentVersion);

        FMessage.getSignedData().setContentType(FContentType);
        // A loaded multipart message keeps its cached content bytes unless
        // FSerializeContentOnUpdate asks for re-serialization; new messages always take the else
        // branch.
        if ((!FNew) && (FMessage.getSignedData().getIsMultipart()) && (!FSerializeContentOnUpdate))
            FMessage.getSignedData().setPreserveCachedContent(true);
        else
    {
            FMessage.getSignedData().setPreserveCachedContent(false);
            // Old parts are cleared so the content is rebuilt only from the current content
            // sources.
            FMessage.getSignedData().clearContentParts();

            // Detached messages get no content parts and carry only their signatures.
            if (!getDetached())
            {
                int tmpFor12 = (int) (getContent().getSourceCount() - 1);
                for (int i = 0; i <= tmpFor12; i++)
                {
                    // signerIdx is reused here to hold the index of the newly added content part.
                    signerIdx = FMessage.getSignedData().addContentPart();
                    getContent().getSource(i).clone(FMessage.getSignedData().getContentPart(signerIdx));
                }
            }
        }
    }

    protected void reset()
    {
        // Skipped when FSignatures is null, so reset still works when there is no signature list.
        if (FSignatures != null)
            clearSignatures();
        super.reset();
        // After the base reset, the message is set back to empty signed data with version 0 and
        // the PKCS#7 data content type.
        FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
        FMessage.getSignedData().setVersion(0);
        FMessage.getSignedData().setContentType(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
    }

    public final int addSignature()
    {
        TElCMSSignature Sig;
        Sig = new TElCMSSignature(this);
        // Returns the new wrapper's index in FSignatures, which is the index getSignature and
        // removeSignature take.
        return FSignatures.add_2(Sig);
    }

    /**
     * Frees the wrapper before removing it, so any reference held elsewhere becomes invalid; later
     * indices shift down by one.
     */
    public final void removeSignature(int Index)
    {
        ((TElCMSSignature)FSignatures.getItem(Index)).Free();
        FSignatures.removeAt(Index);
    }

    /**
     * Frees every wrapper, then empties the list; a following beforeSave then writes no signers.
     */
    public final void clearSignatures()
    {
        int tmpFor13 = (int) (FSignatures.getCount() - 1);
        for (int i = 0; i <= tmpFor13; i++)
        {
            ((TElCMSSignature)FSignatures.getItem(i)).Free();
        }
        FSignatures.clear();
    }

    public final TElCMSSignature getSignature(int Index)
    {
        TElCMSSignature result;
        result = (TElCMSSignature)FSignatures.getItem(Index);
        return result;
    }

    public final int getSignatureCount()
    {
        int result;
        result = FSignatures.getCount();
        return result;
    }

    /**
     * Builds one wrapper per signer of the loaded signed data, each bound to that signer object,
     * in signer order.
     */
    protected void setupSignatureRefs()
    {
        TElCMSSignature Sig;

        int tmpFor14 = (int) (FMessage.getSignedData().getSignerCount() - 1);
        for (int i = 0; i <= tmpFor14; i++)
        {
            Sig = new TElCMSSignature(this, FMessage.getSignedData().getSigner(i));
            FSignatures.add_2(Sig);
        }
    }

    /**
     * Returns null instead of throwing when the message, its signed data or its certificate
     * storage is missing.
     */
    public TElCustomCertStorage getCertificates()
    {
        TElCustomCertStorage result;
        result = null;
        if ((FMessage != null) && (FMessage.getSignedData() != null) && (FMessage.getSignedData().getCertificates() != null))
            result = FMessage.getSignedData().getCertificates();
        return result;
    }

    /**
     * Uses the same null-returning chain as getCertificates, here for the CRL storage.
     */
    public TElMemoryCRLStorage getCRLs()
    {
        TElMemoryCRLStorage result;
        result = null;
        if ((FMessage != null) && (FMessage.getSignedData() != null) && (FMessage.getSignedData().getCRLs() != null))
            result = FMessage.getSignedData().getCRLs();
        return result;
    }

    public TElOCSPResponseStorage getOCSPResponses()
    {
        TElOCSPResponseStorage result;
        result = null;
        if ((FMessage != null) && (FMessage.getSignedData() != null) && (FMessage.getSignedData().getOCSPs() != null))
            result = FMessage.getSignedData().getOCSPs();
        return result;
    }

    /**
     * Exports the timestamp's own certificates, then recurses into each of its signatures, which
     * may hold further timestamps.
     */
    public static final void extractCertificatesFromTimestamp(CertificateExtractionVars parent, TElCMSTimestamp Tsp)
    {
        Tsp.FCertificates.exportTo(parent.Storage);

        int tmpFor15 = (int) (Tsp.getSignatureCount() - 1);
        for (int i = 0; i <= tmpFor15; i++)
        {
            extractCertificatesFromSignature(parent, Tsp.getSignature(i));
        }
    }

    /**
     * Collects certificates depth-first: the signature's certificate values, then those of every
     * countersignature, signature timestamp, validation timestamp and content timestamp, and
     * finally the certificates inside each OCSP response of its revocation values.
     */
    public static final void extractCertificatesFromSignature(CertificateExtractionVars parent, TElCMSSignature Sig)
    {
        Sig.getCertificateValues().exportTo(parent.Storage);

        int tmpFor16 = (int) (Sig.getCountersignatureCount() - 1);
        for (int i = 0; i <= tmpFor16; i++)
        {
            extractCertificatesFromSignature(parent, Sig.getCountersignature(i));
        }

        int tmpFor17 = (int) (Sig.getTimestampCount() - 1);
        for (int i = 0; i <= tmpFor17; i++)
        {
            extractCertificatesFromTimestamp(parent, Sig.getTimestamp(i));
        }

        int tmpFor18 = (int) (Sig.getValidationTimestampCount() - 1);
        for (int i = 0; i <= tmpFor18; i++)
        {
            extractCertificatesFromTimestamp(parent, Sig.getValidationTimestamp(i));
        }

        int tmpFor19 = (int) (Sig.getContentTimestampCount() - 1);
        for (int i = 0; i <= tmpFor19; i++)
        {
            extractCertificatesFromTimestamp(parent, Sig.getContentTimestamp(i));
        }

        int tmpFor20 = (int) (Sig.getRevocationValues().getOCSPResponseCount() - 1);
        for (int i = 0; i <= tmpFor20; i++)
        {
            Sig.getRevocationValues().getOCSPResponse(i).getCertificates().exportTo(parent.Storage);
        }
    }

    /**
     * Storage is not checked for null here, unlike in extractAllValidationElements; message-level
     * certificates are exported first when present, then each signature's tree.
     */
    public final void extractAllCertificates(TElCustomCertStorage Storage)
    {
        CertificateExtractionVars nestedVars = new CertificateExtractionVars();
        nestedVars.Storage = Storage;
        if (getCertificates() != null)
            getCertificates().exportTo(nestedVars.Storage);
        int tmpFor21 = (int) (getSignatureCount() - 1);
        for (int i = 0; i <= tmpFor21; i++)
        {
            extractCertificatesFromSignature(nestedVars, getSignature(i));
        }
    }

    /**
     * Works like extractCertificatesFromTimestamp, but certificate export is skipped when
     * parent.Storage is null, so a caller can collect only CRLs or OCSP responses.
     */
    public static final void extractElementsFromTimestamp(ValidationExtractionVars parent, TElCMSTimestamp Tsp)
    {
        if (parent.Storage != null)
            Tsp.FCertificates.exportTo(parent.Storage);

        int tmpFor22 = (int) (Tsp.getSignatureCount() - 1);
        for (int i = 0; i <= tmpFor22; i++)
        {
            extractElementsFromSignature(parent, Tsp.getSignature(i));
        }
    }

    /**
     * Walks countersignatures, signature timestamps and validation timestamps; content timestamps
     * are not visited on this path.
     */
    public static final void extractElementsFromSignature(ValidationExtractionVars parent, TElCMSSignature Sig)
    {
        if (parent.Storage != null)
            Sig.getCertificateValues().exportTo(parent.Storage);

        int tmpFor23 = (int) (Sig.getCountersignatureCount() - 1);
        for (int i = 0; i <= tmpFor23; i++)
        {
            extractElementsFromSignature(parent, Sig.getCountersignature(i));
        }

        int tmpFor24 = (int) (Sig.getTimestampCount() - 1);
        for (int i = 0; i <= tmpFor24; i++)
        {
            extractElementsFromTimestamp(parent, Sig.getTimestamp(i));
        }

        int tmpFor25 = (int) (Sig.getValidationTimestampCount() - 1);
        for (int i = 0; i <= tmpFor25; i++)
        {
            extractElementsFromTimestamp(parent, Sig.getValidationTimestamp(i));
        }

        // Revocation values are read only when marked as included; CRLs go into the CRL storage
        // one by one, and OCSP responses are appended to the list.
        if (Sig.getRevocationValues().getIncluded())
        {
            if (parent.Crls != null)
            {
                int tmpFor26 = (int) (Sig.getRevocationValues().getCRLCount() - 1);
                for (int i = 0; i <= tmpFor26; i++)
                    parent.Crls.add(Sig.getRevocationValues().getCRL(i));
            }

            if (parent.Ocsps != null)
            {
                int tmpFor27 = (int) (Sig.getRevocationValues().getOCSPResponseCount() - 1);
                for (int i = 0; i <= tmpFor27; i++)
                    parent.Ocsps.add_2(Sig.getRevocationValues().getOCSPResponse(i));
            }
        }
    }

    /**
     * Any target may be null to skip that kind of element; for example, passing only Crls gathers
     * the message-level CRLs plus those included in each signature, with no certificate or OCSP
     * export.
     */
    public final void extractAllValidationElements(TElCustomCertStorage Storage, TElMemoryCRLStorage Crls, ArrayList Ocsps)
    {
        ValidationExtractionVars nestedVars = new ValidationExtractionVars();
        nestedVars.Ocsps = Ocsps;
        nestedVars.Crls = Crls;
        nestedVars.Storage = Storage;
        if ((nestedVars.Storage != null) && (getCertificates() != null))
            getCertificates().exportTo(nestedVars.Storage);

        if ((nestedVars.Crls != null) && (getCRLs() != null))
            getCRLs().exportTo(nestedVars.Crls);

        if ((nestedVars.Ocsps != null) && (getOCSPResponses() != null))
        {
            // Message-level OCSP responses are appended first, so in Ocsps they come before any
            // taken from signatures.
            int tmpFor28 = (int) (getOCSPResponses().getCount() - 1);
            for (int i = 0; i <= tmpFor28; i++)
                nestedVars.Ocsps.add_2(getOCSPResponses().getResponse(i));
        }

        int tmpFor29 = (int) (getSignatureCount() - 1);
        for (int i = 0; i <= tmpFor29; i++)
        {
            extractElementsFromSignature(nestedVars, getSignature(i));
        }
    }

    /**
     * Only the reference is kept; the storage is neither copied nor owned.
     */
    public final void setCertStorage(TElCustomCertStorage Value)
    {
        if (FCertStorage != Value)
            FCertStorage = Value;
    }

    /**
     * Reports false when no message exists; setUseImplicitContent likewise does nothing in that
     * case.
     */
    public final boolean getUseImplicitContent()
    {
        boolean result;
        if (FMessage == null)
            result = false;
        else
            result = FMessage.getUseImplicitContent();
        return result;
    }

    public final void setUseImplicitContent(boolean Value)
    {
        if (FMessage != null)
            FMessage.setUseImplicitContent(Value);
    }
    
    public TElCustomCertStorage getCertStorage() { return FCertStorage; }
    
    public byte /*unsigned*/ []  getContentType() { return FContentType; }
    
    public int getContentVersion() { return FContentVersion; }
    
    public boolean getSerializeContentOnUpdate() { return FSerializeContentOnUpdate; }
    
    /**
     * Stores the given array itself, unlike afterLoad, which clones it.
     */
    public void setContentType(byte /*unsigned*/ [] value) {  FContentType = value; }
    
    /**
     * Zero restores the automatic version choice in beforeSave.
     */
    public void setContentVersion(int value) {  FContentVersion = value; }
    
    public void setSerializeContentOnUpdate(boolean value) {  FSerializeContentOnUpdate = value; }
    
    public static void fpc_init_typed_consts_helper()
    {
    }

    // fpc: initialization section
    static
    {
        TElSignedCMSMessage.fpc_init_typed_consts_helper();
    }
}
