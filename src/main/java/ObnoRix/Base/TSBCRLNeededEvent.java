/*
 * Typed wrapper over FpcBaseProcVarType for a handler that returns a TElCustomCRLStorage. It is
 * bound from a Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler supplies a CRL storage for a certificate and its CA; null means none.
 */
public final class TSBCRLNeededEvent extends FpcBaseProcVarType {
    public TSBCRLNeededEvent() {}

    public TSBCRLNeededEvent(Callback callback) {
        // Binds a temporary proc var by the method name and the three parameter types, then
        // deep-copies its method into this instance.
        new FpcBaseProcVarType(callback, "tsbCRLNeededEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class}).method.fpcDeepCopy(method);
    }

    public TSBCRLNeededEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCRLNeededEvent(TMethod m) {
        super(m);
    }

    /**
     * Packs the three arguments into an array and casts the result; a null storage passes through
     * the cast.
     */
    public final TElCustomCRLStorage invoke(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate) {
        return (TElCustomCRLStorage) invokeObjectFunc(new Object[]{Sender, Certificate, CACertificate});
    }

    public interface Callback {
        TElCustomCRLStorage tsbCRLNeededEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate);
    }
}
