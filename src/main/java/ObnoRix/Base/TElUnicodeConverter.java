/*
 * Converts between Java strings and byte arrays as UTF-8 or UTF-16 little-endian, and keeps four
 * TPlConverter objects whose ANSI side follows the default charset. The constructor sets the
 * default charset to "utf-8" before building the converters, so each one starts with that name on
 * its ANSI side. setDefCharset later pushes a new name into the same slots. The four public
 * conversion methods call SBUtils directly and do not go through the converters.
 */
package ObnoRix.Base;

import java.io.UnsupportedEncodingException;

public class TElUnicodeConverter extends TElStringConverter
{
  protected TPlConverter FAnsiToUtf8; // : TPlConverter;
  protected TPlConverter FUtf8ToAnsi; // : TPlConverter;
  protected TPlConverter FAnsiToUnicode; // : TPlConverter;
  protected TPlConverter FUnicodeToAnsi; // : TPlConverter;

  public TElUnicodeConverter() {
    super();

    // The inherited FDefCharset must be set first, because the converters below copy its current
    // value when they are built.
    FDefCharset = "utf-8";

    FAnsiToUtf8 = new TPlConverter();
    FAnsiToUtf8.setSrcCharsetName(FDefCharset);
    FAnsiToUtf8.setDstCharsetName("utf8");

    FUtf8ToAnsi = new TPlConverter();
    FUtf8ToAnsi.setSrcCharsetName("utf8");
    FUtf8ToAnsi.setDstCharsetName(FDefCharset);

    FAnsiToUnicode = new TPlConverter();
    FAnsiToUnicode.setSrcCharsetName(FDefCharset);
    FAnsiToUnicode.setDstCharsetName("unicode");

    FUnicodeToAnsi = new TPlConverter();
    FUnicodeToAnsi.setSrcCharsetName("unicode");
    FUnicodeToAnsi.setDstCharsetName(FDefCharset);
  }

  @Override
  public void Destroy()
  {
    super.Destroy();
  }

  /**
   * Only the ANSI side of each converter changes: the source of the two ANSI-to-X converters and
   * the destination of the two X-to-ANSI ones. The fixed "utf8" and "unicode" sides keep their
   * constructor values.
   */
  public void setDefCharset(String Value)
  {
    FDefCharset = Value;
    FAnsiToUtf8.setSrcCharsetName(FDefCharset);
    FUtf8ToAnsi.setDstCharsetName(FDefCharset);
    FAnsiToUnicode.setSrcCharsetName(FDefCharset);
    FUnicodeToAnsi.setDstCharsetName(FDefCharset);
  }

  public byte[] strToUtf8(String Source) throws UnsupportedEncodingException {
    return SBUtils.getBytesUTF8Str(Source);
  }

  public String utf8ToStr(byte[] Source)
  {
    // A null array is passed on with length 0 rather than dereferenced here, so the result for
    // null depends on the SBUtils helper.
    return SBUtils.getStringUTF8(Source, 0, Source != null ? Source.length : 0);
  }

  public byte[] strToWideStr(String Source) throws UnsupportedEncodingException {
    // Each UTF-16 code unit becomes two bytes, low byte first, so "AB" gives four bytes.
    return SBUtils.getBytesUTF16LEStr(Source);
  }

  public String wideStrToStr(byte[] Source)
  {
    return SBUtils.getStringUTF16LE(Source, 0, Source != null ? Source.length : 0);
  }

  static {
      fpc_init_typed_consts_helper();
  }


  /**
   * Empty; the static block above runs it once when the class loads.
   */
  public static void fpc_init_typed_consts_helper()
  {
            ;
  }


}
