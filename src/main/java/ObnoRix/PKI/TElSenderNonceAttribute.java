/*
 * Holds the nonce bytes of the CMC senderNonce control and moves them to and from a DER OCTET
 * STRING. saveToBuffer encodes the nonce and copies it into a caller buffer only if the given Size
 * is large enough, and on either outcome it reports the needed length back in Size. loadFromBuffer
 * decodes an OCTET STRING from a buffer slice and replaces the nonce. create makes instances by
 * invoking create__fpcvirtualclassmethod__ through a CreateProc bound to the given class.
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

/// <summary>
/// Represents the CMC senderNonce control.
/// </summary>
public class TElSenderNonceAttribute extends TElControlAttribute
{
	/**
	 * Nonce bytes without the ASN.1 header. The constructor sets this to an empty array, and
	 * loadFromBuffer never stores an empty one.
	 */
	byte[] FNonce;
	
	public TElSenderNonceAttribute() {
		super();
		byte[] initialNonce = SBUtils.emptyArray();
		FNonce = SBUtils.cloneArray(initialNonce);
	}
	
	public void Destroy()
	{
		final byte[][] arrayRef = new byte[1][];
		system.fpc_initialize_array_dynarr(arrayRef, 0);
		arrayRef[0] = FNonce;
		SBUtils.releaseArray(arrayRef);
		FNonce = arrayRef[0];
		super.Destroy();
	}
	
	public byte[] getOID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_SENDER_NONCE);
		return result;
	}
	
	/// <summary>
	/// A nonce value supplied by the control sender.
	/// </summary>
	public final byte[] getNonce()
	{
		byte[] result;
		result = FNonce;
		return result;
	}
	
	/// <summary>
	/// A nonce value supplied by the control sender.
	/// </summary>
	public final void setNonce(byte[] Value)
	{
		FNonce = SBUtils.cloneArray(Value);
	}
	
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		boolean result;
		byte[] Buf = null;
		Buf = SBASN1.writeOctetString(FNonce);
		try
		{
			// The encoding fits only when its length is at most Size; a length equal to Size still
			// succeeds.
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
			// Runs whether or not the copy throws, releasing the temporary encoding through a
			// one-element holder.
			final byte[][] bufRef = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef, 0);
			bufRef[0] = Buf;
			SBUtils.releaseArray(bufRef);
			Buf = bufRef[0];
		}
		return result;
	}
	
	public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError
	{
		byte[] Content = null;
		byte[] Buf = null;
		int TagID = 0;
		// Copies Size bytes from StartIndex so the decoder sees only this attribute's value.
		Content = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		final int[] tagIdRef = new int[] { TagID };
		try
		{
			Buf = SBASN1Tree.asn1ReadSimpleValue(Content, tagIdRef);
		}
		finally
		{
			TagID = tagIdRef[0];
		}
		// tag 4 is OCTET STRING
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		// Reached only when the value is non-empty and tagged 4; any other input throws before the
		// current nonce is replaced.
		FNonce = Buf;
	}
	
	public static TElSenderNonceAttribute create(Class<?> typecls)
	{
		final CreateProc proc = new CreateProc();
		// Binds a CreateProc to the static factory named create__fpcvirtualclassmethod__ on
		// typecls, copies it into proc and returns what invoke yields.
		new CreateProc(typecls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
		return proc.invoke();
	}
	
	public static TElSenderNonceAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElSenderNonceAttribute result;
		result = new TElSenderNonceAttribute();
		return result;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc() {}
		public CreateProc(Object instance, String methodName, Class[] parameterTypes)
		{
			super(instance, methodName, parameterTypes);
		}
		public CreateProc(TMethod value)
		{
			super(value);
		}
		public TElSenderNonceAttribute invoke()
		{

			return (TElSenderNonceAttribute)(invokeObjectFunc(new Object[] {}));
		}
	}

}
