/*
 * Builds the TElBuiltInCryptoProviderManager on the first call to defaultCryptoProviderManager,
 * registers it through SBUtils.registerGlobalObject, and hands back that cached instance on later
 * calls.
 */
package ObnoRix.Base;

/**
* Global unit for the default crypto provider manager
*/
public final class SBCryptoProvManager
{
 	
    static TElBuiltInCryptoProviderManager G_DefaultManager = null;

    public final static TElBuiltInCryptoProviderManager defaultCryptoProviderManager()							
    {
        if (G_DefaultManager == null)
        {
            G_DefaultManager = new TElBuiltInCryptoProviderManager();
            SBUtils.registerGlobalObject(G_DefaultManager);
        }
        return G_DefaultManager;
    }

}
