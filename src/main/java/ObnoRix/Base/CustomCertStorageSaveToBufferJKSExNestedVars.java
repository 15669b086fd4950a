/*
 * CurrAliasIndex is a field here, so a change made by the nested routine persists for the outer
 * call.
 */
package ObnoRix.Base;

/** Variables shared between TElCustomCertStorage.saveToBufferJKSEx and its nested getSubsequentAlias (FPC nested-variable frame). */
public class CustomCertStorageSaveToBufferJKSExNestedVars {
	public int CurrAliasIndex;
	public int hiddenCurrAliasIndex;
	public TElJKSAliasNeededEvent OnAliasNeeded = new TElJKSAliasNeededEvent();
}
