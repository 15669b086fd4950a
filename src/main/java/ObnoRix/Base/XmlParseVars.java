package ObnoRix.Base;

/** Frame of SBPublicKeyCrypto.parseXmlString for its nested XML helpers (they share no variables). */
public class XmlParseVars
{
}
