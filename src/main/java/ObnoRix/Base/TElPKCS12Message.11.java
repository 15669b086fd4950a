package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Holds the settings of a PKCS#12 message: password, iteration count, algorithm identifiers for
 * certificates, CRLs and keys, and the certificate and CRL storages.
 */
public class TElPKCS12Message extends TObject
{
	int FIterations;
	String FPassword;
	TElMemoryCertStorage FCertificates;
	TElMemoryCRLStorage FCRLs;
	boolean FUseEmptyPasswordWorkaround;
	int FCertEncryptionAlgorithm;
	int FCRLEncryptionAlgorithm;
	int FKeyEncryptionAlgorithm;
	TElCustomCryptoProviderManager FCryptoProviderManager;
	
	/**
	 * Splits a DSA key blob into DER parts: Params gets SEQUENCE { P, Q, G } and PrivateKey gets a
	 * lone INTEGER X. Y is decoded but written nowhere. Returns false if any part is empty or
	 * either encoding fails.
	 */
	protected final boolean decomposeDSAPrivateKey(byte[] KeyBlob, byte[][] PrivateKey, int[] PrivateKeySize, byte[][] Params, int[] ParamsSize)
	{
		try
		{
			boolean result;
			byte[] P;
			int PSize;
			byte[] Q;
			int QSize;
			byte[] G;
			int GSize;
			byte[] Y;
			int YSize;
			byte[] X;
			int XSize;
			TElASN1ConstrainedTag tag = null;
			TElASN1SimpleTag p = null;
			P = new byte[]{};
			Q = new byte[]{};
			G = new byte[]{};
			Y = new byte[]{};
			X = new byte[]{};
			PSize = 0;
			QSize = 0;
			GSize = 0;
			YSize = 0;
			XSize = 0;
			try
			{
				result = false;
				
				// First pass with empty buffers obtains the component sizes
				byte[][] pba = new byte[1][];
				pba[0] = P;
				SBUtils.setLength(pba, PSize);
				P = pba[0];

				pba = new byte[1][];
				pba[0] = Q;
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];
				pba[0] = Y;
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];
				pba[0] = X;
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				pba = new byte[1][];
				pba[0] = P;
				int[] psa = new int[]{PSize};
				
				byte[][] pbb = new byte[1][];			
				pbb[0] = Q;
				int[] psb = new int[]{QSize};
				
				byte[][] pbc = new byte[1][];
				pbc[0] = G;
				int[] psc = new int[]{GSize};
				
				byte[][] pbd = new byte[1][];	
				pbd[0] = Y;
				int[] psd = new int[]{YSize};
				
				byte[][] pbe = new byte[1][];	
				pbe[0] = X;
				int[] pse = new int[]{XSize};
				
				SBDSA.decodePrivateKey(KeyBlob, pba, psa, pbb, psb, pbc, psc, pbd, psd, pbe, pse);
				
				P = pba[0];
				PSize = psa[0];
				Q = pbb[0];			
				QSize = psb[0];
				G = pbc[0];
				GSize = psc[0];
				Y = pbd[0];
				YSize = psd[0];
				X = pbe[0];
				XSize = pse[0];

				
				// The result of the first decode is ignored; only the reported sizes count. A zero
				// size for any part rejects the key, and that check also keeps the P[0], Q[0],
				// G[0] and X[0] reads below in bounds.
				if ((PSize <= 0) || (QSize <= 0) || (GSize <= 0) || (XSize <= 0) || (YSize <= 0))
				{
					return false;
				}
				pba = new byte[1][];
				pba[0] = P;			
				SBUtils.setLength(pba, PSize);
				P = pba[0];
				
				pba = new byte[1][];			
				pba[0] = Q;			
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];			
				pba[0] = Y;			
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];			
				pba[0] = X;			
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				pba = new byte[1][];						
				pba[0] = P;
				psa = new int[]{PSize};
				
				pbb = new byte[1][];
				pbb[0] = Q;
				psb = new int[]{QSize};
				
				pbc = new byte[1][];
				pbc[0] = G;
				psc = new int[]{GSize};
				
				pbd = new byte[1][];
				pbd[0] = Y;
				psd = new int[]{YSize};
				
				pbe = new byte[1][];
				pbe[0] = X;			
				pse = new int[]{XSize};
				result = SBDSA.decodePrivateKey(KeyBlob, pba, psa, pbb, psb, pbc, psc, pbd, psd, pbe, pse);
				P = pba[0];
				PSize = psa[0];
				Q = pbb[0];
				QSize = psb[0];
				G = pbc[0];
				GSize = psc[0];
				Y = pbd[0];
				YSize = psd[0];
				X = pbe[0];			
				XSize = pse[0];
				
				if(!result)
					return false;
				
				// Trims each buffer to the size the second decode actually wrote, so no trailing
				// padding reaches the encoded INTEGERs.
				pba = new byte[1][];
				pba[0] = P;			
				SBUtils.setLength(pba, PSize);
				P = pba[0];
				
				pba = new byte[1][];
				pba[0] = Q;			
				SBUtils.setLength(pba, QSize);
				Q = pba[0];
				
				pba = new byte[1][];
				pba[0] = G;
				SBUtils.setLength(pba, GSize);
				G = pba[0];
				
				pba = new byte[1][];
				pba[0] = Y;			
				SBUtils.setLength(pba, YSize);
				Y = pba[0];
				
				pba = new byte[1][];
				pba[0] = X;			
				SBUtils.setLength(pba, XSize);
				X = pba[0];
				
				tag = TElASN1ConstrainedTag.createInstance();
				try
				{
					tag.setTagId((byte)0x30);
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					
					// A leading zero byte keeps the INTEGER positive
					if ((P[0] & 0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = P;
						// Grows the array by one, shifts the bytes right and sets byte 0 to zero,
						// so 0x80 0x01 becomes 0x00 0x80 0x01.
						SBUtils.setLength(pba, ((P != null) ? P.length : 0) + 1);
						P = pba[0];
						SBUtils.sbMove( P, 0, P, 1, ((P != null) ? P.length : 0) - 1);
						P[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(P));
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					if ((Q[0] & (byte)0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = Q;
						SBUtils.setLength(pba, ((Q != null) ? Q.length : 0) + 1);				
						Q = pba[0];
					
						SBUtils.sbMove( Q, 0, Q, 1, ((Q != null) ? Q.length : 0) - 1);
						Q[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(Q));
					p = (TElASN1SimpleTag)(tag.getField(tag.addField(false)));
					
					p.setTagId((byte)2);
					if ((G[0] & 0xff & 0xff) >= 0x80)
					{
					
						pba = new byte[1][];
						pba[0] = G;
						SBUtils.setLength(pba, ((G != null) ? G.length : 0) + 1);
						G = pba[0];
						SBUtils.sbMove( G, 0, G, 1, ((G != null) ? G.length : 0) - 1);
						G[0] = 0;
					}
					
					p.setContent(SBUtils.cloneArray(G));
					// X is built as a standalone tag outside the sequence, so it is freed in its
					// own finally block. The P, Q and G fields belong to the sequence and are
					// freed with it.
					p = TElASN1SimpleTag.createInstance();
					
					try
					{
						p.setTagId((byte)2);
						if ((X[0] & 0xff & 0xff) >= 0x80)
						{
							pba = new byte[1][];
							pba[0] = X;
							SBUtils.setLength(pba, ((X != null) ? X.length : 0) + 1);
							X = pba[0];
							SBUtils.sbMove( X, 0, X, 1, ((X != null) ? X.length : 0) - 1);
							X[0] = 0;
						}
						
						p.setContent(SBUtils.cloneArray(X));

						pbd = new byte[1][];
						pbd[0] = Params[0];
						psd = new int[]{ParamsSize[0]};
						
						// Params and ParamsSize are in/out: the caller's buffer and size go in,
						// and the values written come back.
						result = tag.saveToBuffer(pbd, psd);
						
						Params[0] = pbd[0];
						ParamsSize[0] = psd[0];
						
						pbc = new byte[1][];
						pbc[0] = PrivateKey[0];
						psc = new int[]{PrivateKeySize[0]};
						boolean saveToBuffer = p.saveToBuffer(pbc, psc);
						
						PrivateKey[0] = pbc[0];
						PrivateKeySize[0] = psc[0];
						// Both encodings are always attempted; the method fails if either one
						// fails.
						if(!saveToBuffer || !result)
							return false;
						return true;
					}
					finally
					{				
						Object[] os = {p};
						SBUtils.freeAndNil(os);
						p = (TElASN1SimpleTag)os[0];
					}
				}
				finally
				{
					Object[] os = {tag};
					SBUtils.freeAndNil(os);
					tag = (TElASN1ConstrainedTag)os[0];
				}
			}
			finally
			{			
				// Runs on every exit, including the early false returns, and releases the
				// intermediate component arrays.
				byte[][] pba = new byte[1][];
				pba[0] = P;
				
				byte[][] pbb = new byte[1][];
				pbb[0] = Q;			
				
				byte[][] pbc = new byte[1][];			
				pbc[0] = G;
				
				byte[][] pbd = new byte[1][];
				pbd[0] = Y;
				
				byte[][] pbe = new byte[1][];
				pbe[0] = X;
				
				SBUtils.releaseArrays(pba, pbb, pbc, pbd, pbe );
			}
		}
		catch (Throwable e)
		{
			// Checked exceptions pass through unchanged without being wrapped.
			throw rethrow$(e);
		}
	}

	
	public final String getPassword()
	{
		return FPassword;
	}
	
	public final void setPassword(String Value)
	{
		FPassword = Value;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getCRLEncryptionAlgorithm() {
		return FCRLEncryptionAlgorithm;
	}

	public TElMemoryCRLStorage getCRLs() {
		return FCRLs;
	}

	public int getCertEncryptionAlgorithm() {
		return FCertEncryptionAlgorithm;
	}

	public TElMemoryCertStorage getCertificates() {
		return FCertificates;
	}

	public TElCustomCryptoProviderManager getCryptoProviderManager() {
		return FCryptoProviderManager;
	}

	public int getIterations() {
		return FIterations;
	}

	public int getKeyEncryptionAlgorithm() {
		return FKeyEncryptionAlgorithm;
	}

	public boolean getUseEmptyPasswordWorkaround() {
		return FUseEmptyPasswordWorkaround;
	}

	public void setCRLEncryptionAlgorithm(int newValue) {
		this.FCRLEncryptionAlgorithm = newValue;
	}

	public void setCertEncryptionAlgorithm(int newValue) {
		this.FCertEncryptionAlgorithm = newValue;
	}

	public void setCryptoProviderManager(TElCustomCryptoProviderManager newValue) {
		this.FCryptoProviderManager = newValue;
	}

	public void setIterations(int newValue) {
		this.FIterations = newValue;
	}

	public void setKeyEncryptionAlgorithm(int newValue) {
		this.FKeyEncryptionAlgorithm = newValue;
	}

	public void setUseEmptyPasswordWorkaround(boolean newValue) {
		this.FUseEmptyPasswordWorkaround = newValue;
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
