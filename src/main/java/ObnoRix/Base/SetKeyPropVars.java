package ObnoRix.Base;

// state shared between setKeyProp and reAdjustKeyFlags
final class SetKeyPropVars
{
	/**
	 * The key whose flags reAdjustKeyFlags recomputes.
	 */
	TElBuiltInElgamalCryptoKey self;
}
