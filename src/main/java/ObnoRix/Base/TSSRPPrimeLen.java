/*
 * SRP prime lengths; fpcOrdinal maps sprl1024bit to 0 and so on up to sprl8192bit at 6.
 */
package ObnoRix.Base;

public enum TSSRPPrimeLen { sprl1024bit, sprl1536bit, sprl2048bit, sprl3072bit, sprl4096bit, sprl6144bit, sprl8192bit; public int fpcOrdinal() { return ordinal(); } }
