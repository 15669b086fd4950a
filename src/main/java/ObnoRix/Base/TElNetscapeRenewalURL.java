package ObnoRix.Base;

/**
 * The Netscape RenewalURL certificate extension: one character string (see TElNetscapeString).
 */
public class TElNetscapeRenewalURL extends TElNetscapeString
{
}
