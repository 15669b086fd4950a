package ObnoRix.PKI;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBDCDef;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElDCAsyncState;
import ObnoRix.Base.TElDCBaseMessage;
import ObnoRix.Base.TElDSAKeyMaterial;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBRSAPublicKeyCryptoType;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * A CMS signature over a subject, which is either a signed message or another signature, built
 * around the PKCS#7 signer record it fills in.
 */
public class TElCMSSignature extends TObject
{
	protected TSBCMSBeforeSignEvent FOnBeforeSign = new TSBCMSBeforeSignEvent();

	protected TElPKCS7Signer FPKCS7Signer;

	/**
	 * Holds the subject of this signature.
	 * 
	 * The subject can be either another signature or a signed message.
	 */
	protected TObject FSubject;

	/**
	 * Specifies the asymmetric algorithm of the key used for signing.
	 * 
	 * The value 32767 indicates the certificate algorithm is to be used.
	 */
	protected int FPublicKeyAlgorithm;

	/**
	 * Holds the custom unsigned attributes.
	 */
	protected TElPKCS7Attributes FCustomUnsignedAttributes;

	protected boolean FUsePSS;

	/**
	 * When true, the content digest is taken from the message's hash cache and stored back there
	 * after computing, so the content is hashed once per digest algorithm.
	 */
	protected boolean FUseCachedDigests;

	/**
	 * Computes the digest and signs it with the certificate's key, through a remote callback, or
	 * prepares an asynchronous PKCS#1 request in State[0] instead of signing.
	 */
	protected final void signSubject(final TElX509Certificate Cert, boolean Remote, final TSBCMSRemoteSignCallback callback, TObject Param, boolean AsyncOperation, TElDCAsyncState[] State) throws EElBuiltInCryptoProviderError,EElCryptoProviderManagerError,EElDCMessageError,EElJCECryptoProviderError,EElCMSError,EElPKCS11CryptoProviderError
	{
		$SBCMS$$_fpc_nestedvars$761 vars = new $SBCMS$$_fpc_nestedvars$761();

		final TSBCMSRemoteSignCallback SignCallback = new TSBCMSRemoteSignCallback();
		// The callback is copied so the invocation below uses this snapshot.
		callback.fpcDeepCopy(SignCallback);

		byte[] Digest;
		byte[] SigID;
		TElPublicKeyCryptoFactory Fac;
		int Last, I, K, Index;

		Digest = new byte[ 0 ];
		vars.$hiddenEncDigest = new byte[ 0 ];
		SigID = new byte[ 0 ];

		vars.$hiddenCrypto = null;
		vars.$hiddenAlg = 0;
		vars.$hiddenForcePSS = false;
		vars.Cert = Cert;
		vars.$self = this;
		Throwable __tempException0 = null;
		try
		{
			try
			{
				// if the subject is a signature then sign its encrypted digest
				if ( FSubject instanceof TElCMSSignature )
				{
					// Countersignature: the digest covers the subject signature's encrypted
					// digest, not the message content.
					Digest = calculateDigest(
						FPKCS7Signer.getDigestAlgorithm(), ((TElCMSSignature)FSubject).FPKCS7Signer.getEncryptedDigest());
				}
				else if ( FSubject instanceof TElSignedCMSMessage || FSubject instanceof TElSignedAndEnvelopedCMSMessage )
				{
					// Without the cache the digest is emptied, so the check below always
					// recomputes it from the content.
					if ( !FUseCachedDigests )
						{
						byte[][] box = new byte[1][];
						system.fpc_initialize_array_dynarr( box , 0 );
						box[0] = Digest;
						SBUtils.setLength(box, 0);
						Digest = box[0];
						}
					else
						Digest = ((TElSignedCMSMessage)FSubject).FContentHash.getHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));

					if ((Digest != null ? Digest.length : 0) == 0)
					{
						Digest = calculateDigest(((TElSignedCMSMessage)FSubject).FContent);

						// Only a non-empty digest is cached, so a failed computation is retried
						// next time.
						if ((Digest != null ? Digest.length : 0) > 0)
							((TElSignedCMSMessage)FSubject).FContentHash.setHash(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), Digest);
					}
				}

				// finding the attribute that holds the message digest, adding one if there is none,
				// then re-calculating all the attributes
				if ((FPKCS7Signer.getAuthenticatedAttributes().getCount() > 0) || ((getSigningOptions() & SBCMS.csoInsertMessageDigests) == SBCMS.csoInsertMessageDigests))
				{
					// Index stays -1 if no message digest attribute exists, and a new slot is then
					// appended at the end.
					Index = -1;
					Last = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1;
					I = 0;
					if (Last >= I)
					{
						I--;
						do
						{
							I++;
							if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST))) 
								{
									Index = I;
									break;
								}

						}
						while (Last > I);
					}

					if (Index == -1)
					{
						Index = FPKCS7Signer.getAuthenticatedAttributes().getCount();
						FPKCS7Signer.getAuthenticatedAttributes().setCount(Index + 1);
					}

					K = -1;
					if ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)
					{
						Last = FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1;
						I = 0;
						if (Last >= I)
						{
							I--;
							do
							{
								I++;
								if (SBUtils.compareContent(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE))) 
									{
										K = I;
										break;
									}

							}
							while (Last > I);
						}

					}

					// the message digest attribute is placed before the signing certificate one
					if (K >= 0)
					{
						// Shifts attributes K..Index-1 up one slot to open position K. Example:
						// [A, SigCert, B, MD] with K=1 and Index=3 becomes [A, MD, SigCert, B].
						for (I = Index - 1; I >= K; I--)
						{
							FPKCS7Signer.getAuthenticatedAttributes().setAttribute(I + 1, FPKCS7Signer.getAuthenticatedAttributes().getAttribute(I));
							FPKCS7Signer.getAuthenticatedAttributes().getValue(I + 1).clear();
							FPKCS7Signer.getAuthenticatedAttributes().getValue(I + 1).addRange(FPKCS7Signer.getAuthenticatedAttributes().getValue(I));
						}

						FPKCS7Signer.getAuthenticatedAttributes().setAttribute(K, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						FPKCS7Signer.getAuthenticatedAttributes().getValue(K).clear();
						FPKCS7Signer.getAuthenticatedAttributes().getValue(K).add($signSubject$2053$encodeDigest(vars, Digest));
					}
					else
					{
						FPKCS7Signer.getAuthenticatedAttributes().setAttribute(Index, TByteArrayConst.assign(SBConstants.SB_OID_MESSAGE_DIGEST));
						FPKCS7Signer.getAuthenticatedAttributes().getValue(Index).clear();
						FPKCS7Signer.getAuthenticatedAttributes().getValue(Index).add($signSubject$2053$encodeDigest(vars, Digest));
					}

					// The attributes are re-encoded after editing, and the digest that is actually
					// signed is recomputed over that encoding, replacing the content digest.
					FPKCS7Signer.recalculateAuthenticatedAttributes(true);

					Digest = calculateDigest(
						FPKCS7Signer.getDigestAlgorithm(), FPKCS7Signer.getAuthenticatedAttributesPlain());
				}

				if (AsyncOperation)
				{
					// calculate the algorithm
					if (FPublicKeyAlgorithm != 32767 || vars.Cert == null)
						vars.Alg = FPublicKeyAlgorithm;
					else
						vars.Alg = vars.Cert.getPublicKeyAlgorithm();

					vars.Alg = SBConstants.normalizeAlgorithmConstant(vars.Alg);

					// Any other normalized algorithm is rejected, because only a PKCS#1 sign
					// request is built below.
					if (vars.Alg != 29697)
						throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", (Object[])new String[] {SBStrUtils.intToStr(vars.Alg)}));
					// prepare request

					State[0] = SBDCDef.defaultDCRequestFactory().createPKCS1SignRequest("MainOperation", 
							SBUtils.cloneArray(Digest, 0, Digest != null ? Digest.length : 0), SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false), true);

					// The same generated ID goes into an unsigned attribute and into the request
					// message, linking the pending signature to its request.
					SigID = SBUtils.bytesOfString(SBUtils.generateGUID());

					// adding custom attribute that holds the signature ID
					Index = FCustomUnsignedAttributes.getCount();
					FCustomUnsignedAttributes.setCount(Index + 1);

					FCustomUnsignedAttributes.setAttribute(Index, TByteArrayConst.assign(SBCMS.SB_OID_ELDOS_PKI_CMS_ASYNCID));
					FCustomUnsignedAttributes.getValue(Index).add(SBASN1Tree.formatAttributeValue(19, SigID));

					// and adding a message that holds the signature ID
					TElDCBaseMessage CmsPropsMsg = new TElDCBaseMessage();
					CmsPropsMsg.setName("cmssiginfo");
					CmsPropsMsg.getPars().add(TByteArrayConst.assign(SBCMS.SB_OID_DC_CMS_SIGNATURE_ID), SigID, (byte)0);

					State[0].getMessages().add(CmsPropsMsg, false);

					// With generic OIDs the plain RSA encryption OID is written; otherwise the OID
					// depends on the digest algorithm.
					if ((getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs)
						FPKCS7Signer.setDigestEncryptionAlgorithm($signSubject$2053$composeHashSpecificRSASignatureAlgorithm(vars, getDigestAlgorithm()));
					else
						FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
				}
				else
				{
					if (FPublicKeyAlgorithm != 32767)
						vars.Alg = FPublicKeyAlgorithm;
					else
						vars.Alg = vars.Cert.getPublicKeyAlgorithm();

					// For algorithm 29698 the key material is treated as DSA, and its hash
					// algorithm must equal the signer's digest algorithm.
					if ((SBConstants.normalizeAlgorithmConstant(vars.Alg) == 29698) && (((TElDSAKeyMaterial)vars.Cert.getKeyMaterial()).getHashAlgorithm() != SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm())))
						throw new EElCMSError("Invalid hash algorithm");

					// Algorithm 21 is replaced by a signature algorithm derived from the digest
					// algorithm.
					if (vars.Alg == 21)
						vars.Alg = SBConstants.getSigAlgorithmByHashAlgorithm(vars.Alg, SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm()));

					vars.Crypto = null;

					if (Remote)
					{
						vars.ForcePSS = FUsePSS;
						boolean RemSignRes;
						// An unassigned callback counts as a failed remote signing.
						if (SignCallback.method.code == null)
							RemSignRes = false;
						else
							{
							byte[][] box = new byte[1][];
							system.fpc_initialize_array_dynarr( box , 0 );
							box[0] = vars.EncDigest;
							RemSignRes = SignCallback.invoke( this, Param, Digest, box );
								vars.EncDigest = box[0];
							}
						if (!RemSignRes)
							throw new EElCMSError("Remote signing failed");

						$signSubject$2053$adjustAlgorithmParams(vars);
					}
					else
					{
						// creating the public key crypto factory
						Fac = new TElPublicKeyCryptoFactory(null);
						try
						{
							vars.Crypto = Fac.createInstance(vars.Alg);
								if (vars.Crypto == null)
							throw new EElCMSError(SBStrUtils.format("Unsupported algorithm: %s", (Object[])new String[] {SBStrUtils.intToStr(vars.Alg)}));
							try
							{
								// perform the signing operation
								if ((vars.Crypto instanceof TElRSAPublicKeyCrypto) && FUsePSS)
									vars.ForcePSS = true;
								else
									vars.ForcePSS = false;

								vars.Crypto.setKeyMaterial(vars.Cert.getKeyMaterial());
								vars.Crypto.setInputIsHash(true);
								vars.Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm(), false));
								if (vars.ForcePSS)
								{
									((TElRSAPublicKeyCrypto)vars.Crypto).setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
									// Only key format ordinal 2 supplies its own MGF and trailer
									// field. Other keys use MGF 513 and trailer 1.
									if (!(vars.Crypto.getKeyMaterial() instanceof TElRSAKeyMaterial) || (((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getKeyFormat().fpcOrdinal() != 2))
									{
										((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
										((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(513);
										((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(1);
									}
									else
									{
										((TElRSAPublicKeyCrypto)vars.Crypto).setSaltSize(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getSaltSize());
										((TElRSAPublicKeyCrypto)vars.Crypto).setMGFAlgorithm(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getMGFAlgorithm());
										((TElRSAPublicKeyCrypto)vars.Crypto).setTrailerField(((TElRSAKeyMaterial)vars.Crypto.getKeyMaterial()).getTrailerField());
									}
								}

								// Raised after the crypto object is fully configured, so a handler
								// sees the final settings before signing.
								if (FOnBeforeSign.method.code != null)
									FOnBeforeSign.invoke( this, vars.Crypto );

								int EncSize = 0;
								// First call with size 0 only reports the required output size.
								// The buffer is then sized, the second call signs, and the result
								// is trimmed to the length actually written.
								EncSize = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, EncSize);
								{
									byte[][] box = new byte[1][];
									system.fpc_initialize_array_dynarr( box , 0 );
									box[0] = vars.EncDigest;
									SBUtils.setLength(box, EncSize);
									vars.EncDigest = box[0];
								}
								EncSize = vars.Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, vars.EncDigest, 0, EncSize);
								{
									byte[][] box = new byte[1][];
									system.fpc_initialize_array_dynarr( box , 0 );
									box[0] = vars.EncDigest;
									SBUtils.setLength(box, EncSize);
									vars.EncDigest = box[0];
								}

								$signSubject$2053$adjustAlgorithmParams(vars);
							}
							finally
							{
								{
									// The crypto object is freed before the factory that created
									// it.
									Object[] os = {vars.Crypto};
									
									SBUtils.freeAndNil(os);
									vars.Crypto=(TElPublicKeyCrypto) os[0];
								}
							}

						}
						finally
						{
							{
								Object[] os = {Fac};
								
								SBUtils.freeAndNil(os);
								Fac=(TElPublicKeyCryptoFactory) os[0];
							}
						}

					}

					// Issuer fields are set only on the synchronous and remote paths.
					adjustIssuerFields(vars.Cert);
				}

			}
			catch (java.lang.Throwable __tempException5)
			{
				// The exception is held until the buffers below are released, then rethrown.
				__tempException0 = (Throwable) __tempException5;
			}
			finally
			{
				{
					byte[][] box = new byte[1][];
					system.fpc_initialize_array_dynarr( box , 0 );
					box[0] = Digest;
					byte[][] box1 = new byte[1][];
					system.fpc_initialize_array_dynarr( box1 , 0 );
					box1[0] = vars.EncDigest;
					SBUtils.releaseArrays(box, box1);
					Digest = box[0];
					vars.EncDigest = box1[0];
					byte[][] box2 = new byte[1][];
					system.fpc_initialize_array_dynarr( box2 , 0 );
					box2[0] = SigID;
					SBUtils.releaseArray(box2);
					SigID = box2[0];
				}
			}

		}
		finally
		{
			if ( __tempException0 != null )
				throw rethrow$(__tempException0);
		}
	}

}
