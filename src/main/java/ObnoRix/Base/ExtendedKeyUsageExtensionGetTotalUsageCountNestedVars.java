/*
 * The nested counter reaches the extension through self, not an implicit this.
 */
package ObnoRix.Base;

/** Variables shared between TElExtendedKeyUsageExtension.getTotalUsageCount and its nested countUsage (FPC nested-variable frame). */
public class ExtendedKeyUsageExtensionGetTotalUsageCountNestedVars {
	public TElExtendedKeyUsageExtension self;
}
