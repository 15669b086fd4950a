package ObnoRix.PKI;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.IElPKCS7SignedDataCommon;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElClientTSPInfo;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject
{
	protected TElPKCS7Signer FPKCS7Signer;
	
	protected TObject FSubject;
    
	protected TElCMSRevocationRefs FRevocationRefs;
	
	protected boolean FPreserveUnsignedAttributes;
	
	protected int FSigningOptions;
	
	/**
	 * Computes the hash imprint a validation timestamp of the given type covers, chosen by the
	 * type's ordinal (1 to 5; any other value hashes nothing). The single-element arrays
	 * BuggyValue, AnotherBuggyValue and ATSHashIndex act as out parameters. The primary digest is
	 * returned.
	 */
	protected final byte[]	calculateValidationTimestampImprint(TSBCMSTimestampType TimestampType, int HashAlgorithm, int Index, boolean CalcBuggyValue,
			byte[][] BuggyValue, byte[][] AnotherBuggyValue, Date IgnoreTimestampsAfter, byte[][] ATSHashIndex) 
	throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		try
		{
		byte[] Buf = new byte[0];
		TObject Obj = null;
		IElPKCS7SignedDataCommon Data = null;
		TElHashFunction Tmp, AnotherBuggyFunc;
		
		// state shared with the nested hashing helpers
		$SBCMS$$_fpc_nestedvars$786 hiddenInstance = new $SBCMS$$_fpc_nestedvars$786();
		
		AnotherBuggyFunc = null;
		hiddenInstance.$self = this;
		hiddenInstance.HashAlgorithm = HashAlgorithm;
		hiddenInstance.CalcBuggyValue = CalcBuggyValue;
		// Cleared up front, so the caller gets an empty value unless a second alternate hash is
		// both created and finished below.
		AnotherBuggyValue[0] = SBUtils.emptyArray();
		
		hiddenInstance.Func = new TElHashFunction(hiddenInstance.HashAlgorithm,(TElCustomCryptoProvider)null);
		hiddenInstance.BuggyFunc = new TElHashFunction(hiddenInstance.HashAlgorithm, (TElCustomCryptoProvider)null);
		try
		{
				switch (TimestampType.fpcOrdinal())
				{
					case 1 :
						Buf = FPKCS7Signer.getEncryptedDigest();
						hiddenInstance.Func.update(Buf);
						if (hiddenInstance.CalcBuggyValue)
						{
							hiddenInstance.BuggyFunc.update(Buf);
						}
						// Cloned after the signature value is hashed, so the clone shares that
						// prefix with Func. From here, timestamps and references go only into the
						// clone, and the unsigned attributes go only into Func.
						AnotherBuggyFunc = (TElHashFunction) hiddenInstance.Func.clone();
						if (this.getTimestampCount() > 0)
						{
							for (int I1 = 0, stop1 = this.getTimestampCount() - 1; I1 <= stop1; I1++)
							{
								// An IgnoreTimestampsAfter equal to OA date zero means no cutoff.
								// Otherwise only timestamps at or before the cutoff are hashed.
								if ((IgnoreTimestampsAfter.compareTo(SBUtils.dateTimeFromOADate(0)) == 0) || 
										(this.getTimestamp(I1).getInfo().getTime().compareTo(IgnoreTimestampsAfter)
												<= 0))
								{
									Buf = this.getTimestamp(I1).save();
									$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
											SBConstants.SB_OID_TIMESTAMP_TOKEN), Buf, "01-signature-timestamp", AnotherBuggyFunc, true);
									SBUtils.releaseArray(new byte[][] {Buf});
								}
							}
						}
						// Must run before the revocation references are hashed below, because it
						// changes how they are written. The setters persist on FRevocationRefs
						// after this method returns.
						if ((hiddenInstance.$self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
						{
							hiddenInstance.$self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							hiddenInstance.$self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
						}
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, this.getCertificateRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), 
								"02-certificate-references", AnotherBuggyFunc, true);
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, this.getRevocationRefs(), SBUtils.emptyArray(), SBUtils.emptyArray(), 
								"03-revocation-references", AnotherBuggyFunc, true);
						hiddenInstance.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							if (!FPreserveUnsignedAttributes)
							{
								this.saveUnsignedAttributes(hiddenInstance.TmpAttrs);
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().copy(hiddenInstance.TmpAttrs);
							}
							// Func sees the attributes in sorted order, so its result does not
							// depend on the order in which they are stored.
							hiddenInstance.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop1 = hiddenInstance.TmpAttrs.getCount() - 1; I1 <= stop1; I1++)
							{
								if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN)))
								{
									TElClientTSPInfo Info = new TElClientTSPInfo();
									try
									{
										if (hiddenInstance.TmpAttrs.getValue(I1).getCount() > 0)
										{
											Info.parseCMS(hiddenInstance.TmpAttrs.getValue(I1).getItem(0), false);
										}
										if ((IgnoreTimestampsAfter.compareTo(SBUtils.dateTimeFromOADate(0)) == 0) || 
											(Info.getTime().compareTo(IgnoreTimestampsAfter) <= 0))
										{
											$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
												 SBConstants.SB_OID_TIMESTAMP_TOKEN), 
												 	hiddenInstance.TmpAttrs.getValue(I1).getItem(0), 
												 	"101-signature-timestamp", hiddenInstance.Func,false);
										}
									}
									finally
									{
										{
											Object[] TempObjects = new Object[1];
											TempObjects[0] = Info;
											SBUtils.freeAndNil(TempObjects);
											Info = (TElClientTSPInfo) TempObjects[0];
										}
									}
								} 
								else if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS)))
								{
									$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, 
										TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), 
											hiddenInstance.TmpAttrs.getValue(I1).getItem(0), "xxx", hiddenInstance.Func, false);
								}
								else if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS)))
								{
									$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
										SBConstants.SB_OID_REVOCATION_REFS), 
											hiddenInstance.TmpAttrs.getValue(I1).getItem(0), "yyy", hiddenInstance.Func, false);
								}
							} // for I1
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = hiddenInstance.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								hiddenInstance.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						// The two alternate hashes are swapped. BuggyValue therefore comes from
						// the clone built above, and AnotherBuggyValue comes from BuggyFunc.
						Tmp = AnotherBuggyFunc;
						AnotherBuggyFunc = hiddenInstance.BuggyFunc;
						hiddenInstance.BuggyFunc = Tmp;
						break;

					case 2 :
					    if ((hiddenInstance.$self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
					    {
							hiddenInstance.$self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							hiddenInstance.$self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
					    }
						// Cloned from a Func that has hashed nothing yet. Unlike type 1, type 2
						// never includes the signature value.
						AnotherBuggyFunc = (TElHashFunction) hiddenInstance.Func.clone();
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, this.getCertificateRefs(), SBUtils.emptyArray(), 
								SBUtils.emptyArray(), "", AnotherBuggyFunc, true);
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance,  this.getRevocationRefs(),SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", AnotherBuggyFunc, true);
						hiddenInstance.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							if (!FPreserveUnsignedAttributes)
							{
								this.saveUnsignedAttributes(hiddenInstance.TmpAttrs);
							}
							else
							{
								FPKCS7Signer.getUnauthenticatedAttributes().copy(hiddenInstance.TmpAttrs);
							}
							hiddenInstance.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop1 = hiddenInstance.TmpAttrs.getCount() - 1; I1 <= stop1; I1++)
							{
								if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS)))
								{
									$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null,
										TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS), 
											hiddenInstance.TmpAttrs.getValue(I1).getItem(0), "xxx", hiddenInstance.Func, false);
								}
								else if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1),
										TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS)))
								{
									$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
											SBConstants.SB_OID_REVOCATION_REFS), hiddenInstance.TmpAttrs.getValue(I1).getItem(0),
											"yyy", hiddenInstance.Func, false);
								}
							}
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = hiddenInstance.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								hiddenInstance.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						Tmp = AnotherBuggyFunc;
						AnotherBuggyFunc = hiddenInstance.BuggyFunc;
						hiddenInstance.BuggyFunc = Tmp;
						break;

					case 3 :
						Obj = FSubject;
						// Walks up the chain of nested signatures until it reaches the message
						// that owns the signed content.
						while (!(Obj instanceof TElSignedCMSMessage) && !(Obj instanceof TElSignedAndEnvelopedCMSMessage))
						{
							if (Obj instanceof TElCMSSignature)
								Obj = ((TElCMSSignature) Obj).FSubject;
							if (Obj == null)
								break;
						}
						if (Obj == null)
							throw new EElCMSError("No signed data found");
						// Hash order here is fixed: content, signed attributes, signature value,
						// signature timestamps, certificate refs, revocation refs, certificate
						// values, revocation values, then validation timestamps grouped by type 1,
						// 2 and 3.
						this.addToDigest(hiddenInstance.Func, ((TElSignedCMSMessage) Obj).FContent);
						if (hiddenInstance.CalcBuggyValue)
							this.addToDigest(hiddenInstance.BuggyFunc, ((TElSignedCMSMessage) Obj).FContent);
						Buf = FPKCS7Signer.getAuthenticatedAttributesPlain();
						hiddenInstance.Func.update(Buf);
						if (hiddenInstance.CalcBuggyValue)
						{
							hiddenInstance.BuggyFunc.update(Buf);
						}
						SBUtils.releaseArray(new byte[][] {Buf});
						Buf = FPKCS7Signer.getEncryptedDigest();
						hiddenInstance.Func.update(Buf);
						if (hiddenInstance.CalcBuggyValue)
						{
							hiddenInstance.BuggyFunc.update(Buf);
						}
						SBUtils.releaseArray(new byte[][] {Buf});
						for (int I1 = 0, stop1 = this.getTimestampCount() - 1; I1 <= stop1; I1++)
						{
							Buf = this.getTimestamp(I1).save();
							$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
									SBConstants.SB_OID_TIMESTAMP_TOKEN), Buf, "", null, true);
							SBUtils.releaseArray(new byte[][] {Buf});
						}
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, this.getCertificateRefs(), SBUtils.emptyArray(), 
								SBUtils.emptyArray(), "", null, true);
						if ((hiddenInstance.$self.FSigningOptions & SBCMS.csoDigitPADSSCompatibility) == SBCMS.csoDigitPADSSCompatibility)
						{
							hiddenInstance.$self.FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
							hiddenInstance.$self.FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
						}
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance,  this.getRevocationRefs(), SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", null, true);
						Buf = this.saveCertValuesAttribute(this.getCertificateValues());
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, 
								TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES), Buf, "", null, true);
						SBUtils.releaseArray(new byte[][] {Buf});
						$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance,  this.getRevocationValues(), SBUtils.emptyArray(),
								SBUtils.emptyArray(), "", null, true);
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 1)
							{
								Buf = this.getValidationTimestamp(I1).save();
								$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, 
										 TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 2)
							{
								Buf = this.getValidationTimestamp(I1).save();
								$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
										SBConstants.SB_OID_CERTCRLTIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						// An Index of -1 includes every type-3 timestamp. Otherwise only positions
						// below Index are considered. For example, Index 2 examines positions 0
						// and 1 only.
						for (int I1 = 0, stop1 = this.getValidationTimestampCount() - 1; I1 <= stop1; I1++)
						{
							if (Index != -1 && Index <= I1)
								break;
							if (this.getValidationTimestamp(I1).getTimestampType().fpcOrdinal() == 3)
							{
								Buf = this.getValidationTimestamp(I1).save();
								$calculateValidationTimestampImprint$2149$hashAttribute(hiddenInstance, null, TByteArrayConst.assign(
										SBConstants.SB_OID_ARCHIVETIMESTAMP), Buf, "", null, true);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
						}
						break;

					case 4 :
						Data = this.getSignedData();
						if (Data == null)
							throw new EElCMSError("No signed data found");
						// The enveloping prefix and postfix are left out when
						// csoSkipEnvContentInfoOnSigArchival is set. The content between them is
						// always hashed.
						if ((this.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
						{
							Buf = Data.getEnvelopedContentPrefix();
							hiddenInstance.Func.update(Buf);
							// In this case BuggyFunc is fed even when CalcBuggyValue is false. Its
							// result is only read when that flag is true.
							hiddenInstance.BuggyFunc.update(Buf);
							byte[][] BufRef = new byte[][] {Buf};
							SBUtils.releaseArray(BufRef);
							Buf = BufRef[0];
						}
						this.addToDigest(hiddenInstance.Func, ((TElSignedCMSMessage) Obj).FContent);
						this.addToDigest(hiddenInstance.BuggyFunc, ((TElSignedCMSMessage) Obj).FContent);
						if ((this.getSigningOptions() & SBCMS.csoSkipEnvContentInfoOnSigArchival) == 0)
						{
							Buf = Data.getEnvelopedContentPostfix();
							hiddenInstance.Func.update(Buf);
							hiddenInstance.BuggyFunc.update(Buf);
							byte[][] BufRef = new byte[][] {Buf};
							SBUtils.releaseArray(BufRef);
							Buf = BufRef[0];
						}
						hiddenInstance.Func.update(Data.getEncodedCertificates());
						hiddenInstance.BuggyFunc.update(Data.getEncodedCertificates());
						hiddenInstance.Func.update(Data.getEncodedCRLs());
						hiddenInstance.BuggyFunc.update(Data.getEncodedCRLs());
						hiddenInstance.Func.update(FPKCS7Signer.getArchivalEncodedValue());
						hiddenInstance.BuggyFunc.update(FPKCS7Signer.getArchivalEncodedValue());
						hiddenInstance.TmpAttrs = new TElPKCS7Attributes();
						try
						{
							FPKCS7Signer.getUnauthenticatedAttributes().copy(hiddenInstance.TmpAttrs);
							// Drops archive-timestamp attributes (v2 or v3) that are not older
							// than the validation timestamp at Index. The n-th such attribute is
							// paired with the n-th validation timestamp of type 4 or 5. For
							// example, if the second pair's timestamp time is at or after the
							// Index timestamp's time, the second attribute is removed. The Index
							// timestamp's own attribute is removed too, because the comparison is
							// ">=".
							if (Index >= 0)
							{
								int ATIdx = 0;
								int I1 = 0;
								while (I1 < hiddenInstance.TmpAttrs.getCount())
								{
									if (SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1), 
												TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2)) == false &&
											SBUtils.compareContent(hiddenInstance.TmpAttrs.getAttribute(I1), 
										TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3)) == false)
									{
										I1++;
										continue;
									}
									boolean DoRemove = false;
									int SigIdx = 0;
									for (int K = 0, stop2 = this.getValidationTimestampCount() - 1; K <= stop2; K++)
									{
										if (this.getValidationTimestamp(K).getTimestampType().fpcOrdinal() == 4 ||
											this.getValidationTimestamp(K).getTimestampType().fpcOrdinal() == 5)
										{
											if (ATIdx == SigIdx)
											{
												if (SBUtils.dateTimeCompare(this.getValidationTimestamp(K).getInfo().getTime(), 
														this.getValidationTimestamp(Index).getInfo().getTime())
														>= 0)
													DoRemove = true;
												break;
											}
											SigIdx++;
										}
									}
									// I1 advances only when nothing is removed, because a removal
									// shifts the next attribute into slot I1. ATIdx advances in
									// both branches, so the pairing keeps following attribute
									// order.
									if (DoRemove == false)
										I1++;
									else
										hiddenInstance.TmpAttrs.remove(I1);
									ATIdx++;
								} // while I1
							}
							if (hiddenInstance.CalcBuggyValue)
							{
								int Sz = 0;
								int[] SzRef = new int[] {Sz};
								// The first call only reports the needed size. Buf is then
								// resized, and the second call writes the encoding into it.
								hiddenInstance.TmpAttrs.saveToBuffer(Buf, SzRef);
								Sz = SzRef[0];
								byte[][] BufRef = new byte[][] {Buf};
								SBUtils.setLength(BufRef, Sz);
								Buf = BufRef[0];
								int[] SzRef1 = new int[] {Sz};
								hiddenInstance.TmpAttrs.saveToBuffer(Buf, SzRef1);
								Sz = SzRef1[0];
								byte[][] BufRef1 = new byte[][] {Buf};
								SBUtils.setLength(BufRef1, Sz);
								Buf = BufRef1[0];
								// re-tag the encoded attribute set as [1] for the buggy digest
								Buf[0] = (byte) 0xA1;
								hiddenInstance.BuggyFunc.update(Buf);
								SBUtils.releaseArray(new byte[][] {Buf});
							}
							if (hiddenInstance.CalcBuggyValue)
							{
								// Raw sequences are rebuilt after the removals above. The clone
								// then hashes them in stored order, before the sort below changes
								// the order Func sees.
								hiddenInstance.TmpAttrs.recalculateRawAttributeSequences();
								AnotherBuggyFunc = (TElHashFunction) hiddenInstance.Func.clone();
								for (int I1 = 0, stop2 = hiddenInstance.TmpAttrs.getCount() - 1; I1 <= stop2; I1++)
								{
									AnotherBuggyFunc.update(hiddenInstance.TmpAttrs.getRawAttributeSequence(I1));
								}
							}
							hiddenInstance.TmpAttrs.sortLexicographically();
							for (int I1 = 0, stop2 = hiddenInstance.TmpAttrs.getCount() - 1; 
									I1 <= stop2; I1++)
							{
								hiddenInstance.Func.update(hiddenInstance.TmpAttrs.getRawAttributeSequence(I1));
							}
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = hiddenInstance.TmpAttrs;
								SBUtils.freeAndNil(TempObjects);
								hiddenInstance.TmpAttrs = (TElPKCS7Attributes) TempObjects[0];
							}
						}
						break;

					case 5 :
						Obj = FSubject;
						while (!(Obj instanceof TElSignedCMSMessage))
						{
							if (Obj instanceof TElCMSSignature)
								Obj = ((TElCMSSignature) Obj).FSubject;
							if (Obj == null)
								break;
						}
						if (Obj == null)
							throw new EElCMSError("No signed data found");
						Buf = SBASN1Tree.formatAttributeValue(6, Data.getContentType());
						hiddenInstance.Func.update(Buf);
						// The content is hashed into its own function, and only its digest enters
						// Func, not the content itself.
						Tmp = new TElHashFunction(hiddenInstance.HashAlgorithm, (TElCustomCryptoProvider)null);
						try
						{
							this.addToDigest(Tmp, ((TElSignedCMSMessage) Obj).FContent);
							Buf = Tmp.finish();
						}
						finally
						{
							{
								Object[] TempObjects = new Object[1];
								TempObjects[0] = Tmp;
								SBUtils.freeAndNil(TempObjects);
								Tmp = (TElHashFunction) TempObjects[0];
							}
						}
						hiddenInstance.Func.update(Buf);
						hiddenInstance.Func.update(FPKCS7Signer.getArchivalEncodedValue());
						// Computed only when the caller passes none, and written back, so the
						// caller can reuse it on later calls.
						if (ATSHashIndex[0] == null || ATSHashIndex[0].length == 0)
						{
							ATSHashIndex[0] = $calculateValidationTimestampImprint$2149$prepareATSHashIndex(hiddenInstance, (TElSignedCMSMessage) Obj, FPKCS7Signer);
						}
						hiddenInstance.Func.update(ATSHashIndex[0]);
						break;
					default:
						break;
				}
				// BuggyValue is written only when CalcBuggyValue is true. Otherwise the caller's
				// array element is left as it was.
				Buf = hiddenInstance.Func.finish();
				if (hiddenInstance.CalcBuggyValue)
				{
					BuggyValue[0] = hiddenInstance.BuggyFunc.finish();
					if (AnotherBuggyFunc != null)
					{
						AnotherBuggyValue[0] = AnotherBuggyFunc.finish();
					}
				}
				return Buf;
		}
		finally
		{
			{
				// freeAndNil takes an array so that it can clear the reference, and the cleared
				// value is copied back into the field.
				Object[] TempObjects = new Object[1];
				TempObjects[0] = hiddenInstance.Func;
				SBUtils.freeAndNil(TempObjects);
				hiddenInstance.Func = (TElHashFunction) TempObjects[0];
			}
			{
				Object[] TempObjects1 = new Object[1];
				TempObjects1[0] = hiddenInstance.BuggyFunc;
				SBUtils.freeAndNil(TempObjects1);
				hiddenInstance.BuggyFunc = (TElHashFunction) TempObjects1[0];
			}
			{
				Object[] TempObjects2 = new Object[1];
				TempObjects2[0] = AnotherBuggyFunc;
				SBUtils.freeAndNil(TempObjects2);
				AnotherBuggyFunc = (TElHashFunction) TempObjects2[0];
			}
		}
		}
		catch (Throwable Undeclared)
		{
			throw rethrow$(Undeclared);
		}
	}
}
