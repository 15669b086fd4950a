/*
 * Wraps a callback that receives a sender, a certificate and a boolean, and returns a boolean
 * through invoke.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCMSCertificateTrustedEvent extends FpcBaseProcVarType {
	public TSBCMSCertificateTrustedEvent() {
	}

	public TSBCMSCertificateTrustedEvent(Callback callback) {
		// The last bound type is the primitive boolean.class, matching the Callback parameter; the
		// temporary's record is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcmsCertificateTrustedEventCallback", new Class[] { TObject.class, TElX509Certificate.class, boolean.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSCertificateTrustedEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSCertificateTrustedEvent(TMethod meth) {
		super(meth);
	}

	public final boolean invoke(TObject Sender, TElX509Certificate Cert, boolean Trusted) {
		// Trusted is autoboxed for the array and the result is unboxed from Boolean, so a null
		// result throws NullPointerException.
		return (Boolean) invokeObjectFunc(new Object[] { Sender, Cert, Trusted });
	}

	public interface Callback {
		boolean tsbcmsCertificateTrustedEventCallback(TObject Sender, TElX509Certificate Cert, boolean Trusted);
	}
}
