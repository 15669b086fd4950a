/*
 * Typed wrapper over FpcBaseProcVarType for a handler that returns a TElX509Certificate. It is
 * bound from a Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler supplies the CA certificate of a certificate whose issuer was not found; null means none.
 */
public final class TSBCACertificateNeededEvent extends FpcBaseProcVarType {
    public TSBCACertificateNeededEvent() {}

    public TSBCACertificateNeededEvent(Callback callback) {
        // Binds a temporary proc var to the callback's method by name and the two parameter types,
        // then deep-copies its method into this instance.
        new FpcBaseProcVarType(callback, "tsbCACertificateNeededEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
    }

    public TSBCACertificateNeededEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCACertificateNeededEvent(TMethod m) {
        super(m);
    }

    /**
     * A null from the handler passes through the cast unchanged.
     */
    public final TElX509Certificate invoke(TObject Sender, TElX509Certificate Certificate) {
        return (TElX509Certificate) invokeObjectFunc(new Object[]{Sender, Certificate});
    }

    public interface Callback {
        TElX509Certificate tsbCACertificateNeededEventCallback(TObject Sender, TElX509Certificate Certificate);
    }
}
