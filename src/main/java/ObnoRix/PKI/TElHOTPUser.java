/*
 * Holds an OTP user record that adds a counter, -1 by default, to the inherited ID, key secret and
 * password length, and round-trips it through XML. saveToXML writes a Type attribute and the
 * UserID, KeySecret, PasswordLen and Counter child elements. loadFromXML reads the same elements
 * back only from a USER node whose Type matches this class. assign, clear and createInstance
 * extend the base copying, resetting and cloning so that FCounter follows along. TElHOTPServer
 * selects users by the type name "HOTPUser".
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.XML.TElXMLDOMElement;
import ObnoRix.XML.TElXMLDOMNode;

import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElHOTPUser extends TElOTPUser
{
  /**
   * Returns the type name that TElHOTPServer compares stored users against.
   */
  protected static String getName__fpcvirtualclassmethod__(Class<?> c)
  {
    return "HOTPUser";
  }
  
  /**
   * Delegates to the base getName with the runtime class passed in.
   */
  protected static String getName(Class<?> c)
  {
    return TElOTPUser.getName((Class)c);
  }
  
  /**
   * -1 means no counter; clear restores it, and an unparsable Counter element loads it.
   */
  protected int FCounter = -1;
  
  protected void saveToXML (TElXMLDOMNode Node) 
  {
    ((TElXMLDOMElement)Node).setAttribute("Type", getName((Class<? extends TElHOTPUser>)this.getClass()));
    ((TElXMLDOMElement) Node.appendChild(Node.getOwnerDocument().createElement("UserID"))).setTextContent(FUserID);
    TElXMLDOMNode Child = Node.appendChild(Node.getOwnerDocument().createElement("KeySecret"));
    ((TElXMLDOMElement)Child).setTextContent(SBUtils.stringOfBytes(FKeySecret));
    TElXMLDOMNode Child1 = Node.appendChild(Node.getOwnerDocument().createElement("PasswordLen"));
    ((TElXMLDOMElement)Child1).setTextContent(SBStrUtils.intToStr(FPasswordLen));
    TElXMLDOMNode Child2 = Node.appendChild(Node.getOwnerDocument().createElement("Counter"));
    ((TElXMLDOMElement)Child2).setTextContent(SBStrUtils.intToStr(FCounter));
  }
  
  protected void loadFromXML (TElXMLDOMNode Node) 
  {
    TElXMLDOMNode ChildNode;
    // The node name is compared case-insensitively by upper-casing it, but the Type attribute must
    // match exactly; a node without children is ignored.
    if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(Node.getNodeName()), "USER") && ((system.fpc_unicodestr_compare_equal(((TElXMLDOMElement)Node).getAttribute("Type"), getName((Class<? extends TElHOTPUser>)this.getClass())) == 0) && Node.hasChildNodes()))
    {
      {
        int LastIndex = Node.getChildNodes().getLength() - 1;
        for (int i = 0; i <= LastIndex; i ++ )
        {
          ChildNode = Node.getChildNodes().getItem(i);
          // Each child is read inside its own try, so a child that fails to cast or read is
          // skipped and the rest still load; elements that are absent leave the current field
          // values unchanged.
          try 
          {
            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "USERID"))
              FUserID = ((TElXMLDOMElement)ChildNode).getTextContent();
            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "KEYSECRET"))
              FKeySecret = SBUtils.bytesOfString(((TElXMLDOMElement)ChildNode).getTextContent());
            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "PASSWORDLEN"))
              FPasswordLen = SBStrUtils.strToIntDef(((TElXMLDOMElement)ChildNode).getTextContent(), 0);
            if (SBStrUtils.stringEquals(SBStrUtils.stringToUpper(ChildNode.getNodeName()), "COUNTER"))
              FCounter = SBStrUtils.strToIntDef(((TElXMLDOMElement)ChildNode).getTextContent(), -1);
          }
          catch (Throwable ee)
          {}
        }
      }
    }
  }

  
  public void assign(TElOTPUser Source) throws EElCertificateError
  {
    // Rejects any source that is not a TElHOTPUser before copying any field.
    if (!(Source instanceof TElHOTPUser))
      throw new EElCertificateError("Invalid type cast");
    
    super.assign(Source);
    FCounter = ((TElHOTPUser)Source).FCounter;
  }
  
  /**
   * Returns a fresh empty user with counter -1, not a copy of this one.
   */
  public TElOTPUser createInstance()
  {
    TElOTPUser result = null;
    result = new TElHOTPUser();
    return result;
  }
  
  public void clear()
  {
    super.clear();
    FCounter = -1;
  }


  public void Destroy()
  {
    super.Destroy();
  }

  
  /**
   * Resolves create__fpcvirtualclassmethod__(Class) on class c by name and invokes it without
   * arguments.
   */
  public static TElHOTPUser create(Class<?> c)
  {
    fpc_virtualclassmethod_pv_t69<TElHOTPUser> temp = (fpc_virtualclassmethod_pv_t69<TElHOTPUser>)(Object)(new fpc_virtualclassmethod_pv_t69<TElHOTPUser>(c, "create__fpcvirtualclassmethod__", 
        new Class[] {Class.class}));
    fpc_virtualclassmethod_pv_t69<TElHOTPUser> pv = new fpc_virtualclassmethod_pv_t69<TElHOTPUser>();
    temp.fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElHOTPUser create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElHOTPUser result;
    result = new TElHOTPUser();
    return result;
  }


  static public void fpc_init_typed_consts_helper()
  {
  }
  
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  
  private static final class fpc_virtualclassmethod_pv_t69<TElHOTPUser> extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public final TElHOTPUser invoke()
    {
      Object result = invokeObjectFunc(new Object[0]);
      return (TElHOTPUser)result;
    }
    
    public fpc_virtualclassmethod_pv_t69() { super(); }
    public fpc_virtualclassmethod_pv_t69(Object a, String b, Class[] c) { super(a, b, c); }
    public fpc_virtualclassmethod_pv_t69(TMethod tm) { super(tm); }
  };
  public int getCounter()
  {
    return FCounter;
  }
  public void setCounter(int value)
  {
    FCounter = value;
  }
  
}
