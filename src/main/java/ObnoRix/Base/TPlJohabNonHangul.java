/*
 * Maps two-byte codes between the charset class returned by getBaseCharsetClass and Johab lead
 * bytes 216..249. convertFrom turns a pair whose values lie in 33..126 into a Johab lead and
 * trail, and convertTo reverses the mapping. Each method sets C1[0] to -1 when the pair falls
 * outside the rows it handles. Two base rows share each lead byte: mapFrom and mapTo put one row
 * in trail ranges 49..126 and 145..160 and the other row in 161..254.
 */
package ObnoRix.Base;

public class TPlJohabNonHangul extends TPlConvertingCharset
{
	/**
	 * C1 and C2 are in/out values. On success, C1[0] holds the Johab lead and C2[0] the trail.
	 */
	protected void convertFrom(int[] C1, int[] C2)
	{
		if (C2[0] >= 33 && C2[0] <= 126)
		{
			// Rows 73 and 126 share lead 216: row 73 uses the low trail ranges and row 126 the
			// high one.
			if (C1[0] == 73)
			{
				int[] c2Ref = new int[1];
				c2Ref[0] = C2[0];
				mapFrom(c2Ref, false);
				C2[0] = c2Ref[0];
				C1[0] = 216;
				return;
			}
			if (C1[0] == 126)
			{
				int[] c2Ref = new int[1];
				c2Ref[0] = C2[0];
				mapFrom(c2Ref, true);
				C2[0] = c2Ref[0];
				C1[0] = 216;
				return;
			}
			if (C1[0] >= 33 && C1[0] <= 44)
			{
				int[] c2Ref = new int[1];
				c2Ref[0] = C2[0];
				// Odd rows take the low ranges and even rows the high one, two rows per lead. For
				// example, row 33 gives lead 217 low, row 34 gives lead 217 high, and row 44 gives
				// lead 222.
				mapFrom(c2Ref, C1[0] % 2 <= 0);
				C2[0] = c2Ref[0];
				C1[0] = 217 + (C1[0] - 33 >>> 1);
				return;
			}
			if (C1[0] >= 74 && C1[0] <= 125)
			{
				int[] c2Ref = new int[1];
				c2Ref[0] = C2[0];
				// Here the parity flips and even rows go low, so rows 74 and 75 share lead 224 and
				// row 125 ends at lead 249.
				mapFrom(c2Ref, C1[0] % 2 > 0);
				C2[0] = c2Ref[0];
				C1[0] = 224 + (C1[0] - 74 >>> 1);
				return;
			}
			// Any other row, such as 45..72, has no placement here.
			C1[0] = -1;
		} else
		{
			C1[0] = -1;
		}
	}
	/**
	 * Accepts only trail values that mapFrom can produce (49..126 and 145..254) and leads 216,
	 * 217..222 or 224..249.
	 */
	protected void convertTo(int[] C1, int[] C2)
	{
		if ((C2[0] >= 49 && C2[0] <= 126) || (C2[0] >= 145 && C2[0] <= 254))
		{
		 if (C1[0] == 216)
		 {
		   // mapTo adds 32 at the end, so 41 yields row 73 and the high row 94 yields row 126.
		   C1[0] = 41;
		   int[] c1Ref = new int[1];
		   c1Ref[0] = C1[0];
		   int[] c2Ref = new int[1];
		   c2Ref[0] = C2[0];
		   mapTo(c1Ref, c2Ref, 94);
		   C1[0] = c1Ref[0];
		   C2[0] = c2Ref[0];
		 }
		 else
		 {
		   if (C1[0] >= 217 && C1[0] <= 222)
		   {
			 // Lead 217+k gives low row 33+2k, or row 34+2k through HighC1, once mapTo adds 32.
			 // For example, lead 217 with trail 161 gives row 34, cell 33.
			 C1[0] = 1 + (C1[0] - 217 << 1);
			 int[] c1Ref = new int[1];
			 c1Ref[0] = C1[0];
			 int[] c2Ref = new int[1];
			 c2Ref[0] = C2[0];
			 mapTo(c1Ref, c2Ref, C1[0] + 1);
			 C1[0] = c1Ref[0];
			 C2[0] = c2Ref[0];
		   }
		   else
		   {
			 if (C1[0] >= 224 && C1[0] <= 249)
			 {
			   // Lead 224+k gives row 74+2k for low trails and row 75+2k for high ones.
			   C1[0] = 42 + (C1[0] - 224 << 1);
			   int[] c1Ref = new int[1];
			   c1Ref[0] = C1[0];
			   int[] c2Ref = new int[1];
			   c2Ref[0] = C2[0];
			   mapTo(c1Ref, c2Ref, C1[0] + 1);
			   C1[0] = c1Ref[0];
			   C2[0] = c2Ref[0];
			 }
			 else
			 {
			   C1[0] = -1;
			 }
		   }
		 }
		}
		else
		{
		 C1[0] = -1;
		}
	}
	protected Class getBaseCharsetClass()
	{
		return TPlKS_X_1001.class;
	}
	/**
	 * In the low half, cells 33..110 become 49..126 and cells 111..126 become 145..160. In the
	 * high half, cells 33..126 become 161..254. convertFrom has already limited C2 to 33..126.
	 */
	protected final void mapFrom(int[] C2, boolean HighC2)
	{
		if (!HighC2)
		{
			if (C2[0] <= 110)
			{
			   C2[0] = 48 + (C2[0] - 32);
			}
			else
			{
			   C2[0] = 144 + (C2[0] - 110);
			}
		}
		else
		{
		 C2[0] = 160 + (C2[0] - 32);
		}
	}
	/**
	 * Reverses mapFrom. Trails above 160 select row HighC1 and go back to cells 33..126, trails
	 * 145..160 become 111..126, and trails 49..126 become 33..110. C1 is then raised by 32 in
	 * every case, so callers pass the row minus 32.
	 */
	protected final void mapTo(int[] C1, int[] C2, int HighC1)
	{
		if (C2[0] > 160)
		{
			C1[0] = HighC1;
			C2[0] = 32 + (C2[0] - 160);
		}
		else
		{
			if (C2[0] > 144)
			{
			   C2[0] = 110 + (C2[0] - 144);
			}
			else
			{
			 C2[0] = 32 + (C2[0] - 48);
			}
		}
		C1[0] += 32;
	}
	public TPlJohabNonHangul()
	{
	}
	public TPlJohabNonHangul(int Shift)
	{
		super(Shift);
	}
	public TPlJohabNonHangul(boolean NoInit)
	{
		super(NoInit);
	}
	protected static boolean allowSerializationData(Class<?> __fpc_objvar_class_ref)
	{
		return TPlConvertingCharset.allowSerializationData(__fpc_objvar_class_ref);
	}
	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref)
	{
		return TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(__fpc_objvar_class_ref);
	}
	private final static class VirtualClassMethodPv957 extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public VirtualClassMethodPv957() { super(); }
		public VirtualClassMethodPv957(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
		public VirtualClassMethodPv957(org.freepascal.rtl.TMethod meth) { super(meth); }
		public final TPlJohabNonHangul invoke()
		{
			TPlJohabNonHangul result;
			result = (TPlJohabNonHangul)this.invokeObjectFunc(new Object[] {});
			return result;
		}
	}
	/**
	 * Uses the same class-reference dispatch as TPlJohabHangul.create: the named factory is bound
	 * on the given class and invoked.
	 */
	public static TPlJohabNonHangul create(Class<?> __fpc_objvar_class_ref)
	{
		final VirtualClassMethodPv957 __fpc_virtualinvokepv957;
		__fpc_virtualinvokepv957 = new VirtualClassMethodPv957();
		(new VirtualClassMethodPv957(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(__fpc_virtualinvokepv957);
		return __fpc_virtualinvokepv957.invoke();
	}
	public static TPlJohabNonHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref)
	{
		TPlJohabNonHangul result;
		result = new TPlJohabNonHangul();
		return result;
	}
	private final static class VirtualClassMethodPv967 extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public VirtualClassMethodPv967() { super(); }
		public VirtualClassMethodPv967(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
		public VirtualClassMethodPv967(org.freepascal.rtl.TMethod meth) { super(meth); }
		public final TPlJohabNonHangul invoke(int Shift)
		{
			TPlJohabNonHangul result;
			result = (TPlJohabNonHangul)this.invokeObjectFunc(new Object[] {Shift});
			return result;
		}
	}
	public static TPlJohabNonHangul create(Class<?> __fpc_objvar_class_ref, int Shift)
	{
		final VirtualClassMethodPv967 __fpc_virtualinvokepv967;
		__fpc_virtualinvokepv967 = new VirtualClassMethodPv967();
		(new VirtualClassMethodPv967(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE})).fpcDeepCopy(__fpc_virtualinvokepv967);
		return __fpc_virtualinvokepv967.invoke(Shift);
	}
	public static TPlJohabNonHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref, int Shift)
	{
		TPlJohabNonHangul result;
		result = new TPlJohabNonHangul(Shift);
		return result;
	}
	private final static class VirtualClassMethodPv977 extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public VirtualClassMethodPv977() { super(); }
		public VirtualClassMethodPv977(Object inst, String methodName, Class[] paramTypes) { super(inst, methodName, paramTypes); }
		public VirtualClassMethodPv977(org.freepascal.rtl.TMethod meth) { super(meth); }
		public final TPlJohabNonHangul invoke(boolean NoInit)
		{
			TPlJohabNonHangul result;
			result = (TPlJohabNonHangul)this.invokeObjectFunc(new Object[] {NoInit});
			return result;
		}
	}
	public static TPlJohabNonHangul create(Class<?> __fpc_objvar_class_ref, boolean NoInit)
	{
		final VirtualClassMethodPv977 __fpc_virtualinvokepv977;
		__fpc_virtualinvokepv977 = new VirtualClassMethodPv977();
		(new VirtualClassMethodPv977(__fpc_objvar_class_ref, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Boolean.TYPE})).fpcDeepCopy(__fpc_virtualinvokepv977);
		return __fpc_virtualinvokepv977.invoke(NoInit);
	}
	public static TPlJohabNonHangul create__fpcvirtualclassmethod__(Class<?> __fpc_objvar_class_ref, boolean NoInit)
	{
		TPlJohabNonHangul result;
		result = new TPlJohabNonHangul(NoInit);
		return result;
	}
	public static void fpc_init_typed_consts_helper()
	{
	}
	static
	{
		fpc_init_typed_consts_helper();
	}
}
