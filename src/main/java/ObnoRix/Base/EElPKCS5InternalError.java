/*
 * Declares a subtype of EElPKCS5Error that adds no state and no behaviour. Each constructor passes
 * its arguments to the EElPKCS5Error constructor with the same signature, and that class forwards
 * them to EObnoRixError. The only effect is a distinct type, so a catch clause can separate it
 * from the sibling PKCS5 errors.
 */
package ObnoRix.Base;

public class EElPKCS5InternalError extends EElPKCS5Error
{
    /**
     * Called only by the static block, once per class initialisation, and its body is empty.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * By the time this runs, EElPKCS5Error and EObnoRixError have already been initialised.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Reaches EObnoRixError through the implicit no-argument super() chain.
     */
    public EElPKCS5InternalError()
    {
    }

    /**
     * Each constructor here calls the EElPKCS5Error constructor with the same signature, so the
     * arguments pass through two levels of forwarding before EObnoRixError handles them.
     */
    public EElPKCS5InternalError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS5InternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InternalError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    /**
     * A single String goes to the message-only overload, while a single Throwable picks the cause
     * constructor further down.
     */
    public EElPKCS5InternalError(String AMessage)
    {
        super(AMessage);
    }

    public EElPKCS5InternalError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS5InternalError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS5InternalError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Params must be an array the caller has already built. A null literal as the second argument
     * clashes with the (String, Throwable) overload at compile time.
     */
    public EElPKCS5InternalError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS5InternalError(Throwable cause)
    {
        super(cause);
    }

}
