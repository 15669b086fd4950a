/*
 * Supplies the exception thrown for port-knock failures through nineteen constructors. Each is a
 * single super call with the same arguments in the same order, so message building, code storage
 * and cause chaining all happen in EObnoRixError. The static initializer runs once on first use of
 * the class and calls the static helper defined last.
 */
package ObnoRix.Base;

/**
 * This is a direct subclass of EObnoRixError that adds no state or behaviour, so handlers
 * can tell it apart from other library errors only by its type.
 */
public class EElPortKnockError extends EObnoRixError
{
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EElPortKnockError()
	{
		super() ;
	}

	public EElPortKnockError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElPortKnockError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	/**
	 * Param1 and Param2 are passed positionally, so swapping them at a call site changes what the
	 * superclass receives in each position.
	 */
	public EElPortKnockError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPortKnockError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPortKnockError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	/**
	 * The boolean only selects which superclass overload runs; without it, new
	 * EElPortKnockError(7, "m") goes to the two-argument (int, String) form instead.
	 */
	public EElPortKnockError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	public EElPortKnockError(String AMessage)
	{
		super(AMessage) ;
	}

	public EElPortKnockError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPortKnockError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	/**
	 * new EElPortKnockError("m", null) fails to compile, because null fits both this Throwable
	 * form and the Object[] form below; casting the null to one of those types resolves it.
	 */
	public EElPortKnockError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	public EElPortKnockError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElPortKnockError(Throwable cause)
	{
		super(cause) ;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
