/*
 * Abstract lock-guarded cache: each public operation takes the lock passed to the constructor,
 * runs the matching abstract do-method and releases the lock in a finally block even if that
 * method throws. get takes the read lock, while put, isCached and release take the write lock.
 * Destroy frees the lock, so the cache owns it.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/**
 * The base cache component.
 *
 */
public abstract class TElCache extends TObject
{
	protected TElLock FLock;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElCache(TElLock Lock)
	{
		super();
		FLock = Lock;
	}

	public void Destroy()
	{
		FLock.Free();
		super.Destroy();
	}

	/**
	 * Queries the cache with the provided key.
	 */
	protected abstract Object doGet(Object Key);

	public final Object get(Object Key)
	{
		FLock.readLock();
		try
		{
			return doGet(Key);
		}
		finally
		{
			FLock.done();
		}
	}

	protected abstract void doPut(Object Key, Object O);

	public final void put(Object Key, Object O)
	{
		FLock.writeLock();
		try
		{
			doPut(Key, O);
		}
		finally
		{
			FLock.done();
		}
	}

	protected abstract boolean doIsCached(Object O);

	public final boolean isCached(Object O)
	{
		boolean result;
		FLock.writeLock();
		try
		{
			result = doIsCached(O);
		}
		finally
		{
			FLock.done();
		}
		return result;
	}

	protected abstract void doRelease();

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

	public abstract Class getNodeClass();

    public static void fpc_init_typed_consts_helper()
    {}

    public TElCache()
    {}

}
