package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElX509Certificate extends TObject implements TElICachableObject {
    protected TElPublicKeyMaterial FKeyMaterial;
    protected TElTBSCertificate FtbsCertificate = new TElTBSCertificate();
    protected byte[] FPData;
    protected byte[] FPublicKeyBlob;
    protected TElCustomCryptoProviderManager FCryptoProviderManager;
 
    /**
     * Exports certificate with private key to buffer in PKCS12 (PFX) format.
     * The key material's store format is switched to raw before the export.
     * If the initial 4096-byte buffer is too small, it is resized to the
     * required size and the export is repeated.
     *
     * @param Buffer                   [out] Pointer to the output buffer.
     * @param Password                 [in] Password for the exported data.
     * @param KeyEncryptionAlgorithm   [in] Specifies the algorithm used to encrypt
     *                                 private key in the exported data.
     * @param CertEncryptionAlgorithm  [in] Specifies the algorithm used to encrypt
     *                                 certificate in the exported data.
     * @return err, 0 on success
     */
    public final int saveToBufferPFX(byte[][] Buffer, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        Buffer[0] = null;
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            // Starting at 4096 bytes lets most exports finish in one call; only a larger result
            // needs the second pass.
            SBUtils.setLength(bufRef, 4096);
            Buffer[0] = bufRef[0];
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Sz};
            // On return Sz holds the length written or the length required, so the buffer can be
            // trimmed or grown to it.
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buffer[0] = bufRef[0];
            Sz = sizeRef[0];
        }
        // 7956: the buffer was too small, Sz holds the required size
        if (result == 7956) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                int[] sizeRef = {Sz};
                // The retry uses a buffer of exactly the required size Sz. The size reported by
                // the retry is not applied, so the buffer keeps length Sz.
                result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
                Buffer[0] = bufRef[0];
                int Size = sizeRef[0];
            }
        } else {
            // On success the 4096-byte buffer is cut down to the bytes written. For example, a
            // 2300-byte export leaves an array of length 2300.
            if (result == 0) {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }
        }
        return result;
    }

    /**
     * Size[0] gives the capacity of Buffer[0] on entry and receives the length reported by the
     * PKCS#12 message. The key material's store format is switched to raw first and is not
     * restored afterwards.
     */
    public final int saveToBufferPFX(byte[][] Buffer, int[] Size, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        FKeyMaterial.setStoreFormat(TSBKeyStoreFormat.ksfRaw);
        TElPKCS12Message Msg = new TElPKCS12Message();
        Msg.setIterations(2048);
        Msg.setKeyEncryptionAlgorithm(KeyEncryptionAlgorithm);
        Msg.setCertEncryptionAlgorithm(CertEncryptionAlgorithm);
        Msg.setCryptoProviderManager(FCryptoProviderManager);
        Msg.setPassword(Password);
        try {
            // Only this one certificate is placed in the message.
            Msg.getCertificates().add(this, true);
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Size[0]};
            result = Msg.saveToBuffer(bufRef, sizeRef);
            Buffer[0] = bufRef[0];
            Size[0] = sizeRef[0];
        } finally {
            {
                // The message is freed even when adding the certificate or saving throws.
                Object[] holder = {Msg};
                SBUtils.freeAndNil(holder);
                TElPKCS12Message message = (TElPKCS12Message) holder[0];
            }
        }
        return result;
    }

    /**
     * Writes into a caller-owned buffer starting at StartIndex. Size[0] is the room available
     * there. On success it becomes the number of bytes copied. Otherwise it becomes the length
     * needed, the result is 7956 and nothing is copied. The algorithms are always 29187 and 29189.
     */
    public final int saveToBufferPFX(byte[][] Buffer, int StartIndex, int[] Size,
                                     String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        byte[] Buf;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            result = saveToBufferPFX(bufRef,Password, 29187, 29189);
            Buf = bufRef[0];
        }
        if (result == (int) 0) {
            // A 3000-byte export with Size 4096 copies 3000 bytes and sets Size to 3000. With Size
            // 2000 nothing is copied and Size becomes 3000.
            if ((Buf != null ? Buf.length : 0) <= Size[0]) {
                Size[0] = (Buf != null ? Buf.length : 0);
                SBUtils.sbMove(Buf, 0, Buffer[0], StartIndex, Size[0]);
            } else {
                Size[0] = (Buf != null ? Buf.length : 0);
                result = 7956;
            }
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            // The temporary export buffer is released on both paths.
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }
        return result;
    }

    /**
     * Two-pass export: the first call with an empty buffer only learns the size, and the second
     * writes the data. The first call's result is ignored, so only the second pass decides whether
     * anything reaches the stream.
     */
    public final int saveToStreamPFX(TElStream Stream, String Password,
                                     int KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, 0);
            Buf = bufRef[0];
        }
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            // The capacity passed here is 0, so the returned Sz is the size the export needs.
            saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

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
            int[] sizeRef = {Sz};
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        // Nothing is written when the second pass fails.
        if (result == 0) {
            Stream.write(Buf, 0, Sz);
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }

        return result;
    }

    /**
     * Same two-pass scheme as the TElStream overload. The bytes go through byteArrayToJByteArray
     * before writing, and an IOException from the stream propagates to the caller.
     */
    public final int saveToStreamPFX(OutputStream Stream, String Password, int
                                     KeyEncryptionAlgorithm, int CertEncryptionAlgorithm) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException {
        int result = 0;
        byte[] Buf = new byte[0];
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, 0);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Sz};
            saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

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
            int[] sizeRef = {Sz};
            result = saveToBufferPFX(bufRef,sizeRef, Password, KeyEncryptionAlgorithm, CertEncryptionAlgorithm);
            Buf = bufRef[0];
            Sz = sizeRef[0];
        }

        if (result == 0) {
            Stream.write(SBUtils.byteArrayToJByteArray(Buf), 0, Sz);
        }

        return result;
    }

    /**
     * Exports certificate with private key to stream in PKCS12 format,
     * using the default key and certificate encryption algorithms.
     *
     * @param Stream   [out] Pointer to the output stream.
     * @param Password [in] Password for the exported data.
     * @return err, 0 on success
     */
    public final int saveToStreamPFX(TElStream Stream, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // 29187 and 29189 are the key and certificate algorithm codes used by every overload that
        // takes no explicit algorithms.
        return saveToStreamPFX(Stream, Password, 29187, 29189);
    }

    public final int saveToStreamPFX(OutputStream Stream, String Password) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException {
        return saveToStreamPFX(Stream, Password, 29187, 29189);
    }

    /**
     * Exports the raw private key value (for example the RSA private exponent)
     * in an unprotected form.
     * This method doesn't work if the specified certificate object has no key
     * material available.
     *
     * @param Buffer [out] Pointer to the output key data.
     * @return true on success
     */
    public final boolean saveKeyValueToBuffer(byte[][] Buffer) {
        // The result is a boolean, so a false first pass means either a too-small buffer or no key
        // material. Both lead to resizing to Sz and a retry; without key material Sz stays 0 and
        // the retry fails again.
        boolean result = false;
        Buffer[0] = null;
        int Sz = 0;
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            SBUtils.setLength(bufRef, 4096);
            Buffer[0] = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buffer[0];
            int[] sizeRef = {Sz};
            result = saveKeyValueToBuffer(bufRef,sizeRef);
            Buffer[0] = bufRef[0];
            Sz = sizeRef[0];
        }

        if (!result) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                SBUtils.setLength(bufRef, Sz);
                Buffer[0] = bufRef[0];
            }

            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = Buffer[0];
                int[] sizeRef = {Sz};
                result = saveKeyValueToBuffer(bufRef,sizeRef);
                Buffer[0] = bufRef[0];
                int Size = sizeRef[0];
            }

        } else {
            // On success the 4096-byte buffer is trimmed to the key length.
            if (result) {
                {
                    byte[][] bufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(bufRef, 0);
                    bufRef[0] = Buffer[0];
                    SBUtils.setLength(bufRef, Sz);
                    Buffer[0] = bufRef[0];
                }

            }
        }

        return result;
    }

    /**
     * Returns false and leaves Size untouched when there is no key material. Otherwise Size[0]
     * always receives the key value length, and the copy happens only when that length fits the
     * capacity given in Size[0]. An algorithm code not listed gives an empty value, which fits any
     * capacity and returns true with Size 0.
     */
    public final boolean saveKeyValueToBuffer(byte[][] Buffer, int[] Size) {
        boolean result = false;
        byte[] KeyValue = new byte[0];

        if (FKeyMaterial != null) {
            {
                byte[][] bufRef = new byte[1][];
                system.fpc_initialize_array_dynarr(bufRef, 0);
                bufRef[0] = KeyValue;
                SBUtils.setLength(bufRef, 0);
                KeyValue = bufRef[0];
            }

            // Each cast assumes the key material class matches the certificate's public key
            // algorithm code. A mismatch throws ClassCastException.
            switch (getPublicKeyAlgorithm()) {
                case 0:
                    KeyValue = ((TElRSAKeyMaterial) FKeyMaterial).getPrivateExponent();
                    break;
                case 4:
                    KeyValue = ((TElDSAKeyMaterial) FKeyMaterial).getX();
                    break;
                case 6:
                    KeyValue = ((TElDHKeyMaterial) FKeyMaterial).getX();
                    break;
                case 21:
                    KeyValue = ((TElECKeyMaterial) FKeyMaterial).getD();
                    break;
                case 23:
                    // GOST values have their byte order reversed before export; the other
                    // algorithms are returned as stored.
                    KeyValue = SBUtils.changeByteOrder(((TElGOST94KeyMaterial) FKeyMaterial).getX());
                    break;
                case 24:
                    KeyValue = SBUtils.changeByteOrder(((TElGOST2001KeyMaterial) FKeyMaterial).getD());
                    break;
                default:
                    KeyValue = SBUtils.emptyArray();
            }

            if ((KeyValue != null ? KeyValue.length : 0) > Size[0]) {
                Size[0] = (KeyValue != null ? KeyValue.length : 0);
                result = false;
            } else {
                Size[0] = (KeyValue != null ? KeyValue.length : 0);
                SBUtils.sbMove(KeyValue, 0, Buffer[0], 0, Size[0] - 0);
                result = true;
            }
        }

        return result;
    }

    /**
     * MD5 hash of the certificate's data.
     */
    public final TMessageDigest128 getHashMD5() {
        TMessageDigest128 result = new TMessageDigest128();
        // The whole of FPData is hashed; its length is taken as 0 when FPData is null.
        byte[] data = FPData;
        byte[] data1 = FPData;
        SBMD.hashMD5(data, data1 != null ? data1.length : 0).fpcDeepCopy(result);
        return result;
    }

    /**
     * SHA-1 hash of the certificate's data.
     */
    public final TMessageDigest160 getHashSHA1() {
        TMessageDigest160 result = new TMessageDigest160();
        byte[] data = FPData;
        byte[] data1 = FPData;
        SBSHA.hashSHA1(data, data1 != null ? data1.length : 0).fpcDeepCopy(result);
        return result;
    }

    /**
     * Specifies the date and time the certificate becomes valid.
     */
    public final Date getValidFrom() {
        Date result;
        // The validity is deep-copied into a local record before NotBefore is read.
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        result = Validity.NotBefore;
        return result;
    }

    /**
     * Specifies the date and time the certificate becomes expired.
     */
    public final Date getValidTo() {
        Date result;
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        result = Validity.NotAfter;
        return result;
    }

    public final void setValidFrom(Date Value) {
        TValidity Validity = new TValidity();
        // Read-modify-write: the other bound is kept, and the change takes effect only through
        // setValidity.
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        Validity.NotBefore = Value;
        FtbsCertificate.setValidity(Validity);
    }

    public final void setValidTo(Date Value) {
        TValidity Validity = new TValidity();
        FtbsCertificate.getValidity().fpcDeepCopy(Validity);
        Validity.NotAfter = Value;
        FtbsCertificate.setValidity(Validity);
    }

    /**
     * Specifies the public key algorithm.
     */
    public final int getPublicKeyAlgorithm() {
        int result;
        result = FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithm();
        return result;
    }

    /**
     * Specifies the public key algorithm identifier.
     */
    public final TElAlgorithmIdentifier getPublicKeyAlgorithmIdentifier() {
        TElAlgorithmIdentifier result;
        result = FtbsCertificate.FSubjectPublicKeyInfo.getPublicKeyAlgorithmIdentifier();
        return result;
    }

    /**
     * Specifies the public key size in bits.
     */
    public final int getPublicKeySize() {
        int result;
        // Without key material the size is reported as 0 rather than throwing.
        if (FKeyMaterial == null) {
            result = 0;
        } else {
            result = FKeyMaterial.getBits();
        }
        return result;
    }

    /**
     * Retrieves the public key blob from the certificate.
     */
    public final boolean getPublicKeyBlob(byte[][] Buffer, int[] Size) {
        boolean result = false;
        // Size[0] is set to the blob length whether or not it fits, so a false result tells the
        // caller how much room to allocate. A null blob counts as length 0 and always fits.
        if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) <= Size[0]) {
            SBUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], 0, (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) - 0);
            result = true;
        } else {
            result = false;
        }
        Size[0] = (FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);
        return result;
    }

    /**
     * Asks for the size with an empty buffer, sizes Buf to it, fetches again, then hands back Size
     * bytes taken from Buf.
     */
    public final void getPublicKeyBlob(byte[][] Buffer) {
        byte[] Buf;
        Buffer[0] = null;
        int Size = 0;
        Buf = new byte[0];
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Size};
            getPublicKeyBlob(bufRef,sizeRef);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.setLength(bufRef, Size);
            Buf = bufRef[0];
        }

        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            int[] sizeRef = {Size};
            getPublicKeyBlob(bufRef,sizeRef);
            Buf = bufRef[0];
            Size = sizeRef[0];
        }

        Buffer[0] = SBUtils.cloneArray(Buf, 0, 0 + Size);
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = Buf;
            SBUtils.releaseArray(bufRef);
            Buf = bufRef[0];
        }

    }

    public final byte[] getFullPublicKeyInfo() {
        byte[] result;
        result = SBUtils.cloneArray(FtbsCertificate.getSubjectPublicKeyInfo().FFullData);
        return result;
    }

    protected final void raiseInvalidCertificateException() throws EElCertificateError {
        throw new EElCertificateError("No X.509 certificate data found");
    }

    /**
     * Detects the format of the key data in the buffer by trying each
     * supported loader in turn.
     *
     * @param Buffer   Data buffer
     * @param Index    Start of the data in the buffer
     * @param Size     Size of the data
     * @param Password Password to use in case this is an encrypted private key file
     * @return Key file format code (2 for PEM, 4 for PVK, 3 for PFX, 6 for PKCS#8,
     * 5 for .NET XML, 1 for raw formats, 0 if the format was not recognized)
     */
    public static int detectKeyFileFormat(byte[] Buffer, int Index, int Size, String Password) {
        // Loaders are tried in a fixed order: PEM, PVK, PFX, PKCS#8, .NET XML, then raw. The first
        // that accepts the data wins, so reordering can change the answer for data that several
        // loaders accept. Every failure, including exceptions from the loaders, is swallowed and
        // the next attempt runs.
        int result;
        result = 0;
        TElX509Certificate Cert;
        boolean Loaded = false;
        int err;
        // One scratch certificate is reused by every loader and freed in the finally block
        // whatever the outcome.
        Cert = new TElX509Certificate(null);
        try {
            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPEM(Buffer, Index, Size, Password);
                    if (err != 0) {
                        // Any error other than 7426 is raised and then caught below, so only
                        // success or 7426 counts as PEM.
                        if (err != 7426) {
                            SBPEM.raisePEMError(err);
                        }
                    }
                    if ((int) err == 7426) {
                        result = 2;
                        return result;
                    }
                    if ((int) err == 0) {
                        result = 2;
                        return result;
                    }

                } catch (Throwable e) {
                }
            }
            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPVK(Buffer, Index, Size, Password);
                    if (err != 0) {
                        // Any error other than 20482 is raised and caught, so only success or
                        // 20482 counts as PVK.
                        if (err != 20482) {
                            SBX509.raiseX509Error(err);
                        }
                    }
                    if ((int) err == 20482) {
                        result = 4;
                        return result;
                    }
                    if ((int) err == 0) {
                        result = 4;
                        return result;
                    }

                } catch (Throwable e) {
                }
            }
            if (!Loaded) {
                try {
                    err = Cert.loadFromBufferPFX(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 7955) {
                            SBPKCS12.raisePKCS12Error(err);
                        }
                    }
                    // For PFX a zero result alone does not count. The data is taken as PFX only if
                    // 7955 came back or a private key was actually loaded.
                    if ((int) err == 7955
                            || Cert.getPrivateKeyExists()) {
                        result = 3;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }


            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferPKCS8(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 8964) {
                            SBPKCS8.raisePKCS8Error(err);
                        }
                    }
                    // As with PFX, PKCS#8 is reported only for result 8964 or when a private key
                    // now exists, not for a bare zero result.
                    if ((int) err == 8964
                            || Cert.getPrivateKeyExists()) {
                        result = 6;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }

            if (!Loaded) {
                try {
                    err = Cert.loadKeyFromBufferNET(Buffer, Index, Size, Password);
                    if (err != 0) {
                        if (err != 8964) {
                            SBPKCS8.raisePKCS8Error(err);
                        }
                    }
                    // The .NET XML loader is judged by the same PKCS#8 codes and the same private
                    // key test.
                    if ((int) err == 8964
                            || Cert.getPrivateKeyExists()) {
                        result = 5;
                        return result;
                    }
                } catch (Throwable e) {
                }
            }
            try {
                // Raw is the last resort: any load that does not throw counts as format 1.
                Cert.loadKeyFromBuffer(Buffer, Index, Size);
                result = 1;
                return result;
            } catch (Throwable e) {
            }
        } finally {
            {
                Object[] holder = {Cert};
                SBUtils.freeAndNil(holder);
                TElX509Certificate certificate = (TElX509Certificate) holder[0];
            }
        }
        // This is reached only when every attempt failed, so the result stays 0.
        return result;
    }

    /**
     * Detects the key file source type.
     *
     * @param Stream   Stream to read the key data from; its position is restored
     * @param Password Password to use in case the data is an encrypted private key
     *                 file.
     * @return Key file format code, as returned by the buffer overload
     */
    public static int detectKeyFileFormat(Class<? extends TElX509Certificate> c, TElStream Stream,
                                          String Password) {
        byte[] TmpBuf;
        int Size, SavePos;

        TmpBuf = new byte[0];
        // Reads everything from the current position to the end, then rewinds so the caller's
        // position is unchanged. The remaining length is cast to int.
        SavePos = (int) Stream.getPosition();
        Size = (int) (Stream.getLength() - Stream.getPosition());
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = TmpBuf;
            SBUtils.setLength(bufRef, Size);
            TmpBuf = bufRef[0];
        }

        Stream.read(TmpBuf, 0, Size);
        Stream.setPosition(SavePos);
        int result = detectKeyFileFormat(TmpBuf, 0, Size, Password);
        {
            byte[][] bufRef = new byte[1][];
            system.fpc_initialize_array_dynarr(bufRef, 0);
            bufRef[0] = TmpBuf;
            SBUtils.releaseArray(bufRef);
            TmpBuf = bufRef[0];
        }

        return result;
    }

    /**
     * Detects the key file source type.
     *
     * @param FileName Name of the file to read the key data from
     * @param Password Password to use in case the data is an encrypted private key
     *                 file
     * @return Key file format code, as returned by the buffer overload;
     * 0 if the file cannot be read
     */
    public static int detectKeyFileFormat(String FileName, String Password) {
        int result;
        result = 0;
        // Any failure to open or read the file is swallowed, giving 0.
        try {

            {
                TElFileStream Stream;
                Stream = new TElFileStream(FileName, (short) 22);
                try {
                    result = detectKeyFileFormat(TElX509Certificate.class, Stream, Password);
                } finally {
                    {
                        // The file stream is freed even when detection throws.
                        Object[] holder = {Stream};
                        SBUtils.freeAndNil(holder);
                        TElFileStream stream = (TElFileStream) holder[0];
                    }
                }
            }

        } catch (Throwable e) {
        }
        return result;
    }

}
