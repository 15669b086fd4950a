/*
 * Defines an exception type for PEM failures whose constructors add no state of their own. Each
 * constructor forwards its arguments to the EObnoRixError constructor with the same parameter
 * list, so message building, code storage and cause handling all happen in the superclass. When
 * the class is initialised, its static block calls the empty static helper once.
 */
package ObnoRix.Base;

/**
 * Raised for PEM failures. It extends EObnoRixError, so a handler for that type also
 * catches this one.
 */
public class EElPEMError extends EObnoRixError
{
    /**
     * Called only from the static block below, so it runs once per class initialisation. Code
     * placed here would run before the first constructor call.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public EElPEMError()
    {
    }

    public EElPEMError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    /**
     * The int or String types after the format pick which superclass constructor runs, so changing
     * Param1 from int to String selects another overload rather than converting the value.
     */
    public EElPEMError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPEMError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPEMError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPEMError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPEMError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPEMError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPEMError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * Message comes first here, unlike the (int, String) form above, and the argument order alone
     * decides which superclass constructor Java binds.
     */
    public EElPEMError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPEMError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPEMError(String message, Throwable cause)
    {
        super(message, cause);
    }

    /**
     * Params is a plain array, not varargs, so callers must build the array themselves. A null
     * literal as the second argument matches both this constructor and the (String, Throwable)
     * one, so that call does not compile without a cast.
     */
    public EElPEMError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPEMError(Throwable cause)
    {
        super(cause);
    }

}
