/*
 * Supplies an exception class beneath EObnoRixError that exposes the same constructor overloads as
 * its base. Every overload passes its parameters on in the order received. The compiler chooses
 * among them from the arguments' declared types, so changing the overload set changes which call
 * sites compile and where they bind.
 */
package ObnoRix.Base;

/**
 * Declares only constructors, each forwarding its arguments as they are to EObnoRixError.
 * Catching this type separates symmetric-cipher failures from other library errors.
 */
public class EElSymmetricCryptoError extends EObnoRixError
{


	static {
		// Runs only during class initialization; the helper body is empty, so there are no static
		// fields to set.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElSymmetricCryptoError() {
		super();
	}
	public EElSymmetricCryptoError(String AMessage) {
		super(AMessage);
	}
	public EElSymmetricCryptoError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	/**
	 * A String third argument selects this form; a numeric literal such as 4 selects the int form
	 * that follows.
	 */
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	/**
	 * Four overloads cover each String/int pairing of the two format parameters: (2, fmt, "a", 5)
	 * matches the String, int version next.
	 */
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSymmetricCryptoError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSymmetricCryptoError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElSymmetricCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSymmetricCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSymmetricCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * The message follows the code here; the boolean is handed on without interpretation.
	 */
	public EElSymmetricCryptoError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElSymmetricCryptoError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElSymmetricCryptoError(String Message, int Code) {
		super(Message, Code);
	}
	/**
	 * The Params array is passed on by reference; (msg, null) cannot compile because the Throwable
	 * overload matches as well.
	 */
	public EElSymmetricCryptoError(String Message, Object[] Params) {
		super(Message, Params);
	}
	public EElSymmetricCryptoError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElSymmetricCryptoError(Throwable Cause) {
		super(Cause);
	}

}
