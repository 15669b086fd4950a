/*
 * Holds a set of message-level extension options: an enabled switch, a 16-bit flags word, a
 * payload size, a response code and an 8-bit version. Values arrive through the setters, through
 * clear, or through assign, which copies from either another instance or a TElDNSExtensionsRecord.
 * The top bit (0x8000) of the flags word is the DNSSEC OK switch that getDNSSECOK and setDNSSECOK
 * read and write. Instances are built through create, which goes through a reflective holder to
 * create__fpcvirtualclassmethod__.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSMessageExtensions extends TObject {
    protected boolean FEnabled;
    protected short FFlags;
    protected short FPayloadSize;
    protected short FResponseCode;
    protected byte FVersion;


    public void assign(TObject Source) {
        // Any other source type, including null, leaves every field untouched, while a record
        // source always sets Enabled to true.
        if (!(Source instanceof TElDNSMessageExtensions)) {
            if (Source instanceof TElDNSExtensionsRecord) {
                FEnabled = true;
                FFlags = (short) (((TElDNSExtensionsRecord) Source).getFlags() & '\uFFFF');
                FPayloadSize = (short) (((TElDNSExtensionsRecord) Source).getPayloadSize() & '\uFFFF');
                FResponseCode = (short) (((TElDNSExtensionsRecord) Source).getResponseCode() & '\uFFFF');
                FVersion = (byte) (((TElDNSExtensionsRecord) Source).getVersion() & '\u00FF');
            }
        } else {
            FEnabled = ((TElDNSMessageExtensions) Source).FEnabled;
            FFlags = (short) (((TElDNSMessageExtensions) Source).FFlags & '\uFFFF' & 0xffff);
            FPayloadSize = (short) (((TElDNSMessageExtensions) Source).FPayloadSize & '\uFFFF' & 0xffff);
            FResponseCode = (short) (((TElDNSMessageExtensions) Source).FResponseCode & '\uFFFF' & 0xffff);
            FVersion = (byte) (((TElDNSMessageExtensions) Source).FVersion & '\u00FF' & 0x00ff);
        }
    }


    public void clear() {
        FEnabled = false;
        FFlags = 0;
        FPayloadSize = 0;
        FResponseCode = 0;
        FVersion = 0;
    }


    /**
     * Tests only bit 0x8000, so flags 0x8001 give true and 0x7FFF give false.
     */
    public final boolean getDNSSECOK() {
        boolean result;
        if ((FFlags & '\uFFFF' & 0xffff & 0x8000 & '\uFFFF') == 0)
            result = false;
        else
            result = true;
        return result;
    }

    /**
     * Clearing ANDs with 0x7FFF and setting ORs in 0x8000, so the other fifteen flag bits are
     * kept.
     */
    public final void setDNSSECOK(boolean Value) {
        if (!Value)
            FFlags = (short) (FFlags & '\uFFFF' & 0xffff & 0x7FFF & '\uFFFF');
        else
            FFlags = (short) ((FFlags & '\uFFFF' & 0xffff | 0x8000) & '\uFFFF');
    }

    /**
     * Binds a holder to cls and the static create__fpcvirtualclassmethod__ taking a Class, copies
     * it into a fresh holder, then invokes it and casts the result.
     */
    @SuppressWarnings("UnusedDeclaration")
    public static TElDNSMessageExtensions create(Class<? extends TElDNSMessageExtensions> cls) {
        VirtualClassMethodHolder holder = new VirtualClassMethodHolder();
        (new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).fpcDeepCopy(holder);
        return holder.invoke();
    }

    /**
     * Ignores cls and returns a new base instance whose fields start false and zero.
     */
    public static TElDNSMessageExtensions create__fpcvirtualclassmethod__(Class<? extends TElDNSMessageExtensions> cls) {
        TElDNSMessageExtensions result = new TElDNSMessageExtensions();
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    public boolean getEnabled() {
        return FEnabled;
    }

    /**
     * Values are 16-bit patterns kept in a signed short, so a payload size of 0xFFFF comes back as
     * -1; mask with 0xFFFF for the unsigned value.
     */
    public short getFlags() {
        return (short) (FFlags & '\uFFFF' & 0xffff);
    }

    public short getPayloadSize() {
        return (short) (FPayloadSize & '\uFFFF' & 0xffff);
    }

    public short getResponseCode() {
        return (short) (FResponseCode & '\uFFFF' & 0xffff);
    }

    public byte getVersion() {
        return (byte) (FVersion & '\u00FF' & 0x00ff);
    }

    public void setEnabled(boolean value) {
        FEnabled = value;
    }

    public void setFlags(short flags) {
        int value = flags & '\uFFFF' & 0xffff;
        FFlags = (short) value;
    }

    public void setPayloadSize(short payloadSize) {
        int value = payloadSize & '\uFFFF' & 0xffff;
        FPayloadSize = (short) value;
    }

    public void setResponseCode(short responseCode) {
        int value = responseCode & '\uFFFF' & 0xffff;
        FResponseCode = (short) value;
    }

    public void setVersion(byte version) {
        short value = (short) (version & '\u00FF' & 0x00ff);
        FVersion = (byte) value;
    }
    
    /**
     * Typed wrapper whose invoke casts the object returned by the bound method to this class.
     */
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType {

        public VirtualClassMethodHolder() {
        }


        public VirtualClassMethodHolder(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodHolder(TMethod meth) {
            super(meth);
        }

        public final TElDNSMessageExtensions invoke() {
            return (TElDNSMessageExtensions) invokeObjectFunc(new Object[0]);
        }
    }


    static {
        // Runs the empty constant initializer once, when the class loads.
        fpc_init_typed_consts_helper();
    }
}
