/*
 * Defines the exception type for failures while processing MS key blobs. It keeps no state of its
 * own. Every overload hands its message, codes, format parameters or cause to the EObnoRixError
 * constructor with the same parameter list. The superclass controls how these become the final
 * message text. The static initializer runs once and calls an empty helper.
 */
package ObnoRix.Base;

/**
 *
 * EElMSKeyBlobError records errors that happen when processing MS key blobs. 
 */
public class EElMSKeyBlobError extends EObnoRixError
{
  /**
   * Runs at class initialization, after EObnoRixError has been initialized. The unqualified call
   * binds to the helper declared in this class.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Extends EObnoRixError directly, so a handler must name this class or
   * EObnoRixError (or a supertype) to catch it. Every constructor forwards its arguments
   * unchanged.
   */
  public EElMSKeyBlobError()
  {
    super();
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  /**
   * The flag is forwarded unchanged. Its effect on the message is defined in EObnoRixError.
   */
  public EElMSKeyBlobError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  public EElMSKeyBlobError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  /**
   * (6, "fmt", 1) binds here. Making the last argument a String moves the call to the
   * String-parameter overload.
   */
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElMSKeyBlobError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElMSKeyBlobError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElMSKeyBlobError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                   int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElMSKeyBlobError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                   String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  /**
   * A bare null argument is ambiguous with the Throwable constructor and needs a cast.
   */
  public EElMSKeyBlobError(String AMessage)
  {
    super(AMessage);
  }
  
  public EElMSKeyBlobError(Throwable t)
  {
    super(t);
  }
  
  public EElMSKeyBlobError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  /**
   * ("m", null) fails to compile, because null also fits the Object[] parameter of the final
   * overload.
   */
  public EElMSKeyBlobError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElMSKeyBlobError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * The parameter is a plain array, not varargs, so callers build the Object[] themselves.
   */
  public EElMSKeyBlobError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
