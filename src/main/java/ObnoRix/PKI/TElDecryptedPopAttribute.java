/*
 * Holds a body part id, an algorithm identifier and a POP byte string, and converts them to and
 * from an ASN.1 SEQUENCE of INTEGER, AlgorithmIdentifier and OCTET STRING, in that order.
 * saveToBuffer builds a temporary TElASN1ConstrainedTag tree and lets it write into the caller's
 * buffer, passing the in-out Size through. loadFromBuffer parses the bytes back into a tree and
 * checks its shape, and only then fills the fields. In both directions the temporary tree is freed
 * in a finally block, and Destroy frees the algorithm identifier the attribute holds.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDecryptedPopAttribute extends TElControlAttribute {
	int FBodyPartId;
	TElAlgorithmIdentifier FPOPAlgID;
	byte[] FPOP;
	
	public TElDecryptedPopAttribute() {
		super();
		
		FBodyPartId = 0;
		FPOPAlgID = null;
		FPOP = SBUtils.emptyArray();
	}
	
	public void Destroy() {
		// Only a set identifier is freed. The one-element array lets freeAndNil replace the
		// reference, which is then written back to the field.
		if (FPOPAlgID != null) {
			Object[] os = {FPOPAlgID};
			SBUtils.freeAndNil(os);
			FPOPAlgID = (TElAlgorithmIdentifier) os[0];
		}
		
		super.Destroy();
	}

	public byte[] getOID() {
		byte[]	result = null;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_DECRYPTED_POP);
		return result;
	}

	public final int getBodyPartId() {
		return FBodyPartId;
	}

	public final void setBodyPartId(int Value) {
		FBodyPartId = Value;
	}

	public final TElAlgorithmIdentifier getPOPAlgID() {
		return FPOPAlgID;
	}

	public final void setPOPAlgID(TElAlgorithmIdentifier Value) {
		// Stores the given object itself, not a copy, so Destroy later frees this same object.
		FPOPAlgID = Value;
	}

	public final byte[] getPOP() {
		return FPOP;
	}

	public final void setPOP(byte[] Value) {
		FPOP = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
		boolean result = false;
		TElASN1ConstrainedTag CTag, CT;
		TElASN1SimpleTag STag;
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			CTag.setTagId((byte) 0x30);
			STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
			// The boolean passed to addField matches the cast that follows: false yields a simple
			// tag, true a constrained one. The returned index is used to fetch the new field.
			SBASN1Tree.asn1WriteInteger(STag, FBodyPartId);
			CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			// FPOPAlgID must be set before saving, because it is dereferenced without a check.
			FPOPAlgID.saveToTag(CT);
			STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
			// With its header turned off, this tag writes the bytes from SBASN1.writeOctetString
			// as the whole third field.
			STag.setWriteHeader(false);
			STag.setContent(SBASN1.writeOctetString(FPOP));
			result = CTag.saveToBuffer(Buffer, StartIndex, Size);
		} finally {
			Object[] os = {CTag};
			SBUtils.freeAndNil(os);
		}
		
		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError {
		TElASN1ConstrainedTag CTag, SubCT;
		TElASN1SimpleTag STag;
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// The buffer must hold exactly one top-level element, which is taken as the outer
			// SEQUENCE. Extra or missing elements are rejected.
			if (CTag.getCount() != 1) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			SubCT = (TElASN1ConstrainedTag) CTag.getField(0);
			// Fields are read in the order saveToBuffer writes them; the middle one must be a
			// SEQUENCE and is parsed as an algorithm identifier.
			if (SubCT.getCount() != 3 || !SubCT.getField(0).checkType((byte) 0x02, false) || !SubCT.getField(1).checkType((byte) 0x30, true) || !SubCT.getField(2).checkType((byte) 0x04, false)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			STag = (TElASN1SimpleTag) SubCT.getField(0);
			// Fields are assigned only after every shape check passes, so a buffer that fails the
			// checks leaves the previous values in place.
			FBodyPartId = SBASN1Tree.asn1ReadInteger(STag);
			FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) SubCT.getField(1) );
			STag = (TElASN1SimpleTag) SubCT.getField(2);
			FPOP = STag.getContent();
		} finally {
			Object[] os = {CTag};
			SBUtils.freeAndNil(os);
		}
	}

	// Dispatches by reflection to the class method of the requested class
	public static TElDecryptedPopAttribute create(Class<?> c) {
		CreateProcVar pv = new CreateProcVar();
		CreateProcVar v = new CreateProcVar(
			c, 
			"create__fpcvirtualclassmethod__", 
			new Class[] {Class.class }
		);
		v.fpcDeepCopy(pv);
		TElDecryptedPopAttribute result = pv.invoke();
		return result;
	}

	public static TElDecryptedPopAttribute create__fpcvirtualclassmethod__(Class<?> cls) {
		// cls is ignored; the result is always a TElDecryptedPopAttribute.
		TElDecryptedPopAttribute result = new TElDecryptedPopAttribute();
		return result;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
		}

		public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth) {
			super(meth);
		}

		public final TElDecryptedPopAttribute invoke() {
			TElDecryptedPopAttribute result = (TElDecryptedPopAttribute) invokeObjectFunc(new Object[] { });
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
