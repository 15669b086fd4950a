/*
 * Holds the Diffie-Hellman algorithm identifier with its three domain parameters P, Q and G as
 * byte arrays, and moves them to and from an ASN.1 parameter structure. loadParameters fills the
 * fields from a parsed tag and saveParameters writes them back in the same order, P, G and then Q.
 * The setters and assign store the results of SBUtils.cloneArray, while the getters hand out the
 * stored arrays themselves.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * <summary> This class contains algorithm identifier for Diffie-Hellmann algorithm. </summary>
 */
public class TElDHAlgorithmIdentifier extends TElAlgorithmIdentifier {
	/** <summary> Public modulo </summary> 
	 */
	byte[] FP;
	/** <summary> Subprime </summary> 
	 */
	byte[] FQ;
	/** <summary> Generator </summary> 
	 */
	byte[] FG;

	static {
		fpc_init_typed_consts_helper();
	}

	
	/**
	 * <summary> Creates an algorithm identifier for Diffie-Hellmann algorithm. </summary>
	 */
	public TElDHAlgorithmIdentifier() {
		// The identifier starts with the DH object identifier, so checkAlgorithmOID accepts it.
		FAlgorithmOID = TByteArrayConst.assign(SBConstants.SB_OID_DH);
		FAlgorithm = 6;
		// Each array is put in a one-element holder so that SBUtils.setLength can replace it, and
		// the result is then written back to the field; all three parameters start at length zero.
		byte[][] dReference0 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference0, 0);
		dReference0[0] = FP;
		SBUtils.setLength(dReference0, 0);
		FP = dReference0[0];
		byte[][] dReference1 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference1, 0);
		dReference1[0] = FQ;
		SBUtils.setLength(dReference1, 0);
		FQ = dReference1[0];
		byte[][] dReference2 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference2, 0);
		dReference2[0] = FG;
		SBUtils.setLength(dReference2, 0);
		FG = dReference2[0];
	}

	/**
	 * <summary> Destroys the instance. </summary>
	 */
	public void Destroy() {
		// Uses the same holder pattern as the constructor, letting SBUtils.releaseArray replace
		// each array before the base class is destroyed.
		byte[][] dReference0 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference0, 0);
		dReference0[0] = FP;
		SBUtils.releaseArray(dReference0);
		FP = dReference0[0];
		byte[][] dReference1 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference1, 0);
		dReference1[0] = FQ;
		SBUtils.releaseArray(dReference1);
		FQ = dReference1[0];
		byte[][] dReference2 = new byte[1][];
		system.fpc_initialize_array_dynarr(dReference2, 0);
		dReference2[0] = FG;
		SBUtils.releaseArray(dReference2);
		FG = dReference2[0];
		super.Destroy();
	}

	/**
	 * <summary> Assigns this object from other algorithm identifier. </summary>
	 * <param name="Source"> Other algorithm identifier. </param>
	 * <remarks> Throws <see cref="EElAlgorithmIdentifierError"/> if the other
	 * algorithm identifier is not a Diffie-Hellmann one. </remarks>
	 */
	public void assign(TElAlgorithmIdentifier Source) {
		try {
			// The base part is copied before the type check, so a non-DH source still reaches
			// super.assign before the error is thrown.
			super.assign(Source);
			if (!(Source instanceof TElDHAlgorithmIdentifier)) {
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}
			FP = SBUtils.cloneArray(((TElDHAlgorithmIdentifier) Source).FP);
			FQ = SBUtils.cloneArray(((TElDHAlgorithmIdentifier) Source).FQ);
			FG = SBUtils.cloneArray(((TElDHAlgorithmIdentifier) Source).FG);
		}
		catch(Throwable ex) { throw rethrow(ex); }
	}

	/**
	 * Expects a tag with exactly two fields, where the second is a constructed SEQUENCE (0x30) of
	 * at least three INTEGERs (0x02); with four integers, for example, the fourth is ignored.
	 */
	void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError {
		TElASN1ConstrainedTag cTag = null;
		if (Tag.getCount() != 2) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
		if (!Tag.getField(1).checkType((byte) (0x30), true)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
		cTag = (TElASN1ConstrainedTag) Tag.getField(1);
		if ((cTag.getCount() < 3) || !cTag.getField(0).checkType((byte) (0x02), 
			false) || !cTag.getField(1).checkType((byte) (0x02), false) || 
			!cTag.getField(2).checkType((byte) (0x02), false)) {
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}
		// The order inside the sequence is P, G, Q, so the subprime is read from the third
		// integer, not the second.
		FP = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) cTag.getField(0));
		FG = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) cTag.getField(1));
		FQ = SBAlgorithmIdentifier.readASN1TagData((TElASN1SimpleTag) cTag.getField(2));
	}

	/**
	 * Appends a constructed SEQUENCE as the tag's second field and adds three INTEGER children,
	 * filled in the order that loadParameters reads.
	 */
	void saveParameters(TElASN1ConstrainedTag Tag) {
		Tag.addField(true);
		TElASN1ConstrainedTag cTag = (TElASN1ConstrainedTag) Tag.getField(1);
		cTag.setTagId((byte) (0x30));
		cTag.addField(false);
		cTag.getField(0).setTagId((byte) (0x02));
		cTag.addField(false);
		cTag.getField(1).setTagId((byte) (0x02));
		cTag.addField(false);
		cTag.getField(2).setTagId((byte) (0x02));
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) cTag.getField(0), 
			FP);
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) cTag.getField(1), 
			FG);
		SBAlgorithmIdentifier.writeASN1TagData((TElASN1SimpleTag) cTag.getField(2), 
			FQ);
	}

	/**
	 * Compares the content of the bytes, so a different array holding the same DH OID also
	 * matches.
	 */
	boolean checkAlgorithmOID(byte[] OID) {
		return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DH));
	}

	/** Is signature algorithm. */
	public boolean getIsSignatureAlgorithm() {
		return false;
	}

	/** Is public key algorithm. */
	public boolean getIsPublicKeyAlgorithm() {
		return true;
	}

	/** Is encryption algorithm. */
	public boolean getIsEncryptionAlgorithm() {
		return true;
	}

	/** Public modulo. */
	final public void setP(byte[] V) {
		FP = SBUtils.cloneArray(V);
	}

	/** Subprime. */
	final public void setQ(byte[] V) {
		FQ = SBUtils.cloneArray(V);
	}

	/** Generator. */
	final public void setG(byte[] V) {
		FG = SBUtils.cloneArray(V);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public byte[] getG() {
		return FG;
	}

	public byte[] getP() {
		return FP;
	}

	public byte[] getQ() {
		return FQ;
	}

	/**
	 * The unchecked cast lets any Throwable, checked or not, leave assign without being declared;
	 * the RuntimeException return type lets callers write "throw rethrow(ex)".
	 */
	private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
	    throw (T)t;
	}
}
