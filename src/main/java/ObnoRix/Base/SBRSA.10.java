package ObnoRix.Base;

/**
 * Implements RSA public key cryptography operations
 */
public final class SBRSA {

	// RSAES-OAEP encryption: the data block (label hash, zero padding, 0x01, message) and a random seed
	// are masked with MGF1 and raised to the public exponent.
	public static final boolean encryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] PublicModulus, int PublicModulusStartIndex, int PublicModulusSize, byte[] PublicExponent, int PublicExponentStartIndex, int PublicExponentSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[] OutBuffer, int OutStartIndex, int[] OutSize) {
		byte PS[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte EncSource[] = new byte[0];
		byte[][] ref;
		int i;
		boolean result = false;

		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		int ptr;
		{
			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			hLen >>>= 3;

			// skip leading zero bytes of the modulus
			ptr = PublicModulusStartIndex;
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			// The longest message is k - 2*hLen - 2 bytes, with k the trimmed modulus size. For
			// example, a 256-byte modulus with a 32-byte hash allows at most 190 bytes.
			if (PublicModulusSize - (hLen << 1) - 2 < InSize)
				return result;

			// If the output is too small, the required size goes back in OutSize and false is
			// returned, so the caller can retry with a bigger buffer.
			if (OutSize[0] < PublicModulusSize) {
				OutSize[0] = PublicModulusSize;
				return result;
			}

			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			// Salt is the OAEP label. Its hash starts the data block, so decryption must be given
			// the same Salt.
			HashFunction.update(Salt, SaltStartIndex, SaltSize);

			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			// This is the zero padding length. The size check above keeps it from going negative.
			i = PublicModulusSize - InSize - (hLen << 1) - 2;
			ref = new byte[][]{  PS  };
			SBUtils.setLength(ref, i);
			PS = ref[0];

			SBUtils.zeroMemory(PS, 0, i);

			ref = new byte[][]{  DataBlock  };
			// The data block is always k - hLen - 1 bytes, the same length as the data mask
			// generated below.
			SBUtils.setLength(ref, hLen + i + InSize + 1);
			DataBlock = ref[0];

			SBUtils.sbMove(hash, 0, DataBlock, 0, hLen);
			SBUtils.sbMove(PS, 0, DataBlock, hLen, i);
			DataBlock[hLen + i] = 1;
			SBUtils.sbMove(InBuffer, InStartIndex, DataBlock, hLen + i + 1, InSize);

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];

			// repeat with a new seed until the masked seed does not start with a zero byte
			do {
				SBRandom.sbRndGenerate(Seed, 0, hLen);
				DataMask = mgf1(Seed, 0, hLen, PublicModulusSize - hLen - 1, HashAlg);

				for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
					DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
				}

				// The seed mask is derived from the already masked data block, so the data block
				// must be masked before the seed.
				SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

				for (i = 0; i <= (Seed == null ? 0 : Seed.length) - 1; i++) {
					Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
				}

				if (Seed[0] == 0) {
					// undo the data block masking before the next attempt
					for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
						DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
					}
				}
			} while (!(Seed[0]!= 0));

			ref = new byte[][]{  EncSource  };
			SBUtils.setLength(ref, PublicModulusSize);
			EncSource = ref[0];
			
			// The leading zero byte keeps the encoded message numerically below the modulus.
			EncSource[0] = 0;
			SBUtils.sbMove(Seed, 0, EncSource, 1, hLen);
			SBUtils.sbMove(DataBlock, 0, EncSource, 1 + hLen, DataBlock == null ? 0 : DataBlock.length);

			// ptr points past the modulus' leading zeros, matching the trimmed PublicModulusSize.
			result = performExponentiation(PublicModulus, ptr, PublicModulusSize, PublicExponent, PublicExponentStartIndex, PublicExponentSize, EncSource, 0, (EncSource == null ? 0 : EncSource.length), OutBuffer, OutStartIndex, OutSize, null);
			
		}

		return result;
	}

	
	/**
	 * RSAES-OAEP decryption with an explicit modulus and private exponent. It returns true only
	 * when the label hash and the 0x01 separator both check out, and then sets OutSize to the
	 * message length.
	 */
	public static final boolean decryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] PublicModulus, int PublicModulusStartIndex, int PublicModulusSize, byte[] PrivateExponent, int PrivateExponentStartIndex, int PrivateExponentSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte DecBuffer[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte MsgHash[] = new byte[0];
		byte[][] ref;
		int DecSize;
		int ptr;
		int Size;
		int i;
		boolean result = false;

		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		{
			hLen >>>= 3;

			// The capacity check uses the modulus size before leading zeros are trimmed. That is
			// never smaller than the trimmed size, so a passing OutSize can hold any message found
			// below.
			if (PublicModulusSize - (hLen << 1) - 2 > OutSize[0]) {
				result = false;
				OutSize[0] = PublicModulusSize - (hLen << 1) - 2;

				return result;
			}

			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			ptr = PublicModulusStartIndex;
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			PublicModulusStartIndex = ptr;
			ptr = InStartIndex;
			// Leading zeros of the ciphertext are dropped so its length can be compared with the
			// modulus size.
			while (InSize > 0 && InBuffer[ptr]== 0) {
				ptr++;
				InSize--;
			}

			InStartIndex = ptr;

			if (PublicModulusSize < InSize)
				return result;

			// The modulus must leave room for two hashes plus the zero byte and the 0x01
			// separator.
			if ((hLen << 1)+ 2 > PublicModulusSize)
				return result;

			// modulus size rounded up to a multiple of 4
			DecSize = ( PublicModulusSize - 1) >>> 2 ;
			// For example, a size of 255 gives 63, then 64, then 256. A size of 256 stays 256.
			DecSize = ( DecSize + 1) << 2 ;

			ref = new byte[][]{  DecBuffer  };
			SBUtils.setLength(ref, DecSize);
			DecBuffer = ref[0];

			int[] decSizeRef = {  DecSize  };
			performExponentiation(PublicModulus, PublicModulusStartIndex, PublicModulusSize, PrivateExponent, PrivateExponentStartIndex, PrivateExponentSize, InBuffer, InStartIndex, InSize, DecBuffer, 0, decSizeRef, AntiTimingParams);
			DecSize = decSizeRef[0];

			ptr = 0;
			// Only one leading zero byte is stripped: the one the encoder put in front.
			if (DecSize > 0 && DecBuffer[ptr]== 0) {
				ptr++;
				DecSize--;
			}

			if (PublicModulusSize -1 < DecSize)
				return result;

			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			HashFunction.update(Salt, SaltStartIndex, SaltSize);
			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];
			
			SBUtils.sbMove(DecBuffer, ptr, Seed, 0, hLen);
			
			ptr = ptr + hLen;
			ref = new byte[][]{  DataBlock  };
			SBUtils.setLength(ref, PublicModulusSize - hLen - 1);
			DataBlock = ref[0];

			SBUtils.sbMove(DecBuffer, ptr, DataBlock, 0, DataBlock == null ? 0 : DataBlock.length);

			// Unmasking runs in the reverse order of encryption: the seed is recovered from the
			// masked data block, then the data block from the seed.
			SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

			for (i = 0; i <= (hLen - 1); i++) {
				Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
			}

			DataMask = mgf1(Seed, 0, hLen, DataBlock == null ? 0 : DataBlock.length, HashAlg);

			for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
				DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
			}

			ref = new byte[][]{  MsgHash  };
			SBUtils.setLength(ref, hLen);
			MsgHash = ref[0];
			
			SBUtils.sbMove(DataBlock, 0, MsgHash, 0, hLen);

			// A label hash mismatch returns false and leaves OutSize unchanged.
			if (!SBUtils.compareMem(MsgHash, 0, hash, 0, hLen))
				return result;

			// skip the zero padding up to the 0x01 separator
			Size = (DataBlock == null ? 0 : DataBlock.length) - hLen;
			ptr = hLen;
			while (Size > 0 && (DataBlock[ptr]& 0xff)== 0) {
				Size--;
				ptr++;
			}

			// If Size reaches zero, no separator was found. Any nonzero byte other than 0x01 is
			// also rejected.
			if (Size == 0 || ((DataBlock[ptr]& 0xff)!= 1))
				return result;

			Size--;
			ptr++;

			// OutSize becomes the actual message length: at most k - 2*hLen - 2, which the
			// capacity check already covered.
			OutSize[0] = Size;
			SBUtils.sbMove(DataBlock, ptr, OutBuffer, OutStartIndex, OutSize[0]);
			result = true;
		}

	return result;
	}

	
	/**
	 * Same as the overload above, but the key comes as an encoded private key blob, and the
	 * message is written into OutBuffer[0].
	 */
	public static final boolean decryptOAEP(byte[] InBuffer, int InStartIndex, int InSize, byte[] Blob, int BlobStartIndex, int BlobSize, byte[] Salt, int SaltStartIndex, int SaltSize, int HashAlg, byte[][] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams) {
		byte DecBuffer[] = new byte[0];
		byte Seed[] = new byte[0];
		byte DataBlock[] = new byte[0];
		byte DataMask[] = new byte[0];
		byte SeedMask[] = new byte[0];
		byte MsgHash[] = new byte[0];
		byte[][] ref;
		int DecSize;
		int ptr;
		int Size;
		int i;
		boolean result = false;

		int PublicModulusSize;
		int PublicExponentSize;
		int PrivateExponentSize;

		int hLen = SBUtils.getDigestSizeBits(HashAlg);
		if (hLen == -1)
			return result;

		{
			byte PublicModulus[] = new byte[0];
			byte E[] = new byte[0];
			byte D[] = new byte[0];

			SBUtils.setLength(new byte[][]{  DataMask  }, 0);

			SBUtils.setLength(new byte[][]{  SeedMask  }, 0);

			hLen >>>= 3;

			PublicModulusSize = 0;
			PublicExponentSize = 0;
			PrivateExponentSize = 0;
			
			// first call only determines the component sizes
			byte []blobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
			byte[][] modulusRef = {  PublicModulus  };
			int[] modulusSizeRef = {  PublicModulusSize  };
			byte[][] eRef = {  E  };
			int[] eSizeRef = {  PublicExponentSize  };
			byte[][] dRef = {  D  };
			int[] dSizeRef = {  PrivateExponentSize  };
			decodePrivateKey(blobCopy, modulusRef, modulusSizeRef, eRef, eSizeRef, dRef, dSizeRef);
			PublicModulus = modulusRef[0];
			PublicModulusSize = modulusSizeRef[0];
			E = eRef[0];
			PublicExponentSize = eSizeRef[0];
			D = dRef[0];
			PrivateExponentSize = dSizeRef[0];

			// A blob missing any of modulus, public exponent or private exponent is rejected.
			if (PublicModulusSize <= 0 || PublicExponentSize <= 0 || PrivateExponentSize <= 0) {
				return result;
			}

			if (PublicModulusSize - (hLen << 1) - 2 > OutSize[0]) {
				result = false;
				OutSize[0] = PublicModulusSize - (hLen << 1) - 2;

				return result;
			}

			ref = new byte[][]{  PublicModulus  };
			SBUtils.setLength(ref, PublicModulusSize);
			PublicModulus = ref[0];
			ref = new byte[][]{  E  };
			SBUtils.setLength(ref, PublicExponentSize);
			E = ref[0];
			ref = new byte[][]{  D  };
			SBUtils.setLength(ref, PrivateExponentSize);
			D = ref[0];

			blobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
			modulusRef = new byte[][]{  PublicModulus  };
			modulusSizeRef = new int[]{  PublicModulusSize  };
			// This second call fills the buffers sized above. Only the modulus is read back here,
			// because the exponentiation below takes the blob itself.
			decodePrivateKey(blobCopy, modulusRef, modulusSizeRef, new byte[][]{  E  }, new int[]{  PublicExponentSize  }, new byte[][]{  D  }, new int[]{  PrivateExponentSize  });
			PublicModulus = modulusRef[0];
			PublicModulusSize = modulusSizeRef[0];

			ptr = 0;
			while (PublicModulusSize > 0 && PublicModulus[ptr]== 0) {
				ptr++;
				PublicModulusSize--;
			}

			if ((hLen << 1)+ 2 > PublicModulusSize)
				return result;

			// modulus size rounded up to a multiple of 4, plus one byte
			DecSize = ( PublicModulusSize - 1) >>> 2 ;
			DecSize = ( DecSize + 1) << 2;
			// For example, a 256-byte modulus gives 256, plus one, so 257 bytes.
			DecSize = DecSize + 1;

			ref = new byte[][]{  DecBuffer  };
			SBUtils.setLength(ref, DecSize);
			DecBuffer = ref[0];

			int[] decSizeRef = {  DecSize  };
			// The private key comes straight from the blob, not from the decoded E and D.
			performExponentiation(Blob, BlobStartIndex, BlobSize, InBuffer, InStartIndex, InSize, DecBuffer, 0, decSizeRef, AntiTimingParams);
			DecSize = decSizeRef[0];

			ptr = 0;
			if (DecSize > 0 && DecBuffer[ptr]== 0) {
				ptr++;
				DecSize--;
			}

			if (PublicModulusSize -1 < DecSize)
				return result;

			TElHashFunction HashFunction = new TElHashFunction(HashAlg, (TElCustomCryptoProvider) null);
			HashFunction.update(Salt, SaltStartIndex, SaltSize);
			byte []hash = HashFunction.finish();
			Object[] hashFunctionRef = {  HashFunction  };
			SBUtils.freeAndNil(hashFunctionRef);
			HashFunction = (TElHashFunction) hashFunctionRef[0];

			ref = new byte[][]{  Seed  };
			SBUtils.setLength(ref, hLen);
			Seed = ref[0];
			SBUtils.sbMove(DecBuffer, ptr, Seed, 0, hLen);
			ptr = ptr + hLen;

			ref = new byte[][]{  DataBlock  };
			SBUtils.setLength(ref, PublicModulusSize - hLen - 1);
			DataBlock = ref[0];
			SBUtils.sbMove(DecBuffer, ptr, DataBlock, 0, DataBlock == null ? 0 : DataBlock.length);

			SeedMask = mgf1(DataBlock, 0, DataBlock == null ? 0 : DataBlock.length, hLen, HashAlg);

			for (i = 0; i <= (hLen - 1); i++) {
				Seed[i] = (byte)(((SeedMask[i]& 0xff) ^ (Seed[i]& 0xff))& 0xff);
			}

			DataMask = mgf1(Seed, 0, hLen, DataBlock == null ? 0 : DataBlock.length, HashAlg);

			for (i = 0; i <= (DataBlock == null ? 0 : DataBlock.length) - 1; i++) {
				DataBlock[i] = (byte)(((DataMask[i]& 0xff) ^ (DataBlock[i]& 0xff))& 0xff);
			}

			ref = new byte[][]{  MsgHash  };
			SBUtils.setLength(ref, hLen);
			MsgHash = ref[0];
			SBUtils.sbMove(DataBlock, 0, MsgHash, 0, hLen);

			if (!SBUtils.compareMem(MsgHash, 0, hash, 0, hLen))
				return result;

			// skip the zero padding up to the 0x01 separator
			Size = (DataBlock == null ? 0 : DataBlock.length) - hLen;
			ptr = hLen;
			while (Size > 0 && (DataBlock[ptr]& 0xff)== 0) {
				Size--;
				ptr++;
			}

			if (Size == 0 || ((DataBlock[ptr]& 0xff)!= 1))
				return result;

			Size--;
			ptr++;

			OutSize[0] = Size;
			SBUtils.sbMove(DataBlock, ptr, OutBuffer[0], OutStartIndex, OutSize[0]);
			result = true;
		}

	return result;
	}

}
