package ObnoRix.Base;

/**
 * A common-name value carried as a certificate extension: one character string (see
 * TElNetscapeString).
 */
public class TElCommonName extends TElNetscapeString
{
}
