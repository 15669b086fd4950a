/*
 * Gives every caller the same TElBuiltInExtendedCryptoProvider object, building it on the first
 * call and leaving it in the static field after that.
 */
package ObnoRix.Base;

/** Unit of the extended built-in crypto provider: holds its shared instance. */
public final class SBCryptoProvBuiltInEx
{
    static TElCustomCryptoProvider BuiltInCryptoProvEx;

    /** The shared TElBuiltInExtendedCryptoProvider, created and registered for global cleanup on first use. */
    public static final TElCustomCryptoProvider builtInCryptoProviderEx()
    {
        // The provider is built and registered only while the field is still null, so later calls
        // return the same object.
        if (BuiltInCryptoProvEx == null)
        {
            BuiltInCryptoProvEx = new TElBuiltInExtendedCryptoProvider();
            SBUtils.registerGlobalObject(BuiltInCryptoProvEx);
        }
        return BuiltInCryptoProvEx;
    }
}
