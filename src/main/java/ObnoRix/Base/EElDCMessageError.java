/*
 * Supplies the message-level error type in the DC error group. Every constructor hands its
 * arguments, unchanged and in order, to the EObnoRixError constructor with the same parameter
 * list. A constructor added to EObnoRixError is not usable here until a matching forwarding
 * constructor is added.
 */
package ObnoRix.Base;

/**
 * A direct subclass of EObnoRixError with no state of its own. A handler for
 * EElCryptoProviderError or for another DC error type does not catch it.
 */
public class EElDCMessageError extends EObnoRixError
{
    /**
     * Runs once when the class is first initialised, after EObnoRixError. It calls this class's
     * own hook, which does nothing.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Implicitly chains to EObnoRixError's no-argument constructor.
     */
    public EElDCMessageError()
    {
    }

    public EElDCMessageError(String AMessage)
    {
        super(AMessage);
    }

    public EElDCMessageError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElDCMessageError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElDCMessageError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElDCMessageError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    /**
     * Only this overload and the Message, Cause one accept a Throwable, so these are the ways to
     * attach an underlying exception.
     */
    public EElDCMessageError(Throwable Cause)
    {
        super(Cause);
    }

    public EElDCMessageError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    /**
     * A String first selects this form. An int first with a boolean third selects the
     * AInsertErrorCodeToMessage overload above.
     */
    public EElDCMessageError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElDCMessageError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCMessageError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCMessageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    /**
     * Takes five arguments: error code, supplementary code, format and two int parameters, passed
     * up in that order.
     */
    public EElDCMessageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElDCMessageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
