/*
 * Declares what a subclass must provide: a yes-or-no test for a name type and location, and a new
 * retriever tied to a validator. Nothing is stored here.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * A source of CRL retrievers that a caller registers with the CRL manager
 * (SBCRLStorage.crlManagerAddRef().registerCRLRetrieverFactory). The manager asks each factory in
 * turn whether it serves a name type and location.
 */
public abstract class TElCustomCRLRetrieverFactory extends TObject
{
	public abstract boolean supports(TSBGeneralName NameType, String Location);

	/**
	 * Returns a retriever for the validator (Validator may be null).
	 */
	public abstract TElCustomCRLRetriever getRetrieverInstance(TObject Validator);
}
