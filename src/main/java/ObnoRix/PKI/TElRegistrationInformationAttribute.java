/*
 * Holds the raw bytes of a CMC registration-information control attribute and encodes them as one
 * DER OCTET STRING. setRegInfo stores a copy. saveToBuffer reports the needed length through Size
 * and writes only when the space suffices. loadFromBuffer rejects anything but a non-empty OCTET
 * STRING.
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
import org.freepascal.rtl.system;

public class TElRegistrationInformationAttribute extends TElControlAttribute
{
	byte[] FRegInfo = SBUtils.emptyArray();

	public void Destroy()
	{
		byte[][] ref = new byte[1][];
		system.fpc_initialize_array_dynarr(ref, 0);
		ref[0] = FRegInfo;
		SBUtils.releaseArray(ref);
		FRegInfo = ref[0];
		super.Destroy();
	}

	public byte[] getOID() /*override*/
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_REG_INFO);
	}

	/**
	 * Returns the stored array directly, so the caller shares it with the attribute.
	 */
	public final byte[] getRegInfo()
	{
		return FRegInfo;
	}

	public final void setRegInfo(byte[] Value)
	{
		FRegInfo = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) /*override*/
	{
		boolean result = false;
		byte[] Buf = SBASN1.writeOctetString(FRegInfo);
		try
		{
			// Size carries the available space in and the encoded length out, on success and on
			// failure alike. For 100 bytes of data the encoding is 102 bytes (tag, one length
			// byte, content); Size 64 fails and becomes 102, after which a 102-byte space
			// succeeds.
			if (!TSBInteger.greater(TSBInteger.assign((Buf != null ? Buf.length : 0)), Size))
			{
				(TSBInteger.assign((Buf != null ? Buf.length : 0))).fpcDeepCopy(Size);
				
				result = true;
				// Uses the updated Size, so exactly the encoding is copied.
				SBUtils.sbMove(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
			}
			else
			{
				(TSBInteger.assign((Buf != null ? Buf.length : 0))).fpcDeepCopy(Size);
				result = false;
			}
		}
		finally
		{
			// Releases the temporary encoding on both paths.
			byte[][] ref = new byte[1][];
			system.fpc_initialize_array_dynarr(ref, 0);
			ref[0] = Buf;
			SBUtils.releaseArray(ref);
			Buf = ref[0];
		}

		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError /*override*/
	{
		int TagID = 0;
		
		// Works on a copy of the Size bytes from StartIndex; the tag number of the decoded value
		// comes back in tagIdP.
		byte[] Buf = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		int[] tagIdP = new int[1];
		tagIdP[0] = TagID;
		Buf = SBASN1Tree.asn1ReadSimpleValue(Buf, tagIdP);
		TagID = tagIdP[0];

		// Empty content or a tag other than 4 (OCTET STRING) counts as corruption, so the old
		// value is kept and an empty value cannot be loaded back.
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
			throw new EElCertificateRequestError("Control attribute values is corrupted");
			
		FRegInfo = Buf;
	}

	public static TElRegistrationInformationAttribute create(Class<?> c)
	{
		CreateProcVar pv = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElRegistrationInformationAttribute create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElRegistrationInformationAttribute result = new TElRegistrationInformationAttribute();
		return result;
	}


	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TElRegistrationInformationAttribute invoke()
		{
			TElRegistrationInformationAttribute result = (TElRegistrationInformationAttribute)(invokeObjectFunc(new Object[]{}));
			return result;
		}
	}
}
