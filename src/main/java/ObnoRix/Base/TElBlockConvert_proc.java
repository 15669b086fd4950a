/*
 * Wraps a block-conversion callback, taking an input buffer and start index plus an output buffer
 * array and start index, for calls through FpcBaseProcVarType. The Callback constructor binds the
 * interface method by name and parameter types. invoke boxes its five arguments and forwards them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElBlockConvert_proc extends FpcBaseProcVarType {

    public static interface Callback {
      void tElBlockConvert_procCallback(byte[] InBuf, int In_StartIdx, byte[][] OutBuf, int Out_StartIdx, boolean Flag);
    }

    public TElBlockConvert_proc() {
    }

    public TElBlockConvert_proc(Callback intf) throws ClassNotFoundException {
        // "[B" and "[[B" are the JVM names of byte[] and byte[][]. They match the Callback
        // method's signature, so the method lookup finds it.
        super((Object)(intf), "tElBlockConvert_procCallback", new Class[] {Class.forName("[B"), Integer.TYPE, Class.forName("[[B"), Integer.TYPE, Boolean.TYPE});
    }

    public TElBlockConvert_proc(Object inst, String methodName, Class[] argTypes) {
        super(inst, methodName, argTypes);
    }

    public TElBlockConvert_proc(TMethod meth) {
      super(meth);
    }

  public final void invoke(byte[] InBuf, int In_StartIdx, byte[][] OutBuf, int Out_StartIdx, boolean Flag) {
      invokeObjectFunc(new Object[] {InBuf, In_StartIdx, OutBuf, Out_StartIdx, Flag});
  }
}
