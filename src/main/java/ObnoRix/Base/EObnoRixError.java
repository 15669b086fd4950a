package ObnoRix.Base;

/**
 * Base checked exception holding a main error code and a supplementary code. Its constructors
 * either format a pattern with SBStrUtils.format or append the code to the message.
 */
public class EObnoRixError extends Exception
{
    protected int FErrorCode;
  
    /**
     * Stays 0 in every constructor that takes no ASupplErrorCode, either by explicit assignment or
     * by Java's default value.
     */
    protected int FSupplErrorCode;

    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructors
    /** 
    * Constructor for internal use.
    * @param AErrorCode int.
    * @param ASupplErrorCode int. 
    * @param AMessageFormat String.
    * @param AParam String.
    */
    public EObnoRixError(int AErrorCode, int ASupplErrorCode, 
    								String AMessageFormat, String AParam)
    {
        // The message must be formatted inside the super call, because super has to be the first
        // statement; the fields are set afterwards.
        super(SBStrUtils.format(AMessageFormat, new Object[] { AParam }));
        this.FErrorCode = AErrorCode;
        this.FSupplErrorCode = ASupplErrorCode;
    }
    
    /** 
    * Constructor for internal use.
    * @param AErrorCode int.
    * @param ASupplErrorCode int. 
    * @param AMessageFormat String.
    * @param AParam int.
    */
    public EObnoRixError(int AErrorCode, int ASupplErrorCode, 
    								String AMessageFormat, int AParam)
    {
        // The int is boxed to Integer so it fits the Object[] argument list.
        super(SBStrUtils.format(AMessageFormat, new Object[] { Integer.valueOf(AParam) }));
        this.FErrorCode = AErrorCode;
        this.FSupplErrorCode = ASupplErrorCode;        
    }
    
    /** 
    * Constructor for internal use.
    * @param AErrorCode int.
    * @param ASupplErrorCode int. 
    * @param AMessageFormat String.
    * @param AParam1 int.
    * @param AParam2 int.
    */
    public EObnoRixError(int AErrorCode, int ASupplErrorCode, 
    									String AMessageFormat, int AParam1, int AParam2)
    {
        super(SBStrUtils.format(AMessageFormat, new Object[] { 
        		                  Integer.valueOf(AParam1), Integer.valueOf(AParam2) }));
        this.FErrorCode = AErrorCode;
        this.FSupplErrorCode = ASupplErrorCode;        
    }
    
    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessage String.
     */
    public EObnoRixError(int AErrorCode, String AMessage)
    {
        super(AMessage);
        this.FErrorCode = AErrorCode;
        // Explicitly zeroed to match the default, so callers can see that no supplementary code
        // was given.
        this.FSupplErrorCode = 0;
    }
    
    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam String.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               String AParam) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { AParam }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}

    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam int.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               int AParam) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { Integer.valueOf(AParam) }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}

    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam1 String.
     * @param AParam2 int.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               String AParam1, int AParam2) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { AParam1, Integer.valueOf(AParam2) }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}
	
    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam1 int.
     * @param AParam2 String.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               int AParam1, String AParam2) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { Integer.valueOf(AParam1), AParam2 }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}
	
    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam1 int.
     * @param AParam2 int.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               int AParam1, int AParam2) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { Integer.valueOf(AParam1), Integer.valueOf(AParam2) }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}
	
    /** 
     * for internal use.
     * @param AErrorCode int.
     * @param AMessageFormat String.
     * @param AParam1 String.
     * @param AParam2 String.
     */
	public EObnoRixError(int AErrorCode, String AMessageFormat, 
			                               String AParam1, String AParam2) 
	{
		super(SBStrUtils.format(AMessageFormat, new Object[] { AParam1, AParam2 }));
    this.FErrorCode = AErrorCode;
    this.FSupplErrorCode = 0;
	}
  
  /** 
   * Constructor for internal use.
   * @param AErrorCode int. 
   * @param AMessage String.
   * @param AInsertErrorCodeToMessage boolean. 
   */
    public EObnoRixError(int AErrorCode, String AMessage, boolean AInsertErrorCodeToMessage) 
    {
        // With the flag set, code 7 and message "Failed" give "Failed (error code is 7)".
        super(AInsertErrorCodeToMessage ? AMessage + " (error code is " + Integer.valueOf(AErrorCode).toString() + ")" : AMessage);
        this.FErrorCode = AErrorCode;
        this.FSupplErrorCode = 0;          
    }
    
  /** 
   * Constructor for internal use.
   * @param AErrorCode int. 
   * @param ASupplErrorCode int. 
   * @param AMessage String.
   */
    public EObnoRixError(int AErrorCode, int ASupplErrorCode, String AMessage) 
    {
        super(AMessage);
        this.FErrorCode = AErrorCode;
        this.FSupplErrorCode = ASupplErrorCode;          
    }
    
	public EObnoRixError(String Message, Object[] Params) 
	{
		  // Only FErrorCode is assigned here. FSupplErrorCode keeps its default of 0.
		  super(SBStrUtils.format(Message, Params));
	    this.FErrorCode = 0;
	}
	
  /** 
   * for internal use.
   * @param Message String. 
   * @param Code int.
   */
	public EObnoRixError(String Message, int Code) 
	{
		// Always appends the code, with no way to omit it. For example, code 3 gives "Msg (error
		// code is 3)".
		super(Message + " (error code is " + Integer.valueOf(Code).toString() + ")");
    this.FErrorCode = Code;
	}
	
  /** 
   * for internal use.
   * @param Message String. 
   * @param Code int.
   * @param InsertCodeToErrorMessage boolean.
   */
	public EObnoRixError(String Message, int Code, boolean InsertCodeToErrorMessage) 
	{
		  // Adds the same suffix as above, built with SBStrUtils.intToStr, but only when
		  // InsertCodeToErrorMessage is true.
		  super(InsertCodeToErrorMessage ? Message + " (error code is " + 
		        SBStrUtils.intToStr(Code) + ")" : Message);
	    this.FErrorCode = Code;
	}

	/**
	 * @param Message String. 
	 */
	public EObnoRixError(String Message) 
	{
		  super(Message);
	    this.FErrorCode = 0;
	}
	
    /** 
    * for internal use.
    */
    public EObnoRixError() 
    {
        // Neither code is assigned, so both getters return 0.
        super();
    }

    /** 
    * for internal use.
    * @param message String.
    * @param cause Throwable.
    */
    public EObnoRixError(String message, Throwable cause) 
    {
        // Cause-based constructors set no codes, so getErrorCode and getSupplErrorCode return 0.
        super(message, cause);
    }

    /** 
    * for internal use.
    * @param cause Throwable.
    */
    public EObnoRixError(Throwable cause) 
    {
        super(cause);
    }

    /** 
    * for internal use.
    * @return String.
    */
    public String getMessage() 
    {
        // Returns the text passed to the superclass, including any code suffix added at
        // construction.
        return super.getMessage();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

	public int getErrorCode()
	{
		// Returns 0 when the exception was built without a code.
		return FErrorCode;
	}

	public int getSupplErrorCode()
	{
		// Nonzero only when a constructor taking ASupplErrorCode received a nonzero value.
		return FSupplErrorCode;
	}

}
