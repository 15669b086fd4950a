/*
 * Turns the in-memory extension properties into DER bytes. writeExtensions walks the included-bit
 * mask from the lowest bit upward and asks writeIncludedExtension to encode each set bit. It then
 * adds the stored custom extensions and puts everything in one SEQUENCE; the flag given to the
 * constructor decides whether that SEQUENCE gets the [3] wrapper. writeIncludedExtension builds
 * each extension's inner value from its property object and passes it to writeExtension, which
 * adds the OID, the critical flag and the extnValue OCTET STRING. The static helpers encode named
 * bit strings, retag elements implicitly and serialize tag trees, and every temporary list or tag
 * they create is freed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * Encodes the extensions held by a TElCertificateExtensions object as DER (RFC 5280 4.2), the
 * counterpart of TElExtensionReader. Every extension whose bit is set in getIncluded() is
 * encoded from its current properties, in bit order, followed by the custom extensions. For a
 * certificate (CertificateExtensions true) the SEQUENCE is wrapped in the explicit [3] tag of the
 * TBSCertificate; otherwise (requests, templates) the bare SEQUENCE is returned.
 */
public class TElExtensionWriter extends TObject
{
	protected TElCertificateExtensions FCertificateExtensions;
	/**
	 * Fixed for the writer's lifetime, because no setter exists for it.
	 */
	protected boolean FCertificateExtensionsMode;
	/**
	 * Starts false, so a non-critical extension leaves out its critical BOOLEAN until the setter
	 * turns this on.
	 */
	protected boolean FSaveDefaultASN1Tags;

	public TElExtensionWriter(TElCertificateExtensions Exts, boolean CertificateExtensions)
	{
		super();
		FCertificateExtensions = Exts;
		FCertificateExtensionsMode = CertificateExtensions;
	}

	public final byte[] writeExtensions()
	{
		// Collects each encoded Extension in output order; the finally block frees it even when an
		// encoder throws.
		TElByteArrayList List = new TElByteArrayList();
		try
		{
			int Included = FCertificateExtensions.getIncluded();
			// Visits 24 single-bit masks (1, 2, 4 and so on up to 0x800000), so mask bits above
			// that are ignored and the output order follows the bit values.
			for (int Bit = 1; Bit <= 0x800000; Bit <<= 1)
			{
				if ((Included & Bit) == Bit)
				{
					byte[] Ext = writeIncludedExtension(Bit);
					// A bit with no case in writeIncludedExtension returns an empty array, and
					// that array is dropped here so it does not become an empty element.
					if ((Ext != null ? Ext.length : 0) > 0)
						List.add(Ext);
				}
			}
			for (int I = 0; I <= FCertificateExtensions.getOtherCount() - 1; I++)
			{
				TElCustomExtension Other = FCertificateExtensions.getOtherExtension(I);
				// Custom extensions go out with their stored value unchanged, after all built-in
				// ones, in list order.
				List.add(writeExtension(Other.getOID(), Other.getCritical(), Other.getValue()));
			}
			byte[] result = SBASN1.writeListSequence(List);
			if (FCertificateExtensionsMode)
				result = SBASN1.writePrimitive((byte)0xa3, result);
			return result;
		}
		finally
		{
			Object[] holder = {List};
			SBUtils.freeAndNil(holder);
		}
	}

	/**
	 * The Extension SEQUENCE of the subject key identifier, or an empty array when that extension
	 * is not included.
	 */
	public final byte[] writeExtensionSubjectKeyIdentifier()
	{
		if ((FCertificateExtensions.getIncluded() & SBX509Ext.ceSubjectKeyIdentifier) != SBX509Ext.ceSubjectKeyIdentifier)
			return SBUtils.emptyArray();
		return writeIncludedExtension(SBX509Ext.ceSubjectKeyIdentifier);
	}

	/**
	 * Encodes the one extension whose mask equals Bit. Bit must be a single SBX509Ext constant,
	 * because a combined mask matches no case and yields an empty array.
	 */
	protected final byte[] writeIncludedExtension(int Bit)
	{
		TElCertificateExtensions E = FCertificateExtensions;
		switch (Bit)
		{
			case SBX509Ext.ceAuthorityKeyIdentifier:
				// Authority key identifier, both alternative names and authority information
				// access are written from their stored encoded value, not rebuilt from properties.
				return writeCustom(E.getAuthorityKeyIdentifier());
			case SBX509Ext.ceSubjectKeyIdentifier:
				// The key identifier is encoded as an OCTET STRING, which writeExtension then
				// wraps again as extnValue.
				return writeExtension(E.getSubjectKeyIdentifier(), SBASN1.writeOctetString(E.getSubjectKeyIdentifier().getKeyIdentifier()));
			case SBX509Ext.ceKeyUsage:
			{
				TElKeyUsageExtension KU = E.getKeyUsage();
				// The array index is the KeyUsage bit number, from digitalSignature 0 to
				// decipherOnly 8. For example, digitalSignature plus keyEncipherment gives the
				// content bytes 05 A0.
				boolean[] Bits = {KU.getDigitalSignature(), KU.getNonRepudiation(), KU.getKeyEncipherment(), KU.getDataEncipherment(),
					KU.getKeyAgreement(), KU.getKeyCertSign(), KU.getCRLSign(), KU.getEncipherOnly(), KU.getDecipherOnly()};
				return writeExtension(KU, writeNamedBits(Bits));
			}
			case SBX509Ext.cePrivateKeyUsagePeriod:
			{
				TElPrivateKeyUsagePeriodExtension P = E.getPrivateKeyUsagePeriod();
				TElByteArrayList L = new TElByteArrayList();
				// Each bound is optional, and the GeneralizedTime identifier is replaced with an
				// implicit [0] or [1]. With both bounds null the value is an empty SEQUENCE.
				if (P.getNotBefore() != null)
					L.add(retag(SBASN1.writeGeneralizedTime(P.getNotBefore()), (byte)0x80));
				if (P.getNotAfter() != null)
					L.add(retag(SBASN1.writeGeneralizedTime(P.getNotAfter()), (byte)0x81));
				return writeExtension(P, sequenceAndFree(L));
			}
			case SBX509Ext.ceCertificatePolicies:
				return writeExtension(E.getCertificatePolicies(), writeCertificatePolicies(E.getCertificatePolicies()));
			case SBX509Ext.cePolicyMappings:
			{
				TElPolicyMappingsExtension PM = E.getPolicyMappings();
				TElByteArrayList L = new TElByteArrayList();
				// Each mapping becomes a SEQUENCE of the issuer domain policy OID followed by the
				// subject one; zero mappings give an empty SEQUENCE.
				for (int I = 0; I <= PM.getCount() - 1; I++)
					L.add(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(PM.getPolicy(I).getIssuerDomainPolicy()),
						SBASN1.writeOID(PM.getPolicy(I).getSubjectDomainPolicy())}));
				return writeExtension(PM, sequenceAndFree(L));
			}
			case SBX509Ext.ceSubjectAlternativeName:
				return writeCustom(E.getSubjectAlternativeName());
			case SBX509Ext.ceIssuerAlternativeName:
				return writeCustom(E.getIssuerAlternativeName());
			case SBX509Ext.ceBasicConstraints:
			{
				TElBasicConstraintsExtension BC = E.getBasicConstraints();
				TElByteArrayList L = new TElByteArrayList();
				// cA defaults to FALSE, so it is written only when true, and pathLenConstraint is
				// written only for a CA with a non-negative limit. A non-CA therefore encodes as
				// an empty SEQUENCE.
				if (BC.getCA())
				{
					L.add(SBASN1.writeBoolean(true));
					if (BC.getPathLenConstraint() >= 0)
						L.add(SBASN1.writeInteger(BC.getPathLenConstraint(), (byte)2));
				}
				return writeExtension(BC, sequenceAndFree(L));
			}
			case SBX509Ext.ceNameConstraints:
			{
				TElNameConstraintsExtension NC = E.getNameConstraints();
				TElByteArrayList L = new TElByteArrayList();
				// Each subtree list is a SEQUENCE retagged as constructed [0] for permitted or [1]
				// for excluded; an empty list is left out.
				if (NC.getPermittedCount() > 0)
				{
					byte[][] Subtrees = new byte[NC.getPermittedCount()][];
					for (int I = 0; I <= NC.getPermittedCount() - 1; I++)
						Subtrees[I] = writeSubtree(NC.getPermittedSubtree(I));
					L.add(retag(SBASN1.writeArraySequence(Subtrees), (byte)0xa0));
				}
				if (NC.getExcludedCount() > 0)
				{
					byte[][] Subtrees = new byte[NC.getExcludedCount()][];
					for (int I = 0; I <= NC.getExcludedCount() - 1; I++)
						Subtrees[I] = writeSubtree(NC.getExcludedSubtree(I));
					L.add(retag(SBASN1.writeArraySequence(Subtrees), (byte)0xa1));
				}
				return writeExtension(NC, sequenceAndFree(L));
			}
			case SBX509Ext.cePolicyConstraints:
			{
				TElPolicyConstraintsExtension PC = E.getPolicyConstraints();
				// Both fields are always written, each as an INTEGER whose identifier is set to
				// primitive [0] or [1] through writeInteger's tag argument.
				return writeExtension(PC, SBASN1.writeArraySequence(new byte[][] {SBASN1.writeInteger(PC.getRequireExplicitPolicy(), (byte)0x80),
					SBASN1.writeInteger(PC.getInhibitPolicyMapping(), (byte)0x81)}));
			}
			case SBX509Ext.ceExtendedKeyUsage:
			{
				TElExtendedKeyUsageExtension EKU = E.getExtendedKeyUsage();
				TElByteArrayList L = new TElByteArrayList();
				// The standard purposes come first in this fixed order, followed by the custom
				// usage OIDs in list order.
				if (EKU.getServerAuthentication())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_SERVER_AUTH)));
				if (EKU.getClientAuthentication())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CLIENT_AUTH)));
				if (EKU.getCodeSigning())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_CODE_SIGNING)));
				if (EKU.getEmailProtection())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_EMAIL_PROT)));
				if (EKU.getTimeStamping())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_TIME_STAMPING)));
				if (EKU.getOCSPSigning())
					L.add(SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_OCSP_SIGNING)));
				for (int I = 0; I <= EKU.getCustomUsageCount() - 1; I++)
					L.add(SBASN1.writeOID(EKU.getCustomUsage(I)));
				return writeExtension(EKU, sequenceAndFree(L));
			}
			case SBX509Ext.ceCRLDistributionPoints:
				return writeExtension(E.getCRLDistributionPoints(), writeDistributionPoints(E.getCRLDistributionPoints()));
			case SBX509Ext.ceAuthorityInformationAccess:
				return writeCustom(E.getAuthorityInformationAccess());
			case SBX509Ext.ceNetscapeCertType:
			{
				int T = E.getNetscapeCertType().getCertType();
				// nsSSLClient .. nsObjectSignCA are bits 0..6 of the BIT STRING, with bit 4 unused
				boolean[] Bits = {(T & 1) != 0, (T & 2) != 0, (T & 4) != 0, (T & 8) != 0, false, (T & 16) != 0, (T & 32) != 0, (T & 64) != 0};
				return writeExtension(E.getNetscapeCertType(), writeNamedBits(Bits));
			}
			case SBX509Ext.ceNetscapeBaseURL:
				// Each of these string extensions is one IA5String, and a null content is encoded
				// as an empty string.
				return writeNetscapeString(E.getNetscapeBaseURL());
			case SBX509Ext.ceNetscapeRevokeURL:
				return writeNetscapeString(E.getNetscapeRevokeURL());
			case SBX509Ext.ceNetscapeCARevokeURL:
				return writeNetscapeString(E.getNetscapeCARevokeURL());
			case SBX509Ext.ceNetscapeRenewalURL:
				return writeNetscapeString(E.getNetscapeRenewalURL());
			case SBX509Ext.ceNetscapeCAPolicyURL:
				return writeNetscapeString(E.getNetscapeCAPolicy());
			case SBX509Ext.ceNetscapeServerName:
				return writeNetscapeString(E.getNetscapeServerName());
			case SBX509Ext.ceNetscapeComment:
				return writeNetscapeString(E.getNetscapeComment());
			case SBX509Ext.ceCommonName:
				return writeNetscapeString(E.getCommonName());
			case SBX509Ext.ceSubjectDirectoryAttributes:
			{
				TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
				try
				{
					// The attributes are saved into a constructed tag whose identifier is 0x30
					// (SEQUENCE), and that tag's encoding is the extension value. CTag is freed
					// after the return value has been computed.
					SBPKCS7Utils.saveAttributes(CTag, E.getSubjectDirectoryAttributes().getAttributes(), (byte)0x30);
					return writeExtension(E.getSubjectDirectoryAttributes(), tagToBytes(CTag));
				}
				finally
				{
					Object[] holder = {CTag};
					SBUtils.freeAndNil(holder);
				}
			}
			default:
				return SBUtils.emptyArray();
		}
	}

	/**
	 * Extension ::= SEQUENCE { extnID OID, critical BOOLEAN DEFAULT FALSE, extnValue OCTET STRING }.
	 * The FALSE default is written only with SaveDefaultASN1Tags.
	 */
	public final byte[] writeExtension(byte[] OID, boolean Critical, byte[] Value)
	{
		// A TRUE flag is always written; the element order of OID, BOOLEAN, OCTET STRING follows
		// the Extension SEQUENCE.
		if (Critical || FSaveDefaultASN1Tags)
			return SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(OID), SBASN1.writeBoolean(Critical), SBASN1.writeOctetString(Value)});
		return SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(OID), SBASN1.writeOctetString(Value)});
	}

	protected final byte[] writeExtension(TElCustomExtension Ext, byte[] Value)
	{
		// Takes the OID and the criticality from the property object but the freshly encoded Value
		// from the caller, unlike writeCustom, which reuses the object's stored value.
		return writeExtension(Ext.getOID(), Ext.getCritical(), Value);
	}

	protected final byte[] writeCustom(TElCustomExtension Ext)
	{
		return writeExtension(Ext.getOID(), Ext.getCritical(), Ext.getValue());
	}

	protected final byte[] writeNetscapeString(TElNetscapeString Ext)
	{
		return writeExtension(Ext, SBASN1.writeIA5String(Ext.getContent() != null ? Ext.getContent() : ""));
	}

	/**
	 * A named-bit BIT STRING in DER: trailing zero bits are dropped and counted as unused.
	 */
	static byte[] writeNamedBits(boolean[] Bits)
	{
		// Last becomes the highest set index, or stays -1 when no bit is set.
		int Last = -1;
		for (int I = 0; I < Bits.length; I++)
			if (Bits[I])
				Last = I;
		// One byte holds the unused-bit count, plus one byte for each started group of eight bits.
		// For Last 8 (decipherOnly) that is 2 + 1 = 3 bytes.
		byte[] Content = new byte[Last < 0 ? 1 : 2 + Last / 8];
		for (int I = 0; I <= Last; I++)
			if (Bits[I])
				Content[1 + I / 8] |= (byte)(0x80 >> (I % 8));
		// The unused bits are the ones after Last in its byte: Last 2 gives 5 and Last 8 gives 7.
		// With no bits set, the content is the single byte 0.
		Content[0] = (byte)(Last < 0 ? 0 : 7 - Last % 8);
		return SBASN1.writePrimitive((byte)3, Content);
	}

	protected final byte[] writeCertificatePolicies(TElCertificatePoliciesExtension CP)
	{
		byte[][] Policies = new byte[CP.getCount()][];
		for (int I = 0; I <= CP.getCount() - 1; I++)
		{
			TElSinglePolicyInformation PI = CP.getPolicyInformation(I);
			TElByteArrayList Quals = new TElByteArrayList();
			for (int J = 0; J <= PI.getQualifierCount() - 1; J++)
			{
				TElSinglePolicyQualifier Q = PI.getPolicyQualifier(J);
				// A qualifier with a non-empty CPS URI becomes a CPS qualifier; every other
				// qualifier becomes a user notice, even an empty one.
				if ((Q.getCPSURI() != null ? Q.getCPSURI().length() : 0) > 0)
					Quals.add(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_QT_CPS)),
						SBASN1.writeIA5String(Q.getCPSURI())}));
				else
				{
					TElUserNotice UN = Q.getUserNotice();
					TElByteArrayList Notice = new TElByteArrayList();
					// noticeRef is written only when an organization is set, as a UTF8String plus
					// a SEQUENCE of INTEGER notice numbers. explicitText is written only when
					// non-empty, so a notice with neither is an empty SEQUENCE.
					if ((UN.getOrganization() != null ? UN.getOrganization().length() : 0) > 0)
					{
						byte[][] Numbers = new byte[UN.getNoticeNumbersCount()][];
						for (int K = 0; K <= UN.getNoticeNumbersCount() - 1; K++)
							Numbers[K] = SBASN1.writeInteger(UN.getNoticeNumber(K), (byte)2);
						Notice.add(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeUTF8String(UN.getOrganization()),
							SBASN1.writeArraySequence(Numbers)}));
					}
					if ((UN.getExplicitText() != null ? UN.getExplicitText().length() : 0) > 0)
						Notice.add(SBASN1.writeUTF8String(UN.getExplicitText()));
					Quals.add(SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_OID_QT_UNOTICE)),
						sequenceAndFree(Notice)}));
				}
			}
			// policyQualifiers is optional, so a policy without qualifiers holds only its OID. The
			// unused list is freed here because sequenceAndFree never received it.
			if (Quals.getCount() > 0)
				Policies[I] = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(PI.getPolicyIdentifier()), sequenceAndFree(Quals)});
			else
			{
				Object[] holder = {Quals};
				SBUtils.freeAndNil(holder);
				Policies[I] = SBASN1.writeArraySequence(new byte[][] {SBASN1.writeOID(PI.getPolicyIdentifier())});
			}
		}
		return SBASN1.writeArraySequence(Policies);
	}

	protected final byte[] writeDistributionPoints(TElCRLDistributionPointsExtension DPs)
	{
		byte[][] Points = new byte[DPs.getCount()][];
		for (int I = 0; I <= DPs.getCount() - 1; I++)
		{
			TElDistributionPoint DP = DPs.getDistributionPoint(I);
			TElByteArrayList L = new TElByteArrayList();
			// The name is written as an explicit [0] around fullName, which generalNamesToBytes
			// tags as [0]. It is skipped when not flagged or when the name list is empty.
			if (((DP.getIncluded() & SBX509Ext.dppName) != 0) && (DP.getName().getCount() > 0))
				L.add(SBASN1.writePrimitive((byte)0xa0, generalNamesToBytes(DP.getName(), (byte)0xa0)));
			int R = DP.getReasonFlags();
			// all reasons (the default) are expressed by leaving the field out
			if (((DP.getIncluded() & SBX509Ext.dppReasonFlags) != 0) && ((R & SBX509Ext.rfAllReasons) != SBX509Ext.rfAllReasons) && ((R & SBX509Ext.rfAllReasons) != 0))
			{
				// ReasonFlags bits 1..8: keyCompromise .. aACompromise (RFC 5280 4.2.1.13)
				boolean[] Bits = {false, (R & SBX509Ext.rfKeyCompromise) != 0, (R & SBX509Ext.rfCACompromise) != 0,
					(R & SBX509Ext.rfAffiliationChanged) != 0, (R & SBX509Ext.rfSuperseded) != 0, (R & SBX509Ext.rfCessationOfOperation) != 0,
					(R & SBX509Ext.rfCertificateHold) != 0, (R & SBX509Ext.rfPrivilegeWithdrawn) != 0, (R & SBX509Ext.rfAACompromise) != 0};
				// For example, keyCompromise alone sets index 1, which gives the content 06 40,
				// and the BIT STRING identifier is replaced with primitive [1].
				L.add(retag(writeNamedBits(Bits), (byte)0x81));
			}
			if (((DP.getIncluded() & SBX509Ext.dppCRLIssuer) != 0) && (DP.getCRLIssuer().getCount() > 0))
				L.add(generalNamesToBytes(DP.getCRLIssuer(), (byte)0xa2));
			Points[I] = sequenceAndFree(L);
		}
		return SBASN1.writeArraySequence(Points);
	}

	protected final byte[] writeSubtree(TElNameConstraint C)
	{
		TElByteArrayList L = new TElByteArrayList();
		L.add(generalNameToBytes(C.getBase()));
		// minimum defaults to 0 and is written only when non-zero. maximum is written only when
		// positive, so 0 or a negative value means no maximum.
		if (C.getMinimum() != 0)
			L.add(SBASN1.writeInteger(C.getMinimum(), (byte)0x80));
		if (C.getMaximum() > 0)
			L.add(SBASN1.writeInteger(C.getMaximum(), (byte)0x81));
		return sequenceAndFree(L);
	}

	/**
	 * Encodes L as a SEQUENCE and always frees it, even when encoding fails, so callers must not
	 * touch L afterwards.
	 */
	static byte[] sequenceAndFree(TElByteArrayList L)
	{
		try
		{
			return SBASN1.writeListSequence(L);
		}
		finally
		{
			Object[] holder = {L};
			SBUtils.freeAndNil(holder);
		}
	}

	/**
	 * A copy of a DER element with its identifier octet replaced (implicit tagging).
	 */
	static byte[] retag(byte[] Element, byte TagId)
	{
		byte[] result = SBUtils.cloneArray(Element);
		// Only the first identifier octet changes while length and content stay, so TagId must be
		// a single-octet tag. For example, GeneralizedTime 0x18 becomes 0x80.
		result[0] = TagId;
		return result;
	}

	/**
	 * The DER encoding of an ASN.1 tag tree.
	 */
	static byte[] tagToBytes(TElASN1CustomTag Tag)
	{
		// The first save runs with an empty buffer and Size 0. The buffer is then resized to
		// whatever Size holds, the second save fills it, and the final resize trims it to the
		// written length.
		byte[][] Buf = new byte[][] {SBUtils.emptyArray()};
		int[] Size = new int[] {0};
		Tag.saveToBuffer(Buf, Size);
		SBUtils.setLength(Buf, Size[0]);
		Tag.saveToBuffer(Buf, Size);
		SBUtils.setLength(Buf, Size[0]);
		return Buf[0];
	}

	static byte[] generalNameToBytes(TElGeneralName Name)
	{
		TElASN1SimpleTag STag = TElASN1SimpleTag.createInstance();
		try
		{
			// The name is serialized through a temporary simple tag, which is freed in finally
			// after its bytes are taken.
			Name.saveToTag(STag);
			return tagToBytes(STag);
		}
		finally
		{
			Object[] holder = {STag};
			SBUtils.freeAndNil(holder);
		}
	}

	static byte[] generalNamesToBytes(TElGeneralNames Names, byte TagId)
	{
		TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
		try
		{
			Names.saveToTag(CTag);
			// The identifier is overwritten after saving, which gives the GeneralNames implicit
			// tagging without a separate retag.
			CTag.setTagId(TagId);
			return tagToBytes(CTag);
		}
		finally
		{
			Object[] holder = {CTag};
			SBUtils.freeAndNil(holder);
		}
	}

	public boolean getSaveDefaultASN1Tags()
	{
		return FSaveDefaultASN1Tags;
	}

	public void setSaveDefaultASN1Tags(boolean Value)
	{
		FSaveDefaultASN1Tags = Value;
	}
}
