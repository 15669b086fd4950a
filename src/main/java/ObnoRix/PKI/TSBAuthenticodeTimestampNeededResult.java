/*
 * Record that carries reply bytes and a success flag through the timestamp callback.
 */
package ObnoRix.PKI;

import org.freepascal.rtl.FpcBaseRecordType;

public final  class TSBAuthenticodeTimestampNeededResult extends FpcBaseRecordType {
	public byte[] Reply;
	public boolean Succeeded;

	@Override
	public final void fpcDeepCopy(FpcBaseRecordType result) {
		// Copies field by field into result; Reply is shared by reference, not cloned.
		TSBAuthenticodeTimestampNeededResult res = (TSBAuthenticodeTimestampNeededResult) result;
		res.Reply = Reply;
		res.Succeeded = Succeeded;
	}

	public final void fpcInitializeRec() {
		// Starts Reply as an empty array rather than null; Succeeded keeps its false default.
		Reply = new byte[0];
	}


	public static void fpc_init_typed_consts_helper() {
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
