/*
 * Collects, as package-private constants, the fixed English messages that the CAdES signature code
 * in this package reports.
 */
package ObnoRix.PKI;

/**
 * The class has no state or methods. Each field is a compile-time constant, so the compiler copies
 * its text into every class that uses it, and edits here require recompiling those classes.
 */
public final class SBCAdES
{
    final static String SBadSignatureState = "Bad signature state";
    final static String SCMustContainSigTimestamp = "CAdES-C signature MUST contain a signature timestamp attribute";
	final static String SCannotModifyValidationTimestampedSignature = "Cannot modify a signature that contains validation timestamps";
    final static String SCannotUpgradeTToT = "Cannot upgrade CAdES-T signature to CAdES-T subtype";
    final static String SChainValidationFailed = "Chain validation failed";
    final static String SNoSignatureFound = "No signature object found";
    final static String SOnlyArchivalTimestampsAreAccepted = "Only archival timestamps (version 1-3) are accepted by this method";
    final static String SSignatureCannotBeUpgradedToLevel = "Signature cannot be upgraded to the specified level";
    final static String SSigningCertNotFound = "Signing certificate not found";
    final static String STimestampDoesNotMatchSource = "Timestamp does not match the timestamped source";
    final static String SValidationInformationIncomplete = "Collected validation information is not complete";
    final static String SXMustContainCertAndRevRefs = "CAdES-X signature MUST contain complete certificate and revocation references";
}
