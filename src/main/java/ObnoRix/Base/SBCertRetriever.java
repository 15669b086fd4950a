/*
 * Keeps one shared TElCertificateRetrieverManager alive by reference count and defines retriever
 * error codes. Loading the class takes one reference through certificateRetrieverManagerAddRef,
 * which builds the manager when absent. Release frees it at count zero.
 */
package ObnoRix.Base;

public final class SBCertRetriever 
{
    public static final short ERROR_CERT_RETRIEVER_ERROR_FLAG = ((short)2048);
    public static final int ERROR_FACILITY_CERT_RETRIEVER = 110592;
    /**
     * Each code adds the error flag and an offset to the facility: 110592 + 2048 + 5 = 112645, and
     * the next is 112646.
     */
    public static final int SB_CERT_RETRIEVER_ERROR_NO_PARAMETERS = 112645;
    public static final int SB_CERT_RETRIEVER_ERROR_NO_REPLY = 112646;
	
    static TElCertificateRetrieverManager CertificateRetrieverManager = null;
    static int CertificateRetrieverManagerUseCount = 0;
    
public static final synchronized TElCertificateRetrieverManager certificateRetrieverManagerAddRef() 
{
	if (CertificateRetrieverManager == null) 
	{
	CertificateRetrieverManager = new TElCertificateRetrieverManager();
	}
	CertificateRetrieverManagerUseCount++;
	TElCertificateRetrieverManager result = (TElCertificateRetrieverManager) CertificateRetrieverManager;
	
	return result;
}
public static final synchronized void certificateRetrieverManagerRelease() 
{
	CertificateRetrieverManagerUseCount--;
	if (CertificateRetrieverManagerUseCount == 0) { 
		// The reference goes into a one-element array so freeAndNil can replace it, and the slot
		// is copied back into the field.
		Object[] Arg0 = new Object[1];
		Arg0[0] =  CertificateRetrieverManager;
		
		SBUtils.freeAndNil(Arg0);
		CertificateRetrieverManager = (TElCertificateRetrieverManager) Arg0[0];
		
	}
}    

private static final void finalizeCertRetriever() 
{
	certificateRetrieverManagerRelease();
}

static
{
    certificateRetrieverManagerAddRef();
}


}
