/*
 * One shared instance lets the nested searches read the outer call's Buf and Size directly.
 */
package ObnoRix.Base;

/** Variables shared between TElCustomCertStorage.loadFromBufferPEM and its nested findNextMessage/next5Dashes (FPC nested-variable frame). */
public class CustomCertStorageLoadFromBufferPEMNestedVars {
	public byte[] Buf = new byte[0];
	public int Size;
	public byte[] hiddenBuf = new byte[0];
	public int hiddenSize;
}
