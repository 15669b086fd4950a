/*
 * Wraps a remote-signing callback as a typed procedure variable. It can be bound from a Callback
 * implementation, a reflected instance method or an existing TMethod, and invoke passes the
 * sender, parameter, hash and signed-hash holder to it and returns its boolean result.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCMSRemoteSignCallback extends FpcBaseProcVarType {
    public TSBCMSRemoteSignCallback() {
    }

    /**
     * Class.forName with "[B" and "[[B" yields byte[].class and byte[][].class. It can throw the
     * checked ClassNotFoundException, which this constructor passes on.
     */
    public TSBCMSRemoteSignCallback(Callback callback) throws ClassNotFoundException {
        // bind the callback on a temporary instance and copy its method into this one
        new FpcBaseProcVarType(callback, "tsbcmsRemoteSignCallbackCallback", new Class[]{
                TObject.class,
                TObject.class,
                Class.forName("[B"),
                Class.forName("[[B")
        }).method.fpcDeepCopy(method);
    }

    public TSBCMSRemoteSignCallback(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCMSRemoteSignCallback(TMethod meth) {
        super(meth);
    }

    public final boolean invoke(TObject Sender, TObject Param, byte[] Hash, byte[][] SignedHash) {
        return (boolean) invokeObjectFunc(new Object[]{
                Sender,
                Param,
                Hash,
                SignedHash
        });
    }

    public static interface Callback {
        public boolean tsbcmsRemoteSignCallbackCallback(TObject Sender, TObject Param, byte[] Hash, byte[][] SignedHash);
    }

}
