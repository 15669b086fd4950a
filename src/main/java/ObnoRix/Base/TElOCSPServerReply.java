/*
 * A record type that carries a reply's bytes in one public field, which starts as null.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** The reply an OCSP server hands back: the encoded OCSPResponse. */
public class TElOCSPServerReply extends FpcBaseRecordType
{
  public byte[] Value;
}
