/*
 * Wraps an event handler that takes a sender, a socket, an integer state and a boolean array, so
 * it can be stored and called later through the procedure-variable base class. A handler can be
 * bound from an object and method name, from a TMethod, or from a Callback implementation, and
 * invoke passes the four arguments through as an object array.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TElSocketSecondaryEvent extends FpcBaseProcVarType
{
	public interface Callback
	{
		/**
		 * AbortConnect is an array, so the handler can write values into it that the caller reads
		 * after the call returns.
		 */
		void tElSocketSecondaryEventCallback(TObject sender, TElSocket socket, int state, boolean[] abortConnect);
	}

	public TElSocketSecondaryEvent()
	{
		super();
	}

	public TElSocketSecondaryEvent(Object inst, String methodName, Class[] argTypes)
	{
		super(inst, methodName, argTypes);
	}

	public TElSocketSecondaryEvent(TMethod meth)
	{
		super(meth);
	}

	public TElSocketSecondaryEvent(Callback callback) throws ClassNotFoundException
	{
		// A temporary procedure variable is bound to the callback's method by name and exact
		// parameter types ("[Z" is the JVM class name of boolean[]), then deep-copied into this
		// instance's method.
		new FpcBaseProcVarType(callback, "tElSocketSecondaryEventCallback", 
			new Class[] { TObject.class, TElSocket.class, int.class, Class.forName("[Z") }).method.
				fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TElSocket Socket, int State, boolean[] AbortConnect)
	{
		invokeObjectFunc(new Object[] { Sender, Socket, (int)State, AbortConnect });
	}
}
