package ObnoRix.Base;

/** Frame of SBStrUtils.format for its nested formatG and compactArr; they share no locals. */
public class StrUtilsFormatNestedVars
{
}
