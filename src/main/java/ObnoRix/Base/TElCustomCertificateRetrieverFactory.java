/*
 * Declares what a subclass must provide: a yes-or-no test for a name type and URI, and a new
 * retriever tied to a validator. Nothing is stored here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A source of certificate retrievers that a caller registers with the certificate retriever
 * manager (SBCertRetriever). The manager asks each factory in turn whether it serves a name type
 * and location.
 */
public abstract class TElCustomCertificateRetrieverFactory extends TObject
{
	public abstract boolean supportsLocation(TSBGeneralName NameType, String URI);

	/**
	 * Returns a retriever for the validator (Validator may be null).
	 */
	public abstract TElCustomCertificateRetriever getClientInstance(TObject Validator);
}
