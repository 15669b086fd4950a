/*
 * Holds a body part identifier and a list of body identifiers, and converts them to and from a DER
 * SEQUENCE made of an INTEGER and a nested SEQUENCE OF INTEGER. saveToBuffer writes the two parts
 * in that order. loadFromBuffer checks the same shape by position before reading them back, and it
 * replaces both fields. The identifier list is copied on set but returned as the stored array, and
 * Destroy releases it before the base class is torn down. Instances come from create, which
 * reaches the factory method by name on a given class.
 */
package ObnoRix.PKI;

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

public class TElLraPopWitnessAttribute extends TElControlAttribute
{
	int FBodyPartId;
	int[] FBodyIds;

	public TElLraPopWitnessAttribute()
	{
		super();
		FBodyPartId = 0;
		// Routes the field through a one-element slot so that SBUtils.setLength can set its length
		// to zero. The result is written back into the field.
		int[][] tempInput0 = new int[1][];
		system.fpc_initialize_array_dynarr(tempInput0, 0);
		tempInput0[0] = FBodyIds;
		SBUtils.setLength(tempInput0, 0);
		FBodyIds = tempInput0[0];
	}

	public void Destroy()
	{
		int[][] tempInput0 = new int[1][];
		system.fpc_initialize_array_dynarr(tempInput0, 0);
		tempInput0[0] = FBodyIds;
		SBUtils.releaseArray(tempInput0);
		FBodyIds = tempInput0[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_LRA_POP_WITNESS);
	}

	public final int getBodyPartId()
	{
		return FBodyPartId;
	}

	public final void setBodyPartId(int Value)
	{
		FBodyPartId = Value;
	}

	public final int[] getBodyIds()
	{
		return FBodyIds;
	}

	public final void setBodyIds(int[] Value)
	{
		FBodyIds = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{


		TElASN1ConstrainedTag CTag = null;
		TElASN1SimpleTag STag = null;
		TElASN1ConstrainedTag CT = null;
		int i = 0;

		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			CTag.setTagId((byte)48);

			STag = (TElASN1SimpleTag)CTag.getField(CTag.addField(false));
			SBASN1Tree.asn1WriteInteger(STag, FBodyPartId);

			CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
			CT.setTagId((byte)48);
			// A null list counts as length zero, so an empty inner SEQUENCE is written. Example:
			// FBodyPartId 5 and FBodyIds {1, 2} give SEQUENCE { INTEGER 5, SEQUENCE { INTEGER 1,
			// INTEGER 2 } }.
			for (i = 0; i <= (FBodyIds != null ? FBodyIds.length : 0) - 1; i++)
			{
				STag = (TElASN1SimpleTag)CT.getField(CT.addField(false));
				SBASN1Tree.asn1WriteInteger(STag, FBodyIds[i]);
			}
			return CTag.saveToBuffer(Buffer, StartIndex, Size);
		}
		finally
		{
			Object[] tempInput1 = { CTag };
			SBUtils.freeAndNil(tempInput1);
			CTag = (TElASN1ConstrainedTag)tempInput1[0];
		}
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError
	{


		TElASN1ConstrainedTag CTag = null;
		TElASN1ConstrainedTag CT = null;
		TElASN1ConstrainedTag SubCT = null;
		TElASN1SimpleTag STag = null;
		int i = 0;
		CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			if (CTag.getCount() != 1)
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			SubCT = (TElASN1ConstrainedTag)CTag.getField(0);
			// The value must be a constructed SEQUENCE (tag 48) of exactly two fields: an INTEGER
			// (tag 2), then a constructed SEQUENCE. The casts below depend on this.
			if ((!SubCT.checkType((byte)(48), true)) || (SubCT.getCount() != 2) ||
				(!SubCT.getField(0).checkType((byte)(2), false)) || (!SubCT.getField(1).checkType((byte)(48), true)))
				throw new EElCertificateRequestError("Control attribute values is corrupted");
			STag = (TElASN1SimpleTag)SubCT.getField(0);
			FBodyPartId = SBASN1Tree.asn1ReadInteger(STag);

			CT = (TElASN1ConstrainedTag)SubCT.getField(1);
			int[][] tempInput0 = new int[1][];
			system.fpc_initialize_array_dynarr(tempInput0, 0);
			tempInput0[0] = FBodyIds;
			// The list is resized to the number of inner elements before reading, so an empty
			// inner SEQUENCE gives zero entries. Previous entries are overwritten, never appended
			// to.
			SBUtils.setLength(tempInput0, CT.getCount());
			FBodyIds = tempInput0[0];
			for (i = 0; i <= CT.getCount() - 1; i++)
			{
				STag = (TElASN1SimpleTag)CT.getField(i);
				FBodyIds[i] = SBASN1Tree.asn1ReadInteger(STag);
			}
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

		public final TElLraPopWitnessAttribute invoke()
		{
			TElLraPopWitnessAttribute result;
			result = (TElLraPopWitnessAttribute)invokeObjectFunc(new Object[0]);
			return result;
		}
	}

	public static TElLraPopWitnessAttribute create(Class<?> fpcObjClass)
	{
		TElLraPopWitnessAttribute result;
		CreateProcVarType pv;
		pv = new CreateProcVarType();
		// Binds create__fpcvirtualclassmethod__ by name on fpcObjClass and calls it through pv, so
		// a class passed in can supply its own factory of that name.
		new CreateProcVarType(fpcObjClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		result = pv.invoke();
		return result;
	}

	public static TElLraPopWitnessAttribute create__fpcvirtualclassmethod__(Class<?> fpcObjClass)
	{
		TElLraPopWitnessAttribute result;
		result = new TElLraPopWitnessAttribute();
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
