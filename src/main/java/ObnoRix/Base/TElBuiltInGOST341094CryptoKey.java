/*
 * Holds a GOST R 34.10-1994 key as big-endian byte arrays: domain values P, Q and A, a secret X
 * and a public Y, plus byte strings naming the signature, digest and encryption parameter sets.
 * Choosing a parameter set through reset or setKeyProp fills P, Q and A from built-in tables in
 * loadParamset. generate turns those into big integers, has TElGOSTSigner produce X and Y, and
 * stores them back as bytes. Import and export reverse the byte order, so callers exchange
 * little-endian values. FPublicKey and FSecretKey record what the key holds: setKeyProp recomputes
 * them from which arrays are non-empty, while import, generate, reset and clearSecret set them
 * directly.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInGOST341094CryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Domain value P. getBits reports its length times eight, and loadParamset sizes it to the
	 * set's bit count divided by eight.
	 */
	byte[] FP;
	/**
	 * Domain value Q. Every built-in parameter set gives it 32 bytes.
	 */
	byte[] FQ;
	byte[] FA;
	/**
	 * Public value. importPublic stores it reversed from the caller's little-endian input;
	 * generate stores the signer's output.
	 */
	byte[] FY;
	/**
	 * Secret value, held in the same byte order as FY. trimParams only touches it while FSecretKey
	 * is set.
	 */
	byte[] FX;
	/**
	 * FC and FD are only stored and returned through the key-property calls; nothing in this class
	 * computes with them.
	 */
	byte[] FC;
	byte[] FD;
	/**
	 * Integer property, turned into a buffer by getKeyProp and parsed from one by setKeyProp.
	 */
	int Fx0;
	/**
	 * OID bytes of the chosen signature parameter set. reset starts it at CryptoPro A and loads
	 * the matching P, Q and A.
	 */
	byte[] FParamSet;
	byte[] FDigestParamSet;
	byte[] FEncryptionParamSet;
	/**
	 * The flags are read by getIsPublic and getIsSecret. equals does not use them.
	 */
	boolean FPublicKey;
	boolean FSecretKey;
	
	/**
	 * Compares Paramset with eight built-in OIDs in turn. On a match it resizes P and A to the
	 * set's bit count shifted right by three (bits to bytes, so 1024 gives 128) and Q to 32 bytes,
	 * then parses the table strings into them. Any other OID raises EElCryptoKeyError, and P, Q
	 * and A keep their earlier contents because no resize ran.
	 */
	protected final void loadParamset(byte[] Paramset)
	{
		try {
			int tBits;
			
			// CryptoPro test paramset
			if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_TEST))) 
			{
				
				// Load P, Q and A
				tBits = SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_T >>> 3;
				FP = resizeArray(FP, tBits);
				FQ = resizeArray(FQ, 32);
				FA = resizeArray(FA, tBits);
				{
					// stringToBinary takes the size through a one-element array and writes a size
					// back into it. tBits is read back after each call, so the A conversion starts
					// from the value the P conversion left there.
					int[] refArg0 = new int[1];
					refArg0[0] = tBits;
					SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_P, FP, refArg0);
					tBits = refArg0[0];
				}
				{
					int[] refArg1 = new int[1];
					refArg1[0] = tBits;
					SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_A, FA, refArg1);
					tBits = refArg1[0];
				}
				
				// Q has its own fixed 32-byte size, so the count is set again here rather than
				// reusing what the A conversion wrote back.
				tBits = 32;
				{
					int[] refArg2 = new int[1];
					refArg2[0] = tBits;
					SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_TestParamSet_Q, FQ, refArg2);
					tBits = refArg2[0];
				}
				
			}
			 else 
			{
				
				// CryptoPro param set A
				if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A))) 
				{
					
					// Load P, Q and A
					tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_T >>> 3;
					FP = resizeArray(FP, tBits);
					FQ = resizeArray(FQ, 32);
					FA = resizeArray(FA, tBits);
					{
						int[] refArg3 = new int[1];
						refArg3[0] = tBits;
						SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_P, FP, refArg3);
						tBits = refArg3[0];
					}
					{
						int[] refArg4 = new int[1];
						refArg4[0] = tBits;
						SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_A, FA, refArg4);
						tBits = refArg4[0];
					}
					
					tBits = 32;
					{
						int[] refArg5 = new int[1];
						refArg5[0] = tBits;
						SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_A_ParamSet_Q, FQ, refArg5);
						tBits = refArg5[0];
					}
					
				}
				 else 
				{
					
					// CryptoPro param set B
					if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_B))) 
					{
						
						// Load P, Q and A
						tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_T >>> 3;
						FP = resizeArray(FP, tBits);
						FQ = resizeArray(FQ, 32);
						FA = resizeArray(FA, tBits);
						{
							int[] refArg6 = new int[1];
							refArg6[0] = tBits;
							SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_P, FP, refArg6);
							tBits = refArg6[0];
						}
						{
							int[] refArg7 = new int[1];
							refArg7[0] = tBits;
							SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_A, FA, refArg7);
							tBits = refArg7[0];
						}
						
						tBits = 32;
						{
							int[] refArg8 = new int[1];
							refArg8[0] = tBits;
							SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_B_ParamSet_Q, FQ, refArg8);
							tBits = refArg8[0];
						}
						
					}
					 else 
					{
						
						// CryptoPro param set C
						if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_C))) 
						{
							
							// Load P, Q and A
							tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_T >>> 3;
							FP = resizeArray(FP, tBits);
							FQ = resizeArray(FQ, 32);
							FA = resizeArray(FA, tBits);
							{
								int[] refArg9 = new int[1];
								refArg9[0] = tBits;
								SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_P, FP, refArg9);
								tBits = refArg9[0];
							}
							{
								int[] refArg10 = new int[1];
								refArg10[0] = tBits;
								SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_A, FA, refArg10);
								tBits = refArg10[0];
							}
							
							tBits = 32;
							{
								int[] refArg11 = new int[1];
								refArg11[0] = tBits;
								SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_C_ParamSet_Q, FQ, refArg11);
								tBits = refArg11[0];
							}
							
						}
						 else 
						{
							
							// CryptoPro param set D
							if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_D))) 
							{
								
								// Load P, Q and A
								tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_T >>> 3;
								FP = resizeArray(FP, tBits);
								FQ = resizeArray(FQ, 32);
								FA = resizeArray(FA, tBits);
								{
									int[] refArg12 = new int[1];
									refArg12[0] = tBits;
									SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_P, FP, refArg12);
									tBits = refArg12[0];
								}
								{
									int[] refArg13 = new int[1];
									refArg13[0] = tBits;
									SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_A, FA, refArg13);
									tBits = refArg13[0];
								}
								
								tBits = 32;
								{
									int[] refArg14 = new int[1];
									refArg14[0] = tBits;
									SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_D_ParamSet_Q, FQ, refArg14);
									tBits = refArg14[0];
								}
								
							}
							 else 
							{
								
								// CryptoPro exchange param set A
								if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHA))) 
								{
									
									// Load P, Q and A
									tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_T >>> 3;
									FP = resizeArray(FP, tBits);
									FQ = resizeArray(FQ, 32);
									FA = resizeArray(FA, tBits);
									{
										int[] refArg15 = new int[1];
										refArg15[0] = tBits;
										SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_P, FP, refArg15);
										tBits = refArg15[0];
									}
									{
										int[] refArg16 = new int[1];
										refArg16[0] = tBits;
										SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_A, FA, refArg16);
										tBits = refArg16[0];
									}
									
									tBits = 32;
									{
										int[] refArg17 = new int[1];
										refArg17[0] = tBits;
										SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchA_ParamSet_Q, FQ, refArg17);
										tBits = refArg17[0];
									}
									
								}
								 else 
								{
									
									// CryptoPro exchange param set B
									if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHB))) 
									{
										
										// Load P, Q and A
										tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_T >>> 3;
										FP = resizeArray(FP, tBits);
										FQ = resizeArray(FQ, 32);
										FA = resizeArray(FA, tBits);
										{
											int[] refArg18 = new int[1];
											refArg18[0] = tBits;
											SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_P, FP, refArg18);
											tBits = refArg18[0];
										}
										{
											int[] refArg19 = new int[1];
											refArg19[0] = tBits;
											SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_A, FA, refArg19);
											tBits = refArg19[0];
										}
										
										tBits = 32;
										{
											int[] refArg20 = new int[1];
											refArg20[0] = tBits;
											SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchB_ParamSet_Q, FQ, refArg20);
											tBits = refArg20[0];
										}
										
									}
									 else 
									{
										
										// CryptoPro exchange param set C
										if (SBUtils.compareContent(Paramset, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_XCHC))) 
										{
											
											// Load P, Q and A
											tBits = SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_T >>> 3;
											FP = resizeArray(FP, tBits);
											FQ = resizeArray(FQ, 32);
											FA = resizeArray(FA, tBits);
											{
												int[] refArg21 = new int[1];
												refArg21[0] = tBits;
												SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_P, FP, refArg21);
												tBits = refArg21[0];
											}
											{
												int[] refArg22 = new int[1];
												refArg22[0] = tBits;
												SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_A, FA, refArg22);
												tBits = refArg22[0];
											}
											
											tBits = 32;
											{
												int[] refArg23 = new int[1];
												refArg23[0] = tBits;
												SBUtils.stringToBinary(SBGOSTCommon.SB_GOSTR3410_94_CryptoPro_XchC_ParamSet_Q, FQ, refArg23);
												tBits = refArg23[0];
											}
											
										}
										 else 
										{
											// Reached only when none of the eight OIDs matched.
											// setKeyProp stores the new OID before calling this,
											// so FParamSet already holds the unmatched value when
											// this propagates.
											throw new EElCryptoKeyError("Invalid property value");
										}

									}

								}

							}

						}

					}

				}

			}
		} catch (Throwable thrown) {
			// Passes the original throwable on unwrapped, so callers catch EElCryptoKeyError
			// itself rather than a wrapper.
			throw rethrow(thrown);
		}
	}
	
	/**
	 * Runs reset, so a new key already holds the CryptoPro A values in P, Q and A but has neither
	 * flag set.
	 */
	public TElBuiltInGOST341094CryptoKey(TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
		super(CryptoProvider);
		
		reset();
		
		
	}
	
	@Override
	public void Destroy() {
		super.Destroy();
	}
	
	@Override
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, final TObject ProgressData) throws EElBuiltInCryptoProviderError {
		final TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		
		TLInt[] lpContainer1;
		TLInt[] lqContainer1;
		TLInt[] laContainer1;
		TLInt[] lyContainer1;
		TLInt[] lxContainer1;
		TLInt[] lpContainer2;
		TLInt[] lqContainer2;
		TLInt[] laContainer2;
		TLInt[] lyContainer2;
		TLInt[] lxContainer2;
		
		// Check internal and public Bits params
		if ((FCryptoProvider != null) && (FCryptoProvider.getOptions().getMaxPublicKeySize() > 0) && (FCryptoProvider.getOptions().getMaxPublicKeySize() < Bits)) {
			throw new EElBuiltInCryptoProviderError("Public key is too long");
		}
		
		// Initialize generator params
		if (Params != null) {
			
			// Cycle on params
			
			int i = 0;
			// Entries are applied in order, so a later parameter-set entry reloads P, Q and A and
			// replaces any P, Q or A given earlier in the list.
			int stop = Params.getCount() - 1;
			if (i <= stop) {
				do {
					// Load param value
					setKeyProp(Params.getOID(i), Params.getValue(i));
					i++;
				}
				 while (!(i > stop));
			}
			
		}
		
		// lCreate returns each new big integer through a one-element container, which is read back
		// into the local.
		TLInt LP = null;
		lpContainer1 = new TLInt[1];
		
		SBMath.lCreate(lpContainer1);
		LP = lpContainer1[0];
		
		TLInt LQ = null;
		lqContainer1 = new TLInt[1];
		
		SBMath.lCreate(lqContainer1);
		LQ = lqContainer1[0];
		
		TLInt LA = null;
		laContainer1 = new TLInt[1];
		
		SBMath.lCreate(laContainer1);
		LA = laContainer1[0];
		
		TLInt LY = null;
		lyContainer1 = new TLInt[1];
		
		SBMath.lCreate(lyContainer1);
		LY = lyContainer1[0];
		
		TLInt LX = null;
		lxContainer1 = new TLInt[1];
		
		SBMath.lCreate(lxContainer1);
		LX = lxContainer1[0];
		
		try {
			// Check for filled params
			if (((FP != null) ? FP.length : 0) != 0 && ((FQ != null) ? FQ.length : 0) != 0 && ((FA != null) ? FA.length : 0) != 0) 
			{
				// Convert binary data to bignum data
				lpContainer2 = new TLInt[1];
				lpContainer2[0] = LP;
				SBUtils.pointerToLInt(lpContainer2, FP, ((FP != null) ? FP.length : 0));
				LP = lpContainer2[0];
				
				lqContainer2 = new TLInt[1];
				lqContainer2[0] = LQ;
				SBUtils.pointerToLInt(lqContainer2, FQ, ((FQ != null) ? FQ.length : 0));
				LQ = lqContainer2[0];
				
				laContainer2 = new TLInt[1];
				laContainer2[0] = LA;
				SBUtils.pointerToLInt(laContainer2, FA, ((FA != null) ? FA.length : 0));
				LA = laContainer2[0];
				
				
				// Generate keypair using params
				lxContainer2 = new TLInt[1];
				lxContainer2[0] = LX;
				lyContainer2 = new TLInt[1];
				lyContainer2[0] = LY;
				// generate_Keys returns X and Y through their containers, so both are read back
				// before conversion.
				TElGOSTSigner.generate_Keys(TElGOSTSigner.class, LP, LQ, LA, lxContainer2, lyContainer2);
				LX = lxContainer2[0];
				LY = lyContainer2[0];
				
				// Convert bignum data to binary data
				byte[][] secretContainer = new byte[][]{FX};
				// lIntToByteArray also writes through a container, and FX and FY are taken from
				// slot 0 after each call.
				SBCryptoProvBuiltInPKI.lIntToByteArray(LX, secretContainer);
				FX = secretContainer[0];
				byte[][] publicContainer = new byte[][]{FY};
				SBCryptoProvBuiltInPKI.lIntToByteArray(LY, publicContainer);
				FY = publicContainer[0];
				// Both flags are set directly here rather than through reAdjustKeyFlags, since P,
				// Q and A were just checked non-empty.
				FSecretKey = true;
				FPublicKey = true;
				
				// Clear excess data
				trimParams();
				
			}
			 else
			throw new EElBuiltInCryptoProviderError("Key generation failed");

		} finally {
			// Runs on success and on every throw after the five integers were created, so none of
			// them is left without lDestroy.
			TLInt[] lvaluecontainer0 = new TLInt[1];
			lvaluecontainer0[0] = LP;
			SBMath.lDestroy(lvaluecontainer0);
			LP = lvaluecontainer0[0];
			
			TLInt[] lvaluecontainer1 = new TLInt[1];
			lvaluecontainer1[0] = LQ;
			SBMath.lDestroy(lvaluecontainer1);
			LQ = lvaluecontainer1[0];
			
			TLInt[] lvaluecontainer2 = new TLInt[1];
			lvaluecontainer2[0] = LA;
			SBMath.lDestroy(lvaluecontainer2);
			LA = lvaluecontainer2[0];
			
			TLInt[] lvaluecontainer3 = new TLInt[1];
			lvaluecontainer3[0] = LY;
			SBMath.lDestroy(lvaluecontainer3);
			LY = lvaluecontainer3[0];
			
			TLInt[] lvaluecontainer4 = new TLInt[1];
			lvaluecontainer4[0] = LX;
			SBMath.lDestroy(lvaluecontainer4);
			LX = lvaluecontainer4[0];
		}
		
		
	}
	
	@Override
	public void reset() throws EElCryptoKeyError {
		super.reset();
		
		// Every value array is emptied first, then P, Q and A are refilled from the default set.
		// After reset, only the domain values and the three OIDs are non-empty.
		FP = resizeArray(FP, 0);
		FQ = resizeArray(FQ, 0);
		FA = resizeArray(FA, 0);
		FY = resizeArray(FY, 0);
		FX = resizeArray(FX, 0);
		FC = resizeArray(FC, 0);
		FD = resizeArray(FD, 0);
		Fx0 = 0;
		
		// Assign value
		FParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3410_1994_PARAM_CP_A);
		
		// Load paramset
		loadParamset(FParamSet);
		
		// The digest and encryption OIDs are only stored. loadParamset does not read them.
		FDigestParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_R3411_1994_PARAM_CP);
		
		// Assign value
		FEncryptionParamSet = TByteArrayConst.assign(SBConstants.SB_OID_GOST_28147_1989_PARAM_CP_A);
		
		
		
		// Cleared last. With P, Q and A filled but no X or Y, these match what reAdjustKeyFlags
		// would compute.
		FPublicKey = false;
		FSecretKey = false;
	}
	
	@Override
	public void importPublic(final byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
		// FY is resized to Size before the check, so Size 0 empties it and leaves FPublicKey as it
		// was. Params is not read. Example: bytes 01 02 03 at StartIndex become FY = 03 02 01.
		FY = resizeArray(FY, Size);
		
		if (Size > 0) {
			// Copy raw data
			SBUtils.sbMove(Buffer, StartIndex, FY, 0, Size);
			
			// Little endian -> big endian
			FY = SBUtils.changeByteOrder(FY);
			
			// Set flags
			FPublicKey = true;
		}
		
		
	}
	
	@Override
	public void importSecret(final byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
		// Same steps as importPublic, applied to X. Size 0 empties X without clearing FSecretKey.
		FX = resizeArray(FX, Size);
		
		if (Size > 0) {
			// Copy raw data
			SBUtils.sbMove(Buffer, StartIndex, FX, 0, Size);
			
			// Little endian -> big endian
			FX = SBUtils.changeByteOrder(FX);
			
			// Set flags
			FSecretKey = true;
		}
		
		
	}
	
	@Override
	public void exportPublic(final byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
		
		byte[] TmpY = new byte[0];
		try {
			TmpY = resizeArray(TmpY, 0);
			
			// Check min size
			if (((FY != null) ? FY.length : 0) <= Size[0]) 
			{
				Size[0] = ((FY != null) ? FY.length : 0);
				
				
				// The reversed bytes go to TmpY, which the finally block releases. An empty FY
				// returns Size 0 and skips the copy.
				TmpY = SBUtils.changeByteOrder(FY);
				
				// Copy to buffer
				if (((FY != null) ? FY.length : 0) > 0)
					SBUtils.sbMove(TmpY, 0, Buffer[0], StartIndex, Size[0]);
				return;
				
			}
			
			
			// Too short buffer: report the required size
			Size[0] = ((FY != null) ? FY.length : 0);
		} finally {
			// Runs on both the early return and the short-buffer path.
			byte[][] tmpContainer = new byte[][]{TmpY};
			SBUtils.releaseArray(tmpContainer);
			
		}
		
	}
	
	@Override
	public void exportSecret(final byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) {
		
		byte[] TmpX = new byte[0];
		try {
			TmpX = resizeArray(TmpX, 0);
			
			// Check min size
			if (((FX != null) ? FX.length : 0) <= Size[0]) 
			{
				Size[0] = ((FX != null) ? FX.length : 0);
				
				
				TmpX = SBUtils.changeByteOrder(FX);
				
				// Copy to buffer
				if (((FX != null) ? FX.length : 0) > 0)
					SBUtils.sbMove(TmpX, 0, Buffer[0], StartIndex, Size[0]);
				return;
				
			}
			
			
			// Too short buffer: report the required size
			Size[0] = ((FX != null) ? FX.length : 0);
		} finally {
			byte[][] tmpContainer = new byte[][]{TmpX};
			SBUtils.releaseArray(tmpContainer);
			
		}
		
				
	}
	
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElCryptoKeyError {
		// Res starts from the constructor's reset, so the fields not copied below (C, D and x0)
		// hold the reset values: empty and zero.
		TElBuiltInGOST341094CryptoKey Res = new TElBuiltInGOST341094CryptoKey(FCryptoProvider);
		
		// Copy params
		Res.FP = SBUtils.cloneArray(FP);
		Res.FQ = SBUtils.cloneArray(FQ);
		Res.FA = SBUtils.cloneArray(FA);
		
		// Copy keyvalues
		Res.FY = SBUtils.cloneArray(FY);
		Res.FX = SBUtils.cloneArray(FX);
		
		
		// Copy keyflags
		Res.FSecretKey = FSecretKey;
		Res.FPublicKey = FPublicKey;
		
		// The OIDs are assigned directly rather than through setKeyProp, so loadParamset does not
		// run again and P, Q and A stay as copied above.
		Res.FParamSet = SBUtils.cloneArray(FParamSet);
		Res.FDigestParamSet = SBUtils.cloneArray(FDigestParamSet);
		Res.FEncryptionParamSet = SBUtils.cloneArray(FEncryptionParamSet);
		return Res;
	}
	
	/**
	 * The algorithms must match first. After that, one mismatch keeps the result false through
	 * every later check. Unless PublicOnly is set, X is compared as well as Y, so a key with a
	 * secret value differs from its public-only copy.
	 */
	@Override
	public boolean equals(final TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
		boolean result;
		
		byte[] B1 = new byte[0];
		try {
			// The algorithm code is compared first, so a key of another type is rejected without
			// reading its properties.
			if (Source.getAlgorithm() != getAlgorithm()) 
			{
				result = false;
				return result;
			}
			
			// Check params
			result = true;
			// Each property is read with a null default, and a null result counts as length zero
			// in the length check.
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P), null);
			if (result) 
				result = (((FP != null) ? FP.length : 0) == ((B1 != null) ? B1.length : 0)) && SBUtils.compareMem(FP, 0, B1, 0, ((FP != null) ? FP.length : 0));
			 else 
				result = false;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q), null);
			if (result) 
			{
				if (((((FQ != null) ? FQ.length : 0) == ((B1 != null) ? B1.length : 0)) && SBUtils.compareMem(FQ, 0, B1, 0, ((FQ != null) ? FQ.length : 0)))) 
				{
					result = true;
				}
				 else 
				result = false;
				
			}
			 else 
				result = false;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A), null);
			if (result) 
			{
				if (((((FA != null) ? FA.length : 0) == ((B1 != null) ? B1.length : 0)) && SBUtils.compareMem(FA, 0, B1, 0, ((FA != null) ? FA.length : 0)))) 
				{
					result = true;
				}
				 else 
				result = false;
				
			}
			 else 
				result = false;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X), null);
			if (result) 
			{
				if (PublicOnly || ((((FX != null) ? FX.length : 0) == ((B1 != null) ? B1.length : 0)) && SBUtils.compareMem(FX, 0, B1, 0, ((FX != null) ? FX.length : 0)))) 
				{
					result = true;
				}
				 else 
				result = false;
				
			}
			 else 
				result = false;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y), null);
			if (result) 
			{
				if (((((FY != null) ? FY.length : 0) == ((B1 != null) ? B1.length : 0)) && SBUtils.compareMem(FY, 0, B1, 0, ((FY != null) ? FY.length : 0)))) 
				{
					result = true;
				}
				 else 
				result = false;
				
			}
			 else 
				result = false;
			
			
			
			// The three OID checks use compareContent on the whole arrays instead of a separate
			// length and memory comparison.
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET), null);
			if (!result || !SBUtils.compareContent(B1, FParamSet)) 
			{
				result = false;
			}
			 else 
			result = true;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET), null);
			if (!result || !SBUtils.compareContent(B1, FDigestParamSet)) 
			{
				result = false;
			}
			 else 
			result = true;
			
			B1 = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET), null);
			if (result && SBUtils.compareContent(B1, FEncryptionParamSet)) 
				result = true;
			 else 
			result = false;
			
			return result;
		} finally {
			// Only the last B1, the encryption OID, is released here.
			byte[][] b1Container = new byte[][]{B1};
			SBUtils.releaseArray(b1Container);
			
		}
		
		
	}
	
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElCryptoKeyError {
		TElCustomCryptoKey result;
		
		// The public flag is carried over from the clone, so a key holding both values yields a
		// copy with FPublicKey still true and FSecretKey false.
		result = clone(Params);
		// Just remove secret value from clone
		((TElBuiltInGOST341094CryptoKey) result).clearSecret();
		return result;
	}
	
	@Override
	public byte[] getKeyProp(final byte[] PropID, final byte[] Default) {
		byte[] result;
		
		// Array properties are returned through cloneArray, and x0 as a buffer built from the
		// integer. An unknown ID returns Default itself.
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))) 
			result = SBUtils.cloneArray(FP);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))) 
			result = SBUtils.cloneArray(FQ);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))) 
			result = SBUtils.cloneArray(FA);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))) 
			result = SBUtils.cloneArray(FX);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))) 
			result = SBUtils.cloneArray(FY);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))) 
			result = SBUtils.cloneArray(FC);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))) 
			result = SBUtils.cloneArray(FD);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))) 
			result = SBCryptoProvUtils.getBufferFromInteger(Fx0);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) 
			result = SBUtils.cloneArray(FParamSet);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) 
			result = SBUtils.cloneArray(FDigestParamSet);
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) 
			result = SBUtils.cloneArray(FEncryptionParamSet);
		 else 
			result = Default;
		
		
		return result;
	}
	
	/**
	 * Derives both flags from which arrays are non-empty: public needs P, Q, A and Y, and secret
	 * needs P, Q, A and X. Example: setting only Y on a fresh key turns FPublicKey true because
	 * reset already filled P, Q and A; setting P to an empty value afterwards turns both flags
	 * false.
	 */
	public static final void reAdjustKeyFlags(BuiltInGOST341094CryptoKeySetKeyPropNestedVars parentFp) {
		// Adjust public key flags
		if (((parentFp.self.FP != null) ? parentFp.self.FP.length : 0) > 0 && ((parentFp.self.FQ != null) ? parentFp.self.FQ.length : 0) > 0 && ((parentFp.self.FA != null) ? parentFp.self.FA.length : 0) > 0 && ((parentFp.self.FY != null) ? parentFp.self.FY.length : 0) > 0) 
		{
			parentFp.self.FPublicKey = true;
		}
		 else 
		parentFp.self.FPublicKey = false;
		
		
		
		// Adjust secret key flags
		if (((parentFp.self.FP != null) ? parentFp.self.FP.length : 0) > 0 && ((parentFp.self.FQ != null) ? parentFp.self.FQ.length : 0) > 0 && ((parentFp.self.FA != null) ? parentFp.self.FA.length : 0) > 0 && ((parentFp.self.FX != null) ? parentFp.self.FX.length : 0) > 0) 
		{
			parentFp.self.FSecretKey = true;
		}
		 else 
		parentFp.self.FSecretKey = false;
		
		
		
	}
	
	@Override
	public void setKeyProp(byte[] PropID, final byte[] Value) {
		// Carries this to the static reAdjustKeyFlags, which reaches the fields through
		// nestedVars.self.
		BuiltInGOST341094CryptoKeySetKeyPropNestedVars nestedVars = new BuiltInGOST341094CryptoKeySetKeyPropNestedVars();
		nestedVars.self = this;
		
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_P))) 
		{
			// Each array is stored through cloneArray and the flags are then recomputed, so the
			// flags depend on the final contents, not on the order of calls.
			nestedVars.self.FP = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Q))) 
		{
			nestedVars.self.FQ = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_A))) 
		{
			nestedVars.self.FA = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X))) 
		{
			nestedVars.self.FX = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_Y))) 
		{
			nestedVars.self.FY = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_C))) 
		{
			nestedVars.self.FC = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_D))) 
		{
			nestedVars.self.FD = SBUtils.cloneArray(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_1994_X0))) 
		{
			
			// x0 is parsed from offset 0 of the buffer. The flags do not depend on it, so
			// recomputing them here leaves them unchanged.
			Fx0 = SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_PARAMSET))) 
		{
			// The OID is stored before loadParamset runs. The load then overwrites P, Q and A,
			// including any values set separately earlier.
			nestedVars.self.FParamSet = SBUtils.cloneArray(Value);
			
			// Load paramset
			nestedVars.self.loadParamset(Value);
			
			// Adjust key flags
			reAdjustKeyFlags(nestedVars);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_DIGEST_PARAMSET))) 
		{
			// The digest and encryption OIDs leave the flags untouched. An ID matching none of the
			// branches has no effect.
			nestedVars.self.FDigestParamSet = SBUtils.cloneArray(Value);
		}
		 else 
		if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_GOST_R3410_ENCRYPTION_PARAMSET))) 
		{
			nestedVars.self.FEncryptionParamSet = SBUtils.cloneArray(Value);
		}
		
		
	}
	
	/**
	 * Called from generate after FSecretKey is set, so X is included there. A key without the
	 * secret flag leaves X as it is.
	 */
	final void trimParams() {
		// Trim data
		SBCryptoProvBuiltInPKI.trimParam(FP);
		SBCryptoProvBuiltInPKI.trimParam(FQ);
		SBCryptoProvBuiltInPKI.trimParam(FA);
		SBCryptoProvBuiltInPKI.trimParam(FY);
		
		if (FSecretKey) 
			SBCryptoProvBuiltInPKI.trimParam(FX);
		
		
	}
	
	@Override
	public boolean getIsPublic() {
		return FPublicKey;
	}
	
	@Override
	public boolean getIsSecret() {
		return FSecretKey;
	}
	
	@Override
	public boolean getIsExportable() {
		return true;
	}
	
	@Override
	public boolean getIsPersistent() {
		return false;
	}
	
	@Override
	public boolean getIsValid() {
		return true;
	}
	
	@Override
	public int getBits() {
		// Bytes to bits: a 128-byte P gives 1024, and an empty or null P gives 0.
		return ((FP != null) ? FP.length : 0) << 3;
	}
	
	@Override
	public int getAlgorithm() {
		// equals compares this code first, so only keys reporting the same value can match.
		return 29700;
	}
	
	@Override
	public TElCustomCryptoKeyStorage getKeyStorage() {
		return null;
	}
	
	@Override
	public void clearPublic() throws EElCryptoKeyError {
	        // Clears through reset, so X, C, D and x0 are emptied too, P, Q, A and the three OIDs
	        // return to defaults, and both flags become false.
	        reset();


	}
	
	@Override
	public void clearSecret() {
	        // Only X and the secret flag change; Y and FPublicKey stay as they were.
	        FX = SBUtils.emptyArray();
		FSecretKey = false;
 
	}
	
	/**
	 * Unlike the provider constructor, this does not run reset, so every array starts null. The
	 * null-safe length checks throughout treat null as empty.
	 */
	public TElBuiltInGOST341094CryptoKey() {
	}
	
	/**
	 * Builds a proc var bound to create__fpcvirtualclassmethod__ with selfClass as the instance
	 * and invokes it with the provider, so the method found through selfClass does the
	 * construction.
	 */
	public static TElBuiltInGOST341094CryptoKey create(final java.lang.Class<?> selfClass, TElCustomCryptoProvider CryptoProvider)  {
		// Dispatch to the virtual class method of the given class
		CreateProcVar procVar = new CreateProcVar();
		// The newly built proc var is deep-copied into procVar, which is the one invoked.
		new CreateProcVar(selfClass, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(procVar);
		return procVar.invoke(CryptoProvider);
	}
	
	public static TElBuiltInGOST341094CryptoKey create__fpcvirtualclassmethod__(final java.lang.Class<?> selfClass, TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError {
		
		// Goes through the provider constructor, so the returned key has had reset applied.
		TElBuiltInGOST341094CryptoKey result = new TElBuiltInGOST341094CryptoKey(CryptoProvider);
		return result;
	}
	
	// Resizes a dynamic array, keeping its contents
	private static byte[] resizeArray(byte[] Arr, int Len) {
		// SBUtils.setLength resizes through a one-element container, and the resized array is read
		// back from slot 0.
		byte[][] arrContainer = new byte[][]{Arr};
		SBUtils.setLength(arrContainer, Len);
		return arrContainer[0];
	}
	
	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
	/**
	 * A typed wrapper over FpcBaseProcVarType whose invoke passes the provider and casts the
	 * result to this key class.
	 */
	private static final class CreateProcVar extends FpcBaseProcVarType {
		public CreateProcVar() {
			
		}
		
		public CreateProcVar(final Object instance, final java.lang.String methodName, final java.lang.Class<?>[] methodArgTypes) {
			super(instance, methodName, methodArgTypes);
		}
		
		public CreateProcVar(final TMethod meth) {
			super(meth);
		}
		
		public final TElBuiltInGOST341094CryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
			return (TElBuiltInGOST341094CryptoKey) invokeObjectFunc(new Object[]{CryptoProvider});
		}
		
	}
	
	static {
		// Calls the helper when the class loads. The helper's body is empty, so loading does no
		// further set-up.
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper() {
	}
	
}
