/*
 * Wraps a boolean-returning callback that takes one TObject so it can be stored and invoked as a
 * procedure variable.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final  class TSBMathProgressFunc  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	boolean tsbMathProgressFuncCallback(TObject Data);
    }

    @SuppressWarnings("unused")
	 public TSBMathProgressFunc() {}

    public  TSBMathProgressFunc(Callback name) {
	// Builds a temporary binding by method name and parameter types, then copies its method into
	// this instance's method field.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbMathProgressFuncCallback",new Class[] { TObject.class });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBMathProgressFunc(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBMathProgressFunc(TMethod instance) {
	super(instance);
}
 	public final boolean invoke(TObject Data) {
		boolean result;
			// Casting the returned Object to boolean unboxes it, so a null result would throw
			// NullPointerException.
			result = (boolean)invokeObjectFunc( 
			            new Object[]{Data}
			);
			return result;
	}
}
