package ObnoRix.Base;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBUtils {
    static int Constant1 = 0;
    static int Constant2 = 0;
    static byte[] Constant3 = new byte[37];
    static byte[] Constant4 = new byte[25];
    static int Constant5 = 0;
    static boolean SetLicenseKeyCalled = false;
    static boolean LicenseKeyExpired = false;
    static String CompanyName;
    static String UserName;
    static long ExpDay = 0;
    static EnumSet<TSBLicenseType> License = EnumSet.noneOf(TSBLicenseType.class);
    public static boolean ArrayListHasSort = false;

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
        // Source index 1 matches the 1-based positions written by ansiStringOfBytes. A null Str
        // gives an empty array.
        sbMove((Object) Str, 1, (Object) Result, 0, Str != null ? Str.length() : 0);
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

    private static final void SBUTILS_$$_finalize() {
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

}
