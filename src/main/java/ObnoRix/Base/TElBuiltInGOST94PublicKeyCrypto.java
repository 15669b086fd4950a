/*
 * Produces and checks signatures with GOST R 34.10-94 key material, and reports that it cannot
 * encrypt. Input either goes through a TElBuiltInHashFunction made at init time or, when
 * FInputIsHash is set (the state reset() restores), is gathered in FSpool as a hash the caller has
 * already computed. Calls must run in the order init, any number of updates, then final. The final
 * step reverses nothing itself but passes the collected hash through changeByteOrder, loads the
 * key's P, Q, A and X or Y properties as long integers, and hands them to TElGOSTSigner. Static
 * create overloads reach the matching constructors through reflective method-pointer objects.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElBuiltInGOST94PublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{

	/**
	 * Throws with the OID rendered as text when the class-level check rejects it; otherwise the
	 * hash algorithm code is set to 28940, the value reset() also restores.
	 */
	public TElBuiltInGOST94PublicKeyCrypto(byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
	{
		if ( !isAlgorithmSupported(getClass(), OID) )
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(OID)}));
		
		FHashAlgorithm = 28940;
	}

	/**
	 * Throws with the numeric code in the message when the class-level check rejects Alg.
	 */
	public TElBuiltInGOST94PublicKeyCrypto(int Alg) throws EElBuiltInCryptoProviderError
	{
		if ( !isAlgorithmSupported(getClass(), Alg) )
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{Alg}));
		
		FHashAlgorithm = 28940;
	}

	/**
	 * Runs no algorithm check, so create(Class) builds an instance without validating anything.
	 */
	public TElBuiltInGOST94PublicKeyCrypto()
	{
		FHashAlgorithm = 28940;
	}

	public void Destroy()
	{
		// The one-element array carries the reference into freeAndNil and back out, and the field
		// is read back from it after the call.
		if (FHashFunction != null)
		{
			Object[] temp_object_ = new Object[]{FHashFunction};
			SBUtils.freeAndNil(temp_object_);
			FHashFunction = (TElBuiltInHashFunction)temp_object_[0];
		}
		super.Destroy();
	}

	public boolean getSupportsEncryption()
	{
		boolean Result;
		Result = false;
		return Result;
	}

	public boolean getSupportsSigning()
	{
		boolean Result;
		Result = true;
		return Result;
	}

	public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError
	{
		// Only material whose algorithm is 29700 is accepted. The reference itself is stored, so
		// later changes to the key object are seen by this instance.
		if (Material.getAlgorithm() != 29700)
			throw new EElBuiltInCryptoProviderError("Bad key material");
		
		FKeyMaterial = Material;
	}

    /**
     * FHashFunction exists only between an init made with FInputIsHash false and the final that
     * frees it. FSignature holds the copy taken in verifyInit. FSpool gathers raw input in
     * pre-hashed mode.
     */
    TElBuiltInHashFunction FHashFunction;
    byte[] FSignature;
    byte[] FSpool;
    int FHashAlgorithm;
    /**
     * Accepts only code 29700, the same code that setKeyMaterial and estimateOutputSize require of
     * the key.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)  {
        boolean result;
        result = false;
        if ((Alg == 29700))
            result = true;
        return result;
    }

    /**
     * Returns false for every OID.
     */
    protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)  {
        boolean result;
        result = false;
        return result;
    }

    protected static String getName__fpcvirtualclassmethod__(Class<?> c)  {
        String result;
        result = "GOST3410_94";
        return result;
    }

    protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)  {
        String result;
        result = "Implements GOST 34.10-94 signing functions";
        return result;
    }

    protected void writeToOutput(byte[] Buffer, int Index, int Size)  {
        super.writeToOutput(Buffer,Index,Size);
    }

    /**
     * Goes back to pre-hashed input, so after a reset, update data counts as a finished hash until
     * FInputIsHash is cleared again.
     */
    protected void reset()  {
        super.reset();
        FInputIsHash = true;
        FHashAlgorithm = 28940;
    }

    /**
     * Empties the spool first so input from an earlier operation is not mixed in. A hash function
     * is built only when hashing is needed, seeded with the key's digest parameter set; the key
     * must therefore be a TElBuiltInGOST341094CryptoKey, or the cast throws ClassCastException.
     */
    public void signInit(boolean Detached) throws EElBuiltInCryptoProviderError  {
        TElCPParameters Params;
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");
        
        byte[][] SpoolRef = new byte[][]{FSpool};
        SBUtils.setLength(SpoolRef, 0);
        FSpool = SpoolRef[0];
        if (!FInputIsHash) {
            Params = new TElCPParameters();
            try {
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)))).FDigestParamSet, (byte)0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, Params, null);
            } finally {
                Object[] temp_object_ = new Object[]{Params};
                // The parameter list is released in finally, after the hash function has been
                // built from it, whether or not that construction threw.
                SBUtils.freeAndNil(temp_object_);
                Params = (TElCPParameters)temp_object_[0];
            }
        }
    }

    /**
     * In spool mode each call grows FSpool by Size and appends the slice: a 20-byte spool and Size
     * 12 give 32 bytes, with the new data at offset 20. In hash mode FHashFunction must already
     * exist, so signInit has to run first.
     */
    public void signUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError  {
        int OldLen;
        if (!FInputIsHash)
            FHashFunction.update(Buffer,Index,Size);
        else {
            OldLen = (FSpool != null) ? FSpool.length : 0;
            byte[][] SpoolRef = new byte[][]{FSpool};
            SBUtils.setLength(SpoolRef, OldLen + Size);
            FSpool = SpoolRef[0];
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    // Reads a key property and loads it into Res[0] as a long integer.
    protected final void param_to_PLInt(byte[] PropID, TLInt[] Res)  {
        byte[] V;
        V = getKeyMaterial().getKeyProp(PropID,SBUtils.emptyArray());
        TLInt[] ResRef = new TLInt[]{Res[0]};
        // The property bytes are converted as the key stores them; unlike the hash, no byte-order
        // change is applied here.
        SBUtils.pointerToLInt(ResRef, V);
        Res[0] = ResRef[0];
        SBUtils.releaseArray(new byte[][]{V});
    }

    public void signFinal(byte[][] Buffer, int StartIndex, int[] Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError  {
        byte[] Hash;
        TLInt P;
        TLInt Q;
        TLInt A;
        TLInt X;
        byte[] Sig;
        Hash = new byte[0];
        Sig = new byte[0];
        try {
            byte[][] SigRef = new byte[][]{Sig};
            SBUtils.setLength(SigRef, 0);
            Sig = SigRef[0];
            // FFinished makes the signature get computed once; later calls skip to copying the
            // stored output.
            if (!FFinished) {
                if (!FInputIsHash) {
                    // The hash function is freed right after finish, so a new signInit is needed
                    // before hashing more data.
                    Hash = FHashFunction.finish();
                    Object[] temp_object_ = new Object[]{FHashFunction};
                    SBUtils.freeAndNil(temp_object_);
                    FHashFunction = (TElBuiltInHashFunction)temp_object_[0];
                }
                else {
                    // Copies the spool rather than taking it, which leaves FSpool unchanged.
                    byte[][] HashRef = new byte[][]{Hash};
                    SBUtils.setLength(HashRef, (FSpool != null) ? FSpool.length : 0);
                    Hash = HashRef[0];
                    SBUtils.sbMove(FSpool, 0, Hash, 0, (Hash != null) ? Hash.length : 0);
                }
                // The hash's byte order is changed before it reaches the signer; the key
                // parameters are not changed the same way.
                Hash = SBUtils.changeByteOrder(Hash);
                TLInt[] PRef = new TLInt[1];
                SBMath.lCreate(PRef);
                P = PRef[0];
                TLInt[] QRef = new TLInt[1];
                SBMath.lCreate(QRef);
                Q = QRef[0];
                TLInt[] ARef = new TLInt[1];
                SBMath.lCreate(ARef);
                A = ARef[0];
                TLInt[] XRef = new TLInt[1];
                SBMath.lCreate(XRef);
                X = XRef[0];
                // The four long integers are destroyed in finally, even when reading a property or
                // signing throws.
                try {
                    PRef = new TLInt[]{P};
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), PRef);
                    P = PRef[0];
                    QRef = new TLInt[]{Q};
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), QRef);
                    Q = QRef[0];
                    ARef = new TLInt[]{A};
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), ARef);
                    A = ARef[0];
                    XRef = new TLInt[]{X};
                    param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), XRef);
                    X = XRef[0];
                    Sig = TElGOSTSigner.sign(TElGOSTSigner.class, Hash, P, Q, A, X);
                    writeToOutput(Sig, 0, (Sig != null) ? Sig.length : 0);
                } finally {
                    SBMath.lDestroy(new TLInt[]{P});
                    SBMath.lDestroy(new TLInt[]{Q});
                    SBMath.lDestroy(new TLInt[]{A});
                    SBMath.lDestroy(new TLInt[]{X});
                }
                // Set only after signing and writeToOutput succeed, so a call that threw is redone
                // in full next time.
                FFinished = true;
            }
            // When output is not a stream, the result goes through FOutput and the caller's
            // buffer.
            if (!FOutputIsStream){
                // An empty Buffer[0] works as a size query: Size[0] gets the output length and
                // nothing is copied.
                if ((((Buffer[0]) != null) ? (Buffer[0]).length : 0) != 0) {
                    // With a 64-byte output, Size[0] = 32 throws, while Size[0] = 128 copies 64
                    // bytes to StartIndex and sets Size[0] to 64.
                    if ((FOutput != null ? FOutput.length : 0) > Size[0])
                        throw new EElBuiltInCryptoProviderError("Buffer too small");
                    
                    Size[0] = (FOutput != null) ? FOutput.length : 0;
                    SBUtils.sbMove(FOutput, 0, (Buffer[0]), StartIndex, Size[0]);
                } else Size[0] = (FOutput != null) ? FOutput.length : 0;
                    }
        } finally {
            // Releases the working hash and signature arrays whether signing succeeded or threw.
            SBUtils.releaseArrays(new byte[][]{Hash}, new byte[][]{Sig});
        }
    }

    /**
     * Needs public key material. The signature slice is copied into FSignature, so the caller may
     * reuse its buffer afterwards; Index 4 and SigSize 64 copy bytes 4 to 67.
     */
    public void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElBuiltInCryptoProviderError  {
        TElCPParameters Params;
        if (FKeyMaterial == null)
            throw new EElBuiltInCryptoProviderError("Bad key material");
        
        if (!FKeyMaterial.getIsPublic())
            throw new EElBuiltInCryptoProviderError("Bad key material");
        
        byte[][] SpoolRef = new byte[][]{FSpool};
        SBUtils.setLength(SpoolRef, 0);
        FSpool = SpoolRef[0];
        byte[][] SignatureRef = new byte[][]{FSignature};
        SBUtils.setLength(SignatureRef, SigSize);
        FSignature = SignatureRef[0];
        SBUtils.sbMove(Signature, Index, FSignature, 0, SigSize);
        if (!FInputIsHash) {
            Params = new TElCPParameters();
            try {
                Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_GOSTR3411_1994_PARAMSET), ((TElBuiltInGOST341094CryptoKey)(((TElBuiltInGOST341094CryptoKey)(FKeyMaterial)))).FDigestParamSet, (byte)0);
                FHashFunction = new TElBuiltInHashFunction(FHashAlgorithm, Params, null);
            } finally {
                Object[] temp_object_ = new Object[]{Params};
                SBUtils.freeAndNil(temp_object_);
                Params = (TElCPParameters)temp_object_[0];
            }
        }
    }

    /**
     * Works like signUpdate: either feeds the hash function or appends to FSpool.
     */
    public void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError  {
        int OldLen;
        if (!FInputIsHash)
            FHashFunction.update(Buffer,Index,Size);
        else {
            OldLen = (FSpool != null) ? FSpool.length : 0;
            byte[][] SpoolRef = new byte[][]{FSpool};
            SBUtils.setLength(SpoolRef, OldLen + Size);
            FSpool = SpoolRef[0];
            SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
        }
    }

    // Returns 0 when the signature matches, 1 otherwise.
    public int verifyFinal() throws EElHashFunctionUnsupportedError  {
        int Result;
        byte[] Hash;
        TLInt P;
        TLInt Q;
        TLInt A;
        TLInt Y;
        Hash = new byte[0];
        try {
            // Unlike signFinal there is no finished flag; the hash is rebuilt from the current
            // state on each call.
            if (!FInputIsHash) {
                Hash = FHashFunction.finish();
                Object[] temp_object_ = new Object[]{FHashFunction};
                SBUtils.freeAndNil(temp_object_);
                FHashFunction = (TElBuiltInHashFunction)temp_object_[0];
            }
            else {
                byte[][] HashRef = new byte[][]{Hash};
                SBUtils.setLength(HashRef, (FSpool != null) ? FSpool.length : 0);
                Hash = HashRef[0];
                SBUtils.sbMove(FSpool, 0, Hash, 0, (FSpool != null) ? FSpool.length : 0);
            }
            Hash = SBUtils.changeByteOrder(Hash);
            TLInt[] PRef = new TLInt[1];
            SBMath.lCreate(PRef);
            P = PRef[0];
            TLInt[] QRef = new TLInt[1];
            SBMath.lCreate(QRef);
            Q = QRef[0];
            TLInt[] ARef = new TLInt[1];
            SBMath.lCreate(ARef);
            A = ARef[0];
            TLInt[] YRef = new TLInt[1];
            SBMath.lCreate(YRef);
            Y = YRef[0];
            try {
                PRef = new TLInt[]{P};
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), PRef);
                P = PRef[0];
                QRef = new TLInt[]{Q};
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), QRef);
                Q = QRef[0];
                ARef = new TLInt[]{A};
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), ARef);
                A = ARef[0];
                YRef = new TLInt[]{Y};
                param_to_PLInt(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), YRef);
                Y = YRef[0];
                // Uses the public value Y in place of X, together with the signature stored by
                // verifyInit.
                Result = TElGOSTSigner.verify(TElGOSTSigner.class, Hash, FSignature, P, Q, A, Y) ? 0 : 1;
            } finally {
                SBMath.lDestroy(new TLInt[]{P});
                SBMath.lDestroy(new TLInt[]{Q});
                SBMath.lDestroy(new TLInt[]{A});
                SBMath.lDestroy(new TLInt[]{Y});
            }
        } finally {
            SBUtils.releaseArray(new byte[][]{Hash});
        }
        return Result;
    }

    /**
     * PLen is the key size in bytes, using an unsigned shift by 3: a 1024-bit key gives 128.
     * Ordinals 2 and 3 return PLen. Ordinals 0, 1 and 4, and any other ordinal, leave the result
     * at 0.
     */
    public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError  {
        long result;
        int PLen;
        result = 0;
        if (getKeyMaterial().getAlgorithm() != 29700)
            throw new EElBuiltInCryptoProviderError("Bad key material");
        
        PLen = getKeyMaterial().getBits()>>>3;
        switch ( Operation.fpcOrdinal() )
        {
            case 0:
                result = 0;
                break;

            case 1:
                result = 0;
                break;

            case 2:
                result = PLen;
                break;

            case 3:
                result = PLen;
                break;

            case 4:
                result = 0;
                break;
        }
        return result;
    }

    public int getHashAlgorithm()  {
        return FHashAlgorithm;
    }

    /**
     * Takes effect at the next init, where the hash function is created; reset() puts it back to
     * 28940.
     */
    public void setHashAlgorithm(int value)  {
        FHashAlgorithm = value;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The helper has an empty body, so class loading does nothing more here.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

	/**
	 * Holds a reflective method reference and casts whatever invokeObjectFunc returns to this
	 * class.
	 */
	private static final class CreateNoArgsProc extends FpcBaseProcVarType
	{
		public CreateNoArgsProc()
		{
		}

		public CreateNoArgsProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateNoArgsProc(TMethod meth)
		{
			super(meth);
		}

		public final TElBuiltInGOST94PublicKeyCrypto invoke()
		{
			return (TElBuiltInGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{});
		}

	}

	/**
	 * Looks up create__fpcvirtualclassmethod__ on c by its parameter types, deep-copies that
	 * reference into pv and calls it, so the target class's variant decides what gets built.
	 */
	public static TElBuiltInGOST94PublicKeyCrypto create(Class<?> c)
	{
		final CreateNoArgsProc pv = new CreateNoArgsProc();
		new CreateNoArgsProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	/**
	 * Builds the instance through the constructor that skips validation.
	 */
	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElBuiltInGOST94PublicKeyCrypto result = new TElBuiltInGOST94PublicKeyCrypto();
		return result;
	}

	private static final class CreateIntProc extends FpcBaseProcVarType
	{
		public CreateIntProc()
		{
		}

		public CreateIntProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateIntProc(TMethod meth)
		{
			super(meth);
		}

		public final TElBuiltInGOST94PublicKeyCrypto invoke(int Alg)
		{
			return (TElBuiltInGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{Alg});
		}

	}

	public static TElBuiltInGOST94PublicKeyCrypto create(Class<?> c, int Alg)
	{
		final CreateIntProc pv = new CreateIntProc();
		new CreateIntProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, int.class}).fpcDeepCopy(pv);
		return pv.invoke(Alg);
	}

	/**
	 * Passes on the error the Alg constructor throws for codes it rejects.
	 */
	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg) throws EElBuiltInCryptoProviderError
	{
		TElBuiltInGOST94PublicKeyCrypto result = new TElBuiltInGOST94PublicKeyCrypto(Alg);
		return result;
	}

	private static final class CreateOidProc extends FpcBaseProcVarType
	{
		public CreateOidProc()
		{
		}

		public CreateOidProc(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateOidProc(TMethod meth)
		{
			super(meth);
		}

		public final TElBuiltInGOST94PublicKeyCrypto invoke(byte[] OID)
		{
			return (TElBuiltInGOST94PublicKeyCrypto)invokeObjectFunc(new Object[]{OID});
		}

	}

	public static TElBuiltInGOST94PublicKeyCrypto create(Class<?> c, byte[] OID) throws ClassNotFoundException
	{
		final CreateOidProc pv = new CreateOidProc();
		// Class.forName("[B") gives the byte[] class for the lookup, which is why this overload
		// declares ClassNotFoundException.
		new CreateOidProc(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B")}).fpcDeepCopy(pv);
		return pv.invoke(OID);
	}

	public static TElBuiltInGOST94PublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
	{
		TElBuiltInGOST94PublicKeyCrypto result = new TElBuiltInGOST94PublicKeyCrypto(OID);
		return result;
	}

	/**
	 * These four wrappers delegate to the base class's class-level methods, passing c on.
	 */
	protected static String getDescription(Class<?> c)
	{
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

}
