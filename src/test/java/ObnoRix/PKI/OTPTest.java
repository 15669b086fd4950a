/*
 * Checks the HOTP and TOTP clients against published test values, then checks the HOTP and TOTP
 * servers against a user storage. The same server assertions run twice, on the storage as built
 * and on a copy saved to XML and loaded back. Passing both times shows that the XML round trip
 * keeps the user IDs, counters, intervals, password lengths and key bytes the servers depend on.
 */
package ObnoRix.PKI;

import static org.junit.Assert.*;

import ObnoRix.Base.LicensedState;
import ObnoRix.Base.TElMemoryStream;
import java.util.Date;
import org.junit.BeforeClass;
import org.junit.Test;

public class OTPTest {
  /**
   * Twenty ASCII bytes: the SHA-1 secret used by both cited appendices.
   */
  static final byte[] KEY = "12345678901234567890".getBytes();

  @BeforeClass
  public static void licensed() {
    LicensedState.enter();
  }

  /** RFC 4226 appendix D (counters 0..9) and RFC 6238 appendix B (HMAC-SHA-1/256/512, 8 digits). */
  @Test
  public void rfcTestValues() throws Exception {
    String[] hotp = {"755224", "287082", "359152", "969429", "338314", "254676", "287922", "162583", "399871", "520489"};
    TElHOTPClient h = new TElHOTPClient(KEY, 6);
    // The argument is the counter, so entry i of the table is the password for counter i.
    for (int i = 0; i < hotp.length; i++) assertEquals(hotp[i], h.getPassword(i));

    TElTOTPClient t = new TElTOTPClient(KEY, 8);
    // With 30-second steps, 59000 and 59999 ms both fall in step 1, since 59 / 30 rounds down to
    // 1.
    assertEquals("94287082", t.getPassword(new Date(59000L)));
    assertEquals("94287082", t.getPassword(new Date(59999L))); // still step 1
    assertEquals("07081804", t.getPassword(new Date(1111111109000L)));
    // This time is far beyond 2^31 ms, so it has to be handled as a long.
    assertEquals("65353130", t.getPassword(new Date(20000000000000L)));
    TElTOTPClient t256 = new TElTOTPClient("12345678901234567890123456789012".getBytes(), 8);
    t256.setHashAlgorithm(29443);
    assertEquals("68084774", t256.getPassword(new Date(1111111109000L)));
    TElTOTPClient t512 = new TElTOTPClient("1234567890123456789012345678901234567890123456789012345678901234".getBytes(), 8);
    t512.setHashAlgorithm(29445);
    assertEquals("90693936", t512.getPassword(new Date(59000L)));
    t512.setHashAlgorithm(28932); // a plain hash, not an HMAC
    try {
      // The unsupported algorithm is only rejected when a password is requested, and it raises
      // EElOTPError.
      t512.getPassword();
      fail("unsupported algorithm accepted");
    } catch (EElOTPError expected) {
    }
  }

  /** Servers accept the current password (and, with a window, a near counter), refuse others; users survive the XML storage. */
  @Test
  public void serversAndUserStorage() throws Exception {
    TElOTPUserStorage users = new TElOTPUserStorage();
    TElHOTPUser alice = new TElHOTPUser();
    alice.setUserID("alice");
    alice.setKeySecret(KEY);
    alice.setPasswordLen(6);
    // alice's stored counter 3 matches "969429", entry 3 of the table above.
    alice.setCounter(3);
    TElTOTPUser bob = new TElTOTPUser();
    bob.setUserID("bob");
    bob.setKeySecret(KEY);
    bob.setPasswordLen(8);
    bob.setTimeInterval(30);
    TElHOTPUser carol = new TElHOTPUser(); // a binary key: every byte value
    byte[] binary = new byte[256];
    for (int i = 0; i < binary.length; i++) binary[i] = (byte) i;
    carol.setUserID("carol");
    carol.setKeySecret(binary);
    carol.setPasswordLen(6);
    carol.setCounter(0);
    users.add(alice);
    users.add(bob);
    users.add(carol);

    TElMemoryStream xml = new TElMemoryStream();
    users.saveToStream(xml);
    // Rewinds, so the load reads from the start of what was just written.
    xml.setPosition(0);
    TElOTPUserStorage loaded = new TElOTPUserStorage();
    loaded.loadFromStream(xml);
    assertEquals(3, loaded.getCount());

    for (TElOTPUserStorage st : new TElOTPUserStorage[] {users, loaded}) {
      TElHOTPServer hs = new TElHOTPServer(st);
      assertTrue(hs.isPasswordValid("alice", "969429"));
      // carol's key holds every byte value, so passing on the loaded storage shows that the XML
      // keeps non-text bytes.
      assertTrue(hs.isPasswordValid("carol", new TElHOTPClient(binary, 6).getPassword(0)));
      assertFalse(hs.isPasswordValid("alice", "338314")); // counter 4
      hs.setDelta(1);
      // The window reaches only forward from the stored counter 3: with delta 1, counter 4 passes,
      // while 5 lies beyond the window and 2 lies behind the counter.
      assertTrue(hs.isPasswordValid("alice", "338314"));
      assertFalse(hs.isPasswordValid("alice", "254676")); // counter 5
      assertFalse(hs.isPasswordValid("alice", "359152")); // counter 2, used already
      // The user object can be passed in place of its ID.
      assertTrue(hs.isPasswordValid(alice, "338314"));
      assertFalse(hs.isPasswordValid(alice, "359152"));
      TElTOTPServer ts = new TElTOTPServer(st);
      assertTrue(ts.isPasswordValid("bob", "07081804", new Date(1111111109000L)));
      // 1111111109 s falls in step 37037036, and 30 s later is step 37037037; delta 1 lets the
      // server accept the previous step.
      assertFalse(ts.isPasswordValid("bob", "07081804", new Date(1111111139000L))); // next step
      ts.setDelta(1);
      assertTrue(ts.isPasswordValid("bob", "07081804", new Date(1111111139000L)));
      // Without a date, both sides use the current time.
      assertTrue(ts.isPasswordValid("bob", new TElTOTPClient(KEY, 8).getPassword()));
      try {
        hs.isPasswordValid("bob", "969429"); // bob is a TOTP user
        fail("unknown HOTP user accepted");
      } catch (EElOTPError expected) {
      }
    }
    // Built without a storage and given one afterwards; validation then works as with the
    // constructor argument.
    TElHOTPServer hs = new TElHOTPServer(); // storage set later
    hs.setOTPUserStorage(users);
    assertTrue(hs.isPasswordValid("alice", "969429"));
    TElTOTPServer ts = new TElTOTPServer();
    ts.setOTPUserStorage(users);
    assertTrue(ts.isPasswordValid("bob", "07081804", new Date(1111111109000L)));
  }
}
