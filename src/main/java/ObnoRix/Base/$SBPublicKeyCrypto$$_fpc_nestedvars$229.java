package ObnoRix.Base;

/** Frame of TElPublicKeyCrypto for its nested convertOpType (it shares no variables). */
public class $SBPublicKeyCrypto$$_fpc_nestedvars$229
{
}
