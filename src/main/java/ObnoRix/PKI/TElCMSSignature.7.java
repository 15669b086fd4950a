package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.IElPKCS7SignedDataCommon;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomTSPClient;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElTSPReply;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;
import ObnoRix.Base.TSBCMSSignatureValidity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Holds one CMS signer with its countersignatures and its regular, content and validation
 * timestamps. The remove and clear methods Free each item before dropping it, so these lists own
 * their items.
 */
public class TElCMSSignature extends TObject {
	protected TSBCMSCertificateNeededEvent FOnCertificateNeeded = new TSBCMSCertificateNeededEvent();
	protected TElPKCS7Signer FPKCS7Signer;
	protected ArrayList FCountersignatures;
	protected ArrayList FTimestamps;
	protected ArrayList FContentTimestamps;
	protected ArrayList FValidationTimestamps;
	protected boolean FPreserveUnsignedAttributes;

	/**
	 * Returns the new item's index in the validation timestamp list, or -1 when the TSP reply
	 * carries no CMS. Throws when the state ordinal is not 0, when the type ordinal is 0, or when
	 * the TSP client returns a nonzero code.
	 */
	public final int addValidationTimestamp(TElCustomTSPClient TSPClient, TSBCMSTimestampType TimestampType) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
		try {
			int Result;
			int R;
			TElTSPReply Reply;
			byte[][] BuggyImprint = new byte[][]{new byte[0]};
			byte[][] AnotherBuggyImprint = new byte[][]{new byte[0]};
			byte[][] Hash = new byte[][]{new byte[0]};
			byte[][] ATSHashIndex = new byte[][]{new byte[0]};
			TElPKCS7Message Pkcs7Msg;
			TElCMSTimestamp Timestamp;
			int I;
			boolean SerializeCerts;
			boolean SerializeContent;
			IElPKCS7SignedDataCommon Data;
			Reply = new TElTSPReply();
			SBUtils.setLength(ATSHashIndex, 0);
			Result = -1;
			;
			if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0) {
				SBCMS.tickCounter();
			}
			;
			if (getState().fpcOrdinal() != 0) {
				throw new EElCMSError("No signed data found");
			}
			;
			if (TimestampType.fpcOrdinal() == 0) {
				throw new EElCMSError("Invalid timestamp type");
			}
			;
			// ordinals 4 and 5 are the archival timestamp V2 types
			if (TimestampType.fpcOrdinal() != 4 && TimestampType.fpcOrdinal() != 5) {
				// A non-V2 type is refused only if an ordinal 4 timestamp was loaded rather than
				// added here. Timestamps added earlier in this session (FNew) do not block it.
				for (I = 0; I <= getValidationTimestampCount() - 1; I++) {
					if (getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 4 && !getValidationTimestamp(I).FNew) {
						throw new EElCMSError("Only validation timestamps of archival timestamp V2 type can be added to a signature that already contains archival timestamp(s) V2");
					}
					;
				}
			}
			;
			try {
				// For V2 types the signer is recalculated and the signed data pre-serialized
				// before the imprint is computed, so the hash covers the encoding that will be
				// saved.
				if (TimestampType.fpcOrdinal() == 4 || TimestampType.fpcOrdinal() == 5) {
					beforeSave();
					FPKCS7Signer.recalculate();
					getMessage().beforeSave();
					SerializeContent = getMessage().FNew;
					SerializeCerts = true;
					// Certificates are serialized only when no existing validation timestamp has
					// type ordinal 3 or 4.
					for (I = 0; I <= getValidationTimestampCount() - 1; I++) {
						if (getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 3 || getValidationTimestamp(I).getTimestampType().fpcOrdinal() == 4) {
							SerializeCerts = false;
							break;
						}
						;
					}
					;
					Data = getSignedData();
					if (Data != null) {
						Data.preSerialize(SerializeContent, SerializeCerts);
					}
					;
				}
				;
				// Besides the returned imprint, this fills BuggyImprint, AnotherBuggyImprint and
				// ATSHashIndex through their single-element arrays.
				Hash[0] = calculateValidationTimestampImprint(TimestampType, TSPClient.getHashAlgorithm(), -1, system.fpc_enumset_from_string(TSBCMSTimestampType.cvtGeneric, "\u6800").contains(TimestampType), BuggyImprint, AnotherBuggyImprint, SBUtils.dateTimeFromOADate(0.0), ATSHashIndex);
				// For ordinals 1 and 4, BuggyImprint is sent unless
				// csoAnnexKArchiveTimestampV2Mode is set.
				if (TimestampType.fpcOrdinal() == 1 || TimestampType.fpcOrdinal() == 4) {
					if ((getSigningOptions() & SBCMS.csoAnnexKArchiveTimestampV2Mode) == 0) {
						Hash[0] = SBUtils.cloneArray(BuggyImprint[0]);
					}
					;
				}
				;
				// This runs after the previous check and overrides it, so for ordinal 4 with
				// csoIgnoreDERReqInArchiveTimestamps, AnotherBuggyImprint is always sent.
				if (TimestampType.fpcOrdinal() == 4 && (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) == SBCMS.csoIgnoreDERReqInArchiveTimestamps) {
					Hash[0] = SBUtils.cloneArray(AnotherBuggyImprint[0]);
				}
				;
				Result = -1;
				R = TSPClient.timestamp(Hash[0], Reply);
				if (R != 0) {
					throw new EElCMSError(SBStrUtils.format("Failed to timestamp signature (error %d)", new Object[]{Integer.valueOf(R)}));
				}
				;
				// An empty reply adds nothing and returns -1 without throwing.
				if ((Reply.ReplyCMS != null ? Reply.ReplyCMS.length : 0) > 0) {
					// For ordinal 5 the ATS hash index is added to the reply's first signer, and
					// the re-encoded bytes replace Reply.ReplyCMS. The stored timestamp therefore
					// carries the extra attribute.
					if (TimestampType.fpcOrdinal() == 5) {
						Pkcs7Msg = new TElPKCS7Message();
						try {
							if (Pkcs7Msg.loadFromBuffer(Reply.ReplyCMS) != 0) {
								throw new EElCMSError("Invalid timestamp");
							}
							;
							// attach the ATS hash index as an unsigned attribute of the timestamp's first signer
							if (Pkcs7Msg.getContentType().fpcOrdinal() == 1 && Pkcs7Msg.getSignedData().getSignerCount() > 0) {
								I = Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().setCount(I + 1);
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(I, TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX));
								Pkcs7Msg.getSignedData().getSigner(0).getUnauthenticatedAttributes().getValue(I).add(ATSHashIndex[0]);
								byte[][] Buffer = new byte[][]{Reply.ReplyCMS};
								int[] Sz = new int[]{0};
								// The save runs twice with a resize after each call, so the second
								// call writes into a buffer of the size the first call reported.
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Reply.ReplyCMS = Buffer[0];
							} else if (Pkcs7Msg.getContentType().fpcOrdinal() == 3 && Pkcs7Msg.getSignedAndEnvelopedData().getSignerCount() > 0) {
								I = Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getCount();
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setCount(I + 1);
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().setAttribute(I, TByteArrayConst.assign(SBConstants.SB_OID_ATSHASHINDEX));
								Pkcs7Msg.getSignedAndEnvelopedData().getSigner(0).getUnauthenticatedAttributes().getValue(I).add(ATSHashIndex[0]);
								byte[][] Buffer = new byte[][]{Reply.ReplyCMS};
								int[] Sz = new int[]{0};
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Pkcs7Msg.saveToBuffer(Buffer, Sz);
								SBUtils.setLength(Buffer, Sz[0]);
								Reply.ReplyCMS = Buffer[0];
							} else {
								throw new EElCMSError("Invalid timestamp");
							}
							;
						} finally {
							Object[] MsgRef = new Object[]{Pkcs7Msg};
							SBUtils.freeAndNil(MsgRef);
							Pkcs7Msg = (TElPKCS7Message) MsgRef[0];
						}
					}
					;
					Timestamp = new TElCMSTimestamp(this, Reply.ReplyCMS);
					Timestamp.FTimestampType = TimestampType;
					// FNew marks the timestamp as added in this session. Removing it later leaves
					// FPreserveUnsignedAttributes unchanged.
					Timestamp.FNew = true;
					Result = FValidationTimestamps.add_2(Timestamp);
				}
				;
			} finally {
				// Runs on both success and failure paths.
				SBUtils.releaseArray(Hash);
				SBUtils.releaseArray(BuggyImprint);
				SBUtils.releaseArray(AnotherBuggyImprint);
			}
			return Result;
		} catch (Throwable thrown) {
			throw rethrow$(thrown);
		}
	}

	public final void removeCountersignature(int Index) {
		((TElCMSSignature) FCountersignatures.getItem(Index)).Free();
		FCountersignatures.removeAt(Index);
	}

	public final void removeTimestamp(int Index) {
		((TElCMSTimestamp) FTimestamps.getItem(Index)).Free();
		FTimestamps.removeAt(Index);
	}

	public final void removeContentTimestamp(int Index) {
		((TElCMSTimestamp) FContentTimestamps.getItem(Index)).Free();
		FContentTimestamps.removeAt(Index);
	}

	/**
	 * Removing a timestamp that was read from input turns off FPreserveUnsignedAttributes.
	 * Removing one added in this session does not.
	 */
	public final void removeValidationTimestamp(int Index) {
		if (!((TElCMSTimestamp) FValidationTimestamps.getItem(Index)).FNew) {
			FPreserveUnsignedAttributes = false;
		}
		;
		((TElCMSTimestamp) FValidationTimestamps.getItem(Index)).Free();
		FValidationTimestamps.removeAt(Index);
	}

	public final void clearCountersignatures() {
		int I;
		for (I = 0; I <= FCountersignatures.getCount() - 1; I++) {
			((TElCMSSignature) FCountersignatures.getItem(I)).Free();
		}
		;
		FCountersignatures.clear();
	}

	public final void clearTimestamps() {
		int I;
		for (I = 0; I <= FTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FTimestamps.getItem(I)).Free();
		}
		;
		FTimestamps.clear();
	}

	public final void clearContentTimestamps() {
		int I;
		for (I = 0; I <= FContentTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FContentTimestamps.getItem(I)).Free();
		}
		;
		FContentTimestamps.clear();
	}

	public final void clearValidationTimestamps() {
		int I;
		// Clearing always turns off FPreserveUnsignedAttributes, even when the list is empty.
		FPreserveUnsignedAttributes = false;
		for (I = 0; I <= FValidationTimestamps.getCount() - 1; I++) {
			((TElCMSTimestamp) FValidationTimestamps.getItem(I)).Free();
		}
		;
		FValidationTimestamps.clear();
	}

	public final TSBCMSSignatureValidity validate() throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError, ClassNotFoundException {
		TSBCMSSignatureValidity Result = TSBCMSSignatureValidity.csvValid;
		if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0) {
			SBCMS.tickCounter();
		}
		;
		Result = internalValidate(FOnCertificateNeeded);
		return Result;
	}

	// strips a DER OCTET STRING header (tag 4, short length) when it covers the whole value
	public static final byte[] $internalValidate$2111$decodeDigest($SBCMS$$_fpc_nestedvars$779 parentFrame, byte[] Value) {
		byte[] Result;
		// Always returns a new array. For example, 04 03 AA BB CC gives AA BB CC, while 04 05 AA
		// or any value under 2 bytes is copied unchanged. Only a short-form length equal to the
		// remaining byte count is stripped.
		if ((Value != null ? Value.length : 0) < 2 || (Value[0] & 0xff & 0xff) != 4) {
			Result = SBUtils.cloneArray(Value);
		} else if ((Value[1] & 0xff & 0xff) != (Value != null ? Value.length : 0) - 2) {
			Result = SBUtils.cloneArray(Value);
		} else {
			Result = SBUtils.cloneArray(Value, 2, (Value != null ? Value.length : 0) - 2);
		}
		;
		return Result;
	}
}
