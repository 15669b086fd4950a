/*
 * Holds time-stamp token fields behind getters and setters; the constructor allocates the TSA name
 * once and then calls reset, which returns everything else to empty values without replacing that
 * object. Setting any accuracy part also raises FAccuracySet, and reset clears it, so a caller can
 * tell an explicit zero from an absent accuracy.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * The fields of a time-stamp token (RFC 3161 TSTInfo) shared by the client and server sides:
 * nonce, serial number, time, accuracy and TSA name. FTSAName is owned and freed in Destroy.
 */
public class TElTSPInfo extends TObject
{
	protected byte[] FNonce;
	protected byte[] FSerialNumber;
	protected Date FTime;
	protected TElGeneralName FTSAName;
	protected boolean FTSANameSet;
	protected int FAccuracySec;
	protected int FAccuracyMilli;
	protected int FAccuracyMicro;
	protected boolean FAccuracySet;

	public TElTSPInfo()
	{
		super();
		FTSAName = new TElGeneralName();
		reset();
	}

	@Override
	public void Destroy()
	{
		// Each field is passed in a one-slot array and read back afterwards, so whatever SBUtils
		// leaves in the slot becomes the field's value.
		Object[] nameRef = {FTSAName};
		SBUtils.freeAndNil(nameRef);
		FTSAName = (TElGeneralName) nameRef[0];
		byte[][] nonceRef = {FNonce};
		byte[][] serialRef = {FSerialNumber};
		SBUtils.releaseArrays(nonceRef, serialRef);
		FNonce = nonceRef[0];
		FSerialNumber = serialRef[0];
		super.Destroy();
	}

	/**
	 * Clears every field back to "not present"; the TSA name object is kept but marked unset.
	 */
	public void reset()
	{
		FNonce = SBUtils.emptyArray();
		FSerialNumber = SBUtils.emptyArray();
		FTime = SBUtils.dateTimeFromOADate(0);
		FTSANameSet = false;
		FAccuracySec = 0;
		FAccuracyMilli = 0;
		FAccuracyMicro = 0;
		FAccuracySet = false;
	}

	public byte[] getNonce()
	{
		return FNonce;
	}

	public void setNonce(byte[] Value)
	{
		// setNonce stores the result of SBUtils.cloneArray, while getNonce and getSerialNumber
		// return the stored array itself.
		FNonce = SBUtils.cloneArray(Value);
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public Date getTime()
	{
		return FTime;
	}

	public void setTime(Date Value)
	{
		FTime = Value;
	}

	public TElGeneralName getTSAName()
	{
		return FTSAName;
	}

	public boolean getTSANameSet()
	{
		return FTSANameSet;
	}

	public boolean getAccuracySet()
	{
		return FAccuracySet;
	}

	public int getAccuracySec()
	{
		return FAccuracySec;
	}

	/** Setting any accuracy part marks the accuracy as present. */
	public void setAccuracySec(int Value)
	{
		FAccuracySec = Value;
		FAccuracySet = true;
	}

	public int getAccuracyMilli()
	{
		return FAccuracyMilli;
	}

	public void setAccuracyMilli(int Value)
	{
		FAccuracyMilli = Value;
		FAccuracySet = true;
	}

	public int getAccuracyMicro()
	{
		return FAccuracyMicro;
	}

	public void setAccuracyMicro(int Value)
	{
		FAccuracyMicro = Value;
		FAccuracySet = true;
	}
}
