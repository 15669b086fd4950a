/*
 * Holds the parameter set and the PKCS#11 context, each with a hidden twin, as package-private
 * fields.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCPParameters;

// state shared between decryptPKIOAEP and setupDecryptPKIOAEPParams
final class DecryptPKIOAEPVars
{
	TElCPParameters Pars;
	TElPKCS11CryptoContext TokenCtx;
	TElCPParameters hiddenPars;
	TElPKCS11CryptoContext hiddenTokenCtx;
}
