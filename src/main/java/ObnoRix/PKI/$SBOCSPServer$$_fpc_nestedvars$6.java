package ObnoRix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBOCSPServer$$_fpc_nestedvars$6
extends FpcBaseRecordType
{
    /**
     * Both arrays start null and no length is fixed here, so whoever uses the record must allocate
     * them.
     */
    public int[] Reason;
    public Date[] RevocationTime;
    public $SBOCSPServer$$_fpc_nestedvars$6 ()
    {
    }
}
