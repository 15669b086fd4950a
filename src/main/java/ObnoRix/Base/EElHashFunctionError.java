/*
 * Defines the base exception type for hash function failures as a subclass of EObnoRixError with
 * no fields of its own. It also serves as the parent of the unsupported-hash error, so the same
 * overload set is repeated one level lower. Each constructor differs only in argument list, and
 * the superclass decides how code, format and parameters combine into a message. The static helper
 * called at load time has an empty body.
 */
package ObnoRix.Base;

/**
 *
 * EElHashFunctionError records errors that happen during hash function computation.
 */
public class EElHashFunctionError extends EObnoRixError
{
  /**
   * Runs once at class initialization, after EObnoRixError has been initialized. The unqualified
   * call resolves to the helper declared below in this class.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * EElHashFunctionUnsupportedError extends this class, so a catch for this type also catches
   * unsupported-hash errors. Every constructor hands its arguments to EObnoRixError
   * unchanged.
   */
  public EElHashFunctionError()
  {
    super();
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  public EElHashFunctionError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  /**
   * (2, "fmt", 5) binds here. Changing the int to a String moves the call to the String-parameter
   * overload.
   */
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  /**
   * new EElHashFunctionError(1, "fmt", null) binds here. It is the only three-argument overload
   * whose third parameter can take null, since int and boolean cannot.
   */
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                              int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElHashFunctionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                              String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElHashFunctionError(String AMessage)
  {
    super(AMessage);
  }
  
  /**
   * new EElHashFunctionError(null) does not compile, because null fits both this and the String
   * constructor. A cast is required.
   */
  public EElHashFunctionError(Throwable t)
  {
    super(t);
  }
  
  public EElHashFunctionError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  public EElHashFunctionError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElHashFunctionError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * Params is a plain array rather than varargs. A literal null second argument is ambiguous with
   * the String,Throwable overload.
   */
  public EElHashFunctionError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
