/*
 * Keeps the state every CMS attribute object shares: the encoded value, a flag that it must be
 * re-encoded, and the included and signed flags. The constructor sets these to an empty array,
 * true, false and false. getValue and setValue copy the array in both directions, so no caller
 * ever shares FValue with this object, and Destroy releases it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;

import org.freepascal.rtl.TObject;

/**
 * Base of the CMS/CAdES attribute objects: the attribute's DER value, cached in FValue until a
 * setter of a subclass marks it stale (FRecalculateValue), and whether the attribute is included
 * in the signature and among its signed attributes.
 */
public abstract class TElCMSProperty extends TObject
{
	protected byte[] FValue;
	protected boolean FRecalculateValue;
	protected boolean FIncluded;
	protected boolean FSigned;

	public TElCMSProperty()
	{
		super();
		FValue = SBUtils.emptyArray();
		FRecalculateValue = true;
		FIncluded = false;
		FSigned = false;
	}

	@Override
	public void Destroy()
	{
		// releaseArray takes a one-element array so it can replace the reference; the result is
		// stored back into FValue.
		byte[][] valueRef = new byte[][] {FValue};
		SBUtils.releaseArray(valueRef);
		FValue = valueRef[0];
		super.Destroy();
	}

	/** The attribute type OID. */
	protected abstract byte[] getObjectID();

	/** The encoded attribute value; the subclasses re-encode it from their fields when stale. */
	protected byte[] getValue() throws EElCMSError
	{
		return SBUtils.cloneArray(FValue);
	}

	/** Keeps a copy of the encoded value; the subclasses then parse it into their fields. */
	protected void setValue(byte[] Value) throws EElUnicodeError, EElCMSError
	{
		FValue = SBUtils.cloneArray(Value);
	}

	public boolean getIncluded()
	{
		return FIncluded;
	}

	public void setIncluded(boolean Value)
	{
		FIncluded = Value;
	}

	public boolean getSigned()
	{
		return FSigned;
	}

	public void setSigned(boolean Value)
	{
		FSigned = Value;
	}
}
