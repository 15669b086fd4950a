package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElMemoryCRLStorage;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$1046
extends FpcBaseRecordType
{
    /**
     * All three fields start null; the empty constructor allocates neither a storage nor a list.
     */
    public TElMemoryCRLStorage Crls;
    public ArrayList Ocsps;
    public TElCustomCertStorage Storage;
    public $SBCMS$$_fpc_nestedvars$1046 ()
    {
    }
}
