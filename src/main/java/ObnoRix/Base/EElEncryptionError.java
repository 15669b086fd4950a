/*
 * Declares the exception type for encryption failures as a thin subclass of EObnoRixError that
 * holds no state of its own. Its constructors mirror the superclass overload set one for one. They
 * cover plain messages, a primary code with an optional supplementary code, format strings with
 * one or two int or String parameters, an Object[] parameter list and a wrapped cause. The
 * superclass decides how these become the final message. The static initializer only calls an
 * empty helper.
 */
package ObnoRix.Base;

/**
 *
 * EElEncryptionError records errors that happen during encryption.
 */
public class EElEncryptionError extends EObnoRixError
{
  /**
   * Executes once, when the class is first initialized and after EObnoRixError has been
   * initialized. The call resolves to this class's own static helper.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Extends EObnoRixError directly, so a handler must name this class or
   * EObnoRixError (or one of its supertypes) to catch it. All overloads pass their
   * arguments through unchanged.
   */
  public EElEncryptionError()
  {
    super();
  }
  
  public EElEncryptionError(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }
  
  public EElEncryptionError(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }
  
  /**
   * With a format string and one int, a call like (3, "fmt", 7) binds here. Changing the last
   * argument to a String selects the String-parameter overload instead.
   */
  public EElEncryptionError(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElEncryptionError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElEncryptionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  /**
   * The two codes come first in this overload. (1, 2, "fmt", 3, 4) binds here, while (1, "fmt", 3,
   * 4), which has no supplementary code, binds to the four-argument int,int format overload.
   */
  public EElEncryptionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                            int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }
  
  public EElEncryptionError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, 
                            String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }
  
  public EElEncryptionError(String AMessage)
  {
    // A bare null argument fails to compile, because it also matches the Throwable constructor. A
    // cast picks one of the two.
    super(AMessage);
  }
  
  public EElEncryptionError(Throwable t)
  {
    super(t);
  }
  
  public EElEncryptionError(String Message, Throwable t)
  {
    super(Message, t);
  }
  
  public EElEncryptionError(String Message, int Code)
  {
    super(Message, Code);
  }
  
  public EElEncryptionError(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }
  
  /**
   * Params is declared as an array, not varargs, so the caller must pass an Object[] explicitly. A
   * literal null is ambiguous with the Throwable overload.
   */
  public EElEncryptionError(String Message, Object[] Params)
  {
    super(Message, Params);
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
}
