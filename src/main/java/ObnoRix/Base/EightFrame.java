/*
 * Each frame links to its caller's frame through parent, one level up.
 */
package ObnoRix.Base;

/** The frame of SBZCommonUnit.addEightBytes: the link to the frame of its caller. */
public class EightFrame
{
  public SixteenFrame parent;
}
