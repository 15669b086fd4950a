/*
 * Pairs a short status code with the reply bytes; Reply starts empty, not null.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * What performRequest hands back: the responder's OCSPResponseStatus and the raw reply bytes.
 */
public class TElOCSPServerResultWithReply extends TObject
{
	public short Result;
	public byte[] Reply = new byte[0];
}
