/*
 * Typed wrapper over FpcBaseProcVarType for a void handler that takes five arguments: the sender,
 * the certificate, the name type, the location and the retrieved CA certificate. It is bound from
 * a Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler is told that a CA certificate was retrieved from a location.
 */
public final class TSBCACertificateRetrievedEvent extends FpcBaseProcVarType {
    public TSBCACertificateRetrievedEvent() {}

    public TSBCACertificateRetrievedEvent(Callback callback) {
        // Binds a temporary proc var by the method name and the five parameter types, then
        // deep-copies its method into this instance.
        new FpcBaseProcVarType(callback, "tsbCACertificateRetrievedEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
    }

    public TSBCACertificateRetrievedEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCACertificateRetrievedEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location, TElX509Certificate CACertificate) {
        // The argument array must keep the Callback signature's order, because the binding was
        // made by parameter types.
        invokeObjectFunc(new Object[]{Sender, Certificate, NameType, Location, CACertificate});
    }

    public interface Callback {
        void tsbCACertificateRetrievedEventCallback(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location, TElX509Certificate CACertificate);
    }
}
