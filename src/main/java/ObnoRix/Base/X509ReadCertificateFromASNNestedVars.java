/*
 * Gives the nested read routines the certificate being filled, through self.
 */
package ObnoRix.Base;

/** Variables shared between TElX509Certificate.readCertificateFromASN and its nested read routines (FPC nested-variable frame). */
public class X509ReadCertificateFromASNNestedVars {
	public TElX509Certificate self;
}
