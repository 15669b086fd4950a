/*
 * Introduces an EObnoRixError subclass whose constructor list matches the base class overload for
 * overload. Each one is a direct super call with its arguments in unchanged order, and Java
 * resolves which one runs from the argument types at compile time.
 */
package ObnoRix.Base;

/**
 * Defines only forwarding constructors. Every argument goes unchanged to EObnoRixError, and
 * the type itself lets URL-decoding failures be caught on their own.
 */
public class EElURLDecodeError extends EObnoRixError
{


	static {
		// Runs once as the class initializes; the helper does nothing, so initialization leaves no
		// state behind.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElURLDecodeError() {
		super();
	}
	public EElURLDecodeError(String AMessage) {
		super(AMessage);
	}
	/**
	 * The code comes before the message; the (String, int) overload further down takes the same
	 * two values in reverse order.
	 */
	public EElURLDecodeError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElURLDecodeError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * (4, 7, "m") resolves here; moving the String to the second position resolves to the (int,
	 * String, int) overload instead.
	 */
	public EElURLDecodeError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElURLDecodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElURLDecodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElURLDecodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * The flag is forwarded untouched; any effect it has is decided by EObnoRixError.
	 */
	public EElURLDecodeError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElURLDecodeError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElURLDecodeError(String Message, int Code) {
		super(Message, Code);
	}
	/**
	 * Params is passed on as the same array reference; an untyped null here is ambiguous with the
	 * Throwable overload.
	 */
	public EElURLDecodeError(String Message, Object[] Params) {
		super(Message, Params);
	}
	public EElURLDecodeError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElURLDecodeError(Throwable Cause) {
		super(Cause);
	}

}
