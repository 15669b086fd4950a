package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBX509$$_fpc_nestedvars$221 {
	public TElX509Certificate $self;
}
