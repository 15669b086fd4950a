package ObnoRix.Base;

public class TElFIPSCompliantCryptoProviderManager extends TElCustomCryptoProviderManager{
    
    protected TElCustomCryptoProvider FFIPSCompliantCryptoProvider;

    
    /**
     * Adds nothing beyond the base initialisation.
     */
    @Override
    public void init () {
    super.init();
    }

    
    @Override
    public void deinit () {
    //we need to zero the ddefault provider in the custom provider manager
	FDefaultProvider = null;
	super.deinit();
    }

    
    /**
     * Every provider is accepted; this manager adds no filter of its own.
     */
    @Override
    public boolean isProviderAllowed(TElCustomCryptoProvider Prov) 
    {
        return true;
    }

static {
    fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() 
{
}

}
