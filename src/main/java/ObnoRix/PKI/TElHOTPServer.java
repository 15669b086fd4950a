/*
 * Checks HOTP one-time passwords for users kept in a user storage. One shared generator field is
 * set to a user's key secret and password length, then produces candidate passwords for the user's
 * stored counter and up to FDelta counters after it. Both check methods overwrite that shared
 * generator, so calls on one server must not overlap. Neither check advances or saves the user's
 * counter.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElHOTPServer extends TElOTPServer
{
  TElHOTPPasswordGenerator FHOTPPasswordGenerator;
  
  /**
   * Throws if the storage is unset, empty, or has no matching user; otherwise reports whether
   * Password matches any counter in the window.
   */
  public final boolean isPasswordValid(String UserId, String Password) throws EElOTPError
  {
    boolean result = false;
    if (FOTPUserStorage == null)
      throw new EElOTPError("User storage is not set");
    
    if (FOTPUserStorage.getCount() == 0)
      throw new EElOTPError("User storage is empty");
    
    int Counter = -1;
    boolean FindUser = false;
    {
      int LastIndex = FOTPUserStorage.getCount() - 1;
      for (int i = 0; i <= LastIndex; i ++ )
      {
        // A user matches only if the id is equal and its class name is HOTPUser, and the first
        // match wins, so later duplicates are ignored.
        if ((system.fpc_unicodestr_compare_equal(FOTPUserStorage.getUsers(i).FUserID, UserId) == 0) && (system.fpc_unicodestr_compare_equal(TElOTPUser.getName((Class)FOTPUserStorage.getUsers(i).getClass()), "HOTPUser") == 0))
        {
          FHOTPPasswordGenerator.setPasswordLen( FOTPUserStorage.getUsers(i).FPasswordLen );
          FHOTPPasswordGenerator.setKeySecret( FOTPUserStorage.getUsers(i).FKeySecret );
          Counter = ((TElHOTPUser)FOTPUserStorage.getUsers(i)).FCounter;
          FindUser = true;
          break;
        }
      }
    }
    if (!FindUser)
      throw new EElOTPError("User is not found in storage");
    
    // With Counter 5 and FDelta 3, counters 5, 6, 7 and 8 are tried in turn. With FDelta 0 or
    // below, only 5 is tried.
    result = (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword( Counter ), Password) == 0);
    // try counters up to FDelta steps ahead of the stored one; those behind it are used already
    if ((!result) && (FDelta > 0))
    {
      {
        int MaxDelta = FDelta;
        for (int i = 1; i <= MaxDelta; i ++ )
        {
          if (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword( Counter + i ), Password) == 0)
          {
            result = true;
            break;
          }
          
        }
      }
    }
    return result;
  }
  
  /**
   * Skips the storage lookup and its errors; User must not be null. It uses the same counter
   * window as the lookup overload.
   */
  public final boolean isPasswordValid(TElHOTPUser User, String Password) throws EElOTPError
  {
    boolean result = false;
    int Counter = User.FCounter;
    FHOTPPasswordGenerator.setKeySecret( User.FKeySecret );
    FHOTPPasswordGenerator.setPasswordLen( User.FPasswordLen );
    result = (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword( Counter ), Password) == 0);
    // try counters up to FDelta steps ahead of the stored one; those behind it are used already
    if ((!result) && (FDelta > 0))
    {
      {
        int MaxDelta = FDelta;
        for (int i = 1; i <= MaxDelta; i ++ )
        {
          if (system.fpc_unicodestr_compare_equal(FHOTPPasswordGenerator.generatePassword( Counter + i ), Password) == 0)
          {
            result = true;
            break;
          }
          
        }
      }
    }
    return result;
  }

  public TElHOTPServer(TElOTPUserStorage OTPUserStorage)
  {
    super(OTPUserStorage);
    {
      // The empty secret and zero length are placeholders, since each check sets both before it
      // generates a password.
      byte [] KeySecret = SBUtils.emptyArray();
      int PasswordLength = 0;
      FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(KeySecret, PasswordLength);
    }
  }
  
  /**
   * The generator goes through an array slot so freeAndNil can store its result back into the
   * field before the base class is torn down.
   */
  public void Destroy()
  {
    {
      Object [] tempVar = new Object [] {FHOTPPasswordGenerator};
      SBUtils.freeAndNil(tempVar);
      FHOTPPasswordGenerator = (TElHOTPPasswordGenerator)tempVar[0];
    }
    super.Destroy();
  }

  
  /**
   * Looks up a static method named create__fpcvirtualclassmethod__ on class c and calls it on a
   * copy of the lookup, so a subclass that defines its own such method builds its own type.
   */
  public static TElHOTPServer create(Class<?> c, TElOTPUserStorage OTPUserStorage)
  {
    fpc_virtualclassmethod_pv_t176<TElHOTPServer> temp = (fpc_virtualclassmethod_pv_t176<TElHOTPServer>)(Object)(new fpc_virtualclassmethod_pv_t176<TElHOTPServer>(c, "create__fpcvirtualclassmethod__", 
        new Class[] {Class.class, TElOTPUserStorage.class}));
    fpc_virtualclassmethod_pv_t176<TElHOTPServer> pv = new fpc_virtualclassmethod_pv_t176<TElHOTPServer>();
    temp.fpcDeepCopy(pv);
    return pv.invoke(OTPUserStorage);
  }

  public static TElHOTPServer create__fpcvirtualclassmethod__(Class<?> c, TElOTPUserStorage OTPUserStorage)
  {
    TElHOTPServer result;
    result = new TElHOTPServer(OTPUserStorage);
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
   * Passes no storage to the base class, so the lookup overload throws if none is set later.
   */
  public TElHOTPServer()
  {
    FHOTPPasswordGenerator = new TElHOTPPasswordGenerator(SBUtils.emptyArray(), 0);
  }
  
  
  private static final class fpc_virtualclassmethod_pv_t176<TElHOTPServer> extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public final TElHOTPServer invoke(TElOTPUserStorage OTPUserStorage)
    {
      Object result = invokeObjectFunc(new Object[] {OTPUserStorage});
      return (TElHOTPServer)result;
    }
    
    public fpc_virtualclassmethod_pv_t176() { super(); }
    public fpc_virtualclassmethod_pv_t176(Object a, String b, Class[] c) { super(a, b, c); }
    public fpc_virtualclassmethod_pv_t176(TMethod tm) { super(tm); }
  };
  
}
