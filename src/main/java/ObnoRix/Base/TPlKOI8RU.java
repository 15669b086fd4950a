/*
 * Defines the KOI8-RU character set as a TPlASCII subclass that supplies its own alias list,
 * category and description. Each static create overload resolves create__fpcvirtualclassmethod__
 * through a procedure variable of the matching shape. It deep-copies that variable into a blank
 * one and invokes the copy, so the result is produced by the same-shaped construction method and
 * cast to TPlKOI8RU. The no-argument, int Shift and boolean NoInit paths each use a separate
 * nested procedure-variable class. Class initialization runs fpc_init_typed_consts_helper once.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public  class TPlKOI8RU extends TPlASCII
{
  @Override
  public String getAliases()
  {
    // Three comma-separated aliases with no spaces; koi8-ru comes first.
    return "koi8-ru,csKOI8RU,koi8ru";
  }

  @Override
  public String getCategory()
  {
    return "Cyrillic";
  }

  @Override
  public String getDescription()
  {
    return "Cyrillic/Russian-Belarusian-Ukrainian (KOI8-RU)";
  }

  protected static boolean allowSerializationData(Class<?> cls)
  {
    // Delegates wholly to TPlASCII, so this class allows exactly what its parent allows for cls.
    return TPlASCII.allowSerializationData(cls);
  }

  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> cls)
  {
    return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(cls);
  }

  public TPlKOI8RU()
  {
  }

  public TPlKOI8RU(int Shift)
  {
    super(Shift);
  }

  public TPlKOI8RU(boolean NoInit)
  {
    super(NoInit);
  }

  /**
   * invoke packs its arguments, none here, into an Object[] for invokeObjectFunc; if the bound
   * method returns anything other than a TPlKOI8RU, the cast raises ClassCastException.
   */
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

    public final TPlKOI8RU invoke(  )
    {
      TPlKOI8RU result;
      Object [] _aArgs = new Object[]{  };
      result = (TPlKOI8RU) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8RU create(Class<?> cls)
  {
    ProcVarNoArg _fpc_class_var = new ProcVarNoArg();
    ProcVarNoArg _fpc_method_var = new ProcVarNoArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke();
  }

  public static TPlKOI8RU create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TPlKOI8RU result;
    result = new TPlKOI8RU();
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

    public final TPlKOI8RU invoke( int Shift )
    {
      TPlKOI8RU result;
      Object [] _aArgs = new Object[]{ Shift  };
      result = (TPlKOI8RU) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8RU create(Class<?> cls, int Shift)
  {
    ProcVarIntArg _fpc_class_var = new ProcVarIntArg();
    // The Class[] lists Class then the primitive int, which must line up with
    // create__fpcvirtualclassmethod__(Class, int) below for the string-named lookup to reach it.
    ProcVarIntArg _fpc_method_var = new ProcVarIntArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Integer.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(Shift);
  }

  /**
   * Always builds a TPlKOI8RU, passing Shift unchanged to the TPlASCII constructor.
   */
  public static TPlKOI8RU create__fpcvirtualclassmethod__(Class<?> cls, int Shift)
  {
    TPlKOI8RU result;
    result = new TPlKOI8RU(Shift);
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

    public final TPlKOI8RU invoke( boolean NoInit )
    {
      TPlKOI8RU result;
      // NoInit is autoboxed to Boolean here, matching the Boolean.TYPE entry declared in
      // create(Class, boolean).
      Object [] _aArgs = new Object[]{ NoInit  };
      result = (TPlKOI8RU) invokeObjectFunc(_aArgs);
      return result;
    }

  }

  public static TPlKOI8RU create(Class<?> cls, boolean NoInit)
  {
    ProcVarBoolArg _fpc_class_var = new ProcVarBoolArg();
    ProcVarBoolArg _fpc_method_var = new ProcVarBoolArg(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, java.lang.Boolean.TYPE});
    _fpc_method_var.fpcDeepCopy(_fpc_class_var);
    return _fpc_class_var.invoke(NoInit);
  }

  public static TPlKOI8RU create__fpcvirtualclassmethod__(Class<?> cls, boolean NoInit)
  {
    TPlKOI8RU result;
    result = new TPlKOI8RU(NoInit);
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
