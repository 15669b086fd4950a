/*
 * Sits between EObnoRixError and the crypto-provider error types and adds no fields. Each
 * constructor passes its arguments unchanged to the EObnoRixError constructor of the same shape,
 * so any formatting or code storage happens there. A caught instance differs from a plain
 * EObnoRixError only in its runtime type.
 */
package ObnoRix.Base;

/**
 * This is the parent of EElCryptoKeyError, EElCryptoProviderInvalidSignatureError and
 * EElCryptoProviderManagerError, so catching it catches all three. It does not catch the DC
 * errors, which extend EObnoRixError directly.
 */
public class EElCryptoProviderError extends EObnoRixError
{
    /**
     * The subclasses extend this class, so their static blocks run only after this one. This call
     * binds to this class's own hook, not a subclass's.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public EElCryptoProviderError()
    {
    }

    public EElCryptoProviderError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * The two-argument overloads differ only in argument order. An int first selects this
     * AErrorCode form, and a String first selects the Message, Code form below; each goes to its
     * own parent overload.
     */
    public EElCryptoProviderError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElCryptoProviderError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElCryptoProviderError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElCryptoProviderError(Throwable Cause)
    {
        super(Cause);
    }

    public EElCryptoProviderError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElCryptoProviderError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    /**
     * With an int code and a format string, the type of the third argument picks the overload. A
     * literal null as the third argument resolves here, since an int cannot take null.
     */
    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
