/*
 * Value record pairing a certificate validity result with an integer reason code; fpcDeepCopy
 * copies both fields into another instance, and a new record starts at cvOk.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class  TElCertificateValidityInfo  extends FpcBaseRecordType
{
    
    
    
    
    public final void fpcDeepCopy(FpcBaseRecordType _dst)
    {
        TElCertificateValidityInfo res = (TElCertificateValidityInfo)_dst;
        res.Reason = Reason;
        res.Validity = Validity;
    }
    
    public int Reason;
    public TSBCertificateValidity Validity = TSBCertificateValidity.cvOk;
    
    public TElCertificateValidityInfo()
    {
        
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    static
    {
        fpc_init_typed_consts_helper();
    }
}
