/*
 * Registers the KOI8-T character set as a TPlASCII subclass with a single alias, the Cyrillic
 * category and a description. Construction goes through static create overloads, one per
 * constructor shape. Each overload points a procedure variable at create__fpcvirtualclassmethod__
 * with matching parameter types, deep-copies it into an unbound variable and invokes that copy.
 * The construction methods call the plain constructors, which forward Shift or NoInit to TPlASCII
 * untouched. fpc_init_typed_consts_helper runs once from the static initializer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public  class TPlKOI8T extends TPlASCII
{
  @Override
  public String getAliases()
  {
    // Only one alias, so the string holds no comma.
    return "koi8-t";
  }

  @Override
  public String getCategory()
  {
    return "Cyrillic";
  }

  @Override
  public String getDescription()
  {
    return "Cyrillic/Tajik (KOI8-T)";
  }

  protected static boolean allowSerializationData(Class<?> cls)
  {
    return TPlASCII.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    // Shares the parent's answer: the result is TPlASCII's
    // allowSerializationData__fpcvirtualclassmethod__ for the same cls.
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
  }

  public TPlKOI8T()
  {
  }

  public TPlKOI8T(int Shift)
  {
    super(Shift);
  }

  public TPlKOI8T(boolean NoInit)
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

    public final TPlKOI8T invoke(  )
    {
      TPlKOI8T result;
      // An empty argument array matches the no-argument invoke; invokeObjectFunc receives zero
      // arguments and the result is cast to TPlKOI8T.
      Object [] _aArgs = new Object[]{  };
      result = (TPlKOI8T) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8T create(Class<?> cls)
  {
    ProcVarNoArg _fpc_class_var = new ProcVarNoArg();
    // Names the target by string with parameter types {Class}; a mismatch with
    // create__fpcvirtualclassmethod__(Class) would surface only when this runs.
    ProcVarNoArg _fpc_method_var = new ProcVarNoArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    // Copies the bound variable into the blank one; invoke is then called on that copy.
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke();
  }

  /**
   * The result is always a TPlKOI8T from the no-argument constructor, whichever class is passed
   * in.
   */
  public static TPlKOI8T create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlKOI8T result;
    result = new TPlKOI8T();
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

    public final TPlKOI8T invoke( int Shift )
    {
      TPlKOI8T result;
      Object [] _aArgs = new Object[]{ Shift  };
      result = (TPlKOI8T) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8T create(Class<?> cls, int Shift)
  {
    ProcVarIntArg _fpc_class_var = new ProcVarIntArg();
    ProcVarIntArg _fpc_method_var = new ProcVarIntArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(Shift);
  }

  public static TPlKOI8T create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlKOI8T result;
    result = new TPlKOI8T(Shift);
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

    public final TPlKOI8T invoke( boolean NoInit )
    {
      TPlKOI8T result;
      Object [] _aArgs = new Object[]{ NoInit  };
      result = (TPlKOI8T) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8T create(Class<?> cls, boolean NoInit)
  {
    ProcVarBoolArg _fpc_class_var = new ProcVarBoolArg();
    // Boolean.TYPE is the primitive boolean, pairing this lookup with
    // create__fpcvirtualclassmethod__(Class, boolean) below.
    ProcVarBoolArg _fpc_method_var = new ProcVarBoolArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Boolean.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(NoInit);
  }

  public static TPlKOI8T create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlKOI8T result;
    result = new TPlKOI8T(NoInit);
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * Executes once, when the JVM initializes TPlKOI8T, before any create call on this class can
   * run.
   */
  static 
  {
    fpc_init_typed_consts_helper();
  }
}
