/*
 * The nested setupEncryption reaches the key object through self.
 */
package ObnoRix.Base;

/** Variables shared between TElPKCS8PrivateKey.saveToBuffer and its nested setupEncryption (FPC nested-variable frame). */
public class PKCS8SaveToBufferNestedVars {
	public TElPKCS8PrivateKey self;
}
