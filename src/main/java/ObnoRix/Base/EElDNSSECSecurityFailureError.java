/*
 * Reports that a host name was resolved with a security status the caller will not accept, and
 * turns a one-byte status into readable text. The class initializer builds a static table that
 * maps status values to names. The byte constructor reads that table to build a message with code
 * 42834 and stores the raw byte for getStatus. The other constructors forward to EElDNSSECError
 * and leave the status at zero.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public class EElDNSSECSecurityFailureError extends EElDNSSECError
{
  /**
   * Indexed by status minus one. Slots 0, 1, 3 and 7 hold names for statuses 1, 2, 4 and 8, and
   * the other slots hold SBStrUtils.EmptyString.
   */
  static String [] SecurityStatuses = new String [8];

  public EElDNSSECSecurityFailureError(byte  Status)
  {
    // The byte is widened unsigned before the minus one, so the valid range is 1 to 8. Status 4
    // reads index 3 and the message ends in BOGUS, and status 3 yields an empty name. Status 0
    // gives index -1, so the array access throws ArrayIndexOutOfBoundsException while the super
    // arguments are still being evaluated.
    super(SBStrUtils.format("Host name was resolved with unacceptable security status: %s", new Object[]{SecurityStatuses[(Status & 0xFF) - 1]}), 42834);
    // Only this constructor sets FStatus; every other constructor leaves the field at its default
    // of 0.
    FStatus = (byte)Status;
  }

  public EElDNSSECSecurityFailureError()
  {
    super();
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  public EElDNSSECSecurityFailureError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElDNSSECSecurityFailureError(Throwable cause)
  {
    super(cause);
  }
  public EElDNSSECSecurityFailureError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDNSSECSecurityFailureError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElDNSSECSecurityFailureError(String  AMessage)
  {
    super(AMessage);
  }

  public EElDNSSECSecurityFailureError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  public EElDNSSECSecurityFailureError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Fills the table once per class load, before any constructor can read it. Java runs the static
   * block of the superclass EElDNSSECError before this one.
   */
  static
  {
    system.fpc_initialize_array_unicodestring(SecurityStatuses, 0);
    SecurityStatuses[0] = "INSECURE";
    SecurityStatuses[1] = "INDETERMINATE";
    SecurityStatuses[2] = SBStrUtils.EmptyString;
    SecurityStatuses[3] = "BOGUS";
    SecurityStatuses[4] = SBStrUtils.EmptyString;
    SecurityStatuses[5] = SBStrUtils.EmptyString;
    SecurityStatuses[6] = SBStrUtils.EmptyString;
    SecurityStatuses[7] = "SECURE";
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  protected byte FStatus;
  /**
   * Masking with 0xFF and casting back to byte returns the same value that was stored. A caller
   * wanting the status as an unsigned int must mask again, as in getStatus() & 0xFF.
   */
  public byte getStatus() { return (byte)(FStatus & 0xFF); }
}
