/*
 * Holds an elliptic-curve key for the built-in crypto provider: curve domain parameters in a
 * TElECDomainParameters object, the public point as separate X and Y coordinates plus a cached
 * encoded form, and the secret value D. Callers read and write every part by property OID through
 * getKeyProp and setKeyProp. The import methods and every Params loop store data through
 * setKeyProp, and the export methods read it back through getKeyProp, so the FPublicKey and
 * FSecretKey flags follow what setKeyProp last stored. generate fills the key by calling an
 * SBECDSA routine twice, first to learn buffer sizes and then to fill buffers of those sizes.
 * Public import and export move the encoded point as is, while secret import and export use an
 * ASN.1 SEQUENCE holding a version, D and an optional public point.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * The two flags FPublicKey and FSecretKey, not the array lengths alone, decide which halves of the
 * key the getters report; getIsValid additionally requires the arrays named by a set flag to be
 * non-empty.
 */
public class TElBuiltInECCryptoKey extends TElBuiltInCryptoKey
{
	/**
	 * Runs once when the class loads; the helper it calls has an empty body.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}

	/**
	 * Builds a key of the class given in CreateClass rather than always this class, by calling the
	 * static method named create__fpcvirtualclassmethod__ found through CreateClass with the
	 * listed parameter types.
	 */
	public static TElBuiltInECCryptoKey create(Class<?> CreateClass, TElCustomCryptoProvider CryptoProvider)
	{
		VirtualCreatePv pv = new VirtualCreatePv();
		// The looked-up method reference is deep-copied into pv, and pv is what gets invoked.
		new VirtualCreatePv(CreateClass, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
		// The provider is the only argument passed; the cast in invoke assumes the target returns
		// a TElBuiltInECCryptoKey or a subclass.
		return pv.invoke(CryptoProvider);
	}

	// Target of the virtual class method lookup in create()
	public static TElBuiltInECCryptoKey create__fpcvirtualclassmethod__(Class<?> CreateClass, TElCustomCryptoProvider CryptoProvider)
	{
		TElBuiltInECCryptoKey result = new TElBuiltInECCryptoKey(CryptoProvider);
		return result;
	}

	/**
	 * True when a public point is held; set by generate, importSecret and the QX, QY and Q
	 * branches of setKeyProp, cleared by reset and clearPublic.
	 */
	boolean FPublicKey;
	/**
	 * True when the secret value FD is held; set by generate, importSecret and the D branch of
	 * setKeyProp, cleared by reset, clearSecret and clonePublic.
	 */
	boolean FSecretKey;
	/**
	 * Created by the provider constructor and released in Destroy; most methods dereference it
	 * without a null check.
	 */
	TElECDomainParameters FDomainParameters;
	/**
	 * X coordinate of the public point as a byte array; changing it through setKeyProp empties the
	 * FQ cache.
	 */
	byte[] FQX;
	/**
	 * Y coordinate of the public point; like FQX, a change through setKeyProp empties FQ.
	 */
	byte[] FQY;
	/**
	 * Cached encoded public point returned as is by getKeyProp(EC_Q); setKeyProp(EC_Q) stores the
	 * raw input here, and generate and the QX and QY setters empty it.
	 */
	byte[] FQ;
	/**
	 * Secret value D as a byte array; only reported by getKeyProp when FSecretKey is set.
	 */
	byte[] FD;
	/**
	 * Set from a hash-algorithm OID by setKeyProp and turned back into an OID by getKeyProp.
	 */
	int FHashAlgorithm;
	/**
	 * When true, getIsValid also calls SBECCommon.validateKey after its length checks; clone
	 * copies it.
	 */
	boolean FStrictKeyValidation;
	/**
	 * Passed to SBECCommon.pointToBuffer when encoding points; setKeyProp(EC_Q) also sets it from
	 * the first byte of the stored point.
	 */
	boolean FCompressPoints;
	/**
	 * Passed to pointToBuffer together with FCompressPoints; setKeyProp(EC_Q) sets it only for
	 * point types 6 and 7.
	 */
	boolean FHybridPoints;

	/**
	 * Frees the domain parameters before the inherited teardown runs.
	 */
	@Override
	public void Destroy()
	{
		// freeAndNil works on an Object slot so that it can replace the reference; the field is
		// read back from the slot afterwards.
		Object[] InlineVar1 = { FDomainParameters};
		SBUtils.freeAndNil(InlineVar1);
		FDomainParameters = (TElECDomainParameters) InlineVar1[0];
		super.Destroy();
	}

	/**
	 * Delegates to the domain parameters' own check; getIsPublic, getIsSecret, getIsValid and
	 * generate all depend on it.
	 */
	final boolean checkDomainParameters()
	{
		boolean result;
		result = FDomainParameters.check();
		return result;
	}

	/**
	 * Reports the subgroup size of the curve, so the value depends only on the domain parameters,
	 * not on whether a key is present.
	 */
	@Override
	public int getBits()
	{
		int result;
		result = FDomainParameters.getSubgroupBits();
		return result;
	}

	/**
	 * A public key is reported only when the flag is set and the domain parameters pass their
	 * check; coordinate lengths are not examined here.
	 */
	@Override
	public boolean getIsPublic()
	{
		boolean result;
		if (!FPublicKey || !checkDomainParameters())
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * Same rule as getIsPublic, applied to FSecretKey.
	 */
	@Override
	public boolean getIsSecret()
	{
		boolean result;
		if (!FSecretKey || !checkDomainParameters())
		{
			result = false;
		}
		else
		{
			result = true;
		}
		return result;
	}

	/**
	 * This key always reports itself as exportable, non-persistent, and without key storage.
	 */
	@Override
	public boolean getIsExportable()
	{
		boolean result;
		result = true;
		return result;
	}

	@Override
	public boolean getIsPersistent()
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Checks in order: domain parameters, then non-empty FQX and FQY when FPublicKey is set, then
	 * non-empty FD when FSecretKey is set, then optionally full validation; the first failure
	 * returns false.
	 */
	@Override
	public boolean getIsValid()
	{
		boolean result;
		int Len = 0;
		result = checkDomainParameters();
		if (!result)
		{
			return result;
		}
		// Example: FPublicKey true with FQX of 32 bytes and FQY of 0 bytes gives Len 32 then Len
		// 0, so result ends false.
		if (FPublicKey)
		{
			if (result)
			{
				Len = 0;
				if (FQX != null)
					Len = FQX.length;
				result = Len > 0;
			}
			else
			{
				result = false;
				return result;
			}
			if (result)
			{
				Len = 0;
				if (FQY != null)
					Len = FQY.length;
				result = Len > 0;
			}
			else
			{
				result = false;
				return result;
			}
		}
		// A key with neither flag set passes both length blocks with result still true.
		if (FSecretKey)
		{
			if (result)
			{
				Len = 0;
				if (FD != null)
					Len = FD.length;
				result = Len > 0;
			}
			else
			{
				result = false;
				return result;
			}
		}
		// Without strict validation the length checks are the final word.
		if (!result || !FStrictKeyValidation)
		{
			return result;
		}
		// FD, FQX and FQY are passed even when empty, so validateKey receives whichever parts the
		// key holds.
		if (!result || !SBECCommon.validateKey(FDomainParameters, FD, FQX, FQY))
		{
			result = false;
			return result;
		}
		else
			result = true;
		return result;
	}

	/**
	 * Fixed algorithm code for this key type; equals compares it first, so keys of other types
	 * never match.
	 */
	@Override
	public int getAlgorithm()
	{
		int result;
		result = 29701;
		return result;
	}

	/**
	 * No key storage is attached to keys of this type.
	 */
	@Override
	public TElCustomCryptoKeyStorage getKeyStorage()
	{
		TElCustomCryptoKeyStorage result;
		result = null;
		return result;
	}

	/**
	 * Domain parameters must exist before reset runs, because reset calls
	 * FDomainParameters.reset().
	 */
	public TElBuiltInECCryptoKey(TElCustomCryptoProvider CryptoProvider)
	{
		super(CryptoProvider);
		FDomainParameters = new TElECDomainParameters();
		reset();
	}

	/**
	 * Leaves every field at its Java default, including a null FDomainParameters, so methods that
	 * touch the domain parameters cannot be used on such an instance.
	 */
	public TElBuiltInECCryptoKey()
	{
	}

	/**
	 * Clears both flags, resets the domain parameters and resizes D, X and Y to length 0; FQ and
	 * the point-format flags are left as they were.
	 */
	@Override
	public void reset()
	{
		FPublicKey = false;
		FSecretKey = false;
		FDomainParameters.reset();
		// Each one-element array acts as a by-reference argument: the callee may put a different
		// array in the slot, so the field is read back from it after the call.
		byte[][] InlineVar1 = { FD};
		system.fpc_initialize_array_dynarr(InlineVar1, 0);
		InlineVar1[0] = FD;
		SBUtils.setLength(InlineVar1, 0);
		FD = InlineVar1[0];
		byte[][] InlineVar2 = { FQX};
		system.fpc_initialize_array_dynarr(InlineVar2, 0);
		InlineVar2[0] = FQX;
		SBUtils.setLength(InlineVar2, 0);
		FQX = InlineVar2[0];
		byte[][] InlineVar3 = { FQY};
		system.fpc_initialize_array_dynarr(InlineVar3, 0);
		InlineVar3[0] = FQY;
		SBUtils.setLength(InlineVar3, 0);
		FQY = InlineVar3[0];
	}

	/**
	 * Generates a new key pair on the current curve, replacing any previous D, X and Y; Bits is
	 * not read, the curve comes from the domain parameters, and Params may set them first.
	 */
	@Override
	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc func, TObject ProgressData) throws EElBuiltInCryptoProviderError, EElECError
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		int DSize;
		int QxSize;
		int QySize;
		boolean UseExtGenerator = false;
		boolean BoolRes;

		// Params are applied before the domain check so that curve properties passed here take
		// effect for this generation.
		if (Params != null)
		{
			for (int stop1 = Params.getCount() - 1, i = 0; i <= stop1; i++)
				setKeyProp(Params.getOID(i), Params.getValue(i));
		}

		// Flags are cleared up front so that a failed generation leaves no half-valid key flagged
		// as present.
		FPublicKey = false;
		FSecretKey = false;
		// Generation stops here with an exception when the curve is not usable.
		if (!checkDomainParameters())
		{
			throw new EElBuiltInCryptoProviderError("Invalid elliptic curve domain parameters");
		}
		DSize = 0;
		QxSize = 0;
		QySize = 0;
		UseExtGenerator = false;
		// The platform generator is chosen only for a TElBuiltInCryptoProvider whose options
		// request platform key generation; any other provider type uses the built-in routine.
		if (FCryptoProvider instanceof TElBuiltInCryptoProvider)
		{
			// Example: UsePlatformKeyGeneration true, external generation unsupported and rollback
			// allowed gives false, so the built-in routine runs; with rollback disallowed the
			// external routine is chosen even when unsupported.
			if (((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getUsePlatformKeyGeneration() && (SBECDSA.externalGenerationSupported() || (!((TElBuiltInCryptoProviderOptions) ((TElBuiltInCryptoProvider) FCryptoProvider).getOptions()).getRollbackToBuiltInKeyGeneration())))
			{
				UseExtGenerator = true;
			}
		}
		// First pass obtains the required buffer sizes
		if (!UseExtGenerator)
		{
			{
				byte[] InlineVar2 = FDomainParameters.getA();
				byte[] InlineVar3 = FDomainParameters.getB();
				byte[] InlineVar4 = FDomainParameters.getX();
				byte[] InlineVar5 = FDomainParameters.getY();
				byte[] InlineVar6 = FDomainParameters.getN();
				byte[] InlineVar7 = FDomainParameters.getP();
				int InlineVar8 = FDomainParameters.getFieldType();
				int InlineVar9 = FDomainParameters.getField();
				byte[][] InlineVar10 = { FD};
				system.fpc_initialize_array_dynarr(InlineVar10, 0);
				InlineVar10[0] = FD;
				int[] InlineVar11 = { DSize};
				byte[][] InlineVar12 = { FQX};
				system.fpc_initialize_array_dynarr(InlineVar12, 0);
				InlineVar12[0] = FQX;
				int[] InlineVar13 = { QxSize};
				byte[][] InlineVar14 = { FQY};
				system.fpc_initialize_array_dynarr(InlineVar14, 0);
				InlineVar14[0] = FQY;
				int[] InlineVar15 = { QySize};
				// The boolean this first call returns is not used; only the sizes it writes back
				// matter here.
				SBECDSA.generateEx(InlineVar2, InlineVar3, InlineVar4, InlineVar5, InlineVar6, InlineVar7, InlineVar8, InlineVar9, InlineVar10, InlineVar11, InlineVar12, InlineVar13, InlineVar14, InlineVar15);
				FD = InlineVar10[0];
				DSize = InlineVar11[0];
				FQX = InlineVar12[0];
				QxSize = InlineVar13[0];
				FQY = InlineVar14[0];
				QySize = InlineVar15[0];
			}
		}
		else
		{
			{
				byte[] InlineVar17 = FDomainParameters.getA();
				byte[] InlineVar18 = FDomainParameters.getB();
				byte[] InlineVar19 = FDomainParameters.getX();
				byte[] InlineVar20 = FDomainParameters.getY();
				byte[] InlineVar21 = FDomainParameters.getN();
				byte[] InlineVar22 = FDomainParameters.getP();
				int InlineVar23 = FDomainParameters.getCurve();
				byte[] InlineVar24 = FDomainParameters.getCurveOID();
				int InlineVar25 = FDomainParameters.getFieldType();
				int InlineVar26 = FDomainParameters.getField();
				byte[][] InlineVar27 = { FD};
				system.fpc_initialize_array_dynarr(InlineVar27, 0);
				InlineVar27[0] = FD;
				int[] InlineVar28 = { DSize};
				byte[][] InlineVar29 = { FQX};
				system.fpc_initialize_array_dynarr(InlineVar29, 0);
				InlineVar29[0] = FQX;
				int[] InlineVar30 = { QxSize};
				byte[][] InlineVar31 = { FQY};
				system.fpc_initialize_array_dynarr(InlineVar31, 0);
				InlineVar31[0] = FQY;
				int[] InlineVar32 = { QySize};
				// The external routine also receives the curve code and curve OID, which the
				// built-in routine does not take.
				SBECDSA.externalGenerateEx(InlineVar17, InlineVar18, InlineVar19, InlineVar20, InlineVar21, InlineVar22, InlineVar23, InlineVar24, InlineVar25, InlineVar26, InlineVar27, InlineVar28, InlineVar29, InlineVar30, InlineVar31, InlineVar32);
				FD = InlineVar27[0];
				DSize = InlineVar28[0];
				FQX = InlineVar29[0];
				QxSize = InlineVar30[0];
				FQY = InlineVar31[0];
				QySize = InlineVar32[0];
			}
		}
		{
			// Buffers are resized to the sizes reported by the first pass before the second pass
			// fills them.
			byte[][] InlineVar34 = { FD};
			system.fpc_initialize_array_dynarr(InlineVar34, 0);
			InlineVar34[0] = FD;
			SBUtils.setLength(InlineVar34, DSize);
			FD = InlineVar34[0];
			byte[][] InlineVar35 = { FQX};
			system.fpc_initialize_array_dynarr(InlineVar35, 0);
			InlineVar35[0] = FQX;
			SBUtils.setLength(InlineVar35, QxSize);
			FQX = InlineVar35[0];
			byte[][] InlineVar36 = { FQY};
			system.fpc_initialize_array_dynarr(InlineVar36, 0);
			InlineVar36[0] = FQY;
			SBUtils.setLength(InlineVar36, QySize);
			FQY = InlineVar36[0];
		}
		if (!UseExtGenerator)
		{
			boolean InlineVar38 = false;
			{
				byte[] InlineVar39 = FDomainParameters.getA();
				byte[] InlineVar40 = FDomainParameters.getB();
				byte[] InlineVar41 = FDomainParameters.getX();
				byte[] InlineVar42 = FDomainParameters.getY();
				byte[] InlineVar43 = FDomainParameters.getN();
				byte[] InlineVar44 = FDomainParameters.getP();
				int InlineVar45 = FDomainParameters.getFieldType();
				int InlineVar46 = FDomainParameters.getField();
				byte[][] InlineVar47 = { FD};
				system.fpc_initialize_array_dynarr(InlineVar47, 0);
				InlineVar47[0] = FD;
				int[] InlineVar48 = { DSize};
				byte[][] InlineVar49 = { FQX};
				system.fpc_initialize_array_dynarr(InlineVar49, 0);
				InlineVar49[0] = FQX;
				int[] InlineVar50 = { QxSize};
				byte[][] InlineVar51 = { FQY};
				system.fpc_initialize_array_dynarr(InlineVar51, 0);
				InlineVar51[0] = FQY;
				int[] InlineVar52 = { QySize};
				// The same arguments as the first pass, now with sized buffers; this call's result
				// decides success.
				InlineVar38 = SBECDSA.generateEx(InlineVar39, InlineVar40, InlineVar41, InlineVar42, InlineVar43, InlineVar44, InlineVar45, InlineVar46, InlineVar47, InlineVar48, InlineVar49, InlineVar50, InlineVar51, InlineVar52);
				FD = InlineVar47[0];
				DSize = InlineVar48[0];
				FQX = InlineVar49[0];
				QxSize = InlineVar50[0];
				FQY = InlineVar51[0];
				QySize = InlineVar52[0];
			}
			BoolRes = InlineVar38;
		}
		else
		{
			boolean InlineVar53 = false;
			{
				byte[] InlineVar54 = FDomainParameters.getA();
				byte[] InlineVar55 = FDomainParameters.getB();
				byte[] InlineVar56 = FDomainParameters.getX();
				byte[] InlineVar57 = FDomainParameters.getY();
				byte[] InlineVar58 = FDomainParameters.getN();
				byte[] InlineVar59 = FDomainParameters.getP();
				int InlineVar60 = FDomainParameters.getCurve();
				byte[] InlineVar61 = FDomainParameters.getCurveOID();
				int InlineVar62 = FDomainParameters.getFieldType();
				int InlineVar63 = FDomainParameters.getField();
				byte[][] InlineVar64 = { FD};
				system.fpc_initialize_array_dynarr(InlineVar64, 0);
				InlineVar64[0] = FD;
				int[] InlineVar65 = { DSize};
				byte[][] InlineVar66 = { FQX};
				system.fpc_initialize_array_dynarr(InlineVar66, 0);
				InlineVar66[0] = FQX;
				int[] InlineVar67 = { QxSize};
				byte[][] InlineVar68 = { FQY};
				system.fpc_initialize_array_dynarr(InlineVar68, 0);
				InlineVar68[0] = FQY;
				int[] InlineVar69 = { QySize};
				InlineVar53 = SBECDSA.externalGenerateEx(InlineVar54, InlineVar55, InlineVar56, InlineVar57, InlineVar58, InlineVar59, InlineVar60, InlineVar61, InlineVar62, InlineVar63, InlineVar64, InlineVar65, InlineVar66, InlineVar67, InlineVar68, InlineVar69);
				FD = InlineVar64[0];
				DSize = InlineVar65[0];
				FQX = InlineVar66[0];
				QxSize = InlineVar67[0];
				FQY = InlineVar68[0];
				QySize = InlineVar69[0];
			}
			BoolRes = InlineVar53;
		}
		// On failure the key keeps both flags false, as set earlier in this method.
		if (!BoolRes)
		{
			throw new EElBuiltInCryptoProviderError("Key generation failed");
		}
		{
			// Trims each buffer to the size the second pass reports it actually used.
			byte[][] InlineVar71 = { FD};
			system.fpc_initialize_array_dynarr(InlineVar71, 0);
			InlineVar71[0] = FD;
			SBUtils.setLength(InlineVar71, DSize);
			FD = InlineVar71[0];
			byte[][] InlineVar72 = { FQX};
			system.fpc_initialize_array_dynarr(InlineVar72, 0);
			InlineVar72[0] = FQX;
			SBUtils.setLength(InlineVar72, QxSize);
			FQX = InlineVar72[0];
			byte[][] InlineVar73 = { FQY};
			system.fpc_initialize_array_dynarr(InlineVar73, 0);
			InlineVar73[0] = FQY;
			SBUtils.setLength(InlineVar73, QySize);
			FQY = InlineVar73[0];
		}
		{
			// Emptying FQ makes the next getKeyProp(EC_Q) encode the new point instead of
			// returning an encoding cached for an earlier key.
			byte[][] InlineVar75 = { FQ};
			system.fpc_initialize_array_dynarr(InlineVar75, 0);
			InlineVar75[0] = FQ;
			SBUtils.setLength(InlineVar75, 0);
			FQ = InlineVar75[0];
		}
		// Both halves become present only after generation succeeded and the buffers were trimmed.
		FPublicKey = true;
		FSecretKey = true;
	}

	/**
	 * Copies Size bytes from Buffer starting at StartIndex and stores them as the encoded public
	 * point through setKeyProp(EC_Q), which decodes X and Y.
	 */
	@Override
	public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		byte[] PubKey = SBUtils.emptyArray();
		try
		{
			if (Params != null)
			{
				for (int stop1 = Params.getCount() - 1, i = 0; i <= stop1; i++)
					setKeyProp(Params.getOID(i), Params.getValue(i));
			}
			// Existing coordinates and FPublicKey are cleared first, so an empty input leaves the
			// key with no public part, since setKeyProp returns early on an empty value.
			clearPublic();
			{
				byte[][] InlineVar3 = { PubKey};
				system.fpc_initialize_array_dynarr(InlineVar3, 0);
				InlineVar3[0] = PubKey;
				SBUtils.setLength(InlineVar3, Size);
				PubKey = InlineVar3[0];
			}
			// Copying into a private array limits decoding to exactly the Size bytes requested.
			SBUtils.sbMove(Buffer, StartIndex, PubKey, 0, Size);
			setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
		}
		finally
		{
			{
				// The temporary copy is released whether or not decoding threw.
				byte[][] InlineVar6 = { PubKey};
				system.fpc_initialize_array_dynarr(InlineVar6, 0);
				InlineVar6[0] = PubKey;
				SBUtils.releaseArray(InlineVar6);
				PubKey = InlineVar6[0];
			}
		}
	}

	/**
	 * Parses an ASN.1 SEQUENCE of INTEGER version 1, an OCTET STRING with D, and optionally a
	 * context tag [1] holding a BIT STRING with the public point; this is the layout exportSecret
	 * writes.
	 */
	@Override
	public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
	{
		int i = 0;
		TElASN1ConstrainedTag root = null;
		TElASN1ConstrainedTag seq = null;
		byte[] SecKey = SBUtils.emptyArray();
		byte[] PubKey = SBUtils.emptyArray();
		try
		{
			if (Params != null)
			{
				for (i = 0; i <= (Params.getCount() - 1); i++)
					setKeyProp(Params.getOID(i), Params.getValue(i));
			}
			// Any old secret is dropped before parsing, so a parse failure leaves no secret
			// flagged as present.
			clearSecret();
			root = TElASN1ConstrainedTag.createInstance();
			try
			{
				{
					byte[][] InlineVar3 = { SecKey};
					system.fpc_initialize_array_dynarr(InlineVar3, 0);
					InlineVar3[0] = SecKey;
					SBUtils.setLength(InlineVar3, Size);
					SecKey = InlineVar3[0];
				}
				SBUtils.sbMove(Buffer, StartIndex, SecKey, 0, Size);
				// A buffer that does not parse as ASN.1 is rejected with the same message as every
				// other structural error.
				if (!root.loadFromBuffer(SecKey))
				{
					throw new EElCryptoKeyError("Invalid secret key");
				}
				// The buffer must hold exactly one top-level element; trailing elements cause
				// rejection.
				if (root.getCount() != 1)
				{
					throw new EElCryptoKeyError("Invalid secret key");
				}
				seq = (TElASN1ConstrainedTag) root.getField(0);
				// Tag 48 is a constructed SEQUENCE, tag 2 an INTEGER and tag 4 an OCTET STRING; at
				// least these two leading elements are required.
				if (!seq.checkType((byte) 48, true) || (seq.getCount() < 2) || !seq.getField(0).checkType((byte) 2, false) || !seq.getField(1).checkType((byte) 4, false))
				{
					throw new EElCryptoKeyError("Invalid secret key");
				}
				// Only version 1 is accepted.
				if (SBASN1Tree.asn1ReadInteger((TElASN1SimpleTag) seq.getField(0)) != 1)
				{
					throw new EElCryptoKeyError("Invalid secret key");
				}
				// The OCTET STRING content becomes D through setKeyProp, which also sets
				// FSecretKey when it is non-empty; the flag is then set unconditionally.
				SecKey = SBUtils.cloneArray(((TElASN1SimpleTag) seq.getField(1)).getContent());
				setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), SecKey);
				FSecretKey = true;
				// Elements after the first two are scanned until the first [1] tag; others are
				// skipped, and a missing [1] leaves the key without a public part.
				if (seq.getCount() > 2)
				{
					for (i = 2; i <= (seq.getCount() - 1); i++)
					{
						// Optional [1] public key
						if (seq.getField(i).checkType((byte) -95, true))
						{
							// seq is reused for the inner tag; the loop ends right after, so the
							// outer sequence is no longer needed.
							seq = (TElASN1ConstrainedTag) seq.getField(i);
							if (seq.getCount() != 1 || !seq.getField(0).checkType((byte) 3, false))
							{
								throw new EElCryptoKeyError("Invalid secret key");
							}
							// Leading zero bytes are trimmed so the BIT STRING's unused-bits count
							// written by exportSecret is not passed on as part of the point.
							PubKey = SBUtils.trimLeadingZeros(((TElASN1SimpleTag) seq.getField(0)).getContent());
							setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), PubKey);
							FPublicKey = true;
							break;
						}
					}
				}
			}
			finally
			{
				// The ASN.1 tree and both temporary arrays are released on both success and
				// failure.
				Object[] InlineVar8 = { root};
				SBUtils.freeAndNil(InlineVar8);
				root = (TElASN1ConstrainedTag) InlineVar8[0];
				{
					byte[][] InlineVar9 = { PubKey};
					system.fpc_initialize_array_dynarr(InlineVar9, 0);
					InlineVar9[0] = PubKey;
					SBUtils.releaseArray(InlineVar9);
					PubKey = InlineVar9[0];
				}
				{
					byte[][] InlineVar10 = { SecKey};
					system.fpc_initialize_array_dynarr(InlineVar10, 0);
					InlineVar10[0] = SecKey;
					SBUtils.releaseArray(InlineVar10);
					SecKey = InlineVar10[0];
				}
			}
		}
		catch (Throwable e)
		{
			// Any throwable, checked or not, leaves the method unchanged through rethrow without a
			// throws clause.
			throw rethrow(e);
		}
	}

	/**
	 * Size[0] carries the caller's capacity in and the point length out; nothing is written when
	 * the key has no public part.
	 */
	@Override
	public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		byte[] PubKey = SBUtils.emptyArray();
		try
		{
			if (!FPublicKey)
			{
				Size[0] = 0;
				return;
			}
			PubKey = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
			// Example: a 65-byte encoded point with Size[0] 100 copies 65 bytes and returns
			// Size[0] 65; with Size[0] 32 it returns Size[0] 65 and copies nothing, so the caller
			// can retry with a larger buffer.
			if ((PubKey != null ? PubKey.length : 0) <= Size[0])
			{
				Size[0] = PubKey != null ? PubKey.length : 0;
			}
			else
			{
				Size[0] = PubKey != null ? PubKey.length : 0;
				return;
			}
			SBUtils.sbMove(PubKey, 0, Buffer[0], StartIndex, Size[0]);
		}
		finally
		{
			{
				byte[][] InlineVar2 = { PubKey};
				system.fpc_initialize_array_dynarr(InlineVar2, 0);
				InlineVar2[0] = PubKey;
				SBUtils.releaseArray(InlineVar2);
				PubKey = InlineVar2[0];
			}
		}
	}

	/**
	 * Writes the ASN.1 structure that importSecret reads: SEQUENCE of INTEGER 1, OCTET STRING D,
	 * and [1] holding a BIT STRING of the encoded point.
	 */
	@Override
	public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
	{
		TElASN1ConstrainedTag root = null;
		byte[] SecKey = SBUtils.emptyArray();
		byte[] PubKey = SBUtils.emptyArray();
		byte[] Tmp = SBUtils.emptyArray();
		// With no secret present, Size[0] becomes 0 and Buffer is untouched.
		if (!FSecretKey)
		{
			Size[0] = 0;
			return;
		}
		SecKey = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
		// The public point is fetched as its encoded form, whose format follows FCompressPoints
		// and FHybridPoints unless a cached FQ exists.
		Tmp = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
		{
			byte[][] InlineVar1 = { PubKey};
			system.fpc_initialize_array_dynarr(InlineVar1, 0);
			InlineVar1[0] = PubKey;
			// One extra byte in front holds the BIT STRING's unused-bits count.
			SBUtils.setLength(InlineVar1, (Tmp != null ? Tmp.length : 0) + 1);
			PubKey = InlineVar1[0];
		}
		// Leading zero byte for the BIT STRING unused-bits count
		PubKey[0] = 0;
		SBUtils.sbMove(Tmp, 0, PubKey, 1, Tmp != null ? Tmp.length : 0);
		// The tree is built under a root container whose first field is the SEQUENCE that gets
		// serialized.
		root = TElASN1ConstrainedTag.createInstance();
		try
		{
			root.addField(true);
			TElASN1ConstrainedTag seq = (TElASN1ConstrainedTag) root.getField(0);
			seq.setTagId((byte) 48);
			seq.addField(false);
			// The version written here matches the only version importSecret accepts.
			SBASN1Tree.asn1WriteInteger((TElASN1SimpleTag) seq.getField(0), 1);
			seq.addField(false);
			seq.getField(1).setTagId((byte) 4);
			((TElASN1SimpleTag) seq.getField(1)).setContent(SBUtils.cloneArray(SecKey));
			// The [1] element is always written, so the output includes the public point even when
			// it is empty.
			seq.addField(true);
			seq.getField(2).setTagId((byte) -95);
			seq = (TElASN1ConstrainedTag) seq.getField(2);
			seq.addField(false);
			seq.getField(0).setTagId((byte) 3);
			((TElASN1SimpleTag) seq.getField(0)).setContent(PubKey);
			{
				byte[][] InlineVar4 = { Tmp};
				system.fpc_initialize_array_dynarr(InlineVar4, 0);
				InlineVar4[0] = Tmp;
				// Tmp is reused as the output buffer, sized to the caller's capacity from Size[0].
				SBUtils.setLength(InlineVar4, Size[0]);
				Tmp = InlineVar4[0];
			}
			{
				TElASN1CustomTag InlineVar6 = root.getField(0);
				byte[][] InlineVar5 = { Tmp};
				system.fpc_initialize_array_dynarr(InlineVar5, 0);
				InlineVar5[0] = Tmp;
				int[] InlineVar7 = { Size[0]};
				// saveToBuffer receives the capacity in Size[0] and writes back a length through
				// the same slot.
				boolean InlineVar8 = InlineVar6.saveToBuffer(InlineVar5, InlineVar7);
				Tmp = InlineVar5[0];
				Size[0] = InlineVar7[0];
				// Only a successful save is copied into Buffer[0]; otherwise nothing is copied and
				// Size[0] holds what saveToBuffer left there.
				if (InlineVar8)
				{
					SBUtils.sbMove(Tmp, 0, Buffer[0], StartIndex, Size[0]);
				}
			}
		}
		finally
		{
			// The tree and the temporary arrays are released even when encoding throws.
			Object[] InlineVar11 = { root};
			SBUtils.freeAndNil(InlineVar11);
			root = (TElASN1ConstrainedTag) InlineVar11[0];
			{
				byte[][] InlineVar9 = { PubKey};
				system.fpc_initialize_array_dynarr(InlineVar9, 0);
				InlineVar9[0] = PubKey;
				SBUtils.releaseArray(InlineVar9);
				PubKey = InlineVar9[0];
			}
			{
				byte[][] InlineVar10 = { SecKey};
				system.fpc_initialize_array_dynarr(InlineVar10, 0);
				InlineVar10[0] = SecKey;
				SBUtils.releaseArray(InlineVar10);
				SecKey = InlineVar10[0];
			}
		}
	}

	/**
	 * Builds a new key on the same provider and copies flags, curve data, coordinates, cache, D,
	 * strict-validation setting and hash algorithm; every byte array goes through
	 * SBUtils.cloneArray. Params is not read.
	 */
	@Override
	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElECError
	{
		TElCustomCryptoKey result;
		TElBuiltInECCryptoKey Res = null;
		Res = new TElBuiltInECCryptoKey(FCryptoProvider);
		Res.FPublicKey = FPublicKey;
		Res.FSecretKey = FSecretKey;
		// A named curve is carried over by its OID alone.
		if ((FDomainParameters.getCurveOID() != null ? FDomainParameters.getCurveOID().length : 0) > 0)
		{
			Res.FDomainParameters.setCurveOID(SBUtils.cloneArray(FDomainParameters.getCurveOID()));
		}
		// Custom curve without OID: copy the explicit domain parameters
		if (FDomainParameters.getCurve() == 25088)
		{
			if (((FDomainParameters.getCurveOID() != null ? FDomainParameters.getCurveOID().length : 0)) == 0)
			{
				Res.FDomainParameters.setField(FDomainParameters.getField());
				Res.FDomainParameters.setFieldType(FDomainParameters.getFieldType());
				// Fields other than the one setKeyProp stores for the FP field-type OID copy M and
				// K1 to K3; that FP value copies P instead.
				if (FDomainParameters.getFieldType() != 24577)
				{
					Res.FDomainParameters.setM(FDomainParameters.getM());
					Res.FDomainParameters.setK1(FDomainParameters.getK1());
					Res.FDomainParameters.setK2(FDomainParameters.getK2());
					Res.FDomainParameters.setK3(FDomainParameters.getK3());
				}
				else
				{
					Res.FDomainParameters.setP(SBUtils.cloneArray(FDomainParameters.getP()));
				}
				Res.FDomainParameters.setA(SBUtils.cloneArray(FDomainParameters.getA()));
				Res.FDomainParameters.setB(SBUtils.cloneArray(FDomainParameters.getB()));
				Res.FDomainParameters.setN(SBUtils.cloneArray(FDomainParameters.getN()));
				Res.FDomainParameters.setX(SBUtils.cloneArray(FDomainParameters.getX()));
				Res.FDomainParameters.setY(SBUtils.cloneArray(FDomainParameters.getY()));
				Res.FDomainParameters.setH(FDomainParameters.getH());
				Res.FDomainParameters.setSeed(SBUtils.cloneArray(FDomainParameters.getSeed()));
			}
		}
		Res.FQX = SBUtils.cloneArray(FQX);
		Res.FQY = SBUtils.cloneArray(FQY);
		Res.FQ = SBUtils.cloneArray(FQ);
		Res.FD = SBUtils.cloneArray(FD);
		Res.FStrictKeyValidation = FStrictKeyValidation;
		Res.FHashAlgorithm = FHashAlgorithm;
		result = Res;
		return result;
	}

	/**
	 * Returns true only when Source has the same algorithm code and every compared property
	 * matches; Source is read through getKeyProp while this key is read from its fields.
	 */
	@Override
	public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params)
	{
		boolean result;
		byte[] Other = SBUtils.emptyArray();
		try
		{
			result = false;
			// Different key types return false before any property is fetched.
			if (Source.getAlgorithm() != getAlgorithm())
			{
				return result;
			}
			// Compares curve code, then P, A, B, N, base point X and Y, then D (unless PublicOnly),
			// QX and QY, stopping at the first mismatch. Each value must match in length and bytes.
			// A missing value and an empty one count as equal, both having length 0. Source must
			// not be null.
			result = SBUtils.compareContent(Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null));
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0)) && SBUtils.compareMem(FDomainParameters.getP(), 0, Other, 0, FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0)) && SBUtils.compareMem(FDomainParameters.getA(), 0, Other, 0, FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0)) && SBUtils.compareMem(FDomainParameters.getB(), 0, Other, 0, FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0)) && SBUtils.compareMem(FDomainParameters.getN(), 0, Other, 0, FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)) && SBUtils.compareMem(FDomainParameters.getX(), 0, Other, 0, FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)) && SBUtils.compareMem(FDomainParameters.getY(), 0, Other, 0, FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
			if (result)
			{
				// With PublicOnly set D is skipped, but the comparison still continues on to QX
				// and QY.
				result = PublicOnly || ((((Other != null ? Other.length : 0)) == (FD != null ? FD.length : 0)) && SBUtils.compareMem(FD, 0, Other, 0, FD != null ? FD.length : 0));
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FQX != null ? FQX.length : 0)) && SBUtils.compareMem(FQX, 0, Other, 0, FQX != null ? FQX.length : 0);
			}
			else
			{
				result = false;
				return result;
			}
			Other = Source.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
			if (result)
			{
				result = (((Other != null ? Other.length : 0)) == (FQY != null ? FQY.length : 0)) && SBUtils.compareMem(FQY, 0, Other, 0, FQY != null ? FQY.length : 0);
			}
			else
			{
				result = false;
				return result;
			}
		}
		finally
		{
			{
				byte[][] InlineVar2 = { Other};
				system.fpc_initialize_array_dynarr(InlineVar2, 0);
				InlineVar2[0] = Other;
				SBUtils.releaseArray(InlineVar2);
				Other = InlineVar2[0];
			}
		}
		// Reached only when all comparisons ran; result holds the outcome of the QY comparison,
		// which is true only if every earlier step succeeded.
		return result;
	}

	/**
	 * Produces a public-only copy by cloning and then dropping the secret flag and D; the copy
	 * keeps FQX, FQY and FQ.
	 */
	@Override
	public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElECError
	{
		TElCustomCryptoKey result;
		result = clone(Params);
		((TElBuiltInECCryptoKey) result).FSecretKey = false;
		((TElBuiltInECCryptoKey) result).FD = SBUtils.emptyArray();
		return result;
	}

	/**
	 * Drops the public coordinates; FQ and the domain parameters are left as they are.
	 */
	@Override
	public void clearPublic()
	{
		FPublicKey = false;
		{
			byte[][] InlineVar1 = { FQX};
			system.fpc_initialize_array_dynarr(InlineVar1, 0);
			InlineVar1[0] = FQX;
			SBUtils.setLength(InlineVar1, 0);
			FQX = InlineVar1[0];
			byte[][] InlineVar2 = { FQY};
			system.fpc_initialize_array_dynarr(InlineVar2, 0);
			InlineVar2[0] = FQY;
			SBUtils.setLength(InlineVar2, 0);
			FQY = InlineVar2[0];
		}
	}

	/**
	 * Drops D and its flag; the public part and domain parameters stay.
	 */
	@Override
	public void clearSecret()
	{
		FSecretKey = false;
		{
			byte[][] InlineVar1 = { FD};
			system.fpc_initialize_array_dynarr(InlineVar1, 0);
			InlineVar1[0] = FD;
			SBUtils.setLength(InlineVar1, 0);
			FD = InlineVar1[0];
		}
	}

	/**
	 * Looks up PropID among the known EC property OIDs and returns a new buffer for it; most
	 * branches fall back to a copy of Default when the value is missing. Unknown IDs raise
	 * EElCryptoProviderError.
	 */
	@Override
	public byte[] getKeyProp(byte[] PropID, byte[] Default)
	{
		try
		{
			byte[] result;
			byte[] Out = SBUtils.emptyArray();
			int Size = 0;
			// Out is a copy of Default, or empty when Default is null or empty; branches that find
			// no value return it.
			if ((Default != null ? Default.length : 0) <= 0)
			{
				Out = SBUtils.emptyArray();
			}
			else
			{
				Out = SBUtils.cloneArray(Default);
			}
			// The curve OID is returned even when empty, so Default is not used for this property.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
			{
				result = SBUtils.cloneArray(FDomainParameters.getCurveOID());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getCurve());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
			{
				result = Out;
				// Only the value that setKeyProp stores for the custom-field OID is turned back
				// into that OID; any other field value returns Out.
				if (FDomainParameters.getField() == 24832)
					result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_CUSTOM);
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getField());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldBits());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SUBGROUP_BITS)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getSubgroupBits());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
			{
				result = Out;
				// The reverse of the mapping in setKeyProp; an unrecognised field type returns
				// Out.
				switch (FDomainParameters.getFieldType())
				{
					case 24577:
						result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_FP);
						break;
					case 24578:
						result = TByteArrayConst.assign(SBConstants.SB_OID_FLD_TYPE_F2M);
						break;
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getFieldType());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getH());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK1());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK2());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getK3());
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromInteger(FDomainParameters.getM());
				return result;
			}
			// Curve values P, A, B, N, X and Y each return a copy when non-empty and Out
			// otherwise.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
			{
				result = Out;
				if ((FDomainParameters.getP() != null ? FDomainParameters.getP().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getP());
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
			{
				result = Out;
				if ((FDomainParameters.getA() != null ? FDomainParameters.getA().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getA());
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
			{
				result = Out;
				if ((FDomainParameters.getB() != null ? FDomainParameters.getB().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getB());
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
			{
				result = Out;
				if ((FDomainParameters.getN() != null ? FDomainParameters.getN().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getN());
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
			{
				result = Out;
				if ((FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getX());
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
			{
				result = Out;
				if ((FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0) > 0)
				{
					result = SBUtils.cloneArray(FDomainParameters.getY());
				}
				return result;
			}
			// Encodes the base point with the current point-format flags; the first pointToBuffer
			// call passes size 0 to learn the required length.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
			{
				result = Out;
				if ((((FDomainParameters.getX() != null ? FDomainParameters.getX().length : 0)) > 0) && ((FDomainParameters.getY() != null ? FDomainParameters.getY().length : 0)) > 0)
				{
					// First call returns the required size only
					Size = 0;
					{
						byte[] InlineVar13 = FDomainParameters.getX();
						byte[] InlineVar14 = FDomainParameters.getY();
						TElECDomainParameters InlineVar15 = FDomainParameters;
						byte[][] InlineVar16 = { result};
						system.fpc_initialize_array_dynarr(InlineVar16, 0);
						InlineVar16[0] = result;
						int[] InlineVar17 = { Size};
						SBECCommon.pointToBuffer(InlineVar13, InlineVar14, InlineVar15, InlineVar16, InlineVar17, FCompressPoints, FHybridPoints);
						result = InlineVar16[0];
						Size = InlineVar17[0];
					}
					// When the size query reports 0, result is still Out and is returned as is.
					if (Size != 0)
					{
						{
							byte[][] InlineVar18 = { result};
							system.fpc_initialize_array_dynarr(InlineVar18, 0);
							InlineVar18[0] = result;
							SBUtils.setLength(InlineVar18, Size);
							result = InlineVar18[0];
						}
						{
							byte[] InlineVar19 = FDomainParameters.getX();
							byte[] InlineVar20 = FDomainParameters.getY();
							TElECDomainParameters InlineVar21 = FDomainParameters;
							byte[][] InlineVar22 = { result};
							system.fpc_initialize_array_dynarr(InlineVar22, 0);
							InlineVar22[0] = result;
							int[] InlineVar23 = { Size};
							SBECCommon.pointToBuffer(InlineVar19, InlineVar20, InlineVar21, InlineVar22, InlineVar23, FCompressPoints, FHybridPoints);
							result = InlineVar22[0];
							Size = InlineVar23[0];
						}
						{
							// The second call may report fewer bytes than the first requested, so
							// the buffer is trimmed to that count.
							byte[][] InlineVar24 = { result};
							system.fpc_initialize_array_dynarr(InlineVar24, 0);
							InlineVar24[0] = result;
							SBUtils.setLength(InlineVar24, Size);
							result = InlineVar24[0];
						}
					}
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
			{
				result = Out;
				// Coordinates are reported only while FPublicKey is set, even if the array still
				// holds data.
				if (FPublicKey)
				{
					if ((FQX != null ? FQX.length : 0) > 0)
					{
						result = SBUtils.cloneArray(FQX);
					}
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
			{
				result = Out;
				if (FPublicKey)
				{
					if ((FQY != null ? FQY.length : 0) > 0)
					{
						result = SBUtils.cloneArray(FQY);
					}
				}
				return result;
			}
			// Returns the encoded public point, from the FQ cache when present, otherwise by
			// encoding FQX and FQY with the same two-call size pattern as the base point.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
			{
				result = Out;
				if (FPublicKey)
				{
					if ((FQX != null ? FQX.length : 0) > 0 && ((FQY != null ? FQY.length : 0) > 0))
					{
						// Use the cached encoded point when present
						if ((FQ != null ? FQ.length : 0) > 0)
						{
							{
								// The cached encoding is copied out, so callers cannot modify FQ
								// through the returned array.
								byte[][] InlineVar25 = { result};
								system.fpc_initialize_array_dynarr(InlineVar25, 0);
								InlineVar25[0] = result;
								SBUtils.setLength(InlineVar25, (FQ != null ? FQ.length : 0));
								result = InlineVar25[0];
							}
							SBUtils.sbMove(FQ, 0, result, 0, (FQ != null ? FQ.length : 0));
						}
						else
						{
							// Size 0 asks pointToBuffer only for the length it needs.
							Size = 0;
							{
								byte[] InlineVar27 = FQX;
								byte[] InlineVar28 = FQY;
								TElECDomainParameters InlineVar29 = FDomainParameters;
								byte[][] InlineVar30 = { result};
								system.fpc_initialize_array_dynarr(InlineVar30, 0);
								InlineVar30[0] = result;
								int[] InlineVar31 = { Size};
								SBECCommon.pointToBuffer(InlineVar27, InlineVar28, InlineVar29, InlineVar30, InlineVar31, FCompressPoints, FHybridPoints);
								result = InlineVar30[0];
								Size = InlineVar31[0];
							}
							if (Size != 0)
							{
								{
									byte[][] InlineVar32 = { result};
									system.fpc_initialize_array_dynarr(InlineVar32, 0);
									InlineVar32[0] = result;
									SBUtils.setLength(InlineVar32, Size);
									result = InlineVar32[0];
								}
								{
									byte[] InlineVar33 = FQX;
									byte[] InlineVar34 = FQY;
									TElECDomainParameters InlineVar35 = FDomainParameters;
									byte[][] InlineVar36 = { result};
									system.fpc_initialize_array_dynarr(InlineVar36, 0);
									InlineVar36[0] = result;
									int[] InlineVar37 = { Size};
									SBECCommon.pointToBuffer(InlineVar33, InlineVar34, InlineVar35, InlineVar36, InlineVar37, FCompressPoints, FHybridPoints);
									result = InlineVar36[0];
									Size = InlineVar37[0];
								}
								{
									byte[][] InlineVar38 = { result};
									system.fpc_initialize_array_dynarr(InlineVar38, 0);
									InlineVar38[0] = result;
									SBUtils.setLength(InlineVar38, Size);
									result = InlineVar38[0];
								}
								{
									// The fresh encoding is stored in FQ so later requests skip
									// encoding; the cache is emptied when X or Y change through
									// setKeyProp.
									byte[][] InlineVar39 = { FQ};
									system.fpc_initialize_array_dynarr(InlineVar39, 0);
									InlineVar39[0] = FQ;
									SBUtils.setLength(InlineVar39, Size);
									FQ = InlineVar39[0];
								}
								SBUtils.sbMove(result, 0, FQ, 0, Size);
							}
						}
					}
				}
				return result;
			}
			// The seed is returned even when empty, without falling back to Default.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
			{
				result = Out;
				result = SBUtils.cloneArray(FDomainParameters.getSeed());
				return result;
			}
			// D is reported only while FSecretKey is set and D is non-empty; otherwise Out.
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
			{
				result = Out;
				if (FSecretKey)
				{
					if ((FD != null ? FD.length : 0) > 0)
					{
						result = SBUtils.cloneArray(FD);
					}
				}
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromBool(FCompressPoints);
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
			{
				result = Out;
				result = SBCryptoProvUtils.getBufferFromBool(FHybridPoints);
				return result;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			{
				result = Out;
				result = SBConstants.getOIDByHashAlgorithm(FHashAlgorithm);
				return result;
			}
			// Any property not handled above is an error rather than returning Default.
			throw new EElCryptoProviderError("Invalid key property");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Stores Value under PropID; domain values are written into FDomainParameters, point and
	 * secret values into the fields here, with FPublicKey and FSecretKey recomputed. Unknown IDs
	 * raise EElCryptoProviderError.
	 */
	@Override
	public void setKeyProp(byte[] PropID, byte[] Value)
	{
		try
		{
			int I1 = 0;
			int I2 = 0;
			byte[] XBuf = SBUtils.emptyArray();
			byte[] YBuf = SBUtils.emptyArray();
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE)))
			{
				// The OID array is passed on without cloneArray, unlike most other array values
				// here.
				FDomainParameters.setCurveOID(Value);
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT)))
			{
				FDomainParameters.setCurve(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD)))
			{
				// Only the custom-field OID is accepted; any other value raises an error.
				if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_CUSTOM)))
					FDomainParameters.setField(24832);
				else
					throw new EElBuiltInCryptoProviderError("Unknown elliptic curve field");
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_INT)))
			{
				FDomainParameters.setField(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE)))
			{
				// FP and F2M OIDs map to the values getKeyProp maps back; any other OID raises an
				// error.
				if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_FP)))
					FDomainParameters.setFieldType(24577);
				else if (SBUtils.compareContent(Value, TByteArrayConst.assign_2(SBConstants.SB_OID_FLD_TYPE_F2M)))
					FDomainParameters.setFieldType(24578);
				else
					throw new EElBuiltInCryptoProviderError("Unknown elliptic curve field");
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT)))
			{
				FDomainParameters.setFieldType(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_P)))
			{
				// The curve arrays go through cloneArray before being stored in the domain
				// parameters.
				FDomainParameters.setP(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_M)))
			{
				FDomainParameters.setM(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K1)))
			{
				FDomainParameters.setK1(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K2)))
			{
				FDomainParameters.setK2(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_K3)))
			{
				FDomainParameters.setK3(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_A)))
			{
				FDomainParameters.setA(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_B)))
			{
				FDomainParameters.setB(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_N)))
			{
				FDomainParameters.setN(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_H)))
			{
				FDomainParameters.setH(SBCryptoProvUtils.getIntegerPropFromBuffer(Value, 0));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_X)))
			{
				FDomainParameters.setX(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Y)))
			{
				FDomainParameters.setY(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_SEED)))
			{
				FDomainParameters.setSeed(SBUtils.cloneArray(Value));
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_BP)))
			{
				// Decodes an encoded base point into X and Y with two bufferToPoint calls: the
				// first with empty buffers to learn the sizes, the second to fill buffers of those
				// sizes.
				I1 = 0;
				I2 = 0;
				// First call returns the coordinate sizes only
				{
					TElECDomainParameters InlineVar3 = FDomainParameters;
					byte[][] InlineVar4 = { XBuf};
					system.fpc_initialize_array_dynarr(InlineVar4, 0);
					InlineVar4[0] = XBuf;
					int[] InlineVar5 = { I1};
					byte[][] InlineVar6 = { YBuf};
					system.fpc_initialize_array_dynarr(InlineVar6, 0);
					InlineVar6[0] = YBuf;
					int[] InlineVar7 = { I2};
					SBECCommon.bufferToPoint(Value, InlineVar3, InlineVar4, InlineVar5, InlineVar6, InlineVar7);
					XBuf = InlineVar4[0];
					I1 = InlineVar5[0];
					YBuf = InlineVar6[0];
					I2 = InlineVar7[0];
				}
				// A zero size for either coordinate means the encoding was not understood, and the
				// base point is left unchanged.
				if ((I1 == 0) || (I2 == 0))
				{
					throw new EElBuiltInCryptoProviderError("Unsupported property value (%s)");
				}
				{
					byte[][] InlineVar8 = { XBuf};
					system.fpc_initialize_array_dynarr(InlineVar8, 0);
					InlineVar8[0] = XBuf;
					SBUtils.setLength(InlineVar8, I1);
					XBuf = InlineVar8[0];
				}
				{
					byte[][] InlineVar9 = { YBuf};
					system.fpc_initialize_array_dynarr(InlineVar9, 0);
					InlineVar9[0] = YBuf;
					SBUtils.setLength(InlineVar9, I2);
					YBuf = InlineVar9[0];
				}
				{
					byte[] InlineVar10 = Value;
					TElECDomainParameters InlineVar11 = FDomainParameters;
					byte[][] InlineVar12 = { XBuf};
					system.fpc_initialize_array_dynarr(InlineVar12, 0);
					InlineVar12[0] = XBuf;
					int[] InlineVar13 = { I1};
					byte[][] InlineVar14 = { YBuf};
					system.fpc_initialize_array_dynarr(InlineVar14, 0);
					InlineVar14[0] = YBuf;
					int[] InlineVar15 = { I2};
					SBECCommon.bufferToPoint(InlineVar10, InlineVar11, InlineVar12, InlineVar13, InlineVar14, InlineVar15);
					XBuf = InlineVar12[0];
					I1 = InlineVar13[0];
					YBuf = InlineVar14[0];
					I2 = InlineVar15[0];
				}
				{
					byte[][] InlineVar16 = { XBuf};
					system.fpc_initialize_array_dynarr(InlineVar16, 0);
					InlineVar16[0] = XBuf;
					SBUtils.setLength(InlineVar16, I1);
					XBuf = InlineVar16[0];
				}
				{
					byte[][] InlineVar17 = { YBuf};
					system.fpc_initialize_array_dynarr(InlineVar17, 0);
					InlineVar17[0] = YBuf;
					SBUtils.setLength(InlineVar17, I2);
					YBuf = InlineVar17[0];
				}
				// The decoded coordinates replace the base point in the domain parameters.
				FDomainParameters.setX(XBuf);
				FDomainParameters.setY(YBuf);
				{
					// Local references are released after the domain parameters received the
					// arrays.
					byte[][] InlineVar40 = { XBuf};
					system.fpc_initialize_array_dynarr(InlineVar40, 0);
					InlineVar40[0] = XBuf;
					SBUtils.releaseArray(InlineVar40);
					XBuf = InlineVar40[0];
				}
				{
					byte[][] InlineVar41 = { YBuf};
					system.fpc_initialize_array_dynarr(InlineVar41, 0);
					InlineVar41[0] = YBuf;
					SBUtils.releaseArray(InlineVar41);
					YBuf = InlineVar41[0];
				}
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QX)))
			{
				// Changing either coordinate empties FQ, so the next encoded read reflects the new
				// point; FPublicKey is true only when both coordinates are non-empty.
				FQX = SBUtils.cloneArray(Value);
				FQ = SBUtils.emptyArray();
				if ((FQX != null ? FQX.length : 0) > 0 && ((FQY != null ? FQY.length : 0)) > 0)
				{
					FPublicKey = true;
				}
				else
				{
					FPublicKey = false;
				}
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_QY)))
			{
				FQY = SBUtils.cloneArray(Value);
				FQ = SBUtils.emptyArray();
				if ((FQX != null ? FQX.length : 0) > 0 && ((FQY != null ? FQY.length : 0)) > 0)
				{
					FPublicKey = true;
				}
				else
				{
					FPublicKey = false;
				}
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_Q)))
			{
				I1 = 0;
				I2 = 0;
				// An empty encoding is ignored and leaves the current point and flags unchanged.
				if ((Value != null ? Value.length : 0) < 1)
				{
					return;
				}
				// First byte of the encoded point tells its format
				short PointType = 0;
				// The first byte is read before decoding and selects the point-format flags at the
				// end of this branch.
				PointType = (short) ((Value[0] & 255));
				{
					TElECDomainParameters InlineVar18 = FDomainParameters;
					byte[][] InlineVar19 = { FQX};
					system.fpc_initialize_array_dynarr(InlineVar19, 0);
					InlineVar19[0] = FQX;
					int[] InlineVar20 = { I1};
					byte[][] InlineVar21 = { FQY};
					system.fpc_initialize_array_dynarr(InlineVar21, 0);
					InlineVar21[0] = FQY;
					int[] InlineVar22 = { I2};
					SBECCommon.bufferToPoint(Value, InlineVar18, InlineVar19, InlineVar20, InlineVar21, InlineVar22);
					FQX = InlineVar19[0];
					I1 = InlineVar20[0];
					FQY = InlineVar21[0];
					I2 = InlineVar22[0];
				}
				// A zero size for either coordinate raises an error; the earlier FQX and FQY may
				// already have been replaced by the first decoding call.
				if (I1 == 0 || (I2 == 0))
				{
					throw new EElBuiltInCryptoProviderError("Unsupported property value (%s)");
				}
				{
					byte[][] InlineVar23 = { FQX};
					system.fpc_initialize_array_dynarr(InlineVar23, 0);
					InlineVar23[0] = FQX;
					SBUtils.setLength(InlineVar23, I1);
					FQX = InlineVar23[0];
				}
				{
					byte[][] InlineVar24 = { FQY};
					system.fpc_initialize_array_dynarr(InlineVar24, 0);
					InlineVar24[0] = FQY;
					SBUtils.setLength(InlineVar24, I2);
					FQY = InlineVar24[0];
				}
				{
					TElECDomainParameters InlineVar25 = FDomainParameters;
					byte[][] InlineVar26 = { FQX};
					system.fpc_initialize_array_dynarr(InlineVar26, 0);
					InlineVar26[0] = FQX;
					int[] InlineVar27 = { I1};
					byte[][] InlineVar28 = { FQY};
					system.fpc_initialize_array_dynarr(InlineVar28, 0);
					InlineVar28[0] = FQY;
					int[] InlineVar29 = { I2};
					SBECCommon.bufferToPoint(Value, InlineVar25, InlineVar26, InlineVar27, InlineVar28, InlineVar29);
					FQX = InlineVar26[0];
					I1 = InlineVar27[0];
					FQY = InlineVar28[0];
					I2 = InlineVar29[0];
				}
				{
					byte[][] InlineVar30 = { FQX};
					system.fpc_initialize_array_dynarr(InlineVar30, 0);
					InlineVar30[0] = FQX;
					SBUtils.setLength(InlineVar30, I1);
					FQX = InlineVar30[0];
				}
				{
					byte[][] InlineVar31 = { FQY};
					system.fpc_initialize_array_dynarr(InlineVar31, 0);
					InlineVar31[0] = FQY;
					SBUtils.setLength(InlineVar31, I2);
					FQY = InlineVar31[0];
				}
				// FPublicKey follows the decoded lengths, as in the QX and QY branches.
				if ((FQX != null ? FQX.length : 0) > 0 && ((FQY != null ? FQY.length : 0)) > 0)
				{
					FPublicKey = true;
				}
				else
				{
					FPublicKey = false;
				}
				{
					// The raw input is cached as FQ, so getKeyProp(EC_Q) returns exactly these
					// bytes.
					byte[][] InlineVar32 = { FQ};
					system.fpc_initialize_array_dynarr(InlineVar32, 0);
					InlineVar32[0] = FQ;
					SBUtils.setLength(InlineVar32, (Value != null ? Value.length : 0));
					FQ = InlineVar32[0];
				}
				SBUtils.sbMove(Value, 0, FQ, 0, (Value != null ? Value.length : 0));
				// Example: first byte 2 or 3 sets FCompressPoints and leaves FHybridPoints as it
				// was; 6 or 7 sets both; any other byte clears both.
				if ((PointType == 2) || (PointType == 3))
				{
					FCompressPoints = true;
				}
				else if ((PointType == 6) || (PointType == 7))
				{
					FCompressPoints = true;
					FHybridPoints = true;
				}
				else
				{
					FCompressPoints = false;
					FHybridPoints = false;
				}
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_D)))
			{
				// An empty or null value clears FSecretKey; any non-empty value sets it.
				FD = SBUtils.cloneArray(Value);
				if ((FD != null ? FD.length : 0) <= 0)
				{
					FSecretKey = false;
				}
				else
				{
					FSecretKey = true;
				}
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS)))
			{
				// A value that cannot be read as a boolean falls back to false.
				FCompressPoints = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS)))
			{
				FHybridPoints = SBCryptoProvUtils.getBoolFromBuffer(Value, false);
				return;
			}
			if (SBUtils.compareContent(PropID, TByteArrayConst.assign_2(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM)))
			{
				// The OID is converted to the numeric hash id that getKeyProp converts back.
				FHashAlgorithm = SBConstants.getHashAlgorithmByOID(Value);
				return;
			}
			// Unrecognised property IDs are rejected instead of being ignored.
			throw new EElCryptoProviderError("Invalid key property");
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * Operations on this key never report a finished asynchronous operation.
	 */
	@Override
	public boolean asyncOperationFinished()
	{
		boolean result;
		result = false;
		return result;
	}

	/**
	 * Has an empty body; the static initializer calls it.
	 */
	public static void fpc_init_typed_consts_helper()
	{
	}

	// Rethrows any throwable without declaring it
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The cast to the type parameter is unchecked, so the compiler accepts rethrowing a
		// checked exception without a throws clause; the RuntimeException return type lets callers
		// write throw rethrow(e), and the method never returns normally.
		throw (T) thrown;
	}

	/**
	 * Method reference used by create to call the class-chosen construction method with a single
	 * provider argument.
	 */
	private static final class VirtualCreatePv extends FpcBaseProcVarType
	{
		public VirtualCreatePv()
		{
		}

		public VirtualCreatePv(Object instance, String methodName, Class<?>[] argTypes)
		{
			super(instance, methodName, argTypes);
		}

		public VirtualCreatePv(TMethod method)
		{
			super(method);
		}

		/**
		 * Passes the provider as the only argument and casts the returned object to this key type.
		 */
		public final TElBuiltInECCryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
		{
			return (TElBuiltInECCryptoKey) invokeObjectFunc(new Object[] { CryptoProvider});
		}
	}
}
