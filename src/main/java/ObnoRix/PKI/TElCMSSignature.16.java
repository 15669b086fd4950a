package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBRDN;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;
import ObnoRix.Base.TSBCertificateValidity;
import ObnoRix.Base.TSBProgressEvent;

import org.freepascal.rtl.TObject;

/**
 * Holds the attributes and validation data of one CMS signature, together with the handlers called
 * while signing, verifying and reporting progress.
 */
public class TElCMSSignature extends TObject
{
	protected final void raiseCancelledByUserException() throws EElCMSError
	{
		throw new EElCMSError("Cancelled by user");
	}

	protected final void raiseInternalException() throws EElCMSError
	{
		throw new EElCMSError("Internal error");
	}

	/**
	 * Returns true to continue and false when the progress handler asks to cancel. With no handler
	 * assigned, it always continues.
	 */
	protected final boolean doProgress(long Total, long Current)
	{
		boolean Cancel = false;
		
		if (FOnProgress.method.code != null) {
			Cancel = FOnProgress.invoke(this, Total, Current);
		}

		return !Cancel;
	}

	protected TSBCMSSignatureState FState;
	protected int FPublicKeyAlgorithm;
	protected java.util.Date FSigningTime;
	protected byte[] FContentType;
	protected TElCMSSignaturePolicy FSignaturePolicy;
	protected TElCMSSigningCertificate FSigningCertificate;
	protected TElCMSContentHints FContentHints;
	protected byte[] FContentIdentifier;
	protected TElCMSContentReference FContentReference;
	protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;
	protected TElCMSSignerLocation FSignerLocation;
	protected TElCMSCertificateRefs FCertificateRefs;
	protected TElCustomCertStorage FCertificateValues;
	protected TElCMSRevocationRefs FRevocationRefs;
	protected TElPKCS7Attributes FCustomSignedAttributes;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected TElCMSRevocationValues FRevocationValues;
	protected TElCMSSignerAttributes FSignerAttributes;
	protected boolean FUsePSS;
	protected boolean FUseCachedDigests;
	protected int FFingerprintAlgorithm;
	protected byte[] FMessageDigest;
	protected boolean FAuthenticodeMode;
	protected boolean FLiberalMode;
	protected TSBCMSAdvancedSignatureValidity FLastValidationResult;
	protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();
	protected TSBCMSBeforeVerifyEvent FOnBeforeVerify = new TSBCMSBeforeVerifyEvent();
	protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
	protected TSBCMSCertificateTrustedEvent FOnIsCertificateTrusted = new TSBCMSCertificateTrustedEvent();
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBCMSCRLNeededEvent FOnCRLNeeded = new TSBCMSCRLNeededEvent();
	protected TSBCMSOCSPResponseNeededEvent FOnOCSPResponseNeeded = new TSBCMSOCSPResponseNeededEvent();
	protected TSBCMSItemValidatedEvent FOnItemValidated = new TSBCMSItemValidatedEvent();
	protected int FSigningOptions;
	protected TSBCertificateValidity FValLastValidity;
	protected int FValLastReason;

	public TElCMSSignature()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getAuthenticodeMode()
	{
		return FAuthenticodeMode;
	}

	public TElCMSCertificateRefs getCertificateRefs()
	{
		return FCertificateRefs;
	}

	public TElCustomCertStorage getCertificateValues()
	{
		return FCertificateValues;
	}

	public TElCMSCommitmentTypeIndication getCommitmentTypeIndication()
	{
		return FCommitmentTypeIndication;
	}

	public TElCMSContentHints getContentHints()
	{
		return FContentHints;
	}

	public byte[] getContentIdentifier()
	{
		return FContentIdentifier;
	}

	public TElCMSContentReference getContentReference()
	{
		return FContentReference;
	}

	public byte[] getContentType()
	{
		return FContentType;
	}

	public TElPKCS7Attributes getCustomSignedAttributes()
	{
		return FCustomSignedAttributes;
	}

	public TElPKCS7Attributes getCustomUnsignedAttributes()
	{
		return FCustomUnsignedAttributes;
	}

	public int getFingerprintAlgorithm()
	{
		return FFingerprintAlgorithm;
	}

	public TSBCMSAdvancedSignatureValidity getLastValidationResult()
	{
		return FLastValidationResult;
	}

	public int getLastValidatorReason()
	{
		return FValLastReason;
	}

	public TSBCertificateValidity getLastValidatorValidity()
	{
		return FValLastValidity;
	}

	public boolean getLiberalMode()
	{
		return FLiberalMode;
	}

	public byte[] getMessageDigest()
	{
		return FMessageDigest;
	}

	/**
	 * Event getters return a deep copy, so changing the returned object does not change the stored
	 * handler.
	 */
	public TSBCMSBeforeSignEvent getOnBeforeSign()
	{
		TSBCMSBeforeSignEvent result = new TSBCMSBeforeSignEvent();
		FOnBeforeSign.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSBeforeVerifyEvent getOnBeforeVerify()
	{
		TSBCMSBeforeVerifyEvent result = new TSBCMSBeforeVerifyEvent();
		FOnBeforeVerify.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCRLNeededEvent getOnCRLNeeded()
	{
		TSBCMSCRLNeededEvent result = new TSBCMSCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCertificateNeededEvent getOnCertificateNeeded()
	{
		TSBCMSCertificateNeededEvent result = new TSBCMSCertificateNeededEvent();
		FOnCertificateNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSCertificateTrustedEvent getOnIsCertificateTrusted()
	{
		TSBCMSCertificateTrustedEvent result = new TSBCMSCertificateTrustedEvent();
		FOnIsCertificateTrusted.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSItemValidatedEvent getOnItemValidated()
	{
		TSBCMSItemValidatedEvent result = new TSBCMSItemValidatedEvent();
		FOnItemValidated.fpcDeepCopy(result);
		return result;
	}

	public TSBCMSOCSPResponseNeededEvent getOnOCSPResponseNeeded()
	{
		TSBCMSOCSPResponseNeededEvent result = new TSBCMSOCSPResponseNeededEvent();
		FOnOCSPResponseNeeded.fpcDeepCopy(result);
		return result;
	}

	public TSBProgressEvent getOnProgress()
	{
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public int getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}

	public TElCMSRevocationRefs getRevocationRefs()
	{
		return FRevocationRefs;
	}

	public TElCMSRevocationValues getRevocationValues()
	{
		return FRevocationValues;
	}

	public TElCMSSignaturePolicy getSignaturePolicy()
	{
		return FSignaturePolicy;
	}

	public TElCMSSignerAttributes getSignerAttributes()
	{
		return FSignerAttributes;
	}

	public TElCMSSignerLocation getSignerLocation()
	{
		return FSignerLocation;
	}

	public TElCMSSigningCertificate getSigningCertificate()
	{
		return FSigningCertificate;
	}

	public int getSigningOptions()
	{
		return FSigningOptions;
	}

	public java.util.Date getSigningTime()
	{
		return FSigningTime;
	}

	public TSBCMSSignatureState getState()
	{
		return FState;
	}

	public boolean getUseCachedDigests()
	{
		return FUseCachedDigests;
	}

	public boolean getUsePSS()
	{
		return FUsePSS;
	}

	public void setAuthenticodeMode(boolean newValue)
	{
		FAuthenticodeMode = newValue;
	}

	public void setCommitmentTypeIndication(TElCMSCommitmentTypeIndication newValue)
	{
		FCommitmentTypeIndication = newValue;
	}

	public void setFingerprintAlgorithm(int newValue)
	{
		FFingerprintAlgorithm = newValue;
	}

	public void setLiberalMode(boolean newValue)
	{
		FLiberalMode = newValue;
	}

	/**
	 * Event setters copy into the existing field instead of keeping newValue, so later changes to
	 * newValue are not seen. A null newValue throws NullPointerException.
	 */
	public void setOnBeforeSign(TSBCMSBeforeSignEvent newValue)
	{
		newValue.fpcDeepCopy(FOnBeforeSign);
	}

	public void setOnBeforeVerify(TSBCMSBeforeVerifyEvent newValue)
	{
		newValue.fpcDeepCopy(FOnBeforeVerify);
	}

	public void setOnCRLNeeded(TSBCMSCRLNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCRLNeeded);
	}

	public void setOnCertificateNeeded(TSBCMSCertificateNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnCertificateNeeded);
	}

	public void setOnIsCertificateTrusted(TSBCMSCertificateTrustedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnIsCertificateTrusted);
	}

	public void setOnItemValidated(TSBCMSItemValidatedEvent newValue)
	{
		newValue.fpcDeepCopy(FOnItemValidated);
	}

	public void setOnOCSPResponseNeeded(TSBCMSOCSPResponseNeededEvent newValue)
	{
		newValue.fpcDeepCopy(FOnOCSPResponseNeeded);
	}

	public void setOnProgress(TSBProgressEvent newValue)
	{
		newValue.fpcDeepCopy(FOnProgress);
	}

	public void setPublicKeyAlgorithm(int newValue)
	{
		FPublicKeyAlgorithm = newValue;
	}

	public void setSigningOptions(int newValue)
	{
		FSigningOptions = newValue;
	}

	public void setSigningTime(java.util.Date newValue)
	{
		FSigningTime = newValue;
	}

	public void setUseCachedDigests(boolean newValue)
	{
		FUseCachedDigests = newValue;
	}

	public void setUsePSS(boolean newValue)
	{
		FUsePSS = newValue;
	}

	/**
	 * Adds complete validation data to CMS signature. ReferencesOnly indicates
	 * whether only references should be built or full complete validation
	 * data is to be built.
	 * @param Chain Specifies the certificate chain to be added to the signature. 
	 * This chain must be complete up to self-signed certificate. 
	 * @param CRLs Specifies set of CRLs to add to the signature. 
	 * @param OCSPResponses Specifies set of OCSPResponses to add to the signature.
	 * @param ReferencesOnly If true, then only references to the validation 
	 * data are to be built, otherwise an actual values will be built.
	 */
	public final void addCompleteValidationData(TElCustomCertStorage Chain,
		TElMemoryCRLStorage CRLs, ArrayList OCSPResponses, boolean ReferencesOnly)
		throws EElCMSError
	{
		// Existing revocation refs and values are dropped and marked excluded first. If the chain
		// turns out to be incomplete, none are left included.
		FRevocationRefs.clear();
		FRevocationValues.clear();
		FRevocationRefs.setIncluded(false);
		FRevocationValues.setIncluded(false);
		
		ArrayList CertList = new ArrayList();
		ArrayList CRLList = new ArrayList();
		ArrayList OCSPList = new ArrayList();
		try
		{
			int index;
			// look up the certificate that issued the signer's certificate
			TElCertificateLookup Lookup = new TElCertificateLookup(null);
			try
			{
				Lookup.setOptions((short) 2);
				Lookup.getSubjectRDN().assign(getSigner().getIssuer());
				Lookup.setCriteria(2);
				index = Chain.findFirst(Lookup);
			}
			finally
			{
				// freeAndNil takes an array so that it can clear the slot. The slot is then read
				// back to mirror that clearing on the local variable.
				Object[] tempObjects6 = new Object[]{Lookup};
				SBUtils.freeAndNil(tempObjects6);
				Lookup = (TElCertificateLookup) tempObjects6[0];
			}

			if (!(index >= 0)) {
				throw new EElCMSError("Certificate chain is not complete");
			}
			
			ArrayList list = new ArrayList();
			// Entry 0 of CRLList and OCSPList holds the signer's revocation data: CRLs issued by
			// the signer's issuer, and OCSP responses for the signer checked against that issuer.
			for (int i = 0, I_end = CRLs.getCount() - 1; i <= I_end; i++) {
				if (SBRDN.compareRDN(CRLs.getCRL(i).getIssuer(), getSigner().getIssuer())) {
					list.add_2(CRLs.getCRL(i));
				}
			}

			CRLList.add_2(list);
			
			list = new ArrayList();
			for (int i = 0, I_end = OCSPResponses.getCount() - 1; i <= I_end; i++) {
				if (((TElOCSPResponse) OCSPResponses.getItem(i)).findResponse(getSigner(),
					Chain.getCertificate(index)) >= 0) {
					list.add_2(OCSPResponses.getItem(i));
				}
			}

			OCSPList.add_2(list);
			
			ArrayList ProcessedCerts = new ArrayList();
			try
			{
				// Walks from the signer's issuer up to a self-signed certificate. Each pass adds
				// one entry to CertList, CRLList and OCSPList, so entry i + 1 of the revocation
				// lists belongs to CertList entry i.
				while (true) {
					if (index >= 0) {
						// A certificate seen twice means the issuer links form a loop. Without
						// this check the walk would never end.
						if (ProcessedCerts.indexOf(Chain.getCertificate(index)) >= 0) {
							throw new EElCMSError("Bad certificate chain");
						}

						CertList.add_2(Chain.getCertificate(index));
						ProcessedCerts.add_2(Chain.getCertificate(index));
					}
					else
					{
						throw new EElCMSError("Certificate chain is not complete");
					}

					list = new ArrayList();
					for (int i = 0, I_end = CRLs.getCount() - 1; i <= I_end; i++) {
						// CRLs are matched to a certificate only by the issuer name in the CRL,
						// not by any key or signature check.
						if (SBRDN.compareRDN(CRLs.getCRL(i).getIssuer(), Chain.getCertificate(index).getIssuerRDN())) {
							list.add_2(CRLs.getCRL(i));
						}
					}

					CRLList.add_2(list);
					int newIndex = Chain.getIssuerCertificate(Chain.getCertificate(index));
					TElX509Certificate issuerCert;
					// When the issuer is not in Chain, issuerCert stays null for the OCSP match.
					// If the current certificate is not self-signed, the next pass then throws
					// because index is negative.
					if (newIndex < 0) {
						issuerCert = null;
					} else {
						issuerCert = Chain.getCertificate(newIndex);
					}
					
					list = new ArrayList();
					for (int i = 0, I_end = OCSPResponses.getCount() - 1; i <= I_end; i++)
					{
						if (((TElOCSPResponse) OCSPResponses.getItem(i)).findResponse(
							Chain.getCertificate(index), issuerCert) >= 0) {
							list.add_2(OCSPResponses.getItem(i));
						}
					}

					OCSPList.add_2(list);
					if (Chain.getCertificate(index).getSelfSigned()) {
						break;
					}

					index = newIndex;
				}
			}
			finally
			{
				Object[] tempObjects3 = new Object[]{ProcessedCerts};
				SBUtils.freeAndNil(tempObjects3);
				ProcessedCerts = (ArrayList) tempObjects3[0];
			}

			// The refs are marked included only after the whole chain walk has succeeded.
			FCertificateRefs.setIncluded(true);
			FRevocationRefs.setIncluded(true);
			
			// The first revocation ref covers the signer's own certificate and has no certificate
			// ref beside it, so there is always one more revocation ref than certificate refs. For
			// signer -> intermediate -> root, CertList is [intermediate, root], CRLList and
			// OCSPList hold 3 entries each, and the method adds 2 certificate refs and 3
			// revocation refs.
			index = FRevocationRefs.add();
			FRevocationRefs.getRevocationRef(index)
				.import_((ArrayList) CRLList.getItem(0), (ArrayList) OCSPList.getItem(0));
			
			for (int i = 0, I_end = CertList.getCount() - 1; i <= I_end; i++)
			{
				index = FCertificateRefs.add();
				FCertificateRefs.getCertID(index).import_((TElX509Certificate) CertList.getItem(i), 28929);
				index = FRevocationRefs.add();
				FRevocationRefs.getRevocationRef(index)
					.import_((ArrayList) CRLList.getItem(i + 1), (ArrayList) OCSPList.getItem(i + 1));
			}

			if (!ReferencesOnly) {
				FRevocationValues.setIncluded(true);
				for (int i = 0, I_end = CertList.getCount() - 1; i <= I_end; i++)
				{
					FCertificateValues.add((TElX509Certificate) CertList.getItem(i), true);
					ArrayList list1 = (ArrayList) CRLList.getItem(i);
					for (int j = 0, J_end = list1.getCount() - 1; j <= J_end; j++)
					{
						index = FRevocationValues.addCRL();
						FRevocationValues.getCRL(index).assign((TElCertificateRevocationList) list1.getItem(j));
					}

					ArrayList list2 = (ArrayList) OCSPList.getItem(i);
					for (int j = 0, J_end = list2.getCount() - 1; j <= J_end; j++)
					{
						index = FRevocationValues.addOCSPResponse();
						FRevocationValues.getOCSPResponse(index)
							.assign((TElOCSPResponse) list2.getItem(j));
					}
				}
			}
		}
		finally
		{
			Object[] tempObjects7 = new Object[]{CertList};
			SBUtils.freeAndNil(tempObjects7);
			CertList = (ArrayList) tempObjects7[0];
			Object[] tempObjects8 = new Object[]{CRLList};
			SBUtils.freeAndNil(tempObjects8);
			CRLList = (ArrayList) tempObjects8[0];
			Object[] tempObjects9 = new Object[]{OCSPList};
			SBUtils.freeAndNil(tempObjects9);
			OCSPList = (ArrayList) tempObjects9[0];
		}
	}

	/**
	 * Adds validation references and, unless ReferencesOnly is set, validation
	 * values for one certificate to the signature. On the first call Cert is
	 * expected to be null.
	 */
	public final void addCompleteValidationDataItem(TElX509Certificate Cert,
		TElMemoryCRLStorage CRLs, ArrayList OCSPResponses, boolean ReferencesOnly)
		throws EElCMSError
	{
		FCertificateRefs.setIncluded(true);
		FRevocationRefs.setIncluded(true);
		// Each call sets the flag again, so the ReferencesOnly value of the latest call decides
		// whether revocation values are included.
		FRevocationValues.setIncluded(!ReferencesOnly);
		// The first call is recognised by both ref lists being empty. It must pass a null Cert so
		// that its revocation ref stands for the signer, matching the layout built by
		// addCompleteValidationData.
		if ((FCertificateRefs.getCertIDCount() == 0) && (FRevocationRefs.getRefCount() == 0) 
			&& Cert != null) {
			throw new EElCMSError("Empty certificate object is expected on the first call to this method");
		}

		int idx = FRevocationRefs.add();
		// All given CRLs and OCSP responses go into this ref and into the values without filtering
		// by issuer. The caller must pass only items for this one certificate.
		FRevocationRefs.getRevocationRef(idx).import2(CRLs, OCSPResponses);
		if (Cert != null) {
			idx = FCertificateRefs.add();
			FCertificateRefs.getCertID(idx).import_(Cert, 28929);
		}

		if (!ReferencesOnly) {
			FRevocationValues.setIncluded(true);
			if (Cert != null) {
				FCertificateValues.add(Cert, true);
			}

			for (int j = 0, J_end = CRLs.getCount() - 1; j <= J_end; j++) {
				idx = FRevocationValues.addCRL();
				FRevocationValues.getCRL(idx).assign(CRLs.getCRL(j));
			}

			for (int j = 0, J_end = OCSPResponses.getCount() - 1; j <= J_end; j++)
			{
				idx = FRevocationValues.addOCSPResponse();
				FRevocationValues.getOCSPResponse(idx).assign((TElOCSPResponse) OCSPResponses.getItem(j));
			}
		}
	}
}
