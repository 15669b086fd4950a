/*
 * Holds self, the certificate whose key the nested routines save.
 */
package ObnoRix.Base;

/** Variables shared between TElX509Certificate.saveKeyToBufferPVK and its nested routines (FPC nested-variable frame). */
public class X509SaveKeyToBufferPVKNestedVars {
	public TElX509Certificate self;
}
