package ObnoRix.PKI;

/**
  * Contains constants used to work with PKCS#10 requests.
  */
public final class SBPKCS10 {
  // PKCS#10 formats.
  
  /**
    * Unknown PKCS#10 format.
    */
  public static final int crfUnknown = 0;
  /**
    * PKCS#10 in DER encoding.
    */
  public static final int crfDER = 1;
  /**
    * PKCS#10 in PEM encoding.
    */
  public static final int crfPEM = 2;
  
  // PKCS#10 import/export options.
  
  public static final short croGenerateKeyIdentifier = 1;
  /**
   * The option values are distinct bits (1, 2, 4), so several fit in one mask. For example, 1 | 4
   * = 5 combines the first and third.
   */
  public static final short croUseMSExtensionIdentifier = 2;
  public static final short croAutoAdjustTagTypes = 4;
  
  static final String SExceptionInvalidPEMData = "Invalid PEM data";
  static final String SExceptionInvalidFormat = "Invalid PKCS10 data";
  static final String SExceptionInvalidAlgorithm = "Invalid public key algorithm";
  static final String SExceptionInvalidSignatureAlgorithm = "Invalid signature algorithm";
  static final String SExceptionPrivateKeyNotAvailable = "Private key is not available";
}
