/*
 * Defines the error type for async-state failures in the DC code, with no fields of its own. Each
 * constructor only forwards its arguments to the EObnoRixError overload of the same shape. The
 * message, code and cause it carries are therefore whatever that class keeps.
 */
package ObnoRix.Base;

/**
 * This extends EObnoRixError directly, not EElCryptoProviderError, so a handler for crypto
 * provider errors does not catch it.
 */
public class EElDCAsyncStateError extends EObnoRixError
{
    /**
     * Static initialisation runs once for the class, after EObnoRixError's. The unqualified call
     * binds to this class's empty hook.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * With no arguments it carries only what EObnoRixError's no-argument constructor sets.
     */
    public EElDCAsyncStateError()
    {
    }

    public EElDCAsyncStateError(String AMessage)
    {
        super(AMessage);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    /**
     * Argument order selects between this overload and the int-first two-argument one. Both reach
     * EObnoRixError unchanged.
     */
    public EElDCAsyncStateError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElDCAsyncStateError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElDCAsyncStateError(Throwable Cause)
    {
        super(Cause);
    }

    public EElDCAsyncStateError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElDCAsyncStateError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElDCAsyncStateError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    /**
     * An int error code, a format string and one int parameter reach the parent's matching
     * overload. Whether the format is applied is up to EObnoRixError.
     */
    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCAsyncStateError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCAsyncStateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElDCAsyncStateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * This is the last of the supplementary-code overloads. Because its parameter is a String, a
     * literal null argument resolves here rather than to the int form.
     */
    public EElDCAsyncStateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
