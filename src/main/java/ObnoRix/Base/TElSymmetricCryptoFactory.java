/*
 * Builds symmetric cipher objects and answers capability queries, choosing the crypto provider the
 * same way in every method. An explicitly set provider is used first; otherwise the set provider
 * manager, or the default manager when none is set, is asked for a suitable provider.
 * createInstance checks that this provider supports the algorithm and mode and returns null if
 * not. It builds the GOST 28147 or RC4 subclass for those algorithms and the general class for all
 * others, while the length queries read key and block sizes from the provider's algorithm
 * properties.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

// This component provides support for creating instances of SBSymmetricCrypto.TElSymmetricCrypto and
// related components.
public class TElSymmetricCryptoFactory extends TObject
{
    /**
     * Both references are optional; while FCryptoProvider is non-null, FCryptoProviderManager
     * takes no part in provider lookup.
     */
    TElCustomCryptoProviderManager FCryptoProviderManager = null;
    TElCustomCryptoProvider FCryptoProvider = null;

    /**
     * Neither the provider nor the manager is released here.
     */
    public void Destroy()
    {
        super.Destroy();
    }

    // Creates a symmetric cipher instance.
    public final TElSymmetricCrypto createInstance(byte[] OID, TSBSymmetricCryptoMode Mode)
            throws EElCryptoProviderManagerError, EElSymmetricCryptoError
    {
        TElSymmetricCrypto result;
        TElCustomCryptoProviderManager Manager;
        TElCustomCryptoProvider Prov;
        result = null;
        if (FCryptoProvider == null)
        {
            if (FCryptoProviderManager != null)
            	Manager = FCryptoProviderManager;
            else
            	Manager = SBCryptoProvManager.defaultCryptoProviderManager();

            // The manager receives an empty parameter array and the mode converted to the
            // provider's numeric form, so it chooses by OID and mode.
            Prov = Manager.getSuitableProvider(OID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(Mode));
        }
        else
            Prov = FCryptoProvider;
        // A provider that does not support the OID in this mode gives a null result rather than an
        // exception.
        if (!Prov.isAlgorithmSupported(OID, SBUtils.emptyArray(), SBSymmetricCrypto.convertSymmetricCryptoMode(Mode)))
            return result;
        // OIDs are compared by content, so an equal byte array from any source matches the GOST or
        // RC4 constant.
        if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_GOST_28147_1989)))
        	result = new TElGOST28147SymmetricCrypto(OID, Mode, Prov);
        else
        	if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RC4)))
            	result = new TElRC4SymmetricCrypto(OID, Mode, Prov);
        	else
            	result = new TElSymmetricCrypto(OID, Mode, Prov);
        return result;
    }

    public final TElSymmetricCrypto createInstance(int Alg, TSBSymmetricCryptoMode Mode)
    {
        TElSymmetricCrypto result;
        // Stays null when an explicit provider is set, and is passed to the cipher constructor in
        // that state.
        TElCustomCryptoProviderManager Manager = null;
        TElCustomCryptoProvider Prov;
        result = null;
        if (FCryptoProvider == null)
        {
            if (FCryptoProviderManager != null)
            	Manager = FCryptoProviderManager;
            else
            	Manager = SBCryptoProvManager.defaultCryptoProviderManager();
            Prov = Manager.getSuitableProvider(Alg, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode));
        }
        else
            Prov = FCryptoProvider;
        // A null provider, or one lacking the algorithm in this mode, gives a null result.
        if (Prov == null || !Prov.isAlgorithmSupported(Alg, SBSymmetricCrypto.convertSymmetricCryptoMode(Mode)))
            return result;
        // The numeric code selects the class: for example, 28673 builds a TElRC4SymmetricCrypto,
        // and any code without a case builds the general TElSymmetricCrypto.
        switch (Alg)
        {
            case 28707: // GOST 28147-89
            	result = new TElGOST28147SymmetricCrypto(Alg, Mode, Manager, Prov);
            	break;
            case 28673: // RC4
            	result = new TElRC4SymmetricCrypto(Alg, Mode, Manager, Prov);
            	break;
            default: result = new TElSymmetricCrypto(Alg, Mode, Manager, Prov);
        }
        return result;
    }

    // Returns true if the provided algorithm is supported.
    public final boolean isAlgorithmSupported(byte[] OID)
    {
        boolean result;
        // The check passes mode 0 and empty parameters rather than a specific cipher mode. When no
        // provider is set, the manager answers directly without choosing a provider first.
        if (FCryptoProvider == null)
            if (FCryptoProviderManager == null)
            	result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(OID, SBUtils.emptyArray(), 0);
            else
            	result = FCryptoProviderManager.isAlgorithmSupported(OID, SBUtils.emptyArray(), 0);
        else
            result = FCryptoProvider.isAlgorithmSupported(OID, SBUtils.emptyArray(), 0);
        return result;
    }

    // Returns true if the provided algorithm is supported.
    public final boolean isAlgorithmSupported(int Alg)
    {
        boolean result;
        if (FCryptoProvider == null)
            if (FCryptoProviderManager == null)
            	result = SBCryptoProvManager.defaultCryptoProviderManager().isAlgorithmSupported(Alg, 0);
            else
            	result = FCryptoProviderManager.isAlgorithmSupported(Alg, 0);
        else
            result = FCryptoProvider.isAlgorithmSupported(Alg, 0);
        return result;
    }

    public final boolean getDefaultKeyAndBlockLengths(int Alg, TElSymmetricKeyAndBlockLengths Lens)
    {
        boolean result;
        TElCustomCryptoProvider Prov;
        TElCustomCryptoProviderManager Manager;
        if (FCryptoProvider == null)
        {
            if (FCryptoProviderManager == null)
            	Manager = SBCryptoProvManager.defaultCryptoProviderManager();
            else
            	Manager = FCryptoProviderManager;
            Prov = Manager.getSuitableProvider(Alg, 0);
        }
        else
            Prov = FCryptoProvider;
        // Both lengths come from the provider's properties, parsed by getIntegerPropFromBuffer
        // with 0 as its second argument; the method returns true in every case.
        Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(Prov.getAlgorithmProperty(Alg, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(Prov.getAlgorithmProperty(Alg, 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        result = true;
        return result;
    }

    public final boolean getDefaultKeyAndBlockLengths(byte[] OID, TElSymmetricKeyAndBlockLengths Lens)
            throws EElCryptoProviderManagerError
    {
        boolean result;
        TElCustomCryptoProvider Prov;
        TElCustomCryptoProviderManager Manager;
        if (FCryptoProvider == null)
        {
            if (FCryptoProviderManager == null)
            	Manager = SBCryptoProvManager.defaultCryptoProviderManager();
            else
            	Manager = FCryptoProviderManager;
            // Same lookup as the numeric overload, but keyed by OID with empty parameters and mode
            // 0.
            Prov = Manager.getSuitableProvider(OID, SBUtils.emptyArray(), 0);
        }
        else
            Prov = FCryptoProvider;
        Lens.KeyLen = SBCryptoProvUtils.getIntegerPropFromBuffer(Prov.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_DEFAULT_KEY_SIZE)), 0);
        Lens.BlockLen = SBCryptoProvUtils.getIntegerPropFromBuffer(Prov.getAlgorithmProperty(OID, SBUtils.emptyArray(), 0, TByteArrayConst.assign(SBCryptoProv.SB_ALGPROP_BLOCK_SIZE)), 0);
        result = true;
        return result;
    }

    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }

    public TElCustomCryptoProviderManager getCryptoProviderManager()
    {
        return FCryptoProviderManager;
    }

    public void setCryptoProvider(TElCustomCryptoProvider Value)
    {
        FCryptoProvider = Value;
    }

    public void setCryptoProviderManager(TElCustomCryptoProviderManager Value)
    {
        FCryptoProviderManager = Value;
    }

    static public void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
