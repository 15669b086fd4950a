/*
 * Wraps a callback that receives a sender, an item type, an item and a boolean, and returns a
 * boolean through invoke.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBCMSItemValidatedEvent extends FpcBaseProcVarType {
	public TSBCMSItemValidatedEvent() {
	}

	public TSBCMSItemValidatedEvent(Callback callback) {
		// The item is bound as a plain TObject and the flag as primitive boolean, mirroring the
		// Callback method.
		new FpcBaseProcVarType(callback, "tsbcmsItemValidatedEventCallback", new Class[] { TObject.class, TSBCMSItemType.class, TObject.class, boolean.class }).
			method.fpcDeepCopy(method);
	}

	public TSBCMSItemValidatedEvent(Object inst, String methodName, Class[] argTypes) {
		super(inst, methodName, argTypes);
	}

	public TSBCMSItemValidatedEvent(TMethod meth) {
		super(meth);
	}

	public final boolean invoke(TObject Sender, TSBCMSItemType ItemType, TObject Item, boolean Valid) {
		// Valid is autoboxed and the result is unboxed from Boolean, so a null result throws
		// NullPointerException.
		return (Boolean) invokeObjectFunc(new Object[] { Sender, ItemType, Item, Valid });
	}

	public interface Callback {
		boolean tsbcmsItemValidatedEventCallback(TObject Sender, TSBCMSItemType ItemType, TObject Item, boolean Valid);
	}
}
