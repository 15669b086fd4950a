/*
 * Holds a byte pair, Page and Char, and copies both into another record of the same type.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TPlUCSToMultiByteItem extends FpcBaseRecordType
{
	public byte Page;
	public byte Char;
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * Throws ClassCastException if result is not a TPlUCSToMultiByteItem.
	 */
	public final void fpcDeepCopy(FpcBaseRecordType result)
	{
		TPlUCSToMultiByteItem res = (TPlUCSToMultiByteItem)result;
		res.Page = (byte)((int)((int)this.Page & 0xff));
		res.Char = (byte)((int)((int)this.Char & 0xff));
	}
}
