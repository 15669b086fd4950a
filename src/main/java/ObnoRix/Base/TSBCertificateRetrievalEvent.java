/*
 * Stores a certificate retrieval callback that returns a TElX509Certificate as an
 * FpcBaseProcVarType binding. The binding is built from a Callback, an object with a method name
 * and parameter types, or a TMethod. invoke forwards sender, certificate, name type and location
 * in that order through invokeObjectFunc and hands back the callback's result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateRetrievalEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public TElX509Certificate tsbCertificateRetrievalEventCallback(
            TObject Sender, 
            TElX509Certificate Certificate, 
            TSBGeneralName NameType, 
            String Location);
    }

    public TSBCertificateRetrievalEvent() {
    }

    public TSBCertificateRetrievalEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbCertificateRetrievalEventCallback", new Class[]{
            TObject.class,
            TElX509Certificate.class,
            TSBGeneralName.class,
            String.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCertificateRetrievalEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCertificateRetrievalEvent(TMethod meth) {
        super(meth);
    }

    public final TElX509Certificate invoke(TObject Sender, TElX509Certificate Certificate, TSBGeneralName NameType, String Location) {
        // invokeObjectFunc yields an Object, so a bound method that returns anything other than a
        // TElX509Certificate or null fails here with ClassCastException.
        final TElX509Certificate result = (TElX509Certificate) invokeObjectFunc(
            new Object[]{Sender, Certificate, NameType, Location});
        return result;
    }

}
