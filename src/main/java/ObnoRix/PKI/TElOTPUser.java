/*
 * Base record for a one-time-password user: an ID, a secret key byte array and a password length.
 * It converts to and from a USER XML element, either directly on a node or wrapped in a temporary
 * XML document on a stream, and the element's Type attribute records the name getName returns for
 * the class. Copying goes through assign; clone_2 only succeeds where a subclass overrides
 * createInstance, since the base version throws.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElStream;
import ObnoRix.XML.TElXMLDOMDocument;
import ObnoRix.XML.TElXMLDOMElement;
import ObnoRix.XML.TElXMLDOMNode;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElOTPUser extends TObject
{
  public TElOTPUser()
  {
    super();
    

    // The field is passed through a one-slot array so SBUtils.setLength can replace the reference;
    // it is written back after the resize to zero length.
    byte[][] __FKeySecret = new byte[1][];
    system.fpc_initialize_array_dynarr(__FKeySecret, 0);
    __FKeySecret[0] = FKeySecret;
    SBUtils.setLength(__FKeySecret, 0);
    FKeySecret = __FKeySecret[0];
    
  }

  public void Destroy()
  {

    // Same one-slot pattern: releaseArray may replace the reference, so the field is read back
    // before the base Destroy runs.
    byte[][] __FKeySecret = new byte[1][];
    system.fpc_initialize_array_dynarr(__FKeySecret, 0);
    __FKeySecret[0] = FKeySecret;
    SBUtils.releaseArray(__FKeySecret); 
    FKeySecret = __FKeySecret[0];
    
    super.Destroy();
  }

  protected String FUserID = SBStrUtils.EmptyString;

  protected byte[] FKeySecret;

  protected int FPasswordLen = (int) 0;

  public final byte[] getKeySecret()
  {
    // Returns the internal array itself, so a caller that modifies it changes the stored secret.
    return FKeySecret;
  }

  public final void setKeySecret(byte[] Value)
  {
    FKeySecret = SBUtils.cloneArray(Value);
  }

  public void assign(TElOTPUser Source) throws EElCertificateError
  {
    // A null Source raises NullPointerException at the first field read; this object keeps its own
    // class, and only the three base fields are taken over.
    FUserID = Source.FUserID;
    FPasswordLen = Source.FPasswordLen;
    FKeySecret = SBUtils.cloneArray(Source.FKeySecret);
  }

  public TElOTPUser clone_2() throws EElCertificateError, EElOTPError
  {
    // createInstance throws EElOTPError in this class, so the exception leaves clone_2 before
    // assign is reached unless a subclass overrides it.
    TElOTPUser result = createInstance();
    result.assign(this);
    return result;
  }

  public void clear()
  {

    FUserID = SBStrUtils.EmptyString;

    FKeySecret = SBUtils.emptyArray();
    FPasswordLen = 0;
    
  }

  public TElOTPUser createInstance() throws EElOTPError
  {
    throw new EElOTPError("Not implemented");
  }

  protected static String getName__fpcvirtualclassmethod__(Class<?> c)
  {
    // Base name written to the Type attribute; the factory and indexOf compare names obtained
    // through getName on a class.
    return "OTPUser";
  }

  public final void loadFromStream(TElStream Stream)
  {
    TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
    try
    {
      XMLDocument.loadFromStream(Stream);
      // Only the document's first child node is read, and loadFromXML ignores it unless it is a
      // USER element.
      loadFromXML(((TElXMLDOMNode) XMLDocument).getChildNodes().getItem(0));

    }
    finally
    {
      {
      // The document is released in finally through a one-slot array, so it is freed even when
      // parsing or loadFromXML throws.
      Object [] _ref = new Object[] { XMLDocument };
      SBUtils.freeAndNil(_ref);
      XMLDocument = (TElXMLDOMDocument)_ref[0];
      }     ;
    }
  }

  public final void saveToStream(TElStream Stream)
  {
    TElXMLDOMDocument XMLDocument = new TElXMLDOMDocument();
    try
    {
      // Builds a single USER root, lets saveToXML fill it, then serialises the whole document to
      // the stream.
      TElXMLDOMNode Node = ((TElXMLDOMNode) XMLDocument).appendChild(XMLDocument.createElement("USER"));
      saveToXML(Node);
      XMLDocument.saveToStream(Stream);

    }
    finally
    {
      {
      Object [] _ref = new Object[] { XMLDocument };
      SBUtils.freeAndNil(_ref);
      XMLDocument = (TElXMLDOMDocument)_ref[0];
      }     ;
    }
  }

  protected void loadFromXML(TElXMLDOMNode Node)
  {
    int I;
    TElXMLDOMNode ChildNode;

    // Names are compared after upper-casing, so USER, User and user all match; a node without
    // children leaves every field unchanged.
    if ((SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER") && Node.hasChildNodes()))
    {
      {
        I = 0;
        // Children are visited in order, so if a name repeats the last occurrence wins; children
        // with other names are ignored.
        while (I < Node.getChildNodes().getLength())
        {
          ChildNode = Node.getChildNodes().getItem(I);
          {
            // An exception from one child, such as a ClassCastException for a child that is not a
            // TElXMLDOMElement, skips only that child, and fields already set keep their values.
            try
            {
              if ((SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "USERID")))
              {
                FUserID = ((TElXMLDOMElement) ChildNode).getTextContent();
              }
              if ((SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "KEYSECRET")))
              {
                // saveToXML writes the key with stringOfBytes and this reads it with
                // bytesOfString.
                FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement) ChildNode).getTextContent());
              }
              if ((SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "PASSWORDLEN")))
              {
                FPasswordLen = SBStrUtils.strToInt(((TElXMLDOMElement) ChildNode).getTextContent());
              }
            }
            catch(java.lang.Throwable _e)
            {
              // malformed child nodes are skipped
            }
          }
          ;
          I++;
        }
      }
    }
  }

  /**
   * Writes the Type attribute first, then UserID, KeySecret and PasswordLen children in mixed
   * case; loadFromXML upper-cases names before comparing, so it reads them back. Node must be a
   * TElXMLDOMElement.
   */
  protected void saveToXML(TElXMLDOMNode Node)
  {
    ((TElXMLDOMElement) Node).setAttribute("Type", getName(this.getClass()));
    ((TElXMLDOMElement) Node.appendChild(Node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);
    TElXMLDOMNode Child = Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"));
    ((TElXMLDOMElement) Child).setTextContent(SBUtils.stringOfBytes(FKeySecret));
    TElXMLDOMNode passwordLenChild = Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"));
    ((TElXMLDOMElement) passwordLenChild).setTextContent(SBStrUtils.intToStr(FPasswordLen));
  }

  public static TElOTPUser create(Class<?> c) 
  {
    // Same procedure-variable dispatch as getName: the wrapper is bound to
    // create__fpcvirtualclassmethod__ on class c, and invoke passes no arguments.
    TElOTPUserCreateProc pv = new TElOTPUserCreateProc();
    ( new TElOTPUserCreateProc(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
    return (TElOTPUser)((TElOTPUserCreateProc)pv).invoke();
  }
  private static final class TElOTPUserCreateProc extends FpcBaseProcVarType
  {
    public TElOTPUserCreateProc()
    {
    }
    public TElOTPUserCreateProc(final Object inst,final String methodName,final Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }
    public TElOTPUserCreateProc(final TMethod meth)
    {
      super(meth);
    }
    public final TElOTPUser invoke()
    {
      final TElOTPUser result = (TElOTPUser)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }

  public static TElOTPUser create__fpcvirtualclassmethod__(Class<?> c) 
  {
    // Ignores c and always builds a base TElOTPUser.
    TElOTPUser result = new TElOTPUser();
    return result;

  }

  protected static String getName(Class<?> c) 
  {
    // Resolves getName__fpcvirtualclassmethod__ on class c, so callers holding only a Class object
    // can get its type name.
    TElOTPUserGetNameProc pv = new TElOTPUserGetNameProc();
    ( new TElOTPUserGetNameProc(c, "getName__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
    return (String)((TElOTPUserGetNameProc)pv).invoke();
  }
  private static final class TElOTPUserGetNameProc extends FpcBaseProcVarType
  {
    public TElOTPUserGetNameProc()
    {
    }
    public TElOTPUserGetNameProc(final Object inst,final String methodName,final Class[] argTypes)
    {
      super(inst,methodName,argTypes);
    }
    public TElOTPUserGetNameProc(final TMethod meth)
    {
      super(meth);
    }
    public final String invoke()
    {
      final String result = (String)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  public int getPasswordLen()
  {
    return FPasswordLen;
  }

  public String getUserID()
  {
    return FUserID;
  }

  public void setPasswordLen(int newValue)
  {
    FPasswordLen = newValue;
  }

  public void setUserID(String newValue)
  {
    FUserID = newValue;
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
