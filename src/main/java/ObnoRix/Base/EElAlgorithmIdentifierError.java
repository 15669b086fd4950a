/*
 * Supplies the exception type for algorithm identifier problems. Its overloads take codes, format
 * strings with one or two int or String arguments, a cause or a parameter array, and pass them on
 * unchanged to EObnoRixError.
 */
package ObnoRix.Base;

/**
 * Raised for algorithm identifier problems. It is a subclass of EObnoRixError, so when both
 * are handled, catch this type first; the reverse order does not compile.
 */
public  class EElAlgorithmIdentifierError extends EObnoRixError
{
  /**
   * Executed a single time at class initialization. The called helper is empty, so this type
   * carries no static state.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElAlgorithmIdentifierError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * Supplementary-code overloads exist only for one argument and for two int arguments. A call
   * such as (5, 7, "fmt", "a", 2) has no match and fails to compile.
   */
  public EElAlgorithmIdentifierError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * The int and String positions must match exactly: (5, "fmt", "a", 2) resolves here, and (5,
   * "fmt", 2, "a") resolves to the next constructor.
   */
  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElAlgorithmIdentifierError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElAlgorithmIdentifierError(String AMessage)
  {
    super(AMessage);
  }

  public EElAlgorithmIdentifierError()
  {
    super();
  }

  /**
   * The flag reaches the parent unchanged, and the parent decides whether the code ends up in the
   * message.
   */
  public EElAlgorithmIdentifierError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElAlgorithmIdentifierError(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElAlgorithmIdentifierError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElAlgorithmIdentifierError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  public EElAlgorithmIdentifierError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  /**
   * A bare null argument matches both this and the String constructor, so the call is rejected at
   * compile time.
   */
  public EElAlgorithmIdentifierError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
