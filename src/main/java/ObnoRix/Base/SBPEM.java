/*
 * Converts binary data to and from PEM text: a begin line carrying a label, optional encryption
 * headers, a Base64 body and an end line. Encoding copies or encrypts the input, Base64-encodes it
 * and frames it, calling each encoder first with size 0 to learn the needed length and then again
 * for real. Decoding finds the begin line and its line-break style and reads the label. It then
 * either Base64-decodes the body directly or, when a Proc-Type header starts the body, parses
 * DEK-Info for cipher and IV, derives the key with deriveKey and decrypts. Outputs travel in
 * one-element arrays that the methods update; decode reports PEM_DECODE_RESULT codes, which
 * raisePEMError can turn into exceptions.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.system;

/**
 * Holds only static members; the static initializer fills the byte-array constants before any
 * method can use them.
 */
public final class SBPEM {

    /**
     * Text forms of the certificate marker lines; the static initializer builds the matching byte
     * constants from its own copies of the same literals, so a change here must be repeated there.
     */
    static final String PEM_BEGIN_CERTIFICATE_LINE_STR = "-----BEGIN CERTIFICATE-----";
    static final String PEM_END_CERTIFICATE_LINE_STR = "-----END CERTIFICATE-----";
    public static TByteArrayConst PEM_BEGIN_CERTIFICATE_LINE = new TByteArrayConst();
    public static TByteArrayConst PEM_END_CERTIFICATE_LINE = new TByteArrayConst();
    // sequence of the symbols used when searching for headers, e.g. dek-info.
    static TByteArrayConst PEM_BUFFER_DEK_INFO = new TByteArrayConst();
    /**
     * Prefix that isPEMSequence compares against; it is 11 characters long, matching the fixed
     * length of 11 used in that comparison.
     */
    static String pemBeginStr = "-----BEGIN ";

    static {
        // Each constant is built from a literal, wrapped by TByteArrayConst.assign and deep-copied
        // into the field object created above, so the fields are filled in place rather than
        // replaced.
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("DEK-Info:",
                (short) 0))).fpcDeepCopy(PEM_BUFFER_DEK_INFO);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("-----BEGIN CERTIFICATE-----",
                (short) 0))).fpcDeepCopy(PEM_BEGIN_CERTIFICATE_LINE);
        TByteArrayConst.assign(SBUtils.createByteArrayConst(AnsistringClass.CreateFromLiteralStringBytes("-----END CERTIFICATE-----",
                (short) 0))).fpcDeepCopy(PEM_END_CERTIFICATE_LINE);
    }
    // PEM error messages
    public static final int PEM_DECODE_RESULT_OK = 0;
    /**
     * The four failure codes run from 7425 to 7428, each with a message string beside it that
     * raisePEMError pairs with the code.
     */
    public static final int PEM_DECODE_RESULT_INVALID_FORMAT = 7425;
    static final String sInvalidPEMFormat = "Invalid file format (possibly not a PEM?)";
    public static final int PEM_DECODE_RESULT_INVALID_PASSPHRASE = 7426;
    static final String sIncorrectPassphrase = "Incorrect password";
    public static final int PEM_DECODE_RESULT_NOT_ENOUGH_SPACE = 7427;
    static final String sNotEnoughBufferSpace = "Not enough buffer space";
    public static final int PEM_DECODE_RESULT_UNKNOWN_CIPHER = 7428;
    static final String sUnknownCipher = "Unsupported data encryption method";

    /**
     * Throws an EElPEMError carrying the message for ErrorCode; PEM_DECODE_RESULT_OK and any
     * unknown code return without throwing, so passing decode's result straight in raises only on
     * the four failure codes.
     */
    public static final void raisePEMError(int ErrorCode) throws EElPEMError {
        switch (ErrorCode) {
            case 7425:
                throw new EElPEMError(sInvalidPEMFormat, ErrorCode);
            case 7426:
                throw new EElPEMError(sIncorrectPassphrase, ErrorCode);
            case 7427:
                throw new EElPEMError(sNotEnoughBufferSpace, ErrorCode);
            case 7428:
                throw new EElPEMError(sUnknownCipher, ErrorCode);
        }
    }

    // Derives Needed bytes of key material by repeatedly hashing the previous digest, the passphrase and the salt
    static final byte[] deriveKey(byte[] Passphrase, byte[] Salt, int Needed) {
        byte[] Result = new byte[0];
        byte[] Hash = new byte[0];
        int PassphraseLen = (Passphrase == null) ? 0 : Passphrase.length;
        int Index = 0;
        // Initialize hash
        TElHashFunction HashFunc = new TElHashFunction(28930, (TElCustomCryptoProvider) null);
        // Allocation goes through one-element holder arrays because SBUtils.setLength updates the
        // array inside the holder, which is then read back into the local variable.
        byte[][] resHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(resHolder, 0);
        resHolder[0] = Result;
        // Result is sized to Needed up front and filled in place; with Needed 0 the loop never
        // runs and an empty array is returned.
        SBUtils.setLength(resHolder, Needed);
        Result = resHolder[0];
        byte[][] hashHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(hashHolder, 0);
        hashHolder[0] = Hash;
        SBUtils.setLength(hashHolder, 0);
        Hash = hashHolder[0];
        try {
            // Each round feeds the previous digest (absent in the first round, since Hash starts
            // empty), the passphrase and salt bytes. For example, if the digest were 16 bytes and
            // Needed 24, round one fills bytes 0 to 15 and round two, hashing that digest with
            // passphrase and salt again, fills bytes 16 to 23 and leaves its last 8 bytes unused.
            while (Needed > Index) {
                if (((Hash == null) ? 0 : Hash.length) > 0) {
                    HashFunc.update(Hash, 0, (Hash == null) ? 0 : Hash.length);
                }
                HashFunc.update(Passphrase, 0, PassphraseLen);
                if (((Salt == null) ? 0 : Salt.length) > 0) {
                    // Exactly 8 salt bytes are hashed, so with a 16-byte IV as salt only its first
                    // 8 bytes affect the key.
                    HashFunc.update(Salt, 0, 8);
                }
                Hash = HashFunc.finish();
                // Reset prepares the same hash object for the next round, whose input must begin
                // with the digest just produced.
                HashFunc.reset();
                int HashIndex = 0;
                // Copies digest bytes until either the key is full or the digest is used up; in
                // the second case the outer loop starts another round.
                while (Needed > Index) {
                    if (!(((Hash == null) ? 0 : Hash.length) > HashIndex)) {
                        break;
                    }
                    Result[Index] = (byte) (Hash[HashIndex] & 0xff & 0xff);
                    Index++;
                    HashIndex++;
                }
            }
            byte[] tmpResult = Result;
            // The hash object is freed before returning, and the finally block then releases the
            // last digest.
            SBUtils.freeAndNil(new Object[]{HashFunc});
            return tmpResult;
        } finally {
            byte[][] hashReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(hashReleaseHolder, 0);
            hashReleaseHolder[0] = Hash;
            SBUtils.releaseArray(hashReleaseHolder);
            Hash = hashReleaseHolder[0];
        }
    }

    /**
     * Supplies CBC mode to the full overload; OutBuffer and OutSize are copied into fresh holders
     * and copied back after the call, so the caller sees the same updates the full overload makes.
     */
    public static final boolean encodeEx(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, String Header, int EncryptionAlgorithm, String PassPhrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        byte[][] OutBufferVar = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBufferVar, 0);
        OutBufferVar[0] = OutBuffer[0];
        int[] OutSizeVar = new int[1];
        OutSizeVar[0] = OutSize[0];
        boolean result = encodeEx(InBuffer, OutBufferVar, OutSizeVar, Header, EncryptionAlgorithm, TSBSymmetricCryptoMode.cmCBC, PassPhrase);
        OutBuffer[0] = OutBufferVar[0];
        OutSize[0] = OutSizeVar[0];
        return result;
    }

    // Writes InBuffer as PEM, encrypting it with a key derived from PassPhrase unless no algorithm is given
    public static final boolean encodeEx(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, String Header, int EncryptionAlgorithm, TSBSymmetricCryptoMode EncryptionMode, String PassPhrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // Returns true only when the framed PEM text was written. When OutSize is too small it
        // returns false with OutSize set to the required length; when the mode or algorithm is not
        // handled or the cipher cannot be created it returns false with OutSize 0.
        boolean result = false;
        int Size;
        int j;
        byte[] PEMHeaders = new byte[0];
        byte[] PEMBeginLine;
        byte[] PEMEndLine;
        byte[] InBuf = new byte[0];
        byte[] OutBuf = new byte[0];
        int EstSize;
        byte[] IV = new byte[0];
        TElSymmetricKeyMaterial KeyMaterial;
        TElSymmetricCrypto Crypto = null;
        TElSymmetricCryptoFactory Factory;
        String DEKInfo = "";
        byte[] Key = SBUtils.emptyArray();
        byte[] Tmp;
        byte[] Tmp2;
        try {
            // Algorithm 28682 skips encryption: the input is copied unchanged and no headers are
            // written. Any other value is encrypted and labelled according to the mode.
            switch (EncryptionAlgorithm) {
                case 28682:
                    byte[][] inHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(inHolder, 0);
                    inHolder[0] = InBuf;
                    // InBuf becomes a separate copy of the input; the encrypted path fills the
                    // same variable with ciphertext, so the Base64 step below reads InBuf in both
                    // cases.
                    SBUtils.setLength(inHolder, (InBuffer == null) ? 0 : InBuffer.length);
                    InBuf = inHolder[0];
                    SBUtils.sbMove(InBuffer, 0, InBuf, 0, (InBuf == null) ? 0 : InBuf.length);
                    byte[][] headersHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(headersHolder, 0);
                    headersHolder[0] = PEMHeaders;
                    SBUtils.setLength(headersHolder, 0);
                    PEMHeaders = headersHolder[0];
                    break;
                default:
                    // Mode ordinal 2 accepts only the five algorithm constants that have -CBC
                    // labels, ordinal 4 gives the DES-EDE3-CFB label for 28675, and every other
                    // mode leaves with OutSize 0 and false.
                    switch (EncryptionMode.fpcOrdinal()) {
                        case (int) 2: {
                            switch (EncryptionAlgorithm) {
                                case 28674:
                                    DEKInfo = "DEK-Info: DES-CBC,";
                                    break;
                                case 28675:
                                    DEKInfo = "DEK-Info: DES-EDE3-CBC,";
                                    break;
                                case 28677:
                                    DEKInfo = "DEK-Info: AES-128-CBC,";
                                    break;
                                case 28678:
                                    DEKInfo = "DEK-Info: AES-192-CBC,";
                                    break;
                                case 28679:
                                    DEKInfo = "DEK-Info: AES-256-CBC,";
                                    break;
                                default:
                                    OutSize[0] = 0;
                                    return result;
                            }
                            break;
                        }
                        case (int) 4: {
                            if (EncryptionAlgorithm == 28675) {
                                DEKInfo = "DEK-Info: DES-EDE3-CFB,";
                            }
                            break;
                        }
                        default:
                            OutSize[0] = 0;
                            return result;
                    }
                    // The factory creates the cipher from algorithm and mode; a failure to create
                    // it becomes a false result with OutSize 0, and the factory is freed either
                    // way.
                    int tempRef_Size = EncryptionAlgorithm;
                    TSBSymmetricCryptoMode tempRef_EncryptionMode = EncryptionMode;
                    Factory = new TElSymmetricCryptoFactory();
                    try {
                        Crypto = Factory.createInstance(tempRef_Size, tempRef_EncryptionMode);
                    } catch (Throwable ex) {
                        OutSize[0] = 0;
                        return result;
                    } finally {
                        SBUtils.freeAndNil(new Object[]{Factory});
                    }
                    // A random IV the size of one cipher block is generated; it serves both as the
                    // cipher IV and as the salt for deriveKey, and decode rebuilds the key the
                    // same way from the IV it reads back.
                    byte[][] holder4 = new byte[1][];
                    system.fpc_initialize_array_dynarr(holder4, 0);
                    holder4[0] = IV;
                    SBUtils.setLength(holder4, Crypto.getBlockSize());
                    IV = holder4[0];
                    SBRandom.sbRndGenerate(IV, 0, (IV == null) ? 0 : IV.length);
                    // The key length comes from the cipher, so deriveKey produces exactly as many
                    // bytes as this algorithm needs.
                    Key = deriveKey(SBUtils.bytesOfString(PassPhrase), IV, Crypto.getKeySize());
                    KeyMaterial = new TElSymmetricKeyMaterial(null);
                    KeyMaterial.setKey(Key);
                    KeyMaterial.setIV(IV);
                    Crypto.setKeyMaterial(KeyMaterial);
                    // PKCS5 padding is used only with mode ordinal 2, and decode strips it later
                    // by reading the last byte; the other mode gets no padding.
                    if (EncryptionMode.fpcOrdinal() == (int) 2) {
                        Crypto.setPadding(TSBSymmetricCipherPadding.cpPKCS5);
                    } else {
                        Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                    }
                    Size = 0;
                    try {
                        // the first call only reports the required output size
                        byte[][] encHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(encHolder, 0);
                        encHolder[0] = InBuf;
                        // Encryption reads InBuffer and writes into InBuf, which therefore holds
                        // the ciphertext that the Base64 step encodes.
                        Size = Crypto.encrypt(InBuffer, 0, (InBuffer == null) ? 0 : InBuffer.length, encHolder, 0, Size);
                        InBuf = encHolder[0];
                        byte[][] holder5 = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder5, 0);
                        holder5[0] = InBuf;
                        // After InBuf is sized from the first call, the second call encrypts for
                        // real and its returned length trims InBuf to the bytes actually produced.
                        SBUtils.setLength(holder5, Size);
                        InBuf = holder5[0];
                        byte[][] encHolder2 = new byte[1][];
                        system.fpc_initialize_array_dynarr(encHolder2, 0);
                        encHolder2[0] = InBuf;
                        Size = Crypto.encrypt(InBuffer, 0, (InBuffer == null) ? 0 : InBuffer.length, encHolder2, 0, Size);
                        InBuf = encHolder2[0];
                        byte[][] holder6 = new byte[1][];
                        system.fpc_initialize_array_dynarr(holder6, 0);
                        holder6[0] = InBuf;
                        SBUtils.setLength(holder6, Size);
                        InBuf = holder6[0];
                    } finally {
                        // The cipher and key material are freed even if encryption throws; the
                        // derived key bytes stay in Key until the outer finally block releases
                        // them.
                        SBUtils.freeAndNil(new Object[]{Crypto});
                        SBUtils.freeAndNil(new Object[]{KeyMaterial});
                    }
                    // Headers are the Proc-Type line, then the DEK-Info label, then the IV in hex
                    // and a blank line; decode looks for exactly these header names.
                    Tmp = SBUtils.bytesOfString("Proc-Type: 4,ENCRYPTED\r\n");
                    Tmp2 = SBUtils.bytesOfString(DEKInfo);
                    PEMHeaders = SBUtils.sbConcatArrays(Tmp, Tmp2);
                    byte[][] tempRef_Tmp = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempRef_Tmp, 0);
                    tempRef_Tmp[0] = Tmp;
                    SBUtils.releaseArray(tempRef_Tmp);
                    Tmp = tempRef_Tmp[0];
                    byte[][] tempRef_Tmp2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempRef_Tmp2, 0);
                    tempRef_Tmp2[0] = Tmp2;
                    SBUtils.releaseArray(tempRef_Tmp2);
                    Tmp2 = tempRef_Tmp2[0];
                    // the IV is appended to the DEK-Info header as hex
                    int forEndVar24 = ((IV == null) ? 0 : IV.length) - 1;
                    j = 0;
                    while (forEndVar24 >= j) {
                        Tmp = PEMHeaders;
                        // Each IV byte becomes two hex digits, so an 8-byte IV adds 16 characters
                        // after the comma and a 16-byte IV adds 32.
                        Tmp2 = SBUtils.bytesOfString(SBUtils.intToHex(IV[j] & 0xff & 0xff, 2));
                        PEMHeaders = SBUtils.sbConcatArrays(Tmp, Tmp2);
                        byte[][] tempRef_Tmp3 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempRef_Tmp3, 0);
                        tempRef_Tmp3[0] = Tmp;
                        SBUtils.releaseArray(tempRef_Tmp3);
                        Tmp = tempRef_Tmp3[0];
                        byte[][] tempRef_Tmp4 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempRef_Tmp4, 0);
                        tempRef_Tmp4[0] = Tmp2;
                        SBUtils.releaseArray(tempRef_Tmp4);
                        Tmp2 = tempRef_Tmp4[0];
                        j++;
                    }
                    Tmp = PEMHeaders;
                    // A double line break closes the header block; decode searches for such a
                    // blank line to find where the Base64 body starts.
                    PEMHeaders = SBUtils.sbConcatArrays(Tmp, TByteArrayConst.assign(SBConstants.CRLFCRLFByteArray));
                    byte[][] tempRef_Tmp5 = new byte[1][];
                    system.fpc_initialize_array_dynarr(tempRef_Tmp5, 0);
                    tempRef_Tmp5[0] = Tmp;
                    SBUtils.releaseArray(tempRef_Tmp5);
                    Tmp = tempRef_Tmp5[0];
                    break;
            }
            // the first call only reports the required output size
            Size = 0;
            byte[][] tempRef_OutBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_OutBuf, 0);
            tempRef_OutBuf[0] = OutBuf;
            int[] tempRef_Size2 = new int[1];
            tempRef_Size2[0] = Size;
            // The trailing true is passed in both calls, so the sizing pass and the real pass
            // produce the same layout.
            SBEncoding.base64Encode(InBuf, tempRef_OutBuf, tempRef_Size2, true);
            OutBuf = tempRef_OutBuf[0];
            Size = tempRef_Size2[0];
            byte[][] holder2 = new byte[1][];
            system.fpc_initialize_array_dynarr(holder2, 0);
            holder2[0] = OutBuf;
            SBUtils.setLength(holder2, Size);
            OutBuf = holder2[0];
            byte[][] tempRef_OutBuf2 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_OutBuf2, 0);
            tempRef_OutBuf2[0] = OutBuf;
            int[] tempRef_Size3 = new int[1];
            tempRef_Size3[0] = Size;
            // The real encoding pass; OutBuf is trimmed to the returned Size only if it reports
            // success, otherwise the method returns false with OutSize unchanged.
            boolean encoded = SBEncoding.base64Encode(InBuf, tempRef_OutBuf2, tempRef_Size3, true);
            OutBuf = tempRef_OutBuf2[0];
            Size = tempRef_Size3[0];
            if (encoded) {
                byte[][] holder = new byte[1][];
                system.fpc_initialize_array_dynarr(holder, 0);
                holder[0] = OutBuf;
                SBUtils.setLength(holder, Size);
                OutBuf = holder[0];
                Tmp = SBUtils.bytesOfString(Header);
                // The begin part is the begin marker, the label from Header, five dashes and CRLF,
                // with the encryption headers appended (empty when not encrypted) so they sit
                // between the begin line and the body.
                PEMBeginLine = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign(SBConstants.BeginLineByteArray),
                        Tmp, TByteArrayConst.assign(SBConstants.FiveDashesByteArray), TByteArrayConst.assign(SBConstants.CRLFByteArray),
                        PEMHeaders});
                byte[][] tempRef_Tmp6 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Tmp6, 0);
                tempRef_Tmp6[0] = Tmp;
                SBUtils.releaseArray(tempRef_Tmp6);
                Tmp = tempRef_Tmp6[0];
                Tmp = SBUtils.bytesOfString(Header);
                // The end part is CR, then LFEndLineByteArray, the label, five dashes and CRLF;
                // both decode paths find the end of the body by searching for LFEndLineByteArray.
                PEMEndLine = SBUtils.sbConcatMultipleArrays(new byte[][]{TByteArrayConst.assign(SBConstants.CRByteArray),
                        TByteArrayConst.assign(SBConstants.LFEndLineByteArray), Tmp, TByteArrayConst.assign(SBConstants.FiveDashesByteArray),
                        TByteArrayConst.assign(SBConstants.CRLFByteArray)});
                byte[][] tempRef_Tmp7 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Tmp7, 0);
                tempRef_Tmp7[0] = Tmp;
                SBUtils.releaseArray(tempRef_Tmp7);
                Tmp = tempRef_Tmp7[0];
                // Total size of the result: for example a 100-byte Base64 body with a 40-byte
                // begin part and a 30-byte end part gives 170, which is both the space checked and
                // the OutSize reported.
                EstSize = Size + (((PEMBeginLine == null) ? 0 : PEMBeginLine.length)
                        + ((PEMEndLine == null) ? 0 : PEMEndLine.length));
                // an OutSize of -1 lets the output buffer be allocated here
                if (OutSize[0] >= EstSize || OutSize[0] == -1) {
                    // With -1 the caller's array is replaced by a new one of exactly EstSize
                    // bytes; otherwise the caller's array must already hold at least EstSize
                    // bytes, as the condition above checks.
                    if (OutSize[0] == -1) {
                        byte[][] outBufHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(outBufHolder, 0);
                        outBufHolder[0] = OutBuffer[0];
                        SBUtils.setLength(outBufHolder, EstSize);
                        OutBuffer[0] = outBufHolder[0];
                    }
                    // The three parts are copied back to back: the begin part at offset 0, the
                    // body right after it, and the end part after the body.
                    SBUtils.sbMove(PEMBeginLine, 0, OutBuffer[0], 0, (PEMBeginLine == null) ? 0 : PEMBeginLine.length);
                    SBUtils.sbMove(OutBuf, 0, OutBuffer[0],
                            (PEMBeginLine == null) ? 0 : PEMBeginLine.length,
                            (OutBuf == null) ? 0 : OutBuf.length);
                    SBUtils.sbMove(PEMEndLine, 0, OutBuffer[0],
                            ((OutBuf == null) ? 0 : OutBuf.length)
                                    + ((PEMBeginLine == null) ? 0 : PEMBeginLine.length),
                            (PEMEndLine == null) ? 0 : PEMEndLine.length);
                    OutSize[0] = EstSize;
                    result = true;
                } else {
                    // The space is too small: OutSize now tells the caller how much to supply, and
                    // the false result asks for a second call.
                    OutSize[0] = EstSize;
                }
            }
            return result;
        } catch (Throwable undeclared) {
            // Any throwable, checked ones included, is rethrown unchanged through sneakyThrow.
            throw sneakyThrow(undeclared);
        } finally {
            // Working buffers, including the derived key and the IV, are released on every exit
            // path.
            byte[][] inHolder4 = new byte[1][];
            system.fpc_initialize_array_dynarr(inHolder4, 0);
            inHolder4[0] = InBuf;
            SBUtils.releaseArray(inHolder4);
            InBuf = inHolder4[0];
            byte[][] outHolder4 = new byte[1][];
            system.fpc_initialize_array_dynarr(outHolder4, 0);
            outHolder4[0] = OutBuf;
            SBUtils.releaseArray(outHolder4);
            OutBuf = outHolder4[0];
            byte[][] keyHolder4 = new byte[1][];
            system.fpc_initialize_array_dynarr(keyHolder4, 0);
            keyHolder4[0] = Key;
            SBUtils.releaseArray(keyHolder4);
            Key = keyHolder4[0];
            byte[][] ivHolder4 = new byte[1][];
            system.fpc_initialize_array_dynarr(ivHolder4, 0);
            ivHolder4[0] = IV;
            SBUtils.releaseArray(ivHolder4);
            IV = ivHolder4[0];
        }
    }

    /**
     * Encrypt false selects 28682, meaning no encryption and no headers; true selects 28675, which
     * encodeEx labels DES-EDE3-CBC under the CBC mode that the shorter encodeEx supplies.
     */
    public static final boolean encode(byte[] InBuffer, byte[][] OutBuffer, int[] OutSize, String Header, boolean Encrypt, String PassPhrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        boolean result;
        int Alg;
        byte[][] OutBufferVar = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBufferVar, 0);
        OutBufferVar[0] = OutBuffer[0];
        int[] OutSizeVar = new int[1];
        OutSizeVar[0] = OutSize[0];
        if (!Encrypt) {
            Alg = 28682;
        } else {
            Alg = 28675;
        }
        result = encodeEx(InBuffer, OutBufferVar, OutSizeVar, Header, Alg, PassPhrase);
        OutBuffer[0] = OutBufferVar[0];
        OutSize[0] = OutSizeVar[0];
        return result;
    }

    /**
     * Turns two uppercase hex characters into one byte, high digit first: ('3','F') gives 3 << 4 |
     * 15 = 63. Lowercase letters and any other character count as 0.
     */
    public static final byte hexBytesToSym(char B1, char B2) {
        short P1;
        short P2;
        if (((B1 >= 'A') && (B1 <= 'F'))) {
            P1 = (short) (B1 - 'A' + 10 & 0xff);
        } else if (((B1 >= '0') && (B1 <= '9'))) {
            P1 = (short) (B1 - '0' & 0xff);
        } else {
            P1 = 0;
        }
        if (((B2 >= 'A') && (B2 <= 'F'))) {
            P2 = (short) (B2 - 'A' + 10 & 0xff);
        } else if (((B2 >= '0') && (B2 <= '9'))) {
            P2 = (short) (B2 - '0' & 0xff);
        } else {
            P2 = 0;
        }
        return (byte) (((P1 << 4) | P2) & 0xff);
    }

    /**
     * Converts a hex string into bytes, two characters per byte; an odd length returns an empty
     * array, and a null string, read as length 0, also returns an empty array.
     */
    static final byte[] hexStringToBuffer(String HexStr) {
        byte[] result = new byte[0];
        if (((HexStr == null) ? 0 : HexStr.length()) % 2 != 0) {
            byte[][] resultHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(resultHolder, 0);
            resultHolder[0] = result;
            SBUtils.setLength(resultHolder, 0);
            result = resultHolder[0];
            return result;
        }
        byte[][] resultHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(resultHolder, 0);
        resultHolder[0] = result;
        SBUtils.setLength(resultHolder, ((HexStr == null) ? 0 : HexStr.length()) >>> 1);
        result = resultHolder[0];
        // The counter k runs from 1 to the output length and reads the characters at 2k-2 and
        // 2k-1, so "0A3F" yields two bytes, 10 and 63.
        int forEndVar_k = (result == null) ? 0 : result.length;
        int k = 1;
        while (true) {
            if (!(forEndVar_k >= k)) {
                break;
            } else {
                result[k - 1] = (byte) (SBPEM.hexBytesToSym(
                        HexStr.charAt((k - 1) * 2 + 1 - 1),
                        HexStr.charAt((k - 1) * 2 + 2 - 1)) & 0xff);
                k++;
            }
        }
        return result;
    }

    /**
     * Same conversion as the char version, applied to raw bytes: codes 48 to 57 stand for '0' to
     * '9' and 65 to 70 for 'A' to 'F'; bytes outside these ranges count as 0.
     */
    public static final byte hexBytesToSym(byte first, byte second) {
        // treat the bytes as unsigned values
        short B1 = (short) (first & 0xff & 0xff);
        short B2 = (short) (second & 0xff & 0xff);
        short P1, P2;
        if ((B1 >= 65) && (B1 <= 70)) {
            P1 = (short) (B1 - 65 + 10 & 0xff);
        } else if ((B1 >= 48) && (B1 <= 57)) {
            P1 = (short) (B1 - 48 & 0xff);
        } else {
            P1 = 0;
        }
        if ((B2 >= 65) && (B2 <= 70)) {
            P2 = (short) (B2 - 65 + 10 & 0xff);
        } else if ((B2 >= 48) && (B2 <= 57)) {
            P2 = (short) (B2 - 48 & 0xff);
        } else {
            P2 = 0;
        }
        return (byte) (((P1 << 4) | P2) & 0xff);
    }

    /**
     * Byte-array form of hexStringToBuffer, used by decode for the IV; an odd length gives an
     * empty array, which decode then rejects because it is not one block long.
     */
    static final byte[] hexBufferToBuffer(byte[] HexBuf) {
        byte[] result = new byte[0];
        if ((HexBuf == null ? 0 : HexBuf.length) % 2 != 0) {
            result = SBUtils.emptyArray();
            return result;
        }
        byte[][] resultHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(resultHolder, 0);
        resultHolder[0] = result;
        SBUtils.setLength(resultHolder, (HexBuf == null ? 0 : HexBuf.length) >>> 1);
        result = resultHolder[0];
        int k = 0;
        // Output byte k comes from input bytes 2k and 2k+1.
        while ((result != null ? result.length : 0) - 1 >= k) {
            result[k] = (byte) (hexBytesToSym((byte) (HexBuf[k << 1] & 0xff & 0xff), (byte) (HexBuf[(k << 1) + 1] & 0xff & 0xff)) & 0xff);
            k++;
        }
        return result;
    }

    /**
     * Decodes a PEM block from InBuffer into OutBuffer and returns a PEM_DECODE_RESULT code. On
     * entry OutSize holds the space the caller offers; on success it holds the number of bytes
     * written and OutBuffer is resized to that length. Header receives the label from the begin
     * line.
     */
    public static final int decode(byte[] InBuffer, byte[][] OutBuffer, String PassPhrase, int[] OutSize, String[] Header) {
        int result = 0;
        int InSize;
        byte[] S1 = new byte[0];
        byte[] S2 = new byte[0];
        int Sz = 0;
        byte[] S = new byte[0];
        byte[] Headers = new byte[0];
        byte[] Tmp = new byte[0];
        byte[] BinBuf = new byte[0];
        byte[] LTempS = new byte[0];
        int EolLen;
        int Cipher = 0;
        int HeaderEnd = 0;
        int EolPos = 0;
        int i = 0;
        int Res = 0;
        TSBSymmetricCryptoMode CipherMode = TSBSymmetricCryptoMode.cmDefault;

        TElSymmetricCryptoFactory Factory;
        TElSymmetricCrypto Crypto = null;
        TElSymmetricKeyMaterial KeyMaterial;
        // The input is copied into S so that S can be cut down as parsing moves forward.
        InSize = (InBuffer == null) ? 0 : InBuffer.length;
        try {
            byte[][] sHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(sHolder, 0);
            sHolder[0] = S;
            SBUtils.setLength(sHolder, InSize);
            S = sHolder[0];
            SBUtils.sbMove(InBuffer, 0, S, 0, InSize);
            // The begin marker must occur somewhere; sbPos returns a negative position when it is
            // absent.
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.BeginLineByteArray), S, 0);
            if (EolPos < 0) {
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            // find the end of the first line and the kind of line break used
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRCRLFByteArray), S, 0);
            int EolPos1 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFByteArray), S, 0);
            int EolPos2 = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), S, 0);
            // Positions of 0 or below count as not found and become Integer.MAX_VALUE so they lose
            // in the minimum. For a line ending in CR CR LF at position p, CRCRLF is found at p,
            // CRLF at p+1 and LF at p+2, so the minimum matches neither of the latter two and
            // EolLen is 3; a plain CRLF gives 2 and a bare LF gives 1.
            if (EolPos <= 0) {
                EolPos = Integer.MAX_VALUE;
            }
            if (EolPos1 <= 0) {
                EolPos1 = Integer.MAX_VALUE;
            }
            if (EolPos2 <= 0) {
                EolPos2 = Integer.MAX_VALUE;
            }
            EolPos = (int) SBUtils.min(SBUtils.min(EolPos, EolPos1), EolPos2);
            if (EolPos == EolPos1) {
                EolLen = 2;
            } else if (EolPos == EolPos2) {
                EolLen = 1;
            } else {
                EolLen = 3;
            }
            // No line break anywhere means the begin line never ends, so the input is rejected
            // with OutSize 0.
            if (EolPos == Integer.MAX_VALUE) {
                OutSize[0] = 0;
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            // The label is the text after the begin marker up to the five dashes before the line
            // break; its length is EolPos minus the marker length minus the length of the five
            // dashes.
            int tempLen1 = SBUtils.constLength(SBConstants.BeginLineByteArray);
            int tempLen2 = SBUtils.constLength(SBConstants.BeginLineByteArray);
            Header[0] = SBUtils.stringOfBytes(SBStrUtils.sbCopy(S, tempLen1,
                    (EolPos - SBUtils.constLength(SBConstants.FiveDashesByteArray) - tempLen2)));
            // S now starts at the line after the begin line, since the EolLen break bytes are
            // skipped as well.
            S = SBStrUtils.sbCopy(S, EolPos + EolLen, (S == null) ? 0 : S.length);
            // not encrypted: the body is plain Base64
            if (SBStrUtils.sbPos(SBUtils.bytesOfString("Proc-Type"), S, 0) != 0) {
                // The body is everything before LFEndLineByteArray; if that marker is missing,
                // LTempS stays empty and the decoder sees no data.
                EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), S, 0);
                if (EolPos >= 0) {
                    byte[][] ltempHolder = new byte[1][];
                    system.fpc_initialize_array_dynarr(ltempHolder, 0);
                    ltempHolder[0] = LTempS;
                    SBUtils.setLength(ltempHolder, EolPos);
                    LTempS = ltempHolder[0];
                    SBUtils.sbMove(S, 0, LTempS, 0, EolPos);
                }
                byte[][] tempRef_OutBuffer = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_OutBuffer, 0);
                tempRef_OutBuffer[0] = OutBuffer[0];
                int[] tempRef_OutSize = new int[1];
                tempRef_OutSize[0] = OutSize[0];
                // Decodes straight into the caller's buffer with OutSize as capacity, and
                // OutBuffer is then cut to the length reported in OutSize. Code 0 maps to OK, 3 to
                // not enough space, and anything else, negative codes included, to invalid format.
                Res = SBEncoding.base64Decode(LTempS, tempRef_OutBuffer, tempRef_OutSize, true);
                OutBuffer[0] = tempRef_OutBuffer[0];
                OutSize[0] = tempRef_OutSize[0];
                byte[][] tempRef_OutBuffer2 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_OutBuffer2, 0);
                tempRef_OutBuffer2[0] = OutBuffer[0];
                SBUtils.setLength(tempRef_OutBuffer2, OutSize[0]);
                OutBuffer[0] = tempRef_OutBuffer2[0];
                if (Res >= 0) {
                    switch (Res) {
                        case 0:
                            return PEM_DECODE_RESULT_OK;
                        case 3:
                            return PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;
                        default:
                            return PEM_DECODE_RESULT_INVALID_FORMAT;
                    }
                }
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            // The header block ends at the first blank line, tried as CR CR LF twice, then as LF
            // LF, then as CR LF CR LF.
            HeaderEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRCRLFCRCRLFByteArray), S, 0);
            if (HeaderEnd < 0) {
                HeaderEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFLFByteArray), S, 0);
                if (HeaderEnd < 0) {
                    HeaderEnd = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CRLFCRLFByteArray), S, 0);
                }
            }
            // Headers is the text before the blank line; S itself still holds the headers, so
            // HeaderEnd can index into it later.
            Headers = SBStrUtils.copy(S, 0, HeaderEnd);
            // skip header lines until the DEK-Info line comes first
            while (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBPEM.PEM_BUFFER_DEK_INFO), Headers, 0) > 0) {
                EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), Headers, 0);
                Tmp = Headers;
                Headers = SBStrUtils.copy(Headers, EolPos + 1, (Headers == null) ? 0 : Headers.length);
                byte[][] tempRef_Tmp = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Tmp, 0);
                tempRef_Tmp[0] = Tmp;
                SBUtils.releaseArray(tempRef_Tmp);
                Tmp = tempRef_Tmp[0];
            }
            // After the loop DEK-Info is either at offset 0 or absent; absence gives invalid
            // format.
            if (SBStrUtils.sbPos(TByteArrayConst.assign_2(SBPEM.PEM_BUFFER_DEK_INFO), Headers, 0) != 0) {
                return PEM_DECODE_RESULT_INVALID_FORMAT;
            }
            // Keeps only the DEK-Info line, then drops everything up to its first space, leaving
            // the cipher name, a comma and the hex IV.
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFByteArray), Headers, 0);
            if (EolPos >= 0) {
                Tmp = Headers;
                Headers = SBStrUtils.copy(Headers, 0, EolPos);
                byte[][] tempRef_Tmp3 = new byte[1][];
                system.fpc_initialize_array_dynarr(tempRef_Tmp3, 0);
                tempRef_Tmp3[0] = Tmp;
                SBUtils.releaseArray(tempRef_Tmp3);
                Tmp = tempRef_Tmp3[0];
            }
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.SpaceByteArray), Headers, 0);
            Tmp = Headers;
            Headers = SBStrUtils.copy(Headers, EolPos + 1, (Headers == null) ? 0 : Headers.length);
            byte[][] tempRef_Tmp41 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Tmp41, 0);
            tempRef_Tmp41[0] = Tmp;
            SBUtils.releaseArray(tempRef_Tmp41);
            Tmp = tempRef_Tmp41[0];
            // The cipher name runs up to the comma; for example "AES-128-CBC,00FF..." selects
            // 28677. Names must match exactly, and only DES-EDE3-CFB switches the mode away from
            // CBC.
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.CommaByteArray), Headers, 0);
            Tmp = SBStrUtils.copy(Headers, 0, EolPos);
            CipherMode = TSBSymmetricCryptoMode.cmCBC;
            if (SBUtils.compareContent(SBUtils.bytesOfString("DES-CBC"), Tmp)) {
                Cipher = 28674;
            } else if (SBUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CBC"), Tmp)) {
                Cipher = 28675;
            } else if (SBUtils.compareContent(SBUtils.bytesOfString("DES-EDE3-CFB"), Tmp)) {
                Cipher = 28675;
                CipherMode = TSBSymmetricCryptoMode.cmCFB8;
            } else if (SBUtils.compareContent(SBUtils.bytesOfString("AES-128-CBC"), Tmp)) {
                Cipher = 28677;
            } else if (SBUtils.compareContent(SBUtils.bytesOfString("AES-192-CBC"), Tmp)) {
                Cipher = 28678;
            } else if (SBUtils.compareContent(SBUtils.bytesOfString("AES-256-CBC"), Tmp)) {
                Cipher = 28679;
            } else {
                return PEM_DECODE_RESULT_UNKNOWN_CIPHER;
            }
            // the hex string after the comma is the IV, also used as salt
            Tmp = SBStrUtils.sbCopy(Headers, EolPos + 1, (Headers == null) ? 0 : Headers.length);
            // S1 holds the IV bytes and is later checked to be exactly one cipher block long.
            S1 = SBPEM.hexBufferToBuffer(Tmp);
            byte[][] tempRef_Tmp51 = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_Tmp51, 0);
            tempRef_Tmp51[0] = Tmp;
            SBUtils.releaseArray(tempRef_Tmp51);
            Tmp = tempRef_Tmp51[0];
            byte[][] binHolder1 = new byte[1][];
            system.fpc_initialize_array_dynarr(binHolder1, 0);
            binHolder1[0] = BinBuf;
            // BinBuf gets the caller's OutSize as capacity for the Base64-decoded ciphertext, so
            // OutSize on entry limits how much ciphertext can be decoded.
            SBUtils.setLength(binHolder1, OutSize[0]);
            BinBuf = binHolder1[0];
            EolPos = SBStrUtils.sbPos(TByteArrayConst.assign_2(SBConstants.LFEndLineByteArray), S, 0);
            if (EolPos >= 0) {
                byte[][] ltempHolder1 = new byte[1][];
                system.fpc_initialize_array_dynarr(ltempHolder1, 0);
                ltempHolder1[0] = LTempS;
                // The body starts two bytes after HeaderEnd and ends before LFEndLineByteArray; if
                // the end marker is missing, LTempS stays empty.
                SBUtils.setLength(ltempHolder1, EolPos - HeaderEnd - 2);
                LTempS = ltempHolder1[0];
                SBUtils.sbMove(S, HeaderEnd + 2, LTempS, 0, EolPos - HeaderEnd - 2);
            }
            byte[][] tempRef_BinBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(tempRef_BinBuf, 0);
            tempRef_BinBuf[0] = BinBuf;
            int[] tempRef_OutSize = new int[1];
            tempRef_OutSize[0] = OutSize[0];
            Res = SBEncoding.base64Decode(LTempS, tempRef_BinBuf, tempRef_OutSize);
            BinBuf = tempRef_BinBuf[0];
            OutSize[0] = tempRef_OutSize[0];
            // Only a zero code goes on to decryption; OutSize now holds the ciphertext length, and
            // OutBuffer is sized to it to receive the decrypted bytes.
            if (Res == 0) {
                byte[][] outHolder3 = new byte[1][];
                system.fpc_initialize_array_dynarr(outHolder3, 0);
                outHolder3[0] = OutBuffer[0];
                SBUtils.setLength(outHolder3, OutSize[0]);
                OutBuffer[0] = outHolder3[0];
                Sz = OutSize[0];
                Factory = new TElSymmetricCryptoFactory();
                int tempRef_Cipher = Cipher;
                TSBSymmetricCryptoMode tempRef_CipherMode = CipherMode;
                try {
                    Crypto = Factory.createInstance(tempRef_Cipher, tempRef_CipherMode);
                } catch (Throwable ex) {
                    // A cipher the factory cannot create is reported as an unknown cipher; the
                    // factory is freed in every case.
                    return PEM_DECODE_RESULT_UNKNOWN_CIPHER;
                } finally {
                    SBUtils.freeAndNil(new Object[]{Factory});
                }
                KeyMaterial = new TElSymmetricKeyMaterial(null);
                try {
                    // The key is rebuilt exactly as encodeEx built it, from the passphrase with
                    // the IV as salt; a wrong passphrase still yields a key, so a wrong one only
                    // shows up in the padding check further down.
                    S2 = deriveKey(SBUtils.bytesOfString(PassPhrase), S1, Crypto.getKeySize());
                    i = Crypto.getBlockSize();
                    // The IV must be exactly one block long; any other length, including the empty
                    // array from an odd-length hex string, gives invalid format.
                    if (((S1 == null) ? 0 : S1.length) == i) {
                        KeyMaterial.setKey(S2);
                        KeyMaterial.setIV(S1);
                        Crypto.setKeyMaterial(KeyMaterial);
                        // Padding is handled after decryption in this method, so the cipher itself
                        // is set to use none.
                        Crypto.setPadding(TSBSymmetricCipherPadding.cpNone);
                        int tempRef_OutSize2 = OutSize[0];
                        byte[][] tempRef_OutBuffer3 = new byte[1][];
                        system.fpc_initialize_array_dynarr(tempRef_OutBuffer3, 0);
                        tempRef_OutBuffer3[0] = OutBuffer[0];
                        // Decrypts OutSize bytes of BinBuf into the caller's buffer; Sz, passed as
                        // the output capacity, becomes the number of bytes produced.
                        Sz = Crypto.decrypt(BinBuf, 0, tempRef_OutSize2, tempRef_OutBuffer3, 0, Sz);
                        OutBuffer[0] = tempRef_OutBuffer3[0];
                    } else {
                        return PEM_DECODE_RESULT_INVALID_FORMAT;
                    }
                } finally {
                    SBUtils.freeAndNil(new Object[]{Crypto});
                    SBUtils.freeAndNil(new Object[]{KeyMaterial});
                }
                // CipherMode is cmCBC unless DES-EDE3-CFB was named; the padding branch runs for
                // mode ordinal 2, the mode encodeEx pads with PKCS5.
                if (CipherMode.fpcOrdinal() != (int) 2) {
                    // no padding to strip outside CBC mode
                    OutSize[0] = Sz;
                } else {
                    // the last byte gives the padding length; a wrong key usually makes it too large
                    if ((OutBuffer[0][Sz - 1] & 0xff & 0xff) > i) {
                        return PEM_DECODE_RESULT_INVALID_PASSPHRASE;
                    } else {
                        // For example, with block size 8, Sz 32 and a last byte of 5, OutSize
                        // becomes 27 and the buffer is trimmed; a last byte of 12 exceeds 8 and is
                        // reported as a wrong passphrase.
                        OutSize[0] = Sz - (OutBuffer[0][Sz - 1] & 0xff & 0xff);
                        byte[][] outHolder = new byte[1][];
                        system.fpc_initialize_array_dynarr(outHolder, 0);
                        outHolder[0] = OutBuffer[0];
                        SBUtils.setLength(outHolder, OutSize[0]);
                        OutBuffer[0] = outHolder[0];
                    }
                }
                // A negative OutSize, which a padding byte larger than Sz would produce, is also
                // reported as a wrong passphrase.
                return (OutSize[0] >= 0) ? PEM_DECODE_RESULT_OK : PEM_DECODE_RESULT_INVALID_PASSPHRASE;
            } else {
                // For Base64 failures, code 3 maps to not enough space and code 1 to invalid
                // format; any other code returns result, which is still 0.
                switch (Res) {
                    case 3:
                        return PEM_DECODE_RESULT_NOT_ENOUGH_SPACE;

                    case 1:
                        return PEM_DECODE_RESULT_INVALID_FORMAT;

                    default:
                        return result;
                }
            }
        } catch (Throwable undeclared) {
            // Checked exceptions from the crypto classes leave through sneakyThrow even though
            // decode declares none.
            throw sneakyThrow(undeclared);
        } finally {
            // All working buffers, including the derived key in S2 and the IV in S1, are released
            // on every exit path.
            byte[][] s1ReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(s1ReleaseHolder, 0);
            s1ReleaseHolder[0] = S1;
            SBUtils.releaseArray(s1ReleaseHolder);
            S1 = s1ReleaseHolder[0];
            byte[][] s2ReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(s2ReleaseHolder, 0);
            s2ReleaseHolder[0] = S2;
            SBUtils.releaseArray(s2ReleaseHolder);
            S2 = s2ReleaseHolder[0];
            byte[][] sReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(sReleaseHolder, 0);
            sReleaseHolder[0] = S;
            SBUtils.releaseArray(sReleaseHolder);
            S = sReleaseHolder[0];
            byte[][] headersReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(headersReleaseHolder, 0);
            headersReleaseHolder[0] = Headers;
            SBUtils.releaseArray(headersReleaseHolder);
            Headers = headersReleaseHolder[0];
            byte[][] tmpReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpReleaseHolder, 0);
            tmpReleaseHolder[0] = Tmp;
            SBUtils.releaseArray(tmpReleaseHolder);
            Tmp = tmpReleaseHolder[0];
            byte[][] binBufReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(binBufReleaseHolder, 0);
            binBufReleaseHolder[0] = BinBuf;
            SBUtils.releaseArray(binBufReleaseHolder);
            BinBuf = binBufReleaseHolder[0];
            byte[][] ltempReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(ltempReleaseHolder, 0);
            ltempReleaseHolder[0] = LTempS;
            SBUtils.releaseArray(ltempReleaseHolder);
            LTempS = ltempReleaseHolder[0];
        }
    }

    // Checks that a UTF-16LE buffer holds only Base64 characters, line breaks and trailing zeros
    public static final boolean isBase64UnicodeSequence(byte[] Buffer) {
        // Each character takes two bytes, low byte first, and i moves by 2 per character; a null
        // or empty buffer returns true. For example the bytes 'Q',0,'=',0,0,0 pass: 'Q' is a
        // letter, '=' raises eqcnt to 1, and the final zero character is allowed after padding.
        int i;
        boolean result = true;

        int eqcnt = 0;
        i = 0;
        while ((Buffer == null ? 0 : Buffer.length) > i) {
            // the high byte of every character must be zero
            if ((Buffer.length <= i + 1) || ((Buffer[i + 1] & 0xff & 0xFF) != 0)) {
                result = false;
                break;
            }
            switch (Buffer[i] & 0xff & 0xFF) {
                // line breaks are always allowed
                case (int) 10:
                case (int) 13:
                    i += 2;
                    break;
                case (int) 0: {
                    // zeros are only allowed after the padding
                    if (eqcnt > 0) {
                        i += 2;
                    } else {
                        result = false;
                        return result;
                    }
                    break;
                }
                case (int) '=':
                    // at most two padding characters
                    if (eqcnt < 2) {
                        eqcnt = eqcnt + 1;
                        i += 2;
                    } else {
                        result = false;
                        return result;
                    }
                    break;
                case (int) '+':
                case (int) '/':
                    // no data may follow the padding
                    if (eqcnt > 0) {
                        result = false;
                        return result;
                    }
                    i += 2;
                    break;
                default:
                    // The nested tests check the three ranges in turn, and a character is rejected
                    // only if it lies outside all three.
                    if (((Buffer[i] & 0xff & 0xFF) < (int) 'A') || ((Buffer[i] & 0xff & 0xFF) > (int) 'Z')) {
                        if (((Buffer[i] & 0xff & 0xFF) < (int) 'a') || ((Buffer[i] & 0xff & 0xFF) > (int) 'z')) {
                            if (((Buffer[i] & 0xff & 0xFF) < (int) '0') || ((Buffer[i] & 0xff & 0xFF) > (int) '9')) {
                                // wrong char
                                result = false;
                                return result;
                            }
                        }
                    }
                    // no data may follow the padding
                    if (eqcnt > 0) {
                        result = false;
                        return result;
                    }
                    i += 2;
                    break;
            }
        }
        return result;
    }

    /**
     * Single-byte form of the same check: letters, digits, '+' and '/' only before any '=', at
     * most two '=', CR and LF anywhere, and zero bytes only after '='. Null or empty input returns
     * true; for example "QQ==\r\n" passes, while "QQ=A" fails because a letter follows the
     * padding.
     */
    public static final boolean isBase64Sequence(byte[] Buffer) {
        int i;
        int eqcnt = 0;
        boolean result = true;
        for (i = 0; i <= (Buffer == null ? 0 : Buffer.length) - 1; i++) {
            switch (Buffer[i] & 0xff & 0xFF) {
                // line breaks are always allowed
                case (int) 10:
                case (int) 13:
                    break;
                case (int) 0: {
                    // zeros are only allowed after the padding
                    if (eqcnt <= 0) {
                        result = false;
                        return result;
                    }
                    break;
                }
                case (int) '+':
                case (int) '/':

                case (int) 'A':
                case (int) 'B':
                case (int) 'C':
                case (int) 'D':
                case (int) 'E':
                case (int) 'F':
                case (int) 'G':
                case (int) 'H':
                case (int) 'I':
                case (int) 'J':
                case (int) 'K':
                case (int) 'L':
                case (int) 'M':
                case (int) 'N':
                case (int) 'O':
                case (int) 'P':
                case (int) 'Q':
                case (int) 'R':
                case (int) 'S':
                case (int) 'T':
                case (int) 'U':
                case (int) 'V':
                case (int) 'W':
                case (int) 'X':
                case (int) 'Y':
                case (int) 'Z':

                case (int) 'a':
                case (int) 'b':
                case (int) 'c':
                case (int) 'd':
                case (int) 'e':
                case (int) 'f':
                case (int) 'g':
                case (int) 'h':
                case (int) 'i':
                case (int) 'j':
                case (int) 'k':
                case (int) 'l':
                case (int) 'm':
                case (int) 'n':
                case (int) 'o':
                case (int) 'p':
                case (int) 'q':
                case (int) 'r':
                case (int) 's':
                case (int) 't':
                case (int) 'u':
                case (int) 'v':
                case (int) 'w':
                case (int) 'x':
                case (int) 'y':
                case (int) 'z':

                case (int) '0':
                case (int) '1':
                case (int) '2':
                case (int) '3':
                case (int) '4':
                case (int) '5':
                case (int) '6':
                case (int) '7':
                case (int) '8':
                case (int) '9':
                    // no data may follow the padding
                    if (eqcnt > 0) {
                        result = false;
                        return result;
                    }
                    break;

                case (int) '=':
                    // at most two padding characters
                    if (eqcnt < 2) {
                        eqcnt++;
                    } else {
                        result = false;
                        return result;
                    }
                    break;
                default:
                    // wrong char
                    result = false;
                    return result;
            }
        }
        return result;
    }

    /**
     * True only when the buffer is at least 11 bytes long and its first 11 bytes equal
     * pemBeginStr; only this prefix is checked, not the rest of the block.
     */
    public static final boolean isPEMSequence(byte[] Buffer) {
        byte[] PEMBeginArr = SBUtils.emptyArray();
        try {
            boolean result = false;
            // PEM sequences are: '-----BEGIN '
            if ((Buffer == null ? 0 : Buffer.length) >= 11) {
                PEMBeginArr = SBUtils.bytesOfString(SBPEM.pemBeginStr);
                result = SBUtils.compareMem(PEMBeginArr, 0, Buffer, 0, 11);
                return result;
            } else {
                return false;
            }
        } finally {
            byte[][] beginArrReleaseHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(beginArrReleaseHolder, 0);
            beginArrReleaseHolder[0] = PEMBeginArr;
            SBUtils.releaseArray(beginArrReleaseHolder);
            PEMBeginArr = beginArrReleaseHolder[0];
        }
    }

    // Overload taking the output size as a boxed value; the caller's array is written in place, so
    // an output size of -1 stands for that array's length
    public static final boolean encode(byte[] InBuffer, byte[] OutBuffer, TSBInteger OutSize, String Header, boolean Encrypt, String PassPhrase) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        // Because the inner call never sees -1, it never allocates a new array on this path; a
        // caller array that is too small yields false with OutSize set to the needed length.
        byte[][] OutBufferVar = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBufferVar, 0);
        OutBufferVar[0] = OutBuffer;
        int[] OutSizeVar = new int[1];
        OutSizeVar[0] = (OutSize.value == -1) ? ((OutBuffer == null) ? 0 : OutBuffer.length) : OutSize.value;
        boolean result = encode(InBuffer, OutBufferVar, OutSizeVar, Header, Encrypt, PassPhrase);
        OutBuffer = OutBufferVar[0];
        OutSize.value = OutSizeVar[0];
        return result;
    }

    // Overload taking the output size and the header as boxed values
    public static final int decode(byte[] InBuffer, byte[] OutBuffer, String PassPhrase, TSBInteger OutSize, TSBString Header) {
        // Header is passed in and updated through a holder so decode can set it; OutSize.value is
        // the capacity offered and becomes the decoded length.
        byte[][] OutBufferVar = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBufferVar, 0);
        OutBufferVar[0] = OutBuffer;
        int[] OutSizeVar = new int[1];
        OutSizeVar[0] = OutSize.value;
        String[] HeaderVar = new String[1];
        system.fpc_initialize_array_unicodestring(HeaderVar, 0);
        HeaderVar[0] = Header.value;
        int result = decode(InBuffer, OutBufferVar, PassPhrase, OutSizeVar, HeaderVar);
        // decode resizes the output array; the data goes back into the caller's array
        if ((result == PEM_DECODE_RESULT_OK) && (OutBufferVar[0] != OutBuffer)) {
            SBUtils.sbMove(OutBufferVar[0], 0, OutBuffer, 0, OutSizeVar[0]);
        }
        OutBuffer = OutBufferVar[0];
        OutSize.value = OutSizeVar[0];
        Header.value = HeaderVar[0];
        return result;
    }

    private static final void finalizeUnit() {
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so at run time the original throwable is thrown as it is; the
        // RuntimeException return type only lets callers write throw sneakyThrow(...) so the
        // compiler sees that branch end.
        throw (T) thrown;
    }

}
