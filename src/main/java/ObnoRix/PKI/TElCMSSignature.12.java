package ObnoRix.PKI;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCryptoProviderManagerError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElDSAPublicKeyCrypto;
import ObnoRix.Base.TElECDSAPublicKeyCrypto;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElPKCS7Signer;
import ObnoRix.Base.TElRSAKeyMaterial;
import ObnoRix.Base.TElRSAPublicKeyCrypto;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

// 
//  TElCMSSignature class encapsulates PKCS7 signature calculated over some data 
// 
public class TElCMSSignature extends TObject {
    protected TElPKCS7Signer FPKCS7Signer;

    protected byte[] FContentType;

    protected byte[] FContentIdentifier;

    protected boolean FAuthenticodeMode;

    public final boolean getSignedAttributesPresent() {
        boolean result;
        if (FPKCS7Signer.getAuthenticatedAttributes().getCount() <= 0) {
            result = false;
        } else {
            result = true;
        }
        return result;
    }

    public final void setContentType(byte[] V) {
        // A copy is stored, so later changes to the caller's array do not affect this signature.
        FContentType = SBUtils.cloneArray(V);
    }

    public final void setContentIdentifier(byte[] V) {
        FContentIdentifier = SBUtils.cloneArray(V);
    }

    public final byte[] getContent() {
        return FPKCS7Signer.getContent();
    }

    public final int getDigestAlgorithm() {
        int result;
        result = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
        // 32767 is treated as no match: the OID is then tried as a signature algorithm OID and
        // mapped to its hash algorithm.
        if (result == 32767) {
            result = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (result != 32767) {
                result = SBConstants.getHashAlgorithmBySigAlgorithm(result);
            }
        }
        return result;
    }

    public final byte[] getEncryptedDigest() {
        return FPKCS7Signer.getEncryptedDigest();
    }

    public final void setDigestAlgorithm(int Value) {
        FPKCS7Signer.setDigestAlgorithm(SBConstants.getOIDByHashAlgorithm(Value));
    }

    public final int getSignatureAlgorithm() {
        return SBConstants.getAlgorithmByOID(FPKCS7Signer.getDigestEncryptionAlgorithm(),
                false);
    }

    protected final byte[] calculateDigest(byte[] AlgID, byte[] Data)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
            EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError {
        byte[] result;
        TElHashFunction HashFunc;
        int Alg;

        result = new byte[0];
        // Progress is reported before and after hashing; a false result from either call aborts
        // with the cancellation exception. Null data is hashed as empty.
        if (!doProgress(Data != null ? Data.length : 0, 0)) {
            raiseCancelledByUserException();
        }

        Alg = SBConstants.getHashAlgorithmByOID(AlgID);
        if (Alg == 32767) {
            Alg = SBConstants.getSigAlgorithmByOID(AlgID);
            if (Alg != 32767) {
                Alg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
            }
        }

        if (Alg == 32767) {
            HashFunc = new TElHashFunction(AlgID, (TElCustomCryptoProvider) null);
        } else {
            HashFunc = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
        }
        try {
            HashFunc.update(Data, 0, Data != null ? Data.length : 0);
            result = HashFunc.finish();
        } finally {
            Object[] os = {HashFunc};
            SBUtils.freeAndNil(os);
        }

        if (!doProgress(Data != null ? Data.length : 0, Data != null ? Data.length : 0)) {
            raiseCancelledByUserException();
        }

        return result;
    }

    protected final byte[] calculateDigest(TElCMSContent Data)
            throws EElBuiltInCryptoProviderError, EElCryptoProviderManagerError,
            EElJCECryptoProviderError, EElCMSError, EElPKCS11CryptoProviderError {
        byte[] result;
        int Alg;
        TElHashFunction HashFunc;
        long Offset;
        int Read;
        int Index;
        short TmpData1, TmpData2;
        byte[] Buf;
        boolean FirstPortion;

        Buf = new byte[0];
        result = new byte[0];
        // When the content already is the hash, its bytes are returned as the digest without
        // hashing or progress callbacks.
        if (!Data.getContentIsHash()) {
            Alg = SBConstants.getHashAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
            if (Alg == 32767) {
                Alg = SBConstants.getSigAlgorithmByOID(FPKCS7Signer.getDigestAlgorithm());
                if (Alg != 32767) {
                    Alg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
                }
            }

            // A precomputed hash for the same algorithm short-circuits the read. A copy is
            // returned, so callers cannot alter the stored value.
            for (Index = 0; Index <= Data.getKnownHashCount() - 1; ++Index) {
                if (Data.getKnownHashes(Index).getHashAlgorithm() == Alg) {
                    result = SBUtils.cloneArray(Data.getKnownHashes(Index).getHashValue());
                    return result;
                }
            }

            byte[][] bs = new byte[1][];
            system.fpc_initialize_array_dynarr(bs, 0);
            bs[0] = Buf;
            // Content is streamed through a 64 KiB buffer, which is released in the outer finally
            // even when the read throws or is cancelled.
            SBUtils.setLength(bs, 65536);
            Buf = bs[0];
            try {
                if (!doProgress(Data.getSize(), 0)) {
                    raiseCancelledByUserException();
                }

                // An OID with no known constant is passed to the hash function as the OID itself.
                if (Alg == 32767) {
                    HashFunc = new TElHashFunction((byte[]) FPKCS7Signer.getDigestAlgorithm(),
                            (TElCustomCryptoProvider) null);
                } else {
                    HashFunc = new TElHashFunction(Alg, (TElCustomCryptoProvider) null);
                }
                try {
                    Offset = 0;
                    FirstPortion = false;
                    readLoop: {
                        do {
                            if (Data.getSize() > Offset) {
                                Read = Data.read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                                // In Authenticode mode only the first chunk read has its outer tag
                                // and length header skipped; FirstPortion is set afterwards even
                                // when nothing was skipped, so later chunks are hashed whole.
                                if (!FAuthenticodeMode || FirstPortion) {
                                    HashFunc.update(Buf, 0, Read);
                                } else {
                                    // In Authenticode mode the outer tag and length header of the content is not hashed
                                    Index = 0;
                                    if (Read >= 2) {
                                        // Buf[1] is the first length byte. A value up to 128 gives
                                        // a 2-byte header. Above 128, the low bits count the
                                        // length bytes that follow. For example, 30 82 01 00 gives
                                        // TmpData2 = 2 and Index = 4.
                                        TmpData1 = (short) (Buf[1] & 0xFF & 0xFF);
                                        if (TmpData1 <= 128) {
                                            Index = 2;
                                        } else {
                                            TmpData2 = (short) (TmpData1 - 128 & 0xFF);
                                            // More than 4 length bytes leaves Index at 0, so the
                                            // whole chunk is hashed. A chunk shorter than 2 bytes
                                            // is also hashed whole.
                                            if (TmpData2 <= 4) {
                                                Index = TmpData2 + 2;
                                            }
                                        }
                                    }

                                    if (Read > Index) {
                                        HashFunc.update(Buf, Index, Read - Index);
                                    }

                                    FirstPortion = true;
                                }
                                Offset += Read;
                                if (!doProgress(Data.getSize(), Offset)) {
                                    raiseCancelledByUserException();
                                }
                            } else {
                                result = HashFunc.finish();
                                break readLoop;
                            }
                        } while (Read != 0);
                        throw new EElCMSError("Unexpected end of data");
                    }
                } finally {
                    Object[] os = {HashFunc};
                    SBUtils.freeAndNil(os);
                }

                if (!doProgress(Data.getSize(), Data.getSize())) {
                    raiseCancelledByUserException();
                }
            } finally {
                byte[][] bs1 = new byte[1][];
                system.fpc_initialize_array_dynarr(bs1, 0);
                bs1[0] = Buf;
                SBUtils.releaseArray(bs1);
                Buf = bs1[0];
            }

        } else {
            byte[][] bs = new byte[1][];
            system.fpc_initialize_array_dynarr(bs, 0);
            bs[0] = result;
            SBUtils.setLength(bs, (int) Data.getSize());
            result = bs[0];
            Data.read(result, 0, result != null ? result.length : 0, 0);
        }

        return result;
    }

    protected final void addToDigest(TElHashFunction HashFunc, TElCMSContent Data)
            throws EElCMSError {
        byte[] Buf;
        long Offset;
        int Read;
        byte[] TmpBuf;

        // Raw content, when non-empty, is hashed in one call; otherwise the content is streamed.
        // The hash is not finished here, so the caller can add more data.
        TmpBuf = Data.getRawContent();
        if ((TmpBuf != null ? TmpBuf.length : 0) <= 0) {
            Buf = new byte[0];
            try {
                byte[][] bs = new byte[1][];
                system.fpc_initialize_array_dynarr(bs, 0);
                bs[0] = Buf;
                SBUtils.setLength(bs, 65536);
                Buf = bs[0];
                Offset = 0;
                readLoop: {
                    do {
                        if (Data.getSize() > Offset) {
                            Read = Data.read(Buf, 0, Buf != null ? Buf.length : 0, Offset);
                            HashFunc.update(Buf, 0, Read);
                            Offset += Read;
                        } else {
                            break readLoop;
                        }
                    } while (Read != 0);
                    throw new EElCMSError("Unexpected end of data");
                }

            } finally {
                byte[][] bs = new byte[1][];
                system.fpc_initialize_array_dynarr(bs, 0);
                bs[0] = Buf;
                SBUtils.releaseArray(bs);
                Buf = bs[0];
            }

        } else {
            HashFunc.update(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
        }

    }

    // 
    //   Wraps the digest value into an OCTET STRING header (tag 4, one-byte length). 
    // 
    public static final byte[] $signSubject$2053$encodeDigest($SBCMS$$_fpc_nestedvars$761 parentFrame, byte[] Value) {
        byte[] result;
        result = new byte[0];
        byte[][] bs = new byte[1][];
        system.fpc_initialize_array_dynarr(bs, 0);
        bs[0] = result;
        SBUtils.setLength(bs, 2 + (Value != null ? Value.length : 0));
        result = bs[0];
        // Example: a 32-byte digest gives 04 20 followed by the 32 bytes, 34 bytes in all. The
        // single length byte only fits short-form lengths, up to 127.
        result[0] = 4;
        result[1] = (byte) ((Value != null ? Value.length : 0) & 0xFF);
        SBUtils.sbMove(Value, 0, result, 2, Value != null ? Value.length : 0);
        return result;
    }

    // 
    //   Returns the RSA signature algorithm OID matching the hash algorithm, 
    //   or the generic RSA encryption OID for unknown hash algorithms. 
    // 
    public static final byte[] $signSubject$2053$composeHashSpecificRSASignatureAlgorithm($SBCMS$$_fpc_nestedvars$761 parentFrame,
            int HashAlg) {
        byte[] result;
        // i starts at the offset from 28929 and drops by one per case, so 28930 selects MD5 and
        // 28932 selects SHA-256. Values below 28929 never reach zero and fall to the generic OID.
        int i = HashAlg - 28929;
        do {
            if (HashAlg == 28929) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA1_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD5_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD2_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA256_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA384_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA512_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_SHA224_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_MD4_RSAENCRYPTION);
                break;
            }
            i = i - 1;
            if (i == 0) {
                result = TByteArrayConst.assign(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160);
                break;
            }
            // default or fall-through:
            result = TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION);
        } while (false);
        return result;
    }

    // 
    //   Sets the digest encryption algorithm and its parameters according to the 
    //   signing key type, then stores the encrypted digest. 
    // 
    public static final void $signSubject$2053$adjustAlgorithmParams($SBCMS$$_fpc_nestedvars$761 parentFrame)
            throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError {
        int NormAlg;
        // The params are cleared first, so PSS parameters from an earlier call do not stay
        // attached to a non-PSS algorithm.
        parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(SBUtils.emptyArray());

        NormAlg = SBConstants.normalizeAlgorithmConstant(parentFrame.Alg);
        // With no crypto object, the normalized Alg value alone selects the key-type branch.
        if (parentFrame.Crypto instanceof TElRSAPublicKeyCrypto || (parentFrame.Crypto == null && NormAlg == 29697)) {
            if (!parentFrame.ForcePSS) {
                // Unless generic OIDs are requested, the OID names both RSA and the current digest
                // algorithm.
                if ((parentFrame.$self.getSigningOptions() & SBCMS.csoUseGenericSigAlgorithmOIDs) != SBCMS.csoUseGenericSigAlgorithmOIDs) {
                    parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithm($signSubject$2053$composeHashSpecificRSASignatureAlgorithm(parentFrame,
                            parentFrame.$self.getDigestAlgorithm()));
                } else {
                    parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
                }
            } else {
                parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS));
                // PSS salt size, MGF and trailer field come from the certificate's key material
                // when there is no crypto object, otherwise from the RSA crypto object.
                if (parentFrame.Crypto == null) {
                    parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
                            parentFrame.$self.getDigestAlgorithm(), ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getSaltSize(),
                            ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getMGFAlgorithm(), ((TElRSAKeyMaterial) parentFrame.Cert.getKeyMaterial()).getTrailerField()));
                } else {
                    parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithmParams(TElRSAKeyMaterial.writePSSParams(TElRSAKeyMaterial.class,
                            parentFrame.$self.getDigestAlgorithm(), ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getSaltSize(),
                            ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getMGFAlgorithm(), ((TElRSAPublicKeyCrypto) parentFrame.Crypto).getTrailerField()));
                }
            }
        } else if (parentFrame.Crypto instanceof TElDSAPublicKeyCrypto ||
                (parentFrame.Crypto == null && NormAlg == 29698)) {
            parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithm(TByteArrayConst.assign(SBConstants.SB_OID_DSA));
        } else if (parentFrame.Crypto instanceof TElECDSAPublicKeyCrypto ||
                (parentFrame.Crypto == null && NormAlg == 29702)) {
            // For ECDSA the signature OID is derived from the current digest algorithm, so the
            // digest algorithm must be set before this runs.
            parentFrame.$self.FPKCS7Signer.setDigestEncryptionAlgorithm(SBConstants.getOIDBySigAlgorithm(SBConstants.getSigAlgorithmByHashAlgorithm(21,
                    SBConstants.getHashAlgorithmByOID(parentFrame.$self.FPKCS7Signer.getDigestAlgorithm()))));
        }

        // The encrypted digest is stored even when no branch matched and the algorithm was left
        // unchanged.
        parentFrame.$self.FPKCS7Signer.setEncryptedDigest(parentFrame.EncDigest);
    }
}
