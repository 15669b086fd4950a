/*
 * Wraps a callback that takes a sender, a path, a tag name and a TSBString for the tag value, and
 * returns an int, so it can be stored and fired as an event. It can be built empty, from an object
 * with a method name and parameter types, from a TMethod, or from a Callback. invoke forwards its
 * four arguments to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSReadFileTagEvent  extends FpcBaseProcVarType
{
    // Methods
    public interface Callback
    {
      int tElVFSReadFileTagEventCallback(
          TObject Sender, String Path, String TagName, TSBString
            TagValue);
    }

    public TElVFSReadFileTagEvent() { super(); }
    public TElVFSReadFileTagEvent(Object inst, String methName, Class[] paramTypes)
    {
      super(inst,methName,paramTypes);
    }

    public TElVFSReadFileTagEvent(TMethod meth) { super(meth); }

    // Invokes the procedural variable.
    public final int invoke(TObject Sender, String Path, String TagName,
                            TSBString TagValue
                      ){
              // The boxed result must be an Integer, or the cast throws ClassCastException.
              return (Integer)invokeObjectFunc(new Object[] { Sender,Path,TagName,TagValue});
    }

    public TElVFSReadFileTagEvent(final Callback __intf)
    {

      // The class list must give the Callback method's four parameter types in order, with
      // TSBString last.
      super(__intf,"tElVFSReadFileTagEventCallback",new Class[] { TObject.class,
                     String.class, String.class, TSBString.class });
    }

}
