/*
 * Pools TPlWideStringStream objects: createUnderlyingStream supplies new instances, and
 * acquireStream and releaseStream narrow the base class's internal acquire and release to that
 * type.
 */
package ObnoRix.Base;

public class TPlWideStringStreamPool extends TPlCustomStringStreamPool
{
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	@Override
	protected TPlCustomStringStream createUnderlyingStream()
	{
		TPlCustomStringStream result;
		result = new TPlWideStringStream();
		return result;
	}

	public final TPlWideStringStream acquireStream()
	{
		TPlWideStringStream result;
		// The cast expects the type createUnderlyingStream makes; any other stream would throw
		// ClassCastException.
		result = (TPlWideStringStream)internalAcquireStream();
		return result;
	}

	public final void releaseStream(TPlWideStringStream Stream)
	{
		internalReleaseStream((TPlCustomStringStream)Stream);
	}

	public static void fpc_init_typed_consts_helper()	{
	}

}
