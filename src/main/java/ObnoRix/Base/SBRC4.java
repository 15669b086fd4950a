/*
 * Implements a byte-oriented stream cipher whose state is a 256-byte permutation plus two indexes
 * kept in a TRC4Context. initialize fills the context through expandKey and zeroes the indexes.
 * Each encrypt or decrypt call then advances that same state byte by byte, XORs the generated
 * stream with the input, and saves the indexes back so consecutive calls continue one stream.
 * Encrypt and decrypt compute the same thing because XOR undoes itself. One overload pair resizes
 * the output itself, and the other checks a caller-given capacity.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRC4 {
	
	/**
	 * Builds the initial 256-byte permutation. The key must be 1 to 32 bytes, with null counted as
	 * 0 and rejected, and ExpandedKey needs at least 256 entries. Both loops are unrolled by 8,
	 * which divides 256 evenly.
	 */
	final static void expandKey(byte[] Key,byte[] ExpandedKey){
		int KeySize,i;
		byte[] TK = new byte[255+1];
		try{
		KeySize = ((Key != null)? (Key.length) : (0));
		if((KeySize <= 0) || (KeySize > 32))throw new EElEncryptionError("Invalid key size [%d bits]");
		// Sets the permutation to the identity 0..255 and TK to the key repeated; with a 5-byte
		// key, TK[7] is Key[2].
		for(int tempVar0 = (int)(0); tempVar0 <= 255; tempVar0+=8) {
			ExpandedKey[tempVar0] = (byte)(((tempVar0)&(0xFF)));
			TK[tempVar0] = (byte)((Key[(tempVar0)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+1] = (byte)(((tempVar0+1)&(0xFF)));
			TK[tempVar0+1] = (byte)((Key[(tempVar0+1)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+2] = (byte)(((tempVar0+2)&(0xFF)));
			TK[tempVar0+2] = (byte)((Key[(tempVar0+2)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+3] = (byte)(((tempVar0+3)&(0xFF)));
			TK[tempVar0+3] = (byte)((Key[(tempVar0+3)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+4] = (byte)(((tempVar0+4)&(0xFF)));
			TK[tempVar0+4] = (byte)((Key[(tempVar0+4)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+5] =(byte)(((tempVar0+5)&(0xFF)));
			TK[tempVar0+5] = (byte)((Key[(tempVar0+5)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+6] = (byte)(((tempVar0+6)&(0xFF)));
			TK[tempVar0+6] = (byte)((Key[(tempVar0+6)%KeySize]&(0xFF))&(0xFF));
			ExpandedKey[tempVar0+7] = (byte)(((tempVar0+7)&(0xFF)));
			TK[tempVar0+7] = (byte)((Key[(tempVar0+7)%KeySize]&(0xFF))&(0xFF));
		}
		// Running index mod 256: for each position i it adds TK[i] and the current byte at i, then
		// swaps bytes i and tmp0, so the array stays a permutation of 0..255.
		int tmp0 = 0;
		for(i = 0; i <= 255; i+=8) {
			tmp0=(tmp0+(TK[i]&(0xFF))+(ExpandedKey[i]&(0xFF)))&(0xFF);
			short tmp2 = (short)(ExpandedKey[i]&(0xFF)&(0xFF));
			ExpandedKey[i] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+1]&(0xFF))+(ExpandedKey[i+1]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+1]&(0xFF)&(0xFF));
			ExpandedKey[i+1] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+2]&(0xFF))+(ExpandedKey[i+2]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+2]&(0xFF)&(0xFF));
			ExpandedKey[i+2] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+3]&(0xFF))+(ExpandedKey[i+3]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+3]&(0xFF)&(0xFF));
			ExpandedKey[i+3] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+4]&(0xFF))+(ExpandedKey[i+4]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+4]&(0xFF)&(0xFF));
			ExpandedKey[i+4] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+5]&(0xFF))+(ExpandedKey[i+5]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+5]&(0xFF)&(0xFF));
			ExpandedKey[i+5] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+6]&(0xFF))+(ExpandedKey[i+6]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+6]&(0xFF)&(0xFF));
			ExpandedKey[i+6] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
			tmp0=(tmp0+(TK[i+7]&(0xFF))+(ExpandedKey[i+7]&(0xFF)))&(0xFF);
			tmp2 = (short)(ExpandedKey[i+7]&(0xFF)&(0xFF));
			ExpandedKey[i+7] = (byte)(ExpandedKey[tmp0]&(0xFF)&(0xFF));
			ExpandedKey[tmp0] = (byte)tmp2;
		}
		}catch(Throwable e){
			// Passes on any failure, including the key-size error, without wrapping it.
			throw sneakyThrow(e);
		}
	}
	/**
	 * ExKey's 256 bytes are moved into Context.TK, which must have room for them; resetting K and
	 * L to 0 starts the stream from its beginning.
	 */
	public static final void initialize(TRC4Context Context,byte[] Key){
		 byte[] ExKey = new byte[256];
		expandKey(Key,ExKey);
		Context.L = (byte)((0)&(0xFF));
		Context.K = (byte)((0)&(0xFF));
		SBUtils.sbMove(ExKey,0,Context.TK,0,256);
	}
	/**
	 * Resizes OutBuf[0] to Size and writes one output byte per input byte, so Buf must hold at
	 * least Size bytes. Size 0 processes nothing and still returns true.
	 */
	public static final boolean encrypt(TRC4Context Context,byte[] Buf,byte[][] OutBuf,int Size){
		short K,L,T;
		{
			byte[][] tmparr1 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmparr1,0);
			tmparr1[0] = OutBuf[0];
			SBUtils.setLength(tmparr1,Size);
			OutBuf[0] = tmparr1[0];
		}
		K = (short)((Context.K&(0xFF)) &(0xFF));
		L = (short)((Context.L&(0xFF)) &(0xFF));
		for(int tempVar0 = (int)(0),tempRes0 = (int)(Size-1); tempVar0 <= tempRes0; tempVar0++) {
			// K steps by one, L adds the byte at K, and the two bytes swap. Because TK[L] now
			// holds the old TK[K], T becomes TK[K] + TK[L] mod 256, and the byte at that index is
			// XORed in.
			K = (short)((K+1)&(0xFF));
			T = (short)((Context.TK[K]&(0xFF))&(0xFF));
			L = (short)((L+T)&(0xFF));
			Context.TK[K] = (byte)((Context.TK[L]&(0xFF))&(0xFF));
			Context.TK[L] = (byte)(T);
			T = (short)(((T+(Context.TK[K]&(0xFF)&(0xFF)))&(0xFF)));
			OutBuf[0][tempVar0] = (byte)(((Buf[tempVar0] & (0xFF) & (0xFF) ^ Context.TK[T]&(0xFF) &(0xFF))&(0xFF)));
		}
		// Saving the indexes lets the next call continue the same stream instead of restarting it.
		Context.L = (byte)(L);
		Context.K = (byte)(K);
		return true;
	}
	
	/**
	 * Yields the plaintext only when the context is at the same stream position that encrypt used
	 * for these bytes.
	 */
	public static final boolean decrypt(TRC4Context Context,byte[] Buf,byte[][] OutBuf,int Size){
		short K,L,T;
		{
			byte[][] tmparr0 = new byte[1][];
			system.fpc_initialize_array_dynarr(tmparr0,0);
			tmparr0[0] = OutBuf[0];
			SBUtils.setLength(tmparr0,Size);
			OutBuf[0] = tmparr0[0];
		}
		K = (short)((Context.K&(0xFF)) &(0xFF));
		L = (short)((Context.L&(0xFF)) &(0xFF));
		for(int tempVar0 = (int)(0),tempRes0 = (int)(Size-1); tempVar0 <= tempRes0; tempVar0++) {
			K = (short)((K+1)&(0xFF));
			T = (short)((Context.TK[K]&(0xFF))&(0xFF));
			L = (short)((L+T)&(0xFF));
			Context.TK[K] = (byte)((Context.TK[L]&(0xFF))&(0xFF));
			Context.TK[L] =(byte)(T);
			T = (short)(((T + (Context.TK[K]&(0xFF)&(0xFF)))&(0xFF)));
			OutBuf[0][tempVar0] = (byte)((Buf[tempVar0] &(0xFF)&(0xFF) ^ Context.TK[T]&(0xFF)&(0xFF))&(0xFF));
		}
		Context.L = (byte)(L);
		Context.K = (byte)(K);
		return true;
	}
	

	/**
	 * Has nothing to release and always reports success.
	 */
	public static final boolean nFinalize(TRC4Context Context){return true;}

	
	/**
	 * OutSize[0] is the caller's capacity on input and always receives InSize on return. If the
	 * capacity, compared as unsigned, is below InSize, no bytes are processed, the context is
	 * untouched, and false is returned. OutBuf[0] is not resized and must already hold InSize
	 * bytes.
	 */
	public static final boolean encrypt(TRC4Context Context,byte[] Buf,int InSize,byte[][] OutBuf,int[] OutSize){
		 short K,L,T;
		boolean result;
		// unsigned comparison of the sizes
		if(((long)(OutSize[0]) & 0xFFFFFFFFL) >= ((long)(InSize) & 0xFFFFFFFFL))
		{
			K = (short)((Context.K&(0xFF)) &(0xFF));
			L = (short)((Context.L&(0xFF)) &(0xFF));
			for(int tempVar0 = (int)(0),tempRes0 = (int)(InSize-1); tempVar0 <= tempRes0; tempVar0++) {
				K = (short)((K+1)&(0xFF));
				T = (short)((Context.TK[K]&(0xFF))&(0xFF));
				L = (short)((L+T)&(0xFF));
				Context.TK[K] = (byte)((Context.TK[L]&(0xFF))&(0xFF));
				Context.TK[L] = (byte)(T);
				T = (short)(((T + (Context.TK[K]&(0xFF)&(0xFF)))&(0xFF)));
				OutBuf[0][tempVar0] = (byte)((Buf[tempVar0]&(0xFF)&(0xFF)  ^ Context.TK[T]&(0xFF)&(0xFF))&(0xFF));
			}
			Context.L = (byte)(L);
			Context.K = (byte)(K);
			OutSize[0] = (InSize);
			result = true;

		}
		else{
			OutSize[0] = (InSize);
			result = false;
		}
		return result;
	}
	
	
	/**
	 * Same contract as the sized encrypt: capacity check, context unchanged on failure, and InSize
	 * reported back in OutSize[0].
	 */
	public static final boolean decrypt(TRC4Context Context,byte[] Buf,int InSize,byte[][] OutBuf,int[] OutSize){
		 short  K,L,T;
		boolean result;
		// unsigned comparison of the sizes
		if(((long)(OutSize[0]) & 0xFFFFFFFFL) >= ((long)(InSize) & 0xFFFFFFFFL))
		{
			K = (short)((Context.K&(0xFF)) &(0xFF));
			L =(short)( (Context.L&(0xFF)) &(0xFF));
			for(int tempVar0 = (int)(0),tempRes0 = (int)(InSize-1); tempVar0 <= tempRes0; tempVar0++) {
				K = (short)((K+1)&(0xFF));
				T = (short)((Context.TK[K]&(0xFF))&(0xFF));
				L = (short)((L+T)&(0xFF));
				Context.TK[K] = (byte)((Context.TK[L]&(0xFF))&(0xFF));
				Context.TK[L] = (byte)(T);
				T = (short)(((T + (Context.TK[K]&(0xFF)&(0xFF)))&(0xFF)));
				OutBuf[0][tempVar0] = (byte)(((Buf[tempVar0] &(0xFF)&(0xFF)  ^ Context.TK[T]&(0xFF)&(0xFF))&(0xFF)));
			}
			Context.L = (byte)(L);
			Context.K = (byte)(K);
			OutSize[0] = (InSize);
			result = true;
		}
		else{
			OutSize[0] = (InSize);
			result = false;
		}
		return result;
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
