/*
 * Adds IDEA to the registrations of the base factory.
 */
package ObnoRix.Base;

/**
 * Symmetric factory of TElBuiltInExtendedCryptoProvider: the built-in ciphers plus IDEA, which
 * the plain built-in factory does not register.
 */
public class TElBuiltInExtendedSymmetricCryptoFactory extends TElBuiltInSymmetricCryptoFactory
{
	@Override
	protected void registerDefaultClasses()
	{
		// The base registrations come first, and IDEA is added after them.
		super.registerDefaultClasses();
		registerClass(TElBuiltInIDEASymmetricCrypto.class);
	}
}
