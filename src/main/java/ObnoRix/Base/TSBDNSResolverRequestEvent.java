/*
 * Holds a DNS resolver request callback taking a sender and the outgoing TElDNSMessage, bound from
 * a Callback, a named method or a TMethod. invoke hands both to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverRequestEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsResolverRequestEventCallback(
            TObject Sender, 
            TElDNSMessage Request);
    }

    public TSBDNSResolverRequestEvent() {
    }

    public TSBDNSResolverRequestEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsResolverRequestEventCallback", new Class[]{
            TObject.class,
            TElDNSMessage.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSResolverRequestEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSResolverRequestEvent(TMethod meth) {
        super(meth);
    }

    /**
     * The message object itself goes into the array, so the handler works on the caller's request
     * instance rather than a separate one.
     */
    public final void invoke(TObject Sender, TElDNSMessage Request) {
        invokeObjectFunc(new Object[]{Sender, Request});
    }

}
