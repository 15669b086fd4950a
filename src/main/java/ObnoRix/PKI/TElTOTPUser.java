/*
 * A time-based one-time-password user record that adds a hash algorithm and a time interval in
 * seconds to the base OTP user. The defaults are 29441 and 30, and clear restores them. assign
 * copies both fields from another TOTP user, and the XML methods save and load them together with
 * the user ID, key secret and password length. create picks the factory method on a given class by
 * reflection, and getName reports the type string "TOTPUser" that ties the XML Type attribute to
 * this class.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.XML.TElXMLDOMElement;
import ObnoRix.XML.TElXMLDOMNode;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElTOTPUser extends TElOTPUser
{
	/**
	 * Declares the hash algorithm to use with TOTP and TOTP counter.
	 */
	protected int FHashAlgorithm = 29441;
	
	/**
	 * Declares the TOTP time interval in seconds.
	 */
	protected int FTimeInterval = 30;

	static
	{
		fpc_init_typed_consts_helper();
	}
		
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	
	/**
	 * The type check runs before anything is copied, so a rejected source leaves this user
	 * unchanged.
	 */
	@Override
	public void assign(TElOTPUser Source) throws EElCertificateError
	{
		if (!(Source instanceof TElTOTPUser))
		{
			
			throw new EElCertificateError("Invalid type cast");
		}
		
		super.assign(Source);
		
		this.FHashAlgorithm = ((TElTOTPUser)Source).FHashAlgorithm;
		this.FTimeInterval = ((TElTOTPUser)Source).FTimeInterval;
	}

	
	
	
	@Override
	public void clear()
	{
		super.clear();
		// These are the same values as the field initializers, so a cleared user matches a newly
		// constructed one.
		this.FHashAlgorithm = 29441;
		this.FTimeInterval = 30;
	}
	
	@Override
	public TElOTPUser createInstance()
	{
		TElOTPUser result = null;
		result = new TElTOTPUser();
		return result;
	}
	
	/**
	 * The TOTP server matches stored users against this "TOTPUser" string as well as by user ID.
	 */
	protected static String getName__fpcvirtualclassmethod__(Class<?> c)
	{
		String result = SBStrUtils.EmptyString;
		result = "TOTPUser";
		return result;
	}
	
	@Override
	protected void loadFromXML(TElXMLDOMNode Node)
	{
		int I = 0;
		// The element name is compared in upper case, so "user" and "USER" both match. The Type
		// attribute must equal the name of the runtime class, or the whole node is skipped and no
		// field changes.
		if ((SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER")) && (system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getAttribute("Type"), getName(getClass())) == 0))
		{
			if (Node.hasChildNodes())
			{
				// Each recognized child overwrites its field, so when a tag repeats, the last one
				// wins, and unknown tags are ignored.
				for (I = 0; I <= Node.getChildNodes().getLength() - 1; I++ )
				{
					TElXMLDOMNode ChildNode = Node.getChildNodes().getItem(I);
					// Each field is read in its own try block, so a child that throws leaves only
					// that field as it was while the other children still load.
					try 
					{
						if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "USERID"))
						{
							this.FUserID = ((TElXMLDOMElement)ChildNode).getTextContent();
						}
					}
					catch (Throwable e)
					{
								
					}	
					
					try
					{	
						if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "KEYSECRET"))
						{
							// This is the reverse of the stringOfBytes call that saveToXML uses to
							// write the secret.
							this.FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)ChildNode).getTextContent());
						}
					}
					catch (Throwable e)
					{
								
					}	
					
					try 
					{	
						if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "PASSWORDLEN"))
						{
							this.FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement)ChildNode).getTextContent());
						}
					}
					catch (Throwable e)
					{
						
					}	
						
					try 
					{
						if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "TIMEINTERVAL"))
						{
							this.FTimeInterval = SBStrUtils.strToInt(((TElXMLDOMElement)ChildNode).getTextContent());
						}
					}
					catch (Throwable e)
					{
							
					}	
					
					try 
					{	
						if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "HASHALGORITHM"))
						{
							this.FHashAlgorithm = SBStrUtils.strToInt(((TElXMLDOMElement)ChildNode).getTextContent());
						}
					}
					catch (Throwable e)
					{
						
					}
				}
			}
		}
	}
	
	
	/**
	 * Only the Type attribute and five children are written; loadFromXML also needs the node
	 * itself to be named User to accept it.
	 */
	@Override
	protected void saveToXML(TElXMLDOMNode Node)
	{
		((TElXMLDOMElement)Node).setAttribute("Type", getName(getClass()));
		
		TElXMLDOMElement UserIdNode = ((TElXMLDOMElement)Node.appendChild(Node.getOwnerDocument().createElement("UserID")));
		UserIdNode.setTextContent(this.FUserID);
		
		TElXMLDOMNode KeySecretNode = Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"));
		((TElXMLDOMElement)KeySecretNode).setTextContent(SBUtils.stringOfBytes(this.FKeySecret));
		
		TElXMLDOMNode PasswordLenNode = Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"));
		((TElXMLDOMElement)PasswordLenNode).setTextContent(SBStrUtils.intToStr(this.FPasswordLen));
		
		TElXMLDOMNode TimeIntervalNode = Node.appendChild(Node.getOwnerDocument().createElement("TimeInterval"));
		((TElXMLDOMElement)TimeIntervalNode).setTextContent(SBStrUtils.intToStr(this.FTimeInterval));
		
		TElXMLDOMNode HashAlgorithmNode = Node.appendChild(Node.getOwnerDocument().createElement("HashAlgorithm"));
		((TElXMLDOMElement)HashAlgorithmNode).setTextContent(SBStrUtils.intToStr(this.FHashAlgorithm));
	}

	/**
	 * Binds a procedure value to the static create__fpcvirtualclassmethod__ on class c, copies it
	 * into pv, and calls it with no arguments.
	 */
	public static TElTOTPUser create(Class<?> c)
	{
		TElTOTPUser.VirtualClassMethodPv pv = new TElTOTPUser.VirtualClassMethodPv();
		(new TElTOTPUser.VirtualClassMethodPv(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
		return pv.invoke();
		}

	public static TElTOTPUser create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElTOTPUser result = new TElTOTPUser();
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{


	}

	/**
	 * Delegates to the base class lookup for the given class.
	 */
	protected static String getName(Class<?> c)
	{
		String s1 = SBStrUtils.EmptyString;
		s1 = TElOTPUser.getName(c);
		return s1;
	}

	private static final class VirtualClassMethodPv extends FpcBaseProcVarType
	{
		public VirtualClassMethodPv()
		{
			super();
		}


		public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}


		public VirtualClassMethodPv(TMethod meth)
		{
			super(meth);
		}


		public final TElTOTPUser invoke()
		{
			TElTOTPUser result = (TElTOTPUser)invokeObjectFunc(new Object[] { });
			return result;
		}

	}
	
	/**
	 * Hash algorithm used to generate the TOTP.
	 */
	public int getHashAlgorithm()
	{
		return this.FHashAlgorithm;
	}
	
	/**
	 * Hash algorithm used to generate the TOTP.
	 */
	public void setHashAlgorithm(int newValue)
	{
		// No range check is done; the value is stored and later passed as-is to the password
		// generator.
		this.FHashAlgorithm = newValue;
	}

	  
	 
	  /**
	   * TOTP time interval length (in seconds).
	   */
	  public int getTimeInterval()
	  {
	  	return FTimeInterval;
	  }
	  
	  /**
	   * No range check is done; the TOTP server copies this value straight into the generator's
	   * time interval.
	   */
	  public void setTimeInterval(int newValue)
	  {
	  	FTimeInterval = newValue;
	  }
}
