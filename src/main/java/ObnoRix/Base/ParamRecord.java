/*
 * Both fields start as empty strings rather than null, so a new record reads cleanly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/** One name=value parameter of a DIGEST-MD5 challenge (TElSASLDigestMD5Client.parseParamsLine). */
public final class ParamRecord extends FpcBaseRecordType
{
	public String Name = "";

	public String Value = "";
}
