/*
 * Declares the PKCS8 error type as a thin subclass. Each of its constructors forwards its
 * arguments, in the same order, to the EObnoRixError constructor with the same parameter list. It
 * keeps no fields, so everything a handler reads back comes from the superclass. The static block
 * runs the helper at the bottom once, when the class is first initialized.
 */
package ObnoRix.Base;

/**
 * A handler catching EObnoRixError also catches this type, since this is a direct subclass.
 */
public class EElPKCS8Error extends EObnoRixError
{
	/**
	 * Java runs this block once per class loader, on the first constructor call or static method
	 * use, not once per exception thrown.
	 */
	static
	{
		// Initialize typed constants
		fpc_init_typed_consts_helper() ;
	}

	public EElPKCS8Error()
	{
		super() ;
	}

	public EElPKCS8Error(int AErrorCode, int ASupplErrorCode, String AMessage)
	{
		super(AErrorCode,ASupplErrorCode,AMessage) ;
	}

	public EElPKCS8Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPKCS8Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPKCS8Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,ASupplErrorCode,AMessageFormat,Param1) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessage)
	{
		super(AErrorCode,AMessage) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, int Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, int Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, int Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, String Param1)
	{
		super(AErrorCode,AMessageFormat,Param1) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, String Param1, int Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessageFormat, String Param1, String Param2)
	{
		super(AErrorCode,AMessageFormat,Param1,Param2) ;
	}

	public EElPKCS8Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage)
	{
		super(AErrorCode,AMessage,AInsertErrorCodeToMessage) ;
	}

	/**
	 * new EElPKCS8Error(null) does not compile, because null matches both this String form and the
	 * Throwable form at the end; a cast such as (String) null picks one.
	 */
	public EElPKCS8Error(String AMessage)
	{
		super(AMessage) ;
	}

	public EElPKCS8Error(String Message, int Code)
	{
		super(Message,Code) ;
	}

	public EElPKCS8Error(String Message, int Code, boolean InsertCodeToErrorMessage)
	{
		super(Message,Code,InsertCodeToErrorMessage) ;
	}

	public EElPKCS8Error(String message, Throwable cause)
	{
		super(message,cause) ;
	}

	/**
	 * A String[] can be passed here since arrays are covariant, but an int[] cannot, because it is
	 * not an Object[].
	 */
	public EElPKCS8Error(String Message, Object[] Params)
	{
		super(Message,Params) ;
	}

	public EElPKCS8Error(Throwable cause)
	{
		super(cause) ;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
