/*
 * Lets math failures be caught by their own type while sharing all construction logic with
 * EObnoRixError; the class adds nothing beyond constructors and an empty static helper. Its
 * overloads take codes, a message or a message format with up to two int or String parameters, a
 * boolean passed through, a parameter array, or a cause to chain.
 */
package ObnoRix.Base;

/** Exception raised by the big-integer routines (SBMath) and their callers. */
public class EElMathException extends EObnoRixError
{
	/**
	 * Runs once when the class is first initialized, after the superclass's own static setup and
	 * before any constructor body here.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	/**
	 * Every constructor passes its arguments unchanged to the superclass constructor with the same
	 * parameter list, so any overload added here needs a matching one there.
	 */
	public EElMathException()
	{
		super() ;
	}

	/**
	 * The second int is ASupplErrorCode; the single-int overloads leave it out entirely.
	 */
	public EElMathException(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElMathException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElMathException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElMathException(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElMathException(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElMathException(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	/**
	 * AInsertErrorCodeToMessage is passed through untouched; its effect is up to the superclass.
	 */
	public EElMathException(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	/**
	 * A literal null here fails to compile, because the Throwable overload accepts it just as
	 * well.
	 */
	public EElMathException(String AMessage)
	{
		super(AMessage) ;
	}

	/**
	 * Putting the message first and the code second selects a different superclass constructor
	 * than the code-first overloads, so swapping the order changes which one runs.
	 */
	public EElMathException(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElMathException(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	/**
	 * Keeps the cause alongside a message of the caller's own, unlike the single-argument
	 * Throwable overload.
	 */
	public EElMathException(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	/**
	 * A null Params argument is ambiguous between this and the String-Throwable overload, so
	 * callers must cast it.
	 */
	public EElMathException(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElMathException(Throwable cause)
	{
		super(cause) ;
	}

	/**
	 * Has an empty body; the static block above is its caller within this class.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
