package ObnoRix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 Variables shared between TElOCSPServer.addToReply and its nested routine revokedInfo (FPC nested-variable frame); unused, revokedInfo takes Reason and RevocationTime as parameters.
 @exclude 
*/

final class OCSPServerAddToReplyNestedVars
extends FpcBaseRecordType
{
    /**
     * Both arrays start null and no length is fixed here, so whoever uses the record must allocate
     * them.
     */
    public int[] Reason;
    public Date[] RevocationTime;
    public OCSPServerAddToReplyNestedVars ()
    {
    }
}
