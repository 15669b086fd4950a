/*
 * Holds a method reference for a skip event that takes a sender and a long array, and calls it
 * through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASN1SkipEvent extends FpcBaseProcVarType {
    public TSBASN1SkipEvent() {}

    public TSBASN1SkipEvent(Callback callback) throws ClassNotFoundException {
        // Binds tsbasn1SkipEventCallback on the callback by the types TObject and long[], then
        // copies the bound method into this instance's method field.
        new FpcBaseProcVarType(callback, "tsbasn1SkipEventCallback",
                new Class[]{TObject.class, Class.forName("[J")}).method.fpcDeepCopy(method);
    }

    public TSBASN1SkipEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBASN1SkipEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, long[] Count) {
        invokeObjectFunc(new Object[]{Sender, Count});
    }

    public interface Callback {
        void tsbasn1SkipEventCallback(TObject Sender, long[] Count);
    }
}
