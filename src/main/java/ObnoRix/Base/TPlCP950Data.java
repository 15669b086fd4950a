/*
 * A table charset that TPlCP950 uses as its first component; all conversion work comes from
 * TPlTableCharset, and this class adds only constructors, factory methods and a serialization
 * check. Each static create method looks up create__fpcvirtualclassmethod__ by name and parameter
 * types on the class it is given, copies that binding into a fresh proc var and calls it. Each
 * such method then calls the constructor that takes the same argument, and the result is cast to
 * TPlCP950Data.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/** 
 *  CP950 table charset.
 **/
public class TPlCP950Data extends TPlTableCharset
{
  /**
   * NoInit is forwarded unchanged to the TPlTableCharset constructor.
   */
  public TPlCP950Data(boolean NoInit) {
    super(NoInit);
  }

  public TPlCP950Data(){
     super();
  }

  /**
   * Shift is passed unchanged to TPlTableCharset.
   */
  public TPlCP950Data(int Shift){
     super(Shift);
  }

  public static void fpc_init_typed_consts_helper(){}

  static{
     fpc_init_typed_consts_helper();
  }
  /**
   * Proc var type for the no-argument factory: invoke passes an empty argument array and casts
   * whatever the bound method returns to TPlCP950Data.
   */
  private static final class CreateNoArgProc extends FpcBaseProcVarType{
     public CreateNoArgProc(){}
     public CreateNoArgProc(Object inst, String methodName, Class[] argTypes){
        super(inst,methodName,argTypes);
     }
     public CreateNoArgProc(TMethod meth){
        super(meth);
     }
     public final TPlCP950Data invoke(){
        TPlCP950Data result = (TPlCP950Data) invokeObjectFunc(new Object[0]);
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
     public final TPlCP950Data invoke(int Shift){
        TPlCP950Data result = (TPlCP950Data) invokeObjectFunc(new Object[]{Shift});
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
     public final TPlCP950Data invoke(boolean NoInit){
        TPlCP950Data result = (TPlCP950Data) invokeObjectFunc(new Object[]{NoInit});
        return result;
     }
  }

  /**
   * tmp binds by name to fpcSelf, fpcDeepCopy moves that binding into the empty pv, and pv.invoke
   * runs it; if the resolved method returns something that is not a TPlCP950Data, the cast throws
   * ClassCastException.
   */
  public static TPlCP950Data create(Class<?> fpcSelf){
     final CreateNoArgProc pv = new CreateNoArgProc();
     final CreateNoArgProc tmp = new CreateNoArgProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke();
  }

  /**
   * Same path as the no-argument create, with Shift passed through to the resolved method.
   */
  public static TPlCP950Data create(Class<?> fpcSelf,int Shift){
     final CreateShiftProc pv = new CreateShiftProc();
     final CreateShiftProc tmp = new CreateShiftProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class, int.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke(Shift);
  }

  public static TPlCP950Data create(Class<?> fpcSelf,boolean NoInit){
     final CreateNoInitProc pv = new CreateNoInitProc();
     final CreateNoInitProc tmp = new CreateNoInitProc(fpcSelf,"create__fpcvirtualclassmethod__",new Class[]{Class.class, boolean.class});
     tmp.fpcDeepCopy(pv);
     return pv.invoke(NoInit);
  }

  /**
   * Ignores fpcSelf and builds a TPlCP950Data with the default constructor.
   */
  public static TPlCP950Data create__fpcvirtualclassmethod__(Class<?> fpcSelf){
     TPlCP950Data result = new TPlCP950Data();
     return result;
  }

  public static TPlCP950Data create__fpcvirtualclassmethod__(Class<?> fpcSelf,int Shift){
     TPlCP950Data result = new TPlCP950Data(Shift);
     return result;
  }

  public static TPlCP950Data create__fpcvirtualclassmethod__(Class<?> fpcSelf,boolean NoInit){
     TPlCP950Data result = new TPlCP950Data(NoInit);
     return result;
  }

  /**
   * Asks TPlTableCharset with the same class argument; this class adds no rule of its own.
   */
  protected static boolean allowSerializationData(Class<?> fpcSelf){
     return TPlTableCharset.allowSerializationData(fpcSelf);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> fpcSelf){
     return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(fpcSelf);
  }

}
