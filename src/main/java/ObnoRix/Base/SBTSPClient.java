/*
 * Int codes for two formats plus three option bits, 1, 2 and 4.
 */
package ObnoRix.Base;

public final class SBTSPClient
{

	public static int
	tsfRFC3161 = 1,
	tsfCMS = 2,
	tsoIncludeReqPolicy = 1,
	tsoIgnoreBadSignature = 2,
	tsoIgnoreBadNonce = 4;

}
