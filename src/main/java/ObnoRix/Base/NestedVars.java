package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame of SBCAST128.expandKey). */
public class NestedVars {
	/** The working key words x0..x3 and z0..z3 */
	public int[] Buf = new int[8];
}
