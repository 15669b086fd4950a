package ObnoRix.Base;

/** The (empty) FPC nested-variable frame of SBRabbit.rabbit_Cipher, passed to its nested extract. */
public class RabbitCipherNestedVars {
}
