/*
 * Keeps an RSA key as the byte arrays M, E and optionally D, together with an encoded secret blob
 * and a public blob built from M and E, and implements the provider's key operations on them.
 * generate, importPublic, importSecret and setKeyProp fill these fields, mostly through SBRSA
 * calls made twice: once to learn the output sizes and once into buffers resized to fit. Whenever
 * M or E change, the public blob is rebuilt and the anti-timing parameters are re-initialized from
 * them. reset restores every field and padding property to its default, and generate and both
 * imports call it first.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInRSACryptoKey extends TElBuiltInCryptoKey {

    /**
     * Initialized from FM and FE, so it must be re-initialized after any change to either; the
     * constructor creates it before calling reset, because reset calls its reset.
     */
    protected TElRSAAntiTimingParams FAntiTimingParams;
    /**
     * Encoded secret key as produced by generate or given to importSecret; exportSecret returns it
     * and getIsValid checks it.
     */
    byte[] FKeyBlob;

    /**
     * Encoded public key built from FM and FE by recalculatePublicKeyBlob, or the raw input bytes
     * after importPublic.
     */
    byte[] FPublicKeyBlob;

    /**
     * Values exposed as the RSA_M, RSA_E and RSA_D key properties; FD is empty for a public-only
     * key.
     */
    byte[] FM;
    byte[] FE;
    byte[] FD;

    String FPassphrase;
    boolean FPEMEncode;

    /**
     * Padding-related properties read and written through getKeyProp/setKeyProp and restored to
     * fixed defaults by reset.
     */
    byte[] FStrLabel;
    int FSaltSize;

    int FHashAlgorithm;
    int FMGFAlgorithm;

    int FTrailerField;

    /**
     * Chosen through the KEYFORMAT property; an unrecognized value given to setKeyProp falls back
     * to rsaPKCS1.
     */
    TSBBuiltInRSACryptoKeyFormat FKeyFormat;

    /**
     * Set by generate, the imports and setKeyProp; getIsPublic and getIsSecret report them
     * directly.
     */
    boolean FPublicKey;
    boolean FSecretKey;

    /**
     * Selects the raw form when the public blob is encoded and is passed to decodePublicKey on
     * import; only the constructor and setKeyProp change it, and reset does not.
     */
    boolean FRawPublicKey;

    /**
     * Call this after FM and FE hold their final values, because the parameters are derived from
     * them.
     */
    protected final void initAntiTimingParams() {
        FAntiTimingParams.init(FM, FE);
    }

    @Override
    public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
            throws EElCryptoProviderError {
        TSBProgressFunc ProgressFunc = new TSBProgressFunc();
        func.fpcDeepCopy(ProgressFunc);

        // A provider limit of zero or less means no limit; for example, a limit of 2048 rejects a
        // 4096-bit request before any work is done.
        if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && 
        (FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits))
            throw new EElBuiltInCryptoProviderError("Public key is too long");

        boolean UseExtGenerator = false;
        // Platform generation is used when the options ask for it, unless it is unsupported and
        // rolling back to built-in generation is allowed; if it is unsupported and rollback is
        // off, the external path is still taken.
        if (FCryptoProvider instanceof TElBuiltInCryptoProvider
         && ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration())
        {
            if (SBRSA.externalGenerationSupported() || !((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration())
                UseExtGenerator = true;
        }

        // Clears the old key, so the buffers handed to the first SBRSA call are empty.
        reset();

        int MSize = 0, ESize = 0, DSize = 0, BSize = 0;

        // One-element arrays act as by-reference parameters; after each SBRSA call the arrays and
        // sizes are copied back from slot 0.
        byte[][] m = {FM};
        int[] mSize = {MSize};
        byte[][] e = {FE};
        int[] eSize = {ESize};
        byte[][] d = {FD};
        int[] dSize = {DSize};
        byte[][] blob = {FKeyBlob};
        int[] bSize = {BSize};

        // This first call fills the size slots; only its sizes are used below, and its boolean
        // result is not checked.
        if(!UseExtGenerator)
        	SBRSA.generate(Bits, m, mSize, e, eSize, d, dSize, blob, bSize, new TSBMathProgressFunc(), null);
        else
        {
        	SBRSA.externalGenerate(Bits, m, mSize, e, eSize, d, dSize, blob, bSize, new TSBMathProgressFunc(), null);
        }
        FM = m[0];
        MSize = mSize[0];
        FE = e[0];
        ESize = eSize[0];
        FD = d[0];
        DSize = dSize[0];
        FKeyBlob = blob[0];
        BSize = bSize[0];

        // Grows each buffer to the size just reported, so the second call has room to write into.
        FM = setLength(FM, MSize);
        FE = setLength(FE, ESize);
        FD = setLength(FD, DSize);
        FKeyBlob = setLength(FKeyBlob, BSize);

        // The holders must be reloaded with the resized arrays, or the second call would see the
        // old ones.
        m[0] = FM;
        mSize[0] = MSize;
        e[0] = FE;
        eSize[0] = ESize;
        d[0] = FD;
        dSize[0] = DSize;
        blob[0] = FKeyBlob;
        bSize[0] = BSize;

        boolean BoolRes = false;        
        if(!UseExtGenerator)
			BoolRes = SBRSA.generate(Bits, m, mSize, e, eSize, d, dSize, blob, bSize,
					new TSBMathProgressFunc(), null);
		else
			BoolRes = SBRSA.externalGenerate(Bits, m, mSize, e, eSize, d, dSize, blob, bSize,
					new TSBMathProgressFunc(), null);
        FM = m[0];
        MSize = mSize[0];
        FE = e[0];
        ESize = eSize[0];
        FD = d[0];
        DSize = dSize[0];
        FKeyBlob = blob[0];
        BSize = bSize[0];

        // Only the second call's result decides failure; the fields are already overwritten at
        // this point.
        if (!BoolRes)
            throw new EElCryptoProviderError("Internal error");

        // Cuts each buffer down to the length actually written, which can be less than the first
        // estimate.
        FM = setLength(FM, MSize);
        FE = setLength(FE, ESize);
        FD = setLength(FD, DSize);
        FKeyBlob = setLength(FKeyBlob, BSize);

        // Trimming must happen before the public blob and the anti-timing parameters are derived,
        // so both use the trimmed values.
        trimParams();

        FSecretKey = true;
        FPublicKey = true;

        recalculatePublicKeyBlob(false);

        initAntiTimingParams();
    }

    /**
     * Decodes M and E from Size bytes of Buffer starting at StartIndex and keeps a copy of those
     * input bytes as the public blob; any error leaves the key reset or partly filled.
     */
    @Override
    public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
            throws EElCryptoKeyError {
        byte[] tmpBuf = new byte[0];
        byte[] algId = new byte[0];
        try {
            reset();
            int PMSize = 0, PESize = 0;

            // The copied slice is what gets decoded and stored, so later changes to Buffer do not
            // affect the key.
            tmpBuf = SBUtils.cloneArray(Buffer, StartIndex, Size);

            algId = SBUtils.emptyArray();

            byte[][] m = {FM};
            int[] mSize = {PMSize};
            byte[][] e = {FE};
            int[] eSize = {PESize};
            byte[][] alg = {algId};
            // First pass, made only to learn PMSize and PESize; its boolean result is ignored.
            SBRSA.decodePublicKey(tmpBuf, m, mSize, e, eSize, alg, FRawPublicKey);
            FM = m[0];
            PMSize = mSize[0];
            FE = e[0];
            PESize = eSize[0];
            algId = alg[0];

            // A zero size from the first pass means nothing usable was decoded, so the key is
            // rejected before any buffer is resized.
            if ((PMSize <= 0) || (PESize <= 0))
                throw new EElCryptoKeyError("Invalid public key");

            FM = setLength(FM, PMSize);
            FE = setLength(FE, PESize);

            m[0] = FM;
            mSize[0] = PMSize;
            e[0] = FE;
            eSize[0] = PESize;
            alg[0] = algId;
            boolean decoded = SBRSA.decodePublicKey(tmpBuf, m, mSize, e, eSize, alg, FRawPublicKey);
            FM = m[0];
            FE = e[0];
            algId = alg[0];
            if(!decoded)
                throw new EElCryptoKeyError("Invalid public key");

            FPublicKey = true;

            // The stored public blob is the input exactly as given, not re-encoded; exportPublic
            // rebuilds it from FM and FE anyway.
            FPublicKeyBlob = setLength(FPublicKeyBlob, Size);
            SBUtils.sbMove(tmpBuf, 0, FPublicKeyBlob, 0, FPublicKeyBlob != null ? FPublicKeyBlob.length : 0);

            trimParams();

            initAntiTimingParams();
        } finally {
            // Runs on success and failure alike, releasing the temporary copies.
            SBUtils.releaseArray(new byte[][] {algId});
            SBUtils.releaseArray(new byte[][] {tmpBuf});
        }
    }

	/**
	 * Decodes M, E and D from Size bytes of Buffer starting at StartIndex, using the same two-pass
	 * sizing as importPublic, and marks the key as both public and secret.
	 */
	@Override
    public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
        byte[] tmpBuf = new byte[0];
        try {
            reset();
            int PMSize = 0, PESize = 0, PDSize = 0;
            tmpBuf = SBUtils.cloneArray(Buffer, StartIndex, Size);

            byte[][] m = {FM};
            int[] mSize = {PMSize};
            byte[][] e = {FE};
            int[] eSize = {PESize};
            byte[][] d = {FD};
            int[] dSize = {PDSize};
            SBRSA.decodePrivateKey(tmpBuf, m, mSize, e, eSize, d, dSize);
            FM = m[0];
            PMSize = mSize[0];
            FE = e[0];
            PESize = eSize[0];
            FD = d[0];
            PDSize = dSize[0];

            // Every one of M, E and D must have been found; for example, a decoded D of size zero
            // rejects the input.
            if ((PMSize <= 0) || (PESize <= 0) || (PDSize <= 0))
                throw new EElCryptoKeyError("Invalid secret key");

            FM = setLength(FM, PMSize);
            FE = setLength(FE, PESize);
            FD = setLength(FD, PDSize);

            m[0] = FM;
            mSize[0] = PMSize;
            e[0] = FE;
            eSize[0] = PESize;
            d[0] = FD;
            dSize[0] = PDSize;
            boolean decoded = SBRSA.decodePrivateKey(tmpBuf, m, mSize, e, eSize, d, dSize);
            FM = m[0];
            FE = e[0];
            FD = d[0];
            if(!decoded)
                throw new EElCryptoKeyError("Invalid secret key");

            FPublicKey = true;
            FSecretKey = true;

            // Keeps the secret input bytes as given, so exportSecret returns exactly what was
            // imported.
            FKeyBlob = setLength(FKeyBlob, Size);
            SBUtils.sbMove(tmpBuf, 0, FKeyBlob, 0, FKeyBlob != null ? FKeyBlob.length : 0);

            trimParams();

            // Unlike importPublic, the public blob is rebuilt here, because the secret input
            // carries no public encoding.
            recalculatePublicKeyBlob(false);

            initAntiTimingParams();
        } 
        catch (Throwable ex)
        {
        	// Passes EElCryptoKeyError and any other exception on unchanged, although this method
        	// declares no checked exceptions.
        	throw rethrow(ex);
        }
        finally
        {
        	SBUtils.releaseArray(new byte[][] {tmpBuf});
        }

    }

    /**
     * Size[0] of zero is a size query; otherwise it is the buffer capacity, and on return it holds
     * the bytes written. Example: with a 270-byte blob, Size[0]=0 gives 270, 256 throws, and 300
     * copies 270 bytes and sets Size[0] to 270.
     */
    @Override
    public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
            throws EElCryptoKeyError {
        // Rebuilt on every call, so the output follows the current FRawPublicKey setting even
        // after importPublic stored the raw input.
        recalculatePublicKeyBlob(FRawPublicKey);
        if (Size[0] != 0)
        {
            if ((FPublicKeyBlob != null ? FPublicKeyBlob.length : 0) > Size[0])
                throw new EElCryptoKeyError("Buffer too small");
            Size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length : 0;
            SBUtils.sbMove(FPublicKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
        }
        else
            Size[0] = FPublicKeyBlob != null ? FPublicKeyBlob.length : 0;
    }

    /**
     * Same size-query and capacity rules as exportPublic, applied to FKeyBlob; a public-only key
     * has an empty blob, so its size is 0.
     */
    @Override
    public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
            throws EElCryptoKeyError {
        if (Size[0] != 0)
        {
            if ((FKeyBlob != null ? FKeyBlob.length : 0) > Size[0])
                throw new EElCryptoKeyError("Buffer too small");
            Size[0] = FKeyBlob != null ? FKeyBlob.length : 0;
            SBUtils.sbMove(FKeyBlob, 0, Buffer[0], StartIndex, Size[0]);
        }
        else
            Size[0] = FKeyBlob != null ? FKeyBlob.length : 0;
    }

    public TElBuiltInRSACryptoKey(TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
        super(CryptoProvider);
        FAntiTimingParams = new TElRSAAntiTimingParams();
        // Must follow the creation of FAntiTimingParams, because reset calls its reset.
        reset();
        FRawPublicKey = false;
    }

	@Override
    public void Destroy() {
    	// freeAndNil works on a reference slot, so the field is read back from the slot
    	// afterwards.
    	Object[] objRef = new Object[1];
    	objRef[0] = FAntiTimingParams;
        SBUtils.freeAndNil(objRef);
        FAntiTimingParams = (TElRSAAntiTimingParams) objRef[0];
        super.Destroy();        
    }

    @Override
    public void reset() throws EElCryptoKeyError {
        super.reset();

        FPublicKey = false;
        FSecretKey = false;

        FKeyBlob = setLength(FKeyBlob, 0);
        FPublicKeyBlob = setLength(FPublicKeyBlob, 0);

        FM = setLength(FM, 0);
        FE = setLength(FE, 0);
        FD = setLength(FD, 0);

        FPEMEncode = false;

        // Default padding properties; clearPublic and every generate or import bring them back to
        // these values.
        FHashAlgorithm = 28929;
        FStrLabel = SBUtils.emptyArray();
        FSaltSize = 20;
        FMGFAlgorithm = 513;
        FTrailerField = 1;
        FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;

        FAntiTimingParams.reset();
    }

    /**
     * Makes an independent copy: every array is cloned, so changing the copy's fields leaves this
     * key's fields as they are.
     */
    @Override
    public TElCustomCryptoKey clone(TElCPParameters Params)
            throws EElCryptoKeyError {
        TElBuiltInRSACryptoKey Res;

        Res = new TElBuiltInRSACryptoKey(FCryptoProvider);

        Res.FKeyBlob = SBUtils.cloneArray(FKeyBlob);
        Res.FPublicKeyBlob = SBUtils.cloneArray(FPublicKeyBlob);

        Res.FM = SBUtils.cloneArray(FM);
        Res.FE = SBUtils.cloneArray(FE);
        Res.FD = SBUtils.cloneArray(FD);

        Res.FPassphrase = FPassphrase;
        Res.FPEMEncode = FPEMEncode;

        Res.FStrLabel = SBUtils.cloneArray(FStrLabel);
        Res.FSaltSize = FSaltSize;

        Res.FHashAlgorithm = FHashAlgorithm;
        Res.FMGFAlgorithm = FMGFAlgorithm;
        Res.FTrailerField = FTrailerField;

        Res.FPublicKey = FPublicKey;
        Res.FSecretKey = FSecretKey;

        Res.FKeyFormat = FKeyFormat;
        Res.FRawPublicKey = FRawPublicKey;

        // Rebuilt in the form chosen by this key's FRawPublicKey.
        Res.recalculatePublicKeyBlob(FRawPublicKey);

        // The new key's anti-timing parameters are derived from its own copied FM and FE rather
        // than shared.
        Res.initAntiTimingParams();
        return Res;
    }

    /**
     * Compares through Source's key properties, so Source may be any key class that exposes RSA_M,
     * RSA_E and RSA_D; once a comparison fails, result stays false. Example: with PublicOnly set,
     * keys with the same M, E, MGF and format but different D are equal.
     */
    @Override
    public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
        boolean result = false;
        byte[] other = new byte[0];
        try {
            // A key of another algorithm is unequal before any property is fetched.
            if (Source.getAlgorithm() != getAlgorithm())
                return false;
            result = true;

            if (result
                    && ((!SBUtils.compareContent(Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM), null))) || (!SBUtils.compareContent(Source
                    .getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_KEYFORMAT), null)))))
                result = false;
            else
                result = true;


            other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_M), null);
            // Lengths are checked first, because compareMem only compares this key's length;
            // unequal lengths give false at once.
            if (result && ((other != null ? other.length : 0) == (FM != null ? FM.length : 0)))
                result = SBUtils.compareMem(FM, 0, other, 0, FM != null ? FM.length : 0);
            else
                result = false;


            other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_E), null);
            if (result && ((other != null ? other.length : 0) == (FE != null ? FE.length : 0)))
                result = SBUtils.compareMem(FE, 0, other, 0, FE != null ? FE.length : 0);
            else
                result = false;

            if (!PublicOnly) {
            other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_RSA_D), null);
            if (result && ((other != null ? other.length : 0) == (FD != null ? FD.length : 0)))
                result = SBUtils.compareMem(FD, 0, other, 0, FD != null ? FD.length : 0);
            else
                result = false;
            }
        } 
        finally
        {
        	// Only the last property fetched, the D of Source (or its E when PublicOnly is set), is released here.
        	SBUtils.releaseArray(new byte[][] {other});
        }
        return result;
    }

    /**
     * Copies the public part only: D is empty, FSecretKey is false, and FKeyBlob keeps the empty
     * value set by the constructor's reset.
     */
    @Override
    public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElCryptoKeyError {
        TElBuiltInRSACryptoKey Res;

        Res = new TElBuiltInRSACryptoKey(FCryptoProvider);
        Res.FPublicKeyBlob = SBUtils.cloneArray(FPublicKeyBlob);

        Res.FM = SBUtils.cloneArray(FM);
        Res.FE = SBUtils.cloneArray(FE);
        Res.FD = SBUtils.emptyArray();

        Res.FPassphrase = FPassphrase;
        Res.FPEMEncode = FPEMEncode;

        Res.FStrLabel = SBUtils.cloneArray(FStrLabel);
        Res.FSaltSize = FSaltSize;

        Res.FHashAlgorithm = FHashAlgorithm;
        Res.FMGFAlgorithm = FMGFAlgorithm;
        Res.FTrailerField = FTrailerField;

        Res.FPublicKey = FPublicKey;
        Res.FSecretKey = false;

        Res.FKeyFormat = FKeyFormat;
        Res.FRawPublicKey = FRawPublicKey;

        Res.recalculatePublicKeyBlob(FRawPublicKey);

        Res.initAntiTimingParams();
        return Res;
    }

    @Override
    public int getAlgorithm() {
        // Fixed identifier returned for this key class; equals compares it before anything else.
        return 29697;
    }

    @Override
    public boolean getIsExportable() {
        return true;
    }

    @Override
    public boolean getIsPersistent() {
        return false;
    }

    /**
     * A key without a secret part is always reported valid; only a secret key's blob is checked by
     * SBRSA.isValidKey.
     */
    @Override
    public boolean getIsValid() {
        if (!FSecretKey)
            return true;

        return SBRSA.isValidKey(FKeyBlob);
    }

    @Override
    public int getBits() {
        // Byte length of M times 8, taken after trimming; for example, a 256-byte M gives 2048.
        return (FM != null ? FM.length : 0) << 3;
    }

    /**
     * Leaves every field at Java defaults and does not call reset, so FAntiTimingParams stays
     * null.
     */
    public TElBuiltInRSACryptoKey() {
    	
    }

    /**
     * Sizes the blob with a first encoding that always uses the non-raw form, then encodes in the
     * requested form and cuts the buffer to the length actually written.
     */
    final void recalculatePublicKeyBlob(boolean RawPublicKey) {
        try {
            int OutSize = 0;
            //calculate and encode public key blob from m and e
            byte[][] blob = {FPublicKeyBlob};
            int[] outSize = {OutSize};
            SBRSA.encodePublicKey(FM, FE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
            		blob, outSize, false);
            FPublicKeyBlob = blob[0];
            OutSize = outSize[0];

            FPublicKeyBlob = setLength(FPublicKeyBlob, OutSize);

            blob[0] = FPublicKeyBlob;
            outSize[0] = OutSize;
            boolean encoded = SBRSA.encodePublicKey(FM, FE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
            		blob, outSize, RawPublicKey);
            FPublicKeyBlob = blob[0];
            OutSize = outSize[0];
            if(!encoded)
                throw new EElCryptoKeyError("Internal error");

            FPublicKeyBlob = setLength(FPublicKeyBlob, OutSize);
        } catch (Throwable ex) {
            // Rethrows the EElCryptoKeyError above, or any other failure, unchanged to the caller.
            throw rethrow(ex);
        }
    }

    /**
     * M and E are always trimmed, but D only when present, so a public-only key keeps D empty.
     */
    final void trimParams() {
        FM = SBCryptoProvBuiltInPKI.trimParam(FM);


        FE = SBCryptoProvBuiltInPKI.trimParam(FE);

        if ((FD != null ? FD.length : 0) > 0)
            FD = SBCryptoProvBuiltInPKI.trimParam(FD);
    }

    @Override
    public TElCustomCryptoKeyStorage getKeyStorage() {
        return null;
    }

    /**
     * Returns copies of array fields, so callers cannot change the key through the result; an
     * unknown PropID returns Default unchanged.
     */
    @Override
    public byte[] getKeyProp(byte[] PropID, byte[] Default) {
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT))) {
            // Relies on the enum ordinals 0, 1 and 2 being rsaPKCS1, rsaOAEP and rsaPSS; any other
            // ordinal yields an empty array.
            switch (FKeyFormat.fpcOrdinal()) {
                case 0 : 
                    return TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1);

                case 1 : 
                    return TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP);

                case 2 : 
                    return TByteArrayConst.assign(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS);

                default:
                    return SBUtils.emptyArray();
            }
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
            return SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
            return SBConstants.getOIDByAlgorithm(FMGFAlgorithm);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
            return SBCryptoProvUtils.getBufferFromInteger(FTrailerField);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
            return SBCryptoProvUtils.getBufferFromInteger(FSaltSize);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL)))
            return SBUtils.cloneArray(FStrLabel);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
            return SBCryptoProvUtils.getBufferFromBool(FRawPublicKey);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M)))
            return SBUtils.cloneArray(FM);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E)))
            return SBUtils.cloneArray(FE);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D)))
            return SBUtils.cloneArray(FD);
        else
            return Default;
    }

    /**
     * Unknown PropIDs are silently ignored; for example, setting M and then E rebuilds the public
     * blob twice, and only the second result reflects both values.
     */
    @Override
    public void setKeyProp(byte[] PropID, byte[] Value) {
        if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_KEYFORMAT))) {
            if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PKCS1)))
                FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
            else if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_OAEP)))
                FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaOAEP;
            else if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBCryptoProvBuiltInPKI.SB_KEYPROP_RSA_KEYFORMAT_PSS)))
                FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPSS;
            else
                FKeyFormat = TSBBuiltInRSACryptoKeyFormat.rsaPKCS1;
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
            FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_MGF_ALGORITHM)))
            FMGFAlgorithm = SBConstants.getAlgorithmByOID(Value, false);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_TRAILER_FIELD)))
            FTrailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_SALT_SIZE)))
            FSaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_STRLABEL)))
            FStrLabel = SBUtils.cloneArray(Value);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_RAWKEY)))
            FRawPublicKey = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
        else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_M))) {
            FM = SBUtils.cloneArray(Value);
            // The key counts as public only while both M and E are non-empty; clearing either with
            // an empty value turns the flag off.
            if ((FM != null ? FM.length : 0) > 0 && (FE != null ? FE.length : 0) > 0)
                FPublicKey = true;
            else 
                FPublicKey = false;

            recalculatePublicKeyBlob(FRawPublicKey);

            initAntiTimingParams();
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_E))) {
            FE = SBUtils.cloneArray(Value);

            if ((FM != null ? FM.length : 0) > 0 && (FE != null ? FE.length : 0) > 0)
                FPublicKey = true;
            else
                FPublicKey = false;

            recalculatePublicKeyBlob(FRawPublicKey);

            initAntiTimingParams();
        } else if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_RSA_D))) {
            // Setting D neither rebuilds the public blob nor refreshes the anti-timing parameters,
            // because neither depends on D.
            FD = SBUtils.cloneArray(Value);

            if ((FM != null ? FM.length : 0) > 0 && (FE != null ? FE.length : 0) > 0 && (FD != null ? FD.length : 0) > 0)
                FSecretKey = true;
            else 
                FSecretKey = false;
        }
    }

    @Override
    public boolean getIsPublic() {
        return FPublicKey;
    }

    @Override
    public boolean getIsSecret() {
        return FSecretKey;
    }

    /**
     * Clears the whole key, including any secret part and the padding properties, since a secret
     * key needs M and E.
     */
    @Override
    public void clearPublic() throws EElCryptoKeyError {
        reset();
    }

    /**
     * Drops only D and the secret blob; M, E, the public blob and the properties stay, so the key
     * remains public.
     */
    @Override
    public void clearSecret() {
        FKeyBlob = setLength(FKeyBlob, 0);
        FD = SBUtils.emptyArray();
        FSecretKey = false;
    }

    // resizes a dynamic array, returning the resized instance
    private static byte[] setLength(byte[] arr, int len) {
        // Passes through a one-element holder so that the array SBUtils.setLength leaves there can
        // be returned.
        byte[][] ref = {arr};
        SBUtils.setLength(ref, len);
        return ref[0];
    }

	public static TElBuiltInRSACryptoKey create__fpcvirtualclassmethod__(Class<?> cls,
			TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
    	TElBuiltInRSACryptoKey result = new TElBuiltInRSACryptoKey(CryptoProvider);
	    return  result;
	  }

 
	/**
	 * Looks up the method named create__fpcvirtualclassmethod__ on cls by name and signature, then
	 * invokes it with CryptoProvider and returns its result as this type.
	 */
	public static TElBuiltInRSACryptoKey create(Class<?> cls, TElCustomCryptoProvider CryptoProvider) {
 
		// dispatches to create__fpcvirtualclassmethod__ of the given class
		VirtualClassMethodProc proc = new VirtualClassMethodProc(cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class,TElCustomCryptoProvider.class });
		return proc.invoke(CryptoProvider);
	  }
	public static void fpc_init_typed_consts_helper() {
		}

    /**
     * Never returns; T is inferred as an unchecked type at each call site, so a checked exception
     * is thrown without being declared, and the return type only lets callers write throw
     * rethrow(ex).
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
    public VirtualClassMethodProc() {
      super();
    }
    public VirtualClassMethodProc(TMethod meth) {
      super(meth);
    }
    public VirtualClassMethodProc(Object obj, String meth, Class[] argTypes) {
      super(obj, meth, argTypes);
    }
    /**
     * Casts whatever the invoked method returns to TElBuiltInRSACryptoKey.
     */
    public final TElBuiltInRSACryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
      Object result;
      result = invokeObjectFunc(new Object[] {
        CryptoProvider});
      return (TElBuiltInRSACryptoKey)result;
    }
  }
      static {
        fpc_init_typed_consts_helper();
      }
}
