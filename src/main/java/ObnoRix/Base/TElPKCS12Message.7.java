package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;

public class TElPKCS12Message extends TObject 
{
	protected final int saveShroudedKeyBag(byte[][] OutBuffer, int[] OutSize, TElX509Certificate Cert) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		try
		{
			int result = 0;
			boolean Estimating;
			TSBInteger TmpSz;
			TElASN1ConstrainedTag MainTag;
			TElASN1ConstrainedTag KeyTagSeq;
			TElASN1ConstrainedTag GlobalTag;
			TElASN1ConstrainedTag KeyTag;
			TElASN1SimpleTag STag;
			TElASN1ConstrainedTag CTag;
			TElASN1ConstrainedTag Tag;
			int KeyLen;
			int IVLen;
			byte[] Alg;
			byte[] Params;
			byte[] Salt;
			byte[] Key;
			byte[] IV;
			TElPKCS7Attributes Attrs;
			int Sz;
			byte[] TmpS;
			TElPKCS7Message Msg;
			byte[][] TmpSRef;
			byte[][] ParamsRef;
			int[] SzRef;
			Alg = new byte[0];
			Params = new byte[0];
			Salt = new byte[0];
			Key = new byte[0];
			IV = new byte[0];
			TmpS = new byte[0];
			TmpSz = new TSBInteger();

			try 
			{
				result = 0;
				KeyLen = 0;
				IVLen = 0;
				TSBInteger.assign(0).fpcDeepCopy(TmpSz);
				byte[] Out = OutBuffer[0];
				Estimating = (Out != null ? Out.length : 0) == 0 || FEstimatingSize;
				Alg = SBConstants.getOIDByPBEAlgorithm(FKeyEncryptionAlgorithm);
				if ((Alg != null ? Alg.length : 0) == 0) 
				{
					result = 7947;
					return result;
				}
				MainTag = TElASN1ConstrainedTag.createInstance();
				try 
				{
					MainTag.setTagId((byte)48); //writing empty sequence
					GlobalTag = (TElASN1ConstrainedTag)(MainTag.getField(MainTag.addField(true))); //write global tag
					GlobalTag.setTagId((byte)48);
					STag = (TElASN1SimpleTag)(GlobalTag.getField(GlobalTag.addField(false))); //writing shrouded key bag OID
					STag.setTagId((byte)6);
					STag.setContent(TByteArrayConst.assign(SBPKCS12.SB_OID_PKCS8_SHROUDED_KEY_BAG));
					CTag = (TElASN1ConstrainedTag)(GlobalTag.getField(GlobalTag.addField(true))); //writing shrouded key
					CTag.setTagId((byte)-96);
					Tag = (TElASN1ConstrainedTag)(CTag.getField(CTag.addField(true)));
					Tag.setTagId((byte)48);
					TElASN1ConstrainedTag CTagSeq = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
					CTagSeq.setTagId((byte)48); //creating empty sequence
					STag = (TElASN1SimpleTag)(CTagSeq.getField(CTagSeq.addField(false))); //writing OID
					STag.setTagId((byte)6);
					STag.setContent(Alg);
					CTagSeq = (TElASN1ConstrainedTag)(CTagSeq.getField(CTagSeq.addField(true))); //creating empty sequence
					
					/* Writing parameters */
					Salt = FRandom.generate(8);
					SBPKCS12.savePBEAlgorithmParams(Salt, FIterations, CTagSeq);

					int[] KeyLenRef = {KeyLen};
					int[] IVLenRef = {IVLen};
					boolean LengthsOk = getKeyAndIVLengths(FKeyEncryptionAlgorithm, KeyLenRef, IVLenRef);
					KeyLen = KeyLenRef[0];
					IVLen = IVLenRef[0];
					if (!LengthsOk) 
					{
						result = 7948;
						return result;
					}
					if (!Estimating) 
					{
						Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, FIterations, KeyLen, false);
						IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, FIterations, IVLen, false);
					}
					KeyTag = TElASN1ConstrainedTag.createInstance();
					KeyTag.setTagId((byte)48); //creating key sequence
					STag = (TElASN1SimpleTag)(KeyTag.getField(KeyTag.addField(false)));
					STag.setTagId((byte)2);
					STag.setContent(SBUtils.getByteArrayFromByte((byte)0)); //writing version
					KeyTagSeq = (TElASN1ConstrainedTag)(KeyTag.getField(KeyTag.addField(true)));
					KeyTagSeq.setTagId((byte)48);
					Cert.getPublicKeyAlgorithmIdentifier().saveToTag(KeyTagSeq); //writing key algorithm
					
					if (Cert.getKeyMaterial() instanceof TElDSAKeyMaterial) 
					{
						TmpS = SBASN1.writeInteger(((TElDSAKeyMaterial)Cert.getKeyMaterial()).getX(), (byte)2);
					}
					else if (Cert.getKeyMaterial() instanceof TElDHKeyMaterial) 
					{
						result = 7951;
						return result;
					}
					else 
					{
						TSBInteger.assign(0).fpcDeepCopy(TmpSz);
						
						// first call only obtains the required size
						Cert.getKeyMaterial().saveSecret(TmpS, 0, TmpSz);
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, TSBInteger.assign(TmpSz));
						TmpS = TmpSRef[0];
						Cert.getKeyMaterial().saveSecret(TmpS, 0, TmpSz);
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, TSBInteger.assign(TmpSz));
						TmpS = TmpSRef[0];
					}
					STag = (TElASN1SimpleTag)(KeyTag.getField(KeyTag.addField(false)));
					STag.setTagId((byte)4);
					STag.setContent(SBUtils.cloneArray(TmpS)); //writing private key (SEQ or INT - depends on algorithm)
					
					KeyTagSeq = (TElASN1ConstrainedTag)(KeyTag.getField(KeyTag.addField(true)));
					
					Attrs = new TElPKCS7Attributes();
					try 
					{
						Attrs.setCount(1);
						Attrs.setAttribute(0, TByteArrayConst.assign(SBPKCS12.SB_OID_LOCAL_KEY_ID));
						TmpS = SBUtils.getByteArrayFromDWordBE(FLastKeyId);
						Attrs.getValue(0).add(SBUtils.sbConcatArrays(SBUtils.bytesOfString("\u0004\u0004"), TmpS));
						SBPKCS7Utils.saveAttributes(KeyTagSeq, Attrs, (byte)49); //writing attributes
						KeyTagSeq.setTagId((byte)-96);
						Sz = 0;
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						// first call only obtains the required size
						TmpSRef = new byte[][]{TmpS};
						SzRef = new int[]{Sz};
						KeyTag.saveToBuffer(TmpSRef, SzRef);
						TmpS = TmpSRef[0];
						Sz = SzRef[0];
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						TmpSRef = new byte[][]{TmpS};
						SzRef = new int[]{Sz};
						KeyTag.saveToBuffer(TmpSRef, SzRef);
						TmpS = TmpSRef[0];
						Sz = SzRef[0];
						TmpSRef = new byte[][]{TmpS};
						SBUtils.setLength(TmpSRef, Sz);
						TmpS = TmpSRef[0];
						SBUtils.freeAndNil(new Object[]{KeyTag});
						ParamsRef = new byte[][]{Params};
						SBUtils.setLength(ParamsRef, Sz + IVLen);
						Params = ParamsRef[0];
						if (Params != null)
							Sz = Params.length;
						else
							Sz = 0;
						if (!Estimating) 
						{
							ParamsRef = new byte[][]{Params};
							SzRef = new int[]{Sz};
							boolean Encrypted = encryptContent(TmpS, ParamsRef, SzRef, FKeyEncryptionAlgorithm, Key, IV);
							Params = ParamsRef[0];
							Sz = SzRef[0];
							if (!Encrypted)
							{
								result = 7948;
								return result;
							}
						}
						ParamsRef = new byte[][]{Params};
						SBUtils.setLength(ParamsRef, Sz);
						Params = ParamsRef[0];
						STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
						STag.setTagId((byte)4);
						/* Writing encrypted content */
						STag.setContent(SBUtils.cloneArray(Params));
						CTag = (TElASN1ConstrainedTag)(GlobalTag.getField(GlobalTag.addField(true)));
						SBPKCS7Utils.saveAttributes(CTag, Attrs, (byte)49);
					}
					finally 
					{
						SBUtils.freeAndNil(new Object[]{Attrs});
					}
					Sz = 0;
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
					// first call only obtains the required size
					TmpSRef = new byte[][]{TmpS};
					SzRef = new int[]{Sz};
					MainTag.saveToBuffer(TmpSRef, SzRef);
					TmpS = TmpSRef[0];
					Sz = SzRef[0];
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
					TmpSRef = new byte[][]{TmpS};
					SzRef = new int[]{Sz};
					MainTag.saveToBuffer(TmpSRef, SzRef);
					TmpS = TmpSRef[0];
					Sz = SzRef[0];
					TmpSRef = new byte[][]{TmpS};
					SBUtils.setLength(TmpSRef, Sz);
					TmpS = TmpSRef[0];
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{MainTag});
				}
				/* Placing encoded structure into PKCS#7 */
				Msg = new TElPKCS7Message();
				try 
				{
					Msg.setContentType(TSBPKCS7ContentType.ctData);
					Msg.setData(TmpS);
					if (!Msg.saveToBuffer(OutBuffer, OutSize))
					{
						result = 7948;
					}
					else
					{
						result = 0;
					}
				}
				finally 
				{
					SBUtils.freeAndNil(new Object[]{Msg});
				}
				if (Estimating) 
				{
					OutSize[0] += 64;
				}
			}
			finally 
			{
				SBUtils.releaseArrays(new byte[][]{Alg}, new byte[][]{Params}, new byte[][]{Salt}, new byte[][]{Key}, new byte[][]{IV}, new byte[][]{TmpS});
			}
			return result;
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}
	boolean FEstimatingSize;
	int FIterations;
	int FLastKeyId;
	String FPassword;
	TElRandom FRandom;
	int FKeyEncryptionAlgorithm;
}
