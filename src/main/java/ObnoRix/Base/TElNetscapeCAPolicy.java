package ObnoRix.Base;

/**
 * The Netscape CAPolicy certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeCAPolicy extends TElNetscapeString
{
}
