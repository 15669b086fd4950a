/*
 * Keeps a certificate validation callback, taking a sender, a certificate, a TElCustomCertStorage
 * of additional certificates and a params object, as an FpcBaseProcVarType binding. Any of the
 * three binding constructors can set the target. invoke passes the four arguments in declared
 * order to invokeObjectFunc and returns nothing.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateValidationEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbCertificateValidationEventCallback(
            TObject Sender, 
            TElX509Certificate Certificate, 
            TElCustomCertStorage AdditionalCertificates, 
            TElCertificateValidationEventParams Params);
    }

    public TSBCertificateValidationEvent() {
    }

    public TSBCertificateValidationEvent(Callback callback) {
        // Every parameter type here is a plain class literal with no Class.forName lookup, so
        // unlike the array-taking events this constructor declares no checked exception.
        new FpcBaseProcVarType(callback, "tsbCertificateValidationEventCallback", new Class[]{
            TObject.class,
            TElX509Certificate.class,
            TElCustomCertStorage.class,
            TElCertificateValidationEventParams.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCertificateValidationEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCertificateValidationEvent(TMethod meth) {
        super(meth);
    }

    public final void invoke(TObject Sender, TElX509Certificate Certificate, TElCustomCertStorage AdditionalCertificates, TElCertificateValidationEventParams Params) {
        invokeObjectFunc(new Object[]{Sender, Certificate, AdditionalCertificates, Params});
    }

}
