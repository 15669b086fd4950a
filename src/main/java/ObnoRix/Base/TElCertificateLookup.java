/*
 * Holds a set of certificate search criteria and scans a TElCustomCertStorage for the next
 * certificate that satisfies them. The setters store the criteria, with byte-array values passed
 * through SBUtils.cloneArray. The issuer and subject RDNs and the email list have no setters;
 * callers fill the objects returned by their getters. findNext resumes after FLastIndex and
 * records its progress there, so repeated calls walk the storage forward. setCriteria resets that
 * position to the start, and Destroy frees the three objects the instance creates for itself.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElCertificateLookup extends TObject
{

	/**
	 * Compared with the certificate's authority key identifier extension when criteria bit 0x40 is
	 * set.
	 */
	byte[] FAuthorityKeyIdentifier;

	byte[] FCertificateHash;

	/**
	 * Algorithm identifier handed to TElHashFunction when hashing the whole encoded certificate
	 * for criteria bit 0x1000.
	 */
	int FCertificateHashAlgorithm;

	/**
	 * Bit mask of enabled tests in findNext: 1 issuer, 2 subject, 4 validity dates, 8 public key
	 * algorithm, 0x10 signature algorithm, 0x20 key size, 0x40 authority key id, 0x80 subject key
	 * id, 0x100 key usage, 0x200 email, 0x400 serial number, 0x800 public key hash, 0x1000
	 * certificate hash. With zero no test runs, and no certificate is ever returned.
	 */
	int FCriteria;

	/**
	 * Picks one of the seven date comparisons in findNext (values 1 to 7); any other value lets
	 * the date test pass.
	 */
	short FDateLookupOptions;

	/**
	 * Its ordinal picks the key size test: 0 checks against the minimum only, 1 against the
	 * maximum only, 2 against both; any other ordinal fails the test.
	 */
	TSBKeySizeLookupOption FKeySizeLookupOption;

	/**
	 * Requested key usages: 1 digital signature, 2 non-repudiation, 4 key encipherment, 8 data
	 * encipherment, 0x10 key agreement, 0x20 key cert sign, 0x40 CRL sign, 0x80 encipher only,
	 * 0x100 decipher only.
	 */
	int FKeyUsage;

	/**
	 * Bit 1 set requires every requested usage; clear, one requested usage is enough.
	 */
	short FKeyUsageLookupOptions;

	/**
	 * Bit 1 selects the strict RDN comparison over the non-strict one, bit 4 compares RDNs as
	 * strings, and bit 2 makes every selected test mandatory.
	 */
	short FOptions;

	int FPublicKeyAlgorithm;

	byte[] FPublicKeyHash;

	int FPublicKeySizeMax;

	int FPublicKeySizeMin;

	byte[] FSerialNumber;

	int FSignatureAlgorithm;

	byte[] FSubjectKeyIdentifier;

	Date FValidFrom;

	Date FValidTo;

	
	/**
	 * Index of the last certificate findNext examined; -1 means the next search starts at index 0.
	 */
	protected int FLastIndex = -1;

	
	/**
	 * Created with the instance and released in Destroy, so a reference obtained through
	 * getIssuerRDN must not be used after that.
	 */
	TElRelativeDistinguishedName FIssuerRDN = new TElRelativeDistinguishedName();

	
	TElRelativeDistinguishedName FSubjectRDN = new TElRelativeDistinguishedName();

	
	/**
	 * Addresses wanted by criteria bit 0x200; if the list is empty, that test never passes.
	 */
	TElStringList FEmailAddresses = new TElStringList();

	
	/**
	 * Initial hash algorithm identifier for the public key hash test; setPublicKeyHashAlgorithm
	 * replaces it.
	 */
	int FPublicKeyHashAlgorithm = 28929;

	@Override
	public void Destroy()
	{
		// freeAndNil receives a one-element array so that it can clear the reference, and the
		// field is read back from the array afterwards.
		Object[] tempVar = new Object[]{FIssuerRDN};
		SBUtils.freeAndNil(tempVar);
		FIssuerRDN = (TElRelativeDistinguishedName)tempVar[0];
		Object[] tempVar2 = new Object[]{FSubjectRDN};
		SBUtils.freeAndNil(tempVar2);
		FSubjectRDN = (TElRelativeDistinguishedName)tempVar2[0];
		Object[] tempVar3 = new Object[]{FEmailAddresses};
		SBUtils.freeAndNil(tempVar3);
		FEmailAddresses = (TElStringList)tempVar3[0];
		super.Destroy();
	}

	public final void setCriteria(int Value)
	{
		FCriteria = Value;
		// Changing the criteria restarts the scan, so the next findNext begins at index 0 again.
		FLastIndex = -1;
	}

	public final void setAuthorityKeyIdentifier(byte[] V)
	{
		FAuthorityKeyIdentifier = SBUtils.cloneArray(V);
	}

	public final void setSubjectKeyIdentifier(byte[] V)
	{
		FSubjectKeyIdentifier = SBUtils.cloneArray(V);
	}

	public final void setSerialNumber(byte[] V)
	{
		FSerialNumber = SBUtils.cloneArray(V);
	}

	public final void setPublicKeyHash(byte[] V)
	{
		FPublicKeyHash = SBUtils.cloneArray(V);
	}

	public final void setCertificateHash(byte[] V)
	{
		FCertificateHash = SBUtils.cloneArray(V);
	}

	/**
	 * Returns the index of the next certificate in Storage after the last found one
	 * that matches the criteria, or -1 if there is none.
	 * With option bit 2 set every selected criterion must match, otherwise one is enough.
	 */
	protected int findNext(TElCustomCertStorage Storage)
	{
		int result;
		SBUtils.checkLicenseKey();
		
		// Resumes just after the last examined certificate.
		int Index = FLastIndex + 1;
		result = -1;
		while (Storage.getCount() > Index)
		{
			// Set before any test runs, so a certificate skipped with continue still counts as
			// examined.
			FLastIndex = Index;
			TElX509Certificate Cert = Storage.getCertificate(Index);
			boolean MatchOne = false;
			// Advanced early so every continue moves to the next certificate; the matching index
			// is therefore Index - 1.
			Index++;
			boolean matches;
			
			// Option bit 4 chooses a string-based RDN comparison, and bit 1 chooses the strict
			// variant in either form.
			if ((FCriteria & 1) == 1)
			{
				if ((short)(FOptions & 4) != 4)
				{
					if ((short)(FOptions & 1) != 1)
						matches = SBRDN.nonstrictCompareRDN(FIssuerRDN, Cert.getIssuerRDN());
					else
						matches = SBRDN.compareRDN(FIssuerRDN, Cert.getIssuerRDN());
				}
				else
				{
					if ((short)(FOptions & 1) != 1)
						matches = SBRDN.nonstrictCompareRDNAsStrings(FIssuerRDN, Cert.getIssuerRDN());
					else
						matches = SBRDN.compareRDNAsStrings(FIssuerRDN, Cert.getIssuerRDN());
				}
				// In all-required mode a failed test rejects the certificate at once and skips the
				// remaining tests.
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				// MatchOne ORs the results of the tests that ran. In all-required mode, reaching
				// the end means each test passed and MatchOne is true; otherwise a single pass is
				// enough.
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 2) == 2)
			{
				if ((short)(FOptions & 4) != 4)
				{
					if ((short)(FOptions & 1) != 1)
						matches = SBRDN.nonstrictCompareRDN(FSubjectRDN, Cert.getSubjectRDN());
					else
						matches = SBRDN.compareRDN(FSubjectRDN, Cert.getSubjectRDN());
				}
				else
				{
					if ((short)(FOptions & 1) != 1)
						matches = SBRDN.nonstrictCompareRDNAsStrings(FSubjectRDN, Cert.getSubjectRDN());
					else
						matches = SBRDN.compareRDNAsStrings(FSubjectRDN, Cert.getSubjectRDN());
				}
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 4) == 4)
			{
				switch (FDateLookupOptions)
				{
					// Passes when both ValidFrom and ValidTo of the certificate are at or before
					// FValidFrom. Example: with FValidFrom at day 100, a certificate valid from
					// day 10 to day 90 passes.
					case 1:
					{
						if ((Cert.getValidFrom().compareTo(FValidFrom) > 0) || (Cert.getValidTo().compareTo(FValidFrom) > 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Passes when FValidFrom lies inside the certificate's period, ends included.
					// Example: period day 1 to day 365 with FValidFrom at day 100 passes.
					case 5:
					{
						if ((Cert.getValidFrom().compareTo(FValidFrom) > 0) || (Cert.getValidTo().compareTo(FValidFrom) < 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Passes when the certificate starts at or after FValidFrom and ends at or
					// after FValidTo.
					case 6:
					{
						if ((Cert.getValidFrom().compareTo(FValidFrom) < 0) || (Cert.getValidTo().compareTo(FValidTo) < 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Passes when the certificate's whole period lies within FValidFrom to
					// FValidTo, ends included.
					case 4:
					{
						if ((Cert.getValidFrom().compareTo(FValidFrom) < 0) || (Cert.getValidTo().compareTo(FValidTo) > 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Passes when the certificate's period covers the whole range FValidFrom to
					// FValidTo.
					case 7:
					{
						if ((Cert.getValidFrom().compareTo(FValidFrom) > 0) || (Cert.getValidTo().compareTo(FValidTo) < 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Fails when the certificate's period overlaps the open range between
					// FValidFrom and FValidTo; a period that only touches an end passes.
					case 3:
					{
						if ((Cert.getValidTo().compareTo(FValidFrom) > 0) && (Cert.getValidFrom().compareTo(FValidTo) < 0))
							matches = false;
						else
							matches = true;
						break;
					}
					// Passes when both ValidFrom and ValidTo of the certificate are at or after
					// FValidTo.
					case 2:
					{
						if ((Cert.getValidFrom().compareTo(FValidTo) < 0) || (Cert.getValidTo().compareTo(FValidTo) < 0))
							matches = false;
						else
							matches = true;
						break;
					}
					default:
						matches = true;
						break;
				}
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 8) == 8)
			{
				if (Cert.getPublicKeyAlgorithm() != FPublicKeyAlgorithm)
					matches = false;
				else
					matches = true;
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x10) == 0x10)
			{
				if (Cert.getSignatureAlgorithm() != FSignatureAlgorithm)
					matches = false;
				else
					matches = true;
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x20) == 0x20)
			{
				switch (FKeySizeLookupOption.fpcOrdinal())
				{
					case 0:
					{
						// Passes when the key size is at most FPublicKeySizeMin. Example: with
						// 2048, a 1024-bit key passes and a 4096-bit key fails.
						if (Cert.getPublicKeySize() > FPublicKeySizeMin)
							matches = false;
						else
							matches = true;
						break;
					}
					case 1:
					{
						// Passes when the key size is at least FPublicKeySizeMax.
						if (Cert.getPublicKeySize() < FPublicKeySizeMax)
							matches = false;
						else
							matches = true;
						break;
					}
					case 2:
					{
						// Inclusive range: with min 1024 and max 4096, sizes 1024 through 4096
						// pass.
						if (((Cert.getPublicKeySize() > FPublicKeySizeMax) || (Cert.getPublicKeySize() < FPublicKeySizeMin)))
							matches = false;
						else
							matches = true;
						break;
					}
					default:
						matches = false;
						break;
				}
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x40) == 0x40)
			{
				// Included bit 1 marks the authority key identifier extension as present; without
				// it the test fails and the extension is not read.
				if ((Cert.getExtensions().getIncluded() & 1) == 1)
				{
					matches = SBUtils.compareContent(FAuthorityKeyIdentifier, Cert.getExtensions().getAuthorityKeyIdentifier().getKeyIdentifier());
				}
				else
					matches = false;
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x80) == 0x80)
			{
				// Included bit 2 plays the same role for the subject key identifier.
				if ((Cert.getExtensions().getIncluded() & 2) == 2)
				{
					matches = SBUtils.compareContent(FSubjectKeyIdentifier, Cert.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
				}
				else
					matches = false;
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x100) == 0x100)
			{
				if ((short)(FKeyUsageLookupOptions & 1) != 1)
				{
					// Any-of mode: one requested usage found in the certificate's key usage
					// extension is enough.
					if (
						(((Cert.getExtensions().getIncluded() & 4) == 4) &&
						(((FKeyUsage & 1) == 1) && Cert.getExtensions().getKeyUsage().getDigitalSignature())) || 
						(((FKeyUsage & 2) == 2) && Cert.getExtensions().getKeyUsage().getNonRepudiation()) || 
						(((FKeyUsage & 4) == 4) && Cert.getExtensions().getKeyUsage().getKeyEncipherment()) || 
						(((FKeyUsage & 8) == 8) && Cert.getExtensions().getKeyUsage().getDataEncipherment()) || 
						(((FKeyUsage & 0x10) == 0x10) && Cert.getExtensions().getKeyUsage().getKeyAgreement()) || 
						(((FKeyUsage & 0x20) == 0x20) && Cert.getExtensions().getKeyUsage().getKeyCertSign()) || 
						(((FKeyUsage & 0x40) == 0x40) && Cert.getExtensions().getKeyUsage().getCRLSign()) || 
						(((FKeyUsage & 0x80) == 0x80) && Cert.getExtensions().getKeyUsage().getEncipherOnly()) || 
						(((FKeyUsage & 0x100) == 0x100) && Cert.getExtensions().getKeyUsage().getDecipherOnly()))
						matches = true;
					else
						matches = false;
				}
				else
				{
					// All-of mode: included bit 4 must be set and each requested usage must be
					// present. Example: FKeyUsage 5 needs both digital signature and key
					// encipherment. FKeyUsage 0 passes whenever the extension is present.
					if (
						(((Cert.getExtensions().getIncluded() & 4) == 4) &&
						(((FKeyUsage & 1) != 1) || Cert.getExtensions().getKeyUsage().getDigitalSignature())) && 
						(((FKeyUsage & 2) != 2) || Cert.getExtensions().getKeyUsage().getNonRepudiation()) && 
						(((FKeyUsage & 4) != 4) || Cert.getExtensions().getKeyUsage().getKeyEncipherment()) && 
						(((FKeyUsage & 8) != 8) || Cert.getExtensions().getKeyUsage().getDataEncipherment()) && 
						(((FKeyUsage & 0x10) != 0x10) || Cert.getExtensions().getKeyUsage().getKeyAgreement()) && 
						(((FKeyUsage & 0x20) != 0x20) || Cert.getExtensions().getKeyUsage().getKeyCertSign()) && 
						(((FKeyUsage & 0x40) != 0x40) || Cert.getExtensions().getKeyUsage().getCRLSign()) &&
						(((FKeyUsage & 0x80) != 0x80) || Cert.getExtensions().getKeyUsage().getEncipherOnly()) && 
						(((FKeyUsage & 0x100) != 0x100) || Cert.getExtensions().getKeyUsage().getDecipherOnly()))
						matches = true;
					else
						matches = false;
				}
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x200) == 0x200)
			{
				matches = false;
				TElByteArrayList Arr = new TElByteArrayList();
				// First source: email attribute values in the subject RDN, compared byte-wise with
				// the bytes of each wanted address.
				Cert.getSubjectRDN().getValuesByOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL), Arr);
				int arrLast = (int)(Arr.getCount()) - 1;
				for (int a = 0; a <= arrLast; a++)
				{
					int emailLast = (int)(FEmailAddresses.getCount()) - 1;
					for (int e = 0; e <= emailLast; e++)
					{
						if (SBUtils.compareMem(SBUtils.bytesOfString(FEmailAddresses.getString(e)), Arr.getItem(a)))
						{
							matches = true;
							// This break leaves only the inner loop; matches stays true for the
							// rest of the outer loop.
							break;
						}
					}
				}
				if (!matches)
				{
					// Second source, used only when the first found nothing and included bit 0x40
					// is set: RFC 822 names of the subject alternative name. Empty names are
					// skipped, and compareStr returning 0 counts as equal.
					if ((Cert.getExtensions().getIncluded() & 0x40) == 0x40)
					{
						int altLast = (int)(Cert.getExtensions().getSubjectAlternativeName().getContent().getCount()) - 1;
						for (int a = 0; a <= altLast; a++)
						{
							String rfc822Name = Cert.getExtensions().getSubjectAlternativeName().getContent().getName(a).getRFC822Name();
							if ((rfc822Name == null ? 0 : rfc822Name.length()) > 0)
							{
								int emailLast = (int)(FEmailAddresses.getCount()) - 1;
								for (int e = 0; e <= emailLast; e++)
								{
									if (SBUtils.compareStr(Cert.getExtensions().getSubjectAlternativeName().getContent().getName(a).getRFC822Name(), FEmailAddresses.getString(e)) == 0)
									{
										matches = true;
										break;
									}
								}
								if (matches)
									break;
							}
						}
					}
				}
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x400) == 0x400)
			{
				matches = SBX509.serialNumberCorresponds(Cert, FSerialNumber);
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			byte[] Buf;
			int dwSize;
			// Hashes the public key blob with FPublicKeyHashAlgorithm and compares the digest with
			// FPublicKeyHash. Any exception is swallowed, and Buf keeps whatever it last held,
			// which is an empty array if creating the hash object failed.
			if ((FCriteria & 0x800) == 0x800)
			{
				Buf = SBUtils.emptyArray();
				try
				{
					final TElHashFunction HashFunc = new TElHashFunction(FPublicKeyHashAlgorithm, (TElCustomCryptoProvider)null);
					int Size = 0;
					try
					{
						// first call obtains the required size, second one fills the buffer
						byte[][] bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;int[] sizeHolder = new int[]{Size};
						// Called twice: the first call reports the needed size, setLength sizes
						// the buffer, and the second call fills it.
						Cert.getPublicKeyBlob(bufHolder, sizeHolder);Buf = bufHolder[0];Size = sizeHolder[0];
						bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;SBUtils.setLength(bufHolder,Size);Buf = bufHolder[0];
						bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;sizeHolder = new int[]{Size};
						Cert.getPublicKeyBlob(bufHolder, sizeHolder);Buf = bufHolder[0];Size = sizeHolder[0];
						HashFunc.update(Buf, 0, Size);
						Buf = HashFunc.finish();
					}
					finally
					{
						// Runs in finally so the hash object is released even when reading the
						// blob or hashing throws.
						Object[] tempVar4 = new Object[]{HashFunc};
						SBUtils.freeAndNil(tempVar4);
						final TElHashFunction tempObj4 = (TElHashFunction)tempVar4[0];
					}
				}
				catch (Throwable __exception)
				{
				}
				matches = SBUtils.compareContent(Buf, FPublicKeyHash);
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if ((FCriteria & 0x1000) == 0x1000)
			{
				// Same two-call pattern, but on the whole encoded certificate from saveToBuffer,
				// hashed with FCertificateHashAlgorithm and compared with FCertificateHash.
				Buf = SBUtils.emptyArray();
				try
				{
					TElHashFunction HashFunc = new TElHashFunction(FCertificateHashAlgorithm, (TElCustomCryptoProvider)null);
					dwSize = 0;
					try
					{
						// first call obtains the required size, second one fills the buffer
						byte[][] bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;int[] sizeHolder = new int[]{dwSize};
						Cert.saveToBuffer(bufHolder, sizeHolder);Buf = bufHolder[0];dwSize = sizeHolder[0];
						bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;SBUtils.setLength(bufHolder,dwSize);Buf = bufHolder[0];
						bufHolder = new byte[1][];system.fpc_initialize_array_dynarr(bufHolder,0);bufHolder[0] = Buf;sizeHolder = new int[]{dwSize};
						Cert.saveToBuffer(bufHolder, sizeHolder);Buf = bufHolder[0];dwSize = sizeHolder[0];
						HashFunc.update(Buf, 0, dwSize);
						Buf = HashFunc.finish();
					}
					finally
					{
						Object[] tempVar5 = new Object[]{HashFunc};
						SBUtils.freeAndNil(tempVar5);
						final TElHashFunction tempObj5 = (TElHashFunction)tempVar5[0];
					}
				}
				catch (Throwable e)
				{} // ignore errors, treat this case as not corresponding
				matches = SBUtils.compareContent(Buf, FCertificateHash);
				if (!matches && ((short)(FOptions & 2) == 2))
					continue;
				if (((MatchOne) || (matches)))
					MatchOne = true;
				else
					MatchOne = false;
			}
			if (MatchOne)
			{
				// Index was already advanced past this certificate, so one is subtracted.
				result = Index - 1;
				break;
			}
		}
		// -1 when the storage end is reached without a match. FLastIndex then holds the last
		// index, so later calls also return -1 until setCriteria resets it.
		return result;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	static { fpc_init_typed_consts_helper(); }

	/**
	 * AOwner is not stored; the instance state comes from the field initializers alone.
	 */
	public TElCertificateLookup(TObject AOwner)
	{
		super();
	}

	public byte[] getAuthorityKeyIdentifier()
	{
		return FAuthorityKeyIdentifier;
	}

	public byte[] getCertificateHash()
	{
		return FCertificateHash;
	}

	public int getCertificateHashAlgorithm()
	{
		return FCertificateHashAlgorithm;
	}

	public int getCriteria()
	{
		return FCriteria;
	}

	public short getDateLookupOptions()
	{
		return FDateLookupOptions;
	}

	public TElStringList getEmailAddresses()
	{
		// Returns the live list, so adding addresses through it changes what findNext searches
		// for.
		return FEmailAddresses;
	}

	public TElRelativeDistinguishedName getIssuerRDN()
	{
		// Returns the owned RDN object; filling it sets the issuer criterion, as there is no
		// setter.
		return FIssuerRDN;
	}

	public TSBKeySizeLookupOption getKeySizeLookupOption()
	{
		return FKeySizeLookupOption;
	}

	public int getKeyUsage()
	{
		return FKeyUsage;
	}

	public short getKeyUsageLookupOptions()
	{
		return FKeyUsageLookupOptions;
	}

	public short getOptions()
	{
		return FOptions;
	}

	public int getPublicKeyAlgorithm()
	{
		return FPublicKeyAlgorithm;
	}

	public byte[] getPublicKeyHash()
	{
		return FPublicKeyHash;
	}

	public int getPublicKeyHashAlgorithm()
	{
		return FPublicKeyHashAlgorithm;
	}

	public int getPublicKeySizeMax()
	{
		return FPublicKeySizeMax;
	}

	public int getPublicKeySizeMin()
	{
		return FPublicKeySizeMin;
	}

	public byte[] getSerialNumber()
	{
		return FSerialNumber;
	}

	public int getSignatureAlgorithm()
	{
		return FSignatureAlgorithm;
	}

	public byte[] getSubjectKeyIdentifier()
	{
		return FSubjectKeyIdentifier;
	}

	public TElRelativeDistinguishedName getSubjectRDN()
	{
		return FSubjectRDN;
	}

	public Date getValidFrom()
	{
		return FValidFrom;
	}

	public Date getValidTo()
	{
		return FValidTo;
	}

	public void setCertificateHashAlgorithm(int value)
	{
		FCertificateHashAlgorithm = value;
	}

	public void setDateLookupOptions(short value)
	{
		FDateLookupOptions = value;
	}

	public void setKeySizeLookupOption(TSBKeySizeLookupOption value)
	{
		FKeySizeLookupOption = value;
	}

	public void setKeyUsage(int value)
	{
		FKeyUsage = value;
	}

	public void setKeyUsageLookupOptions(short value)
	{
		FKeyUsageLookupOptions = value;
	}

	public void setOptions(short value)
	{
		FOptions = value;
	}

	public void setPublicKeyAlgorithm(int value)
	{
		FPublicKeyAlgorithm = value;
	}

	public void setPublicKeyHashAlgorithm(int value)
	{
		FPublicKeyHashAlgorithm = value;
	}

	public void setPublicKeySizeMax(int value)
	{
		FPublicKeySizeMax = value;
	}

	public void setPublicKeySizeMin(int value)
	{
		FPublicKeySizeMin = value;
	}

	public void setSignatureAlgorithm(int value)
	{
		FSignatureAlgorithm = value;
	}

	public void setValidFrom(Date value)
	{
		FValidFrom = value;
	}

	public void setValidTo(Date value)
	{
		FValidTo = value;
	}

	/**
	 * Delegates with a null owner.
	 */
	public TElCertificateLookup()
	{
		this(null);
	}
}
