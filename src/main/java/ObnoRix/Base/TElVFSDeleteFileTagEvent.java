/*
 * Wraps a callback that takes a sender, a path and a tag name and returns an int, so it can be
 * stored and fired as an event. It can be built empty, from an object with a method name and
 * parameter types, from a TMethod, or from a Callback. invoke passes its three arguments to
 * invokeObjectFunc and unboxes the result as an Integer.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSDeleteFileTagEvent extends FpcBaseProcVarType
{

    // Methods
    public interface Callback
    {
      int tElVFSDeleteFileTagEventCallback(
          TObject Sender, String Path, String TagName);
    }

    public TElVFSDeleteFileTagEvent() { super(); }
    public TElVFSDeleteFileTagEvent(Object inst, String methName, Class[] paramTypes)
    {
      super(inst,methName,paramTypes);
    }

    public TElVFSDeleteFileTagEvent(TMethod meth) { super(meth); }

    // Invokes the procedural variable.
    public final int invoke(TObject Sender, String Path, String TagName
                      ) { return (Integer)invokeObjectFunc(new Object[] { Sender,Path,TagName});}


    public TElVFSDeleteFileTagEvent(final Callback __intf)
    {

      // The name and class list match the Callback method's signature exactly, in order; invoke
      // then casts the return value to Integer.
      super(__intf,"tElVFSDeleteFileTagEventCallback",new Class[] { TObject.class,
                     String.class, String.class });
    }

}
