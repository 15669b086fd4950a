/*
 * PKCS#8 error codes and their messages. raisePKCS8Error turns a code into an EElPKCS8Error,
 * except for SB_PKCS8_ERROR_OK, for which it returns normally, so callers can pass any result code
 * straight to it.
 */
package ObnoRix.Base;

public final class SBPKCS8
{

	/**
	 * Zero means success, and the failure codes run consecutively from 0x2301 to 0x2309.
	 */
	public final static int SB_PKCS8_ERROR_OK = 0x00000000;
	public final static int SB_PKCS8_ERROR_INVALID_ASN_DATA = 0x00002301;
	public final static int SB_PKCS8_ERROR_INVALID_FORMAT = 0x00002302;
	public final static int SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM = 0x00002303;
	public final static int SB_PKCS8_ERROR_INVALID_PASSWORD = 0x00002304;
	public final static int SB_PKCS8_ERROR_INVALID_VERSION = 0x00002305;
	public final static int SB_PKCS8_ERROR_INVALID_PARAMETER = 0x00002306;
	public final static int SB_PKCS8_ERROR_UNKNOWN = 0x00002307;
	public final static int SB_PKCS8_ERROR_BUFFER_TOO_SMALL = 0x00002308;
	public final static int SB_PKCS8_ERROR_NO_PRIVATE_KEY = 0x00002309;
	
    static final String sPKCS8Error = "PKCS8 error";
	static final String sInvalidASNData = "Invalid ASN.1 sequence";
	static final String sInvalidFormat = "Invalid format";
	static final String sUnsupportedAlgorithm = "Unsupported algorithm";
	static final String sInvalidPassword = "Invalid password";
	static final String sInvalidVersion = "Invalid version";
	static final String sInvalidParameter = "Invalid internal parameters";
	static final String sUnknown = "Unknown error";
	static final String sBufferTooSmall = "Buffer too small";
	
    /**
     * Each code that has a case gets its fixed message. Any other code, including
     * SB_PKCS8_ERROR_NO_PRIVATE_KEY, falls to default. For example, 0x2309 gives the message
     * "PKCS8 error#8969".
     */
    public static void raisePKCS8Error( int ErrorCode )
        throws EElPKCS8Error
    {
        switch ( ErrorCode )
        {
            case (int)SB_PKCS8_ERROR_OK:
                return;
            // The position of default among the labels does not affect matching, because Java
            // takes default only when no case label equals the code.
            default:
                throw new EElPKCS8Error( "PKCS8 error" + "#" + Integer.valueOf(ErrorCode).toString() );
            case (int)SB_PKCS8_ERROR_INVALID_ASN_DATA:
                throw new EElPKCS8Error( sInvalidASNData );
            case (int)SB_PKCS8_ERROR_INVALID_FORMAT:
                throw new EElPKCS8Error( sInvalidFormat );
            case (int)SB_PKCS8_ERROR_UNSUPPORTED_ALGORITHM:
                throw new EElPKCS8Error( sUnsupportedAlgorithm );
            case (int)SB_PKCS8_ERROR_INVALID_PASSWORD:
                throw new EElPKCS8Error( sInvalidPassword );
            case (int)SB_PKCS8_ERROR_INVALID_VERSION:
                throw new EElPKCS8Error( sInvalidVersion );
            case (int)SB_PKCS8_ERROR_INVALID_PARAMETER:
                throw new EElPKCS8Error( sInvalidParameter );
            case (int)SB_PKCS8_ERROR_UNKNOWN:
                throw new EElPKCS8Error( sUnknown );
            case (int)SB_PKCS8_ERROR_BUFFER_TOO_SMALL:
                throw new EElPKCS8Error( sBufferTooSmall );
        }
    }

    public SBPKCS8()
    {
        super();
    }

}
