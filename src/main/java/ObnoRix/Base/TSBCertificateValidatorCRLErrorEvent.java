/*
 * Wraps a callback fired for a CRL error: a sender, the certificate, the location string, the
 * TElCustomCRLRetriever involved and an int error code. It is bound from a Callback, a named
 * method on an object, or a TMethod. invoke packs these five values in declared order for
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorCRLErrorEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbCertificateValidatorCRLErrorEventCallback(
            TObject Sender, 
            TElX509Certificate Certificate, 
            String Location, 
            TElCustomCRLRetriever Retriever, 
            int ErrorCode);
    }

    public TSBCertificateValidatorCRLErrorEvent() {
    }

    public TSBCertificateValidatorCRLErrorEvent(Callback callback) {
        // int.class, not Integer.class, is listed so the lookup matches the callback's primitive
        // ErrorCode parameter; invoke still autoboxes ErrorCode into an Integer inside its Object
        // array.
        new FpcBaseProcVarType(callback, "tsbCertificateValidatorCRLErrorEventCallback", new Class[]{
            TObject.class,
            TElX509Certificate.class,
            String.class,
            TElCustomCRLRetriever.class,
            int.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCertificateValidatorCRLErrorEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCertificateValidatorCRLErrorEvent(TMethod meth) {
        super(meth);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, String Location, TElCustomCRLRetriever Retriever, int ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Certificate, Location, Retriever, ErrorCode});
    }

}
