/*
 * X lives here so calcPair and init share one value.
 */
package ObnoRix.Base;

/** Variables shared between TElGOSTBase.init and its nested routine calcPair (FPC nested-variable frame). */
public class GOSTInitNestedVars {
	public int X;
	public int hiddenX;
}
