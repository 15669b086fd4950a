/*
 * Holds a method reference for an event that receives a sender, a certificate, its CA certificate
 * and a revocation list, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBAfterCRLUseEvent extends FpcBaseProcVarType {
    public TSBAfterCRLUseEvent() {}

    public TSBAfterCRLUseEvent(Callback callback) {
        // Binds tsbAfterCRLUseEventCallback on the callback by its four parameter types, then
        // copies the bound method into this instance's method field.
        new FpcBaseProcVarType(callback, "tsbAfterCRLUseEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class,
                TElCertificateRevocationList.class}).method.fpcDeepCopy(method);
    }

    public TSBAfterCRLUseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBAfterCRLUseEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate,
            TElCertificateRevocationList CRL) {
        // The arguments are passed in Callback signature order: sender, certificate, CA
        // certificate, then the list.
        invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, CRL});
    }

    public interface Callback {
        void tsbAfterCRLUseEventCallback(TObject Sender, TElX509Certificate Certificate,
                TElX509Certificate CACertificate, TElCertificateRevocationList CRL);
    }
}
