/*
 * Gives the nested routines of loadKeyFromBufferPKCS15 the certificate they work on, through self.
 */
package ObnoRix.Base;

/** Variables shared between TElX509Certificate.loadKeyFromBufferPKCS15 and its nested routines (FPC nested-variable frame). */
public class X509LoadKeyFromBufferPKCS15NestedVars {
	public TElX509Certificate self;
}
