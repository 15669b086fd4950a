package ObnoRix.PKI;

import ObnoRix.Base.TElCustomCertStorage;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$1045
extends FpcBaseRecordType
{
    /**
     * Null until assigned, because the empty constructor leaves the field at its default.
     */
    public TElCustomCertStorage Storage;
    public $SBCMS$$_fpc_nestedvars$1045 ()
    {
    }
}
