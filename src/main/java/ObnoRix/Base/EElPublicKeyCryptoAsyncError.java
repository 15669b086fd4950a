/*
 * Defines the asynchronous public key crypto error, which extends EElPublicKeyCryptoError rather
 * than EObnoRixError directly. Every constructor forwards to the parent constructor with the
 * identical parameter list. That parent forwards again to EObnoRixError, so a message or cause
 * passes through two super calls before the superclass stores it. The parent's static block runs
 * before this class's own block, and each calls its own helper once.
 */
package ObnoRix.Base;

/** Exceptions raised by asynchronous public key crypto operations. */
public class EElPublicKeyCryptoAsyncError extends EElPublicKeyCryptoError
{
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	/**
	 * Handlers catching EElPublicKeyCryptoError or EObnoRixError also catch this type. A
	 * catch meant only for this type must therefore be listed before those in the same try
	 * statement.
	 */
	public EElPublicKeyCryptoAsyncError()
	{
		super() ;
	}

	/**
	 * Each super call here needs a constructor with exactly this signature in
	 * EElPublicKeyCryptoError; removing that overload there makes this line fail to compile.
	 */
	public EElPublicKeyCryptoAsyncError(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPublicKeyCryptoAsyncError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	public EElPublicKeyCryptoAsyncError(String AMessage)
	{
		super(AMessage) ;
	}

	public EElPublicKeyCryptoAsyncError(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPublicKeyCryptoAsyncError(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	/**
	 * The cause reaches EObnoRixError through EElPublicKeyCryptoError unchanged; a null cause is
	 * passed on as null, and any check on it is left to the superclass.
	 */
	public EElPublicKeyCryptoAsyncError(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	public EElPublicKeyCryptoAsyncError(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElPublicKeyCryptoAsyncError(Throwable cause)
	{
		super(cause) ;
	}

	/**
	 * Static methods are hidden, not overridden: the static block above calls this class's helper,
	 * not the parent's helper of the same name.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

}
