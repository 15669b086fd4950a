/*
 * Defines an exception type that adds nothing beyond EObnoRixError. Each constructor passes its
 * arguments unchanged to the base constructor of the same shape, and the static block only calls
 * an empty helper. Message formatting, error codes and cause handling therefore behave as they do
 * in the base.
 */
package ObnoRix.Base;

/**
 * Derives directly from EObnoRixError, so no DNSSEC, certificate-storage or EC handler in
 * this package catches it.
 */
public class EElDictionaryError extends EObnoRixError
{
  /**
   * Supplies no message or code of its own, unlike EElDNSSECTimeoutError, whose no-argument form
   * sets both.
   */
  public EElDictionaryError()
  {
    super();
  }

  public EElDictionaryError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElDictionaryError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElDictionaryError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  public EElDictionaryError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElDictionaryError(Throwable cause)
  {
    super(cause);
  }
  /**
   * Takes the parameters as an Object[], so the caller builds the array explicitly, for example
   * new Object[]{name, 3]. EElDNSSECSecurityFailureError passes the same shape to
   * SBStrUtils.format.
   */
  public EElDictionaryError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElDictionaryError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDictionaryError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDictionaryError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDictionaryError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDictionaryError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElDictionaryError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDictionaryError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDictionaryError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Argument order separates this overload from the (String, int, boolean) one: an int first
   * selects this form and a String first selects the other. Both pass the flag on unchanged.
   */
  public EElDictionaryError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElDictionaryError(String  AMessage)
  {
    super(AMessage);
  }

  public EElDictionaryError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElDictionaryError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once when the class is initialised and has no effect, because
   * fpc_init_typed_consts_helper is empty.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
