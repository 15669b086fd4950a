/*
 * Gives TPlASCII a code-page identity of its own (an alias list, a category and a description) and
 * leaves every other behaviour to the parent. Objects are made either with three constructors that
 * forward their single argument to TPlASCII, or with the static create overloads. Each create
 * overload finds create__fpcvirtualclassmethod__ on a given class at run time and calls it. Each
 * such method here calls the matching constructor, so create(TPlCP860.class, true) yields new
 * TPlCP860(true).
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP860 extends TPlASCII
{

  @Override
public String getAliases()
  {
    // The aliases form one comma-separated string without spaces, and the letter case is exactly
    // as written.
    return "ibm860,ibm-860,cp860,860,csIBM860";
  }

  @Override
public String getCategory()
  {
    return "South European";
  }


  @Override
public String getDescription()
  {
    return "DOS Portuguese (IBM-860)";
  }


  /**
   * The body is empty, so only TPlASCII's no-argument constructor, which Java calls implicitly,
   * does any set-up.
   */
  public TPlCP860()
  {
    /*no-op*/
  }

  public TPlCP860(int shift)
  {
    super(shift);
  }

  public TPlCP860(boolean IgnoreFCreated)
  {
    super(IgnoreFCreated);
  }

  /**
   * Static methods are hidden rather than overridden, so this just returns what TPlASCII reports.
   */
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c) ;
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c) ;
  }

  // Looks up create__fpcvirtualclassmethod__ on the given class and calls it
  public static TPlCP860 create(Class<?> c)
  {
    __fpc_virtualclassmethod_pv_t14 classproc = new __fpc_virtualclassmethod_pv_t14();
    new __fpc_virtualclassmethod_pv_t14(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(classproc);
    return classproc.invoke();
  }

  public static TPlCP860 create(Class<?> c, final int shift)
  {
    __fpc_virtualclassmethod_pv_t24 classproc = new __fpc_virtualclassmethod_pv_t24();
    // Integer.TYPE names primitive int, which matches the declared (Class, int) signature below.
    // The set-up instance calls fpcDeepCopy with classproc, and classproc is what gets invoked.
    new __fpc_virtualclassmethod_pv_t24(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(shift);
  }

  public static TPlCP860 create(Class<?> c, final boolean ignoreFCreated)
  {
    __fpc_virtualclassmethod_pv_t34 classproc = new __fpc_virtualclassmethod_pv_t34();
    new __fpc_virtualclassmethod_pv_t34(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Boolean.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(ignoreFCreated);
  }

  public static TPlCP860 create__fpcvirtualclassmethod__(Class<?> classtyp)
  {
    TPlCP860 result = null;
    result = new TPlCP860();
    return result;
  }

  /**
   * classtyp goes unused, and shift reaches the int constructor unchanged.
   */
  public static TPlCP860 create__fpcvirtualclassmethod__(Class<?> classtyp, final int shift)
  {
    TPlCP860 result = null;
    result = new TPlCP860(shift);
    return result;
  }

  public static TPlCP860 create__fpcvirtualclassmethod__(Class<?> classtyp, final boolean ignoreFCreated)
  {
    TPlCP860 result = null;
    result = new TPlCP860(ignoreFCreated);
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


    public final TPlCP860 invoke()
    {
      TPlCP860 result = null;
      result = (TPlCP860) invokeObjectFunc(new Object[]{});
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


    public final TPlCP860 invoke(int shift)
    {
      TPlCP860 result = null;
      // shift is autoboxed to Integer when placed in the Object array passed to invokeObjectFunc.
      result = (TPlCP860) invokeObjectFunc(new Object[]{shift});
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


    public final TPlCP860 invoke(boolean ignoreFCreated)
    {
      TPlCP860 result = null;
      result = (TPlCP860) invokeObjectFunc(new Object[]{ignoreFCreated});
      return result;
    }

  }



  static{
     // This runs once when the class is initialised, and the helper's body is empty, so no
     // constants are set.
     fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
}
