/*
 * Wraps a callback taking a sender, a certificate validator, a certificate, a validity value and
 * an int reason. This lets it be stored as a method pointer and fired through invoke, which
 * returns nothing.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TElX509CertificateValidator;
import ObnoRix.Base.TSBCertificateValidity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCAdESCertValidatorFinishedEvent extends FpcBaseProcVarType {
	public TSBCAdESCertValidatorFinishedEvent() {
	}

	public TSBCAdESCertValidatorFinishedEvent(Callback callback) {
		// The last bound type is int.class, not Integer.class, matching the Callback's primitive
		// Reason. The temporary's method record is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcAdESCertValidatorFinishedEventCallback", new Class[] { TObject.class, TElX509CertificateValidator.class, TElX509Certificate.class, TSBCertificateValidity.class, int.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCAdESCertValidatorFinishedEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCAdESCertValidatorFinishedEvent(TMethod meth) {
		super(meth);
	}

	public final void invoke(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert, TSBCertificateValidity Validity, int Reason) {
		// Reason is autoboxed to Integer to fit the Object array; the order matches the bound
		// types.
		invokeObjectFunc(new Object[] { Sender, CertValidator, Cert, Validity, Reason });
	}

	public interface Callback {
		void tsbcAdESCertValidatorFinishedEventCallback(TObject Sender, TElX509CertificateValidator CertValidator, TElX509Certificate Cert, TSBCertificateValidity Validity, int Reason);
	}
}
