package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject {

    /**
     * Walks from the end-entity certificate up through issuers until it reaches a self-signed root
     * or a trusted certificate. It returns casvValid, or the first failure found.
     */
    public static final TSBCMSAdvancedSignatureValidity $internalValidate$2111$validateChain($SBCMS$$_fpc_nestedvars$780 parentFp, TElX509Certificate EndEntityCert, boolean CmsSignatureChain, int RevRefIndex, Date TimeToCheck) throws EElCertificateError, EElUnicodeError, ClassNotFoundException {
        try {
            TSBCMSAdvancedSignatureValidity validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
            boolean doExit = false;
            TElX509Certificate CurrCert = null;
            boolean Trusted = false;
            boolean Valid = false;
            ArrayList ProcessedCerts = null;
            // A configured validator replaces this whole walk, and none of the options below
            // apply.
            if (parentFp.Validator != null) {
                return $internalValidate$2111$validateChainWithValidator(parentFp, EndEntityCert);
            }
            validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
            doExit = false;
            CurrCert = EndEntityCert;
            int CurrRevRefIndex = 0;
            Date CurrTimeToCheck = null;
            // Outside a CMS signature chain, the caller's revocation reference and check time are
            // used as given. Otherwise the earliest of the timestamp times and the signing time is
            // used, starting from reference 0.
            if (!CmsSignatureChain) {
                CurrRevRefIndex = RevRefIndex;
                CurrTimeToCheck = TimeToCheck;
            } else {
                /* this line must handle situations with no timestamps and with one or more timestamps*/
                Date LeastSigningTime = SBUtils.dateTimeFromOADate(182623D);

                for (int i = 0; i <= (parentFp.$self.getTimestampCount() - 1); i++) {
                    if (parentFp.$self.getTimestamp(i).FInfo.getTime().compareTo(LeastSigningTime) < 0) {
                        LeastSigningTime = parentFp.$self.getTimestamp(i).FInfo.getTime();
                    }

                }
                // option bit 0x20 excludes the signing time attribute
                if ((short) (parentFp.Options & 0x20) == 0) {
                    if (parentFp.$self.getSigningTime().compareTo(LeastSigningTime) < 0) {
                        LeastSigningTime = parentFp.$self.getSigningTime();
                    }

                }
                CurrTimeToCheck = LeastSigningTime;
                CurrRevRefIndex = 0;
            }
            ProcessedCerts = new ArrayList();
            try {
                while (!CurrCert.getSelfSigned()) {
                    // A certificate seen twice means the issuer links form a loop; without this
                    // check the walk would never end.
                    if (ProcessedCerts.indexOf(CurrCert) >= 0) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvFailure;
                        doExit = true;
                        break;
                    }
                    ProcessedCerts.add_2(CurrCert);
                    // option bit 4 enables the validity period check
                    if ((short) (parentFp.Options & 4) == 4) {
                        // A certificate outside its validity period at the check time counts as
                        // expired; both bounds are inclusive.
                        if ((CurrTimeToCheck.compareTo(CurrCert.getValidFrom()) < 0) || (CurrTimeToCheck.compareTo(CurrCert.getValidTo()) > 0)) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
                            doExit = true;
                            break;
                        }

                    }
                    // option bit 0x40 enables the trusted certificate check
                    if ((short) (parentFp.Options & 0x40) == 64) {
                        Trusted = false;
                        if ((parentFp.$self.FInternalTrustedCertStorage == null) || (parentFp.$self.FInternalTrustedCertStorage.indexOf(CurrCert) < 0)) {
                            if (((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).method.code != null) {
                                ((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).invoke(parentFp.$self, CurrCert, Trusted);

                            }
                        } else {
                            Trusted = true;
                        }
                        // A trusted intermediate ends the walk with doExit set, so the result
                        // stays casvValid and the self-signed root checks below never run.
                        if (Trusted) {
                            doExit = true;
                            break;
                        }
                    }
                    TElX509Certificate IssuerCert = null;
                    {
                        // The issuer is taken from the internal store first. The certificate
                        // needed handler is asked only when the store has no match.
                        int indexOfCert = parentFp.$self.FInternalCertStorage.getIssuerCertificate(CurrCert);
                        if (indexOfCert >= 0) {
                            IssuerCert = parentFp.$self.FInternalCertStorage.getCertificate(indexOfCert);

                        }
                    }
                    if ((IssuerCert == null) && ((TSBCMSCertificateNeededEvent) parentFp.CertNeededHandler).method.code != null) {
                        TElCertificateLookup Lk = new TElCertificateLookup(null);
                        try {
                            Lk.setOptions((short) 2);

                            // look up by subject RDN, and by key identifier when the authority key id extension is present
                            Lk.setCriteria(2);
                            Lk.getSubjectRDN().assign(CurrCert.getIssuerRDN());
                            if ((CurrCert.getExtensions().getIncluded() & 1) == 1) {
                                Lk.setCriteria(Lk.getCriteria() + 128);
                                Lk.setSubjectKeyIdentifier(CurrCert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
                            }
                            IssuerCert = ((TSBCMSCertificateNeededEvent) parentFp.CertNeededHandler).invoke(parentFp.$self, Lk);
                        } finally {
                            // Runs even if the handler throws, so the lookup object is always
                            // freed.
                            Object[] tmp1 = new Object[1];
                            tmp1[0] = Lk;
                            SBUtils.freeAndNil(tmp1);
                            Lk = (TElCertificateLookup) tmp1[0];
                        }
                    }
                    if (IssuerCert == null) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                        doExit = true;
                        break;
                    }
                    // The CA signature result may be overridden by the item validation hook before
                    // it is tested.
                    Valid = CurrCert.validateWithCA(IssuerCert);
                    TSBCMSItemType tempVar = TSBCMSItemType.citCertificate;
                    boolean[] tempVar2 = new boolean[1];
                    tempVar2[0] = Valid;
                    $internalValidate$2111$doValidateItem(parentFp, tempVar, CurrCert, tempVar2);
                    Valid = tempVar2[0];
                    if (!Valid) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                        doExit = true;
                        break;
                    }
                    // option bit 8 enables the revocation check
                    if ((short) (parentFp.Options & 8) == 8) {
                        boolean GoodInfoFound = false;
                        boolean RevokedInfoFound = false;
                        // With no revocation reference at this index, neither the stored lists nor
                        // the CRL and OCSP needed handlers are consulted, so the certificate
                        // always ends with casvRevInfoNotFound.
                        if (parentFp.$self.getRevocationRefs().getRefCount() > CurrRevRefIndex) {
                            for (int i = 0; i <= (parentFp.$self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getCRLIDCount() - 1); i++) {
                                TElCertificateRevocationList crl = $internalValidate$2111$findCRLByID(parentFp, parentFp.$self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getCRLID(i), CurrCert);
                                if (crl != null) {
                                    Date[] tempVar3 = new Date[1];
                                    tempVar3[0] = CurrTimeToCheck;
                                    boolean[] tempVar4 = new boolean[1];
                                    tempVar4[0] = RevokedInfoFound;
                                    // The check time is passed by reference, so the CRL check may
                                    // change it, and every later certificate in the chain is then
                                    // checked against the new time.
                                    GoodInfoFound = $internalValidate$2111$checkCertAgainstCRL(parentFp, CurrCert, IssuerCert, crl, tempVar3, tempVar4);
                                    CurrTimeToCheck = tempVar3[0];
                                    RevokedInfoFound = tempVar4[0];
                                }
                                // Stop at the first CRL that gives a definite answer; later CRLs
                                // are not consulted.
                                if (GoodInfoFound || RevokedInfoFound) {
                                    break;
                                }
                            }
                            if (!(GoodInfoFound || RevokedInfoFound) && ((TSBCMSCRLNeededEvent) parentFp.CRLNeededHandler).method.code != null) {
                                TElCertificateRevocationList crl = ((TSBCMSCRLNeededEvent) parentFp.CRLNeededHandler).invoke(parentFp.$self, null, CurrCert);
                                if (crl != null) {
                                    Date[] tempVar5 = new Date[1];
                                    tempVar5[0] = CurrTimeToCheck;
                                    boolean[] tempVar6 = new boolean[1];
                                    tempVar6[0] = RevokedInfoFound;
                                    boolean tempGoodInfoFound = $internalValidate$2111$checkCertAgainstCRL(parentFp, CurrCert, IssuerCert, crl, tempVar5, tempVar6);
                                    CurrTimeToCheck = tempVar5[0];
                                    RevokedInfoFound = tempVar6[0];
                                    // The handler's result can only add good status, never clear
                                    // it.
                                    if (tempGoodInfoFound) {
                                        GoodInfoFound = true;
                                    }

                                }
                            }
                            if (!(GoodInfoFound || RevokedInfoFound)) {
                                for (int i = 0; i <= (parentFp.$self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getOCSPIDCount() - 1); i++) {
                                    TElOCSPResponse ocspResp = $internalValidate$2111$findOCSPByID(parentFp, parentFp.$self.getRevocationRefs().getRevocationRef(CurrRevRefIndex).getOCSPID(i), CurrCert);
                                    if (ocspResp != null) {
                                        Date[] tempVar7 = new Date[1];
                                        tempVar7[0] = CurrTimeToCheck;
                                        boolean[] tempVar8 = new boolean[1];
                                        tempVar8[0] = RevokedInfoFound;
                                        GoodInfoFound = $internalValidate$2111$checkCertAgainstOCSPResponse(parentFp, CurrCert, IssuerCert, ocspResp, CurrRevRefIndex, tempVar7, tempVar8);
                                        CurrTimeToCheck = tempVar7[0];
                                        RevokedInfoFound = tempVar8[0];
                                    }
                                    if (GoodInfoFound || RevokedInfoFound) {
                                        break;
                                    }
                                }
                                if (!(GoodInfoFound || RevokedInfoFound) && ((TSBCMSOCSPResponseNeededEvent) parentFp.OCSPResponseNeededHandler).method.code != null) {
                                    TElOCSPResponse ocspResp = ((TSBCMSOCSPResponseNeededEvent) parentFp.OCSPResponseNeededHandler).invoke(parentFp.$self, null, CurrCert);
                                    if (ocspResp != null) {
                                        Date[] tempVar9 = new Date[1];
                                        tempVar9[0] = CurrTimeToCheck;
                                        boolean[] tempVar10 = new boolean[1];
                                        tempVar10[0] = RevokedInfoFound;
                                        boolean tempGoodInfoFound = $internalValidate$2111$checkCertAgainstOCSPResponse(parentFp, CurrCert, IssuerCert, ocspResp, CurrRevRefIndex, tempVar9, tempVar10);
                                        CurrTimeToCheck = tempVar9[0];
                                        RevokedInfoFound = tempVar10[0];
                                        if (tempGoodInfoFound) {
                                            GoodInfoFound = true;
                                        }

                                    }
                                }
                            }
                        }
                        // Neither good nor revoked status from any source means the certificate
                        // cannot be judged.
                        if (!(GoodInfoFound || RevokedInfoFound)) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
                            doExit = true;
                            break;
                        }
                        // Revocation outranks good status: if both flags are set, the result is
                        // casvCertificateRevoked.
                        if (RevokedInfoFound) {
                            validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
                            doExit = true;
                            break;
                        }
                    }
                    CurrCert = IssuerCert;
                    // For a CMS signature chain, each step up the chain uses the next revocation
                    // reference, so reference 0 covers the end-entity certificate, 1 its issuer,
                    // and so on. Other chains reuse the given index for every certificate.
                    if (CmsSignatureChain) {
                        CurrRevRefIndex++;
                    }
                }
            } finally {
                // The processed list is freed on every exit from the loop, including break and
                // exception.
                Object[] tmp2 = new Object[1];
                tmp2[0] = ProcessedCerts;
                SBUtils.freeAndNil(tmp2);
                ProcessedCerts = (ArrayList) tmp2[0];
            }
            if (!doExit && (CurrCert != null)) {
                // Reached only when the loop ended by condition, so CurrCert is self-signed here.
                // The root gets a self-signature and trust check, but no validity period or
                // revocation check.
                if (CurrCert.getSelfSigned()) {

                    Valid = CurrCert.validate();
                    TSBCMSItemType tempVar11 = TSBCMSItemType.citCertificate;
                    boolean[] tempVar12 = new boolean[1];
                    tempVar12[0] = Valid;
                    $internalValidate$2111$doValidateItem(parentFp, tempVar11, CurrCert, tempVar12);
                    Valid = tempVar12[0];
                    if (!Valid) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
                        return validateChainResult;
                    }

                    if ((short) (parentFp.Options & 0x40) == 64) {
                        Trusted = false;
                        if ((parentFp.$self.FInternalTrustedCertStorage == null) || (parentFp.$self.FInternalTrustedCertStorage.indexOf(CurrCert) < 0)) {
                            if (((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).method.code != null) {
                                ((TSBCMSCertificateTrustedEvent) parentFp.CertTrustHandler).invoke(parentFp.$self, CurrCert, Trusted);

                            }
                        } else {
                            Trusted = true;
                        }
                    } else {
                        // With trust checking off, any self-signed root is accepted.
                        Trusted = true;
                    }
                    if (!Trusted) {
                        validateChainResult = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
                        return validateChainResult;
                    }
                    validateChainResult = TSBCMSAdvancedSignatureValidity.casvValid;
                }


            }

            return validateChainResult;
        } catch (Throwable undeclared$) {
            // Checked and unchecked throwables from the calls above are passed on through
            // rethrow$.
            throw rethrow$(undeclared$);
        }
    }
}
