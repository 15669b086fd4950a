/*
 * RSA crypto types; fpcOrdinal returns the declaration position, from 0 for rsapktPKCS1 to 3 for
 * rsapktSSL3.
 */
package ObnoRix.Base;

public enum TSBRSAPublicKeyCryptoType { rsapktPKCS1, rsapktOAEP, rsapktPSS, rsapktSSL3; public int fpcOrdinal() { return ordinal(); } }
