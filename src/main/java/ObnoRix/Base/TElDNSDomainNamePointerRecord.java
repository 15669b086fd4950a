/*
 * Holds a record whose RDATA is a single domain name. The name is read with
 * SBDNSSECUtils.readDomainName and written with writeDomainName, and calcRData gives its encoded
 * size.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSDomainNamePointerRecord extends TElDNSResourceRecord
{
	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public  void assign(TElDNSResourceRecord Source) 
	{
		super.assign(Source);
		if ((Source instanceof TElDNSDomainNamePointerRecord))
		{
			// Only the name is copied; a Source of another record kind contributes just the base
			// fields.
			FDomain = ((TElDNSDomainNamePointerRecord)Source).FDomain;
		}
	}
	
	protected int calcRData() 
	{
		int result;
		// Adds a leading length byte and a terminating zero to the text length: "a.b" gives 2 + 3
		// = 5, matching its wire form of a length byte, "a", a length byte, "b" and a zero.
		result = 2 + (FDomain == null ? 0 : FDomain.length());
		return result;
	}
	
	public TElDNSDomainNamePointerRecord()
	{
		super();
		FDomain = SBStrUtils.EmptyString;
		setResourceType(TSBDNSResourceType.dnsDomainNamePointer);
	}
	
	public  void read(byte[] Buffer, short[] Offset)
	{
		short k;
		short[] _p;
		short _o;
		_o = (short)Offset[ 0 ];
		_p = new short[1];
		_p[ 0 ] = (short)(Offset[ 0 ] & 0xFFFF);
		super.read(Buffer,_p);
		Offset[ 0 ] = (short)(_p[ 0 ] & 0xFFFF);
		// the domain name starts after the 2-byte RDATA length
		k = (short)((_o + 2) & 0xFFFF);
		// Checks the start position against the buffer before the name is decoded.
		SBDNSSECUtils.checkBufferBounds(Buffer,(short)(k));
		_p = new short[1];
		_p[ 0 ] = (short)(k & 0xFFFF);
		String tmp = SBDNSSECUtils.readDomainName(Buffer,_p);
		// The position after the name is kept only locally; the caller gets back the offset
		// produced by super.read.
		k = _p[ 0 ];
		FDomain = tmp;
	}
	
	protected  void saveRData(byte[] [] Buffer, int[] Index)
	{
		byte[] [] _p;
		byte[] [] _p2;
		_p = new byte[1][];
		system.fpc_initialize_array_dynarr(_p, 0);
		_p[ 0 ] = Buffer[ 0 ];
		_p2 = new byte[1][];
		system.fpc_initialize_array_dynarr(_p2, 0);
		_p2[ 0 ] = _p[ 0 ];
		// Encodes the name at Index in the caller's buffer and advances Index past it.
		SBDNSSECUtils.writeDomainName(FDomain,_p2,Index);
		_p[ 0 ] = _p2[ 0 ];
		Buffer[ 0 ] = _p[ 0 ];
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
		
		public final TElDNSDomainNamePointerRecord  invoke()
		{
			return (TElDNSDomainNamePointerRecord)invokeObjectFunc(new Object[0]);
		}
	}
	
	
	public static TElDNSDomainNamePointerRecord create(Class<?> clazz)
	{
		TElDNSDomainNamePointerRecord result;
		CreateProcVar tempVar;
		tempVar = new CreateProcVar();
		new CreateProcVar(clazz,"create__fpcvirtualclassmethod__",new Class[]{Class.class}).fpcDeepCopy(tempVar);
		result = tempVar.invoke();
		return result;
	}
	
	public static TElDNSDomainNamePointerRecord create__fpcvirtualclassmethod__(Class<?> clazz)
	{
		return new TElDNSDomainNamePointerRecord();
	}
	
	public String getDomain()
	{
		return FDomain;
	}
	
	public void setDomain(String  value)
	{
		FDomain = value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	
	protected String  FDomain;
}
