/*
 * Constants naming the Windows and Android keystore types, the SunMSCAPI provider class, and
 * messages for system certificate store errors.
 */
package ObnoRix.Base;

public final class SBJavaCertStorage
{

/**
 * "Windows-MY"
 */
static final String MY_STR = "Windows-MY";

/**
 * "Windows-ROOT"
 */
static final String ROOT_STR = "Windows-ROOT";

/**
 * "sun.security.mscapi.SunMSCAPI"
 */
static final String SUN_STR = "sun.security.mscapi.SunMSCAPI";

/**
 * "AndroidKeyStore"
 */
static final String ANDROID_STR = "AndroidKeyStore";
static final String SUnknownStoreName = "Unknown system store name";

static final String SAPI18Required = "At least Android API 18 is required for KeyStore support";
}
