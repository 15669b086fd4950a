/*
 * A mutable holder whose fields start as cvOk, reason 0 and DoContinue false until a handler
 * changes them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Validity, reason bits and the go-on flag that an after-validation handler may change.
 */
public class TElAfterCertificateValidationEventParams extends TObject
{
	public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
	public int Reason;
	public boolean DoContinue;
}
