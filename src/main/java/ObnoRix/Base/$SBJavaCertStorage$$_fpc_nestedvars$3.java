package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBJavaCertStorage$$_fpc_nestedvars$3 {
	public TElJavaCertStorage $self;
}
