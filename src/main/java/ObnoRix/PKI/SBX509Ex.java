/*
 * Holds package-private message strings for X.509 certificate generation, key, algorithm and
 * signature errors; the class has no state or behavior beyond its default constructor.
 */
package ObnoRix.PKI;

public final  class SBX509Ex {
  static final String SPublicKeyTooLong = "Public key is too long";
  
  
  /**
   * The message states a 20-byte serial limit and names SetLongSerialNumber as the override, so
   * both must stay accurate if the limit changes.
   */
  static final String SSerialTooLong = "Serial number too long (longer than 20 bytes). Use SetLongSerialNumber method to override the check.";
  
  
  static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
  
  
  static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
  
  
  static final String SInvalidPointer = "Invalid pointer";
  
  
  static final String SSignatureAlgorithmMismatch = "Signature algorithm mismatch";
  
  
  static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
  
  
  static final String SPrivateKeyNotFound = "Private key not found";
  
  
  static final String SUnknownAlgorithm = "Unknown algorithm";
  
  
  static final String SInvalidRequestSignature = "Invalid request signature";
  
  
  static final String SInternalError = "Internal Error. Please contact EldoS support for details.";
  
  public SBX509Ex() { super(); } 
  
  
}
