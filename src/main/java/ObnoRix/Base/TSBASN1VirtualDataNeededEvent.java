/*
 * Holds a method reference for an event that asks its handler for data from a start index into a
 * buffer at an offset, up to a maximum size, and returns the handler's int result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASN1VirtualDataNeededEvent extends FpcBaseProcVarType {
    public TSBASN1VirtualDataNeededEvent() {}

    public TSBASN1VirtualDataNeededEvent(Callback callback) throws ClassNotFoundException {
        // Binds tsbasn1VirtualDataNeededEventCallback by the types TObject, long, byte[], int and
        // int, then copies the bound method into this instance.
        new FpcBaseProcVarType(callback, "tsbasn1VirtualDataNeededEventCallback",
                new Class[]{TObject.class, long.class, Class.forName("[B"), int.class, int.class}).method
                .fpcDeepCopy(method);
    }

    public TSBASN1VirtualDataNeededEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBASN1VirtualDataNeededEvent(TMethod m) {
        super(m);
    }

    public final int invoke(TObject Sender, long StartIndex, byte[] Buffer, int Offset, int MaxSize) {
        // invokeObjectFunc returns an Object, which is cast to Integer and unboxed to give the int
        // result.
        return (Integer) invokeObjectFunc(new Object[]{Sender, StartIndex, Buffer, Offset, MaxSize});
    }

    public interface Callback {
        int tsbasn1VirtualDataNeededEventCallback(TObject Sender, long StartIndex, byte[] Buffer, int Offset,
                int MaxSize);
    }
}
