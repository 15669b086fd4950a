/*
 * Holds a DNS client timeout callback that gets a sender and a boolean array, bound from a
 * Callback, a named method or a TMethod. invoke hands both to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSClientTimeoutEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsClientTimeoutEventCallback(
            TObject Sender, 
            boolean[] Wait);
    }

    public TSBDNSClientTimeoutEvent() {
    }

    public TSBDNSClientTimeoutEvent(Callback callback) throws ClassNotFoundException {
        // "[Z" is the JVM name for boolean[]; resolving it with Class.forName is why this
        // constructor declares ClassNotFoundException.
        new FpcBaseProcVarType(callback, "tsbdnsClientTimeoutEventCallback", new Class[]{
            TObject.class,
            Class.forName("[Z")
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSClientTimeoutEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSClientTimeoutEvent(TMethod meth) {
        super(meth);
    }

    /**
     * Wait is passed as the same array object, so a value the callback writes into an element is
     * visible to the caller once invoke returns.
     */
    public final void invoke(TObject Sender, boolean[] Wait) {
        invokeObjectFunc(new Object[]{Sender, Wait});
    }

}
