/*
 * Holds a DNS resolver error callback that gets a sender, an int error code and a message string.
 * It is bound from a Callback, a named method or a TMethod. invoke forwards the three values in
 * order to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverErrorEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsResolverErrorEventCallback(
            TObject Sender, 
            int ErrorCode, 
            String ErrorMessage);
    }

    public TSBDNSResolverErrorEvent() {
    }

    public TSBDNSResolverErrorEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsResolverErrorEventCallback", new Class[]{
            TObject.class,
            int.class,
            String.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSResolverErrorEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSResolverErrorEvent(TMethod meth) {
        super(meth);
    }

    /**
     * ErrorCode is autoboxed to Integer in the Object array, which matches the int.class entry
     * used when binding from a Callback.
     */
    public final void invoke(TObject Sender, int ErrorCode, String ErrorMessage) {
        invokeObjectFunc(new Object[]{Sender, ErrorCode, ErrorMessage});
    }

}
