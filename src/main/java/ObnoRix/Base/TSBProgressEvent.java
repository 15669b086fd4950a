/*
 * Wraps a progress handler that takes a sender and two long counts and returns a boolean.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBProgressEvent  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	boolean tsbProgressEventCallback(TObject Sender, long Total, long Current);
    }

    @SuppressWarnings("unused")
	 public TSBProgressEvent() {}

    public  TSBProgressEvent(Callback name) {
	// long.class, not Long.class, is listed because the Callback method declares primitive long
	// parameters.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbProgressEventCallback",new Class[] { TObject.class, long.class, long.class });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBProgressEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBProgressEvent(TMethod instance) {
	super(instance);
}
 	public final boolean invoke(TObject Sender, long Total, long Current) {
		boolean result;
			// Total and Current are boxed to Long in the argument array, and a null result would
			// throw NullPointerException on unboxing.
			result = (boolean)invokeObjectFunc( 
			            new Object[]{Sender, Total, Current}
			);
			return result;
	}
}
