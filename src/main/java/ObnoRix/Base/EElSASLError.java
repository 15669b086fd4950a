/*
 * Declares an exception type under EObnoRixError that reproduces its constructor overloads one for
 * one, so any argument set the base class accepts is accepted here too. Which overload runs is
 * fixed at compile time by the static types and order of the arguments.
 */
package ObnoRix.Base;

/**
 * Adds no state or behavior of its own. Every constructor passes its arguments unchanged to
 * EObnoRixError, so only the distinct type lets callers catch SASL failures separately.
 */
public class EElSASLError extends EObnoRixError
{


	static {
		// Runs once, when the class is initialized; the helper it calls has an empty body, so
		// initialization sets nothing.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElSASLError() {
		super();
	}
	/**
	 * A bare null argument matches both this and the Throwable overload, so the call is ambiguous
	 * and needs a cast such as (String) null.
	 */
	public EElSASLError(String AMessage) {
		super(AMessage);
	}
	public EElSASLError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSASLError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * Argument order decides the target: (1, 2, "m") lands here, while (1, "m", 2) lands on the
	 * (int, String, int) overload instead.
	 */
	public EElSASLError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElSASLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSASLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSASLError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSASLError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElSASLError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElSASLError(String Message, int Code) {
		super(Message, Code);
	}
	public EElSASLError(String Message, Object[] Params) {
		super(Message, Params);
	}
	/**
	 * ("m", null) is ambiguous between this and the Object[] overload, so the null must be given a
	 * type.
	 */
	public EElSASLError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElSASLError(Throwable Cause) {
		super(Cause);
	}

}
