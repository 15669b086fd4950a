/*
 * Typed wrapper over FpcBaseProcVarType for a void handler that takes the sender and the
 * certificate. It is bound from a Callback, from an object with a method name and parameter types,
 * or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler is told that validation of a certificate begins.
 */
public final class TSBBeforeCertificateValidationEvent extends FpcBaseProcVarType {
    public TSBBeforeCertificateValidationEvent() {}

    /**
     * Binds a temporary proc var to the callback's method, then deep-copies its method into this
     * instance's own.
     */
    public TSBBeforeCertificateValidationEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbBeforeCertificateValidationEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
    }

    public TSBBeforeCertificateValidationEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBBeforeCertificateValidationEvent(TMethod m) {
        super(m);
    }

    /**
     * The result of invokeObjectFunc is ignored, since the handler returns nothing.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate) {
        invokeObjectFunc(new Object[]{Sender, Certificate});
    }

    public interface Callback {
        void tsbBeforeCertificateValidationEventCallback(TObject Sender, TElX509Certificate Certificate);
    }
}
