/*
 * Public-key operations; fpcOrdinal gives declaration positions, so pkoEncrypt is 0 and
 * pkoDecryptKey is 6.
 */
package ObnoRix.Base;

public enum TSBPublicKeyOperation { pkoEncrypt, pkoDecrypt, pkoSign, pkoSignDetached, pkoVerify, pkoVerifyDetached, pkoDecryptKey; public int fpcOrdinal() { return ordinal(); } }
