/*
 * Holds the OAuth 2.0 wire names, error texts, numeric error codes and small string helpers shared
 * by code in this package; every field is a static final constant, so nothing is kept between
 * calls. getFragmentFromURL and getQueryFromURL each run SBStrUtils.parseURL and keep a single
 * output. getQueryParam and getHeaderParam find a name=value pair by case-insensitive search, and
 * both treat positions as 1-based, with values below 1 meaning not found. getHeaderByName and
 * setHeaderByName read and write "Name: value" lines in a TElStringList, and addParam appends
 * name=value pairs to a query or form body.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Final and made only of static members, so everything is reached through the class name.
 */
public final class SBOAuth2 
{
	/**
	 * Media type for form bodies, whose name=value pairs joined by '&' are the format addParam
	 * builds.
	 */
	final static String CUrlEncoded = "application/x-www-form-urlencoded";

    /**
     * OAuth 2.0 field names and fixed values. Some share text: CCode and CResponseTypeCode are
     * both "code", CPassword and CGrantTypePassword are both "password", and CRefreshToken and
     * CGrantTypeRefreshToken are both "refresh_token". They stay separate by role, one naming a
     * field and the other a value.
     */
    final static String CResponseType = "response_type";
    final static String CResponseTypeToken = "token";
    final static String CResponseTypeCode = "code";
    final static String CGrantType = "grant_type";
    final static String CGrantTypeAuthorizationCode = "authorization_code";
    final static String CGrantTypeClientCredentials = "client_credentials";
    final static String CGrantTypePassword = "password";
    final static String CGrantTypeRefreshToken = "refresh_token";
    final static String CRedirectUri = "redirect_uri";
    final static String CCode = "code";
    final static String CClientId = "client_id";
    final static String CClientSecret = "client_secret";
    final static String CRefreshToken = "refresh_token";
    final static String CAccessToken = "access_token";
    final static String CTokenType = "token_type";
    final static String CExpiresIn = "expires_in";
    final static String CUserName = "username";
    final static String CPassword = "password";
    final static String CScope = "scope";
    final static String CState = "state";
    
    /**
     * Field names of an OAuth 2.0 error response.
     */
    final static String CError = "error";
    final static String CErrorDescription = "error_description";
    final static String CErrorUri = "error_uri";

    final static String CErrorInvalidRequest = "invalid_request";
    final static String CErrorUnauthorizedClient = "unauthorized_client";
    final static String CErrorAccessDenied = "access_denied";
    final static String CErrorUnsupportedResponseType = "unsupported_response_type";
    final static String CErrorInvalidScope = "invalid_scope";
    final static String CErrorServerFailure = "server_error";
    final static String CErrorTemporaryUnavailable = "temporarily_unavailable";
    final static String CErrorInvalidClient = "invalid_client";
    final static String CErrorInvalidGrant = "invalid_grant";
    final static String CErrorUnsupportedGrantType = "unsupported_grant_type";
    
    /**
     * Header names fit the Name argument of getHeaderByName and setHeaderByName, which take the
     * bare name without the colon.
     */
    final static String CAuthorization = "Authorization";
    final static String CAuthorizationBasic = "Basic";
    final static String CAuthorizationBearer = "Bearer";
    final static String CContentType = "Content-Type";
    final static String CContentLength = "Content-Length";
    final static String CTextJavaScript = "text/javascript";
    final static String CApplicationJson = "application/json";
    final static String CApplicationJavaScript = "application/javascript";
    final static String CApplicationJs = "application/js";
    final static String CApplicationXJavaScript = "application/x-javascript";
    final static String CLocation = "Location";
    final static String CCharset = "charset";
    final static String CUTF8 = "utf-8";


    /**
     * Format arguments must follow the placeholders: a string and two integers for bind and
     * listen, one integer for accept, receive and send.
     */
    final static String SRedirectReceiverCannotBind = "Redirect receiver cannot bind to %s:%d. Error: %d";
    final static String SRedirectReceiverCannotListen = "Redirect receiver cannot listen on %s:%d. Error: %d";
    final static String SRedirectReceiverCannotAccept = "Redirect receiver cannot accept incoming connection. Error: %d";
    final static String SRedirectReceiverCannotReceive = "Redirect receiver cannot receive data. Error: %d";
    final static String SRedirectReceiverCannotSend = "Redirect receiver cannot sent the response page. Error: %d";

    /**
     * STooLongHeaderLine takes the byte limit; SInvalidHttpCode takes the received code first and
     * the expected code second.
     */
    final static String SIncompleteHttpHeader = "Incomplete HTTP header received";
    final static String STooLongHeaderLine = "Too long HTTP header line received. Maximum allowed length is %d bytes";
    final static String SInvalidHttpCode = "Invalid HTTP response code received (%d) while %d expected";
    final static String SInvalidJsonRoot = "JSON root entity must be an object";

    /**
     * Messages for a JSON value of the wrong type in a token or error response.
     */
    final static String SInvalidAccessToken = "Invalid access token value type";
    final static String SInvalidRefreshToken = "Invalid refresh token value type";
    final static String SInvalidTokenType = "Invalid token type value type";
    final static String SInvalidExpiresType = "Invalid expires value type";
    final static String SInvalidScope = "Invalid scope value type";
    final static String SInvalidErrorSpecifier = "Invalid error specified value type";
    final static String SInvalidErrorDescription = "Invalid error description value type";
    final static String SInvalidErrorUri = "Invalid error URI value type";

    final static String SInvalidContentType = "Invalid response content type: %s";

    /**
     * Messages for a required item that is absent from a response.
     */
    final static String SNoAccessToken = "No access token returned by authorization server";
    final static String SNoRefreshToken = "No refresh token returned by authorization server";
    final static String SNoTokenType = "No token type returned by authorization server";
    final static String SNoErrorSpecifier = "No error specifier received";
    final static String SNoContentTypeField = "No Content-Type field in the response";
    final static String SNoLocationField = "No Location field in the response";
    final static String SNoQueryOrFragmentUrlPart = "No authorization result data";

    final static String SNoContentType = "No content type specified in the response header";

    final static String SInvalidResponseFormat = "Invalid OAuth response format: %s";

    final static String SInvalidStateParameter = "Invalid state parameter value";

    /**
     * Takes three strings, each ended by CRLF, so the formatted message spans three lines.
     */
    final static String SServerError = "Server reports: %s\r\nDescription: %s\r\nURI: %s\r\n";

    final static String SErrorInvalidRequest = "Invalid Request";
    final static String SErrorUnauthorizedClient = "Unauthorized Client";
    final static String SErrorAccessDenied = "Access Denied";
    final static String SErrorUnsupportedResponseType = "Unsupported Response Type";
    final static String SErrorInvalidScope = "Invalid Scope";
    final static String SErrorServerFailure = "Server Failure";
    final static String SErrorTemporaryUnavailable = "Temporarily Unavailable";
    final static String SErrorInvalidClient = "Invalid Client";
    final static String SErrorInvalidGrant = "Invalid Grant";
    final static String SErrorUnsupportedGrantType = "Unsupported Grant Type";



    /**
     * Client-side codes start at the base, which equals the first code, and rise by one up to
     * 14596.
     */
    public static final short SB_OAUTH2_ERROR_BASE = 14592;
    public static final short SB_OAUTH2_ERROR_INVALID_HTTP_CODE = 14592;
    public static final short SB_OAUTH2_ERROR_INVALID_RESPONSE_FORMAT = 14593;
    public static final short SB_OAUTH2_ERROR_INVALID_STATE_PARAMETER = 14594;
    public static final short SB_OAUTH2_ERROR_NO_CODE_RECEIVED = 14595;
    public static final short SB_OAUTH2_ERROR_NO_REFRESH_TOKEN = 14596;

    /**
     * UNKNOWN equals the base. The ten named codes are not declared in numeric order, but together
     * with UNKNOWN they fill 14576 to 14586 with no gaps, below the client-side base of 14592.
     */
    public static final short SB_OAUTH2_SERVER_ERROR_BASE = 14576;
    public static final short SB_OAUTH2_SERVER_ERROR_UNKNOWN = 14576;
    public static final short SB_OAUTH2_SERVER_ERROR_INVALID_REQUEST = 14580;
    public static final short SB_OAUTH2_SERVER_ERROR_UNAUTH_CLIENT = 14584;
    public static final short SB_OAUTH2_SERVER_ERROR_ACCESS_DENIED = 14577;
    public static final short SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_RESPONSE = 14586;
    public static final short SB_OAUTH2_SERVER_ERROR_INVALID_SCOPE = 14581;
    public static final short SB_OAUTH2_SERVER_ERROR_SERVER_FAILURE = 14582;
    public static final short SB_OAUTH2_SERVER_ERROR_TEMPORARILY = 14583;
    public static final short SB_OAUTH2_SERVER_ERROR_INVALID_CLIENT = 14578;
    public static final short SB_OAUTH2_SERVER_ERROR_INVALID_GRANT = 14579;
    public static final short SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_GRANT = 14585;


	 /**
	  * Converts S to UTF-8 bytes and wraps those bytes back into a String through
	  * SBUtils.stringOfBytes; utf8Decode reverses the two steps.
	  */
	 static final String utf8Encode(String S)
	 {
		 return SBUtils.stringOfBytes(SBStrUtils.strToUTF8(S));
	 }

	 /**
	  * Unwraps the bytes of S and decodes them as UTF-8; callers must handle the declared
	  * EElUnicodeError.
	  */
	 static final String utf8Decode(String S) throws EElUnicodeError
	 {
		 return SBStrUtils.utf8ToStr(SBUtils.bytesOfString(S));
	 }


	/**
	 * Returns the fragment of URL by running parseURL and keeping only that output; every other
	 * part is parsed and discarded. parseURL's EConvertError is passed on to the caller.
	 */
	static final String getFragmentFromURL(String URL)  throws EConvertError
	{
		String Protocol = SBStrUtils.EmptyString;
		String UserName = SBStrUtils.EmptyString;
		String Password = SBStrUtils.EmptyString;
		String Host = SBStrUtils.EmptyString;
		String Path = SBStrUtils.EmptyString;
		String Query = SBStrUtils.EmptyString;
		int Port = 0;
		    // Receives the fragment through the ninth argument of parseURL.
		    String result = SBStrUtils.EmptyString;
			String[] Protocol__1 = new String[1];
			system.fpc_initialize_array_unicodestring(Protocol__1, 0);
			Protocol__1[0] = Protocol;
			String[] UserName__2 = new String[1];
			system.fpc_initialize_array_unicodestring(UserName__2, 0);
			UserName__2[0] = UserName;
			String[] Password__3 = new String[1];
			system.fpc_initialize_array_unicodestring(Password__3, 0);
			Password__3[0] = Password;
			String[] Host__4 = new String[1];
			system.fpc_initialize_array_unicodestring(Host__4, 0);
			Host__4[0] = Host;
		// parseURL hands the port back through a one-element short array, the same way the String
		// slots carry the other parts.
		short[] Port_ref__6 = new short[1]; /* warning: var-parameter emulation */
		Port_ref__6[0] = (short)Port;
			String[] Path__7 = new String[1];
			system.fpc_initialize_array_unicodestring(Path__7, 0);
			Path__7[0] = Path;
			String[] result__8 = new String[1];
			system.fpc_initialize_array_unicodestring(result__8, 0);
			result__8[0] = result;
			String[] Query__9 = new String[1];
			system.fpc_initialize_array_unicodestring(Query__9, 0);
			Query__9[0] = Query;
		// Slot order matters: here the ninth argument yields the result and the tenth the query,
		// while getQueryFromURL keeps the tenth instead.
		SBStrUtils.parseURL(URL, true, Protocol__1, UserName__2, Password__3, Host__4, Port_ref__6, Path__7, result__8, Query__9, "");
		Protocol = Protocol__1[0];
		UserName = UserName__2[0];
		Password = Password__3[0];
		Host = Host__4[0];
		// The mask reads the short as unsigned: port 65535 comes back as -1 and is restored to
		// 65535.
		Port = Port_ref__6[0] & 0xffff;
		Path = Path__7[0];
		result = result__8[0];
		Query = Query__9[0];
		return result;
	}

	/**
	 * Returns the query part of URL; it runs the same parseURL call as getFragmentFromURL but
	 * keeps the tenth output.
	 */
	static final String getQueryFromURL(String URL)  throws EConvertError
	{
		String Protocol = SBStrUtils.EmptyString;
		String UserName = SBStrUtils.EmptyString;
		String Password = SBStrUtils.EmptyString;
		String Host = SBStrUtils.EmptyString;
		String Path = SBStrUtils.EmptyString;
		String Fragment = SBStrUtils.EmptyString;
		int Port = 0;
		    String result = SBStrUtils.EmptyString;
			String[] Protocol__1 = new String[1];
			system.fpc_initialize_array_unicodestring(Protocol__1, 0);
			Protocol__1[0] = Protocol;
			String[] UserName__2 = new String[1];
			system.fpc_initialize_array_unicodestring(UserName__2, 0);
			UserName__2[0] = UserName;
			String[] Password__3 = new String[1];
			system.fpc_initialize_array_unicodestring(Password__3, 0);
			Password__3[0] = Password;
			String[] Host__4 = new String[1];
			system.fpc_initialize_array_unicodestring(Host__4, 0);
			Host__4[0] = Host;
		short[] Port_ref__6 = new short[1]; /* warning: var-parameter emulation */
		Port_ref__6[0] = (short)Port;
			String[] Path__7 = new String[1];
			system.fpc_initialize_array_unicodestring(Path__7, 0);
			Path__7[0] = Path;
			String[] Fragment__8 = new String[1];
			system.fpc_initialize_array_unicodestring(Fragment__8, 0);
			Fragment__8[0] = Fragment;
			String[] result__9 = new String[1];
			system.fpc_initialize_array_unicodestring(result__9, 0);
			result__9[0] = result;
		// Here the ninth argument receives the fragment and the tenth, result__9, the query that
		// is returned.
		SBStrUtils.parseURL(URL, true, Protocol__1, UserName__2, Password__3, Host__4, Port_ref__6, Path__7, Fragment__8, result__9, "");
		Protocol = Protocol__1[0];
		UserName = UserName__2[0];
		Password = Password__3[0];
		Host = Host__4[0];
		Port = Port_ref__6[0] & 0xffff;
		Path = Path__7[0];
		Fragment = Fragment__8[0];
		result = result__9[0];
		return result;
	}
	
	
	/**
	 * Finds ParamName in Query, ignoring case, and returns its raw value, or an empty string if it
	 * is absent. For example, with "a=1&code=XY&b=2" and "code", the search for "code=" hits
	 * position 5. The '&' before it is a boundary, so the value starts at 10 and ends before the
	 * '&' at 12, giving "XY".
	 */
	static final String getQueryParam(String Query, String ParamName)
	{
		String LoweredParam = "";
		int First, Last;
		char C = 0;
		String result = SBStrUtils.EmptyString;
		
		// Positions found in the lowered copy are used to index the original Query, so the
		// returned value keeps its case.
		String LoweredQuery = SBStrUtils.stringToLowerInvariant(Query);
		String[] LoweredParam__1 = new String[1];
		system.fpc_initialize_array_unicodestring(LoweredParam__1, 0);
		LoweredParam__1[0] = LoweredParam;
		// The trailing '=' keeps "code" from matching a parameter such as "codex=1".
		system.fpc_unicodestr_concat(LoweredParam__1, SBStrUtils.stringToLowerInvariant(ParamName), "=");
		LoweredParam = LoweredParam__1[0];
		
		// Starting at 0 makes the first search begin at position 1.
		First = 0;
		
		// each pass searches after the previous match, which was not at a parameter boundary
		do
		{
			First = SBStrUtils.stringIndexOf(LoweredQuery, LoweredParam, First + 1);
			// No further match means the parameter is absent, and the empty result is returned.
			if (First < 1)
				return result;
			
			// A match at the very start needs no separator in front of it.
			if (First == 1)
				break;
			
			// Reads the character before the match; only '&' or '?' there ends the loop, so
			// "xcode=" is skipped and the search resumes one position later.
			C = Query.charAt(First - 1 - 1);
		}
		while (C != 0x26 && C != 0x3f);

		// Moves First past "name=" to the first character of the value.
		First += LoweredParam != null ? LoweredParam.length() : 0;
		// The value ends at the next '&'; when there is none, it runs to the end of Query.
		Last = SBStrUtils.stringIndexOf(LoweredQuery, (char)0x26, First);
		if (Last < 1)
			result = SBStrUtils.stringSubstring(Query, First);
		else
			result = SBStrUtils.stringSubstring(Query, First, Last - First);
			
		return result;
	}
	
	
	/**
	 * Returns the trimmed value of the first "Name: value" line in Headers, or an empty string.
	 * For example, with "Content-Type: text/html" and Name "Content-Type" (12 chars), charAt(12)
	 * is ':' and the substring from position 14 gives "text/html".
	 */
	static final String getHeaderByName(TElStringList Headers, String Name)
	{
		String result = "";
		int i;
		String Header = null;
		
		for(i = 0; i <= Headers.getCount() - 1; i ++)
		{
			Header = Headers.getString(i);
			// Name is compared ignoring case, as HTTP field names are, and must be followed directly
			// by ':'. The length check keeps the colon index inside the header. The first matching
			// line wins.
			if ((Header == null ? 0 : Header.length()) > (Name == null ? 0 : Name.length()) && SBStrUtils.stringStartsWith(Header, Name, true) && Header.charAt((Name == null ? 0 : Name.length()) + 1 - 1) == (char)0x3a)
			{
				result = SBStrUtils.stringTrimStart(SBStrUtils.stringSubstring(Header, (Name == null ? 0 : Name.length()) + 1 + 1));
				return result;
			}
		}
		
		return result;
	}
	
	/**
	 * Replaces the first "Name: value" line in Headers, or appends one when none matches, always
	 * writing "Name: Value" with a single space after the colon.
	 */
	static final void setHeaderByName(TElStringList Headers, String Name, String Value)
	{
		int i;
		String Header = null;
		
		for(i = 0; i <= Headers.getCount() - 1; i ++)
		{
			Header = Headers.getString(i);
			// The test matches getHeaderByName's, except that stringStartsWith is called here
			// without the third argument.
			if ((Header == null ? 0 : Header.length()) > (Name == null ? 0 : Name.length()) && SBStrUtils.stringStartsWith(Header, Name) && Header.charAt((Name == null ? 0 : Name.length()) + 1 - 1) == (char)0x3a)
			{
				String[] Header__1 = new String[1];
				system.fpc_initialize_array_unicodestring(Header__1, 0);
				Header__1[0] = "";
				int i__2 = i;
					String[] __tempvar__3 = {Name, ": ", Value};
					system.fpc_unicodestr_concat_multi(Header__1, __tempvar__3);
				Header = Header__1[0];
				// Replacing in place keeps the line order; later lines with the same name are left
				// as they are.
				Headers.setString(i__2, Header);
				return;
			}
		}
		
		String[] Header__4 = new String[1];
		system.fpc_initialize_array_unicodestring(Header__4, 0);
		Header__4[0] = "";
			String[] __tempvar__6 = {Name, ": ", Value};
			system.fpc_unicodestr_concat_multi(Header__4, __tempvar__6);
		Header = Header__4[0];
		// Reached only when no line matched.
		Headers.add(Header);
	}
	
	
	/**
	 * Returns the value of ParamName in a header value such as "text/html; charset=UTF-8", giving
	 * "UTF-8" for "charset": the match at 12 is preceded by a space, so the value starts at 20 and
	 * runs to the end. An empty ParamName returns the main value before the first ';'.
	 */
	static final String getHeaderParam(String Value, String ParamName)
	{
		String LoweredName = "";
		int First, Last;
		char C = 0;
		String result;
		String LoweredValue;
		
		// With a name, search for the parameter; without one, fall through to the main value.
		if (!SBStrUtils.stringIsEmpty(ParamName))
		{
			LoweredValue = SBStrUtils.stringToLowerInvariant(Value);
			String[] LoweredName__1 = new String[1];
			system.fpc_initialize_array_unicodestring(LoweredName__1, 0);
			LoweredName__1[0] = LoweredName;
			system.fpc_unicodestr_concat(LoweredName__1, SBStrUtils.stringToLowerInvariant(ParamName), "=");
			LoweredName = LoweredName__1[0];
			// Stays empty if the parameter is not found.
			result = SBStrUtils.EmptyString;
			
			First = 0;
			
			// each pass searches after the previous match, which was not at a parameter boundary
			do
			{
				First = SBStrUtils.stringIndexOf(LoweredValue, LoweredName, First + 1);
				if (First < 1)
					return result;
				
				if (First == 1)
					break;
				
				// Here a space or ';' before the match marks a parameter boundary, not '&' or '?'
				// as in getQueryParam.
				C = Value.charAt(First - 1 - 1);
			}
			while (C != 0x20 && C != 0x3B);
			
			First += LoweredName != null ? LoweredName.length() : 0;
			// The value ends at the next ';' or runs to the end of Value.
			Last = SBStrUtils.stringIndexOf(LoweredValue, (char)0x3B, First);
			if (Last < 1)
				result = SBStrUtils.stringSubstring(Value, First);
			else
				result = SBStrUtils.stringSubstring(Value, First, Last - First);
		}
		else
		{
			// For "text/html; charset=UTF-8", the ';' at position 10 gives "text/html"; with no
			// ';', the whole Value is returned.
			First = SBStrUtils.stringIndexOf(Value, (char)0x3b);
			if (First >= 1)
				result = SBStrUtils.stringSubstring(Value, 1, First - 1);
			else
				result = Value;
			
		}
		
		return result;
	}
	
	static final void addParam(StringBuilder SB, String ParamName, String ParamValue)
	{
		if (SB.length() > 0 && SB.charAt(SB.length() - 1) != 0x3f)
			SB.append((char)0x26);
			
		SB.append(ParamName);
		SB.append((char)0x3d);
		SB.append(ParamValue);
	}
		
}
