/*
 * Declares a PKCS5 error subtype that only renames its parent: it holds no fields, and its
 * constructors match those of EElPKCS5Error one for one and forward to them. Because it extends
 * EElPKCS5Error and, through it, EObnoRixError, a handler for either supertype receives it. A
 * clause naming this class catches none of its siblings.
 */
package ObnoRix.Base;

public class EElPKCS5InvalidParameterError extends EElPKCS5Error
{
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Class initialisation runs the static blocks of EObnoRixError and EElPKCS5Error first, then
     * this one, which only calls the empty helper.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * Builds the instance through the implicit super() chain, leaving the message and codes to the
     * superclasses' no-argument constructors.
     */
    public EElPKCS5InvalidParameterError()
    {
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    /**
     * With a supplementary code, the only form taking two format values takes two ints. Mixed or
     * two-String values are available only in the single-code overloads below.
     */
    public EElPKCS5InvalidParameterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS5InvalidParameterError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS5InvalidParameterError(String AMessage)
    {
        super(AMessage);
    }

    /**
     * With the message first, Java binds this constructor and not (int, String). The variant below
     * adds a boolean that is forwarded unchanged.
     */
    public EElPKCS5InvalidParameterError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS5InvalidParameterError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    public EElPKCS5InvalidParameterError(String message, Throwable cause)
    {
        super(message, cause);
    }

    public EElPKCS5InvalidParameterError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS5InvalidParameterError(Throwable cause)
    {
        super(cause);
    }

}
