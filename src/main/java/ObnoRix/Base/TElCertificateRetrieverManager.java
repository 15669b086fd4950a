/*
 * Keeps an ordered list of certificate retriever factories with no duplicates and picks one for a
 * location. findCertificateRetrieverByLocation asks each factory in registration order and returns
 * a client instance from the first one that supports the location, or null when none does.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElCertificateRetrieverManager extends TObject
{
    
    
    /**
     * Factories in the order they were registered; that order decides which factory wins a lookup.
     */
    ArrayList FFactoryList = new ArrayList();
    
    static
    {
        fpc_init_typed_consts_helper();
    }
    
    public void Destroy()
    {
        Object[] tempVar = new Object[]{FFactoryList};
        SBUtils.freeAndNil(tempVar);
        FFactoryList = ((ArrayList)(tempVar[0])) ;
        super.Destroy() ;
    }
    
    public final TElCustomCertificateRetriever findCertificateRetrieverByLocation(TSBGeneralName NameType, String Location, TObject Validator)
    {
        TElCustomCertificateRetriever result = null;
        TElCustomCertificateRetrieverFactory Factory = null;
        result = null;
        for (int last = ((int)(FFactoryList.getCount() - 1)), index_It = ((int)(0)); index_It <= last; index_It++)
        {
            int index = index_It;
            Factory = ((TElCustomCertificateRetrieverFactory)(FFactoryList.getItem(index)));
            if (Factory.supportsLocation(NameType, Location))
            {
                result = Factory.getClientInstance(Validator);
                return result;
            }
        }
        return result;
    }
    
    public final void registerCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory Factory)
    {
        // Registering the same factory twice has no effect, so each factory is asked at most once
        // per lookup.
        if (FFactoryList.indexOf(Factory) < 0)
            FFactoryList.add_2(Factory) ;
    }
    
    public final void unregisterCertificateRetrieverFactory(TElCustomCertificateRetrieverFactory Factory)
    {
        FFactoryList.remove(Factory) ;
    }
    
    public TElCertificateRetrieverManager()
    {
    }
    
    public static void fpc_init_typed_consts_helper()
    {
    }
    
}
