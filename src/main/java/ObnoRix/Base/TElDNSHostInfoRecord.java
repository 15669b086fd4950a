/*
 * Holds a DNS host-information record's CPU and OS strings and converts between them and the
 * record's raw data. read lets the base class parse the record and fill FData, then takes two
 * length-prefixed strings from it, CPU first. saveRData writes them back in the same order, and
 * calcRData gives their encoded size. assign copies both strings from another record of this type
 * after the base fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSHostInfoRecord extends TElDNSResourceRecord
{
  /**
   * Both strings start as the empty string and change only through read, assign or the setters.
   */
  protected String FCPU;
  protected String FOS;
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void assign(TElDNSResourceRecord Source)
  {
    super.assign(Source);
    if (Source instanceof TElDNSHostInfoRecord)
    {
      FCPU = ((TElDNSHostInfoRecord)Source).FCPU;
      FOS = ((TElDNSHostInfoRecord)Source).FOS;
    }
  }
  
  /**
   * The size is each string's length plus one length byte per string, with null counted as empty;
   * CPU "x86" and OS "Linux" give 5 + 1 + 3 + 1 = 10.
   */
  protected int calcRData()
  {
    int LFOSLen;
    LFOSLen = FOS == null ? 0 : FOS.length();
    LFOSLen += 1 + (FCPU == null ? 0 : FCPU.length());
    return LFOSLen + 1;
  }
  
  public TElDNSHostInfoRecord()
  {
    FCPU = SBStrUtils.EmptyString;
    FOS = SBStrUtils.EmptyString;
    setResourceType(TSBDNSResourceType.dnsHostInfo);
  }
  
  public void read(byte[] Buffer, short[] Offset)
  {
    int B1;
    short[] tempVar_1 = { (short)(Offset[0] & 0xffff & 0xffff) };
    // The base read runs on a 16-bit copy of the offset, and the position it reaches is copied
    // back so the caller sees it.
    super.read(Buffer, tempVar_1);
    Offset[0] = (short)(tempVar_1[0] & 0xffff & 0xffff);
    B1 = 0;
    
    // FData holds the RDATA alone. When it is empty, CPU and OS keep their current values.
    if ((FData != null ? FData.length : 0) > 0)
    {
      // the CPU length byte comes first
      SBDNSSECUtils.checkBufferBounds(FData, (short)(B1));
      // A zero CPU length leaves FCPU with its previous value rather than clearing it.
      if ((FData[B1] & 0xff & 0xff) > 0)
      {
        FCPU = SBUtils.stringOfBytes(FData, 1 + B1, (FData[B1] & 0xff & 0xff));
        // Skip the length byte plus the text. For example, B1 = 0 with length 3 moves B1 to 4,
        // where the OS length byte sits.
        int tempVar_2 = ((int)(FData[B1] & 0xff & 0xff)) + 1;
        
        int tempVar_3 = (int)(B1 + (short)(tempVar_2 & 0xffff));
        
        // Masking keeps B1 within the unsigned 16-bit range 0..65535.
        B1 = (int)(tempVar_3 & 0xffff);
      }
      else
      {
        // An empty CPU string still has its length byte, so step past it.
        B1 = B1 + 1;
      }
      // The bounds are checked again because, after the CPU text, B1 may point past the end of
      // FData.
      SBDNSSECUtils.checkBufferBounds(FData, (short)(B1));
      // As with CPU, a zero OS length keeps the old FOS.
      if ((FData[B1] & 0xff & 0xff) > 0)
      {
        FOS = SBUtils.stringOfBytes(FData, 1 + B1, (FData[B1] & 0xff & 0xff));
      }
    }
  };
  
  protected void saveRData(byte[][] Buffer, int[] Index)
  {
    // Each write gets the buffer and index in one-element holders. Copying both back passes on any
    // buffer the helper swapped in and the advanced index, so the OS string lands after the CPU
    // text.
    String tempVar_1 = FCPU;
    byte[][] tempVar_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_2, 0);
    tempVar_2[0] = Buffer[0];
    int[] tempVar_3 = { Index[0] };
    SBDNSSECUtils.writeString(tempVar_1, tempVar_2, tempVar_3);
    Buffer[0] = tempVar_2[0];
    Index[0] = tempVar_3[0];
    
    String tempVar_4 = FOS;
    byte[][] tempVar_5 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_5, 0);
    tempVar_5[0] = Buffer[0];
    int[] tempVar_6 = { Index[0] };
    SBDNSSECUtils.writeString(tempVar_4, tempVar_5, tempVar_6);
    Buffer[0] = tempVar_5[0];
    Index[0] = tempVar_6[0];
  }
  
  /**
   * The factory method is looked up by name on class c. That binding is copied into an empty
   * holder and invoked, and the result is returned as this record type.
   */
  public static TElDNSHostInfoRecord create(Class<?> c)
  {
    TElDNSHostInfoRecord.VirtualClassMethodProcVar tempVar_1 = new TElDNSHostInfoRecord.VirtualClassMethodProcVar();
    TElDNSHostInfoRecord.VirtualClassMethodProcVar tempVar_2 = new TElDNSHostInfoRecord.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    tempVar_2.fpcDeepCopy(tempVar_1);
    return tempVar_1.invoke();
  }
  
  public static TElDNSHostInfoRecord create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElDNSHostInfoRecord result = new TElDNSHostInfoRecord();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getCPU()
  {
    return FCPU;
  }
  
  public String getOS()
  {
    return FOS;
  }
  
  public void setCPU(String value)
  {
    FCPU = value;
  }
  
  public void setOS(String value)
  {
    FOS = value;
  }
  
  private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
  {
    public VirtualClassMethodProcVar()
    {
    }
    
    public VirtualClassMethodProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }
    
    public VirtualClassMethodProcVar(TMethod meth)
    {
      super(meth);
    }
    
    public final TElDNSHostInfoRecord invoke()
    {
      TElDNSHostInfoRecord result;
      result = (TElDNSHostInfoRecord)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }
}
