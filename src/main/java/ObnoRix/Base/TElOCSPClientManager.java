/*
 * Keeps an ordered registry of OCSP client factories and picks a client for a responder location.
 * Each factory is added only once and searched in registration order. The first factory whose
 * supportsLocation accepts the location supplies the client instance.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElOCSPClientManager extends TObject {
    
    ArrayList FFactoryList;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    @Override
    public void Destroy() {
        Object[] tempVar = new Object[] {FFactoryList};
        SBUtils.freeAndNil(tempVar);
        FFactoryList = (ArrayList)tempVar[0];
        super.Destroy();
    }
    
    public TElOCSPClientManager() {
        FFactoryList = new ArrayList();
    }
    
    /**
     * Returns null when no factory accepts Location, including when none are registered. When
     * several accept it, the earliest registered one wins; Validator is handed to that factory
     * unchanged.
     */
    public final TElOCSPClient findOCSPClientByLocation(String Location, TObject Validator) {
        TElOCSPClient result = null;
        for (int i = 0, count = FFactoryList.getCount(); i < count; i++) {
            TElCustomOCSPClientFactory Factory = (TElCustomOCSPClientFactory)(FFactoryList.getItem(i));
            if (Factory.supportsLocation(Location)) {
                result = Factory.getClientInstance(Validator);
                return result;
            }
        }
        return result;
    }
    
    public final void registerOCSPClientFactory(TElCustomOCSPClientFactory Factory) {
        // Registering a factory that is already present does nothing, so the list holds each
        // factory at most once.
        if (FFactoryList.indexOf(Factory) < 0) {
            FFactoryList.add_2(Factory);
        }
    }
    
    public final void unregisterOCSPClientFactory(TElCustomOCSPClientFactory Factory) {
        FFactoryList.remove(Factory);
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
}
