/*
 * Holds the parts of a parsed URL as public string fields plus a 16-bit port, with record-style
 * initialisation and copying.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElParseURLResult extends FpcBaseRecordType 
{
	public String Protocol;
	public String Username;
	public String Password;
	public String Host;
	public String Path;
	public String Anchor;
	public String Parameters;
	public short /* Word */ Port;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public final void fpcInitializeRec()
	{
		// Every string field starts empty rather than null; Port is left as it is.
		Protocol = "";
		Username = "";
		Password = "";
		Host = "";
		Path = "";
		Anchor = "";
		Parameters = "";
	}

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType _src)
	{
		// Copies this record's fields into the argument, sharing the immutable strings.
		TElParseURLResult src = (TElParseURLResult)_src;
		src.Protocol = Protocol;
		src.Username = Username;
		src.Password = Password;
		src.Host = Host;
		src.Path = Path;
		src.Anchor = Anchor;
		src.Parameters = Parameters;
		// Masking and narrowing back to short keeps the value unchanged, e.g. -1 stays -1.
		src.Port = (short)(0xFFFF & Port);
	}
}
