/*
 * Holds a DNS resolver response callback taking a sender and the received TElDNSMessage, bound
 * from a Callback, a named method or a TMethod. invoke hands both to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverResponseEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsResolverResponseEventCallback(
            TObject Sender, 
            TElDNSMessage Response);
    }

    public TSBDNSResolverResponseEvent() {
    }

    public TSBDNSResolverResponseEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsResolverResponseEventCallback", new Class[]{
            TObject.class,
            TElDNSMessage.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSResolverResponseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSResolverResponseEvent(TMethod meth) {
        super(meth);
    }

    /**
     * Nothing is returned, so the handler can only act on the Response object it is given.
     */
    public final void invoke(TObject Sender, TElDNSMessage Response) {
        invokeObjectFunc(new Object[]{Sender, Response});
    }

}
