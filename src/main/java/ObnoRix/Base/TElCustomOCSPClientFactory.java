/*
 * Declares what a subclass must provide: a test of whether it handles a responder URI, and an OCSP
 * client tied to a validator.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A source of OCSP clients that a caller registers with the OCSP client manager (SBOCSPClient).
 * The manager asks each factory in turn whether it serves a responder location.
 */
public abstract class TElCustomOCSPClientFactory extends TObject
{
	public abstract boolean supportsLocation(String URI);

	/**
	 * Returns a client for the validator (Validator may be null).
	 */
	public abstract TElOCSPClient getClientInstance(TObject Validator);
}
