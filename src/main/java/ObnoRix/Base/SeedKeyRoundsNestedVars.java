package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of SBSeed.keyRounds, passed to its nested rotate routines. */
public class SeedKeyRoundsNestedVars {
}
