/*
 * Holds a method reference for a tag header event that takes a sender, header byte, tag length,
 * header length and undefined-length flag, and calls it through invoke.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBASN1TagHeaderEvent extends FpcBaseProcVarType {
    public TSBASN1TagHeaderEvent() {}

    public TSBASN1TagHeaderEvent(Callback callback) {
        // Unlike the sibling event types, this constructor declares no ClassNotFoundException,
        // since every parameter type is a class literal rather than a Class.forName lookup.
        new FpcBaseProcVarType(callback, "tsbasn1TagHeaderEventCallback",
                new Class[]{TObject.class, byte.class, long.class, int.class, boolean.class}).method
                .fpcDeepCopy(method);
    }

    public TSBASN1TagHeaderEvent(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TSBASN1TagHeaderEvent(TMethod m) {
        super(m);
    }

    public final void invoke(TObject Sender, byte HeaderByte, long TagLen, int HeaderLen, boolean UndefLen) {
        invokeObjectFunc(new Object[]{Sender, HeaderByte, TagLen, HeaderLen, UndefLen});
    }

    public interface Callback {
        void tsbasn1TagHeaderEventCallback(TObject Sender, byte HeaderByte, long TagLen, int HeaderLen,
                boolean UndefLen);
    }
}
