/*
 * Supplies the exception type for Punycode failures as a direct EObnoRixError subclass with no
 * fields. Its constructors map one to one onto superclass constructors. They cover code-first
 * forms, message-first forms, formats with one or two int or String parameters, an Object[]
 * parameter list and a wrapped cause.
 */
package ObnoRix.Base;

public class EElPunycodeError extends EObnoRixError
{
	/**
	 * Static setup of EObnoRixError finishes before this block runs.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	/**
	 * The no-argument form leaves the message, codes and cause to whatever EObnoRixError's own
	 * no-argument constructor sets.
	 */
	public EElPunycodeError()
	{
		super() ;
	}

	public EElPunycodeError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElPunycodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPunycodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPunycodeError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	/**
	 * With one leading int, a format and two parameters, each of the four type pairs (int, int),
	 * (int, String), (String, int) and (String, String) has its own overload. Mixed arguments
	 * therefore match exactly, with no boxing or conversion.
	 */
	public EElPunycodeError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPunycodeError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	public EElPunycodeError(String AMessage)
	{
		super(AMessage) ;
	}

	public EElPunycodeError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPunycodeError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EElPunycodeError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	public EElPunycodeError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElPunycodeError(Throwable cause)
	{
		super(cause) ;
	}

	/**
	 * The static block above calls this during class initialization, so anything in its body runs
	 * once, before any instance of the class is created.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
