/*
 * Describes a KOI8-R character set on top of TPlASCII by overriding its alias, category and
 * description getters, and adds static factories for the class. Each create overload binds a
 * procedure variable to the matching create__fpcvirtualclassmethod__ on the given class and
 * deep-copies it into a fresh variable. It then invokes that copy and casts the result back to
 * TPlKOI8R. The three constructor shapes (none, int Shift, boolean NoInit) each have their own
 * procedure-variable class, factory and construction method, so the three paths never share state.
 * The static initializer calls fpc_init_typed_consts_helper once, when the class is initialized.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public  class TPlKOI8R extends TPlASCII
{
  @Override
  public String getAliases()
  {
    // Every alias sits in one comma-separated string with no spaces; here the first entry is
    // koi8-r and the last is 20866.
    return "koi8-r,csKOI8R,koi,koi8,koi8r,20866";
  }

  @Override
  public String getCategory()
  {
    return "Cyrillic";
  }

  @Override
  public String getDescription()
  {
    return "Cyrillic (KOI8-R)";
  }

  /**
   * Adds no rule of its own: the answer is whatever TPlASCII.allowSerializationData gives for the
   * same cls.
   */
  protected static boolean allowSerializationData(Class<?> cls)
  {
    return TPlASCII.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
  }

  public TPlKOI8R()
  {
  }

  public TPlKOI8R(int Shift)
  {
    super(Shift);
  }

  public TPlKOI8R(boolean NoInit)
  {
    super(NoInit);
  }

  private static final class ProcVarNoArg extends FpcBaseProcVarType
  {

    public ProcVarNoArg()
    {
    }
    
    public ProcVarNoArg(Object inst, String methodName, Class [] argsDecl)
    {
      super(inst, methodName, argsDecl);
    }

    public ProcVarNoArg(TMethod meth)
    {
      super(meth);
    }

    public final TPlKOI8R invoke(  )
    {
      TPlKOI8R result;
      Object [] _aArgs = new Object[]{  };
      result = (TPlKOI8R) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8R create(Class<?> cls)
  {
    ProcVarNoArg _fpc_class_var = new ProcVarNoArg();
    // The target is named by a string plus its parameter types, and this Class[] must match
    // create__fpcvirtualclassmethod__(Class) exactly; because the name is a string, renaming or
    // re-typing that method is not caught at compile time, only when this runs.
    ProcVarNoArg _fpc_method_var = new ProcVarNoArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    // The bound variable is deep-copied into the empty one, and the call on the next line goes
    // through that copy, not through the bound variable itself.
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke();
  }

  /**
   * The object built here is always a TPlKOI8R from the no-argument constructor, whichever class
   * is passed in.
   */
  public static TPlKOI8R create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlKOI8R result;
    result = new TPlKOI8R();
    return result;
  }

  private static final class ProcVarIntArg extends FpcBaseProcVarType
  {

    public ProcVarIntArg()
    {
    }
    
    public ProcVarIntArg(Object inst, String methodName, Class [] argsDecl)
    {
      super(inst, methodName, argsDecl);
    }

    public ProcVarIntArg(TMethod meth)
    {
      super(meth);
    }

    public final TPlKOI8R invoke( int Shift )
    {
      TPlKOI8R result;
      // Shift is autoboxed to Integer in the argument array, matching the Integer.TYPE slot
      // declared in create(Class, int).
      Object [] _aArgs = new Object[]{ Shift  };
      result = (TPlKOI8R) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8R create(Class<?> cls, int Shift)
  {
    ProcVarIntArg _fpc_class_var = new ProcVarIntArg();
    ProcVarIntArg _fpc_method_var = new ProcVarIntArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(Shift);
  }

  public static TPlKOI8R create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlKOI8R result;
    result = new TPlKOI8R(Shift);
    return result;
  }

  private static final class ProcVarBoolArg extends FpcBaseProcVarType
  {

    public ProcVarBoolArg()
    {
    }
    
    public ProcVarBoolArg(Object inst, String methodName, Class [] argsDecl)
    {
      super(inst, methodName, argsDecl);
    }

    public ProcVarBoolArg(TMethod meth)
    {
      super(meth);
    }

    public final TPlKOI8R invoke( boolean NoInit )
    {
      TPlKOI8R result;
      Object [] _aArgs = new Object[]{ NoInit  };
      result = (TPlKOI8R) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8R create(Class<?> cls, boolean NoInit)
  {
    ProcVarBoolArg _fpc_class_var = new ProcVarBoolArg();
    ProcVarBoolArg _fpc_method_var = new ProcVarBoolArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Boolean.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(NoInit);
  }

  public static TPlKOI8R create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlKOI8R result;
    result = new TPlKOI8R(NoInit);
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
