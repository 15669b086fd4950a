/*
 * Holds the parameter set and the PKCS#11 context that signPKIPSS shares, each with a hidden twin.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCPParameters;

// state shared between signPKIPSS and setupSignPKIPSSParams
final class SignPKIPSSVars
{
	TElCPParameters Pars;
	TElPKCS11CryptoContext TokenCtx;
	TElCPParameters hiddenPars;
	TElPKCS11CryptoContext hiddenTokenCtx;
}
