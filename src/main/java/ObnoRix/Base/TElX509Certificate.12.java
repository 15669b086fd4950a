package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;

/**
 * Certificate whose to-be-signed part lives in FtbsCertificate. The public key parsed from it is
 * held in FKeyMaterial, which is null when no key has been built or parsing failed.
 */
public class TElX509Certificate extends TObject implements TElICachableObject {
    protected TElCustomCryptoProvider FCryptoProvider;
    protected TElPublicKeyMaterial FKeyMaterial;
    /**
     * Created together with the object, so the getters below can read FtbsCertificate without a
     * null check.
     */
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    protected TElCertificateExtensions FCertificateExtensions;
    protected TElRelativeDistinguishedName FSubjectRDN;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;

    /**
     * Fills Buffer[0] and returns the status of the second call. The first call gets an empty
     * buffer and size 0 only so that it reports the needed size, and its return value is ignored.
     * The buffer is then sized, filled by the second call and trimmed to the size that call
     * reports. For example, 1200 reserved and 1190 written leaves 1190 bytes.
     */
    public final int saveKeyToBufferPKCS8(byte[][] Buffer, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int Size;
        Buffer[0] = null;
        Size = 0;
        // First pass only queries the required buffer size
        {
            // One-element arrays serve as by-reference arguments. The callee may replace the array
            // or change the size, so both are copied back after each call.
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buffer[0] = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buffer[0];
            SBUtils.setLength(trimRef, Size);
            Buffer[0] = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buffer[0] = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buffer[0];
            SBUtils.setLength(trimRef, Size);
            Buffer[0] = trimRef[0];
        }
        return result;
    }

    /**
     * Uses the same two passes as the buffer variant. The stream receives Size bytes only when the
     * second call returns 0, and the buffer is released either way.
     */
    public final int saveKeyToStreamPKCS8(TElStream Stream, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result;
        int Size;
        byte[] Buf;
        Size = 0;
        Buf = SBUtils.emptyArray();
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buf;
            SBUtils.setLength(trimRef, Size);
            Buf = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        if (result == 0) {
            Stream.write(Buf, 0, Size);
        }
        {
            final byte[][] releaseRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(releaseRef, 0);
            releaseRef[0] = Buf;
            SBUtils.releaseArray(releaseRef);
            Buf = releaseRef[0];
        }
        return result;
    }

    /**
     * Uses the same two passes. Size starts at 0 because Buf is empty. Only Size bytes are
     * written, and only when the result is 0; an IOException from the stream reaches the caller.
     */
    public final int saveKeyToStreamPKCS8(java.io.OutputStream Stream, String Password)
        throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, java.io.IOException, NoSuchFieldException {
        int result;
        byte[] Buf;
        int Size;
        Buf = new byte[0];
        Size = Buf != null ? Buf.length : 0;
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        {
            final byte[][] trimRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(trimRef, 0);
            trimRef[0] = Buf;
            SBUtils.setLength(trimRef, Size);
            Buf = trimRef[0];
        }
        {
            final byte[][] bufRef = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            final int[] sizeRef = new int[]{Size};
            result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }
        if (result == 0) {
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Size);
        }
        return result;
    }

    /**
     * Only a present private key is checked. A certificate holding just a public key, or no key
     * material at all, reports false.
     */
    public final boolean isKeyValid() {
        boolean result;
        result = false;
        if (getPrivateKeyExists()) {
            result = FKeyMaterial.getValid();
        }
        return result;
    }

    /**
     * Only algorithm codes 0 and 12 count as able to encrypt. Code 0 is also the one
     * getKeyHashSHA1 reads through getRSAParams.
     */
    public final boolean getCanEncrypt() {
        boolean result;
        if ((getPublicKeyAlgorithm() == 0) ||
            (getPublicKeyAlgorithm() == 12)) {
            result = true;
        }
        else {
            result = false;
        }
        return result;
    }

    /**
     * Codes 0, 4, 11 and 21 count as able to sign. Every other code, including 12, gives false.
     */
    public final boolean getCanSign() {
        boolean result;
        switch (getPublicKeyAlgorithm()) {
            case 0:
            case 4:
            case 11:
            case 21:
                result = true;
                break;
            default:
                result = false;
        }
        return result;
    }

    public final byte getVersion() {
        return (byte)(FtbsCertificate.FVersion & 0xff);
    }

    public final void setVersion(byte version) {
        short Value;
        Value = (short)(version & 0xff);
        FtbsCertificate.FVersion = (byte)Value;
    }

    /**
     * Returns the stored array itself, not a copy. setSerialNumber, in contrast, stores a clone,
     * so later changes to the caller's array do not reach the certificate.
     */
    public final byte[] getSerialNumber() {
        return FtbsCertificate.FSerialNumber;
    }

    public void setSerialNumber(byte[] Value) throws EElX509Error {
        byte[] clonedValue;
        clonedValue = SBUtils.cloneArray(Value);
        FtbsCertificate.FSerialNumber = clonedValue;
    }

    protected final TElStringList getIssuer() {
        return FtbsCertificate.FIssuer;
    }

    protected final TElStringList getSubject() {
        return FtbsCertificate.FSubject;
    }

    public final byte[] getIssuerUniqueID() {
        return FtbsCertificate.FIssuerUniqueID;
    }

    public final byte[] getSubjectUniqueID() {
        return FtbsCertificate.FSubjectUniqueID;
    }

    public final boolean getPrivateKeyExtractable() {
        return FKeyMaterial.getExportable();
    }

    /**
     * For algorithm code 0 the hash covers the modulus from getRSAParams with leading zero bytes
     * stripped. For example, a 257-byte modulus starting 00 C3 hashes the 256 bytes from index 1.
     * An empty or all-zero modulus hashes an empty array. Any other code hashes the raw subject
     * public key info data. The finally block releases both buffers on every path, including the
     * early returns.
     */
    public final TMessageDigest160 getKeyHashSHA1() {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] MBuf;
        int MSize;
        byte[] EBuf;
        int ESize;
        int Index;
        MBuf = new byte[0];
        EBuf = new byte[0];
        try {
            MSize = 0;
            ESize = 0;
            if ((getPublicKeyAlgorithm() == 0)) {
                {
                    final byte[][] mRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                    mRef[0] = MBuf;
                    final int[] mSizeRef = new int[]{MSize};
                    final byte[][] eRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                    eRef[0] = EBuf;
                    final int[] eSizeRef = new int[]{ESize};
                    // getRSAParams runs twice. The first call learns the sizes, and the second
                    // fills the buffers once they have been resized.
                    getRSAParams(mRef, mSizeRef, eRef, eSizeRef);
                    MBuf = mRef[0];
                    MSize = mSizeRef[0];
                    EBuf = eRef[0];
                    ESize = eSizeRef[0];
                }
                {
                    final byte[][] mTrimRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mTrimRef, 0);
                    mTrimRef[0] = MBuf;
                    SBUtils.setLength(mTrimRef, MSize);
                    MBuf = mTrimRef[0];
                }
                {
                    final byte[][] eTrimRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eTrimRef, 0);
                    eTrimRef[0] = EBuf;
                    SBUtils.setLength(eTrimRef, ESize);
                    EBuf = eTrimRef[0];
                }
                {
                    final byte[][] mRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                    mRef[0] = MBuf;
                    final int[] mSizeRef = new int[]{MSize};
                    final byte[][] eRef = new byte[1][];
                    org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                    eRef[0] = EBuf;
                    final int[] eSizeRef = new int[]{ESize};
                    getRSAParams(mRef, mSizeRef, eRef, eSizeRef);
                    MBuf = mRef[0];
                    MSize = mSizeRef[0];
                    EBuf = eRef[0];
                    ESize = eSizeRef[0];
                }
                // Skip leading zero bytes of the modulus
                Index = 0;
                while ((Index < MSize) && ((MBuf[Index] & 0xff) == 0))
                    Index = Index + 1;
                if (MSize <= Index) {
                    SBSHA.hashSHA1(SBUtils.emptyArray()).fpcDeepCopy(result);
                    return result;
                }
                SBSHA.hashSHA1(SBUtils.cloneArray(MBuf, Index, MSize - Index)).fpcDeepCopy(result);
                return result;
            }
            SBSHA.hashSHA1(FtbsCertificate.FSubjectPublicKeyInfo.FRawData).fpcDeepCopy(result);
        }
        finally {
            {
                final byte[][] mRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(mRef, 0);
                mRef[0] = MBuf;
                final byte[][] eRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(eRef, 0);
                eRef[0] = EBuf;
                SBUtils.releaseArrays(mRef, eRef);
                MBuf = mRef[0];
                EBuf = eRef[0];
            }
        }
        return result;
    }

    /**
     * Hashes the full public key info with hash algorithm code 28929 and no explicit crypto
     * provider. The hash object and the buffer are freed even when hashing throws.
     */
    public final byte[] getZIPCertIdentifier() {
        byte[] result;
        byte[] Buf;
        TElHashFunction HashFunction;
        Buf = getFullPublicKeyInfo();
        HashFunction = null;
        try {
            HashFunction = new TElHashFunction(28929, (TElCustomCryptoProvider)(null));
            HashFunction.update(Buf);
            result = HashFunction.finish();
        }
        finally {
            {
                final Object[] toFree = new Object[]{HashFunction};
                SBUtils.freeAndNil(toFree);
                HashFunction = (TElHashFunction)toFree[0];
            }
            {
                final byte[][] bufRef = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buf;
                SBUtils.releaseArray(bufRef);
                Buf = bufRef[0];
            }
        }
        return result;
    }

    protected final void setupKeyMaterial() {
        byte[] TmpBuf = new byte[0];
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Q = new byte[0];
        byte[] Y = new byte[0];
        String CertSubj = "";
        {
            final byte[][] pHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(pHolder, 0);
            pHolder[0] = P;
            SBUtils.setLength(pHolder, 0);
            P = pHolder[0];
        }
        {
            final byte[][] qHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(qHolder, 0);
            qHolder[0] = Q;
            SBUtils.setLength(qHolder, 0);
            Q = qHolder[0];
        }
        {
            final byte[][] gHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(gHolder, 0);
            gHolder[0] = G;
            SBUtils.setLength(gHolder, 0);
            G = gHolder[0];
        }
        {
            final byte[][] yHolder = new byte[1][];
            org.freepascal.rtl.system.fpc_initialize_array_dynarr(yHolder, 0);
            yHolder[0] = Y;
            SBUtils.setLength(yHolder, 0);
            Y = yHolder[0];
        }
        // Rebuilds FKeyMaterial from the subject public key info. When the raw key data is null or
        // empty nothing happens, and any earlier FKeyMaterial stays in place. Otherwise the old
        // material is freed first, and if no branch below matches the algorithm, FKeyMaterial ends
        // up null.
        if (((FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null) ? FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length : 0) > 0) {
            // Copy the key data without the leading unused-bits byte
            {
                final byte[][] tmpHolder = new byte[1][];
                org.freepascal.rtl.system.fpc_initialize_array_dynarr(tmpHolder, 0);
                tmpHolder[0] = TmpBuf;
                int rawLength = 0;
                if (FtbsCertificate.FSubjectPublicKeyInfo.FRawData != null) {
                    rawLength = FtbsCertificate.FSubjectPublicKeyInfo.FRawData.length;
                }
                else {
                    rawLength = 0;
                }
                // The raw length is at least 1 here, so the new size is never negative. For 5 raw
                // bytes the copy holds raw bytes 1 to 4, 4 bytes in all.
                SBUtils.setLength(tmpHolder, rawLength - 1);
                TmpBuf = tmpHolder[0];
            }
            SBUtils.sbMove(FtbsCertificate.FSubjectPublicKeyInfo.FRawData, 1, TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
            if (FKeyMaterial != null) {
                final Object[] toFree = new Object[]{FKeyMaterial};
                SBUtils.freeAndNil(toFree);
                FKeyMaterial = (TElPublicKeyMaterial)toFree[0];
            }
            try {
                try {
                    // Read before any branch so that every error raised below can name the
                    // certificate subject. If this call itself fails, the messages carry an empty
                    // subject.
                    CertSubj = FSubjectRDN.saveToDNString();
                    if ((FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAAlgorithmIdentifier) ||
                        (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAPSSAlgorithmIdentifier) ||
                        (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElRSAOAEPAlgorithmIdentifier)) {
                        // RSA, RSA-PSS and RSA-OAEP identifiers share one key material class.
                        // Raw-public-key mode and the algorithm parameters are both set before
                        // loadPublic reads the key bits.
                        FKeyMaterial = new TElRSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                        ((TElRSAKeyMaterial)(FKeyMaterial)).setRawPublicKey(true);
                        FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                        ((TElRSAKeyMaterial)(FKeyMaterial)).loadPublic(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                    }
                    else {
                        TElASN1ConstrainedTag Tag;
                        TElASN1ConstrainedTag ATag;
                        if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDSAAlgorithmIdentifier) {
                            FKeyMaterial = new TElDSAKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // A lone INTEGER (tag 2) carries only Y. P, Q and G then come only
                                // from the parameters loaded just before.
                                if ((Tag.getCount() == 1) && (Tag.getField(0).checkType((byte) 2, false))) {
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                                }
                                else if ((Tag.getCount() == 1) && (Tag.getField(0).checkType((byte) 48, true))) {
                                    // Sequence of P, Q, G and Y
                                    ATag = (TElASN1ConstrainedTag)(Tag.getField(0));
                                    // All four elements must be INTEGERs. Any other count or type
                                    // is rejected before P, Q, G or Y is set.
                                    if ((ATag.getCount() != 4) ||
                                        !ATag.getField(0).checkType((byte) 2, false) ||
                                        !ATag.getField(1).checkType((byte) 2, false) ||
                                        !ATag.getField(2).checkType((byte) 2, false) ||
                                        !ATag.getField(3).checkType((byte) 2, false))
                                        throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setP(((TElASN1SimpleTag)(ATag.getField(0))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setQ(((TElASN1SimpleTag)(ATag.getField(1))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setG(((TElASN1SimpleTag)(ATag.getField(2))).getContent());
                                    ((TElDSAKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(ATag.getField(3))).getContent());
                                }
                                else
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElECAlgorithmIdentifier) {
                            // A nonzero first raw byte is not taken as the unused-bits byte. In
                            // that case the whole raw data, not the shortened copy, goes to the EC
                            // point loader.
                            if ((FtbsCertificate.FSubjectPublicKeyInfo.FRawData[0] & 0xff) != 0)
                                TmpBuf = FtbsCertificate.FSubjectPublicKeyInfo.FRawData;
                            FKeyMaterial = new TElECKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            ((TElECKeyMaterial)(FKeyMaterial)).loadPublic(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                        }
                        else if (getPublicKeyAlgorithm() == 23) {
                            FKeyMaterial = new TElGOST94KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // The key data must be exactly one OCTET STRING (tag 4). Anything
                                // else is rejected with the subject in the message.
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 4, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElGOST94KeyMaterial)(FKeyMaterial)).setY(SBUtils.changeByteOrder(((TElASN1SimpleTag)(Tag.getField(0))).getContent()));
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (getPublicKeyAlgorithm() == 24) {
                            FKeyMaterial = new TElGOST2001KeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 4, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElGOST2001KeyMaterial)(FKeyMaterial)).setQ(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                        else if (FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier() instanceof TElDHAlgorithmIdentifier) {
                            FKeyMaterial = new TElDHKeyMaterial(FCryptoProviderManager, FCryptoProvider);
                            FKeyMaterial.loadParameters(FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier());
                            Tag = TElASN1ConstrainedTag.createInstance();
                            try {
                                Tag.loadFromBuffer(TmpBuf, 0, TmpBuf != null ? TmpBuf.length : 0);
                                // The DH public key must be a single INTEGER holding Y.
                                if ((Tag.getCount() != 1) ||
                                    !Tag.getField(0).checkType((byte) 2, false))
                                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s>", new Object[]{CertSubj});
                                ((TElDHKeyMaterial)(FKeyMaterial)).setY(((TElASN1SimpleTag)(Tag.getField(0))).getContent());
                            }
                            finally {
                                {
                                    final Object[] toFree = new Object[]{Tag};
                                    SBUtils.freeAndNil(toFree);
                                    Tag = (TElASN1ConstrainedTag)toFree[0];
                                }
                            }
                        }
                    }
                }
                catch (java.lang.Exception e) {
                    // Wraps any parsing failure, keeping the inner message next to the subject.
                    throw new EElX509Error("Invalid or unsupported public key in certificate <%s> (inner exception: %s)", new Object[]{CertSubj, e.getMessage()});
                }
            }
            catch (Throwable e) {
                // Every failure in the parsing above ends here, including the EElX509Error raised
                // by the inner handler. Partly built key material is freed, so FKeyMaterial is
                // null after any failure.
                if (FKeyMaterial != null) {
                    final Object[] toFree = new Object[]{FKeyMaterial};
                    SBUtils.freeAndNil(toFree);
                    FKeyMaterial = (TElPublicKeyMaterial)toFree[0];
                }
            }
        }
    }

    /**
     * With no key material there is no private key, so this never dereferences a null
     * FKeyMaterial.
     */
    public final boolean getPrivateKeyExists() {
        boolean result = false;
        if (FKeyMaterial == null)
            result = false;
        else
            result = FKeyMaterial.getSecretKey();
        return result;
    }

    /**
     * An absent or empty serial number is written as INTEGER 0 (tag 2) instead of an empty
     * integer.
     */
    public final byte[] writeSerialNumber() {
        byte[] result;
        byte[] serialNumber;
        serialNumber = FtbsCertificate.getSerialNumber();
        if ((serialNumber != null ? serialNumber.length : 0) <= 0)
            result = SBASN1.writeInteger(0, (byte) 2);
        else
            result = SBASN1.writeInteger(FtbsCertificate.getSerialNumber(), (byte) 2);
        return result;
    }

    public final byte[] writeExtensionSubjectKeyIdentifier() {
        byte[] result;
        TElExtensionWriter Writer;
        Writer = new TElExtensionWriter(FCertificateExtensions, true);
        try {
            result = Writer.writeExtensionSubjectKeyIdentifier();
        }
        finally {
            {
                final Object[] toFree = new Object[]{Writer};
                SBUtils.freeAndNil(toFree);
                Writer = (TElExtensionWriter)toFree[0];
            }
        }
        return result;
    }

}
