/*
 * Holds the fields of a DNS start-of-authority record: two domain names (server and person) and
 * five 32-bit numbers (serial, refresh, retry, expire, minimum TTL). read lets the base class
 * parse the common part. It then decodes the two names in sequence, with the end of each name
 * giving the start of the next field, followed by the five numbers in four-byte steps. saveRData
 * writes the same fields back in the same order, and calcRData sizes that output from the two name
 * lengths plus a fixed amount. assign copies all seven fields from another record of the same type
 * on top of the base copy.
 */
package ObnoRix.Base;

public class TElDNSStartOfAuthorityRecord extends TElDNSResourceRecord
{
	protected int FExpire = 0;
	protected int FMinimumTTL = 0;
	protected String FPerson = SBStrUtils.EmptyString;
	protected int FRefresh = 0;
	protected int FRefreshRetry = 0;
	protected int FSerial = 0;
	protected String FServer = SBStrUtils.EmptyString;
		
	/**
	 * Base fields are always copied, but the seven record fields are copied only when Source is a
	 * start-of-authority record, so any other record type leaves them as they were. The strings
	 * are shared by reference.
	 */
	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSStartOfAuthorityRecord)
		{
			FExpire = ((TElDNSStartOfAuthorityRecord)Source).FExpire;
			FMinimumTTL = ((TElDNSStartOfAuthorityRecord)Source).FMinimumTTL;
			FRefresh = ((TElDNSStartOfAuthorityRecord)Source).FRefresh;
			FRefreshRetry = ((TElDNSStartOfAuthorityRecord)Source).FRefreshRetry;
			FPerson = ((TElDNSStartOfAuthorityRecord)Source).FPerson;
			FSerial = ((TElDNSStartOfAuthorityRecord)Source).FSerial;
			FServer = ((TElDNSStartOfAuthorityRecord)Source).FServer;
		}
	}
	
	/**
	 * Sums the character lengths of both names, with null counting as zero, and adds a constant
	 * 24, of which 20 are the five four-byte numbers written by saveRData. Example: server "ns"
	 * and person "ad" give 2 + 2 + 24 = 28.
	 */
	protected int calcRData()
	{
		return (((FPerson == null) ? 0 : FPerson.length()) + ((FServer == null) ? 0 : FServer.length()) + 
			0 + 0 + 0 + 0 + 0 + 2 + 
			22);
	}
	
	/**
	 * Only the resource type is set, so the names start as empty strings and all numbers as zero.
	 */
	public  TElDNSStartOfAuthorityRecord()
	{
		super();
		setResourceType(TSBDNSResourceType.dnsStartOfAuthority);
	}
	
	public void read(byte[] Buffer, short[] Offset)
	{
		int SavedOffset;
		short[] NameOffset;

		// This record's fields are parsed starting two bytes past the offset passed in, not at the
		// position super.read leaves in Offset. Offset itself is not advanced any further by this
		// method.
		SavedOffset = (int)(Offset[0] & 0xffff & 0xffff);
		super.read(Buffer, Offset);
		// Offsets are kept to 16 bits, so a sum past 65535 wraps; for example, 65534 + 2 becomes
		// 0.
		SavedOffset = (SavedOffset + 2) & 0xffff;
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		// readDomainName takes its position through a one-element array and updates it, and the
		// updated value is taken as the start of the next field.
		NameOffset = new short[] {(short)SavedOffset};
		FServer = SBDNSSECUtils.readDomainName(Buffer, NameOffset);
		SavedOffset = (int)(NameOffset[0] & 0xffff & 0xffff);
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		NameOffset = new short[] {(short)SavedOffset};
		FPerson = SBDNSSECUtils.readDomainName(Buffer, NameOffset);
		SavedOffset = (int)(NameOffset[0] & 0xffff & 0xffff);
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		// The five numbers follow the names back to back, four bytes each, in the order serial,
		// refresh, retry, expire, minimum TTL, which is the same order saveRData writes them.
		FSerial = SBUtils.swapUInt32(Buffer, SavedOffset);
		SavedOffset = (SavedOffset + 4) & 0xffff;
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		FRefresh = SBUtils.swapUInt32(Buffer, SavedOffset);
		SavedOffset = (SavedOffset + 4) & 0xffff;
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		FRefreshRetry = SBUtils.swapUInt32(Buffer, SavedOffset);
		SavedOffset = (SavedOffset + 4) & 0xffff;
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		FExpire = SBUtils.swapUInt32(Buffer, SavedOffset);
		SavedOffset = (SavedOffset + 4) & 0xffff;
		SBDNSSECUtils.checkBufferBounds(Buffer, (short)SavedOffset);
		FMinimumTTL = SBUtils.swapUInt32(Buffer, SavedOffset);
		SavedOffset = (SavedOffset + 4) & 0xffff;
	}
	
	/**
	 * Writes server, then person, then the five numbers, mirroring the order that read decodes
	 * them in.
	 */
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		SBDNSSECUtils.writeDomainName(FServer, Buffer, Index);
		SBDNSSECUtils.writeDomainName(FPerson, Buffer, Index);
		SBUtils.swapUInt32(FSerial, Buffer, Index);
		SBUtils.swapUInt32(FRefresh, Buffer, Index);
		SBUtils.swapUInt32(FRefreshRetry, Buffer, Index);
		SBUtils.swapUInt32(FExpire, Buffer, Index);
		SBUtils.swapUInt32(FMinimumTTL, Buffer, Index);
	}

    public static void fpc_init_typed_consts_helper()
    {
    	;
    }
	
    public int getExpire() { return FExpire;}
    public int getMinimumTTL() { return FMinimumTTL;}
    public String getPerson() { return FPerson;}
    public int getRefresh() { return FRefresh;}
    public int getRefreshRetry() { return FRefreshRetry;}
    public int getSerial() { return FSerial;}
    public String getServer() { return FServer;}

    public void setExpire(int __fpc_newval__)
    {
    	FExpire = __fpc_newval__;
    }

    public void setMinimumTTL(int __fpc_newval__)
    {
    	FMinimumTTL = __fpc_newval__;
    }

    public void setPerson(String __fpc_newval__)
    {
    	FPerson = __fpc_newval__;
    }

    public void setRefresh(int __fpc_newval__)
    {
    	FRefresh = __fpc_newval__;
    }

    public void setRefreshRetry(int __fpc_newval__)
    {
    	FRefreshRetry = __fpc_newval__;
    }

    public void setSerial(int __fpc_newval__)
    {
    	FSerial = __fpc_newval__;
    }

    public void setServer(String __fpc_newval__)
    {
    	FServer = __fpc_newval__;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    private static final class __fpc_virtualclassmethod_pv_t204 extends org.freepascal.rtl.FpcBaseProcVarType
    {
    	public __fpc_virtualclassmethod_pv_t204()
    	{}
    	
    	public __fpc_virtualclassmethod_pv_t204(Object inst, String methodName, Class[] argTypes)
    	{
    		super(inst, methodName, argTypes);
    	}
    	
    	public __fpc_virtualclassmethod_pv_t204(org.freepascal.rtl.TMethod meth)
    	{
    		super(meth);
    	}
    	
    	public final TElDNSStartOfAuthorityRecord invoke()
    	{
    		TElDNSStartOfAuthorityRecord result = (TElDNSStartOfAuthorityRecord)invokeObjectFunc(new Object[0]);
    		return result;
    	}
    }
    
    /**
     * The class argument is not used; the result is always a new record of this exact class with
     * default fields.
     */
    public static TElDNSStartOfAuthorityRecord create__fpcvirtualclassmethod__(Class<?> __fpcvmclass)
    {
    	TElDNSStartOfAuthorityRecord result = new TElDNSStartOfAuthorityRecord();
    	return result;
    }
    
    // Virtual class constructor: dispatches by name to create__fpcvirtualclassmethod__ of the given class
    public static TElDNSStartOfAuthorityRecord create(Class<?> __fpcvmclass)
    {
    	// The callable bound to the given class and method name is copied into __fpcvv, then
    	// invoked with no arguments, and its result is cast to this class.
    	__fpc_virtualclassmethod_pv_t204 __fpcvv = new __fpc_virtualclassmethod_pv_t204();
    	(new __fpc_virtualclassmethod_pv_t204(__fpcvmclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(__fpcvv);
    	return __fpcvv.invoke();
    }
}
