/*
 * Exception type for Base32 failures. It offers the same constructor shapes as its sibling error
 * types, and each one delegates at once to EObnoRixError without keeping a field of its own.
 */
package ObnoRix.Base;

/**
 * Signals Base32 failures. Any EObnoRixError handler catches it, so list it first when a
 * handler for that parent follows.
 */
public  class EElBase32Error extends EObnoRixError
{
  /**
   * Runs at class initialization only. It calls an empty helper, so it has no visible effect.
   */
  static
  {
    fpc_init_typed_consts_helper();
  }

  public EElBase32Error(int AErrorCode, int ASupplErrorCode, String AMessage)
  {
    super(AErrorCode, ASupplErrorCode, AMessage);
  }

  public EElBase32Error(int AErrorCode, String AMessage)
  {
    super(AErrorCode, AMessage);
  }

  /**
   * Used when both a code and a supplementary code accompany a format with one int, as in (2, 9,
   * "fmt", 4).
   */
  public EElBase32Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElBase32Error(int AErrorCode, String AMessageFormat, int Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElBase32Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBase32Error(int AErrorCode, String AMessageFormat, int Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBase32Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
  }

  public EElBase32Error(int AErrorCode, String AMessageFormat, String Param1)
  {
    super(AErrorCode, AMessageFormat, Param1);
  }

  public EElBase32Error(int AErrorCode, String AMessageFormat, String Param1, int Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  /**
   * Resolved only when the int comes before the String after the format. With the order reversed,
   * the preceding overload is chosen instead.
   */
  public EElBase32Error(int AErrorCode, String AMessageFormat, int Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBase32Error(int AErrorCode, String AMessageFormat, String Param1, String Param2)
  {
    super(AErrorCode, AMessageFormat, Param1, Param2);
  }

  public EElBase32Error(String AMessage)
  {
    super(AMessage);
  }

  public EElBase32Error()
  {
    super();
  }

  /**
   * The boolean is forwarded as given, and the parent settles its meaning.
   */
  public EElBase32Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
  {
    super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public EElBase32Error(String Message, int Code)
  {
    super(Message, Code);
  }

  public EElBase32Error(String Message, int Code, boolean InsertCodeToErrorMessage)
  {
    super(Message, Code, InsertCodeToErrorMessage);
  }

  /**
   * The cause goes to the parent together with the message. A literal null here also matches the
   * Object[] overload, so such a call does not compile.
   */
  public EElBase32Error(String Message, Throwable Cause)
  {
    super(Message, Cause);
  }

  public EElBase32Error(String Message, Object[] Params)
  {
    super(Message, Params);
  }

  public EElBase32Error(Throwable E)
  {
    super(E);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
