/*
 * Wraps a callback that processes a byte buffer from a start index, for calls through
 * FpcBaseProcVarType. invoke boxes the buffer and index and forwards them through
 * invokeObjectFunc.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElBlockProcess_proc extends FpcBaseProcVarType {

    public static interface Callback {
      void tElBlockProcess_procCallback(byte[] InBuf, int StartIdx);
    }

    public TElBlockProcess_proc() {
    }

    public TElBlockProcess_proc(Callback intf) throws ClassNotFoundException {
        // The name and parameter types must match tElBlockProcess_procCallback exactly, because
        // they identify which method to call on intf.
        super((Object)(intf), "tElBlockProcess_procCallback", new Class[] {Class.forName("[B"), Integer.TYPE});
    }

    public TElBlockProcess_proc(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TElBlockProcess_proc(TMethod meth) {
      super(meth);
    }

  public final void invoke(byte[] InBuf, int StartIdx) {
      invokeObjectFunc(new Object[] {InBuf, StartIdx});
  }
}
