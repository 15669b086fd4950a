/*
 * Holds one Elgamal key as four big-endian byte arrays (FP, FG, FY, FX) plus two flags saying
 * whether the public part (P, G, Y) and the secret part (P, G, X) are present. generate,
 * setKeyProp, clone and reset are the ways the arrays get filled or emptied; getKeyProp, equals
 * and the two export methods read them back. setKeyProp shares the key with reAdjustKeyFlags
 * through a SetKeyPropVars holder, so the flags are recomputed after every property write. The
 * prepare methods turn the stored numbers into big integers and start work on the global async
 * calculator, keeping the returned token in FToken; only one token may exist at a time, and
 * cancelPreparation must clear it before another prepare call.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Key class for the built-in provider; instances are normally made through the constructor or
 * through create, and start out empty because the constructor calls reset.
 */
public class TElBuiltInElgamalCryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Value paired with FP and FG in public-key encoding and passed as the third input to
	 * encryption preparation; its presence decides FPublicKey.
	 */
	byte[] FY;
	/**
	 * Value paired with FP and FG in private-key encoding; its presence decides FSecretKey, and
	 * clearSecret and clonePublic empty only this array.
	 */
	byte[] FX;
	/**
	 * Shared by both public and private encodings and by both preparation paths, so it is needed
	 * for either flag to be true.
	 */
	byte[] FG;
	/**
	 * Its byte length times eight is what getBits reports, which the MaxPublicKeySize checks
	 * compare against.
	 */
	byte[] FP;
	boolean FSecretKey;
	boolean FPublicKey;
	/**
	 * Non-null from a successful prepare call until cancelPreparation frees it; a second prepare
	 * while it is set throws.
	 */
	TElPublicKeyComputationToken FToken;
	/**
	 * Set to true when the key was prepared with MultiUse false, and to false otherwise.
	 */
	boolean FReleaseToken;
	
	/**
	 * reset runs after the base constructor, so a new key has empty arrays and both flags false.
	 */
	public TElBuiltInElgamalCryptoKey(TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError
	{
		super(CryptoProvider);
		reset();
	}
	
	public void Destroy()
	{
		super.Destroy();
	}
	
	/**
	 * Builds a new key pair of the requested size and replaces all four arrays; Params is not
	 * read, and the arithmetic runs with an empty progress function rather than func.
	 */
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData)
			throws EElBuiltInCryptoProviderError
	{
		TSBProgressFunc progressCopy = new TSBProgressFunc();
		func.fpcDeepCopy(progressCopy);

		// A MaxPublicKeySize of zero or less means no limit; with a limit of 2048, a request for
		// 4096 bits throws before any work starts.
		if ( (FCryptoProvider != null) && 
				FCryptoProvider.getOptions().getMaxPublicKeySize() > 0 && 
				(FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits) )
		{
			throw new EElBuiltInCryptoProviderError("Public key is too long");
		}

		// External generation is used only with a built-in provider whose options enable platform
		// key generation; it is skipped when the platform cannot generate and rollback to the
		// built-in generator is allowed, but if the platform cannot generate and rollback is off,
		// the external path is still chosen.
		boolean UseExtGenerator;
		if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider)) {
			UseExtGenerator = false;
		} else if (!((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() || (!SBElgamal.externalGenerationSupported() && ((TElBuiltInCryptoProviderOptions)((TElBuiltInCryptoProvider)FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration())) {
			UseExtGenerator = false;
		} else {
			UseExtGenerator = true;
		}
		// Four big integers receive the generated values; they are destroyed in the finally block
		// even when generation fails or throws.
		TLInt[] lpHolder = new TLInt[1]; SBMath.lCreate(lpHolder); TLInt LP = lpHolder[0];
		TLInt[] lgHolder = new TLInt[1]; SBMath.lCreate(lgHolder); TLInt LG = lgHolder[0];
		TLInt[] lyHolder = new TLInt[1]; SBMath.lCreate(lyHolder); TLInt LY = lyHolder[0];
		TLInt[] lxHolder = new TLInt[1]; SBMath.lCreate(lxHolder); TLInt LX = lxHolder[0];
		try
		{
			boolean BoolRes = false;
			if (!UseExtGenerator)
				BoolRes = SBElgamal.generate(Bits, LP, LG, LX, LY, new TSBMathProgressFunc(), null);
			else
				BoolRes = SBElgamal.externalGenerate(Bits, LP, LG, LX, LY, new TSBMathProgressFunc(), null);
			// Both generators report failure by returning false, which is turned into an exception
			// here so the fields are left as they were.
			if (!BoolRes)
				throw new EElBuiltInCryptoProviderError("Key generation failed");
			// Each array is first sized at four bytes per Length unit of its big integer (Length
			// 32 gives 128 bytes) and then filled by lIntToPointer.
			byte[][] pHolder = new byte[1][]; system.fpc_initialize_array_dynarr(pHolder, 0); pHolder[0] = FP;
			SBUtils.setLength(pHolder, LP.Length << 2); FP = pHolder[0];
			byte[][] gHolder = new byte[1][]; system.fpc_initialize_array_dynarr(gHolder, 0); gHolder[0] = FG;
			SBUtils.setLength(gHolder, LG.Length << 2); FG = gHolder[0];
			byte[][] xHolder = new byte[1][]; system.fpc_initialize_array_dynarr(xHolder, 0); xHolder[0] = FX;
			SBUtils.setLength(xHolder, LX.Length << 2); FX = xHolder[0];
			byte[][] yHolder = new byte[1][]; system.fpc_initialize_array_dynarr(yHolder, 0); yHolder[0] = FY;
			SBUtils.setLength(yHolder, LY.Length << 2); FY = yHolder[0];
			byte[][] pHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(pHolder2, 0); pHolder2[0] = FP;
			SBUtils.lIntToPointer(LP, pHolder2); FP = pHolder2[0];
			byte[][] gHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(gHolder2, 0); gHolder2[0] = FG;
			SBUtils.lIntToPointer(LG, gHolder2); FG = gHolder2[0];
			byte[][] yHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(yHolder2, 0); yHolder2[0] = FY;
			SBUtils.lIntToPointer(LY, yHolder2); FY = yHolder2[0];
			byte[][] xHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(xHolder2, 0); xHolder2[0] = FX;
			SBUtils.lIntToPointer(LX, xHolder2); FX = xHolder2[0];
			// FSecretKey must be true before trimParams runs, otherwise the freshly written X
			// would not be trimmed.
			FSecretKey = true;
			FPublicKey = true;
			trimParams();
		}
		finally
		{
			TLInt[] lpFree = new TLInt[]{LP}; SBMath.lDestroy(lpFree); LP = lpFree[0];
			TLInt[] lgFree = new TLInt[]{LG}; SBMath.lDestroy(lgFree); LG = lgFree[0];
			TLInt[] lyFree = new TLInt[]{LY}; SBMath.lDestroy(lyFree); LY = lyFree[0];
			TLInt[] lxFree = new TLInt[]{LX}; SBMath.lDestroy(lxFree); LX = lxFree[0];
		}
	}
	
	/**
	 * Empties all four arrays and drops both flags after the base reset; clearPublic relies on
	 * this to wipe the secret part as well.
	 */
	public void reset() throws EElCryptoKeyError
	{
		super.reset();
		byte[][] pHolder = new byte[1][]; system.fpc_initialize_array_dynarr(pHolder, 0); pHolder[0] = FP;
		SBUtils.setLength(pHolder, 0); FP = pHolder[0];
		byte[][] gHolder = new byte[1][]; system.fpc_initialize_array_dynarr(gHolder, 0); gHolder[0] = FG;
		SBUtils.setLength(gHolder, 0); FG = gHolder[0];
		byte[][] yHolder = new byte[1][]; system.fpc_initialize_array_dynarr(yHolder, 0); yHolder[0] = FY;
		SBUtils.setLength(yHolder, 0); FY = yHolder[0];
		byte[][] xHolder = new byte[1][]; system.fpc_initialize_array_dynarr(xHolder, 0); xHolder[0] = FX;
		SBUtils.setLength(xHolder, 0); FX = xHolder[0];
		FPublicKey = false;
		FSecretKey = false;
	}
	
	public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
	}
	
	public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
	}
	
	/**
	 * Size[0] works both ways: zero on entry is a size query that only reports the encoded length,
	 * and a nonzero value is the caller's capacity at StartIndex in Buffer[0]; Params is not read.
	 */
	public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
			throws EElCryptoKeyError, EElOIDError
	{
		int Sz = 0;
		byte[] Buf = SBUtils.emptyArray();
		
		// first pass obtains the required size, second pass encodes
		byte[] bP = FP;
		byte[] bG = FG;
		byte[] bY = FY;
		byte[][] bufHolder = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder, 0); bufHolder[0] = Buf;
		// Encoding is run once to learn the length, the buffer is resized to it, and encoding runs
		// again into that buffer, then the buffer is resized to the length the second run
		// reported.
		int[] sizeRef = new int[]{Sz}; SBElgamal.encodePublicKey(bP, bG, bY, bufHolder, sizeRef); Buf = bufHolder[0]; Sz = sizeRef[0];
		byte[][] bufHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder2, 0); bufHolder2[0] = Buf;
		SBUtils.setLength(bufHolder2, Sz); Buf = bufHolder2[0];
		byte[] bP2 = FP;
		byte[] bG2 = FG;
		byte[] bY2 = FY;
		byte[][] bufHolder3 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder3, 0); bufHolder3[0] = Buf;
		int[] sizeRef2 = new int[]{Sz}; SBElgamal.encodePublicKey(bP2, bG2, bY2, bufHolder3, sizeRef2); Buf = bufHolder3[0]; Sz = sizeRef2[0];
		byte[][] bufHolder4 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder4, 0); bufHolder4[0] = Buf;
		SBUtils.setLength(bufHolder4, Sz); Buf = bufHolder4[0];
		
		// For a capacity of 300 and an encoding of 260 bytes, the bytes are copied and Size[0]
		// becomes 260; a capacity of 200 throws instead and nothing is copied.
		if (Size[0] != 0)
		{
			if ((Buf != null ? Buf.length : 0) > Size[0])
				throw new EElCryptoKeyError("Buffer too small");
			Size[0] = (Buf != null ? Buf.length : 0);
			SBUtils.sbMove(Buf, 0, Buffer[0], StartIndex, Size[0]);
		}
		else
		{
			Size[0] = (Buf != null ? Buf.length : 0);
		}
		
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = Buf;
		SBUtils.releaseArray(releaseHolder);
		byte[] released = releaseHolder[0];
	}
	
	/**
	 * Same size protocol and two-pass encoding as exportPublic, but encodes P, G and X, so it
	 * needs the secret part present to produce a meaningful result.
	 */
	public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
			throws EElCryptoKeyError, EElOIDError
	{
		int Sz = 0;
		byte[] Buf = SBUtils.emptyArray();
		
		//exporting private key
		byte[] bP = FP;
		byte[] bG = FG;
		byte[] bX = FX;
		byte[][] bufHolder = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder, 0); bufHolder[0] = Buf;
		int[] sizeRef = new int[]{Sz}; SBElgamal.encodePrivateKey(bP, bG, bX, bufHolder, sizeRef); Buf = bufHolder[0]; Sz = sizeRef[0];
		byte[][] bufHolder2 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder2, 0); bufHolder2[0] = Buf;
		SBUtils.setLength(bufHolder2, Sz); Buf = bufHolder2[0];
		byte[] bP2 = FP;
		byte[] bG2 = FG;
		byte[] bX2 = FX;
		byte[][] bufHolder3 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder3, 0); bufHolder3[0] = Buf;
		int[] sizeRef2 = new int[]{Sz}; SBElgamal.encodePrivateKey(bP2, bG2, bX2, bufHolder3, sizeRef2); Buf = bufHolder3[0]; Sz = sizeRef2[0];
		byte[][] bufHolder4 = new byte[1][]; system.fpc_initialize_array_dynarr(bufHolder4, 0); bufHolder4[0] = Buf;
		SBUtils.setLength(bufHolder4, Sz); Buf = bufHolder4[0];
		
		//copying result
		if (Size[0] != 0)
		{
			if ((Buf != null ? Buf.length : 0) > Size[0])
				throw new EElCryptoKeyError("Buffer too small");
			Size[0] = (Buf != null ? Buf.length : 0);
			SBUtils.sbMove(Buf, 0, Buffer[0], StartIndex, Size[0]);
		}
		else
		{
			Size[0] = (Buf != null ? Buf.length : 0);
		}
		
		byte[][] releaseHolder = new byte[1][];
		system.fpc_initialize_array_dynarr(releaseHolder, 0);
		releaseHolder[0] = Buf;
		SBUtils.releaseArray(releaseHolder);
		byte[] released = releaseHolder[0];
	}
	
	/**
	 * The copy takes the same provider, the four arrays as returned by cloneArray and both flags,
	 * but no token, so the new key is never in a prepared state.
	 */
	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElCryptoKeyError
	{
		TElCustomCryptoKey _result = null;
		TElBuiltInElgamalCryptoKey Res = new TElBuiltInElgamalCryptoKey(FCryptoProvider);
		Res.FP = SBUtils.cloneArray(this.FP);
		Res.FG = SBUtils.cloneArray(this.FG);
		Res.FY = SBUtils.cloneArray(this.FY);
		Res.FX = SBUtils.cloneArray(this.FX);
		Res.FSecretKey = this.FSecretKey;
		Res.FPublicKey = this.FPublicKey;
		_result = Res;
		return _result;
	}
	
	/**
	 * Compares against any key whose getAlgorithm matches, reading its values through getKeyProp
	 * with a null default, so a property the other key lacks counts as zero-length and matches
	 * only an empty field here.
	 */
	public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		boolean _result = false;
		byte[] B1 = new byte[0];
		try
		{
			_result = false;
			if (Source.getAlgorithm() == this.getAlgorithm())
			{
				_result = true;
				
				//checking 'p'
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_P), null);
				
				// Each value is checked by length first so compareMem never runs past the end of
				// B1; once a check fails, later checks are skipped and the result stays false.
				if (_result)
				{
					int len = (this.FP != null ? this.FP.length : 0);
					_result = (B1 != null ? B1.length : 0) == len;
				}
				if (_result)
				{
					byte[] bP = this.FP;
					byte[] bP2 = this.FP;
					_result = SBUtils.compareMem(bP, 0, B1, 0, (bP2 != null ? bP2.length : 0));
				}
				
				//checking 'g'
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_G), null);
				
				if (_result)
				{
					int len = (this.FG != null ? this.FG.length : 0);
					_result = (B1 != null ? B1.length : 0) == len;
				}
				if (_result)
				{
					byte[] bG = this.FG;
					byte[] bG2 = this.FG;
					_result = SBUtils.compareMem(bG, 0, B1, 0, (bG2 != null ? bG2.length : 0));
				}
				
				//checking 'x'
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_X), null);
				
				// X is skipped entirely when PublicOnly is set, so two keys with the same P, G and
				// Y compare equal regardless of their secret parts.
				if (_result && !PublicOnly)
				{
					int len = (this.FX != null ? this.FX.length : 0);
					_result = (B1 != null ? B1.length : 0) == len;
				}
				if (_result && !PublicOnly)
				{
					byte[] bX = this.FX;
					byte[] bX2 = this.FX;
					_result = SBUtils.compareMem(bX, 0, B1, 0, (bX2 != null ? bX2.length : 0));
				}
				
				//checking 'y'
				B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y), null);
				
				if (_result)
				{
					int len = (this.FY != null ? this.FY.length : 0);
					_result = (B1 != null ? B1.length : 0) == len;
				}
				
				if (_result)
				{
					byte[] bY = this.FY;
					byte[] bY2 = this.FY;
					_result = SBUtils.compareMem(bY, 0, B1, 0, (bY2 != null ? bY2.length : 0));
				}
			}
		}
		finally
		{
			byte[][] releaseHolder = new byte[1][];
			system.fpc_initialize_array_dynarr(releaseHolder, 0);
			releaseHolder[0] = B1;
			SBUtils.releaseArray(releaseHolder);
			B1 = releaseHolder[0];
		}
		
		return _result;
	}
	
	/**
	 * Clones everything and then empties X and drops the secret flag; FPublicKey keeps whatever
	 * value the source had.
	 */
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElCryptoKeyError
	{
		TElCustomCryptoKey _result = null;
		TElBuiltInElgamalCryptoKey Res;
		_result = clone(Params);
		Res = (TElBuiltInElgamalCryptoKey)_result;
		Res.FX = SBUtils.emptyArray();
		Res.FSecretKey = false;
		return _result;
	}
	
	/**
	 * Recognises only the four Elgamal property IDs by content; any other ID returns Default
	 * unchanged, and a recognised ID returns what cloneArray gives for the field even when that
	 * field is empty.
	 */
	public byte[] getKeyProp(byte[] PropID, byte[] Default)
	{
		byte[] _result;
		
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P)))
		{
			_result = SBUtils.cloneArray(FP);
		}
		else
		{
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G)))
			{
				_result = SBUtils.cloneArray(FG);
			}
			else
			{
				if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X)))
				{
					_result = SBUtils.cloneArray(FX);
				}
				else
				{
					if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y)))
					{
						_result = SBUtils.cloneArray(FY);
					}
					else
					{
						_result = Default;
					}
				}
			}
		}
		
		return _result;
	}
	
	/**
	 * The public flag needs P, G and Y all non-empty and the secret flag needs P, G and X
	 * non-empty, with a null array counted as empty; setting X on a key that has P and G but no Y
	 * makes it secret but not public.
	 */
	public static final void reAdjustKeyFlags(SetKeyPropVars state)
	{
		if ((state.self.FP != null ? state.self.FP.length : 0) > 0 && (state.self.FG != null ? state.self.FG.length : 0) > 0 && (state.self.FY != null ? state.self.FY.length : 0) > 0)
			state.self.FPublicKey = true;
		else
			state.self.FPublicKey = false;
		
		if ((state.self.FP != null ? state.self.FP.length : 0) > 0 && (state.self.FG != null ? state.self.FG.length : 0) > 0 && (state.self.FX != null ? state.self.FX.length : 0) > 0)
			state.self.FSecretKey = true;
		else
			state.self.FSecretKey = false;
	}
	
	/**
	 * Stores cloneArray's result of Value into the matching field and then recomputes both flags;
	 * an unrecognised PropID changes nothing, and an empty Value clears the field and can turn a
	 * flag off.
	 */
	public void setKeyProp(byte[] PropID, byte[] Value)
	{
		SetKeyPropVars nestedvars = new SetKeyPropVars();
		nestedvars.self = this;
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_P)))
		{
			byte[] copy = SBUtils.cloneArray(Value);
			nestedvars.self.FP = copy;
			reAdjustKeyFlags(nestedvars);
		}
		else
		{
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_G)))
			{
				byte[] copy = SBUtils.cloneArray(Value);
				nestedvars.self.FG = copy;
				reAdjustKeyFlags(nestedvars);
			}
			else
			{
				if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_X)))
				{
					byte[] copy = SBUtils.cloneArray(Value);
					nestedvars.self.FX = copy;
					reAdjustKeyFlags(nestedvars);
				}
				else
				{
					if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_ELGAMAL_Y)))
					{
						byte[] copy = SBUtils.cloneArray(Value);
						nestedvars.self.FY = copy;
						reAdjustKeyFlags(nestedvars);
					}
				}
			}
		}
	}
	
	/**
	 * Passes each array to trimParam; X is included only when the secret flag is set.
	 */
	final void trimParams()
	{
		SBCryptoProvBuiltInPKI.trimParam(FP);
		SBCryptoProvBuiltInPKI.trimParam(FG);
		SBCryptoProvBuiltInPKI.trimParam(FY);
		if (FSecretKey)
			SBCryptoProvBuiltInPKI.trimParam(FX);
	}
	
	public boolean getIsPublic()
	{
		boolean result;
		result = FPublicKey;
		return result;
	}
	
	public boolean getIsSecret()
	{
		boolean result;
		result = FSecretKey;
		return result;
	}
	
	public boolean getIsExportable()
	{
		boolean result;
		result = true;
		return result;
	}
	
	public boolean getIsPersistent()
	{
		boolean result;
		result = false;
		return result;
	}
	
	public boolean getIsValid()
	{
		boolean result;
		result = true;
		return result;
	}
	
	/**
	 * Counts stored bytes, not significant bits: a 128-byte FP reports 1024.
	 */
	public int getBits()
	{
		int result;
		result = ((FP != null ? FP.length : 0) << 3);
		return result;
	}
	
	/**
	 * A fixed identifier; equals requires the other key to return the same value before comparing
	 * any properties.
	 */
	public int getAlgorithm()
	{
		int result;
		result = 29699;
		return result;
	}
	
	public TElCustomCryptoKeyStorage getKeyStorage()
	{
		TElCustomCryptoKeyStorage result;
		result = null;
		return result;
	}
	
	/**
	 * Goes through reset, so clearing the public part also clears X and the secret flag.
	 */
	public void clearPublic() throws EElCryptoKeyError
	{
		reset();
	}
	
	/**
	 * Leaves P, G, Y and FPublicKey alone, so a key that had both parts stays public.
	 */
	public void clearSecret()
	{
		FX = SBUtils.emptyArray();
		FSecretKey = false;
	}
	
	/**
	 * Throws if a token already exists, then applies the same size limit as generate using getBits
	 * instead of a requested size.
	 */
	public void prepareForEncryption(boolean MultiUse) throws EElBuiltInCryptoProviderError
	{
		if (FToken != null)
			throw new EElBuiltInCryptoProviderError("Key is already prepared");
		
		if ( (FCryptoProvider != null) && 
				(FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
				(FCryptoProvider.getOptions().getMaxPublicKeySize() < this.getBits()) )
		{
			throw new EElBuiltInCryptoProviderError("Public key is too long");
		}

		TLInt[] pHolder = new TLInt[1]; SBMath.lCreate(pHolder); TLInt P = pHolder[0];
		TLInt[] gHolder = new TLInt[1]; SBMath.lCreate(gHolder); TLInt G = gHolder[0];
		TLInt[] yHolder = new TLInt[1]; SBMath.lCreate(yHolder); TLInt Y = yHolder[0];
		try
		{
			// P, G and Y are converted to big integers from their whole byte arrays; the integers
			// are destroyed in the finally block after the calculator has been called.
			byte[] bP = FP;
			byte[] bP2 = FP;
			TLInt[] pArr = new TLInt[]{P}; SBUtils.pointerToLInt(pArr, bP, 0, (bP2 != null ? bP2.length : 0)); P = pArr[0];
			byte[] bG = FG;
			byte[] bG2 = FG;
			TLInt[] gArr = new TLInt[]{G}; SBUtils.pointerToLInt(gArr, bG, 0, (bG2 != null ? bG2.length : 0)); G = gArr[0];
			byte[] bY = FY;
			byte[] bY2 = FY;
			TLInt[] yArr = new TLInt[]{Y}; SBUtils.pointerToLInt(yArr, bY, 0, (bY2 != null ? bY2.length : 0)); Y = yArr[0];
			
			FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalEncryption(P, G, Y);
			
			// The token is stored first and only then FReleaseToken is set, so it reflects the
			// MultiUse argument of the preparation that made the current token.
			if (!MultiUse)
				FReleaseToken = true;
			else
				FReleaseToken = false;
		}
		finally
		{
			TLInt[] pFree = new TLInt[]{P}; SBMath.lDestroy(pFree); P = pFree[0];
			TLInt[] gFree = new TLInt[]{G}; SBMath.lDestroy(gFree); G = gFree[0];
			TLInt[] yFree = new TLInt[]{Y}; SBMath.lDestroy(yFree); Y = yFree[0];
		}
	}
	
	/**
	 * Works like prepareForEncryption but hands only P and G to the calculator, so Y and X are not
	 * read here.
	 */
	public void prepareForSigning(boolean MultiUse) throws EElBuiltInCryptoProviderError
	{
		if (FToken != null)
			throw new EElBuiltInCryptoProviderError("Key is already prepared");
		
		if ( (FCryptoProvider != null) && 
				(FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) &&
				(FCryptoProvider.getOptions().getMaxPublicKeySize() < this.getBits()) )
		{
			throw new EElBuiltInCryptoProviderError("Public key is too long");
		}

		TLInt[] egpHolder = new TLInt[1]; SBMath.lCreate(egpHolder); TLInt EGP = egpHolder[0];
		TLInt[] eggHolder = new TLInt[1]; SBMath.lCreate(eggHolder); TLInt EGG = eggHolder[0];
		try
		{
			byte[] bP = FP;
			byte[] bP2 = FP;
			TLInt[] egpArr = new TLInt[]{EGP}; SBUtils.pointerToLInt(egpArr, bP, 0, (bP2 != null ? bP2.length : 0)); EGP = egpArr[0];
			byte[] bG = FG;
			byte[] bG2 = FG;
			TLInt[] eggArr = new TLInt[]{EGG}; SBUtils.pointerToLInt(eggArr, bG, 0, (bG2 != null ? bG2.length : 0)); EGG = eggArr[0];
			
			FToken = SBPKIAsync.getGlobalAsyncCalculator().beginElgamalSigning(EGP, EGG);
			
			if (!MultiUse)
				FReleaseToken = true;
			else
				FReleaseToken = false;
		}
		finally
		{
			TLInt[] egpFree = new TLInt[]{EGP}; SBMath.lDestroy(egpFree); EGP = egpFree[0];
			TLInt[] eggFree = new TLInt[]{EGG}; SBMath.lDestroy(eggFree); EGG = eggFree[0];
		}
	}
	
	/**
	 * Does nothing when no token exists; otherwise the token is cancelled and then freed and set
	 * to null in a finally block, so FToken is cleared even if cancel throws, allowing a later
	 * prepare call.
	 */
	public void cancelPreparation() throws InterruptedException
	{
		if (FToken != null)
		{
			try
			{
				FToken.cancel();
			}
			finally
			{
				Object[] holder = new Object[]{FToken}; SBUtils.freeAndNil(holder); FToken = (TElPublicKeyComputationToken)holder[0];
			}
		}
	}
	
	/**
	 * Reports false both when nothing was prepared and when the prepared work has not finished.
	 */
	public boolean asyncOperationFinished()
	{
		boolean result;
		if (FToken == null)
			result = false;
		else
			result = FToken.getFinished();
		return result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElBuiltInElgamalCryptoKey()
	{
	}
	
	/**
	 * Looks up the method named create__fpcvirtualclassmethod__ with the given parameter types
	 * through class c and invokes it with the provider, so the class passed in decides which
	 * factory method runs.
	 */
	public static TElBuiltInElgamalCryptoKey create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		VirtualClassMethodPV pv = new VirtualClassMethodPV();
		new VirtualClassMethodPV(c, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		return pv.invoke(CryptoProvider);
	}
	
	/**
	 * Target of the lookup in create; it simply runs the provider constructor, so the result
	 * starts as an empty key.
	 */
	public static TElBuiltInElgamalCryptoKey create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)
			throws EElCryptoKeyError
	{
		TElBuiltInElgamalCryptoKey result;
		result = new TElBuiltInElgamalCryptoKey(CryptoProvider);
		return result;
	}
	
	/**
	 * Typed wrapper over FpcBaseProcVarType whose invoke casts the reflective call's result to
	 * this key class.
	 */
	private static final class VirtualClassMethodPV extends FpcBaseProcVarType
	{
		public VirtualClassMethodPV()
		{
		}
		
		public VirtualClassMethodPV(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}
		
		public VirtualClassMethodPV(TMethod meth)
		{
			super(meth);
		}
		
		/**
		 * The cast fails with ClassCastException if the resolved method returns an object that is
		 * not this key type.
		 */
		public final TElBuiltInElgamalCryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
		{
			TElBuiltInElgamalCryptoKey result = (TElBuiltInElgamalCryptoKey)invokeObjectFunc(new Object[] {CryptoProvider});
			return result;
		}
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
}
