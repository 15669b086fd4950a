/*
 * Typed wrapper over FpcBaseProcVarType for a handler that returns a TElOCSPClient. It is bound
 * from a Callback, from an object with a method name and parameter types, or from a TMethod.
 * invoke packs the four arguments into an array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler picks an OCSP client for a certificate, its CA and a responder location.
 */
public final class TSBBeforeOCSPClientUseEvent extends FpcBaseProcVarType {
    public TSBBeforeOCSPClientUseEvent() {}

    public TSBBeforeOCSPClientUseEvent(Callback callback) {
        // Binds a temporary proc var by the method name and the four parameter types, then
        // deep-copies its method into this instance.
        new FpcBaseProcVarType(callback, "tsbBeforeOCSPClientUseEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBBeforeOCSPClientUseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBBeforeOCSPClientUseEvent(TMethod m) {
        super(m);
    }

    /**
     * A null from the handler passes through the cast as null.
     */
    public final TElOCSPClient invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, String OCSPLocation) {
        return (TElOCSPClient) invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate, OCSPLocation});
    }

    public interface Callback {
        TElOCSPClient tsbBeforeOCSPClientUseEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, String OCSPLocation);
    }
}
