/*
 * Holds a DNS resolve callback: a sender, the host name, a TElDNSResourceRecordSet response, an
 * int result and a byte security status. It is bound from a Callback, a named method or a TMethod.
 * invoke boxes the primitives and forwards all five in order through invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolveEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsResolveEventCallback(
            TObject Sender, 
            String HostName, 
            TElDNSResourceRecordSet Response, 
            int ResolveResult, 
            byte SecurityStatus);
    }

    public TSBDNSResolveEvent() {
    }

    public TSBDNSResolveEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsResolveEventCallback", new Class[]{
            TObject.class,
            String.class,
            TElDNSResourceRecordSet.class,
            int.class,
            byte.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSResolveEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSResolveEvent(TMethod meth) {
        super(meth);
    }

    /**
     * SecurityStatus is a signed byte, so a status of 200 reaches the handler as -56, and
     * SecurityStatus & 0xFF gives back 200; ResolveResult is passed as an int.
     */
    public final void invoke(TObject Sender, String HostName, TElDNSResourceRecordSet Response, int ResolveResult, byte SecurityStatus) {
        SecurityStatus = (byte) (((SecurityStatus & 0xFF) & 0xFF) & 0xFF);
        invokeObjectFunc(new Object[]{Sender, HostName, Response, ResolveResult, SecurityStatus});
    }

}
