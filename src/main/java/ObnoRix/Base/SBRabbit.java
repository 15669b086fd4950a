/*
 * Generates a keystream over a Rabbit_Context and XORs it into data. rabbit_Init turns a 16-byte
 * key into eight state words X, eight counter words C and a carry bit, then copies them into
 * Rabbit_Master. rabbit_IVInit restores that master copy and mixes in a 16-byte IV. rabbit_Cipher
 * then processes data 16 bytes at a time, and each round runs _Rabbit_CounterSystem to add
 * counterConstants into C, then _Rabbit_NextState to derive new X from X and C, then extract. The
 * working instance in Context.Rabbit is shared, so each call continues where the last stopped, and
 * rabbit_Init must run before rabbit_IVInit or rabbit_Cipher.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRabbit {
    /**
     * Eight 32-bit constants added to the counters each round, filled by the static block at the
     * end of the class.
     */
    static int[] counterConstants = new int[8] ;
    /**
     * 2^32, the first value that no longer fits an unsigned 32-bit word; a counter sum at or above
     * it produces a carry.
     */
    static long WORDSIZE = 4294967296L;
    /**
     * 2^32 - 1, used to read a signed int as its unsigned 32-bit value inside a long.
     */
    static long WORDMASK = 4294967295L;

    /**
     * Adds counterConstants[j] plus the carry into each C[j] as unsigned 32-bit words, passing the
     * carry from word j to j+1 and from C[7] into the next call's C[0] through R.Carry.
     */
    static final void _Rabbit_CounterSystem(Rabbit_Instance R) {
        // Starts at 255 so the first increment wraps it to 0 and the loop covers j = 0 to 7.
        short j = (short) (((short) (~ (short) 0)) & 255);
        do {
            j = (short) (((Short) j) + 1 & 255);
            long eff = R.Carry & 255 & 255;
            // Computed in a long so the 33-bit sum survives; for example 0xFFFFFFF0 + 0x0F + 1
            // gives 0x100000000, which sets the carry and stores 0 in C[j].
            long C_plus = ((long) (R.C[j]) & (long) WORDMASK) + ((long) (counterConstants[j]) & WORDMASK) + eff;
            if (WORDSIZE > C_plus)
                R.Carry = (byte) 0;
            else
                R.Carry = (byte) 1;
            // Keeps only the low 32 bits, dropping the carry already recorded above.
            R.C[j] = (int) (WORDMASK & C_plus);
        } while (!(j >= 7));
    }
    
    /**
     * Adds U and V mod 2^32, squares the sum as a 64-bit product and returns the high word XOR the
     * low word; a sum of 0x10000 squares to 0x100000000, high word 1, low word 0, result 1.
     */
    public static final int gFunction(RabbitNextStateNestedVars nestedVars,int U, int V) {
    	 long Sq = ((((long) V) & WORDMASK) + (((long) U) & WORDMASK)) % WORDSIZE;
         // The product of two values below 2^32 fits in 64 unsigned bits, so even when the long
         // turns negative the >>> below reads the high word correctly.
         Sq *= Sq;
        int And = (int) ((Sq >>> 32) & WORDMASK);
        // The int cast keeps the low word but sign-extends it back into the long; the final int
        // cast discards those upper bits.
        Sq = (int) (WORDMASK & Sq);
        return (int) (Sq ^ And);
    }

    /**
     * Rotates X left by b bits; only 8 and 16 are passed here, and Java masks int shift counts to
     * five bits, so 32 - Shift is a valid right shift for both.
     */
    public static final int rotateLeft(RabbitNextStateNestedVars nestedVars,int X, byte b) {
    	 short Shift = (short) (((short) (((short) (b & 255)) & 255)));
         X = X << Shift | X >>> (32 - Shift);
        return X;
    }
    
    /**
     * Computes all eight G[j] = gFunction(X[j], C[j]) first, then rebuilds X from them, so no new
     * X feeds into another in the same step. Even X[j] is G[j] plus G[j-1] and G[j-2] each rotated
     * by 16; odd X[j] is G[j] plus G[j-1] rotated by 8 plus G[j-2], indexes mod 8.
     */
    static final void _Rabbit_NextState(Rabbit_Instance R) {
    	RabbitNextStateNestedVars nestedVars = new RabbitNextStateNestedVars();
    	int[] G = new int[8];
        byte j = -1;
        do {
            j ++;
            G[j] = gFunction(nestedVars,R.X[j], R.C[j]);
        } while (!(j >= 7));
        int temp0 = (int) ((long) (rotateLeft(nestedVars,G[6], (byte) 16)) & WORDMASK);
        int temp1 = (int) ((long) (rotateLeft(nestedVars,G[7], (byte) 16)) & WORDMASK);
        // The & WORDMASK already brings the sum below 2^32, so % WORDSIZE leaves it unchanged;
        // together they give addition mod 2^32.
        int temp2 = (int) (((((long) temp0) + ((long) temp1) + ((long) G[0])) & WORDMASK) % WORDSIZE);
        R.X[0] = temp2;
        int temp3 = (int) ((long) (rotateLeft(nestedVars,G[0], (byte) 8)) & WORDMASK);
        temp2 = (int) (((((long) temp3) + ((long) G[1]) + ((long) G[7])) & WORDMASK) % WORDSIZE);
        R.X[1] = temp2;
        int temp4 = (int) ((long) (rotateLeft(nestedVars,G[0], (byte) 16)) & WORDMASK);
        int temp5 = (int) ((long) (rotateLeft(nestedVars,G[1], (byte) 16)) & WORDMASK);
        temp2 = (int) (((((long) temp4) + ((long) temp5) + ((long) G[2])) & WORDMASK) % WORDSIZE);
        R.X[2] = temp2;
        int temp6 = (int) ((long) (rotateLeft(nestedVars,G[2], (byte) 8)) & WORDMASK);
        temp2 = (int) (((((long) temp6) + ((long) G[3]) + ((long) G[1])) & WORDMASK) % WORDSIZE);
        R.X[3] = temp2;
        int temp7 = (int) ((long) (rotateLeft(nestedVars,G[2], (byte) 16)) & WORDMASK);
        int temp8 = (int) ((long) (rotateLeft(nestedVars,G[3], (byte) 16)) & WORDMASK);
        temp2 = (int) (((((long) temp7) + ((long) temp8) + ((long) G[4])) & WORDMASK) % WORDSIZE);
        R.X[4] = temp2;
        int temp9 = (int) ((long) (rotateLeft(nestedVars,G[4], (byte) 8)) & WORDMASK);
        temp2 = (int) (((((long) temp9) + ((long) G[5]) + ((long) G[3])) & WORDMASK) % WORDSIZE);
        R.X[5] = temp2;
        int temp10 = (int) ((long) (rotateLeft(nestedVars,G[4], (byte) 16)) & WORDMASK);
        int temp11 = (int) ((long) (rotateLeft(nestedVars,G[5], (byte) 16)) & WORDMASK);
        temp2 = (int) (((((long) temp10) + ((long) temp11) + ((long) G[6])) & WORDMASK) % WORDSIZE);
        R.X[6] = temp2;
        int temp12 = (int) ((long) (rotateLeft(nestedVars,G[6], (byte) 8)) & WORDMASK);
        temp2 = (int) (((((long) temp12) + ((long) G[7]) + ((long) G[5])) & WORDMASK) % WORDSIZE);
        R.X[7] = temp2;
    }
    
    /**
     * Writes Dst[0][Start..Start+15] as Src at the same positions XORed with 16-bit mixes of X
     * words, low byte of each mix first; both arrays need at least Start + 16 bytes.
     */
    public static final void extract(RabbitCipherNestedVars nestedVars,Rabbit_Instance R, byte[] Src,byte[][] Dst,int Start) {
        Dst[0][Start] = (byte) ((((R.X[5] >>> 16) ^ (R.X[0] & 65535)) & 255 ^ (Src[Start] & 255)) & 255);
        // Java evaluates the left-hand index ++Start before the right side, so Src[Start] reads
        // the same position that is written.
        Dst[0][(++Start)] = (byte) (((((R.X[5] >>> 16) ^ (R.X[0] & 65535)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[3] & 65535) ^ (R.X[0] >>> 16)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[3] & 65535) ^ (R.X[0] >>> 16)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[7] >>> 16) ^ (R.X[2] & 65535)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[7] >>> 16) ^ (R.X[2] & 65535)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[5] & 65535) ^ (R.X[2] >>> 16)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[5] & 65535) ^ (R.X[2] >>> 16)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[1] >>> 16) ^ (R.X[4] & 65535)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[1] >>> 16) ^ (R.X[4] & 65535)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[7] & 65535) ^ (R.X[4] >>> 16)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[7] & 65535) ^ (R.X[4] >>> 16)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[3] >>> 16) ^ (R.X[6] & 65535)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[3] >>> 16) ^ (R.X[6] & 65535)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) ((((R.X[1] & 65535) ^ (R.X[6] >>> 16)) & 255 ^ (Src[Start] & 255)) & 255);
        Dst[0][(++Start)] = (byte) (((((R.X[1] & 65535) ^ (R.X[6] >>> 16)) >>> 8 & 255) ^ (Src[Start] & 255)) & 255);
    }
    
    /**
     * Encrypts or decrypts Src into Dst[0], the same XOR with keystream either way; each 16-byte
     * block first advances the state one round.
     */
    public static final void rabbit_Cipher(Rabbit_Context Context,byte[] Src, byte[][] Dst)  {
    	try{
    		RabbitCipherNestedVars nestedVars = new RabbitCipherNestedVars();
    	
    	// A null array counts as length 0, so null or empty inputs pass both checks and leave the
    	// state untouched.
    	if (((Dst[0] != null ? Dst[0].length : 0)) != (Src != null ? Src.length : 0))
            throw new Exception("Source and Destination data vectors must have the same size!");
        if (((Dst[0] != null ? Dst[0].length : 0)) % 16 != 0)
            throw new Exception("Destination data vector must have length based on 16!");
        // Number of 16-byte blocks; 48 bytes gives Len 3 and block offsets 0, 16 and 32.
        int Len = (((Dst[0] != null ? Dst[0].length : 0))) >>> 4;
        if (Len >= 1) {
        	int Counter = 1 - 1;
        	do {
        		Counter ++;
            	_Rabbit_CounterSystem(Context.Rabbit);
            	_Rabbit_NextState(Context.Rabbit);
            	// A one-element holder lets extract write through the same array reference, which
            	// is put back into Dst[0] afterwards.
            	byte[][] tempDst1 = new byte[1][] ;
            	system.fpc_initialize_array_dynarr( tempDst1, 0 ); 
            	tempDst1[0] = Dst[0];
        		// (Counter - 1) << 4 is the byte offset of the current block, since Counter was
        		// already incremented.
        		extract(nestedVars,Context.Rabbit, Src, tempDst1, (int) ((Counter - 1) << 4));
        		Dst[0] = tempDst1[0];
            } while(!(Len <= Counter));
        }
    }
    catch(Throwable e){
    	// Passes the original exception on unchanged, including the checked Exception thrown
    	// above, without declaring it.
    	throw rethrow(e);
    }
    }

    /**
     * XORs four 32-bit words built little-endian from IV bytes 0 to 7 into the counters; IV bytes
     * 00 11 22 33 give 0x33221100 for C[0], and C[4] to C[7] get the same words as C[0] to C[3].
     */
    public static final void keyIVInit(RabbitIVInitNestedVars nestedVars,Rabbit_Instance R, byte[] IV) {
        int temp0 = R.C[0] ^ (((IV[1] & 255) << 8) | (IV[0] & 255) | ((IV[2] & 255) << 16) | ((IV[3] & 255) << 24));
        R.C[0] = temp0;
        int temp1 = R.C[1] ^ (((IV[3] & 255) << 8) | (IV[2] & 255) | ((IV[6] & 255) << 16) | ((IV[7] & 255) << 24));
        R.C[1] = temp1;
        int temp2 = R.C[2] ^ (((IV[5] & 255) << 8) | (IV[4] & 255) | ((IV[6] & 255) << 16) | ((IV[7] & 255) << 24));
        R.C[2] = temp2;
        int temp3 = R.C[3] ^ (((IV[1] & 255) << 8) | (IV[0] & 255) | ((IV[4] & 255) << 16) | ((IV[5] & 255) << 24));
        R.C[3] = temp3;
        int temp4 = R.C[4] ^ (((IV[1] & 255) << 8) | (IV[0] & 255) | ((IV[2] & 255) << 16) | ((IV[3] & 255) << 24));
        R.C[4] = temp4;
        int temp5 = R.C[5] ^ (((IV[3] & 255) << 8) | (IV[2] & 255) | ((IV[6] & 255) << 16) | ((IV[7] & 255) << 24));
        R.C[5] = temp5;
        int temp6 = R.C[6] ^ (((IV[5] & 255) << 8) | (IV[4] & 255) | ((IV[6] & 255) << 16) | ((IV[7] & 255) << 24));
        R.C[6] = temp6;
        int temp7 = R.C[7] ^ (((IV[1] & 255) << 8) | (IV[0] & 255) | ((IV[4] & 255) << 16) | ((IV[5] & 255) << 24));
        R.C[7] = temp7;
    }

	/**
	 * Lets each new IV start from the keyed state without redoing key setup; rabbit_Init must have
	 * filled Rabbit_Master first.
	 */
	public static final void rabbit_IVInit(Rabbit_Context Context, byte[] IV_Key) {
		try {
			RabbitIVInitNestedVars nestedVars = new RabbitIVInitNestedVars();

			if (((IV_Key != null ? IV_Key.length : 0)) != 16)
				throw new Exception("IV-Key must be 16-bytes!");
			// Restore the state saved by the key setup
			short j = (short) (((short) (~(short) 0)) & 255);
			do {
				j = (short) (((Short) j) + 1 & 255);
				Context.Rabbit.X[j] = Context.Rabbit_Master.X[j];
				Context.Rabbit.C[j] = Context.Rabbit_Master.C[j];
			} while (!(j >= 7));
			Context.Rabbit.Carry = (byte) ((Context.Rabbit_Master.Carry & 255) & 255);
			keyIVInit(nestedVars, Context.Rabbit, IV_Key);
			// Iterate system four times bringing
			// IV to all state variables;
			j = (short) (((short) (0)) & 255);
			do {
				j = (short) (((Short) j) + 1 & 255);
				_Rabbit_CounterSystem(Context.Rabbit);
				_Rabbit_NextState(Context.Rabbit);
			} while (!(j >= 4));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}
    
/**
 * Spreads the eight 16-bit subkeys over X and C, high half first, indexes mod 8: for even j, X[j]
 * = K[j+1]:K[j] and C[j] = K[j+4]:K[j+5]; for odd j, X[j] = K[j+5]:K[j+4] and C[j] = K[j]:K[j+1].
 * For j = 0 that gives X[0] = K[1] << 16 | K[0].
 */
public final static void keyInit(RabbitInitNestedVars nestedVars,Rabbit_Instance R) {
    	byte j = -1;
        do {
            j ++;
            int temp;
            if ((j % 2) != 1) {
            	temp = (int) (R.K[(j + 1) % 8] << 16 | R.K[j]);
                temp =  temp & ~0;
                R.X[j] =  temp;
                temp = (int) (R.K[(j + 4) % 8] << 16 | R.K[(j + 5) % 8]);
                temp =  temp & ~0;
                R.C[j] =  temp;
            } else {
            	temp = (int) (R.K[(j + 5) % 8] << 16 | R.K[(j + 4) % 8]);
            	temp = temp & ~0;
                R.X[j] = temp;
               	temp = (int) (R.K[(j + 1) % 8] | R.K[j] << 16);
               	temp = temp & ~0;
                R.C[j] = temp;
            }
        } while (!(j >= 7));
}

/**
 * Sets up both Context.Rabbit and Context.Rabbit_Master from a 16-byte key, after which
 * rabbit_Cipher can run directly or rabbit_IVInit can re-seed from the master copy.
 */
public final static void rabbit_Init(Rabbit_Context Context,byte[] Key) {
    try{
    	RabbitInitNestedVars nestedVars = new RabbitInitNestedVars() ;
    	if (((Key != null ? Key.length : 0)) != 16)
            throw new Exception("Key must be 16-bytes!");
        // Split the key into eight 16-bit subkeys;
        short j = (short) (((short) (~(short) 0)) & 255);
        do {
            j = (short) (((Short) j) + 1 & 255);
            // Subkey j is bytes 2j and 2j+1 read little-endian, so Key bytes 34 12 give K[0] =
            // 0x1234.
            Context.Rabbit.K[j] = (int) ((((((int) (((byte) ((Key[(j << 1) + 1] & 255))) & 255)) << 8) | ((int) (((byte) ((Key[j << 1] & 255))) & 255)))));
        } while (!(j >= 7));
        // The carry starts at 0 before the first counter update.
        Context.Rabbit.Carry = ((byte) (0));
        keyInit(nestedVars,Context.Rabbit);
        // Iterate system four times [as part of key setup];
        j = (short) (((short) (0)) & 255);
        do {
            j = (short) (((Short) j) + 1 & 255);
            _Rabbit_CounterSystem(Context.Rabbit);
            _Rabbit_NextState(Context.Rabbit);
        } while (!(j >= 4));
        // Modify counter[j] with the state variables;
		j = (short) (((short) (~(short) 0)) & 255);
        do {
            j = (short) (((Short) j) + 1 & 255);
            // Each counter is XORed with the state word four places away, e.g. C[0] with X[4] and
            // C[5] with X[1].
            int temp =  (Context.Rabbit.X[(j + 4) % 8] ^ Context.Rabbit.C[j]);
            Context.Rabbit.C[j] =  temp;
        } while (!(j >= 7));
        // Save state vector and counter vector as master state;
		j = (short) (((short) (~(short) 0)) & 255);
        do {
            j = (short) (((Short) j) + 1 & 255);
            // This copy is what rabbit_IVInit restores before mixing in an IV.
            Context.Rabbit_Master.X[j] = Context.Rabbit.X[j];
            Context.Rabbit_Master.C[j] = Context.Rabbit.C[j];
        } while (!(j >= 7));
        Context.Rabbit_Master.Carry = (byte) ((Context.Rabbit.Carry & 255) & 255);
    }
    catch(Throwable e){
    	throw rethrow(e);
    }
}

    static {
        // Runs once at class load, before any method here, filling all eight counterConstants from
        // the packed string.
        system.fpc_tcon_cardinal_array_from_string("\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3\u34d3\u4d34\u4d34\ud34d\ud34d\u34d3", counterConstants, 0, 8);
    }
    
    /**
     * The unchecked cast to T lets any Throwable be thrown without a throws clause; the return
     * type only lets callers write throw rethrow(e).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T{
	    throw (T)t;
	}
}
