package ObnoRix.Base;

/** The frame of TPlCharset.getResID that its nested extractClassName receives; it shares no locals. */
public class $SBChSConvBase$$_fpc_nestedvars$67
{
}
