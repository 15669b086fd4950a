/*
 * Holds two object identifiers as TByteArrayConst values, each built once from a string literal.
 */
package ObnoRix.Base;

/** The object identifiers shared by the time-stamping (RFC 3161 / Authenticode) client and server. */
public final class SBTSPCommon
{
  /** 1.2.840.113549.1.7.1, PKCS#7 data */
  public static final TByteArrayConst SB_TSP_OID_PKCS7_DATA = lit("\052\206\110\206\367\015\001\007\001");
  /** 1.3.6.1.4.1.311.3.2.1, the Authenticode time stamp request */
  public static final TByteArrayConst SB_TSP_OID_AUTHENTICODE_TIMESTAMP = lit("\053\006\001\004\001\202\067\003\002\001");

  /**
   * The low 8 bits of each character become one byte, so the octal escapes in the literals turn
   * into raw bytes of the same values.
   */
  private static TByteArrayConst lit(String s)
  {
    TByteArrayConst result = new TByteArrayConst();
    result.Data = new byte[s.length()];
    for (int i = 0; i < s.length(); i++)
      result.Data[i] = (byte)s.charAt(i);
    return result;
  }
}
