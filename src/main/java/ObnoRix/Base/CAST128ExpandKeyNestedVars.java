package ObnoRix.Base;

/** Variables shared between SBCAST128.expandKey and its nested getByte (FPC nested-variable frame). */
public class CAST128ExpandKeyNestedVars {
	/** The working key words x0..x3 and z0..z3 */
	public int[] Buf = new int[8];
}
