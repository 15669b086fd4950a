package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBCustomCertStorage$$_fpc_nestedvars$140 {
	public int CurrAliasIndex;
	public int $hiddenCurrAliasIndex;
	public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
}
