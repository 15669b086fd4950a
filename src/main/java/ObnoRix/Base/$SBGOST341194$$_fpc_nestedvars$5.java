package ObnoRix.Base;

/** Variables shared between TElGOSTMD.process_Block and its nested transforms (FPC nested-variable frame). */
public class $SBGOST341194$$_fpc_nestedvars$5 {
	public TElGOSTMD $self;
}
