/*
 * Holds a body part path, a list of integer references, a boolean flag and a certificate template,
 * and converts them to and from one DER SEQUENCE in that fixed order. saveToBuffer writes the four
 * parts. loadFromBuffer checks four fields by position and rebuilds every one of them. The path
 * and template objects are freed in Destroy, the reference list is copied on set, and the flag
 * starts as true. Instances come from create, which reaches the factory method by name on a given
 * class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElModCertificationRequestAttribute extends TElControlAttribute
{
	/**
	 * Has no setter; callers edit it through getPKIDataReference. loadFromBuffer swaps in a new
	 * object, so a reference taken before a load no longer tracks this attribute.
	 */
	TElBodyPartPath FPKIDataReference = new TElBodyPartPath();
	int[] FCertReferences;
	boolean FReplace;
	TElCertTemplate FCertTemplate;

	public TElModCertificationRequestAttribute()
	{
		super();
		int[][] tempInput0 = new int[1][];
		system.fpc_initialize_array_dynarr(tempInput0, 0);
		tempInput0[0] = FCertReferences;
		SBUtils.setLength(tempInput0, 0);
		FCertReferences = tempInput0[0];
		// A freshly created attribute encodes BOOLEAN TRUE unless setReplace is called.
		FReplace = true;
		FCertTemplate = new TElCertTemplate();
	}

	public void Destroy()
	{
		Object[] tempInput1 = { FPKIDataReference };
		SBUtils.freeAndNil(tempInput1);
		FPKIDataReference = (TElBodyPartPath)tempInput1[0];

		Object[] tempInput2 = { FCertTemplate };
		SBUtils.freeAndNil(tempInput2);
		FCertTemplate = (TElCertTemplate)tempInput2[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE);
	}

	public final TElBodyPartPath getPKIDataReference()
	{
		return FPKIDataReference;
	}

	public final int[] getCertReferences()
	{
		return FCertReferences;
	}

	public final void setCertReferences(int[] Value)
	{
		FCertReferences = SBUtils.cloneArray(Value);
	}

	public final boolean getReplace()
	{
		return FReplace;
	}

	public final void setReplace(boolean Value)
	{
		FReplace = Value;
	}

	public final TElCertTemplate getCertTemplate()
	{
		return FCertTemplate;
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) throws EElCertificateRequestError
	{
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CT;
		TElASN1SimpleTag STag;
		int i;

		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			CTag.setTagId((byte)48);

			CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
			FPKIDataReference.saveToTag(CT);

			CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
			CT.setTagId((byte)48);
			// A null reference list is written as an empty SEQUENCE. Example: references {3, 7}
			// give SEQUENCE { INTEGER 3, INTEGER 7 } as the second field.
			for (i = 0; i <= (FCertReferences != null ? FCertReferences.length : 0) - 1; i++)
			{
				STag = (TElASN1SimpleTag)CT.getField(CT.addField(false));
				SBASN1Tree.asn1WriteInteger(STag, FCertReferences[i]);
			}

			// The flag goes third, between the reference list and the template, which is the
			// position where loadFromBuffer expects tag 1.
			STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
			SBASN1Tree.asn1WriteBoolean(STag, FReplace);

			CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
			FCertTemplate.saveToTag(CT);

			return CTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] tempInput1 = { CTag };
			SBUtils.freeAndNil(tempInput1);
			CTag = (TElASN1ConstrainedTag)tempInput1[0];
		}
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateError,  EElCertificateRequestError
	{
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CT;
		TElASN1ConstrainedTag SubCT;
		TElASN1SimpleTag STag;
		int i;

		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if ((!CTag.loadFromBuffer(Buffer, StartIndex, Size)) || (CTag.getCount() != 1))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCT = (TElASN1ConstrainedTag)CTag.getField(0);
			// Four fields in fixed order: a constructed path, a constructed reference SEQUENCE, a
			// primitive BOOLEAN (tag 1) and a constructed template. Any other count or type is
			// reported as corrupted.
			if ((!SubCT.checkType((byte)(48), true)) || (SubCT.getCount() != 4) || (!SubCT.getField(0).checkType((byte)(48), true)) || (!SubCT.getField(1).checkType((byte)(48), true)) || (!SubCT.getField(2).checkType((byte)(1), false)) || (!SubCT.getField(3).checkType((byte)(48), true)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			FPKIDataReference = new TElBodyPartPath();
			FPKIDataReference.loadFromTag(SubCT.getField(0));

			CT = (TElASN1ConstrainedTag)SubCT.getField(1);
			int[][] tempInput0 = new int[1][];
			system.fpc_initialize_array_dynarr(tempInput0, 0);
			tempInput0[0] = FCertReferences;
			SBUtils.setLength(tempInput0, CT.getCount());
			FCertReferences = tempInput0[0];
			// Each reference must be a primitive INTEGER. A wrong type stops the load with
			// FPKIDataReference already replaced and FCertReferences already resized, while
			// FReplace and FCertTemplate keep their old values.
			for (i = 0; i <= CT.getCount() - 1; i++)
			{
				STag = (TElASN1SimpleTag)CT.getField(i);
				if (!STag.checkType((byte)(2), false))
					throw new EElCertificateRequestError("Control attribute values is corrupted");
				FCertReferences[i] = SBASN1Tree.asn1ReadInteger(STag);
			}

			STag = (TElASN1SimpleTag)SubCT.getField(2);
			FReplace = SBASN1Tree.asn1ReadBoolean(STag);

			CT = (TElASN1ConstrainedTag)SubCT.getField(3);
			// The template is also rebuilt as a new object, so the result of an earlier
			// getCertTemplate call is detached after a load.
			FCertTemplate = new TElCertTemplate();
			FCertTemplate.loadFromTag(CT);
		}
		finally
		{
			Object[] tempInput2 = { CTag };
			SBUtils.freeAndNil(tempInput2);
			CTag = (TElASN1ConstrainedTag)tempInput2[0];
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

		public final TElModCertificationRequestAttribute invoke()
		{
			TElModCertificationRequestAttribute result;
			result = (TElModCertificationRequestAttribute)invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	public static TElModCertificationRequestAttribute create(Class<?> fpcObjClass)
	{
		TElModCertificationRequestAttribute result;
		CreateProcVarType pv;
		pv = new CreateProcVarType();
		// Binds create__fpcvirtualclassmethod__ by name on fpcObjClass and calls it through pv, so
		// the class passed in decides which factory runs.
		new CreateProcVarType(fpcObjClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		result = pv.invoke();
		return result;
	}

	public static TElModCertificationRequestAttribute create__fpcvirtualclassmethod__(Class<?> fpcObjClass)
	{
		TElModCertificationRequestAttribute result;
		result = new TElModCertificationRequestAttribute();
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
