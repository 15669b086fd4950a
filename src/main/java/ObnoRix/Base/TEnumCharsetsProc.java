/*
 * Wraps a callback that takes a charset's category, description, name, aliases and a user value
 * and returns a boolean. It can be built from an object with a method name and signature, from a
 * TMethod, or from a Callback implementation bound by its method name.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TEnumCharsetsProc extends FpcBaseProcVarType {
  public TEnumCharsetsProc() {
    super();
  }
  
  public TEnumCharsetsProc(Object _oAlt, String _sName, Class[] _cSig) {
    super(_oAlt, _sName, _cSig);
  }

  public TEnumCharsetsProc(TMethod _pm) {
    super(_pm);
  }
  
  public interface Callback {
    boolean tEnumCharsetsProcCallback(String Category,  String Description,  String Name,  String Aliases,
      Object UserData); }
      
  public TEnumCharsetsProc(Callback intf)
      { super(intf, "tEnumCharsetsProcCallback", new Class[]{ String.class,
       String.class,  String.class,  String.class,  Object.class}); }

    public final boolean invoke(String Category,  String Description,  String Name,  String Aliases,Object UserData) {
      // Passes the five values in order and unboxes the Boolean result; a null result would throw
      // here.
      return ((Boolean)invokeObjectFunc(new Object[]{ Category, Description, Name, Aliases, UserData})).booleanValue();
    }
    
}
