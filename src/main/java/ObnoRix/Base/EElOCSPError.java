/*
 * Declares the OCSP error type through nineteen constructors that forward their parameters
 * unchanged to the EObnoRixError constructor with the same parameter list. This class stores
 * nothing, so any difference between two instances lies in the values the base keeps. A static
 * block calls an empty helper at class initialization.
 */
package ObnoRix.Base;

/**
 * EElOCSPParseError is not a subtype of this class. Both extend EObnoRixError directly, so
 * catching this one alone misses parse errors. Constructors forward every argument unchanged.
 */
public class EElOCSPError extends EObnoRixError
{
  public EElOCSPError()
  {
    super();
  }

  public EElOCSPError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOCSPError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  /**
   * ErrorCode and SupplCode come before the message, and ComponentID and ItemID come after it. All
   * four are int, so a call that puts them in the wrong order still compiles.
   */
  public EElOCSPError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  public EElOCSPError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  /**
   * A single int after the message becomes ItemID. With two ints after it, the next overload takes
   * the first one as ComponentID.
   */
  public EElOCSPError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOCSPError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElOCSPError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  public EElOCSPError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOCSPError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOCSPError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  public EElOCSPError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOCSPError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  /**
   * ItemName and Value are both String, so reversing them compiles and goes unnoticed.
   */
  public EElOCSPError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOCSPError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  public EElOCSPError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElOCSPError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElOCSPError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOCSPError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty helper; the static block calls it once, at class initialization.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
