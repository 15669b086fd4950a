/*
 * Two types; fpcOrdinal gives dhpktRaw 0 and dhpktPKCS1 1.
 */
package ObnoRix.Base;

public enum TSBDHPublicKeyCryptoType { dhpktRaw, dhpktPKCS1; public int fpcOrdinal() { return ordinal(); } }
