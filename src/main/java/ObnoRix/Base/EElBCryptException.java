/*
 * Provides the exception raised for BCrypt failures. Callers pick among code-first, message-first,
 * format, cause and parameter-array overloads, and EObnoRixError alone decides how the message and
 * codes are kept.
 */
package ObnoRix.Base;

/**
 * Error type for BCrypt operations; a handler for EObnoRixError also receives it. It has no
 * state of its own: each constructor hands its arguments unchanged to the parent.
 */
public  class EElBCryptException extends EObnoRixError
{
  /**
   * Triggered once on first use of the class. The helper has no body, so initialization has no
   * further effect.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElBCryptException(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElBCryptException(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElBCryptException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  /**
   * Picked for a code, a format and one int, as in (3, "fmt", 12). A long or another wider type
   * finds no matching overload.
   */
  public EElBCryptException(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElBCryptException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBCryptException(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBCryptException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElBCryptException(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * The order of the String and int parameters selects between this overload and the following
   * one. Both orders compile, and neither is converted to the other.
   */
  public EElBCryptException(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBCryptException(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBCryptException(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBCryptException(String AMessage)
  {
    super(AMessage);
  }

  public EElBCryptException()
  {
    super();
  }

  public EElBCryptException(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  /**
   * The message-first pair mirrors the code-first forms: (msg, 4) lands here and (msg, 4, true) on
   * the next one.
   */
  public EElBCryptException(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElBCryptException(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  public EElBCryptException(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  /**
   * The parameters travel as a plain array, not varargs, so callers build the Object[] themselves.
   */
  public EElBCryptException(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElBCryptException(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
