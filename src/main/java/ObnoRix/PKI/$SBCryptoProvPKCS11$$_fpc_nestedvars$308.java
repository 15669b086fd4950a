package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCryptoProvPKCS11$$_fpc_nestedvars$308
extends FpcBaseRecordType
{
    /**
     * Starts null; the empty constructor leaves it for the user of the record to set.
     */
    public TElPKCS11CryptoContext $self;
    public $SBCryptoProvPKCS11$$_fpc_nestedvars$308 ()
    {
    }
}
