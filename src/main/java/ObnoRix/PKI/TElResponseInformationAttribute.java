/*
 * Holds the byte value of the CMC responseInfo control and converts it to and from a DER OCTET
 * STRING. saveToBuffer encodes the stored bytes and copies them into a caller buffer, with Size
 * serving as both the capacity passed in and the byte count passed back. loadFromBuffer decodes a
 * slice of a buffer and replaces the stored bytes. getOID supplies the identifier the control is
 * tagged with, and create builds instances through a class-method style factory.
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
/// Represents the CMC responseInfo control.
/// </summary>
public class TElResponseInformationAttribute extends TElControlAttribute
{
	/**
	 * Raw value bytes without the OCTET STRING header; the constructor starts it as an empty array
	 * rather than null.
	 */
	byte[] FResponseInfo;
	
	public TElResponseInformationAttribute() {
		super();
		byte[] initialResponseInfo = SBUtils.emptyArray();
		FResponseInfo = SBUtils.cloneArray(initialResponseInfo);
	}
	
	public void Destroy()
	{
		// The field goes through a one-element holder so releaseArray can write the reference back
		// before the base class is destroyed.
		final byte[][] arrayRef = new byte[1][];
		system.fpc_initialize_array_dynarr(arrayRef, 0);
		arrayRef[0] = FResponseInfo;
		SBUtils.releaseArray(arrayRef);
		FResponseInfo = arrayRef[0];
		super.Destroy();
	}
	
	public byte[] getOID()
	{
		byte[] result;
		result = TByteArrayConst.assign(SBConstants.SB_CMC_OID_RESPONSE_INFO);
		return result;
	}
	
	/// <summary>
	/// A summary of the status of the operation.
	/// </summary>
	public final byte[] getResponseInfo()
	{
		byte[] result;
		result = FResponseInfo;
		return result;
	}
	
	/// <summary>
	/// A summary of the status of the operation.
	/// </summary>
	public final void setResponseInfo(byte[] Value)
	{
		FResponseInfo = SBUtils.cloneArray(Value);
	}
	
	public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		boolean result;
		byte[] Buf = null;
		Buf = SBASN1.writeOctetString(FResponseInfo);
		try
		{
			// Size is in-out: on entry it is the room left in Buffer, and on exit it is the
			// encoded length, which both branches set. A 3-byte value encodes to 5 bytes (tag,
			// length, content), so Size 4 yields false with Size 5, and Size 8 yields true with
			// Size 5 and 5 bytes copied.
			if (!TSBInteger.greater(TSBInteger.assign(Buf != null ? Buf.length : 0), Size))
			{
				TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
				result = true;
				// Size now holds the encoded length, so exactly that many bytes are copied to
				// StartIndex.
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
		Content = SBStrUtils.sbCopy(Buffer, StartIndex, Size);
		final int[] tagIdRef = new int[] { TagID };
		try
		{
			// tagIdRef carries the tag out, and the finally block copies it back even if reading
			// throws.
			Buf = SBASN1Tree.asn1ReadSimpleValue(Content, tagIdRef);
		}
		finally
		{
			TagID = tagIdRef[0];
		}
		// tag 4 is OCTET STRING
		if (((Buf != null ? Buf.length : 0) == 0) || (TagID != 4))
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		FResponseInfo = Buf;
	}
	
	public static TElResponseInformationAttribute create(Class<?> typecls)
	{
		final CreateProc proc = new CreateProc();
		new CreateProc(typecls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
		return proc.invoke();
	}
	
	public static TElResponseInformationAttribute create__fpcvirtualclassmethod__(Class<?> cls)
	{
		TElResponseInformationAttribute result;
		result = new TElResponseInformationAttribute();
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
		public TElResponseInformationAttribute invoke()
		{

			return (TElResponseInformationAttribute)(invokeObjectFunc(new Object[] {}));
		}
	}

}
