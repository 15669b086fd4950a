/*
 * Gives one PKCS5 failure case its own exception class beneath EElPKCS5Error without adding fields
 * or logic. Each constructor hands its arguments, in order, to the EElPKCS5Error constructor with
 * the same parameter list. That class passes them on to EObnoRixError, where the message and codes
 * are handled.
 */
package ObnoRix.Base;

/**
 * A catch clause for EElPKCS5Error or EObnoRixError also receives this type, so a handler meant
 * only for this case must come before those clauses in the same try.
 */
public class EElPKCS5InvalidPasswordError extends EElPKCS5Error
{
    /**
     * Empty, and reached only from the static block, so it runs once when the class is first
     * initialised.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public EElPKCS5InvalidPasswordError()
    {
    }

    /**
     * ASupplErrorCode is the second int in every overload that has one. Passing the two ints in
     * the wrong order still compiles, because both are int.
     */
    public EElPKCS5InvalidPasswordError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidPasswordError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS5InvalidPasswordError(String AMessage)
    {
        super(AMessage);
    }

    public EElPKCS5InvalidPasswordError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS5InvalidPasswordError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    /**
     * This form and the cause-only form below are the only overloads that take a Throwable.
     */
    public EElPKCS5InvalidPasswordError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElPKCS5InvalidPasswordError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS5InvalidPasswordError(Throwable cause)
    {
        super(cause);
    }

}
