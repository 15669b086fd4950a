/*
 * Socket-layer constants plus small DNS helpers. The constants are protocol and state codes, error
 * codes and message strings. The helpers resolve a host name, build a DNS resolver from settings,
 * and turn a lookup result and security status into a boolean or an exception. Helpers that call
 * APIs with checked exceptions catch every Throwable and pass it to rethrow, which throws the same
 * object unchanged.
 */
package ObnoRix.Base;

import java.net.InetAddress;

import org.freepascal.rtl.TObject;

final public class SBSocket  {
	public static final Object INVALID_SOCKET = null;
	public static final byte SOCKET_ERROR = (byte)-1;
	public static final byte elSocks4 = (byte)0;
	public static final byte elSocks5 = (byte)1;
	static final byte SD_RECEIVE = (byte)0x00;
	static final byte SD_SEND = (byte)0x01;
	static final byte SD_BOTH = (byte)0x02;
	static final short DEF_BUFFER_SIZE = (short)(16 * 1024);
	public final static byte bpFlexible = (byte)0;
	public final static byte bpStrict = (byte)1;
	public final static byte wtaNoAuthentication = (byte)0;
	public final static byte wtaBasic = (byte)1;
	public final static byte wtaDigest = (byte)2;
	public final static byte wtaNTLM = (byte)3;
	public final static byte saNoAuthentication = (byte)0;
	public final static byte saUsercode = (byte)1;

	public final static int istStream = 0;
	public final static int istDatagram = 1;

	public final static int issNotASocket = 0;
	public final static int issInitializing = 1;
	public final static int issInitialized = 2;
	public final static int issBound = 3;
	public final static int issConnected = 4;
	public final static int issListening = 5;
	public final static int issConnecting = 6;


	final static String sOperationFailed = "Operation failed";
	final static String sInvalidSocketType = "Invalid socket type %d in %s";
	final static String sWrongSocketState = "Wrong socket state %d in %s";
	final static String sInvalidAddress = "Invalid address";
	final static String sWinsockInitFailed = "Winsock initialization failed";
	final static String sNotASocket = "Not a socket";
	final static String sAcceptFailed = "Accept failed";
	final static String sSocksNegotiationFailed = "Socks negotiation failed";
	final static String sAddressFamilyMismatch = "Socket handle is IPv6 and could not be used with IPv4 address";
	final static String sDefaultUserAgent = "User-agent: ObnoRix";
	final static String sTimeout = "Timeout";
	final static String sSocketNotConnected = "Socket not connected";
	final static String sInternalError = "Internal error";
	/**
	 * The SB_SOCKET_ERROR_CODE_* names alias these Windows Sockets error numbers one for one.
	 */
	public static final short WSAEWOULDBLOCK = (short)10035;
	public static final short WSAEINPROGRESS = (short)10036;
	public static final short WSAEADDRINUSE = (short)10048;
	public static final short WSAECONNRESET = (short)10054;
	public static final short WSAEISCONN = (short)10056;
	public static final short WSAESHUTDOWN = (short)10058;
	public static final short WSAETIMEDOUT = (short)10060;
	public static final short SB_SOCKET_ERROR_CODE_WOULDBLOCK = WSAEWOULDBLOCK;
	public static final short SB_SOCKET_ERROR_CODE_INPROGRESS = WSAEINPROGRESS;
	public static final short SB_SOCKET_ERROR_CODE_ADDRINUSE = WSAEADDRINUSE;
	public static final short SB_SOCKET_ERROR_CODE_CONNRESET = WSAECONNRESET;
	public static final short SB_SOCKET_ERROR_CODE_ISCONN = WSAEISCONN;
	public static final short SB_SOCKET_ERROR_CODE_SHUTDOWN = WSAESHUTDOWN;
	public static final short SB_SOCKET_ERROR_CODE_TIMEDOUT = WSAETIMEDOUT;
	public static final short ERROR_SOCKET_PROTOCOL_ERROR_FLAG = (short)0x0800;
	/**
	 * Each library code is facility + protocol-error flag + index: 0x17000 + 0x0800 + 1 = 0x17801
	 * (96257) for the first, up to 0x1780E for SB_SOCKET_ERROR_TIMEOUT.
	 */
	public static final int ERROR_FACILITY_SOCKET = (int)(0x17000);
	public static final int SB_SOCKET_ERROR_WINSOCK_INIT_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 1; // Winsock operation failed during initialization
	public static final int SB_SOCKET_ERROR_WRONG_SOCKET_STATE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 2; // Socket operation is not allowed while it's in current state
	public static final int SB_SOCKET_ERROR_NOT_A_SOCKET = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 3; // Specified stub object does not represent a valid socket
	public static final int SB_SOCKET_ERROR_INVALID_ADDRESS = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 4; // Invalid address used
	public static final int SB_SOCKET_ERROR_ACCEPT_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 5; // Accept() blocking call failed
	public static final int SB_SOCKET_ERROR_ADDRESS_FAMILY_MISMATCH = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 6; // Specified socket handle represents an IPv6 socket and is incompatible with an IPv4 address
	public static final int SB_SOCKET_ERROR_INVALID_SOCKET_TYPE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 7; // An attempt to use socket with the wrong transport protocol type
	public static final int SB_SOCKET_ERROR_SOCKS_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 8; // Failed to negotiate SOCKS connection
	public static final int SB_SOCKET_ERROR_SOCKS_AUTH_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 9; // Failed to authenticate on a SOCKS5 server
	public static final int SB_SOCKET_ERROR_SOCKS_FAILED_TO_RESOLVE_DESTINATION_ADDRESS = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 10; // Failed to resolve host name on a SOCKS proxy
	public static final int SB_SOCKET_ERROR_DNS_SECURITY_FAILURE = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 11; // Security check failed while performing a DNS query in a secure mode
	public static final int SB_SOCKET_ERROR_DNS_TIMEOUT = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 12; // Operation timed out while performing a DNS query in a secure mode
	public static final int SB_SOCKET_ERROR_WEBTUNNEL_NEGOTIATION_FAILED = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 13; // Failed to negotiate Web tunnel connection
	public static final int SB_SOCKET_ERROR_TIMEOUT = ERROR_FACILITY_SOCKET + ERROR_SOCKET_PROTOCOL_ERROR_FLAG + 14; // A socket operation's time has elapsed

	/**
	 * getByName accepts a host name or an address literal; a failed lookup leaves as its original
	 * UnknownHostException.
	 */
	final static InetAddress resolveHostName(String HostName, boolean UseIPv6) {
		try {
			return InetAddress.getByName(HostName);
		} catch (Throwable systemInternal) {
			// rethrow always throws; its return type only lets the line read as throw, so the
			// compiler knows the method cannot fall through.
			throw rethrow(systemInternal);
		}
	}
	
	/**
	 * Decided by address length alone: 16 bytes gives true, and a 4-byte IPv4 address gives false.
	 */
	final public static boolean isIPv6Address(InetAddress inetAddress) {
		boolean result = false;
		byte[] addrBytes = inetAddress.getAddress();
		if ((addrBytes!=null?(addrBytes.length):0) != 16)
			return result;
		result = true;
		return result;
	}

	/**
	 * Numeric settings are masked to 16 bits before the short cast, so 53 stays 53 while 65535 is
	 * stored as -1 with the same bit pattern.
	 */
	final static TElDNSResolver createResolver(TElDNSSettings Settings) {
		try {
			TElDNSResolver result  = new TElDNSResolver();
			result.setPort((short)(Settings.getPort() & 0xFFFF));
			result.getServers().assign(Settings.getServers());
			result.setQueryTimeout((short)(Settings.getQueryTimeout() & 0xFFFF));
			result.setTotalTimeout((short)(Settings.getTotalTimeout() & 0xFFFF));
			result.setUseIPv6(Settings.getUseIPv6());
			result.setUseSecurity(Settings.getUseSecurity());
			// The handler is named by method name and parameter classes; "[Z" is the JVM name of
			// boolean[]. A signature change on the settings handler must be mirrored here, and
			// Class.forName's checked exception goes out through rethrow.
			result.setOnKeyNeeded(new TSBDNSKeyNeededEvent(Settings, "handleKeyNeeded", 
					new Class[]{TObject.class, String.class, short.class, byte.class, 
					Class.forName("[LObnoRix.Base.TElDNSPublicKeyRecord;"), Class.forName("[Z")}));
			result.setOnKeyValidate(new TSBDNSKeyValidateEvent(Settings, "handleKeyValidate",
					new Class[]{TObject.class, TElDNSPublicKeyRecord.class, Class.forName("[Z")}));
			return result;
		} catch (Throwable systemInternal) {
			throw rethrow(systemInternal);
		}
	}

	/**
	 * Order matters: 42755 raises the timeout error first. Next, with UseSecurity on and a result
	 * other than 42754, a status sharing no bit with AllowedStatuses throws, even for result 0.
	 * Example: allowed 0x03 and status 0x04 give 0 and throw. Status 0x02 passes, and result 0
	 * returns true.
	 */
	final static boolean checkLookupResult(boolean UseSecurity, byte AllowedStatuses, int LookupResult, byte SecurityStatus) {
		try {
			boolean result = false;

			if (LookupResult == 42755) {
				throw new EElDNSSECTimeoutError();
			}

			if (UseSecurity && (LookupResult != 42754) && ((short)(AllowedStatuses & 0xFF & SecurityStatus & 0xFF) ==  0)) {
				throw new EElDNSSECSecurityFailureError((byte)(SecurityStatus & 0xFF));
			} else if (LookupResult == 0) {
				result = true;
			}	else {
				result = false;
			}

			return result;
		} catch (Throwable systemInternal) {
			throw rethrow(systemInternal);
		}
	}

	/**
	 * Reads four bytes from the start of the address through getUInt32 and keeps the low 32 bits
	 * as an int.
	 */
	final static int addressToInt(InetAddress inetAddress) {
		return (int)(SBUtils.getUInt32(SBUtils.jByteArrayToByteArray(inetAddress.getAddress()), 0) & 0xFFFFFFFF);
	}
	
	
	/**
	 * The cast to T is unchecked and erased, so any Throwable, checked or not, is thrown as is
	 * with its stack trace.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
		throw (T)exception;
	}

}
