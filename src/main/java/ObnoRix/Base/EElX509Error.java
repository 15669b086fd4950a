package ObnoRix.Base;

/**
 * Holds no state of its own. Each constructor forwards to EObnoRixError, which formats the
 * message and stores the codes.
 */
public class EElX509Error extends EObnoRixError 
{

	static
	{
		// Executes the empty typed-constant helper at class initialization.
		fpc_init_typed_consts_helper();
	}

	// Constructors
	public EElX509Error(String Message, Object[] Params)
	{
		// The message comes from SBStrUtils.format(Message, Params), and the error code is 0.
		super(Message, Params);
	}
	
	public EElX509Error() {
		super();
	}

	public EElX509Error(String Message) {
		super(Message);
	}

	/**
	 * Always appends the code to Message. For example, code 42 gives "... (error code is 42)".
	 */
	public EElX509Error(String Message, int Code) {
		super(Message, Code);
	}

	public EElX509Error(String Message, int Code, boolean InsertCodeToErrorMessage) {
		// The code suffix is added only when InsertCodeToErrorMessage is true, but the code is
		// stored regardless.
		super(Message, Code, InsertCodeToErrorMessage);
	}

	/** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam String.
	 */  
    public EElX509Error(int AErrorCode, String AMessageFormat, String AParam)
    {
    	super(AErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam int.
	 */  
    public EElX509Error(int AErrorCode, String AMessageFormat, int AParam)
    {
    	// The int argument is boxed to Integer before it fills the pattern.
    	super(AErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam1 String.
	 * @param AParam2 int.
	 */  
    public EElX509Error(int AErrorCode, String AMessageFormat, String AParam1, int AParam2)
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
    public EElX509Error(int AErrorCode, String AMessageFormat, int AParam1, String AParam2)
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
    public EElX509Error(int AErrorCode, String AMessageFormat, int AParam1, int AParam2)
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
    public EElX509Error(int AErrorCode, String AMessageFormat, String AParam1, String AParam2)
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
    public EElX509Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, String AParam)
    {
    	// Forms with ASupplErrorCode store it alongside the main code. All other forms leave it at
    	// 0.
    	super(AErrorCode, ASupplErrorCode, AMessageFormat, AParam);
    }
    
    /** 
	 * Constructor for internal use. 
	 * @param AErrorCode int.
	 * @param ASupplErrorCode int.
	 * @param AMessageFormat String.
	 * @param AParam int.
	 */  
    public EElX509Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int AParam)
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
    public EElX509Error(int AErrorCode, int ASupplErrorCode, String AMessageFormat, int AParam1, int AParam2)
    {
    	super(AErrorCode, ASupplErrorCode, AMessageFormat, AParam1, AParam2);
    }
    
  /** 
   * Constructor for internal use. 
   * @param AErrorCode int. 
   * @param ASupplErrorCode int. 
   * @param AMessage String. 
   */  
    public EElX509Error(int AErrorCode, int ASupplErrorCode, String AMessage)
    {
    	// The message is used as given, with no formatting and no code suffix.
    	super(AErrorCode, ASupplErrorCode, AMessage);
    }
    
	  /** 
	   * Constructor for internal use. 
	   * @param message String. 
	   * @param cause Throwable. 
	   */  
		public EElX509Error(String message, Throwable cause) 
		{
			super(message, cause);
		}

	    /** 
	   * Constructor for internal use. 
	   * @param cause Throwable. 
	   */  
		public EElX509Error(Throwable cause) 
		{
			// Both error codes stay 0 when only a cause is supplied.
			super(cause);
		}

  /** 
   * Constructor for internal use. 
   * @param AErrorCode int.
   * @param AMessage String.  
   */
  public EElX509Error(int AErrorCode, String AMessage) 
  {
	 // The message is used verbatim with no code suffix, and the supplementary code is 0.
	 super(AErrorCode, AMessage);
  }

  /** 
   * Constructor for internal use. 
   * @param AErrorCode int.
   * @param AMessage String.
   * @param AInsertErrorCodeToMessage boolean. 
   */
  public EElX509Error(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) 
  {
	  super(AErrorCode, AMessage, AInsertErrorCodeToMessage);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

}
