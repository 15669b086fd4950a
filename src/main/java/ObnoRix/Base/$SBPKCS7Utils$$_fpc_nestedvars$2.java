package ObnoRix.Base;

/** Variables shared between quickSort and its nested compare routine (FPC nested-variable frame). */
public class $SBPKCS7Utils$$_fpc_nestedvars$2 {
}
