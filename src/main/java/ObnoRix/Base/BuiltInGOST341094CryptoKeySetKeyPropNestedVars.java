/*
 * Gives the nested reAdjustKeyFlags the key object through self.
 */
package ObnoRix.Base;

/** Frame of TElBuiltInGOST341094CryptoKey.setKeyProp for its nested reAdjustKeyFlags. */
public class BuiltInGOST341094CryptoKeySetKeyPropNestedVars
{
    public TElBuiltInGOST341094CryptoKey self;
}
