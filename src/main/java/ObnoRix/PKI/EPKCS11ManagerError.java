/*
 * Narrows PKCS#11 errors to the manager by subclassing EElPKCS11Error. Existing catches of that
 * type, and of EObnoRixError above it, still receive these errors. Each constructor passes its
 * arguments up one level, and EElPKCS11Error passes them on again, so neither class changes
 * messages or codes. Java initializes EElPKCS11Error before this class, so both empty static
 * helpers run, the parent's first.
 */
package ObnoRix.PKI;

public class EPKCS11ManagerError extends EElPKCS11Error
{
    public EPKCS11ManagerError()
    {
        super();
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EPKCS11ManagerError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EPKCS11ManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EPKCS11ManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    /**
     * This overload mirrors the (int, String) one above with the parameter types swapped. Callers
     * must supply the parameters in the order the format expects, since neither forwarding layer
     * reorders them.
     */
    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EPKCS11ManagerError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EPKCS11ManagerError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EPKCS11ManagerError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * This is the code-last form. Both (Message, Code) and (Code, Message) exist, and the compiler
     * picks between them by the position of the String.
     */
    public EPKCS11ManagerError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EPKCS11ManagerError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    /**
     * The parameter names carry no meaning. The String is the message and the Throwable the cause,
     * and they are forwarded in that order.
     */
    public EPKCS11ManagerError(String para1, Throwable para2)
    {
        super(para1, para2);
    }

    public EPKCS11ManagerError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EPKCS11ManagerError(Throwable para1)
    {
        super(para1);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
