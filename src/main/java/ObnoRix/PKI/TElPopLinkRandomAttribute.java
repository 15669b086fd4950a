/*
 * Carries the pop link random control attribute value as raw bytes and converts it to and from an
 * ASN.1 OCTET STRING. saveToBuffer reports the encoded length through Size and copies only when
 * the encoding fits. loadFromBuffer accepts only a non-empty OCTET STRING. create reaches the
 * factory by name on a given class through a method wrapper.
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

public class TElPopLinkRandomAttribute extends TElControlAttribute
{
	/**
	 * Starts empty, is copied on set, and is replaced outright by loadFromBuffer.
	 */
	byte[] FPopLinkRandom;

	public TElPopLinkRandomAttribute()
	{
		FPopLinkRandom = SBUtils.emptyArray();
	}

	public void Destroy()
	{
		byte[][] TempArray;
		TempArray = new byte[][]{FPopLinkRandom};
		SBUtils.releaseArray(TempArray);
		FPopLinkRandom = TempArray[0];
		super.Destroy();
	}

	public byte[] getOID()
	{
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_RANDOM);
	}

	public final byte[] getPopLinkRandom()
	{
		return FPopLinkRandom;
	}

	public final void setPopLinkRandom(byte[] Value)
	{
		FPopLinkRandom = SBUtils.cloneArray(Value);
	}

	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		boolean result;

		result = false;

		byte[] Buf = SBASN1.writeOctetString(FPopLinkRandom);
		try
		{
			// Size is the room given from StartIndex, and on return it always holds the encoded
			// length. With a 10-byte encoding and Size 16, Size becomes 10, ten bytes are copied
			// and the result is true. With Size 8, Size becomes 10, nothing is copied and the
			// result is false, so the caller can retry with that size.
			if (!TSBInteger.greater(TSBInteger.assign(Buf != null ? Buf.length : 0), Size))
			{
				TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
				result = true;
				SBUtils.sbMove(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
			}
			else
			{
				TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
				result = false;
			}
		}
		finally
		{
			byte[][] TempArray;
			TempArray = new byte[][]{Buf};
			SBUtils.releaseArray(TempArray);
			Buf = TempArray[0];
		}

		return result;
	}

	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError{
		int TagID;
		TagID = 0;
		byte[] Buf = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		byte[] TempBuffer;
		int[] TempTagID = new int[] {TagID};
		// Returns the decoded content and sets the tag through the one-element array. Tag 4 is
		// OCTET STRING, and an empty value is rejected as well.
		TempBuffer = SBASN1Tree.asn1ReadSimpleValue(Buf, TempTagID);
		Buf = TempBuffer;
		TagID = TempTagID[0];
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
		{
			throw(new EElCertificateRequestError ("Control attribute values is corrupted"));
		}

		FPopLinkRandom = Buf;
		
	}

	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVar(TMethod meth) {super(meth);}
		
		public final TElPopLinkRandomAttribute invoke()
		{
			TElPopLinkRandomAttribute result;
			result = (TElPopLinkRandomAttribute)(invokeObjectFunc( new Object[] {}));
			return result;
		}
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ by name for cls, copies it into cpv and invokes it.
	 * The factory below ignores cls and returns a new instance of this class.
	 */
	public static TElPopLinkRandomAttribute create(Class<?> cls)
	{
		CreateProcVar cpv = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(cpv);
		return ((CreateProcVar)cpv).invoke();
	}
	
	
	public static TElPopLinkRandomAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElPopLinkRandomAttribute result;
		result = new TElPopLinkRandomAttribute();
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
