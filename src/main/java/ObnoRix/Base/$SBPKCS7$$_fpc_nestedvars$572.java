package ObnoRix.Base;

/** Variables shared between processSignedData and its nested routine (FPC nested-variable frame). */
public class $SBPKCS7$$_fpc_nestedvars$572 {
}
