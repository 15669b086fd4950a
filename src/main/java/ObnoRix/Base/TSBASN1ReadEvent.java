/*
 * Holds a method reference for a read event that takes a sender, an array of byte arrays and an
 * int array, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASN1ReadEvent extends FpcBaseProcVarType {
    public TSBASN1ReadEvent() {}

    public TSBASN1ReadEvent(Callback callback) throws ClassNotFoundException {
        // Binds tsbasn1ReadEventCallback on the callback by the types TObject, byte[][] and int[],
        // then copies the bound method into this instance.
        new FpcBaseProcVarType(callback, "tsbasn1ReadEventCallback",
                new Class[]{TObject.class, Class.forName("[[B"), Class.forName("[I")}).method.fpcDeepCopy(method);
    }

    public TSBASN1ReadEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBASN1ReadEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, byte[][] Buffer, int[] Size) {
        invokeObjectFunc(new Object[]{Sender, Buffer, Size});
    }

    public interface Callback {
        void tsbasn1ReadEventCallback(TObject Sender, byte[][] Buffer, int[] Size);
    }
}
