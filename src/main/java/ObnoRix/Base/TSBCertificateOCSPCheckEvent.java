/*
 * Stores an OCSP check callback (a sender, four byte arrays and a TElCertificateOCSPCheckParams)
 * as an FpcBaseProcVarType binding. The binding comes from a Callback, from an object with a
 * method name and parameter types, or from a TMethod. invoke packs its six arguments in declared
 * order into an Object array for the inherited invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCertificateOCSPCheckEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbCertificateOCSPCheckEventCallback(
            TObject Sender, 
            byte[] HashAlgOID, 
            byte[] IssuerNameHash, 
            byte[] IssuerKeyHash, 
            byte[] CertificateSerial, 
            TElCertificateOCSPCheckParams Params);
    }

    public TSBCertificateOCSPCheckEvent() {
    }

    /**
     * Class.forName("[B") is the JVM name for byte[], which is why this constructor declares
     * ClassNotFoundException. The name string and the six types must match Callback exactly for
     * the temporary binding to find the method.
     */
    public TSBCertificateOCSPCheckEvent(Callback callback) throws ClassNotFoundException {
        new FpcBaseProcVarType(callback, "tsbCertificateOCSPCheckEventCallback", new Class[]{
            TObject.class,
            Class.forName("[B"),
            Class.forName("[B"),
            Class.forName("[B"),
            Class.forName("[B"),
            TElCertificateOCSPCheckParams.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCertificateOCSPCheckEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCertificateOCSPCheckEvent(TMethod meth) {
        super(meth);
    }

    public final void invoke(TObject Sender, byte[] HashAlgOID, byte[] IssuerNameHash, byte[] IssuerKeyHash, byte[] CertificateSerial, TElCertificateOCSPCheckParams Params) {
        invokeObjectFunc(new Object[]{Sender, HashAlgOID, IssuerNameHash, IssuerKeyHash, CertificateSerial, Params});
    }

}
