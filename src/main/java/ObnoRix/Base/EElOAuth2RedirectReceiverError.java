/*
 * Declares the redirect-receiver error as nineteen constructors, each passing its arguments in the
 * same order to the EObnoRixError constructor with that signature. The class holds no state, so a
 * caught instance exposes only what the base stores. The static block runs an empty helper when
 * the class is first initialized.
 */
package ObnoRix.Base;

/**
 * Not a subtype of EElOAuth2Error. Both derive from EObnoRixError, so a catch for one lets
 * the other through. The constructors only forward to the base and keep no extra state.
 */
public class EElOAuth2RedirectReceiverError extends EObnoRixError
{
  /**
   * Leaves all values to the no-argument constructor of EObnoRixError.
   */
  public EElOAuth2RedirectReceiverError()
  {
    super();
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  /**
   * The boolean form exists in two argument orders, each reaching a different base constructor:
   * (code, message, flag) reaches this one and (message, code, flag) reaches the next.
   */
  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  public EElOAuth2RedirectReceiverError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOAuth2RedirectReceiverError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  /**
   * The two Strings after the message go to ItemName and then Value. Swapping them still compiles,
   * since both are String.
   */
  public EElOAuth2RedirectReceiverError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOAuth2RedirectReceiverError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * A null Params literal clashes with the Throwable overload at compile time, so cast it.
   */
  public EElOAuth2RedirectReceiverError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElOAuth2RedirectReceiverError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElOAuth2RedirectReceiverError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOAuth2RedirectReceiverError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty, so the static block's call changes nothing; additions here would run once at class
   * initialization.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
