/*
 * Holds X.509 format, verification and error constants plus helpers for certificates and PVK
 * private key files. raiseX509Error turns a numeric error code into an EElX509Error carrying the
 * matching message. The PVK helpers form a chain: pvk_DeriveKey makes an RC4 key from salt and
 * password, and pvk_CheckKey uses that key to test whether the first encrypted bytes decrypt to
 * the expected magic. serialNumberCorresponds and getOriginalSerialNumber both follow the shared
 * NegativeSerialWorkaround flag, adding or removing one leading zero byte for certificates flagged
 * with a negative serial.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBX509 {
    public static final short kffUnknown = 0;
    public static final short kffDER = 1;
    public static final short kffPEM = 2;
    public static final short kffPFX = 3;
    public static final short kffPVK = 4;
    public static final short kffNET = 5;
    public static final short kffPKCS8 = 6;
    public static final short cfUnknown = 0;
    public static final short cfDER = 1;
    public static final short cfPEM = 2;
    public static final short cfPFX = 3;
    public static final short cfSPC = 4;
    /**
     * Verification results are distinct powers of two, so several can be OR-ed into one value and
     * tested bit by bit.
     */
    public static final short vrBadData = 1;
    public static final short vrRevoked = 2;
    public static final short vrNotYetValid = 4;
    public static final short vrExpired = 8;
    public static final short vrInvalidSignature = 16;
    public static final short vrUnknownCA = 32;
    public static final short vrCAUnauthorized = 64;
    public static final short vrCRLNotVerified = 128;
    public static final short vrOCSPNotVerified = 256;
    public static final short vrIdentityMismatch = 512;
    public static final short vrNoKeyUsage = 1024;
    public static final short vrBlocked = 2048;
    /**
     * These are also single bits, so they combine the same way.
     */
    public static final byte BT_WINDOWS = 1;
    public static final byte BT_PKCS11 = 2;
    public static final byte BT_WAB = 4;
    public static final byte BT_OUTLOOK = 8;
    public static final byte BT_FILE = 16;
    static final String sInvalidPVKFormat = "Invalid file format (possibly not a PVK?)";
    static final String sIncorrectPassphrase = "Incorrect password";
    static final String SPrivateKeyNotFound = "Private key not found";
    static final String SUnknownAlgorithm = "Unknown algorithm";
    static final String SInvalidPrivateKey = "No private key found";
    static final String SInternalError = "Internal Error. Please contact Examplesoft support for details.";
    static final String sNotEnoughBufferSpace = "Not enough buffer space";
    static final String SInvalidCertificate = "No X.509 certificate data found";
    static final String SInvalidtbsCert = "Invalid certificate data";
    static final String SInvalidPublicKey = "Invalid public key";
    static final String SInvalidPublicKeyAlgorithm = "Invalid public key algorithm";
    static final String SInvalidSignatureAlgorithm = "Invalid signature algorithm";
    static final String SInvalidParameter = "Invalid parameter";
    static final String SInvalidKeyMaterial = "Invalid key material";
    static final String SInvalidPassword = "Invalid password";
    static final String SInvalidRequestSignature = "Invalid request signature";
    static final String SInvalidAlgorithmIdentifier = "Invalid algorithm identifier";
    static final String SInvalidPointer = "Invalid pointer";
    static final String SCertAlgorithmMismatch = "Certificate algorithm mismatch";
    static final String SKeyTypeNotSupported = "Key type is not supported [%s]";
    static final String SCertIsNotBeingGenerated = "Certificate is not being generated (use BeginGenerate() method)";
    static final String SFailedToSetFriendlyName = "Failed to set certificate friendly name";
    public static final String RSA_STR = "RSA";
    public static final String DSA_STR = "DSA";
    static final String SPublicKeyTooLong = "Public key is too long";
    static final String SCertificateTooLong = "Certificate is too long";
    static final String SInvalidPublicKeyPar = "Invalid or unsupported public key in certificate <%s>";
    static final String SInvalidPublicKeyParInnEx = "Invalid or unsupported public key in certificate <%s> (inner exception: %s)";
    static final String SNoCertificateFound = "No certificate found";
    static final String SInvalidPKCS15ASN1Data = "Invalid PKCS#15 ASN.1 data";
    static final short SB_MAX_CERT_LENGTH = (short)-32768;
    static final short SB_CERT_BUFFER_SIZE = 4096;
    /**
     * Mutable global read on every call by serialNumberCorresponds and getOriginalSerialNumber;
     * changing it changes how serials of certificates already loaded compare.
     */
    public static boolean NegativeSerialWorkaround = true;
    public static final int SB_X509_ERROR_INVALID_PVK_FILE = 20481;
    public static final int SB_X509_ERROR_INVALID_PASSWORD = 20482;
    public static final int SB_X509_ERROR_NO_PRIVATE_KEY = 20483;
    public static final int SB_X509_ERROR_UNSUPPORTED_ALGORITHM = 20484;
    public static final int SB_X509_ERROR_INVALID_PRIVATE_KEY = 20485;
    public static final int SB_X509_ERROR_INTERNAL_ERROR = 20486;
    public static final int SB_X509_ERROR_BUFFER_TOO_SMALL = 20487;
    public static final int SB_X509_ERROR_NO_CERTIFICATE = 20488;
    public static final int SB_X509_ERROR_UNRECOGNIZED_FORMAT = 20489;
    /**
     * Maps codes 20481 to 20489 by their offset from SB_X509_ERROR_INVALID_PVK_FILE; for example,
     * 20483 is offset 2 and raises SPrivateKeyNotFound. Codes below or above that range return
     * without throwing, so callers cannot rely on this call to stop execution.
     */
    public static final void raiseX509Error(int ErrorCode) throws EElX509Error {
        if (ErrorCode >= SB_X509_ERROR_INVALID_PVK_FILE) {
            switch (ErrorCode - SB_X509_ERROR_INVALID_PVK_FILE) {
                case 0:
                throw new EElX509Error(sInvalidPVKFormat, ErrorCode);
                case 1:
                throw new EElX509Error(sIncorrectPassphrase, ErrorCode);
                case 2:
                throw new EElX509Error(SPrivateKeyNotFound, ErrorCode);
                case 3:
                throw new EElX509Error(SUnknownAlgorithm, ErrorCode);
                case 4:
                throw new EElX509Error(SInvalidPrivateKey, ErrorCode);
                case 5:
                throw new EElX509Error(SInternalError, ErrorCode);
                case 6:
                throw new EElX509Error(sNotEnoughBufferSpace, ErrorCode);
                // Offset 7 (SB_X509_ERROR_NO_CERTIFICATE) uses SNoCertificateFound, and offset 8
                // (SB_X509_ERROR_UNRECOGNIZED_FORMAT) uses SInvalidCertificate.
                case 7:
                throw new EElX509Error(SNoCertificateFound, ErrorCode);
                case 8:
                throw new EElX509Error(SInvalidCertificate, ErrorCode);
            }
        }
    }
    /**
     * Resizes the certificate array held in Arr[0], replacing the caller's reference through the
     * one-element array.
     */
    public static final void setLength(TElX509Certificate[][] Arr, int aLength) {
        TElX509Certificate[] SetSize_result;
        SetSize_result = new TElX509Certificate[aLength];
        Arr[0] = (TElX509Certificate[])system.fpc_setlength_dynarr_generic(Arr[0], SetSize_result, false, true);
    }
    /**
     * Asks SBUtils.MemoryManager for a certificate already cached under Buf. Only when none is
     * found does it parse Buf into a new certificate and cache it, so repeated calls with the same
     * buffer can return the same instance.
     */
    public static final TElX509Certificate certificateFromBuffer(byte[] Buf) {
        TElX509Certificate result;
        result = (TElX509Certificate)SBUtils.MemoryManager.acquireObject(Buf, TElX509Certificate.class);
        if (result == null) {
            result = new TElX509Certificate(null);
            result.loadFromBuffer(Buf);
            SBUtils.MemoryManager.cacheObject(Buf, result);
        }
        return result;
    }
    /**
     * Serializes the six 32-bit header fields little-endian into 24 bytes, four each in the order
     * magic, reserved, keytype, encrypted, saltlen, keylen, at offsets 0 through 20.
     */
    public static final byte[] pvkHeaderToByteArray(TPVKHeader Header) {
        byte[] result;
        result = new byte[0];
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = result;
        SBUtils.setLength(ArrayOfbyte0, 24);
        result = ArrayOfbyte0[0];
        SBUtils.getByteArrayFromDWordLE(Header.magic, result, 0);
        SBUtils.getByteArrayFromDWordLE(Header.reserved, result, 4);
        SBUtils.getByteArrayFromDWordLE(Header.keytype, result, 8);
        SBUtils.getByteArrayFromDWordLE(Header.encrypted, result, 12);
        SBUtils.getByteArrayFromDWordLE(Header.saltlen, result, 16);
        SBUtils.getByteArrayFromDWordLE(Header.keylen, result, 20);
        return result;
    }
    /**
     * Hashes Salt followed by Password with SHA-1 and keeps 16 bytes of the 20-byte digest. With
     * AWeakMethod the key keeps only the first 5 digest bytes and zeroes the other 11, so both
     * variants return a 16-byte key.
     */
    public static final byte[] pvk_DeriveKey(byte[] Password, byte[] Salt, boolean AWeakMethod) {
        TMessageDigest160 M160;
        byte[] result;
        M160 = new TMessageDigest160();
        result = new byte[0];
        SBSHA.hashSHA1(SBUtils.sbConcatArrays(Salt, Password)).fpcDeepCopy(M160);
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = result;
        SBUtils.setLength(ArrayOfbyte0, 16);
        result = ArrayOfbyte0[0];
        if (!AWeakMethod) {
            SBUtils.sbMove(SBUtils.digestToByteArray160(M160), 0, result, 0, (result == null ? 0 : result.length));
        }
        else {
            SBUtils.sbMove(SBUtils.digestToByteArray160(M160), 0, result, 0, 5);
            SBUtils.zeroMemory(result, 5, 11);
        }
        return result;
    }
    /**
     * Starts RC4 with Key and decrypts a copy of the 4 bytes at InStartIndex of InBuffer. Only
     * when they match the magic are they copied to OutBuffer[0] at OutStartIndex. Context is left
     * 4 bytes into its keystream either way, so on success it can go on decrypting the bytes that
     * follow those 4.
     */
    static final boolean pvk_CheckKey(byte[] Key, byte[] InBuffer, int InStartIndex, byte[][] OutBuffer, int OutStartIndex, TRC4Context Context) {
        boolean result;
        byte[] Buf;
        Buf = new byte[0];
        SBRC4.initialize(Context, Key);
        byte[][] ArrayOfbyte0 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte0, 0);
        ArrayOfbyte0[0] = Buf;
        SBUtils.setLength(ArrayOfbyte0, 4);
        Buf = ArrayOfbyte0[0];
        SBUtils.sbMove(InBuffer, InStartIndex, Buf, 0, 4);
        byte[][] ArrayOfbyte1 = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayOfbyte1, 0);
        ArrayOfbyte1[0] = Buf;
        SBRC4.decrypt(Context, Buf, ArrayOfbyte1, 4);
        Buf = ArrayOfbyte1[0];
        // the key is right when the decrypted block starts with the expected key blob magic
        result = SBUtils.getInt32(Buf, 0) == 843141970;
        if (result) {
            SBUtils.sbMove(Buf, 0, OutBuffer[0], OutStartIndex, 4);
        }
        return result;
    }
    /**
     * Compares Serial with the certificate's stored serial. When the certificate is flagged
     * negative and the workaround is on, the comparison uses Serial with a zero byte prepended, so
     * Serial {0x80, 0x01} matches a stored {0x00, 0x80, 0x01}.
     */
    public static final boolean serialNumberCorresponds(TElX509Certificate Cert, byte[] Serial) {
        boolean result;
        if ((!Cert.getNegativeSerial()) || (!NegativeSerialWorkaround)) {
            result = SBUtils.compareContent(Cert.getSerialNumber(), Serial);
        }
        else {
            result = SBUtils.compareContent(Cert.getSerialNumber(), SBUtils.sbConcatArrays((byte)0, Serial));
        }
        return result;
    }
    /**
     * Returns a copy of the stored serial, dropping its first byte under the same condition, which
     * undoes the zero that serialNumberCorresponds adds: a stored {0x00, 0x80, 0x01} gives {0x80,
     * 0x01}.
     */
    public static final byte[] getOriginalSerialNumber(TElX509Certificate Cert) {
        byte[] result;
        result = SBUtils.cloneArray(Cert.getSerialNumber());
        if ((Cert.getNegativeSerial()) && NegativeSerialWorkaround) {
            result = SBUtils.cloneArray(result, 1, ((result == null ? 0 : result.length))-1);
        }
        return result;
    }
}
