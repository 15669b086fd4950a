/*
 * Wraps a callback taking a sender and a public-key crypto object, so it can be stored as a method
 * pointer and fired through invoke.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElPublicKeyCrypto;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCMSBeforeVerifyEvent extends FpcBaseProcVarType {
	public TSBCMSBeforeVerifyEvent() {
	}

	public TSBCMSBeforeVerifyEvent(Callback callback) {
		// The bound name and two types mirror the Callback method; the temporary's method record
		// is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcmsBeforeVerifyEventCallback", new Class[] { TObject.class, TElPublicKeyCrypto.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSBeforeVerifyEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSBeforeVerifyEvent(TMethod meth) {
		super(meth);
	}

	public final void invoke(TObject Sender, TElPublicKeyCrypto Crypto) {
		// Passes Sender then Crypto and discards the result.
		invokeObjectFunc(new Object[] { Sender, Crypto });
	}

	public interface Callback {
		void tsbcmsBeforeVerifyEventCallback(TObject Sender, TElPublicKeyCrypto Crypto);
	}
}
