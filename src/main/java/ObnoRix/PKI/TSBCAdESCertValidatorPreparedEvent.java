/*
 * Wraps a callback that receives a sender, a certificate validator and a certificate and hands
 * back a validator. invoke returns that validator to the caller.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCAdESCertValidatorPreparedEvent extends FpcBaseProcVarType {
	public TSBCAdESCertValidatorPreparedEvent() {
	}

	public TSBCAdESCertValidatorPreparedEvent(Callback callback) {
		// The bound name and three types mirror the Callback method; the temporary's method record
		// is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcAdESCertValidatorPreparedEventCallback", new Class[] { TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCAdESCertValidatorPreparedEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCAdESCertValidatorPreparedEvent(TMethod meth) {
		super(meth);
	}

	public final TElX509CertificateValidator invoke(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert) {
		// Casts the callback's result to TElX509CertificateValidator; a null result comes back as
		// null.
		return (TElX509CertificateValidator) invokeObjectFunc(new Object[] { Sender, CertValidator, Cert });
	}

	public interface Callback {
		TElX509CertificateValidator tsbcAdESCertValidatorPreparedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert);
	}
}
