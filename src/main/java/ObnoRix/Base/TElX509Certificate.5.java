package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;

/**
 * An X.509 certificate with optional key material, loaded from and saved to PEM. Load methods
 * return 0 on success or an error code.
 */
public class TElX509Certificate extends TObject implements TElICachableObject
{

	protected int FAllSize;
	protected TElPublicKeyMaterial FKeyMaterial;
	protected boolean FReportErrorOnPartialLoad;

	/**
	 * Only seven name OIDs are mapped and any other OID is ignored. A repeated OID overwrites the
	 * earlier value.
	 */
	protected final void addFieldByOID(TName Name, byte[] OID, byte b, byte[] Content)
	{
		// The tag byte is widened without sign, to the range 0 to 255.
		short Tag = (short)(b & 0xff);
		String RealContent = SBASN1Tree.asn1ReadString(Content, Tag);
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COMMON_NAME)))
		{
			Name.CommonName = RealContent;
		}
		else
		{
			if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_COUNTRY)))
			{
				Name.Country = RealContent;
			}
			else
			{
				if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_LOCALITY)))
				{
					Name.Locality = RealContent;
				}
				else
				{
					if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE)))
					{
						Name.StateOrProvince = RealContent;
					}
					else
					{
						if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION)))
						{
							Name.Organization = RealContent;
						}
						else
						{
							if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT)))
							{
								Name.OrganizationUnit = RealContent;
							}
							else
							{
								if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL)))
								{
									Name.EMailAddress = RealContent;
								}
							}
						}
					}
				}
			}
		}
	}

	public final int loadFromBufferPEM(byte[] Buffer, String PassPhrase)
	{
		int result;
		result = loadFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, PassPhrase);
		return result;
	}

	public final int loadFromBufferPEM(byte[] Buffer, int StartIndex, int Count, String Passphrase)
	{
		int result;
		String header = "";
		byte[] S;
		int IndStart;
		int IndEnd;
		byte[] PEMEntity;
		int HdrSize;
		int Err;
		byte[] Buf = new byte[0];
		int Sz;
		int KeyLoadRes;

		if (Count > 0)
		{
			S = SBUtils.cloneArray(Buffer);
			IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_BEGIN_LINE), S, 0);
			IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATE_END_LINE), S, 0);
			HdrSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATE_END_LINE);
			// If the CERTIFICATE marker pair is missing or out of order, the X509 CERTIFICATE pair
			// is tried. If neither is found, the result is 0x1d01.
			if ((IndStart < 0) || (IndEnd < 0) || (IndStart > IndEnd))
			{
				IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_BEGIN_LINE), S, 0);
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_CERTIFICATEX509_END_LINE), S, 0);
				HdrSize = SBUtils.constLength(SBX509Ext.PEM_CERTIFICATEX509_END_LINE);
				if ((IndStart < 0) || (IndEnd < 0) || (IndStart > IndEnd))
				{
					return 0x1d01;
				}
			}

			// The copy runs from the BEGIN marker through the whole END marker; with BEGIN at 10,
			// END at 900 and an END marker of length 25, it takes 915 bytes starting at 10.
			PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd - IndStart + HdrSize);
			/* data size, maximum possible */
			if (PEMEntity != null)
			{
				Sz = PEMEntity.length;
			}
			else
			{
				Sz = 0;
			}
			byte[][] refBuf = new byte[][] {Buf};
			// The output is sized to the PEM text length, the most the decoded data can need.
			SBUtils.setLength(refBuf, Sz);
			int[] refSz = new int[] {Sz};
			String[] refHeader = new String[] {header};
			Err = SBPEM.decode(PEMEntity, refBuf, Passphrase, refSz, refHeader);
			Buf = refBuf[0];
			if (Err == 0)
			{
				// The certificate is parsed from the decoded bytes. The returned code is the PEM
				// decode result, replaced by a key error only as described below.
				loadFromBuffer(Buf);
				// Key blocks are tried in the order RSA, DSA, DH, EC, generic, and only the first
				// pair found is loaded. With no key block, the certificate-only result is
				// returned.
				IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_BEGIN_LINE), S, 0);
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE), S, 0);
				if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
				{
					IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_BEGIN_LINE), S, 0);
					IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE), S, 0);
					if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
					{
						IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_BEGIN_LINE), S, 0);
						IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE), S, 0);
						if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
						{
							IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_BEGIN_LINE), S, 0);
							IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE), S, 0);
							if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
							{
								IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_BEGIN_LINE), S, 0);
								IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBX509Ext.PEM_PRIVATE_KEY_END_LINE), S, 0);
								if ((IndStart < 0) || (IndEnd < 0) || (IndStart >= IndEnd))
								{
									result = Err;
									return result;
								}
								// The copy may run past the END marker; loadKeyFromBufferPEM
								// locates the block boundaries itself.
								PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_PRIVATE_KEY_END_LINE));
								KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
								// When FReportErrorOnPartialLoad is false, a key failure is
								// dropped and the certificate result stands.
								if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
								{
									Err = KeyLoadRes;
								}
								result = Err;
								return result;
							}
							PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_EC_PRIVATE_KEY_END_LINE));
							KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
							if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
							{
								Err = KeyLoadRes;
							}
							result = Err;
							return result;
						}
						PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_DH_PRIVATE_KEY_END_LINE));
						KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
						if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
						{
							Err = KeyLoadRes;
						}
						result = Err;
						return result;
					}
					PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_DSA_PRIVATE_KEY_END_LINE));
					KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
					if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
					{
						Err = KeyLoadRes;
					}
					result = Err;
					return result;
				}
				PEMEntity = SBStrUtils.sbCopy(S, IndStart, IndEnd + SBUtils.constLength(SBX509Ext.PEM_RSA_PRIVATE_KEY_END_LINE));
				KeyLoadRes = loadKeyFromBufferPEM(PEMEntity, Passphrase);
				if ((KeyLoadRes != 0) && (FReportErrorOnPartialLoad))
				{
					Err = KeyLoadRes;
				}
				result = Err;
				return result;
			}
			else
			{
				result = Err;
				return result;
			}

		}
		else
		{
			result = 0x1d01;
		}
		return result;
	}

	public final int loadFromStreamPEM(TElStream Stream, String PassPhrase, int Count)
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			if (Count != 0)
			{
				// Count 0 means read the rest of the stream. Otherwise the read is capped by the
				// bytes remaining after the current position.
				Sz = (int)SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
			}
			else
			{
				Sz = (int)(Stream.getLength() - Stream.getPosition());
			}
		}
		byte[][] refBuf = new byte[][] {Buf};
		SBUtils.setLength(refBuf, Sz);
		Buf = refBuf[0];
		Stream.read(Buf, 0, Sz);
		try
		{
			return loadFromBufferPEM(Buf, PassPhrase);
		}
		finally
		{
			// The buffer is released even if parsing throws.
			SBUtils.releaseArray(new byte[][] {Buf});
		}
	}

	public final int loadFromStreamPEM(InputStream Stream, String PassPhrase, int Count)
	{
		int result;
		byte[] Buf;

		Buf = SBUtils.streamToBuffer(Stream, Count);
		result = loadFromBufferPEM(Buf, PassPhrase);
		return result;
	}

	public final int loadKeyFromBufferPEM(byte[] Buffer, String PassPhrase)
	{
		int result;
		result = loadKeyFromBufferPEM(Buffer, 0, Buffer != null ? Buffer.length : 0, PassPhrase);
		return result;
	}

	public final int loadKeyFromBufferPEM(byte[] Buffer, int StartIndex, int Count, String PassPhrase)
	{
		int result, IndEnd;
		byte[] Temp;
		byte[] PEMEntity;
		int NewSize;
		String Header;
		int IndStart;

		// Count 0 gives 0x1d03. Any missing marker leaves the default 0x1d01.
		if (Count != 0)
		{
			result = 0x1d01;
			SBUtils.emptyArray();
			Temp = SBStrUtils.sbCopy(Buffer, StartIndex, Count);
			IndStart = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), Temp, 0);
			IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), Temp, 0);
			if ((IndStart >= 0) && (IndEnd >= 0))
			{
				// The closing dashes are searched for only after the END line marker, so the block
				// ends with the dashes of the END line.
				IndEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.FiveDashesByteArray), Temp, IndEnd + SBUtils.constLength(SBConstants.LFEndLineByteArray));
				if (IndEnd >= 0)
				{
					PEMEntity = SBStrUtils.sbCopy(Temp, IndStart, IndEnd + SBUtils.constLength(SBConstants.FiveDashesByteArray) - IndStart);
					byte[][] refTemp = new byte[][] {Temp};
					SBUtils.releaseArray(refTemp);
					Temp = refTemp[0];
					if ((PEMEntity != null ? PEMEntity.length : 0) != 0)
					{
						// The decode output is sized to the input Count, which the decoded data
						// cannot exceed; it is then cut to the decoded size.
						NewSize = Count;
						refTemp = new byte[][] {Temp};
						SBUtils.setLength(refTemp, NewSize);
						Header = SBStrUtils.EmptyString;
						int[] refSize = new int[] {NewSize};
						String[] refHeader = new String[] {Header};
						result = SBPEM.decode(PEMEntity, refTemp, PassPhrase, refSize, refHeader);
						Temp = refTemp[0];
						NewSize = refSize[0];
						if (result == 0)
						{
							refTemp = new byte[][] {Temp};
							SBUtils.setLength(refTemp, NewSize);
							Temp = refTemp[0];
							// With no key material, or empty decoded data, nothing is loaded and
							// the result stays 0.
							if ((FKeyMaterial != null) && (NewSize != 0))
							{
								// The previous secret is cleared before the new one is loaded.
								FKeyMaterial.clearSecret();
								try
								{
									// The passphrase is handed only to RSA and DSA key material.
									if (FKeyMaterial instanceof TElRSAKeyMaterial)
									{
										((TElRSAKeyMaterial)FKeyMaterial).setPassphrase(PassPhrase);
									}
									else
									{
										if (FKeyMaterial instanceof TElDSAKeyMaterial)
										{
											((TElDSAKeyMaterial)FKeyMaterial).setPassphrase(PassPhrase);
										}
									}
									FKeyMaterial.loadSecret(Temp, 0, NewSize);
								}
								catch (Throwable e)
								{
									// Any failure while loading the secret is reported as 0x1d02.
									result = 0x1d02;
								}
								SBUtils.releaseArray(new byte[][] {Temp});
							}
						}
					}
				}
			}
		}
		else
		{
			result = 0x1d03;
		}
		return result;
	}

	public final int loadKeyFromStreamPEM(TElStream Stream, String PassPhrase, int Count)
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			if (Count != 0)
			{
				Sz = (int)SBUtils.min(Count, Stream.getLength() - Stream.getPosition());
			}
			else
			{
				Sz = (int)(Stream.getLength() - Stream.getPosition());
			}
		}
		byte[][] refBuf = new byte[][] {Buf};
		SBUtils.setLength(refBuf, Sz);
		Buf = refBuf[0];
		Stream.read(Buf, 0, Sz);
		try
		{
			return loadKeyFromBufferPEM(Buf, PassPhrase);
		}
		finally
		{
			SBUtils.releaseArray(new byte[][] {Buf});
		}
	}

	public final int loadKeyFromStreamPEM(InputStream Stream, String PassPhrase, int Count)
	{
		int result;
		byte[] Buf;

		Buf = SBUtils.streamToBuffer(Stream, Count);
		result = loadKeyFromBufferPEM(Buf, PassPhrase);
		return result;
	}

	/*saving to buffer*/
	public final boolean saveToBufferPEM(byte[][] Buffer, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		{
			Buffer[0] = null;
		}
		int[] Sz = new int[] {-1};
		boolean result = saveToBufferPEM(Buffer, Sz, PassPhrase);
		return result;
	}

	public final boolean saveToBufferPEM(byte[][] Buffer, int[] Size, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;
		boolean Enc;
		int OutSz;
		boolean result;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			// The DER buffer is sized to FAllSize before the certificate is written into it.
			SBUtils.setLength(refNewBuf, FAllSize);
			Buf = refNewBuf[0];
		}
		Sz = FAllSize;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBuffer(refBuf, refSz);
		Buf = refBuf[0];
		// Both a null and an empty passphrase mean unencrypted output.
		Enc = !(PassPhrase == null || PassPhrase.length() == 0);
		OutSz = Size[0];
		int[] refOutSz = new int[] {OutSz};
		boolean tempRes = SBPEM.encode(Buf, Buffer, refOutSz, "CERTIFICATE", Enc, PassPhrase);
		OutSz = refOutSz[0];
		Size[0] = OutSz;
		if (tempRes)
		{
			result = true;
			SBUtils.releaseArray(new byte[][] {Buf});
			return result;
		}
		else
		{
			SBUtils.releaseArray(new byte[][] {Buf});
			result = false;
			return result;
		}
	}

	public final void saveToStreamPEM(TElStream Stream, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			// The PEM room is four times the DER size, since Base64 grows data by 4/3 and line
			// breaks and headers add more. For example, 1000 DER bytes get 4000 bytes of room.
			SBUtils.setLength(refNewBuf, FAllSize << 2);
			Buf = refNewBuf[0];
		}
		Sz = Buf != null ? Buf.length : 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBufferPEM(refBuf, refSz, PassPhrase);
		Buf = refBuf[0];
		Sz = refSz[0];
		// Only the Sz bytes reported by the encoder are written.
		Stream.write(Buf, 0, Sz);
		SBUtils.releaseArray(new byte[][] {Buf});
	}

	public final void saveToStreamPEM(OutputStream Stream, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
	{
		byte[] Buf = new byte[0];
		int Sz;

		{
			byte[][] refNewBuf = new byte[][] {Buf};
			SBUtils.setLength(refNewBuf, FAllSize << 2);
			Buf = refNewBuf[0];
		}
		Sz = Buf != null ? Buf.length : 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refSz = new int[] {Sz};
		saveToBufferPEM(refBuf, refSz, PassPhrase);
		Buf = refBuf[0];
		Sz = refSz[0];
		Stream.write(
			SBUtils.byteArrayToJByteArray(Buf),
			0,
			Sz);
	}

	public final boolean saveKeyToBufferPEM(byte[][] Buffer, String PassPhrase)throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		boolean result;
		byte[] Buf = new byte[0];
		int OutSz;

		{
			Buffer[0] = null;
		}
		OutSz = 0;
		byte[][] refBuf = new byte[][] {Buf};
		int[] refOutSz = new int[] {OutSz};
		// The first pass, with size 0, reports the size needed. The buffer is then allocated, and
		// a second pass fills it and trims it to the written size.
		result = saveKeyToBufferPEM(refBuf, refOutSz, PassPhrase);
		Buf = refBuf[0];
		OutSz = refOutSz[0];
		// If the first pass reports no size, Buffer[0] stays null and the first result is
		// returned.
		if (OutSz > 0)
		{
			{
				refBuf = new byte[][] {Buf};
				SBUtils.setLength(refBuf, OutSz);
				Buf = refBuf[0];
			}
			refBuf = new byte[][] {Buf};
			refOutSz = new int[] {OutSz};
			result = saveKeyToBufferPEM(refBuf, refOutSz, PassPhrase);
			Buf = refBuf[0];
			OutSz = refOutSz[0];
			if (result)
			{
				{
					refBuf = new byte[][] {Buf};
					SBUtils.setLength(refBuf, OutSz);
					Buf = refBuf[0];
				}
				Buffer[0] = Buf;
			}
		}
		return result;
	}

}
