/*
 * Produces counter-based one-time passwords on the client side by delegating to one
 * TElHOTPPasswordGenerator held in FHOTPPasswordGenerator. The two-argument constructor builds
 * that generator from the key and the password length stored by the base class. getPassword copies
 * the inherited FKeySecret and FPasswordLen into the generator before every call, so changes made
 * to them after construction still apply. create dispatches by name to the static
 * create__fpcvirtualclassmethod__ of the class passed in, and Destroy frees the generator before
 * the base cleanup.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TMethod;

public class TElHOTPClient extends TElOTPClient
{
  TElHOTPPasswordGenerator FHOTPPasswordGenerator;
  
  /**
   * The counter is neither stored nor advanced here, so the caller must track which value to pass
   * next; the same key, length and counter always reach the generator in the same form.
   */
  public final String getPassword(int Counter) throws EElOTPError
  {
    String result = "";
    FHOTPPasswordGenerator.setKeySecret(FKeySecret);
    FHOTPPasswordGenerator.setPasswordLen(FPasswordLen);
    result = FHOTPPasswordGenerator.generatePassword(Counter);
    return result;
  }
  
  public TElHOTPClient(byte[] KeySecret, int PasswordLength)
  {
    super(KeySecret, PasswordLength);
    // default hash algorithm identifier
    FHashAlgorithm = 29441;
    // Uses getPasswordLen() rather than PasswordLength, so the generator gets the length as the
    // base constructor stored it.
    FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, getPasswordLen());
  }
  
  public void Destroy()
  {
    {
      Object [] tempVar = new Object [] {FHOTPPasswordGenerator};
      // freeAndNil takes a one-element array so that it can replace the reference; reading
      // tempVar[0] back stores the result in the field.
      SBUtils.freeAndNil(tempVar);
      FHOTPPasswordGenerator = (TElHOTPPasswordGenerator)tempVar[0];
    }
    super.Destroy();
  }

  
  public static TElHOTPClient create(Class<?> c, byte[] KeySecret, int PasswordLength)
    throws ClassNotFoundException
  {
    // Finds create__fpcvirtualclassmethod__ on class c by name with the signature (Class, byte[],
    // int), copies the method wrapper into pv, and invokes it with the key and length.
    fpc_virtualclassmethod_pv_t32<TElHOTPClient> temp = (fpc_virtualclassmethod_pv_t32<TElHOTPClient>)(Object)(new fpc_virtualclassmethod_pv_t32<TElHOTPClient>(c, "create__fpcvirtualclassmethod__", 
        new Class[] {Class.class, Class.forName("[B"), Integer.TYPE}));
    fpc_virtualclassmethod_pv_t32<TElHOTPClient> pv = new fpc_virtualclassmethod_pv_t32<TElHOTPClient>();
    temp.fpcDeepCopy(pv);
    return pv.invoke(KeySecret, PasswordLength);
  }

  public static TElHOTPClient create__fpcvirtualclassmethod__(Class<?> c, byte[] KeySecret, int PasswordLength)
  {
    TElHOTPClient result;
    result = new TElHOTPClient(KeySecret, PasswordLength);
    return result;
  }


  static public void fpc_init_typed_consts_helper()
  {
  }
  
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * This constructor leaves FHOTPPasswordGenerator null, so getPassword needs an instance built by
   * the two-argument constructor.
   */
  public TElHOTPClient()
  {
  }
  
  
  private static final class fpc_virtualclassmethod_pv_t32<TElHOTPClient> extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public final TElHOTPClient invoke(byte[] KeySecret, int PasswordLength)
    {
      Object result = invokeObjectFunc(new Object[] {KeySecret, Integer.valueOf(PasswordLength)});
      return (TElHOTPClient)result;
    }
    
    public fpc_virtualclassmethod_pv_t32() { super(); }
    public fpc_virtualclassmethod_pv_t32(Object a, String b, Class[] c) { super(a, b, c); }
    public fpc_virtualclassmethod_pv_t32(TMethod tm) { super(tm); }
  };
  
}
