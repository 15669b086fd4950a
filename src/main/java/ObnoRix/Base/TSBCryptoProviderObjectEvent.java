/*
 * Holds a two-argument callback, a sender and an arbitrary TObject, as an FpcBaseProcVarType
 * binding built from a Callback, a named method or a TMethod. invoke passes both in order to
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBCryptoProviderObjectEvent extends FpcBaseProcVarType {

    public static interface Callback {
        public void tsbCryptoProviderObjectEventCallback(
            TObject Sender, 
            TObject Obj);
    }

    public TSBCryptoProviderObjectEvent() {
    }

    public TSBCryptoProviderObjectEvent(Callback callback) {
        new FpcBaseProcVarType(callback, "tsbCryptoProviderObjectEventCallback", new Class[]{
            TObject.class,
            TObject.class
        }).method.fpcDeepCopy(method);
    }

    public TSBCryptoProviderObjectEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBCryptoProviderObjectEvent(TMethod meth) {
        super(meth);
    }

    /**
     * Sender and Obj share the type TObject, so swapping them still compiles and dispatches; only
     * the position tells the handler which one is the sender.
     */
    public final void invoke(TObject Sender, TObject Obj) {
        invokeObjectFunc(new Object[]{Sender, Obj});
    }

}
