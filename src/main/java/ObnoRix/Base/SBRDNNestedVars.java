/*
 * A single public field that carries the TElRDNConverter shared by nested routines.
 */
package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class SBRDNNestedVars {
	public TElRDNConverter self;
}
