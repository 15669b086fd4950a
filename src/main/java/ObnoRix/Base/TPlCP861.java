/*
 * Gives TPlASCII its own code-page identity (an alias list, a category and a description) and
 * inherits all other behaviour. Three constructors forward their argument to the parent. The
 * static create overloads instead resolve create__fpcvirtualclassmethod__ on a class chosen by the
 * caller and invoke it at run time. Each resolved method shown here calls the matching
 * constructor, so create(TPlCP861.class) ends in new TPlCP861().
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP861 extends TPlASCII
{

  @Override
public String getAliases()
  {
    // Six aliases sit in one string, split by commas with no spaces, in the case given.
    return "ibm861,cp-is,ibm-861,cp861,861,csIBM861";
  }

  @Override
public String getCategory()
  {
    return "Central European";
  }


  @Override
public String getDescription()
  {
    return "Icelandic (IBM-861)";
  }


  public TPlCP861()
  {
    /*no-op*/
  }

  /**
   * shift goes to TPlASCII unchanged, and this class adds nothing to it.
   */
  public TPlCP861(int shift)
  {
    super(shift);
  }

  public TPlCP861(boolean IgnoreFCreated)
  {
    super(IgnoreFCreated);
  }

  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c) ;
  }

  /**
   * Being static, this cannot override anything; it only relays TPlASCII's result.
   */
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c) ;
  }

  // Looks up create__fpcvirtualclassmethod__ on the given class and calls it
  public static TPlCP861 create(Class<?> c)
  {
    __fpc_virtualclassmethod_pv_t14 classproc = new __fpc_virtualclassmethod_pv_t14();
    new __fpc_virtualclassmethod_pv_t14(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(classproc);
    return classproc.invoke();
  }

  public static TPlCP861 create(Class<?> c, final int shift)
  {
    __fpc_virtualclassmethod_pv_t24 classproc = new __fpc_virtualclassmethod_pv_t24();
    new __fpc_virtualclassmethod_pv_t24(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(shift);
  }

  public static TPlCP861 create(Class<?> c, final boolean ignoreFCreated)
  {
    __fpc_virtualclassmethod_pv_t34 classproc = new __fpc_virtualclassmethod_pv_t34();
    // Boolean.TYPE names primitive boolean, which matches the (Class, boolean) overload below.
    // fpcDeepCopy is called with the empty classproc, which is the object invoked next.
    new __fpc_virtualclassmethod_pv_t34(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Boolean.TYPE}).fpcDeepCopy(classproc);
    // The reflective result is cast to TPlCP861, so a target returning an unrelated non-null type
    // throws ClassCastException.
    return classproc.invoke(ignoreFCreated);
  }

  public static TPlCP861 create__fpcvirtualclassmethod__(Class<?> classtyp)
  {
    TPlCP861 result = null;
    result = new TPlCP861();
    return result;
  }

  public static TPlCP861 create__fpcvirtualclassmethod__(Class<?> classtyp, final int shift)
  {
    TPlCP861 result = null;
    result = new TPlCP861(shift);
    return result;
  }

  /**
   * classtyp is not consulted, and the flag is passed straight to the boolean constructor.
   */
  public static TPlCP861 create__fpcvirtualclassmethod__(Class<?> classtyp, final boolean ignoreFCreated)
  {
    TPlCP861 result = null;
    result = new TPlCP861(ignoreFCreated);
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


    public final TPlCP861 invoke()
    {
      TPlCP861 result = null;
      // The argument array is empty, matching this invoke's own empty parameter list.
      result = (TPlCP861) invokeObjectFunc(new Object[]{});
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


    public final TPlCP861 invoke(int shift)
    {
      TPlCP861 result = null;
      result = (TPlCP861) invokeObjectFunc(new Object[]{shift});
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


    public final TPlCP861 invoke(boolean ignoreFCreated)
    {
      TPlCP861 result = null;
      result = (TPlCP861) invokeObjectFunc(new Object[]{ignoreFCreated});
      return result;
    }

  }



  static{
     // This runs once at class initialisation, and the helper it calls does nothing, so no state
     // is set up.
     fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
}
