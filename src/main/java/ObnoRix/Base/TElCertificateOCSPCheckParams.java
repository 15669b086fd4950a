/*
 * Plain public fields that a handler fills. CertStatus and Reason start at 0, so an untouched
 * check reads as good, and ThisUpdate holds the time the object was made.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * The status an OCSP certificate check handler reports for one certificate: 0 good, 1 revoked,
 * other values unknown; the revocation reason and time, and the update times. ThisUpdate starts
 * at the current time; a zero date (OLE automation day 0) means "not set".
 */
public class TElCertificateOCSPCheckParams extends TObject
{
	public short CertStatus;
	public int Reason;
	public Date RevocationTime = SBUtils.dateTimeFromOADate(0);
	public Date ThisUpdate = new Date();
	public Date NextUpdate = SBUtils.dateTimeFromOADate(0);
}
