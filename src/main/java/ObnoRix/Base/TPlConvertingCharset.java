/*
 * Wraps a base charset and re-encodes each two-byte code through a pair mapping that subclasses
 * supply. The base charset comes from getBaseCharsetClass and shares this object's conversion
 * buffer through setBuffer, so the bytes it writes or reads sit in the buffer this class edits.
 * Encoding lets the base write a two-byte code and then rewrites that pair in place with
 * convertFrom. Decoding reads two bytes, maps them with convertTo, pushes them back and lets the
 * base decode them. The static create methods choose a factory by reflective lookup on the given
 * class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlConvertingCharset extends TPlCharset
{
	/**
	 * Charset that does the actual UCS mapping; it only ever sees bytes after (encoding) or before
	 * (decoding) this class's pair mapping.
	 */
	protected TPlCharset fBase;
	public TPlConvertingCharset()
	{
		super();
		// getBaseCharsetClass is called during construction, so a subclass override runs before
		// the subclass's own field initializers and must not rely on them.
		this.fBase = TPlCharset.create(this.getBaseCharsetClass());
	}

	public TPlConvertingCharset(int Shift)
	{
		super();
		this.fBase = TPlCharset.create(this.getBaseCharsetClass());
		this.fShift = Shift;
	}


	/**
	 * Leaves fBase unassigned, so it has to be set before any conversion, canConvert or setBuffer
	 * call on this object.
	 */
	public TPlConvertingCharset(boolean NoInit)
	{
		super(NoInit);
	}

	@Override
	public void Destroy()
	{
		super.Destroy();
	}

	@Override
	public boolean canConvert(int Char)
	{
		boolean result = false;
		// Only the base is asked; the pair mapping is not checked, so a true answer can still end
		// in -1 from convertFromUCS.
		result = this.fBase.canConvert(Char);
		return result;
	}

	@Override
	public int convertFromUCS(int Char) throws EObnoRixError
	{
		int result = 0;
		int C1 = 0;
		int C2 = 0;
		// Only a two-byte result from the base is remapped; 1, 0 or -1 pass through unchanged.
		result = fBase.convertFromUCS(Char);
		if (result == 2)
		{
			// The pair is taken back C2 first and rewritten C1 first, so it keeps its order in the
			// buffer.
			C2 = ((int) (this.fBuffer.revokeByte())) & 0xff;
			C1 = ((int) (this.fBuffer.revokeByte())) & 0xff;
			int[] c1Ref = new int[]{C1};
			int[] c2Ref = new int[]{C2};
			this.convertFrom(c1Ref, c2Ref);
			C1 = c1Ref[0];
			C2 = c2Ref[0];
			// A negative value from convertFrom marks a pair with no mapping, and the result
			// becomes -1.
			if ((C1 < 0) || (C2 < 0))
				result = -1;
			else
			{
				this.fBuffer.putByte((byte) ((int) ((int) C1) & 0xff));
				this.fBuffer.putByte((byte) ((int) ((int) C2) & 0xff));
			}
		}
		return result;
	}

	@Override
	public int convertToUCS(TElStream Stream, int[] Char)
	{
		int result = 0;
		int C1 = 0;
		int C2 = 0;
		int S1 = 0;
		int S2 = 0;
		boolean Exists = false;
		Char[0] = 0;
		// Default answer; it stays 65533 with result 0 whenever input is short or any mapping step
		// fails.
		Char[0] = 65533;
		int[] charRef = new int[1];
		boolean[] existsRef = new boolean[]{Exists};
		C1 = ((int) (this.getBuffer().getByte(Stream, existsRef))) & 0xff;
		Exists = existsRef[0];
		if (Exists)
		{
			existsRef = new boolean[]{Exists};
			C2 = ((int) (this.getBuffer().getByte(Stream, existsRef))) & 0xff;
			Exists = existsRef[0];
			// With only one byte available, that byte is returned to the buffer and nothing is
			// consumed.
			if (!Exists)
				this.getBuffer().returnByte();
			else
			{
				S1 = C1;
				S2 = C2;
				int[] c1Ref1 = new int[]{S1};
				int[] c2Ref = new int[]{S2};
				this.convertTo(c1Ref1, c2Ref);
				S1 = c1Ref1[0];
				S2 = c2Ref[0];
				if ((S1 < 0) || (S2 < 0))
					Char[0] = 65533;
				else
				{
					// The mapped pair goes back into the buffer, S2 before S1, for the base
					// charset to decode from there.
					this.getBuffer().returnByte((byte) ((int) ((int) S2) & 0xff));
					this.getBuffer().returnByte((byte) ((int) ((int) S1) & 0xff));
					charRef = new int[1];
					result = this.fBase.convertToUCS(Stream, charRef);
					Char[0] = charRef[0];
					if (Char[0] == 65533)
					{
						// Skip the two converted bytes; the original ones are pushed back below
						existsRef = new boolean[]{Exists};
						this.getBuffer().getByte(Stream, existsRef);
						Exists = existsRef[0];
						existsRef = new boolean[]{Exists};
						this.getBuffer().getByte(Stream, existsRef);
					}
				}
				// Both failure paths, a pair rejected by convertTo or one the base did not decode,
				// land here: result is forced to 0 and the original bytes are put back so the
				// caller sees nothing consumed.
				if (Char[0] == 65533)
				{
					result = 0;
					this.getBuffer().returnByte((byte) ((int) ((int) C2) & 0xff));
					this.getBuffer().returnByte((byte) ((int) ((int) C1) & 0xff));
				}
			}
		}
		return result;
	}

	@Override
	public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
	{
		byte[] TmpBuf;
		TmpBuf = new byte[2];
		int result = 0;
		int C1 = 0;
		int C2 = 0;
		Char[0] = 0;
		// A full pair is required; a single byte gives 0 and 65533 even when IsLastChunk is set.
		if (Count <= 1)
		{
			result = 0;
			Char[0] = 65533;
		}
		else
		{
			C1 = ((int) (Buffer[Offset])) & 0xff;
			C1 = ((int) (C1)) & 0xff;
			C2 = ((int) (Buffer[Offset + 1])) & 0xff;
			C2 = ((int) (C2)) & 0xff;
			int[] c1Ref = new int[]{C1};
			int[] c2Ref = new int[]{C2};
			this.convertTo(c1Ref, c2Ref);
			C1 = c1Ref[0];
			C2 = c2Ref[0];
			if ((C1 < 0) || (C2 < 0))
			{
				result = 0;
				Char[0] = 65533;
			}
			else
			{
				TmpBuf[0] = (byte) ((int) ((int) C1) & 0xff);
				TmpBuf[1] = (byte) ((int) ((int) C2) & 0xff);
				int[] charRef = new int[1];
				// The mapped pair is decoded from a private two-byte buffer passed as the last
				// chunk, so the base cannot wait for more input.
				result = this.fBase.convertBufferToUCS((byte[]) TmpBuf, 0, 2, true, charRef);
				Char[0] = charRef[0];
				// Anything other than exactly two bytes consumed is a failure; a base that decodes
				// only the first mapped byte returns 1, which becomes 0 and 65533.
				if (result != 2)
				{
					result = 0;
					Char[0] = 65533;
				}
			}
		}
		return result;
	}

	/**
	 * Subclasses override this to map an encoded pair in place, writing a negative value to either
	 * element for an unmappable pair; this version reports an abstract-method error.
	 */
	protected void convertFrom(int[] C1, int[] C2)
	{
		SBChSConvBase.abstractError(this.getClass().getName(), "ConvertFrom");
	}

	/**
	 * Decoding counterpart of convertFrom with the same negative-means-failure rule; this version
	 * reports an abstract-method error.
	 */
	protected void convertTo(int[] C1, int[] C2)
	{
		SBChSConvBase.abstractError(this.getClass().getName(), "ConvertTo");
	}

	/**
	 * Subclasses return the class used to build fBase; this version reports an abstract-method
	 * error and yields null.
	 */
	protected Class getBaseCharsetClass()
	{
		Class result = null;
		SBChSConvBase.abstractError(this.getClass().getName(), "GetBaseCharsetClass");
		return result;
	}

	@Override
	public void setBuffer(IPlConvBuffer Value)
	{
		super.setBuffer(Value);
		// Keeps fBase on the same buffer, which both stream conversions need in order to edit or
		// feed the base's bytes.
		this.fBase.setBuffer(Value);
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlCharset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds the static create__fpcvirtualclassmethod__ with matching parameter types on class c,
	 * copies that binding into pv and invokes it, so which factory runs depends on c.
	 */
	public static TPlConvertingCharset create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TPlConvertingCharset create(Class<?> c, int Shift)
	{
		CreateShiftProcVar pv = new CreateShiftProcVar();
		new CreateShiftProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlConvertingCharset create(Class<?> c, boolean NoInit)
	{
		CreateNoInitProcVar pv = new CreateNoInitProcVar();
		new CreateNoInitProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * These factories always construct this class itself, whatever c is.
	 */
	public static TPlConvertingCharset create__fpcvirtualclassmethod__(Class<?> c)
	{
		TPlConvertingCharset result = new TPlConvertingCharset();
		return result;
	}

	public static TPlConvertingCharset create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		TPlConvertingCharset result = new TPlConvertingCharset(Shift);
		return result;
	}

	public static TPlConvertingCharset create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		TPlConvertingCharset result = new TPlConvertingCharset(NoInit);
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
	 * Typed wrapper that casts the reflective call's result; the next two classes do the same for
	 * the Shift and NoInit constructor shapes.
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


		public final TPlConvertingCharset invoke()
		{
			TPlConvertingCharset result = (TPlConvertingCharset) this.invokeObjectFunc(new Object[]{});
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


		public final TPlConvertingCharset invoke(int Shift)
		{
			TPlConvertingCharset result = (TPlConvertingCharset) this.invokeObjectFunc(new Object[]{Shift});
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


		public final TPlConvertingCharset invoke(boolean NoInit)
		{
			TPlConvertingCharset result = (TPlConvertingCharset) this.invokeObjectFunc(new Object[]{NoInit});
			return result;
		}

	}

}
