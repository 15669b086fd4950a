package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * RSA key generation, PKCS#1 v1.5 signing and encryption over byte arrays. Results go into caller
 * buffers through one-element arrays, and a too-small buffer makes a method return false with the
 * needed size written back.
 */
final public class SBRSA
{

  final public static boolean externalGenerate( int Bits, byte[][] PublicModulus, int[] PublicModulusSize, byte[][] PublicExponent,
                                                int[] PublicExponentSize, byte[][] PrivateExponent, int[] PrivateExponentSize,
                                                byte[][] PrivateKeyBlob, int[] PrivateKeyBlobSize, TSBMathProgressFunc ProgressFunc,
                                                TObject Data )
  {
    boolean result;
    TSBMathProgressFunc ProgressFuncCopy = new TSBMathProgressFunc();
    // Runs before the try, so a null ProgressFunc throws here instead of returning false.
    ProgressFunc.fpcDeepCopy(ProgressFuncCopy);
    byte[] RSAM = new byte[0];
    byte[] RSAE = new byte[0];
    byte[] RSAD = new byte[0];
    byte[] RSAP = new byte[0];
    byte[] RSAQ = new byte[0];
    byte[] RSADP = new byte[0];
    byte[] RSADQ = new byte[0];
    byte[] RSAU = new byte[0];
    int Sz = Bits >>> 3;
    // Blob estimate from the modulus byte count, e.g. Bits 2048 gives Sz 256 and 128 + 1 + 1024 +
    // 5 + 64 = 1222 bytes.
    int EstimatedBlobSize = (Sz >>> 1) + 1 + 4 * Sz + 5 + 64;
    // Undersized outputs generate nothing and report the sizes to allocate; the caller retries
    // with larger buffers.
    if (Sz > PublicModulusSize[0] || Sz > PrivateExponentSize[0] || PublicExponentSize[0] < 4 || PrivateKeyBlobSize[0] < EstimatedBlobSize)
    {
      result = false;
      PublicModulusSize[0] = Sz;
      PrivateExponentSize[0] = Sz;
      PublicExponentSize[0] = Sz;
      PrivateKeyBlobSize[0] = EstimatedBlobSize;
      return result;
    }
    try
    {
      // One-element arrays act as out parameters; the generated parts are read back right after
      // the call.
      byte[][] mArr = {RSAM};
      byte[][] eArr = {RSAE};
      byte[][] dArr = {RSAD};
      byte[][] pArr = {RSAP};
      byte[][] qArr = {RSAQ};
      byte[][] dpArr = {RSADP};
      byte[][] dqArr = {RSADQ};
      byte[][] uArr = {RSAU};
      intExternalGenerate(Bits, mArr, eArr, dArr, pArr, qArr, dpArr, dqArr, uArr);
      RSAM = mArr[0];
      RSAE = eArr[0];
      RSAD = dArr[0];
      RSAP = pArr[0];
      RSAQ = qArr[0];
      RSADP = dpArr[0];
      RSADQ = dqArr[0];
      RSAU = uArr[0];
      try
      {
        PublicModulusSize[0] = RSAM != null ? RSAM.length : 0;
        SBUtils.sbMove(RSAM, 0, PublicModulus[0], 0, PublicModulusSize[0]);
        PublicExponentSize[0] = RSAE != null ? RSAE.length : 0;
        SBUtils.sbMove(RSAE, 0, PublicExponent[0], 0, PublicExponentSize[0]);
        PrivateExponentSize[0] = RSAD != null ? RSAD.length : 0;
        SBUtils.sbMove(RSAD, 0, PrivateExponent[0], 0, PrivateExponentSize[0]);
        byte[][] blobArr = {PrivateKeyBlob[0]};
        int[] blobSizeArr = {PrivateKeyBlobSize[0]};
        boolean fRes = encodePrivateKey(RSAM, RSAE, RSAD, RSAP, RSAQ, RSADP, RSADQ, RSAU, blobArr, blobSizeArr);
        PrivateKeyBlob[0] = blobArr[0];
        PrivateKeyBlobSize[0] = blobSizeArr[0];
        result = fRes;
      }
      finally
      {
        // Runs even when encoding throws, so the key parts are released on every path.
        SBUtils.releaseArrays(new byte[][] {RSAM}, new byte[][] {RSAE}, new byte[][] {RSAD}, new byte[][] {RSAP},
                              new byte[][] {RSAQ}, new byte[][] {RSADP}, new byte[][] {RSADQ}, new byte[][] {RSAU});
      }
    }
    catch (Throwable e)
    {
      // Any failure during generation, encoding or cleanup yields false
      result = false;
    }
    return result;
  }

  final public static boolean sign( byte[] Hash, byte[] PublicModulus, byte[] PrivateExponent, byte[][] Signature, int[] SignatureSize,
                                    TElRSAAntiTimingParams AntiTimingParams )
  {
    boolean result;
    int m;
    byte[] TmpBuf = new byte[0];
    int HashSize = Hash != null ? Hash.length : 0;
    int PublicModulusSize = PublicModulus != null ? PublicModulus.length : 0;
    if (SignatureSize[0] < PublicModulusSize)
    {
      SignatureSize[0] = PublicModulusSize;
      result = false;
      return result;
    }
    // Remove leading zeros in modulus
    m = 0;
    // Padding length follows the significant modulus bytes, so a 257-byte modulus with one leading
    // zero pads to 256.
    while (m < PublicModulusSize && (PublicModulus[m] & 0xff & 0xff) == 0)
      m += 1;
    // normalize size
    int RealModulusSize = PublicModulusSize - m;
    // PKCS#1 type 1 padding needs 11 bytes of overhead (00 01, at least eight FF, 00). A 256-byte
    // modulus allows hashes up to 245 bytes. SignatureSize 0 here means the hash is too large, not
    // that the buffer is too small.
    if (RealModulusSize - 11 < HashSize)
    {
      SignatureSize[0] = 0;
      result = false;
      return result;
    }
    byte[][] tmpBufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpBufArr, 0);
    tmpBufArr[0] = TmpBuf;
    SBUtils.setLength(tmpBufArr, RealModulusSize);
    TmpBuf = tmpBufArr[0];
    // Build PKCS#1-compatible stream
    SBUtils.sbMove(Hash, 0, TmpBuf, RealModulusSize - HashSize, HashSize);
    TmpBuf[0] = 0;
    TmpBuf[1] = 1;
    {
      // Fills indexes 2 to loopEnd inclusive. With modulus 256 and hash 51, bytes 2..203 are FF,
      // byte 204 is the 00 separator and the hash sits at 205..255.
      int loopEnd = RealModulusSize - HashSize - 2;
      int i = 2;
      if (i <= loopEnd)
      {
        do
        {
          TmpBuf[i] = (byte)((byte)(0xff) & 0xff);
        }while(!(loopEnd == i++));
      }
    }
    TmpBuf[RealModulusSize - HashSize - 1] = (byte)0;
    // Sign
    TLInt[] scArr = new TLInt[1];
    SBMath.lCreate(scArr);
    TLInt X = scArr[0];
    TLInt[] scArr2 = new TLInt[1];
    SBMath.lCreate(scArr2);
    TLInt Y = scArr2[0];
    TLInt[] scArr3 = new TLInt[1];
    SBMath.lCreate(scArr3);
    TLInt D = scArr3[0];
    TLInt[] scArr4 = new TLInt[1];
    SBMath.lCreate(scArr4);
    TLInt M = scArr4[0];
    // Anti-timing attack support
    TLInt[] scArr5 = new TLInt[1];
    SBMath.lCreate(scArr5);
    TLInt VF = scArr5[0];
    TLInt[] scArr6 = new TLInt[1];
    SBMath.lCreate(scArr6);
    TLInt VI = scArr6[0];
    TLInt[] scArr7 = new TLInt[1];
    SBMath.lCreate(scArr7);
    TLInt Tmp = scArr7[0];
    try
    {
      TLInt[] xRef = {X};
      SBUtils.pointerToLInt(xRef, TmpBuf, TmpBuf != null ? TmpBuf.length : 0);
      X = xRef[0];
      TLInt[] dRef = {D};
      SBUtils.pointerToLInt(dRef, PrivateExponent, PrivateExponent != null ? PrivateExponent.length : 0);
      D = dRef[0];
      TLInt[] mRef = {M};
      SBUtils.pointerToLInt(mRef, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
      M = mRef[0];
      if (AntiTimingParams != null)
        AntiTimingParams.getNextBlindingPair(VI, VF);
      // Anti-timing attack RSA
      TLInt[] mulRef = {Tmp};
      // Computes Y = ((X * VI mod M) ^ D mod M) * VF mod M. With a null AntiTimingParams, VI and
      // VF stay as lCreate made them.
      SBMath.lMult(X, VI, mulRef);
      Tmp = mulRef[0];
      TLInt[] modRef = {X};
      SBMath.lModEx(Tmp, M, modRef);
      X = modRef[0];
      TLInt[] powRef = {Y};
      SBMath.lmModPower(X, D, M, powRef, new TSBMathProgressFunc(), null, false);
      Y = powRef[0];
      TLInt[] mulRef2 = {Tmp};
      SBMath.lMult(Y, VF, mulRef2);
      Tmp = mulRef2[0];
      TLInt[] modRef2 = {Y};
      SBMath.lModEx(Tmp, M, modRef2);
      Y = modRef2[0];
      byte[][] sigRef = new byte[1][];
      system.fpc_initialize_array_dynarr(sigRef, 0);
      sigRef[0] = Signature[0];
      int[] sigSizeRef = {SignatureSize[0]};
      SBUtils.lIntToPointer(Y, sigRef, sigSizeRef);
      Signature[0] = sigRef[0];
      SignatureSize[0] = sigSizeRef[0];
    }
    finally
    {
      // Frees every big integer even when a step above throws.
      TLInt[] xFin = {X};
      SBMath.lDestroy(xFin);
      X = xFin[0];
      TLInt[] yFin = {Y};
      SBMath.lDestroy(yFin);
      Y = yFin[0];
      TLInt[] dFin = {D};
      SBMath.lDestroy(dFin);
      D = dFin[0];
      TLInt[] mFin = {M};
      SBMath.lDestroy(mFin);
      M = mFin[0];
      TLInt[] vfFin = {VF};
      SBMath.lDestroy(vfFin);
      VF = vfFin[0];
      TLInt[] viFin = {VI};
      SBMath.lDestroy(viFin);
      VI = viFin[0];
      TLInt[] tmpFin = {Tmp};
      SBMath.lDestroy(tmpFin);
      Tmp = tmpFin[0];
    }
    result = true;
    return result;
  }

  final public static boolean encrypt( byte[] InBuffer, byte[] PublicModulus, byte[] PublicExponent, byte[][] OutBuffer, int[] OutSize )
  {
    boolean result;
    int m;
    byte[] Buf = new byte[0];
    int RealModulusSize = PublicModulus != null ? PublicModulus.length : 0;
    // Remove leading zeros in modulus
    m = 0;
    while (RealModulusSize > 0 && (PublicModulus[m] & 0xff & 0xff) == 0)
    {
      m += 1;
      RealModulusSize -= 1;
    }
    // normalize size
    if ((InBuffer != null ? InBuffer.length : 0) > RealModulusSize - 11)
    {
      // Input longer than the significant modulus length minus 11 cannot be padded.
      OutSize[0] = 0;
      result = false;
      return result;
    }
    // The output size is checked against the full modulus length, leading zeros included.
    if ((PublicModulus != null ? PublicModulus.length : 0) > OutSize[0])
    {
      OutSize[0] = PublicModulus != null ? PublicModulus.length : 0;
      result = false;
      return result;
    }
    int InSize = InBuffer != null ? InBuffer.length : 0;
    byte[][] bufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(bufArr, 0);
    bufArr[0] = Buf;
    SBUtils.setLength(bufArr, RealModulusSize);
    Buf = bufArr[0];
    // Build PKCS#1-compatible stream
    Buf[0] = 0;
    // Type 2 block: 00 02, random padding, 00, data. Modulus 128 and input 20 give random bytes
    // 2..105, zero at 106 and data at 107..127.
    Buf[1] = 2;
    {
      int loopEnd = (Buf != null ? Buf.length : 0) - InSize - 2;
      int i = 2;
      if (i <= loopEnd)
      {
        do
        {
          // Padding bytes must be nonzero, because the first zero after the header marks where the
          // data starts.
          Buf[i] = (byte)((byte)((SBRandom.sbRndGenerate(255) + 1)) & 0xff);
        }while(!(loopEnd == i++));
      }
    }
    Buf[(Buf != null ? Buf.length : 0) - InSize - 1] = 0;
    SBUtils.sbMove(InBuffer, 0, Buf, (Buf != null ? Buf.length : 0) - InSize, InSize);
    // Encrypt
    TLInt[] xBox = new TLInt[1];
    SBMath.lCreate(xBox);
    TLInt X = xBox[0];
    TLInt[] xBox2 = new TLInt[1];
    SBMath.lCreate(xBox2);
    TLInt E = xBox2[0];
    TLInt[] xBox3 = new TLInt[1];
    SBMath.lCreate(xBox3);
    TLInt M = xBox3[0];
    TLInt[] xBox4 = new TLInt[1];
    SBMath.lCreate(xBox4);
    TLInt Y = xBox4[0];
    TLInt[] xRef = {X};
    SBUtils.pointerToLInt(xRef, Buf, Buf != null ? Buf.length : 0);
    X = xRef[0];
    TLInt[] xRef2 = {E};
    SBUtils.pointerToLInt(xRef2, PublicExponent, PublicExponent != null ? PublicExponent.length : 0);
    E = xRef2[0];
    TLInt[] xRef3 = {M};
    SBUtils.pointerToLInt(xRef3, PublicModulus, PublicModulus != null ? PublicModulus.length : 0);
    M = xRef3[0];
    TLInt[] powRef = {Y};
    SBMath.lmModPower(X, E, M, powRef, new TSBMathProgressFunc(), null, false);
    Y = powRef[0];
    byte[][] outBufArr = new byte[1][];
    system.fpc_initialize_array_dynarr(outBufArr, 0);
    outBufArr[0] = OutBuffer[0];
    int[] outSizeArr = {OutSize[0]};
    SBUtils.lIntToPointerTrunc(Y, outBufArr, outSizeArr);
    OutBuffer[0] = outBufArr[0];
    OutSize[0] = outSizeArr[0];
    TLInt[] xFin = {X};
    SBMath.lDestroy(xFin);
    X = xFin[0];
    TLInt[] xFin2 = {E};
    SBMath.lDestroy(xFin2);
    E = xFin2[0];
    TLInt[] xFin3 = {M};
    SBMath.lDestroy(xFin3);
    M = xFin3[0];
    TLInt[] xFin4 = {Y};
    SBMath.lDestroy(xFin4);
    Y = xFin4[0];
    result = true;
    return result;
  }

}
