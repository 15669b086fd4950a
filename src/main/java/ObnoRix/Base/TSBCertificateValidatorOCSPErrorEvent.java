/*
 * Wraps a callback fired for an OCSP error: a sender, the certificate, the location string, the
 * TElOCSPClient involved and an int error code. It can be bound from a Callback, a named method
 * with its parameter types, or a TMethod. invoke forwards the five values through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidatorOCSPErrorEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbCertificateValidatorOCSPErrorEventCallback(
            TObject Sender, 
            TElX509Certificate Certificate, 
            String Location, 
            TElOCSPClient Client, 
            int ErrorCode);
    }

    public TSBCertificateValidatorOCSPErrorEvent() {
    }

    public TSBCertificateValidatorOCSPErrorEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbCertificateValidatorOCSPErrorEventCallback", new Class[]{
            TObject.class,
            TElX509Certificate.class,
            String.class,
            TElOCSPClient.class,
            int.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCertificateValidatorOCSPErrorEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCertificateValidatorOCSPErrorEvent(TMethod meth) {
        super(meth);
    }

    /**
     * The Object array keeps Callback's order. Certificate and Client differ in type, but Location
     * and ErrorCode sit between them, so a reordered argTypes binding would not line up with this
     * array.
     */
    public final void invoke(TObject Sender, TElX509Certificate Certificate, String Location, TElOCSPClient Client, int ErrorCode) {
        invokeObjectFunc(new Object[]{Sender, Certificate, Location, Client, ErrorCode});
    }

}
