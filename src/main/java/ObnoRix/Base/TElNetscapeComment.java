package ObnoRix.Base;

/**
 * The Netscape Comment certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeComment extends TElNetscapeString
{
}
