/*
 * Builds a signed X.509 CRL from this list's inherited data and a signing certificate, and outputs
 * it as DER into a caller buffer or stream, or as PEM. The sized saveToBuffer does the work. It
 * picks a signature algorithm from the certificate's key type and the preferred hash, and copies
 * the certificate subject in as issuer. It then encodes a SEQUENCE of the to-be-signed list, the
 * algorithm identifier and a BIT STRING, signing through signCertList. The stream methods use two
 * calls: the first reports the needed size through the TSBInteger, and the second fills a buffer
 * of that size. A successful save also rewrites inherited state: signature algorithm, issuer, TBS
 * bytes, signature and the cached encoding FCRLBinary.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElCRLError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBPEM;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElAlgorithmIdentifier;
import ObnoRix.Base.TElCertificateRevocationList;
import ObnoRix.Base.TElPublicKeyCrypto;
import ObnoRix.Base.TElPublicKeyCryptoFactory;
import ObnoRix.Base.TElPublicKeyMaterial;
import ObnoRix.Base.TElRSAPSSAlgorithmIdentifier;
import ObnoRix.Base.TElRSAPublicKeyCrypto;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBLicenseType;

import java.io.IOException;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCertificateRevocationListEx extends TElCertificateRevocationList
{

	/**
	 * Hash code read when saveToBuffer chooses the signature algorithm. The initial 32767 matches
	 * no case in its switches, so each key type's default is used until a caller sets another
	 * value.
	 */
	int FPreferredHashAlg = 32767;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCertificateRevocationListEx(TObject Owner)

	{
	}

	public TElCertificateRevocationListEx()
	{
		this(null);
	}

	/**
	 * Signs Buffer with the certificate's key under FSignatureAlgorithm and returns the signature.
	 * With SizeCheck true it only measures: the result has the reported signature length but is
	 * zero-filled, and nothing is stored. Throws EElCRLError if no crypto object or key material
	 * is available.
	 */
	protected final byte[] signCertList(byte []Buffer, TElX509Certificate Certificate, boolean SizeCheck)
		throws EElCRLError, EElPublicKeyCryptoError
	{
		byte [] Result;

		TElPublicKeyCryptoFactory Factory;
		TElPublicKeyCrypto Crypto;
		TElPublicKeyMaterial KeyMaterial;


		int SigSize;

		Result = new byte[0];

			SigSize = 0;


			Factory = new TElPublicKeyCryptoFactory(null);
			try
			{
				Crypto = Factory.createInstance(FSignatureAlgorithm.getAlgorithm());
				KeyMaterial = Certificate.getKeyMaterial();
			}
			finally
			{
				// The factory is needed only to create Crypto, so it is freed at once, even if
				// creation throws. Crypto itself is freed in the later finally.
				SBUtils.freeAndNil(new Object[] {Factory});
			}


			if (Crypto != null && KeyMaterial != null)
			{
				try
				{
					// The identifier's parameters go into both the key material and the crypto
					// object, so RSA-PSS settings copied in saveToBuffer reach both.
					KeyMaterial.loadParameters(FSignatureAlgorithm);
					Crypto.setKeyMaterial(KeyMaterial);
					if (Crypto instanceof TElRSAPublicKeyCrypto)
						((TElRSAPublicKeyCrypto)(Crypto)).setUseAlgorithmPrefix(true);
					Crypto.loadParameters(FSignatureAlgorithm);
					// the first call only reports the required signature size
					SigSize = Crypto.signDetached(Buffer, 0, (Buffer != null) ? Buffer.length : 0, Result, 0, SigSize);

					byte[][] ResultRef = {Result};
					SBUtils.setLength(ResultRef, SigSize);
					Result = ResultRef[0];
					// In measuring mode the signature bytes are zeroed and FTBS and FSignature
					// stay as they were.
					if (!SizeCheck)
					{
						// The second call returns the bytes actually written, and Result is
						// trimmed to that count. Then Buffer and the signature are copied into
						// FTBS and FSignature.
						SigSize = Crypto.signDetached(Buffer, 0, (Buffer != null) ? Buffer.length : 0, Result, 0, SigSize);

						ResultRef[0] = Result;
						SBUtils.setLength(ResultRef, SigSize);
						Result = ResultRef[0];

						byte[][] TBSRef = {FTBS};
						SBUtils.setLength(TBSRef, (Buffer != null) ? Buffer.length : 0);
						FTBS = TBSRef[0];
						byte[][] SignatureRef = {FSignature};
						SBUtils.setLength(SignatureRef, SigSize);
						FSignature = SignatureRef[0];

						SBUtils.sbMove(Buffer, 0, FTBS, 0, (FTBS != null) ? FTBS.length : 0);
						SBUtils.sbMove(Result, 0, FSignature, 0, (FSignature != null) ? FSignature.length : 0);
					}
					else
						system.fillchar(Result, SigSize, (byte)(0));
				}
				finally
				{
					SBUtils.freeAndNil(new Object[] {Crypto});
				}
			}
			else
				throw new EElCRLError("");

		return Result;
	}

	/**
	 * Size is in/out: -1 sets no limit, and 0 makes signing run in measuring mode. Returns 0 with
	 * Size set to the bytes written, or 8717 with Size set to the needed size plus 32. Other
	 * non-zero codes cover a missing private key, an unsupported key algorithm, a failed
	 * identifier, failed signing or empty signature content.
	 */
	public final int saveToBuffer(byte []Buffer, TSBInteger Size, TElX509Certificate Certificate)
		throws EElLicenseError
	{
		int Result = 0;
		int Sz;
		int Alg;
		TElASN1ConstrainedTag Tag;
		TElASN1ConstrainedTag TagCertList;
		TElASN1ConstrainedTag CTag;
		TElASN1SimpleTag STag;
		int I;
		byte []Buf = new byte[0];

		try
		{
		SBUtils.checkLicenseKey();
		if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI))
			throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");



		try
		{
		  // The private key is checked first, so a public-only certificate returns 8714 before any
		  // state changes.
		  if (!Certificate.getPrivateKeyExists())
		  {
			Result = 8714;
			return Result;
		  }
			 {
				// Key types 11, 23 and 24 ignore the hash preference. For types 0, 4 and 21, a
				// hash code not listed falls back to 3, 5 and 15 respectively.
				switch (Certificate.getPublicKeyAlgorithm())
				{
					case 0:
						switch (FPreferredHashAlg)
						{

							case 28929:
								Alg = 3;
								break;
							case 28930:
								Alg = 2;
								break;
							case 28931:
								Alg = 1;
								break;
							case 28932:
								Alg = 8;
								break;
							case 28933:
								Alg = 9;
								break;
							case 28934:
								Alg = 10;
								break;
							case 28935:
								Alg = 7;
								break;
							case 28937:
								Alg = 13;
								break;
							default:
								Alg = 3;
						}
						break;
					case 4:
						switch (FPreferredHashAlg)
						{

							case 28929:
								Alg = 5;
								break;
							case 28932:
								Alg = 35;
								break;
							case 28935:
								Alg = 34;
								break;
							default:
								Alg = 5;
						}
						break;
					case 11:
						{
							Alg = 11;

						}
						break;

					case 21:
						switch (FPreferredHashAlg)
						{

							case 28929:
								Alg = 15;
								break;
							case 28932:
								Alg = 29;
								break;
							case 28933:
								Alg = 30;
								break;
							case 28934:
								Alg = 31;
								break;
							case 28935:
								Alg = 28;
								break;
							case 28937:
								Alg = 32;
								break;
							default:
								Alg = 15;
						}
						break;
					case 23:
						{
							Alg = 25;

						}
						break;

					case 24:
						{
							Alg = 26;

						}
						break;

					default:
						Result = 8715;
						return Result;
				}

				// Getting algorithm identifier
				if (FSignatureAlgorithm != null)
				{
					// The current identifier is released and replaced by one built from Alg.
					// Result is preset so that a throwing createByAlgorithm returns 8706.
					Object[] AlgorithmRef = {FSignatureAlgorithm};
					SBUtils.freeAndNil(AlgorithmRef);
					FSignatureAlgorithm = (TElAlgorithmIdentifier) AlgorithmRef[0];
				}
				Result = 8706;
				try
				{
					FSignatureAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, Alg);
				}
				catch (Throwable e)
				{
					return Result;
				}
					// If the certificate's own key identifier is also RSA-PSS, its parameters are
					// copied, so the CRL signature reuses them.
					if (FSignatureAlgorithm instanceof TElRSAPSSAlgorithmIdentifier)
					{
						if (Certificate.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier)
						{
							FSignatureAlgorithm.assign(Certificate.getPublicKeyAlgorithmIdentifier());
						}
					}
					// The certificate subject becomes the CRL issuer. Each RDN entry's OID, value,
					// tag byte and group are copied in order after the counts are matched.
					FIssuer.setCount(Certificate.getSubjectRDN().getCount());

					for (I = 0; I <= (Certificate.getSubjectRDN().getCount()) - (1); I++)
					{
						FIssuer.setOID(I, SBUtils.cloneArray(Certificate.getSubjectRDN().getOID(I)));
						FIssuer.setValue(I, SBUtils.cloneArray(Certificate.getSubjectRDN().getValue(I)));
						FIssuer.setTag(I, (byte)(Certificate.getSubjectRDN().getTag(I) & 255));
						FIssuer.setGroup(I, Certificate.getSubjectRDN().getGroup(I));
					}

					// Field order in the SEQUENCE is fixed: the TBS list first, then the algorithm
					// identifier, then the signature BIT STRING.
					Tag = TElASN1ConstrainedTag.createInstance();
					// ASN.1 SEQUENCE
					Tag.setTagId((byte) 48);
					TagCertList = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
					saveCertList(TagCertList, Certificate);

					CTag = (TElASN1ConstrainedTag)(Tag.getField(Tag.addField(true)));
					FSignatureAlgorithm.saveToTag(CTag);
					STag = (TElASN1SimpleTag)(Tag.getField(Tag.addField(false)));
					// ASN.1 BIT STRING
					STag.setTagId((byte) 3);

					// The TBS list is encoded twice. The first call, into an empty buffer, yields
					// the size, and the second fills the grown buffer, so Buf holds exactly the
					// bytes that get signed.
					byte[][] BufRef = {Buf};
					int[] SzRef = {0};
					SBUtils.setLength(BufRef, 0);
					TagCertList.saveToBuffer(BufRef, SzRef);
					SBUtils.setLength(BufRef, SzRef[0]);
					TagCertList.saveToBuffer(BufRef, SzRef);
					SBUtils.setLength(BufRef, SzRef[0]);
					Buf = BufRef[0];
					Sz = SzRef[0];

					// Signing and saving tag content
					Result = 8715;

					try
					{
						// The leading 0 is the BIT STRING unused-bits count, so a 256-byte
						// signature gives 257 bytes of content. An exception here returns the
						// preset 8715.
						STag.setContent(SBUtils.sbConcatArrays((byte)0, signCertList(Buf, Certificate, TSBInteger.equal(Size, 0))));
					}
					catch (Throwable e)
					{
						return Result;
					}

					byte[] Content = STag.getContent();
					if (((Content != null) ? Content.length : 0) == 0)
					{
						Result = 8716;
					}
					else
					{
						// estimating the encoded size
						Sz = 0;
						// This first encoding measures the whole structure. Example: Size 0 with a
						// 500-byte encoding sets Size to 532 and returns 8717; a second call with
						// Size 532 fits, encodes with a real signature, and sets Size to the
						// length written.
						byte[][] BufferRef = {Buffer};
						int[] EncodedSzRef = {Sz};
						Tag.saveToBuffer(BufferRef, EncodedSzRef);
						Sz = EncodedSzRef[0];
						if (TSBInteger.greater(TSBInteger.assign(Sz), Size) && TSBInteger.not_equal(Size, -1))
						{
							// The 32 extra bytes leave room if the real signature of the next call
							// encodes a little longer than the zero-filled one measured now.
							TSBInteger.assign(Sz + 32).fpcDeepCopy(Size);
							Result = 8717;
						}
						else
						{
							if (TSBInteger.equal(Size, -1))
								TSBInteger.assign(Sz).fpcDeepCopy(Size);
							EncodedSzRef[0] = Sz;
							Tag.saveToBuffer(BufferRef, EncodedSzRef);

							// On success FCRLBinary keeps exactly Size bytes of the output, which
							// the array-returning saveToBuffer hands back.
							TSBInteger.assign(EncodedSzRef[0]).fpcDeepCopy(Size);
							Result = 0;
							byte[][] CRLBinaryRef = {FCRLBinary};
							SBUtils.setLength(CRLBinaryRef, TSBInteger.assign(Size));
							FCRLBinary = CRLBinaryRef[0];
							SBUtils.sbMove(BufferRef[0], 0, FCRLBinary, 0, (FCRLBinary != null) ? FCRLBinary.length : 0);
						}
					}
					SBUtils.freeAndNil(new Object[] {Tag});
			}
			return Result;
		}
		finally
		{
			// Buf holds the TBS bytes and is released on every exit, including the early returns.
			SBUtils.releaseArray(new byte[][] {Buf});
		}
		}
		catch (Throwable e)
		{
			// Every throwable, including EElLicenseError, propagates unchanged rather than
			// wrapped.
			throw rethrow(e);
		}
	}

	/**
	 * The first call with Size 0 only sets Size, and its result is ignored. The buffer is grown to
	 * Size, and the second call's result decides whether Size bytes are written.
	 */
	public final int saveToStream(OutputStream Stream, TElX509Certificate Certificate)
		throws EElLicenseError, IOException
	{
		int Result = 0;
		TSBInteger Size = new TSBInteger();
		byte []Buf = new byte[0];

		try
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			byte[][] BufRef = {Buf};
			SBUtils.setLength(BufRef, 0);
			Buf = BufRef[0];
			saveToBuffer(Buf, Size, Certificate);
			SBUtils.setLength(BufRef, TSBInteger.assign(Size));
			Buf = BufRef[0];
			Result = saveToBuffer(Buf, Size, Certificate);
			if (Result == 0)
				Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {Buf});
		}
		return Result;
	}

	/**
	 * Same two-call protocol as the OutputStream overload, writing the buffer to a TElStream
	 * without converting it.
	 */
	public final int saveToStream(TElStream Stream, TElX509Certificate Certificate)
		throws EElLicenseError
	{
		int Result = 0;
		TSBInteger Size = new TSBInteger();
		byte []Buf = new byte[0];

			TSBInteger.assign(0).fpcDeepCopy(Size);
			byte[][] BufRef = {Buf};
			SBUtils.setLength(BufRef, 0);
			Buf = BufRef[0];
			saveToBuffer(Buf, Size, Certificate);
			SBUtils.setLength(BufRef, TSBInteger.assign(Size));
			Buf = BufRef[0];
			Result = saveToBuffer(Buf, Size, Certificate);
			if (Result == 0)
				Stream.write(Buf, 0, TSBInteger.assign(Size));
		return Result;
	}

	/**
	 * Gets the DER with no size limit and PEM-encodes it under the "X509 CRL" label with
	 * Passphrase into Buffer[0]. A failed encoding returns 8716; other non-zero codes come from
	 * the DER step.
	 */
	public final int saveToBufferPEM(byte [][]Buffer, TElX509Certificate Certificate, String Passphrase)
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TSBInteger size = new TSBInteger();
		Buffer[0] = null;
		TSBInteger.assign(-1).fpcDeepCopy(size);
		byte[][] DerRef = new byte[1][];
		int result = saveToBuffer(DerRef, Certificate);
		if (result == 0)
		{
			int[] SizeRef = {size.value};
			if (!SBPEM.encode(DerRef[0], Buffer, SizeRef, "X509 CRL", false, Passphrase))
				result = 8716;
		}
		return result;
	}

    /**
     * The DER comes from the unlimited saveToBuffer. SBPEM.encode then writes into Buffer with
     * Size in/out, and the updated size is copied back into the caller's TSBInteger.
     */
    public final int saveToBufferPEM(byte []Buffer, TSBInteger Size, TElX509Certificate Certificate, String Passphrase)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        int result = 0;
        TSBInteger Sz = new TSBInteger();
        byte []Buf = new byte[0];
        try
        {
            TSBInteger.assign(0).fpcDeepCopy(Sz);

			byte[][] BufRef = new byte[1][];
			result = saveToBuffer(BufRef, Certificate);
			Buf = BufRef[0];

			if (result == 0)
			{
				byte[][] BufferRef = {Buffer};
				int[] SizeRef = {Size.value};
				boolean Encoded = SBPEM.encode(Buf, BufferRef, SizeRef,
						"X509 CRL", false, Passphrase);
				Size.value = SizeRef[0];
				if (!Encoded) {
					result = 8716;
				}
			}
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {Buf});
        }
        return result;
    }

	/**
	 * Two-call PEM save: the first call only sets Size, then the grown buffer is filled and
	 * written on success. Each call signs the CRL again.
	 */
	public final int saveToStreamPEM(OutputStream Stream, TElX509Certificate Certificate, String Passphrase)
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
	{
		int Result = 0;
		TSBInteger Size = new TSBInteger();
		byte []Buf = new byte[0];

		try
		{
			TSBInteger.assign(0).fpcDeepCopy(Size);
			saveToBufferPEM(Buf, Size, Certificate, Passphrase);
			byte[][] BufRef = {Buf};
			SBUtils.setLength(BufRef, TSBInteger.assign(Size));
			Buf = BufRef[0];
			Result = saveToBufferPEM(Buf, Size, Certificate, Passphrase);
			if (Result == 0)
				Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, TSBInteger.assign(Size));
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {Buf});
		}
		return Result;
	}

	/**
	 * Same PEM protocol for a TElStream. The buffer is released after the second call even if it
	 * throws.
	 */
	public final int saveToStreamPEM(TElStream Stream, TElX509Certificate Certificate, String Passphrase)
		throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		int Result = 0;
		TSBInteger Size = new TSBInteger();
		byte []Buf = new byte[0];

			TSBInteger.assign(0).fpcDeepCopy(Size);
			saveToBufferPEM(Buf, Size, Certificate, Passphrase);
			byte[][] BufRef = {Buf};
			SBUtils.setLength(BufRef, TSBInteger.assign(Size));
			Buf = BufRef[0];
			try
			{
				Result = saveToBufferPEM(Buf, Size, Certificate, Passphrase);
				if (Result == 0)
					Stream.write(Buf, 0, TSBInteger.assign(Size));
			}
			finally
			{
				SBUtils.releaseArray(new byte[][] {Buf});
			}
		return Result;
	}

		public static void fpc_init_typed_consts_helper()
		{
		}

    /**
     * Calls with Size -1 so no limit applies. The encoded CRL is handed back in Buffer[0].
     */
    public final int saveToBuffer(byte[][] Buffer, TElX509Certificate Certificate) throws EElLicenseError
	{
		TSBInteger size = new TSBInteger();
		int result = 0;

		Buffer[0] = null;
		TSBInteger.assign(-1).fpcDeepCopy(size);
		result = saveToBuffer(Buffer[0], size, Certificate);
		if (result == 0)
			Buffer[0] = SBUtils.cloneArray(FCRLBinary);
		return result;
	}

		public int getPreferredHashAlgorithm() {
		return FPreferredHashAlg;
	}

	/**
	 * Takes effect at the next save, because saveToBuffer chooses the signature algorithm on every
	 * call.
	 */
	public void setPreferredHashAlgorithm(int __fpc_newval__) {
		FPreferredHashAlg = __fpc_newval__;
	}

	// Rethrows any throwable without declaring it as checked
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// Generics erase the cast to T, so the original throwable is thrown as is. Callers write
		// throw rethrow(e) to satisfy the compiler.
		throw (T) thrown;
	}

}
