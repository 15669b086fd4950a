/*
 * Holds a method reference for an event that reports a sender and a success flag, and calls it
 * through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBAsyncOperationFinishedEvent extends FpcBaseProcVarType {
    public TSBAsyncOperationFinishedEvent() {}

    public TSBAsyncOperationFinishedEvent(Callback callback) {
        // Binds tsbAsyncOperationFinishedEventCallback by the types TObject and boolean, then
        // copies the bound method into this instance.
        new FpcBaseProcVarType(callback, "tsbAsyncOperationFinishedEventCallback",
                new Class[]{TObject.class, boolean.class}).method.fpcDeepCopy(method);
    }

    public TSBAsyncOperationFinishedEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBAsyncOperationFinishedEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, boolean Success) {
        invokeObjectFunc(new Object[]{Sender, Success});
    }

    public interface Callback {
        void tsbAsyncOperationFinishedEventCallback(TObject Sender, boolean Success);
    }
}
