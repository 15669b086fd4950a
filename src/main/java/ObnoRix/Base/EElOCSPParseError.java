/*
 * Declares the OCSP parse error type with nineteen constructors, each calling the EObnoRixError
 * constructor that takes the same parameters in the same order. It keeps no fields and runs no
 * checks of its own, so all handling of the values rests with the base. The static block runs an
 * empty helper once when the class is initialized.
 */
package ObnoRix.Base;

/**
 * Separate from EElOCSPError rather than derived from it, so a handler written for EElOCSPError
 * does not see this error. It has no fields, and all constructors delegate directly to
 * EObnoRixError.
 */
public class EElOCSPParseError extends EObnoRixError
{
  public EElOCSPParseError()
  {
    super();
  }

  public EElOCSPParseError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOCSPParseError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElOCSPParseError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  /**
   * (code, message) selects this overload and (message, code) selects one further down, although
   * both hold the same two values.
   */
  public EElOCSPParseError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElOCSPParseError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOCSPParseError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  /**
   * The flag is passed through untouched, so what it does is up to EObnoRixError.
   */
  public EElOCSPParseError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  public EElOCSPParseError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOCSPParseError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOCSPParseError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  public EElOCSPParseError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOCSPParseError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  public EElOCSPParseError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOCSPParseError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * new EElOCSPParseError(msg, null) will not compile, because null fits both this and the
   * Throwable overload.
   */
  public EElOCSPParseError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElOCSPParseError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  /**
   * Gives no message; the (String, Throwable) overload takes a message alongside the cause.
   */
  public EElOCSPParseError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOCSPParseError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty. It runs at class initialization through the static block, and again if called directly,
   * since it is public.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
