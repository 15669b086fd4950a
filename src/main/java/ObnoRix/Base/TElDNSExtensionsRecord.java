/*
 * Holds an EDNS option record, whose standard header fields are reused. The class slot carries the
 * UDP payload size, and the 32-bit TTL packs the extended response code, the version and the
 * flags. read unpacks FClass and FTimeToLive into dedicated fields and zeroes them before the base
 * read runs. write builds the whole record itself in the reverse layout. The DNSSEC OK bit is the
 * top bit of the flags.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSExtensionsRecord extends TElDNSResourceRecord
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public  void assign(TElDNSResourceRecord Source) 
	{
		super.assign(Source);
		if ((Source instanceof TElDNSExtensionsRecord))
		{
			FFlags = (short)(((TElDNSExtensionsRecord)Source).FFlags & 0xFFFF);
			FPayloadSize = (short)(((TElDNSExtensionsRecord)Source).FPayloadSize & 0xFFFF);
			FResponseCode = (short)(((TElDNSExtensionsRecord)Source).FResponseCode & 0xFFFF);
			FVersion = (byte)((byte)(((TElDNSExtensionsRecord)Source).FVersion & 255) & 0xFF);
		}
	}
	
	public TElDNSExtensionsRecord()
	{
		super();
		FFlags = (short)(0);
		FPayloadSize = (short)(0);
		FResponseCode = (short)(0);
		FVersion = (byte)(0);
		setResourceType(TSBDNSResourceType.dnsExtensions);
	}
	
	public final  boolean getDNSSECOK()
	{
		boolean  result;
		// Tests bit 0x8000 of the flags, which setDNSSECOK sets or clears while leaving the other
		// 15 bits unchanged.
		result = (FFlags & 0xFFFF & 0x8000) != 0;
		return result;
	}
	
	public  void read(byte[] Buffer, short[] Offset)
	{
		// the class field carries the UDP payload size; the TTL carries extended rcode, version and flags
		FName = "";
		// Unpacks the values that FClass and FTimeToLive hold when read is called, before
		// super.read runs.
		FPayloadSize = (short)(FClass & 0xFFFF);
		FClass = (short)(0);
		// Places the TTL's top byte at bits 4 to 11: a TTL of 0x01000000 yields 0x010, and write
		// shifts it back down by 4 to emit 0x01.
		FResponseCode = (short)((FTimeToLive >>> 20) & 0xFF0);
		// The version is TTL bits 16 to 23 and the flags are the low 16 bits, so a TTL of
		// 0x00008000 gives flags 0x8000, the DNSSEC OK bit.
		FVersion = (byte)((FTimeToLive & 0x00FF0000) >>> 16);
		FFlags = (short)(FTimeToLive & 0x0000ffff);
		FTimeToLive = (int)(0);
		super.read(Buffer, Offset);
	}
	
	public final  void setDNSSECOK(boolean  Value)
	{
		if (!Value)
		{
			FFlags = (short)(FFlags & 0xFFFF & 32767);
		}
		else
		{
			FFlags = (short)((FFlags & 0xFFFF) | 32768);
		}
	}
	
	public  void write(TElStream Stream)
	{
		byte[]  buffer;
		byte[] []  _buffer;
		byte[] []  _buffer2;
		byte[] []  _buffer3;
		byte[] []  _buffer4;
		int Len;
		byte[] []  _buffer5;
		byte[] []  _buffer6;
		short word16;
		buffer = new byte[0];
		_buffer = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer, 0);
		_buffer[ 0 ] = buffer;
		// One two-byte scratch buffer is reused for each field, written in this order: owner name,
		// type, payload size, response code byte and version, flags, RDATA length, then RDATA.
		SBUtils.setLength(_buffer,2);
		buffer = _buffer[ 0 ];
		// empty (root) owner name
		buffer[0] = 0;
		// Only the first byte is sent; FName plays no part in the output.
		Stream.write(buffer,0,1);
		word16 = (short)(FTypeCode & 0xFFFF);
		_buffer2 = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer2, 0);
		_buffer2[ 0 ] = buffer;
		SBUtils.swapUInt16(word16,_buffer2);
		buffer = _buffer2[ 0 ];
		Stream.write(buffer,0,2);
		word16 = (short)(FPayloadSize & 0xFFFF);
		_buffer3 = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer3, 0);
		_buffer3[ 0 ] = buffer;
		SBUtils.swapUInt16(word16,_buffer3);
		buffer = _buffer3[ 0 ];
		Stream.write(buffer,0,2);
		// Only bits 4 to 11 of the response code reach the wire; its low 4 bits are dropped.
		buffer[0] = (byte)((FResponseCode & 0xFFFF) >>> 4 & 0xFF);
		buffer[1] = (byte)(FVersion);
		Stream.write(buffer,0,2);
		word16 = (short)(FFlags & 0xFFFF);
		_buffer4 = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer4, 0);
		_buffer4[ 0 ] = buffer;
		SBUtils.swapUInt16(word16,_buffer4);
		buffer = _buffer4[ 0 ];
		Stream.write(buffer,0,2);
		// The RDATA length comes from FData, cut to 16 bits; a null FData writes length 0 and no
		// data.
		Len = (FData != null ? FData.length : 0);
		_buffer5 = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer5, 0);
		_buffer5[ 0 ] = buffer;
		SBUtils.swapUInt16((short)(Len & 0xFFFF),_buffer5);
		buffer = _buffer5[ 0 ];
		Stream.write(buffer,0,2);
		if ((FData != null ? FData.length : 0) > 0)
		{
			Stream.write(FData,0,(FData != null ? FData.length : 0));
		}
		_buffer6 = new byte[1][];
		system.fpc_initialize_array_dynarr(_buffer6, 0);
		_buffer6[ 0 ] = buffer;
		SBUtils.releaseArray(_buffer6);
		buffer = _buffer6[ 0 ];
	}
	
	private static final class CreateProcVar extends FpcBaseProcVarType   
	{
		
		public CreateProcVar()
		{
			super();
		}
		
		public CreateProcVar(Object obj, String method, Class[] paramTypes)
		{
			super(obj,method,paramTypes);
		}
		
		public CreateProcVar(TMethod tm)
		{
			super(tm);
		}
		
		public final TElDNSExtensionsRecord  invoke()
		{
			return (TElDNSExtensionsRecord)invokeObjectFunc(new Object[0]);
		}
	}
	
	
	public static TElDNSExtensionsRecord create(Class<?> clazz)
	{
		TElDNSExtensionsRecord result;
		CreateProcVar tempVar;
		tempVar = new CreateProcVar();
		new CreateProcVar(clazz,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(tempVar);
		result = tempVar.invoke();
		return result;
	}
	
	public static TElDNSExtensionsRecord create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return new TElDNSExtensionsRecord();
	}
	
	public short getFlags()
	{
		return (short)(FFlags & 0xFFFF);
	}
	
	public short getPayloadSize()
	{
		return (short)(FPayloadSize & 0xFFFF);
	}
	
	public short getResponseCode()
	{
		return (short)(FResponseCode & 0xFFFF);
	}
	
	public byte getVersion()
	{
		return (byte)(FVersion & 255);
	}
	
	public void setFlags(short value)
	{
		FFlags = (short)(value & 0xFFFF);
	}
	
	public void setPayloadSize(short value)
	{
		FPayloadSize = (short)(value & 0xFFFF);
	}
	
	public void setResponseCode(short value)
	{
		FResponseCode = (short)(value & 0xFFFF);
	}
	
	public void setVersion(byte value)
	{
		FVersion = (byte)(value & 255);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	protected short FFlags;
	protected short FPayloadSize;
	protected short FResponseCode;
	protected byte FVersion;
}
