/*
 * Adds no fields or methods of its own beyond an empty static helper, so the code, the
 * supplementary code and the message text are stored and formatted exactly as EElPKCS11Error does.
 * Choose the overload by argument types: a message format with one or two int or String
 * parameters, with or without a supplementary code, a Throwable, or an Object array of parameters.
 */
package ObnoRix.PKI;

/**
 * Error raised by a PKCS#11 module (the provider library and its sessions and objects). It
 * derives from EElPKCS11Error, so a catch of that type also takes it. Constructors only forward
 * to EElPKCS11Error.
 */
public class EElPKCS11ModuleError extends EElPKCS11Error
{
    public EElPKCS11ModuleError()
    {
        super();
    }

    public EElPKCS11ModuleError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    /**
     * ASupplErrorCode goes second, after AErrorCode; both are int, so swapping them compiles and
     * goes unnoticed.
     */
    public EElPKCS11ModuleError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    /**
     * Param1 is handed over together with the format and is not inserted into it here.
     */
    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11ModuleError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11ModuleError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * A String Param1 picks this overload over the int one at 572. A null literal also lands here,
     * since an int cannot be null.
     */
    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * The int and String parameters here and at 597 differ only in order, so the argument types
     * choose between the two.
     */
    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11ModuleError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11ModuleError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    /**
     * The flag is passed through as given. The (String, int, boolean) constructor further down
     * takes the same three kinds of values in another order.
     */
    public EElPKCS11ModuleError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS11ModuleError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * Reverse of the (int, String) order. Both compile, so swapped arguments pick the other
     * overload without warning.
     */
    public EElPKCS11ModuleError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS11ModuleError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS11ModuleError(String para1, Throwable para2)
    {
        super(para1, para2);
    }

    /**
     * Params is passed as one array, so the caller builds the Object array itself; no varargs form
     * exists.
     */
    public EElPKCS11ModuleError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS11ModuleError(Throwable para1)
    {
        super(para1);
    }

    /**
     * Runs once, when the class is first initialized.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Does nothing, so calling it again after class initialization has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
