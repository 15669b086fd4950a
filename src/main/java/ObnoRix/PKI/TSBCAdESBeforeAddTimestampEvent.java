/*
 * Wraps a callback taking a sender, a CMS signature and a TSP client, so it can be stored as a
 * method pointer and fired through invoke.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCustomTSPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCAdESBeforeAddTimestampEvent extends FpcBaseProcVarType {
	public TSBCAdESBeforeAddTimestampEvent() {
	}

	public TSBCAdESBeforeAddTimestampEvent(Callback callback) {
		// The name and the three types mirror the Callback method, so changing one means changing
		// the other. Only the temporary's method record is kept, deep-copied into this instance.
		new FpcBaseProcVarType(callback, "tsbcAdESBeforeAddTimestampEventCallback", new Class[] { TObject.class, TElCMSSignature.class, TElCustomTSPClient.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCAdESBeforeAddTimestampEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCAdESBeforeAddTimestampEvent(TMethod meth) {
		super(meth);
	}

	/**
	 * Passes the arguments in declaration order and discards invokeObjectFunc's result.
	 */
	public final void invoke(TObject Sender, TElCMSSignature Signature, TElCustomTSPClient TSPClient) {
		invokeObjectFunc(new Object[] { Sender, Signature, TSPClient });
	}

	public interface Callback {
		void tsbcAdESBeforeAddTimestampEventCallback(TObject Sender, TElCMSSignature Signature, TElCustomTSPClient TSPClient);
	}
}
