/*
 * Holds one DNS resource record: owner name, TTL, class, and a resource type kept both as an enum
 * value and as its 16-bit code, plus a byte buffer FData. read fills FData with the
 * length-prefixed RDATA taken from a caller's buffer. prepare rebuilds FData as the whole record,
 * with a canonical owner name and a given TTL, asking calcRData for the RDATA size and saveRData
 * for its bytes. Both of those hooks throw here, so prepare only succeeds in a subclass that
 * overrides them. write then copies FData to a stream.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDNSResourceRecord extends TObject
{

	/**
	 * After read this holds only the RDATA, but after prepare it holds the whole record, including
	 * name, type, class, TTL and length.
	 */
	protected byte[] FData;
	protected String FName;
	protected int FTimeToLive;
	protected TSBDNSResourceType FType;
	protected short FTypeCode;
	protected short FClass = 0;

	/**
	 * Copies only name, TTL and type; the type code, class and FData of this record are left as
	 * they were.
	 */
	public void assign(TElDNSResourceRecord Source)
	{
		FName = Source.FName;
		FTimeToLive = Source.FTimeToLive;
		FType = Source.FType;
	}

	/**
	 * Subclasses return their RDATA byte count, which prepare uses both to size its buffer and as
	 * the length field, so this base version always fails with an error naming the runtime class.
	 */
	protected int calcRData()
	{
		try {
			String[] message = {""};
			system.fpc_unicodestr_concat(message, "\"CalcRData\" is not implemented in class ", this.getClass().getName());
			throw new EObnoRixError(message[0]);
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public TElDNSResourceRecord()
	{
		super();
		byte[][] Data = {FData};
		SBUtils.setLength(Data, 0);
		FData = Data[0];
		FName = SBStrUtils.EmptyString;
		FTimeToLive = 0;
		FType = TSBDNSResourceType.dnsUnknownResource;
		FTypeCode = 0;
	}


	public void prepare(String CanonicalName, int OriginalTTL)
	{
		int[] I = {0};
		short Temp;

		int Size = calcRData();
		byte[][] Data = {FData};
		// Beyond the RDATA, 10 fixed bytes cover type, class, TTL and RDATA length, and the name
		// is allowed its length plus 2.
		SBUtils.setLength(Data, Size + 2 + 4 + 2 + 2 + (CanonicalName == null ? 0 : CanonicalName.length()) + 2);
		FData = Data[0];

		SBDNSSECUtils.writeDomainName(CanonicalName, Data, I);
		FData = Data[0];

		Temp = (short)(FTypeCode);
		SBUtils.swapUInt16(Temp, Data, I);
		FData = Data[0];

		Temp = (short)(FClass);
		SBUtils.swapUInt16(Temp, Data, I);
		FData = Data[0];

		SBUtils.swapUInt32(OriginalTTL, Data, I);
		FData = Data[0];
		// The RDATA length goes in just before the RDATA, as the 16-bit cast of calcRData's
		// result.
		SBUtils.swapUInt16((short)(Size), Data, I);
		FData = Data[0];

		saveRData(Data, I);
		FData = Data[0];
	}

	public void read(byte[] Buffer, short[] Offset)
	{
		int Size;

		byte[][] Data = {FData};
		SBUtils.setLength(Data, 0);
		FData = Data[0];

		SBDNSSECUtils.checkBufferBounds(Buffer, Offset[0]);
		// Offset is a short treated as unsigned through & 0xffff, so positions up to 65535 work;
		// prefix bytes 00 06 give Size 6, and Offset moves on by 2 and then by 6.
		Size = SBUtils.swapUInt16(Buffer, Offset[0] & 0xffff) & 0xffff;

		Offset[0] = (short)(Offset[0] + 2);
		// A zero length leaves FData empty and only skips the prefix.
		if (Size > 0)
		{
			SBDNSSECUtils.checkBufferBounds(Buffer, Offset[0]);
			byte[][] NewData = {FData};
			SBUtils.setLength(NewData, Size);
			FData = NewData[0];
			SBUtils.sbMove(Buffer, Offset[0] & 0xffff, FData, 0, Size);
			Offset[0] = (short)(Offset[0] + Size);
		}
	}

	/**
	 * setCode and setType keep FType and FTypeCode in step; setting a value equal to the current
	 * one changes nothing.
	 */
	protected final void setCode(short Value)
	{
		if (FTypeCode != Value)
		{
			FTypeCode = Value;
			FType = SBDNSSECUtils.resourceCodeToType(Value);
		}
	}

	public void setName(String name)
	{
		FName = name;
	}

	public void setResourceClass(short resourceClass)
	{
		int value;

		value = resourceClass & 0xffff;
		FClass = (short)(value);
	}

	public void setTimeToLive(int timeToLive)
	{
		FTimeToLive = timeToLive;
	}

	public void write(TElStream Stream)
	{
		// Null or empty data writes nothing to the stream.
		if ((FData != null ? FData.length : 0) > 0)
			Stream.write(FData, 0, FData != null ? FData.length : 0);
	}

	protected final void setType(TSBDNSResourceType Value)
	{
		if (Value.fpcOrdinal() != FType.fpcOrdinal())
		{
			FType = Value;
			// Ordinal zero maps straight to code 0 without a lookup.
			if (Value.fpcOrdinal() != 0)
				FTypeCode = (short)(SBDNSSECUtils.resourceTypeToCode(Value) & 0xffff);
			else
				FTypeCode = 0;
		}
	}

	public byte[] getData()
	{
		return FData;
	}

	public String getName()
	{
		return FName;
	}

	public short getResourceClass()
	{
		short result;
		result = FClass;

		return result;
	}

	public short getResourceCode()
	{
		short result;
		result = FTypeCode;
		return result;
	}

	public TSBDNSResourceType getResourceType()
	{
		TSBDNSResourceType result;
		result = FType;
		return result;
	}

	public int getTimeToLive()
	{
		int result;
		result = FTimeToLive;
		return result;
	}

	public final void setResourceCode(short code)
	{
		setCode(code);
	}

	public final void setResourceType(TSBDNSResourceType value)
	{
		setType(value);
	}

	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		try {
			throw new EObnoRixError("Not implemented");
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	public static TElDNSResourceRecord create__fpcvirtualclassmethod__(Class<?> aClass)
	{
		TElDNSResourceRecord result;
		result = new TElDNSResourceRecord();
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {}
		public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}
		public CreateProcVar(TMethod meth) { super(meth); }
		public final TElDNSResourceRecord invoke() {
			return (TElDNSResourceRecord)invokeObjectFunc(new Object[0]);
		}
	}

	// Calls create__fpcvirtualclassmethod__ of the given class, looked up by name
	public static TElDNSResourceRecord create(Class<?> aClass)
	{
		CreateProcVar pv = new CreateProcVar();
		CreateProcVar method = new CreateProcVar(aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class} );
		method.fpcDeepCopy(pv);
		return pv.invoke();
	}
	public static void fpc_init_typed_consts_helper() {}

	// Rethrows any exception, checked ones included, without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
