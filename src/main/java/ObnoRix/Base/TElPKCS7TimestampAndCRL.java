/*
 * Holds the encoded timestamp, CRL and value as byte arrays that start empty. Setters store
 * copies, getters return the stored arrays, and Destroy releases all three.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPKCS7TimestampAndCRL extends TObject {
	/**
	 * These fields are public, so writing them directly bypasses the copying done by the setters.
	 */
	public byte[] FEncodedCRL = SBUtils.emptyArray();
	public byte[] FEncodedTimestamp = SBUtils.emptyArray();
	public byte[] FEncodedValue = SBUtils.emptyArray();

	@Override
	public void Destroy() {
		byte[][] tempArrays = new byte[1][];
		tempArrays[0] = FEncodedCRL;
		byte[][] tempArrays2 = new byte[1][];
		tempArrays2[0] = FEncodedTimestamp;
		byte[][] tempArrays3 = new byte[1][];
		tempArrays3[0] = FEncodedValue;
		SBUtils.releaseArrays(tempArrays, tempArrays2, tempArrays3);
		FEncodedCRL = tempArrays[0];
		FEncodedTimestamp = tempArrays2[0];
		FEncodedValue = tempArrays3[0];
		super.Destroy();
	}

	/**
	 * Stores a copy, so later changes to Value do not reach this record.
	 */
	public final void setEncodedTimestamp(byte[] Value) {
		FEncodedTimestamp = SBUtils.cloneArray(Value);
	}

	public final void setEncodedCRL(byte[] Value) {
		FEncodedCRL = SBUtils.cloneArray(Value);
	}

	public final void setEncodedValue(byte[] Value) {
		FEncodedValue = SBUtils.cloneArray(Value);
	}

	public TElPKCS7TimestampAndCRL() {
		super();
	}

	public byte[] getEncodedCRL() {
		return FEncodedCRL;
	}

	public byte[] getEncodedTimestamp() {
		return FEncodedTimestamp;
	}

	public byte[] getEncodedValue() {
		return FEncodedValue;
	}

}
