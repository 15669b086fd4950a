/*
 * Holds the byte string of a CMC query-pending control attribute and encodes it as a single DER
 * OCTET STRING. The setter stores a copy. saveToBuffer writes the encoding into the caller's
 * buffer only when it fits. loadFromBuffer decodes one value and accepts only a non-empty OCTET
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

public class TElQueryPendingAttribute extends TElControlAttribute
{
	byte[] FQueryPending = SBUtils.emptyArray();

	public void Destroy()
	{
		byte[][] ref = new byte[1][];
		system.fpc_initialize_array_dynarr(ref, 0);
		ref[0] = FQueryPending;
		SBUtils.releaseArray(ref);
		FQueryPending = ref[0];
		super.Destroy();
	}

	public byte[] getOID() /*override*/
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_QUERY_PENDING);
	}

	/**
	 * Returns the held array, not a copy.
	 */
	public final byte[] getQueryPending()
	{
		return FQueryPending;
	}

	public final void setQueryPending(byte[] Value)
	{
		FQueryPending = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) /*override*/
	{
		boolean result = false;
		byte[] Buf = SBASN1.writeOctetString(FQueryPending);
		try
		{
			// Size works both ways: on entry it is the space available from StartIndex, and in
			// both branches it is set to the encoded length so a caller can retry with a larger
			// buffer. A 4-byte value encodes to 6 bytes; with Size 5 nothing is copied, false is
			// returned and Size becomes 6.
			if (!TSBInteger.greater(TSBInteger.assign((Buf != null ? Buf.length : 0)), Size))
			{
				(TSBInteger.assign((Buf != null ? Buf.length : 0))).fpcDeepCopy(Size);
				result = true;
				// Size now holds the exact encoded length, so only those bytes are copied.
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
			// The temporary encoding is released on both paths.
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
		
		// Only Size bytes from StartIndex are read; the tag number comes back through the one-slot
		// array.
		byte[] Buf = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		int[] tagIdP = new int[1];
		tagIdP[0] = TagID;
		Buf = SBASN1Tree.asn1ReadSimpleValue(Buf, tagIdP);
		TagID = tagIdP[0];
		// Empty content or any tag other than OCTET STRING (4) is rejected, so a value saved while
		// empty cannot be loaded back.
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		// The decoded content becomes the value; when the check above throws, the old value is
		// kept.
		FQueryPending = Buf;
	}

	public static TElQueryPendingAttribute create(Class<?> c)
	{
		CreateProcVar pv = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElQueryPendingAttribute create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElQueryPendingAttribute result = new TElQueryPendingAttribute();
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

		public final TElQueryPendingAttribute invoke()
		{
			TElQueryPendingAttribute result = (TElQueryPendingAttribute)(invokeObjectFunc(new Object[]{}));
			return result;
		}
	}
}
