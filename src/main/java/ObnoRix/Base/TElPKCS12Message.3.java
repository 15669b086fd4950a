package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Collects the contents of PKCS#12 bags: private keys with their algorithm OIDs and parameters,
 * certificates into FCertificates and CRLs into FCRLs. Each process method returns 0 on success or
 * a nonzero error code.
 */
public class TElPKCS12Message extends TObject 
{
    String FPassword;

    /**
     * The three private-key lists run in parallel, so entry i of each belongs to the same key. The
     * bag handlers append to all three together, and only on success.
     */
    ArrayList FPrivateKeys;

    ArrayList FPrivateKeyParams;

    ArrayList FPrivateKeyAlgorithms;

    TElMemoryCertStorage FCertificates;

    TElMemoryCRLStorage FCRLs;

    /**
     * Consulted only when FPassword is null or empty. It then adds a second key-derivation attempt
     * for shrouded key bags.
     */
    boolean FUseEmptyPasswordWorkaround;

    TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Re-encodes an unencrypted key bag and parses it as a PrivateKeyInfo. On success the key,
     * parameters and algorithm are appended to the three lists. Returns processPrivateKeyInfo's
     * code.
     */
    protected final int processKeyBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Data, Alg, Key, Pars;
        int Size;
        Data = new byte[0];
        Alg = new byte[0];
        Key = new byte[0];
        Pars = new byte[0];
        Size = (int)(0);
        try
        {
            // first pass queries the encoded size, second pass fills the buffer
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            int[] sizeRef = new int[]{Size};
            Tag.saveToBuffer(dataRef,sizeRef);
            Data = dataRef[0];
            Size = sizeRef[0];
            byte[][] dataRef1 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef1,0);
            dataRef1[0] = Data;
            SBUtils.setLength(dataRef1, Size);
            Data = dataRef1[0];
            byte[][] dataRef2 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef2,0);
            dataRef2[0] = Data;
            int[] sizeRef2 = new int[]{Size};
            Tag.saveToBuffer(dataRef2,sizeRef2);
            Data = dataRef2[0];
            Size = sizeRef2[0];
            byte[][] dataRef3 = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef3,0);
            dataRef3[0] = Data;
            // Trims Data to the size the second save reported.
            SBUtils.setLength(dataRef3, Size);
            Data = dataRef3[0];
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            result = processPrivateKeyInfo(Data, algRef, keyRef, parsRef);
            Alg = algRef[0];
            Key = keyRef[0];
            Pars = parsRef[0];
            // A failed bag appends nothing, which keeps the three lists the same length.
            if (result == 0)
            {
                FPrivateKeys.add( Key);
                FPrivateKeyParams.add( Pars);
                FPrivateKeyAlgorithms.add( Alg);
            }
        }
        finally
        {
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            SBUtils.releaseArray(dataRef);
            Data = dataRef[0];
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            SBUtils.releaseArray(algRef);
            Alg = algRef[0];
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            SBUtils.releaseArray(keyRef);
            Key = keyRef[0];
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            SBUtils.releaseArray(parsRef);
            Pars = parsRef[0];
        }
        return result;
    }


    /**
     * Decrypts a shrouded key bag with a key and IV derived from FPassword, the salt and the
     * iteration count. The plaintext is then parsed as a PrivateKeyInfo and appended the same way
     * processKeyBag does.
     */
    protected final int processShroudedKeyBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Alg, Params, Key, Salt, IV, Data, Pars;
        boolean[] UseWorkaround;
        int Sz, KeyLen, IVLen;
        TElASN1CustomTag ACTag = null;
        Alg = new byte[0];
        Key = new byte[0];
        Params = new byte[0];
        Salt = new byte[0];
        IV = new byte[0];
        Pars = new byte[0];
        Data = new byte[0];
        UseWorkaround = new boolean[0];
        Sz = KeyLen = IVLen = 0;
        try
        {
            // 7946 covers any structural mismatch. Later checks replace it with 7947 for an
            // unknown PBE OID, 7948 for unknown key/IV lengths or an unsupported cipher, and 7955
            // when no attempt decrypts.
            result = 7946;
            // Expects a SEQUENCE (0x30) of two fields: an AlgorithmIdentifier and the encrypted
            // key as a primitive OCTET STRING.
            if (!(((byte)Tag.getTagId() ) == ((byte)48) && Tag.getCount()  == 2 ))
            {
                return result;
            }
            ACTag = Tag.getField( 0);
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            byte[][] paramsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(paramsRef,0);
            paramsRef[0] = Params;
            int algIdResult = SBPKCS7Utils.processAlgorithmIdentifier(ACTag, algRef, paramsRef, false);
            Alg = algRef[0];
            Params = paramsRef[0];
            if (algIdResult != 0)
            {
                return result;
            }
            int AlgId = SBConstants.getPBEAlgorithmByOID(Alg);
            if (AlgId == 32767)
            {
                result = 7947;
                return result;
            }
            int[] keyLenRef = new int[]{KeyLen};
            int[] ivLenRef = new int[]{IVLen};
            boolean lengthsKnown = getKeyAndIVLengths(AlgId, keyLenRef, ivLenRef);
            KeyLen = keyLenRef[0];
            IVLen = ivLenRef[0];
            if (!lengthsKnown)
            {
                result = 7948;
                return result;
            }
            // The encrypted-data field is checked only after the algorithm lookup. An unknown
            // algorithm is therefore reported as 7947 or 7948 even when this field is malformed.
            if (Tag.getField(1).getIsConstrained() || (((byte)Tag.getField(1).getTagId() ) != ((byte)4)))
            {
                return result;
            }
            TElASN1ConstrainedTag ParamsTag = TElASN1ConstrainedTag.createInstance();
            try
            {
                if (!ParamsTag.loadFromBuffer(Params))
                {
                    return result;
                }
                // The PBE parameters must wrap a single SEQUENCE of exactly two primitives: an
                // OCTET STRING salt followed by an INTEGER iteration count.
                if (!(ParamsTag.getCount()  == 1) || !ParamsTag.getField( 0).getIsConstrained() || (((byte)ParamsTag.getField( 0).getTagId()) != ((byte)SBASN1Tree.SB_ASN1_SEQUENCE)) || !(((TElASN1ConstrainedTag)ParamsTag.getField(0)).getCount()  == 2 ))
                {
                    return result;
                }
                if (((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0).getIsConstrained() || (((byte)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_OCTETSTRING)))
                {
                    return result;
                }
                if (((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1).getIsConstrained() || (((byte)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_INTEGER)))
                {
                    return result;
                }
                Salt = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 0)).getContent();
                int Iterations = SBPKCS12.bufToInt(((TElASN1SimpleTag)((TElASN1ConstrainedTag)ParamsTag.getField(0)).getField( 1)).getContent());
                {
                    // with an empty password and the workaround enabled, both key derivation variants are tried
                    if ((((FPassword == null) ? 0 : FPassword.length()) != 0) || !FUseEmptyPasswordWorkaround)
                    {
                        boolean[][] useWaRef = new boolean[1][];
                        system.fpc_initialize_array_dynarr(useWaRef,0);
                        useWaRef[0] = UseWorkaround;
                        SBUtils.setLength(useWaRef, 1);
                        UseWorkaround = useWaRef[0];
                        UseWorkaround[0] = false;
                    }
                    else
                    {
                        boolean[][] useWaRef = new boolean[1][];
                        system.fpc_initialize_array_dynarr(useWaRef,0);
                        useWaRef[0] = UseWorkaround;
                        SBUtils.setLength(useWaRef, 2);
                        UseWorkaround = useWaRef[0];
                        UseWorkaround[0] = false;
                        UseWorkaround[1] = true;
                    }
                    result = 7955;
                    // Each pass derives a fresh key and IV and retries decryption. The first pass
                    // that decrypts stops the loop; if every pass fails, result stays 7955. When
                    // two passes exist, the plain derivation is always tried before the workaround
                    // one.
                    for (int attempt = 0, lastAttempt = - 1 + (UseWorkaround !=null ? UseWorkaround.length : 0); attempt <= lastAttempt; attempt++)
                    {
                        // PKCS#12 key derivation: diversifier 1 yields the key, 2 the IV
                        Key = deriveKeyFromPassword(FPassword, Salt, (byte)1, 28929, Iterations, KeyLen, UseWorkaround[attempt]);
                        IV = deriveKeyFromPassword(FPassword, Salt, (byte)2, 28929, Iterations, IVLen, UseWorkaround[attempt]);
                        // A null content counts as a zero-length ciphertext.
                        if (((TElASN1SimpleTag)Tag.getField(1)).getContent() != null)
                        {
                            Sz = ((TElASN1SimpleTag)Tag.getField(1)).getContent().length;
                        }
                        else
                        {
                            Sz = 0;
                        }
                        byte[][] dataRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef,0);
                        dataRef[0] = Data;
                        // Data is sized to the ciphertext length before each attempt. The decrypt
                        // call reports its output length back through szRef, and that length can
                        // differ from the input.
                        SBUtils.setLength(dataRef, Sz);
                        Data = dataRef[0];
                        byte[][] dataRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef2,0);
                        dataRef2[0] = Data;
                        int[] szRef = new int[]{Sz};
                        boolean decrypted;
                        // An AlgId below 29185 or past the last case returns 7948 at once, leaving
                        // the loop without trying the remaining derivation variant.
                        if (AlgId >= 29185)
                        {
                            switch (AlgId - 29185)
                            {
                                // Offsets from 29185: 0 and 1 decrypt with RC4, which takes no IV;
                                // 2 uses 3DES; 3 and 4 use RC2.
                                case 0:
                                case 1:
                                    decrypted = decryptRC4(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key);
                                    break;
                                case 2:
                                    decrypted = decrypt3DES(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key, IV);
                                    break;
                                case 3:
                                case 4:
                                    decrypted = decryptRC2(((TElASN1SimpleTag)Tag.getField(1)).getContent(), dataRef2, szRef, Key, IV);
                                    break;
                                default:
                                    result = 7948;
                                    return result;
                            }
                        }
                        else
                        {
                            result = 7948;
                            return result;
                        }
                        Data = dataRef2[0];
                        Sz = szRef[0];
                        if (decrypted)
                        {
                            result = 0;
                            break;
                        }
                    }
                    if (result == 0)
                    {
                        byte[][] dataRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(dataRef,0);
                        dataRef[0] = Data;
                        // Cuts the buffer to the length reported by the successful decrypt, so
                        // only those bytes reach processPrivateKeyInfo.
                        SBUtils.setLength(dataRef, Sz);
                        Data = dataRef[0];
                        byte[][] algRef2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(algRef2,0);
                        algRef2[0] = Alg;
                        byte[][] keyRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(keyRef,0);
                        keyRef[0] = Key;
                        byte[][] parsRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(parsRef,0);
                        parsRef[0] = Pars;
                        result = processPrivateKeyInfo(Data, algRef2, keyRef, parsRef);
                        Alg = algRef2[0];
                        Key = keyRef[0];
                        Pars = parsRef[0];
                        if (result == 0)
                        {
                            FPrivateKeys.add( Key);
                            FPrivateKeyParams.add( Pars);
                            FPrivateKeyAlgorithms.add( Alg);
                        }
                    }
                }
            }
            finally
            {
                // ParamsTag is freed on every path, including the early returns above.
                Object[] tempObjectArray = new Object[1];
                tempObjectArray[0] = ParamsTag;
                SBUtils.freeAndNil(tempObjectArray);
                ParamsTag = (TElASN1ConstrainedTag)tempObjectArray[0];
            }
            return result;
        }
        finally
        {
            byte[][] algRef = new byte[1][];
            system.fpc_initialize_array_dynarr(algRef,0);
            algRef[0] = Alg;
            SBUtils.releaseArray(algRef);
            Alg = algRef[0];
            byte[][] keyRef = new byte[1][];
            system.fpc_initialize_array_dynarr(keyRef,0);
            keyRef[0] = Key;
            SBUtils.releaseArray(keyRef);
            Key = keyRef[0];
            byte[][] paramsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(paramsRef,0);
            paramsRef[0] = Params;
            SBUtils.releaseArray(paramsRef);
            Params = paramsRef[0];
            byte[][] saltRef = new byte[1][];
            system.fpc_initialize_array_dynarr(saltRef,0);
            saltRef[0] = Salt;
            SBUtils.releaseArray(saltRef);
            Salt = saltRef[0];
            byte[][] ivRef = new byte[1][];
            system.fpc_initialize_array_dynarr(ivRef,0);
            ivRef[0] = IV;
            SBUtils.releaseArray(ivRef);
            IV = ivRef[0];
            byte[][] parsRef = new byte[1][];
            system.fpc_initialize_array_dynarr(parsRef,0);
            parsRef[0] = Pars;
            SBUtils.releaseArray(parsRef);
            Pars = parsRef[0];
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef,0);
            dataRef[0] = Data;
            SBUtils.releaseArray(dataRef);
            Data = dataRef[0];
            boolean[][] useWaRef = new boolean[1][];
            system.fpc_initialize_array_dynarr(useWaRef,0);
            useWaRef[0] = UseWorkaround;
            SBUtils.releaseArray(useWaRef);
            UseWorkaround = useWaRef[0];
        }
    }


    /**
     * Accepts SEQUENCE { OID, [0] { OCTET STRING } } where the OID is the X.509 certificate type.
     * Any other shape returns 7950, and a different OID returns 7951.
     */
    protected final int processCertBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        TElX509Certificate Cert = null;
        result = 7950;
        do 
        {
            if (!(((byte)Tag.getTagId() ) == ((byte)48) && Tag.getCount()  == 2 ))
            {
                break;
            }
            if (Tag.getField( 0).getIsConstrained() || (((byte)Tag.getField( 0).getTagId() ) != ((byte)6)))
            {
                break;
            }
            // 160 is 0xA0, the constructed context tag [0]. Casting both sides to byte makes the
            // comparison hold despite Java's signed bytes.
            if (!Tag.getField( 1).getIsConstrained() || (((byte)Tag.getField( 1).getTagId() ) != ((byte)160)))
            {
                break;
            }
            if (!SBUtils.compareContent( ((TElASN1SimpleTag)Tag.getField(0)).getContent(), TByteArrayConst.assign_2(SBPKCS12.SB_OID_CERT_TYPE_X509)))
            {
                result = 7951;
                break;
            }
            if (((TElASN1ConstrainedTag)Tag.getField(1)).getCount()  == 1)
            {
                if (!((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained() && (((byte)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getTagId() ) == ((byte)4)))
                {
                    Cert = new TElX509Certificate(null);
                    Cert.setCryptoProviderManager(FCryptoProviderManager  );
                    Cert.loadFromBuffer( ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0)).getContent());
                    // Cert is freed immediately after being added, so whatever the storage keeps
                    // must not depend on this instance.
                    FCertificates.add(Cert, true);
                    Object[] tempObjectArray = new Object[1];
                    tempObjectArray[0] = Cert;
                    SBUtils.freeAndNil(tempObjectArray);
                    Cert = (TElX509Certificate)tempObjectArray[0];
                    result = 0;
                    break;
                }
                break;
            }
            break;
        } while (true);
        return result;
    }


    /**
     * Same bag shape as processCertBag but with the X.509 CRL type OID. A bad shape returns 7957,
     * and a different OID returns 7958.
     */
    protected final int processCRLBag(TElASN1ConstrainedTag Tag)
    {
        int result;
        byte[] Buf;
        TElCertificateRevocationList Crl = null;
        result = 7957;
        do 
        {
            if (!Tag.checkType((byte)48, true) || !(  Tag.getCount() == 2 ))
                break;

            if (Tag.getField(0).getIsConstrained() || (((byte)Tag.getField(0).getTagId() ) != ((byte)6)))
                break;

            if (!Tag.getField(1).getIsConstrained() || (((byte)Tag.getField(1).getTagId() ) != ((byte)160)))
                break;

            if (!SBUtils.compareContent(((TElASN1SimpleTag)Tag.getField(0)).getContent(), TByteArrayConst.assign_2(SBPKCS12.SB_OID_CRL_TYPE_X509)))
            {
                result = 7958;
                break;
            }
            if (((TElASN1ConstrainedTag)Tag.getField(1)).getCount() != 1 || ((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getIsConstrained()
                    || (((byte)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0).getTagId()) != ((byte)4)))
                break;

            Buf = ((TElASN1SimpleTag)((TElASN1ConstrainedTag)Tag.getField(1)).getField(0)).getContent();
            Crl = new TElCertificateRevocationList(null);
            try
            {
                // A CRL that fails to load is not added, yet the method still returns 0 once the
                // bag's shape is valid.
                if (Crl.loadFromBuffer(Buf) == 0)
                    FCRLs.add(Crl);
            }
            finally
            {
                Object[] tmpObject = new Object[1];
                tmpObject[0] = Crl;
                SBUtils.freeAndNil(tmpObject);
                Crl = (TElCertificateRevocationList) (tmpObject[0]);
            }
            result = 0;
            break;
        } while (true);
        return result;
    }


    /**
     * Parses a PKCS#8 PrivateKeyInfo: SEQUENCE { version 0, AlgorithmIdentifier, OCTET STRING key,
     * optional attributes }. A fourth field is accepted but not read. The outputs are complete
     * only on a 0 result, and Algorithm[0] may already be overwritten when a later check fails.
     */
    protected final int processPrivateKeyInfo(byte[] Buffer, byte[][] Algorithm, byte[][] PrivateKey, byte[][] PrivateKeyParams)
    {
        int result;
        TElASN1CustomTag ACTag = null;
        byte[] Params;
        TElASN1ConstrainedTag CTag = null;
        result = 7952;
        Params = new byte[0];
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        boolean err = false;
        try
        {
            do 
            {
                // Bytes that don't parse as ASN.1 give 7955. Structural faults give 7952 or the
                // algorithm identifier's own code.
                if (!Tag.loadFromBuffer( Buffer))
                {
                    result = 7955;
                    err = true;
                    break;
                }    
                if (!(Tag.getCount()  == 1 && Tag.getField( 0).getIsConstrained() && (((byte)Tag.getField( 0).getTagId()) == ((byte)SBASN1Tree.SB_ASN1_SEQUENCE))))
                {
                    err = true;
                    break;
                }

                CTag = (TElASN1ConstrainedTag)Tag.getField(0);
                if (!(CTag.getCount()  >= 3 && CTag.getCount()  <= 4))
                {
                    err = true;
                    break;
                }

                if (CTag.getField( 0).getIsConstrained() || (((byte)CTag.getField( 0).getTagId() ) != ((byte)SBASN1Tree.SB_ASN1_INTEGER)))
                {
                    err = true;
                    break;
                }

                // only version 0 is accepted
                if (!SBUtils.compareContent( ((TElASN1SimpleTag)CTag.getField(0)).getContent(), SBUtils.getByteArrayFromByte( (byte)0)))
                {
                    err = true;
                    break; 
                }
                ACTag = (TElASN1CustomTag)CTag.getField(1);
                byte[][] algorithmRef = new byte[1][];
                system.fpc_initialize_array_dynarr(algorithmRef,0);
                algorithmRef[0] = Algorithm[0];
                byte[][] paramsRef = new byte[1][];
                system.fpc_initialize_array_dynarr(paramsRef,0);
                paramsRef[0] = Params;
                result = SBPKCS7Utils.processAlgorithmIdentifier(ACTag, algorithmRef, paramsRef, false);
                Algorithm[0] = algorithmRef[0];
                Params = paramsRef[0];
                if (result != 0)    
                {
                    err = true;
                    break;
                }
                if (CTag.getField( 2).getIsConstrained() || (((byte)CTag.getField( 2).getTagId() ) != ((byte)4)))
                {
                    result = 7952;
                    err = true;
                    break;
                }    
                PrivateKey[0] = ((TElASN1SimpleTag)CTag.getField(2)).getContent();
                // Params is cloned, while PrivateKey takes the tag content as returned.
                PrivateKeyParams[0] = SBUtils.cloneArray(Params);
                break;
            } while (true);
        }
        finally
        {
            Object[] tmpObject = new Object[1];
            tmpObject[0] = Tag;
            SBUtils.freeAndNil(tmpObject);
            Tag = (TElASN1ConstrainedTag)tmpObject[0];
        }
        if (!err)
            return 0;

        return result;
    }

}
