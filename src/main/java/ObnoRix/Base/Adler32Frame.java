/*
 * Public mutable fields only, so every adder holding this frame sees the others' writes.
 */
package ObnoRix.Base;

/** The locals of SBZCommonUnit.adler32 that its nested adders reach through their parents. */
public class Adler32Frame
{
  public int hidden1;
  public int hidden2;
  public int hiddenBufIndex;
  public byte[] buf;
  public int bufIndex;
  public int s1;
  public int s2;
}
