/*
 * Gives PKCS12 failures their own exception type, so a catch clause can single them out while a
 * handler for EObnoRixError still receives them. The class holds no fields. Its static block runs
 * the empty helper once when the class is initialised.
 */
package ObnoRix.Base;

/**
 * Raised for PKCS12 failures. Every constructor passes its arguments unchanged to
 * EObnoRixError, so formatting and code handling are decided there.
 */
public class EElPKCS12Error extends EObnoRixError
{
    /**
     * Invoked once from the static block when the JVM initialises the class. The body is empty, so
     * loading the class has no further side effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * With no super call written, Java inserts super(), which binds to EObnoRixError's no-argument
     * constructor.
     */
    public EElPKCS12Error()
    {
    }

    public EElPKCS12Error(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS12Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS12Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS12Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS12Error(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS12Error(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * EObnoRixError uses this flag to decide whether the code ends up in the message.
     */
    public EElPKCS12Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS12Error(String AMessage)
    {
        super(AMessage);
    }

    /**
     * Putting Message before Code binds a different superclass overload than the (int, String)
     * form, so swapping the order changes the constructor, not just the layout.
     */
    public EElPKCS12Error(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS12Error(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS12Error(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * A null literal as the second argument matches both this constructor and the Throwable one
     * above, so such a call fails to compile unless it is cast.
     */
    public EElPKCS12Error(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS12Error(Throwable cause)
    {
        super(cause);
    }

}
