/*
 * Supplies the exception type for CRL errors as a thin layer of constructor overloads over
 * EObnoRixError. Callers choose a shape by argument types and order, and the parent builds and
 * holds the message and codes.
 */
package ObnoRix.Base;

/**
 * Error type for CRL handling. It adds no fields; every constructor passes its arguments straight
 * to EObnoRixError.
 */
public  class EElCRLError extends EObnoRixError
{
  /**
   * Performed once, at class initialization, by calling a helper whose body is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElCRLError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElCRLError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  /**
   * Only the one-argument and two-int format shapes accept a supplementary code. Mixed String and
   * int pairs must use the forms without it.
   */
  public EElCRLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCRLError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElCRLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCRLError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCRLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElCRLError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElCRLError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCRLError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Two String arguments resolve here, as in (8, "fmt", "a", "b"), while (8, "fmt", "a") goes to
   * the single-String form.
   */
  public EElCRLError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElCRLError(String AMessage)
  {
    super(AMessage);
  }

  public EElCRLError()
  {
    super();
  }

  public EElCRLError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  /**
   * Reverses the order of the (int, String) form. Both orders compile, so a swapped call reaches
   * the other constructor without any warning.
   */
  public EElCRLError(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElCRLError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElCRLError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  /**
   * The Object[] is a fixed parameter, not varargs, so the caller must build the array.
   */
  public EElCRLError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElCRLError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
