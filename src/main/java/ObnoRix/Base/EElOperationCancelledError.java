/*
 * Declares the operation-cancelled error as nineteen constructors that forward their argument
 * lists unchanged to the EObnoRixError constructor with the same signature. It adds no state or
 * checks, so two instances differ only in what the base stores. Its static block calls an empty
 * helper.
 */
package ObnoRix.Base;

/**
 * Related to EElMessageUserCancelledError only through the common base EObnoRixError. Code
 * that treats both as cancellation must catch each type or the base. Constructors forward their
 * arguments unchanged.
 */
public class EElOperationCancelledError extends EObnoRixError
{
  /**
   * The no-argument form leaves every value to the defaults of the base.
   */
  public EElOperationCancelledError()
  {
    super();
  }

  public EElOperationCancelledError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOperationCancelledError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElOperationCancelledError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  /**
   * (code, message) and (message, code) reach different base constructors even though they hold
   * the same values.
   */
  public EElOperationCancelledError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElOperationCancelledError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOperationCancelledError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElOperationCancelledError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  public EElOperationCancelledError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOperationCancelledError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOperationCancelledError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  /**
   * Category comes before the name here. The next overload puts an int after the name and forwards
   * it as ItemID.
   */
  public EElOperationCancelledError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOperationCancelledError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  /**
   * ItemName and Value share the String type, so swapped arguments compile without warning.
   */
  public EElOperationCancelledError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOperationCancelledError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * With a null Params literal the call is ambiguous against the Throwable overload and needs a
   * cast.
   */
  public EElOperationCancelledError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElOperationCancelledError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElOperationCancelledError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOperationCancelledError(String Message)
  {
    super(Message);
  }

  static {
    // Runs once, at class initialization, after EObnoRixError has been initialized.
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty; being public, it can also be called directly, which does nothing.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
