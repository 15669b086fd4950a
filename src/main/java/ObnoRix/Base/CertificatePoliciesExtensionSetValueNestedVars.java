/*
 * Passes the extension object to the nested reader as the field self.
 */
package ObnoRix.Base;

/** Variables shared between TElCertificatePoliciesExtension.setValue and its nested readUserNotice (FPC nested-variable frame). */
public class CertificatePoliciesExtensionSetValueNestedVars {
	public TElCertificatePoliciesExtension self;
}
