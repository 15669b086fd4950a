/*
 * Implements a Feistel block cipher over two 32-bit halves, with a 256-bit key held as eight
 * 32-bit words, four precomputed 256-entry lookup tables, and a buffer for partial blocks of
 * streamed input. A substitution block is either passed in or parsed by makeSubstBlock from a
 * 128-character hex string, and init expands it into the lookup tables and then calls reset. The
 * no-argument constructor leaves table setup to reset. Keys enter through setKey and leave through
 * getKey as 32 little-endian bytes. Single blocks go through int_Encrypt, int_Decrypt or
 * process_Block, while convert_Data and process_Data cut input of any length into blocks of the
 * size getBlockSize reports and use check_Tail to carry leftover bytes in fTail between calls.
 */
package ObnoRix.Base;

import java.lang.reflect.Array;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElGOSTBase extends TObject 
{
	/**
	 * Eight 32-bit round key words, filled by int_SetKey from key bytes 4i..4i+3 in little-endian
	 * order; the cipher adds them modulo 2^32 through ordinary int overflow.
	 */
	protected int[] fKey = new int[8];
	/**
	 * Each table maps one byte of the round input to two substituted nibbles that are already
	 * rotated left by 11. K87 covers bits 3..10, K65 bits 27..31 and 0..2, K43 bits 19..26 and K21
	 * bits 11..18. Because these ranges are disjoint, ORing one entry from each table builds the
	 * full 32-bit round output.
	 */
	protected int[] K87 = new int[256];
	protected int[] K65 = new int[256];
	protected int[] K43 = new int[256];
	protected int[] K21 = new int[256];
	/**
	 * Holds pending input bytes that do not yet fill a block; reset sizes it to the block size and
	 * fTailLen counts the valid bytes at its start.
	 */
	protected byte[] fTail;
	protected int fTailLen;
	
	static
	{
		// Runs once when the class loads; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Builds an 8x16 table of 4-bit values and throws EObnoRixError unless the string has exactly
	 * 128 characters; a null string counts as length 0. The string is parsed into 64 bytes, and
	 * each byte is split into two table entries.
	 */
	public static byte[][] makeSubstBlock(Class<? extends TElGOSTBase> c, String GostSubstBlockHex)
	{
		try
		{
			byte[][] result = (byte[][]) Array.newInstance(byte.class, new int[] { 8, 16 });
			if ((GostSubstBlockHex == null ? 0 : GostSubstBlockHex.length()) != 128)
				throw new EObnoRixError("Invalid size. 128 is expected ");
			// 128 hex characters decode to 64 bytes, two characters per byte.
			int L = 64;
			byte[] T = SBUtils.emptyArray();
			byte[][] T_BA = new byte[1][];
			system.fpc_initialize_array_dynarr(T_BA, 0);
			T_BA[0] = T;
			setLength_BA(c, T_BA, L);
			T = T_BA[0];
			int[] L_BA = new int[1];
			L_BA[0] = L;
			SBUtils.stringToBinary(GostSubstBlockHex, T, L_BA);
			// every byte carries two 4-bit entries: high nibble for row Pi - 1, low nibble for row Pi
			int Pi = 1;
			int R = 0;
			int i = 0;
			// Decrementing before the do-while makes the first pass use i = 0, so the loop runs
			// for i = 0..63, 64 times; the same idiom recurs throughout the class.
			i--;
			do
			{
				i++;
				result[Pi - 1][R] = (byte) (((T[i] & 0xff) >>> 4) & 0x0f);
				result[Pi][R] = (byte) (T[i] & 0x0f);
				// Pi takes the values 1, 3, 5 and 7, then wraps and advances the column. Bytes
				// 0..3 fill column 0 of rows 0..7, bytes 4..7 fill column 1, and byte 63 fills
				// rows 6 and 7 of column 15.
				Pi += 2;
				if (Pi > 8)
				{
					Pi = 1;
					R++;
				}
			}
			while (i < 63);
			byte[][] T_BA2 = new byte[1][];
			system.fpc_initialize_array_dynarr(T_BA2, 0);
			T_BA2[0] = T;
			// The temporary byte buffer is handed to releaseArray once every value has been copied
			// into result.
			SBUtils.releaseArray(T_BA2);
			return result;
		}
		catch (Throwable e)
		{
			// Rethrows the original Throwable unchanged, including EObnoRixError, without
			// wrapping it.
			throw rethrow(e);
		}
	}
	
	/**
	 * Expands the table at once; calcPair packs two entries into one byte, so each entry must fit
	 * in four bits, as the entries from makeSubstBlock do.
	 */
	public TElGOSTBase(byte[][] SubstBlock)
	{
		init(SubstBlock);
	}
	
	/**
	 * Nothing is called here, so the key words and lookup tables keep their zero defaults until
	 * reset runs.
	 */
	public TElGOSTBase()
	{
		// equal first entries make reset() load the default CryptoPro A substitution block
		K87[0] = 0;
		K87[1] = 0;
	}
	
	/**
	 * Forms the byte (b1 << 4) | b2, shifts it to bit position Shift and rotates the word left by
	 * 11. For example, Shift 24 with b1 = 0xA and b2 = 0xB gives X = 0xAB000000 and a result of
	 * 0x558, which occupies bits 3..10. The unrotated value is left in nestedVars.X.
	 */
	public final static int calcPair(GOSTInitNestedVars nestedVars, byte b1, byte b2, int Shift)
	{
        short B1 = (short)(b1 & 0xFF);
        short B2 = (short)(b2 & 0xFF);
        B1 = (short)((B1 << 4) |  B2);
        nestedVars.X = (int)(B1) << (int)(Shift);
        // The unsigned shift keeps the sign bit from smearing into the rotated-in bits.
        return (nestedVars.X >>> 21) | (nestedVars.X << 11);
	}
	
	/**
	 * For every byte value i from 0 to 255, the high nibble indexes the odd rows (7, 5, 3, 1) and
	 * the low nibble indexes the even rows (6, 4, 2, 0). Each pair lands in the byte position that
	 * its table serves in f.
	 */
	public final void init(byte[][] SubstBlock)
    {
		GOSTInitNestedVars nestedVars = new GOSTInitNestedVars();
        nestedVars.hiddenX = 0;
        int i = 0;
        i--;
        do
        {
        	i++;
        	int HB = i >> 4;
        	int LB = i & 0x0F;
        	// Example: i = 0x3C gives HB = 3 and LB = 12, so K87[0x3C] comes from row 7 entry 3
        	// and row 6 entry 12, shifted by 24 bits and then rotated.
        	int v31 = calcPair(nestedVars, (byte) (SubstBlock[7][HB] & 0xFF), (byte) (SubstBlock[6][LB] & 0xFF), 24);
        	K87[i] = v31;
        	int v21 = calcPair(nestedVars, (byte) (SubstBlock[5][HB] & 0xFF), (byte) (SubstBlock[4][LB] & 0xff) ,16);
        	K65[i] = v21;
        	int v11 = calcPair(nestedVars, (byte) (SubstBlock[3][HB] & 0xff), (byte) (SubstBlock[2][LB] & 0xff), 8);
        	K43[i] = v11;
        	int v01 = calcPair(nestedVars, (byte) (SubstBlock[1][HB] & 0xff), (byte) (SubstBlock[0][LB] & 0xff) ,0);
        	K21[i] = v01;
        }
        while (i < 0xFF);
        // reset runs after the tables are built so that the tail buffer is sized and cleared of
        // pending bytes.
        reset();
    }
	
    /**
     * getBlockSize finds this method by name on the class it is given; in this class it reports 0.
     * That value feeds reset, check_Tail, convert_Data and process_Data.
     */
    protected static int getBlockSize__fpcvirtualclassmethod__(Class<?> c) 
	{
		return 0;
	}
    
    /**
     * Splits V into four bytes, looks each one up in its own table and ORs the results, which
     * gives substitution followed by an 11-bit left rotation in one step.
     */
    protected final int f(int V)
    {
    	int r;
		r = K65[(V >>> 16) & 0xFF] | K87[(V >>> 24) & 0xFF] | K43[(V >>> 8) & 0xFF] | K21[V & 0xFF];
		return r;
    }
    
    /**
     * B0 and B1 are one-element arrays used for both input and output. The method runs 32 rounds:
     * key words 0..7 three times, then 7..0 once, alternating which half is updated.
     */
    public final void encryptBlock(int[] B0, int[] B1)
    {
        int N1, N2, F; 
        
        N1 = B0[0];
        N2 = B1[0];
        
		// Each round inlines the same lookup that f performs; the OR order differs but the result
		// is the same.
		F = N1 + fKey[0];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[1];
		
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[2];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[3];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[4];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[5];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[6];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[7];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[0];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[1];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[2];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[3];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[4];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[5];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[6];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[7];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[0];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[1];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[2];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[3];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[4];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[5];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[6];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[7];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		
		// The last eight rounds use the key words in descending order.
		F = N1 + fKey[7];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[6];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[5];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[4];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[3];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[2];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[1];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[0];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
        
        // The halves are written back crossed, N2 into B0, so passing the result to decryptBlock
        // in the same B0/B1 order undoes it.
        B0[0] = N2;
        B1[0] = N1;
    }
    
    /**
     * Uses the exact reverse of encryptBlock's key sequence (0..7 once, then 7..0 three times) and
     * the same crossed write-back, so it inverts encryptBlock.
     */
    public final void decryptBlock(int[] B0, int[] B1)
    {
        int N1, N2; // uint32
        int F; // uint32

        N1 = B0[0];
        N2 = B1[0];
        
		F = N1 + fKey[0];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[1];
		
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[2];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[3];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[4];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[5];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[6];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[7];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		
		F = N1 + fKey[7];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[6];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[5];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[4];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[3];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[2];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[1];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[0];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		
		F = N1 + fKey[7];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[6];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[5];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[4];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[3];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[2];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[1];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[0];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		
		F = N1 + fKey[7];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[6];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[5];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[4];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[3];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[2];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N1 + fKey[1];
		N2 = N2 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		F = N2 + fKey[0];
		N1 = N1 ^ (K87[(F >>> 24) & 0xFF] | K65[(F >>> 16) & 0xFF] | K43[(F >>> 8) & 0xFF] | K21[F & 0xFF]);
		
		B0[0] = N2;
        B1[0] = N1;
    }
    
	/**
	 * One round on N1: N1 becomes f(fKey[Idx] + N2) XOR N1; set_N2 is the mirror image.
	 */
	public static final void set_N1(GOSTBlockNestedVars nestedVars, int Idx)
	{
		nestedVars.N1 = nestedVars.self.f(nestedVars.self.fKey[Idx] + nestedVars.N2) ^ nestedVars.N1;
	}
	
	public static final void set_N2(GOSTBlockNestedVars nestedVars, int Idx)
	{
		nestedVars.N2 = nestedVars.self.f(nestedVars.self.fKey[Idx] + nestedVars.N1) ^ nestedVars.N2;
	}
	
	/**
	 * Eight rounds with ascending key words, starting on N2 and alternating; round7To0 does the
	 * same with descending words.
	 */
	public static final void round0To7(GOSTBlockNestedVars nestedVars)
	{
		set_N2(nestedVars, 0);
		set_N1(nestedVars, 1);
		set_N2(nestedVars, 2);
		set_N1(nestedVars, 3);
		set_N2(nestedVars, 4);
		set_N1(nestedVars, 5);
		set_N2(nestedVars, 6);
		set_N1(nestedVars, 7);
	}
	
	public static final void round7To0(GOSTBlockNestedVars nestedVars)
	{
		set_N2(nestedVars, 7);
		set_N1(nestedVars, 6);
		set_N2(nestedVars, 5);
		set_N1(nestedVars, 4);
		set_N2(nestedVars, 3);
		set_N1(nestedVars, 2);
		set_N2(nestedVars, 1);
		set_N1(nestedVars, 0);
	}
	
	/**
	 * Performs the same 32-round sequences as encryptBlock and decryptBlock through the round
	 * helpers. Bytes are read little-endian, and N2 is written at Out_StartIdx and N1 at
	 * Out_StartIdx + 4, matching encryptBlock's crossed output.
	 */
	protected final void process_Block(byte[] InBuf, int In_StartIdx, byte[][] OutBuf, int Out_StartIdx, boolean IsEncrypt)
    {
		GOSTBlockNestedVars nestedVars = new GOSTBlockNestedVars();
        nestedVars.hiddenN1 = 0;
        nestedVars.hiddenN2 = 0;
        nestedVars.self = this;
        
        nestedVars.N1 = buf_to_UInt((Class<? extends TElGOSTBase>) nestedVars.self.getClass(), InBuf, In_StartIdx);
		nestedVars.N2 = buf_to_UInt((Class<? extends TElGOSTBase>) nestedVars.self.getClass(), InBuf, In_StartIdx + 4);
		
		if (!IsEncrypt)
		{
			round0To7(nestedVars);
			round7To0(nestedVars);
			round7To0(nestedVars);
			round7To0(nestedVars);
		}
		else
		{
			round0To7(nestedVars);
			round0To7(nestedVars);
			
			round0To7(nestedVars);
			round7To0(nestedVars);
		}
		
		uInt_To_Buf((Class<? extends TElGOSTBase>) nestedVars.self.getClass(), nestedVars.N2, OutBuf, Out_StartIdx);
		uInt_To_Buf((Class<? extends TElGOSTBase>) nestedVars.self.getClass(), nestedVars.N1, OutBuf, Out_StartIdx + 4);
    }
	
	/**
	 * Reads 8 bytes from In_StartIdx as two little-endian words and writes 8 bytes into OutBuf[0]
	 * from Out_StartIdx. uInt_To_Buf does not resize, so OutBuf[0] must already reach Out_StartIdx
	 * + 8.
	 */
	protected final void int_Encrypt(byte[] InBuf, int In_StartIdx, byte[][] OutBuf, int Out_StartIdx)
    {
		int B0, B1; 
		
		B0 = buf_to_UInt((Class<? extends TElGOSTBase>) this.getClass(), InBuf, In_StartIdx);
		B1 = buf_to_UInt((Class<? extends TElGOSTBase>) this.getClass(), InBuf, In_StartIdx + 4);
		int[] B0_BA = new int[1];
		B0_BA[0] = B0;
		int[] B1_BA = new int[1];
		B1_BA[0] = B1;
	
		encryptBlock(B0_BA, B1_BA);
		B0 = B0_BA[0];
		B1 = B1_BA[0];
		
		uInt_To_Buf((Class<? extends TElGOSTBase>) this.getClass(), B0, OutBuf, Out_StartIdx);
		uInt_To_Buf((Class<? extends TElGOSTBase>) this.getClass(), B1, OutBuf, Out_StartIdx + 4);
    }
	
/**
 * Mirror of int_Encrypt that routes the two words through decryptBlock instead.
 */
protected final void int_Decrypt(byte[] InBuf, int In_StartIdx, byte[][] OutBuf, int Out_StartIdx)
    {
		int B0, B1; 
		
		B0 = buf_to_UInt((Class<? extends TElGOSTBase>) this.getClass(), InBuf, In_StartIdx);
		B1 = buf_to_UInt((Class<? extends TElGOSTBase>) this.getClass(), InBuf, In_StartIdx + 4);
		int[] B0_BA = new int[1];
		B0_BA[0] = B0;
		int[] B1_BA = new int[1];
		B1_BA[0] = B1;
	
		decryptBlock(B0_BA, B1_BA);
		B0 = B0_BA[0];
		B1 = B1_BA[0];
		uInt_To_Buf((Class<? extends TElGOSTBase>) this.getClass(), B0, OutBuf, Out_StartIdx);
		uInt_To_Buf((Class<? extends TElGOSTBase>) this.getClass(), B1, OutBuf, Out_StartIdx + 4);
    }

/**
 * V must hold at least 32 bytes; word i comes from bytes 4i..4i+3.
 */
protected final void int_SetKey(byte[] V)
{
	int i;
	
	i = 0;
	int N = 0;
	i--;
	do
	{
		i++;
		fKey[i] = buf_to_UInt((Class<? extends TElGOSTBase>) this.getClass(), V, N);
		N += 4;
	}
	while (i < 7);
}

/**
 * copy_BA normalizes the key to exactly 32 bytes. A 16-byte key fills words 0..3 and leaves words
 * 4..7 at zero, and a 40-byte key loses its last 8 bytes. The tables and tail are not touched.
 */
protected void setKey(byte[] V)
{
	byte[] tK;
	
	tK = SBUtils.emptyArray();

	byte[][] tK_BA = new byte[1][];
	system.fpc_initialize_array_dynarr(tK_BA, 0);
	tK_BA[0] = tK;
	copy_BA((Class<? extends TElGOSTBase>) this.getClass(), V, tK_BA, 32);
	tK = tK_BA[0];
	
	int_SetKey(tK);
	
	byte[][] tK_BA2 = new byte[1][];
	system.fpc_initialize_array_dynarr(tK_BA2, 0);
	tK_BA2[0] = tK;
	SBUtils.releaseArray(tK_BA2, true);
	tK = tK_BA2[0];
}

/**
 * Writes fKey[i] little-endian at bytes 4i..4i+3 of a new 32-byte array, which reproduces a
 * 32-byte key passed to setKey.
 */
protected byte[] getKey()
{
	byte[] result;
	
	result = SBUtils.emptyArray();
	byte[][] result_BA = new byte[1][];
	system.fpc_initialize_array_dynarr(result_BA, 0);
	result_BA[0] = result;
	setLength_BA((Class<? extends TElGOSTBase>) this.getClass(), result_BA, 32);
	result = result_BA[0];
	int i = 0;
	int N = 0;
	i--;
	do
	{
		i++;
		byte[][] result_BA2 = new byte[1][];
		system.fpc_initialize_array_dynarr(result_BA2, 0);
		result_BA2[0] = result;
		uInt_To_Buf((Class<? extends TElGOSTBase>) this.getClass(), fKey[i], result_BA2, N);
		result = result_BA2[0];
		N += 4;
	}
	while (i < 7);
	return result;
}

/**
 * Sets the pending-byte count to zero and resizes fTail to the block size without clearing its
 * contents, then builds default tables if K87[0] equals K87[1].
 */
public void reset()
{
	fTailLen = 0;
	
	byte[][] fTail_BA = new byte[1][];
	system.fpc_initialize_array_dynarr(fTail_BA, 0);
	fTail_BA[0] = this.fTail;
	setLength_BA((Class<? extends TElGOSTBase>) this.getClass(), fTail_BA, getBlockSize((Class<? extends TElGOSTBase>) this.getClass()));
	fTail = fTail_BA[0];
	// Only two entries are compared; zero-filled tables pass this test. init ends with reset, so
	// the test runs again on the freshly built tables.
	if (K87[1] == K87[0])
	init(makeSubstBlock((Class<? extends TElGOSTBase>) this.getClass(),SBGOSTCommon.SB_GOST28147_89_CryptoPro_A_ParamSet));
}

/**
 * Copies the key words and all four lookup tables entry by entry from Source, then takes Source's
 * tail buffer through SBUtils.cloneArray along with its byte count.
 */
public void clone(TElGOSTBase Source)
{
	int i;
	
	i = 0;
	i--;
	do
	{
		i++;
		fKey[i] = Source.fKey[i];
	}
	while (i < 7);
	// Second pass covers table indexes 0..255.
	i = 0;
	i--;
	do
	{
	i++;
	K87[i] = Source.K87[i];
	K65[i] = Source.K65[i];
	K43[i] = Source.K43[i];
	K21[i] = Source.K21[i];
	}	
	while (i < 255);
	
	fTail = SBUtils.cloneArray(Source.fTail);
	
	fTailLen = Source.fTailLen;
}

@Override
public void Destroy() 
{
	super.Destroy();
}

/**
 * Moves just enough input into fTail to complete a pending partial block, or to hold input that is
 * too short for one block, and adjusts In_StartIdx and In_Len to match. When it returns true and
 * fTailLen is above 0, the tail is exactly one full block.
 */
protected final boolean check_Tail(byte[] InBuf, int[] In_StartIdx, int[] In_Len)
{
	boolean result;
	
	// Empty or negative input consumes nothing and returns false, so the callers do no work.
	if (In_Len[0] <= 0)
	 return false;
	
	int BlockSize = getBlockSize((Class<? extends TElGOSTBase>) this.getClass());
	
	int N;
	// With a block size of 8: an empty tail and 20 input bytes take nothing; an empty tail and 3
	// bytes take all 3; a tail of 5 and 10 bytes takes 3, which completes the tail and leaves 7.
	if (fTailLen <= 0)
		if (In_Len[0] >= BlockSize)
			N = 0;
		else
			N = In_Len[0];
	else
		if (fTailLen + In_Len[0] < BlockSize)
			N = In_Len[0];
		else
			N = BlockSize - fTailLen;
	
	if (N > 0)
	{
		int i = N - 1;
		int idx = 0;
		if (i >= idx)
		{
			idx--;
			do
			{
				idx++;
				fTail[fTailLen + idx] = (byte) ( InBuf[In_StartIdx[0] + idx] & 0xff & 0xff);
			}
			while (i > idx);
		}
		fTailLen += N;
		In_StartIdx[0] += N;
		In_Len[0] -= N;
	}
	
	// True means a full block is ready in fTail or in the remaining input.
	if ((BlockSize == fTailLen)||(BlockSize <= In_Len[0]))
		result = true;
	
	else
		result = false;
	
	return result;
}

/**
 * Converts every complete block through convert_proc: the completed tail first, then whole blocks
 * straight from InBuf. Leftover bytes are kept for the next call, and Out_Len reports how many
 * output bytes were produced. Flag is passed unchanged to each convert_proc call.
 */
protected final void convert_Data(byte[] InBuf, int In_StartIdx, int In_Len, byte[][] OutBuf, int[] Out_Len, int Out_StartIdx, boolean Flag, TElBlockConvert_proc convert_proc)
{
	TElBlockConvert_proc Cnv_proc = new TElBlockConvert_proc(); 
	convert_proc.fpcDeepCopy(Cnv_proc);
	// Set before the early returns so that those paths report no output.
	Out_Len[0] = 0;
	if (Cnv_proc.method.code == null)
	return;
	
	int[] In_Idx_Box = new int[1];
	In_Idx_Box[0] = In_StartIdx;
	
	int[] In_Len_Box = new int[1];
	In_Len_Box[0] = In_Len;
	
	if (!check_Tail(InBuf, In_Idx_Box, In_Len_Box))
	return;
	
	In_StartIdx = In_Idx_Box[0];
	In_Len = In_Len_Box[0];
	
	int BlockSize = getBlockSize((Class<? extends TElGOSTBase>) this.getClass());
	// Example with block size 8: a tail completed to 8 plus 7 remaining bytes gives (8 + 7) / 8 *
	// 8 = 8 output bytes, and the 7 bytes become the new tail.
	Out_Len[0] = (fTailLen + In_Len) / BlockSize * BlockSize;
	
	byte[][] OutBuf_BA = new byte[1][];
	system.fpc_initialize_array_dynarr(OutBuf_BA, 0);
	OutBuf_BA[0] = OutBuf[0];
	// OutBuf[0] is resized to exactly Out_StartIdx + Out_Len, which can shrink a longer buffer.
	setLength_BA((Class<? extends TElGOSTBase>) this.getClass(), OutBuf_BA, Out_Len[0] + Out_StartIdx);
	OutBuf[0] = OutBuf_BA[0];
	
	if (fTailLen > 0)
	{
		byte[][] OutBuf_BA2 = new byte[1][];
		system.fpc_initialize_array_dynarr(OutBuf_BA2, 0);
		OutBuf_BA2[0] = OutBuf[0];
		// The tail block goes first because it holds the earliest input bytes.
		Cnv_proc.invoke(this.fTail, 0, OutBuf_BA2, Out_StartIdx, Flag);
		OutBuf[0] = OutBuf_BA2[0];
		Out_StartIdx += BlockSize;
		fTailLen = 0;
	}
	
	// i is the offset, past the tail's output, of each block read directly from InBuf.
	int i = 0;
	while (In_Len >= BlockSize)
	{
		byte[][] OutBuf_BA3 = new byte[1][];
		system.fpc_initialize_array_dynarr(OutBuf_BA3, 0);
		OutBuf_BA3[0] = OutBuf[0];
		Cnv_proc.invoke(InBuf, In_StartIdx, OutBuf_BA3, Out_StartIdx + i, Flag);
		OutBuf[0] = OutBuf_BA3[0];
		i += BlockSize;
		In_StartIdx += BlockSize;
		In_Len -= BlockSize;
	}
	
	// At this point fTailLen is 0, because the tail was either flushed above or empty, so the
	// leftover bytes go to the start of fTail.
	if (In_Len > 0)
	{
		fTailLen = In_Len;
		int i1 = In_Len - 1;
		int id = 0;
		if (i1 >= id)
		{
			id--;
			do
			{
				id++;
				fTail[id] = (byte) ( InBuf[In_StartIdx + id] & 0xff & 0xff);
			}
			while (i1 > id);
		}
	}
}

/**
 * Same block splitting as convert_Data, but process_proc receives each block's buffer and offset
 * and no output is produced.
 */
protected final void process_Data(byte[] InBuf, int In_StartIdx, int In_Len, TElBlockProcess_proc process_proc)
{
	TElBlockProcess_proc Process_proc = new TElBlockProcess_proc(); 
	process_proc.fpcDeepCopy(Process_proc);
	
	if (Process_proc.method.code == null)
	return;
	
	int[] In_Idx_Box = new int[1];
	In_Idx_Box[0] = In_StartIdx;
	
	int[] In_Len_Box = new int[1];
	In_Len_Box[0] = In_Len;
	
	if (!check_Tail(InBuf, In_Idx_Box, In_Len_Box))
	return;

	In_StartIdx = In_Idx_Box[0];
	In_Len = In_Len_Box[0];
	
	int BlockSize = getBlockSize((Class<? extends TElGOSTBase>) this.getClass());
	
	if (fTailLen > 0)
	{
		Process_proc.invoke(fTail, 0);
		fTailLen = 0;	
	}
		
	// The loop runs In_Len / BlockSize times: 20 bytes with block size 8 gives QntSteps = 1, two
	// calls and 4 bytes kept; 7 bytes gives -1 and no calls.
	int QntSteps = In_Len / BlockSize - 1;
	
	int i2 = 0;
		if (QntSteps >= i2)
		{
			i2--;
			do
			{
				i2++;
				Process_proc.invoke(InBuf, In_StartIdx);
				In_StartIdx += BlockSize;
				In_Len -= BlockSize;
			}
			while (QntSteps > i2);
		}
			
		if (In_Len > 0)
			{
				fTailLen = In_Len;
				int i4 = In_Len - 1;
				int id = 0;
				if (i4 >= id)
				{
					id--;
					do
					{
						id++;
						fTail[id] = (byte) ( InBuf[In_StartIdx + id] & 0xff & 0xff);
					}
					while (i4 > id);
				}
			} 
}

/**
 * A null array counts as length 0; SBUtils.setLength is called only when the length differs from
 * Size.
 */
protected static void setLength_BA(Class<? extends TElGOSTBase> c, byte[][] Arr, int Size) {
		
		if ((Arr[0] == null ? 0 : Arr[0].length) != Size)
		{
			byte[][] Arr_BA = new byte[1][];
			system.fpc_initialize_array_dynarr(Arr_BA, 0);
			Arr_BA[0] = Arr[0];
			SBUtils.setLength(Arr_BA, Size);
			Arr[0] = Arr_BA[0];
		}
	}

// dispatches to the getBlockSize__fpcvirtualclassmethod__ of the given class
protected static int getBlockSize(Class<?> c)
  { 
	VirtualClassMethodProcVar pv = new VirtualClassMethodProcVar(); 	
	
	// Binds the lookup to class c with one Class parameter; invoke then returns that method's int
	// result.
	new VirtualClassMethodProcVar(c,"getBlockSize__fpcvirtualclassmethod__",new Class[] { Class.class  }).fpcDeepCopy(pv);
	
	return pv.invoke(); 
  }
/**
 * Procedure-variable wrapper whose invoke unboxes the Integer returned by the bound method.
 */
private final static class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
	  public VirtualClassMethodProcVar()
	    {
	    } 
	  public VirtualClassMethodProcVar(final Object self, final String classMethodName, final Class[] classMethodRttiParam) 
	     {
	     	super( self, classMethodName, classMethodRttiParam);
	     }
	  public VirtualClassMethodProcVar(final TMethod m) 
	     {
	     	super( m);
	     }
	   final public int invoke() { return ( (java.lang.Integer) invokeObjectFunc( new java.lang.Object[]{  } )).intValue(); }
  }
/**
 * Little-endian: the bytes 01 02 03 04 starting at In_StartIdx give 0x04030201.
 */
protected static int buf_to_UInt(Class<? extends TElGOSTBase> c, byte[] InBuf, int In_StartIdx)
{
		int result;
		
		result =(int) (InBuf[In_StartIdx + 1] & 0xFF & 0xFF) << 8 | 
		(InBuf[In_StartIdx] & 0xFF & 0xFF) | 
		(int) (InBuf[In_StartIdx + 2] & 0xFF & 0xFF) << 16 | 
		(int) (InBuf[In_StartIdx + 3] & 0xFF& 0xFF) << 24;
		
	return result;
}

/**
 * Resizes Dst[0] to DstSize, copies min(Src length, DstSize) bytes and zeros the rest. For
 * example, a 20-byte Src with DstSize 32 copies 20 bytes and zeros 12, and a null Src gives all
 * zeros.
 */
protected static void copy_BA(Class<? extends TElGOSTBase> c, byte[] Src, byte[][] Dst, int DstSize)
{
	byte[][] Dst_BA = new byte[1][];
	system.fpc_initialize_array_dynarr(Dst_BA, 0);
	Dst_BA[0] = Dst[0];
	setLength_BA(c, Dst_BA, DstSize);
	Dst[0] = Dst_BA[0];
	int N = Src == null ? 0 : Src.length;
	
	if (DstSize < N)
		N = DstSize;
	
	int i = N - 1;
	int id = 0;
	if (i >= id)
	{
		id--;
		do
			{
				id++;
				Dst[0][id] = (byte) (Src[id] & 0xff & 0xff);
			}
		while (i > id);
	}
			
	if (DstSize > N)
	{
		int i11 = DstSize - 1;
		id = N;
	
		if (i11 >= id)
		{
			id--;
			do
			{
				id++;
				Dst[0][id] = 0;
			}
			while (i11 > id);
		}
	}
}

/**
 * Inverse of buf_to_UInt: 0x04030201 is written as 01 02 03 04. OutBuf[0] must already reach
 * Out_StartIdx + 4.
 */
protected static void uInt_To_Buf(Class<? extends TElGOSTBase> c, int V, byte[][] OutBuf, int Out_StartIdx)
{
	OutBuf[0][ Out_StartIdx] =(byte) (V & 0xFF & 0xFF);
	OutBuf[0][Out_StartIdx + 1] = (byte) ((V >>> 8) & 0xFF & 0xFF);
	OutBuf[0][Out_StartIdx + 2] = (byte) ((V >>> 16) & 0xFF & 0xFF);
	OutBuf[0][Out_StartIdx + 3] = (byte) ((V >>>  24) & 0xFF & 0xFF);
}

/**
 * Sets every byte of Arr[0] to Value; a null or empty array is left alone.
 */
protected static void fillArray(Class<? extends TElGOSTBase> c, byte[][] Arr, byte Value)
{
	short V;
	int i;
	
	V = (short)(Value &0xFF & 0xFF);
	int i1 = (Arr[0] == null ? 0 : Arr[0].length) - 1;
	i = 0;
	if (i1 >= i)
	{
		i--;
		do
		{
			++i;
			Arr[0][i] = (byte) V;
		}
		while (i1 > i);
	}
}

/**
 * Copies Count bytes element by element; a Count of 0 or less copies nothing.
 */
protected static void arrayCopy(Class<? extends TElGOSTBase> c, byte[] Src, int Src_Idx, byte[][] Dst, int Dst_Idx, int Count)
{
	int i = Count - 1;
	int K = 0;
	if (i >= K)
	{
		K--;
		do
		{
			++K;
			Dst[0][Dst_Idx + K] = (byte) (Src[Src_Idx + K] & 0xff & 0xff);
		}
		while (i > K);
	}
}

public static void fpc_init_typed_consts_helper()
  {
  }

/**
 * The unchecked cast to T lets any Throwable, checked or not, escape without a throws declaration.
 * The RuntimeException return type lets callers write throw rethrow(e), so the compiler sees the
 * path end.
 */
@SuppressWarnings("unchecked")
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
	throw (T) thrown;
}
}
