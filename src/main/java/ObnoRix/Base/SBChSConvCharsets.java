/*
 * Registers the single-byte and Unicode charset classes with SBChSConvBase when initialize is
 * called. Each single-byte charset is wrapped in a TPlCharsetUnit static field that holds its
 * class object. initialize calls each unit's initialize, which passes that class to
 * SBChSConvBase.registerCharset, and then registers the UTF classes directly. The static bIsInit
 * flag makes the body run once. No static block here calls initialize, so nothing is registered
 * until some caller invokes it.
 */
package ObnoRix.Base;

public final class SBChSConvCharsets 
{
    /**
     * Calling this static method first completes class initialization, which creates the unit
     * fields and sets bIsInit to false, so the units referenced below are set when the body runs.
     */
    public static final void initialize()
    {
        // The flag is set before any registration, so only the first call reaches the
        // registrations; a later or re-entrant call returns here even if the first stopped part
        // way through.
        if (bIsInit)
        {
            return ;
        }
        else
        bIsInit = true;
        // 8-bit charsets
        csISO_8859_2.initialize();

        // Registration follows the order of these calls, which matches the field order below; a
        // charset added as a new unit field is registered only if a call for it is also added to
        // this list.
        csISO_8859_3.initialize();

        csISO_8859_4.initialize();

        csISO_8859_5.initialize();

        csISO_8859_6.initialize();

        csISO_8859_7.initialize();

        csISO_8859_8.initialize();

        csISO_8859_8i.initialize();

        csISO_8859_9.initialize();

        csISO_8859_10.initialize();

        csISO_8859_11.initialize();

        csISO_8859_13.initialize();

        csISO_8859_14.initialize();

        csISO_8859_15.initialize();

        csISO_8859_16.initialize();

        csCP1250.initialize();

        csCP1251.initialize();

        csCP1252.initialize();

        csCP1253.initialize();

        csCP1254.initialize();

        csCP1255.initialize();

        csCP1256.initialize();

        csCP1257.initialize();

        csCP1258.initialize();

        csCP037.initialize();

        csCP424.initialize();

        csCP437.initialize();

        csCP500.initialize();

        csCP737.initialize();

        csCP775.initialize();

        csCP850.initialize();

        csCP852.initialize();

        csCP853.initialize();

        csCP855.initialize();

        csCP856.initialize();

        csCP857.initialize();

        csCP860.initialize();

        csCP861.initialize();

        csCP862.initialize();

        csCP863.initialize();

        csCP864.initialize();

        csCP865.initialize();

        csCP866.initialize();

        csCP869.initialize();

        csCP874.initialize();

        csCP875.initialize();

        csCP1006.initialize();

        csCP1131.initialize();

        csCP1133.initialize();

        csBigFive.initialize();

        csKOI8R.initialize();

        csKOI8U.initialize();

        csKOI8RU.initialize();

        csKOI8T.initialize();

        csGeorgianAcademy.initialize();

        csGeorgianPS.initialize();

        csGEOSTD8.initialize();

        csARMSCII_8.initialize();

        csVISCII.initialize();

        csAtariST.initialize();

        csHPRoman8.initialize();

        csNextStep.initialize();

        csMacCeltic.initialize();

        csMacCentralEuropean.initialize();

        csMacCroatian.initialize();

        csMacCyrillic.initialize();

        csMacGaelic.initialize();

        csMacGreek.initialize();

        csMacHebrew.initialize();

        csMacIcelandic.initialize();

        csMacRoman.initialize();

        csMacRomanian.initialize();

        csMacThai.initialize();

        // Last unit; every single-byte class is registered before any Unicode class below.
        csMacTurkish.initialize();

        // register charsets
        SBChSConvBase.registerCharset(TPlUTF32.class);

        // The Unicode classes have no unit fields, so each is passed to registerCharset by class
        // object directly, not through a TPlCharsetUnit.
        SBChSConvBase.registerCharset(TPlUTF32BE.class);

        SBChSConvBase.registerCharset(TPlUTF16.class);

        SBChSConvBase.registerCharset(TPlUTF16BE.class);

        SBChSConvBase.registerCharset(TPlUTF8.class);

        SBChSConvBase.registerCharset(TPlUTF7.class);

    }

    /** One charset unit of this file: initialize registers its charset class. */
    public static final class TPlCharsetUnit
    {
        /**
         * Class object handed to registerCharset; final and set once by the constructor, so a unit
         * keeps registering the same class.
         */
        final Class<? extends TPlCharset> fHandle;

        /**
         * Package-private, so units can be created only inside ObnoRix.Base, as this class's
         * static fields do; a null Handle is stored as given and passed on unchanged to
         * registerCharset.
         */
        TPlCharsetUnit(Class<? extends TPlCharset> Handle)
        {
            fHandle = Handle;
        }

        /**
         * The unit keeps no flag of its own, so each call registers the class again; repeats
         * through this class are prevented only by the outer bIsInit guard, and how a duplicate is
         * handled is up to registerCharset.
         */
        public final void initialize()
        {
            SBChSConvBase.registerCharset(fHandle);
        }
    }

    /**
     * One unit per single-byte charset, each created during class initialization in declaration
     * order; being final, the unit a field refers to cannot change afterwards.
     */
    public static final TPlCharsetUnit csISO_8859_2 = new TPlCharsetUnit(TPlISO_8859_2.class);

    public static final TPlCharsetUnit csISO_8859_3 = new TPlCharsetUnit(TPlISO_8859_3.class);

    public static final TPlCharsetUnit csISO_8859_4 = new TPlCharsetUnit(TPlISO_8859_4.class);

    public static final TPlCharsetUnit csISO_8859_5 = new TPlCharsetUnit(TPlISO_8859_5.class);

    public static final TPlCharsetUnit csISO_8859_6 = new TPlCharsetUnit(TPlISO_8859_6.class);

    public static final TPlCharsetUnit csISO_8859_7 = new TPlCharsetUnit(TPlISO_8859_7.class);

    public static final TPlCharsetUnit csISO_8859_8 = new TPlCharsetUnit(TPlISO_8859_8.class);

    public static final TPlCharsetUnit csISO_8859_8i = new TPlCharsetUnit(TPlISO_8859_8i.class);

    public static final TPlCharsetUnit csISO_8859_9 = new TPlCharsetUnit(TPlISO_8859_9.class);

    public static final TPlCharsetUnit csISO_8859_10 = new TPlCharsetUnit(TPlISO_8859_10.class);

    public static final TPlCharsetUnit csISO_8859_11 = new TPlCharsetUnit(TPlISO_8859_11.class);

    public static final TPlCharsetUnit csISO_8859_13 = new TPlCharsetUnit(TPlISO_8859_13.class);

    public static final TPlCharsetUnit csISO_8859_14 = new TPlCharsetUnit(TPlISO_8859_14.class);

    public static final TPlCharsetUnit csISO_8859_15 = new TPlCharsetUnit(TPlISO_8859_15.class);

    public static final TPlCharsetUnit csISO_8859_16 = new TPlCharsetUnit(TPlISO_8859_16.class);

    public static final TPlCharsetUnit csCP1250 = new TPlCharsetUnit(TPlCP1250.class);

    public static final TPlCharsetUnit csCP1251 = new TPlCharsetUnit(TPlCP1251.class);

    public static final TPlCharsetUnit csCP1252 = new TPlCharsetUnit(TPlCP1252.class);

    public static final TPlCharsetUnit csCP1253 = new TPlCharsetUnit(TPlCP1253.class);

    public static final TPlCharsetUnit csCP1254 = new TPlCharsetUnit(TPlCP1254.class);

    public static final TPlCharsetUnit csCP1255 = new TPlCharsetUnit(TPlCP1255.class);

    public static final TPlCharsetUnit csCP1256 = new TPlCharsetUnit(TPlCP1256.class);

    public static final TPlCharsetUnit csCP1257 = new TPlCharsetUnit(TPlCP1257.class);

    public static final TPlCharsetUnit csCP1258 = new TPlCharsetUnit(TPlCP1258.class);

    public static final TPlCharsetUnit csCP037 = new TPlCharsetUnit(TPlCP037.class);

    public static final TPlCharsetUnit csCP424 = new TPlCharsetUnit(TPlCP424.class);

    public static final TPlCharsetUnit csCP437 = new TPlCharsetUnit(TPlCP437.class);

    public static final TPlCharsetUnit csCP500 = new TPlCharsetUnit(TPlCP500.class);

    public static final TPlCharsetUnit csCP737 = new TPlCharsetUnit(TPlCP737.class);

    public static final TPlCharsetUnit csCP775 = new TPlCharsetUnit(TPlCP775.class);

    public static final TPlCharsetUnit csCP850 = new TPlCharsetUnit(TPlCP850.class);

    public static final TPlCharsetUnit csCP852 = new TPlCharsetUnit(TPlCP852.class);

    public static final TPlCharsetUnit csCP853 = new TPlCharsetUnit(TPlCP853.class);

    public static final TPlCharsetUnit csCP855 = new TPlCharsetUnit(TPlCP855.class);

    public static final TPlCharsetUnit csCP856 = new TPlCharsetUnit(TPlCP856.class);

    public static final TPlCharsetUnit csCP857 = new TPlCharsetUnit(TPlCP857.class);

    public static final TPlCharsetUnit csCP860 = new TPlCharsetUnit(TPlCP860.class);

    public static final TPlCharsetUnit csCP861 = new TPlCharsetUnit(TPlCP861.class);

    public static final TPlCharsetUnit csCP862 = new TPlCharsetUnit(TPlCP862.class);

    public static final TPlCharsetUnit csCP863 = new TPlCharsetUnit(TPlCP863.class);

    public static final TPlCharsetUnit csCP864 = new TPlCharsetUnit(TPlCP864.class);

    public static final TPlCharsetUnit csCP865 = new TPlCharsetUnit(TPlCP865.class);

    public static final TPlCharsetUnit csCP866 = new TPlCharsetUnit(TPlCP866.class);

    public static final TPlCharsetUnit csCP869 = new TPlCharsetUnit(TPlCP869.class);

    public static final TPlCharsetUnit csCP874 = new TPlCharsetUnit(TPlCP874.class);

    public static final TPlCharsetUnit csCP875 = new TPlCharsetUnit(TPlCP875.class);

    public static final TPlCharsetUnit csCP1006 = new TPlCharsetUnit(TPlCP1006.class);

    public static final TPlCharsetUnit csCP1131 = new TPlCharsetUnit(TPlCP1131.class);

    public static final TPlCharsetUnit csCP1133 = new TPlCharsetUnit(TPlCP1133.class);

    public static final TPlCharsetUnit csBigFive = new TPlCharsetUnit(TPlBigFive.class);

    public static final TPlCharsetUnit csKOI8R = new TPlCharsetUnit(TPlKOI8R.class);

    public static final TPlCharsetUnit csKOI8U = new TPlCharsetUnit(TPlKOI8U.class);

    public static final TPlCharsetUnit csKOI8RU = new TPlCharsetUnit(TPlKOI8RU.class);

    public static final TPlCharsetUnit csKOI8T = new TPlCharsetUnit(TPlKOI8T.class);

    public static final TPlCharsetUnit csGeorgianAcademy = new TPlCharsetUnit(TPlGeorgianAcademy.class);

    public static final TPlCharsetUnit csGeorgianPS = new TPlCharsetUnit(TPlGeorgianPS.class);

    public static final TPlCharsetUnit csGEOSTD8 = new TPlCharsetUnit(TPlGEOSTD8.class);

    public static final TPlCharsetUnit csARMSCII_8 = new TPlCharsetUnit(TPlARMSCII_8.class);

    public static final TPlCharsetUnit csVISCII = new TPlCharsetUnit(TPlVISCII.class);

    public static final TPlCharsetUnit csAtariST = new TPlCharsetUnit(TPlAtariST.class);

    public static final TPlCharsetUnit csHPRoman8 = new TPlCharsetUnit(TPlHPRoman8.class);

    public static final TPlCharsetUnit csNextStep = new TPlCharsetUnit(TPlNextStep.class);

    public static final TPlCharsetUnit csMacCeltic = new TPlCharsetUnit(TPlMacCeltic.class);

    public static final TPlCharsetUnit csMacCentralEuropean = new TPlCharsetUnit(TPlMacCentralEuropean.class);

    public static final TPlCharsetUnit csMacCroatian = new TPlCharsetUnit(TPlMacCroatian.class);

    public static final TPlCharsetUnit csMacCyrillic = new TPlCharsetUnit(TPlMacCyrillic.class);

    public static final TPlCharsetUnit csMacGaelic = new TPlCharsetUnit(TPlMacGaelic.class);

    public static final TPlCharsetUnit csMacGreek = new TPlCharsetUnit(TPlMacGreek.class);

    public static final TPlCharsetUnit csMacHebrew = new TPlCharsetUnit(TPlMacHebrew.class);

    public static final TPlCharsetUnit csMacIcelandic = new TPlCharsetUnit(TPlMacIcelandic.class);

    public static final TPlCharsetUnit csMacRoman = new TPlCharsetUnit(TPlMacRoman.class);

    public static final TPlCharsetUnit csMacRomanian = new TPlCharsetUnit(TPlMacRomanian.class);

    public static final TPlCharsetUnit csMacThai = new TPlCharsetUnit(TPlMacThai.class);

    public static final TPlCharsetUnit csMacTurkish = new TPlCharsetUnit(TPlMacTurkish.class);

    /**
     * This false initializer runs during class initialization, before any call to initialize can
     * proceed; the first call then sets it true.
     */
    static boolean bIsInit = false;

}
