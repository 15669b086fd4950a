/*
 * Defines the common exception type for DNSSEC failures; it adds no fields or logic and only
 * passes constructor arguments to EObnoRixError. EElDNSSECSecurityFailureError and
 * EElDNSSECTimeoutError both extend it, so one catch of this type handles security-status failures
 * and resolver timeouts alike.
 */
package ObnoRix.Base;

public class EElDNSSECError extends EObnoRixError
{
  /**
   * Calls the base no-argument constructor, so the exception carries whatever default message and
   * code EObnoRixError assigns. The timeout subclass instead supplies its own text and code in
   * this form.
   */
  public EElDNSSECError()
  {
    super();
  }

  /**
   * Every constructor forwards its arguments unchanged to the matching EObnoRixError
   * constructor. Message formatting and error-code handling happen there.
   */
  public EElDNSSECError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElDNSSECError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  /**
   * Java chooses between this overload and the one with a String parameter by the static type of
   * the third argument. For example, new EElDNSSECError(5, "fmt", 3) lands here, while passing "x"
   * as the third argument selects the String form.
   */
  public EElDNSSECError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  public EElDNSSECError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElDNSSECError(Throwable cause)
  {
    super(cause);
  }
  public EElDNSSECError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElDNSSECError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * The second int is passed on as ASupplErrorCode, so a caller can carry two codes. Compare the
   * (String, int) form, where a single code follows the message.
   */
  public EElDNSSECError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElDNSSECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElDNSSECError(String  AMessage)
  {
    super(AMessage);
  }

  public EElDNSSECError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElDNSSECError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once, when the class is first initialised. The helper it calls has an empty body, so the
   * block sets nothing up.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
