/*
 * Builds, signs, optionally encrypts, saves and parses a full PKI request held in one TElPKIData.
 * The request holds certificate requests, control attributes, nested content and other messages.
 * The add and remove methods edit the PKI data's sequences and give each new entry a body part ID
 * of its list position plus one. A separate list keeps decoded control attribute objects at the
 * same indices as the control sequence. saveToBuffer encodes the PKI data, wraps it in a signed
 * CMS message, encrypts that to any encryption certificates and can turn it into base64 text,
 * while loadFromBuffer decrypts, opens the signature and parses the content. The stream and file
 * methods wrap these two, and most byte outputs come from a size-query call followed by a filling
 * call.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.EElSymmetricCryptoError;
import ObnoRix.Base.EElUnicodeError;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBEncoding;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBStreams;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElCustomCertStorage;
import ObnoRix.Base.TElCustomCryptoProvider;
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElHashFunction;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElMessageDecryptor;
import ObnoRix.Base.TElMessageEncryptor;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TName;
import ObnoRix.Base.TSBInteger;
import ObnoRix.Base.TSBPKCS7IssuerType;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Owns FPKIData and the control attribute objects it creates, and frees them in Destroy. The two
 * certificate storages are only referenced: Destroy leaves them alone, so the caller keeps them
 * alive for as long as saving or loading needs them.
 */
public class TElFullPKIRequest extends TObject
{
    /**
     * On save this storage holds the recipients the signed message is encrypted to, and null or an
     * empty storage leaves the output unencrypted. On load it is handed to the decryptor.
     */
    TElCustomCertStorage FEncryptionCertificates;
    /**
     * Used on save only when FMainRequestIndex is negative: each of its certificates then adds one
     * signature. On load it becomes the signed message's certificate storage.
     */
    TElCustomCertStorage FSigningCertificates;
    /**
     * Handler called for signatures found on load. The accessors below copy it in and out, so a
     * caller never holds this exact instance.
     */
    TSBFullPKISignatureEvent FOnSignature = new TSBFullPKISignatureEvent();
    /**
     * Holds every sequence that is saved and loaded. The index arguments of the get, add and
     * remove methods refer to its lists.
     */
    TElPKIData FPKIData = new TElPKIData();
    /**
     * Index in the request sequence of the request whose own key signs the saved output. The
     * default -1 selects signing with FSigningCertificates instead.
     */
    int FMainRequestIndex = -1;
    /**
     * Only the value with ordinal 1 changes the output, turning the binary result into base64
     * text. Any other value, including the default, leaves binary bytes.
     */
    TSBFullPKIFormat FStoreFormat = TSBFullPKIFormat.fpfBinary;
    /**
     * Decoded control attributes, one per entry of the PKI data's control sequence and at the same
     * index. removeControlAttribute relies on this pairing, and Destroy frees every entry.
     */
    ArrayList FControlAttributes = new ArrayList();

    public TElCustomCertStorage getEncryptionCertificates()
    {
        return FEncryptionCertificates;
    }

    public int getMainRequestIndex()
    {
        return FMainRequestIndex;
    }

    public TSBFullPKISignatureEvent getOnSignature()
    {
        // Returns a deep copy, so changing the returned event does not change the handler stored
        // here.
        TSBFullPKISignatureEvent result = new TSBFullPKISignatureEvent();
        FOnSignature.fpcDeepCopy(result);
        return result;
    }

    public TElCustomCertStorage getSigningCertificates()
    {
        return FSigningCertificates;
    }

    public TSBFullPKIFormat getStoreFormat()
    {
        TSBFullPKIFormat fpfBinary = TSBFullPKIFormat.fpfBinary;
        return FStoreFormat;
    }

    public void setEncryptionCertificates(TElCustomCertStorage __fpc_newval__)
    {
        FEncryptionCertificates = __fpc_newval__;
    }

    public void setMainRequestIndex(int __fpc_newval__)
    {
        FMainRequestIndex = __fpc_newval__;
    }

    public void setOnSignature(TSBFullPKISignatureEvent __fpc_newval__)
    {
        // Copies the given handler into the existing field rather than keeping the caller's
        // object, so later changes to the argument have no effect here.
        __fpc_newval__.fpcDeepCopy(FOnSignature);
    }

    public void setSigningCertificates(TElCustomCertStorage __fpc_newval__)
    {
        FSigningCertificates = __fpc_newval__;
    }

    public void setStoreFormat(TSBFullPKIFormat __fpc_newval__)
    {
        FStoreFormat = __fpc_newval__;
    }

    //static constructor
    static
    {
        // Class initialization calls this helper, whose body further down is empty.
        fpc_init_typed_consts_helper();
    }

    @Override
    public void Destroy()
    {
        int i, I;
        TElControlAttribute Attr;
        {
            i = 0;
            I = FControlAttributes.getCount() - 1;
            if (I >= i)
            {
                i--;
                do
                {
                    i++;
                    Attr = ((TElControlAttribute) FControlAttributes.getItem(i));
                    Object[] AttrRef = {Attr};
                    SBUtils.freeAndNil(AttrRef);
                    Attr = ((TElControlAttribute) AttrRef[0]);
                } 
                while (!(I == i));
            }
        }
        // The list and the PKI data are freed after their contents. The signing and encryption
        // storages are not freed because this object does not own them.
        Object[] ListRef = {FControlAttributes};
        SBUtils.freeAndNil(ListRef);
        FControlAttributes = ((ArrayList) ListRef[0]);
        Object[] DataRef = {FPKIData};
        SBUtils.freeAndNil(DataRef);
        FPKIData = ((TElPKIData) DataRef[0]);
        super.Destroy();
    }

    /**
     * Returns null for a null request. Otherwise it returns a new instance whose only request
     * becomes the main one, so saving signs with that request's key. On the new, empty object
     * addRequest returns 0, so the main index is 0 and the request's body part ID is 1. The cls
     * argument is not read, and the result is a plain TElFullPKIRequest.
     */
    public static TElFullPKIRequest createSimpleRequest(Class<? extends TElFullPKIRequest> cls, TElCertificateRequest Request)
    {
        TElFullPKIRequest result;
        if (Request != null)
        {
            result = new TElFullPKIRequest();
            result.setMainRequestIndex(result.addRequest(Request));
        }
        else
        {
            result = null;
        }
        return result;
    }

    public static TElFullPKIRequest createSimpleRequest(Class<? extends TElFullPKIRequest> cls, TElCertificateRequest Request, TElCustomCertStorage EncryptionCertificates)
    {
        TElFullPKIRequest result;
        // Builds the request through the single-argument overload and then attaches the encryption
        // recipients only when a request was given. A null request still yields null.
        result = createSimpleRequest(TElFullPKIRequest.class, Request);
        if (result != null)
            result.setEncryptionCertificates(EncryptionCertificates);
        return result;
    }

    /**
     * Uses a size-query contract. If the finished output is longer than Size, Size receives the
     * needed length, false is returned and Buffer is untouched. Otherwise the bytes go to Buffer
     * at StartIndex, Size receives their count and true is returned. For example, Size 0 against a
     * 900-byte result sets Size to 900 and returns false. Every call rebuilds, signs and encrypts
     * from scratch, and it can add a subject key identifier to the main request.
     */
    public final boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) throws Exception
    {
        boolean result;
        TName Name = new TName();
        TSBInteger Sz2 = new TSBInteger();
        int Sz;
        byte[] Buf = new byte[0];
        byte[] PubKeyBuf = new byte[0];
        byte[] KeyIdentifier = new byte[0];
        String text = "";
        byte[][] ArrayRef = new byte[1][];
        int[] SzRef = new int[1];
        TElSignedCMSMessage Signer;
        TElX509CertificateEx Cert;
        int Idx;
        TElMemoryCertStorage CertStorage;
        TElMemoryStream MS;
        TElCertificateRequest Req;
        TElHashFunction HashFunc;
        TElMessageEncryptor Encryptor;
        TElMemoryStream TS;
        int i, I;
        result = false;
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, 0);
        Buf = ArrayRef[0];
        Sz = 0;
        // first pass only queries the required size
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SzRef[0] = Sz;
        FPKIData.saveToBuffer(ArrayRef, 0, SzRef);
        Buf = ArrayRef[0];
        Sz = SzRef[0];
        // The second call's size may be smaller than the buffer, so Buf is trimmed to the length
        // it reported.
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, Sz);
        Buf = ArrayRef[0];
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SzRef[0] = Sz;
        FPKIData.saveToBuffer(ArrayRef, 0, SzRef);
        Buf = ArrayRef[0];
        Sz = SzRef[0];
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, Sz);
        Buf = ArrayRef[0];
        // The signer, the temporary storage and the memory stream are each freed in their own
        // finally block, innermost first, so an exception at any step releases everything created
        // so far.
        Signer = new TElSignedCMSMessage();
        try
        {
            // Collects the certificates that will each add one signature. It is local to this call
            // and freed below.
            CertStorage = new TElMemoryCertStorage(null);
            try
            {
                // With no main request, each certificate in FSigningCertificates becomes a signer.
                // A null storage leaves CertStorage empty, and the message is then saved with no
                // signatures.
                if (FMainRequestIndex < 0)
                {
                    if (getSigningCertificates() != null)
                        FSigningCertificates.exportTo(CertStorage);
                }
                else
                {
                    // the main request is signed with a throwaway self-signed certificate over its own key
                    Cert = new TElX509CertificateEx(null);
                    try
                    {
                        // getRequest throws for an out-of-range index and returns null for an
                        // entry that is not a certification request. That null is turned into the
                        // error below.
                        Req = getRequest(FMainRequestIndex);
                        if (Req == null)
                            throw new EElCertificateRequestError("Wrong certificate request index (possibly non-PKCS#10 request referenced)");
                        // Issuer and subject get the same name, so the certificate is self-issued.
                        // caGenerate then signs it using the request's key material and signature
                        // algorithm.
                        Name.CommonName = "Dummy Signer";
                        Cert.setIssuer(Name);
                        Cert.setSubject(Name);
                        Cert.setPreserveKeyMaterial(true);
                        Cert.setKeyMaterial(Req.getKeyMaterial());
                        Cert.caGenerate(Req.getSignatureAlgorithm(), 0);
                        CertStorage.add(Cert, true);
                        // Bit 0x02 of the included-extensions mask is the one this block sets
                        // together with the subject key identifier. When the bit is clear, an
                        // identifier is derived from the request's public key and stored in the
                        // request, so later saves find the bit set and reuse it.
                        if ((Req.getExtensions().getIncluded() & (byte) 0x02) != 0x02)
                        {
                            // The hash algorithm is selected by this numeric constant. The digest
                            // of the saved public key becomes the key identifier.
                            HashFunc = new TElHashFunction(28929, (TElCustomCryptoProvider) null);
                            try
                            {
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = PubKeyBuf;
                                SBUtils.setLength(ArrayRef, 0);
                                PubKeyBuf = ArrayRef[0];
                                // savePublic is first called with an empty buffer and size 0 to
                                // learn the length. It is then called again into a buffer of that
                                // size, and the buffer is trimmed to the final size before
                                // hashing.
                                TSBInteger.assign(0).fpcDeepCopy(Sz2);
                                Req.getKeyMaterial().savePublic(PubKeyBuf, 0, Sz2);
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = PubKeyBuf;
                                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz2));
                                PubKeyBuf = ArrayRef[0];
                                Req.getKeyMaterial().savePublic(PubKeyBuf, 0, Sz2);
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = PubKeyBuf;
                                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz2));
                                PubKeyBuf = ArrayRef[0];
                                HashFunc.update(PubKeyBuf, 0, TSBInteger.assign(Sz2));
                                KeyIdentifier = HashFunc.finish();
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = PubKeyBuf;
                                SBUtils.releaseArray(ArrayRef);
                            }
                            finally
                            {
                                Object[] HashFuncRef = {HashFunc};
                                SBUtils.freeAndNil(HashFuncRef);
                                HashFunc = ((TElHashFunction) HashFuncRef[0]);
                            }
                            // Marks the extension as present and non-critical and stores the new
                            // identifier. This changes the caller's request object, not a copy
                            // held here.
                            Req.getExtensions().setIncluded(Req.getExtensions().getIncluded() | (byte) 0x02);
                            Req.getExtensions().getSubjectKeyIdentifier().setCritical(false);
                            Req.getExtensions().getSubjectKeyIdentifier().setKeyIdentifier(KeyIdentifier);
                            system.fpc_initialize_array_dynarr(ArrayRef, 0);
                            ArrayRef[0] = KeyIdentifier;
                            SBUtils.releaseArray(ArrayRef);
                            KeyIdentifier = ArrayRef[0];
                        }
                        // The identifier is read back from the request in both cases, so the
                        // signatures below name the signer by it whether it was just derived or
                        // already present.
                        KeyIdentifier = SBUtils.cloneArray(Req.getExtensions().getSubjectKeyIdentifier().getKeyIdentifier());
                    }
                    finally
                    {
                        // The dummy certificate object is freed here on every path, including when
                        // the request lookup throws.
                        Object[] CertRef = {Cert};
                        SBUtils.freeAndNil(CertRef);
                        Cert = ((TElX509CertificateEx) CertRef[0]);
                    }
                }
                // The encoded PKI data becomes the signed content, typed with the PKI data
                // content-type constant that addCMS also uses.
                Signer.createNew(Buf, 0, Buf != null ? Buf.length : 0);
                Signer.setContentType(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_DATA));
                Signer.setUseUndefSize(false);
                {
                    // Adds one signature per collected certificate, in storage order. In
                    // main-request mode the storage holds just the dummy certificate, so there is
                    // exactly one signature.
                    i = 0;
                    I = CertStorage.getCount() - 1;
                    if (I >= i)
                    {
                        i--;
                        do
                        {
                            i++;
                            Idx = Signer.addSignature();
                            Signer.getSignature(Idx).sign(((TElX509Certificate) CertStorage.getCertificateList().getItem(i)), null);
                            if (FMainRequestIndex >= 0)
                            {
                                // In main-request mode the signer info names the signer by the
                                // subject key identifier computed above, rather than by the
                                // issuer-based form.
                                Signer.getSignature(Idx).getSigner().setIssuerType(TSBPKCS7IssuerType.itSubjectKeyIdentifier);
                                Signer.getSignature(Idx).getSigner().setSubjectKeyIdentifier(KeyIdentifier);
                            }
                        } 
                        while (!(I == i));
                    }
                }
                MS = new TElMemoryStream();
                try
                {
                    // Serializes the signed message and rewinds, so both the encryptor and the
                    // final read start at the first byte.
                    Signer.save(MS);
                    MS.setPosition(0);
                    // Encryption happens only when the storage is non-null and holds at least one
                    // certificate.
                    if (FEncryptionCertificates != null && FEncryptionCertificates.getCount() > 0)
                    {
                        Encryptor = new TElMessageEncryptor(null);
                        try
                        {
                            TS = new TElMemoryStream();
                            try
                            {
                                Encryptor.setCertStorage(FEncryptionCertificates);
                                // Any non-zero result aborts the save with the code in the
                                // message. Zero means TS holds the encrypted message.
                                i = Encryptor.encrypt(MS, TS, 0);
                                if (i != 0)
                                    throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[]{i}));
                                TS.setPosition(0);
                                // The encrypted bytes are copied back into MS, so the single read
                                // below serves both the encrypted and the plain path.
                                SBStreams.copyStream(TS, MS, 0, TS.getLength(), true);
                                MS.setPosition(0);
                            }
                            finally
                            {
                                Object[] TSRef = {TS};
                                SBUtils.freeAndNil(TSRef);
                                TS = ((TElMemoryStream) TSRef[0]);
                            }
                        }
                        finally
                        {
                            Object[] EncryptorRef = {Encryptor};
                            SBUtils.freeAndNil(EncryptorRef);
                            Encryptor = ((TElMessageEncryptor) EncryptorRef[0]);
                        }
                    }
                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                    ArrayRef[0] = Buf;
                    // Buf is resized to the whole stream length and filled from position 0,
                    // replacing the encoded PKI data it held before.
                    SBUtils.setLength(ArrayRef, (int) (MS.getLength()));
                    Buf = ArrayRef[0];
                    MS.read(Buf, 0, Buf != null ? Buf.length : 0);
                }
                finally
                {
                    Object[] MSRef = {MS};
                    SBUtils.freeAndNil(MSRef);
                    MS = ((TElMemoryStream) MSRef[0]);
                }
            }
            finally
            {
                Object[] CertStorageRef = {CertStorage};
                SBUtils.freeAndNil(CertStorageRef);
                CertStorage = ((TElMemoryCertStorage) CertStorageRef[0]);
            }
        }
        finally
        {
            Object[] SignerRef = {Signer};
            SBUtils.freeAndNil(SignerRef);
            Signer = ((TElSignedCMSMessage) SignerRef[0]);
        }
        // Ordinal 1 of the store format wraps the bytes as base64 between BEGIN and END NEW
        // CERTIFICATE REQUEST lines with CRLF breaks. The text is then converted to UTF-8 bytes,
        // so Size and the copy below count text bytes.
        if (FStoreFormat.fpcOrdinal() == 1)
        {
            String[] TextRef = new String[1];
            system.fpc_initialize_array_unicodestring(TextRef, 0);
            TextRef[0] = text;
            String[] Parts = new String[5];
            system.fpc_initialize_array_unicodestring(Parts, 0);
            Parts[0] = "-----BEGIN NEW CERTIFICATE REQUEST-----\r\n";
            Parts[1] = SBEncoding.base64EncodeArray(Buf, true);
            Parts[2] = "\r\n";
            Parts[3] = "-----END NEW CERTIFICATE REQUEST-----";
            Parts[4] = "\r\n";
            system.fpc_unicodestr_concat_multi(TextRef, Parts);
            text = TextRef[0];
            Buf = SBStrUtils.strToUTF8(text);
        }
        // The check uses the final byte count, after any text conversion. For example, a Size of
        // 500 against a 700-byte result sets Size to 700 and returns false.
        if (TSBInteger.greater(TSBInteger.assign(Buf != null ? Buf.length : 0), Size))
        {
            TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
            result = false;
        }
        else
        {
            // The output fits, so it is copied to Buffer starting at StartIndex. The caller must
            // provide at least StartIndex plus Size bytes, because StartIndex plays no part in the
            // size check.
            SBUtils.sbMove(Buf, 0, Buffer, StartIndex, Buf != null ? Buf.length : 0);
            TSBInteger.assign(Buf != null ? Buf.length : 0).fpcDeepCopy(Size);
            result = true;
        }
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
        return result;
    }

    /**
     * Reverses the save path. It decrypts the input when it is encrypted, opens the signed message
     * and reports its signatures to the handler. It then parses the signed content into the PKI
     * data and adds one control attribute object per control sequence entry. Any failure is
     * rethrown unchanged through rethrow.
     */
    public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        try
        {
            TSBInteger Sz = new TSBInteger();
            byte[] Buf = new byte[0];
            byte[][] ArrayRef = new byte[1][];
            TElMessageDecryptor Decryptor;
            boolean Decrypted;
            TElMemoryStream MS;
            TElSignedCMSMessage Signer;
            TElControlAttribute Attr;
            TElTaggedAttribute Tmp;
            int i, I;
            Decrypted = false;
            Decryptor = new TElMessageDecryptor(null);
            try
            {
                Decryptor.setCertStorage(FEncryptionCertificates);
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, 0);
                Buf = ArrayRef[0];
                TSBInteger.assign(0).fpcDeepCopy(Sz);
                // The first call passes no output buffer and size 0, so Sz receives the needed
                // length. The second call decrypts into a buffer of that size.
                Decryptor.decrypt(Buffer, StartIndex, Size, null, 0, Sz);
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                Buf = ArrayRef[0];
                i = Decryptor.decrypt(Buffer, StartIndex, Size, Buf, 0, Sz);
                // 8193 is tolerated: the input is then used as it is
                if (i != 0 && i != 8193)
                    throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[]{i}));
                // Decrypted is true only for result 0. For the tolerated code, the raw input is
                // copied below instead of the decryptor's output.
                Decrypted = i == 0;
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                // Trims the buffer to the size the second decrypt call reported.
                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                Buf = ArrayRef[0];
            }
            finally
            {
                Object[] DecryptorRef = {Decryptor};
                SBUtils.freeAndNil(DecryptorRef);
                Decryptor = ((TElMessageDecryptor) DecryptorRef[0]);
            }
            // When the input was not encrypted, Size bytes from StartIndex are taken as the signed
            // message.
            if (!Decrypted)
            {
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, Size);
                Buf = ArrayRef[0];
                SBUtils.sbMove(Buffer, StartIndex, Buf, 0, Size);
            }
            MS = new TElMemoryStream();
            try
            {
                MS.write(Buf, 0, Buf != null ? Buf.length : 0);
                MS.setPosition(0);
                Signer = new TElSignedCMSMessage();
                try
                {
                    // FSigningCertificates is handed to the signed message as its certificate
                    // storage before the message is opened.
                    Signer.setCertStorage(FSigningCertificates);
                    Signer.open(MS, null, 0, 0);
                    // Signatures are reported only when a handler is assigned. The loop walks from
                    // index 0 upward and stops after the last signature or as soon as the handler
                    // returns false. A false result only ends the loop; loading goes on.
                    if (FOnSignature.method.code != null)
                    {
                        {
                            i = 0;
                            I = Signer.getSignatureCount() - 1;
                            if (I >= i)
                            {
                                i--;
                                do
                                {
                                    i++;
                                } 
                                while (!(!FOnSignature.invoke(this, Signer.getSignature(i)) || I <= i));
                            }
                        }
                    }
                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                    ArrayRef[0] = Buf;
                    // Buf is replaced by the signed content, which is the encoded PKI data.
                    SBUtils.setLength(ArrayRef, (int) (Signer.getContent().getSize()));
                    Buf = ArrayRef[0];
                    Signer.getContent().read(Buf, 0, Buf != null ? Buf.length : 0, 0);
                }
                finally
                {
                    Object[] SignerRef = {Signer};
                    SBUtils.freeAndNil(SignerRef);
                    Signer = ((TElSignedCMSMessage) SignerRef[0]);
                }
            }
            finally
            {
                Object[] MSRef = {MS};
                SBUtils.freeAndNil(MSRef);
                MS = ((TElMemoryStream) MSRef[0]);
            }
            // After parsing, a control attribute object is built from each tagged entry of the
            // control sequence and appended to FControlAttributes, which keeps the two lists at
            // matching indices.
            FPKIData.loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
            {
                i = 0;
                I = FPKIData.getControlSequence().getCount() - 1;
                if (I >= i)
                {
                    i--;
                    do
                    {
                        i++;
                        Tmp = (TElTaggedAttribute) FPKIData.getControlSequence().getItem(i);
                        // createInstance chooses the object from the tagged attribute, and
                        // loadFromTagged then fills it.
                        Attr = TElControlAttribute.createInstance(TElControlAttribute.class, Tmp);
                        Attr.loadFromTagged(Tmp);
                        FControlAttributes.add_2(Attr);
                    } 
                    while (!(I == i));
                }
            }
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf;
            SBUtils.releaseArray(ArrayRef);
        }
        catch (Throwable e)
        {
            // Throws e itself, including checked exceptions, so callers see the original exception
            // type.
            throw rethrow(e);
        }
    }

    /**
     * Sizes a buffer to the stream's total length, reads into it and passes the whole buffer to
     * loadFromBuffer.
     */
    public final void loadFromStream(TElStream Strm) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf = new byte[0];
        byte[][] ArrayRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, (int) (Strm.getLength()));
        Buf = ArrayRef[0];
        Strm.read(Buf, 0, Buf != null ? Buf.length : 0);
        loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
    }

    /**
     * Calls saveToBuffer at least twice. The first call, with an empty buffer and Size 0, only
     * reports the length; later calls fill the buffer, growing it while more room is reported.
     * The last resize trims to the reported length.
     */
    public final void saveToStream(TElStream Strm) throws Exception
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf = new byte[0];
        byte[][] ArrayRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, 0);
        Buf = ArrayRef[0];
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        // Called with an empty buffer and Sz 0, this returns false with the needed length in Sz,
        // unless the output is empty.
        saveToBuffer(Buf, 0, Sz);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        while (!saveToBuffer(Buf, 0, Sz))
        {
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf;
            SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
            Buf = ArrayRef[0];
        }
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        // Writes exactly Sz bytes, because Buf was trimmed to Sz just above.
        Strm.write(Buf, 0, Buf != null ? Buf.length : 0);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
    }

    /**
     * Reads Strm into a byte array with SBUtils.streamToBuffer and loads it through
     * loadFromBuffer.
     */
    public final void loadFromStream(InputStream Strm) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf;
        byte[][] ArrayRef = new byte[1][];
        Buf = SBUtils.streamToBuffer(Strm, 0);
        loadFromBuffer(Buf, 0, Buf != null ? Buf.length : 0);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
    }

    /**
     * Same call pattern as the TElStream overload. The bytes are converted to a Java byte array
     * before writing.
     */
    public final void saveToStream(OutputStream Strm) throws Exception
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf = new byte[0];
        byte[][] ArrayRef = new byte[1][];
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, 0);
        Buf = ArrayRef[0];
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        saveToBuffer(Buf, 0, Sz);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        while (!saveToBuffer(Buf, 0, Sz))
        {
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf;
            SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
            Buf = ArrayRef[0];
        }
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        // Converts Buf with byteArrayToJByteArray before OutputStream.write. The length argument
        // is taken from Buf.
        Strm.write(SBUtils.byteArrayToJByteArray(Buf), 0, Buf != null ? Buf.length : 0);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
    }

    /**
     * Opens FileName with mode value 1 and saves through the TElStream overload. The file stream
     * is freed even if saving throws.
     */
    public final void saveToFile(String FileName) throws Exception
    {
        final TElFileStream FS = new TElFileStream(FileName, (short) 1);
        try
        {
            saveToStream(FS);
        }
        finally
        {
            Object[] FSRef = {FS};
            SBUtils.freeAndNil(FSRef);
        }
    }

    public final void loadFromFile(String FileName) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        // Opens FileName with mode value 22 and loads the whole file through the TElStream
        // overload. The file stream is freed on every path.
        final TElFileStream FS = new TElFileStream(FileName, (short) 22);
        try
        {
            loadFromStream(FS);
        }
        finally
        {
            Object[] FSRef = {FS};
            SBUtils.freeAndNil(FSRef);
        }
    }

    /**
     * Throws for an index outside the request sequence. Returns null when the entry exists but its
     * request type ordinal is not 1, because only that type holds a certification request.
     */
    public final TElCertificateRequest getRequest(int Index) throws Exception
    {
        TElCertificateRequest result;
        result = null;
        if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).getRequestType().fpcOrdinal() == 1)
            result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index)).
            getTaggedCertificationRequest().getCertificationRequest();
        return result;
    }

    public final int getRequestCount()
    {
        // Counts every entry of the request sequence, including those for which getRequest returns
        // null.
        return FPKIData.getReqSequence().getCount();
    }

    public final TElControlAttribute getControlAttribute(int Index) throws Exception
    {
        // The bounds are checked against the decoded list, which shares its indices with the
        // control sequence.
        if (Index < 0 || FControlAttributes.getCount() <= Index)
            throw new Exception("Index out of range");
        TElControlAttribute result = ((TElControlAttribute) FControlAttributes.getItem(Index));
        return result;
    }

    public final int getControlAttributeCount()
    {
        return FControlAttributes.getCount();
    }

    public final TElContentInfo getCMS(int Index) throws Exception
    {
        if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        // Returns the content info inside the tagged entry, not the tagged entry itself.
        return ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index)).getContentInfo();
    }

    public final int getCMSCount()
    {
        return FPKIData.getCMSSequence().getCount();
    }

    public final TElOtherMsg getOtherMessage(int Index) throws Exception
    {
        if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TElOtherMsg result = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index));
        return result;
    }

    public final int getOtherMessageCount()
    {
        return FPKIData.getOtherMsgSequence().getCount();
    }

    /**
     * Appends to the request sequence and returns the new index. The body part ID is set after
     * add_2 because it depends on that index: on an empty object the index is 0 and the ID is 1.
     */
    public final int addRequest(TElCertificateRequest Req)
    {
        TElTaggedRequest TaggedReq;
        int result;
        TaggedReq = new TElTaggedRequest();
        result = FPKIData.getReqSequence().add_2(TaggedReq);
        TaggedReq.setTaggedCertificationRequest(new TElTaggedCertificationRequest());
        TaggedReq.getTaggedCertificationRequest().setBodyPartId(result + 1);
        TaggedReq.getTaggedCertificationRequest().setCertificationRequest(Req);
        return result;
    }

    public final void removeRequest(int Index) throws Exception
    {
        TElTaggedRequest TaggedReq;
        if (Index < 0 || FPKIData.getReqSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TaggedReq = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(Index));
        // Removes the entry first and then frees it. Later entries shift down one index but keep
        // their body part IDs, and FMainRequestIndex is not adjusted here.
        FPKIData.getReqSequence().removeAt(Index);
        Object[] TaggedReqRef = {TaggedReq};
        SBUtils.freeAndNil(TaggedReqRef);
        TaggedReq = ((TElTaggedRequest) TaggedReqRef[0]);
    }

    /**
     * Stores Attr in encoded form. Its bytes, fetched by a size query and a filling call, become
     * the only value of a new tagged attribute with Attr's OID and a body part ID of index plus
     * one. A fresh control attribute is decoded from that entry and kept, so Attr itself is not
     * stored and stays with the caller.
     */
    public final int addControlAttribute(TElControlAttribute Attr) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElUnicodeError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf = new byte[0];
        byte[][] ArrayRef = new byte[1][];
        TElTaggedAttribute TaggedAttr;
        int result;
        TElControlAttribute TmpAttr;
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, 0);
        Buf = ArrayRef[0];
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        Attr.saveToBuffer(Buf, 0, Sz);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        Attr.saveToBuffer(Buf, 0, Sz);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        TaggedAttr = new TElTaggedAttribute();
        result = FPKIData.getControlSequence().add_2(TaggedAttr);
        TaggedAttr.setBodyPartId(result + 1);
        TaggedAttr.setAttrType(Attr.getOID());
        TaggedAttr.getAttrValues().add_2(new TElAttributeValue(Buf));
        TmpAttr = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttr);
        TmpAttr.loadFromTagged(TaggedAttr);
        FControlAttributes.add_2(TmpAttr);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
        return result;
    }

    /**
     * Removes index Index from both the control sequence and the decoded list and frees both
     * objects. This relies on the two lists holding matching entries at the same index.
     */
    public final void removeControlAttribute(int Index) throws Exception
    {
        TElTaggedAttribute TaggedAttr;
        TElControlAttribute Attr;
        if (Index < 0 || FPKIData.getControlSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TaggedAttr = ((TElTaggedAttribute) FPKIData.getControlSequence().getItem(Index));
        FPKIData.getControlSequence().removeAt(Index);
        Object[] TaggedAttrRef = {TaggedAttr};
        SBUtils.freeAndNil(TaggedAttrRef);
        TaggedAttr = ((TElTaggedAttribute) TaggedAttrRef[0]);
        Attr = ((TElControlAttribute) FControlAttributes.getItem(Index));
        FControlAttributes.removeAt(Index);
        Object[] AttrRef = {Attr};
        SBUtils.freeAndNil(AttrRef);
        Attr = ((TElControlAttribute) AttrRef[0]);
    }

    /**
     * Adds raw content with the given content type and returns the new index. The body part ID is
     * that index plus one.
     */
    public final int addCMS(byte[] CMS, byte[] ContentType)
    {
        TElTaggedContentInfo TaggedContent;
        int result;
        TaggedContent = new TElTaggedContentInfo();
        result = FPKIData.getCMSSequence().add_2(TaggedContent);
        TaggedContent.setBodyPartId(result + 1);
        TaggedContent.getContentInfo().setContentType(ContentType);
        TaggedContent.getContentInfo().setContent(CMS);
        return result;
    }

    /**
     * Nests another full request. Its complete saved output, signed and possibly encrypted or
     * text-wrapped according to its own settings, becomes content typed as PKI data. The second
     * save fills a buffer sized by the first, and Buf is trimmed when the reported size differs
     * from its length.
     */
    public final int addCMS(TElFullPKIRequest CMS) throws Exception
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf = new byte[0];
        byte[][] ArrayRef = new byte[1][];
        int result;
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, 0);
        Buf = ArrayRef[0];
        TSBInteger.assign(0).fpcDeepCopy(Sz);
        CMS.saveToBuffer(Buf, 0, Sz);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
        Buf = ArrayRef[0];
        CMS.saveToBuffer(Buf, 0, Sz);
        if (TSBInteger.not_equal(TSBInteger.assign(Buf != null ? Buf.length : 0), Sz))
        {
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf;
            SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
            Buf = ArrayRef[0];
        }
        result = addCMS(Buf, TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_DATA));
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = Buf;
        SBUtils.releaseArray(ArrayRef);
        return result;
    }

    public final void removeCMS(int Index) throws Exception
    {
        TElTaggedContentInfo TaggedContent;
        if (Index < 0 || FPKIData.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TaggedContent = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(Index));
        FPKIData.getCMSSequence().removeAt(Index);
        Object[] TaggedContentRef = {TaggedContent};
        SBUtils.freeAndNil(TaggedContentRef);
        TaggedContent = ((TElTaggedContentInfo) TaggedContentRef[0]);
    }

    /**
     * Stores Msg as the value and ContentType as the message type under a new body part ID of
     * index plus one, and returns the index.
     */
    public final int addOtherMsg(byte[] Msg, byte[] ContentType)
    {
        TElOtherMsg OtherMsg;
        int result;
        byte[][] ArrayRef = new byte[1][];
        OtherMsg = new TElOtherMsg();
        result = FPKIData.getOtherMsgSequence().add_2(OtherMsg);
        OtherMsg.setBodyPartId(result + 1);
        OtherMsg.setMsgType(ContentType);
        byte[] TmpBuf = Msg;
        OtherMsg.setMsgValue(TmpBuf);
        system.fpc_initialize_array_dynarr(ArrayRef, 0);
        ArrayRef[0] = TmpBuf;
        SBUtils.releaseArray(ArrayRef);
        return result;
    }

    public final void removeOtherMsg(int Index) throws Exception
    {
        TElOtherMsg OtherMsg;
        if (Index < 0 || FPKIData.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        OtherMsg = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(Index));
        FPKIData.getOtherMsgSequence().removeAt(Index);
        Object[] OtherMsgRef = {OtherMsg};
        SBUtils.freeAndNil(OtherMsgRef);
        OtherMsg = ((TElOtherMsg) OtherMsgRef[0]);
    }

    /**
     * Returns the body part ID of the first stored entry whose bytes equal Part's, or -1 when
     * nothing matches or Part has another type. Requests, control attributes and nested requests
     * are each serialized once with a size query and a filling call. They are then compared with
     * every entry of the matching sequence.
     */
    public final int getBodyPartID(TObject Part) throws Exception
    {
        TSBInteger Sz = new TSBInteger();
        int result;
        byte[] Buf = SBUtils.emptyArray();
        byte[] Buf1 = SBUtils.emptyArray();
        byte[][] ArrayRef = new byte[1][];
        TElCertificateRequest Req;
        TElControlAttribute Ctrl;
        TElControlAttribute Ctrl1;
        TElCertificateRequest Req1;
        TElFullPKIRequest CMS;
        TElOtherMsg OtherMsg;
        TElTaggedContentInfo TaggedContent;
        int i, I;
        result = -1;
        try
        {
            // Only entries whose request type ordinal is 1 are compared. Each is saved the same
            // way as Part and compared byte for byte.
            if (Part instanceof TElCertificateRequest)
            {
                Req = (TElCertificateRequest) Part;
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, 0);
                Buf = ArrayRef[0];
                TSBInteger.assign(0).fpcDeepCopy(Sz);
                Req.saveToBuffer(Buf, Sz);
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                Buf = ArrayRef[0];
                Req.saveToBuffer(Buf, Sz);
                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                ArrayRef[0] = Buf;
                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                Buf = ArrayRef[0];
                {
                    i = 0;
                    I = FPKIData.getReqSequence().getCount() - 1;
                    if (I >= i)
                    {
                        i--;
                        do
                        {
                            i++;
                            if (((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).
                            getRequestType().fpcOrdinal() == 1)
                            {
                                Req1 = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).
                                getTaggedCertificationRequest().getCertificationRequest();
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = Buf1;
                                SBUtils.setLength(ArrayRef, 0);
                                Buf1 = ArrayRef[0];
                                TSBInteger.assign(0).fpcDeepCopy(Sz);
                                Req1.saveToBuffer(Buf1, Sz);
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = Buf1;
                                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                                Buf1 = ArrayRef[0];
                                Req1.saveToBuffer(Buf1, Sz);
                                system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                ArrayRef[0] = Buf1;
                                SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                                Buf1 = ArrayRef[0];
                                if (SBUtils.compareContent(Buf, Buf1))
                                {
                                    result = ((TElTaggedRequest) FPKIData.getReqSequence().getItem(i)).
                                    getTaggedCertificationRequest().getBodyPartId();
                                    break;
                                }
                            }
                        } 
                        while (!(I == i));
                    }
                }
            }
            else
            {
                // Each control entry is decoded into a temporary control attribute, re-encoded and
                // compared. Entries for which createInstance returns null are skipped. The
                // continue jumps to the loop test, so skipping the last entry still ends the loop.
                if (Part instanceof TElControlAttribute)
                {
                    Ctrl = (TElControlAttribute) Part;
                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                    ArrayRef[0] = Buf;
                    SBUtils.setLength(ArrayRef, 0);
                    Buf = ArrayRef[0];
                    TSBInteger.assign(0).fpcDeepCopy(Sz);
                    Ctrl.saveToBuffer(Buf, 0, Sz);
                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                    ArrayRef[0] = Buf;
                    SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                    Buf = ArrayRef[0];
                    Ctrl.saveToBuffer(Buf, 0, Sz);
                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                    ArrayRef[0] = Buf;
                    SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                    Buf = ArrayRef[0];
                    {
                        i = 0;
                        I = FPKIData.getControlSequence().getCount() - 1;
                        if (I >= i)
                        {
                            i--;
                            do
                            {
                                i++;
                                Ctrl1 = TElControlAttribute.createInstance(TElControlAttribute.class, ((TElTaggedAttribute) FPKIData.getControlSequence().getItem(i)));
                                if (Ctrl1 == null)
                                    continue;
                                try
                                {
                                    Ctrl1.loadFromTagged(((TElTaggedAttribute) FPKIData.getControlSequence().getItem(i)));
                                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                    ArrayRef[0] = Buf1;
                                    SBUtils.setLength(ArrayRef, 0);
                                    Buf1 = ArrayRef[0];
                                    TSBInteger.assign(0).fpcDeepCopy(Sz);
                                    Ctrl1.saveToBuffer(Buf1, 0, Sz);
                                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                    ArrayRef[0] = Buf1;
                                    SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                                    Buf1 = ArrayRef[0];
                                    Ctrl1.saveToBuffer(Buf1, 0, Sz);
                                    system.fpc_initialize_array_dynarr(ArrayRef, 0);
                                    ArrayRef[0] = Buf1;
                                    SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                                    Buf1 = ArrayRef[0];
                                    if (SBUtils.compareContent(Buf, Buf1))
                                    {
                                        result = ((TElTaggedAttribute) FPKIData.getControlSequence().getItem(i)).getBodyPartId();
                                        break;
                                    }
                                }
                                finally
                                {
                                    // The temporary attribute is freed on every path, including
                                    // the break after a match.
                                    Object[] Ctrl1Ref = {Ctrl1};
                                    SBUtils.freeAndNil(Ctrl1Ref);
                                    Ctrl1 = ((TElControlAttribute) Ctrl1Ref[0]);
                                }
                            } 
                            while (!(I == i));
                        }
                    }
                }
                else
                {
                    // A nested request is saved again in full and matches only if that new output
                    // equals a stored content exactly. If its signatures or encryption come out
                    // different from when it was added, the result is -1.
                    if (Part instanceof TElFullPKIRequest)
                    {
                        CMS = (TElFullPKIRequest) Part;
                        system.fpc_initialize_array_dynarr(ArrayRef, 0);
                        ArrayRef[0] = Buf;
                        SBUtils.setLength(ArrayRef, 0);
                        Buf = ArrayRef[0];
                        TSBInteger.assign(0).fpcDeepCopy(Sz);
                        CMS.saveToBuffer(Buf, 0, Sz);
                        system.fpc_initialize_array_dynarr(ArrayRef, 0);
                        ArrayRef[0] = Buf;
                        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                        Buf = ArrayRef[0];
                        CMS.saveToBuffer(Buf, 0, Sz);
                        system.fpc_initialize_array_dynarr(ArrayRef, 0);
                        ArrayRef[0] = Buf;
                        SBUtils.setLength(ArrayRef, TSBInteger.assign(Sz));
                        Buf = ArrayRef[0];
                        {
                            i = 0;
                            I = FPKIData.getCMSSequence().getCount() - 1;
                            if (I >= i)
                            {
                                i--;
                                do
                                {
                                    i++;
                                    TaggedContent = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(i));
                                    if (TaggedContent == null)
                                        continue;
                                    Buf1 = TaggedContent.getContentInfo().getContent();
                                    if (SBUtils.compareContent(Buf, Buf1))
                                    {
                                        result = ((TElTaggedContentInfo) FPKIData.getCMSSequence().getItem(i)).getBodyPartId();
                                        break;
                                    }
                                } 
                                while (!(I == i));
                            }
                        }
                    }
                    else
                    {
                        // Other messages are compared by their value bytes only; the message type
                        // plays no part in the match.
                        if (Part instanceof TElOtherMsg)
                        {
                            OtherMsg = (TElOtherMsg) Part;
                            Buf = OtherMsg.getMsgValue();
                            {
                                i = 0;
                                I = FPKIData.getOtherMsgSequence().getCount() - 1;
                                if (I >= i)
                                {
                                    i--;
                                    do
                                    {
                                        i++;
                                        OtherMsg = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(i));
                                        if (OtherMsg == null)
                                            continue;
                                        Buf1 = OtherMsg.getMsgValue();
                                        if (SBUtils.compareContent(Buf, Buf1))
                                        {
                                            result = ((TElOtherMsg) FPKIData.getOtherMsgSequence().getItem(i)).
                                            getBodyPartId();
                                            break;
                                        }
                                    } 
                                    while (!(I == i));
                                }
                            }
                        }
                    }
                }
            }
        }
        finally
        {
            // Both work buffers are released on every exit, including exceptions.
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf;
            SBUtils.releaseArray(ArrayRef);
            system.fpc_initialize_array_dynarr(ArrayRef, 0);
            ArrayRef[0] = Buf1;
            SBUtils.releaseArray(ArrayRef);
        }
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Throws the given throwable without wrapping it. T is inferred as RuntimeException at the
     * call site, so checked exceptions pass undeclared. The RuntimeException return type lets
     * callers write throw rethrow(e), although the method never returns.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

}
