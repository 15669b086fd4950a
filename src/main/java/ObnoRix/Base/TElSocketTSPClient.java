/*
 * Sends a timestamp request to a server over a TCP socket and reads back the reply, framing each
 * message as a 4-byte length followed by a one-byte type and a payload. timestamp closes any
 * earlier connection, connects, builds the request with createRequest, then sends and receives
 * framed data in loops until every byte is moved. processReply fills the caller's reply object,
 * and matchTSPRequirements checks it against the hashed data. Each failure goes through
 * doTSPError, and its code is returned.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElSocketTSPClient extends TElCustomTSPClient
{
	protected String FAddress = "";
	/**
	 * Default port 318; setPort can change it before timestamp is called.
	 */
	protected int FPort = 318;
	protected TElSocket FSocket = new TElSocket();
	protected int FSocketTimeout;
	/**
	 * Set only when the server answers with a type-6 frame; cleared at the start of each timestamp
	 * call.
	 */
	protected String FErrorMessage;

	public TElSocketTSPClient(TObject Owner)
	{
		super(Owner);
		// New clients start with socket type 0 and a zero connect timeout.
		FSocket.setSocketType((int)0);
		FSocketTimeout = 0;
		FErrorMessage = "";
	}

	public TElSocketTSPClient()
	{
		this(null);
	}

	public void Destroy()
	{
		Object[] tmp = new Object[] { FSocket };
		SBUtils.freeAndNil(tmp);
		FSocket = (TElSocket)tmp[0];
		super.Destroy();
	}

	/**
	 * Closes any connection left over from an earlier call, ignoring every Throwable, so the
	 * following connect always starts from a closed socket.
	 */
	protected final void prepareSocket()
	{
		try
		{
			FSocket.close(true);
		}
		catch (Throwable e)
		{
		}
	}

	/**
	 * Returns 0 on success or a nonzero error code; the reply fields are reset first, so a failed
	 * call leaves them zero or empty.
	 */
	public int timestamp(byte[] HashedData, TElTSPReply Reply) throws EElCertStorageError, EElCryptoProviderError
		, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError
		, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError
		, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError
		, NoSuchFieldException
	{
		int Result;
		int ErrCode;
		int Done;
		int Len, Left, Ptr;
		byte[] Request = new byte[0], Buf = new byte[0], RespBuf = new byte[0], TmpBuf = new byte[0];

		Reply.ServerResult = 0;
		Reply.FailureInfo = 0;
		Reply.ReplyCMS = SBUtils.emptyArray();

		try
		{
			FErrorMessage = "";
			prepareSocket();
			FSocket.setAddress(FAddress);
			FSocket.setPort(FPort);
			ErrCode = FSocket.connect(FSocketTimeout);
			if (ErrCode != 0)
			{
				Result = ErrCode;
				doTSPError(Result);
				return Result;
			}

			byte[][] __r0 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r0, 0);
			__r0[0] = Request;
			Result = createRequest(HashedData, __r0);
			Request = __r0[0];
			
			if (Result != 0)
			{
				doTSPError(Result);
				return Result;
			}
			
			// send length and message
			Len = (Request == null ? 0 : Request.length) + 1;
			byte[][] __r1 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r1, 0);
			__r1[0] = Buf;
			SBUtils.setLength(__r1, Len + 4);
			Buf = __r1[0];
			byte[][] __r2 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r2, 0);
			__r2[0] = Buf;
			SBUtils.getBytes32(Len, __r2, 0);
			Buf = __r2[0];
			Buf[4] = 0;
			SBUtils.sbMove(Request, 0, Buf, 5, Len - 1);
			Done = 0;
			Ptr = 0;
			Left = Len + 4;
			// send may write only part of the buffer, so Ptr and Left advance by the amount Done
			// reports until nothing is left.
			while (Left > 0)
			{
				{
					int[] __r3 = new int[1];
					__r3[0] = Done;
					Result = FSocket.send(Buf, Ptr, Left, __r3);
					Done = __r3[0];
				}
				if (Result != 0)
				{
					doTSPError(Result);
					return Result;
				}
				Ptr += Done;
				Left -= Done;
			}
			
			// receiving response
			// receiving length
			Ptr = 0;
			Left = 4;
			// The 4 length bytes are copied into Buf, which still holds at least 5 bytes from
			// sending, so Ptr stays in range.
			while (Left > 0)
			{
				byte[][] __r4 = new byte[1][];
				system.fpc_initialize_array_dynarr(__r4, 0);
				__r4[0] = TmpBuf;
				SBUtils.setLength(__r4, 4);
				TmpBuf = __r4[0];
				{
					byte[][] __r5 = new byte[1][];
					system.fpc_initialize_array_dynarr(__r5, 0);
					__r5[0] = TmpBuf;
					int[] __r6 = new int[1];
					__r6[0] = Done;
					Result = FSocket.receive(__r5, Left, __r6);
					TmpBuf = __r5[0];
					Done = __r6[0];
				}
				if (Result != 0)
				{
					doTSPError(Result);
					return Result;
				}
				SBUtils.sbMove(TmpBuf, 0, Buf, Ptr, Done);
				Ptr += Done;
				Left -= Done;
			}
			// The length is decoded big-endian: bytes 00 00 00 2A give Len 42.
			Len = ((Buf[1] & (short)0xFF) << 0x10) | ((Buf[0] & (short)0xFF) << 0x18)
				| ((Buf[2] & (short)0xFF) << 0x8) | (Buf[3] & (short)0xFF);
			
			// Frames longer than 0xFFFF fail with 0x14002, and a zero length fails with 0x14001,
			// before any buffer is sized from Len.
			if (Len > 0xFFFF)
			{
				Result = 0x14002;
				doTSPError(Result);
				return Result;
			}
			if (Len < 1)
			{
				Result = 0x14001;
				doTSPError(Result);
				return Result;
			}

			// receiving message
			byte[][] __r7 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r7, 0);
			__r7[0] = Buf;
			SBUtils.setLength(__r7, Len);
			Buf = __r7[0];
			Ptr = 0;
			Left = Len;
			while (Left > 0)
			{
				byte[][] __r8 = new byte[1][];
				system.fpc_initialize_array_dynarr(__r8, 0);
				__r8[0] = TmpBuf;
				// TmpBuf is sized to the whole frame, so a single receive can deliver all of the
				// remaining bytes.
				SBUtils.setLength(__r8, Len);
				TmpBuf = __r8[0];
				{
					byte[][] __r9 = new byte[1][];
					system.fpc_initialize_array_dynarr(__r9, 0);
					__r9[0] = TmpBuf;
					int[] __r10 = new int[1];
					__r10[0] = Done;
					Result = FSocket.receive(__r9, Left, __r10);
					TmpBuf = __r9[0];
					Done = __r10[0];
				}
				if (Result != 0)
				{
					doTSPError(Result);
					return Result;
				}
				SBUtils.sbMove(TmpBuf, 0, Buf, Ptr, Done);
				Ptr += Done;
				Left -= Done;
			}
			// Done is reused to hold the frame's type byte, and RespBuf receives the Len - 1
			// payload bytes after it.
			Done = Buf[0] & (short)0xFF;
			RespBuf = SBUtils.cloneArray(Buf, 1, Len - 1);
			switch (Done)
			{
				// Type 5 carries the server's reply; if processReply succeeds, the reply is also
				// checked against the original hashed data.
				case 5:
					{
						// response data received, process it and retrieve verification results
						int[] __r11 = new int[1];
						int[] __r12 = new int[1];
						byte[][] __r13 = new byte[1][];
						system.fpc_initialize_array_dynarr(__r13, 0);
						Result = processReply(RespBuf, __r11, __r12, __r13);
						Reply.ServerResult = __r11[0];
						Reply.FailureInfo = __r12[0];
						Reply.ReplyCMS = __r13[0];
						if (Result == 0)
						{
							// checking the reply against the request
							Result = matchTSPRequirements(HashedData);
						}
						break;
					}
					
				case 6:
					{
						// error response, the payload is the server's error message
						FErrorMessage = SBUtils.stringOfBytes(RespBuf);
						Result = 0x14004;
						break;
					}
					
				// Any type other than 5 or 6 fails with 0x14003.
				default:
					{
						Result = 0x14003;
						break;
					}
					
			}
			
			// raising error if any
			if (Result != 0)
			{
				doTSPError(Result);
				return Result;
			}
		}
		finally
		{
			// The four working buffers are released on every exit path, including the early
			// returns and thrown exceptions.
			byte[][] __r14 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r14, 0);
			__r14[0] = RespBuf;
			byte[][] __r15 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r15, 0);
			__r15[0] = TmpBuf;
			byte[][] __r16 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r16, 0);
			__r16[0] = Request;
			byte[][] __r17 = new byte[1][];
			system.fpc_initialize_array_dynarr(__r17, 0);
			__r17[0] = Buf;
			SBUtils.releaseArrays(__r14, __r15, __r16, __r17);
		}
		return 0;
	}

	public String getAddress()
	{
		return FAddress;
	}

	public String getErrorMessage()
	{
		return FErrorMessage;
	}

	public int getPort()
	{
		return FPort;
	}

	/**
	 * Returns the client's own socket, so its settings can be changed directly; prepareSocket
	 * closes it at the start of each call.
	 */
	public TElSocket getSocket()
	{
		return FSocket;
	}

	public int getSocketTimeout()
	{
		return FSocketTimeout;
	}

	public void setAddress(String newValue)
	{
		FAddress = newValue;
	}

	public void setPort(int newValue)
	{
		FPort = newValue;
	}

	public void setSocketTimeout(int newValue)
	{
		FSocketTimeout = newValue;
	}

	/**
	 * Finds the static method create__fpcvirtualclassmethod__ by name on the given class and
	 * invokes it, so the instance returned depends on which class c is.
	 */
	public static TElSocketTSPClient create(Class<?> c)
	{
		CreateProcVar method = new CreateProcVar();
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(method);
		return method.invoke();
	}

	public static TElSocketTSPClient create__fpcvirtualclassmethod__(Class<?> self)
	{
		TElSocketTSPClient result = new TElSocketTSPClient();
		return result;
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
			super();
		}

		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TElSocketTSPClient invoke()
		{
			TElSocketTSPClient result = (TElSocketTSPClient)invokeObjectFunc(new Object[] {});
			return result;
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
