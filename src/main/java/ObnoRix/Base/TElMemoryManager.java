/*
 * Pools and caches reusable objects and arrays so callers can hand them back instead of allocating
 * new ones. Arrays go through ten length-banded pools built in the constructor, and a shared
 * counter tracks the elements held there, triggering cleanup once it passes FLimit.
 * TElIManagedObject instances are reset and kept in per-class pools created on first release,
 * while TElICachableObject instances live in per-class keyed caches filled by cacheObject. Pools
 * and caches are looked up by exact runtime class.
 */
package ObnoRix.Base;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElMemoryManager extends TObject
{
    /**
     * FMin and FMax start at 0 and are widened by registerArrayPool; after the constructor they
     * are 0 and 92160, the bounds for pooled lengths.
     */
    int FMin;
    int FMax;
    Collection FObjectPoolList;
    /**
     * Lowered on each pooled acquireArray, raised on each pooled releaseArray, replaced by cleanup
     * and zeroed by release.
     */
    AtomicInteger FPoolsSize;
    int FLimit;
    List FArrayPools = new ArrayList<TElArrayPool>(10);
    Map FObjectPools;
    Map FCaches;

    final void registerArrayPool(int Min, int Max)
    {
        // Each pool gets its own TElJavaLock.
        FArrayPools.add(new TElArr1JBytePool(new TElJavaLock(), Min, Max));
        if (FMax < Max)
            FMax = Max;

        if (FMin > Min)
            FMin = Min;
    }

    public TElMemoryManager()
    {
        // Call order fixes each pool's list index; lookups pass TElArrayPool.getKey to List.get.
        registerArrayPool(0, 0);
        registerArrayPool(1, 128);
        registerArrayPool(129, 256);
        registerArrayPool(257, 512);
        registerArrayPool(513, 1024);
        registerArrayPool(1025, 2048);
        registerArrayPool(2049, 4096);
        registerArrayPool(4097, 10240);
        registerArrayPool(10241, 30720);
        registerArrayPool(30721, 92160);

        // Made read-only after registration so pool indexes stay fixed.
        FArrayPools = Collections.unmodifiableList(FArrayPools);

        // Concurrent maps, since pools and caches are added lazily while in use.
        FObjectPools = new ConcurrentHashMap<Class, TElObjectPool>();
        FCaches = new ConcurrentHashMap<Class,TElBinaryObjectCache>();
        // 1048576 pooled elements before releaseArray calls cleanup.
        FLimit = 1024 * 1024;
        FPoolsSize = new AtomicInteger();
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public final Object acquireObject(Class T)
    {
        try
        {
            TElObjectPool pool = (TElObjectPool)FObjectPools.get(T);
            Object result;
            if (pool != null)
                result = pool.get();
            else
                result = T.newInstance();

            return result;
        }
        catch (Throwable e)
        {
            throw sneakyThrow(e);
        }
    }

    public final void releaseObject(Object o)
    {
        TElObjectPool pool;

        if (o instanceof TElICachableObject)
        {
            // A cachable object is freed unless its class's cache holds it; it is never pooled.
            TElBinaryObjectCache cache = (TElBinaryObjectCache)FCaches.get(o.getClass());
            if ((cache == null) || !cache.isCached(o))
                ((TObject)o).Free();
        }
        else if (o instanceof TElIManagedObject)
        {
            pool = (TElObjectPool)FObjectPools.get(o.getClass());
            if (pool == null)
            {
                pool = new TElObjectPool(new TElJavaLock(), o.getClass());
                FObjectPools.put(o.getClass(), pool);
            }

            ((TElIManagedObject)o).reset();
            pool.put(o);
        }
        else
            throw new RuntimeException("Trying to release an object of unsupported type");

    }

    public final Object acquireObject(Object Key, Class T)
    {
        TElBinaryObjectCache cache = (TElBinaryObjectCache)FCaches.get(T);
        // Gives null when nothing of exactly class T has been cached yet.
        return cache != null ? cache.get(Key) : null;
    }

    public final void cacheObject(Object Key, Object O)
    {

        if (!(O instanceof TElICachableObject))
            throw new RuntimeException("Trying to cache non TElICachableObject object");

        TElBinaryObjectCache cache = (TElBinaryObjectCache)FCaches.get(O.getClass());
        if (cache == null)
        {
            cache = new TElBinaryObjectCache(new TElJavaLock(), O.getClass());
            FCaches.put(O.getClass(), cache);
        }

        cache.put(Key, O);
    }

    public final Object acquireArray(Class T, int len)
    {
        Object result;

        byte[] empty = {};
        // Lengths outside FMin..FMax get a fresh zeroed array, e.g. len 100000 exceeds 92160.
        if ((len < FMin) || (len > FMax))
        {
            result = system.fpc_setlength_dynarr_generic(empty, new byte[len], false, true);
            return result;
        }

        TElArrayPool pool = (TElArrayPool)FArrayPools.get(TElArrayPool.getKey(T, len));
        if (pool != null)
        {
            // The counter drops by len before the pool hands out an array.
            FPoolsSize.addAndGet(-len);
            result = pool.get(len);
            return result;
        }
        else
        {
            result = system.fpc_setlength_dynarr_generic(empty, new byte[len], false, true);
            return result;
        }

    }

    public final void releaseArray(Object o)
    {
        int len = Array.getLength(o);
        // Arrays outside the pooled range are just dropped, e.g. length 100000.
        if ((len < FMin) || (len > FMax))
            return;

        TElArrayPool pool = (TElArrayPool)FArrayPools.get(TElArrayPool.getKey(o.getClass(), len));
        if (pool != null)
        {
            pool.put(o);
            // E.g. with the counter at 1048000, releasing a 1024-length array makes 1049024, above
            // 1048576, so cleanup runs.
            int PS = FPoolsSize.addAndGet(len);
            if (FLimit < PS)
                cleanup();
        }
    }

    public final void cleanup()
    {
        int PS = 0;
        Iterator It = FArrayPools.iterator();
        while (It.hasNext())
        {
            TElArrayPool pool = (TElArrayPool)It.next();
            pool.cleanup();
            // The counter is replaced by the sizes the pools report after cleanup; caches are not
            // touched here.
            PS += pool.getSize();
        }
        FPoolsSize.set(PS);
        It = FObjectPools.values().iterator();
        while (It.hasNext())
        {
            ((TElObjectPool)It.next()).cleanup();
        }
    }

    public final void release()
    {
        Iterator It = FArrayPools.iterator();
        while (It.hasNext())
        {
            ((TElArrayPool)It.next()).release();
        }
        // Unlike cleanup, release also releases every cache and zeroes the counter outright.
        FPoolsSize.set(0);
        It = FObjectPools.values().iterator();
        while (It.hasNext())
        {
            ((TElObjectPool)It.next()).release();
        }
        It = FCaches.values().iterator();
        while (It.hasNext())
        {
            ((TElCache)It.next()).release();
        }
    }

    public int getLimit() {
        return FLimit;
    }

    public void setLimit(int __fpc_newval__) {
        // The new limit is first checked at the next pooled releaseArray.
        FLimit = __fpc_newval__;
    }

    static {
        fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    // Rethrows any exception, checked ones included, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T)thrown;
    }

}
