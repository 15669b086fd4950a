/*
 * Models a DNS IPv6 address record, keeping the address as text. read lets the base class parse
 * the record into FData, then requires exactly sixteen bytes and converts them with iPv6ToString,
 * or throws EElDNSSECError. saveRData passes the text to writeIPv6Address, and calcRData reports a
 * fixed sixteen-byte size. assign copies the address after the base fields, and create builds
 * instances through a by-name factory lookup.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSIPv6AddressRecord extends TElDNSResourceRecord
{
  protected String FAddress;
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void assign(TElDNSResourceRecord Source)
  {
    super.assign(Source);
    if (Source instanceof TElDNSIPv6AddressRecord)
    {
      FAddress = ((TElDNSIPv6AddressRecord)Source).FAddress;
    }
  }
  
  protected int calcRData()
  {
    // The size is fixed at sixteen and does not look at FAddress.
    return 16;
  }
  
  public TElDNSIPv6AddressRecord()
  {
    FAddress = SBStrUtils.EmptyString;
    setResourceType(TSBDNSResourceType.dnsIPv6Address);
  }
  
  public void read(byte[] Buffer, short[] Offset)
  {
    String LErrMsg;
    short[] tempVar_1 = { (short)(Offset[0] & 0xffff & 0xffff) };
    // The base read works on a 16-bit copy of the offset, and its final position is copied back
    // for the caller.
    super.read(Buffer, tempVar_1);
    Offset[0] = (short)(tempVar_1[0] & 0xffff & 0xffff);
    // Any size other than sixteen, including null FData, is rejected with error code 42807. For
    // example, a four-byte payload gives "Invalid IPv6 (AAAA) record data size: 4".
    if ((FData != null ? FData.length : 0) == 16)
    {
      FAddress = SBDNSSECUtils.iPv6ToString(FData);
    }
    else
    {
      LErrMsg = SBStrUtils.format("Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)", new Object[]{ new Integer((FData != null ? FData.length : 0)) });
      // The throw keyword only satisfies the compiler's flow check; sneakyThrow raises the error
      // itself.
      throw sneakyThrow(new EElDNSSECError(LErrMsg, 42807));
    }
  }
  
  protected void saveRData(byte[][] Buffer, int[] Index)
  {
    // writeIPv6Address gets the buffer and index in one-element holders. Copying them back hands
    // on a replaced buffer and the advanced position.
    String tempVar_1 = FAddress;
    byte[][] tempVar_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_2, 0);
    tempVar_2[0] = Buffer[0];
    int[] tempVar_3 = { Index[0] };
    SBDNSSECUtils.writeIPv6Address(tempVar_1, tempVar_2, tempVar_3);
    Buffer[0] = tempVar_2[0];
    Index[0] = tempVar_3[0];
  }
  
  public static TElDNSIPv6AddressRecord create(Class<?> c)
  {
    // The factory method is resolved by name on class c, copied into an empty holder and invoked.
    // The result is cast to this record type.
    TElDNSIPv6AddressRecord.VirtualClassMethodProcVar tempVar_1 = new TElDNSIPv6AddressRecord.VirtualClassMethodProcVar();
    TElDNSIPv6AddressRecord.VirtualClassMethodProcVar tempVar_2 = new TElDNSIPv6AddressRecord.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    tempVar_2.fpcDeepCopy(tempVar_1);
    return tempVar_1.invoke();
  }
  
  public static TElDNSIPv6AddressRecord create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElDNSIPv6AddressRecord result = new TElDNSIPv6AddressRecord();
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
    
    public final TElDNSIPv6AddressRecord invoke()
    {
      TElDNSIPv6AddressRecord result;
      result = (TElDNSIPv6AddressRecord)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }
}
