/*
 * Defines another EElPKCS5Error subtype with no state of its own. Its constructors form the same
 * set as the parent's, and each forwards its arguments unchanged, so it behaves like EElPKCS5Error
 * except for its class. Code that tests with instanceof or catches by class is what tells it apart
 * from the other PKCS5 errors.
 */
package ObnoRix.Base;

public class EElPKCS5UnsupportedError extends EElPKCS5Error
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Runs after the parent classes' static blocks, because Java initialises superclasses first,
     * and the helper it calls has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Without an explicit super call, Java inserts super(), which resolves to EElPKCS5Error's
     * no-argument constructor.
     */
    public EElPKCS5UnsupportedError()
    {
    }

    public EElPKCS5UnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5UnsupportedError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * AInsertErrorCodeToMessage is forwarded as given. The (String, int, boolean) constructor
     * below takes the same kind of flag, with the message and code in the opposite order.
     */
    public EElPKCS5UnsupportedError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS5UnsupportedError(String AMessage)
    {
        super(AMessage);
    }

    public EElPKCS5UnsupportedError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS5UnsupportedError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS5UnsupportedError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElPKCS5UnsupportedError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    /**
     * A single Throwable selects this constructor and a single String selects the message-only one
     * above, so a null literal argument is ambiguous and needs a cast.
     */
    public EElPKCS5UnsupportedError(Throwable cause)
    {
        super(cause);
    }

}
