package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElPKCS7Issuer;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TSBCMSAdvancedSignatureValidity;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCMSSignature extends TObject {

	/**
	 * Runs every check and returns the first failure found, or casvValid. Most later checks only
	 * overwrite a result that is still valid. The signer-not-found and missing-timestamp checks
	 * replace whatever came before.
	 */
	protected final TSBCMSAdvancedSignatureValidity internalValidate(TElCustomCertStorage AvailCerts, 
		TElCustomCertStorage TrustedCerts, 
		TSBCMSCertificateNeededEvent CertNeededHandler, 
		TSBCMSCertificateTrustedEvent CertTrustHandler,
		TSBCMSCRLNeededEvent CRLNeededHandler,
		TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler,
		TSBCMSItemValidatedEvent ItemValidatedHandler,
		short Options,
		TElX509CertificateValidator Validator) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		// state shared with the nested validation routines
		$SBCMS$$_fpc_nestedvars$780 nestedVars = new $SBCMS$$_fpc_nestedvars$780();
		// The caller's handlers are deep-copied into local objects and then into nestedVars, so
		// the nested routines work on their own copies.
		TSBCMSCertificateNeededEvent CertNeededHandler_m = new TSBCMSCertificateNeededEvent();
		CertNeededHandler.fpcDeepCopy(CertNeededHandler_m);
		TSBCMSCertificateTrustedEvent CertTrustHandler_m = new TSBCMSCertificateTrustedEvent();
		CertTrustHandler.fpcDeepCopy(CertTrustHandler_m);
		TSBCMSCRLNeededEvent CRLNeededHandler_m = new TSBCMSCRLNeededEvent();
		CRLNeededHandler.fpcDeepCopy(CRLNeededHandler_m);
		TSBCMSOCSPResponseNeededEvent OCSPResponseNeededHandler_m = new TSBCMSOCSPResponseNeededEvent();
		OCSPResponseNeededHandler.fpcDeepCopy(OCSPResponseNeededHandler_m);
		TSBCMSItemValidatedEvent ItemValidatedHandler_m = new TSBCMSItemValidatedEvent();
		ItemValidatedHandler.fpcDeepCopy(ItemValidatedHandler_m);
		int I;
		int _I;
		int J;
		int _J;
		TSBCMSAdvancedSignatureValidity PartialResult;
		int Index;
		boolean Valid;
		nestedVars.$hiddenCert = null;
		CertTrustHandler_m.fpcDeepCopy(nestedVars.CertTrustHandler);
		nestedVars.Validator = Validator;
		CertNeededHandler_m.fpcDeepCopy(nestedVars.CertNeededHandler);
		nestedVars.Options = Options;
		OCSPResponseNeededHandler_m.fpcDeepCopy(nestedVars.OCSPResponseNeededHandler);
		CRLNeededHandler_m.fpcDeepCopy(nestedVars.CRLNeededHandler);
		nestedVars.$self = this;
		ItemValidatedHandler_m.fpcDeepCopy(nestedVars.ItemValidatedHandler);
		TSBCMSAdvancedSignatureValidity result = TSBCMSAdvancedSignatureValidity.casvValid;
		// set up
		TElCustomCertStorage OldInternalCertStorage = this.FInternalCertStorage;
		TElCustomCertStorage OldInternalTrustedCertStorage = this.FInternalTrustedCertStorage;
		this.FInternalCertStorage = AvailCerts;
		this.FInternalTrustedCertStorage = TrustedCerts;
		try {
			// map the basic signature validity onto the advanced one
			int type = this.internalValidate(nestedVars.CertNeededHandler).fpcOrdinal();
			// Maps basic ordinals 0 to 3 onto advanced results. Any other ordinal leaves
			// FLastValidationResult as it was.
			switch (type) {
				case 0: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvValid;
					break;
				}
				case 1: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignatureCorrupted;
					break;
				}
				case 2: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
					break;
				}
				case 3: {
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvFailure;
					break;
				}
			}
			// Only a failure is copied into result, so a valid basic check keeps casvValid.
			if (this.FLastValidationResult.fpcOrdinal() != 0)
				result = this.FLastValidationResult;
			TElCertificateLookup Lookup = new TElCertificateLookup(null);
			try {
				Lookup.setOptions((short) 2);
				// A nonzero issuer type finds the signer certificate by subject key identifier.
				// Otherwise it uses the issuer name together with the serial number.
				if (this.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() != 0) {
					Lookup.setCriteria(128);
					Lookup.setSubjectKeyIdentifier(this.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}
				else {
					Lookup.setCriteria(1025);
					Lookup.getIssuerRDN().assign(this.FPKCS7Signer.getIssuer().getIssuer());
					Lookup.setSerialNumber(this.FPKCS7Signer.getIssuer().getSerialNumber());
				}

				Index = this.FInternalCertStorage.findFirst(Lookup);
			}
			finally {
				// freeAndNil takes a one-element array so it can clear the reference. The lookup
				// is freed even if findFirst throws.
				Object[] lookupRef = new Object[1];
				lookupRef[0] = Lookup;
				SBUtils.freeAndNil(lookupRef);
				Lookup = (TElCertificateLookup)lookupRef[0];
			}
			// A negative index means no certificate matched. This replaces any earlier result,
			// including a corrupted-signature result.
			if (Index < 0) 
			{
				this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvSignerNotFound;
				result = this.FLastValidationResult;
			}
			else
			{
				nestedVars.Cert = this.FInternalCertStorage.getCertificate(Index);

				// Skipped when the signing time is zero as an OA date, i.e. absent. Both bounds
				// are inclusive: a signing time equal to ValidFrom or ValidTo passes.
				if (((SBUtils.dateTimeToOADate(this.getSigningTime())) != 0)&&
				((Options & 4) == 4)
				&& 
				(result.fpcOrdinal() == 0)&&
				((this.getSigningTime().compareTo(nestedVars.Cert.getValidFrom()) < 0) 
					||
				 (this.getSigningTime().compareTo(nestedVars.Cert.getValidTo()) > 0)))
				{
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvCertificateExpired;
					result = this.FLastValidationResult;
				}

				// Chain validation runs only when everything so far is valid. Its outcome, valid
				// or not, becomes the result.
				if (((Options & 2) == 2)
				&& (result.fpcOrdinal() == 0)) {
					TSBCMSAdvancedSignatureValidity validity1 = $internalValidate$2111$validateChain(nestedVars, nestedVars.Cert, true, -1, SBUtils.dateTimeFromOADate(0));
					this.FLastValidationResult = validity1;
					result = this.FLastValidationResult;
				}
			}
			// With option bit 0x10, a signature without timestamps is reported as
			// casvTimestampInfoNotFound even if an earlier check already failed.
			if ((Options & 0x10) == 16)
			{
				if (this.getTimestampCount() == 0)
				{
					this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvTimestampInfoNotFound;
					result = this.FLastValidationResult;
				}
			}
			// With option bit 1, nested items are validated recursively with the same storages,
			// handlers, options and validator. Every item is still visited after a failure, so
			// handlers fire for all of them, but only the first failure is kept.
			if ((Options & 1) == 1)
			{
				{
					// For an empty list the upper bound is -1, so the loop body never runs.
					for (I = 0, _I = this.getCountersignatureCount() - 1; I <= _I; I++) 
					{
						PartialResult = this.getCountersignature(I).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
						if ((result.fpcOrdinal() == 0) &&
							(PartialResult.fpcOrdinal() != 0))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadCountersignature;
							result = this.FLastValidationResult;
						}
					}					
				}
				{
					for (I = 0, _I = this.getTimestampCount() - 1; I <= _I; I++)
					{
						Valid = this.getTimestamp(I).validate();
						// The item-validated handler may change the verdict through this
						// one-element array. The value read back is the one that counts.
						boolean[] validRef = new boolean[] {Valid};
						$internalValidate$2111$doValidateItem(nestedVars, TSBCMSItemType.citTimestamp, this.getTimestamp(I), validRef);
						Valid = validRef[0];
						if ((result.fpcOrdinal() == 0) &&
							(Valid == false))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
							result = this.FLastValidationResult;
						}
						
						{
							// A timestamp also fails if any signature inside it fails, even when
							// its own validate() succeeded.
							for (J = 0, _J = this.getTimestamp(I).getSignatureCount() - 1; J <= _J; J++)
							{
								PartialResult = this.getTimestamp(I).getSignature(J).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
								if ((result.fpcOrdinal() == 0) &&
									(PartialResult.fpcOrdinal() != 0))
								{
									this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
									result = this.FLastValidationResult;
								}
							}							
						}
					}					
				}
				{
					for (I = 0, _I = this.getValidationTimestampCount() - 1; I <= _I; I++)
					{
						Valid = this.getValidationTimestamp(I).validate();
						boolean[] validRef = new boolean[] {Valid};
						$internalValidate$2111$doValidateItem(nestedVars, TSBCMSItemType.citTimestamp, this.getValidationTimestamp(I), validRef);
						Valid = validRef[0];
						if ((result.fpcOrdinal() == 0) &&
							(Valid == false))
						{
							this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
							result = this.FLastValidationResult;
						}
						{
							for (J = 0, _J = this.getValidationTimestamp(I).getSignatureCount() - 1; J <= _J; J++)
							{
								PartialResult = this.getValidationTimestamp(I).getSignature(J).internalValidate(AvailCerts, TrustedCerts, nestedVars.CertNeededHandler, nestedVars.CertTrustHandler, nestedVars.CRLNeededHandler, nestedVars.OCSPResponseNeededHandler, nestedVars.ItemValidatedHandler, Options, Validator);
								if ((result.fpcOrdinal() == 0) &&
									(PartialResult.fpcOrdinal() != 0))
								{
									this.FLastValidationResult = TSBCMSAdvancedSignatureValidity.casvBadTimestamp;
									result = this.FLastValidationResult;
								}
							}
						}
					}
				}
			}
		}
		finally {
			// clean up
			this.FInternalCertStorage = OldInternalCertStorage;
			this.FInternalTrustedCertStorage = OldInternalTrustedCertStorage;
		}

		return result;
	}

	/**
	 * Builds temporary storages from the certificates in the message and validates against them.
	 * Both storages are freed and the fields are set to null on exit, so they are null after this
	 * returns. The trusted storage is released before the main one.
	 */
	public final TSBCMSAdvancedSignatureValidity validate(TElX509CertificateValidator Validator, short Options) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		try {
			if ((SBUtils.getVersion() != 0) ||
				(system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)) {
				SBCMS.tickCounter();
			}
			TElSignedCMSMessage Msg = this.getMessage();
			// A signature that is not attached to a signed message cannot be validated.
			if (Msg == null)
				throw new EElCMSError("No signed message found");
			TElMemoryCertStorage Storage = new TElMemoryCertStorage(null);
			try {
				TElMemoryCertStorage TrustedStorage = new TElMemoryCertStorage(null);
				try {
					this.FInternalCertStorage = Storage;
					this.FInternalTrustedCertStorage = TrustedStorage;
					Msg.extractAllCertificates(Storage);
					// The validator is fed the message's certificates, CRLs and OCSP responses
					// only when one is supplied.
					if (Validator != null)
						this.prepareValidator(Msg, Validator, Options);
					// Handlers are bound to this object's methods by name and parameter types.
					// Renaming one of the handleChildren methods or changing its signature fails
					// only at run time.
					TSBCMSAdvancedSignatureValidity result = this.internalValidate(Storage, TrustedStorage, new TSBCMSCertificateNeededEvent(this, "handleChildrenCertificateNeeded", new Class[] {TObject.class, TElCertificateLookup.class}), new TSBCMSCertificateTrustedEvent(this, "handleChildrenIsCertificateTrusted", new Class[] {TObject.class, TElX509Certificate.class, boolean.class}), new TSBCMSCRLNeededEvent(this, "handleChildrenCRLNeeded", new Class[] {TObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class}), new TSBCMSOCSPResponseNeededEvent(this, "handleChildrenOCSPResponseNeeded", new Class[] {TObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class}), new TSBCMSItemValidatedEvent(this, "handleChildrenItemValidated", new Class[] {TObject.class, TSBCMSItemType.class, TObject.class, boolean.class}), Options, Validator);
					return result;
				}
				finally {
					Object[] trustedStorageRef = new Object[1];
					trustedStorageRef[0] = TrustedStorage;
					SBUtils.freeAndNil(trustedStorageRef);
					TrustedStorage = (TElMemoryCertStorage)trustedStorageRef[0];
					this.FInternalTrustedCertStorage = null;
				}
			}
			finally {
				Object[] storageRef = new Object[1];
				storageRef[0] = Storage;
				SBUtils.freeAndNil(storageRef);
				Storage = (TElMemoryCertStorage)storageRef[0];
				this.FInternalCertStorage = null;
			}
		}
		catch (Throwable undeclared) {
			// Any throwable, declared or not, is passed through rethrow$.
			throw rethrow$(undeclared);
		}
	}

	/**
	 * Validates without a certificate validator, so prepareValidator is skipped.
	 */
	public final TSBCMSAdvancedSignatureValidity validate(short Options) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
		TElX509CertificateValidator validator = null;
		TSBCMSAdvancedSignatureValidity result = this.validate(validator, Options);
		return result;
	}

	protected final void prepareValidator(TElSignedCMSMessage Msg, TElX509CertificateValidator Validator, short Options) {
		int I;
		int _I;
		// The lists are cleared first so that repeated validation does not pile up elements from
		// earlier runs.
		this.FValCertificates.clear();
		this.FValCRLs.clear();
		this.FValOCSPs.clear();
		Msg.extractAllValidationElements(this.FValCertificates, this.FValCRLs, this.FValOCSPs);
		Validator.addKnownCertificates(this.FValCertificates);
		Validator.addKnownCRLs(this.FValCRLs);
		{
			// OCSP responses are added one at a time. Every item in FValOCSPs must be a
			// TElOCSPResponse or the cast throws.
			for (I = 0, _I = this.FValOCSPs.getCount() - 1; I <= _I; I++)
				Validator.addKnownOCSPResponses((TElOCSPResponse)this.FValOCSPs.getItem(I));
		}
	}

	public final TElSignedCMSMessage getSignedCMSMessage() throws EElCMSError {
		TElSignedCMSMessage result = null;
		result = this.getMessage();
		return result;
	}

	public final void updateCMS() throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
		this.getSignedCMSMessage().beforeSave();
	}

	public final TElCMSSignature getCountersignature(int Index) {
		TElCMSSignature result = null;
		result = (TElCMSSignature)this.FCountersignatures.getItem(Index);
		return result;
	}

	public final int getCountersignatureCount() {
		int result = 0;
		result = this.FCountersignatures.getCount();
		return result;
	}

	public final TElCMSTimestamp getTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FTimestamps.getItem(Index);
		return result;
	}

	public final int getTimestampCount() {
		int result = 0;
		result = this.FTimestamps.getCount();
		return result;
	}

	public final TElCMSTimestamp getContentTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FContentTimestamps.getItem(Index);
		return result;
	}

	public final int getContentTimestampCount() {
		int result = 0;
		result = this.FContentTimestamps.getCount();
		return result;
	}

	public final TElCMSTimestamp getValidationTimestamp(int Index) {
		TElCMSTimestamp result = null;
		result = (TElCMSTimestamp)this.FValidationTimestamps.getItem(Index);
		return result;
	}

	public final int getValidationTimestampCount() {
		int result = 0;
		result = this.FValidationTimestamps.getCount();
		return result;
	}

	/**
	 * Returns the issuer identification of the underlying signer, not a certificate.
	 */
	public final TElPKCS7Issuer getSigner() {
		TElPKCS7Issuer result = null;
		result = this.FPKCS7Signer.getIssuer();
		return result;
	}

	protected TElPKCS7Signer FPKCS7Signer;
	protected ArrayList FCountersignatures;
	protected ArrayList FTimestamps;
	protected ArrayList FContentTimestamps;
	protected ArrayList FValidationTimestamps;
	protected TElCustomCertStorage FInternalCertStorage;
	protected TElCustomCertStorage FInternalTrustedCertStorage;
	protected TElCustomCertStorage FValCertificates;
	protected TElMemoryCRLStorage FValCRLs;
	protected ArrayList FValOCSPs;
}
