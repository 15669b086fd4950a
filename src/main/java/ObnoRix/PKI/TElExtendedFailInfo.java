/*
 * Extends a body part reference with two byte arrays, a fail-info OID and its value. Setters pass
 * each value through SBUtils.cloneArray, and Destroy releases both arrays together before the base
 * cleanup.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;

public class TElExtendedFailInfo extends TElBodyPartReference {
	/**
	 * No constructor is declared here, so both arrays start as null until they are set.
	 */
	byte[] FFailInfoOID;
	byte[] FFailInfoValue;
	
	public void Destroy() {
		byte[][] bs = new byte[1][];
		bs[0] = FFailInfoOID;
		byte[][] bs1 = new byte[1][];
		bs1[0] = FFailInfoValue;
		SBUtils.releaseArrays(bs, bs1);
		FFailInfoOID = bs[0];
		FFailInfoValue = bs1[0];
		super.Destroy();
	}
	
	public final byte[] getFailInfoOID() {
		return FFailInfoOID;
	}

	public final void setFailInfoOID(byte[] Value) {
		FFailInfoOID = SBUtils.cloneArray(Value);
	}

	public final byte[] getFailInfoValue() {
		return FFailInfoValue;
	}

	public final void setFailInfoValue(byte[] Value) {
		FFailInfoValue = SBUtils.cloneArray(Value);
	}

	public static void fpc_init_typed_consts_helper() {		
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
