/*
 * Typed wrapper over FpcBaseProcVarType for a void handler that takes six arguments: the sender,
 * the certificate, the CA certificate, the name type, the location and the CRL. It is bound from a
 * Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler is told that a CRL was retrieved from a location.
 */
public final class TSBCRLRetrievedEvent extends FpcBaseProcVarType {
    public TSBCRLRetrievedEvent() {}

    public TSBCRLRetrievedEvent(Callback callback) {
        // Binds a temporary proc var by the method name and the six parameter types, then
        // deep-copies its method into this instance.
        new FpcBaseProcVarType(callback, "tsbCRLRetrievedEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElCertificateRevocationList.class}).method.fpcDeepCopy(method);
    }

    public TSBCRLRetrievedEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCRLRetrievedEvent(TMethod m) {
        super(m);
    }

    /**
     * The argument array follows the Callback signature's order, since the binding was made by
     * those parameter types.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL) {
        invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, NameType, Location, CRL});
    }

    public interface Callback {
        void tsbCRLRetrievedEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TSBGeneralName NameType, String Location, TElCertificateRevocationList CRL);
    }
}
