/*
 * Provides the exception type raised for certificate-request processing errors, a plain subclass
 * of EObnoRixError. All of its constructors delegate straight to the EObnoRixError constructor
 * with the same parameter list and do nothing afterwards. A static block runs once at class
 * initialization and calls a helper whose body is empty.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EObnoRixError;

/**
 The class implements a generic processing exception for the certificate requests.
*/
public class EElCertificateRequestError
extends EObnoRixError
{
    static
    {
        // Executes once, when the JVM initializes the class; since the helper is empty, nothing
        // observable happens.
        fpc_init_typed_consts_helper ();
    }
    /**
     * Every constructor only passes its arguments on to the EObnoRixError constructor with
     * the same signature. This class adds no state or behaviour, so catching this type is the only
     * way to single out these errors.
     */
    public EElCertificateRequestError (String ErrorMessage)
    {
        super (ErrorMessage);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, int param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    /**
     * Two leading ints are taken as ErrorCode then SuppErrorCode, so (12, 3, "msg") arrives here,
     * while (12, "msg", 3) reaches the (int, String, int) overload instead.
     */
    public EElCertificateRequestError (int ErrorCode, int SuppErrorCode, String ErrorMessage)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage);
    }
    public EElCertificateRequestError (int ErrorCode, int SuppErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCertificateRequestError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1, param2);
    }
    public EElCertificateRequestError ()
    {
        super ();
    }
    /**
     * The message comes first here; the (int ErrorCode, String ErrorMessage) overload takes the
     * same two kinds of value in reverse order.
     */
    public EElCertificateRequestError (String Message, int Code)
    {
        super (Message, Code);
    }
    public EElCertificateRequestError (String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super (Message, Code, InsertCodeToErrorMessage);
    }
    public EElCertificateRequestError (String message, Throwable cause)
    {
        super (message, cause);
    }
    /**
     * No message is supplied by this class; EObnoRixError alone decides how the cause is stored.
     */
    public EElCertificateRequestError (Throwable cause)
    {
        super (cause);
    }
    public EElCertificateRequestError (String Message, Object[] Params)
    {
        super (Message, Params);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCertificateRequestError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, String param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage)
    {
        super (ErrorCode, ErrorMessage);
    }
    /**
     * Both String parameters are forwarded as given and in order; null values are not checked
     * here.
     */
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, String param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCertificateRequestError (int ErrorCode, String ErrorMessage, boolean InsertErrorCodeToMessage)
    {
        super (ErrorCode, ErrorMessage, InsertErrorCodeToMessage);
    }
    /**
     * Has no statements; the static block depends on it existing, so keep the signature if it is
     * changed.
     */
    public static void fpc_init_typed_consts_helper ()
    {
    }
}
