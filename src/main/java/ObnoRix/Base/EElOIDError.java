/*
 * Declares the OID error type as nineteen pass-through constructors. Each forwards its parameters
 * in order to the EObnoRixError constructor of matching signature and adds no code of its own. The
 * static block calls an empty helper when the class is first initialized, which here has no
 * effect.
 */
package ObnoRix.Base;

/**
 * Carries no state of its own. Every constructor hands its arguments to EObnoRixError
 * unchanged, so handlers can tell it from the base's other subtypes only by its class.
 */
public class EElOIDError extends EObnoRixError
{
  /**
   * All values come from the no-argument constructor of EObnoRixError.
   */
  public EElOIDError()
  {
    super();
  }

  public EElOIDError(int ErrorCode, int SupplCode, String Message)
  {
    super(ErrorCode, SupplCode, Message);
  }

  public EElOIDError(int ErrorCode, int SupplCode, String Message, int ComponentID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID);
  }

  public EElOIDError(int ErrorCode, int SupplCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, SupplCode, Message, ComponentID, ItemID);
  }

  public EElOIDError(int ErrorCode, String Message)
  {
    super(ErrorCode, Message);
  }

  public EElOIDError(int ErrorCode, String Message, int ItemID)
  {
    super(ErrorCode, Message, ItemID);
  }

  public EElOIDError(int ErrorCode, String Message, int ComponentID, int ItemID)
  {
    super(ErrorCode, Message, ComponentID, ItemID);
  }

  public EElOIDError(int ErrorCode, String Message, boolean InsertCodeToErrorMessage)
  {
    super(ErrorCode, Message, InsertCodeToErrorMessage);
  }

  /**
   * The order of the first two arguments picks between this and the (int, String, boolean)
   * overload.
   */
  public EElOIDError(String Message, int ErrorCode, boolean InsertCodeToErrorMessage)
  {
    super(Message, ErrorCode, InsertCodeToErrorMessage);
  }

  public EElOIDError(String Message, int ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElOIDError(int ErrorCode, String Message, String ItemName)
  {
    super(ErrorCode, Message, ItemName);
  }

  /**
   * Reordering the last two arguments to (name, int) also compiles, but it reaches the ItemID
   * overload instead.
   */
  public EElOIDError(int ErrorCode, String Message, int Category, String ItemName)
  {
    super(ErrorCode, Message, Category, ItemName);
  }

  public EElOIDError(int ErrorCode, String Message, String ItemName, int ItemID)
  {
    super(ErrorCode, Message, ItemName, ItemID);
  }

  public EElOIDError(int ErrorCode, String Message, String ItemName, String Value)
  {
    super(ErrorCode, Message, ItemName, Value);
  }

  public EElOIDError(int ErrorCode, int SupplCode, String Message, String ItemName)
  {
    super(ErrorCode, SupplCode, Message, ItemName);
  }

  /**
   * Cast a null second argument to Object[] or Throwable. Without a cast it matches two overloads
   * and does not compile.
   */
  public EElOIDError(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElOIDError(String Message, Throwable ThrowableValue)
  {
    super(Message, ThrowableValue);
  }

  public EElOIDError(Throwable ThrowableValue)
  {
    super(ThrowableValue);
  }

  public EElOIDError(String Message)
  {
    super(Message);
  }

  static {
    fpc_init_typed_consts_helper();
  }

  /**
   * Empty, so the call in the static block has no effect.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }
}
