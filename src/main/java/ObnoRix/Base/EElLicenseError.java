/*
 * Declares the license error type, which carries error codes, formatted messages or a cause, by
 * delegating every constructor to EObnoRixError. It adds no state, and a handler must catch this
 * class or one of its supertypes. The static initializer calls only an empty helper. The overload
 * list matches that of the other EObnoRixError subclasses, so messages are built the same way.
 */
package ObnoRix.Base;

/**
 * Derives directly from EObnoRixError. All constructors pass their arguments through
 * unchanged, so message and code handling live in the superclass.
 */
public class EElLicenseError extends EObnoRixError
{
    static { fpc_init_typed_consts_helper(); }

    /**
     * With no explicit call, Java inserts super(), so the no-argument EObnoRixError constructor
     * runs.
     */
    public EElLicenseError() {}

    public EElLicenseError(int AErrorCode, int ASupplErrorCode, String AMessage) { super(AErrorCode, ASupplErrorCode, AMessage); }
    public EElLicenseError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) { super(AErrorCode, AMessage, AInsertErrorCodeToMessage); }
    public EElLicenseError(int AErrorCode, String AMessage) { super(AErrorCode, AMessage); }
    /**
     * (2, "fmt", 5) binds here, while (2, "fmt", "x") binds to the String-parameter overload two
     * lines below.
     */
    public EElLicenseError(int AErrorCode, String AMessageFormat, int Param1) { super(AErrorCode, AMessageFormat, Param1); }
    public EElLicenseError(int AErrorCode, String AMessageFormat, int Param1, int Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElLicenseError(int AErrorCode, String AMessageFormat, int Param1, String Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElLicenseError(int AErrorCode, String AMessageFormat, String Param1) { super(AErrorCode, AMessageFormat, Param1); }
    public EElLicenseError(int AErrorCode, String AMessageFormat, String Param1, int Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElLicenseError(int AErrorCode, String AMessageFormat, String Param1, String Param2) { super(AErrorCode, AMessageFormat, Param1, Param2); }
    public EElLicenseError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1); }
    public EElLicenseError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2); }
    public EElLicenseError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) { super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1); }
    public EElLicenseError(String AMessage) { super(AMessage); }
    /**
     * new EElLicenseError(null) fails to compile, because null fits both this and the String
     * constructor.
     */
    public EElLicenseError(Throwable t) { super(t); }
    public EElLicenseError(String Message, Throwable t) { super(Message, t); }

    public EElLicenseError(String Message, int Code) { super(Message, Code); }
    public EElLicenseError(String Message, int Code, boolean InsertCodeToErrorMessage) { super(Message, Code, InsertCodeToErrorMessage); }
    /**
     * Callers must pass an explicit Object[], since the parameter is not varargs. ("m", null) is
     * ambiguous with the Throwable overload.
     */
    public EElLicenseError(String Message, Object[] Params) { super(Message, Params); }

    public static void fpc_init_typed_consts_helper() {}
}
