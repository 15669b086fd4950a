/*
 * Wraps a three-argument callback (sender, request bytes, result record) so it can be stored and
 * fired through FpcBaseProcVarType. invoke returns nothing, so the callee can report back only by
 * filling the result record it is handed.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBAuthenticodeTimestampNeeded extends FpcBaseProcVarType {
	public TSBAuthenticodeTimestampNeeded() {
	}

	public TSBAuthenticodeTimestampNeeded(Callback callback)
			throws ClassNotFoundException
	{
		// Class.forName("[B") yields the byte[] class. The binding's name and types mirror the
		// Callback method below, and the temporary's method record is deep-copied into this
		// instance's method.
		new FpcBaseProcVarType
			(callback, "tsbAuthenticodeTimestampNeededCallback", new Class[] { TObject.class, Class.forName("[B"), TSBAuthenticodeTimestampNeededResult.class }).
		method.fpcDeepCopy(method);
	}

	public TSBAuthenticodeTimestampNeeded(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBAuthenticodeTimestampNeeded(TMethod meth) {
		super(meth);
	}

	public final void invoke(TObject Sender, byte[] Request, TSBAuthenticodeTimestampNeededResult Res) {
		invokeObjectFunc(new Object[] { Sender, Request, Res });
	}

	public interface Callback {
		void tsbAuthenticodeTimestampNeededCallback(TObject Sender, byte[] Request, TSBAuthenticodeTimestampNeededResult Res);
	}
}
