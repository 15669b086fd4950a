/*
 * Carries the owner, input buffer and start index that update hands to updateNhBlock.
 */
package ObnoRix.Base;

/** Variables shared between TElUMAC.update and its nested routine updateNhBlock (FPC nested-variable frame). */
public class UpdateVars {
	public TElUMAC owner;
	public byte[] In_Buf;
	public int StartIndex;
}
