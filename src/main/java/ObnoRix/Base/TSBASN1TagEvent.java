/*
 * Holds a method reference for a tag event that carries tag type, constrained flag, tag bytes and
 * size, data size, data bytes, bit rest and a boolean array, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASN1TagEvent extends FpcBaseProcVarType {
    public TSBASN1TagEvent() {}

    public TSBASN1TagEvent(Callback callback) throws ClassNotFoundException {
        // The nine parameter types must match the Callback signature in order, or the method
        // lookup by name and types fails.
        new FpcBaseProcVarType(callback, "tsbasn1TagEventCallback",
                new Class[]{TObject.class, short.class, boolean.class, Class.forName("[B"), int.class, long.class,
                Class.forName("[B"), int.class, Class.forName("[Z")}).method.fpcDeepCopy(method);
    }

    public TSBASN1TagEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBASN1TagEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, short TagType, boolean TagConstrained, byte[] Tag, int TagSize, long Size,
            byte[] Data, int BitRest, boolean[] Valid) {
        // Primitive arguments are boxed into the Object array; their order follows the Callback
        // signature.
        invokeObjectFunc(new Object[]{Sender, TagType, TagConstrained, Tag, TagSize, Size, Data, BitRest, Valid});
    }

    public interface Callback {
        void tsbasn1TagEventCallback(TObject Sender, short TagType, boolean TagConstrained, byte[] Tag, int TagSize,
                long Size, byte[] Data, int BitRest, boolean[] Valid);
    }
}
