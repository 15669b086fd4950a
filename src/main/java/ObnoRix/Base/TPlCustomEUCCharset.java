/*
 * Encodes and decodes multibyte text by routing each character to one of the mixed charset's
 * component sets in FCharsets. A byte below 128 goes to set 0, a lead 142 or 143 selects set 2 or
 * 3 and is consumed as a prefix, and any other byte of 128 or more starts a set 1 code. Encoding
 * tries the sets in index order and emits the matching prefix before the set's own bytes. Stream
 * and array decoding share the same dispatch; the stream path pushes bytes back into the shared
 * buffer, while the array path only moves an offset.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlCustomEUCCharset extends TPlMixedCharset
{
	public TPlCustomEUCCharset()
	{
		super();
	}


	public TPlCustomEUCCharset(boolean NoInit)
	{
		super(NoInit);
	}


	public TPlCustomEUCCharset(int Shift)
	{
		super(Shift);
	}

	/**
	 * Set 0 uses shift 0, sets with index 1 and above use 128.
	 */
	@Override
	protected int getCharsetShift(int Index)
	{
		int result = 0;
		if (Index >= 1)
			result = 128;
		else
			result = 0;
		return result;
	}

	@Override
	public int convertFromUCS(int Char) throws EObnoRixError
	{
		int result = 0;
		int I = 0;
		byte[] OutChar;
		// One-element scratch array for the prefix byte, sized through a holder because setLength
		// works on a reference.
		OutChar = new byte[0];
		byte[][] outCharHolder = new byte[][]{OutChar};
		system.fpc_initialize_array_dynarr(outCharHolder, 0);
		outCharHolder[0] = OutChar;
		SBUtils.setLength(outCharHolder, 1);
		OutChar = outCharHolder[0];
		// -1 remains when no set accepts the code point, and nothing is written then.
		result = -1;
		I = 0;
		// The first accepting set wins, so set order decides the encoding of a code point that
		// several sets cover.
		while (FCount > I)
		{
			if (FCharsets[I].canConvert(Char))
			{
				// ASCII sets only take code points up to 127 (unsigned compare)
				if ((0x80000000 ^ Char) <= (0x80000000 ^ 127) || !(FCharsets[I] instanceof TPlASCII))
				{
					// Char 65 gives 0x80000041, which is at most 0x8000007F and passes; Char -1
					// flips to 0x7FFFFFFF, which is above the negative 0x8000007F, so an ASCII set
					// rejects it.
					result = 0;
					// Single-shift prefix: 0x8E for set 2, 0x8F for set 3 and above
					switch (I)
					{
						case 0: 
						case 1: 
							OutChar[0] = 0;
							break;
						case 2: 
							OutChar[0] = -114;
							break;
						default: 
							OutChar[0] = -113;
					}
					// Sets 0 and 1 need no prefix; for the others the prefix is written first and
					// counted, so a two-byte set 2 code returns 3.
					if ((((int) ((int) (OutChar[0]))) & 0xff) != 0)
					{
						this.getBuffer().put(OutChar, 0, 1);
						result++;
					}
					result += this.convertFromUCSBy(I, Char);
					break;
				}
			}
			I++;
		}
		return result;
	}

	protected int convertFromUCSBy(int Index, int Char) throws EObnoRixError
	{
		int result = 0;
		result = FCharsets[Index].convertFromUCS(Char);
		return result;
	}

	@Override
	public int convertToUCS(TElStream Stream, int[] Char)
	{
		int result = 0;
		int InChar = 0;
		boolean Exists = false;
		Char[0] = 0;
		boolean[] existsRef = new boolean[]{Exists};
		// The lead byte alone picks the set.
		InChar = ((int) (this.getBuffer().getByte(Stream, existsRef))) & 0xff;
		Exists = existsRef[0];
		if (!Exists)
		{
			result = 0;
			Char[0] = 65533;
		}
		else if (InChar >= 128)
		{
			// A prefixed set is used only if that many sets exist; with FCount 3, a lead 143 falls
			// through to set 1.
			if (FCount > 3 && InChar == 143)
			{
				int[] charRef = new int[1];
				// The prefix stays consumed while set 3 decodes what follows; on failure it is
				// returned so the stream is unchanged, and on success the result counts it, so 2
				// trail bytes give 3.
				result = this.convertToUCSBy(3, Stream, charRef);
				Char[0] = charRef[0];
				if (result <= 0)
					this.getBuffer().returnByte();
				else
					result++;
			}
			else if (FCount > 2 && InChar == 142)
			{
				int[] charRef1 = new int[1];
				result = this.convertToUCSBy(2, Stream, charRef1);
				Char[0] = charRef1[0];
				if (result <= 0)
					this.getBuffer().returnByte();
				else
					result++;
			}
			else
			{
				// The lead byte belongs to the set 1 code, so it is pushed back for that set to
				// read.
				this.getBuffer().returnByte();
				int[] charRef2 = new int[1];
				result = this.convertToUCSBy(1, Stream, charRef2);
				Char[0] = charRef2[0];
			}
		}
		else
		{
			// Same push-back for set 0, which reads the byte itself.
			this.getBuffer().returnByte();
			int[] charRef3 = new int[1];
			result = this.convertToUCSBy(0, Stream, charRef3);
			Char[0] = charRef3[0];
		}
		return result;
	}

	@Override
	public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
	{
		int result = 0;
		short InChar = 0;
		Char[0] = 0;
		// Empty input gives 0 and 65533.
		if (Count <= 0)
		{
			result = 0;
			Char[0] = 65533;
		}
		else
		{
			InChar = (short) ((int) ((int) (Buffer[Offset])) & 0xff);
			InChar = (short) ((int) ((int) (InChar)) & 0xff);
			if (InChar >= 128)
			{
				if (FCount > 3 && InChar == 143)
				{
					int[] charRef = new int[1];
					// The prefix is skipped by advancing Offset and shrinking Count, so no restore
					// is needed on failure; a positive result gets 1 added for the prefix. With
					// Count 1, the set sees empty input.
					result = this.convertBufferToUCSBy(3, Buffer, Offset + 1, Count - 1, IsLastChunk, charRef);
					Char[0] = charRef[0];
					if (result > 0)
						result++;
				}
				else if (FCount > 2 && InChar == 142)
				{
					int[] charRef1 = new int[1];
					result = this.convertBufferToUCSBy(2, Buffer, Offset + 1, Count - 1, IsLastChunk, charRef1);
					Char[0] = charRef1[0];
					if (result > 0)
						result++;
				}
				else
				{
					int[] charRef2 = new int[1];
					// The lead byte is included, so set 1 decodes the whole code.
					result = this.convertBufferToUCSBy(1, Buffer, Offset, Count, IsLastChunk, charRef2);
					Char[0] = charRef2[0];
				}
			}
			else
			{
				int[] charRef3 = new int[1];
				result = this.convertBufferToUCSBy(0, Buffer, Offset, Count, IsLastChunk, charRef3);
				Char[0] = charRef3[0];
			}
		}
		return result;
	}

	/**
	 * Callers check FCount before using indices 2 and 3; indices 0 and 1 are used without a check,
	 * so at least two sets are expected.
	 */
	protected int convertToUCSBy(int Index, TElStream Stream, int[] Char)
	{
		int result = 0;
		TPlCharset TestSet;
		Char[0] = 0;
		TestSet = FCharsets[Index];
		int[] charRef = new int[1];
		result = TestSet.convertToUCS(Stream, charRef);
		Char[0] = charRef[0];
		return result;
	}

	/**
	 * Array counterpart of convertToUCSBy with the same index rule.
	 */
	protected int convertBufferToUCSBy(int Index, byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
	{
		int result = 0;
		TPlCharset TestSet;
		Char[0] = 0;
		TestSet = FCharsets[Index];
		int[] charRef = new int[1];
		result = TestSet.convertBufferToUCS(Buffer, Offset, Count, IsLastChunk, charRef);
		Char[0] = charRef[0];
		return result;
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds and invokes the static create__fpcvirtualclassmethod__ with matching parameter types
	 * on class c, so the class that gets built depends on c.
	 */
	public static TPlCustomEUCCharset create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TPlCustomEUCCharset create(Class<?> c, int Shift)
	{
		CreateShiftProcVar pv = new CreateShiftProcVar();
		new CreateShiftProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlCustomEUCCharset create(Class<?> c, boolean NoInit)
	{
		CreateNoInitProcVar pv = new CreateNoInitProcVar();
		new CreateNoInitProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * These factories always build this class, whatever c is.
	 */
	public static TPlCustomEUCCharset create__fpcvirtualclassmethod__(Class<?> c)
	{
		TPlCustomEUCCharset result = new TPlCustomEUCCharset();
		return result;
	}

	public static TPlCustomEUCCharset create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		TPlCustomEUCCharset result = new TPlCustomEUCCharset(Shift);
		return result;
	}

	public static TPlCustomEUCCharset create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		TPlCustomEUCCharset result = new TPlCustomEUCCharset(NoInit);
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Typed wrapper that casts the reflective call's result; the other two classes below cover the
	 * NoInit and Shift shapes.
	 */
	private static final class CreateNoArgProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgProcVar()
		{
		}

		public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst,methodName, argTypes);
		}

		public CreateNoArgProcVar(org.freepascal.rtl.TMethod meth)
		{
			super(meth);
		}


		public final TPlCustomEUCCharset invoke()
		{
			TPlCustomEUCCharset result = (TPlCustomEUCCharset) this.invokeObjectFunc(new Object[]{});
			return result;
		}

	}

	private static final class CreateNoInitProcVar extends FpcBaseProcVarType
	{
		public CreateNoInitProcVar()
		{
		}

		public CreateNoInitProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst,methodName, argTypes);
		}

		public CreateNoInitProcVar(TMethod meth)
		{
			super(meth);
		}


		public final TPlCustomEUCCharset invoke(boolean NoInit)
		{
			TPlCustomEUCCharset result = (TPlCustomEUCCharset) this.invokeObjectFunc(new Object[]{NoInit});
			return result;
		}

	}

	private static final class CreateShiftProcVar extends FpcBaseProcVarType
	{
		public CreateShiftProcVar()
		{
		}

		public CreateShiftProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst,methodName, argTypes);
		}

		public CreateShiftProcVar(TMethod meth)
		{
			super(meth);
		}


		public final TPlCustomEUCCharset invoke(int Shift)
		{
			TPlCustomEUCCharset result = (TPlCustomEUCCharset) this.invokeObjectFunc(new Object[]{Shift});
			return result;
		}

	}

}
