/*
 * Pool of string streams that creates TPlAnsiStringStream instances and offers typed acquire and
 * release calls over the base pool's internal methods.
 */
package ObnoRix.Base;

public class TPlAnsiStringStreamPool extends TPlCustomStringStreamPool
{
  static
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  protected TPlCustomStringStream createUnderlyingStream()
  {
    TPlCustomStringStream result = new TPlAnsiStringStream();
    return result;
  }

  public final TPlAnsiStringStream acquireStream()
  {
    // The cast relies on the pool's streams coming from createUnderlyingStream above.
    TPlAnsiStringStream result = (TPlAnsiStringStream)internalAcquireStream();
    return result;
  }

  public final void releaseStream(TPlAnsiStringStream Stream)
  {
    internalReleaseStream(Stream);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }
}
