/*
 * Holds a DNS text-strings record as an ordered list of lines. read takes the raw record data that
 * the base class leaves in FData and splits it into length-prefixed strings. It appends each
 * non-empty string to the list and then empties FData. saveRData writes every line in list order,
 * and calcRData predicts that size as one prefix byte plus the characters of each line. The list
 * can also be edited directly through add, delete, setLine and clear.
 */
package ObnoRix.Base;

public class TElDNSTextStringsRecord extends TElDNSResourceRecord
{
	/**
	 * Owned by the record: assign copies its contents into this list rather than sharing the list,
	 * and Destroy frees it.
	 */
	protected TElStringList FLines = new TElStringList();
		
	public final int add(String S)
	{
		int result;
		result = FLines.add(S);
		return result;
	}
	
	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);
		if (Source instanceof TElDNSTextStringsRecord)
		{
			FLines.assign(((TElDNSTextStringsRecord)Source).FLines);
		}
	}
	
	/**
	 * Example: the lines "ab" and "" give (1 + 2) + (1 + 0) = 4. An empty list gives 0, because
	 * the loop only runs when LastIndex is at least 0.
	 */
	protected int calcRData()
	{
		int result;
		result = 0;
		final int LastIndex = FLines.getCount() - 1;
		if (LastIndex >= 0)
		{
			for(int i = 0;;i++)
			{
				// one length byte plus the string itself
				result++;
				result += ((FLines.getString(i) == null) ? 0 : 
					FLines.getString(i).length());
				if (LastIndex <= i)
				{
					break;
				}
			}
		}
		return result;
	}
	
	public final void clear()
	{
		FLines.clear();
	}
	
	public  TElDNSTextStringsRecord()
	{
		super();
		setResourceType(TSBDNSResourceType.dnsTextStrings);
	}
	
	public final void delete(int Index)
	{
		FLines.remove(Index);
	}
	
	/**
	 * freeAndNil works on a one-element holder so it can replace the reference, and the field
	 * takes whatever the holder ends with before the base class is destroyed.
	 */
	public void Destroy()
	{
		Object[] LinesHolder = new Object[] {FLines};
		SBUtils.freeAndNil(LinesHolder);
		FLines = (TElStringList)LinesHolder[0];
		super.Destroy();
	}
	
	public final int getCount()
	{
		int result;
		result = FLines.getCount();
		return result;
	}
	
	public final String getLine(int Index)
	{
		String result;
		result = FLines.getString(Index);
		return result;
	}
	
	/**
	 * New lines are appended to the existing list, which is not cleared first, so reading into a
	 * record that already has lines keeps them.
	 */
	public void read(byte[] Buffer, short[] Offset)
	{
		super.read(Buffer, Offset);
		int Idx = 0;
		String S;
		// RData is a sequence of length-prefixed strings
		while ((((FData != null) ? FData.length : 0) > Idx))
		{
			// A zero length byte adds no line, so empty strings in the data are dropped.
			if ((FData[Idx] & 0xFF) > 0)
			{
				// A length that runs past the end of FData raises error 42809 instead of reading
				// out of range.
				if ((FData[Idx] & 0xFF) > FData.length - Idx - 1)
				{
					throw rethrow(new EElDNSSECError(SBStrUtils.format("Invalid Text-Strings (TXT) record data size: %d (string length %d at offset %d)", new Object[] {FData.length, (FData[Idx] & 0xFF), Idx}), 42809));
				}
				S = SBUtils.stringOfBytes(FData, ((Idx + 1) & 0xFFFFFFFF), (FData[Idx] & 0xFF));
				FLines.add(S);
				String[] StringHolder = new String[] {S};
				SBUtils.releaseString(StringHolder);
				S = StringHolder[0];
				// Skips the string body, and the Idx++ below then steps over the length byte.
				// Example: the bytes 2, h, i, 0, 1, x yield the lines "hi" and "x", with Idx going
				// 0, 3, 4, 6.
				Idx += (FData[Idx] & 0xFF);
			}
			Idx++;
		}
		// The raw data is emptied once parsed, so the lines become the only copy of the content.
		byte[][] DataHolder = new byte[][] {FData};
		SBUtils.setLength(DataHolder, 0);
		FData = DataHolder[0];
	}
	
	/**
	 * Writes each line in order through writeString; an empty list writes nothing.
	 */
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		final int LastIndex = FLines.getCount() - 1;
		if (LastIndex >= 0)
		{
			for(int i = 0;;i++)
			{
				SBDNSSECUtils.writeString(FLines.getString(i), Buffer, Index);
				if (LastIndex <= i)
				{
					break;
				}
			}
		}
	}
	
	public final void setLine(int Index, String Value)
	{
		FLines.setString(Index, Value);
	}
	
    public static void fpc_init_typed_consts_helper()
    {
    	;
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
    
    private static final class __fpc_virtualclassmethod_pv_t367 extends org.freepascal.rtl.FpcBaseProcVarType
    {
    	public __fpc_virtualclassmethod_pv_t367()
    	{}
    	
    	public __fpc_virtualclassmethod_pv_t367(Object inst, String methodName, Class[] argTypes)
    	{
    		super(inst, methodName, argTypes);
    	}
    	
    	public __fpc_virtualclassmethod_pv_t367(org.freepascal.rtl.TMethod meth)
    	{
    		super(meth);
    	}
    	
    	public final TElDNSTextStringsRecord invoke()
    	{
    		TElDNSTextStringsRecord result = (TElDNSTextStringsRecord)invokeObjectFunc(new Object[0]);
    		return result;
    	}
    }
    
    /**
     * Ignores its class argument and always returns a new, empty text-strings record.
     */
    public static TElDNSTextStringsRecord create__fpcvirtualclassmethod__(Class<?> __fpcvmclass)
    {
    	TElDNSTextStringsRecord result = new TElDNSTextStringsRecord();
    	return result;
    }
    
    // Virtual class constructor: dispatches by name to create__fpcvirtualclassmethod__ of the given class
    public static TElDNSTextStringsRecord create(Class<?> __fpcvmclass)
    {
    	// Copies the callable bound to the given class into __fpcvv and invokes it with no
    	// arguments.
    	__fpc_virtualclassmethod_pv_t367 __fpcvv = new __fpc_virtualclassmethod_pv_t367();
    	(new __fpc_virtualclassmethod_pv_t367(__fpcvmclass, "create__fpcvirtualclassmethod__", new Class[] {Class.class})).fpcDeepCopy(__fpcvv);
    	return __fpcvv.invoke();
    }
}
