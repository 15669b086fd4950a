/*
 * Gives callers an exception for ASN.1 read failures built from an error code, a supplementary
 * code, a format string with int or String arguments, a cause or a parameter array. EObnoRixError
 * does all message building and storage.
 */
package ObnoRix.Base;

/**
 * Thrown for ASN.1 read failures. It extends EObnoRixError, so a handler for that type also
 * catches this one. Every constructor only forwards its arguments to the matching parent
 * constructor.
 */
public  class EElASN1ReadError extends EObnoRixError
{
  /**
   * Runs once, when the class is first initialized. The helper it calls has an empty body, so
   * nothing else is set up.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElASN1ReadError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElASN1ReadError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  /**
   * Overloads are chosen by the static types of the arguments, in order. So (5, 7, "fmt", 3) lands
   * here with 7 as the supplementary code, while (5, "fmt", 3) takes the three-argument form
   * below.
   */
  public EElASN1ReadError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElASN1ReadError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElASN1ReadError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElASN1ReadError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElASN1ReadError(String AMessage)
  {
    super(AMessage);
  }

  public EElASN1ReadError()
  {
    super();
  }

  public EElASN1ReadError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  /**
   * The message comes first here, the reverse of the (int, String) form. Swapping the two
   * arguments still compiles but selects the other constructor.
   */
  public EElASN1ReadError(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElASN1ReadError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElASN1ReadError(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  /**
   * A literal null as the second argument matches both this and the Throwable overload, so it does
   * not compile without a cast.
   */
  public EElASN1ReadError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElASN1ReadError(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
