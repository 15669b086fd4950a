/*
 * Describes the ISO-2022-CN charset for the generic ISO-2022 machinery in its superclass by
 * supplying fixed tables and no conversion logic. Four charsets, ASCII, GB2312 and CNS 11643
 * planes 1 and 2, are indexed 0 to 3, and each index maps to one of three shift groups. The
 * designation escape for each charset and the shift and single-shift sequences for each group come
 * from tables in SBChSCJK by the same indices. The create methods resolve a factory by name on the
 * given class and call it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TPlISO_2022_CN extends TPlCustomISO_2022Charset
{
  /**
   * Charset classes by index; the designation string and the group for an index refer to the same
   * charset, so all three tables must keep this order.
   */
  static Class<? extends TPlCharset>[] ISO_2022_CNCharsets = new Class[4];
  /**
   * For each charset index, the shift group used for it, in the range given by getGroupsCount; it
   * is filled from a packed string in the static block.
   */
  static int[] ISO_2022_CNCharsetGroups = new int[4];
  
  public TPlISO_2022_CN() {}
  
  public TPlISO_2022_CN(int Shift)
  {
    super(Shift);
  }
  
  public TPlISO_2022_CN(boolean NoInit)
  {
    super(NoInit);
  }
  
  @Override
  public String getAliases()
  {
    return "iso-2022-cn";
  }
  
  @Override
  public String getCategory()
  {
    return "Chinese";
  }
  
  @Override
  protected Class getCharsetClass(int Index)
  {
    return ISO_2022_CNCharsets[Index];
  }
  
  @Override
  protected byte[] getCharsetDesignationString(int Index)
  {
    // The escape that designates charset Index, taken from the shared designation table by the
    // same index as ISO_2022_CNCharsets.
    return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNDesignations[Index]);
  }
  
  @Override
  protected int getCharsetGroup(int Index)
  {
    return ISO_2022_CNCharsetGroups[Index];
  }
  
  @Override
  protected int getCharsetsCount()
  {
    return 4;
  }
  
  @Override
  public String getDescription()
  {
    return "Chinese Simplified (ISO-2022-CN)";
  }
  
  @Override
  protected int getGroupsCount()
  {
    // Three groups serve the four charsets, so getGroupShiftString and getGroupSingleShiftString
    // are indexed by group and not by charset.
    return 3;
  }
  
  @Override
  protected byte[] getGroupShiftString(int GroupIndex)
  {
    // The locking shift sequence that selects group GroupIndex for the characters that follow.
    return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNShifts[GroupIndex]);
  }
  
  @Override
  protected byte[] getGroupSingleShiftString(int GroupIndex)
  {
    // The single-shift sequence for group GroupIndex, which applies to one following character
    // only.
    return TByteArrayConst.assign(SBChSCJK.ISO_2022_CNSingleShifts[GroupIndex]);
  }
  
  static
  {
    ISO_2022_CNCharsets[0] = TPlASCII.class;
    ISO_2022_CNCharsets[1] = TPlGB_2312.class;
    ISO_2022_CNCharsets[2] = TPlCNS_11643_1.class;
    ISO_2022_CNCharsets[3] = TPlCNS_11643_2.class;
    // Unpacks four integers from the string into the group table, starting at element 0.
    system.fpc_tcon_longint_array_from_string("\000\000\000\001\000\001\000\002", ISO_2022_CNCharsetGroups, 0, 4);
    fpc_init_typed_consts_helper();
  }
  
  protected static boolean allowSerializationData(Class<?> thisClass)
  {
    return TPlCustomISO_2022Charset.allowSerializationData(thisClass);
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> thisClass)
  {
    return TPlCustomISO_2022Charset.allowSerializationData__fpcvirtualclassmethod__(thisClass);
  }
  
  /**
   * Resolves create__fpcvirtualclassmethod__ on thisClass, copies that reference into procVar and
   * invokes it, so the factory found on thisClass runs; the Shift and NoInit overloads pass their
   * argument the same way.
   */
  public static TPlISO_2022_CN create(Class<?> thisClass)
  {
    __fpc_virtualclassmethod_pv_t588 procVar = new __fpc_virtualclassmethod_pv_t588();
    ((__fpc_virtualclassmethod_pv_t588)new __fpc_virtualclassmethod_pv_t588(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(procVar);
    return procVar.invoke();
  }
  
  public static TPlISO_2022_CN create(Class<?> thisClass, int Shift)
  {
    __fpc_virtualclassmethod_pv_t608 procVar = new __fpc_virtualclassmethod_pv_t608();
    ((__fpc_virtualclassmethod_pv_t608)new __fpc_virtualclassmethod_pv_t608(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Integer.TYPE })).fpcDeepCopy(procVar);
    return procVar.invoke(Shift);
  }
  
  public static TPlISO_2022_CN create(Class<?> thisClass, boolean NoInit)
  {
    __fpc_virtualclassmethod_pv_t598 procVar = new __fpc_virtualclassmethod_pv_t598();
    ((__fpc_virtualclassmethod_pv_t598)new __fpc_virtualclassmethod_pv_t598(thisClass, "create__fpcvirtualclassmethod__", new Class[] { Class.class, Boolean.TYPE })).fpcDeepCopy(procVar);
    return procVar.invoke(NoInit);
  }
  
  public static TPlISO_2022_CN create__fpcvirtualclassmethod__(Class<?> thisClass)
  {
    TPlISO_2022_CN result = new TPlISO_2022_CN();
    return result;
  }
  
  public static TPlISO_2022_CN create__fpcvirtualclassmethod__(Class<?> thisClass, int Shift)
  {
    TPlISO_2022_CN result = new TPlISO_2022_CN(Shift);
    return result;
  }
  
  public static TPlISO_2022_CN create__fpcvirtualclassmethod__(Class<?> thisClass, boolean NoInit)
  {
    TPlISO_2022_CN result = new TPlISO_2022_CN(NoInit);
    return result;
  }
  
  public static void fpc_init_typed_consts_helper() {}
  
  private static final class __fpc_virtualclassmethod_pv_t588
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t588() {}
    
    public __fpc_virtualclassmethod_pv_t588(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t588(TMethod method)
    {
      super(method);
    }
    
    public final TPlISO_2022_CN invoke()
    {
      TPlISO_2022_CN result = (TPlISO_2022_CN)invokeObjectFunc(new Object[0]);
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t598
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t598() {}
    
    public __fpc_virtualclassmethod_pv_t598(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t598(TMethod method)
    {
      super(method);
    }
    
    public final TPlISO_2022_CN invoke(boolean NoInit)
    {
      TPlISO_2022_CN result = (TPlISO_2022_CN)invokeObjectFunc(new Object[] { Boolean.valueOf(NoInit) });
      return result;
    }
  }
  
  private static final class __fpc_virtualclassmethod_pv_t608
    extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t608() {}
    
    public __fpc_virtualclassmethod_pv_t608(Object instance, String methodName, Class[] argTypes)
    {
      super(instance, methodName, argTypes);
    }
    
    public __fpc_virtualclassmethod_pv_t608(TMethod method)
    {
      super(method);
    }
    
    public final TPlISO_2022_CN invoke(int Shift)
    {
      TPlISO_2022_CN result = (TPlISO_2022_CN)invokeObjectFunc(new Object[] { Integer.valueOf(Shift) });
      return result;
    }
  }
}
