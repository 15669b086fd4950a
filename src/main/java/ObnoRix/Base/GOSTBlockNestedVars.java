/*
 * Nested rounds write N1 and N2 here, and the outer call sees those writes.
 */
package ObnoRix.Base;

/** Variables shared between TElGOSTBase.process_Block and its nested round routines (FPC nested-variable frame). */
public class GOSTBlockNestedVars {
	public TElGOSTBase self;
	public int N1;
	public int N2;
	public int hiddenN1;
	public int hiddenN2;
}
