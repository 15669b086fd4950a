/*
 * Keeps a set of X.509 certificates behind an abstract add/remove/getCount/getCertificate
 * interface. On top of that it provides validation, issuer search, chain building, and import and
 * export in PKCS#7, PKCS#12, PEM, PkiPath, JKS and BKS forms. Every scan walks indices 0 to
 * getCount()-1 through getCertificate, and every loader ends in add(cert, true), so subclasses
 * hold the certificates while this class handles the formats. A TElSharedResource serves as a
 * reader/writer lock around validation, PKCS#7 load and save, and chain rebuilding; callers can
 * take it themselves with beginRead and endRead. The buffer save methods report the needed size
 * when given an empty buffer, so the stream wrappers call them twice: once to size and once to
 * fill.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Enumeration;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public abstract class TElCustomCertStorage extends TElBaseCertStorage
{
	/**
	 * Set by the constructor and by clear; getChainCount and getChain call buildAllChains while it
	 * is true, and buildAllChains resets it to false.
	 */
	protected boolean FRebuildChains;
	/**
	 * Reader/writer lock: each waitToRead or waitToWrite must be matched by one done; created in
	 * the constructor and freed in Destroy.
	 */
	protected TElSharedResource FSharedResource;
	/**
	 * Storage indices of chain-starting certificates, those that issued no other certificate in
	 * the storage; filled by buildAllChains and current only while FRebuildChains is false.
	 */
	protected int[] FChains;
	/**
	 * Optional revocation list read by validate; when null the revocation check is skipped.
	 */
	protected TElCertificateRevocationList FCRL;
	/**
	 * Optional; when non-null, loadFromBufferPFX hands it to the PKCS#12 parser.
	 */
	protected TElCustomCryptoProviderManager FCryptoProviderManager;
	/**
	 * Bit flags; bit 1 turns on key-identifier matching in isIssuerCertificate, and the
	 * constructor sets the value to 1.
	 */
	short FOptions;
	
	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element holder so it can clear the reference; reading the holder
		// back leaves FSharedResource null.
		Object[] refHolder = {FSharedResource};
		SBUtils.freeAndNil(refHolder);
		FSharedResource = (TElSharedResource) refHolder[0];
		// The CRL and the provider manager are only dereferenced here, not freed, so they stay
		// owned by whoever set them.
		FCRL = null;
		FCryptoProviderManager = null;
		super.Destroy();
	}

	/**
	 * Compares the six named fields of two TName values; a nonzero result from
	 * fpc_unicodestr_compare_equal on any field counts as a difference, so true means all six
	 * match and any other TName content plays no part.
	 */
	protected final boolean equal(TName N1, TName N2)
	{
		boolean result;
		if ((system.fpc_unicodestr_compare_equal(N1.Country, N2.Country) != 0) || (system.fpc_unicodestr_compare_equal(N1.StateOrProvince, N2.StateOrProvince) != 0) || (system.fpc_unicodestr_compare_equal(N1.Locality, N2.Locality) != 0) || (system.fpc_unicodestr_compare_equal(N1.Organization, N2.Organization) != 0) || (system.fpc_unicodestr_compare_equal(N1.OrganizationUnit, N2.OrganizationUnit) != 0) || (system.fpc_unicodestr_compare_equal(N1.CommonName, N2.CommonName) != 0))
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}
	
	/**
	 * Shorthand for the three-argument validate with CheckCACertDates false, so only the subject's
	 * own dates are tested; fpcDeepCopy copies the returned record into a fresh one.
	 */
	public TElCertificateValidityInfo validate(TElX509Certificate Certificate, Date ValidityMoment)
	{
		TElCertificateValidityInfo result = new  TElCertificateValidityInfo();
		validate(Certificate, false, ValidityMoment).fpcDeepCopy(result);
		return result;
	}
	
	/**
	 * Starts from cvOk with the "no CA found" bit set, then lets dates, self-signature, the CRL
	 * and a storage search add reason bits and downgrade the result; nothing later raises Validity
	 * back once it is cvInvalid. Any exception, including a null Certificate, turns the result
	 * into cvStorageError and keeps the reason bits gathered so far. Example: an expired leaf
	 * whose issuer is in the storage and verifies comes back cvInvalid with Reason 8, since 32
	 * plus 8 is set and the matching issuer clears 32.
	 */
	public TElCertificateValidityInfo validate(TElX509Certificate Certificate, boolean CheckCACertDates, Date ValidityMoment)
	{
		TElCertificateValidityInfo result = new  TElCertificateValidityInfo();
		double VMOAD;
		boolean SequentialOp;
		int SequentialIndex;
		TElX509Certificate CACert = null;
		// SequentialOp stays true while the storage still has to be searched; it turns false once
		// a verified issuer or an identical copy is found, or when a correctly self-signed
		// certificate makes the search unneeded.
		SequentialOp = true;
		SBUtils.checkLicenseKey();
	
		result.Validity = TSBCertificateValidity.cvOk;
		// 0x20: no matching CA certificate found (yet)
		result.Reason = 32;
	
		try 
		{
			// A ValidityMoment that converts to OLE date 0 means "now": the current UTC time is
			// used instead.
			VMOAD = SBUtils.dateTimeToOADate(ValidityMoment);
			if (0 == VMOAD) {
				VMOAD = SBUtils.dateTimeToOADate(SBUtils.utcNow());
			}
	
			// check if the certificate is in validity interval
			if (SBUtils.dateTimeToOADate(Certificate.getValidFrom()) > VMOAD) {
				// not yet valid
				result.Reason |= 4;
				result.Validity = TSBCertificateValidity.cvInvalid;
			}
	
			if (SBUtils.dateTimeToOADate(Certificate.getValidTo()) < VMOAD) {
				// expired
				result.Reason |= 8;
				result.Validity = TSBCertificateValidity.cvInvalid;
			}
	
			// check if the certificate is self-signed
			if (Certificate.getSelfSigned()) 
			{
				// ordinal 2 is cvInvalid
				if (result.Validity.fpcOrdinal() != 2)
				{
					result.Validity = TSBCertificateValidity.cvSelfSigned;
				}
	
				// not informative
				result.Reason &= ~0x20;
	
				// check whether it is self-signed correctly
				if (Certificate.validate()) {
					// A self-signed certificate whose signature verifies needs no issuer, so the
					// CRL check and the storage scan are skipped; one whose signature fails still
					// goes through both.
					SequentialOp = false;
				} else {
					// make it invalid, the signature is corrupted
					result.Validity = TSBCertificateValidity.cvInvalid;
					result.Reason |= 0x10;
				}
			}
	
			// The CRL is consulted only on this path, so a correctly self-signed certificate is
			// never checked against FCRL.
			if (SequentialOp) {
				// check if the certificate is presented in CRL
				if (FCRL!=null) {
					if (FCRL.isPresent(Certificate)) {
						// revoked
						result.Validity = TSBCertificateValidity.cvInvalid;
						result.Reason |= 2;
					}
				}
	
				// find the suitable CA certificate and perform validation
				FSharedResource.waitToRead();
				try 
				{
					SequentialIndex = 0;
					// Visits certificates in storage order and stops at the first verified issuer
					// or identical copy; a candidate that matches by name but fails verification
					// leaves the scan running, so a later candidate may still clear bit 0x10.
					while ((SequentialIndex <= getCount() - 1) && SequentialOp) 
					{
						CACert = getCertificate(SequentialIndex);
	
						// With CheckCACertDates the dates of each visited certificate are tested
						// before the issuer check, so any certificate visited before the match can
						// mark the result not yet valid or expired.
						if (CheckCACertDates) 
						{
							// performs the "is not yet valid", "has expired" checks for the CA certificate
							if (SBUtils.dateTimeToOADate(CACert.getValidFrom()) > VMOAD) {
								result.Reason |= 4;
								result.Validity = TSBCertificateValidity.cvInvalid;
							}
	
							if (SBUtils.dateTimeToOADate(CACert.getValidTo()) < VMOAD) {
								result.Reason |= 8;
								result.Validity = TSBCertificateValidity.cvInvalid;
							}
						}
	
						// checking whether the CA certificate is the issuer of the certificate
						if (isIssuerCertificate(Certificate, CACert)) 
						{
							if (Certificate.validateWithCA(CACert)) {
								// clearing the signature and CA flags
								result.Reason &= ~0x10;
								result.Reason &= ~0x20;
								SequentialOp = false;
							} else {
								// The name matched but the signature did not verify: the CA is no
								// longer missing, the signature is marked bad, and the scan
								// continues.
								result.Reason |= 0x10;
								result.Reason &= ~0x20;
								result.Validity = TSBCertificateValidity.cvInvalid;
							}
						} else {
							// the DNs weren't equal, but it may be the same certificate
							if (CACert.getCertificateSize() == Certificate.getCertificateSize()) 
							{
								// A certificate already stored matches its own copy: equal size
								// and identical bytes end the search without an issuer, so
								// validating a certificate that was added to this storage passes
								// this step even when its issuer is absent.
								if (SBUtils.compareMem(Certificate.getCertificateBinary(), CACert.getCertificateBinary())) 
								{
									result.Reason &= ~0x10;
									result.Reason &= ~0x20;
									SequentialOp = false;
								}
							}
						}
	
						SequentialIndex++;
					}
				} 
				finally 
				{
					FSharedResource.done();
				}
			}
	
			// the whole storage was searched and we have no match
			if (SequentialOp && ((result.Reason & 0x20) == 0x20)) {
				result.Validity = TSBCertificateValidity.cvInvalid;
			}
		} 
		catch (Throwable E ) 
		{
			result.Validity = TSBCertificateValidity.cvStorageError;
		}

		return result;
	}

	/**
	 * The base versions report an empty storage; every scan in this class goes through these two
	 * methods, so a subclass that overrides neither appears empty to all of them.
	 */
	public int getCount()
	{
		return 0;
	}

	public TElX509Certificate getCertificate(int Index)
	{
		return null;
	}
	
	/**
	 * Copies each certificate into Storage through its add with AutoDelete true; no lock is taken
	 * here, while saveToBufferPKCS7 calls it under the read lock.
	 */
	public void exportTo(TElCustomCertStorage Storage)
	{
		SBUtils.checkLicenseKey();
	
		for (int I = 0; I <= getCount() - 1; I++) 
		{
			Storage.add(getCertificate(I), true);
		}
	}
	
	/**
	 * Compares the encoded certificates byte for byte and returns the first matching index, or -1
	 * when nothing matches or the storage is empty.
	 */
	public int indexOf(TElX509Certificate Certificate)
	{
		for (int I = 0; I <= getCount() - 1; I++) 
		{
			if (SBUtils.compareMem(getCertificate(I).getCertificateBinary(), Certificate.getCertificateBinary())) 
			{
				return I;
			}
		}
	
		return -1;
	}
	
	public final boolean isPresent(TElX509Certificate Certificate)
	{
		boolean result;
		if (indexOf(Certificate) < 0) 
		{
			result = false;
		}
		else
		{
			result = true;
		}
	
		return result;
	}

	/**
	 * Removes from the highest index down so each remove targets an index that still exists as the
	 * count shrinks; FRebuildChains is then set so the chain cache is rebuilt on next use.
	 */
	public void clear() 
	{
		while (getCount() > 0) 
		{
			remove(getCount() - 1);
		}
	
		FRebuildChains = true;
	}
	
	
	/**
	 * Hashes the full encoding of each certificate with SHA-1 and returns the first index whose
	 * digest equals Digest, or -1; every call recomputes all hashes, so the cost grows linearly
	 * with the storage size.
	 */
	public final int findByHashSHA1(TMessageDigest160 Digest)
	{
		TMessageDigest160 M160 = new TMessageDigest160();
		TElX509Certificate Cert;
		for (int I = 0; I <= getCount() - 1; I++) 
		{
			Cert = getCertificate(I);
			byte [] certificateBinary = Cert.getCertificateBinary();
			byte [] certificateBinary1 = Cert.getCertificateBinary();
			SBSHA.hashSHA1(certificateBinary, certificateBinary1 != null?certificateBinary1.length:0).fpcDeepCopy(M160);		
			if (SBUtils.compareMD160(M160, Digest)) 
			{
				return I;
			}
		}

		return -1;
	}
	
	
	
	/**
	 * Same scan as findByHashSHA1, but with an MD5 digest of each encoding.
	 */
	public final int findByHashMD5(TMessageDigest128 Digest)
	{
		TMessageDigest128 M128 = new TMessageDigest128();
		TElX509Certificate Cert;
		for (int I = 0; I <= getCount() - 1; I++) 
		{
			Cert = getCertificate(I);
			byte [] certificateBinary = Cert.getCertificateBinary();
			byte [] certificateBinary1 = Cert.getCertificateBinary();
			SBMD.hashMD5(certificateBinary, certificateBinary1 != null?certificateBinary1.length:0).fpcDeepCopy(M128);
			if (SBUtils.compareMD128(M128, Digest)) 
			{
				return I;
			}
		}

		return -1;
	}
	
	/**
	 * Name match first: both RDNs must hold the same number of attributes, and each value in
	 * Subject's issuer RDN must appear among the values that Issuer's subject RDN holds for the
	 * same OID, so attribute order does not matter. Example: issuer RDN {C=US, O=X} against
	 * subject RDN {O=X, C=US} passes, while {C=US} against {C=US, O=X} fails on the count.
	 */
	protected final boolean isIssuerCertificate(TElX509Certificate Subject, TElX509Certificate Issuer)
	{
		TElByteArrayList Lst;
		boolean result = false;
		// first to check. The subject's issuer attribute should equal to the issuer's subject attribute
		TElRelativeDistinguishedName IssuerRDN, SubjectRDN;
		IssuerRDN = Subject.getIssuerRDN();
		SubjectRDN = Issuer.getSubjectRDN();
	
		if (SubjectRDN.getCount() != IssuerRDN.getCount())
		{
			return false;
		}	
		else
		{
			// Lst is reused for every attribute and freed in the finally, also when the loop
			// breaks on the first missing value.
			Lst = new TElByteArrayList();
			result = true;
			
			try 
			{
				for (int I = 0; I <= IssuerRDN.getCount() - 1; I++) 
				{
					SubjectRDN.getValuesByOID(IssuerRDN.getOID(I), Lst);
					if (Lst.indexOf(IssuerRDN.getValue(I)) == -1) 
					{
						result = false;
						break;
					}
				}
			} 
			finally 
			{
				Object[] refHolder = {Lst};
				SBUtils.freeAndNil(refHolder);
				Lst = (TElByteArrayList) refHolder[0];
			}
			
			// when both key identifiers are present, they have to match as well
			if (result && ((short)(getOptions() & 1)) != 0 && ((Issuer.getExtensions().getIncluded() & 2) == 2) && ((Subject.getExtensions().getIncluded() & 1) == 1))
			{
				// Runs only when option bit 1 is set and the Included masks show that Issuer's
				// subject key identifier and Subject's authority key identifier can be read;
				// otherwise the name match alone decides.
				result = SBUtils.compareContent(Issuer.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier(), Subject.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
			}
		}
		return result;
	}
	
	/**
	 * Returns the first certificate that passes isIssuerCertificate and whose MD5 hash differs
	 * from the subject's, so a self-signed certificate is not reported as its own issuer. Example:
	 * with storage [root R, leaf L], L yields 0 and R yields -1.
	 */
	public int getIssuerCertificate(TElX509Certificate Certificate)
	{
		TElX509Certificate Cand;
		String s;
		TName name;
		TMessageDigest128 Dgst1 = new TMessageDigest128();
		TMessageDigest128 Dgst2 = new TMessageDigest128();
		for (int I = 0; I <= getCount() - 1; I++) 
		{
			Cand = this.getCertificate(I);
			name = new TName();
			Cand.getSubjectName().fpcDeepCopy(name);
			s = name.CommonName;
			if (isIssuerCertificate(Certificate, Cand)) 
			{
				Certificate.getHashMD5().fpcDeepCopy(Dgst1);
				Cand.getHashMD5().fpcDeepCopy(Dgst2);
				if (!SBUtils.compareMD128(Dgst1, Dgst2)) 
				{
					return I;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Accepts Unicode base64 text, plain base64, a single PEM certificate block or raw binary,
	 * decodes it into TmpBuf, parses it as PKCS#7 and adds each embedded certificate. A nonzero
	 * parser code is returned unchanged, content other than signed data throws
	 * EElCertStorageError, and 0 is returned after the adds.
	 */
	public final int loadFromBufferPKCS7(byte[] Buffer) throws EElCertStorageError
	{
		int i1 = 0;
		byte [] TmpBuf = new byte [] { };
		
		// TmpBuf is sized to the input length, which is enough because decoded base64 is shorter
		// than its text; each decoder gets that size as capacity and writes back the real length.
		int TmpBufSize = Buffer != null?Buffer.length:0;
		byte[][] TmpBuf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
		TmpBuf_arrayref[0] = TmpBuf;
		SBUtils.setLength(TmpBuf_arrayref, TmpBufSize);
		TmpBuf = TmpBuf_arrayref[0];
		
		// The order matters: the Unicode base64 test runs first, then plain base64, then PEM, and
		// anything else is copied unchanged as binary.
		if(SBPEM.isBase64UnicodeSequence(Buffer))
		{	
			byte[][] TmpBuf_arrayref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBuf_arrayref1, 0);
			TmpBuf_arrayref1[0] = TmpBuf;
			int[] TmpBufSize_unifarg = new int[1];
			TmpBufSize_unifarg[0] =  TmpBufSize;		
			SBEncoding.base64UnicodeDecode(Buffer, TmpBuf_arrayref1, TmpBufSize_unifarg);	
			TmpBuf = TmpBuf_arrayref1[0];
			TmpBufSize = TmpBufSize_unifarg[0];
		}	
		else
		{	
			if (SBPEM.isBase64Sequence(Buffer))
			{
				byte[][] TmpBuf_arrayref2 = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpBuf_arrayref2, 0);
				TmpBuf_arrayref2[0] = TmpBuf;
				int[] TmpBufSize_unifarg = new int[1];
				TmpBufSize_unifarg[0] =  TmpBufSize;				
				SBEncoding.base64Decode(Buffer, TmpBuf_arrayref2, TmpBufSize_unifarg);	
				TmpBuf = TmpBuf_arrayref2[0];
				TmpBufSize = TmpBufSize_unifarg[0];
			}	
			else
			{	
				if (SBPEM.isPEMSequence(Buffer))
				{
					// The whole input is copied, then S keeps the bytes between the fixed-length
					// begin and end lines, which requires the text to start with the begin line
					// and finish with the end line.
					byte[] S;
					SBUtils.sbMove (Buffer, 0, TmpBuf, 0, TmpBufSize); 
					S = SBStrUtils.sbCopy(TmpBuf, SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE), TmpBufSize - SBUtils.constLength(SBPEM.PEM_BEGIN_CERTIFICATE_LINE) - SBUtils.constLength(SBPEM.PEM_END_CERTIFICATE_LINE));
					
					byte[][] TmpBuf_arrayref3 = new byte[1][];
					system.fpc_initialize_array_dynarr(TmpBuf_arrayref3, 0);
					TmpBuf_arrayref3[0] = TmpBuf;
					int[] TmpBufSize_unif = new int[1];
					TmpBufSize_unif[0] =  TmpBufSize;					
					SBEncoding.base64Decode(S, TmpBuf_arrayref3, TmpBufSize_unif);	
					TmpBuf = TmpBuf_arrayref3[0];
					TmpBufSize = TmpBufSize_unif[0];
				}
				else
				{	
					SBUtils.sbMove (Buffer, 0, TmpBuf, 0, TmpBufSize);
				}
			}
		}
	
		try 
		{
			TElPKCS7Message Mes = new TElPKCS7Message();
			try 
			{
				i1 = Mes.loadFromBuffer(TmpBuf);
				// A nonzero loadFromBuffer result is returned as is; the finally blocks still free
				// the message and release TmpBuf.
				if (i1 != 0)
				{
					return i1;
				}
				
				// ordinal 1 is signed data
				if (Mes.getContentType().fpcOrdinal() != 1) 
				{
					throw new EElCertStorageError("No signed data found");
				}
				
				// The write lock covers only the adds; parsing happens before it is taken.
				FSharedResource.waitToWrite();
				try 
				{
					for (int I = 0; I <= Mes.getSignedData().getCertificates().getCount() - 1; I++) 
					{
						this.add(Mes.getSignedData().getCertificates().getCertificate(I), true);
					}
				} 
				finally 
				{
					FSharedResource.done();
				}
			} 
			finally 
			{
				Object[] refHolder = {Mes};
				SBUtils.freeAndNil(refHolder);
				Mes = (TElPKCS7Message) refHolder[0];
			}
		} 
		finally 
		{
			// TmpBuf is released on every exit, including the early error return and the thrown
			// exception.
			byte[][] TmpBuf_arrayref4 = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBuf_arrayref4, 0);
			TmpBuf_arrayref4[0] = TmpBuf;
			SBUtils.releaseArray(TmpBuf_arrayref4);
			TmpBuf = TmpBuf_arrayref4[0];		
		}
		return i1;
	}
	
	/**
	 * Puts every certificate into a version 1 signed-data PKCS#7 message under the read lock, so
	 * the set cannot change during the copy. Size is passed through to Mes.saveToBuffer, and the
	 * stream wrappers rely on a call with an empty buffer returning false and setting Size to the
	 * needed length.
	 */
	public final boolean saveToBufferPKCS7(byte[] Buffer, TSBInteger Size)
	{
		boolean result;
		SBUtils.checkLicenseKey();
		FSharedResource.waitToRead();
		
		try 
		{
			TElPKCS7Message Mes = new TElPKCS7Message(); 
			Mes.setContentType(TSBPKCS7ContentType.ctSignedData);
			try 
			{
				Mes.getSignedData().setVersion(1);
				exportTo(Mes.getSignedData().getCertificates());	
				result = Mes.saveToBuffer(Buffer, Size);
			} 
			finally 
			{
				Object[] refHolder = {Mes};
				SBUtils.freeAndNil(refHolder);
				Mes = (TElPKCS7Message) refHolder[0];
			}
		} 
		finally 
		{
			FSharedResource.done();
		}
		
		return result;
	}
	
	/**
	 * Count 0 reads the rest of the stream; otherwise at most Count bytes. Example: length 1000
	 * and position 200 give 800 for Count 0, 500 for Count 500 and 800 for Count 900.
	 */
	public final int loadFromStreamPKCS7(TElStream Stream, int Count) throws EElCertStorageError
	{
		byte[] Buf = new byte[] { };
	
		int Sz;	
		if (Count != 0) 
		{
			Sz = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		} 
		else 
		{
			Sz = (int) (Stream.getLength() - Stream.getPosition());
		}
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;
		SBUtils.setLength(Buf_arrayref, Sz);
		Buf = Buf_arrayref[0];	
		Stream.read(Buf, 0, Sz);
		
		int result = 0;
	
		try 
		{
			result = loadFromBufferPKCS7(Buf);
		} 
		finally 
		{
			byte[][] Buf_arrayref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_arrayref1, 0);
			Buf_arrayref1[0] = Buf;
			SBUtils.releaseArray(Buf_arrayref1);
			Buf = Buf_arrayref1[0];	
		}
		return result;
	}
	
	/**
	 * Two-pass save: the first call with an empty buffer only sets Sz, the buffer is then sized to
	 * Sz and the second call fills it, and nothing reaches Stream unless the second call returns
	 * true.
	 */
	public final boolean saveToStreamPKCS7(TElStream Stream)
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
		boolean result = false;
		
		TSBInteger.assign(0).fpcDeepCopy(Sz);	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];	
		saveToBufferPKCS7(Buf, Sz);
		byte[][] Buf_arrayref1 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref1, 0);
		Buf_arrayref1[0] = Buf;
		SBUtils.setLength(Buf_arrayref1, TSBInteger.assign(Sz));
		Buf = Buf_arrayref1[0];
		result = saveToBufferPKCS7(Buf, Sz);
		if (result) 
		{
			Stream.write(Buf, 0, TSBInteger.assign(Sz));
		}
		
		byte[][] Buf_arrayref2 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref2, 0);
		Buf_arrayref2[0] = Buf;		
		SBUtils.releaseArray(Buf_arrayref2);
		Buf = Buf_arrayref2[0];
		
		return result;
	}
	
	/**
	 * Parses a PKCS#12 image with Password and adds its certificates only when the parser returns
	 * 0; any nonzero code comes back with the storage unchanged, and the message is freed in the
	 * finally after the adds.
	 */
	public final int loadFromBufferPFX(byte[] Buffer, String Password)
	{
		SBUtils.checkLicenseKey();
		TElPKCS12Message Msg = new TElPKCS12Message();
		// When no manager was set, none is given to the parser.
		if (FCryptoProviderManager != null)
		{
			Msg.setCryptoProviderManager(FCryptoProviderManager);
		}
		
		try 
		{
			Msg.setPassword(Password);
			int result = Msg.loadFromBuffer(Buffer);
			if (result == 0) 
			{
				for (int I = 0; I <= Msg.getCertificates().getCount() - 1; I++) 
				{
					this.add(Msg.getCertificates().getCertificate(I), true);
				}
			}
			
			return result;
		} 
		finally 
		{
			Object[] refHolder = {Msg};
			SBUtils.freeAndNil(refHolder);
			Msg = (TElPKCS12Message) refHolder[0];
		}
	}
	
	/**
	 * Builds a PKCS#12 message with 2048 iterations and the given algorithms, adds every
	 * certificate with AutoDelete true, and returns Msg.saveToBuffer's code with Size passed
	 * through; FCryptoProviderManager plays no part here.
	 */
	public final int saveToBufferPFX(byte[] Buffer, TSBInteger Size, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElOIDError,
		   EElPublicKeyAsyncCalculatorError,
		   EElPublicKeyCryptoError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException			
	{
		SBUtils.checkLicenseKey();
		TElPKCS12Message Msg = new TElPKCS12Message();
		try
		{
			Msg.setPassword(Password);
			Msg.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
			Msg.setCertEncryptionAlgorithm(CertEncryptionAlgorithm);
			Msg.setIterations(2048);
			for (int I = 0; I <= getCount() - 1; I++)
			{
				Msg.getCertificates().add(getCertificate(I), true);
			}
			
			return Msg.saveToBuffer(Buffer, Size);
		}
		finally 
		{
			Object[] refHolder = {Msg};
			SBUtils.freeAndNil(refHolder);
			Msg = (TElPKCS12Message) refHolder[0];
		}
	}
	
	/**
	 * Sizes a scratch buffer to the caller's Size, saves with the default algorithms, and on
	 * result 0 copies the final Size bytes into Buffer at StartIndex. Example: if saving sets Size
	 * to 2900 and StartIndex is 16, bytes 16 to 2915 of Buffer are written.
	 */
	public final int saveToBufferPFX(byte[] Buffer, int StartIndex, TSBInteger Size, String Password)
	throws EElCertStorageError,
	   	   EElCryptoProviderError,
	   	   EElECError,
	   	   EElHashFunctionError,
	   	   EElOIDError,
	   	   EElPublicKeyAsyncCalculatorError,
	   	   EElPublicKeyCryptoError,
	   	   EElSymmetricCryptoError,
	   	   EElUnicodeError,
	   	   EElPKCS11Error,
	   	   EElPKCS11ModuleError,
	   	   NoSuchFieldException
	{
		byte[] Buf = new byte[] { };
		
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Size));
		Buf = Buf_arrayref[0];
		
		// default key and certificate encryption algorithms
		int result = saveToBufferPFX(Buf, Size, Password, 29187, 29189);
		if (result == 0)
		{
			SBUtils.sbMove(Buf, 0, Buffer, StartIndex, TSBInteger.assign(Size));
		}
		
		byte[][] Buf_arrayref1 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref1, 0);
		Buf_arrayref1[0] = Buf;
		SBUtils.releaseArray(Buf_arrayref1);
		Buf = Buf_arrayref1[0];
		
		return result;
	}

	/**
	 * Same length rule as loadFromStreamPKCS7: Count 0 means the rest of the stream, otherwise the
	 * smaller of Count and what remains.
	 */
	public final int loadFromStreamPFX(TElStream Stream, String Password, int Count)
	{
		byte[] Buf = new byte[] { };
	
		int Sz;
		if (Count != 0) 
		{
			Sz = (int) (SBUtils.min(Count, Stream.getLength() - Stream.getPosition()));
		} 
		else 
		{
			Sz = (int) (Stream.getLength() - Stream.getPosition());
		}

		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;
		SBUtils.setLength(Buf_arrayref, Sz);
		Buf = Buf_arrayref[0];	
		Stream.read(Buf, 0, Sz);
	
		int result = 0x80000000;
		try 
		{
			result = loadFromBufferPFX(Buf, Password);
		} 
		finally 
		{
			byte[][] Buf_arrayref1 = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_arrayref1, 0);
			Buf_arrayref1[0] = Buf;
			SBUtils.releaseArray(Buf_arrayref1);
			Buf = Buf_arrayref1[0];	
		}
	
		return result;
	}
	
	
	/**
	 * Same two-pass pattern as saveToStreamPKCS7, except that success is a 0 return from
	 * saveToBufferPFX rather than true.
	 */
	public final int saveToStreamPFX(TElStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElOIDError,
		   EElPublicKeyAsyncCalculatorError,
		   EElPublicKeyCryptoError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
	
		TSBInteger.assign(0).fpcDeepCopy(Sz);
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];	
		saveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
		byte[][] Buf_arrayref1 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref1, 0);
		Buf_arrayref1[0] = Buf;
		SBUtils.setLength(Buf_arrayref1, TSBInteger.assign(Sz));
		Buf = Buf_arrayref1[0];
		int result = saveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
		if (result == 0) 
		{
			Stream.write(Buf, 0, TSBInteger.assign(Sz));
		}
		
		byte[][] Buf_arrayref2 = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref2, 0);
		Buf_arrayref2[0] = Buf;		
		SBUtils.releaseArray(Buf_arrayref2);
		Buf = Buf_arrayref2[0];
		
		return result;
	}
	
	/**
	 * Uses the same default algorithm identifiers as the StartIndex overload of saveToBufferPFX.
	 */
	public final int saveToStreamPFX(TElStream Stream, String Password) 
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElOIDError,
		   EElPublicKeyAsyncCalculatorError,
		   EElPublicKeyCryptoError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}
	

	/**
	 * Returns the first index at or after Start where five consecutive '-' bytes (value 45) begin,
	 * or -1 when there are none.
	 */
	public static final int next5Dashes(CustomCertStorageLoadFromBufferPEMNestedVars nestedVars, int Start) 
	{
		int I;

		int result = -1;	
		// The bound Size - 5 lets a run end on the last byte. Example: Size 10 allows starts 0
		// to 5.
		for (I = Start; I <= nestedVars.Size - 5; I++)
		{
			if (((nestedVars.Buf[I] & 0xff) == 45) && ((nestedVars.Buf[I + 1] & 0xff) == 45) && ((nestedVars.Buf[I + 2] & 0xff) == 45) && ((nestedVars.Buf[I + 3] & 0xff) == 45) && ((nestedVars.Buf[I + 4] & 0xff) == 45)) 
			{
				result = I;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Finds the next PEM block from Start[0] by locating four dash runs: the two around the BEGIN
	 * label and the two around the END label. On success it sets Start[0] to the first dash,
	 * MessageLen[0] to the length through the final five dashes and Header[0] to the label; on any
	 * mismatch MessageLen[0] stays 0 and Start and Header are left as they were. Example: for
	 * "-----BEGIN CERTIFICATE-----" at offset 0, BgHeader is "BEGIN CERTIFICATE" and Header
	 * becomes "CERTIFICATE".
	 */
	public static final void findNextMessage(CustomCertStorageLoadFromBufferPEMNestedVars nestedVars, int[] Start, int[] MessageLen, String[] Header)
	{
		byte [] Msg;
		
		int S, bg1, en1, bg2, en2; 
		String BgHeader, EnHeader;
		Msg = new byte[] { };
	
		MessageLen[0] = 0;
		S = Start[0];
		bg1 = next5Dashes(nestedVars, S);
		if (bg1 < 0) 
		{
			return;
		}
		
		// Each search starts one byte past the previous run, so a run of exactly five dashes is
		// not found twice; with bg1 = 0 and "-----BEGIN CERTIFICATE-----", bg2 is 22.
		bg2 = next5Dashes(nestedVars, bg1 + 1);
		if (bg2 < 0) 
		{
			return;
		}
		
		en1 = next5Dashes(nestedVars, bg2 + 1);
		if (en1 < 0) 
		{
			return;
		}
		
		en2 = next5Dashes(nestedVars, en1 + 1);
		if (en2 < 0) 
		{
			return;
		}
	
		byte[][] Msg_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Msg_arrayref, 0);
		Msg_arrayref[0] = Msg;
		// The label length is the gap between the two runs less the five dashes: 22 - 0 - 5 = 17
		// bytes for "BEGIN CERTIFICATE".
		SBUtils.setLength(Msg_arrayref, bg2 - bg1 - 5);
		Msg = Msg_arrayref[0];
		SBUtils.sbMove(nestedVars.Buf, bg1 + 5, Msg, 0, Msg != null?Msg.length:0);
		BgHeader = SBUtils.stringOfBytes(Msg);
	
		Msg_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Msg_arrayref, 0);
		Msg_arrayref[0] = Msg;
		SBUtils.setLength(Msg_arrayref, en2 - en1 - 5);
		Msg = Msg_arrayref[0];
		SBUtils.sbMove(nestedVars.Buf, en1 + 5, Msg, 0, Msg != null?Msg.length:0);
		EnHeader = SBUtils.stringOfBytes(Msg);
	
		// "BEGIN " plus at least one character needs 7 bytes and "END " plus one needs 5, which
		// gives these two minimums.
		if (((BgHeader == null?0:(BgHeader).length()) < 7) || ((EnHeader == null?0:(EnHeader).length()) < 5)) 
		{
			return;
		}
	
		// stringSubstring positions are 1-based here: (1, 6) yields "BEGIN " and (1, 4) yields
		// "END ".
		if ((SBUtils.compareStr(SBStrUtils.stringSubstring(BgHeader,1, 6), "BEGIN ") != 0) || (SBUtils.compareStr(SBStrUtils.stringSubstring(EnHeader ,1, 4), "END ") != 0)) 
		{
			return;
		}	
	
		// The text after "BEGIN " has to match the text after "END ", so a block whose labels
		// disagree is not reported.
		if (SBUtils.compareStr(SBStrUtils.stringSubstring(BgHeader,7, (BgHeader == null?0:(BgHeader).length()) - 6),SBStrUtils.stringSubstring(EnHeader,5, (BgHeader == null?0:(BgHeader).length()) - 4)) != 0) 
		{
			return;
		}
	
		Header[0] = SBStrUtils.stringSubstring(BgHeader, 7, (BgHeader == null?0:(BgHeader).length()) - 6);
		Start[0] = bg1;
		// Example: with bg1 = 0 and the last dash run at en2 = 1200, MessageLen is 1205, which
		// includes the trailing five dashes.
		MessageLen[0] = en2 - bg1 + 5;
		
	}
	
	/**
	 * Walks the buffer block by block, parsing CERTIFICATE and X509 CERTIFICATE blocks and
	 * skipping others. Right after a certificate block the next block is fetched at once: if its
	 * label ends in "PRIVATE KEY" it is appended to the certificate text after CR LF so NewCert
	 * loads both, and otherwise it stays pending, with MsgLen nonzero, for the next loop turn.
	 * Blocks that fail to parse are dropped without notice, and the method returns 0 in every
	 * case.
	 */
	public final int loadFromBufferPEM(byte[] Buffer, String Password)
	{	
		CustomCertStorageLoadFromBufferPEMNestedVars nestedVars = new CustomCertStorageLoadFromBufferPEMNestedVars();
		
		int MsgLen;
		int MsgSt;
		int i1;
		byte [] CertBuf;
		String MsgHeader;
		TElX509Certificate NewCert;
		String TS;
		int Sz;
		
		nestedVars.hiddenBuf = new byte[0];
	
		MsgHeader = "";
	
		CertBuf = new byte[] { };
	
		nestedVars.hiddenSize = 0;
		nestedVars.Size = Buffer != null?Buffer.length:0;
	
		nestedVars.Buf = Buffer;
		MsgLen = 0;
		MsgSt = 0;
	
		while (true) 
		{
			// MsgLen doubles as a pending-block flag: 0 means search from MsgSt, while nonzero
			// means the block found after the previous certificate is handled without a new
			// search.
			if(MsgLen == 0)
			{
				int[] MsgSt_arg = {MsgSt};
				int[] MsgLen_arg = {MsgLen};
				String[] MsgHeader_arg = new String[1];
				system.fpc_initialize_array_unicodestring(MsgHeader_arg, 0);
				MsgHeader_arg[0] = MsgHeader;				

				findNextMessage(nestedVars, MsgSt_arg, MsgLen_arg, MsgHeader_arg);
				MsgSt = MsgSt_arg[0];
				MsgLen = MsgLen_arg[0];
				MsgHeader = MsgHeader_arg[0];
				
				if (MsgLen == 0) 
				{
					break;
				}	
			}
	
			if ((SBUtils.compareStr(MsgHeader, "CERTIFICATE") == 0) || (SBUtils.compareStr(MsgHeader, "X509 CERTIFICATE") == 0)) 
			{
		
				byte[][] CertBuf_unifarg = new byte[1][];
				system.fpc_initialize_array_dynarr(CertBuf_unifarg, 0);
				CertBuf_unifarg[0] = CertBuf;
				SBUtils.setLength(CertBuf_unifarg, MsgLen);
				CertBuf = CertBuf_unifarg[0];	
				SBUtils.sbMove(nestedVars.Buf, MsgSt, CertBuf, 0, MsgLen);
				// MsgSt moves past the consumed block so the following search starts after it.
				MsgSt = MsgSt + MsgLen;
				MsgLen = 0;
		
				int[] MsgSt_arg = {MsgSt};
				int[] MsgLen_arg = {MsgLen};
				String[] MsgHeader_arg = new String[1];
				system.fpc_initialize_array_unicodestring(MsgHeader_arg, 0);
				MsgHeader_arg[0] = MsgHeader;				

				findNextMessage(nestedVars, MsgSt_arg, MsgLen_arg, MsgHeader_arg);
				MsgSt = MsgSt_arg[0];
				MsgLen = MsgLen_arg[0];
				MsgHeader = MsgHeader_arg[0];
				
				// stringSubstring(h, len - 10, 11) takes the last 11 characters. Example: "RSA
				// PRIVATE KEY" (15 characters) starts at 5 and yields "PRIVATE KEY"; "ENCRYPTED
				// PRIVATE KEY" matches the same way.
				TS = SBStrUtils.stringSubstring(MsgHeader, (MsgHeader == null?0:(MsgHeader).length()) - 10, 11);
		
				// a private key following the certificate is appended to it
				if ((MsgLen > 0) && ((MsgHeader == null?0:(MsgHeader).length()) >= 11) && SBUtils.compareStr(TS, "PRIVATE KEY") == 0) 
				{
					Sz = CertBuf != null?CertBuf.length:0;
					byte[][] CertBuf_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(CertBuf_arrayref, 0);
					CertBuf_arrayref[0] = CertBuf;
					// The two extra bytes hold CR (13) and LF (10) between the certificate block
					// and the key block.
					SBUtils.setLength(CertBuf_arrayref, Sz + MsgLen + 2);
					CertBuf = CertBuf_arrayref[0];
					CertBuf[Sz] = 13;
					CertBuf[Sz + 1] = 10;
					SBUtils.sbMove(nestedVars.Buf, MsgSt, CertBuf, Sz + 2, MsgLen);
					MsgSt = MsgSt + MsgLen;
					MsgLen = 0;
				}
				String[] TS_arg = new String[1];
				system.fpc_initialize_array_unicodestring(TS_arg, 0);
				TS_arg[0] = TS;				

				SBUtils.releaseString(TS_arg);
				TS = TS_arg[0];	
				NewCert = new TElX509Certificate(null);
		
				try 
				{
					// A nonzero parse code leaves the block out, and the loop goes on with the
					// next block.
					i1 = NewCert.loadFromBufferPEM(CertBuf, 0, CertBuf != null?CertBuf.length:0, Password);
					if (i1 == 0) 
					{
						this.add(NewCert, true);
					}	
				} 
				finally 
				{
					Object[] refHolder = {NewCert};
					SBUtils.freeAndNil(refHolder);
					NewCert = (TElX509Certificate) refHolder[0];
				}
			} 
			else
			{
				MsgSt = MsgSt + MsgLen;
				MsgLen = 0;
			}
			
			// CertBuf is released at the end of every turn, including turns that skipped a
			// non-certificate block.
			byte[][] CertBuf_arrayref0 = new byte[1][];
			system.fpc_initialize_array_dynarr(CertBuf_arrayref0, 0);
			CertBuf_arrayref0[0] = CertBuf;			
			SBUtils.releaseArray(CertBuf_arrayref0);
			CertBuf = CertBuf_arrayref0[0];
		}
		
		return 0;
		
	}
	
	
	public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size, String Password)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElPublicKeyAsyncCalculatorError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{
		// default key encryption algorithm
		return saveToBufferPEM(Buffer, Size, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
	}
	
	/**
	 * With a nonzero Size and a non-empty Buffer, PEM-encodes each certificate and, when its key
	 * exists and is extractable, the private key, appending all of them into TmpBuf. If Size is
	 * below the total it stores the total in Size and returns false; otherwise it copies the total
	 * into Buffer and returns true. With Size 0 or an empty Buffer it only adds up the lengths,
	 * sets Size and returns false. Example: certificates of 1200 and 1300 bytes plus a 1700-byte
	 * key give 4200.
	 */
	public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size, String Password, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElPublicKeyAsyncCalculatorError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{
		boolean result;
		byte [] CertBuf = new byte[] { }, TmpBuf = SBUtils.emptyArray();
		int i1, EstSize, CertSize;
	
		try 
		{
			if (!TSBInteger.equal(Size, 0) && ((Buffer != null ? Buffer.length : 0) != 0))
			{
				EstSize = 0;
				for (i1 = 0; i1 <= getCount() - 1; i1++) 
				{ 
					CertSize = 0;

					// query the size of the encoded certificate
					byte[][] TmpBuf_arrayref = new byte[1][];
					// Each item is encoded twice: first with size 0 so that CertSize comes back as
					// the needed length, then into a CertBuf of that length.
					system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
					TmpBuf_arrayref[0] = TmpBuf;
					int[] CertSize_unifarg = new int[1];
					CertSize_unifarg[0] =  CertSize;
					getCertificate(i1).saveToBufferPEM(TmpBuf_arrayref, CertSize_unifarg, Password);
					TmpBuf = TmpBuf_arrayref[0];
					CertSize = CertSize_unifarg[0];	
					
					TmpBuf_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
					TmpBuf_arrayref[0] = TmpBuf;
					// TmpBuf grows to EstSize + CertSize before the copy, so earlier items stay at
					// the front and the new item lands at offset EstSize.
					SBUtils.setLength(TmpBuf_arrayref, EstSize + CertSize);
					TmpBuf = TmpBuf_arrayref[0];
					
					byte[][] CertBuf_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(CertBuf_arrayref, 0);
					CertBuf_arrayref[0] = CertBuf;
					SBUtils.setLength(CertBuf_arrayref, CertSize);
					CertBuf = CertBuf_arrayref[0];
					
					CertBuf_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(CertBuf_arrayref, 0);
					CertBuf_arrayref[0] = CertBuf;
					int[] CertSize_unif = new int[1];
					CertSize_unif[0] =  CertSize;					
					boolean certSaved = getCertificate(i1).saveToBufferPEM(CertBuf_arrayref, CertSize_unif, Password);
					CertBuf = CertBuf_arrayref[0];
					CertSize = CertSize_unif[0];					
					// A failed encode adds nothing to EstSize, so that item is left out of the
					// output.
					if (certSaved) 
					{
						SBUtils.sbMove(CertBuf, 0, TmpBuf, EstSize, CertSize);
						EstSize = EstSize + CertSize;
					} 
	
					// Keys that are absent or not extractable are not written; such certificates
					// appear in the output without a key.
					if (getCertificate(i1).getPrivateKeyExists() && getCertificate(i1).getPrivateKeyExtractable())
					{
						CertSize = 0;
						
						// Same two-step encoding for the key, through saveKeyToBufferPEM with the
						// given algorithm, mode and Password.
						byte[][] CertSize_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(CertSize_arrayref, 0);
						CertSize_arrayref[0] = TmpBuf;
						int[] CertSize_unifarg_1 = new int[1];
						CertSize_unifarg_1[0] =  CertSize;						
						getCertificate(i1).saveKeyToBufferPEM(CertSize_arrayref, CertSize_unifarg_1, EncryptionAlgorithm, EncryptionMode, Password);
						TmpBuf = CertSize_arrayref[0];
						CertSize = CertSize_unifarg_1[0];
						
						CertSize_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(CertSize_arrayref, 0);
						CertSize_arrayref[0] = TmpBuf;					
						SBUtils.setLength(CertSize_arrayref, EstSize + CertSize);
						TmpBuf = CertSize_arrayref[0];
						
						CertSize_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(CertSize_arrayref, 0);
						CertSize_arrayref[0] = CertBuf;					
						SBUtils.setLength(CertSize_arrayref, CertSize);
						CertBuf = CertSize_arrayref[0];
						
						CertBuf_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(CertBuf_arrayref, 0);
						CertBuf_arrayref[0] = CertBuf;					
						CertSize_unifarg = new int[1];
						CertSize_unifarg[0] =  CertSize;						
						boolean keySaved = getCertificate(i1).saveKeyToBufferPEM(CertBuf_arrayref, CertSize_unifarg, EncryptionAlgorithm, EncryptionMode, Password);
						CertBuf = CertBuf_arrayref[0];
						CertSize = CertSize_unifarg[0];
						if (keySaved) 
						{
							SBUtils.sbMove(CertBuf, 0, TmpBuf, EstSize, CertSize);
							EstSize = EstSize + CertSize;
						}
					}
				}
				// When the caller's buffer is too small, only the total is reported and nothing is
				// copied, so the caller can resize and call again.
				if (TSBInteger.lower(Size, EstSize)) 
				{
					TSBInteger.assign(EstSize).fpcDeepCopy(Size);
					result = false;
				} 
				else 
				{
					SBUtils.sbMove(TmpBuf, 0, Buffer, 0, EstSize);
					TSBInteger.assign(EstSize).fpcDeepCopy(Size);
					result = true;
				}
			}
			else
			{
				// only estimate the required size
				EstSize = 0;
				for (i1 = 0; i1 <= getCount() - 1; i1++) 
				{
					CertSize = 0;
					
					byte[][] CertSize_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(CertSize_arrayref, 0);
					CertSize_arrayref[0] = TmpBuf;
					int[] CertSize_unifarg_2 = new int[1];
					CertSize_unifarg_2[0] =  CertSize;
					getCertificate(i1).saveToBufferPEM(CertSize_arrayref, CertSize_unifarg_2, Password);
					TmpBuf = CertSize_arrayref[0];
					CertSize = CertSize_unifarg_2[0];					
					
					// The sizing pass counts each reported length whether or not a later real
					// encode would succeed.
					EstSize = EstSize + CertSize;
					
					if (getCertificate(i1).getPrivateKeyExists() && getCertificate(i1).getPrivateKeyExtractable())
					{
						CertSize = 0;
						
						CertSize_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(CertSize_arrayref, 0);
						CertSize_arrayref[0] = TmpBuf;
						CertSize_unifarg_2 = new int[1];
						CertSize_unifarg_2[0] =  CertSize;
						getCertificate(i1).saveKeyToBufferPEM(CertSize_arrayref, CertSize_unifarg_2, EncryptionAlgorithm, EncryptionMode, Password);
						TmpBuf = CertSize_arrayref[0];
						CertSize = CertSize_unifarg_2[0];
						
						EstSize = EstSize + CertSize;
					}
				}
				TSBInteger.assign(EstSize).fpcDeepCopy(Size);
				result = false;
			}
		} 
		finally 
		{
			// TmpBuf is released on every exit, including exceptions thrown by the encoders.
			byte[][] TmpBuf_arrayref = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
			TmpBuf_arrayref[0] = TmpBuf;			
			SBUtils.releaseArray(TmpBuf_arrayref);
			TmpBuf = TmpBuf_arrayref[0];
		}
	
		return result;
	}
	
	
	
	/**
	 * Count 0 means the rest of the stream; a nonzero Count is used as given, without the clipping
	 * to the remaining length that the PKCS7, PFX, PkiPath and JKS stream loaders apply.
	 */
	public final int loadFromStreamPEM(TElStream Stream, String Password, int Count)
	{
		byte [] TmpBuf = new byte[] { };
		int result = 0;
	
		if (Count == 0) 
		{
			Count = (int) (Stream.getLength() - Stream.getPosition());
		}
	
		byte[][] TmpBuf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
		TmpBuf_arrayref[0] = TmpBuf;
		SBUtils.setLength(TmpBuf_arrayref, Count);
		TmpBuf = TmpBuf_arrayref[0];	
		Stream.read(TmpBuf, 0, Count);
	
		try 
		{
			result = loadFromBufferPEM(TmpBuf, Password);
		} 
		finally 
		{			
			TmpBuf_arrayref = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBuf_arrayref, 0);
			TmpBuf_arrayref[0] = TmpBuf;
			SBUtils.releaseArray(TmpBuf_arrayref);		
			TmpBuf = TmpBuf_arrayref[0];
		}
		
		return result;
	}
	
	
	public final boolean saveToStreamPEM(TElStream Stream, String Password) 
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElPublicKeyAsyncCalculatorError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{	
		return saveToStreamPEM(Stream, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
	}
	
	/**
	 * Same two-pass pattern: size with an empty buffer, fill a buffer of Sz bytes, and write to
	 * Stream only on true.
	 */
	public final boolean saveToStreamPEM(TElStream Stream, String Password, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElPublicKeyAsyncCalculatorError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   NoSuchFieldException
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
		boolean result = false;
	
		TSBInteger.assign(0).fpcDeepCopy(Sz);
		
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];
		
		saveToBufferPEM(Buf, Sz, Password, EncryptionAlgorithm, EncryptionMode);
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];		
		result = saveToBufferPEM(Buf, Sz, Password, EncryptionAlgorithm, EncryptionMode);
		if (result) 
		{
			Stream.write(Buf, 0, TSBInteger.assign(Sz));
		}
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];
	
		return result;
	}
	
	/**
	 * Expects exactly one top-level element that is a constructed SEQUENCE, and loads each of its
	 * children as a certificate after re-encoding the child to bytes. Returns false as soon as a
	 * child cannot be encoded, true once every child has been handled, and otherwise the result of
	 * the initial parse.
	 */
	public final boolean loadFromBufferPkiPath(byte[] Buffer)
	{
		boolean result;
		TSBInteger Sz;
		byte [] Buf = new byte[] { };
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		TElASN1ConstrainedTag STag;
		TElX509Certificate Cert;	
		
		Sz = new TSBInteger();
		
		try 
		{
			result = Tag.loadFromBuffer(Buffer);
			if (result && (Tag.getCount() == 1)) 
			{
				// From here Tag refers to the inner SEQUENCE rather than the outer container.
				Tag = (TElASN1ConstrainedTag)Tag.getField(0);
				// constructed SEQUENCE
				if (Tag.checkType((byte) 48, true)) 
				{
					for (int I = 0; I <= Tag.getCount() - 1; I++) 
					{
						STag = (TElASN1ConstrainedTag)Tag.getField(I);
	
						// Two-pass encoding per child: a call with Sz 0 sets the needed length,
						// the buffer is sized to it, and the second call writes the bytes.
						TSBInteger.assign(0).fpcDeepCopy(Sz);
						
						byte[][] Buf_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
						Buf_arrayref[0] = Buf;							
						SBUtils.setLength(Buf_arrayref, 0);
						Buf = Buf_arrayref[0];
						STag.saveToBuffer(Buf, Sz);
						
						Buf_arrayref = new byte[1][];
						system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
						Buf_arrayref[0] = Buf;		
						SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
						Buf = Buf_arrayref[0];			
						
						if (STag.saveToBuffer(Buf, Sz)) 
						{
							Buf_arrayref = new byte[1][];
							system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
							Buf_arrayref[0] = Buf;		
							// Buf is trimmed to the final Sz so that loadFromBuffer sees exactly
							// the child's encoding.
							SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
							Buf = Buf_arrayref[0];										
							Cert = new TElX509Certificate(null);
							try 
							{
								Cert.loadFromBuffer(Buf);
								this.add(Cert, true);
							} 
							finally 
							{
								Object[] refHolder = {Cert};
								SBUtils.freeAndNil(refHolder);
								Cert = (TElX509Certificate) refHolder[0];
							}
						} 
						else 
						{
							return false;
						}
					}
					return true;
				}
			}
			return result;
		} 
		finally 
		{
			Object[] refHolder = {Tag};
			SBUtils.freeAndNil(refHolder);
			Tag = (TElASN1ConstrainedTag) refHolder[0];
			
			byte[][] Buf_arrayref = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
			Buf_arrayref[0] = Buf;		
			SBUtils.releaseArray(Buf_arrayref);
			Buf = Buf_arrayref[0];
		}
	}
	
	/**
	 * Builds a SEQUENCE with one child per certificate. setWriteHeader(false) makes each child
	 * emit its content as is, and since that content is already a complete encoded certificate,
	 * the output is the certificates placed one after another under a single SEQUENCE header,
	 * written at StartIndex with Size passed through.
	 */
	public final boolean saveToBufferPkiPath(byte[] Buffer, int StartIndex, TSBInteger Size)
	{
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		TElASN1SimpleTag STag;
		TElX509Certificate Cert;
		// constructed SEQUENCE
		Tag.setTagId((byte) 48);
	
		try 
		{
			for (int I = 0; I <= getCount() - 1; I++) 
			{
				Cert = getCertificate(I);
				STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
				STag.setWriteHeader(false);
				STag.setContent(Cert.getCertificateBinary());
			}
			return Tag.saveToBuffer(Buffer, StartIndex, Size);
		} 
		finally 
		{
			Object[] refHolder = {Tag};
			SBUtils.freeAndNil(refHolder);
			Tag = (TElASN1ConstrainedTag) refHolder[0];
		}
		
	}
	
	/**
	 * Same Count rule as the other stream loaders: 0 reads to the end, otherwise at most what
	 * remains.
	 */
	public final boolean loadFromStreamPkiPath(TElStream Stream, int Count)
	{
		boolean result;
	
		byte[] Buf = new byte[] { };
		int Sz;
	
		if (Count != 0) 
		{
			Sz = (int)(SBUtils.min(Count, Stream.getLength() - Stream.getPosition()));
		} 
		else 
		{
			Sz = (int)(Stream.getLength() - Stream.getPosition());
		}

		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, Sz);
		Buf = Buf_arrayref[0];

		Stream.read(Buf, 0, Sz);
	
		try 
		{
			result = loadFromBufferPkiPath(Buf);
		} 
		finally 
		{
			Buf_arrayref = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
			Buf_arrayref[0] = Buf;					
			SBUtils.releaseArray(Buf_arrayref);
			Buf = Buf_arrayref[0];
		}
	
		return result;
	}	
	
	/**
	 * Both passes use StartIndex 0, so the sized buffer holds exactly the encoded path.
	 */
	public final boolean saveToStreamPkiPath(TElStream Stream)
	{
		TSBInteger Sz = new TSBInteger();
		byte [] Buf = new byte[] { };
		boolean result = false;
	
		TSBInteger.assign(0).fpcDeepCopy(Sz);
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];		
		saveToBufferPkiPath(Buf, 0, Sz);
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];			
		result = saveToBufferPkiPath(Buf, 0, Sz);
		
		if (result) 
		{
			Stream.write(Buf, 0, TSBInteger.assign(Sz));
		}
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;			
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];
		
		return result;
	}
	
	/**
	 * The handler is copied into a local record before use, and the length rule is the same as in
	 * loadFromStreamPKCS7.
	 */
	public final boolean loadFromStreamJKS(TElStream Stream, String Pass, int Count, TElJKSPasswordEvent event)
		throws EObnoRixError
	{
		TElJKSPasswordEvent OnPasswordNeeded = new TElJKSPasswordEvent();
		event.fpcDeepCopy(OnPasswordNeeded);
		
		byte[] Buf = new byte[] { };
		boolean result = false;
	
		int Sz;
		if (Count != 0) 
		{
			Sz = (int)(SBUtils.min(Count, Stream.getLength() - Stream.getPosition()));
		} 
		else 
		{
			Sz = (int)(Stream.getLength() - Stream.getPosition());
		}
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, Sz);
		Buf = Buf_arrayref[0];		
		Stream.read(Buf, 0, Sz);
	
		try 
		{
			result = loadFromBufferJKS(Buf, Pass, OnPasswordNeeded);
		} 
		finally 
		{
			Buf_arrayref = new byte[1][];
			system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
			Buf_arrayref[0] = Buf;		
			SBUtils.releaseArray(Buf_arrayref);
			Buf = Buf_arrayref[0];
		}
	
		return result;
	}
	
	
	/**
	 * Passes a freshly constructed event; getSubsequentAlias falls back to numbered aliases
	 * whenever the event's method code is null.
	 */
	public final boolean saveToStreamJKS(TElStream Stream, String Pass) throws EObnoRixError
	{
		return saveToStreamJKSEx(Stream, Pass, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent());
	}
	
	/**
	 * The sizing pass uses aliasNeededInt in place of the caller's handler, so the caller's
	 * handler runs only in the second pass, which produces the bytes that are written.
	 */
	public final boolean saveToStreamJKSEx(TElStream Stream, String Pass, TElJKSAliasNeededEvent event) 
		throws EObnoRixError
	{
	
		TSBInteger Sz = new TSBInteger();
		TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
		event.fpcDeepCopy(OnAliasNeeded);	
		
		byte [] Buf = new byte[] { };
		boolean result = false;
	
		TSBInteger.assign(0).fpcDeepCopy(Sz);
		
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];
		
		saveToBufferJKSEx(Buf, Pass, Sz,  (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent(this, "aliasNeededInt",
			    new Class[] { TElX509Certificate.class,  TSBString.class })); 
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];		
		result = saveToBufferJKSEx(Buf, Pass, Sz, OnAliasNeeded);
	
		if (result) 
		{
			Stream.write(Buf, 0, TSBInteger.assign(Sz));
		}
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];		
	
		return result;
	}
	
	/**
	 * Sizing callback: gives every certificate a 64-character alias and returns true, so the
	 * numbered fallback in getSubsequentAlias is not used.
	 */
	protected final boolean aliasNeededInt(final TElX509Certificate Cert, final TSBString Alias)
	{
		String TS = "";
		boolean result = true;
		
		String[] TS_arrayref = new String[1];
		system.fpc_initialize_array_unicodestring(TS_arrayref, 0);
		TS_arrayref[0] = TS;
		SBUtils.setLength(TS_arrayref, 64);
		TS = TS_arrayref[0];
		Alias.value = TS;
		return result;
	}		
	
	/**
	 * Loads a JKS image with Pass; a nonzero loader code returns false with nothing added. For
	 * each private-key entry the first certificate receives the decrypted key and any further
	 * chain certificates follow it, while trusted-certificate entries are added directly. A
	 * certificate whose key could not be decrypted or loaded is still added, but the method then
	 * returns false.
	 */
	public final boolean loadFromBufferJKS(byte[] Buffer, String Pass, TElJKSPasswordEvent event)
		throws EObnoRixError
	{
		TElJKS JKS;
		TElX509Certificate Cert;
		boolean Succ;
		int i11, Idx;
		TSBString KeyPass, Alias;
		TElJKSPasswordEvent OnPasswordNeeded = new TElJKSPasswordEvent();
		event.fpcDeepCopy(OnPasswordNeeded);
	
		byte[] Key = new byte[] { };
		boolean result = true;
	
		SBUtils.checkLicenseKey();
	
		JKS = new TElJKS();
		Alias = new TSBString();
		KeyPass = new TSBString();
	
		try 
		{   
			i11 = 0;
	
			i11 = JKS.loadFromBuffer(Buffer, Buffer != null?Buffer.length:0, new int[] {i11}, Pass);
			if (i11 != 0) 
			{
				result = false;
			} 
			else 
			{
				for (Idx = 0; Idx <= JKS.getEntries_Count() - 1; Idx++) 
				{
					if (JKS.getIsPrivateKey(Idx)) 
					{
						// A private-key entry with no certificates is skipped entirely, since
						// there is nothing to attach the key to.
						if (JKS.getPrivateKeyCert_Count(Idx) > 0) 
						{
							Cert = JKS.getKeyCertificate(Idx, 0);
							
							TSBString.assign(JKS.getAlias(Idx)).fpcDeepCopy(Alias);
							Succ = true; 
							// The store password is tried first as the key password.
							TSBString.assign(Pass).fpcDeepCopy(KeyPass);
							
							// ask for the key password until the key can be decrypted
							while (true) 
							{
								byte[][] Key_unifarg = new byte[1][];
								system.fpc_initialize_array_dynarr(Key_unifarg, 0);
								Key_unifarg[0] = Key;
								boolean gotKey = JKS.getPrivateKey(Idx, TSBString.assign(KeyPass), Key_unifarg);
								Key = Key_unifarg[0];
								if (gotKey)
								{
									break;
								}

								// KeyPass is cleared before asking, so a handler that returns true
								// without setting it leads to a retry with an empty password.
								TSBString.assign("").fpcDeepCopy(KeyPass);
								
								// With no handler, or when the handler returns false, the loop
								// gives up and the entry counts as failed; a handler that keeps
								// returning true with wrong passwords keeps the loop running.
								if (OnPasswordNeeded.method.code == null) 
								{
									Succ = false; 
									break;
								}
								
								if (!(OnPasswordNeeded.invoke(TSBString.assign(Alias), KeyPass )))
								{
									Succ = false; 
									break;
								}
								
							}
	
							if (!Succ) 
							{
								result = false;
							} 
							else 
							{
								byte[][] Key_arrayref = new byte[1][];
								system.fpc_initialize_array_dynarr(Key_arrayref, 0);
								Key_arrayref[0] = Key;								
								try 
								{
									// A key that decrypts but cannot be loaded into the
									// certificate is caught here and only turns the result false.
									Cert.loadKeyFromBuffer(Key_arrayref[0]);
								} 
								catch (Throwable E ) 
								{
									result = false;
								}
							}
	
							this.add(Cert, true);
							// Indices from 1 on are the rest of that entry's chain; index 0 was
							// added just above.
							for (i11 = 1; i11 <= JKS.getPrivateKeyCert_Count(Idx) - 1; i11++) 
							{
								this.add(JKS.getKeyCertificate(Idx, i11), true);
							}
						}
					} 
					else 
					{
						this.add(JKS.getTrustedCertificate(Idx), true);
					}
				}
			}
		} 
		finally 
		{
			Object[] refHolder = {JKS};
			SBUtils.freeAndNil(refHolder);
			JKS = (TElJKS) refHolder[0];	
		}
		return result;
	}
	
	/**
	 * Asks OnAliasNeeded for an alias when a handler is bound; with none, or when it returns
	 * false, the alias becomes "alias" followed by CurrAliasIndex. The counter grows on every
	 * call, even when the handler supplies the name, so with no handler three certificates get
	 * alias1, alias2 and alias3.
	 */
	public static final String getSubsequentAlias(CustomCertStorageSaveToBufferJKSExNestedVars parentFp, TElX509Certificate Cert) 
	{
		TSBString TS;
		String result = "";
		TS = new TSBString();
	
		boolean B = false;
	
		if (((TElJKSAliasNeededEvent) parentFp.OnAliasNeeded).method.code != null) 
		{
			B = ((TElJKSAliasNeededEvent) parentFp.OnAliasNeeded).invoke(Cert, TS);
			result = TSBString.assign(TS);
		}
	
		if (!B) 
		{
			String[] result_arg = new String[1];
			system.fpc_initialize_array_unicodestring(result_arg, 0);
			result_arg[0] = result;			 
			system.fpc_unicodestr_concat(result_arg, "alias", SBStrUtils.intToStr(parentFp.CurrAliasIndex));
			result = result_arg[0];
		}
	
		parentFp.CurrAliasIndex++;
	
		return result;
	}
		
	// JKS. saving to buffer.
	public final boolean saveToBufferJKSEx(byte[] Buffer, String Pass, TSBInteger Size, TElJKSAliasNeededEvent event)
		throws EObnoRixError
	{
	
		// Adds each certificate to a fresh JKS image: those with a private key become key entries
		// protected by Pass with the certificate attached, the rest become trusted entries, and
		// each gets an alias from getSubsequentAlias. With an empty Buffer or a Size below
		// getSaveBufferSize it stores the needed size and returns false; otherwise it writes and
		// returns true only when the JKS writer returns 0.
		CustomCertStorageSaveToBufferJKSExNestedVars parentFp = new CustomCertStorageSaveToBufferJKSExNestedVars();

		TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
		event.fpcDeepCopy(OnAliasNeeded);
        
		TElJKS JKS;
		byte[] Key = new byte[] { };
		boolean result;
	
		parentFp.hiddenCurrAliasIndex = 0;
		OnAliasNeeded.fpcDeepCopy(parentFp.OnAliasNeeded);
		
		SBUtils.checkLicenseKey();
	
		// Numbered aliases start at 1.
		parentFp.CurrAliasIndex = 1;
		JKS = new TElJKS();
	
		try 
		{
			for (int I = 0; I <= getCount() - 1; I++) 
			{
				// Only getPrivateKeyExists is tested here, not the extractability that
				// saveToBufferPEM also requires.
				if (getCertificate(I).getPrivateKeyExists())
				{
					byte[][] Key_arrayref = new byte[1][];
					system.fpc_initialize_array_dynarr(Key_arrayref, 0);
					Key_arrayref[0] = Key;
					SBUtils.setLength(Key_arrayref, 0);
					Key = Key_arrayref[0];	
					
					byte[][] Key_arrayref1 = new byte[1][];
					system.fpc_initialize_array_dynarr(Key_arrayref1, 0);
					Key_arrayref1[0] = Key;						
					getCertificate(I).saveKeyToBuffer(Key_arrayref1);
					Key = Key_arrayref1[0];
									
					int ResultPK = JKS.addPrivateKey(Pass, Key);
					// The code treats the values returned by addPrivateKey and
					// addTrustedCertificate as one more than the new entry's index.
					JKS.addKeyCertificate(ResultPK - 1, getCertificate(I));
					JKS.setAlias(ResultPK - 1, getSubsequentAlias(parentFp, getCertificate(I)));
				} 
				else 
				{
					JKS.setAlias(JKS.addTrustedCertificate(getCertificate(I)) - 1,  getSubsequentAlias(parentFp,getCertificate(I)));
				}
			}
	
			if (((Buffer == null ? 0 : Buffer.length) == 0) || TSBInteger.lower(Size, JKS.getSaveBufferSize())) 
			{
				TSBInteger.assign(JKS.getSaveBufferSize()).fpcDeepCopy(Size); 
				result = false;
			} 
			else 
			{
				int Pos = 0;
					
				byte[][] Buffer_unifarg = new byte[1][];
				system.fpc_initialize_array_dynarr(Buffer_unifarg, 0);
				Buffer_unifarg[0] = Buffer;
				// Size is passed as the capacity, and Pos starts at 0 so the image is written at
				// the start of Buffer.
				int saveResult = JKS.saveToBuffer(Buffer_unifarg, TSBInteger.assign(Size), new int[] {Pos}, Pass);
				Buffer = Buffer_unifarg[0];
	
				result = saveResult == 0;
			}
		} 
		finally 
		{
			Object[] refHolder = {JKS};
			SBUtils.freeAndNil(refHolder);
			JKS = (TElJKS) refHolder[0];
		}
		return result;
	}
	
	// JKS. saving to buffer with default aliases.
	public final boolean saveToBufferJKS(byte[] Buffer, String Pass, TSBInteger Size)
	throws EObnoRixError
	{	
		return saveToBufferJKSEx(Buffer, Pass, Size, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent());
	}
	

	/**
	 * Wraps the converted bytes in an in-memory stream and reuses the stream loader.
	 */
	public final boolean loadFromBufferBKS(byte[] Buffer, String Password)
	{
		ByteArrayInputStream Strm = new ByteArrayInputStream(SBUtils.byteArrayToJByteArray(Buffer));
		return loadFromStreamBKS(Strm, Password);
	}
	
	
	/**
	 * Reads a "BKS" KeyStore through the standard KeyStore API. getInstance fails unless a
	 * provider for that type is installed, and that failure, a wrong password or a null Password
	 * all end in false. Each alias is converted with its certificate and with the key read using a
	 * null password; an entry whose conversion throws, such as one whose key is not a PrivateKey,
	 * is skipped without notice and the rest still load.
	 */
	public final boolean loadFromStreamBKS(InputStream Stream, String Password)
	{	
		boolean result = true;

		try 
		{
			KeyStore KS = KeyStore.getInstance("BKS"); 
			KS.load(Stream, Password.toCharArray());
	
			Enumeration<String> aliases = KS.aliases();
			while (aliases.hasMoreElements()) 
			{
				String Alias = (String)aliases.nextElement();
				X509Certificate Cert = (X509Certificate) KS.getCertificate(Alias);
				try 
				{
					// For a trusted-certificate entry getKey returns null, so the certificate is
					// converted without a key.
					PrivateKey Key = (PrivateKey) KS.getKey(Alias, null);
					TElX509Certificate ElCert = toSBBCertificate(Cert, Key);
					if (ElCert != null) 
					{
						this.add(ElCert, true);
					}
				} 
				catch (Throwable T) 
				{ 
				}
			}
			
			return result;
		} 
		catch (Throwable E) 
		{
			result = false;
		}
		return result;
	}
	
	/**
	 * Returns a new certificate built from Cert and Key, or null when fromX509Certificate returns
	 * nonzero or throws; the half-built object is freed before null is returned.
	 */
	protected final TElX509Certificate toSBBCertificate(X509Certificate Cert, PrivateKey Key)
	{
		TElX509Certificate result = new TElX509Certificate();
		boolean Failed = true;
		try 
		{
			if (result.fromX509Certificate(Cert, Key) == 0) 
			{
				Failed = false;
			}	
			else
			{
				Failed = true;
			}
		} 
		catch (Throwable E) 
		{
		}
		if (Failed) 
		{
			Object[] refHolder = {result};
			SBUtils.freeAndNil(refHolder);
			result = (TElX509Certificate) refHolder[0];
		}
		return result;
	}
	
	/**
	 * Reads the bytes with streamToBuffer and hands them to the buffer loader; the other
	 * InputStream loaders follow the same two steps.
	 */
	public final int loadFromStreamPKCS7(InputStream Stream, int Count)
		throws EElCertStorageError
	{
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPKCS7(Buf);
	}
	
	/**
	 * Same two-pass save as the TElStream version; the buffer is converted with
	 * byteArrayToJByteArray before Sz bytes are written to the OutputStream.
	 */
	public final boolean saveToStreamPKCS7(OutputStream Stream)
		throws IOException 
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];			
		saveToBufferPKCS7(Buf, Sz);
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];			
		
		boolean result = saveToBufferPKCS7(Buf, Sz);
		if (result) 
		{
			Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
		}
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;					
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];
		return result;
	}
	
	public final int loadFromStreamPEM(InputStream Stream, String Password, int Count)
	{		
		byte[] TmpBuf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPEM(TmpBuf, Password);
	}
	
	public final boolean saveToStreamPEM(OutputStream Stream, String Password) throws EElCertStorageError,
	EElCryptoProviderError, EElECError, EElHashFunctionError,
	EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError,
	EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException,
	NoSuchFieldException
	{ 
		return saveToStreamPEM(Stream, Password, 28675, TSBSymmetricCryptoMode.cmCBC);
	}
	
	public final boolean saveToStreamPEM(OutputStream Stream, String Password,
		   int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode)
		throws EElCertStorageError,
		   EElCryptoProviderError,
		   EElECError,
		   EElHashFunctionError,
		   EElPublicKeyAsyncCalculatorError,
		   EElSymmetricCryptoError,
		   EElUnicodeError,
		   EElPKCS11Error,
		   EElPKCS11ModuleError,
		   IOException,
		   NoSuchFieldException
	{
		boolean result = false;
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];			
		saveToBufferPEM(Buf, Sz, Password, EncryptionAlgorithm, EncryptionMode);
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];			
		
		result = saveToBufferPEM(Buf, Sz, Password, EncryptionAlgorithm,
			EncryptionMode);
		if (result) 
		{
			Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
		}
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;					
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];			
		
		return result;
	}
	
	/**
	 * The handler is copied into a local record before the buffer is loaded.
	 */
	public final boolean loadFromStreamJKS(InputStream Stream, String Pass, int Count, TElJKSPasswordEvent event )
		throws EObnoRixError
	{
		TElJKSPasswordEvent OnPasswordNeeded = new TElJKSPasswordEvent();
		event.fpcDeepCopy(OnPasswordNeeded);		
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferJKS(Buf, Pass, OnPasswordNeeded);
	}
	
	public final boolean saveToStreamJKS(OutputStream Stream, String Pass)
		throws EObnoRixError, IOException
	{
		return saveToStreamJKSEx(Stream,Pass, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent());
	}
	
	/**
	 * As in the TElStream version, the sizing pass uses aliasNeededInt and the caller's handler
	 * runs only in the writing pass.
	 */
	public final boolean saveToStreamJKSEx(OutputStream Stream, String Pass, TElJKSAliasNeededEvent event)
		throws EObnoRixError, IOException
	{
		boolean result = false;
		TSBInteger Sz = new TSBInteger();
		TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
		event.fpcDeepCopy(OnAliasNeeded);
		byte[] Buf = new byte[] { };
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];					
		saveToBufferJKSEx(Buf, Pass, Sz, (TElJKSAliasNeededEvent) new TElJKSAliasNeededEvent(this, "aliasNeededInt",
			    new Class[] { TElX509Certificate.class,  TSBString.class }));
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;		
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];							
		result = saveToBufferJKSEx(Buf, Pass, Sz, OnAliasNeeded);
		
		if (result) 
		{
			Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
		}
		
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;					
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];					
		return result;
	}
	
	public final int loadFromStreamPFX(InputStream Stream, String Password, int Count)
	{
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPFX(Buf, Password);
	}
	
	public final int saveToStreamPFX(OutputStream Stream, String Password)
		throws EElCertStorageError,
			   EElCryptoProviderError,
			   EElECError,
			   EElHashFunctionError,
			   EElOIDError,
			   EElPublicKeyAsyncCalculatorError,
			   EElPublicKeyCryptoError,
			   EElSymmetricCryptoError,
			   EElUnicodeError,
			   EElPKCS11Error,
			   EElPKCS11ModuleError,
			   IOException,
			   NoSuchFieldException
	{
		return saveToStreamPFX(Stream, Password, 29187, 29189);
	}
	
	public final int saveToStreamPFX(OutputStream Stream, String Password, int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm)
		throws EElCertStorageError,
			   EElCryptoProviderError,
			   EElECError,
			   EElHashFunctionError,
			   EElOIDError,
			   EElPublicKeyAsyncCalculatorError,
			   EElPublicKeyCryptoError,
			   EElSymmetricCryptoError,
			   EElUnicodeError,
			   EElPKCS11Error,
			   EElPKCS11ModuleError,
			   IOException,
			   NoSuchFieldException
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;					
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];		
		saveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;							
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];		
		int result = saveToBufferPFX(Buf, Sz, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
		if (result == 0) 
		{
			Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
		}
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;							
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];		
		return result;
	}

	public final boolean loadFromStreamPkiPath(InputStream Stream, int Count)
	{
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPkiPath(Buf);
	}
	
	public final boolean saveToStreamPkiPath(OutputStream Stream) throws IOException
	{
		TSBInteger Sz = new TSBInteger();
		byte[] Buf = new byte[] { };
		boolean result = false;
	
		byte[][] Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;							
		SBUtils.setLength(Buf_arrayref, 0);
		Buf = Buf_arrayref[0];		
		saveToBufferPkiPath(Buf, 0, Sz);
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;							
		SBUtils.setLength(Buf_arrayref, TSBInteger.assign(Sz));
		Buf = Buf_arrayref[0];			
		result = saveToBufferPkiPath(Buf, 0, Sz);
		
		if (result) 
		{
			Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Sz));
		}
	
		Buf_arrayref = new byte[1][];
		system.fpc_initialize_array_dynarr(Buf_arrayref, 0);
		Buf_arrayref[0] = Buf;							
		SBUtils.releaseArray(Buf_arrayref);
		Buf = Buf_arrayref[0];		
		return result;
	}
	
	
	/**
	 * Adapter that calls a method bound by name and argument types and unboxes its result as a
	 * boolean; isReadOnly uses it to reach a class-specific static method.
	 */
	private static final class IsReadOnlyProcVar extends FpcBaseProcVarType
	{
		public IsReadOnlyProcVar ()
		{
			
		}
		
		public IsReadOnlyProcVar (Object inst, String methodName, Class[] argTypes)
		{
			super (inst, methodName, argTypes);
		}
		
		public IsReadOnlyProcVar (TMethod meth)
		{
			super (meth);
		}	
		
		public final boolean invoke ()
		{
			return (Boolean) invokeObjectFunc (new Object [0]);
		}
	}

	/**
	 * Binds by name to isReadOnly__fpcvirtualclassmethod__ on the class passed in and calls it, so
	 * a class declaring its own static method of that name answers for itself; the base version
	 * returns false.
	 */
	public static boolean isReadOnly(Class<?>  cls) 
	{
		IsReadOnlyProcVar pv = new IsReadOnlyProcVar();
		((IsReadOnlyProcVar) new IsReadOnlyProcVar(cls, "isReadOnly__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(pv);
		return pv.invoke();
	
	}

	
	public static boolean isReadOnly__fpcvirtualclassmethod__(Class<?> cls) 
	{ 
		return false; 
	}
	
	/**
	 * Every loader and importFrom in this class calls add with AutoDelete true.
	 */
	public abstract void add(TElX509Certificate Certificate, boolean AutoDelete);
	
	protected final void buildAllChains()
	{
		boolean [] IssuerFlags = new boolean[] {};
		
		int ChainLen;
		int i1;
	
		// The read lock is held for the whole rebuild and released at the end.
		FSharedResource.waitToRead();
		boolean[][] IssuerFlags_arrayref = new boolean[1][];
		system.fpc_initialize_array_dynarr(IssuerFlags_arrayref, 0);
		IssuerFlags_arrayref[0] = IssuerFlags;				
		SBUtils.setLength(IssuerFlags_arrayref, getCount());
		IssuerFlags = IssuerFlags_arrayref[0];	
		
		for (i1 = 0; i1 <= getCount() - 1; i1++) 
		{
			IssuerFlags[i1] = false;
		}
		
		// mark every certificate that issued another one in the storage
		for (i1 = 0; i1 <= getCount() - 1; i1++) 
		{
			int I;
			I = getIssuerCertificate(getCertificate(i1));
			if (I >= 0) 
			{
				IssuerFlags[I] = true;
			}
		}
		
		int[][] FChains_arrayref = new int[1][];
		system.fpc_initialize_array_dynarr(FChains_arrayref, 0);
		FChains_arrayref[0] = FChains;				
		// FChains is emptied before it is refilled, so indices from an earlier build do not
		// survive.
		SBUtils.setLength(FChains_arrayref, 0);
		FChains = FChains_arrayref[0];
		
		// chains start at certificates that issued nothing
		for (i1 = 0; i1 <= getCount() - 1; i1++) 
		{
			if (!IssuerFlags[i1]) 
			{
				ChainLen = FChains != null?FChains.length:0;
				
				FChains_arrayref = new int[1][];
				system.fpc_initialize_array_dynarr(FChains_arrayref, 0);
				FChains_arrayref[0] = FChains;						
				SBUtils.setLength(FChains_arrayref, ChainLen + 1);
				FChains = FChains_arrayref[0];
				
				FChains[ChainLen] = i1;
			}
		}
		
		FRebuildChains = false;
		FSharedResource.done();
	}
	
	
	/**
	 * Rebuilds the cache first when flagged, so the count reflects the storage as of that rebuild.
	 */
	public final int getChainCount()
	{
		if (FRebuildChains) 
		{
			buildAllChains();
		}
		
		return FChains != null?FChains.length:0;
	}
	
	/**
	 * Returns the storage index of the chain's starting certificate, or -1 for an index outside 0
	 * to count-1.
	 */
	public final int getChain(int Index)
	{
		int result;
		if (FRebuildChains) 
		{
			buildAllChains();
		}
		
		if ((Index < 0) || ((FChains != null?FChains.length:0) <= Index)) 
		{
			result = -1;
		}
		else
		{
			result = FChains[Index];
		}
	
		return result;
	}
	
	/**
	 * Resetting FLastIndex to -1 makes the lookup start at the first certificate; findNext then
	 * continues after the last hit.
	 */
	public final int findFirst(TElCertificateLookup Lookup)
	{
		Lookup.FLastIndex = -1;
		return findNext(Lookup);
	}
	
	
	public final int findNext(TElCertificateLookup Lookup)
	{
		return Lookup.findNext(this);
	}
	
	/**
	 * Starts the chain with Certificate, then repeatedly searches for a certificate whose subject
	 * RDN matches the current certificate's issuer RDN and appends each new one. The walk stops
	 * when no match is found or when the match is already in Lst, which ends the chain at a
	 * self-signed root and stops loops. Only the first match at each step is used, and a null
	 * Certificate yields an empty chain.
	 */
	public final TElX509CertificateChain buildChain(TElX509Certificate Certificate)
	{
		TElX509CertificateChain result = new TElX509CertificateChain(null);
		ArrayList Lst;
		TElCertificateLookup Lookup;
		int Idx;
		TElX509Certificate PrevCert, Cert;
	
		Cert = Certificate;
		PrevCert = Cert;
		if (Cert != null) 
		{
			Lst = new ArrayList();
			try 
			{
				addToChain(result, Cert);
				Lst.add_2(Cert);
				Lookup = new TElCertificateLookup(null);
				try 
				{
					// look up the issuer by subject name
					Lookup.getSubjectRDN().assign(Cert.getIssuerRDN());
					Lookup.setCriteria(2);
					Lookup.setOptions((short) 3);
					Idx = findFirst(Lookup);
					
					while (Idx != -1)
					{
						Cert = getCertificate(Idx);
						
						if (Lst.indexOf(Cert) >= 0)
						{
							break;
						}
						
						if (PrevCert != Cert)
						{
							addToChain(result, Cert);
							Lst.add_2(Cert);
						}
						
						PrevCert = Cert;
						Lookup.getSubjectRDN().assign(Cert.getIssuerRDN());
						// findFirst restarts the lookup from index 0 for the new issuer name.
						Idx = findFirst(Lookup);
					}
				} 
				finally 
				{
					Object[] refHolder = {Lookup};
					SBUtils.freeAndNil(refHolder);
					Lookup = (TElCertificateLookup) refHolder[0];
				}
			} 
			finally 
			{
				Object[] refHolder = {Lst};
				SBUtils.freeAndNil(refHolder);
				Lst = (ArrayList) refHolder[0];
			}
		}
		
		return result;
	}
	
	/**
	 * Returns null when ChainIndex is past the last cached chain; getChainCount rebuilds the cache
	 * first if needed.
	 */
	public final TElX509CertificateChain buildChain(int ChainIndex)
	{
		TElX509CertificateChain result = null;
		
		if ((getChainCount() - 1) >= ChainIndex) 
		{
			result = buildChain(getCertificate(getChain(ChainIndex)));
		}
	
		return result;
	}

	
	/**
	 * Same walk as buildChain(TElX509Certificate), with setCloneCertificates(Clone) applied to the
	 * chain before any certificate is added.
	 */
	public final TElX509CertificateChain buildChain(TElX509Certificate Certificate, boolean Clone)
	{
		TElX509CertificateChain result = new TElX509CertificateChain(null);
		ArrayList Lst;
		TElCertificateLookup Lookup;
		int Idx;
		TElX509Certificate PrevCert, Cert;
	
		result.setCloneCertificates(Clone);
	
		Cert = Certificate;
		PrevCert = Cert;
		if (Cert != null) 
		{
			Lst = new ArrayList();
			try 
			{
				addToChain(result, Cert);
				Lst.add_2(Cert);
				Lookup = new TElCertificateLookup(null);
				try 
				{
					// look up the issuer by subject name
					Lookup.getSubjectRDN().assign(Cert.getIssuerRDN());
					Lookup.setCriteria(2);
					Lookup.setOptions((short) 3);
					Idx = findFirst(Lookup);
					
					while (Idx != -1)
					{
						Cert = getCertificate(Idx);
						
						if (Lst.indexOf(Cert) >= 0)
						{
							break;
						}
						
						if (PrevCert != Cert)
						{
							addToChain(result, Cert);
							Lst.add_2(Cert);
						}
						
						PrevCert = Cert;
						Lookup.getSubjectRDN().assign(Cert.getIssuerRDN());
						Idx = findFirst(Lookup);
					}
				} 
				finally 
				{
					Object[] refHolder = {Lookup};
					SBUtils.freeAndNil(refHolder);
					Lookup = (TElCertificateLookup) refHolder[0];
				}
			} 
			finally 
			{
				Object[] refHolder = {Lst};
				SBUtils.freeAndNil(refHolder);
				Lst = (ArrayList) refHolder[0];
			}
		}
		
		return result;
	}
	
	public final TElX509CertificateChain buildChain(int ChainIndex, boolean Clone)
	{
		TElX509CertificateChain result = null;
		
		if ((getChainCount() - 1) >= ChainIndex)
		{
			result = buildChain(getCertificate(getChain(ChainIndex)), Clone);
		}
		else
		{
			 result = null;
		}
		
		return result;
	}
	
	public short getOptions()
	{
		return FOptions;
	}
	
	public
	void importFrom(TElX509CertificateChain Chain)
	{
		importFrom(Chain, true);
	}
		
	/**
	 * In a chain produced by buildChain, index 0 is the starting certificate, so ImportEndEntity
	 * false starts at 1; certificates that contains already finds are not added again.
	 */
	public
	void importFrom(TElX509CertificateChain Chain, boolean ImportEndEntity)
	{
		int j = ImportEndEntity ? 0 : 1;
		for (int i = j; i <= Chain.getCount() - 1; i++) 
		{
			if (!contains(Chain.getCertificate(i))) 
			{
				this.add(Chain.getCertificate(i), true);
			}
		}
	}
		
	
	/**
	 * The list is stored by reference, read by validate on each call and not freed by Destroy.
	 */
	public final void setCRL(TElCertificateRevocationList Value)
	{
		if (FCRL != Value) 
		{
			FCRL = Value;
		}
	}
	
	/**
	 * Stored by reference; among this class's methods only loadFromBufferPFX uses it.
	 */
	public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
	{
		if (FCryptoProviderManager != Value) 
		{
			FCryptoProviderManager = Value;
		}
	}
	
	public void setOptions(short __fpc_newval__)
	{
		this.FOptions = __fpc_newval__;
	}

	/**
	 * Must be matched by one endRead; the same lock backs validate, the PKCS#7 methods and chain
	 * rebuilding.
	 */
	public final void beginRead()
	{
		FSharedResource.waitToRead();
	}

	/**
	 * Finds a candidate by the SHA-1 hash of the encoding, then confirms it with equals; only the
	 * first index with that hash is checked.
	 */
	public final boolean contains(TElX509Certificate Certificate)
		
	{
		int idx = findByHashSHA1(Certificate.getHashSHA1());
		boolean result = false;
	
		if (idx != -1) 
		{
			result = Certificate.equals(getCertificate(idx));
		}
	
		return result;
	}
	
	public final void endRead()
	{
		FSharedResource.done();
	}	

	static {
		initTypedConstsHelper();
	}
	
	public static void initTypedConstsHelper() {
	}
	
	/**
	 * clear calls it from the highest index down until getCount reaches 0.
	 */
	public abstract void remove(int Index);
	public TElCustomCryptoProviderManager getCryptoProviderManager() {
	    return FCryptoProviderManager;
	}
	
	public TElCertificateRevocationList getCRL() {
	    return FCRL;
	}
	
	/**
	 * Owner is not used; the constructor creates the lock, marks the chains for rebuild and sets
	 * option bit 1 so key identifiers are checked.
	 */
	public TElCustomCertStorage(TObject Owner)
	{
		this.FRebuildChains = true;
		this.FSharedResource = new TElSharedResource();
		this.FOptions = (short) 1;
	}
	
	public TElCustomCertStorage()
	{
		this(null);
	}
}
