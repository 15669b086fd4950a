/*
 * Holds two TElCPParameters and two TElPKCS11CryptoContext references as public fields of a final
 * record type; all four are null after construction.
 */
package ObnoRix.PKI;

import ObnoRix.Base.TElCPParameters;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCryptoProvPKCS11$$_fpc_nestedvars$79
extends FpcBaseRecordType
{
    public TElCPParameters Pars;
    public TElPKCS11CryptoContext TokenCtx;
    public TElCPParameters $hiddenPars;
    public TElPKCS11CryptoContext $hiddenTokenCtx;
    public $SBCryptoProvPKCS11$$_fpc_nestedvars$79 ()
    {
    }
}
