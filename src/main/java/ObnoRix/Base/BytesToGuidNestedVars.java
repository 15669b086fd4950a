package ObnoRix.Base;

/** Frame of SBUtils.bytesToGUID for its nested helpers; they share no locals. */
public class BytesToGuidNestedVars
{
}
