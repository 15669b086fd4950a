package ObnoRix.Base;

import org.freepascal.rtl.FpcBitSet;
import org.freepascal.rtl.system;

/**
 * The entry of the charset framework: creates charsets by name from the registry of
 * SBChSConvBase, holds the string stream pools of TPlConverter and the UTF-7/UTF-8 tables.
 */
public final class SBChSConv
{
    /** The Base64 alphabet of UTF-7 (RFC 2152). */
    public static final char[] Base64Chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** The characters UTF-7 writes directly: RFC 2152 set D, space, TAB, CR and LF. */
    public static final FpcBitSet DirectSet = system.fpc_bitset_from_string("\u0064\u0000\u81cf\uffe1\u7fff\uffe0\u7fff\uffe0\u0000\u0000\u0000\u0000\u0000\u0000\u0000\u0000");

    /** The lead byte of a UTF-8 sequence of 1..6 bytes (by its length). */
    public static final byte[] UT8LeadBytes = new byte[] { 0, 0, (byte)0xC0, (byte)0xE0, (byte)0xF0, (byte)0xF8, (byte)0xFC };

    /** The payload bits of such a lead byte. */
    public static final byte[] UT8LeadMasks = new byte[] { 0, 0x7F, 0x1F, 0x0F, 0x07, 0x03, 0x01 };

    /** The lowest code point that takes a UTF-8 sequence of 1..6 bytes. */
    public static final int[] UTF8Ranges = new int[] { 0, 0, 0x80, 0x800, 0x10000, 0x200000, 0x4000000 };

    static TPlAnsiStringStreamPool AnsiStringStreamPool;

    static TPlWideStringStreamPool WideStringStreamPool;

    static boolean bIsInit = false;

    public static final void initialize()
    {
        if (bIsInit)
            return;
        bIsInit = true;
        SBChSConvBase.initialize();
        AnsiStringStreamPool = new TPlAnsiStringStreamPool();
        WideStringStreamPool = new TPlWideStringStreamPool();
    }

    /** Registers the charsets of the single-byte, Unicode and CJK units. */
    public static final void initCharsets()
    {
        initialize();
        SBChSConvCharsets.initialize();
        SBChSCJK.initialize();
    }

    /** A new charset for one of the registered aliases (case-insensitive), or null. */
    public static final IPlCharset createCharset(String Name)
    {
        initCharsets();
        TPlCharsetInfo Info = SBChSConvBase.findCharset(Name);
        if (Info == null)
            return null;
        if (Info.getCreateProc() != null)
            return Info.getCreateProc().invoke(Info.fHandle);
        return TPlCharset.create(Info.fHandle);
    }

    public static final String getSystemDefaultCharsetName()
    {
        return java.nio.charset.Charset.defaultCharset().name();
    }

    public static final TPlAnsiStringStreamPool getAnsiStringStreamPool()
    {
        initialize();
        return AnsiStringStreamPool;
    }

    public static final TPlWideStringStreamPool getWideStringStreamPool()
    {
        initialize();
        return WideStringStreamPool;
    }

    public static final int swapLong(int Value)
    {
        return Integer.reverseBytes(Value);
    }

    public static final short swapWord(short Value)
    {
        return Short.reverseBytes(Value);
    }
}
