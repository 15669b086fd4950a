/*
 * Kinds of public-key computation; fpcOrdinal returns each constant's declaration position, from 0
 * to 6.
 */
package ObnoRix.Base;

public enum TSBPublicKeyComputationTokenType { ttElgamalEncrypt, ttElgamalSign, ttDSASign, ttPrimeGeneration, ttDSAGeneration, ttRSAGeneration, ttElgamalGeneration; public int fpcOrdinal() { return ordinal(); } }
