package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/*
 * The component calls this event when it encounters a need to do an online OCSP check
 * on a certificate.
 * Requests to the OCSP server can be sent directly from the event handler.
 */
public final  class TSBOCSPValidationNeededEvent  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	/**
    	 * RequestStream holds the DER request; the handler writes the DER reply to ReplyStream.
    	 */
    	boolean tsbocspValidationNeededEventCallback(TObject Sender, String URL, TElStream RequestStream, TElStream ReplyStream);
    }

    @SuppressWarnings("unused")
	 public TSBOCSPValidationNeededEvent() {}

    public  TSBOCSPValidationNeededEvent(Callback name)  throws ClassNotFoundException  {
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbocspValidationNeededEventCallback",new Class[] { TObject.class, String.class, TElStream.class, TElStream.class });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBOCSPValidationNeededEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBOCSPValidationNeededEvent(TMethod instance) {
	super(instance);
}
 	public final boolean invoke( 	final TObject Sender, 	final String URL, 	final  TElStream  RequestStream, 	final  TElStream  ReplyStream) {
		boolean result;
			// If invokeObjectFunc returns null, the unboxing cast throws NullPointerException.
			result = (boolean)invokeObjectFunc( 
			            new Object[]{Sender, URL, RequestStream, ReplyStream}
			);
			return result;
	}
}
