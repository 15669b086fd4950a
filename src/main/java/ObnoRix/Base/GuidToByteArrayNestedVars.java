package ObnoRix.Base;

/** Frame of SBUtils.guidToByteArray for its nested helpers; they share no locals. */
public class GuidToByteArrayNestedVars
{
}
