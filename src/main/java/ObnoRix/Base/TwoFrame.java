/*
 * Lets addTwoBytes reach its caller's variables through parent.
 */
package ObnoRix.Base;

/** The frame of SBZCommonUnit.addTwoBytes: the link to the frame of its caller. */
public class TwoFrame
{
  public FourFrame parent;
}
