/*
 * Gives TPlASCII its own code-page identity (an alias list, a category and a description), and all
 * other behaviour comes from that parent. Instances come from three constructors that forward one
 * argument upward, or from the static create overloads. These look up
 * create__fpcvirtualclassmethod__ on a caller-supplied class at run time and invoke it. Each such
 * method here just calls the matching constructor, so create(TPlCP862.class, 2) gives new
 * TPlCP862(2).
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP862 extends TPlASCII
{

  @Override
public String getAliases()
  {
    // All aliases are packed into one string, separated by commas without spaces, with the case
    // kept as written.
    return "dos-862,ibm862,cp862,862,csPC862LatinHebrew";
  }

  @Override
public String getCategory()
  {
    return "Hebrew";
  }


  @Override
public String getDescription()
  {
    return "Hebrew (IBM-862)";
  }


  public TPlCP862()
  {
    /*no-op*/
  }

  public TPlCP862(int shift)
  {
    super(shift);
  }

  /**
   * The flag is handed to TPlASCII untouched, and this class reads it nowhere.
   */
  public TPlCP862(boolean IgnoreFCreated)
  {
    super(IgnoreFCreated);
  }

  /**
   * Static methods are hidden, not overridden, so this only repeats TPlASCII's answer.
   */
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c) ;
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c) ;
  }

  // Looks up create__fpcvirtualclassmethod__ on the given class and calls it
  public static TPlCP862 create(Class<?> c)
  {
    __fpc_virtualclassmethod_pv_t14 classproc = new __fpc_virtualclassmethod_pv_t14();
    // The set-up instance holds c, the method name and a one-element Class signature, then calls
    // fpcDeepCopy with the empty classproc, which is what gets invoked.
    new __fpc_virtualclassmethod_pv_t14(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(classproc);
    // The cast to TPlCP862 throws ClassCastException if the target returns an unrelated non-null
    // object.
    return classproc.invoke();
  }

  public static TPlCP862 create(Class<?> c, final int shift)
  {
    __fpc_virtualclassmethod_pv_t24 classproc = new __fpc_virtualclassmethod_pv_t24();
    new __fpc_virtualclassmethod_pv_t24(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(shift);
  }

  public static TPlCP862 create(Class<?> c, final boolean ignoreFCreated)
  {
    __fpc_virtualclassmethod_pv_t34 classproc = new __fpc_virtualclassmethod_pv_t34();
    new __fpc_virtualclassmethod_pv_t34(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Boolean.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(ignoreFCreated);
  }

  /**
   * classtyp is ignored, and the no-argument constructor builds the instance.
   */
  public static TPlCP862 create__fpcvirtualclassmethod__(Class<?> classtyp)
  {
    TPlCP862 result = null;
    result = new TPlCP862();
    return result;
  }

  public static TPlCP862 create__fpcvirtualclassmethod__(Class<?> classtyp, final int shift)
  {
    TPlCP862 result = null;
    result = new TPlCP862(shift);
    return result;
  }

  public static TPlCP862 create__fpcvirtualclassmethod__(Class<?> classtyp, final boolean ignoreFCreated)
  {
    TPlCP862 result = null;
    result = new TPlCP862(ignoreFCreated);
    return result;
  }


  private static final class __fpc_virtualclassmethod_pv_t14 extends FpcBaseProcVarType
  {
    
   public __fpc_virtualclassmethod_pv_t14() {  /* default constructor */  } 
    public __fpc_virtualclassmethod_pv_t14(Object pobj, String pmn, Class[] params)
    {
      super(pobj,pmn,params);
    }

    public __fpc_virtualclassmethod_pv_t14(TMethod m)
    {
      super(m);
    }


    public final TPlCP862 invoke()
    {
      TPlCP862 result = null;
      result = (TPlCP862) invokeObjectFunc(new Object[]{});
      return result;
    }

  }


  private static final class __fpc_virtualclassmethod_pv_t24 extends FpcBaseProcVarType
  {
    
   public __fpc_virtualclassmethod_pv_t24() {  /* default constructor */  } 
    public __fpc_virtualclassmethod_pv_t24(Object pobj, String pmn, Class[] params)
    {
      super(pobj,pmn,params);
    }

    public __fpc_virtualclassmethod_pv_t24(TMethod m)
    {
      super(m);
    }


    public final TPlCP862 invoke(int shift)
    {
      TPlCP862 result = null;
      result = (TPlCP862) invokeObjectFunc(new Object[]{shift});
      return result;
    }

  }


  private static final class __fpc_virtualclassmethod_pv_t34 extends FpcBaseProcVarType
  {
    
   public __fpc_virtualclassmethod_pv_t34() {  /* default constructor */  } 
    public __fpc_virtualclassmethod_pv_t34(Object pobj, String pmn, Class[] params)
    {
      super(pobj,pmn,params);
    }

    public __fpc_virtualclassmethod_pv_t34(TMethod m)
    {
      super(m);
    }


    public final TPlCP862 invoke(boolean ignoreFCreated)
    {
      TPlCP862 result = null;
      // The flag is autoboxed to Boolean inside the Object array given to invokeObjectFunc.
      result = (TPlCP862) invokeObjectFunc(new Object[]{ignoreFCreated});
      return result;
    }

  }



  static{
     // This runs once when the class is initialised, and the helper's body is empty, so nothing is
     // initialised.
     fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
}
