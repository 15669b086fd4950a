package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 
 @exclude 
*/

final class $SBPKCS10$$_fpc_nestedvars$9
extends FpcBaseRecordType
{
    /**
     * All six arrays and $self start null; the constructor allocates no lists.
     */
    public byte[][] Lst;
    public byte[][] SetLst;
    public byte[][] TmpLst;
    public TElCertificateRequest $self;
    public byte[][] $hiddenLst;
    public byte[][] $hiddenSetLst;
    public byte[][] $hiddenTmpLst;
    public $SBPKCS10$$_fpc_nestedvars$9 ()
    {
    }
}
