/*
 * Defines HTTP request codes, two message texts and lookup tables of HTTP versions, method names,
 * weekday and month names. The static block first creates every array at its final size and then
 * fills the entries, ending with the byte forms of the two version strings, so every table is
 * filled once the class is loaded.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBHTTPSConstants {
    /**
     * CUSTOM (0) lies outside the FIRST..LAST range 1..8 and has no entry in HTTPCommandStrings.
     */
    public static final byte SB_HTTP_REQUEST_CUSTOM = 0;
    public static final byte SB_HTTP_REQUEST_FIRST = 1;
    /**
     * GET shares 1 with FIRST and CONNECT shares 8 with LAST; a code k in that range names
     * HTTPCommandStrings[k - 1], e.g. POST (2) gives index 1, "POST".
     */
    public static final byte SB_HTTP_REQUEST_GET = 1;
    public static final byte SB_HTTP_REQUEST_POST = 2;
    public static final byte SB_HTTP_REQUEST_HEAD = 3;
    public static final byte SB_HTTP_REQUEST_OPTIONS = 4;
    public static final byte SB_HTTP_REQUEST_DELETE = 5;
    public static final byte SB_HTTP_REQUEST_TRACE = 6;
    public static final byte SB_HTTP_REQUEST_PUT = 7;
    public static final byte SB_HTTP_REQUEST_CONNECT = 8;
    public static final byte SB_HTTP_REQUEST_LAST = 8;
    /**
     * The %d placeholder takes the offending index when the text is passed to a format call.
     */
    public static final String sfIndexOutOfBounds = "Index out of bounds (%d).";
    public static final String SInvalidDateTime = "Invalid date/time parameter";
    /**
     * Index 0 is "HTTP/1.0" and index 1 is "HTTP/1.1"; HTTP10ByteArray and HTTP11ByteArray are
     * filled from the same two texts.
     */
    public static String[] HTTPVersionStrings;
    public static String[] HTTPCommandStrings;
    /**
     * WkDays and WeekDays both start at Monday, so the short and long forms of a day share an
     * index, 0 for Monday through 6 for Sunday.
     */
    public static String[] WkDays;
    public static String[] WeekDays;
    /**
     * Months starts at January, so month number m sits at index m - 1, e.g. March (3) at index 2.
     */
    public static String[] Months;
    public static TByteArrayConst HTTP10ByteArray;
    public static TByteArrayConst HTTP11ByteArray;
    static {
        // Each length matches the entries assigned below: 2 versions, 8 methods, 7 days, 12
        // months.
        SBHTTPSConstants.HTTPVersionStrings = new String[2];
        system.fpc_initialize_array_unicodestring(SBHTTPSConstants.HTTPVersionStrings, 0);
        SBHTTPSConstants.HTTPCommandStrings = new String[8];
        system.fpc_initialize_array_unicodestring(SBHTTPSConstants.HTTPCommandStrings, 0);
        SBHTTPSConstants.WkDays = new String[7];
        system.fpc_initialize_array_unicodestring(SBHTTPSConstants.WkDays, 0);
        SBHTTPSConstants.WeekDays = new String[7];
        system.fpc_initialize_array_unicodestring(SBHTTPSConstants.WeekDays, 0);
        SBHTTPSConstants.Months = new String[12];
        system.fpc_initialize_array_unicodestring(SBHTTPSConstants.Months, 0);
        HTTP10ByteArray = new TByteArrayConst();
        HTTP11ByteArray = new TByteArrayConst();
        SBHTTPSConstants.HTTPVersionStrings[0] = "HTTP/1.0";
        SBHTTPSConstants.HTTPVersionStrings[1] = "HTTP/1.1";
        SBHTTPSConstants.HTTPCommandStrings[0] = "GET";
        SBHTTPSConstants.HTTPCommandStrings[1] = "POST";
        SBHTTPSConstants.HTTPCommandStrings[2] = "HEAD";
        SBHTTPSConstants.HTTPCommandStrings[3] = "OPTIONS";
        SBHTTPSConstants.HTTPCommandStrings[4] = "DELETE";
        SBHTTPSConstants.HTTPCommandStrings[5] = "TRACE";
        SBHTTPSConstants.HTTPCommandStrings[6] = "PUT";
        SBHTTPSConstants.HTTPCommandStrings[7] = "CONNECT";
        SBHTTPSConstants.WkDays[0] = "Mon";
        SBHTTPSConstants.WkDays[1] = "Tue";
        SBHTTPSConstants.WkDays[2] = "Wed";
        SBHTTPSConstants.WkDays[3] = "Thu";
        SBHTTPSConstants.WkDays[4] = "Fri";
        SBHTTPSConstants.WkDays[5] = "Sat";
        SBHTTPSConstants.WkDays[6] = "Sun";
        SBHTTPSConstants.WeekDays[0] = "Monday";
        SBHTTPSConstants.WeekDays[1] = "Tuesday";
        SBHTTPSConstants.WeekDays[2] = "Wednesday";
        SBHTTPSConstants.WeekDays[3] = "Thursday";
        SBHTTPSConstants.WeekDays[4] = "Friday";
        SBHTTPSConstants.WeekDays[5] = "Saturday";
        SBHTTPSConstants.WeekDays[6] = "Sunday";
        SBHTTPSConstants.Months[0] = "Jan";
        SBHTTPSConstants.Months[1] = "Feb";
        SBHTTPSConstants.Months[2] = "Mar";
        SBHTTPSConstants.Months[3] = "Apr";
        SBHTTPSConstants.Months[4] = "May";
        SBHTTPSConstants.Months[5] = "Jun";
        SBHTTPSConstants.Months[6] = "Jul";
        SBHTTPSConstants.Months[7] = "Aug";
        SBHTTPSConstants.Months[8] = "Sep";
        SBHTTPSConstants.Months[9] = "Oct";
        SBHTTPSConstants.Months[10] = "Nov";
        SBHTTPSConstants.Months[11] = "Dec";
        // HTTP10ByteArray and HTTP11ByteArray are passed here as targets, so they must be created
        // before these two lines run.
        TByteArrayConst.assign(SBUtils.bytesOfString("HTTP/1.0")).fpcDeepCopy(SBHTTPSConstants.HTTP10ByteArray);
        TByteArrayConst.assign(SBUtils.bytesOfString("HTTP/1.1")).fpcDeepCopy(SBHTTPSConstants.HTTP11ByteArray);
    }
    private static void finalizeImplicit() {}
}
