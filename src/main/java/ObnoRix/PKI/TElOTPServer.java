/*
 * Holds the user store and a delta value for a one-time-password server built on TElOTPClass; the
 * class only stores and returns them through accessors. Instances come either from the
 * constructors or from create, which goes through a procedure-variable wrapper bound by name to
 * create__fpcvirtualclassmethod__ on the given class.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElOTPServer extends TElOTPClass
{
  public TElOTPServer(TElOTPUserStorage OTPUserStorage)
  {
    super();
    // The storage is held by reference, so changes made to it through other references are seen
    // here as well.
    FOTPUserStorage = OTPUserStorage;
  }

  public TElOTPServer()
  {
    super();
    FOTPUserStorage = null;
  }

  public void Destroy()
  {
    super.Destroy();
  }

  public final void setOTPUserStorage(TElOTPUserStorage Value)
  {
    // Reassigns only when the reference differs; either way the previous storage object is left as
    // it is.
    if (FOTPUserStorage != Value)
    {
       FOTPUserStorage = Value;
    }
  }

  /**
   * Delta is stored with no range check, so any int, including negatives, is kept as given.
   */
  protected int FDelta;

  protected TElOTPUserStorage FOTPUserStorage;

  public static TElOTPServer create(Class<?> c,TElOTPUserStorage OTPUserStorage) 
  {
    // The wrapper is bound to the method named create__fpcvirtualclassmethod__ with parameters
    // (Class, TElOTPUserStorage) for class c and copied into pv; invoke passes only the storage,
    // and the result is cast back to TElOTPServer.
    TElOTPServerCreateProc pv = new TElOTPServerCreateProc();
    ( new TElOTPServerCreateProc(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class,TElOTPUserStorage.class })).fpcDeepCopy(pv);
    return (TElOTPServer)((TElOTPServerCreateProc)pv).invoke(OTPUserStorage);
  }
  private static final class TElOTPServerCreateProc extends FpcBaseProcVarType
  {
    public TElOTPServerCreateProc()
    {
    }
    public TElOTPServerCreateProc(final Object inst,final String methodName,final Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }
    public TElOTPServerCreateProc(final TMethod meth)
    {
      super(meth);
    }
    public final TElOTPServer invoke(TElOTPUserStorage OTPUserStorage)
    {
      final TElOTPServer result = (TElOTPServer)invokeObjectFunc(new Object[] { OTPUserStorage });
      return result;
    }
  }

  public static TElOTPServer create__fpcvirtualclassmethod__(Class<?> c,TElOTPUserStorage OTPUserStorage) 
  {
    // Ignores c and always builds a plain TElOTPServer holding the given storage.
    TElOTPServer result = new TElOTPServer(OTPUserStorage);
    return result;

  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public int getDelta()
  {
    return FDelta;
  }

  public TElOTPUserStorage getOTPUserStorage()
  {
    return FOTPUserStorage;
  }

  public void setDelta(int newValue)
  {
    FDelta = newValue;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
