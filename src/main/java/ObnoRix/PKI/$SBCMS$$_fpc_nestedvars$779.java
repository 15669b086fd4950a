package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$779
extends FpcBaseRecordType
{
    /**
     * Declares no fields, so instances hold only what FpcBaseRecordType defines.
     */
    public $SBCMS$$_fpc_nestedvars$779 ()
    {
    }
}
