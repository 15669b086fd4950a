package ObnoRix.Base;

/** Variables shared between TElPKCS8PrivateKey.saveToBuffer and its nested routine (FPC nested-variable frame). */
public class $SBPKCS8$$_fpc_nestedvars$63 {
	public TElPKCS8PrivateKey $self;
}
