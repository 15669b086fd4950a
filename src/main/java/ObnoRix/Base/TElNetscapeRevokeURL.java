package ObnoRix.Base;

/**
 * The Netscape RevokeURL certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeRevokeURL extends TElNetscapeString
{
}
