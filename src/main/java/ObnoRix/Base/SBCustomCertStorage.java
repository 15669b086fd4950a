/*
 * Holds option flag sets, error message text and two byte-array constants for certificate
 * storages, with no logic beyond building those constants in the static block. Within each flag
 * group the values are distinct powers of two, so options combine with bitwise OR and are tested
 * with AND.
 */
package ObnoRix.Base;

import org.freepascal.rtl.AnsistringClass;

public final class SBCustomCertStorage
{
    static TByteArrayConst PKCS7OID = new TByteArrayConst();
    static TByteArrayConst PKCS7Data = new TByteArrayConst();
  
    /**
     * All thirteen lc flags ORed together make 8191, which still fits in a short.
     */
    public static final short lcIssuer = 1;
    public static final short lcSubject = 2;
    public static final short lcValidity = 4;
    public static final short lcPublicKeyAlgorithm = 8;
    public static final short lcSignatureAlgorithm = 16;
    public static final short lcPublicKeySize = 32;
    public static final short lcAuthorityKeyIdentifier = 64;
    public static final short lcSubjectKeyIdentifier = 128;
    public static final short lcKeyUsage = 256;
    public static final short lcEmail = 512;
    public static final short lcSerialNumber = 1024;
    public static final short lcPublicKeyHash = 2048;
    public static final short lcCertificateHash = 4096;
  
    public static final short kuloMatchAll = 1;
  
    /**
     * dloBetween is its own bit and not dloBefore | dloAfter, which would be 3.
     */
    public static final short dloBefore = 1;
    public static final short dloAfter = 2;
    public static final short dloBetween = 4;
  
    public static final byte fcsoSaveOnDestroy = 1;
    public static final byte fcsoSaveOnFilenameChange = 2;
    public static final byte fcsoSaveOnChange = 4;
  
    public static final short loExactMatch = 1;
    public static final short loMatchAll = 2;
    public static final short loCompareRDNAsStrings = 4;
  
    public static final short csoStrictChainBuilding = 1;
  
    static final String SNoSignedData = "No signed data found";
    static final String SUnableToMountStorage = "Unable to mount file storage";
  
    static 
    {
        // Each constant is built by createByteArrayConst, passed through TByteArrayConst.assign
        // and deep-copied into its static field when the class loads.
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(PKCS7OID);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("",(short)0))).fpcDeepCopy(PKCS7Data);
    };
   
    private static final void finalizeImplicit()
    {
    }
}
