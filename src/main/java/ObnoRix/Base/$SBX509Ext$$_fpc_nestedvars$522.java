package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBX509Ext$$_fpc_nestedvars$522 {
	public TElExtendedKeyUsageExtension $self;
}
