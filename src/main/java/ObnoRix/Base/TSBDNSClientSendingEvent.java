/*
 * Holds a callback that receives a sender and the TElDNSMessage request, bound from a Callback, a
 * named method or a TMethod. invoke forwards the pair in order through invokeObjectFunc and
 * returns nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientSendingEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsClientSendingEventCallback(
            TObject Sender, 
            TElDNSMessage Request);
    }

    public TSBDNSClientSendingEvent() {
    }

    /**
     * Both parameter types are class literals, so no Class.forName lookup and no checked exception
     * are needed to build the binding.
     */
    public TSBDNSClientSendingEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsClientSendingEventCallback", new Class[]{
            TObject.class,
            TElDNSMessage.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSClientSendingEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSClientSendingEvent(TMethod meth) {
        super(meth);
    }

    public final void invoke(TObject Sender, TElDNSMessage Request) {
        invokeObjectFunc(new Object[]{Sender, Request});
    }

}
