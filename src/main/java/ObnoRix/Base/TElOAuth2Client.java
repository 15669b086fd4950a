package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Client side of OAuth 2.0, run as a sequence of steps. start builds the first request. process
 * takes each reply and returns the next request until it reports completion. refresh builds a
 * renewal request. The fields hold both the caller's settings and the results from the server.
 */
public class TElOAuth2Client extends TObject 
{


	/**
	 * <p>Implements a client-side of OAuth v.2 protocol.</p>
	 */
	public TElOAuth2Client() {
		super();
	}

	/**
	 * <p>Returned by authorization server in access token flows and used by 
	 * client application for authorized HTTP requests.</p>
	 */
	protected String FAccessToken  = SBStrUtils.EmptyString;

	/**
	 * <p>URL of the authorization endpoint, used by Authorization Code and 
	 * Implicit grant types.</p>
	 */
	protected String FAuthURL  = SBStrUtils.EmptyString;

	/**
	 * <p>Obtained from authorization server when registering client application 
	 * on it.</p>
	 */
	protected String FClientID  = SBStrUtils.EmptyString;

	/**
	 * <p>Obtained from authorization server when registering client application 
	 * on it.</p>
	 */
	protected String FClientSecret  = SBStrUtils.EmptyString;

	/**
	 * <p>Authorization code returned by authorization server in Authorization Code 
	 * grant type flows.</p>
	 */
	protected String FCode  = SBStrUtils.EmptyString;

	/**
	 * <p>True if authorization process is complete.</p>
	 */
	protected boolean FComplete  = false;

	/**
	 * <p>Date and time of access token expiration.</p>
	 * <p>ExpiresAt is an UTC value, it should be converted to local value to get 
	 * local expiration date.</p>
	 */
	protected Date FExpiresAt  = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);

	/**
	 * <p>Lifetime of the access token in seconds, as returned by authorization server.</p>
	 */
	protected int FExpiresIn =0;

	/**
	 * <p>A desired OAuth 2.0 grant (work) flow.</p>
	 */
	protected TSBOAuth2GrantType FGrantType = TSBOAuth2GrantType.oauthResourceOwnerPassword;

	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	protected String FPassword  = SBStrUtils.EmptyString;

	/**
	 * <p>Redirection URL used in OAuth 2.0 authorization process.</p>
	 */
	protected String FRedirectURL  = SBStrUtils.EmptyString;

	/**
	 * <p>Refresh token returned by authorization server and used to refresh access 
	 * token.</p>
	 */
	protected String FRefreshToken  = SBStrUtils.EmptyString;

	/**
	 * <p>A space-delimited string of scope values.</p>
	 */
	protected String FScope  = SBStrUtils.EmptyString;

	/**
	 * <p>A client-defined string which is used to maintain a state between the 
	 * authorization request and the response.</p>
	 * <p>This is how you match your HTTP requests with the responses from authrization 
	 * server. Random string should be put here when initiating call flow.</p>
	 */
	protected String FState  = SBStrUtils.EmptyString;

	/**
	 * <p>Returned by authorization server in access token flows and defines access 
	 * token usage method.</p>
	 */
	protected String FTokenType  = SBStrUtils.EmptyString;

	/**
	 * <p>URL of the token endpoint, used by Authorization Code, Resource Owner 
	 * Password and Client Credentials grant types and for token refresh.</p>
	 */
	protected String FTokenURL  = SBStrUtils.EmptyString;

	/**
	 * <p>If set to True, client authentication parameters are sent in query or 
	 * body depending on the method used; if set to False, Client Password HTTP 
	 * authentication method is used (sending client authentication parameters 
	 * within HTTP Basic auth header).</p>
	 */
	protected boolean FUseURLParams  = false;

	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	protected String FUserName  = SBStrUtils.EmptyString;

	/**
	 * <p>Resets the authorization state and copies the client settings from Settings.</p>
	 * @param Settings — Settings to be applied to the client.
	 */
	public final void apply(TElOAuth2Settings Settings) {
		// Results are reset, but the refresh token is taken from Settings, so a stored token
		// survives into the next refresh. User name and password are not copied and keep their
		// current values.
		FAccessToken = SBStrUtils.EmptyString;
		FCode = SBStrUtils.EmptyString;
		FComplete = false;
		FExpiresAt = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);
		FExpiresIn = 0;
		FTokenType = SBStrUtils.EmptyString;
		FAuthURL = Settings.FAuthURL;
		FClientID = Settings.FClientID;
		FClientSecret = Settings.FClientSecret;
		FGrantType = Settings.FGrantType;
		FRedirectURL = Settings.FRedirectURL;
		FRefreshToken = Settings.FRefreshToken;
		FScope = Settings.FScope;
		FState = Settings.FState;
		FTokenURL = Settings.FTokenURL;
		FUseURLParams = Settings.FUseURLParams;
	}
	/**
	 * <p>Prepares for sending invocation of OAuth flow.</p>
	 * <p>Call this method in order to prepare client for HTTP request(s) sending.</p>
	 * @param Method — HTTP method needed to be used.
	 * @param URL — URL needed to be fetched in order to obtain authorization.
	 * @param RequestHeader — Request header to be sent to HTTP server.
	 * @param RequestBody — Request body to be sent to HTTP server.
	 */
	protected final void start(int[] Method, String[] URL, TElStringList RequestHeader, byte[][] RequestBody) {
		StringBuilder URLParams;
		String[] AuthInfo;
		String LoginPass= SBStrUtils.EmptyString;
		String[] AuthHeader;
		// The out values are cleared first. URL is then set to an empty string, so it is empty
		// rather than null when no branch applies.
		URL[0]= null;
		RequestBody[0]= null;
		Method[0]= 0;
	
		URLParams = new StringBuilder();
	
		// All previous results are cleared, including the refresh token, so the first process call
		// follows the grant type rather than the refresh branch.
		FAccessToken = SBStrUtils.EmptyString;
		FCode = SBStrUtils.EmptyString;
		FComplete = false;
		FExpiresAt = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);
		FExpiresIn = 0;
		FRefreshToken = SBStrUtils.EmptyString;
		FTokenType = SBStrUtils.EmptyString;
	
		Method[0] = 0;
		URL[0] = SBStrUtils.EmptyString;
	
		SBUtils.setLength(RequestBody, 0);
	
		// There is no default branch. An unmatched grant type leaves method 0, an empty URL and an
		// empty body.
		switch ((FGrantType)) {
			case oauthAuthorizationCode: {
				{
					// Authorization endpoint flows use method code 1, with all parameters in the
					// URL and no body. Token endpoint flows use code 2 with a form body.
					Method[0] = 1;
					URLParams.append(FAuthURL);
					URLParams.append('?');
					SBOAuth2.addParam(URLParams, "response_type", "code");
					SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
					if (!SBStrUtils.stringIsEmpty(FRedirectURL)) {
						SBOAuth2.addParam(URLParams, "redirect_uri", SBEncoding.urlEncode(FRedirectURL));
					}
		
					if (!SBStrUtils.stringIsEmpty(FScope)) {
						SBOAuth2.addParam(URLParams, "scope", SBEncoding.urlEncode(FScope));
					}
		
					// Optional parameters are omitted when empty. The state sent here is the one
					// the reply is checked against.
					if (!SBStrUtils.stringIsEmpty(FState)) {
						SBOAuth2.addParam(URLParams, "state", SBEncoding.urlEncode(FState));
					}
		
					URL[0] = URLParams.toString();
					break;
				}
			}
			case oauthImplicit: {
				{
					Method[0] = 1;
					URLParams.append(FAuthURL);
					URLParams.append('?');
					SBOAuth2.addParam(URLParams, "response_type", "token");
					SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
					if (!SBStrUtils.stringIsEmpty(FRedirectURL)) {
						SBOAuth2.addParam(URLParams, "redirect_uri", SBEncoding.urlEncode(FRedirectURL));
					}
		
					if (!SBStrUtils.stringIsEmpty(FScope)) {
						SBOAuth2.addParam(URLParams, "scope", SBEncoding.urlEncode(FScope));
					}
		
					if (!SBStrUtils.stringIsEmpty(FState)) {
						SBOAuth2.addParam(URLParams, "state", SBEncoding.urlEncode(FState));
					}
		
					URL[0] = URLParams.toString();
					break;
				}
			}
			case oauthResourceOwnerPassword: {
				{
					Method[0] = 2;
					URL[0] = FTokenURL;
					SBOAuth2.setHeaderByName(RequestHeader, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
					// Basic authentication is used only when FUseURLParams is false and a client
					// ID is set. For example, client "app" with secret "s3" gives "app:s3", sent
					// as "Basic YXBwOnMz". An empty secret still yields "app:". With an empty
					// client ID, no client authentication is sent at all.
					if (!(FUseURLParams) && !SBStrUtils.stringIsEmpty(FClientID)) {
						AuthInfo = new String[ 3];
						AuthInfo[0] = FClientID;
						AuthInfo[1] = ":";
						AuthInfo[2] = FClientSecret;
						LoginPass = SBEncoding.base64EncodeString(AuthInfo[0] + AuthInfo[1] + AuthInfo[2], false);
						AuthHeader = new String[ 1];
						AuthHeader[0] = "Basic ";
						AuthHeader[0] = AuthHeader[0] + LoginPass;
						SBOAuth2.setHeaderByName(RequestHeader, "Authorization", AuthHeader[0]);
					}
		
					SBOAuth2.addParam(URLParams, "grant_type", "password");
					// User name and password are UTF-8 encoded before URL encoding; the other
					// values are only URL encoded.
					SBOAuth2.addParam(URLParams, "username", SBEncoding.urlEncode(SBOAuth2.utf8Encode(FUserName)));
					SBOAuth2.addParam(URLParams, "password", SBEncoding.urlEncode(SBOAuth2.utf8Encode(FPassword)));
					// This is the body variant of client authentication: client_secret is added
					// only when non-empty and only together with a client ID.
					if (FUseURLParams && !SBStrUtils.stringIsEmpty(FClientID)) {
						SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
						if (!SBStrUtils.stringIsEmpty(FClientSecret)) {
							SBOAuth2.addParam(URLParams, "client_secret", SBEncoding.urlEncode(FClientSecret));
						}
					}
		
					if (!SBStrUtils.stringIsEmpty(FScope)) {
						SBOAuth2.addParam(URLParams, "scope", SBEncoding.urlEncode(FScope));
					}
		
					RequestBody[0] = SBUtils.bytesOfString(URLParams.toString());
					// Content-Length is the byte length of the form body, or 0 when there is no
					// body.
					SBOAuth2.setHeaderByName(RequestHeader, "Content-Length", SBStrUtils.intToStr(RequestBody[0] != null?RequestBody[0].length:0));
					break;
				}
			}
			case oauthClientCredentials: {
				{
					Method[0] = 2;
					URL[0] = FTokenURL;
					SBOAuth2.setHeaderByName(RequestHeader, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
					if (!(FUseURLParams) && !SBStrUtils.stringIsEmpty(FClientID)) {
						AuthInfo = new String[ 3];
						AuthInfo[0] = FClientID;
						AuthInfo[1] = ":";
						AuthInfo[2] = FClientSecret;
						LoginPass = SBEncoding.base64EncodeString(AuthInfo[0] + AuthInfo[1] + AuthInfo[2], false);
						AuthHeader = new String[ 1];
						AuthHeader[0] = "Basic ";
						AuthHeader[0] = AuthHeader[0] + LoginPass;
						SBOAuth2.setHeaderByName(RequestHeader, "Authorization", AuthHeader[0]);
					}
		
					SBOAuth2.addParam(URLParams, "grant_type", "client_credentials");
					if (FUseURLParams && !SBStrUtils.stringIsEmpty(FClientID)) {
						SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
						if (!SBStrUtils.stringIsEmpty(FClientSecret)) {
							SBOAuth2.addParam(URLParams, "client_secret", SBEncoding.urlEncode(FClientSecret));
						}
					}
		
					if (!SBStrUtils.stringIsEmpty(FScope)) {
						SBOAuth2.addParam(URLParams, "scope", SBEncoding.urlEncode(FScope));
					}
		
					RequestBody[0] = SBUtils.bytesOfString(URLParams.toString());
					SBOAuth2.setHeaderByName(RequestHeader, "Content-Length", SBStrUtils.intToStr(RequestBody[0] != null?RequestBody[0].length:0));
					break;
				}
			}
	
		}
	}
	/**
	 * <p>Processes HTTP response from authorization server.</p>
	 * <p>Call this method in order to process the response obtained from authorization server (for example, after using HTTP method, method and URL returned from <see cref="TElOAuth2Client.Start TElOAuth2Client.Start()"/>).</p>
	 * @param ResponseHeader — Response header received from HTTP server.
	 * @param ResponseBody — Response body received from HTTP server.
	 * @param Method — HTTP method used for applying authorization, if any.
	 * @param URL — URL needed to be fetched in order to apply authorization, if any.
	 * @param RequestHeader — Request header to be sent to HTTP server in order to apply authorization, if any.
	 * @param RequestBody — Request body to be sent to HTTP server in order to apply authorization, if any.
	 * @return True if no other actions needed to complete the authorization process, False otherwise.
	 * @throws EElOAuth2ServerError 
	 * @throws EElOAuth2Error 
	 * @throws EElURLDecodeError 
	 * @throws EElUnicodeError 
	 * @throws EElJsonError 
	 * @throws EConvertError 
	 */
	protected final boolean process(TElStringList ResponseHeader, byte[] ResponseBody, int[] Method, String[] URL, TElStringList RequestHeader, byte[][] RequestBody) throws EConvertError, EElJsonError, EElOAuth2Error, EElOAuth2ServerError, EElURLDecodeError, EElUnicodeError {
		boolean Result = false;
		StringBuilder URLParams;
		URL[0]= null;
		RequestBody[0]= null;
		Method[0]= 0;
		Result = false;
	
		URLParams = new StringBuilder();
	
		Method[0] = 0;
		URL[0] = SBStrUtils.EmptyString;
	
		SBUtils.setLength(RequestBody, 0);
	
		// A non-empty refresh token sends every reply here, whatever the grant type. It is cleared
		// before parsing, so only a refresh_token present in this reply survives; a reply without
		// one leaves it empty. start clears it, so after start this branch is reached only if the
		// refresh token is set again.
		if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
			FRefreshToken = SBStrUtils.EmptyString;
			processJsonResponse(ResponseHeader, ResponseBody);
	
			FComplete = true;
			// Completion here does not depend on the grant type.
			Result = true;
		}
		else {
			switch ((FGrantType)) {
				case oauthAuthorizationCode: {
					{
						// The authorization code flow takes two calls. The first call, with FCode
						// empty, reads the redirect and returns the token request. The second
						// call, with FCode set by the first, reads the token reply and completes.
						// FCode is cleared before parsing, so if parsing throws, the next call
						// takes the redirect branch again.
						if (!SBStrUtils.stringIsEmpty(FCode)) {
							FCode = SBStrUtils.EmptyString;
							processJsonResponse(ResponseHeader, ResponseBody);
		
							FComplete = true;
							Result = true;
						}
						else {
							processUrlResponse(ResponseHeader);
		
							Method[0] = 2;
							URL[0] = FTokenURL;
							// The code exchange always puts client_id and client_secret in the
							// body, whatever FUseURLParams says, and sets no Authorization header.
							SBOAuth2.setHeaderByName(RequestHeader, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
							SBOAuth2.addParam(URLParams, "grant_type", "authorization_code");
							SBOAuth2.addParam(URLParams, "code", SBEncoding.urlEncode(FCode));
							// redirect_uri is sent here even when empty, unlike the authorization
							// request, which omits it.
							SBOAuth2.addParam(URLParams, "redirect_uri", SBEncoding.urlEncode(FRedirectURL));
							if (!SBStrUtils.stringIsEmpty(FClientID)) {
								SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
								if (!SBStrUtils.stringIsEmpty(FClientSecret)) {
									SBOAuth2.addParam(URLParams, "client_secret", SBEncoding.urlEncode(FClientSecret));
								}
							}
		
							if (!SBStrUtils.stringIsEmpty(FState)) {
								SBOAuth2.addParam(URLParams, "state", SBEncoding.urlEncode(FState));
							}
		
							RequestBody[0] = SBUtils.bytesOfString(URLParams.toString());
							SBOAuth2.setHeaderByName(RequestHeader, "Content-Length", SBStrUtils.intToStr(RequestBody[0] != null?RequestBody[0].length:0));
							Result = false;
						}
		
						break;
					}
				}
				case oauthImplicit: {
					{
						// The implicit flow finishes in a single call. The token comes from the
						// redirect URL and no further request is built.
						processUrlResponse(ResponseHeader);
		
						FComplete = true;
						Result = true;
						break;
					}
				}
				case oauthResourceOwnerPassword: // no break;
				case oauthClientCredentials: {
					{
						// Password and client credentials grants get their token in the first
						// reply, so one call completes them.
						processJsonResponse(ResponseHeader, ResponseBody);
		
						FComplete = true;
						Result = true;
						break;
					}
				}
		
			}
		}
	
		return Result;
	}
	public final TElOAuth2Request process(TElStringList ResponseHeader, byte[] ResponseBody) throws EConvertError, EElJsonError, EElOAuth2Error, EElOAuth2ServerError, EElURLDecodeError, EElUnicodeError {
		// The header list filled by the protected process belongs to the returned request.
		TElOAuth2Request Result = new TElOAuth2Request();
		try {
			int[] Method = new int[1];
			String[] URL = new String[1];
			byte[][] body = new byte[1][];
			boolean Complete = process(ResponseHeader, ResponseBody, Method, URL, Result.FHeader, body);
			Result.FBody = body[0];
			Result.FMethod = Method[0];
			Result.FURL = URL[0];
			// Once the process is complete, the request is released with freeAndNil and whatever
			// remains in its reference is returned. Otherwise the caller sends the request and
			// passes the reply back to process.
			if (Complete) {
				Object[] ResultRef = {Result};
				SBUtils.freeAndNil(ResultRef);
				Result = (TElOAuth2Request)ResultRef[0];
			}
	
		} catch (java.lang.Throwable _ex) {
			// On any failure the partly built request is released before the exception is
			// rethrown.
			Object[] ResultRef = {Result};
			SBUtils.freeAndNil(ResultRef);
			Result = (TElOAuth2Request)ResultRef[0];
			throw _ex;
		}
	
		return Result;
	}
	/**
	 * <p>Parses the response from authorization server.</p>
	 * @param ResponseHeader — Response header received from HTTP server.
	 * @param ResponseBody — Response body received from HTTP server.
	 * @return TElJSONObject pointed at JSON response.
	 * @throws EElOAuth2Error 
	 */
	protected final TElJsonObject parseJsonResponse(TElStringList ResponseHeader, byte[] ResponseBody) throws EElOAuth2Error {
		TElJsonObject Result = null;
		TElJsonEntity Root= null;
		String ContentType = SBStrUtils.EmptyString;
		ContentType = SBOAuth2.getHeaderByName(ResponseHeader, "Content-Type");
		// A reply without Content-Type is rejected before the body is read.
		if (SBStrUtils.stringIsEmpty(ContentType)) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No content type specified in the response header"}), 14593);
		}
	
	
	    // The value returned by getHeaderParam is compared case-insensitively against the accepted
	    // JSON and JavaScript types below.
	    ContentType = SBOAuth2.getHeaderParam(ContentType, SBStrUtils.EmptyString);
		if (!SBStrUtils.stringEquals(ContentType, "application/js", true) && !SBStrUtils.stringEquals(ContentType, "application/json", true)
				&& !SBStrUtils.stringEquals(ContentType, "application/javascript", true)
				&& !SBStrUtils.stringEquals(ContentType, "application/x-javascript", true)
				&& !SBStrUtils.stringEquals(ContentType, "text/javascript", true)) 
		{
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{SBStrUtils.format("Invalid response content type: %s", new Object[]{ContentType})}), 14593);
		}
	
		// This catch wraps every exception from reading, including the non-object error thrown
		// just below. Every failure here therefore surfaces as EElOAuth2Error with the "Invalid
		// OAuth response format" prefix. On success the caller owns the returned object and must
		// release it.
		try {
			Root = SBJSON.read(ResponseBody);
			if (!(Root != null && Root instanceof TElJsonObject)) {
				Object[] RootRef = {Root};
				SBUtils.freeAndNil(RootRef);
				Root = (TElJsonEntity)RootRef[0];
				throw new EElOAuth2Error("JSON root entity must be an object", 14593);
			}
	
			Result = (TElJsonObject)Root;
			return Result;
		} catch (Exception e) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{e.getMessage()}), 14593);
		}
	
	}
	/**
	 * <p>Processes JSON response from authorization server.</p>
	 * <p>If an access token is returned, store its data; otherwise throw an exception to notify what error was occurred during OAuth process.</p>
	 * @param ResponseHeader — Response header received from HTTP server.
	 * @param ResponseBody — Response body received from HTTP server.
	 * @throws EElJsonError 
	 * @throws EElOAuth2Error 
	 * @throws EElOAuth2ServerError 
	 */
	protected final void processJsonResponse(TElStringList ResponseHeader, byte[] ResponseBody) throws EElJsonError, EElOAuth2Error, EElOAuth2ServerError {
		TElJsonObject Root= null;
		int Index;
		TElJsonEntity Value= null;
		Root = parseJsonResponse(ResponseHeader, ResponseBody);
		try {
			// State is verified only when FState is non-empty and the reply carries one (token
			// replies need not, RFC 6749 5.1); it must be a JSON string equal to it. This runs
			// before the "error" lookup, so a mismatch is reported instead of the server's error.
			Index = Root.indexOf("state");
			if (!SBStrUtils.stringIsEmpty(FState) && Index >= 0) {
				Value = Root.valueAtIndex(Index);
				if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
					throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid state parameter value"}), 14593);
				}
	
				if (!SBStrUtils.stringEquals(((TElJsonValue)Value).getAsString(), FState)) {
					throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid state parameter value"}), 14593);
				}
	
			}
	
			// An "error" member takes precedence over any token in the same object.
			Index = Root.indexOf("error");
			if (Index >= 0) {
				raiseJsonError(Root);
			}
	
			Index = Root.indexOf("access_token");
			if (Index < 0) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No access token returned by authorization server"}), 14593);
			}
	
			Value = Root.valueAtIndex(Index);
			if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid access token value type"}), 14593);
			}
	
			// FAccessToken is assigned before token_type is validated. A reply without a valid
			// token_type therefore throws with FAccessToken already set and FComplete still false.
			FAccessToken = ((TElJsonValue)Value).getAsString();
			Index = Root.indexOf("token_type");
			if (Index < 0) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No token type returned by authorization server"}), 14593);
			}
	
			Value = Root.valueAtIndex(Index);
			if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid token type value type"}), 14593);
			}
	
			FTokenType = ((TElJsonValue)Value).getAsString();
			// expires_in is optional, but when present it must be a JSON number.
			Index = Root.indexOf("expires_in");
			if (Index >= 0) {
				Value = Root.valueAtIndex(Index);
				if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsNumber()) {
					throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid expires value type"}), 14593);
				}
	
				// The lifetime is rounded to whole seconds: 3599.6 gives 3600, so FExpiresAt is
				// one hour after now in UTC. Unlike the URL path, zero or negative values are
				// still applied, so 0 makes FExpiresAt the current time.
				FExpiresIn = (int) system.fpc_round_real(((TElJsonValue)Value).getAsNumber());
				FExpiresAt = SBUtils.dateTimeAddSeconds(SBUtils.dateTimeUtcNow(), FExpiresIn);
			}
	
			Index = Root.indexOf("refresh_token");
			if (Index >= 0) {
				Value = Root.valueAtIndex(Index);
				if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
					throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid refresh token value type"}), 14593);
				}
	
				FRefreshToken = ((TElJsonValue)Value).getAsString();
			}
	
			Index = Root.indexOf("scope");
			if (Index >= 0) {
				Value = Root.valueAtIndex(Index);
				if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
					throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid scope value type"}), 14593);
				}
	
				// A scope returned by the server replaces the scope that was requested.
				FScope = ((TElJsonValue)Value).getAsString();
			}

		} finally {
			// Root is released on every exit, including when raiseJsonError throws.
			Object[] RootRef = {Root};
			SBUtils.freeAndNil(RootRef);
			Root = (TElJsonObject)RootRef[0];
		}
	}
	/**
	 * <p>Processes URL response from authorization server.</p>
	 * <p>If an access token is returned, store its data; otherwise throw an exception to notify what error was occurred during OAuth process.</p>
	 * @param ResponseHeader — Response header received from HTTP server.
	 * @throws EElUnicodeError 
	 * @throws EElURLDecodeError 
	 * @throws EElOAuth2ServerError 
	 * @throws EElOAuth2Error 
	 * @throws EConvertError 
	 */
	protected final void processUrlResponse(TElStringList ResponseHeader) throws EConvertError, EElOAuth2Error, EElOAuth2ServerError, EElURLDecodeError, EElUnicodeError {
		String URL = SBStrUtils.EmptyString;
		String Temp = SBStrUtils.EmptyString;
		if (ResponseHeader == null || ResponseHeader.getCount() == 0) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No Location field in the response"}), 14593);
		}
	
		URL = ResponseHeader.getString(0);
		// The first header line picks the source of the redirect URL. A status line means the
		// redirect came back as an HTTP response, so the code must be 302 and the URL comes from
		// Location. A line starting with "GET " means the redirect arrived as a request, and the
		// text between "GET " and the last space is used, trimmed. Any other line is used as the
		// URL unchanged.
		if (!SBStrUtils.stringStartsWith(URL, "HTTP/1.", true)) {
			if (SBStrUtils.stringStartsWith(URL, "GET ", true)) {
				URL = SBStrUtils.stringTrim(SBStrUtils.stringSubstring(URL, 5, SBStrUtils.stringLastIndexOf(URL, ' ') - 4 - 1));
			}
		}
		else {
			int Index = SBStrUtils.stringIndexOf(URL, ' ');
			// Without a second space the status code is not checked and only Location is required.
			// A non-numeric code reads as 0 and fails the 302 test.
			if (Index >= 1) {
				int S1 = SBStrUtils.stringIndexOf(URL, ' ', Index + 1);
				if (S1 >= 1) {
					int HttpResult = 0;
					Temp = SBStrUtils.stringSubstring(URL, Index + 1, S1 - Index - 1);
					HttpResult = SBStrUtils.strToIntDef(Temp, 0);
					if (HttpResult != 302) {
						throw new EElOAuth2Error(SBStrUtils.format("Invalid HTTP response code received (%d) while %d expected", new Object[]{HttpResult, 302}), 14592);
					}
				}
			}
	
			// The Location header must be present and non-empty.
			URL = SBOAuth2.getHeaderByName(ResponseHeader, "Location");
			if (SBStrUtils.stringIsEmpty(URL)) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No Location field in the response"}), 14593);
			}
		}
	
		// Every grant type other than authorization code reads its results from the URL fragment;
		// authorization codes are read from the query.
		if (FGrantType != TSBOAuth2GrantType.oauthAuthorizationCode) {
			Temp = SBOAuth2.getFragmentFromURL(URL);
		}
		else {
			Temp = SBOAuth2.getQueryFromURL(URL);
		}
	
		// A redirect without a query or fragment carries no result and is rejected.
		if (SBStrUtils.stringIsEmpty(Temp)) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No authorization result data"}), 14593);
		}
	
		// The query keeps its leading '?', which is discarded before any parameter is looked up;
		// the fragment comes without its '#'.
		if (FGrantType == TSBOAuth2GrantType.oauthAuthorizationCode)
			Temp = SBStrUtils.stringRemove(Temp, 1, 1);
		// State is checked before error, so an error reply with a missing or different state
		// raises the state mismatch error instead of the server's error.
		if (!SBStrUtils.stringIsEmpty(FState)) {
			URL = SBOAuth2.getQueryParam(Temp, "state");
			if (SBStrUtils.stringIsEmpty(URL) || !SBStrUtils.stringEquals(URL, FState)) {
				throw new EElOAuth2Error("Invalid state parameter value", 14594);
			}
	
		}
	
		if (!SBStrUtils.stringIsEmpty(SBOAuth2.getQueryParam(Temp, "error"))) {
			raiseUrlError(Temp);
		}
	
		// FCode, FAccessToken and FTokenType are always overwritten, and may become empty.
		// refresh_token and scope below replace the stored values only when present and non-empty.
		FCode = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Temp, "code"), false);
		FAccessToken = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Temp, "access_token"), false);
		FTokenType = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Temp, "token_type"), false);
		// A missing or non-numeric expires_in gives 0. Only a positive lifetime moves FExpiresAt;
		// otherwise it keeps the one-year default set by start or refresh.
		FExpiresIn = SBStrUtils.strToIntDef(SBOAuth2.getQueryParam(Temp, "expires_in"), 0);
		if (FExpiresIn > 0) {
			FExpiresAt = SBUtils.dateTimeAddSeconds(SBUtils.dateTimeUtcNow(), FExpiresIn);
		}
	
		URL = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Temp, "refresh_token"), false);
		if (!SBStrUtils.stringIsEmpty(URL)) {
			FRefreshToken = URL;
		}
	
		URL = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Temp, "scope"), false);
		if (!SBStrUtils.stringIsEmpty(URL)) {
			FScope = URL;
		}
	
	}
	/**
	 * <p>URL decodes and raises a client error exception caught in the URL response from the server.</p>
	 * <p>This method will throw an EElOAuth2ServerError exception with appropriate message describing what exactly went wrong during the authorization process.</p>
	 * @param Params — String containing the portion of URL which contains the error report.
	 * @throws EElURLDecodeError 
	 * @throws EElUnicodeError 
	 * @throws EElOAuth2ServerError 
	 */
	protected final void raiseUrlError(String Params) throws EElOAuth2ServerError, EElURLDecodeError, EElUnicodeError {
		String Name = SBStrUtils.EmptyString;
		String Description = SBStrUtils.EmptyString;
		String Uri = SBStrUtils.EmptyString;
		Name = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Params, "error"), false);
		Description = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Params, "error_description"), false);
		Uri = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Params, "error_uri"), false);
		// The state from the error reply replaces FState, and that value is what the exception
		// carries. An error without state leaves FState empty.
		FState = SBEncoding.urlDecode(SBOAuth2.getQueryParam(Params, "state"), false);
		throw new EElOAuth2ServerError(Name, Description, Uri, getState());
	}
	/**
	 * <p>Prepares for sending a token refresh request.</p>
	 * <p>Call this method in order to prepare client for refresh request sending. 
	 * It will automatically reset the access token.</p>
	 * <p>If there's no refresh token previously received from authorization server, 
	 * an exception will be raised.</p>
	 * @param Method — HTTP method needed to be used.
	 * @param URL — URL needed to be fetched in order to renew authorization.
	 * @param RequestHeader — Request header to be sent to HTTP server.
	 * @param RequestBody — Request body to be sent to HTTP server.
	 * @throws EElOAuth2Error 
	 */
	protected final void refresh(int[] Method, String[] URL, TElStringList RequestHeader, byte[][] RequestBody) throws EElOAuth2Error {
		StringBuilder URLParams;
		URL[0]= null;
		RequestBody[0]= null;
		Method[0]= 0;
	
		// This check runs before any field changes, so a missing refresh token leaves the current
		// token data untouched.
		if (SBStrUtils.stringIsEmpty(FRefreshToken)) {
			throw new EElOAuth2Error("No refresh token returned by authorization server", 14596);
		}
	
		URLParams = new StringBuilder();
	
		// Token data is reset, but the refresh token is kept so that process routes the reply to
		// its refresh branch. FCode is not touched.
		FAccessToken = SBStrUtils.EmptyString;
		FComplete = false;
		FExpiresIn = 0;
		FExpiresAt = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);
		FTokenType = SBStrUtils.EmptyString;
	
		Method[0] = 2;
		URL[0] = FTokenURL;
	
		SBOAuth2.setHeaderByName(RequestHeader, "Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
		SBOAuth2.addParam(URLParams, "grant_type", "refresh_token");
		SBOAuth2.addParam(URLParams, "refresh_token", SBEncoding.urlEncode(FRefreshToken));
		// The refresh request also sends client credentials only in the body, regardless of
		// FUseURLParams.
		if (!SBStrUtils.stringIsEmpty(FClientID)) {
			SBOAuth2.addParam(URLParams, "client_id", SBEncoding.urlEncode(FClientID));
			if (!SBStrUtils.stringIsEmpty(FClientSecret)) {
				SBOAuth2.addParam(URLParams, "client_secret", SBEncoding.urlEncode(FClientSecret));
			}
		}
	
		RequestBody[0] = SBUtils.bytesOfString(URLParams.toString());
		SBOAuth2.setHeaderByName(RequestHeader, "Content-Length", SBStrUtils.intToStr(RequestBody[0] != null?RequestBody[0].length:0));
	}
	public final TElOAuth2Request refresh() throws EElOAuth2Error {
		TElOAuth2Request Result = new TElOAuth2Request();
		try {
			int[] Method = new int[1];
			String[] URL = new String[1];
			byte[][] body = new byte[1][];
			refresh(Method, URL, Result.FHeader, body);
			Result.FMethod = Method[0];
			Result.FURL = URL[0];
			Result.FBody = body[0];
		} catch (java.lang.Throwable _ex) {
			// On any failure, including a missing refresh token, the request is released before
			// rethrowing.
			Object[] ResultRef = {Result};
			SBUtils.freeAndNil(ResultRef);
			Result = (TElOAuth2Request)ResultRef[0];
			throw _ex;
		}
	
		return Result;
	}
	/**
	 * <p>Raises an authorization exception as specified in the JSON error response.</p>
	 * <p>This method throws an EElOAuth2ServerError exception with appropriate message describing what exactly went wrong during authorization.</p>
	 * @param Error — TElJSONObject pointed at JSON response containing error parameters.
	 * @throws EElOAuth2ServerError 
	 * @throws EElOAuth2Error 
	 * @throws EElJsonError 
	 */
	protected final void raiseJsonError(TElJsonObject Error) throws EElJsonError, EElOAuth2Error, EElOAuth2ServerError {
		int Index;
		TElJsonEntity Value= null;
		String Name = SBStrUtils.EmptyString;
		String Description = SBStrUtils.EmptyString;
		String Uri = SBStrUtils.EmptyString;
		// This method always throws. The error name must be a JSON string; error_description and
		// error_uri are optional but must be strings when present.
		Index = Error.indexOf("error");
		if (Index < 0) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"No error specifier received"}), 14593);
		}
	
		Value = Error.valueAtIndex(Index);
		if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
			throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid error specified value type"}), 14593);
		}
	
		Name = ((TElJsonValue)Value).getAsString();
		Index = Error.indexOf("error_description");
		if (Index >= 0) {
			Value = Error.valueAtIndex(Index);
			if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid error description value type"}), 14593);
			}
	
			Description = ((TElJsonValue)Value).getAsString();
		}
	
		Index = Error.indexOf("error_uri");
		if (Index >= 0) {
			Value = Error.valueAtIndex(Index);
			if (!(Value instanceof TElJsonValue) || !((TElJsonValue) Value).getIsString()) {
				throw new EElOAuth2Error(SBStrUtils.format("Invalid OAuth response format: %s", new Object[]{"Invalid error URI value type"}), 14593);
			}
	
			Uri = ((TElJsonValue)Value).getAsString();
		}
	
		// The exception carries the current FState, which this path never changes.
		throw new EElOAuth2ServerError(Name, Description, Uri, getState());
	}
	public final TElOAuth2Request start() {
		TElOAuth2Request Result = new TElOAuth2Request();
		try {
			int[] Method = new int[1];
			String[] URL = new String[1];
			byte[][] body = new byte[1][];
			start(Method, URL, Result.FHeader, body);
			Result.FBody = body[0];
			Result.FMethod = Method[0];
			Result.FURL = URL[0];
		} catch (java.lang.Throwable _ex) {
			// On any failure the partly built request is released before rethrowing.
			Object[] ResultRef = {Result};
			SBUtils.freeAndNil(ResultRef);
			Result = (TElOAuth2Request)ResultRef[0];
			throw _ex;
		}
	
		return Result;
	}
	/**
	 * <p>Returned by authorization server in access token flows and used by client application for authorized HTTP requests.</p>
	 */
	public String getAccessToken() {
		return FAccessToken;
	}
	/**
	 * <p>URL of the authorization endpoint, used by Authorization Code and Implicit grant types.</p>
	 */
	public String getAuthURL() {
		return FAuthURL;
	}
	/**
	 * <p>URL of the authorization endpoint, used by Authorization Code and Implicit grant types.</p>
	 */
	public void setAuthURL(final String __fpc_newval__) {
		FAuthURL =  __fpc_newval__;
	}
	/**
	 * <p>Obtained from authorization server when registering client application on it.</p>
	 */
	public String getClientID() {
		return FClientID;
	}
	/**
	 * <p>Obtained from authorization server when registering client application 
	 * on it.</p>
	 */
	public void setClientID(final String __fpc_newval__) {
		FClientID =  __fpc_newval__;
	}
	/**
	 * <p>Obtained from authorization server when registering client application on it.</p>
	 */
	public String getClientSecret() {
		return FClientSecret;
	}
	/**
	 * <p>Obtained from authorization server when registering client application 
	 * on it.</p>
	 */
	public void setClientSecret(final String __fpc_newval__) {
		FClientSecret =  __fpc_newval__;
	}
	/**
	 * <p>True if authorization process is complete.</p>
	 */
	public boolean getComplete() {
		return FComplete;
	}
	/**
	 * <p>Date and time of access token expiration.</p>
	 * <p>ExpiresAt is an UTC value, it should be converted to local value to get local expiration date.</p>
	 */
	public Date getExpiresAt() {
		return FExpiresAt;
	}
	/**
	 * <p>Lifetime of the access token in seconds, as returned by authorization server.</p>
	 */
	public int getExpiresIn() {
		return FExpiresIn;
	}
	/**
	 * <p>A desired OAuth 2.0 grant (work) flow.</p>
	 */
	public TSBOAuth2GrantType getGrantType() {
		return FGrantType;
	}
	/**
	 * <p>A desired OAuth 2.0 grant (work) flow.</p>
	 */
	public void setGrantType(final TSBOAuth2GrantType __fpc_newval__) {
		FGrantType =  __fpc_newval__;
	}
	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	public String getPassword() {
		return FPassword;
	}
	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	public void setPassword(final String __fpc_newval__) {
		FPassword =  __fpc_newval__;
	}
	/**
	 * <p>Redirection URL used in OAuth 2.0 authorization process.</p>
	 */
	public String getRedirectURL() {
		return FRedirectURL;
	}
	/**
	 * <p>Redirection URL used in OAuth 2.0 authorization process.</p>
	 */
	public void setRedirectURL(final String __fpc_newval__) {
		FRedirectURL =  __fpc_newval__;
	}
	/**
	 * <p>Refresh token returned by authorization server and used to refresh access 
	 * token.</p>
	 */
	public String getRefreshToken() {
		return FRefreshToken;
	}
	/**
	 * <p>Refresh token returned by authorization server and used to refresh access 
	 * token.</p>
	 */
	public void setRefreshToken(final String __fpc_newval__) {
		FRefreshToken =  __fpc_newval__;
	}
	/**
	 * <p>A space-delimited string of scope values.</p>
	 */
	public String getScope() {
		return FScope;
	}
	/**
	 * <p>A space-delimited string of scope values.</p>
	 */
	public void setScope(final String __fpc_newval__) {
		FScope =  __fpc_newval__;
	}
	/**
	 * <p>A client-defined string which is used to maintain a state between the authorization request and the response.</p>
	 * <p>This is how you match your HTTP requests with the responses from authrization 
	 * server. Random string should be put here when initiating call flow.</p>
	 */
	public String getState() {
		return FState;
	}
	/**
	 * <p>A client-defined string which is used to maintain a state between the 
	 * authorization request and the response.</p>
	 * <p>This is how you match your HTTP requests with the responses from authrization 
	 * server. Random string should be put here when initiating call flow.</p>
	 */
	public void setState(final String __fpc_newval__) {
		FState =  __fpc_newval__;
	}
	/**
	 * <p>Returned by authorization server in access token flows and defines access 
	 * token usage method.</p>
	 */
	public String getTokenType() {
		return FTokenType;
	}
	/**
	 * <p>URL of the token endpoint, used by Authorization Code, Resource Owner Password and Client Credentials grant types and for token refresh.</p>
	 */
	public String getTokenURL() {
		return FTokenURL;
	}
	/**
	 * <p>URL of the token endpoint, used by Authorization Code, Resource Owner 
	 * Password and Client Credentials grant types and for token refresh.</p>
	 */
	public void setTokenURL(final String __fpc_newval__) {
		FTokenURL =  __fpc_newval__;
	}
	/**
	 * <p>If set to True, client authentication parameters are sent in query or body depending on the method used; if set to False, Client Password HTTP authentication method is used (sending client authentication parameters within HTTP Basic auth header).</p>
	 */
	public boolean getUseURLParams() {
		return FUseURLParams;
	}
	/**
	 * <p>If set to True, client authentication parameters are sent in query or body depending on the method used; if set to False, Client Password HTTP authentication method is used (sending client authentication parameters within HTTP Basic auth header).</p>
	 */
	public void setUseURLParams(final boolean __fpc_newval__) {
		FUseURLParams =  __fpc_newval__;
	}
	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	public String getUserName() {
		return FUserName;
	}
	/**
	 * <p>Required for Resource Owner Password credentials grant type.</p>
	 */
	public void setUserName(final String __fpc_newval__) {
		FUserName =  __fpc_newval__;
	}
	static {
		fpc_init_typed_consts_helper();
	}
	public static void fpc_init_typed_consts_helper() {
	}
}
