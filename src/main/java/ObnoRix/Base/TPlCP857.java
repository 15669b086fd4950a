/*
 * Gives TPlASCII a code-page identity of its own (an alias list, a category and a description) and
 * changes no other behaviour of the parent. Instances come either from three constructors that
 * hand their argument straight to TPlASCII, or from the static create overloads. Those overloads
 * resolve a create__fpcvirtualclassmethod__ method on a caller-supplied class at run time and
 * invoke it. Each of those methods here calls the matching constructor, so create(TPlCP857.class,
 * 3) ends in new TPlCP857(3).
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCP857 extends TPlASCII
{

  @Override
public String getAliases()
  {
    // One string holds every alias, separated by commas with no spaces, and the letter case is
    // kept exactly as written.
    return "ibm857,ibm-857,cp857,857,csIBM857";
  }

  @Override
public String getCategory()
  {
    return "South European";
  }


  @Override
public String getDescription()
  {
    return "Turkish (IBM-857)";
  }


  public TPlCP857()
  {
    /*no-op*/
  }

  public TPlCP857(int shift)
  {
    super(shift);
  }

  public TPlCP857(boolean IgnoreFCreated)
  {
    super(IgnoreFCreated);
  }

  /**
   * Java does not override static methods, so this only re-exposes the parent's answer under this
   * class and adds no rule.
   */
  protected static boolean allowSerializationData(Class<?> c) {
    return TPlASCII.allowSerializationData(c) ;
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c) {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(c) ;
  }

  // Looks up create__fpcvirtualclassmethod__ on the given class and calls it
  public static TPlCP857 create(Class<?> c)
  {
    // classproc starts empty. The instance on the next line gets c, the method name and a
    // parameter list of just Class, then calls fpcDeepCopy with classproc, which is the object
    // invoked afterwards.
    __fpc_virtualclassmethod_pv_t14 classproc = new __fpc_virtualclassmethod_pv_t14();
    new __fpc_virtualclassmethod_pv_t14(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(classproc);
    // The result is cast to TPlCP857, so a target that returns an unrelated non-null object throws
    // ClassCastException here.
    return classproc.invoke();
  }

  public static TPlCP857 create(Class<?> c, final int shift)
  {
    __fpc_virtualclassmethod_pv_t24 classproc = new __fpc_virtualclassmethod_pv_t24();
    new __fpc_virtualclassmethod_pv_t24(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Integer.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(shift);
  }

  public static TPlCP857 create(Class<?> c, final boolean ignoreFCreated)
  {
    __fpc_virtualclassmethod_pv_t34 classproc = new __fpc_virtualclassmethod_pv_t34();
    new __fpc_virtualclassmethod_pv_t34(c,"create__fpcvirtualclassmethod__",new Class[]{Class.class,Boolean.TYPE}).fpcDeepCopy(classproc);
    return classproc.invoke(ignoreFCreated);
  }

  /**
   * classtyp is never read, so whichever class was used for the lookup, this overload builds a
   * plain TPlCP857.
   */
  public static TPlCP857 create__fpcvirtualclassmethod__(Class<?> classtyp)
  {
    TPlCP857 result = null;
    result = new TPlCP857();
    return result;
  }

  public static TPlCP857 create__fpcvirtualclassmethod__(Class<?> classtyp, final int shift)
  {
    TPlCP857 result = null;
    result = new TPlCP857(shift);
    return result;
  }

  public static TPlCP857 create__fpcvirtualclassmethod__(Class<?> classtyp, final boolean ignoreFCreated)
  {
    TPlCP857 result = null;
    result = new TPlCP857(ignoreFCreated);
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


    public final TPlCP857 invoke()
    {
      TPlCP857 result = null;
      result = (TPlCP857) invokeObjectFunc(new Object[]{});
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


    public final TPlCP857 invoke(int shift)
    {
      TPlCP857 result = null;
      result = (TPlCP857) invokeObjectFunc(new Object[]{shift});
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


    public final TPlCP857 invoke(boolean ignoreFCreated)
    {
      TPlCP857 result = null;
      result = (TPlCP857) invokeObjectFunc(new Object[]{ignoreFCreated});
      return result;
    }

  }



  static{
     // This runs once at class initialisation, and the helper it calls has an empty body, so
     // loading the class sets no state.
     fpc_init_typed_consts_helper();
  }
  
  public static void fpc_init_typed_consts_helper()
  {
    
  }
  
}
