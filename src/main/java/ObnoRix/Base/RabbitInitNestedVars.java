package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of SBRabbit.rabbit_Init, passed to its nested keyInit. */
public class RabbitInitNestedVars {
}
