package ObnoRix.Base;

/**
 * The Netscape BaseURL certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeBaseURL extends TElNetscapeString
{
}
