/*
 * Builds the parts of an OCSP request and keeps one shared, reference-counted client manager. The
 * CertID helpers hash the DER form of a certificate's issuer name and the issuer's public key blob
 * into the hash pair that identifies a certificate. The write helpers wrap values into ASN.1
 * sequences for a nonce, an extension and a hash algorithm identifier. The static initializer
 * takes one manager reference when the class is initialized, and finalizeUnit gives it back; each
 * ocspClientManagerAddRef must be matched by one ocspClientManagerRelease, because the manager is
 * freed once the count returns to zero.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.system;

public final class SBOCSPClient {
    /**
     * Error message texts for an unparsable response, a bad single response and an unknown
     * signature algorithm.
     */
    static final String SInvalidOCSPResponse = "Invalid OCSP response";
    static final String SInvalidSingleResponse = "Invalid single OCSP response";
    static final String SUnsupportedSignatureAlgorithm = "Unsupported signature algorithm";
    /**
     * The option values 1 and 2 are distinct powers of two, so each takes its own bit of an option
     * mask.
     */
    public static int ocoIncludeVersion = 1;
    public static int ocoIncludeSupportedResponseTypes = 2;
    /**
     * Shared manager instance; it is null until the first addRef and is cleared again by
     * freeAndNil when the last reference is released.
     */
    static TElOCSPClientManager OCSPClientManager = null;
    /**
     * Number of outstanding references; it is already 1 right after class initialization because
     * of the static block.
     */
    static int OCSPClientManagerUseCount = 0;

    static {
        // Takes the first reference so the manager exists as soon as the class is initialized;
        // finalizeUnit holds the matching release.
        ocspClientManagerAddRef();
    }

    /**
     * Computes SHA-1 of d into a 160-bit digest record and converts it to a byte array, which is
     * 20 bytes long since the digest is 160 bits.
     */
    static final byte[] sha1Digest(byte[] d) {
        byte[] buffer;
        TMessageDigest160 dg = new TMessageDigest160();
        SBSHA.hashSHA1(d).fpcDeepCopy(dg);
        buffer = SBUtils.digestToBinary160(dg);
        return buffer;
    }

    /**
     * Hashes the issuer name of cert with the algorithm named by Hash_OID. The issuer RDN is first
     * saved into an ASN.1 tag, then serialized to bytes in two passes, and the serialized bytes
     * are the hash input.
     */
    static final byte[] issuerNameHash(TElX509Certificate cert, byte[] Hash_OID) throws EElBuiltInCryptoProviderError,
            EElCryptoProviderManagerError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
        byte[] buffer = new byte[0];
        byte[] bufferCopy = null;
        TElASN1ConstrainedTag asnTag = TElASN1ConstrainedTag.createInstance();
        TElHashFunction HashFunc;
        int size = 0;
        byte[] result = null;
        cert.getIssuerRDN().saveToTag(asnTag);
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        bufferRef[0] = buffer;
        int[] sizeRef = new int[]{size};
        // First pass: the buffer is still empty, so this call reports the needed byte count in
        // sizeRef instead of writing data.
        asnTag.saveToBuffer(bufferRef, sizeRef);
        buffer = bufferRef[0];
        size = sizeRef[0];

        byte[][] bufferRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef1, 0);
        bufferRef1[0] = buffer;
        // Grows the buffer to the reported size so the second saveToBuffer call has room to write
        // the encoding.
        SBUtils.setLength(bufferRef1, size);
        buffer = bufferRef1[0];
        byte[][] bufferRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef2, 0);
        bufferRef2[0] = buffer;
        int[] sizeRef1 = new int[]{size};
        asnTag.saveToBuffer(bufferRef2, sizeRef1);
        buffer = bufferRef2[0];
        size = sizeRef1[0];

        byte[][] bufferRef3 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef3, 0);
        bufferRef3[0] = buffer;
        // Trims the buffer to the size the second pass actually wrote, so only encoded bytes are
        // hashed.
        SBUtils.setLength(bufferRef3, size);
        buffer = bufferRef3[0];
        // No crypto provider object is passed here; only the OID selects the hash.
        HashFunc = new TElHashFunction(Hash_OID, (TElCustomCryptoProvider) null);
        try {
            HashFunc.update(buffer, 0, size);
            result = HashFunc.finish();
        } finally {
            Object[] hashRef = new Object[]{HashFunc};
            SBUtils.freeAndNil(hashRef);
            HashFunc = (TElHashFunction) hashRef[0];
        }

        byte[][] bufferRef4 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef4, 0);
        bufferRef4[0] = buffer;
        SBUtils.releaseArray(bufferRef4);
        bufferCopy = bufferRef4[0];
        Object[] tagRef = new Object[]{asnTag};
        SBUtils.freeAndNil(tagRef);
        asnTag = (TElASN1ConstrainedTag) tagRef[0];
        return result;
    }

    /**
     * Hashes the certificate's public key blob with SHA-1, whatever algorithm the rest of the
     * request uses.
     */
    static final byte[] publicKeyHash(TElX509Certificate cert) {
        byte[] buffer = null;
        byte[][] bufferRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef, 0);
        cert.getPublicKeyBlob(bufferRef);
        buffer = bufferRef[0];
        byte[] result = sha1Digest(buffer);
        byte[][] bufferRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(bufferRef1, 0);
        bufferRef1[0] = buffer;
        SBUtils.releaseArray(bufferRef1);
        buffer = bufferRef1[0];
        return result;
    }

    /**
     * Encodes SEQUENCE { SEQUENCE { nonce OID, OCTET STRING value } }, an outer sequence with one
     * nonce extension. For a 4-byte value, the inner items are the OID and a 4-byte octet string,
     * and that inner sequence then becomes the only element of the outer one.
     */
    static final byte[] writeNonce(byte[] value) {
        byte[][] initialItems = new byte[0][];
        system.fpc_initialize_array_dynarr(initialItems, 0);
        byte[][][] itemsRef = new byte[1][][];
        system.fpc_initialize_array_dynarr(itemsRef, 0);
        itemsRef[0] = initialItems;
        SBUtils.setLength(itemsRef, 2);
        byte[][] items = itemsRef[0];
        byte[] nonceSeq;
        items[0] = SBASN1.writeOID(TByteArrayConst.assign(SBOCSPCommon.SB_OCSP_OID_NONCE));
        items[1] = SBASN1.writeOctetString(value);
        nonceSeq = SBASN1.writeArraySequence(items);
        byte[][][] itemsRef1 = new byte[1][][];
        system.fpc_initialize_array_dynarr(itemsRef1, 0);
        itemsRef1[0] = items;
        // Reuses the item array, shrunk to one slot, so the outer sequence holds only the inner
        // nonce sequence.
        SBUtils.setLength(itemsRef1, 1);
        items = itemsRef1[0];
        items[0] = nonceSeq;
        return SBASN1.writeArraySequence(items);
    }

    /**
     * Encodes SEQUENCE { OID, value }. A valueType of 0 means value is already encoded and goes in
     * unchanged; any other valueType becomes the tag of a primitive that wraps value.
     */
    static final byte[] writeExtension(byte[] oid, byte[] value, int valueType) {
        byte[][] initialItems = new byte[0][];
        system.fpc_initialize_array_dynarr(initialItems, 0);
        byte[][][] itemsRef = new byte[1][][];
        system.fpc_initialize_array_dynarr(itemsRef, 0);
        itemsRef[0] = initialItems;
        SBUtils.setLength(itemsRef, 2);
        byte[][] items = itemsRef[0];
        items[0] = SBASN1.writeOID(oid);
        if (valueType == 0) {
            items[1] = value;
        } else {
            // Only the low 8 bits of valueType become the tag, so 0x104 would give tag 0x04.
            items[1] = SBASN1.writePrimitive((byte) (valueType & 255), value);
        }
        return SBASN1.writeArraySequence(items);
    }

    /**
     * Builds SEQUENCE { OID, NULL }, the X.509 AlgorithmIdentifier form with NULL parameters.
     */
    static final byte[] writeHashAlgorithm(byte[] Hash_Oid) {
        byte[][] initialItems = new byte[0][];
        system.fpc_initialize_array_dynarr(initialItems, 0);
        byte[][][] itemsRef = new byte[1][][];
        system.fpc_initialize_array_dynarr(itemsRef, 0);
        itemsRef[0] = initialItems;
        SBUtils.setLength(itemsRef, 2);
        byte[][] items = itemsRef[0];
        items[0] = SBASN1.writeOID(Hash_Oid);
        items[1] = SBASN1.writeNULL();
        return SBASN1.writeArraySequence(items);
    }

    /**
     * Computes the two CertID hashes with DigestAlg and returns them through single-slot arrays.
     * The name hash covers the DER encoding of Cert's issuer RDN and the key hash covers Issuer's
     * public key blob.
     */
    static final void getOCSPCertID(TElX509Certificate Cert, TElX509Certificate Issuer, int DigestAlg,
                                    byte[][] IssuerNameHash, byte[][] IssuerKeyHash) {
        byte[] NameData = new byte[0];
        byte[] KeyData = new byte[0];
        int size = 0;
        TElHashFunction HashFunc;
        TElASN1ConstrainedTag asnTag = TElASN1ConstrainedTag.createInstance();
        // The try/finally frees the ASN.1 tag even if saving the name fails, and the name bytes
        // use the same two-pass size query as issuerNameHash.
        try {
            Cert.getIssuerRDN().saveToTag(asnTag);

            byte[][] nameRef = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef, 0);
            nameRef[0] = NameData;
            int[] sizeRef = new int[]{size};
            asnTag.saveToBuffer(nameRef, sizeRef);
            NameData = nameRef[0];
            size = sizeRef[0];

            byte[][] nameRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef1, 0);
            nameRef1[0] = NameData;
            SBUtils.setLength(nameRef1, size);
            NameData = nameRef1[0];
            byte[][] nameRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef2, 0);
            nameRef2[0] = NameData;
            int[] sizeRef1 = new int[]{size};
            asnTag.saveToBuffer(nameRef2, sizeRef1);
            NameData = nameRef2[0];
            size = sizeRef1[0];

            byte[][] nameRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef3, 0);
            nameRef3[0] = NameData;
            SBUtils.setLength(nameRef3, size);
            NameData = nameRef3[0];
        } finally {
            Object[] tagRef = new Object[]{asnTag};
            SBUtils.freeAndNil(tagRef);
            asnTag = (TElASN1ConstrainedTag) tagRef[0];
        }
        // Without an issuer certificate the key data stays empty, which later makes IssuerKeyHash
        // an empty array instead of a hash of zero bytes.
        if (Issuer == null) {

            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef, 0);
            keyRef[0] = KeyData;
            SBUtils.setLength(keyRef, 0);
            KeyData = keyRef[0];
        } else {
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef, 0);
            keyRef[0] = KeyData;
            int[] sizeRef = new int[]{0};
            // Same two-pass pattern: the first call only reports the blob size, and the second
            // call fills the resized buffer.
            Issuer.getPublicKeyBlob(keyRef, sizeRef);
            KeyData = keyRef[0];
            size = sizeRef[0];

            byte[][] keyRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef1, 0);
            keyRef1[0] = KeyData;
            SBUtils.setLength(keyRef1, size);
            KeyData = keyRef1[0];
            byte[][] keyRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef2, 0);
            keyRef2[0] = KeyData;
            int[] sizeRef1 = new int[]{size};
            Issuer.getPublicKeyBlob(keyRef2, sizeRef1);
            KeyData = keyRef2[0];
            size = sizeRef1[0];

            byte[][] keyRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef3, 0);
            keyRef3[0] = KeyData;
            SBUtils.setLength(keyRef3, size);
            KeyData = keyRef3[0];
        }
        // One hash object serves both digests, so reset must run between them; without it the key
        // hash would also cover the name bytes.
        HashFunc = new TElHashFunction(DigestAlg, (TElCustomCryptoProvider) null);
        try {
            HashFunc.update(NameData, 0, NameData != null ? NameData.length : 0);

            IssuerNameHash[0] = HashFunc.finish();
            HashFunc.reset();

            // An empty key blob, from a null Issuer or a zero-size blob, gives an empty
            // IssuerKeyHash.
            if ((KeyData != null ? KeyData.length : 0) <= 0) {
                IssuerKeyHash[0] = SBUtils.emptyArray();
            } else {
                HashFunc.update(KeyData, 0, KeyData != null ? KeyData.length : 0);

                IssuerKeyHash[0] = HashFunc.finish();
            }
        } finally {
            Object[] hashRef = new Object[]{HashFunc};
            SBUtils.freeAndNil(hashRef);
            HashFunc = (TElHashFunction) hashRef[0];
        }
    }

    /**
     * Same computation as the certificate overload, but the name hash input is the issuer name
     * stored in the PKCS#7 signer entry instead of a certificate's issuer RDN.
     */
    static final void getOCSPCertID(TElPKCS7Issuer Signer, TElX509Certificate Issuer, int DigestAlg,
                                    byte[][] IssuerNameHash, byte[][] IssuerKeyHash) {
        byte[] NameData = new byte[0];
        byte[] KeyData = new byte[0];
        int size = 0;
        TElHashFunction HashFunc;
        TElASN1ConstrainedTag asnTag = TElASN1ConstrainedTag.createInstance();
        try {
            Signer.getIssuer().saveToTag(asnTag);
            byte[][] nameRef = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef, 0);
            nameRef[0] = NameData;
            int[] sizeRef = new int[]{0};
            asnTag.saveToBuffer(nameRef, sizeRef);
            NameData = nameRef[0];
            size = sizeRef[0];

            byte[][] nameRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef1, 0);
            nameRef1[0] = NameData;
            SBUtils.setLength(nameRef1, size);
            NameData = nameRef1[0];
            byte[][] nameRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef2, 0);
            nameRef2[0] = NameData;
            int[] sizeRef1 = new int[]{size};
            asnTag.saveToBuffer(nameRef2, sizeRef1);
            NameData = nameRef2[0];
            size = sizeRef1[0];

            byte[][] nameRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(nameRef3, 0);
            nameRef3[0] = NameData;
            SBUtils.setLength(nameRef3, size);
            NameData = nameRef3[0];
        } finally {
            Object[] tagRef = new Object[]{asnTag};
            SBUtils.freeAndNil(tagRef);
            asnTag = (TElASN1ConstrainedTag) tagRef[0];
        }

        if (Issuer == null) {

            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef, 0);
            keyRef[0] = KeyData;
            SBUtils.setLength(keyRef, 0);
            KeyData = keyRef[0];
        } else {
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef, 0);
            keyRef[0] = KeyData;
            int[] sizeRef = new int[]{0};
            Issuer.getPublicKeyBlob(keyRef, sizeRef);
            KeyData = keyRef[0];
            size = sizeRef[0];
            byte[][] keyRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef1, 0);
            keyRef1[0] = KeyData;
            SBUtils.setLength(keyRef1, size);
            KeyData = keyRef1[0];
            byte[][] keyRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef2, 0);
            keyRef2[0] = KeyData;
            int[] sizeRef1 = new int[]{size};
            Issuer.getPublicKeyBlob(keyRef2, sizeRef1);
            KeyData = keyRef2[0];
            size = sizeRef1[0];

            byte[][] keyRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef3, 0);
            keyRef3[0] = KeyData;
            SBUtils.setLength(keyRef3, size);
            KeyData = keyRef3[0];
        }
        HashFunc = new TElHashFunction(DigestAlg, (TElCustomCryptoProvider) null);
        try {
            HashFunc.update(NameData, 0, NameData != null ? NameData.length : 0);
            IssuerNameHash[0] = HashFunc.finish();
            HashFunc.reset();

            if ((KeyData != null ? KeyData.length : 0) <= 0) {
                IssuerKeyHash[0] = SBUtils.emptyArray();
            } else {
                HashFunc.update(KeyData, 0, KeyData != null ? KeyData.length : 0);
                IssuerKeyHash[0] = HashFunc.finish();
            }
        } finally {
            Object[] hashRef = new Object[]{HashFunc};
            SBUtils.freeAndNil(hashRef);
            HashFunc = (TElHashFunction) hashRef[0];
        }
    }

    /**
     * Creates the shared manager under the global lock. The null check is repeated inside the lock
     * so that two callers passing the outer check still create only one instance.
     */
    static final void initializeOCSPClientManager() {
        SBUtils.acquireGlobalLock();
        try {
            if (OCSPClientManager == null) {
                OCSPClientManager = new TElOCSPClientManager();
            }

        } finally {
            SBUtils.releaseGlobalLock();
        }
    }

    /**
     * Synchronized on the class, so the create-if-missing step and the increment happen together.
     * It returns the same instance for every caller until the count drops to zero.
     */
    public static final synchronized TElOCSPClientManager ocspClientManagerAddRef() {
        TElOCSPClientManager result = null;
        if (OCSPClientManager == null) {
            initializeOCSPClientManager();
        }
        OCSPClientManagerUseCount++;
        result = OCSPClientManager;
        return result;
    }

    /**
     * Decrements the count and frees the manager only when the count lands exactly on zero; a
     * later addRef then creates a fresh instance.
     */
    public static final synchronized void ocspClientManagerRelease() {
        OCSPClientManagerUseCount--;
        if (OCSPClientManagerUseCount == 0) {
            Object[] managerRef = new Object[]{OCSPClientManager};
            SBUtils.freeAndNil(managerRef);
            OCSPClientManager = (TElOCSPClientManager) managerRef[0];
        }
    }

    /**
     * Gives back the reference taken by the static initializer, so after this the manager lives
     * only as long as other holders keep references.
     */
    private static final void finalizeUnit() {
        ocspClientManagerRelease();
    }
}
