package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBOCSPClient$$_fpc_nestedvars$102 {
	public TElOCSPClient $self;
	public TElX509Certificate Cert;
	public TElX509Certificate $hiddenCert;
}
