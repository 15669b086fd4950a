package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElBuiltInSymmetricCrypto extends TObject {
	protected TSBProgressEvent FOnProgress = new TSBProgressEvent();
	protected TSBBuiltInSymmetricCryptoMode FMode;
	protected int FBlockSize;
	protected TElCustomCryptoKey FKeyMaterial;
	protected int FKeySize;
	protected byte[] FNonce;
	protected boolean FCTRLittleEndian;
	protected boolean FAssociatedData;
	protected long FAssociatedDataSize;
	private static final class __fpc_virtualclassmethod_pv_t259 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t259() {
		}

		public __fpc_virtualclassmethod_pv_t259(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t259(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { AlgID, Mode });
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t269 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t269() {
		}

		public __fpc_virtualclassmethod_pv_t269(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t269(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { AlgOID, Mode });
			return result;
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t279 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t279() {
		}

		public __fpc_virtualclassmethod_pv_t279(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t279(TMethod meth) {
			super(meth);
		}

		public final TElBuiltInSymmetricCrypto invoke(TSBBuiltInSymmetricCryptoMode Mode) {
			TElBuiltInSymmetricCrypto result = (TElBuiltInSymmetricCrypto)invokeObjectFunc(new Object[] { Mode });
			return result;
		}
	}

	/**
	 * Writes two words into Buf[0..7] in little-endian order, low byte first. For example B0 =
	 * 0x04030201 gives Buf[0..3] = 01 02 03 04. Buf must hold at least 8 bytes, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	protected final void uIntsToBlock8(int B0, int B1, byte[] Buf) {
		Buf[(int)0] = (byte)((((int)B0 & 0xFF) & 0xFF));
		Buf[(int)1] = (byte)((((int)(B0 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)2] = (byte)((((int)(B0 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)3] = (byte)((((int)(B0 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)4] = (byte)((((int)B1 & 0xFF) & 0xFF));
		Buf[(int)5] = (byte)((((int)(B1 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)6] = (byte)((((int)(B1 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)7] = (byte)((((int)(B1 >>> 24) & 0xFF) & 0xFF));

	}

	/**
	 * Same little-endian layout as uIntsToBlock8, but for four words into Buf[0..15]. Buf must
	 * hold at least 16 bytes.
	 */
	protected final void uIntsToBlock16(int B0, int B1, int B2, int B3, byte[] Buf) {
		Buf[(int)0] = (byte)((((int)B0 & 0xFF) & 0xFF));
		Buf[(int)1] = (byte)((((int)(B0 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)2] = (byte)((((int)(B0 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)3] = (byte)((((int)(B0 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)4] = (byte)((((int)B1 & 0xFF) & 0xFF));
		Buf[(int)5] = (byte)((((int)(B1 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)6] = (byte)((((int)(B1 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)7] = (byte)((((int)(B1 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)8] = (byte)((((int)B2 & 0xFF) & 0xFF));
		Buf[(int)9] = (byte)((((int)(B2 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)10] = (byte)((((int)(B2 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)11] = (byte)((((int)(B2 >>> 24) & 0xFF) & 0xFF));
		Buf[(int)12] = (byte)((((int)B3 & 0xFF) & 0xFF));
		Buf[(int)13] = (byte)((((int)(B3 >>> 8) & 0xFF) & 0xFF));
		Buf[(int)14] = (byte)((((int)(B3 >>> 16) & 0xFF) & 0xFF));
		Buf[(int)15] = (byte)((((int)(B3 >>> 24) & 0xFF) & 0xFF));

	}

	protected final void encryptBlock(long[] B) {
		// The low 32 bits of the long become the first word and the high 32 bits the second. The
		// (int) cast does the truncation, because (long)~0 is -1L and keeps every bit.
		int B0 = (int)(B[(int)0] & (long)~0);
		int B1 = (int)(B[(int)0] >>> 32);
		{ int[] box0 = { B0 }; int[] box1 = { B1 }; encryptBlock8(box0, box1); B0 = box0[0]; B1 = box1[0]; }
		// Recombine with both halves masked to 32 bits. Without the mask a negative B0 would
		// sign-extend and overwrite the upper word; for example B0 = -1 with B1 = 0 must give
		// 0x00000000FFFFFFFF, not -1L.
		B[(int)0] = ((long)(B1) & 0xFFFFFFFFL) << 32 | ((long)(B0) & 0xFFFFFFFFL);
	}

	protected final void encryptBlock(long[] B0, long[] B1) {
		int B00 = (int)(B0[(int)0] & (long)~0);
		int B01 = (int)(B0[(int)0] >>> 32);
		int B10 = (int)(B1[(int)0] & (long)~0);
		int B11 = (int)(B1[(int)0] >>> 32);
		{ int[] box0 = { B00 }; int[] box1 = { B01 }; int[] box2 = { B10 }; int[] box3 = { B11 }; encryptBlock16(box0, box1, box2, box3); B00 = box0[0]; B01 = box1[0]; B10 = box2[0]; B11 = box3[0]; }
		// Same packing as the single-block form: the first word goes in the low half and the
		// second in the high half of each long, and both are masked against sign extension.
		B0[(int)0] = ((long)(B01) & 0xFFFFFFFFL) << 32 | ((long)(B00) & 0xFFFFFFFFL);
		B1[(int)0] = ((long)(B11) & 0xFFFFFFFFL) << 32 | ((long)(B10) & 0xFFFFFFFFL);
	}

	/**
	 * These per-block hooks are empty here, so on this class a block passes through unchanged
	 * apart from repacking. Subclasses override them to do the real cipher work. The
	 * single-element arrays act as in/out parameters.
	 */
	protected void encryptBlock8(int[] B0, int[] B1) {
	}

	protected void encryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
	}

	protected void decryptBlock8(int[] B0, int[] B1) {
	}

	protected void decryptBlock16(int[] B0, int[] B1, int[] B2, int[] B3) {
	}

	/**
	 * Encrypts one block from Src into the existing array Dest[0], which must already be allocated
	 * with the block size; it is written in place, not replaced. Only block sizes 8 and 16 are
	 * handled. Any other size returns without touching Dest.
	 */
	protected final void encryptBlockArr(byte[] Src, byte[][] Dest) {
		if (getBlockSize() != 8) {
			if (getBlockSize() == 16) {
				int B0; int B1; int B2; int B3;
				{ int[] box0 = new int[1]; int[] box1 = new int[1]; int[] box2 = new int[1]; int[] box3 = new int[1]; blockToUints16(Src, box0, box1, box2, box3); B0 = box0[0]; B1 = box1[0]; B2 = box2[0]; B3 = box3[0]; }
				{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; int[] ref2 = { B2 }; int[] ref3 = { B3 }; encryptBlock16(ref0, ref1, ref2, ref3); B0 = ref0[0]; B1 = ref1[0]; B2 = ref2[0]; B3 = ref3[0]; }
				uIntsToBlock16(B0, B1, B2, B3, Dest[(int)0]);
			}
		}
		else {
			int B0; int B1;
			{ int[] box0 = new int[1]; int[] box1 = new int[1]; blockToUInts8(Src, box0, box1); B0 = box0[0]; B1 = box1[0]; }
			{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; encryptBlock8(ref0, ref1); B0 = ref0[0]; B1 = ref1[0]; }
			uIntsToBlock8(B0, B1, Dest[(int)0]);
		}
	}

	/**
	 * Mirror of encryptBlockArr using the decrypt hooks. It has the same preallocated Dest[0]
	 * requirement, and other block sizes are likewise silently ignored.
	 */
	protected final void decryptBlockArr(byte[] Src, byte[][] Dest) {
		if (getBlockSize() != 8) {
			if (getBlockSize() == 16) {
				int B0; int B1; int B2; int B3;
				{ int[] box0 = new int[1]; int[] box1 = new int[1]; int[] box2 = new int[1]; int[] box3 = new int[1]; blockToUints16(Src, box0, box1, box2, box3); B0 = box0[0]; B1 = box1[0]; B2 = box2[0]; B3 = box3[0]; }
				{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; int[] ref2 = { B2 }; int[] ref3 = { B3 }; decryptBlock16(ref0, ref1, ref2, ref3); B0 = ref0[0]; B1 = ref1[0]; B2 = ref2[0]; B3 = ref3[0]; }
				uIntsToBlock16(B0, B1, B2, B3, Dest[(int)0]);
			}
		}
		else {
			int B0; int B1;
			{ int[] box0 = new int[1]; int[] box1 = new int[1]; blockToUInts8(Src, box0, box1); B0 = box0[0]; B1 = box1[0]; }
			{ int[] ref0 = { B0 }; int[] ref1 = { B1 }; decryptBlock8(ref0, ref1); B0 = ref0[0]; B1 = ref1[0]; }
			uIntsToBlock8(B0, B1, Dest[(int)0]);
		}
	}

	/**
	 * Empty in this class; stream ciphers override these, and on this class they produce no
	 * output.
	 */
	protected void encryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
	}

	protected void decryptStreamBlock(byte[] Buffer, int Index, byte[][] OutBuffer, int OutIndex, int Size) {
	}

	/**
	 * The base version knows no algorithm and reports 0 for both key and block length; subclasses
	 * are expected to supply real values.
	 */
	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, int[] KeyLen, int[] BlockLen) {
		KeyLen[(int)0] = 0;
		BlockLen[(int)0] = 0;
	}

	protected static void getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] OID, int[] KeyLen, int[] BlockLen) {
		KeyLen[(int)0] = 0;
		BlockLen[(int)0] = 0;
	}

	/**
	 *  Returns an instance implementing the specified algorithm.
	 * 
	 * 
	 *  @param AlgID Symmetric algorithm identifier.
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) {
		// Emulates a virtual class method. The static create__fpcvirtualclassmethod__ with this
		// exact parameter list is looked up on c by name and argument types and then invoked, so a
		// subclass passed as c gets its own version. Renaming that method or changing its
		// signature breaks this dispatch.
		__fpc_virtualclassmethod_pv_t259 proc = new __fpc_virtualclassmethod_pv_t259();
		(new __fpc_virtualclassmethod_pv_t259(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t259)proc).invoke(AlgID, Mode);
	}

	/**
	 *  Returns an instance implementing the specified algorithm.
	 * 
	 * 
	 *  @param AlgOID Symmetric algorithm identifier.
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws ClassNotFoundException {
		// Same name-and-signature dispatch on c as the AlgID overload, here keyed on the byte[]
		// OID form.
		__fpc_virtualclassmethod_pv_t269 proc = new __fpc_virtualclassmethod_pv_t269();
		(new __fpc_virtualclassmethod_pv_t269(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t269)proc).invoke(AlgOID, Mode);
	}

	/**
	 *  Returns an instance for the specified mode.
	 * 
	 * 
	 *  @param Mode Symmetric encryption mode.
	 */
	public static TElBuiltInSymmetricCrypto create(Class<? extends TElBuiltInSymmetricCrypto> c, TSBBuiltInSymmetricCryptoMode Mode) {
		// Same dispatch on c, keyed on Mode alone.
		__fpc_virtualclassmethod_pv_t279 proc = new __fpc_virtualclassmethod_pv_t279();
		(new __fpc_virtualclassmethod_pv_t279(c, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TSBBuiltInSymmetricCryptoMode.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t279)proc).invoke(Mode);
	}

	/**
	 * The base-class target of create's dispatch. It always builds a plain
	 * TElBuiltInSymmetricCrypto, whatever class c is.
	 */
	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(AlgID, Mode);
		return result;
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, TSBBuiltInSymmetricCryptoMode Mode) {
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(Mode);
		return result;
	}

	public static TElBuiltInSymmetricCrypto create__fpcvirtualclassmethod__(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] AlgOID, TSBBuiltInSymmetricCryptoMode Mode) throws EElSymmetricCryptoError {
		TElBuiltInSymmetricCrypto result = new TElBuiltInSymmetricCrypto(AlgOID, Mode);
		return result;
	}

	public static void fpc_init_typed_consts_helper() {
	}

	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID, int[] KeyLen, int[] BlockLen) {
		{
			// Dispatches to the getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__ method of c.
			// The current KeyLen[0] and BlockLen[0] are passed in and the results are copied back,
			// so both arrays must be non-null with at least one element.
			__fpc_virtualclassmethod_pv_t241 proc = new __fpc_virtualclassmethod_pv_t241();
			(new __fpc_virtualclassmethod_pv_t241(c, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, int.class, int[].class, int[].class })).fpcDeepCopy(proc);
			{ int[] box0 = { KeyLen[0] }; int[] box1 = { BlockLen[0] }; ((__fpc_virtualclassmethod_pv_t241)proc).invoke(AlgID, box0, box1); KeyLen[0] = box0[0]; BlockLen[0] = box1[0]; }
			return;
		}
	}

	/**
	 * OID form of the same dispatch, with the same non-null, length-at-least-1 requirement on
	 * KeyLen and BlockLen.
	 */
	protected static void getDefaultKeyAndBlockLengths(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] OID, int[] KeyLen, int[] BlockLen) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t249 proc = new __fpc_virtualclassmethod_pv_t249();
		(new __fpc_virtualclassmethod_pv_t249(c, "getDefaultKeyAndBlockLengths__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class, int[].class, int[].class })).fpcDeepCopy(proc);
		{ int[] box0 = { KeyLen[0] }; int[] box1 = { BlockLen[0] }; ((__fpc_virtualclassmethod_pv_t249)proc).invoke(OID, box0, box1); KeyLen[0] = box0[0]; BlockLen[0] = box1[0]; }
	}

	public TElBuiltInSymmetricCrypto() {
	}

	/**
	 *  Returns true if the specified algorithm is supported.
	 * 
	 * 
	 *  @param AlgID Algorithm identifier.
	 */
	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, int AlgID) {
		// Dispatches to isAlgorithmSupported__fpcvirtualclassmethod__ on c, so the answer depends
		// on which class is passed in.
		__fpc_virtualclassmethod_pv_t217 proc = new __fpc_virtualclassmethod_pv_t217();
		(new __fpc_virtualclassmethod_pv_t217(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, int.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t217)proc).invoke(AlgID);
	}

	protected static boolean isAlgorithmSupported(Class<? extends TElBuiltInSymmetricCrypto> c, byte[] AlgOID) throws ClassNotFoundException {
		__fpc_virtualclassmethod_pv_t225 proc = new __fpc_virtualclassmethod_pv_t225();
		(new __fpc_virtualclassmethod_pv_t225(c, "isAlgorithmSupported__fpcvirtualclassmethod__", new Class[] { Class.class, byte[].class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t225)proc).invoke(AlgOID);
	}

	/**
	 *  Returns true if the algorithm is a stream cipher.
	 */
	protected static boolean streamCipher(Class<? extends TElBuiltInSymmetricCrypto> c) {
		// Dispatches to streamCipher__fpcvirtualclassmethod__ on c with no arguments besides the
		// class.
		__fpc_virtualclassmethod_pv_t233 proc = new __fpc_virtualclassmethod_pv_t233();
		(new __fpc_virtualclassmethod_pv_t233(c, "streamCipher__fpcvirtualclassmethod__", new Class[] { Class.class })).fpcDeepCopy(proc);
		return ((__fpc_virtualclassmethod_pv_t233)proc).invoke();
	}

	private static final class __fpc_virtualclassmethod_pv_t241 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t241() {
		}

		public __fpc_virtualclassmethod_pv_t241(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t241(TMethod meth) {
			super(meth);
		}

		public final void invoke(int AlgID, int[] KeyLen, int[] BlockLen){
			invokeObjectFunc(new Object[] { AlgID, KeyLen, BlockLen });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t249 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t249() {
		}

		public __fpc_virtualclassmethod_pv_t249(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t249(TMethod meth) {
			super(meth);
		}

		public final void invoke(byte[] OID, int[] KeyLen, int[] BlockLen){
			invokeObjectFunc(new Object[] { OID, KeyLen, BlockLen });
		}
	}

	public boolean getAssociatedData(){
		return FAssociatedData;
	}

	public long getAssociatedDataSize(){
		return FAssociatedDataSize;
	}

	public int getBlockSize(){
		return FBlockSize;
	}

	public boolean getCTRLittleEndian(){
		return FCTRLittleEndian;
	}

	public TElCustomCryptoKey getKeyMaterial(){
		return FKeyMaterial;
	}

	public int getKeySize(){
		return FKeySize;
	}

	public TSBBuiltInSymmetricCryptoMode getMode(){
		TSBBuiltInSymmetricCryptoMode cmDefault = TSBBuiltInSymmetricCryptoMode.cmDefault;
		return FMode;
	}

	public byte[] getNonce(){
		return FNonce;
	}

	/**
	 * Returns a new TSBProgressEvent filled by fpcDeepCopy rather than the field itself, so the
	 * caller never holds FOnProgress directly.
	 */
	public TSBProgressEvent getOnProgress(){
		TSBProgressEvent result = new TSBProgressEvent();
		FOnProgress.fpcDeepCopy(result);
		return result;
	}

	public TSBBuiltInSymmetricCipherPadding getPadding(){
		TSBBuiltInSymmetricCipherPadding cpNone = TSBBuiltInSymmetricCipherPadding.cpNone;
		return FPadding;
	}

	public long getPayloadSize(){
		return FPayloadSize;
	}

	public int getTagSize(){
		return FTagSize;
	}

	public void setAssociatedDataSize(long value){
		FAssociatedDataSize = value;
	}

	public void setCTRLittleEndian(boolean value){
		FCTRLittleEndian = value;
	}

	/**
	 * Copies value into the existing FOnProgress instead of replacing the field. value must be
	 * non-null.
	 */
	public void setOnProgress(TSBProgressEvent value){
		value.fpcDeepCopy(FOnProgress);
	}

	public void setPadding(TSBBuiltInSymmetricCipherPadding value){
		FPadding = value;
	}

	public void setPayloadSize(long value){
		FPayloadSize = value;
	}

	public void setTagSize(int value){
		FTagSize = value;
	}

	// Rethrows any throwable without declaring it.
	private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
		throw (T) thrown;
	}

	private static final class __fpc_virtualclassmethod_pv_t217 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t217() {
		}

		public __fpc_virtualclassmethod_pv_t217(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t217(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(int AlgID){
			return (Boolean)invokeObjectFunc(new Object[] { AlgID });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t225 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t225() {
		}

		public __fpc_virtualclassmethod_pv_t225(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t225(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(byte[] AlgOID){
			return (Boolean)invokeObjectFunc(new Object[] { AlgOID });
		}
	}

	private static final class __fpc_virtualclassmethod_pv_t233 extends FpcBaseProcVarType {
		public __fpc_virtualclassmethod_pv_t233() {
		}

		public __fpc_virtualclassmethod_pv_t233(Object inst, String methodName, Class[] argTypes) {
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t233(TMethod meth) {
			super(meth);
		}

		public final boolean invoke(){
			return (Boolean)invokeObjectFunc(new Object[] {  });
		}
	}

}
