/*
 * Nested code climbs parent, then its parent, to reach outer frames.
 */
package ObnoRix.Base;

/** The frame of SBZCommonUnit.addFourBytes: the link to the frame of its caller. */
public class FourFrame
{
  public EightFrame parent;
}
