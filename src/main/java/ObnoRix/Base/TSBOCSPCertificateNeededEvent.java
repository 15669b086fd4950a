package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/*
 * OCSP client class invokes this event when it encounters a need for some certificate that is
 * not present in the message being processed.
 */
public final  class TSBOCSPCertificateNeededEvent  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	TElX509Certificate tsbocspCertificateNeededEventCallback(TObject Sender);
    }

    @SuppressWarnings("unused")
	 public TSBOCSPCertificateNeededEvent() {}

    public  TSBOCSPCertificateNeededEvent(Callback name) {
	// The method name string and parameter types repeat the Callback declaration and must change
	// together with it.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbocspCertificateNeededEventCallback",new Class[] { TObject.class });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBOCSPCertificateNeededEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBOCSPCertificateNeededEvent(TMethod instance) {
	super(instance);
}
 	public final TElX509Certificate invoke(TObject Sender) {
		TElX509Certificate result;
			// A null result passes through as null. A result of any other type throws
			// ClassCastException at this cast.
			result = (TElX509Certificate)invokeObjectFunc( 
			            new Object[]{Sender}
			);
			return result;
	}
}
