/*
 * Holds a method reference for an event that receives a sender, a certificate, its CA certificate
 * and an OCSP response, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBAfterOCSPResponseUseEvent extends FpcBaseProcVarType {
    public TSBAfterOCSPResponseUseEvent() {}

    public TSBAfterOCSPResponseUseEvent(Callback callback) {
        // Binds tsbAfterOCSPResponseUseEventCallback on the callback by its four parameter types,
        // then copies the bound method into this instance's method field.
        new FpcBaseProcVarType(callback, "tsbAfterOCSPResponseUseEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class})
                .method.fpcDeepCopy(method);
    }

    public TSBAfterOCSPResponseUseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBAfterOCSPResponseUseEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate,
            TElOCSPResponse Response) {
        // The arguments are passed in Callback signature order: sender, certificate, CA
        // certificate, then the response.
        invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, Response});
    }

    public interface Callback {
        void tsbAfterOCSPResponseUseEventCallback(TObject Sender, TElX509Certificate Certificate,
                TElX509Certificate CACertificate, TElOCSPResponse Response);
    }
}
