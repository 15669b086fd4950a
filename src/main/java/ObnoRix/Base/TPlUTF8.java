/*
 * Converts between Unicode code points and UTF-8 bytes for the TPlCharset framework.
 * convertFromUCS encodes one code point into the buffer returned by getBuffer(). convertToUCS
 * reads bytes one at a time from that buffer and a stream, and pushes back a partial sequence.
 * convertBufferToUCS decodes from a caller's byte array and does not touch the buffer. Both
 * decoders take the sequence length from the lead byte via the UT8LeadBytes table and return the
 * number of bytes used, or 0 with U+FFFD when input runs short.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlUTF8 extends TPlCharset
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Encodes one code point and returns how many bytes it wrote to getBuffer(), or -1 without
	 * writing when Char is negative. The length is the highest index in SBChSConv.UTF8Ranges whose
	 * entry does not exceed Char, and the bytes are filled from the last one backwards, six bits
	 * at a time.
	 */
	@Override
	public int /*SB_PlChar*/ convertFromUCS(int /*SB_PlChar*/ Char) throws EObnoRixError {
		int result;
		int Index;
		short OutChar;
		byte[] OutBuffer;
		OutBuffer = new byte[0];
		byte[][] holderOfOutBuffer = new byte[1][];
		system.fpc_initialize_array_dynarr(holderOfOutBuffer, 0);
		holderOfOutBuffer[0] = OutBuffer;
		// Seven slots cover any index up to 6 from the range table; only the first result bytes
		// are passed to put.
		SBUtils.setLength(holderOfOutBuffer, 7);
		OutBuffer = holderOfOutBuffer[0];

		/* transform the character (only non-negative code points) */
		if ((Char ^ 0x80000000) <= -1) {

			// XOR with 0x80000000 on both sides turns the signed int comparison into an unsigned
			// one, both here and in the sign test above. The scan starts at 6 and stops at the
			// first range entry at or below Char.
			for (result = 7 - 1; (SBChSConv.UTF8Ranges[result] ^ 0x80000000) > (Char ^ 0x80000000); --result) ;
			// Index starts at the last byte of the sequence and moves toward the lead byte.
			Index = result - 1;

			do  {
				OutChar = (short) (Char & 255);
				// Shifting out the six bits just used leaves the higher bits for the byte to the
				// left.
				Char = Char >>> 6;
				// Trailing bytes keep their low six bits and get the continuation marker 128. The
				// lead byte gets whatever bits remain, ORed with the lead pattern for this length.
				// For example, with a length of 2 and Char 0xE9, the trailing byte is (0xE9 & 63)
				// | 128 = 0xA9, and the lead receives 0xE9 >>> 6 = 3 ORed in.
				if (Index != 0){
					OutChar = (short) ((short) (((short) ((OutChar & 0xFF) & 0xFF) & 63) & 0xFF) | 128);}
				else{
					OutChar = (short) ((OutChar | (SBChSConv.UT8LeadBytes[result] & 0xFF)) & 0xFF);}
				OutBuffer[Index] = (byte) OutChar;
				// Breaking before the decrement keeps Index from going below 0, including for a
				// length-1 result.
				if (Index == 0){
					break;}
				Index--;
			} while (true);

			/* store output bytes */
			getBuffer().put(OutBuffer, 0, result);	
		}
		else
			result = -1;
		return result;
	}
	
	/**
	 * Reads one character through getBuffer() from Stream, stores the code point in Char[0] and
	 * returns the number of bytes used. A byte below 192 comes back as itself with length 1. A
	 * byte at or above 192 gets its length from UT8LeadBytes, keeps the bits allowed by
	 * UT8LeadMasks and takes six bits from each following byte.
	 */
	@Override
	public int /*SB_PlChar*/ convertToUCS(TElStream Stream, int /*SB_PlChar*/[] Char) 	{
		short InChar;
		int result;
		int Index;
		boolean Exists;
		
		Exists = false;
		Char[0] = 0;

		/* get first byte */
		Index = 0;
		result = 0;
		{
			boolean[] ExistsHolder = new boolean[] { Exists };
			// getByte reports through the one-element holder whether a byte was available; Exists
			// carries that answer through the read loop.
			InChar = (short) (getBuffer().getByte(Stream, ExistsHolder) & 255);
			Exists = ExistsHolder[0];
		}
		if (Exists) {
			/* (re)start composing the character */
			if (InChar >= 192) {

				/* determine character length */
				for (result = 7 - 1; ((SBChSConv.UT8LeadBytes[result] & 255) ^ 0x80000000) > (InChar ^ 0x80000000); --result) ;

				/* compose character, up to 6 bytes */
				Char[0] = (short) ((InChar & (SBChSConv.UT8LeadMasks[result] & 255)) & 255);
				// Index counts the positions after the lead byte. If a read fails, Index equals
				// the number of bytes already taken, lead included. For a three-byte sequence
				// missing its third byte, the loop breaks at Index 2, and both bytes taken are
				// returned below.
				for (Index = 1; Index <= result - 1; ++Index) {

					/* get the next byte */
					{
						boolean[] ExistsHolder = new boolean[] { Exists };
						InChar = (short) (getBuffer().getByte(Stream, ExistsHolder) & 255);
						Exists = ExistsHolder[0];
					}
					if (!Exists) {
						break;
					}

					/* compose the character */
					Char[0] = (InChar & 63) & 0xFF | (Char[0] << 6);
				}
			}
			else
				{

				/* valid single-byte character */
				result = 1;
				Char[0] = InChar;
			}
		}
		if (!Exists) {

			/* checking incomplete data */
			if (Index > 0){
				// Giving back the consumed bytes means the next call starts again at the lead
				// byte. When even the first byte was missing, Index is 0 and nothing is returned.
				getBuffer().returnBytes(Index);}

			/* replacement character */
			Char[0] = 65533;
			// A result of 0 together with U+FFFD (65533) tells the caller that no complete
			// character was read.
			result = 0;
		}
		else
			{

			/* composed out character - verifying for reversed BOM */
			if (Char[0] == 65534 || Char[0] == 65279){
				// Decoded U+FFFE and U+FEFF are reported as 0xFFFF instead of being passed on.
				Char[0] = 65535;}
		}
		return result;
	}

	/**
	 * Decodes one character from Buffer starting at Offset, using no more than Count bytes, and
	 * returns the bytes used. It never reads from getBuffer(). An empty range, or a lead byte
	 * whose sequence needs more than Count bytes, yields U+FFFD with 0, and no bytes count as
	 * consumed.
	 */
	@Override
	public int /*SB_PlChar*/ convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int /*SB_PlChar*/[] Char)
	{
		short InChar;
		int i;
		int Index;
		int result;
		Char[0] = 0;
		if (Count <= 0) {
			Char[0] = 65533;
			result = 0;
		}
		else
			{

			/* get first byte */
			InChar = (short) (Buffer[Offset] & 255 & 0xFF);
			if (InChar >= 192) {

				/* determine character length */
				for (result = 7 - 1; ((SBChSConv.UT8LeadBytes[result] & 255 & 0xFF) ^ 0x80000000) > (InChar ^ 0x80000000); --result) ;

				/* compose character, up to 6 bytes */
				if (Count >= result) {
					Char[0] = (short) ((short) (InChar & (SBChSConv.UT8LeadMasks[result] & 255 & 0xFF)) & 0xFF);

					// i walks the continuation bytes; the Count >= result check above keeps the
					// last one within the Count bytes given. Example: bytes E2 82 AC with length 3
					// give Char = (lead bits << 12) | (2 << 6) | 0x2C.
					i = 1 + Offset;

					/* cycling through subsequent bytes */
					for (Index = result - 1; Index >= 1; --Index) {

						/* compose the character */
						Char[0] = (short) (((short) (Buffer[i] & 255 & 0xFF)) & 63) | (Char[0] << 6);
						++i;
					}

					/* verifying for reversed BOM */
					if (result == 3)
						if (Char[0] == 65534 || Char[0] == 65279){
							// Unlike convertToUCS, this replacement applies only to three-byte
							// sequences.
							Char[0] = 65535;}
				} /* else - incomplete sequence */
				else
					{
					Char[0] = 65533;
					return 0;
				}
			} /* else - single-char sequence */
			else
				{
				// Any byte below 192 is returned unchanged with length 1, and only that one byte
				// is consumed.
				Char[0] = InChar;
				result = 1;
			}
		}
		return result;
	}

	@Override
	public String getCategory()
	{
			return "Unicode";
	}

	@Override
	public String getAliases()
	{
			return "utf-8,iso-10646-utf-8,utf8,unicode-1-1-utf-8,unicode-2-0-utf-8,x-unicode-2-0-utf-8,65001";
	}

	@Override
	public String getDescription()
	{
			return "Unicode (UTF-8)";
	}

	/**
	 * Writes the three-byte UTF-8 byte order mark EF BB BF through getBuffer() and returns the
	 * count written.
	 */
	@Override
	public int writeFileHeader() throws EObnoRixError
	{
		byte[] Header;
		Header = new byte[0];
		
		byte[][] HeaderHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(HeaderHolder, 0);
		HeaderHolder[0] = Header;
		SBUtils.setLength(HeaderHolder, 3);
		Header = HeaderHolder[0];
		
		Header[0] = (byte) 0xEF;
		Header[1] = (byte) 0xBB;
		Header[2] = (byte) 0xBF;
		
		getBuffer().put(Header, 0, 3);
		
		return 3;
	}
	
	public TPlUTF8() {}

	public TPlUTF8(int /*SB_PlIndex*/ Shift)
	{
		super(Shift);
	}

	public TPlUTF8(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> clazz)
	{
		return TPlCharset.allowSerializationData(clazz);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(clazz);
	}

	/**
	 * Binds a procedure variable to create__fpcvirtualclassmethod__ with a Class parameter on
	 * clazz, copies it into polyFunc and invokes it, so the class passed in decides which factory
	 * builds the object. The Shift and NoInit overloads do the same with one extra argument.
	 */
	public static TPlUTF8 create(Class<?> clazz)
	{
		CreateProcVar polyFunc = new CreateProcVar();
		(new CreateProcVar(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke();
	}

	public static TPlUTF8 create(Class<?> clazz, int Shift)
	{
		CreateProcVarShift polyFunc = new CreateProcVarShift();
		(new CreateProcVarShift(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke(Shift);
	}

	public static TPlUTF8 create(Class<?> clazz, boolean NoInit)
	{
		CreateProcVarNoInit polyFunc = new CreateProcVarNoInit();
		(new CreateProcVarNoInit(clazz, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class})).fpcDeepCopy(polyFunc);
		return polyFunc.invoke(NoInit);
	}

	/**
	 * Factories reached through the create overloads; each only calls the matching constructor.
	 */
	public static TPlUTF8 create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		TPlUTF8 result = new TPlUTF8();
		return result;
	}

	public static TPlUTF8 create__fpcvirtualclassmethod__(Class<?> clazz, int Shift)
	{
		TPlUTF8 result = new TPlUTF8(Shift);
		return result;
	}

	public static TPlUTF8 create__fpcvirtualclassmethod__(Class<?> clazz, boolean NoInit)
	{
		TPlUTF8 result = new TPlUTF8(NoInit);
		return result;
	}

	/**
	 * Has an empty body, so the static initializer that calls it sets nothing up.
	 */
	public static void fpc_init_typed_consts_helper()	{
	}

	/**
	 * Wrappers whose invoke passes its arguments to invokeObjectFunc and casts the result to
	 * TPlUTF8. There is one per create overload, differing only in the argument forwarded.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() { }
		public CreateProcVar(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVar(TMethod meth) {super(meth);}
		
		public final TPlUTF8 invoke() { return (TPlUTF8)invokeObjectFunc(new Object[0]); }
	}

	private static final class CreateProcVarShift extends FpcBaseProcVarType
	{
		public CreateProcVarShift() { }
		public CreateProcVarShift(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVarShift(TMethod meth) {super(meth);}
		
		public final TPlUTF8 invoke(int Shift) { return (TPlUTF8)invokeObjectFunc(new Object[] {Shift}); }
	}

	private static final class CreateProcVarNoInit extends FpcBaseProcVarType
	{
		public CreateProcVarNoInit() { }
		public CreateProcVarNoInit(Object inst, String methodName, Class<?> [] argTypes) {super(inst, methodName, argTypes);}
		public CreateProcVarNoInit(TMethod meth) {super(meth);}
		
		public final TPlUTF8 invoke(boolean NoInit) { return (TPlUTF8)invokeObjectFunc(new Object[] {NoInit}); }
	}
	
}
