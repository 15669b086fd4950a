/*
 * Holds six attribute type numbers as long constants. Because they are compile-time constants, the
 * compiler copies them into the classes that use them.
 */
package ObnoRix.PKI;

/** PKCS#11 attribute types (CKA_*), the numbers of the PKCS#11 standard. */
public final class SBPKCS11Defs {
  public static final long CKA_CERTIFICATE_TYPE = 0x80L;
  public static final long CKA_TRUSTED = 0x86L;
  public static final long CKA_CERTIFICATE_CATEGORY = 0x87L;
  public static final long CKA_CHECK_VALUE = 0x90L;
  public static final long CKA_START_DATE = 0x110L;
  public static final long CKA_END_DATE = 0x111L;
}
