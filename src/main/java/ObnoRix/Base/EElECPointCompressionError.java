/*
 * Defines the exception type for elliptic-curve point compression failures as a subclass of
 * EElECError, so any handler for EElECError or its supertypes also catches it. It adds no fields.
 * Each constructor only hands its arguments to the matching EElECError constructor, so codes,
 * messages, format parameters and causes are handled by the superclass chain. The static
 * initializer calls a helper with an empty body, so loading the class sets up no state.
 */
package ObnoRix.Base;

/**
 *
 * EElECPointCompressionError records errors that happen during 
 * elliptic curve public key point compression.
 */
public class EElECPointCompressionError extends EElECError
{
  /**
   * Runs once when the class is initialized. Java initializes EElECError first. The unqualified
   * call binds to the helper declared in this class.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public EElECPointCompressionError()
  {
    super();
  }
  
  /**
   * Overloads are chosen by the position and type of each argument. new
   * EElECPointCompressionError(5, "m") binds here, while ("m", 5) binds to the String-then-int
   * constructor further down.
   */
  public EElECPointCompressionError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  public EElECPointCompressionError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  /**
   * A call such as (4, "fmt", 9) binds here. Passing a String as the last argument selects the
   * String-parameter overload instead.
   */
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElECPointCompressionError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElECPointCompressionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                    int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElECPointCompressionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                    int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElECPointCompressionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                    String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  /**
   * A bare null argument matches both this constructor and the Throwable one, so it fails to
   * compile as ambiguous. Writing (String) null selects this overload.
   */
  public EElECPointCompressionError(String AMessage)
  {
    super(AMessage);
  }
  
  public EElECPointCompressionError(Throwable t)
  {
    super(t);
  }
  
  public EElECPointCompressionError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElECPointCompressionError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  public EElECPointCompressionError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * Params is a plain array, not varargs, so callers must build the Object[] themselves. A literal
   * null here also matches the Throwable overload and needs a cast.
   */
  public EElECPointCompressionError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
