package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of SBRabbit.rabbit_IVInit, passed to its nested keyIVInit. */
public class RabbitIVInitNestedVars {
}
