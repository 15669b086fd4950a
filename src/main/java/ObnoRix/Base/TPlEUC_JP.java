/*
 * Supplies EUC-JP to TPlCustomEUCCharset through overridden getters that answer, by index, from
 * two static tables filled once in the static initializer: which charset class each component is
 * and its shift. Unicode-to-bytes conversion is left to the base class except for half-width
 * katakana, which convertFromUCS prefixes itself. The create overloads dispatch through a
 * procedure variable to create__fpcvirtualclassmethod__, which runs the matching constructor.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Japanese EUC: ASCII, JIS X 0208 in the high half, JIS X 0201 katakana after 0x8E and JIS X 0212 after 0x8F.
 */
public class TPlEUC_JP extends TPlCustomEUCCharset
{
	/**
	 * Index order is shared with charsetShifts and with the set number given to convertFromUCSBy;
	 * index 2 must stay TPlJIS_0201 for the katakana path.
	 */
	static Class<? extends TPlCharset>[] charsetClasses = new Class[4];

	static int[] charsetShifts = new int[4];

	static
	{
		charsetClasses[0] = TPlASCII.class;
		charsetClasses[1] = TPlJIS_0208.class;
		charsetClasses[2] = TPlJIS_0201.class;
		charsetClasses[3] = TPlJIS_0212.class;
		// The runtime helper unpacks the packed string into charsetShifts entries 0 to 3; the
		// count argument must match the array size and getCharsetsCount.
		system.fpc_tcon_longint_array_from_string("\000\000\000\200\000\000\000\200", charsetShifts, 0, 4);
		fpc_init_typed_consts_helper();
	}

	@Override
	public String getAliases()
	{
		return "euc-jp,csEUCPkdFmtJapanese,Extended_UNIX_Code_Packed_Format_for_Japanese,x-euc-jp,x-euc,51932";
	}

	@Override
	public String getCategory()
	{
		return "Japanese";
	}

	@Override
	public String getDescription()
	{
		return "Japanese (EUC)";
	}

	@Override
	protected Class getCharsetClass(int Index)
	{
		// No range check: an Index outside 0..3 throws ArrayIndexOutOfBoundsException.
		return charsetClasses[Index];
	}

	@Override
	protected int getCharsetsCount()
	{
		return 4;
	}

	@Override
	protected int getCharsetShift(int Index)
	{
		return charsetShifts[Index];
	}

	/**
	 * Half-width katakana (U+FF61..U+FF9F) go to set 2 after 0x8E: TPlCustomEUCCharset passes
	 * TPlJIS_0201 over above 127 as an ASCII set.
	 */
	@Override
	public int convertFromUCS(int Char) throws EObnoRixError
	{
		// Example: U+FF76 lies in the range, so 0x8E is put into the buffer first and the result
		// is 1 plus what convertFromUCSBy(2, Char) reports; U+3042 goes to the base class.
		if (Char < 0xFF61 || Char > 0xFF9F)
			return super.convertFromUCS(Char);
		// Written before convertFromUCSBy runs so the prefix precedes the character's bytes; if
		// that call throws, the 0x8E byte is already in the buffer.
		getBuffer().put(new byte[] {(byte)0x8E}, 0, 1);
		return 1 + convertFromUCSBy(2, Char);
	}

	public TPlEUC_JP()
	{
		super();
	}

	public TPlEUC_JP(int Shift)
	{
		super(Shift);
	}

	public TPlEUC_JP(boolean NoInit)
	{
		super(NoInit);
	}

	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlCustomEUCCharset.allowSerializationData(c);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlCustomEUCCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}

	/**
	 * Binds a procedure variable to c, the method name and the parameter list {Class}, deep-copies
	 * it into pv and invokes it; the cast requires the invoked method to return a TPlEUC_JP.
	 */
	public static TPlEUC_JP create(Class<?> c)
	{
		CreateNoArgProcVar pv = new CreateNoArgProcVar();
		new CreateNoArgProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TPlEUC_JP create(Class<?> c, int Shift)
	{
		CreateIntProcVar pv = new CreateIntProcVar();
		new CreateIntProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}

	public static TPlEUC_JP create(Class<?> c, boolean NoInit)
	{
		CreateBoolProcVar pv = new CreateBoolProcVar();
		new CreateBoolProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, boolean.class}).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}

	/**
	 * End point of the create dispatch; c is ignored and the no-argument constructor runs.
	 */
	public static TPlEUC_JP create__fpcvirtualclassmethod__(Class<?> c)
	{
		return new TPlEUC_JP();
	}

	public static TPlEUC_JP create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		return new TPlEUC_JP(Shift);
	}

	public static TPlEUC_JP create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		return new TPlEUC_JP(NoInit);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/**
	 * Typed invoker: the empty constructor gives the target that fpcDeepCopy fills, and invoke
	 * casts the object result.
	 */
	private static final class CreateNoArgProcVar extends FpcBaseProcVarType
	{
		public CreateNoArgProcVar()
		{
		}

		public CreateNoArgProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateNoArgProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_JP invoke()
		{
			return (TPlEUC_JP)invokeObjectFunc(new Object[] {});
		}
	}

	private static final class CreateIntProcVar extends FpcBaseProcVarType
	{
		public CreateIntProcVar()
		{
		}

		public CreateIntProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIntProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_JP invoke(int Shift)
		{
			return (TPlEUC_JP)invokeObjectFunc(new Object[] {Shift});
		}
	}

	private static final class CreateBoolProcVar extends FpcBaseProcVarType
	{
		public CreateBoolProcVar()
		{
		}

		public CreateBoolProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateBoolProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TPlEUC_JP invoke(boolean NoInit)
		{
			return (TPlEUC_JP)invokeObjectFunc(new Object[] {NoInit});
		}
	}
}
