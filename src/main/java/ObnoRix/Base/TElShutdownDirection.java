/*
 * fpcOrdinal returns the declaration position, so reordering the constants changes the numbers
 * callers receive.
 */
package ObnoRix.Base;

/** Which half of a connection TElSocket.shutdownSocket closes: 0 receive, 1 send, 2 both. */
public enum TElShutdownDirection
{
	sdReceive, sdSend, sdSendAndReceive;

	public int fpcOrdinal() { return ordinal(); }
}
