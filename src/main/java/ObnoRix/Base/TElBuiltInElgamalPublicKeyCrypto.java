/*
 * Provides Elgamal encryption, decryption, signing and verification on top of
 * TElBuiltInPublicKeyCrypto, and setKeyMaterial accepts only key material whose algorithm id is
 * 29699. Each operation runs as init, then any number of updates, then final. Init checks the key
 * and empties FSpool. Update appends input to FSpool, or for signing and verifying with
 * FInputIsHash false feeds FHashFunction. Final turns the collected bytes and the key's P, G, X or
 * Y properties into TLInt values, runs the matching SBElgamal routine and passes the encoded
 * result to writeToOutput. Signing and encryption hand the arithmetic to the global async
 * calculator instead when the key is a TElBuiltInElgamalCryptoKey holding a token, and because
 * FSpool is shared, an init call discards whatever an unfinished earlier operation collected.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInElgamalPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
    /**
     * Hash object that exists only between signInit or verifyInit and the matching final call, and
     * only when FInputIsHash is false; the final call and Destroy free it through freeAndNil.
     */
    TElBuiltInHashFunction FHashFunction;
	/**
	 * Copy of the signature handed to verifyInit, kept until verifyFinal decodes it into its two
	 * Elgamal components.
	 */
	byte[] FSignature;
    /**
     * Input collected by the update methods of whichever operation is running: plaintext for
     * encryption, encoded ciphertext for decryption, or a ready hash for signing and verifying
     * when FInputIsHash is true.
     */
    byte[] FSpool;
    /**
     * Algorithm id passed to the TElBuiltInHashFunction constructor; it only takes effect if it is
     * set before signInit or verifyInit creates the hash object.
     */
    int FHashAlgorithm;

    public int getHashAlgorithm()
    {
        return FHashAlgorithm;
    }

    public void setHashAlgorithm(int value)
    {
        FHashAlgorithm = value;
    }

    /**
     * The OID check goes through the static isAlgorithmSupported(Class, byte[]) helper with this
     * object's runtime class, and the default hash id 28929 is set only after that check passes.
     */
    public TElBuiltInElgamalPublicKeyCrypto(byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
    {
        super();
        // getClass() is passed rather than this class literal, so the check is made against the
        // class actually being constructed.
        if (!isAlgorithmSupported(getClass(), OID))
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] { SBStrUtils.oidToStr(OID) }));

        // Same default hash id as the other constructors and reset, so every construction path
        // starts with one hash setting.
        FHashAlgorithm = 28929;
    }

    /**
     * Integer variant of the constructor: the algorithm id must pass isAlgorithmSupported before
     * the default hash id is set, otherwise construction ends with EElBuiltInCryptoProviderError
     * naming the id.
     */
    public TElBuiltInElgamalPublicKeyCrypto(int Alg) throws EElBuiltInCryptoProviderError
    {
        super();
        if (!isAlgorithmSupported(getClass(), Alg))
            throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] { Alg }));

        FHashAlgorithm = 28929;
    }

    /**
     * Default constructor
     */
    public TElBuiltInElgamalPublicKeyCrypto()
    {
        super();
        // The default constructor skips the algorithm check but still sets the same default hash
        // id.
        FHashAlgorithm = 28929;
    }

    /**
     * Frees a leftover hash object, which exists when a sign or verify operation was started but
     * never finished, and then runs the base cleanup.
     */
    public void Destroy()
    {
		Object[] TempObj;
        if (FHashFunction != null)
        {
			TempObj = new Object[1];
			TempObj[0] = FHashFunction;
            // freeAndNil receives the field through a one-element array, and whatever it leaves in
            // the array is read back into FHashFunction; the same holder pattern appears
            // throughout this class.
            SBUtils.freeAndNil(TempObj);
			FHashFunction = ((TElBuiltInHashFunction)(TempObj[0]));
        }
        super.Destroy();
    }

    public boolean getSupportsEncryption()
    {
        return true;
    }

    public boolean getSupportsSigning()
    {
        return true;
    }

    /**
     * Replaces the key only when its algorithm id is 29699, the same id that
     * isAlgorithmSupported__fpcvirtualclassmethod__ accepts and estimateOutputSize checks; any
     * other key leaves FKeyMaterial unchanged and raises "Bad key material".
     */
    public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError
    {
        if (Material.getAlgorithm() != 29699)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        FKeyMaterial = Material;
    }

    /**
     * Per-class integer check: true only for 29699, whatever class is passed.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam, int Alg)
    {
        boolean result = false;
        result = Alg == 29699;
        return result;

    }

    /**
     * Per-class OID check: this version returns false for every OID.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam, byte[] OID)
    {
        boolean result = false;
        result = false;
        return result;

    }

    /**
     * Per-class name returned for this provider class; the class argument is not consulted.
     */
    protected static String getName__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam)
    {
        String result;
        result = "Elgamal";

        return result;

    }

    protected static String getDescription__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam)
    {
        String result;
        result = "Implements Elgamal encryption and signing functions";

        return result;

    }

    /**
     * Only delegates to the base implementation, which is where final results end up, either in
     * FOutput or in a stream.
     */
    protected void writeToOutput(byte[] Buffer, int Index, int Size)
    {
        super.writeToOutput(Buffer, Index, Size);
    }

    /**
     * After the base reset, input counts as an already computed hash again, and the hash id
     * returns to 28929, so a caller that set either one before reset must set it again.
     */
    protected void reset()
    {
        super.reset();
        // With this flag true, signUpdate and verifyUpdate collect raw bytes in FSpool instead of
        // hashing them.
        FInputIsHash = true;
        FHashAlgorithm = 28929;
    }

    /**
     * Starts a signature: it requires some key material, empties FSpool, and creates a fresh hash
     * object for FHashAlgorithm only when input is to be hashed here; the Detached flag is not
     * used.
     */
    public void signInit(boolean Detached) throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

		byte[][] TempArr;
		TempArr = new byte[1][];
		TempArr[0] = FSpool;
        // setLength may hand back a different array, so it works on a one-element holder and the
        // result is copied back into FSpool.
        SBUtils.setLength(TempArr, 0);
		FSpool = TempArr[0];
        // A hash object left from an earlier unfinished operation is replaced here without being
        // freed first.
        if (!FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, null, null);
        
    }

    /**
     * Routes each chunk by FInputIsHash: into the hash object, or appended to FSpool so the
     * collected bytes can later serve directly as the hash.
     */
    public void signUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError
    {
        if (!FInputIsHash)
            FHashFunction.update(Buffer, Index, Size);
        else
        {
            // A null spool counts as length 0, so the first chunk starts at offset 0.
            int OldLen;
            if (FSpool != null)
                OldLen = FSpool.length;
            else
                OldLen = 0;
			byte[][] TempArr;
			TempArr = new byte[1][];
			TempArr[0] = FSpool;
            // Grows FSpool by Size and then copies the chunk into the new tail; for example, 20
            // bytes already held plus a 12-byte chunk gives 32 bytes with the chunk at offsets 20
            // to 31.
            SBUtils.setLength(TempArr, OldLen + Size);
			FSpool = TempArr[0];
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    /**
     * Buffer[0] is the caller's output array and Size[0] its capacity on entry and the produced
     * length on exit. With an empty Buffer[0], only the length is reported, which lets a caller
     * ask for the size first and call again with a buffer. The signature is computed once and kept
     * in the base output, so the second call only copies it.
     */
    public void signFinal(byte[][] Buffer, int StartIndex, int[] Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyAsyncCalculatorError
    {
        TLInt P;
        TLInt G;
        TLInt X;
        TLInt R;
        TLInt S;
        TLInt M;
        byte[] Hash;
        byte[] TmpR;
        byte[] TmpS;
        byte[] Sig;
        byte[] PV;
        byte[] GV;
        byte[] XV;
        TElBuiltInElgamalCryptoKey CryptoKey;
        Object[] TempObj;

		// Every local byte array starts empty rather than null, so the finally block can release
		// each one whether or not the signing path reached it.
		Hash = new byte[0];
		TmpR = new byte[0];
		TmpS = new byte[0];
		Sig = new byte[0];
		PV = new byte[0];
		GV = new byte[0];
		XV = new byte[0];
        try
        {
            // an already finished signature is only copied to the output again
            if (!FFinished)
            {
                // Exactly one of the two sources supplies Hash: the digest from the hash object,
                // or a copy of the collected FSpool bytes.
                if (!FInputIsHash)
                {
                    // The hash object is freed right after finish, so it is gone before the
                    // signature is stored and before a repeated signFinal takes the copy-only
                    // path.
                    Hash = FHashFunction.finish();
					TempObj = new Object[1];
					TempObj[0] = FHashFunction;
                    SBUtils.freeAndNil(TempObj);
					FHashFunction = ((TElBuiltInHashFunction)(TempObj[0]));
                }
                else
                {
					byte[][] TempArr;
					TempArr = new byte[1][];
					TempArr[0] = Hash;
                    // Hash is sized to the spool length (0 for a null spool), and the move below
                    // copies all of those bytes.
                    SBUtils.setLength(TempArr, (FSpool != null ? FSpool.length : 0));
					Hash = TempArr[0];
                    SBUtils.sbMove(FSpool, 0, Hash, 0, (Hash != null ? Hash.length : 0));
                }

				// All six big integers are created before the try block, and that block's finally
				// destroys all six whichever branch runs.
				TLInt[] TempArr2;
				TempArr2 = new TLInt[1];
                SBMath.lCreate(TempArr2);
                P = TempArr2[0];
				TLInt[] TempArr3;
				TempArr3 = new TLInt[1];
                SBMath.lCreate(TempArr3);
                G = TempArr3[0];
				TLInt[] TempArr4;
				TempArr4 = new TLInt[1];
                SBMath.lCreate(TempArr4);
                X = TempArr4[0];
				TLInt[] TempArr5;
				TempArr5 = new TLInt[1];
                SBMath.lCreate(TempArr5);
                R = TempArr5[0];
				TLInt[] TempArr6;
				TempArr6 = new TLInt[1];
                SBMath.lCreate(TempArr6);
                S = TempArr6[0];
				TLInt[] TempArr7;
				TempArr7 = new TLInt[1];
                SBMath.lCreate(TempArr7);
                M = TempArr7[0];
                try
                {
                    // The local branch runs when the key is not a TElBuiltInElgamalCryptoKey or
                    // carries no token; otherwise the token branch finishes a computation that was
                    // started elsewhere.
                    if (!(getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) || ((TElBuiltInElgamalCryptoKey)(getKeyMaterial())).FToken == null)
                    {
                        // P, X and G come from the key's properties; an absent property yields the
                        // empty array passed as the default.
                        PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
                        XV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
                        GV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
						TLInt[] TempArr8;
						TempArr8 = new TLInt[1];
						TempArr8[0] = M;
						// The hash bytes become the integer M that is signed; pointerToLInt writes
						// into the holder so the converted value replaces M.
						SBUtils.pointerToLInt(TempArr8, Hash);
						M = TempArr8[0];
						TLInt[] TempArr9;
						TempArr9 = new TLInt[1];
						TempArr9[0] = P;
						SBUtils.pointerToLInt(TempArr9, PV);
						P = TempArr9[0];
						TLInt[] TempArr10;
						TempArr10 = new TLInt[1];
						TempArr10[0] = G;
						SBUtils.pointerToLInt(TempArr10, GV);
						G = TempArr10[0];
						TLInt[] TempArr11;
						TempArr11 = new TLInt[1];
						TempArr11[0] = X;
						SBUtils.pointerToLInt(TempArr11, XV);
						X = TempArr11[0];
                        // Fills R and S with the two signature components computed from M and the
                        // key values P, G and X.
                        SBElgamal.sign(M, P, G, X, R, S);
                    }
                    else
                    {
                        // The token path needs only the private value X from the key; the token
                        // supplies the rest of the computation.
                        XV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());
						TLInt[] TempArr12;
						TempArr12 = new TLInt[1];
						TempArr12[0] = X;
						SBUtils.pointerToLInt(TempArr12, XV);
						X = TempArr12[0];
						TLInt[] TempArr13;
						TempArr13 = new TLInt[1];
						TempArr13[0] = M;
						// Here the hash is converted with an explicit offset 0 and length, which
						// covers the whole array, and a null Hash gives length 0.
						SBUtils.pointerToLInt(TempArr13, Hash, 0, (Hash != null ? Hash.length : 0));
						M = TempArr13[0];
					
                        try
                        {
                            // The async calculator completes the signing tied to the token and
                            // fills R and S.
                            SBPKIAsync.getGlobalAsyncCalculator().endElgamalSigning(((TElBuiltInElgamalCryptoKey)(getKeyMaterial())).FToken, X, M, R, S);
                        }
                        finally
                        {
                            // Runs even when endElgamalSigning throws, so a key that owns its
                            // token frees it, and the FToken field takes whatever freeAndNil
                            // leaves, on either outcome.
                            CryptoKey = ((TElBuiltInElgamalCryptoKey)(getKeyMaterial()));
                            if (CryptoKey.FReleaseToken)
                            {
								TempObj = new Object[1];
								TempObj[0] = CryptoKey.FToken;
                                SBUtils.freeAndNil(TempObj);
								CryptoKey.FToken = ((TElPublicKeyComputationToken)(TempObj[0]));
                            }
                        }
                    }

					byte[][] TempArr14;
					TempArr14 = new byte[1][];
					TempArr14[0] = TmpR;
                    // Each component buffer is sized at four bytes per unit of the TLInt Length;
                    // for example, an R with Length 32 gets 128 bytes.
                    SBUtils.setLength(TempArr14, R.Length<<2);
					TmpR = TempArr14[0];
					byte[][] TempArr15;
					TempArr15 = new byte[1][];
					TempArr15[0] = TmpS;
                    SBUtils.setLength(TempArr15, S.Length<<2);
					TmpS = TempArr15[0];
					byte[][] TempArr16;
					TempArr16 = new byte[1][];
					TempArr16[0] = TmpR;
                    // Writes the integer R into TmpR, and the next step does the same for S into
                    // TmpS; the holder lets the call replace the array.
                    SBUtils.lIntToPointer(R, TempArr16);
					TmpR = TempArr16[0];
					byte[][] TempArr17;
					TempArr17 = new byte[1][];
					TempArr17[0] = TmpS;
                    SBUtils.lIntToPointer(S, TempArr17);
					TmpS = TempArr17[0];
                    // encodeResult is called twice. The first call gets an empty Sig and size 0,
                    // and the SigSize it reports is used to allocate Sig; the second call then
                    // fills Sig with the encoded R and S.
                    int SigSize = 0;
					byte[][] TempArr18;
					TempArr18 = new byte[1][];
					TempArr18[0] = Sig;
					int[] TempArr19;
					TempArr19 = new int[1];
					TempArr19[0] = SigSize;
                    SBElgamal.encodeResult(TmpR, TmpS, TempArr18, TempArr19);
					Sig = TempArr18[0];
					SigSize = TempArr19[0];
					byte[][] TempArr20;
					TempArr20 = new byte[1][];
					TempArr20[0] = Sig;
                    // Sig is allocated from the size the first encodeResult call reported, before
                    // the second call writes into it.
                    SBUtils.setLength(TempArr20, SigSize);
					Sig = TempArr20[0];
					byte[][] TempArr21;
					TempArr21 = new byte[1][];
					TempArr21[0] = Sig;
					int[] TempArr22;
					TempArr22 = new int[1];
					TempArr22[0] = SigSize;
                    // The second encodeResult call fills Sig and updates SigSize to the encoded
                    // length actually written.
                    SBElgamal.encodeResult(TmpR, TmpS, TempArr21, TempArr22);
					Sig = TempArr21[0];
					SigSize = TempArr22[0];

                    // The signature goes to the base output, FOutput or a stream, and not straight
                    // into the caller's Buffer; the code after this block copies it from FOutput.
                    writeToOutput(Sig, 0, SigSize);
                }
                finally
                {
					// All six integers are destroyed here even when signing or encoding throws;
					// each is passed through a holder so the destroyed reference is read back.
					TLInt[] TempArr23;
					TempArr23 = new TLInt[1];
					TempArr23[0] = P;
                    SBMath.lDestroy(TempArr23);
					P = TempArr23[0];
					TLInt[] TempArr24;
					TempArr24 = new TLInt[1];
					TempArr24[0] = G;
                    SBMath.lDestroy(TempArr24);
					G = TempArr24[0];
					TLInt[] TempArr25;
					TempArr25 = new TLInt[1];
					TempArr25[0] = X;
                    SBMath.lDestroy(TempArr25);
					X = TempArr25[0];
					TLInt[] TempArr26;
					TempArr26 = new TLInt[1];
					TempArr26[0] = R;
                    SBMath.lDestroy(TempArr26);
					R = TempArr26[0];
					TLInt[] TempArr27;
					TempArr27 = new TLInt[1];
					TempArr27[0] = S;
                    SBMath.lDestroy(TempArr27);
					S = TempArr27[0];
					TLInt[] TempArr28;
					TempArr28 = new TLInt[1];
					TempArr28[0] = M;
                    SBMath.lDestroy(TempArr28);
					M = TempArr28[0];
                }

                // FFinished is set only after signing and output succeed, so an exception leaves
                // the operation unfinished and the signature unstored.
                FFinished = true;
            }

            // In stream mode nothing is copied or reported, because writeToOutput already sent the
            // bytes. Otherwise an empty Buffer[0] only receives the length in Size[0], and a
            // capacity smaller than FOutput raises "Buffer too small".
            if (!FOutputIsStream)
                if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
                    if ((FOutput != null ? FOutput.length : 0) > Size[0])
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    else
                    {
						// The real signature length replaces the capacity in Size[0], and that
						// many bytes go to Buffer[0] from StartIndex; for example, capacity 300
						// and a 270-byte signature leave Size[0] at 270.
						Size[0] = (FOutput != null ? FOutput.length : 0);
                        SBUtils.sbMove(FOutput, 0, Buffer[0], StartIndex, Size[0]);
                    }
                else
					Size[0] = (FOutput != null ? FOutput.length : 0);
        }
        finally
        {
			// Runs on success and failure alike: every temporary byte array, including the hash
			// and the key property copies, goes through releaseArray before the method returns.
			byte[][] TempArr29;
			TempArr29 = new byte[1][];
			TempArr29[0] = Hash;
            SBUtils.releaseArray(TempArr29);
			Hash = TempArr29[0];
			byte[][] TempArr30;
			TempArr30 = new byte[1][];
			TempArr30[0] = TmpR;
            SBUtils.releaseArray(TempArr30);
			TmpR = TempArr30[0];
			byte[][] TempArr31;
			TempArr31 = new byte[1][];
			TempArr31[0] = TmpS;
            SBUtils.releaseArray(TempArr31);
			TmpS = TempArr31[0];
			byte[][] TempArr32;
			TempArr32 = new byte[1][];
			TempArr32[0] = Sig;
            SBUtils.releaseArray(TempArr32);
			Sig = TempArr32[0];
			byte[][] TempArr33;
			TempArr33 = new byte[1][];
			TempArr33[0] = PV;
            SBUtils.releaseArray(TempArr33);
			PV = TempArr33[0];
			byte[][] TempArr34;
			TempArr34 = new byte[1][];
			TempArr34[0] = GV;
            SBUtils.releaseArray(TempArr34);
			GV = TempArr34[0];
			byte[][] TempArr35;
			TempArr35 = new byte[1][];
			TempArr35[0] = XV;
            SBUtils.releaseArray(TempArr35);
			XV = TempArr35[0];
        }
    }

    /**
     * Encryption needs a public key and starts from an empty spool, so plaintext from an earlier
     * unfinished operation is dropped.
     */
    public void encryptInit() throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        // A key that exists but reports itself as not public is rejected with the same message as
        // a missing key.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError("Bad key material");
		byte[][] TempArr;
		TempArr = new byte[1][];
		TempArr[0] = FSpool;
        SBUtils.setLength(TempArr, 0);
		FSpool = TempArr[0];
    }

    /**
     * Appends each plaintext chunk to FSpool; nothing is encrypted until encryptFinal, so the
     * whole message is held in memory.
     */
    public void encryptUpdate(byte[] Buffer, int Index, int Size)
    {
        int OldLen;
        if (FSpool != null)
            OldLen = FSpool.length;
        else
            OldLen = 0;
		byte[][] TempArr;
		TempArr = new byte[1][];
		TempArr[0] = FSpool;
        SBUtils.setLength(TempArr, OldLen + Size);
		FSpool = TempArr[0];
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
    }

    /**
     * Encrypts the whole collected spool as one integer M and produces the pair A, B1. The pair is
     * encoded in the same way as a signature and written to the base output. Unlike signFinal,
     * there is no finished flag and no copy into a caller buffer.
     */
    public void encryptFinal() throws EElPublicKeyAsyncCalculatorError
    {
        TLInt M;
        TLInt P;
        TLInt G;
        TLInt Y;
        TLInt A;
        TLInt B1;
        byte[] TmpA;
        byte[] TmpB;
        byte[] OutBuf;
        byte[] PV;
        byte[] GV;
        byte[] YV;
        TElBuiltInElgamalCryptoKey CryptoKey;
        Object[] TempObj;

		TmpA = new byte[0];
		TmpB = new byte[0];
		OutBuf = new byte[0];
		PV = new byte[0];
		GV = new byte[0];
		YV = new byte[0];
        try
        {
			TLInt[] TempArr36;
			TempArr36 = new TLInt[1];
            SBMath.lCreate(TempArr36);
            M = TempArr36[0];
			TLInt[] TempArr37;
			TempArr37 = new TLInt[1];
            SBMath.lCreate(TempArr37);
            P = TempArr37[0];
			TLInt[] TempArr38;
			TempArr38 = new TLInt[1];
            SBMath.lCreate(TempArr38);
            G = TempArr38[0];
			TLInt[] TempArr39;
			TempArr39 = new TLInt[1];
            SBMath.lCreate(TempArr39);
            Y = TempArr39[0];
			TLInt[] TempArr40;
			TempArr40 = new TLInt[1];
            SBMath.lCreate(TempArr40);
            A = TempArr40[0];
			TLInt[] TempArr41;
			TempArr41 = new TLInt[1];
            SBMath.lCreate(TempArr41);
            B1 = TempArr41[0];
            try
            {
                // Same branch rule as signing: local arithmetic unless the key is a
                // TElBuiltInElgamalCryptoKey with a token.
                if (!(getKeyMaterial() instanceof TElBuiltInElgamalCryptoKey) || ((TElBuiltInElgamalCryptoKey)(getKeyMaterial())).FToken == null)
                {
                    PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
                    GV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
                    YV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());

					TLInt[] TempArr42;
					TempArr42 = new TLInt[1];
					TempArr42[0] = M;
					// The entire spool becomes the message integer M.
					SBUtils.pointerToLInt(TempArr42, FSpool);
					M = TempArr42[0];
					TLInt[] TempArr43;
					TempArr43 = new TLInt[1];
					TempArr43[0] = P;
					SBUtils.pointerToLInt(TempArr43, PV);
					P = TempArr43[0];
					TLInt[] TempArr44;
					TempArr44 = new TLInt[1];
					TempArr44[0] = G;
					SBUtils.pointerToLInt(TempArr44, GV);
					G = TempArr44[0];
					TLInt[] TempArr45;
					TempArr45 = new TLInt[1];
					TempArr45[0] = Y;
					SBUtils.pointerToLInt(TempArr45, YV);
					Y = TempArr45[0];
                    // Fills A and B1 from M and the public values P, G and Y.
                    SBElgamal.encrypt(M, P, G, Y, A, B1);
                }
                else
                {
                    try
                    {
						TLInt[] TempArr46;
						TempArr46 = new TLInt[1];
						TempArr46[0] = M;
						SBUtils.pointerToLInt(TempArr46, FSpool);
						M = TempArr46[0];

                        // The token path uses only M from this side; the calculator completes the
                        // encryption bound to the token and fills A and B1.
                        SBPKIAsync.getGlobalAsyncCalculator().endElgamalEncryption(((TElBuiltInElgamalCryptoKey)(getKeyMaterial())).FToken, M, A, B1);
                    }
                    finally
                    {
                        // Frees an owned token even when endElgamalEncryption throws, matching the
                        // release step in signFinal.
                        CryptoKey = ((TElBuiltInElgamalCryptoKey)(getKeyMaterial()));
                        if (CryptoKey.FReleaseToken)
                        {
							TempObj = new Object[1];
							TempObj[0] = CryptoKey.FToken;
                            SBUtils.freeAndNil(TempObj);
							CryptoKey.FToken = ((TElPublicKeyComputationToken)(TempObj[0]));
                        }
                    }
                }

				// A and B1 get four bytes per unit of their TLInt Length, as R and S do when
				// signing.
				byte[][] TempArr47;
				TempArr47 = new byte[1][];
				TempArr47[0] = TmpA;
                SBUtils.setLength(TempArr47, A.Length<<2);
				TmpA = TempArr47[0];
				byte[][] TempArr48;
				TempArr48 = new byte[1][];
				TempArr48[0] = TmpB;
                SBUtils.setLength(TempArr48, B1.Length<<2);
				TmpB = TempArr48[0];

				byte[][] TempArr49;
				TempArr49 = new byte[1][];
				TempArr49[0] = TmpA;
                SBUtils.lIntToPointer(A, TempArr49);
				TmpA = TempArr49[0];
				byte[][] TempArr50;
				TempArr50 = new byte[1][];
				TempArr50[0] = TmpB;
                SBUtils.lIntToPointer(B1, TempArr50);
				TmpB = TempArr50[0];

                int OutSize = 0;
				byte[][] TempArr51;
				TempArr51 = new byte[1][];
				TempArr51[0] = OutBuf;
				int[] TempArr52;
				TempArr52 = new int[1];
				TempArr52[0] = OutSize;
                // First encodeResult call with an empty buffer and size 0 to learn the encoded
                // size, followed by allocation and a second call that fills OutBuf.
                SBElgamal.encodeResult(TmpA, TmpB, TempArr51, TempArr52);
				OutBuf = TempArr51[0];
				OutSize = TempArr52[0];
				byte[][] TempArr53;
				TempArr53 = new byte[1][];
				TempArr53[0] = OutBuf;
                SBUtils.setLength(TempArr53, OutSize);
				OutBuf = TempArr53[0];
				byte[][] TempArr54;
				TempArr54 = new byte[1][];
				TempArr54[0] = OutBuf;
				int[] TempArr55;
				TempArr55 = new int[1];
				TempArr55[0] = OutSize;
                SBElgamal.encodeResult(TmpA, TmpB, TempArr54, TempArr55);
				OutBuf = TempArr54[0];
				OutSize = TempArr55[0];

                // The encoded ciphertext pair is the only output of the operation.
                writeToOutput(OutBuf, 0, OutSize);
            }
            finally
            {
				// Destroys all six integers even if key lookup, encryption or encoding throws.
				TLInt[] TempArr56;
				TempArr56 = new TLInt[1];
				TempArr56[0] = M;
                SBMath.lDestroy(TempArr56);
				M = TempArr56[0];
				TLInt[] TempArr57;
				TempArr57 = new TLInt[1];
				TempArr57[0] = P;
                SBMath.lDestroy(TempArr57);
				P = TempArr57[0];
				TLInt[] TempArr58;
				TempArr58 = new TLInt[1];
				TempArr58[0] = G;
                SBMath.lDestroy(TempArr58);
				G = TempArr58[0];
				TLInt[] TempArr59;
				TempArr59 = new TLInt[1];
				TempArr59[0] = Y;
                SBMath.lDestroy(TempArr59);
				Y = TempArr59[0];
				TLInt[] TempArr60;
				TempArr60 = new TLInt[1];
				TempArr60[0] = A;
                SBMath.lDestroy(TempArr60);
				A = TempArr60[0];
				TLInt[] TempArr61;
				TempArr61 = new TLInt[1];
				TempArr61[0] = B1;
                SBMath.lDestroy(TempArr61);
				B1 = TempArr61[0];
            }
        }
        finally
        {
			// Outer cleanup: the three work buffers and the key property copies are released on
			// every exit path.
			byte[][] TempArr62;
			TempArr62 = new byte[1][];
			TempArr62[0] = TmpA;
            SBUtils.releaseArray(TempArr62);
			TmpA = TempArr62[0];
			byte[][] TempArr63;
			TempArr63 = new byte[1][];
			TempArr63[0] = TmpB;
            SBUtils.releaseArray(TempArr63);
			TmpB = TempArr63[0];
			byte[][] TempArr64;
			TempArr64 = new byte[1][];
			TempArr64[0] = OutBuf;
            SBUtils.releaseArray(TempArr64);
			OutBuf = TempArr64[0];
			byte[][] TempArr65;
			TempArr65 = new byte[1][];
			TempArr65[0] = PV;
            SBUtils.releaseArray(TempArr65);
			PV = TempArr65[0];
			byte[][] TempArr66;
			TempArr66 = new byte[1][];
			TempArr66[0] = GV;
            SBUtils.releaseArray(TempArr66);
			GV = TempArr66[0];
			byte[][] TempArr67;
			TempArr67 = new byte[1][];
			TempArr67[0] = YV;
            SBUtils.releaseArray(TempArr67);
			YV = TempArr67[0];
        }
    }

    /**
     * Decryption needs secret key material and starts from an empty spool.
     */
    public void decryptInit() throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        // A key present but not secret is refused with the same message as a missing one.
        if (!FKeyMaterial.getIsSecret())
            throw new EElBuiltInCryptoProviderError("Bad key material");
		byte[][] TempArr68;
		TempArr68 = new byte[1][];
		TempArr68[0] = FSpool;
        SBUtils.setLength(TempArr68, 0);
		FSpool = TempArr68[0];
    }

    /**
     * Collects the encoded ciphertext; decryptFinal decodes the spool as a whole, so chunk
     * boundaries do not matter.
     */
    public void decryptUpdate(byte[] Buffer, int Index, int Size)
    {
        int OldLen;
        if (FSpool != null)
            OldLen = FSpool.length;
        else
            OldLen = 0;
		byte[][] TempArr;
		TempArr = new byte[1][];
		TempArr[0] = FSpool;
        SBUtils.setLength(TempArr, OldLen + Size);
		FSpool = TempArr[0];
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
    }

    /**
     * Decodes the collected spool into the pair A, B1, decrypts it with P, G and the secret X, and
     * writes the resulting integer's bytes to the base output. No token path exists here; the
     * key's properties are always read directly.
     */
    public void decryptFinal()
    {
        byte[] TmpA;
        byte[] TmpB;
        byte[] OutBuf;
        byte[] PV;
        byte[] GV;
        byte[] XV;
        TLInt M;
        TLInt P;
        TLInt G;
        TLInt X;
        TLInt A;
        TLInt B1;

		TmpA = new byte[0];
		TmpB = new byte[0];
		OutBuf = new byte[0];
		PV = new byte[0];
		GV = new byte[0];
		XV = new byte[0];
        try
        {
			TLInt[] TempArr69;
			TempArr69 = new TLInt[1];
            SBMath.lCreate(TempArr69);
            M = TempArr69[0];
			TLInt[] TempArr70;
			TempArr70 = new TLInt[1];
            SBMath.lCreate(TempArr70);
            P = TempArr70[0];
			TLInt[] TempArr71;
			TempArr71 = new TLInt[1];
            SBMath.lCreate(TempArr71);
            G = TempArr71[0];
			TLInt[] TempArr72;
			TempArr72 = new TLInt[1];
            SBMath.lCreate(TempArr72);
            X = TempArr72[0];
			TLInt[] TempArr73;
			TempArr73 = new TLInt[1];
            SBMath.lCreate(TempArr73);
            A = TempArr73[0];
			TLInt[] TempArr74;
			TempArr74 = new TLInt[1];
            SBMath.lCreate(TempArr74);
            B1 = TempArr74[0];

            try
            {
                // Reads P, G and the secret value X; the public value Y plays no part in
                // decryption.
                PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
                GV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
                XV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), SBUtils.emptyArray());

				TLInt[] TempArr75;
				TempArr75 = new TLInt[1];
				TempArr75[0] = M;
				// M gets the spool bytes here; decrypt later receives M as its last argument.
				SBUtils.pointerToLInt(TempArr75, FSpool);
				M = TempArr75[0];
				TLInt[] TempArr76;
				TempArr76 = new TLInt[1];
				TempArr76[0] = P;
				SBUtils.pointerToLInt(TempArr76, PV);
				P = TempArr76[0];
				TLInt[] TempArr77;
				TempArr77 = new TLInt[1];
				TempArr77[0] = G;
				SBUtils.pointerToLInt(TempArr77, GV);
				G = TempArr77[0];
				TLInt[] TempArr78;
				TempArr78 = new TLInt[1];
				TempArr78[0] = X;
				SBUtils.pointerToLInt(TempArr78, XV);
				X = TempArr78[0];

                // Two-pass decoding: the first decodeResult call runs with empty TmpA and TmpB and
                // sizes 0 to obtain ASize and BSize, and the buffers are sized from those before
                // the second call.
                int ASize = 0;
                int BSize = 0;
				byte[][] TempArr79;
				TempArr79 = new byte[1][];
				TempArr79[0] = TmpA;
				int[] TempArr80;
				TempArr80 = new int[1];
				TempArr80[0] = ASize;
				byte[][] TempArr81;
				TempArr81 = new byte[1][];
				TempArr81[0] = TmpB;
				int[] TempArr82;
				TempArr82 = new int[1];
				TempArr82[0] = BSize;
                // The boolean result of decodeResult is not checked here, unlike verifyFinal.
                SBElgamal.decodeResult(FSpool, TempArr79, TempArr80, TempArr81, TempArr82);
				TmpA = TempArr79[0];
				ASize = TempArr80[0];
				TmpB = TempArr81[0];
				BSize = TempArr82[0];

				byte[][] TempArr83;
				TempArr83 = new byte[1][];
				TempArr83[0] = TmpA;
                // Sizes the two component buffers from the lengths the first decode reported.
                SBUtils.setLength(TempArr83, ASize);
				TmpA = TempArr83[0];
				byte[][] TempArr84;
				TempArr84 = new byte[1][];
				TempArr84[0] = TmpB;
                SBUtils.setLength(TempArr84, BSize);
				TmpB = TempArr84[0];
				int[] TempArr85;
				TempArr85 = new int[1];
				TempArr85[0] = ASize;
				int[] TempArr86;
				TempArr86 = new int[1];
				TempArr86[0] = BSize;
				byte[][] TempArr87;
				TempArr87 = new byte[1][];
				TempArr87[0] = TmpA;
				byte[][] TempArr88;
				TempArr88 = new byte[1][];
				TempArr88[0] = TmpB;
                // Second decode fills TmpA and TmpB and refreshes ASize and BSize to the lengths
                // written.
                SBElgamal.decodeResult(FSpool, TempArr87, TempArr85, TempArr88, TempArr86);
				TmpA = TempArr87[0];
				ASize = TempArr85[0];
				TmpB = TempArr88[0];
				BSize = TempArr86[0];

				TLInt[] TempArr89;
				TempArr89 = new TLInt[1];
				TempArr89[0] = A;
				// Only the first ASize bytes of TmpA are converted, and likewise BSize bytes of
				// TmpB for B1.
				SBUtils.pointerToLInt(TempArr89, TmpA, ASize);
				A = TempArr89[0];
				TLInt[] TempArr90;
				TempArr90 = new TLInt[1];
				TempArr90[0] = B1;
				SBUtils.pointerToLInt(TempArr90, TmpB, BSize);
				B1 = TempArr90[0];
                // Recovers the message integer M from A, B1 and the key values P, G and X.
                SBElgamal.decrypt(P, G, X, A, B1, M);
                // The output buffer starts at four bytes per unit of M.Length, for example 128
                // bytes for Length 32.
                int OutSize = M.Length<<2;

				byte[][] TempArr91;
				TempArr91 = new byte[1][];
				TempArr91[0] = OutBuf;
                SBUtils.setLength(TempArr91, OutSize);
				OutBuf = TempArr91[0];
				byte[][] TempArr92;
				TempArr92 = new byte[1][];
				TempArr92[0] = OutBuf;
				int[] TempArr93;
				TempArr93 = new int[1];
				TempArr93[0] = OutSize;
                // lIntToPointer takes OutSize as a capacity and hands back a size, and only that
                // many bytes are written out.
                SBUtils.lIntToPointer(M, TempArr92, TempArr93);
				OutBuf = TempArr92[0];
				OutSize = TempArr93[0];

                // The recovered message goes to the base output; nothing else is returned.
                writeToOutput(OutBuf, 0, OutSize);
            }
            finally
            {
				TLInt[] TempArr94;
				TempArr94 = new TLInt[1];
				TempArr94[0] = M;
                SBMath.lDestroy(TempArr94);
				M = TempArr94[0];
				TLInt[] TempArr95;
				TempArr95 = new TLInt[1];
				TempArr95[0] = P;
                SBMath.lDestroy(TempArr95);
				P = TempArr95[0];
				TLInt[] TempArr96;
				TempArr96 = new TLInt[1];
				TempArr96[0] = G;
                SBMath.lDestroy(TempArr96);
				G = TempArr96[0];
				TLInt[] TempArr97;
				TempArr97 = new TLInt[1];
				TempArr97[0] = X;
                SBMath.lDestroy(TempArr97);
				X = TempArr97[0];
				TLInt[] TempArr98;
				TempArr98 = new TLInt[1];
				TempArr98[0] = A;
                SBMath.lDestroy(TempArr98);
				A = TempArr98[0];
				TLInt[] TempArr99;
				TempArr99 = new TLInt[1];
				TempArr99[0] = B1;
                SBMath.lDestroy(TempArr99);
				B1 = TempArr99[0];
            }
        }
        finally
        {
			byte[][] TempArr100;
			TempArr100 = new byte[1][];
			TempArr100[0] = TmpA;
            SBUtils.releaseArray(TempArr100);
			TmpA = TempArr100[0];
			byte[][] TempArr101;
			TempArr101 = new byte[1][];
			TempArr101[0] = TmpB;
            SBUtils.releaseArray(TempArr101);
			TmpB = TempArr101[0];
			byte[][] TempArr102;
			TempArr102 = new byte[1][];
			TempArr102[0] = OutBuf;
            SBUtils.releaseArray(TempArr102);
			OutBuf = TempArr102[0];
			byte[][] TempArr103;
			TempArr103 = new byte[1][];
			TempArr103[0] = PV;
            SBUtils.releaseArray(TempArr103);
			PV = TempArr103[0];
			byte[][] TempArr104;
			TempArr104 = new byte[1][];
			TempArr104[0] = GV;
            SBUtils.releaseArray(TempArr104);
			GV = TempArr104[0];
			byte[][] TempArr105;
			TempArr105 = new byte[1][];
			TempArr105[0] = XV;
            SBUtils.releaseArray(TempArr105);
			XV = TempArr105[0];
        }
    }

    /**
     * Verification needs a public key. The Detached flag is unused, and the signature must be
     * given at init, since verifyFinal reads only the copy kept here.
     */
    public void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElBuiltInCryptoProviderError
    {
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");

        // A key present but not public is refused with the same message as a missing one.
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError("Bad key material");
		byte[][] TempArr106;
		TempArr106 = new byte[1][];
		TempArr106[0] = FSpool;
        SBUtils.setLength(TempArr106, 0);
		FSpool = TempArr106[0];
		byte[][] TempArr107;
		TempArr107 = new byte[1][];
		TempArr107[0] = FSignature;
        // FSignature is resized to exactly SigSize and receives SigSize bytes from Index, so the
        // caller's array may change afterwards without affecting verification.
        SBUtils.setLength(TempArr107, SigSize);
		FSignature = TempArr107[0];
        SBUtils.sbMove(Signature, Index, FSignature, 0, SigSize);
        // As in signInit, the hash object exists only when input is to be hashed here, using the
        // current FHashAlgorithm.
        if (!FInputIsHash)
            FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, null, null);

    }

    /**
     * Mirrors signUpdate: the data goes into the hash object, or is appended to FSpool when
     * FInputIsHash says the input is already a hash.
     */
    public void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError
    {
        if (!FInputIsHash)
            FHashFunction.update(Buffer, Index, Size);
        else
        {
            int OldLen;
            if (FSpool != null)
                OldLen = FSpool.length;
            else
                OldLen = 0;
			byte[][] TempArr;
			TempArr = new byte[1][];
			TempArr[0] = FSpool;
            SBUtils.setLength(TempArr, OldLen + Size);
			FSpool = TempArr[0];
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    /**
     * Returns 0 when the signature matches and 1 when decoding fails or the check fails. The hash
     * comes from the hash object or from FSpool, and the public values P, G and Y come from the
     * key. Unlike signing, there is no token path.
     */
    public int verifyFinal() throws EElHashFunctionUnsupportedError
    {
        int result = 0;
        TLInt M;
        TLInt P;
        TLInt G;
        TLInt Y;
        TLInt A;
        TLInt B1;
        byte[] Hash;
        byte[] TmpA;
        byte[] TmpB;
        byte[] PV;
        byte[] GV;
        byte[] YV;
        Object[] TempObj;

		Hash = new byte[0];
		TmpA = new byte[0];
		TmpB = new byte[0];
		PV = new byte[0];
		GV = new byte[0];
		YV = new byte[0];
        try
        {
            // The hash object is finished and freed in the same step, so a second verifyFinal
            // without a new verifyInit has no hash object.
            if (!FInputIsHash)
            {
                Hash = FHashFunction.finish();
				TempObj = new Object[1];
				TempObj[0] = FHashFunction;
                SBUtils.freeAndNil(TempObj);
				FHashFunction = ((TElBuiltInHashFunction)(TempObj[0]));
            }
            else
            {
				// With FInputIsHash set, the collected bytes are used unchanged as the hash; a
				// null spool gives an empty hash.
				byte[][] TempArr128;
				TempArr128 = new byte[1][];
				TempArr128[0] = Hash;
                SBUtils.setLength(TempArr128, (FSpool != null ? FSpool.length : 0));
				Hash = TempArr128[0];

                SBUtils.sbMove(FSpool, 0, Hash, 0, (FSpool != null ? FSpool.length : 0));
            }

			TLInt[] TempArr129;
			TempArr129 = new TLInt[1];
            SBMath.lCreate(TempArr129);
            M = TempArr129[0];
			TLInt[] TempArr130;
			TempArr130 = new TLInt[1];
            SBMath.lCreate(TempArr130);
            P = TempArr130[0];
			TLInt[] TempArr131;
			TempArr131 = new TLInt[1];
            SBMath.lCreate(TempArr131);
            G = TempArr131[0];
			TLInt[] TempArr132;
			TempArr132 = new TLInt[1];
            SBMath.lCreate(TempArr132);
            Y = TempArr132[0];
			TLInt[] TempArr133;
			TempArr133 = new TLInt[1];
            SBMath.lCreate(TempArr133);
            A = TempArr133[0];
			TLInt[] TempArr134;
			TempArr134 = new TLInt[1];
            SBMath.lCreate(TempArr134);
            B1 = TempArr134[0];

            try
            {
                // Reads the public values P, G and Y from the key; an absent property yields an
                // empty array.
                PV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), SBUtils.emptyArray());
                GV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), SBUtils.emptyArray());
                YV = getKeyMaterial().getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), SBUtils.emptyArray());
				TLInt[] TempArr135;
				TempArr135 = new TLInt[1];
				TempArr135[0] = M;
				SBUtils.pointerToLInt(TempArr135, FSpool);
				M = TempArr135[0];
				TLInt[] TempArr136;
				TempArr136 = new TLInt[1];
				TempArr136[0] = P;
				SBUtils.pointerToLInt(TempArr136, PV);
				P = TempArr136[0];
				TLInt[] TempArr137;
				TempArr137 = new TLInt[1];
				TempArr137[0] = G;
				SBUtils.pointerToLInt(TempArr137, GV);
				G = TempArr137[0];
				TLInt[] TempArr138;
				TempArr138 = new TLInt[1];
				TempArr138[0] = Y;
				SBUtils.pointerToLInt(TempArr138, YV);
				Y = TempArr138[0];

                boolean DecodeOK;
                int ASize = 0;
                int BSize = 0;
				byte[][] TempArr139;
				TempArr139 = new byte[1][];
				TempArr139[0] = TmpA;
				int[] TempArr140;
				TempArr140 = new int[1];
				TempArr140[0] = ASize;
				byte[][] TempArr141;
				TempArr141 = new byte[1][];
				TempArr141[0] = TmpB;
				int[] TempArr142;
				TempArr142 = new int[1];
				TempArr142[0] = BSize;
                // First decode of FSignature with empty buffers only learns ASize and BSize; its
                // boolean result is ignored.
                SBElgamal.decodeResult(FSignature, TempArr139, TempArr140, TempArr141, TempArr142);
				TmpA = TempArr139[0];
				ASize = TempArr140[0];
				TmpB = TempArr141[0];
				BSize = TempArr142[0];

				byte[][] TempArr143;
				TempArr143 = new byte[1][];
				TempArr143[0] = TmpA;
                SBUtils.setLength(TempArr143, ASize);
				TmpA = TempArr143[0];
				byte[][] TempArr144;
				TempArr144 = new byte[1][];
				TempArr144[0] = TmpB;
                SBUtils.setLength(TempArr144, BSize);
				TmpB = TempArr144[0];
				int[] TempArr145;
				TempArr145 = new int[1];
				TempArr145[0] = ASize;
				int[] TempArr146;
				TempArr146 = new int[1];
				TempArr146[0] = BSize;
				byte[][] TempArr147;
				TempArr147 = new byte[1][];
				TempArr147[0] = TmpA;
				byte[][] TempArr148;
				TempArr148 = new byte[1][];
				TempArr148[0] = TmpB;
                // Only the second decode's result decides whether the signature was well formed.
                DecodeOK = SBElgamal.decodeResult(FSignature, TempArr147, TempArr145, TempArr148, TempArr146);
				TmpA = TempArr147[0];
				ASize = TempArr145[0];
				TmpB = TempArr148[0];
				BSize = TempArr146[0];

                // A malformed signature gives result 1 without any arithmetic, the same value as a
                // failed check.
                if (!DecodeOK)
                    result = 1;
                else
                {
					TLInt[] TempArr149;
					TempArr149 = new TLInt[1];
					TempArr149[0] = A;
					// Converts the decoded components into A and B1 using their decoded lengths.
					SBUtils.pointerToLInt(TempArr149, TmpA, ASize);
					A = TempArr149[0];
					TLInt[] TempArr150;
					TempArr150 = new TLInt[1];
					TempArr150[0] = B1;
					SBUtils.pointerToLInt(TempArr150, TmpB, BSize);
					B1 = TempArr150[0];

					TLInt[] TempArr151;
					TempArr151 = new TLInt[1];
					TempArr151[0] = M;
					// M is reloaded from the hash here, so the hash is the value checked against
					// the signature, not the earlier spool contents.
					SBUtils.pointerToLInt(TempArr151, Hash);
					M = TempArr151[0];
                    // Maps the boolean from SBElgamal.verify onto the 0 or 1 result code.
                    if (!SBElgamal.verify(M, P, G, Y, A, B1))
                        result = 1;
                    else
                        result = 0;
                }
            }
            finally
            {
				TLInt[] TempArr152;
				TempArr152 = new TLInt[1];
				TempArr152[0] = M;
                SBMath.lDestroy(TempArr152);
				M = TempArr152[0];
				TLInt[] TempArr153;
				TempArr153 = new TLInt[1];
				TempArr153[0] = P;
                SBMath.lDestroy(TempArr153);
				P = TempArr153[0];
				TLInt[] TempArr154;
				TempArr154 = new TLInt[1];
				TempArr154[0] = G;
                SBMath.lDestroy(TempArr154);
				G = TempArr154[0];
				TLInt[] TempArr155;
				TempArr155 = new TLInt[1];
				TempArr155[0] = Y;
                SBMath.lDestroy(TempArr155);
				Y = TempArr155[0];
				TLInt[] TempArr156;
				TempArr156 = new TLInt[1];
				TempArr156[0] = A;
                SBMath.lDestroy(TempArr156);
				A = TempArr156[0];
				TLInt[] TempArr157;
				TempArr157 = new TLInt[1];
				TempArr157[0] = B1;
                SBMath.lDestroy(TempArr157);
				B1 = TempArr157[0];
            }
        }
        finally
        {
			byte[][] TempArr158;
			TempArr158 = new byte[1][];
			TempArr158[0] = TmpA;
            SBUtils.releaseArray(TempArr158);
			TmpA = TempArr158[0];
			byte[][] TempArr159;
			TempArr159 = new byte[1][];
			TempArr159[0] = TmpB;
            SBUtils.releaseArray(TempArr159);
			TmpB = TempArr159[0];
			byte[][] TempArr160;
			TempArr160 = new byte[1][];
			TempArr160[0] = Hash;
            SBUtils.releaseArray(TempArr160);
			Hash = TempArr160[0];
			byte[][] TempArr161;
			TempArr161 = new byte[1][];
			TempArr161[0] = PV;
            SBUtils.releaseArray(TempArr161);
			PV = TempArr161[0];
			byte[][] TempArr162;
			TempArr162 = new byte[1][];
			TempArr162[0] = GV;
            SBUtils.releaseArray(TempArr162);
			GV = TempArr162[0];
			byte[][] TempArr163;
			TempArr163 = new byte[1][];
			TempArr163[0] = YV;
            SBUtils.releaseArray(TempArr163);
			YV = TempArr163[0];
        }

        return result;
    }

    /**
     * Estimates the output size from the key's bit length alone; InBuffer and InIndex are not
     * read, and InSize matters only for ordinal 0.
     */
    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError
    {
        long result = 0;
        int PLen;

        // Checks the same algorithm id that setKeyMaterial enforces, so a key set by any other
        // route is caught here as well.
        if (getKeyMaterial().getAlgorithm() != 29699)
            throw new EElBuiltInCryptoProviderError("Bad key material");
        // Key length in whole bytes, for example 1024 bits gives PLen 128, and 1020 bits also
        // gives 127 after truncation.
        PLen = (getKeyMaterial().getBits()>>>3);

        // Branches on the operation's ordinal. Ordinals 0 and 3 give twice PLen plus 16, ordinal 1
        // gives PLen, ordinal 4 gives 0, and any other ordinal leaves result at 0.
        switch (Operation.fpcOrdinal())
        {
            case 0 : 
            {
                // Rejects input longer than PLen bytes; for a 1024-bit key, InSize 129 fails and
                // InSize 128 passes.
                if (PLen < InSize)
                    throw new EElBuiltInCryptoProviderError("Input too long");
                // For PLen 128 this gives 2 * 128 + 16 = 272 bytes, room for two components of
                // about key size plus encoding overhead.
                result = ((long)((PLen<<1) + 16));
                break;
            }
                
            case 3 : 
            {
                // Same bound as ordinal 0, but without the input length check.
                result = ((long)((PLen<<1) + 16));
                break;
            }
                
            case 1 : 
            {
                // Output bound of one key length; for a 1024-bit key this is 128 bytes.
                result = PLen;
                break;
            }
                
            case 4 : 
            {
                result = 0;
                break;
            }
        }

        return result;
    }

    // the create overloads dispatch to create__fpcvirtualclassmethod__ of the given class
    public static TElBuiltInElgamalPublicKeyCrypto create(java.lang.Class<?> __fpcvirtualclassparam)
    {
        // pv starts empty and receives, through fpcDeepCopy, the wrapper built on the next line.
        __fpc_virtualclassmethod_pv_t682 pv = new __fpc_virtualclassmethod_pv_t682();
        // Binds the wrapper to the method named create__fpcvirtualclassmethod__ on the class
        // passed in, choosing the overload by its parameter list, here just Class.
        new __fpc_virtualclassmethod_pv_t682(__fpcvirtualclassparam, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class}).fpcDeepCopy(pv);
        // Runs the bound method and returns the instance it creates, already cast to this type by
        // the wrapper.
        return pv.invoke();

    }

    public static TElBuiltInElgamalPublicKeyCrypto create(java.lang.Class<?> __fpcvirtualclassparam, int Alg)
    {
        __fpc_virtualclassmethod_pv_t672 pv = new __fpc_virtualclassmethod_pv_t672();
        // The parameter list Class and int selects the overload that takes an algorithm id, whose
        // constructor can reject the id.
        new __fpc_virtualclassmethod_pv_t672(__fpcvirtualclassparam, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, int.class}).fpcDeepCopy(pv);
        return pv.invoke(Alg);

    }

    public static TElBuiltInElgamalPublicKeyCrypto create(java.lang.Class<?> __fpcvirtualclassparam, byte[] OID) throws ClassNotFoundException
    {
        __fpc_virtualclassmethod_pv_t662 pv = new __fpc_virtualclassmethod_pv_t662();
        // Class.forName("[B") is the JVM name of byte[], used to select the OID overload; this
        // lookup is why the method declares ClassNotFoundException.
        new __fpc_virtualclassmethod_pv_t662(__fpcvirtualclassparam, "create__fpcvirtualclassmethod__", new java.lang.Class[]{java.lang.Class.class, java.lang.Class.forName("[B")}).fpcDeepCopy(pv);
        return pv.invoke(OID);

    }

    /**
     * The per-class factory behind create(Class); it uses the default constructor, so no algorithm
     * check takes place.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam)
    {
        TElBuiltInElgamalPublicKeyCrypto result;
        result = new TElBuiltInElgamalPublicKeyCrypto();
        return result;

    }

    /**
     * The per-class factory for an integer id; an unsupported id ends in the constructor's
     * EElBuiltInCryptoProviderError.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam, int Alg) throws EElBuiltInCryptoProviderError
    {
        TElBuiltInElgamalPublicKeyCrypto result;
        result = new TElBuiltInElgamalPublicKeyCrypto(Alg);
        return result;

    }

    /**
     * The per-class factory for an OID; the constructor checks it through isAlgorithmSupported,
     * which for this class's own OID method always gives false.
     */
    public static TElBuiltInElgamalPublicKeyCrypto create__fpcvirtualclassmethod__(java.lang.Class<?> __fpcvirtualclassparam, byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
    {
        TElBuiltInElgamalPublicKeyCrypto result;
        result = new TElBuiltInElgamalPublicKeyCrypto(OID);
        return result;

    }

    /**
     * Empty body, run once from the static initializer below when the class loads.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    /**
     * This and the next three static helpers only forward to the base class's static versions with
     * the class argument unchanged.
     */
    protected static String getDescription(java.lang.Class<?> __fpcvirtualclassparam)
    {
        return TElBuiltInPublicKeyCrypto.getDescription(__fpcvirtualclassparam);
    }

    protected static String getName(java.lang.Class<?> __fpcvirtualclassparam)
    {
        return TElBuiltInPublicKeyCrypto.getName(__fpcvirtualclassparam);
    }

    protected static boolean isAlgorithmSupported(java.lang.Class<?> __fpcvirtualclassparam, int Alg)
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassparam, Alg);
    }

    protected static boolean isAlgorithmSupported(java.lang.Class<?> __fpcvirtualclassparam, byte[] OID) throws ClassNotFoundException
    {
        return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(__fpcvirtualclassparam, OID);
    }

    /**
     * Callable wrapper for the OID factory: invoke packs the OID into an argument array and casts
     * the returned object.
     */
    private static final class __fpc_virtualclassmethod_pv_t662 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t662()
        {
        }
        public __fpc_virtualclassmethod_pv_t662(Object data, String methodName, java.lang.Class[] parameterTypes)
        {
            super(data, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t662(TMethod meth)
        {
            super(meth);
        }

        /**
         * invokeObjectFunc receives the arguments as an Object array, and its result is cast back
         * to this crypto class.
         */
        public final TElBuiltInElgamalPublicKeyCrypto invoke(byte[] OID)
        {
          TElBuiltInElgamalPublicKeyCrypto result;
          result = (TElBuiltInElgamalPublicKeyCrypto)invokeObjectFunc(new Object[]{OID});
          return result;
        }

    }

    /**
     * Callable wrapper for the integer factory; the int is boxed into the argument array.
     */
    private static final class __fpc_virtualclassmethod_pv_t672 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t672()
        {
        }
        public __fpc_virtualclassmethod_pv_t672(Object data, String methodName, java.lang.Class[] parameterTypes)
        {
            super(data, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t672(TMethod meth)
        {
            super(meth);
        }

        public final TElBuiltInElgamalPublicKeyCrypto invoke(int Alg)
        {
          TElBuiltInElgamalPublicKeyCrypto result;
          result = (TElBuiltInElgamalPublicKeyCrypto)invokeObjectFunc(new Object[]{Alg});
          return result;
        }

    }

    /**
     * Callable wrapper for the factory that takes only the class, invoked with an empty argument
     * array.
     */
    private static final class __fpc_virtualclassmethod_pv_t682 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t682()
        {
        }
        public __fpc_virtualclassmethod_pv_t682(Object data, String methodName, java.lang.Class[] parameterTypes)
        {
            super(data, methodName, parameterTypes);
        }

        public __fpc_virtualclassmethod_pv_t682(TMethod meth)
        {
            super(meth);
        }

        public final TElBuiltInElgamalPublicKeyCrypto invoke()
        {
          TElBuiltInElgamalPublicKeyCrypto result;
          result = (TElBuiltInElgamalPublicKeyCrypto)invokeObjectFunc(new Object[]{});
          return result;
        }

    }

}
