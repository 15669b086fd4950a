/*
 * Declares a message-error type with nineteen constructors. Each one hands its argument list to
 * the EObnoRixError constructor of the same shape, so the overload a caller picks decides which
 * base constructor runs. The static initializer calls an empty helper once, when the class is
 * first initialized.
 */
package ObnoRix.Base;

/**
 * Adds no fields. Every constructor passes its arguments to EObnoRixError unchanged, so
 * handlers can tell this error apart only by its class. EElMessageUserCancelledError derives from
 * it, so a catch for this type also takes those cancellations.
 */
public class EElMessageError extends EObnoRixError
{
  /**
   * Sets nothing here; every value is left to whatever the base's no-argument constructor sets.
   */
  public EElMessageError()
  {
    super();
  }

  public EElMessageError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElMessageError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElMessageError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  public EElMessageError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElMessageError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElMessageError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElMessageError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  /**
   * Holds the same values as the (int, String, boolean) form but in another order. The order alone
   * picks a different base constructor, so swapping the arguments changes which one runs.
   */
  public EElMessageError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElMessageError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElMessageError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  /**
   * Differs from the next constructor only in where the int sits: (code, message, 7, name) reaches
   * this overload and (code, message, name, 7) reaches the next.
   */
  public EElMessageError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElMessageError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  public EElMessageError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElMessageError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * A literal null as the second argument fails to compile, because it fits both this and the
   * Throwable overload; cast it to Object[] or Throwable.
   */
  public EElMessageError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElMessageError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElMessageError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElMessageError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty, so the static block's call has no effect. Code added here would run once at class
   * initialization and again on each direct call.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
