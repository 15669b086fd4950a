/*
 * Describes the ARMSCII-8 Armenian charset as a variant of the US-ASCII table charset: it supplies
 * its own alias, category and description strings and inherits everything else from TPlASCII,
 * including the extra from-UCS byte data. Instances come from the three constructors, which pass
 * Shift or NoInit straight to the superclass, or from the static create overloads. Those overloads
 * look up create__fpcvirtualclassmethod__ on a given class by name and parameter types and call it
 * through a private callable wrapper, so the class argument decides which factory runs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlARMSCII_8 extends TPlASCII
{
  static
  {
    // Runs once when the class is initialised; the helper's body is empty, so this has no effect.
    fpc_init_typed_consts_helper();
  }

  @Override
  public String getAliases()
  {
    // This single alias replaces the whole ASCII alias list inherited from TPlASCII rather than
    // adding to it.
    return "armscii-8";
  }
  
  public TPlARMSCII_8()
  {
  }

  public TPlARMSCII_8(int Shift)
  {
    super(Shift);
  }

  public TPlARMSCII_8(boolean NoInit)
  {
    super(NoInit);
  }

  protected static boolean allowSerializationData(Class<?> aClass)
  {
    return TPlASCII.allowSerializationData(aClass);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClass)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(aClass);
  }

  public static TPlARMSCII_8 create(Class<?> aClass)
  {
    // Binds a callable to create__fpcvirtualclassmethod__(Class) on aClass, copies it into tmpVar
    // and invokes it; the cast in invoke throws ClassCastException if the resolved method returns
    // anything other than a TPlARMSCII_8.
    TPlARMSCII_8.__fpc_virtualclassmethod_pv_t14 tmpVar = new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t14();
    (new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t14(aClass, "create__fpcvirtualclassmethod__", Class.class)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke();
  }

  public static TPlARMSCII_8 create(Class<?> aClass, int Shift)
  {
    // Same dispatch, but the Integer.TYPE parameter type in the lookup selects the Shift overload,
    // and Shift is passed on at invoke.
    TPlARMSCII_8.__fpc_virtualclassmethod_pv_t24 tmpVar = new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t24();
    (new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t24(aClass, "create__fpcvirtualclassmethod__", Class.class,
            Integer.TYPE)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke(Shift);
  }

  public static TPlARMSCII_8 create(Class<?> aClass, boolean NoInit)
  {
    TPlARMSCII_8.__fpc_virtualclassmethod_pv_t34 tmpVar = new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t34();
    (new TPlARMSCII_8.__fpc_virtualclassmethod_pv_t34(aClass, "create__fpcvirtualclassmethod__", Class.class,
            Boolean.TYPE)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke(NoInit);
  }

  public static TPlARMSCII_8 create__fpcvirtualclassmethod__(Class<?> aClass)
  {
    // Direct factory reached by the create overloads; aClass is ignored and a plain TPlARMSCII_8
    // is built.
    TPlARMSCII_8 result = new TPlARMSCII_8();
    return result;
  }

  public static TPlARMSCII_8 create__fpcvirtualclassmethod__(Class<?> aClass, int Shift)
  {
    TPlARMSCII_8 result = new TPlARMSCII_8(Shift);
    return result;
  }

  public static TPlARMSCII_8 create__fpcvirtualclassmethod__(Class<?> aClass, boolean NoInit)
  {
    TPlARMSCII_8 result = new TPlARMSCII_8(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public String getCategory()
  {
    return "South European";
  }

  @Override
  public String getDescription()
  {
    return "Armenian (ARMSCII-8)";
  }


  /**
   * Typed wrapper around the inherited proc-var call: invoke packs the arguments into an Object
   * array, calls invokeObjectFunc and casts the result, and the t24 and t34 wrappers differ only
   * in the one int or boolean they pack.
   */
  private static final class __fpc_virtualclassmethod_pv_t14 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t14()
    {
    }

    public __fpc_virtualclassmethod_pv_t14(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t14(TMethod method)
    {
      super(method);
    }

    public final TPlARMSCII_8 invoke()
    {
      TPlARMSCII_8 result = (TPlARMSCII_8)invokeObjectFunc(new Object[0]);
      return result;
    }
  }

  private static final class __fpc_virtualclassmethod_pv_t24 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t24()
    {
    }

    public __fpc_virtualclassmethod_pv_t24(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t24(TMethod method)
    {
      super(method);
    }

    public final TPlARMSCII_8 invoke(int Shift)
    {
      TPlARMSCII_8 result = (TPlARMSCII_8)invokeObjectFunc(new Object[]{Shift});
      return result;
    }
  }

  private static final class __fpc_virtualclassmethod_pv_t34 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t34()
    {
    }

    public __fpc_virtualclassmethod_pv_t34(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t34(TMethod method)
    {
      super(method);
    }

    public final TPlARMSCII_8 invoke(boolean NoInit)
    {
      TPlARMSCII_8 result = (TPlARMSCII_8)invokeObjectFunc(new Object[]{NoInit});
      return result;
    }
  }
}
