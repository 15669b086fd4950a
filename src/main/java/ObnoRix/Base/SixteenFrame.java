/*
 * Holds no locals, only a reference up to the caller's Adler32Frame.
 */
package ObnoRix.Base;

/** The frame of SBZCommonUnit.addSixteenBytes: the link to the frame of its caller. */
public class SixteenFrame
{
  public Adler32Frame parent;
}
