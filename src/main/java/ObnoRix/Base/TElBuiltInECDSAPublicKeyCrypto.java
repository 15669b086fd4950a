/*
 * Signs and verifies with ECDSA over built-in EC key material, and offers no encryption. Signing
 * runs signInit, then any number of signUpdate calls, then signFinal. Verifying runs verifyInit
 * with the signature, then verifyUpdate, then verifyFinal. Input is either hashed as it arrives by
 * a TElBuiltInHashFunction picked by getUsedHashFunction, or, when FInputIsHash is set, gathered
 * raw in FSpool and used as the hash itself. The signature bytes are either built by
 * SBDSA.encodeSignature from R and S or, when FPlainECDSA is set, are R followed by S, and the
 * static create methods build instances through a class argument.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElBuiltInECDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
	/**
	 * Hash id used for signing and verifying. 32767, which reset() stores, makes
	 * getUsedHashFunction derive the id from FOID instead.
	 */
	protected int FHashAlgorithm;
	
	/**
	 * When true, a signature is R and S laid end to end instead of SBDSA.encodeSignature output,
	 * and signEx/verifyEx get Flag 1.
	 */
	protected boolean FPlainECDSA;
	
	/**
	 * Private copy of the OID given to the constructor. reset() sets it to an empty array, so
	 * instances built without an OID match none of the OID branches.
	 */
	protected byte[] FOID;
	
	/**
	 * Created by signInit or verifyInit only when FInputIsHash is false. signFinal, verifyFinal
	 * and Destroy release it, so each init is needed before the next update.
	 */
	protected TElBuiltInHashFunction FHashFunction;
	
	/**
	 * Raw input collected by the update methods when FInputIsHash is true; both init methods empty
	 * it, and the whole buffer becomes the hash.
	 */
	protected byte[] FSpool;
	
	/**
	 * Copy of the signature handed to verifyInit, read later by verifyFinal; an empty value makes
	 * verifyFinal return 1.
	 */
	protected byte[] FSignature;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	public void Destroy()
	{
		// The hash function exists only between an init call and its final call, so it may already
		// be null here.
		if (FHashFunction != null)
		{
			// One-element array that serves as a by-reference slot; whatever freeAndNil leaves in
			// it is written back to the field.
			Object[] HashFunctionRef = {FHashFunction};
			SBUtils.freeAndNil(HashFunctionRef);
			FHashFunction = (TElBuiltInHashFunction)HashFunctionRef[0];
		}
		super.Destroy();
	}
	
	// Maps the signature OID (or, for the recommended OID, the key size) to a hash algorithm id
	protected final int getUsedHashFunction()
	{
		int result = 32767;
		// Any value other than 32767 is returned as set; only 32767 falls through to the OID
		// lookup. Example: after the int constructor the field is 28929, so that is returned
		// whatever FOID holds.
		if (FHashAlgorithm == 32767)
		{
			if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)))
			{
				result = 28929;
			}
			else
			{
				if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)))
				{
					result = 28935;
				}
				else
				{
					if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)))
					{
						result = 28932;
					}
					else
					{
						if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)))
						{
							result = 28933;
						}
						else
						{
							if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)))
							{
								result = 28934;
							}
							else
							{
								// For this OID the hash follows the key size. A 256-bit key gives
								// 28932, a 384-bit key gives 28933, and a 521-bit key passes every
								// bound and gives 32767.
								if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)))
								{
									// Without key material the size is unknown, so the method
									// returns 32767 instead of guessing.
									if (FKeyMaterial != null)
									{
										// setKeyMaterial only stores TElBuiltInECCryptoKey
										// instances, and this cast relies on that.
										int KeyBits = ((TElBuiltInECCryptoKey)(FKeyMaterial)).getBits();
										if (KeyBits <= 160)
										{
											result = 28929;
										}
										else
										{
											if (KeyBits <= 224)
											{
												result = 28935;
											}
											else
											{
												if (KeyBits <= 256)
												{
													result = 28932;
												}
												else
												{
													if (KeyBits <= 384)
													{
														result = 28933;
													}
													else
													{
														if (KeyBits <= 512)
														{
															result = 28934;
														}
														else
														{
															result = 32767;
														}
													}
												}
											}
										}
									}
									else
									{
										result = 32767;
									}
								}
								else
								{
									// The PLAIN OIDs map to the same ids as their non-plain forms,
									// with RIPEMD160 as the one extra; choosing one does not set
									// FPlainECDSA.
									if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)))
									{
										result = 28929;
									}
									else
									{
										if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)))
										{
											result = 28935;
										}
										else
										{
											if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)))
											{
												result = 28932;
											}
											else
											{
												if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)))
												{
													result = 28933;
												}
												else
												{
													if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)))
													{
														result = 28934;
													}
													else
													{
														if (SBUtils.compareContent(FOID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)))
														{
															result = 28937;
														}
														else
														{
															result = 32767;
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			}
		}
		else
		{
			result = FHashAlgorithm;
		}
		return result;
	}
	
	@Override
	public boolean getSupportsEncryption()
	{
		return false;
	}
	
	@Override
	public boolean getSupportsSigning()
	{
		return true;
	}
	
	@Override
	public void setKeyMaterial(TElCustomCryptoKey Material) throws EElBuiltInCryptoProviderError
	{
		// Keys of any other kind are rejected before being stored, so the EC key props read in
		// signFinal and verifyFinal and the cast in getUsedHashFunction find the expected type.
		if (!(Material instanceof TElBuiltInECCryptoKey))
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
		FKeyMaterial = Material;
	}
	
	public int getHashAlgorithm()
	{
		return FHashAlgorithm;
	}
	
	public boolean getPlainECDSA()
	{
		return FPlainECDSA;
	}
	
	/**
	 * Setting 32767 brings back OID-based selection; any other value overrides the OID.
	 */
	public void setHashAlgorithm(int __fpc_newval__)
	{
		FHashAlgorithm = __fpc_newval__;
	}
	
	/**
	 * Must match on both sides: a signature made with one setting fails verification under the
	 * other, since the R/S layout differs.
	 */
	public void setPlainECDSA(boolean __fpc_newval__)
	{
		FPlainECDSA = __fpc_newval__;
	}
	
	//Added to emulate static virtual method
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
	{
		boolean result = false;
		// Only the id 29702 is accepted; any other value returns false.
		switch ((int)(Alg) & 0xFFFFFFFF)
		{
			case 29702:
			{
				result = true;
				break;
			}
			
		}
		return result;
	}
	
	//Added to emulate static virtual method
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
	{
		boolean result = false;
		// Accepts exactly the twelve OIDs that getUsedHashFunction can map: five ECDSA hash OIDs,
		// the recommended OID and six PLAIN OIDs.
		if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA1)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA224)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA256)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA384)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_SHA512)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_RECOMMENDED)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA1)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA224)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA256)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA384)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_SHA512)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_ECDSA_PLAIN_RIPEMD160)))
		{
			result = true;
		}
		return result;
	}
	
	//Added to emulate static virtual method
	protected static String getName__fpcvirtualclassmethod__(Class<?> c)
	{
		return "ECDSA";
	}
	
	//Added to emulate static virtual method
	protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
	{
		return "Implements ECDSA signing functionality";
	}
	
	/**
	 * Only forwards to the base class, which handles the buffered FOutput and the stream.
	 */
	@Override
	protected void writeToOutput(byte[] Buffer, int Index, int Size)
	{
		super.writeToOutput(Buffer, Index, Size);
	}
	
	@Override
	protected void reset()
	{
		// Base state is reset first, and the fields here are then put back to their defaults:
		// OID-derived hash, no OID, and input hashed rather than taken as-is.
		super.reset();
		FHashAlgorithm = 32767;
		FOID = SBUtils.emptyArray();
		FInputIsHash = false;
	}
	
	public TElBuiltInECDSAPublicKeyCrypto(byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
	{
		super();
		reset();
		// The OID is cloned before the support check, so the instance keeps its own copy even if
		// the caller changes the array later.
		FOID = SBUtils.cloneArray(OID);
		FPlainECDSA = false;
		// FHashAlgorithm is still 32767 from reset(), so the hash will come from this OID; an OID
		// outside the accepted set throws here.
		if (!(isAlgorithmSupported((Class)getClass(), OID)))
		{
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[]{SBStrUtils.oidToStr(OID)}));
		}
	}
	
	public TElBuiltInECDSAPublicKeyCrypto(int Alg) throws EElBuiltInCryptoProviderError
	{
		super();
		reset();
		// With an algorithm id instead of an OID, FOID stays empty, so the hash id is fixed to
		// 28929 here and is not derived.
		FHashAlgorithm = 28929;
		FPlainECDSA = false;
		if (!(isAlgorithmSupported((Class)getClass(), Alg)))
		{
			throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[]{((Integer)Alg)}));
		}
	}
	
	public TElBuiltInECDSAPublicKeyCrypto()
	{
		super();
		reset();
		// The no-argument form runs no support check, and like the int form it fixes the hash id
		// to 28929.
		FHashAlgorithm = 28929;
	}
	
	/**
	 * Encodes R and S through SBDSA.encodeSignature with a size-query protocol. SigSize[0] is the
	 * caller's capacity on input and the needed size on output. Sig[0] is written only when that
	 * capacity is enough, so calling with SigSize[0] = 0 just reports the size and a second call
	 * fills the buffer.
	 */
	public final void encodeSignature(byte[] R, int RIndex, int RSize, byte[] S, int SIndex, int SSize, byte[][] Sig, int SigIndex, int[] SigSize)
	{
		byte[] TmpR = new byte[0]; 
		byte[] TmpS = new byte[0]; 
		byte[] TmpSig = new byte[0];
		try
		{
			TmpR = SBStrUtils.copy(R, RIndex, RSize);
			TmpS = SBStrUtils.copy(S, SIndex, SSize);
			{
				byte[][] TmpSigRef = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpSigRef, 0);
				TmpSigRef[0] = TmpSig;
				// The scratch output is sized to the caller's capacity; with capacity 0 it is
				// empty, and the encoder then only reports the needed length.
				SBUtils.setLength(TmpSigRef, SigSize[0]);
				TmpSig = TmpSigRef[0];
			}
			int TmpSigSize = SigSize[0];
			{
				byte[][] TmpSigRef = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpSigRef, 0);
				TmpSigRef[0] = TmpSig;
				int[] TmpSigSizeRef = new int[] {TmpSigSize};
				SBDSA.encodeSignature(TmpR, TmpS, TmpSigRef, TmpSigSizeRef);
				TmpSig = TmpSigRef[0];
				TmpSigSize = TmpSigSizeRef[0];
			}
			// If the capacity is too small the caller's array is left untouched, though the needed
			// size is still reported below.
			if (SigSize[0] >= TmpSigSize)
			{
				SBUtils.sbMove(TmpSig, 0, Sig[0], SigIndex, TmpSigSize);
			}
			SigSize[0] = TmpSigSize;
		}
		finally
		{
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpR;
				SBUtils.releaseArray(ReleaseRef);
				TmpR = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpS;
				SBUtils.releaseArray(ReleaseRef);
				TmpS = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpSig;
				SBUtils.releaseArray(ReleaseRef);
				TmpSig = ReleaseRef[0];
			}
		}
	}
	
	/**
	 * Splits an encoded signature into R and S with the same size-query protocol as
	 * encodeSignature. RSize[0] and SSize[0] are capacities on input and real sizes on output.
	 * Nothing is copied unless both fit, so verifyFinal calls it once with zero sizes and again
	 * with buffers of the reported sizes.
	 */
	public final void decodeSignature(byte[] Sig, int SigIndex, int SigSize, byte[][] R, int RIndex, int[] RSize, byte[][] S, int SIndex, int[] SSize)
	{
		byte[] TmpR = new byte[0]; 
		byte[] TmpS = new byte[0]; 
		byte[] TmpSig = new byte[0];
		try
		{
			TmpSig = SBStrUtils.copy(Sig, SigIndex, SigSize);
			{
				byte[][] TmpRRef = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpRRef, 0);
				TmpRRef[0] = TmpR;
				SBUtils.setLength(TmpRRef, RSize[0]);
				TmpR = TmpRRef[0];
			}
			{
				byte[][] TmpSRef = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpSRef, 0);
				TmpSRef[0] = TmpS;
				SBUtils.setLength(TmpSRef, SSize[0]);
				TmpS = TmpSRef[0];
			}
			int TmpRSize = RSize[0]; 
			int TmpSSize = SSize[0];
			{
				byte[][] TmpRRef = new byte[1][];
				system.fpc_initialize_array_dynarr(TmpRRef, 0);
				TmpRRef[0] = TmpR;
				int[] TmpRSizeRef = new int[] {TmpRSize};
				{
					byte[][] TmpSRef = new byte[1][];
					system.fpc_initialize_array_dynarr(TmpSRef, 0);
					TmpSRef[0] = TmpS;
					int[] TmpSSizeRef = new int[] {TmpSSize};
					SBDSA.decodeSignature(TmpSig, TmpRRef, TmpRSizeRef, TmpSRef, TmpSSizeRef);
					TmpR = TmpRRef[0];
					TmpRSize = TmpRSizeRef[0];
					TmpS = TmpSRef[0];
					TmpSSize = TmpSSizeRef[0];
				}
			}
			// Both parts must fit. If only R fits, neither is copied, so the caller never sees
			// half a result.
			if ((RSize[0] >= TmpRSize) && (SSize[0] >= TmpSSize))
			{
				SBUtils.sbMove(TmpR, 0, R[0], RIndex, TmpRSize);
				SBUtils.sbMove(TmpS, 0, S[0], SIndex, TmpSSize);
			}
			RSize[0] = TmpRSize;
			SSize[0] = TmpSSize;
		}
		finally
		{
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpR;
				SBUtils.releaseArray(ReleaseRef);
				TmpR = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpS;
				SBUtils.releaseArray(ReleaseRef);
				TmpS = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = TmpSig;
				SBUtils.releaseArray(ReleaseRef);
				TmpSig = ReleaseRef[0];
			}
		}
	}
	
	/**
	 * Needs secret key material. Detached is not used here, and FSpool is emptied so leftover
	 * input from an earlier pass is not mixed in.
	 */
	@Override
	public void signInit(boolean Detached) throws EElBuiltInCryptoProviderError
	{
		if ((FKeyMaterial == null) || (!FKeyMaterial.getIsSecret()))
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
		{
			byte[][] SpoolRef = new byte[1][];
			system.fpc_initialize_array_dynarr(SpoolRef, 0);
			SpoolRef[0] = FSpool;
			SBUtils.setLength(SpoolRef, 0);
			FSpool = SpoolRef[0];
		}
		if (!FInputIsHash)
		{
			// The hash id is resolved now, so later changes to FHashAlgorithm or the key do not
			// affect a pass already started.
			FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
		}
	}
	
	@Override
	public void signUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError
	{
		if (!FInputIsHash)
		{
			// FHashFunction exists only after signInit with FInputIsHash false, so this method
			// must not be called before signInit.
			FHashFunction.update(Buffer, Index, Size);
		}
		else
		{
			// The spool grows by Size each call and the new bytes go at the old end. Example: 20
			// bytes held plus 12 new gives a 32-byte spool with the new data at offset 20.
			int OldLen = 0;
			if (FSpool != null)
			{
				OldLen = FSpool.length;
			}
			{
				byte[][] SpoolRef = new byte[1][];
				system.fpc_initialize_array_dynarr(SpoolRef, 0);
				SpoolRef[0] = FSpool;
				SBUtils.setLength(SpoolRef, OldLen + Size);
				FSpool = SpoolRef[0];
			}
			SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
		}
	}
	
	/**
	 * Signs once, stores the signature through writeToOutput, and sets FFinished. Later calls skip
	 * signing and only copy FOutput out again. When the output is not a stream, an empty Buffer[0]
	 * only reports the size in Size[0], and a non-empty one receives the bytes, so the usual
	 * pattern is a size query followed by a second call.
	 */
	@Override
	public void signFinal(byte[][] Buffer, int StartIndex, int[] Size) throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError
	{
		byte[] Hash = new byte[0]; 
		byte[] R = new byte[0]; 
		byte[] S = new byte[0]; 
		byte[] Sig = new byte[0]; 
		byte[] N = new byte[0]; 
		byte[] D = new byte[0]; 
		byte[] A = new byte[0]; 
		byte[] B = new byte[0]; 
		byte[] P = new byte[0]; 
		byte[] X = new byte[0]; 
		byte[] Y = new byte[0];
		try
		{
			if (!FFinished)
			{
				if (!FInputIsHash)
				{
					// The hash function is released right after finishing, so a new signInit is
					// needed before another signing pass.
					Hash = FHashFunction.finish();
					Object[] HashFunctionRef = {FHashFunction};
					SBUtils.freeAndNil(HashFunctionRef);
					FHashFunction = (TElBuiltInHashFunction)HashFunctionRef[0];
				}
				else
				{
					{
						byte[][] HashRef = new byte[1][];
						system.fpc_initialize_array_dynarr(HashRef, 0);
						HashRef[0] = Hash;
						// In raw-input mode the spooled bytes, whatever their length, are used as
						// the hash with no further hashing.
						SBUtils.setLength(HashRef, (FSpool != null ? FSpool.length : 0));
						Hash = HashRef[0];
					}
					SBUtils.sbMove(FSpool, 0, Hash, 0, (Hash != null ? Hash.length : 0));
				}
				N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
				P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
				D = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
				A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
				B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
				X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
				Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
				// The field value and field type are read as integer props with 0 as the second
				// argument; they go to signEx next to the curve parameters.
				int Fld = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
				int FldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
				int Flag = 0;
				if (FPlainECDSA)
				{
					Flag = 1;
				}
				// All seven byte props must be present and non-empty. A missing one, even the
				// private value D, stops signing with "Bad key material" before signEx runs.
				if (((N != null ? N.length : 0) == 0) || ((D != null ? D.length : 0) == 0) || ((A != null ? A.length : 0) == 0) || ((B != null ? B.length : 0) == 0) || ((X != null ? X.length : 0) == 0) || ((Y != null ? Y.length : 0) == 0) || ((P != null ? P.length : 0) == 0))
				{
					throw new EElBuiltInCryptoProviderError("Bad key material");
				}
				int RSize = 0;
				int SSize = 0;
				// First call only reports the sizes needed for R and S
				{
					byte[][] RRef = new byte[1][];
					system.fpc_initialize_array_dynarr(RRef, 0);
					RRef[0] = R;
					int[] RSizeRef = new int[] {RSize};
					{
						byte[][] SRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SRef, 0);
						SRef[0] = S;
						int[] SSizeRef = new int[] {SSize};
						SBECDSA.signEx(Hash, D, A, B, X, Y, N, P, FldType, Fld, Flag, RRef, RSizeRef, SRef, SSizeRef);
						R = RRef[0];
						RSize = RSizeRef[0];
						S = SRef[0];
						SSize = SSizeRef[0];
					}
				}
				// Zero sizes after the query mean signEx could not work out an R or S length, so
				// signing stops before any buffer is allocated.
				if ((RSize == 0) || (SSize == 0))
				{
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				{
					byte[][] RRef = new byte[1][];
					system.fpc_initialize_array_dynarr(RRef, 0);
					RRef[0] = R;
					SBUtils.setLength(RRef, RSize);
					R = RRef[0];
				}
				{
					byte[][] SRef = new byte[1][];
					system.fpc_initialize_array_dynarr(SRef, 0);
					SRef[0] = S;
					SBUtils.setLength(SRef, SSize);
					S = SRef[0];
				}
				{
					byte[][] RRef = new byte[1][];
					system.fpc_initialize_array_dynarr(RRef, 0);
					RRef[0] = R;
					int[] RSizeRef = new int[] {RSize};
					{
						byte[][] SRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SRef, 0);
						SRef[0] = S;
						int[] SSizeRef = new int[] {SSize};
						// Second signEx call with buffers of the reported sizes. R and S are read
						// back because signEx may return new arrays and may update the sizes.
						boolean Signed = SBECDSA.signEx(Hash, D, A, B, X, Y, N, P, FldType, Fld, Flag, RRef, RSizeRef, SRef, SSizeRef);
						R = RRef[0];
						RSize = RSizeRef[0];
						S = SRef[0];
						SSize = SSizeRef[0];
						if (!Signed)
						{
							throw new EElBuiltInCryptoProviderError("Signing failed");
						}
					}
				}
				int SigSize = 0;
				if (!FPlainECDSA)
				{
					SigSize = 0;
					{
						byte[][] SigRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SigRef, 0);
						SigRef[0] = Sig;
						int[] SigSizeRef = new int[] {SigSize};
						// Size query: Sig is empty and SigSize 0, so encodeSignature only reports
						// the encoded length.
						encodeSignature(R, 0, RSize, S, 0, SSize, SigRef, 0, SigSizeRef);
						Sig = SigRef[0];
						SigSize = SigSizeRef[0];
					}
					{
						byte[][] SigRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SigRef, 0);
						SigRef[0] = Sig;
						SBUtils.setLength(SigRef, SigSize);
						Sig = SigRef[0];
					}
					{
						byte[][] SigRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SigRef, 0);
						SigRef[0] = Sig;
						int[] SigSizeRef = new int[] {SigSize};
						// Now that Sig has the reported length, encodeSignature copies the encoded
						// bytes into it.
						encodeSignature(R, 0, RSize, S, 0, SSize, SigRef, 0, SigSizeRef);
						Sig = SigRef[0];
						SigSize = SigSizeRef[0];
					}
				}
				else
				{
					// Plain layout is R then S with no framing. Example: RSize 32 and SSize 32
					// give a 64-byte signature with S starting at offset 32.
					SigSize = RSize + SSize;
					{
						byte[][] SigRef = new byte[1][];
						system.fpc_initialize_array_dynarr(SigRef, 0);
						SigRef[0] = Sig;
						SBUtils.setLength(SigRef, SigSize);
						Sig = SigRef[0];
					}
					SBUtils.sbMove(R, 0, Sig, 0, RSize);
					SBUtils.sbMove(S, 0, Sig, RSize, SSize);
				}
				if (SigSize == 0)
				{
					throw new EElBuiltInCryptoProviderError("Signing failed");
				}
				writeToOutput(Sig, 0, SigSize);
				FFinished = true;
			}
			// For stream output writeToOutput has already sent the bytes, so Buffer and Size are
			// left alone.
			if (!FOutputIsStream)
			{
				if (((Buffer[0] != null ? Buffer[0].length : 0) != 0))
				{
					// Size[0] is the capacity of Buffer[0] from StartIndex. A capacity below the
					// signature length throws, and no partial copy is made.
					if (((FOutput != null ? FOutput.length : 0) > Size[0]))
					{
						throw new EElBuiltInCryptoProviderError("Buffer too small");
					}
					Size[0] = (FOutput != null ? FOutput.length : 0);
					SBUtils.sbMove(FOutput, 0, Buffer[0], StartIndex, Size[0]);
				}
				else
				{
					// Size-query case: an empty Buffer[0] gets no bytes, only the length, and the
					// signature stays in FOutput for the next call.
					Size[0] = (FOutput != null ? FOutput.length : 0);
				}
			}
		}
		finally
		{
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = R;
				SBUtils.releaseArray(ReleaseRef);
				R = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = S;
				SBUtils.releaseArray(ReleaseRef);
				S = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = Sig;
				SBUtils.releaseArray(ReleaseRef);
				Sig = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = N;
				SBUtils.releaseArray(ReleaseRef);
				N = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = D;
				SBUtils.releaseArray(ReleaseRef);
				D = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = A;
				SBUtils.releaseArray(ReleaseRef);
				A = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = B;
				SBUtils.releaseArray(ReleaseRef);
				B = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = P;
				SBUtils.releaseArray(ReleaseRef);
				P = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = X;
				SBUtils.releaseArray(ReleaseRef);
				X = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = Y;
				SBUtils.releaseArray(ReleaseRef);
				Y = ReleaseRef[0];
			}
		}
	}
	
	/**
	 * Needs public key material. The signature is copied twice, into a scratch array and then into
	 * FSignature, so the instance keeps its own bytes. Detached is not used.
	 */
	@Override
	public void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElBuiltInCryptoProviderError
	{
		byte[] RealSigPtr = new byte[0];
		if ((FKeyMaterial == null) || (!FKeyMaterial.getIsPublic()))
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
		try
		{
			{
				byte[][] SpoolRef = new byte[1][];
				system.fpc_initialize_array_dynarr(SpoolRef, 0);
				SpoolRef[0] = FSpool;
				SBUtils.setLength(SpoolRef, 0);
				FSpool = SpoolRef[0];
			}
			{
				byte[][] RealSigRef = new byte[1][];
				system.fpc_initialize_array_dynarr(RealSigRef, 0);
				RealSigRef[0] = RealSigPtr;
				SBUtils.setLength(RealSigRef, SigSize);
				RealSigPtr = RealSigRef[0];
			}
			// Copies SigSize bytes from Index, so the caller's array must hold at least Index +
			// SigSize bytes.
			SBUtils.sbMove(Signature, Index, RealSigPtr, 0, SigSize);
			int RealSigSize = SigSize;
			{
				byte[][] SignatureRef = new byte[1][];
				system.fpc_initialize_array_dynarr(SignatureRef, 0);
				SignatureRef[0] = FSignature;
				SBUtils.setLength(SignatureRef, RealSigSize);
				FSignature = SignatureRef[0];
			}
			SBUtils.sbMove(RealSigPtr, 0, FSignature, 0, RealSigSize);
			if (!FInputIsHash)
			{
				// As in signInit, the hash id is fixed when the pass starts.
				FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
			}
		}
		finally
		{
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = RealSigPtr;
				SBUtils.releaseArray(ReleaseRef);
				RealSigPtr = ReleaseRef[0];
			}
		}
	}
	
	@Override
	public void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElHashFunctionUnsupportedError
	{
		if (!FInputIsHash)
		{
			// FHashFunction exists only after verifyInit in hashing mode, so verifyInit has to
			// come first.
			FHashFunction.update(Buffer, Index, Size);
		}
		else
		{
			// Same growth rule as signUpdate: the new bytes go at the current end of FSpool.
			int OldLen = 0;
			if (FSpool != null)
			{
				OldLen = FSpool.length;
			}
			{
				byte[][] SpoolRef = new byte[1][];
				system.fpc_initialize_array_dynarr(SpoolRef, 0);
				SpoolRef[0] = FSpool;
				SBUtils.setLength(SpoolRef, OldLen + Size);
				FSpool = SpoolRef[0];
			}
			SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
		}
	}
	
	/**
	 * Returns 0 when the signature checks out and 1 when it does not. A signature that will not
	 * decode, or an empty one, also gives 1. Key material lacking a needed prop throws instead of
	 * returning a result.
	 */
	@Override
	public int verifyFinal() throws EElBuiltInCryptoProviderError, EElECError, EElHashFunctionUnsupportedError
	{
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
		// No null check is made here, so verifyInit must have stored key material first.
		if (!FKeyMaterial.getIsPublic())
		{
			throw new EElBuiltInCryptoProviderError("Bad key material");
		}
		try
		{
			if (!FInputIsHash)
			{
				Hash = FHashFunction.finish();
				Object[] HashFunctionRef = {FHashFunction};
				SBUtils.freeAndNil(HashFunctionRef);
				FHashFunction = (TElBuiltInHashFunction)HashFunctionRef[0];
			}
			else
			{
				{
					byte[][] HashRef = new byte[1][];
					system.fpc_initialize_array_dynarr(HashRef, 0);
					HashRef[0] = Hash;
					SBUtils.setLength(HashRef, (FSpool != null ? FSpool.length : 0));
					Hash = HashRef[0];
				}
				// The spool is emptied after its bytes become the hash, so the next pass starts
				// clean.
				SBUtils.sbMove(FSpool, 0, Hash, 0, (FSpool != null ? FSpool.length : 0));
				{
					byte[][] SpoolRef = new byte[1][];
					system.fpc_initialize_array_dynarr(SpoolRef, 0);
					SpoolRef[0] = FSpool;
					SBUtils.setLength(SpoolRef, 0);
					FSpool = SpoolRef[0];
				}
			}
			// A single-pass block: the labelled breaks leave it early with result set, and the
			// finally clause still releases every scratch array.
			Label1:
			do
			{
				// An empty stored signature skips decoding and key lookup and falls to result 1
				// below.
				if ((FSignature != null ? FSignature.length : 0) > 0)
				{
					int Flag = 0;
					int RSize = 0;
					int SSize = 0;
					if (!FPlainECDSA)
					{
						RSize = 0;
						SSize = 0;
						// First call only reports the sizes needed for R and S
						{
							byte[][] RRef = new byte[1][];
							system.fpc_initialize_array_dynarr(RRef, 0);
							RRef[0] = R;
							int[] RSizeRef = new int[] {RSize};
							{
								byte[][] SRef = new byte[1][];
								system.fpc_initialize_array_dynarr(SRef, 0);
								SRef[0] = S;
								int[] SSizeRef = new int[] {SSize};
								decodeSignature(FSignature, 0, (FSignature != null ? FSignature.length : 0), RRef, 0, RSizeRef, SRef, 0, SSizeRef);
								R = RRef[0];
								RSize = RSizeRef[0];
								S = SRef[0];
								SSize = SSizeRef[0];
							}
						}
						// Reported sizes of zero mean the bytes could not be split into R and S,
						// so the signature is treated as not valid instead of raising an error.
						if ((RSize <= 0) || (SSize <= 0))
						{
							result = 1;
							break Label1;
						}
						{
							byte[][] RRef = new byte[1][];
							system.fpc_initialize_array_dynarr(RRef, 0);
							RRef[0] = R;
							SBUtils.setLength(RRef, RSize);
							R = RRef[0];
						}
						{
							byte[][] SRef = new byte[1][];
							system.fpc_initialize_array_dynarr(SRef, 0);
							SRef[0] = S;
							SBUtils.setLength(SRef, SSize);
							S = SRef[0];
						}
						{
							byte[][] RRef = new byte[1][];
							system.fpc_initialize_array_dynarr(RRef, 0);
							RRef[0] = R;
							int[] RSizeRef = new int[] {RSize};
							{
								byte[][] SRef = new byte[1][];
								system.fpc_initialize_array_dynarr(SRef, 0);
								SRef[0] = S;
								int[] SSizeRef = new int[] {SSize};
								// Second decode with buffers of the reported sizes; this time
								// decodeSignature copies the parts in.
								decodeSignature(FSignature, 0, (FSignature != null ? FSignature.length : 0), RRef, 0, RSizeRef, SRef, 0, SSizeRef);
								R = RRef[0];
								RSize = RSizeRef[0];
								S = SRef[0];
								SSize = SSizeRef[0];
							}
						}
						if ((RSize <= 0) || (SSize <= 0))
						{
							result = 1;
							break Label1;
						}
						{
							byte[][] RRef = new byte[1][];
							system.fpc_initialize_array_dynarr(RRef, 0);
							RRef[0] = R;
							SBUtils.setLength(RRef, RSize);
							R = RRef[0];
						}
						{
							byte[][] SRef = new byte[1][];
							system.fpc_initialize_array_dynarr(SRef, 0);
							SRef[0] = S;
							SBUtils.setLength(SRef, SSize);
							S = SRef[0];
						}
					}
					else
					{
						// Plain layout is split down the middle, and any odd byte goes to S.
						// Example: 64 bytes give 32 and 32, and 65 bytes give R 32 and S 33.
						int hlen = (FSignature != null ? FSignature.length : 0) >>> 1;
						RSize = hlen;
						SSize = (FSignature != null ? FSignature.length : 0) - RSize;
						{
							byte[][] RRef = new byte[1][];
							system.fpc_initialize_array_dynarr(RRef, 0);
							RRef[0] = R;
							SBUtils.setLength(RRef, RSize);
							R = RRef[0];
						}
						{
							byte[][] SRef = new byte[1][];
							system.fpc_initialize_array_dynarr(SRef, 0);
							SRef[0] = S;
							SBUtils.setLength(SRef, SSize);
							S = SRef[0];
						}
						SBUtils.sbMove(FSignature, 0, R, 0, RSize);
						SBUtils.sbMove(FSignature, RSize, S, 0, SSize);
						// Flag 1 tells verifyEx that R and S came from the plain layout, matching
						// the Flag signFinal uses.
						Flag = 1;
					}
					N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
					P = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
					A = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
					B = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
					X = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
					Y = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
					QX = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
					QY = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
					int Fld = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT), null), 0);
					int FldType = SBCryptoProvUtils.getIntegerPropFromBuffer(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
					// Verification needs the public point QX/QY as well as the curve props; it
					// does not need D.
					if (((QX != null ? QX.length : 0) == 0) || ((QY != null ? QY.length : 0) == 0) || ((N != null ? N.length : 0) == 0) || ((A != null ? A.length : 0) == 0) || ((B != null ? B.length : 0) == 0) || ((X != null ? X.length : 0) == 0) || ((Y != null ? Y.length : 0) == 0) || ((P != null ? P.length : 0) == 0))
					{
						throw new EElBuiltInCryptoProviderError("Bad key material");
					}
					// verifyEx gets the curve, field and flag values in the same order signEx
					// received them in signFinal, plus the public point and the decoded R and S.
					if (!SBECDSA.verifyEx(Hash, QX, QY, R, S, A, B, X, Y, N, P, FldType, Fld, Flag))
					{
						result = 1;
					}
					else
					{
						result = 0;
					}
					break Label1;
				}
				result = 1;
			}
			while (false);
		}
		finally
		{
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = R;
				SBUtils.releaseArray(ReleaseRef);
				R = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = S;
				SBUtils.releaseArray(ReleaseRef);
				S = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = Hash;
				SBUtils.releaseArray(ReleaseRef);
				Hash = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = N;
				SBUtils.releaseArray(ReleaseRef);
				N = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = QX;
				SBUtils.releaseArray(ReleaseRef);
				QX = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = QY;
				SBUtils.releaseArray(ReleaseRef);
				QY = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = A;
				SBUtils.releaseArray(ReleaseRef);
				A = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = B;
				SBUtils.releaseArray(ReleaseRef);
				B = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = P;
				SBUtils.releaseArray(ReleaseRef);
				P = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = X;
				SBUtils.releaseArray(ReleaseRef);
				X = ReleaseRef[0];
			}
			{
				byte[][] ReleaseRef = new byte[1][];
				system.fpc_initialize_array_dynarr(ReleaseRef, 0);
				ReleaseRef[0] = Y;
				SBUtils.releaseArray(ReleaseRef);
				Y = ReleaseRef[0];
			}
		}
		return result;
	}
	
	@Override
	public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation) throws EElBuiltInCryptoProviderError
	{
		long result = 0L;
		// Ordinals 0 and 1 are refused, 4 gives 0, 2 requires a secret key and then shares the
		// size estimate of every other ordinal.
		switch (Operation.fpcOrdinal())
		{
			case 0:
			case 1:
			{
				throw new EElBuiltInCryptoProviderError("Unsupported operation");
			}
			case 4:
			{
				result = 0L;
				break;
			}
			case 2:
			{
				// this operation needs the secret key; then falls through to the size estimate
				if ((!FKeyMaterial.getIsSecret()))
				{
					throw new EElBuiltInCryptoProviderError("Bad key material");
				}
			}
			
			default:
			{
				byte[] N = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
				// Missing key props give a null N, which counts as length 0.
				result = (N != null) ? N.length : 0;
				if (result > 0L)
				{
					// The byte length of N is doubled, and 16 is added. For example, 32 gives
					// 32*2+16 = 80. Without N, 0 is returned.
					result = (result << 1) + 16L;
				}
				break;
			}
			
		}
		return result;
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create(Class<?> c)
	{
		__fpc_virtualclassmethod_pv_t823 pv = new __fpc_virtualclassmethod_pv_t823();
		new __fpc_virtualclassmethod_pv_t823(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class }).fpcDeepCopy(pv);
		return pv.invoke();
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create(Class<?> c, int Alg)
	{
		__fpc_virtualclassmethod_pv_t813 pv = new __fpc_virtualclassmethod_pv_t813();
		// Same pattern with one int parameter, declared as Integer.TYPE to match the primitive int
		// of the target method.
		new __fpc_virtualclassmethod_pv_t813(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, java.lang.Integer.TYPE }).fpcDeepCopy(pv);
		return pv.invoke(Alg);
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create(Class<?> c, byte[] OID) throws ClassNotFoundException
	{
		__fpc_virtualclassmethod_pv_t803 pv = new __fpc_virtualclassmethod_pv_t803();
		// Class.forName("[B") gives the class of byte[], which is where the ClassNotFoundException
		// in the signature comes from.
		new __fpc_virtualclassmethod_pv_t803(c, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, Class.forName("[B") }).fpcDeepCopy(pv);
		return pv.invoke(OID);
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElBuiltInECDSAPublicKeyCrypto result;
		result = new TElBuiltInECDSAPublicKeyCrypto();
		return result;
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg) throws EElBuiltInCryptoProviderError
	{
		TElBuiltInECDSAPublicKeyCrypto result;
		result = new TElBuiltInECDSAPublicKeyCrypto(Alg);
		return result;
	}
	
	//Added to emulate static virtual method
	public static TElBuiltInECDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID) throws EElBuiltInCryptoProviderError, ClassNotFoundException
	{
		TElBuiltInECDSAPublicKeyCrypto result;
		result = new TElBuiltInECDSAPublicKeyCrypto(OID);
		return result;
	}
	
	/**
	 * Called from the static initializer; its body is empty, so loading the class sets up nothing
	 * here.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Delegates to the base class with the class given, and the constructors call this to decide
	 * whether to throw.
	 */
	protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, Alg);
	}
	
	
	protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID) throws ClassNotFoundException
	{
		return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(c, OID);
	}
	
	
	protected static String getName(Class<?> c)
	{
		return TElBuiltInPublicKeyCrypto.getName(c);
	}
	
	
	protected static String getDescription(Class<?> c)
	{
		return TElBuiltInPublicKeyCrypto.getDescription(c);
	}
	
	/**
	 * Typed invoker for the byte[] factory. Each nested class differs only in the arguments its
	 * invoke passes and casts the returned object to this class.
	 */
	private static final class __fpc_virtualclassmethod_pv_t803 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t803()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t803(Object inst, String methodName, Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t803(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInECDSAPublicKeyCrypto invoke(byte[] OID)
		{
			// A result of another type makes this cast throw ClassCastException.
			TElBuiltInECDSAPublicKeyCrypto result = (TElBuiltInECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{OID});
			return result;
		}
	
	}
	
	private static final class __fpc_virtualclassmethod_pv_t813 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t813()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t813(Object inst, String methodName, Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t813(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInECDSAPublicKeyCrypto invoke(int Alg)
		{
			// The int is boxed into the argument array because invokeObjectFunc takes Object
			// arguments.
			TElBuiltInECDSAPublicKeyCrypto result = (TElBuiltInECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{((Integer)Alg)});
			return result;
		}
	
	}
	
	private static final class __fpc_virtualclassmethod_pv_t823 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t823()
		{
			super();
		}
		
		public __fpc_virtualclassmethod_pv_t823(Object inst, String methodName, Class[] parameterTypes)
		{
			super(inst, methodName, parameterTypes);
		}
		
		public __fpc_virtualclassmethod_pv_t823(TMethod meth)
		{
			super(meth);
		}
		
		public final TElBuiltInECDSAPublicKeyCrypto invoke()
		{
			// Passes an empty argument array, matching the no-argument factory.
			TElBuiltInECDSAPublicKeyCrypto result = (TElBuiltInECDSAPublicKeyCrypto)invokeObjectFunc(new Object[]{});
			return result;
		}
	
	}

}
