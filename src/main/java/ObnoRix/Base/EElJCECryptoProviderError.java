/*
 * Defines the exception type for failures reported by the JCE crypto provider as a subclass of
 * EElCryptoProviderError, so handlers for the generic provider error also catch it. It holds no
 * data of its own. Each constructor passes its arguments unchanged to the EElCryptoProviderError
 * constructor of the same shape. The static helper run at class load has an empty body.
 */
package ObnoRix.Base;

/**
 *
 * EElJCECryptoProviderError records errors that happen in JCE crypto provider.
 */
public class EElJCECryptoProviderError extends EElCryptoProviderError
{
  /**
   * Runs once, after EElCryptoProviderError and its own superclasses have been initialized. The
   * call resolves to the helper declared in this class.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public EElJCECryptoProviderError()
  {
    super();
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  /**
   * The boolean is forwarded as is. How it affects the message text is decided in the superclass
   * chain.
   */
  public EElJCECryptoProviderError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  /**
   * (1, 2, "m") binds here with two codes, while (1, "fmt", 2) binds to the format overload with
   * one int parameter.
   */
  public EElJCECryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                        int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElJCECryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                        String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  /**
   * A bare null argument fails to compile, because it matches both this and the Throwable
   * constructor.
   */
  public EElJCECryptoProviderError(String AMessage)
  {
    super(AMessage);
  }
  
  public EElJCECryptoProviderError(Throwable t)
  {
    super(t);
  }
  
  public EElJCECryptoProviderError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  /**
   * ("m", null) is ambiguous between this overload and the Object[] overload, so a cast is needed.
   */
  public EElJCECryptoProviderError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElJCECryptoProviderError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * The array is not varargs, so callers must construct the Object[] themselves.
   */
  public EElJCECryptoProviderError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
