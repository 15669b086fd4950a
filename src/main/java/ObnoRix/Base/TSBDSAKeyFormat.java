/*
 * Single constant dsaFIPS, so fpcOrdinal always returns 0.
 */
package ObnoRix.Base;

public enum TSBDSAKeyFormat { dsaFIPS; public int fpcOrdinal() { return ordinal(); } }
