/*
 * Declares an OAuth2 error type with nineteen constructors that each forward their argument list
 * to the matching EObnoRixError constructor, adding no logic of their own. Which base constructor
 * runs depends only on the types and order of the arguments given. A static block runs an empty
 * helper at class initialization.
 */
package ObnoRix.Base;

/**
 * Derives straight from EObnoRixError, so a catch for it does not take
 * EElOAuth2RedirectReceiverError. Where either may be thrown, handle both. All constructors
 * forward their arguments unchanged and add no state.
 */
public class EElOAuth2Error extends EObnoRixError
{
  public EElOAuth2Error()
  {
    super();
  }

  public EElOAuth2Error(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOAuth2Error(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElOAuth2Error(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  /**
   * This (int, String) form and the (String, int) form below carry the same values yet reach
   * different base overloads.
   */
  public EElOAuth2Error(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElOAuth2Error(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOAuth2Error(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElOAuth2Error(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  public EElOAuth2Error(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOAuth2Error(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOAuth2Error(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  /**
   * Here Category is the int before the name. In the (int, String, String, int) form the int
   * follows the name and is passed as ItemID.
   */
  public EElOAuth2Error(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOAuth2Error(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  public EElOAuth2Error(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOAuth2Error(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  public EElOAuth2Error(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  /**
   * Passing a literal null as the cause is ambiguous with the Object[] overload and needs a cast.
   */
  public EElOAuth2Error(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElOAuth2Error(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOAuth2Error(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty. The static block calls it once during class initialization, so any code placed here
   * would run at that point.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
