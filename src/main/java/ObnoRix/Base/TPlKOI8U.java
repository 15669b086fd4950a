/*
 * Provides the KOI8-U character set as a TPlASCII subclass, overriding its alias string, category
 * and description. The create overloads do not call constructors directly. Each one binds a
 * procedure variable to create__fpcvirtualclassmethod__ with matching parameter types, deep-copies
 * it into a blank variable and invokes the copy. The invoked method constructs the object, and the
 * result is cast to TPlKOI8U. The no-argument, int Shift and boolean NoInit shapes each keep their
 * own nested procedure-variable class. fpc_init_typed_consts_helper is run once at class
 * initialization.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public  class TPlKOI8U extends TPlASCII
{
  @Override
  public String getAliases()
  {
    // Comma-separated aliases without spaces: koi8-u first, 21866 last, four entries in all.
    return "koi8-u,csKOI8U,koi8u,21866";
  }

  @Override
  public String getCategory()
  {
    // Returns the same category string as the KOI8-R, KOI8-RU and KOI8-T classes.
    return "Cyrillic";
  }

  @Override
  public String getDescription()
  {
    return "Cyrillic/Ukrainian (KOI8-U)";
  }

  protected static boolean allowSerializationData(Class<?> cls)
  {
    // No rule of its own; the answer is TPlASCII's for the same cls.
    return TPlASCII.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
  }

  public TPlKOI8U()
  {
  }

  public TPlKOI8U(int Shift)
  {
    super(Shift);
  }

  public TPlKOI8U(boolean NoInit)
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

    public final TPlKOI8U invoke(  )
    {
      TPlKOI8U result;
      Object [] _aArgs = new Object[]{  };
      result = (TPlKOI8U) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8U create(Class<?> cls)
  {
    ProcVarNoArg _fpc_class_var = new ProcVarNoArg();
    ProcVarNoArg _fpc_method_var = new ProcVarNoArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke();
  }

  public static TPlKOI8U create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlKOI8U result;
    result = new TPlKOI8U();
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

    public final TPlKOI8U invoke( int Shift )
    {
      TPlKOI8U result;
      // Shift is boxed to Integer so it fits the Object[] passed to invokeObjectFunc; the declared
      // Integer.TYPE in create(Class, int) is what lets it reach the int parameter.
      Object [] _aArgs = new Object[]{ Shift  };
      result = (TPlKOI8U) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8U create(Class<?> cls, int Shift)
  {
    ProcVarIntArg _fpc_class_var = new ProcVarIntArg();
    // Class plus the primitive int must match create__fpcvirtualclassmethod__(Class, int) exactly,
    // since the method is found by its string name.
    ProcVarIntArg _fpc_method_var = new ProcVarIntArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE});
    // The deep copy fills the unbound variable, and the following invoke goes through it.
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(Shift);
  }

  public static TPlKOI8U create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlKOI8U result;
    result = new TPlKOI8U(Shift);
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

    public final TPlKOI8U invoke( boolean NoInit )
    {
      TPlKOI8U result;
      Object [] _aArgs = new Object[]{ NoInit  };
      result = (TPlKOI8U) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8U create(Class<?> cls, boolean NoInit)
  {
    ProcVarBoolArg _fpc_class_var = new ProcVarBoolArg();
    ProcVarBoolArg _fpc_method_var = new ProcVarBoolArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Boolean.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(NoInit);
  }

  /**
   * Always yields a TPlKOI8U, handing NoInit unchanged to TPlASCII through the boolean
   * constructor.
   */
  public static TPlKOI8U create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlKOI8U result;
    result = new TPlKOI8U(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Runs once when the class is initialized, calling fpc_init_typed_consts_helper.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }
}
