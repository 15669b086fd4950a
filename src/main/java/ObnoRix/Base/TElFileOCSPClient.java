/*
 * An OCSP client whose transport is a user handler. performRequest encodes a request with
 * createRequest and passes it to FOnOCSPValidationNeeded in one memory stream, together with an
 * empty stream for the reply. It then copies the handler's reply into ServerReply and parses it
 * with processReply. supportsLocation answers false for every URI.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.system;

public class TElFileOCSPClient extends TElOCSPClient
{
	TSBOCSPValidationNeededEvent FOnOCSPValidationNeeded = new TSBOCSPValidationNeededEvent();
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public boolean supportsLocation(String URI)
	{
		boolean result;
		result = false;
		return result;
	}
	
	@Override
	public int performRequest(TElOCSPServerResultWithReply ServerReply) throws EElCertStorageError,
			EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError,
			EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
			ClassNotFoundException, NoSuchFieldException
	{
		int result;
		TElMemoryStream RequestStream, ReplyStream;
		
		if (((TSBOCSPValidationNeededEvent)FOnOCSPValidationNeeded).method.code != null)
		{
			RequestStream = new TElMemoryStream();
			ReplyStream = new TElMemoryStream();
			try
			{
				{
					TElOCSPClientRequest Request = new TElOCSPClientRequest();
					createRequest(Request);
					// A null encoded request writes zero bytes. The stream is then rewound so the
					// handler reads it from the start.
					RequestStream.write(Request.Value, 0, (Request.Value != null ? Request.Value.length : 0));
					RequestStream.setPosition(0L);
					// The handler reads the request from RequestStream and writes the reply to ReplyStream.
					if (!((TSBOCSPValidationNeededEvent)FOnOCSPValidationNeeded).invoke(this, getURL(), RequestStream, ReplyStream))
					{
						// failed to retrieve response
						return 79878;
					}
				}
				
				byte[][] ReplyRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReplyRef, 0);
				ReplyRef[0] = ServerReply.Reply;
				// The reply array is resized to the stream length, replacing any earlier reply in
				// ServerReply; an empty reply stream leaves it zero-length, which leads to the
				// empty-response code.
				SBUtils.setLength(ReplyRef, (int)(ReplyStream.getLength()));
				ServerReply.Reply = ReplyRef[0];
				if ((ServerReply.Reply != null ? ServerReply.Reply.length : 0) != 0)
				{
					// The handler's writes leave the position at the end, so the stream is rewound
					// before reading.
					ReplyStream.setPosition(0L);
					ReplyStream.read(ServerReply.Reply, 0, (ServerReply.Reply != null ? ServerReply.Reply.length : 0));
					TElOCSPServerErrorParam ServerRes = new TElOCSPServerErrorParam();
					try
					{
						// The return value of processReply becomes the method result, and the
						// server status it reports is stored in ServerReply.Result.
						result = processReply(ServerReply.Reply, ServerRes);
						ServerReply.Result = ServerRes.Value;
					}
					finally
					{
						// Freed whether or not parsing throws.
						SBUtils.freeAndNil(new Object[]{ServerRes});
					}
				}
				else
				{
					// empty response
					return 79875;
				}
			}
			finally
			{
				// Both streams are freed on every path through the try, including the early
				// returns.
				SBUtils.freeAndNil(new Object[]{RequestStream});
				SBUtils.freeAndNil(new Object[]{ReplyStream});
			}
		}
		else
		{
			// no validation event assigned
			result = 79877;
		}
		
		return result;
	}
	
	public TSBOCSPValidationNeededEvent getOnOCSPValidationNeeded()
	{
		TSBOCSPValidationNeededEvent result = new TSBOCSPValidationNeededEvent();
		FOnOCSPValidationNeeded.fpcDeepCopy(result);
		return result;
	}
	
	public void setOnOCSPValidationNeeded(TSBOCSPValidationNeededEvent value)
	{
		value.fpcDeepCopy(FOnOCSPValidationNeeded);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
}
