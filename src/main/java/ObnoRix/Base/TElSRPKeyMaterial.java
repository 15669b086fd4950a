/*
 * Wraps an SRP context as key material: each constructor initializes one TSRPContext, Destroy
 * releases it, and values move in and out of it as byte arrays. The getters convert single TLInt
 * fields to bytes, assign copies another instance's fields through those getters, and clone pairs
 * a new instance on the same provider with assign. The two loadPublic methods fill the context
 * either from four separate arrays followed by server initialization, or by parsing one
 * length-prefixed buffer. The static create methods build instances through a reflective
 * procedure-variable wrapper that calls the matching create__fpcvirtualclassmethod__ factory.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

public class TElSRPKeyMaterial extends TElPublicKeyMaterial
{
	/**
	 * Single context that holds every SRP value of this instance; all getters, assign and both
	 * loadPublic methods read or write its TLInt fields directly.
	 */
	protected TSRPContext FSRPContext = new TSRPContext();

	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElSRPKeyMaterial(final TElCustomCryptoProvider Prov)
	{
	super(Prov);
        // All three constructors initialize the context right after the superclass constructor, so
        // the getters and loaders always find an initialized context.
        SBSRP.srpInitContext(FSRPContext);
	}

	
	public TElSRPKeyMaterial(final TElCustomCryptoProviderManager Manager, 
		final TElCustomCryptoProvider Prov)
	{
	super(Manager, Prov);
        SBSRP.srpInitContext(FSRPContext);
	}

	@Override
	public void Destroy()
	{
        // The context is released before the superclass teardown runs, mirroring the order in the
        // constructors.
        SBSRP.srpDestroyContext(FSRPContext);
	super.Destroy();
	}

	
	public TElSRPKeyMaterial()
	{
	super(null);
        SBSRP.srpInitContext(FSRPContext);
	}

	
	/**
	 * Each getter converts its context field to bytes on every call rather than keeping a cached
	 * array.
	 */
	public final byte[] getSalt() {
		return SBSRP.lIntToBytes(FSRPContext.Salt);
	} // !! getSalt
	
	
	public final byte[] getN() {
		return SBSRP.lIntToBytes(FSRPContext.N);
	} // !! getN
	
	
	public final byte[] getG() {
		return SBSRP.lIntToBytes(FSRPContext.G);
	} // !! getG
	
	
	public final byte[] getX() {
		return SBSRP.lIntToBytes(FSRPContext.X);
	} // !! getX
	
	
	public final byte[] getA() {
		return SBSRP.lIntToBytes(FSRPContext.A);
	} // !! getA
	
	
	public final byte[] getK() {
		return SBSRP.lIntToBytes(FSRPContext.K);
	} // !! getK
	
	
	public final byte[] getA_small() {
		return SBSRP.lIntToBytes(FSRPContext.A_Small);
	} // !! getA_small
	
	
	public final byte[] getB() {
		return SBSRP.lIntToBytes(FSRPContext.B);
	} // !! getB
	
	
	public final byte[] getB_small() {
		return SBSRP.lIntToBytes(FSRPContext.B_Small);
	} // !! getB_small
	
	
	public final byte[] getV() {
		return SBSRP.lIntToBytes(FSRPContext.V);
	} // !! getV
	
	
	public final byte[] getU() {
		return SBSRP.lIntToBytes(FSRPContext.U);
	} // !! getU
	
	
	public final byte[] getS() {
		return SBSRP.lIntToBytes(FSRPContext.S);
	} // !! getS
	

	
	/**
	 * Copies all twelve context fields by converting each source field to bytes and back, so the
	 * two contexts share no TLInt objects through this path.
	 */
	public void assign(final TElKeyMaterial Source)
	{
		try {
		// A null Source also fails this check, because instanceof is false for null, and it raises
		// the same error.
		if (!(Source instanceof TElSRPKeyMaterial)) {
			throw new EElPublicKeyCryptoError("Invalid key material type");
		}
		
		TElSRPKeyMaterial KM = (TElSRPKeyMaterial)Source;

		SBSRP.lInitBytes(FSRPContext.N, KM.getN());
		SBSRP.lInitBytes(FSRPContext.Salt, KM.getSalt());
		SBSRP.lInitBytes(FSRPContext.G, KM.getG());
		SBSRP.lInitBytes(FSRPContext.X, KM.getX());
		SBSRP.lInitBytes(FSRPContext.A, KM.getA());
		SBSRP.lInitBytes(FSRPContext.K, KM.getK());
		SBSRP.lInitBytes(FSRPContext.A_Small, KM.getA_small());
		SBSRP.lInitBytes(FSRPContext.B, KM.getB());
		SBSRP.lInitBytes(FSRPContext.B_Small, KM.getB_small());
		SBSRP.lInitBytes(FSRPContext.V, KM.getV());
		SBSRP.lInitBytes(FSRPContext.U, KM.getU());
		SBSRP.lInitBytes(FSRPContext.S, KM.getS());

		// Marks the context as usable only after every field has been copied.
		FSRPContext.Initialized = true;
		} catch (Throwable e) {
			// Any throwable from the copy, checked or not, leaves unchanged through the generic
			// rethrow helper.
			throw rethrow(e);
		}
	}

	
	public Object clone()
	{
		// The copy gets the same provider but not the manager, because the single-provider
		// constructor is used.
		TElKeyMaterial Res = new TElSRPKeyMaterial(FProvider);
		Res.assign(this);
		return Res;
	}

	/**
	 * Always returns true, since no input is checked here.
	 */
	public final boolean loadPublic(byte[] N, byte[] G, byte[] Salt, byte[] V) {
		SBSRP.lInitBytes(FSRPContext.N, N);
		SBSRP.lInitBytes(FSRPContext.Salt, Salt);
		SBSRP.lInitBytes(FSRPContext.G, G);
		SBSRP.lInitBytes(FSRPContext.V, V);

		// Server initialization runs only after N, G, salt and V are all stored in the context.
		SBSRP.srpServerInit(FSRPContext);

		return true;
	} // !! loadPublic

	/**
	 * Reads N, G, salt and B in that order; N, G and B each carry a two-byte big-endian length,
	 * and the salt carries a one-byte length. Example: 00 03 n n n, 00 01 g, 02 s s, 00 02 b b
	 * gives Len 15, and Offset moves 0 to 5 to 8 to 11, with the last check 11+2+2=15 passing.
	 */
	public final boolean loadPublic(byte[] Buffer) {
		int Offset, TmpSize = 0;
		boolean result;
		byte[] TmpBytes = new byte[0];

		int Len = (Buffer != null) ? Buffer.length : 0;
		Offset = 0;
		result = true;

		// N
		if (Offset + 2 > Len) {
			result = false;
		}
		if (result) {
			// Combines the two prefix bytes big-endian, so 01 00 gives a size of 256.
			TmpSize = (int)(((0xFF & Buffer[Offset]) << 8) | ((0xFF & Buffer[Offset + 1])));
			byte[][] TmpBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBytesRef, 0);
			TmpBytesRef[0] = TmpBytes;
			SBUtils.setLength(TmpBytesRef, TmpSize);
			TmpBytes = TmpBytesRef[0];
			// Rejects a prefix that claims more bytes than remain in the buffer, so the copy below
			// never reads past its end.
			if (Offset + TmpSize + 2 > Len) {
				result = false;
			}
		}
		if (result) {
			// The source offset is a fixed 2 because Offset is still 0 for this first field.
			SBUtils.sbMove(Buffer, 2, TmpBytes, 0, TmpSize);
			TLInt[] NRef = {FSRPContext.N};
			SBMath.lInit(NRef, SBUtils.binaryToString(TmpBytes));
			FSRPContext.N = NRef[0];
		}
		// Offset advances even after a failure; result never turns back to true, so each later
		// block is skipped.
		Offset += TmpSize + 2;

		// G
		if (Offset + 2 > Len) {
			result = false;
		}
		if (result) {
			TmpSize = (int)(((0xFF & Buffer[Offset]) << 8) | ((0xFF & Buffer[Offset + 1])));
			byte[][] TmpBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBytesRef, 0);
			TmpBytesRef[0] = TmpBytes;
			SBUtils.setLength(TmpBytesRef, TmpSize);
			TmpBytes = TmpBytesRef[0];
			if (Offset + TmpSize + 2 > Len) {
				result = false;
			}
		}
		if (result) {
			SBUtils.sbMove(Buffer, 2 + Offset, TmpBytes, 0, TmpSize);
			TLInt[] GRef = {FSRPContext.G};
			SBMath.lInit(GRef, SBUtils.binaryToString(TmpBytes));
			FSRPContext.G = GRef[0];
		}
		Offset += TmpSize + 2;

		// s
		if (Offset + 2 > Len) {
			result = false;
		}
		if (result) {
			// The salt size is a single byte, so a salt holds at most 255 bytes, and its data
			// starts one byte after the prefix.
			TmpSize = (int)(Buffer[Offset] & 0xFF);
			byte[][] TmpBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBytesRef, 0);
			TmpBytesRef[0] = TmpBytes;
			SBUtils.setLength(TmpBytesRef, TmpSize);
			TmpBytes = TmpBytesRef[0];
			if (Offset + TmpSize + 1 > Len) {
				result = false;
			}
		}
		if (result) {
			SBUtils.sbMove(Buffer, 1 + Offset, TmpBytes, 0, TmpSize);
			TLInt[] SaltRef = {FSRPContext.Salt};
			SBMath.lInit(SaltRef, SBUtils.binaryToString(TmpBytes));
			FSRPContext.Salt = SaltRef[0];
		}
		Offset += TmpSize + 1;

		// B
		if (Offset + 2 > Len) {
			result = false;
		}
		if (result) {
			TmpSize = (int)(((0xFF & Buffer[Offset]) << 8) | ((0xFF & Buffer[Offset + 1])));
			byte[][] TmpBytesRef = new byte[1][];
			system.fpc_initialize_array_dynarr(TmpBytesRef, 0);
			TmpBytesRef[0] = TmpBytes;
			SBUtils.setLength(TmpBytesRef, TmpSize);
			TmpBytes = TmpBytesRef[0];
			if (Offset + TmpSize + 2 > Len) {
				result = false;
			}
		}
		if (result) {
			SBUtils.sbMove(Buffer, 2 + Offset, TmpBytes, 0, TmpSize);
			TLInt[] BRef = {FSRPContext.B};
			SBMath.lInit(BRef, SBUtils.binaryToString(TmpBytes));
			FSRPContext.B = BRef[0];
		}

		// On false, fields parsed before the failing one stay loaded in the context, and the
		// context is not marked initialized here.
		return result;
	} // !! loadPublic
	
	
	/**
	 * Each create overload binds a wrapper to the create__fpcvirtualclassmethod__ method of cls
	 * with matching parameter types, copies it into pv and invokes it with the given arguments.
	 */
	public static TElSRPKeyMaterial create(final Class<?> cls) {TElSRPKeyMaterial.CreateNoArgs pv = new TElSRPKeyMaterial.CreateNoArgs(); new CreateNoArgs(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv); return pv.invoke();}

	public static TElSRPKeyMaterial create(final Class<?> cls, final TElCustomCryptoProvider Prov) {TElSRPKeyMaterial.CreateWithProvider pv = new TElSRPKeyMaterial.CreateWithProvider(); new CreateWithProvider(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv); return pv.invoke(Prov);}

	public static TElSRPKeyMaterial create(final Class<?> cls, final TElCustomCryptoProviderManager Manager, final TElCustomCryptoProvider Prov) {TElSRPKeyMaterial.CreateWithManager pv = new TElSRPKeyMaterial.CreateWithManager(); new CreateWithManager(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv); return pv.invoke(Manager, Prov);}

	/**
	 * Ignores cls and always constructs a TElSRPKeyMaterial.
	 */
	public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(final Class<?> cls) {TElSRPKeyMaterial result__fpc = null; result__fpc = (new TElSRPKeyMaterial()); return result__fpc;}

	public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(final Class<?> cls, final TElCustomCryptoProvider Prov) {TElSRPKeyMaterial result__fpc = null; result__fpc = (new TElSRPKeyMaterial(Prov)); return result__fpc;}

	public static TElSRPKeyMaterial create__fpcvirtualclassmethod__(final Class<?> cls, final TElCustomCryptoProviderManager Manager, final TElCustomCryptoProvider Prov) {TElSRPKeyMaterial result__fpc = null; result__fpc = (new TElSRPKeyMaterial(Manager, Prov)); return result__fpc;}

	/**
	 * Called from the static initializer; its body is empty, so class loading does no further
	 * setup.
	 */
	public static void fpc_init_typed_consts_helper() {
	}

	// Rethrows any throwable, checked or not, without wrapping it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// The unchecked cast to T makes the compiler treat any throwable as unchecked, and the
		// declared return type lets callers write throw rethrow(e).
		throw (T) thrown;
	}

	/**
	 * Each wrapper's invoke passes its arguments as an Object array and casts the returned object
	 * to TElSRPKeyMaterial.
	 */
	private static final class CreateWithProvider extends FpcBaseProcVarType {public CreateWithProvider() {super();} public CreateWithProvider(final Object inst, final String methodName, final Class[] paramTypes) {super(inst, methodName, paramTypes);} public CreateWithProvider(final TMethod meth) {super(meth);} public final TElSRPKeyMaterial invoke(final TElCustomCryptoProvider Prov) {return (TElSRPKeyMaterial)invokeObjectFunc(new Object[]{Prov});}}private static final class CreateWithManager extends FpcBaseProcVarType {public CreateWithManager() {super();} public CreateWithManager(final Object inst, final String methodName, final Class[] paramTypes) {super(inst, methodName, paramTypes);} public CreateWithManager(final TMethod meth) {super(meth);} public final TElSRPKeyMaterial invoke(final TElCustomCryptoProviderManager Manager, final TElCustomCryptoProvider Prov) {return (TElSRPKeyMaterial)invokeObjectFunc(new Object[]{Manager, Prov});}}private static final class CreateNoArgs extends FpcBaseProcVarType {public CreateNoArgs() {super();} public CreateNoArgs(final Object inst, final String methodName, final Class[] paramTypes) {super(inst, methodName, paramTypes);} public CreateNoArgs(final TMethod meth) {super(meth);} public final TElSRPKeyMaterial invoke() {return (TElSRPKeyMaterial)invokeObjectFunc(new Object[0]);}}}
