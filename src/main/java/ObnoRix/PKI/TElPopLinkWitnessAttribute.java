/*
 * Keeps the pop link witness control attribute value as bytes and moves it between memory and an
 * ASN.1 OCTET STRING. On save the encoded length always comes back in Size, and bytes are written
 * only if that length fits. On load anything but a non-empty OCTET STRING is refused. create
 * reaches the factory through a reflective method wrapper.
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

public class TElPopLinkWitnessAttribute extends TElControlAttribute
{
	/**
	 * Empty after construction. setPopLinkWitness stores a copy, while loadFromBuffer keeps the
	 * decoded array directly.
	 */
	byte[] FPopLinkWitness;

	public TElPopLinkWitnessAttribute()
	{
		FPopLinkWitness = SBUtils.emptyArray();
	}

	public void Destroy()
	{
		byte[][] TempArray;
		TempArray = new byte[][]{FPopLinkWitness};
		SBUtils.releaseArray(TempArray);
		FPopLinkWitness = TempArray[0];
			
		super.Destroy();
	}
		
	@Override
	public byte[] getOID() {
		return TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS);
	}

	public final byte[] getPopLinkWitness()
	{
		return FPopLinkWitness;
	}
	
	public final void setPopLinkWitness(byte[] Value)
	{
		FPopLinkWitness = SBUtils.cloneArray(Value);
	}
	
	
	@Override
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) {
		boolean result;
		
		result = false;
		
		byte[] Buf = SBASN1.writeOctetString(FPopLinkWitness);
		try
		{
			// Compares the encoded length with the room passed in Size, and an equal length fits.
			// An encoding of 34 bytes with Size 34 copies 34 bytes and returns true. With Size 20,
			// Buffer is left alone, Size is set to 34 and the result is false.
			if (!TSBInteger.greater(TSBInteger.assign(Buf != null ? Buf.length : 0), Size))
			{
				TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
				result = true;
				// The count comes from Size, which already holds the encoded length, so exactly
				// the encoding is copied.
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
	
	@Override
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError{
		int TagID;
		TagID = 0;
		// Only the Size bytes starting at StartIndex are parsed. The read returns the value's
		// content and passes its tag back through TempTagID.
		byte[] Buf = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		byte[] TempBuffer;
		int[] TempTagID = new int[] {TagID};
		TempBuffer = SBASN1Tree.asn1ReadSimpleValue(Buf, TempTagID);
		Buf = TempBuffer;
		TagID = TempTagID[0];
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
		{
			throw(new EElCertificateRequestError ("Control attribute values is corrupted"));
		}
		
		FPopLinkWitness = Buf;	
		
	}
    
	
	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar() {}
		
		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public CreateProcVar(TMethod meth) {super(meth);}
		
		public final TElPopLinkWitnessAttribute invoke()
		{
			TElPopLinkWitnessAttribute result;
			result = (TElPopLinkWitnessAttribute)(invokeObjectFunc( new Object[] {}));
			return result;
		}
	}

/**
 * Binds the named static factory for cls, runs it with an empty argument array, and casts the
 * result to this type.
 */
public static TElPopLinkWitnessAttribute create(Class<?> cls)
	{
		CreateProcVar cpv = new CreateProcVar();
		new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(cpv);
		return ((CreateProcVar)cpv).invoke();
	}
	
	
	public static TElPopLinkWitnessAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElPopLinkWitnessAttribute result;
		result = new TElPopLinkWitnessAttribute();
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
