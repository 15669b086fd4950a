package ObnoRix.Base;

/**
 * This adds no fields or behaviour to EObnoRixError. Only its type tells it apart from
 * EElDCMessageError and EElDCAsyncStateError in a catch clause, and none of the three catches the
 * others.
 */
public class EElDCEncodingError extends EObnoRixError
{
    /**
     * This runs once, when the class is initialised, after EObnoRixError's static block.
     * The call binds to this class's own empty hook.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public EElDCEncodingError()
    {
    }

    public EElDCEncodingError(String AMessage)
    {
        super(AMessage);
    }

    public EElDCEncodingError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElDCEncodingError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElDCEncodingError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElDCEncodingError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElDCEncodingError(Throwable Cause)
    {
        super(Cause);
    }

    public EElDCEncodingError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    /**
     * (String, int, boolean) mirrors (int, String, boolean) with the first two arguments swapped,
     * and each forwards to the matching parent constructor.
     */
    public EElDCEncodingError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElDCEncodingError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    /**
     * The format string and its parameters go to the parent unchanged.
     */
    public EElDCEncodingError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCEncodingError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCEncodingError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCEncodingError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCEncodingError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCEncodingError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCEncodingError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElDCEncodingError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCEncodingError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
