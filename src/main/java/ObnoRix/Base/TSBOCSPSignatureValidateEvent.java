package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/*
 * This event is triggered after signature verification and is passed the result (true/false)
 * of the verification. This event allows one to override the result of signature verification
 * in special cases.
 */
public final  class TSBOCSPSignatureValidateEvent  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	/**
    	 * Valid carries the verification result, and the returned boolean is what invoke reports.
    	 * A handler that should change nothing returns Valid.
    	 */
    	boolean tsbocspSignatureValidateEventCallback(TObject Sender, boolean Valid);
    }

    @SuppressWarnings("unused")
	 public TSBOCSPSignatureValidateEvent() {}

    public  TSBOCSPSignatureValidateEvent(Callback name) {
	// The method name string and parameter types repeat the Callback declaration and must change
	// together with it.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbocspSignatureValidateEventCallback",new Class[] { TObject.class, boolean.class });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBOCSPSignatureValidateEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBOCSPSignatureValidateEvent(TMethod instance) {
	super(instance);
}
 	public final boolean invoke(TObject Sender, boolean Valid) {
		boolean result;
			// Valid is boxed into the argument array. If invokeObjectFunc returns null, the
			// unboxing cast throws NullPointerException.
			result = (boolean)invokeObjectFunc( 
			            new Object[]{Sender, Valid}
			);
			return result;
	}
}
