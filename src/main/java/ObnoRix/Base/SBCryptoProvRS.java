/*
 * Holds English message texts for cryptographic provider errors as public constants, with no
 * methods or state. Each text is a compile-time constant, so Java copies it into every class that
 * references it, and an edited message only takes effect in those classes once they are
 * recompiled. Texts containing %d or %s are templates that need arguments before they read
 * correctly.
 */
package ObnoRix.Base;

public final class SBCryptoProvRS
{
	
    /**
     * Key material has several near-synonym messages, here and in SInvalidKeyMaterial,
     * SInvalidKeyMaterialType and SUnsupportedKeyMaterial below; each is a separate constant, so
     * rewording one leaves the others unchanged.
     */
    public static final String SBadKeyMaterial = "Bad key material";
    public static final String SBadObjectType = "Bad object type";
    public static final String SBadSignatureFormatting = "Bad signature formatting";
    public static final String SBufferTooSmall = "Buffer too small";
    public static final String SCannotChangeAlgorithm = "The algorithm cannot be changed";
    /**
     * This text and those in SCannotModifyReadOnlyProperty and SFailedToModifyReadonlyProperty
     * differ only in wording, so code that compares message text must use the exact constant that
     * was raised.
     */
    public static final String SCannotChangeROProperty = "Cannot change read-only property";
    public static final String SCannotCloneContext = "Cannot clone a context";
    public static final String SCannotClonePKCS11Context = "Cannot clone PKCS#11 context";
    public static final String SCannotCloneWin32Context = "Cannot clone Win32 context";
    public static final String SCannotCompleteOperation = "Cannot complete operation";
    public static final String SCannotModifyReadOnlyProperty = "Cannot modify read-only property";
    public static final String SCannotUnregisterDefaultProvider = "Cannot unregister the default cryptographic provider";

    /**
     * Template with one %d: formatting it with the value 5 yields "CryptoAPI error 5", while
     * showing it unformatted leaves the %d in the text.
     */
    public static final String SCryptoAPIError = "CryptoAPI error %d";
    public static final String SDecryptionFailed = "Decryption failed";
    public static final String SDriverNotFound = "Driver not found";

    public static final String SEncryptionFailed = "Encryption failed";
    public static final String SFailedToExportSecretKey = "Failed to export secret key";
    public static final String SFailedToModifyReadonlyProperty = "Failed to modify read-only property";
    public static final String SFeatureNotAvailable = "Feature not available";

    public static final String SHandleNotFound = "Handle not found";

    public static final String SHashAlgorithmMismatch = "Hash algorithm mismatch (%d)";
    public static final String SInputTooLong = "Input too long";
    public static final String SInstantiationFailed = "Failed to instantiate the type";
    public static final String SInternalError = "Internal error";
    public static final String SInternalException = "Internal exception";
    public static final String SInterruptedByUser = "Interrupted by user";
    public static final String SInvalidAlgorithm = "Invalid algorithm";
    public static final String SInvalidCipherMode = "Invalid cipher mode of operation";
    public static final String SInvalidContext = "Invalid context";
    public static final String SInvalidCryptoProvider = "Invalid cryptographic provider";
    public static final String SInvalidECDomainParameters = "Invalid elliptic curve domain parameters";
    public static final String SInvalidKeyFormat = "Invalid key format";
    public static final String SInvalidKeyMaterial = "Invalid key material";
    public static final String SInvalidKeyMaterialType = "Invalid key material type";
    public static final String SInvalidKeyProperty = "Invalid key property";
    public static final String SInvalidPadding = "Invalid symmetric cipher padding";
    public static final String SInvalidPropertyValue = "Invalid property value";
    public static final String SInvalidPublicKey = "Invalid public key";
    public static final String SInvalidSecretKey = "Invalid secret key";
    public static final String SInvalidSignature = "Invalid signature";
    public static final String SKEKDerivationFailed = "KEK derivation failed";
    public static final String SKeyAlreadyPrepared = "Key is already prepared";
    public static final String SKeyDecryptionFailed = "Key decryption failed";
    public static final String SKeyGenerationFailed = "Key generation failed";
    public static final String SKeyPropertyNotSupported = "Key does not support the property";
    public static final String SMethodNotImplemented = "Method not implemented";
    /**
     * Takes one %s inside the parentheses, so formatting it with the text "init" produces "Module
     * initialization failed (init)".
     */
    public static final String SModuleInitializationFailed = "Module initialization failed (%s)";

    public static final String SNoIVInKeyMaterial = "Required IV not set in key material";
    /**
     * Three %d slots in the order operation, algorithm, mode: the arguments 1, 2, 3 give
     * "Operation: 1, Algorithm: 2, Mode: 3." Any other argument count or order puts the numbers in
     * the wrong slots.
     */
    public static final String SNoSuitableProviderInt = "Unsupported cryptographic operation. Operation: %d, Algorithm: %d, Mode: %d.";
    /**
     * Unlike the Int variant, this takes four arguments, operation %d, algorithm %s, params %s and
     * mode %d, so the algorithm and params are passed as text and the mode moves to the fourth
     * position.
     */
    public static final String SNoSuitableProviderStr = "Unsupported cryptographic operation. Operation: %d, Algorithm: %s, Params: %s, Mode: %d.";

    public static final String SNotAECDSAContext = "Not a ECDSA context";
    public static final String SNotAGOST2001Context = "Not a GOST 34.10-2001 context";
    public static final String SNotAGOST89Context = "Not a GOST 28147-89 context";
    public static final String SNotAHashContext = "Not a hash context";
    public static final String SNotAPKIContext = "Not a public key operation context";
    public static final String SNotARC4Context = "Not a RC4 context";
    public static final String SNotARSAContext = "Not a RSA context";
    public static final String SNotASigningAlgorithm = "Not a signing algorithm";
    public static final String SNotASymmetricCipherContext = "Not a symmetric cipher context";
    public static final String SObjectNotFound = "Object not found";
    public static final String SOnlyDetachedSigningSupported = "Only detached signing supported";
    public static final String SOperationInitializationFailed = "Operation initialization failed";
    public static final String SPublicKeyNotFound = "Public key not found";
    public static final String SPublicKeyTooLong = "Public key is too long";
    public static final String SSecretKeyNotFound = "Secret key not found";
    public static final String SSigningFailed = "Signing failed";
    /**
     * The %s slot receives the property in text form, placed inside the parentheses.
     */
    public static final String SUnknownAlgorithmProperty = "Unknown algorithm property (%s)";
    public static final String SUnknownEC = "Unknown elliptic curve";
    public static final String SUnknownField = "Unknown elliptic curve field";
    /**
     * The Int and Str variants share one sentence and differ only in the placeholder, %d for a
     * numeric algorithm and %s for a textual one; the caller picks the variant that matches its
     * argument type.
     */
    public static final String SUnsupportedAlgorithmInt = "Unsupported algorithm (%d)";
    public static final String SUnsupportedAlgorithmStr = "Unsupported algorithm (%s)";

    public static final String SUnsupportedCryptoProvider = "Unsupported crypto provider";
    public static final String SUnsupportedEncryptionType = "Encryption type";
    public static final String SUnsupportedFeature = "Unsupported feature";
    /**
     * Numeric-only counterpart of the algorithm messages; no %s variant for hash algorithms exists
     * among these constants.
     */
    public static final String SUnsupportedHashAlgorithmInt = "Unsupported hash algorithm (%d)";
    public static final String SUnsupportedKeyMaterial = "Unsupported key material";
    public static final String SUnsupportedOperation = "Unsupported operation";
    /**
     * Both property templates take one %s: the first names the property, the second gives the
     * value.
     */
    public static final String SUnsupportedPropertyStr = "Unsupported property (%s)";
    public static final String SUnsupportedPropertyValue = "Unsupported property value (%s)";
    public static final String SUnsupportedPublicKeyFormat = "Unsupported public key format";

}
