/*
 * Holds a DNS well-known-service record: an IPv4 address kept as dotted-decimal text, a protocol
 * byte, and a bitmap of flags addressed by bit index. read decodes the first four data bytes into
 * the address and the fifth into the protocol, copies the rest into the bitmap, and then empties
 * FData. saveRData writes the same three parts in that order, and calcRData sizes them as five
 * bytes plus the bitmap length. getBit and setBit address the bits most-significant first within
 * each byte. setBit grows the bitmap on demand and trims an emptied last byte.
 */
package ObnoRix.Base;

public class TElDNSWellKnownServiceRecord extends TElDNSResourceRecord
{
	protected String FAddress = SBStrUtils.EmptyString;
	/**
	 * Bitmap bytes. Its length times 8 is what getCount reports, which is not the number of bits
	 * that are set.
	 */
	protected byte[] FBits;
	protected byte FProtocol;
		
	/**
	 * The bitmap goes through cloneArray, while address and protocol are assigned directly. None
	 * of these fields change unless Source is a well-known-service record.
	 */
	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSWellKnownServiceRecord)
		{
			FAddress = ((TElDNSWellKnownServiceRecord)Source).FAddress;
			FProtocol = ((TElDNSWellKnownServiceRecord)Source).FProtocol;
			FBits = SBUtils.cloneArray(((TElDNSWellKnownServiceRecord)Source).FBits);
		}
	}
	
	protected int calcRData()
	{
		// 4 address bytes, 1 protocol byte, then the bitmap
		return 4 + 1 + (((FBits != null) ? FBits.length : 0));
	}
	
	/**
	 * Empties only the bitmap; the address and protocol are kept.
	 */
	public final void clear()
	{
		byte[][] BitsHolder = new byte[][] {FBits};
		SBUtils.setLength(BitsHolder, 0);
		FBits = BitsHolder[0];
	}
	
	/**
	 * Starts with an empty bitmap, protocol 0 and the empty-string address.
	 */
	public  TElDNSWellKnownServiceRecord()
	{
		super();
		byte[][] BitsHolder = new byte[][] {FBits};
		SBUtils.setLength(BitsHolder, 0);
		FBits = BitsHolder[0];
		FProtocol = 0;
		setResourceType(TSBDNSResourceType.dnsWellKnownService);
	}
	
	/**
	 * Bit 0 is the most significant bit of byte 0. Example: index 10 is byte 1, mask 1 << 5
	 * (0x20). Indexes past the bitmap read false. The byte index is used in full, so indexes
	 * from 2048 up address bytes 256 and beyond.
	 */
	public final boolean getBit(int Index)
		throws EElDNSSECError
	{
		boolean result = false;
		int B1;
		short Offs;
		// A negative index raises error 42808. Without this check, Index % 8 would be negative;
		// for -1 the bit offset would be 8, outside 0 to 7.
		if (Index < 0)
		{
			throw new EElDNSSECError(SBStrUtils.format("Invalid index value: %d", new Object[] {Index}), 42808);
		}
		B1 = Index >>> 3;
		Offs = (short)((0xFF) & (7 - Index % 8));
		if ((((FBits != null) ? FBits.length : 0) > B1))
		{
			result = ((FBits[B1] & 0xFFFF & (1 << Offs)) != 0);
		}
		else
		{
			result = false;
		}
		return result;
	}
	
	public final int getCount()
	{
		int result;
		// Example: a 3-byte bitmap gives 24.
		result = (((FBits != null) ? FBits.length : 0) << 3);
		return result;
	}
	
	public void read(byte[] Buffer, short[] Offset)
	{
		// Every throwable, including the size error below, passes through rethrow unchanged, so
		// callers receive it even though this method has no throws clause.
		try
		{
			super.read(Buffer, Offset);
			// At least five bytes are needed for the four address bytes and the protocol byte;
			// shorter data raises error 42809.
			if ((((FData != null) ? FData.length : 0) >= 5))
			{
				FAddress = SBStrUtils.format("%d.%d.%d.%d", new Object[] {(FData[0] & 0xFF), (FData[1] & 0xFF), (FData[2] & 0xFF), (FData[3] & 0xFF)});
				FProtocol = (byte)(0xFF & (FData[4] & 0xFFFF));
				byte[][] BitsHolder = new byte[][] {FBits};
				// Example: 7 data bytes leave a 2-byte bitmap covering indexes 0 to 15.
				SBUtils.setLength(BitsHolder, (((FData != null) ? FData.length : 0) - 5));
				FBits = BitsHolder[0];
				if ((((FBits != null) ? FBits.length : 0) > 0))
				{
					SBUtils.sbMove(FData, 5, FBits, 0, ((FBits != null) ? FBits.length : 0));
				}
				// FData is emptied once it has been split, so the parsed fields become the only
				// copy.
				byte[][] DataHolder = new byte[][] {FData};
				SBUtils.setLength(DataHolder, 0);
				FData = DataHolder[0];
			}
			else
			{
				throw new EElDNSSECError(SBStrUtils.format("Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)", new Object[] {((FData != null) ? FData.length : 0)}), 42809);
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}
	
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		int L;
		SBDNSSECUtils.writeIPv4Address(FAddress, Buffer, Index);
		// Written straight into Buffer[0] without growing it, so Buffer[0] must already have room
		// here for the protocol byte and the bitmap.
		Buffer[0][Index[0]] = (byte)(FProtocol & 255);
		Index[0]++;
		L = ((FBits != null) ? FBits.length : 0);
		if (L > 0)
		{
			SBUtils.sbMove(FBits, 0, Buffer[0], Index[0], L);
			Index[0] += L;
		}
	}
	
	public final void setBit(int Index, boolean Value)
		throws EElDNSSECError
	{
		int B1;
		short Offs;
		if (Index < 0)
		{
			throw new EElDNSSECError(SBStrUtils.format("Invalid index value: %d", new Object[] {Index}), 42808);
		}
		B1 = Index >>> 3;
		Offs = (short)((0xFF) & (7 - Index % 8));
		// Setting or clearing an index past the end first grows the bitmap to B1 + 1 bytes.
		if ((((FBits != null) ? FBits.length : 0) <= B1))
		{
			byte[][] BitsHolder = new byte[][] {FBits};
			SBUtils.setLength(BitsHolder, (B1 + 1));
			FBits = BitsHolder[0];
		}
		if (!(Value))
		{
			FBits[B1] = (byte)((0xFF) & ((FBits[B1] & 0xFFFF) & (~(1 << Offs))));
			// drop a trailing byte that became empty
			if ((FBits[B1] & 0xFFFF) == 0)
			{
				// Only the last byte is trimmed, and only one byte. With the bitmap 0x80, 0x01,
				// clearing index 15 shrinks it to one byte, while clearing index 0 leaves a zero
				// first byte in place.
				if (((B1 + 1) == ((FBits != null) ? FBits.length : 0)))
				{
					byte[][] BitsHolder = new byte[][] {FBits};
					SBUtils.setLength(BitsHolder, B1);
					FBits = BitsHolder[0];
				}
			}
		}
		else
		{
			FBits[B1] = (byte)((0xFF) & ((FBits[B1] & 0xFFFF) | (1 << Offs)));
		}
	}
	
    public static void fpc_init_typed_consts_helper()
    {
    	;
    }
	
    public String getAddress() { return FAddress;}
    public byte getProtocol() { return (byte)(FProtocol & 0xFFFF);}

    public void setAddress(String __fpc_newval__)
    {
    	FAddress = __fpc_newval__;
    }

    public void setProtocol(byte __fpc_newval__)
    {
    	FProtocol = (byte)(__fpc_newval__ & 0xFFFF);
    }

    // Rethrows any throwable, checked ones included, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
    	throw (T)thrown;
    }
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    private static final class __fpc_virtualclassmethod_pv_t238 extends org.freepascal.rtl.FpcBaseProcVarType
    {
    	public __fpc_virtualclassmethod_pv_t238()
    	{}
    	
    	public __fpc_virtualclassmethod_pv_t238(Object inst, String methodName, Class[] argTypes)
    	{
    		super(inst, methodName, argTypes);
    	}
    	
    	public __fpc_virtualclassmethod_pv_t238(org.freepascal.rtl.TMethod meth)
    	{
    		super(meth);
    	}
    	
    	public final TElDNSWellKnownServiceRecord invoke()
    	{
    		TElDNSWellKnownServiceRecord result = (TElDNSWellKnownServiceRecord)invokeObjectFunc(new Object[0]);
    		return result;
    	}
    }
    
    /**
     * Ignores its class argument and always returns a new record with default fields.
     */
    public static TElDNSWellKnownServiceRecord create__fpcvirtualclassmethod__(Class<?> __fpcvmclass)
    {
    	TElDNSWellKnownServiceRecord result = new TElDNSWellKnownServiceRecord();
    	return result;
    }
    
    // Virtual class constructor: dispatches by name to create__fpcvirtualclassmethod__ of the given class
    public static TElDNSWellKnownServiceRecord create(Class<?> __fpcvmclass)
    {
    	// The callable bound to the given class is copied into __fpcvv, then invoked with no
    	// arguments.
    	__fpc_virtualclassmethod_pv_t238 __fpcvv = new __fpc_virtualclassmethod_pv_t238();
    	(new __fpc_virtualclassmethod_pv_t238(__fpcvmclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(__fpcvv);
    	return __fpcvv.invoke();
    }
}
