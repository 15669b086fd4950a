package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject {

	protected TName FIssuerName = new TName();

	protected TElRelativeDistinguishedName FIssuerRDN;

	protected TName FSubjectName = new TName();

	protected TElRelativeDistinguishedName FSubjectRDN;

	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();

	protected TElPublicKeyMaterial FKeyMaterial;

	protected byte[] FSignatureValue;

	protected int FAllSize;

	protected TElCustomCryptoProviderManager FCryptoProviderManager;

	/**
	 * Resets the certificate to an empty state, with the issuer and subject names set to empty
	 * strings and both RDN counts set to 0. FIssuerRDN and FSubjectRDN must already be assigned,
	 * because their counts are set without a null check.
	 */
	protected void clearData() {
		FIssuerName.Country = "";
		FIssuerName.StateOrProvince = "";
		FIssuerName.Locality = "";
		FIssuerName.Organization = "";
		FIssuerName.OrganizationUnit = "";
		FIssuerName.CommonName = "";
		FIssuerName.EMailAddress = "";

		FSubjectName.Country = "";
		FSubjectName.StateOrProvince = "";
		FSubjectName.Locality = "";
		FSubjectName.Organization = "";
		FSubjectName.OrganizationUnit = "";
		FSubjectName.CommonName = "";
		FSubjectName.EMailAddress = "";

		FAllSize = 0;
		FIssuerRDN.setCount(0);
		FSubjectRDN.setCount(0);

		if (FKeyMaterial != null) {
			// The one-element array stands in for a by-reference argument, and reading element 0
			// back picks up the null left by freeAndNil.
			Object[] KeyMaterialRef = {FKeyMaterial};
			SBUtils.freeAndNil(KeyMaterialRef);
			FKeyMaterial = (TElPublicKeyMaterial) KeyMaterialRef[0];
		}

		// Empties the signature through the same holder pattern, so FSignatureValue ends as a
		// zero-length array, not null.
		byte[][] SignatureRef = {FSignatureValue};
		SBUtils.setLength(SignatureRef, 0);
		FSignatureValue = SignatureRef[0];
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] OutSz = {0};
		// first call only reports the size that is needed
		boolean result = saveKeyToBufferPEM(Buf, OutSz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		// If the size query reports 0, Buffer is left untouched and the first call's result is
		// returned.
		if (OutSz[0] > 0) {
			SBUtils.setLength(Buf, OutSz[0]);
			result = saveKeyToBufferPEM(Buf, OutSz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
			if (result) {
				// Trims the buffer to the length the second call actually reports.
				SBUtils.setLength(Buf, OutSz[0]);
				Buffer[0] = Buf[0];
			}
		}
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] Size, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		int Alg;
		// A null or empty passphrase selects a different algorithm code than a non-empty one; the
		// mode is always CBC.
		if ((PassPhrase == null ? 0 : PassPhrase.length()) == 0) {
			Alg = 28682;
		} else {
			Alg = 28675;
		}
		boolean result = saveKeyToBufferPEM(Buffer, Size, Alg, TSBSymmetricCryptoMode.cmCBC, PassPhrase);
		return result;
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, int[] Size, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		String Name;
		boolean result = false;
		SBUtils.setLength(Buf, 0);
		// Two passes: the first call with an empty buffer only reports the needed size in Sz, and
		// the second fills the buffer allocated to that size.
		saveKeyToBuffer(Buf, Sz);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBuffer(Buf, Sz);
		// Without a private key Sz stays 0, so Size is reported as 0 and the method returns false.
		if (Sz[0] != 0) {
			// PEM header name depends on the public key algorithm
			if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 0 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 11 || FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 12) {
				Name = "RSA PRIVATE KEY";
			} else {
				if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 4) {
					Name = "DSA PRIVATE KEY";
				} else {
					if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 6) {
						Name = "DH PRIVATE KEY";
					} else {
						if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm() == 21) {
							Name = "EC PRIVATE KEY";
						} else {
							Name = "PRIVATE KEY";
						}
					}
				}
			}
			result = SBPEM.encodeEx(Buf[0], Buffer, Size, Name, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		} else {
			Size[0] = 0;
		}
		return result;
	}

	public final void saveKeyToStreamPEM(TElStream Stream, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		// When no key is present Sz ends as 0, so nothing is written to the stream.
		Stream.write(Buf[0], 0, Sz[0]);
		SBUtils.releaseArray(Buf);
	}

	public final void saveKeyToStreamPEM(OutputStream Stream, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,IOException,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, PassPhrase);
		Stream.write(SBUtils.byteArrayToJByteArray(Buf[0]), 0, Sz[0]);
	}

	public final void saveKeyToStreamPEM(TElStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		Stream.write(Buf[0], 0, Sz[0]);
		SBUtils.releaseArray(Buf);
	}

	public final void saveKeyToStreamPEM(OutputStream Stream, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,EElCryptoProviderError,EElECError,EElHashFunctionError,EElPublicKeyAsyncCalculatorError,EElSymmetricCryptoError,EElUnicodeError,EElPKCS11Error,EElPKCS11ModuleError,IOException,NoSuchFieldException {
		byte[][] Buf = {new byte[0]};
		int[] Sz = {0};
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		SBUtils.setLength(Buf, Sz[0]);
		saveKeyToBufferPEM(Buf, Sz, EncryptionAlgorithm, EncryptionMode, PassPhrase);
		Stream.write(SBUtils.byteArrayToJByteArray(Buf[0]), 0, Sz[0]);
	}

	public final int loadKeyFromStreamPVK(TElStream Stream, String Password, int Count) {
		byte[][] Buf = {new byte[0]};
		int i;
		if (Count != 0) {
			// Count 0 means read everything from the current position; a larger Count is capped at
			// the bytes remaining.
			i = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		} else {
			i = (int) (Stream.getLength() - Stream.getPosition());
		}
		SBUtils.setLength(Buf, i);
		Stream.read(Buf[0], 0, i);
		int result = loadKeyFromBufferPVK(Buf[0], Password);
		SBUtils.releaseArray(Buf);
		return result;
	}

	public final int loadKeyFromStreamPVK(InputStream Stream, String Password, int Count) {
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadKeyFromBufferPVK(Buf, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, String Password) throws EElCertificateError {
		// A null buffer is passed on as a zero-length slice.
		return loadFromBufferPFX(Buffer, 0, Buffer != null ? Buffer.length : 0, Password);
	}

	public final int loadFromBufferPFX(byte[] Buffer, int StartIndex, int Count, String Password) throws EElCertificateError {
		try {
			byte[][] Buf = {new byte[0]};
			int result = 0;
			byte[][] BufCopy = {new byte[0]};
			// Copies exactly Count bytes starting at StartIndex, so the message parser sees only
			// that slice of the caller's buffer.
			SBUtils.setLength(BufCopy, Count);
			SBUtils.sbMove(Buffer, StartIndex, BufCopy[0], 0, Count);
			TElPKCS12Message Msg = new TElPKCS12Message();
			Msg.setPassword(Password);
			Msg.setCryptoProviderManager(FCryptoProviderManager);
			try
			{
				result = Msg.loadFromBuffer(BufCopy[0]);
				if (result == 0) {
					TElX509Certificate Cert = null;
					if (Msg.getCertificates().getCount() <= 0) {
						throw new EElCertificateError("No certificate found");
					}
					if (Msg.getCertificates().getCount() == 1) {
						Cert = Msg.getCertificates().getCertificate(0);
					} else {
						Cert = null;
						int idx;
						if (Msg.getCertificates().getChainCount() > 0) {
							idx = Msg.getCertificates().getChain(0);
							if (idx > -1) {
								Cert = Msg.getCertificates().getCertificate(idx);
							}
						}
						if (Cert == null) {
							//no chain - find certificate with associated private key;
							for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++) {
								if (Msg.getCertificates().getCertificate(i).getPrivateKeyExists()) {
									Cert = Msg.getCertificates().getCertificate(i);
									break;
								}
							}
						}
						if (Cert == null) {
							//not found certificate with associated private key - take one that issued none of the others;
							TElCertificateLookup lookup = new TElCertificateLookup(null);
							try {
								lookup.setCriteria(1);
								lookup.setOptions((short) 3);
								for (int i = 0, stop = Msg.getCertificates().getCount() - 1; i <= stop; i++) {
									lookup.getIssuerRDN().assign(Msg.getCertificates().getCertificate(i).getSubjectRDN());
									// Returning -1 means no certificate in the set names this
									// subject as its issuer, so this one is treated as the end of
									// a chain.
									if (Msg.getCertificates().findFirst(lookup) == -1) {
										Cert = Msg.getCertificates().getCertificate(i);
										result = 0;
										break;
									}
								}
							} finally {
								// The lookup is freed even when the search throws.
								Object[] LookupRef = {lookup};
								SBUtils.freeAndNil(LookupRef);
							}
						}
					}
					if (Cert == null) {
						Cert = Msg.getCertificates().getCertificate(0);
					}
					// Only the certificate body and its private key are taken over; a zero key
					// size means the chosen certificate carries no key and none is loaded.
					loadFromBuffer(Cert.getCertificateBinary());
					int[] Sz = {0};
					SBUtils.setLength(Buf, 0);
					Cert.saveKeyToBuffer(Buf, Sz);
					if (Sz[0] > 0) {
						SBUtils.setLength(Buf, Sz[0]);
						Cert.saveKeyToBuffer(Buf, Sz);
						loadKeyFromBuffer(Buf[0]);
						SBUtils.releaseArray(Buf);
					}
				}
			}
			finally
			{
				// The PKCS#12 message is freed on every path, including when no certificate is
				// found.
				Object[] MsgRef = {Msg};
				SBUtils.freeAndNil(MsgRef);
			}
			return result;
		} catch (Throwable e) {
			throw rethrow$(e);
		}
	}

	public final int loadFromStreamPFX(TElStream Stream, String Password, int Count) throws EElCertificateError {
		byte[][] Buf = {new byte[0]};
		int i;
		if (Count != 0) {
			i = (int) SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
		} else {
			i = (int) (Stream.getLength() - Stream.getPosition());
		}
		SBUtils.setLength(Buf, i);
		Stream.read(Buf[0], 0, i);
		int result = loadFromBufferPFX(Buf[0], Password);
		SBUtils.releaseArray(Buf);
		return result;
	}

	public final int loadFromStreamPFX(InputStream Stream, String Password, int Count) throws EElCertificateError {
		byte[] Buf = SBUtils.streamToBuffer(Stream, Count);
		return loadFromBufferPFX(Buf, Password);
	}
}
