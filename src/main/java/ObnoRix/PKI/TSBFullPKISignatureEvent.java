/*
 * Wraps a handler that takes a sender and a CMS signature object as a typed procedure variable.
 * Any of the three binding constructors sets the method, and invoke passes both arguments on and
 * returns the handler's boolean result.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBFullPKISignatureEvent extends FpcBaseProcVarType {

    public TSBFullPKISignatureEvent() {
    }

    /**
     * The name and type list given here are those of the Callback method below, in its parameter
     * order.
     */
    public TSBFullPKISignatureEvent(Callback callback) {
        // bind the callback on a temporary instance and copy its method into this one
        new FpcBaseProcVarType(callback, "tsbFullPKISignatureEventCallback", new Class[]{
                TObject.class,
                TElCMSSignature.class
        }).method.fpcDeepCopy(method);
    }

    public TSBFullPKISignatureEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBFullPKISignatureEvent(TMethod meth) {
        super(meth);
    }

    public final boolean invoke(TObject Sender, TElCMSSignature Signature) {
        return (boolean) invokeObjectFunc(new Object[]{
                Sender,
                Signature
        });
    }

    public static interface Callback {
        public boolean tsbFullPKISignatureEventCallback(TObject Sender, TElCMSSignature Signature);
    }

}
