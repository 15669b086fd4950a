/*
 * Defines the error type for the built-in crypto provider one level below EElCryptoProviderError,
 * so it reaches EObnoRixError through that class. Each overload forwards its arguments to
 * EElCryptoProviderError, whose constructors must therefore offer the same shapes.
 */
package ObnoRix.Base;

/**
 * Extends EElCryptoProviderError rather than EObnoRixError directly, so handlers for
 * EElCryptoProviderError also catch it. In a try statement, its catch clause must come before one
 * for EElCryptoProviderError; the reverse order does not compile.
 */
public  class EElBuiltInCryptoProviderError extends EElCryptoProviderError
{
  /**
   * Executes once when the class is initialized. The helper it calls is empty, so no static values
   * are prepared here.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  /**
   * Every call goes through EElCryptoProviderError first, so any processing in that class applies
   * here before EObnoRixError is reached.
   */
  public EElBuiltInCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * Overload choice depends on the order of String and int after the format: (1, "fmt", "x", 6)
   * resolves here, and (1, "fmt", 6, "x") resolves to the next one.
   */
  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBuiltInCryptoProviderError(String AMessage)
  {
    super(AMessage);
  }

  /**
   * The no-argument form leaves the code and message to whatever the parent's no-argument
   * constructor sets.
   */
  public EElBuiltInCryptoProviderError()
  {
    super();
  }

  public EElBuiltInCryptoProviderError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElBuiltInCryptoProviderError(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElBuiltInCryptoProviderError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElBuiltInCryptoProviderError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  public EElBuiltInCryptoProviderError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  /**
   * A bare null passed alone matches both this and the String constructor, so such a call needs a
   * cast.
   */
  public EElBuiltInCryptoProviderError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
