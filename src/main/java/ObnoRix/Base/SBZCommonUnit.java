/*
 * Defines the zlib-style constants shared by the compressor and decompressor (result codes, flush
 * modes, table sizes, version bytes) and computes the Adler-32 checksum. adler32 keeps the running
 * sums s1 and s2, the buffer and the read position in one Adler32Frame. The addSixteenBytes →
 * addEightBytes → addFourBytes → addTwoBytes → addByte chain splits each 16-byte block into
 * offsets 0 to 15, and each level reaches those shared sums through parent links. zlibAllocMem,
 * zlibFreeMem and cCheck are small helpers for sizing buffers and for turning negative result
 * codes into exceptions.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBZCommonUnit
{
	final private static void finalizeImplicit() {}
	// *** Error codes ***
	public final static byte Z_OK = (byte) 0;
	public final static byte Z_STREAM_END = (byte) 1;
	public final static byte Z_NEED_DICT = (byte) 2;
	public final static byte Z_VERSION_ERROR = (byte) -6;
	public final static byte Z_BUF_ERROR = (byte) -5;
	public final static byte Z_MEM_ERROR = (byte) -4;
	public final static byte Z_DATA_ERROR = (byte) -3;
	public final static byte Z_STREAM_ERROR = (byte) -2;
	
	// *** Flushing ***
	public final static byte Z_NO_FLUSH = (byte) 0;
	public final static byte Z_PARTIAL_FLUSH = (byte) 1;
	public final static byte Z_SYNC_FLUSH = (byte) 2;
	public final static byte Z_FULL_FLUSH = (byte) 3;
	public final static byte Z_FINISH = (byte) 4;
	public final static byte Z_BLOCK = (byte) 5;
	
	// *** Compression types ***
	public final static byte Z_DEFLATED = (byte) 8;
	public final static byte Z_FIXED = (byte) 4;
	public final static byte Z_RLE = (byte) 3;
	
	public static final Object Z_NULL = null;
	public static final short ZLIB_VERNUM = 4640;
	public final static byte MAX_WBITS = (byte) 16;
	
	public final static short LITERALS = 256;
	public final static short L_CODES = 286;
	public final static byte D_CODES = (byte) 30;
	// number of distance codes
	public final static byte BL_CODES = (byte) 19;
	// number of codes used to transfer the bit lengths
	
	public final static short HEAP_SIZE = 573;
	// maximum heap size
	public final static byte LENGTH_CODES = (byte) 29;
	// number of length codes, not counting the special END_BLOCK code
	public final static short MAXD = 592;
	
	public final static short ENOUGH = 2048;
	
	/**
	 * Largest block length that keeps s2 from passing 2^32 - 1 before the modulo: 255*n*(n+1)/2 +
	 * (n+1)*(65521-1) stays below 2^32 for n = 5552, so adler32 reduces both sums after every
	 * block of at most this many bytes.
	 */
	final static short NMAX = 5552;
	// 65521 stored in a short; read it as an unsigned 16-bit value
	final static short BASE = (short) 65521;
	
	public final static byte PRESET_DICT = (byte) 32;
	public final static byte MAX_PTR = (byte) 10;
	public final static byte MAX_BITS = (byte) 15;
	/**
	 * Holds MAX_PTR + 1 = 11 ptr_table_s records; the static block below initializes the slots
	 * from a fresh template record.
	 */
	public static ptr_table_s[] table = new ptr_table_s[(int) (MAX_PTR
			+ 1)];
	static
	{
		system.fpc_initialize_array_record(table, 0, new ptr_table_s());
	}
	
	public static byte[] ZLIB_VERSION = SBUtils
			.createByteArrayConst(AnsistringClass
					.CreateFromLiteralStringBytes("1.2.3", (short) 0));
	
	/**
	 * Returns the shared static array itself rather than a copy, so a caller that writes into it
	 * changes the version bytes that every later caller sees.
	 */
	public static final byte[] zlibVersion()
	{
		return ZLIB_VERSION;
	}
	
	public static final void zlibMemCpy(byte[] dest, byte[] source, int count)
	{
		SBUtils.sbMove(source, 0, dest, 0, count);
	}
	
	public static final int adler32(int adler, byte[] buf, int len)
	{
		return adler32(adler, buf, 0, len);
	}
	
	/**
	 * Adds the byte at bufIndex + offset (offset read as 0 to 255) to s1, then adds the new s1 to
	 * s2, so s2 accumulates every running value of s1; the five parent hops lead from the TwoFrame
	 * to the object whose buf, bufIndex, s1 and s2 are read and updated.
	 */
	public static final void addByte(TwoFrame parent, byte value)
	{
		int offset = value & 0xff;
		final int val = parent.parent.parent.parent.parent.buf[parent.parent.parent.parent.parent.bufIndex
				+ offset] & 0xff;
		parent.parent.parent.parent.parent.s1 = val
				+ parent.parent.parent.parent.parent.s1;
		parent.parent.parent.parent.parent.s2 = parent.parent.parent.parent.parent.s1
				+ parent.parent.parent.parent.parent.s2;
	}
	
	public static final void addTwoBytes(FourFrame parent, byte value)
	{
		final TwoFrame var_Two = new TwoFrame();
		var_Two.parent = parent;
		byte offset = (byte) ((byte) (value & 0xff));
		addByte(var_Two, (byte) offset);
		addByte(var_Two, (byte) ((byte) (offset + 1) & 0xff));
	}
	
	public static final void addFourBytes(EightFrame parent, byte value)
	{
		final FourFrame var_Four = new FourFrame();
		byte offset = (byte) ((byte) (value & 0xff));
		var_Four.parent = parent;
		addTwoBytes(var_Four, (byte) offset);
		addTwoBytes(var_Four, (byte) ((byte) (offset + 2) & 0xff));
	}
	
	public static final void addEightBytes(SixteenFrame parent, byte value)
	{
		final EightFrame var_Eight = new EightFrame();
		byte offset = (byte) (value & 0xff);
		var_Eight.parent = parent;
		addFourBytes(var_Eight, (byte) offset);
		addFourBytes(var_Eight, (byte) ((byte) (offset + 4) & 0xff));
	}
	
	/**
	 * Adds buf[bufIndex] through buf[bufIndex + 15] in order without moving bufIndex; the caller
	 * advances it by 16 afterwards.
	 */
	public static final void addSixteenBytes(Adler32Frame parent)
	{
		final SixteenFrame var_Sixteen = new SixteenFrame();
		var_Sixteen.parent = parent;
		addEightBytes(var_Sixteen, (byte) 0x0);
		addEightBytes(var_Sixteen, (byte) 0x8);
	}
	
	/**
	 * Splits adler into s1 (low 16 bits) and s2 (high 16 bits), adds len bytes from buf starting
	 * at index in blocks of at most NMAX bytes, reduces both sums modulo 65521 after each block,
	 * and packs them back as s2 << 16 | s1. Example: adler32(1, {'a'}, 0, 1) gives s1 = 1 + 97 =
	 * 98 and s2 = 0 + 98 = 98, so the result is 0x00620062. A null or empty buf returns 1 whatever
	 * adler was.
	 */
	public static final int adler32(int adler, byte[] buf, int index, int len)
	{
		final Adler32Frame var_Adler32 = new Adler32Frame();
		
		var_Adler32.hidden1 = 0;
		var_Adler32.hidden2 = 0;
		var_Adler32.hiddenBufIndex = 0;
		var_Adler32.buf = buf;
		var_Adler32.s1 = adler & 0xffff;
		var_Adler32.s2 = adler >>> 16 & 0xffff;
		if (((((var_Adler32.buf != null) ? var_Adler32.buf.length : 0)) != 0))
		{
			var_Adler32.bufIndex = index;
			// len is treated as an unsigned value
			while (len != 0)
			{
				int k;
				// The unsigned compare keeps a len with its top bit set from being read as
				// negative.
				if (Integer.compareUnsigned(len, NMAX) >= 0)
				{
					k = NMAX;
				}
				else
				{
					k = len;
				}
				len -= k;
				// Full 16-byte groups go through the unrolled chain; the remaining 0 to 15 bytes
				// are added one at a time below.
				for (; k >= 16; k -= 16)
				{
					addSixteenBytes(var_Adler32);
					var_Adler32.bufIndex += 16;
				}
				if (k != 0)
				{
					do
					{
						var_Adler32.s1 += var_Adler32.buf[var_Adler32.bufIndex]
								& 0xff & 0xff;
						var_Adler32.bufIndex++;
						var_Adler32.s2 += var_Adler32.s1;
						k--;
					}
					while (k != 0);
				}
				/* s1 mod 65521, s2 mod 65521, both unsigned */
				var_Adler32.s1 = (int) ((var_Adler32.s1 & 0xffffffffL) % (BASE & 0xffffL));
				var_Adler32.s2 = (int) ((var_Adler32.s2 & 0xffffffffL) % (BASE & 0xffffL));
			}
			/* (s2<<16)or s1 */
		}
		else
		{
			return 1;
		}
		return var_Adler32.s2 << 16 | var_Adler32.s1;
	}
	
	/**
	 * Returns a new array of Items * Size bytes obtained through SBUtils.setLength, and AppData is
	 * not read; the two-slot holder lets setLength replace the array, and slot 0 is taken as the
	 * result.
	 */
	public static final byte[] zlibAllocMem(byte[] AppData, int Items, int Size)
	{
		byte[] result = new byte[0];
		final byte[][] resultHolder = new byte[2][];
		system.fpc_initialize_array_dynarr(resultHolder, 0);
		resultHolder[0] = result;
		resultHolder[1] = resultHolder[0];
		SBUtils.setLength(resultHolder, Items * Size);
		if (resultHolder[0] != result && resultHolder[1] != result)
		{
			system.fpc_var_copyout_mismatch(534, 19);
		}
		result = resultHolder[0];
		return result;
	}
	
	/**
	 * Shrinks the holder's copy of Block to length 0 through SBUtils.setLength; AppData is not
	 * read.
	 */
	public static final void zlibFreeMem(byte[] AppData, byte[] Block)
	{
		final byte[][] blockHolder = new byte[2][];
		system.fpc_initialize_array_dynarr(blockHolder, 0);
		blockHolder[0] = Block;
		blockHolder[1] = blockHolder[0];
		SBUtils.setLength(blockHolder, 0);
		if (blockHolder[0] != Block && blockHolder[1] != Block)
		{
			system.fpc_var_copyout_mismatch(550, 18);
		}
		Block = blockHolder[0];
	}
	
	/**
	 * Returns code unchanged when it is zero or positive; a negative code throws an Exception
	 * whose message is "Compression error " followed by the number, so Z_DATA_ERROR gives
	 * "Compression error -3".
	 */
	public static final int cCheck(int code) throws Exception
	{
		int result = code;
		if (!(code >= 0))
		{
			final String[] message = new String[2];
			system.fpc_initialize_array_unicodestring(message, 0);
			message[0] = "";
			message[1] = message[0];
			system
					.fpc_unicodestr_concat(message, "Compression error ",
							Integer.valueOf(code).toString());
			if (system.fpc_unicodestr_compare_equal("", message[0]) != 0
					&& system.fpc_unicodestr_compare_equal("",
							message[1]) != 0)
			{
				system.fpc_var_copyout_mismatch(562, 94);
			}
			throw new Exception(message[0]);
		}
		return result;
	}
}
