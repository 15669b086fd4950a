/*
 * Holds a method reference for an event that receives a sender, a certificate, its CA certificate,
 * a name type and a location string, and returns the CRL retriever the handler chooses.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBBeforeCRLRetrieverUseEvent extends FpcBaseProcVarType {
    public TSBBeforeCRLRetrieverUseEvent() {}

    public TSBBeforeCRLRetrieverUseEvent(Callback callback) {
        // Binds tsbBeforeCRLRetrieverUseEventCallback by its five parameter types, then copies the
        // bound method into this instance.
        new FpcBaseProcVarType(callback, "tsbBeforeCRLRetrieverUseEventCallback",
                new Class[]{TObject.class, TElX509Certificate.class, TElX509Certificate.class, TSBGeneralName.class,
                String.class}).method.fpcDeepCopy(method);
    }

    public TSBBeforeCRLRetrieverUseEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBBeforeCRLRetrieverUseEvent(TMethod m) {
        super(m);
    }

    public final TElCustomCRLRetriever invoke(TObject Sender, TElX509Certificate Certificate,
            TElX509Certificate CACertificate, TSBGeneralName NameType, String Location) {
        // The Object that invokeObjectFunc returns is cast to TElCustomCRLRetriever, so the
        // handler must return that type or null.
        TElCustomCRLRetriever result = (TElCustomCRLRetriever) invokeObjectFunc(new Object[]{Sender, Certificate,
                CACertificate, NameType, Location});
        return result;
    }

    public interface Callback {
        TElCustomCRLRetriever tsbBeforeCRLRetrieverUseEventCallback(TObject Sender, TElX509Certificate Certificate,
                TElX509Certificate CACertificate, TSBGeneralName NameType, String Location);
    }
}
