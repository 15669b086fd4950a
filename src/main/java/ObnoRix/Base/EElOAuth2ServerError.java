/*
 * Builds the exception in one step from the server's error fields: the static helpers look the
 * name up in three parallel tables before super runs, since Java allows no statements ahead of the
 * super call. Afterwards only the raw name and description are kept, readable through the two
 * getters.
 */
package ObnoRix.Base;

/**
 * An error that the authorization server reported (RFC 6749 sections 4.1.2.1 and 5.2). The error
 * name picks the SB_OAUTH2_SERVER_ERROR_* code (an unknown name gives _UNKNOWN), and the message
 * is SServerError filled with the readable name, the description and the URI.
 */
public class EElOAuth2ServerError extends EElOAuth2Error
{
  /**
   * Names, Texts and Codes are parallel: entry i of each belongs to the same error, so an entry
   * added or moved in one must be matched in the other two.
   */
  static final String[] Names = {SBOAuth2.CErrorInvalidRequest, SBOAuth2.CErrorUnauthorizedClient,
    SBOAuth2.CErrorAccessDenied, SBOAuth2.CErrorUnsupportedResponseType, SBOAuth2.CErrorInvalidScope,
    SBOAuth2.CErrorServerFailure, SBOAuth2.CErrorTemporaryUnavailable, SBOAuth2.CErrorInvalidClient,
    SBOAuth2.CErrorInvalidGrant, SBOAuth2.CErrorUnsupportedGrantType};

  static final String[] Texts = {SBOAuth2.SErrorInvalidRequest, SBOAuth2.SErrorUnauthorizedClient,
    SBOAuth2.SErrorAccessDenied, SBOAuth2.SErrorUnsupportedResponseType, SBOAuth2.SErrorInvalidScope,
    SBOAuth2.SErrorServerFailure, SBOAuth2.SErrorTemporaryUnavailable, SBOAuth2.SErrorInvalidClient,
    SBOAuth2.SErrorInvalidGrant, SBOAuth2.SErrorUnsupportedGrantType};

  static final short[] Codes = {SBOAuth2.SB_OAUTH2_SERVER_ERROR_INVALID_REQUEST,
    SBOAuth2.SB_OAUTH2_SERVER_ERROR_UNAUTH_CLIENT, SBOAuth2.SB_OAUTH2_SERVER_ERROR_ACCESS_DENIED,
    SBOAuth2.SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_RESPONSE, SBOAuth2.SB_OAUTH2_SERVER_ERROR_INVALID_SCOPE,
    SBOAuth2.SB_OAUTH2_SERVER_ERROR_SERVER_FAILURE, SBOAuth2.SB_OAUTH2_SERVER_ERROR_TEMPORARILY,
    SBOAuth2.SB_OAUTH2_SERVER_ERROR_INVALID_CLIENT, SBOAuth2.SB_OAUTH2_SERVER_ERROR_INVALID_GRANT,
    SBOAuth2.SB_OAUTH2_SERVER_ERROR_UNSUPPORTED_GRANT};

  protected String FErrorName;
  protected String FErrorDescription;

  public EElOAuth2ServerError(String ErrorName, String ErrorDescription, String ErrorURI, String State)
  {
    super(codeOf(ErrorName), SBStrUtils.format(SBOAuth2.SServerError, new Object[] {textOf(ErrorName), ErrorDescription, ErrorURI}));
    FErrorName = ErrorName;
    FErrorDescription = ErrorDescription;
  }

  /**
   * Linear, exact, case-sensitive search; a name not in Names gives -1.
   */
  static int indexOfName(String ErrorName)
  {
    for (int i = 0; i < Names.length; i++)
      if (Names[i].equals(ErrorName))
        return i;
    return -1;
  }

  static int codeOf(String ErrorName)
  {
    int i = indexOfName(ErrorName);
    return i < 0 ? SBOAuth2.SB_OAUTH2_SERVER_ERROR_UNKNOWN : Codes[i];
  }

  static String textOf(String ErrorName)
  {
    int i = indexOfName(ErrorName);
    // An unknown name is shown as it came: for "foo" the message uses "foo" while the code falls
    // back to SB_OAUTH2_SERVER_ERROR_UNKNOWN.
    return i < 0 ? ErrorName : Texts[i];
  }

  public String getErrorName()
  {
    return FErrorName;
  }

  public String getErrorDescription()
  {
    return FErrorDescription;
  }
}
