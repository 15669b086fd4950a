/*
 * Defines certificate validation error codes, grouped by check: CRL results just above 1000 and
 * OCSP results just above 2000. Each code is its base plus an offset, so both CERT_REVOKED codes
 * end in 5, as 1005 and 2005.
 */
package ObnoRix.Base;

public final class SBCertValidator 
{
/*
Error constants
*/
public static final short SB_VALIDATOR_CRL_ERROR_BASE = ((short)1000);
/**
 * The cast covers only the base. The sum is an int constant that fits in a short, so Java narrows
 * it on assignment.
 */
public static final short SB_VALIDATOR_CRL_ERROR_VALIDATION_FAILED = ((short)SB_VALIDATOR_CRL_ERROR_BASE + 1);
public static final short SB_VALIDATOR_CRL_ERROR_NO_RETRIEVER = ((short)SB_VALIDATOR_CRL_ERROR_BASE + 2);
public static final short SB_VALIDATOR_CRL_ERROR_RETRIEVER_FAILED = ((short)SB_VALIDATOR_CRL_ERROR_BASE + 3);
public static final short SB_VALIDATOR_CRL_ERROR_NO_CRLS_RETRIEVED = ((short)SB_VALIDATOR_CRL_ERROR_BASE + 4);
public static final short SB_VALIDATOR_CRL_ERROR_CERT_REVOKED = ((short)SB_VALIDATOR_CRL_ERROR_BASE + 5);
public static final short SB_VALIDATOR_OCSP_ERROR_BASE = ((short)2000);
public static final short SB_VALIDATOR_OCSP_ERROR_VALIDATION_FAILED = ((short)SB_VALIDATOR_OCSP_ERROR_BASE + 1);
public static final short SB_VALIDATOR_OCSP_ERROR_NO_CLIENT = ((short)SB_VALIDATOR_OCSP_ERROR_BASE + 2);
public static final short SB_VALIDATOR_OCSP_ERROR_CLIENT_FAILED = ((short)SB_VALIDATOR_OCSP_ERROR_BASE + 3);
public static final short SB_VALIDATOR_OCSP_ERROR_INVALID_RESPONSE = ((short)SB_VALIDATOR_OCSP_ERROR_BASE + 4);
public static final short SB_VALIDATOR_OCSP_ERROR_CERT_REVOKED = ((short)SB_VALIDATOR_OCSP_ERROR_BASE + 5);
	
}
