/*
 * Defines the public key crypto error, the middle of a three-level chain.
 * EElPublicKeyCryptoAsyncError constructors call these, and these call EObnoRixError with the same
 * arguments in the same order. The class stores nothing itself. Its constructors differ only in
 * which superclass overload they reach, and the compiler chooses that from the argument types.
 */
package ObnoRix.Base;

/**
 * This is a direct subclass of EObnoRixError and the parent of
 * EElPublicKeyCryptoAsyncError. Constructor signatures changed here must therefore also be changed
 * there.
 */
public class EElPublicKeyCryptoError extends EObnoRixError
{
	/**
	 * Runs once, when this class or its async subclass is first initialized; initializing the
	 * subclass forces this class to be initialized first.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EElPublicKeyCryptoError()
	{
		super() ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	/**
	 * This is the only form with two ints before the format and two int parameters after it, so a
	 * call with four ints plus a format can only land here.
	 */
	public EElPublicKeyCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	/**
	 * A call like new EElPublicKeyCryptoError(2, "m", true) lands here; dropping the boolean
	 * selects the (int, String) form instead.
	 */
	public EElPublicKeyCryptoError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	public EElPublicKeyCryptoError(String AMessage)
	{
		super(AMessage) ;
	}

	public EElPublicKeyCryptoError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPublicKeyCryptoError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EElPublicKeyCryptoError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	public EElPublicKeyCryptoError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElPublicKeyCryptoError(Throwable cause)
	{
		super(cause) ;
	}

	/**
	 * Unqualified calls from the static block in this class go to this method; the subclass's
	 * helper of the same name hides it rather than overriding it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
