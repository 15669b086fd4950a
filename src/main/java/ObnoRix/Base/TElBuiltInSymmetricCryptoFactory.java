/*
 * Keeps an ordered list of crypto classes and answers lookups by algorithm id or OID by scanning
 * it from the start. The constructor registers fourteen built-in classes, and registerClass
 * appends more. Each lookup stops at the first class whose isAlgorithmSupported returns true, so
 * registration order decides which class wins when two claim the same algorithm. createInstance
 * builds the object through that class's create, and a miss gives null or false.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElBuiltInSymmetricCryptoFactory extends TObject
{
	/**
	 * Class objects in registration order. The Index passed to getRegisteredClass is the position
	 * in this list.
	 */
	protected ArrayList FRegisteredClasses = new ArrayList();

	static {
		fpc_init_typed_consts_helper();
	}

	protected final Class getRegisteredClass(int Index) {
		// No bounds check here. Index should lie between 0 and getRegisteredClassCount() - 1.
		return (Class)FRegisteredClasses.getItem(Index);
	}

	public final Class getRegisteredClasses(int Index) { return getRegisteredClass(Index); }

	public final int getRegisteredClassCount() {
		return FRegisteredClasses.getCount();
	}

	protected void registerDefaultClasses()
	{
		// Registration order is lookup order: AES and the identity class are probed first, Serpent
		// thirteenth and GOST last.
		registerClass(TElBuiltInAESSymmetricCrypto.class);
		registerClass(TElBuiltInIdentitySymmetricCrypto.class);

		registerClass(TElBuiltInBlowfishSymmetricCrypto.class);
		registerClass(TElBuiltInTwofishSymmetricCrypto.class);
		registerClass(TElBuiltInCAST128SymmetricCrypto.class);
		registerClass(TElBuiltInRC2SymmetricCrypto.class);
		registerClass(TElBuiltInRC4SymmetricCrypto.class);
		registerClass(TElBuiltInSEEDSymmetricCrypto.class);
		registerClass(TElBuiltInRabbitSymmetricCrypto.class);
		registerClass(TElBuiltInDESSymmetricCrypto.class);
		registerClass(TElBuiltIn3DESSymmetricCrypto.class);
		registerClass(TElBuiltInCamelliaSymmetricCrypto.class);
		registerClass(TElBuiltInSerpentSymmetricCrypto.class);
		registerClass(TElBuiltInGOST28147SymmetricCrypto.class);
	}

	public TElBuiltInSymmetricCryptoFactory() {
		super();
		registerDefaultClasses();
	}

    @Override
	public void Destroy() {
		// The field is placed in a one-element array so freeAndNil can free and replace it. The
		// replaced value is read back before the inherited Destroy runs.
		Object[] registeredClasses = new Object[]{FRegisteredClasses};
		SBUtils.freeAndNil(registeredClasses);
		FRegisteredClasses = (ArrayList) registeredClasses[0];
		super.Destroy();
	}

	public final void registerClass(Class<? extends TElBuiltInSymmetricCrypto> Cls) {
		// Appends to the end of the list, so a class added later is consulted only for algorithms
		// that no earlier class claims.
		FRegisteredClasses.add_2(Cls);
	}

	public final TElBuiltInSymmetricCrypto createInstance(byte[] OID, TSBBuiltInSymmetricCryptoMode Mode)
			throws ClassNotFoundException {
		// Inclusive upper bound j = count - 1. With an empty list the loop body never runs and
		// null is returned.
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, OID))
				return TElBuiltInSymmetricCrypto.create(Cls, OID, Mode);
		}
		return null;
	}

	public final TElBuiltInSymmetricCrypto createInstance(int Alg, TSBBuiltInSymmetricCryptoMode Mode) {
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, Alg))
				return TElBuiltInSymmetricCrypto.create(Cls, Alg, Mode);
		}
		return null;
	}

	public final boolean isAlgorithmSupported(byte[] OID)
			throws ClassNotFoundException {
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, OID))
				return true;
		}
		return false;
	}

	public final boolean isAlgorithmSupported(int Alg) {
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, Alg))
				return true;
		}
		return false;
	}

	public final boolean getDefaultKeyAndBlockLengths(int Alg, int[] KeyLen, int[] BlockLen) {
		// The lengths come only from the first supporting class. With no match, KeyLen and
		// BlockLen keep what the caller passed and false is returned.
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, Alg)) {
				TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Cls, Alg, KeyLen, BlockLen);
				return true;
			}
		}
		return false;
	}

	public final boolean getDefaultKeyAndBlockLengths(byte[] OID, int[] KeyLen, int[] BlockLen)
			throws ClassNotFoundException {
		// OID form of the same first-match rule, with the same result on a miss.
		for (int i = 0, j = FRegisteredClasses.getCount() - 1; i <= j; i++) {
			Class<? extends TElBuiltInSymmetricCrypto> Cls = (Class<? extends TElBuiltInSymmetricCrypto>) FRegisteredClasses.getItem(i);
			if (TElBuiltInSymmetricCrypto.isAlgorithmSupported(Cls, OID)) {
				TElBuiltInSymmetricCrypto.getDefaultKeyAndBlockLengths(Cls, OID, KeyLen, BlockLen);
				return true;
			}
		}
		return false;
	}

	public static void fpc_init_typed_consts_helper() {
	}

}
