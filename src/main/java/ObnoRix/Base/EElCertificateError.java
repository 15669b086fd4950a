/*
 * Declares the certificate error type as a set of overloads that differ only in argument types and
 * order. Each delegates to EObnoRixError without extra handling, so what a thrown instance reports
 * depends entirely on the parent.
 */
package ObnoRix.Base;

/**
 * Error type for certificate operations. It keeps no state of its own; each constructor forwards
 * its arguments to EObnoRixError, and any handler for that parent catches it too.
 */
public  class EElCertificateError extends EObnoRixError
{
  /**
   * Invoked once on class initialization. The helper is empty, so this type has no static setup.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElCertificateError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElCertificateError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElCertificateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCertificateError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * Two int arguments with a supplementary code resolve here, as in (6, 2, "fmt", 1, 3). The same
   * call without the 2 reaches the next overload.
   */
  public EElCertificateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertificateError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertificateError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCertificateError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * (6, "fmt", "a", 3) selects this form and (6, "fmt", 3, "a") the next one. Both compile, so
   * swapping the order changes which parent constructor runs.
   */
  public EElCertificateError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertificateError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertificateError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCertificateError(String AMessage)
  {
    super(AMessage);
  }

  public EElCertificateError()
  {
    super();
  }

  public EElCertificateError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  /**
   * Unlike the (int, String) form, the message comes first here, so a swapped call reaches the
   * other constructor without any warning.
   */
  public EElCertificateError(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElCertificateError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElCertificateError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  /**
   * With a literal null for Params, the call also matches the Throwable overload and needs a cast.
   * The array is not varargs.
   */
  public EElCertificateError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElCertificateError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
