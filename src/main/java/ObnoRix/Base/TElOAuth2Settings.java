/*
 * Holds OAuth 2 client settings (endpoints, client credentials, grant type, scope, state, target
 * host) together with the token state a finished flow produces. Configuration fields and token
 * fields are handled separately. assign copies only the configuration from another settings
 * object, while copyParams and setParams fill only the token fields, from a TElOAuth2Client or
 * from explicit values. The constructor fills defaults and then calls clear. A new object
 * therefore starts with empty tokens, not complete, and an expiry one year after the current UTC
 * time.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElOAuth2Settings extends TObject {
    
    String FAuthURL;
    boolean FCheckTargetHost;
    String FClientID;
    String FClientSecret;
    boolean FEnabled;
    TSBOAuth2GrantType FGrantType;
    String FRedirectURL;
    String FScope;
    String FState;
    String FTargetHost;
    String FTokenURL;
    boolean FUseURLParams;
    String FAccessToken;
    /**
     * Set true exactly when the last setParams got a non-empty access token; setAccessToken does
     * not touch it, and copyParams takes it from the client as is.
     */
    boolean FComplete;
    String FRefreshToken;
    String FTokenType;
    /**
     * clear and setParams never leave this empty: both fall back to one year after the current UTC
     * time.
     */
    Date FExpiresAt;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Copies the twelve configuration fields through the source's getters. Token fields (access
     * and refresh token, type, expiry, complete) stay as they were, so tokens must be carried with
     * copyParams or setParams. Source must be non-null.
     */
    public final void assign(TElOAuth2Settings Source) {
        FAuthURL = Source.getAuthURL();
        FCheckTargetHost = Source.getCheckTargetHost();
        FClientID = Source.getClientID();
        FClientSecret = Source.getClientSecret();
        FEnabled = Source.getEnabled();
        FGrantType = Source.getGrantType();
        FRedirectURL = Source.getRedirectURL();
        FScope = Source.getScope();
        FState = Source.getState();
        FTargetHost = Source.getTargetHost();
        FTokenURL = Source.getTokenURL();
        FUseURLParams = Source.getUseURLParams();
    }
    
    /**
     * Resets only the token state and leaves configuration untouched. The expiry is moved ahead
     * rather than emptied: called at some UTC moment, ExpiresAt becomes that moment plus one year.
     */
    public final void clear() {
        FAccessToken = SBStrUtils.EmptyString;
        FComplete = false;
        FExpiresAt = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);
        FRefreshToken = SBStrUtils.EmptyString;
        FTokenType = SBStrUtils.EmptyString;
    }
    
    /**
     * Takes the token state exactly as the client's getters report it, including its expiry and
     * complete flag, with no defaulting of an empty expiry.
     */
    public final void copyParams(TElOAuth2Client Client) {
        FAccessToken = Client.getAccessToken();
        FComplete = Client.getComplete();
        FExpiresAt = Client.getExpiresAt();
        FRefreshToken = Client.getRefreshToken();
        FTokenType = Client.getTokenType();
    }
    
    /**
     * Defaults are disabled, authorization-code grant, host checking on, URL params off and all
     * strings empty. clear() runs last because it sets the token fields and the expiry.
     */
    public TElOAuth2Settings() {
        FAuthURL = SBStrUtils.EmptyString;
        FCheckTargetHost = true;
        FClientID = SBStrUtils.EmptyString;
        FClientSecret = SBStrUtils.EmptyString;
        FEnabled = false;
        FGrantType = TSBOAuth2GrantType.oauthAuthorizationCode;
        FRedirectURL = SBStrUtils.EmptyString;
        FScope = SBStrUtils.EmptyString;
        FState = SBStrUtils.EmptyString;
        FTargetHost = SBStrUtils.EmptyString;
        FTokenURL = SBStrUtils.EmptyString;
        FUseURLParams = false;
        clear();
    }
    /**
     * Complete depends only on accessToken: empty gives false, anything else true, whatever the
     * refresh token is. An empty expiresAt is replaced by now plus one year in UTC, so ExpiresAt
     * is always set after this call.
     */
    public final void setParams(String refreshToken, String accessToken, String tokenType, Date expiresAt) {
        FAccessToken = accessToken;
        if (!SBStrUtils.stringIsEmpty(FAccessToken)) {
            FComplete = true;
        }
        else {
            FComplete = false;
        }
        FRefreshToken = refreshToken;
        FTokenType = tokenType;
        if (!SBUtils.isEmptyDateTime(expiresAt)) {
            FExpiresAt = expiresAt;
        }
        else {
            FExpiresAt = SBUtils.dateTimeAddYears(SBUtils.dateTimeUtcNow(), 1);
        }
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public String getAccessToken() {
        return FAccessToken;
    }
    
    public String getAuthURL() {
        return FAuthURL;
    }
    
    public boolean getCheckTargetHost() {
        return FCheckTargetHost;
    }
    
    public String getClientID() {
        return FClientID;
    }
    
    public String getClientSecret() {
        return FClientSecret;
    }
    
    public boolean getComplete() {
        return FComplete;
    }
    
    public boolean getEnabled() {
        return FEnabled;
    }
    
    public Date getExpiresAt() {
        return FExpiresAt;
    }
    
    public TSBOAuth2GrantType getGrantType() {
        TSBOAuth2GrantType result = TSBOAuth2GrantType.oauthAuthorizationCode;
        result = FGrantType;
        return result;
    }
    
    public String getRedirectURL() {
        return FRedirectURL;
    }
    
    public String getRefreshToken() {
        return FRefreshToken;
    }
    
    public String getScope() {
        return FScope;
    }
    
    public String getState() {
        return FState;
    }
    
    public String getTargetHost() {
        return FTargetHost;
    }
    
    public String getTokenType() {
        return FTokenType;
    }
    
    public String getTokenURL() {
        return FTokenURL;
    }
    
    public boolean getUseURLParams() {
        return FUseURLParams;
    }
    
    public void setAccessToken(String value) {
        FAccessToken = value;
    }
    
    public void setAuthURL(String value) {
        FAuthURL = value;
    }
    
    public void setCheckTargetHost(boolean value) {
        FCheckTargetHost = value;
    }
    
    public void setClientID(String value) {
        FClientID = value;
    }
    
    public void setClientSecret(String value) {
        FClientSecret = value;
    }
    
    public void setEnabled(boolean value) {
        FEnabled = value;
    }
    
    public void setGrantType(TSBOAuth2GrantType value) {
        FGrantType = value;
    }
    
    public void setRedirectURL(String value) {
        FRedirectURL = value;
    }
    
    public void setRefreshToken(String value) {
        FRefreshToken = value;
    }
    
    public void setScope(String value) {
        FScope = value;
    }
    
    public void setState(String value) {
        FState = value;
    }
    
    public void setTargetHost(String value) {
        FTargetHost = value;
    }
    
    public void setTokenType(String value) {
        FTokenType = value;
    }
    
    public void setTokenURL(String value) {
        FTokenURL = value;
    }
    
    public void setUseURLParams(boolean value) {
        FUseURLParams = value;
    }
    
}
