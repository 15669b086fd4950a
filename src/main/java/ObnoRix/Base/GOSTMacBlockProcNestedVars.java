/*
 * The nested routines and the outer call share N1 and N2 through this object.
 */
package ObnoRix.Base;

/** Variables shared between TElGOST.mac_Block_proc and its nested routines setN1/setN2 (FPC nested-variable frame). */
public class GOSTMacBlockProcNestedVars {
	public TElGOST self;
	public int N1;
	public int N2;
}
