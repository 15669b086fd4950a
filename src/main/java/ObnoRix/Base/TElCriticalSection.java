/*
 * Both name pairs map to the same two calls: acquire and enter call waitToWrite, and release and
 * leave call done.
 */
package ObnoRix.Base;

/** A mutual-exclusion section: acquire, then release in a finally block. */
public class TElCriticalSection extends TElSharedResource
{
  public final void acquire()
  {
    waitToWrite();
  }

  public final void release()
  {
    done();
  }

  public final void enter()
  {
    waitToWrite();
  }

  public final void leave()
  {
    done();
  }
}
