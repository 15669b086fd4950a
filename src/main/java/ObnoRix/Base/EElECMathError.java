/*
 * Provides an exception type distinct from EElECError that keeps no state. Each constructor
 * forwards its arguments unchanged to EObnoRixError, and the static block only calls an empty
 * helper.
 */
package ObnoRix.Base;

/**
 * Not a subclass of EElECError. Handling both needs two catch clauses, a multi-catch of the two
 * types, or a catch of EObnoRixError.
 */
public class EElECMathError extends EObnoRixError
{
  /**
   * Gives no message or code of its own, so a caller that needs a code should use an overload that
   * takes one.
   */
  public EElECMathError()
  {
    super();
  }

  public EElECMathError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElECMathError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElECMathError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  public EElECMathError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElECMathError(Throwable cause)
  {
    super(cause);
  }
  /**
   * Takes a message plus an Object[] of parameters. Nothing is checked here, so whatever
   * EObnoRixError does with a null or empty array applies.
   */
  public EElECMathError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElECMathError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECMathError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECMathError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECMathError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECMathError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElECMathError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElECMathError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElECMathError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * The boolean is passed on as AInsertErrorCodeToMessage, and EObnoRixError decides what it does.
   */
  public EElECMathError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElECMathError(String  AMessage)
  {
    super(AMessage);
  }

  public EElECMathError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  /**
   * Takes the same three values as the (int, String, boolean) overload in a different order.
   * Swapping the first two arguments therefore selects the other overload rather than failing to
   * compile.
   */
  public EElECMathError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once on class initialisation and does nothing further, as its helper is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
