/*
 * Models a DNS mail-information record that holds two mailbox domain names. read lets the base
 * class parse the record, then reads both names straight from the message buffer, starting two
 * bytes past the original offset. saveRData writes them in the same order, with each write
 * continuing at the index the previous one left. calcRData derives a size from the two name
 * lengths, and assign copies both names after the base fields.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSMailInfoRecord extends TElDNSResourceRecord
{
  /**
   * Both names start as the empty string. On the wire the responsible mailbox comes first and the
   * errors mailbox second.
   */
  protected String FMailboxForErrors;
  protected String FResponsibleMailbox;
  
  static 
  {
    fpc_init_typed_consts_helper();
  }

  public void assign(TElDNSResourceRecord Source)
  {
    super.assign(Source);
    if (Source instanceof TElDNSMailInfoRecord)
    {
      FMailboxForErrors = ((TElDNSMailInfoRecord)Source).FMailboxForErrors;
      FResponsibleMailbox = ((TElDNSMailInfoRecord)Source).FResponsibleMailbox;
    }
  }
  
  protected int calcRData()
  {
    int LMailboxForErrorsLen;
    int LResponsibleMailboxLen;
    LResponsibleMailboxLen = FResponsibleMailbox == null ? 0 : FResponsibleMailbox.length();
    LMailboxForErrorsLen = FMailboxForErrors == null ? 0 : FMailboxForErrors.length();
    // The size is the sum of both name lengths plus two for each, with null counted as zero; "a.b"
    // and "c.d" give 3 + 3 + 2 + 2 = 10.
    return LResponsibleMailboxLen + (LMailboxForErrorsLen + 2) + 2;
  }
  
  public TElDNSMailInfoRecord()
  {
    FMailboxForErrors = SBStrUtils.EmptyString;
    FResponsibleMailbox = SBStrUtils.EmptyString;
    setResourceType(TSBDNSResourceType.dnsMailInfo);
  }
  
  public void read(byte[] Buffer, short[] Offset)
  {
    String LMailboxForErrors;
    String LResponsibleMailbox;
    // The starting offset is saved before super.read changes Offset, because the names are found
    // relative to where the record began.
    int SavedOffset = Offset[0] & 0xffff & 0xffff;
    short[] tempVar_1 = { (short)(Offset[0] & 0xffff & 0xffff) };
    super.read(Buffer, tempVar_1);
    Offset[0] = (short)(tempVar_1[0] & 0xffff & 0xffff);
    int tempVar_2 = ((int)(SavedOffset)) + 2;
    
    // The names begin two bytes past the start, and the mask wraps the position within 16 bits.
    SavedOffset = (int)(tempVar_2 & 0xffff);
    // With empty or null FData, neither name is read and both keep their values.
    if ((FData != null ? FData.length : 0) > 0)
    {
      short[] tempVar_3 = { (short)(SavedOffset) };
      // The responsible mailbox is read first (RFC 1035 RMAILBX, EMAILBX). The offset returned by
      // readDomainName is where the second name starts.
      LResponsibleMailbox = SBDNSSECUtils.readDomainName(Buffer, tempVar_3);
      SavedOffset = (int)(tempVar_3[0] & 0xffff & 0xffff);
      FResponsibleMailbox = LResponsibleMailbox;
      
      // The second read starts where the first one stopped, so the errors mailbox is taken from
      // directly after the responsible mailbox.
      short[] tempVar_4 = { (short)(SavedOffset) };
      LMailboxForErrors = SBDNSSECUtils.readDomainName(Buffer, tempVar_4);
      // This final position stays local; Offset keeps what super.read set.
      SavedOffset = (int)(tempVar_4[0] & 0xffff & 0xffff);
      FMailboxForErrors = LMailboxForErrors;
    }
  }
  
  /**
   * The responsible mailbox is written first, the order read expects.
   */
  protected void saveRData(byte[][] Buffer, int[] Index)
  {
    String tempVar_1 = FResponsibleMailbox;
    byte[][] tempVar_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_2, 0);
    tempVar_2[0] = Buffer[0];
    int[] tempVar_3 = { Index[0] };
    // writeDomainName gets the buffer and index in holders. Copying them back is what lets the
    // second name follow the first in the same, possibly replaced, buffer.
    SBDNSSECUtils.writeDomainName(tempVar_1, tempVar_2, tempVar_3);
    Buffer[0] = tempVar_2[0];
    Index[0] = tempVar_3[0];
    
    String tempVar_4 = FMailboxForErrors;
    byte[][] tempVar_5 = new byte[1][];
    system.fpc_initialize_array_dynarr(tempVar_5, 0);
    tempVar_5[0] = Buffer[0];
    int[] tempVar_6 = { Index[0] };
    SBDNSSECUtils.writeDomainName(tempVar_4, tempVar_5, tempVar_6);
    Buffer[0] = tempVar_5[0];
    Index[0] = tempVar_6[0];
  }
  
  public static TElDNSMailInfoRecord create(Class<?> c)
  {
    // The factory method is resolved by name on class c, copied into an empty holder and invoked.
    // The result is cast to this record type.
    TElDNSMailInfoRecord.VirtualClassMethodProcVar tempVar_1 = new TElDNSMailInfoRecord.VirtualClassMethodProcVar();
    TElDNSMailInfoRecord.VirtualClassMethodProcVar tempVar_2 = new TElDNSMailInfoRecord.VirtualClassMethodProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
    tempVar_2.fpcDeepCopy(tempVar_1);
    return tempVar_1.invoke();
  }
  
  public static TElDNSMailInfoRecord create__fpcvirtualclassmethod__(Class<?> c)
  {
    TElDNSMailInfoRecord result = new TElDNSMailInfoRecord();
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  public String getMailboxForErrors()
  {
    return FMailboxForErrors;
  }
  
  public String getResponsibleMailbox()
  {
    return FResponsibleMailbox;
  }
  
  public void setMailboxForErrors(String value)
  {
    // The setters store the value as given, including null, which calcRData counts as length zero.
    FMailboxForErrors = value;
  }
  
  public void setResponsibleMailbox(String value)
  {
    FResponsibleMailbox = value;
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
    
    public final TElDNSMailInfoRecord invoke()
    {
      TElDNSMailInfoRecord result;
      result = (TElDNSMailInfoRecord)invokeObjectFunc(new Object[] {  });
      return result;
    }
  }
}
