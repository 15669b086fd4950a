/*
 * Declares the error type for the asynchronous public key calculator. Its nineteen constructors
 * each forward unchanged to EObnoRixError. That gives it every way of building an error: plain
 * text, a format with one or two int or String parameters, an Object[] list, or a wrapped cause.
 * It sits beside, not under, the public key crypto error types, so the two families need separate
 * catch clauses. The order of those two clauses does not matter.
 */
package ObnoRix.Base;

/**
 * This extends EObnoRixError directly, not EElPublicKeyCryptoError. A handler catching
 * EElPublicKeyCryptoError therefore does not catch this type.
 */
public class EElPublicKeyAsyncCalculatorError extends EObnoRixError
{
	/**
	 * The superclass's static setup completes first; this block then runs once, on the first
	 * construction or static call.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EElPublicKeyAsyncCalculatorError()
	{
		super() ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	/**
	 * Among the forms with two leading ints, the type of the last argument decides: an int picks
	 * this one and a String picks the (int, int, String, String) form below. Five arguments reach
	 * the two-int-parameter form.
	 */
	public EElPublicKeyAsyncCalculatorError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyAsyncCalculatorError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	public EElPublicKeyAsyncCalculatorError(String AMessage)
	{
		super(AMessage) ;
	}

	/**
	 * A long code does not fit this parameter, because Java will not narrow it implicitly; the
	 * call must cast it to int.
	 */
	public EElPublicKeyAsyncCalculatorError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPublicKeyAsyncCalculatorError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EElPublicKeyAsyncCalculatorError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	public EElPublicKeyAsyncCalculatorError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	/**
	 * With the cause alone, the superclass constructor that takes a Throwable decides what message
	 * the exception carries.
	 */
	public EElPublicKeyAsyncCalculatorError(Throwable cause)
	{
		super(cause) ;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
