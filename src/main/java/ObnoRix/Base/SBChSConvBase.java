/*
 * Keeps the list of charset classes and finds one by alias. It also holds the nil tables and the
 * lock that the charset classes share. initialize registers the two base charsets once.
 * registerCharset reads the names from a throwaway instance and swaps the class's entry into
 * Charsets. findCharset scans Charsets in registration order, so an earlier entry wins when two
 * share an alias. Every access to Charsets synchronizes on the list itself.
 */
package ObnoRix.Base;

import java.util.BitSet;

/**
 * The registry of the TPl* charsets and the tables they share: the nil conversion table, the
 * cache of loaded tables and the lock that guards loading them and building their back tables.
 */
public final class SBChSConvBase
{
    /** The empty table: loads nothing, so nothing but code point 0 converts through it. */
    public static final TPlConversionTable cNilConvTable = new TPlConversionTable();

    /** Marks a page without code points above U+FFFF; compared by reference. */
    public static final byte[] cNilHiBytes = new byte[0];

    /** Marks a page without prefix bytes; compared by reference. */
    public static final BitSet cNilPrefixes = new BitSet();

    /** Extra UCS-to-byte records of TPlASCII (see TPlTableCharset.getAdditionalFromUCS). */
    public static final TByteArrayConst ASCIIAdditionalFromUCS = new TByteArrayConst();

    /** Loaded conversion tables by charset resource ID (TPlConversionTableRef objects). */
    public static HashTable ConversionTablesHashTable;

    public static final TElCriticalSection BackGeneratorLock = new TElCriticalSection();

    /** The registered charsets, in the order of registration. */
    static final java.util.ArrayList<TPlCharsetInfo> Charsets = new java.util.ArrayList<TPlCharsetInfo>();

    static boolean bIsInit = false;

    /**
     * Runs when the class loads, so cNilConvTable has MaxDirectMapped set and its record
     * initialised before any code can reach it through this class.
     */
    static
    {
        cNilConvTable.MaxDirectMapped = -1;
        cNilConvTable.fpcInitializeRec();
    }

    public static final void initialize()
    {
        if (bIsInit)
            return;
        // The flag is set before registering, so a nested call made while the base charsets
        // register returns at once instead of recursing.
        bIsInit = true;
        // the base charsets; the others register in SBChSConvCharsets and SBChSCJK
        registerCharset(TPlASCII.class);
        registerCharset(TPlISO_8859_1.class);
    }

    public static final void abstractError(String ClassName, String Method)
    {
        throw new UnsupportedOperationException("Abstract method " + ClassName + "." + Method + " called");
    }

    /** A Pascal set of byte from its 32-byte image: bit n of byte i is member 8 * i + n. */
    public static final BitSet prefixesOfBytes(byte[] B)
    {
        // BitSet.valueOf reads the bytes little-endian: a first byte of 0x01 gives member 0, and a
        // second byte of 0x80 gives member 15. A shorter array simply leaves the higher members
        // out.
        return BitSet.valueOf(B);
    }

    /**
     * Adds the charset class to the registry, or refreshes its entry. Its names are read from an
     * instance made without tables (the NoInit constructor).
     */
    public static final void registerCharset(Class<? extends TPlCharset> CharsetClass)
    {
        // The true argument asks for the NoInit instance, which is freed as soon as its names are
        // copied into Info.
        TPlCharset Charset = TPlCharset.create(CharsetClass, true);
        TPlCharsetInfo Info = new TPlCharsetInfo();
        Info.setHandle(CharsetClass);
        Info.setName(Charset.getName());
        Info.setAliases(Charset.getAliases());
        Info.setDescription(Charset.getDescription());
        Info.setCategory(Charset.getCategory());
        Charset.Free();
        // unregisterCharset takes this same monitor again, which Java allows, so the removal and
        // the append happen as one step. A class that registers again moves to the end of the
        // list.
        synchronized (Charsets)
        {
            unregisterCharset(CharsetClass);
            Charsets.add(Info);
        }
    }

    public static final void unregisterCharset(Class<? extends TPlCharset> CharsetClass)
    {
        synchronized (Charsets)
        {
            // Walks backwards so that removing an entry does not shift the entries still to visit.
            for (int i = Charsets.size() - 1; i >= 0; i--)
                if (Charsets.get(i).getHandle() == CharsetClass)
                    Charsets.remove(i);
        }
    }

    /** The registered charset one of whose aliases is Name (case-insensitive), or null. */
    static final TPlCharsetInfo findCharset(String Name)
    {
        synchronized (Charsets)
        {
            // Aliases are split on commas without trimming, so a space after a comma becomes part
            // of the next alias. Empty pieces are skipped, and a null Name matches nothing, so the
            // result is null.
            for (TPlCharsetInfo Info : Charsets)
                for (String Alias : Info.getAliases().split(","))
                    if (Alias.length() > 0 && Alias.equalsIgnoreCase(Name))
                        return Info;
        }
        return null;
    }
}
