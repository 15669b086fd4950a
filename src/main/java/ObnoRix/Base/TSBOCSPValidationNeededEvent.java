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
    	 * RequestStream and ReplyStream are plain arrays. A handler can change their elements but
    	 * cannot resize them or hand the caller a different array.
    	 */
    	boolean tsbocspValidationNeededEventCallback(TObject Sender, String URL, byte[] RequestStream, byte[] ReplyStream);
    }

    @SuppressWarnings("unused")
	 public TSBOCSPValidationNeededEvent() {}

    public  TSBOCSPValidationNeededEvent(Callback name)  throws ClassNotFoundException  {
	// "[B" is the JVM name of byte[]. Class.forName can throw ClassNotFoundException, which this
	// constructor declares and passes on.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbocspValidationNeededEventCallback",new Class[] { TObject.class, String.class, Class.forName("[B"), Class.forName("[B") });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBOCSPValidationNeededEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBOCSPValidationNeededEvent(TMethod instance) {
	super(instance);
}
 	public final boolean invoke( 	final TObject Sender, 	final String URL, 	final  byte[]  RequestStream, 	final  byte[]  ReplyStream) {
		boolean result;
			// If invokeObjectFunc returns null, the unboxing cast throws NullPointerException.
			result = (boolean)invokeObjectFunc( 
			            new Object[]{Sender, URL, RequestStream, ReplyStream}
			);
			return result;
	}
}
