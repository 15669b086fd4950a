/*
 * Two formats; fpcOrdinal gives ksfRaw 0 and ksfPKCS8 1.
 */
package ObnoRix.Base;

public enum TSBKeyStoreFormat { ksfRaw, ksfPKCS8; public int fpcOrdinal() { return ordinal(); } }
