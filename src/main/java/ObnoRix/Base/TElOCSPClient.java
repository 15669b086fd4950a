/*
 * Builds OCSP requests for the certificates in CertStorage and turns the server's replies into
 * per-certificate status, update times and revocation data. createRequest assembles the request
 * body from writeRequestorName, writeRequestList and writeExtensions, then optionally appends a
 * signature block from doSignRequest. doSignRequest picks an algorithm with
 * adjustSignatureAlgorithm and signs with calculateSignature. processReply unwraps the reply and
 * hands the tbsResponseData bytes to parseResponseData, which fills parallel result arrays indexed
 * like CertStorage; validateResponseSignature then checks the signature over those same bytes.
 * CertStorage and IssuerCertStorage must be assigned before either side is used, and
 * performRequest here only clears the reply.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.util.Date;

/**
 * Results of the last processReply stay in the fields below until the next processReply resizes
 * and overwrites them, so the getters describe the most recent reply only.
 */
public class TElOCSPClient extends TElOCSPClass
{
    /**
     * Only read and written through getURL and setURL; performRequest in this class does not use
     * it.
     */
    protected String FURL;

    /**
     * Filled by parseResponseData when the responder identifies itself by name. It is owned by the
     * client and freed in Destroy.
     */
    protected TElRelativeDistinguishedName FServerName = new TElRelativeDistinguishedName();

    /**
     * Certificates whose status is requested. The per-certificate result arrays are sized to its
     * count and indexed in its order. Not owned: Destroy only drops the reference.
     */
    protected TElCustomCertStorage FCertStorage;

    /**
     * Searched by subject name for each checked certificate's issuer when CertIDs are built, and
     * used as the fallback store when the responder certificate is looked up.
     */
    protected TElCustomCertStorage FIssuerCertStorage;

    /**
     * When non-empty it is sent as the nonce request extension by writeExtensions.
     */
    protected byte[] FNonce;

    /**
     * Raw value of the nonce extension found in the last parsed reply, stored as a copy.
     */
    protected byte[] FReplyNonce;

    /**
     * Certificates embedded in the last reply. Cleared at the start of processReply and filled
     * only after parseResponseData succeeds; owned and freed in Destroy.
     */
    protected TElCustomCertStorage FReplyCertificates = new TElMemoryCertStorage(null);

    /**
     * First content byte of responseStatus. processReply sets 2 before parsing, so a reply that
     * cannot be read keeps that value.
     */
    protected short FRespStatus;

    protected Date FReplyProducedAt;

    /**
     * thisUpdate per CertStorage certificate. FNextUpdate, FRevocationTime, FRevocationReason and
     * FCertStatus are parallel arrays of the same length, all resized together in processReply.
     */
    protected Date[] FThisUpdate;

    protected Date[] FNextUpdate;

    protected boolean FIncludeSignature  = false;

    /**
     * Responder key hash when the responder is identified by key; parseResponseData sets it to an
     * empty array when the responder is identified by name.
     */
    protected byte[] FServerCertKeyHash;

    /**
     * 0, 1 or 2 per certificate, as described at getCertStatus. parseResponseData sets every entry
     * to 2 before matching responses.
     */
    protected short[] FCertStatus;

    protected Date[] FRevocationTime;

    protected int[] FRevocationReason;

    /**
     * Receives the whole decoded reply in processReply, separately from the field-by-field parse
     * done by this class.
     */
    protected TElOCSPResponse FResponse;

    /**
     * Bit flags tested against SBOCSPClient.ocoIncludeVersion and
     * SBOCSPClient.ocoIncludeSupportedResponseTypes in createRequest and writeExtensions.
     */
    protected int FOptions;

    protected int FNesting;

    protected int FParseCert;

    protected int FParseState;

    protected int FParseState2;

    /**
     * The constructor sets 32767, which makes adjustSignatureAlgorithm choose the algorithm from
     * the signing key's type; any other value is used exactly as given.
     */
    protected int FSignatureAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }

    public TElOCSPClient() {
        super();
        // Inherited flag; while true, doSignRequest embeds every certificate of SigningCertStorage
        // in the signature block.
        FIncludeCertificates = true;
        FResponse = new TElOCSPResponse();
        FOptions = 0;
        FSignatureAlgorithm = 32767;
    }

    @Override
    public void Destroy() {
        // Helper objects created by the client are freed through SBUtils.freeAndNil, whose holder
        // is read back into the field. The two certificate storages supplied by the caller are
        // only unreferenced, never freed here.
        Object[] tempObjectArray = { FReplyCertificates };
        SBUtils.freeAndNil(tempObjectArray);
        FReplyCertificates = ((TElCustomCertStorage) tempObjectArray[0]);
        tempObjectArray = new Object[] { FServerName };
        SBUtils.freeAndNil(tempObjectArray);
        FServerName = ((TElRelativeDistinguishedName) tempObjectArray[0]);
        tempObjectArray = new Object[] { FResponse };
        SBUtils.freeAndNil(tempObjectArray);
        FResponse = ((TElOCSPResponse) tempObjectArray[0]);
        FCertStorage = null;
        FIssuerCertStorage = null;
        byte[][] nonce = { FNonce };
        byte[][] replyNonce = { FReplyNonce };
        byte[][] serverCertKeyHash = { FServerCertKeyHash };
        // The three byte buffers are released together through holders, and whatever the holders
        // contain afterwards is stored back into the fields.
        SBUtils.releaseArrays(nonce, replyNonce, serverCertKeyHash);
        FNonce = nonce[0];
        FReplyNonce = replyNonce[0];
        FServerCertKeyHash = serverCertKeyHash[0];
        super.Destroy();
    }

    /**
     * Reports false for every URI in this class.
     */
    public boolean supportsLocation(String URI) {
        return false;
    }

    /**
     * Writes the DER request into Request.Value and returns 0, or returns a nonzero code. 79873 is
     * returned with Request.Value emptied when CertStorage or IssuerCertStorage is missing or
     * empty, or when IncludeSignature is set without signing certificates. A nonzero code from
     * writeRequestList is returned as is. The written value is SEQUENCE { tbsRequest, optional
     * signature block }.
     */
    public final int createRequest(TElOCSPClientRequest Request) throws EElBuiltInCryptoProviderError,
            EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
        int result = 0;

        // Builds an OCSP request for the certificates in CertStorage.
        int I;

        byte[][] Items = new byte[0][];
        byte[] Tmp = new byte[0];
        byte[] Exts;

        // All preconditions are checked before any encoding starts, so this failure path never
        // leaves partial request data behind.
        if (getCertStorage() == null || getCertStorage().getCount() == 0 || getIssuerCertStorage() == null || getIssuerCertStorage().getCount() == 0 || (getIncludeSignature() && (getSigningCertStorage() == null || getSigningCertStorage().getCount() == 0))) {
            Request.Value = setLength(Request.Value, 0);
            result = 79873;
            return result;
        }

        I = 0;

        if ((FNonce != null ? FNonce.length : 0) > 0
                || (FOptions & SBOCSPClient.ocoIncludeSupportedResponseTypes) == SBOCSPClient.ocoIncludeSupportedResponseTypes) {
            I++;
        }

        Items = setLength(Items, 2 + I);

        // Saving the version:
        if ((FOptions & SBOCSPClient.ocoIncludeVersion) == SBOCSPClient.ocoIncludeVersion) {
            // Version 0 is written as an INTEGER wrapped by SBASN1.writeExplicit and takes slot 0.
            Items[0] = SBASN1.writeExplicit(SBASN1.writeInteger(0, (byte) 2));
        }
        // Saving requestorName:
        if (!FRequestorName.getIsEmpty()) {
            Items[0] = writeRequestorName();
        }

        // Saving request list:
        byte[][] listHolder = { Tmp };
        // writeRequestList returns its DER through a one-element holder. On a nonzero code the
        // request is abandoned and Request.Value is not touched.
        int res = writeRequestList(listHolder);
        Tmp = listHolder[0];
        if (res != 0) {
            result = res;
            return result;
        }
        Items[1] = Tmp;

        // Saving request extensions:
        Exts = writeExtensions();
        if ((Exts != null ? Exts.length : 0) > 0) {
            // 0xA2 wraps the extension SEQUENCE in a constructed context tag [2] before it takes
            // the third slot.
            Items[2] = SBASN1.writePrimitive((byte) 0xA2, Exts);
        }

        // Saving tbsRequest contents:
        Tmp = SBASN1.writeArraySequence(Items);

        // Signing the request (if needed):
        I = 1;

        if (getIncludeSignature() && getSigningCertStorage() != null) {
            I++;
        }

        // Items is reused at length 1 or 2: slot 0 is the tbsRequest, slot 1 the signature block
        // when one is produced.
        Items = setLength(Items, I);
        Items[0] = Tmp;

        if (getIncludeSignature() && getSigningCertStorage() != null) {
            // doSignRequest returns an empty array when no signing certificate has a private key;
            // then no signature block is placed in slot 1.
            Tmp = doSignRequest(Tmp);
            // Saving optionalSignature (if needed):
            if ((Tmp != null ? Tmp.length : 0) > 0) {
                Items[1] = Tmp;
            }
        }

        // Writing the whole request data:
        Request.Value = SBASN1.writeArraySequence(Items);

        result = 0;
        return result;
    }

    /**
     * Accepts the reply as raw DER, as base64 text or as base64 in a Unicode encoding, and returns
     * 0 on success. It returns 79875 when nothing is left after decoding, 79881 when the basic
     * response cannot be unpacked or its data cannot be parsed, and 79879 when the signature does
     * not verify. ServerResult receives the response status, and every throwable is rethrown
     * unchecked through rethrowUnchecked.
     */
    public final int processReply(byte[] Reply,
            TElOCSPServerErrorParam ServerResult)
            throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError,
            EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
            EElPKCS11ModuleError, ClassNotFoundException, NoSuchFieldException {
        try {
            // Processes a reply received from an OCSP server.
            byte[] FReplyBuf = new byte[0];
            byte[] FSignatureAlg = new byte[0];
            byte[] FSignatureBody = new byte[0];
            byte[] FSignatureParam = new byte[0];
            byte[] CertBuf = new byte[0];
            byte[] TmpBuf = new byte[0];

            int Count;

            // Starts as the reply length. The decoders overwrite it with the decoded length, and
            // the buffer is then trimmed to that length.
            int TmpBufSize = (Reply != null ? Reply.length : 0);

            int BufLen, ParseState;

            TElASN1SimpleTag Param;
            TElASN1ConstrainedTag Sequence, Field, SeqLev1, SeqLev2;
            TElASN1CustomTag Custom;

            // The Unicode base64 test runs first. A reply that is in neither base64 form is used
            // directly as DER, without a copy.
            if (!SBPEM.isBase64UnicodeSequence(Reply)) {

                if (!SBPEM.isBase64Sequence(Reply)) {
                    TmpBuf = Reply;
                }
                else {
                    // The output buffer is sized to the encoded length, which is never smaller
                    // than the decoded length, before the decoder fills it.
                    TmpBuf = setLength(TmpBuf, (Reply != null ? Reply.length : 0));
                    byte[][] decoded = { TmpBuf };
                    int[] decodedSize = { TmpBufSize };
                    SBEncoding.base64Decode(Reply, decoded, decodedSize);
                    TmpBuf = decoded[0];
                    TmpBufSize = decodedSize[0];
                    TmpBuf = setLength(TmpBuf, TmpBufSize);
                }
            }
            else {
                TmpBuf = setLength(TmpBuf, (Reply != null ? Reply.length : 0));
                byte[][] decoded = { TmpBuf };
                int[] decodedSize = { TmpBufSize };
                SBEncoding.base64UnicodeDecode(Reply, decoded, decodedSize);
                TmpBuf = decoded[0];
                TmpBufSize = decodedSize[0];
                TmpBuf = setLength(TmpBuf, TmpBufSize);
            }

            int result = 79875;
            if ((TmpBuf != null ? TmpBuf.length : 0) == 0) {
                return result;
            }

            // With no certificates to check, Count is 0, so every result array becomes empty and
            // all per-index getters fall back to their defaults.
            if (getCertStorage() == null || getCertStorage().getCount() == 0) {
                Count = 0;
                result = 79873;
            }
            else {
                Count = getCertStorage().getCount();
            }

            // Certificates from the previous reply are discarded before any parsing starts.
            FReplyCertificates.clear();

            FThisUpdate = setLength(FThisUpdate, Count);
            FNextUpdate = setLength(FNextUpdate, Count);
            FRevocationTime = setLength(FRevocationTime, Count);

            FRevocationReason = setLength(FRevocationReason, Count);
            FCertStatus = setLength(FCertStatus, Count, false);
            // FRespStatus and ParseState both start at 2. ParseState becomes 0 only when the basic
            // response bytes are found, and that gates the second stage below.
            FRespStatus = 2;

            ParseState = 2;
            TElASN1ConstrainedTag ASN = TElASN1ConstrainedTag.createInstance();

            try {
                int RespLen;
                try {
                    // Any exception from the DER parser becomes RespLen -1, and the reply is then
                    // treated as unreadable.
                    RespLen = ASN.loadFromBufferSingle(TmpBuf);
                }
                catch (Throwable e) {
                    RespLen = -1;
                }

                if (RespLen != -1 && ASN.getCount() != 0) {
                    // Unpacking the response data:
                    // Response status:
                    Sequence = (TElASN1ConstrainedTag) ASN.getField(0);
                    if (Sequence != null && Sequence.getCount() >= 1) {
                        Param = (TElASN1SimpleTag) Sequence.getField(0);
                        if (Param != null && (Param.getContent() != null ? Param.getContent().length : 0) != 0) {
                            // Only the first content byte of responseStatus is kept; a nonzero
                            // value with no responseBytes is passed back through ServerResult
                            // below.
                            FRespStatus = (short) (Param.getContent()[0] & 0xFF);
                            // Response bytes:
                            Sequence = (TElASN1ConstrainedTag) Sequence.getField(1);
                            if (Sequence != null && Sequence.getCount() >= 1) {
                                Sequence = (TElASN1ConstrainedTag) Sequence.getField(0);
                                if (Sequence != null && Sequence.getCount() >= 1) {
                                    // Response type:
                                    Param = (TElASN1SimpleTag) Sequence.getField(0);
                                    // Only the basic response OID is accepted. Any other type
                                    // leaves ParseState at 2, so the current result code is
                                    // returned.
                                    if (Param != null
                                            && (Param.getContent() != null ? Param.getContent().length : 0) != 0
                                            && SBUtils.compareMem(Param.getContent(),
                                                    SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE.Data)) {
                                        Param = (TElASN1SimpleTag) Sequence.getField(1);
                                        if (Param != null
                                                && (Param.getContent() != null ? Param.getContent().length : 0) != 0) {
                                            FReplyBuf = setLength(FReplyBuf, (Param.getContent() != null ? Param.getContent().length
                                                    : 0));
                                            // The OCTET STRING content is the DER of the basic
                                            // response. It is copied because the parsed tree is
                                            // freed in the finally block below.
                                            SBUtils.sbMove(Param.getContent(), 0, FReplyBuf, 0,
                                                    (Param.getContent() != null ? Param.getContent().length : 0));
                                            ParseState = 0;
                                        }
                                    }
                                }
                            }
                            else if (FRespStatus != 0) {
                                result = 0;
                                ServerResult.Value = FRespStatus;
                            }
                        }
                    }
                }
            }
            finally {
                // Runs even when a cast or field access above throws, so the tree is always
                // released.
                Object[] tempObjectArray = { ASN };
                SBUtils.freeAndNil(tempObjectArray);
                ASN = ((TElASN1ConstrainedTag) tempObjectArray[0]);
            }

            if (ParseState == 0) {
                // Collects the certificates embedded in the reply. parseResponseData searches it
                // first for the responder certificate, and it is later exported to
                // FReplyCertificates.
                TElMemoryCertStorage FSignCerts = new TElMemoryCertStorage(null);
                try {
                    // Reset so that only a fully unpacked BasicOCSPResponse sets it back to 0.
                    ParseState = 2;

                    // Signature validation:
                    ASN = TElASN1ConstrainedTag.createInstance();
                    try {
                        boolean loaded;
                        try {
                            loaded = ASN.loadFromBuffer(FReplyBuf);
                        }
                        catch (Throwable e) {
                            loaded = false;
                        }

                        if (loaded) {
                            // FResponse loads the whole decoded reply, independently of the
                            // field-by-field parse that follows.
                            FResponse.load(TmpBuf, 0, (TmpBuf != null ? TmpBuf.length
                                    : 0));

                            if (ASN.getCount() != 0) {
                                // From here on, any structural mismatch leaves 79881 as the
                                // result; only the signature step below replaces it.
                                result = 79881;

                                // Unpacking the response data:
                                Sequence = (TElASN1ConstrainedTag) ASN.getField(0);
                                // Field 0 must be a constructed SEQUENCE (tag 48): this is the
                                // tbsResponseData.
                                if (Sequence != null && Sequence.getCount() >= 1
                                        && Sequence.getField(0).checkType((byte) 48, true)) {
                                    Field = (TElASN1ConstrainedTag) Sequence.getField(0);
                                    if (Field != null) {
                                        // Re-encoding tbsResponseData:
                                        BufLen = 0;
                                        FReplyBuf = setLength(FReplyBuf, BufLen);
                                        byte[][] bufHolder = { FReplyBuf };
                                        int[] lenHolder = { BufLen };
                                        Field.saveToBuffer(bufHolder, lenHolder);
                                        FReplyBuf = bufHolder[0];
                                        BufLen = lenHolder[0];
                                        FReplyBuf = setLength(FReplyBuf, BufLen);
                                        bufHolder = new byte[][] { FReplyBuf };
                                        lenHolder = new int[] { BufLen };
                                        Field.saveToBuffer(bufHolder, lenHolder);
                                        FReplyBuf = bufHolder[0];
                                        BufLen = lenHolder[0];
                                        FReplyBuf = setLength(FReplyBuf, BufLen);

                                        // Seq. signature algorithm: OID + parameters:
                                        if (Sequence.getField(1).checkType((byte) 48, true)) {
                                            SeqLev1 = (TElASN1ConstrainedTag) Sequence.getField(1);
                                            if (SeqLev1 != null && SeqLev1.getCount() >= 1
                                                    && !SeqLev1.getField(0).getIsConstrained()) {
                                                Param = (TElASN1SimpleTag) SeqLev1.getField(0);
                                                if (Param != null
                                                        && (Param.getContent() != null ? Param.getContent().length
                                                                : 0) != 0) {
                                                    FSignatureAlg = setLength(FSignatureAlg,
                                                            (Param.getContent() != null ? Param.getContent().length
                                                                    : 0));
                                                    SBUtils.sbMove(Param.getContent(),
                                                            0, FSignatureAlg, 0,
                                                            (Param.getContent() != null ? Param
                                                                    .getContent().length : 0));

                                                    // Cleared first so that an algorithm without
                                                    // parameters passes an empty array on to validation.
                                                    FSignatureParam = setLength(FSignatureParam, 0);
                                                    if (SeqLev1.getCount() > 1) {
                                                        if (!SeqLev1.getField(1).getIsConstrained()) {
                                                            Param = (TElASN1SimpleTag) SeqLev1
                                                                    .getField(1);
                                                            if (Param != null
                                                                    && (Param.getContent() != null ? Param
                                                                            .getContent().length : 0) != 0) {
                                                                FSignatureParam = setLength(
                                                                        FSignatureParam, (Param.getContent() != null ? Param
                                                                                .getContent().length : 0));
                                                                SBUtils.sbMove(
                                                                        Param.getContent(), 0,
                                                                        FSignatureParam, 0, (Param.getContent() != null ? Param
                                                                                .getContent().length : 0));
                                                            }
                                                        }
                                                        else {
                                                            SeqLev2 = (TElASN1ConstrainedTag) SeqLev1
                                                                    .getField(1);
                                                            if (SeqLev2 != null
                                                                    && SeqLev2.getCount() != 0) {
                                                                BufLen = 0;
                                                                bufHolder = new byte[][] { FSignatureParam };
                                                                lenHolder = new int[] { BufLen };
                                                                SeqLev2.saveToBuffer(bufHolder, lenHolder);
                                                                FSignatureParam = bufHolder[0];
                                                                BufLen = lenHolder[0];
                                                                FSignatureParam = setLength(
                                                                        FSignatureParam, BufLen);
                                                                bufHolder = new byte[][] { FSignatureParam };
                                                                lenHolder = new int[] { BufLen };
                                                                SeqLev2.saveToBuffer(bufHolder, lenHolder);
                                                                FSignatureParam = bufHolder[0];
                                                            }
                                                        }
                                                    }
                                                    // Signature:
                                                    if (Sequence.getField(2).checkType((byte) 3, false)) {
                                                        Param = (TElASN1SimpleTag) Sequence.getField(2);
                                                        if (Param != null
                                                                && (Param.getContent() != null ? Param.getContent().length
                                                                        : 0) != 0) {
                                                            // Example: 257 content bytes give a 256-byte
                                                            // FSignatureBody.
                                                            FSignatureBody = setLength(FSignatureBody,
                                                                    (Param.getContent() != null ? Param.getContent().length
                                                                            : 0) - 1);
                                                            // Skipping the unused-bits byte of the bit string:
                                                            SBUtils.sbMove(Param.getContent(),
                                                                    1, FSignatureBody, 0,
                                                                    (Param.getContent() != null ? Param
                                                                            .getContent().length : 0) - 1);

                                                            // Certificates:
                                                            if (Sequence.getCount() <= 3) {
                                                                ParseState = 0;
                                                            }
                                                            else if (Sequence.getField(3).getIsConstrained()) {
                                                                // Certificates are stored in a [0] sequence:
                                                                SeqLev1 = (TElASN1ConstrainedTag) Sequence
                                                                        .getField(3);
                                                                if (SeqLev1 != null && SeqLev1.getCount() >= 1
                                                                        && ((TElASN1ConstrainedTag) SeqLev1.getField(0))
                                                                                .checkType((byte) 48, true)) {
                                                                    SeqLev2 = (TElASN1ConstrainedTag) SeqLev1
                                                                            .getField(0);
                                                                    if (SeqLev2 != null && SeqLev2.getCount() >= 1) {
                                                                        TElX509Certificate Cert = new TElX509Certificate(null);
                                                                        try {
                                                                            // Each certificate is encoded to DER again with the
                                                                            // same size-then-fill pair of saveToBuffer calls. It
                                                                            // is loaded into one certificate object that is
                                                                            // reused for every entry and freed once after the
                                                                            // loop.
                                                                            for (int Ic = 0; Ic <= (SeqLev2.getCount() - 1); Ic++) {
                                                                                Custom = SeqLev2.getField(Ic);
                                                                                // Getting the certificate data:
                                                                                BufLen = 0;
                                                                                CertBuf = setLength(CertBuf, BufLen);
                                                                                bufHolder = new byte[][] { CertBuf };
                                                                                lenHolder = new int[] { BufLen };
                                                                                Custom.saveToBuffer(bufHolder, lenHolder);
                                                                                CertBuf = bufHolder[0];
                                                                                BufLen = lenHolder[0];
                                                                                CertBuf = setLength(CertBuf, BufLen);
                                                                                bufHolder = new byte[][] { CertBuf };
                                                                                lenHolder = new int[] { BufLen };
                                                                                Custom.saveToBuffer(bufHolder, lenHolder);
                                                                                CertBuf = bufHolder[0];
                                                                                BufLen = lenHolder[0];

                                                                                Cert.loadFromBuffer(CertBuf, 0, BufLen);
                                                                                FSignCerts.add(Cert, true);
                                                                            }
                                                                        }
                                                                        finally {
                                                                            Object[] tempObjectArray1 = { Cert };
                                                                            SBUtils.freeAndNil(tempObjectArray1);
                                                                            Cert = ((TElX509Certificate) tempObjectArray1[0]);
                                                                        }

                                                                        ParseState = 0;
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    finally {
                        Object[] tempObjectArray2 = { ASN };
                        SBUtils.freeAndNil(tempObjectArray2);
                        ASN = ((TElASN1ConstrainedTag) tempObjectArray2[0]);
                    }

                    // Second stage: parse the tbsResponseData bytes, which also picks the
                    // responder certificate, then verify the signature over the same bytes.
                    if (ParseState == 0) {
                        TElX509Certificate[] SignCert = { null };
                        if (parseResponseData(FReplyBuf, FSignCerts, SignCert)) {
                            // Embedded certificates reach FReplyCertificates only after the
                            // response data parsed, and this happens before the signature check,
                            // so they are exported even when the check fails.
                            FSignCerts.exportTo(FReplyCertificates);
                            ServerResult.Value = FRespStatus;

                            if (!validateResponseSignature(FReplyBuf,
                                    FSignatureAlg, FSignatureParam,
                                    FSignatureBody, SignCert[0])) {
                                result = 79879;
                            }
                            else {
                                result = 0;
                            }
                        }
                    }
                }
                finally {
                    Object[] tempObjectArray3 = { FSignCerts };
                    SBUtils.freeAndNil(tempObjectArray3);
                    FSignCerts = ((TElMemoryCertStorage) tempObjectArray3[0]);
                }
            }

            return result;
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    /**
     * Returns FSignatureAlgorithm unless it is 32767. In that case the value follows the signing
     * key: RSA keys give 11 when their key format ordinal is 2 and 3 otherwise, DSA 5, ElGamal 14,
     * EC 15, and any other key 32767. 11 is the value for which doSignRequest writes PSS
     * parameters. The frame supplies both the client and the certificate chosen for signing.
     */
    public static final int adjustSignatureAlgorithm(
            OCSPClientDoSignRequestNestedVars parentFrame) {
        int result;

        if (parentFrame.self.FSignatureAlgorithm == 32767) {
            if (parentFrame.Cert.getKeyMaterial() instanceof TElRSAKeyMaterial) {
                if (((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getKeyFormat()
                        .fpcOrdinal() != 2)
                    result = 3;
                else
                    result = 11;
            }
            else if (parentFrame.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial)
                result = 5;
            else if (parentFrame.Cert.getKeyMaterial() instanceof TElElGamalKeyMaterial)
                result = 14;
            else if (parentFrame.Cert.getKeyMaterial() instanceof TElECKeyMaterial)
                result = 15;
            else
                result = 32767;
        }
        else
            result = parentFrame.self.FSignatureAlgorithm;

        return result;
    }

    /**
     * Produces [0] { SEQUENCE { AlgorithmIdentifier, BIT STRING signature, optional [0] { SEQUENCE
     * of certificates } } } over TBS, or an empty array when no certificate has a private key.
     * Only one certificate signs, but while IncludeCertificates is true every certificate of
     * SigningCertStorage is embedded, including ones without a key.
     */
    protected final byte[] doSignRequest(byte[] TBS) {
        OCSPClientDoSignRequestNestedVars nestedVars = new OCSPClientDoSignRequestNestedVars();

        byte[] result = new byte[0];

        // Builds the optional signature of an OCSP request, in DER format.
        // The request is signed with the first certificate from
        // SigningCertStorage that has a private key attached.
        byte[] CertData = new byte[0];
        byte[][] Items = new byte[0][];

        nestedVars.hiddenCert = null;
        nestedVars.self = this;

        nestedVars.Cert = null;
        // The loop stops at the first certificate with a private key, so any later keyed
        // certificate is never used for signing.
        for (int index = 0; index <= getSigningCertStorage().getCount() - 1; index++) {
            if (getSigningCertStorage().getCertificate(index).getPrivateKeyExists()) {
                nestedVars.Cert = getSigningCertStorage().getCertificate(index);
                break;
            }
        }

        if (nestedVars.Cert != null) {
            TElASN1ConstrainedTag SigMain = TElASN1ConstrainedTag.createInstance();
            try {

                SigMain.setTagId((byte) 0xA0);

                // addField returns the index of the new child, so getField(addField(...)) both
                // creates and fetches the node. true creates a constructed tag and false a
                // primitive one, matching the casts.
                TElASN1ConstrainedTag Sig = (TElASN1ConstrainedTag) SigMain.getField(SigMain.addField(true));
                Sig.setTagId((byte) 48);
                TElASN1ConstrainedTag AlgID = (TElASN1ConstrainedTag) Sig.getField(Sig.addField(true));

                int SigAlg = adjustSignatureAlgorithm(nestedVars);
                byte[] Params;

                // Parameters depend on the key. DSA keys carry P, Q and G as a SEQUENCE of three
                // INTEGERs, algorithm 11 carries the RSA key's PSS settings, and every other
                // algorithm gets an empty parameter array.
                if (!(nestedVars.Cert.getKeyMaterial() instanceof TElDSAKeyMaterial)) {
                    if (SigAlg != 11) {
                        Params = SBUtils.emptyArray();
                    }
                    else {
                        Params = TElRSAKeyMaterial.writePSSParams(
                                TElRSAKeyMaterial.class,
                                ((TElRSAKeyMaterial) nestedVars.Cert.getKeyMaterial())
                                        .getHashAlgorithm(),
                                ((TElRSAKeyMaterial) nestedVars.Cert.getKeyMaterial())
                                        .getSaltSize(),
                                ((TElRSAKeyMaterial) nestedVars.Cert.getKeyMaterial())
                                        .getMGFAlgorithm(),
                                ((TElRSAKeyMaterial) nestedVars.Cert.getKeyMaterial())
                                        .getTrailerField());
                    }
                }
                else {
                    Items = setLength(Items, 3);
                    Items[0] = SBASN1.writeInteger(((TElDSAKeyMaterial) nestedVars.Cert.getKeyMaterial()).getP(), (byte) 2);
                    Items[1] = SBASN1.writeInteger(((TElDSAKeyMaterial) nestedVars.Cert.getKeyMaterial()).getQ(), (byte) 2);
                    Items[2] = SBASN1.writeInteger(((TElDSAKeyMaterial) nestedVars.Cert.getKeyMaterial()).getG(), (byte) 2);
                    Params = SBASN1.writeArraySequence(Items);
                    byte[][] item0 = { Items[0] };
                    byte[][] item1 = { Items[1] };
                    byte[][] item2 = { Items[2] };
                    // The temporary INTEGER encodings are released once Params holds their copy.
                    SBUtils.releaseArrays(item0, item1, item2);
                    Items[0] = item0[0];
                    Items[1] = item1[0];
                    Items[2] = item2[0];
                }

                // The OID is looked up from the same SigAlg that calculateSignature uses, which
                // keeps the identifier and the signature in agreement.
                SBPKCS7Utils.saveAlgorithmIdentifier(AlgID, SBConstants
                        .getOIDByAlgorithm(SigAlg), Params, (byte) 0, true);

                byte[] SigData = nestedVars.self.calculateSignature(TBS, SigAlg,
                        nestedVars.Cert);
                // The leading 0 byte is the BIT STRING unused-bits count; processReply strips the
                // same byte from reply signatures.
                SigData = SBUtils.sbConcatArrays((byte) 0, SigData);

                TElASN1SimpleTag SigValue = (TElASN1SimpleTag) Sig.getField(Sig.addField(false));
                SigValue.setTagId((byte) 3);
                SigValue.setContent(SigData);

                if (nestedVars.self.getIncludeCertificates()) {
                    TElASN1ConstrainedTag Certs = (TElASN1ConstrainedTag) Sig.getField(Sig
                            .addField(true));
                    Certs.setTagId((byte) 0xA0);
                    Certs = (TElASN1ConstrainedTag) Certs.getField(Certs
                            .addField(true));
                    Certs.setTagId((byte) 48);

                    for (int index = 0; index <= getSigningCertStorage().getCount() - 1; index++) {
                        // nestedVars.Cert becomes the loop variable here; the signature was
                        // already computed, so the signing choice is not affected.
                        nestedVars.Cert = getSigningCertStorage().getCertificate(index);

                        TElASN1SimpleTag CertValue = (TElASN1SimpleTag) Certs.getField(Certs.addField(false));
                        // CertData is already complete DER, so the tag writes it without adding a
                        // header of its own.
                        CertValue.setWriteHeader(false);

                        int Size = 0;

                        // Getting the certificate data:
                        byte[][] certHolder = { CertData };
                        int[] sizeHolder = { Size };
                        nestedVars.Cert.saveToBuffer(certHolder, sizeHolder);
                        CertData = certHolder[0];
                        Size = sizeHolder[0];
                        CertData = setLength(CertData, Size);
                        certHolder = new byte[][] { CertData };
                        sizeHolder = new int[] { Size };
                        nestedVars.Cert.saveToBuffer(certHolder, sizeHolder);
                        CertData = certHolder[0];
                        Size = sizeHolder[0];
                        CertData = setLength(CertData, Size);

                        // Writing the certificate:
                        CertValue.setContent(SBUtils.cloneArray(CertData));
                    }
                }
                int SizeInt = 0;

                // Building the signature block:
                byte[][] resultHolder = { result };
                int[] sizeHolder = { SizeInt };
                // Same size-then-fill pair: the first call with an empty buffer sets SizeInt, the
                // second writes the encoding into the grown buffer, and the result is trimmed to
                // SizeInt.
                SigMain.saveToBuffer(resultHolder, sizeHolder);
                result = resultHolder[0];
                SizeInt = sizeHolder[0];
                result = setLength(result, SizeInt);
                resultHolder = new byte[][] { result };
                sizeHolder = new int[] { SizeInt };
                SigMain.saveToBuffer(resultHolder, sizeHolder);
                result = resultHolder[0];
                SizeInt = sizeHolder[0];
                result = setLength(result, SizeInt);
            }
            finally {
                Object[] tempObjectArray = { SigMain };
                SBUtils.freeAndNil(tempObjectArray);
                SigMain = ((TElASN1ConstrainedTag) tempObjectArray[0]);
            }
        }
        else
            result = SBUtils.emptyArray();

        return result;
    }

    /**
     * Signs r with Cert's key material under algorithm SigAlg and returns the raw signature, or an
     * empty array when the factory has no implementation for SigAlg. The factory is freed right
     * after creating the crypto object, which is freed in turn after signing.
     */
    protected final byte[] calculateSignature(byte[] r, int SigAlg,
            TElX509Certificate Cert) {
        byte[] result = new byte[0];

        // Signs a block of data with the key of the given certificate.
        int Size;

        result = setLength(result, 0);

        TElPublicKeyCryptoFactory Factory = new TElPublicKeyCryptoFactory(null);
        TElPublicKeyCrypto Crypto;

        try {

            Crypto = Factory.createInstance(SigAlg);
        }
        finally {
            Object[] tempObjectArray = { Factory };
            SBUtils.freeAndNil(tempObjectArray);
            Factory = ((TElPublicKeyCryptoFactory) tempObjectArray[0]);
        }

        if (Crypto != null) {
            try {
                // InputIsHash false: r is the full message and is hashed inside the crypto object.
                Crypto.setInputIsHash(false);
                Size = 0;
                // The key material is passed through the subtype's own setter, cast to the
                // matching key class; unmatched crypto types use the generic setter.
                if ((Crypto instanceof TElRSAPublicKeyCrypto)) {
                    ((TElRSAPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElRSAKeyMaterial) Cert
                                    .getKeyMaterial());
                    ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(true);
                }
                else if ((Crypto instanceof TElDSAPublicKeyCrypto)) {
                    ((TElDSAPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElDSAKeyMaterial) Cert
                                    .getKeyMaterial());
                }
                else if ((Crypto instanceof TElDHPublicKeyCrypto)) {
                    ((TElDHPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElDHKeyMaterial) Cert
                                    .getKeyMaterial());
                }
                else if ((Crypto instanceof TElECDSAPublicKeyCrypto)) {
                    ((TElECDSAPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElECKeyMaterial) Cert
                                    .getKeyMaterial());
                }
                else if ((Crypto instanceof TElSRPPublicKeyCrypto)) {
                    ((TElSRPPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElSRPKeyMaterial) Cert
                                    .getKeyMaterial());
                }
                else if ((Crypto instanceof TElElGamalPublicKeyCrypto)) {
                    ((TElElGamalPublicKeyCrypto) Crypto)
                            .setKeyMaterial((TElElGamalKeyMaterial) Cert
                                    .getKeyMaterial());
                }
                else {
                    Crypto.setKeyMaterial(Cert.getKeyMaterial());
                }
                // The first call with zero output size only reports the needed size in Size. The
                // buffer is grown, signed again, and trimmed to the size actually written.
                Size = Crypto.signDetached(r, 0, (r != null ? r.length : 0), result, 0, Size);

                result = setLength(result, Size);

                Size = Crypto.signDetached(r, 0, (r != null ? r.length : 0), result, 0, Size);

                result = setLength(result, Size);
            }
            finally {
                Object[] tempObjectArray1 = { Crypto };
                SBUtils.freeAndNil(tempObjectArray1);
                Crypto = ((TElPublicKeyCrypto) tempObjectArray1[0]);
            }
        }

        return result;
    }

    /**
     * Only the reference is kept; the storage stays owned by the caller.
     */
    public final void setCertStorage(TElCustomCertStorage Value) {
        // Certificates to be checked by the request.
        FCertStorage = Value;
    }

    public final void setIssuerCertStorage(TElCustomCertStorage Value) {
        FIssuerCertStorage = Value;
    }

    /**
     * Stores a copy, so later changes to V do not reach the stored reply nonce.
     */
    protected final void setReplyNonce(byte[] V) {
        FReplyNonce = SBUtils.cloneArray(V);
    }

    public final void setServerCertKeyHash(byte[] V) {
        FServerCertKeyHash = SBUtils.cloneArray(V);
    }

    /**
     * Indices outside the array, including every index before the first processReply, report 2.
     */
    public final short getCertStatus(int Index) {
        short result;

        // Status of the specified certificate:
        // 0 - the certificate is not revoked,
        // 1 - the certificate is revoked,
        // 2 - the status is unknown.
        if (Index < 0 || (FCertStatus != null ? FCertStatus.length : 0) <= Index)
            result = 2;
        else
            result = FCertStatus[Index];

        return result;
    }

    /**
     * Out-of-range indices give Date(0). Matched responses also start from Date(0) before their
     * times are read.
     */
    public final Date getThisUpdate(int Index) {
        Date result;

        if (Index < 0 || (FThisUpdate != null ? FThisUpdate.length : 0) <= Index)
            result = new Date(0L);
        else
            result = FThisUpdate[Index];

        return result;
    }

    public final Date getNextUpdate(int Index) {
        Date result;

        if (Index < 0 || (FNextUpdate != null ? FNextUpdate.length : 0) <= Index)
            result = new Date(0L);
        else
            result = FNextUpdate[Index];

        return result;
    }

    /**
     * Also Date(0) for any certificate whose status is not 1, because the revocation time is
     * written only on the revoked path.
     */
    public final Date getRevocationTime(int Index) {
        Date result;

        // Time when the certificate has been revoked.
        if (Index < 0 || (FRevocationTime != null ? FRevocationTime.length : 0) <= Index)
            result = new Date(0L);
        else
            result = FRevocationTime[Index];

        return result;
    }

    /**
     * Goes through getCertStatus so that a bad index never reaches the array. Any status other
     * than 1, including the 2 returned for a bad index, yields 1. A revoked certificate returns
     * the flag from enumToReasonFlag, or 0 when the reply carried no reason.
     */
    public final int getRevocationReason(int Index) {
        int result;

        if (getCertStatus(Index) != 1)
            result = 1;
        else
            result = FRevocationReason[Index];

        return result;
    }

    /**
     * Returns true only when the whole tbsResponseData was walked. Every mismatch returns false at
     * once, sometimes after some results were already written. It sets FServerCertKeyHash or
     * FServerName, FReplyProducedAt, the per-certificate arrays and FReplyNonce. CertStorage must
     * be assigned, since its count bounds both status loops.
     */
    protected final boolean parseResponseData(byte[] Data,
            TElCustomCertStorage Certificates,
            TElX509Certificate[] SignCert) throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
            EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
        try {
            boolean result = false;

            byte[] ExtOID = new byte[0];
            byte[] ExtContent = new byte[0];

            int CurrTagIndex, CurrInnerTagIndex, Ic, J, Count;

            TElASN1ConstrainedTag Sequence, Field, Response, SeqResp, SeqLev1, SeqLev2;
            TElASN1CustomTag Custom;
            TElASN1SimpleTag Param;
            TElCertificateLookup Lookup;

            // Parses the ResponseData block received from the server.
            // Certificates holds the certificates included in the reply;
            // SignCert receives the certificate used for validation.
            Object[] tempObjectArray;
            byte[] Hash_OID;
            TElASN1ConstrainedTag ASN = TElASN1ConstrainedTag.createInstance();
            try {
                boolean loaded;
                try {
                    // A parser exception and a failed load both lead to false.
                    loaded = ASN.loadFromBuffer(Data);
                }
                catch (Throwable e) {
                    return result;
                }

                if (!loaded || ASN.getCount() == 0) {
                    return result;
                }

                Sequence = (TElASN1ConstrainedTag) ASN.getField(0);
                if (Sequence.getCount() < 1) {
                    return result;
                }
                // CurrTagIndex walks a layout that starts with an optional field. With a version,
                // responderID, producedAt, responses and extensions sit at 1, 2, 3 and 4; without
                // one, they sit at 0, 1, 2 and 3.
                CurrTagIndex = 0;
                if (Sequence.getField(CurrTagIndex).checkType((byte) 0xA0, true)) {
                    // Version:
                    SeqLev1 = (TElASN1ConstrainedTag) Sequence.getField(CurrTagIndex);
                    // The explicit [0] version must hold exactly one INTEGER equal to 0; any other
                    // value rejects the reply.
                    if (SeqLev1.getCount() != 1 || !SeqLev1.getField(0).checkType((byte) 2, false) || SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) SeqLev1.getField(0)) != 0) {
                        return result;
                    }
                    CurrTagIndex++;
                }
                // ResponderID:
                if (Sequence.getCount() <= CurrTagIndex) {
                    return result;
                }
                SeqLev1 = (TElASN1ConstrainedTag) Sequence.getField(CurrTagIndex);
                if (SeqLev1.getCount() < 1) {
                    return result;
                }

                // The responderID wrapper holds one element. A primitive one is taken as the
                // responder's key hash and a constructed one as its name.
                Custom = SeqLev1.getField(0);

                if (!Custom.getIsConstrained()) {
                    Param = (TElASN1SimpleTag) Custom;
                    FServerCertKeyHash = SBUtils.cloneArray(Param.getContent());
                    Lookup = new TElCertificateLookup(null);
                    try {

                        // The reply's own certificates are searched first and IssuerCertStorage
                        // only when none matches. SignCert stays null when neither store holds the
                        // responder, and validateResponseSignature then falls back to its event.
                        Lookup.setPublicKeyHash(FServerCertKeyHash);
                        Lookup.setPublicKeyHashAlgorithm(28929);
                        Lookup.setCriteria(2048);
                        Lookup.setOptions((short) 3);
                        Count = Certificates.findFirst(Lookup);
                        if (Count == -1) {
                            Count = getIssuerCertStorage().findFirst(Lookup);
                            if (Count != -1) {
                                SignCert[0] = getIssuerCertStorage()
                                        .getCertificate(Count);
                            }
                        }
                        else {
                            SignCert[0] = Certificates.getCertificate(Count);
                        }
                    }
                    finally {
                        tempObjectArray = new Object[]{Lookup};
                        SBUtils.freeAndNil(tempObjectArray);
                        Lookup = ((TElCertificateLookup) tempObjectArray[0]);
                    }
                }
                else {
                    FServerCertKeyHash = SBUtils.emptyArray();
                    Field = (TElASN1ConstrainedTag) Custom;
                    if (Field == null || !Field.getIsConstrained()) {
                        return result;
                    }
                    FServerName.loadFromTag(Field, false);
                    Lookup = new TElCertificateLookup(null);
                    try {

                        Lookup.getSubjectRDN()
                                .assign(FServerName);
                        // Name lookup follows the same two-step search as the key-hash case,
                        // matching on subject name.
                        Lookup.setCriteria(2);
                        Lookup.setOptions((short) 3);
                        Count = Certificates.findFirst(Lookup);
                        if (Count == -1) {
                            Count = getIssuerCertStorage().findFirst(Lookup);
                            if (Count != -1) {
                                SignCert[0] = getIssuerCertStorage()
                                        .getCertificate(Count);
                            }
                        }
                        else {
                            SignCert[0] = Certificates.getCertificate(Count);
                        }
                    }
                    finally {
                        tempObjectArray = new Object[]{Lookup};
                        SBUtils.freeAndNil(tempObjectArray);
                        Lookup = ((TElCertificateLookup) tempObjectArray[0]);
                    }
                }
                CurrTagIndex++;

                // producedAt:
                if (!(Sequence.getCount() > CurrTagIndex && Sequence.getField(CurrTagIndex).checkType((byte) 24, false))) {
                    return result;
                }
                Param = (TElASN1SimpleTag) Sequence.getField(CurrTagIndex);
                // producedAt is mandatory and must be tag 24. Its bytes are turned into a string
                // for generalizedTimeToDateTime.
                FReplyProducedAt = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Param.getContent()));
                CurrTagIndex++;

                // responses:
                if (!(Sequence.getCount() > CurrTagIndex && Sequence.getField(CurrTagIndex).checkType((byte) 48, true))) {
                    return result;
                }
                SeqResp = (TElASN1ConstrainedTag) Sequence.getField(CurrTagIndex);

                // Every checked certificate starts at 2, so one without a matching SingleResponse
                // reads as unknown.
                for (Count = 0; Count <= FCertStorage.getCount() - 1; Count++) {
                    FCertStatus[Count] = 2;
                }

                for (Ic = 0; Ic <= SeqResp.getCount() - 1; Ic++) {
                    Response = (TElASN1ConstrainedTag) SeqResp.getField(Ic);
                    // Each SingleResponse needs at least certID, certStatus and thisUpdate; a
                    // shorter one aborts the whole parse.
                    if (Response == null || !Response.getIsConstrained()
                            || Response.getCount() < 3) {
                        return result;
                    }

                    // Getting the IDs:
                    SeqLev1 = (TElASN1ConstrainedTag) Response.getField(0);
                    // certID must have four fields: hash algorithm, issuer name hash, issuer key
                    // hash and serial number.
                    if (SeqLev1 == null || !SeqLev1.getIsConstrained()
                            || SeqLev1.getCount() < 4) {
                        return result;
                    }

                    SeqLev2 = (TElASN1ConstrainedTag) SeqLev1.getField(0);
                    if (SeqLev2 == null || !SeqLev2.getIsConstrained()
                            || SeqLev2.getCount() < 1) {
                        return result;
                    }

                    Param = (TElASN1SimpleTag) SeqLev2.getField(0);

                    // The hash OID named in the response is used to recompute each candidate's
                    // issuer name hash, so the comparison uses the same algorithm the responder
                    // used.
                    Hash_OID = Param.getContent();

                    Count = -1;

                    // A response is assigned to the first CertStorage certificate whose serial
                    // number and issuer name hash both agree. The order of responses therefore
                    // does not matter, and a response that matches no certificate is skipped.
                    for (J = 0; J <= FCertStorage.getCount() - 1; J++) {
                        Param = (TElASN1SimpleTag) SeqLev1.getField(3);

                        if (SBX509.serialNumberCorresponds(FCertStorage
                                .getCertificate(J), Param.getContent())) {
                            Param = (TElASN1SimpleTag) SeqLev1.getField(1);

                            if (SBUtils.compareMem(Param.getContent(),
                                    SBOCSPClient.issuerNameHash(FCertStorage
                                            .getCertificate(J), Hash_OID))) {
                                Count = J;
                                break;
                            }
                        }
                    }
                    if (Count != -1) {
                        // All outputs for the matched certificate are reset first, so fields the
                        // response omits read as Date(0), reason 0 and status 0.
                        FThisUpdate[Count] = new Date(0L);

                        FNextUpdate[Count] = new Date(0L);

                        FRevocationTime[Count] = new Date(0L);
                        FRevocationReason[Count] = 0;
                        FCertStatus[Count] = 0;

                        Custom = Response.getField(1);

                        // Getting the Status:
                        switch ((Custom.getTagId() & 0xFF)) {
                            case 0x80:
                                FCertStatus[Count] = 0;
                                break;
                            case 0x82:
                            case 0xA2:
                                FCertStatus[Count] = 2;
                                break;
                            case 0x81:
                            case 0xA1:
                                FCertStatus[Count] = 1;

                                // Revocation details are read only from the constructed form:
                                // field 0 as the revocation time when its tag is 24, and field 1
                                // when it is a [0] wrapping exactly one ENUMERATED (tag 10)
                                // reason.
                                if (Custom.getIsConstrained()) {
                                    Field = (TElASN1ConstrainedTag) Custom;
                                    // Revocation time:
                                    Param = (TElASN1SimpleTag) Field.getField(0);
                                    if (Param != null) {
                                        if ((Param.getTagId() & 0xFF) == 24) {
                                            FRevocationTime[Count] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Param
                                                    .getContent()));
                                        }
                                    }

                                    // Checking for a reason code:
                                    if (Field.getCount() >= 2 && Field.getField(
                                            1).checkType((byte) 0xA0, true)
                                            && ((TElASN1ConstrainedTag) Field
                                                    .getField(1)).getCount() == 1
                                            && ((TElASN1ConstrainedTag) Field
                                                    .getField(1)).getField(
                                                    0).checkType(
                                                            (byte) 10, false)) {
                                        Param = (TElASN1SimpleTag) ((TElASN1ConstrainedTag) Field
                                                .getField(1)).getField(0);
                                        if (Param != null) {
                                            if ((Param
                                                    .getContent() != null ? Param
                                                            .getContent().length
                                                            : 0) > 0) {
                                                FRevocationReason[Count] = SBOCSPCommon
                                                        .enumToReasonFlag(SBASN1Tree
                                                                .asn1ReadInteger(Param));
                                            }
                                        }
                                    }
                                }
                                break;
                        }

                        Param = (TElASN1SimpleTag) Response.getField(2);
                        // thisUpdate is mandatory. A missing or mistyped one aborts the parse,
                        // with the status fields for this certificate already stored.
                        if (Param == null
                                || (Param.getTagId() & 0xFF) != 24) {
                            return result;
                        }
                        FThisUpdate[Count] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Param.getContent()));

                        // nextUpdate, if present:
                        if (Response.getCount() > 3) {
                            // nextUpdate is stored in [0].
                            Custom = Response.getField(3);

                            // nextUpdate is read only from a constructed [0] wrapping exactly one
                            // GeneralizedTime; any other form leaves Date(0).
                            if (Custom.checkType((byte) 0xA0, true)
                                    && ((TElASN1ConstrainedTag) Custom).getCount() == 1) {
                                Custom = ((TElASN1ConstrainedTag) Custom).getField(0);

                                if (Custom.checkType((byte) 24, false)) {
                                    Param = (TElASN1SimpleTag) Custom;

                                    FNextUpdate[Count] = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Param.getContent()));
                                }
                            }
                        }
                    }
                }

                CurrTagIndex++;

                // Checking for OCSP extensions
                if (Sequence.getCount() > CurrTagIndex && Sequence.getField(CurrTagIndex).checkType((byte) 0xA1, true)) {
                    SeqLev1 = (TElASN1ConstrainedTag) Sequence.getField(CurrTagIndex);
                    if (SeqLev1.getCount() != 1 || !(SeqLev1.getField(0).checkType((byte) 48, true))) {
                        return result;
                    }
                    SeqLev1 = (TElASN1ConstrainedTag) SeqLev1.getField(0);

                    for (int i = 0; i <= SeqLev1.getCount() - 1; i++) {
                        if (SeqLev1.getField(i).checkType((byte) 48,
                                true)) {
                            SeqLev2 = (TElASN1ConstrainedTag) SeqLev1.getField(i);
                            // Each Extension is read by position: OID, then an optional BOOLEAN
                            // critical flag that is skipped, then the OCTET STRING value.
                            CurrInnerTagIndex = 0;
                            if ((SeqLev2.getCount() > CurrInnerTagIndex)) {
                                if ((SeqLev2.getField(CurrInnerTagIndex)
                                        .checkType((byte) 6, false))) {

                                    ExtOID = ((TElASN1SimpleTag) SeqLev2
                                            .getField(CurrInnerTagIndex)).getContent();
                                    CurrInnerTagIndex++;
                                }
                            }
                            if ((SeqLev2.getCount() > CurrInnerTagIndex)) {
                                if ((SeqLev2.getField(CurrInnerTagIndex)
                                        .checkType((byte) 1, false))) {
                                    CurrInnerTagIndex++;
                                }
                            }
                            if ((SeqLev2.getCount() > CurrInnerTagIndex)) {
                                if ((SeqLev2.getField(CurrInnerTagIndex)
                                        .checkType((byte) 4, false))) {
                                    ExtContent = ((TElASN1SimpleTag) SeqLev2
                                            .getField(CurrInnerTagIndex)).getContent();
                                }
                            }

                            // Only the nonce extension is kept; its raw value is stored in
                            // FReplyNonce and exposed through getReplyNonce.
                            if (SBUtils.compareContent(ExtOID,
                                    TByteArrayConst.assign_2(SBOCSPCommon.SB_OCSP_OID_NONCE))) {
                                // copy extension content
                                FReplyNonce = SBUtils.cloneArray(ExtContent);
                            }
                        }
                    }
                }
                // Reached only after every mandatory part was read.
                result = true;
            }
            finally {
                tempObjectArray = new Object[]{ASN};
                SBUtils.freeAndNil(tempObjectArray);
                ASN = ((TElASN1ConstrainedTag) tempObjectArray[0]);
            }

            return result;
        }
        catch (Throwable thrown) {
            throw rethrowUnchecked(thrown);
        }
    }

    public int performRequest(TElOCSPServerResultWithReply ServerReply) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError,
            EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError,
            ClassNotFoundException, NoSuchFieldException {
        int result = 0;

        // Sends the request to the server; this base implementation only
        // clears the reply.
        ServerReply.Reply = setLength(ServerReply.Reply, 0);
        return result;
    }

    /**
     * Verifies SignatureBody over the DER bytes of tbsResponseData in ReplyBuf and returns true
     * only when verifyDetached reports ordinal 0. With no SignCertificate it asks the
     * OnCertificateNeeded handler, if one is assigned. It returns false when no certificate is
     * obtained, when the factory has no crypto for the OID, or when the algorithm parameters
     * cannot be read.
     */
    protected final boolean validateResponseSignature(byte[] ReplyBuf,
            byte[] SignatureAlg, byte[] SignatureParam, byte[] SignatureBody,
            TElX509Certificate SignCertificate) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError,
            EElOIDError, EElPublicKeyAsyncCalculatorError,
            EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
            EElPKCS11Error, EElPKCS11ModuleError, ClassNotFoundException,
            NoSuchFieldException {
        boolean result = false;

        TSBInteger HAlg = new TSBInteger();
        TSBInteger SaltSize = new TSBInteger();
        TSBInteger MGF = new TSBInteger();
        TSBInteger MGFHAlg = new TSBInteger();
        TSBInteger TrField = new TSBInteger();
        TSBInteger Size = new TSBInteger();

        TElASN1ConstrainedTag Tag;

        byte[] P = new byte[0];
        byte[] Q = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];

        int SigAlg, Status;

        TElPublicKeyCrypto Crypto;
        TElPublicKeyCryptoFactory Factory;

        // The PSS outputs start at 0 before readPSSParams may fill them.
        TSBInteger.assign(0).fpcDeepCopy(HAlg);
        TSBInteger.assign(0).fpcDeepCopy(SaltSize);
        TSBInteger.assign(0).fpcDeepCopy(MGF);
        TSBInteger.assign(0).fpcDeepCopy(MGFHAlg);
        TSBInteger.assign(0).fpcDeepCopy(TrField);
        if (SignCertificate == null) {
            // The handler is invoked only when it has code attached.
            if (((TSBOCSPCertificateNeededEvent) FOnCertificateNeeded).method.code != null) {
                SignCertificate = ((TSBOCSPCertificateNeededEvent) FOnCertificateNeeded)
                        .invoke(this);
            }
        }
        if (SignCertificate != null) {
            Factory = new TElPublicKeyCryptoFactory(null);
            try {

                // The crypto object is chosen from the reply's signature algorithm OID, not from
                // FSignatureAlgorithm.
                Crypto = Factory.createInstance(SignatureAlg);
            }
            finally {
                Object[] tempObjectArray = { Factory };
                SBUtils.freeAndNil(tempObjectArray);
                Factory = ((TElPublicKeyCryptoFactory) tempObjectArray[0]);
            }
            if (Crypto != null) {
                try {
                    Crypto.setInputIsHash(false);

                    // The hash comes from the OID. When that lookup yields 32767, it is derived
                    // from the signature algorithm instead.
                    Crypto.setHashAlgorithm(SBConstants
                            .getHashAlgorithmByOID(SignatureAlg));
                    SigAlg = SBConstants.getAlgorithmByOID(SignatureAlg, false);
                    if (Crypto.getHashAlgorithm() == 32767) {
                        Crypto.setHashAlgorithm(SBConstants
                                .getHashAlgorithmBySigAlgorithm(SigAlg));
                    }
                    SigAlg = SBConstants.getAlgorithmByOID(SignatureAlg, false);
                    if ((Crypto instanceof TElRSAPublicKeyCrypto)) {
                        ((TElRSAPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElRSAKeyMaterial) SignCertificate
                                        .getKeyMaterial());
                        ((TElRSAPublicKeyCrypto) Crypto).setUseAlgorithmPrefix(true);
                        // For algorithm 11 the PSS hash, salt size, trailer field and MGF setting
                        // read from the reply's parameters are applied to the key material before
                        // verifying. Unreadable parameters end the check with false.
                        if (SigAlg == 11) {
                            int ParamSize = (SignatureParam != null ? SignatureParam.length : 0);
                            if (!TElRSAKeyMaterial.readPSSParams(
                                    TElRSAKeyMaterial.class, SignatureParam, 0,
                                    ParamSize, HAlg, SaltSize, MGF, MGFHAlg, TrField)) {
                                return result;
                            }

                            ((TElRSAKeyMaterial) ((TElRSAPublicKeyCrypto) Crypto)
                                    .getKeyMaterial()).setSaltSize(TSBInteger.assign(SaltSize));

                            ((TElRSAKeyMaterial) ((TElRSAPublicKeyCrypto) Crypto)
                                    .getKeyMaterial()).setHashAlgorithm(TSBInteger.assign(HAlg));
                            ((TElRSAKeyMaterial) ((TElRSAPublicKeyCrypto) Crypto)
                                    .getKeyMaterial()).setTrailerField(TSBInteger.assign(TrField));
                            ((TElRSAKeyMaterial) ((TElRSAPublicKeyCrypto) Crypto)
                                    .getKeyMaterial()).setMGFAlgorithm(TSBInteger.assign(MGFHAlg));
                        }
                    }
                    else if ((Crypto instanceof TElDSAPublicKeyCrypto)) {
                        ((TElDSAPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElDSAKeyMaterial) SignCertificate
                                        .getKeyMaterial());

                        // DSA takes its domain parameters from the algorithm identifier: one
                        // SEQUENCE of exactly three INTEGERs, read as P, Q and G. Status stays 2
                        // unless the public key is imported.
                        Tag = TElASN1ConstrainedTag.createInstance();
                        try {
                            Status = 2;
                            if (Tag.loadFromBuffer(SignatureParam)
                                    && Tag.getField(0).checkType((byte) 48,
                                            true) && ((TElASN1ConstrainedTag) Tag
                                            .getField(0)).getCount() == 3
                                    && ((TElASN1ConstrainedTag) Tag
                                            .getField(0)).getField(0)
                                            .checkType((byte) 2,
                                                    false)
                                    && ((TElASN1ConstrainedTag) Tag
                                            .getField(0)).getField(1)
                                            .checkType((byte) 2,
                                                    false)
                                    && ((TElASN1ConstrainedTag) Tag
                                            .getField(0)).getField(2)
                                            .checkType((byte) 2,
                                                    false)) {
                                P = SBOCSPCommon
                                        .readAsnInteger(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
                                                .getField(0)).getField(0))
                                                .getContent());
                                Q = SBOCSPCommon
                                        .readAsnInteger(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
                                                .getField(0)).getField(1))
                                                .getContent());
                                G = SBOCSPCommon
                                        .readAsnInteger(((TElASN1SimpleTag) ((TElASN1ConstrainedTag) Tag
                                                .getField(0)).getField(2))
                                                .getContent());

                                // The public value is fetched with the size-then-fill pair of
                                // savePublic calls and must itself be a DER INTEGER, which is
                                // parsed as Y.
                                TSBInteger.assign(0).fpcDeepCopy(Size);
                                SignCertificate.getKeyMaterial()
                                        .savePublic(Y, 0, Size);
                                Y = setLength(Y, TSBInteger.assign(Size));
                                SignCertificate.getKeyMaterial()
                                        .savePublic(Y, 0, Size);
                                Tag.clear();
                                if (Tag.loadFromBuffer(Y) && Tag.getField(
                                        0).checkType((byte) 2,
                                        false)) {
                                    Y = SBOCSPCommon
                                            .readAsnInteger(((TElASN1SimpleTag) Tag
                                                    .getField(0)).getContent());
                                    // A failing import is caught and turned into Status 2, so
                                    // verification returns false instead of throwing.
                                    try {

                                        ((TElDSAKeyMaterial) ((TElDSAPublicKeyCrypto) Crypto)
                                                .getKeyMaterial())
                                                .importPublicKey(P, 0, (P != null ? P.length : 0), Q, 0,
                                                        (Q != null ? Q.length : 0), G, 0, (G != null ? G.length : 0),
                                                        Y, 0, (Y != null ? Y.length : 0));
                                        Status = 0;
                                    }
                                    catch (Throwable e) {
                                        Status = 2;
                                    }
                                }
                            }
                        }
                        finally {
                            // The DSA buffers are released on every path, including after an
                            // exception.
                            releaseArray(P);
                            releaseArray(Q);
                            releaseArray(G);
                            releaseArray(Y);
                            Object[] tempObjectArray1 = { Tag };
                            SBUtils.freeAndNil(tempObjectArray1);
                            Tag = ((TElASN1ConstrainedTag) tempObjectArray1[0]);
                        }

                        if (Status != 0) {
                            return result;
                        }
                    }
                    else if ((Crypto instanceof TElDHPublicKeyCrypto)) {
                        ((TElDHPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElDHKeyMaterial) SignCertificate
                                        .getKeyMaterial());
                    }
                    else if ((Crypto instanceof TElECDSAPublicKeyCrypto)) {
                        ((TElECDSAPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElECKeyMaterial) SignCertificate
                                        .getKeyMaterial());
                    }
                    else if ((Crypto instanceof TElSRPPublicKeyCrypto)) {
                        ((TElSRPPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElSRPKeyMaterial) SignCertificate
                                        .getKeyMaterial());
                    }
                    else if ((Crypto instanceof TElElGamalPublicKeyCrypto)) {
                        ((TElElGamalPublicKeyCrypto) Crypto)
                                .setKeyMaterial((TElElGamalKeyMaterial) SignCertificate
                                        .getKeyMaterial());
                    }
                    else {
                        Crypto.setKeyMaterial(SignCertificate.getKeyMaterial());
                    }

                    if (Crypto.verifyDetached(ReplyBuf, 0, (ReplyBuf != null ? ReplyBuf.length : 0), SignatureBody, 0,
                            (SignatureBody != null ? SignatureBody.length : 0)).fpcOrdinal() == 0) {
                        result = true;
                    }
                    else {
                        result = false;
                    }
                }
                finally {
                    Object[] tempObjectArray2 = { Crypto };
                    SBUtils.freeAndNil(tempObjectArray2);
                    Crypto = ((TElPublicKeyCrypto) tempObjectArray2[0]);
                }
            }
        }

        return result;
    }

    /**
     * Writes a SEQUENCE of Request into List[0], one entry per CertStorage certificate in storage
     * order, and returns 0. Each Request is SEQUENCE { CertID }, where CertID holds the hash
     * algorithm, issuer name hash, issuer key hash and serial number. Returns 79874 and leaves
     * List[0] untouched as soon as a certificate's issuer is missing from IssuerCertStorage.
     */
    protected final int writeRequestList(byte[][] List)
            throws EElBuiltInCryptoProviderError,
            EElCryptoProviderManagerError, EElJCECryptoProviderError,
            EElPKCS11CryptoProviderError {
        int result = 0;

        byte[][] Items = new byte[0][];
        byte[][] Requests = new byte[0][];

        byte[] Hash_Oid;
        byte[] temp;
        int Count;

        Items = setLength(Items, 0);
        Requests = setLength(Requests, FCertStorage.getCount());

        TElCertificateLookup Lookup = new TElCertificateLookup(null);
        try {
            // The lookup matches on subject name; each iteration sets it to the current
            // certificate's issuer name.
            Lookup.setCriteria(2);
            Lookup.setOptions((short) 3);

            for (int i = 0; i <= FCertStorage.getCount() - 1; i++) {
                // Hash_Oid names the algorithm in the CertID and is passed to issuerNameHash;
                // publicKeyHash takes no OID.
                Hash_Oid = TByteArrayConst.assign(SBConstants.SB_OID_SHA1);
                // Items is grown back to 4 on every pass, because the end of the previous pass
                // shrinks it to 1.
                Items = setLength(Items, 4);
                Items[0] = SBOCSPClient.writeHashAlgorithm(Hash_Oid);
                Items[1] = SBASN1.writeOctetString(SBOCSPClient.issuerNameHash(FCertStorage.getCertificate(i), Hash_Oid));
                Lookup.getSubjectRDN().assign(FCertStorage.getCertificate(i).getIssuerRDN());
                Count = FIssuerCertStorage.findFirst(Lookup);
                if (Count == -1) {
                    result = 79874;
                    return result;
                }
                Items[2] = SBASN1.writeOctetString(SBOCSPClient.publicKeyHash(FIssuerCertStorage.getCertificate(Count)));
                temp = FCertStorage.getCertificate(i).getSerialNumber();
                // The serial number slot is filled only for a non-empty serial number.
                if ((temp != null ? temp.length : 0) > 0) {
                    Items[3] = FCertStorage.getCertificate(i).writeSerialNumber();
                }
                temp = SBASN1.writeArraySequence(Items);
                Items = setLength(Items, 1);
                Items[0] = temp;
                Requests[i] = SBASN1.writeArraySequence(Items);
            }
        }
        finally {
            Object[] tempObjectArray = { Lookup };
            SBUtils.freeAndNil(tempObjectArray);
            Lookup = ((TElCertificateLookup) tempObjectArray[0]);
        }

        List[0] = SBASN1.writeArraySequence(Requests);

        return result;
    }

    /**
     * Serialises the inherited FRequestorName through a simple tag with the size-then-fill pair of
     * saveToBuffer calls and wraps the bytes in a [1] (0xA1) tag.
     */
    protected final byte[] writeRequestorName() {
        byte[] result = new byte[0];

        TElASN1SimpleTag Tag = TElASN1SimpleTag.createInstance();
        try {

            FRequestorName.saveToTag(Tag);

            int Size = 0;

            result = setLength(result, Size);
            byte[][] resultHolder = { result };
            int[] sizeHolder = { Size };
            Tag.saveToBuffer(resultHolder, sizeHolder);
            result = resultHolder[0];
            Size = sizeHolder[0];
            result = setLength(result, Size);
            resultHolder = new byte[][] { result };
            sizeHolder = new int[] { Size };
            Tag.saveToBuffer(resultHolder, sizeHolder);
            result = resultHolder[0];
            Size = sizeHolder[0];

            // The buffer is trimmed only when the second call wrote a different length than the
            // buffer holds.
            if ((result != null ? result.length : 0) != Size) {
                result = setLength(result, Size);
            }
        }
        finally {
            Object[] tempObjectArray = { Tag };
            SBUtils.freeAndNil(tempObjectArray);
            Tag = ((TElASN1SimpleTag) tempObjectArray[0]);
        }

        return SBASN1.writePrimitive((byte) 0xA1, result);
    }

    /**
     * Returns the DER SEQUENCE of request extensions, or an empty array when none apply. The nonce
     * extension comes first when FNonce is non-empty, then the supported-response-types extension
     * listing only the basic response OID when its option bit is set. Example: both apply, giving
     * a two-element sequence with the nonce first.
     */
    protected final byte[] writeExtensions() {
        byte[] result;

        byte[] Ext;
        byte[][] Lst = new byte[0][];

        Lst = setLength(Lst, 0);

        if ((FNonce != null ? FNonce.length : 0) > 0) {
            Ext = SBOCSPClient.writeExtension(TByteArrayConst
                    .assign(SBOCSPCommon.SB_OCSP_OID_NONCE), FNonce, 4);
            Lst = setLength(Lst, 1);
            Lst[0] = Ext;
        }

        if ((FOptions & SBOCSPClient.ocoIncludeSupportedResponseTypes) == SBOCSPClient.ocoIncludeSupportedResponseTypes) {
            byte[] V = SBASN1.writePrimitive((byte) 48, SBASN1.writeOID(TByteArrayConst
                    .assign(SBOCSPCommon.SB_OCSP_OID_BASIC_RESPONSE)));
            Ext = SBOCSPClient.writeExtension(TByteArrayConst
                    .assign(SBOCSPCommon.SB_OCSP_OID_OCSP_RESPONSE), V, 0);
            int Cnt;
            Cnt = (Lst != null ? Lst.length : 0);
            Lst = setLength(Lst, Cnt + 1);
            Lst[Cnt] = Ext;
        }

        if ((Lst != null ? Lst.length : 0) <= 0) {
            result = SBUtils.emptyArray();
        }
        else {
            result = SBASN1.writeArraySequence(Lst);
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    public TElCustomCertStorage getCertStorage() {
        return FCertStorage;
    }

    public boolean getIncludeSignature() {
        return FIncludeSignature;
    }

    public TElCustomCertStorage getIssuerCertStorage() {
        return FIssuerCertStorage;
    }

    public byte[] getNonce() {
        return FNonce;
    }

    public int getOptions() {
        return FOptions;
    }

    public TElCustomCertStorage getReplyCertificates() {
        return FReplyCertificates;
    }

    public byte[] getReplyNonce() {
        return FReplyNonce;
    }

    public Date getReplyProducedAt() {
        return FReplyProducedAt;
    }

    public TElOCSPResponse getResponse() {
        return FResponse;
    }

    public byte[] getServerCertKeyHash() {
        return FServerCertKeyHash;
    }

    public TElRelativeDistinguishedName getServerName() {
        return FServerName;
    }

    public int getSignatureAlgorithm() {
        return FSignatureAlgorithm;
    }

    public String getURL() {
        return FURL;
    }

    public void setIncludeSignature(boolean value) {
        FIncludeSignature = value;
    }

    /**
     * Keeps the caller's array itself, unlike setServerCertKeyHash, so later changes to that array
     * alter the nonce sent by createRequest.
     */
    public void setNonce(byte[] value) {
        FNonce = value;
    }

    public void setOptions(int value) {
        FOptions = value;
    }

    /**
     * 32767 restores the automatic choice made by adjustSignatureAlgorithm.
     */
    public void setSignatureAlgorithm(int value) {
        FSignatureAlgorithm = value;
    }

    public void setURL(String value) {
        FURL = value;
    }

    // Dynamic array resizing through the by-reference SBUtils.setLength forms.
    private static byte[] setLength(byte[] value, int length) {
        // The holder lets SBUtils.setLength replace the array. Callers must use the returned
        // array, since it may be a different object from the argument.
        byte[][] holder = { value };
        SBUtils.setLength(holder, length);
        return holder[0];
    }

    private static byte[][] setLength(byte[][] value, int length) {
        byte[][][] holder = { value };
        SBUtils.setLength(holder, length);
        return holder[0];
    }

    private static Date[] setLength(Date[] value, int length) {
        Date[][] holder = { value };
        SBUtils.setLength(holder, length);
        return holder[0];
    }

    private static int[] setLength(int[] value, int length) {
        int[][] holder = { value };
        SBUtils.setLength(holder, length);
        return holder[0];
    }

    /**
     * The boolean is passed through unchanged to SBUtils.setLength.
     */
    private static short[] setLength(short[] value, int length, boolean flag) {
        short[][] holder = { value };
        SBUtils.setLength(holder, length, flag);
        return holder[0];
    }

    private static void releaseArray(byte[] value) {
        // Releases through a holder; the caller's own variable keeps its reference.
        byte[][] holder = { value };
        SBUtils.releaseArray(holder);
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call sites, so checked exceptions pass through
        // without being wrapped or declared. The RuntimeException return type lets callers write
        // throw, so the compiler sees that path end.
        throw (T) thrown;
    }
}
