/*
 * Defines an exception type under EObnoRixError with one constructor for each base-class
 * constructor shape, and each argument keeps the position it arrived in. Callers pick the shape by
 * argument types; no value is checked or changed on the way through.
 */
package ObnoRix.Base;

/**
 * A thin subclass: each constructor forwards to the matching EObnoRixError constructor, so
 * all message and code handling lives there.
 */
public class EElSocketError extends EObnoRixError
{


	static {
		// Runs a single time, at class initialization; the helper it calls does nothing, so no
		// static state is set.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElSocketError() {
		super();
	}
	public EElSocketError(String AMessage) {
		super(AMessage);
	}
	public EElSocketError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	/**
	 * Chosen when the third argument's static type is String; (9, fmt, 3) resolves to the int
	 * version below instead.
	 */
	public EElSocketError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElSocketError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElSocketError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSocketError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSocketError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSocketError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElSocketError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElSocketError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSocketError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElSocketError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * The code comes first here; the overload below takes the message first, so swapping the two
	 * leading arguments switches between them.
	 */
	public EElSocketError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	public EElSocketError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElSocketError(String Message, int Code) {
		super(Message, Code);
	}
	/**
	 * The array reference is handed on as it is; a literal null second argument matches both this
	 * and the Throwable overload and will not compile without a cast.
	 */
	public EElSocketError(String Message, Object[] Params) {
		super(Message, Params);
	}
	public EElSocketError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	public EElSocketError(Throwable Cause) {
		super(Cause);
	}

}
