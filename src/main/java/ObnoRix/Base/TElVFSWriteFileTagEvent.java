/*
 * Wraps a callback that takes a sender, a path, a tag name and a tag value, all strings apart from
 * the sender, and returns an int. It can be built empty, from an object with a method name and
 * parameter types, from a TMethod, or from a Callback. invoke forwards the four arguments to
 * invokeObjectFunc and unboxes the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElVFSWriteFileTagEvent extends FpcBaseProcVarType
{
    // Methods
    public interface Callback
    {
      int tElVFSWriteFileTagEventCallback(
          TObject Sender, String Path, String TagName, String TagValue);
    }

    public TElVFSWriteFileTagEvent() { super(); }
    public TElVFSWriteFileTagEvent(Object inst, String methName, Class[] paramTypes)
    {
      super(inst,methName,paramTypes);
    }

    public TElVFSWriteFileTagEvent(TMethod meth) { super(meth); }

    // Invokes the procedural variable.
    public final int invoke(TObject Sender, String Path, String TagName,
                            String TagValue
                      ) { return (Integer)invokeObjectFunc(new Object[] { Sender,Path,TagName,TagValue}); }

    public TElVFSWriteFileTagEvent(final Callback __intf)
    {
      // The name and the four String-typed parameters must match the Callback method exactly, in
      // order.
      super(__intf,"tElVFSWriteFileTagEventCallback",new Class[] { TObject.class,
                     String.class, String.class, String.class });
    }

}
