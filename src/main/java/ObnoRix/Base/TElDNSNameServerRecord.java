/*
 * A resource record whose data is a single host name; the constructor types it dnsNameServer and
 * starts it with an empty name. read lets the superclass parse the record and then decodes the
 * name with readDomainName, while saveRData encodes it with writeDomainName. calcRData reports the
 * name length plus two. assign copies the base fields, and copies the name too when the source is
 * another record of this class.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSNameServerRecord extends TElDNSResourceRecord {
    protected String FHostName;


    public void assign(TElDNSResourceRecord Source) {
        super.assign(Source);

        if (Source instanceof TElDNSNameServerRecord) {
            FHostName = ((TElDNSNameServerRecord) Source).FHostName;
        }
    }


    protected int calcRData() {
        // A null name counts as zero and gives 2, and an 11-character name gives 13.
        return (FHostName == null ? 0 : FHostName.length()) + 2;
    }

    public TElDNSNameServerRecord() {
        super();
        FHostName = SBStrUtils.EmptyString;
        setResourceType(TSBDNSResourceType.dnsNameServer);
    }


    public void read(byte[] Buffer, short[] Offset) {
        String s;
        // Keeps the starting offset so the name is found at a fixed distance from it, however far
        // super.read moves Offset.
        int SaveOffset = Offset[0] & 0xffff & 0xffff;

        short[] offsetBox = {(short) (Offset[0] & '\uFFFF' & 0xffff)};
        super.read(Buffer, offsetBox);
        Offset[0] = (short) (offsetBox[0] & '\uFFFF' & 0xffff);

        // The addition runs before the mask, so the position wraps at 65536: 65535 plus 2 gives 1.
        SaveOffset = SaveOffset + 2 & 0xffff;
        SBDNSSECUtils.checkBufferBounds(Buffer, (short) SaveOffset);
        short[] offsetBox1 = {(short) SaveOffset};
        s = SBDNSSECUtils.readDomainName(Buffer, offsetBox1);
        // Offset as returned is where super.read left it, since the name read advances only its
        // own box.
        int index = offsetBox1[0] & '\uFFFF' & 0xffff;
        FHostName = s;
    }


    protected void saveRData(byte[][] Buffer, int[] Index) {
        byte[][] _Temp_Buffer;
        String s = FHostName;
        _Temp_Buffer = new byte[1][];
        system.fpc_initialize_array_dynarr(_Temp_Buffer, 0);
        _Temp_Buffer[0] = Buffer[0];
        // Buffer and Index are one-element boxes, and the array reference and index are copied
        // back after writing so the caller sees whatever writeDomainName changed.
        int[] indexBox = {Index[0]};

        SBDNSSECUtils.writeDomainName(s, _Temp_Buffer, indexBox);
        Buffer[0] = _Temp_Buffer[0];

        Index[0] = indexBox[0];
    }

    @SuppressWarnings("UnusedDeclaration")
    public static TElDNSNameServerRecord create(Class<?> cls) {
        VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
        (new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(holder);
        return holder.invoke();
    }

    public static TElDNSNameServerRecord create__fpcvirtualclassmethod__(Class<?> cls) {
        TElDNSNameServerRecord result = new TElDNSNameServerRecord();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public String getHostName() {
        return FHostName;
    }

    public void setHostName(String hostName) {
        FHostName = hostName;
    }
    
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {

        public VirtualClassMethodHolder() {
        }


        public VirtualClassMethodHolder(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodHolder(TMethod meth) {
            super(meth);
        }

        public final TElDNSNameServerRecord invoke() {
            return (TElDNSNameServerRecord) invokeObjectFunc(new Object[0]);
        }
    }


    static {
        fpc_init_typed_consts_helper();
    }
}
