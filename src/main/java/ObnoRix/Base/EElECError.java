/*
 * Defines an exception type with no fields or behaviour of its own. Each constructor hands its
 * arguments to the EObnoRixError constructor of the same shape. The static initializer calls an
 * empty helper and so sets nothing up.
 */
package ObnoRix.Base;

/**
 * A sibling of EElECMathError, not its parent. Both derive directly from EObnoRixError, so
 * catching this type does not catch EC math errors.
 */
public class EElECError extends EObnoRixError
{
  public EElECError()
  {
    super();
  }

  /**
   * Takes the error code first, then the message. new EElECError("text", 7) would instead select
   * the (String, int) overload, which takes the same data in reverse order.
   */
  public EElECError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElECError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElECError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  public EElECError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElECError(Throwable cause)
  {
    super(cause);
  }
  public EElECError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  /**
   * The four-argument overloads differ only in whether each parameter is int or String, so Java
   * picks one by the static types of the arguments. Here the format takes an int and then a
   * String.
   */
  public EElECError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  /**
   * This form carries the most values: a main code, a supplementary code and two int parameters
   * for the format string.
   */
  public EElECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElECError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElECError(String  AMessage)
  {
    super(AMessage);
  }

  public EElECError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElECError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once on first use of the class; its helper is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
