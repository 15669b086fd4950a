package ObnoRix.Base;

/** The frame of TPlCharset.getResID that its nested extractClassName receives; it shares no locals. */
public class CharsetGetResIDNestedVars
{
}
