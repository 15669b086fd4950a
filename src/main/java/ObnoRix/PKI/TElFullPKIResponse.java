/*
 * Builds, signs, optionally encrypts, serializes and parses a full PKI response whose body is held
 * in a TElPKIResponse of control attributes, CMS entries and other messages. Saving encodes that
 * body, wraps it in a signed CMS message with one signature per signing certificate, encrypts it
 * when encryption certificates are set, and can write it as base64 text; loading reverses these
 * steps, collects certificates, CRLs and control attributes, and reports each signature through
 * the OnSignature handler. The stream and file methods all lead into saveToBuffer and
 * loadFromBuffer, which follow a size-query protocol: a call with too little room reports the
 * needed length and returns false. FControlAttributes mirrors the control sequence entry for
 * entry, so add and remove operations change both lists at the same index.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertStorageError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElCryptoProviderError;
import ObnoRix.Base.EElDCMessageError;
import ObnoRix.Base.EElECError;
import ObnoRix.Base.EElHashFunctionError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElMessageError;
import ObnoRix.Base.EElOIDError;
import ObnoRix.Base.EElPublicKeyAsyncCalculatorError;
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
import ObnoRix.Base.TElFileStream;
import ObnoRix.Base.TElMemoryCRLStorage;
import ObnoRix.Base.TElMemoryCertStorage;
import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElMessageDecryptor;
import ObnoRix.Base.TElMessageEncryptor;
import ObnoRix.Base.TElStream;
import ObnoRix.Base.TElX509Certificate;
import ObnoRix.Base.TSBInteger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The signing and encryption storages are set from outside and are only read here; this class
 * never creates or frees them.
 */
public class TElFullPKIResponse extends TObject
{
    /**
     * Recipient certificates for saving: a non-null, non-empty storage makes saveToBuffer encrypt
     * the signed message. When loading, it is handed to the decryptor as its certificate storage;
     * null means saving skips encryption.
     */
    TElCustomCertStorage FEncryptionCertificates;

    /**
     * Created empty by the constructor; loadFromBuffer clears it and refills it with the CRLs
     * carried in the signed message.
     */
    TElMemoryCRLStorage FIssuerCRLs;

    /**
     * Each certificate here yields one signature on save, and saving throws when this is null or
     * empty. On load it becomes the signed message's certificate storage.
     */
    TElCustomCertStorage FSigningCertificates;

    /**
     * Invoked once per signature during loadFromBuffer, but only when a handler is assigned, which
     * is tested by its method code being non-null.
     */
    TSBFullPKISignatureEvent FOnSignature = new TSBFullPKISignatureEvent();

    /**
     * Holds the response body, the control, CMS and other-message sequences that the add, remove
     * and get methods edit and that saveToBuffer encodes as the signed content.
     */
    TElPKIResponse FPKIResponse = new TElPKIResponse();

    /**
     * Chooses binary or base64 text output in saveToBuffer; loading never reads it.
     */
    TSBFullPKIFormat FStoreFormat;

    /**
     * On load it is cleared and filled with the certificates carried in the signed message; on
     * save it is passed to every signature's sign call.
     */
    TElCustomCertStorage FIssuedCertificates;

    /**
     * Decoded view of FPKIResponse's control sequence holding TElControlAttribute objects in the
     * same order, so entry N here matches tagged attribute N there; removeControlAttribute relies
     * on that alignment.
     */
    ArrayList FControlAttributes;

    /**
     * Frees every stored control attribute, then the list, the response body and the
     * issued-certificate storage, and only then runs the base destructor.
     */
    @Override
    public void Destroy()
    {
        {
            // Loop pattern used throughout: i is stepped back to -1 and incremented at the top of
            // the do-while, so with a count of 3 it visits 0, 1 and 2, and with a count of 0 the
            // body never runs.
            int i1 = FControlAttributes.getCount() - 1;
            int i = 0;
            if (i1 >= i)
            {
                i--;
                do
                {
                    i++;

                    TElControlAttribute Attr = (TElControlAttribute) FControlAttributes.getItem(i);
                    {
                        // freeAndNil gets the reference inside a one-element array, frees the
                        // object and writes null into the slot, which is copied back into the
                        // variable.
                        Object[] __temp_fobj_1 = new Object[]{Attr};
                        SBUtils.freeAndNil(__temp_fobj_1);
                        Attr = (TElControlAttribute) __temp_fobj_1[0];
                    };
                } while (i1 > i);
            }
        }
        {
            Object[] __temp_fobj_2 = new Object[]{FControlAttributes};
            SBUtils.freeAndNil(__temp_fobj_2);
            FControlAttributes = (ArrayList) __temp_fobj_2[0];
        };
        {
            Object[] __temp_fobj_3 = new Object[]{FPKIResponse};
            SBUtils.freeAndNil(__temp_fobj_3);
            FPKIResponse = (TElPKIResponse) __temp_fobj_3[0];
        };
        {
            Object[] __temp_fobj_4 = new Object[]{FIssuedCertificates};
            SBUtils.freeAndNil(__temp_fobj_4);
            FIssuedCertificates = (TElCustomCertStorage) __temp_fobj_4[0];
        };
        super.Destroy();
    }

    /**
     * Writes the finished response into Buffer at StartIndex, with Size serving as the room on
     * entry and the produced length on exit. If the output does not fit, Size receives the needed
     * length and false is returned with Buffer untouched: Size 0 and a 1500-byte output gives
     * false and Size 1500, and a retry with 1500 bytes of room copies the data and returns true.
     */
    public final boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        boolean result = false;
        byte[] Buf;
        int Sz;
        Buf = new byte[0];
        String text;
        text = "";
        {
            // Buf is passed through calls in a one-element array so the callee can replace the
            // array, and the new reference is copied back afterward.
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_, 0);
            Buf = Buf_inoutarg_[0];
        }
        ;
        // Two-pass encoding of the body: the first call with an empty buffer only reports the
        // needed length in Sz, the buffer is then sized to Sz, and the second call fills it.
        Sz = 0;
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            int[] Sz_inoutarg_ = new int[]{Sz};
            FPKIResponse.saveToBuffer(Buf_inoutarg_,0,Sz_inoutarg_);
            Buf = Buf_inoutarg_[0];
            Sz = Sz_inoutarg_[0];
        };

        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,Sz);
            Buf = Buf_inoutarg_[0];
        };
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            int[] Sz_inoutarg_ = new int[]{Sz};
            FPKIResponse.saveToBuffer(Buf_inoutarg_,0,Sz_inoutarg_);
            Buf = Buf_inoutarg_[0];
            Sz = Sz_inoutarg_[0];
        };
        // The second pass can report a length different from the buffer's, so Buf is cut or
        // extended to Sz before it becomes the signed content.
        if ((Buf != null ? Buf.length : 0) != Sz)
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,Sz);
            Buf = Buf_inoutarg_[0];
        }
        TElSignedCMSMessage Signer;
        TElMemoryCertStorage CertStorage;
        TElMemoryStream MS;
        TElMessageEncryptor Encryptor;
        TElMemoryStream TS;
        // All later steps sit in this try so Buf is released in the finally on every exit,
        // including the errors thrown for missing signers or failed encryption.
        try
        {
            Signer = new TElSignedCMSMessage();
            try
            {
                CertStorage = new TElMemoryCertStorage(null);
                try
                {
                    // The signing certificates are copied into a private memory storage, so the
                    // count check and the index loop below work on one fixed list; the copy is
                    // freed in its finally.
                    if (FSigningCertificates != null)
                        FSigningCertificates.exportTo(CertStorage);
                    if (CertStorage.getCount() == 0)
                        throw new EElCertificateRequestError("No signing certificates specified");
                    // The encoded body becomes the signed content, tagged with the PKI response
                    // content type constant.
                    Signer.createNew(Buf, 0, (Buf != null ? Buf.length : 0));
                    Signer.setContentType(TByteArrayConst.assign(SBConstants.SB_CMC_OID_PKI_RESPONSE));
                    Signer.setUseUndefSize(false);
                    {
                        // One signature slot per signing certificate: with two certificates
                        // addSignature runs twice and each new index is signed with the
                        // certificate at the same position.
                        int i1 = CertStorage.getCount() - 1;
                        int i = 0;
                        if (i1 >= i)
                        {
                            i--;
                            do
                            {
                                i++;

                                int Idx = Signer.addSignature();
                                Signer.getSignature(Idx).sign((TElX509Certificate) CertStorage.getCertificateList().getItem(i), FIssuedCertificates);
                            } while (i1 > i);
                        }
                    }
                    ;
                    MS = new TElMemoryStream();
                    try
                    {
                        // The signed message is written into MS and MS is rewound so the
                        // encryptor, or the final read, starts at its first byte.
                        Signer.save(MS);
                        MS.setPosition(0);
                        if (FEncryptionCertificates != null && FEncryptionCertificates.getCount() > 0)
                        {
                            Encryptor = new TElMessageEncryptor();
                            try
                            {
                                TS = new TElMemoryStream();
                                try
                                {
                                    Encryptor.setCertStorage(FEncryptionCertificates);
                                    // Any nonzero result from encrypt counts as failure and is
                                    // reported with its numeric code.
                                    int r = Encryptor.encrypt(MS, TS, 0);
                                    if (r != 0)
                                        throw new EElCertificateRequestError(SBStrUtils.format("Encryption error %d", new Object[]{ Integer.valueOf(r)}));
                                    TS.setPosition(0);
                                    // The encrypted bytes in TS are copied into MS and MS is
                                    // rewound, so the code after this block reads from MS whether
                                    // or not encryption ran.
                                    SBStreams.copyStream(TS, MS, 0, TS.getLength(), true);
                                    MS.setPosition(0);
                                }
                                finally
                                {
                                    {
                                        Object[] __temp_fobj_5 = new Object[]{TS};
                                        SBUtils.freeAndNil(__temp_fobj_5);
                                        TS = (TElMemoryStream) __temp_fobj_5[0];
                                    };
                                };
                            }
                            finally
                            {
                                {
                                    Object[] __temp_fobj_10 = new Object[]{Encryptor};
                                    SBUtils.freeAndNil(__temp_fobj_10);
                                    Encryptor = (TElMessageEncryptor) __temp_fobj_10[0];
                                };
                            };
                        }
                        ;
                        {
                            byte[][] Buf_inoutarg_ = new byte[1][];
                            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                            Buf_inoutarg_[0] = Buf;
                            // Buf is replaced by the content of MS, sized to its length and filled
                            // by one read, dropping the body encoding it held before.
                            SBUtils.setLength(Buf_inoutarg_,(int)(MS.getLength()));
                            Buf = Buf_inoutarg_[0];
                        };
                        MS.read(Buf, 0, (Buf != null ? Buf.length : 0));
                    }
                    finally
                    {
                        {
                            Object[] __temp_fobj_6 = new Object[]{MS};
                            SBUtils.freeAndNil(__temp_fobj_6);
                            MS = (TElMemoryStream) __temp_fobj_6[0];
                        };
                    };
                }
                finally
                {
                    {
                        Object[] __temp_fobj_8 = new Object[]{CertStorage};
                        SBUtils.freeAndNil(__temp_fobj_8);
                        CertStorage = (TElMemoryCertStorage) __temp_fobj_8[0];
                    };
                };
            }
            finally
            {
                {
                    Object[] __temp_fobj_7 = new Object[]{Signer};
                    SBUtils.freeAndNil(__temp_fobj_7);
                    Signer = (TElSignedCMSMessage) __temp_fobj_7[0];
                };
            };

            // Base64 (PEM-like) output format
            if (FStoreFormat.fpcOrdinal() == 1)
            {
                {
                    // The text form is a begin marker line, the base64 encoding of Buf, and an end
                    // marker line, each followed by CR LF.
                    String[] text_inoutarg_ = new String[1];
                    system.fpc_initialize_array_unicodestring(text_inoutarg_, 0);
                    text_inoutarg_[0] = text;
                    system.fpc_unicodestr_concat_multi(text_inoutarg_, new String[]{"-----BEGIN CERTIFICATE RESPONSE-----\r\n", SBEncoding.base64EncodeArray(Buf, true), "\r\n", "-----END CERTIFICATE RESPONSE-----", "\r\n"});
                    text = text_inoutarg_[0];
                };
                {
                    byte[][] Buf_inoutarg_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                    Buf_inoutarg_[0] = Buf;
                    // The binary bytes are released and Buf takes the UTF-8 bytes of that text, so
                    // the size check below measures the text form.
                    SBUtils.releaseArray(Buf_inoutarg_);
                    Buf = Buf_inoutarg_[0];
                };
                Buf = SBStrUtils.strToUTF8(text);
            }
            ;
            // Every call rebuilds and re-signs the whole message before this check; Size is
            // overwritten with the output length in both branches.
            if (TSBInteger.greater(TSBInteger.assign((Buf != null ? Buf.length : 0)), Size))
            {
                TSBInteger.assign((Buf != null ? Buf.length : 0)).fpcDeepCopy(Size);
                result = false;
            }
            else
            {
                // Only the fitting branch copies, and the copy expects Buffer to have that many
                // bytes of room after StartIndex.
                SBUtils.sbMove(Buf, 0, Buffer, StartIndex, (Buf != null ? Buf.length : 0));
                TSBInteger.assign((Buf != null ? Buf.length : 0)).fpcDeepCopy(Size);
                result = true;
            }
        }
        finally
        {
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.releaseArray(Buf_inoutarg_);
                Buf = Buf_inoutarg_[0];
            };
        };
        return result;
    }

    /**
     * Parses Size bytes of Buffer from StartIndex: decrypts when possible, opens the signed
     * message, collects its certificates and CRLs, then loads the signed content into FPKIResponse
     * and appends a decoded control attribute for each control sequence entry.
     */
    public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf;
        Buf = SBUtils.emptyArray();
        byte[] Payload;
        int r;
        TElMessageDecryptor Decryptor;
        // The decryptor is freed in the finally, but r and Payload, set inside the try, are used
        // after it.
        Decryptor = new TElMessageDecryptor();
        try
        {
            Decryptor.setCertStorage(FEncryptionCertificates);
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_, 0);
                Buf = Buf_inoutarg_[0];
            };
            (TSBInteger.assign(0)).fpcDeepCopy(Sz);
            // First pass with a null output only reports the plaintext length in Sz; its result
            // code is not checked.
            Decryptor.decrypt(Buffer, StartIndex, Size, null, 0, Sz);
            {
                byte[][] Payload_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Payload_inoutarg_, 0);
                Payload_inoutarg_[0] = Buf;
                // Payload is sized to Sz, starting from the still-empty Buf array passed in the
                // in-out slot.
                SBUtils.setLength(Payload_inoutarg_,TSBInteger.assign(Sz));
                Payload = Payload_inoutarg_[0];
            };
            r = Decryptor.decrypt(Buffer, StartIndex, Size, Payload, 0, Sz);
            // A result of 0 means decrypted; 0x2001 is also let through and later handled as input
            // that was not decrypted; any other code throws with that code in the message.
            if ((r != 0) && r != 0x2001)
            {
                throw new EElCertificateRequestError(SBStrUtils.format("Decryption error %d", new Object[]{ Integer.valueOf(r)}));
            }
            {
                byte[][] Payload_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Payload_inoutarg_, 0);
                Payload_inoutarg_[0] = Payload;
                // Payload is cut to the length the second pass actually reported.
                SBUtils.setLength(Payload_inoutarg_,TSBInteger.assign(Sz));
                Payload = Payload_inoutarg_[0];
            };
        }
        finally
        {
            {
                Object[] __temp_fobj_12 = new Object[]{Decryptor};
                SBUtils.freeAndNil(__temp_fobj_12);
                Decryptor = (TElMessageDecryptor) __temp_fobj_12[0];
            };
        };
        boolean Decrypted;
        // A nonzero r can only be 0x2001 here, and then Payload becomes a plain copy of the input,
        // so an unencrypted signed message is accepted: with Size 800, Payload gets the 800 bytes
        // starting at StartIndex.
        Decrypted = (r == 0);
        if (!Decrypted)
        {
            {
                byte[][] Payload_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Payload_inoutarg_, 0);
                Payload_inoutarg_[0] = Payload;
                SBUtils.setLength(Payload_inoutarg_, Size);
                Payload = Payload_inoutarg_[0];
            };
            SBUtils.sbMove(Buffer, StartIndex, Payload, 0, Size);
        }
        ;
        TElMemoryStream MS;
        MS = new TElMemoryStream();
        try
        {
            // The payload is written into a memory stream and rewound because the signed message
            // is opened from a stream.
            MS.write(Payload, 0, (Payload != null ? Payload.length : 0));
            MS.setPosition(0);
            TElSignedCMSMessage Signer = null;
            try
            {
                Signer = new TElSignedCMSMessage();
                Signer.setCertStorage(FSigningCertificates);
                Signer.open(MS, null, 0, 0);
                // Cleared before the loop, so after a load it holds only certificates from this
                // message.
                FIssuedCertificates.clear();
                {
                    // For each signature the message's full certificate set is exported into
                    // FIssuedCertificates, and then the handler, if assigned, is given that
                    // signature.
                    int i1 = Signer.getSignatureCount() - 1;
                    int i = 0;
                    if (i1 >= i)
                    {
                        i--;
                        do
                        {
                            i++;
                            Signer.getCertificates().exportTo(FIssuedCertificates);
                            // an assigned handler returning false stops processing further signatures
                            if (FOnSignature.method.code != null && !FOnSignature.invoke(this, Signer.getSignature(i)))
                                break;
                        } while (i1 > i);
                    }
                }
                ;
                // The CRLs are replaced, not merged, with those found in the message.
                FIssuerCRLs.clear();
                Signer.getCRLs().exportTo(FIssuerCRLs);
                {
                    byte[][] Payload_inoutarg_ = new byte[1][];
                    system.fpc_initialize_array_dynarr(Payload_inoutarg_, 0);
                    Payload_inoutarg_[0] = Payload;
                    // Payload is resized to the signed content's size and filled from it, so from
                    // here on it holds the encoded response body instead of the signed message.
                    SBUtils.setLength(Payload_inoutarg_,(int)(Signer.getContent().getSize()));
                    Payload = Payload_inoutarg_[0];
                };
                Signer.getContent().read(Payload, 0, (Payload != null ? Payload.length : 0),0);
            }
            finally
            {
                {
                    Object[] __temp_fobj_14 = new Object[]{Signer};
                    SBUtils.freeAndNil(__temp_fobj_14);
                    Signer = (TElSignedCMSMessage) __temp_fobj_14[0];
                };
            };

        }
        finally
        {
            {
                Object[] __temp_fobj_15 = new Object[]{MS};
                SBUtils.freeAndNil(__temp_fobj_15);
                MS = (TElMemoryStream) __temp_fobj_15[0];
            };
        };

        // Parsing uses only the extracted Payload bytes, after the stream and signed message have
        // been freed.
        FPKIResponse.loadFromBuffer(Payload, 0, (Payload != null ? Payload.length : 0));

        {
            // Each control sequence entry gets a TElControlAttribute made by createInstance from
            // the tagged attribute and filled by loadFromTagged, appended in sequence order to
            // keep the two lists aligned by index.
            int i1 = FPKIResponse.getControlSequence().getCount() - 1;
            int i = 0;
            if (i1 >= i)
            {
                i--;
                do
                {
                    i++;

                    TElTaggedAttribute Tmp = (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(i);
                    TElControlAttribute Attr = TElControlAttribute.createInstance(TElControlAttribute.class, Tmp);
                    Attr.loadFromTagged(Tmp);
                    FControlAttributes.add_2(Attr);
                } while (i1 > i);
            }
        }
        ;
        {
            byte[][] Payload_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Payload_inoutarg_, 0);
            Payload_inoutarg_[0] = Payload;
            SBUtils.releaseArray(Payload_inoutarg_);
            Payload = Payload_inoutarg_[0];
        };
        return;

    }

    /**
     * Sizes one buffer to the stream's total length, fills it with a single read from the current
     * position, and parses it with loadFromBuffer.
     */
    public final void loadFromStream(TElStream Strm) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf;
        Buf = new byte[0];
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,(int)(Strm.getLength()));
            Buf = Buf_inoutarg_[0];
        };
        Strm.read(Buf, 0, (Buf != null ? Buf.length : 0));
        loadFromBuffer(Buf, 0, (Buf != null ? Buf.length : 0));
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.releaseArray(Buf_inoutarg_);
            Buf = Buf_inoutarg_[0];
        };
        return;

    }

    /**
     * Follows the size-query protocol: a first call with an empty buffer puts the needed length in
     * Sz, the buffer is sized to it, and the call repeats until saveToBuffer returns true,
     * resizing to the latest Sz each time. Since every call rebuilds and re-signs the message, a
     * retry can report a new length, which the loop absorbs.
     */
    public final void saveToStream(TElStream Strm) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf;
        Buf = new byte[0];
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_, 0);
            Buf = Buf_inoutarg_[0];
        };
        (TSBInteger.assign(0)).fpcDeepCopy(Sz);
        saveToBuffer(Buf, 0, Sz);
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        while (!saveToBuffer(Buf, 0, Sz))
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        }
        {
            // After success Sz holds the written length, and trimming to it ensures only those
            // bytes reach the stream.
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        Strm.write(Buf, 0, (Buf != null ? Buf.length : 0));
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.releaseArray(Buf_inoutarg_);
            Buf = Buf_inoutarg_[0];
        };
        return;

    }

    /**
     * Pulls the whole input stream into a byte array with streamToBuffer and parses it in one
     * call.
     */
    public final void loadFromStream(InputStream Strm) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
    {
        byte[] Buf;
        Buf = SBUtils.streamToBuffer(Strm, 0);
        loadFromBuffer(Buf, 0, (Buf != null ? Buf.length : 0));
        return;

    }

    /**
     * Same retry loop as the TElStream overload; the bytes are converted with
     * byteArrayToJByteArray before going to the java.io stream.
     */
    public final void saveToStream(OutputStream Strm) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf;
        Buf = new byte[0];
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_, 0);
            Buf = Buf_inoutarg_[0];
        };
        (TSBInteger.assign(0)).fpcDeepCopy(Sz);
        saveToBuffer(Buf, 0, Sz);
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        while (!saveToBuffer(Buf, 0, Sz))
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        }
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        Strm.write(SBUtils.byteArrayToJByteArray(Buf), 0, (Buf != null ? Buf.length : 0));
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.releaseArray(Buf_inoutarg_);
            Buf = Buf_inoutarg_[0];
        };
        return;

    }

    /**
     * Opens a file stream on FileName, saves into it, and frees the file stream in the finally
     * even when saving throws.
     */
    public final void saveToFile(String FileName) throws EElCertStorageError, EElCryptoProviderError, EElDCMessageError, EElECError, EElHashFunctionError, EElMessageError, EElOIDError, EElPublicKeyAsyncCalculatorError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        TElFileStream FS;
        FS = new TElFileStream(FileName, (short) 1);
        try
        {
            saveToStream(FS);
        }
        finally
        {
            {
                Object[] __temp_fobj_16 = new Object[]{FS};
                SBUtils.freeAndNil(__temp_fobj_16);
                FS = (TElFileStream) __temp_fobj_16[0];
            };
        };

    }

    /**
     * Opens FileName as a file stream and loads from it; the file stream is freed in the finally
     * whether or not loading succeeds.
     */
    public final void loadFromFile(String FileName) throws EElCertStorageError, EElCertificateError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElLicenseError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElCMSError, EElCertificateRequestError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
    {
        TElFileStream FS;
        FS = new TElFileStream(FileName, (short) 22);
        try
        {
            loadFromStream(FS);
        }
        finally
        {
            {
                Object[] __temp_fobj_17 = new Object[]{FS};
                SBUtils.freeAndNil(__temp_fobj_17);
                FS = (TElFileStream) __temp_fobj_17[0];
            };
        };

    }

    /**
     * The index is checked against FControlAttributes; the returned object stays owned by this
     * response and is freed by Destroy or removeControlAttribute.
     */
    public final TElControlAttribute getControlAttribute(int Index) throws Exception
    {
        if (Index < 0 || FControlAttributes.getCount() <= Index)
            throw new Exception("Index out of range");
        return (TElControlAttribute) FControlAttributes.getItem(Index);
    }

    public final int getControlAttributeCount()
    {
        return FControlAttributes.getCount();
    }

    /**
     * CMS entries are stored as tagged content infos, and only the inner content info is returned,
     * not the body part id.
     */
    public final TElContentInfo getCMS(int Index) throws Exception
    {
        if (Index < 0 || FPKIResponse.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        return ((TElTaggedContentInfo)FPKIResponse.getCMSSequence().getItem(Index)).getContentInfo();
    }

    public final int getCMSCount()
    {
        return FPKIResponse.getCMSSequence().getCount();
    }

    public final TElOtherMsg getOtherMessage(int Index) throws Exception
    {
        if (Index < 0 || FPKIResponse.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        return (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(Index);
    }

    public final int getOtherMessageCount()
    {
        return FPKIResponse.getOtherMsgSequence().getCount();
    }

    /**
     * Encodes Attr with its own two-pass saveToBuffer (size query, fill, cut to Sz), wraps the
     * bytes as the single value of a new tagged attribute typed by Attr's OID, and appends it to
     * the control sequence. Returns the new index, and the body part id is that index plus one, so
     * an entry added at index 2 gets id 3.
     */
    public final int addControlAttribute(TElControlAttribute Attr) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElUnicodeError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
    {
        TSBInteger Sz = new TSBInteger();
        byte[] Buf;
        int result;
        result = 0;
        Buf = new byte[0];
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_, 0);
            Buf = Buf_inoutarg_[0];
        };
        (TSBInteger.assign(0)).fpcDeepCopy(Sz);
        Attr.saveToBuffer(Buf, 0, Sz);
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        Attr.saveToBuffer(Buf, 0, Sz);
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
            Buf = Buf_inoutarg_[0];
        };
        TElTaggedAttribute TaggedAttr;
        TaggedAttr = new TElTaggedAttribute();
        result = FPKIResponse.getControlSequence().add_2(TaggedAttr);
        TaggedAttr.setBodyPartId(result + 1);
        TaggedAttr.setAttrType(Attr.getOID());
        TaggedAttr.getAttrValues().add_2(new TElAttributeValue(Buf));
        TElControlAttribute TmpAttr;
        // A freshly decoded copy is stored in FControlAttributes instead of Attr, so Attr stays
        // with the caller and both lists grow by one at the same index.
        TmpAttr = TElControlAttribute.createInstance(TElControlAttribute.class, TaggedAttr);
        TmpAttr.loadFromTagged(TaggedAttr);
        FControlAttributes.add_2(TmpAttr);
        return result;

    }

    /**
     * Removes and frees entry Index in both the control sequence and FControlAttributes; the range
     * check is made on the control sequence only, so both lists must have equal length.
     */
    public final void removeControlAttribute(int Index) throws Exception
    {
        if (Index < 0 || FPKIResponse.getControlSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TElTaggedAttribute TaggedAttr = (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(Index);
        FPKIResponse.getControlSequence().removeAt(Index);
        {
            Object[] __temp_fobj_18 = new Object[]{TaggedAttr};
            SBUtils.freeAndNil(__temp_fobj_18);
            TaggedAttr = (TElTaggedAttribute) __temp_fobj_18[0];
        };
        TElControlAttribute Attr = (TElControlAttribute) FControlAttributes.getItem(Index);
        FControlAttributes.removeAt(Index);
        {
            Object[] __temp_fobj_19 = new Object[]{Attr};
            SBUtils.freeAndNil(__temp_fobj_19);
            Attr = (TElControlAttribute) __temp_fobj_19[0];
        };
        return;

    }

    /**
     * Appends a tagged content info holding CMS as content with the given content type and returns
     * its index; the body part id is index plus one, so the first CMS added gets id 1.
     */
    public final int addCMS(byte[] CMS, byte[] ContentType)
    {
        int result;
        result = 0;
        TElTaggedContentInfo TaggedContent = new TElTaggedContentInfo();
        result = FPKIResponse.getCMSSequence().add_2(TaggedContent);
        TaggedContent.setBodyPartId(result + 1);
        TaggedContent.getContentInfo().setContentType(ContentType);
        TaggedContent.getContentInfo().setContent(CMS);
        return result;

    }

    /**
     * The removed tagged content info is freed, not handed back.
     */
    public final void removeCMS(int Index) throws Exception
    {
        if (Index < 0 || FPKIResponse.getCMSSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TElTaggedContentInfo TaggedContent = (TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(Index);
        FPKIResponse.getCMSSequence().removeAt(Index);
        {
            Object[] __temp_fobj_20 = new Object[]{TaggedContent};
            SBUtils.freeAndNil(__temp_fobj_20);
            TaggedContent = (TElTaggedContentInfo) __temp_fobj_20[0];
        };
        return;

    }

    /**
     * Same pattern for other messages: the type comes from ContentType, the value from Msg, and
     * the body part id is index plus one.
     */
    public final int addOtherMsg(byte[] Msg, byte[] ContentType)
    {
        int result;
        result = 0;
        TElOtherMsg OtherMsg = new TElOtherMsg();
        result = FPKIResponse.getOtherMsgSequence().add_2(OtherMsg);
        OtherMsg.setBodyPartId(result + 1);
        OtherMsg.setMsgType(ContentType);
        OtherMsg.setMsgValue(Msg);
        return result;

    }

    /**
     * The removed message object is freed, not handed back.
     */
    public final void removeOtherMsg(int Index) throws Exception
    {
        if (Index < 0 || FPKIResponse.getOtherMsgSequence().getCount() <= Index)
            throw new Exception("Index out of range");
        TElOtherMsg OtherMsg = (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(Index);
        FPKIResponse.getOtherMsgSequence().removeAt(Index);
        {
            Object[] __temp_fobj_21 = new Object[]{OtherMsg};
            SBUtils.freeAndNil(__temp_fobj_21);
            OtherMsg = (TElOtherMsg) __temp_fobj_21[0];
        };
        return;

    }

    /**
     * Finds an entry's body part id by comparing encoded bytes, not object identity, so an
     * equal-content copy also matches; returns the first match's id, or -1 when nothing matches or
     * Part is of some other type.
     */
    public final int getBodyPartID(TObject Part) throws Exception
    {
        TSBInteger Sz = new TSBInteger();
        int result;
        result = -1;
        byte[] Buf;
        byte[] Buf1;
        Buf = SBUtils.emptyArray();
        Buf1 = SBUtils.emptyArray();
        if (Part instanceof TElControlAttribute)
        {
            TElControlAttribute Ctrl = (TElControlAttribute) Part;
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_, 0);
                Buf = Buf_inoutarg_[0];
            };
            (TSBInteger.assign(0)).fpcDeepCopy(Sz);
            // Two-pass encoding of Part (size query, fill, cut to Sz) gives the bytes compared
            // with each entry.
            Ctrl.saveToBuffer(Buf, 0, Sz);
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
                Buf = Buf_inoutarg_[0];
            };
            Ctrl.saveToBuffer(Buf, 0, Sz);
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
                Buf = Buf_inoutarg_[0];
            };
            {
                int i1 = FPKIResponse.getControlSequence().getCount() - 1;
                int i = 0;
                if (i1 >= i)
                {
                    i--;
                    do
                    {
                        i++;

                        // Each sequence entry is decoded into a temporary control attribute and
                        // re-encoded the same way, so both sides of the comparison come from
                        // saveToBuffer; a null from createInstance skips the entry.
                        TElControlAttribute Ctrl1 = TElControlAttribute.createInstance(TElControlAttribute.class, (TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(i));
                        if (Ctrl1 != null)
                            try
                            {
                                Ctrl1.loadFromTagged((TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(i));
                                {
                                    byte[][] Buf1_inoutarg_ = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Buf1_inoutarg_, 0);
                                    Buf1_inoutarg_[0] = Buf1;
                                    SBUtils.setLength(Buf1_inoutarg_, 0);
                                    Buf1 = Buf1_inoutarg_[0];
                                };
                                (TSBInteger.assign(0)).fpcDeepCopy(Sz);
                                Ctrl1.saveToBuffer(Buf1, 0, Sz);
                                {
                                    byte[][] Buf1_inoutarg_ = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Buf1_inoutarg_, 0);
                                    Buf1_inoutarg_[0] = Buf1;
                                    SBUtils.setLength(Buf1_inoutarg_,TSBInteger.assign(Sz));
                                    Buf1 = Buf1_inoutarg_[0];
                                };
                                Ctrl1.saveToBuffer(Buf1, 0, Sz);
                                {
                                    byte[][] Buf1_inoutarg_ = new byte[1][];
                                    system.fpc_initialize_array_dynarr(Buf1_inoutarg_, 0);
                                    Buf1_inoutarg_[0] = Buf1;
                                    SBUtils.setLength(Buf1_inoutarg_,TSBInteger.assign(Sz));
                                    Buf1 = Buf1_inoutarg_[0];
                                };
                                if (SBUtils.compareContent(Buf, Buf1))
                                {
                                    result = ((TElTaggedAttribute) FPKIResponse.getControlSequence().getItem(i)).getBodyPartId();
                                    break;
                                }
                            }
                            finally
                            {
                                // The temporary is freed on every iteration, including when the
                                // loop breaks on a match.
                                Object[] __temp_fobj_22 = new Object[]{Ctrl1};
                                SBUtils.freeAndNil(__temp_fobj_22);
                                Ctrl1 = (TElControlAttribute) __temp_fobj_22[0];
                            };
                    } while (i1 > i);
                }
            }
            ;
        }
        else if (Part instanceof TElFullPKIRequest)
        {
            TElFullPKIRequest CMS = (TElFullPKIRequest) Part;
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_, 0);
                Buf = Buf_inoutarg_[0];
            };
            (TSBInteger.assign(0)).fpcDeepCopy(Sz);
            // A full PKI request is encoded with its own saveToBuffer and matched against the raw
            // content bytes of each CMS entry.
            CMS.saveToBuffer(Buf, 0, Sz);
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
                Buf = Buf_inoutarg_[0];
            };
            CMS.saveToBuffer(Buf, 0, Sz);
            {
                byte[][] Buf_inoutarg_ = new byte[1][];
                system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
                Buf_inoutarg_[0] = Buf;
                SBUtils.setLength(Buf_inoutarg_,TSBInteger.assign(Sz));
                Buf = Buf_inoutarg_[0];
            };
            {
                int i1 = FPKIResponse.getCMSSequence().getCount() - 1;
                int i = 0;
                if (i1 >= i)
                {
                    i--;
                    do
                    {
                        i++;

                        TElTaggedContentInfo TaggedContent = (TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(i);
                        if (TaggedContent != null)
                        {
                            Buf1 = TaggedContent.getContentInfo().getContent();
                            if (SBUtils.compareContent(Buf, Buf1))
                            {
                                result = ((TElTaggedContentInfo) FPKIResponse.getCMSSequence().getItem(i)).getBodyPartId();
                                break;
                            }
                        }
                    } while (i1 > i);
                }
            }
            ;
        }
        else if (Part instanceof TElOtherMsg)
        {
            // Other messages are matched on their value bytes alone; the message type is not
            // compared.
            Buf = ((TElOtherMsg) Part).getMsgValue();
            {
                int i1 = FPKIResponse.getOtherMsgSequence().getCount() - 1;
                int i = 0;
                if (i1 >= i)
                {
                    i--;
                    do
                    {
                        i++;

                        TElOtherMsg OtherMsg = (TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(i);
                        if (OtherMsg != null)
                        {
                            Buf1 = OtherMsg.getMsgValue();
                            if (SBUtils.compareContent(Buf, Buf1))
                            {
                                result = ((TElOtherMsg) FPKIResponse.getOtherMsgSequence().getItem(i)).getBodyPartId();
                                break;
                            }
                        }
                    } while (i1 > i);
                }
            }
            ;
        }
        ;
        {
            byte[][] Buf_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf_inoutarg_, 0);
            Buf_inoutarg_[0] = Buf;
            SBUtils.releaseArray(Buf_inoutarg_);
            Buf = Buf_inoutarg_[0];
        };
        {
            byte[][] Buf1_inoutarg_ = new byte[1][];
            system.fpc_initialize_array_dynarr(Buf1_inoutarg_, 0);
            Buf1_inoutarg_[0] = Buf1;
            SBUtils.releaseArray(Buf1_inoutarg_);
            Buf1 = Buf1_inoutarg_[0];
        };
        return result;

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Starts in binary format with empty issued-certificate, CRL and control-attribute containers;
     * the signing and encryption storages stay null until set.
     */
    public TElFullPKIResponse()
    {
        FStoreFormat = TSBFullPKIFormat.fpfBinary;
        FIssuedCertificates = new TElMemoryCertStorage(null);
        FIssuerCRLs = new TElMemoryCRLStorage();
        FControlAttributes = new ArrayList();
    }

    public TElCustomCertStorage getEncryptionCertificates()
    {
        return FEncryptionCertificates;
    }

    public TElCustomCertStorage getIssuedCertificates()
    {
        return FIssuedCertificates;
    }

    public TElMemoryCRLStorage getIssuerCRLs()
    {
        return FIssuerCRLs;
    }

    /**
     * Returns a copy of the stored handler, so changing the returned object leaves FOnSignature
     * unchanged.
     */
    public TSBFullPKISignatureEvent getOnSignature()
    {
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
        return FStoreFormat;
    }

    /**
     * Only the reference is kept, so later changes to the storage affect the next save or load.
     */
    public void setEncryptionCertificates(TElCustomCertStorage __fpc_newval__)
    {
        FEncryptionCertificates = __fpc_newval__;
    }

    public void setOnSignature(TSBFullPKISignatureEvent __fpc_newval__)
    {
        // The argument is copied into FOnSignature rather than kept, so later changes to it have
        // no effect here.
        __fpc_newval__.fpcDeepCopy(FOnSignature);
    }

    public void setSigningCertificates(TElCustomCertStorage __fpc_newval__)
    {
        // Only the reference is kept, and saving checks it for null and emptiness at call time.
        FSigningCertificates = __fpc_newval__;
    }

    public void setStoreFormat(TSBFullPKIFormat __fpc_newval__)
    {
        FStoreFormat = __fpc_newval__;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
