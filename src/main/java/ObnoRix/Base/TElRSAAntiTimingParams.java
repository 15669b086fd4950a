/*
 * Keeps a pair of big integers used to blind RSA operations, built from the modulus and exponent
 * bytes given to init. The pair is made lazily by prepareBlindingPair on the first
 * getNextBlindingPair call. Each call then hands out the current pair and advances it by squaring
 * both values modulo the modulus. FSharedResource serializes this hand-out-and-advance step so
 * that two callers do not work from the same state at once, and reset returns the object to the
 * uninitialized state.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElRSAAntiTimingParams extends TObject
{
	/**
	 * FVI and FVF form the current pair; FVI is derived from FVF in prepareBlindingPair, and both
	 * are advanced together.
	 */
	protected TLInt FVI;

	protected TLInt FVF;

	protected byte[] FRSAE;

	protected byte[] FRSAM;

	/**
	 * Set by init and cleared by reset; getNextBlindingPair refuses to run while it is false.
	 */
	protected boolean FInitialized;

	/**
	 * False until prepareBlindingPair completes; init does not set it, so the pair is built only
	 * on first use.
	 */
	protected boolean FPrepared;

	protected TElSharedResource FSharedResource;

	public TElRSAAntiTimingParams()
	{
		super();
		TLInt[] viholder_0 = new TLInt[1];
		SBMath.lCreate(viholder_0);
		this.FVI = viholder_0[0];
		TLInt[] vfholder_2 = new TLInt[1];
		SBMath.lCreate(vfholder_2);
		this.FVF = vfholder_2[0];
		byte[][] rsaeholder_4 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsaeholder_4, 0);
		rsaeholder_4[0] = this.FRSAE;
		SBUtils.setLength(rsaeholder_4, 0);
		this.FRSAE = rsaeholder_4[0];
		byte[][] rsamholder_6 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsamholder_6, 0);
		rsamholder_6[0] = this.FRSAM;
		SBUtils.setLength(rsamholder_6, 0);
		this.FRSAM = rsamholder_6[0];
		this.FInitialized = false;
		this.FPrepared = false;
		this.FSharedResource = new TElSharedResource();
	}

	@Override
	public void Destroy()
	{
		// The big integers, the lock and both byte arrays are released through one-element
		// holders, and each field is read back from its holder afterwards.
		TLInt[] viholder_0 = new TLInt[] { this.FVI };
		SBMath.lDestroy(viholder_0);
		this.FVI = viholder_0[0];
		TLInt[] vfholder_2 = new TLInt[] { this.FVF };
		SBMath.lDestroy(vfholder_2);
		this.FVF = vfholder_2[0];
		Object[] __temp_freevar9 = new Object[] { this.FSharedResource };
		SBUtils.freeAndNil(__temp_freevar9);
		this.FSharedResource = (TElSharedResource) __temp_freevar9[0];
		byte[][] rsaeholder_4 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsaeholder_4, 0);
		rsaeholder_4[0] = this.FRSAE;
		byte[][] rsamholder_6 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsamholder_6, 0);
		rsamholder_6[0] = this.FRSAM;
		SBUtils.releaseArrays(rsaeholder_4, rsamholder_6);
		this.FRSAE = rsaeholder_4[0];
		this.FRSAM = rsamholder_6[0];
		super.Destroy();
	}

	public final void init(byte[] RSAM, byte[] RSAE)
	{
		// Only stores the modulus and exponent bytes and marks the object ready; all arithmetic
		// waits for the first getNextBlindingPair.
		this.FRSAM = SBUtils.cloneArray(RSAM);
		this.FRSAE = SBUtils.cloneArray(RSAE);
		this.FInitialized = true;
	}

	public final void reset()
	{
		// After reset, getNextBlindingPair throws until init is called again, and the next pair is
		// then rebuilt from scratch.
		this.FPrepared = false;
		this.FInitialized = false;
		TLInt[] viholder_0 = new TLInt[] { this.FVI };
		SBMath.lZero(viholder_0);
		this.FVI = viholder_0[0];
		TLInt[] vfholder_2 = new TLInt[] { this.FVF };
		SBMath.lZero(vfholder_2);
		this.FVF = vfholder_2[0];
		byte[][] rsaeholder_4 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsaeholder_4, 0);
		rsaeholder_4[0] = this.FRSAE;
		SBUtils.setLength(rsaeholder_4, 0);
		this.FRSAE = rsaeholder_4[0];
		byte[][] rsamholder_6 = new byte[1][];
		system.fpc_initialize_array_dynarr(rsamholder_6, 0);
		rsamholder_6[0] = this.FRSAM;
		SBUtils.setLength(rsamholder_6, 0);
		this.FRSAM = rsamholder_6[0];
	}

	public final void getNextBlindingPair(TLInt VI, TLInt VF)
	{
		TLInt[] viholder_3 = null;
		TLInt[] vfholder_5 = null;
		try
		{
			if (!this.FInitialized)
			{
				throw new EObnoRixError("Anti timing attack parameters are not initialized");
			}

			// The lock covers preparation, the copy-out and the advance, and done() in the finally
			// block releases it even when preparation throws.
			this.FSharedResource.waitToWrite();
			try
			{
				if (!this.FPrepared)
				{
					this.prepareBlindingPair();
				}

				// The current pair is copied out before updateBlindingPair changes it, so the
				// first call receives the freshly prepared pair.
				viholder_3 = new TLInt[] { VI };
				SBMath.lCopy(viholder_3, this.FVI);
				VI = viholder_3[0];
				vfholder_5 = new TLInt[] { VF };
				SBMath.lCopy(vfholder_5, this.FVF);
				VF = vfholder_5[0];
				this.updateBlindingPair();
			}
			finally
			{
				this.FSharedResource.done();
			}

		}
		catch (Throwable unb)
		{
			throw rethrow(unb);
		}
	}

	protected final void prepareBlindingPair()
	{
		TLInt[] lmholder_0 = new TLInt[1];
		SBMath.lCreate(lmholder_0);
		TLInt LM = lmholder_0[0];
		TLInt[] leholder_1 = new TLInt[1];
		SBMath.lCreate(leholder_1);
		TLInt LE = leholder_1[0];
		TLInt[] ltmp1holder_2 = new TLInt[1];
		SBMath.lCreate(ltmp1holder_2);
		TLInt LTmp1 = ltmp1holder_2[0];
		TLInt[] ltmp2holder_3 = new TLInt[1];
		SBMath.lCreate(ltmp2holder_3);
		TLInt LTmp2 = ltmp2holder_3[0];
		TLInt[] loneholder_4 = new TLInt[1];
		SBMath.lCreate(loneholder_4);
		TLInt LOne = loneholder_4[0];
		try
		{
			TLInt[] lmholder_6 = new TLInt[] { LM };
			SBUtils.pointerToLInt(lmholder_6, this.FRSAM);
			LM = lmholder_6[0];
			TLInt[] leholder_7 = new TLInt[] { LE };
			SBUtils.pointerToLInt(leholder_7, this.FRSAE);
			LE = leholder_7[0];
			do
			{
				TLInt[] vfholder_9 = new TLInt[] { this.FVF };
				// A random FVF is drawn, sized from LM.Length - 1; lgcd then fills LTmp1 and LTmp2
				// from FVF and LM, and the draw repeats until LTmp1 equals LOne.
				SBMath.lGenerate(vfholder_9, LM.Length - 1);
				this.FVF = vfholder_9[0];
				TLInt tli_10 = this.FVF;
				TLInt[] ltmp1holder_11 = new TLInt[] { LTmp1 };
				TLInt[] ltmp2holder_12 = new TLInt[] { LTmp2 };
				SBMath.lgcd(tli_10, LM, ltmp1holder_11, ltmp2holder_12);
				LTmp1 = ltmp1holder_11[0];
				LTmp2 = ltmp2holder_12[0];
			}
			while (!SBMath.lEqual(LTmp1, LOne));
			TLInt[] viholder_13 = new TLInt[] { this.FVI };
			// FVI becomes LTmp2 raised to LE modulo LM, which ties it to the FVF chosen by the
			// loop.
			SBMath.lmModPower(LTmp2, LE, LM, viholder_13, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false);
			this.FVI = viholder_13[0];
		}
		finally
		{
			TLInt[] lmholder_14 = new TLInt[] { LM };
			SBMath.lDestroy(lmholder_14);
			LM = lmholder_14[0];
			TLInt[] leholder_15 = new TLInt[] { LE };
			SBMath.lDestroy(leholder_15);
			LE = leholder_15[0];
			TLInt[] ltmp1holder_16 = new TLInt[] { LTmp1 };
			SBMath.lDestroy(ltmp1holder_16);
			LTmp1 = ltmp1holder_16[0];
			TLInt[] ltmp2holder_17 = new TLInt[] { LTmp2 };
			SBMath.lDestroy(ltmp2holder_17);
			LTmp2 = ltmp2holder_17[0];
			TLInt[] loneholder_18 = new TLInt[] { LOne };
			SBMath.lDestroy(loneholder_18);
			LOne = loneholder_18[0];
		}

		// Reached only when the try block finishes, so a failure leaves FPrepared false and the
		// next call prepares again.
		this.FPrepared = true;
	}

	protected final void updateBlindingPair()
	{
		TLInt[] lmholder_0 = new TLInt[1];
		SBMath.lCreate(lmholder_0);
		TLInt LM = lmholder_0[0];
		TLInt[] ltmpholder_1 = new TLInt[1];
		SBMath.lCreate(ltmpholder_1);
		TLInt LTmp = ltmpholder_1[0];
		try
		{
			TLInt[] lmholder_3 = new TLInt[] { LM };
			SBUtils.pointerToLInt(lmholder_3, this.FRSAM);
			LM = lmholder_3[0];
			TLInt tli_4 = this.FVI;
			TLInt tli_5 = this.FVI;
			TLInt[] ltmpholder_6 = new TLInt[] { LTmp };
			// Both values are squared together, which keeps a power relation between them: if FVI
			// ≡ T^E (mod M), then FVI² ≡ (T²)^E. Example with M = 15: an FVF of 2 becomes 4, then
			// 16 mod 15 = 1.
			SBMath.lMult(tli_4, tli_5, ltmpholder_6);
			LTmp = ltmpholder_6[0];
			TLInt[] viholder_7 = new TLInt[] { this.FVI };
			SBMath.lModEx(LTmp, LM, viholder_7);
			this.FVI = viholder_7[0];
			TLInt tli_8 = this.FVF;
			TLInt tli_9 = this.FVF;
			TLInt[] ltmpholder_10 = new TLInt[] { LTmp };
			SBMath.lMult(tli_8, tli_9, ltmpholder_10);
			LTmp = ltmpholder_10[0];
			TLInt[] vfholder_11 = new TLInt[] { this.FVF };
			SBMath.lModEx(LTmp, LM, vfholder_11);
			this.FVF = vfholder_11[0];
		}
		finally
		{
			TLInt[] lmholder_12 = new TLInt[] { LM };
			SBMath.lDestroy(lmholder_12);
			LM = lmholder_12[0];
			TLInt[] ltmpholder_13 = new TLInt[] { LTmp };
			SBMath.lDestroy(ltmpholder_13);
			LTmp = ltmpholder_13[0];
		}

	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public boolean getInitialized()
	{
		return this.FInitialized;
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
