/*
 * Three RSA formats; fpcOrdinal gives rsaPKCS1 0, rsaOAEP 1, rsaPSS 2.
 */
package ObnoRix.Base;

public enum TSBBuiltInRSACryptoKeyFormat { rsaPKCS1, rsaOAEP, rsaPSS; public int fpcOrdinal() { return ordinal(); } }
