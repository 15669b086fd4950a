/*
 * Typed wrapper over FpcBaseProcVarType for a certificate-lookup handler. It is bound from a
 * Callback, from an object with a method name and parameter types, or from a TMethod.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Asks the handler for a certificate that matches the lookup (a signer or issuer certificate that
 * the message does not carry); null when it has none.
 */
public final class TSBCMSCertificateNeededEvent extends FpcBaseProcVarType {
	public TSBCMSCertificateNeededEvent() {
	}

	public TSBCMSCertificateNeededEvent(Callback callback) {
		// Binds a temporary proc var by the method name and the two parameter types, then
		// deep-copies its method into this instance.
		new FpcBaseProcVarType(callback, "tsbcmsCertificateNeededEventCallback", new Class[] { TObject.class, TElCertificateLookup.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSCertificateNeededEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSCertificateNeededEvent(TMethod meth) {
		super(meth);
	}

	/**
	 * Packs Sender and Lookup into an array and casts the result; null passes through.
	 */
	public final TElX509Certificate invoke(TObject Sender, TElCertificateLookup Lookup) {
		return (TElX509Certificate) invokeObjectFunc(new Object[] { Sender, Lookup });
	}

	public interface Callback {
		TElX509Certificate tsbcmsCertificateNeededEventCallback(TObject Sender, TElCertificateLookup Lookup);
	}
}
