/*
 * Verifies Authenticode signatures embedded in PE images. Opening a file or stream reads the DOS
 * and PE headers, finds the certificate table and parses its signature blob into a PKCS#7 view and
 * a signed CMS view. It then hashes the image while skipping the checksum field, the certificate
 * table entry and the signature. verifySignature compares the digest stored in the signature with
 * the computed one before validating a signer, and the timestamp and publisher queries read that
 * signer's attributes. A second checksum is kept beside the full one, so removeAuthenticode can
 * truncate the signature and rewrite the header without reading the file again; closeFile clears
 * all of this state.
 */
package ObnoRix.PKI;

import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElClientTSPInfo;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TSBCMSSignatureValidity;
import ObnoRix.Base.TSBLicenseType;
import ObnoRix.Base.TSBSeekOrigin;

import java.io.IOException;
import java.util.Date;

import org.freepascal.rtl.system;

/**
 * Holds one opened image at a time; every query reads the fields filled by the last successful
 * openFile or openStream and returns null, false or zero before that.
 */
public class TElAuthenticodeVerifier extends TElAuthenticodeProcessor {
    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * Resets every parsed and computed value and frees the parsed messages. It runs before a
     * reopen, from Destroy, after a failed read and after a successful removal. FDelta64Bit and
     * FCanDelete are left as they are.
     */
    public final void closeFile() {
        FActualChecksum = 0;
        FActualDigest = SBUtils.emptyArray();
        FChecksum = 0;
        FDigest = SBUtils.emptyArray();
        FDigestAlgorithm = 0;
        FHeaderOffset = 0;
        FSignatureOffset = 0;
        FSignatureSize = 0;
        // The base checksum context goes back to its empty state; readPEFile initializes it again
        // before hashing.
        FBaseChecksum.Current = 0;
        FBaseChecksum.Buffer = 0;
        FBaseChecksum.BufferInUse = false;
        if (FMessage != null) {
            // freeAndNil gets a one-element holder so it can replace the reference; the field is
            // then read back from the holder.
            Object[] messagePtr = new Object[] { FMessage };
            SBUtils.freeAndNil(messagePtr);
            FMessage = (TElPKCS7Message) messagePtr[0];
        }
        if (FStream != null) {
            // A stream passed to openStream is not owned, so it is only dropped and never freed;
            // only the stream created by openFile is released.
            if (!FOwnStream) {
                FStream = null;
            } else {
                Object[] streamPtr = new Object[] { FStream };
                SBUtils.freeAndNil(streamPtr);
                FStream = (TElStream) streamPtr[0];
            }
        }
        if (FCMSMessage != null) {
            Object[] cmsPtr = new Object[] { FCMSMessage };
            SBUtils.freeAndNil(cmsPtr);
            FCMSMessage = (TElSignedCMSMessage) cmsPtr[0];
        }
        if (FCMSMessageStream != null) {
            Object[] cmsStreamPtr = new Object[] { FCMSMessageStream };
            SBUtils.freeAndNil(cmsStreamPtr);
            FCMSMessageStream = (TElMemoryStream) cmsStreamPtr[0];
        }
    }

    /**
     * Defaults to algorithm code 0 with the MD5 OID; loadAuthenticodeInfo replaces both once a
     * signature has been parsed.
     */
    public TElAuthenticodeVerifier() {
        FBaseChecksum.Current = 0;
        FBaseChecksum.Buffer = 0;
        FBaseChecksum.BufferInUse = false;
        FDigestAlgorithm = 0;
        FDigestAlgorithmOID = SBUtils.cloneArray(SBConstants.SB_OID_MD5.Data);
    }

    @Override
    public void Destroy() {
        // closeFile runs first so the owned stream and the messages are freed before the digest
        // arrays are released.
        closeFile();
        byte[][] actualDigestPtr = new byte[1][];
        system.fpc_initialize_array_dynarr(actualDigestPtr, 0);
        actualDigestPtr[0] = FActualDigest;
        byte[][] digestPtr = new byte[1][];
        system.fpc_initialize_array_dynarr(digestPtr, 0);
        digestPtr[0] = FDigest;
        byte[][] digestAlgPtr = new byte[1][];
        system.fpc_initialize_array_dynarr(digestAlgPtr, 0);
        digestAlgPtr[0] = FDigestAlgorithmOID;
        SBUtils.releaseArrays(actualDigestPtr, digestPtr, digestAlgPtr);
        FActualDigest = actualDigestPtr[0];
        FDigest = digestPtr[0];
        FDigestAlgorithmOID = digestAlgPtr[0];

        // The certificate storage reference is only dropped here, never freed.
        FCertStorage = null;
        super.Destroy();
    }

    /**
     * Certificates come from the CMS view of the signature, so this stays null until a signature
     * has been parsed.
     */
    public final TElCustomCertStorage getCertificates() {
        TElCustomCertStorage result = null;
        if (FCMSMessage != null) {
            result = FCMSMessage.getCertificates();
        }
        return result;
    }

    /**
     * Returns the signer at Index from the PKCS#7 view, or null when nothing is open, the content
     * type ordinal is not 1, or the signer count is not above Index.
     */
    public final TElPKCS7Signer getSignature(int Index) {
        TElPKCS7Signer result = null;
        if (FMessage != null && FMessage.getContentType().fpcOrdinal() == 1 && FMessage.getSignedData().getSignerCount() > Index) {
            result = FMessage.getSignedData().getSigner(Index);
        }
        return result;
    }

    /**
     * Counts the signers in the PKCS#7 view; this is 0 when nothing is open.
     */
    public final int getSignatureCount() {
        int result = 0;
        if (FMessage != null) {
            result = FMessage.getSignedData().getSignerCount();
        }
        return result;
    }

    /**
     * Fills Res with the timestamps and the publisher description and URL of signer Index. It
     * returns false for a bad index or a signer with no signed attributes, and true when the
     * opus-info attribute is missing or empty. It also returns false when that attribute fails to
     * parse, and true only when both the description and the URL were read. A failure after the
     * description has been read leaves it filled but still returns false.
     */
    public final boolean getSignatureInfo(int Index,
                                          TElAuthenticodeVerifierSignatureInfo Res) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElOIDError, EElCMSError, EElPKCS11CryptoProviderError, ClassNotFoundException {
        int i = 0;
        int j = 0;
        byte[] S = new byte[0];
        byte[] B1 = new byte[0];
        TElASN1ConstrainedTag Tag = null;
        TElASN1CustomTag Field = null;
        TElASN1CustomTag Param = null;
        boolean result = false;
        Res.Description = "";
        Res.URL = "";
        if (FMessage == null || Index < 0 || FCMSMessage.getSignatureCount() <= Index) {
            return result;
        }
        TElCMSSignature Signature = FCMSMessage.getSignature(Index);
        if (Signature == null || (
                Signature.getCustomSignedAttributes().getCount() == 0)) {
            return result;
        }
        try {
            // Both timestamps are set before the opus-info lookup, so they are filled even when
            // the method later returns false.
            Res.TimeStamp = getTimestamp(Index);
            Res.TrustedTimeStamp = getTrustedTimestamp(Index);
            // Linear search for the first signed attribute whose OID equals the opus-info OID. The
            // decrement-then-increment pattern walks forVar from 0 to count-1, and i stays -1 when
            // nothing matches.
            i = -1;
            int indexVar = Signature.getCustomSignedAttributes().getCount() - 1;
            int forVar = 0;
            if (indexVar >= forVar) {
                forVar--;
                do {
                    forVar++;
                    if (SBUtils.compareContent(Signature.getCustomSignedAttributes().getAttribute(forVar), TByteArrayConst.assign_2(SBConstants.SB_OID_SPC_SP_OPUS_INFO))) {
                        i = forVar;
                        break;
                    }
                } while (indexVar > forVar);
            }
            // A missing attribute, or one with no value, is not an error: the call succeeds with
            // an empty description and URL.
            result = true;
            if (i < 0 || Signature.getCustomSignedAttributes().getValue(i) == null || Signature.getCustomSignedAttributes().getValue(i).getCount() == 0) {
                return result;
            }
            {
                S = SBUtils.cloneArray(Signature.getCustomSignedAttributes().getValue(i).getItem(0));
                if ((S != null ? S.length : 0) == 0) {
                    return result;
                }
            }
            // From here on, any structural mismatch or exception returns false.
            result = false;
            // Errors while parsing the SpcSpOpusInfo structure are ignored
            try {
                Tag = TElASN1ConstrainedTag.createInstance();
                try {
                    if (!Tag.loadFromBuffer(S)) {
                        return result;
                    }
                    // The raw attribute bytes are not needed once they are parsed, so S is cut to
                    // zero length before it is reused for the description.
                    byte[][] newVarLen = new byte[1][];
                    system.fpc_initialize_array_dynarr(newVarLen, 0);
                    newVarLen[0] = S;
                    SBUtils.setLength(newVarLen, 0);
                    S = newVarLen[0];
                    if (Tag.getCount() == 0) {
                        return result;
                    }
                    Field = Tag.getField(0);
                    // The outer element must be a constructed SEQUENCE, which is ASN.1 tag 48
                    // (0x30).
                    if (!Field.getIsConstrained() || (byte) Field.getTagId() != 48) {
                        return result;
                    }
                    Param = ((TElASN1ConstrainedTag) Field).getField(0);
                    // The first child must be the constructed context tag [0] (0xA0) that wraps
                    // the program name.
                    if (Param == null || (Param.getTagId() & 0xFF) != 160 || !Param.getIsConstrained()) {
                        return result;
                    }
                    Param = ((TElASN1ConstrainedTag) Param).getField(0);
                    if (!(Param instanceof TElASN1SimpleTag)) {
                        return result;
                    }
                    // The name content goes through swapBigEndianWords, is copied into B1 of the
                    // same length and is decoded with wideStringOf.
                    S = ((TElASN1SimpleTag) Param).getContent();
                    {
                        byte[][] swapPtr = new byte[1][];
                        system.fpc_initialize_array_dynarr(swapPtr, 0);
                        swapPtr[0] = S;
                        SBUtils.swapBigEndianWords(swapPtr);
                        S = swapPtr[0];
                    }
                    j = S != null ? S.length : 0;
                    {
                        byte[][] newVarLen1 = new byte[1][];
                        system.fpc_initialize_array_dynarr(newVarLen1, 0);
                        newVarLen1[0] = B1;
                        SBUtils.setLength(newVarLen1, j);
                        B1 = newVarLen1[0];
                    }
                    SBUtils.sbMove(S, 0, B1, 0, j);
                    Res.Description = SBUtils.wideStringOf(B1);
                    // The second child, context tag [1] (0xA1), holds the link; the bytes of its
                    // first simple child become Res.URL through stringOfBytes.
                    Param = ((TElASN1ConstrainedTag) Field).getField(1);
                    if (Param == null || (Param.getTagId() & 0xFF) != 0xA1) {
                        return result;
                    }
                    Param = ((TElASN1ConstrainedTag) Param).getField(0);
                    if (!(Param instanceof TElASN1SimpleTag)) {
                        return result;
                    }
                    Res.URL = SBUtils.stringOfBytes(((TElASN1SimpleTag) Param).getContent());
                    result = true;
                    return result;
                } finally {
                    Object[] TagPtr = new Object[] { Tag };
                    SBUtils.freeAndNil(TagPtr);
                    Tag = (TElASN1ConstrainedTag) TagPtr[0];
                }
            } catch (Throwable E) {
                E = null;
                return result;
            }
        } finally {
            // S is released on every exit, including the returns made before parsing starts.
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = S;
            SBUtils.releaseArray(newVarLen);
            S = newVarLen[0];
        }
    }

    /**
     * Reads the CMS content and walks the indirect-data structure to check that it describes PE
     * image data. It then extracts the digest algorithm and the expected image digest. Returns 0
     * on success, 9225 for any structural mismatch or unparsable content, 9226 for an unknown
     * algorithm OID, 9227 when the digest length does not fit the algorithm, and 9217 for any
     * other exception.
     */
    protected final int loadAuthenticodeInfo() {
        int result = 0;
        byte[] Content = new byte[0];
        TElASN1ConstrainedTag Tag = null;
        TElASN1ConstrainedTag Seq = null;
        TElASN1CustomTag Field = null;
        TElASN1CustomTag Param = null;
        // This is the default failure code for every early return below.
        result = 9225;
        if (FCMSMessage.getContent().getSize() == 0) {
            return result;
        }
        try {
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = Content;
            SBUtils.setLength(newVarLen, (int) FCMSMessage.getContent().getSize());
            Content = newVarLen[0];
            // The whole content is read into memory in one call, with its size cast to int.
            FCMSMessage.getContent().read(Content, 0, (int) FCMSMessage.getContent().getSize(), 0);
            Tag = TElASN1ConstrainedTag.createInstance();
            try {
                boolean newVar;
                try {
                    newVar = Tag.loadFromBuffer(Content);
                } catch (Throwable E) {
                    E = null;
                    return result;
                }
                if (!newVar || Tag.getCount() == 0) {
                    return result;
                }
                // Expected layout: SEQUENCE { SEQUENCE { OID, SEQUENCE { ..., [0] { [2] { [0]
                // stamp } } } }, SEQUENCE { SEQUENCE { algorithm OID, ... }, OCTET STRING digest }
                // }. Each check below goes down one level of it.
                Field = Tag.getField(0);
                if (Field == null || !Field.getIsConstrained() || ((TElASN1ConstrainedTag) Field).getCount() < 2) {
                    return result;
                }
                Param = ((TElASN1ConstrainedTag) Field).getField(0);
                if (Param == null || !Param.getIsConstrained()) {
                    return result;
                }
                Seq = (TElASN1ConstrainedTag) Param;
                if (Seq.getCount() < 2) {
                    return result;
                }
                Param = Seq.getField(0);
                // Tag 6 is an ASN.1 OBJECT IDENTIFIER, and it must equal the PE-image-data OID, so
                // other indirect content types are rejected.
                if (Param == null || (byte) Param.getTagId() != 6 || !SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SPC_PE_IMAGE_DATA))) {
                    return result;
                }
                Param = Seq.getField(1);
                if (Param == null || !Param.getIsConstrained() || ((TElASN1ConstrainedTag) Param).getCount() < 2) {
                    return result;
                }
                // Only the second child of the value sequence is examined; the first one is
                // skipped without any checks.
                Param = ((TElASN1ConstrainedTag) Param).getField(1);
                if (Param == null || !Param.getIsConstrained() || (Param.getTagId() & 0xFF) != 0xA0) {
                    return result;
                }
                Param = ((TElASN1ConstrainedTag) Param).getField(0);
                if (Param == null || !Param.getIsConstrained() || (Param.getTagId() & 0xFF) != 0xA2) {
                    return result;
                }
                Param = ((TElASN1ConstrainedTag) Param).getField(0);
                // The innermost primitive context tag [0] (0x80) must carry exactly the PE image
                // data stamp bytes.
                if (Param == null || (Param.getTagId() & 0xFF) != 0x80 || !SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBAuthenticode.SB_AUTHENTICODE_PE_IMAGE_DATA_STAMP))) {
                    return result;
                }
                // The second half of the outer sequence holds the digest algorithm and the
                // expected digest.
                Param = ((TElASN1ConstrainedTag) Field).getField(1);
                if (Param == null || !Param.getIsConstrained()) {
                    return result;
                }
                Seq = (TElASN1ConstrainedTag) Param;
                if (Seq.getCount() < 2) {
                    return result;
                }
                Param = Seq.getField(0);
                if (Param == null || !Param.getIsConstrained() || ((TElASN1ConstrainedTag) Param).getCount() == 0) {
                    return result;
                }
                Param = ((TElASN1ConstrainedTag) Param).getField(0);
                if (Param == null || (byte) Param.getTagId() != 6) {
                    return result;
                }
                // Maps the algorithm OID to the code returned by getDigestAlgorithm: MD5 is 0,
                // SHA-1 is 1, SHA-224 is 2, SHA-256 is 3, SHA-384 is 4 and SHA-512 is 5.
                if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_MD5))) {
                    FDigestAlgorithm = 0;
                } else if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1))) {
                    FDigestAlgorithm = 1;
                } else if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224))) {
                    FDigestAlgorithm = 2;
                } else if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256))) {
                    FDigestAlgorithm = 3;
                } else if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384))) {
                    FDigestAlgorithm = 4;
                } else if (SBUtils.compareContent(((TElASN1SimpleTag) Param).getContent(), TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512))) {
                    FDigestAlgorithm = 5;
                } else {
                    result = 9226;
                    return result;
                }
                FDigestAlgorithmOID = SBUtils.cloneArray(((TElASN1SimpleTag) Param).getContent());
                // Expected digest length in bytes, found by shifting the bit size right by 3; for
                // SHA-256, 256 >> 3 gives 32.
                int digSize = SBUtils.getDigestSizeBits(SBConstants.getHashAlgorithmByOID(FDigestAlgorithmOID)) >> 3;
                Param = Seq.getField(1);
                // Tag 4 is an ASN.1 OCTET STRING; when it is missing, result is still 9225.
                if (Param == null || (byte) Param.getTagId() != 4) {
                    return result;
                }
                {
                    byte[] BParValue = ((TElASN1SimpleTag) Param).getContent();
                    // A wrong length gets its own code, 9227; for example, a 20-byte value under
                    // the SHA-256 OID.
                    if ((BParValue != null ? BParValue.length : 0) != digSize) {
                        result = 9227;
                        return result;
                    }
                }
                // FDigest is set only after every check has passed, so a failed parse leaves it
                // unchanged.
                FDigest = SBUtils.cloneArray(((TElASN1SimpleTag) Param).getContent());
                result = 0;
            } finally {
                Object[] TagPtr = new Object[] { Tag };
                SBUtils.freeAndNil(TagPtr);
                Tag = (TElASN1ConstrainedTag) TagPtr[0];
            }
        } catch (Throwable E) {
            // Any other exception, such as a failing content read, is reported as 9217.
            result = 9217;
            E = null;
        } finally {
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = Content;
            SBUtils.releaseArray(newVarLen);
            Content = newVarLen[0];
        }

        return result;
    }

    /**
     * Returns the signing time of the first countersignature of signer Index that both binds to
     * that signer and validates. It returns the date for OA value 0 when there is none, when
     * nothing is open or when Index is past the signature count.
     */
    public final Date getTimestamp(int Index) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError, ClassNotFoundException {
        Date result;
        TElCMSSignature CSig = null;
        byte[] EncrDigest = new byte[0];
        byte[] Digest = new byte[0];
        byte[] ActualDigest = new byte[0];
        byte[] DigestAlg = new byte[0];
        TSBCMSSignatureValidity csvValid = TSBCMSSignatureValidity.csvValid;

        try {
            result = SBUtils.dateTimeFromOADate(0);
            do {
                // Breaking out of this single-pass loop leaves the default date in result.
                if (FCMSMessage == null || FCMSMessage.getSignatureCount() <= Index ||
                        FCMSMessage.getSignature(Index).getCountersignatureCount() <= 0) {
                    break;
                }

                int indexVar = FCMSMessage.getSignature(Index).getCountersignatureCount() - 1;
                int forVar = 0;
                if (indexVar >= forVar) {
                    forVar--;
                    do {
                        forVar++;
                        CSig = FCMSMessage.getSignature(Index).getCountersignature(forVar);

                        // Countersignatures whose signing time equals the default date are
                        // skipped.
                        if (!(CSig.getSigningTime().equals(SBUtils.dateTimeFromOADate(0)))) {
                            byte[] byteVar = CSig.getMessageDigest();
                            byteVar = SBUtils.cloneArray(byteVar);
                            Digest = byteVar;
                            byteVar = SBConstants.getOIDByHashAlgorithm(CSig.getDigestAlgorithm());
                            DigestAlg = byteVar;
                            // A countersignature must cover the outer signer's encrypted digest.
                            // That value is hashed with the countersignature's own algorithm and
                            // compared to its message-digest attribute.
                            byteVar = FCMSMessage.getSignature(Index).getEncryptedDigest();
                            byteVar = SBUtils.cloneArray(byteVar);
                            EncrDigest = byteVar;
                            ActualDigest = SBAuthenticode.hashBuffer(DigestAlg, EncrDigest, 0, EncrDigest != null ? EncrDigest.length : 0);

                            if (SBUtils.compareContent(Digest, ActualDigest)) {
                                // Authenticode mode is switched on before validation. Only
                                // validity ordinal 0 accepts the time; otherwise the next
                                // countersignature is tried.
                                CSig.setAuthenticodeMode(true);
                                if ((CSig.validate().fpcOrdinal() == 0)) {
                                    result = CSig.getSigningTime();
                                    break;
                                }
                            }
                        }
                    } while (indexVar > forVar);
                }

            } while (false);
        } finally {
            // The temporary arrays are released on every exit, including when an exception
            // escapes.
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = EncrDigest;
            byte[][] newVarLen1 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen1, 0);
            newVarLen1[0] = Digest;
            byte[][] newVarLen2 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen2, 0);
            newVarLen2[0] = ActualDigest;
            byte[][] newVarLen3 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen3, 0);
            newVarLen3[0] = DigestAlg;
            SBUtils.releaseArrays(newVarLen, newVarLen1, newVarLen2, newVarLen3);
            EncrDigest = newVarLen[0];
            Digest = newVarLen1[0];
            ActualDigest = newVarLen2[0];
            DigestAlg = newVarLen3[0];
        }

        return result;
    }

    /**
     * Searches signer Index's unsigned attributes for the first one whose OID equals the dotted
     * string and parses its first value as a timestamp token. It returns that token's info, or
     * null when no such attribute exists or every match fails to parse.
     */
    public final TElClientTSPInfo getTrustedTimestamp(int Index) throws EElOIDError {
        TElClientTSPInfo result = null;
        if (FCMSMessage == null || FCMSMessage.getSignatureCount() <= Index ||
                FCMSMessage.getSignature(Index).getCustomUnsignedAttributes().getCount() <= 0) {
            return result;
        }

        int indexVar = FCMSMessage.getSignature(Index).getCustomUnsignedAttributes().getCount() - 1;
        int CAtrIndex = 0;
        if (indexVar >= CAtrIndex) {
            CAtrIndex--;
            do {
                CAtrIndex++;
                if (SBUtils.compareContent(FCMSMessage.getSignature(Index).getCustomUnsignedAttributes().getAttribute(CAtrIndex), SBStrUtils.strToOID("1.3.6.1.4.1.311.3.3.1"))) {
                    try {
                        TElCMSTimestamp TSP = new TElCMSTimestamp(FCMSMessage.getSignature(Index), FCMSMessage.getSignature(Index).getCustomUnsignedAttributes().getValue(CAtrIndex).getItem(0));
                        result = TSP.getInfo();
                        break;
                    } catch (Throwable E) {
                    }
                }

            } while (indexVar > CAtrIndex);
        }
        return result;
    }

    /**
     * Opens FileName as an owned stream and runs readPEFile. Returns 9218 if the stream cannot be
     * created, 9217 if readPEFile throws, and otherwise readPEFile's code. Any non-zero result
     * calls closeFile, so no half-parsed state remains.
     */
    public final int openFile(String FileName, boolean OpenReadOnly) throws EElLicenseError {
        int result = 0;
        // The license check throws before any file access when the PKI feature is not enabled.
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }

        if ((SBUtils.getVersion() != 0) || !(system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) == 0)) {
            SBAuthenticode.tickCounter();
        }

        result = 9218;
        try {
            // Any image opened earlier is closed first, so its messages and owned stream are
            // freed.
            if (FStream != null) {
                closeFile();
            }

            // The two mode values go to TElFileStream unchanged. Only a writable open sets
            // FCanDelete, which removeAuthenticode requires.
            int FMode = 0;
            if (!OpenReadOnly) {
                FMode = 28;
            } else {
                FMode = 22;
            }
            FStream = new TElFileStream(FileName, (short) FMode);
            if (!OpenReadOnly) {
                FCanDelete = true;
            } else {
                FCanDelete = false;
            }
            FOwnStream = true;
            // From here on, an exception from readPEFile leaves this 9217 in place.
            result = 9217;
        } catch (Throwable E) {
            E = null;
            return result;
        }

        try {
            result = readPEFile();
        } catch (Throwable E) {
            E = null;
        } finally {
            // Runs after both success and failure, but only a non-zero result triggers closeFile.
            // Errors while closing are swallowed so that the original code is returned.
            if (result != 0) {
                try {
                    closeFile();
                } catch (Throwable E) {
                    E = null;
                }
            }

        }
        return result;

    }

    /**
     * Works like openFile but on a stream from the caller, which is not owned: closeFile later
     * drops the reference without freeing it. OpenReadOnly only sets FCanDelete here, and the
     * stream is used as given.
     */
    public final int openStream(TElStream Stream, boolean OpenReadOnly) throws EElLicenseError {
        int result = 0;
        SBUtils.checkLicenseKey();
        if (!SBUtils.getLicense().contains(TSBLicenseType.ltPKI)) {
            throw new EElLicenseError("Your ObnoRix license key doesn't enable the requested functionality. Please check if you have a license for the components that you are trying to use.");
        }
        if ((SBUtils.getVersion() != 0) || !(system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) == 0)) {
            SBAuthenticode.tickCounter();
        }

        if (FStream != null) {
            closeFile();
        }

        FStream = Stream;
        if (!OpenReadOnly) {
            FCanDelete = true;
        } else {
            FCanDelete = false;
        }


        FOwnStream = false;
        // This 9217 stays as the result if readPEFile throws.
        result = 9217;
        try {
            result = readPEFile();
        } catch (Throwable E) {
            E = null;
        } finally {
            if (result != 0) {
                try {
                    closeFile();
                } catch (Throwable E) {
                    E = null;
                }
            }

        }
        return result;
    }

    /**
     * Parses the certificate table blob, an 8-byte header followed by the signature. The payload
     * is loaded twice, into the PKCS#7 message for signer access and into the signed CMS message
     * for content, certificates and validation. Its indirect-data content is then read by
     * loadAuthenticodeInfo. Returns 0, 9225 for structural failures, loadAuthenticodeInfo's code,
     * or 9217 on an unexpected exception.
     */
    protected final int parseSignature(byte[] Buffer) {
        int result = 0;
        int BufferSize = 0;
        int TmpSize = 0;
        byte[] TmpBuf = new byte[0];

        if (Buffer != null) {
            BufferSize = Buffer.length;
        }

        result = 9225;
        // A buffer shorter than the 8-byte header is rejected at once; a null buffer counts as
        // size 0.
        if ((BufferSize) < (8)) {
            return result;
        }

        try {
            FCMSMessageStream = new TElMemoryStream();
            FMessage = new TElPKCS7Message();
            FCMSMessage = new TElSignedCMSMessage();

            try {
                // WIN_CERTIFICATE header: total length, then revision and certificate type
                TmpSize = ((Buffer[2] & 0xFF) << 16) + ((Buffer[3] & 0xFF) << 24) + ((Buffer[1] & 0xFF) << 8) + (Buffer[0] & 0xFF);
                // The length is little-endian: bytes 10 27 00 00 give 0x2710 = 10000. It must
                // equal the buffer length exactly.
                if (BufferSize != TmpSize) {
                    return result;
                }

                TmpSize = ((Buffer[6] & 0xFF) << 16) + ((Buffer[7] & 0xFF) << 24) + ((Buffer[5] & 0xFF) << 8) + (Buffer[4] & 0xFF);
                // Read little-endian, 0x20200 means the low 16 bits are 0x0200 and the high 16
                // bits are 0x0002; only this revision and type are accepted.
                if (TmpSize != 0x20200) {
                    return result;
                }

                // A header with no payload after it is rejected.
                if (BufferSize == 8) {
                    return result;
                }

                byte[][] newVarLen = new byte[1][];
                system.fpc_initialize_array_dynarr(newVarLen, 0);
                newVarLen[0] = TmpBuf;
                SBUtils.setLength(newVarLen, (int) (BufferSize - 8));
                TmpBuf = newVarLen[0];
                SBUtils.sbMove(Buffer, 8, TmpBuf, 0, BufferSize - 8);
                // A non-zero result from loadFromBuffer means the PKCS#7 parse failed.
                if (FMessage.loadFromBuffer(TmpBuf) != 0) {
                    return result;
                }

                // The CMS parser reads from its own memory stream, which is rewound to the start
                // so that open sees the whole payload.
                FCMSMessageStream.write(Buffer, 8, BufferSize - 8);
                FCMSMessageStream.seek(0, TSBSeekOrigin.soFromBeginning);
                try {
                    FCMSMessage.open(FCMSMessageStream, null, 0, 0);
                } catch (Throwable E) {
                    E = null;
                    return result;
                }
                // Only indirect-data content is accepted.
                if (!SBUtils.compareContent(FCMSMessage.getContentType(), TByteArrayConst.assign_2(SBConstants.SB_OID_SPC_INDIRECT_DATA))) {
                    return result;
                }

                result = loadAuthenticodeInfo();
                if (result != 0) {
                    return result;
                }

            } finally {
                // This runs on every exit from the block above, including exceptions, while result
                // is still non-zero. On failure it frees all three objects so that no partly
                // loaded message stays attached.
                if (result != 0) {
                    Object[] messagePtr = new Object[] { FMessage };
                    SBUtils.freeAndNil(messagePtr);
                    FMessage = (TElPKCS7Message) messagePtr[0];
                    Object[] cmsPtrFinally = new Object[] { FCMSMessage };
                    SBUtils.freeAndNil(cmsPtrFinally);
                    FCMSMessage = (TElSignedCMSMessage) cmsPtrFinally[0];
                    Object[] streamPtrFinally = new Object[] { FCMSMessageStream };
                    SBUtils.freeAndNil(streamPtrFinally);
                    FCMSMessageStream = (TElMemoryStream) streamPtrFinally[0];
                }

            }

        } catch (Throwable E) {
            // Exceptions from the header checks or from either parser are reported as 9217.
            E = null;
            result = 9217;
            return result;
        } finally {
            byte[][] newVarLen1 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen1, 0);
            newVarLen1[0] = TmpBuf;
            SBUtils.releaseArray(newVarLen1);
            TmpBuf = newVarLen1[0];
        }
        return result;
    }

    /**
     * Advances FStream from its current position to Position by reading chunks of at most 16384
     * bytes, and every byte read goes into Checksum. Unless SkipDigests is set, the same bytes
     * also go into the hash and FBaseChecksum. Returns false at end of stream or on a read
     * exception; a Position at or before the current position reads nothing and returns true. For
     * example, going from 0 to 40000 reads 16384, 16384 and then 7232 bytes.
     */
    protected final boolean seekStream(int Position, boolean SkipDigests, TChecksumContext Checksum, TElHashFunction HashFunc) {
        boolean result = false;

        int Left;
        int Read = 0;
        byte[] Buffer = new byte[0];

        {
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = Buffer;
            SBUtils.setLength(newVarLen, 16384);
            Buffer = newVarLen[0];
        }

        result = false;
        Left = Position - (int) FStream.getPosition();
        while (Left > 0) {
            try {
                // Never reads past Position, because the chunk size is the smaller of the bytes
                // left and the buffer length.
                Read = FStream.read(Buffer, 0, (int) SBUtils.min((long) Left, (long) (Buffer != null ? Buffer.length : 0)));
                if (Read != 0) {
                    SBAuthenticode.calcChecksum(Checksum, Buffer, Read);
                    // Skipped regions still count toward the full-file checksum but not toward the
                    // image digest or the base checksum that removeAuthenticode later finalizes.
                    if (!SkipDigests) {
                        HashFunc.update(Buffer, 0, Read);
                        SBAuthenticode.calcChecksum(FBaseChecksum, Buffer, Read);
                    }

                    Left = Left - Read;
                } else {
                    return result;
                }

            } catch (Throwable E) {
                E = null;
                return result;
            }

        }

        result = true;
        {
            byte[][] newVarLen1 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen1, 0);
            newVarLen1[0] = Buffer;
            SBUtils.releaseArray(newVarLen1);
            Buffer = newVarLen1[0];
        }
        return result;
    }

    /**
     * Validates the DOS and PE headers and records the header offset, the stored checksum and the
     * certificate table position. It then loads and parses the signature and hashes the image into
     * FActualDigest and FActualChecksum. Returns 0 on success, 9219 for a stream under 64 bytes,
     * 9220 for short reads, 9222 without the MZ mark and 9223 for a bad header offset or PE mark.
     * Returns 9224 for an unsigned image, 9225 for a bad table entry, 9226 for an unsupported
     * hash, or parseSignature's code.
     */
    protected final int readPEFile() throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
        int result = 0;
        byte[] mzSign = new byte[0];
        byte[] wMagic = new byte[0];
        byte[] tmpBuf = new byte[0];
        byte[] Signature = new byte[0];
        TElHashFunction HashFunc = null;
        TChecksumContext Checksum = new TChecksumContext();
        int PESign = 0;
        long length = 0;
        int Delta = 0;
        int SignatureOffset = 0;
        int SignatureSize = 0;
        int Total = 0;
        int Read = 0;

        if (FStream.getLength() < 64) {
            result = 9219;
            return result;
        }


        {
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = mzSign;
            SBUtils.setLength(newVarLen, 2);
            mzSign = newVarLen[0];
        }

        {
            byte[][] newVarLen1 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen1, 0);
            newVarLen1[0] = wMagic;
            SBUtils.setLength(newVarLen1, 2);
            wMagic = newVarLen1[0];
        }

        result = 9220;
        FStream.seek(0, TSBSeekOrigin.soFromBeginning);
        if (FStream.read(mzSign, 0, 2) < 2) {
            return result;
        }

        // The first two bytes must be ASCII "MZ", which is 0x4D 0x5A.
        if (!((mzSign[0] & 0xFF) == 0x4D) || !((mzSign[1] & 0xFF) == 0x5A)) {
            result = 9222;
            return result;
        }

        // Offset 60 holds the 32-bit position of the PE header, decoded with bytesToInt.
        FStream.seek(60, TSBSeekOrigin.soFromBeginning);
        {
            byte[][] newVarLen2 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen2, 0);
            newVarLen2[0] = tmpBuf;
            SBUtils.setLength(newVarLen2, 4);
            tmpBuf = newVarLen2[0];
        }

        if (FStream.read(tmpBuf, 0, 4) < 4) {
            return result;
        }

        int headerOffset = (int) SBAuthenticode.bytesToInt(tmpBuf);
        // The compare is unsigned, so a very large offset counts as past the end. The header must
        // leave room up to headerOffset + 0xA0, the end of the PE32 certificate table entry (0x98
        // + 8).
        if (Integer.compareUnsigned(headerOffset + 0xA0, (int) FStream.getLength()) > 0) {
            result = 9223;
            return result;
        }

        FHeaderOffset = headerOffset;
        FStream.seek(FHeaderOffset & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
        result = 9220;
        if (FStream.read(tmpBuf, 0, 4) < 4) {
            return result;
        }

        // As read here, 0x4550 is the "PE" mark followed by two zero bytes.
        PESign = (int) SBAuthenticode.bytesToInt(tmpBuf);
        if (PESign != 0x4550) {
            result = 9223;
            return result;
        }

        length = FStream.getLength();
        if (FStream.getPosition() + 20 >= length) {
            return result;
        }

        // Skips the 20-byte file header after the 4-byte PE mark, landing on the optional header
        // magic at headerOffset + 24.
        FStream.seek(FStream.getPosition() + 20, TSBSeekOrigin.soFromBeginning);
        if (FStream.read(wMagic, 0, 2) < 2) {
            return result;
        }

        // PE32+ optional header magic (0x020B) moves the data directories by 16 bytes
        Delta = 0;
        // Magic bytes 0B 02 set Delta to 16, so the certificate table entry is read at
        // headerOffset + 0xA8 instead of 0x98; any other magic keeps Delta at 0.
        int newVar = wMagic[0] & 0xFF & 0xFF;
        if (newVar == 0x0B && (wMagic[1] & 0xFF & 0xFF) == 2) {
            Delta = 16;
        }

        // Kept so that removeAuthenticode can rewrite the same entry.
        FDelta64Bit = Delta;
        FStream.seek((headerOffset + 0x58) & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
        if (FStream.read(tmpBuf, 0, 4) < 4) {
            return result;
        }

        // The stored checksum at headerOffset + 0x58, exposed by getChecksum for comparison with
        // getActualChecksum.
        FChecksum = (int) SBAuthenticode.bytesToInt(tmpBuf);
        FStream.seek((headerOffset + 0x98 + Delta) & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
        if (FStream.read(tmpBuf, 0, 4) < 4) {
            return result;
        }

        // The certificate table entry is a 32-bit file offset followed by a 32-bit size, read one
        // after the other.
        SignatureOffset = (int) SBAuthenticode.bytesToInt(tmpBuf);
        if (FStream.read(tmpBuf, 0, 4) < 4) {
            return result;
        }

        SignatureSize = (int) SBAuthenticode.bytesToInt(tmpBuf);
        // A non-zero offset needs a non-zero size and must end inside the stream. For example,
        // offset 0x1000 with size 0x200 in a 0x1100-byte file fails with 9225, since 0x1200 >
        // 0x1100. A zero offset forces the size to 0.
        if (SignatureOffset != 0) {
            if (SignatureSize == 0 || Integer.compareUnsigned(SignatureOffset + SignatureSize, (int) FStream.getLength()) > 0) {
                result = 9225;
                return result;
            }

        } else {
            SignatureSize = 0;
        }

        FSignatureOffset = SignatureOffset;
        FSignatureSize = SignatureSize;
        if (FSignatureOffset != 0) {
            FStream.seek(FSignatureOffset & 0xffffffffL, TSBSeekOrigin.soFromBeginning);
            {
                byte[][] newVarLen3 = new byte[1][];
                system.fpc_initialize_array_dynarr(newVarLen3, 0);
                newVarLen3[0] = Signature;
                SBUtils.setLength(newVarLen3, FSignatureSize);
                Signature = newVarLen3[0];
            }

            Total = 0;
            // Loops because a read may return fewer bytes than asked for; a zero read means the
            // signature is truncated.
            while (true) {
                Read = FStream.read(Signature, Total, SignatureSize - Total);
                if (Read == 0) {
                    result = 9220;
                    return result;
                }

                Total = Total + Read;
                if (SignatureSize == Total) {
                    break;
                }

            }

            result = parseSignature(Signature);
        } else {
            result = 9224;
            byte[][] newVarLen8 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen8, 0);
            newVarLen8[0] = tmpBuf;
            byte[][] newVarLen9 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen9, 0);
            newVarLen9[0] = mzSign;
            byte[][] newVarLen10 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen10, 0);
            newVarLen10[0] = wMagic;
            SBUtils.releaseArrays(newVarLen8, newVarLen9, newVarLen10);
            tmpBuf = newVarLen8[0];
            mzSign = newVarLen9[0];
            wMagic = newVarLen10[0];
            byte[][] newVarLen11 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen11, 0);
            newVarLen11[0] = Signature;
            SBUtils.releaseArray(newVarLen11);
            Signature = newVarLen11[0];
            return result;
        }

        // A signature that failed to parse also stops the method before hashing.
        if (result != 0) {
            byte[][] newVarLen12 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen12, 0);
            newVarLen12[0] = tmpBuf;
            byte[][] newVarLen13 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen13, 0);
            newVarLen13[0] = mzSign;
            byte[][] newVarLen14 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen14, 0);
            newVarLen14[0] = wMagic;
            SBUtils.releaseArrays(newVarLen12, newVarLen13, newVarLen14);
            tmpBuf = newVarLen12[0];
            mzSign = newVarLen13[0];
            wMagic = newVarLen14[0];
            byte[][] newVarLen15 = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen15, 0);
            newVarLen15[0] = Signature;
            SBUtils.releaseArray(newVarLen15);
            Signature = newVarLen15[0];
            return result;
        }

        // The algorithm OID comes from loadAuthenticodeInfo; an OID it recognizes that the hash
        // implementation does not support gives 9226.
        if (!TElHashFunction.isAlgorithmSupported(TElHashFunction.class, FDigestAlgorithmOID, null)) {
            result = 9226;
            return result;
        }

        HashFunc = new TElHashFunction(FDigestAlgorithmOID, (TElCustomCryptoProvider) null);
        try {
            FStream.seek(0, TSBSeekOrigin.soFromBeginning);
            // Both checksum contexts start over here. FBaseChecksum is kept after this method
            // returns, for removeAuthenticode.
            SBAuthenticode.initializeChecksum(Checksum);
            SBAuthenticode.initializeChecksum(FBaseChecksum);
            result = 9220;
            // Hash the image, skipping the checksum field, the certificate table entry and the signature itself
            if (!seekStream(FHeaderOffset + 0x58, false, Checksum, HashFunc)) {
                return result;
            }

            // Skips the 4-byte checksum field without reading it, so neither checksum nor the
            // digest sees it.
            FStream.seek(4, TSBSeekOrigin.soFromCurrent);
            if (!seekStream(FHeaderOffset + 0x98 + Delta, false, Checksum, HashFunc)) {
                return result;
            }

            // The 8-byte certificate table entry counts toward the full checksum only.
            if (!seekStream(FHeaderOffset + 0x98 + Delta + 8, true, Checksum, HashFunc)) {
                return result;
            }

            // Everything after the entry, up to the signature, is hashed normally.
            if (!seekStream(FSignatureOffset, false, Checksum, HashFunc)) {
                return result;
            }

            // The bytes from the signature to the end of the file go into the full checksum only.
            if (!seekStream((int) FStream.getLength(), true, Checksum, HashFunc)) {
                return result;
            }

            // The full checksum is finalized with the whole stream length; removeAuthenticode
            // instead finalizes FBaseChecksum with the signature offset as the length.
            FActualChecksum = SBAuthenticode.finalizeChecksum(Checksum, (int) FStream.getLength());
            FActualDigest = HashFunc.finish();
            result = 0;
        } finally {
            // The hash function is freed on every path, including the early returns with 9220.
            Object[] HashFuncPtr = new Object[] { HashFunc };
            SBUtils.freeAndNil(HashFuncPtr);
            HashFunc = (TElHashFunction) HashFuncPtr[0];
        }

        byte[][] newVarLen24 = new byte[1][];
        system.fpc_initialize_array_dynarr(newVarLen24, 0);
        newVarLen24[0] = tmpBuf;
        byte[][] newVarLen25 = new byte[1][];
        system.fpc_initialize_array_dynarr(newVarLen25, 0);
        newVarLen25[0] = mzSign;
        byte[][] newVarLen26 = new byte[1][];
        system.fpc_initialize_array_dynarr(newVarLen26, 0);
        newVarLen26[0] = wMagic;
        SBUtils.releaseArrays(newVarLen24, newVarLen25, newVarLen26);
        tmpBuf = newVarLen24[0];
        mzSign = newVarLen25[0];
        wMagic = newVarLen26[0];
        byte[][] newVarLen27 = new byte[1][];
        system.fpc_initialize_array_dynarr(newVarLen27, 0);
        newVarLen27[0] = Signature;
        SBUtils.releaseArray(newVarLen27);
        Signature = newVarLen27[0];
        return result;

    }

    // Little-endian 32-bit encoding
    public static final byte[] intToBytes(int V) {
        byte[] result = new byte[0];
        byte[][] newVarLen = new byte[1][];
        system.fpc_initialize_array_dynarr(newVarLen, 0);
        newVarLen[0] = result;
        SBUtils.setLength(newVarLen, 4);
        result = newVarLen[0];
        // Example: 0x12345678 becomes the bytes 78 56 34 12.
        result[0] = (byte) (V & 0xFF);
        result[1] = (byte) ((V >>> 8) & 0xFF);
        result[2] = (byte) ((V >>> 16) & 0xFF);
        result[3] = (byte) ((V >>> 24) & 0xFF);
        return result;
    }

    /**
     * Strips the signature from an image opened writable. It truncates the stream at the signature
     * offset, zeroes the certificate table entry, writes the checksum recomputed from
     * FBaseChecksum and then closes. Returns 9221 when opened read-only, 9237 with no stream, 9224
     * with no parsed signature, 9238 when data follows the signature and 9220 on a failed seek.
     */
    public final int removeAuthenticode() throws IOException {
        int result = 0;
        int Checksum = 0;
        byte[] Tmp = new byte[0];

        if (!FCanDelete) {
            result = 9221;
            return result;
        }
        result = 9237;
        try {
            if (FStream != null) {
                result = 9224;
                if (FCMSMessage != null) {
                    result = 9238;
                    // The signature has to be at the very end of the file
                    if (Integer.compareUnsigned(FSignatureSize + FSignatureOffset, (int) FStream.getLength()) < 0) {
                        return result;
                    }

                    result = 9220;
                    // seek returns the new position; any value other than the signature offset
                    // counts as a failure.
                    if ((int) FStream.seek(FSignatureOffset & 0xffffffffL, TSBSeekOrigin.soFromBeginning) != FSignatureOffset) {
                        return result;
                    }

                    // Cuts the file at the start of the signature; everything before it was fed
                    // into FBaseChecksum by readPEFile.
                    FStream.setLength(FStream.getPosition());
                    // Finalized with the new length, so the value matches the truncated file with
                    // its checksum field and certificate table entry counted as zero.
                    Checksum = SBAuthenticode.finalizeChecksum(FBaseChecksum, FSignatureOffset);
                    FSignatureOffset = 0;
                    FSignatureSize = 0;
                    if ((int) FStream.seek((FHeaderOffset + 0x98 + FDelta64Bit) & 0xffffffffL, TSBSeekOrigin.soFromBeginning) != (int) (FHeaderOffset + 0x98 + FDelta64Bit)) {
                        result = 9220;
                        return result;
                    }

                    // FSignatureOffset is already 0 here, so both the offset word and the size
                    // word are written as four zero bytes.
                    Tmp = intToBytes(FSignatureOffset);
                    FStream.write(Tmp, 0, 4);
                    FStream.write(Tmp, 0, 4);
                    if ((int) FStream.seek((FHeaderOffset + 0x58) & 0xffffffffL, TSBSeekOrigin.soFromBeginning) != (int) (FHeaderOffset + 0x58)) {
                        result = 9220;
                        return result;
                    }

                    Tmp = intToBytes(Checksum);
                    FStream.write(Tmp, 0, 4);
                    // The opened state no longer matches the file, so it is cleared; the image has
                    // to be opened again to be inspected.
                    closeFile();
                    result = 0;
                }
            }

        } finally {
            byte[][] newVarLen = new byte[1][];
            system.fpc_initialize_array_dynarr(newVarLen, 0);
            newVarLen[0] = Tmp;
            SBUtils.releaseArray(newVarLen);
            Tmp = newVarLen[0];
        }
        return result;

    }

    /**
     * The storage is handed to the CMS message by verifySignature and is never freed by this
     * class.
     */
    public final void setCertStorage(TElCustomCertStorage Value) {
        if (FCertStorage != Value) {
            FCertStorage = Value;
        }
    }

    /**
     * Checks the image digest first: if the digest from the signature differs from the one
     * computed over the file, it returns 9225 before looking at any signer. Otherwise it validates
     * signer Index in Authenticode mode. Validity ordinal 0 gives 0, 1 gives 9230, 2 gives 9229
     * and any other gives 9225. A negative or too-large Index gives 9228, and any exception gives
     * 9217.
     */
    public final int verifySignature(int Index) {
        int result = 0;
        TSBCMSSignatureValidity ValidityResult = TSBCMSSignatureValidity.csvValid;
        TElCMSSignature Signature = null;

        try {
            if (!SBUtils.compareContent(FDigest, FActualDigest)) {
                result = 9225;
                return result;
            }

            // Applied on every call, so a storage set after opening is still used; a null storage
            // leaves the message's own setting unchanged.
            if (FCertStorage != null) {
                FCMSMessage.setCertStorage(FCertStorage);
            }

            result = 9228;
            if (Index >= 0) {
                if (FCMSMessage.getSignatureCount() > Index) {
                    Signature = FCMSMessage.getSignature(Index);
                    if (Signature != null) {
                        Signature.setAuthenticodeMode(true);
                        ValidityResult = Signature.validate();
                        switch (ValidityResult.fpcOrdinal()) {
                            case 0:
                                result = 0;
                                break;
                            case 1:
                                result = 9230;
                                break;
                            case 2:
                                result = 9229;
                                break;
                            default:
                                result = 9225;
                                break;
                        }
                    }
                }
            }
        } catch (Throwable E) {
            E = null;
            result = 9217;
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The checksum computed over the file by readPEFile; compare it with getChecksum, the value
     * stored in the header.
     */
    public int getActualChecksum() {
        return FActualChecksum;
    }

    /**
     * The digest computed over the image; the field itself is returned, not a copy.
     */
    public byte[] getActualDigest() {
        return FActualDigest;
    }

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    /**
     * The checksum read from the PE header; it is 0 after closeFile.
     */
    public int getChecksum() {
        return FChecksum;
    }

    /**
     * The digest taken from the signature's indirect data; the field itself is returned.
     */
    public byte[] getDigest() {
        return FDigest;
    }

    /**
     * A code from 0 to 5 set by loadAuthenticodeInfo, following the mapping shown there.
     */
    public short getDigestAlgorithm() {
        return FDigestAlgorithm;
    }

    /**
     * True only after a writable open; removeAuthenticode refuses to run without it.
     */
    boolean FCanDelete;
    TElCustomCertStorage FCertStorage;
    /**
     * Decides whether closeFile frees FStream or only drops it.
     */
    boolean FOwnStream;
    /**
     * The checksum over the file as it will be once the signature is removed: the checksum field,
     * the table entry and the signature are left out.
     */
    TChecksumContext FBaseChecksum = new TChecksumContext();
    int FActualChecksum = 0;
    byte[] FActualDigest = SBUtils.emptyArray();
    /**
     * 16 for a PE32+ image, 0 otherwise; added to the certificate table entry offset.
     */
    int FDelta64Bit = 0;
    int FChecksum = 0;
    byte[] FDigest = SBUtils.emptyArray();
    /**
     * File offset of the PE mark, read from offset 60.
     */
    int FHeaderOffset = 0;
    /**
     * The same signature payload, parsed as PKCS#7, used for signer access and counts.
     */
    TElPKCS7Message FMessage = null;
    TElSignedCMSMessage FCMSMessage = null;
    /**
     * Holds a copy of the signature payload that FCMSMessage reads from.
     */
    TElMemoryStream FCMSMessageStream = null;
    /**
     * The certificate table offset and size from the header; both are 0 for an unsigned image or
     * after removal.
     */
    int FSignatureOffset = 0;
    int FSignatureSize = 0;
    TElStream FStream = null;
    short FDigestAlgorithm;
    /**
     * Starts as the MD5 OID and is replaced by the algorithm OID from the parsed signature.
     */
    byte[] FDigestAlgorithmOID;
}
