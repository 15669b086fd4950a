/*
 * Defines the error type for provider-manager failures as a stateless subclass of
 * EElCryptoProviderError. It mirrors the parent's constructor set one to one, and each body only
 * calls super with the same arguments. Constructors are not inherited, so a constructor added to
 * the parent needs a matching one here before callers can use it on this type.
 */
package ObnoRix.Base;

public class EElCryptoProviderManagerError extends EElCryptoProviderError
{
    /**
     * Triggering this block, for example with the first constructor call, first initialises
     * EElCryptoProviderError and EObnoRixError. The hook it calls is this class's own and does
     * nothing.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Relies on the implicit super() call to the parent's no-argument constructor.
     */
    public EElCryptoProviderManagerError()
    {
    }

    public EElCryptoProviderManagerError(String AMessage)
    {
        super(AMessage);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElCryptoProviderManagerError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElCryptoProviderManagerError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElCryptoProviderManagerError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * The Params array is passed up as the same reference. A literal null here, after a String
     * first argument, is ambiguous against the String, Throwable overload and will not compile.
     */
    public EElCryptoProviderManagerError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    /**
     * Unlike the int-first boolean overload above, this one takes the message first. Both pass the
     * flag up untouched.
     */
    public EElCryptoProviderManagerError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElCryptoProviderManagerError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderManagerError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoProviderManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoProviderManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
