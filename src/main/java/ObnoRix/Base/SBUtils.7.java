package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBUtils {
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
}
