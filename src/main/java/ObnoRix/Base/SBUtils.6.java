package ObnoRix.Base;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

public final class SBUtils
{
  /**
   * Read as cumulative non-leap day counts: entry m-1 holds the days before month m.
   */
  static int[] rgMonthDays = new int[13];
  /**
   * Added to or taken from day values before truncation so they round to the nearest second.
   */
  static double halfSecond;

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
      tmMon = (int)((n4Day % 5) + 1);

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

      if (bLeapYear == true)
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
  public static final byte[] getHighBytes(final GuidToByteArrayNestedVars _fpcVar, long X)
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
  public static final byte[] getLowBytes(final GuidToByteArrayNestedVars _fpcVar, long X)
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
    final GuidToByteArrayNestedVars _fpcVar = new GuidToByteArrayNestedVars();
    return sbConcatArrays(SBUtils.getHighBytes(_fpcVar, id.getMostSignificantBits()), SBUtils.getLowBytes(_fpcVar, id.getLeastSignificantBits()));
  }

  /**
   * Reverses the field order written by getHighBytes. ByteBuffer reads big-endian by default, so
   * bytes 33 22 11 00 55 44 77 66 give 0x0011223344556677.
   */
  public static final long getIntHigh(final BytesToGuidNestedVars _fpcVar, byte[] Src, int Offset)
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

  public static final long getIntLow(final BytesToGuidNestedVars _fpcVar, byte[] Src, int Offset)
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
    final BytesToGuidNestedVars _fpcVar = new BytesToGuidNestedVars();
    // Src needs at least 16 bytes: bytes 0-7 form the mixed-endian high half and bytes 8-15 the
    // big-endian low half.
    UUID result = new UUID(getIntHigh(_fpcVar, Src, 0), SBUtils.getIntLow(_fpcVar, Src, 8));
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
}
