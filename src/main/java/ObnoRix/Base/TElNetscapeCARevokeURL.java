package ObnoRix.Base;

/**
 * The Netscape CARevokeURL certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeCARevokeURL extends TElNetscapeString
{
}
