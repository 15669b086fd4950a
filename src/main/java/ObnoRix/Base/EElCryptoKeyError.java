/*
 * Defines a key-specific error type under EElCryptoProviderError that adds no state. Every
 * constructor only forwards its arguments to the parent constructor with the same parameter list,
 * so message, code and cause handling all happen further up the chain. Any handler for
 * EElCryptoProviderError also catches this type. Within one try statement, a catch clause for this
 * type must come before the parent's, or the code will not compile.
 */
package ObnoRix.Base;

public class EElCryptoKeyError extends EElCryptoProviderError
{
    /**
     * Class initialisation runs this once, after EElCryptoProviderError and its parents are
     * initialised. The unqualified call resolves to this class's own static hook, because static
     * methods are not overridden.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Implicitly calls the parent's no-argument constructor, so nothing is stored beyond what that
     * constructor sets up.
     */
    public EElCryptoKeyError()
    {
    }

    public EElCryptoKeyError(String AMessage)
    {
        super(AMessage);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElCryptoKeyError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElCryptoKeyError(String Message, Throwable Cause)
    {
        super(Message, Cause);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElCryptoKeyError(Throwable Cause)
    {
        super(Cause);
    }

    /**
     * A call with a String first and a literal null second does not compile here. Both this
     * overload and the String, Throwable one match, and neither is more specific.
     */
    public EElCryptoKeyError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElCryptoKeyError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElCryptoKeyError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoKeyError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoKeyError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElCryptoKeyError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElCryptoKeyError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    // Typed-constant initialisation hook; this class has none to set up.
    public static void fpc_init_typed_consts_helper()
    {
    }
}
