/*
 * Maps the shared-resource waits onto lock names: readLock waits to read and writeLock waits to
 * write, and neither releases.
 */
package ObnoRix.Base;

/**
 * The lock the pools and caches take around their lists: the shared-resource lock under the
 * names they call. Pair each readLock or writeLock with done.
 */
public class TElLock extends TElSharedResource
{
  public final void readLock()
  {
    waitToRead();
  }

  public final void writeLock()
  {
    waitToWrite();
  }
}
