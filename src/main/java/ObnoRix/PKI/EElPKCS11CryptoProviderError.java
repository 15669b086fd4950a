/*
 * Declares the exception for PKCS#11 crypto-provider failures. It sits under
 * EElCryptoProviderError rather than under EElPKCS11Error, so handlers for the provider error
 * family catch it, but a catch of EElPKCS11Error does not. Every constructor forwards its
 * arguments unchanged to the base constructor with the matching signature, so all formatting and
 * code handling happen there. A static initializer calls an empty helper when the class is first
 * initialized.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCryptoProviderError;

public class EElPKCS11CryptoProviderError extends EElCryptoProviderError
{
    public EElPKCS11CryptoProviderError()
    {
        super();
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessage)
    {
        super(AErrorCode, AMessage);
    }

    /**
     * ASupplErrorCode is a second integer code carried alongside AErrorCode. This class only
     * passes both values through.
     */
    public EElPKCS11CryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
        super(AErrorCode, ASupplErrorCode, AMessage);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, AMessageFormat, Param1);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
    {
        super(AErrorCode, AMessageFormat, Param1, Param2);
    }

    public EElPKCS11CryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
    {
        super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
    }

    /**
     * The boolean goes to the base constructor untouched, and the base class decides whether the
     * code ends up in the message text.
     */
    public EElPKCS11CryptoProviderError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
    {
        super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
    }

    public EElPKCS11CryptoProviderError(String AMessage)
    {
        super(AMessage);
    }

    public EElPKCS11CryptoProviderError(String Message, int Code)
    {
        super(Message, Code);
    }

    public EElPKCS11CryptoProviderError(String Message, int Code, boolean InsertCodeToErrorMessage)
    {
        super(Message, Code, InsertCodeToErrorMessage);
    }

    /**
     * The message and the cause are handed on as given, and this constructor does no null check on
     * either.
     */
    public EElPKCS11CryptoProviderError(String para1, Throwable para2)
    {
        super(para1, para2);
    }

    public EElPKCS11CryptoProviderError(String Message, Object[] Params)
    {
        super(Message, Params);
    }

    public EElPKCS11CryptoProviderError(Throwable para1)
    {
        super(para1);
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * The body is empty, so class initialization does nothing extra for now. Code added here would
     * run before any constructor of this class.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

}
