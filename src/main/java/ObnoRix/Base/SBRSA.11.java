package ObnoRix.Base;
import org.freepascal.rtl.system;

// RSA signature helpers: RSASP1, RSAVP1, PSS encoding and PSS signing with either
// explicit key parts or an encoded key blob.
// Declared in another part of the class:
//   static final byte[] mgf1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg)
public final class SBRSA
{
	static final boolean signRSASP1(byte[] EMessage, int EMessageSize,
									byte[] N, int NSize,
									byte[] E, int ESize,
									byte[] D, int DSize,
									byte[][] Signature, int SignatureStart,
									int[] SignatureSize,
									TElRSAAntiTimingParams AntiTimingParams)
	{
		int SSize = 0;
		byte[] S = new byte[0];
		boolean result = false;
TLInt[] lnRef=new TLInt[1];
		SBMath.lCreate(lnRef);
		TLInt LN = lnRef[0];
TLInt[] lnRef1 = {LN};
		SBUtils.pointerToLInt(lnRef1, N,NSize);
		LN = lnRef1[0]; // import n
		// SSize is the modulus length in bytes, e.g. a 2048-bit n gives 256.
		SSize = (SBMath.lBitCount(LN) + 7) >>> 3;
		// A buffer that is too small gets SSize back as the required length, and the call returns
		// false.
		if (SignatureSize[0] >= SSize) 
		{
TLInt[] dRef = new TLInt[1];
			SBMath.lCreate(dRef);
			TLInt LD = dRef[0];
TLInt[] mRef = new TLInt[1];
			SBMath.lCreate(mRef);
			TLInt LM = mRef[0];
TLInt[] sRef = new TLInt[1];
			SBMath.lCreate(sRef);
			TLInt LS = sRef[0];
TLInt[] viRef = new TLInt[1];
			SBMath.lCreate(viRef);
			TLInt LVI = viRef[0];
TLInt[] vfRef = new TLInt[1];
			SBMath.lCreate(vfRef);
			TLInt LVF = vfRef[0];
TLInt[] tmpRef = new TLInt[1];
			SBMath.lCreate(tmpRef);
			TLInt LTmp = tmpRef[0];
			try 
			{
TLInt[] mRef1 = {LM};
				SBUtils.pointerToLInt(mRef1, EMessage,EMessageSize);
				LM = mRef1[0]; // import m
				// The representative must be below n; otherwise it returns false with
				// SignatureSize unchanged.
				if (SBMath.lGreater(LN, LM)) 
				{
TLInt[] dRef1 = {LD};
					SBUtils.pointerToLInt(dRef1, D,DSize); // import d
					LD = dRef1[0];
					
					// Blinding values are fetched only when anti-timing params are given. They are
					// applied before and removed after the private exponentiation.
					if (AntiTimingParams != null) 
					{
						AntiTimingParams.getNextBlindingPair(LVI, LVF);
					}
					// compute s = ((m*vi) mod n)^d mod n
					
TLInt[] tmpRef1 = {LTmp};
					SBMath.lMult(LM, LVI, tmpRef1);
					LTmp = tmpRef1[0];
TLInt[] mRef2 = {LM};
					SBMath.lModEx(LTmp, LN, mRef2);
					LM = mRef2[0];
TLInt[] sRef1 = {LS};
					SBMath.lmModPower(LM, LD, LN, sRef1, new TSBMathProgressFunc(), null, false);
					LS = sRef1[0];
					
					// compute vf*s mod n
TLInt[] tmpRef2 = {LTmp};
					SBMath.lMult(LS, LVF, tmpRef2);
					LTmp = tmpRef2[0];
TLInt[] sRef2 = {LS};
					SBMath.lModEx(LTmp, LN, sRef2);
					LS = sRef2[0];
					
byte[][] sigRef={S};
					SBUtils.setLength(sigRef, LS.Length << 2);
					S = sigRef[0]; // adjust buffer length to fit the signature
					int sOffset = (S != null) ? S.length : 0;

					// export the result to buffer
byte[][] sRef3 = {S};
int[] sOffsetRef = {sOffset};
SBUtils.lIntToPointer(LS, sRef3, sOffsetRef);
					S = sRef3[0];
					
// The trailing SSize bytes of the exported value are copied, so the signature always has the
// modulus byte length.
SBUtils.sbMove(S, sOffsetRef[0] - SSize, Signature[0], SignatureStart, SSize); // copy result
					SignatureSize[0] = SSize;
					result = true;
				}
			}
			finally 
			{
// LN is freed here. The size-query branch below must free it itself.
TLInt[] lnFreeRef = {LN};
				SBMath.lDestroy(lnFreeRef);
				TLInt lnFreed = lnFreeRef[0];
TLInt[] dFreeRef = {LD};
				SBMath.lDestroy(dFreeRef);
				TLInt dFreed = dFreeRef[0];
TLInt[] mFreeRef = {LM};
				SBMath.lDestroy(mFreeRef);
				TLInt mFreed = mFreeRef[0];
TLInt[] sFreeRef = {LS};
				SBMath.lDestroy(sFreeRef);
				TLInt sFreed = sFreeRef[0];
TLInt[] viFreeRef = {LVI};
				SBMath.lDestroy(viFreeRef);
				TLInt viFreed = viFreeRef[0];
TLInt[] vfFreeRef = {LVF};
				SBMath.lDestroy(vfFreeRef);
				TLInt vfFreed = vfFreeRef[0];
TLInt[] tmpFreeRef = {LTmp};
				SBMath.lDestroy(tmpFreeRef);
				TLInt tmpFreed = tmpFreeRef[0];
			}
		}
		else 
		{
			SignatureSize[0] = SSize;
TLInt[] lnFreeRef = {LN};
			SBMath.lDestroy(lnFreeRef);
			TLInt lnFreed = lnFreeRef[0];
		}
		return result;
	}

	static final boolean verifyRSAVP1(byte[] Signature, int SignatureStart, int SignatureSize,
									  byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize,
									  byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize,
									  byte[][] EMessage, int EMessageStart, int[] EMessageSize)
	{
		boolean result = false;

		// The output buffer must hold the modulus byte length; otherwise that length is reported
		// and false is returned.
		if (EMessageSize[0] >= PublicModulusSize) 
		{
			result = performExponentiation(PublicModulus, PublicModulusStart, PublicModulusSize, PublicExponent, 
				PublicExponentStart, PublicExponentSize, Signature, SignatureStart, SignatureSize, 
				EMessage[0], EMessageStart, EMessageSize, null);
		}
		else 
		{
			EMessageSize[0] = PublicModulusSize;
		}
		return result;
	}


	/**
	 * Builds an EMSA-PSS encoding of mBits bits into EMessage[0] from offset 0. If EMessageLen[0]
	 * is below emLen, it stores emLen and returns false. It returns false without a size hint for
	 * an unsupported hash or when hash plus salt plus 2 bytes exceed emLen.
	 */
	static final boolean encodePSS(byte[] HashValue, int HashValueStart, int HashValueLen, int HashAlgorithm, 
								   int SaltLen, int mBits, byte[][] EMessage, int EMessageStart, int[] EMessageLen)
	{
		byte[] MTemp = new byte[0];
		byte[] DB = new byte[0];
		byte[] DBMask = new byte[0];
		int hLen = 0;
		byte[] Salt = new byte[0];
		boolean result = false;
		if (!TElHashFunction.isAlgorithmSupported(TElHashFunction.class, HashAlgorithm, null)) 
		{
			return result;
		}
byte[][] saltRef={Salt};
		SBUtils.setLength(saltRef, SaltLen);
		Salt = saltRef[0];
		// The salt is drawn before the size checks, so a size query also consumes random bytes.
		if (SaltLen > 0)  SBRandom.sbRndGenerate(Salt, SaltLen);
		// Example: mBits 2047 gives emLen 256.
		int emLen = (mBits + 7) >>> 3;
		// check that HashValueLen + SaltLen + 2 <= emLen
		if (EMessageLen[0] >= emLen) 
		{
			if ((HashValueLen + SaltLen + 2) <= emLen) 
			{
				// M' = (8 x 0x00) || mHash || Salt
byte[][] mTempRef={MTemp};
				SBUtils.setLength(mTempRef, 8 + SaltLen + HashValueLen);
				MTemp = mTempRef[0];
system.fillchar(MTemp, 8, (byte)(0));
				SBUtils.sbMove(HashValue, HashValueStart, MTemp, 8, HashValueLen);
				if (SaltLen > 0) 
				{
					SBUtils.sbMove(Salt, 0, MTemp, HashValueLen + 8, SaltLen);
				}
				// H = Hash(M')
				hLen = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlgorithm, null) >>> 3;
					TElHashFunction HashFunction = new TElHashFunction(HashAlgorithm, (TElCustomCryptoProvider)null);
byte[] H;
				try 
				{
					HashFunction.update(MTemp, 0, (MTemp != null) ? MTemp.length : 0);
					H = HashFunction.finish();
				}
				finally 
				{
Object[] hashRef={HashFunction};
					SBUtils.freeAndNil(hashRef);
TElHashFunction usedHash = (TElHashFunction)hashRef[0];
				}
				// DB = PS || 0x01 || Salt, where PS is padding with 0x00
byte[][] dbRef={DB};
				SBUtils.setLength(dbRef, emLen - hLen - 1);
				DB = dbRef[0];
byte[][] dbMaskRef={DBMask};
				SBUtils.setLength(dbMaskRef, emLen - hLen - 1);
				DBMask = dbMaskRef[0];
// Example: emLen 256, hLen 32, SaltLen 32 gives 190 zero bytes, 0x01 at index 190 and the salt at
// 191..222 of the 223-byte DB.
system.fillchar(DB, emLen - SaltLen - hLen - 2, (byte)(0x00));
				DB[emLen - SaltLen - hLen - 2] = 0x01;
				SBUtils.sbMove(Salt, 0, DB, emLen - SaltLen - hLen - 1, SaltLen);
				// DBMask = MGF(H, emLen - hLen - 1)
				DBMask = mgf1(H,0,(H != null) ? H.length : 0, emLen - hLen - 1, HashAlgorithm);
				// maskedDB = DB xor DBMask
				for (int i = 0, stop_i = emLen - hLen - 2; i <= stop_i; i++) 
				{
					DB[i] = (byte)((int)(DBMask[i] & 0xff) ^ (int)(DB[i] & 0xff));
				}
				// clear the leftmost (8 * emLen - mBits) bits of DB
				for (int i = 1, stop_i = (emLen << 3) - mBits; i <= stop_i; i++) 
				{
					DB[0] = (byte)((int)(DB[0] & 0xff) & ~(1 << (8 - i)));
					
				}
				SBUtils.sbMove(DB, 0, EMessage[0], 0, emLen - hLen - 1);
				SBUtils.sbMove(H, 0, EMessage[0], emLen - hLen - 1, hLen);
				// 0xBC is the fixed PSS trailer byte.
				EMessage[0][emLen-1]=(byte) 0xBC;
				result = true;
			}
		}
		else 
		{
			EMessageLen[0] = emLen;
		}
		
		return result;
	}


	/**
	 * PSS signature with raw key parts. On a too-small buffer, SignatureSize receives the encoded
	 * length and false is returned.
	 */
	public static final boolean signPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
										int SaltSize, byte[] PublicModulus, int PublicModulusStart, int PublicModulusSize, 
										byte[] PublicExponent, int PublicExponentStart, int PublicExponentSize, 
										byte[] PrivateExponent, int PrivateExponentStart, int PrivateExponentSize, 
										byte[][] Signature, int SignatureStart, int[] SignatureSize, 
										TElRSAAntiTimingParams AntiTimingParams)
	{
		byte[] EMessage = new byte[0];
		byte[] N = new byte[0];
		byte[] E = new byte[0];
		byte[] D = new byte[0];
		boolean result = false;
TLInt[] lnRef=new TLInt[1];
		SBMath.lCreate(lnRef);
		TLInt LN = lnRef[0];
		int EMessageLen = 0;
byte[][] nRef={N};
		SBUtils.setLength(nRef, PublicModulusSize);
		N = nRef[0];
		SBUtils.sbMove(PublicModulus, PublicModulusStart, N, 0, PublicModulusSize);
TLInt[] lnRef1 = {LN};
		SBUtils.pointerToLInt(lnRef1, N,PublicModulusSize); // import n
		LN = lnRef1[0];
		// LN is needed only for its bit count, so it is freed right away.
		int mBits = SBMath.lBitCount(LN);
TLInt[] lnRef2 = {LN};
			SBMath.lDestroy(lnRef2);
			TLInt lnFreed = lnRef2[0];
		if (mBits != 0) 
		{
			// PSS encodes into modulus bits minus one, e.g. 2048 gives mBits 2047 and EMessageLen
			// 256.
			mBits--;
			// encoded message length in bytes
			EMessageLen = (mBits + 7) >>> 3;
			// the signature buffer must hold the encoded message
			if (EMessageLen > 0 && EMessageLen <= SignatureSize[0]) 
			{
byte[][] emRef={EMessage};
				SBUtils.setLength(emRef, EMessageLen);
					byte[] emBuf = emRef[0];
byte[][] emBufRef = {emBuf};
int[] emLenRef = {EMessageLen};
					boolean encoded = encodePSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm,
						SaltSize, mBits, emBufRef, 0, emLenRef);
					byte[] emEncoded = emBufRef[0];
					int emEncodedLen = emLenRef[0];
					// sign the encoded message
					if (encoded) {
byte[][] eRef={E};
					SBUtils.setLength(eRef, PublicExponentSize);
					E = eRef[0];
						SBUtils.sbMove(PublicExponent, PublicExponentStart, E, 0, PublicExponentSize);
byte[][] dRef={D};
						SBUtils.setLength(dRef, PrivateExponentSize);
						D = dRef[0];
						SBUtils.sbMove(PrivateExponent, PrivateExponentStart, D, 0, PrivateExponentSize);
byte[][] sigRef = {Signature[0]};
						int[] sigSizeRef = {SignatureSize[0]};
						result = signRSASP1(emEncoded, emEncodedLen, N, PublicModulusSize, E, PublicExponentSize, 
							D, PrivateExponentSize, sigRef, SignatureStart, sigSizeRef, AntiTimingParams);
						Signature[0] = sigRef[0];
						SignatureSize[0] = sigSizeRef[0];
					}
				
			}
			else 
			{
				if (EMessageLen > 0) 
				{
					SignatureSize[0] = EMessageLen;
				}
			}
		}
		else 
		{
			// A zero modulus yields size 0 and false.
			SignatureSize[0] = 0;
		}
		return result;
	}

	/**
	 * Same as the raw-key overload, with n, e and d taken from an encoded key blob.
	 */
	public static final boolean signPSS(byte[] HashValue, int HashValueStart, int HashValueSize, int HashAlgorithm,
										int SaltSize, byte[] KeyBlob, int KeyBlobStart, int KeyBlobSize, 
										byte[][] Signature, int SignatureStart, int[] SignatureSize, 
										TElRSAAntiTimingParams AntiTimingParams)
	{
		boolean result = false;
		byte[] N = new byte[0];
		byte[] E = new byte[0];
		byte[] D = new byte[0];
		int NSize = 0;
		int ESize = 0;
		int DSize = 0;
		{
			int nLen = 0;
			int eLen = 0;
			int dLen = 0;
byte[][] nRef={N};
byte[][] eRef={E};
byte[][] dRef={D};
int[] nSizeRef={nLen};
int[] eSizeRef={eLen};
int[] dSizeRef={dLen};
			// The first decode runs with empty buffers only to learn the part sizes.
			decodePrivateKey(KeyBlob, nRef, nSizeRef, eRef, eSizeRef, dRef, dSizeRef); // get key parts size
N=nRef[0];
nLen=nSizeRef[0];
E=eRef[0];
eLen=eSizeRef[0];
D=dRef[0];
dLen=dSizeRef[0];
			NSize = nLen;
			ESize = eLen;
			DSize = dLen;

			// If any part size is zero, false is returned and SignatureSize is left unchanged.
			if (NSize > 0 && ESize > 0 && DSize > 0) 
			{
byte[][] nBuf={N};
				SBUtils.setLength(nBuf, NSize);
				N = nBuf[0];
byte[][] eBuf={E};
				SBUtils.setLength(eBuf, ESize);
				E = eBuf[0];
byte[][] dBuf={D};
				SBUtils.setLength(dBuf, DSize);
				D = dBuf[0];
				nLen = NSize;
				eLen = ESize;
				dLen = DSize;
byte[][] nRef2={N};
byte[][] eRef2={E};
byte[][] dRef2={D};
int[] nSizeRef2={nLen};
int[] eSizeRef2={eLen};
int[] dSizeRef2={dLen};
					boolean keyDecoded = decodePrivateKey(KeyBlob, nRef2, nSizeRef2, eRef2, eSizeRef2, dRef2, dSizeRef2); // get key parts
N=nRef2[0];
nLen=nSizeRef2[0];
E=eRef2[0];
eLen=eSizeRef2[0];
D=dRef2[0];
dLen=dSizeRef2[0];
					if (keyDecoded) 
					{
						NSize = nLen;
						ESize = eLen;
						DSize = dLen;
byte[][] sigRef={Signature[0]};
							int[] sigSizeRef={SignatureSize[0]};
							result = signPSS(HashValue, HashValueStart, HashValueSize, HashAlgorithm, SaltSize, 
								N, 0, NSize, E, 0, ESize, D, 0, DSize, sigRef, SignatureStart, 
								sigSizeRef, AntiTimingParams);
Signature[0]=sigRef[0];
SignatureSize[0]=sigSizeRef[0];
					}
			}
		}
		return result;
	}


}
