/*
 * Wraps a handler that is passed a certificate, its CA certificate, an OCSP response and the
 * signer certificate. The handler reports back through a boolean array rather than a return value.
 * invoke forwards all six arguments, in declaration order, to the runtime.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/*
 * The components use this event to decide when a response signer should be trusted.
 */
public final  class TSBOCSPResponseSignerValidEvent  extends FpcBaseProcVarType 
{

    public static interface Callback 
    {
    	void tsbocspResponseSignerValidEventCallback(TObject Sender, TElX509Certificate Certificate, TElX509Certificate CACertificate, TElOCSPResponse Response, TElX509Certificate SignerCertificate, boolean[] SignerValid);
    }

    @SuppressWarnings("unused")
	 public TSBOCSPResponseSignerValidEvent() {}

    public  TSBOCSPResponseSignerValidEvent(Callback name)  throws ClassNotFoundException  {
	// Class.forName with [Z names the boolean[] class, which is why this constructor declares
	// ClassNotFoundException. Because the array is passed by reference, a handler can write into
	// the caller's array.
	FpcBaseProcVarType tmp = new FpcBaseProcVarType(name, "tsbocspResponseSignerValidEventCallback",new Class[] { TObject.class, TElX509Certificate.class, TElX509Certificate.class, TElOCSPResponse.class, TElX509Certificate.class, Class.forName("[Z") });
    tmp.method.fpcDeepCopy(this.method);
}

    public TSBOCSPResponseSignerValidEvent(Object instance, String name, Class[] vars) {
	super(instance, name, vars);
}

    public TSBOCSPResponseSignerValidEvent(TMethod instance) {
	super(instance);
}
 	/**
 	 * Returns nothing; callers read the outcome from the SignerValid array once the call returns.
 	 */
 	public final void invoke( 	final TObject Sender, 	final TElX509Certificate Certificate, 	final TElX509Certificate CACertificate, 	final TElOCSPResponse Response, 	final TElX509Certificate SignerCertificate, 	final  boolean[]  SignerValid) {
		invokeObjectFunc( 
			            new Object[]{Sender, Certificate, CACertificate, Response, SignerCertificate, SignerValid}
			);
	}
}
