/*
 * Converts two-byte codes between a 0x21-based row/column pair and a packed form whose lead byte
 * skips 0xA0–0xDF and whose trail byte skips 0x7F. convertTo undoes convertFrom, and each rewrites
 * index 0 of two one-element arrays in place. The create overloads build through a procedure
 * variable bound to the given class and the create__fpcvirtualclassmethod__ name, and the nested
 * proc classes cast its result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlShiftJISCode extends TPlConvertingCharset
{
	/**
	 * Two rows share one lead byte: the row's low bit picks the lower or upper 94-entry half of
	 * the trail range. For example 0x30, 0x21 gives T1 15 and T2 94, then T1 7, so the result is
	 * 0x88, 0x9F.
	 */
	protected void convertFrom(int[] C1, int[] C2)
	{
		int T1, T2;
		T1 = C1[0] - 0x21;
		T2 = C2[0] - 0x21 + (T1 & 1) * 94;
		T1 >>>= 1;
		// From 31 up the lead byte jumps past 0xA0–0xDF: 30 + 0x81 is 0x9F and 31 + 0xC1 is 0xE0.
		if (T1 >= 31)
			C1[0] = T1 + 0xC1;
		else
			C1[0] = T1 + 0x81;
		// From 63 up the trail byte skips 0x7F: 62 + 0x40 is 0x7E, while 63 + 0x41 is 0x80.
		if (T2 >= 63)
			C2[0] = T2 + 0x41;
		else
			C2[0] = T2 + 0x40;
	}
	
	/**
	 * Reverses convertFrom: 0x88, 0x9F gives T1 7 and T2 94, so C1 is 0x2F, then 0x30 since T2 is
	 * in the upper half, and C2 is 0x21.
	 */
	protected void convertTo(int[] C1, int[] C2)
	{
		int T1, T2;
		T1 = C1[0];
		T2 = C2[0];
		if (T1 >= 0xE0)
			T1 -= 0xC1;
		else
			T1 -= 0x81;
		if (T2 >= 0x80)
			T2 -= 0x41;
		else
			T2 -= 0x40;
		C1[0] = (T1 << 1) + 0x21;
		// Trail values of 94 and up mark the odd row of the pair, so the row rises by one and the
		// column returns to 0..93.
		if (T2 >= 94)
		{
			C1[0]++;
			T2 -= 94;
		}
		C2[0] = T2 + 0x21;
	}
	
	protected Class getBaseCharsetClass()
	{
		return TPlJIS_0208.class;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TPlShiftJISCode()
	{
	}
	
	public TPlShiftJISCode(int Shift)
	{
		super(Shift);
	}
	
	public TPlShiftJISCode(boolean NoInit)
	{
		super(NoInit);
	}
	
	protected static boolean allowSerializationData(Class<?> c)
	{
		return TPlConvertingCharset.allowSerializationData(c);
	}
	
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
	{
		return TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(c);
	}
	
	/**
	 * Binds a procedure variable to c and the method name, deep-copies it into pv and invokes it.
	 * If c's method returns anything but a TPlShiftJISCode, the cast in invoke throws
	 * ClassCastException.
	 */
	public static TPlShiftJISCode create(Class<?> c)
	{
		CreateNoArgProc pv = new CreateNoArgProc();
		((CreateNoArgProc)(new CreateNoArgProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class}))).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	public static TPlShiftJISCode create(Class<?> c, int Shift)
	{
		CreateShiftProc pv = new CreateShiftProc();
		((CreateShiftProc)(new CreateShiftProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, int.class}))).fpcDeepCopy(pv);
		return pv.invoke(Shift);
	}
	
	public static TPlShiftJISCode create(Class<?> c, boolean NoInit)
	{
		CreateNoInitProc pv = new CreateNoInitProc();
		((CreateNoInitProc)(new CreateNoInitProc(
			c,
			"create__fpcvirtualclassmethod__",
			new Class[] {Class.class, boolean.class}))).fpcDeepCopy(pv);
		return pv.invoke(NoInit);
	}
	
	/**
	 * Ignores c and always builds a plain TPlShiftJISCode.
	 */
	public static TPlShiftJISCode create__fpcvirtualclassmethod__(Class<?> c)
	{
		TPlShiftJISCode result = new TPlShiftJISCode();
		return result;
	}
	
	public static TPlShiftJISCode create__fpcvirtualclassmethod__(Class<?> c, int Shift)
	{
		TPlShiftJISCode result = new TPlShiftJISCode(Shift);
		return result;
	}
	
	public static TPlShiftJISCode create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
	{
		TPlShiftJISCode result = new TPlShiftJISCode(NoInit);
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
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
		
		public final TPlShiftJISCode invoke()
		{
			TPlShiftJISCode result = (TPlShiftJISCode)this.invokeObjectFunc(new Object[] { });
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
		
		public final TPlShiftJISCode invoke(int Shift)
		{
			TPlShiftJISCode result = (TPlShiftJISCode)this.invokeObjectFunc(new Object[] {Shift});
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
		
		public final TPlShiftJISCode invoke(boolean NoInit)
		{
			TPlShiftJISCode result = (TPlShiftJISCode)this.invokeObjectFunc(new Object[] {NoInit});
			return result;
		}
	}
}
