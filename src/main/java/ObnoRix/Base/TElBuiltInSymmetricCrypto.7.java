package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Built-in block or stream cipher that decrypts incrementally, carrying partial blocks, held-back
 * padded blocks and AEAD lengths between calls.
 */
public class TElBuiltInSymmetricCrypto extends TObject
{

	protected long FAEADASize;
	protected long FAEADPSize;
	/**
	 * Held-back plaintext block when padding is on. Empty means nothing is held.
	 */
	protected byte[]  FPadBytes;
	protected TSBBuiltInSymmetricCipherPadding FPadding;
	/**
	 * Partial block awaiting more input, or the whole accumulated input in CCM/GCM.
	 */
	protected byte[]  FTail;
	protected TSBGCMContext FGCMCtx = new TSBGCMContext();
	protected TSBSymmetricCryptoProcessingFunction FInternalDecryptFunction = new TSBSymmetricCryptoProcessingFunction();
	protected TSBBuiltInSymmetricCryptoMode FMode;
	protected int FBlockSize;
	protected boolean FAssociatedData;

	/**
	 * Binds FInternalDecryptFunction by mode ordinal and block size. An unlisted pair, such as
	 * ordinal 6 with an 8-byte block, throws "Invalid cipher mode of operation". Stream ciphers
	 * bind nothing here, and decryptUpdate routes them to decryptStreamBlock.
	 */
	protected final void internalDecryptInit()  throws EElBuiltInCryptoProviderError, EElSymmetricCryptoError
	{
		try
		{
			 if(!getIsStreamCipher())
			{
				// Each binding names a method of this class by string. The class list must match
				// its parameters (byte[], int, byte[][], int, int), where "[[B" is byte[][].
				if(FMode.fpcOrdinal() == 1 && FBlockSize == 8)
				{
					((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
				}
				else
				{
					if(FMode.fpcOrdinal() == 1 && FBlockSize == 16)
					{
						((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptECB16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
					}
					else
					{
						if(FMode.fpcOrdinal() == 2 && FBlockSize == 8)
						{
							((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
						}
						else
						{
							if(FMode.fpcOrdinal() == 2 && FBlockSize == 16)
							{
								((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCBC16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
							}
							else
							{
								// Counter mode decrypts with the same keystream XOR as encryption,
								// so the CTR encrypt routines are bound.
								if(FMode.fpcOrdinal() == 3 && FBlockSize == 8)
								{
									((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR8", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
								}
								else
								{
									if(FMode.fpcOrdinal() == 3 && FBlockSize == 16)
									{
										((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalEncryptCTR16", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
									}
									else
									{
										if(FMode.fpcOrdinal() == 4 && FBlockSize == 8)
										{
											((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB88", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
										}
										else
										{
											if(FMode.fpcOrdinal() == 4 && FBlockSize == 16)
											{
												((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCFB816", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
											}
											else
											{
												if(FMode.fpcOrdinal() == 6 && FBlockSize == 16)
												{
													((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptGCM", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
													initializeGCM();
												}
												else
												{
													if(FMode.fpcOrdinal() == 5)
													{
														((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction(this, "internalDecryptCCM", new Class[] { byte[].class, int.class, Class.forName("[[B"), int.class, int.class})).fpcDeepCopy(FInternalDecryptFunction);
														initializeCCM();
													}
													else
													{
														if(FMode.fpcOrdinal() != 0 || !getIsStreamCipher())
														{
															throw new EElSymmetricCryptoError("Invalid cipher mode of operation");
														}
														((TSBSymmetricCryptoProcessingFunction) new TSBSymmetricCryptoProcessingFunction()).fpcDeepCopy(FInternalDecryptFunction);
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		catch (Throwable thrown)
		{
			// Every Throwable, including reflective lookup failures, leaves through rethrow$.
			throw rethrow$(thrown);
		}
	}

	/**
	 * OutBuffer and OutSize are one-element holders. OutSize[0] is the space available on entry
	 * and the bytes written on exit. Less space than the computed Size throws "Buffer too small".
	 */
	public final void decryptUpdate(byte[]  InBuffer, int InIndex, int InSize, byte[][]  OutBuffer, int OutIndex, int[]  OutSize) throws EElSymmetricCryptoError
	{
		int Size;
		int Count;
		int OldSize;
		int OutBytes;
		int InBufPtr;
		int OutBufPtr;
		byte[][]  tailRef;
		byte[][]  padRef;

		if(InSize != 0)
		{
			if(!getIsStreamCipher())
			{
				if((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
				{
					Size = InSize;
				}
				else
				{
					if((FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 6))
					{
						Size = 0;
					}
					else
					{
						Size = InSize + (FTail != null ? FTail.length : 0);
						// Block modes emit only whole blocks of tail plus input. With a 16-byte
						// block, 5 tail bytes and 30 new bytes give 35, rounded down to 32. With
						// padding the output can be one block less, so this is an upper bound.
						Size = Size - Size % FBlockSize;
					}
				}
			}
			else
			{
				Size = InSize;
			}
			// An empty OutBuffer or a zero OutSize is a size query. The needed length goes into
			// OutSize, and no input is consumed or counted.
			if(((OutBuffer[ 0] != null ? OutBuffer[ 0].length : 0) == 0) || (OutSize[ 0] == 0))
			{
				if(Size != 0)
				{
					OutSize[ 0] = Size;
				}
				else
				{
					// Size is 0 for CCM/GCM and when under one block is buffered. Reporting 1
					// still gives the caller a nonzero OutSize, because a zero OutSize would send
					// the next call back into this size query instead of consuming the input.
					OutSize[ 0] = 1;
				}
				return;
			}
			if(OutSize[ 0] < Size)
			{
				throw new EElSymmetricCryptoError("Buffer too small");
			}
			// Lengths are counted only after the query and buffer checks, so a size-only call
			// leaves them unchanged. FAssociatedData picks associated-data versus payload.
			if(FMode.fpcOrdinal() == 5)
			{
				if(!FAssociatedData)
				{
					FAEADPSize += InSize;
				}
				else
				{
					FAEADASize += InSize;
				}
			}
			else
			{
				if(FMode.fpcOrdinal() == 6)
				{
					if(!FAssociatedData)
					{
						FGCMCtx.PSize += InSize;
					}
					else
					{
						FGCMCtx.ASize += InSize;
					}
				}
			}
			if(!getIsStreamCipher())
			{
				// Ordinals 3 and 4 take any byte count directly, with no tail or held block.
				if((FMode.fpcOrdinal() == 3) || (FMode.fpcOrdinal() == 4))
				{
					((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
					OutSize[ 0] = InSize;
					return;
				}
				if((FMode.fpcOrdinal() == 5) || (FMode.fpcOrdinal() == 6))
				{
					// AEAD modes only accumulate the input here
					if(FTail != null)
					{
						OldSize = FTail.length;
					}
					else
					{
						OldSize = 0;
					}
					tailRef = new byte[][] { FTail };
					SBUtils.setLength(tailRef, OldSize + InSize);
					FTail = tailRef[0];
					SBUtils.sbMove(InBuffer, InIndex, FTail, OldSize, InSize);
					OutSize[ 0] = 0;
				}
				else
				{
					if(FTail != null)
					{
						OldSize = FTail.length;
					}
					else
					{
						OldSize = 0;
					}
					OutBytes = 0;
					InBufPtr = InIndex;
					OutBufPtr = OutIndex;
					// With under one block in total, the bytes join FTail and nothing is output.
					if(InSize + OldSize < FBlockSize)
					{
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, OldSize + InSize);
						FTail = tailRef[0];
						SBUtils.sbMove(InBuffer, InBufPtr, FTail, OldSize, InSize);
						OutSize[ 0] = 0;
						return;
					}
					if(OldSize > 0)
					{
						// complete the pending tail block first
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, FBlockSize);
						FTail = tailRef[0];
						// Size now counts the input bytes used to fill the tail block. With a
						// 16-byte block, 5 tail bytes and 30 new bytes, 11 fill the tail and the
						// other 19 give Count 1 and a new 3-byte tail.
						Size = FBlockSize - OldSize;
						SBUtils.sbMove(InBuffer, InBufPtr, FTail, OldSize, Size);
						// Padding ordinal 0 decrypts straight to the output. Any other padding
						// keeps the latest plaintext block in FPadBytes.
						if(FPadding.fpcOrdinal() == 0)
						{
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(FTail, 0, OutBuffer, OutBufPtr, FBlockSize);
							OutBytes += FBlockSize;
						}
						else
						{
							// An empty FPadBytes means no block is held yet, so it is only
							// allocated. A held block is written out once a later block shows it
							// was not the last.
							if((FPadBytes != null ? FPadBytes.length : 0) <= 0)
							{
								padRef = new byte[][] { FPadBytes };
								SBUtils.setLength(padRef, FBlockSize);
								FPadBytes = padRef[0];
							}
							else
							{
								// OutBufPtr advances by OutBytes only after the tail block is
								// handled.
								SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutBufPtr, FBlockSize);
								OutBytes += FBlockSize;
							}
							padRef = new byte[][] { FPadBytes };
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(FTail, 0, padRef, 0, FBlockSize);
							FPadBytes = padRef[0];
						}
						InBufPtr += Size;
						OutBufPtr += OutBytes;
						Count = (InSize - Size) / FBlockSize;
						// The old tail has been decrypted, so it is resized and refilled from
						// offset 0 with the input left after the Count whole blocks.
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, (InSize - Size) % FBlockSize);
						FTail = tailRef[0];
						if((FTail != null ? FTail.length : 0) > 0)
						{
							SBUtils.sbMove(InBuffer, InBufPtr + FBlockSize * Count, FTail, 0, FTail != null ? FTail.length : 0);
						}
					}
					else
					{
						// The tail was empty, so Size is InSize rounded down to whole blocks. For
						// example, 35 bytes with a 16-byte block give Count 2 and a 3-byte tail.
						Count = Size / FBlockSize;
						tailRef = new byte[][] { FTail };
						SBUtils.setLength(tailRef, InSize % FBlockSize);
						FTail = tailRef[0];
						if((FTail != null ? FTail.length : 0) > 0)
						{
							SBUtils.sbMove(InBuffer, InBufPtr + FBlockSize * Count, FTail, 0, FTail != null ? FTail.length : 0);
						}
					}
					if(Count > 0)
					{
						if(FPadding.fpcOrdinal() == 0)
						{
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, OutBuffer, OutBufPtr, Count * FBlockSize);
							OutBytes += FBlockSize * Count;
						}
						else
						{
							// the last decrypted block is held back in FPadBytes
							if((FPadBytes != null ? FPadBytes.length : 0) <= 0)
							{
								padRef = new byte[][] { FPadBytes };
								SBUtils.setLength(padRef, FBlockSize);
								FPadBytes = padRef[0];
							}
							else
							{
								SBUtils.sbMove(FPadBytes, 0, OutBuffer[0], OutBufPtr, FBlockSize);
								OutBufPtr += FBlockSize;
								OutBytes += FBlockSize;
							}
							// Count - 1 blocks go straight out. The final one is decrypted into
							// FPadBytes through padRef so the callee can write into it.
							if(Count > 1)
							{
								((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, OutBuffer, OutBufPtr, FBlockSize * (Count - 1));
								InBufPtr += (Count - 1) * FBlockSize;
								OutBytes += (Count - 1) * FBlockSize;
							}
							padRef = new byte[][] { FPadBytes };
							((TSBSymmetricCryptoProcessingFunction) FInternalDecryptFunction).invoke(InBuffer, InBufPtr, padRef, 0, FBlockSize);
							FPadBytes = padRef[0];
						}
					}
					OutSize[ 0] = OutBytes;
				}
			}
			else
			{
				decryptStreamBlock(InBuffer, InIndex, OutBuffer, OutIndex, InSize);
				OutSize[ 0] = InSize;
			}
		}
		else
		{
			OutSize[ 0] = 0;
		}
	}

	/**
	 * Decrypts Size / FBlockSize whole 8-byte blocks. Bytes past the last whole block are ignored,
	 * and a Size under one block writes nothing. Each block is read and written as two
	 * little-endian 32-bit words.
	 */
	protected void internalDecryptECB8(byte[]  Buffer, int InIndex, byte[][]  OutBuffer, int OutIndex, int Size)
	{
		int i;
		int[]  block = new int[2];
		i = 0;
		int lastBlock = Size / FBlockSize - 1;
		if(lastBlock >= i)
		{
			i--;
			do
			{
				i++;
				// Masking with 0xff stops Java's signed bytes from sign-extending before the
				// shift.
				block[ 0] = ((255 & 0xff) & (Buffer[InIndex + 0] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 1] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 2] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 3] & 0xff)) << 24);
				block[ 1] = ((255 & 0xff) & (Buffer[InIndex + 4] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 5] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 6] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 7] & 0xff)) << 24);
				InIndex += 8;
				int[]  B0 = { block[ 0] };
				int[]  B1 = { block[ 1] };
				// One-element arrays carry the words into and out of decryptBlock8.
				decryptBlock8(B0, B1);
				block[ 0] = B0[0];
				block[ 1] = B1[0];
				OutBuffer[0][OutIndex + 0 ] = (byte)(block[ 0] & 0xff);
				OutBuffer[0][OutIndex + 1 ] = (byte)((block[ 0] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 2 ] = (byte)((block[ 0] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 3 ] = (byte)((block[ 0] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 4 ] = (byte)(block[ 1] & 0xff);
				OutBuffer[0][OutIndex + 5 ] = (byte)((block[ 1] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 6 ] = (byte)((block[ 1] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 7 ] = (byte)((block[ 1] >>> 24) & 0xff);
				OutIndex += 8;
			} while(lastBlock > i);
		}
	}

	/**
	 * Same as the 8-byte routine, with four little-endian words per 16-byte block.
	 */
	protected void internalDecryptECB16(byte[]  Buffer, int InIndex, byte[][]  OutBuffer, int OutIndex, int Size)
	{
		int i;
		int[]  block = new int[4];
		i = 0;
		int lastBlock = Size / FBlockSize - 1;
		if(lastBlock >= i)
		{
			i--;
			do
			{
				i++;
				block[ 0] = ((255 & 0xff) & (Buffer[InIndex + 0] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 1] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 2] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 3] & 0xff)) << 24);
				block[ 1] = ((255 & 0xff) & (Buffer[InIndex + 4] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 5] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 6] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 7] & 0xff)) << 24);
				block[ 2] = ((255 & 0xff) & (Buffer[InIndex + 8] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 9] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 10] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 11] & 0xff)) << 24);
				block[ 3] = ((255 & 0xff) & (Buffer[InIndex + 12] & 0xff)) | (((255 & 0xff) & (Buffer[InIndex + 13] & 0xff)) << 8) | (((255 & 0xff) & (Buffer[InIndex + 14] & 0xff)) << 16) | (((255 & 0xff) & (Buffer[InIndex + 15] & 0xff)) << 24);
				InIndex += 16;
				int[]  B0 = { block[ 0] };
				int[]  B1 = { block[ 1] };
				int[]  B2 = { block[ 2] };
				int[]  B3 = { block[ 3] };
				decryptBlock16(B0, B1, B2, B3);
				block[ 0] = B0[0];
				block[ 1] = B1[0];
				block[ 2] = B2[0];
				block[ 3] = B3[0];
				OutBuffer[0][OutIndex + 0 ] = (byte)(block[ 0] & 0xff);
				OutBuffer[0][OutIndex + 1 ] = (byte)((block[ 0] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 2 ] = (byte)((block[ 0] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 3 ] = (byte)((block[ 0] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 4 ] = (byte)(block[ 1] & 0xff);
				OutBuffer[0][OutIndex + 5 ] = (byte)((block[ 1] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 6 ] = (byte)((block[ 1] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 7 ] = (byte)((block[ 1] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 8 ] = (byte)(block[ 2] & 0xff);
				OutBuffer[0][OutIndex + 9 ] = (byte)((block[ 2] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 10] = (byte)((block[ 2] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 11] = (byte)((block[ 2] >>> 24) & 0xff);
				OutBuffer[0][OutIndex + 12] = (byte)(block[ 3] & 0xff);
				OutBuffer[0][OutIndex + 13] = (byte)((block[ 3] >>> 8) & 0xff);
				OutBuffer[0][OutIndex + 14] = (byte)((block[ 3] >>> 16) & 0xff);
				OutBuffer[0][OutIndex + 15] = (byte)((block[ 3] >>> 24) & 0xff);
				OutIndex += 16;
			} while(lastBlock > i);
		}
	}
}
