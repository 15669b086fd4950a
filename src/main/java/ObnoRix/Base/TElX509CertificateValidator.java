package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Validates X.509 certificates: builds the certificate chain and checks validity periods,
 * CA constraints, signatures and revocation status through CRLs and OCSP responses.
 */
public class TElX509CertificateValidator extends TObject 
{
	/**
	 * Storages of certificates refused outright; internalValidate marks a certificate found in any
	 * of them with reason bit 0x800 and, unless FValidateInvalidCertificates is set, skips its
	 * remaining checks. The list holds references to the caller's storages.
	 */
	protected ArrayList FBlockedCertificates; 
	/**
	 * Issuers obtained through Authority Information Access retrieval in findCA or through the
	 * CA-certificate-needed event; findCA searches it after the trusted and known storages, so a
	 * downloaded issuer is not fetched again. An issuer found here is not reported as trusted.
	 */
	protected TElMemoryCertStorage FCachedCACertificates; 
	/**
	 * Certificates that passed with an overall cvOk result; checkIfTrusted, findCA and
	 * findSignerCertificate treat a hit here as trusted, so a later chain can stop at such a
	 * certificate. It survives between validate calls; passing resetCertificateCache as true
	 * empties it.
	 */
	protected TElMemoryCertStorage FCheckedCertificates ; 
	/**
	 * Certificates imported from the validated certificate's own chain; validate clears it at the
	 * start of a run, and findCA reports an issuer found here as trusted.
	 */
	protected TElMemoryCertStorage FChainCertificates; 
	protected boolean FCheckCRL; 
	protected boolean FCheckOCSP; 
	protected boolean FCheckValidityPeriodForTrusted ; 
	protected TElCRLManager FCRLManager; 
	protected ArrayList FCRLRetrievers ; 
	protected ArrayList FOCSPClients ; 
	/**
	 * When true, trusted certificates do not end the climb: their revocation is checked and their
	 * issuers are looked up like those of untrusted ones. Default true.
	 */
	protected boolean FForceCompleteChainValidationForTrusted ; 
	/**
	 * When true, self-signed certificates also go through the CRL and OCSP checks; otherwise
	 * revocation runs only for certificates that are not self-signed. Default true.
	 */
	protected boolean FForceRevocationCheckForRoot; 
	/**
	 * Used in findMatchingOCSP: lets a stored response whose signer was not issued under the CA's
	 * subject name still match, provided the signer lists OCSP signing as its only extended key
	 * usage.
	 */
	protected boolean FIgnoreBadOCSPChains; 
	protected boolean FIgnoreCABasicConstraints ; 
	protected boolean FIgnoreCAKeyUsage ; 
	protected boolean FIgnoreCANameConstraints; 
	protected boolean FIgnoreRevocationKeyUsage; 
	protected boolean FIgnoreSSLKeyUsage ; 
	protected boolean FImplicitlyTrustSelfSignedCertificates; 
	/**
	 * Storages searched for issuers and signers after the trusted ones; a hit here does not make
	 * the issuer trusted, so its own chain is still climbed.
	 */
	protected ArrayList FKnownCertificates ; 
	/**
	 * Storages of CRLs that retrieveCRLs consults after the shared CRL cache and before any
	 * download.
	 */
	protected ArrayList FKnownCRLs; 
	/**
	 * Copies of OCSP responses added through addKnownOCSPResponses; the validator owns these
	 * copies and frees them in clearKnownOCSPResponses.
	 */
	protected ArrayList FKnownOCSPResponses ; 
	/**
	 * When true, retrieveCRLs adds a distribution point built from the issuer name after the
	 * certificate's own ones, and performCRLCheck then expects a CRL even for certificates without
	 * distribution points.
	 */
	protected boolean FLookupCRLByNameIfDPNotPresent; 
	protected boolean FMandatoryCRLCheck ; 
	protected boolean FMandatoryOCSPCheck; 
	/**
	 * Applies only when neither FMandatoryCRLCheck nor FMandatoryOCSPCheck is set: a certificate
	 * then fails when each revocation source expected for it ended with its failure bit; with no
	 * source expected it does not fail on this account.
	 */
	protected boolean FMandatoryRevocationCheck; 
	protected boolean FOfflineMode; 
	protected TElOCSPClientManager FOCSPClientManager ; 
	protected TSBAfterCertificateValidationEvent FOnAfterCertificateValidation ; 
	protected TSBBeforeCertificateValidationEvent FOnBeforeCertificateValidation; 
	protected TSBCACertificateNeededEvent FOnCACertificateNeeded; 
	protected TSBCACertificateRetrievedEvent FOnCACertificateRetrieved; 
	protected TSBCertificateValidatorCRLErrorEvent FOnCRLError ; 
	protected TSBCRLNeededEvent FOnCRLNeeded; 
	protected TSBCRLRetrievedEvent FOnCRLRetrieved; 
	protected TSBCertificateValidatorOCSPErrorEvent FOnOCSPError; 
	protected TSBOCSPResponseSignerValidEvent FOnOCSPResponseSignerValid ; 
	protected TSBAfterCRLUseEvent FOnAfterCRLUse; 
	protected TSBAfterOCSPResponseUseEvent FOnAfterOCSPResponseUse; 
	protected TElCertificateRetrieverManager FCertRetrieverManager ; 
	protected ArrayList FCertificateRetrievers ; 
	protected TSBBeforeCertificateRetrieverUseEvent FOnBeforeCertificateRetrieverUse; 
	protected TSBBeforeCRLRetrieverUseEvent FOnBeforeCRLRetrieverUse; 
	protected TSBBeforeOCSPClientUseEvent FOnBeforeOCSPClientUse; 
	/**
	 * When true, performOCSPCheck loads the raw reply bytes into a new response instead of copying
	 * the client's parsed response.
	 */
	protected boolean FPromoteLongOCSPResponses; 
	protected boolean FSkipSubjectNameIfAltNameExists; 
	/**
	 * Order of the CRL and OCSP checks; internalValidate branches on its ordinal. Default
	 * rcpCheckBoth.
	 */
	protected TSBX509RevocationCheckPreference FRevocationCheckPreference ; 
	/**
	 * Tolerance in seconds, passed to addSeconds by findMatchingOCSP around a response's
	 * thisUpdate; default 60.
	 */
	protected int FRevocationMomentGracePeriod; 
	/**
	 * When true, checks keep running on a certificate already found invalid, so its reason bits
	 * collect further failures, and blocked certificates are still examined.
	 */
	protected boolean FValidateInvalidCertificates; 
	protected ArrayList FTrustedCertificates ; 
	/**
	 * Certificates, CRLs and OCSP responses under validation; each validating method pushes its
	 * object on entry and removes it in a finally block, and an object already present makes the
	 * method report failure or cvStorageError instead of recursing.
	 */
	protected ArrayList FValidationStack ; 
	/**
	 * Records of what the last run consulted, exposed through getUsedOCSPResponses, getUsedCRLs
	 * and getUsedCertificates; the OCSP entries are copies owned by the validator and freed by
	 * clearUsedValidationInfo.
	 */
	protected ArrayList FUsedOCSPResponses; 
	protected TElMemoryCRLStorage FUsedCRLs; 
	protected TElMemoryCertStorage FUsedCertificates; 

	/**
	 * True when the certificate equals an entry of any trusted storage or of FCheckedCertificates,
	 * so a certificate that passed an earlier run counts as trusted too. Each storage is scanned
	 * linearly by findCertificateInStorage.
	 */
	protected final boolean checkIfTrusted(TElX509Certificate certificate) 
	{
		boolean result;
		int i;
		result  = false;
		for (i = 0; i <= FTrustedCertificates.getCount() - 1; i++)
			if (findCertificateInStorage(certificate, ((TElCustomCertStorage)(FTrustedCertificates.getItem(i)))) > -1)
				return true;

		if (findCertificateInStorage(certificate, FCheckedCertificates) > -1)
			result = true;

		return result;
	}

	/**
	 * Frees every CRL retriever that getCRLRetriever remembered, then the list itself; the
	 * one-element array carries the field into freeAndNil and its result is written back to the
	 * field. Called from Destroy.
	 */
	protected final void deleteCRLRetrievers() 
	{
		int i;
		for (i = 0; i <= FCRLRetrievers.getCount() - 1; i++)
			((TElCustomCRLRetriever)(FCRLRetrievers.getItem(i))).Free();

		Object[] os = {FCRLRetrievers};
		SBUtils.freeAndNil(os);
		FCRLRetrievers = (ArrayList) os[0];
	}

	/**
	 * Same pattern as deleteCRLRetrievers, for the OCSP clients remembered by getOCSPClient.
	 */
	protected final void deleteOCSPClients() 
	{
		int i;
		for (i = 0; i <= FOCSPClients.getCount() - 1; i++)
			((TElOCSPClient)(FOCSPClients.getItem(i))).Free();

		Object[] os = {FOCSPClients};
		SBUtils.freeAndNil(os);
		FOCSPClients = (ArrayList) os[0];
	}

	/**
	 * Same pattern, for the certificate retrievers remembered by getCertificateRetriever.
	 */
	protected final void deleteCertificateRetrievers() 
	{
		int i;
		for (i = 0; i <= FCertificateRetrievers.getCount() - 1; i++)
			((TElCustomCertificateRetriever)(FCertificateRetrievers.getItem(i))).Free();

		Object[] os = {FCertificateRetrievers};
		SBUtils.freeAndNil(os);
		FCertificateRetrievers = (ArrayList) os[0];
	}

	/**
	 * Releases the list-valued state at destruction. The trusted, known, blocked and CRL lists are
	 * emptied through their clear methods, which do not free the caller's storages, before the
	 * list objects themselves are freed; known OCSP responses are validator-owned copies and are
	 * freed by clearKnownOCSPResponses.
	 */
	protected final void deleteStorages() 
	{
		Object[] os = {FCheckedCertificates};
		SBUtils.freeAndNil(os);
		FCheckedCertificates = (TElMemoryCertStorage) os[0];
		Object[] os1 = {FChainCertificates};
		SBUtils.freeAndNil(os1);
		FChainCertificates = (TElMemoryCertStorage) os1[0];
		Object[] os2 = {FCachedCACertificates};
		SBUtils.freeAndNil(os2);
		FCachedCACertificates = (TElMemoryCertStorage) os2[0];
		clearTrustedCertificates();
		Object[] os3 = {FTrustedCertificates};
		SBUtils.freeAndNil(os3);
		FTrustedCertificates = (ArrayList) os3[0];
		clearKnownCertificates();
		Object[] os4 = {FKnownCertificates};
		SBUtils.freeAndNil(os4);
		FKnownCertificates = (ArrayList) os4[0];
		clearBlockedCertificates();
		Object[] os5 = {FBlockedCertificates};
		SBUtils.freeAndNil(os5);
		FBlockedCertificates = (ArrayList) os5[0];
		clearKnownCRLs();
		Object[] os6 = {FKnownCRLs};
		SBUtils.freeAndNil(os6);
		FKnownCRLs = (ArrayList) os6[0];
		clearKnownOCSPResponses();
		Object[] os7 = {FKnownOCSPResponses};
		SBUtils.freeAndNil(os7);
		FKnownOCSPResponses = (ArrayList) os7[0];
	}

	/**
	 * Skips a certificate that indexOf already finds, so one met on several paths, for example as
	 * an issuer and as a CRL signer, is recorded once.
	 */
	protected final void addUsedCertificate(TElX509Certificate cert) 
	{
		if (FUsedCertificates.indexOf(cert) < 0)
			FUsedCertificates.add(cert, false);
	}

	/**
	 * Same de-duplication for CRLs passed through performCRLCheck.
	 */
	protected final void addUsedCRL(TElCertificateRevocationList crl) 
	{
		if (FUsedCRLs.indexOf(crl) < 0)
			FUsedCRLs.add(crl);
	}

	/**
	 * Compares by content with equalsTo and stores a fresh copy made with assign, because
	 * performOCSPCheck frees a downloaded response once its checks end; the copy is freed by
	 * clearUsedValidationInfo.
	 */
	protected final void addUsedOCSPResponse(TElOCSPResponse ocspResp) 
	{
		boolean exists;
		int i;
		TElOCSPResponse nr;
		exists  = false;
		for (i = 0; i <= FUsedOCSPResponses.getCount() - 1; i++)
		{
			if (((TElOCSPResponse)(FUsedOCSPResponses.getItem(i))).equalsTo(ocspResp))
			{
				exists = true;
				break;
			}
		}

		if (!exists)
		{
			nr = (TElOCSPResponse) (new TElOCSPResponse());
			nr.assign(ocspResp);
			FUsedOCSPResponses.add_2(nr);
		}
	}

	/**
	 * Empties the used lists before a new run; the certificate and CRL lists are only cleared,
	 * while the OCSP entries are copies owned here and are freed first.
	 */
	protected final void clearUsedValidationInfo() 
	{
		int i;
		FUsedCertificates.clear();
		FUsedCRLs.clear();

		for (i = 0; i <= FUsedOCSPResponses.getCount() - 1; i++)
			((TElOCSPResponse)(FUsedOCSPResponses.getItem(i))).Free();

		FUsedOCSPResponses.clear();
	}

	/**
	 * Compares the moment with validFrom and validTo as OLE automation date doubles. The two tests
	 * are independent, each failure sets its own reason bit and cvInvalid, and nothing here raises
	 * the validity back to cvOk, so an earlier failure survives.
	 */
	protected final void checkValidityPeriod(TElX509Certificate certificate, 
		java.util.Date validityMoment, TSBCertificateValidity[] validity, int[] reason) 
	{
		double vm;
		vm = SBUtils.dateTimeToOADate(validityMoment);

		// A moment whose OA date value is zero is replaced by the current UTC time.
		if (0 == vm)
			vm = SBUtils.dateTimeToOADate(SBUtils.utcNow());

		// Example: with validFrom next month and the moment today, bit 0x4 is set; with validTo
		// last week, bit 0x8 is set.
		if (SBUtils.dateTimeToOADate(certificate.getValidFrom()) > vm)
		{
			reason[0] = reason[0] | 0x00000004;
			validity[0] = TSBCertificateValidity.cvInvalid;
		}

		if (SBUtils.dateTimeToOADate(certificate.getValidTo()) < vm)
		{
			reason[0] = reason[0] | 0x00000008;
			validity[0] = TSBCertificateValidity.cvInvalid;
		}
	}

	/**
	 * True when the certificate equals an entry of any blocked storage; the first hit returns at
	 * once.
	 */
	protected final boolean certificateIsBlocked(TElX509Certificate certificate) 
	{
		boolean result;
		int i;
		result  = false;
		for (i = 0; i <= FBlockedCertificates.getCount() - 1; i++)
			if (findCertificateInStorage(certificate, ((TElCustomCertStorage)(FBlockedCertificates.getItem(i)))) != -1)
				return true;

		return result;
	}

	/**
	 * Returns the issuer of the certificate from the first source that has it and sets trusted
	 * when that source is FCheckedCertificates, FChainCertificates or a trusted storage. Order:
	 * additionalCertificates, checked, chain, trusted storages, known storages, cached CAs, then a
	 * download from the CA issuer locations of the Authority Information Access extension. Returns
	 * null when no source yields it.
	 */
	protected final TElX509Certificate findCA(TElCustomCertStorage additionalCertificates, 
		TElX509Certificate certificate, boolean[] trusted) throws EElUnicodeError 
	{
		TElX509Certificate result;
		int i;
		int j;
		int nameTypeOrdinal;
		TElAccessDescription accessDescription;
		TElGeneralName generalName;
		String url;
		TElCustomCertificateRetriever retriever;
		TElRDNConverter rdnConverter;
		TSBGeneralName loc;
		// trusted is cleared first so each return from an untrusted source leaves it false.
		trusted[0] = false;
		result  = null;
		if (additionalCertificates != null)
		{
			i = additionalCertificates.getIssuerCertificate(certificate);
			if (i != -1)
			{
				result = additionalCertificates.getCertificate(i);

				return result;
			}
		}

		i = FCheckedCertificates.getIssuerCertificate(certificate);
		if (i != -1)
		{
			result = FCheckedCertificates.getCertificate(i);
			trusted[0] = true;

			return result;
		}

		i = FChainCertificates.getIssuerCertificate(certificate);
		if (i != -1)
		{
			result = FChainCertificates.getCertificate(i);
			trusted[0] = true;

			return result;

		}

		for (j = 0; j <= FTrustedCertificates.getCount() - 1; j++)
		{
			i = ((TElCustomCertStorage)(FTrustedCertificates.getItem(j))).getIssuerCertificate(certificate);
			if (i != -1)
			{
				result = ((TElCustomCertStorage)(FTrustedCertificates.getItem(j))).getCertificate(i);
				trusted[0] = true;

				return result;
			}
		}

		for (j = 0; j <= FKnownCertificates.getCount() - 1; j++)
		{
			i = ((TElCustomCertStorage)(FKnownCertificates.getItem(j))).getIssuerCertificate(certificate);
			if (i != -1)
			{
				result = ((TElCustomCertStorage)(FKnownCertificates.getItem(j))).getCertificate(i);

				return result;
			}
		}

		i = FCachedCACertificates.getIssuerCertificate(certificate);
		if (i != -1)
		{
			result = FCachedCACertificates.getCertificate(i);
			return result;

		}

		// Authority Information Access: try to retrieve the CA certificate from its CA issuers locations
		if ((certificate.getExtensions().getIncluded() & 0x00002000) == 0x00002000)
		{
			// An Authority Information Access extension with no entries ends the search with null.
			if (certificate.getExtensions().getAuthorityInformationAccess().getCount() <= 0)
				return result;

			for (j = 0; j <= certificate.getExtensions().getAuthorityInformationAccess().getCount() - 1; j++)
			{
				accessDescription = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(j);
				// Only CA issuer entries are tried; entries with other access methods are passed
				// over.
				if (SBUtils.compareContent(accessDescription.getAccessMethod(), TByteArrayConst.assign_2(SBConstants.SB_OID_ACCESS_METHOD_CAISSUER)))
				{
					generalName = accessDescription.getAccessLocation();
					if (generalName != null)
					{
						url = "";
						// name type ordinal 2 is a directory name, 4 a URI
						nameTypeOrdinal = generalName.getNameType().fpcOrdinal();
						if (nameTypeOrdinal == 2)
						{
							rdnConverter = (TElRDNConverter) (new TElRDNConverter());
							try
							{
								rdnConverter.setSeparator(",");
								rdnConverter.setInsertSeparatorPrefix(false);
								url = rdnConverter.saveToDNString(generalName.getDirectoryName());
							}
							finally
							{
								SBUtils.freeAndNil(new Object[] {rdnConverter});
							}
						}
						else if (nameTypeOrdinal == 4)
							url = generalName.getUniformResourceIdentifier();

						// Entries whose name is neither a directory name nor a URI, or converts to
						// an empty string, are skipped.
						if ((url == null ? 0 : url.length()) == 0)
							continue;

						// getCertificateRetriever returns null in offline mode or when no
						// retriever supports the location; the before-use event may substitute a
						// retriever, and a null result skips the entry.
						retriever = getCertificateRetriever(generalName.getNameType(), url);
						loc = generalName.getNameType();
						TElCustomCertificateRetriever[] copy_retriever = new TElCustomCertificateRetriever[] {retriever};
						triggerBeforeCertificateRetrieverUse(certificate, loc, url, copy_retriever);
						retriever = copy_retriever[0];
						if (retriever == null)
							continue;

						// A retrieval exception is swallowed so the next entry can be tried; a
						// retrieved issuer goes into FCachedCACertificates, so a later search
						// finds it at the cached step without a download.
						try
						{
							result = retriever.retrieveCertificate(certificate, generalName.getNameType(), url);
							FCachedCACertificates.add(result, false);
						}
						catch (Throwable ee)
						{

						}

						// Stops at the first entry that produced a certificate, after raising the
						// retrieved event; a downloaded issuer is reported as untrusted.
						if (result != null)
						{
							triggerCACertificateRetrieved(certificate, generalName.getNameType(), url, result);
							return result;
						}

					}
				}
			}
		}

		return result;
	}

	/**
	 * Looks up the certificate whose subject matches signer, narrowed by subject key identifier
	 * when one is given. Sources and the trusted flag follow findCA's order (additional, checked,
	 * chain, trusted, known), without the cached-CA step and without any download. The lookup
	 * object is freed in finally on every path.
	 */
	protected final TElX509Certificate findSignerCertificate(TElCustomCertStorage additionalCertificates, 
		TElRelativeDistinguishedName signer, byte[] signerKeyIdentifier, boolean[] trusted) 
	{
		TElX509Certificate result;
		TElCertificateLookup lookup;
		int i;
		int j;
		result  = null;
		trusted[0] = false;
		lookup = new TElCertificateLookup(null);
		try
		{
			lookup.getSubjectRDN().assign(signer);
			lookup.setCriteria(0x00000002);
			lookup.setOptions((short) 0x0001);
			// An empty or null key identifier leaves the lookup on subject name alone; a non-empty
			// one adds criterion 0x80 and option 0x2.
			if ((signerKeyIdentifier != null ? signerKeyIdentifier.length : 0) > 0)
			{
				lookup.setSubjectKeyIdentifier(signerKeyIdentifier);
				lookup.setCriteria(lookup.getCriteria() | 0x00000080);
				lookup.setOptions((short)(lookup.getOptions() | 0x0002));
			}

			// With additionalCertificates null, i stays -1 and the search falls through to the
			// validator's own stores.
			i = -1;
			if (additionalCertificates != null)
				i = additionalCertificates.findFirst(lookup);
			if (i != -1)
				result = additionalCertificates.getCertificate(i);
			else
			{
				i = FCheckedCertificates.findFirst(lookup);
				if (i == -1)
				{
					i = FChainCertificates.findFirst(lookup);
					if (i == -1)
					{
						for (j = 0; j <= FTrustedCertificates.getCount() - 1; j++)
						{
							i = ((TElCustomCertStorage)(FTrustedCertificates.getItem(j))).findFirst(lookup);
							if (i != -1)
							{
								result = ((TElCustomCertStorage)(FTrustedCertificates.getItem(j))).getCertificate(i);
								trusted[0] = true;
								break;
							}
						}

						if (result == null)
							for (j = 0; j <= FKnownCertificates.getCount() - 1; j++)
							{
								i = ((TElCustomCertStorage)(FKnownCertificates.getItem(j))).findFirst(lookup);
								if (i != -1)
								{
									result = ((TElCustomCertStorage)(FKnownCertificates.getItem(j))).getCertificate(i);
									break;
								}
							}

					}
					else
					{
						result = FChainCertificates.getCertificate(i);
						trusted[0] = true;
					}

				}
				else
				{
					result = FCheckedCertificates.getCertificate(i);
					trusted[0] = true;
				}

			}

			return result;
		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {lookup});
		}

	}

	/**
	 * Linear search with equals; returns the index of the first match, or -1 when there is none,
	 * including for an empty storage.
	 */
	protected final int findCertificateInStorage(TElX509Certificate certificate, TElCustomCertStorage storage) 
	{
		int result;
		int i;
		result  = -1;
		for (i = 0; i <= storage.getCount() - 1; i++)
			if (certificate.equals(storage.getCertificate(i)))
			{
				result = i;
				return result;
			}

		return result;
	}

	/**
	 * Accepts a CRL when its signature checks out against the issuer certificate and that issuer
	 * is trusted or passes its own validation at the CRL's thisUpdate moment. The CRL sits on
	 * FValidationStack meanwhile, so a CRL met again while its own signer chain is being validated
	 * returns false at once.
	 */
	protected final boolean validateCRL(TElCustomCertStorage additionalCertificates, 
		TElCertificateRevocationList crl, java.util.Date validityMoment, int[] reason) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		boolean result;
		TElX509Certificate signer;
		boolean trusted;
		TSBCertificateValidity validity;
		result  = false;
		validity  = TSBCertificateValidity.cvInvalid;
		trusted  = false;
		if (FValidationStack.indexOf(crl) <= -1)
		{
			FValidationStack.add_2(crl);
			try
			{
				// When the extension under bit 0x1 of the included mask is present, its key
				// identifier narrows the signer search; otherwise the issuer name alone is used.
				if ((crl.getExtensions().getIncluded() & 0x00000001) == 0x00000001)
				{
					boolean[] copy_trusted = new boolean[] {trusted};
					signer = findSignerCertificate(additionalCertificates, 
						crl.getIssuer(), 
						crl.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier(), 
						copy_trusted);
					trusted = copy_trusted[0];
				}
				else
				{
					boolean[] copy_trusted = new boolean[] {trusted};
					signer = findSignerCertificate(additionalCertificates, crl.getIssuer(), SBUtils.emptyArray(), copy_trusted);
					trusted = copy_trusted[0];
				}

				// No signer found means the CRL is not accepted.
				if (signer != null)
				{
					// A non-zero result from crl.validate(signer) refuses the CRL before any
					// signer validation.
					if (crl.validate(signer) != 0)
						return result;
					else
					{
						// An untrusted signer is validated recursively without complete-chain
						// validation or cache reset; if it is already on the validation stack that
						// call is skipped, validity stays cvInvalid and the CRL is refused.
						if (!trusted)
						{
							if (!certificatePresentInStack(signer))
							{
								Date copy_crl_GetThisUpdate = crl.getThisUpdate();
								TSBCertificateValidity[] copy_validity = new TSBCertificateValidity[] {validity};
								int[] copy_reason = new int[] {reason[0]};
								internalValidate(signer, 
									additionalCertificates, 
									false, false, 
									copy_crl_GetThisUpdate, 
									copy_validity, 
									copy_reason);
								validity = copy_validity[0];
								reason[0] = copy_reason[0];
							}

							if (validity == TSBCertificateValidity.cvOk)
								result = true;
							// Example: a signer that validates to cvOk but has a key usage
							// extension (bit 0x4) without CRL signing is refused with reason bit
							// 0x400, unless FIgnoreRevocationKeyUsage is set.
							if (result && ((signer.getExtensions().getIncluded() & 0x00000004) == 0x00000004) && !(signer.getExtensions().getKeyUsage().getCRLSign()) && !FIgnoreRevocationKeyUsage)
							{
								validity = TSBCertificateValidity.cvInvalid;
								reason[0] = reason[0] | 0x00000400;
								result = false;
							}

						}
						else
							result = true;

					}
				}

			}
			finally
			{
				// Popped in finally so an exception while validating the signer does not leave the
				// CRL on the stack.
				FValidationStack.remove(crl);
			}
		}
		else
			validity = TSBCertificateValidity.cvStorageError;

		return result;
	}

	/**
	 * Checks the certificate against the CRLs gathered by retrieveCRLs. crlExistsForCert tells
	 * internalValidate whether a CRL was expected: always with name lookup on, otherwise only when
	 * the certificate has a distribution points extension. Failures set reason bit 0x80; the
	 * certificate becomes cvInvalid when revoked, when a mandatory check fails, or when retrieval
	 * throws EElValidationFailedInternalError.
	 */
	protected final void performCRLCheck(TElCustomCertStorage additionalCertificates, 
		TElX509Certificate certificate, TElX509Certificate caCertificate, java.util.Date validityMoment, 
		TSBCertificateValidity[] validity, int[] reason, boolean[] crlExistsForCert) 
		throws EElCertificateError, EElUnicodeError, 
			ClassNotFoundException 
	{
		TElCustomCRLStorage tempStorage;
		int i;
		String location;
		if (!getLookupCRLByNameIfDPNotPresent())
		{
			if (certificate.getExtensions() == null || certificate.getExtensions().getCRLDistributionPoints() == null || (certificate.getExtensions().getIncluded() & 0x00001000) == 0)
				crlExistsForCert[0] = false;
			else
				crlExistsForCert[0] = true;
		}
		else
			crlExistsForCert[0] = true;
		// A temporary storage collects the CRLs for this certificate and is freed in the outer
		// finally.
		tempStorage = (TElCustomCRLStorage) (new TElMemoryCRLStorage());
		try
		{
			try
			{
				int[] copy_reason = new int[] {reason[0]};
				location = retrieveCRLs(certificate, caCertificate, 
					tempStorage, validityMoment, 
					copy_reason);
				reason[0] = copy_reason[0];
			}
			catch (EElValidationFailedInternalError ve)
			{
				// retrieveCRLs throws this when a mandatory CRL could not be obtained from one of
				// the certificate's own distribution points; the certificate is then invalid and
				// no CRL is examined.
				validity[0] = TSBCertificateValidity.cvInvalid;
				reason[0] = reason[0] | 0x00000080;
				return;
			}

			// An expected but absent CRL is reported with code 1004 and marked with bit 0x80, yet
			// makes the certificate invalid only under FMandatoryCRLCheck, which leaves the OCSP
			// fallback in internalValidate open.
			if (crlExistsForCert[0])
				if (tempStorage.getCount() == 0)
				{
					triggerCRLError(certificate, location, null, 1004);
					reason[0] = reason[0] | 0x00000080;
					if (getMandatoryCRLCheck())
					{
						validity[0] = TSBCertificateValidity.cvInvalid;
						return;
					}

				}

			// Each gathered CRL is recorded as used before validation, so the used list also shows
			// CRLs that were then refused.
			for (i = 0; i <= tempStorage.getCount() - 1; i++)
			{
				TElCertificateRevocationList aCrl = tempStorage.getCRL(i);
				addUsedCRL(aCrl);
				int[] copy_reason = new int[] {reason[0]};
				boolean valid = validateCRL(additionalCertificates, aCrl, validityMoment, copy_reason);
				reason[0] = copy_reason[0];
				// A CRL that fails validateCRL is reported with code 1001; under a mandatory check
				// the loop stops with cvInvalid, otherwise the next CRL is tried.
				if (!valid)
				{
					triggerCRLError(certificate, location, null, 1001);
					reason[0] = reason[0] | 0x00000080;
					if (getMandatoryCRLCheck())
					{
						validity[0] = TSBCertificateValidity.cvInvalid;
						break;
					}

				}
				else
					try
					{
						// indexOf finds the certificate's entry; with no entry this CRL does not
						// revoke it.
						int ix = aCrl.indexOf(certificate);
						if (ix > -1)
						{
							TElRevocationItem revItem = aCrl.getItemsItem(ix);
							boolean revoked = true;
							// An entry whose reason code extension asks for removal from the CRL,
							// or carries reason value 0x0100, is not treated as a revocation.
							if ((revItem.getExtensions().getIncluded() & 0x00000001) == 0x00000001 && (revItem.getExtensions().getReasonCode().getRemoveFromCRL() || revItem.getExtensions().getReasonCode().getReason() == 0x0100))
								revoked = false;

							// Revocation counts when no moment is given or the revocation date is
							// not later than the moment. Example: revoked on the 10th with the
							// moment on the 9th is not counted; with the moment on the 11th the
							// certificate gets cvInvalid and bit 0x2, and the loop stops.
							if (revoked)
								if (SBUtils.isEmptyDateTime(validityMoment) || revItem.getRevocationDate().compareTo(validityMoment) <= 0)
								{
									triggerCRLError(certificate, location, null, 1005);
									validity[0] = TSBCertificateValidity.cvInvalid;
									reason[0] = reason[0] | 0x00000002;
									break;
								}

						}

					}
					finally
					{
						// The after-use event fires in finally for each CRL that validated,
						// including one that ended the loop.
						triggerAfterCRLUse(certificate, caCertificate, aCrl);
					}

			}

		}
		finally
		{
			// The temporary storage is freed on every exit, including the early returns above.
			SBUtils.freeAndNil(new Object[] {tempStorage});
		}

	}

	/**
	 * The stack also holds CRLs and OCSP responses, so only entries of the certificate type are
	 * compared, using equals.
	 */
	protected final boolean certificatePresentInStack(TElX509Certificate cert) 
	{
		boolean result;
		int i;
		result  = false;
		for (i = 0; i <= FValidationStack.getCount() - 1; i++)
			if (FValidationStack.getItem(i) instanceof TElX509Certificate) 
			if (((TElX509Certificate)(FValidationStack.getItem(i))).equals(cert))
				return true;

		return result;
	}

	/**
	 * Accepts an OCSP response when its signer is the CA itself, or a dedicated signer linked to
	 * the CA by issuer name, by the public key of the signer's issuer, by key identifier or by the
	 * signer-valid event. The signature must then verify, and the signer must be trusted or
	 * validate at the response's producedAt moment; a dedicated signer also needs suitable key
	 * usages. The response sits on FValidationStack meanwhile, so re-entry returns false.
	 */
	protected final boolean validateOCSP(TElCustomCertStorage additionalCertificates, 
		TElX509Certificate certificate, TElX509Certificate caCertificate, 
		TElOCSPResponse response, java.util.Date validityMoment, int[] reason) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		boolean result;
		TSBCertificateValidity validity;
		boolean trusted;
		byte[] test1;
		byte[] test2;
		TElX509Certificate signerCertificate;
		TElX509Certificate signersCA;
		boolean dedicatedOcspCert;
		result  = false;
		validity  = TSBCertificateValidity.cvInvalid;
		trusted  = false;
		test1 = SBUtils.emptyArray();
		test2 = SBUtils.emptyArray();
		if (FValidationStack.indexOf(response) <= -1)
		{
			FValidationStack.add_2(response);
			try
			{
				// When the CA signed the response directly, the CA is the signer and the
				// dedicated-signer key usage checks further down are not applied.
				if (!response.isSignerCertificate(caCertificate))
				{
					signerCertificate = response.getSignerCertificate();
					if (signerCertificate != null)
					{
						// A signer whose issuer name equals the CA's subject name, or the CA's own
						// issuer name, is linked by name and needs no further matching.
						boolean sameDn = SBRDN.compareRDN(signerCertificate.getIssuerRDN(), caCertificate.getSubjectRDN()) || SBRDN.compareRDN(signerCertificate.getIssuerRDN(), caCertificate.getIssuerRDN());
						boolean sameKeyId = false;
						boolean sameKey = false;
						if (!sameDn)
						{
							boolean[] copy_trusted = new boolean[] {trusted};
							signersCA = findCA(additionalCertificates, signerCertificate, copy_trusted);
							trusted = copy_trusted[0];
							// When the validator's sources lack the signer's issuer, the
							// certificates inside the response are searched, but only when it
							// carries more than one.
							if (signersCA == null && response.getCertificates().getCount() > 1)
							{
								TElMemoryCertStorage copy_response_GetCertificates = response.getCertificates();
								boolean[] copy_trusted2 = new boolean[] {trusted};
								signersCA = findCA(copy_response_GetCertificates, 
									signerCertificate, 
									copy_trusted2);
							}

							// the signer's issuer may carry the CA key under another name
							if (signersCA != null && caCertificate != null)
							{
								// The link holds when the signer's issuer and the CA carry the
								// same public key, compared byte by byte; both blobs are released
								// afterwards.
								byte[][] copy_test1 = new byte[][] {test1};
								signersCA.getPublicKeyBlob(copy_test1);
								test1 = copy_test1[0];
								byte[][] copy_test2 = new byte[][] {test2};
								caCertificate.getPublicKeyBlob(copy_test2);
								test2 = copy_test2[0];
								sameKey = SBUtils.compareMem(test1, test2);
								SBUtils.releaseArray(new byte[][] {test1});
								SBUtils.releaseArray(new byte[][] {test2});
							}

							// Key identifier link: the signer's authority key identifier (bit 0x1)
							// equals the CA's subject key identifier (bit 0x2).
							if (!sameKey)
								if ((signerCertificate.getExtensions().getIncluded() & 0x00000001) == 0x00000001 && (caCertificate.getExtensions().getIncluded() & 0x00000002) == 0x00000002 && SBUtils.compareContent(signerCertificate.getExtensions().getAuthorityKeyIdentifier().getValue(), caCertificate.getExtensions().getSubjectKeyIdentifier().getValue()))
									sameKeyId = true;

						}

						// With no link found, the signer-valid event decides, starting from false;
						// without a handler, or with a refusal, the signer is dropped and the
						// response refused below.
						if (!sameKeyId && !sameKey && !sameDn)
						{
							boolean[] copy_sameDn = new boolean[] {false};
							triggerOCSPResponseSignerValid(certificate, caCertificate, response, signerCertificate, copy_sameDn);
							sameDn = copy_sameDn[0];
							if (!sameDn)
								signerCertificate = null;
						}

					}

					dedicatedOcspCert = true;
				}
				else
				{
					signerCertificate = caCertificate;
					dedicatedOcspCert = false;
				}

				// No usable signer means the response is refused.
				if (signerCertificate == null)
					return result;

				// A non-zero ordinal from response.validate means the signature did not check out
				// with this signer.
				if (response.validate(signerCertificate).fpcOrdinal() != 0)
					return result;

				// A trusted signer, or one already in the checked cache, is accepted at once,
				// skipping both recursive validation and the key usage checks below.
				if (checkIfTrusted(signerCertificate))
				{
					result = true;
					return result;
				}

				// A signer already on the stack is not validated again; validity then stays
				// cvInvalid and the response is refused.
				if (!certificatePresentInStack(signerCertificate))
				{
					// The signer's chain is validated with the response's certificates as extra
					// issuers; when the caller supplied additional certificates, both sets are
					// exported into a temporary storage that is freed afterwards.
					if (additionalCertificates == null)
					{
						TElMemoryCertStorage copy_response_GetCertificates = response.getCertificates();
						Date copy_response_GetProducedAt = response.getProducedAt();
						TSBCertificateValidity[] copy_validity = new TSBCertificateValidity[] {validity};
						int[] copy_reason = new int[] {reason[0]};
						internalValidate(signerCertificate, 
							copy_response_GetCertificates, 
							false, false, 
							copy_response_GetProducedAt, 
							copy_validity, 
							copy_reason);
						validity = copy_validity[0];
						reason[0] = copy_reason[0];
					}
					else
					{
						TElMemoryCertStorage certsBuf = new TElMemoryCertStorage(null);
						try
						{
							additionalCertificates.exportTo(certsBuf);
							response.getCertificates().exportTo(certsBuf);
							Date copy_response_GetProducedAt = response.getProducedAt();
							TSBCertificateValidity[] copy_validity = new TSBCertificateValidity[] {validity};
							int[] copy_reason = new int[] {reason[0]};
							internalValidate(signerCertificate, 
								certsBuf, 
								false, false, 
								copy_response_GetProducedAt, 
								copy_validity, 
								copy_reason);
							validity = copy_validity[0];
							reason[0] = copy_reason[0];
						}
						finally
						{
							SBUtils.freeAndNil(new Object[] {certsBuf});
						}

					}

				}

				if (validity == TSBCertificateValidity.cvOk)
					result = true;
				// Extra rules for a dedicated signer: with a key usage extension (bit 0x4) it
				// needs digital signature or non-repudiation, and with an extended key usage
				// extension (bit 0x800) it needs OCSP signing, each unless
				// FIgnoreRevocationKeyUsage is set; a failure sets bit 0x400.
				if (result && dedicatedOcspCert)
				{
					if ((signerCertificate.getExtensions().getIncluded() & 0x00000004) == 0x00000004 && !signerCertificate.getExtensions().getKeyUsage().getDigitalSignature() && !signerCertificate.getExtensions().getKeyUsage().getNonRepudiation() && !FIgnoreRevocationKeyUsage)
					{
						validity = TSBCertificateValidity.cvInvalid;
						reason[0] = reason[0] | 0x00000400;
						result = false;
					}

					if (!((signerCertificate.getExtensions().getIncluded() & 0x00000800) != 0x00000800 || (signerCertificate.getExtensions().getExtendedKeyUsage().getOCSPSigning()) || FIgnoreRevocationKeyUsage))
					{
						validity = TSBCertificateValidity.cvInvalid;
						reason[0] = reason[0] | 0x00000400;
						result = false;
					}

				}

			}
			finally
			{
				// Popped in finally so the response can be validated again later in the run.
				FValidationStack.remove(response);
			}
		}
		else
			validity = TSBCertificateValidity.cvStorageError;

		return result;
	}

	/**
	 * Looks up the single response for this certificate and CA; found reports whether one exists,
	 * and nothing else changes when it does not. A found response is recorded as used, validated
	 * through validateOCSP, and its certificate status applied: a failed validation sets bit 0x100
	 * with code 2001, a bad status bit 0x2 with code 2005.
	 */
	protected final void checkOCSPResponse(TElOCSPResponse response, 
		TElCustomCertStorage additionalCertificates, TElX509Certificate certificate, 
		TElX509Certificate caCertificate, java.util.Date validityMoment, boolean[] found, 
		TSBCertificateValidity[] validity, int[] reason) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		int recIndex;
		recIndex = response.findResponse(certificate, caCertificate);
		if (recIndex == -1)
			found[0] = false;
		else
			found[0] = true;

		if (found[0])
		{
			addUsedOCSPResponse(response);
			int[] copy_reason = new int[] {reason[0]};
			boolean valid = validateOCSP(additionalCertificates, 
				certificate, 
				caCertificate, 
				response, 
				validityMoment, 
				copy_reason);
			reason[0] = copy_reason[0];
			if (!valid)
			{
				triggerOCSPError(certificate, "", null, 2001);
				validity[0] = TSBCertificateValidity.cvInvalid;
				reason[0] = reason[0] | 0x00000100;
			}

			// status 0 is good; status 1 (revoked) only counts if revoked at or before the validity moment
			TElOCSPSingleResponse singleResponse = response.getResponse(recIndex);
			// The status test runs even when validation failed, so both bits can be set. A status
			// other than 0 or 1 fails whatever the moment; example: revoked at noon passes with
			// the moment at 11:00 and fails with the moment at 13:00.
			if (singleResponse.getCertStatus() != 0 && 
				(singleResponse.getCertStatus() != 1 || 
					SBUtils.isEmptyDateTime(validityMoment) || singleResponse.getRevocationTime().compareTo(validityMoment) <= 0))
			{
				triggerOCSPError(certificate, "", null, 2005);
				validity[0] = TSBCertificateValidity.cvInvalid;
				reason[0] = reason[0] | 0x00000002;
			}

		}

	}

	/**
	 * Returns the first stored response that has a signer certificate, answers for this
	 * certificate and CA, has an acceptable signer and is current for the moment; null otherwise.
	 * validityMoment is compared directly, so it has to be non-null here.
	 */
	protected final TElOCSPResponse findMatchingOCSP(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, ArrayList ocspResponses, java.util.Date validityMoment) 
	{
		TElOCSPResponse result;
		int i;
		int ix;
		TElOCSPResponse currOcspResp;
		TElOCSPSingleResponse singleResp;
		Date nextUpdate;
		Date thisUpdate;
		result  = null;
		for (i = 0; i <= ocspResponses.getCount() - 1; i++)
		{
			currOcspResp = (TElOCSPResponse)(ocspResponses.getItem(i));
			TElX509Certificate signerCert = currOcspResp.getSignerCertificate();
			if (signerCert != null)
			{
				ix = currOcspResp.findResponse(certificate, caCertificate);
				if (ix == -1)
					singleResp = null;
				else
					singleResp = currOcspResp.getResponse(ix);

				if (singleResp != null)
				{
					// The signer rule below accepts the CA itself, or a signer that was issued
					// under the CA's subject name (or any signer when FIgnoreBadOCSPChains is set)
					// and whose extended key usage lists OCSP signing as its only usage.
					nextUpdate = singleResp.getNextUpdate();
					thisUpdate = singleResp.getThisUpdate();
					if ((caCertificate != null && caCertificate.equals(signerCert) || 
						((caCertificate != null && SBRDN.compareRDN(signerCert.getIssuerRDN(), caCertificate.getSubjectRDN())) || 
						FIgnoreBadOCSPChains) && 
						((signerCert.getExtensions().getIncluded() & 0x00000800) == 0x00000800 && 
						signerCert.getExtensions().getExtendedKeyUsage().getOCSPSigning() && 
						signerCert.getExtensions().getExtendedKeyUsage().getTotalUsageCount() == 1)))
						if (thisUpdate.compareTo(SBUtils.addSeconds(validityMoment, -FRevocationMomentGracePeriod)) > 0 || 
							(nextUpdate.compareTo(SBUtils.dateTimeFromOADate(0.0)) != 0) && 
							(validityMoment.compareTo(thisUpdate) >= 0) && 
							(validityMoment.compareTo(nextUpdate) <= 0) || 
							(nextUpdate.compareTo(SBUtils.dateTimeFromOADate(0.0)) == 0) && 
							(validityMoment.compareTo(thisUpdate) >= 0) && 
							(validityMoment.compareTo(SBUtils.addSeconds(thisUpdate, FRevocationMomentGracePeriod)) < 0))
						{
							// Reached when thisUpdate is later than the moment minus the grace
							// period, or the moment lies within thisUpdate..nextUpdate, or
							// nextUpdate is empty (OA date zero) and the moment is less than the
							// grace period after thisUpdate. Example with grace 60 and moment
							// 12:00:00: thisUpdate 11:59:30 passes the first test; thisUpdate
							// 11:00 with nextUpdate 13:00 passes the second.
							result = currOcspResp;
							return result;
						}

				}

			}

		}

		return result;
	}

	/**
	 * Checks revocation through OCSP. A matching stored response is used first and ends the check;
	 * otherwise each OCSP entry of the Authority Information Access extension is queried in turn
	 * through a client found by location. ocspExistsForCert reports whether a stored match or an
	 * OCSP entry existed, for the fallback and mandatory rules in internalValidate.
	 */
	protected final void performOCSPCheck(TElCustomCertStorage additionalCertificates, 
		TElX509Certificate certificate, TElX509Certificate caCertificate, java.util.Date validityMoment, 
		TSBCertificateValidity[] validity, int[] reason, boolean[] ocspExistsForCert) 
		throws EElCertificateError, EElUnicodeError, 
			ClassNotFoundException 
	{
		String url;
		int requestResult;
		int i;
		TElMemoryCertStorage stg;
		TElMemoryCertStorage caStg;
		TElOCSPServerResultWithReply serverReply;
		short serverResult;
		TElOCSPClient currentOcspClient;
		boolean found;
		boolean ocspGot;
		byte[] reply;
		TElOCSPResponse response;
		TElOCSPResponse matchingResponse;
		url  = "";
		requestResult  = 0;
		ocspExistsForCert[0] = false;
		currentOcspClient  = null;
		found  = false;
		serverResult  = 0;
		reply = SBUtils.emptyArray();
		try
		{
			// Stored responses from addKnownOCSPResponses are preferred over network queries.
			matchingResponse = findMatchingOCSP(certificate, caCertificate, FKnownOCSPResponses, validityMoment);
			if (matchingResponse != null)
			{
				boolean[] copy_found = new boolean[] {found};
				TSBCertificateValidity[] copy_validity = new TSBCertificateValidity[] {validity[0]};
				int[] copy_reason = new int[] {reason[0]};
				checkOCSPResponse(matchingResponse, 
					additionalCertificates, 
					certificate, 
					caCertificate, 
					validityMoment, 
					copy_found, 
					copy_validity, 
					copy_reason);
				found = copy_found[0];
				validity[0] = copy_validity[0];
				reason[0] = copy_reason[0];
				triggerAfterOCSPResponseUse(certificate, caCertificate, matchingResponse);
				// A stored match counts as OCSP being available even when it produced a failure.
				ocspExistsForCert[0] = true;
				return;
			}

			// With no such extension or no entries, ocspExistsForCert stays false and validity is
			// untouched.
			if (certificate.getExtensions() != null && certificate.getExtensions().getAuthorityInformationAccess() != null)
				if ((certificate.getExtensions().getIncluded() & 0x00002000) != 0)
					if (certificate.getExtensions().getAuthorityInformationAccess().getCount() > 0)
					{
						// ocspGot starts true, so a certificate listing no OCSP entry is not
						// failed; the first OCSP entry sets it false, and a response processed
						// without invalidating sets it back. Example: two OCSP locations, the
						// first unreachable and the second answering good, end with ocspGot true
						// and no error.
						ocspGot = true;
						for (i = 0; i <= certificate.getExtensions().getAuthorityInformationAccess().getCount() - 1; i++)
						{
							TElAccessDescription accessDescription = certificate.getExtensions().getAuthorityInformationAccess().getAccessDescription(i);
							if (SBUtils.compareContent(accessDescription.getAccessMethod(), TByteArrayConst.assign_2(SBConstants.SB_OID_ACCESS_METHOD_OCSP)))
							{
								if (!ocspExistsForCert[0])
									ocspGot = false;
								ocspExistsForCert[0] = true;
								url = accessDescription.getAccessLocation().getUniformResourceIdentifier();
								currentOcspClient = getOCSPClient(url);
								TElOCSPClient[] copy_currentOcspClient = new TElOCSPClient[] {currentOcspClient};
								triggerBeforeOCSPClientUse(certificate, 
									caCertificate, 
									url, 
									copy_currentOcspClient);
								currentOcspClient = copy_currentOcspClient[0];
								// Without a client (offline mode, no supporting client, or the
								// event returned null) code 2002 is reported and the next entry
								// tried.
								if (currentOcspClient == null)
								{
									triggerOCSPError(certificate, url, currentOcspClient, 2002);
									continue;
								}

								// The client gets the location and one-certificate storages for
								// the subject and its issuer; both storages are freed in finally
								// blocks after the request.
								currentOcspClient.setURL(url);
								stg = new TElMemoryCertStorage();
								try
								{
									caStg = new TElMemoryCertStorage();
									try
									{
										stg.add(certificate, false);
										caStg.add(caCertificate, false);
										currentOcspClient.setCertStorage(stg);
										currentOcspClient.setIssuerCertStorage(caStg);
										try
										{
											serverReply = new TElOCSPServerResultWithReply();
											try
											{
												// Both the return code of performRequest and the
												// server result are checked below; either one
												// non-zero counts as failure.
												requestResult = currentOcspClient.performRequest(serverReply);
												serverResult = serverReply.Result;
												reply = serverReply.Reply;
											}
											finally
											{
												SBUtils.freeAndNil(new Object[] {serverReply});
											}
										}
										catch (Throwable e)
										{
											triggerOCSPError(certificate, url, currentOcspClient, 2003);
											// An exception is reported with code 2003 and replaced
											// by a non-zero result so the response branch is
											// skipped.
											requestResult = 79878;
										}

										if (requestResult != 0 || serverResult != 0)
											triggerOCSPError(certificate, url, currentOcspClient, 2003);
										else
										{
											response = new TElOCSPResponse();
											try
											{
												// The response is a new object owned here and freed
												// in finally; checkOCSPResponse keeps its own copy
												// through addUsedOCSPResponse.
												if (!FPromoteLongOCSPResponses)
													response.assign(currentOcspClient.getResponse());
												else
													response.load(reply, 0, reply != null ? reply.length : 0);
												boolean[] copy_found2 = new boolean[] {found};
												TSBCertificateValidity[] copy_validity2 = new TSBCertificateValidity[] {validity[0]};
												int[] copy_reason2 = new int[] {reason[0]};
												checkOCSPResponse(response, 
													additionalCertificates, 
													certificate, 
													caCertificate, 
													validityMoment, 
													copy_found2, 
													copy_validity2, 
													copy_reason2);
												found = copy_found2[0];
												validity[0] = copy_validity2[0];
												reason[0] = copy_reason2[0];
												// A response without an answer for this certificate
												// makes it invalid with bit 0x100 and code 2004.
												if (!found)
												{
													triggerOCSPError(certificate, url, currentOcspClient, 2004);
													validity[0] = TSBCertificateValidity.cvInvalid;
													reason[0] = reason[0] | 0x00000100;
												}

												triggerAfterOCSPResponseUse(certificate, caCertificate, response);
												// an invalid result ends the OCSP check
												if (validity[0] == TSBCertificateValidity.cvInvalid)
													return;
												// Querying continues with the remaining OCSP entries
												// after a good response; each is checked in turn.
												ocspGot = true;
											}
											finally
											{
												SBUtils.freeAndNil(new Object[] {response});
											}

										}

									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {caStg});
									}

								}
								finally
								{
									SBUtils.freeAndNil(new Object[] {stg});
								}

							}

						}

						// Reached when OCSP entries existed but none produced a processed
						// response: code 2004 and bit 0x100 are set, and cvInvalid only under
						// FMandatoryOCSPCheck.
						if (!ocspGot)
						{
							triggerOCSPError(certificate, url, currentOcspClient, 2004);
							reason[0] = reason[0] | 0x00000100;
							if (getMandatoryOCSPCheck())
								validity[0] = TSBCertificateValidity.cvInvalid;
						}

					}

		}
		finally
		{
			// The reply buffer is released on every exit, including the early returns.
			SBUtils.releaseArray(new byte[][] {reply});
		}

	}

	/**
	 * Picks one CRL for the certificate and distribution point from the candidates
	 * findMatchingCRLs returns. Candidates with a critical extension among the other extensions
	 * are passed over. The first acceptable one is kept; a later one whose thisUpdate..nextUpdate
	 * covers the moment is returned at once, otherwise the latest nextUpdate wins. Example: moment
	 * the 15th, A valid to the 10th, B to the 12th gives B.
	 */
	protected final TElCertificateRevocationList findMatchingCRL(TElX509Certificate certificate, 
		TElDistributionPoint distributionPoint, TElCustomCRLStorage storage, java.util.Date validityMoment) 
	{
		TElCertificateRevocationList result;
		ArrayList tempStorage;
		int i;
		int j;
		boolean extnsOk;
		TElCertificateRevocationList aCrl;
		result  = null;
		tempStorage = (ArrayList) (new ArrayList());
		try
		{
			storage.findMatchingCRLs(certificate, distributionPoint, tempStorage);
			for (i = 0; i <= tempStorage.getCount() - 1; i++)
			{
				aCrl = (TElCertificateRevocationList)(tempStorage.getItem(i));
				extnsOk = true;
				for (j = 0; j <= aCrl.getExtensions().getOtherCount() - 1; j++)
					if (aCrl.getExtensions().getOtherExtension(j).getCritical())
					{
						extnsOk = false;
						break;
					}

				if (extnsOk)
				{
					if (result != null)
					{
						// a CRL covering the validity moment is taken at once, otherwise the one with the latest next update
						if ((aCrl.getThisUpdate().compareTo(validityMoment) <= 0) && 
							(aCrl.getNextUpdate().compareTo(validityMoment) >= 0))
						{
							result = aCrl;
							return result;
						}

						if (result.getNextUpdate().compareTo(aCrl.getNextUpdate()) < 0)
							result = aCrl;
					}
					else
						result = aCrl;
				}

			}

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {tempStorage});
		}

		return result;
	}

	/**
	 * Builds the implicit distribution point: a name list whose first entry is the issuer's
	 * distinguished name as a directory name, followed by the issuer alternative names when that
	 * extension (bit 0x80) is present. Slot 0 holds the distinguished name, hence name j + 1 for
	 * alternative name j.
	 */
	protected final void setupImplicitDP(TElX509Certificate certificate, TElDistributionPoint dp) throws EElCertificateError 
	{
		int j;
		dp.setIncluded((short) 1);
		dp.getName().clear();
		dp.getName().add();
		dp.getName().getName(0).setNameType(TSBGeneralName.gnDirectoryName);
		dp.getName().getName(0).getDirectoryName().assign(certificate.getIssuerRDN());
		if ((certificate.getExtensions().getIncluded() & 0x00000080) == 0x00000080)
			for (j = 0; j <= certificate.getExtensions().getIssuerAlternativeName().getContent().getCount() - 1; j++)
			{
				dp.getName().add();
				dp.getName().getName(j + 1).assign(certificate.getExtensions().getIssuerAlternativeName().getContent().getName(j));
			}

	}

	/**
	 * Fills storage with CRLs for the certificate and returns a location string. For each
	 * distribution point each name is tried: first CRLs already held (the shared cache, the
	 * destination storage when the cache is disabled, known CRL storages), then a download from
	 * the name's location. The first usable CRL ends work on that point. If storage is still empty
	 * at the end, the CRL-needed event may supply CRLs.
	 */
	protected final String retrieveCRLs(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TElCustomCRLStorage storage, java.util.Date validityMoment, 
		int[] reason) throws EElCertificateError, EElUnicodeError, 
			EElValidationFailedInternalError 
	{
		String result;
		TElCertificateRevocationList aCRL;
		TElCertificateRevocationList retrievedCRL;
		String url;
		int j;
		int k;
		int l;
		int nameTypeOrdinal;
		TElCustomCRLRetriever crlRetriever;
		TSBGeneralName nameType;
		TElDistributionPoint implicitDp;
		TElDistributionPoint dp;
		TElGeneralNames tempGNs;
		TElGeneralName generalName;
		int dpCount;
		boolean gotCRL;
		boolean freeCRL;
		int implicitDpModifier;
		TElCustomCRLStorage tempStorage;
		TElRDNConverter rdnConverter;
		result  = "";
		url  = "";
		freeCRL  = false;
		tempStorage = (TElCustomCRLStorage) (new TElMemoryCRLStorage());
		try
		{
			implicitDp = (TElDistributionPoint) (new TElDistributionPoint());
			try
			{
				// Without the distribution points extension (bit 0x1000) the loop runs over the
				// implicit point alone, if enabled.
				if ((certificate.getExtensions().getIncluded() & 0x00001000) == 0)
					dpCount = 0;
				else
					dpCount = certificate.getExtensions().getCRLDistributionPoints().getCount();

				if (!FLookupCRLByNameIfDPNotPresent)
					implicitDpModifier  = 0;
				else
				{
					setupImplicitDP(certificate, implicitDp);
					implicitDpModifier  = 1;
				}

				// Example: two points in the certificate with name lookup on gives j = 0 and 1 for
				// those and j = 2 for the implicit one.
				for (j = 0; j <= dpCount + implicitDpModifier - 1; j++)
				{
					// the implicit distribution point follows the certificate's own ones
					if (j >= dpCount)
						dp = implicitDp;
					else
						dp = certificate.getExtensions().getCRLDistributionPoints().getDistributionPoint(j);

					if (dp != null)
					{
						// The point's own names are used; the CRL issuer names serve only when it
						// has none, and a point with neither is skipped.
						if (dp.getName() != null && dp.getName().getCount() > 0)
							tempGNs = dp.getName();
						else
							if (dp.getCRLIssuer() != null && dp.getCRLIssuer().getCount() > 0)
								tempGNs = dp.getCRLIssuer();
							else
								tempGNs = null;

						if (tempGNs != null)
						{
							gotCRL  = false;
							for (k = 0; k <= tempGNs.getCount() - 1; k++)
							{
								generalName = tempGNs.getName(k);
								if (generalName == null)
									continue;
								FCRLManager.purgeExpiredCRLs();
								aCRL = findMatchingCRL(certificate, dp, FCRLManager.getCRLCache(), validityMoment);
								if (aCRL == null && !FCRLManager.getCRLCache().getEnabled())
								{
									aCRL = findMatchingCRL(certificate, dp, storage, validityMoment);
								}

								if (aCRL == null)
									for (l = 0; l <= FKnownCRLs.getCount() - 1; l++)
									{
										aCRL = findMatchingCRL(certificate, dp, ((TElCustomCRLStorage)(FKnownCRLs.getItem(l))), validityMoment);
										if (aCRL != null)
										{
											break;
										}
									}

								// A held CRL is used only if its nextUpdate is not before the
								// moment; otherwise this name is downloaded afresh. Example: a
								// cached CRL with nextUpdate on the 14th is not used for a moment
								// on the 15th.
								if (aCRL != null && (aCRL.getNextUpdate().compareTo(validityMoment) >= 0))
								{
									storage.add(aCRL);
									gotCRL = true;
									break;
								}

								// name type ordinal 2 is a directory name, 4 a URI
								nameTypeOrdinal = generalName.getNameType().fpcOrdinal();
								if (nameTypeOrdinal == 2)
								{
									rdnConverter = (TElRDNConverter) (new TElRDNConverter());
									try
									{
										rdnConverter.setSeparator(",");
										rdnConverter.setInsertSeparatorPrefix(false);
										url = rdnConverter.saveToDNString(generalName.getDirectoryName());
									}
									finally
									{
										SBUtils.freeAndNil(new Object[] {rdnConverter});
									}
								}
								else if (nameTypeOrdinal == 4)
									url = generalName.getUniformResourceIdentifier();
								else
									url = "";

								if ((url == null ? 0 : url.length()) == 0)
									continue;
								
								// result is set before the attempt and reset to empty when it
								// yields no CRL, so it ends as the location of the last successful
								// download or empty; a hit on held CRLs leaves it as it was.
								result = url;
			
								crlRetriever = getCRLRetriever(generalName.getNameType(), url);
								nameType = generalName.getNameType();
								TElCustomCRLRetriever[] copy_crlRetriever = new TElCustomCRLRetriever[] {crlRetriever};
								triggerBeforeCRLRetrieverUse(certificate, caCertificate, nameType, url, copy_crlRetriever);
								crlRetriever = copy_crlRetriever[0];
								// No retriever (offline mode, none supporting the location, or the
								// event returned null) gives code 1002 and bit 0x80, and the next
								// name is tried.
								if (crlRetriever == null)
								{
									retrievedCRL = null;
									triggerCRLError(certificate, url, null, 1002);
									reason[0] = reason[0] | 0x00000080;

								}
								else
								{
									// Any exception from the retriever is reported with code 1003
									// and bit 0x80 and does not stop the search.
									try
									{
										retrievedCRL = crlRetriever.getCRL(certificate, caCertificate, generalName.getNameType(), url);
										freeCRL = retrievedCRL != null;
									}
									catch (Throwable e)
									{
										retrievedCRL = null;
										triggerCRLError(certificate, url, crlRetriever, 1003);
										reason[0] = reason[0] | 0x00000080;
									}

								}

								// A downloaded CRL is announced, added to the shared cache and to
								// storage, then the retriever's instance is freed and the loop
								// over names stops.
								if (retrievedCRL != null)
								{
									triggerCRLRetrieved(certificate, caCertificate, generalName.getNameType(), url, retrievedCRL);
									FCRLManager.getCRLCache().add(retrievedCRL);
									storage.add(retrievedCRL);
									if (freeCRL)
									{
										SBUtils.freeAndNil(new Object[] {retrievedCRL});
										freeCRL = false;
									}
									gotCRL = true;
									break;
								}

								result = "";

							}

							// A failure on one of the certificate's own points under
							// FMandatoryCRLCheck throws, which performCRLCheck turns into
							// cvInvalid; the implicit point sits at j = dpCount, so it never
							// throws.
							if (!gotCRL && getMandatoryCRLCheck() && dpCount > j)
							{
								triggerCRLError(certificate, "", null, 1004);
								throw new EElValidationFailedInternalError("CRL Retrieval failed from "+url);
							}
						}

					}

				}

				// The event's storage, when given, replaces the temporary one and its CRLs are
				// added to storage.
				if (storage.getCount() == 0)
				{
					TElCustomCRLStorage[] copy_tempStorage = new TElCustomCRLStorage[] {tempStorage};
					triggerCRLNeeded(certificate, caCertificate, copy_tempStorage);
					if (copy_tempStorage[0] != null)
						tempStorage = copy_tempStorage[0];
					for (k = 0; k <= tempStorage.getCount() - 1; k++)
						storage.add(tempStorage.getCRL(k));
				}

			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {implicitDp});
			}

		}
		finally
		{
			SBUtils.freeAndNil(new Object[] {tempStorage});
		}

		return result;
	}

	/**
	 * Each trigger method calls its handler only when one is assigned, tested through method.code;
	 * those with array parameters hand the handler's results back through them.
	 */
	protected void triggerBeforeValidation(TElX509Certificate certificate) 
	{
		if (FOnBeforeCertificateValidation.method.code != null)
			FOnBeforeCertificateValidation.invoke(this, certificate);
	}

	/**
	 * The handler may change the validity, the reason bits and whether internalValidate goes on to
	 * the issuer; its values are copied back into the arrays, which stay unchanged without a
	 * handler.
	 */
	protected void triggerAfterValidation(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TSBCertificateValidity[] validity, int[] reason, 
		boolean[] doContinue) 
	{
		TElAfterCertificateValidationEventParams params;
		if (FOnAfterCertificateValidation.method.code != null)
		{
			params = (TElAfterCertificateValidationEventParams) (new TElAfterCertificateValidationEventParams());
			try
			{
				params.Validity = validity[0];
				params.Reason = reason[0];
				params.DoContinue = doContinue[0];
				FOnAfterCertificateValidation.invoke(this, certificate, caCertificate, params);
				validity[0] = params.Validity;
				reason[0] = params.Reason;
				doContinue[0] = params.DoContinue;
			}
			finally
			{
				SBUtils.freeAndNil(new Object[] {params});
			}

		}

	}

	protected void triggerBeforeOCSPClientUse(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, String ocspLocation, TElOCSPClient[] client) 
	{
		if (FOnBeforeOCSPClientUse.method.code != null)
			client[0] = FOnBeforeOCSPClientUse.invoke(this, certificate, caCertificate, ocspLocation);
	}

	protected void triggerBeforeCertificateRetrieverUse(TElX509Certificate certificate, 
		TSBGeneralName nameType, String location, TElCustomCertificateRetriever[] retriever) 
	{
		if (FOnBeforeCertificateRetrieverUse.method.code != null)
			retriever[0] = FOnBeforeCertificateRetrieverUse.invoke(this, certificate, nameType, location);
	}

	protected void triggerBeforeCRLRetrieverUse(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TSBGeneralName nameType, String location, 
		TElCustomCRLRetriever[] retriever) 
	{
		if (FOnBeforeCRLRetrieverUse.method.code != null)
			retriever[0] = FOnBeforeCRLRetrieverUse.invoke(this, certificate, caCertificate, nameType, location);
	}

	protected void triggerCRLNeeded(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TElCustomCRLStorage[] crls) 
	{
		if (FOnCRLNeeded.method.code != null)
			crls[0] = FOnCRLNeeded.invoke(this, certificate, caCertificate);
	}

	protected void triggerCRLRetrieved(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TSBGeneralName nameType, String location, 
		TElCertificateRevocationList crl) 
	{
		if (FOnCRLRetrieved.method.code != null)
			FOnCRLRetrieved.invoke(this, certificate, caCertificate, nameType, location, crl);
	}

	protected void triggerCACertificateRetrieved(TElX509Certificate certificate, 
		TSBGeneralName nameType, String location, TElX509Certificate caCertificate) 
	{
		if (FOnCACertificateRetrieved.method.code != null)
			FOnCACertificateRetrieved.invoke(this, certificate, nameType, location, caCertificate);
	}

	protected void triggerCACertificateNeeded(TElX509Certificate certificate, 
		TElX509Certificate[] caCertificate) 
	{
		// The out value is cleared first, so without a handler the caller sees null and marks the
		// issuer missing.
		caCertificate[0] = null;
		if (FOnCACertificateNeeded.method.code != null)
			caCertificate[0] = FOnCACertificateNeeded.invoke(this, certificate);
	}

	protected void triggerAfterCRLUse(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TElCertificateRevocationList crl) 
	{
		if (FOnAfterCRLUse.method.code != null)
			FOnAfterCRLUse.invoke(this, certificate, caCertificate, crl);
	}

	protected void triggerAfterOCSPResponseUse(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TElOCSPResponse response) 
	{
		if (FOnAfterOCSPResponseUse.method.code != null)
			FOnAfterOCSPResponseUse.invoke(this, certificate, caCertificate, response);
	}

	protected void triggerCRLError(TElX509Certificate certificate, String location, 
		TElCustomCRLRetriever retriever, int errorCode) 
	{
		if (FOnCRLError.method.code != null)
			FOnCRLError.invoke(this, certificate, location, retriever, errorCode);
	}

	protected void triggerOCSPError(TElX509Certificate certificate, String location, 
		TElOCSPClient client, int errorCode) 
	{
		if (FOnOCSPError.method.code != null)
			FOnOCSPError.invoke(this, certificate, location, client, errorCode);
	}

	protected void triggerOCSPResponseSignerValid(TElX509Certificate certificate, 
		TElX509Certificate caCertificate, TElOCSPResponse response, 
		TElX509Certificate signerCertificate, boolean[] signerValid) 
	{
		// The caller passes false; only a handler that sets the flag to true lets the dedicated
		// signer through.
		if (FOnOCSPResponseSignerValid.method.code != null)
		{
			TElOCSPResponse copy_response = response;
			TElX509Certificate copy_signerCertificate = signerCertificate;
			boolean[] copy_signerValid = new boolean[] {signerValid[0]};
			FOnOCSPResponseSignerValid.invoke(this, certificate, caCertificate, copy_response, copy_signerCertificate, copy_signerValid);
			signerValid[0] = copy_signerValid[0];
		}

	}

	/*
	 *  Validates ("verifies") the certificate. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validate(TElX509Certificate certificate, TElX509CertificateValidatorResult res)
		throws EElCertificateError, EElUnicodeError, 
			ClassNotFoundException 
	{
		// Validates at the current time with no extra certificates, no complete-chain validation,
		// and the checked-certificate cache kept.
		validate(certificate, null, false, false, new java.util.Date(System.currentTimeMillis()), res);
	}

	/*
	 *  Validates ("verifies") the certificate. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validate(TElX509Certificate certificate, 
		TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, TElX509CertificateValidatorResult res) throws EElCertificateError, 
			EElUnicodeError, 
			ClassNotFoundException 
	{
		// Starts from cvOk with no reason bits and empties the chain certificates and used info,
		// so the result and used lists describe this run only; FCheckedCertificates is kept unless
		// resetCertificateCache is true.
		res.Validity = TSBCertificateValidity.cvOk;
		res.Reason = 0;
		FChainCertificates.clear();
		clearUsedValidationInfo();
		TSBCertificateValidity[] copy_res_Validity = new TSBCertificateValidity[] {res.Validity};
		int[] copy_res_Reason = new int[] {res.Reason};
		internalValidate(certificate, additionalCertificates, completeChainValidation, 
			resetCertificateCache, validityMoment, copy_res_Validity, copy_res_Reason);
		res.Validity = copy_res_Validity[0];
		res.Reason = copy_res_Reason[0];
	}

	/**
	 * Climbs from the certificate towards its root. Each step yields caValidity and caReason; the
	 * starting certificate's step sets the result, and later steps downgrade it to
	 * cvChainUnvalidated and add their reason bits. The climb stops at a self-signed certificate,
	 * a missing issuer, a trusted certificate when completeness is not forced, an invalid step
	 * unless completeChainValidation is set, or a handler clearing doContinue.
	 */
	protected final void internalValidate(TElX509Certificate certificate, 
		TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, TSBCertificateValidity[] validity, int[] reason) 
		throws EElCertificateError, EElUnicodeError, 
			ClassNotFoundException 
	{
		TElX509Certificate currentCertificate;
		TElX509Certificate caCertificate;
		boolean skipCheck;
		TSBCertificateValidity caValidity;
		boolean trusted;
		int PathLength;
		int caReason;
		boolean crlExists;
		boolean ocspExists;
		boolean doContinue;
		boolean extnsOk;
		int preference;
		TElGeneralNames altName;
		caValidity  = TSBCertificateValidity.cvOk;
		trusted  = false;
		// Done before the null check, so a reset request clears the cache even for a null
		// certificate.
		if (resetCertificateCache)
			FCheckedCertificates.clear();
		PathLength  = 0;
		// A null certificate yields cvStorageError and leaves reason untouched.
		if (certificate == null)
		{
			validity[0] = TSBCertificateValidity.cvStorageError;
			return;
		}

		// Only the starting certificate is pushed; a re-entry while it is on the stack, as when a
		// CRL or OCSP signer chain leads back to it, yields cvStorageError.
		if (FValidationStack.indexOf(certificate) <= -1)
		{
			FValidationStack.add_2(certificate);
			try
			{
				currentCertificate = certificate;
				// Certificates attached to the certificate's chain become issuer candidates that
				// findCA reports as trusted.
				if (certificate.getChain() != null)
					FChainCertificates.importFrom(certificate.getChain(), false);
				while (currentCertificate != null)
				{
					skipCheck  = false;
					crlExists  = false;
					ocspExists  = false;
					// Each step starts with the before-validation event and records the
					// certificate as used.
					triggerBeforeValidation(currentCertificate);
					addUsedCertificate(currentCertificate);
					caValidity = TSBCertificateValidity.cvOk;
					caReason = 0;
					// Example: a blocked certificate gets cvInvalid with bit 0x800; with
					// FValidateInvalidCertificates false its remaining checks are skipped.
					if (certificateIsBlocked(currentCertificate))
					{
						caValidity = TSBCertificateValidity.cvInvalid;
						caReason = caReason | 0x00000800;
						if (!FValidateInvalidCertificates)
							skipCheck = true;
					}

					if (!skipCheck)
					{
						// This replaces the flag findCA gave when the certificate was found as the
						// previous step's issuer; a blocked certificate skips it and keeps that
						// earlier flag.
						trusted = checkIfTrusted(currentCertificate);
					}

					// The period is checked for untrusted certificates and, under
					// FCheckValidityPeriodForTrusted, for trusted ones; a trusted certificate
					// inside its period needs no further checks unless
					// FForceCompleteChainValidationForTrusted is set.
					if (!skipCheck && (!trusted || getCheckValidityPeriodForTrusted()))
					{
						TSBCertificateValidity[] copy_caValidity = new TSBCertificateValidity[] {caValidity};
						int[] copy_caReason = new int[] {caReason};
						checkValidityPeriod(currentCertificate, 
							validityMoment, 
							copy_caValidity, 
							copy_caReason);
						caValidity = copy_caValidity[0];
						caReason = copy_caReason[0];
						if (trusted && caValidity == TSBCertificateValidity.cvOk && !FForceCompleteChainValidationForTrusted)
							skipCheck = true;
					}
					else
						if (!FForceCompleteChainValidationForTrusted)
							skipCheck = true;

					// A failure so far ends the checks for this step unless
					// FValidateInvalidCertificates is set.
					if (caValidity == TSBCertificateValidity.cvInvalid && !FValidateInvalidCertificates)
						skipCheck = true;

					// The issuer is sought for certificates that are not self-signed and, for
					// trusted ones, only when completeness is forced. findCA's flag replaces
					// trusted, which the end-of-step decision below then uses.
					if (!currentCertificate.getSelfSigned() && (!trusted || FForceCompleteChainValidationForTrusted))
					{
						boolean[] copy_trusted = new boolean[] {trusted};
						caCertificate = findCA(additionalCertificates, 
							currentCertificate, 
							copy_trusted);
						trusted = copy_trusted[0];
						// When no source has the issuer, the CA-certificate-needed event may
						// supply one, which is cached in FCachedCACertificates for later lookups.
						if (caCertificate == null)
						{
							TElX509Certificate[] copy_caCertificate2 = new TElX509Certificate[] {caCertificate};
							triggerCACertificateNeeded(currentCertificate, copy_caCertificate2);
							caCertificate = copy_caCertificate2[0];
							if (caCertificate != null)
								FCachedCACertificates.add(caCertificate, false);
						}

					}
					else
						caCertificate = null;

					if (!skipCheck)
					{
						if (!currentCertificate.getSelfSigned())
						{
							if (caCertificate != null)
							{
								// Bit 0x20 is the missing-issuer mark set further down; an issuer
								// is present here, so it is cleared.
								caReason = (caReason & (~(0x00000020)));
								extnsOk  = true;
								// Constraint checks apply to issuers of version 3 or higher. Basic
								// constraints (bit 0x100) must be present, critical and mark a CA,
								// and a path length limit other than -1 must not be below
								// PathLength. Example: leaf, intermediate and a root with limit 0:
								// at step two PathLength is 1, and 0 < 1 fails.
								if (!getIgnoreCABasicConstraints() && ((caCertificate.getVersion() & 0xFF)) >= 3)
								{
									if (!((caCertificate.getExtensions().getIncluded() & 0x00000100) == 0x00000100 && caCertificate.getExtensions().getBasicConstraints().getCritical() && caCertificate.getExtensions().getBasicConstraints().getCA()))
										extnsOk = false;
									else
										if (caCertificate.getExtensions().getBasicConstraints().getPathLenConstraint() != -1 && caCertificate.getExtensions().getBasicConstraints().getPathLenConstraint() < PathLength)
											extnsOk = false;
								}

								// Name constraints (bit 0x200) are checked against the current
								// certificate's subject name and, when present (bit 0x40), its
								// subject alternative names.
								if (!FIgnoreCANameConstraints && ((caCertificate.getVersion() & 0xFF)) >= 3 && ((caCertificate.getExtensions().getIncluded() & 0x00000200) == 0x00000200))
								{
									if ((currentCertificate.getExtensions().getIncluded() & 0x00000040) != 0x00000040)
										altName = null;
									else
										altName = currentCertificate.getExtensions().getSubjectAlternativeName().getContent();
									if (!caCertificate.getExtensions().getNameConstraints().areNamesAcceptable(currentCertificate.getSubjectRDN(), altName))
										extnsOk = false;
								}

								// With a key usage extension (bit 0x4), the issuer needs
								// certificate signing.
								if (!(getIgnoreCAKeyUsage()) && ((caCertificate.getVersion() & 0xFF)) >= 3 && ((caCertificate.getExtensions().getIncluded() & 0x00000004) == 0x00000004) && !caCertificate.getExtensions().getKeyUsage().getKeyCertSign())
									extnsOk = false;
								// A constraint failure sets bit 0x40 and skips the signature
								// check; otherwise a signature that does not verify with the
								// issuer sets bit 0x10.
								if (!extnsOk)
								{
									caValidity = TSBCertificateValidity.cvInvalid;
									caReason = caReason | 0x00000040;
								}
								else
								{
									if (!currentCertificate.validateWithCA(caCertificate))
									{
										caReason = caReason | 0x00000010;
										caValidity = TSBCertificateValidity.cvInvalid;
									}

								}

							}
							else
							{
								caValidity = TSBCertificateValidity.cvInvalid;
								caReason = caReason | 0x00000020;
							}

						}
						else
						{
							// A self-signed certificate is its own issuer; an intact
							// self-signature gives cvOk when trusted and cvSelfSigned otherwise,
							// which FImplicitlyTrustSelfSignedCertificates turns into cvOk.
							caCertificate = currentCertificate;
							if (!currentCertificate.validate())
							{
								caReason = caReason | 0x00000010;
								caValidity = TSBCertificateValidity.cvInvalid;
							}
							else if (!trusted)
								caValidity = TSBCertificateValidity.cvSelfSigned;
							else
								caValidity = TSBCertificateValidity.cvOk;
							if (FImplicitlyTrustSelfSignedCertificates && caValidity == TSBCertificateValidity.cvSelfSigned)
								caValidity = TSBCertificateValidity.cvOk;
						}

						// The revocation checks receive caCertificate, which is the certificate
						// itself when self-signed; an earlier cvInvalid stops each check unless
						// FValidateInvalidCertificates is set.
						if (!currentCertificate.getSelfSigned() || FForceRevocationCheckForRoot)
						{
							// preference 0: CRL first, OCSP as fallback; 1: OCSP first, CRL as fallback; 2: both
							preference = FRevocationCheckPreference.fpcOrdinal();
							if (preference == 0)
							{
								if (getCheckCRL() && (caValidity != TSBCertificateValidity.cvInvalid || FValidateInvalidCertificates))
								{
									TSBCertificateValidity[] copy_caValidity2 = new TSBCertificateValidity[] {caValidity};
									int[] copy_caReason2 = new int[] {caReason};
									boolean[] copy_crlExists = new boolean[] {crlExists};
									performCRLCheck(additionalCertificates, 
										currentCertificate, 
										caCertificate, 
										validityMoment, 
										copy_caValidity2, 
										copy_caReason2, 
										copy_crlExists);
									caValidity = copy_caValidity2[0];
									caReason = copy_caReason2[0];
									crlExists = copy_crlExists[0];
								}

								// caReason == (caReason | 0x80) holds exactly when bit 0x80 is
								// already set, so OCSP runs when no CRL was expected or the CRL
								// step recorded a failure. Example: a CRL download failed without
								// a mandatory check, leaving bit 0x80 and cvOk, so OCSP runs.
								if (!crlExists || caReason == (caReason | 0x00000080))
									if (getCheckOCSP() && (caValidity != TSBCertificateValidity.cvInvalid || FValidateInvalidCertificates))
									{
										TSBCertificateValidity[] copy_caValidity3 = new TSBCertificateValidity[] {caValidity};
										int[] copy_caReason3 = new int[] {caReason};
										boolean[] copy_ocspExists = new boolean[] {ocspExists};
										performOCSPCheck(additionalCertificates, 
											currentCertificate, 
											caCertificate, 
											validityMoment, 
											copy_caValidity3, 
											copy_caReason3, 
											copy_ocspExists);
										caValidity = copy_caValidity3[0];
										caReason = copy_caReason3[0];
										ocspExists = copy_ocspExists[0];
									}

							}
							else if (preference == 1)
							{
								if (getCheckOCSP() && (caValidity != TSBCertificateValidity.cvInvalid || FValidateInvalidCertificates))
								{
									TSBCertificateValidity[] copy_caValidity4 = new TSBCertificateValidity[] {caValidity};
									int[] copy_caReason4 = new int[] {caReason};
									boolean[] copy_ocspExists2 = new boolean[] {ocspExists};
									performOCSPCheck(additionalCertificates, 
										currentCertificate, 
										caCertificate, 
										validityMoment, 
										copy_caValidity4, 
										copy_caReason4, 
										copy_ocspExists2);
									caValidity = copy_caValidity4[0];
									caReason = copy_caReason4[0];
									ocspExists = copy_ocspExists2[0];
								}

								// Mirror of the CRL-first case: CRL runs when no OCSP source
								// existed or bit 0x100 was set.
								if (!ocspExists || caReason == (caReason | 0x00000100))
									if (getCheckCRL() && (caValidity != TSBCertificateValidity.cvInvalid || FValidateInvalidCertificates))
									{
										TSBCertificateValidity[] copy_caValidity5 = new TSBCertificateValidity[] {caValidity};
										int[] copy_caReason5 = new int[] {caReason};
										boolean[] copy_crlExists2 = new boolean[] {crlExists};
										performCRLCheck(additionalCertificates, 
											currentCertificate, 
											caCertificate, 
											validityMoment, 
											copy_caValidity5, 
											copy_caReason5, 
											copy_crlExists2);
										caValidity = copy_caValidity5[0];
										caReason = copy_caReason5[0];
										crlExists = copy_crlExists2[0];
									}

							}
							else if (preference == 2)
							{
								// Both methods run; OCSP is skipped only when the CRL step already
								// made the certificate invalid and FValidateInvalidCertificates is
								// off.
								if (getCheckCRL() && (caValidity != TSBCertificateValidity.cvInvalid || (FValidateInvalidCertificates)))
								{
									TSBCertificateValidity[] copy_caValidity6 = new TSBCertificateValidity[] {caValidity};
									int[] copy_caReason6 = new int[] {caReason};
									boolean[] copy_crlExists3 = new boolean[] {crlExists};
									performCRLCheck(additionalCertificates, 
										currentCertificate, 
										caCertificate, 
										validityMoment, 
										copy_caValidity6, 
										copy_caReason6, 
										copy_crlExists3);
									caValidity = copy_caValidity6[0];
									caReason = copy_caReason6[0];
									crlExists = copy_crlExists3[0];
								}

								if (getCheckOCSP() && (caValidity != TSBCertificateValidity.cvInvalid || (FValidateInvalidCertificates)))
								{
									TSBCertificateValidity[] copy_caValidity7 = new TSBCertificateValidity[] {caValidity};
									int[] copy_caReason7 = new int[] {caReason};
									boolean[] copy_ocspExists3 = new boolean[] {ocspExists};
									performOCSPCheck(additionalCertificates, 
										currentCertificate, 
										caCertificate, 
										validityMoment, 
										copy_caValidity7, 
										copy_caReason7, 
										copy_ocspExists3);
									caValidity = copy_caValidity7[0];
									caReason = copy_caReason7[0];
									ocspExists = copy_ocspExists3[0];
								}

							}

							// Example with both sources present: bit 0x80 alone keeps the
							// certificate valid, since OCSP succeeded; bits 0x80 and 0x100
							// together make it cvInvalid. With no source expected, nothing changes
							// here.
							if (!FMandatoryCRLCheck && !FMandatoryOCSPCheck && FMandatoryRevocationCheck)
								if ((crlExists && !ocspExists && caReason == (caReason | 0x00000080)) || 
									(ocspExists && !crlExists && caReason == (caReason | 0x00000100)) || 
									(ocspExists && crlExists && (caReason == (caReason | 0x00000080) && 
									caReason == (caReason | 0x00000100))))
									caValidity = TSBCertificateValidity.cvInvalid;
						}

					}

					// By default the climb goes on after a cvOk step or under
					// completeChainValidation; the after-validation handler may override this.
					if (caValidity == TSBCertificateValidity.cvOk || completeChainValidation)
						doContinue = true;
					else
						doContinue = false;
					TSBCertificateValidity[] copy_caValidity8 = new TSBCertificateValidity[] {caValidity};
					int[] copy_caReason8 = new int[] {caReason};
					boolean[] copy_doContinue = new boolean[] {doContinue};
					triggerAfterValidation(currentCertificate, 
						caCertificate, 
						copy_caValidity8, 
						copy_caReason8, 
						copy_doContinue);
					caValidity = copy_caValidity8[0];
					caReason = copy_caReason8[0];
					doContinue = copy_doContinue[0];
					// Here trusted holds the issuer search's flag, or the checkIfTrusted value
					// when no search ran. The first branch merges the step into the result; the
					// else branch ends the climb with this step's values.
					if (!trusted || FForceCompleteChainValidationForTrusted)
					{
						// Example: leaf cvOk, intermediate expired with bit 0x8, gives an overall
						// cvChainUnvalidated with reason 0x8.
						if (certificate != currentCertificate)
						{
							if (caValidity != TSBCertificateValidity.cvOk)
								validity[0] = TSBCertificateValidity.cvChainUnvalidated;
							if (caReason != 0)
								reason[0] = reason[0] | caReason;
						}
						else
						{
							validity[0] = caValidity;
							reason[0] = caReason;
						}

						// Within a continuing climb a certificate enters FCheckedCertificates only
						// while the overall result is cvOk and is removed otherwise, so a
						// certificate in a chain that already failed lower down is not cached as
						// trusted.
						if (doContinue && (caValidity != TSBCertificateValidity.cvInvalid || completeChainValidation))
						{
							if (validity[0] != TSBCertificateValidity.cvOk)
								removeCertificateFromChecked(currentCertificate);
							else
								FCheckedCertificates.add(currentCertificate, true);

							// Clearing the issuer of a self-signed certificate ends the loop;
							// PathLength counts the steps taken, for the next basic-constraints
							// test.
							if (currentCertificate.getSelfSigned())
								caCertificate = null;
							currentCertificate = caCertificate;
							PathLength = PathLength + 1;
						}
						else
							break;

					}
					else
					{
						// This step's values become the result and the climb ends; the checked
						// cache follows that result.
						validity[0] = caValidity;
						reason[0] = caReason;
						if (validity[0] != TSBCertificateValidity.cvOk)
							removeCertificateFromChecked(currentCertificate);
						else
							FCheckedCertificates.add(currentCertificate, true);
						break;
					}

				}

			}
			finally
			{
				// Popped in finally, so an exception does not leave the certificate on the stack
				// for later runs.
				FValidationStack.remove(certificate);
			}
		}
		else
			validity[0] = TSBCertificateValidity.cvStorageError;
	}

	/*
	 *  Validates ("verifies") the certificate with a check of the time stamping key usage extensions. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validateForTimestamping(TElX509Certificate certificate, 
		TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, TElX509CertificateValidatorResult res) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		boolean kuFine;
		boolean doContinue;
		kuFine  = true;
		// The certificate needs a key usage extension with digital signature or non-repudiation,
		// and an extended key usage extension whose single usage is time stamping; this applies to
		// trusted certificates too.
		if ((certificate.getExtensions().getIncluded() & 0x00000004) != 0x00000004 || 
			(!certificate.getExtensions().getKeyUsage().getDigitalSignature() && 
			!certificate.getExtensions().getKeyUsage().getNonRepudiation()) || 
			((certificate.getExtensions().getIncluded() & 0x00000800) != 0x00000800) || 
			certificate.getExtensions().getExtendedKeyUsage().getTotalUsageCount() != 1 || 
			!certificate.getExtensions().getExtendedKeyUsage().getTimeStamping())
			kuFine = false;
		// A failure sets cvInvalid with bit 0x400 and asks the after-validation handler; unless
		// the handler sets doContinue the method returns. If it does continue, validate below
		// resets res to cvOk, so the failure is not kept in res.
		if (!kuFine)
		{
			res.Validity = TSBCertificateValidity.cvInvalid;
			res.Reason = res.Reason | 0x00000400;
			doContinue = false;
			TSBCertificateValidity[] copy_res_Validity = new TSBCertificateValidity[] {res.Validity};
			int[] copy_res_Reason = new int[] {res.Reason};
			boolean[] copy_doContinue = new boolean[] {doContinue};
			triggerAfterValidation(certificate, 
				null, 
				copy_res_Validity, 
				copy_res_Reason, 
				copy_doContinue);
			res.Validity = copy_res_Validity[0];
			res.Reason = copy_res_Reason[0];
			doContinue = copy_doContinue[0];
			if (!doContinue)
				return;

		}

		validate(certificate, 
			additionalCertificates, 
			completeChainValidation, 
			resetCertificateCache, 
			validityMoment, 
			res);
	}

	/*
	 *  Validates ("verifies") the certificate with a check of the S/MIME e-mail address and key usage extensions. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validateForSMIME(TElX509Certificate certificate, String emailAddress, 
		TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, TElX509CertificateValidatorResult res) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		boolean kuFine;
		boolean emailFine;
		String name;
		int i;
		String email;
		TElAlternativeNameExtension altName;
		boolean doContinue;
		// The address is trimmed and lower-cased, as are the names taken from the certificate, so
		// the comparison ignores case and surrounding spaces.
		email  = SBStrUtils.stringToLower(SBStrUtils.stringTrim(emailAddress));
		kuFine  = true;
		emailFine  = true;
		// Trusted certificates skip the address and key usage checks and go straight to validate.
		if (!(checkIfTrusted(certificate)))
		{
			// An empty address, a missing subject alternative name extension (bit 0x40) or an
			// extension without e-mail names leaves emailFine true.
			if ((email == null ? 0 : email.length()) != 0 && (certificate.getExtensions().getIncluded() & 0x00000040) == 0x00000040)
			{
				altName = certificate.getExtensions().getSubjectAlternativeName();
				if (altName.getContent().getCount() > 0)
				{
					i  = 0;
					while (true)
					{
						// findNameByType searches from index i; moving i past a non-matching hit
						// lets the loop visit every e-mail name.
						i = altName.getContent().findNameByType(TSBGeneralName.gnRFC822Name, i);
						if (i == -1)
							break;
						// once e-mail names are present, one of them has to match
						emailFine = false;
						name = altName.getContent().getName(i).getRFC822Name();
						name = SBStrUtils.stringToLower(SBStrUtils.stringTrim(name));
						if (system.fpc_unicodestr_compare_equal(name, email) == 0)
						{
							emailFine = true;
							break;
						}

						i = i + 1;
					}

				}

			}

			if (emailFine)
			{
				// With a key usage extension (bit 0x4), digital signature or non-repudiation is
				// required; a failure sets bit 0x400 and consults the handler.
				if ((certificate.getExtensions().getIncluded() & 0x00000004) == 0x00000004 && 
					(!certificate.getExtensions().getKeyUsage().getDigitalSignature() && !certificate.getExtensions().getKeyUsage().getNonRepudiation()))
				{
					kuFine = false;
					res.Validity = TSBCertificateValidity.cvInvalid;
					res.Reason = res.Reason | 0x00000400;
					doContinue = false;
					TSBCertificateValidity[] copy_res_Validity2 = new TSBCertificateValidity[] {res.Validity};
					int[] copy_res_Reason2 = new int[] {res.Reason};
					boolean[] copy_doContinue2 = new boolean[] {doContinue};
					triggerAfterValidation(certificate, 
						null, 
						copy_res_Validity2, 
						copy_res_Reason2, 
						copy_doContinue2);
					res.Validity = copy_res_Validity2[0];
					res.Reason = copy_res_Reason2[0];
					doContinue = copy_doContinue2[0];
					if (!doContinue)
						return;

				}

				// Checked only when key usage passed: with an extended key usage extension (bit
				// 0x800), e-mail protection is required.
				if (kuFine && (certificate.getExtensions().getIncluded() & 0x00000800) == 0x00000800 && 
					!certificate.getExtensions().getExtendedKeyUsage().getEmailProtection())
				{
					kuFine = false;
					res.Validity = TSBCertificateValidity.cvInvalid;
					res.Reason = res.Reason | 0x00000400;
					doContinue = false;
					TSBCertificateValidity[] copy_res_Validity3 = new TSBCertificateValidity[] {res.Validity};
					int[] copy_res_Reason3 = new int[] {res.Reason};
					boolean[] copy_doContinue3 = new boolean[] {doContinue};
					triggerAfterValidation(certificate, 
						null, 
						copy_res_Validity3, 
						copy_res_Reason3, 
						copy_doContinue3);
					res.Validity = copy_res_Validity3[0];
					res.Reason = copy_res_Reason3[0];
					doContinue = copy_doContinue3[0];
					if (!doContinue)
						return;

				}

			}

			// An address that matched no e-mail name sets bit 0x200; validate below resets res
			// first, so failures the handler let through are not carried into the result.
			if (!emailFine)
			{
				res.Validity = TSBCertificateValidity.cvInvalid;
				res.Reason = res.Reason | 0x00000200;
				doContinue = false;
				TSBCertificateValidity[] copy_res_Validity = new TSBCertificateValidity[] {res.Validity};
				int[] copy_res_Reason = new int[] {res.Reason};
				boolean[] copy_doContinue = new boolean[] {doContinue};
				triggerAfterValidation(certificate, 
					null, 
					copy_res_Validity, 
					copy_res_Reason, 
					copy_doContinue);
				res.Validity = copy_res_Validity[0];
				res.Reason = copy_res_Reason[0];
				doContinue = copy_doContinue[0];
				if (!doContinue)
					return;

			}

		}

		validate(certificate, 
			additionalCertificates, 
			completeChainValidation, 
			resetCertificateCache, 
			validityMoment, 
			res);
	}

	/*
	 *  Validates ("verifies") the certificate with a check of the host name or IP address and the SSL key usage extensions. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validateForSSL(TElX509Certificate certificate, String domainName, String ipAddress, 
		TSBHostRole hostRole, TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, TElX509CertificateValidatorResult res) throws EElCertificateError,
			EElUnicodeError, ClassNotFoundException 
	{
		// Delegates with internalValidation false, so chain certificates and used info are cleared
		// before the run.
		validateForSSL(certificate, 
			domainName, 
			ipAddress, 
			hostRole, 
			additionalCertificates, 
			completeChainValidation, 
			resetCertificateCache, 
			validityMoment, 
			false, 
			res);
	}

	/*
	 *  Validates ("verifies") the certificate with a check of the host name or IP address and the SSL key usage extensions. res specifies diagnosis structure to be returned.
	 *  This is a blocking method that returns when validation is complete.
	 */
	public final void validateForSSL(TElX509Certificate certificate, String domainName, String ipAddress, 
		TSBHostRole hostRole, TElCustomCertStorage additionalCertificates, boolean completeChainValidation, boolean resetCertificateCache, 
		java.util.Date validityMoment, boolean internalValidation, 
		TElX509CertificateValidatorResult res) throws EElCertificateError, EElUnicodeError, 
			ClassNotFoundException 
	{
		boolean isSubjectAltName;
		boolean domainFine;
		boolean kuFine;
		boolean actsAsServer;
		boolean actsAsClient;
		TName subjName;
		String name;
		int i;
		String domainname;
		String ipaddr;
		byte[] ipAddressBuf;
		byte[] altNameBuf;
		TElAlternativeNameExtension altName;
		boolean doContinue;
		// Host name and address are trimmed and lower-cased; names from the certificate are
		// normalised the same way before domainNameMatchesCertSN compares them.
		domainname = SBStrUtils.stringToLower(SBStrUtils.stringTrim(domainName));
		ipaddr = SBStrUtils.stringToLower(SBStrUtils.stringTrim(ipAddress));
		domainFine  = true;
		kuFine  = true;
		// Trusted certificates skip the name and key usage checks; otherwise domainFine starts
		// false and has to be earned by a match.
		if (!checkIfTrusted(certificate))
		{
			isSubjectAltName  = (certificate.getExtensions().getIncluded() & 0x00000040) == 0x00000040;
			domainFine  = false;
			if (isSubjectAltName)
			{
				altName = certificate.getExtensions().getSubjectAlternativeName();
				if (altName.getContent().getCount() > 0)
				{
					// DNS names are tried first, stopping at the first match; an empty host name
					// skips them.
					if ((domainname == null ? 0 : domainname.length()) != 0)
					{
						i  = 0;
						while (true)
						{
							i = altName.getContent().findNameByType(TSBGeneralName.gnDNSName, i);
							if (i == -1)
								break;
							name = altName.getContent().getName(i).getDNSName();
							name = SBStrUtils.stringToLower(SBStrUtils.stringTrim(name));
							domainFine = SBStrUtils.domainNameMatchesCertSN(domainname, name);
							if (domainFine)
							{
								break;
							}

							i = i + 1;
						}

					}

					// IP addresses are compared as the octet strings ipAddressToOctets returns; an
					// address that converts to nothing is not compared.
					if (!domainFine && !SBStrUtils.stringIsEmpty(ipaddr))
					{
						ipAddressBuf = SBX509Ext.ipAddressToOctets(ipaddr);
						if ((ipAddressBuf != null ? ipAddressBuf.length : 0) != 0)
						{
							i  = 0;
							while (true)
							{
								i = altName.getContent().findNameByType(TSBGeneralName.gnIPAddress, i);
								if (i == -1)
									break;
								altNameBuf = SBX509Ext.ipAddressToOctets(altName.getContent().getName(i).getIpAddress());
								if ((altNameBuf != null ? altNameBuf.length : 0) != 0)
								{
									domainFine = SBUtils.compareContent(ipAddressBuf, altNameBuf);
									SBUtils.releaseArray(new byte[][] {altNameBuf});
									if (domainFine)
										break;
								}

								i = i + 1;
							}

							SBUtils.releaseArray(new byte[][] {ipAddressBuf});
						}

					}

				}

			}

			// The subject common name is consulted when there is no subject alternative name
			// extension, or when the alternative names did not match and
			// FSkipSubjectNameIfAltNameExists (default true) is off; its result replaces
			// domainFine.
			if ((!FSkipSubjectNameIfAltNameExists && !domainFine) || 
				(!isSubjectAltName))
			{
				subjName = new TName();
				certificate.getSubjectName().fpcDeepCopy(subjName);
				name = subjName.CommonName;
				domainFine = !SBStrUtils.stringIsEmpty(domainname) && (SBStrUtils.domainNameMatchesCertSN(domainname, SBStrUtils.stringToLower(SBStrUtils.stringTrim(name))));
				if (!domainFine && !SBStrUtils.stringIsEmpty(ipaddr))
				{
					ipAddressBuf = SBX509Ext.ipAddressToOctets(ipaddr);
					if ((ipAddressBuf != null ? ipAddressBuf.length : 0) != 0)
					{
						// The common name is also converted and compared as an IP address.
						altNameBuf = SBX509Ext.ipAddressToOctets(name);
						if ((altNameBuf != null ? altNameBuf.length : 0) != 0)
						{
							domainFine = SBUtils.compareContent(ipAddressBuf, altNameBuf);
							SBUtils.releaseArray(new byte[][] {altNameBuf});
						}

						SBUtils.releaseArray(new byte[][] {ipAddressBuf});
					}

				}

			}

			if (domainFine)
			{
				// host role ordinals 1 and 3 act as a server, 2 and 3 as a client
				actsAsServer = hostRole.fpcOrdinal() == 1 || hostRole.fpcOrdinal() == 3;
				actsAsClient = hostRole.fpcOrdinal() == 2 || hostRole.fpcOrdinal() == 3;
				// Unless FIgnoreSSLKeyUsage is set, a key usage extension must allow digital
				// signature and, for a server role, key encipherment or key agreement. Example:
				// role ordinal 3 with digital signature only fails with bit 0x400.
				if (!FIgnoreSSLKeyUsage && (certificate.getExtensions().getIncluded() & 0x00000004) == 0x00000004 && 
					(!certificate.getExtensions().getKeyUsage().getDigitalSignature() || (actsAsServer && !certificate.getExtensions().getKeyUsage().getKeyEncipherment() && !certificate.getExtensions().getKeyUsage().getKeyAgreement())))
				{
					kuFine = false;
					res.Validity = TSBCertificateValidity.cvInvalid;
					res.Reason = res.Reason | 0x00000400;
					doContinue = false;
					TSBCertificateValidity[] copy_res_Validity = new TSBCertificateValidity[] {res.Validity};
					int[] copy_res_Reason = new int[] {res.Reason};
					boolean[] copy_doContinue = new boolean[] {doContinue};
					triggerAfterValidation(certificate, 
						null, 
						copy_res_Validity, 
						copy_res_Reason, 
						copy_doContinue);
					res.Validity = copy_res_Validity[0];
					res.Reason = copy_res_Reason[0];
					doContinue = copy_doContinue[0];
					if (!doContinue)
						return;

				}

				// An extended key usage extension, when present, must include server
				// authentication for a server role and client authentication for a client role;
				// ordinal 3 needs both.
				if (kuFine && !(FIgnoreSSLKeyUsage))
				{
					if ((certificate.getExtensions().getIncluded() & 0x00000800) == 0x00000800 && 
						(actsAsServer && !certificate.getExtensions().getExtendedKeyUsage().getServerAuthentication() || actsAsClient && !certificate.getExtensions().getExtendedKeyUsage().getClientAuthentication()))
					{
						kuFine = false;
						res.Validity = TSBCertificateValidity.cvInvalid;
						res.Reason = res.Reason | 0x00000400;
						doContinue = false;
						TSBCertificateValidity[] copy_res_Validity2 = new TSBCertificateValidity[] {res.Validity};
						int[] copy_res_Reason2 = new int[] {res.Reason};
						boolean[] copy_doContinue2 = new boolean[] {doContinue};
						triggerAfterValidation(certificate, 
							null, 
							copy_res_Validity2, 
							copy_res_Reason2, 
							copy_doContinue2);
						res.Validity = copy_res_Validity2[0];
						res.Reason = copy_res_Reason2[0];
						doContinue = copy_doContinue2[0];
						if (!doContinue)
							return;

					}

				}

			}

			// A host name or address that matched nothing sets bit 0x200 and consults the handler.
			if (!domainFine)
			{
				res.Validity = TSBCertificateValidity.cvInvalid;
				res.Reason = res.Reason | 0x00000200;
				doContinue = false;
				TSBCertificateValidity[] copy_res_Validity3 = new TSBCertificateValidity[] {res.Validity};
				int[] copy_res_Reason3 = new int[] {res.Reason};
				boolean[] copy_doContinue3 = new boolean[] {doContinue};
				triggerAfterValidation(certificate, 
					null, 
					copy_res_Validity3, 
					copy_res_Reason3, 
					copy_doContinue3);
				res.Validity = copy_res_Validity3[0];
				res.Reason = copy_res_Reason3[0];
				doContinue = copy_doContinue3[0];
				if (!doContinue)
					return;

			}

		}

		// The pre-check results are overwritten here; with internalValidation true the chain
		// certificates and used info of the surrounding run are kept.
		res.Validity = TSBCertificateValidity.cvOk;
		res.Reason = 0;
		if (!internalValidation)
		{
			FChainCertificates.clear();
			clearUsedValidationInfo();
		}

		TSBCertificateValidity[] copy_res_Validity4 = new TSBCertificateValidity[] {res.Validity};
		int[] copy_res_Reason4 = new int[] {res.Reason};
		internalValidate(certificate, 
			additionalCertificates, 
			completeChainValidation, 
			resetCertificateCache, 
			validityMoment, 
			copy_res_Validity4, 
			copy_res_Reason4);
		res.Validity = copy_res_Validity4[0];
		res.Reason = copy_res_Reason4[0];
	}

	/*
	 *  Adds a certificate storage with trusted certificates.
	 */
	public final void addTrustedCertificates(TElCustomCertStorage storage) 
	{
		// Null and already listed storages are ignored; the list keeps a reference to the caller's
		// storage.
		if (storage != null && FTrustedCertificates.indexOf(storage) == -1)
			FTrustedCertificates.add_2(storage);
	}

	/*
	 *  Clears the list of trusted certificates.
	 */
	public final void clearTrustedCertificates() 
	{
		FTrustedCertificates.clear();
	}

	/*
	 *  Adds a storage of known certificates.
	 */
	public final void addKnownCertificates(TElCustomCertStorage storage) 
	{
		// Same rules as addTrustedCertificates, for storages searched after the trusted ones.
		if (storage != null && FKnownCertificates.indexOf(storage) == -1)
			FKnownCertificates.add_2(storage);
	}

	/*
	 *  Clears the list of known certificates.
	 */
	public final void clearKnownCertificates() 
	{
		FKnownCertificates.clear();
	}

	/*
	 *  Adds a storage of known CRLs.
	 */
	public final void addKnownCRLs(TElCustomCRLStorage storage) 
	{
		// Same rules, for CRL storages consulted by retrieveCRLs.
		if (storage != null && FKnownCRLs.indexOf(storage) == -1)
			FKnownCRLs.add_2(storage);
	}

	/*
	 *  Clears the list of known CRLs.
	 */
	public final void clearKnownCRLs() 
	{
		FKnownCRLs.clear();
	}

	/*
	 *  Adds a copy of a known OCSP response to the OCSP response storage.
	 */
	public final void addKnownOCSPResponses(TElOCSPResponse response) 
	{
		// Stores a copy owned by the validator, so the caller may free its response; there is no
		// duplicate check, so a response added twice is held twice.
		TElOCSPResponse newResponse;
		newResponse = (TElOCSPResponse) (new TElOCSPResponse());
		newResponse.assign(response);
		FKnownOCSPResponses.add_2(newResponse);
	}

	/*
	 *  Adds a storage of blocked certificates.
	 */
	public final void addBlockedCertificates(TElCustomCertStorage storage) 
	{
		// Same rules as addTrustedCertificates, for blocked storages.
		if (storage != null && FBlockedCertificates.indexOf(storage) == -1)
			FBlockedCertificates.add_2(storage);
	}

	/*
	 *  Clears the list of known OCSP responses.
	 */
	public final void clearKnownOCSPResponses() 
	{
		int i;
		// The stored responses are validator-owned copies, so they are freed before the list is
		// cleared.
		for (i = 0; i <= FKnownOCSPResponses.getCount() - 1; i++)
			((TElOCSPResponse)(FKnownOCSPResponses.getItem(i))).Free();

		FKnownOCSPResponses.clear();
	}

	/*
	 *  Clears the blocked certificates list.
	 */
	public final void clearBlockedCertificates() 
	{
		FBlockedCertificates.clear();
	}

	protected final TElCustomCertificateRetriever getCertificateRetriever(TSBGeneralName nameType, 
		String location) 
	{
		TElCustomCertificateRetriever result;
		int i;
		result  = null;
		// Returns null in offline mode. Otherwise the first remembered retriever that supports the
		// location is reused, or the shared manager is asked and its answer remembered; remembered
		// retrievers are freed by deleteCertificateRetrievers at destruction.
		if (!getOfflineMode())
		{
			
			for (i = 0; i <= FCertificateRetrievers.getCount() - 1; i++)
				if (((TElCustomCertificateRetriever)(FCertificateRetrievers.getItem(i))).supportsLocation(nameType, location))
				{
					result = (TElCustomCertificateRetriever)(FCertificateRetrievers.getItem(i));
					break;
				}

			if (result == null)
			{
				result = FCertRetrieverManager.findCertificateRetrieverByLocation(nameType, location, this);
				if (result != null)
					FCertificateRetrievers.add_2(result);
			}

		}

		return result;
	}

	protected final TElOCSPClient getOCSPClient(String location) 
	{
		TElOCSPClient result;
		int i;
		result  = null;
		// Same scheme for OCSP clients: null offline, then remembered clients, then the shared
		// manager; remembered clients are freed by deleteOCSPClients.
		if (!getOfflineMode())
		{
			
			for (i = 0; i <= FOCSPClients.getCount() - 1; i++)
				if (((TElOCSPClient)(FOCSPClients.getItem(i))).supportsLocation(location))
				{
					result = (TElOCSPClient)(FOCSPClients.getItem(i));
					break;
				}

			if (result == null)
			{
				result = FOCSPClientManager.findOCSPClientByLocation(location, this);
				if (result != null)
					FOCSPClients.add_2(result);
			}

		}

		return result;
	}

	protected final TElCustomCRLRetriever getCRLRetriever(TSBGeneralName nameType, String location) 
	{
		TElCustomCRLRetriever result;
		int i;
		result  = null;
		// Same scheme for CRL retrievers, freed by deleteCRLRetrievers.
		if (!getOfflineMode())
		{
			for (i = 0; i <= FCRLRetrievers.getCount() - 1; i++)
				if (((TElCustomCRLRetriever)(FCRLRetrievers.getItem(i))).supports(nameType, location))
				{
					result = (TElCustomCRLRetriever)(FCRLRetrievers.getItem(i));
					break;
				}

			if (result == null)
			{
				result = FCRLManager.findCRLRetriever(nameType, location, this);
				if (result != null)
					FCRLRetrievers.add_2(result);
			}

		}

		return result;
	}

	protected final void removeCertificateFromChecked(TElX509Certificate certificate) 
	{
		int i;
		// Finds the entry by equals and removes the first match; a certificate not in the cache is
		// ignored.
		i = findCertificateInStorage(certificate, FCheckedCertificates);
		if (i != -1)
			FCheckedCertificates.remove(i);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * The accessors below read and write option fields directly; a change takes effect on the next
	 * validation.
	 */
	public boolean getCheckCRL()
	{ 
		return FCheckCRL; 
	} 

	public boolean getCheckOCSP()
	{ 
		return FCheckOCSP; 
	} 

	public boolean getCheckValidityPeriodForTrusted()
	{ 
		return FCheckValidityPeriodForTrusted; 
	} 

	public boolean getForceCompleteChainValidationForTrusted()
	{ 
		return FForceCompleteChainValidationForTrusted; 
	} 

	public boolean getForceRevocationCheckForRoot()
	{ 
		return FForceRevocationCheckForRoot; 
	} 

	public boolean getIgnoreBadOCSPChains()
	{ 
		return FIgnoreBadOCSPChains; 
	} 

	public boolean getIgnoreCABasicConstraints()
	{ 
		return FIgnoreCABasicConstraints; 
	} 

	public boolean getIgnoreCAKeyUsage()
	{ 
		return FIgnoreCAKeyUsage; 
	} 

	public boolean getIgnoreCANameConstraints()
	{ 
		return FIgnoreCANameConstraints; 
	} 

	public boolean getIgnoreRevocationKeyUsage()
	{ 
		return FIgnoreRevocationKeyUsage; 
	} 

	public boolean getIgnoreSSLKeyUsage()
	{ 
		return FIgnoreSSLKeyUsage; 
	} 

	public boolean getImplicitlyTrustSelfSignedCertificates()
	{ 
		return FImplicitlyTrustSelfSignedCertificates; 
	} 

	public boolean getLookupCRLByNameIfDPNotPresent()
	{ 
		return FLookupCRLByNameIfDPNotPresent; 
	} 

	public boolean getMandatoryCRLCheck()
	{ 
		return FMandatoryCRLCheck; 
	} 

	public boolean getMandatoryOCSPCheck()
	{ 
		return FMandatoryOCSPCheck; 
	} 

	public boolean getMandatoryRevocationCheck()
	{ 
		return FMandatoryRevocationCheck; 
	} 

	public boolean getOfflineMode()
	{ 
		return FOfflineMode; 
	} 

	public TSBAfterCRLUseEvent getOnAfterCRLUse()
	{ 
		// Event getters return a deep copy, so altering the returned object does not change the
		// stored handler.
		TSBAfterCRLUseEvent result = new TSBAfterCRLUseEvent();
		FOnAfterCRLUse.fpcDeepCopy(result);
		return result;
	} 

	public TSBAfterCertificateValidationEvent getOnAfterCertificateValidation()
	{ 
		TSBAfterCertificateValidationEvent result = new TSBAfterCertificateValidationEvent();
		FOnAfterCertificateValidation.fpcDeepCopy(result);
		return result;
	} 

	public TSBAfterOCSPResponseUseEvent getOnAfterOCSPResponseUse()
	{ 
		TSBAfterOCSPResponseUseEvent result = new TSBAfterOCSPResponseUseEvent();
		FOnAfterOCSPResponseUse.fpcDeepCopy(result);
		return result;
	} 

	public TSBBeforeCRLRetrieverUseEvent getOnBeforeCRLRetrieverUse()
	{ 
		TSBBeforeCRLRetrieverUseEvent result = new TSBBeforeCRLRetrieverUseEvent();
		FOnBeforeCRLRetrieverUse.fpcDeepCopy(result);
		return result;
	} 

	public TSBBeforeCertificateRetrieverUseEvent getOnBeforeCertificateRetrieverUse()
	{ 
		TSBBeforeCertificateRetrieverUseEvent result = new TSBBeforeCertificateRetrieverUseEvent();
		FOnBeforeCertificateRetrieverUse.fpcDeepCopy(result);
		return result;
	} 

	public TSBBeforeCertificateValidationEvent getOnBeforeCertificateValidation()
	{ 
		TSBBeforeCertificateValidationEvent result = new TSBBeforeCertificateValidationEvent();
		FOnBeforeCertificateValidation.fpcDeepCopy(result);
		return result;
	} 

	public TSBBeforeOCSPClientUseEvent getOnBeforeOCSPClientUse()
	{ 
		TSBBeforeOCSPClientUseEvent result = new TSBBeforeOCSPClientUseEvent();
		FOnBeforeOCSPClientUse.fpcDeepCopy(result);
		return result;
	} 

	public TSBCACertificateNeededEvent getOnCACertificateNeeded()
	{ 
		TSBCACertificateNeededEvent result = new TSBCACertificateNeededEvent();
		FOnCACertificateNeeded.fpcDeepCopy(result);
		return result;
	} 

	public TSBCACertificateRetrievedEvent getOnCACertificateRetrieved()
	{ 
		TSBCACertificateRetrievedEvent result = new TSBCACertificateRetrievedEvent();
		FOnCACertificateRetrieved.fpcDeepCopy(result);
		return result;
	} 

	public TSBCertificateValidatorCRLErrorEvent getOnCRLError()
	{ 
		TSBCertificateValidatorCRLErrorEvent result = new TSBCertificateValidatorCRLErrorEvent();
		FOnCRLError.fpcDeepCopy(result);
		return result;
	} 

	public TSBCRLNeededEvent getOnCRLNeeded()
	{ 
		TSBCRLNeededEvent result = new TSBCRLNeededEvent();
		FOnCRLNeeded.fpcDeepCopy(result);
		return result;
	} 

	public TSBCRLRetrievedEvent getOnCRLRetrieved()
	{ 
		TSBCRLRetrievedEvent result = new TSBCRLRetrievedEvent();
		FOnCRLRetrieved.fpcDeepCopy(result);
		return result;
	} 

	public TSBCertificateValidatorOCSPErrorEvent getOnOCSPError()
	{ 
		TSBCertificateValidatorOCSPErrorEvent result = new TSBCertificateValidatorOCSPErrorEvent();
		FOnOCSPError.fpcDeepCopy(result);
		return result;
	} 

	public TSBOCSPResponseSignerValidEvent getOnOCSPResponseSignerValid()
	{ 
		TSBOCSPResponseSignerValidEvent result = new TSBOCSPResponseSignerValidEvent();
		FOnOCSPResponseSignerValid.fpcDeepCopy(result);
		return result;
	} 

	public boolean getPromoteLongOCSPResponses()
	{ 
		return FPromoteLongOCSPResponses; 
	} 

	public TSBX509RevocationCheckPreference getRevocationCheckPreference()
	{ 
		return FRevocationCheckPreference; 
	} 

	public int getRevocationMomentGracePeriod()
	{ 
		return FRevocationMomentGracePeriod; 
	} 

	public boolean getSkipSubjectNameIfAltNameExists()
	{ 
		return FSkipSubjectNameIfAltNameExists; 
	} 

	public TElMemoryCRLStorage getUsedCRLs()
	{ 
		// The used storages are returned live; their contents are cleared at the start of the next
		// run.
		return FUsedCRLs; 
	} 

	public TElMemoryCertStorage getUsedCertificates()
	{ 
		return FUsedCertificates; 
	} 

	public ArrayList getUsedOCSPResponses()
	{ 
		return FUsedOCSPResponses; 
	} 

	public boolean getValidateInvalidCertificates()
	{ 
		return FValidateInvalidCertificates; 
	} 

	public void setCheckCRL(  boolean  value )
	{ 
		FCheckCRL = value;
	} 

	public void setCheckOCSP(  boolean  value )
	{ 
		FCheckOCSP = value;
	} 

	public void setCheckValidityPeriodForTrusted(  boolean  value )
	{ 
		FCheckValidityPeriodForTrusted = value;
	} 

	public void setForceCompleteChainValidationForTrusted(  boolean  value )
	{ 
		FForceCompleteChainValidationForTrusted = value;
	} 

	public void setForceRevocationCheckForRoot(  boolean  value )
	{ 
		FForceRevocationCheckForRoot = value;
	} 

	public void setIgnoreBadOCSPChains(  boolean  value )
	{ 
		FIgnoreBadOCSPChains = value;
	} 

	public void setIgnoreCABasicConstraints(  boolean  value )
	{ 
		FIgnoreCABasicConstraints = value;
	} 

	public void setIgnoreCAKeyUsage(  boolean  value )
	{ 
		FIgnoreCAKeyUsage = value;
	} 

	public void setIgnoreCANameConstraints(  boolean  value )
	{ 
		FIgnoreCANameConstraints = value;
	} 

	public void setIgnoreRevocationKeyUsage(  boolean  value )
	{ 
		FIgnoreRevocationKeyUsage = value;
	} 

	public void setIgnoreSSLKeyUsage(  boolean  value )
	{ 
		FIgnoreSSLKeyUsage = value;
	} 

	public void setImplicitlyTrustSelfSignedCertificates(  boolean  value )
	{ 
		FImplicitlyTrustSelfSignedCertificates = value;
	} 

	public void setLookupCRLByNameIfDPNotPresent(  boolean  value )
	{ 
		FLookupCRLByNameIfDPNotPresent = value;
	} 

	public void setMandatoryCRLCheck(  boolean  value )
	{ 
		FMandatoryCRLCheck = value;
	} 

	public void setMandatoryOCSPCheck(  boolean  value )
	{ 
		FMandatoryOCSPCheck = value;
	} 

	public void setMandatoryRevocationCheck(  boolean  value )
	{ 
		FMandatoryRevocationCheck = value;
	} 

	public void setOfflineMode(  boolean  value )
	{ 
		FOfflineMode = value;
	} 

	public void setOnAfterCRLUse(  TSBAfterCRLUseEvent  value )
	{ 
		// Event setters copy the handler into the existing field object, which the trigger methods
		// then test through method.code.
		value.fpcDeepCopy( FOnAfterCRLUse );
	} 

	public void setOnAfterCertificateValidation(  TSBAfterCertificateValidationEvent  value )
	{ 
		value.fpcDeepCopy( FOnAfterCertificateValidation );
	} 

	public void setOnAfterOCSPResponseUse(  TSBAfterOCSPResponseUseEvent  value )
	{ 
		value.fpcDeepCopy( FOnAfterOCSPResponseUse );
	} 

	public void setOnBeforeCRLRetrieverUse(  TSBBeforeCRLRetrieverUseEvent  value )
	{ 
		value.fpcDeepCopy( FOnBeforeCRLRetrieverUse );
	} 

	public void setOnBeforeCertificateRetrieverUse(  TSBBeforeCertificateRetrieverUseEvent  value )
	{ 
		value.fpcDeepCopy( FOnBeforeCertificateRetrieverUse );
	} 

	public void setOnBeforeCertificateValidation(  TSBBeforeCertificateValidationEvent  value )
	{ 
		value.fpcDeepCopy( FOnBeforeCertificateValidation );
	} 

	public void setOnBeforeOCSPClientUse(  TSBBeforeOCSPClientUseEvent  value )
	{ 
		value.fpcDeepCopy( FOnBeforeOCSPClientUse );
	} 

	public void setOnCACertificateNeeded(  TSBCACertificateNeededEvent  value )
	{ 
		value.fpcDeepCopy( FOnCACertificateNeeded );
	} 

	public void setOnCACertificateRetrieved(  TSBCACertificateRetrievedEvent  value )
	{ 
		value.fpcDeepCopy( FOnCACertificateRetrieved );
	} 

	public void setOnCRLError(  TSBCertificateValidatorCRLErrorEvent  value )
	{ 
		value.fpcDeepCopy( FOnCRLError );
	} 

	public void setOnCRLNeeded(  TSBCRLNeededEvent  value )
	{ 
		value.fpcDeepCopy( FOnCRLNeeded );
	} 

	public void setOnCRLRetrieved(  TSBCRLRetrievedEvent  value )
	{ 
		value.fpcDeepCopy( FOnCRLRetrieved );
	} 

	public void setOnOCSPError(  TSBCertificateValidatorOCSPErrorEvent  value )
	{ 
		value.fpcDeepCopy( FOnOCSPError );
	} 

	public void setOnOCSPResponseSignerValid(  TSBOCSPResponseSignerValidEvent  value )
	{ 
		value.fpcDeepCopy( FOnOCSPResponseSignerValid );
	} 

	public void setPromoteLongOCSPResponses(  boolean  value )
	{ 
		FPromoteLongOCSPResponses = value;
	} 

	public void setRevocationCheckPreference(  TSBX509RevocationCheckPreference  value )
	{ 
		FRevocationCheckPreference = value;
	} 

	public void setRevocationMomentGracePeriod(  int  value )
	{ 
		// Seconds, since findMatchingOCSP passes it to addSeconds.
		FRevocationMomentGracePeriod = value;
	} 

	public void setSkipSubjectNameIfAltNameExists(  boolean  value )
	{ 
		FSkipSubjectNameIfAltNameExists = value;
	} 

	public void setValidateInvalidCertificates(  boolean  value )
	{ 
		FValidateInvalidCertificates = value;
	} 

	public TElX509CertificateValidator()
	{
		// Creates the lists and storages and sets the defaults: revocation checks on and
		// mandatory, both methods, trusted certificates fully validated, grace period 60 seconds,
		// offline mode off. It also takes references on the shared CRL, OCSP client and
		// certificate retriever managers, which Destroy releases.
		super();
		FOnCACertificateRetrieved = new TSBCACertificateRetrievedEvent();
		FOnCRLRetrieved = new TSBCRLRetrievedEvent();
		FOnCRLNeeded = new TSBCRLNeededEvent();
		FOnBeforeCertificateRetrieverUse = new TSBBeforeCertificateRetrieverUseEvent();
		FOnBeforeCRLRetrieverUse = new TSBBeforeCRLRetrieverUseEvent();
		FOnBeforeOCSPClientUse = new TSBBeforeOCSPClientUseEvent();
		FOnBeforeCertificateValidation = new TSBBeforeCertificateValidationEvent();
		FOnAfterCertificateValidation = new TSBAfterCertificateValidationEvent();
		FOnCACertificateNeeded = new TSBCACertificateNeededEvent();
		FOnAfterCRLUse = new TSBAfterCRLUseEvent();
		FOnAfterOCSPResponseUse = new TSBAfterOCSPResponseUseEvent();
		FOnOCSPResponseSignerValid = new TSBOCSPResponseSignerValidEvent();
		FOnCRLError = new TSBCertificateValidatorCRLErrorEvent();
		FOnOCSPError = new TSBCertificateValidatorOCSPErrorEvent();
		FValidationStack = (ArrayList) (new ArrayList());
		FBlockedCertificates = (ArrayList) (new ArrayList());
		FKnownCertificates = (ArrayList) (new ArrayList());
		FKnownCRLs = (ArrayList) (new ArrayList());
		FKnownOCSPResponses = (ArrayList) (new ArrayList());
		FCheckedCertificates = (TElMemoryCertStorage) (new TElMemoryCertStorage());
		FChainCertificates = (TElMemoryCertStorage) (new TElMemoryCertStorage());
		FCachedCACertificates = (TElMemoryCertStorage) (new TElMemoryCertStorage());
		FUsedCertificates = (TElMemoryCertStorage) (new TElMemoryCertStorage());
		FUsedCRLs = (TElMemoryCRLStorage) (new TElMemoryCRLStorage());
		FUsedOCSPResponses = (ArrayList) (new ArrayList());
		FCRLRetrievers = (ArrayList) (new ArrayList());
		FOCSPClients = (ArrayList) (new ArrayList());
		FCertificateRetrievers = (ArrayList) (new ArrayList());
		FTrustedCertificates = (ArrayList) (new ArrayList());
		FCheckCRL  = true;
		FCheckOCSP  = true;
		FMandatoryCRLCheck  = true;
		FMandatoryOCSPCheck  = true;
		FMandatoryRevocationCheck  = true;
		FCheckValidityPeriodForTrusted  = true;
		FIgnoreCAKeyUsage  = false;
		FIgnoreCABasicConstraints  = false;
		FIgnoreCANameConstraints  = false;
		FIgnoreRevocationKeyUsage  = false;
		FIgnoreSSLKeyUsage  = false;
		FIgnoreBadOCSPChains  = false;
		FValidateInvalidCertificates  = false;
		FForceCompleteChainValidationForTrusted  = true;
		FForceRevocationCheckForRoot  = true;
		FOfflineMode  = false;
		FRevocationCheckPreference  = TSBX509RevocationCheckPreference.rcpCheckBoth;
		FLookupCRLByNameIfDPNotPresent  = true;
		FRevocationMomentGracePeriod  = 60;
		FImplicitlyTrustSelfSignedCertificates  = false;
		FPromoteLongOCSPResponses  = false;
		FCRLManager = SBCRLStorage.crlManagerAddRef();
		FOCSPClientManager = SBOCSPClient.ocspClientManagerAddRef();
		FCertRetrieverManager = SBCertRetriever.certificateRetrieverManagerAddRef();
		FSkipSubjectNameIfAltNameExists  = true;
	}

	@Override
	public void Destroy()
	{
		// Frees the validation stack, then the storages and lists, then the remembered retrievers
		// and clients, then the used info, and releases the shared managers last, after the
		// retrievers obtained from them are freed.
		Object[] os = {FValidationStack};
		SBUtils.freeAndNil(os);
		FValidationStack = (ArrayList) os[0];
		deleteStorages();
		deleteCRLRetrievers();
		deleteOCSPClients();
		deleteCertificateRetrievers();
		clearUsedValidationInfo();
		Object[] os1 = {FUsedCertificates};
		SBUtils.freeAndNil(os1);
		FUsedCertificates = (TElMemoryCertStorage) os1[0];
		Object[] os2 = {FUsedCRLs};
		SBUtils.freeAndNil(os2);
		FUsedCRLs = (TElMemoryCRLStorage) os2[0];
		Object[] os3 = {FUsedOCSPResponses};
		SBUtils.freeAndNil(os3);
		FUsedOCSPResponses = (ArrayList) os3[0];
		SBCRLStorage.crlManagerRelease();
		SBOCSPClient.ocspClientManagerRelease();
		SBCertRetriever.certificateRetrieverManagerRelease();
		super.Destroy();
	}

}
