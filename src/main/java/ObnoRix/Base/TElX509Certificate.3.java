package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * FPData holds the certificate bytes last loaded, and FAllSize holds their count. FErrorCode is
 * 0xFF while readCertificate runs and 0 after it returns normally.
 */
public class TElX509Certificate extends TObject implements TElICachableObject {
    protected int FAllSize;
    protected byte FErrorCode;
    protected TElPublicKeyMaterial FKeyMaterial;
    protected byte[] FPData;
    protected TElCertificateExtensions FCertificateExtensions;

    /**
     * Retrieves parameters of DH key pair.
     *
     * @return The object containing all the parameters of DH key pair.
     */
    public final TElDHParams getDHParams() {
        TElDHParams result = new TElDHParams();
        int DHPSize = 0;
        int DHGSize = 0;
        int DHYSize = 0;
        // first call only queries the required sizes
        byte[][] dhpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef, 0);
        dhpRef[0] = result.DHP;
        int[] dhpSizeRef = {DHPSize};
        byte[][] dhgRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef, 0);
        dhgRef[0] = result.DHG;
        int[] dhgSizeRef = {DHGSize};
        byte[][] dhyRef = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef, 0);
        dhyRef[0] = result.DHY;
        int[] dhySizeRef = {DHYSize};
        // This first call passes zero sizes, so any non-empty parameter fails the fit check; the
        // call then only writes the required lengths into the size holders and copies nothing. If
        // the key is not DH key material, the sizes stay 0 and the arrays stay empty.
        getDHParams(dhpRef, dhpSizeRef, dhgRef, dhgSizeRef, dhyRef, dhySizeRef);
        result.DHP = dhpRef[0];
        DHPSize = dhpSizeRef[0];
        result.DHG = dhgRef[0];
        DHGSize = dhgSizeRef[0];
        result.DHY = dhyRef[0];
        DHYSize = dhySizeRef[0];
        // Grows each array to exactly the reported length. For example, a 256-byte P gives DHPSize
        // 256 and a 256-byte DHP, so the second call passes the fit check.
        byte[][] dhpRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef1, 0);
        dhpRef1[0] = result.DHP;
        SBUtils.setLength(dhpRef1, DHPSize);
        result.DHP = dhpRef1[0];
        byte[][] dhgRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef1, 0);
        dhgRef1[0] = result.DHG;
        SBUtils.setLength(dhgRef1, DHGSize);
        result.DHG = dhgRef1[0];
        byte[][] dhyRef1 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef1, 0);
        dhyRef1[0] = result.DHY;
        SBUtils.setLength(dhyRef1, DHYSize);
        result.DHY = dhyRef1[0];
        byte[][] dhpRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhpRef2, 0);
        dhpRef2[0] = result.DHP;
        int[] dhpSizeRef2 = {DHPSize};
        byte[][] dhgRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhgRef2, 0);
        dhgRef2[0] = result.DHG;
        int[] dhgSizeRef2 = {DHGSize};
        byte[][] dhyRef2 = new byte[1][];
        system.fpc_initialize_array_dynarr(dhyRef2, 0);
        dhyRef2[0] = result.DHY;
        int[] dhySizeRef2 = {DHYSize};
        // The second call copies P, G and Y into arrays that are exactly large enough. Its sizes
        // and return value are kept only in locals, so the returned object's arrays define the
        // lengths.
        getDHParams(dhpRef2, dhpSizeRef2, dhgRef2, dhgSizeRef2, dhyRef2, dhySizeRef2);
        result.DHP = dhpRef2[0];
        int dhpSizeOut = dhpSizeRef2[0];
        result.DHG = dhgRef2[0];
        int dhgSizeOut = dhgSizeRef2[0];
        result.DHY = dhyRef2[0];
        int dhySizeOut = dhySizeRef2[0];
        return result;
    }

    /*
     * Saves the certificate to the provided buffer.
     *
     * @param Buffer buffer to save certificate to.
     * @param Size current Buffer length and then the size of the data stored.
     * @return true on success, false otherwise.
     */
    public final boolean saveToBuffer(byte[] Buffer, TSBInteger Size) {
        // Only Size carries a value back. Java passes the array reference by value, so the caller
        // sees writes into its own array but never a reassignment of Buffer.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveToBuffer(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     * @return True on success, false otherwise.
     */
    public final boolean saveKeyToBuffer(byte[] Buffer, TSBInteger Size) {
        // Only Size carries a value back to the caller. The reassignment of Buffer below does not
        // reach the caller's variable.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBuffer(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveToBufferPEM(byte[] Buffer, TSBInteger Size, String PassPhrase) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // As in the other wrappers, Size holds the buffer capacity going in and the value set by
        // the array overload coming out.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveToBufferPEM(bufRef, sizeRef, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, String PassPhrase)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError,
            EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error,
            EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBufferPEM(bufRef, sizeRef, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final boolean saveKeyToBufferPEM(byte[] Buffer, TSBInteger Size, int EncryptionAlgorithm,
            TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError,
            EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = saveKeyToBufferPEM(bufRef, sizeRef, EncryptionAlgorithm, EncryptionMode, PassPhrase);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final int saveToBufferPFX(byte[] Buffer, TSBInteger Size, String Password, int KeyEncryptionAlgorithm,
            int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError,
            EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError,
            EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // The int result of the array overload is passed through unchanged.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferPFX(bufRef, sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /**
     * StartIndex is passed through unchanged. Size holds the capacity going in and the value
     * reported by the overload coming out.
     */
    public final int saveToBufferPFX(byte[] Buffer, int StartIndex, TSBInteger Size, String Password)
            throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError,
            EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError,
            EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferPFX(bufRef, StartIndex, sizeRef, Password);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    public final int saveToBufferSPC(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveToBufferSPC(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in Microsoft
     * Private Key Blob format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     */
    public final int saveKeyToBufferMS(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferMS(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in .NET-compatible format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     */
    public final int saveKeyToBufferNET(byte[] Buffer, TSBInteger Size) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferNET(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in PVK format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current Buffer size; the actual key size is stored here after the call returns.
     * @param Password The password to use for encryption.
     * @param UseStrongEncryption Specifies whether strong encryption must be used.
     */
    public final int saveKeyToBufferPVK(byte[] Buffer, TSBInteger Size, String Password, boolean UseStrongEncryption) {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferPVK(bufRef, sizeRef, Password, UseStrongEncryption);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Saves the private key to the provided buffer in PKCS#8 format.
     *
     * @param Buffer buffer to save key to.
     * @param Size current buffer size; the actual key size is stored here after the call returns.
     * @param Password password used to encrypt the key.
     */
    public final int saveKeyToBufferPKCS8(byte[] Buffer, TSBInteger Size, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        int result = saveKeyToBufferPKCS8(bufRef, sizeRef, Password);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Returns certificate public key blob.
     *
     * @param Buffer Buffer to hold the key on exit.
     * @param Size Initially, the buffer length; finally --- key blob length;
     * @return True on success, False otherwise.
     */
    public final boolean getPublicKeyBlob(byte[] Buffer, TSBInteger Size) {
        // Size holds the buffer length going in and the key blob length set by the array overload
        // coming out.
        int Sz = Size.value;
        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        int[] sizeRef = {Sz};
        boolean result = getPublicKeyBlob(bufRef, sizeRef);
        Buffer = bufRef[0];
        Sz = sizeRef[0];
        Size.value = Sz;
        return result;
    }

    /*
     * Retrieves RSA parameters.
     * Fails if the current key is not an RSA key.
     *
     * @param RSAModulus Buffer to hold RSA modulus.
     * @param RSAModulusSize Contains RSAModulus size on return.
     * @param RSAPublicKey Buffer to hold RSA exponent.
     * @param RSAPublicKeySize Contains RSAPublicKey size on return.
     * @return True on success, False otherwise.
     */
    public final boolean getRSAParams(byte[][] RSAModulus, int[] RSAModulusSize, byte[][] RSAPublicKey, int[] RSAPublicKeySize) {
        byte[] N = new byte[0];
        byte[] E = new byte[0];
        boolean result = false;
        byte[][] nRef = new byte[1][];
        system.fpc_initialize_array_dynarr(nRef, 0);
        nRef[0] = N;
        SBUtils.setLength(nRef, 0);
        N = nRef[0];
        byte[][] eRef = new byte[1][];
        system.fpc_initialize_array_dynarr(eRef, 0);
        eRef[0] = E;
        SBUtils.setLength(eRef, 0);
        E = eRef[0];
        // If there is no key or it is not RSA, false is returned and the size holders keep their
        // input values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElRSAKeyMaterial) {
                N = ((TElRSAKeyMaterial) FKeyMaterial).getPublicModulus();
                E = ((TElRSAKeyMaterial) FKeyMaterial).getPublicExponent();
                // Copies only if every parameter fits the caller's preallocated buffer; a null
                // parameter counts as length 0. Otherwise the required lengths are written back
                // and false is returned, so the caller can enlarge the buffers and retry.
                if ((N != null ? N.length : 0) <= RSAModulusSize[0] && (E != null ? E.length : 0) <= RSAPublicKeySize[0]) {
                    // move modulus
                    SBUtils.sbMove(N, 0, RSAModulus[0], 0, N != null ? N.length : 0);
                    // move exponent
                    SBUtils.sbMove(E, 0, RSAPublicKey[0], 0, E != null ? E.length : 0);
                    // apply sizes
                    RSAModulusSize[0] = N != null ? N.length : 0;
                    RSAPublicKeySize[0] = E != null ? E.length : 0;
                    result = true;
                } else {
                    RSAModulusSize[0] = N != null ? N.length : 0;
                    RSAPublicKeySize[0] = E != null ? E.length : 0;
                }
            }
        }

        return result;
    }

    public final boolean getDSSParams(byte[][] DSSP, int[] DSSPSize, byte[][] DSSQ, int[] DSSQSize, byte[][] DSSG, int[] DSSGSize, byte[][] DSSY, int[] DSSYSize) {
        byte[] P = new byte[0];
        byte[] Q = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        boolean result = false;
        byte[][] pRef = new byte[1][];
        system.fpc_initialize_array_dynarr(pRef, 0);
        pRef[0] = P;
        SBUtils.setLength(pRef, 0);
        P = pRef[0];
        byte[][] qRef = new byte[1][];
        system.fpc_initialize_array_dynarr(qRef, 0);
        qRef[0] = Q;
        SBUtils.setLength(qRef, 0);
        Q = qRef[0];
        byte[][] gRef = new byte[1][];
        system.fpc_initialize_array_dynarr(gRef, 0);
        gRef[0] = G;
        SBUtils.setLength(gRef, 0);
        G = gRef[0];
        byte[][] yRef = new byte[1][];
        system.fpc_initialize_array_dynarr(yRef, 0);
        yRef[0] = Y;
        SBUtils.setLength(yRef, 0);
        Y = yRef[0];
        // For a missing or non-DSA key, false is returned and the size holders keep their input
        // values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElDSAKeyMaterial) {
                P = ((TElDSAKeyMaterial) FKeyMaterial).getP();
                Q = ((TElDSAKeyMaterial) FKeyMaterial).getQ();
                G = ((TElDSAKeyMaterial) FKeyMaterial).getG();
                Y = ((TElDSAKeyMaterial) FKeyMaterial).getY();
                // All four parameters must fit, or nothing is copied. Partial output never occurs.
                if ((P != null ? P.length : 0) <= DSSPSize[0] && (Q != null ? Q.length : 0) <= DSSQSize[0] && (G != null ? G.length : 0) <= DSSGSize[0] && (Y != null ? Y.length : 0) <= DSSYSize[0]) {
                    // The sizes are updated before the moves because each move copies exactly the
                    // stored size.
                    DSSPSize[0] = P != null ? P.length : 0;
                    DSSQSize[0] = Q != null ? Q.length : 0;
                    DSSGSize[0] = G != null ? G.length : 0;
                    DSSYSize[0] = Y != null ? Y.length : 0;
                    SBUtils.sbMove(P, 0, DSSP[0], 0, DSSPSize[0]);
                    SBUtils.sbMove(Q, 0, DSSQ[0], 0, DSSQSize[0]);
                    SBUtils.sbMove(G, 0, DSSG[0], 0, DSSGSize[0]);
                    SBUtils.sbMove(Y, 0, DSSY[0], 0, DSSYSize[0]);
                    result = true;
                } else {
                    DSSPSize[0] = P != null ? P.length : 0;
                    DSSQSize[0] = Q != null ? Q.length : 0;
                    DSSGSize[0] = G != null ? G.length : 0;
                    DSSYSize[0] = Y != null ? Y.length : 0;
                }
            }
        }
        return result;
    }

    /*
     * Retrieves DH parameters.
     * Fails if the current key is not a DH key.
     *
     * @param DHP Buffer to hold P parameter.
     * @param DHPSize Contains DHP size on return.
     * @param DHG Buffer to hold G parameter.
     * @param DHGSize Contains DHG size on return.
     * @param DHY Buffer to hold Y parameter.
     * @param DHYSize Contains DHY size on return.
     * @return True on success, False otherwise.
     */
    public final boolean getDHParams(byte[][] DHP, int[] DHPSize, byte[][] DHG, int[] DHGSize, byte[][] DHY, int[] DHYSize) {
        byte[] P = new byte[0];
        byte[] G = new byte[0];
        byte[] Y = new byte[0];
        boolean result = false;
        byte[][] pRef = new byte[1][];
        system.fpc_initialize_array_dynarr(pRef, 0);
        pRef[0] = P;
        SBUtils.setLength(pRef, 0);
        P = pRef[0];
        byte[][] gRef = new byte[1][];
        system.fpc_initialize_array_dynarr(gRef, 0);
        gRef[0] = G;
        SBUtils.setLength(gRef, 0);
        G = gRef[0];
        byte[][] yRef = new byte[1][];
        system.fpc_initialize_array_dynarr(yRef, 0);
        yRef[0] = Y;
        SBUtils.setLength(yRef, 0);
        Y = yRef[0];
        // For a missing or non-DH key, false is returned and the size holders keep their input
        // values.
        if (FKeyMaterial != null) {
            if (FKeyMaterial instanceof TElDHKeyMaterial) {
                P = ((TElDHKeyMaterial) FKeyMaterial).getP();
                G = ((TElDHKeyMaterial) FKeyMaterial).getG();
                Y = ((TElDHKeyMaterial) FKeyMaterial).getY();
                // Same all-or-nothing rule as the RSA and DSS getters. When something does not
                // fit, only the required sizes are written back.
                if ((P != null ? P.length : 0) <= DHPSize[0] && (G != null ? G.length : 0) <= DHGSize[0] && (Y != null ? Y.length : 0) <= DHYSize[0]) {
                    DHPSize[0] = P != null ? P.length : 0;
                    DHGSize[0] = G != null ? G.length : 0;
                    DHYSize[0] = Y != null ? Y.length : 0;
                    SBUtils.sbMove(P, 0, DHP[0], 0, DHPSize[0]);
                    SBUtils.sbMove(G, 0, DHG[0], 0, DHGSize[0]);
                    SBUtils.sbMove(Y, 0, DHY[0], 0, DHYSize[0]);
                    result = true;
                } else {
                    DHPSize[0] = P != null ? P.length : 0;
                    DHGSize[0] = G != null ? G.length : 0;
                    DHYSize[0] = Y != null ? Y.length : 0;
                }
            }
        }
        return result;
    }

    /*
     * Loads the certificate from the whole buffer.
     *
     * @param Buffer buffer to load certificate from.
     */
    public final void loadFromBuffer(byte[] Buffer) {
        // A null Buffer is passed on as a count of 0.
        loadFromBuffer(Buffer, 0, Buffer != null ? Buffer.length : 0);
    }

    /*
     * Loads the certificate from a part of the buffer; the data may be
     * DER or Base64-encoded.
     *
     * @param Buffer buffer to load certificate from.
     */
    public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Count) {
        try {
            byte[] TmpBuf = new byte[0];
            byte[] BufCopy = new byte[0];
            int TmpBufSize = Count;
            // A copy of just the requested range is made when the range does not start at 0 or
            // does not reach the end of Buffer. Later steps then see only Count bytes, never the
            // surrounding data.
            if (StartIndex != 0 || (Buffer != null ? Buffer.length : 0) > Count) {
                // need to create a sub-copy
                byte[][] copyRef = new byte[1][];
                system.fpc_initialize_array_dynarr(copyRef, 0);
                copyRef[0] = BufCopy;
                SBUtils.setLength(copyRef, Count);
                BufCopy = copyRef[0];
                SBUtils.sbMove(Buffer, StartIndex, BufCopy, 0, Count);
            } else
                BufCopy = SBUtils.cloneArray(Buffer);

            // The Unicode form is tested first, so input that both checks accept goes to the
            // Unicode decoder.
            if (SBPEM.isBase64UnicodeSequence(BufCopy)) {
                byte[][] tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = TmpBuf;
                // Count bytes are enough room for the decoded output, because Base64 turns every 4
                // input characters into at most 3 bytes. For example, 1000 encoded bytes decode to
                // at most 750.
                SBUtils.setLength(tmpRef, TmpBufSize);
                TmpBuf = tmpRef[0];
                byte[][] tmpRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef1, 0);
                tmpRef1[0] = TmpBuf;
                int[] sizeRef = {TmpBufSize};
                SBEncoding.base64UnicodeDecode(BufCopy, tmpRef1, sizeRef);
                TmpBuf = tmpRef1[0];
                TmpBufSize = sizeRef[0];
            } else if (SBPEM.isBase64Sequence(BufCopy)) {
                byte[][] tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = TmpBuf;
                SBUtils.setLength(tmpRef, TmpBufSize);
                TmpBuf = tmpRef[0];
                byte[][] tmpRef1 = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef1, 0);
                tmpRef1[0] = TmpBuf;
                int[] sizeRef = {TmpBufSize};
                SBEncoding.base64Decode(BufCopy, tmpRef1, sizeRef);
                TmpBuf = tmpRef1[0];
                TmpBufSize = sizeRef[0];
            } else {
                // Neither Base64 form matched, so the bytes are used as they are (DER).
                TmpBuf = BufCopy;
            }

            // The old data and extensions are cleared before the size limit is checked. Input over
            // the limit therefore leaves the object empty rather than holding the previous
            // certificate.
            clearData();
            FCertificateExtensions.clearExtensions();

            // The limit applies to the decoded length. A Base64 input of up to about 43,690 bytes
            // can still pass, because it decodes to at most 32,768 bytes.
            if (TmpBufSize > 32768)
                throw new EElX509Error("Certificate is too long");

            // FAllSize and FPData take the decoded byte count, not TmpBuf's allocated length,
            // which starts at Count and may be larger than the decoded data.
            FAllSize = TmpBufSize;
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef, 0);
            dataRef[0] = FPData;
            SBUtils.setLength(dataRef, FAllSize);
            FPData = dataRef[0];
            SBUtils.sbMove(TmpBuf, 0, FPData, 0, FAllSize);
            byte[][] tmpRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRelease, 0);
            tmpRelease[0] = TmpBuf;
            SBUtils.releaseArray(tmpRelease);
            TmpBuf = tmpRelease[0];
            byte[][] copyRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(copyRelease, 0);
            copyRelease[0] = BufCopy;
            SBUtils.releaseArray(copyRelease);
            BufCopy = copyRelease[0];

            // 0xFF marks a parse in progress and is reset to 0 only when readCertificate returns
            // normally. If it throws, this method does not clear the marker.
            FErrorCode = (byte) 0xFF;
            readCertificate();
            FErrorCode = 0;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }

    }

    /*
     * Loads the certificate from the stream.
     *
     * @param Stream Stream from which to load the certificate.
     * @param Count Number of bytes to read from the stream: 0 = read up to the end of the stream.
     */
    public final void loadFromStream(TElStream Stream, int Count) {
        // Holds the bytes read from the stream; it is released in the finally block below.
        byte[] Buffer = new byte[0];
        int i;
        // A Count of 0 reads to the end of the stream; otherwise the read is capped at what
        // remains. For example, with length 5000 and position 1000, Count 2000 gives 2000 bytes,
        // while Count 0 or Count 9000 gives 4000.
        if (Count != 0) {
            long position = Stream.getPosition();
            i = (int) SBUtils.min((long) (int) (Stream.getLength() - position), (long) Count);
        } else {
            long position = Stream.getPosition();
            i = (int) (Stream.getLength() - position);
        }

        byte[][] bufRef = new byte[1][];
        system.fpc_initialize_array_dynarr(bufRef, 0);
        bufRef[0] = Buffer;
        SBUtils.setLength(bufRef, i);
        Buffer = bufRef[0];
        try {
            Stream.read(Buffer, 0, Buffer != null ? Buffer.length : 0);
            loadFromBuffer(Buffer);
        } finally {
            byte[][] bufRelease = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRelease, 0);
            bufRelease[0] = Buffer;
            SBUtils.releaseArray(bufRelease);
            Buffer = bufRelease[0];
        }
    }
}
