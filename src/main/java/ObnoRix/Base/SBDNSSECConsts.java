/*
 * Numeric constants and message templates for the DNS and DNSSEC code: algorithm and digest
 * numbers as signed bytes, result, verification and error codes as signed 16-bit values in
 * contiguous ranges, and format strings for the errors. SBDNSSEC and SBDNSSECTypes use several
 * verification codes as unsigned int literals (value + 65536), so a code here and its literal
 * there must change together.
 */
package ObnoRix.Base;

public final class SBDNSSECConsts {
	public static final byte SB_DNS_ALGORITHM_RSAMD5 = 1;

	public static final byte SB_DNS_ALGORITHM_DH = 2;

	public static final byte SB_DNS_ALGORITHM_DSASHA1 = 3;

	public static final byte SB_DNS_ALGORITHM_ECC = 4;

	public static final byte SB_DNS_ALGORITHM_RSASHA1 = 5;

	public static final byte SB_DNS_ALGORITHM_DSA_NSEC3_SHA1 = 6;

	public static final byte SB_DNS_ALGORITHM_RSASHA1_NSEC3_SHA1 = 7;

	public static final byte SB_DNS_ALGORITHM_RSASHA256 = 8;

	public static final byte SB_DNS_ALGORITHM_RSASHA512 = 10;

	/**
	 * Algorithm numbers above 127 do not fit a signed byte and are stored negative. Masking with
	 * 255 recovers them, so -4, -3 and -2 read as 252, 253 and 254.
	 */
	public static final byte SB_DNS_ALGORITHM_INDIRECT = -4;

	public static final byte SB_DNS_ALGORITHM_PRIVATEDNS = -3;

	public static final byte SB_DNS_ALGORITHM_PRIVATEOID = -2;

	public static final byte SB_DNS_DIGEST_SHA1 = 1;

	public static final byte SB_DNS_DIGEST_SHA256 = 2;

	/**
	 * Result codes run from SB_DNS_RESULT_FIRST to SB_DNS_RESULT_LAST, -22784 to -22781, which
	 * read as 42752 to 42755 unsigned. The verification range -22768 to -22754 reads as 42768 to
	 * 42782, with 0 meaning success outside both ranges.
	 */
	public static final short SB_DNS_CODE_BASE = -22784;

	public static final short SB_DNS_RESULT_FIRST = -22784;

	public static final short SB_DNS_RESULT_LAST = -22781;

	public static final short SB_DNS_VERIFY_FIRST = -22768;

	public static final short SB_DNS_VERIFY_LAST = -22754;

	public static final byte SB_DNS_RESULT_SUCCESS = 0;

	public static final byte SB_DNS_VERIFY_SUCCESS = 0;

	/**
	 * The four result codes fill their range exactly but are not declared in numeric order: name
	 * not found is -22784, info not found -22783, server failure -22782 and timeout -22781.
	 */
	public static final short SB_DNS_RESULT_NAME_NOT_FOUND = -22784;

	public static final short SB_DNS_RESULT_TIMEOUT = -22781;

	public static final short SB_DNS_RESULT_SERVER_FAILURE = -22782;

	public static final short SB_DNS_RESULT_INFO_NOT_FOUND = -22783;

	public static final short SB_DNS_VERIFY_NO_SIGNED_RECORDS = -22767;

	public static final short SB_DNS_VERIFY_SIGNATURE_EXPIRED = -22765;

	public static final short SB_DNS_VERIFY_UNKNOWN_ALGORITHM = -22763;

	public static final short SB_DNS_VERIFY_SIGNATURE_NOT_YET_VALID = -22764;

	public static final short SB_DNS_VERIFY_INVALID_SIGNER = -22766;

	/**
	 * Unsigned forms used elsewhere: invalid signature 42776, invalid key 42775 and failed 42777
	 * in verificationResults, and insecure, indeterminate and bogus 42780, 42781 and 42782 in
	 * vCodeToStatus and statusToVCode.
	 */
	public static final short SB_DNS_VERIFY_INVALID_SIGNATURE = -22760;

	public static final short SB_DNS_VERIFY_NO_SIGNATURE = -22768;

	public static final short SB_DNS_VERIFY_BOGUS = -22754;

	public static final short SB_DNS_VERIFY_FAILED = -22759;

	public static final short SB_DNS_VERIFY_NO_KEY = -22762;

	public static final short SB_DNS_VERIFY_INDETERMINATE = -22755;

	public static final short SB_DNS_VERIFY_INVALID_KEY = -22761;

	public static final short SB_DNS_VERIFY_INSECURE = -22756;

	public static final short SB_DNS_VERIFY_NOT_CHECKED = -22758;

	public static final short SB_DNS_VERIFY_TIMEOUT = -22757;

	/**
	 * SB_DNS_INVALID_INDEX, -22728, sits inside the block that starts at SB_DNS_ERROR_BASE
	 * (-22736) and runs to -22719, between the IPv6 data size and WKS codes.
	 */
	public static final short SB_DNS_INVALID_INDEX = -22728;

	public static final short SB_DNS_ERROR_BASE = -22736;

	public static final short SB_DNS_OUT_OF_BUFFER = -22736;

	public static final short SB_DNS_INVALID_MESSAGE_SIZE = -22735;

	public static final short SB_DNS_INVALID_RESOURCE_TYPE = -22734;

	public static final short SB_DNS_INVALID_OPERATION_CODE = -22733;

	public static final short SB_DNS_INVALID_RESPONSE_CODE = -22732;

	public static final short SB_DNS_UNKNOWN_QUESTION_CLASS = -22731;

	public static final short SB_DNS_INVALID_IPv4_DATA_SIZE = -22730;

	public static final short SB_DNS_INVALID_IPv6_DATA_SIZE = -22729;

	public static final short SB_DNS_INVALID_WKS_DATA_SIZE = -22727;

	public static final short SB_DNS_INVALID_PUBLIC_KEY_DATA_SIZE = -22726;

	public static final short SB_DNS_INVALID_SIGNATURE_DATA_SIZE = -22725;

	public static final short SB_DNS_INVALID_DELEGATION_SIGNER_DATA_SIZE = -22724;

	public static final short SB_DNS_INVALID_IPv4_ADDRESS = -22720;

	public static final short SB_DNS_INVALID_IPv6_ADDRESS = -22719;

	public static final short SB_DNS_NO_RESOURCE_DATA = -22721;

	public static final short SB_DNS_SIGNATURE_NOT_FOUND = -22722;

	public static final short SB_DNS_INVALID_SERVICE_LOCATION_FORMAT = -22723;

	/**
	 * These three codes lie outside the -22736 to -22719 block, at -22704 to -22702.
	 */
	public static final short SB_DNS_ERROR_SECURITY_FAILURE = -22702;

	public static final short SB_DNS_ERROR_TIMEOUT = -22703;

	public static final short SB_DNS_ERROR_UNASSIGNED_HANDLER = -22704;

	public static final String SDNSErrorSocketError = "Socket error";

	public static final String SDNSErrorSocketTimeout = "Socket timed out";

	/**
	 * Arguments must be passed in placeholder order; here the offset comes first, then the buffer
	 * size.
	 */
	public static final String SDNSErrorOutOfBuffer = "Out of buffer. Offset: %d. Buffer size: %d";

	public static final String SDNSErrorInvalidMessageSize = "Invalid DNS message size: %d (expected at least 12 bytes)";

	public static final String SDNSErrorUnknownQuestionClass = "Unknown question class: %d (0x%0:.4x)";

	public static final String SDNSErrorInvalidOperationCode = "Invalid operation code";

	public static final String SDNSErrorInvalidResponseCode = "Invalid response code";

	public static final String SDNSErrorInvalidResourceType = "Invalid resource type";

	public static final String SDNSErrorInvalidIPv4DataSize = "Invalid IPv4 (A) record data size: %d (expected 4 bytes)";

	public static final String SDNSErrorInvalidIPv6DataSize = "Invalid IPv6 (AAAA) record data size: %d (expected 16 bytes)";

	public static final String SDNSErrorInvalidWKSDataSize = "Invalid Well-Known-Service (WKS) record data size: %d (expected at least 5 bytes)";

	public static final String SDNSErrorInvalidPublicKeyDataSize = "Invalid Public Key (DNSKEY) record data size: %d (expected at least 4 bytes)";

	public static final String SDNSErrorInvalidDelegationSignerDataSize = "Invalid Delegation Signer (DS) record data size: %d (expected at least 4 bytes)";

	public static final String SDNSErrorInvalidSignatureDataSize = "Invalid Signature (RRSIG) record data size: %d (expected at least 19 bytes)";

	public static final String SDNSErrorInvalidIPv4Address = "Invalid IPv4 address: %s";

	public static final String SDNSErrorInvalidIPv6Address = "Invalid IPv6 address or unsupported format: %s";

	public static final String SDNSErrorNoResourceData = "No resource data to store into the stream";

	public static final String SDNSErrorSignatureNotFound = "The signature not found in the message";

	public static final String SDNSErrorInvalidServiceLocationFormat = "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)";

	public static final String SDNSErrorNoServers = "DNS server(s) not specified";

	public static final String SDNSErrorTimeout = "Timeout occured while resolving a host name";

	public static final String SDNSErrorSecurityFailure = "Host name was resolved with unacceptable security status: %s";

	public static final String SDNSErrorUnassignedHandler = "DNS key validation handler is not assigned. Please handle the OnDNSKeyValidate event and implement proper key validation code there.";

	/**
	 * The same text appears as inline literals in SBDNSSEC.vCodeToStatus and statusToVCode, which
	 * do not read these constants, so a wording change must be made in both places.
	 */
	public static final String SDNSErrorInvalidVerificationCode = "Invalid verification code: %d";

	public static final String SDNSErrorInvalidSecurityStatus = "Invalid security status: %s";

	public static final String SDNSErrorVerifyFailure = "Internal error while verifying signatures";

	public static final String SDNSErrorInvalidIndex = "Invalid index value: %d";
}
