package ObnoRix.Base;
import org.freepascal.rtl.system;

public final class SBRSA
{

	/**
	 * Checks an EMSA-PSS encoded signature against HashValue, which must already be the message
	 * digest. Returns true only when the hash recomputed from the recovered salt equals H. An
	 * unsupported hash, a wrong digest length or any format check that fails gives false.
	 */
	public static final boolean verifyPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
		                                  int SaltSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, byte[] Signature, int SignatureStart, int SignatureSize)
	{
		boolean Result = false;
		byte[] EMessage = new byte[0];
		byte[] DB = new byte[0];
		byte[] DBMask = new byte[0];
		byte[] H = new byte[0];
		byte[] Salt = new byte[0];
		byte[] TmpMessage = new byte[0];
		byte[] MHash = new byte[0];
		int EBits = 0;
		int EMSize = 0;
		int I = 0;
		int HLen = 0;
		TElHashFunction HashFunction = null;
		TLInt N = null;
		if (TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null))
		{
			// Digest size in bytes, e.g. 256 bits >>> 3 = 32 for SHA-256.
			HLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) >>> 3;
			if (HashValueSize == HLen)
			{
				byte[][] DBMaskRef = {DBMask};
				SBUtils.setLength(DBMaskRef, 0);
				DBMask = DBMaskRef[0];
				TLInt[] NRef = new TLInt[1];
				SBMath.lCreate(NRef);
				SBUtils.pointerToLInt(NRef, PublicModulus, PublicModulusSize);
				N = NRef[0];
				// The modulus bit count less one is the encoded message bit length. A zero count
				// is rejected before the decrement.
				EBits = SBMath.lBitCount(N);
				SBMath.lDestroy(NRef);
				N = NRef[0];
				if (EBits != 0)
				{
					EBits--;
					// EMessage is sized to the modulus, and verifyRSAVP1 may lower EMSize through
					// EMSizeRef, so later offsets use the returned size.
					EMSize = PublicModulusSize;
					byte[][] EMessageRef = {EMessage};
					SBUtils.setLength(EMessageRef, EMSize);
					EMessage = EMessageRef[0];
					int[] EMSizeRef = {EMSize};
					boolean Verified = verifyRSAVP1(Signature, SignatureStart, SignatureSize, PublicModulus, PublicModulusStart, PublicModulusSize, PublicExponent, PublicExponentStart, PublicExponentSize, EMessageRef, 0, EMSizeRef);
					EMessage = EMessageRef[0];
					EMSize = EMSizeRef[0];
					// The encoded message must hold H, the salt, the 0x01 separator and the
					// trailing 0xBC. With a 2048-bit modulus, SHA-256 and a 32-byte salt, that is
					// 32 + 32 + 2 <= 256.
					if (Verified && HLen + SaltSize + 2 <= EMSize && (EMessage[EMSize-1] & 0xFF) == 0xBC)
					{
						byte[][] DBRef = {DB};
						// Layout is DB (EMSize - HLen - 1) || H (HLen) || 0xBC. For 256 and 32
						// that gives DB = 223 bytes, H at 223..254 and 0xBC at 255.
						SBUtils.setLength(DBRef, EMSize - HLen - 1);
						DB = DBRef[0];
						byte[][] HRef = {H};
						SBUtils.setLength(HRef, HLen);
						H = HRef[0];
						SBUtils.sbMove(EMessage, 0, DB, 0, EMSize - HLen - 1);
						SBUtils.sbMove(EMessage, EMSize - HLen - 1, H, 0, HLen);
						// The mask is generated from H and is exactly as long as DB.
						DBMask = mgf1(H, 0, HLen, EMSize - HLen - 1, HashAlgorithm);
						// The leftmost 8*emLen - emBits bits of the masked DB must be zero
						for (I = 1;I <= (EMSize << 3) - EBits;I++)
						{
							// I = 1 tests 0x80, I = 2 tests 0x40, and so on. For EMSize 256 and
							// EBits 2047 only the top bit is tested.
							if ((1 << (8 - I) & (DB[0] & 0xFF)) != 0)
							{
								return Result;
							}
						}
						for (I = 0;I <= EMSize - HLen - 2;I++)
						{
							DB[I] = (byte)((DBMask[I] & 0xFF) ^ DB[I]);
						}
						// Clear the same leftmost bits in the unmasked DB
						for (I = 1;I <= (EMSize << 3) - EBits;I++)
						{
							DB[0] = (byte)(~(1 << (8 - I)) & (DB[0] & 0xFF));
						}
						// Padding before the 0x01 separator must be zero bytes
						for (I = 0;I <= EMSize - HLen - SaltSize - 3;I++)
						{
							if ((DB[I] & 0xFF) != 0)
							{
								return Result;
							}
						}
						// For 256/32/32, indices 0..189 must be zero and index 190 must be the
						// 0x01 separator.
						if ((DB[EMSize - HLen - SaltSize - 2] & 0xFF) == 1)
						{
							byte[][] SaltRef = {Salt};
							SBUtils.setLength(SaltRef, SaltSize);
							Salt = SaltRef[0];
							byte[][] TmpMessageRef = {TmpMessage};
							SBUtils.setLength(TmpMessageRef, HLen + 8 + SaltSize);
							TmpMessage = TmpMessageRef[0];
							// The salt is the last SaltSize bytes of DB, here indices 191..222.
							SBUtils.sbMove(DB, EMSize - HLen - SaltSize - 1, Salt, 0, SaltSize);
							// M' = 8 zero bytes || mHash || salt
							system.fillchar(TmpMessage, 8, (byte)0);
							SBUtils.sbMove(HashValue, 0, TmpMessage, 8, HLen);
							if (SaltSize > 0)
							{
								SBUtils.sbMove(Salt, 0, TmpMessage, 8 + HLen, SaltSize);
							}
							HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider) null);
							try
							{
								HashFunction.update(TmpMessage, 0, 8 + SaltSize + HLen);
								MHash = HashFunction.finish();
							}
							finally
							{
								Object[] HashFunctionRef = {HashFunction};
								SBUtils.freeAndNil(HashFunctionRef);
								HashFunction = (TElHashFunction) HashFunctionRef[0];
							}
							// Only the first HLen bytes are compared, which is the full digest
							// length.
							if (SBUtils.compareMem(H, 0, MHash, 0, HLen))
							{
								Result = true;
							}
						}
					}
				}
			}
		}
		return Result;
	}

	/**
	 * Reads an RSA public key as a SubjectPublicKeyInfo, or as a bare SEQUENCE of two INTEGERs
	 * when InnerValuesOnly is set. If either output buffer is smaller than its INTEGER, both size
	 * slots get the needed sizes and false is returned, so the caller can resize and call again.
	 */
	public static final boolean decodePublicKey(byte[] Buffer, byte[][/*RefArr*/] PublicModulus, int[] PublicModulusSize,
				byte[][/*RefArr*/] PublicExponent, int[] PublicExponentSize, byte[][/*RefArr*/] AlgID, boolean InnerValuesOnly)
	{
		boolean Result = false;
		int RealMSize = 0;
		int RealESize = 0;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag InnerTag = null;
		TElASN1ConstrainedTag CTag = null;
		byte[] Buf = new byte[0];
		if (!InnerValuesOnly)
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (Tag.loadFromBuffer(Buffer, 0, (Buffer == null) ? 0 : (Buffer.length)) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
				{
					CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					// Tags are SEQUENCE (48), BIT STRING (3), OID (6) and INTEGER (2). The OID
					// must be rsaEncryption, and the algorithm parameters are not checked.
					if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 48, true) && CTag.getField(1).checkType((byte) 3, false) && ((TElASN1ConstrainedTag)CTag.getField(0)).getField(0).checkType((byte) 6, false) && SBUtils.compareContent(((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(0)).getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)))
					{
						// AlgID is written here even if the key body later fails to parse.
						AlgID[0] = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)CTag.getField(0)).getField(0)).getContent();
						// Skip the unused-bits byte of the BIT STRING
						Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
						Buf = SBStrUtils.copy(Buf, 1, ((Buf == null) ? 0 : (Buf.length)) - 1);
						InnerTag = TElASN1ConstrainedTag.createInstance();
						try
						{
							if (InnerTag.loadFromBuffer(Buf) && InnerTag.getCount() == 1 && InnerTag.getField(0).checkType((byte) 48, true))
							{
								CTag = (TElASN1ConstrainedTag)InnerTag.getField(0);
								if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 2, false) && CTag.getField(1).checkType((byte) 2, false))
								{
									RealMSize = (((TElASN1SimpleTag)CTag.getField(0)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(0)).getContent().length);
									RealESize = (((TElASN1SimpleTag)CTag.getField(1)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(1)).getContent().length);
									// Both sizes are reported together, even when only one buffer
									// is too small.
									if (PublicModulusSize[0] < RealMSize || PublicExponentSize[0] < RealESize)
									{
										PublicModulusSize[0] = RealMSize;
										PublicExponentSize[0] = RealESize;
									}
									else
									{
										Buf = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
										PublicModulusSize[0] = Buf == null ? 0 : Buf.length;
										SBUtils.sbMove(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
										Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
										PublicExponentSize[0] = Buf == null ? 0 : Buf.length;
										SBUtils.sbMove(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
										Result = true;
									}
								}
							}
						}
						finally
						{
							Object[] InnerTagRef = {InnerTag};
							SBUtils.freeAndNil(InnerTagRef);
							InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
						}
					}
				}
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		else
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				if (Tag.loadFromBuffer(Buffer) && Tag.getCount() == 1 && Tag.getField(0).checkType((byte) 48, true))
				{
					CTag = (TElASN1ConstrainedTag)Tag.getField(0);
					if (CTag.getCount() == 2 && CTag.getField(0).checkType((byte) 2, false) && CTag.getField(1).checkType((byte) 2, false))
					{
						RealMSize = (((TElASN1SimpleTag)CTag.getField(0)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(0)).getContent().length);
						RealESize = (((TElASN1SimpleTag)CTag.getField(1)).getContent() == null) ? 0 : (((TElASN1SimpleTag)CTag.getField(1)).getContent().length);
						if (PublicModulusSize[0] < RealMSize || PublicExponentSize[0] < RealESize)
						{
							PublicModulusSize[0] = RealMSize;
							PublicExponentSize[0] = RealESize;
						}
						else
						{
							Buf = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
							PublicModulusSize[0] = Buf == null ? 0 : Buf.length;
							SBUtils.sbMove(Buf, 0, PublicModulus[0], 0, PublicModulusSize[0]);
							Buf = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
							PublicExponentSize[0] = Buf == null ? 0 : Buf.length;
							SBUtils.sbMove(Buf, 0, PublicExponent[0], 0, PublicExponentSize[0]);
							Result = true;
						}
					}
				}
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		return Result;
	}

	/**
	 * Makes bytes usable as DER INTEGER content. A set high bit would read as negative, so 0x80
	 * 0x01 becomes 0x00 0x80 0x01. Empty input becomes a single zero byte.
	 */
	static final byte[] formatIntegerValue(byte[] Buffer)
	{
		byte[] Result = new byte[0];
		int Size = (Buffer == null) ? 0 : (Buffer.length);
		if (Size != 0)
		{
			if ((Buffer[0] & 0xFF & 0xFF) < 128)
			{
				byte[][] ResultRef = {Result};
				SBUtils.setLength(ResultRef, Size);
				Result = ResultRef[0];
				SBUtils.sbMove(Buffer, 0, Result, 0, Size);
			}
			else
			{
				// Prepend a zero byte so the value stays positive
				byte[][] ResultRef = {Result};
				SBUtils.setLength(ResultRef, Size + 1);
				Result = ResultRef[0];
				SBUtils.sbMove(Buffer, 0, Result, 1, Size);
				Result[0] = 0x00;
			}
		}
		else
		{
			Result = SBUtils.getByteArrayFromByte((byte)0x00);
		}
		return Result;
	}

	/**
	 * Builds SEQUENCE { SEQUENCE { AlgID, NULL }, BIT STRING { SEQUENCE { n, e } } }, or just
	 * SEQUENCE { n, e } when InnerValuesOnly is set.
	 */
	public static final boolean encodePublicKey(byte[] PublicModulus, byte[] PublicExponent, byte[] AlgID, byte[][/*RefArr*/] OutBuffer,
				int[] OutSize, boolean InnerValuesOnly)
	{
		boolean Result = false;
		TElASN1ConstrainedTag Tag = null;
		TElASN1ConstrainedTag InnerTag = null;
		TElASN1SimpleTag SimpleTag = null;
		byte[] Buf = new byte[0];
		if (!InnerValuesOnly)
		{
			Tag = TElASN1ConstrainedTag.createInstance();
			try
			{
				Tag.setTagId((byte) 48);
				InnerTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
				InnerTag.setTagId((byte) 48);
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 6);
				SimpleTag.setContent(AlgID);
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 5);
				SimpleTag.setContent(SBUtils.emptyArray());
				// The algorithm SEQUENCE stays a field of Tag. From here InnerTag names a separate
				// tag that the inner finally frees.
				InnerTag = TElASN1ConstrainedTag.createInstance();
				InnerTag.setTagId((byte) 48);
				try
				{
					SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
					SimpleTag.setTagId((byte) 2);
					SimpleTag.setContent(formatIntegerValue(PublicModulus));
					SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
					SimpleTag.setTagId((byte) 2);
					SimpleTag.setContent(formatIntegerValue(PublicExponent));
					int Buf_size = 0;
					// The first call only reports the needed size
					byte[][] BufRef = {Buf};
					int[] BufSizeRef = {Buf_size};
					InnerTag.saveToBuffer(BufRef, BufSizeRef);
					Buf = BufRef[0];
					Buf_size = BufSizeRef[0];
					SBUtils.setLength(BufRef, Buf_size);
					Buf = BufRef[0];
					BufSizeRef[0] = Buf_size;
					boolean Saved = InnerTag.saveToBuffer(BufRef, BufSizeRef);
					Buf = BufRef[0];
					Buf_size = BufSizeRef[0];
					if (!Saved)
					{
						Result = false;
					}
					else
					{
						// Trims Buf to the bytes actually written by the second call.
						SBUtils.setLength(BufRef, Buf_size);
						Buf = BufRef[0];
						// Leading zero byte is the BIT STRING's unused-bits count
						Buf = SBUtils.sbConcatArrays(SBUtils.getByteArrayFromByte((byte)0x00), Buf);
						Result = true;
					}
				}
				finally
				{
					Object[] InnerTagRef = {InnerTag};
					SBUtils.freeAndNil(InnerTagRef);
					InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
				}
				// Returns without adding the BIT STRING. Tag is still freed by the outer finally.
				if (!Result)
				{
					return Result;
				}
				SimpleTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				SimpleTag.setTagId((byte) 3);
				SimpleTag.setContent(SBUtils.cloneArray(Buf));
				byte[][] OutBufferRef = {OutBuffer[0]};
				int[] OutSizeRef = {OutSize[0]};
				Result = Tag.saveToBuffer(OutBufferRef, OutSizeRef);
				OutBuffer[0] = OutBufferRef[0];
				OutSize[0] = OutSizeRef[0];
			}
			finally
			{
				Object[] TagRef = {Tag};
				SBUtils.freeAndNil(TagRef);
				Tag = (TElASN1ConstrainedTag) TagRef[0];
			}
		}
		else
		{
			InnerTag = TElASN1ConstrainedTag.createInstance();
			InnerTag.setTagId((byte) 48);
			try
			{
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 2);
				SimpleTag.setContent(formatIntegerValue(PublicModulus));
				SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
				SimpleTag.setTagId((byte) 2);
				SimpleTag.setContent(formatIntegerValue(PublicExponent));
				byte[][] OutBufferRef = {OutBuffer[0]};
				int[] OutSizeRef = {OutSize[0]};
				Result = InnerTag.saveToBuffer(OutBufferRef, OutSizeRef);
				OutBuffer[0] = OutBufferRef[0];
				OutSize[0] = OutSizeRef[0];
			}
			finally
			{
				Object[] InnerTagRef = {InnerTag};
				SBUtils.freeAndNil(InnerTagRef);
				InnerTag = (TElASN1ConstrainedTag) InnerTagRef[0];
			}
		}
		return Result;
	}

}
