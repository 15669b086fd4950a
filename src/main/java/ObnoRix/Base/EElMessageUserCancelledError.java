/*
 * Declares a cancellation error one level below EElMessageError. Its nineteen constructors each
 * pass their argument list to the EElMessageError constructor of the same shape, which hands it on
 * to EObnoRixError. Initializing this class first initializes EElMessageError, so that class's
 * static block runs before the one here.
 */
package ObnoRix.Base;

/**
 * A catch for this type must come before any catch for EElMessageError in the same try, because
 * Java rejects a subclass handler placed after its superclass's handler.
 */
public class EElMessageUserCancelledError extends EElMessageError
{
  public EElMessageUserCancelledError()
  {
    super();
  }

  public EElMessageUserCancelledError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElMessageUserCancelledError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElMessageUserCancelledError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  /**
   * The argument order, not the values, selects between this and the (int, String, boolean)
   * overload.
   */
  public EElMessageUserCancelledError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElMessageUserCancelledError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  public EElMessageUserCancelledError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElMessageUserCancelledError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * Passing null as Params does not compile without a cast, because the Throwable overload also
   * accepts it.
   */
  public EElMessageUserCancelledError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElMessageUserCancelledError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElMessageUserCancelledError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElMessageUserCancelledError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Hides, rather than overrides, the static method of the same name in EElMessageError. Both are
   * empty, and each class's static block calls its own.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
