/*
 * Holds a callable target that receives a sender, a request stream and a reply stream, and returns
 * a boolean.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

@SuppressWarnings("all")
public final class TSBTimestampNeededEvent extends FpcBaseProcVarType {
  public static interface Callback {
    public boolean tsbTimestampNeededEventCallback(TObject Sender, TElStream RequestStream, TElStream ReplyStream);
  }

  public TSBTimestampNeededEvent() {
    super();
  }

  public TSBTimestampNeededEvent(TSBTimestampNeededEvent.Callback intf) {
    super(intf, "tsbTimestampNeededEventCallback", new Class[] {TObject.class, TElStream.class, TElStream.class});
  }

  public TSBTimestampNeededEvent(Object inst, String methodName, Class[] argTypes) {
    super(inst, methodName, argTypes);
  }

  public TSBTimestampNeededEvent(TMethod meth) {
    super(meth);
  }

  public final boolean invoke(TObject Sender, TElStream RequestStream, TElStream ReplyStream) {
    // Both TElStream references are passed unchanged, so anything the target writes to either
    // stream is visible to the caller. The boolean result is unboxed from the returned Object.
    return (Boolean) invokeObjectFunc(new Object[] {Sender, RequestStream, ReplyStream});
  }
}
