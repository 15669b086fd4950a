/*
 * Record of signature details: description, URL, time and timestamp info. fpcDeepCopy assigns each
 * field to the destination, so both records share the same Date and info object; fpcInitializeRec
 * resets only the two strings to empty.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElClientTSPInfo;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElAuthenticodeVerifierSignatureInfo extends FpcBaseRecordType 
{
	public String Description;
	public String URL;
	public Date TimeStamp;
	public TElClientTSPInfo TrustedTimeStamp;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType Dest)
	{
		TElAuthenticodeVerifierSignatureInfo DestRec = (TElAuthenticodeVerifierSignatureInfo)Dest;
		DestRec.Description = Description;
		DestRec.URL = URL;
		DestRec.TimeStamp = TimeStamp;
		DestRec.TrustedTimeStamp = TrustedTimeStamp;
	}

	public final void fpcInitializeRec()
	{
		Description = "";
		URL = "";
	}



}
