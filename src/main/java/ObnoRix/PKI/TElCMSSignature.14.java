package ObnoRix.PKI;
import ObnoRix.Base.IElPKCS7SignedDataCommon;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.SBX509;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElByteArrayList;
import ObnoRix.Base.TElCertificateLookup;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBCMSCertificateNeededEvent;

import org.freepascal.rtl.TObject;

public class TElCMSSignature extends TObject
{

	protected int FSigningOptions;
	protected TElPKCS7Signer FPKCS7Signer;
	protected TObject FSubject;
	protected TElCustomCertStorage FInternalCertStorage;

	protected final IElPKCS7SignedDataCommon getSignedData()
	{
		IElPKCS7SignedDataCommon result;
		TObject Elem;
		result = null;
		Elem = FSubject;
		// Walks down through nested signatures to the root. A timestamp or unknown element ends
		// the walk with a null result, as does a root message with no FMessage.
		while (Elem instanceof TElCMSSignature)
			Elem = ((TElCMSSignature)Elem).FSubject;

		if (Elem instanceof TElSignedAndEnvelopedCMSMessage)
		{
			if (((TElSignedAndEnvelopedCMSMessage)Elem).FMessage != null)
				result = ((TElSignedAndEnvelopedCMSMessage)Elem).FMessage.getSignedAndEnvelopedData();
		} else if (Elem instanceof TElSignedCMSMessage)
		{
			if (((TElSignedCMSMessage)Elem).FMessage != null)
				result = ((TElSignedCMSMessage)Elem).FMessage.getSignedData();
		}
		return result;
	}

	protected final TElSignedCMSMessage getMessage() throws EElCMSError
	{
		TElSignedCMSMessage result;
		TObject Elem;

		Elem = FSubject;
		// Unlike getSignedData, this walk also passes through timestamps. It throws when the chain
		// ends in anything else, including a null FSubject.
		while (true)
		{
			if (Elem instanceof TElCMSSignature)
				Elem = ((TElCMSSignature)Elem).FSubject;
			else if (Elem instanceof TElSignedCMSMessage ||
				Elem instanceof TElSignedAndEnvelopedCMSMessage)
			{
				break;
			}
			else if (Elem instanceof TElCMSTimestamp)
				Elem = ((TElCMSTimestamp)Elem).FSubject;
			else
				throw new EElCMSError("Unknown element in signature chain");
		}

		result = (TElSignedCMSMessage)Elem;
		return result;
	}

	protected final void adjustIssuerFields(TElX509Certificate Cert)
	{
		// Version 1 goes with the issuer-and-serial-number signer identifier set below.
		FPKCS7Signer.setVersion(1);
		FPKCS7Signer.getIssuer().setSerialNumber(
			SBX509.getOriginalSerialNumber(Cert));
		FPKCS7Signer.getIssuer().getIssuer().setCount(
			Cert.getIssuerRDN().getCount());
		for (int i =0; i< Cert.getIssuerRDN().getCount(); i++)
		{
			// Values and OIDs are copied with cloneArray, so the signer does not share arrays with
			// Cert.
			FPKCS7Signer.getIssuer().getIssuer().setValue(
				i, SBUtils.cloneArray(Cert.getIssuerRDN().getValue(i)));
			FPKCS7Signer.getIssuer().getIssuer().setOID(i, 
				SBUtils.cloneArray(Cert.getIssuerRDN().getOID(i)));
			FPKCS7Signer.getIssuer().getIssuer().setTag(i, 
				(byte)(Cert.getIssuerRDN().getTag(i) & 0xff));
			FPKCS7Signer.getIssuer().getIssuer().setGroup(i, 
				Cert.getIssuerRDN().getGroup(i));
		}
	}

	static class SignatureAdjustFrame
	{
		public int OldCount;
		public TElCMSSignature signature;
	}

	public static final void addAttribute(SignatureAdjustFrame frame, byte[] OID, 
		byte[] Value)
	{
		// Appends one new attribute at the end and leaves its index in frame.OldCount; every call
		// grows the list by exactly one.
		frame.OldCount = frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(frame.OldCount + 1);

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(frame.OldCount, OID);

		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(frame.OldCount).add(
			Value);
	}

	public static final void addAttributes(SignatureAdjustFrame frame, byte[] OID, 
		TElByteArrayList Values)
	{

		frame.OldCount = frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(frame.OldCount + 1);
		frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(frame.OldCount, OID);

		// An empty list still adds the attribute, with no values.
		for (int i =0; i<= Values.getCount() - 1; i++)
		{
			frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(frame.OldCount).add(Values.getItem(i));
		}
	}

	public static final void addContentType(SignatureAdjustFrame frame)
	{
		byte[] AttrVal;

		if ((frame.signature.getSigningOptions() & SBCMS.csoInsertContentType) == SBCMS.csoInsertContentType)
		{
			// A null or empty FContentType falls back to the PKCS#7 data OID.
			if (((frame.signature.FContentType != null ? frame.signature.FContentType.length : 0)) <= 0)
				AttrVal = SBASN1.writeOID(TByteArrayConst.assign(SBPKCS7.SB_OID_PKCS7_DATA));
			else
				AttrVal = SBASN1.writeOID(frame.signature.FContentType);

			addAttribute(frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TYPE), AttrVal);
		}
	}

	protected final void adjustAttributes() throws EElCMSError
	{
		SignatureAdjustFrame Frame = new SignatureAdjustFrame();
		Frame.signature = this;

		Frame.OldCount = 0;
		// The signed attributes are rebuilt from scratch on every call, so nothing from an earlier
		// run survives.
		Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(0);

		if ((Frame.signature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) == SBCMS.csoImzagerMIMCompatibility)
			addContentType(Frame);

		byte[] AttrVal;

		if ((Frame.signature.getSigningOptions() & SBCMS.csoInsertSigningTime) == SBCMS.csoInsertSigningTime)
		{
			// UTCTime only for 1950..2049 (OLE dates 18264..54789), GeneralizedTime otherwise
			if ((((Frame.signature.getSigningOptions() & SBCMS.csoUseGeneralizedTimeFormat) != SBCMS.csoUseGeneralizedTimeFormat)) &&
				(Frame.signature.getSigningTime().compareTo(SBUtils.dateTimeFromOADate(18264.0)) >= 0) &&
				(Frame.signature.getSigningTime().compareTo(SBUtils.dateTimeFromOADate(54789.0)) < 0))
			{
				AttrVal = SBASN1.writeUTCTime(SBUtils.dateTimeToUTCTime(Frame.signature.FSigningTime, false));
			}
			else
			{
				// tag 24 is ASN.1 GeneralizedTime
				AttrVal = SBASN1.writePrimitive((byte) 24, SBUtils.bytesOfString(SBUtils.dateTimeToGeneralizedTime(Frame.signature.FSigningTime)));
			}
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_TIME), AttrVal);
		}



		if ((Frame.signature.getSigningOptions() & SBCMS.csoImzagerMIMCompatibility) != SBCMS.csoImzagerMIMCompatibility)
			addContentType(Frame);

		if (Frame.signature.FSigningCertificate.getIncluded())
		{
			AttrVal = Frame.signature.FSigningCertificate.getValue();

			// Only ordinals 0 and 2 add an attribute; any other type adds nothing even when
			// Included is set.
			switch (Frame.signature.FSigningCertificate.getSigningCertificateType().fpcOrdinal())
			{
				case 0:
					{
						addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATE), AttrVal);
						break;
					}
				case 2:
					{
						addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNING_CERTIFICATEV2), AttrVal);
						break;
					}
			}
		}

		if (Frame.signature.FContentHints.getIncluded())
		{
			AttrVal = Frame.signature.FContentHints.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_HINTS), AttrVal);
		}

		// The identifier is added only when non-empty, wrapped as an OCTET STRING.
		if (((Frame.signature.FContentIdentifier != null ? Frame.signature.FContentIdentifier.length : 0)) > 0)
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_IDENTIFIER), SBASN1.writeOctetString(Frame.signature.FContentIdentifier));

		if (Frame.signature.FContentReference.getIncluded())
		{
			AttrVal = Frame.signature.FContentReference.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_REFERENCE), AttrVal);
		}

		if (Frame.signature.FSignaturePolicy.getIncluded())
		{
			AttrVal = Frame.signature.FSignaturePolicy.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNATURE_POLICY), AttrVal);
		}
		if (Frame.signature.FCommitmentTypeIndication.getIncluded())
		{
			TElByteArrayList Lst;
			Lst = new TElByteArrayList();
			try
			{
				Frame.signature.FCommitmentTypeIndication.getValues(Lst);
				addAttributes(Frame, TByteArrayConst.assign(SBConstants.SB_OID_COMMITMENT_TYPE), Lst);
			} finally
			{
				Object[] tempVar4 = new Object[1];
				tempVar4[0] = Lst;
				SBUtils.freeAndNil(tempVar4);
				Lst = (TElByteArrayList)tempVar4[0];
			}
		}

		if (Frame.signature.FSignerLocation.getIncluded())
		{
			AttrVal = Frame.signature.FSignerLocation.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_LOCATION), AttrVal);
		}

		if (Frame.signature.FSignerAttributes.getIncluded())
		{
			AttrVal = Frame.signature.FSignerAttributes.getValue();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_SIGNER_ATTRIBUTES), AttrVal);
		}

		for (int i = 0; i < Frame.signature.getContentTimestampCount(); i++)
		{
			// beforeSave must run before save so the saved bytes reflect the timestamp's current
			// state.
			Frame.signature.getContentTimestamp(i).beforeSave();
			AttrVal = Frame.signature.getContentTimestamp(i).save();
			addAttribute(Frame, TByteArrayConst.assign(SBConstants.SB_OID_CONTENT_TIMESTAMP), AttrVal);
		}

		Frame.OldCount = Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getCount();
		// Custom attributes always come after the built-in ones; each target value list is cleared
		// before copying.
		Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setCount(Frame.signature.FCustomSignedAttributes.getCount() + Frame.OldCount);
		for (int i = 0; i < Frame.signature.FCustomSignedAttributes.getCount(); i++)
		{
			Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().setAttribute(Frame.OldCount + i, Frame.signature.FCustomSignedAttributes.getAttribute(i));
			Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(Frame.OldCount + i).clear();
			for (int j = 0; j < Frame.signature.FCustomSignedAttributes.getValue(i).getCount(); j++)
			{
				Frame.signature.FPKCS7Signer.getAuthenticatedAttributes().getValue(Frame.OldCount + i).add(Frame.signature.FCustomSignedAttributes.getValue(i).getItem(j));
			}
		}

		// Runs once, after every attribute has been placed.
		Frame.signature.FPKCS7Signer.recalculateAuthenticatedAttributes(true);
		Frame.OldCount = Frame.signature.FPKCS7Signer.getUnauthenticatedAttributes().getCount();
	}

	protected static class CertSearchFrame
	{
		public TElCMSSignature signature;
	}

	public static final TElX509Certificate findCertInStorage(CertSearchFrame frame, TElCustomCertStorage St)
	{
		TElX509Certificate result = null;
		TElCertificateLookup Lookup;
		int Index;

		// A null storage yields null. Otherwise the first matching certificate is returned.
		if (St != null)
		{
			Lookup = new TElCertificateLookup(null);
			try
			{
				Lookup.setOptions((short) 2);

				if ((SBCMS.csoCompareRDNAsStrings & frame.signature.FSigningOptions) == SBCMS.csoCompareRDNAsStrings)
				{
					// Adds the RDN-as-strings flag on top of the base options when
					// csoCompareRDNAsStrings is set.
					Lookup.setOptions((short)(Lookup.getOptions() | 4));
				}

				if (frame.signature.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() == 0)
				{
					// search by issuer and serial number
					Lookup.getIssuerRDN().assign(frame.signature.FPKCS7Signer.getIssuer().getIssuer());
					Lookup.setSerialNumber(frame.signature.FPKCS7Signer.getIssuer().getSerialNumber());
					Lookup.setCriteria(1025);
				}
				else
				{
					// search by subject key identifier
					Lookup.setCriteria(128);
					Lookup.setSubjectKeyIdentifier(frame.signature.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}

				Index = St.findFirst(Lookup);
				if (Index >= 0)
					result = St.getCertificate(Index);
			} finally
			{
				Object[] tempVar16 = new Object[1];
				tempVar16[0] = Lookup;
				SBUtils.freeAndNil(tempVar16);
				Lookup = (TElCertificateLookup)tempVar16[0];
			}
		}
		return result;
	}

	protected final TElX509Certificate findSigningCertificate(TSBCMSCertificateNeededEvent event
		)
	{
		TElX509Certificate result = null;
		TObject Elem;
		TElCertificateLookup EvLookup;
		CertSearchFrame frame = new CertSearchFrame();

		TSBCMSCertificateNeededEvent CertNeededHandler = new TSBCMSCertificateNeededEvent();
		// Works on a deep copy of the event, so the handler invoked later is the one passed in.
		event.fpcDeepCopy(CertNeededHandler);

		frame.signature = this;

		Elem = frame.signature;
		// Search order: each signature's certificate values, then this signature's internal
		// storage; timestamp certificates; and finally the root message's certificates, then its
		// storage. Reaching a signed message, or an element of an unknown type, always ends the
		// walk.
		while (true)
		{
			if (Elem instanceof TElCMSSignature)
			{
				result = findCertInStorage(frame, ((TElCMSSignature)Elem).getCertificateValues());
				if (result == null)
				{
					if (frame.signature.FInternalCertStorage != null)
					{
						result = findCertInStorage(frame, frame.signature.FInternalCertStorage);
						if (result != null)
							break;
					}
					Elem = ((TElCMSSignature)Elem).FSubject;
				}
				else
					break;
			}
			else if (Elem instanceof TElSignedCMSMessage)
			{
				result = findCertInStorage(frame, ((TElSignedCMSMessage)Elem).getCertificates());
				if (result == null)
				{
					result = findCertInStorage(frame, ((TElSignedCMSMessage)Elem).getCertStorage());
				}
				break;
			}
			else if (Elem instanceof TElCMSTimestamp)
			{
				result = findCertInStorage(frame, ((TElCMSTimestamp)Elem).getCertificates());
				if (result == null)
					Elem = ((TElCMSTimestamp)Elem).FSubject;
				else
					break;
			}
			else
				break;
		}

		// The event is asked only when nothing was found and a handler is assigned. Its answer is
		// returned as is, and may be null.
		if (result == null && CertNeededHandler.method.code != null)
		{
			EvLookup = new TElCertificateLookup(null);
			try
			{
				EvLookup.setOptions((short) 2);
				// The lookup mirrors findCertInStorage so the handler sees the same search keys.
				if (frame.signature.FPKCS7Signer.getIssuer().getIssuerType().fpcOrdinal() == 0)
				{
					EvLookup.setCriteria(1025);
					EvLookup.getIssuerRDN().assign(frame.signature.FPKCS7Signer.getIssuer().getIssuer());
					EvLookup.setSerialNumber(frame.signature.FPKCS7Signer.getIssuer().getSerialNumber());
				}
				else
				{
					EvLookup.setCriteria(128);
					EvLookup.setSubjectKeyIdentifier(frame.signature.FPKCS7Signer.getIssuer().getSubjectKeyIdentifier());
				}
				result = CertNeededHandler.invoke(frame.signature, EvLookup);
			} finally
			{
				Object[] tempVar22 = new Object[1];
				tempVar22[0] = EvLookup;
				SBUtils.freeAndNil(tempVar22);
				EvLookup = (TElCertificateLookup)tempVar22[0];
			}
		}

		return result;
	}
}
