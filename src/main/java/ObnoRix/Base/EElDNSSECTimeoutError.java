/*
 * Signals a timeout while resolving a host name, as a subtype of the DNSSEC error. The no-argument
 * constructor is the only one that chooses content itself: a fixed message with code 42833, passed
 * through the (String, int) overload. Every other constructor hands its arguments straight to
 * EElDNSSECError.
 */
package ObnoRix.Base;

public class EElDNSSECTimeoutError extends EElDNSSECError
{
  public EElDNSSECTimeoutError()
  {
    // Code 42833 is one below the 42834 used by EElDNSSECSecurityFailureError, so the two DNSSEC
    // failures can be told apart by code as well as by type.
    super("Timeout occured while resolving a host name", 42833);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  /**
   * Attaches a causing Throwable. Unlike the no-argument form, the message here comes from the
   * caller, and this class sets no code.
   */
  public EElDNSSECTimeoutError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElDNSSECTimeoutError(Throwable cause)
  {
    super(cause);
  }
  public EElDNSSECTimeoutError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECTimeoutError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  /**
   * Takes a plain message with no code. To keep 42833 with a custom message, use the (String, int)
   * overload instead.
   */
  public EElDNSSECTimeoutError(String  AMessage)
  {
    super(AMessage);
  }

  public EElDNSSECTimeoutError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElDNSSECTimeoutError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once, on first use of the class. The helper it calls is empty, so no static state is
   * built here.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
