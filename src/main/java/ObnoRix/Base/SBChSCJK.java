/*
 * Builds the byte tables used by the CJK charset classes and registers those classes with
 * SBChSConvBase. Class initialization first allocates each escape, designation and shift array at
 * its final length. It then unpacks the two four-int GB_18030 tables and calls initialize as its
 * last step. initialize is guarded by bIsInit so its body runs once. It turns short string
 * literals into byte arrays through initBufferTypeConstArray, and only after every table is filled
 * does it register the charset classes. The public String constants give fixed display names for
 * the encodings.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBChSCJK 
{
    /**
     * Display names, one per encoding; as public static final String literals they are
     * compile-time constants, so classes that read them embed the values and must be rebuilt after
     * a value changes.
     */
    public static final String SShiftJIS = "Japanese (Shift-JIS)";

    public static final String SEUC_JP = "Japanese (EUC)";

    public static final String SISO_2022_JP = "Japanese (ISO-2022-JP)";

    public static final String SISO_2022_JP_2 = "Japanese (ISO-2022-JP-2)";

    public static final String SISO_2022_JP_1 = "Japanese (ISO-2022-JP-1)";

    public static final String SISO_2022_KR = "Korean (ISO-2022-KR)";

    public static final String SGBK = "Chinese Simplified (GBK/GB2312)";

    public static final String SHZ_GB_2312 = "Chinese Simplified (HZ-GB2312)";

    public static final String SGB_18030 = "Chinese Simplified (GB-18030)";

    public static final String SISO_2022_CN = "Chinese Simplified (ISO-2022-CN)";

    public static final String SISO_2022_CN_EXT = "Chinese Simplified (ISO-2022-CN-EXT)";

    public static final String SBigFiveHKSCS = "Chinese Traditional (Big5 HKSCS)";

    public static final String SCP950 = "Chinese Traditional (Windows-950)";

    public static final String SEUC_TW = "Chinese Traditional (EUC-TW)";

    public static final String SCP949 = "Korean (CP949)";

    public static final String SEUC_KR = "Korean (EUC)";

    public static final String SJohab = "Korean (Johab)";

    /**
     * Tables of byte sequences, one entry per index position. The static block allocates each at
     * its final length and initialize fills it once. That length must equal the number of strings
     * initialize writes for the table, 4 for this one, or initBufferTypeConstArray leaves slots
     * unfilled or drops strings.
     */
    public static TByteArrayConst[] ISO_2022_JPEscapes;

    public static TByteArrayConst[] ISO_2022_JP_2Escapes;

    public static TByteArrayConst[] ISO_2022_CNDesignations;

    public static TByteArrayConst[] ISO_2022_CNShifts;

    public static TByteArrayConst[] ISO_2022_CNSingleShifts;

    public static TByteArrayConst[] ISO_2022_CN_EXTDesignations;

    public static TByteArrayConst[] ISO_2022_CN_EXTShifts;

    public static TByteArrayConst[] ISO_2022_CN_EXTSingleShifts;

    public static TByteArrayConst[] ISO_2022_KRGroupDesignations;

    public static TByteArrayConst[] ISO_2022_KRGroupShifts;

    public static TByteArrayConst[] ISO_2022_JP_1Escapes;

    /**
     * Converts each string to bytes with SBUtils.bytesOfString and copies it into output at the
     * same index. Only min(strings.length, output.length) entries are copied, and a null array
     * counts as length 0. For 6 strings and 6 slots toIndex is 5 and positions 0 through 5 are
     * written; for null or empty input toIndex is -1 and nothing is copied. The slots themselves
     * are not reassigned here: content goes through fpcDeepCopy into the element already at
     * output[I], which is why the static block allocates every array before initialize calls this.
     */
    static final void initBufferTypeConstArray(TByteArrayConst[] output, String[] strings)
    {
        int I  = 0;
        TByteArrayConst temp;
        system.fpc_initialize_array_record(output, 0, new TByteArrayConst());
        int toIndex = ((int)(SBUtils.min((long)(strings != null ? strings.length : 0), (long)(((output != null) ? (output.length) : 0))) - 1));
        if (toIndex >= 0)
        {
            int ForEndCounter_1 = toIndex;
            I -= 1;
            do
            {
                I += 1;
                temp = new TByteArrayConst();
                TByteArrayConst.assign(SBUtils.bytesOfString(strings[I])).fpcDeepCopy(temp);
                temp.fpcDeepCopy(output[I]);
            }
            while(!( I == ForEndCounter_1));
        }
    }

    /**
     * Filled in the static block by unpacking string literals into four ints each; the count
     * passed there must match the length allocated for these arrays.
     */
    static int[] GB_18030_Bases;

    static int[] GB_18030_Ranges;

    static short[] GB_18030_Uni_Ranges;

    static short[] GB_18030_Raw_Ranges;

    public static final void initialize()
    {
        // The flag is set before any table is filled or class registered, so only the first call
        // does the work; a re-entrant call, or any call after the first stopped part way, returns
        // here. An outside first call triggers class initialization, whose static block already
        // runs this method, so that outside call itself returns at this guard.
        if (bIsInit)
        {
            return;
        }
        else
        bIsInit = true;
        {
            // Each block below fills a temporary String array with one table's entries in index
            // order and passes it to initBufferTypeConstArray, which writes the bytes into the
            // matching field; the temporary length equals the field's length set in the static
            // block.
            String[] tempArray = new String[4];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\033(B";
                tempArray[1] = "\033(J";
                tempArray[2] = "\033$B";
                tempArray[3] = "\033$@";
                initBufferTypeConstArray(ISO_2022_JPEscapes, tempArray);
            }
        }
        {
            String[] tempArray = new String[8];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\033(B";
                tempArray[1] = "\033(J";
                tempArray[2] = "\033(I";
                tempArray[3] = "\033$B";
                tempArray[4] = "\033$@";
                tempArray[5] = "\033$(D";
                tempArray[6] = "\033$A";
                tempArray[7] = "\033$(C";
                initBufferTypeConstArray(ISO_2022_JP_2Escapes, tempArray);
            }
        }
        {
            String[] tempArray = new String[4];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "";
                tempArray[1] = "\033$)A";
                tempArray[2] = "\033$)G";
                tempArray[3] = "\033$*H";
                initBufferTypeConstArray(ISO_2022_CNDesignations, tempArray);
            }
        }
        {
            String[] tempArray = new String[3];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\017";
                tempArray[1] = "\016";
                tempArray[2] = "";
                initBufferTypeConstArray(ISO_2022_CNShifts, tempArray);
            }
        }
        {
            String[] tempArray = new String[3];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "";
                tempArray[1] = "";
                tempArray[2] = "\033N";
                initBufferTypeConstArray(ISO_2022_CNSingleShifts, tempArray);
            }
        }
        {
            String[] tempArray = new String[9];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "";
                tempArray[1] = "\033$)A";
                tempArray[2] = "\033$)E";
                tempArray[3] = "\033$)G";
                tempArray[4] = "\033$*H";
                tempArray[5] = "\033$+I";
                tempArray[6] = "\033$+J";
                tempArray[7] = "\033$+K";
                tempArray[8] = "\033$+L";
                initBufferTypeConstArray(ISO_2022_CN_EXTDesignations, tempArray);
            }
        }
        {
            String[] tempArray = new String[4];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\017";
                tempArray[1] = "\016";
                tempArray[2] = "";
                tempArray[3] = "";
                initBufferTypeConstArray(ISO_2022_CN_EXTShifts, tempArray);
            }
        }
        {
            String[] tempArray = new String[4];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "";
                tempArray[1] = "";
                tempArray[2] = "\033N";
                tempArray[3] = "\033O";
                initBufferTypeConstArray(ISO_2022_CN_EXTSingleShifts, tempArray);
            }
        }
        {
            String[] tempArray = new String[2];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "";
                tempArray[1] = "\033$)C";
                initBufferTypeConstArray(ISO_2022_KRGroupDesignations, tempArray);
            }
        }
        {
            String[] tempArray = new String[2];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\017";
                tempArray[1] = "\016";
                initBufferTypeConstArray(ISO_2022_KRGroupShifts, tempArray);
            }
        }
        {
            String[] tempArray = new String[6];
            system.fpc_initialize_array_unicodestring(tempArray, 0);
            {
                tempArray[0] = "\033(B";
                tempArray[1] = "\033(J";
                tempArray[2] = "\033(I";
                tempArray[3] = "\033$B";
                tempArray[4] = "\033$@";
                tempArray[5] = "\033$(D";
                initBufferTypeConstArray(ISO_2022_JP_1Escapes, tempArray);
            }
        }
        // register charsets
        SBChSConvBase.registerCharset(TPlShiftJIS.class);

        SBChSConvBase.registerCharset(TPlEUC_JP.class);

        SBChSConvBase.registerCharset(TPlISO_2022_JP.class);

        SBChSConvBase.registerCharset(TPlISO_2022_JP_1.class);

        SBChSConvBase.registerCharset(TPlISO_2022_JP_2.class);

        SBChSConvBase.registerCharset(TPlGBK.class);

        SBChSConvBase.registerCharset(TPlHZ_GB_2312.class);

        SBChSConvBase.registerCharset(TPlGB_18030.class);

        SBChSConvBase.registerCharset(TPlISO_2022_CN.class);

        SBChSConvBase.registerCharset(TPlISO_2022_CN_EXT.class);

        SBChSConvBase.registerCharset(TPlBigFiveHKSCS.class);

        SBChSConvBase.registerCharset(TPlCP950.class);

        SBChSConvBase.registerCharset(TPlEUC_TW.class);

        SBChSConvBase.registerCharset(TPlCP949.class);

        SBChSConvBase.registerCharset(TPlEUC_KR.class);

        SBChSConvBase.registerCharset(TPlISO_2022_KR.class);

    }

    private static final void finalizeCharsets()
    {
        SBChSConvBase.unregisterCharset(TPlEUC_JP.class);

        SBChSConvBase.unregisterCharset(TPlShiftJIS.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_JP.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_JP_1.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_JP_2.class);

        SBChSConvBase.unregisterCharset(TPlGBK.class);

        SBChSConvBase.unregisterCharset(TPlHZ_GB_2312.class);

        SBChSConvBase.unregisterCharset(TPlGB_18030.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_CN.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_CN_EXT.class);

        SBChSConvBase.unregisterCharset(TPlBigFiveHKSCS.class);

        SBChSConvBase.unregisterCharset(TPlCP950.class);

        SBChSConvBase.unregisterCharset(TPlEUC_TW.class);

        SBChSConvBase.unregisterCharset(TPlCP949.class);

        SBChSConvBase.unregisterCharset(TPlEUC_KR.class);

        SBChSConvBase.unregisterCharset(TPlISO_2022_KR.class);

    }

    /**
     * Declared without an initializer, so it is false by default; the static block also sets it
     * false just before calling initialize.
     */
    static boolean bIsInit;

    static
    {
        // Each array is allocated at the number of entries initialize writes into it and passed to
        // the RTL record initializer with a TByteArrayConst template, so initBufferTypeConstArray
        // finds an element to copy into at each index.
        ISO_2022_JPEscapes = new TByteArrayConst [4];
        system.fpc_initialize_array_record(ISO_2022_JPEscapes, 0, new TByteArrayConst());

        ISO_2022_JP_2Escapes = new TByteArrayConst [8];
        system.fpc_initialize_array_record(ISO_2022_JP_2Escapes, 0, new TByteArrayConst());

        ISO_2022_CNDesignations = new TByteArrayConst [4];
        system.fpc_initialize_array_record(ISO_2022_CNDesignations, 0, new TByteArrayConst());

        ISO_2022_CNShifts = new TByteArrayConst [3];
        system.fpc_initialize_array_record(ISO_2022_CNShifts, 0, new TByteArrayConst());

        ISO_2022_CNSingleShifts = new TByteArrayConst [3];
        system.fpc_initialize_array_record(ISO_2022_CNSingleShifts, 0, new TByteArrayConst());

        ISO_2022_CN_EXTDesignations = new TByteArrayConst [9];
        system.fpc_initialize_array_record(ISO_2022_CN_EXTDesignations, 0, new TByteArrayConst());

        ISO_2022_CN_EXTShifts = new TByteArrayConst [4];
        system.fpc_initialize_array_record(ISO_2022_CN_EXTShifts, 0, new TByteArrayConst());

        ISO_2022_CN_EXTSingleShifts = new TByteArrayConst [4];
        system.fpc_initialize_array_record(ISO_2022_CN_EXTSingleShifts, 0, new TByteArrayConst());

        ISO_2022_KRGroupDesignations = new TByteArrayConst [2];
        system.fpc_initialize_array_record(ISO_2022_KRGroupDesignations, 0, new TByteArrayConst());

        ISO_2022_KRGroupShifts = new TByteArrayConst [2];
        system.fpc_initialize_array_record(ISO_2022_KRGroupShifts, 0, new TByteArrayConst());

        ISO_2022_JP_1Escapes = new TByteArrayConst [6];
        system.fpc_initialize_array_record(ISO_2022_JP_1Escapes, 0, new TByteArrayConst());

        // Allocated before the unpacking below, which writes four ints into each, starting at
        // index 0.
        GB_18030_Bases = new int [4];

        GB_18030_Ranges = new int [4];

        system.fpc_tcon_longint_array_from_string("\000\201\000\060\000\201\000\060", GB_18030_Bases, 0, 4);
        system.fpc_tcon_longint_array_from_string("\000\176\000\012\000\176\000\012", GB_18030_Ranges, 0, 4);

        // Last step of class initialization: every table array exists by now, so initialize can
        // fill them, and the explicit reset lets this call pass the guard.
        bIsInit = false;
        initialize();
    }

}
