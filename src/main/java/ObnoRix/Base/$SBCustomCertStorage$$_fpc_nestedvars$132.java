package ObnoRix.Base;

/** Variables shared between a method and its nested routines (FPC nested-variable frame). */
public class $SBCustomCertStorage$$_fpc_nestedvars$132 {
	public byte[] Buf = new byte[0];
	public int Size;
	public byte[] $hiddenBuf = new byte[0];
	public int $hiddenSize;
}
