/*
 * Two encodings for public-key results; fpcOrdinal gives 0 for pkeBinary and 1 for pkeBase64.
 */
package ObnoRix.Base;

public enum TSBPublicKeyCryptoEncoding { pkeBinary, pkeBase64; public int fpcOrdinal() { return ordinal(); } }
