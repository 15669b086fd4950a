/*
 * Verifies PKCS#7 signed-data and authenticated-data messages. The public verify and
 * verifyDetached overloads all reach internalVerify, the byte-array ones through memory streams.
 * internalVerify resets state, parses the message and branches on content type. Signed data is
 * hashed once per signer, checked by verifyAllSignatures and verifySingle (which recurses one
 * level for countersignatures and may call verifyTimestamps), then rechecked by
 * verifyMessageDigests. Authenticated data gets its key from extractMACKey and is checked by MAC
 * and digest. Results stay in instance fields until the next reset, so one instance handles one
 * message at a time.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The processing class for verifying PKCS#7 signatures.
 */
public class TElMessageVerifier extends TElMessageProcessor  
{
    
    /**
     * External certificate store, owned by the caller. findSignerCertificate searches it when
     * option bit 2 is set. For authenticated data it must be non-empty, because extractMACKey
     * looks up recipient certificates in it. Destroy only drops the reference.
     */
    TElCustomCertStorage FCertStorage;
    /**
     * Handler fired by extractCertificateIDs with the freshly collected signer or recipient IDs,
     * and only when its method code is non-null. The getter and setter deep-copy it rather than
     * share the instance.
     */
    TSBCertIDsEvent FOnCertIDs = new TSBCertIDsEvent();
    /**
     * Certificates embedded in the last signed-data message, copied in by internalVerify and
     * emptied by reset. findSignerCertificate searches it first when option bit 1 is set. Owned
     * here and freed by Destroy.
     */
    TElMemoryCertStorage FCertificates = new TElMemoryCertStorage(null);
    /**
     * Receives copies of the authenticated and unauthenticated attributes of each verified signer,
     * or of the authenticated data. extractValuesFromAttributes reads the signing time from it,
     * and reset sets its count to 0.
     */
    TElPKCS7Attributes FAttributes = new TElPKCS7Attributes();
    /**
     * Overwritten several times in one run. internalVerify may set it from the first signer's hash
     * OID. verifySingle sets it to the signature algorithm, then to the digest algorithm, and for
     * PSS to the hash read from the PSS parameters. getHashAlgorithm returns whatever the last
     * verified signer left; reset stores 32767, the value the algorithm lookups are checked
     * against.
     */
    int FAlgorithm;
    /**
     * MAC algorithm of the authenticated data, resolved from its OID in internalVerify; reset sets
     * it to 32767.
     */
    int FMacAlgorithm;
    /**
     * One issuer-and-serial entry per signer (signed data) or per recipient (authenticated data),
     * in message order. The entries are copies owned here and freed by clearCertIDs.
     */
    ArrayList FCertIDs = new ArrayList();
    /**
     * Per-countersignature results of the last signer whose countersignatures were checked;
     * verifySingle resizes it to that signer's parsed countersignature count. It stays null until
     * first resized, which getCountersignatureVerificationResult treats as length 0.
     */
    int[] FCSVerificationResults;
    /**
     * Issuer copies of parsed countersignatures, appended by verifySingle in step with
     * FCSAttributes and cleared together with FCertIDs.
     */
    ArrayList FCSCertIDs = new ArrayList();
    /**
     * Attribute sets of parsed countersignatures, one per entry of FCSCertIDs, freed by
     * clearCertIDs.
     */
    ArrayList FCSAttributes = new ArrayList();
    /**
     * Set to mstPublicKey or mstMAC at the start of the signed-data or authenticated-data branch;
     * reset leaves it unchanged.
     */
    TSBMessageSignatureType FSignatureType = TSBMessageSignatureType.mstPublicKey;
    /**
     * Set to true by verifySingle when a signer's encryption algorithm is 11; reset does not touch
     * it.
     */
    boolean FUsePSS = false;
    /**
     * When true, verifySingle also parses and verifies the countersignatures of each top-level
     * signer whose own signature passed.
     */
    boolean FVerifyCountersignatures = true;
    /**
     * When true, the Source bytes are taken as the precomputed content digest rather than the
     * content itself, both in internalVerify's detached path and in verifyMessageDigests.
     */
    boolean FInputIsDigest = false;
    /**
     * Bit flags read in this class: 1 search embedded certificates, 2 search FCertStorage, 4 check
     * messageDigest attributes, 8 verify timestamps, 16 parse without an outer ContentInfo, 32
     * accept a signature-algorithm OID where a digest OID is expected. The default 15 is 1+2+4+8,
     * so bits 16 and 32 start off.
     */
    short FVerificationOptions = ((short)15);
    /**
     * Timestamp infos collected by verifyTimestamps, one per timestamp-token attribute that has a
     * value, whether or not it validated; freed by clearTimestamps.
     */
    ArrayList FTimestamps = new ArrayList();

    /**
     * The signing time.
     */
    protected Date FSigningTime = SBUtils.dateTimeFromOADate((double)0);

    /**
     * Runs the typed-constant helper once at class load; its body is empty.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * AOwner is not used. Both constructors only clear FErrorInfo, because every other field gets
     * its start value from its initializer.
     */
    public TElMessageVerifier(TObject AOwner)
    {
        FErrorInfo = "";
    }

    public TElMessageVerifier()
    {
        FErrorInfo = "";
    }

    @Override 
    public void Destroy()
    {
        // Each owned object goes through freeAndNil inside a one-element array so the helper can
        // null the slot, and that nulled value is written back to the field. clearCertIDs and
        // clearTimestamps run before their lists are freed, because the lists hold objects that
        // need their own Free.
        Object[] os = {FCertificates};
        SBUtils.freeAndNil(os);
        FCertificates = (TElMemoryCertStorage) os[0];
        Object[] os1 = {FAttributes};
        SBUtils.freeAndNil(os1);
        FAttributes = (TElPKCS7Attributes) os1[0];
        clearCertIDs();
        Object[] os2 = {FCertIDs};
        SBUtils.freeAndNil(os2);
        FCertIDs = (ArrayList) os2[0];
        Object[] os3 = {FCSCertIDs};
        SBUtils.freeAndNil(os3);
        FCSCertIDs = (ArrayList) os3[0];
        Object[] os4 = {FCSAttributes};
        SBUtils.freeAndNil(os4);
        FCSAttributes = (ArrayList) os4[0];
        clearTimestamps();
        Object[] os5 = {FTimestamps};
        SBUtils.freeAndNil(os5);
        FTimestamps = (ArrayList) os5[0];
        // FCertStorage belongs to the caller, so only the reference is dropped.
        FCertStorage = null;
        super.Destroy();
    }

    /**
     * The storage is kept by reference, not copied, so later changes to it are seen by the next
     * verification.
     */
    public final void setCertStorage(TElCustomCertStorage Value)
    {
        FCertStorage = Value;
    }

    /**
     * Core of every public verify call. A non-null Source means detached content, hashed from its
     * current position for SourceCount bytes; a null Source means the content is embedded.
     * Signature holds the encoded message of SigCount bytes, and Output, when given, receives the
     * embedded content. Returns 0 or a numeric code. Throwables that escape the inner handlers
     * leave unchanged through rethrowUnchecked.
     */
    public final int internalVerify(TElStream Source, TElStream Signature, TElStream Output, long
            SourceCount, long SigCount) throws EElCertStorageError, EElCryptoProviderError, 
            EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, 
            EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        try
        {
            long OriginalPos = 0;
            long CurrOffset = 0;
            long Read = 0;
            byte[] MacKey = new byte[0];
            byte[] Mac = new byte[0];
            byte[] Tmp = null;
            int I = 0;
            int result = 0;
            byte[] Buffer = new byte[0];
            byte[] Digest = new byte[0];
            SBUtils.checkLicenseKey();
            if (SBUtils.getVersion() != 0 || system.fpc_unicodestr_compare_equal(SBUtils.getUserName(), SBUtils.getCompanyName()) != 0)
                SBMessages.tickCounter();
            // A 65536-byte scratch buffer for copying content parts into Output, released in the
            // finally block however the method exits.
            byte[][] BufferRef = {Buffer};
            SBUtils.setLength(BufferRef, 65536);
            Buffer = BufferRef[0];
            try 
            {
                // Clears the IDs, attributes, certificates, timestamps and countersignature
                // results of the previous run, so the getters describe only this message.
                reset();
                TElPKCS7Message FMessage = new TElPKCS7Message();
                // Option bit 16 means the input has no outer ContentInfo, so the content type is
                // forced to signed data before loading.
                if ((getVerificationOptions() & 16) == 16)
                {
                    FMessage.setNoOuterContentInfo(true);
                    FMessage.setContentType(TSBPKCS7ContentType.ctSignedData);
                }
                // Any nonzero load result is reported as 8198, and the message is freed first.
                if (FMessage.loadFromStream(Signature, (int)SigCount) != 0)
                {
                    SBUtils.freeAndNil(new Object[] {FMessage});
                    return 8198;
                }
                // Ordinal 1 is handled as signed data and ordinal 6 as authenticated data; any
                // other content type ends in 8203.
                switch(FMessage.getContentType().fpcOrdinal())
                {
                  case 1:
                    {
                        FSignatureType = TSBMessageSignatureType.mstPublicKey;
                        // Embedded certificates are copied here so findSignerCertificate can find
                        // signers among them under option bit 1.
                        for (I = 0; I <= FMessage.getSignedData().getCertificates().getCount() - 1; I++)
                        {
                            FCertificates.add(FMessage.getSignedData().getCertificates().getCertificate(I), 
                            		true);
                        }
                        // Collects the signer IDs and fires OnCertIDs before any hashing or
                        // certificate lookup.
                        extractCertificateIDs(FMessage, false);
                        // The start position is kept so verifyMessageDigests can rehash the same
                        // detached bytes later.
                        if (Source == null)
                            OriginalPos = 0L;
                        else	
                        	OriginalPos = Source.getPosition();
                        try 
                        {
                            TElByteArrayList Digests = new TElByteArrayList();
                            try 
                            {
                                // One hash function is built per signer, in signer order, and
                                // calculateDigests fills Digests in the same order.
                                // verifyAllSignatures pairs them by index and needs equal counts.
                                // With two signers where one hash cannot be created, only one
                                // digest exists and the result is 8207.
                                ArrayList HashFunctions = new ArrayList();
                                try
                                {
                                    // signers whose hash function cannot be created are skipped
                                    for (I = 0; I <= FMessage.getSignedData().getSignerCount() - 1; I++)
                                    {
                                        try
                                        {
                                            TElHashFunction HashFunction;
                                            try
                                            {
                                                // Builds the hash straight from the signer's digest
                                                // algorithm OID.
                                                HashFunction = new TElHashFunction((byte[])FMessage.getSignedData().getSigner(I).getDigestAlgorithm(),
                                                    (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                                            }
                                            catch (Throwable ex1)
                                            {
                                                // Without option bit 32 the failure is rethrown and
                                                // swallowed by the outer empty handler, so this
                                                // signer gets no hash function. With the bit set,
                                                // the OID is looked up as a signature algorithm and
                                                // mapped to its hash. A 32767 from either lookup
                                                // also rethrows.
                                                if ((getVerificationOptions() & 32) != 32)
                                                    throw ex1;
                                                int Alg = SBConstants.getAlgorithmByOID(FMessage.getSignedData().getSigner(I).getDigestAlgorithm(), false);
                                                if (Alg == 32767)
                                                    throw ex1;
                                                Alg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
                                                if (Alg == 32767)
                                                    throw ex1;
                                                HashFunction = new TElHashFunction(Alg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                                            }
                                            HashFunctions.add_2(HashFunction);
                                        }
                                        catch (Throwable ex2)
                                        {
                                        }
                                    }
                                    if (Source != null)
                                    {
                                        if (getInputIsDigest())
                                        {
                                            // A SourceCount of 0 means everything from the current
                                            // position to the end of Source.
                                            if (SourceCount == 0L)
                                            {
                                                long position = Source.getPosition();
                                                SourceCount = Source.getLength() - position;
                                            }
                                            byte[][] DigestRef = {Digest};
                                            SBUtils.setLength(DigestRef, (int)SourceCount);
                                            Digest = DigestRef[0];
                                            // The array is trimmed to the number of bytes read
                                            // actually returned. The same digest bytes are added
                                            // once per hash function, so Digests stays as long as
                                            // HashFunctions.
                                            SourceCount = Source.read(Digest, 0, Digest != null ? Digest.length : 0);
                                            byte[][] DigestRef1 = {Digest};
                                            SBUtils.setLength(DigestRef1, (int)SourceCount);
                                            Digest = DigestRef1[0];
                                            for (I = 0; I <= HashFunctions.getCount() - 1; I++)
                                            {
                                                Digests.add(Digest);
                                            }
                                        }
                                        else
                                        {
                                            // The data source covers SourceCount bytes of Source
                                            // from OriginalPos, and a single pass fills one digest
                                            // per hash function.
                                            TElASN1DataSource DataSource = new TElASN1DataSource();
                                            try
                                            {
                                                DataSource.init(Source, OriginalPos, SourceCount);
                                                // Records the first signer's hash algorithm;
                                                // verifySingle overwrites it later.
                                                FAlgorithm = SBConstants.getHashAlgorithmByOID(FMessage.getSignedData().getSigner(0).getDigestAlgorithm());
                                                calculateDigests(null, 0, 0, HashFunctions, Digests, null, DataSource, true);
                                            }
                                            finally
                                            {
                                                SBUtils.freeAndNil(new Object[] {DataSource});
                                            }
                                        }
                                    }
                                    else
                                    {
                                        // Embedded content is hashed from the signed data itself.
                                        calculateDigests(null, 0, 0, HashFunctions, Digests, FMessage.getSignedData(), null, true);
                                    }
                                }
                                finally
                                {
                                    // The hash functions are freed here even when hashing threw,
                                    // before the signatures are checked against the finished
                                    // digests.
                                    for (I = 0; I <= HashFunctions.getCount() - 1; I++)
                                    {
                                        ((TElHashFunction)HashFunctions.getItem(I)).Free();
                                    }
                                    SBUtils.freeAndNil(new Object[] {HashFunctions});
                                }
                                // Stops at the first failing signer; see verifyAllSignatures.
                                result = verifyAllSignatures(FMessage.getSignedData(), Digests);
                            }
                            finally
                            {
                                SBUtils.freeAndNil(new Object[] {Digests});
                            }
                        } 
                        catch (Exception ex)
                        {
                           // Any exception from hashing or signature checks becomes 8214, with its
                           // message kept in FErrorInfo. Execution still reaches the content copy
                           // below.
                           FErrorInfo = ex.getMessage();
                           result = 8214;
                        }
                        // The embedded content is copied to Output before the result is checked,
                        // so Output is filled even when signature verification failed. Each
                        // content part is read 65536 bytes at a time from CurrOffset until its
                        // size is reached. Without Output the content goes to a scratch stream,
                        // and only what is written here is read back for the messageDigest check.
                        if (Source == null && Output == null)
                            Output = new TElMemoryStream();
                        // OutputPos marks where this call starts writing, so the later rehash
                        // covers only the bytes added here and not earlier stream contents.
                        long OutputPos = Output != null ? Output.getPosition() : 0L;
                        if (Source == null && Output != null)
                        {
                            for (I = 0; I <= FMessage.getSignedData().getContentPartCount() - 1; I++)
                            {
                                CurrOffset = 0L;
                                while (FMessage.getSignedData().getContentPart(I).getSize() > CurrOffset)
                                {
                                    // read takes the offset inside the part, so no stream position
                                    // is shared. When each read fills the buffer, a 150000-byte
                                    // part takes reads of 65536, 65536 and 18928 bytes, and the
                                    // loop ends with CurrOffset at 150000.
                                    Read = FMessage.getSignedData().getContentPart(I).read(Buffer, 0, Buffer != null ? Buffer.length : 0, CurrOffset);
                                    Output.write(Buffer, 0, (int)Read);
                                    CurrOffset += Read;
                                }
                            }
                        }
                        // A failed signature returns here, before the messageDigest check and
                        // before extractValuesFromAttributes, so the signing time keeps its reset
                        // value.
                        if (result != 0)
                        {
                            SBUtils.freeAndNil(new Object[] {FMessage});
                            return result;
                        }
                        TElStream DataStream = null;
                        long Offset = 0;
                        long Count = 0;
                        // For embedded content, the copy just written to Output is rehashed from
                        // where it starts. An Output still empty leaves DataStream null, and
                        // verifyMessageDigests hashes an empty stream instead.
                        if (Source == null)
                        {
                            if (Output != null && Output.getLength() > 0)
                            {
                                DataStream = Output;
                                Offset = OutputPos;
                                Count = Output.getPosition() - OutputPos;
                            }
                        }
                        else
                        {
                            // Detached content is rehashed from the recorded start for SourceCount
                            // bytes. A count of 0 makes verifyMessageDigests take the rest of the
                            // stream.
                            DataStream = Source;
                            Offset = OriginalPos;
                            Count = SourceCount;
                        }
                        // Reached only when every signature passed, so this result alone decides
                        // the branch.
                        result = verifyMessageDigests(FMessage, DataStream, Offset, Count);
                    } break;
                  case 6:
                    {
                        // Authenticated data cannot be checked without a recipient key, so a
                        // missing or empty FCertStorage ends with 8194 before any further parsing.
                        FSignatureType = TSBMessageSignatureType.mstMAC;
                        if (FCertStorage == null || FCertStorage.getCount() == 0)
                        {
                            SBUtils.freeAndNil(new Object[] {FMessage});
                            return 8194;
                        }
                        extractCertificateIDs(FMessage, true);
                        // A message with zero recipients gives 8198.
                        if (FMessage.getAuthenticatedData().getRecipientCount() == 0)
                        {
                            SBUtils.freeAndNil(new Object[] {FMessage});
                            return 8198;
                        }
                        byte[][] MacKeyRef = {MacKey};
                        // On success MacKey holds the decrypted key; any error code from
                        // extractMACKey is returned unchanged.
                        result = extractMACKey(FMessage.getAuthenticatedData(), MacKeyRef);
                        MacKey = MacKeyRef[0];
                        if (result != 0)
                        {
                            SBUtils.freeAndNil(new Object[] {FMessage});
                            return result;
                        }
                        // Both attribute sets go into FAttributes so the signing time can be read
                        // at the end.
                        FMessage.getAuthenticatedData().getAuthenticatedAttributes().copy(FAttributes);
                        FMessage.getAuthenticatedData().getUnauthenticatedAttributes().copy(FAttributes);
                        FMacAlgorithm = SBConstants.getAlgorithmByOID(FMessage.getAuthenticatedData().getMacAlgorithm(), false);
                        // With no authenticated attributes, the MAC is computed over the content
                        // itself. Otherwise the MAC covers the encoded attributes, and the content
                        // is bound by comparing its digest with the messageDigest attribute.
                        if (FMessage.getAuthenticatedData().getAuthenticatedAttributes().getCount() <= 0)
                        {
                            boolean Succ;
                            try
                            {
                                byte[][] MacRef = {Mac};
                                if (Source == null)
                                {
                                    // Embedded content is read from the authenticated data;
                                    // detached content is read from Source at its current
                                    // position.
                                    Succ = calculateMAC(null, 0, 0, MacKey, MacRef, FMacAlgorithm, FMessage.getAuthenticatedData(), null, true);
                                }
                                else
                                {
                                    OriginalPos = Source.getPosition();
                                    TElASN1DataSource DataSource = new TElASN1DataSource();
                                    try
                                    {
                                        DataSource.init(Source, OriginalPos, SourceCount);
                                        Succ = calculateMAC(null, 0, 0, MacKey, MacRef, FMacAlgorithm, null, DataSource, true);
                                    }
                                    finally
                                    {
                                        SBUtils.freeAndNil(new Object[] {DataSource});
                                    }
                                }
                                Mac = MacRef[0];
                            }
                            catch (Exception ex)
                            {
                                // A MAC calculation that throws maps to 8214, with the message
                                // saved.
                                FErrorInfo = ex.getMessage();
                                SBUtils.freeAndNil(new Object[] {FMessage});
                                return 8214;
                            }
                            // calculateMAC reporting failure gives 8200.
                            if (!Succ)
                                return 8200;
                            // 8208 when the computed MAC differs from the one stored in the
                            // message, 0 when they are equal.
                            if (!SBUtils.compareContent(Mac, FMessage.getAuthenticatedData().getMac()))
                                result = 8208;
                            else
                                result = 0;
                        }
                        else
                        {
                            // The attributes are re-encoded first, so the plain bytes taken next
                            // are the input the MAC is checked against.
                            FMessage.getAuthenticatedData().recalculateAuthenticatedAttributes();
                            Tmp = FMessage.getAuthenticatedData().getAuthenticatedAttributesPlain();
                            int SrcSize = Tmp != null ? Tmp.length : 0;
                            byte[][] MacRef = {Mac};
                            // This MAC covers only the encoded attributes. The content enters
                            // through the digest check below, which runs only when this MAC
                            // matches.
                            boolean MacCalculated = calculateMAC(Tmp, 0, SrcSize, MacKey, MacRef, FMacAlgorithm, null, null, false);
                            Mac = MacRef[0];
                            if (!MacCalculated)
                            {
                                SBUtils.freeAndNil(new Object[] {FMessage});
                                return 8200;
                            }
                            if (!SBUtils.compareContent(Mac, FMessage.getAuthenticatedData().getMac()))
                            {
                                result = 8208;
                            }
                            else
                            {
                                try
                                {
                                    // FAlgorithm takes the authenticated data's digest algorithm
                                    // before the content is hashed.
                                    FAlgorithm = SBConstants.getHashAlgorithmByOID(FMessage.getAuthenticatedData().getDigestAlgorithm());
                                    if (Source == null)
                                    {
                                        Digest = calculateDigest((byte[])null, 0, 0, FAlgorithm, FMessage.getAuthenticatedData(), (TElASN1DataSource)null, true);
                                    }
                                    else
                                    {
                                        OriginalPos = Source.getPosition();
                                        TElASN1DataSource DataSource = new TElASN1DataSource();
                                        try 
                                        {
                                            DataSource.init(Source, OriginalPos, SourceCount);
                                            Digest = calculateDigest((byte[])null, 0, 0, FAlgorithm, (TElPKCS7AuthenticatedData)null, DataSource, true);
                                        }
                                        finally
                                        {
                                            SBUtils.freeAndNil(new Object[] {DataSource});
                                        }
                                    }
                                }
                                catch (Exception ex)
                                {
                                    FErrorInfo = ex.getMessage();
                                    SBUtils.freeAndNil(new Object[] {FMessage});
                                    return 8214;
                                }
                                // An empty digest means hashing produced nothing and gives 8200.
                                if ((Digest != null ? Digest.length : 0) <= 0)
                                {
                                    result = 8200;
                                }
                                else
                                {
                                    // Starts at 8205 and becomes 0 only when the first value of
                                    // the first messageDigest attribute, once unwrapped, equals
                                    // the digest. A messageDigest attribute with no values, or no
                                    // such attribute at all, leaves 8205; the break stops after
                                    // the first one found.
                                    result = 8205;
                                    for (I = 0; I <= FMessage.getAuthenticatedData().getAuthenticatedAttributes().getCount() - 1; I++)
                                    {
                                        if (SBUtils.compareContent(FMessage.getAuthenticatedData().getAuthenticatedAttributes().getAttribute(I),
                                                TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST)))
                                        {
                                            if (FMessage.getAuthenticatedData().getAuthenticatedAttributes().getValue(I).getCount() > 0)
                                            {
                                                Tmp = FMessage.getAuthenticatedData().getAuthenticatedAttributes().getValue(I).getItem(0);
                                                int[] TagID = new int[1];
                                                // Strips the attribute value's ASN.1 wrapper; the
                                                // returned tag is not used here.
                                                Tmp = SBASN1Tree.unformatAttributeValue(Tmp, TagID);
                                                if (SBUtils.compareContent(Tmp, Digest))
                                                {
                                                    result = 0;
                                                }
                                                byte[][] TmpRef = {Tmp};
                                                SBUtils.releaseArray(TmpRef);
                                                Tmp = TmpRef[0];
                                            }
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                        // Unlike the signed-data branch, content is copied after the MAC check,
                        // and only on paths that did not return early. A MAC or digest mismatch
                        // still copies it.
                        if (Source == null && Output != null)
                        {
                            for (I = 0; I <= FMessage.getAuthenticatedData().getContentPartCount() - 1; I++)
                            {
                                CurrOffset = 0L;
                                while (FMessage.getAuthenticatedData().getContentPart(I).getSize() > CurrOffset)
                                {
                                    Read = FMessage.getAuthenticatedData().getContentPart(I).read(Buffer, 0, Buffer != null ? Buffer.length : 0, CurrOffset);
                                    Output.write(Buffer, 0, (int)Read);
                                    CurrOffset += Read;
                                }
                            }
                        }
                    } break;
                  default:
                    // Any content type other than ordinals 1 and 6.
                    result = 8203;
                }
                // Runs on every path that reaches the end of the switch and fills FSigningTime
                // from the collected attributes.
                extractValuesFromAttributes();
                SBUtils.freeAndNil(new Object[] {FMessage});
                return result;
            }
            finally
            {
                // Releases the scratch buffer through a fresh one-element wrapper.
                SBUtils.releaseArray(new byte[][] {Buffer});
            }
        }
        catch (Throwable ex)
        {
            // Checked exceptions leave unchanged, neither wrapped nor declared.
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * <p>Verifies a PKCS#7 signature.
     *
     * @param InBuffer    The source.
     * @param OutBuffer   The buffer where the signed data is stored (for embedded signatures).
     * @param OutSize     before calling the operation, this parameter should contain the size of OutBuffer.
     *                    After return, it contains the actual amount of data copied to OutBuffer.
     *                    <P>If OutSize is smaller than the size of InBuffer, 8196 is returned and
     *                    OutSize is set to the size of InBuffer.
     *
     * @return 0 if the signature is valid, an error code otherwise.
     */
    public int verify(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                    EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                    EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        try
        {
            int result = 0;
            FErrorInfo = "";
            // The output size must be at least the whole input length before any parsing, since
            // embedded content lies inside the message. For a 2000-byte InBuffer with OutSize
            // 1500, OutSize becomes 2000 and 8196 is returned.
            if (TSBInteger.lower(OutSize, InBuffer != null ? InBuffer.length : 0))
            {
                TSBInteger.assign(InBuffer != null ? InBuffer.length : 0).fpcDeepCopy(OutSize);
                return 8196;
            }
            TElMemoryStream InStream = new TElMemoryStream();
            try 
            {
                TElMemoryStream OutStream = new TElMemoryStream();
                try 
                {
                    InStream.write(InBuffer, 0, InBuffer != null ? InBuffer.length : 0);
                    InStream.setPosition(0L);
                    // A null Source makes internalVerify treat the content as embedded and copy it
                    // into OutStream; both counts are passed as 0.
                    result = internalVerify(null, InStream, OutStream, 0L, 0L);
                    // Content is copied out whenever it fits, even when result is nonzero, and
                    // OutSize then holds the number of bytes read. If it does not fit, OutBuffer
                    // and OutSize are left as they were.
                    if (TSBInteger.lower_or_equal(TSBInteger.assign((int)OutStream.getLength()), OutSize))
                    {
                        OutStream.setPosition(0L);
                        TSBInteger.assign(OutStream.read(OutBuffer, 0, (int)OutStream.getLength())).fpcDeepCopy(OutSize);
                    }
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {OutStream});
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {InStream});
            }
            return result;
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Range overload: the input slice is cloned, and the output goes through a temporary array of
     * OutSize bytes. Only a 0 result moves the updated OutSize bytes into OutBuffer at
     * OutStartIndex. On failure OutBuffer is untouched, though OutSize may already have changed.
     */
    public final int verify(byte[] InBuffer, int InStartIndex, int InSize, 
            byte[] OutBuffer, int OutStartIndex, TSBInteger OutSize)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                    EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                    EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        byte[] TmpBufOut = new byte[0];
        byte[] TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
        try 
        {
            byte[][] TmpBufOutRef = {TmpBufOut};
            SBUtils.setLength(TmpBufOutRef, TSBInteger.assign(OutSize));
            TmpBufOut = TmpBufOutRef[0];
            int result =  verify(TmpBufIn, TmpBufOut, OutSize);
            if (result == 0)
                SBUtils.sbMove(TmpBufOut, 0, OutBuffer, OutStartIndex, TSBInteger.assign(OutSize));
            return result;
        }
        finally
        {
            // Both temporary arrays are released however the call ends.
            SBUtils.releaseArrays(new byte[][] {TmpBufIn}, new byte[][] {TmpBufOut});
        }
    }

    /**
     * <p>Verifies the signature for a detached PKCS#7 signature.
     *
     * @param Buffer      The source.
     * @param Signature   The signature.
     *
     * @return 0 if the signature is valid, an error code otherwise.
     */
    public int verifyDetached(byte[] Buffer, byte[] Signature)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        try
        {
            FErrorInfo = "";
            int result;

            // Both buffers are copied into memory streams and rewound to 0, because internalVerify
            // reads from the streams' current positions.
            TElStream InStream = new TElMemoryStream();
            try 
            {
                TElStream SigStream = new TElMemoryStream();
                try 
                {
                    InStream.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
                    InStream.setPosition(0L);
                    SigStream.write(Signature, 0, Signature != null ? Signature.length : 0);
                    SigStream.setPosition(0L);
                    // A null Output means the detached content is not copied anywhere.
                    result = internalVerify(InStream, SigStream, null, 0L, 0L);
                }
                finally
                {
                    SBUtils.freeAndNil(new Object[] {SigStream});
                }
            }
            finally
            {
                SBUtils.freeAndNil(new Object[] {InStream});
            }
            return result;
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * Clones both ranges and delegates to the whole-array overload.
     */
    public final int verifyDetached(byte[] InBuffer, int InStartIndex, int InSize, 
            byte[] SigBuffer, int SigStartIndex, int SigSize)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        byte[] TmpBufSig = new byte[0];
        byte[] TmpBufIn = SBUtils.cloneArray(InBuffer, InStartIndex, InSize);
        try 
        {
            TmpBufSig = SBUtils.cloneArray(SigBuffer, SigStartIndex, SigSize);
            int result =  verifyDetached(TmpBufIn, TmpBufSig);
            return result;
        }
        finally
        {
            SBUtils.releaseArrays(new byte[][] {TmpBufIn}, new byte[][] {TmpBufSig});
        }
    }

    /**
     * <p>Verifies a PKCS#7 signature.
     *
     * @param InStream    The source.
     * @param OutStream   The stream where the signed data is stored (for embedded signatures).
     * @param InCount     the number of bytes to read from InStream.
     *
     * @return 0 if the signature is valid, an error code otherwise.
     */
    public final int verify(TElStream InStream, TElStream OutStream, long InCount)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        FErrorInfo = "";
        // A null Source marks the content as embedded; InCount becomes the signature byte count
        // while the source count stays 0.
        return internalVerify(null, InStream, OutStream, 0L, InCount);
    }

    /**
     * <p>Verifies the signature for a detached PKCS#7 signature.
     *
     * @param InStream    The source.
     * @param SigStream   The signature.
     * @param InCount     number of bytes to process from InStream.
     * @param SigCount    number of bytes to process from SigStream.
     *
     * @return 0 if the signature is valid, an error code otherwise.
     */
    public final int verifyDetached(TElStream InStream, TElStream SigStream, long InCount, long
            SigCount) throws EElCertStorageError, EElCryptoProviderError, EElECError, 
                               EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, 
                               EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, 
                               EElPKCS11ModuleError, NoSuchFieldException 
    {
        FErrorInfo = "";
        // InStream is read from its current position, which internalVerify records for the later
        // messageDigest recheck.
        return internalVerify(InStream, SigStream, null, InCount, SigCount);
    }

    /**
     * Looks up the signer's certificate by issuer and serial. It searches the message's embedded
     * certificates first when option bit 1 is set, then FCertStorage when bit 2 is set and the
     * storage exists. The first match wins. With both bits clear it returns null, and verifySingle
     * reports 8194.
     */
    public final TElX509Certificate findSignerCertificate(TElPKCS7Signer Signer)
    {
        TElX509Certificate result = null;
        int I = 0;
        boolean Found = false;
        if (((FVerificationOptions & 1) == 1))
        {
            for (I = 0; I <= FCertificates.getCount() - 1; I++)
            {
                if (SBMessages.certCorrespondsToIssuer(FCertificates.getCertificate(I), Signer.getIssuer()))
                {
                    result = FCertificates.getCertificate(I);
                    Found = true;
                    break;
                }
            }
        }
        if (!Found && ((FVerificationOptions & 2) == 2) && FCertStorage != null)
        {
            for (I = 0; I <= FCertStorage.getCount() - 1; I++)
            {
                if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(I), Signer.getIssuer()))
                {
                    result = FCertStorage.getCertificate(I);
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * <p>Verifies one signer info.
     *
     * @param Signer      The TElPKCS7Signer object that represents the signer.
     * @param Data        The signed data.
     * @param Digest      the digest of the signed data.
     * @param DataSource  the data source of the signed data.
     * @param Countersign specifies if the operation is a countersignature verification.
     *
     * @return 0 if the signature is valid, an error code otherwise.
     */
    protected final int verifySingle(TElPKCS7Signer Signer, TElPKCS7SignedData Data, byte[] Digest, 
            TElASN1DataSource DataSource, boolean Countersign) throws EElCertStorageError, 
                                                                      EElCryptoProviderError, 
                                                                      EElECError, 
                                                                      EElHashFunctionError, 
                                                                      EElMessageUserCancelledError, 
                                                                      EElOIDError, 
                                                                      EElPublicKeyCryptoError, 
                                                                      EElSymmetricCryptoError, 
                                                                      EElUnicodeError, 
                                                                      EElPKCS11Error, 
                                                                      EElPKCS11ModuleError, 
                                                                      NoSuchFieldException 
    {
        // Checks one SignerInfo against Digest, the content digest computed by the caller. The
        // signature algorithm OID, paired with the certificate's key algorithm, picks the check.
        // When the signer has authenticated attributes, the signature is checked over their hash
        // instead, and verifyMessageDigests matches the content digest. On top-level success it
        // goes on to countersignatures and, with option bit 8, timestamps.
        try
        {
            TSBInteger Algo = new TSBInteger();
            TSBInteger SaltSize = new TSBInteger();
            TSBInteger MGF = new TSBInteger();
            TSBInteger MGFHash = new TSBInteger();
            TSBInteger Trailer = new TSBInteger();
            byte[] IncomingDigest = new byte[0];
            // The PSS parameter outputs start at 0 and are filled only by readPSSParams.
            TSBInteger.assign(0).fpcDeepCopy(SaltSize);
            TSBInteger.assign(0).fpcDeepCopy(MGF);
            TSBInteger.assign(0).fpcDeepCopy(MGFHash);
            TSBInteger.assign(0).fpcDeepCopy(Trailer);
            int result = 0;
            int I = 0;
            int J = 0;
            int K = 0;
            
            TElPKCS7Signer Info = null;
            TElX509Certificate Cert = findSignerCertificate(Signer);
            if (Cert != null)
            {
                // FAlgorithm briefly holds the signature algorithm; it is replaced by the digest
                // algorithm further down.
                int EncAlg = SBConstants.getSigAlgorithmByOID(Signer.getDigestEncryptionAlgorithm());
                FAlgorithm = EncAlg;
                // for these algorithms the incoming digest is recovered from the encrypted digest
                if ((EncAlg == 0 || EncAlg == 2 || EncAlg == 3 || (EncAlg >= 7 && EncAlg <= 10)) &&
                    Cert.getPublicKeyAlgorithm() == 0)
                {
                    // decryptRSAForSigner recovers the signed digest into IncomingDigest; a
                    // failure returns 8204 at once.
                    byte[][] IncomingDigestRef = {IncomingDigest};
                    boolean Decrypted = decryptRSAForSigner(Cert, Signer, IncomingDigestRef);
                    IncomingDigest = IncomingDigestRef[0];
                    if (!Decrypted)
                        return 8204;
                }
                else if (!(EncAlg == 11 && (Cert.getPublicKeyAlgorithm() == 0 || Cert.getPublicKeyAlgorithm() == 11)) &&
                        !((EncAlg == 4 || EncAlg == 5) && Cert.getPublicKeyAlgorithm() == 4) &&
                        !(((EncAlg >= 15 && EncAlg <= 21) || (EncAlg >= 27 && EncAlg <= 32)) && Cert.getPublicKeyAlgorithm() == 21) &&
                        !(EncAlg == 26 && Cert.getPublicKeyAlgorithm() == 24))
                {
                    // Any other pairing of signature algorithm and certificate key algorithm is
                    // refused here. For example, EncAlg 4 with key algorithm 0 fails every allowed
                    // pairing, because 4 and 5 need key algorithm 4.
                    return 8200;
                }
                // With option bit 32, a signature-algorithm OID in the digest field is mapped to
                // its hash algorithm. DigestAlg can still end up as 32767, and then building the
                // attribute hash below fails with 8212.
                int DigestAlg = SBConstants.getHashAlgorithmByOID(Signer.getDigestAlgorithm());
                if (DigestAlg == 32767 && (getVerificationOptions() & 32) == 32)
                {
                    DigestAlg = SBConstants.getAlgorithmByOID(Signer.getDigestAlgorithm(), false);
                    if (DigestAlg != 32767)
                        DigestAlg = SBConstants.getHashAlgorithmBySigAlgorithm(DigestAlg);
                }
                byte[] ActualDigest = null;
                // Without authenticated attributes the signature covers the content digest
                // directly, so a copy of Digest is used. With them, it covers the hash of the
                // encoded attributes.
                if (Signer.getAuthenticatedAttributes().getCount() <= 0)
                {
                    ActualDigest = SBUtils.cloneArray(Digest);
                }
                else
                {
                    TElHashFunction HashFunc = null;
                    try 
                    {
                        HashFunc = new TElHashFunction(DigestAlg, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                    } 
                    catch  (Throwable ex1)
                    {
                        // A digest algorithm that cannot be instantiated gives 8212.
                        return 8212;
                    }
                    try 
                    {
                        HashFunc.update(Signer.getAuthenticatedAttributesPlain(), 0, Signer.getAuthenticatedAttributesPlain() != null ? Signer.getAuthenticatedAttributesPlain().length : 0);
                        ActualDigest = HashFunc.finish();
                    }
                    finally
                    {
                        SBUtils.freeAndNil(new Object[] {HashFunc});
                    }
                }
                FAlgorithm = DigestAlg;
                // The DSA, ECDSA and GOST branches pass ActualDigest to their verify helper, which
                // answers yes or no, and a no gives 8204. The RSA branch instead compares against
                // the digest recovered earlier.
                if (EncAlg == 4 || EncAlg == 5)
                {
                    if (!verifyDSA(Cert, Signer, ActualDigest))
                        result = 8204;
                    else
                        result = 0;
                }
                else if (EncAlg == 0 || EncAlg == 2 || EncAlg == 3 || (EncAlg >= 7 && EncAlg <= 10))
                {
                    // 8205 when the recovered digest differs from the computed one.
                    if (!SBUtils.compareContent(ActualDigest, IncomingDigest))
                        result = 8205;
                    else
                        result = 0;
                }
                else if (EncAlg == 11)
                {
                    // The PSS parameters supply the hash algorithm, stored in FAlgorithm, and the
                    // salt size. ActualDigest is hashed once more with DigestAlg, and that result
                    // is what verifyRSAPSS checks. Unreadable parameters or an empty hash set
                    // FAlgorithm to 32767 and return 8200.
                    FUsePSS = true;
                    if (!TElRSAKeyMaterial.readPSSParams(TElRSAKeyMaterial.class, Signer.getDigestEncryptionAlgorithmParams(), 0,
                    		Signer.getDigestEncryptionAlgorithmParams() != null ? Signer.getDigestEncryptionAlgorithmParams().length : 0, Algo, SaltSize, MGF, MGFHash, Trailer))
                    {
                        FAlgorithm = 32767;
                        return 8200;
                    }
                    FAlgorithm = TSBInteger.assign(Algo);
                    ActualDigest = calculateDigest(ActualDigest, 0, ActualDigest != null ? ActualDigest.length : 0,
                        DigestAlg, (TElPKCS7AuthenticatedData)null, (TElASN1DataSource)null, false);
                    if ((ActualDigest != null ? ActualDigest.length : 0) == 0)
                    {
                        FAlgorithm = 32767;
                        return 8200;
                    }
                    if (!verifyRSAPSS(Cert, Signer, ActualDigest, FAlgorithm, TSBInteger.assign(SaltSize)))
                    {
                        result = 8205;
                    }
                    else
                    {
                        result = 0;
                    }
                }
                else if ((EncAlg >= 15 && EncAlg <= 21) || (EncAlg >= 27 && EncAlg <= 32))
                {
                    if (!verifyECDSA(Cert, Signer, ActualDigest))
                    {
                        result = 8204;
                    }
                    else
                    {
                        result = 0;
                    }
                }
                else if (EncAlg == 26)
                {
                    if (!verifyGOST2001(Cert, Signer, ActualDigest))
                        result = 8204;
                    else
                        result = 0;
                }
                else
                {
                    result = 8200;
                }
                // Countersignatures are checked only for top-level signers (Countersign false)
                // whose own signature passed, so the recursion goes one level deep.
                if (FVerifyCountersignatures && !Countersign)
                {
                    if (result == 0)
                    {
                        ArrayList SignerInfos = new ArrayList();
                        try 
                        {
                            // Each value of each counterSignature attribute must hold exactly one
                            // SEQUENCE (tag 48) that parses as a SignerInfo. A parse failure sets
                            // 8210 and skips the remaining values of that attribute, but later
                            // attributes are still scanned.
                            for (I = 0; I <= Signer.getUnauthenticatedAttributes().getCount() - 1; I++)
                            {
                                if (SBUtils.compareContent(Signer.getUnauthenticatedAttributes().getAttribute(I), 
                                		TByteArrayConst.assign_2(SBConstants.SB_OID_COUNTER_SIGNATURE)))
                                {
                                    for (J = 0; J <= Signer.getUnauthenticatedAttributes().getValue(I).getCount() - 1; J++)
                                    {
                                        byte[] Countersignature = Signer.getUnauthenticatedAttributes().getValue(I).getItem(J);
                                        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                                        boolean Parsed = false;
                                        try 
                                        {
                                            if (!Tag.loadFromBuffer(Countersignature))
                                            {
                                                result = 8210;
                                            }
                                            else if (Tag.getCount() == 1 && Tag.getField(0).checkType((byte)48, true))
                                            {
                                                Info = new TElPKCS7Signer();
                                                if (SBPKCS7.processSignerInfo(Tag.getField(0), Info) == 0)
                                                {
                                                    Parsed = true;
                                                }
                                                else
                                                {
                                                    result = 8210;
                                                    Object[] os = {Info};
                                                    SBUtils.freeAndNil(os);
                                                    Info = (TElPKCS7Signer) os[0];
                                                }
                                            }
                                            else
                                            {
                                                result = 8210;
                                            }
                                        }
                                        finally
                                        {
                                            SBUtils.freeAndNil(new Object[] {Tag});
                                        }
                                        if (!Parsed)
                                            break;
                                        SignerInfos.add_2(Info);
                                        // Issuer name and serial are copied field by field into a
                                        // standalone issuer, so the ID stays valid after the
                                        // parsed signer is freed in the finally block. Tags are
                                        // masked to one byte.
                                        TElPKCS7FakedIssuer Issuer = new TElPKCS7FakedIssuer();
                                        Issuer.setSerialNumber(Info.getIssuer().getSerialNumber());
                                        Issuer.getIssuer().setCount(Info.getIssuer().getIssuer().getCount());
                                        for (K = 0; K <= Issuer.getIssuer().getCount() - 1; K++)
                                        {
                                            Issuer.getIssuer().setOID(K, Info.getIssuer().getIssuer().getOID(K));
                                            Issuer.getIssuer().setValue(K, Info.getIssuer().getIssuer().getValue(K));
                                            Issuer.getIssuer().setTag(K, (byte)(Info.getIssuer().getIssuer().getTag(K) & 255));
                                            Issuer.getIssuer().setGroup(K, Info.getIssuer().getIssuer().getGroup(K));
                                        }
                                        FCSCertIDs.add_2(Issuer);
                                        // Each countersignature gets its own attribute set,
                                        // holding both its authenticated and its unauthenticated
                                        // attributes.
                                        TElPKCS7Attributes Attrs = new TElPKCS7Attributes();
                                        Info.getAuthenticatedAttributes().copy(Attrs);
                                        Info.getUnauthenticatedAttributes().copy(Attrs);
                                        FCSAttributes.add_2(Attrs);
                                    }
                                }
                            }
                            // One result slot per parsed countersignature of this signer, indexed
                            // like SignerInfos.
                            int[][] ResultsRef = {FCSVerificationResults};
                            SBUtils.setLength(ResultsRef, SignerInfos.getCount());
                            FCSVerificationResults = ResultsRef[0];
                            for (I = 0; I <= SignerInfos.getCount() - 1; I++)
                            {
                                int CSResult = 0;
                                Info = (TElPKCS7Signer)SignerInfos.getItem(I);
                                // A countersignature signs the parent's encrypted digest, so that
                                // value is hashed with the countersigner's digest algorithm; an
                                // empty hash gives 8200.
                                byte[] Dgst = Signer.getEncryptedDigest();
                                DigestAlg = SBConstants.getHashAlgorithmByOID(Info.getDigestAlgorithm());
                                Dgst = calculateDigest(Dgst, 0, Dgst != null ? Dgst.length : 0, DigestAlg, (TElPKCS7AuthenticatedData)null,
                                    (TElASN1DataSource)null, false);
                                if ((Dgst != null ? Dgst.length : 0) == 0)
                                    CSResult = 8200;
                                if (CSResult == 0)
                                {
                                    // The recursive call passes Countersign true, so nested
                                    // countersignatures and timestamps are not checked.
                                    CSResult = verifySingle(Info, (TElPKCS7SignedData)null, Dgst, (TElASN1DataSource)null, true);
                                }
                                if (CSResult == 0)
                                {
                                    // When the countersigner has authenticated attributes, its
                                    // signature covered those attributes, so Dgst must also equal
                                    // its messageDigest attribute. The result starts at 8205 and
                                    // clears only on a match; a messageDigest attribute with no
                                    // values compares an empty array.
                                    if (Info.getAuthenticatedAttributes().getCount() > 0)
                                    {
                                        CSResult = 8205;
                                        for (K = 0; K <= Info.getAuthenticatedAttributes().getCount() - 1; K++)
                                        {
                                            if (SBUtils.compareContent(Info.getAuthenticatedAttributes().getAttribute(K), 
                                                    TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST)))
                                            {
                                                if (Info.getAuthenticatedAttributes().getValue(K).getCount() <= 0)
                                                {
                                                    IncomingDigest = SBUtils.emptyArray();
                                                }
                                                else
                                                {
                                                    IncomingDigest = Info.getAuthenticatedAttributes().getValue(K).getItem(0);
                                                    int[] TagID = new int[1];
                                                    IncomingDigest = SBASN1Tree.unformatAttributeValue(IncomingDigest, TagID);
                                                }
                                                if (SBUtils.compareContent(IncomingDigest, Dgst))
                                                {
                                                    CSResult = 0;
                                                }
                                                if ((IncomingDigest != null ? IncomingDigest.length : 0) > 0)
                                                {
                                                    SBUtils.releaseArray(new byte[][] {IncomingDigest});
                                                }
                                                break;
                                            }
                                        }
                                    }
                                    FCSVerificationResults[I] = CSResult;
                                    // A failing countersignature turns an overall 0 into 8210 but
                                    // keeps an earlier nonzero code, while its own code stays in
                                    // FCSVerificationResults.
                                    if (CSResult != 0 && result == 0)
                                        result = 8210;
                                }
                                else
                                {
                                    FCSVerificationResults[I] = CSResult;
                                    if (result == 0)
                                        result = 8210;
                                }
                            }
                        }
                        finally
                        {
                            // The parsed signers are freed here. FCSCertIDs and FCSAttributes hold
                            // copies, so they survive.
                            for (I = 0; I <= SignerInfos.getCount() - 1; I++)
                            {
                                ((TElPKCS7Signer)SignerInfos.getItem(I)).Free();
                            }
                            SBUtils.freeAndNil(new Object[] {SignerInfos});
                        }
                    }
                    // Option bit 8: timestamps are checked only when everything before them
                    // passed.
                    if (result == 0 && ((getVerificationOptions() & 8) == 8))
                    {
                        result = verifyTimestamps(Signer);
                    }
                }
            }
            else
            {
                // findSignerCertificate found no certificate for this signer.
                result = 8194;
            }
            return result;
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    /**
     * <p>Returns a value indicating whether a cryptographic message represents a
     * detached PKCS#7 signature.
     *
     * @param Signature   the input buffer.
     *
     * @return True if the message is a detached PKCS#7 signature. False otherwise.
     */
    public static boolean isSignatureDetached(byte[] Signature)
    {
        // Parses the message and reports it as detached when its data source is empty. Ordinal 1
        // is read as signed data and 6 as authenticated data. A parse failure or any other content
        // type gives false, and the message is freed in every case.
        boolean result = false;
        
        SBUtils.checkLicenseKey();
        TElPKCS7Message Msg = new TElPKCS7Message();
        try 
        {
            if (Msg.loadFromBuffer(Signature) != 0)
            {
                return false;
            }
            switch(Msg.getContentType().fpcOrdinal())
            {
              case 1:
                {
                    if (Msg.getSignedData().getDataSource().getSize() != 0)
                        result = false;
                    else
                        result = true;
                } break;
              case 6:
                {
                    if (Msg.getAuthenticatedData().getDataSource().getSize() != 0)
                        result = false;
                    else
                        result = true;
                } break;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {Msg});
        }
        return result;
    }

    /**
     * <p>Returns a value indicating whether a cryptographic message represents a
     * detached PKCS#7 signature.
     *
     * @param Signature    the input stream.
     * @param Count        number of bytes to be processed.
     *
     * @return True if the message is a detached PKCS#7 signature. False otherwise.
     */
    public static boolean isSignatureDetached(TElStream Signature, long Count)
    {
        boolean result = false;
        
        // Same test as the buffer overload, reading Count bytes of the stream; Count is narrowed
        // to int for loadFromStream.
        SBUtils.checkLicenseKey();
        TElPKCS7Message Msg = new TElPKCS7Message();
        try 
        {
            if (Msg.loadFromStream(Signature, (int)Count) != 0)
            {
                return false;
            }
            switch(Msg.getContentType().fpcOrdinal())
            {
              case 1:
                {
                    if (Msg.getSignedData().getDataSource().getSize() != 0)
                        result = false;
                    else
                        result = true;
                } break;
              case 6:
                {
                    if (Msg.getAuthenticatedData().getDataSource().getSize() != 0)
                        result = false;
                    else
                        result = true;
                } break;
            }
        }
        finally
        {
            SBUtils.freeAndNil(new Object[] {Msg});
        }
        return result;
    }

    /**
     * <p>Returns a value indicating whether a cryptographic message represents a
     * detached PKCS#7 signature.
     *
     * @param Signature   the input buffer.
     * @param StartIndex  the offset of the first byte to be processed in Signature.
     * @param Size        number of bytes to be processed.
     *
     * @return True if the message is a detached PKCS#7 signature. False otherwise.
     */
    public static boolean isSignatureDetached(byte[] Signature, int StartIndex, int Size)
    {
        // Clones the range so the buffer overload sees only those bytes, then releases the copy.
        byte[] TmpBufSig = SBUtils.cloneArray(Signature,StartIndex,Size);
        try 
        {
            boolean result =  isSignatureDetached(TmpBufSig);
            return result;
        }
        finally
        {
            SBUtils.releaseArray(new byte[][] {TmpBufSig});
        }

    }

    protected final int extractMACKey(TElPKCS7AuthenticatedData AuthData, byte[][] Key)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        // Finds a recipient whose certificate in FCertStorage has a private key, then decrypts the
        // MAC key into Key[0]. FCertStorage must be non-null, which internalVerify checks first.
        // Gives 8194 when no such certificate exists and 8195 when decryption fails.
        int result = 0;
        TElX509Certificate Certificate = null;
        TElPKCS7Recipient Recipient = null;
        int I = 0;
        int J = 0;
        boolean Found = false;
        
        // The loop keeps going while nothing matched or the matched certificate lacks a private
        // key; !Found is tested first, so a null Certificate is never dereferenced. With recipient
        // A (certificate without key) and B (certificate with key), I=0 matches A and continues,
        // then I=1 matches B and the loop stops.
        for (I = 0; (!Found || !Certificate.getPrivateKeyExists()) && (I <= AuthData.getRecipientCount() - 1);
             I++)
        {
            // Within one recipient the first matching certificate in storage wins, and a later
            // matching recipient overwrites Certificate and Recipient.
            for (J = 0; J <= FCertStorage.getCount() - 1; J++)
            {
                if (SBMessages.certCorrespondsToIssuer(FCertStorage.getCertificate(J), AuthData.getRecipient(I).getIssuer()))
                {
                    Certificate = FCertStorage.getCertificate(J);
                    Recipient = AuthData.getRecipient(I);
                    Found = true;
                    break;
                }
            }
        }
        // Decided by the last match only: if the last matched recipient's certificate has no
        // private key, the result is 8194.
        if (!Found || !Certificate.getPrivateKeyExists())
        {
            result = 8194;
        }
        else
        {
            if (!decryptKey(Certificate, Recipient, Key))
                result = 8195;
            else
                result = 0;
        }
        return result;
    }

    /**
     * An index outside 0..count-1 yields null rather than an exception.
     */
    public final TElPKCS7Issuer getCertID(int Index)
    {
        TElPKCS7Issuer result = null;
        if (Index < 0 || FCertIDs.getCount() <= Index)
            result = (TElPKCS7Issuer)null;
        else
            result = (TElPKCS7Issuer)FCertIDs.getItem(Index);
        return result;
    }

    public final int getCertIDCount()
    {
        int result = 0;
        result = FCertIDs.getCount();
        return result;
    }

    public final TElPKCS7Issuer getCountersignatureCertID(int Index)
    {
        TElPKCS7Issuer result = null;
        if (Index < 0 || FCSCertIDs.getCount() <= Index)
            result = null;
        else
            result = (TElPKCS7Issuer)FCSCertIDs.getItem(Index);
        return result;
    }

    public final int getCountersignatureCertIDCount()
    {
        int result = 0;
        result = FCSCertIDs.getCount();
        return result;
    }

    public final int getCountersignatureVerificationResult(int Index)
    {
        int result = 0;
        // An index at or past the array length, including a null array that was never resized,
        // yields 8214.
        if (((FCSVerificationResults != null)?FCSVerificationResults.length:0) <= Index)
            result = 8214;
        else
            result = FCSVerificationResults[Index];
        return result;
    }

    public final TElPKCS7Attributes getCountersignatureAttribute(int Index)
    {
        TElPKCS7Attributes result = null;
        if (Index < 0 || FCSAttributes.getCount() <= Index)
            result = (TElPKCS7Attributes)null;
        else
            result = (TElPKCS7Attributes)FCSAttributes.getItem(Index);
        return result;
    }

    protected final void clearCertIDs()
    {
        // Frees the owned issuer copies and countersignature attribute sets before emptying the
        // lists. Called from reset, extractCertificateIDs and Destroy.
        for (int I = 0; I < FCertIDs.getCount(); I++)
        {
            ((TElPKCS7Issuer)FCertIDs.getItem(I)).Free();
        }
        for (int I = 0; I < FCSCertIDs.getCount(); I++)
        {
            ((TElPKCS7Issuer)FCSCertIDs.getItem(I)).Free();
        }
        for (int I = 0; I < FCSAttributes.getCount(); I++)
        {
            ((TElPKCS7Attributes)FCSAttributes.getItem(I)).Free();
        }
        FCertIDs.clear();
        FCSCertIDs.clear();
        FCSAttributes.clear();
    }

    protected final int verifyMessageDigests(TElPKCS7Message Msg, TElStream Stream, long Offset, 
            long Count)
    {
        try
        {
            byte[] HashResult = new byte[0];
            int result = 0;
            // Runs only with option bit 4 and otherwise returns 0. For each signer with
            // authenticated attributes, the content is rehashed from Offset for Count bytes with
            // that signer's algorithm; in digest-input mode the first Count bytes are read as the
            // digest instead. Every messageDigest attribute must then match. Signers without
            // attributes are skipped, because their signature was already checked against the
            // content digest.
            if ((FVerificationOptions & 4) == 4)
            {
                boolean FreeStrm = false;
                if (Stream == null)
                {
                    // A null stream is replaced by an empty memory stream, so zero bytes of
                    // content are hashed as empty data; that stream is freed in finally.
                    Stream = new TElMemoryStream();
                    FreeStrm = true;
                }
                try 
                {
                    boolean DigestFound = false;
                    int I = 0;
                    int J = 0;
                    // Count 0 means from Offset to the end of the stream.
                    if (Count == 0)
                        Count = Stream.getLength() - Offset;
                    for (I = 0; I <= Msg.getSignedData().getSignerCount() - 1; I++)
                    {
                        if (Msg.getSignedData().getSigner(I).getAuthenticatedAttributes().getCount() != 0)
                        {
                            DigestFound = false;
                            try 
                            {
                                // The stream is rewound for every signer because each hash
                                // consumes it.
                                Stream.setPosition(Offset);
                                if (FInputIsDigest)
                                {
                                    byte[][] HashResultRef = {HashResult};
                                    SBUtils.setLength(HashResultRef,  (int)Count);
                                    HashResult = HashResultRef[0];
                                    Stream.read(HashResult, 0, HashResult != null ? HashResult.length : 0);
                                }
                                else
                                {
                                    int DigestAlg = SBConstants.getAlgorithmByOID(Msg.getSignedData().getSigner(I).getDigestAlgorithm(), false);
                                    // Same bit 32 fallback as in internalVerify and verifySingle:
                                    // a signature-algorithm OID is mapped to its hash.
                                    if (SBConstants.getHashAlgorithmByOID(Msg.getSignedData().getSigner(I).getDigestAlgorithm()) == 32767 && (getVerificationOptions() & 32) == 32)
                                        DigestAlg = SBConstants.getHashAlgorithmBySigAlgorithm(DigestAlg);
                                    // updateStream reads Count bytes from the rewound position.
                                    TElHashFunction Func = new TElHashFunction(DigestAlg,
                                        (TElCPParameters)null, 
                                        FCryptoProviderManager, 
                                        (TElCustomCryptoProvider)null);
                                    try 
                                    {
                                        Func.updateStream(Stream, Count);
                                        HashResult = SBUtils.cloneArray(Func.finish());
                                    }
                                    finally
                                    {
                                        SBUtils.freeAndNil(new Object[] {Func});
                                    }

                                }
                                // The first value of each messageDigest attribute must be a DER
                                // OCTET STRING of the hash; a 32-byte hash needs 34 bytes starting
                                // with 4 and 32. The first mismatch returns 8205, and a signer
                                // with no such attribute gives 8211.
                                for (J = 0; J <= Msg.getSignedData().getSigner(I).getAuthenticatedAttributes().getCount() - 1; J++)
                                {
                                    if (SBUtils.compareContent(Msg.getSignedData().getSigner(I).getAuthenticatedAttributes().getAttribute(J),
                                            TByteArrayConst.assign_2(SBConstants.SB_OID_MESSAGE_DIGEST)))
                                    {
                                        DigestFound = true;
                                        byte[] Digest = Msg.getSignedData().getSigner(I).getAuthenticatedAttributes().getValue(J).getItem(0);
                                        // the attribute holds the digest as a DER OCTET STRING
                                        if (((Digest != null)?Digest.length:0) == (((HashResult != null)?HashResult.length:0) + 2) &&
                                            Digest[0] == 4 && (Digest[1] & 255) == (((HashResult != null)?HashResult.length:0) & 255) &&
                                            SBUtils.compareMem(Digest, 2, HashResult, 0, HashResult != null ? HashResult.length : 0))
                                        {
                                            result = 0;
                                        }
                                        else
                                        {
                                            return 8205;
                                        }
                                    }
                                }
                                if (!DigestFound)
                                {
                                    return 8211;
                                }
                            } catch (Throwable ex2)
                            {
                               // Any error while reading or hashing for this signer gives 8200.
                               return 8200;
                            }
                        }
                    }
                }
                finally
                {
                    if (FreeStrm)
                        SBUtils.freeAndNil(new Object[] {Stream});
                }
            }
            return result;
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    protected final int verifyTimestamps(TElPKCS7Signer Signer)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, 
                EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException 
    {
        try
        {
            // For each timestamp-token attribute with at least one value, parses the first value
            // and checks that its message imprint is the hash of the signer's encrypted digest.
            // The token info is then recorded in FTimestamps. The first nonzero code becomes the
            // result, but later tokens are still parsed and recorded.
            byte[] Buf = new byte[0]; 
            byte[] AlgID = new byte[0], AlgParams = new byte[0];
            byte[][] BufRef = {Buf};
            SBUtils.setLength(BufRef, 0);
            int result = 0;
            int I = 0;
            for (I = 0; I <= Signer.getUnauthenticatedAttributes().getCount() - 1; I++)
            {
                if (SBUtils.compareContent(Signer.getUnauthenticatedAttributes().getAttribute(I),
                        TByteArrayConst.assign_2(SBConstants.SB_OID_TIMESTAMP_TOKEN)) &&
                    Signer.getUnauthenticatedAttributes().getValue(I).getCount() > 0)
                {
                    byte[] Val = Signer.getUnauthenticatedAttributes().getValue(I).getItem(0);
                    TElClientTSPInfo Info = new TElClientTSPInfo();
                    int R = Info.parseCMS(Val);
                    TElASN1ConstrainedTag Seq = null;
                    // A retry happens only for a parse failure whose last validation result is
                    // 81921. The value must also be a single SEQUENCE holding exactly two
                    // SEQUENCEs; the second is re-encoded and parsed again.
                    if (R != 0 && Info.getLastValidationResult() == 81921)
                    {
                        // retry with the second element of the outer sequence
                        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                        try 
                        {
                            if (Tag.loadFromBuffer(Val) && Tag.getCount() == 1 && 
                            	Tag.getField(0).checkType((byte)48, true))
                            {
                                Seq = (TElASN1ConstrainedTag)(Tag.getField(0));
                                if (Seq.getCount() == 2 && Seq.getField(0).checkType((byte)48, true) &&
                                    Seq.getField(1).checkType((byte)48, true))
                                {
                                    int Sz = 0;
                                    byte[][] ValRef = {Val};
                                    int[] SzRef = {Sz};
                                    // saveToBuffer runs twice, with Val resized to Sz after each
                                    // call. The second call therefore gets a buffer of the size
                                    // the first call reported, and the final resize trims it to
                                    // the bytes written.
                                    Seq.getField(1).saveToBuffer(ValRef, 0, SzRef);
                                    Val = ValRef[0];
                                    Sz = SzRef[0];
                                    byte[][] ValRef1 = {Val};
                                    SBUtils.setLength(ValRef1, Sz);
                                    Val = ValRef1[0];
                                    byte[][] ValRef2 = {Val};
                                    int[] SzRef1 = {Sz};
                                    Seq.getField(1).saveToBuffer(ValRef2, 0, SzRef1);
                                    Val = ValRef2[0];
                                    Sz = SzRef1[0];
                                    byte[][] ValRef3 = {Val};
                                    SBUtils.setLength(ValRef3, Sz);
                                    Val = ValRef3[0];
                                    R = Info.parseCMS(Val);
                                }
                            }
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {Tag});
                        }
                    }
                    if (R == 0)
                    {
                        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                        try 
                        {
                            // The imprint must be one SEQUENCE holding an algorithm identifier
                            // SEQUENCE and an OCTET STRING (tag 4); any other shape gives 8218.
                            Buf = SBUtils.cloneArray(Info.getMessageImprint());
                            if (!Tag.loadFromBuffer(Buf))
                                R = 8218;
                            else if (Tag.getCount() != 1 || !Tag.getField(0).checkType((byte)48, true))
                                R = 8218;
                            else
                            {
                                Seq = (TElASN1ConstrainedTag)Tag.getField(0);
                                if (Seq.getCount() != 2 || !Seq.getField(0).checkType((byte)48, true) ||
                                    !Seq.getField(1).checkType((byte)4, false))
                                    R = 8218;
                                else
                                {
                                    byte[][] AlgIDRef = {AlgID};
                                    byte[][] AlgParamsRef = {AlgParams};
                                    R = SBPKCS7Utils.processAlgorithmIdentifier(Seq.getField(0), AlgIDRef, AlgParamsRef, false);
                                    AlgID = AlgIDRef[0];
                                    AlgParams = AlgParamsRef[0];
                                    if (R == 0)
                                    {
                                        // Hashes the signer's encrypted digest with the imprint's
                                        // algorithm. A length or content mismatch with the OCTET
                                        // STRING gives 8218.
                                        TElHashFunction HashFunc = new TElHashFunction(AlgID, (TElCPParameters)null, FCryptoProviderManager, (TElCustomCryptoProvider)null);
                                        byte[] SrcBuf;
                                        try 
                                        {
                                            SrcBuf = SBUtils.cloneArray(Signer.getEncryptedDigest());
                                            HashFunc.update(SrcBuf, 0, SrcBuf != null ? SrcBuf.length : 0);
                                            SrcBuf = HashFunc.finish();
                                        }
                                        finally
                                        {
                                            SBUtils.freeAndNil(new Object[] {HashFunc});
                                        }
                                        byte[] Dgst = ((TElASN1SimpleTag)Seq.getField(1)).getContent();
                                        if ((Dgst != null ? Dgst.length : 0) != (SrcBuf != null ? SrcBuf.length : 0) ||
                                            !SBUtils.compareContent(Dgst, SrcBuf))
                                            R = 8218;
                                        else
                                            R = 0;
                                    }
                                }
                            }
                        }
                        finally
                        {
                            SBUtils.freeAndNil(new Object[] {Tag});
                        }
                    }
                    // Keeps the first nonzero code across tokens.
                    if (result == 0 && R != 0)
                    {
                        result = R;
                    }
                    // Added even when validation failed, so getTimestampCount counts every token
                    // attribute that has a value.
                    FTimestamps.add_2(Info);
                }
            }
            return result;
        }
        catch (Throwable ex)
        {
            throw rethrowUnchecked(ex);
        }
    }

    protected final TElClientTSPInfo getTimestamp(int Index)
    {
        TElClientTSPInfo result = (TElClientTSPInfo)FTimestamps.getItem(Index);
        return result;
    }

    public final int getTimestampCount()
    {
        int result = 0;
        result = FTimestamps.getCount();
        return result;
    }

    protected final void clearTimestamps()
    {
        int I = 0;
        // Frees each info before clearing the list; called by reset and Destroy.
        for (I = 0; I <= FTimestamps.getCount() - 1; I++)
            ((TElClientTSPInfo)FTimestamps.getItem(I)).Free();
        FTimestamps.clear();
    }

    /**
     * <p>Extracts the standard set of certificate IDs for a signature.
     *
     * @param Msg         The PKCS#7 message that represents the signed data.
     * @param AuthData    if set to true then Msg represents the 
     * authenticated data otherwise it represents signed data.
     */
    public final void extractCertificateIDs(TElPKCS7Message Msg, boolean AuthData)
    {
        // Clearing first makes the ID lists describe only this message, and it also drops
        // countersignature IDs and attributes from earlier runs.
        clearCertIDs();
        int I = 0, J = 0;
        TElPKCS7FakedIssuer Issuer = null;
        if (AuthData == false)
        {
            for (I = 0; I <= Msg.getSignedData().getSignerCount() - 1; I++)
            {
                // Issuer and serial are copied into standalone issuers so the IDs outlive the
                // message, which internalVerify frees at the end.
                Issuer = new TElPKCS7FakedIssuer();
                Issuer.setSerialNumber(Msg.getSignedData().getSigner(I).getIssuer().getSerialNumber());
                Issuer.getIssuer().setCount(Msg.getSignedData().getSigner(I).getIssuer().getIssuer().getCount());
                for (J = 0; J <= Issuer.getIssuer().getCount() - 1; J++)
                {
                    Issuer.getIssuer().setOID(J, Msg.getSignedData().getSigner(I).getIssuer().getIssuer().getOID(J));
                    Issuer.getIssuer().setValue(J, Msg.getSignedData().getSigner(I).getIssuer().getIssuer().getValue(J));
                    Issuer.getIssuer().setTag(J, (byte)(Msg.getSignedData().getSigner(I).getIssuer().getIssuer().getTag(J) & 255));
                    Issuer.getIssuer().setGroup(J, Msg.getSignedData().getSigner(I).getIssuer().getIssuer().getGroup(J));
                }
                FCertIDs.add_2(Issuer);
            }
        }
        else
        {
            for (I = 0; I <= Msg.getAuthenticatedData().getRecipientCount() - 1; I++)
            {
                Issuer = new TElPKCS7FakedIssuer();
                Issuer.setSerialNumber(Msg.getAuthenticatedData().getRecipient(I).getIssuer().getSerialNumber());
                Issuer.getIssuer().setCount(Msg.getAuthenticatedData().getRecipient(I).getIssuer().getIssuer().getCount());
                for (J = 0; J <= Issuer.getIssuer().getCount() - 1; J++)
                {
                    Issuer.getIssuer().setOID(J, Msg.getAuthenticatedData().getRecipient(I).getIssuer().getIssuer().getOID(J));
                    Issuer.getIssuer().setValue(J, Msg.getAuthenticatedData().getRecipient(I).getIssuer().getIssuer().getValue(J));
                    Issuer.getIssuer().setTag(J, (byte)(Msg.getAuthenticatedData().getRecipient(I).getIssuer().getIssuer().getTag(J) & 255));
                    Issuer.getIssuer().setGroup(J, Msg.getAuthenticatedData().getRecipient(I).getIssuer().getIssuer().getGroup(J));
                }
                FCertIDs.add_2(Issuer);
            }
        }
        // The handler receives the live FCertIDs list, not a copy.
        if (FOnCertIDs.method.code != null)
        {
            FOnCertIDs.invoke(this, FCertIDs);
        }
    }

    /**
     * <p>Resets the verifier to its initial state.
     */
    public final void reset()
    {
        // Sets both algorithms to 32767, empties the attributes and embedded certificates
        // (removing index 0 until none remain), frees timestamps, shrinks countersignature results
        // to 0 and sets the signing time to OA date 0. FCertStorage, the options, FUsePSS and
        // FSignatureType are not changed.
        clearCertIDs();
        FAlgorithm = 32767;
        FMacAlgorithm = 32767;
        FAttributes.setCount(0);
        while (FCertificates.getCount() > 0)
            FCertificates.remove(0);
        clearTimestamps();
        int[][] ResultsRef = {FCSVerificationResults};
        SBUtils.setLength(ResultsRef,  0);
        FCSVerificationResults = ResultsRef[0];
        FSigningTime = SBUtils.dateTimeFromOADate((double)0);
    }

    public final int verifyAllSignatures(TElPKCS7SignedData Data, TElByteArrayList Hashes)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElMessageUserCancelledError, EElOIDError, EElPublicKeyCryptoError, 
                EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, 
                NoSuchFieldException 
    {
        byte[] Hash = new byte[0];
        int I = 0;
        int result = 0;
        // Zero signers gives 8198, and a digest count different from the signer count gives 8207.
        if (Data.getSignerCount() != 0)
        {
            if (Data.getSignerCount() == Hashes.getCount())
            {
                result = 0;
                for (I = 0; I <= Data.getSignerCount() - 1; I++)
                {
                    // Each signer's attributes are copied into FAttributes before it is verified,
                    // so a failing signer's attributes are already collected when the loop
                    // returns.
                    Data.getSigner(I).getAuthenticatedAttributes().copy(FAttributes);
                    Data.getSigner(I).getUnauthenticatedAttributes().copy(FAttributes);
                    
                    Hash = Hashes.getItem(I);
                    // Hashes is indexed like the signers. The first nonzero result is returned and
                    // later signers are not checked.
                    result = verifySingle(Data.getSigner(I), Data, Hash, (TElASN1DataSource)null, false);
                    if (result != 0)
                    {
                        return result;
                    }
                }
            }
            else
            {
                result = 8207;
            }
        }
        else
        {
            result = 8198;
        }
        return result;
    }

    public final int verifyAllSignatures2(TElPKCS7Message Msg, TElASN1DataSource DataSource)
         throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, 
                EElMessageUserCancelledError, EElOIDError, EElPublicKeyCryptoError, 
                EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, 
                NoSuchFieldException 
    {
        int result = 0;
        int I = 0;
        // Same loop as verifyAllSignatures, but every signer gets an empty Digest and the given
        // DataSource; zero signers gives 8198.
        if (Msg.getSignedData().getSignerCount() != 0)
        {
            result = 0;
            for (I = 0; I <= Msg.getSignedData().getSignerCount() - 1; I++)
            {
                Msg.getSignedData().getSigner(I).getAuthenticatedAttributes().copy(FAttributes);
                Msg.getSignedData().getSigner(I).getUnauthenticatedAttributes().copy(FAttributes);
                result = verifySingle(Msg.getSignedData().getSigner(I), Msg.getSignedData(), SBUtils.emptyArray(), DataSource, false);
                if (result != 0)
                {
                    return result;
                }
            }
        }
        else
        {
            result = 8198;
        }
        return result;
    }

    
    /**
     * <p>Returns true if the PKCS#7 signature uses PSS padding. 
     * False otherwise.
     */
    public boolean getUsePSS()
    {
        return FUsePSS;
    }

    /**
     * Extracts the signing time from the collected attributes.
     */
    final void extractValuesFromAttributes()
    {
        int TagID = 0;
        byte[] Val = null;
        int I = 0;
        // Each signingTime attribute that has a value is read in order, so a later one overwrites
        // an earlier one.
        for (I = 0; I <= FAttributes.getCount() - 1; I++)
        {
            if (SBUtils.compareContent(FAttributes.getAttribute(I), TByteArrayConst.assign_2(SBConstants.SB_OID_SIGNING_TIME)) &&
                (FAttributes.getValue(I).getCount() > 0))
            {
                Val = FAttributes.getValue(I).getItem(0);
                int[] TagIDRef = new int[1]; 
                Val = SBASN1Tree.unformatAttributeValue(Val, TagIDRef);
                TagID = TagIDRef[0];
                // Tag 23 is parsed as UTCTime and tag 24 as GeneralizedTime; any other tag leaves
                // FSigningTime unchanged.
                switch(TagID)
                {
                  case 23:
                    {
                        FSigningTime = SBUtils.utcTimeToDateTime(SBUtils.stringOfBytes(Val), false);
                    } break;
                  case 24:
                    {
                        FSigningTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Val));
                    } break;
                }
            }
        }
    }

    public static void fpc_init_typed_consts_helper()
    {
        
    }

    
    public TElPKCS7Attributes getAttributes() 
    {
    	return FAttributes;
    }

    public TElCustomCertStorage getCertStorage() 
    {
    	return FCertStorage;
    }

    public TElMemoryCertStorage getCertificates() 
    {
    	return FCertificates;
    }

    /**
     * The value the last verified signer left; see FAlgorithm.
     */
    public int getHashAlgorithm() 
    {
    	return FAlgorithm;
    }

    public boolean getInputIsDigest() 
    {
    	return FInputIsDigest;
    }

    public int getMacAlgorithm() 
    {
    	return FMacAlgorithm;
    }

    public TSBCertIDsEvent getOnCertIDs() 
    {
    	// Returns a deep copy, so changing the result does not rebind the handler.
    	TSBCertIDsEvent tmp = new TSBCertIDsEvent();
    	FOnCertIDs.fpcDeepCopy(tmp);
    	return tmp;
    }

    public TSBMessageSignatureType getSignatureType() 
    {
    	return FSignatureType;
    }

    /**
     * OA date 0 when no signing time was read, including when signed-data verification failed.
     */
    public Date getSigningTime() 
    {
    	return FSigningTime;
    }

    public final TElClientTSPInfo getTimestamps(int Index) 
    {
    	return getTimestamp(Index);
    }

    public short getVerificationOptions() 
    {
    	return FVerificationOptions;
    }

    public boolean getVerifyCountersignatures() 
    {
    	return FVerifyCountersignatures;
    }

    public void setInputIsDigest(boolean value) 
    {
    	FInputIsDigest = value;
    }

    public void setOnCertIDs(TSBCertIDsEvent value) 
    {
    	// Deep-copies the handler into the field, so later changes to value are not seen.
    	value.fpcDeepCopy(FOnCertIDs);
    }

    public void setVerificationOptions(short value) 
    {
    	// Takes effect from the next verification; see FVerificationOptions for the bits.
    	FVerificationOptions = value;
    }

    public void setVerifyCountersignatures(boolean value) 
    {
    	FVerifyCountersignatures = value;
    }

    /**
     * Rethrows any throwable unchanged without declaring it.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T
    {
        // The cast to T is unchecked under erasure, so no ClassCastException occurs and the
        // original throwable is thrown as is. The RuntimeException return type only lets callers
        // write throw rethrowUnchecked(ex).
        throw (T) thrown;
    }

}
