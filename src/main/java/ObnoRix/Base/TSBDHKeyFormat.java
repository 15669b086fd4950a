/*
 * Single constant dhRaw, so fpcOrdinal always returns 0.
 */
package ObnoRix.Base;

public enum TSBDHKeyFormat { dhRaw; public int fpcOrdinal() { return ordinal(); } }
