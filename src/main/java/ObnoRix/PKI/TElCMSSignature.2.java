package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElPKCS7Attributes;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElX509Certificate;

import java.util.Date;

import org.freepascal.rtl.TObject;

/**
 * Parsed view of one CMS signer: recognised signed and unsigned attributes are held in typed
 * fields, countersignatures and timestamps in lists, and every other attribute in the custom
 * attribute lists.
 */
public class TElCMSSignature extends TObject {
  protected TElPKCS7Signer FPKCS7Signer;
  protected Date FSigningTime;
  protected byte[] FContentType;
  protected TElCMSSignaturePolicy FSignaturePolicy;
  protected TElCMSSigningCertificate FSigningCertificate;

  protected TElCMSContentHints FContentHints;
  protected byte[] FContentIdentifier;
  protected TElCMSContentReference FContentReference;
  protected TElCMSCommitmentTypeIndication FCommitmentTypeIndication;

  protected TElCMSSignerLocation FSignerLocation;
  protected TElCMSCertificateRefs FCertificateRefs;
  protected TElCustomCertStorage FCertificateValues;
  protected TElCMSRevocationRefs FRevocationRefs;
  protected ArrayList FCountersignatures;
  protected ArrayList FTimestamps;

  protected ArrayList FContentTimestamps;
  protected ArrayList FValidationTimestamps;
  protected TElPKCS7Attributes FCustomSignedAttributes;
  protected TElPKCS7Attributes FCustomUnsignedAttributes;
  protected TElCMSRevocationValues FRevocationValues;
  protected TElCMSSignerAttributes FSignerAttributes;

  protected byte[] FMessageDigest;
  protected boolean FPreserveUnsignedAttributes;

  /**
   * Rebuilds the typed fields from FPKCS7Signer, unsigned attributes first and signed ones second.
   * Each attribute is matched by OID. Errors in one value or attribute are swallowed, except in
   * the content-identifier branch, so one bad entry does not stop the others.
   */
  protected final void adjustSignerInfo() {
    int TagID = 0;
    byte[] Data = new byte[0];

    byte[][] TempData;

    // These collections are emptied first so that rebuilding from the signer replaces their
    // contents instead of appending to them.
    clearCountersignatures();
    clearTimestamps();

    FCertificateRefs.clear();
    FCertificateValues.clear();

    clearValidationTimestamps();

    TElCMSTimestamp TSP = null;
    boolean Processed;
    int Index;
    int j;

    j = 0;
    // The bound is re-read on each pass. An empty attribute list gives no iterations.
    while (j <= FPKCS7Signer.getUnauthenticatedAttributes().getCount() - 1) {
      Processed = false;

      //Checking for countersignature
      if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE))) {
        for (int i = 0;
            i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // Each value is parsed as a full nested signature with this one as parent, so
              // countersignatures of countersignatures are built recursively.
              TElCMSSignature Sig = new TElCMSSignature(this, Data);
              FCountersignatures.add_2(Sig);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for signature timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              // Signature timestamps keep whatever type the constructor gives them. The validation
              // and content branches set their type explicitly.
              TSP = new TElCMSTimestamp(this, Data);
              FTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for certificate references
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_REFS))) {
        do {
          try {
            // Only the first value is read; any further values of this attribute are ignored.
            Data = SBUtils
                .cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            do {
              try {
                FCertificateRefs.setValue(Data);
                FCertificateRefs.setIncluded(true);
                Processed = true;
              } finally {
                byte[][] tempResult = new byte[1][];
                tempResult[0] = Data;
                SBUtils.releaseArray(tempResult);
                Data = tempResult[0];
              }
            } while (false);
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for certificate values
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTIFICATE_VALUES))) {
        do {
          try {
            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));

            TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
            try {
              // 48 = ASN.1 SEQUENCE
              if (Tag.loadFromBuffer(Data) &&
                  Tag.getCount() == 1 &&
                  Tag.getField(0).checkType((byte) 48, true)) {

                TElASN1ConstrainedTag Seq = (TElASN1ConstrainedTag) (Tag.getField(0));
                for (int i = 0; i <= Seq.getCount() - 1; i++) {

                  TElASN1CustomTag tag1 = Seq.getField(i);
                  // the first call reports the needed size, the second one writes the encoding
                  int[] sz = new int[] {0};
                  byte[][] tempBuffer = new byte[1][];
                  // Data is reused as the scratch buffer for each child's encoding. The loop walks
                  // Seq, taken from the already loaded Tag, so overwriting Data does not change
                  // which children are visited.
                  tempBuffer[0] = Data;
                  tag1.saveToBuffer(tempBuffer, sz);
                  SBUtils.setLength(tempBuffer, sz[0]);
                  tag1.saveToBuffer(tempBuffer, sz);
                  SBUtils.setLength(tempBuffer, sz[0]);
                  Data = tempBuffer[0];

                  TElX509Certificate Cert = new TElX509Certificate(null);
                  try {
                    try {
                      // A certificate that fails to load is skipped, and the rest of the sequence
                      // is still read.
                      Cert.loadFromBuffer(Data);
                      FCertificateValues.add(Cert, true);
                    } catch (Throwable e) {

                    }
                  } finally {
                    Object[] tempCert = {Cert};
                    SBUtils.freeAndNil(tempCert);
                    Cert = (TElX509Certificate) tempCert[0];
                  }
                }
              }
            } finally {
              Object[] tempTag = {Tag};
              SBUtils.freeAndNil(tempTag);
              Tag = (TElASN1ConstrainedTag) tempTag[0];
              byte[][] tempResult = new byte[1][];
              tempResult[0] = Data;
              SBUtils.releaseArray(tempResult);
              Data = tempResult[0];
            }
            // This is reached even when the buffer is not a single SEQUENCE, and when every
            // certificate failed to load. Such an attribute is then neither stored nor kept as
            // custom; only an exception sends it to the custom list.
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for revocation refs
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_REFS))) {
        do {
          try {

            // Only the first value is read; any further values are ignored.
            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            do {
              try {
                FRevocationRefs.setValue(Data);
                FRevocationRefs.setIncluded(true);
                Processed = true;
              } finally {
                byte[][] tempResult = new byte[1][];
                tempResult[0] = Data;
                SBUtils.releaseArray(tempResult);
                Data = tempResult[0];
              }
            } while (false);
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for revocation values
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_REVOCATION_VALUES))) {
        do {
          try {

            // Only the first value is read; any further values are ignored.
            Data = SBUtils.cloneArray(
                FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(0));
            FRevocationValues.setValue(Data);
            FRevocationValues.setIncluded(true);
            Processed = true;
            byte[][] tempResult = new byte[1][];
            tempResult[0] = Data;
            SBUtils.releaseArray(tempResult);
            Data = tempResult[0];
          } catch (Throwable e) {

          }
        } while (false);
      }
      //Checking for ESC timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ESCTIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              // ESC, certificate/CRL and archive timestamps all go into FValidationTimestamps,
              // told apart only by FTimestampType.
              TSP.FTimestampType = TSBCMSTimestampType.cvtESC;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for cert timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CERTCRLTIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtCertsAndCRLs;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps v2
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP2))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive2;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
              // Only a parsed v2 or v3 archive timestamp sets this flag, and nothing in this
              // method resets it to false.
              FPreserveUnsignedAttributes = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }
      //Checking for archive timestamps v3
      else if (SBUtils.compareContent(
          FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j),
          TByteArrayConst.assign_2(SBConstants.SB_OID_ARCHIVETIMESTAMP3))) {
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          Data = SBUtils.cloneArray(
              FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i));
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              TSP.FTimestampType = TSBCMSTimestampType.cvtArchive3;
              FValidationTimestamps.add_2(TSP);
              Processed = true;
              FPreserveUnsignedAttributes = true;
            } catch (Throwable e) {

            }
            TempData = new byte[1][];
            TempData[0] = Data;
            SBUtils.releaseArray(TempData);
            Data = TempData[0];
          } while (false);
        }
      }

      // An attribute goes to the custom list when its OID is not recognised or when none of its
      // values parsed. If even one value of a multi-valued attribute parses, the other values that
      // threw are dropped rather than kept.
      if (!Processed) {
        FCustomUnsignedAttributes.setCount(FCustomUnsignedAttributes.getCount() + 1);
        Index = FCustomUnsignedAttributes.getCount() - 1;
        // The OID and each value are cloned, so the custom list holds its own arrays.
        FCustomUnsignedAttributes.setAttribute(
            Index, SBUtils
                .cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getAttribute(j)));
        // The value list is cleared first so the new entry holds only this attribute's values.
        FCustomUnsignedAttributes.getValue(Index).clear();
        for (int i = 0;
             i <= FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getCount() - 1; i++) {
          FCustomUnsignedAttributes.getValue(Index).add(
              SBUtils.cloneArray(FPKCS7Signer.getUnauthenticatedAttributes().getValue(j).getItem(i)));
        }
      }
      j++;
    }

    // Initialising signed attributes
    FSigningCertificate.clear();
    // OLE date 0 marks an absent signing time. Only a UTCTime or GeneralizedTime signing-time
    // attribute overwrites it.
    FSigningTime = SBUtils.dateTimeFromOADate(0.0);
    FContentType = SBUtils.emptyArray();

    FContentHints.setIncluded(false);
    FContentReference.setIncluded(false);
    FContentIdentifier = SBUtils.emptyArray();

    FCommitmentTypeIndication.clear();
    FSignerLocation.clear();
    FSignerAttributes.clear();
    FMessageDigest = SBUtils.emptyArray();
    clearContentTimestamps();

    for (int i = 0; i <= FPKCS7Signer.getAuthenticatedAttributes().getCount() - 1; i++) {
      Processed = false;
      // Checking for content type
      if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TYPE))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar1 = new int[1];
            tempOutVar1[0] = TagID;
            Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar1);
            TagID = tempOutVar1[0];
            // 6 = ASN.1 OBJECT IDENTIFIER
            if (TagID == 6) {
              // The clone is needed because Data is released just below.
              FContentType = SBUtils.cloneArray(Data);
              Processed = true;
            }
          } catch (Throwable e) {

          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
        } while (false);
      }
      // Checking for signing-time
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar2 = new int[1];
            tempOutVar2[0] = TagID;
            Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar2);
            TagID = tempOutVar2[0];
            switch (TagID) {
              case 23: // UTCTime
                FSigningTime = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(Data), false);
                break;
              case 24: // GeneralizedTime
                FSigningTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Data));
                break;
              default: {
                break;
              }
            }
            // This is set for any tag, so a signing-time of an unexpected type is consumed and
            // FSigningTime keeps the OLE date 0 set above.
            Processed = true;
          } catch (Throwable e) {

          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
        } while (false);
      }
      // Checking for signing-certificate
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATE))) {
        try {
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
          // If both signing-certificate attributes are present, the later one in attribute order
          // replaces the earlier. A failure clears the whole signing certificate, including a
          // value taken from an earlier attribute.
          FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificate);
          FSigningCertificate.setValue(Data);
          FSigningCertificate.setIncluded(true);
          FSigningCertificate.setSigned(true);
          Processed = true;
        } catch (Throwable e1) {
          FSigningCertificate.clear();
        }
      }
      // Checking for signing-certificate-v2
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_CERTIFICATEV2))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSigningCertificate.setSigningCertificateType(TSBCMSSigningCertificateType.sctESSSigningCertificateV2);
            FSigningCertificate.setValue(Data);
            FSigningCertificate.setIncluded(true);
            FSigningCertificate.setSigned(true);
            Processed = true;
          } catch (Throwable e) {
            FSigningCertificate.clear();
          }
        } while (false);

      }

      // Checking for content hints
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_HINTS))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FContentHints.setValue(Data);
            FContentHints.setIncluded(true);
            FContentHints.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for content-identifier
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_IDENTIFIER))) {
          // This branch has no catch. A value that asn1ReadSimpleValue rejects throws out of
          // adjustSignerInfo, leaving the fields only partly rebuilt. A tag other than 4 leaves
          // the attribute to the custom list.
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);

          int[] tempOutVar3 = new int[1];
          tempOutVar3[0] = TagID;
          Data = SBASN1Tree.asn1ReadSimpleValue(Data, tempOutVar3);
          TagID = tempOutVar3[0];
          // 4 = ASN.1 OCTET STRING
          if (TagID == 4) {
            FContentIdentifier = SBUtils.cloneArray(Data);
            Processed = true;
          }
          byte[][] tempResult = new byte[1][];
          tempResult[0] = Data;
          SBUtils.releaseArray(tempResult);
          Data = tempResult[0];
      }
      // Checking for content-reference
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_REFERENCE))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FContentReference.setValue(Data);
            FContentReference.setIncluded(true);
            FContentReference.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signature-policy
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNATURE_POLICY))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignaturePolicy.setValue(Data);
            FSignaturePolicy.setIncluded(true);
            FSignaturePolicy.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for commitment-type-indication
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_COMMITMENT_TYPE))) {
        do {
          try {
            // The whole value list is passed, unlike the single-value attributes, so every
            // commitment in the attribute is kept.
            FCommitmentTypeIndication
                .setValues(FPKCS7Signer.getAuthenticatedAttributes().getValue(i));
            FCommitmentTypeIndication.setIncluded(true);
            FCommitmentTypeIndication.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signer-location
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_LOCATION))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignerLocation.setValue(Data);
            FSignerLocation.setIncluded(true);
            FSignerLocation.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }
      // Checking for signer-attributes
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNER_ATTRIBUTES))) {
        do {
          try {
            Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            FSignerAttributes.setValue(Data);
            FSignerAttributes.setIncluded(true);
            FSignerAttributes.setSigned(true);
            Processed = true;
          } catch (Throwable e) {

          }
        } while (false);
      }

      // Checking for content timestamps
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_CONTENT_TIMESTAMP))) {

        for (int j1 = 0;
            j1 <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j1++) {
          Data = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j1);
          do {
            try {
              TSP = new TElCMSTimestamp(this, Data);
              // Content timestamps come from the signed attributes and are kept apart from the
              // validation timestamps in FContentTimestamps.
              TSP.FTimestampType = TSBCMSTimestampType.cvtContent;
              FContentTimestamps.add_2(TSP);
              Processed = true;
            } catch (Throwable e) {

            }
          } while (false);
        }
      }
      // message-digest
      else if (SBUtils.compareContent(
          FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i),
          TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST))) {
        do {
          try {
            byte[] item = FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(0);
            int[] tempOutVar4 = new int[1];
            byte[] digest = SBASN1Tree.unformatAttributeValue(item, tempOutVar4);
            TagID = tempOutVar4[0];
            // Processed is never set in this branch, so the message-digest attribute is always
            // copied into FCustomSignedAttributes as well as stored in FMessageDigest.
            FMessageDigest = digest;
          } catch (Throwable e) {

          }
        } while (false);
      }
      if (!Processed) {
        FCustomSignedAttributes.setCount(FCustomSignedAttributes.getCount() + 1);
        Index = FCustomSignedAttributes.getCount() - 1;
        // The OID and each value are cloned, and the value list is cleared first, so the entry
        // holds only copies of this attribute's values.
        FCustomSignedAttributes.setAttribute(
            Index, SBUtils
                .cloneArray(FPKCS7Signer.getAuthenticatedAttributes().getAttribute(i)));
        FCustomSignedAttributes.getValue(Index).clear();
        for (int j1 = 0;
            j1 <= FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getCount() - 1; j1++) {
          FCustomSignedAttributes.getValue(Index).add(
              SBUtils.cloneArray(
                  FPKCS7Signer.getAuthenticatedAttributes().getValue(i).getItem(j1)));
        }
      }
    }
  }
}
