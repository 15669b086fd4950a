/*
 * Static helpers: error codes, resizing of a TEntry array passed in a one-element holder, date
 * arithmetic through Calendar in the default time zone, big-endian integer packing, and conversion
 * of a string to two bytes per source byte. stringToUniBe builds on stringToWide by swapping each
 * byte pair; the other helpers stand alone.
 */
package ObnoRix.Base;

import java.util.Calendar;
import java.util.Date;

import org.freepascal.rtl.system;

public final class SBJKS {
    public static final byte E_JKS_FORMAT_ERROR = 1;
    public static final byte E_JKS_READ_ERROR = 2;
    public static final byte E_JKS_WRITE_ERROR = 3;
    public static final byte E_JKS_VERSION_ERROR = 4;
    public static final byte E_JKS_KEY_FORMAT_ERROR = 5;
    public static final byte E_JKS_UNKNOWN_CERT = 6;
    public static final byte E_JKS_CHECKSUM = 7;
    public static final byte E_JKS_SIGNATURE = 8;
    public static final byte E_JKS_NO_SPACE = 9;
    /**
     * The resized array is stored back into Arr[0], so callers must read the result from there.
     */
    static final void setLength(TEntry[][] Arr, int aLength) {
        TEntry[] OldEntries = Arr[0];
        TEntry[] NewEntries = new TEntry[aLength];
        system.fpc_initialize_array_record(NewEntries, 0, new TEntry());
        Arr[0] = (TEntry[]) system.fpc_setlength_dynarr_jrecord(OldEntries,NewEntries,false);
    }
    static final Date incDay(Date ADate, int Delta) {
        Calendar C;
        C = Calendar.getInstance();
        C.setTime(ADate);
        // Field 5 is Calendar.DATE, so days roll over into months and years; a negative Delta goes
        // back.
        C.add(5, Delta);
        return C.getTime();
    }
    static final Date incMilliSecond(Date ATime, int Delta) {
        Calendar C;
        C = Calendar.getInstance();
        C.setTime(ATime);
        C.add(14, Delta);
        return C.getTime();
    }
    static final int daysBetween(Date ADate1, Date ADate2) {
        int tmpResult;
        Calendar C;
        C = Calendar.getInstance();
        C.setTime(ADate2);
        // ADate2 counts from its midnight, so a late hour such as 23:30 adds no day.
        C.set(Calendar.HOUR_OF_DAY, 0);
        C.set(Calendar.MINUTE, 0);
        C.set(Calendar.SECOND, 0);
        C.set(14, 0);
        // The extra hour lets a 23-hour span, as across a daylight-saving change, count as one
        // day. Example: 00:00 on the 1st and 15:00 on the 3rd give (48 h + 1 h) / 24 h = 2; an
        // ADate1 after ADate2's midnight gives 0.
        tmpResult = (int)(((C.getTimeInMillis() - ADate1.getTime() + 3600000) / 86400000));
        if ((tmpResult < 0)) {
            tmpResult = 0;
        }
        return tmpResult;
    }
    static final int milliSecondOfTheDay(Date ADate) {
        Calendar C;
        C = Calendar.getInstance();
        C.setTime(ADate);
        // Hours, minutes and seconds are added to Calendar.MILLISECOND to count from midnight.
        return C.get(Calendar.HOUR_OF_DAY) * 3600000 + C.get(Calendar.MINUTE) * 60000 + C.get(Calendar.SECOND) * 1000 + C.get(14);
    }
    /**
     * Only Len 1, 2 or 4 are read; any other Len returns 0. Example: 0x01 0x02 with Len 2 gives
     * 258, and with Len 4 a first byte of 0x80 or more gives a negative int.
     */
    static final int beData2Int(byte[] Buffer, int Len) {
        if (Len >= 1) {
            Len--;
            if ((Len == 0)) {
                return (Buffer[0] & 0xFF & 0xFF);
            }
            Len--;
            if ((Len == 0)) {
                return ((Buffer[0] & 0xFF & 0xFF) << 8) + (Buffer[1] & 0xFF & 0xFF);
            }
            Len -= 2;
            if ((Len == 0)) {
                return (((Buffer[0] & 0xFF & 0xFF) << 24) + ((Buffer[1] & 0xFF & 0xFF) << 16) + ((Buffer[2] & 0xFF & 0xFF) << 8) + (Buffer[3] & 0xFF & 0xFF));
            }
        }
        return 0;
    }
    /**
     * Fills Buffer[0][0..Len-1] from the last byte back, so Data 258 with Len 2 gives 0x01 0x02;
     * Len 0 or less writes nothing.
     */
    static final void int2BEData(int Data, byte[][] Buffer, int Len) {
        int I;
        I = Len + 1;
        if (I > 1) {
            do {
                I--;
                Buffer[0][-1 + I] = (byte)(Data & 0xFF & 0xFF);
                Data = Data >>> 8;
            } while (!(I <= 1));
        }
    }
    /**
     * The result always has two bytes per source byte: a byte up to 127 becomes that byte then 0,
     * a higher byte its two-byte UTF-8 form, e.g. 0xE9 gives 0xC3 0xA9.
     */
    static final byte[] stringToWide(String St) {
        byte[] Source;
        byte[] result = new byte[0];
        int I;
        Source = SBUtils.bytesOfString(St);
        byte[][] ResultRef = new byte[1][];
        ResultRef[0] = result;
        SBUtils.setLength(ResultRef, ((Source) == null ? 0 : Source.length)*2);
        result = ResultRef[0];
        I = 1;
        if (((Source) == null ? 0 : Source.length) >= I) {
            I--;
            do {
                I++;
                if ((((Source[I - 1] & 0xFF & 0xFF) > 127))) {
                    result[(I - 1) * 2] = (byte)((short)((short)((Source[I - 1] & 0xFF & 0xFF) >>> 6) & 31) | 192);
                    result[(I - 1) * 2 + 1] = (byte)((short)((short)(Source[I - 1] & 0xFF & 0xFF) & 63) | 128);
                } else {
                    result[(I - 1) * 2] = (byte)(Source[I - 1] & 0xFF & 0xFF);
                    result[(I - 1) * 2 + 1] = (byte)0;
                }
            } while (!(I >= ((Source) == null ? 0 : Source.length)));
        }
        byte[][] SourceRef = new byte[1][];
        SourceRef[0] = Source;
        SBUtils.releaseArray(SourceRef);
        return result;
    }
    /**
     * Null or empty input gives an empty array; otherwise the first St.length() pairs are swapped,
     * so "A" gives 0x00 0x41.
     */
    static final byte[] stringToUniBe(String St) {
        int Len;
        byte[] result;
        byte[] Uni;
        int I;
        byte S;
        if (St == null) {
            Len = 0;
        } else {
            Len = St.length();
        }
        if (Len <= 0) {
            result = SBUtils.emptyArray();
            return result;
        }
        Uni = stringToWide(St);
        int StrLen;
        if (St == null) {
            StrLen = 0;
        } else {
            StrLen = St.length();
        }
        I = 1;
        if (StrLen >= I) {
            I--;
            do {
                I++;
                S = Uni[(I - 1) * 2];
                Uni[(I - 1) * 2] = Uni[(I - 1) * 2 + 1];
                Uni[(I - 1) * 2 + 1] = S;
            } while (!(I >= StrLen));
        }
        result = Uni;
        return result;
    }
}
