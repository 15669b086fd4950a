/*
 * Wraps a callback that receives a sender, an OCSP responses ID and a certificate and returns an
 * OCSP response. invoke hands that response back to the caller.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElOCSPResponse;
import ObnoRix.Base.TElX509Certificate;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCMSOCSPResponseNeededEvent extends FpcBaseProcVarType {
	public TSBCMSOCSPResponseNeededEvent() {
	}

	public TSBCMSOCSPResponseNeededEvent(Callback callback) {
		// The bound name and three types mirror the Callback method; the temporary's method record
		// is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcmsocspResponseNeededEventCallback", new Class[] { TObject.class, TElCMSOCSPResponsesID.class, TElX509Certificate.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSOCSPResponseNeededEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSOCSPResponseNeededEvent(TMethod meth) {
		super(meth);
	}

	public final TElOCSPResponse invoke(TObject Sender, TElCMSOCSPResponsesID ID, TElX509Certificate Cert) {
		// Casts the callback's result to TElOCSPResponse; a null result comes back as null.
		return (TElOCSPResponse) invokeObjectFunc(new Object[] { Sender, ID, Cert });
	}

	public interface Callback {
		TElOCSPResponse tsbcmsocspResponseNeededEventCallback(TObject Sender, TElCMSOCSPResponsesID ID, TElX509Certificate Cert);
	}
}
