/*
 * Models an exception type below EObnoRixError that re-exposes every base constructor signature
 * with identical parameter order. No checking or conversion happens before the super call, and
 * overload selection rests entirely on the arguments' static types.
 */
package ObnoRix.Base;

/**
 * No added members beyond constructors, all of which delegate directly to EObnoRixError.
 * The class matters only as a catchable type for Unicode errors.
 */
public class EElUnicodeError extends EObnoRixError
{


	static {
		// Called once during class initialization; the helper's body is empty, so nothing is set
		// up.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElUnicodeError() {
		super();
	}
	/**
	 * Plain-message form; a literal null argument is ambiguous with the Throwable constructor and
	 * needs a cast.
	 */
	public EElUnicodeError(String AMessage) {
		super(AMessage);
	}
	public EElUnicodeError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	public EElUnicodeError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	/**
	 * Picked when the format parameter is an int: (6, fmt, 1) lands here, while (6, fmt, "a")
	 * lands on the overload above.
	 */
	public EElUnicodeError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElUnicodeError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElUnicodeError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElUnicodeError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElUnicodeError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElUnicodeError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElUnicodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElUnicodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	/**
	 * The only five-argument form; it takes two int format parameters and has no String
	 * counterparts.
	 */
	public EElUnicodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElUnicodeError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElUnicodeError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	/**
	 * Message first, code second; without the boolean, this is the counterpart of the (int,
	 * String) constructor.
	 */
	public EElUnicodeError(String Message, int Code) {
		super(Message, Code);
	}
	public EElUnicodeError(String Message, Object[] Params) {
		super(Message, Params);
	}
	/**
	 * With (msg, null), Java cannot decide between this and the Object[] overload, so the null
	 * needs a type.
	 */
	public EElUnicodeError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElUnicodeError(Throwable Cause) {
		super(Cause);
	}

}
