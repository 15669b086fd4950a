/*
 * A plain holder for the two public integers that one knock entry needs.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

/** One knock of TElPortKnock: a port and a protocol (0 TCP, 1 UDP). The lists own their entries. */
public class TElPortKnockEntry extends TObject
{
	public int Port;

	public int Protocol;
}
