package ObnoRix.Base;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Punycode (SBPunycode, RFC 3492) and bcrypt password hashes (TElBCrypt). */
public class PunycodeBCryptTest {
  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  @Test
  public void punycodeRfc3492Samples() throws Exception {
    String[][] samples = {
      // (A) Arabic (Egyptian)
      {"\u0644\u064A\u0647\u0645\u0627\u0628\u062A\u0643\u0644\u0645\u0648\u0634\u0639\u0631\u0628\u064A\u061F",
          "egbpdaj6bu4bxfgehfvwxn"},
      // (B) Chinese (simplified)
      {"\u4ED6\u4EEC\u4E3A\u4EC0\u4E48\u4E0D\u8BF4\u4E2D\u6587", "ihqwcrb4cv8a8dqg056pqjye"},
      // (I) Russian, lowercased
      {"\u043F\u043E\u0447\u0435\u043C\u0443\u0436\u0435\u043E\u043D\u0438\u043D\u0435\u0433\u043E\u0432"
          + "\u043E\u0440\u044F\u0442\u043F\u043E\u0440\u0443\u0441\u0441\u043A\u0438",
          "b1abfaaepdrnnbgefbaDotcwatmq2g4l"},
      // (L) Japanese with basic code points: 3<nen>B<gumi><kinpachi><sensei>
      {"3\u5E74B\u7D44\u91D1\u516B\u5148\u751F", "3B-ww4c5e180e575a65lsy2b"},
    };
    for (String[] s : samples) {
      assertEquals(s[1].toLowerCase(), SBPunycode.punycodeEncode(s[0]).toLowerCase());
      assertEquals(s[0], SBPunycode.punycodeDecode(s[1]));
    }
    assertEquals("xn--bcher-kva.example", SBPunycode.toASCII("b\u00fccher.example"));
    assertEquals("b\u00fccher.example", SBPunycode.toUnicode("xn--bcher-kva.example"));
    assertEquals("plain.example", SBPunycode.toASCII("plain.example"));
    // "ls8h" decodes to U+1F4A9, which one char cannot hold
    String[] bad = {"abc-9!", "ba-z%z", "99999999999999", "ls8h"};
    for (String b : bad) {
      try {
        SBPunycode.punycodeDecode(b);
        fail(b);
      } catch (EElPunycodeError expected) {
      }
    }
  }

  @Test
  public void bcryptOpenBsdVectors() throws Exception {
    String[][] vectors = {
      {"a", "$2a$06$m0CrhHm10qJ3lXRY.5zDGO3rS2KdeeWLuGmsfGlMfOxih58VYVfxe"},
      {"abc", "$2a$06$If6bvum7DFjUnE9p2uDeDu0YHzrHM6tf.iqN8.yx.jNN1ILEf7h0i"},
      {"abcdefghijklmnopqrstuvwxyz", "$2a$06$.rCVZVOThsIa97pEDOxvGuRRgzG64bvtJ0938xuqzv18d3ZpQhstC"},
      {"~!@#$%^&*()      ~!@#$%^&*()PNBFRD", "$2a$06$fPIsBO8qRqkjj273rfaOI.HtSV9jLDpTbZn782DC6/t7qT67P6FfO"},
    };
    for (String[] v : vectors) {
      assertTrue(v[0], TElBCrypt.checkPassword(TElBCrypt.class, v[0], v[1]));
      assertFalse(v[0], TElBCrypt.checkPassword(TElBCrypt.class, v[0] + "x", v[1]));
    }
    // a fresh salt each time; both hashes check
    String h1 = TElBCrypt.encryptPassword(TElBCrypt.class, "secret", TElBCrypt.generateSalt(TElBCrypt.class), 4);
    String h2 = TElBCrypt.encryptPassword(TElBCrypt.class, "secret", TElBCrypt.generateSalt(TElBCrypt.class), 4);
    assertTrue(h1.startsWith("$2a$04$"));
    assertEquals(60, h1.length());
    assertNotEquals(h1, h2);
    assertTrue(TElBCrypt.checkPassword(TElBCrypt.class, "secret", h2));
    assertFalse(TElBCrypt.checkPassword(TElBCrypt.class, "Secret", h1));
  }

  @Test
  public void bcryptRefusesBadParameters() throws Exception {
    byte[] salt = new byte[16];
    Object[][] bad = {{"pw", new byte[15], 6}, {"pw", salt, 3}, {"pw", salt, 32}};
    for (Object[] b : bad) {
      try {
        TElBCrypt.encryptPassword(TElBCrypt.class, (String) b[0], (byte[]) b[1], (Integer) b[2]);
        fail();
      } catch (EElBCryptException expected) {
      }
    }
    String good = "$2a$06$m0CrhHm10qJ3lXRY.5zDGO3rS2KdeeWLuGmsfGlMfOxih58VYVfxe";
    String[] badHashes = {"$1$06$" + good.substring(7), good.substring(0, 59), "$2a$06x" + good.substring(7),
        good.replace("m0C", "m\u00e9C")};
    for (String h : badHashes) {
      try {
        TElBCrypt.checkPassword(TElBCrypt.class, "a", h);
        fail(h);
      } catch (EElBCryptException expected) {
      }
    }
  }
}
