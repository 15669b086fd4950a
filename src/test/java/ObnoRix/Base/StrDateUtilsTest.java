/*
 * Checks the string, encoding, URL and date helpers of SBStrUtils and SBUtils by feeding fixed
 * inputs and comparing the results with hand-worked values or with round trips. The licensed state
 * is entered once, before any test runs. Only the time-zone test changes the JVM-wide default
 * zone, and it restores the zone in a finally block, so the other tests run under whatever zone
 * the JVM started with. Dates are built with SBUtils.sbEncodeDateTime, whose month argument is
 * 1-based, as the "20240301" output shows.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.util.Date;
import java.util.TimeZone;
import org.junit.BeforeClass;
import org.junit.Test;

/** String and date helpers of SBStrUtils and SBUtils. */
public class StrDateUtilsTest {
  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  @Test
  public void stringHelpers() throws Exception {
    // Positions are 1-based: start 2 with length 3 on "abcde" takes b, c and d. In the next check,
    // a length that runs past the end is clipped, so start 4 gives "de".
    assertEquals("bcd", SBStrUtils.stringSubstring("abcde", 2, 3));
    assertEquals("de", SBStrUtils.stringSubstring("abcde", 4, 10));
    // Also 1-based: the first 'c' of "abcabc" is at 3, and a search from 4 finds the second one at
    // 6.
    assertEquals(3, SBStrUtils.stringIndexOf("abcabc", 'c'));
    assertEquals(6, SBStrUtils.stringIndexOf("abcabc", 'c', 4));
    // Two adjacent separators give an empty field, unless the third argument asks for empty fields
    // to be dropped.
    assertArrayEquals(new String[] {"a", "", "b"}, SBStrUtils.stringSplit("a..b", '.'));
    assertArrayEquals(new String[] {"a", "b"}, SBStrUtils.stringSplit("a..b", '.', true));
    assertEquals("x-y-z", SBStrUtils.stringReplace("x.y.z", ".", "-"));
    assertEquals(-5, SBStrUtils.strToIntDef("-5", 1));
    // The trailing non-digit makes the whole string invalid, so the default 1 comes back rather
    // than 5.
    assertEquals(1, SBStrUtils.strToIntDef("5x", 1));
    assertEquals("Name \"a\" at 3", SBStrUtils.format("Name \"%s\" at %d", new Object[] {"a", 3}));
    // UTF-8 both ways, a character outside the BMP included
    String text = "A\u00e9\u20ac\ud83d\ude00";
    byte[] utf8 = SBStrUtils.strToUTF8(text);
    // The last character is a surrogate pair, so it must come out as one four-byte sequence, as
    // Java's own UTF-8 encoder writes it.
    assertArrayEquals(text.getBytes("UTF-8"), utf8);
    assertEquals(text, SBStrUtils.utf8ToStr(utf8));
    // OIDs: DER content of 1.2.840.113549.1.1.11 and back
    byte[] oid = SBEncoding.base16DecodeString("2a864886f70d01010b");
    assertEquals("1.2.840.113549.1.1.11", SBStrUtils.oidToStr(oid));
    assertArrayEquals(oid, SBStrUtils.strToOID("1.2.840.113549.1.1.11"));
    TElParseURLResult url = SBStrUtils.parseURL("https://user:pw@host.example:8443/p/a?x=1#top", false);
    assertEquals("https", url.Protocol);
    assertEquals("user", url.Username);
    assertEquals("host.example", url.Host);
    assertEquals(8443, url.Port & 0xffff);
    assertEquals("/p/a", url.Path);
    assertEquals("?x=1", url.Parameters);
    assertEquals("top", url.Anchor);
    // a slash alone, or dot-slash, is the root path
    assertEquals("/", SBStrUtils.parseURL("/", false).Path);
    assertEquals("/", SBStrUtils.parseURL("./", false).Path);
    // the default encoding gives the encoded bytes alone
    String ascii = "ten chars!";
    assertArrayEquals(ascii.getBytes(System.getProperty("file.encoding")), SBStrUtils.strToDefEncoding(ascii));
    // bytes moved into wide chars fill both halves, low byte first
    char[] wide = new char[1];
    SBUtils.sbMove(new byte[] {0x41, 0x30}, 0, wide, 0, 2);
    // Worked: 0x41 fills the low half and 0x30 the high half, which gives 0x3041.
    assertEquals('\u3041', wide[0]);
  }

  @Test
  public void certificateNameWildcards() {
    assertTrue(SBStrUtils.domainNameMatchesCertSN("www.Example.com", "*.example.com"));
    assertTrue(SBStrUtils.domainNameMatchesCertSN("example.com", "EXAMPLE.com"));
    assertFalse(SBStrUtils.domainNameMatchesCertSN("a.b.example.com", "*.example.com"));
    assertFalse(SBStrUtils.domainNameMatchesCertSN("example.com", "*.example.com"));
    assertFalse(SBStrUtils.domainNameMatchesCertSN("www.example.org", "*.example.com"));
  }

  @Test
  public void certificateTimes() {
    Date d = SBUtils.sbEncodeDateTime(2024, 3, 1, 12, 34, 56, 0);
    assertEquals("20240301123456Z", SBUtils.dateTimeToGeneralizedTime(d));
    assertEquals("240301123456Z", SBUtils.dateTimeToUTCTime(d, false));
    assertEquals(d, SBUtils.generalizedTimeToDateTime("20240301123456Z"));
    assertEquals(d, SBUtils.utcTimeToDateTime("240301123456Z", false));
    // With true, the parser also accepts the four-digit-year form of the same instant.
    assertEquals(d, SBUtils.utcTimeToDateTime("20240301123456Z", true));
    // two-digit years pivot at 50 (RFC 5280)
    assertEquals(1950, SBUtils.utcTimeToDateTime("500101000000Z", false).getYear() + 1900);
    assertEquals(2049, SBUtils.utcTimeToDateTime("491231000000Z", false).getYear() + 1900);
    // A string that does not follow the digits-and-Z layout yields the epoch, new Date(0), rather
    // than an exception.
    assertEquals(new Date(0L), SBUtils.utcTimeToDate("24-3-1", false));
    // spans longer than 2^31 ms
    TimeSpan month = new TimeSpan(30, 0, 0, 0);
    // Thirty days are 2,592,000,000 ms, more than Integer.MAX_VALUE (2,147,483,647), so the span
    // must be applied as a long; the L suffix keeps the expected value from overflowing as well.
    assertEquals(d.getTime() + 30 * 86400000L, month.addTo(d).getTime());
    assertEquals(d.getTime() - 30 * 86400000L, month.substractFrom(d).getTime());
  }

  @Test
  public void tickDifferenceAcrossTheWrap() {
    // 0xfffffff0 is 16 ticks before the 32-bit wrap, so counting on to 5 gives 16 + 5 = 21.
    assertEquals(21, SBUtils.tickDiff(0xfffffff0, 5));
  }

  @Test
  public void localAndSystemTimes() {
    // The default zone is global to the JVM, so it is saved here and put back in finally, which
    // keeps the change away from other tests.
    TimeZone saved = TimeZone.getDefault();
    TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // UTC+5:30, no daylight saving
    try {
      Date local = SBUtils.sbEncodeDateTime(2024, 3, 1, 12, 0, 0, 0);
      Date system = SBUtils.sbEncodeDateTime(2024, 3, 1, 6, 30, 0, 0);
      // Worked: 12:00 local time at UTC+5:30 is 06:30 system (UTC) time, and the reverse call
      // turns it back.
      assertEquals(system, SBUtils.localDateTimeToSystemDateTime(local));
      assertEquals(local, SBUtils.systemDateTimeToLocalDateTime(system));
      // The writer turns the system time into local time and appends the zone offset, so 06:30 UTC
      // prints as 12:00 +0530.
      assertEquals("Fri, 1 Mar 2024 12:00:00 +0530",
          SBUtils.stringOfAnsiString(SBStrUtils.systemDateTimeToRFC822DateTimeString(system)));
      TimeZone.setDefault(TimeZone.getTimeZone("America/Bogota")); // UTC-5, no daylight saving
      // Here the input is already local, so its fields print unchanged, followed by the new zone's
      // -0500.
      assertEquals("Fri, 1 Mar 2024 12:00:00 -0500", SBUtils.stringOfAnsiString(
          SBStrUtils.localDateTimeToRFC822DateTimeString(SBUtils.sbEncodeDateTime(2024, 3, 1, 12, 0, 0, 0))));
    } finally {
      TimeZone.setDefault(saved);
    }
  }

  @Test
  public void oleAutomationUnixAndIsoTimes() throws Exception {
    Date march1 = SBUtils.sbEncodeDateTime(2024, 3, 1, 0, 0, 0, 0);
    // Whole days count from day 0, whose date is checked further down, and the fraction is part of
    // a day: 45351.75 is the leap day plus 0.75 × 24 = 18 hours.
    assertEquals(march1, SBUtils.dateTimeFromOADate(45352));
    assertEquals(45352.0, SBUtils.dateTimeToOADate(march1), 0);
    Date leapDay = SBUtils.sbEncodeDateTime(2024, 2, 29, 18, 0, 0, 0);
    assertEquals(leapDay, SBUtils.dateTimeFromOADate(45351.75));
    assertEquals(45351.75, SBUtils.dateTimeToOADate(leapDay), 0);
    assertEquals(SBUtils.sbEncodeDateTime(1899, 12, 30, 0, 0, 0, 0), SBUtils.dateTimeFromOADate(0));
    // Counting real days from day 0, 30 and 31 December are 0 and 1, so 1 January is 2 and 1
    // February is 33; with only 28 days in February, 1 March is 61.
    assertEquals(SBUtils.sbEncodeDateTime(1900, 3, 1, 0, 0, 0, 0), SBUtils.dateTimeFromOADate(61)); // 1900 has no 29 February
    Date odd = SBUtils.sbEncodeDateTime(2023, 12, 31, 10, 17, 43, 0);
    // Odd seconds check that the fraction holds enough precision to come back to the same second.
    assertEquals(odd, SBUtils.dateTimeFromOADate(SBUtils.dateTimeToOADate(odd)));

    Date epochPlus = SBUtils.unixTimeToDateTime(1709294400L);
    // Unix time is in seconds while Date holds milliseconds, hence the three extra zeros.
    assertEquals(1709294400L, SBUtils.dateTimeToUnixTime(epochPlus));
    assertEquals(1709294400000L, epochPlus.getTime());
    Date noonZ = SBUtils.iso8601TimeToDateTime("2024-03-01T12:00:00Z"); // fields kept as read
    // getTimezoneOffset gives the minutes to add to local time to reach UTC, so subtracting it
    // times 60000 turns the fields, read as local, back into the UTC instant.
    assertEquals(1709294400000L, noonZ.getTime() - noonZ.getTimezoneOffset() * 60000L);
    // A +02:30 clock runs 2h30 ahead, so its instant is 9,000,000 ms earlier than the Z one.
    assertEquals(2 * 3600000L + 30 * 60000L, SBUtils.iso8601TimeToDateTime("2024-03-01T12:00:00Z").getTime()
        - SBUtils.iso8601TimeToDateTime("2024-03-01T12:00:00+02:30").getTime());
    Date local = SBUtils.sbEncodeDateTime(2024, 3, 1, 12, 0, 5, 0);
    // The writer prints the fields as they are and appends Z without shifting them.
    assertEquals("2024-03-01T12:00:05Z", SBUtils.dateTimeToISO8601Time(local, false));
    assertEquals(local, SBUtils.iso8601TimeToDateTime(SBUtils.dateTimeToISO8601Time(local, false)));

    Date[] parsed = {null};
    // The parsed instant comes back through the one-element array, while the boolean reports
    // whether parsing succeeded.
    assertTrue(SBStrUtils.rfc822TimeStringToUniversalTime("Fri, 1 Mar 2024 12:34:56 +0000", parsed));
    assertEquals(SBUtils.sbEncodeDateTime(2024, 3, 1, 12, 34, 56, 0), parsed[0]);
    // Seconds 99, and day 32 in the next check, are each out of range and make the parse return
    // false.
    assertFalse(SBStrUtils.rfc822TimeStringToUniversalTime("Fri, 1 Mar 2024 12:34:99 +0000", parsed));
    assertFalse(SBStrUtils.rfc822TimeStringToUniversalTime("Fri, 32 Mar 2024 12:34:56 +0000", parsed));
  }
}
