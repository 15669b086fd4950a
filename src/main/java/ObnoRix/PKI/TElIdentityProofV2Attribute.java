/*
 * Holds a hash algorithm identifier, a MAC algorithm identifier and a witness byte string, and
 * converts them to and from DER through the ASN.1 tag tree. saveToBuffer builds one SEQUENCE of
 * hash identifier, MAC identifier and OCTET STRING witness, in that order. loadFromBuffer expects
 * that same layout and rebuilds all three fields from it. The identifiers are freed in Destroy,
 * the witness is copied on set, and instances come from create, which reaches the factory method
 * by name on a given class.
 */
package ObnoRix.PKI;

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

public class TElIdentityProofV2Attribute extends TElControlAttribute
{
	/**
	 * Freed in Destroy; loadFromBuffer assigns a newly built identifier to it.
	 */
	TElAlgorithmIdentifier FHashAlgID = null;
	TElAlgorithmIdentifier FMacAlgID = null;
	/**
	 * Starts as an empty array, not null. setWitness stores a copy, but getWitness returns this
	 * array itself, so a caller's edits to it reach the next saveToBuffer.
	 */
	byte[] FWitness;

	public TElIdentityProofV2Attribute()
	{
		super();
		FWitness = SBUtils.emptyArray();
	}

	public void Destroy()
	{
		if (FHashAlgID != null)
		{
			// The one-element array is a by-reference slot for freeAndNil; whatever it leaves
			// there is written back into the field.
			Object[] tempInput1 = { FHashAlgID };
			SBUtils.freeAndNil(tempInput1);
			FHashAlgID = (TElAlgorithmIdentifier)tempInput1[0];
		}
		if (FMacAlgID != null)
		{
			Object[] tempInput2 = { FMacAlgID };
			SBUtils.freeAndNil(tempInput2);
			FMacAlgID = (TElAlgorithmIdentifier)tempInput2[0];
		}
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2);
	}

	public final TElAlgorithmIdentifier getHashAlgID()
	{
		return FHashAlgID;
	}

	public final void setHashAlgID(TElAlgorithmIdentifier Value)
	{
		FHashAlgID = Value;
	}

	public final TElAlgorithmIdentifier getMacAlgID()
	{
		return FMacAlgID;
	}

	public final void setMacAlgID(TElAlgorithmIdentifier Value)
	{
		FMacAlgID = Value;
	}

	public final byte[] getWitness()
	{
		return FWitness;
	}

	public final void setWitness(byte[] Value)
	{
		FWitness = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		TElASN1ConstrainedTag tag;
		TElASN1ConstrainedTag CT;
		TElASN1SimpleTag STag;

		tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			tag.setTagId((byte)48);

			CT = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			// Both identifiers must be set before saving; a null one makes this call throw
			// NullPointerException, and the finally block still frees the tag.
			FHashAlgID.saveToTag(CT);

			CT = (TElASN1ConstrainedTag)tag.getField(tag.addField(true));
			FMacAlgID.saveToTag(CT);

			STag = (TElASN1SimpleTag)tag.getField(tag.addField(false));
			// With this tag's own header turned off, the bytes from writeOctetString are emitted
			// as they are, with no header added by this tag.
			STag.setWriteHeader(false);
			STag.setContent(SBASN1.writeOctetString(FWitness));

			return tag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] tempInput3 = { tag };
			SBUtils.freeAndNil(tempInput3);
			tag = (TElASN1ConstrainedTag)tempInput3[0];
		}
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CT;
		TElASN1ConstrainedTag SubCT;
		TElASN1SimpleTag STag;

		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			// The parsed buffer must hold exactly one top-level element, the attribute value; a
			// parse failure or any other count is rejected.
			if ((!CTag.loadFromBuffer(Buffer, StartIndex, Size)) || (CTag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCT = (TElASN1ConstrainedTag)CTag.getField(0);
			// Checked by position: exactly three fields, two constructed SEQUENCEs (tag 48) and
			// then a primitive OCTET STRING (tag 4). The casts below rely on this.
			if ((SubCT.getCount() != 3) || (!SubCT.getField(0).checkType((byte)(48), true)) ||
				(!(SubCT.getField(1).checkType((byte)(48), true))) || (!SubCT.getField(2).checkType((byte)(4), false)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			CT = (TElASN1ConstrainedTag)SubCT.getField(0);
			FHashAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, CT);

			CT = (TElASN1ConstrainedTag)SubCT.getField(1);
			FMacAlgID = TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class, CT);

			STag = (TElASN1SimpleTag)SubCT.getField(2);
			// Only the content bytes of the OCTET STRING are kept, without its tag and length.
			FWitness = STag.getContent();
		}
		finally
		{
			Object[] tempInput4 = { CTag };
			SBUtils.freeAndNil(tempInput4);
			CTag = (TElASN1ConstrainedTag)tempInput4[0];
		}
	}

	// Procedure variable that calls the virtual class constructor by name
	private static final class CreateProcVarType extends FpcBaseProcVarType
	{
		public CreateProcVarType()
		{
		}

		public CreateProcVarType(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVarType(TMethod meth)
		{
			super(meth);
		}

		public final TElIdentityProofV2Attribute invoke()
		{
			TElIdentityProofV2Attribute result;
			result = (TElIdentityProofV2Attribute)invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	public static TElIdentityProofV2Attribute create(Class<?> fpcObjClass)
	{
		TElIdentityProofV2Attribute result;
		CreateProcVarType pv;
		pv = new CreateProcVarType();
		// Binds the static method named create__fpcvirtualclassmethod__ on fpcObjClass, copies
		// that binding into pv and calls it, so which factory runs depends on the class passed in.
		new CreateProcVarType(fpcObjClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		result = pv.invoke();
		return result;
	}

	public static TElIdentityProofV2Attribute create__fpcvirtualclassmethod__(Class<?> fpcObjClass)
	{
		TElIdentityProofV2Attribute result;
		result = new TElIdentityProofV2Attribute();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
