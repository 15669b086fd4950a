/*
 * Holds a method reference for an event that receives a sender, a certificate, its CA certificate
 * and a validation parameters object, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBAfterCertificateValidationEvent extends FpcBaseProcVarType {
    public TSBAfterCertificateValidationEvent() {}

    public TSBAfterCertificateValidationEvent(Callback callback) {
        // Binds tsbAfterCertificateValidationEventCallback by the types TObject,
        // TElX509Certificate twice and TElAfterCertificateValidationEventParams, then copies the
        // bound method into this instance.
        new FpcBaseProcVarType(callback, "tsbAfterCertificateValidationEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class,
                TElAfterCertificateValidationEventParams.class}).method.fpcDeepCopy(method);
    }

    public TSBAfterCertificateValidationEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBAfterCertificateValidationEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate,
            TElAfterCertificateValidationEventParams Params) {
        // The handler receives the Params object itself, so it can read or change that object
        // through its members.
        invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Params});
    }

    public interface Callback {
        void tsbAfterCertificateValidationEventCallback(TObject Sender, TElX509Certificate Certificate,
                TElX509Certificate CACertificate, TElAfterCertificateValidationEventParams Params);
    }
}
