/*
 * Outcomes of a public-key verification; fpcOrdinal maps pkvrSuccess to 0 and pkvrFailure to 3.
 */
package ObnoRix.Base;

public enum TSBPublicKeyVerificationResult { pkvrSuccess, pkvrInvalidSignature, pkvrKeyNotFound, pkvrFailure; public int fpcOrdinal() { return ordinal(); } }
