/*
 * Wraps a parameterless callback returning boolean, bound either to a method looked up by name or
 * to a Callback implementation.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TElMessageLoopEvent extends FpcBaseProcVarType
{

    public TElMessageLoopEvent()
    {
    }

    public TElMessageLoopEvent(Callback intf)
    {
        (new FpcBaseProcVarType(intf, "tElMessageLoopEventCallback", new Class[]{})).method.fpcDeepCopy(method);
    }

    public TElMessageLoopEvent(Object inst, String methodName, Class[] argTypes)
    {
        super(inst, methodName, argTypes);
    }

    public TElMessageLoopEvent(TMethod meth)
    {
        super(meth);
    }

    public final boolean invoke() {
        return (boolean) invokeObjectFunc(new Object[]{});
    }


    public static interface Callback
    {
        boolean tElMessageLoopEventCallback();
    }
}
