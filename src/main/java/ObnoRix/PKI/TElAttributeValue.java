/*
 * Wraps one byte-array value: the no-argument constructor starts from an empty array, the other
 * constructor and setValue store cloneArray's result, and Destroy releases the array before the
 * parent teardown.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

public class TElAttributeValue extends TObject 
{
	byte[] FValue;

	public TElAttributeValue()
	{
		super();
		this.FValue = SBUtils.emptyArray();
	}
	public TElAttributeValue(byte[] Value)
	{
		super();
		FValue = SBUtils.cloneArray(Value);
	}

	public void Destroy() 
	{
		byte[][] FValueRef = new byte[][]{FValue};
		SBUtils.releaseArray(FValueRef);
		FValue = FValueRef[0];
		super.Destroy();
	}

	public final void setValue(byte[] V)
	{
		FValue = SBUtils.cloneArray(V);
	}

	public byte[] getValue()
	{
		return FValue;
	}


}
