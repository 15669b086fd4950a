/*
 * Keeps a CRL cache and an ordered list of retriever factories. purgeExpiredCRLs drops cached CRLs
 * whose next-update time has passed, under the cache's write lock, and findCRLRetriever asks each
 * registered factory in registration order for a retriever for a given name type and location.
 */
package ObnoRix.Base;

import java.util.Date;

import org.freepascal.rtl.TObject;

public class TElCRLManager extends TObject
{
	TElCRLCacheStorage FCache = new TElCRLCacheStorage();
	ArrayList FFactoryList = new ArrayList();
	boolean FUseCache = true;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		Object[] tempVar = {FCache};
		SBUtils.freeAndNil(tempVar);
		FCache = (TElCRLCacheStorage)tempVar[0];
		Object[] tempVar2 = {FFactoryList};
		SBUtils.freeAndNil(tempVar2);
		FFactoryList = (ArrayList)tempVar2[0];
		super.Destroy();
	}

	public final void purgeExpiredCRLs()
	{
		FCache.beginWrite();
		try
		{
			int i = 0;
			while ((FCache.getCount() > i))
			{
				// The index advances only when nothing is removed, since a removal shifts the next
				// CRL into slot i.
				if (FCache.getCRL(i).getNextUpdate().compareTo(new Date()) < 0)
					FCache.remove(i);
				else
					i++;
			}
		}
		finally
		{
			FCache.endWrite();
		}
	}

	public final TElCustomCRLRetriever findCRLRetriever(TSBGeneralName NameType, String Location, TObject Validator)
	{
		TElCustomCRLRetriever result = null;
        // The first supporting factory wins, so registration order decides priority; null is
        // returned when none supports the location.
        for (int i = 0, stop = FFactoryList.getCount() - 1; i <= stop; i++)
		{
			TElCustomCRLRetrieverFactory Factory = (TElCustomCRLRetrieverFactory)FFactoryList.getItem(i);
			if (Factory.supports(NameType, Location))
            {
                result = Factory.getRetrieverInstance(Validator);
                return result;
            }
		}
		return result;
	}

	public final void registerCRLRetrieverFactory(TElCustomCRLRetrieverFactory Factory)
	{
		// Registering the same factory twice keeps a single entry.
		if (FFactoryList.indexOf(Factory) < 0)
			FFactoryList.add_2(Factory);
	}

	public final void unregisterCRLRetrieverFactory(TElCustomCRLRetrieverFactory Factory)
	{
		FFactoryList.remove(Factory);
	}

	/**
	 * Use this property to enable or disable the CRL caching.
	 */
	public final void setUseCache(boolean Value)
	{
		// Keeps the flag and the cache's enabled state in step.
		FUseCache = Value;
		FCache.setEnabled(Value);
	}

    public static void fpc_init_typed_consts_helper()
    {}

    public TElCRLCacheStorage getCRLCache()
    { return FCache; }

    public boolean getUseCache()
    { return FUseCache; }

}
