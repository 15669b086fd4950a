/*
 * Implements a cipher with 8-byte blocks and a 32-byte key, in four modes (ECB, OFB, CFB and CBC,
 * selected by fMode 0 to 3), plus a chained MAC. It builds on TElGOSTBase, which supplies
 * int_Encrypt/int_Decrypt, the key, convert_Data, process_Data and the tail buffer.
 * encryptBuf/decryptBuf call reset and then encrypt_Block/decrypt_Block, which pass convert_Data a
 * callback to the per-block mode method that get_Block_Convertor selects. The mode methods share
 * fWork_IV as the chaining value, fGamma as keystream or scratch, and fN3/fN4 as OFB counters;
 * reset rebuilds all of these, so setIV and setMode belong before it. MAC data goes through
 * mac_Block into mac_Block_proc, and mac_Finalize pads the tail and cuts fWork_IV to the requested
 * bit length.
 */
package ObnoRix.Base;

public class TElGOST extends TElGOSTBase
{
	public static int blockSize(Class<? extends TElGOST> InstanceClass/*virtual*/) 
	{
		return 8;
	}
	
	protected static int getBlockSize__fpcvirtualclassmethod__(Class<?> InstanceClass) 
	{
		return 8;
	}
	
	
	static
	{
		TElGOST.fpc_init_typed_consts_helper();
	}
	
	public static int keySize(Class<? extends TElGOST> InstanceClass) 
	{
		return 32;
	}
	
	protected int fMode;
	
	public int getMode()  {
		return fMode;
	}
	
	public void setMode( int value ) 
	{ 
			fMode = value;
	}
	
	/**
	 * Throughout the class, one-element byte[][] holders let base helpers such as setLength_BA and
	 * copy_BA replace an array reference, which is then read back into the field.
	 */
	protected byte[] fIV; // Initialization vector
	protected byte[] fWork_IV; // Copy of the Initialization vector
	protected byte[] fGamma; // Additionally computed Gamma field
	/**
	 * OFB counters, loaded by reset from the two 4-byte halves of the encrypted IV and advanced by
	 * ofb_Block on every block.
	 */
	protected int fN3;
	protected int fN4;
	protected byte[] fMAC;
	
	
	public TElGOST()
	{
	}
	
	public TElGOST(byte[][] substBlock)  
	{
		super(substBlock);
		// A new cipher starts in mode 0 (ECB); the no-argument constructor leaves fMode at its
		// default of 0 and leaves every array null.
		fMode = 0 /* gmECB */;
		byte[][] tmpfMAC = new byte[][]{ fMAC };
		TElGOSTBase.setLength_BA((Class)getClass(), tmpfMAC, 8);
		fMAC = tmpfMAC[0];
	}
	
	
	@Override
	public void Destroy() 
	{
	    byte[][] tmpfIV = new byte[][]{fIV}, tmpfWork_IV = new byte[][]{fWork_IV}, tmpfGamma = new byte[][]{fGamma}, tmpfMAC = new byte[][]{fMAC};
		// The arrays go through holders so the release helper can reset the references, and the
		// results are written back before super.Destroy runs.
		SBUtils.releaseArrays(tmpfIV, tmpfWork_IV, tmpfGamma, tmpfMAC);
		fIV = tmpfIV[0];
		fWork_IV = tmpfWork_IV[0];
		fGamma = tmpfGamma[0];
		fMAC = tmpfMAC[0];
		super.Destroy();
	}

	@Override
	public void reset()  
	{
		super.reset();
		
		byte[][] tmpfGamma = new byte[][]{fGamma};
		// fGamma is sized to one 8-byte block here because cfb_Block, ofb_Block and cbc_Block
		// write into it at offsets 0 to 7.
		TElGOSTBase.setLength_BA((Class)getClass(), tmpfGamma, 8);
		fGamma = tmpfGamma[0];
		byte[][] tmpWorkIV = new byte[][]{fWork_IV};
		// Each reset restarts chaining from the IV that setIV stored last; fWork_IV becomes an
		// 8-byte copy of fIV.
		TElGOSTBase.copy_BA((Class)getClass(), getIV(), tmpWorkIV, 8);
		fWork_IV = tmpWorkIV[0];
	
		switch ( getMode() )
		{
			case 2: /* gmCFB */
				break;
	
			case 1: /* gmOFB */
			    byte[] tmpfIV = fIV;
			    byte[][] tmpfWork_IV = new byte[][]{fWork_IV};
				// In OFB mode, the IV is encrypted once into fWork_IV, and its halves seed the
				// counters that ofb_Block then steps.
				int_Encrypt(tmpfIV, 0, tmpfWork_IV, 0);
				fWork_IV = tmpfWork_IV[0];
				fN3 = TElGOSTBase.buf_to_UInt((Class)getClass(), fWork_IV, 0);
				fN4 = TElGOSTBase.buf_to_UInt((Class)getClass(), fWork_IV, 4);
				break;

			case 3: /* gmCBC */
				break;
		}
	}
	
	
	@Override
	public void clone(TElGOSTBase source) 
	{
		super.clone(source);
		
		// If source is not a TElGOST, only the base state is taken, and the mode, IV, chaining and
		// MAC fields keep their current values.
		if (source instanceof TElGOST)
		{
			TElGOST src = (TElGOST) source;
			
			fMode = src.fMode;
			fIV = SBUtils.cloneArray(src.fIV);
			fWork_IV = SBUtils.cloneArray(src.fWork_IV);
			fGamma = SBUtils.cloneArray(src.fGamma);
			fMAC = SBUtils.cloneArray(src.fMAC);
			fN3 = src.fN3;
			fN4 = src.fN4;
		}
	}

	public final void setIV(byte[] v)  {
		byte[][] tmpfIV = new byte[][]{ fIV };
		// Exactly 8 bytes of v are copied into fIV; the new value takes effect at the next reset.
		TElGOSTBase.copy_BA((Class)getClass(), v, tmpfIV, 8);
		fIV = tmpfIV[0];
	}

	public final byte[] getIV() {
		return fIV;
	}
	
	protected final TElBlockConvert_proc get_Block_Convertor(int Mode)
	{
		try
		{
			// For a negative mode or one outside 0 to 3, this default-constructed convertor is
			// returned unchanged.
			TElBlockConvert_proc Convertor = new TElBlockConvert_proc();
			
			if (Mode >= 0)
			{
			    switch (Mode)
			    {
			            case 0 /* gmECB */:
			            	// Each method is bound by name and by the signature (byte[], int,
			            	// byte[][], int, boolean) through reflection, so renaming a mode
			            	// method or changing its parameters breaks this lookup.
			            	Convertor = new TElBlockConvert_proc(this, "ecb_Block", new Class[] { byte[].class, int.class, byte[][].class, int.class, boolean.class });
			                break;

			            case 1 /* gmOFB */:
			            	Convertor = new TElBlockConvert_proc(this, "ofb_Block", new Class[] { byte[].class, int.class, byte[][].class, int.class, boolean.class });
			            	break;

			            case 2 /* gmCFB */:
			            	Convertor = new TElBlockConvert_proc(this, "cfb_Block", new Class[] { byte[].class, int.class, byte[][].class, int.class, boolean.class });
			            	break;

			            case 3 /* gmCBC */:
			            	Convertor = new TElBlockConvert_proc(this, "cbc_Block", new Class[] { byte[].class, int.class, byte[][].class, int.class, boolean.class });
			            	break;
			    }
			}
			
			return Convertor;
		}
		catch (Throwable e)
		{
			// Checked exceptions from the reflective lookup are rethrown unchanged, with no
			// wrapping.
			throw rethrow(e);
		}
	}
	
	
	public final void encrypt_Finalize(byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		// No padding or trailing block is produced: finalizing always reports 0 output bytes.
		OutLen[0] = 0;
		
		OutLen[0] = 0;
	}
	
	public final void decrypt_Finalize(byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		OutLen[0] = 0;
		
		OutLen[0] = 0;
	}
	
	public final void encrypt_Block(byte[] InBuf, int InStartIdx, int InLen, byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		OutLen[0] = 0;
		
		byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
		int[] tmpOutLen = new int[1];
		// There is no reset here, so successive calls keep chaining from the current fWork_IV and
		// counters, which allows streaming across calls.
		convert_Data(InBuf, InStartIdx, InLen, tmpOutBuf, tmpOutLen, OutStartIdx, true, this.get_Block_Convertor(getMode()));
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
	}
	
	public final void decrypt_Block(byte[] InBuf, int InStartIdx, int InLen, byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		OutLen[0] = 0;
		
		byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
		int[] tmpOutLen = new int[1];
		convert_Data(InBuf, InStartIdx, InLen, tmpOutBuf, tmpOutLen, OutStartIdx, false, this.get_Block_Convertor(getMode()));
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
	}
	
	
	public final void encryptBuf(byte[] InBuf, int InStartIdx, int InLen, byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		OutLen[0] = 0;
		// Because of this reset, every call to encryptBuf is a one-shot operation that starts
		// again from the IV.
		reset();
		
		byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
		int[] tmpOutLen = new int[1];
		TElGOST tmpThis = this;
		tmpThis.encrypt_Block(InBuf, InStartIdx, InLen, tmpOutBuf, tmpOutLen, OutStartIdx);
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
		tmpOutBuf = new byte[][]{OutBuf[0]};
		tmpOutLen = new int[1];
		tmpThis = this;
		tmpThis.encrypt_Finalize(tmpOutBuf, tmpOutLen, OutStartIdx);
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
	}
	
	public final void encryptBuf( byte[] InBuf, byte[][] OutBuf) 
	{
		// A null input is treated as zero bytes long.
		int len = (InBuf != null) ? InBuf.length : 0;
		
		byte[][] tmpOutBuf = new byte[][] {OutBuf[0]};
		int[] tmpOutLen = new int[1];
		TElGOST tmpThis = this;
		tmpThis.encryptBuf(InBuf, 0, len, tmpOutBuf, tmpOutLen, 0);
		OutBuf[0] = tmpOutBuf[0];
		int len2 = tmpOutLen[0];
	}
	
	public final void decryptBuf(byte[] InBuf, int InStartIdx, int InLen, byte[][] OutBuf, int[] OutLen, int OutStartIdx)
	{
		OutLen[0] = 0;
		reset();
		
		byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
		int[] tmpOutLen = new int[1];
		TElGOST tmpThis = this;
		tmpThis.decrypt_Block(InBuf, InStartIdx, InLen, tmpOutBuf, tmpOutLen, OutStartIdx);
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
		tmpOutBuf = new byte[][]{OutBuf[0]};
		tmpOutLen = new int[1];
		tmpThis = this;
		tmpThis.decrypt_Finalize(tmpOutBuf, tmpOutLen, OutStartIdx);
		OutBuf[0] = tmpOutBuf[0];
		OutLen[0] = tmpOutLen[0];
	}

	public final void decryptBuf(byte[] InBuf, byte[][] OutBuf) 
	{
		int len = (InBuf != null) ? InBuf.length : 0;
		
		byte[][] tmpOutBuf = new byte[][] {OutBuf[0]};
		int[] tmpOutLen = new int[1];
		TElGOST tmpThis = this;
		tmpThis.decryptBuf(InBuf, 0, len, tmpOutBuf, tmpOutLen, 0);
		OutBuf[0] = tmpOutBuf[0];
		int len2 = tmpOutLen[0];
	}
	
	// protected methods
			
	protected final void ecb_Block(byte[] InBuf, int InStartIdx, byte[][] OutBuf, int OutStartIdx, boolean CipherFlag)
	{
		if (!CipherFlag)
		{
			byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
			int_Decrypt(InBuf, InStartIdx, tmpOutBuf, OutStartIdx);
			OutBuf[0] = tmpOutBuf[0];
		}
		else
		{
			byte[][] tmpOutBuf = new byte[][]{OutBuf[0]};
			int_Encrypt(InBuf, InStartIdx, tmpOutBuf, OutStartIdx);
			OutBuf[0] = tmpOutBuf[0];
		}
	}
			
	protected final void cfb_Block(byte[] InBuf, int InStartIdx, byte[][] OutBuf, int OutStartIdx, boolean CipherFlag)
	{
		byte[][] tmpfGamma = new byte[][]{fGamma};
		// The keystream block is the encryption of the previous ciphertext block, or of the IV for
		// the first block.
		int_Encrypt(fWork_IV, 0, tmpfGamma, 0);
		fGamma = tmpfGamma[0];
	
		int i = -1;
		do
		{
			i++;
			short /* byte */ b1;
			// In both directions the ciphertext byte goes into fWork_IV. On decryption, the input
			// is the ciphertext; on encryption, the output is. fGamma has already been computed,
			// so overwriting fWork_IV here is safe.
			if (!CipherFlag)
			{
				// Returning XOR
				b1 = (byte)((InBuf[InStartIdx + i] & 0xFF) & 0xFF);
				fWork_IV[i] = (byte)b1;
				OutBuf[0][OutStartIdx + i] = (byte)((fGamma[i] & 0xFF ^ b1 & 0xFF) & 0xFF);
			}
			else
			{
				b1 = (byte)((fGamma[i] & 0xFF ^ InBuf[InStartIdx + i] & 0xFF) & 0xFF);
				fWork_IV[i] = (byte)b1;
				OutBuf[0][OutStartIdx + i] = (byte)b1;
			}
		}
		while (!(i >= 7));
	}
	
	protected final void ofb_Block(byte[] InBuf, int InStartIdx, byte[][] OutBuf, int OutStartIdx, boolean CipherFlag)
	{		
			// CipherFlag is ignored, since the same keystream XOR both encrypts and decrypts. The
			// two counters advance by different fixed amounts modulo 2^32, through Java int
			// overflow.
			fN3 += 16843012;
			fN4 += 16843009;
	
			// unsigned comparisons: add the carry after an overflow
			if ((fN3 ^ 0x80000000) < -2130640636)
				fN3++;
	
			if ((fN4 ^ 0x80000000) < -2130640639)
				fN4++;
	
			byte[][] tmpWorkIV = new byte[][] {fWork_IV};
			// fN3 fills bytes 0 to 3 and fN4 fills bytes 4 to 7 of the counter block, which is
			// then encrypted to give this block's keystream.
			TElGOSTBase.uInt_To_Buf((Class)getClass(), fN3, tmpWorkIV, 0);
			fWork_IV = tmpWorkIV[0];
			tmpWorkIV = new byte[][] {fWork_IV};
			TElGOSTBase.uInt_To_Buf((Class)getClass(), fN4, tmpWorkIV, 4);
			fWork_IV = tmpWorkIV[0];
	
			byte[][] tmpfGamma = new byte[][]{fGamma};
			int_Encrypt(fWork_IV, 0, tmpfGamma, 0);
			fGamma = tmpfGamma[0];
	
			int i = -1;
			do
			{
				i++;
				OutBuf[0][OutStartIdx + i] = (byte)((InBuf[InStartIdx +  i] & 0xFF ^ fGamma[i] & 0xFF) & 0xFF);
			} while (!(i >= 7));
	}
			
	
	protected final void cbc_Block(byte[] InBuf, int InStartIdx, byte[][] OutBuf, int OutStartIdx, boolean CipherFlag)
	{
		int i;
		if (!CipherFlag)
		{
			byte[][] tmpfGamma = new byte[][]{fGamma};
			// Decryption: fGamma = D(ciphertext), output = fGamma XOR previous ciphertext, and
			// fWork_IV then takes this ciphertext. Each byte of fWork_IV is used before it is
			// overwritten.
			int_Decrypt(InBuf, InStartIdx, tmpfGamma, 0);
			fGamma = tmpfGamma[0];
			
			i = -1;
			do
			{
				i++;
				OutBuf[0][OutStartIdx + i] = (byte)((fWork_IV[i] & 0xFF ^ fGamma[i] & 0xFF) & 0xFF);
				fWork_IV[i] = (byte)(InBuf[InStartIdx + i] & 0xFF);							
			} while (!(i >= 7));
		}
		else
		{
			i = -1;	
			do
			{
				i++;
				// Encryption: the plaintext is XORed with the previous ciphertext, encrypted into
				// fWork_IV, and copied out, so fWork_IV holds the new ciphertext for the next
				// block.
				fGamma[i] = (byte)((InBuf[InStartIdx + i] & 0xFF ^ fWork_IV[i] & 0xFF) & 0xFF);
			} while (!(i >= 7));
			
			byte[][] tmpWorkIV = new byte[][]{fWork_IV};
			int_Encrypt(fGamma, 0, tmpWorkIV, 0);
			fWork_IV = tmpWorkIV[0];
			
			i = -1;
			do
			{
					i++;
					OutBuf[0][OutStartIdx + i] = (byte)(fWork_IV[i] & 0xFF);
			} while (!(i >= 7));				
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	
	protected static int getBlockSize(Class<?> InstanceClass){
	    return TElGOSTBase.getBlockSize(InstanceClass);
	}
	
	@Override
	public byte[] getKey() {
	    return super.getKey();
	}
	
	@Override
	public void setKey(byte[] v) {
	    super.setKey(v);
	}

	/**
	 * Computes N1 = f(fKey[i] + N2) XOR N1 on the shared nested state; the addition wraps modulo
	 * 2^32. setN2 is the same step with N1 and N2 swapped.
	 */
	public static final void setN1(
			GOSTMacBlockProcNestedVars parent,
			int i) {
		parent.N1 = parent.self.f(parent.self.fKey[i]
				+ parent.N2)
				^ parent.N1;
	}

	public static final void setN2(
			GOSTMacBlockProcNestedVars parent,
			int i) {
		parent.N2 = parent.self.f(parent.self.fKey[i]
				+ parent.N1)
				^ parent.N2;
	}

	/**
	 * Sixteen steps alternate setN2 and setN1 over key words 0 to 7 twice. The results are stored
	 * with N1 at offset 0 and N2 at offset 4, with no final swap.
	 */
	protected final void mac_Block_proc(byte[] Buf, int StartIdx) {
		GOSTMacBlockProcNestedVars nestedVars = new GOSTMacBlockProcNestedVars();
		nestedVars.self = this;
		int I = -1;
		do {
			I++;
			// This block is XORed into the running value, so every block depends on all earlier
			// ones; fWork_IV starts from the IV copied by reset.
			nestedVars.self.fWork_IV[I] = (byte) (Buf[StartIdx
					+ I] & 0xFF ^ nestedVars.self.fWork_IV[I] & 0xFF);
		} while (!(I == 7));
		nestedVars.N1 = TElGOSTBase
				.buf_to_UInt(
						(Class) nestedVars.self
								.getClass(),
						nestedVars.self.fWork_IV, 0);
		nestedVars.N2 = TElGOSTBase
				.buf_to_UInt(
						(Class) nestedVars.self
								.getClass(),
						nestedVars.self.fWork_IV, 4);
		TElGOST.setN2(
				nestedVars, 0);
		TElGOST.setN1(
				nestedVars, 1);
		TElGOST.setN2(
				nestedVars, 2);
		TElGOST.setN1(
				nestedVars, 3);
		TElGOST.setN2(
				nestedVars, 4);
		TElGOST.setN1(
				nestedVars, 5);
		TElGOST.setN2(
				nestedVars, 6);
		TElGOST.setN1(
				nestedVars, 7);
		TElGOST.setN2(
				nestedVars, 0);
		TElGOST.setN1(
				nestedVars, 1);
		TElGOST.setN2(
				nestedVars, 2);
		TElGOST.setN1(
				nestedVars, 3);
		TElGOST.setN2(
				nestedVars, 4);
		TElGOST.setN1(
				nestedVars, 5);
		TElGOST.setN2(
				nestedVars, 6);
		TElGOST.setN1(
				nestedVars, 7);
		byte[][] tmpWorkIV = new byte[][] { nestedVars.self.fWork_IV };
		TElGOSTBase
				.uInt_To_Buf(
						(Class) nestedVars.self
								.getClass(),
						nestedVars.N1,
						tmpWorkIV, 0);
		nestedVars.self.fWork_IV = tmpWorkIV[0];
		tmpWorkIV = new byte[][] { nestedVars.self.fWork_IV };
		TElGOSTBase
				.uInt_To_Buf(
						(Class) nestedVars.self
								.getClass(),
						nestedVars.N2,
						tmpWorkIV, 4);
		nestedVars.self.fWork_IV = tmpWorkIV[0];
	}

	public final void mac_Block(byte[] Buf, int StartIdx, int Len) {
		try {
			// process_Data receives mac_Block_proc through a reflective callback bound by its name
			// and its (byte[], int) signature.
			process_Data(
					Buf,
					StartIdx,
					Len,
					new TElBlockProcess_proc(
							this,
							"mac_Block_proc",
							new Class[] { byte[].class,
									Integer.TYPE }));
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public final void mac_Finalize(int QntBits, byte[][] MAC) {
		int I = 0;
		MAC[0] = null;
		// Any buffered partial block is zero-filled from fTailLen up to index 7 and then fed
		// through mac_Block, which folds it into fWork_IV.
		if (fTailLen > 0) {
			if (fTailLen <= 7) {
				I = fTailLen - 1;
				do {
					I++;
					fTail[I] = 0;
				} while (!(I >= 7));
			}
			mac_Block(fTail, fTailLen,
					8 - fTailLen);
		}
		// The bit count becomes a byte count, rounded up and capped at 8. For example, QntBits = 32 gives a
		// 4-byte MAC and QntBits >= 64 gives all 8 bytes of fWork_IV.
		I = (QntBits >>> 3) + ((QntBits & 7) != 0 ? 1 : 0);
		if (I <= 8) {
			// A partial byte keeps only its high bits. For example, with QntBits = 20, I = 2 + 1 =
			// 3 bytes and QntBits becomes 4, so the last byte is shifted by 4: 0xAB becomes 0xA0.
			QntBits &= 7;
		} else {
			I = 8;
			QntBits = 0;
		}
		byte[][] tmpMAC = new byte[][] { MAC[0] };
		TElGOSTBase.setLength_BA(
				(Class) getClass(), tmpMAC, I);
		MAC[0] = tmpMAC[0];

		int t7_to = I - 1;
		// When QntBits is 0, t7_to is -1, and MAC is left at whatever setLength_BA returns for
		// length 0.
		if (t7_to >= 0) {
			I = -1;
			do {
				I++;
				MAC[0][I] = (byte) (fWork_IV[I] & 0xFF);
			} while (!(t7_to == I));
		}
		if (QntBits > 0) {
			QntBits = 8 - QntBits;
			MAC[0][t7_to] = (byte) (((MAC[0][t7_to] & 0xFF) >>> QntBits) << QntBits);
		}
	}

	// rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast relies on generic erasure, so checked throwables pass through without
		// a throws clause.
		throw (T) thrown;
	}
}
