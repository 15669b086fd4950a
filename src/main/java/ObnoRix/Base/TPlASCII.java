/*
 * Defines the US-ASCII charset on top of the table-based charset base class, giving it an alias
 * list, category, description and extra from-UCS byte data taken from a shared constant in
 * SBChSConvBase. The constructors forward Shift or NoInit to TPlTableCharset. The static create
 * overloads instead resolve create__fpcvirtualclassmethod__ on a passed class by name and
 * parameter types and call it through a private callable wrapper. Subclasses such as TPlARMSCII_8
 * reuse this behaviour and override only the strings.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlASCII extends TPlTableCharset
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public String getAliases()
  {
    // Comma-separated list; a subclass that overrides getAliases drops every name here.
    return "us-ascii,ansi_x3.4-1968,ANSI_X3.4-1986,ISO_646.irv:1991,ASCII,ISO646-US,us,IBM367,cp367,csASCII,iso-ir-6,20127";
  }
  
  @Override
  protected byte[] getAdditionalFromUCS()
  {
    // Fills the shared static constant on first use when its length is zero, then returns it
    // through TByteArrayConst.assign; the check runs on every call, and the constant is shared by
    // all instances and by subclasses that inherit this method.
    if (SBUtils.constLength(SBChSConvBase.ASCIIAdditionalFromUCS) == 0)
      TByteArrayConst.assign(SBUtils.bytesOfString("")).fpcDeepCopy(SBChSConvBase.ASCIIAdditionalFromUCS);
    return TByteArrayConst.assign(SBChSConvBase.ASCIIAdditionalFromUCS);
  }

  public TPlASCII()
  {
  }

  public TPlASCII(int Shift)
  {
    super(Shift);
  }

  public TPlASCII(boolean NoInit)
  {
    super(NoInit);
  }

  protected static boolean allowSerializationData(Class<?> aClass)
  {
    return TPlTableCharset.allowSerializationData(aClass);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> aClass)
  {
    return TPlTableCharset.allowSerializationData__fpcvirtualclassmethod__(aClass);
  }

  public static TPlASCII create(Class<?> aClass)
  {
    // The wrapper is bound to aClass and the name create__fpcvirtualclassmethod__ with a Class
    // parameter, deep-copied into tmpVar and then invoked, so a subclass passed as aClass can
    // supply its own factory as long as its result casts to TPlASCII.
    TPlASCII.__fpc_virtualclassmethod_pv_t323 tmpVar = new TPlASCII.__fpc_virtualclassmethod_pv_t323();
    (new TPlASCII.__fpc_virtualclassmethod_pv_t323(aClass, "create__fpcvirtualclassmethod__", Class.class)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke();
  }

  public static TPlASCII create(Class<?> aClass, int Shift)
  {
    // The Integer.TYPE argument type selects the Shift overload, and Shift is boxed into the
    // argument array at invoke.
    TPlASCII.__fpc_virtualclassmethod_pv_t333 tmpVar = new TPlASCII.__fpc_virtualclassmethod_pv_t333();
    (new TPlASCII.__fpc_virtualclassmethod_pv_t333(aClass, "create__fpcvirtualclassmethod__", Class.class,
            Integer.TYPE)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke(Shift);
  }

  public static TPlASCII create(Class<?> aClass, boolean NoInit)
  {
    TPlASCII.__fpc_virtualclassmethod_pv_t343 tmpVar = new TPlASCII.__fpc_virtualclassmethod_pv_t343();
    (new TPlASCII.__fpc_virtualclassmethod_pv_t343(aClass, "create__fpcvirtualclassmethod__", Class.class,
            Boolean.TYPE)).fpcDeepCopy(tmpVar);
    return tmpVar.invoke(NoInit);
  }

  public static TPlASCII create__fpcvirtualclassmethod__(Class<?> aClass)
  {
    // Ignores aClass and builds a TPlASCII with the default constructor.
    TPlASCII result = new TPlASCII();
    return result;
  }

  public static TPlASCII create__fpcvirtualclassmethod__(Class<?> aClass, int Shift)
  {
    TPlASCII result = new TPlASCII(Shift);
    return result;
  }

  public static TPlASCII create__fpcvirtualclassmethod__(Class<?> aClass, boolean NoInit)
  {
    TPlASCII result = new TPlASCII(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  @Override
  public String getCategory()
  {
    return "United States";
  }

  @Override
  public String getDescription()
  {
    return "US-ASCII (7 bit)";
  }


  private static final class __fpc_virtualclassmethod_pv_t323 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t323()
    {
    }

    public __fpc_virtualclassmethod_pv_t323(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t323(TMethod method)
    {
      super(method);
    }

    /**
     * Calls the bound method with no arguments and casts its result; the two wrappers below do the
     * same with one boxed int or boolean.
     */
    public final TPlASCII invoke()
    {
      TPlASCII result = (TPlASCII)invokeObjectFunc(new Object[0]);
      return result;
    }
  }

  private static final class __fpc_virtualclassmethod_pv_t333 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t333()
    {
    }

    public __fpc_virtualclassmethod_pv_t333(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t333(TMethod method)
    {
      super(method);
    }

    public final TPlASCII invoke(int Shift)
    {
      TPlASCII result = (TPlASCII)invokeObjectFunc(new Object[]{Shift});
      return result;
    }
  }

  private static final class __fpc_virtualclassmethod_pv_t343 extends FpcBaseProcVarType
  {
    public __fpc_virtualclassmethod_pv_t343()
    {
    }

    public __fpc_virtualclassmethod_pv_t343(Object instance, String methodName, Class<?> ... argTypes)
    {
      super(instance, methodName, argTypes);
    }

    public __fpc_virtualclassmethod_pv_t343(TMethod method)
    {
      super(method);
    }

    public final TPlASCII invoke(boolean NoInit)
    {
      TPlASCII result = (TPlASCII)invokeObjectFunc(new Object[]{NoInit});
      return result;
    }
  }
}
