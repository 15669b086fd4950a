/*
 * Gives bzip2 failures an exception type of their own on top of EObnoRixError. The overloads
 * mirror the superclass's: an error code with an optional supplementary code, a message or a
 * message format with one or two int or String parameters, a flag passed through as is, a
 * parameter array, or a wrapped cause.
 */
package ObnoRix.Base;

/**
 * Holds no state. Each constructor hands its arguments directly to EObnoRixError, so bzip2
 * failures differ from other errors only by type.
 */
public class EElBzip2Error extends EObnoRixError
{


	static {
		// Runs a single time, at class initialization. The helper it calls is empty.
		fpc_init_typed_consts_helper();
	}
	/**
	 * Empty, so calling it again from outside changes nothing.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	public EElBzip2Error() {
		super();
	}
	/**
	 * An untyped null does not compile here, since it matches both the String and Throwable
	 * single-argument overloads.
	 */
	public EElBzip2Error(String AMessage) {
		super(AMessage);
	}
	/**
	 * The code comes before the message here, unlike the String-then-int overload further down.
	 */
	public EElBzip2Error(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElBzip2Error(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * Two leading ints: AErrorCode first, ASupplErrorCode second, passed on in that order.
	 */
	public EElBzip2Error(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElBzip2Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElBzip2Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElBzip2Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * Code first, then message, then the flag. The message-first flag overload below reaches a
	 * separate superclass constructor.
	 */
	public EElBzip2Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElBzip2Error(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElBzip2Error(String Message, int Code) {
		super(Message, Code);
	}
	/**
	 * A null second argument is ambiguous here, since it also fits the String and Throwable
	 * overload below.
	 */
	public EElBzip2Error(String Message, Object[] Params) {
		super(Message, Params);
	}
	/**
	 * Message and cause go to the superclass together; the single Throwable overload below passes
	 * only the cause.
	 */
	public EElBzip2Error(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElBzip2Error(Throwable Cause) {
		super(Cause);
	}

}
