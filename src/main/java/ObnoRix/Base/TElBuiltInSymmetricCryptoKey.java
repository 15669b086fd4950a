/*
 * Holds a symmetric key value, an IV and a numeric algorithm code, fills key or IV with random
 * bytes, and reads or writes them as a self-checking blob. The blob is a 2-byte big-endian
 * algorithm code, a 2-byte key length, the key, a 2-byte IV length, the IV, then a 32-byte SHA-256
 * over everything before it. The secret import and export methods delegate to the public ones, so
 * both use this one format. Value, IV and mode are inherited fields set through setValue and
 * setIV.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TObject;

public class TElBuiltInSymmetricCryptoKey extends TElBuiltInCryptoKey {
	/**
	 * Algorithm code; starts at 0 and is set only by the OID constructor, importPublic or
	 * changeAlgorithm.
	 */
	int FAlgorithm;

	static {
		fpc_init_typed_consts_helper();
	}

	public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider CryptoProvider) {
		super(CryptoProvider);
FAlgorithm = 0;
	}

	public TElBuiltInSymmetricCryptoKey(TElCustomCryptoProvider CryptoProvider, byte[] AlgOID, byte[] AlgParams) {
		super(CryptoProvider);

		int AlgKeyLen = 0;
byte[] AlgIV = SBUtils.emptyArray();
FAlgorithm = SBConstants.getAlgorithmByOID(AlgOID, false);
// One-element arrays act as out-parameters; the extracted key length is never used, only the IV.
int[] KeyLenRef = new int[] {AlgKeyLen};
byte[][] IVRef = new byte[][] {AlgIV};
// If extraction fails, FAlgorithm is still set from the OID but no IV is applied.
if (SBCryptoProvUtils.extractSymmetricCipherParams(AlgOID, AlgParams, KeyLenRef, IVRef)) {
AlgIV = IVRef[0];
setIV(AlgIV);
}
	}

	public TElBuiltInSymmetricCryptoKey() {
	}

	public void generate(int Bits, TElCPParameters Params, TSBProgressFunc ProgressFunc, TObject ProgressData) throws EElSymmetricCryptoError {
		byte[] FKey = new byte[0];

		// Bits must be whole bytes; 128 gives 16 random bytes, 0 gives an empty key.
		if ((Bits % 8) != 0) {
throw new EElSymmetricCryptoError("Invalid input block size");
	}

		byte[][] KeyRef = new byte[][] {FKey};
		SBUtils.setLength(KeyRef, Bits >>> 3);
		FKey = KeyRef[0];
		SBRandom.sbRndGenerate(FKey, 0, Bits >>> 3);

		setValue(FKey);
	}

	public void generateIV(int Bits) throws EElSymmetricCryptoError {
		byte[] FIV = new byte[0];

		// Same byte rule as generate, applied to the IV, e.g. 64 bits gives an 8-byte IV.
		if ((Bits % 8) != 0) {
throw new EElSymmetricCryptoError("Invalid input block size");
	}

		byte[][] IVRef = new byte[][] {FIV};
		SBUtils.setLength(IVRef, Bits >>> 3);
		FIV = IVRef[0];
		SBRandom.sbRndGenerate(FIV, 0, Bits >>> 3);

		setIV(FIV);
	}

	public void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
		byte[] Hash = new byte[0];
		byte[] OrigHash = new byte[0];
		byte[] FKey = new byte[0];
		byte[] FIV = new byte[0];

		try {
			int Alg = 0;
			int KeySize = 0;
			int IVSize = 0;

			// 38 is the fixed overhead: three 2-byte fields plus the 32-byte hash, i.e. a blob
			// with empty key and IV.
			if (Size < 38) {
throw new EElSymmetricCryptoError("Invalid key material");
			}

			// Both 16-bit fields are big-endian, e.g. bytes 0x00 0x10 give a key length of 16.
			Alg = ((Buffer[StartIndex] & 0xff) << 8) + (Buffer[StartIndex+1] & 0xff);
			KeySize = ((Buffer[StartIndex+2] & 0xff) << 8) + (Buffer[StartIndex+3] & 0xff);
			// Ensures the key plus all fixed fields fit before the IV length is read.
			if ((KeySize + 38) > Size) {
throw new EElSymmetricCryptoError("Invalid key material");
			}

// allowed key size range and expected IV size for each algorithm
int NeedIVSize = 0;
int MinSize = 1;
int MaxSize = 56;
// Unlisted codes keep the defaults, key length 1..56 and expected IV length 0.
switch (Alg) {
case 28673:
MinSize = 1;
MaxSize = 32;
NeedIVSize = 0;
break;
case 28674:
MinSize = 8;
MaxSize = 8;
NeedIVSize = 8;
break;
case 28675:
MinSize = 24;
MaxSize = 24;
NeedIVSize = 8;
break;
case 28676:
MinSize = 1;
MaxSize = 16;
NeedIVSize = 8;
break;
case 28677:
MinSize = 16;
MaxSize = 16;
NeedIVSize = 16;
break;
case 28678:
MinSize = 24;
MaxSize = 24;
NeedIVSize = 16;
break;
case 28679:
MinSize = 32;
MaxSize = 32;
NeedIVSize = 16;
break;
case 28688:
MinSize = 4;
MaxSize = 56;
NeedIVSize = 8;
break;
case 28689:
case 28690:
case 28693:
MinSize = 16;
MaxSize = 32;
NeedIVSize = 16;
break;
case 28691:
case 28692:
MinSize = 16;
MaxSize = 16;
NeedIVSize = 8;
break;
default:
break;
}
			// For example code 28677 accepts only a 16-byte key; a 24-byte key throws here.
			if ((KeySize < MinSize) || (KeySize > MaxSize)) {
					throw new EElSymmetricCryptoError("Invalid key material");
			}

			// The IV length follows the key; reading it is in bounds because KeySize + 38 <= Size
			// was checked.
			IVSize = ((Buffer[StartIndex+4+KeySize] & 0xff) << 8) + (Buffer[StartIndex+5+KeySize] & 0xff);
			// The IV must be empty or exactly the expected length, so code 28674 accepts 0 or 8
			// bytes, and unlisted codes accept only 0.
			if (((IVSize != NeedIVSize) && (IVSize != 0)) || 
				((KeySize + 38 + IVSize) > Size) ) {
					throw new EElSymmetricCryptoError("Invalid key material");
			}

// read and verify hash; abort with an exception if it does not match the calculated one
// if everything is ok, prepare the values

			byte[][] HashRef = new byte[][] {Hash};
			SBUtils.setLength(HashRef, 32);
			Hash = HashRef[0];
			// The stored hash sits right after the IV.
			SBUtils.sbMove(Buffer, StartIndex+6+KeySize+IVSize, Hash, 0, 32);

			// Recomputes SHA-256 over the 6 + KeySize + IVSize bytes that precede the stored hash.
			OrigHash = SBUtils.digestToByteArray256(SBSHA2.hashSHA256(Buffer, StartIndex, KeySize+6+IVSize));

			if (!SBUtils.compareMem(Hash, 0, OrigHash, 0, 32)) {
 				throw new EElSymmetricCryptoError("Invalid key material");
				} 

// assign to selected values
			FAlgorithm = Alg;

			// Nothing is assigned until every check has passed, so a rejected blob leaves this key
			// unchanged.
			byte[][] KeyRef = new byte[][] {FKey};
			SBUtils.setLength(KeyRef, KeySize);
			FKey = KeyRef[0];
			byte[][] IVRef = new byte[][] {FIV};
			SBUtils.setLength(IVRef, IVSize);
			FIV = IVRef[0];

			SBUtils.sbMove(Buffer, StartIndex+4, FKey, 0, KeySize);
			SBUtils.sbMove(Buffer, StartIndex+6+KeySize, FIV, 0, IVSize);

			setValue(FKey);
			setIV(FIV);
	} catch (Throwable Thrown) {
			// Lets checked exceptions escape although the method declares none.
			throw rethrow(Thrown);
	} finally {
			// Runs on success and failure alike, releasing both hash buffers.
			byte[][] HashRef = new byte[][] {Hash};
			SBUtils.releaseArray(HashRef);
			byte[][] OrigHashRef = new byte[][] {OrigHash};
			SBUtils.releaseArray(OrigHashRef);
	}
	}

	public void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params) {
	
		importPublic(Buffer, StartIndex, Size, Params);
	}

	
	public void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) throws EElSymmetricCryptoError {
		byte[] Hash = new byte[0];

		try {
			int KeySize = 0;
			int IVSize = 0;
			int TotalSize = 0;

	// E.g. a 16-byte key and a 16-byte IV need 38 + 16 + 16 = 70 bytes.
	TotalSize = 38 + (getIV() == null ? 0 : getIV().length) + (getValue() == null ? 0 : getValue().length);

// Size[0] is in/out: on return it holds the size needed or written; a nonzero size that is too
// small throws.
if ( (TotalSize) > Size[0]  ) { 

// a zero size only queries the required buffer size
if (Size[0] != 0) {
throw new EElSymmetricCryptoError("Buffer too small");
}
Size[0] = TotalSize;
return;

} 
Size[0] = TotalSize;
KeySize = getValue() == null ? 0 : getValue().length;
IVSize = getIV() == null ? 0 : getIV().length;

// Header written big-endian to match importPublic; only the low 16 bits of the algorithm code are
// stored.
Buffer[0][StartIndex + 00] = (byte)(((FAlgorithm) >>> 8) & 0xFF);
Buffer[0][StartIndex + 01] = (byte)(((FAlgorithm)) & 0xFF);
Buffer[0][StartIndex + 02] = (byte)(KeySize >>> 8 & 0xFF);
Buffer[0][StartIndex + 03] = (byte)(KeySize & 0xFF);

SBUtils.sbMove(getValue(), 0, Buffer[0], StartIndex+4, KeySize);

// The IV length goes right after the key bytes, as importPublic expects.
Buffer[0][StartIndex + 04 + KeySize] = (byte)(IVSize >>> 8 & 0xFF);
Buffer[0][StartIndex + 05 + KeySize] = (byte)(IVSize & 0xFF);
SBUtils.sbMove(FIV, 0, Buffer[0], StartIndex+6+KeySize, IVSize);

// Size[0] - 32 covers every byte written so far, the same span importPublic hashes.
Hash = SBUtils.digestToByteArray256(SBSHA2.hashSHA256(Buffer[0], StartIndex, Size[0]-32));

SBUtils.sbMove(Hash, 0, Buffer[0], StartIndex+6+KeySize+IVSize, 32);

} finally {
		byte[][] HashRef = new byte[][] {Hash};
		SBUtils.releaseArray(HashRef);
	}
	}

	public void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params) throws EElSymmetricCryptoError {
		// Writes the same blob as exportPublic.
		exportPublic(Buffer, StartIndex, Size, Params);
	}

	// properties accessors
	public int getBits() {
		// Byte length times 8, e.g. a 32-byte value reports 256.
		return (getValue() == null ? 0 : getValue().length) << 3;
		}

	public int getAlgorithm() {
		return FAlgorithm;
	}

	/**
	 * Both flags return true, matching the shared import and export path.
	 */
	public boolean getIsPublic() {
		return true;
	}

	public boolean getIsSecret() {
		return true;
	}

	public boolean getIsExportable() {
		return true;
	}

	public boolean getIsPersistent() {
		return false;
	}

	
	public boolean getIsValid() {
		return true;
	}

	public TElCustomCryptoKeyStorage getKeyStorage() {
		return null;
	}



	/**
	 * Clears mode, IV and value; the algorithm code is kept.
	 */
	public void reset() {
		FMode = 0;
		byte[][] IVRef = new byte[][] {FIV};
		SBUtils.setLength(IVRef, 0);
		FIV = IVRef[0];
		byte[][] ValueRef = new byte[][] {FValue};
		SBUtils.setLength(ValueRef, 0);
		FValue = ValueRef[0];
	}

	public TElCustomCryptoKey clone(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
		// Only keys owned by the built-in provider can be cloned.
		if (!(FCryptoProvider instanceof TElBuiltInCryptoProvider))
			throw new EElBuiltInCryptoProviderError("Unsupported crypto provider");

		TElCustomCryptoKey result;
		// The copy gets mode, IV and value through the setters.
		result = new TElBuiltInSymmetricCryptoKey(FCryptoProvider);
		((TElBuiltInSymmetricCryptoKey) result).setMode(FMode);
		((TElBuiltInSymmetricCryptoKey) result).setIV(FIV);
		((TElBuiltInSymmetricCryptoKey) result).setValue(FValue);
		return result;
	}

	
	public boolean equals(TElCustomCryptoKey Source, boolean PublicOnly, TElCPParameters Params) {
		boolean result = false;

		byte[] B1 = new byte[0];
		try
		 {

			result = false;

			// A differing algorithm code returns false before Source is cast to this class.
			if (Source.getAlgorithm() != getAlgorithm()) {
				return result;
			}

			result = true;
			B1 = ((TElBuiltInSymmetricCryptoKey)Source).getValue();
			// Null and empty arrays count as equal because both are measured as length 0.
			result = result && (((FValue == null) ? 0 : FValue.length) == ((B1 == null) ? 0 : B1.length)) && SBUtils.compareMem(FValue, 0, B1, 0,  ((FValue == null) ? 0 : FValue.length));
			B1 = ((TElBuiltInSymmetricCryptoKey)Source).getIV();
			result = result && (((FIV == null) ? 0 : FIV.length) == ((B1 == null) ? 0 : B1.length)) && SBUtils.compareMem(FIV, 0, B1, 0,  ((FIV == null) ? 0 : FIV.length));

} finally {
				// Releases the last array held in B1, the Source IV.
				byte[][] B1Ref = new byte[][] {B1};
				SBUtils.releaseArray(B1Ref);
			}
		 return result;
		}

		public TElCustomCryptoKey clonePublic(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError {
		// Returns a full copy, since import and export use one format for public and secret.
		return clone(Params);

	}

	public byte[] getKeyProp(byte[] PropID,byte[] Default) {
		// Every call returns an empty array.
		byte[] ToReturn = SBUtils.emptyArray();

		return ToReturn;
	}

	public void setKeyProp(byte[] PropID, byte[] Value) {
	}

	public void changeAlgorithm(int Algorithm) {
		 // Changes only the code; key material is not checked against the new algorithm's ranges.
		 FAlgorithm = Algorithm; 
	}

	public void clearPublic() {
	}


	public void clearSecret() {
	}

	// dispatches to the virtual class constructor of the given class
	public static TElBuiltInSymmetricCryptoKey create(Class<?> c,
			TElCustomCryptoProvider CryptoProvider) {
		// Resolves the named static factory on class c through FpcBaseProcVarType and calls it
		// with the provider.
		VirtualCreateProc proc = new VirtualCreateProc(c, "create__fpcvirtualclassmethod__",
				new Class[] {Class.class, TElCustomCryptoProvider.class});
		return proc.invoke(CryptoProvider);
	}

	public static TElBuiltInSymmetricCryptoKey create__fpcvirtualclassmethod__(Class<?> c,
			TElCustomCryptoProvider CryptoProvider) {
		// The base factory builds a plain instance with algorithm code 0.
		TElBuiltInSymmetricCryptoKey result = new TElBuiltInSymmetricCryptoKey(CryptoProvider);
		return result;
	}

/**
 * Called once from the static initializer; has no body.
 */
public static void fpc_init_typed_consts_helper() {
}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The cast is unchecked, so the given throwable propagates as is; the return type lets
		// callers write throw rethrow(...).
		throw (T) thrown;
	}

	private static final class VirtualCreateProc extends FpcBaseProcVarType {
		public VirtualCreateProc(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public final TElBuiltInSymmetricCryptoKey invoke(TElCustomCryptoProvider CryptoProvider) {
			// Casts the reflected factory's result to this class.
			TElBuiltInSymmetricCryptoKey result = (TElBuiltInSymmetricCryptoKey) invokeObjectFunc(new Object[] {CryptoProvider});
			return result;
		}
	}

}
