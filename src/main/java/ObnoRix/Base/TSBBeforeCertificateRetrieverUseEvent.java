/*
 * Typed wrapper over FpcBaseProcVarType for a handler that chooses a retriever. It is bound from a
 * Callback, from an object with a method name and parameter types, or from a TMethod. invoke packs
 * the four arguments into an array and casts the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * The handler picks a certificate retriever for a certificate and a location.
 */
public final class TSBBeforeCertificateRetrieverUseEvent extends FpcBaseProcVarType {
    public TSBBeforeCertificateRetrieverUseEvent() {}

    /**
     * Binds a temporary proc var to the callback's method by name and the four parameter types,
     * then deep-copies its method into this instance, which becomes the bound one.
     */
    public TSBBeforeCertificateRetrieverUseEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbBeforeCertificateRetrieverUseEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TSBGeneralName.class, String.class}).method.fpcDeepCopy(method);
    }

    public TSBBeforeCertificateRetrieverUseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBBeforeCertificateRetrieverUseEvent(TMethod m) {
        super(m);
    }

    /**
     * A null returned by the handler passes through the cast as null.
     */
    public final TElCustomCertificateRetriever invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location) {
        return (TElCustomCertificateRetriever) invokeObjectFunc(new Object[]{Sender, Certificate, NameType, Location});
    }

    public interface Callback {
        TElCustomCertificateRetriever tsbBeforeCertificateRetrieverUseEventCallback(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location);
    }
}
