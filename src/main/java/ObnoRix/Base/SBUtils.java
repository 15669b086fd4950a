package ObnoRix.Base;

import java.lang.reflect.Field;
import java.util.EnumSet;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.UUID;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;
import org.freepascal.rtl.TObject;
import java.io.InputStream;

public final class SBUtils {
    public static final String COREDLL = "coredll.dll";
    static final String STrialInformation = "You are using trial version of ObnoRix.\r\n\r\nAll major functionality includes DELAYS up to 1.5 seconds per atomic operation.\r\nThis leads to INTENTIONAL SLOWDOWN!!! (This is not a real speed)\r\n\r\nPlease consider purchasing a license to get rid of this nag screen.\r\n\r\nYou can request the time-limited key, which removes time delays and the nag screen,\r\nusing the web form on http://www.vendor.example/sbb/keyreq/";
    public static final String SLicenseKeyExpired = "Time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation.";
    static final String STrialCaption = "ObnoRix (unlicensed) evaluation";
    static long ExpDay;
    static int Constant1 = 0;
    static int Constant2 = 0;
    /**
     * Global switch read by every releaseArray overload. When true, a released non-empty array is
     * replaced in its holder by a new empty one.
     */
    public static boolean NullizeArraysOnRelease = true;
    static double HALF_SECOND = 5.787037037037037e-06;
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
  /**
   * Read as cumulative non-leap day counts: entry m-1 holds the days before month m.
   */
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
            system.fpc_tcon_byte_array_from_string("\u3031\u3233\u3435\u3637\u3839\u4142\u4344\u4546", HexSyms, 0, 16);
            system.fpc_tcon_longint_array_from_string("\u0000\u0000\u0000\u001f\u0000\u003b\u0000\u005a\u0000\u0078\u0000\u0097\u0000\u00b5\u0000\u00d4\u0000\u00f3\u0000\u0111\u0000\u0130\u0000\u014e\u0000\u016d", rgMonthDays, 0, 13);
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
            ByteArrClass = Class.forName("[B");
            MemoryManager = new TElMemoryManager();
            initializeArrayListHasSort();
            SBStrUtils.setGlobalConverter(new TElUnicodeConverter());
            SBRandom.sbRndInit();
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    // Difference between two tick values compared as unsigned numbers.
    public static final int tickDiff(int Previous, int Current) {
        if ((Previous ^ 0x80000000) < (Current ^ 0x80000000)) {
            return Current - Previous;
        } else if ((Previous ^ 0x80000000) > (Current ^ 0x80000000)) {
            return 0xffffffff - Previous + Current + 1;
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
    // --- from SBUtils.2.java

  public final static byte[] byteArrayToJByteArray(byte[] A, int Start, int Count) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, Count, false);
    result = Result_sb[0];
    // System.arraycopy throws if A is null or if Start and Count reach outside A.
    System.arraycopy(A,Start,result,0,Count);
    return result;
  }

  /**
   * Returns A itself, not a copy, so writes to the result are visible through A.
   */
  public final static byte[] byteArrayToJByteArray(byte[] A) {
    byte[] result = A;
    return result;
  }

  public final static byte[] getByteArrayFromByte(byte b) {
    short Value = (short)(b & 0xFF & 0xFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 1);
    result = Result_sb[0];
    result[0] = ((byte)(( Value) & 0xff));
    return result;
  }

  public final static void getByteArrayFromByte(byte b, byte[] Dest, int Position) throws EObnoRixError {
    short Value = (short)(b & 0xFF & 0xFF);
    // A null Dest counts as length 0, so for any Position of 0 or more it fails this check instead
    // of being dereferenced.
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 1 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)(( Value) & 0xff));
  }

  /**
   * Masking with 0xFFFF keeps Value in 0..65535 whatever the sign of s; 0x1234 is stored as {0x34,
   * 0x12}.
   */
  public final static byte[] getByteArrayFromWordLE(short s) {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 2);
    result = Result_sb[0];
    result[0] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    result[1] = ((byte)((( Value >>> 8)) & 0xff));
    return result;
  }

  public final static void getByteArrayFromWordLE(short s, byte[] Dest, int Position) throws EObnoRixError {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 2 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    Dest[ ( Position + 1 ) ] = ((byte)((( Value >>> 8)) & 0xff));
  }

  /**
   * 0x1234 is stored as {0x12, 0x34}.
   */
  public final static byte[] getByteArrayFromWordBE(short s) {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 2);
    result = Result_sb[0];
    result[0] = ((byte)((( Value >>> 8)) & 0xff));
    result[1] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
    return result;
  }

  public final static void getByteArrayFromWordBE(short s, byte[] Dest, int Position) throws EObnoRixError {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 2 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)((( Value >>> 8)) & 0xff));
    Dest[ ( Position + 1 ) ] = ((byte)(( Value & 0xFF & 0xFFFF) & 0xff));
  }

  /**
   * 0x12345678 is stored as {0x78, 0x56, 0x34, 0x12}.
   */
  public final static byte[] getByteArrayFromDWordLE(int Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 4);
    result = Result_sb[0];
    result[3] = ((byte)((( Value >>> 24)) & 0xff));
    result[2] = ((byte)((( Value >>> 16)) & 0xff));
    result[1] = ((byte)((( Value >>> 8)) & 0xff));
    result[0] = ((byte)((( Value)) & 0xff));
    return result;
  }
  public final static void getByteArrayFromDWordLE(int Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 4 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position + 3] = ((byte)((( Value  >>> 24)) & 0xff));
      Dest[Position + 2] = ((byte)((( Value  >>> 16)) & 0xff));
      Dest[Position + 1] = ((byte)((( Value  >>> 8)) & 0xff));
      Dest[Position] = ((byte)((( Value)) & 0xff));
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  /**
   * 0x12345678 is stored as {0x12, 0x34, 0x56, 0x78}.
   */
  public final static byte[] getByteArrayFromDWordBE(int Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 4);
    result = Result_sb[0];
    result[0] = ((byte)((( Value >>> 24)) & 0xff));
    result[1] = ((byte)((( Value >>> 16)) & 0xff));
    result[2] = ((byte)((( Value >>> 8)) & 0xff));
    result[3] = ((byte)((( Value)) & 0xff));
    return result;
  }

  public final static void getByteArrayFromDWordBE(int Value, byte[] Dest, int Position) throws EObnoRixError {
    if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 4 ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    Dest[Position] = ((byte)((( Value  >>> 24)) & 0xff));
    Dest[Position + 1] = ((byte)((( Value  >>> 16)) & 0xff));
    Dest[Position + 2] = ((byte)((( Value  >>> 8)) & 0xff));
    Dest[ ( Position + 3 ) ] = ((byte)((( Value)) & 0xff));
  }

  /**
   * The least significant byte goes first; 0x0102030405060708 is stored as 08 07 06 05 04 03 02
   * 01.
   */
  public final static byte[] getByteArrayFromInt64LE(long Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 8);
    result = Result_sb[0];
    result[7] = ((byte)(((int)(Value >>> 56)) & 0xff));
    result[6] = ((byte)(((int)(Value >>> 48)) & 0xff));
    result[5] = ((byte)(((int)(Value >>> 40)) & 0xff));
    result[4] = ((byte)(((int)(Value >>> 32)) & 0xff));
    result[3] = ((byte)(((int)(Value >>> 24)) & 0xff));
    result[2] = ((byte)(((int)(Value >>> 16)) & 0xff));
    result[1] = ((byte)(((int)(Value >>> 8)) & 0xff));
    result[0] = ((byte)(((int)((Value))) & 0xff));
    return result;
  }

  public final static void getByteArrayFromInt64LE(long Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 8 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position + 7] = ((byte)(((int)(Value >>> 56) & 0xFF)));
      Dest[Position + 6] = ((byte)(((int)(Value >>> 48) & 0xFF)));
      Dest[Position + 5] = ((byte)(((int)(Value >>> 40) & 0xFF)));
      Dest[Position + 4] = ((byte)(((int)(Value >>> 32) & 0xFF)));
      Dest[Position + 3] = ((byte)(((int)(Value >>> 24) & 0xFF)));
      Dest[Position + 2] = ((byte)(((int)(Value >>> 16) & 0xFF)));
      Dest[Position + 1] = ((byte)(((int)(Value >>> 8) & 0xFF)));
      Dest[Position] = ((byte)(((int)(Value) & 0xFF)));
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  /**
   * The most significant byte goes first; 0x0102030405060708 is stored as 01 02 ... 08.
   */
  public final static byte[] getByteArrayFromInt64BE(long Value) {
    byte[] result = new byte[0];
    byte[][] Result_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, 8);
    result = Result_sb[0];
    result[0] = ((byte)(((int)(Value >>> 56)) & 0xff));
    result[1] = ((byte)(((int)(Value >>> 48)) & 0xff));
    result[2] = ((byte)(((int)(Value >>> 40)) & 0xff));
    result[3] = ((byte)(((int)(Value >>> 32)) & 0xff));
    result[4] = ((byte)(((int)(Value >>> 24)) & 0xff));
    result[5] = ((byte)(((int)(Value >>> 16)) & 0xff));
    result[6] = ((byte)(((int)(Value >>> 8)) & 0xff));
    result[7] = ((byte)(((int)((Value))) & 0xff));
    return result;
  }

  public final static void getByteArrayFromInt64BE(long Value, byte[] Dest, int Position) {
    try {
      if ( ( ( Dest != null ) ? Dest.length : 0 ) < ( Position + 8 ) ) {
        throw new EObnoRixError("Array index is out of bounds");
      }
      Dest[Position] = ((byte)(((int)(Value >>> 56) & 0xFF)));
      Dest[Position + 1] = ((byte)(((int)(Value >>> 48) & 0xFF)));
      Dest[Position + 2] = ((byte)(((int)(Value >>> 40) & 0xFF)));
      Dest[Position + 3] = ((byte)(((int)(Value >>> 32) & 0xFF)));
      Dest[Position + 4] = ((byte)(((int)(Value >>> 24) & 0xFF)));
      Dest[Position + 5] = ((byte)(((int)(Value >>> 16) & 0xFF)));
      Dest[Position + 6] = ((byte)(((int)(Value >>> 8) & 0xFF)));
      Dest[Position + 7] = ((byte)(((int)(Value) & 0xFF)));
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  /**
   * Unlike the writers, the readers also reject a negative Position. {0x34, 0x12} gives 0x1234,
   * and values above 0x7FFF come back negative, so mask with 0xFFFF for the unsigned value.
   */
  public final static short getWordLEFromByteArray(final byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 2 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    return (short)(( ( ( Source[Position + 1] & 0xFF ) << 8 ) | ( Source[Position] & 0xFF ) ) & 0xffff);
  }

  public final static short getWordBEFromByteArray(final byte[] Source, final int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 2 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // {0x12, 0x34} gives 0x1234.
    return (short) ((((Source[Position + 1] & 0xFF) | ((Source[Position] & 0xFF) << 8)) & 0xffff));
  }
  public final static int getDWordLEFromByteArray(byte[] Source, int Position) {
    try {
      if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 4 ) ) ) {
                throw new EObnoRixError("Array index is out of bounds");
              }
      // The operands are ORed out of order, but OR does not depend on order. {0x78, 0x56, 0x34,
      // 0x12} gives 0x12345678, and a top byte of 0x80 or more gives a negative int.
      return ( ( Source[Position + 1] & 0xFF ) << 8 ) | ( Source[Position] & 0xFF ) | ( ( Source[Position + 2] & 0xFF ) << 16 ) | ( ( Source[ Position + 3 ] & 0xFF ) << 24 );
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  public final static int getDWordBEFromByteArray(byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 4 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // Big-endian counterpart: {0x12, 0x34, 0x56, 0x78} gives 0x12345678. The result is signed, as
    // in the little-endian reader.
    return ( ( Source[Position + 2] & 0xFF ) << 8 ) | ( Source[ ( Position + 3 ) ] & 0xFF ) | ( ( Source[Position + 1] & 0xFF ) << 16 ) | ( ( Source[Position] & 0xFF ) << 24 );
  }

  public final static long getInt64LEFromByteArray(final byte[] Source, int Position) throws EObnoRixError {
    if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 8 ) ) ) {
      throw new EObnoRixError("Array index is out of bounds");
    }
    // Each 4-byte half is built as an int and masked with 0xFFFFFFFFL before widening. Without the
    // mask, a byte of 0x80 or more at Position+3 would sign-extend and set all upper 32 bits,
    // corrupting the high half when the two are added.
    return (((long)((Source[Position + 1] & 0xFF) << 8 | (Source[Position] & 0xFF) | (Source[Position + 2] & 0xFF) << 16 | (Source[Position + 3] & 0xFF) << 24)) & 0xFFFFFFFFL) + ((((long)((Source[Position + 5] & 0xFF) << 8 | (Source[Position + 4] & 0xFF) | (Source[Position + 6] & 0xFF) << 16 | (Source[Position + 7] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
  }

  public final static long getInt64BEFromByteArray(byte[] Source, int Position) {
    try {
      if ( ( Position < 0 ) || ( ( ( Source != null ) ? Source.length : 0 ) < ( Position + 8 ) ) ) {
              throw new EObnoRixError("Array index is out of bounds");
            }
      // Same split as the little-endian reader, with the halves swapped. Bytes 01 02 03 04 05 06
      // 07 08 give 0x0102030405060708; the mask keeps a high bit in byte Position+4 out of the
      // upper word.
      return (((long)((Source[Position + 6] & 0xFF) << 8 | (Source[Position + 7] & 0xFF) | (Source[Position + 5] & 0xFF) << 16 | (Source[Position + 4] & 0xFF) << 24)) & 0xFFFFFFFFL) + ((((long)((Source[Position + 2] & 0xFF) << 8 | (Source[Position + 3] & 0xFF) | (Source[Position + 1] & 0xFF) << 16 | (Source[Position] & 0xFF) << 24)) & 0xFFFFFFFFL) << 32);
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  public final static AnsistringClass emptyAnsiString() {
    AnsistringClass result = null;
    AnsistringClass[] result_sb = new AnsistringClass[1];
    system.fpc_initialize_array_ansistring(result_sb,0);
    result_sb[0] = result;
    SBUtils.setLength(result_sb, 0);
    result = result_sb[0];
    return result;
  }

  /**
   * Decodes the whole array as UTF-16LE; a null Value is passed with a count of 0.
   */
  public final static String wideStringOf(final byte[] Value) {
    final String result;
    result = getStringUTF16LE(Value, 0, ( ( Value != null ) ? Value.length : 0 ));
    return result;
  }

  public final static byte[] wideBytesOf(String Value) throws UnsupportedEncodingException {
    byte[] result1;
    result1 = getBytesUTF16LEStr( Value );
    return result1;
  }

  /**
   * Null and empty input take the same branch.
   */
  public final static byte[] cloneArray(byte[] Arr) {
    byte[] result = new byte[0];
    if ( ( ( Arr != null ) ? Arr.length : 0 ) != 0 ) {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, ( ( Arr != null ) ? Arr.length : 0 ));
      result = Result_sb[0];
      if ( ( ( Arr != null ) ? Arr.length : 0 ) > 0 ) {
        SBUtils.sbMove(Arr, 0, result, 0, ( ( Arr != null ) ? Arr.length : 0 ));
      }
    } else {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, 0);
      result = Result_sb[0];
    }
    return result;
  }

  /**
   * Count is clipped to what remains after StartIndex. With length 10, StartIndex 8 and Count 5,
   * two bytes are copied. A Count of 0 returns an empty array without checking StartIndex at all.
   */
  public final static /*overload*/ byte[] cloneArray(byte[] Arr, int StartIndex, int Count) {
    try {
      byte[] result = new byte[0];
      if ( Count != 0 ) {
        // StartIndex equal to the length passes and clips Count to 0. A null Arr is treated as
        // length 0, so only StartIndex 0 gets through.
        if ( ( StartIndex < 0 ) || ( ( ( Arr != null ) ? Arr.length : 0 ) < StartIndex ) ) {
                throw new EObnoRixError("Array index is out of bounds");
              }
        if ( ( ( Arr != null ) ? Arr.length : 0 ) - StartIndex < Count ) {
                Count = ( ( Arr != null ) ? Arr.length : 0 ) - StartIndex;
              }
        byte[][] Result_sb = new byte[1][];
        system.fpc_initialize_array_dynarr(Result_sb,0);
        Result_sb[0] = result;
        SBUtils.setLength(Result_sb, Count);
        result = Result_sb[0];
        if ( Count > 0 ) {
                SBUtils.sbMove(Arr, StartIndex, result, 0, Count);
              }
      } else {
        byte[][] Result_sb = new byte[1][];
        system.fpc_initialize_array_dynarr(Result_sb,0);
        Result_sb[0] = result;
        SBUtils.setLength(Result_sb, 0);
        result = Result_sb[0];
      }
      return result;
    }
    catch(Throwable p) {
      throw rethrow(p);
    }
  }

  /**
   * Arr itself must not be null; a null Arr.Data is handled like an empty one.
   */
  public final static /*overload*/ byte[] cloneArray(TByteArrayConst Arr) {
    byte[] result = new byte[0];
    if (((Arr.Data != null) ? Arr.Data.length : 0) != 0) {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, (Arr.Data != null) ? Arr.Data.length : 0);
      result = Result_sb[0];
      if (((Arr.Data != null) ? Arr.Data.length : 0) > 0) {
                SBUtils.sbMove(Arr.Data, 0, result, 0, (Arr.Data != null) ? Arr.Data.length : 0);
              }
    } else {
      byte[][] Result_sb = new byte[1][];
      system.fpc_initialize_array_dynarr(Result_sb,0);
      Result_sb[0] = result;
      SBUtils.setLength(Result_sb, 0);
      result = Result_sb[0];
    }
    return result;
  }

  public final static /*overload*/ int[] cloneArray(int[] Arr) {
    int[] result = new int[0];
    int[][] Result_sb = new int[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0);
    result = Result_sb[0];
    // The loop is bounded by result's length, which comes from Arr's length, so Arr is never read
    // past its end.
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = (int)(Arr[Index]);
    }
    return result;
  }

  /**
   * Differs from the one-argument overload only in passing false to setLength.
   */
  public final static /*overload*/ int[] cloneArray(int[] Arr, boolean Stub) {
    int[] result = new int[0];
    int[][] Result_sb = new int[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0, false);
    result = Result_sb[0];
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = (int)(Arr[Index]);
    }
    return result;
  }

  /**
   * Only the references are copied. Strings are immutable, so this still gives an independent
   * array.
   */
  public final static /*overload*/ String[] cloneArray(String[] Arr) {
    String[] result = new String[0];
    system.fpc_initialize_array_unicodestring(result,0);
    String[][] Result_sb = new String[1][];
    system.fpc_initialize_array_dynarr(Result_sb,0);
    Result_sb[0] = result;
    SBUtils.setLength(Result_sb, ( Arr != null ) ? Arr.length : 0);
    result = Result_sb[0];
    for ( int Index = 0, stop = ( ( result != null ) ? result.length : 0 ) - 1; Index <= stop; Index++ ) {
      result[Index] = Arr[Index];
    }
    return result;
  }

  /**
   * An empty or null Substr matches any Buffer, including a null one. The length check comes first
   * so that the start offset BufferLen - SubstrLen is never negative.
   */
  public final static boolean arrayEndsWith(final byte[] Buffer, final byte[] Substr) {
    boolean result = false;
    final int BufferLen = ( Buffer != null ) ? Buffer.length : 0;
    final int SubstrLen = ( Substr != null ) ? Substr.length : 0;
    if ( BufferLen < SubstrLen ) {
      result = false;
    } else {
      if ( SubstrLen <= 0 ) {
        result = true;
        return result;
      }
      // With a Buffer of 5 bytes and a Substr of 2, the comparison starts at index 3.
      result = SBUtils.compareMem(Buffer, BufferLen - SubstrLen, Substr, 0, SubstrLen);
    }
    return result;
  }
  public final static int swapInt32(int value)
{
// Reverses byte order, so 0x11223344 becomes 0x44332211. The middle terms need their masks because
// the shifts drag neighbouring bytes along; >>> 24 fills with zeros, so the last term needs no
// mask.
return ( value << 24 ) | ( ( value << 8 ) & 0x00FF0000 ) | ( ( value >>> 8 ) & 0x0000FF00 ) | ( value >>> 24 );
}

/**
 * Buffer is a one-element holder so that a resized array reaches the caller. It is resized only
 * when its length is not exactly 2, and the value is stored big-endian: 0x1234 gives {0x12, 0x34}.
 */
public final static void swapUInt16(short s, byte[][] Buffer) {
  int Value = (int)(s & 0xFFFF & 0xFFFF);
  if ( ( ( Buffer[0] != null ) ? Buffer[0].length : 0 ) != 2 ) {
    byte[][] Buffer_sb = new byte[1][];
    system.fpc_initialize_array_dynarr(Buffer_sb,0);
    Buffer_sb[0] = Buffer[0];
    SBUtils.setLength(Buffer_sb, 2);
    Buffer[0] = Buffer_sb[0];
  }
  int b1 = (Value >>> 8) & 0xFF;
  int b2 = Value & 0xFF;
  Buffer[0][0] = (byte)b1;
  Buffer[0][1] = (byte)b2;
}

/**
 * Writes big-endian at Index[0] without growing Buffer, then advances Index[0] by 2 so that
 * successive calls fill consecutive slots.
 */
public final static void swapUInt16(short s, byte[][] Buffer, int[] Index) {
  try {
    int Value = (int)(s & 0xFFFF & 0xFFFF);
    if ( ( Index[0] < 0 ) || ( ( ( Buffer[0] != null ) ? Buffer[0].length : 0 ) < ( Index[0] + 2 ) ) ) {
  throw new EObnoRixError("Array index is out of bounds");
}
Buffer[0][Index[0]] = ((byte)(( Value >>> 8) & 0xff));
Buffer[0][ ( Index[0] + 1 ) ] = ((byte)(( Value) & 0xff));
Index[0] = Index[0] + 2;
  }
  catch(Throwable p) {
    throw rethrow(p);
  }
}

/**
 * Reads a big-endian 16-bit value at Offset, so {0x12, 0x34} gives 0x1234. Results above 0x7FFF
 * come back as negative shorts.
 */
public final static /*overload*/ short swapUInt16(byte[] Buffer, int Offset) {
  try {
    // unsigned comparison of Offset + 2 against the buffer length
    if ( ( ( Offset + 2 ) ^ 0x80000000 ) > ( ( ( Buffer != null ) ? Buffer.length : 0 ) ^ 0x80000000 ) ) {
      // Offset + 2 can overflow to a negative int for Offset near Integer.MAX_VALUE; compared
      // unsigned it counts as huge and is rejected here.
      throw new EObnoRixError(SBStrUtils.format("Cannot get 2 bytes at offset %d (buffer size is %d)", new java.lang.Object[]{(java.lang.Object)Offset,(java.lang.Object)( ( ( Buffer != null ) ? Buffer.length : 0 ))}));
    }
    return (short)((( (Buffer[Offset] & 0xFF) << 8 ) | (Buffer[Offset + 1] & 0xFF)) & 0xffff);
  }
  catch(Throwable p) {
    throw rethrow(p);
  }
}
    // --- from SBUtils.3.java
  /**
   * Reverses the byte order of a 32-bit value, e.g. 0x11223344 becomes 0x44332211. The unsigned
   * shift on the last step keeps sign bits out of the low byte.
   */
  public static final int swapUInt32(final int value) {
    int result;
    result = value << 24;
    result = result | (value << 8 & 0x00ff0000);
    result = result | (value >>> 8 & 0x0000ff00);
    result = result | (value >>> 24);
    return result;
  }

  /**
   * Writes Value big-endian into Buffer[0]. A buffer whose length is not exactly 4 is resized
   * first, and the caller sees the resized array through the holder.
   */
  public static final void swapUInt32(int Value, byte[][] Buffer) {
    if (((Buffer[0] != null) ? Buffer[0].length : 0) != 4) {
      byte[][] Resized = {Buffer[0]};
      setLength(Resized, 4);
      Buffer[0] = Resized[0];
    }

    Buffer[0][0] = (byte)((Value >>> 24) & 0xff);
    Buffer[0][1] = (byte)((Value >>> 16) & 0xff);
    Buffer[0][2] = (byte)((Value >>> 8) & 0xff);
    Buffer[0][3] = (byte)(Value & 0xff);
  }

  public static final void swapUInt32(int Value, byte[][] Buffer, int[] Index) {
    try {
      // All four bytes must fit before anything is written, so a failed call leaves Buffer and
      // Index untouched.
      if ((Index[0] < 0) || (((Buffer[0] != null) ? Buffer[0].length : 0) < Index[0] + 4))
        throw new EObnoRixError("Array index is out of bounds");

      Buffer[0][Index[0]] = (byte)((Value >>> 24) & 0xff);
      Buffer[0][Index[0] + 1] = (byte)((Value >>> 16) & 0xff);
      Buffer[0][Index[0] + 2] = (byte)((Value >>> 8) & 0xff);
      Buffer[0][Index[0] + 3] = (byte)(Value & 0xff);
      // The index moves forward only after all four bytes are stored, so successive calls pack
      // values back to back.
      Index[0] += 4;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final int swapUInt32(byte[] Buffer, int Offset) {
    try {
      int Len = (Buffer != null) ? Buffer.length : 0;

      // offsets are compared as unsigned values
      if (Integer.compareUnsigned(Offset + 4, Len) > 0)
        throw new EObnoRixError(SBStrUtils.format("Cannot get 4 bytes at offset %d (buffer size is %d)",
          new Object[] {Integer.valueOf(Offset), Integer.valueOf(Len)}));

      // Reads four bytes big-endian, e.g. 12 34 56 78 gives 0x12345678. Masking with 0xff stops
      // each signed byte from sign-extending over the higher bytes.
      return
        ((Buffer[Offset] & 0xff) << 24) |
        ((Buffer[Offset + 1] & 0xff) << 16) |
        ((Buffer[Offset + 2] & 0xff) << 8) |
        (Buffer[Offset + 3] & 0xff);
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }
  
  public static final long swapInt64(long Value) {
    // Swaps each half and exchanges the halves. The 0xFFFFFFFFL mask stops a negative low half
    // from filling the upper 32 bits.
    return
      (((long)(swapUInt32((int)Value)) & 0xFFFFFFFFL) << 32) |
      ((long)(swapUInt32((int)(Value >>> 32))) & 0xFFFFFFFFL);
  }

  public static final long swapInt64(byte[] Value, int StartIndex) {
    // Reads eight bytes big-endian starting at StartIndex, high word first.
    return
      (((long)(swapUInt32(Value, StartIndex)) & 0xFFFFFFFFL) << 32) |
      ((long)(swapUInt32(Value, StartIndex + 4)) & 0xFFFFFFFFL);
  }

  /**
   * Returns the shortest big-endian form with at least one byte, e.g. 0x1234 gives {0x12, 0x34}
   * and 0 gives {0x00}. The comparisons are signed, so a negative Value takes the one-byte branch
   * and keeps only its low byte.
   */
  public static final byte[] swapSomeInt(int Value) {
    byte[] result = new byte[0];
    if (Value > 0xffffff) {
      byte[][] Resized = {result};
      setLength(Resized, 4);
      result = Resized[0];
      result[0] = (byte)((Value >>> 24) & 0xff);
      result[1] = (byte)((Value >>> 16) & 0xff);
      result[2] = (byte)((Value >>> 8) & 0xff);
      result[3] = (byte)(Value & 0xff);
    }
    else if (Value > 0xffff) {
      byte[][] Resized = {result};
      setLength(Resized, 3);
      result = Resized[0];
      result[0] = (byte)((Value >>> 16) & 0xff);
      result[1] = (byte)((Value >>> 8) & 0xff);
      result[2] = (byte)(Value & 0xff);
    }
    else if (Value > 0xff) {
      byte[][] Resized = {result};
      setLength(Resized, 2);
      result = Resized[0];
      result[0] = (byte)((Value >>> 8) & 0xff);
      result[1] = (byte)(Value & 0xff);
    }
    else {
      byte[][] Resized = {result};
      setLength(Resized, 1);
      result = Resized[0];
      result[0] = (byte)(Value & 0xff);
    }

    return result;
  }

  public static final byte[] rotateInteger(byte[] Value) {
    byte[] result = new byte[0];
    int Len = (Value != null) ? Value.length : 0;

    byte[][] Resized = {result};
    setLength(Resized, Len);
    result = Resized[0];

    // Copies the bytes in reverse order. A null input gives an empty result.
    for (int I = 0; I < Len; I++)
      result[I] = Value[Len - I - 1];

    return result;
  }

  public static final byte[] trimZeros(byte[] Value) {
    int Len = (Value != null) ? Value.length : 0;
    int StartIdx = 0;
    int I =0;

    while ((I < Len) && ((Value[I] & 0xff) == 0))
      I++;

    // An empty or all-zero input leaves StartIdx at Len, so the requested count is 0.
    StartIdx = I;

    return cloneArray(Value, StartIdx, Len - StartIdx);
  }

  public static final byte[] zeroArray(int Size) {
    byte[] result = new byte[0];
    byte[][] Resized = {result};
    setLength(Resized, Size);
    result = Resized[0];
    fillChar(result, Size, (byte)0, 0);
    return result;
  }
  
  public static final byte[] subArray(byte[] Arr, int Index, int Size) {
    try {
      byte[] result = new byte[0];
      if (Index < 0)
        throw new EObnoRixError("Array index is out of bounds");

      // Size is clipped to the bytes left after Index, e.g. length 10, Index 8, Size 5 gives 2
      // bytes. An Index at or past the end, or a negative Size, gives an empty array.
      int ActualSize = 
        (int)min((long)Size, 
                 (long)(((Arr != null) ? Arr.length : 0) - Index));

      byte[][] Resized = {result};
      if (ActualSize <= 0) {
        setLength(Resized, 0);
        result = Resized[0];
      }
      else {
        setLength(Resized, ActualSize);
        result = Resized[0];
        sbMove(Arr, Index, result, 0, ActualSize);
      }

      return result;
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static final boolean strToDigest128(String DigestStr, TMessageDigest128 Digest) {
    if (((DigestStr != null) ? DigestStr.length() : 0) != 32)
      return false;

    String Value;
    int DValue;

    // Each word comes from 8 characters at 1-based position I*8+1 and is byte-swapped before it is
    // stored. If parsing fails, the method returns false, but words already stored stay in Digest.
    for (int I = 0; I < 4; I++) {
      Value = SBStrUtils.stringSubstring(DigestStr, (I << 3) + 1, 8);
      try {
      DValue = swapInt32(SBStrUtils.strToInt("$" + Value));
      switch (I) {
        case 0: Digest.A = DValue; break;
        case 1: Digest.B = DValue; break;
        case 2: Digest.C = DValue; break;
        case 3: Digest.D = DValue; break;
        }
      }
      catch (Throwable E) {
        return false;
      }
    }

    return true;
  }

  public static final boolean strToDigest160(String DigestStr, TMessageDigest160 Digest) {
    if (((DigestStr != null) ? DigestStr.length() : 0) != 40)
      return false;

    String Value;
    int DValue;

    for (int I = 0; I < 5; I++) {
      Value = SBStrUtils.stringSubstring(DigestStr, (I << 3) + 1, 8);
      try {
      DValue = swapInt32(SBStrUtils.strToInt("$" + Value));
      switch (I) {
        case 0: Digest.A = DValue; break;
        case 1: Digest.B = DValue; break;
        case 2: Digest.C = DValue; break;
        case 3: Digest.D = DValue; break;
        case 4: Digest.E = DValue; break;
        }
      }
      catch (Throwable E) {
        return false;
      }
    }

    return true;
  }

  public static final String digestToStr128(TMessageDigest128 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray128(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 32);
    result = Resized[0];

    for (int I = 0; I < 16; I++) {
      // Writes two characters per byte, high nibble first, at 1-based positions. For example, 0xA7
      // becomes "a7" in lower case.
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr160(TMessageDigest160 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray160(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 40);
    result = Resized[0];

    for (int I = 0; I < 20; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr224(TMessageDigest224 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray224(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 56);
    result = Resized[0];

    for (int I = 0; I < 28; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }
  
  public static final String digestToStr256(TMessageDigest256 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray256(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 64);
    result = Resized[0];

    for (int I = 0; I < 32; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr320(TMessageDigest320 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray320(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 80);
    result = Resized[0];

    for (int I = 0; I < 40; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr384(TMessageDigest384 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray384(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 96);
    result = Resized[0];

    for (int I = 0; I < 48; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String digestToStr512(TMessageDigest512 Digest, boolean LowerCase) {
    String result = "";
    byte[] Buffer = digestToByteArray512(Digest);
    String Alphabet;

    if (LowerCase)
      Alphabet = "0123456789abcdef";
    else
      Alphabet = "0123456789ABCDEF";

    String[] Resized = {result};
    setLength(Resized, 128);
    result = Resized[0];

    for (int I = 0; I < 64; I++) {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt((Buffer[I] & 0x0f) + 1 - 1));
    }

    return result;
  }

  public static final String beautifyBinaryString(String Str, char Separator) {
    String result = "";
    int pl;

    // Input of odd length is returned unchanged. Even input becomes pairs joined by Separator,
    // e.g. "A1B2C3" with ':' gives "A1:B2:C3", which is 3*6/2-1 = 8 characters.
    if ((((Str != null) ? Str.length() : 0) % 2) != 0)
      result = Str;
    else {
      pl = ((Str != null) ? Str.length() : 0) >>> 1;
      String[] Resized = {result};
      setLength(Resized, (3 * ((Str != null) ? Str.length() : 0) >>> 1) - 1);
      result = Resized[0];

      for (int I = 0; I < pl; I++) {
        result = system.fpc_unicodestr_setchar(result, 3 * I + 1, Str.charAt((I << 1) + 1 - 1));
        result = system.fpc_unicodestr_setchar(result, (3 * I + 1) + 1, Str.charAt(((I << 1) + 1) + 1 - 1));
        if ((pl - 1) > I)
          result = system.fpc_unicodestr_setchar(result, (3 * I + 1) + 2, Separator);
      }
    }

    return result;
  }
  
  // the int overloads compare their arguments as unsigned values
  public static final int min(final int A, final int B) {
    int result;
    // Because the comparison is unsigned, min(-1, 5) returns 5 (-1 is 0xFFFFFFFF), and max(-1, 5)
    // returns -1.
    if (Integer.compareUnsigned(B, A) <= 0)
      result = B;
    else
      result = A;
    return result;    
  }

  /**
   * The long overloads compare as signed values.
   */
  public static final long min(final long A, final long B) {
    long result;
    if (B <= A)
      result = B;
    else
      result = A;
    return result;    
  }
  
  public static final int max(final int A, final int B) {
    int result;
    if (Integer.compareUnsigned(B, A) >= 0)
      result = B;
    else
      result = A;
    return result;    
  }

  public static final long max(final long A, final long B) {
    long result;
    if (B >= A)
      result = B;
    else
      result = A;
    return result;    
  }

  /**
   * Returns the bit length of the big-endian number in Buffer[Index..Index+Size). Size is clipped
   * to the bytes available. For example, 00 01 80 gives (3-1-1)*8 + 1 = 9.
   */
  public static final int bufferBitCount(byte[] Buffer, int Index, int Size) {
    int I, result;
    short Bt;

    if (Size > 0) {
      if (((Buffer != null) ? Buffer.length : 0) - Index < Size)
        Size = ((Buffer != null) ? Buffer.length : 0) - Index;

      I = 0;
      // Stops at the last byte even if it is zero, so an all-zero buffer yields 0.
      while ((I < Size - 1) && ((Buffer[Index + I] & 0xff) == 0))
        I++;

      Bt = (short)(Buffer[Index + I] & 0xff);
      result = (Size - I - 1) << 3;

      while (Bt > 0) {
        result++;
        Bt = (short)(Bt >>> 1);
      }
    }
    else
      result = 0;

    return result;
  }

  public static final void pointerToLInt(TLInt[] B, byte[] ByteBuf) {
    pointerToLInt(B, ByteBuf, 0, (ByteBuf != null) ? ByteBuf.length : 0);
  }

  public static final void pointerToLInt(TLInt[] B1, byte[] ByteBuf, int Size) {
    try {
      char[] ST = new char[0];

      // At most 768 four-byte words are accepted, so Size from 3076 upward is rejected.
      if (Size >>> 2 > 768)
        throw new EElMathException("Number too large");

      TLInt[] Created = new TLInt[1];
      SBMath.lCreate(Created);
      B1[0] = Created[0];
      B1[0].Length = Size >>> 2;

      // leading zero bytes are skipped
      int I;
      for (I = 0; I < Size; I++) {
        if ((ByteBuf[I] & 0xff) != 0)
          break;
      }

      char[][] Resized = {ST};
      // Additive operators bind tighter than shifts, so this length is (Size - I) * 2: two hex
      // characters per byte that remains after the leading zeros.
      setLength(Resized, Size - I << 1);
      ST = Resized[0];
      int SI = I;
      for (; I < Size; I++) {
        // The high nibble goes first, so the string reads big-endian, e.g. 00 00 1F yields two
        // characters for the single byte 1F.
        ST[(I - SI << 1)] = (char)(HexSyms[(ByteBuf[I] & 0xff) >>> 4] & 0xff);
        ST[(I - SI << 1) + 1] = (char)(HexSyms[ByteBuf[I] & 0x0f] & 0xff);
      }

      SBMath.lInit(B1, new String(ST));
    }
    catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  /**
   * Copies Count bytes from StartIndex into a fresh buffer, then converts that buffer as a whole.
   */
  public static final void pointerToLInt(TLInt[] B1, byte[] ByteBuf, int StartIndex, int Count) {
    byte[] TmpBuf = new byte[0];
    byte[][] Resized = {TmpBuf};
    setLength(Resized, Count);
    TmpBuf = Resized[0];
    sbMove(ByteBuf, StartIndex, TmpBuf, 0, Count);
    pointerToLInt(B1, TmpBuf, ((TmpBuf != null) ? TmpBuf.length : 0));
  }

    // --- from SBUtils.4.java
/**
*
*
*
* <h2>Overview</h2> <br/><br/>
*
* <b>SBUtils</b> is ObnoRix utilities class that contains set of service functions.
*/

  
/**
* <p>Converts <b>TLInt</b> value to array of bytes, big-endian,
* with leading zero bytes dropped.</p>
*
* @param intValue Integer Value to convert.
* @param buffer Buffer to store converted value to.
* @param size On entry, contains size of the <b>buffer</b>
* array, on return it stores number of bytes actually used.
*/
public static final void lIntToPointerTrunc(TLInt intValue, byte[][] buffer, int[] size)
{
try {
int i = 0;
byte[] buf = new byte[0];
int j = 0;
int len = intValue.Length * 4;
byte[][] tmpHolder__buf = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buf, 0);
tmpHolder__buf[0] = buf; setLength(tmpHolder__buf, len); buf = tmpHolder__buf[0];
byte[][] tmpHolder__buf1 = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buf1, 0);
tmpHolder__buf1[0] = buf;
int[] tmpHolder__len = new int[] { len };
lIntToPointer(intValue, tmpHolder__buf1, tmpHolder__len);
buf = tmpHolder__buf1[0]; len = tmpHolder__len[0];
// Counts leading zero bytes. With Length 2 and Digits {0x00000102, 0}, buf is 00 00 00 00 00 00 01
// 02, so j ends at 6 and the two bytes 01 02 are output.
for (i = 0; i <= len - 1; i++)
  if (((buf[i]) & 0xFF) == 0)
    j++;
  else
    break;
// A zero value has only zero bytes, so it yields size 0 and buffer is not written.
if (len <= j)
  size[0] = 0;
else
  {
  // On entry size is the caller's capacity. If the stripped length does not fit, an exception is
  // thrown and size keeps its entry value.
  if (len - j > size[0])
    throw new EElMathException( "Output buffer too small");
  else
    {
    size[0] = len - j;
    sbMove(buf, j, buffer[0], 0, size[0]);
    }
  }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
*/
public static final void lIntToPointer(TLInt intValue, byte[][] buffer)
{
int i = 0;
int j = 0;
byte[][] tmpHolder__buffer = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buffer, 0);
tmpHolder__buffer[0] = buffer[0]; setLength(tmpHolder__buffer, intValue.Length * 4); buffer[0] = tmpHolder__buffer[0];
j = 0;
// Digits holds the least significant 32-bit word first, so walking i downward emits the most
// significant word first, each as four bytes high byte first. Digits {0x11223344, 0xAABBCCDD} with
// Length 2 gives AA BB CC DD 11 22 33 44.
for (i = intValue.Length - 1; i >= 0; i--)
  {
  buffer[0][j] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 24);
  buffer[0][j + 1] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 16);
  buffer[0][j + 2] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 8);
  buffer[0][j + 3] = (byte)(intValue.Digits[(int)((i + 1) - 1)]);
  j += 4;
  }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
* @param size On return, number of bytes written.
*/
public static final void lIntToPointer(TLInt intValue, byte[][] buffer, int[] size)
{
int i = 0;
int j = 0;
size[0] = intValue.Length * 4;
byte[][] tmpHolder__buffer = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__buffer, 0);
tmpHolder__buffer[0] = buffer[0]; setLength(tmpHolder__buffer, size[0]); buffer[0] = tmpHolder__buffer[0];
j = 0;
for (i = intValue.Length - 1; i >= 0; i--)
  {
  buffer[0][j] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 24);
  buffer[0][j + 1] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 16);
  buffer[0][j + 2] = (byte)(intValue.Digits[(int)((i + 1) - 1)] >>> 8);
  buffer[0][j + 3] = (byte)(intValue.Digits[(int)((i + 1) - 1)]);
  j += 4;
  }
}



  /**
* Converts TLInt value to array of bytes, big-endian.
* 
* @param intValue Value to convert.
* @param buffer Buffer to store converted value to.
* @param startIndex Start offset within the <b>buffer</b>.
* @param count On entry, space available; on return, number of bytes needed or written.
* @return <b>True</b> if the value fitted, <b>False</b> otherwise.
*/
public static final boolean lIntToPointer(TLInt intValue, byte[][] buffer, int startIndex, int[] count)
{
boolean result = false;
byte[] tmp = null;
tmp = emptyArray();
byte[][] tmpHolder__tmp = new byte[1][];
system.fpc_initialize_array_dynarr(tmpHolder__tmp, 0);
tmpHolder__tmp[0] = tmp;
lIntToPointer(intValue, tmpHolder__tmp);
tmp = tmpHolder__tmp[0];
// Unlike lIntToPointerTrunc, leading zero bytes are kept, so the length needed is always Length *
// 4.
if ((tmp != null ? tmp.length : 0) <= count[0])
  {
  count[0] = (tmp != null ? tmp.length : 0);
  // buffer[0] must have room for count bytes after startIndex, or sbMove throws.
  sbMove(tmp, 0, buffer[0], startIndex, count[0]);
  result = true;
  }
else
  {
  // On failure count reports the needed length and buffer is not written.
  count[0] = (tmp != null ? tmp.length : 0);
  result = false;
  }

return result;
}



  /**
* Reads DSA's R and S value pair from DER signature encoding.
* 
* @param blob Signature to be parsed.
* @param r Buffer to store R value to.
* @param rSize On entry, contains size of <b>r</b> buffer, on return it is set to number
* of bytes that has been copied to the <b>r</b>.

* @param s Buffer to store S value to.
* @param sSize Size of <b>s</b> buffer.
* @return <b>True</b> on successful parsing, <b>False</b> otherwise.
*/
public static final boolean decodeDSASignature(byte[] blob, byte[][] r, int[] rSize, byte[][] s, int[] sSize)
{
boolean result = false;
byte[] SR = null;
byte[] SS = null;
result = false;

SR = emptyArray();
SS = emptyArray();
TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
try {
  if (Tag.loadFromBuffer(blob))
    {
    TElASN1ConstrainedTag CTag = null;
    // The loaded root acts as a container, and the signature SEQUENCE must be its only field.
    if ((!Tag.getIsConstrained()) || (Tag.getCount() != 1))
      return result;
    CTag = (TElASN1ConstrainedTag)(Tag.getField(0));
    // expects SEQUENCE (0x30) of two INTEGERs (0x02)
    if (((CTag.getTagId()) & 0xFF) != 48 || (CTag.getCount() != 2) || (CTag.getField(0).getIsConstrained()) || (CTag.getField(1).getIsConstrained()) || (((CTag.getField(0).getTagId()) & 0xFF) != 2) || (((CTag.getField(1).getTagId()) & 0xFF) != 2))
      return result;
    // INTEGER contents are copied as encoded, so any leading 0x00 sign byte stays in R or S.
    SR = ((TElASN1SimpleTag)(CTag.getField(0))).getContent();
    SS = ((TElASN1SimpleTag)(CTag.getField(1))).getContent();
    // If either value does not fit, both sizes report the lengths needed and neither buffer is
    // written. The caller can then retry with larger buffers.
    if (((SR != null ? SR.length : 0) > rSize[0]) || ((SS != null ? SS.length : 0) > sSize[0]))
      {
      rSize[0] = (SR != null ? SR.length : 0);
      sSize[0] = (SS != null ? SS.length : 0);
      return result;
      }
    sbMove(SR, 0, r[0], 0, (SR != null ? SR.length : 0));
    rSize[0] = (SR != null ? SR.length : 0);
    sbMove(SS, 0, s[0], 0, (SS != null ? SS.length : 0));
    sSize[0] = (SS != null ? SS.length : 0);
    result = true;
    }
} finally {
  // Runs on every path, including the early returns, so the parsed tag tree is always released.
  java.lang.Object[] tmpObject = { Tag };
  freeAndNil(tmpObject);
  Tag = (TElASN1ConstrainedTag)(tmpObject[0]);
}
return result;
}



  /**
* Writes DSA's R and S value pair to DER signature encoding.
* 
* @param r R value.
* @param s S value.
* @param blob Buffer to store encoded value to.
* @param blobSize On input, stores size of the <b>blob</b>
* buffer, on return stores actual number of bytes that has been used.
* @return <b>True</b> on successful encoding, <b>False</b>
* otherwise (usually because lack of output buffer space).
*/
public static final boolean encodeDSASignature(byte[] r, byte[] s, byte[][] blob, int[] blobSize)
{
boolean result = false;
byte[] BufR = null;
byte[] BufS = null;
int SSize = 0;
int RSize = 0;
int EstSize = 0;
result = false;

BufR = new byte[0];
BufS = new byte[0];
if (s != null)
  SSize = s.length;
else
  SSize = 0;
if (r != null)
  RSize = r.length;
else
  RSize = 0;
// The 16 spare bytes cover the SEQUENCE header, both INTEGER headers and a possible 0x00 sign byte
// on each value. A 20-byte R and S give an estimate of 56.
EstSize = RSize + SSize + 16;
if (blobSize[0] >= EstSize)
  {
  // r and s must each hold at least one byte, since their first byte is read. A first byte of 0x80
  // or above gets a 0x00 prefix so the DER INTEGER stays positive. A 20-byte r starting with 0x80
  // becomes 21 bytes.
  if (((r[0]) & 0xFF) < 0x80)
    {
    byte[][] tmpHolder__BufR = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufR, 0);
    tmpHolder__BufR[0] = BufR;
    setLength(tmpHolder__BufR, RSize);
    BufR = tmpHolder__BufR[0];
    sbMove(r, 0, BufR, 0, RSize);
    }
  else
    {
    byte[][] tmpHolder__BufR1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufR1, 0);
    tmpHolder__BufR1[0] = BufR;
    setLength(tmpHolder__BufR1, RSize + 1);
    BufR = tmpHolder__BufR1[0];
    sbMove(r, 0, BufR, 1, RSize);
    BufR[0] = (byte)(0);
    }
  if (((s[0]) & 0xFF) < 0x80)
    {
    byte[][] tmpHolder__BufS = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufS, 0);
    tmpHolder__BufS[0] = BufS;
    setLength(tmpHolder__BufS, SSize);
    BufS = tmpHolder__BufS[0];
    sbMove(s, 0, BufS, 0, SSize);
    }
  else
    {
    byte[][] tmpHolder__BufS1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__BufS1, 0);
    tmpHolder__BufS1[0] = BufS;
    setLength(tmpHolder__BufS1, SSize + 1);
    BufS = tmpHolder__BufS1[0];
    sbMove(s, 0, BufS, 1, SSize);
    BufS[0] = (byte)(0);
    }
  TElASN1ConstrainedTag Tag = null;
  Tag = TElASN1ConstrainedTag.createInstance();
  // SEQUENCE (0x30) of two INTEGERs (0x02)
  Tag.setTagId((byte)(48));
  TElASN1SimpleTag STag = null;
  STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
  STag.setTagId((byte)(2));
  STag.setContent(BufR);
  STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
  STag.setTagId((byte)(2));
  STag.setContent(BufS);
  try {
    byte[][] tmpHolder__blob = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpHolder__blob, 0);
    tmpHolder__blob[0] = blob[0];
    int[] tmpHolder__blobSize = new int[] { blobSize[0] };
    // On success blobSize becomes the exact encoded length, which can be below the estimate.
    result = Tag.saveToBuffer(tmpHolder__blob, tmpHolder__blobSize);
    blob[0] = tmpHolder__blob[0]; blobSize[0] = tmpHolder__blobSize[0];
  } finally {
    java.lang.Object[] tmpObject = { Tag };
    freeAndNil(tmpObject);
    Tag = (TElASN1ConstrainedTag)(tmpObject[0]);
  }
  }
else
  {
  // Nothing is encoded here. blobSize reports the estimate, so the caller can allocate that much
  // and call again.
  blobSize[0] = EstSize;
  result = false;
  }
return result;
}



  /**
* Checks if DateTime value is empty (zero).
* 
* 
* @param value Value to check.
* @return True if DateTime value is empty, False otherwise.
*/
public static final boolean isEmptyDateTime(Date value)
{
boolean result = false;
// A null date and the date whose OA value is 0, which emptyDateTime returns, both count as empty.
result = (value == null) || (dateTimeToOADate(value) == 0);
return result;
}



  /**
* Returns empty (zero) DateTime value.
*/
public static final Date emptyDateTime()
{
Date result;
result = dateTimeFromOADate(0);
return result;
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size)
{
try {
  // A zero size returns before any check, so null or empty arrays are accepted in that case.
  if (size != 0)
    {
    // Bounds are checked up front, so an out-of-range copy raises EObnoRixError before
    // System.arraycopy runs.
    if (srcOffset < 0 || dstOffset < 0 || (src != null ? src.length : 0) - srcOffset < size || (dst != null ? dst.length : 0) - dstOffset < size)
      throw new EObnoRixError("Array index is out of bounds");
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data fill subroutine.
* 
* @param x Buffer to fill.
* @param count Number of elements to fill.
* @param value Fill value used.
* @param firstIndex Start offset within the <b> x </b>.
*/
public static final void fillChar(byte[] x, int count, byte value, int firstIndex)
{
short V = (short)(value);
// The count is clamped to what remains after firstIndex. With length 10, firstIndex 8 and count 5,
// only indices 8 and 9 are filled. A null x with a non-negative firstIndex fills nothing.
for (int i = firstIndex, stop = firstIndex + ((x != null ? x.length : 0) - firstIndex < count ? (x != null ? x.length : 0) - firstIndex : count) - 1; i <= stop; i++)
  x[i] = (byte)(V);
}



  /**
* Data fill subroutine.
* 
* @param x Buffer to fill.
* @param count Number of elements to fill.
* @param value Fill value used.
* @param firstIndex Start offset within the <b> x </b>.
*/
public static final void fillChar(int[] x, int count, int value, int firstIndex)
{
// Same clamping as the byte overload.
for (int i = firstIndex, stop = firstIndex + ((x != null ? x.length : 0) - firstIndex < count ? (x != null ? x.length : 0) - firstIndex : count) - 1; i <= stop; i++)
  x[i] = value;
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(Object src, int srcOffset, Object dst, int dstOffset, int size)
{
System.arraycopy(src, srcOffset, dst, dstOffset, size);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(TByteArrayConst src, int srcOffset, byte[] dst, int dstOffset, int size)
{
sbMove(src.Data, srcOffset, dst, dstOffset, size);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
*/
public static final void sbMove(boolean[] src, int srcOffset, boolean[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    // Only emptiness is checked here. Offsets and size are left for System.arraycopy to reject.
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(short[] src, int srcOffset, short[] dst, int dstOffset, int size)
{
// Empty arrays or a zero size return silently here, while the int, char and long overloads throw
// on empty arrays.
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0 || size == 0)
  return;
else
  {
  // Offsets and size are byte counts, turned into element counts by integer division. Odd values
  // round down, so size 5 copies two shorts and srcOffset 3 starts at element 1.
  size = size / 2;
  System.arraycopy(src, srcOffset / 2, dst, dstOffset / 2, size);
  }
}



  /**
* Extracts a byte from the array of words.
*/
final static byte getByteFromWordArr(short[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 2;
// Bytes are little-endian within each word, so an even index is the low byte. Index 3 reads word 1
// shifted right by 8, which is its high byte.
MIdx = (index % 2) << 3;
result = (byte)(((src[DIdx]) & 0xFFFF) >>> MIdx);
return result;
}



  /**
* Sets a byte in the array of words.
*/
final static void setByteInWordArr(short[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 2;
MIdx = (index % 2) << 3;
// Mask isolates the byte now at the target position. XOR with it clears that byte, and the second
// XOR puts in the new one. Setting index 1 of 0x1234 to 0xAB gives 0xAB34.
int Mask = ((((dst[DIdx]) & 0xFFFF) >>> MIdx) & 0xFF) << MIdx;
int U = ((dst[DIdx]) & 0xFFFF) ^ Mask;
dst[DIdx] = (short)((V << MIdx) ^ U);
}



  /**
* Extracts a byte from the array of longwords.
*/
final static byte getByteFromLongwordArr(int[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 4;
// Same layout with four bytes per int, least significant first. Index 6 is element 1, shift 16.
MIdx = (index % 4) << 3;
result = (byte)(src[DIdx] >>> MIdx);
return result;
}



  /**
* Sets a byte in the array of longwords.
*/
final static void setByteInLongwordArr(int[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 4;
MIdx = (index % 4) << 3;
// Same clear-then-set XOR scheme as setByteInWordArr, over four bytes.
int Mask = ((dst[DIdx] >>> MIdx) & 0xFF) << MIdx;
int U = dst[DIdx] ^ Mask;
dst[DIdx] = (V << MIdx) ^ U;
}



  /**
* Extracts a byte from the array of 64bit integers.
*/
final static byte getByteFromInt64Arr(long[] src, int index)
{
byte result = (byte)0;
int DIdx = 0;
int MIdx = 0;
DIdx = index / 8;
MIdx = (index % 8) << 3;
// Eight bytes per long, least significant first. Index 9 is element 1, shift 8.
result = (byte)(((int)(src[DIdx] >>> MIdx)) & 0xFF);
return result;
}



  /**
* Sets a byte in the array of 64bit integers.
*/
final static void setByteInInt64Arr(long[] dst, int index, byte value)
{
short V = (short)(value & 0xFF);
int DIdx = 0;
int MIdx = 0;
DIdx = index / 8;
MIdx = (index % 8) << 3;
long Mask = ((dst[DIdx] >>> MIdx) & 0xFFL) << MIdx;
long U = dst[DIdx] ^ Mask;
dst[DIdx] = ((long)V << MIdx) ^ U;
}



  /**
* Extracts a byte from the array of wide chars.
*/
final static byte getByteFromWCharArr(char[] src, int index)
{
byte result = (byte)0;
// Index 0 within each char is its low byte, in the order getByteArrayFromWordLE returns them.
result = (byte)((getByteArrayFromWordLE((short)(src[index / 2])))[index % 2]);
return result;
}



  /**
* Sets a byte in the array of wide chars.
*/
final static void setByteInWCharArr(char[] dst, int index, byte value)
{
short V;
byte[] src = null;
V = (short)(value & 0xFF);
src = getByteArrayFromWordLE((short)(dst[index / 2]));
src[index % 2] = (byte)(V);
dst[index / 2] = (char)(getInt16(src, 0) & 0xFFFF);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(int[] src, int srcOffset, int[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte offsets and size are divided by 4, so only whole ints are copied. Size 7 copies one
    // int.
    size = size / 4;
    System.arraycopy(src, srcOffset / 4, dst, dstOffset / 4, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(short[] src, int srcOffset, byte[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
// srcOffset and size count bytes of the word array, while dstOffset indexes dst directly. Each
// byte is fetched singly, so odd offsets work.
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  dst[dstOffset + i] = (byte)((getByteFromWordArr(src, srcOffset + i)) & 0xFF);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, short[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
// Writes byte by byte, so an odd dstOffset lands in the high half of a word without disturbing the
// low half.
for (i = 0; i <= size - 1; i++)
  setByteInWordArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, int[] dst, int dstOffset, int size)
{
try {
  int i = 0;
  if (size == 0)
    return;
  if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
    throw new EObnoRixError("Buffer cannot be empty");
  for (i = 0; i <= size - 1; i++)
    setByteInLongwordArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(char[] src, int srcOffset, char[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte counts are halved as in the short[] overload, so odd values round down.
    size = size / 2;
    System.arraycopy(src, srcOffset / 2, dst, dstOffset / 2, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(long[] src, int srcOffset, long[] dst, int dstOffset, int size)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Byte counts are divided by 8, so only whole longs are copied.
    size = size / 8;
    System.arraycopy(src, srcOffset / 8, dst, dstOffset / 8, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>, in bytes.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(char[] src, int srcOffset, byte[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
// srcOffset and size count bytes of the char array, and dstOffset indexes dst directly.
for (i = 0; i <= size - 1; i++)
  dst[dstOffset + i] = (byte)((getByteFromWCharArr(src, srcOffset + i)) & 0xFF);
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, char[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  setByteInWCharArr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>, in bytes.
* @param size Size of area to be copied, in bytes.
*/
public static final void sbMove(byte[] src, int srcOffset, long[] dst, int dstOffset, int size) throws EObnoRixError
{
int i = 0;
if (size == 0)
  return;
if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
  throw new EObnoRixError("Buffer cannot be empty");
for (i = 0; i <= size - 1; i++)
  setByteInInt64Arr(dst, dstOffset + i, (byte)(((src[srcOffset + i]) & 0xFF) & 0xFF));
}



  /**
* Data move subroutine.
* 
* @param src Source buffer.
* @param srcOffset Start offset within the <b>src</b>.
* @param dst Destination buffer.
* @param dstOffset Start offset within the <b> dst </b>.
* @param size Size of area to be copied.
* @param stub Distinguishes this overload; not used.
*/
public static final void sbMove(byte[] src, int srcOffset, byte[] dst, int dstOffset, int size, boolean stub)
{
try {
  if (size != 0)
    {
    if ((src != null ? src.length : 0) == 0 || (dst != null ? dst.length : 0) == 0)
      throw new EObnoRixError("Buffer cannot be empty");
    // Unlike the five-argument byte overload, only empty arrays are rejected up front. Range
    // errors come from System.arraycopy.
    System.arraycopy(src, srcOffset, dst, dstOffset, size);
    }
} catch (Throwable e) { throw rethrow(e); }
}


    // --- from SBUtils.5.java

    public static final void sbMove(AnsistringClass Src, int SrcOffset, AnsistringClass[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        // Size 0 returns before this check, so empty strings pass with Size 0. Any other Size,
        // even a negative one, throws when either string is empty or null. The Dst array itself
        // must be non-null.
        if ((Src == null ? 0 : Src.length()) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("String cannot be empty");
        {
            int I = 0;
            int for1hv = 0;
            // The backward copy is taken only when fpc_ansistr_compare_equal returns 0 and the
            // destination start lies within [SrcOffset, SrcOffset + Size]. In every other case the
            // forward loop runs.
            if (system.fpc_ansistr_compare_equal(Src, Dst[0]) == 0 && (DstOffset >= SrcOffset) && (DstOffset <= SrcOffset + Size)) {
                // overlapping ranges of the same string: copy backwards
                I = Size - 1;
                for1hv = 0;
                if (I >= for1hv) {
                    I = I + 1;
                    do {
                        I = I - 1;
                        // Src is read 1-based, through charAt(SrcOffset + I - 1), so SrcOffset 1
                        // starts at the first char. Each char is cut to its low 8 bits. Dst[0] is
                        // reassigned at every step because setchar returns the updated string.
                        Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF)));
                    } while (I > for1hv);
                }
            } else {
                for1hv = Size - 1;
                I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF)));
                    } while (for1hv > I);
                }
            }
        }
    }

    public static final void sbMove(String Src, int SrcOffset, String[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src == null ? 0 : Src.length()) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("String cannot be empty");
        {
            int I = 0;
            int for1hv = 0;
            // The same rule applies as in the AnsistringClass version: the backward copy runs only
            // when fpc_unicodestr_compare_equal returns 0 and DstOffset lies within [SrcOffset,
            // SrcOffset + Size].
            if (system.fpc_unicodestr_compare_equal(Src, Dst[0]) == 0 && (DstOffset >= SrcOffset) && (DstOffset <= SrcOffset + Size)) {
                // overlapping ranges of the same string: copy backwards
                I = Size - 1;
                for1hv = 0;
                if (I >= for1hv) {
                    I = I + 1;
                    do {
                        I = I - 1;
                        // SrcOffset is 1-based here too, and chars are copied whole, with no 8-bit
                        // masking.
                        Dst[0] = system.fpc_unicodestr_setchar(Dst[0], DstOffset + I, Src.charAt(SrcOffset + I - 1));
                    } while (I > for1hv);
                }
            } else {
                for1hv = Size - 1;
                I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        Dst[0] = system.fpc_unicodestr_setchar(Dst[0], DstOffset + I, Src.charAt(SrcOffset + I - 1));
                    } while (for1hv > I);
                }
            }
        }
    }

    public static final void sbMove(AnsistringClass Src, int SrcOffset, byte[] Dst, int DstOffset, int Size) {
        // The try hands the checked EObnoRixError to rethrow, so this overload declares no
        // checked exception.
        try {
            if (Size == 0)
                return;
            if ((Src == null ? 0 : Src.length()) == 0 || (Dst != null ? Dst.length : 0) == 0)
                throw new EObnoRixError("Buffer cannot be empty");
            {
                int for1hv = Size - 1;
                int I = 0;
                if (for1hv >= I) {
                    I = I - 1;
                    do {
                        I = I + 1;
                        // Src is 1-based and Dst is 0-based. SrcOffset 1 with DstOffset 0 copies
                        // the first char into Dst[0], keeping only its low 8 bits.
                        Dst[DstOffset + I] = ((byte) ((((int) Src.charAt(SrcOffset + I - 1))) & 0xFF));
                    } while (for1hv > I);
                }
            }
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final void sbMove(byte[] Src, int SrcOffset, AnsistringClass[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst[0] == null ? 0 : Dst[0].length()) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // Src is a 0-based byte index here, and each byte becomes one char of Dst[0].
                    Dst[0] = system.fpc_ansistr_setchar(Dst[0], DstOffset + I, ((byte) ((Src[SrcOffset + I]) & 0xFF)));
                } while (for1hv > I);
            }
        }
    }

    static final byte getByte(int[] Src, int Offset) {
        int Tmp = Src[Offset / 4];
        // move the wanted byte of the little-endian word to the top, then down to the low byte
        Tmp <<= 32 - ((Offset % 4 + 1) << 3);
        Tmp >>>= 8 * 3;
        return ((byte) (Tmp & 0xFF));
    }

    static final void setByte(int[] Src, int Offset, byte X) {
        short Tmp = ((short) ((X & 0xFF) & 0xFF));
        int BytePos = Offset % 4;
        // Offset counts bytes over the whole array, so Offset 6 is byte 2 of Src[1]. The word is
        // split into four bytes, one of them is replaced, and getInt32 rebuilds the word
        // little-endian.
        byte[] ArrElem = getByteArrayFromDWordLE(Src[Offset / 4]);
        ArrElem[BytePos] = (byte) Tmp;
        Src[Offset / 4] = getInt32(ArrElem, 0);
    }

    public static final void sbMove(int[] Src, int SrcOffset, byte[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    Dst[DstOffset + I] = ((byte) (getByteFromLongwordArr(Src, SrcOffset + I) & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void sbMove(int[] Src, int SrcOffset, byte[][] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int Len = 0;
            if (Dst[0] != null)
                Len = Dst[0].length;
            else
                Len = 0;
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // SrcOffset counts 32-bit words and becomes a byte offset through <<2.
                    // DstOffset is a flat byte index across rows that all have Dst[0]'s length:
                    // with Len 16 and DstOffset 20, the first byte lands in Dst[1][4]. A null
                    // Dst[0] makes Len 0, and the division throws ArithmeticException.
                    Dst[((DstOffset) + I) / Len][((DstOffset) + I) % Len] = ((byte) (getByte(Src, (SrcOffset << 2) + I) & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void sbMove(byte[][] Src, int SrcOffset, int[] Dst, int DstOffset, int Size) throws EObnoRixError {
        if (Size == 0)
            return;
        if ((Src != null ? Src.length : 0) == 0 || (Dst != null ? Dst.length : 0) == 0)
            throw new EObnoRixError("Buffer cannot be empty");
        {
            int Len = 0;
            if (Src[0] != null)
                Len = Src[0].length;
            else
                Len = 0;
            int for1hv = Size - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // This mirrors the method above. SrcOffset is a flat byte index over rows of
                    // Src[0]'s length, and DstOffset counts words. With Len 8, SrcOffset 9 and
                    // DstOffset 1, the first byte comes from Src[1][1] and goes to byte offset 4,
                    // inside Dst[1].
                    setByte(Dst, (DstOffset << 2) + I, (byte) (Src[((SrcOffset) + I) / Len][((SrcOffset) + I) % Len] & 0xFF));
                } while (for1hv > I);
            }
        }
    }

    public static final void zeroMemory(byte[] X, int StartIndex, int Count) {
        // fillChar takes Count before the start index, the reverse of this method's parameter
        // order.
        fillChar(X, Count, ((byte) 0), StartIndex);
    }

    public static final void zeroMemory(byte[] X) {
        // A null array gives a Count of 0.
        zeroMemory(X, 0, X != null ? X.length : 0);
    }

    public static final void zeroMemory(int[] X, int StartIndex, int Count) {
        if (Count == 0)
            return;
        // Count is given in bytes
        int UpperBound = Count / 4;
        if ((X != null ? X.length : 0) < StartIndex + UpperBound)
            UpperBound = (X != null ? X.length : 0) - StartIndex;
        {
            int for1hv = UpperBound - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    X[StartIndex + I] = 0;
                } while (for1hv > I);
            }
        }
    }

    public static final void zeroMemory(byte[][] X, int StartIndex, int Count) {
        if (Count == 0 || (X != null ? X.length : 0) == 0)
            return;
        {
            int Len = 0;
            if (X[0] != null)
                Len = X[0].length;
            else
                Len = 0;
            int for1hv = Count - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // StartIndex and Count are flat byte positions over rows of X[0]'s length.
                    // With Len 16 and StartIndex 30, X[1][14] is cleared first. A null X[0] makes
                    // Len 0, and the division throws.
                    X[(StartIndex + I) / Len][(StartIndex + I) % Len] = 0;
                } while (for1hv > I);
            }
        }
    }

    public static final void strCopyTo(String Str, int SrcIndex, char[] Dst, int DestIndex, int Count) {
        if (Count == 0)
            return;
        {
            int for1hv = Count - 1;
            int I = 0;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // SrcIndex is 1-based and DestIndex is 0-based, so SrcIndex 1 copies from the
                    // first char of Str.
                    Dst[I + DestIndex] = Str.charAt(I + SrcIndex - 1);
                } while (for1hv > I);
            }
        }
    }

    public static final String stringOfChar(char RepeatCharacter, int RepeatCount) {
        String Result = "";
        // A zero or negative RepeatCount returns "".
        while (RepeatCount > 0) {
            {
                String Current = Result;
                String[] data_Result = new String[1];
                system.fpc_initialize_array_unicodestring(data_Result, 0);
                data_Result[0] = Current;
                system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr(RepeatCharacter));
                Result = data_Result[0];
            }
            RepeatCount--;
        }
        return Result;
    }

    public static final long getInt64(byte[] Src, int Offset) {
        // Byte Offset is the lowest. Each byte is masked before widening, so sign extension cannot
        // spill into the higher bits.
        return ((long) (Src[Offset] & 0xFF))
                | ((long) (Src[Offset + 1] & 0xFF) << 8)
                | ((long) (Src[Offset + 2] & 0xFF) << 16)
                | ((long) (Src[Offset + 3] & 0xFF) << 24)
                | ((long) (Src[Offset + 4] & 0xFF) << 32)
                | ((long) (Src[Offset + 5] & 0xFF) << 40)
                | ((long) (Src[Offset + 6] & 0xFF) << 48)
                | ((long) (Src[Offset + 7] & 0xFF) << 56);
    }

    public static final int getUInt32(byte[] Src, int Offset) {
        // This reads the same bytes as getInt32. Values of 2^31 and above come back negative, so
        // mask with 0xFFFFFFFFL to get the unsigned value.
        return (Src[Offset] & 0xFF) | ((Src[Offset + 1] & 0xFF) << 8) | ((Src[Offset + 2] & 0xFF) << 16) | ((Src[Offset + 3] & 0xFF) << 24);
    }

    public static final int getInt32(byte[] Src, int Offset) {
        return (Src[Offset] & 0xFF) | ((Src[Offset + 1] & 0xFF) << 8) | ((Src[Offset + 2] & 0xFF) << 16) | ((Src[Offset + 3] & 0xFF) << 24);
    }

    public static final short getInt16(byte[] Src, int Offset) {
        // The order is little-endian: bytes 0x34, 0x12 give 0x1234.
        return ((short) (((Src[Offset + 1] & 0xFF) << 8 | (Src[Offset] & 0xFF)) & 0xFFFF));
    }

    public static final short getUInt16(byte[] Src, int Offset) {
        // The result is a signed short, so 0xFFFF reads as -1. Mask with 0xFFFF to get the
        // unsigned value.
        return ((short) (((Src[Offset + 1] & 0xFF) << 8 | (Src[Offset] & 0xFF)) & 0xFFFF));
    }

    public static final byte[] getBytesStr(String X) {
        try {
            // Unlike getBytesUTF8Str, this declares no checked exception; any failure goes through
            // rethrow.
            return jByteArrayToByteArray(X.getBytes("UTF-8"));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final byte[] getBytesASCIIStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("US-ASCII"));
    }

    public static final byte[] getBytesUTF8Str(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-8"));
    }

    public static final byte[] getBytesUTF16Str(String X) {
        try {
            // Java's "UTF-16" encoder writes a big-endian byte-order mark first, so "A" becomes FE
            // FF 00 41.
            return jByteArrayToByteArray(X.getBytes("UTF-16"));
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    public static final byte[] getBytesUTF16LEStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-16LE"));
    }

    public static final byte[] getBytesUTF16BEStr(String X) throws UnsupportedEncodingException {
        return jByteArrayToByteArray(X.getBytes("UTF-16BE"));
    }

    public static final String getStringUTF8(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-8");
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return Result;
    }

    public static final String getStringASCII(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "US-ASCII");
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return Result;
    }

    public static final String getStringUTF16(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            // "UTF-16BE" does not treat a leading FE FF as a byte-order mark; it decodes it as
            // U+FEFF.
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16BE");
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return Result;
    }

    public static final String getStringUTF16BE(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            // "UTF-16" decoding honours a leading byte-order mark and assumes big-endian when
            // there is none.
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16");
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return Result;
    }

    public static final String getStringUTF16LE(byte[] Src, int Index, int Count) {
        String Result = new String();
        try {
            Result = new String(byteArrayToJByteArray(Src), Index, Count, "UTF-16LE");
        } catch (Throwable e) {
            throw rethrow(e);
        }
        return Result;
    }

    public static final String getStringUTF32LE(byte[] Src, int Index, int Count) {
        byte[] Tmp = new byte[0];
        int Code = 0;
        String Result = "";
        // A Count not divisible by 4 yields "". Each 4-byte unit gives one char, and (char) keeps
        // only the low 16 bits of Code.
        if (Count % 4 == 0) {
            {
                byte[] Current = Tmp;
                byte[][] data_Tmp = new byte[1][];
                system.fpc_initialize_array_dynarr(data_Tmp, 0);
                data_Tmp[0] = Current;
                setLength(data_Tmp, Count);
                Tmp = data_Tmp[0];
            }
            sbMove(Src, Index, Tmp, 0, Count);
            for (int I = 0; Count > I; I += 4) {
                // The unit is little-endian: bytes 41 00 00 00 give code 0x41.
                Code = (Tmp[I] & 0xFF) | ((Tmp[I + 1] & 0xFF) << 8) | ((Tmp[I + 2] & 0xFF) << 16) | ((Tmp[I + 3] & 0xFF) << 24);
                {
                    String Current = Result;
                    String[] data_Result = new String[1];
                    system.fpc_initialize_array_unicodestring(data_Result, 0);
                    data_Result[0] = Current;
                    system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr((char) Code));
                    Result = data_Result[0];
                }
            }
        }
        return Result;
    }

    public static final String getStringUTF32BE(byte[] Src, int Index, int Count) {
        byte[] Tmp = new byte[0];
        int Code = 0;
        String Result = "";
        if (Count % 4 == 0) {
            {
                byte[] Current = Tmp;
                byte[][] data_Tmp = new byte[1][];
                system.fpc_initialize_array_dynarr(data_Tmp, 0);
                data_Tmp[0] = Current;
                setLength(data_Tmp, Count);
                Tmp = data_Tmp[0];
            }
            sbMove(Src, Index, Tmp, 0, Count);
            for (int I = 0; Count > I; I += 4) {
                // The unit is big-endian: bytes 00 00 00 41 give code 0x41.
                Code = (Tmp[I + 3] & 0xFF) | ((Tmp[I + 2] & 0xFF) << 8) | ((Tmp[I + 1] & 0xFF) << 16) | ((Tmp[I] & 0xFF) << 24);
                {
                    String Current = Result;
                    String[] data_Result = new String[1];
                    system.fpc_initialize_array_unicodestring(data_Result, 0);
                    data_Result[0] = Current;
                    system.fpc_unicodestr_concat(data_Result, Current, system.fpc_uchar_to_unicodestr((char) Code));
                    Result = data_Result[0];
                }
            }
        }
        return Result;
    }

    public static final int mLength(byte[][] A) {
        int Result = 0;
        if ((A != null ? A.length : 0) > 0)
            Result = (A != null ? A.length : 0) * (A[0] != null ? A[0].length : 0);
        return Result;
    }

    public static final int mLength(int[][] A) {
        int Result = 0;
        if ((A != null ? A.length : 0) > 0)
            Result = (A != null ? A.length : 0) * (A[0] != null ? A[0].length : 0);
        return Result;
    }

    public static final boolean fileExists(String FilePath) {
        File F = new File(FilePath);
        // A directory at FilePath gives false.
        if (!F.exists() || !F.isFile())
            return false;
        else
            return true;
    }

    public static final boolean directoryExists(String FilePath) {
        File F = new File(FilePath);
        if (!F.exists() || !F.isDirectory())
            return false;
        else
            return true;
    }

    public static final boolean deleteFile(String FilePath) {
        boolean Result = false;
        String[] Files;
        File F = new File(FilePath);
        // A missing or non-writable path returns false without any attempt to delete it.
        if (F.exists() && F.canWrite()) {
            if (F.isDirectory()) {
                // non-empty directories are not deleted
                Files = F.list();
                // A null listing counts as empty, so deletion is still tried.
                if ((Files != null ? Files.length : 0) > 0)
                    return Result;
            }
            Result = F.delete();
        }
        return Result;
    }

    public static final boolean copyFile(String SrcPath, String DstPath, boolean FailIfExists) {
        byte[] Buf = new byte[0];
        int Count = 0;
        FileInputStream Reader = null;
        FileOutputStream Writer = null;
        // Only a regular file counts as existing here. Otherwise FileOutputStream creates or
        // truncates DstPath.
        if (FailIfExists && fileExists(DstPath))
            return false;
        try {
            Reader = new FileInputStream(SrcPath);
            try {
                Writer = new FileOutputStream(DstPath);
                try {
                    {
                        byte[] Current = Buf;
                        byte[][] data_Buf = new byte[1][];
                        system.fpc_initialize_array_dynarr(data_Buf, 0);
                        data_Buf[0] = Current;
                        setLength(data_Buf, 10240, false);
                        Buf = data_Buf[0];
                    }
                    // The loop ends only when read returns -1; a count of 0 writes nothing and the
                    // loop goes on.
                    do {
                        Count = Reader.read(Buf);
                        if (Count > 0)
                            Writer.write(Buf, 0, Count);
                    } while (!(Count == -1));
                } finally {
                    // The writer is closed before the reader. If opening the writer fails, the
                    // outer finally still closes the reader.
                    Writer.close();
                }
            } finally {
                Reader.close();
            }
        } catch (Throwable e) {
            // Any failure, including one while closing, returns false and can leave a partly
            // written DstPath.
            return false;
        }
        return true;
    }

    public static final void fillChar(char[] X, int Count, byte b, int FirstIndex) {
        short Tmp = ((short) ((b & 0xFF) & 0xFF));
        {
            // The inclusive range FirstIndex .. FirstIndex + Count - 1 is written, so a Count of 0
            // or below writes nothing.
            int for1hv = FirstIndex + Count - 1;
            int I = FirstIndex;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    setByteInWCharArr(X, I, (byte) Tmp);
                } while (for1hv > I);
            }
        }
    }

    public static final void jFillChar(byte[][] X, int Count, byte b, int FirstIndex) {
        short Tmp = ((short) ((b & 0xFF) & 0xFF));
        {
            int for1hv = FirstIndex + Count - 1;
            int I = FirstIndex;
            if (for1hv >= I) {
                I = I - 1;
                do {
                    I = I + 1;
                    // Only row X[0] is filled.
                    X[0][I] = ((byte) Tmp);
                } while (for1hv > I);
            }
        }
    }
    // --- from SBUtils.6.java
  /**
   * Added to or taken from day values before truncation so they round to the nearest second.
   */
  static double halfSecond = 0.5 / 86400;

  /**
   * Converts an OLE Automation date into a Date rounded to the second. The whole part counts days
   * and the fraction gives the time of day.
   */
  public static final Date dateTimeFromOADate(double /*TDateTime*/ Src)
  {
    java.util.Date result;
    double dblDate;

    long nDaysAbsolute;
    long nSecsInDay;
    long nTemp;
    long n400Years;
    long n400Century;
    long n4Years;
    long n4Day;
    long n4Yr;
    int tmSec;
    int tmMin;
    int tmHour;
    int tmMday;
    int tmMon;
    int tmYear;
    boolean bLeap4;

    dblDate = Src;
/*
     1. Extract the whole part
     2. If positive, add a half second, if negative subtract it.
     3. Factor the absolute value of the total number of days from
        1/1/0000.
     4. Compute the seconds in the day from the fractional part.
*/
    nDaysAbsolute = (long)dblDate; /* Extract days */

    // Rounds away from zero so that the later truncation to long lands on the nearest second.
    if (0.0 >= Src)
    {
      dblDate -= halfSecond; /* Round to the nearest second */
    }
    else
    {
      dblDate += halfSecond;
    }

    nDaysAbsolute = (long)dblDate + 693959; /* Absolute Days */

    // For negative dates the fraction is still the time of day, so -1.25 means one day before the
    // epoch at 06:00, not 18:00.
    dblDate = Math.abs(dblDate); /* Make positive for the time of day */

    // Example: a fraction of 0.75 gives 64800 seconds, which is 18:00:00.
    nSecsInDay = (long)((dblDate - Math.floor(dblDate)) * 86400.0);

    /* Calculate the number of 400 year, "Era" */

    n400Years = nDaysAbsolute / ((365 * 400) + 100 - 3);
    // An era of 146097 days repeats the Gregorian calendar exactly, so only the remainder needs
    // decoding.
    nDaysAbsolute = nDaysAbsolute % ((365 * 400) + 100 - 3);

    /* Calculate the century */

    n400Century = (nDaysAbsolute - 1) / (100 * 365 + 25 - 1);


    // The first century of an era starts with a year divisible by 400, so every 4-year block in it
    // has 1461 days.
    if (n400Century == 0) /* First century of the era */
    {
      /* Calculate the 4 years */
      n4Years = nDaysAbsolute / ((365 * 4) + 1);
      n4Day = nDaysAbsolute % ((365 * 4) + 1);
      bLeap4 = true;
    }
    else
    {
      // Other centuries have 36524 days, and the -1/+1 shifts absorb the leap day missing from
      // their first year.
      nDaysAbsolute = (nDaysAbsolute - 1) % (100 * 365 + 25 - 1);
      n4Years = (nDaysAbsolute + 1) / ((365 * 4) + 1);

      // The first block of such a century starts with a year divisible by 100 and so has no leap
      // day.
      if (n4Years == 0) /* No leap in this 4 years period */
      {
        bLeap4 = false;
        n4Day = nDaysAbsolute;
      }
      else
      {
        bLeap4 = true;
        n4Day = (nDaysAbsolute + 1) % ((365 * 4) + 1);
      }
    }

    /*Calculate if leap year --Leap year is divisble by 4 (Start in year 4 so -1)*/

    if (bLeap4 == false)
    {
      n4Yr = n4Day / 365; /* 0 , 1 , 2 , 3 */
      n4Day = n4Day % 365;
    }
    else
    {
      // In a leap block the first year has 366 days, hence the -1 before dividing by 365.
      n4Yr = ((n4Day - 1) / 365);

      if (n4Yr != 0)
      {
        n4Day = (n4Day - 1) % 365;
      }
    }

    /* Calculate the year*/

    tmYear = (int)(400 * n400Years + 100 * n400Century + 4 * n4Years + n4Yr);

    /*Calculate the month*/

    if ((n4Yr != 0) || (bLeap4 == false) || (n4Day != 59))
    {
      // Day index 59 is 29 February in a leap year. Later days drop one so that the non-leap month
      // table applies.
      if ((n4Yr == 0) && (bLeap4 == true) && (n4Day >= 59))
      {
        n4Day = n4Day - 1;
      }

      n4Day = n4Day + 1;
      tmMon = (int)((n4Day >> 5) + 1);

      while (rgMonthDays[tmMon] < n4Day)
      {
        tmMon++;
      }

      tmMday = (int)(n4Day - rgMonthDays[tmMon - 1]);
    }
    else // 29 February of a leap year
    {
      // 29 February has no slot in the non-leap table, so it is set directly.
      tmMon = 2;
      tmMday = 29;
    }

    if (nSecsInDay != 0)
    {
      tmSec = (int)(nSecsInDay % 60);
      nTemp = nSecsInDay / 60;
      tmMin = (int)(nTemp % 60);
      tmHour = (int)(nTemp / 60);
    }
    else
    {
      tmSec = 0;
      tmMin = 0;
      tmHour = 0;
    }

    // The deprecated Date constructor takes the year minus 1900 and a 0-based month, and it
    // interprets the fields in the default time zone.
    result = new Date(tmYear - 1900, tmMon - 1, tmMday, tmHour, tmMin, tmSec);

    return result;
  }

  /**
   * A null date gives 0, and milliseconds are dropped.
   */
  public static final double /*TDateTime*/ dateTimeToOADate(Date DT)
  {
    double /*TDateTime*/ result;
    double /*TDateTime*/ dtDest;
    boolean bLeapYear;
    double /*TDateTime*/ dblTime;
    long nDate;
    int wYear, wMonth, wDay, wHour, wMinute, wSecond;

    if (DT != null)
    {
      /* Result is number + time/24 hrs*/

      wYear = DT.getYear() + 1900;
      wMonth = DT.getMonth() + 1;
      wDay = DT.getDate();
      wHour = DT.getHours();
      wMinute = DT.getMinutes();
      wSecond = DT.getSeconds();

      // Date can report seconds up to 61; clamping keeps the time below the next minute.
      if (wSecond > 59)
      {
        wSecond = 59;
      }

      /* Leap year */

      bLeapYear = (((wYear & 3) == 0) &&
          ((wYear % 100) != 0 || (wYear % 400) == 0));

      /* Number of days in the proleptic Gregorian calendar */

      nDate = ((wYear) / 4) + ((wYear) * 365) - ((wYear) / 100) + ((wYear) / 400) + rgMonthDays[(int)(wMonth - 1)] + wDay;

      if ((bLeapYear == true) && (wMonth <= 2))
      {
        nDate = nDate - 1;
      }

      nDate = nDate - 693959; /* Shift to the OLE Automation epoch (30 December 1899) */
      // Example: 18:00:00 is 64800/86400 = 0.75 of a day.
      dblTime = ((new Double(wSecond) + ((new Double(wMinute) * 60) + (new Double(wHour) * 3600))) / 86400);
      dtDest = new Double(nDate);

      // Before the epoch the time is subtracted so that the fraction's magnitude stays the time of
      // day, matching the abs() taken when decoding.
      if (nDate < 0)
      {
        dtDest = dtDest - dblTime;
      }
      else
      {
        dtDest = dtDest + dblTime;
      }

      result = dtDest;
    }
    else
    {
      result = 0;
    }

    return result;
  }

  public static final void dateTimeToString(String[] Result, String Formatting, Date DateTime)
  {
    Result[0] = null; /* Reset the string first */
    // A new SimpleDateFormat is built on each call, so the pattern is parsed every time and the
    // output uses the default time zone and locale.
    Result[0] = new SimpleDateFormat(Formatting).format(DateTime).toString();
  }

  public static final String formatDateTime(String Fmt, Date DateTime)
  {
    return new SimpleDateFormat(Fmt).format(DateTime).toString();
  }

  /**
   * Writes the Windows GUID layout: the first 32-bit field and the next two 16-bit fields are
   * little-endian. For example, 00112233-4455-6677 becomes bytes 33 22 11 00 55 44 77 66.
   * getIntHigh undoes exactly this order.
   */
  public static final byte[] getHighBytes(final GuidToByteArrayNestedVars nestedVars, long X)
  {
    byte[] result = new byte[0];
    byte[][] holder = new byte[1][];
    system.fpc_initialize_array_dynarr(holder, 0);
    holder[0] = result;
    SBUtils.setLength(holder, 8);
    result = holder[0];
    result[7] = (byte)(int)((byte)(int)(X << 48 >>> 56));
    result[6] = (byte)(int)((byte)((byte)(int)X & (byte)((byte)255) & (byte)255));
    result[5] = (byte)(int)((byte)(int)(X << 32 >>> 56));
    result[4] = (byte)(int)((byte)(int)(X << 40 >>> 56));
    result[3] = (byte)(int)((byte)(int)(X >>> 56));
    result[2] = (byte)(int)((byte)(int)(X << 8 >>> 56));
    result[1] = (byte)(int)((byte)(int)(X << 16 >>> 56));
    result[0] = (byte)(int)((byte)(int)(X << 24 >>> 56));
    return result;
  }

  /**
   * The low half is plain big-endian, with the most significant byte first, as in the UUID text
   * form.
   */
  public static final byte[] getLowBytes(final GuidToByteArrayNestedVars nestedVars, long X)
  {
    byte[] result = new byte[0];
    byte[][] holder = new byte[1][];
    system.fpc_initialize_array_dynarr(holder, 0);
    holder[0] = result;
    SBUtils.setLength(holder, 8);
    result = holder[0];
    result[7] = (byte)(int)((byte)(int)X & (byte)((byte)255) & (byte)255);
    result[6] = (byte)(int)((byte)(int)(X << 48 >>> 56));
    result[5] = (byte)(int)((byte)(int)(X << 40 >>> 56));
    result[4] = (byte)(int)((byte)(int)(X << 32 >>> 56));
    result[3] = (byte)(int)((byte)(int)(X << 24 >>> 56));
    result[2] = (byte)(int)((byte)(int)(X << 16 >>> 56));
    result[1] = (byte)(int)((byte)(int)(X << 8 >>> 56));
    result[0] = (byte)(int)((byte)(int)(X >>> 56));
    return result;
  }

  /**
   * Returns 16 bytes: the getHighBytes output followed by the getLowBytes output.
   */
  public static final byte[] guidToByteArray(UUID id)
  {
    final GuidToByteArrayNestedVars nestedVars = new GuidToByteArrayNestedVars();
    return sbConcatArrays(SBUtils.getHighBytes(nestedVars, id.getMostSignificantBits()), SBUtils.getLowBytes(nestedVars, id.getLeastSignificantBits()));
  }

  /**
   * Reverses the field order written by getHighBytes. ByteBuffer reads big-endian by default, so
   * bytes 33 22 11 00 55 44 77 66 give 0x0011223344556677.
   */
  public static final long getIntHigh(final BytesToGuidNestedVars nestedVars, byte[] Src, int Offset)
  {
    long result;
    ByteBuffer tmp = ByteBuffer.allocate(8);
    tmp.put((byte)(byte)(((byte)(Src[Offset + 3]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 2]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 1]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 5]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 4]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 7]) & 0xff) & 0xff));
    tmp.put((byte)(byte)(((byte)(Src[Offset + 6]) & 0xff) & 0xff));
    tmp.position(0);
    result = tmp.asLongBuffer().get(0);
    return result;
  }

  public static final long getIntLow(final BytesToGuidNestedVars nestedVars, byte[] Src, int Offset)
  {
    long result;
    ByteBuffer tmp = ByteBuffer.allocate(8);
    for (int i = Offset, i_up = i + 7; i <= i_up ; i++)
    {
      tmp.put((byte)(byte)(((byte)(Src[i]) & 0xff) & 0xff));
    }
    tmp.position(0);
    result = tmp.asLongBuffer().get(0);
    return result;
  }

  public static final UUID bytesToGUID(byte[] Src)
  {
    final BytesToGuidNestedVars nestedVars = new BytesToGuidNestedVars();
    // Src needs at least 16 bytes: bytes 0-7 form the mixed-endian high half and bytes 8-15 the
    // big-endian low half.
    UUID result = new UUID(getIntHigh(nestedVars, Src, 0), SBUtils.getIntLow(nestedVars, Src, 8));
    return result;
  }

  /**
   * A null array counts as empty, so null and a zero-length array compare equal.
   */
  public static final boolean compareMem(byte[] Mem1, byte[] Mem2)
  {
    boolean result;

    int Size;
    int I;

    result = false;

    Size = (Mem2 != null ? Mem2.length : 0);
    if ((Mem1 != null ? Mem1.length : 0) != Size)
    {
      return result;
    }

    for (I = 0; I < (Mem1 != null ? Mem1.length : 0); I++)
    {
      if ((Mem2[I] & 0xff) != (Mem1[I] & 0xff))
      {
        return result;
      }
    }

    result = true;

    return result;
  }

  public static final boolean compareMem(byte[] Mem1, TByteArrayConst Mem2)
  {
    return SBUtils.compareMem(Mem1, Mem2.Data);
  }

  public static final boolean compareMem(TByteArrayConst Mem1, byte[] Mem2)
  {
    return SBUtils.compareMem(Mem1.Data, Mem2);
  }

  public static final boolean compareMem(byte[] Mem1, int Offset1, TByteArrayConst Mem2, int Offset2)
  {
    return SBUtils.compareMem(Mem1, Offset1, Mem2.Data, Offset2);
  }

  public static final boolean compareMem(TByteArrayConst Mem1, int Offset1, byte[] Mem2, int Offset2)
  {
    return SBUtils.compareMem(Mem1.Data, Offset1, Mem2, Offset2);
  }

  public static final boolean compareMem(TByteArrayConst Mem1, int Offset1, byte[] Mem2, int Offset2, int Size)
  {
    return SBUtils.compareMem(Mem1.Data, Offset1, Mem2, Offset2, Size);
  }

  public static final boolean compareMem(byte[] Mem1, int Offset1, TByteArrayConst Mem2, int Offset2, int Size)
  {
    return SBUtils.compareMem(Mem1, Offset1, Mem2.Data, Offset2, Size);
  }

  /**
   * Only the low 8 bits of each char are compared against the bytes.
   */
  public static final boolean compareMem(byte[] Mem1, AnsistringClass Mem2)
  {
    boolean result;

    int Size;
    int I;

    result = false;

    Size = (Mem2 == null ? 0 : Mem2.length());
    if ((Mem1 != null ? Mem1.length : 0) != Size)
    {
      return result;
    }

    for (I = 0; I < (Mem1 != null ? Mem1.length : 0); I++)
    {
      if ((Mem2.charAt(I) & 0xff) != (Mem1[I] & 0xff))
      {
        return result;
      }
    }

    result = true;

    return result;
  }

  /**
   * Compares the tails from each offset, and the tails must be of equal length.
   */
  public static final boolean compareMem(byte[] Mem1, int Offset1, byte[] Mem2, int Offset2)
  {
    boolean result;

    int Size;
    int I;

    result = false;

    Size = (Mem2 != null ? Mem2.length : 0) - Offset2;
    if ((Mem1 != null ? Mem1.length : 0) - Offset1 != Size || (Offset1 < 0) || (Offset2 < 0))
    {
      return result;
    }

    /* Clamp the offsets to the last element */
    if ((Mem1 != null ? Mem1.length : 0) > 0)
    {
      if (Mem1.length - 1 < Offset1)
        Offset1 = Mem1.length - 1;
    }

    if ((Mem2 != null ? Mem2.length : 0) > 0)
    {
      if (Mem2.length - 1 < Offset2)
        Offset2 = Mem2.length - 1;
    }

    for (I = Offset1; I <= (Mem1 != null ? Mem1.length : 0) - 1; I++)
    {
      if ((Mem2[I - Offset1 + Offset2] & 0xff) != (Mem1[I] & 0xff))
      {
        return result;
      }
    }

    result = true;

    return result;
  }

  public static final boolean compareMem(byte[] Mem1, int Offset1, byte[] Mem2, int Offset2, int Size)
  {
    boolean result;

    int I;

    // A Size of zero counts as equal whatever the arrays or offsets.
    if (Size != 0)
    {
      result = false;
      if (((Mem1 != null ? Mem1.length : 0) - Offset1 < Size) || ((Mem2 != null ? Mem2.length : 0) - Offset2 < Size) || (Offset1 < 0) || (Offset2 < 0) || (Size < 0))
      {
        return result;
      }

      /* Clamp the offsets to the last element */
      if ((Mem1 != null ? Mem1.length : 0) > 0)
      {
        if (Mem1.length - 1 < Offset1)
          Offset1 = Mem1.length - 1;
      }

      if ((Mem2 != null ? Mem2.length : 0) > 0)
      {
        if (Mem2.length - 1 < Offset2)
          Offset2 = Mem2.length - 1;
      }

      int I_up = Offset1 + Size - 1;
      for (I = Offset1; I <= I_up ; I++)
      {
        if ((Mem2[I - Offset1 + Offset2] & 0xff) != (Mem1[I] & 0xff))
        {
          return result;
        }
      }

      result = true;
    }
    else
    {
      result = true;
    }

    return result;
  }

  public static final boolean compareMem(String Mem1, int Offset1, String Mem2, int Offset2, int Size)
  {
    boolean result;

    int I;

    result = false;
    // The check counts characters from the 1-based offset to the end. A Size of zero or less skips
    // the loop and yields true, and characters are compared case-sensitively.
    if (((Mem1 == null ? 0 : Mem1.length()) - Offset1 + 1) < Size || (((Mem2 != null ? Mem2.length() : 0) - Offset2 + 1) < Size))
    {
      return result;
    }

    /* Offsets are 1-based */
    int I_up = Offset1 + Size - 1;
    for (I = Offset1; I <= I_up ; I++)
    {
      if (Mem2.charAt(I - Offset1 + Offset2 - 1) != Mem1.charAt(I - 1))
      {
        return result;
      }
    }

    result = true;

    return result;
  }

  public static final int compareText(String String1, String String2)
  {
    int result;
    // String1 must not be null. The result is negative, zero or positive, as with compareTo.
    result = String1.compareToIgnoreCase(String2);
    return result;
  }

  public static final String binaryToString(byte[] Buffer, int Start, int Count)
  {
    String result = "";

    String Alphabet;

    int BufSize;

    int I;

    // A range that runs past the end is trimmed to the bytes after Start.
    if ((Buffer != null ? Buffer.length : 0) < Start + Count)
    {
      Count = (Buffer != null ? Buffer.length : 0) - Start;
    }
    BufSize = Count;
    String[] holder = new String[1];
    system.fpc_initialize_array_unicodestring(holder, 0);
    holder[0] = result;
    SBUtils.setLength(holder, BufSize << 1);
    result = holder[0];
    Alphabet = "0123456789ABCDEF";
    for (I = 0; I <= Count - 1; I++)
    {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I + Start] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1 + 1, Alphabet.charAt(((Buffer[I + Start] & 0xff) & 0xf) + 1 - 1));
    }
    return result;
  }

  public static final String binaryToString(byte[] Buffer)
  {
    String result = "";

    String Alphabet;

    int BufSize;

    int I;

    BufSize = (Buffer != null ? Buffer.length : 0);
    String[] holder = new String[1];
    system.fpc_initialize_array_unicodestring(holder, 0);
    holder[0] = result;
    SBUtils.setLength(holder, BufSize << 1);
    result = holder[0];
    Alphabet = "0123456789ABCDEF";
    for (I = 0; I <= BufSize - 1; I++)
    {
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 1, Alphabet.charAt(((Buffer[I] & 0xff) >>> 4) + 1 - 1));
      result = system.fpc_unicodestr_setchar(result, (I << 1) + 2, Alphabet.charAt(((Buffer[I] & 0xff) & 0xf) + 1 - 1));
    }
    return result;
  }

  public static final boolean stringToBinary(String S, byte[] Buffer, int[] Size)
  {
    boolean result;
    int I;
    String SS;

    result = false;
    // Odd-length input fails without touching Size.
    if (((S == null ? 0 : S.length()) & 1) == 1)
    {
      return result;
    }

    // When the caller's Size says Buffer is too small, Size is set to the needed byte count and
    // false is returned, so the caller can resize and retry.
    if ((S == null ? 0 : S.length()) >>> 1 > Size[0])
    {
      Size[0] = (S == null ? 0 : S.length()) >>> 1;
      return result;
    }

    SS = S;
    // Size now holds the number of bytes written, and Buffer must be at least that long. A null S
    // yields Size 0 and true. Example: "0aFF" gives {0x0A, 0xFF}.
    Size[0] = (S == null ? 0 : S.length()) >>> 1;
    for (I = 0; I <= Size[0] - 1; I++)
    {
      String[] HexString = new String[1];
      system.fpc_initialize_array_unicodestring(HexString, 0);
      HexString[0] = "";
      system.fpc_unicodestr_concat(HexString, system.fpc_uchar_to_unicodestr(SS.charAt(I << 1)), system.fpc_uchar_to_unicodestr(SS.charAt((I << 1) + 1)));
      // A non-hex pair makes parseInt throw NumberFormatException.
      Buffer[I] = (byte)(Integer.parseInt(HexString[0], 16) & 0xff);
    }

    result = true;

    return result;
  }

  /**
   * Swaps the two bytes of each 16-bit word in place; an odd trailing byte stays put.
   */
  public static final void swapBigEndianWords(byte[][] Buf)
  {
    int I;
    short b;

    for (I = 0; I <= ((Buf[0] != null ? Buf[0].length : 0) >>> 1) - 1; I++)
    {
      b = (short)(Buf[0][I << 1] & 0xff);
      Buf[0][I << 1] = (byte)(Buf[0][(I << 1) + 1] & 0xff);
      Buf[0][(I << 1) + 1] = (byte)b;
    }
  }

  /**
   * Reverses each 4-byte group in place, so 01 02 03 04 becomes 04 03 02 01. Any trailing 1 to 3
   * bytes stay put.
   */
  public static final void swapBigEndianDWords(byte[][] Buf)
  {
    int I;

    short b;

    for (I = 0; I <= ((Buf[0] != null ? Buf[0].length : 0) >>> 2) - 1; I++)
    {
      b = (short)(Buf[0][I << 2] & 0xff);
      Buf[0][I << 2] = (byte)(Buf[0][(I << 2) + 3] & 0xff);
      Buf[0][(I << 2) + 3] = (byte)b;
      b = (short)(Buf[0][(I << 2) + 1] & 0xff);
      Buf[0][(I << 2) + 1] = (byte)(Buf[0][(I << 2) + 2] & 0xff);
      Buf[0][(I << 2) + 2] = (byte)b;
    }
  }

  /**
   * Works on a copy, so Buf itself is left unchanged.
   */
  public static final byte[] jSwapBigEndianDWords(byte[] Buf)
  {
    byte[] Result = new byte[0];
    byte[][] holder = new byte[1][];
    system.fpc_initialize_array_dynarr(holder, 0);
    holder[0] = Result;
    SBUtils.setLength(holder, Buf != null ? Buf.length : 0);
    Result = holder[0];
    SBUtils.sbMove(Buf, 0, Result, 0, Buf != null ? Buf.length : 0);
    byte[][] holder1 = new byte[1][];
    system.fpc_initialize_array_dynarr(holder1, 0);
    holder1[0] = Result;
    SBUtils.swapBigEndianDWords(holder1);
    Result = holder1[0];
    return Result;
  }

  public static final boolean binaryToDigest(byte[] Binary, TMessageDigest128 Digest)
  {
    boolean result = SBUtils.byteArrayToDigest128(Binary, 0, Digest);
    return result;
  }

  public static final boolean binaryToDigest(byte[] Binary, TMessageDigest160 Digest)
  {
    boolean result = SBUtils.byteArrayToDigest160(Binary, 0, Digest);
    return result;
  }

  public static final byte[] digestToBinary128(TMessageDigest128 Digest)
  {
    byte[] result;
    result = SBUtils.digestToByteArray128(Digest);
    return result;
  }

  public static final byte[] digestToBinary160(TMessageDigest160 Digest)
  {
    byte[] result;
    result = SBUtils.digestToByteArray160(Digest);
    return result;
  }

  /**
   * Packs A, B, C and D in that order at offsets 0, 4, 8 and 12 of a 16-byte array.
   */
  public static final byte[] digestToByteArray128(TMessageDigest128 Digest)
  {
    byte[] result = new byte[0];
    byte[][] holder = new byte[1][];
    system.fpc_initialize_array_dynarr(holder, 0);
    holder[0] = result;
    SBUtils.setLength(holder, 16);
    result = holder[0];
    SBUtils.getByteArrayFromDWordLE(Digest.A, result, 0);
    SBUtils.getByteArrayFromDWordLE(Digest.B, result, 4);
    SBUtils.getByteArrayFromDWordLE(Digest.C, result, 8);
    SBUtils.getByteArrayFromDWordLE(Digest.D, result, 12);
    return result;
  }
    // --- from SBUtils.7.java
    /**
    * <p>Converts a digest object into a byte array.</p>
    *
    * @param Digest A digest variable to be converted.
    * @return Array of bytes containing the digest.
    */
    public static final byte[] digestToByteArray160(TMessageDigest160 Digest) {
        byte[] result = new byte[0];
        // setLength replaces the array through the one-element holder, so result must be read back
        // from the holder afterwards.
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // 20 bytes hold five 32-bit words: A..E at offsets 0, 4, 8, 12 and 16.
        setLength(bytesHolder, 20);
        result = bytesHolder[0];
        getByteArrayFromDWordLE(Digest.A, result, 0);
        getByteArrayFromDWordLE(Digest.B, result, 4);
        getByteArrayFromDWordLE(Digest.C, result, 8);
        getByteArrayFromDWordLE(Digest.D, result, 12);
        getByteArrayFromDWordLE(Digest.E, result, 16);
        return result;
    }

    public static final byte[] digestToByteArray224(TMessageDigest224 Digest) {
        byte[] result = new byte[0];
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // Seven 32-bit words fill 28 bytes, A1..D1 then A2..C2. No D2 is written.
        setLength(bytesHolder, 28);
        result = bytesHolder[0];
        getByteArrayFromDWordLE(Digest.A1, result, 0);
        getByteArrayFromDWordLE(Digest.B1, result, 4);
        getByteArrayFromDWordLE(Digest.C1, result, 8);
        getByteArrayFromDWordLE(Digest.D1, result, 12);
        getByteArrayFromDWordLE(Digest.A2, result, 16);
        getByteArrayFromDWordLE(Digest.B2, result, 20);
        getByteArrayFromDWordLE(Digest.C2, result, 24);
        return result;
    }

    public static final byte[] digestToByteArray256(TMessageDigest256 Digest) {
        byte[] result = new byte[0];
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // Eight 32-bit words fill 32 bytes, A1..D1 then A2..D2.
        setLength(bytesHolder, 32);
        result = bytesHolder[0];
        getByteArrayFromDWordLE(Digest.A1, result, 0);
        getByteArrayFromDWordLE(Digest.B1, result, 4);
        getByteArrayFromDWordLE(Digest.C1, result, 8);
        getByteArrayFromDWordLE(Digest.D1, result, 12);
        getByteArrayFromDWordLE(Digest.A2, result, 16);
        getByteArrayFromDWordLE(Digest.B2, result, 20);
        getByteArrayFromDWordLE(Digest.C2, result, 24);
        getByteArrayFromDWordLE(Digest.D2, result, 28);
        return result;
    }

    public static final byte[] digestToByteArray320(TMessageDigest320 Digest) {
        byte[] result = new byte[0];
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // Ten 32-bit words fill 40 bytes. E1 sits at 16, between D1 and A2.
        setLength(bytesHolder, 40);
        result = bytesHolder[0];
        getByteArrayFromDWordLE(Digest.A1, result, 0);
        getByteArrayFromDWordLE(Digest.B1, result, 4);
        getByteArrayFromDWordLE(Digest.C1, result, 8);
        getByteArrayFromDWordLE(Digest.D1, result, 12);
        getByteArrayFromDWordLE(Digest.E1, result, 16);
        getByteArrayFromDWordLE(Digest.A2, result, 20);
        getByteArrayFromDWordLE(Digest.B2, result, 24);
        getByteArrayFromDWordLE(Digest.C2, result, 28);
        getByteArrayFromDWordLE(Digest.D2, result, 32);
        getByteArrayFromDWordLE(Digest.E2, result, 36);
        return result;
    }

    public static final byte[] digestToByteArray384(TMessageDigest384 Digest) {
        byte[] result = new byte[0];
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // Six 64-bit words at 8-byte steps fill 48 bytes.
        setLength(bytesHolder, 48);
        result = bytesHolder[0];
        getByteArrayFromInt64LE(Digest.A, result, 0);
        getByteArrayFromInt64LE(Digest.B, result, 8);
        getByteArrayFromInt64LE(Digest.C, result, 16);
        getByteArrayFromInt64LE(Digest.D, result, 24);
        getByteArrayFromInt64LE(Digest.E, result, 32);
        getByteArrayFromInt64LE(Digest.F, result, 40);
        return result;
    }

    public static final byte[] digestToByteArray512(TMessageDigest512 Digest) {
        byte[] result = new byte[0];
        byte[][] bytesHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(bytesHolder, 0);
        bytesHolder[0] = result;
        // Eight 64-bit words at 8-byte steps fill 64 bytes.
        setLength(bytesHolder, 64);
        result = bytesHolder[0];
        getByteArrayFromInt64LE(Digest.A1, result, 0);
        getByteArrayFromInt64LE(Digest.B1, result, 8);
        getByteArrayFromInt64LE(Digest.C1, result, 16);
        getByteArrayFromInt64LE(Digest.D1, result, 24);
        getByteArrayFromInt64LE(Digest.A2, result, 32);
        getByteArrayFromInt64LE(Digest.B2, result, 40);
        getByteArrayFromInt64LE(Digest.C2, result, 48);
        getByteArrayFromInt64LE(Digest.D2, result, 56);
        return result;
    }

    /**
    * <p>Converts a binary byte array into a digest value.</p>
    *
    * @param Binary Binary array of bytes to be converted into a digest value.
    * @param Position Position in Binary to start reading the digest value from.
    * @param Digest A digest variable receiving the result.
    * @return True if conversion succeeded, false otherwise.
    */
    public static final boolean byteArrayToDigest128(byte[] Binary, int Position, TMessageDigest128 Digest) {
        boolean result;
        // Digest belongs to the caller and is filled in place. When false is returned, none of its
        // fields are touched.
        if ((Binary != null ? Binary.length : 0) + Position < 16) {
            result = false;
        }
        else {
            // The field order and offsets are the same ones digestToByteArray-style methods write:
            // four 32-bit words at 4-byte steps.
            Digest.A = getDWordLEFromByteArray(Binary, Position);
            Digest.B = getDWordLEFromByteArray(Binary, Position + 4);
            Digest.C = getDWordLEFromByteArray(Binary, Position + 8);
            Digest.D = getDWordLEFromByteArray(Binary, Position + 12);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest160(byte[] Binary, int Position, TMessageDigest160 Digest) {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 20) {
            result = false;
        }
        else {
            // Five 32-bit words, A..E, are read at 4-byte steps.
            Digest.A = getDWordLEFromByteArray(Binary, Position);
            Digest.B = getDWordLEFromByteArray(Binary, Position + 4);
            Digest.C = getDWordLEFromByteArray(Binary, Position + 8);
            Digest.D = getDWordLEFromByteArray(Binary, Position + 12);
            Digest.E = getDWordLEFromByteArray(Binary, Position + 16);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest224(byte[] Binary, int Position, TMessageDigest224 Digest) {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 28) {
            result = false;
        }
        else {
            // Seven words are read. The layout matches digestToByteArray224, with no D2.
            Digest.A1 = getDWordLEFromByteArray(Binary, Position);
            Digest.B1 = getDWordLEFromByteArray(Binary, Position + 4);
            Digest.C1 = getDWordLEFromByteArray(Binary, Position + 8);
            Digest.D1 = getDWordLEFromByteArray(Binary, Position + 12);
            Digest.A2 = getDWordLEFromByteArray(Binary, Position + 16);
            Digest.B2 = getDWordLEFromByteArray(Binary, Position + 20);
            Digest.C2 = getDWordLEFromByteArray(Binary, Position + 24);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest256(byte[] Binary, int Position, TMessageDigest256 Digest) {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 32) {
            result = false;
        }
        else {
            // Eight 32-bit words are read, A1..D1 then A2..D2.
            Digest.A1 = getDWordLEFromByteArray(Binary, Position);
            Digest.B1 = getDWordLEFromByteArray(Binary, Position + 4);
            Digest.C1 = getDWordLEFromByteArray(Binary, Position + 8);
            Digest.D1 = getDWordLEFromByteArray(Binary, Position + 12);
            Digest.A2 = getDWordLEFromByteArray(Binary, Position + 16);
            Digest.B2 = getDWordLEFromByteArray(Binary, Position + 20);
            Digest.C2 = getDWordLEFromByteArray(Binary, Position + 24);
            Digest.D2 = getDWordLEFromByteArray(Binary, Position + 28);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest320(byte[] Binary, int Position, TMessageDigest320 Digest) {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 40) {
            result = false;
        }
        else {
            // Ten words are read, with E1 at offset 16 and E2 at 36.
            Digest.A1 = getDWordLEFromByteArray(Binary, Position);
            Digest.B1 = getDWordLEFromByteArray(Binary, Position + 4);
            Digest.C1 = getDWordLEFromByteArray(Binary, Position + 8);
            Digest.D1 = getDWordLEFromByteArray(Binary, Position + 12);
            Digest.E1 = getDWordLEFromByteArray(Binary, Position + 16);
            Digest.A2 = getDWordLEFromByteArray(Binary, Position + 20);
            Digest.B2 = getDWordLEFromByteArray(Binary, Position + 24);
            Digest.C2 = getDWordLEFromByteArray(Binary, Position + 28);
            Digest.D2 = getDWordLEFromByteArray(Binary, Position + 32);
            Digest.E2 = getDWordLEFromByteArray(Binary, Position + 36);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest384(byte[] Binary, int Position, TMessageDigest384 Digest) throws EObnoRixError {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 48) {
            result = false;
        }
        else {
            // Six 64-bit words are read at 8-byte steps, matching digestToByteArray384.
            Digest.A = getInt64LEFromByteArray(Binary, Position);
            Digest.B = getInt64LEFromByteArray(Binary, Position + 8);
            Digest.C = getInt64LEFromByteArray(Binary, Position + 16);
            Digest.D = getInt64LEFromByteArray(Binary, Position + 24);
            Digest.E = getInt64LEFromByteArray(Binary, Position + 32);
            Digest.F = getInt64LEFromByteArray(Binary, Position + 40);
            result = true;
        }
        return result;
    }

    public static final boolean byteArrayToDigest512(byte[] Binary, int Position, TMessageDigest512 Digest) throws EObnoRixError {
        boolean result;
        if ((Binary != null ? Binary.length : 0) + Position < 64) {
            result = false;
        }
        else {
            // Eight 64-bit words are read at 8-byte steps, matching digestToByteArray512.
            Digest.A1 = getInt64LEFromByteArray(Binary, Position);
            Digest.B1 = getInt64LEFromByteArray(Binary, Position + 8);
            Digest.C1 = getInt64LEFromByteArray(Binary, Position + 16);
            Digest.D1 = getInt64LEFromByteArray(Binary, Position + 24);
            Digest.A2 = getInt64LEFromByteArray(Binary, Position + 32);
            Digest.B2 = getInt64LEFromByteArray(Binary, Position + 40);
            Digest.C2 = getInt64LEFromByteArray(Binary, Position + 48);
            Digest.D2 = getInt64LEFromByteArray(Binary, Position + 56);
            result = true;
        }
        return result;
    }

    static final boolean strHasOnlyDigitsAndZ(String S) {
        int length1 = 0;
        boolean result = false;
        // Null or empty input is rejected, which makes both UTCTime conversions return Date(0L).
        int length = S == null ? 0 : S.length();
        if (length == 0) {
            return result;
        }
        if (S != null) length1 = S.length();
        int i = 1;
        if (length1 >= i) {
            do {
                // Index i is 1-based. Only the low 8 bits of each character are compared against
                // '0'..'9'.
                int code = (system.fpc_uchar_to_char(S.charAt(i - 1)) & 0xff) - 48;
                // a character that is neither a digit nor 'Z' makes the string invalid
                if ((code < 0 || code > 9) && S.charAt(i - 1) != (char)90) {
                    return result;
                }
                if (length1 <= i) break;
                i++;
            }
            while (true);
        }
        // 'Z' is accepted at any position and any number of times, not only as a trailing marker.
        result = true;
        return result;
    }

    /**
    * <p>Converts an UTC date/time stamp into a Date value.</p>
    *
    * @param UTCTime An UTCTime string to be converted into a Date value.
    * @param FourDigitYear Set this parameter to true if UTCTime contains four-digit ASCII coded year value, or false if it contains two-digit coded year value only.
    * @return Date object encapsulating the date component of the date/time stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date utcTimeToDate(String UTCTime, boolean FourDigitYear) {
        java.util.Date result = new java.util.Date(0L);
        if (strHasOnlyDigitsAndZ(UTCTime)) {
            int YearOffs;
            if (!FourDigitYear) {
                YearOffs = 0;
            }
            else {
                YearOffs = 2;
            }
            // At least the date digits must be present: 6 characters for YYMMDD, 8 for YYYYMMDD.
            // Anything shorter returns Date(0L).
            if (YearOffs + 6 <= (UTCTime == null ? 0 : UTCTime.length())) {
                int Y;
                if (!FourDigitYear) {
                    // The two-digit year is pivoted at 50: Y=49 becomes 2049 and Y=50 becomes
                    // 1950. A year that does not parse falls back to 0, and the pivot then turns
                    // it into 2000.
                    Y = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, 1, 2), 0) & 0xffff;
                    if (Y < 50) {
                        Y = (Y + 2000) & 0xffff;
                    }
                    else {
                        Y = (Y + 1900) & 0xffff;
                    }
                }
                else {
                    Y = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, 1, 4), 0) & 0xffff;
                }
                // Positions are 1-based. YearOffs shifts month and day past the two extra year
                // digits, so the month starts at 3 for YYMMDD and at 5 for YYYYMMDD. A month or
                // day that does not parse defaults to 1.
                int M = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, YearOffs + 3, 2), 1) & 0xffff;
                int D = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, YearOffs + 5, 2), 1) & 0xffff;
                // This deprecated constructor takes years since 1900 and a 0-based month, and
                // works in the default time zone. Out-of-range month or day values roll into the
                // next month or year instead of being rejected.
                result = new java.util.Date(Y - 1900, M - 1, D);
            }
            else {
                result = new java.util.Date(0L);
            }
        }
        return result;
    }

    /**
    * <p>Converts an UTC date/time stamp into a Date value.</p>
    *
    * @param UTCTime An UTCTime string to be converted into a Date value.
    * @param FourDigitYear Set this parameter to true if UTCTime contains four-digit ASCII coded year value, or false if it contains two-digit coded year value only.
    * @return Date object encapsulating the time component of the date/time stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date utcTimeToTime(String UTCTime, boolean FourDigitYear) {
        java.util.Date result = new java.util.Date(0L);
        if (strHasOnlyDigitsAndZ(UTCTime)) {
            int YearOffs;
            if (!FourDigitYear) {
                YearOffs = 0;
            }
            else {
                YearOffs = 2;
            }
            // The time digits follow the date: hour at 7, minute at 9 and second at 11 (1-based)
            // for YYMMDDHHMMSS, each two places later with a four-digit year. No length check
            // comes before these reads, and a field that does not parse becomes 0.
            int H = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, YearOffs + 7, 2), 0) & 0xffff;
            int M = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, YearOffs + 9, 2), 0) & 0xffff;
            int S = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(UTCTime, YearOffs + 10 + 1, 2), 0) & 0xffff;
            // Year 1 and month 1 mean 1901 and February here. Only the hour, minute and second of
            // this value are used.
            result = new java.util.Date(1, 1, 1, H, M, S);
        }
        return result;
    }

    /**
    * <p>Converts an UTC date/time stamp into a Date value.</p>
    *
    * @param UTCTime An UTCTime string to be converted into a Date value.
    * @param FourDigitYear Set this parameter to true if UTCTime contains four-digit ASCII coded year value, or false if it contains two-digit coded year value only.
    * @return Date object encapsulating the UTC date/time stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date utcTimeToDateTime(String UTCTime, boolean FourDigitYear) {
        // Both halves run the character check again. If it fails, both halves are Date(0L), so the
        // merged value takes its fields from that instant in the default time zone.
        java.util.Date DPart = utcTimeToDate(UTCTime, FourDigitYear);
        java.util.Date TPart = utcTimeToTime(UTCTime, FourDigitYear);
        java.util.Date result = new java.util.Date(DPart.getYear(), DPart.getMonth(), DPart.getDate(), TPart.getHours(), TPart.getMinutes(), TPart.getSeconds());
        return result;
    }

    /**
    * <p>Converts a generalized date/time stamp into a Date value.</p>
    *
    * @param GenTime An GenTime string to be converted into a Date value.
    * @return Date object encapsulating the date component of the date/time stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date generalizedTimeToDate(String GenTime) {
        java.util.Date result = new java.util.Date(0L);
        if ((GenTime == null ? 0 : GenTime.length()) != 0) {
            // The layout is YYYYMMDD with no digit check. The year defaults to 0 and the month and
            // day to 1 when they do not parse, so a bad year fails the range check below.
            int Y = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 1, 4), 0) & 0xffff;
            int M = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 5, 2), 1) & 0xffff;
            int D = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 7, 2), 1) & 0xffff;
            // The day is checked only against 1..31, not against the length of the month. Values
            // that fail the check leave the Date(0L) result.
            if (Y > 0 && M > 0 && M < 13 && D > 0 && D < 32) {
                result = new java.util.Date(Y - 1900, M - 1, D);
            }
        }
        return result;
    }

    /**
    * <p>Converts a generalized date/time stamp into a Date value.</p>
    *
    * @param GenTime An GenTime string to be converted into a Date value.
    * @return Date object encapsulating the time component of the date/time stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date generalizedTimeToTime(String GenTime) {
        java.util.Date result = new java.util.Date(0L);
        if ((GenTime == null ? 0 : GenTime.length()) != 0) {
            int Ms = 0;
            // HHMMSS is read at 1-based positions 9, 11 and 13, right after YYYYMMDD. Fields that
            // do not parse become 0.
            int H = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 9, 2), 0) & 0xffff;
            int M = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 11, 2), 0) & 0xffff;
            int S = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 13, 2), 0) & 0xffff;
            if ((GenTime == null ? 0 : GenTime.length()) >= 18 && GenTime.charAt(14) == (char)46) {
                Ms = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(GenTime, 16, 3), 0) & 0xffff;
            }
            // Year 1 and month 1 mean 1901 and February. Only the time fields of this value are
            // used.
            result = new java.util.Date(1, 1, 1, H, M, S);
        }
        return result;
    }

    /**
    * <p>Converts a generalized date/time stamp into a Date value.</p>
    *
    * @param GenTime An GenTime string to be converted into a Date value.
    * @return Date object encapsulating the generalized date/date stamp, or 0 if the stamp was invalid.
    */
    public static final java.util.Date generalizedTimeToDateTime(String GenTime) {
        // If the date part is rejected, it is Date(0L) while the time part may still be parsed,
        // and the two are combined anyway.
        java.util.Date DPart = generalizedTimeToDate(GenTime);
        java.util.Date TPart = generalizedTimeToTime(GenTime);
        java.util.Date result = new java.util.Date(DPart.getYear(), DPart.getMonth(), DPart.getDate(), TPart.getHours(), TPart.getMinutes(), TPart.getSeconds());
        return result;
    }

    /**
    * <p>Converts a Date value into a UTC date/time stamp.</p>
    *
    * @param ADateTime A Date value to be converted into a UTC date/time stamp.
    * @param FourDigitYear Set this parameter to true to output four-digit ASCII coded year value, or false to output two-digit coded year value only.
    * @return A string containing the UTC date/time stamp.
    */
    public static final String dateTimeToUTCTime(java.util.Date ADateTime, boolean FourDigitYear) {
        // A null ADateTime throws NullPointerException at the first getter. All fields are read in
        // the default time zone.
        String result = "";
        String S1 = "";
        String S2 = "";
        String S3 = "";

        // The getters return the year minus 1900 and a 0-based month, which is why 1900 and 1 are
        // added.
        int T1 = (ADateTime.getYear() + 1900) & 0xffff;
        int T2 = (ADateTime.getMonth() + 1) & 0xffff;
        int T3 = ADateTime.getDate() & 0xffff;
        if (!FourDigitYear) {
            // The two-digit form keeps only the last two digits of the year: 2005 becomes 5, which
            // is padded to "05" below.
            T1 = (T1 % 100) & 0xffff;
        }
        T2 = (T2 % 100) & 0xffff;
        T3 = (T3 % 100) & 0xffff;
        S1 = SBStrUtils.intToStr(T1);
        S2 = SBStrUtils.intToStr(T2);
        S3 = SBStrUtils.intToStr(T3);
        // A single digit gets a leading zero so that each field is two characters. A four-digit
        // year is never padded.
        if ((S1 == null ? 0 : S1.length()) == 1 && !FourDigitYear) {
            {
                String[] s1Box = new String[1];
                system.fpc_initialize_array_unicodestring(s1Box, 0);
                s1Box[0] = S1;
                // The fpc string helpers write their result into slot 0 of a one-element array, so
                // the value must be read back from the box. Here the box ends up holding "0"
                // followed by the digit.
                system.fpc_unicodestr_concat(s1Box, "0", S1);
                S1 = s1Box[0];
            }
        }
        if ((S2 == null ? 0 : S2.length()) == 1) {
            {
                String[] s2Box = new String[1];
                system.fpc_initialize_array_unicodestring(s2Box, 0);
                s2Box[0] = S2;
                system.fpc_unicodestr_concat(s2Box, "0", S2);
                S2 = s2Box[0];
            }
        }
        if ((S3 == null ? 0 : S3.length()) == 1) {
            {
                String[] s3Box = new String[1];
                system.fpc_initialize_array_unicodestring(s3Box, 0);
                s3Box[0] = S3;
                system.fpc_unicodestr_concat(s3Box, "0", S3);
                S3 = s3Box[0];
            }
        }
        {
            String[] resultBox = new String[1];
            system.fpc_initialize_array_unicodestring(resultBox, 0);
            resultBox[0] = result;
            String[] partsBox = new String[3];
            system.fpc_initialize_array_unicodestring(partsBox, 0);
            partsBox[0] = S1;
            partsBox[1] = S2;
            partsBox[2] = S3;
            // The date fields are joined as YYMMDD, or YYYYMMDD with a four-digit year.
            system.fpc_unicodestr_concat_multi(resultBox, partsBox);
            result = resultBox[0];
        }

        S1 = SBStrUtils.intToStr(ADateTime.getHours());
        S2 = SBStrUtils.intToStr(ADateTime.getMinutes());
        S3 = SBStrUtils.intToStr(ADateTime.getSeconds());

        if ((S1 == null ? 0 : S1.length()) == 1) {
            {
                String[] s1Box = new String[1];
                system.fpc_initialize_array_unicodestring(s1Box, 0);
                s1Box[0] = S1;
                system.fpc_unicodestr_concat(s1Box, "0", S1);
                S1 = s1Box[0];
            }
        }
        if ((S2 == null ? 0 : S2.length()) == 1) {
            {
                String[] s2Box = new String[1];
                system.fpc_initialize_array_unicodestring(s2Box, 0);
                s2Box[0] = S2;
                system.fpc_unicodestr_concat(s2Box, "0", S2);
                S2 = s2Box[0];
            }
        }
        if ((S3 == null ? 0 : S3.length()) == 1) {
            {
                String[] s3Box = new String[1];
                system.fpc_initialize_array_unicodestring(s3Box, 0);
                s3Box[0] = S3;
                system.fpc_unicodestr_concat(s3Box, "0", S3);
                S3 = s3Box[0];
            }
        }
        {
            String[] resultBox2 = new String[1];
            system.fpc_initialize_array_unicodestring(resultBox2, 0);
            resultBox2[0] = result;
            String[] timeBox = new String[5];
            system.fpc_initialize_array_unicodestring(timeBox, 0);
            // The date part goes first, then HHMMSS and a trailing "Z". That gives 13 characters
            // in the two-digit form and 15 with a four-digit year, for years 1000 to 9999.
            timeBox[0] = result;
            timeBox[1] = S1;
            timeBox[2] = S2;
            timeBox[3] = S3;
            timeBox[4] = "Z";
            system.fpc_unicodestr_concat_multi(resultBox2, timeBox);
            result = resultBox2[0];
        }
        return result;
    }
    // --- from SBUtils.8.java
/**
 *
 * General utilities and functions
 * 
 * 
 */

	// Formats the date as YYYYMMDDHHMMSSZ
	public static final String dateTimeToGeneralizedTime(Date ADateTime)
	{
		// Fields are read in the JVM default time zone and nothing is converted here, although "Z"
		// is appended. Year is zero-padded to four digits and month, day, hour and minute to two,
		// so year 987, month 3, day 5 becomes "09870305".
		String Result = "";
		int Year = (ADateTime.getYear() + 1900) & 0xFFFF;
		int Month = (ADateTime.getMonth() + 1) & 0xFFFF;
		int Day = ADateTime.getDate() & 0xFFFF;
		Month = (Month % 100) & 0xFFFF;
		Day = (Day % 100) & 0xFFFF;
		String S1 = SBStrUtils.intToStr(Year);
		String S2 = SBStrUtils.intToStr(Month);
		String S3 = SBStrUtils.intToStr(Day);
		if (S1 == null) S1 = "";
		if (S2 == null) S2 = "";
		if (S3 == null) S3 = "";
		while (S1.length() < 4)
		{
			S1 = "0" + S1;
		}
		if (S2.length() == 1)
		{
			S2 = "0" + S2;
		}
		if (S3.length() == 1)
		{
			S3 = "0" + S3;
		}
		Result = Result + S1 + S2 + S3;
		int Seconds = ADateTime.getSeconds() & 0xFFFF;
		// Date.getSeconds can report 60 or 61 for a leap second, so it is capped to keep the field
		// in 00..59.
		if (Seconds > 59)
		{
			Seconds = 59;
		}
		S1 = SBStrUtils.intToStr(ADateTime.getHours());
		S2 = SBStrUtils.intToStr(ADateTime.getMinutes());
		S3 = SBStrUtils.intToStr(Seconds);
		if (S1 == null) S1 = "";
		if (S2 == null) S2 = "";
		if (S3 == null) S3 = "";
		if (S1.length() == 1)
		{
			S1 = "0" + S1;
		}
		if (S2.length() == 1)
		{
			S2 = "0" + S2;
		}
		if (S3.length() == 1)
		{
			S3 = "0" + S3;
		}
		Result = Result + S1 + S2 + S3 + "Z";
		return Result;

	} //function dateTimeToGeneralizedTime

	public static final TimeSpan getUTCOffsetDateTime()
	{
		TimeSpan Result;
		// The raw offset leaves out daylight saving. Java's % keeps the sign, so +5:30 (19800000
		// ms) gives 5, 30, 0 and -3:30 gives -3, -30, 0.
		int OffsetMs = TimeZone.getDefault().getRawOffset();
		int H = OffsetMs / 3600000;
		int M = (OffsetMs % 3600000) / 60000;
		int S = (OffsetMs % 60000) / 1000;
		Result = new TimeSpan(H,M,S);
		return Result;

	} //function getUTCOffsetDateTime

	public static final Date localDateTimeToSystemDateTime(Date ADateTime)
	{
		Date Result;
		// A date whose OADate value is 0 is replaced by the current time before the offset is
		// applied.
		if (SBUtils.dateTimeToOADate(ADateTime) == 0)
		{
			ADateTime = new Date();
		}
		
		Result = getUTCOffsetDateTime().substractFrom(ADateTime);
		return Result;

	} //function localDateTimeToSystemDateTime

	public static final Date systemDateTimeToLocalDateTime(Date ADateTime)
	{
		Date Result;
		Result = getUTCOffsetDateTime().addTo(ADateTime);
		return Result;

	} //function systemDateTimeToLocalDateTime

	public static final Date utcTimeToLocalTime(Date UtcTime)
	{
		Date Result;
		long utcMiliseconds = UtcTime.getTime();
		// Get the milisecond
		GregorianCalendar cal = new GregorianCalendar();
		// Offsets are looked up at the UTC instant itself, so the daylight saving in force at that
		// instant is included.
		cal.setTimeInMillis(utcMiliseconds);
		// Get the offset times
		long dstMiliseconds = cal.get(Calendar.DST_OFFSET);
		long zoneMiliseconds = cal.get(Calendar.ZONE_OFFSET);
		Date converted = new Date(zoneMiliseconds + dstMiliseconds + utcMiliseconds);
		Result = converted;
		return Result;

	} //function utcTimeToLocalTime

	public static final Date localTimeToUTCTime(Date LocalTime)
	{
		Date Result;
		long utcMiliseconds = LocalTime.getTime();
		// Get the milisecond
		GregorianCalendar cal = new GregorianCalendar();
		// Offsets are looked up at LocalTime's value read as an instant. A round trip through
		// utcTimeToLocalTime is exact only when both lookups see the same DST state.
		cal.setTimeInMillis(utcMiliseconds);
		// Get the offset times
		long dstMiliseconds = cal.get(Calendar.DST_OFFSET);
		long zoneMiliseconds = cal.get(Calendar.ZONE_OFFSET);
		Date converted = new Date(utcMiliseconds - zoneMiliseconds - dstMiliseconds);
		Result = converted;
		return Result;

	} //function localTimeToUTCTime

	public static final Date utcNow()
	{
		Date Result;
		Result = SBUtils.dateTimeUtcNow();
		return Result;

	} //function utcNow

	public static final Date now()
	{
		Date Result;
		Result = SBUtils.dateTimeNow();
		return Result;

	} //function now


	public static final Date fileTimeToDateTime(long Value)
	{
		Date Result = null;
		long L = 0;
		Calendar Cal = Calendar.getInstance();
		long DstOffset = Cal.get(Calendar.DST_OFFSET);
		long ZoneOffset = Cal.get(Calendar.ZONE_OFFSET);
		// Value is in 100-nanosecond ticks, so dividing by 10000 gives milliseconds and truncates
		// toward zero; 123456789 ticks become 12345 ms. Zone and DST offsets come from the current
		// moment, not from Value.
		L = ((Value / 10000) - ZoneOffset - DstOffset - FTUOffset);
		Result = new Date(L);
		return Result;

	} //function fileTimeToDateTime

	public static final long dateTimeToFileTime(Date Value)
	{
		long Result = 0;
		long L = 0;
		Calendar Cal = Calendar.getInstance();
		// This reverses fileTimeToDateTime except for the sub-millisecond part lost there. The
		// multiplication overflows a long once the millisecond sum exceeds about 9.2e14.
		L = (Cal.get(Calendar.DST_OFFSET) + (Cal.get(Calendar.ZONE_OFFSET) + Value.getTime()) + FTUOffset);
		Result = (L * 10000);
		return Result;

	} //function dateTimeToFileTime

	public static final Date unixTimeToDateTime(long Value)
	{
		Date Result = null;
		// Value is in seconds since the Unix epoch, the unit dateTimeToUnixTime returns.
		Result = new Date(Value * 1000);
		return Result;

	} //function unixTimeToDateTime

	public static final long dateTimeToUnixTime(Date Value)
	{
		long Result = 0;
		Result = Value.getTime() / 1000;
		return Result;

	} //function dateTimeToUnixTime

	public static final Date addSeconds(Date Value, long Secs)
	{
		Date Result;
		// This works on a copy, and the passed Date is never modified.
		Result = new Date(Value.getTime());
		Result.setTime(Result.getTime() + Secs * 1000);
		return Result;

	} //function addSeconds

	public static final Date addMilliseconds(Date Value, long Ms)
	{
		Date Result;
		Result = new Date(Value.getTime());
		Result.setTime(Result.getTime() + Ms);
		return Result;

	} //function addMilliseconds

	public static final Date addDays(Date Value, long Days)
	{
		Date Result;
		Result = new Date(Value.getTime());
		// A day is a fixed 86,400,000 ms here, with no adjustment for DST changes. Days is a long,
		// so the product does not overflow int.
		Result.setTime(Result.getTime() + Days * (3600 * 24 * 1000));
		return Result;

	} //function addDays

	static final void initGlobalObjectList()
	{
		if (GlobalObjectList == null)
		{
			// The lock is created together with the list, so GlobalObjectListCS is set whenever
			// GlobalObjectList is.
			GlobalObjectListCS = new ReentrantReadWriteLock();
			GlobalObjectList = new ArrayList();
		}
		
		return;

	} //procedure initGlobalObjectList

	static final void finalGlobalObjectList()
	{
		if (GlobalObjectList != null)
		{
			// freeAndNil works on a one-element holder. Each field is reassigned from the holder
			// so it reflects what freeAndNil stored there.
			Object[] lockHolder = {GlobalObjectListCS};
			freeAndNil(lockHolder);
			GlobalObjectListCS = (ReentrantReadWriteLock) lockHolder[0];
			Object[] listHolder = {GlobalObjectList};
			freeAndNil(listHolder);
			GlobalObjectList = (ArrayList) listHolder[0];
		}
		
		return;

	} //procedure finalGlobalObjectList

	public static final void registerGlobalObject(Object O)
	{
		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			// Registering an object already in the list (by equals) is ignored, so a single
			// unregister removes it.
			if (GlobalObjectList.indexOf(O) < 0)
			{
				GlobalObjectList.add(O);
			}
			
			
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		return;

	} //procedure registerGlobalObject

	public static final void unregisterGlobalObject(Object O)
	{
	int Index = 0;

		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			Index = GlobalObjectList.indexOf(O);
			// Unregistering an object that is not in the list does nothing.
			if (Index >= 0)
			{
				GlobalObjectList.removeAt(Index);
			}
			
			
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		return;

	} //procedure unregisterGlobalObject

	static final void createGlobalLock()
	{
	ReentrantReadWriteLock LocalLockCS;

		LocalLockCS = null;
		if (GlobalLockCS == null)
		{
			LocalLockCS = new ReentrantReadWriteLock();
		}
		
		// Only the caller that moves the flag from 0 to 1 publishes its lock. Every other caller
		// drops its own candidate and polls every 20 ms until GlobalLockCS is set.
		if (GlobalLockCSFlag.incrementAndGet() != 1)
		{
			// another thread creates the lock; wait until it is published
			Object[] lockHolder = {LocalLockCS};
			freeAndNil(lockHolder);
			while (GlobalLockCS == null)
				{
					SBThreading.sleep(20);
				}
			return;
		}
		
		GlobalLockCS = LocalLockCS;
		return;

	} //procedure createGlobalLock

	static final void freeGlobalLock()
	{
		if (GlobalLockCS != null)
		{
			// The flag goes back to 0 before the lock is dropped, so a later createGlobalLock call
			// can win the race again.
			GlobalLockCSFlag.getAndSet(0);
			Object[] lockHolder = {GlobalLockCS};
			freeAndNil(lockHolder);
			GlobalLockCS = (ReentrantReadWriteLock) lockHolder[0];
		}
		
		return;

	} //procedure freeGlobalLock

	public static final void acquireGlobalLock()
	{
		if (GlobalLockCS == null)
		{
			createGlobalLock();
		}
		
		// The write lock is reentrant. Every acquire must be matched by releaseGlobalLock on the
		// same thread, because unlocking from another thread throws IllegalMonitorStateException.
		GlobalLockCS.writeLock().lock();
		return;

	} //procedure acquireGlobalLock

	public static final void releaseGlobalLock()
	{
		// With no lock there is nothing to release, so the call does nothing.
		if (GlobalLockCS != null)
		{
			GlobalLockCS.writeLock().unlock();
		}
		
		return;

	} //procedure releaseGlobalLock

	public static final void cleanupRegisteredGlobalObjects()
	{
	Object O;
	int I = 0;

		initGlobalObjectList();
		GlobalObjectListCS.writeLock().lock();
		try
		{
			// Each registered object is freed and then the list is cleared. The list lock is
			// released before finalGlobalObjectList drops it, and the global lock goes last.
			for(I = 0; I < GlobalObjectList.size(); I++)
			{
				O = GlobalObjectList.get(I);
				Object[] objectHolder = {O};
				freeAndNil(objectHolder);
			}
			GlobalObjectList.clear();
		}
		finally 
		{
			GlobalObjectListCS.writeLock().unlock();
		}
		
		finalGlobalObjectList();
		freeGlobalLock();
		return;

	} //procedure cleanupRegisteredGlobalObjects

	public static final boolean compareMD128(TMessageDigest128 M1, TMessageDigest128 M2)
	{
		boolean Result;
		// This is a plain field comparison with an early exit, so the time taken depends on where
		// the digests first differ. intCompareHashes is the uniform-time path for byte arrays.
		if (((M2.A != M1.A) || (M2.B != M1.B)) || (M2.C != M1.C) || (M2.D != M1.D))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD128

	public static final boolean compareMD160(TMessageDigest160 M1, TMessageDigest160 M2)
	{
		boolean Result;
		if (((M2.A != M1.A) || (M2.B != M1.B) || 
					(M2.C != M1.C) || 
					(M2.D != M1.D)) || (M2.E != M1.E))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD160

	public static final boolean compareMD224(TMessageDigest224 M1, TMessageDigest224 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2)) || (M2.C2 != M1.C2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD224

	public static final boolean compareMD256(TMessageDigest256 M1, TMessageDigest256 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2)) || (M2.D2 != M1.D2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD256

	public static final boolean compareMD320(TMessageDigest320 M1, TMessageDigest320 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.E1 != M1.E1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2) || 
					(M2.D2 != M1.D2)) || (M2.E2 != M1.E2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD320

	public static final boolean compareMD384(TMessageDigest384 M1, TMessageDigest384 M2)
	{
		boolean Result;
		if (((M2.A != M1.A) || (M2.B != M1.B) || 
					(M2.C != M1.C) || 
					(M2.D != M1.D) || 
					(M2.E != M1.E)) || (M2.F != M1.F))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD384

	public static final boolean compareMD512(TMessageDigest512 M1, TMessageDigest512 M2)
	{
		boolean Result;
		if (((M2.A1 != M1.A1) || (M2.B1 != M1.B1) || 
					(M2.C1 != M1.C1) || 
					(M2.D1 != M1.D1) || 
					(M2.A2 != M1.A2) || 
					(M2.B2 != M1.B2) || 
					(M2.C2 != M1.C2)) || (M2.D2 != M1.D2))
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareMD512

	public static final boolean compareAnsiStr(AnsistringClass Content, AnsistringClass OID)
	{
		boolean Result;
		if (system.fpc_ansistr_compare_equal(Content,OID) != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareAnsiStr

	public static final boolean compareContent(byte[] Content, byte[] OID)
	{
		boolean Result;
		// Null and empty arrays count as equal. Lengths are checked first, so compareMem only sees
		// equal-length, non-empty inputs.
		if ((Content != null ? Content.length : 0) != (OID != null ? OID.length : 0))
		{
			Result = false;
		}
		else if ((Content != null ? Content.length : 0) != 0)
		{
			Result = compareMem(Content, OID);
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareContent

	/**
	 * Compares two byte ranges in time that depends only on the length. Every byte pair is XORed
	 * and ORed into Res, with no exit on the first mismatch. Unequal lengths return false at once,
	 * and two zero-length ranges compare equal.
	 */
	static final boolean intCompareHashes(byte[] Hash1, int StartIndex1, int Len1, byte[] Hash2, int StartIndex2, int Len2)
	{
		boolean Result;
		short Res = 0;
		int I = 0;
		Result = false;
		if (Len2 != Len1)
		{
			return Result;
		}
		
		// accumulate differences over all bytes without an early exit
		Res = 0;
		int i = Len1 - 1;
		int Counter = 0;
		if (i >= Counter)
		{
			Counter--;
			do
			{
				Counter++;
				I = Counter;
				// For example 0x0F against 0x0E gives XOR 0x01, which leaves Res nonzero and makes
				// the result false.
				Res = (short) (Res | ((Hash2[(int)(StartIndex2 + I)] & 0xFF ^ Hash1[(int)(StartIndex1 + I)] & 0xFF) & 0xFF));
			} while (i != Counter);
		}
		
		if (Res != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function intCompareHashes

	public static final boolean compareHashes(byte[] Hash1, byte[] Hash2)
	{
		boolean Result;
		int l1 = 0;
		int l2 = 0;
		Result = false;
		// A null hash counts as length 0, so two null or empty hashes compare equal.
		if (!(Hash1 != null))
		{
			l1 = 0;
		}
		else
		{
			l1 = Hash1.length;
		}
		
		if (!(Hash2 != null))
		{
			l2 = 0;
		}
		else
		{
			l2 = Hash2.length;
		}
		
		Result = intCompareHashes(Hash1, 0, l1, Hash2, 0, l2);
		return Result;

	} //function compareHashes

	public static final boolean compareHashes(byte[] Hash1, int StartIndex1, int Count1, byte[] Hash2, int StartIndex2, int Count2)
	{
		boolean Result;
		Result = intCompareHashes(Hash1, StartIndex1, Count1, Hash2, StartIndex2, Count2);
		return Result;

	} //function compareHashes

	/**
	 * Returns a new reversed copy, so {1,2,3} becomes {3,2,1}. A null input gives an empty array.
	 */
	public static final byte[] changeByteOrder(byte[] Buffer)
	{
		byte[] Result = null;
		int len = 0;
		int I = 0;
		Result = new byte[0];
		if (!(Buffer != null))
		{
			len = 0;
		}
		else
		{
			len = Buffer.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,len);
			Result = outBytes[0];
		}
		int i = len - 1;
		int Counter = 0;
		if (i >= Counter)
		{
			Counter--;
			do
			{
				Counter++;
				I = Counter;
				Result[len - I - 1] = (byte) (Buffer[(int)I] & 0xFF & 0xFF);
			} while (i != Counter);
		}
		
		return Result;

	} //function changeByteOrder

	public static final boolean compareContent(byte[] Content, java.lang.String OID)
	{
		boolean Result;
		Result = compareMem(Content, bytesOfString(OID));
		return Result;

	} //function compareContent

	public static final boolean compareContent(java.lang.String Content, byte[] OID)
	{
		boolean Result;
		Result = compareMem(bytesOfString(Content), OID);
		return Result;

	} //function compareContent

	public static final boolean compareContent(java.lang.String Content, java.lang.String OID)
	{
		boolean Result;
		// The comparison is exact and case-sensitive, character by character.
		if (Content.compareTo(OID) != 0)
		{
			Result = false;
		}
		else
		{
			Result = true;
		}
		
		return Result;

	} //function compareContent

	public static final byte[] emptyArray()
	{
		byte[] Result = null;
		Result = new byte[0];
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,0);
			Result = outBytes[0];
		}
		return Result;

	} //function emptyArray

	public static final void setArrayListSize(ArrayList Arr, int NewSize)
	{
		// A negative size is ignored. Shrinking removes entries from the end and growing pads with
		// nulls, so a count of 2 grown to 5 gains 3 null entries.
		if (NewSize >= 0)
		{
			if (Arr.getCount() > NewSize)
			{
				for(; Arr.getCount() > NewSize; )
				Arr.remove(Arr.getCount() - 1);
			}
			else
			{
				int i = NewSize - 1;
				int Counter = Arr.getCount();
				if (i >= Counter)
				{
					Counter--;
					do
					{
						Counter++;
						Arr.add((byte[]) null);
					} while (i != Counter);
				}
				
			}
			
		}
		
		return;

	} //procedure setArrayListSize

	public static final byte[] emptyByteArray()
	{
		byte[] Result = null;
		Result = new byte[0];
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,0);
			Result = outBytes[0];
		}
		return Result;

	} //function emptyByteArray

	public static final int[] emptyLongWordArray()
	{
		int[] Result = null;
		Result = new int[0];
		{
			int[][] outInts = new int[1][];
			system.fpc_initialize_array_dynarr(outInts,(int)0);
			outInts[0] = Result;
			setLength(outInts,0,false);
			Result = outInts[0];
		}
		return Result;

	} //function emptyLongWordArray

	/**
	 * Null parts count as empty, and the result is always a new array of the summed length; {1,2}
	 * and {3} give {1,2,3}.
	 */
	public static final byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2)
	{
		byte[] Result = null;
		int Len1 = 0;
		int Len2 = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			Len1 = 0;
		}
		else
		{
			Len1 = Buf1.length;
		}
		
		if (!(Buf2 != null))
		{
			Len2 = 0;
		}
		else
		{
			Len2 = Buf2.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,Len1 + Len2);
			Result = outBytes[0];
		}
		if (Len1 > 0)
		{
			sbMove(Buf1, 0, Result, 0, Len1);
		}
		
		if (Len2 > 0)
		{
			sbMove(Buf2, 0, Result, Len1, Len2);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte[] Buf1, byte[] Buf2, byte[] Buf3)
	{
		byte[] Result = null;
		int l1 = 0;
		int l2 = 0;
		int l3 = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			l1 = 0;
		}
		else
		{
			l1 = Buf1.length;
		}
		
		if (!(Buf2 != null))
		{
			l2 = 0;
		}
		else
		{
			l2 = Buf2.length;
		}
		
		if (!(Buf3 != null))
		{
			l3 = 0;
		}
		else
		{
			l3 = Buf3.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l1 + l2 + l3);
			Result = outBytes[0];
		}
		if (l1 > 0)
		{
			sbMove(Buf1, 0, Result, 0, l1);
		}
		
		if (l2 > 0)
		{
			sbMove(Buf2, 0, Result, l1, l2);
		}
		
		if (l3 > 0)
		{
			sbMove(Buf3, 0, Result, l1 + l2, l3);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte Buf1, byte[] Buf2)
	{
		byte[] Result = null;
		int l = 0;
		Result = new byte[0];
		if (!(Buf2 != null))
		{
			l = 0;
		}
		else
		{
			l = Buf2.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l + 1);
			Result = outBytes[0];
		}
		// The single byte goes first, followed by Buf2.
		Result[0] = (byte) (Buf1 & 0xFF & 0xFF);
		if (l > 0)
		{
			sbMove(Buf2, 0, Result, 1, l);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte Buf1, byte Buf2, byte[] Buf3)
	{
		byte[] Result = null;
		int l3 = 0;
		Result = new byte[0];
		if (!(Buf3 != null))
		{
			l3 = 0;
		}
		else
		{
			l3 = Buf3.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,2 + l3);
			Result = outBytes[0];
		}
		Result[0] = (byte) (Buf1 & 0xFF & 0xFF);
		Result[1] = (byte) (Buf2 & 0xFF & 0xFF);
		if (l3 > 0)
		{
			sbMove(Buf3, 0, Result, 2, l3);
		}
		
		return Result;

	} //function sbConcatArrays

	public static final byte[] sbConcatArrays(byte[] Buf1, byte Buf2)
	{
		byte[] Result = null;
		int l = 0;
		Result = new byte[0];
		if (!(Buf1 != null))
		{
			l = 0;
		}
		else
		{
			l = Buf1.length;
		}
		
		{
			byte[][] outBytes = new byte[1][];
			system.fpc_initialize_array_dynarr(outBytes,(int)0);
			outBytes[0] = Result;
			setLength(outBytes,l + 1);
			Result = outBytes[0];
		}
		if (l > 0)
		{
			sbMove(Buf1, 0, Result, 0, l);
		}
		
		// The single byte is written at index l, after all of Buf1.
		Result[l] = (byte) (Buf2 & 0xFF & 0xFF);
		return Result;

	} //function sbConcatArrays

    // --- from SBUtils.9.java
/**
 * Parameters typed as one-element holders (T[] for a T, T[][] for a T[]) act as in/out references.
 * Callees replace element 0, and callers copy into a local holder and write back afterwards.
 */




    /**
     * The result is Buf1 followed by Buf2 and then Buf3, and a null Buf2 or Buf3 counts as empty.
     * For example, one byte, 3 bytes and 2 bytes give 6 bytes, with Buf2 at 1..3 and Buf3 at 4..5.
     */
    public static final byte[] sbConcatArrays(byte Buf1, byte[] Buf2, byte[] Buf3) {
        int l1, l2, l3;
        byte[] Result;

        Result = new byte[0];
        l1 = 1;
        l2 = (Buf2 != null ? Buf2.length : 0);
        l3 = (Buf3 != null ? Buf3.length : 0);

        byte[][] ResultRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ,0);
        ResultRefJ[0] = Result;
        setLength(ResultRefJ,l1 + l2 + l3);
        Result = ResultRefJ[0];
        Result[0] = Buf1;

        if (l2 > 0) {
            sbMove(Buf2, 0, Result, l1, l2);
        }

        if (l3 > 0) {
            sbMove(Buf3, 0, Result, l1 + l2, l3);
        }

        return Result;
    }

    /**
     * Works in two passes: the first sums the lengths, the second copies each entry at a running
     * offset. A null Arrays or null entries count as empty; lengths 2, null, 3 give 5 bytes, with
     * the third entry at offset 2.
     */
    public static final byte[] sbConcatMultipleArrays(byte[][] Arrays) {
        byte[] Result;
        int I, TotalSize, ArrLength, K;

        Result = new byte[0];
        TotalSize = 0;
        {

            K = ((Arrays != null ? Arrays.length : 0)) - 1;
            I = 0;
            if (K >= I) {
                {
                    --I;
                    do {
                        ++I;
                        if (Arrays[I] != null) {
                            ArrLength = Arrays[I].length;
                        } else {
                            ArrLength = 0;
                        }
                        TotalSize += ArrLength;
                    } while (!(K <= I));
                }
            }
        }

        byte[][] ResultRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ,0);
        ResultRefJ[0] = Result;
        setLength(ResultRefJ,TotalSize);
        Result = ResultRefJ[0];
        {

            K = ((Arrays != null ? Arrays.length : 0)) - 1;
            I = 0;
            if (K >= I) {
                // TotalSize is reused from here on as the write offset into Result.
                TotalSize = 0;
                --I;
                do {
                    ++I;
                    if (Arrays[I] != null) {
                        ArrLength = Arrays[I].length;
                    } else {
                        ArrLength = 0;
                    }
                    sbMove(Arrays[I], 0, Result, TotalSize, ArrLength);
                    TotalSize += ArrLength;
                } while (!(K <= I));
            }
        }

        return Result;
    }

    /**
     * Obj must be a non-null holder with at least one slot. Only TObject instances are freed, but
     * the slot is cleared whatever it held.
     */
    public static final void freeAndNil(Object[] Obj) {
        if (Obj[0] instanceof TObject) {
            ((TObject) Obj[0]).Free();
        }
        Obj[0] = null;
    }

    /**
     * Builds a brace-wrapped string of hex groups from 16 random bytes, laid out as
     * DW-W1-W2-W3-B1B2B3B4B5B6 with 8, 4, 4, 4 and 2-digit widths.
     */
    public static final String generateGUID() {
        String Result;
        byte[] Buf;
        int DW;
        int W1, W2, W3;
        short B1, B2, B3, B4, B5, B6;

        Result = "";
        Buf = new byte[0];

        byte[][] BufRefJ = new byte[1][];
        system.fpc_initialize_array_dynarr(BufRefJ,0);
        BufRefJ[0] = Buf;
        setLength(BufRefJ,16);
        Buf = BufRefJ[0];
        SBRandom.sbRndGenerate(Buf, 0, 16);
        {
            // Bytes are combined big-endian, so 12 34 56 78 in Buf[0..3] gives DW 0x12345678. DW
            // is a signed int, so a first byte of 0x80 or more makes it negative.
            DW = ((Buf[0] & 0xFF ) & 0xFF ) << 24 | ((Buf[1] & 0xFF ) & 0xFF ) << 16
                    | ((Buf[2] & 0xFF ) & 0xFF ) << 8 | (Buf[3] & 0xFF ) & 0xFF ;
            W1 = (((Buf[4] & 0xFF ) & 0xFF ) << 8 | (Buf[5] & 0xFF ) & 0xFF ) & 0xFFFF ;
            W2 = (((Buf[6] & 0xFF ) & 0xFF ) << 8 | (Buf[7] & 0xFF ) & 0xFF ) & 0xFFFF ;
            W3 = (((Buf[8] & 0xFF ) & 0xFF ) << 8 | (Buf[9] & 0xFF ) & 0xFF ) & 0xFFFF ;
        }
        {
            B1 = (short) ((Buf[10] & 0xFF ) & 0xFF );
            B2 = (short) ((Buf[11] & 0xFF ) & 0xFF );
            B3 = (short) ((Buf[12] & 0xFF ) & 0xFF );
            B4 = (short) ((Buf[13] & 0xFF ) & 0xFF );
            B5 = (short) ((Buf[14] & 0xFF ) & 0xFF );
            B6 = (short) ((Buf[15] & 0xFF ) & 0xFF );
        }

        String[] ResultRefJ1 = new String[1];
        system.fpc_initialize_array_unicodestring(ResultRefJ1,0);
        ResultRefJ1[0] = Result;

        String[] ls1 = new String[16];
        system.fpc_initialize_array_unicodestring(ls1,0);
        ls1[0] = "{";
        ls1[1] = intToHex(DW, 8);
        ls1[2] = "-";
        ls1[3] = intToHex(W1, 4);
        ls1[4] = "-";
        ls1[5] = intToHex(W2, 4);
        ls1[6] = "-";
        ls1[7] = intToHex(W3, 4);
        ls1[8] = "-";
        ls1[9] = intToHex(B1, 2);
        ls1[10] = intToHex(B2, 2);
        ls1[11] = intToHex(B3, 2);
        ls1[12] = intToHex(B4, 2);
        ls1[13] = intToHex(B5, 2);
        ls1[14] = intToHex(B6, 2);
        ls1[15] = "}";
        system.fpc_unicodestr_concat_multi(ResultRefJ1,ls1);
        Result = ResultRefJ1[0];

        return Result;
    }

    public static final void setLength(Object[][] Arr, int aLength) {
        Arr[0] = (Object[]) system.fpc_setlength_dynarr_generic(Arr[0], new Object[aLength], false, true);
    }

    public static final void setLength(TLInt[][] Arr, int aLength) {
        Arr[0] = (TLInt[]) system.fpc_setlength_dynarr_generic(Arr[0], new TLInt[aLength], false, true);
    }

    public static final void setLength(TByteArrayConst[][] Arr, int aLength) {
        TByteArrayConst[] NewArr = new TByteArrayConst[aLength];
        // Every slot of the new array gets a fresh TByteArrayConst before the array is passed to
        // the runtime resize.
        system.fpc_initialize_array_record(NewArr, 0, new TByteArrayConst());
        Arr[0] = (TByteArrayConst[]) system.fpc_setlength_dynarr_jrecord(Arr[0], NewArr, false);
    }

    public static final void setLength(Date[][] Arr, int aLength) {
        Arr[0] = (Date[]) system.fpc_setlength_dynarr_generic(Arr[0], new Date[aLength], false, true);
    }

    public static final void setLength(TObject[][] Arr, int aLength) {
        Arr[0] = (TObject[]) system.fpc_setlength_dynarr_generic(Arr[0], new TObject[aLength], false, true);
    }

    public static final void setLength(byte[][] Arr, int aLength) {
        int ToCopy, SrcLen;
        Object NewArr;

        SrcLen = Arr[0] != null ? Arr[0].length : 0;
        // Returns early only when the length is unchanged and non-zero. A null or empty source
        // always gets a new array from the manager, even when aLength is 0.
        if ((aLength == SrcLen) && (((Arr[0] != null ? Arr[0].length : 0)) != 0)) {
            return;
        }


        // MemoryManager and ByteArrClass must be assigned before this runs. The new array always
        // comes from the manager, and the old array is not handed back to the manager here.
        NewArr = MemoryManager.acquireArray(ByteArrClass, aLength);
        ToCopy = (int) min((long) SrcLen, (long) aLength);
        // Only the common prefix is copied: growing 3 bytes to 5 copies 3, and shrinking 5 to 3
        // also copies 3. Bytes past that prefix are whatever acquireArray supplies.
        if ((((Arr[0] != null ? Arr[0].length : 0)) != 0) && (ToCopy > 0)) {
            System.arraycopy(Arr[0], 0, NewArr, 0, ToCopy);
        }

        Arr[0] = (byte[]) NewArr;
    }

    /**
     * Behaves like the two-argument overload. Stub is not read and only selects this signature.
     */
    public static final void setLength(byte[][] Arr, int aLength, boolean Stub) {
        int ToCopy, SrcLen;
        Object NewArr;

        SrcLen = Arr[0] != null ? Arr[0].length : 0;
        if ((aLength == SrcLen) && (((Arr[0] != null ? Arr[0].length : 0)) != 0)) {
            return;
        }


        NewArr = MemoryManager.acquireArray(ByteArrClass, aLength);
        ToCopy = (int) min((long) SrcLen, (long) aLength);
        if ((((Arr[0] != null ? Arr[0].length : 0)) != 0) && (ToCopy > 0)) {
            System.arraycopy(Arr[0], 0, NewArr, 0, ToCopy);
        }

        Arr[0] = (byte[]) NewArr;
    }

    public static final void setLength(short[][] Arr, int aLength) {
        Arr[0] = (short[]) system.fpc_setlength_dynarr_generic(Arr[0], new short[aLength], false, true);
    }

    public static final void setLength(int[][] Arr, int aLength) {
        Arr[0] = (int[]) system.fpc_setlength_dynarr_generic(Arr[0], new int[aLength], false, true);
    }

    public static final void setLength(long[][] Arr, int aLength) {
        Arr[0] = (long[]) system.fpc_setlength_dynarr_generic(Arr[0], new long[aLength], false, true);
    }

    public static final void setLength(char[][] Arr, int aLength) {
        Arr[0] = (char[]) system.fpc_setlength_dynarr_generic(Arr[0], new char[aLength], false, true);
    }

    public static final void setLength(String[] Arr, int aLength) {

        String[] ResultRefJ = new String[1];
        system.fpc_initialize_array_unicodestring(ResultRefJ,0);
        ResultRefJ[0] = Arr[0];
        system.fpc_unicodestr_setlength(ResultRefJ,aLength);
        Arr[0] = ResultRefJ[0];

    }

    public static final void setLength(AnsistringClass[] Arr, int aLength) {

        AnsistringClass[] ResultRefJ2 = new AnsistringClass[1];
        system.fpc_initialize_array_ansistring(ResultRefJ2,0);
        ResultRefJ2[0] = Arr[0];
        system.fpc_ansistr_setlength(ResultRefJ2,aLength,(short) 0);
        Arr[0] = ResultRefJ2[0];

    }

    public static final void setLength(String[][] Arr, int aLength) {
        String[] NewArr = new String[aLength];
        system.fpc_initialize_array_unicodestring(NewArr, 0);
        Arr[0] = (String[]) system.fpc_setlength_dynarr_generic(Arr[0], NewArr, false, true);
    }

    public static final void setLength(boolean[][] Arr, int aLength) {
        Arr[0] = (boolean[]) system.fpc_setlength_dynarr_generic(Arr[0], new boolean[aLength], false, true);
    }

    public static final void setLength(byte[][][] Arr, int aLength) {
        byte[][] NewArr = new byte[aLength][];
        system.fpc_initialize_array_dynarr(NewArr, 0);
        Arr[0] = (byte[][]) system.fpc_setlength_dynarr_generic(Arr[0], NewArr, false, true);
    }

    public static final void setLength(int[][] Arr, int aLength, boolean Stub) {
        Arr[0] = (int[]) system.fpc_setlength_dynarr_generic(Arr[0], new int[aLength], false, true);
    }

    public static final void setLength(short[][] Arr, int aLength, boolean Stub) {
        Arr[0] = (short[]) system.fpc_setlength_dynarr_generic(Arr[0], new short[aLength], false, true);
    }

    public static final void releaseString(AnsistringClass[] S) {
        S[0] = null;
    }

    public static final void releaseString(AnsistringClass[] S, boolean Zeroize) {
        int l, I;

        if (!Zeroize) {

            AnsistringClass[] ResultRefJ3 = new AnsistringClass[1];
            system.fpc_initialize_array_ansistring(ResultRefJ3,0);
            ResultRefJ3[0] = S[0];
            setLength(ResultRefJ3,0);
            S[0] = ResultRefJ3[0];
        } else {
            l = S[0] == null ? 0 : S[0].length();
            I = 1;
            if (l >= I) {
                --I;
                do {
                    ++I;
                    // Overwrites characters 1..l in place with 'A', so the string keeps its
                    // length. The non-zeroizing branch instead sets the length to 0.
                    S[0] = system.fpc_ansistr_setchar(S[0], I, (byte) 'A');
                } while (!(l <= I));
            }
        }
    }

    public static final void releaseString(String[] S) {
        S[0] = "";
    }

    /**
     * Zeroize is not read; the string is always replaced by an empty one.
     */
    public static final void releaseString(String[] S, boolean Zeroize) {
        S[0] = "";
    }

    public static final void releaseArray(byte[][] aBytes) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        // Null and empty arrays are skipped entirely. A null slot stays null and nothing reaches
        // the manager.
        if (ArrLen != 0) {
            MemoryManager.releaseArray(aBytes[0]);
            // When this flag is off, the slot still refers to the array just passed to
            // MemoryManager.releaseArray, so the caller keeps a reference to it.
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    public static final void releaseArray(byte[][] aBytes, boolean Zeroize) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                // Zeroing happens before the release, so the array reaches the manager already
                // cleared.
                fillChar(aBytes[0], (aBytes[0] != null ? aBytes[0].length : 0), (byte) 0, 0);
            }
            MemoryManager.releaseArray(aBytes[0]);
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    /**
     * Short, int, long, char and boolean arrays never pass through MemoryManager. With
     * NullizeArraysOnRelease off and no zeroizing, this call changes nothing.
     */
    public static final void releaseArray(short[][] aWords) {
        int ArrLen = (aWords[0] != null ? aWords[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aWords[0] = new short[0];
            }
        }
    }

    public static final void releaseArray(short[][] aWords, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aWords[0] != null ? aWords[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aWords[0] != null ? aWords[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aWords[0][I] = 0;
                    } while (!(I >= (aWords[0] != null ? aWords[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aWords[0] = new short[0];
            }
        }
    }

    public static final void releaseArray(int[][] aIntegers) {
        int ArrLen = (aIntegers[0] != null ? aIntegers[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aIntegers[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(int[][] aIntegers, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aIntegers[0] != null ? aIntegers[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aIntegers[0] != null ? aIntegers[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aIntegers[0][I] = 0;
                    } while (!(I >= (aIntegers[0] != null ? aIntegers[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aIntegers[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(int[][] aLongWords, int Stub) {
        int ArrLen = (aLongWords[0] != null ? aLongWords[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aLongWords[0] = new int[0];
            }
        }
    }

    /**
     * Behaves like the int overload with Zeroize. Stub only selects the signature.
     */
    public static final void releaseArray(int[][] aLongWords, boolean Zeroize, int Stub) {
        int I, ArrLen;

        ArrLen = (aLongWords[0] != null ? aLongWords[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aLongWords[0] != null ? aLongWords[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aLongWords[0][I] = 0;
                    } while (!(I >= (aLongWords[0] != null ? aLongWords[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aLongWords[0] = new int[0];
            }
        }
    }

    public static final void releaseArray(long[][] aInt64s) {
        int ArrLen = (aInt64s[0] != null ? aInt64s[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aInt64s[0] = new long[0];
            }
        }
    }

    public static final void releaseArray(long[][] aInt64s, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aInt64s[0] != null ? aInt64s[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aInt64s[0] != null ? aInt64s[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aInt64s[0][I] = 0;
                    } while (!(I >= (aInt64s[0] != null ? aInt64s[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aInt64s[0] = new long[0];
            }
        }
    }

    /**
     * Inner arrays are not released one by one. Only the outer array is shrunk to 0 and then
     * replaced.
     */
    public static final void releaseArray(byte[][][] aByteArrays) {
        int ArrLen = (aByteArrays[0] != null ? aByteArrays[0].length : 0);
        if (ArrLen != 0) {

            byte[][][] ResultRefJ4 = new byte[1][][];
            system.fpc_initialize_array_dynarr(ResultRefJ4,0);
            ResultRefJ4[0] = aByteArrays[0];
            setLength(ResultRefJ4,0);
            aByteArrays[0] = ResultRefJ4[0];
            if (NullizeArraysOnRelease) {
                aByteArrays[0] = new byte[0][];
            }
        }
    }

    public static final void releaseArray(char[][] aChars) {
        int ArrLen = (aChars[0] != null ? aChars[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aChars[0] = new char[0];
            }
        }
    }

    public static final void releaseArray(char[][] aChars, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aChars[0] != null ? aChars[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aChars[0] != null ? aChars[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        // Chars are filled with 'A' rather than 0, the same filler the ansistring
                        // release uses.
                        aChars[0][I] = 'A';
                    } while (!(I >= (aChars[0] != null ? aChars[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aChars[0] = new char[0];
            }
        }
    }

    public static final void releaseArray(boolean[][] aBooleans) {
        int ArrLen = (aBooleans[0] != null ? aBooleans[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aBooleans[0] = new boolean[0];
            }
        }
    }

    public static final void releaseArray(boolean[][] aBooleans, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aBooleans[0] != null ? aBooleans[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aBooleans[0] != null ? aBooleans[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;
                        aBooleans[0][I] = false;
                    } while (!(I >= (aBooleans[0] != null ? aBooleans[0].length : 0) - 1));
                }
            }
            if (NullizeArraysOnRelease) {
                aBooleans[0] = new boolean[0];
            }
        }
    }

    public static final void releaseArray(String[][] aStrings) {
        int ArrLen = (aStrings[0] != null ? aStrings[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {

                String[] ResultRefJ5 = new String[0];
                system.fpc_initialize_array_unicodestring(ResultRefJ5,0);
                aStrings[0] = ResultRefJ5;
            }
        }
    }

    public static final void releaseArray(String[][] aStrings, boolean Zeroize) {
        int I, ArrLen;

        ArrLen = (aStrings[0] != null ? aStrings[0].length : 0);
        if (ArrLen != 0) {
            if (Zeroize) {
                I = (aStrings[0] != null ? aStrings[0].length : 0) - 1;
                if (I >= 0) {
                    --I;
                    do {
                        ++I;

                        String[] ResultRefJ6 = new String[1];
                        system.fpc_initialize_array_unicodestring(ResultRefJ6,0);
                        ResultRefJ6[0] = aStrings[0][I];
                        // With a String holder this resolves to the overload that just assigns "",
                        // so every element becomes empty.
                        releaseString(ResultRefJ6, Zeroize);
                        aStrings[0][I] = ResultRefJ6[0];
                    } while (!(I >= (aStrings[0] != null ? aStrings[0].length : 0) - 1));
                }
            }

            // The outer array is shrunk to 0 whether or not Zeroize is set. NullizeArraysOnRelease
            // then decides whether the holder gets a new empty array.
            String[][] ResultRefJ7 = new String[1][];
            system.fpc_initialize_array_dynarr(ResultRefJ7,0);
            ResultRefJ7[0] = aStrings[0];
            setLength(ResultRefJ7,0);
            aStrings[0] = ResultRefJ7[0];
            if (NullizeArraysOnRelease) {

                String[] ResultRefJ8 = new String[0];
                system.fpc_initialize_array_unicodestring(ResultRefJ8,0);
                aStrings[0] = ResultRefJ8;
            }
        }
    }

    /**
     * Unlike the one-argument byte overload, this one never calls MemoryManager. Stub is not read
     * and only selects the overload.
     */
    public static final void releaseArray(byte[][] aBytes, int Stub) {
        int ArrLen = (aBytes[0] != null ? aBytes[0].length : 0);
        if (ArrLen != 0) {
            if (NullizeArraysOnRelease) {
                aBytes[0] = new byte[0];
            }
        }
    }

    /**
     * Releases A1 and then A2 through the single-array overload, so empty entries are skipped and
     * NullizeArraysOnRelease applies to each.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2) {
        byte[][] ResultRefJ9 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ9,0);
        ResultRefJ9[0] = A1[0];
        releaseArray(ResultRefJ9);
        A1[0] = ResultRefJ9[0];
        byte[][] ResultRefJ10 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ10,0);
        ResultRefJ10[0] = A2[0];
        releaseArray(ResultRefJ10);
        A2[0] = ResultRefJ10[0];

    }

    public static final void releaseArrays(byte[][] A1, byte[][] A2, boolean Zeroize) {
        byte[][] ResultRefJ11 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ11,0);
        ResultRefJ11[0] = A1[0];
        releaseArray(ResultRefJ11, Zeroize);
        A1[0] = ResultRefJ11[0];
        byte[][] ResultRefJ12 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ12,0);
        ResultRefJ12[0] = A2[0];
        releaseArray(ResultRefJ12, Zeroize);
        A2[0] = ResultRefJ12[0];

    }

    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3) {
        byte[][] ResultRefJ13 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ13,0);
        ResultRefJ13[0] = A1[0];
        releaseArray(ResultRefJ13);
        A1[0] = ResultRefJ13[0];
        byte[][] ResultRefJ14 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ14,0);
        ResultRefJ14[0] = A2[0];
        releaseArray(ResultRefJ14);
        A2[0] = ResultRefJ14[0];
        byte[][] ResultRefJ15 = new byte[1][];
        system.fpc_initialize_array_dynarr(ResultRefJ15,0);
        ResultRefJ15[0] = A3[0];
        releaseArray(ResultRefJ15);
        A3[0] = ResultRefJ15[0];

    }

    // --- from SBUtils.10.java
// Overloads of releaseArrays release several byte-array references at once,
// optionally zeroizing their contents first. Each reference is passed through
// a one-element holder so that releaseArray can replace it.
    /**
     * Each argument is a holder whose slot 0 carries the array to release, and only slot 0 is read
     * or written. Arguments are handled strictly in order A1, A2, A3. A null holder or an empty
     * one throws when its slot 0 is read, and by then every earlier argument has already been
     * released.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, boolean Zeroize)
    {
        {
            // A fresh local holder is used rather than passing A1 itself, so releaseArray never
            // sees or changes any slot of the caller's holder beyond slot 0.
            byte[][] t1 = new byte[1][];
            // The holder is set up before slot 0 is assigned. The next line overwrites slot 0, so
            // this call cannot decide which array gets released.
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            // If this throws, A1[0] is not written back and A2 and A3 are left untouched. The
            // caller then still holds references in all three.
            SBUtils.releaseArray(t1, Zeroize);
            // The write-back is what the caller observes: A1[0] ends up with whatever releaseArray
            // left in the holder. Dropping this line would leave the caller's reference unchanged.
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            // If A2 is the same holder as A1, this reads the value already written back by the
            // block above, not the original array.
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
    }

    /**
     * This overload takes no Zeroize flag and calls the one-argument releaseArray for every
     * holder. Whether contents are wiped is therefore decided by that overload, not here. The same
     * ordering and null rules as the three-argument form apply, in order A1 to A4.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            // This is the one-argument form. Switching to releaseArray(t1, Zeroize) would change
            // behavior for every caller of this overload.
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
    }

    /**
     * The same Zeroize value is applied to all four holders. Mixing wiped and unwiped arrays needs
     * separate calls. A failure at holder k leaves holders k to A4 unreleased.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
    }

    /**
     * Five holders, released one after another with the one-argument releaseArray. A null or
     * zero-length holder at position k stops the call after k-1 releases.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
    }

    /**
     * Five holders, all with the same Zeroize flag. Each is copied into its own holder, released,
     * then written back before the next one starts.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
    }

    /**
     * Six holders, released one after another without a Zeroize argument. Passing the same holder
     * twice is allowed: the second pass releases whatever the first left in slot 0.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
    }

    /**
     * Six holders, all with the same Zeroize flag. There is no rollback: on an exception,
     * arguments already processed stay released.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
    }

    /**
     * Seven holders, released one after another without a Zeroize argument. Every argument must be
     * non-null with at least one slot.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
    }

    /**
     * Seven holders, all with the same Zeroize flag, processed A1 to A7 in that order.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
    }

    /**
     * Eight holders, released one after another without a Zeroize argument. If two holders share
     * the same inner array, releaseArray is called on that array twice, once per holder.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8);
            A8[0] = t8[0];
        }
    }

    /**
     * Eight holders, all with the same Zeroize flag. Each block works on its own local holder, so
     * a change to one block cannot affect the others.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8, Zeroize);
            A8[0] = t8[0];
        }
    }

    /**
     * Nine holders, the largest no-flag form, released one after another. Releasing more arrays
     * takes another call, and those arrays are released after this call finishes.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, byte[][] A9)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8);
            A8[0] = t8[0];
        }
        {
            byte[][] t9 = new byte[1][];
            system.fpc_initialize_array_dynarr(t9, 0);
            t9[0] = A9[0];
            SBUtils.releaseArray(t9);
            A9[0] = t9[0];
        }
    }

    /**
     * Nine holders, all with the same Zeroize flag. The overloads with and without the flag differ
     * only in which releaseArray overload they call. Ordering, write-back and failure behavior are
     * the same.
     */
    public static final void releaseArrays(byte[][] A1, byte[][] A2, byte[][] A3, byte[][] A4, byte[][] A5, byte[][] A6, byte[][] A7, byte[][] A8, byte[][] A9, boolean Zeroize)
    {
        {
            byte[][] t1 = new byte[1][];
            system.fpc_initialize_array_dynarr(t1, 0);
            t1[0] = A1[0];
            SBUtils.releaseArray(t1, Zeroize);
            A1[0] = t1[0];
        }
        {
            byte[][] t2 = new byte[1][];
            system.fpc_initialize_array_dynarr(t2, 0);
            t2[0] = A2[0];
            SBUtils.releaseArray(t2, Zeroize);
            A2[0] = t2[0];
        }
        {
            byte[][] t3 = new byte[1][];
            system.fpc_initialize_array_dynarr(t3, 0);
            t3[0] = A3[0];
            SBUtils.releaseArray(t3, Zeroize);
            A3[0] = t3[0];
        }
        {
            byte[][] t4 = new byte[1][];
            system.fpc_initialize_array_dynarr(t4, 0);
            t4[0] = A4[0];
            SBUtils.releaseArray(t4, Zeroize);
            A4[0] = t4[0];
        }
        {
            byte[][] t5 = new byte[1][];
            system.fpc_initialize_array_dynarr(t5, 0);
            t5[0] = A5[0];
            SBUtils.releaseArray(t5, Zeroize);
            A5[0] = t5[0];
        }
        {
            byte[][] t6 = new byte[1][];
            system.fpc_initialize_array_dynarr(t6, 0);
            t6[0] = A6[0];
            SBUtils.releaseArray(t6, Zeroize);
            A6[0] = t6[0];
        }
        {
            byte[][] t7 = new byte[1][];
            system.fpc_initialize_array_dynarr(t7, 0);
            t7[0] = A7[0];
            SBUtils.releaseArray(t7, Zeroize);
            A7[0] = t7[0];
        }
        {
            byte[][] t8 = new byte[1][];
            system.fpc_initialize_array_dynarr(t8, 0);
            t8[0] = A8[0];
            SBUtils.releaseArray(t8, Zeroize);
            A8[0] = t8[0];
        }
        {
            byte[][] t9 = new byte[1][];
            system.fpc_initialize_array_dynarr(t9, 0);
            t9[0] = A9[0];
            SBUtils.releaseArray(t9, Zeroize);
            // Only A9's write-back is left at this point. An exception in the call above leaves
            // A9[0] at its original value, while A1 to A8 have already been released.
            A9[0] = t9[0];
        }
    }
    // --- from SBUtils.11.java
  /**
   * Each argument is a one-element holder. Its array is moved into a fresh holder, released, and
   * written back, so the caller's holder sees the result. Holders are handled in order 1 to 10,
   * and each must be non-null with at least one element. An exception part way leaves the later
   * holders untouched.
   */
  public static final void releaseArrays(
    byte[][] arr1, byte[][] arr2, byte[][] arr3,byte[][] arr4,
    byte[][] arr5, byte[][] arr6, byte[][] arr7, byte[][] arr8,
    byte[][] arr9, byte[][] arr10)
  {
    byte[][] arr1Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr1Local,0);
    arr1Local[0] = arr1[0];
    releaseArray(arr1Local);
    arr1[0] = arr1Local[0];

    byte[][] arr2Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr2Local,0);
    arr2Local[0] = arr2[0];
    releaseArray(arr2Local);
    arr2[0] = arr2Local[0];

    byte[][] arr3Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr3Local,0);
    arr3Local[0] = arr3[0];
    releaseArray(arr3Local);
    arr3[0] = arr3Local[0];

    byte[][] arr4Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr4Local,0);
    arr4Local[0] = arr4[0];
    releaseArray(arr4Local);
    arr4[0] = arr4Local[0];

    byte[][] arr5Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr5Local,0);
    arr5Local[0] = arr5[0];
    releaseArray(arr5Local);
    arr5[0] = arr5Local[0];

    byte[][] arr6Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr6Local,0);
    arr6Local[0] = arr6[0];
    releaseArray(arr6Local);
    arr6[0] = arr6Local[0];

    byte[][] arr7Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr7Local,0);
    arr7Local[0] = arr7[0];
    releaseArray(arr7Local);
    arr7[0] = arr7Local[0];

    byte[][] arr8Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr8Local,0);
    arr8Local[0] = arr8[0];
    releaseArray(arr8Local);
    arr8[0] = arr8Local[0];

    byte[][] arr9Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr9Local,0);
    arr9Local[0] = arr9[0];
    releaseArray(arr9Local);
    arr9[0] = arr9Local[0];

    byte[][] arr10Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr10Local,0);
    arr10Local[0] = arr10[0];
    releaseArray(arr10Local);
    arr10[0] = arr10Local[0];
  }
  
  /**
   * Same as the overload above, but passes Zeroize on to each release.
   */
  public static final void releaseArrays(
    byte[][] arr1, byte[][] arr2, byte[][] arr3,byte[][] arr4, 
    byte[][] arr5, byte[][] arr6,byte[][] arr7, byte[][] arr8, 
    byte[][] arr9, byte[][] arr10, boolean Zeroize)
  {
    byte[][] arr1Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr1Local,0);
    arr1Local[0] = arr1[0];
    releaseArray(arr1Local, Zeroize);
    arr1[0] = arr1Local[0];

    byte[][] arr2Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr2Local,0);
    arr2Local[0] = arr2[0];
    releaseArray(arr2Local, Zeroize);
    arr2[0] = arr2Local[0];

    byte[][] arr3Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr3Local,0);
    arr3Local[0] = arr3[0];
    releaseArray(arr3Local, Zeroize);
    arr3[0] = arr3Local[0];

    byte[][] arr4Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr4Local,0);
    arr4Local[0] = arr4[0];
    releaseArray(arr4Local, Zeroize);
    arr4[0] = arr4Local[0];

    byte[][] arr5Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr5Local,0);
    arr5Local[0] = arr5[0];
    releaseArray(arr5Local, Zeroize);
    arr5[0] = arr5Local[0];

    byte[][] arr6Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr6Local,0);
    arr6Local[0] = arr6[0];
    releaseArray(arr6Local, Zeroize);
    arr6[0] = arr6Local[0];

    byte[][] arr7Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr7Local,0);
    arr7Local[0] = arr7[0];
    releaseArray(arr7Local, Zeroize);
    arr7[0] = arr7Local[0];

    byte[][] arr8Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr8Local,0);
    arr8Local[0] = arr8[0];
    releaseArray(arr8Local, Zeroize);
    arr8[0] = arr8Local[0];

    byte[][] arr9Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr9Local,0);
    arr9Local[0] = arr9[0];
    releaseArray(arr9Local, Zeroize);
    arr9[0] = arr9Local[0];

    byte[][] arr10Local = new byte[1][];
    system.fpc_initialize_array_dynarr(arr10Local,0);
    arr10Local[0] = arr10[0];
    releaseArray(arr10Local, Zeroize);
    arr10[0] = arr10Local[0];
  }
  
  /**
   * arr is a one-element holder. For example, 0x12345678 at index 0 gives bytes 78 56 34 12. Only
   * the upper bound is checked, so a negative index fails inside the copy and is rethrown.
   */
  public static final void  placeIntToByteArray(byte[][] arr, int index, int iValue)
  {
    // Placing iValue as byte x 4, little endian
    try
    {
      if (index+4 > ((arr[0]==null)?0:arr[0].length))
        throw new EObnoRixError("Output buffer too small");
      arr[0][index+0] = (byte)(iValue & 0xFF);
      arr[0][index+1] = (byte)((iValue >>> 8) & 0xFF);
      arr[0][index+2] = (byte)((iValue >>> 16) & 0xFF);
      arr[0][index+3] = (byte)((iValue >>> 24) & 0xFF);
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  
  public static final void  placeShortToByteArray(byte[][] arr, int index, short iValue) throws EObnoRixError
  {
    // placing iValue as byte x 2, little endian
    int iLocalValue = 0;
    // Masking to 16 bits means the sign doesn't matter. For example, (short)-2 is stored as FE FF.
    iLocalValue = iValue & 0xFFFF;
    if (index+2 > ((arr[0]==null)?0:arr[0].length))
      throw new EObnoRixError("Output buffer too small");
    arr[0][index + 0] = (byte)(iLocalValue & 0xFF);
    arr[0][index + 1] = (byte)((iLocalValue >>> 8) & 0xFF);
  }


  /**
   * Sizes are keyed by offset from 28929. Values below the base, offset 7, offsets 13 to 511 and
   * anything unlisted return -1.
   */
  public static final int getDigestSizeBits(int Algorithm)
  {
    if (Algorithm >= 28929)
    {
      switch ((Algorithm - 28929))
      {
        case 0: return 160;
        case 1: return 128;
        case 2: return 128;
        case 3: return 256;
        case 4: return 384;
        case 5: return 512;
        case 6: return 224;
        case 8: return 160;
        case 9: return 32;
        case 10: return 288;
        case 11: return 256;
        case 12: return 512;
        case 512: return 160;
        case 513: return 224;
        case 514: return 256;
        case 515: return 384;
        case 516: return 512;
        case 517: return 128;
        case 518: return 160;
        case 527: return 32;
        case 528: return 64;
        case 529: return 96;
        case 530: return 128;
        case 531: return 64;
      }
    }

    return -1;
  }
  
  
 public static final Date iso8601TimeToDateTime(String EncodedTime) throws Exception   
 {
   Date result = null;
   String DateToken = "";
   String DummyToken = "";
   int Year = 0;
   int Month = 0;
   int Day = 0;
   int Hour = 0;
   int Mn = 0;
   int Sec = 0;
   int MSec = 0;
   int DeltaHours = 0;
   int DeltaMins = 0;
   int DeltaSign = 0;
   String TimeToken = "";
   int Index = 0;
   String MSecAndTZDToken = "";
   long millis = 0L;
   
   Index = SBStrUtils.stringIndexOf(EncodedTime, 'T');
   if (Index < 1) 
   { 
     DateToken = EncodedTime; 
     TimeToken = ""; 
   }
   else
   {
     DateToken = SBStrUtils.stringSubstring(EncodedTime, 1, Index - 1);
     TimeToken = SBStrUtils.stringSubstring(EncodedTime, Index + 1, ((EncodedTime == null)?0:EncodedTime.length()));
   }

   // The date part must be exactly "YYYY-MM-DD", with '-' at 0-based positions 4 and 7. A missing
   // or leading 'T' leaves no valid date part.
   if (((DateToken == null)?0:DateToken.length()) != 10 || 
       (DateToken.charAt(4) != '-') || (DateToken.charAt(7) != '-')) 
     throw new Exception(SBStrUtils.format("Invalid date token (%s)", new Object[]{DateToken}));
   else
   {
     Year = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 1, 4), 0);
     Month = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 6, 2), 0);
     Day = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DateToken, 9, 2), 0);
   }

   Hour = 0;
   Mn = 0;
   Sec = 0;
   MSec = 0;
   DeltaHours = 0;
   DeltaMins = 0;
   DeltaSign = 1;

   if (((TimeToken == null)?0:TimeToken.length()) > 0)
   {  

     // At least "hh:mm" is required, with the colon at 0-based position 2.
     if (((TimeToken == null)?0:TimeToken.length()) < 5 || (TimeToken.charAt(2) != ':')) 
       throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));

     Hour = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 1, 2), 0);
     Mn = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 4, 2), 0);

     // Without ":ss", everything after "hh:mm" is treated as the zone designator, as in "hh:mmZ"
     // or "hh:mm+hh:mm".
     if (((TimeToken == null)?0:TimeToken.length()) <= 5)
       DummyToken = "";
     else if (TimeToken.charAt(5) != ':')
       DummyToken = SBStrUtils.stringSubstring(TimeToken, 6, ((TimeToken == null)?0:TimeToken.length()));
     else
     {
       Sec = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(TimeToken, 7, 2), 0);

       if (((TimeToken == null)?0:TimeToken.length()) <= 8)
         DummyToken = "";
       else if (TimeToken.charAt(8) != '.')
         DummyToken = SBStrUtils.stringSubstring(TimeToken, 9, ((TimeToken == null)?0:TimeToken.length()) - 8);
       else
       {
         MSecAndTZDToken = SBStrUtils.stringSubstring(TimeToken, 10, ((TimeToken == null)?0:TimeToken.length()));
         // The zone designator is searched for as 'Z' first, then '+', then '-'. Index < 1 is
         // treated as not found, and the whole token is then the fraction.
         Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, 'Z');
         if (Index < 1)
         {
           Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, '+');
           if (Index < 1)
             Index = SBStrUtils.stringIndexOf(MSecAndTZDToken, '-');
         }

         if (Index < 1) 
         {
           MSec = SBStrUtils.strToIntDef(MSecAndTZDToken, 0);
           DummyToken = "";
         }
         else
         {
           MSec = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(MSecAndTZDToken, 1, Index - 1), 0);
           DummyToken = SBStrUtils.stringSubstring(MSecAndTZDToken, Index, ((MSecAndTZDToken == null)?0:MSecAndTZDToken.length()));
         }
       }
     }

     if (((DummyToken == null)?0:DummyToken.length()) > 0)
     {
       // Anything other than a bare "Z" must be a sign followed by two hour digits. Minutes are
       // optional, as "mm" or ":mm".
       if (system.fpc_unicodestr_compare_equal(DummyToken, "Z")!=0)
       {
         if (((DummyToken == null)?0:DummyToken.length()) < 3 || ((DummyToken.charAt(0) != '+') && (DummyToken.charAt(0) != '-'))) 
         throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));
         if (DummyToken.charAt(0) == '+')
           DeltaSign = 1 ;
         else
           DeltaSign = (int)(-1);

        DeltaHours = SBStrUtils.strToIntDef(SBStrUtils.stringSubstring(DummyToken, 2, 2), 0);
        DummyToken = SBStrUtils.stringSubstring(DummyToken, 4, ((DummyToken == null)?0:DummyToken.length()));
        if (((DummyToken == null)?0:DummyToken.length()) > 0)
        {
           if (DummyToken.charAt(0) == ':') 
             DummyToken = SBStrUtils.stringSubstring(DummyToken, 2, ((DummyToken == null)?0:DummyToken.length()));
           // After an optional colon, the minutes must be exactly two characters or the whole time
           // token is rejected.
           if (((DummyToken == null)?0:DummyToken.length()) != 2) 
             throw new Exception(SBStrUtils.format("Invalid time token (%s)", new Object[]{TimeToken}));

           DeltaMins = SBStrUtils.strToIntDef(DummyToken, 0);
        }
       }
       else
       {
          DeltaHours = 0 ;
          DeltaMins = 0 ;
       }
     }       
   }

   // This deprecated constructor reads the fields in the JVM default time zone, takes the year as
   // an offset from 1900 and the month as 0-based.
   result = new Date(Year - 1900, Month - 1, Day, Hour, Mn, Sec);
   result = addMilliseconds(result, MSec);
   // The offset is subtracted to turn local wall-clock time into an instant. For example, "+02:30"
   // gives 2*3600000 + 30*60000 = 9000000 ms taken off, and "-02:30" adds it back.
   millis = result.getTime() - (DeltaSign * (DeltaHours * 60 * 60 * 1000 + DeltaMins * 60 * 1000));
   result = new Date(millis); 
   return result;
 }


  public static final String dateTimeToISO8601Time(Date Time, boolean EncodeMilliseconds)  
  {
    String result = "";
    int MSec = 0;
    int Sec = 0;

    MSec = 0 ;
    // getSeconds can exceed 59, so it is capped to keep a valid seconds field.
    Sec = (int)(Time.getSeconds()) ;
    if (Sec > 59) { Sec = 59 ; }

    // The deprecated getters give fields in the JVM default time zone.
    result = SBStrUtils.format("%04d-%02d-%02dT%02d:%02d:%02d", new Object[]{
        Time.getYear() + 1900, 
        Time.getMonth() + 1, 
        Time.getDate(), 
        Time.getHours(), 
        Time.getMinutes(), 
        Sec});


    if ((0 != MSec) && EncodeMilliseconds)
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      String[] arrayconstructor_1 = new String[3];
      system.fpc_initialize_array_unicodestring(arrayconstructor_1,0);
      arrayconstructor_1[0] = result;
      arrayconstructor_1[1] = ".";
      arrayconstructor_1[2] = SBStrUtils.format("%06d", new Object[]{MSec});
      box[0] = result;
      system.fpc_unicodestr_concat_multi(box, arrayconstructor_1);
      result = box[0];
    }

    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      box[0] = result;
      system.fpc_unicodestr_concat(box, result, "Z");
      result = box[0];
    }

    return result;
  }

  public static final String dateTimeToRFC3339(Date Value, boolean EncodeMilliseconds)  
  {
    String result = "";
    // Calendar.getInstance uses the JVM default time zone and locale.
    Calendar DateTime = Calendar.getInstance();
    DateTime.setTime(Value);

    result = SBStrUtils.format("%04d-%02d-%02dT%02d:%02d:%02d", new Object[]{
        (int)(DateTime.get(Calendar.YEAR)),
        (int)(DateTime.get(Calendar.MONTH) + 1),  
        (int)(DateTime.get(Calendar.DATE)), 
        (int)(DateTime.get(Calendar.HOUR_OF_DAY)),
        (int)(DateTime.get(Calendar.MINUTE)),
        (int)(DateTime.get(Calendar.SECOND))});

    if (!EncodeMilliseconds)
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      box[0] = result;
      system.fpc_unicodestr_concat(box, result, "Z");
      result = box[0];
    }
    else
    {
      String[] box = new String[1];
      system.fpc_initialize_array_unicodestring(box,0);
      String[] arrayconstructor_1 = new String[3];
      system.fpc_initialize_array_unicodestring(arrayconstructor_1,0);
      arrayconstructor_1[0] = result;
      arrayconstructor_1[1] = ".";
      // Milliseconds are written as three digits, with the trailing 'Z' in the same piece.
      arrayconstructor_1[2] = SBStrUtils.format("%03dZ", new Object[]{(int)(DateTime.get(Calendar.MILLISECOND))});
      box[0] = result;
      system.fpc_unicodestr_concat_multi(box, arrayconstructor_1);
      result = box[0];
    }

    return result;
  }

  /**
   * A null or all-zero input gives an empty array. For example, {0,0,5,0} becomes {5,0}; zeros
   * after the first non-zero byte stay.
   */
  public static final byte[] trimLeadingZeros(byte[] V)
  {
    byte[] result = new byte[0];
    int Len = 0;
    int Index = 0;
    if (V != null) Len = V.length;

    for (Index = 0; Index < Len; Index++)
      if ((V[Index] & 0xFF & 0xFF) != 0)
        break;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Len - Index);
    result = resultLocal[0];
    sbMove(V, Index, result, 0, (result == null)?0:result.length);

    return result;
  }

  /**
   * A negative Count is treated as 0, and a null Buffer as empty. For example, Count 2, b 7 and
   * Buffer {1} give {7,7,1}.
   */
  public static final byte[] prefixByteArray(byte[] Buffer, int Count, byte b)
  { 
    byte[] result = new byte[0];
    int Offset = 0;

    short Value = (short)(b & 0xFF);
    if(Count < 0)
      Count = 0;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Count + ((Buffer == null)?0:Buffer.length));
    result = resultLocal[0];

    if (Count > 0)
    {  

      for (int i = 0, endForVar = Count - 1; i <= endForVar; i++)
      {
        result[Offset++] = (byte)Value;
      }
    }

    sbMove(Buffer, 0, result, Offset, (Buffer == null)?0:Buffer.length);

    return result;
  }

  /**
   * Same rules as prefixByteArray, with the padding after the data. For example, {1} with Count 2
   * and b 7 gives {1,7,7}.
   */
  public static final byte[] suffixByteArray(byte[] Buffer, int Count, byte b)
  {
    byte[] result = new byte[0];

    short Value = (short)(b & 0xFF);
    if (Count < 0)
      Count = 0;

    byte[][] resultLocal = new byte[1][];
    system.fpc_initialize_array_dynarr(resultLocal,0);
    resultLocal[0] = result;
    setLength(resultLocal,Count + ((Buffer == null)?0:Buffer.length));
    result = resultLocal[0];

    sbMove(Buffer, 0, result, 0,(Buffer == null)?0:Buffer.length);
    int Offset = ((Buffer == null)?0:Buffer.length);

    for (int i = 0, endForVar = Count - 1; i <= endForVar; i++)
      result [Offset++] = (byte)Value;

    return result;
  }

  public static final void fillByteArray(byte[] Buffer, int SrcOffset, int Count, byte b)
  {
    try
    {
      short Value = (short)(b & 0xFF);
      int Offset = SrcOffset;
      // A Count of zero or less does nothing, even for a null buffer. A positive Count on a null
      // or empty buffer throws.
      if(Count > 0)
      {
        if(((Buffer == null)?0:Buffer.length) == 0)
          throw new EObnoRixError("Buffer cannot be empty");

        // Count is clipped to the bytes left after SrcOffset. For example, length 10, offset 8 and
        // Count 5 fill 2 bytes. An offset past the end makes Count negative, so nothing is
        // written.
        Count = ((Buffer == null)?0:Buffer.length) - SrcOffset < Count ? ((Buffer == null)?0:Buffer.length) - SrcOffset : Count;

        for (int i = 0, endForVar = Count - 1;i <= endForVar; i++)
          Buffer[Offset++] = (byte)Value ;
      }
    }
    catch(Throwable e)
    {
      throw rethrow(e);
    }
  }

  /**
   * A null or empty buffer gives a Count of 0, so this never throws for those inputs.
   */
  public static final void fillByteArray(byte[] Buffer, byte b)
  {
    short Value = (short)(b & 0xFF);
    fillByteArray(Buffer, 0, (Buffer == null)?0:Buffer.length, (byte)Value);
  }

  /**
   * If SubP is longer than P, the result is false. If both are empty or null, it is false too, but
   * an empty SubP against a non-empty P is true.
   */
  public static final boolean arrayStartsWith(byte[] SubP, byte[] P)
  {
    boolean result = false;
    result = ((SubP == null)?0:SubP.length) <= ((P == null)?0:P.length);
    if (!result)
      return result;
    if (((SubP == null)?0:SubP.length) == 0 && ((P == null)?0:P.length) == 0)
    {
      result = false;
      return result;
    }
    result = true;

    for (int i = 0, endForVar = (int)(((SubP == null)?0:SubP.length) - 1); i <= endForVar; i++)
    {
      if ((SubP[i]& 0xFF& 0xFF) != (P[i]& 0xFF& 0xFF))
      {
        result = false;
        break;
      }
    }

    return result;  
  }

  /**
   * Bytes are compared unsigned in lexicographic order, with null treated as empty. For example,
   * {0x80} vs {0x7F} gives 1, and {1,2} vs {1,2,0} gives -1 because the shorter prefix sorts
   * first.
   */
  public static final int compareArrays(byte[] Buf1, byte[] Buf2)
  {
    int Cnt = 0;
    int result = 0;

    result = 0;
    Cnt = (int)min((long)(((Buf1 == null)?0:Buf1.length)), (long)(((Buf2 == null)?0:Buf2.length)));

    for (int i = 0; i <= Cnt - 1; i++)
    {
      if ((Buf2[i] & 0xFF & 0xFF) > (Buf1[i] & 0xFF & 0xFF))
      {
        result = -1;
        return result;
      }
      else if ((Buf1[i] & 0xFF & 0xFF) > (Buf2[i] & 0xFF & 0xFF))
      {
        result = 1;  
        return result;
      }
    }

    if(((Buf2 == null)?0:Buf2.length) <= ((Buf1 == null)?0:Buf1.length))
    {
      if(((Buf1 == null)?0:Buf1.length) > ((Buf2 == null)?0:Buf2.length))
        result = 1;
    }
    else
      result = -1;
    return result;
  }

    // --- from SBUtils.12.java

    static byte[] keyMarker = new byte[5];

    public static final int compareBuffers(byte[] Buf1, byte[] Buf2) {
        int Cnt, I;
        int result;
        // Null counts as empty, and only the common prefix is compared byte by byte.
        Cnt = (int)min((long)((Buf1 != null) ? Buf1.length : 0), (long)((Buf2 != null) ? Buf2.length : 0));
        result = 0;
        for (I = 0; I <= Cnt - 1; I++)
            if ((Buf2[I] & 0xFF) > (Buf1[I] & 0xFF)) {
                result = -1;
                return result;
            } else if ((Buf1[I] & 0xFF) > (Buf2[I] & 0xFF)) {
                result = 1;
                return result;
            }
        // When the common prefix is equal, the shorter buffer sorts first; for example, {1} vs
        // {1,0} gives -1.
        if (((Buf1 != null) ? Buf1.length : 0) <= ((Buf2 != null) ? Buf2.length : 0)) {
            if (((Buf2 != null) ? Buf2.length : 0) > ((Buf1 != null) ? Buf1.length : 0))
                result = -1;
        } else
            result = 1;
        return result;
    }


    /**
     * Pads with leading zeros up to Digits and never truncates. intToHex(255, 4) gives "00FF". A
     * negative value gives 8 digits from its two's complement.
     */
    public static final String intToHex(int Value, int Digits) {
        String result = "";
        int N = 0;
        result = Integer.toHexString(Value).toUpperCase();
        N = Digits - ((result != null) ? result.length() : 0);
        if (N > 0) {
            {
                int I = 0, stop = (int)(N - 1);
                if (I <= stop) {
                    do {
                        result = "0" + result;
                    } while (!(I++ >= stop));
                }
            }
        }
        return result;
    }

    public static final boolean isWindowsOS() {
        boolean result = false;
        result = System.getProperty("os.name").startsWith("Windows");
        return result;
    }


    /**
     * SBox must be filled before this is called, and C1 and C2 need at least one element. The nine
     * bytes rotate through SBox for 512 rounds, and then C1 gets five outputs XORed and C2 gets
     * four.
     */
    static final void checksum(byte b, byte b1, byte b2, byte b3, byte b4, byte b5, byte b6, byte b7, byte b8, byte[] C1, byte[] C2) {
        short B10 = 0;
        short B1 = (short)(b & 0xff & 0xFF);
        short B2 = (short)(b1 & 0xff & 0xFF);
        short B3 = (short)(b2 & 0xff & 0xFF);
        short B4 = (short)(b3 & 0xff & 0xFF);
        short B5 = (short)(b4 & 0xff & 0xFF);
        short B6 = (short)(b5 & 0xff & 0xFF);
        short B7 = (short)(b6 & 0xff & 0xFF);
        short B8 = (short)(b7 & 0xff & 0xFF);
        short B9 = (short)(b8 & 0xff & 0xFF);
        {
            int I_ = 0, stop = 511;
            if (I_ <= stop) {
                do {
                    B10 = B1;
                    B1 = (short)(SBox[B2] & 0xff & 0xFF);
                    B2 = (short)(SBox[B3] & 0xff & 0xFF);
                    B3 = (short)(SBox[B4] & 0xff & 0xFF);
                    B4 = (short)(SBox[B5] & 0xff & 0xFF);
                    B5 = (short)(SBox[B6] & 0xff & 0xFF);
                    B6 = (short)(SBox[B7] & 0xff & 0xFF);
                    B7 = (short)(SBox[B8] & 0xff & 0xFF);
                    B8 = (short)(SBox[B9] & 0xff & 0xFF);
                    B9 = (short)(SBox[B10] & 0xff & 0xFF);
                } while (!(I_++ >= stop));
            }
        }
        C1[ 0] = (byte)(((((SBox[B4] & 0xff & 0xFF ^ SBox[B1] & 0xff & 0xFF) & 0xff ^ SBox[B5] & 0xff & 0xFF) & 0xff ^ SBox[B8] & 0xff & 0xFF) & 0xff ^ SBox[B9] & 0xff & 0xFF) & 0xff);
        C2[ 0] = (byte)((((SBox[B3] & 0xff & 0xFF ^ SBox[B2] & 0xff & 0xFF) & 0xff ^ SBox[B6] & 0xff & 0xFF) & 0xff ^ SBox[B7] & 0xff & 0xFF) & 0xff);
    }

    // keeps only the hexadecimal digits of the key
    public static final String trimSpaces(final ProcessKeyVars vars, String K) {
        String result = "";
        result = "";
        {
            // The index is 1-based. A null or empty key gives an empty result.
            int J_ = 1, stop = (K == null) ? 0 : K.length();
            if (J_ <= stop) {
                do {
                    int C = system.fpc_uchar_to_char(K.charAt(J_ - 1)) & 0xff;
                    if (((C >= '0') && (C <= '9')) ||
                            ((C >= 'A') && (C <= 'F')) ||
                            ((C >= 'a') && (C <= 'f'))) {
                        result = result + K.charAt(J_ - 1);
                    }
                } while (!(J_++ >= stop));
            }
        }
        return result;
    }

    /**
     * Expects exactly 8 bytes: 0xFF, a big-endian year, month, day, hour, minute and second. For
     * example, year bytes 07 E4 give 2020. Any other input, or an all-zero date, gives the zero
     * date.
     */
    public static final Date decodeTimestamp(final ProcessKeyVars vars, byte[] T) {
        Date result = null;
        int Y = 0, M = 0, D = 0, H = 0, Min = 0, S = 0;
        result = dateTimeFromOADate(0.0);
        if (((T != null) ? T.length : 0) == 8) {
            if ((T[ 0] & 0xff & 0xFF) == 255) {
                Y = ((T[ 1] & 0xff & 0xFF) << 8) | (T[ 2] & 0xff & 0xFF);
                M = (T[ 3] & 0xff & 0xFF);
                D = (T[ 4] & 0xff & 0xFF);
                H = (T[ 5] & 0xff & 0xFF);
                Min = (T[ 6] & 0xff & 0xFF);
                S = (T[ 7] & 0xff & 0xFF);
                if (((Y != 0)) || (M != 0) || (D != 0)) {
                    // Date takes years from 1900 and 0-based months.
                    result = new Date(Y - 1900, M - 1, D, H, Min, S);
                }

            }
        }
        return result;
    }

    /**
     * The high nibble sets P1 and the low nibble sets P2. A value of 1 adds to the trial set, 2
     * adds to the open set, and other values add nothing. For example, 0x12 puts P1 in trial and
     * P2 in open.
     */
    public static final void readPackagePairInfo(final ProcessKeyVars vars, byte B, TSBLicenseType P1, TSBLicenseType P2) {
        // B is sign-extended before the shift, so bytes 0x80 and above match no case for P1.
        switch (B >>> 4) {
            case 0x01: {
                vars.TrialPackages.addAll(EnumSet.of(P1));
            }
            break;
            case 0x02: {
                vars.OpenPackages.addAll(EnumSet.of(P1));
            }
            break;
        }
        switch ((short)B & 0x0F) {
            case 0x01: {
                vars.TrialPackages.addAll(EnumSet.of(P2));
            }
            break;
            case 0x02: {
                vars.OpenPackages.addAll(EnumSet.of(P2));
            }
            break;
        }
    }

    /**
     * Returns true only when the key decodes into a well-formed payload whose trailing SHA-256
     * check matches. On false, outputs filled before the failing step (company name, IVs,
     * packages) keep their partial values.
     */
    static final boolean processKey(String Key, String[] CompanyName, byte[][] IV1, byte[][] IV2, byte[][] IV3, byte[][] IV4, EnumSet<TSBLicenseType> TrialPackages, EnumSet<TSBLicenseType> OpenPackages, Date[] Created, Date[] Expires, boolean[] Automatic) {
        boolean result = false;
        final ProcessKeyVars vars = new ProcessKeyVars();
        final TLInt[] M = new TLInt[1], E = new TLInt[1], Enc = new TLInt[1], Dec = new TLInt[1];
        String KeyValue = "";
        byte[] DecKeyValue = new byte[0];
        int Size = 0, i = 0, Index = 0, Len = 0, MsgCrc = 0, Crc = 0;
        byte[] PackagesInfo = new byte[0];
        byte[] MaskArr = new byte[0];
        final TMessageDigest256 Mask = new TMessageDigest256();
        byte[] CompanyNameArr = new byte[0];
        boolean AltMagic = false;
        byte[] MagicBytes = getByteArrayFromDWordLE(0x8A76FE39);
        byte[] MagicBytes2 = getByteArrayFromDWordLE(0x2F627CA9);

        // The caller's sets are used directly and cleared here, so packages are reported through
        // the same objects that were passed in.
        vars.OpenPackages = OpenPackages;
        vars.TrialPackages = TrialPackages;
        result = false;
        AltMagic = false;
        setLength(IV1, 0);
        setLength(IV2, 0);
        setLength(IV3, 0);
        setLength(IV4, 0);
        // All outputs are reset before any check, so an early exit still leaves empty or zero
        // values.
        CompanyName[ 0] = "";
        vars.TrialPackages.clear();
        vars.OpenPackages.clear();
        Created[ 0] = dateTimeFromOADate(0.0);
        Expires[ 0] = dateTimeFromOADate(0.0);
        KeyValue = trimSpaces(vars, Key);
        {
            // This loop runs once; each break is an early reject with result still false.
            do {
                // Only hex digits count, and 512 of them make a 256-byte value.
                if (((KeyValue != null) ? KeyValue.length() : 0) != 512) break;
                if (SBRevokedKeys.isKeyRevoked(KeyValue)) break;
                {
                    SBMath.lCreate(M);
                    SBMath.lCreate(E);
                    SBMath.lCreate(Enc);
                    SBMath.lCreate(Dec);
                    try {
                        // Public-key operation Enc^E mod M recovers the signed payload.
                        SBMath.lInit(M, RSAModulus);
                        SBMath.lInit(E, RSAPublicExponent);
                        SBMath.lInit(Enc, KeyValue);
                        SBMath.lmModPower(Enc[0], E[0], M[0], Dec, new TSBMathProgressFunc(), null, false);
                        // The length of Dec is counted in 32-bit words, so shifting left by 2
                        // gives bytes; for example, 64 words give 256 bytes.
                        Size = Dec[0].Length << 2;
                        final byte[][] DecKeyRef = {DecKeyValue};
                        setLength(DecKeyRef, Size);
                        final int[] SizeRef = {Size};
                        // The conversion may change Size, so the checks below use the value it
                        // writes back.
                        lIntToPointer(Dec[0], DecKeyRef, SizeRef);
                        DecKeyValue = DecKeyRef[0];
                        Size = SizeRef[0];
                        // A valid payload is exactly 256 bytes, byte 0 is zero, and bytes 1 to 4
                        // hold one of the two magic values. i == 0 marks acceptance.
                        if (Size != 256) {
                            i = 2;
                        } else if (((DecKeyValue[ 0] & 0xff & 0xFF) != 0) || (!compareMem(DecKeyValue, 1, MagicBytes, 0, 4))) {
                            if (((DecKeyValue[ 0] & 0xff & 0xFF) != 0) || (!compareMem(DecKeyValue, 1, MagicBytes2, 0, 4))) i = 2;
                            else {
                                // A key with the second magic value must also carry the marker
                                // pair checked after the packages.
                                AltMagic = true;
                                i = 0;
                            }
                        } else i = 0;
                    } finally {
                        // The big numbers are released even if decoding throws.
                        SBMath.lDestroy(M);
                        SBMath.lDestroy(E);
                        SBMath.lDestroy(Enc);
                        SBMath.lDestroy(Dec);
                    }
                    if (i == 0) {
                        // Byte 5 holds the company name length. All fixed field sizes here add up
                        // to at most 253 bytes, so every read stays inside the 256-byte payload.
                        Index = 5;
                        Len = (DecKeyValue[ (Index++)] & 0xff & 0xFF);
                        if (Len <= 128) {
                            final byte[][] CompanyNameRef = {CompanyNameArr};
                            setLength(CompanyNameRef, Len);
                            CompanyNameArr = CompanyNameRef[0];
                            SBUtils.sbMove(DecKeyValue, Index, CompanyNameArr, 0, (CompanyNameArr != null) ? CompanyNameArr.length : 0);
                            CompanyName[ 0] = SBUtils.stringOfBytes(CompanyNameArr);
                            Index += Len;
                            // The mask is the SHA-256 of every byte up to the end of the company
                            // name, so it depends on the name.
                            SBSHA2.hashSHA256(DecKeyValue, 0, Index).fpcDeepCopy(Mask);
                            MaskArr = digestToByteArray256(Mask);
                            setLength(IV1, 4);
                            SBUtils.sbMove(DecKeyValue, Index, IV1[ 0], 0, 4);
                            Index += 4;
                            setLength(IV2, 4);
                            SBUtils.sbMove(DecKeyValue, Index, IV2[ 0], 0, 4);
                            Index += 4;
                            setLength(IV3, 37);
                            SBUtils.sbMove(DecKeyValue, Index, IV3[ 0], 0, 37);
                            Index += 37;
                            setLength(IV4, 25);
                            SBUtils.sbMove(DecKeyValue, Index, IV4[ 0], 0, 25);
                            Index += 25;
                            // Package info is limited to 20 bytes, which keeps every mask index
                            // below the 32-byte digest length.
                            Len = (DecKeyValue[ (Index++)] & 0xff & 0xFF);
                            if (Len <= 20) {
                                final byte[][] PackagesInfoRef = {PackagesInfo};
                                setLength(PackagesInfoRef, Len);
                                PackagesInfo = PackagesInfoRef[0];
                                SBUtils.sbMove(DecKeyValue, Index, PackagesInfo, 0, Len);
                                Index += Len;
                                // The CRC is stored big-endian in two bytes after the masked
                                // package info.
                                MsgCrc = ((DecKeyValue[ (Index)] & 0xff & 0xFF) << 8) | (DecKeyValue[ Index + 1] & 0xff & 0xFF);
                                Index += 2;
                                {
                                    int I1_ = 0, stop = (int)(Len - 1);
                                    if (I1_ <= stop) {
                                        do {
                                            // Unmasking has to come before the CRC, because the
                                            // CRC covers the plain bytes.
                                            PackagesInfo[ I1_] =
                                                    (byte)(((PackagesInfo[ I1_] & 0xff & 0xFF) ^ (MaskArr[ I1_] & 0xff & 0xFF)) & 0xff);
                                        } while (!(I1_++ >= stop));
                                    }
                                }
                                // Only the high 16 bits of the CRC-32 are compared.
                                Crc = (SBCRC.crc32(PackagesInfo, 0, (PackagesInfo != null) ? PackagesInfo.length : 0) & ((int)0xFFFF << 16)) >>> 16;
                                if (MsgCrc == Crc) {
                                    // Longer package blocks add more pairs. Lengths 7, 10, 13, 14
                                    // and 17 each unlock the next group, so shorter blocks still
                                    // parse.
                                    if (Len >= 7) {
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 0] & 0xff & 0xFF), TSBLicenseType.ltPKI, TSBLicenseType.ltPGP);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 1] & 0xff & 0xFF), TSBLicenseType.ltSSLC, TSBLicenseType.ltSSLS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 2] & 0xff & 0xFF), TSBLicenseType.ltSSHC, TSBLicenseType.ltSSHS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 3] & 0xff & 0xFF), TSBLicenseType.ltSFTP, TSBLicenseType.ltSFTPS);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 4] & 0xff & 0xFF), TSBLicenseType.ltPDF, TSBLicenseType.ltXML);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 5] & 0xff & 0xFF), TSBLicenseType.ltFTPSC, TSBLicenseType.ltHTTPC);
                                        readPackagePairInfo(vars, (byte)(PackagesInfo[ 6] & 0xff & 0xFF), TSBLicenseType.ltMIME, TSBLicenseType.ltBizTalk);
                                        if (Len >= 10) {
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 7] & 0xff & 0xFF), TSBLicenseType.ltMSSQL, TSBLicenseType.ltWWF);
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 8] & 0xff & 0xFF), TSBLicenseType.ltTransports, TSBLicenseType.ltDataSecurity);
                                            readPackagePairInfo(vars, (byte)(PackagesInfo[ 9] & 0xff & 0xFF), TSBLicenseType.ltBusinessServersOnly, TSBLicenseType.ltZIP);
                                            if (Len >= 13) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 10] & 0xff & 0xFF), TSBLicenseType.ltDummy1, TSBLicenseType.ltEDI);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 11] & 0xff & 0xFF), TSBLicenseType.ltOffice, TSBLicenseType.ltCloud);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 12] & 0xff & 0xFF), TSBLicenseType.ltXMPP, TSBLicenseType.ltDummy2);
                                            }
                                            if (Len >= 14) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 13] & 0xff & 0xFF), TSBLicenseType.ltFTPSS, TSBLicenseType.ltEmpty);
                                            }
                                            if (Len >= 17) {
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 14] & 0xff & 0xFF), TSBLicenseType.ltHTTPS, TSBLicenseType.ltWebDAVCli);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 15] & 0xff & 0xFF), TSBLicenseType.ltDC, TSBLicenseType.ltMail);
                                                readPackagePairInfo(vars, (byte)(PackagesInfo[ 16] & 0xff & 0xFF), TSBLicenseType.ltWebDAVSrv, TSBLicenseType.ltLDAP);
                                            }
                                        }
                                    }
                                    // With the second magic value, Dummy1 must be open and Dummy2
                                    // must be trial, otherwise the key is rejected. Both are
                                    // removed so they never reach the caller.
                                    if (AltMagic) {
                                        if ((vars.OpenPackages.contains(TSBLicenseType.ltDummy1)) && (vars.TrialPackages.contains(TSBLicenseType.ltDummy2))) {
                                            vars.OpenPackages.removeAll(EnumSet.of(TSBLicenseType.ltDummy1));
                                            vars.TrialPackages.removeAll(EnumSet.of(TSBLicenseType.ltDummy2));
                                        } else {
                                            break;
                                        }
                                    }
                                    // Each timestamp takes 8 bytes; invalid ones come back as the
                                    // zero date.
                                    Created[ 0] = decodeTimestamp(vars, cloneArray(DecKeyValue, Index, 8));
                                    Index += 8;
                                    Expires[ 0] = decodeTimestamp(vars, cloneArray(DecKeyValue, Index, 8));
                                    Index += 8;
                                    if ((DecKeyValue[ (Index)] & 0xff & 0xFF) == 0) Automatic[ 0] = false;
                                    else Automatic[ 0] = true;
                                    Index += 1;
                                    // The 5-byte marker must follow the automatic flag, and the
                                    // first 4 bytes of a SHA-256 over everything before the check
                                    // must come next.
                                    if (compareMem(DecKeyValue, Index, keyMarker, 0, 5)) {
                                        Index += 5;
                                        SBSHA2.hashSHA256(DecKeyValue, 0, Index).fpcDeepCopy(Mask);
                                        MaskArr = digestToByteArray256(Mask);
                                        if ((compareMem(DecKeyValue, Index, MaskArr, 0, 4))) result = true;
                                    }
                                }
                            }
                        }
                    }
                }
            } while (false);
        }
        return result;
    }

    // --- from SBUtils.13.java
	
	
	
	/**
	 * Returns true only when every bit set in each Flags byte is also set in the matching build
	 * byte; a zero bt with a nonzero Flags byte fails. For example, bt0 = 0x0F with Flags[0] =
	 * 0x05 passes, but Flags[0] = 0x11 fails. Flags must hold at least 9 bytes.
	 */
	static final boolean flagsEnabled(byte bt0, byte bt1, byte bt2, byte bt3, byte bt4, byte bt5, byte bt6, byte bt7, byte bt8, byte[] Flags) {
		boolean flagsEnabled = false;
		// every bit set in Flags must also be set in the corresponding build type byte
		if (((bt0 & 255) & Flags[0] & 255) == (Flags[0] & 255)) {
			if (((bt1 & 255) & Flags[1] & 255) == (Flags[1] & 255)) {
				if (((bt2 & 255) & Flags[2] & 255) == (Flags[2] & 255)) {
					if (((bt3 & 255) & Flags[3] & 255) == (Flags[3] & 255)) {
						if (((bt4 & 255) & Flags[4] & 255) == (Flags[4] & 255)) {
							if (((bt5 & 255) & Flags[5] & 255) == (Flags[5] & 255)) {
								if (((bt6 & 255) & Flags[6] & 255) == (Flags[6] & 255)) {
									if (((bt7 & 255) & Flags[7] & 255) == (Flags[7] & 255)) {
										if (((bt8 & 255) & Flags[8] & 255) == (Flags[8] & 255)) {
											flagsEnabled = true;
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return flagsEnabled;
	}
	
	/**
	 * Reads at most the first 11 bytes of BuildType: bytes 0 to 8 are matched against the package
	 * flag tables and bytes 9 and 10 must equal the checksum of bytes 0 to 8. Null or shorter
	 * input copies fewer bytes into the 11-byte buffer.
	 */
	static final EnumSet extractLicenseTypes(AnsistringClass BuildType) {
		EnumSet<TSBLicenseType> extractLicenseTypes = EnumSet.noneOf(TSBLicenseType.class);
		byte[] BuildT = new byte[0];
		short CRC1 = 0, CRC2 = 0;

		byte[][] BuildT_arr = new byte[1][];
		system.fpc_initialize_array_dynarr(BuildT_arr, 0);
		BuildT_arr[0] = BuildT;
		setLength(BuildT_arr, 11);
		BuildT = BuildT_arr[0];
		sbMove(BuildType, 0, BuildT, 0, (int) min(11L, BuildType == null ? 0 : BuildType.length()));
		
		extractLicenseTypes.clear();
		
		// Calculate CRC
		byte b1, b2, b3, b4, b5, b6, b7, b8, b9;
		b1 = (byte) (BuildT[0] & 255);
		b2 = (byte) (BuildT[1] & 255);
		b3 = (byte) (BuildT[2] & 255);
		b4 = (byte) (BuildT[3] & 255);
		b5 = (byte) (BuildT[4] & 255);
		b6 = (byte) (BuildT[5] & 255);
		b7 = (byte) (BuildT[6] & 255);
		b8 = (byte) (BuildT[7] & 255);
		b9 = (byte) (BuildT[8] & 255);
		
		// One-element arrays act as out parameters for checksum. Only the low 8 bits are read
		// back, so CRC1 and CRC2 are in the range 0 to 255.
		byte CRC1_box[] = {(byte) CRC1};
		byte CRC2_box[] = {(byte) CRC2};
		checksum(b1, b2, b3, b4, b5, b6, b7, b8, b9, CRC1_box, CRC2_box);
		CRC1 = (short) (CRC1_box[0] & 255);
		CRC2 = (short) (CRC2_box[0] & 255);
		// Check CRC
		if (CRC1 == (BuildT[9] & 255) && CRC2 == (BuildT[10] & 255)) {
			// JavaFlags gates everything below it. If it is not satisfied, the result stays empty
			// even when the checksum matches.
			if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), JavaFlags)) {
				// Each package is tested on its own, so one build string can yield any combination
				// of packages.
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PKIBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPKI));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSLBBoxCFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSLC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSLBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSLS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSHBBoxCFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSHC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SSHBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSSHS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SFTPBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSFTP));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PGPBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPGP));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), MIMEBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltMIME));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), TrialFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltTrial));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), SFTPBBoxSFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltSFTPS));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), PDFBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltPDF));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), XMLBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltXML));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), FTPSBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltFTPSC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
				if (flagsEnabled((byte) (BuildT[0] & 255), (byte) (BuildT[1] & 255), (byte) (BuildT[2] & 255), (byte) (BuildT[3] & 255), (byte) (BuildT[4] & 255), (byte) (BuildT[5] & 255), (byte) (BuildT[6] & 255), (byte) (BuildT[7] & 255), (byte) (BuildT[8] & 255), HTTPSBBoxFlags)) {
					EnumSet<TSBLicenseType> extractLic = extractLicenseTypes.clone();
					extractLic.addAll(EnumSet.of(TSBLicenseType.ltHTTPC));
					system.fpc_enumset_copy(extractLic, extractLicenseTypes);
				}
			}
		}
		return extractLicenseTypes;
	}
	
	// Keeps only the hexadecimal digits of K
	static final String trimSpaces(String K) {
		String trimSpaces = "";
		int len = K == null ? 0 : K.length();
		for (int i = 1; i <= len; i++) {
			// Only the low 8 bits of the converted character decide whether it is kept. Null or
			// empty input returns an empty string.
			int c = system.fpc_uchar_to_char(K.charAt(i - 1)) & 255;
			if ((c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f')) {
				trimSpaces += K.charAt(i - 1);
			}
		}
		return trimSpaces;
	}
	
	/**
	 * Builds the ID from bytes 0, 1 and 2 of the key's MD2 hash, placed into bits 0-7, 8-15 and
	 * 16-23. The top byte is always 0x71. A hash starting 12 34 56 gives 0x71563412. If the hash
	 * is 3 bytes or shorter, the result is 0x71000000.
	 */
	static final int calculateKeyID(String Key) {
		byte[] bKey = bytesOfString(Key);
		byte[] BHash = digestToByteArray128(SBMD.hashMD2(bKey, bKey != null ? bKey.length : 0));
		int result = 0;
		if ((BHash != null ? BHash.length : 0) > 3) {
			result = ((BHash[1] & 255) << 8) | ((BHash[2] & 255) << 16) | (BHash[0] & 255);
		}
		return result | 0x71000000;
	}

    /**
     *
     * Sets the license key in runtime.
     *
     * @param Key the license key.
     */
	public static final void setLicenseKey(byte[] Key) throws EElLicenseError {
		EnumSet<TSBLicenseType> Packages = EnumSet.noneOf(TSBLicenseType.class);
		EnumSet<TSBLicenseType> TrialPackages = EnumSet.noneOf(TSBLicenseType.class);
		EnumSet<TSBLicenseType> OpenPackages = EnumSet.noneOf(TSBLicenseType.class);
		byte[] IV1 = new byte[0];
		byte[] IV2 = new byte[0];
		byte[] IV3 = new byte[0];
		byte[] IV4 = new byte[0];
		Date Expires = null, Created = null; String Company = "";
		boolean Automatic = false;
		SetLicenseKeyCalled = true;
		
		String stringKey = stringOfBytes(Key);
		if (!SBRevokedKeys.isKeyRevoked(stringKey)) {
			
			String[] Company_arr; byte[][] IV1_arr; byte[][] IV2_arr; byte[][] IV3_arr; byte[][] IV4_arr;
			// One-element arrays carry processKey's out values back and are unpacked right after
			// the call.
			Company_arr = new String[1]; system.fpc_initialize_array_unicodestring(Company_arr, 0); Company_arr[0] = Company;
			IV1_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV1_arr, 0); IV1_arr[0] = IV1;
			IV2_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV2_arr, 0); IV2_arr[0] = IV2;
			IV3_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV3_arr, 0); IV3_arr[0] = IV3;
			IV4_arr = new byte[1][]; system.fpc_initialize_array_dynarr(IV4_arr, 0); IV4_arr[0] = IV4;
			Date[] Created_arr = {Created}; Date[] Expires_arr = {Expires}; boolean[] Automatic_arr = {Automatic};
			
			boolean processKey = processKey(stringKey, Company_arr, IV1_arr, IV2_arr, IV3_arr, IV4_arr, TrialPackages, OpenPackages, Created_arr, Expires_arr, Automatic_arr);
			Company = Company_arr[0]; IV1 = IV1_arr[0]; IV2 = IV2_arr[0]; IV3 = IV3_arr[0]; IV4 = IV4_arr[0];
			Created = Created_arr[0]; Expires = Expires_arr[0]; Automatic = Automatic_arr[0];
			
			if (!processKey) {
				throw new EElLicenseError("Provided license key is invalid or is valid for version of ObnoRix, other than current one. Please check that the license key is pasted correctly and your license covers current ObnoRix version.");
			}
			// License only grows. Trial and open packages are added to what earlier calls granted,
			// and nothing is removed. This merge happens before the expiry check, so the packages
			// of an expired key are already in License when the exception is thrown.
			EnumSet<TSBLicenseType> set1 = License.clone();
			set1.addAll(TrialPackages);
			EnumSet<TSBLicenseType> set2 = set1.clone();
			set2.addAll(OpenPackages);
			system.fpc_enumset_copy(set2, License);
			// A non-positive OA date means the key has no expiry. Otherwise the key counts as
			// expired only when the current time is strictly later than Expires.
			if ((dateTimeToOADate(Expires) > 0) && !(dateTimeToOADate(new Date()) <= dateTimeToOADate(Expires))) {
				LicenseKeyExpired = true;
				throw new EElLicenseError("Time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation.");
			}
			ExpDay = Expires.getTime();
			CompanyName = Company;
			UserName = Company;
			// Constant5 is 1 only when processKey reported at least one trial package.
			if (!TrialPackages.equals(EnumSet.noneOf(TSBLicenseType.class))) {
				Constant5 = 1;
				String[] UserName_arr; UserName_arr = new String[1]; system.fpc_initialize_array_unicodestring(UserName_arr, 0); UserName_arr[0] = UserName;
				system.fpc_unicodestr_concat(UserName_arr, Company, " ");
				UserName = UserName_arr[0];
			} else Constant5 = 0;
			// Packs IV2[0..3] big-endian, so IV2 = 01 02 03 04 gives 0x01020304. Constant2 packs
			// IV1 the same way. Both arrays need at least 4 bytes.
			Constant1 = ((IV2[1] & 255) << 16) | ((IV2[0] & 255) << 24) | ((IV2[2] & 255) << 8) | (IV2[3] & 255);
			Constant2 = ((IV1[1] & 255) << 16) | ((IV1[0] & 255) << 24) | ((IV1[2] & 255) << 8) | (IV1[3] & 255);
			// Constant3 and Constant4 are overwritten only when an SSL client or server package is
			// licensed; otherwise they keep their previous contents. The copies need at least 37
			// bytes in IV3 and 25 bytes in IV4.
			if (License.contains(TSBLicenseType.ltSSLC) || License.contains(TSBLicenseType.ltSSLS)) {
				for (int I = 0; I <= 36; I++) {
					Constant3[I] = (byte) (IV3[I] & 255);
				}
				for (int I = 0; I <= 24; I++) {
					Constant4[I] = (byte) (IV4[I] & 255);
				}
			}
		}
	}
    // --- from SBUtils.14.java

    /// <summary>
/// Sets the ObnoRix license key.
/// </summary>
    public static final void setLicenseKey(String Key) throws EElLicenseError {
        setLicenseKey(bytesOfString(Key));
    }

    /// <summary>
/// Checks whether the ObnoRix license key has been set and has not expired.
/// </summary>
    public static final void checkLicenseKey() {
        try {
            // The unset-key case is reported before expiry, so a key that was never set always
            // gets that message.
            if (SetLicenseKeyCalled == false) {
                throw new EElLicenseError("ObnoRix license key is not set. Please pass production or evaluation license key to SBUtils.SetLicenseKey function in initialization section of your application.\r\nIf this message appears in design-time, place TElSBLicenseManager component on the form and put the key to LicenseKey property.\r\nEvaluation license key can be found in <ObnoRix folder>\\LicenseKey.txt file");
            }

            if (LicenseKeyExpired) {
                throw new EElLicenseError("Time-limited ObnoRix license key has expired. Please use evaluation license key to continue evaluation.");
            }
        } catch (Throwable __Exception) {
            // EElLicenseError reaches the caller as itself even though this method declares no
            // checked exception.
            throw rethrowUnchecked(__Exception);
        }
    }

    /// <summary>
/// Returns name of the company specified in the current license.
/// </summary>
    public static final String getCompanyName() {
        return CompanyName;
    }

    public static final String getUserName() {
        return UserName;
    }

    public static final EnumSet getLicense() {
        EnumSet<TSBLicenseType> Result = EnumSet.noneOf(TSBLicenseType.class);
        // A new set is returned, so changes by the caller never reach License.
        Result.addAll(License);
        return Result;
    }

    static final void initializeArrayListHasSort() {
        try {
            Class ALClass = null;

            ALClass = Class.forName("java.util.ArrayList");

            if (ALClass != null) {
                java.lang.reflect.Method[] arrayListMethods = null;

                arrayListMethods = ALClass.getMethods();

                if (arrayListMethods != null) {
                    // Only whether a public method named "sort" exists matters, inherited ones
                    // included, so the scan direction is irrelevant and it stops at the first hit.
                    for (int i = (arrayListMethods != null ? arrayListMethods.length : 0) - 1; i >= 0; i--) {
                        if (("sort".equals(arrayListMethods[i].getName())) == true) {
                            ArrayListHasSort = true;
                            break;
                        }
                    }
                }
            }
        } catch (Throwable __Exception) {
            throw rethrowUnchecked(__Exception);
        }
    }

    public static final int getVersion() {
        return Constant5;
    }

    public static final int getC1() {
        return Constant1;
    }

    public static final int getC2() {
        return Constant2;
    }

    public static final byte[] getC3() {
        return cloneArray(Constant3);
    }

    public static final byte[] getC4() {
        return cloneArray(Constant4);
    }

    /// <summary>
/// Shows number of days left before time-limited license key expires.
/// </summary>
    public static final int getRemainingDays() {
        long CD = 0;

        CD = new Date().getTime();

        // ExpDay and the current time are both milliseconds since the epoch; 86400000 is one day.
        // Division truncates toward zero: 129600000 ms (1.5 days) gives 1, and -43200000 ms (half
        // a day past) gives 0.
        return (int) ((ExpDay - CD) / 86400000);
    }

    /// <summary>
/// Performs conversion of byte array to human-readable string.
/// </summary>
/// <remarks>
/// <para>This method dumps the specified byte array to the fully printable form.</para>
/// </remarks>
/// <param name="Buffer">Data to dump.</param>
/// <param name="Offset">Offset from which dumping should start.</param>
/// <param name="Len">Number of bytes to dump (-- use all remaining if 0).</param>
    public static final String hexDump(byte[] Buffer, int Offset, int Len) {
        int I;
        String Result;
        // Len 0 means "from Offset to the end". A null Buffer with Offset 0 then gives an empty
        // string.
        if (Len == 0) {
            Len = (Buffer != null ? Buffer.length : 0) - Offset;
        }

        Result = "";
        if (Len == 0) {
            return Result;
        }
        for (I = Offset; I <= ((Offset + Len) - 1); I++) {
            if ((Result == null ? 0 : Result.length()) != 0) {
                Result = Result + " ";
            }
            // Masking with 255 turns negative bytes into 0..255 before formatting. {0x0A, -1}
            // gives two-digit hex "0A" and "FF", joined by one space.
            Result = Result + intToHex(Buffer[I] & 255, 2);
        }
        return Result;
    }

    /// <summary>
/// Performs convertion of byte array to human-readable string.
/// </summary>
/// <remarks>
/// <para>This method dumps the specified byte array to the fully printable form.</para>
/// </remarks>
/// <param name="Buffer">Data to dump</param>
/// <param name="Offset">Offset from which dumping should start</param>
/// <param name="Len">Bytes to dump</param>
/// <param name="AddChars">Show chaacters or not</param>
    public static final String hexDump(byte[] Buffer, int Offset, int Len, boolean AddChars) {
        String Result = "";

        int Rows = 0;

        int I = 0;

        int J = 0;

        int K = 0;
        String Row;
        String Chars;
        if (Len == 0) {
            Len = (Buffer != null ? Buffer.length : 0) - Offset;
        }

        J = 0;
        if (Len != 0) {
            // Rows is Len divided by 16, rounded up: Len 20 gives 1 + 1 = 2 rows, the second
            // holding 4 bytes.
            Rows = Len >>> 4;
            if ((Len & 15) != 0) {
                Rows = Rows + 1;
            }

            for (I = 0; I <= (Rows - 1); I++) {
                Row = "";
                Chars = "";
                for (K = 0; K <= 15; K++) {
                    int pos = Offset + J;
                    if ((Row == null ? 0 : Row.length()) != 0) {
                        // The separator before the ninth byte of a row is '-', so a full row reads
                        // as two groups of eight.
                        if (K == 8) {
                            Row = Row + "-";
                        } else {
                            Row = Row + " ";
                        }
                    }
                    Row = Row + intToHex(Buffer[pos] & 255, 2);
                    if (AddChars) {
                        // Bytes from 31 upward are shown as characters; lower values show as '.'.
                        if ((Buffer[pos] & 255) >= 31) {
                            Chars = Chars + system.fpc_char_to_unicodestr((byte) (Buffer[pos] & 255));
                        } else {
                            Chars = Chars + ".";
                        }
                    }
                    J = J + 1;
                    // J counts bytes across all rows. Reaching Len ends this row early, and the
                    // check after the row ends the outer loop.
                    if (J == Len) {
                        break;
                    }
                }

                if (!AddChars) {
                    Result = (Result + Row) + "\r\n";
                } else {
                    // A full row is 16 * 2 digits + 15 separators = 47 characters. Padding to 50
                    // starts the character column at the same place on every row, including a
                    // short last row. Every row, the last one too, ends with CRLF.
                    Result = ((((Result + Row) + stringOfChar((char) 32, 50 - (Row == null ? 0 : Row.length()))) + Chars) + "\r\n");
                }
                if (J == Len) {
                    break;
                }
            }
        }
        return Result;
    }

    /// <summary>
/// Encodes a date and time as a Date value; milliseconds are ignored.
/// </summary>
    public static final Date sbEncodeDateTime(int Year, int Month, int Day, int Hour, int Minute, int Second, int Millisecond) {
        // This deprecated constructor counts years from 1900 and months from 0, and uses the
        // default time zone. Out-of-range fields roll over, so Month 13 lands in January of the
        // next year. Millisecond is not used.
        Date Result = new Date(Year - 1900, Month - 1, Day, Hour, Minute, Second);

        return Result;

    }

    public static final boolean sbSameDateTime(Date A, Date B) {
        

        // Equal only when both instants match to the millisecond. Neither argument may be null.
        if (A.compareTo(B) != 0) {
            return false;
        } else {
            return true;
        }
    }

    /// <summary>
/// Compares two date values.
/// </summary>
/// <remarks>
/// <para>Returns true if calendar dates are equal, false otherwise.</para>
/// </remarks>
    public static final boolean sbSameDate(Date A, Date B) {
       
        // The floor drops the fractional time-of-day part, so only the whole-day part of each
        // converted value is compared.
        if (Math.floor(dateTimeToOADate(B)) != Math.floor(dateTimeToOADate(A))) {
            return false;
        } else {
            return true;
        }
    }

    /// <summary>
/// Compares two date/time values.
/// </summary>
/// <remarks>
/// <para>Returns true if the time portions of two date values are equal, false otherwise.</para>
/// </remarks>
    public static final boolean sbSameTime(Date A, Date B) {
       
        // Hours, minutes and seconds are read in the default time zone. Milliseconds and the date
        // are ignored.
        if (B.getHours() != A.getHours() || B.getMinutes() != A.getMinutes() || B.getSeconds() != A.getSeconds()) {
            return false;
        } else {
            return true;
        }
    }

    /// <summary>
/// Reads the given amount of bytes from the stream and returns the buffer read.
/// </summary>
/// <param name="Stream">Stream to read from.</param>
/// <param name="Count">Number of bytes to read (-- read all steram if 0).</param>
    public static final byte[] streamToBuffer(InputStream Stream, int Count) {
        byte[] Result = new byte[0];

        int BytesRead = 0;

        byte[] Buf = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, 0);
        Result = ResultRef[0];
        byte[][] BufRef = new byte[][]{Buf};
        setLength(BufRef, 65536, false);
        Buf = BufRef[0];
        // Count 0 means read until end of stream, capped at Integer.MAX_VALUE bytes. A negative
        // Count skips the loop and returns an empty array.
        if (Count == 0) {
            Count = 0x7fffffff;
        }

        BytesRead = 0;

        int Total = 0;
        while (((BytesRead != -1) && (Count > 0))) {
            BytesRead = -1;
            try {
                // Each read asks for at most the 64 KiB buffer or the bytes still wanted,
                // whichever is smaller. End of stream (-1) or an exception ends the loop, and
                // whatever was read so far is returned.
                BytesRead = Stream.read(Buf, 0, (int) (long) min(Count, Buf != null ? Buf.length : 0));
            } catch (Throwable __Exception) {
                // a failed read leaves BytesRead at -1 and ends the loop
            }
            if (BytesRead > 0) {
                ResultRef = new byte[][]{Result};
                // Result grows by exactly the bytes just read. Total is the offset where they are
                // copied.
                setLength(ResultRef, (Result != null ? Result.length : 0) + BytesRead);
                Result = ResultRef[0];
                sbMove(Buf, 0, Result, Total, BytesRead);
                Count -= BytesRead;
                Total += BytesRead;
            }
        }
        return Result;
    }

    /// <summary>
/// Adds the specified number of days to a date value.
/// </summary>
    public static final Date dateTimeAddDays(Date DateTime, int Days) {
        Date Result;
        // A null date gives null. Calendar carries across month and year ends: January 31 plus 1
        // day is February 1.
        if (DateTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateTime);
            calendar.add(Calendar.DATE, Days);
            Result = calendar.getTime();
        } else {
            Result = null;
        }

        return Result;
    }

    /// <summary>
/// Adds the specified number of hours to a date value.
/// </summary>
    public static final Date dateTimeAddHours(Date DateTime, int Hours) {
        Date Result;
        if (DateTime != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(DateTime);
            // The default time zone is used, so across a daylight-saving change the wall-clock
            // hour moves by Hours while the elapsed time may differ by the shift.
            calendar.add(Calendar.HOUR_OF_DAY, Hours);
            Result = calendar.getTime();
        } else {
            Result = null;
        }

        return Result;
    }

    /// <summary>
/// Adds the specified number of minutes to a date value.
/// </summary>
    public static final Date dateTimeAddMinutes(Date DateTime, int Minutes) {
        Date Result = null;

        if (DateTime != null) {
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            calendar.setTime(DateTime);
            calendar.add(Calendar.MINUTE, Minutes);
            Result = calendar.getTime();
        }
        return Result;
    }

    /// <summary>
/// Adds the specified number of seconds to a date value.
/// </summary>
    public static final Date dateTimeAddSeconds(Date DateTime, int Seconds) {
        Date Result = null;

        if (DateTime != null) {
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            calendar.setTime(DateTime);
            calendar.add(Calendar.SECOND, Seconds);
            Result = calendar.getTime();
        }
        return Result;
    }

    /// <summary>
/// Adds the specified number of years to a date value.
/// </summary>
    public static final Date dateTimeAddYears(Date DateTime, int Years) {
        Date Result = null;

        if (DateTime != null) {
            Calendar calendar = null;
            calendar = Calendar.getInstance();
            calendar.setTime(DateTime);
            // Calendar pins the day when the target month is shorter: February 29 plus 1 year
            // becomes February 28.
            calendar.add(Calendar.YEAR, Years);
            Result = calendar.getTime();
        }
        return Result;
    }

    /// <summary>
/// Checks whether the first date value is after the second value.
/// </summary>
    public static final boolean dateTimeAfter(Date DT1, Date DT2) {
        boolean Result;

        // The reference check comes first, so the same object, or two nulls, gives false. A null
        // DT1 is never after anything.
        if (DT1 != DT2) {
            if (DT1 != null) {
                Result = DT1.after(DT2);
            } else {
                Result = false;
            }
        } else {
            Result = false;
        }
        return Result;
    }

    /// <summary>
/// Checks whether the first date value is before the second value.
/// </summary>
    public static final boolean dateTimeBefore(Date DT1, Date DT2) {
        boolean Result;
        if (DT2 != DT1) {
            if (DT1 != null) {
                Result = DT1.before(DT2);
            } else {
                // A null DT1 counts as before any non-null DT2.
                Result = true;
            }
        } else {
            Result = false;
        }

        return Result;
    }

    /// <summary>
/// Clones the date value.
/// </summary>
    public static final Date dateTimeClone(Date DateTime) {
        Date Result = null;

        if (DateTime != null) {
            Result = (Date) DateTime.clone();
        }

        return Result;
    }

    /// <summary>
/// Compares two date values.
/// </summary>
/// <remarks>
/// <para>The method returns a negative value if the first date is before the second,
/// and a positive value if the first date value is after the second. If both values
/// are equal, 0 is returned.</para>
/// </remarks>
    public static final int dateTimeCompare(Date DT1, Date DT2) {
        int Result = 0;

        if (DT2 != DT1) {
            if (DT1 != null) {
                Result = DT1.compareTo(DT2);
            } else {
                // A null DT1 sorts before any non-null DT2. Two nulls compare as 0 through the
                // reference check.
                Result = -1;
            }
        } else {
            Result = 0;
        }
        return Result;
    }

    /// <summary>
/// Checks whether two date values are equal.
/// </summary>
/// <remarks>
/// <para>The method returns true if the dates are equal, false otherwise.</para>
/// </remarks>
    public static final boolean dateTimeEquals(Date DT1, Date DT2) {
        boolean Result = false;
        // Two nulls are equal. A null DT1 against a non-null DT2 stays false.
        if (DT2 != DT1) {
            if (DT1 != null) {
                Result = DT1.equals(DT2);
            }
        } else {
            Result = true;
        }
        return Result;
    }

    /// <summary>
/// Returns current date and time.
/// </summary>
    public static final Date dateTimeNow() {
        Date Result = null;

        Result = new Date();
        return Result;
    }

    /// <summary>
/// Returns current UTC date and time.
/// </summary>
    public static final Date dateTimeUtcNow() {
        Date Result = null;

        Calendar cal = Calendar.getInstance();

        Result = cal.getTime();
        long milliDiff = cal.get(Calendar.DST_OFFSET);

        long gmtOffset = cal.get(Calendar.ZONE_OFFSET);

        // Zone and daylight offsets are subtracted from the instant, so the returned Date's
        // local-time fields read as the current UTC wall clock. At UTC+1 in summer the offsets are
        // 3600000 + 3600000, so two hours are subtracted.
        Result.setTime(Result.getTime() - gmtOffset - milliDiff);

        return Result;

    }

    /// <summary>
/// Converts an array of bytes to an ANSI string.
/// </summary>
    public static final AnsistringClass ansiStringOfBytes(byte[] Src) {
        AnsistringClass Result = null;

        int I = 0;
        AnsistringClass[] ResultRef = new AnsistringClass[]{Result};
        setLength(ResultRef, Src != null ? Src.length : 0);
        Result = ResultRef[0];

        for (I = 0; I <= (Src != null ? Src.length : 0) - 1; I++) {
            // The string position is I + 1, so byte 0 goes to position 1. Result is replaced by
            // each call's return value.
            Result = system.fpc_ansistr_setchar(Result, I + 1, (byte) (Src[I] & 255));
        }
        return Result;
    }

    public static final byte[] createByteArrayConst(AnsistringClass Src) {
        return bytesOfAnsiString(Src);
    }

    /// <summary>
/// Converts a unicode Java string to an ANSI string.
/// </summary>
    public static final AnsistringClass ansiStringOfString(String Str) {
        return system.fpc_unicodestr_to_ansistr(Str, (short) 0);
    }

    /// <summary>
/// Converts an ANSI string to a Unicode string.
/// </summary>
    public static final String stringOfAnsiString(AnsistringClass Str) {
        return system.fpc_ansistr_to_unicodestr(Str);
    }

    /// <summary>
/// Converts an ASCII string to an array of bytes.
/// </summary>
    public static final byte[] bytesOfAnsiString(AnsistringClass Str) {
        byte[] Result = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, Str != null ? Str.length() : 0);
        Result = ResultRef[0];
        // Each byte of Str in order (charAt is 0-based). A null Str gives an empty array.
        for (int I = 0; I < (Str != null ? Str.length() : 0); I++)
            Result[I] = Str.charAt(I);
        return Result;
    }

    /// <summary>
/// Converts a 64-bit value to an array of bytes (most significant byte first).
/// </summary>
    public static final byte[] getBytes64(long X) {
        byte[] Result = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, 8);
        Result = ResultRef[0];
        // Most significant byte first: 0x0102030405060708 gives bytes 01 02 03 04 05 06 07 08.
        Result[0] = (byte) ((X >>> 56) & 255);
        Result[1] = (byte) ((X >>> 48) & 255 & 255);
        Result[2] = (byte) ((X >>> 40) & 255 & 255);
        Result[3] = (byte) ((X >>> 32) & 255 & 255);
        Result[4] = (byte) ((X >>> 24) & 255 & 255);
        Result[5] = (byte) ((X >>> 16) & 255 & 255);
        Result[6] = (byte) ((X >>> 8) & 255 & 255);
        Result[7] = (byte) (X & 255 & 255);
        return Result;
    }

    /// <summary>
/// Converts a 32-bit value to an array of bytes (most significant byte first).
/// </summary>
    public static final byte[] getBytes32(int X) {
        byte[] Result = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, 4);
        Result = ResultRef[0];
        Result[0] = (byte) (X >>> 24 & 255);
        Result[1] = (byte) (X >>> 16 & 255 & 255);
        Result[2] = (byte) (X >>> 8 & 255 & 255);
        Result[3] = (byte) (X & 255 & 255);
        return Result;
    }

    /// <summary>
/// Converts a 16-bit value to an array of bytes (most significant byte first).
/// </summary>
    public static final byte[] getBytes16(short s) {
        // Masking stops sign extension, so s = -1 gives FF FF rather than a wider value.
        int X = s & 0xFFFF & 65535;
        byte[] Result = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, 2);
        Result = ResultRef[0];
        Result[0] = (byte) (X >>> 8 & 255);
        Result[1] = (byte) (X & 255 & 65535 & 255);
        return Result;
    }

    /// <summary>
/// Converts a 8-bit value to an array of bytes.
/// </summary>
    public static final byte[] getBytes8(byte b) {

        short X = (short) ((b & 255) & 255);
        byte[] Result = new byte[0];

        byte[][] ResultRef = new byte[][]{Result};
        setLength(ResultRef, 1);
        Result = ResultRef[0];
        Result[0] = (byte) X;
        return Result;
    }

    /// <summary>
/// Converts a 64-bit value to a byte array put to appropraite position in specified buffer.
/// </summary>
/// <remarks>
/// <para>Works with preallocated buffers rather than creating new ones.</para>
/// </remarks>
    public static final void getBytes64(long X, byte[][] Buffer, int Index) throws EObnoRixError {
        // The bounds check comes before any write, so a failing call leaves Buffer[0] untouched. A
        // null Buffer[0] counts as length 0 and always fails. Buffer[0] is written in place and
        // never replaced.
        if (Index + 8 > (Buffer[0] != null ? Buffer[0].length : 0)) {
            throw new EObnoRixError("Array index is out of bounds");
        }

        Buffer[0][Index] = (byte) ((X >>> 56) & 255);
        Buffer[0][Index + 1] = (byte) ((X >>> 48) & 255 & 255);
        Buffer[0][Index + 2] = (byte) ((X >>> 40) & 255 & 255);
        Buffer[0][Index + 3] = (byte) ((X >>> 32) & 255 & 255);
        Buffer[0][Index + 4] = (byte) ((X >>> 24) & 255 & 255);
        Buffer[0][Index + 5] = (byte) ((X >>> 16) & 255 & 255);
        Buffer[0][Index + 6] = (byte) ((X >>> 8) & 255 & 255);
        Buffer[0][Index + 7] = (byte) (X & 255 & 255);
    }

    /// <summary>
/// Converts a 32-bit value to a byte array put to appropraite position in specified buffer.
/// </summary>
/// <remarks>
/// <para>Works with preallocated buffers rather than creating new ones.</para>
/// </remarks>
    public static final void getBytes32(int X, byte[][] Buffer, int Index) {
        try {
            if (Index + 4 > (Buffer[0] != null ? Buffer[0].length : 0)) {
                throw new EObnoRixError("Array index is out of bounds");
            }

            Buffer[0][Index] = (byte) (X >>> 24 & 255);
            Buffer[0][Index + 1] = (byte) (X >>> 16 & 255 & 255);
            Buffer[0][Index + 2] = (byte) (X >>> 8 & 255 & 255);
            Buffer[0][Index + 3] = (byte) (X & 255 & 255);
					} catch (Throwable __Exception) {
            // EObnoRixError leaves through rethrowUnchecked, because this overload declares
            // no checked exception, unlike its siblings.
            throw rethrowUnchecked(__Exception);
        }
    }

    /// <summary>
/// Converts a 16-bit value to a byte array put to appropraite position in specified buffer.
/// </summary>
/// <remarks>
/// <para>Works with preallocated buffers rather than creating new ones.</para>
/// </remarks>
    public static final void getBytes16(short s, byte[][] Buffer, int Index) throws EObnoRixError {
        int X = s & 0xFFFF & 65535;
        if (Index + 2 > (Buffer[0] != null ? Buffer[0].length : 0)) {
            throw new EObnoRixError("Array index is out of bounds");
        }

        Buffer[0][Index] = (byte) (X >>> 8 & 255);
        Buffer[0][Index + 1] = (byte) (X & 255 & 65535 & 255);
    }

    /// <summary>
/// Converts a 8-bit value to a byte array put to appropraite position in specified buffer.
/// </summary>
/// <remarks>
/// <para>Works with preallocated buffers rather than creating new ones.</para>
/// </remarks>
    public static final void getBytes8(byte b, byte[][] Buffer, int Index) throws EObnoRixError {

        short X = (short) ((b & 255) & 255);
        if (Index + 1 > (Buffer[0] != null ? Buffer[0].length : 0)) {
            throw new EObnoRixError("Array index is out of bounds");
        }

        Buffer[0][Index] = (byte) X;
    }

    public static final int constLength(TByteArrayConst tbac) {
        int Result = 0;
        TByteArrayConst Arr = new TByteArrayConst();

        // The length is read from a deep copy. Null Data gives 0.
        tbac.fpcDeepCopy(Arr);
        if (Arr.Data != null) {
            Result = Arr.Data.length;
        }

        return Result;
    }

    private static final void finalizeUnit() {
        // The random generator is destroyed before the shared string converter is freed.
        SBRandom.sbRndDestroy();
        if (SBStrUtils.G_StringConverter != null) {
            Object[] __Obj = new Object[]{SBStrUtils.G_StringConverter};
            freeAndNil(__Obj);
            // The slot is written back so the static field holds whatever freeAndNil left in it.
            SBStrUtils.G_StringConverter = (TElStringConverter) __Obj[0];
        }
    }

    // Throws a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The type parameter is inferred as RuntimeException at each call site, so any Throwable,
        // checked or not, leaves unchanged without a throws clause. The cast is erased and
        // converts nothing. The return type exists only so callers can write "throw" and the
        // compiler treats that branch as ending.
        throw (T) thrown;
    }

    // The name the translated code calls the same helper by.
    public static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
