/*
 * Defines the exception type for CAdES signature processing failures as a subclass of
 * EObnoRixError that carries no state of its own. Construction goes straight to the EObnoRixError
 * constructor with the same parameter types, so message formatting and code handling live there. A
 * static initializer runs the empty helper once when the class is initialized.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EObnoRixError;

/**
 The class implements a generic processing exception for the CAdES signature processor.
*/
public class EElCAdESSignatureProcessorError
extends EObnoRixError
{
    /**
     * Runs when the class is first initialized, before any constructor; the helper it calls has an
     * empty body, so it changes nothing.
     */
    static
    {
        fpc_init_typed_consts_helper ();
    }
    /**
     * Every constructor only forwards its arguments to the EObnoRixError constructor with
     * the same parameter list. This class adds no fields or behaviour of its own, so its type is
     * the only thing that sets these errors apart from other library errors.
     */
    public EElCAdESSignatureProcessorError (String ErrorMessage)
    {
        super (ErrorMessage);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, int param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, int SuppErrorCode, String ErrorMessage)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, int SuppErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1, param2);
    }
    public EElCAdESSignatureProcessorError ()
    {
        super ();
    }
    /**
     * Argument order picks the overload: ("x", 5) lands here, while (5, "x") reaches the (int,
     * String) constructor further down.
     */
    public EElCAdESSignatureProcessorError (String Message, int Code)
    {
        super (Message, Code);
    }
    public EElCAdESSignatureProcessorError (String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super (Message, Code, InsertCodeToErrorMessage);
    }
    /**
     * Passes both the message and the cause on unchanged; whatever EObnoRixError does with the
     * cause applies here too.
     */
    public EElCAdESSignatureProcessorError (String message, Throwable cause)
    {
        super (message, cause);
    }
    public EElCAdESSignatureProcessorError (Throwable cause)
    {
        super (cause);
    }
    public EElCAdESSignatureProcessorError (String Message, Object[] Params)
    {
        super (Message, Params);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, String param1)
    {
        super (ErrorCode, ErrorMessage, param1);
    }
    /**
     * By static argument types, (7, "x", 1, 2) selects this overload, while (7, "x", "a", 2)
     * selects the (int, String, String, int) one instead.
     */
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, int param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, int SuppErrorCode, String ErrorMessage, int param1)
    {
        super (ErrorCode, SuppErrorCode, ErrorMessage, param1);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, String param1, int param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage)
    {
        super (ErrorCode, ErrorMessage);
    }
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, String param1, String param2)
    {
        super (ErrorCode, ErrorMessage, param1, param2);
    }
    /**
     * The boolean is passed on unchanged; its effect on the message is decided by EObnoRixError.
     */
    public EElCAdESSignatureProcessorError (int ErrorCode, String ErrorMessage, boolean InsertErrorCodeToMessage)
    {
        super (ErrorCode, ErrorMessage, InsertErrorCodeToMessage);
    }
    /**
     * Public and static with an empty body; the static block calls it, so removing it would break
     * that call.
     */
    public static void fpc_init_typed_consts_helper ()
    {
    }
}
