package ObnoRix.Base;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** JSON parse and serialise (SBJSON, TElJsonObject, TElJsonArray) on the RFC 8259 examples. */
public class JsonTest {
  // RFC 8259 section 13, first example
  static final String IMAGE = "{\n  \"Image\": {\n    \"Width\":  800,\n    \"Height\": 600,\n"
      + "    \"Title\":  \"View from 15th Floor\",\n    \"Thumbnail\": {\n"
      + "        \"Url\":    \"http://www.example.com/image/481989943\",\n"
      + "        \"Height\": 125,\n        \"Width\":  100\n    },\n    \"Animated\" : false,\n"
      + "    \"IDs\": [116, 943, 234, 38793]\n  }\n}";

  @BeforeClass
  public static void licensed() { LicensedState.enter(); }

  @Test
  public void parsesAndWritesRfc8259Example() throws Exception {
    TElJsonObject root = (TElJsonObject) SBJSON.read(IMAGE);
    TElJsonObject image = root.getObjectIfExists("Image");
    assertEquals(800, image.getIntegerValue("Width"));
    assertEquals("View from 15th Floor", image.getStringValue("Title"));
    assertFalse(image.getBooleanValue("Animated"));
    TElJsonObject thumb = image.getObjectIfExists("Thumbnail");
    assertEquals("http://www.example.com/image/481989943", thumb.getStringValue("Url"));
    TElJsonArray ids = image.getArrayIfExists("IDs");
    assertEquals(4, ids.getLength());
    assertEquals(38793, ((TElJsonValue) ids.getItem(3)).getAsInteger());

    // compact form: members in name order, the number literals as read
    String compact = SBJSON.write(root);
    assertEquals("{\"Image\":{\"Animated\":false,\"Height\":600,\"IDs\":[116,943,234,38793],"
        + "\"Thumbnail\":{\"Height\":125,\"Url\":\"http://www.example.com/image/481989943\",\"Width\":100},"
        + "\"Title\":\"View from 15th Floor\",\"Width\":800}}", compact);
    // the indented form reads back to the same tree
    assertEquals(compact, SBJSON.write(SBJSON.read(SBJSON.write(root, ' ', 2))));
    // UTF-8 bytes are read the same way
    assertEquals(compact, SBJSON.write(SBJSON.read(SBStrUtils.strToUTF8(IMAGE))));
  }

  @Test
  public void buildsAndEscapes() throws Exception {
    TElJsonObject obj = new TElJsonObject();
    obj.setStringValue("s", "q\"b\\t\u0001\u00e9");
    obj.setBooleanValue("b", true);
    obj.setIntegerValue("n", 42);
    TElJsonArray arr = new TElJsonArray();
    arr.append(new TElJsonValue("x"));
    arr.append(new TElJsonObject());
    obj.setValue("a", arr);
    String text = SBJSON.write(obj);
    assertEquals(text, SBJSON.write(obj.clone_2()));
    TElJsonObject back = (TElJsonObject) SBJSON.read(text);
    assertEquals("q\"b\\t\u0001\u00e9", back.getStringValue("s"));
    assertTrue(back.getBooleanValue("b"));
    assertEquals(42, back.getIntegerValue("n"));
    assertEquals("x", back.getArrayIfExists("a").getStringValue(0, null));
    assertEquals(0, back.getArrayIfExists("a").getObjectIfExists(1).getCount());
    assertEquals("\u00e9A", ((TElJsonObject) SBJSON.read("{\"u\":\"\\u00e9\\u0041\"}")).getStringValue("u"));
    assertEquals(7, back.getIntegerValue("missing", 7));
  }

  @Test
  public void refusesMalformedText() {
    String[] bad = {"", "42", "{\"a\":1", "{\"a\" 1}", "{\"a\":1,}", "[1 2]", "{\"a\":tru}",
        "{\"a\":\"\\x\"}", "{\"a\":\"open}", "{\"\":1}", "[1,]"};
    for (String text : bad) {
      try {
        SBJSON.read(text);
        fail(text);
      } catch (EElJsonError expected) {
      }
    }
    try {
      ((TElJsonObject) SBJSON.read("{\"a\":1}")).getStringValue("a"); // a number is not a string
      fail();
    } catch (EElJsonError expected) {
    }
  }
}
