/*
 * Connects a time-stamp server to streams. One method reads a request from a stream and passes its
 * bytes to processRequest. The other asks createReply for reply bytes and writes them to a stream.
 * Both call SBUtils.releaseArray on their working buffer once they finish. The inherited server
 * state decides what the reply contains. The create/create__fpcvirtualclassmethod__ pair lets
 * construction be dispatched by reflection on a class object.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElDNSSECError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElMessageUserCancelledError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElPunycodeError;
import ObnoRix.Base.EElSocketError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

public class TElFileTSPServer extends TElCustomTSPServer
{
    /**
     * Treats everything from the stream's current position to its end as one request. For example,
     * a stream of length 100 at position 40 gives a 60-byte buffer, which is read and passed to
     * processRequest. Whatever processRequest returns is returned unchanged.
     */
    public final int loadRequestFromStream(TElStream Stream) throws EElLicenseError 
    {
        int result;
        byte[] Request;
        result = 0;
        Request = new byte[0];
        byte[][] RequestRef = {Request};
        long Position = Stream.getPosition();
        // The remaining length is cast to int, so this assumes the unread part of the stream fits
        // in an int.
        SBUtils.setLength(RequestRef, (int) (Stream.getLength() - Position));
        Request = RequestRef[0];
        Stream.read(Request, 0, Request != null ? Request.length : 0);
        result = processRequest(Request);
        RequestRef[0] = Request;
        SBUtils.releaseArray(RequestRef);
        return result;
    }

    /**
     * Writes the reply only when createReply returns true. On false, nothing reaches the stream
     * and false is returned. ServerResult and FailureInfo are passed to createReply unchanged.
     */
    public final boolean saveReplyToStream(int ServerResult, int FailureInfo, TElStream Stream) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElDNSSECError, EElECError, EElHashFunctionError, EElMessageUserCancelledError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElPunycodeError, EElSocketError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,NoSuchFieldException 
    {
        boolean result;
        byte[] Reply;
        result = false;
        Reply = new byte[0];
        byte[][] ReplyRef = {Reply};
        result = createReply(ServerResult, FailureInfo, ReplyRef);
        Reply = ReplyRef[0];
        if (result)
            Stream.write(Reply, 0, Reply != null ? Reply.length : 0);
        ReplyRef[0] = Reply;
        SBUtils.releaseArray(ReplyRef);
        return result;
    }

    public TElFileTSPServer()
    {
        super();
    }

    public TElFileTSPServer(TObject Owner)
    {
        super(Owner);
    }

    public static TElFileTSPServer create(Class<?> This)
    {
        TElFileTSPServer result;
        // Virtual class method: resolves create__fpcvirtualclassmethod__ on the given class by reflection
        result = new CreateProcVar(This, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).invoke();
        return result;
    }

    /**
     * Target of the reflective lookup in create. It ignores This and always builds a plain
     * TElFileTSPServer.
     */
    public static TElFileTSPServer create__fpcvirtualclassmethod__(Class<?> This)
    {
        TElFileTSPServer result;
        result = new TElFileTSPServer();
        return result;
    }

    /**
     * Binds a named method on a given object or class, so invoke can call it and cast the returned
     * object.
     */
    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public final TElFileTSPServer invoke()
        {
            TElFileTSPServer result;
            result = (TElFileTSPServer) invokeObjectFunc(new Object[0]);
            return result;
        }
    }

}
