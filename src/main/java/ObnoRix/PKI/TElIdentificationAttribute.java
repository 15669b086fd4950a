/*
 * Implements a control attribute, identified by SB_CMC_OID_IDENTIFICATION, whose value is an ASN.1
 * UTF8String. saveToBuffer encodes FContent and copies it into the caller's buffer only when it
 * fits, reporting the encoded length through Size in both cases. loadFromBuffer decodes one
 * UTF8String (tag 0x0C) into FContent. The content starts as an empty array.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.TMethod;

public class TElIdentificationAttribute extends TElControlAttribute
{
  byte[] FContent;

  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTIFICATION);
  }
  
  /**
   * Returns the internal array itself, so a caller that changes it changes the attribute.
   */
  public final byte[] getContent()
  {
    return FContent;
  }
  
  public final void setContent(byte[] Value)
  {
    // Stores a clone, so later changes to the caller's array do not reach the attribute.
    FContent = SBUtils.cloneArray(Value);
  }
  
  /**
   * Size is the capacity on entry and the encoded length on exit. Example: if the encoding is 12
   * bytes and Size is 8, the method returns false with Size 12 and copies nothing; if Size is 20,
   * Size becomes 12, 12 bytes go to Buffer at StartIndex, and the result is true.
   */
  public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
  {
    boolean result = false;
    byte[] Buf = null;
    try 
    {
      Buf = SBASN1.writeUTF8String(FContent);
      if (TSBInteger.greater(TSBInteger.assign(Buf != null ? Buf.length : 0), Size))
      {
        result = false;
        TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
        return result;
      }
      
      TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
      result = true;
      SBUtils.sbMove(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
    }
    finally
    {
      // Runs on the early return too, so the temporary encoding is always released.
      byte [][] tempVar = new byte [][] {Buf};
      SBUtils.releaseArray(tempVar);
    }
    return result;
  }
  
  public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertificateRequestError
  {
    byte[] Buf = null;
    int TagID = 0;
    int[] TagIDRef = new int[]{TagID};
    // Decodes only the first value within Size bytes from StartIndex; an empty value or a tag
    // other than 0x0C is rejected.
    Buf = SBASN1Tree.asn1ReadSimpleValue(SBStrUtils.sbCopy(Buffer, StartIndex, Size), TagIDRef);
    TagID = TagIDRef[0];
    if ((Buf == null) || (Buf.length == 0) || (TagID != 0x0c))
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    
    // Keeps the decoded array directly, without the clone that setContent makes.
    FContent = Buf;
  }


  public void Destroy()
  {
    super.Destroy();
  }

  
  public static TElIdentificationAttribute create(Class<?> c)
  {
    fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute> temp = (fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute>)(Object)(new fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute>(c, "create__fpcvirtualclassmethod__", 
        new Class[] {Class.class}));
    fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute> pv = new fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute>();
    temp.fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElIdentificationAttribute create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElIdentificationAttribute result;
    result = new TElIdentificationAttribute();
    return result;
  }


  static public void fpc_init_typed_consts_helper()
  {
  }
  
  static 
  {
    fpc_init_typed_consts_helper();
  }
  
  {
    {
      // The instance initializer runs before any constructor body, so FContent is never null on a
      // new instance.
      FContent = SBUtils.emptyArray();
    }
  }
  
  private static final class fpc_virtualclassmethod_pv_t251<TElIdentificationAttribute> extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public final TElIdentificationAttribute invoke()
    {
      Object result = invokeObjectFunc(new Object[0]);
      return (TElIdentificationAttribute)result;
    }
    
    public fpc_virtualclassmethod_pv_t251() { super(); }
    public fpc_virtualclassmethod_pv_t251(Object a, String b, Class[] c) { super(a, b, c); }
    public fpc_virtualclassmethod_pv_t251(TMethod tm) { super(tm); }
  };
  
}
