/*
 * Four RSA schemes; fpcOrdinal returns the Java ordinal, rsapktPKCS1 0 to rsapktSSL3 3.
 */
package ObnoRix.Base;

public enum TSBBuiltInRSAPublicKeyCryptoType { rsapktPKCS1, rsapktOAEP, rsapktPSS, rsapktSSL3; public int fpcOrdinal() { return ordinal(); } }
