package ObnoRix.Base;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBUtils {
    public static final String COREDLL = "coredll.dll";
    static final String STrialInformation = "You are using trial version of ObnoRix.\r\n\r\nAll major functionality includes DELAYS up to 1.5 seconds per atomic operation.\r\nThis leads to INTENTIONAL SLOWDOWN!!! (This is not a real speed)\r\n\r\nPlease consider purchasing a license to get rid of this nag screen.\r\n\r\nYou can request the time-limited key, which removes time delays and the nag screen,\r\nusing the web form on http://www.vendor.example/sbb/keyreq/";
    public static final String SLicenseKeyExpired = "Time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation.";
    static final String STrialCaption = "ObnoRix (unlicensed) evaluation";
    static long ExpDay;
    static int Constant1 = 0;
    static int Constant2 = 0;
    public static boolean NullizeArraysOnRelease = true;
    static double dateTimeFromOADate$$510$HALF_SECOND = 5.787037037037037e-06;
    static long FTOffset = 9435312000000L;
    static long FTUOffset = 11644473600000L;
    public static final String SUnicodeNotInitialized = "Unicode module is not initialized. Please execute a SBUnicode.Unit.Initialize() call at the very start of your project.";
    public static final String SOperationCancelled = "Synchronous operation has been cancelled";
    public static final String SInvalidOID = "Invalid object identifier";
    public static final String SInvalidUInt32BufferOffset = "Cannot get 4 bytes at offset %d (buffer size is %d)";
    public static final String SInvalidUInt16BufferOffset = "Cannot get 2 bytes at offset %d (buffer size is %d)";
    public static final String SBase32InvalidDataSize = "Input data size must be multiple of 8";
    public static final String SBase32InvalidData = "Input buffer contains invalid data that is not base32 encoded";
    public static final String SInvalidInputSize = "Invalid input block size";
    public static final String SInvalidDateToken = "Invalid date token (%s)";
    public static final String SInvalidTimeToken = "Invalid time token (%s)";
    public static final String sOutputBufferTooSmall = "Output buffer too small";
    public static final String SStringIndexOutOfBounds = "String index is out of bounds";
    public static final String SStringCannotBeNull = "String cannot be empty";
    public static final String SBufferCannotBeNull = "Buffer cannot be empty";
    public static final String SInvalidKeySize = "Invalid key size [%d bits]";
    public static final String SRegexUnsupported = "Regular expressions in masks are not supported in this version of compiler / platform";
    public static final String SArrayIndexOutOfBounds = "Array index is out of bounds";
    public static final String SArrayLengthOutOfBounds = "Array length is out of bounds";
    public static final String SUnsupportedCharset = "Unsupported charset";
    static String CompanyName = "";
    static String UserName = "";
    static int Constant5 = 33833;
    public static final String SAutomaticKeyExpired = "Your time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation or request license prolongation via the HelpDesk system.";
    public static final String SUnknownLicenseKey = "Provided license key is valid for version of ObnoRix, other than current one. Please check the version of ObnoRix and your license.";
    public static final String SOldLicenseKey = "Provided license key is valid for old version of ObnoRix and not the current one. Please upgrade your license.";
    public static final String SLicenseTypeNotEnabled = "Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.";
    public static final String SBadOrOldLicenseKey = "Provided license key is invalid or is valid for version of ObnoRix, other than current one. Please check that the license key is pasted correctly and your license covers current ObnoRix version.";
    public static final String SLicenseKeyNotSet = "ObnoRix license key is not set. Please pass production or evaluation license key to SBUtils.SetLicenseKey function in initialization section of your application.\r\nIf this message appears in design-time, place TElSBLicenseManager component on the form and put the key to LicenseKey property.\r\nEvaluation license key can be found in <ObnoRix folder>\\LicenseKey.txt file";
    public static final String NTDLL = "";
    public static final String OLE32 = "";
    public static final String SBB_HOMEPAGE = "https://www.vendor.example/ObnoRix/";
    public static final String SBB_VERSION_RELEASE_NUMBER = "12";
    static byte[] Constant3 = new byte[37];
    static byte[] Constant4 = new byte[25];
    static byte[] HexSyms = new byte[16];
    static int[] rgMonthDays = new int[13];
    static EnumSet<TSBLicenseType> License = EnumSet.noneOf(TSBLicenseType.class);
    static boolean SetLicenseKeyCalled = false;
    static boolean LicenseKeyExpired = false;
    static String RSAModulus = "";
    static String RSAPublicExponent = "";
    public static final String SBB_VERSION_NUMBER = "";
    static byte[] PKIBBoxFlags = new byte[9];
    static byte[] SSLBBoxCFlags = new byte[9];
    static byte[] SSLBBoxSFlags = new byte[9];
    static byte[] SSHBBoxCFlags = new byte[9];
    static byte[] SSHBBoxSFlags = new byte[9];
    static byte[] SFTPBBoxFlags = new byte[9];
    static byte[] SFTPBBoxSFlags = new byte[9];
    static byte[] PGPBBoxFlags = new byte[9];
    static byte[] MIMEBBoxFlags = new byte[9];
    static byte[] XMLBBoxFlags = new byte[9];
    static byte[] PDFBBoxFlags = new byte[9];
    static byte[] HTTPSBBoxFlags = new byte[9];
    static byte[] FTPSBBoxFlags = new byte[9];
    static byte[] JavaFlags = new byte[9];
    static byte[] TrialFlags = new byte[9];
    public static final String KERNEL32 = "kernel32.dll";
    static byte[] SBox = new byte[256];
    static byte[] processKey$$2451$ELDOS = new byte[5];
    public static ReentrantReadWriteLock GlobalLockCS;
    static ReentrantReadWriteLock GlobalObjectListCS;
    public static Class ByteArrClass;
    public static TElMemoryManager MemoryManager;
    public static boolean ArrayListHasSort = false;
    public static ArrayList GlobalObjectList = null;
    public static AtomicInteger GlobalLockCSFlag = new AtomicInteger();

    // Fills the constant tables and sets up the global helpers.
    static {
        try {
            system.fpc_tcon_byte_array_from_string("", Constant3, 0, 37);
            system.fpc_tcon_byte_array_from_string("", Constant4, 0, 25);
            system.fpc_tcon_byte_array_from_string("", HexSyms, 0, 16);
            system.fpc_tcon_longint_array_from_string("", rgMonthDays, 0, 13);
            system.fpc_enumset_copy(EnumSet.noneOf(TSBLicenseType.class), License);
            system.fpc_tcon_byte_array_from_string("", PKIBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SSLBBoxCFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SSLBBoxSFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SSHBBoxCFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SSHBBoxSFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SFTPBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SFTPBBoxSFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", PGPBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", MIMEBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", XMLBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", PDFBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", HTTPSBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", FTPSBBoxFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", JavaFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", TrialFlags, 0, 9);
            system.fpc_tcon_byte_array_from_string("", SBox, 0, 256);
            system.fpc_tcon_byte_array_from_string("", processKey$$2451$ELDOS, 0, 5);
            ByteArrClass = Class.forName("");
            MemoryManager = new TElMemoryManager();
            initializeArrayListHasSort();
            SBStrUtils.setGlobalConverter(new TElUnicodeConverter());
            SBRandom.sbRndInit();
        } catch (Throwable e) {
            throw rethrow$(e);
        }
    }

    // Difference between two tick values compared as unsigned numbers.
    public static final int tickDiff(int Previous, int Current) {
        if ((Previous ^ 0x80000000) < (Current ^ 0x80000000)) {
            return Current - Previous;
        } else if ((Previous ^ 0x80000000) > (Current ^ 0x80000000)) {
            return 0x7fffffff - Previous + Current + 1;
        } else {
            return 0;
        }
    }

    public static final long getTickCount() {
    	return System.nanoTime() / 1000000;
    }

    public static final int compareStr(String S1, String S2) {
        int Result;
        if (S1 == null) {
            Result = 1;
        } else if (S2 == null) {
            Result = -1;
        } else {
            Result = S1.compareTo(S2);
        }

        return Result;
    }

    public static final int compareArr(byte[] S1, byte[] S2) {
        int Result = 0;
        int Cnt = (int)min((long)(S1 != null ? S1.length : 0), (long)(S2 != null ? S2.length : 0));
        for (int I = 0; Cnt > I; ++I) {
            if ((S2[I] & 0xff & 0xFF) > (S1[I] & 0xff & 0xFF)) {
                Result = -1;
                return Result;
            } else if ((S1[I] & 0xff & 0xFF) > (S2[I] & 0xff & 0xFF)) {
                Result = 1;
                return Result;
            }

        }

        if ((S1 != null ? S1.length : 0) > (S2 != null ? S2.length : 0)) {
            Result = 1;
        } else if ((S2 != null ? S2.length : 0) > (S1 != null ? S1.length : 0)) {
            Result = -1;
        }

        return Result;
    }

    public static final byte[] structureToByteArray(Object Struct)
            throws IllegalAccessException {
        byte[] Result = new byte[0];
        byte[] Tmp = new byte[0];

        int Offset = 0;
        Field[] Fields = Struct.getClass().getFields();
        int I = 0;

        if (I <= (Fields != null ? Fields.length : 0) - 1) {
            --I;

            do {
                ++I;
                String Cls = Fields[I].getType().getName();
                if (system.fpc_unicodestr_compare_equal(Cls, "byte") == 0) {
                    Tmp = SBUtils.getBytes8(Fields[I].getByte(Struct));
                } else if (system.fpc_unicodestr_compare_equal(Cls, "short") == 0) {
                    Tmp = SBUtils.getByteArrayFromWordLE(Fields[I].getShort(Struct));
                } else if (system.fpc_unicodestr_compare_equal(Cls, "int") == 0) {
                    Tmp = SBUtils.getByteArrayFromDWordLE(Fields[I].getInt(Struct));
                } else if (system.fpc_unicodestr_compare_equal(Cls, "long") == 0) {
                    Tmp = SBUtils.getByteArrayFromInt64LE(Fields[I].getLong(Struct));
                } else {
                    Tmp = new byte[0];
                }

                if ((Tmp != null ? Tmp.length : 0) > 0) {
                    byte[][] ResultRef = new byte[][] { Result };
                    setLength(ResultRef, (Result != null ? Result.length : 0) + (Tmp != null ? Tmp.length : 0));
                    Result = ResultRef[0];
                    sbMove(Tmp, 0, Result, Offset, Tmp != null ? Tmp.length : 0);
                    Offset += Tmp != null ? Tmp.length : 0;
                }
                if (I >= (Fields != null ? Fields.length : 0) - 1)
                    break;
            } while (true);
        }
        return Result;
    }

    public static final Object byteArrayToStructure(byte[] Bytes, Class AType)
            throws IllegalAccessException, InstantiationException {
        int Offset = 0;
        Field[] Fields = AType.getFields();
        Object Result = AType.newInstance();
        int I = 0;
        if (I <= (Fields != null ? Fields.length : 0) - 1) {
            --I;
            do {
                ++I;
                String Cls = Fields[I].getType().getName();
                if (system.fpc_unicodestr_compare_equal(Cls, "byte") == 0) {
                    Fields[I].setByte(Result, Bytes[Offset]);
                    ++Offset;
                } else if (system.fpc_unicodestr_compare_equal(Cls, "short") == 0) {
                    Fields[I].setShort(Result, getInt16(Bytes, Offset));
                    Offset += 2;
                } else if (system.fpc_unicodestr_compare_equal(Cls, "int") == 0) {
                    Fields[I].setInt(Result, getInt32(Bytes, Offset));
                    Offset += 4;
                } else if (system.fpc_unicodestr_compare_equal(Cls, "long") == 0) {
                    Fields[I].setLong(Result, getInt64(Bytes, Offset));
                    Offset += 8;
                }

                if (I >= (Fields != null ? Fields.length : 0) - 1)
                    break;
            } while (true);
        }

        return Result;
    }

    public static final char[] byteArrayToCharArray(byte[] B1) {
        char[] Result = new char[0];

        char[][] ResultRef = new char[][] { Result };
        setLength(ResultRef, B1 != null ? B1.length : 0);
        Result = ResultRef[0];
        int I = 0;

        if (I <= (Result != null ? Result.length : 0) - 1) {
            --I;

            do {
                ++I;
                Result[I] = (char)(B1[I] & 0xff & 0xFF);
                if (I >= (Result != null ? Result.length : 0) - 1)
                    break;
            } while (true);
        }
        return Result;
    }

    public static final char[] byteArrayToCharArray(byte[] B1, int StartIndex, int Count)
            throws EObnoRixError {
        char[] Result = new char[0];

        if (StartIndex < 0 || (B1 != null ? B1.length : 0) - StartIndex < Count) {
            throw new EObnoRixError("Array index is out of bounds");
        }

        char[][] ResultRef = new char[][] { Result };
        setLength(ResultRef, Count);
        Result = ResultRef[0];
        int I = 0;

        if (I <= (Result != null ? Result.length : 0) - 1) {
            --I;

            do {
                ++I;
                Result[I] = (char)(B1[StartIndex + I] & 0xff & 0xFF);
                if (I >= (Result != null ? Result.length : 0) - 1)
                    break;
            } while (true);
        }
        return Result;
    }

    public static final String stringOfBytes(byte[] ASrc) {
        char[] b = byteArrayToCharArray((byte[])ASrc);
        String result = new String(b);
        char[][] bRef = new char[][] { b };
        releaseArray(bRef);

        return result;
    }

    public static final String stringOfBytes(TByteArrayConst ASrc) {
        String Result = stringOfBytes(ASrc.Data);
        return Result;
    }

    public static final String stringOfBytes(byte[] ASrc, int ALow, int ALen) {
        byte[] tmp = SBStrUtils.sbCopy(ASrc, ALow, ALen);
        String Result = stringOfBytes(tmp);
        byte[][] tmpRef = new byte[][] { tmp };
        releaseArray(tmpRef);
        return Result;
    }

    public static final byte[] bytesOfString(String AStr) {
        byte[] Result = new byte[0];

        int I = 0;

        byte[][] ResultRef = new byte[][] { Result };
        setLength(ResultRef, (AStr != null) ? AStr.length() : 0);
        Result = ResultRef[0];

        if (I <= (Result != null ? Result.length : 0) - 1) {
            --I;

            do {
                ++I;
                Result[I] = (byte)(AStr.charAt(I) & 0xFF);
                if (I >= (Result != null ? Result.length : 0) - 1)
                    break;
            } while (true);
        }
        return Result;
    }

    public static final byte[] bytesOfString(AnsistringClass AStr) {
        byte[] Result = new byte[0];

        int I = 0;

        byte[][] ResultRef = new byte[][] { Result };
        setLength(ResultRef, (AStr != null) ? AStr.length() : 0);
        Result = ResultRef[0];

        if (I <= (Result != null ? Result.length : 0) - 1) {
            --I;

            do {
                ++I;
                Result[I] = (byte)(AStr.charAt(I + 1 - 1) & 0xFF);
                if (I >= (Result != null ? Result.length : 0) - 1)
                    break;
            } while (true);
        }
        return Result;
    }

    public static final byte[] jByteArrayToByteArray(byte[] A, int Start, int Count) {
        byte[] Temp = new byte[0];
        byte[][] TempRef = new byte[][] { Temp };
        setLength(TempRef, Count, false);
        Temp = TempRef[0];
        System.arraycopy(A, Start, Temp, 0, Count);

        byte[] Result = Temp;
        return Result;
    }

    public static final byte[] jByteArrayToByteArray(byte[] A) {
        byte[] Result = A;
        return Result;
    }
}
