/*
 * Gives CMS processing failures their own exception type under EObnoRixError, with no fields or
 * logic added. Each constructor forwards to the EObnoRixError overload with identical parameter
 * types, and the static block calls an empty helper once at class initialization.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EObnoRixError;

/**
 The class implements a generic processing exception for CMS processing.
*/
public class EElCMSError
extends EObnoRixError
{
    static
    {
        // The helper has an empty body, so class initialization performs no extra work here.
        fpc_init_typed_consts_helper ();
    }
    /**
     * Each constructor just forwards to the matching EObnoRixError constructor. No fields
     * or behaviour are added here; only the exception type differs.
     */
    public EElCMSError (String ErrorMessage)
    {
        super (ErrorMessage);
    }
    /**
     * Java picks the overload by static argument types: (5, "x", 7) comes here, while (5, "x",
     * "7") goes to the (int, String, String) constructor.
     */
    public EElCMSError (int ErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage, int param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCMSError (int ErrorCode, int SuppErrorCode, String ErrorMessage)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage);
    }
    public EElCMSError (int ErrorCode, int SuppErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCMSError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1, param2);
    }
    /**
     * No message or code is supplied; the resulting values are whatever the no-argument
     * EObnoRixError constructor sets.
     */
    public EElCMSError ()
    {
        super ();
    }
    public EElCMSError (String Message, int Code)
    {
        super (Message, Code);
    }
    public EElCMSError (String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super (Message, Code, InsertCodeToErrorMessage);
    }
    public EElCMSError (String message, Throwable cause)
    {
        super (message, cause);
    }
    public EElCMSError (Throwable cause)
    {
        super (cause);
    }
    /**
     * The Params array reference is handed on as is, with no copy made in this class.
     */
    public EElCMSError (String Message, Object[] Params)
    {
        super (Message, Params);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCMSError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage, String param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage)
    {
        super (ErrorCode, ErrorMessage);
    }
    public EElCMSError (int ErrorCode, String ErrorMessage, String param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    /**
     * The boolean flag is forwarded unchanged; the message formatting it affects is handled in
     * EObnoRixError.
     */
    public EElCMSError (int ErrorCode, String ErrorMessage, boolean InsertErrorCodeToMessage)
    {
        super (ErrorCode, ErrorMessage, InsertErrorCodeToMessage);
    }
    /**
     * Empty body; it exists so that the call in the static block resolves.
     */
    public static void fpc_init_typed_consts_helper ()
    {
    }
}
