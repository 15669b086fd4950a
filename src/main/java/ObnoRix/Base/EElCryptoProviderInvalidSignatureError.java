/*
 * Gives invalid-signature failures their own type under EElCryptoProviderError. Code can catch
 * them apart from key or manager errors, while a handler for the parent still catches all of them.
 * It keeps no state: each constructor forwards its arguments to the parent overload with the same
 * parameter list.
 */
package ObnoRix.Base;

public class EElCryptoProviderInvalidSignatureError extends EElCryptoProviderError
{
    /**
     * Runs once at class initialisation, after EElCryptoProviderError has been initialised, and
     * calls this class's empty hook.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Leaves the message and code to whatever the parent's no-argument constructor sets.
     */
    public EElCryptoProviderInvalidSignatureError()
    {
    }

    public EElCryptoProviderInvalidSignatureError(String AMessage)
    {
        super(AMessage);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElCryptoProviderInvalidSignatureError(String Message, int Code)
    {
        super(Message, Code);
    }

    /**
     * The cause is handed up unchanged. This overload and the Throwable-only one below are the two
     * that take an underlying exception.
     */
    public EElCryptoProviderInvalidSignatureError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElCryptoProviderInvalidSignatureError(Throwable Cause)
    {
        super(Cause);
    }

    public EElCryptoProviderInvalidSignatureError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElCryptoProviderInvalidSignatureError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    /**
     * The second int is passed as ASupplErrorCode. Swapping the two ints still compiles but hands
     * them to the parent the other way round.
     */
    public EElCryptoProviderInvalidSignatureError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    /**
     * Five arguments select the only overload that takes two int format parameters after the
     * supplementary code.
     */
    public EElCryptoProviderInvalidSignatureError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderInvalidSignatureError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
