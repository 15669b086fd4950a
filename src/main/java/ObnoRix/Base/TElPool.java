/*
 * Abstract base for a pool whose public get, put, cleanup and release each take the shared lock
 * and then call the matching doGet, doPut, doCleanup or doRelease hook. get holds the read lock,
 * while put, cleanup and release hold the write lock, and every path releases it with done in a
 * finally block. The pool counts gets and puts, records the time of the last get, and frees the
 * lock passed to its constructor when destroyed.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public abstract class TElPool extends TObject
{
    protected TElLock FLock;
    protected int FSize;
    protected long FLastGet;
    protected long FGets;
    protected long FPuts;
    protected int FTTL;

    public TElPool(TElLock Lock)
    {
        super();
        FLock = Lock;
        FSize = 0;
        FLastGet = System.currentTimeMillis();
        FGets = 0;
        FPuts = 0;
        // Default time-to-live; this class only stores it for getTTL and setTTL and never reads it
        // itself.
        FTTL = 10000;
    }

    /**
     * The pool frees the lock it was given, so the caller must not free that lock separately.
     */
    public void Destroy()
    {
        FLock.Free();
        super.Destroy();
    }

    /**
     * doGet runs under the read lock, so several callers may be inside a subclass's doGet at once.
     */
    public final Object get() throws IllegalAccessException, InstantiationException
    {
        Object result;
        FLock.readLock();
        try
        {
            result = doGet();
            // Updated only after doGet returns, so a get whose doGet throws changes neither the
            // timestamp nor the count.
            FLastGet = System.currentTimeMillis();
            FGets++;
        }
        finally
        {
            FLock.done();
        }
        return result;
    }

    public final void put(Object O)
    {
        FLock.writeLock();
        try
        {
            doPut(O);
            FPuts++;
        }
        finally
        {
            FLock.done();
        }
    }

    public final void cleanup()
    {
        FLock.writeLock();
        try
        {
            doCleanup();
        }
        finally
        {
            FLock.done();
        }
    }

    public final void release()
    {
        FLock.writeLock();
        try
        {
            doRelease();
        }
        finally
        {
            FLock.done();
        }
    }

    public TElPool()
    {
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    protected abstract void doCleanup();
    protected abstract Object doGet() throws IllegalAccessException, InstantiationException;
    protected abstract void doPut(Object O);
    protected abstract void doRelease();
    public long getLastGet()
    {
        long result = FLastGet;
        return result;
    }

    public abstract Class getNodeClass();

    public int getSize()
    {
        int result = FSize;
        return result;
    }

    public int getTTL()
    {
        int result = FTTL;
        return result;
    }

    public void setTTL(int value)
    {
        FTTL = value;
    }

}
