/*
 * Six public-key operations; fpcOrdinal gives pkoEncrypt 0 through pkoVerifyDetached 5.
 */
package ObnoRix.Base;

public enum TSBBuiltInPublicKeyOperation { pkoEncrypt, pkoDecrypt, pkoSign, pkoSignDetached, pkoVerify, pkoVerifyDetached; public int fpcOrdinal() { return ordinal(); } }
