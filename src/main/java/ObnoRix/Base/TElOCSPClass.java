/*
 * Holds settings shared by OCSP classes: whether to include certificates, a requestor general
 * name, a signing certificate storage and a certificate-needed event. The requestor name is
 * created with the object and freed in Destroy. The signing storage is only referenced and is just
 * set to null there.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClass extends TObject {
    
    protected boolean FIncludeCertificates;
    protected TSBOCSPCertificateNeededEvent FOnCertificateNeeded = new TSBOCSPCertificateNeededEvent();
    protected TElGeneralName FRequestorName = new TElGeneralName();
    protected TElCustomCertStorage FSigningCertStorage;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public final void setSigningCertStorage(TElCustomCertStorage Value) {
        FSigningCertStorage = Value;
    }
    
    @Override
    public void Destroy() {
        // freeAndNil works on a one-element array so it can clear the slot; reading the slot back
        // stores the cleared value in the field.
        Object[] tempVar = new Object[] {FRequestorName};
        SBUtils.freeAndNil(tempVar);
        FRequestorName = (TElGeneralName)tempVar[0];
        FSigningCertStorage = null;
        super.Destroy();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
    public boolean getIncludeCertificates() {
        return FIncludeCertificates;
    }
    
    /**
     * Returns a new event object filled by fpcDeepCopy from the stored one, so changing the result
     * leaves this object's handler alone. The setter likewise copies into the stored object
     * instead of replacing it.
     */
    public TSBOCSPCertificateNeededEvent getOnCertificateNeeded() {
        TSBOCSPCertificateNeededEvent result = new TSBOCSPCertificateNeededEvent();
        FOnCertificateNeeded.fpcDeepCopy(result);
        return result;
    }
    
    public TElGeneralName getRequestorName() {
        return FRequestorName;
    }
    
    public TElCustomCertStorage getSigningCertStorage() {
        return FSigningCertStorage;
    }
    
    public void setIncludeCertificates(boolean value) {
        FIncludeCertificates = value;
    }
    
    public void setOnCertificateNeeded(TSBOCSPCertificateNeededEvent value) {
        value.fpcDeepCopy(FOnCertificateNeeded);
    }
    
}
