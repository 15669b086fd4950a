/*
 * Holds one DNS question: a name, a 16-bit resource type code and the matching resource type, kept
 * in step by setResourceCode and setResourceType. read parses the name, type code and class from a
 * buffer at an in/out offset and accepts only class 1. write emits the name as length-prefixed
 * labels, then the type code and class 1 as two bytes each. A type with ordinal 6 is written
 * through writeAddress, which reverses IPv4 labels and appends the IN-ADDR.ARPA suffix; all other
 * types go through writeDomain.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDNSQuestion extends TObject
{
    /**
     * Wire type code. setResourceCode and setResourceType update it together with FType, while
     * assign copies both as they are.
     */
    short FCode = 0;
    String FName = SBStrUtils.EmptyString;
    TSBDNSResourceType FType = TSBDNSResourceType.dnsUnknownResource;

    static
    {
        fpc_init_typed_consts_helper();
    }

    public void assign(TElDNSQuestion Source)
    {
        FCode = (short)(Source.FCode & 0xFFFF & 0xFFFF);
        // Copies the name reference and the type directly, so no code-to-type mapping is rerun.
        FName = Source.FName;
        FType = Source.FType;
    }

    public void read(byte[] Buffer, short[] Offset)
    {
        try
        {
            // Each bounds check comes before the read at the current offset. readDomainName
            // advances the offset past the encoded name.
            SBDNSSECUtils.checkBufferBounds(Buffer, Offset[0]);
            short[] nameOffset = {Offset[0]};
            String S = SBDNSSECUtils.readDomainName(Buffer, nameOffset);
            Offset[0] = nameOffset[0];
            FName = S;
            SBDNSSECUtils.checkBufferBounds(Buffer, Offset[0]);
            // setResourceCode also maps the code to FType. Offset is a short used unsigned through
            // & 0xFFFF, so positions up to 65535 are covered.
            setResourceCode((short)(SBUtils.swapUInt16(Buffer, Offset[0] & 0xFFFF) & 0xFFFF));
            Offset[0] = (short)((Offset[0] & 0xFFFF) + 2);
            SBDNSSECUtils.checkBufferBounds(Buffer, Offset[0]);
            int questionClass = SBUtils.swapUInt16(Buffer, Offset[0] & 0xFFFF) & 0xFFFF;
            // Only class 1 is accepted. Any other value raises error 42805, and Offset[0] is left
            // pointing at the class field.
            if (questionClass != 1)
                throw new EElDNSSECError(SBStrUtils.format("Unknown question class: %d (0x%0:.4x)",
                        new Object[]{Integer.valueOf(questionClass)}), 42805);
            Offset[0] = (short)((Offset[0] & 0xFFFF) + 2);
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public final void setResourceCode(short Code)
    {
        // When the code is unchanged this returns without remapping, so FType keeps its current
        // value.
        int Value = (Code & 0xFFFF);
        if ((FCode & 0xFFFF) != Value)
        {
            FCode = (short)Value;
            FType = SBDNSSECUtils.resourceCodeToType((short)Value);
        }
    }

    public final void setResourceType(TSBDNSResourceType Value)
    {
        if (Value.fpcOrdinal() != FType.fpcOrdinal())
        {
            FType = Value;
            // Ordinal 0 maps to code 0 instead of going through resourceTypeToCode.
            if (Value.fpcOrdinal() != 0)
            {
                FCode = (short)(SBDNSSECUtils.resourceTypeToCode(Value) & 0xFFFF);
            }
            else
            {
                FCode = 0;
            }
        }
    }

    public void write(TElStream Stream)
    {
        // Holder array that swapUInt16 fills for each 2-byte field; it is released at the end.
        byte[][] Buffer = {SBUtils.emptyArray()};
        // the resource type with ordinal 6 carries an address as its name
        if (FType.fpcOrdinal() != 6)
        {
            writeDomain(Stream);
        }
        else
        {
            writeAddress(Stream);
        }
        // After the name come the type code and then class 1, each 2 bytes, matching the layout
        // read expects.
        SBUtils.swapUInt16((short)(FCode & 0xFFFF), Buffer);
        Stream.write(Buffer[0], 0, 2);
        SBUtils.swapUInt16((short)1, Buffer);
        Stream.write(Buffer[0], 0, 2);
        SBUtils.releaseArray(Buffer);
    }

    protected void writeAddress(TElStream Stream)
    {
        // A ':' or an '.IP6.' or '.ip6.' match at position 1 or later selects the IPv6 path. Every
        // other name is written as IPv4.
        if (((SBStrUtils.stringIndexOf(FName, ':') >= 1) || (SBStrUtils.stringIndexOf(FName, ".IP6.") >= 1)) ||
         (SBStrUtils.stringIndexOf(FName, ".ip6.") >= 1))
            writeIPv6Address(Stream);
        else
            writeIPv4Address(Stream);
    }

    protected void writeDomain(TElStream Stream)
    {
        byte[] Buffer;
        int Index = 0;
        int MaxIdx = 0;
        byte[][] Tmp = {new byte[0]};
        short Len;
        // An empty or null name skips the label loop and writes only the terminating zero byte.
        if ((FName != null ? FName.length() : 0) > 0)
        {
            Buffer = SBUtils.bytesOfString(FName);
            Index = 0;
            MaxIdx = (Buffer != null ? Buffer.length : 0);
            do
            {
                {
                    // Scans to the next byte 46 or the end, and the span becomes one label with
                    // its length prefix. Example: "a.bc" writes 1,'a' and then 2,'bc', and the
                    // loop stops once Index (5) reaches MaxIdx (4) or beyond.
                    int i = Index;
                    while ((i < MaxIdx) && ((Buffer[i] & 0xFF) != 46))
                        i++;
                    Len = (short)((i - Index) & 0xFF);
                    SBUtils.setLength(Tmp, 1);
                    Tmp[0][0] = (byte)Len;
                    Stream.write(Tmp[0], 0, 1);
                    Stream.write(Buffer, Index, Len);
                    Index = i + 1;
                }

            }
            while (!(MaxIdx <= Index));
            SBUtils.releaseArray(new byte[][]{Buffer});
        }
        Len = 0;

        SBUtils.setLength(Tmp, 1);
        Tmp[0][0] = (byte)Len;
        // A single zero byte ends the name.
        Stream.write(new byte[]{(byte)Len}, 0, 1);
    }

    protected void writeIPv4Address(TElStream Stream)
    {
        short Len;
        byte[] Buffer;
        byte[][] InAddrArpaBin = {new byte[0]};
        byte[][] Tmp = {new byte[0]};
        SBUtils.setLength(InAddrArpaBin, 13);
        // "IN-ADDR" and "ARPA" as length-prefixed labels
        InAddrArpaBin[0][0] = 7;
        InAddrArpaBin[0][1] = 73;
        InAddrArpaBin[0][2] = 78;
        InAddrArpaBin[0][3] = 45;
        InAddrArpaBin[0][4] = 65;
        InAddrArpaBin[0][5] = 68;
        InAddrArpaBin[0][6] = 68;
        InAddrArpaBin[0][7] = 82;
        InAddrArpaBin[0][8] = 4;
        InAddrArpaBin[0][9] = 65;
        InAddrArpaBin[0][10] = 82;
        InAddrArpaBin[0][11] = 80;
        InAddrArpaBin[0][12] = 65;
        // A name that already contains the suffix in all lower or all upper case, at position 1 or
        // later, is handed unchanged to writeDomain.
        if ((SBStrUtils.stringIndexOf(FName, ".in-addr.arpa") < 1) &&
         (SBStrUtils.stringIndexOf(FName, SBStrUtils.upperCase(".in-addr.arpa")) < 1))
        {
            if ((FName != null ? FName.length() : 0) > 0)
            {
                Buffer = SBUtils.bytesOfString(FName);
                int Idx1 = (Buffer != null ? Buffer.length : 0) - 1;
                int x;
                // labels are written in reverse order
                do
                {
                    {
                        x = Idx1;
                        while ((x >= 0) && ((Buffer[x] & 0xFF) != 46))
                            x--;
                        Len = (short)((Idx1 - x) & 0xFF);
                        SBUtils.setLength(Tmp, 1);
                        Tmp[0][0] = (byte)Len;
                        Stream.write(new byte[]{(byte)Len}, 0, 1);
                        Stream.write(Buffer, x + 1, Len);
                        Idx1 = x - 1;
                    }

                }
                while (!(x < 0));
                SBUtils.releaseArray(new byte[][]{Buffer});
                // The fixed 13-byte suffix follows the reversed labels and is written only for a
                // non-empty name.
                Stream.write(InAddrArpaBin[0], 0, 13);
            }
            Len = 0;
            SBUtils.setLength(Tmp, 1);
            Tmp[0][0] = (byte)Len;
            // The terminating zero byte is written whether or not the name was empty.
            Stream.write(new byte[]{(byte)Len}, 0, 1);
        }
        else
        {
            writeDomain(Stream);
        }
    }

    protected void writeIPv6Address(TElStream Stream)
    {
        try
        {
            throw new EObnoRixError("Not implemented");
        }
        catch (Throwable e)
        {
            throw rethrow(e);
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public String getName()
    {
        return FName;
    }

    public short getResourceCode()
    {
        return FCode;
    }

    public TSBDNSResourceType getResourceType()
    {
        return FType;
    }

    public void setName(String Value)
    {
        FName = Value;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }
}
