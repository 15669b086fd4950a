/*
 * Models a DNS IPv4 address record, keeping the address as dotted text. read lets the base class
 * parse the record into FData, then requires exactly four bytes and formats them as decimal
 * octets, or throws EElDNSSECError. saveRData hands the text to writeIPv4Address, and calcRData
 * reports a fixed four-byte size. assign copies the address after the base fields, and create
 * builds instances through a by-name factory lookup.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSIPv4AddressRecord extends TElDNSResourceRecord
{
  protected String FAddress;
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void assign(TElDNSResourceRecord Source)
  {
    super.assign(Source);
    if (Source instanceof TElDNSIPv4AddressRecord)
    {
      FAddress = ((TElDNSIPv4AddressRecord)Source).FAddress;
    }
  }
  
  /**
   * The size is fixed at four and does not look at FAddress.
   */
  protected int calcRData()
  {
    return 4;
  }
  
  public TElDNSIPv4AddressRecord()
  {
    FAddress = SBStrUtils.EmptyString;
    setResourceType(TSBDNSResourceType.dnsIPv4Address);
  }
  
  public void read(byte[] Buffer, short[] Offset)
  {
    String LErrMsg;
    short[] tempVar_1 = { (short)(Offset[0] & 0xffff & 0xffff) };
    // The base read works on a 16-bit copy of the offset, and its final position is copied back
    // for the caller.
    super.read(Buffer, tempVar_1);
    Offset[0] = (short)(tempVar_1[0] & 0xffff & 0xffff);
    // Any size other than four, including null FData, is rejected with error code 42806.
    if ((FData != null ? FData.length : 0) == 4)
    {
      FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[]{ new Integer((FData[0] & 0xff & 0xff)), 
          new Integer((FData[1] & 0xff & 0xff)), 
          new Integer((FData[2] & 0xff & 0xff)), 
          new Integer((FData[3] & 0xff & 0xff)) });
    }
    else
    {
      LErrMsg = SBStrUtils.format("Invalid IPv4 (A) record data size: %d (expected 4 bytes)", new Object[]{ new Integer((FData != null ? FData.length : 0)) });
      // The throw keyword only satisfies the compiler's flow check; sneakyThrow raises the error
      // itself and never returns.
      throw sneakyThrow(new EElDNSSECError(LErrMsg, 42806));
    }
  }
  
  protected void saveRData(byte[][] Buffer, int[] Index)
  {
    // writeIPv4Address gets the buffer and index in one-element holders. Copying them back gives
    // the caller any replaced buffer and the advanced position.
    String tempVar_1 = FAddress;
    byte[][] tempVar_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_2, 0);
    tempVar_2[0] = Buffer[0];
    int[] tempVar_3 = { Index[0] };
    SBDNSSECUtils.writeIPv4Address(tempVar_1, tempVar_2, tempVar_3);
    Buffer[0] = tempVar_2[0];
    Index[0] = tempVar_3[0];
  }
  
  public static TElDNSIPv4AddressRecord create(Class<?> c)
  {
    // The factory method is looked up by name on class c, copied into an empty holder and invoked.
    // The result is cast to this record type.
    TElDNSIPv4AddressRecord.VirtualClassMethodProcVar tempVar_1 = new TElDNSIPv4AddressRecord.VirtualClassMethodProcVar();
    TElDNSIPv4AddressRecord.VirtualClassMethodProcVar tempVar_2 = new TElDNSIPv4AddressRecord.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    tempVar_2.fpcDeepCopy(tempVar_1);
    return tempVar_1.invoke();
  }
  
  public static TElDNSIPv4AddressRecord create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElDNSIPv4AddressRecord result = new TElDNSIPv4AddressRecord();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getAddress()
  {
    return FAddress;
  }
  
  public void setAddress(String value)
  {
    FAddress = value;
  }
  
  // Throws any exception without declaring it in the throws clause
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
  {
    throw (T)thrown;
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
    
    public final TElDNSIPv4AddressRecord invoke()
    {
      TElDNSIPv4AddressRecord result;
      result = (TElDNSIPv4AddressRecord)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }
}
