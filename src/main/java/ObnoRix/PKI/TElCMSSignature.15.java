package ObnoRix.PKI;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBGeneralName;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject 
{
	protected TElPKCS7Signer FPKCS7Signer;
	protected TElCMSSigningCertificate FSigningCertificate;
	protected TElCMSCertificateRefs FCertificateRefs;
	protected TElCustomCertStorage FCertificateValues;
	protected TElCMSRevocationRefs FRevocationRefs;
	protected TElPKCS7Attributes FCustomUnsignedAttributes;
	protected TElCMSRevocationValues FRevocationValues;
	protected int FFingerprintAlgorithm;
	protected boolean FPreserveUnsignedAttributes;
	protected int FSigningOptions;

	protected final void saveUnsignedAttributes(TElPKCS7Attributes Attrs) throws EElCMSError
	{
		int i = 0;
		int j = 0;
		int CurrCount = 0;
		byte[] CSValue;
		Attrs.setCount(FCustomUnsignedAttributes.getCount());
		for (i = 0; i < (FCustomUnsignedAttributes.getCount()); i++)
		{
			Attrs.setAttribute(i, FCustomUnsignedAttributes.getAttribute(i));
			// The value list is cleared before copying, so values left in a reused slot are not
			// duplicated.
			Attrs.getValue(i).clear();
			for (j = 0; j < (FCustomUnsignedAttributes.getValue(i).getCount()); j++)
			{
				Attrs.getValue(i).add(FCustomUnsignedAttributes.getValue(i).getItem(j));
			}
		}
		
		CurrCount = Attrs.getCount();
		for (i = 0; i < (getCountersignatureCount()); i++)
		{
			getCountersignature(i).beforeSave();
			CSValue = getCountersignature(i).save();
			// Each extra attribute grows the list by one slot, sets the OID and adds a single
			// value.
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_COUNTER_SIGNATURE));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		
		for (i = 0; i < (getTimestampCount()); i++)
		{
			getTimestamp(i).beforeSave();
			CSValue = getTimestamp(i).save();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_TIMESTAMP_TOKEN));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		
		if (FCertificateRefs.getIncluded() && (FCertificateRefs.getCertIDCount() > 0))
		{
			CSValue = FCertificateRefs.getValue();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_REFS));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FRevocationRefs.getIncluded() && (FRevocationRefs.getRefCount() > 0))
		{
			// These settings are written into FRevocationRefs and stay set after this save.
			if (SBCMS.csoDigitPADSSCompatibility == (FSigningOptions & SBCMS.csoDigitPADSSCompatibility))
			{		
				FRevocationRefs.setAddASN1ExplicitTagsForEmptyRecords(true);
				FRevocationRefs.setWriteMode(TSBCMSRevocationRefsWriteMode.rrwmWriteOCSPIfPresent);
			}
			
			CSValue = FRevocationRefs.getValue();
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_REFS));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FCertificateValues.getCount() > 0)
		{
			CSValue = saveCertValuesAttribute(FCertificateValues);
			Attrs.setCount(CurrCount + 1);
			Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTIFICATE_VALUES));
			Attrs.getValue(CurrCount).add(CSValue);
			CurrCount++;
		}
		if (FRevocationValues.getIncluded())
		{
			// The attribute is written only if there is at least one CRL, OCSP response or other
			// revocation entry. A null FOtherRevType counts as empty.
			if ((FRevocationValues.getCRLCount() > 0) || (FRevocationValues.getOCSPResponseCount() > 0)
			    || (FRevocationValues.FOtherRevType != null ? FRevocationValues.FOtherRevType.length : 0) > 0)
			{
				CSValue = FRevocationValues.getValue();
				Attrs.setCount(CurrCount + 1);
				Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_REVOCATION_VALUES));
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		for (i = 0; i < (getValidationTimestampCount()); i++)
		{
			// timestamp type ordinal in 1..2
			if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 1 ^ 0x80000000) < -2147483646)
			{
				getValidationTimestamp(i).beforeSave();
				CSValue = getValidationTimestamp(i).save();
				Attrs.setCount(CurrCount + 1);
				// Ordinal 2 maps to the cert/CRL timestamp OID, and ordinal 1 maps to the ESC
				// timestamp OID.
				if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 1)
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_CERTCRLTIMESTAMP));
				}
				else
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ESCTIMESTAMP));
				}
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		for (i = 0; i < (getValidationTimestampCount()); i++)
		{
			// timestamp type ordinal in 3..5
			if ((getValidationTimestamp(i).getTimestampType().fpcOrdinal() - 3 ^ 0x80000000) < -2147483645)
			{
				// Sorting happens before each archive timestamp's beforeSave and save, so all
				// attributes added so far are already in sorted order when that timestamp is
				// produced. Setting csoIgnoreDERReqInArchiveTimestamps skips this.
				if (0 == (getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps))
					Attrs.sortLexicographically();
				getValidationTimestamp(i).beforeSave();
				CSValue = getValidationTimestamp(i).save();
				Attrs.setCount(CurrCount + 1);
				if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 3)
				{
					Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP));
				}
				else
				{
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4)
					{
						Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
					}
					else
					{
						Attrs.setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
					}
				}
				Attrs.getValue(CurrCount).add(CSValue);
				CurrCount++;
			}
		}
		
		// The final sort is skipped if either compatibility flag is set, which leaves the
		// attributes in insertion order.
		if (((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps))
			Attrs.sortLexicographically();
	}
	
	protected final void beforeSave() throws EElCMSError
	{
		// Without preservation, the whole unsigned attribute set is rebuilt from this object's
		// state on every save.
		if (FPreserveUnsignedAttributes == false)
		{
			saveUnsignedAttributes(FPKCS7Signer.getUnauthenticatedAttributes());
		}
		else
		{
			if ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps)
			{
				// This sort runs before the new archive timestamps are appended. They stay at the
				// end unsorted, because the sort below applies only when attributes are not
				// preserved.
				FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();
			}
			for (int i = 0; i < (getValidationTimestampCount()); i++)
			{
				// In preserve mode, only archive timestamps of ordinal 4 or 5 still marked FNew
				// are appended. Clearing FNew below keeps a second save from appending them again.
				if (((getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 4) || (getValidationTimestamp(i).getTimestampType().fpcOrdinal() == 5)) && getValidationTimestamp(i).FNew)
				{
					getValidationTimestamp(i).beforeSave();
					byte[] CSValue = getValidationTimestamp(i).save();
					int CurrCount = FPKCS7Signer.getUnauthenticatedAttributes().getCount();
					FPKCS7Signer.getUnauthenticatedAttributes().setCount(CurrCount + 1);
					// Ordinal 5 maps to ARCHIVETIMESTAMP3, and ordinal 4 maps to
					// ARCHIVETIMESTAMP2.
					if (getValidationTimestamp(i).getTimestampType().fpcOrdinal() != 4)
					{
						FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP3));
					}
					else
					{
						FPKCS7Signer.getUnauthenticatedAttributes().setAttribute(CurrCount, TByteArrayConst.assign(SBConstants.SB_OID_ARCHIVETIMESTAMP2));
					}
					FPKCS7Signer.getUnauthenticatedAttributes().getValue(CurrCount).add(CSValue);
					getValidationTimestamp(i).FNew = false;
				}
			}
		}
		
		// This uses the same condition as the closing sort in saveUnsignedAttributes.
		if ((FPreserveUnsignedAttributes == false) && ((getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility) && ((getSigningOptions() & SBCMS.csoIgnoreDERReqInArchiveTimestamps) != SBCMS.csoIgnoreDERReqInArchiveTimestamps))
			FPKCS7Signer.getUnauthenticatedAttributes().sortLexicographically();

	}
	
	/**
	 * Builds a SEQUENCE (tag 0x30) that holds each certificate from FCertificateValues as
	 * already-encoded bytes.
	 */
	protected final byte[] saveCertValuesAttribute(TElCustomCertStorage Storage)
	{
		byte[] result = new byte[]{};
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			int Size = 0;
			Tag.setTagId((byte) 0x30);
			int CertField = 0;
			for (int i = 0; i < (FCertificateValues.getCount()); i++)
			{
				Size = 0;
				// first call obtains the required size, second one writes the data
				byte[][] Buffer = new byte[][]{result};
				int[] SizeRef = new int[]{Size};
				FCertificateValues.getCertificate(i).saveToBuffer(Buffer, SizeRef);
				SBUtils.setLength(Buffer, SizeRef[0]);
				FCertificateValues.getCertificate(i).saveToBuffer(Buffer, SizeRef);
				SBUtils.setLength(Buffer, SizeRef[0]);
				result = Buffer[0];
				Size = SizeRef[0];
				CertField = Tag.addField(false);
				TElASN1SimpleTag STag = (TElASN1SimpleTag) Tag.getField(CertField);
				// With the header off, the field writes the certificate's own DER bytes as they
				// are, with no second wrapping.
				STag.setWriteHeader(false);
				// The copy is needed because result serves as the buffer again on the next pass.
				STag.setContent(SBUtils.cloneArray(result));
			}
			Size = 0;
			byte[][] Buffer = new byte[][]{result};
			int[] SizeRef = new int[]{Size};
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			result = Buffer[0];
			Size = SizeRef[0];
		}
		finally
		{
			Object[] Tempobj = new Object[]{Tag};
			SBUtils.freeAndNil(Tempobj);
			Tag = (TElASN1ConstrainedTag) Tempobj[0];
		}
		return result;
	}
	
	/**
	 * Returns the encoded SignerInfo for this signature.
	 */
	protected final byte[] save()
	{
		byte[] result = new byte[]{};
		TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
		try
		{
			int Size = 0;
			SBPKCS7.saveSignerInfo(Tag, FPKCS7Signer);
			byte[][] Buffer = new byte[][]{result};
			int[] SizeRef = new int[]{Size};
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Tag.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			result = Buffer[0];
			Size = SizeRef[0];
		}
		finally
		{
			Object[] Tempobj = new Object[]{Tag};
			SBUtils.freeAndNil(Tempobj);
			Tag = (TElASN1ConstrainedTag) Tempobj[0];
		}
		return result;
	}
	
	/**
	 * Adds one cert ID per call. It holds the serial number, a hash of the full encoded
	 * certificate under FFingerprintAlgorithm, and the issuer name.
	 */
	protected final void addSigningCertificateAttribute(TElX509Certificate Cert)
	{
		int Index = 0;
		int Sz = 0;
		byte[] Buf = new byte[]{};
		byte[] Hash = new byte[]{};
		TElCMSSignerIdentifier SignerID;
		TElHashFunction HashFunc;

		try
		{
			Index = FSigningCertificate.addCertID();
			SignerID = FSigningCertificate.getCertID(Index);
			SignerID.FSerialNumber = SBX509.getOriginalSerialNumber(Cert);
			SignerID.FHash.setHashAlgorithm(FFingerprintAlgorithm);
			
			// 28929 is the SHA-1 digest algorithm identifier
			if (FFingerprintAlgorithm != 28929)
			{ 
				// A non-SHA-1 hash uses the V2 form only when csoForceSigningCertificateV2Usage is
				// set. Otherwise it uses the other-cert-ID form.
				if ((getSigningOptions() & SBCMS.csoForceSigningCertificateV2Usage) == SBCMS.csoForceSigningCertificateV2Usage)
				{
					SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertIDV2);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
				}
				else
				{
					SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitOtherCertID);
					FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctOtherSigningCertificate);
				}
			}
			else
			{
				SignerID.setSignerIdentifierType(TSBCMSSignerIdentifierType.sitESSCertID);
				FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
			}
			Sz = 0;
			// first call obtains the required size, second one writes the data
			byte[][] Buffer = new byte[][]{Buf};
			int[] SizeRef = new int[]{Sz};
			Cert.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Cert.saveToBuffer(Buffer, SizeRef);
			SBUtils.setLength(Buffer, SizeRef[0]);
			Buf = Buffer[0];
			Sz = SizeRef[0];
			
			HashFunc = new TElHashFunction(SignerID.FHash.getHashAlgorithm(), (TElCustomCryptoProvider) null);
			try
			{
				HashFunc.update(Buf, 0, Sz);
				Hash = HashFunc.finish();
			}
			finally
			{
				Object[] Tempobj = new Object[]{HashFunc};
				SBUtils.freeAndNil(Tempobj);
				HashFunc = (TElHashFunction) Tempobj[0];
			}
			SignerID.FHash.FHashValue = SBUtils.cloneArray(Hash);
			
			SignerID.FIssuer.add();
			SignerID.FIssuer.getName(0).setNameType(TSBGeneralName.gnDirectoryName);
			// Index 0 is the name added just above only if the new cert ID's issuer list was
			// empty.
			SignerID.FIssuer.getName(0).getDirectoryName().assign(Cert.getIssuerRDN());

			FSigningCertificate.setIncluded(true);
		}
		finally
		{
			// The hash and encoded certificate buffers are released even when encoding or hashing
			// fails.
			byte[][] HashRef = new byte[][]{Hash};
			SBUtils.releaseArray(HashRef);
			Hash = HashRef[0];
			byte[][] BufRef = new byte[][]{Buf};
			SBUtils.releaseArray(BufRef);
			Buf = BufRef[0];
		}
	}
}
