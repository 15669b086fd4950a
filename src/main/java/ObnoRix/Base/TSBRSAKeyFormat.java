/*
 * RSA key formats; fpcOrdinal gives 0 for rsaPKCS1, 1 for rsaOAEP and 2 for rsaPSS.
 */
package ObnoRix.Base;

public enum TSBRSAKeyFormat { rsaPKCS1, rsaOAEP, rsaPSS; public int fpcOrdinal() { return ordinal(); } }
