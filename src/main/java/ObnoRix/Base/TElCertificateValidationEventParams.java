/*
 * Starts as cvOk with reason 0 and DoContinue false until a handler sets them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The verdict a certificate validation handler hands back: validity, reason bits and whether the
 * caller goes on.
 */
public class TElCertificateValidationEventParams extends TObject
{
	public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
	public int Reason;
	public boolean DoContinue;
}
