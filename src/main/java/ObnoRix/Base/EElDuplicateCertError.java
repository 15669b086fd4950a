/*
 * Narrows EElCertStorageError to a separate type, so code can catch this case apart from other
 * storage errors while a handler for EElCertStorageError still catches it. The class holds no
 * state and forwards every constructor's arguments unchanged to the parent. Nothing here decides
 * when the error applies; that is up to the code that throws it.
 */
package ObnoRix.Base;

public class EElDuplicateCertError extends EElCertStorageError
{
  /**
   * The no-argument form leaves the message and code to the parent chain.
   */
  public EElDuplicateCertError()
  {
    super();
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessage)
  {
    super(AErrorCode, AMessage);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormatOrMessage, int  Param1)
  {
    super(AErrorCode, AMessageFormatOrMessage, Param1);
  }

  /**
   * Wraps a causing Throwable with a message chosen by the caller. The (Throwable) overload just
   * below takes the cause alone.
   */
  public EElDuplicateCertError(String  message, Throwable cause)
  {
    super(message, cause);
  }
  public EElDuplicateCertError(Throwable cause)
  {
    super(cause);
  }
  public EElDuplicateCertError(String  Message, Object[] Params)
  {
    super(Message, Params);
  }
  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormat, int  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormat, String  Param1, int  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessageFormat, String  Param1, String  Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Two codes come before the message. The first is the main error code, and the second goes to
   * the parent as ASupplErrorCode.
   */
  public EElDuplicateCertError(int  AErrorCode, int  ASupplErrorCode, String  AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElDuplicateCertError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, String  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDuplicateCertError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElDuplicateCertError(int  AErrorCode, int  ASupplErrorCode, String  AMessageFormat, int  Param1, int  Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElDuplicateCertError(int  AErrorCode, String  AMessage, boolean  AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElDuplicateCertError(String  AMessage)
  {
    super(AMessage);
  }

  public EElDuplicateCertError(String  Message, int  ErrorCode)
  {
    super(Message, ErrorCode);
  }

  /**
   * Here the flag follows the code. The boolean is forwarded as InsertErrorCodeToMessage, and this
   * class does not read it.
   */
  public EElDuplicateCertError(String  Message, int  ErrorCode, boolean  InsertErrorCodeToMessage)
  {
    super(Message, ErrorCode, InsertErrorCodeToMessage);
  }

  /**
   * Runs once at class initialisation and calls an empty helper, so no static state is left
   * behind.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
