package ObnoRix.PKI;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElOCSPSingleResponse;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidatorResult;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;
import ObnoRix.Base.TSBCertificateValidity;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject {
    // Static routines
    public static final boolean $internalValidate$2111$checkCertAgainstOCSPResponse($SBCMS$$_fpc_nestedvars$780 parent, TElX509Certificate CheckedCert, 
        TElX509Certificate IssuerCert, TElOCSPResponse Ocsp, 
        int RevRefIndex, Date[] TimeToCheck, boolean[] Revoked)
        throws EElCertificateError, EElUnicodeError, ClassNotFoundException
    {
        // Any Throwable, checked or not, is passed to rethrow$, so callers see only what that
        // helper throws.
        try {
            boolean result = false;
            TSBCMSCertificateNeededEvent OldOnCertNeeded = new TSBCMSCertificateNeededEvent();
            TElCertificateLookup Lookup = null;
            TElX509Certificate OcspSigningCert = null;
            int Index = 0;
            TElOCSPSingleResponse Resp = null;
            byte[] Dgst1 = null;
            byte[] Dgst2 = null;
            boolean Valid = false;
            // Cleared first so every early return leaves it false. Only an accepted signer with a
            // revocation time at or before the checked time sets it.
            Revoked[0] = false;
            // The response's own handler is copied here and put back in the outer finally, so the
            // shared handler is never left attached after this call.
            Ocsp.getOnCertificateNeeded().fpcDeepCopy(OldOnCertNeeded);
            try {
                Ocsp.setOnCertificateNeeded(parent.CertNeededHandler);
                Valid = Ocsp.validate().fpcOrdinal() == 0;
                // option bit 4: check the OCSP production time against the issuer's validity period
                if (Valid && ((parent.Options & 4) == 4)) {
                    // Both bounds are strict: a response produced exactly at the issuer's
                    // ValidFrom or ValidTo fails.
                    Valid = Ocsp.getProducedAt().compareTo(IssuerCert.getValidFrom()) > 0 && Ocsp.getProducedAt().compareTo(IssuerCert.getValidTo()) < 0;
                }
                
                // the validation callback may override the result
                boolean[] validRef = {Valid};
                $internalValidate$2111$doValidateItem(parent, TSBCMSItemType.citOCSPResponse, Ocsp, validRef);
                if (!validRef[0])
                    return result;
                
                // A negative index means the response holds no entry for this certificate and
                // issuer pair, and the result stays false.
                Index = Ocsp.findResponse(CheckedCert, IssuerCert);
                if (Index >= 0) {
                    Resp = Ocsp.getResponse(Index);
                    // Status 1 enters this branch whatever the revocation time is. Status 0 enters
                    // only under the time or option conditions below. Any other status skips the
                    // signer lookup and leaves the result false.
                    if ((Resp.getCertStatus() == 0 && 
                        ((TimeToCheck[0].compareTo(Resp.getThisUpdate()) > 0 && 
                        Resp.getNextUpdate().compareTo(SBUtils.dateTimeFromOADate(0)) != 0 && 
                        TimeToCheck[0].compareTo(Resp.getNextUpdate()) < 0) || 
                        (TimeToCheck[0].compareTo(Resp.getThisUpdate()) <= 0 || 
                        (parent.Options & 4) == 0))) || 
                        (Resp.getCertStatus() == 1 && 
                        Resp.getRevocationTime().compareTo(TimeToCheck[0]) > 0) || 
                        (Resp.getCertStatus() == 1 && 
                        Resp.getRevocationTime().compareTo(TimeToCheck[0]) <= 0)) {
                        
                        Lookup = new TElCertificateLookup(null);
                        try {
                            // Criteria start from zero so that only the responder ID fields set
                            // below narrow the search. A responder ID with both a key hash and a
                            // name must match on both.
                            Lookup.setCriteria(0);
                            Lookup.setOptions((short) 2);
                            byte[] sha1KeyHash = Ocsp.getResponderID().getSHA1KeyHash();
                            if ((sha1KeyHash != null ? sha1KeyHash.length : 0) > 0) {
                                // look up the responder by its SHA-1 key hash
                                Lookup.setCriteria(Lookup.getCriteria() | 0x800);
                                Lookup.setPublicKeyHash(Ocsp.getResponderID().getSHA1KeyHash());
                                Lookup.setPublicKeyHashAlgorithm(28929);
                            }

                            if (Ocsp.getResponderID().getName().getCount() > 0) { 
                                // look up the responder by its subject name
                                Lookup.setCriteria(Lookup.getCriteria() | 2);
                                Lookup.getSubjectRDN().assign(Ocsp.getResponderID().getName());
                            }
                            
                            OcspSigningCert = null;
                            // The internal storage is searched before the certificates embedded in
                            // the response, so a stored certificate wins when both match.
                            Index = parent.$self.FInternalCertStorage.findFirst(Lookup);
                            if (Index < 0) {
                                Index = Ocsp.getCertificates().findFirst(Lookup);
                                if (Index >= 0) {
                                    OcspSigningCert = Ocsp.getCertificates().getCertificate(Index);
                                }
                            }
                            else {
                                OcspSigningCert = parent.$self.FInternalCertStorage.getCertificate(Index);
                            }
                        } finally {
                            // The lookup is freed even if a search throws. The wrapper array lets
                            // freeAndNil clear the local reference.
                            Object[] lookupRef = {Lookup};
                            SBUtils.freeAndNil(lookupRef);
                            Lookup = (TElCertificateLookup) lookupRef[0];
                        }

                        if (OcspSigningCert != null) {
                            Dgst1 = SBUtils.digestToByteArray160(OcspSigningCert.getHashSHA1());
                            Dgst2 = SBUtils.digestToByteArray160(IssuerCert.getHashSHA1());
                            // The signer counts as the issuer only when both the size and the
                            // SHA-1 hash match. In that case the response is accepted without
                            // building a separate chain for the signer.
                            if (IssuerCert.getCertificateSize() == OcspSigningCert.getCertificateSize() && 
                                SBUtils.compareContent(Dgst1, Dgst2)) {
                                result = true;
                            }
                            else {
                                // A delegated responder's chain is checked at the time the
                                // response was produced, not at the time being checked.
                                result = $internalValidate$2111$validateChain(parent, OcspSigningCert, false, 
                                    RevRefIndex, Ocsp.getProducedAt()).fpcOrdinal() == 0;
                            }
                            SBUtils.releaseArrays(new byte[][] {Dgst1}, new byte[][] {Dgst2});

                            if (result && Resp.getCertStatus() == 1 && 
                                Resp.getRevocationTime().compareTo(TimeToCheck[0]) <= 0) {
                                result = true;
                                Revoked[0] = true;
                            }

                        }
                    }
                }
            } finally {
                Ocsp.setOnCertificateNeeded(OldOnCertNeeded);
            }
            
            return result;
        } catch (Throwable undeclared) {
            throw rethrow$(undeclared);
        }
    }
    
    public static final TSBCMSAdvancedSignatureValidity $internalValidate$2111$validateChainWithValidator($SBCMS$$_fpc_nestedvars$780 parent, TElX509Certificate EndEntityCert)
        throws EElCertificateError, EElUnicodeError, ClassNotFoundException
    {
        TSBCertificateValidity CertValidity;
        int CertValidityReason = 0;
        TElX509CertificateValidatorResult Params = new TElX509CertificateValidatorResult();
        TSBCMSAdvancedSignatureValidity result;
        
        try {
            // The chain is validated against the current clock, not against a signing time.
            parent.Validator.validate(EndEntityCert, null, true, false, new Date(), Params);
            CertValidity = Params.Validity;
            CertValidityReason = Params.Reason;
        } finally {
            // Validity and Reason are copied out before the result object is freed.
            Object[] paramsRef = {Params};
            SBUtils.freeAndNil(paramsRef);
            Params = (TElX509CertificateValidatorResult) paramsRef[0];
        }
        
        // map the validator's verdict and reason bits to the advanced signature validity
        if (CertValidity.fpcOrdinal() == 0) {
            result = TSBCMSAdvancedSignatureValidity.casvValid;
        } else if (CertValidity.fpcOrdinal() == 1) {
            result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
        } else if (CertValidity.fpcOrdinal() == 2 || CertValidity.fpcOrdinal() == 4) {
            // Reason bits are tested in this fixed order and the first set bit wins. For example,
            // Reason 0x22 gives casvCertificateRevoked, because bit 2 is tested before 0x20.
            if ((CertValidityReason & 1) == 1) {
                result = TSBCMSAdvancedSignatureValidity.casvCertificateCorrupted;
            } else if ((CertValidityReason & 2) == 2) {        
                result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
            } else if ((CertValidityReason & 8) == 8) {     
                result = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
            } else if ((CertValidityReason & 0x10) == 0x10)  {            
                result = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
            } else if ((CertValidityReason & 0x20) == 0x20) {
                result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
            } else if ((CertValidityReason & 0x40) == 0x40) {
                result = TSBCMSAdvancedSignatureValidity.casvUntrustedCA;
            } else if ((CertValidityReason & 0x80) == 0x80) {
                result = TSBCMSAdvancedSignatureValidity.casvRevInfoNotFound;
            } else if ((CertValidityReason & 0x400) == 0x400) {          
                result = TSBCMSAdvancedSignatureValidity.casvCertificateMalformed;
            } else if ((CertValidityReason & 0x800) == 0x800) { 
                result = TSBCMSAdvancedSignatureValidity.casvCertificateRevoked;
            } else {
                // With no recognized bit, ordinal 4 becomes casvIncompleteChain and ordinal 2
                // becomes casvUnknown.
                if (CertValidity.fpcOrdinal() == 4)
                    result = TSBCMSAdvancedSignatureValidity.casvIncompleteChain;
                else  
                    result = TSBCMSAdvancedSignatureValidity.casvUnknown;
            }
        } else {
            result = TSBCMSAdvancedSignatureValidity.casvFailure;
        }
        
        // The raw verdict and reason are kept on the owner whatever the mapped result is.
        parent.$self.FValLastValidity = CertValidity;
        parent.$self.FValLastReason = CertValidityReason;
        
        return result;
    }
}
