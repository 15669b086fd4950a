/*
 * Holds a DNS key validation callback that receives a sender, a TElDNSPublicKeyRecord and a
 * boolean array, bound from a Callback, a named method or a TMethod. invoke passes the three
 * values to invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyValidateEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsKeyValidateEventCallback(
            TObject Sender, 
            TElDNSPublicKeyRecord Key, 
            boolean[] Valid);
    }

    public TSBDNSKeyValidateEvent() {
    }

    public TSBDNSKeyValidateEvent(Callback callback) throws ClassNotFoundException {
        new FpcBaseProcVarType(callback, "tsbdnsKeyValidateEventCallback", new Class[]{
            TObject.class,
            TElDNSPublicKeyRecord.class,
            Class.forName("[Z")
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSKeyValidateEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSKeyValidateEvent(TMethod meth) {
        super(meth);
    }

    /**
     * Valid goes through as the same array object, so a verdict the callback stores in it is seen
     * by the caller after invoke returns.
     */
    public final void invoke(TObject Sender, TElDNSPublicKeyRecord Key, boolean[] Valid) {
        invokeObjectFunc(new Object[]{Sender, Key, Valid});
    }

}
