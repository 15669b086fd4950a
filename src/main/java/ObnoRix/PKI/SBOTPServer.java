package ObnoRix.PKI;

/**
 * Holds only string constants for the OTP user kinds.
 */
public final class SBOTPServer {
  // Constants for private user storages.
  public static final String HOTPUser = "HOTPUser";
  public static final String TOTPUser = "TOTPUser";
  public static final String OTPUser = "OTPUser";
  
}
