/*
 * Wraps a callback that receives a sender, a CRL validation ID and a certificate and returns a
 * certificate revocation list. invoke hands that list back to the caller.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCMSCRLNeededEvent extends FpcBaseProcVarType {
	public TSBCMSCRLNeededEvent() {
	}

	public TSBCMSCRLNeededEvent(Callback callback) {
		// The bound name and three types mirror the Callback method; the temporary's method record
		// is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcmscrlNeededEventCallback", new Class[] { TObject.class, TElCMSCRLValidatedID.class, TElX509Certificate.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSCRLNeededEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSCRLNeededEvent(TMethod meth) {
		super(meth);
	}

	public final TElCertificateRevocationList invoke(TObject Sender, TElCMSCRLValidatedID ID, TElX509Certificate Cert) {
		// Casts the callback's result to TElCertificateRevocationList; a null result comes back as
		// null.
		return (TElCertificateRevocationList) invokeObjectFunc(new Object[] { Sender, ID, Cert });
	}

	public interface Callback {
		TElCertificateRevocationList tsbcmscrlNeededEventCallback(TObject Sender, TElCMSCRLValidatedID ID, TElX509Certificate Cert);
	}
}
