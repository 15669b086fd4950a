/*
 * Creates one TElJCECryptoProvider on the first jceCryptoProvider call, registers it as a global
 * object, and returns that cached instance on later calls.
 */
package ObnoRix.Base;

/**
* Global unit for the JCE crypto provider
*/
public final class SBCryptoProvJCE
{

    static TElCustomCryptoProvider JCECryptoProv = null;

    public final static TElCustomCryptoProvider jceCryptoProvider()    
    {
        if (JCECryptoProv == null)
        {
            JCECryptoProv = new TElJCECryptoProvider();
            SBUtils.registerGlobalObject(JCECryptoProv);
        }
        return JCECryptoProv;
    }

}
