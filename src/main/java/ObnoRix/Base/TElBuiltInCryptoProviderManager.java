/*
 * Provider manager that, on init, registers the extended built-in provider, makes it the default
 * and sets the engine type to cetDefault. getBuiltInCryptoProvider scans the registered providers
 * under the read lock for the first enabled built-in one. Switching the engine type back to
 * ordinal 0 re-enables every provider and picks the default again through that scan.
 */
package ObnoRix.Base;

public class TElBuiltInCryptoProviderManager extends TElCustomCryptoProviderManager  {
  TSBCryptoEngineType FEngineType;
  
  static {
    fpc_init_typed_consts_helper();
  }
  
  public void init() {
    super.init();
    registerCryptoProvider(SBCryptoProvBuiltInEx.builtInCryptoProviderEx());
    FDefaultProvider = SBCryptoProvBuiltInEx.builtInCryptoProviderEx();
    // Starting at cetDefault means a later setEngineType with that same value does nothing.
    FEngineType = TSBCryptoEngineType.cetDefault;
  }
  
  public void deinit() {
    super.deinit();
  }
  
  public boolean isProviderAllowed(TElCustomCryptoProvider Prov) {
    // Returns true for any argument, null included.
    return true;
  }
  
  public final TElCustomCryptoProvider getBuiltInCryptoProvider() {
    TElCustomCryptoProvider result = null;
    // The lock is released in finally, which also covers the early return from inside the loop;
    // null is returned when no enabled built-in provider is registered.
    FLock.waitToRead();
    try {
      int last = FProviders.getCount() - 1;
      for (int I = 0; I <= last; I++) {
        if (((TElCustomCryptoProvider) (FProviders.getItem(I))).getEnabled() && (((TElCustomCryptoProvider) (FProviders.getItem(I))) instanceof TElBuiltInCryptoProvider)) {
          result = ((TElCustomCryptoProvider) (FProviders.getItem(I)));
          return result;
        }
      }
    }
    finally {
      FLock.done();
    }
    return result;
    
  }
  
  public final TElCustomCryptoProvider getWin32CryptoProvider() {
    TElCustomCryptoProvider result = null;
    return result;
    
  }
  
  public final void setEngineType(TSBCryptoEngineType Value) {
    // An unchanged ordinal leaves everything as is. Moving to ordinal 0 re-enables every provider
    // before the default is recomputed, and any other value only records the new type.
    if (FEngineType.fpcOrdinal() != Value.fpcOrdinal()) {
      if (Value.fpcOrdinal() == 0) {
        
        int last = FProviders.getCount() - 1;
        for (int I = 0; I <= last; I++) {
          ((TElCustomCryptoProvider) (FProviders.getItem(I))).setEnabled(true);
        }
        
        FDefaultProvider = getBuiltInCryptoProvider();
      }
      FEngineType = Value;
    }
  }
  
  public TSBCryptoEngineType getEngineType() {
    return FEngineType;
  }
  
  public static void fpc_init_typed_consts_helper() {}

}
