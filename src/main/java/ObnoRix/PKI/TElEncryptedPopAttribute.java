/*
 * Holds the five parts of an encrypted POP control and converts them to and from one ASN.1
 * SEQUENCE whose elements appear in this order: a tagged request, a CMS content info, two
 * algorithm identifiers and a witness byte string. saveToBuffer has each part object write itself
 * into a new constructed child of a temporary TElASN1ConstrainedTag tree, then lets the tree write
 * into the caller's buffer. loadFromBuffer parses the bytes into a tree and validates its shape,
 * then creates fresh part objects that read from the matching children. The four object fields are
 * freed in Destroy, and the tree is freed in a finally block on both paths.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElEncryptedPopAttribute extends TElControlAttribute {
	TElTaggedRequest FRequest;
	TElContentInfo FCMS;
	TElAlgorithmIdentifier FPOPAlgID;
	TElAlgorithmIdentifier FWitnessAlgID;
	byte[] FWitness;
	
	public TElEncryptedPopAttribute() {
		super();
		
		FRequest = null;
		FCMS = null;
		FPOPAlgID = null;
		FWitnessAlgID = null;
		FWitness = SBUtils.emptyArray();
	}
	
	public void Destroy() {
		// Each object is freed only when present; a field that was never set or loaded stays null.
		if (FRequest != null) {
			Object[] os = {FRequest};
			SBUtils.freeAndNil(os);
			FRequest = (TElTaggedRequest) os[0];
		}
		if (FCMS != null) {
			Object[] os = {FCMS};
			SBUtils.freeAndNil(os);
			FCMS = (TElContentInfo) os[0];
		}
		if (FPOPAlgID != null) {
			Object[] os = {FPOPAlgID};
			SBUtils.freeAndNil(os);
			FPOPAlgID = (TElAlgorithmIdentifier) os[0];
		}
		if (FWitnessAlgID != null) {
			Object[] os = {FWitnessAlgID};
			SBUtils.freeAndNil(os);
			FWitnessAlgID = (TElAlgorithmIdentifier) os[0];
		}
		
		super.Destroy();
	}

	public byte[] getOID() {
		byte[]	result = null;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_ENCRYPTED_POP);
		return result;
	}

	public final TElTaggedRequest getRequest() {
		return FRequest;
	}

	public final void setRequest(TElTaggedRequest Value) {
		// Stores the reference itself. Destroy later frees whatever object this field holds,
		// including one supplied here, and the same applies to the other object setters.
		FRequest = Value;
	}

	public final TElContentInfo getCMS() {
		return FCMS;
	}

	public final void setCMS(TElContentInfo Value) {
		FCMS = Value;
	}

	public final TElAlgorithmIdentifier getPOPAlgID() {
		return FPOPAlgID;
	}

	public final void setPOPAlgID(TElAlgorithmIdentifier Value) {
		FPOPAlgID = Value;
	}

	public final TElAlgorithmIdentifier getWitnessAlgID() {
		return FWitnessAlgID;
	}

	public final void setWitnessAlgID(TElAlgorithmIdentifier Value) {
		FWitnessAlgID = Value;
	}

	public final byte[] getWitness() {
		return FWitness;
	}

	public final void setWitness(byte[] Value) {
		FWitness = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) throws EElLicenseError, EElCertificateRequestError {
		boolean result = false;
		TElASN1ConstrainedTag CTag, CT;
		TElASN1SimpleTag STag;
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			CTag.setTagId((byte) 0x30);
			CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			// All four object fields must be set before saving, since each is dereferenced without
			// a check. The order of the addField calls fixes the element order that loadFromBuffer
			// expects.
			FRequest.saveToTag(CT);
			CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			FCMS.saveToTag(CT);
			CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			FPOPAlgID.saveToTag(CT);
			CT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
			FWitnessAlgID.saveToTag(CT);
			STag = (TElASN1SimpleTag) CTag.getField(CTag.addField(false));
			// With its header turned off, this tag writes the bytes from SBASN1.writeOctetString
			// as the whole witness field.
			STag.setWriteHeader(false);
			STag.setContent(SBASN1.writeOctetString(FWitness));
			result = CTag.saveToBuffer(Buffer, StartIndex, Size);
		} finally {
			Object[] os = {CTag};
			SBUtils.freeAndNil(os);
		}
		
		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException {
		TElASN1ConstrainedTag CTag, SubCT, CT;
		TElASN1SimpleTag STag;
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			// Exactly one top-level element is allowed, and it is taken as the outer SEQUENCE.
			if (CTag.getCount() != 1) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			SubCT = (TElASN1ConstrainedTag) CTag.getField(0);
			// The two algorithm identifiers must be constrained SEQUENCE tags, and the witness
			// must be a primitive OCTET STRING. The request and CMS fields must be constructed;
			// their own loaders check them further.
			if (SubCT.getCount() != 5 || !(SubCT.getField(0) instanceof TElASN1ConstrainedTag) || !(SubCT.getField(1) instanceof TElASN1ConstrainedTag) || !SubCT.getField(2).checkType((byte) 0x30, true) || !SubCT.getField(3).checkType((byte) 0x30, true) || !SubCT.getField(4).checkType((byte) 0x04, false)) {
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			}

			CT = (TElASN1ConstrainedTag) SubCT.getField(0);
			// Each part object is created fresh and fills itself from its child tag. Any exception
			// it raises passes to the caller once the finally block has freed the tree.
			FRequest = new TElTaggedRequest();
			FRequest.loadFromTag(CT);
			CT = (TElASN1ConstrainedTag) SubCT.getField(1);
			FCMS = new TElContentInfo();
			FCMS.loadFromTag(CT);
			// Positions 2 and 3 were checked above to be constructed SEQUENCEs, so the casts to
			// TElASN1ConstrainedTag hold.
			FPOPAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) SubCT.getField(2) );
			FWitnessAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, (TElASN1ConstrainedTag) SubCT.getField(3) );
			STag = (TElASN1SimpleTag) SubCT.getField(4);
			// The witness is the content of the primitive OCTET STRING at position 4.
			FWitness = STag.getContent();
		} finally {
			Object[] os = {CTag};
			SBUtils.freeAndNil(os);
		}
	}

	// Dispatches by reflection to the class method of the requested class
	public static TElEncryptedPopAttribute create(Class<?> c) {
		CreateProcVar pv = new CreateProcVar();
		CreateProcVar v = new CreateProcVar(
			c, 
			"create__fpcvirtualclassmethod__", 
			new Class[] {Class.class }
		);
		v.fpcDeepCopy(pv);
		TElEncryptedPopAttribute result = pv.invoke();
		return result;
	}

	public static TElEncryptedPopAttribute create__fpcvirtualclassmethod__(Class<?> cls) {
		// cls is ignored; the result is always a TElEncryptedPopAttribute.
		TElEncryptedPopAttribute result = new TElEncryptedPopAttribute();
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

		public final TElEncryptedPopAttribute invoke() {
			TElEncryptedPopAttribute result = (TElEncryptedPopAttribute) invokeObjectFunc(new Object[] { });
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper() {
	}

	static {
		fpc_init_typed_consts_helper();
	}
}
