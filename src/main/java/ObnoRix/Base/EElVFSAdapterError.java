/*
 * Builds an exception type on EObnoRixError that copies its constructor set one for one. Arguments
 * travel to the base class in the order received, and the compiler settles which constructor runs
 * from their declared types and positions.
 */
package ObnoRix.Base;

/**
 * Consists solely of constructors that forward unchanged to EObnoRixError. It exists so VFS
 * adapter failures can be distinguished by type in catch blocks.
 */
public class EElVFSAdapterError extends EObnoRixError
{


	static {
		// Runs once when the class initializes; the helper is empty, so no static data results.
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}

	public EElVFSAdapterError() {
		super();
	}
	public EElVFSAdapterError(String AMessage) {
		super(AMessage);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessage) {
		super(AErrorCode, AMessage);
	}
	/**
	 * A String third argument binds here; (2, fmt, 5) binds to the int variant on the next
	 * overload.
	 */
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, AMessageFormat, Param1);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, String Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, String Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, int Param1, String Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, AMessageFormat, Param1, Param2);
	}
	/**
	 * Dual-code form: (1, 2, "m") lands here, whereas (1, "m", 2) lands on the (int, String, int)
	 * overload.
	 */
	public EElVFSAdapterError(int AErrorCode, int ASupplErrorCode, String AMessage) {
		super(AErrorCode, ASupplErrorCode, AMessage);
	}
	public EElVFSAdapterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElVFSAdapterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1);
	}
	public EElVFSAdapterError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2) {
		super(AErrorCode, ASupplErrorCode, AMessageFormat, Param1, Param2);
	}
	public EElVFSAdapterError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) {
		super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
	}
	/**
	 * Message-first counterpart of the code-first boolean constructor above; the values and the
	 * flag are forwarded unchanged.
	 */
	public EElVFSAdapterError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}
	public EElVFSAdapterError(String Message, int Code) {
		super(Message, Code);
	}
	public EElVFSAdapterError(String Message, Object[] Params) {
		super(Message, Params);
	}
	public EElVFSAdapterError(String Message, Throwable Cause) {
		super(Message, Cause);
	}
	/**
	 * A lone null argument matches this and the String constructor equally, so it must be cast to
	 * compile.
	 */
	public EElVFSAdapterError(Throwable Cause) {
		super(Cause);
	}

}
