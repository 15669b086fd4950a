/*
 * Gets a timestamp by handing the request to a caller-supplied event handler instead of a network
 * transport. timestamp writes either a request built by createRequest or the bare hash into a
 * memory stream, calls the handler with that stream and an empty response stream, then parses the
 * response with processReply and checks it with matchTSPRequirements. The handler is kept in one
 * field that the setter fills and the getter copies out through fpcDeepCopy. The static create
 * calls create__fpcvirtualclassmethod__ by name through a small proc-var wrapper.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElFileTSPClient extends TElCustomTSPClient
{
  /**
   * When true, timestamp passes hashedData to the handler as it is, instead of wrapping it in a
   * request from createRequest.
   */
  protected boolean FHashOnlyNeeded;
  /**
   * timestamp treats the handler as unset when its method code is null, and then fails before any
   * stream is created.
   */
  protected TSBTimestampNeededEvent FOnTimestampNeeded = new TSBTimestampNeededEvent();

  public boolean getHashOnlyNeeded()
  {
    return FHashOnlyNeeded;
  }

  /**
   * Hands back a new event object filled from the stored handler by fpcDeepCopy, not the field
   * itself.
   */
  public TSBTimestampNeededEvent getOnTimestampNeeded()
  {
    TSBTimestampNeededEvent result = new TSBTimestampNeededEvent();
    FOnTimestampNeeded.fpcDeepCopy(result);
    return result;
  }

  public void setHashOnlyNeeded(boolean newValue)
  {
    FHashOnlyNeeded = newValue;
  }

  /**
   * Copies newValue's contents into the existing field object instead of replacing the reference,
   * so newValue must not be null.
   */
  public void setOnTimestampNeeded(TSBTimestampNeededEvent newValue)
  {
    newValue.fpcDeepCopy(FOnTimestampNeeded);
  }

  /**
   * Returns 0 on success; it proceeds only when the handler is set and FHashAlgorithm is nonzero,
   * and error codes from the earlier steps go through doTSPError before being returned.
   */
  @Override
  public int timestamp(byte[] hashedData, TElTSPReply reply)
      throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int result;
    int iRet;
    byte[] reqData;
    byte[] replyData;
    TElMemoryStream request;
    TElMemoryStream Response;
    reqData = new byte[0];
    // The reply is reset before any check, so every early return leaves ServerResult and
    // FailureInfo at 0 and ReplyCMS empty.
    reply.ServerResult = 0;
    reply.FailureInfo = 0;
    reply.ReplyCMS = SBUtils.emptyArray();
    if (FOnTimestampNeeded.method.code != null)
    {
      // A zero hash algorithm gives the same error code as an unset handler.
      if (FHashAlgorithm != 0)
      {
        request = new TElMemoryStream();
        Response = new TElMemoryStream();
        try
        {
          if (!getHashOnlyNeeded())
          {
            // The single-element array serves as an out parameter for createRequest.
            byte[][] reqDataRef = new byte[][] { reqData };
            iRet = createRequest(hashedData, reqDataRef);
            reqData = reqDataRef[0];
            if (iRet != 0)
            {
              doTSPError(iRet);
              result = iRet;
              return result;
            }
            request.write(reqData, 0, reqData != null ? reqData.length : 0);
          }
          else
          {
            request.write(hashedData, 0, hashedData != null ? hashedData.length : 0);
          }
          // Rewind so the handler reads the request from its start.
          request.setPosition(0);
          // If the handler returns false, the call fails and anything written to Response is
          // ignored.
          if (!FOnTimestampNeeded.invoke(this, request, Response))
          {
            iRet = 83970;
            doTSPError(iRet);
            result = iRet;
            return result;
          }
          byte[][] replyDataRef = new byte[][] { reqData };
          // The buffer is sized to the whole response stream; an empty response takes the error
          // branch below.
          SBUtils.setLength(replyDataRef, (int)Response.getLength());
          replyData = replyDataRef[0];
          if ((replyData != null ? replyData.length : 0) != 0)
          {
            // Read from the start, whatever position the handler left the stream at.
            Response.setPosition(0);
            Response.read(replyData, 0, replyData != null ? replyData.length : 0);
            int[] serverResultRef = new int[1];
            int[] failureInfoRef = new int[1];
            byte[][] replyCMSRef = new byte[1][];
            system.fpc_initialize_array_dynarr(replyCMSRef, 0);
            // The parsed status fields are copied into reply even when processReply fails;
            // matchTSPRequirements checks hashedData only when parsing succeeded.
            iRet = processReply(replyData, serverResultRef, failureInfoRef, replyCMSRef);
            reply.ServerResult = serverResultRef[0];
            reply.FailureInfo = failureInfoRef[0];
            reply.ReplyCMS = replyCMSRef[0];
            if (iRet != 0)
              doTSPError(iRet);
            else
              iRet = matchTSPRequirements(hashedData);
            result = iRet;
          }
          else
          {
            iRet = 83973;
            doTSPError(iRet);
            result = iRet;
            return result;
          }
        }
        finally
        {
          // Both streams are freed on every exit path, including the early returns inside the try.
          Object[] requestRef = { request };
          SBUtils.freeAndNil(requestRef);
          request = (TElMemoryStream)requestRef[0];
          Object[] responseRef = { Response };
          SBUtils.freeAndNil(responseRef);
          Response = (TElMemoryStream)responseRef[0];
        }
      }
      else
      {
        iRet = 83971;
        doTSPError(iRet);
        result = iRet;
        return result;
      }
    }
    else
    {
      iRet = 83971;
      doTSPError(iRet);
      result = iRet;
      return result;
    }
    return result;
  }

  public TElFileTSPClient()
  {
    super();
  }

  public TElFileTSPClient(TObject owner)
  {
    super(owner);
  }

  /**
   * This is the target that create finds by name; it builds a plain instance and does not use
   * classRef.
   */
  public static TElFileTSPClient create__fpcvirtualclassmethod__(Class<?> classRef)
  {
    TElFileTSPClient result = new TElFileTSPClient();
    return result;
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  private static final class VirtualClassMethodPv extends FpcBaseProcVarType
  {
    public VirtualClassMethodPv()
    {
      super();
    }

    public VirtualClassMethodPv(Object inst, String methodName, Class[] methodParsClasses)
    {
      super(inst, methodName, methodParsClasses);
    }

    public VirtualClassMethodPv(TMethod meth)
    {
      super(meth);
    }

    public final TElFileTSPClient invoke()
    {
      TElFileTSPClient result = (TElFileTSPClient)invokeObjectFunc(new Object[0]);

      return result;
    }
  }

  /**
   * Binds a VirtualClassMethodPv to classRef by the method name and a single Class parameter,
   * copies it into ptr, and returns the invoked result cast to TElFileTSPClient.
   */
  public static TElFileTSPClient create(Class<?> classRef)
  {
    VirtualClassMethodPv ptr = new VirtualClassMethodPv();
    (new VirtualClassMethodPv(classRef, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(ptr);
    return ptr.invoke();
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
