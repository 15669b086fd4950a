/*
 * Static shortcuts that forward to the shared manager from SBCryptoProvManager: one reads its
 * default provider, the other sets which provider class becomes the default.
 */
package ObnoRix.Base;

public final class SBCryptoProvDefault
{

    public final static TElCustomCryptoProvider defaultCryptoProvider()    
    {
        return ObnoRix.Base.SBCryptoProvManager.defaultCryptoProviderManager().getDefaultCryptoProvider();
    }

    public final static void setDefaultCryptoProviderType(Class<? extends TElCustomCryptoProvider> Value)						
        throws EElCryptoProviderError
    {
        ObnoRix.Base.SBCryptoProvManager.defaultCryptoProviderManager().setDefaultCryptoProviderType(Value);
    }

}
