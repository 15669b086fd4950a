package ObnoRix.PKI;

import org.freepascal.rtl.system;

public final class SBOTPCommon {
  public static final short SB_ALGORITHM_OTP_BASE = 30464;
  public static final short SB_ALGORITHM_OTP_HMAC_BASED = 30465;
  public static final short SB_ALGORITHM_OTP_TIME_BASED = 30466;
  public static int[] SB_TOTP_SUPPORTED_ALGORITHMS = new int[3];
  public static final String SB_OTP_NO_USER_STORAGE = "User storage is not set";
  public static final String SB_OTP_EMPTY_USER_STORAGE = "User storage is empty";
  public static final String SB_OTP_NO_FIND_USER = "User is not found in storage";
  public static final String SB_OTP_NOT_IMPLEMENTED = "Not implemented";
  public static final String SB_OTP_ERROR_KEY_EMPTY = "Key secret is not set";
  public static final String SB_OTP_ERROR_NOT_SUPPORTED_ALGORITHM = "Algorithm is not supported";
  public static final String SB_OTP_ERROR_NO_PASSWORD_LENGTH = "Password length is not set";
  public static final String SB_OTP_ERROR_DATA_EMPTY = "Hashed data is empty";
  public static final String SB_OTP_ERROR_DATA_TOO_LONG = "Hashed data is too long";
  public static final String SB_OTP_INVALID_TYPE_CAST = "Invalid type cast";
  public static final String SB_OTP_ERROR_COUNTER_INCORRECT = "Counter value is incorrect";
  static {
    system.fpc_tcon_longint_array_from_string("\u0000\u7301\u0000\u7303\u0000\u7305", SB_TOTP_SUPPORTED_ALGORITHMS, 0, 3);
  }
}
