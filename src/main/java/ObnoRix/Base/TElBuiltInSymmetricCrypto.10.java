package ObnoRix.Base;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Block cipher driver. finalizeDecryption reports through OutSize[0]: -1 for a failed tag or size
 * check, otherwise the byte count written or required.
 */
public class TElBuiltInSymmetricCrypto extends TObject {
	protected long FPayloadSize;
	protected long FAssociatedDataSize;
	protected byte[] FAEADCtr0;
	protected byte[] FAEADY;
	protected long FAEADPSize;
	protected long FAEADASize;
	protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
	protected int FTagSize;
	protected int FBlockSize;
	protected byte[] FTail; /* temporary cache */
	/**
	 * Holds the decrypted final block, kept back until finalizeDecryption strips the padding from
	 * it.
	 */
	protected byte[] FPadBytes; /* cipher padding bytes */
	protected byte[] FVector;
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();
	protected boolean FCTRLittleEndian; /* byte order of the CTR counter */
	protected TSBBuiltInSymmetricCryptoMode FMode;
	protected TSBBuiltInSymmetricCipherPadding FPadding;
	protected TSBBuiltInSymmetricCryptoOperation FOperation;

	/**
	 * With an empty OutBuffer[0] or an OutSize[0] of 0 this only reports the needed length and
	 * leaves the state as it is, so it can be called again with a real buffer.
	 */
	public void finalizeDecryption(byte[][] OutBuffer, int OutIndex, int[] OutSize) throws EElSymmetricCryptoError {
		byte[] Block = new byte[0];
		byte[] Tag = new byte[0];
		byte[] OutArr = new byte[0];
		byte[] ABuf = new byte[0];
		try {
			int Size, EstimatedSize;
			// Stream ciphers keep no tail, so there is nothing left to emit.
			if ((getIsStreamCipher())) {
				OutSize[0] = 0;
				return;
			}

			// In these modes the leftover tail bytes are dropped and nothing is emitted.
			if ((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4)) {
				byte[][] tmp = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp, 0);
				tmp[0] = FTail;
				SBUtils.setLength(tmp, 0);
				FTail = tmp[0];
				OutSize[0] = 0;
				return;
			}

			if (FMode.fpcOrdinal() == 5) {
				/* authenticated mode: the tag is accumulated in FAEADY */
				EstimatedSize = (FTail == null ? 0 : FTail.length) - FTagSize;
				// The tail holds the ciphertext followed by the FTagSize-byte tag. For example, 37
				// tail bytes with a 16-byte tag give 21 plaintext bytes.
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0 || OutSize[0] == 0) {
					/* just to return the length of the buffer required */
					if ((EstimatedSize) != 0) {
						OutSize[0] = EstimatedSize;
					} else {
						// A zero estimate is reported as 1, so a size query never answers 0.
						OutSize[0] = 1;
					}
					return;
				}
				// FAEADPSize counts the tag bytes too, hence the sum. A mismatch with the declared
				// sizes fails the same way as a bad tag.
				if ((FAssociatedDataSize != FAEADASize) || (FPayloadSize + FTagSize != FAEADPSize)) {
					OutSize[0] = -1;
					return;
				}
				byte[][] tmp2 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp2, 0);
				tmp2[0] = Tag;
				SBUtils.setLength(tmp2, FTagSize);
				Tag = tmp2[0];
				byte[][] tmp3 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp3, 0);
				tmp3[0] = Block;
				SBUtils.setLength(tmp3, FBlockSize);
				Block = tmp3[0];
				SBUtils.sbMove(FTail, EstimatedSize, Tag, 0, FTagSize);
				// Only whole blocks go here: 21 bytes with 16-byte blocks give Size 16 and a
				// 5-byte remainder.
				Size = EstimatedSize - EstimatedSize % FBlockSize;
				byte[][] tmp4 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp4, 0);
				tmp4[0] = OutArr;
				SBUtils.setLength(tmp4, EstimatedSize);
				OutArr = tmp4[0];
				/* decrypting */
				TSBSymmetricCryptoProcessingFunction func1 = FInternalDecryptFunction;
				byte[][] tmp5 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp5, 0);
				tmp5[0] = OutArr;
				func1.invoke(FTail, 0, tmp5, 0, Size);
				OutArr = tmp5[0];

				// The partial last block is decrypted with the keystream from FVector and folded
				// into FAEADY. Bytes past the remainder are taken from FAEADY unchanged, which is
				// the same as zero-padding the plaintext.
				if (EstimatedSize % FBlockSize > 0) {
					byte[][] tmp6 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp6, 0);
					tmp6[0] = Block;
					encryptBlockArr(FVector, tmp6);
					Block = tmp6[0];
					for (int num1 = 0; num1 <= EstimatedSize % FBlockSize - 1; num1++) {
						OutArr[Size + num1] = (byte) ((FTail[Size + num1] & 0xff ^ Block[num1] & 0xff) & 0xff);
						Block[num1] = (byte) ((OutArr[Size + num1] & 0xff ^ FAEADY[num1] & 0xff) & 0xff);
					}
					for (int num2 = EstimatedSize % FBlockSize; num2 <= FBlockSize - 1; num2++) {
						Block[num2] = (byte) (FAEADY[num2] & 0xff);
					}
					byte[][] tmp7 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp7, 0);
					tmp7[0] = FAEADY;
					encryptBlockArr(Block, tmp7);
					FAEADY = tmp7[0];
				}
				byte[][] tmp8 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp8, 0);
				tmp8[0] = Block;
				// The final tag is E(FAEADCtr0) XOR the accumulated FAEADY. Only its first
				// FTagSize bytes are compared.
				encryptBlockArr(FAEADCtr0, tmp8);
				Block = tmp8[0];
				for (int aeIndex = 0; aeIndex <= FBlockSize - 1; aeIndex++) {
					FAEADY[aeIndex] = (byte) ((Block[aeIndex] & 0xff ^ FAEADY[aeIndex] & 0xff) & 0xff);
				}
				if (!(SBUtils.compareMem(FAEADY, 0, Tag, 0, FTagSize))) {
					OutSize[0] = -1;
				} else {
					// Plaintext reaches the caller only after the tag matches. On a mismatch
					// OutBuffer[0] is left untouched.
					SBUtils.sbMove(OutArr, 0, OutBuffer[0], OutIndex, EstimatedSize);
					OutSize[0] = EstimatedSize;
				}
				return;
			}

			if (FMode.fpcOrdinal() == 6) {
				/* GHASH-based authenticated mode */
				EstimatedSize = (FTail == null ? 0 : FTail.length) - FTagSize;
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) == 0 || OutSize[0] == 0) {
					/* just to return the length of the buffer required */
					if ((EstimatedSize) != 0) {
						OutSize[0] = EstimatedSize;
					} else {
						OutSize[0] = 1;
					}
					return;
				}
				byte[][] tmp9 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp9, 0);
				tmp9[0] = Tag;
				SBUtils.setLength(tmp9, FTagSize);
				Tag = tmp9[0];
				byte[][] tmp10 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp10, 0);
				tmp10[0] = Block;
				SBUtils.setLength(tmp10, FBlockSize);
				Block = tmp10[0];
				byte[][] tmp11 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp11, 0);
				tmp11[0] = ABuf;
				SBUtils.setLength(tmp11, FBlockSize);
				ABuf = tmp11[0];
				// The tag is cut from the tail before the tail is zero-padded below.
				SBUtils.sbMove(FTail, EstimatedSize, Tag, 0, FTagSize);
				/* round the data size up to the whole number of blocks */
				Size = (EstimatedSize + FBlockSize - 1) / FBlockSize * FBlockSize;
				// Rounding example: 21 bytes with 16-byte blocks give Size 32. Bytes 21..31 are
				// zeroed, and only the 21 decrypted bytes are copied out.
				byte[][] tmp12 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp12, 0);
				tmp12[0] = FTail;
				SBUtils.setLength(tmp12, Size);
				FTail = tmp12[0];
				for (int num3 = EstimatedSize; num3 <= Size - 1; num3++) {
					FTail[num3] = 0;
				}
				byte[][] tmp13 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp13, 0);
				tmp13[0] = OutArr;
				SBUtils.setLength(tmp13, Size);
				OutArr = tmp13[0];
				/* decrypting */
				TSBSymmetricCryptoProcessingFunction func2 = FInternalDecryptFunction;
				byte[][] tmp14 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp14, 0);
				tmp14[0] = OutArr;
				func2.invoke(FTail, 0, tmp14, 0, Size);
				OutArr = tmp14[0];
				/* lengths of the associated data and the payload in bits */
				FGCMCtx.ASize = FGCMCtx.ASize << 3;
				// PSize includes the tag bytes, so they are removed before the bit conversion: 37
				// - 16 = 21 bytes gives 168 bits. Both sizes stay in bits after this call.
				FGCMCtx.PSize = (FGCMCtx.PSize - FTagSize) << 3;
				// The length block is the 64-bit ASize followed by the 64-bit PSize, both
				// big-endian.
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.ASize, Block, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.PSize, Block, 8);
				ghashUpdate(Block);
				// The initial counter block is encrypted to mask the GHASH result.
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr0, ABuf, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Ctr1, ABuf, 8);
				byte[][] tmp15 = new byte[1][];
				system.fpc_initialize_array_dynarr(tmp15, 0);
				tmp15[0] = Block;
				encryptBlockArr(ABuf, tmp15);
				Block = tmp15[0];
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y0, ABuf, 0);
				SBUtils.getByteArrayFromInt64BE(FGCMCtx.Y1, ABuf, 8);
				// This loop is fixed at 16 bytes, so this mode needs an FBlockSize of 16.
				for (int num4 = 0; num4 <= 15; num4++) {
					ABuf[num4] = (byte) ((Block[num4] & 0xff ^ ABuf[num4] & 0xff) & 0xff);
				}
				if (!(SBUtils.compareMem(ABuf, 0, Tag, 0, FTagSize))) {
					OutSize[0] = -1;
				} else {
					SBUtils.sbMove(OutArr, 0, OutBuffer[0], OutIndex, EstimatedSize);
					OutSize[0] = EstimatedSize;
				}
				return;
			}

			// Leftover bytes that do not form a whole block are an error when padding is on, or in
			// modes 1 and 2.
			if ((FTail == null ? 0 : FTail.length) > 0 && (FPadding.fpcOrdinal() != 0
					|| FMode.fpcOrdinal() == 2 || FMode.fpcOrdinal() == 1)) {
				throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
			}

			if (FPadding.fpcOrdinal() != 0) {
				// An empty FPadBytes means no final block was kept, so the operation ends with no
				// output.
				if ((FPadBytes == null ? 0 : FPadBytes.length) <= 0) {
					OutSize[0] = 0;
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				if (FPadding.fpcOrdinal() != 0) {
					if (FPadding.fpcOrdinal() != 1) {
						throw new EElSymmetricCryptoError("Internal exception");
					}
					// The last byte gives the pad length: a 16-byte block whose last byte is 4
					// leaves 12 bytes. Only this one byte is read.
					EstimatedSize = FBlockSize - (FPadBytes[FBlockSize - 1] & 0xff);
				} else {
					EstimatedSize = FBlockSize;
				}
				// A pad byte larger than FBlockSize is rejected.
				if (EstimatedSize < 0 || EstimatedSize > FBlockSize) {
					throw new EElSymmetricCryptoError("Invalid symmetric cipher padding");
				}
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) != 0 && OutSize[0] != 0) {
					if (OutSize[0] < EstimatedSize) {
						throw new EElSymmetricCryptoError("Buffer too small");
					}
					OutSize[0] = EstimatedSize;
					// The padding buffer is cleared after the copy, so a later call reports 0
					// bytes.
					SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutIndex, EstimatedSize);
					byte[][] tmp16 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp16, 0);
					tmp16[0] = FPadBytes;
					SBUtils.setLength(tmp16, 0);
					FPadBytes = tmp16[0];
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				/* just to return the length of the buffer required */
				if ((EstimatedSize) != 0) {
					OutSize[0] = EstimatedSize;
				} else {
					OutSize[0] = 1;
				}
			} else {
				// Without padding, an empty tail ends the operation with no output.
				if ((FTail == null ? 0 : FTail.length) <= 0) {
					OutSize[0] = 0;
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				if ((OutBuffer[0] == null ? 0 : OutBuffer[0].length) != 0 && OutSize[0] != 0) {
					if ((FTail == null ? 0 : FTail.length) > OutSize[0]) {
						throw new EElSymmetricCryptoError("Buffer too small");
					}
					// The length is taken before the tail is widened to a full block, so only the
					// real tail bytes are copied out.
					OutSize[0] = FTail == null ? 0 : FTail.length;
					byte[][] tmp17 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp17, 0);
					tmp17[0] = FTail;
					SBUtils.setLength(tmp17, FBlockSize);
					FTail = tmp17[0];
					byte[][] tmp18 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp18, 0);
					tmp18[0] = Block;
					SBUtils.setLength(tmp18, FBlockSize);
					Block = tmp18[0];
					TSBSymmetricCryptoProcessingFunction func3 = FInternalDecryptFunction;
					byte[][] tmp19 = new byte[1][];
					system.fpc_initialize_array_dynarr(tmp19, 0);
					tmp19[0] = Block;
					func3.invoke(FTail, 0, tmp19, 0, FBlockSize);
					Block = tmp19[0];
					SBUtils.sbMove(Block, 0, OutBuffer[0], OutIndex, OutSize[0]);
					FOperation = TSBBuiltInSymmetricCryptoOperation.coNone;
					return;
				}
				OutSize[0] = FTail == null ? 0 : FTail.length;
			}
		} finally {
			// Runs on every exit path, including thrown errors.
			byte[][] tmp36 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp36, 0);
			tmp36[0] = Block;
			SBUtils.releaseArray(tmp36);
			Block = tmp36[0];

			byte[][] tmp37 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp37, 0);
			tmp37[0] = Tag;
			SBUtils.releaseArray(tmp37);
			Tag = tmp37[0];

			byte[][] tmp38 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp38, 0);
			tmp38[0] = OutArr;
			SBUtils.releaseArray(tmp38);
			OutArr = tmp38[0];
		}
	}

	/**
	 * Builds the final block from Size bytes of Block starting at BlockIndex. Size must be below
	 * FBlockSize.
	 */
	protected final byte[] addPadding(byte[] Block, int BlockIndex, int Size) throws EElSymmetricCryptoError {
		byte[] result = new byte[0];
		if (FBlockSize <= Size) {
			throw new EElSymmetricCryptoError("Internal error");
		}
		if (FPadding.fpcOrdinal() == 1) {
			byte[][] tmp40 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp40, 0);
			tmp40[0] = result;
			SBUtils.setLength(tmp40, FBlockSize);
			result = tmp40[0];
			SBUtils.sbMove(Block, BlockIndex, result, 0, Size);
			for (int Index = Size;
						Index <= FBlockSize - 1;
						Index += 1) {
				// Each pad byte holds the pad length. With a 16-byte block, Size 13 gives three
				// bytes of 3, and Size 0 gives a whole block of 16s.
				result[Index] = (byte) (FBlockSize - Size & 0xff);
			}
		} else if (FPadding.fpcOrdinal() == 0) {
			// Without padding the bytes are returned as they are, possibly shorter than a block.
			byte[][] tmp41 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp41, 0);
			tmp41[0] = result;
			SBUtils.setLength(tmp41, Size);
			result = tmp41[0];
			if (Size > 0) {
				SBUtils.sbMove(Block, BlockIndex, result, 0, Size);
			}
		} else {
			throw new EElSymmetricCryptoError("Internal error");
		}
		return result;
	}

	/**
	 * Adds 1 to the 64-bit counter split over C0 and C1.
	 */
	protected final void incrementCounter8(int[] C0, int[] C1) {
		byte[] Buf = new byte[0];
		int I;
		if (FCTRLittleEndian) {
			// The XOR maps unsigned order onto signed order, so this holds only when C0 is
			// 0xFFFFFFFF. C0 then wraps to 0 and carries into C1.
			if ((int) (C0[0] ^ 0x80000000) >= (int) 0x7FFFFFFF) {
				C0[0] = 0;
				C1[0] += 1;
			} else {
				C0[0] += 1;
			}
		} else {
			// The words are serialized, incremented from the last byte with carry, and read back;
			// all 0xFF bytes wrap to all zeros. uIntsToBlock8 must use the same layout as
			// blockToUInts8.
			byte[][] tmp42 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp42, 0);
			tmp42[0] = Buf;
			SBUtils.setLength(tmp42, 8);
			Buf = tmp42[0];
			uIntsToBlock8(C0[0], C1[0], Buf);
			I = 7;
			I += 1;
			do {
				I -= 1;
				if ((Buf[I] & 0xff) != 0xFF) {
					Buf[I] = (byte) ((Buf[I] & 0xff) + 1 & 0xff);
					break;
				} else {
					Buf[I] = 0;
				}
			} while (I > 0);
			int[] tmpVar0 = new int[1];
			int[] tmpVar1 = new int[1];
			blockToUInts8(Buf, tmpVar0, tmpVar1);
			C0[0] = tmpVar0[0];
			C1[0] = tmpVar1[0];
			byte[][] tmp43 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp43, 0);
			tmp43[0] = Buf;
			SBUtils.releaseArray(tmp43);
			Buf = tmp43[0];
		}
	}

	protected final void incrementCounter16(int[] C0, int[] C1, int[] C2, int[] C3) {
		byte[] Buf = new byte[0];
		int I;
		if (FCTRLittleEndian) {
			// Carries ripple from C0 up to C3, and C3 itself wraps.
			C0[0] = (C0[0] + (int)1);
			if (C0[0] == 0) { /* we have overflow here; increase next dword */
				C1[0] = (C1[0] + 1);
				if (C1[0] == 0) { /* we have overflow here; increase next dword */
					C2[0] = (C2[0] + 1);
					if (C2[0] == 0) { /* we have overflow here; increase next dword */
						C3[0] = (C3[0] + 1);
					}
				}
			}
		} else {
			// Uses the same byte-wise carry as incrementCounter8, over 16 bytes.
			byte[][] tmp44 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp44, 0);
			tmp44[0] = Buf;
			SBUtils.setLength(tmp44, 16);
			Buf = tmp44[0];
			uIntsToBlock16(C0[0], C1[0], C2[0], C3[0], Buf);
			I = 15;
			I += 1;
			do {
				I -= 1;
				if ((Buf[I] & 0xff) != 0xFF) {
					Buf[I] = (byte) ((Buf[I] & 0xff) + 1 & 0xff);
					break;
				} else {
					Buf[I] = 0;
				}
			} while (I > 0);
			int[] tmpVar2 = new int[1];
			int[] tmpVar3 = new int[1];
			int[] tmpVar4 = new int[1];
			int[] tmpVar5 = new int[1];
			blockToUints16(Buf, tmpVar2, tmpVar3, tmpVar4, tmpVar5);
			C0[0] = tmpVar2[0];
			C1[0] = tmpVar3[0];
			C2[0] = tmpVar4[0];
			C3[0] = tmpVar5[0];
			byte[][] tmp45 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp45, 0);
			tmp45[0] = Buf;
			SBUtils.releaseArray(tmp45);
			Buf = tmp45[0];
		}
	}

	/**
	 * Reads 8 bytes as two little-endian words: bytes 01 02 03 04 give B0 = 0x04030201.
	 */
	protected final void blockToUInts8(byte[] Buf, int[] B0, int[] B1) {
		B0[0] = 0;
		B1[0] = 0;
		B0[0] = (Buf[1] & 0xff) << 8 | (Buf[0] & 0xff) | (Buf[2] & 0xff) << 16 | (Buf[3] & 0xff) << 24;
		B1[0] = (Buf[5] & 0xff) << 8 | (Buf[4] & 0xff) | (Buf[6] & 0xff) << 16 | (Buf[7] & 0xff) << 24;
	}

	/**
	 * Works like blockToUInts8 for four words, so Buf needs 16 bytes.
	 */
	protected final void blockToUints16(byte[] Buf, int[] B0, int[] B1, int[] B2, int[] B3) {
		B0[0] = 0;
		B1[0] = 0;
		B2[0] = 0;
		B3[0] = 0;
		B0[0] = (Buf[1] & 0xff) << 8 | (Buf[0] & 0xff) | (Buf[2] & 0xff) << 16 | (Buf[3] & 0xff) << 24;
		B1[0] = (Buf[5] & 0xff) << 8 | (Buf[4] & 0xff) | (Buf[6] & 0xff) << 16 | (Buf[7] & 0xff) << 24;
		B2[0] = (Buf[9] & 0xff) << 8 | (Buf[8] & 0xff) | (Buf[10] & 0xff) << 16 | (Buf[11] & 0xff) << 24;
		B3[0] = (Buf[13] & 0xff) << 8 | (Buf[12] & 0xff) | (Buf[14] & 0xff) << 16 | (Buf[15] & 0xff) << 24;
	}

}
