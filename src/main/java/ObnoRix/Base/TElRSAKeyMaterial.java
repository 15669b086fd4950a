package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * RSA key material: loads and saves keys in raw, PEM, PKCS#8 and XML form, and keeps the PSS and
 * OAEP parameters as properties of FKey.
 */
public class TElRSAKeyMaterial extends TElPublicKeyMaterial {
	static {
		TElRSAKeyMaterial.fpc_init_typed_consts_helper();
	}

	protected  boolean FPEMEncode;
	protected  String FPassphrase;
	protected  TSBRSAKeyFormat FKeyFormat;

	/**
	 * FKey must exist before anything else runs, because every parameter getter and setter goes
	 * through it. Defaults are PKCS#1 key format, raw storage and an empty passphrase.
	 */
	public TElRSAKeyMaterial(TElCustomCryptoProvider Prov) {
		super(Prov);
		reset();
		FKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	public TElRSAKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
		super(Manager, Prov);
		reset();
		FKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	public TElRSAKeyMaterial() {
		super(null);
		reset();
		FKey = FProvider.createKey(29697, 0, null);
		FPassphrase = "";
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	public void Destroy() {
		super.Destroy();
	}

	protected void internalGenerate(int Bits) throws EElCryptoProviderError, EElECError, 
		EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException {
		TSBProgressFunc ProgressFunc;
		// Without a working thread, generation gets an empty progress callback. With one, progress
		// is routed to that thread's progressHandler.
		if (FWorkingThread == null) {
			ProgressFunc = new TSBProgressFunc();
		} else {
			ProgressFunc = new TSBProgressFunc((TElPublicKeyMaterialWorkingThread)(FWorkingThread), "progressHandler", new Class<?>[] { Long.TYPE, Long.TYPE, TObject.class });
		}
		FKey.generate(Bits, null, ProgressFunc, null);
	}

	public void loadFromXML(String Str) throws EElBuiltInCryptoProviderError, EElCryptoKeyError, 
		EElJCECryptoProviderError, EElPublicKeyCryptoError, EElPKCS11CryptoProviderError, 
		EElPKCS11ModuleError, NoSuchFieldException {
		TSBInteger OutSize = new TSBInteger();
		byte[][] V;
		byte[] OutBuf;
		int OutSize2;
		byte[][] OutBufRef;
		int[] OutSizeRef;
		boolean Encoded;

		OutBuf = new byte[] { };

		// The material is cleared before parsing, so it is already cleared when the XML is then
		// rejected.
		clear();
		String[] Names = new String[8]; 
		system.fpc_initialize_array_unicodestring(Names, 0);
		Names[0] = "Modulus";
		Names[1] = "Exponent";
		Names[2] = "D";
		Names[3] = "P";
		Names[4] = "Q";
		Names[5] = "DP";
		Names[6] = "DQ";
		Names[7] = "InverseQ";
		V = SBPublicKeyCrypto.parseXmlString(Str, "RSAKeyValue", Names);
		// The parse must return all eight slots, and Modulus and Exponent must be non-empty. Every
		// other element may be empty.
		if ((V != null ? V.length : 0) != 8 || (V[0] != null ? V[0].length : 0) == 0 || (V[1] != null ? V[1].length : 0) == 0) {
			throw new EElPublicKeyCryptoError("Invalid XML string");
		}

		OutSize2 = 0;
		TSBInteger.assign(0).fpcDeepCopy(OutSize);
		// Branch choice: any of DP, DQ or InverseQ selects the full CRT encoding. Otherwise P or Q
		// selects encoding with DP, DQ and U derived. Otherwise D alone selects an M/E/D private
		// key. With none of these, only a public key is loaded.
		if ((V[5] != null ? V[5].length : 0) <= 0 && (V[6] != null ? V[6].length : 0) <= 0 && (V[7] != null ? V[7].length : 0) <= 0) {
			if ((V[3] != null ? V[3].length : 0) <= 0 && (V[4] != null ? V[4].length : 0) <= 0) {
				if ((V[2] != null ? V[2].length : 0) <= 0) {
					OutBufRef = new byte[][] { OutBuf };
					OutSizeRef = new int[] { OutSize2 };
					// Two-pass encoding: the first call fills OutSizeRef with the required length,
					// the array is grown to it, and the second call writes the key.
					SBRSA.encodePublicKey(V[0], V[1], TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), OutBufRef, OutSizeRef, false);
					SBUtils.setLength(OutBufRef, OutSizeRef[0]);
					Encoded = SBRSA.encodePublicKey(V[0], V[1], TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), OutBufRef, OutSizeRef, false);
					OutBuf = OutBufRef[0];
					OutSize2 = OutSizeRef[0];
					if (!Encoded) {
						throw new EElPublicKeyCryptoError("Invalid public key");
					}
					FKey.importPublic(OutBuf, 0, OutSize2, null);
				} else {
					OutBufRef = new byte[][] { OutBuf };
					OutSizeRef = new int[] { OutSize2 };
					SBRSA.encodePrivateKey(V[0], V[1], V[2], OutBufRef, OutSizeRef);
					SBUtils.setLength(OutBufRef, OutSizeRef[0]);
					Encoded = SBRSA.encodePrivateKey(V[0], V[1], V[2], OutBufRef, OutSizeRef);
					OutBuf = OutBufRef[0];
					OutSize2 = OutSizeRef[0];
					if (!Encoded) {
						throw new EElPublicKeyCryptoError("Invalid secret key");
					}
					FKey.importSecret(OutBuf, 0, OutSize2, null);
				}
			} else {
				// the first call only determines the required size
				encodePrivateKey(V[0], 0, V[0] != null ? V[0].length : 0, V[1], 0, V[1] != null ? V[1].length : 0, V[2], 0, V[2] != null ? V[2].length : 0, V[3], 0, V[3] != null ? V[3].length : 0, V[4], 0, V[4] != null ? V[4].length : 0, OutBuf, 0, OutSize);
				OutBufRef = new byte[][] { OutBuf };
				SBUtils.setLength(OutBufRef, TSBInteger.assign(OutSize));
				OutBuf = OutBufRef[0];
				if (!encodePrivateKey(V[0], 0, V[0] != null ? V[0].length : 0, V[1], 0, V[1] != null ? V[1].length : 0, V[2], 0, V[2] != null ? V[2].length : 0, V[3], 0, V[3] != null ? V[3].length : 0, V[4], 0, V[4] != null ? V[4].length : 0, OutBuf, 0, OutSize)) {
					throw new EElPublicKeyCryptoError("Invalid secret key");
				}

				FKey.importSecret(OutBuf, 0, TSBInteger.assign(OutSize), null);
			}
		} else {
			OutBufRef = new byte[][] { OutBuf };
			OutSizeRef = new int[] { OutSize2 };
			SBRSA.encodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], OutBufRef, OutSizeRef);
			SBUtils.setLength(OutBufRef, OutSizeRef[0]);
			Encoded = SBRSA.encodePrivateKey(V[0], V[1], V[2], V[3], V[4], V[5], V[6], V[7], OutBufRef, OutSizeRef);
			OutBuf = OutBufRef[0];
			OutSize2 = OutSizeRef[0];
			if (!Encoded) {
				throw new EElPublicKeyCryptoError("Invalid secret key");
			}
			FKey.importSecret(OutBuf, 0, OutSize2, null);
		}

		// Releasing the encoded key blob after import.
		OutBufRef = new byte[][] { OutBuf };
		SBUtils.releaseArray(OutBufRef);
	}

	public void loadPublic(byte[] Buffer, int Start, int Size) {
		try {
			byte[] PlainKey;
			int PlainSize;
			byte[] TmpBuf;
			String Header;
			int R;
			byte[][] BufRef;
			int[] SizeRef;
			String[] HeaderRef;

			PlainKey = new byte[] { };
			Header = "";

			R = 0;
			TmpBuf = new byte[] { };

			// reset() also clears the PEM flag. After loading, PEMEncode must be set again before
			// saving if PEM output is wanted.
			reset();

			if (!isPEM(Buffer, Start, Size)) {
				PlainSize = Size;
				BufRef = new byte[][] { PlainKey };
				SBUtils.setLength(BufRef, PlainSize);
				PlainKey = BufRef[0];
				SBUtils.sbMove(Buffer, Start, PlainKey, 0, PlainSize);
			} else {
				PlainSize = 0;
				BufRef = new byte[][] { TmpBuf };
				SBUtils.setLength(BufRef, Size);
				TmpBuf = BufRef[0];
				SBUtils.sbMove(Buffer, Start, TmpBuf, 0, Size);
				BufRef = new byte[][] { PlainKey };
				SizeRef = new int[] { PlainSize };
				HeaderRef = new String[] { Header };
				// Two-pass PEM decode: the first call reports the decoded length and the second
				// fills the buffer. Only the second result code is checked.
				SBPEM.decode(TmpBuf, BufRef, FPassphrase, SizeRef, HeaderRef);
				SBUtils.setLength(BufRef, SizeRef[0]);
				R = SBPEM.decode(TmpBuf, BufRef, FPassphrase, SizeRef, HeaderRef);
				PlainKey = BufRef[0];
				PlainSize = SizeRef[0];
				SBUtils.releaseArray(new byte[][] { TmpBuf });
				if (R != 0) {
					throw new EElPublicKeyCryptoError("Invalid PEM data");
				}

			}

			FKey.importPublic(PlainKey, 0, PlainSize, null);
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

    public final void loadPublic(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize) {
		byte[] Blob;
		int BlobSize;
		byte[][] BlobRef;
		int[] BlobSizeRef;

		Blob = new byte[] { };
		BlobSize = 0;
		BlobRef = new byte[][] { Blob };
		BlobSizeRef = new int[] { BlobSize };
		// The modulus and exponent are encoded with the rsaEncryption identifier in two passes
		// (size, then data), and the blob is loaded through the buffer overload.
		SBRSA.encodePublicKey(SBUtils.cloneArray(Modulus, ModulusStartIndex, ModulusSize), SBUtils.cloneArray(Exponent, ExponentStartIndex, ExponentSize), TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), BlobRef, BlobSizeRef, false);
		SBUtils.setLength(BlobRef, BlobSizeRef[0]);
		SBRSA.encodePublicKey(SBUtils.cloneArray(Modulus, ModulusStartIndex, ModulusSize), SBUtils.cloneArray(Exponent, ExponentStartIndex, ExponentSize), TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), BlobRef, BlobSizeRef, false);
		Blob = BlobRef[0];
		BlobSize = BlobSizeRef[0];
		loadPublic(Blob, 0, BlobSize);

		SBUtils.releaseArray(new byte[][] { Blob });
	}

	public void loadSecret(byte[] Buffer, int Start, int Size) {
		try {
			byte[] PlainKey;
			int PlainSize;
			byte[] TmpBuf;
			String Header;
			int R;
			TSBInteger HashAlg = new TSBInteger();
			TSBInteger MGFAlg = new TSBInteger();
			TSBInteger MGFHashAlg = new TSBInteger();
			TSBInteger SSize = new TSBInteger();
			TSBInteger Trailer = new TSBInteger();
			TSBString SLabel = new TSBString();
			TElPKCS8PrivateKey KeyPKCS8;
			byte[][] BufRef;
			int[] SizeRef;
			String[] HeaderRef;
			boolean IsPKCS8;

			PlainKey = new byte[] { };
			TmpBuf = new byte[] { };
			Header = "";

			// Formats are reset here and set again below only when the key turns out to be PKCS#8
			// RSA, PSS or OAEP.
			reset();

			TSBInteger.assign(0).fpcDeepCopy(HashAlg);
			TSBInteger.assign(0).fpcDeepCopy(MGFAlg);
			TSBInteger.assign(0).fpcDeepCopy(MGFHashAlg);
			TSBInteger.assign(0).fpcDeepCopy(SSize);
			TSBInteger.assign(0).fpcDeepCopy(Trailer);
			FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
			FStoreFormat = TSBKeyStoreFormat.ksfRaw;
			if (!isPEM(Buffer, Start, Size)) {
				PlainSize = Size;
				BufRef = new byte[][] { PlainKey };
				SBUtils.setLength(BufRef, PlainSize);
				PlainKey = BufRef[0];
				SBUtils.sbMove(Buffer, Start, PlainKey, 0, PlainSize);
			} else {
				PlainSize = 0;
				BufRef = new byte[][] { TmpBuf };
				SBUtils.setLength(BufRef, Size);
				TmpBuf = BufRef[0];
				SBUtils.sbMove(Buffer, Start, TmpBuf, 0, Size);
				BufRef = new byte[][] { PlainKey };
				SizeRef = new int[] { PlainSize };
				HeaderRef = new String[] { Header };
				SBPEM.decode(TmpBuf, BufRef, FPassphrase, SizeRef, HeaderRef);
				SBUtils.setLength(BufRef, SizeRef[0]);
				R = SBPEM.decode(TmpBuf, BufRef, FPassphrase, SizeRef, HeaderRef);
				PlainKey = BufRef[0];
				PlainSize = SizeRef[0];
				SBUtils.releaseArray(new byte[][] { TmpBuf }, true);
				if (R != 0) {
					// Decode code 7426 is reported as a wrong passphrase; every other non-zero
					// code is reported as bad PEM data.
					if (R >= 7426 && (R - 7426) == 0) {
						throw new EElPublicKeyCryptoError("Invalid passphrase");
					}

					throw new EElPublicKeyCryptoError("Invalid PEM data");
				}

			}

			KeyPKCS8 = new TElPKCS8PrivateKey();
			try {
				// The buffer is first tried as PKCS#8. Code 8964 is reported as a wrong
				// passphrase. Any other failure is not an error: the buffer is then imported as a
				// raw key below.
				R = KeyPKCS8.loadFromBuffer(PlainKey, 0, PlainSize, FPassphrase);
				if (R != 0) {
					if (R == 8964) {
						throw new EElPublicKeyCryptoError("Invalid passphrase");
					}

					IsPKCS8 = false;
				} else {
					R = SBConstants.getPKAlgorithmByOID(KeyPKCS8.getKeyAlgorithm());
					// Algorithm codes 0, 11 and 12 are accepted. 11 reads PSS parameters and sets
					// rsaPSS, 12 reads OAEP parameters and sets rsaOAEP, and any other code
					// throws.
					if (R == 0 || R == 11 || R == 12) {
						PlainSize = KeyPKCS8.getKeyMaterial() != null ? KeyPKCS8.getKeyMaterial().length : 0;
						BufRef = new byte[][] { PlainKey };
						SBUtils.setLength(BufRef, PlainSize);
						PlainKey = BufRef[0];
						SBUtils.sbMove(KeyPKCS8.getKeyMaterial(), 0, PlainKey, 0, PlainSize);
						FKey.importSecret(PlainKey, 0, PlainSize, null);
						if (R != 11) {
							if (R == 12) {
								byte[] Params = KeyPKCS8.getKeyAlgorithmParams();
								readOAEPParams(getClass(), Params, 0, Params != null ? Params.length : 0, HashAlg, MGFHashAlg, SLabel);
								setStrLabel(TSBString.assign(SLabel));
								setHashAlgorithm(TSBInteger.assign(HashAlg));
								FKeyFormat = TSBRSAKeyFormat.rsaOAEP;
							}

						} else {
							byte[] Params = KeyPKCS8.getKeyAlgorithmParams();
							readPSSParams(getClass(), Params, 0, Params != null ? Params.length : 0, HashAlg, SSize, MGFAlg, MGFHashAlg, Trailer);
							setSaltSize(TSBInteger.assign(SSize));
							setHashAlgorithm(TSBInteger.assign(HashAlg));
							FKeyFormat = TSBRSAKeyFormat.rsaPSS;
						}

						// Remembering PKCS#8 storage makes saveSecret wrap the key the same way
						// again.
						FStoreFormat = TSBKeyStoreFormat.ksfPKCS8;
						IsPKCS8 = true;
					} else {
						throw new EElPublicKeyCryptoError("Unsupported algorithm: %s");
					}
				}

			} finally {
				Object[] Objs = { KeyPKCS8 };
				SBUtils.freeAndNil(Objs);
			}

			// not a PKCS#8 structure: the buffer holds the raw key
			if (!IsPKCS8) {
				FKey.importSecret(PlainKey, 0, PlainSize, null);
			}
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	public void savePublic(byte[] Buffer, int Start, TSBInteger Size) throws EElCertStorageError, 
		EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, 
		EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, 
		NoSuchFieldException {
		byte[] TmpBuf;
		TSBInteger OutSize = new TSBInteger();
		byte[] PublicKeyBlob;
		byte[][] BufRef;
		int[] SizeRef;
		boolean Encoded;

		TmpBuf = new byte[] { };
		PublicKeyBlob = new byte[] { };

		TSBInteger.assign(0).fpcDeepCopy(OutSize);
		BufRef = new byte[][] { TmpBuf };
		SizeRef = new int[] { OutSize.value };
		FKey.exportPublic(BufRef, 0, SizeRef, null);
		TmpBuf = BufRef[0];
		OutSize.value = SizeRef[0];
		BufRef = new byte[][] { PublicKeyBlob };
		SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
		SizeRef = new int[] { OutSize.value };
		FKey.exportPublic(BufRef, 0, SizeRef, null);
		OutSize.value = SizeRef[0];
		SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
		PublicKeyBlob = BufRef[0];
		if (!getPEMEncode()) {
			if (!TSBInteger.equal(Size, 0)) {
				if (TSBInteger.lower(Size, PublicKeyBlob != null ? PublicKeyBlob.length : 0)) {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}

				TSBInteger.assign(PublicKeyBlob != null ? PublicKeyBlob.length : 0).fpcDeepCopy(Size);
				SBUtils.sbMove(PublicKeyBlob, 0, Buffer, Start, TSBInteger.assign(Size));
			} else {
				TSBInteger.assign(PublicKeyBlob != null ? PublicKeyBlob.length : 0).fpcDeepCopy(Size);
			}

		} else {
			TSBInteger.assign(0).fpcDeepCopy(OutSize);
			BufRef = new byte[][] { TmpBuf };
			SizeRef = new int[] { OutSize.value };
			SBPEM.encode(PublicKeyBlob, BufRef, SizeRef, "PUBLIC KEY", false, "");
			TmpBuf = BufRef[0];
			OutSize.value = SizeRef[0];
			// The PEM text is encoded into a scratch buffer of the caller's full Size, then copied
			// to Buffer. Size ends as the encoded length. Size 0 only reports the length, and any
			// other too-small Size throws.
			if (TSBInteger.lower_or_equal(OutSize, Size)) {
				SBUtils.setLength(BufRef, TSBInteger.assign(Size));
				SizeRef = new int[] { Size.value };
				Encoded = SBPEM.encode(PublicKeyBlob, BufRef, SizeRef, "PUBLIC KEY", false, "");
				TmpBuf = BufRef[0];
				Size.value = SizeRef[0];
				if (Encoded) {
					SBUtils.sbMove(TmpBuf, 0, Buffer, Start, TSBInteger.assign(Size));
					SBUtils.releaseArray(new byte[][] { TmpBuf });
				} else {
					throw new EElPublicKeyCryptoError("PEM write error");
				}

			} else if (TSBInteger.equal(Size, 0)) {
				OutSize.fpcDeepCopy(Size);
			} else {
				throw new EElPublicKeyCryptoError("Output buffer is too small");
			}

		}

	}

	public void saveSecret(byte[] Buffer, int Start, TSBInteger Size) throws EElCertStorageError, 
		EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, 
		EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, 
		NoSuchFieldException {
		byte[] TmpBuf;
		TSBInteger OutSize = new TSBInteger();
		byte[] KeyBlob;
		TElPKCS8PrivateKey PKCS8Key;
		byte[][] BufRef;
		int[] SizeRef;
		boolean Encrypt;
		boolean Encoded;

		TmpBuf = new byte[] { };
		KeyBlob = new byte[] { };

		TSBInteger.assign(0).fpcDeepCopy(OutSize);
		BufRef = new byte[][] { TmpBuf };
		SizeRef = new int[] { OutSize.value };
		FKey.exportSecret(BufRef, 0, SizeRef, null);
		TmpBuf = BufRef[0];
		OutSize.value = SizeRef[0];
		BufRef = new byte[][] { KeyBlob };
		SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
		SizeRef = new int[] { OutSize.value };
		FKey.exportSecret(BufRef, 0, SizeRef, null);
		OutSize.value = SizeRef[0];
		SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
		KeyBlob = BufRef[0];
		// With PKCS#8 storage, the exported raw key is wrapped. The algorithm identifier and its
		// parameters follow FKeyFormat, and the passphrase is passed to the container.
		if (FStoreFormat.fpcOrdinal() == TSBKeyStoreFormat.ksfPKCS8.fpcOrdinal()) {
			PKCS8Key = new TElPKCS8PrivateKey();
			PKCS8Key.setUseNewFeatures(true);
			PKCS8Key.setSymmetricAlgorithm(28675);
			PKCS8Key.setKeyMaterial(KeyBlob);
			if (FKeyFormat.fpcOrdinal() == TSBRSAKeyFormat.rsaOAEP.fpcOrdinal()) {
				PKCS8Key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP));
				PKCS8Key.setKeyAlgorithmParams(writeOAEPParams(getClass(), getHashAlgorithm(), getHashAlgorithm(), getStrLabel()));
			} else if (FKeyFormat.fpcOrdinal() == TSBRSAKeyFormat.rsaPSS.fpcOrdinal()) {
				PKCS8Key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
				// 513 is 0x201, so writePSSParams' guard passes. Trailer 1 means the trailer field
				// is omitted from the encoded parameters.
				PKCS8Key.setKeyAlgorithmParams(writePSSParams(getClass(), getHashAlgorithm(), getSaltSize(), 513, 1));
			} else {
				PKCS8Key.setKeyAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
				PKCS8Key.setKeyAlgorithmParams(SBASN1.writeNULL());
			}

			TSBInteger.assign(0).fpcDeepCopy(OutSize);
			SizeRef = new int[] { OutSize.value };
			// Size query: saving with OutSize 0 reports the needed length, the blob is grown to
			// it, and the second call fills it. The last setLength trims to the length actually
			// written.
			PKCS8Key.saveToBuffer(KeyBlob, 0, SizeRef, FPassphrase, false);
			OutSize.value = SizeRef[0];
			BufRef = new byte[][] { KeyBlob };
			SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
			KeyBlob = BufRef[0];
			SizeRef = new int[] { OutSize.value };
			PKCS8Key.saveToBuffer(KeyBlob, 0, SizeRef, FPassphrase, false);
			OutSize.value = SizeRef[0];
			BufRef = new byte[][] { KeyBlob };
			SBUtils.setLength(BufRef, TSBInteger.assign(OutSize));
			KeyBlob = BufRef[0];
		}

		// Size is in/out. 0 asks only for the required length. A non-zero value smaller than the
		// blob throws. Otherwise the blob is copied and Size becomes its real length.
		if (!getPEMEncode()) {
			if (TSBInteger.not_equal(Size, 0)) {
				if (TSBInteger.lower(Size, KeyBlob != null ? KeyBlob.length : 0)) {
					throw new EElPublicKeyCryptoError("Output buffer is too small");
				}

				TSBInteger.assign(KeyBlob != null ? KeyBlob.length : 0).fpcDeepCopy(Size);
				SBUtils.sbMove(KeyBlob, 0, Buffer, Start, TSBInteger.assign(Size));
			} else {
				TSBInteger.assign(KeyBlob != null ? KeyBlob.length : 0).fpcDeepCopy(Size);
			}

		} else {
			TSBInteger.assign(0).fpcDeepCopy(OutSize);
			// The PEM block is encrypted only when a passphrase is set; an empty or null
			// passphrase writes it in the clear.
			Encrypt = (FPassphrase == null ? 0 : FPassphrase.length()) > 0;
			BufRef = new byte[][] { TmpBuf };
			SizeRef = new int[] { OutSize.value };
			SBPEM.encode(KeyBlob, BufRef, SizeRef, "RSA PRIVATE KEY", Encrypt, FPassphrase);
			TmpBuf = BufRef[0];
			OutSize.value = SizeRef[0];
			if (TSBInteger.lower_or_equal(OutSize, Size)) {
				SBUtils.setLength(BufRef, TSBInteger.assign(Size));
				SizeRef = new int[] { Size.value };
				Encoded = SBPEM.encode(KeyBlob, BufRef, SizeRef, "RSA PRIVATE KEY", Encrypt, FPassphrase);
				TmpBuf = BufRef[0];
				Size.value = SizeRef[0];
				if (Encoded) {
					SBUtils.sbMove(TmpBuf, 0, Buffer, Start, TSBInteger.assign(Size));
					SBUtils.releaseArray(new byte[][] { TmpBuf });
				} else {
					throw new EElPublicKeyCryptoError("PEM write error");
				}

			} else if (TSBInteger.equal(Size, 0)) {
				OutSize.fpcDeepCopy(Size);
			} else {
				throw new EElPublicKeyCryptoError("Output buffer is too small");
			}

		}

	}

	public String saveToXML(boolean IncludePrivateKey) throws EElBuiltInCryptoProviderError, 
		EElCryptoKeyError, EElJCECryptoProviderError, EElOIDError, EElPublicKeyCryptoError, 
		EElSymmetricCryptoError, EElPKCS11CryptoProviderError {
		String Result;
		int OutSize;
		byte[] M;
		byte[] E;
		byte[] D;
		byte[] P;
		byte[] Q;
		byte[] DP;
		byte[] DQ;
		byte[] InverseQ;
		byte[] KeyBlob;
		boolean r;

		KeyBlob = new byte[] { };
		M = new byte[] { };
		E = new byte[] { };
		D = new byte[] { };
		P = new byte[] { };
		Q = new byte[] { };
		DP = new byte[] { };
		DQ = new byte[] { };
		InverseQ = new byte[] { };

		Result = "";
		if (IncludePrivateKey && getSecretKey()) {
			byte[][] KeyBlobRef = new byte[][] { KeyBlob };
			int[] OutSizeRef = new int[] { 0 };
			// Two-pass export: the first call reports the length, and the second fills the grown
			// blob.
			FKey.exportSecret(KeyBlobRef, 0, OutSizeRef, null);
			SBUtils.setLength(KeyBlobRef, OutSizeRef[0]);
			FKey.exportSecret(KeyBlobRef, 0, OutSizeRef, null);
			SBUtils.setLength(KeyBlobRef, OutSizeRef[0]);
			KeyBlob = KeyBlobRef[0];
			OutSize = OutSizeRef[0];
			// An empty export is treated as having no secret key at all.
			if (OutSize <= 0) {
				throw new EElPublicKeyCryptoError("Invalid secret key");
			}

			byte[][] MRef = new byte[][] { M };
			int[] MSize = new int[] { 0 };
			byte[][] ERef = new byte[][] { E };
			int[] ESize = new int[] { 0 };
			byte[][] DRef = new byte[][] { D };
			int[] DSize = new int[] { 0 };
			byte[][] PRef = new byte[][] { P };
			int[] PSize = new int[] { 0 };
			byte[][] QRef = new byte[][] { Q };
			int[] QSize = new int[] { 0 };
			byte[][] DPRef = new byte[][] { DP };
			int[] DPSize = new int[] { 0 };
			byte[][] DQRef = new byte[][] { DQ };
			int[] DQSize = new int[] { 0 };
			byte[][] InverseQRef = new byte[][] { InverseQ };
			int[] QInvSize = new int[] { 0 };
			// the first call only determines the component sizes
			SBRSA.decodePrivateKey(KeyBlob, MRef, MSize, ERef, ESize, DRef, DSize, PRef, PSize, QRef, QSize, DPRef, DPSize, DQRef, DQSize, InverseQRef, QInvSize);

			SBUtils.setLength(MRef, MSize[0]);
			SBUtils.setLength(ERef, ESize[0]);
			SBUtils.setLength(DRef, DSize[0]);
			SBUtils.setLength(PRef, PSize[0]);
			SBUtils.setLength(QRef, QSize[0]);
			SBUtils.setLength(DPRef, DPSize[0]);
			SBUtils.setLength(DQRef, DQSize[0]);
			SBUtils.setLength(InverseQRef, QInvSize[0]);
			r = SBRSA.decodePrivateKey(KeyBlob, MRef, MSize, ERef, ESize, DRef, DSize, PRef, PSize, QRef, QSize, DPRef, DPSize, DQRef, DQSize, InverseQRef, QInvSize);

			if (r) {
				SBUtils.setLength(MRef, MSize[0]);
				SBUtils.setLength(ERef, ESize[0]);
				SBUtils.setLength(DRef, DSize[0]);
				SBUtils.setLength(PRef, PSize[0]);
				SBUtils.setLength(QRef, QSize[0]);
				SBUtils.setLength(DPRef, DPSize[0]);
				SBUtils.setLength(DQRef, DQSize[0]);
				SBUtils.setLength(InverseQRef, QInvSize[0]);
				M = MRef[0];
				E = ERef[0];
				D = DRef[0];
				P = PRef[0];
				Q = QRef[0];
				DP = DPRef[0];
				DQ = DQRef[0];
				InverseQ = InverseQRef[0];
				Result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D><P>%s</P>" + "<Q>%s</Q><DP>%s</DP><DQ>%s</DQ><InverseQ>%s</InverseQ></RSAKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(M), SBPublicKeyCrypto.convertToBase64String(E), SBPublicKeyCrypto.convertToBase64String(D), SBPublicKeyCrypto.convertToBase64String(P), SBPublicKeyCrypto.convertToBase64String(Q), SBPublicKeyCrypto.convertToBase64String(DP), SBPublicKeyCrypto.convertToBase64String(DQ), SBPublicKeyCrypto.convertToBase64String(InverseQ) });
			} else {
				// If the blob does not decode into CRT parts, only Modulus, Exponent and D are
				// written from the key properties.
				Result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent><D>%s</D></RSAKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getPublicModulus()), SBPublicKeyCrypto.convertToBase64String(getPublicExponent()), SBPublicKeyCrypto.convertToBase64String(getPrivateExponent()) });
			}

		} else {
			// Without a public key, and with the private part not requested or absent, the result
			// is an empty string.
			if (getPublicKey()) {
				Result = SBStrUtils.format("<RSAKeyValue><Modulus>%s</Modulus><Exponent>%s</Exponent></RSAKeyValue>", new Object[] { SBPublicKeyCrypto.convertToBase64String(getPublicModulus()), SBPublicKeyCrypto.convertToBase64String(getPublicExponent()) });
			}

		}

		return Result;
	}

	public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
		// A plain RSA identifier sets only the key format. PSS and OAEP identifiers also copy
		// their hash, MGF and format-specific fields. Any other type throws.
		if (!(AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)) {
			if (!(AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)) {
				if (!(AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)) {
					throw new EElPublicKeyCryptoError("Invalid key parameters");
				}

				setKeyFormat(TSBRSAKeyFormat.rsaOAEP);
				setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).getHashAlgorithm());
				setMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).getMGF());
				setStrLabel(((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).getStrLabel());
			} else {
				setKeyFormat(TSBRSAKeyFormat.rsaPSS);
				setHashAlgorithm(((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).getHashAlgorithm());
				setMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).getMGF());
				setSaltSize(((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).getSaltSize());
				setTrailerField(((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).getTrailerField());
			}

		} else {
			setKeyFormat(TSBRSAKeyFormat.rsaPKCS1);
		}

	}

	public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError {
		// For a plain RSA identifier nothing is written. The MGF hash written to PSS and OAEP
		// identifiers is the key's main hash algorithm.
		if (!(AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)) {
			if (!(AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)) {
				if (!(AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)) {
					throw new EElPublicKeyCryptoError("Invalid key parameters");
				}

				((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).setHashAlgorithm(getHashAlgorithm());
				((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).setMGF(getMGFAlgorithm());
				((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).setMGFHashAlgorithm(getHashAlgorithm());
				((TElRSAOAEPAlgorithmIdentifier)(AlgorithmIdentifier)).setStrLabel(getStrLabel());
			} else {
				((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).setHashAlgorithm(getHashAlgorithm());
				((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).setMGF(getMGFAlgorithm());
				((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).setMGFHashAlgorithm(getHashAlgorithm());
				((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).setSaltSize(getSaltSize());
				((TElRSAPSSAlgorithmIdentifier)(AlgorithmIdentifier)).setTrailerField(getTrailerField());
			}

		}

	}

	public boolean getValid() {
		return FKey.getIsValid();
	}

	/**
	 * The passphrase is kept locally for PEM and PKCS#8 handling and is also pushed to the key as
	 * a property.
	 */
	public final void setPassphrase(String Value) {
		// Setters do nothing while the material is busy, without raising an error.
		if (!FBusy) {
			FPassphrase = Value;
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYPASSPHRASE), SBUtils.bytesOfString(FPassphrase));
		}

	}

	public final void setPEMEncode(boolean Value) {
		if (!FBusy) {
			FPEMEncode = Value;
		}

	}

	public final void setStrLabel(String Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), SBUtils.bytesOfString(Value));
		}

	}

	public final void setSaltSize(int Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(Value));
		}

	}

	public final void setHashAlgorithm(int Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(Value));
		}

	}

	public final void setMGFAlgorithm(int Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(Value));
		}

	}

	public final void setTrailerField(int Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(Value));
		}

	}

	public final void setRawPublicKey(boolean Value) {
		if (!FBusy) {
			FKey.setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), SBCryptoProvUtils.getBufferFromBool(Value));
		}

	}

	public final String getStrLabel() {
		return SBUtils.stringOfBytes((FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STRLABEL), null)));
	}

	public final int getSaltSize() {
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_SALT_SIZE), null), 0);
	}

	public final int getHashAlgorithm() {
		return SBConstants.getHashAlgorithmByOID(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null));
	}

	public final int getMGFAlgorithm() {
		return SBConstants.getAlgorithmByOID(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), false);
	}

	public final int getTrailerField() {
		return SBCryptoProvUtils.getIntegerPropFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD), null), 0);
	}

	public final boolean getRawPublicKey() {
		return SBCryptoProvUtils.getBoolFromBuffer(FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY), null), false);
	}

	protected final byte[] getM() {
		return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
	}

	protected final byte[] getE() {
		return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
	}

	protected final byte[] getD() {
		return FKey.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
	}

	/**
	 * The passphrase is not reset, so it survives loading and can be used for the next load or
	 * save.
	 */
	protected final void reset() {
		FPEMEncode = false;
		FKeyFormat = TSBRSAKeyFormat.rsaPKCS1;
		FStoreFormat = TSBKeyStoreFormat.ksfRaw;
	}

	public int getBits() {
		return FKey.getBits();
	}

	public void assign(TElKeyMaterial Source) {
		try {
			if (!(Source instanceof TElRSAKeyMaterial)) {
				throw new EElPublicKeyCryptoError("Invalid key material type");
			}

			FPassphrase = ((TElRSAKeyMaterial)(Source)).FPassphrase;
			FPEMEncode = ((TElRSAKeyMaterial)(Source)).FPEMEncode;
			FKeyFormat = ((TElRSAKeyMaterial)(Source)).FKeyFormat;
			FStoreFormat = ((TElRSAKeyMaterial)(Source)).FStoreFormat;
			// The current key is released through the current provider before FProvider is
			// replaced by the source's. The copy is made by the source key's own provider.
			TElCustomCryptoKey[] Keys = { FKey };
			FProvider.releaseKey(Keys);
			FKey = Keys[0];
			FKey = ((TElRSAKeyMaterial)(Source)).FKey.getCryptoProvider().cloneKey(((TElRSAKeyMaterial)(Source)).FKey);
			FProvider = ((TElRSAKeyMaterial)(Source)).FProvider;
			FProviderManager = ((TElRSAKeyMaterial)(Source)).FProviderManager;
		} catch (Throwable e) {
			throw rethrow(e);
		}
	}

	/**
	 * The copy starts on this material's provider. assign() then releases that key and takes over
	 * the source's provider and a cloned key.
	 */
	public Object clone() {
		Object result;
		TElRSAKeyMaterial Res;

		Res = new TElRSAKeyMaterial(FProvider);
		Res.assign(this);
		result = Res;

		return result;
	}

	public boolean equals(TElKeyMaterial Source, boolean PublicOnly) throws EElCryptoProviderError {
		boolean result;
		byte[] B1;
		byte[] B2;

		result = false;
		// Materials differ when either is not RSA or only one of them holds a public part.
		if (!(Source instanceof TElRSAKeyMaterial) || (Source.getKey().getIsPublic() != getKey().getIsPublic())) {
			return result;
		}

		// When both hold a secret part and PublicOnly is false, the key objects decide alone.
		// Otherwise MGF algorithm, key format, modulus and exponent must all match.
		if (!getKey().getIsSecret() || !Source.getKey().getIsSecret() || PublicOnly) {
			result = true;
		} else {
			result = getKey().equals(Source.getKey(), false, null);
			return result;
		}

		if (result && (((TElRSAKeyMaterial)(Source)).getMGFAlgorithm() == getMGFAlgorithm()) && (((TElRSAKeyMaterial)(Source)).getKeyFormat().fpcOrdinal() == getKeyFormat().fpcOrdinal())) {
			result = true;
		} else {
			result = false;
		}

		B1 = ((TElRSAKeyMaterial)(Source)).getM();
		B2 = getM();
		if (result && ((B2 != null ? B2.length : 0) == (B1 != null ? B1.length : 0)) && SBUtils.compareMem(B2, 0, B1, 0, B2 != null ? B2.length : 0)) {
			result = true;
		} else {
			result = false;
		}

		B1 = ((TElRSAKeyMaterial)(Source)).getE();
		B2 = getE();
		if (result && ((B2 != null ? B2.length : 0) == (B1 != null ? B1.length : 0)) && SBUtils.compareMem(B2, 0, B1, 0, B2 != null ? B2.length : 0)) {
			result = true;
		} else {
			result = false;
		}

		SBUtils.releaseArrays(new byte[][] { B1 }, new byte[][] { B2 });
		return result;
	}

	public void clearSecret() {
		FKey.clearSecret();
	}

	public void clearPublic() throws EElCryptoKeyError {
		FKey.clearPublic();
	}

	public final boolean encodePublicKey(byte[] PublicModulus, byte[] PublicExponent, byte[] AlgID, 
		byte[] OutBuffer, TSBInteger OutSize, boolean InnerValuesOnly) {
		boolean result;

		byte[][] OutBufferRef = new byte[][] { OutBuffer };
		int[] OutSizeRef = new int[] { OutSize.value };
		result = SBRSA.encodePublicKey(PublicModulus, PublicExponent, AlgID, OutBufferRef, OutSizeRef, InnerValuesOnly);
		OutSize.value = OutSizeRef[0];

		return result;
	}

	public final boolean encodePrivateKey(byte[] PublicModulus, byte[] PublicExponent, byte[] PrivateExponent, 
		byte[] OutBuffer, TSBInteger OutSize) {
		boolean result;

		byte[][] OutBufferRef = new byte[][] { OutBuffer };
		int[] OutSizeRef = new int[] { OutSize.value };
		result = SBRSA.encodePrivateKey(PublicModulus, PublicExponent, PrivateExponent, OutBufferRef, OutSizeRef);
		OutSize.value = OutSizeRef[0];

		return result;
	}

	public final boolean encodePrivateKey(byte[] M, int MStartIndex, int MSize, byte[] E, int EStartIndex, 
		int ESize, byte[] D, int DStartIndex, int DSize, byte[] P, int PStartIndex, int PSize, byte[] Q, 
		int QStartIndex, int QSize, byte[] OutBuf, int OutBufStartIndex, TSBInteger OutBufSize) {
		boolean result;
		byte[] DP;
		byte[] DQ;
		byte[] U;
		byte[] D1;
		TLInt LD;
		TLInt LP;
		TLInt LQ;
		TLInt LDP;
		TLInt LDQ;
		TLInt LU;
		TLInt LTmp;
		int DPSize;
		int DQSize;
		int USize;
		int D1Size;
		TLInt[] LRef;
		byte[][] BufRef;
		int[] SizeRef;

		DP = new byte[] { };
		DQ = new byte[] { };
		U = new byte[] { };
		D1 = new byte[] { };
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LD = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LP = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LQ = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LDP = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LDQ = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LU = LRef[0];
		LRef = new TLInt[1];
		SBMath.lCreate(LRef);
		LTmp = LRef[0];

		try {
			LRef = new TLInt[] { LP };
			SBUtils.pointerToLInt(LRef, P, PStartIndex, PSize);
			LP = LRef[0];
			LRef = new TLInt[] { LQ };
			SBUtils.pointerToLInt(LRef, Q, QStartIndex, QSize);
			LQ = LRef[0];
			// A non-empty D is taken as given. With DSize 0 the private exponent is computed from
			// E, P and Q, so a key can be rebuilt from M, E, P and Q alone.
			if (DSize != 0) {
				LRef = new TLInt[] { LD };
				SBUtils.pointerToLInt(LRef, D, DStartIndex, DSize);
				LD = LRef[0];
			} else {
				// no private exponent given: derive it from E and (P-1)*(Q-1)
				LRef = new TLInt[] { LDP };
				SBMath.lCopy(LRef, LP);
				LDP = LRef[0];
				LRef = new TLInt[] { LDQ };
				SBMath.lCopy(LRef, LQ);
				LDQ = LRef[0];
				LRef = new TLInt[] { LDP };
				SBMath.lDec(LRef);
				LDP = LRef[0];
				LRef = new TLInt[] { LDQ };
				SBMath.lDec(LRef);
				LDQ = LRef[0];
				LRef = new TLInt[] { LTmp };
				SBMath.lMult(LDP, LDQ, LRef);
				LTmp = LRef[0];
				LRef = new TLInt[] { LDP };
				SBUtils.pointerToLInt(LRef, E, EStartIndex, ESize);
				LDP = LRef[0];
				TLInt[] LDQRef = new TLInt[] { LDQ };
				TLInt[] LDRef = new TLInt[] { LD };
				// Example: P=61 and Q=53 give (P-1)*(Q-1) = 60*52 = 3120. With E=17 this yields
				// D=2753, because 17*2753 = 46801 = 15*3120 + 1. LDQ only receives a scratch
				// result here; it is overwritten by lModEx below.
				SBMath.lgcd(LDP, LTmp, LDQRef, LDRef);
				LDQ = LDQRef[0];
				LD = LDRef[0];
			}

			// U is computed from the original P and Q before both are decremented just below.
			// Moving the decrements above this call would give the inverse of Q-1 modulo P-1
			// instead of the value passed on as QInv. Example: P=61, Q=53 gives U=38, because
			// 53*38 = 2014 = 33*61 + 1.
			TLInt[] LTmpRef = new TLInt[] { LTmp };
			TLInt[] LURef = new TLInt[] { LU };
			SBMath.lgcd(LQ, LP, LTmpRef, LURef);
			LTmp = LTmpRef[0];
			LU = LURef[0];
			LRef = new TLInt[] { LP };
			SBMath.lDec(LRef);
			LP = LRef[0];
			LRef = new TLInt[] { LQ };
			SBMath.lDec(LRef);
			LQ = LRef[0];
			LRef = new TLInt[] { LDP };
			// DP = D mod (P-1) and DQ = D mod, using the decremented LP and LQ. Example:
			// D=2753, P=61, Q=53 gives DP = 2753 mod 60 = 53 and DQ = 2753 mod 52 = 49.
			SBMath.lModEx(LD, LP, LRef);
			LDP = LRef[0];
			LRef = new TLInt[] { LDQ };
			SBMath.lModEx(LD, LQ, LRef);
			LDQ = LRef[0];
			// Buffers are sized at Length << 2 bytes, for example Length 32 gives 128 bytes.
			// lIntToPointer then writes back the size it actually used, and that size, not the
			// allocation, is what gets encoded.
			DPSize = LDP.Length << 2;
			DQSize = LDQ.Length << 2;
			USize = LU.Length << 2;
			D1Size = LD.Length << 2;
			BufRef = new byte[][] { DP };
			SBUtils.setLength(BufRef, DPSize);
			DP = BufRef[0];
			BufRef = new byte[][] { DQ };
			SBUtils.setLength(BufRef, DQSize);
			DQ = BufRef[0];
			BufRef = new byte[][] { U };
			SBUtils.setLength(BufRef, USize);
			U = BufRef[0];
			BufRef = new byte[][] { D1 };
			SBUtils.setLength(BufRef, D1Size);
			D1 = BufRef[0];
			BufRef = new byte[][] { DP };
			SizeRef = new int[] { DPSize };
			SBUtils.lIntToPointer(LDP, BufRef, SizeRef);
			DP = BufRef[0];
			DPSize = SizeRef[0];
			BufRef = new byte[][] { DQ };
			SizeRef = new int[] { DQSize };
			SBUtils.lIntToPointer(LDQ, BufRef, SizeRef);
			DQ = BufRef[0];
			DQSize = SizeRef[0];
			BufRef = new byte[][] { U };
			SizeRef = new int[] { USize };
			SBUtils.lIntToPointer(LU, BufRef, SizeRef);
			U = BufRef[0];
			USize = SizeRef[0];
			BufRef = new byte[][] { D1 };
			SizeRef = new int[] { D1Size };
			SBUtils.lIntToPointer(LD, BufRef, SizeRef);
			D1 = BufRef[0];
			D1Size = SizeRef[0];
			result = encodePrivateKey(M, MStartIndex, MSize, E, EStartIndex, ESize, D1, 0, D1Size, P, PStartIndex, PSize, Q, QStartIndex, QSize, DP, 0, DPSize, DQ, 0, DQSize, U, 0, USize, OutBuf, OutBufStartIndex, OutBufSize);
		} finally {
			SBMath.lDestroy(new TLInt[] { LD });
			SBMath.lDestroy(new TLInt[] { LP });
			SBMath.lDestroy(new TLInt[] { LQ });
			SBMath.lDestroy(new TLInt[] { LDP });
			SBMath.lDestroy(new TLInt[] { LDQ });
			SBMath.lDestroy(new TLInt[] { LU });
			SBMath.lDestroy(new TLInt[] { LTmp });
		}

		return result;
	}

	public final boolean encodePrivateKey(byte[] M, int MStartIndex, int MSize, byte[] E, int EStartIndex, 
		int ESize, byte[] D, int DStartIndex, int DSize, byte[] P, int PStartIndex, int PSize, byte[] Q, 
		int QStartIndex, int QSize, byte[] DP, int DPStartIndex, int DPSize, byte[] DQ, int DQStartIndex, 
		int DQSize, byte[] QInv, int QInvStartIndex, int QInvSize, byte[] OutBuf, int OutBufStartIndex, 
		TSBInteger OutBufSize) {
		boolean result;

		byte[] PM;
		byte[] PE;
		byte[] PD;
		byte[] PP;
		byte[] PQ;
		byte[] PDP;
		byte[] PDQ;
		byte[] PQInv;
		byte[] POut;

		PM = new byte[] { };
		PE = new byte[] { };
		PD = new byte[] { };
		PP = new byte[] { };
		PQ = new byte[] { };
		PDP = new byte[] { };
		PDQ = new byte[] { };
		PQInv = new byte[] { };
		POut = new byte[] { };
		try {
			PM = SBStrUtils.copy(M, MStartIndex, MSize);
			PE = SBStrUtils.copy(E, EStartIndex, ESize);
			PD = SBStrUtils.copy(D, DStartIndex, DSize);
			PP = SBStrUtils.copy(P, PStartIndex, PSize);
			PQ = SBStrUtils.copy(Q, QStartIndex, QSize);
			PDP = SBStrUtils.copy(DP, DPStartIndex, DPSize);
			PDQ = SBStrUtils.copy(DQ, DQStartIndex, DQSize);
			PQInv = SBStrUtils.copy(QInv, QInvStartIndex, QInvSize);
			byte[][] POutRef = new byte[][] { POut };
			// Size query: with OutBufSize 0, the encoder reports the required length in
			// OutBufSize. OutBuf is written only when encoding succeeds.
			SBUtils.setLength(POutRef, TSBInteger.assign(OutBufSize));
			int[] OutSizeRef = new int[] { OutBufSize.value };
			boolean Encoded = SBRSA.encodePrivateKey(PM, PE, PD, PP, PQ, PDP, PDQ, PQInv, POutRef, OutSizeRef);
			POut = POutRef[0];
			OutBufSize.value = OutSizeRef[0];
			if (Encoded) {
				SBUtils.sbMove(POut, 0, OutBuf, OutBufStartIndex, TSBInteger.assign(OutBufSize));
				result = true;
			} else {
				result = false;
			}

		} finally {
			SBUtils.releaseArrays(new byte[][] { PM }, new byte[][] { PE }, new byte[][] { PD }, new byte[][] { PP }, new byte[][] { PQ }, new byte[][] { PDP }, new byte[][] { PDQ }, new byte[][] { PQInv }, new byte[][] { POut });
		}

		return result;
	}

	public final boolean decodePrivateKey(byte[] Blob, int BlobStartIndex, int BlobSize, byte[][] M, int MStartIndex, int[] MSize, 
		byte[][] E, int EStartIndex, int[] ESize, byte[][] D, int DStartIndex, int[] DSize, byte[][] P, int PStartIndex, 
		int[] PSize, byte[][] Q, int QStartIndex, int[] QSize, byte[][] DP, int DPStartIndex, int[] DPSize, byte[][] DQ, 
		int DQStartIndex, int[] DQSize, byte[][] QInv, int QInvStartIndex, int[] QInvSize) {
		boolean result;

		byte[] PM;
		byte[] PE;
		byte[] PD;
		byte[] PP;
		byte[] PQ;
		byte[] PDP;
		byte[] PDQ;
		byte[] PQInv;
		byte[] PBlob;

		PM = new byte[] { };
		PE = new byte[] { };
		PD = new byte[] { };
		PP = new byte[] { };
		PQ = new byte[] { };
		PDP = new byte[] { };
		PDQ = new byte[] { };
		PQInv = new byte[] { };
		PBlob = new byte[] { };
		try {
			PBlob = SBStrUtils.copy(Blob, BlobStartIndex, BlobSize);
			// The temporary arrays take the caller's sizes, so the caller's buffers must be at
			// least as large as the sizes passed in.
			byte[][] PMRef = new byte[][] { PM };
			SBUtils.setLength(PMRef, MSize[0]);
			byte[][] PERef = new byte[][] { PE };
			SBUtils.setLength(PERef, ESize[0]);
			byte[][] PDRef = new byte[][] { PD };
			SBUtils.setLength(PDRef, DSize[0]);
			byte[][] PPRef = new byte[][] { PP };
			SBUtils.setLength(PPRef, PSize[0]);
			byte[][] PQRef = new byte[][] { PQ };
			SBUtils.setLength(PQRef, QSize[0]);
			byte[][] PDPRef = new byte[][] { PDP };
			SBUtils.setLength(PDPRef, DPSize[0]);
			byte[][] PDQRef = new byte[][] { PDQ };
			SBUtils.setLength(PDQRef, DQSize[0]);
			byte[][] PQInvRef = new byte[][] { PQInv };
			SBUtils.setLength(PQInvRef, QInvSize[0]);
			boolean Decoded = SBRSA.decodePrivateKey(PBlob, PMRef, MSize, PERef, ESize, PDRef, DSize, PPRef, PSize, PQRef, QSize, PDPRef, DPSize, PDQRef, DQSize, PQInvRef, QInvSize);
			PM = PMRef[0];
			PE = PERef[0];
			PD = PDRef[0];
			PP = PPRef[0];
			PQ = PQRef[0];
			PDP = PDPRef[0];
			PDQ = PDQRef[0];
			PQInv = PQInvRef[0];
			if (!Decoded) {
				result = false;
			} else {
				// Outputs are copied only on success. The size arrays are updated either way, so a
				// first call with zero sizes just reports the lengths.
				SBUtils.sbMove(PM, 0, M[0], MStartIndex, MSize[0]);
				SBUtils.sbMove(PE, 0, E[0], EStartIndex, ESize[0]);
				SBUtils.sbMove(PD, 0, D[0], DStartIndex, DSize[0]);
				SBUtils.sbMove(PP, 0, P[0], PStartIndex, PSize[0]);
				SBUtils.sbMove(PQ, 0, Q[0], QStartIndex, QSize[0]);
				SBUtils.sbMove(PDP, 0, DP[0], DPStartIndex, DPSize[0]);
				SBUtils.sbMove(PDQ, 0, DQ[0], DQStartIndex, DQSize[0]);
				SBUtils.sbMove(PQInv, 0, QInv[0], QInvStartIndex, QInvSize[0]);
				result = true;
			}

		} finally {
			SBUtils.releaseArrays(new byte[][] { PM }, new byte[][] { PE }, new byte[][] { PD }, new byte[][] { PP }, new byte[][] { PQ }, new byte[][] { PDP }, new byte[][] { PDQ }, new byte[][] { PQInv }, new byte[][] { PBlob });
		}

		return result;
	}

	/**
	 * The components start as empty arrays and are sized by a first decode pass before being
	 * filled.
	 */
	public final TElRSADecodedPrivateKey decodePrivateKey(byte[] Blob, int BlobStartIndex, int BlobSize) {
		TElRSADecodedPrivateKey result;

		result = new TElRSADecodedPrivateKey();

		result.N = SBUtils.emptyArray();
		result.E = SBUtils.emptyArray();
		result.D = SBUtils.emptyArray();
		result.P = SBUtils.emptyArray();
		result.Q = SBUtils.emptyArray();
		result.DP = SBUtils.emptyArray();
		result.DQ = SBUtils.emptyArray();
		result.QInv = SBUtils.emptyArray();
		byte[][] NRef = new byte[][] { result.N };
		int[] NSize = new int[] { 0 };
		byte[][] ERef = new byte[][] { result.E };
		int[] ESize = new int[] { 0 };
		byte[][] DRef = new byte[][] { result.D };
		int[] DSize = new int[] { 0 };
		byte[][] PRef = new byte[][] { result.P };
		int[] PSize = new int[] { 0 };
		byte[][] QRef = new byte[][] { result.Q };
		int[] QSize = new int[] { 0 };
		byte[][] DPRef = new byte[][] { result.DP };
		int[] DPSize = new int[] { 0 };
		byte[][] DQRef = new byte[][] { result.DQ };
		int[] DQSize = new int[] { 0 };
		byte[][] QInvRef = new byte[][] { result.QInv };
		int[] QInvSize = new int[] { 0 };
		// the first call only determines the component sizes
		decodePrivateKey(Blob, BlobStartIndex, BlobSize, NRef, 0, NSize, ERef, 0, ESize, DRef, 0, DSize, PRef, 0, PSize, QRef, 0, QSize, DPRef, 0, DPSize, DQRef, 0, DQSize, QInvRef, 0, QInvSize);
		SBUtils.setLength(NRef, NSize[0]);
		SBUtils.setLength(ERef, ESize[0]);
		SBUtils.setLength(DRef, DSize[0]);
		SBUtils.setLength(PRef, PSize[0]);
		SBUtils.setLength(QRef, QSize[0]);
		SBUtils.setLength(DPRef, DPSize[0]);
		SBUtils.setLength(DQRef, DQSize[0]);
		SBUtils.setLength(QInvRef, QInvSize[0]);
		decodePrivateKey(Blob, BlobStartIndex, BlobSize, NRef, 0, NSize, ERef, 0, ESize, DRef, 0, DSize, PRef, 0, PSize, QRef, 0, QSize, DPRef, 0, DPSize, DQRef, 0, DQSize, QInvRef, 0, QInvSize);
		// After the second decode, each component is trimmed to the length actually reported.
		SBUtils.setLength(NRef, NSize[0]);
		SBUtils.setLength(ERef, ESize[0]);
		SBUtils.setLength(DRef, DSize[0]);
		SBUtils.setLength(PRef, PSize[0]);
		SBUtils.setLength(QRef, QSize[0]);
		SBUtils.setLength(DPRef, DPSize[0]);
		SBUtils.setLength(DQRef, DQSize[0]);
		SBUtils.setLength(QInvRef, QInvSize[0]);
		result.N = NRef[0];
		result.E = ERef[0];
		result.D = DRef[0];
		result.P = PRef[0];
		result.Q = QRef[0];
		result.DP = DPRef[0];
		result.DQ = DQRef[0];
		result.QInv = QInvRef[0];
		return result;
	}

	public static byte[] writePSSParams(Class<? extends TElRSAKeyMaterial> c, int HashAlgorithm, int SaltSize, int MGFAlgorithm, int TrailerField) {
		byte[] result;

		TElASN1ConstrainedTag cTag;
		TElASN1ConstrainedTag aTag;
		TElASN1SimpleTag Tag;

		result = SBUtils.emptyArray();

		// Nothing is encoded unless MGFAlgorithm is 0x201. Any other value returns an empty array,
		// not an error.
		if (MGFAlgorithm != 0x201) {
			return result;
		}

		cTag = TElASN1ConstrainedTag.createInstance();
		try {
			cTag.setTagId((byte) ((byte) 0x30));
			// The hash field is left out when the hash is 0x7101, the value readPSSParams assumes
			// for an absent field, so leaving it out still reads back the same.
			if (HashAlgorithm != 0x7101) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA0));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x05));
			}

			if (HashAlgorithm != 0x7101) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA1));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x05));
			}

			aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
			aTag.setTagId((byte) ((byte) 0xA2));
			Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
			Tag.setTagId((byte) ((byte) 0x02));
			SBASN1Tree.asn1WriteInteger(Tag, SaltSize);
			// The trailer field is written only when it differs from 1, the value readPSSParams
			// assumes when it is missing. The salt field is always written.
			if (TrailerField != 1) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA3));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x02));
				SBASN1Tree.asn1WriteInteger(Tag, TrailerField);
			}

			byte[][] ResultRef = new byte[][] { result };
			int[] SizeRef = new int[] { 0 };
			cTag.saveToBuffer(ResultRef, SizeRef);
			SBUtils.setLength(ResultRef, SizeRef[0]);
			boolean Saved = cTag.saveToBuffer(ResultRef, SizeRef);
			result = ResultRef[0];
			if (Saved) {
				SBUtils.setLength(ResultRef, SizeRef[0]);
				result = ResultRef[0];
			} else {
				result = SBUtils.emptyArray();
			}

		} finally {
			Object[] Objs = { cTag };
			SBUtils.freeAndNil(Objs);
		}

		return result;
	}

	public static boolean readPSSParams(Class<? extends TElRSAKeyMaterial> c, byte[] InBuffer, int InBufferStartIndex, int InBufferSize, TSBInteger HashAlgorithm, TSBInteger SaltSize, TSBInteger MGF, TSBInteger MGFHashAlgorithm, TSBInteger TrailerField) {
		boolean result;

		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag STag;
		TElASN1ConstrainedTag ATag;
		int Index;
		int TagNum;

		result = false;
		// These defaults stand whenever a field is absent. They also stand when the parameters are
		// a bare NULL.
		TSBInteger.assign(0x7101).fpcDeepCopy(HashAlgorithm);
		TSBInteger.assign(20).fpcDeepCopy(SaltSize);
		TSBInteger.assign(0x201).fpcDeepCopy(MGF);
		TSBInteger.assign(0x7101).fpcDeepCopy(MGFHashAlgorithm);
		TSBInteger.assign(1).fpcDeepCopy(TrailerField);
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			CTag.loadFromBuffer(InBuffer, InBufferStartIndex, InBufferSize);

			if (CTag.getCount() != 1) {
				return result;
			}

			// Parameters given as an ASN.1 NULL are accepted, and all defaults are kept.
			if (CTag.getField(0).checkType((byte) 0x05, false)) {
				result = true;
				return result;
			}

			if (!CTag.getField(0).checkType((byte) 0x30, true)) {
				return result;
			}

			STag =  ((TElASN1ConstrainedTag) CTag.getField(0));
			if (STag.getCount() > 0x03) {
				return result;
			}

			Index = 0;
			TagNum = 0;
			// Index enforces the order [0], [1], [2], [3], with each tag at most once. An
			// out-of-order, repeated or unknown tag breaks out with result false. Outputs already
			// assigned before the break keep their new values.
			while (true) {
				if (Index >= 4 || STag.getCount() <= TagNum) {
					result = true;
					return result;
				}

				ATag =  ((TElASN1ConstrainedTag) STag.getField(TagNum++));
				if (!ATag.getIsConstrained() || (ATag.getCount() != 1)) {
					break;
				}

				if ((ATag.getTagId() & 0xFF) == 160) {
					if ((Index > 0) || !ATag.getField(0).getIsConstrained()) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(0));
					if ((ATag.getCount() > 0x02) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte) 0x06, false) || ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte) 0x05, false))) {
						break;
					}

					TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ATag.getField(0)).getContent())).fpcDeepCopy(HashAlgorithm);
					Index = 1;
				} else if ((ATag.getTagId() & 0xFF) == 161) {
					if ((Index > 1) || !ATag.getField(0).getIsConstrained()) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(0));
					if ((ATag.getCount() != 2) || !ATag.getField(0).checkType((byte) 0x06, false) || !ATag.getField(1).checkType((byte) 0x30, true) || !SBUtils.compareContent(((TElASN1SimpleTag) ATag.getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1))) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(1));
					if ((ATag.getCount() > 0x02) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte) 0x06, false) || ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte) 0x05, false))) {
						break;
					}

					TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ATag.getField(0)).getContent())).fpcDeepCopy(MGFHashAlgorithm);
					Index = 2;
				} else if ((ATag.getTagId() & 0xFF) == 162) {
					if ((Index > 2) || !ATag.getField(0).checkType((byte) 0x02, false)) {
						break;
					}

					TSBInteger.assign(SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag) ATag.getField(0)))).fpcDeepCopy(SaltSize);
					Index = 3;
				} else if ((ATag.getTagId() & 0xFF) == 163) {
					if ((Index > 3) || !ATag.getField(0).checkType((byte) 0x02, false)) {
						break;
					}

					TSBInteger.assign(SBASN1Tree.asn1ReadInteger(((TElASN1SimpleTag) ATag.getField(0)))).fpcDeepCopy(TrailerField);
					// Only trailer value 1 is accepted; any other value makes the whole read fail.
					if (TSBInteger.not_equal(TrailerField, 1)) {
						break;
					}

					Index = 4;
				} else {
					break;
				}

			}

		} finally {
			Object[] Objs = { CTag };
			SBUtils.freeAndNil(Objs);
		}

		return result;
	}

	public static byte[] writeOAEPParams(Class<? extends TElRSAKeyMaterial> c, int HashAlgorithm, int MGFHashAlgorithm, String StrLabel) {
		byte[] result;

		TElASN1ConstrainedTag cTag;
		TElASN1ConstrainedTag aTag;
		TElASN1SimpleTag Tag;

		result = SBUtils.emptyArray();

		cTag = TElASN1ConstrainedTag.createInstance();
		try {
			cTag.setTagId((byte) ((byte) 0x30));
			if (HashAlgorithm != 0x7101) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA0));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x05));
			}

			if (HashAlgorithm != 0x7101) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA1));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_MGF1));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(SBConstants.getOIDByHashAlgorithm(HashAlgorithm));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x05));
			}

			// The label goes in only when non-empty, as an OCTET STRING under the specified-source
			// identifier. readOAEPParams requires exactly that pair.
			if ((StrLabel == null ? 0 : StrLabel.length()) != 0) {
				aTag =  ((TElASN1ConstrainedTag) cTag.getField(cTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0xA2));
				aTag =  ((TElASN1ConstrainedTag) aTag.getField(aTag.addField(true)));
				aTag.setTagId((byte) ((byte) 0x30));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x06));
				Tag.setContent(TByteArrayConst.assign(SBConstants.SB_OID_OAEP_SRC_SPECIFIED));
				Tag =  ((TElASN1SimpleTag) aTag.getField(aTag.addField(false)));
				Tag.setTagId((byte) ((byte) 0x04));
				Tag.setContent(SBUtils.bytesOfString(StrLabel));
			}

			// When no field was added (default hash and empty label), an ASN.1 NULL is returned in
			// place of an empty SEQUENCE.
			if (cTag.getCount() != 0) {
				byte[][] ResultRef = new byte[][] { result };
				int[] SizeRef = new int[] { 0 };
				cTag.saveToBuffer(ResultRef, SizeRef);
				SBUtils.setLength(ResultRef, SizeRef[0]);
				boolean Saved = cTag.saveToBuffer(ResultRef, SizeRef);
				result = ResultRef[0];
				if (Saved) {
					SBUtils.setLength(ResultRef, SizeRef[0]);
					result = ResultRef[0];
				} else {
					result = SBUtils.emptyArray();
				}

			} else {
				result = SBASN1.writeNULL();
			}

		} finally {
			Object[] Objs = { cTag };
			SBUtils.freeAndNil(Objs);
		}

		return result;
	}

	public static boolean readOAEPParams(Class<? extends TElRSAKeyMaterial> c, byte[] InBuffer, int InBufferStartIndex, int InBufferSize, TSBInteger HashAlgorithm, TSBInteger MGFHashAlgorithm, TSBString StrLabel) {
		boolean result;

		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag STag;
		TElASN1ConstrainedTag ATag;
		int Index;
		int TagNum;

		// Outputs are reset to the defaults before parsing, so a NULL or short SEQUENCE leaves
		// them at 0x7101, 0x7101 and an empty label.
		TSBInteger.assign(0x7101).fpcDeepCopy(HashAlgorithm);
		TSBInteger.assign(0x7101).fpcDeepCopy(MGFHashAlgorithm);
		TSBString.assign("").fpcDeepCopy(StrLabel);

		result = false;
		CTag = TElASN1ConstrainedTag.createInstance();
		try {
			if (!CTag.loadFromBuffer(InBuffer, InBufferStartIndex, InBufferSize) || (CTag.getCount() != 1)) {
				return result;
			}

			if (CTag.getField(0).checkType((byte) 0x05, false)) {
				result = true;
				return result;
			}

			if (!CTag.getField(0).checkType((byte) 0x30, true)) {
				return result;
			}

			STag =  ((TElASN1ConstrainedTag) CTag.getField(0));
			if (STag.getCount() > 0x03) {
				return result;
			}

			Index = 0;
			TagNum = 0;
			// Same ordering rule as readPSSParams, over tags [0] to [2]. Reaching the end of the
			// fields in order is the only way to return true apart from a bare NULL.
			while (true) {
				if (Index >= 3 || STag.getCount() <= TagNum) {
					result = true;
					return result;
				}

				ATag =  ((TElASN1ConstrainedTag) STag.getField(TagNum++));
				if (!ATag.getIsConstrained() || (ATag.getCount() != 1)) {
					break;
				}

				if ((ATag.getTagId() & 0xFF) == 160) {
					if ((Index > 0) || !ATag.getField(0).getIsConstrained()) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(0));
					if ((ATag.getCount() > 0x02) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte) 0x06, false) || ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte) 0x05, false))) {
						break;
					}

					TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ATag.getField(0)).getContent())).fpcDeepCopy(HashAlgorithm);
					Index = 1;
				} else if ((ATag.getTagId() & 0xFF) == 161) {
					if ((Index > 1) || !ATag.getField(0).getIsConstrained()) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(0));
					if ((ATag.getCount() != 2) || !ATag.getField(0).checkType((byte) 0x06, false) || !ATag.getField(1).checkType((byte) 0x30, true) || !SBUtils.compareContent(((TElASN1SimpleTag) ATag.getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_MGF1))) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(1));
					if ((ATag.getCount() > 0x02) || (ATag.getCount() < 1) || !ATag.getField(0).checkType((byte) 0x06, false) || ((ATag.getCount() > 1) && !ATag.getField(1).checkType((byte) 0x05, false))) {
						break;
					}

					TSBInteger.assign(SBConstants.getHashAlgorithmByOID(((TElASN1SimpleTag) ATag.getField(0)).getContent())).fpcDeepCopy(MGFHashAlgorithm);
					Index = 2;
				} else if ((ATag.getTagId() & 0xFF) == 162) {
					if ((Index > 2) || !ATag.getField(0).checkType((byte) 0x30, true)) {
						break;
					}

					ATag =  ((TElASN1ConstrainedTag) ATag.getField(0));
					if ((ATag.getCount() != 2) || !ATag.getField(0).checkType((byte) 0x06, false) || !SBUtils.compareContent(((TElASN1SimpleTag) ATag.getField(0)).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_OAEP_SRC_SPECIFIED)) || !ATag.getField(1).checkType((byte) 0x04, false)) {
						break;
					}

					TSBString.assign(SBUtils.stringOfBytes(((TElASN1SimpleTag) ATag.getField(1)).getContent())).fpcDeepCopy(StrLabel);
					Index = 3;
				} else {
					break;
				}

			}

		} finally {
			Object[] Objs = { CTag };
			SBUtils.freeAndNil(Objs);
		}

		return result;
	}

	/**
	 * Factories dispatch by name through FpcBaseProcVarType. The create__fpcvirtualclassmethod__
	 * overloads shown construct TElRSAKeyMaterial with the matching arguments.
	 */
	public static TElRSAKeyMaterial create(Class<?> c) {
		CreateProcVar pv = new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class });
		return pv.invoke();
	}

	public static TElRSAKeyMaterial create(Class<?> c, TElCustomCryptoProvider Prov) {
		CreateWithProviderProcVar pv = new CreateWithProviderProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProvider.class });
		return pv.invoke(Prov);
	}

	public static TElRSAKeyMaterial create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
		CreateWithManagerProcVar pv = new CreateWithManagerProcVar(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class });
		return pv.invoke(Manager, Prov);
	}

	/**
	 * The class argument is not used; the result is always a TElRSAKeyMaterial.
	 */
	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<?> c) {
		return new TElRSAKeyMaterial();
	}

	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider Prov) {
		return new TElRSAKeyMaterial(Prov);
	}

	public static TElRSAKeyMaterial create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
		return new TElRSAKeyMaterial(Manager, Prov);
	}

	public static void fpc_init_typed_consts_helper() {
	}

	public TSBRSAKeyFormat getKeyFormat() {
		return FKeyFormat;
	}

	public boolean getPEMEncode() {
		return FPEMEncode;
	}

	public String getPassphrase() {
		return FPassphrase;
	}

	public final byte[] getPrivateExponent() {
		return getD();
	}

	public final byte[] getPublicExponent() {
		return getE();
	}

	public final byte[] getPublicModulus() {
		return getM();
	}

	/**
	 * Only the local field changes. Hash, MGF, salt and label stay as key properties and must be
	 * set separately.
	 */
	public void setKeyFormat(TSBRSAKeyFormat __fpc_newval__) {
		FKeyFormat = __fpc_newval__;
	}

	// Rethrows a checked exception from a method that does not declare it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final class CreateWithProviderProcVar extends FpcBaseProcVarType {
		public CreateWithProviderProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public final TElRSAKeyMaterial invoke(TElCustomCryptoProvider Prov) {
			return (TElRSAKeyMaterial) invokeObjectFunc(new Object[] { Prov });
		}
	}

	private static final class CreateWithManagerProcVar extends FpcBaseProcVarType {
		public CreateWithManagerProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public final TElRSAKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
			return (TElRSAKeyMaterial) invokeObjectFunc(new Object[] { Manager, Prov });
		}
	}

	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public final TElRSAKeyMaterial invoke() {
			return (TElRSAKeyMaterial) invokeObjectFunc(new Object[0]);
		}
	}
}
