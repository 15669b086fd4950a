package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of SBRabbit._Rabbit_NextState, passed to its nested gFunction and rotateLeft. */
public class RabbitNextStateNestedVars {
}
