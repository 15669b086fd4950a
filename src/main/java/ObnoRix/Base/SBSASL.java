/*
 * Maps SASL mechanism names to client objects and holds the constants this layer shares: mechanism
 * names, numeric error codes, message format strings and DIGEST-MD5 keyword strings. A single name
 * is upper-cased and compared against four supported names. A list is scanned in order, and the
 * first name that yields a client wins. Unsupported names and null or empty lists give null, so
 * callers must check the result.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

final public class SBSASL  {
	final public static String SB_SASL_MECHANISM_ANONYMOUS = "ANONYMOUS";
	final public static String SB_SASL_MECHANISM_CRAM_MD5 = "CRAM-MD5";
	final public static String SB_SASL_MECHANISM_DIGEST_MD5 = "DIGEST-MD5";
	final public static String SB_SASL_MECHANISM_EXTERNAL = "EXTERNAL";
	final public static String SB_SASL_MECHANISM_GSSAPI = "GSSAPI";
	final public static String SB_SASL_MECHANISM_LOGIN = "LOGIN";
	final public static String SB_SASL_MECHANISM_NTLM = "NTLM";
	final public static String SB_SASL_MECHANISM_PLAIN = "PLAIN";
	
	/**
	 * Error codes count up from this negative base, so the five below run from -17839 to -17835
	 * and all fit in a short; the next free value is base + 6.
	 */
	final public static short SB_SASL_ERROR_BASE = (short)-17840;
	final public static short SB_SASL_CRAM_ERROR_EMPTY_CHALLENGE = (short)(SB_SASL_ERROR_BASE + 1);
	final public static short SB_SASL_CRAM_ERROR_INVALID_CHALLENGE = (short)(SB_SASL_ERROR_BASE + 2);
	final public static short SB_SASL_DIGEST_ERROR_INVALID_CHALLENGE = (short)(SB_SASL_ERROR_BASE + 3);
	final public static short SB_SASL_DIGEST_ERROR_INVALID_REALM = (short)(SB_SASL_ERROR_BASE + 4);
	final public static short SB_SASL_DIGEST_ERROR_PARAMETER_NOT_SPECIFIED = (short)(SB_SASL_ERROR_BASE + 5);
	
	/**
	 * Messages containing %s expect one string argument, such as the offending parameter or name;
	 * the others take no argument.
	 */
	static final String SDigestMD5NoRequiredParameter = "Required parameter not specified: %s";
	static final String SDigestMD5RealmError = "Server not contain user specified realm";
	static final String SDigestMD5InvalidServerParameter = "Invalid server parameter: %s";
	static final String SDuplicateName = "Duplicate name: %s";
	static final String SRepeatedQuotation = "Repeated quotations not allowed";
	static final String SEmptyValueName = "Value name cannot be empty";
	static final String SInvalidChallenge = "Server challenge is invalid";
	static final String SEmptyChallenge = "Server challenge cannot be empty";
	
	/**
	 * DIGEST-MD5 keyword values are lower-case, unlike the upper-case mechanism names above.
	 */
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH = "auth";
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH_CONF = "auth-conf";
	final static String SB_SASL_DIGEST_MD5_QOP_AUTH_INT = "auth-int";

	final static String SB_SASL_DIGEST_MD5_CIPHER_DES = "des";
	final static String SB_SASL_DIGEST_MD5_CIPHER_3DES = "3des";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4 = "rc4";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4_40 = "rc4-40";
	final static String SB_SASL_DIGEST_MD5_CIPHER_RC4_56 = "rc4-56";

	final static String SB_SASL_DIGEST_MD5_CHARSET_UTF8 = "utf-8";
	final static String SB_SASL_DIGEST_MD5_ALGORITHM_MD5_SESS = "md5-sess";

	final static String SB_SASL_DIGEST_MD5_USERNAME = "username";
	final static String SB_SASL_DIGEST_MD5_PASSWORD = "password";
	final static String SB_SASL_DIGEST_MD5_AUTHZID = "authzid";
	final static String SB_SASL_DIGEST_MD5_REALM = "realm";
	final static String SB_SASL_DIGEST_MD5_NONCE = "nonce";
	final static String SB_SASL_DIGEST_MD5_DIGEST_URI = "digest-uri";
	final static String SB_SASL_DIGEST_MD5_HOST = "host";
	final static String SB_SASL_DIGEST_MD5_SERV_TYPE = "serv-type";
	final static String SB_SASL_DIGEST_MD5_MAXBUF = "maxbuf";
	final static String SB_SASL_DIGEST_MD5_NC = "nc";
	final static String SB_SASL_DIGEST_MD5_CNONCE = "cnonce";
	final static String SB_SASL_DIGEST_MD5_QOP = "qop";
	final static String SB_SASL_DIGEST_MD5_CHARSET = "charset";
	final static String SB_SASL_DIGEST_MD5_CIPHER = "cipher";
	final static String SB_SASL_DIGEST_MD5_RESPONSE_AUTH = "rspauth";
	final static String SB_SASL_DIGEST_MD5_SERV_NAME = "serv-name";
	final static String SB_SASL_DIGEST_MD5_ALGORITHM = "algorithm";
	final static String SB_SASL_DIGEST_MD5_STALE = "stale";
	final static String SB_SASL_DIGEST_MD5_AUTH_PARAM = "auth-param";
	final static String SB_SASL_DIGEST_MD5_RESPONSE = "response";


	/**
	 * The name is upper-cased first, so matching ignores case: "plain" and "Plain" both give a
	 * TElSASLPlainClient. Only PLAIN, LOGIN, CRAM-MD5 and DIGEST-MD5 produce a client. ANONYMOUS,
	 * EXTERNAL, GSSAPI, NTLM and unknown names return null. Each call builds a new client.
	 */
	final public static TElSASLClient createSASLClient(String Mechanism) {
		TElSASLClient result = null;
		String Mech = SBStrUtils.upperCase(Mechanism);
		// The comparison helper yields 0 for equal strings, hence the == 0 tests.
		if ( system.fpc_unicodestr_compare_equal(Mech, SB_SASL_MECHANISM_PLAIN) ==  0) {
			result = new TElSASLPlainClient();
		} else if ( system.fpc_unicodestr_compare_equal(Mech, SB_SASL_MECHANISM_LOGIN) ==  0) {
			result = new TElSASLLoginClient();
		} else if ( system.fpc_unicodestr_compare_equal(Mech, SB_SASL_MECHANISM_CRAM_MD5) ==  0) {
			result = new TElSASLCRAMMD5Client();
		} else if ( system.fpc_unicodestr_compare_equal(Mech, SB_SASL_MECHANISM_DIGEST_MD5) ==  0) {
			result = new TElSASLDigestMD5Client();
		}
		return result;
	}

	/**
	 * Array order sets priority: {"GSSAPI", "login", "PLAIN"} skips GSSAPI and returns a LOGIN
	 * client without looking further. An array with no supported name gives null.
	 */
	final public static TElSASLClient createSASLClient(String[] Mechanisms) {
		TElSASLClient result = null;
		int I = 0;
		// A null array counts as length 0, which makes to__ -1 and skips the loop.
		int to__ = (Mechanisms!=null?(Mechanisms.length):0) - 1;

		if (! (to__<0) )
			for ( I  = 0; I <= to__; I ++ )
			{
				result = createSASLClient(Mechanisms[I]);
				if (result != null)
					break;
			}
		return result;
	}

}
