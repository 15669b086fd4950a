/*
 * Models a service-location record whose RDATA is priority, weight and port as 16-bit values
 * followed by a target name. read lets the base class copy the RDATA into FData, then splits the
 * owner name into service, protocol and domain before decoding the RDATA fields. calcRData and
 * saveRData supply the RDATA when the base prepare builds the full record. The constructor sets
 * the resource type, which also sets the type code.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElDNSServiceLocationRecord extends TElDNSResourceRecord
{

	protected String FDomain;
	protected short FPort;
	protected short FPriority;
	protected String FProtocol;
	protected String FService;
	protected String FTarget;
	protected short FWeight;


	/**
	 * The service-location fields are copied only when Source is also a service-location record;
	 * otherwise just the base fields change.
	 */
	public void assign(TElDNSResourceRecord Source)
	{
		super.assign(Source);

		if (Source instanceof TElDNSServiceLocationRecord)
		{

			FDomain = ((TElDNSServiceLocationRecord)(Source)).FDomain;
			FPort = ((TElDNSServiceLocationRecord)(Source)).FPort;
			FPriority = ((TElDNSServiceLocationRecord)(Source)).FPriority;
			FProtocol = ((TElDNSServiceLocationRecord)(Source)).FProtocol;
			FService = ((TElDNSServiceLocationRecord)(Source)).FService;
			FTarget = ((TElDNSServiceLocationRecord)(Source)).FTarget;
			FWeight = ((TElDNSServiceLocationRecord)(Source)).FWeight;
		}
	}

	protected int calcRData()
	{
		int result;

		// Size is the target's length plus 2, plus 6 bytes for priority, weight and port; for
		// target "a.b" that is 3 + 6 + 2 = 11.
		if (FTarget == null) 	result = 0; else 	result = FTarget.length();

		result = result + 6;
		return result + 2;
	}

	public TElDNSServiceLocationRecord()
	{
		super();
		FDomain = "";
		FPort = 0;
		FPriority = 0;
		FProtocol = "";
		FService = "";
		FTarget = "";
		FWeight = 0;
		// Going through setResourceType also fills the matching type code, which prepare writes.
		setResourceType(TSBDNSResourceType.dnsServiceLocation);
	}

	public void read(byte[] Buffer, short[] Offset)
	{
		try {
			String Temp;
			int P;

			short[] ReadOffset = {Offset[0]};
			super.read(Buffer, ReadOffset);
			Offset[0] = ReadOffset[0];
			// The name parts are cleared first, so a parse that throws or stops early leaves no
			// service, protocol or domain from an earlier read.
			FDomain = "";
			FProtocol = "";
			FService = "";

			// The owner name must look like _SERVICE._PROTOCOL.DOMAIN.NAME
			if ((FName == null ? 0 : FName.length()) < 2 || (FName.charAt(0) != '_'))
			
				throw new EElDNSSECError(SBStrUtils.format("Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", new Object[]{FName}), 42813);
			

			Temp = (String)(FName);
			// The first label, after its underscore and up to the first dot, becomes the service;
			// what follows the dot must again start with an underscore.
			P = SBStrUtils.stringIndexOf(Temp, '.');
			// Without any dot the whole name becomes the service and nothing else is parsed, so
			// priority, weight, port and target keep their earlier values.
			if (P >= 1)
			{
				FService = SBStrUtils.stringSubstring(Temp, 2, P - 1 - 1);
				Temp = SBStrUtils.stringRemove(Temp, 1, P);
			
				if ((Temp == null ? 0 : Temp.length()) < 2 || (Temp.charAt(0) != '_'))
				
					throw new EElDNSSECError(SBStrUtils.format("Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", new Object[]{FName}), 42813);
				

				P = SBStrUtils.stringIndexOf(Temp, '.');
				// Without a second dot the rest becomes the protocol and the RDATA is not decoded
				// either.
				if (P >= 1)
				{
					FProtocol = SBStrUtils.stringSubstring(Temp, 2, P - 1 - 1);
					Temp = SBStrUtils.stringRemove(Temp, 1, P);
					FDomain = Temp;
					String[] TempRef = {Temp};
					SBUtils.releaseString(TempRef);

					// RDATA: priority, weight, port (16 bits each), then the target name
					P = 0;
					// FData holds just the RDATA after the base read, so the fields start at
					// offset 0; bytes 00 0A 00 05 01 BB give priority 10, weight 5 and port 443,
					// and the target name starts at offset 6.
					FPriority = (short)(SBUtils.swapUInt16(FData, P) & 0xffff);
					P += 2;
					FWeight = (short)(SBUtils.swapUInt16(FData, P) & 0xffff);
					P += 2;
					FPort = (short)(SBUtils.swapUInt16(FData, P) & 0xffff);
					P += 2;
					short[] Offs = {(short)(P & 0xffff)};
					FTarget = SBDNSSECUtils.readDomainName(FData, Offs);
				}
				else
				
					FProtocol = Temp;
				
			}
			else
			
				FService = Temp;
		} catch (Throwable thrown) {
			throw rethrow(thrown);
		}
	}

	/**
	 * Writes the fields in the same order read decodes them, advancing the shared Index; the byte
	 * counts here must agree with calcRData, since prepare sized the buffer from it.
	 */
	protected void saveRData(byte[][] Buffer, int[] Index)
	{
		short Temp;

		Temp = (short)(FPriority);
		SBUtils.swapUInt16(Temp, Buffer, Index);
		Temp = (short)(FWeight);
		SBUtils.swapUInt16(Temp, Buffer, Index);
		Temp = (short)(FPort);
		SBUtils.swapUInt16(Temp, Buffer, Index);

		SBDNSSECUtils.writeDomainName(FTarget, Buffer, Index);
	}

	public String getDomain()
	{
		String result;
		result = FDomain;
		return result;
	}

	public short getPort()
	{
		short result;

		result = FPort;
		return result;
	}

	public short getPriority()
	{
		short result;

		result = FPriority;
		return result;
	}

	public String getProtocol()
	{
		String result;
		result = FProtocol;
		return result;
	}

	public String getService()
	{
		String result;
		result = FService;
		return result;
	}

	public String getTarget()
	{
		String result;
		result = FTarget;
		return result;
	}

	public short getWeight()
	{
		short result;
		result = FWeight;
		return result;
	}

	public void setDomain(String domain)
	{
		FDomain = domain;
	}

	public void setPort(short port)
	{
		int value;

		// The mask and cast keep the same 16 bits, so ports above 32767 are stored as negative
		// shorts; callers mask the getter's result with 0xffff to read 65535 rather than -1.
		value = port & 0xffff;
		FPort = (short)(value);
	}

	public void setPriority(short priority)
	{
		int value;

		value = priority & 0xffff;
		FPriority = (short)(value);
	}

	public void setProtocol(String protocol)
	{
		FProtocol = protocol;
	}

	public void setService(String service)
	{
		FService = service;
	}

	public void setTarget(String target)
	{
		FTarget = target;
	}

	public void setWeight(short weight)
	{
		int value;

		value = weight & 0xffff;
		FWeight = (short)(value);
	}

	public static TElDNSServiceLocationRecord create__fpcvirtualclassmethod__(Class<?> aClass)
	{
		TElDNSServiceLocationRecord result;
		result = new TElDNSServiceLocationRecord();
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
		public final TElDNSServiceLocationRecord invoke() {
			return (TElDNSServiceLocationRecord)invokeObjectFunc(new Object[0]);
		}
	}

	// Calls create__fpcvirtualclassmethod__ of the given class, looked up by name
	public static TElDNSServiceLocationRecord create(Class<?> aClass)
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
