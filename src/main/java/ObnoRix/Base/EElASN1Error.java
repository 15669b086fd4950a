/*
 * Carries no state of its own; every overload passes its arguments straight to the EObnoRixError
 * constructor of the same shape, so ASN.1 failures can be told apart only by their type. Codes,
 * message formats with one or two int or String parameters, a parameter array, or a wrapped cause
 * are all accepted as the superclass takes them.
 */
package ObnoRix.Base;

/** Thrown for ASN.1 encoding and parsing failures. */
public class EElASN1Error extends EObnoRixError
{
	/**
	 * Class initialization runs this exactly once, and the helper it calls has an empty body.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EElASN1Error()
	{
		super() ;
	}

	/**
	 * With two leading ints, the second is the supplementary code, passed through as
	 * ASupplErrorCode.
	 */
	public EElASN1Error(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElASN1Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElASN1Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElASN1Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElASN1Error(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElASN1Error(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElASN1Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	/**
	 * A bare null argument won't compile: it fits this overload and the Throwable one equally.
	 */
	public EElASN1Error(String AMessage)
	{
		super(AMessage) ;
	}

	public EElASN1Error(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElASN1Error(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EElASN1Error(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	/**
	 * Passing null as the second argument is ambiguous with the String-Throwable overload, so it
	 * must be cast.
	 */
	public EElASN1Error(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElASN1Error(Throwable cause)
	{
		super(cause) ;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
