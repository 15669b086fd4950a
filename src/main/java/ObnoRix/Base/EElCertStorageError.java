/*
 * Error type for certificate storage problems that wraps EObnoRixError with forwarding
 * constructors. Callers can raise it from codes, format arguments, a cause or a parameter array,
 * and this class holds no state.
 */
package ObnoRix.Base;

/**
 * Raised for certificate storage errors. A catch of EObnoRixError also handles it, so put
 * that broader catch after this one.
 */
public  class EElCertStorageError extends EObnoRixError
{
  /**
   * Runs a single time when the class initializes. Its helper is empty and sets nothing.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElCertStorageError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElCertStorageError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElCertStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCertStorageError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * Chosen for a code, a supplementary code, a format and two ints, as in (4, 1, "fmt", 10, 20).
   * Without the supplementary code, the call lands on the next overload.
   */
  public EElCertStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertStorageError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertStorageError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCertStorageError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElCertStorageError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * The order of String and int picks the overload, so (4, "fmt", 10, "x") comes here and (4,
   * "fmt", "x", 10) goes to the one above.
   */
  public EElCertStorageError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertStorageError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertStorageError(String AMessage)
  {
    super(AMessage);
  }

  public EElCertStorageError()
  {
    super();
  }

  public EElCertStorageError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElCertStorageError(String Message, int Code)
  {
    super(Message, Code);
  }

  /**
   * Takes the same flag as the code-first boolean form, but in message-first order, and passes it
   * through unchanged.
   */
  public EElCertStorageError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElCertStorageError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  public EElCertStorageError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  /**
   * Wraps an existing Throwable with no message argument. A bare null argument is ambiguous with
   * the String form and does not compile.
   */
  public EElCertStorageError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
