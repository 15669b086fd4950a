/*
 * Holds an opaque byte payload for a data-return control attribute and converts it to and from an
 * ASN.1 OCTET STRING. saveToBuffer encodes the payload and uses Size both as the room available
 * and as the length it reports back. loadFromBuffer accepts only a non-empty value with universal
 * tag 4. getOID supplies the constant SB_CMC_OID_DATA_RETURN.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDataReturnAttribute extends TElControlAttribute {
	byte[] FDataReturn;
	
	public TElDataReturnAttribute() {
		super();
		
		FDataReturn = SBUtils.emptyArray();
	}
	
	public void Destroy() {
		// The field goes into a one-element array so releaseArray can replace the reference; the
		// slot is then copied back into the field.
		byte[][] bs = new byte[1][];
		bs[0] = FDataReturn;
		SBUtils.releaseArray(bs);
		FDataReturn = bs[0];
		
		super.Destroy();
	}

	public byte[] getOID() {
		byte[]	result = null;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_DATA_RETURN);
		return result;
	}

	public final byte[] getDataReturn() {
		// Returns the stored array itself, so changes the caller makes to it reach the attribute.
		// setDataReturn instead stores what SBUtils.cloneArray returns.
		return FDataReturn;
	}

	public final void setDataReturn(byte[] Value) {
		FDataReturn = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
		boolean result = false;
		byte[] Buf = SBASN1.writeOctetString(FDataReturn);
		try {
			// Size is in-out. When the encoding fits, Size is set to its exact length and the
			// bytes are copied to Buffer at StartIndex. When it does not fit, Size is set to the
			// required length, false is returned and Buffer is left untouched. For example, a
			// 7-byte encoding with Size 5 sets Size to 7 and returns false, so the caller can grow
			// Buffer and retry.
			if (!TSBInteger.greater(TSBInteger.assign((Buf != null) ? Buf.length : 0), Size)) {
				result = true;
				TSBInteger.assign((Buf != null) ? Buf.length : 0).fpcDeepCopy(Size);
				SBUtils.sbMove(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
			}
			else TSBInteger.assign((Buf != null) ? Buf.length : 0).fpcDeepCopy(Size);
		} finally {
			// Buf is released on both paths, including when the copy throws.
			byte[][] bs = new byte[1][];
			bs[0] = Buf;
			SBUtils.releaseArray(bs);
		}		
		
		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError {
		int TagID = 0;
		byte[] Buf = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		int[] tagId = {TagID};
		Buf = SBASN1Tree.asn1ReadSimpleValue(Buf, tagId);
		TagID = tagId[0];
		// An empty content is rejected, and so is any tag other than 4 (OCTET STRING). The field
		// is replaced only after both checks pass.
		if (((Buf != null) ? Buf.length : 0) == 0 || TagID != 4) {
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}

		FDataReturn = Buf;
	}

	// Dispatches by reflection to the class method of the requested class
	public static TElDataReturnAttribute create(Class<?> c) {
		CreateProcVar pv = new CreateProcVar();
		CreateProcVar v = new CreateProcVar(
			c, 
			"create__fpcvirtualclassmethod__", 
			new Class[] {Class.class }
		);
		v.fpcDeepCopy(pv);
		TElDataReturnAttribute result = pv.invoke();
		return result;
	}

	public static TElDataReturnAttribute create__fpcvirtualclassmethod__(Class<?> cls) {
		// The cls argument is ignored; this method always builds a TElDataReturnAttribute.
		TElDataReturnAttribute result = new TElDataReturnAttribute();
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

		public final TElDataReturnAttribute invoke() {
			TElDataReturnAttribute result = (TElDataReturnAttribute) invokeObjectFunc(new Object[] { });
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
