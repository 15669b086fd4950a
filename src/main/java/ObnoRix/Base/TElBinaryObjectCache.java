/*
 * Caches objects under byte-array keys in a HashMap and wraps each key in TElBinaryCacheKey so
 * that lookups match by key bytes. doGet builds a wrapper only for the lookup and frees it
 * afterwards. doPut keeps its wrapper as the stored map key.
 */
package ObnoRix.Base;

import java.util.HashMap;

public class TElBinaryObjectCache extends TElCache
{
    protected HashMap FMap;

    protected Class FClass;

    public TElBinaryObjectCache(TElLock Lock, Class T)
    {
        super(Lock);
        FMap = new HashMap();
        FClass = T;
    }

    public TElBinaryObjectCache()
    {
    }

    public TElBinaryObjectCache(TElLock Lock)
    {
        super(Lock);
        FMap = new HashMap();
    }

    public void
    Destroy()
    {
        super.Destroy();
    }

    protected Object
    doGet(Object Key)
    {
        Object ret;
        TElBinaryCacheKey bKey;

        bKey = new TElBinaryCacheKey((byte[])Key);
        ret = FMap. get(bKey);
        bKey. Free();

        return ret;
    }

    protected void
    doPut(Object Key, Object O)
    {
        TElBinaryCacheKey bKey;

        bKey = new TElBinaryCacheKey((byte[])Key);
        FMap. put(bKey, O);
    }

    protected boolean
    doIsCached(Object O)
    {
        // containsValue scans every entry, so this check takes time linear in the cache size.
        return FMap.containsValue(O);
    }

    protected void
    doRelease()
    {
        FMap. clear();
    }


    public Class
    getNodeClass()
    {
        return FClass;
    }
}
