package ObnoRix.Base;

/** Frame of SBStrUtils.strToOID for its nested readNextArc; they share no locals. */
public class StrUtilsStrToOIDNestedVars
{
}
