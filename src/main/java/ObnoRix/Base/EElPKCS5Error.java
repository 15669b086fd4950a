/*
 * Serves as the common PKCS5 exception type: EElPKCS5InternalError, EElPKCS5InvalidParameterError,
 * EElPKCS5InvalidPasswordError and EElPKCS5UnsupportedError extend it, and it extends
 * EObnoRixError. Every constructor forwards its arguments unchanged to the superclass, so catching
 * this type covers all four subtypes.
 */
package ObnoRix.Base;

/**
 * In a try with several catch clauses, a clause for this type must come after the clauses for its
 * subclasses, or Java rejects those later clauses as unreachable.
 */
public class EElPKCS5Error extends EObnoRixError
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Runs once, after EObnoRixError is initialised and before the static block of any of the four
     * subclasses.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Delegates implicitly to EObnoRixError's no-argument constructor. The no-argument
     * constructors of the four subclasses route through here.
     */
    public EElPKCS5Error()
    {
    }

    /**
     * Each constructor from here on is the target of the constructor with the same signature in
     * every subclass, so removing or changing one breaks those subclasses' super calls.
     */
    public EElPKCS5Error(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS5Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5Error(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5Error(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS5Error(String AMessage)
    {
        super(AMessage);
    }

    public EElPKCS5Error(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS5Error(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS5Error(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElPKCS5Error(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS5Error(Throwable cause)
    {
        super(cause);
    }

}
