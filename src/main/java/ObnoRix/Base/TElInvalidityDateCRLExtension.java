/*
 * Holds one date for a CRL invalidity-date extension with a fixed OID: getValue writes it as a
 * tag-24 primitive string, and setValue parses such bytes back, falling back to a UTC-time parse.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.system;

@SuppressWarnings({ "unused", "nls" })
public class TElInvalidityDateCRLExtension extends TElCustomExtension
{

	Date FDate;

	static
	{
		fpc_init_typed_consts_helper();
	}

	@Override
	protected void clear()
	{
		FDate = SBUtils.dateTimeFromOADate(0.0);
	}

	@Override
	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBCRL.SB_OID_EXT_INVALIDITYDATE);
	}

	@Override
	public void setOID(byte[] Value)
	{
		// readonly
	}

	@Override
	public void setValue(byte[] Value)
	{
		int Len = 0;
		byte[] Data = new byte[0];
		String TmpStr = "";
		// The base receives the raw bytes before any checks. A null array counts as length 0 and
		// fails the first test, so Value[0] is never read. A 17-byte value with Value[1]=15 passes
		// since 15 <= 15, while Value[1]=16 leaves Date(0L).
		super.setValue(Value);
		// 24 is the ASN.1 GeneralizedTime tag
		if ((Value != null ? Value.length : 0) <= 3 || ((Value[0]) & 0xff & 0xff) != 24 || ((Value[1]) & 0xff & 0xff) > Value.length - 2)
		{
			FDate = new Date(0L);
		}
		else
		{
			Len = ((Value[1]) & 0xff & 0xff);
			byte[][] dataRef = new byte[1][];
			system.fpc_initialize_array_dynarr(dataRef, 0);
			dataRef[0] = Data;
			SBUtils.setLength(dataRef, Len);
			Data = dataRef[0];
			SBUtils.sbMove(Value, 2, Data, 0, Len);
			try
			{
				TmpStr = SBUtils.stringOfBytes(Data);
				FDate = SBUtils.generalizedTimeToDateTime(TmpStr);
			}
			catch (Throwable e)
			{
				// Any failure of the generalized-time parse retries the same bytes as UTC time; if
				// that also throws, the release steps below are skipped.
				FDate = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(Data), false);
			}

			byte[][] releaseRef = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseRef, 0);
			releaseRef[0] = Data;
			SBUtils.releaseArray(releaseRef);
			Data = releaseRef[0];

			String[] strRef = new String[1];
			system.fpc_initialize_array_unicodestring(strRef, 0);
			strRef[0] = TmpStr;
			SBUtils.releaseString(strRef);
			TmpStr = strRef[0];

		}
	}

	@Override
	public byte[] getValue()
	{
		String Str = SBUtils.dateTimeToGeneralizedTime(FDate);
		return SBASN1.writeStringPrimitive((byte) 24, Str);
	}

	public Date getInvalidityDate()
	{
		return FDate;
	}

	public void setInvalidityDate(Date value)
	{
		FDate = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
