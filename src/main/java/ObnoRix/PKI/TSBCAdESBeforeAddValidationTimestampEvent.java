/*
 * Wraps a callback taking a sender, a CMS signature, a timestamp type and a TSP client, so it can
 * be stored as a method pointer and fired through invoke.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomTSPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCAdESBeforeAddValidationTimestampEvent extends FpcBaseProcVarType {
	public TSBCAdESBeforeAddValidationTimestampEvent() {
	}

	public TSBCAdESBeforeAddValidationTimestampEvent(Callback callback) {
		// The four bound types, including TSBCMSTimestampType, follow the Callback method's order.
		// The temporary's method record is deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcAdESBeforeAddValidationTimestampEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TSBCMSTimestampType.class, TElCustomTSPClient.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeAddValidationTimestampEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCAdESBeforeAddValidationTimestampEvent(TMethod meth) {
		super(meth);
	}

	/**
	 * Arguments go in the order Sender, Signature, TimestampType, TSPClient to match the bound
	 * types; nothing is returned.
	 */
	public final void invoke(TObject Sender, TElCMSSignature Signature, TSBCMSTimestampType TimestampType, TElCustomTSPClient TSPClient) {
		invokeObjectFunc(new Object[] { Sender, Signature, TimestampType, TSPClient });
	}

	public interface Callback {
		void tsbcAdESBeforeAddValidationTimestampEventCallback(TObject Sender, TElCMSSignature Signature, TSBCMSTimestampType TimestampType, TElCustomTSPClient TSPClient);
	}
}
