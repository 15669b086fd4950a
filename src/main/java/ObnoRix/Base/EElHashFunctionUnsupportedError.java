/*
 * Defines the exception type for requests naming a hash function that is not supported. It sits
 * two levels below EObnoRixError, under EElHashFunctionError, so a handler for either parent also
 * receives it. It keeps no state. Every constructor forwards to the EElHashFunctionError
 * constructor with the same parameter list, which in turn forwards to EObnoRixError. The static
 * initializer invokes an empty helper.
 */
package ObnoRix.Base;

/**
 *
 * EElHashFunctionUnsupportedError records errors that happen when an unsupported 
 * hash function is requested.
 */
public class EElHashFunctionUnsupportedError extends EElHashFunctionError
{
  /**
   * When this class is initialized, EObnoRixError and then EElHashFunctionError are initialized
   * first, and this block runs last. The call binds to this class's own helper, which does
   * nothing.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public EElHashFunctionUnsupportedError()
  {
    super();
  }
  
  /**
   * Overloads are chosen by the position of each argument. (7, "m") binds here, while ("m", 7)
   * binds to the String,int constructor.
   */
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  /**
   * The supplementary code comes second. (1, 2, "fmt", 3) binds here, whereas (1, "fmt", 2, 3)
   * binds to the two-int format overload that has no supplementary code.
   */
  public EElHashFunctionUnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                         int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionUnsupportedError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                                         String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  /**
   * A bare null argument is ambiguous between this constructor and the Throwable one, so
   * compilation fails until the argument is cast.
   */
  public EElHashFunctionUnsupportedError(String AMessage)
  {
    super(AMessage);
  }
  
  public EElHashFunctionUnsupportedError(Throwable t)
  {
    super(t);
  }
  
  public EElHashFunctionUnsupportedError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  /**
   * ("m", null) fails to compile, because null fits both this Throwable parameter and the Object[]
   * parameter of the last overload.
   */
  public EElHashFunctionUnsupportedError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElHashFunctionUnsupportedError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * Params must be passed as an explicit Object[], since the parameter is not declared varargs.
   */
  public EElHashFunctionUnsupportedError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
