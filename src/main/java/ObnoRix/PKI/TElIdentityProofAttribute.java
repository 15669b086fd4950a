/*
 * Implements a control attribute, identified by SB_CMC_OID_IDENTITY_PROOF, whose value is an ASN.1
 * OCTET STRING. saveToBuffer encodes FIdentifyProof and copies it out only when the caller's Size
 * is large enough, always reporting the encoded length back through Size. loadFromBuffer accepts
 * only a non-empty value with tag 0x04. The public setter forwards to setIdentityProof, which
 * stores a clone. Destroy releases the proof array before the base cleanup.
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

public class TElIdentityProofAttribute extends TElControlAttribute
{
  byte[] FIdentifyProof;

  public byte[] getOID()
  {
    return TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF);
  }
  
  public final byte[] getIdentifyProof()
  {
    // Returns the stored array itself, not a copy.
    return FIdentifyProof;
  }
  
  public final void setIdentifyProof(byte[] Value)
  {
    setIdentityProof(Value);
  }
  
  final void setIdentityProof(byte[] Value)
  {
    FIdentifyProof = SBUtils.cloneArray(Value);
  }
  
  /**
   * Size works in both directions. Example: with an encoding of 22 bytes and Size 16, the method
   * returns false, leaves Buffer untouched and sets Size to 22; calling again with Size 22 copies
   * all 22 bytes starting at StartIndex and returns true. Buffer must have that much room from
   * StartIndex.
   */
  public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size)
  {
    boolean result = false;
    byte[] Buf = null;
    try 
    {
      Buf = SBASN1.writeOctetString(FIdentifyProof);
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
      // Releases the temporary encoding whether the method returns early or after copying.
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
    // Only the first ASN.1 value in the given range is read; anything after it is ignored.
    Buf = SBASN1Tree.asn1ReadSimpleValue(SBStrUtils.sbCopy(Buffer, StartIndex, Size), TagIDRef);
    TagID = TagIDRef[0];
    if ((Buf == null) || (Buf.length == 0) || (TagID != 0x04))
      throw new EElCertificateRequestError("Control attribute values is corrupted");
    
    // Keeps the decoded array directly, unlike setIdentityProof, which clones.
    FIdentifyProof = Buf;
  }


  public void Destroy()
  {
    {
      // releaseArray takes a one-element array; reading tempVar[0] back stores whatever it left in
      // the field.
      byte [][] tempVar = new byte [][] {FIdentifyProof};
      SBUtils.releaseArray(tempVar);
      FIdentifyProof = tempVar[0];
    }
    super.Destroy();
  }

  
  /**
   * Resolves create__fpcvirtualclassmethod__(Class) on class c by name and invokes it without
   * arguments.
   */
  public static TElIdentityProofAttribute create(Class<?> c)
  {
    fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute> temp = (fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute>)(Object)(new fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute>(c, "create__fpcvirtualclassmethod__", 
        new Class[] {Class.class}));
    fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute> pv = new fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute>();
    temp.fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElIdentityProofAttribute create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElIdentityProofAttribute result;
    result = new TElIdentityProofAttribute();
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
      // Runs before any constructor body, so FIdentifyProof starts as an empty array rather than
      // null.
      FIdentifyProof = SBUtils.emptyArray();
    }
  }
  
  private static final class fpc_virtualclassmethod_pv_t507<TElIdentityProofAttribute> extends org.freepascal.rtl.FpcBaseProcVarType
  {
    public final TElIdentityProofAttribute invoke()
    {
      Object result = invokeObjectFunc(new Object[0]);
      return (TElIdentityProofAttribute)result;
    }
    
    public fpc_virtualclassmethod_pv_t507() { super(); }
    public fpc_virtualclassmethod_pv_t507(Object a, String b, Class[] c) { super(a, b, c); }
    public fpc_virtualclassmethod_pv_t507(TMethod tm) { super(tm); }
  };
  
}
