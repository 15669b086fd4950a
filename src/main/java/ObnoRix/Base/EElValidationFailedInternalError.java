package ObnoRix.Base;

/**
 * Adds no fields or logic of its own. Every constructor passes its arguments unchanged to
 * EObnoRixError, so the message text and both error codes follow that class's rules.
 */
public class EElValidationFailedInternalError extends EObnoRixError 
{

	static
	{
		// Runs the typed-constant helper once, when the class is first initialized. The helper
		// shown below has an empty body.
		fpc_init_typed_consts_helper();
	}

	// Constructors
	public EElValidationFailedInternalError(String Message, Object[] Params)
	{
		// The message is built by SBStrUtils.format from the pattern and Params, and the error
		// code stays 0.
		super(Message, Params);
	}
	
	public EElValidationFailedInternalError() {
		super();
	}

	public EElValidationFailedInternalError(String Message) {
		super(Message);
	}

	/**
	 * Unlike the three-argument form, this always appends the code. For example, ("Bad", 5) gives
	 * "Bad (error code is 5)".
	 */
	public EElValidationFailedInternalError(String Message, int Code) {
		super(Message, Code);
	}

	public EElValidationFailedInternalError(String Message, int Code, boolean InsertCodeToErrorMessage) {
		super(Message, Code, InsertCodeToErrorMessage);
	}

	/** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam String.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, String AParam)
    {
    	// The single parameter fills the format pattern, and the supplementary code is left at 0.
    	super(AErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam int.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, int AParam)
    {
    	super(AErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 String.
	 * @param AParam2 int.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, String AParam1, int AParam2)
    {
    	super(AErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 int.
	 * @param AParam2 String.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, int AParam1, String AParam2)
    {
    	super(AErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 int.
	 * @param AParam2 int.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, int AParam1, int AParam2)
    {
    	super(AErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 String.
	 * @param AParam2 String.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, String AMessageFormat, String AParam1, String AParam2)
    {
    	super(AErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param ASupplErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam String.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String AParam)
    {
    	// Constructors that take ASupplErrorCode are the only ones that can store a nonzero
    	// supplementary code.
    	super(AErrorCode, ASupplErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param ASupplErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam int.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int AParam)
    {
    	super(AErrorCode, ASupplErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param ASupplErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 int.
	 * @param AParam2 int.
	 */  
    public EElValidationFailedInternalError(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int AParam1, int AParam2)
    {
    	super(AErrorCode, ASupplErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
  /** 
   * Constructor for internal use. 
   * @param AErrorCode int. 
   * @param ASupplErrorCode int. 
   * @param AMessage String. 
   */  
    public EElValidationFailedInternalError(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
    	super(AErrorCode, ASupplErrorCode, AMessage);
    }
    
	  /** 
	   * Constructor for internal use. 
	   * @param message String. 
	   * @param cause Throwable. 
	   */  
		public EElValidationFailedInternalError(String message, Throwable cause) 
		{
			// These cause-based constructors keep both error codes at 0.
			super(message, cause);
		}

	    /** 
	   * Constructor for internal use. 
	   * @param cause Throwable. 
	   */  
		public EElValidationFailedInternalError(Throwable cause) 
		{
			super(cause);
		}

  /** 
   * Constructor for internal use. 
   * @param AErrorCode int.
   * @param AMessage String.  
   */
  public EElValidationFailedInternalError(int AErrorCode, String AMessage) 
  {
	 super(AErrorCode, AMessage);
  }

  /** 
   * Constructor for internal use. 
   * @param AErrorCode int.
   * @param AMessage String.
   * @param AInsertErrorCodeToMessage boolean. 
   */
  public EElValidationFailedInternalError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) 
  {
	  // If AInsertErrorCodeToMessage is false, the message is kept as given. Either way, the code
	  // is stored.
	  super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
