/*
 * Keeps a static table that maps CMC control-attribute OIDs to the classes that represent them,
 * plus small helpers for CRL reason flags and ASN.1 times. The static initializer calls
 * initialize, which fills AttrMap once; bIsInited guards against a second fill.
 * createAttributeByOID searches that table and builds an instance of the first matching class.
 * freeAttributesMap releases the records and clears the flag so that a later initialize can
 * rebuild the table. writeReasonFlags and readReasonFlags convert between an integer flag set and
 * BIT STRING bytes, and readTime turns a UTCTime or GeneralizedTime tag into a Date.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBASN1;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import java.util.Date;

public final class SBCMC
{
    /**
     * Holds TElAttrControlRecord entries in registration order, and that order is also the search
     * order of createAttributeByOID; it is created by createAttributesMap and released by
     * freeAttributesMap.
     */
    static ArrayList AttrMap;
    /**
     * True while AttrMap is built; createAttributesMap and freeAttributesMap each check it, so
     * each does its work at most once until the other runs.
     */
    static boolean bIsInited = false;

    // Private constants
    static final String BEGIN_CERT_REQ = "-----BEGIN NEW CERTIFICATE REQUEST-----";
    static final String BEGIN_CERT_RESP = "-----BEGIN CERTIFICATE RESPONSE-----";
    static final String END_CERT_REQ = "-----END NEW CERTIFICATE REQUEST-----";
    static final String END_CERT_RESP = "-----END CERTIFICATE RESPONSE-----";

    // Resourced constants
    static final String SWrongTagType = "Wrong ASN.1 tag type";
    static final String SBodyListMissing = "BodyList property should contain at least one value";
    static final String SBodyPartPathMissing = "BodyPartPath property should contain at least one value";
    static final String SNoSigningCertificates = "No signing certificates specified";
    static final String SValidityNotSet = "At least one of NotBefore and NotAfter values must be present";
    static final String SExceptionInvalidFormat = "Invalid full PKI request data";
    static final String SDummySigner = "Dummy Signer";
    static final String SIndexOutOfRange = "Index out of range";
    static final String SExceptionWrongParametersSet = "Wrong parameters set";
    static final String SNotImplemented = "Not implemented";
    /**
     * The %d placeholder takes an integer code when the message is formatted.
     */
    static final String SEncryptionError = "Encryption error %d";
    static final String SDecryptionError = "Decryption error %d";
    static final String SWrongAttribute = "Control attribute values is corrupted";
    static final String SWrongCertificateRequestIndex = "Wrong certificate request index (possibly non-PKCS#10 request referenced)";

    // CertRepPublication attribute publication actions
    public static final byte ppaDontPublish = 0;
    public static final byte ppaPleasePublish = 1;

    // CertRepPublication attribute publication methods definition
    public static final byte ppmDontCare = 0;
    public static final byte ppmX500 = 1;
    public static final byte ppmWeb = 2;
    public static final byte ppmLDAP = 3;

    // CMCStatusInfo status values which indicates request processing faults
    public static final byte SB_CMC_STATUS_SUCCESS = 0x00;
    public static final byte SB_CMC_STATUS_FAILED = 0x02;
    public static final byte SB_CMC_STATUS_PENDING = 0x03;
    public static final byte SB_CMC_STATUS_NO_SUPPORT = 0x04;
    public static final byte SB_CMC_STATUS_CONFIRM_REQUIRED = 0x05;
    public static final byte SB_CMC_STATUS_POP_REQUIRED = 0x06;
    public static final byte SB_CMC_STATUS_PARTIAL = 0x07;
    /**
     * RESERVED is declared after the others but its value 0x01 sits between SUCCESS (0x00) and
     * FAILED (0x02).
     */
    public static final byte SB_CMC_STATUS_RESERVED = 0x01;

    // CMCStatusInfo failure info which may be put to response messages
    public static final byte SB_CMC_FAIL_INFO_BAD_ALG = 0x00;
    public static final byte SB_CMC_FAIL_INFO_BAD_MESSAGE_CHECK = 0x01;
    public static final byte SB_CMC_FAIL_INFO_BAD_REQUEST = 0x02;
    public static final byte SB_CMC_FAIL_INFO_BAD_TIME = 0x03;
    public static final byte SB_CMC_FAIL_INFO_BAD_CERT_ID = 0x04;
    public static final byte SB_CMC_FAIL_INFO_UNSUPPORTED_EXT = 0x05;
    public static final byte SB_CMC_FAIL_INFO_MUST_ARCHIVE_KEYS = 0x06;
    public static final byte SB_CMC_FAIL_INFO_BAD_IDENTITY = 0x07;
    public static final byte SB_CMC_FAIL_INFO_POP_REQUIRED = 0x08;
    public static final byte SB_CMC_FAIL_INFO_POP_FAILED = 0x09;
    public static final byte SB_CMC_FAIL_INFO_NO_KEY_REUSE = 0x0A;
    public static final byte SB_CMC_FAIL_INFO_INTERNAL_CA_ERROR = 0x0B;
    public static final byte SB_CMC_FAIL_INFO_TRY_LATER = 0x0C;
    public static final byte SB_CMC_FAIL_INFO_AUTH_DATA_FAIL = 0x0D;


    /**
     * Appends without checking for an existing OID, so if an OID were registered twice the earlier
     * record would win, since lookup stops at the first match. AttrMap must already exist, which
     * is why this is only called from inside createAttributesMap after the list is created.
     */
    static final void registerAttributeControl(byte[] OID, Class <? extends TElControlAttribute> Cls)
    {
        TElAttrControlRecord Rec = new TElAttrControlRecord();
        Rec.setOID(OID);
        Rec.setCls(Cls);
        AttrMap.add_2(Rec);
    }

    final static void createAttributesMap()
    {
        if (!bIsInited)
        {
            AttrMap = new ArrayList();
            // The flag is set before any registration, so a repeated call never adds a second copy
            // of the entries.
            bIsInited = true;
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO), TElCMCStatusInfoAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTIFICATION), TElIdentificationAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF), TElIdentityProofAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_DATA_RETURN), TElDataReturnAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRANSACTION_ID), TElTransactionIdentifierAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_SENDER_NONCE), TElSenderNonceAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_RECIPIENT_NONCE), TElRecipientNonceAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_ADD_EXTENSIONS), TElAddExtensionsAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_ENCRYPTED_POP), TElEncryptedPopAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_DECRYPTED_POP), TElDecryptedPopAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_LRA_POP_WITNESS), TElLraPopWitnessAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CERT), TElGetCertificateAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_GET_CRL), TElGetCRLAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_REVOKE_REQUEST), TElRevocationRequestAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_REG_INFO), TElRegistrationInformationAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_RESPONSE_INFO), TElResponseInformationAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_QUERY_PENDING), TElQueryPendingAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_RANDOM), TElPopLinkRandomAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS), TElPopLinkWitnessAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_POP_LINK_WITNESS_V2), TElPopLinkWitnessV2Attribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONFIRM_CERT_ACCEPTANCE), TElConfirmCertAcceptanceAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_STATUS_INFO_V2), TElCMCStatusInfoV2Attribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_TRUSTED_ANCHORS), TElPublishTrustAnchorsAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_AUTH_DATA), TElAuthenticatedDataAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_REQUESTS), TElBatchRequestsAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_BATCH_RESPONSES), TElBatchResponsesAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PUBLISH_CERT), TElPublicationInformationAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_MOD_CERT_TEMPLATE), TElModCertificationRequestAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONTROL_PROCESSED), TElControlProcessedAttribute.class);
            registerAttributeControl(TByteArrayConst.assign(SBConstants.SB_CMC_OID_IDENTITY_PROOF_V2), TElIdentityProofV2Attribute.class);
        }
    }

    final static void freeAttributesMap()
    {
        if (bIsInited)
        {
            int i = 0;
            TElAttrControlRecord Rec = null;
            // getCount() - 1 + 1 equals getCount(), so every index from 0 to the last is visited.
            for (i = 0; i < (AttrMap.getCount() - 1 + 1); i++)
            {
                Rec = (TElAttrControlRecord)(AttrMap.getItem(i));
                // freeAndNil takes a one-element array so that it can replace the reference; the
                // value is copied back out of os[0] afterwards.
                Object[] os = {Rec};
                SBUtils.freeAndNil(os);
                Rec = (TElAttrControlRecord)(os[0]);
            }
            Object[] os = {AttrMap};
            SBUtils.freeAndNil(os);
            AttrMap = (ArrayList)(os[0]);
            // Clearing the flag lets createAttributesMap build a fresh list on the next initialize
            // call.
            bIsInited = false;
        }
    }

    /**
     * Compares OID against each record's OID with compareMem in registration order and returns a
     * new instance of the first matching class; if no record matches, the result stays null.
     */
    static final TElControlAttribute createAttributeByOID(byte[] OID)
    {
        TElControlAttribute result = null;
        int i = 0;
        TElAttrControlRecord Rec = null;
        for (i = 0; i < (AttrMap.getCount() - 1 + 1); i++)
        {
            Rec = (TElAttrControlRecord)(AttrMap.getItem(i));
            if (SBUtils.compareMem(Rec.getOID(), OID))
            {
                result = TElControlAttribute.create(Rec.getCls());
                return result;
            }
        }
        return result;
    }

    // CMC utility functions
    // crlReason ReasonFlags ::= BIT STRING  {
    // unspecified              (0),
    // keyCompromise            (1),
    // cACompromise             (2),
    // affiliationChanged       (3),
    // superseded               (4),
    // cessationOfOperation     (5),
    // certificateHold          (6),
    // removeFromCRL            (7),
    // privilegeWithdrawn       (8),
    // aACompromise             (9) }
    static final byte[] writeReasonFlags(int Flags)
    {
        // The values 0x80 to 0x400 pass through unchanged, while the values 1 to 64 are mapped one
        // by one to the bits of the low byte. For example, Flags = 2 | 8 = 10 gives Code = 0x40 |
        // 0x10 = 0x50.
        byte[] result = null;
        int Code = 0;
        if ((Flags & 0x400) == 0x400)
            Code |= 0x400;
        if ((Flags & 0x200) == 0x200)
            Code |= 0x200;
        if ((Flags & 0x100) == 0x100)
            Code |= 0x100;
        if ((Flags & 0x80) == 0x80)
            Code |= 0x80;
        if ((Flags & 1) == 1)
            Code |= 0x01;
        if ((Flags & 2) == 2)
            Code |= 0x40;
        if ((Flags & 4) == 4)
            Code |= 0x20;
        if ((Flags & 8) == 8)
            Code |= 0x10;
        if ((Flags & 16) == 16)
            Code |= 0x08;
        if ((Flags & 32) == 32)
            Code |= 0x04;
        if ((Flags & 64) == 64)
            Code |= 0x02;
        // A Code that fits in one byte is written as one content byte; otherwise two big-endian
        // bytes are written, e.g. Flags = 0x102 gives Code 0x140 and the bytes 0x01, 0x40.
        if (Code <= 255)
            result = SBASN1.writeBitString(SBUtils.getByteArrayFromByte((byte)(Code & 0xff)));
        else
            result = SBASN1.writeBitString(SBUtils.getByteArrayFromWordBE((short)Code));
        return result;
    }


    /**
     * Byte 0 of Buf is skipped, and the flag bits are read from byte 1 alone or from bytes 1 and 2
     * big-endian; bytes after index 2 are ignored. A null buffer, or one shorter than two bytes,
     * yields 0.
     */
    static final int readReasonFlags(byte[] Buf)
    {
        int result = 0;
        int Code = 0;
        int BufLen = (Buf != null ? Buf.length : 0);
        // A two-byte buffer holds one data byte. For example, {0x00, 0x50} gives Code 0x50, which
        // maps back to 2 | 8 = 10.
        if (BufLen <= 2)
        {
            if (BufLen != 2)
                Code = result;
            else
                Code = (int)(Buf[1]) & (int)255;
        }
        else
            Code = ((((int)(Buf[1]) & (int)255) << 8) | ((int)(Buf[2]) & (int)255)) & 65535;
        // result was only used above as the zero value for short buffers, so it is reset before
        // the bits are mapped.
        result = 0;
        // The values 0x80 to 0x400 are kept as they are, and the low-byte bits 0x40 down to 0x02
        // map back to 2 through 64, the reverse of the mapping in writeReasonFlags.
        if ((Code & 0x400) == 0x400)
            result |= 0x400;
        if ((Code & 0x200) == 0x200)
            result |= 0x200;
        if ((Code & 0x100) == 0x100)
            result |= 0x100;
        if ((Code & 0x80) == 0x80)
            result |= 0x80;
        if ((Code & 0x40) == 0x40)
            result |= 2;
        if ((Code & 0x20) == 0x20)
            result |= 4;
        if ((Code & 0x10) == 0x10)
            result |= 8;
        if ((Code & 0x08) == 0x08)
            result |= 16;
        if ((Code & 0x04) == 0x04)
            result |= 32;
        if ((Code & 0x02) == 0x02)
            result |= 64;
        return result;
    }

    /**
     * Accepts only UTCTime or GeneralizedTime tags; any other type raises
     * EElCertificateRequestError with SWrongAttribute. The tag is cast to TElASN1SimpleTag to read
     * its content bytes, so it must be a simple tag.
     */
    final static Date readTime(TElASN1CustomTag Tag) throws EElCertificateRequestError
    {
        Date result;
        // 23 is UTCTime, 24 is GeneralizedTime
        if (!Tag.checkType((byte)23, false))
        {
            if (!Tag.checkType((byte)24, false))
                throw new EElCertificateRequestError(SWrongAttribute);
            // The content bytes are turned into a string and parsed as GeneralizedTime; the
            // UTCTime branch below passes false as the extra parser argument.
            result = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent()));
        }
        else
            result = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(((TElASN1SimpleTag)Tag).getContent()), false);
        return result;
    }

    /**
     * Safe to call more than once, because createAttributesMap does nothing while the map is
     * already built.
     */
    public static final void initialize()
    {
        createAttributesMap();
    }

    /**
     * Runs on class load, so AttrMap is filled before any other static method of this class is
     * used.
     */
    static
    {
        initialize();
    }
}
