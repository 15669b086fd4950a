package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMessageProcessor extends TObject {
    /**
     * When true, alignEncrypted left-pads a short RSA-encrypted key with zeros up to the
     * certificate's modulus length; when false the key is passed on as the engine produced it.
     */
    protected boolean FAlignEncryptedKey;
    /**
     * Handed to the RSA, DSA, ECDSA and verifying GOST2001 engines, their key-material objects,
     * the crypto factory and the hash functions; encryptGOST2001, decryptGOST2001 and the HMAC key
     * material in calculateMAC construct their objects without it.
     */
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
    /**
     * Holds the message of the last exception that calculateDigest absorbs; nothing else in this
     * class writes it, so it can be null or left over from an earlier call.
     */
    protected String FErrorInfo;
    /**
     * Filled by setGOSTParamSet, or by fillRecipient from the certificate's encryption parameter
     * set while it is still empty; within this class only its length is read.
     */
    protected byte[] FGOSTParamSet;
    /**
     * When true, certificates with algorithm code 0 take the OAEP path in both encryptKey and
     * fillRecipient instead of the PKCS#1 path.
     */
    protected boolean FUseOAEP;
    /**
     * Progress callback; doProgress invokes it only when its method code is set, so the default
     * empty event never cancels anything.
     */
    protected TSBProgressEvent FOnProgress = new TSBProgressEvent();

    /**
     * Wraps Key with the certificate's public key using RSA PKCS#1 and leaves the ciphertext in
     * EncryptedKey[0]. The certificate's key is assigned into a key-material object that this
     * method owns and frees together with the engine. Returns true only if both encrypt passes and
     * both releases finish without throwing; on an exception EncryptedKey[0] may already hold a
     * resized buffer, but the result is false.
     */
    protected final boolean encryptRSA(byte[] Key, TElX509Certificate Certificate, byte[][] EncryptedKey) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        TElRSAKeyMaterial KeyMaterial = null;
        int Sz = 0;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    // Two-pass sizing: the call with zero capacity returns the size it needs, the
                    // buffer is grown to that size, the second call writes the ciphertext and
                    // returns the length actually written, and the last setLength trims the buffer
                    // to it.
                    Sz = 0;
                    Sz = Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, EncryptedKey[0], 0, Sz);
                    {
                        // The one-element array lets setLength replace the array; the new
                        // reference is then copied back into EncryptedKey[0]. Every ...Ref block
                        // in this class works the same way.
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, Sz);
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                    Sz = Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, EncryptedKey[0], 0, Sz);
                    {
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, Sz);
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                } finally {
                    {
                        // The inner finally releases the key material before the outer one
                        // releases the engine, so both are freed even when encryption throws.
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElRSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
            // Set only after both finally blocks have run without an exception.
            result = true;
        } catch (Throwable e) {
            // any failure leaves the result false
        }
        return result;
    }

    /**
     * Same two-pass flow as encryptRSA but with the engine in OAEP mode. Nothing here overrides
     * the hash or MGF settings, so they are whatever the assign from the certificate's key
     * material carries over.
     */
    protected final boolean encryptRSAOAEP(byte[] Key, TElX509Certificate Certificate, byte[][] EncryptedKey) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        TElRSAKeyMaterial KeyMaterial = null;
        int Sz = 0;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setKeyMaterial(KeyMaterial);
                    // The OAEP type is the only difference from encryptRSA; fillRecipient writes
                    // the matching OAEP algorithm identifier for the recipient.
                    Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
                    Sz = 0;
                    // As in encryptRSA, the first call only sizes the output and the second fills
                    // it.
                    Sz = Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, EncryptedKey[0], 0, Sz);
                    {
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, Sz);
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                    Sz = Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, EncryptedKey[0], 0, Sz);
                    {
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, Sz);
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElRSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
            result = true;
        } catch (Throwable e) {
            // any failure leaves the result false
        }
        return result;
    }

    /**
     * Wraps Key for a GOST2001 certificate by key agreement with a freshly generated ephemeral key
     * pair, and packs the result as DER into EncryptedKey[0]. The engine gets the ephemeral pair
     * as its key material and the recipient's 64-byte public key as its ephemeral key. After
     * encryption the engine's MAC and UKM and the ephemeral public key are collected. Status 2,
     * caused by an empty ciphertext or a public key that is not 64 bytes, returns false with
     * EncryptedKey untouched. Exceptions are not caught, but the outer finally releases all work
     * buffers.
     */
    protected final boolean encryptGOST2001(byte[] Key, TElX509Certificate Certificate, byte[][] EncryptedKey)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {

        TElGOST2001KeyMaterial KeyMaterial = null;
        TElASN1ConstrainedTag Tag = null;
        int Status = 0;
        TElASN1SimpleTag sTag = null;
        TElASN1ConstrainedTag cTag = null;
        TElASN1ConstrainedTag eTag = null;
        // Work buffers that the outer finally releases together, whichever path returns.
        byte[] WCEK = new byte[0];
        byte[] UKM = new byte[0];
        byte[] MAC = new byte[0];
        byte[] PubKeyBuf = new byte[0];
        TSBInteger Size = new TSBInteger();
        byte[] TmpBuf = new byte[0];
        boolean result = false;
        TElGOST2001PublicKeyCrypto Crypto = null;
        try {
            KeyMaterial = new TElGOST2001KeyMaterial();
            Crypto = new TElGOST2001PublicKeyCrypto();
            try {
                // Copies the certificate's three parameter sets so that the generated pair uses
                // the same parameters as the recipient's key; the cast requires the certificate to
                // hold TElGOST2001KeyMaterial.
                KeyMaterial.setParamSet((((TElGOST2001KeyMaterial) Certificate.getKeyMaterial()).
                        getParamSet()));
                KeyMaterial.setDigestParamSet((((TElGOST2001KeyMaterial) Certificate.getKeyMaterial()).
                        getDigestParamSet()));
                KeyMaterial.
                        setEncryptionParamSet((((TElGOST2001KeyMaterial) Certificate.getKeyMaterial()).
                                getEncryptionParamSet()));
                // generate creates the ephemeral pair whose public half is sent in the message.
                KeyMaterial.generate();
                Crypto.setKeyMaterial(KeyMaterial);
                // Size starts at 64, and savePublic writes the certificate's public key into
                // PubKeyBuf; the engine then takes it through setEphemeralKey as the other side of
                // the agreement.
                TSBInteger.assign(64).fpcDeepCopy(Size);
                {
                    byte[][] pubKeyBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pubKeyBufRef, 0);
                    pubKeyBufRef[0] = PubKeyBuf;
                    SBUtils.setLength(pubKeyBufRef, TSBInteger.assign(Size));
                    PubKeyBuf = pubKeyBufRef[0];
                }
                ((TElGOST2001KeyMaterial) Certificate.getKeyMaterial()).savePublic(PubKeyBuf, 0, Size);
                Crypto.setEphemeralKey(PubKeyBuf);
                // Same two-pass sizing as the RSA paths, done through TSBInteger: the
                // zero-capacity call returns the needed size, WCEK is grown, the second call
                // writes the wrapped key and the last setLength trims it.
                TSBInteger.assign(0).fpcDeepCopy(Size);
                TSBInteger.
                        assign(Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, WCEK, 0, TSBInteger.assign(Size))).
                        fpcDeepCopy(Size);
                {
                    byte[][] wcekRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(wcekRef, 0);
                    wcekRef[0] = WCEK;
                    SBUtils.setLength(wcekRef, TSBInteger.assign(Size));
                    WCEK = wcekRef[0];
                }
                TSBInteger.
                        assign(Crypto.encrypt(Key, 0, Key != null ? Key.length : 0, WCEK, 0, TSBInteger.assign(Size))).
                        fpcDeepCopy(Size);
                {
                    byte[][] wcekRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(wcekRef, 0);
                    wcekRef[0] = WCEK;
                    SBUtils.setLength(wcekRef, TSBInteger.assign(Size));
                    WCEK = wcekRef[0];
                }
                // Status 0 means success so far; 2 marks a failure that makes the method return
                // false.
                Status = 0;
                // A zero ciphertext length means there is nothing to pack, so the DER is never
                // built.
                if (TSBInteger.not_equal(Size, 0)) {
                    // MAC and UKM travel with the wrapped key so the receiver can hand them back
                    // through setCEKMAC and setUKM in decryptGOST2001.
                    MAC = Crypto.getCEKMAC();
                    UKM = Crypto.getUKM();
                    // PubKeyBuf is reused for the ephemeral public key; any size other than 64
                    // bytes cannot be packed in the fixed layout that decryptGOST2001 requires.
                    TSBInteger.assign(64).fpcDeepCopy(Size);
                    {
                        byte[][] pubKeyBufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(pubKeyBufRef, 0);
                        pubKeyBufRef[0] = PubKeyBuf;
                        SBUtils.setLength(pubKeyBufRef, TSBInteger.assign(Size));
                        PubKeyBuf = pubKeyBufRef[0];
                    }
                    KeyMaterial.savePublic(PubKeyBuf, 0, Size);
                    if (TSBInteger.not_equal(Size, 64)) {
                        Status = 2;
                    }
                } else {
                    Status = 2;
                }
            } finally {
                {
                    // The ephemeral key material and the engine are both released before the DER
                    // is built; afterwards only their output in WCEK, MAC, UKM and PubKeyBuf is
                    // used.
                    Object[] objectRef = new Object[1];
                    objectRef[0] = KeyMaterial;
                    SBUtils.freeAndNil(objectRef);
                    KeyMaterial = (TElGOST2001KeyMaterial) objectRef[0];
                }

                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElGOST2001PublicKeyCrypto) objectRef[0];
                }

            }
            if (Status != 0) {
                result = false;
            } else {
                result = true;
                // Builds SEQUENCE { SEQUENCE { OCTET STRING wrapped key, OCTET STRING MAC }, [0] {
                // OID encryption parameter set, [0] { algorithm identifier, BIT STRING ephemeral
                // key }, OCTET STRING UKM } }, the layout decryptGOST2001 parses. Tag ids 48, 4,
                // 6, 3 and 0xA0 are the DER SEQUENCE, OCTET STRING, OBJECT IDENTIFIER, BIT STRING
                // and context-specific constructed [0] tags.
                Tag = TElASN1ConstrainedTag.createInstance();
                try {
                    Tag.setTagId((byte) 48);
                    cTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
                    cTag.setTagId((byte) 48);
                    sTag = (TElASN1SimpleTag) cTag.getField(cTag.addField(false));
                    sTag.setTagId((byte) 4);
                    sTag.setContent(WCEK);
                    sTag = (TElASN1SimpleTag) cTag.getField(cTag.addField(false));
                    sTag.setTagId((byte) 4);
                    sTag.setContent(MAC);
                    cTag = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
                    cTag.setTagId((byte) 0xA0);
                    sTag = (TElASN1SimpleTag) cTag.getField(cTag.addField(false));
                    sTag.setTagId((byte) 6);
                    sTag.setContent(((TElGOST2001KeyMaterial) Certificate.getKeyMaterial()).
                            getEncryptionParamSet());
                    eTag = (TElASN1ConstrainedTag) cTag.getField(cTag.addField(true));
                    eTag.setTagId((byte) 0xA0);
                    // addField(true) adds an empty constructed child, which saveToTag then fills
                    // with the certificate's public-key algorithm identifier.
                    eTag.addField(true);
                    Certificate.getPublicKeyAlgorithmIdentifier().
                            saveToTag((TElASN1ConstrainedTag) eTag.getField(0));
                    sTag = (TElASN1SimpleTag) eTag.getField(eTag.addField(false));
                    sTag.setTagId((byte) 3);
                    {
                        // The BIT STRING content is a zero unused-bits byte, then an OCTET STRING
                        // header of tag 4 and a one-byte length, then the key. For a 64-byte key
                        // TmpBuf is 67 bytes and starts 0, 4, 64; the earlier Status check
                        // guarantees 64 bytes, so the one-byte length fits.
                        byte[][] tmpBufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(tmpBufRef, 0);
                        tmpBufRef[0] = TmpBuf;
                        SBUtils.setLength(tmpBufRef, (PubKeyBuf != null ? PubKeyBuf.length : 0) + 3);
                        TmpBuf = tmpBufRef[0];
                    }
                    SBUtils.sbMove(PubKeyBuf, 0, TmpBuf, 3, PubKeyBuf != null ? PubKeyBuf.length : 0);
                    TmpBuf[0] = 0;
                    TmpBuf[1] = 4;
                    TmpBuf[2] = (byte) ((PubKeyBuf != null ? PubKeyBuf.length : 0) & 0xff);
                    sTag.setContent(TmpBuf);
                    sTag = (TElASN1SimpleTag) cTag.getField(cTag.addField(false));
                    sTag.setTagId((byte) 4);
                    sTag.setContent(SBUtils.cloneArray(UKM));
                    // Serialised with the same two-pass sizing: a zero-size save reports the
                    // length, the array is grown, and the second save writes the DER and trims to
                    // its size.
                    TSBInteger.assign(0).fpcDeepCopy(Size);
                    Tag.saveToBuffer(EncryptedKey[0], 0, Size);
                    {
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, TSBInteger.assign(Size));
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                    Tag.saveToBuffer(EncryptedKey[0], 0, Size);
                    {
                        byte[][] encryptedKeyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                        encryptedKeyRef[0] = EncryptedKey[0];
                        SBUtils.setLength(encryptedKeyRef, TSBInteger.assign(Size));
                        EncryptedKey[0] = encryptedKeyRef[0];
                    }
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = Tag;
                        SBUtils.freeAndNil(objectRef);
                        Tag = (TElASN1ConstrainedTag) objectRef[0];
                    }

                }
            }
            // Returned from inside the try so that the outer finally still releases the work
            // buffers.
            return result;
        } finally {
            {
                byte[][] wcekRef = new byte[1][];
                system.fpc_initialize_array_dynarr(wcekRef, 0);
                wcekRef[0] = WCEK;
                byte[][] ukmRef = new byte[1][];
                system.fpc_initialize_array_dynarr(ukmRef, 0);
                ukmRef[0] = UKM;
                byte[][] macRef = new byte[1][];
                system.fpc_initialize_array_dynarr(macRef, 0);
                macRef[0] = MAC;
                byte[][] pubKeyBufRef0 = new byte[1][];
                system.fpc_initialize_array_dynarr(pubKeyBufRef0, 0);
                pubKeyBufRef0[0] = PubKeyBuf;
                byte[][] tmpBufRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpBufRef1, 0);
                tmpBufRef1[0] = TmpBuf;
                SBUtils.releaseArrays(wcekRef, ukmRef, macRef, pubKeyBufRef0, tmpBufRef1);
                WCEK = wcekRef[0];
                UKM = ukmRef[0];
                MAC = macRef[0];
                PubKeyBuf = pubKeyBufRef0[0];
                TmpBuf = tmpBufRef1[0];
            }

        }
    }

    /**
     * fillRecipient replaces FGOSTParamSet only while it is empty, so a value set here takes
     * precedence over the certificate's encryption parameter set.
     */
    protected void setGOSTParamSet(byte[] V) {
        FGOSTParamSet = SBUtils.cloneArray(V);
    }

    /**
     * Chooses the wrapping routine from the certificate's public-key algorithm code. Code 12, or
     * code 0 with FUseOAEP set, goes to encryptRSAOAEP; code 0 otherwise goes to encryptRSA; code
     * 24 goes to encryptGOST2001. Any other code returns false and leaves EncryptedKey alone. For
     * example, code 0 with FUseOAEP false goes to encryptRSA.
     */
    protected final boolean encryptKey(byte[] Key, TElX509Certificate Certificate, byte[][] EncryptedKey)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        boolean result = false;
        // The OAEP test must come before the plain code-0 test; otherwise a code-0 certificate
        // with FUseOAEP set would go to encryptRSA.
        if ((Certificate.getPublicKeyAlgorithm() == 12) || ((Certificate.
                getPublicKeyAlgorithm() == 0) && FUseOAEP)) {
            {
                byte[][] encryptedKeyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                encryptedKeyRef[0] = EncryptedKey[0];
                result = encryptRSAOAEP(Key, Certificate, encryptedKeyRef);
                EncryptedKey[0] = encryptedKeyRef[0];
            }
        } else if (Certificate.getPublicKeyAlgorithm() == 0) {
            {
                byte[][] encryptedKeyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                encryptedKeyRef[0] = EncryptedKey[0];
                result = encryptRSA(Key, Certificate, encryptedKeyRef);
                EncryptedKey[0] = encryptedKeyRef[0];
            }
        } else if (Certificate.getPublicKeyAlgorithm() == 24) {
            {
                byte[][] encryptedKeyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(encryptedKeyRef, 0);
                encryptedKeyRef[0] = EncryptedKey[0];
                result = encryptGOST2001(Key, Certificate, encryptedKeyRef);
                EncryptedKey[0] = encryptedKeyRef[0];
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns EK left-padded with zeros to the certificate's public modulus length when
     * FAlignEncryptedKey is set and EK is shorter, and otherwise a clone of EK. For a 256-byte
     * modulus and a 255-byte EK, Offset is 1 and the result is one zero byte followed by EK. The
     * cast requires RSA key material, and fillRecipient calls this only in its RSA branches.
     */
    protected final byte[] alignEncrypted(byte[] EK, TElX509Certificate Certificate) {
        byte[] result = new byte[0];
        int MLen = 0;
        int Offset = 0;
        if (FAlignEncryptedKey) {
            byte[] publicModulus = ((TElRSAKeyMaterial) Certificate.getKeyMaterial()).getPublicModulus();
            if ((EK != null ? EK.length : 0) < (publicModulus != null ? publicModulus.length : 0)) {
                publicModulus = ((TElRSAKeyMaterial) Certificate.getKeyMaterial()).getPublicModulus();
                MLen = publicModulus != null ? publicModulus.length : 0;
                // left-pad the encrypted key with zeros up to the modulus length
                Offset = MLen - (EK != null ? EK.length : 0);
                {
                    byte[][] resultRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(resultRef, 0);
                    resultRef[0] = result;
                    SBUtils.setLength(resultRef, MLen);
                    result = resultRef[0];
                }
                // Zero-filling sets the leading padding bytes, then sbMove places EK at the tail
                // starting at Offset.
                system.fillchar(result, result != null ? result.length : 0, (byte) (0));
                SBUtils.sbMove(EK, 0, result, Offset, EK != null ? EK.length : 0);
                return result;
            } else {
                result = SBUtils.cloneArray(EK);
                return result;
            }
        } else {
            result = SBUtils.cloneArray(EK);
        }
        return result;
    }

    /**
     * Fills Recipient as an issuer-and-serial entry for Certificate and stores Key wrapped with
     * the certificate's public key. The version is set to 0, and the serial number and each issuer
     * RDN entry (OID, value, tag, group) are copied. The algorithm code then selects the
     * key-encryption algorithm and its parameters before encryptKey runs. Returns false for an
     * unsupported code or a failed wrapping, in which case the recipient is left partly filled;
     * exceptions from encryptKey propagate.
     */
    protected final boolean fillRecipient(TElPKCS7Recipient Recipient, TElX509Certificate Certificate, byte[] Key)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        byte[] EK = new byte[0];
        TElRSAOAEPAlgorithmIdentifier AlgID = null;

        boolean result = false;
        Recipient.setVersion(0);
        byte[] Serial = SBX509.getOriginalSerialNumber(Certificate);
        Recipient.getIssuer().setSerialNumber(Serial);
        // The count is set first, then each index from 0 to count-1 is written; for an issuer with
        // 3 entries the loop runs for i = 0, 1 and 2.
        Recipient.getIssuer().getIssuer().setCount(Certificate.getIssuerRDN().getCount());
        for (int i = 0, stop_0 = Certificate.getIssuerRDN().getCount() - 1; i <= stop_0; i++) {
            Recipient.getIssuer().getIssuer().setOID(i, SBUtils.cloneArray(Certificate.getIssuerRDN().getOID(i)));
            Recipient.getIssuer().getIssuer().
                    setValue(i, SBUtils.cloneArray(Certificate.getIssuerRDN().getValue(i)));
            // getTag is masked to its low 8 bits before the byte cast.
            Recipient.getIssuer().getIssuer().
                    setTag(i, (byte) (Certificate.getIssuerRDN().getTag(i) & 0xff));
            Recipient.getIssuer().getIssuer().setGroup(i, Certificate.getIssuerRDN().getGroup(i));
        }
        // Same condition as in encryptKey, so an OAEP identifier is written exactly when
        // encryptKey picks encryptRSAOAEP.
        if ((Certificate.getPublicKeyAlgorithm() == 12) || ((Certificate.
                getPublicKeyAlgorithm() == 0) && FUseOAEP)) {
            {
                AlgID = new TElRSAOAEPAlgorithmIdentifier();
                try {
                    // The certificate's key must be TElRSAKeyMaterial here; its MGF algorithm
                    // gives the single hash that is used for both the OAEP hash and the MGF hash
                    // in the identifier.
                    int HashAlg =
                            SBConstants.hashAlgorithmByMGF1(((TElRSAKeyMaterial) Certificate.getKeyMaterial()).
                                    getMGFAlgorithm());
                    AlgID.assign(Certificate.getPublicKeyAlgorithmIdentifier());
                    AlgID.setMGF(513);
                    AlgID.setMGFHashAlgorithm(HashAlg);
                    AlgID.setHashAlgorithm(HashAlg);
                    AlgID.setWriteDefaults(true);
                    Recipient.setKeyEncryptionAlgorithm(TByteArrayConst.assign(
                            SBConstants.SB_OID_RSAOAEP));
                    // Only the written parameter bytes are kept on the recipient, so AlgID can be
                    // released right after.
                    Recipient.setKeyEncryptionAlgorithmParams(AlgID.writeParameters());
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = AlgID;
                        SBUtils.freeAndNil(objectRef);
                        AlgID = (TElRSAOAEPAlgorithmIdentifier) objectRef[0];
                    }

                }
            }
            {
                byte[][] ekRef = new byte[1][];
                system.fpc_initialize_array_dynarr(ekRef, 0);
                ekRef[0] = EK;
                // If encryption fails the method returns false, and the algorithm fields already
                // set on Recipient stay as they are.
                boolean encrypted = encryptKey(Key, Certificate, ekRef);
                EK = ekRef[0];
                if (!encrypted) {
                    return result;
                }
            }
            Recipient.setEncryptedKey(alignEncrypted(EK, Certificate));
        } else if (Certificate.getPublicKeyAlgorithm() == 0) {
            // This branch uses the OID for algorithm code 0 with empty parameters, matching the
            // PKCS#1 wrapping that encryptKey picks for it.
            Recipient.setKeyEncryptionAlgorithm(SBConstants.getOIDByPKAlgorithm(0));
            Recipient.setKeyEncryptionAlgorithmParams(SBUtils.emptyArray());
            {
                byte[][] ekRef = new byte[1][];
                system.fpc_initialize_array_dynarr(ekRef, 0);
                ekRef[0] = EK;
                boolean encrypted = encryptKey(Key, Certificate, ekRef);
                EK = ekRef[0];
                if (!encrypted) {
                    return result;
                }
            }
            Recipient.setEncryptedKey(alignEncrypted(EK, Certificate));
        } else if (Certificate.getPublicKeyAlgorithm() == 24) {
            // GOST recipients get a new TElGOST3410AlgorithmIdentifier assigned from the
            // certificate's identifier, and the OID and parameters written come from it.
            Recipient.setKeyEncryptionAlgorithmIdentifier(new TElGOST3410AlgorithmIdentifier());
            Recipient.getKeyEncryptionAlgorithmIdentifier().assign(Certificate.getPublicKeyAlgorithmIdentifier());
            Recipient.
                    setKeyEncryptionAlgorithm(Recipient.getKeyEncryptionAlgorithmIdentifier().getAlgorithmOID());
            Recipient.
                    setKeyEncryptionAlgorithmParams(Recipient.getKeyEncryptionAlgorithmIdentifier().writeParameters());
            // A parameter set given through setGOSTParamSet is kept. Otherwise the certificate's
            // encryption parameter set is stored, and because it is a field it then stays in place
            // for later recipients too.
            if ((FGOSTParamSet != null ? FGOSTParamSet.length : 0) == 0) {
                FGOSTParamSet = ((TElGOST3410AlgorithmIdentifier) Certificate.getPublicKeyAlgorithmIdentifier()).
                        getEncryptionParamSet();
            }
            {
                byte[][] ekRef = new byte[1][];
                system.fpc_initialize_array_dynarr(ekRef, 0);
                ekRef[0] = EK;
                boolean encrypted = encryptKey(Key, Certificate, ekRef);
                EK = ekRef[0];
                if (!encrypted) {
                    return result;
                }
            }
            // The GOST output is already DER and is stored without alignment.
            Recipient.setEncryptedKey(EK);
        } else {
            return result;
        }
        return true;
    }

    /**
     * Unwraps the content-encryption key for Recipient with Certificate's key material. It
     * dispatches on the code mapped from the recipient's key-encryption OID, not on the
     * certificate: 0 goes to decryptRSA, 12 to decryptRSAOAEP and 24 to decryptGOST2001. Unknown
     * codes return false and leave Key[0] as it was.
     */
    protected final boolean decryptKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte[][] Key)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        boolean result = false;
        int Alg = SBConstants.getPKAlgorithmByOID(Recipient.getKeyEncryptionAlgorithm());
        switch (Alg) {
            case 0:
                {
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        result = decryptRSA(Certificate, Recipient, keyRef);
                        Key[0] = keyRef[0];
                    }
                    break;
                }
            case 12:
                {
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        result = decryptRSAOAEP(Certificate, Recipient, keyRef);
                        Key[0] = keyRef[0];
                    }
                    break;
                }
            case 24:
                {
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        result = decryptGOST2001(Certificate, Recipient, keyRef);
                        Key[0] = keyRef[0];
                    }
                    break;
                }
            default:
                result = false;
        }
        return result;
    }

    /**
     * Lets the engine chosen by the recipient's key-encryption OID unwrap the key straight into a
     * TElSymmetricKeyMaterial, using the message's content-encryption algorithm and parameters.
     * Any exception, including the one thrown when the engine returns another kind of key
     * material, sets Key[0] to null and returns false.
     */
    protected final boolean importEncryptedSymmetricKey(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, TElPKCS7Message Msg, TElSymmetricKeyMaterial[] Key) {
        boolean result = false;
        TElPublicKeyCrypto Crypto = null;
        byte[] KeyBuf = null;
        TElKeyMaterial Material = null;
        TElPublicKeyCryptoFactory Factory = null;
        try {
            Factory = new TElPublicKeyCryptoFactory(FCryptoProviderManager, null);
            // The factory is needed only to create the engine and is released at once; this method
            // keeps ownership of the engine.
            try {
                Crypto = Factory.createInstance(Recipient.getKeyEncryptionAlgorithm());
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Factory;
                    SBUtils.freeAndNil(objectRef);
                    Factory = (TElPublicKeyCryptoFactory) objectRef[0];
                }

            }
            try {
                // The certificate's key material is set on the engine directly, without being
                // assigned into a separate key-material object as in the RSA routines.
                Crypto.setKeyMaterial(Certificate.getKeyMaterial());
                KeyBuf = SBUtils.cloneArray(Recipient.getEncryptedKey());
                Material =
                        Crypto.decryptKey(KeyBuf, 0, KeyBuf != null ? KeyBuf.length : 0,
                                Msg.getEnvelopedData().getEncryptedContent().getContentEncryptionAlgorithm(),
                                Msg.getEnvelopedData().getEncryptedContent().
                                        getContentEncryptionAlgorithmParams());
                // Throwing here sends a non-symmetric result to the catch path; the finally
                // releases the engine first.
                if (!(Material instanceof TElSymmetricKeyMaterial)) {
                    throw new EObnoRixError("");
                }
                Key[0] = (TElSymmetricKeyMaterial) Material;
                result = true;
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            Key[0] = null;

        }
        return result;
    }

    /**
     * Unwraps Recipient's encrypted key into Key[0] with the certificate's RSA key. No crypto type
     * is set here, so the engine's own default applies, unlike in decryptRSAOAEP. The result turns
     * true once the second decrypt and the trim have run.
     */
    protected final boolean decryptRSA(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte[][] Key) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        TElRSAKeyMaterial KeyMaterial = null;
        int Sz = 0;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setKeyMaterial(KeyMaterial);
                    byte[] EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
                    // Same two-pass sizing as the encrypt routines: the zero-capacity call returns
                    // the size needed, Key[0] is grown, the second call writes the plaintext, and
                    // the final setLength trims it to the length written.
                    Sz = 0;
                    Sz = Crypto.decrypt(EncKey, 0, EncKey != null ? EncKey.length : 0, Key[0], 0, Sz);
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        SBUtils.setLength(keyRef, Sz);
                        Key[0] = keyRef[0];
                    }
                    Sz = Crypto.decrypt(EncKey, 0, EncKey != null ? EncKey.length : 0, Key[0], 0, Sz);
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        SBUtils.setLength(keyRef, Sz);
                        Key[0] = keyRef[0];
                    }
                    result = true;
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElRSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            // a failure while releasing keeps a result already reached
        }
        return result;
    }

    /**
     * OAEP counterpart of decryptRSA. When the recipient's key-encryption identifier is an
     * RSA-OAEP identifier, its MGF hash (mapped through mgf1AlgorithmByHash) and its hash
     * algorithm replace the values assigned from the certificate; otherwise the certificate's
     * settings are used as assigned. Any exception resets the result to false.
     */
    protected final boolean decryptRSAOAEP(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte[][] Key) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        TElRSAKeyMaterial KeyMaterial = null;
        TElRSAOAEPAlgorithmIdentifier AlgId = null;
        int Sz = 0;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    // The override goes only into this method's own key-material object.
                    if (Recipient.getKeyEncryptionAlgorithmIdentifier() instanceof
                            TElRSAOAEPAlgorithmIdentifier) {
                        AlgId = (TElRSAOAEPAlgorithmIdentifier) Recipient.getKeyEncryptionAlgorithmIdentifier();
                        KeyMaterial.setMGFAlgorithm(SBConstants.mgf1AlgorithmByHash(AlgId.getMGFHashAlgorithm()));
                        KeyMaterial.setHashAlgorithm(AlgId.getHashAlgorithm());
                    }
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktOAEP);
                    byte[] EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
                    Sz = 0;
                    Sz = Crypto.decrypt(EncKey, 0, EncKey != null ? EncKey.length : 0, Key[0], 0, Sz);
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        SBUtils.setLength(keyRef, Sz);
                        Key[0] = keyRef[0];
                    }
                    Sz = Crypto.decrypt(EncKey, 0, EncKey != null ? EncKey.length : 0, Key[0], 0, Sz);
                    {
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef, 0);
                        keyRef[0] = Key[0];
                        SBUtils.setLength(keyRef, Sz);
                        Key[0] = keyRef[0];
                    }
                    result = true;
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElRSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    /**
     * Reverses encryptGOST2001: parses the DER that method builds and checks that the sender's
     * ephemeral key uses the same public-key, encryption and digest parameter sets as the
     * recipient's key-encryption identifier. It then unwraps the key with the certificate's key
     * material. Returns true only when the whole structure matches and decryption yields a
     * non-zero length. A structural mismatch falls through the empty branches and returns false.
     * The casts assume Recipient's identifier is a TElGOST3410AlgorithmIdentifier, exceptions
     * propagate, and the finally releases the parsed tree.
     */
    protected final boolean decryptGOST2001(TElX509Certificate Certificate, TElPKCS7Recipient Recipient, byte[][] Key)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {

        int Status = 0;
        int KeySize = 0;
        boolean result = false;
        TElASN1ConstrainedTag Tag = null;
        TElASN1ConstrainedTag cTag = null;
        byte[] encryptedKey = new byte[0];
        byte[] macKey = new byte[0];
        byte[] ukm = new byte[0];
        byte[] ephemeralPubKey = new byte[0];
        TElAlgorithmIdentifier ephemeralKeyAlgId = null;
        TElGOST2001PublicKeyCrypto Crypto = null;
        // EncKey is a clone of the recipient's encrypted key, and the DER tree is loaded from it.
        byte[] EncKey = SBUtils.cloneArray(Recipient.getEncryptedKey());
        Tag = TElASN1ConstrainedTag.createInstance();
        try {
            // A negative return from loadFromBufferSingle marks a parse failure.
            if (Tag.loadFromBufferSingle(EncKey, 0, EncKey != null ? EncKey.length : 0) < 0) {
                Status = 2;
            } else {
                // The tree must hold exactly one constructed SEQUENCE.
                if (!((Tag.getCount() == 1) && Tag.getField(0).checkType((byte) 48, true))) {

                } else {
                    cTag = (TElASN1ConstrainedTag) Tag.getField(0);
                    // That SEQUENCE needs two children: a SEQUENCE with the wrapped key and MAC,
                    // and a context-specific [0] with the agreement data.
                    if (!((cTag.getCount() == 2) && cTag.getField(0)
                            .checkType((byte) 48, true) && cTag.getField(1).
                            checkType((byte) 0xA0, true))) {

                    } else {
                        cTag = (TElASN1ConstrainedTag) cTag.getField(0);
                        // Two or three children are accepted, but only the first two, the
                        // wrapped-key and MAC OCTET STRINGs, are read.
                        if (!((cTag.getCount() >= 2) && (cTag.getCount() <= 3))) {

                        } else {
                            if (!cTag.getField(0).checkType((byte) 4, false)) {

                            } else {
                                encryptedKey = ((TElASN1SimpleTag) cTag.getField(0)).getContent();
                                if (!cTag.getField(1).checkType((byte) 4, false)) {

                                } else {
                                    macKey = ((TElASN1SimpleTag) cTag.getField(1)).getContent();
                                    // Back at the [0] child, there must be three children: an OID
                                    // first, then [0] holding the ephemeral key, then the UKM
                                    // OCTET STRING.
                                    cTag =
                                            (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) Tag.getField(0)).
                                                    getField(1);
                                    if (!((cTag.getCount() == 3) && cTag.getField(0)
                                            .checkType((byte) 6, false))) {

                                    } else {
                                        ((TElASN1SimpleTag) cTag.getField(0)).getContent();
                                        if (!cTag.getField(2).checkType((byte) 4, false)) {

                                        } else {
                                            ukm = ((TElASN1SimpleTag) cTag.getField(2)).getContent();
                                            if (!cTag.getField(1).checkType((byte) 0xA0, true)) {

                                            } else {
                                                // The inner [0] must hold the ephemeral key's
                                                // algorithm-identifier SEQUENCE followed by its BIT
                                                // STRING.
                                                cTag =
                                                        (TElASN1ConstrainedTag) ((TElASN1ConstrainedTag) (
                                                                (TElASN1ConstrainedTag) Tag.getField(
                                                                        0)).getField(1)).getField(1);
                                                if (!((cTag.getCount() == 2) && cTag.getField(0)
                                                        .checkType((byte) 48, true) && cTag.
                                                        getField(1).
                                                        checkType((byte) 3, false))) {

                                                } else {
                                                    // A null identifier sets Status 2.
                                                    ephemeralKeyAlgId =
                                                            TElAlgorithmIdentifier.createFromTag(TElAlgorithmIdentifier.class,
                                                                    (TElASN1ConstrainedTag) cTag.getField(0));
                                                    if (ephemeralKeyAlgId != null) {
                                                        try {
                                                            if (ephemeralKeyAlgId instanceof
                                                                    TElGOST3410AlgorithmIdentifier) {
                                                                // All three parameter sets must equal those of the
                                                                // recipient's identifier. Any difference, or an
                                                                // identifier that is not a
                                                                // TElGOST3410AlgorithmIdentifier, sets Status 2. The
                                                                // identifier is released before Status is read.
                                                                if (SBUtils
                                                                        .compareContent(((TElGOST3410AlgorithmIdentifier) ephemeralKeyAlgId).
                                                                                getPublicKeyParamSet(), ((TElGOST3410AlgorithmIdentifier) Recipient.
                                                                                        getKeyEncryptionAlgorithmIdentifier()).
                                                                                getPublicKeyParamSet())) {
                                                                    if (SBUtils
                                                                            .compareContent(((TElGOST3410AlgorithmIdentifier) ephemeralKeyAlgId).
                                                                                    getEncryptionParamSet(), ((TElGOST3410AlgorithmIdentifier) Recipient.
                                                                                            getKeyEncryptionAlgorithmIdentifier()).
                                                                                    getEncryptionParamSet())
                                                                            && SBUtils
                                                                            .compareContent(((TElGOST3410AlgorithmIdentifier) ephemeralKeyAlgId).
                                                                                    getDigestParamSet(), ((TElGOST3410AlgorithmIdentifier) Recipient.
                                                                                            getKeyEncryptionAlgorithmIdentifier()).
                                                                                    getDigestParamSet())) {
                                                                        Status = 0;
                                                                    } else {
                                                                        Status = 2;
                                                                    }
                                                                } else {
                                                                    Status = 2;
                                                                }
                                                            } else {
                                                                Status = 2;
                                                            }
                                                        } finally {
                                                            {
                                                                Object[] objectRef = new Object[1];
                                                                objectRef[0] = ephemeralKeyAlgId;
                                                                SBUtils.freeAndNil(objectRef);
                                                                ephemeralKeyAlgId = (TElAlgorithmIdentifier) objectRef[0];
                                                            }

                                                        }
                                                    } else {
                                                        Status = 2;
                                                    }
                                                    if (Status != 0) {

                                                    } else {
                                                        // trimZeros and asn1ReadSimpleValue remove the BIT
                                                        // STRING's leading byte and the OCTET STRING header
                                                        // written by encryptGOST2001; exactly 64 bytes must
                                                        // remain.
                                                        ephemeralPubKey =
                                                                SBUtils.trimZeros(((TElASN1SimpleTag) cTag.
                                                                        getField(1)).getContent());
                                                        {
                                                            int[] keySizeRef = new int[1];
                                                            keySizeRef[0] = KeySize;
                                                            ephemeralPubKey =
                                                                    SBASN1Tree.asn1ReadSimpleValue(ephemeralPubKey, keySizeRef);
                                                        }
                                                        if (!((ephemeralPubKey != null
                                                                ? ephemeralPubKey.length : 0) == 64)) {
                                                            Status = 2;
                                                        } else {
                                                            // The engine combines the certificate's key material
                                                            // with the sender's ephemeral key, UKM and MAC, then
                                                            // decrypts with the same two-pass sizing as the RSA
                                                            // routines.
                                                            Crypto = new TElGOST2001PublicKeyCrypto();
                                                            try {
                                                                Crypto.setKeyMaterial(Certificate.getKeyMaterial());
                                                                Crypto.setEphemeralKey(ephemeralPubKey);
                                                                Crypto.setUKM(ukm);
                                                                Crypto.setCEKMAC(macKey);
                                                                KeySize = 0;
                                                                KeySize = Crypto.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, Key[0], 0, KeySize);
                                                                {
                                                                    byte[][] keyRef = new byte[1][];
                                                                    system.fpc_initialize_array_dynarr(keyRef, 0);
                                                                    keyRef[0] = Key[0];
                                                                    SBUtils.setLength(keyRef, KeySize);
                                                                    Key[0] = keyRef[0];
                                                                }
                                                                KeySize = Crypto.decrypt(encryptedKey, 0, encryptedKey != null ? encryptedKey.length : 0, Key[0], 0, KeySize);
                                                                {
                                                                    byte[][] keyRef = new byte[1][];
                                                                    system.fpc_initialize_array_dynarr(keyRef, 0);
                                                                    keyRef[0] = Key[0];
                                                                    SBUtils.setLength(keyRef, KeySize);
                                                                    Key[0] = keyRef[0];
                                                                }
                                                            } finally {
                                                                {
                                                                    Object[] objectRef = new Object[1];
                                                                    objectRef[0] = Crypto;
                                                                    SBUtils.freeAndNil(objectRef);
                                                                    Crypto = (TElGOST2001PublicKeyCrypto) objectRef[0];
                                                                }

                                                            }
                                                            // Success depends only on the trimmed length, so a
                                                            // zero-length plaintext counts as failure.
                                                            if (KeySize <= 0) {
                                                                result = false;
                                                            } else {
                                                                result = true;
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
        } finally {
            {
                Object[] objectRef = new Object[1];
                objectRef[0] = Tag;
                SBUtils.freeAndNil(objectRef);
                Tag = (TElASN1ConstrainedTag) objectRef[0];
            }

        }
        return result;
    }

    /**
     * Signs a precomputed digest with the certificate's RSA key using PKCS#1 and writes the
     * signature to EncryptedDigest[0]. The engine is given the digest's OID and the matching hash
     * algorithm, with the algorithm prefix on and the input marked as a hash, so Digest is passed
     * in already computed. Any exception returns false.
     */
    protected final boolean signRSA(TElX509Certificate Certificate, byte[] Digest, byte[] OID, byte[][] EncryptedDigest) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        TElRSAKeyMaterial KeyMaterial = null;
        int Sz = 0;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setUseAlgorithmPrefix(true);
                    Crypto.setHashFuncOID(OID);
                    Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(OID, false));
                    Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPKCS1);
                    Crypto.setInputIsHash(true);
                    // Same two-pass sizing as encryptRSA, done with signDetached.
                    Sz = 0;
                    Sz = Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, EncryptedDigest[0], 0, Sz);
                    {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = EncryptedDigest[0];
                        SBUtils.setLength(digestRef, Sz);
                        EncryptedDigest[0] = digestRef[0];
                    }
                    Sz = Crypto.signDetached(Digest, 0, Digest != null ? Digest.length : 0, EncryptedDigest[0], 0, Sz);
                    {
                        byte[][] digestRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(digestRef, 0);
                        digestRef[0] = EncryptedDigest[0];
                        SBUtils.setLength(digestRef, Sz);
                        EncryptedDigest[0] = digestRef[0];
                    }
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElRSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
            result = true;
        } catch (Throwable e) {
            // any failure leaves the result false
        }
        return result;
    }

    /**
     * Recovers the digest from Signer's encrypted digest by a raw RSA operation with the
     * certificate's modulus and public exponent. Both are fetched with two getRSAParams calls: one
     * with empty buffers to learn the sizes, then one into buffers of those sizes. If the
     * recovered block parses as ASN.1 whose first field is a two-element SEQUENCE ending in an
     * OCTET STRING, Digest[0] is that OCTET STRING. If it does not parse, the whole block becomes
     * the digest, and any other structure returns false. Exceptions propagate.
     */
    protected final boolean decryptRSAForSigner(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte[][] Digest) {
        byte[] RSAE = new byte[0];
        byte[] RSAM = new byte[0];
        byte[] Buf = new byte[0];

        boolean result = false;
        int ESize = 0;
        int MSize = 0;
        int Sz = 0;
        TElASN1ConstrainedTag CTag = null;
        TElASN1ConstrainedTag CNewTag = null;
        int Status = 0;
        try {
            {
                byte[][] rsaeRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsaeRef, 0);
                rsaeRef[0] = RSAE;
                // Zero-length buffers for the size query.
                SBUtils.setLength(rsaeRef, ESize);
                RSAE = rsaeRef[0];
            }
            {
                byte[][] rsamRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsamRef, 0);
                rsamRef[0] = RSAM;
                SBUtils.setLength(rsamRef, MSize);
                RSAM = rsamRef[0];
            }
            // the first call only reports the sizes
            {
                byte[][] rsamRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsamRef, 0);
                rsamRef[0] = RSAM;
                int[] msizeRef = new int[1];
                msizeRef[0] = MSize;
                byte[][] rsaeRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsaeRef, 0);
                rsaeRef[0] = RSAE;
                int[] esizeRef = new int[1];
                esizeRef[0] = ESize;
                Certificate.getRSAParams(rsamRef, msizeRef, rsaeRef, esizeRef);
                RSAM = rsamRef[0];
                MSize = msizeRef[0];
                RSAE = rsaeRef[0];
                ESize = esizeRef[0];
            }
            // A zero or negative size for either value means there is no RSA key to use, so the
            // method returns false.
            if ((ESize <= 0) || (MSize <= 0)) {
                Status = 2;
            } else {
                {
                    byte[][] rsaeRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rsaeRef, 0);
                    rsaeRef[0] = RSAE;
                    SBUtils.setLength(rsaeRef, ESize);
                    RSAE = rsaeRef[0];
                }
                {
                    byte[][] rsamRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rsamRef, 0);
                    rsamRef[0] = RSAM;
                    SBUtils.setLength(rsamRef, MSize);
                    RSAM = rsamRef[0];
                }
                {
                    byte[][] rsamRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rsamRef, 0);
                    rsamRef[0] = RSAM;
                    int[] msizeRef = new int[1];
                    msizeRef[0] = MSize;
                    byte[][] rsaeRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(rsaeRef, 0);
                    rsaeRef[0] = RSAE;
                    int[] esizeRef = new int[1];
                    esizeRef[0] = ESize;
                    // The second call's return value decides whether to go on.
                    result = Certificate.getRSAParams(rsamRef, msizeRef, rsaeRef, esizeRef);
                    RSAM = rsamRef[0];
                    MSize = msizeRef[0];
                    RSAE = rsaeRef[0];
                }
                if (!result) {
                    Status = 2;
                } else {
                    // The output buffer starts at the modulus size, which bounds an RSA block;
                    // decrypt then updates Sz to the real length.
                    Sz = MSize;
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = Buf;
                        SBUtils.setLength(bufRef, Sz);
                        Buf = bufRef[0];
                    }
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = Buf;
                        int[] szRef = new int[1];
                        szRef[0] = Sz;
                        result =
                                SBRSA.decrypt(Signer.getEncryptedDigest(), RSAM, RSAE, bufRef, szRef, null);
                        Buf = bufRef[0];
                        Sz = szRef[0];
                    }
                    if (!result) {
                        Status = 2;
                    } else {
                        {
                            byte[][] bufRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(bufRef, 0);
                            bufRef[0] = Buf;
                            SBUtils.setLength(bufRef, Sz);
                            Buf = bufRef[0];
                        }
                        CTag = TElASN1ConstrainedTag.createInstance();
                        try {
                            // A parsed block must be a SEQUENCE (tag 48) of two children whose
                            // second child is a primitive OCTET STRING (tag 4), as in a PKCS#1
                            // DigestInfo; the first child is not examined.
                            if (CTag.loadFromBuffer(Buf)) {
                                if ((CTag.getCount() <= 0) || !CTag.getField(0).getIsConstrained()) {
                                    Status = 2;
                                } else {
                                    CNewTag = (TElASN1ConstrainedTag) CTag.getField(0);
                                    if (!((CNewTag.getTagId() & 0xff) == 48) || !(CNewTag.getCount() == 2) || CNewTag.getField(1).getIsConstrained() || !((CNewTag.getField(1).getTagId() & 0xff) == 4)) {
                                        Status = 2;
                                    } else {
                                        Digest[0] = ((TElASN1SimpleTag) CNewTag.getField(1)).getContent();
                                        Status = 0;
                                    }
                                }
                            } else {
                                // Output that does not parse is returned unchanged as the digest.
                                Digest[0] = Buf;
                                Status = 0;
                            }
                        } finally {
                            {
                                Object[] objectRef = new Object[1];
                                objectRef[0] = CTag;
                                SBUtils.freeAndNil(objectRef);
                                CTag = (TElASN1ConstrainedTag) objectRef[0];
                            }

                        }
                    }
                }
            }
            if (Status == 0) {
                result = true;
            } else {
                result = false;
            }
            return result;
        } finally {
            {
                // The modulus and exponent buffers are released on every exit, including
                // exceptions.
                byte[][] rsaeRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsaeRef, 0);
                rsaeRef[0] = RSAE;
                byte[][] rsamRef = new byte[1][];
                system.fpc_initialize_array_dynarr(rsamRef, 0);
                rsamRef[0] = RSAM;
                SBUtils.releaseArrays(rsaeRef, rsamRef);
                RSAE = rsaeRef[0];
                RSAM = rsamRef[0];
            }

        }
    }

    /**
     * Checks Signer's encrypted digest as an RSA-PSS signature over the precomputed Digest, with
     * the given hash algorithm and salt size. The certificate's key material is set on the engine
     * directly. Only a verification result whose ordinal is 0 counts as valid, and any exception
     * returns false.
     */
    protected final boolean verifyRSAPSS(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte[] Digest, int HashAlgorithm, int SaltSize) {
        boolean result = false;
        TElRSAPublicKeyCrypto Crypto = null;
        try {
            Crypto = new TElRSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                Crypto.setKeyMaterial(Certificate.getKeyMaterial());
                Crypto.setCryptoType(TSBRSAPublicKeyCryptoType.rsapktPSS);
                Crypto.setHashAlgorithm(HashAlgorithm);
                Crypto.setSaltSize(SaltSize);
                Crypto.setInputIsHash(true);
                result =
                        Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0,
                                Signer.getEncryptedDigest(), 0, Signer.getEncryptedDigest() != null ? Signer.
                                        getEncryptedDigest().length : 0).fpcOrdinal() == 0;
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElRSAPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            // a failure before verification leaves the result false
        }
        return result;
    }

    /**
     * Verifies Signer's encrypted digest as a DSA signature over the precomputed Digest, using DSA
     * key material assigned from the certificate. A result with ordinal 0 means valid; any
     * exception gives false.
     */
    protected final boolean verifyDSA(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte[] Digest) {
        boolean result = false;
        TElDSAPublicKeyCrypto Crypto = null;
        TElDSAKeyMaterial KeyMaterial = null;
        try {
            Crypto = new TElDSAPublicKeyCrypto(FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setInputIsHash(true);
                    Crypto.setKeyMaterial(KeyMaterial);
                    result =
                            Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0,
                                    Signer.getEncryptedDigest(), 0, Signer.getEncryptedDigest() != null ? Signer.
                                            getEncryptedDigest().length : 0).fpcOrdinal() == 0;
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElDSAKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElDSAPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            // a failure before verification leaves the result false
        }
        return result;
    }

    /**
     * Works like verifyDSA but for EC keys. The engine is built for Signer's digest-encryption
     * algorithm, and its hash algorithm comes from Signer's digest-algorithm OID.
     */
    protected final boolean verifyECDSA(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte[] Digest) {
        boolean result = false;
        TElECDSAPublicKeyCrypto Crypto = null;
        TElECKeyMaterial KeyMaterial = null;
        try {
            Crypto = new TElECDSAPublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setInputIsHash(true);
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(Signer.getDigestAlgorithm(), false));
                    result =
                            Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0,
                                    Signer.getEncryptedDigest(), 0, Signer.getEncryptedDigest() != null ? Signer.
                                            getEncryptedDigest().length : 0).fpcOrdinal() == 0;
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElECKeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElECDSAPublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            // a failure before verification leaves the result false
        }
        return result;
    }

    /**
     * Same flow as verifyECDSA, with a GOST2001 engine and key material that are both created
     * through FCryptoProviderManager.
     */
    protected final boolean verifyGOST2001(TElX509Certificate Certificate, TElPKCS7Signer Signer, byte[] Digest) {
        boolean result = false;
        TElGOST2001PublicKeyCrypto Crypto = null;
        TElGOST2001KeyMaterial KeyMaterial = null;
        try {
            Crypto =
                    new TElGOST2001PublicKeyCrypto(Signer.getDigestEncryptionAlgorithm(), FCryptoProviderManager, null);
            try {
                KeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, null);
                try {
                    KeyMaterial.assign(Certificate.getKeyMaterial());
                    Crypto.setInputIsHash(true);
                    Crypto.setKeyMaterial(KeyMaterial);
                    Crypto.setHashAlgorithm(SBConstants.getAlgorithmByOID(Signer.getDigestAlgorithm(), false));
                    result =
                            Crypto.verifyDetached(Digest, 0, Digest != null ? Digest.length : 0,
                                    Signer.getEncryptedDigest(), 0, Signer.getEncryptedDigest() != null ? Signer.
                                            getEncryptedDigest().length : 0).fpcOrdinal() == 0;
                } finally {
                    {
                        Object[] objectRef = new Object[1];
                        objectRef[0] = KeyMaterial;
                        SBUtils.freeAndNil(objectRef);
                        KeyMaterial = (TElGOST2001KeyMaterial) objectRef[0];
                    }

                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Crypto;
                    SBUtils.freeAndNil(objectRef);
                    Crypto = (TElGOST2001PublicKeyCrypto) objectRef[0];
                }

            }
        } catch (Throwable e) {
            // a failure before verification leaves the result false
        }
        return result;
    }

    /**
     * Computes a keyed MAC with algorithm MacAlg and Key and stores it in Mac[0]. Input is Buffer
     * from StartIndex for Size bytes when Buffer is non-empty; otherwise DataSource when given;
     * otherwise the content parts of PKCS7Data when it is a TElPKCS7AuthenticatedData. With none
     * of these the method returns false and Mac[0] is untouched. If the progress callback cancels,
     * EElMessageUserCancelledError leaves the method after HF and KM are released.
     */
    protected final boolean calculateMAC(byte[] Buffer, int StartIndex, int Size, byte[] Key, byte[][] Mac, int MacAlg, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress) {
        byte[] Buf = new byte[0];

        TElHashFunction HF = null;
        // The key material is created before the try, and the outer finally releases it on every
        // path, including the early return when the hash function cannot be created.
        TElHMACKeyMaterial KM = new TElHMACKeyMaterial(null);
        KM.setKey(Key);
        boolean result = false;
        try {
            try {
                HF = new TElHashFunction(MacAlg, KM, FCryptoProviderManager, null);
            } catch (Throwable e) {
                result = false;
                return result;
            }
            try {
                result = false;
                // The source is chosen by Buffer's length, not by Size: a non-empty Buffer is used
                // even when Size is 0.
                if ((Buffer != null ? Buffer.length : 0) == 0) {
                    if (DataSource != null) {
                        if (FireOnProgress && !doProgress(DataSource.getSize(), 0)) {
                            raiseCancelledByUserError();
                        }
                        {
                            byte[][] bufRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(bufRef, 0);
                            bufRef[0] = Buf;
                            // Streams are read in 64 KiB chunks (0x10000 bytes).
                            SBUtils.setLength(bufRef, 0x10000);
                            Buf = bufRef[0];
                        }
                        long TempLong = 0;
                        long Offset = 0;
                        // Each read starts at Offset and reports how many bytes it filled, and
                        // only that many go to the hash. For a 150000-byte source the reads return
                        // 65536, 65536 and 18928.
                        while (DataSource.getSize() > Offset) {
                            TempLong = DataSource.
                                    read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                            Offset += TempLong;
                            HF.update(Buf, 0, (int) TempLong);
                            if (FireOnProgress && !doProgress(DataSource.getSize(), Offset)) {
                                raiseCancelledByUserError();
                            }
                        }
                        {
                            byte[][] bufRef = new byte[1][];
                            system.fpc_initialize_array_dynarr(bufRef, 0);
                            bufRef[0] = Buf;
                            SBUtils.releaseArray(bufRef);
                            Buf = bufRef[0];
                        }
                        Mac[0] = SBUtils.cloneArray(HF.finish());
                        result = true;
                    } else {
                        // Any other object type gives AuthData null and leaves the result false.
                        TElPKCS7AuthenticatedData AuthData = PKCS7Data instanceof
                                TElPKCS7AuthenticatedData ? (TElPKCS7AuthenticatedData) PKCS7Data : (TElPKCS7AuthenticatedData) null;
                        if (AuthData != null) {
                            // Total is summed over all parts first so that progress covers the
                            // whole content. Offset restarts at 0 for each part while Processed
                            // keeps running: parts of 10 and 20 bytes report 0/30, then 10/30 and
                            // 30/30.
                            long Total = 0;
                            long Processed = 0;
                            for (int i = 0, stop_0 = AuthData.getContentPartCount() - 1; i <= stop_0; i++) {
                                Total+=AuthData.getContentPart(i).getSize();
                            }
                            if (FireOnProgress && !doProgress(Total, 0)) {
                                raiseCancelledByUserError();
                            }
                            {
                                byte[][] bufRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(bufRef, 0);
                                bufRef[0] = Buf;
                                SBUtils.setLength(bufRef, 0x10000);
                                Buf = bufRef[0];
                            }
                            long TempLong = 0;
                            long Offset = 0;
                            for (int i = 0, stop_1 = AuthData.getContentPartCount() - 1; i <= stop_1; i++) {
                                Offset = 0;
                                while (AuthData.getContentPart(i).getSize() > Offset) {
                                    TempLong = AuthData.getContentPart(i).
                                            read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                                    Offset += TempLong;
                                    Processed += TempLong;
                                    HF.update(Buf, 0, (int) TempLong);
                                    if (FireOnProgress && !doProgress(Total, Processed)) {
                                        raiseCancelledByUserError();
                                    }
                                }
                            }
                            {
                                byte[][] bufRef = new byte[1][];
                                system.fpc_initialize_array_dynarr(bufRef, 0);
                                bufRef[0] = Buf;
                                SBUtils.releaseArray(bufRef);
                                Buf = bufRef[0];
                            }
                            Mac[0] = SBUtils.cloneArray(HF.finish());
                            result = true;
                        }
                    }
                } else {
                    // On the buffer path, progress is reported only before and after the single
                    // update.
                    if (FireOnProgress && !doProgress(Size, 0)) {
                        raiseCancelledByUserError();
                    }
                    HF.update(Buffer, StartIndex, Size);
                    Mac[0] = SBUtils.cloneArray(HF.finish());
                    if (FireOnProgress && !doProgress(Size, Size)) {
                        raiseCancelledByUserError();
                    }
                    result = true;
                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = HF;
                    SBUtils.freeAndNil(objectRef);
                    HF = (TElHashFunction) objectRef[0];
                }

            }
            return result;
        } finally {
            {
                Object[] objectRef = new Object[1];
                objectRef[0] = KM;
                SBUtils.freeAndNil(objectRef);
                KM = (TElHMACKeyMaterial) objectRef[0];
            }

        }
    }

    /**
     * Feeds the same chunk to each TElHashFunction in HashFunctions in list order; any other item
     * type makes the cast throw.
     */
    public static final void updateDigests(ArrayList HashFunctions, byte[] Chunk, int ChunkStartIndex, int ChunkSize) {
        for (int i = 0, stop_0 = HashFunctions.getCount() - 1; i <= stop_0; i++) {
            ((TElHashFunction) HashFunctions.getItem(i)).update(Chunk, ChunkStartIndex, ChunkSize);
        }
    }

    /**
     * Runs every hash function in HashFunctions over one input and replaces the contents of
     * Digests with their results, so Digests item i belongs to HashFunctions item i. Input is
     * Buffer from StartIndex for Size bytes when Size is positive. Otherwise it is DataSource, or
     * else the content parts of PKCS7Data when it is TElPKCS7SignedData or
     * TElPKCS7AuthenticatedData. If none applies, no data is fed, yet every function is still
     * finished and its result added. Chunks are 32 KiB, and the buffer is released even when
     * cancellation throws.
     */
    protected final void calculateDigests(byte[] Buffer, int StartIndex, int Size, ArrayList HashFunctions, TElByteArrayList Digests, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress) {
        byte[] Buf = new byte[0];
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, 0x8000);
            Buf = bufRef[0];
        }
        try {
            // Unlike calculateMAC, the source is chosen by Size, so a zero or negative Size
            // ignores Buffer.
            if (Size <= 0) {
                if (DataSource == null) {
                    if (PKCS7Data instanceof TElPKCS7SignedData) {
                        TElPKCS7SignedData SignedData = (TElPKCS7SignedData) PKCS7Data;
                        long Total = 0;
                        long Processed = 0;
                        // Total is summed first so that progress spans all parts; Offset restarts
                        // for each part, while Processed does not.
                        for (int i = 0, stop_0 = SignedData.getContentPartCount() - 1; i <= stop_0; i++) {
                            Total+=SignedData.getContentPart(i).getSize();
                        }
                        if (FireOnProgress && !doProgress(Total, 0)) {
                            raiseCancelledByUserError();
                        }
                        long TempLong = 0;
                        long Offset = 0;
                        for (int i = 0, stop_1 = SignedData.getContentPartCount() - 1; i <= stop_1; i++) {
                            Offset = 0;
                            while (SignedData.getContentPart(i).getSize() > Offset) {
                                TempLong = SignedData.getContentPart(i).
                                        read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                                Offset += TempLong;
                                Processed += TempLong;
                                updateDigests(HashFunctions, Buf, 0, (int) TempLong);
                                if (FireOnProgress && !doProgress(Total, Processed)) {
                                    raiseCancelledByUserError();
                                }
                            }
                        }
                    } else if (PKCS7Data instanceof TElPKCS7AuthenticatedData) {
                        TElPKCS7AuthenticatedData AuthData = (TElPKCS7AuthenticatedData) PKCS7Data;
                        long Total = 0;
                        long Processed = 0;
                        for (int i = 0, stop_2 = AuthData.getContentPartCount() - 1; i <= stop_2; i++) {
                            Total+=AuthData.getContentPart(i).getSize();
                        }
                        if (FireOnProgress && !doProgress(Total, 0)) {
                            raiseCancelledByUserError();
                        }
                        long TempLong = 0;
                        long Offset = 0;
                        for (int i = 0, stop_3 = AuthData.getContentPartCount() - 1; i <= stop_3; i++) {
                            Offset = 0;
                            while (AuthData.getContentPart(i).getSize() > Offset) {
                                TempLong = AuthData.getContentPart(i).
                                        read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                                Offset += TempLong;
                                Processed += TempLong;
                                updateDigests(HashFunctions, Buf, 0, (int) TempLong);
                                if (FireOnProgress && !doProgress(Total, Processed)) {
                                    raiseCancelledByUserError();
                                }
                            }
                        }
                    }
                } else {
                    if (FireOnProgress && !doProgress(DataSource.getSize(), 0)) {
                        raiseCancelledByUserError();
                    }
                    long TempLong = 0;
                    long Offset = 0;
                    while (DataSource.getSize() > Offset) {
                        TempLong = DataSource.
                                read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                        Offset += TempLong;
                        updateDigests(HashFunctions, Buf, 0, (int) TempLong);
                        if (FireOnProgress && !doProgress(DataSource.getSize(), Offset)) {
                            raiseCancelledByUserError();
                        }
                    }
                }
            } else {
                if (FireOnProgress && !doProgress(Size, 0)) {
                    raiseCancelledByUserError();
                }
                updateDigests(HashFunctions, Buffer, StartIndex, Size);
                if (FireOnProgress && !doProgress(Size, Size)) {
                    raiseCancelledByUserError();
                }
            }
            // Digests is cleared only after all data has been fed, so a cancellation leaves its
            // earlier contents in place.
            Digests.clear();
            for (int i = 0, stop_4 = HashFunctions.getCount() - 1; i <= stop_4; i++) {
                Digests.add(((TElHashFunction) HashFunctions.getItem(i)).finish());
            }
        } finally {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buf;
                SBUtils.releaseArray(bufRef);
                Buf = bufRef[0];
            }
        }
    }

    /**
     * Single-algorithm wrapper over calculateDigests that builds one hash function for Alg and
     * returns its digest. A user cancellation is rethrown; any other Exception is recorded in
     * FErrorInfo and gives an empty array. If calculateDigests adds nothing, the result stays the
     * zero-length array it started with.
     */
    protected final byte[] calculateDigest(byte[] Buffer, int StartIndex, int Size, int Alg, TObject PKCS7Data, TElASN1DataSource DataSource, boolean FireOnProgress)
            throws EElMessageUserCancelledError {
        byte[] result = new byte[0];

        ArrayList FuncList = null;
        TElByteArrayList Digests = null;

        try {
            FuncList = new ArrayList();
            Digests = new TElByteArrayList();

            // Func is freed in its own finally, before the outer finally frees FuncList and
            // Digests.
            TElHashFunction Func = new TElHashFunction(Alg, (TElCPParameters) null, FCryptoProviderManager, (TElCustomCryptoProvider) null);
            try {
                FuncList.add_2(Func);
                calculateDigests(Buffer, StartIndex, Size, FuncList, Digests, PKCS7Data, DataSource, FireOnProgress);
                if (Digests.getCount() > 0) {
                    result = SBUtils.cloneArray(Digests.getItem(0));
                }
            } finally {
                {
                    Object[] objectRef = new Object[1];
                    objectRef[0] = Func;
                    SBUtils.freeAndNil(objectRef);
                    Func = (TElHashFunction) objectRef[0];
                }

            }
        } catch (Exception E) {
            // Cancellation must reach the caller, so it is rethrown before any error text is
            // recorded.
            if (E instanceof EElMessageUserCancelledError) throw (EElMessageUserCancelledError) E;
            FErrorInfo = E.getMessage();
            result = SBUtils.emptyArray();

        } finally {
            {
                Object[] objectRef = new Object[1];
                objectRef[0] = FuncList;
                SBUtils.freeAndNil(objectRef);
                FuncList = (ArrayList) objectRef[0];
            }
            {
                Object[] objectRef = new Object[1];
                objectRef[0] = Digests;
                SBUtils.freeAndNil(objectRef);
                Digests = (TElByteArrayList) objectRef[0];
            }

        }
        return result;
    }

    /**
     * Returns true to go on and false when the handler sets Cancel. With no handler assigned,
     * Cancel stays false and the result is true.
     */
    protected final boolean doProgress(long Total, long Current) {
        boolean Cancel = false;
        if (FOnProgress.method.code != null) {
            Cancel = FOnProgress.invoke(this, Total, Current);
        }
        boolean result;
        if (!Cancel) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * sneakyThrow throws the checked EElMessageUserCancelledError itself, so the outer throw is
     * never reached, and callers need not declare the exception.
     */
    protected final void raiseCancelledByUserError() {
        throw sneakyThrow(new EElMessageUserCancelledError("Cancelled by user"));
    }

    /**
     * The inverse of doProgress, for handlers whose boolean means cancel: it returns true when the
     * progress callback asked to stop. For example, a callback that sets Cancel makes doProgress
     * return false, and this method true.
     */
    protected final boolean handleProgress(TObject Sender, long Total, long Current) {
        boolean result;
        if (!doProgress(Total, Current)) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    /**
     * The manager is read each time an engine or hash function is created, so the change applies
     * from the next operation on.
     */
    public final void setCryptoProviderManager(TElCustomCryptoProviderManager Value) {
        FCryptoProviderManager = Value;
    }

    public boolean getAlignEncryptedKey() {
        return FAlignEncryptedKey;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager() {
        return FCryptoProviderManager;
    }

    public String getErrorInfo() {
        return FErrorInfo;
    }

    /**
     * Returns a new TSBProgressEvent filled from the field by fpcDeepCopy, not the field itself.
     */
    public TSBProgressEvent getOnProgress() {
        TSBProgressEvent result = new TSBProgressEvent();
        FOnProgress.fpcDeepCopy(result);
        return result;
    }

    public void setAlignEncryptedKey(boolean value) {
        FAlignEncryptedKey = value;
    }

    /**
     * Copies value into the existing FOnProgress object instead of storing the reference; value
     * must not be null.
     */
    public void setOnProgress(TSBProgressEvent value) {
        value.fpcDeepCopy(FOnProgress);
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // Generics are erased, so the cast to T does nothing at run time and the original checked
        // exception is thrown unchanged.
        throw (T) thrown;
    }

    static {
        // Runs when the class is loaded; the helper it calls has an empty body.
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
