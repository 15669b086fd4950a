/*
 * Holds a callback for when a DNS key is needed, given an owner name, a key tag, an algorithm byte
 * and two arrays. It is bound from a Callback, a named method or a TMethod. invoke packs the six
 * values in declared order for invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBDNSKeyNeededEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbdnsKeyNeededEventCallback(
            TObject Sender, 
            String Owner, 
            short KeyTag, 
            byte Algorithm, 
            TElDNSPublicKeyRecord[] Key, 
            boolean[] ReleaseKey);
    }

    public TSBDNSKeyNeededEvent() {
    }

    public TSBDNSKeyNeededEvent(Callback callback) throws ClassNotFoundException {
        // "[LObnoRix.Base.TElDNSPublicKeyRecord;" and "[Z" are the JVM names for
        // TElDNSPublicKeyRecord[] and boolean[]. The Key and ReleaseKey arrays let the callback
        // place a key and a flag where the caller can read them after invoke.
        new FpcBaseProcVarType(callback, "tsbdnsKeyNeededEventCallback", new Class[]{
            TObject.class,
            String.class,
            short.class,
            byte.class,
            Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"),
            Class.forName("[Z")
        }).method.fpcDeepCopy(method);
    }

    public TSBDNSKeyNeededEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBDNSKeyNeededEvent(TMethod meth) {
        super(meth);
    }

    /**
     * keyTag and algorithm are signed Java types, so a key tag of 40000 arrives as -25536 and an
     * algorithm of 200 as -56. The unsigned values are keyTag & 0xFFFF and algorithm & 0xFF.
     */
    public final void invoke(TObject Sender, String Owner, short keyTag, byte algorithm, TElDNSPublicKeyRecord[] Key, boolean[] ReleaseKey) {
        keyTag = (short) (((keyTag & 0xFFFF) & 0xFFFF) & 0xFFFF);
        algorithm = (byte) (((algorithm & 0xFF) & 0xFF) & 0xFF);
        invokeObjectFunc(new Object[]{Sender, Owner, keyTag, algorithm, Key, ReleaseKey});
    }

}
