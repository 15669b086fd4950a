package ObnoRix.Base;

public class TElCRLCacheStorage extends TElMemoryCRLStorage
{
	static {
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Tries to add the specified CRL.
	 * @param CRL [in] The CRL to be added.
	 * @return Returns the index of the CRL added or already stored, or -1
	 * if the CRL has not been added because the cache is disabled.
	 * 
	 */
	@Override
	public int add(TElCertificateRevocationList CRL) {
		int result = 0;
		// Checked before the write lock is taken, so a disabled cache returns -1 without locking.
		if (!FEnabled) {
			result = -1;
			return result;
		}
		
		result = -1;
		int OldIdx = -1;
		
		this.beginWrite();
		try {
			int i = 0;
			while (true) {
				// Only the first sameCRL match is handled. Its index is returned whether or not it
				// was replaced.
				if (OldIdx != -1) {
					break;
				}
				
				if (!(i < this.getCount())) {
					break;
				}
				
				TElCertificateRevocationList CurCRL = this.getCRL(i);
				
				if (CurCRL.sameCRL(CRL, false)) {
					// replace the cached copy when the new CRL is more recent
					if ((CurCRL.getNextUpdate().compareTo(CRL.getNextUpdate())) < 0) {
						FList.removeAt(i);
						Object[] os = {CurCRL};
						SBUtils.freeAndNil(os);
						CurCRL = (TElCertificateRevocationList) os[0];
						
						// Stores a copy at the same index. The caller keeps ownership of CRL.
						TElCertificateRevocationList NewCRL = new TElCertificateRevocationList(null);
						NewCRL.assign(CRL);
						FList.insert(i, NewCRL);
					}
					
					OldIdx = i;
				}
				
				i++;
			}
			
			if (OldIdx != -1) {
				result = OldIdx;
				return result;
			}
			
			TElCertificateRevocationList NewCRL = new TElCertificateRevocationList(null);
			NewCRL.assign(CRL);
			FList.add_2(NewCRL);
			result = FList.getCount() - 1;
		} finally {
			this.endWrite();
		}
		
		return result;
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}
	
	
	public boolean getEnabled() {
		return FEnabled;
	}
	
	public void setEnabled(boolean value) {
		FEnabled = value;
	}
}
