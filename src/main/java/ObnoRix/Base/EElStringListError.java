/*
 * Provides a distinct exception subclass of EObnoRixError whose constructors match the base
 * class's set, parameter for parameter. Construction does no work of its own: each overload is a
 * single super call, and the compiler picks the one that applies from the arguments' types and
 * order.
 */
package ObnoRix.Base;

/**
 * Carries no fields. Every constructor is a pass-through to EObnoRixError, and the subclass
 * exists so string-list failures can be caught by type.
 */
public class EElStringListError extends EObnoRixError
{


	static {
		// Runs when the class is first initialized; the helper is empty, so loading the class has
		// no side effect.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	/**
	 * Leaves every message and code value to the base class's own no-argument constructor.
	 */
	public EElStringListError() {
		super();
	}
	public EElStringListError(String AMessage) {
		super(AMessage);
	}
	public EElStringListError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElStringListError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * Two leading ints followed by a String route here; with (1, "m", 2) Java instead selects the
	 * (int, String, int) form.
	 */
	public EElStringListError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElStringListError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElStringListError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	/**
	 * This is the only five-argument overload; both format parameters must be ints, since no
	 * String versions of this shape are declared.
	 */
	public EElStringListError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElStringListError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElStringListError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElStringListError(String Message, int Code) {
		super(Message, Code);
	}
	public EElStringListError(String Message, Object[] Params) {
		super(Message, Params);
	}
	public EElStringListError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	/**
	 * With a single argument, a null literal is ambiguous between this and the String constructor.
	 */
	public EElStringListError(Throwable Cause) {
		super(Cause);
	}

}
