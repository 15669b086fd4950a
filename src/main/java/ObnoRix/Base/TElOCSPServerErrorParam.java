/*
 * Holds a single short status code in a public field for the caller to read.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Receives the OCSPResponseStatus (0 successful, 1 malformedRequest, 2 internalError, 3 tryLater,
 * 5 sigRequired, 6 unauthorized) that TElOCSPClient.processReply reads.
 */
public class TElOCSPServerErrorParam extends TObject
{
	public short Value;
}
