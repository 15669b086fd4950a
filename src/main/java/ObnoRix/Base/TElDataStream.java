/*
 * Wraps a TElStream, recording where its data starts and whether close should free it. The
 * byte-array constructor copies the buffer into a new memory stream that it frees itself. Destroy
 * runs close.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElDataStream extends TObject
{
	protected TElStream FStream;
	protected long FStart;
	protected boolean FFreeOnSent;
	public TElDataStream(TElStream LStream, boolean LFreeOnSent)
{
	super();
	FStream = LStream;
	// FStart is the stream's current position at construction, not zero.
	FStart = LStream.getPosition();
	FFreeOnSent = LFreeOnSent;
}
public TElDataStream(byte[] Buffer)
{
	super();
	TElMemoryStream MS = new TElMemoryStream();
	FStream = MS;
	FStart = 0;
	FFreeOnSent = true;
	MS.write(Buffer, 0, Buffer != null ? Buffer.length : 0);
	// A null buffer writes zero bytes. Rewinding to 0 makes reading start at the copied data,
	// which matches FStart.
	MS.setPosition(0);
}
protected final void close()
{
	if (FFreeOnSent)
	{
		Object[] tmpObjArray0 = new Object[]{FStream};
		SBUtils.freeAndNil(tmpObjArray0);
		FStream = (TElStream) tmpObjArray0[0];
	}
	// FStream is cleared in both branches, so a stream that was not freed is also no longer
	// referenced.
	FStream = null;
}
public void Destroy()
{
	close();
	super.Destroy();
}
public TElDataStream() {
super();
}
public boolean getFreeOnSent() { return FFreeOnSent; }
public void setFreeOnSent(boolean __fpc_newval__) { FFreeOnSent = __fpc_newval__; }
public long getStart() { return FStart; }
public TElStream getStream() { return FStream; }
public void setStream(TElStream __fpc_newval__) { FStream = __fpc_newval__; }
public static void fpc_init_typed_consts_helper() {}
static  {fpc_init_typed_consts_helper();}
}
