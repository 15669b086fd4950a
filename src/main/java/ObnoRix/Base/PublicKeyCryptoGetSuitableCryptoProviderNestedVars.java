package ObnoRix.Base;

/** Frame of TElPublicKeyCrypto.getSuitableCryptoProvider for its nested convertOpType (it shares no variables). */
public class PublicKeyCryptoGetSuitableCryptoProviderNestedVars
{
}
