/*
 * Wraps a callback taking a sender, a CMS signature, a certificate and a certificate storage, so
 * it can be stored as a method pointer and fired through invoke.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCAdESBeforeSignEvent extends FpcBaseProcVarType {
	public TSBCAdESBeforeSignEvent() {
	}

	public TSBCAdESBeforeSignEvent(Callback callback) {
		// The bound name and four types mirror the Callback method; the temporary's method record
		// is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcAdESBeforeSignEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElX509Certificate.class, TElCustomCertStorage.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeSignEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCAdESBeforeSignEvent(TMethod meth) {
		super(meth);
	}

	/**
	 * Passes the arguments in declaration order and discards the call's result.
	 */
	public final void invoke(TObject Sender, TElCMSSignature Signature, TElX509Certificate Cert, TElCustomCertStorage Chain) {
		invokeObjectFunc(new Object[] { Sender, Signature, Cert, Chain });
	}

	public interface Callback {
		void tsbcAdESBeforeSignEventCallback(TObject Sender, TElCMSSignature Signature, TElX509Certificate Cert, TElCustomCertStorage Chain);
	}
}
