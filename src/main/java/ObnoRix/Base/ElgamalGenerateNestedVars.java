package ObnoRix.Base;

/** Frame of SBElgamal.generate for its nested nextPermutation (it shares no variables). */
public class ElgamalGenerateNestedVars
{
}
