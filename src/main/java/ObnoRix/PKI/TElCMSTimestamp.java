/*
 * Holds a timestamp token carried as CMS SignedData. It parses the token from bytes, exposes the
 * token's certificates, a TElCMSSignature wrapper per signer and the parsed TSTInfo, and can
 * re-encode the token after signer changes. It can also check the token's message imprint against
 * a digest of whatever FSubject refers to. load and updateCMS share one fallback: when the buffer
 * is not a bare SignedData, they take the second element of an outer two-element SEQUENCE and
 * parse that. validate chooses the data to hash from FSubject's runtime type and the timestamp
 * type, and records in FDigestCalcType when only an alternative imprint matched.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBPKCS7Utils;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TElClientTSPInfo;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElPKCS7Message;
import ObnoRix.Base.TSBPKCS7ContentType;

import org.freepascal.rtl.TObject;

//*****************************************************************************
//	TElCMSTimestamp
//*****************************************************************************
public class TElCMSTimestamp extends TObject {

    /**
     * Builds an empty timestamp: FCMS is an empty array, FTSTInfo stays null, and no signatures or
     * certificates are present until something loads them.
     */
    public TElCMSTimestamp(TObject Subject) {
        FCMS = SBUtils.emptyArray();
        FSubject = Subject;
        FCertificates = new TElMemoryCertStorage(null);
        FSignatures = new ArrayList();
        FInfo = new TElClientTSPInfo();
        FTimestampType = TSBCMSTimestampType.cvtGeneric;
        FUseCachedDigests = false;
        FNew = false;
    }

    /**
     * The three containers are created before load because load writes into FCertificates,
     * FSignatures and FInfo. FCMS and FSubject are assigned only after load returns, so a parse
     * failure throws before either is set.
     */
    public TElCMSTimestamp(TObject Subject, byte[] Data)
            throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        FCertificates = new TElMemoryCertStorage(null);
        FSignatures = new ArrayList();
        FInfo = new TElClientTSPInfo();
        load(Data);
        FCMS = SBUtils.cloneArray(Data);
        FSubject = Subject;
        FTimestampType = TSBCMSTimestampType.cvtGeneric;
        FUseCachedDigests = false;
        FNew = false;
    }

    @Override
    public void Destroy() {
        // Signatures are freed one by one here, while the list still exists. FSignatures itself is
        // freed further down, so this call has to come first.
        clearSignatures();
        {
            // freeAndNil receives a one-element array so it can write the cleared reference back,
            // and the field is then reloaded from slot 0. The same pattern repeats for each owned
            // object and buffer below.
            Object[] o = new Object[] { FInfo };
            SBUtils.freeAndNil(o);
            FInfo = (TElClientTSPInfo) o[0];
        }
        {
            Object[] o = new Object[] { FSignatures };
            SBUtils.freeAndNil(o);
            FSignatures = (ArrayList) o[0];
        }
        {
            Object[] o = new Object[] { FCertificates };
            SBUtils.freeAndNil(o);
            FCertificates = (TElCustomCertStorage) o[0];
        }
        {
            byte[][] b = new byte[1][];
            b[0] = FCMS;
            SBUtils.releaseArray(b);
            FCMS = b[0];
        }
        {
            byte[][] b = new byte[1][];
            b[0] = FTSTInfo;
            SBUtils.releaseArray(b);
            FTSTInfo = b[0];
        }
        FSubject = null;
        FCertificates = null;
        super.Destroy();
    }

    /**
     * Parses aValue as SignedData, falling back to an embedded token. It then fills the
     * certificate storage, appends one TElCMSSignature per signer to FSignatures, keeps the
     * encapsulated content in FTSTInfo and parses the TSTInfo through readTSTInfo. Any parse
     * failure raises EElCMSError carrying the library's numeric code.
     */
    protected final void load(byte[] aValue)
            throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int sz;
        byte[] val = SBUtils.emptyArray();
        TElPKCS7Message msg = new TElPKCS7Message();
        try {
            msg.setNoOuterContentInfo(false);
            msg.setContentType(TSBPKCS7ContentType.ctSignedData);
            // A nonzero r is the parse error code. It is kept so that, if the fallback below finds
            // nothing usable, the original code is the one reported.
            int r = msg.loadFromBuffer(aValue);
            if (r != 0) {
                // Not a plain SignedData: look for the token as the second
                // element of an outer SEQUENCE
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag
                        .createInstance();
                try {
                    // Tag 48 (0x30) is a constructed DER SEQUENCE. The buffer must hold exactly
                    // one such element at top level.
                    if (tag.loadFromBuffer(aValue) && (tag.getCount() == 1)
                            && tag.getField(0).checkType((byte) 48, true)) {
                        TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag
                                .getField(0);
                        // The fallback applies only when the SEQUENCE has exactly two children and
                        // both are SEQUENCEs. The second child is taken as the token.
                        if ((seq.getCount() == 2)
                                && seq.getField(0).checkType((byte) 48, true)
                                && seq.getField(1).checkType((byte) 48, true)) {
                            sz = 0;
                            // first call reports the required size
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                int[] s = new int[] { sz };
                                seq.getField(1).saveToBuffer(b, 0, s);
                                val = b[0];
                                sz = s[0];
                            }
                            {
                                // Allocates val to the size reported by the sizing call so the
                                // second saveToBuffer can write into it.
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                SBUtils.setLength(b, sz);
                                val = b[0];
                            }
                            {
                                // This second call writes the encoding of the second child into
                                // val. The length call after it trims val to the byte count
                                // actually written.
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                int[] s = new int[] { sz };
                                seq.getField(1).saveToBuffer(b, 0, s);
                                val = b[0];
                                sz = s[0];
                            }
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                SBUtils.setLength(b, sz);
                                val = b[0];
                            }
                            // r is overwritten only when the structure matched. Otherwise the
                            // first loadFromBuffer error is left in r and is raised below.
                            r = msg.loadFromBuffer(val);
                        }
                    }
                } finally {
                    {
                        // The tag tree is freed in the finally block, so it is released even when
                        // loadFromBuffer or saveToBuffer throws.
                        Object[] o = new Object[] { tag };
                        SBUtils.freeAndNil(o);
                        tag = (TElASN1ConstrainedTag) o[0];
                    }
                }
                if (r != 0) {
                    throw new EElCMSError(SBStrUtils.format(
                            "Invalid TSP CMS (error %d)", new Object[] { Integer.valueOf(r) }));
                }
            } else {
                // On a direct parse, val becomes a copy of the whole input. Either way, val ends
                // up as the bytes that msg was loaded from.
                val = SBUtils.cloneArray(aValue, 0, (aValue != null) ? aValue.length : 0);
            }
            // The storage is cleared first, so after load it holds only this token's certificates
            // rather than a merge with earlier contents.
            FCertificates.clear();
            msg.getSignedData().getCertificates().exportTo(FCertificates);
            // to_ is the signer count minus one, so a SignedData with no signers adds nothing to
            // FSignatures.
            for (int j = 0, to_ = (msg.getSignedData().getSignerCount()) - (1); j <= to_; j += 1) {
                TElCMSSignature sig = new TElCMSSignature(this, msg
                        .getSignedData().getSigner(j));
                FSignatures.add_2(sig);
            }
            // FTSTInfo keeps the raw encapsulated content. validate hashes it when another
            // timestamp has this object as its subject.
            FTSTInfo = msg.getSignedData().getContent();
            // readTSTInfo parses val, meaning the full SignedData or the extracted inner token,
            // with NoOuterContentInfo false. It does not parse FTSTInfo.
            readTSTInfo(val, false);
        } finally {
            {
                Object[] o = new Object[] { msg };
                SBUtils.freeAndNil(o);
                msg = (TElPKCS7Message) o[0];
            }
            {
                byte[][] b = new byte[1][];
                b[0] = val;
                SBUtils.releaseArray(b);
                val = b[0];
            }
        }
    }

    /**
     * Returns a copy, so a caller that changes the result does not alter FCMS.
     */
    protected final byte[] save() {
        return SBUtils.cloneArray(FCMS);
    }

    /**
     * Re-encodes the token held in FCMS after the signature wrappers have changed. It reparses
     * FCMS with the same embedded-token fallback as load, overwrites each signer from its
     * wrapper's FPKCS7Signer, and serializes msg. FCMS then holds that encoding of msg alone. Any
     * outer SEQUENCE the fallback looked through is not written back.
     */
    public final void updateCMS() throws EElCMSError {
        int sz;
        byte[] val = new byte[0];
        // The method works on a copy, so FCMS is replaced only at the end and only when every step
        // has succeeded.
        byte[] aValue = SBUtils.cloneArray(FCMS);
        TElPKCS7Message msg = new TElPKCS7Message();
        try {
            msg.setNoOuterContentInfo(false);
            msg.setContentType(TSBPKCS7ContentType.ctSignedData);
            int r = msg.loadFromBuffer(aValue);
            if (r != 0) {
                TElASN1ConstrainedTag tag = TElASN1ConstrainedTag
                        .createInstance();
                try {
                    if (tag.loadFromBuffer(aValue) && (tag.getCount() == 1)
                            && tag.getField(0).checkType((byte) 48, true)) {
                        TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) tag
                                .getField(0);
                        if ((seq.getCount() == 2)
                                && seq.getField(0).checkType((byte) 48, true)
                                && seq.getField(1).checkType((byte) 48, true)) {
                            sz = 0;
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                int[] s = new int[] { sz };
                                seq.getField(1).saveToBuffer(b, 0, s);
                                val = b[0];
                                sz = s[0];
                            }
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                SBUtils.setLength(b, sz);
                                val = b[0];
                            }
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                int[] s = new int[] { sz };
                                seq.getField(1).saveToBuffer(b, 0, s);
                                val = b[0];
                                sz = s[0];
                            }
                            {
                                byte[][] b = new byte[1][];
                                b[0] = val;
                                SBUtils.setLength(b, sz);
                                val = b[0];
                            }
                            r = msg.loadFromBuffer(val);
                        }
                    }
                } finally {
                    {
                        Object[] o = new Object[] { tag };
                        SBUtils.freeAndNil(o);
                        tag = (TElASN1ConstrainedTag) o[0];
                    }
                }
                if (r != 0) {
                    throw new EElCMSError(SBStrUtils.format(
                            "Invalid TSP CMS (error %d)", new Object[] { Integer.valueOf(r) }));
                }
            }
            // Wrappers are matched to signers by index. A count mismatch therefore stops the
            // method before any signer is overwritten.
            if (FSignatures.getCount() != msg.getSignedData().getSignerCount()) {
                throw new EElCMSError("Inconsistent timestamp state");
            }
            for (int j = 0, to_ = (msg.getSignedData().getSignerCount()) - (1); j <= to_; j += 1) {
                TElCMSSignature sig = (TElCMSSignature) FSignatures.getItem(j);
                // Before each signer is overwritten, both of its attribute lists are set to zero
                // entries. assign then copies the wrapper's FPKCS7Signer over the signer, after
                // sig.beforeSave has run.
                sig.beforeSave();
                msg.getSignedData().getSigner(j).getAuthenticatedAttributes()
                        .setCount(0);
                msg.getSignedData().getSigner(j)
                        .getUnauthenticatedAttributes().setCount(0);
                msg.getSignedData().getSigner(j).assign(sig.FPKCS7Signer);
            }
            sz = 0;
            {
                // The copy of the old encoding is released before the sizing call, which starts
                // from sz = 0.
                byte[][] b = new byte[1][];
                b[0] = aValue;
                SBUtils.releaseArray(b);
                aValue = b[0];
            }
            // first call reports the required size
            {
                byte[][] b = new byte[1][];
                b[0] = aValue;
                int[] s = new int[] { sz };
                msg.saveToBuffer(b, s);
                aValue = b[0];
                sz = s[0];
            }
            {
                // Allocates aValue to the size that the sizing call reported.
                byte[][] b = new byte[1][];
                b[0] = aValue;
                SBUtils.setLength(b, sz);
                aValue = b[0];
            }
            boolean res;
            {
                // The second save writes into the sized buffer. A false result raises "Internal
                // error" and FCMS stays untouched.
                byte[][] b = new byte[1][];
                b[0] = aValue;
                int[] s = new int[] { sz };
                res = msg.saveToBuffer(b, s);
                aValue = b[0];
                sz = s[0];
            }
            if (!res) {
                throw new EElCMSError("Internal error");
            }
            {
                // Trims aValue to the number of bytes the second save actually wrote.
                byte[][] b = new byte[1][];
                b[0] = aValue;
                SBUtils.setLength(b, sz);
                aValue = b[0];
            }
            // A copy is stored because aValue is released in the finally block below.
            FCMS = SBUtils.cloneArray(aValue);
        } finally {
            {
                Object[] o = new Object[] { msg };
                SBUtils.freeAndNil(o);
                msg = (TElPKCS7Message) o[0];
            }
            {
                byte[][] b = new byte[1][];
                b[0] = val;
                SBUtils.releaseArray(b);
                val = b[0];
            }
            {
                byte[][] b = new byte[1][];
                b[0] = aValue;
                SBUtils.releaseArray(b);
                aValue = b[0];
            }
        }
    }

    protected final void beforeSave() {
    }

    /**
     * Returns true when the digest in the TSTInfo message imprint equals the digest of the stamped
     * data. Which data is hashed depends on FSubject's runtime type and, for signature subjects,
     * on the timestamp type's ordinal. A malformed imprint raises EElCMSError rather than
     * returning false.
     */
    public final boolean validate()
            throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        boolean result;
        byte[] buf, algID, params, msgDigest, actualDigest, buggyImprint, anotherBuggyImprint,
                ATSHashIndex;
        TElASN1ConstrainedTag tag, seq;
        buf = new byte[0];
        algID = new byte[0];
        params = new byte[0];
        msgDigest = new byte[0];
        actualDigest = new byte[0];
        buggyImprint = new byte[0];
        anotherBuggyImprint = new byte[0];
        ATSHashIndex = new byte[0];
        try {
            buggyImprint = SBUtils.emptyArray();
            buf = SBUtils.cloneArray(FInfo.getMessageImprint());
            tag = TElASN1ConstrainedTag.createInstance();
            try {
                if (!tag.loadFromBuffer(buf)) {
                    throw new EElCMSError("Invalid message imprint");
                }
                // The imprint must be a single SEQUENCE holding exactly two children. The first is
                // an AlgorithmIdentifier SEQUENCE; the second is a primitive OCTET STRING (tag 4)
                // that holds the hash.
                if ((tag.getCount() != 1)
                        || !tag.getField(0).checkType((byte) 48, true)) {
                    throw new EElCMSError("Invalid message imprint");
                }
                seq = (TElASN1ConstrainedTag) tag.getField(0);
                if ((seq.getCount() != 2)
                        || !seq.getField(0).checkType((byte) 48, true)
                        || !seq.getField(1).checkType((byte) 4, false)) {
                    throw new EElCMSError("Invalid message imprint");
                }
                {
                    byte[][] b = new byte[1][];
                    b[0] = algID;
                    byte[][] b2 = new byte[1][];
                    b2[0] = params;
                    // processAlgorithmIdentifier fills algID and params through one-element
                    // arrays. A nonzero return means the identifier could not be read.
                    int subResult = SBPKCS7Utils.processAlgorithmIdentifier(
                            seq.getField(0), b, b2, false);
                    algID = b[0];
                    params = b2[0];
                    if (subResult != 0) {
                        throw new EElCMSError("Invalid message imprint");
                    }
                }
                msgDigest = ((TElASN1SimpleTag) seq.getField(1)).getContent();
                // For a signed-message subject, the content hash may be taken from FContentHash.
                // It is computed only when caching is off or no hash is cached for this algorithm.
                // If FSubject is of none of the three handled types, including null, actualDigest
                // stays empty.
                if (!(FSubject instanceof TElCMSSignature)) {
                    if (!(FSubject instanceof TElCMSTimestamp)) {
                        if (FSubject instanceof TElSignedCMSMessage) {
                            // With caching off, actualDigest is forced empty so that the computing
                            // branch below runs.
                            if (!FUseCachedDigests) {
                                {
                                    byte[][] b = new byte[1][];
                                    b[0] = actualDigest;
                                    SBUtils.setLength(b, 0);
                                    actualDigest = b[0];
                                }
                            } else {
                                actualDigest = ((TElSignedCMSMessage) FSubject).FContentHash
                                        .getHash(SBConstants.getAlgorithmByOID(
                                                algID, false));
                            }
                            // An empty digest here means caching was off or nothing was cached.
                            // The computed hash is then stored in FContentHash even when caching
                            // is off, so a later cached validation can reuse it.
                            if (((actualDigest != null) ? actualDigest.length
                                    : 0) == 0) {
                                actualDigest = calculateDigest(algID,
                                        ((TElSignedCMSMessage) FSubject).FContent);
                                if (((actualDigest != null) ? actualDigest.length
                                        : 0) > 0) {
                                    ((TElSignedCMSMessage) FSubject).FContentHash
                                            .setHash(
                                                    SBConstants
                                                            .getAlgorithmByOID(
                                                                    algID, false),
                                                    actualDigest);
                                }
                            }
                        }
                    } else {
                        // When the subject is another timestamp, the digest covers that
                        // timestamp's raw encapsulated content, FTSTInfo.
                        actualDigest = calculateDigest(algID,
                                ((TElCMSTimestamp) FSubject).FTSTInfo);
                    }
                } else if (getTimestampType().fpcOrdinal() != 0) {
                    // For timestamp type ordinal 6, the digest covers the content of the signed
                    // message reached by climbing FSubject links from the signature.
                    if (getTimestampType().fpcOrdinal() == 6) {
                        // walk up to the signed message that owns the content
                        TObject obj = FSubject;
                        // Climbs through signature subjects to the owning signed message. Reaching
                        // a null or any other subject raises "No signed data found".
                        while (!(obj instanceof TElSignedCMSMessage)) {
                            if (obj instanceof TElCMSSignature) {
                                obj = ((TElCMSSignature) obj).FSubject;
                            } else {
                                obj = null;
                            }
                            if (obj == null) {
                                break;
                            }
                        }
                        if (obj == null) {
                            throw new EElCMSError("No signed data found");
                        }
                        // FContent is hashed by the streaming overload of calculateDigest, in 64
                        // KiB chunks.
                        actualDigest = calculateDigest(algID,
                                ((TElSignedCMSMessage) obj).FContent);
                    } else {
                        // For other nonzero ordinals, index is this timestamp's position among the
                        // subject signature's validation timestamps. It stays -1 when this object
                        // is not in that list.
                        int j, to_, index;
                        index = -1;
                        for (j = 0, to_ = (((TElCMSSignature) FSubject)
                                .getValidationTimestampCount()) - (1); j <= to_; j += 1) {
                            if (((TElCMSSignature) FSubject)
                                    .getValidationTimestamp(j) == this) {
                                index = j;
                                break;
                            }
                        }
                        // Applies only for ordinal 5, when this timestamp was found and has at
                        // least one signature. It copies the first value of the first unsigned
                        // attribute on signature 0 whose type equals SB_OID_ATSHASHINDEX, and
                        // stops at the first match.
                        if ((getTimestampType().fpcOrdinal() == 5) && (index >= 0)
                                && (((TElCMSSignature) FSubject)
                                        .getValidationTimestamp(index)
                                        .getSignatureCount() > 0)) {
                            for (j = 0, to_ = (((TElCMSSignature) FSubject)
                                    .getValidationTimestamp(index).getSignature(0).FCustomUnsignedAttributes
                                    .getCount()) - (1); j <= to_; j += 1) {
                                if (SBUtils
                                        .compareContent(
                                                ((TElCMSSignature) FSubject)
                                                        .getValidationTimestamp(index)
                                                        .getSignature(0).FCustomUnsignedAttributes
                                                        .getAttribute(j),
                                                TByteArrayConst
                                                        .assign_2(SBConstants.SB_OID_ATSHASHINDEX))) {
                                    ATSHashIndex = SBUtils
                                            .cloneArray(((TElCMSSignature) FSubject)
                                                    .getValidationTimestamp(
                                                            index)
                                                    .getSignature(0).FCustomUnsignedAttributes
                                                    .getValue(j).getItem(0));
                                    break;
                                }
                            }
                        }
                        {
                            byte[][] b = new byte[1][];
                            b[0] = buggyImprint;
                            byte[][] b2 = new byte[1][];
                            b2[0] = anotherBuggyImprint;
                            byte[][] b3 = new byte[1][];
                            b3[0] = ATSHashIndex;
                            // The subject signature computes the expected imprint. Through the
                            // one-element arrays it also returns two alternative imprints and
                            // possibly a replaced ATSHashIndex. getInfo().getTime() supplies the
                            // token's time.
                            actualDigest = ((TElCMSSignature) FSubject)
                                    .calculateValidationTimestampImprint(
                                            getTimestampType(),
                                            SBConstants.getAlgorithmByOID(
                                                    algID, false),
                                            index,
                                            ((TElCMSSignature) FSubject).FLiberalMode,
                                            b,
                                            b2,
                                            getInfo().getTime(),
                                            b3);
                            buggyImprint = b[0];
                            anotherBuggyImprint = b2[0];
                            ATSHashIndex = b3[0];
                        }
                    }
                } else {
                    // For ordinal 0 with a signature subject, the digest covers the signer's
                    // encrypted digest value.
                    actualDigest = calculateDigest(algID,
                            ((TElCMSSignature) FSubject).FPKCS7Signer
                                    .getEncryptedDigest());
                }
                // Cleared on every call. It stays empty when the primary digest matched or nothing
                // matched, and is set only when an alternative imprint is the one that matched.
                FDigestCalcType = "";
                // Lengths are compared first, so a digest of a different length fails without a
                // byte comparison.
                result = ((((msgDigest != null) ? msgDigest.length : 0) == (((actualDigest != null) ? actualDigest.length
                        : 0)))
                        && SBUtils.compareContent(msgDigest, actualDigest));
                // An alternative is tried only when the comparison before it failed and the
                // alternative is non-empty. The first alternative to match sets the label.
                if (!result && (((buggyImprint != null) ? buggyImprint.length
                        : 0) > 0)) {
                    result = ((((msgDigest != null) ? msgDigest.length : 0) == (((buggyImprint != null) ? buggyImprint.length
                            : 0)))
                            && SBUtils.compareContent(msgDigest, buggyImprint));
                    if (result) {
                        FDigestCalcType = "Legacy (RFC5126, P6), T1";
                    }
                }
                if (!result
                        && (((anotherBuggyImprint != null) ? anotherBuggyImprint.length
                                : 0) > 0)) {
                    result = ((((msgDigest != null) ? msgDigest.length : 0) == (((anotherBuggyImprint != null) ? anotherBuggyImprint.length
                            : 0)))
                            && SBUtils.compareContent(msgDigest, anotherBuggyImprint));
                    if (result) {
                        FDigestCalcType = "Legacy (RFC5126, P6), T2";
                    }
                }
            } finally {
                {
                    Object[] o = new Object[] { tag };
                    SBUtils.freeAndNil(o);
                    tag = (TElASN1ConstrainedTag) o[0];
                }
            }
            // The result is returned from inside the outer try, so the finally block below still
            // releases every working buffer first.
            return result;
        } finally {
            {
                byte[][] b = new byte[1][];
                b[0] = algID;
                byte[][] b2 = new byte[1][];
                b2[0] = params;
                byte[][] b3 = new byte[1][];
                b3[0] = msgDigest;
                byte[][] b4 = new byte[1][];
                b4[0] = actualDigest;
                byte[][] b5 = new byte[1][];
                b5[0] = buggyImprint;
                byte[][] b6 = new byte[1][];
                b6[0] = anotherBuggyImprint;
                byte[][] b7 = new byte[1][];
                b7[0] = ATSHashIndex;
                SBUtils.releaseArrays(b, b2, b3, b4, b5, b6, b7);
                algID = b[0];
                params = b2[0];
                msgDigest = b3[0];
                actualDigest = b4[0];
                buggyImprint = b5[0];
                anotherBuggyImprint = b6[0];
                ATSHashIndex = b7[0];
            }
            {
                byte[][] b = new byte[1][];
                b[0] = buf;
                SBUtils.releaseArray(b);
                buf = b[0];
            }
        }
    }

    /**
     * Hashes an in-memory buffer in one update. A null data is hashed as zero bytes, and a null
     * crypto provider is passed to the hash function.
     */
    protected final byte[] calculateDigest(byte[] algID, byte[] data)
            throws EElBuiltInCryptoProviderError,
            EElCryptoProviderManagerError, EElJCECryptoProviderError,
            EElPKCS11CryptoProviderError {
        byte[] result;
        TElHashFunction hashFunc = new TElHashFunction(algID,
                (TElCustomCryptoProvider) null);
        try {
            hashFunc.update(data, 0, (data != null) ? data.length : 0);
            result = hashFunc.finish();
        } finally {
            {
                Object[] o = new Object[] { hashFunc };
                SBUtils.freeAndNil(o);
                hashFunc = (TElHashFunction) o[0];
            }
        }
        return result;
    }

    /**
     * Hashes a TElCMSContent by reading it in 64 KiB chunks starting at offset 0. Example: with
     * size 100000, the first read returns 65536 and offset becomes 65536. The second read returns
     * 34464 and offset becomes 100000, so the next size check finishes the hash. An empty content
     * returns the empty-input hash at once. A read returning 0 before the size is reached raises
     * "Unexpected end of data".
     */
    protected final byte[] calculateDigest(byte[] algID, TElCMSContent data)
            throws EElBuiltInCryptoProviderError,
            EElCryptoProviderManagerError, EElJCECryptoProviderError,
            EElCMSError, EElPKCS11CryptoProviderError {
        int r;
        long offset;
        byte[] result, buf;
        buf = new byte[0];
        {
            byte[][] b = new byte[1][];
            b[0] = buf;
            SBUtils.setLength(b, 65536);
            buf = b[0];
        }
        TElHashFunction hashFunc = new TElHashFunction(algID,
                (TElCustomCryptoProvider) null);
        try {
            offset = 0;
            do {
                if (data.getSize() <= offset) {
                    result = hashFunc.finish();
                    return result;
                }
                r = data.read(buf, 0, (buf != null) ? buf.length : 0, offset);
                hashFunc.update(buf, 0, r);
                offset += r;
            } while (r != 0);
            throw new EElCMSError("Unexpected end of data");
        } finally {
            {
                Object[] o = new Object[] { hashFunc };
                SBUtils.freeAndNil(o);
                hashFunc = (TElHashFunction) o[0];
            }
            {
                byte[][] b = new byte[1][];
                b[0] = buf;
                SBUtils.releaseArray(b);
                buf = b[0];
            }
        }
    }

    /**
     * Feeds content into a hash the caller owns, without calling finish. Non-empty raw content is
     * hashed in one update; otherwise the content is streamed in 64 KiB chunks using the same size
     * and zero-read rules as calculateDigest.
     */
    protected final void addToDigest(TElHashFunction hashFunc, TElCMSContent data)
            throws EElCMSError {
        int r;
        long offset;
        byte[] buf, tmpBuf;
        buf = new byte[0];
        tmpBuf = data.getRawContent();
        if (((tmpBuf != null) ? tmpBuf.length : 0) > 0) {
            hashFunc.update(tmpBuf, 0, (tmpBuf != null) ? tmpBuf.length : 0);
        } else {
            try {
                {
                    byte[][] b = new byte[1][];
                    b[0] = buf;
                    SBUtils.setLength(b, 65536);
                    buf = b[0];
                }
                offset = 0;
                do {
                    if (data.getSize() <= offset) {
                        // Returning here still runs the finally block, which releases buf.
                        return;
                    }
                    r = data.read(buf, 0, (buf != null) ? buf.length : 0, offset);
                    hashFunc.update(buf, 0, r);
                    offset += r;
                } while (r != 0);
                throw new EElCMSError("Unexpected end of data");
            } finally {
                {
                    byte[][] b = new byte[1][];
                    b[0] = buf;
                    SBUtils.releaseArray(b);
                    buf = b[0];
                }
            }
        }
    }

    /**
     * Index is passed straight to the list, so its range is checked, or not, by ArrayList.getItem.
     */
    public final TElCMSSignature getSignature(int Index) {
        TElCMSSignature result;
        result = (TElCMSSignature) FSignatures.getItem(Index);
        return result;
    }

    public final int getSignatureCount() {
        int result;
        result = FSignatures.getCount();
        return result;
    }

    /**
     * Frees every wrapped signature before emptying the list, so the list never holds freed
     * objects afterwards.
     */
    protected final void clearSignatures() {
        for (int j = 0, to_ = (FSignatures.getCount()) - (1); j <= to_; j += 1) {
            ((TElCMSSignature) FSignatures.getItem(j)).Free();
        }
        FSignatures.clear();
    }

    /**
     * Parses the TSTInfo into FInfo. Any nonzero parseCMS code becomes an EElCMSError carrying
     * that code.
     */
    protected final void readTSTInfo(byte[] aValue, boolean NoOuterContentInfo)
            throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElCMSError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int r;
        r = FInfo.parseCMS(aValue, NoOuterContentInfo);
        if (r != 0) {
            throw new EElCMSError(SBStrUtils.format(
                    "Invalid TSP CMS (error %d)", new Object[] { Integer.valueOf(r) }));
        }
    }

    /**
     * Always returns a new empty array.
     */
    protected final byte[] writeTSTInfo() {
        byte[] result;
        result = new byte[0];
        return result;
    }

    /**
     * Null until validate first runs. After that it holds an empty string or the label of the
     * alternative imprint that matched.
     */
    protected String FDigestCalcType;
    /**
     * Null for a timestamp built with the empty constructor. Set by load to the encapsulated
     * content.
     */
    protected byte[] FTSTInfo;
    /**
     * Encoded token. Set by the data constructor and replaced by updateCMS.
     */
    protected byte[] FCMS;
    /**
     * Object whose data validate hashes: a signed message, another timestamp, or a signature.
     */
    protected TObject FSubject;
    protected TElCustomCertStorage FCertificates;
    /**
     * Owns the TElCMSSignature wrappers, kept in signer order. Entries are freed by
     * clearSignatures.
     */
    protected ArrayList FSignatures;
    protected TElClientTSPInfo FInfo;
    /**
     * Both constructors set cvtGeneric. validate reads it only through getTimestampType.
     */
    protected TSBCMSTimestampType FTimestampType;
    /**
     * When true, validate first looks in the subject message's FContentHash before hashing its
     * content.
     */
    protected boolean FUseCachedDigests;
    protected boolean FNew;

    /**
     * Leaves every field at its Java default. The containers that load and Destroy use are not
     * created here.
     */
    public TElCMSTimestamp() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * Returns the internal array itself; save, by contrast, returns a copy.
     */
    public byte[] getCMS() {
        byte[] res = FCMS;
        return res;
    }
    /**
     * Returns the live storage that load clears and refills.
     */
    public TElCustomCertStorage getCertificates() {
        TElCustomCertStorage res = FCertificates;
        return res;
    }
    public String getDigestCalcType() {
        String res = FDigestCalcType;
        return res;
    }
    public TElClientTSPInfo getInfo() {
        TElClientTSPInfo res = FInfo;
        return res;
    }
    public TSBCMSTimestampType getTimestampType() {
        TSBCMSTimestampType res = TSBCMSTimestampType.cvtGeneric;
        res = FTimestampType;
        return res;
    }
    public boolean getUseCachedDigests() {
        boolean res = FUseCachedDigests;
        return res;
    }
    public void setUseCachedDigests(boolean value) {
        FUseCachedDigests = value;
    }
} // end TElCMSTimestamp
//*****************************************************************************
