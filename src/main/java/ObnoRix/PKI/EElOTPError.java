/*
 * Gives the package's OTP code its own exception type by extending EObnoRixError and matching its
 * constructor set one for one. Each constructor only calls super with the same arguments in the
 * same order, so message text, codes and causes are handled by the base class alone. Java chooses
 * among the overloads at compile time, by the static types of the caller's arguments. A static
 * initializer runs an empty helper when the class is first initialized.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EObnoRixError;

/**
 * Error type for this package's OTP code, derived straight from EObnoRixError. Every
 * constructor hands its arguments unchanged to the base constructor of the same shape, so
 * formatting and code storage are decided there.
 */
public class EElOTPError extends EObnoRixError
{
    public EElOTPError()
    {
        super();
    }

    public EElOTPError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElOTPError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElOTPError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElOTPError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElOTPError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElOTPError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElOTPError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    /**
     * These overloads differ only in the types of Param1 and Param2. A call (code, fmt, 5, "x")
     * binds here, while (code, fmt, "x", 5) binds to the next constructor.
     */
    public EElOTPError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElOTPError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElOTPError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElOTPError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElOTPError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElOTPError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * Here the message comes first and the code second, the reverse of the (int, String) form
     * above. Swapping the arguments picks the other overload rather than failing to compile.
     */
    public EElOTPError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElOTPError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElOTPError(String para1, Throwable para2)
    {
        super(para1, para2);
    }

    /**
     * Params is a plain array, not varargs, so callers must build the Object[] themselves.
     */
    public EElOTPError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElOTPError(Throwable para1)
    {
        super(para1);
    }

    /**
     * Runs once, when the JVM first initializes this class.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
