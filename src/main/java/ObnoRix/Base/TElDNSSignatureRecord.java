/*
 * Models a DNSSEC signature (RRSIG) record and converts between its fields and the raw record data
 * in FData. read lets the base class consume the record, then splits FData at fixed offsets into
 * the covered type, algorithm, labels, TTL, expiry, inception and key tag, followed by the signer
 * name and the signature bytes. prepare rebuilds FData from the fields in the same order. validate
 * checks the algorithm, the signer, the label count and the validity window against the current
 * UTC time. The covered type and the covered code are kept in step by their setters. create builds
 * instances through a reflective call of a static factory.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElDNSSignatureRecord extends TElDNSResourceRecord 
{
    protected byte FAlgorithm;
    protected short FCoveredCode;
    /**
     * Mirrors FCoveredCode as an enum; setCoveredCode and setCoveredType always update both
     * together.
     */
    protected TSBDNSResourceType FCoveredType;
    protected Date FExpiration;
    protected Date FInception;
    protected short FKeyTag;
    protected byte FLabels;
    protected int FOriginalTTL;
    protected byte []  FSignature;
    protected String FSigner;

    @Override
    public void assign(TElDNSResourceRecord Source)
    {
        // Base fields are always copied. The signature fields are copied only when Source is also
        // a signature record; the signature bytes are cloned, while the two Date objects are
        // shared with Source.
        super.assign(Source);
        if (Source instanceof TElDNSSignatureRecord)
        {
            FAlgorithm = ((TElDNSSignatureRecord)Source).FAlgorithm;
            FCoveredCode = ((TElDNSSignatureRecord)Source).FCoveredCode;
            FCoveredType = ((TElDNSSignatureRecord)Source).FCoveredType;
            FExpiration = ((TElDNSSignatureRecord)Source).FExpiration;
            FInception = ((TElDNSSignatureRecord)Source).FInception;
            FKeyTag = ((TElDNSSignatureRecord)Source).FKeyTag;
            FLabels = ((TElDNSSignatureRecord)Source).FLabels;
            FOriginalTTL = ((TElDNSSignatureRecord)Source).FOriginalTTL;
            FSignature = SBUtils.cloneArray(((TElDNSSignatureRecord)Source).FSignature);
            FSigner = ((TElDNSSignatureRecord)Source).FSigner;
        }
    }

    /**
     * Both dates start at the Unix epoch and the signature starts empty, so a fresh record fails
     * validate as expired.
     */
    public TElDNSSignatureRecord()
    {
        FAlgorithm = 0;
        FCoveredCode = 0;
        FCoveredType = TSBDNSResourceType.dnsUnknownResource;
        FExpiration = new Date(0);
        FInception = new Date(0);
        FKeyTag = 0;
        FLabels = 0;
        FOriginalTTL = 0;
        // setLength works on a one-element box so it can replace the array reference, which is
        // then read back into the field.
        byte[][] FSignatureRef = new byte[1][];
        system.fpc_initialize_array_dynarr(FSignatureRef, 0);
        FSignatureRef[0] = FSignature;
        SBUtils.setLength(FSignatureRef, 0);
        FSignature = FSignatureRef[0];
        FSigner = "";
        setResourceType(TSBDNSResourceType.dnsSignature);
    }

    /**
     * The length is the signer string length plus 18 fixed bytes plus 2 more. For "example.com"
     * that is 11 + 18 = 29, and the buffer is 31 bytes. Fields are written at the same offsets
     * read uses, ending with the signer name.
     */
    @Override
    public void prepare(String CanonicalName,  int AOriginalTTL)
    {
        int L = FSigner == null ? 0 : FSigner.length();
        L += 2 + /*algorithm*/1 + /*labels*/1 + /*original TTL*/4 + /*expiration*/4
            + /*inception*/4 + /*keytag*/2;

        int P =  L;
        P += 2; /*domain name length*/
        byte[][] FDataRef = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef, 0);
        FDataRef[0] = FData;
        SBUtils.setLength(FDataRef, P);
        FData = FDataRef[0];

        P = 0;
    
        // Each write helper stores its value at P and advances P through the PRef box; the local P
        // is refreshed after every call.
        short T16 = FCoveredCode;
        byte[][] FDataRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef1, 0);
        FDataRef1[0] = FData;
        int[] PRef = {P};
        SBUtils.swapUInt16(T16, FDataRef1, PRef);
        FData = FDataRef1[0];
        P = PRef[0];

        FData[P] = (byte)FAlgorithm;
        P++;

        FData[P] = (byte)FLabels;
        P++;

        int T32 = FOriginalTTL;
        byte[][] FDataRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef2, 0);
        FDataRef2[0] = FData;
        PRef = new int[]{P};
        SBUtils.swapUInt32(T32, FDataRef2, PRef);
        FData = FDataRef2[0];
        P = PRef[0];

        // Dates are written as 32-bit Unix seconds; the int cast keeps only the low 32 bits, and
        // read undoes it by masking with 0xffffffffL.
        T32 = (int)SBUtils.dateTimeToUnixTime(FExpiration);
        byte[][] FDataRef3 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef3, 0);
        FDataRef3[0] = FData;
        PRef = new int[]{P};
        SBUtils.swapUInt32(T32, FDataRef3, PRef);
        FData = FDataRef3[0];
        P = PRef[0];

        T32 = (int)SBUtils.dateTimeToUnixTime(FInception);
        byte[][] FDataRef4 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef4, 0);
        FDataRef4[0] = FData;
        PRef = new int[]{P};
        SBUtils.swapUInt32(T32, FDataRef4, PRef);
        FData = FDataRef4[0];
        P = PRef[0];

        T16 = FKeyTag;
        byte[][] FDataRef5 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef5, 0);
        FDataRef5[0] = FData;
        PRef = new int[]{P};
        SBUtils.swapUInt16(T16, FDataRef5, PRef);
        FData = FDataRef5[0];
        P = PRef[0];

        String st = FSigner;
        byte[][] FDataRef6 = new byte[1][];
        system.fpc_initialize_array_dynarr(FDataRef6, 0);
        FDataRef6[0] = FData;
        PRef = new int[]{P};
        SBDNSSECUtils.writeDomainName(st, FDataRef6, PRef);
        FData = FDataRef6[0];
        P = PRef[0];
    }

    @Override
    public void read(byte []  Buffer,  short[] Offset)
    {
        try
        {
            // The base read advances the offset through a local box, and the new position is
            // handed back to the caller through Offset.
            short localOffset = (short)(Offset[0] & 0xffff);
            short[] localOffsetRef = new short[]{localOffset};
            super.read(Buffer, localOffsetRef);
            Offset[0] = (short)(localOffsetRef[0] & 0xffff);

            // The fixed part is 2+1+1+4+4+4+2 = 18 bytes, so at least 19 bytes are needed to hold
            // the fixed fields plus at least one byte of signer name.
            if ((0 + (FData==null ? 0 :FData.length)) < 19)
            {
                throw new EElDNSSECError(SBStrUtils.format("Invalid Signature (RRSIG) record data size: %d" +
                    " (expected at least 19 bytes)", new Object[] { Integer.valueOf(0 + (FData==null ? 0 :FData.length)) }),
                    42811);
            }

            // setCoveredCode is used so FCoveredType is derived from the same value.
            setCoveredCode((short)SBUtils.swapUInt16(FData, 0));
            FAlgorithm = (byte)(FData[2] & 0xff);
            FLabels = (byte)(FData[3] & 0xff);
            FOriginalTTL = SBUtils.swapUInt32(FData, 4);
            // Both timestamps are read as unsigned 32-bit seconds, so values above 2^31 are not
            // taken as negative.
            FExpiration = SBUtils.unixTimeToDateTime(SBUtils.swapUInt32(FData, 8) & 0xffffffffL);
            FInception = SBUtils.unixTimeToDateTime(SBUtils.swapUInt32(FData, 12) & 0xffffffffL);
            FKeyTag = (short)SBUtils.swapUInt16(FData, 16);

            // The signer name starts right after the fixed fields at 18, and readDomainName moves
            // LRef past it. Everything after that is the signature: with 100 bytes of data and a
            // name ending at 31, 69 bytes are copied.
            int L = 18;
            short[] LRef = new short[]{(short)L};
            String signerRef = SBDNSSECUtils.readDomainName(FData, LRef);
            L = LRef[0] & 0xffff;
            FSigner = signerRef;

            byte [][] FSignatureRef = new byte[1][];
            system.fpc_initialize_array_dynarr(FSignatureRef, 0);
            FSignatureRef[0] = FSignature;
            SBUtils.setLength(FSignatureRef, (0 + (FData==null ? 0 :FData.length)) - L);
            FSignature = FSignatureRef[0];

            SBUtils.sbMove(FData, L, FSignature, 0, (0 + (FSignature==null ? 0 :FSignature.length)));
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public final void setCoveredCode( short AValue)
    {
        // Compared as unsigned 16-bit values; when the code is unchanged, the covered type is not
        // recomputed.
        int Value = AValue & 0xffff;
        if ((int)(FCoveredCode & 0xffff) != Value)
        {
            FCoveredType = SBDNSSECUtils.resourceCodeToType((short)Value);
            FCoveredCode = (short)Value;
        }
    }

    public final void setCoveredType(TSBDNSResourceType AValue)
    {
        // Enum values are compared by identity; the code is looked up only when the type actually
        // changes.
        if (!(AValue==FCoveredType))
        {
            FCoveredCode = (short)(SBDNSSECUtils.resourceTypeToCode(AValue) & 0xffff);
            FCoveredType = AValue;
        }
    }

    public final void setSignature(byte []  V)
    {
        // A clone, so later changes to the caller's array do not reach the record; getSignature,
        // by contrast, returns the stored array itself.
        FSignature = SBUtils.cloneArray(V);
    }

    /**
     * Returns 0 when every check passes, otherwise the code of the first failing check in this
     * order: algorithm, signer, labels, expiry, inception. For example, Labels 3 on a name with 2
     * labels returns 42770.
     */
    public final int validate()
    {
        int Result = 0;

       // The algorithm is masked to 0..255 before the set lookup.
       if (!SupportedAlgorithms.contains((int)FAlgorithm & 0xff)) {
         Result = /*SB_DNSSEC_ERROR_ALGORITHMNOTSUPPORTED*/ 42773;
         return Result;
       }

      // The record name must be a subdomain of the signer.
      if (!SBDNSSECUtils.isSubdomain(getName(), getSigner())) {
        Result = /*SB_DNSSEC_ERROR_INVALIDRRSIGFIELD*/ 42770;
        return Result;
      }

      if ((getLabels() & 0xff) > SBDNSSECUtils.labelCount(getName()))

      {
        Result = /*SB_DNSSEC_ERROR_INVALIDRRSIGFIELD*/ 42770;
        return Result;
      }

      // Both dates are compared with the current UTC time as OLE Automation date numbers.
      Date dt = SBUtils.utcNow();

      if (SBUtils.dateTimeToOADate(getExpiration()) < SBUtils.dateTimeToOADate(dt))
      {
          Result = /*SB_DNSSEC_ERROR_EXPIRED*/ 42771;
          return Result;
      }

      if (SBUtils.dateTimeToOADate(getInception()) > SBUtils.dateTimeToOADate(dt))
      {
          Result = /*SB_DNSSEC_ERROR_NOTYETEFFECTIVE*/ 42772;
          return Result;
      }

      return Result;
       
    }

    static public TElDNSSignatureRecord create(Class<?> cl)
    {
        // Wraps cl and the factory method name in a VirtualClassMethodPv and invokes it with no
        // arguments, casting the result.
        VirtualClassMethodPv m = new VirtualClassMethodPv(cl, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
        return (TElDNSSignatureRecord)((VirtualClassMethodPv)m).invoke();
    }
    static public TElDNSSignatureRecord create__fpcvirtualclassmethod__(Class<?> cl)
    {
        TElDNSSignatureRecord result = new TElDNSSignatureRecord();
        return result;
    }

    static public void fpc_init_typed_consts_helper()
    {}

    /**
     * The set of algorithm numbers validate accepts; it is filled in the static block below, which
     * runs after this initializer because it comes later in the class.
     */
    static FpcBitSet SupportedAlgorithms = new FpcBitSet();

    static {
        system.fpc_bitset_copy(system.fpc_bitset_from_string("\u57a0"), SupportedAlgorithms);
        fpc_init_typed_consts_helper();
    }


    public byte getAlgorithm()
    {
        return FAlgorithm;
    }
    public short getCoveredCode()
    {
        return FCoveredCode;
    }
    public TSBDNSResourceType getCoveredType()
    {
        return FCoveredType;
    }
    public Date getExpiration()
    {
        return FExpiration;
    }
    public Date getInception()
    {
        return FInception;
    }
    public short getKeyTag()
    {
        return FKeyTag;
    }
    public byte getLabels()
    {
        return FLabels;
    }
    public int getOriginalTTL()
    {
        return FOriginalTTL;
    }
    public byte []  getSignature()
    {
        return FSignature;
    }
    public String getSigner()
    {
        return FSigner;
    }
    public void setAlgorithm(byte value)
    {
        FAlgorithm = (byte)value;
    }
    public void setExpiration(Date value)
    {
        FExpiration = value;
    }
    public void setInception(Date value)
    {
        FInception = value;
    }
    public void setKeyTag(short value)
    {
        FKeyTag = (short)value;
    }
    public void setLabels(byte value)
    {
        FLabels = (byte)value;
    }
    public void setOriginalTTL( int value)
    {
        FOriginalTTL = value;
    }
    public void setSigner(String value)
    {
        FSigner = value;
    }

    // Rethrows any throwable without having to declare it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

    // Calls a virtual class method by reflection
    private static final class VirtualClassMethodPv extends FpcBaseProcVarType
    {
        public VirtualClassMethodPv()
        {}

        public VirtualClassMethodPv(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public VirtualClassMethodPv(TMethod meth)
        {
            super(meth);
        }

        /**
         * Calls the bound method with an empty argument array and casts what it returns to a
         * signature record.
         */
        public final TElDNSSignatureRecord invoke()
        {
            TElDNSSignatureRecord result = (TElDNSSignatureRecord)invokeObjectFunc(new Object[0]);
            return result;
        }
    }

}
