package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of an SBRabbit routine, passed to its nested helpers. */
public class RabbitNestedVars14 {
}
