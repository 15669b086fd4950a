/*
 * Describes a client-side socket binding that adds a local port range to the base binding, kept as
 * two ints that are zero after construction. assign copies the base settings first and then copies
 * the range only when the source is also a client binding. create reaches the static
 * create__fpcvirtualclassmethod__ through a procedure variable, and that method builds a plain
 * instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElClientSocketBinding extends TElCustomSocketBinding
{
  protected int FPortRangeFrom;
  protected int FPortRangeTo;

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElClientSocketBinding()
  {
    super();
    FPortRangeFrom = 0;
    FPortRangeTo = 0;
  }
  
  @Override
  public void assign(TElCustomSocketBinding Source)
  {
    super.assign(Source);
    // When the source is another kind of binding, super.assign still copies the base part, but
    // this object keeps its own port range.
    if (Source instanceof TElClientSocketBinding)
    {
      FPortRangeFrom = ((TElClientSocketBinding) Source).FPortRangeFrom;
      FPortRangeTo = ((TElClientSocketBinding) Source).FPortRangeTo;
    }
  }

  // Dispatches to the virtual class constructor of the given class
  public static TElClientSocketBinding create(Class<?> cls)
  {
    // pv starts empty and receives a deep copy of the procedure variable bound to cls and the
    // method name. invoke then casts the result, so the called method must return a
    // TElClientSocketBinding.
    VirtualCreateProcVar pv = new VirtualCreateProcVar();
    new VirtualCreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElClientSocketBinding create__fpcvirtualclassmethod__(Class<?> cls)
  {
    TElClientSocketBinding result = new TElClientSocketBinding();
    return result;
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

  public int getPortRangeFrom() {
    return FPortRangeFrom;
  }

  public int getPortRangeTo() {
    return FPortRangeTo;
  }

  public void setPortRangeFrom(int value) {
    FPortRangeFrom = value;
  }

  public void setPortRangeTo(int value) {
    FPortRangeTo = value;
  }

  private static final class VirtualCreateProcVar extends FpcBaseProcVarType
  {
    public VirtualCreateProcVar()
    {
    }

    public VirtualCreateProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public VirtualCreateProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElClientSocketBinding invoke()
    {
      TElClientSocketBinding result = (TElClientSocketBinding) invokeObjectFunc(new Object[0]);
      return result;
    }
  }

}
