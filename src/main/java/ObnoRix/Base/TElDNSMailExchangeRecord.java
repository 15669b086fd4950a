/*
 * Models a DNS mail-exchange record, made of a 16-bit preference and an exchange domain name. read
 * lets the base class parse the record, then reads the preference and the name directly from the
 * message buffer at positions measured from the starting offset. saveRData writes the preference
 * and then the name, in the same order. calcRData derives a size from the name length, and assign
 * copies both fields after the base fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSMailExchangeRecord extends TElDNSResourceRecord
{
  protected String FExchange;
  /**
   * FPreference is stored as a short but handled as an unsigned 16-bit value; the masks keep that
   * range when it is copied.
   */
  protected short FPreference;
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void assign(TElDNSResourceRecord Source)
  {
    super.assign(Source);
    if (Source instanceof TElDNSMailExchangeRecord)
    {
      FExchange = ((TElDNSMailExchangeRecord)Source).FExchange;
      FPreference = (short)(((TElDNSMailExchangeRecord)Source).FPreference & 0xffff & 0xffff);
    }
  }
  
  protected int calcRData()
  {
    int LExchangeLen;
    LExchangeLen = FExchange == null ? 0 : FExchange.length();
    // The size is the name length plus four, with null counted as zero; the exchange "mx.example"
    // (10 characters) gives 14.
    return LExchangeLen + 2 + 2;
  }
  
  public TElDNSMailExchangeRecord()
  {
    FExchange = SBStrUtils.EmptyString;
    setResourceType(TSBDNSResourceType.dnsMailExchange);
  }
  
  public void read(byte[] Buffer, short[] Offset)
  {
    String LExchangeName;
    // The starting offset is saved before super.read moves Offset, because the fields below are
    // located relative to where the record began.
    int SavedOffset = Offset[0] & 0xffff & 0xffff;
    short[] tempVar_1 = { (short)(Offset[0] & 0xffff & 0xffff) };
    super.read(Buffer, tempVar_1);
    Offset[0] = (short)(tempVar_1[0] & 0xffff & 0xffff);
    int tempVar_2 = ((int)(SavedOffset)) + 2;
    
    // The preference is read two bytes past the start. The mask wraps the sum within 16 bits, so
    // 65535 + 2 becomes 1.
    SavedOffset = (int)(tempVar_2 & 0xffff);
    // With empty or null FData, the preference and exchange keep their old values. Otherwise they
    // are read from Buffer, not from FData.
    if ((FData != null ? FData.length : 0) > 0)
    {
      SBDNSSECUtils.checkBufferBounds(Buffer, (short)(SavedOffset));
      // Only the low 16 bits of the value read are kept.
      FPreference = (short)(SBUtils.swapUInt16(Buffer, SavedOffset) & 0xffff);
      int tempVar_3 = ((int)(SavedOffset)) + 2;
      
      // The name begins right after the two preference bytes, and its start is bounds-checked
      // before readDomainName walks it.
      SavedOffset = (int)(tempVar_3 & 0xffff);
      SBDNSSECUtils.checkBufferBounds(Buffer, (short)(SavedOffset));
      short[] tempVar_4 = { (short)(SavedOffset) };
      // The offset returned after the name goes only into SavedOffset; Offset keeps the position
      // super.read left.
      LExchangeName = SBDNSSECUtils.readDomainName(Buffer, tempVar_4);
      SavedOffset = (int)(tempVar_4[0] & 0xffff & 0xffff);
      FExchange = LExchangeName;
    }
  }
  
  protected void saveRData(byte[][] Buffer, int[] Index)
  {
    // The preference is written first. Copying the holders back makes writeDomainName continue at
    // the index just past those two bytes, in any buffer swapped in.
    short tempVar_1 = (short)(FPreference & 0xffff & 0xffff);
    byte[][] tempVar_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_2, 0);
    tempVar_2[0] = Buffer[0];
    int[] tempVar_3 = { Index[0] };
    SBUtils.swapUInt16(tempVar_1, tempVar_2, tempVar_3);
    Buffer[0] = tempVar_2[0];
    Index[0] = tempVar_3[0];
    String tempVar_4 = FExchange;
    byte[][] tempVar_5 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_5, 0);
    tempVar_5[0] = Buffer[0];
    int[] tempVar_6 = { Index[0] };
    SBDNSSECUtils.writeDomainName(tempVar_4, tempVar_5, tempVar_6);
    Buffer[0] = tempVar_5[0];
    Index[0] = tempVar_6[0];
  }
  
  public static TElDNSMailExchangeRecord create(Class<?> c)
  {
    // The factory method is resolved by name on class c, copied into an empty holder and invoked.
    // The result is cast to this record type.
    TElDNSMailExchangeRecord.VirtualClassMethodProcVar tempVar_1 = new TElDNSMailExchangeRecord.VirtualClassMethodProcVar();
    TElDNSMailExchangeRecord.VirtualClassMethodProcVar tempVar_2 = new TElDNSMailExchangeRecord.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    tempVar_2.fpcDeepCopy(tempVar_1);
    return tempVar_1.invoke();
  }
  
  public static TElDNSMailExchangeRecord create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElDNSMailExchangeRecord result = new TElDNSMailExchangeRecord();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getExchange()
  {
    return FExchange;
  }
  
  public short getPreference()
  {
    return (short)(FPreference & 0xffff & 0xffff);
  }
  
  public void setExchange(String value)
  {
    FExchange = value;
  }
  
  public void setPreference(short value)
  {
    // Only the low 16 bits of value are stored.
    int tempVar_1 = ((int)(value & 0xffff)) & 0xffff;
    
    FPreference = (short)(tempVar_1);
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
    
    public final TElDNSMailExchangeRecord invoke()
    {
      TElDNSMailExchangeRecord result;
      result = (TElDNSMailExchangeRecord)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }
}
