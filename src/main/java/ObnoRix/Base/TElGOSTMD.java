/*
 * Computes a 32-byte hash with the GOST R 34.11-94 step function, built on the GOST block cipher
 * of the base class, which is keyed through a substitution table. update hands input to the
 * inherited process_Data, which calls hash_Block, found by name through reflection, for each full
 * 32-byte block. hash_Block runs process_Block to fold the block into the chaining value fH, adds
 * the block into the checksum fSum and counts its bytes in fTotalLen. final_ zero-pads and hashes
 * the leftover tail, then hashes the message length in bits and then fSum, and returns fH. reset
 * must run before a new message, and calculate does reset, update and final_ in that order.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class TElGOSTMD extends TElGOSTBase
{

	/**
	 * Bytes hashed so far, counting 32 for each full block and adding the tail length in final_.
	 * final_ converts it to bits and shifts it down to zero as it writes it out.
	 */
	protected long fTotalLen;
	/**
	 * All of these arrays, and the inherited fTail, are sized to 32 bytes in the constructor and
	 * reused in place. fH is the chaining value, fSum the checksum and fS the step output; the
	 * others are scratch space for process_Block.
	 */
	protected byte[] fS ;
	protected byte[] fH ;
	protected byte[] fM ;
	protected byte[] fU ;
	protected byte[] fV ;
	protected byte[] fW ;
	protected byte[] fTmp ;
	protected byte[] fSum ;
	
	public static int digestSize(Class<?> __fpc_virtual_class)
	{
			// Fixed at 32 for every class; the argument is ignored.
			return 32;
	}

	protected static int getBlockSize__fpcvirtualclassmethod__(Class<?> __fpc_virtual_class)
	{
		// Block size equals digest size, so data blocks, the padded tail and the length block are
		// all 32 bytes.
		return TElGOSTMD.digestSize(__fpc_virtual_class);
	}
	
	public TElGOSTMD()
	{
		// By default the cipher uses the CryptoPro parameter set from SBGOSTCommon as its
		// substitution table.
		this(makeSubstBlock(TElGOSTMD.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
	}

	public TElGOSTMD(byte[][] SubstBlock)
	{
		super(SubstBlock);
		// Calls the SBGOST341194 initializer for the C table that process_Block reads.
		SBGOST341194.init_C();
		{
				// Each block wraps a field in a one-slot array so that setLength_BA can replace
				// it, then stores the result back in the field. The same holder pattern is used
				// for every by-reference call in this class.
				byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fS;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fS = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fH;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fH = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fM;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fM = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fU;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fU = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fV;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fV = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fW;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fW = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fTmp;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fTmp = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fSum;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fSum = tmpArray[0];
		}

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			// fTail is inherited. It is sized to one 32-byte block because final_ pads it and
			// hashes it as a full block.
			tmpArray[0] = fTail;
			setLength_BA(getClass(), tmpArray, digestSize((Class<? extends TElGOSTMD>)getClass()));
			fTail = tmpArray[0];
		}

	}

	public void Destroy()
	{
		byte[][] tmpH = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpH, 0);
tmpH[0] = fH;

			byte[][] tmpS = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpS, 0);
tmpS[0] = fS;

			byte[][] tmpM = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpM, 0);
tmpM[0] = fM;

			byte[][] tmpU = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpU, 0);
tmpU[0] = fU;

			byte[][] tmpV = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpV, 0);
tmpV[0] = fV;

			byte[][] tmpW = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpW, 0);
tmpW[0] = fW;

			byte[][] tmpTmp = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpTmp, 0);
tmpTmp[0] = fTmp;

			byte[][] tmpSum = new byte[1][];
		system.fpc_initialize_array_dynarr(tmpSum, 0);
tmpSum[0] = fSum;

		// Whatever releaseArrays leaves in each holder is written back to its field before the
		// base class is torn down.
		SBUtils.releaseArrays(tmpH, tmpS, tmpM, tmpU, tmpV, tmpW, tmpTmp, tmpSum);
fH = tmpH[0];
fS = tmpS[0];
fM = tmpM[0];
fU = tmpU[0];
fV = tmpV[0];
fW = tmpW[0];
fTmp = tmpTmp[0];
fSum = tmpSum[0];

		super.Destroy();
	}

	public void reset()
	{
		// Base state is reset first. Then fH and fSum are zeroed, so each message starts from a
		// zero chaining value and a zero checksum.
		super.reset();
		{
			byte[][] tmp = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp,0);
			tmp[0] = fH;
			fillArray(getClass(), tmp, (byte)0x00);
			fH = tmp[0];
		}

		{
			byte[][] tmp = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp,0);
			tmp[0] = fSum;
			fillArray(getClass(), tmp, (byte)0x00);
			fSum = tmp[0];
		}

		fTotalLen = 0;
	}

	public void clone(TElGOSTBase Source)
	{
		super.clone(Source);
		// If Source is not a TElGOSTMD, only the base state is copied and this instance keeps its
		// own hash arrays and fTotalLen.
		if (Source instanceof TElGOSTMD)
		{
			TElGOSTMD Src = (TElGOSTMD)Source;
			fH = SBUtils.cloneArray(Src.fH);
			fS = SBUtils.cloneArray(Src.fS);
			fM = SBUtils.cloneArray(Src.fM);
			fU = SBUtils.cloneArray(Src.fU);
			fV = SBUtils.cloneArray(Src.fV);
			fW = SBUtils.cloneArray(Src.fW);
			fTmp = SBUtils.cloneArray(Src.fTmp);
			fSum = SBUtils.cloneArray(Src.fSum);
			fTotalLen = Src.fTotalLen;
		}
	}

	// Shifts V left by 8 bytes and appends the XOR of its first two 8-byte words
	public static final void transformA(final GOSTMDProcessBlockNestedVars nestedVars, byte[][] Res/*INOUT*/, byte[] V)
	{
		int i ;
		byte[] T=new byte[8];

		// The form i = 0; i--; do { i++ } while (!(i >= 7)) runs i from 0 to 7, eight passes. The
		// other loops here use the same shape.
		i = 0;
		i--;
		do
		{
			i++;
			// T is the XOR of the first two 8-byte words of V. It is computed before Res is
			// written.
			T[i] = (byte) ((V[i + 8] & 0xff) ^ (V[i] & 0xff));
		}
		while (!(i >= 7));
		// Res bytes 0..23 take V bytes 8..31, which drops the first word of V. For V words a, b,
		// c, d the result is b, c, d, a^b.
		arrayCopy(nestedVars.self.getClass(), V, 8, Res, 0, 24);
		i = 0;
		i--;
		do
		{
			i++;
			Res[0][i + 24] = (byte) (T[i] & 0xff);
		}
		while (!(i >= 7));
	}

	// Byte permutation: Res[4*i + k] = V[i + 8*k]
	public static final void transformP(final GOSTMDProcessBlockNestedVars nestedVars, byte[][] Res/*INOUT*/, byte[] V)
	{
		int i ;
		int i4 ;

		i = 0;
		i--;
		do
		{
			i++;
			// Example: i = 1 gives i4 = 4, so Res[4..7] = V[1], V[9], V[17], V[25]. Res and V must
			// be different arrays, because Res is written while V is still being read.
			i4 = i << 2;
			Res[0][i4] = (byte) (V[i] & 0xff);
			Res[0][i4 + 1] = (byte) (V[i + 8] & 0xff);
			Res[0][i4 + 2] = (byte) (V[i + 16] & 0xff);
			Res[0][i4 + 3] = (byte) (V[i + 24] & 0xff);
		}
		while (!(i >= 7));
	}

	// Shifts the block left by one 16-bit word and appends the XOR of words 0, 1, 2, 3, 12 and 15
	public static final void transformF(final GOSTMDProcessBlockNestedVars nestedVars, byte[][] Arr/*INOUT*/)
	{
		int R ;

		// R is taken before the shift, because the shift overwrites word 0. Byte offsets 0, 2, 4,
		// 6, 24 and 30 are words 0, 1, 2, 3, 12 and 15.
		R = (SBGOST341194.get_Short(Arr[0], 30) & 0xffff) ^ ((SBGOST341194.get_Short(Arr[0], 24) & 0xffff) ^ ((SBGOST341194.get_Short(Arr[0], 6) & 0xffff) ^ ((SBGOST341194.get_Short(Arr[0], 4) & 0xffff) ^ ((SBGOST341194.get_Short(Arr[0], 2) & 0xffff) ^ (SBGOST341194.get_Short(Arr[0], 0) & 0xffff))))) & 0xffff;
		// Moves bytes 2..31 down to 0..29 within the same array, which frees the last word for R.
		arrayCopy(nestedVars.self.getClass(), Arr[0], 2, Arr, 0, 30);
		{
				byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = Arr[0];
			SBGOST341194.save_Short(tmpArray, 30, (short) R);
			Arr[0] = tmpArray[0];
		}

	}

	protected final void process_Block(byte[] InBuf, int In_StartIdx)
	{
		// nestedVars carries this instance into the static transforms, which use it only for the
		// class argument of arrayCopy.
		final GOSTMDProcessBlockNestedVars nestedVars = new GOSTMDProcessBlockNestedVars();
		nestedVars.self = (TElGOSTMD)this;
		int Offset ;
		int i ;

		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fM;
			// InBuf must hold 32 bytes from In_StartIdx. fM keeps this block for the XOR after the
			// first twelve transformF rounds.
			arrayCopy(nestedVars.self.getClass(), InBuf, In_StartIdx, tmpArray, 0, digestSize((Class<? extends TElGOSTMD>)nestedVars.self.getClass()));
			nestedVars.self.fM = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fU;
			// The key schedule starts with U = H and V = M, and the first key is P(U xor V).
			arrayCopy(nestedVars.self.getClass(), nestedVars.self.fH, 0, tmpArray, 0, digestSize((Class<? extends TElGOSTMD>)nestedVars.self.getClass()));
			nestedVars.self.fU = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fV;
			arrayCopy(nestedVars.self.getClass(), nestedVars.self.fM, 0, tmpArray, 0, digestSize((Class<? extends TElGOSTMD>)nestedVars.self.getClass()));
			nestedVars.self.fV = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fW;
			SBGOST341194.xor_Blocks(tmpArray, nestedVars.self.fU, nestedVars.self.fV);
			nestedVars.self.fW = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fTmp;
			transformP(nestedVars, tmpArray, nestedVars.self.fW);
			nestedVars.self.fTmp = tmpArray[0];
		}
		nestedVars.self.int_SetKey(nestedVars.self.fTmp);
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fS;
			// The first key encrypts fH from offset 0 into fS at offset 0.
			nestedVars.self.int_Encrypt(nestedVars.self.fH, 0, tmpArray, 0);
			nestedVars.self.fS = tmpArray[0];
		}
		// The loop runs for i = 2, 3, 4 with Offset 8, 16, 24, producing keys two to four and the
		// remaining quarters of fS.
		Offset = 8;
	    i = 2;
		i--;
		do
		{
			i++;
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fTmp;
				transformA(nestedVars, tmpArray, nestedVars.self.fU);
				nestedVars.self.fTmp = tmpArray[0];
			}
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fU;
				// U = A(U) xor C[i - 2], so C[0], C[1] and C[2] are used in turn.
				SBGOST341194.xor_Blocks(tmpArray, nestedVars.self.fTmp, SBGOST341194.C[i - 2]);
				nestedVars.self.fU = tmpArray[0];
			}
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fTmp;
				// V = A(A(V)), with fTmp holding the intermediate result.
				transformA(nestedVars, tmpArray, nestedVars.self.fV);
				nestedVars.self.fTmp = tmpArray[0];
			}
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fV;
				transformA(nestedVars, tmpArray, nestedVars.self.fTmp);
				nestedVars.self.fV = tmpArray[0];
			}
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fW;
				SBGOST341194.xor_Blocks(tmpArray, nestedVars.self.fU, nestedVars.self.fV);
				nestedVars.self.fW = tmpArray[0];
			}
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fTmp;
				transformP(nestedVars, tmpArray, nestedVars.self.fW);
				nestedVars.self.fTmp = tmpArray[0];
			}
			nestedVars.self.int_SetKey(nestedVars.self.fTmp);
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fS;
				nestedVars.self.int_Encrypt(nestedVars.self.fH, Offset, tmpArray, Offset);
				nestedVars.self.fS = tmpArray[0];
			}
			Offset = Offset + 8;
		}
		while (!(i >= 4));
		// Twelve transformF rounds on fS (i = 1..12) come first. Then fS is XORed with the saved
		// block fM, given one more round, XORed with fH, and given 61 final rounds.
		i = 1;
		i--;
		do
		{
			i++;
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fS;
				transformF(nestedVars, tmpArray);
				nestedVars.self.fS = tmpArray[0];
			}
		}
		while (!(i >= 12));
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fS;
			SBGOST341194.xor_Blocks(tmpArray, nestedVars.self.fS, nestedVars.self.fM);
			nestedVars.self.fS = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fS;
			transformF(nestedVars, tmpArray);
			nestedVars.self.fS = tmpArray[0];
		}
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fS;
			// fH still holds the old chaining value here. It is overwritten only at the end.
			SBGOST341194.xor_Blocks(tmpArray, nestedVars.self.fS, nestedVars.self.fH);
			nestedVars.self.fS = tmpArray[0];
		}
		i = 1;
		i--;
		do
		{
			i++;
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = nestedVars.self.fS;
				transformF(nestedVars, tmpArray);
				nestedVars.self.fS = tmpArray[0];
			}
		}
		while (!(i >= 61));
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = nestedVars.self.fH;
			// The new chaining value is H = F^61(H xor F(M xor F^12(S))).
			arrayCopy(nestedVars.self.getClass(), nestedVars.self.fS, 0, tmpArray, 0, digestSize((Class<? extends TElGOSTMD>)nestedVars.self.getClass()));
			nestedVars.self.fH = tmpArray[0];
		}
	}

	protected final void hash_Block(byte[] InBuf, int In_StartIdx)
	{
		process_Block(InBuf, In_StartIdx);
		{
			byte[][] tmpArray = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpArray,0);
			tmpArray[0] = fSum;
			// Every full block is also added into fSum by sum_Blocks, after the step function has
			// used it.
			SBGOST341194.sum_Blocks(tmpArray, InBuf, In_StartIdx);
			fSum = tmpArray[0];
		}
		// Adds 32 for each full block. Partial data is counted only in final_.
		fTotalLen = fTotalLen + digestSize((Class<? extends TElGOSTMD>)getClass());
	}

	public final void update(byte[] In_Buf, int StartIndex, int Len)
	{
		try
		{
			// hash_Block is bound by name and by the signature (byte[], int). Renaming it or
			// changing its parameters breaks update at run time, not at compile time.
			process_Data(In_Buf, StartIndex, Len, new TElBlockProcess_proc((TElGOSTMD)this, "hash_Block", new Class[]{Class.forName("[B"),int.class}));
		}
		catch (Throwable e)
		{
			// Any failure, including ClassNotFoundException from Class.forName, is rethrown
			// unchanged and unwrapped.
			throw rethrow(e);
		}
	}

	public final void final_(byte[][] Digest/*OUT*/)
	{
		int i ;
		Digest[0] = null;


		// A partial tail is zero-padded to 32 bytes and hashed like a block. When fTailLen is 0,
		// no padded block is hashed.
		if (fTailLen > 0)
		{
			for (i = fTailLen; i <= digestSize((Class<? extends TElGOSTMD>)this.getClass()) - 1; i++)
			{
				fTail[i] = 0;
			}
			process_Block(fTail, 0);
			{
				byte[][] tmpArray = new byte[1][];
				system.fpc_initialize_array_dynarr(tmpArray,0);
				tmpArray[0] = fSum;
				SBGOST341194.sum_Blocks(tmpArray, fTail, 0);
				fSum = tmpArray[0];
			}
			fTotalLen = fTotalLen + fTailLen;
		}
		// Converts the byte count to bits. Example: 40 bytes, one full block plus an 8-byte tail,
		// gives 320 = 0x140.
		fTotalLen = fTotalLen << 3;

		{
				byte[][] tmp = new byte[1][];
			system.fpc_initialize_array_dynarr(tmp,0);
			tmp[0] = fTail;
			// The tail is cleared so that the length block has zeros above the length bytes.
			fillArray(getClass(), tmp, (byte)0x00);
			fTail = tmp[0];
		}

		i = 0;
		// Writes the bit length low byte first; for 0x140 this sets fTail[0] = 0x40 and fTail[1] =
		// 0x01. The unsigned shift ends the loop within 8 passes, so writes stay inside the
		// 32-byte tail.
		while (fTotalLen > 0)
		{
			{
				int i1 = (int)((int)(fTotalLen)&0xff);
				fTail[i] = (byte) i1;
				fTotalLen >>>= 8;
				i++;
			}
		}
		// The order is fixed: the length block first, then the checksum fSum. Neither of them is
		// added into fSum.
		process_Block(fTail, 0);
		process_Block(fSum, 0);
		// Copies the 32 bytes of fH into Digest. The state is not reset here, so reset must run
		// before hashing another message.
		copy_BA(getClass(), fH, Digest, digestSize((Class<? extends TElGOSTMD>)this.getClass()));
	}

	public final void calculate(byte[] In_Buf, int StartIndex, int Len, byte[][] Digest/*OUT*/)
	{
		Digest[0] = null;


		// The reset discards earlier state, so the digest covers only the Len bytes of In_Buf from
		// StartIndex.
		reset();
		update(In_Buf, StartIndex, Len);
		{
			final byte[][] tmpDigest = new byte[1][];
			system.fpc_initialize_array_dynarr(tmpDigest, 0);
tmpDigest[0] = Digest[0];

			final_(tmpDigest);
			Digest[0] = tmpDigest[0];
		}

	}
	
	static
	{
			// Runs the typed-constant initializer, whose body is empty in this class.
			fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to T is unchecked and erased, so the original throwable propagates as it is,
		// whether checked or not. The declared RuntimeException return lets callers write throw
		// rethrow(e).
		throw (T) thrown;
	}
	
}
