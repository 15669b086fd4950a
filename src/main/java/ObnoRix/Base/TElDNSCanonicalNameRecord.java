/*
 * Represents a DNS record whose data is a single domain name, layered on TElDNSResourceRecord: the
 * parent handles the common record fields and this class adds the name. read parses the name out
 * of a wire buffer, saveRData writes it back, calcRData sizes it, and assign copies it between
 * records. Instances come from the constructor or from create, which dispatches through a
 * procedural-variable wrapper.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * <p> DNS resource record that holds a canonical host name. </p>
 */
public class TElDNSCanonicalNameRecord extends TElDNSResourceRecord
{
    /**
     * Starts as SBStrUtils.EmptyString; setDomain may store null, which calcRData counts as length
     * 0.
     */
    protected String FDomain = SBStrUtils.EmptyString;


    static {
        fpc_init_typed_consts_helper();
    }
    
    public TElDNSCanonicalNameRecord()
    {
        super();
        // The type is fixed here, so every instance reports dnsCanonicalName without the caller
        // setting it.
        setResourceType(TSBDNSResourceType.dnsCanonicalName);
    }


    
    public void assign(TElDNSResourceRecord Source)
    {
        super.assign(Source);
        // The name is copied only when the source is also a canonical-name record; from any other
        // record type only what super.assign handles is taken.
        if (Source instanceof TElDNSCanonicalNameRecord)
        {
            FDomain = ((TElDNSCanonicalNameRecord) Source).FDomain;
        }
    }

    protected int calcRData()
    {
        // Size is the string length plus 2, e.g. "a.example" (9 characters) gives 11, and a null
        // name gives 2.
        return (FDomain == null ? 0 : FDomain.length()) + 2;
    }

    public void read(byte[] Buffer, short[] Offset)
    {
        String _domain;
        int SaveOffset;
        // The position is captured before super.read moves Offset, and masked to 0..65535 because
        // Java short is signed.
        SaveOffset = Offset[0] & 0xFFFF;
        super.read(Buffer, Offset);
        // the domain name follows the 2-byte RDATA length
        SaveOffset += 2;
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) SaveOffset);
        // The name is read through a fresh one-element holder, so the caller's Offset keeps the
        // position super.read left and is not moved past the name.
        _domain = SBDNSSECUtils.readDomainName(Buffer, new short[]{(short) SaveOffset});
        FDomain = _domain;
    }

    protected void saveRData(byte[][] Buffer, int[] Index)
    {
        SBDNSSECUtils.writeDomainName(FDomain, Buffer, Index);
    }

    /**
     * Binds the wrapper to class c and the method name create__fpcvirtualclassmethod__ with a
     * Class parameter, then returns the object it yields, cast to this class.
     */
    public static TElDNSCanonicalNameRecord create(Class<?> c)
    {
        __fpc_virtualclassmethod_pv_t158 procVar
                = new __fpc_virtualclassmethod_pv_t158();
        TElDNSCanonicalNameRecord result;
        procVar = new __fpc_virtualclassmethod_pv_t158(c, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class});
        result = procVar.invoke();
        return result;
    }

    public static TElDNSCanonicalNameRecord create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElDNSCanonicalNameRecord result;
        result = new TElDNSCanonicalNameRecord();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    /**
     * <p> Returns/sets a canonical host name associated with the record. </p>
     */
    public String getDomain()
    {
        return FDomain;
    }

    public void setDomain(String value)
    {
        FDomain = value;
    }

    /**
     * Wrapper whose invoke calls the bound method with an empty argument array and casts the
     * result to TElDNSCanonicalNameRecord.
     */
    private static final class __fpc_virtualclassmethod_pv_t158 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t158()
        {
            super();
        }

        public __fpc_virtualclassmethod_pv_t158(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t158(TMethod meth)
        {
            super(meth);
        }

        public final TElDNSCanonicalNameRecord invoke()
        {
            TElDNSCanonicalNameRecord result;
            result = (TElDNSCanonicalNameRecord) invokeObjectFunc(new Object[]{});
            return result;
        }
    }
}
