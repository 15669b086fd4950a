/*
 * Adds no fields or behavior of its own: each constructor forwards its arguments unchanged to the
 * EObnoRixError constructor with the same parameter list, so callers can catch conversion failures
 * by type alone. The overloads take an error code, an optional supplementary code, a message or
 * message format with up to two int or String parameters, a parameter array, or a cause.
 */
package ObnoRix.Base;

/** Thrown when a string does not convert to the requested value. */
public class EConvertError extends EObnoRixError
{
	/**
	 * Runs once when the class is initialized, before any instance exists; the helper it calls
	 * does nothing.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EConvertError()
	{
		super() ;
	}

	public EConvertError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EConvertError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EConvertError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EConvertError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EConvertError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EConvertError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EConvertError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	/**
	 * EConvertError(null) does not compile, since null fits both this and the Throwable overload.
	 */
	public EConvertError(String AMessage)
	{
		super(AMessage) ;
	}

	public EConvertError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EConvertError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EConvertError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	/**
	 * A null second argument is ambiguous here too, matching both this and the String-Throwable
	 * overload, so it must be cast to pick one.
	 */
	public EConvertError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EConvertError(Throwable cause)
	{
		super(cause) ;
	}

	/**
	 * Public and empty; within this class the static block above is its only caller.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
