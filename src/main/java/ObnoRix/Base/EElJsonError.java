/*
 * Declares the JSON error type as a direct subclass of EObnoRixError that adds no fields and no
 * behavior. Each constructor is a one-line delegation, and every overload except the no-argument
 * one names its superclass target explicitly. Callers select an overload purely by the types and
 * order of their arguments.
 */
package ObnoRix.Base;

/**
 * Every constructor forwards to EObnoRixError unchanged. The static initializer runs once
 * on class initialization and calls a helper whose body is empty.
 */
public class EElJsonError extends EObnoRixError
{
    static { fpc_init_typed_consts_helper(); }

    /**
     * No super call is written, so Java inserts super(), which invokes the no-argument
     * EObnoRixError constructor.
     */
    public EElJsonError() {}

    /**
     * (1, 2, "m") binds here, while (1, "fmt", 2) binds to the int-parameter format overload. Only
     * argument order tells these apart.
     */
    public EElJsonError(int AErrorCode, int ASupplErrorCode, String AMessage) { super(AErrorCode, ASupplErrorCode, AMessage); }
    public EElJsonError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) { super(AErrorCode, AMessage, AInsertErrorCodeToMessage); }
    public EElJsonError(int AErrorCode, String AMessage) { super(AErrorCode, AMessage); }
    public EElJsonError(int AErrorCode, String AMessageFormat, int Param1) { super(AErrorCode, AMessageFormat, Param1); }
    public EElJsonError(int AErrorCode, String AMessageFormat, int Param1, int Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElJsonError(int AErrorCode, String AMessageFormat, int Param1, String Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    /**
     * new EElJsonError(1, "fmt", null) binds here, because no other three-argument overload
     * accepts null in the last position.
     */
    public EElJsonError(int AErrorCode, String AMessageFormat, String Param1) { super(AErrorCode, AMessageFormat, Param1); }
    public EElJsonError(int AErrorCode, String AMessageFormat, String Param1, int Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElJsonError(int AErrorCode, String AMessageFormat, String Param1, String Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElJsonError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1); }
    public EElJsonError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2); }
        
    public EElJsonError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1); }
    /**
     * A bare null argument matches both this and the Throwable constructor, so the call does not
     * compile without a cast.
     */
    public EElJsonError(String AMessage) { super(AMessage); }
    public EElJsonError(Throwable t) { super(t); }
    public EElJsonError(String Message, Throwable t) { super(Message, t); }
    
    public EElJsonError(String Message, int Code) { super(Message, Code); }
    public EElJsonError(String Message, int Code, boolean InsertCodeToErrorMessage) { super(Message, Code, InsertCodeToErrorMessage); }
    /**
     * Params is an ordinary array, not varargs. A literal null is ambiguous with the
     * String,Throwable overload.
     */
    public EElJsonError(String Message, Object[] Params) { super(Message, Params); }

    public static void fpc_init_typed_consts_helper() {}
}
