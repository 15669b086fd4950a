package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBCMS$$_fpc_nestedvars$762
extends FpcBaseRecordType
{
    /**
     * Both counts start at 0 and $self starts null; nothing here assigns them.
     */
    public int OldCount;
    public TElCMSSignature $self;
    public int $hiddenOldCount;
    public $SBCMS$$_fpc_nestedvars$762 ()
    {
    }
}
