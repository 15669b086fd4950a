package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/** 
 *  A base charset class that does nothing.
 **/
public class TPlCharset extends TObject implements IPlCharset
{
	/**
	 * Added to each byte written by writeString, modulo 256. It is set only by the int constructor
	 * and is 0 otherwise.
	 */
	int fShift;
	/**
	 * Output sink for the write methods. reset tolerates null, but writeString calls put on it
	 * without a check.
	 */
	IPlConvBuffer fBuffer;

	/**
	 * With no comma (index below 1) the whole alias list is the name. "cp950,windows-950,950"
	 * gives "cp950".
	 */
	public String getName()
	{
		final String aliases = this.getAliases();
		int comma = SBStrUtils.stringIndexOf(aliases, ',');
		String result;

		if (comma < 1)
			result = aliases;
		else
			result = SBStrUtils.stringSubstring(aliases, 1, comma - 1);

		return result;
	}

	/** 
	 *  Returns a list of comma-delimited aliases of this charset. The first alias is the most used one, the successors are less frequently used.
	 **/

	public String getAliases()
	{
		return "";
	}

	/** 
	 *  Charset description.
	 **/

	public String getDescription()
	{
		return "";
	}

	/** 
	 *  Charset category.
	 **/
	public String getCategory()
	{
		// Subclasses must override this. The base reports an abstract-method error and returns "".
		SBChSConvBase.abstractError(getClass().getName(), "GetCategory");
		return "";
	}

	/** 
	 *  Returns a string that could be used as a res ID. 
	 **/
	public final String getResID()
	{
		// An empty name gives "@." plus the short class name, e.g. "@.TPlCharset". Otherwise name
		// "cp950" on TPlCP950 gives "cp950.TPlCP950".
		String result = "";
		String name = this.getName();

		if ((name == null ? 0 : name.length()) <= 0)
		{
			CharsetGetResIDNestedVars nestedVars = new CharsetGetResIDNestedVars();
			String[] s_1 = new String[1];
			system.fpc_initialize_array_unicodestring(s_1, 0);
			s_1[0] = name;
			system.fpc_unicodestr_concat(s_1, "@.", extractClassName(nestedVars, getClass().getName()));
			result = s_1[0];
		}
		else
		{
			CharsetGetResIDNestedVars nestedVars = new CharsetGetResIDNestedVars();
			String[] s_2 = new String[1];
			system.fpc_initialize_array_unicodestring(s_2, 0);
			s_2[0] = name;
			String[] a_3 = new String[3];
			system.fpc_initialize_array_unicodestring(a_3, 0);
			a_3[0] = name;
			a_3[1] = ".";
			a_3[2] = extractClassName(nestedVars, getClass().getName());
			system.fpc_unicodestr_concat_multi(s_2, a_3);
			result = s_2[0];
		}

		return result;
	}

	/** 
	 *  Converts a chunk of data into a sequence of UCS4 codepoints.
	 *  
	 *  Parameters:
	 *  
	 *  <li><b>Buffer</b> - byte buffer containing the data to convert.</li>
	 *  <li><b>Offset</b> - offset to the data to convert.</li>
	 *  <li><b>Count</b> - length of the data to convert.</li>
	 *  <li><b>IsLastChunk</b> - set this parameter to true if this is the last chunk of data to convert. The charset could flush its buffers.</li>
	 *  <li><b>Char</b> - a converted UCS4 codepoint value.</li>
	 *  
	 **/

	public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
	{
		// The base version leaves 65533 in Char and returns 0, which ends the loop in
		// convertBufferToUTF16. Overrides must return the bytes consumed, above 0, to make
		// progress.
		int result;
		Char[0] = 0;
		Char[0] = 65533;
		SBChSConvBase.abstractError(getClass().getName(), "ConvertBufferToUCS");
		result = 0;
		return result;
	}

	/** 
	 *  Converts a UCS4 codepoint to the charset, if possible.
	 **/

	public int convertFromUCS(int Char) throws EObnoRixError
	{
		int result;
		SBChSConvBase.abstractError(getClass().getName(), "ConvertFromUCS");
		result = 0;
		return result;
	}

	/** 
	 *  Converts a character read from Stream. It could change Stream.Position and the internal charset state.
	 *  The return value is the number of bytes converted (0 if no conversion possible). A Char of 65535 means that it needs to be ignored.
	 **/

	public int convertToUCS(TElStream Stream, int[] Char)
	{
		int result;
		Char[0] = 0;
		Char[0] = 65533;
		SBChSConvBase.abstractError(getClass().getName(), "ConvertToUCS");
		result = 0;
		return result;
	}

	/** 
	 *  Converts a chunk of data into a sequence of UTF-16 chars.
	 *  
	 *  Parameters:
	 *  
	 *  <li><b>SrcBuffer</b> - byte buffer containing the data to convert.</li>
	 *  <li><b>SrcOffset</b> - offset to the data to convert.</li>
	 *  <li><b>SrcCount</b> - length of the data to convert.</li>
	 *  <li><b>IsLastChunk</b> - set this parameter to true if this is the last chunk of data to convert. The charset could flush its buffers.</li>
	 *  <li><b>DstBuffer</b> - char buffer for converted data.</li>
	 *  <li><b>DstOffset</b> - offset to the converted data buffer.</li>
	 *  <li><b>DstCount</b> - on input, room in the converted data buffer; on output, number of chars written.</li>
	 *  
	 **/

	public final int convertBufferToUTF16(byte[] SrcBuffer, int SrcOffset, int SrcCount, boolean IsLastChunk, char[][] DstBuffer, int DstOffset, int[] DstCount)
	{
		// Returns the source bytes consumed, and DstCount on return holds the chars written. A
		// SrcCount of 0 or less writes nothing and returns 0.
		int result = 0;

		if (SrcCount > 0)
		{
			int[] i_tmp1 = new int[1];
			int j = 0;

			while (SrcCount > 0)
			{
				i_tmp1[0] = 0;
				int Char = 0;
				int k = convertBufferToUCS(SrcBuffer, SrcOffset, SrcCount, IsLastChunk, i_tmp1);
				Char = i_tmp1[0];

				// A result of 0 or less means no progress, so stop instead of looping forever.
				if (k <= 0)
					break;

				result = result + k;
				SrcOffset = SrcOffset + k;
				SrcCount = SrcCount - k;

				// 65535 is a skip marker: its bytes count as consumed, but nothing is written.
				if (Char == 65535)
					continue;

				// unsigned Char <= 0xFFFF: fits into a single UTF-16 unit
				if ((0x80000000 ^ Char) <= -2147418113)
				{
					// Stops before writing past the DstCount room given by the caller.
					if (j + 1 > DstCount[0])
					{
						result = result - k;
						break;
					}

					DstBuffer[0][DstOffset] = (char)Char;
					DstOffset = DstOffset + 1;
					j = j + 1;
				}
				else
				{
					if (j + 2 > DstCount[0])
					{
						result = result - k;
						break;
					}

					// Builds a surrogate pair from the value minus 0x10000. Example: 0x1F600
					// becomes 0xF600, giving high 0xD83D and low 0xDE00. Values above 0xFFFF, and
					// negative ones read as unsigned, take this branch.
					Char = Char - 65536;
					DstBuffer[0][DstOffset] = (char)(Char >>> 10 & 1023 | 55296);
					DstBuffer[0][DstOffset + 1] = (char)(Char & 1023 | 56320);
					DstOffset = DstOffset + 2;
					j = j + 2;
				}
			}

			DstCount[0] = j;
		}
		else
			DstCount[0] = 0;

		return result;
	}

	/** 
	 *  Resets the state of the charset. It could be useful in realizations.
	 **/

	public void reset() throws EObnoRixError
	{
		if (getBuffer() != null)
			getBuffer().clear(false);
	}

	/** 
	 *  Writes the file header to the buffer.
	 **/

	public int writeFileHeader() throws EObnoRixError
	{
		return 0;
	}

	/** 
	 *  Writes the signature of the line beginning to the buffer.
	 **/

	public int writeLineBegin()
	{
		return 0;
	}

	/** 
	 *  Writes the signature of the line end to the buffer.
	 **/

	public int writeLineEnd() throws EObnoRixError
	{
		return 0;
	}

	/** 
	 *  Writes the default character for unicode view to the buffer.
	 **/

	public int writeDefaultChar() throws EObnoRixError
	{
		// With the base default char, this converts 63 ('?').
		return convertFromUCS(getDefaultChar());
	}

	/** 
	 *  Writes each byte of a string to the buffer, shifted by the charset shift.
	 **/
	public final int writeString(AnsistringClass Str) throws EObnoRixError
	{
		int result;
		byte[] OutChar = new byte[0];
		byte[][] b_tmp1 = new byte[1][];
		system.fpc_initialize_array_dynarr(b_tmp1, 0);
		b_tmp1[0] = OutChar;
		SBUtils.setLength(b_tmp1, 1);
		OutChar = b_tmp1[0];
		int I = 0;
		// A null string writes nothing and returns 0. Otherwise the method returns the length and
		// writes one byte per char.
		if (Str == null)
			result = 0;
		else
			result = Str.length();

		if (I >= result)
			return result;

		do
		{
			++I;
			// Only the low byte of each char is kept, then shifted. With fShift 128, 'A' (0x41)
			// becomes 0xC1.
			OutChar[0] = (byte)((Str.charAt(I - 1) & 0xff) + fShift & 0xff);
			int i_1 = 1;
			getBuffer().put(OutChar, 0, i_1);
		}
		while (result > I);

		return result;
	}

	/** 
	 *  Returns the default char for unicode view.
	 **/

	public int getDefaultChar()
	{
		int result;
		result = 63;
		return result;
	}

	/** 
	 *  Returns the global lookup table, creating it on first use.
	 **/

	protected static HashTable getConversionTablesHashTable()
	{
		// Double-checked creation: the second test inside the lock keeps a thread that waited from
		// replacing a table another thread just created.
		if (SBChSConvBase.ConversionTablesHashTable == null)
		{
			SBChSConvBase.BackGeneratorLock.enter();

			try
			{
				if (SBChSConvBase.ConversionTablesHashTable == null)
					SBChSConvBase.ConversionTablesHashTable = new HashTable();
			}
			finally
			{
				SBChSConvBase.BackGeneratorLock.leave();
			}
		}

		return SBChSConvBase.ConversionTablesHashTable;
	}

	protected static boolean allowSerializationData(Class<?> fpcSelf)
	{
		// Dispatches by name to fpcSelf's allowSerializationData__fpcvirtualclassmethod__. The
		// base version returns false.
		final AllowSerializationDataProc pv = new AllowSerializationDataProc();
		final AllowSerializationDataProc tmp = new AllowSerializationDataProc(fpcSelf, "allowSerializationData__fpcvirtualclassmethod__", new Class[] { Class.class });
		tmp.fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Reads four bytes little-endian from iOffset, so bytes 01 02 03 04 give 0x04030201. iOffset +
	 * 3 must lie within B. Masking with 255 stops sign extension of negative bytes.
	 */
	protected static int integerFromBytes(byte[] B, int iOffset)
	{
		return ((int)B[iOffset + 1] & 255) << 8 | (int)B[iOffset] & 255 | ((int)B[iOffset + 2] & 255) << 16 | ((int)B[iOffset + 3] & 255) << 24;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
		// Runs once, when the class is first initialized, before any charset is created.
		SBChSConvBase.initialize();
	}

	private static final class AllowSerializationDataProc extends FpcBaseProcVarType
	{
		public AllowSerializationDataProc()
		{
		}

		public AllowSerializationDataProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public AllowSerializationDataProc(TMethod meth)
		{
			super(meth);
		}

		public final boolean invoke()
		{
			final boolean result = ((Boolean)invokeObjectFunc(new Object[0])).booleanValue();
			return result;
		}
	}

	private static final class CreateNoArgProc extends FpcBaseProcVarType
	{
		public CreateNoArgProc()
		{
		}

		public CreateNoArgProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateNoArgProc(TMethod meth)
		{
			super(meth);
		}

		public final TPlCharset invoke()
		{
			final TPlCharset result = (TPlCharset)invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	private static final class CreateShiftProc extends FpcBaseProcVarType
	{
		public CreateShiftProc()
		{
		}

		public CreateShiftProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateShiftProc(TMethod meth)
		{
			super(meth);
		}

		public final TPlCharset invoke(int Shift)
		{
			final TPlCharset result = (TPlCharset)invokeObjectFunc(new Object[] { Shift });
			return result;
		}
	}

	private static final class CreateNoInitProc extends FpcBaseProcVarType
	{
		public CreateNoInitProc()
		{
		}

		public CreateNoInitProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateNoInitProc(TMethod meth)
		{
			super(meth);
		}

		public final TPlCharset invoke(boolean NoInit)
		{
			final TPlCharset result = (TPlCharset)invokeObjectFunc(new Object[] { NoInit });
			return result;
		}
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> fpcSelf)
	{
		return false;
	}

	public static TPlCharset create(Class<?> fpcSelf)
	{
		final CreateNoArgProc pv = new CreateNoArgProc();
		final CreateNoArgProc tmp = new CreateNoArgProc(fpcSelf, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		tmp.fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TPlCharset create(Class<?> fpcSelf, int Shift)
	{
		final CreateShiftProc pv = new CreateShiftProc();
		final CreateShiftProc tmp = new CreateShiftProc(fpcSelf, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class });
		tmp.fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlCharset create(Class<?> fpcSelf, boolean NoInit)
	{
		final CreateNoInitProc pv = new CreateNoInitProc();
		final CreateNoInitProc tmp = new CreateNoInitProc(fpcSelf, "create__fpcvirtualclassmethod__", new Class[] { Class.class, boolean.class });
		tmp.fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	public static TPlCharset create__fpcvirtualclassmethod__(Class<?> fpcSelf)
	{
		final TPlCharset result = new TPlCharset();
		return result;
	}

	public static TPlCharset create__fpcvirtualclassmethod__(Class<?> fpcSelf, int Shift)
	{
		final TPlCharset result = new TPlCharset(Shift);
		return result;
	}

	public static TPlCharset create__fpcvirtualclassmethod__(Class<?> fpcSelf, boolean NoInit)
	{
		final TPlCharset result = new TPlCharset(NoInit);
		return result;
	}

	public TPlCharset()
	{
		super();
	}

	public TPlCharset(int Shift)
	{
		super();
		fShift = Shift;
	}

	/**
	 * NoInit is not read here; it only selects the overload.
	 */
	public TPlCharset(boolean NoInit)
	{
		super();
	}

	public void finalizeCharset()
	{
	}

	public boolean canConvert(int Char)
	{
		return true;
	}

	public static final String extractClassName(CharsetGetResIDNestedVars nestedVars, String S)
	{
		String result;
		result = S;

		// P counts the chars up to and including the last dot, and Delete removes them from
		// position 1. "ObnoRix.Base.TPlCP950" gives P 20 and "TPlCP950". With no dot, P is
		// 0 and the string is unchanged.
		int P = result.lastIndexOf(".") + 1;

		String[] s_1 = new String[1];
		system.fpc_initialize_array_unicodestring(s_1, 0);
		s_1[0] = result;
		system.Delete(s_1, 1, P);
		return s_1[0];
	}

	public IPlConvBuffer getBuffer()
	{
		return fBuffer;
	}

	public void setBuffer(IPlConvBuffer Value)
	{
		fBuffer = Value;
	}

}
