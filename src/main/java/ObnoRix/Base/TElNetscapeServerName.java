package ObnoRix.Base;

/**
 * The Netscape ServerName certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeServerName extends TElNetscapeString
{
}
