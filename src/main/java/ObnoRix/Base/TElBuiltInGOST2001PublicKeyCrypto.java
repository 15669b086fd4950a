/*
 * Provides elliptic-curve key wrapping and signing for TElBuiltInGOST34102001CryptoKey material
 * through init, update and final call triples. Encryption and decryption collect a 32-byte key in
 * FSpool, build a key-encryption key in deriveKEK from FUKM, FEphemeralKey and the private scalar,
 * and hand it to SBGOST2814789 to wrap or unwrap, with the 4-byte MAC kept in FCEKMAC. Signing and
 * verifying either stream input into FHashFunction or, while FInputIsHash is set, buffer a
 * finished hash in FSpool; the final step reverses the hash's byte order and calls SBGOST341001.
 * Each init must come before its update and final calls, because init empties FSpool and builds
 * the hash function that final frees. The static create overloads reach the matching
 * create__fpcvirtualclassmethod__ through procedure-variable wrappers bound by method name.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * Keeps all per-operation state in package-private fields, so one instance handles one operation
 * at a time and is reused by calling an init method again.
 */
public class TElBuiltInGOST2001PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    protected void writeToOutput(byte[] Buffer, int Index, int Size)
    {
        // encryptFinal, decryptFinal and signFinal send their results through this call and do not
        // touch the output buffer directly.
        super.writeToOutput(Buffer, Index, Size);
    }

    protected void reset()
    {
        // After the base reset, input is again treated as a finished hash and the hash algorithm
        // goes back to the same constant the constructors assign.
        super.reset();
        FInputIsHash = true;
        FHashAlgorithm = 28940;
    }

    /**
     * Resizes a byte array through the by-reference form of SBUtils.setLength.
     */
    private static byte[] resize(byte[] Arr, int Len) {
        // The one-element holder lets setLength hand back a different array, so callers must keep
        // the returned array and not the one they passed in.
        byte[][] ArrRef = {Arr};
        SBUtils.setLength(ArrRef, Len);
        return ArrRef[0];
    }

    /**
     * 
     *  Derives the Key Encryption Key from the key material, UKM, and the ephemeral key.
     *  
     */
    protected final byte[] deriveKEK() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError {
        byte[] result = null;
        byte[] A = new byte[0];
        byte[] B = new byte[0];
        byte[] P = new byte[0];
        byte[] N = new byte[0];
        byte[] X = new byte[0];
        byte[] Y = new byte[0];
        byte[] D = new byte[0];
        byte[] KEK = new byte[0];
        byte[] UkmR = new byte[0];
        byte[] QX = new byte[0];
        byte[] QY = new byte[0];
        byte[] R = new byte[0];
        byte[] S = new byte[0];
        // Both lengths are preconditions: the UKM must be exactly 8 bytes and the ephemeral key
        // exactly 64 bytes, otherwise "Invalid property value" is thrown before any key property
        // is read.
        if (((FUKM != null) ? FUKM.length : 0) == 8 && ((FEphemeralKey != null) ? FEphemeralKey.length : 0) == 64) {
            try {
                // The 64-byte ephemeral key is split into bytes 0-31 as QX and bytes 32-63 as QY;
                // each half and the UKM are then reversed, so SBGOST341001 receives them in the
                // opposite byte order to how they are stored.
                QX = resize(QX, 32);
                QY = resize(QY, 32);
                SBUtils.sbMove(FEphemeralKey, 0, QX, 0, 32);
                SBUtils.sbMove(FEphemeralKey, 32, QY, 0, 32);
                QX = SBUtils.changeByteOrder(QX);
                QY = SBUtils.changeByteOrder(QY);
                UkmR = SBUtils.changeByteOrder(FUKM);
                // The curve parameters and the private scalar D come from the key material; the
                // field value is read as an integer at offset 0 of the FIELD_INT property buffer.
                N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                D = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
                A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                int Fld = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
                // R and S are first sized to the length of the order N; deriveKey may report other
                // lengths through the size holders, and the code uses those reported lengths from
                // then on.
                int RSize = (N != null) ? N.length : 0;
                int SSize = ((N != null) ? N.length : 0);
                R = resize(R, RSize);
                S = resize(S, SSize);
                // One-element holders let deriveKey replace the buffers and report their real
                // lengths, which are copied back right after the call.
                byte[][] RRef = {R};
                int[] RSizeRef = {RSize};
                byte[][] SRef = {S};
                int[] SSizeRef = {SSize};
                boolean Derived = SBGOST341001.deriveKey(UkmR, D, QX, QY, A, B, X, Y, N, P, Fld, RRef, RSizeRef, SRef, SSizeRef);
                R = RRef[0];
                RSize = RSizeRef[0];
                S = SRef[0];
                SSize = SSizeRef[0];
                if (Derived) {
                    // Both buffers are trimmed to their reported lengths, then S grows to
                    // RSize+SSize and R is copied in after it, giving S followed by R; with
                    // 32-byte halves, S becomes 64 bytes with R at offset 32.
                    R = resize(R, RSize);
                    S = resize(S, SSize);
                    S = resize(S, RSize + SSize);
                    SBUtils.sbMove(R, 0, S, SSize, RSize);
                    // The whole combined buffer is reversed before hashing, so the KEK depends on
                    // this exact order and layout.
                    S = SBUtils.changeByteOrder(S);
                    {
                        // The KEK is the digest of that buffer, computed with the same algorithm
                        // constant the constructors use and with the digest parameter set taken
                        // from the key material.
                        TElBuiltInHashFunction HashFunc = new TElBuiltInHashFunction(28940, null, null);
                        try
                        {
                            HashFunc.setHashFunctionProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null));
                            HashFunc.update(S, 0, (S != null) ? S.length : 0);
                            KEK = HashFunc.finish();
                        }
                        finally {
                            // freeAndNil works through a holder, and the local is reloaded from it
                            // so that it matches whatever freeAndNil left there.
                            Object[] HashFuncRef = {HashFunc};
                            SBUtils.freeAndNil(HashFuncRef);
                            HashFunc = (TElBuiltInHashFunction) HashFuncRef[0];
                        }
                    }
                    result = KEK;
                }
                else
                    throw new EElBuiltInCryptoProviderError("KEK derivation failed");
            }
            finally {
                // These release calls run on both the success and the failure path, because they
                // sit in the finally block.
                SBUtils.releaseArray(new byte[][]{A});
                SBUtils.releaseArray(new byte[][]{B});
                SBUtils.releaseArray(new byte[][]{P});
                SBUtils.releaseArray(new byte[][]{N});
                SBUtils.releaseArray(new byte[][]{X});
                SBUtils.releaseArray(new byte[][]{Y});
                SBUtils.releaseArray(new byte[][]{D});
                SBUtils.releaseArray(new byte[][]{KEK});
                SBUtils.releaseArray(new byte[][]{UkmR});
                SBUtils.releaseArray(new byte[][]{QX});
                SBUtils.releaseArray(new byte[][]{QY});
                SBUtils.releaseArray(new byte[][]{R});
                SBUtils.releaseArray(new byte[][]{S});
            }
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid property value");
        return result;
    }

    /**
     * Set this before encryptFinal or decryptFinal. encryptFinal fills an empty UKM with 8 random
     * bytes, while deriveKEK accepts exactly 8 bytes.
     */
    public final void setUKM(byte[] V) {
        FUKM = SBUtils.cloneArray(V);
    }

    /**
     * decryptFinal requires exactly 4 bytes here; encryptFinal replaces the value with the MAC it
     * computes.
     */
    public final void setCEKMAC(byte[] V) {
        FCEKMAC = SBUtils.cloneArray(V);
    }

    /**
     * deriveKEK accepts only 64 bytes: two 32-byte coordinates, X first and then Y.
     */
    public final void setEphemeralKey(byte[] V) {
        FEphemeralKey = SBUtils.cloneArray(V);
    }

    /**
     * Wrapping needs secret key material because deriveKEK reads the private scalar; clearing
     * FSpool starts a fresh collection of the content key.
     */
    public void encryptInit() throws EElBuiltInCryptoProviderError {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FSpool = resize(FSpool, 0);
    }

    public void encryptUpdate(byte[] Buffer, int Index, int Size) {
        // Appends Size bytes taken from Buffer at Index; for example, two calls of 16 bytes give
        // the 32 bytes that encryptFinal requires.
        int OldLen = (FSpool != null) ? FSpool.length : 0;
        FSpool = resize(FSpool, OldLen + Size);
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
    }

    public void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError {
        byte[] WCEK = new byte[0];
        byte[] MAC = new byte[0];
        // Exactly 32 spooled bytes are accepted, whatever number of update calls supplied them.
        if (((FSpool != null) ? FSpool.length : 0) != 0x20)
            throw new EElBuiltInCryptoProviderError("Invalid property value");

        // When no UKM was set, 8 random bytes are generated and kept in FUKM, where getUKM can
        // read them after encryption.
        if (((FUKM != null) ? FUKM.length : 0) == 0) {
            FUKM = resize(FUKM, 8);
            SBRandom.sbRndGenerate(FUKM, 8);
        }

        // The KEK is derived only after the UKM is settled, because the UKM is one of its inputs.
        byte[] KEK = deriveKEK();
        // The buffers are preallocated at the expected sizes, 32 for the wrapped key and 4 for the
        // MAC; the wrap call may report other sizes through the holders.
        int WCEKSize = 0x20;
        int MACSize = 0x4;
        WCEK = resize(WCEK, WCEKSize);
        MAC = resize(MAC, MACSize);
        byte[][] WCEKRef = {WCEK};
        int[] WCEKSizeRef = {WCEKSize};
        byte[][] MACRef = {MAC};
        int[] MACSizeRef = {MACSize};
        boolean Wrapped = SBGOST2814789.keyWrapCryptoPro(FUKM, FSpool, KEK, WCEKRef, WCEKSizeRef, MACRef, MACSizeRef);
        WCEK = WCEKRef[0];
        WCEKSize = WCEKSizeRef[0];
        MAC = MACRef[0];
        MACSize = MACSizeRef[0];
        // On success only the wrapped key goes to the output, and the MAC is kept for getCEKMAC.
        if (Wrapped) {
            FCEKMAC = MAC;
            writeToOutput(WCEK, 0, WCEKSize);
        }
        else
            throw new EElBuiltInCryptoProviderError("Encryption failed");
    }

    public void decryptInit() throws EElBuiltInCryptoProviderError {
        // The same secret-key checks as encryptInit apply, because unwrapping derives the same KEK
        // from the private scalar.
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FSpool = resize(FSpool, 0);
    }

    public void decryptUpdate(byte[] Buffer, int Index, int Size) {
        // Collects the wrapped key, which must add up to 32 bytes by the time decryptFinal runs.
        int OldLen = (FSpool != null) ? FSpool.length : 0;
        FSpool = resize(FSpool, OldLen + Size);
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
    }

    public void decryptFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionError {
        byte[] CEK = new byte[0];
        // Requires the 4-byte MAC from setCEKMAC and exactly 32 wrapped bytes. The KEK is derived
        // again from FUKM and FEphemeralKey, so both must be set before this call.
        if (((FCEKMAC != null) ? FCEKMAC.length : 0) == 4 && ((FSpool != null) ? FSpool.length : 0) == 0x20) {
            byte[] KEK = deriveKEK();
            int CEKSize = 0x20;
            CEK = resize(CEK, CEKSize);
            byte[][] CEKRef = {CEK};
            int[] CEKSizeRef = {CEKSize};
            // The MAC is passed to the unwrap call; a false return throws "Decryption failed" and
            // nothing is written to the output.
            boolean Unwrapped = SBGOST2814789.keyUnwrapCryptoPro(FUKM, FSpool, KEK, FCEKMAC, CEKRef, CEKSizeRef);
            CEK = CEKRef[0];
            CEKSize = CEKSizeRef[0];
            if (Unwrapped)
                writeToOutput(CEK, 0, CEKSize);
            else
                throw new EElBuiltInCryptoProviderError("Decryption failed");
        }
        else
            throw new EElBuiltInCryptoProviderError("Invalid property value");
    }

    /**
     * Signing requires secret key material. When the input is not a finished hash, a hash function
     * is built from FHashAlgorithm and the key's digest parameter set; the cast holds because
     * setKeyMaterial admits only that key type.
     */
    public void signInit(boolean Detached) throws EElBuiltInCryptoProviderError {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FSpool = resize(FSpool, 0);
        if (!FInputIsHash) {
            TElCPParameters Params = new TElCPParameters();
            try {
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte)0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, Params, null);
            }
            finally {
                // The temporary parameter list is freed once the hash function has been
                // constructed, whether or not construction succeeded.
                Object[] ParamsRef = {Params};
                SBUtils.freeAndNil(ParamsRef);
                Params = (TElCPParameters) ParamsRef[0];
            }
        }
    }

    public void signUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError {
        // In streaming mode the data goes straight into the hash. In hash mode the bytes are
        // appended to FSpool and later used as the digest.
        if (!FInputIsHash)
            FHashFunction.update(Buffer, Index, Size);
        else {
            int OldLen = (FSpool != null) ? FSpool.length : 0;
            FSpool = resize(FSpool, OldLen + Size);
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    /**
     * Buffer and Size are in/out holders. Size[0] gives the room available at StartIndex and
     * returns the number of bytes needed or copied.
     */
    public void signFinal(byte[][] Buffer, int StartIndex, int[] Size) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError {
        byte[] Hash = new byte[0];
        byte[] Sig = new byte[0];
        byte[] A = new byte[0];
        byte[] B = new byte[0];
        byte[] P = new byte[0];
        byte[] N = new byte[0];
        byte[] X = new byte[0];
        byte[] Y = new byte[0];
        byte[] D = new byte[0];
        byte[] R = new byte[0];
        byte[] S = new byte[0];
        try {
            // FFinished stops the signature from being computed twice; a repeated call only
            // repeats the output copy below.
            if (!FFinished) {
                if (!FInputIsHash) {
                    Hash = FHashFunction.finish();
                    // The hash function is freed as soon as its digest is taken, so a second
                    // signing needs a new signInit.
                    Object[] HashFunctionRef = {FHashFunction};
                    SBUtils.freeAndNil(HashFunctionRef);
                    FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
                }
                else {
                    // In hash mode the spooled bytes are copied unchanged in length to serve as
                    // the digest.
                    Hash = resize(Hash, (FSpool != null) ? FSpool.length : 0);
                    SBUtils.sbMove(FSpool, 0, Hash, 0, (Hash != null) ? Hash.length : 0);
                }
                Hash = SBUtils.changeByteOrder(Hash);
                N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                D = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
                A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                int Fld = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
                // An empty N, D, A, B, X, Y or P aborts with "Bad key material" before any signing
                // call.
                if (((N != null) ? N.length : 0) == 0 || ((D != null) ? D.length : 0) == 0 || ((A != null) ? A.length : 0) == 0 || ((B != null) ? B.length : 0) == 0 || ((X != null) ? X.length : 0) == 0 || ((Y != null) ? Y.length : 0) == 0 || ((P != null) ? P.length : 0) == 0)
                    throw new EElBuiltInCryptoProviderError("Bad key material");
                int RSize = 0, SSize = 0;
                // the first call with empty buffers obtains the sizes of R and S
                byte[][] RRef = {R};
                int[] RSizeRef = {RSize};
                byte[][] SRef = {S};
                int[] SSizeRef = {SSize};
                SBGOST341001.sign(Hash, D, A, B, X, Y, N, P, Fld, RRef, RSizeRef, SRef, SSizeRef);
                R = RRef[0];
                RSize = RSizeRef[0];
                S = SRef[0];
                SSize = SSizeRef[0];
                // Zero sizes after the probing call mean sign could not size its output, so the
                // code does not attempt a second call.
                if (RSize == 0 || SSize == 0)
                    throw new EElBuiltInCryptoProviderError("Signing failed");
                // The buffers are sized to the probed lengths, and fresh holders are built so the
                // second, real call writes into them.
                R = resize(R, RSize);
                S = resize(S, SSize);
                RRef = new byte[][]{R};
                RSizeRef = new int[]{RSize};
                SRef = new byte[][]{S};
                SSizeRef = new int[]{SSize};
                boolean Signed = SBGOST341001.sign(Hash, D, A, B, X, Y, N, P, Fld, RRef, RSizeRef, SRef, SSizeRef);
                R = RRef[0];
                RSize = RSizeRef[0];
                S = SRef[0];
                SSize = SSizeRef[0];
                if (Signed)
                    if (RSize == 0 || SSize == 0)
                        throw new EElBuiltInCryptoProviderError("Signing failed");
                    else {
                        // Sig is 64 bytes, with S right-aligned in bytes 0-31 and R right-aligned
                        // in bytes 32-63; for example, a 31-byte S starts at offset 1. verifyFinal
                        // reads the halves in the same order.
                        int SigSize = 64;
                        Sig = resize(Sig, SigSize);
                        SBUtils.fillChar(Sig, 0, (byte)64, 0);
                        SBUtils.sbMove(S, 0, Sig, 32 - SSize, SSize);
                        SBUtils.sbMove(R, 0, Sig, 64 - RSize, RSize);
                        writeToOutput(Sig, 0, SigSize);
                        // The flag is set only after the signature has been written, so a failed
                        // attempt leaves signing open for another call.
                        FFinished = true;
                    }
                else
                    throw new EElBuiltInCryptoProviderError("Signing failed");
            }
            // For buffer output, an empty Buffer[0] only reports the needed length in Size[0].
            // Otherwise Size[0] must be at least FOutput's length, and it is then set to the
            // number of bytes copied.
            if (!FOutputIsStream) {
                if (((Buffer[0] != null) ? Buffer[0].length : 0) != 0) {
                    if (((FOutput != null) ? FOutput.length : 0) > Size[0])
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    else {
                        Size[0] = (FOutput != null) ? FOutput.length : 0;
                        SBUtils.sbMove(FOutput, 0, Buffer[0], StartIndex, Size[0]);
                    }
                }
                else
                    Size[0] = (FOutput != null) ? FOutput.length : 0;
            }
        }
        finally {
            // The release calls run on every path, whether the signature was produced or an error
            // was thrown.
            SBUtils.releaseArray(new byte[][]{Hash});
            SBUtils.releaseArray(new byte[][]{Sig});
            SBUtils.releaseArray(new byte[][]{A});
            SBUtils.releaseArray(new byte[][]{B});
            SBUtils.releaseArray(new byte[][]{P});
            SBUtils.releaseArray(new byte[][]{N});
            SBUtils.releaseArray(new byte[][]{X});
            SBUtils.releaseArray(new byte[][]{Y});
            SBUtils.releaseArray(new byte[][]{D});
            SBUtils.releaseArray(new byte[][]{R});
            SBUtils.releaseArray(new byte[][]{S});
        }
    }

    /**
     * Verification needs public key material. SigSize bytes of Signature, starting at Index, are
     * copied into FSignature; only a 64-byte signature reaches the verify call.
     */
    public void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElBuiltInCryptoProviderError {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FSpool = resize(FSpool, 0);
        FSignature = resize(FSignature, SigSize);
        SBUtils.sbMove(Signature, Index, FSignature, 0, SigSize);
        // As in signInit, the hash function is built only in streaming mode, with the key's digest
        // parameter set.
        if (!FInputIsHash) {
            TElCPParameters Params = new TElCPParameters();
            try {
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST34102001CryptoKey) (FKeyMaterial)).FDigestParamSet, (byte) 0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, Params, null);
            }
            finally {
                Object[] ParamsRef = {Params};
                SBUtils.freeAndNil(ParamsRef);
                Params = (TElCPParameters) ParamsRef[0];
            }
        }
    }

    public void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError {
        // Mirrors signUpdate: data goes into the hash in streaming mode and is spooled in hash
        // mode.
        if (!FInputIsHash)
            FHashFunction.update(Buffer, Index, Size);
        else {
            int OldLen = (FSpool != null) ? FSpool.length : 0;
            FSpool = resize(FSpool, OldLen + Size);
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    /**
     * Returns 0 when the signature verifies and 1 otherwise, including when FSignature is not 64
     * bytes. Empty key parameters throw instead of returning 1.
     */
    public int verifyFinal() throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError {
        int result = 0;
        byte[] R = new byte[0];
        byte[] S = new byte[0];
        byte[] Hash = new byte[0];
        byte[] N = new byte[0];
        byte[] QX = new byte[0];
        byte[] QY = new byte[0];
        byte[] A = new byte[0];
        byte[] B = new byte[0];
        byte[] P = new byte[0];
        byte[] X = new byte[0];
        byte[] Y = new byte[0];
        try {
            // The hash function is finished and freed before the length check, so it is released
            // even when the signature is rejected.
            if (!FInputIsHash) {
                Hash = FHashFunction.finish();
                Object[] HashFunctionRef = {FHashFunction};
                SBUtils.freeAndNil(HashFunctionRef);
                FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
            }
            else {
                Hash = resize(Hash, (FSpool != null) ? FSpool.length : 0);
                SBUtils.sbMove(FSpool, 0, Hash, 0, (FSpool != null) ? FSpool.length : 0);
            }
            if (((FSignature != null) ? FSignature.length : 0) == 64) {
                // Only the hash is reversed; R and S go to the verify call in the byte order in
                // which they were stored.
                Hash = SBUtils.changeByteOrder(Hash);
                int RSize = 32;
                int SSize = 32;
                R = resize(R, RSize);
                S = resize(S, SSize);
                // Bytes 0-31 go to S and bytes 32-63 to R, the same layout that signFinal writes.
                SBUtils.sbMove(FSignature, 0, S, 0, 32);
                SBUtils.sbMove(FSignature, 32, R, 0, 32);
                N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
                P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
                A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
                B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
                X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
                Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
                // Verification uses the public point QX, QY from the key material in place of the
                // private scalar used for signing.
                QX = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
                QY = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
                int Fld = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
                if (((QX != null) ? QX.length : 0) == 0 || ((QY != null) ? QY.length : 0) == 0 || ((N != null) ? N.length : 0) == 0 || ((A != null) ? A.length : 0) == 0 || ((B != null) ? B.length : 0) == 0 || ((X != null) ? X.length : 0) == 0 || ((Y != null) ? Y.length : 0) == 0 || ((P != null) ? P.length : 0) == 0)
                    throw new EElBuiltInCryptoProviderError("Bad key material");
                result = (SBGOST341001.verify(Hash, QX, QY, R, S, A, B, X, Y, N, P, Fld)) ? 0 : 1;
            }
            else
                result = 1;
        }
        finally {
            SBUtils.releaseArray(new byte[][]{R});
            SBUtils.releaseArray(new byte[][]{S});
            SBUtils.releaseArray(new byte[][]{Hash});
            SBUtils.releaseArray(new byte[][]{N});
            SBUtils.releaseArray(new byte[][]{QX});
            SBUtils.releaseArray(new byte[][]{QY});
            SBUtils.releaseArray(new byte[][]{A});
            SBUtils.releaseArray(new byte[][]{B});
            SBUtils.releaseArray(new byte[][]{P});
            SBUtils.releaseArray(new byte[][]{X});
            SBUtils.releaseArray(new byte[][]{Y});
        }
        return result;
    }

    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError {
        // The result depends only on the operation ordinal, not on the input: ordinal 4 gives 0,
        // ordinal 3 gives 64, and ordinals 0 and 1 give 32. Other ordinals throw, and key material
        // of any other type throws "Bad key material".
        if (getKeyMaterial() instanceof TElBuiltInGOST34102001CryptoKey)
            switch (Operation.fpcOrdinal()) {
                case 4:
                    return 0;
                case 3:
                    return 64;
                case 0:
                    return 32;
                case 1:
                    return 32;
                default:
                    throw new EElBuiltInCryptoProviderError("Unsupported operation");
            }
        else
            throw new EElBuiltInCryptoProviderError("Bad key material");
    }


    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
    {
        // Exactly one integer algorithm identifier is accepted.
        return Alg == 29706;
    }


    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
    {
        // Every OID is rejected.
        return false;
    }


    protected static String getName__fpcvirtualclassmethod__(Class<?> c)
    {
        return "GOST3410_2001";
    }


    protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
    {
        return "Implements GOST 34.10-2001 signing and key derivation functions";
    }


    protected static String getDescription(Class<?> c)
    {
        // These static forms pass the class on to the base class's static method of the same name.
        return TElBuiltInPublicKeyCrypto.getDescription(c);
    }


    protected static String getName(Class<?> c)
    {
        return TElBuiltInPublicKeyCrypto.getName(c);
    }


    protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, Alg);
    }


    protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID) throws ClassNotFoundException
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, OID);
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create(Class<?> cls) {
        // The wrapper is bound to create__fpcvirtualclassmethod__ on cls with a single Class
        // parameter and deep-copied into pv, so the factory is chosen by cls at run time.
        CreateProc pv = new CreateProc();
        new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
        return pv.invoke();
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create(Class<?> cls, byte[] OID) throws ClassNotFoundException {
        CreateOidProc pv = new CreateOidProc();
        // Same pattern as the parameterless create, with the method looked up by a Class parameter
        // and a byte-array parameter.
        new CreateOidProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(pv);
        return pv.invoke(OID);
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create(Class<?> cls, int Alg) {
        CreateAlgProc pv = new CreateAlgProc();
        // Same pattern again, with the method looked up by a Class parameter and an int parameter.
        new CreateAlgProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
        return pv.invoke(Alg);
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls) {
        // These factories ignore cls and call the matching constructor of this class.
        return new TElBuiltInGOST2001PublicKeyCrypto();
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, int Alg) throws EElBuiltInCryptoProviderError {
        return new TElBuiltInGOST2001PublicKeyCrypto(Alg);
    }


    public static TElBuiltInGOST2001PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> cls, byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException {
        return new TElBuiltInGOST2001PublicKeyCrypto(OID);
    }


    public TElBuiltInGOST2001PublicKeyCrypto(byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException {
        // An unsupported OID throws, and the message shows the OID in text form.
        if (isAlgorithmSupported(this.getClass(), OID))
            FHashAlgorithm = 28940;
        else
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(OID)}));
    }


    public TElBuiltInGOST2001PublicKeyCrypto(int Alg) throws EElBuiltInCryptoProviderError {
        // An unsupported identifier throws, and the message shows its numeric value.
        if (isAlgorithmSupported(this.getClass(), Alg))
            FHashAlgorithm = 28940;
        else
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{(int)(Alg)}));
    }


    public TElBuiltInGOST2001PublicKeyCrypto() {
        FHashAlgorithm = 28940;
    }


    public void Destroy() {
        // Frees a hash function left over from a signing or verification whose final call never
        // ran, then runs the base teardown.
        if (FHashFunction != null) {
            Object[] HashFunctionRef = {FHashFunction};
            SBUtils.freeAndNil(HashFunctionRef);
            FHashFunction = (TElBuiltInHashFunction) HashFunctionRef[0];
        }
        super.Destroy();
    }

    /**
     * 
     *  Returns the ephemeral key.
     *  
     * 
     *  @group Encryption
     *  
     */
    public byte[] getEphemeralKey() {
        // Returns the stored array itself, so changes to it change the value deriveKEK will use.
        return FEphemeralKey;
    }

    /**
     * 
     *  Returns the UKM computed as a result of the encryption or set as the input for decryption.
     *  
     * 
     *  @group Encryption
     *  
     */
    public byte[] getUKM() {
        // After encryptFinal this holds either the UKM that was set or the 8 random bytes
        // generated there.
        return FUKM;
    }

    /**
     * 
     *  Returns the content-encryption key MAC computed as a result of the encryption 
     *  or set as the input for decryption.
     *  
     * 
     *  @group Encryption
     *  
     */
    public byte[] getCEKMAC() {
        return FCEKMAC;
    }

    /**
     * 
     *  Controls the hash algorithm used to compute the message digest.
     *  
     * 
     *  @group Signing
     *  
     */
    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }


    public void setHashAlgorithm(int value) {
        FHashAlgorithm = value;
    }


    public boolean getSupportsEncryption() {
        return true;
    }


    public boolean getSupportsSigning() {
        return true;
    }


    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError {
        // Only TElBuiltInGOST34102001CryptoKey is accepted; signInit and verifyInit cast
        // FKeyMaterial to that type.
        if (!(Material instanceof TElBuiltInGOST34102001CryptoKey))
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FKeyMaterial = Material;
    }

    /**
     * Holds the 4-byte MAC of the wrapped content key: encryptFinal writes it and decryptFinal
     * requires it.
     */
    byte[] FCEKMAC;

    /**
     * Holds two 32-byte coordinates, X followed by Y, which deriveKEK splits and reverses.
     */
    byte[] FEphemeralKey;

    /**
     *  @group Signing 
     */
    TElBuiltInHashFunction FHashFunction;

    /**
     *  @group Signing 
     */
    byte[] FSignature;

    /**
     *  @group Signing 
     */
    byte[] FSpool;

    /**
     * Holds the 8-byte UKM that deriveKEK reverses and that is passed to the wrap and unwrap
     * calls.
     */
    byte[] FUKM;

    /**
     *  @group Signing 
     */
    int FHashAlgorithm;

	static {
        fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
		
	}

    /**
     * The typed wrapper passes the OID as the single argument and casts the returned object to
     * this class.
     */
    private static final class CreateOidProc extends FpcBaseProcVarType {
        public CreateOidProc() {}

        public CreateOidProc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateOidProc(TMethod meth) {
            super(meth);
        }

        public final TElBuiltInGOST2001PublicKeyCrypto invoke(byte[] OID) {
            return (TElBuiltInGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{OID});
        }
    }

    /**
     * The typed wrapper boxes Alg as the single argument and casts the returned object to this
     * class.
     */
    private static final class CreateAlgProc extends FpcBaseProcVarType {
        public CreateAlgProc() {}

        public CreateAlgProc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateAlgProc(TMethod meth) {
            super(meth);
        }

        public final TElBuiltInGOST2001PublicKeyCrypto invoke(int Alg) {
            return (TElBuiltInGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[]{Alg});
        }
    }

    /**
     * The typed wrapper calls with no arguments and casts the returned object to this class.
     */
    private static final class CreateProc extends FpcBaseProcVarType {
        public CreateProc() {}

        public CreateProc(Object inst, String methodName, Class[] argTypes) {
            super(inst, methodName, argTypes);
        }

        public CreateProc(TMethod meth) {
            super(meth);
        }

        public final TElBuiltInGOST2001PublicKeyCrypto invoke() {
            return (TElBuiltInGOST2001PublicKeyCrypto) invokeObjectFunc(new Object[0]);
        }
    }
}
