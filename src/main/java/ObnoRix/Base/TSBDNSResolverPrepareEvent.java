/*
 * Holds a callback run before a DNS resolver query, with server name, address, port, query
 * criteria and a TSBDNSResourceType. It is bound from a Callback, a named method or a TMethod.
 * invoke forwards these six values in declared order to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSResolverPrepareEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsResolverPrepareEventCallback(
            TObject Sender, 
            String ServerName, 
            String ServerAddress, 
            short ServerPort, 
            String Criteria, 
            TSBDNSResourceType InfoType);
    }

    public TSBDNSResolverPrepareEvent() {
    }

    public TSBDNSResolverPrepareEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbdnsResolverPrepareEventCallback", new Class[]{
            TObject.class,
            String.class,
            String.class,
            short.class,
            String.class,
            TSBDNSResourceType.class
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSResolverPrepareEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSResolverPrepareEvent(TMethod meth) {
        super(meth);
    }

    /**
     * ServerPort is a signed short, so port 53 passes unchanged but 65535 arrives as -1.
     * ServerPort & 0xFFFF gives the unsigned port; ServerPort is boxed to Short to match
     * short.class.
     */
    public final void invoke(TObject Sender, String ServerName, String ServerAddress, short ServerPort, String Criteria, TSBDNSResourceType InfoType) {
        ServerPort = (short) (((ServerPort & 0xFFFF) & 0xFFFF) & 0xFFFF);
        invokeObjectFunc(new Object[]{Sender, ServerName, ServerAddress, ServerPort, Criteria, InfoType});
    }

}
