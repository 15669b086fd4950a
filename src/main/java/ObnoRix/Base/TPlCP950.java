/*
 * Describes Windows code page 950 (Chinese Traditional) as a mixed charset made of two component
 * charset classes, TPlCP950Data first and TPlBigFive second, each reported with a shift of 0. The
 * alias, description and category strings feed the naming methods inherited from TPlCharset, where
 * getName takes the text before the first comma, "cp950". Each static create method resolves
 * create__fpcvirtualclassmethod__ by name on the class passed in and calls it, and that method
 * calls the matching constructor. The component table is created with the field and filled by the
 * last static block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 *  CP950 Charset implementation.
 **/
public class TPlCP950 extends TPlMixedCharset
{
  /**
   * Read by getCharsetClass, and its length of 2 matches getCharsetsCount; both slots are null
   * until the static block at the end of the class sets them.
   */
  static Class<? extends TPlCharset>[] charsetClasses = new Class[2];

  @Override
  public String getAliases()
  {
    // Order matters: the first alias is what getName returns.
    return "cp950,windows-950,950";
  }

  @Override
  public String getDescription()
  {
    return "Chinese Traditional (Windows-950)";
  }

  @Override
  public String getCategory()
  {
    return "Chinese";
  }
  
  /**
   * Every component uses shift 0, whatever Index is.
   */
  @Override
  protected int getCharsetShift(int Index)
  {
    return 0;
  }

  /**
   * Valid indexes are 0 and 1; any other value throws ArrayIndexOutOfBoundsException, since the
   * array has two slots.
   */
  @Override
  protected Class getCharsetClass(int Index)
  {
    return charsetClasses[Index];
  }

  @Override
  protected int getCharsetsCount()
  {
    return 2;
  }

  public static void fpc_init_typed_consts_helper(){}

  static{
     fpc_init_typed_consts_helper();
  }
  private static final class CreateNoArgProc extends FpcBaseProcVarType{
     public CreateNoArgProc(){}
     public CreateNoArgProc(Object inst, String methodName, Class[] argTypes){
        super(inst,methodName,argTypes);
     }
     public CreateNoArgProc(TMethod meth){
        super(meth);
     }
     public final TPlCP950 invoke(){
        TPlCP950 result = (TPlCP950) invokeObjectFunc(new Object[0]);
        return result;
     }
  }

  private static final class CreateShiftProc extends FpcBaseProcVarType{
     public CreateShiftProc(){}
     public CreateShiftProc(Object inst, String methodName, Class[] argTypes){
        super(inst,methodName,argTypes);
     }
     public CreateShiftProc(TMethod meth){
        super(meth);
     }
     public final TPlCP950 invoke(int Shift){
        TPlCP950 result = (TPlCP950) invokeObjectFunc(new Object[]{Shift});
        return result;
     }
  }

  private static final class CreateNoInitProc extends FpcBaseProcVarType{
     public CreateNoInitProc(){}
     public CreateNoInitProc(Object inst, String methodName, Class[] argTypes){
        super(inst,methodName,argTypes);
     }
     public CreateNoInitProc(TMethod meth){
        super(meth);
     }
     public final TPlCP950 invoke(boolean NoInit){
        TPlCP950 result = (TPlCP950) invokeObjectFunc(new Object[]{NoInit});
        return result;
     }
  }

  /**
   * tmp is bound by name and parameter types to fpcSelf, fpcDeepCopy moves that binding into the
   * empty pv, and pv.invoke runs it and casts the result to TPlCP950, so the method is chosen from
   * fpcSelf rather than fixed at compile time.
   */
  public static TPlCP950 create(Class<?> fpcSelf){
     final CreateNoArgProc pv = new CreateNoArgProc();
     final CreateNoArgProc tmp = new CreateNoArgProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke();
  }

  /**
   * Same path as the no-argument create, with Shift passed on to the resolved method.
   */
  public static TPlCP950 create(Class<?> fpcSelf,int Shift){
     final CreateShiftProc pv = new CreateShiftProc();
     final CreateShiftProc tmp = new CreateShiftProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class, int.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke(Shift);
  }

  /**
   * Same path as the no-argument create, with NoInit passed on to the resolved method.
   */
  public static TPlCP950 create(Class<?> fpcSelf,boolean NoInit){
     final CreateNoInitProc pv = new CreateNoInitProc();
     final CreateNoInitProc tmp = new CreateNoInitProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class, boolean.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke(NoInit);
  }

  public static TPlCP950 create__fpcvirtualclassmethod__(Class<?> fpcSelf){
     TPlCP950 result = new TPlCP950();
     return result;
  }

  public static TPlCP950 create__fpcvirtualclassmethod__(Class<?> fpcSelf,int Shift){
     TPlCP950 result = new TPlCP950(Shift);
     return result;
  }

  public static TPlCP950 create__fpcvirtualclassmethod__(Class<?> fpcSelf,boolean NoInit){
     TPlCP950 result = new TPlCP950(NoInit);
     return result;
  }

  /**
   * Delegates to the TPlMixedCharset version with the same class argument.
   */
  protected static boolean allowSerializationData(Class<?> fpcSelf){
     return TPlMixedCharset.allowSerializationData(fpcSelf);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> fpcSelf){
     return TPlMixedCharset.allowSerializationData__fpcvirtualclassmethod__(fpcSelf);
  }

  public TPlCP950(){
     super();
  }

  /**
   * Shift is forwarded unchanged to the TPlMixedCharset constructor.
   */
  public TPlCP950(int Shift){
     super(Shift);
  }

  public TPlCP950(boolean NoInit){
     super(NoInit);
  }

  /**
   * Fills the table in getCharsetClass index order: slot 0 the table data, slot 1 TPlBigFive.
   */
  static
  {
     charsetClasses[0] = TPlCP950Data.class;
     charsetClasses[1] = TPlBigFive.class;
  }

}
