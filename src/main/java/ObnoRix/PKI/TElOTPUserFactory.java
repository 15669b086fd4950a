/*
 * Keeps an ordered list of TElOTPUser subclasses and creates a user from a type name, such as one
 * read from a stored Type attribute. The constructor registers TElHOTPUser and then TElTOTPUser;
 * createInstance walks the list in registration order, builds the first class whose getName equals
 * the name, and returns null when none does.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOTPUserFactory extends TObject
{
  public TElOTPUserFactory()
  {
    super();
    FRegisteredClasses = new ArrayList();
    registerDefaultClasses();
  }

  public void Destroy()
  {
    {
    Object [] _ref = new Object[] { FRegisteredClasses };
    SBUtils.freeAndNil(_ref);
    FRegisteredClasses = (ArrayList)_ref[0];
    }    ;
    super.Destroy();
  }

  ArrayList FRegisteredClasses;

  final void registerDefaultClasses()
  {
    registerClass(TElHOTPUser.class);
    registerClass(TElTOTPUser.class);
  }

  public final Class getRegisteredClass(int Index)
  {
    Class<? extends TElOTPUser> result = (Class) FRegisteredClasses.getItem(Index);
    return result;
  }
  
  public final int getRegisteredClassCount()
  {
    return FRegisteredClasses.getCount();
  }

  public final void registerClass(Class<? extends TElOTPUser> cls)
  {
    // Duplicates are not rejected; because createInstance stops at the first match, a later class
    // reporting an already registered name is never chosen.
    FRegisteredClasses.add_2(cls);
  }

  public final TElOTPUser createInstance(String Name)
  {
    TElOTPUser result = null;
    int I;
    Class<? extends TElOTPUser> Cls;

    {
      I = 0;
      while ( I < FRegisteredClasses.getCount() )
      {
        Cls = (Class)FRegisteredClasses.getItem(I);
        if (system.fpc_unicodestr_compare_equal(TElOTPUser.getName(Cls), Name) == 0)
        {
          result = TElOTPUser.create(Cls);
          return result;
        }
        I++;
      }
    }
    // Reached only when no registered class matched, so result is still null.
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
