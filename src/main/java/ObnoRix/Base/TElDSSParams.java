/*
 * A record of four byte arrays, DSSP, DSSQ, DSSG and DSSY. fpcInitializeRec sets each one to an
 * empty array, and fpcDeepCopy assigns all four onto another TElDSSParams.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElDSSParams extends FpcBaseRecordType
{
	public byte[] DSSP;
	public byte[] DSSQ;
	public byte[] DSSG;
	public byte[] DSSY;
	public void fpcDeepCopy(FpcBaseRecordType _dst)
	{
		TElDSSParams dst = (TElDSSParams) _dst;
		dst.DSSP = DSSP;
		dst.DSSQ = DSSQ;
		dst.DSSG = DSSG;
		dst.DSSY = DSSY;
	}
	public void fpcInitializeRec()
	{
		DSSP = new byte[0];
		DSSQ = new byte[0];
		DSSG = new byte[0];
		DSSY = new byte[0];
	}
public static void fpc_init_typed_consts_helper() {}
static  {fpc_init_typed_consts_helper();}
}
