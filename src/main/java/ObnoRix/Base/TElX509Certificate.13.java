package ObnoRix.Base;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.freepascal.rtl.TObject;

public class TElX509Certificate extends TObject implements TElICachableObject
{
	
	public byte[] writeIssuer() throws EElCertificateError {
		int i;
		byte[][] Result = new byte[0][];
		byte[][] tempset = new byte[0][];
		byte[][][] Buffer = new byte[1][][];
		byte[][] attTemp = new byte[0][];
		byte[][] attSeq = new byte[0][];

		attTemp = new byte[2][];
		attSeq = new byte[1][];
		tempset = new byte[0][];
		
		if (FIssuerRDN.getCount() != 0) {
			Buffer[0] = tempset;
			SBUtils.setLength(Buffer, FIssuerRDN.getCount());
			tempset = Buffer[0];
			for (i = 0; i < FIssuerRDN.getCount(); i++) {
				attTemp[0] = SBASN1.writeOID(FIssuerRDN.getOID(i));
				if ((FIssuerRDN.getTag(i) & 0xff) != 0) {
					attTemp[1] = SBASN1.writePrimitive((byte)(FIssuerRDN.getTag(i) & 0xff), FIssuerRDN.getValue(i));
				}
				else {
					if (SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL), FIssuerRDN.getOID(i))) {
						attTemp[1] = SBASN1.writeIA5String(FIssuerRDN.getValue(i));
					}
					else {
						if (!this.getUseUTF8()) {
							attTemp[1] = SBASN1.writePrintableString(FIssuerRDN.getValue(i));
						}
						else
							attTemp[1] = SBASN1.writeUTF8String(FIssuerRDN.getValue(i));
					}
				}
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				tempset[i] = SBASN1.writeSet(attSeq);
			}
		}
		else {
			// No parsed RDN: build the name from the individual TName fields
			if ((FNewIssuer.Country != null ? FNewIssuer.Country.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Country);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Country);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.StateOrProvince != null ? FNewIssuer.StateOrProvince.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.StateOrProvince);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.StateOrProvince);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.Locality != null ? FNewIssuer.Locality.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Locality);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Locality);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.Organization != null ? FNewIssuer.Organization.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.Organization);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.Organization);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.OrganizationUnit != null ? FNewIssuer.OrganizationUnit.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.OrganizationUnit);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.OrganizationUnit);
					
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.CommonName != null ? FNewIssuer.CommonName.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewIssuer.CommonName);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewIssuer.CommonName);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewIssuer.EMailAddress != null ? FNewIssuer.EMailAddress.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attTemp[1] = SBASN1.writeIA5String(FNewIssuer.EMailAddress);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((tempset != null ? tempset.length : 0) == 0) {
				throw new EElCertificateError("Issuer fields are empty");
			}
		}
		Result = tempset;
		return SBASN1.writeArraySequence(Result);
	}
	
	public byte[] writeSubject() throws EElCertificateError {
		int i;
		byte[][] Result = new byte[0][];
		byte[][] tempset = new byte[0][];
		byte[][][] Buffer = new byte[1][][];
		byte[][] attTemp = new byte[0][];
		byte[][] attSeq = new byte[0][];

		attTemp = new byte[2][];
		attSeq = new byte[1][];
		tempset = new byte[0][];		

		if (FSubjectRDN.getCount() != 0) {
			Buffer[0] = tempset;
			SBUtils.setLength(Buffer, FSubjectRDN.getCount());
			tempset = Buffer[0];
			for (i = 0; i < FSubjectRDN.getCount(); i++) {
				attTemp[0] = SBASN1.writeOID(FSubjectRDN.getOID(i));
				if ((FSubjectRDN.getTag(i) & 0xff) != 0) {
					attTemp[1] = SBASN1.writePrimitive((byte)(FSubjectRDN.getTag(i) & 0xff), FSubjectRDN.getValue(i));
				}
				else {
					if (SBUtils.compareContent(FSubjectRDN.getOID(i), TByteArrayConst.assign_2(SBConstants.SB_CERT_OID_EMAIL))) {
						attTemp[1] = SBASN1.writeIA5String(FSubjectRDN.getValue(i));
					}
					else {
						if (!this.getUseUTF8()) {
							attTemp[1] = SBASN1.writePrintableString(FSubjectRDN.getValue(i));
						}
						else
							attTemp[1] = SBASN1.writeUTF8String(FSubjectRDN.getValue(i));
					}
				}
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				tempset[i] = SBASN1.writeSet(attSeq);
			}
		}
		else {
			// No parsed RDN: build the name from the individual TName fields
			if ((FNewSubject.Country != null ? FNewSubject.Country.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0006"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Country);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Country);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.StateOrProvince != null ? FNewSubject.StateOrProvince.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.StateOrProvince);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.StateOrProvince);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.Locality != null ? FNewSubject.Locality.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u0007"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Locality);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Locality);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.Organization != null ? FNewSubject.Organization.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\n"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.Organization);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.Organization);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.OrganizationUnit != null ? FNewSubject.OrganizationUnit.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(SBUtils.bytesOfString("U\u0004\u000b"));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.OrganizationUnit);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.OrganizationUnit);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.CommonName != null ? FNewSubject.CommonName.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
				if (!this.getUseUTF8()) {
					attTemp[1] = SBASN1.writePrintableString(FNewSubject.CommonName);
				}
				else
					attTemp[1] = SBASN1.writeUTF8String(FNewSubject.CommonName);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((FNewSubject.EMailAddress != null ? FNewSubject.EMailAddress.length() : 0) > 0) {
				attTemp[0] = SBASN1.writeOID(TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
				attTemp[1] = SBASN1.writeIA5String(FNewSubject.EMailAddress);
				attSeq[0] = SBASN1.writeArraySequence(attTemp);
				int T = tempset != null ? tempset.length : 0;
				Buffer[0] = tempset;
				SBUtils.setLength(Buffer, T + 1);
				tempset = Buffer[0];
				tempset[T] = SBASN1.writeSet(attSeq);
			}
			if ((tempset != null ? tempset.length : 0) == 0) {
				throw new EElCertificateError("Subject fields are empty");
			}
		}
		Result = tempset;
		return SBASN1.writeArraySequence(Result);
	}
	
	public final void setKeyMaterial(TElPublicKeyMaterial Value) throws EElPublicKeyCryptoError {
	    if (FKeyMaterial != null) {
	        Object[] localObject = new Object[]{FKeyMaterial};
	        SBUtils.freeAndNil(localObject);
	        FKeyMaterial = ((TElPublicKeyMaterial)localObject[0]);
	    }
	    FKeyMaterial = ((TElPublicKeyMaterial)Value.clone());
	    if ((FKeyMaterial instanceof TElRSAKeyMaterial))
	    	((TElRSAKeyMaterial)FKeyMaterial).setRawPublicKey(true);
	    FtbsCertificate.getSubjectPublicKeyInfo().FRawData = SBUtils.emptyArray();
	    FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm = TElAlgorithmIdentifier.createByAlgorithm(TElAlgorithmIdentifier.class, FKeyMaterial.getAlgorithm());
	    if ((FKeyMaterial instanceof TElECKeyMaterial))
	    {
	      TElECAlgorithmIdentifier AlgID = new TElECAlgorithmIdentifier();
	      try
	      {
	        ((TElECKeyMaterial)FKeyMaterial).saveParameters(AlgID);
	        FtbsCertificate.getSubjectPublicKeyInfo().FAlgorithm.assign(AlgID);
	      }
	      finally
	      {
	        Object[] localObject = new Object[]{AlgID};
	        SBUtils.freeAndNil(localObject);
	      }
	    }
	  }
	
	public final void fromX509Certificate(X509Certificate Cert) throws CertificateEncodingException {
		loadFromBuffer(SBUtils.jByteArrayToByteArray(Cert.getEncoded()));
	}
	
	protected TElPublicKeyMaterial FKeyMaterial;
	protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
	
	  protected TName FNewIssuer = new TName();
	  protected TElRelativeDistinguishedName FIssuerRDN;
	  protected TName FNewSubject = new TName();
	  protected TElRelativeDistinguishedName FSubjectRDN;

}
