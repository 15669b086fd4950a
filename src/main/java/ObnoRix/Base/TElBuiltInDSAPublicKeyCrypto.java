/*
 * Provides DSA signing and verification on top of the built-in public-key crypto base class, and
 * reports encryption as unsupported. A signing run goes signInit, then signUpdate any number of
 * times, then signFinal. A verification run goes verifyInit with the signature, then verifyUpdate,
 * then verifyFinal. Input is either hashed incrementally through FHashFunction or, when
 * FInputIsHash is set, collected unchanged in FSpool and used directly as the hash value.
 * signFinal gets R and S from an asynchronous computation token on the key or from SBDSA.signEx
 * and encodes them, while verifyFinal decodes FSignature and checks it against the key's P, Q, G
 * and Y.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * Throughout this class, single-element arrays such as byte[][] or int[] carry values the callee
 * may replace or resize, and each result is read back from slot 0 after the call.
 */
public class TElBuiltInDSAPublicKeyCrypto extends TElBuiltInPublicKeyCrypto
{
  /**
   * Created by signInit or verifyInit only when FInputIsHash is false. signFinal and verifyFinal
   * free it after finishing, and Destroy frees it if it is still set, so update calls need a
   * preceding init.
   */
  protected TElBuiltInHashFunction FHashFunction;
  /**
   * Private copy of the signature given to verifyInit; verifyFinal decodes R and S from it and
   * treats an empty copy as a failed verification.
   */
  protected byte[] FSignature;
  /**
   * Raw input gathered by signUpdate or verifyUpdate when FInputIsHash is true; the finals take
   * its whole contents as the hash. Both init methods reset it to length zero.
   */
  protected byte[] FSpool;
  /**
   * OID chosen by the constructor: the DSA OID by default, the OID given by the caller, or one
   * looked up from an algorithm number.
   */
  protected byte[] FOID;

  /**
   * Typed wrapper around a reflective procedure reference so that create(Class) can call a
   * no-argument static factory and get the result back already cast to this class.
   */
  private static final class CreateNoArgs extends FpcBaseProcVarType
  {
    public CreateNoArgs()
    {
      super();
    }

    public CreateNoArgs(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateNoArgs(TMethod meth)
    {
      super(meth);
    }

    /**
     * Calls the bound method with no arguments; a result of another type would fail the cast.
     */
    public final TElBuiltInDSAPublicKeyCrypto invoke()
    {
      TElBuiltInDSAPublicKeyCrypto result = (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[0]);
      return result;
    }
  }


  /**
   * Same wrapper as CreateNoArgs, for factories that take an int algorithm number.
   */
  private static final class CreateByAlg extends FpcBaseProcVarType
  {
    public CreateByAlg()
    {
      super();
    }

    public CreateByAlg(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByAlg(TMethod meth)
    {
      super(meth);
    }

    public final TElBuiltInDSAPublicKeyCrypto invoke(int Alg)
    {
      TElBuiltInDSAPublicKeyCrypto result = (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {Alg});
      return result;
    }
  }


  /**
   * Same wrapper as CreateNoArgs, for factories that take an OID byte array.
   */
  private static final class CreateByOid extends FpcBaseProcVarType
  {
    public CreateByOid()
    {
      super();
    }

    public CreateByOid(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public CreateByOid(TMethod meth)
    {
      super(meth);
    }

    public final TElBuiltInDSAPublicKeyCrypto invoke(byte[] OID)
    {
      TElBuiltInDSAPublicKeyCrypto result = (TElBuiltInDSAPublicKeyCrypto)invokeObjectFunc(new Object[] {OID});
      return result;
    }
  }


  /**
   * Releases the hash function left over from an unfinished sign or verify run before the base
   * class cleans up the rest.
   */
  public void Destroy()
  {
    {
      if (FHashFunction != null) 
      {
        Object[] __d_obj = {FHashFunction};
        SBUtils.freeAndNil(__d_obj);
        FHashFunction = (TElBuiltInHashFunction)__d_obj[0];
      }
      super.Destroy();
    }
  }

  /**
   * Returns the hash algorithm number named by the key's hash-algorithm property, so signing and
   * verification hash with the algorithm the key specifies.
   */
  protected final int getUsedHashFunction()
  {
    int result;
    int R = 0;
    // Without key material there is nothing to look up, so 32767 is returned directly; this is the
    // only path on which callers receive 32767.
    if (FKeyMaterial == null)
      {
        result = 32767;
        return result;
      }
    // An absent property defaults to an empty array, which goes through the OID lookup like any
    // other value.
    R = SBConstants.getHashAlgorithmByOID(FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBUtils.emptyArray()));
    // A lookup result of 32767 is replaced by 28929, so a key with a missing or unrecognised hash
    // property still gets a concrete algorithm.
    if (R == 32767)
      {
        R = 28929;
      }
    result = R;
    return result;
  }

  /**
   * Always false, since only signatures are implemented here.
   */
  public boolean getSupportsEncryption()
  {
    boolean result;
    result = false;
    return result;
  }

  public boolean getSupportsSigning()
  {
    boolean result;
    result = true;
    return result;
  }

  /**
   * Accepts only key material whose algorithm number is 29698 and stores it without copying. A
   * different value raises an error and leaves the previous FKeyMaterial in place.
   */
  public void setKeyMaterial(TElCustomCryptoKey Material)
      throws EElBuiltInCryptoProviderError
  {
    if (Material.getAlgorithm() != 29698)
      {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
    FKeyMaterial = Material;
  }

  /**
   * Encodes the R and S slices into Sig at SigIndex. SigSize[0] gives the space available on entry
   * and always holds the required size on return. When the space is too small nothing is copied,
   * so a call with SigSize[0] = 0 works as a size query.
   */
  public final void encodeSignature(byte[] R, int RIndex, int RSize, byte[] S, int SIndex, int SSize, byte[][] Sig, int SigIndex, int[] SigSize)
  {
    byte[] TmpR = new byte[0];
    byte[] TmpS = new byte[0];
    byte[] TmpSig = new byte[0];
    try
    {
      // Copy the slices so the encoder sees arrays that start at index 0 and are exactly RSize and
      // SSize bytes long.
      TmpR = SBStrUtils.copy(R, RIndex, RSize);
      TmpS = SBStrUtils.copy(S, SIndex, SSize);
      byte[][] __d_TmpSig = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpSig, 0);
      __d_TmpSig[0] = TmpSig;
      // The scratch buffer gets the caller's claimed capacity, and SBDSA.encodeSignature reports
      // through TmpSigSize how much it needs or used.
      SBUtils.setLength(__d_TmpSig, SigSize[0]);
      TmpSig = __d_TmpSig[0];
      int TmpSigSize = SigSize[0];
      byte[][] __d_TmpSig2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpSig2, 0);
      __d_TmpSig2[0] = TmpSig;
      int[] __d_TmpSigSize = {TmpSigSize};
      SBDSA.encodeSignature(TmpR, TmpS, __d_TmpSig2, __d_TmpSigSize);
      TmpSig = __d_TmpSig2[0];
      TmpSigSize = __d_TmpSigSize[0];
      // Copying is guarded so that a short output buffer is never overrun. For example, with a
      // capacity of 40 and a required 46 bytes, Sig is left untouched and SigSize[0] becomes 46.
      if (SigSize[0] >= TmpSigSize)
        {
          SBUtils.sbMove(TmpSig, 0, Sig[0], SigIndex, TmpSigSize);
        }
      SigSize[0] = TmpSigSize;
    }
    finally
    {
      // The finally block releases all three temporaries even when encoding throws.
      byte[][] __d_TmpR = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpR, 0);
      __d_TmpR[0] = TmpR;
      SBUtils.releaseArray(__d_TmpR);
      TmpR = __d_TmpR[0];
      byte[][] __d_TmpS = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpS, 0);
      __d_TmpS[0] = TmpS;
      SBUtils.releaseArray(__d_TmpS);
      TmpS = __d_TmpS[0];
      byte[][] __d_TmpSig3 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpSig3, 0);
      __d_TmpSig3[0] = TmpSig;
      SBUtils.releaseArray(__d_TmpSig3);
      TmpSig = __d_TmpSig3[0];
    }
  }

  /**
   * Splits an encoded signature into R and S, following the same size contract as encodeSignature.
   * RSize[0] and SSize[0] are capacities on entry and required lengths on return, and both outputs
   * are written only when both fit.
   */
  public final void decodeSignature(byte[] Sig, int SigIndex, int SigSize, byte[][] R, int RIndex, int[] RSize, byte[][] S, int SIndex, int[] SSize)
  {
    byte[] TmpR = new byte[0];
    byte[] TmpS = new byte[0];
    byte[] TmpSig = new byte[0];
    try
    {
      // Only the SigSize bytes starting at SigIndex are decoded.
      TmpSig = SBStrUtils.copy(Sig, SigIndex, SigSize);
      byte[][] __d_TmpR = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpR, 0);
      __d_TmpR[0] = TmpR;
      // Scratch buffers are sized from the caller's capacities and passed to the decoder together
      // with those capacities.
      SBUtils.setLength(__d_TmpR, RSize[0]);
      TmpR = __d_TmpR[0];
      byte[][] __d_TmpS = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpS, 0);
      __d_TmpS[0] = TmpS;
      SBUtils.setLength(__d_TmpS, SSize[0]);
      TmpS = __d_TmpS[0];
      int TmpRSize = RSize[0];
      int TmpSSize = SSize[0];
      byte[][] __d_TmpR2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpR2, 0);
      __d_TmpR2[0] = TmpR;
      int[] __d_TmpRSize = {TmpRSize};
      byte[][] __d_TmpS2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpS2, 0);
      __d_TmpS2[0] = TmpS;
      int[] __d_TmpSSize = {TmpSSize};
      SBDSA.decodeSignature(TmpSig, __d_TmpR2, __d_TmpRSize, __d_TmpS2, __d_TmpSSize);
      TmpR = __d_TmpR2[0];
      TmpRSize = __d_TmpRSize[0];
      TmpS = __d_TmpS2[0];
      TmpSSize = __d_TmpSSize[0];
      // Both values must fit before either is copied, so the caller never sees R updated while S
      // is left stale.
      if (RSize[0] >= TmpRSize && SSize[0] >= TmpSSize)
        {
          SBUtils.sbMove(TmpR, 0, R[0], RIndex, TmpRSize);
          SBUtils.sbMove(TmpS, 0, S[0], SIndex, TmpSSize);
        }
      RSize[0] = TmpRSize;
      SSize[0] = TmpSSize;
    }
    finally
    {
      byte[][] __d_TmpR3 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpR3, 0);
      __d_TmpR3[0] = TmpR;
      SBUtils.releaseArray(__d_TmpR3);
      TmpR = __d_TmpR3[0];
      byte[][] __d_TmpS3 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpS3, 0);
      __d_TmpS3[0] = TmpS;
      SBUtils.releaseArray(__d_TmpS3);
      TmpS = __d_TmpS3[0];
      byte[][] __d_TmpSig2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_TmpSig2, 0);
      __d_TmpSig2[0] = TmpSig;
      SBUtils.releaseArray(__d_TmpSig2);
      TmpSig = __d_TmpSig2[0];
    }
  }

  /**
   * Starts a signing run. The key must hold secret material, any previously spooled input is
   * discarded, and a fresh hash function is created unless the caller will supply a ready hash.
   */
  public void signInit(boolean Detached)
      throws EElBuiltInCryptoProviderError
  {
    {
      // Signing needs the private value X, so a public-only key is rejected here instead of
      // failing later in signFinal.
      if (!FKeyMaterial.getIsSecret())
        {
          throw new EElBuiltInCryptoProviderError("Bad key material");
        }
      byte[][] __d_FSpool = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_FSpool, 0);
      __d_FSpool[0] = FSpool;
      SBUtils.setLength(__d_FSpool, 0);
      FSpool = __d_FSpool[0];
      // The hash function is built from getUsedHashFunction, so the key's hash-algorithm property
      // must already be set when this runs.
      if (!FInputIsHash)
        {
          FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
        }
    }
  }

  /**
   * Feeds message data for signing. Data is either hashed now or appended to FSpool when the input
   * is already a hash.
   */
  public void signUpdate(byte[] Buffer, int Index, int Size)
      throws EElHashFunctionUnsupportedError
  {
    int OldLen = 0;
    if (!FInputIsHash)
      {
        // Relies on signInit having created FHashFunction for this run.
        FHashFunction.update(Buffer, Index, Size);
      }
    else
      {
        // A null spool counts as length zero, so the first append starts at offset 0.
        if (FSpool != null)
          OldLen = FSpool.length;
        byte[][] __d_FSpool2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_FSpool2, 0);
        __d_FSpool2[0] = FSpool;
        // The spool grows by exactly Size bytes and the new data goes after the old. For example,
        // 20 spooled bytes plus an update of 12 give a 32-byte spool with the new bytes at offsets
        // 20 to 31.
        SBUtils.setLength(__d_FSpool2, OldLen + Size);
        FSpool = __d_FSpool2[0];
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
      }
  }

  /**
   * Produces the signature once and then copies it to the caller. Buffer[0] empty means only the
   * required length is returned in Size[0]; otherwise Size[0] is the capacity on entry and the
   * written length on exit. When output goes to a stream, Buffer and Size are not touched.
   */
  public void signFinal(byte[][] Buffer, int StartIndex, int[] Size)
      throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElPublicKeyAsyncCalculatorError
  {
    {
      int RSize = 0;
      int SSize = 0;
      byte[] Hash = new byte[0];
      byte[] R = new byte[0];
      byte[] S = new byte[0];
      byte[] Sig = new byte[0];
      byte[] DSAP = new byte[0];
      byte[] DSAQ = new byte[0];
      byte[] DSAG = new byte[0];
      byte[] DSAX = new byte[0];
      try
      {
        // FFinished makes repeated calls reuse the signature already in FOutput, so a size query
        // followed by a real call signs only once.
        if (!FFinished)
          {
            if (!FInputIsHash)
              {
                // Finishing the hash yields the digest, and the hash function is freed right away
                // because the run cannot feed more data.
                Hash = FHashFunction.finish();
                Object[] __d_FHashFunction = {FHashFunction};
                SBUtils.freeAndNil(__d_FHashFunction);
                FHashFunction = (TElBuiltInHashFunction)__d_FHashFunction[0];
              }
            else 
              {
                // With pre-hashed input, the spooled bytes are copied unchanged and become the
                // value that is signed.
                byte[][] __d_Hash = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_Hash, 0);
                __d_Hash[0] = Hash;
                SBUtils.setLength(__d_Hash, FSpool != null ? FSpool.length : 0);
                Hash = __d_Hash[0];
                SBUtils.sbMove(FSpool, 0, Hash, 0, Hash != null ? Hash.length : 0);
              }

            // A DSA key carrying a computation token is signed through the global asynchronous
            // calculator, which completes signing with the token, X and the hash. Other keys take
            // the direct SBDSA.signEx path.
            if (FKeyMaterial instanceof TElBuiltInDSACryptoKey && ((TElBuiltInDSACryptoKey)FKeyMaterial).FToken != null)
              {
                TElBuiltInDSACryptoKey CryptoKey;
                try
                {
                  TLInt[] __d_DSAX = new TLInt[1];
                  SBMath.lCreate(__d_DSAX);
                  TLInt DSAXLInt = __d_DSAX[0];
                  TLInt[] __d_DSAR = new TLInt[1];
                  SBMath.lCreate(__d_DSAR);
                  TLInt DSARLInt = __d_DSAR[0];
                  TLInt[] __d_DSAS = new TLInt[1];
                  SBMath.lCreate(__d_DSAS);
                  TLInt DSASLInt = __d_DSAS[0];
                  try
                  {
                    // Only X is read on this path; the token supplies the rest of the signing
                    // state.
                    DSAX = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                    {
                      TLInt[] __d_DSAX2 = {DSAXLInt};
                      SBUtils.pointerToLInt(__d_DSAX2, DSAX, 0, DSAX != null ? DSAX.length : 0);
                      DSAXLInt = __d_DSAX2[0];
                    }
                    SBPKIAsync.getGlobalAsyncCalculator().endDSASigning(((TElBuiltInDSACryptoKey)FKeyMaterial).FToken, DSAXLInt, Hash, 0, Hash != null ? Hash.length : 0, DSARLInt, DSASLInt);
                    // Byte lengths come from the word counts of the results. For example, a 5-word
                    // R yields a 20-byte buffer before lIntToPointer writes it and reports the
                    // size it actually used.
                    RSize = (DSARLInt.Length) << 2;
                    SSize = (DSASLInt.Length) << 2;
                    byte[][] __d_R2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__d_R2, 0);
                    __d_R2[0] = R;
                    SBUtils.setLength(__d_R2, RSize);
                    R = __d_R2[0];
                    byte[][] __d_S2 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__d_S2, 0);
                    __d_S2[0] = S;
                    SBUtils.setLength(__d_S2, SSize);
                    S = __d_S2[0];
                    byte[][] __d_R3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__d_R3, 0);
                    __d_R3[0] = R;
                    int[] __d_RSize = {RSize};
                    SBUtils.lIntToPointer(DSARLInt, __d_R3, 0, __d_RSize);
                    R = __d_R3[0];
                    RSize = __d_RSize[0];
                    byte[][] __d_S3 = new byte[1][];
                    system.fpc_initialize_array_dynarr(__d_S3, 0);
                    __d_S3[0] = S;
                    int[] __d_SSize = {SSize};
                    SBUtils.lIntToPointer(DSASLInt, __d_S3, 0, __d_SSize);
                    S = __d_S3[0];
                    SSize = __d_SSize[0];
                  }
                  finally
                  {
                    TLInt[] DSAXLInt__1 = {DSAXLInt};
                    SBMath.lDestroy(DSAXLInt__1);
                    DSAXLInt = DSAXLInt__1[0];
                    TLInt[] DSARLInt__1 = {DSARLInt};
                    SBMath.lDestroy(DSARLInt__1);
                    DSARLInt = DSARLInt__1[0];
                    TLInt[] DSASLInt__1 = {DSASLInt};
                    SBMath.lDestroy(DSASLInt__1);
                    DSASLInt = DSASLInt__1[0];
                  }
                }
                finally
                {
                  // The token is freed and cleared only when the key marks it as owned for
                  // release; otherwise it stays on the key.
                  CryptoKey = (TElBuiltInDSACryptoKey)FKeyMaterial;
                  if (CryptoKey.FReleaseToken)
                    {
                      Object[] __d_obj = {CryptoKey.FToken};
                      SBUtils.freeAndNil(__d_obj);
                      CryptoKey.FToken = (TElPublicKeyComputationToken)__d_obj[0];
                    }
                }
              }
            else 
              {
                // Sizes start at zero so the first signEx call below only reports how large R and
                // S must be.
                RSize = 0;
                SSize = 0;
                DSAP = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
                DSAQ = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
                DSAG = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
                DSAX = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_X), null);
                // Missing key properties count as zero length instead of failing on a null array.
                int hashLen = Hash != null ? Hash.length : 0;
                int pLen = DSAP != null ? DSAP.length : 0;
                int qLen = DSAQ != null ? DSAQ.length : 0;
                int gLen = DSAG != null ? DSAG.length : 0;
                int xLen = DSAX != null ? DSAX.length : 0;
                // first call only reports the required sizes of R and S
                byte[][] __d_R2 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_R2, 0);
                __d_R2[0] = R;
                int[] __d_RSize = {RSize};
                byte[][] __d_S2 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_S2, 0);
                __d_S2[0] = S;
                int[] __d_SSize = {SSize};
                SBDSA.signEx(Hash, hashLen, DSAP, pLen, DSAQ, qLen, DSAG, gLen, DSAX, xLen, __d_R2, __d_RSize, __d_S2, __d_SSize);
                R = __d_R2[0];
                RSize = __d_RSize[0];
                S = __d_S2[0];
                SSize = __d_SSize[0];
                byte[][] __d_R4 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_R4, 0);
                __d_R4[0] = R;
                SBUtils.setLength(__d_R4, RSize);
                R = __d_R4[0];
                byte[][] __d_S4 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_S4, 0);
                __d_S4[0] = S;
                SBUtils.setLength(__d_S4, SSize);
                S = __d_S4[0];
                byte[][] __d_R6 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_R6, 0);
                __d_R6[0] = R;
                int[] __d_RSize2 = {RSize};
                byte[][] __d_S6 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_S6, 0);
                __d_S6[0] = S;
                int[] __d_SSize2 = {SSize};
                // The second call fills buffers of the reported sizes, and its boolean result
                // decides between continuing and an error.
                boolean signed = SBDSA.signEx(Hash, hashLen, DSAP, pLen, DSAQ, qLen, DSAG, gLen, DSAX, xLen, __d_R6, __d_RSize2, __d_S6, __d_SSize2);
                R = __d_R6[0];
                S = __d_S6[0];
                if (!signed)
                  throw new EElBuiltInCryptoProviderError("Signing failed");
              }
            // R and S come in whole 32-bit words; DER INTEGERs take no leading zero bytes
            R = SBCryptoProvBuiltInPKI.trimParam(R);
            S = SBCryptoProvBuiltInPKI.trimParam(S);
            {
              // first call only reports the required signature size
              int SigSize = 0;
              byte[][] __d_Sig2 = new byte[1][];
              system.fpc_initialize_array_dynarr(__d_Sig2, 0);
              __d_Sig2[0] = Sig;
              int[] __d_SigSize = {SigSize};
              // The encoder is given the trimmed R and S, so the encoded length reflects their
              // minimal byte forms.
              SBDSA.encodeSignature(R, S, __d_Sig2, __d_SigSize);
              Sig = __d_Sig2[0];
              SigSize = __d_SigSize[0];
              byte[][] __d_Sig3 = new byte[1][];
              system.fpc_initialize_array_dynarr(__d_Sig3, 0);
              __d_Sig3[0] = Sig;
              SBUtils.setLength(__d_Sig3, SigSize);
              Sig = __d_Sig3[0];
              byte[][] __d_Sig4 = new byte[1][];
              system.fpc_initialize_array_dynarr(__d_Sig4, 0);
              __d_Sig4[0] = Sig;
              int[] __d_SigSize2 = {SigSize};
              // A failure in encoding is reported as a failed signature, the same as a failure in
              // signEx.
              if (!SBDSA.encodeSignature(R, S, __d_Sig4, __d_SigSize2))
                throw new EElBuiltInCryptoProviderError("Signing failed");
              Sig = __d_Sig4[0];
              SigSize = __d_SigSize2[0];
              // The encoded signature goes through writeToOutput, which fills FOutput or the
              // output stream according to how the base class is set up.
              writeToOutput(Sig, 0, SigSize);
            }
            FFinished = true;
          }
        // In buffer mode the result is handed back from FOutput; in stream mode writeToOutput has
        // already delivered it.
        if (!FOutputIsStream)
          {
            if ((Buffer[0] != null ? Buffer[0].length : 0) != 0)
              {
                // A buffer shorter than the signature raises an error instead of returning a
                // truncated signature, and Size[0] is left as it was.
                if ((FOutput != null ? FOutput.length : 0) > Size[0])
                  throw new EElBuiltInCryptoProviderError("Buffer too small");
                Size[0] = FOutput != null ? FOutput.length : 0;
                SBUtils.sbMove(FOutput, 0, Buffer[0], StartIndex, Size[0]);
              }
            else 
              Size[0] = FOutput != null ? FOutput.length : 0;
          }
      }
      finally
      {
        // All temporary key parts, hashes and signature buffers are released even when signing
        // throws.
        byte[][] __d_Hash3 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_Hash3, 0);
        __d_Hash3[0] = Hash;
        SBUtils.releaseArray(__d_Hash3);
        Hash = __d_Hash3[0];
        byte[][] __d_R5 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_R5, 0);
        __d_R5[0] = R;
        SBUtils.releaseArray(__d_R5);
        R = __d_R5[0];
        byte[][] __d_S5 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_S5, 0);
        __d_S5[0] = S;
        SBUtils.releaseArray(__d_S5);
        S = __d_S5[0];
        byte[][] __d_Sig5 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_Sig5, 0);
        __d_Sig5[0] = Sig;
        SBUtils.releaseArray(__d_Sig5);
        Sig = __d_Sig5[0];
        byte[][] __d_DSAP = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_DSAP, 0);
        __d_DSAP[0] = DSAP;
        SBUtils.releaseArray(__d_DSAP);
        DSAP = __d_DSAP[0];
        byte[][] __d_DSAQ = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_DSAQ, 0);
        __d_DSAQ[0] = DSAQ;
        SBUtils.releaseArray(__d_DSAQ);
        DSAQ = __d_DSAQ[0];
        byte[][] __d_DSAG = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_DSAG, 0);
        __d_DSAG[0] = DSAG;
        SBUtils.releaseArray(__d_DSAG);
        DSAG = __d_DSAG[0];
        byte[][] __d_DSAX2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_DSAX2, 0);
        __d_DSAX2[0] = DSAX;
        SBUtils.releaseArray(__d_DSAX2);
        DSAX = __d_DSAX2[0];
      }
    }
  }

  /**
   * Starts a verification run. It needs a public key, keeps a copy of the SigSize bytes of
   * Signature from Index onward, clears the spool and creates a hash function unless the input is
   * already a hash.
   */
  public void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize)
      throws EElBuiltInCryptoProviderError
  {
    byte[] RealSigPtr = new byte[0];
    // The check comes before the try, so a rejected key leaves FSpool and FSignature unchanged.
    if (!FKeyMaterial.getIsPublic())
      {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
    try
    {
      byte[][] __d_FSpool = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_FSpool, 0);
      __d_FSpool[0] = FSpool;
      SBUtils.setLength(__d_FSpool, 0);
      FSpool = __d_FSpool[0];
      // The signature is first copied out of the caller's buffer and then copied again into
      // FSignature, so later changes to the caller's array do not affect verification.
      int RealSigSize = SigSize;
      byte[][] __d_RealSigPtr2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_RealSigPtr2, 0);
      __d_RealSigPtr2[0] = RealSigPtr;
      SBUtils.setLength(__d_RealSigPtr2, RealSigSize);
      RealSigPtr = __d_RealSigPtr2[0];
      SBUtils.sbMove(Signature, Index, RealSigPtr, 0, RealSigSize);
      byte[][] __d_FSignature = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_FSignature, 0);
      __d_FSignature[0] = FSignature;
      SBUtils.setLength(__d_FSignature, RealSigSize);
      FSignature = __d_FSignature[0];
      SBUtils.sbMove(RealSigPtr, 0, FSignature, 0, RealSigSize);
      // Same hash choice as signInit, so verification uses the key's hash algorithm.
      if (!FInputIsHash)
        {
          FHashFunction = new TElBuiltInHashFunction(getUsedHashFunction(), null, null);
        }
    }
    finally
    {
      byte[][] __d_RealSigPtr = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_RealSigPtr, 0);
      __d_RealSigPtr[0] = RealSigPtr;
      SBUtils.releaseArray(__d_RealSigPtr);
      RealSigPtr = __d_RealSigPtr[0];
    }
  }

  /**
   * Same behaviour as signUpdate: data is either hashed or appended to FSpool. The two paths are
   * kept separate so that signing and verification can each be driven on their own.
   */
  public void verifyUpdate(byte[] Buffer, int Index, int Size)
      throws EElHashFunctionUnsupportedError
  {
    int OldLen = 0;
    if (!FInputIsHash)
      {
        FHashFunction.update(Buffer, Index, Size);
      }
    else 
      {
        if (FSpool != null)
          OldLen = FSpool.length;
        byte[][] __d_FSpool2 = new byte[1][];
        system.fpc_initialize_array_dynarr(__d_FSpool2, 0);
        __d_FSpool2[0] = FSpool;
        SBUtils.setLength(__d_FSpool2, OldLen + Size);
        FSpool = __d_FSpool2[0];
        SBUtils.sbMove(Buffer, Index, FSpool, OldLen, Size);
      }
  }

  /**
   * Returns 0 when the signature matches and 1 in every other case: empty stored signature,
   * undecodable signature, zero-length R or S, or failed validation. Only a public-only key raises
   * an error, thrown before any work is done.
   */
  public int verifyFinal()
      throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError
  {
    int result;
    byte[] R = new byte[0];
    byte[] S = new byte[0];
    byte[] Hash = new byte[0];
    byte[] DSAP = new byte[0];
    byte[] DSAQ = new byte[0];
    byte[] DSAG = new byte[0];
    byte[] DSAY = new byte[0];
    if (!FKeyMaterial.getIsPublic())
      {
        throw new EElBuiltInCryptoProviderError("Bad key material");
      }
    try
    {
      {
        // The hash is finished and freed, or the spool is taken as the hash, exactly as in
        // signFinal.
        if (!FInputIsHash)
          {
            Hash = FHashFunction.finish();
            Object[] __d_FHashFunction = {FHashFunction};
            SBUtils.freeAndNil(__d_FHashFunction);
            FHashFunction = (TElBuiltInHashFunction)__d_FHashFunction[0];
          }
        else 
          {
            byte[][] __d_Hash = new byte[1][];
            system.fpc_initialize_array_dynarr(__d_Hash, 0);
            __d_Hash[0] = Hash;
            SBUtils.setLength(__d_Hash, FSpool != null ? FSpool.length : 0);
            Hash = __d_Hash[0];
            SBUtils.sbMove(FSpool, 0, Hash, 0, FSpool != null ? FSpool.length : 0);
            // After its contents are copied, the spool is emptied so the pre-hashed input is not
            // kept past this call.
            byte[][] __d_FSpool = new byte[1][];
            system.fpc_initialize_array_dynarr(__d_FSpool, 0);
            __d_FSpool[0] = FSpool;
            SBUtils.setLength(__d_FSpool, 0);
            FSpool = __d_FSpool[0];
          }
        // Without a stored signature nothing can be checked, so the method goes straight to the
        // result 1 at the end.
        if ((FSignature != null ? FSignature.length : 0) > 0)
          {
            int RSize = 0;
            int SSize = 0;
            {
              // first call only reports the sizes of R and S
              byte[] __d_FSignature = FSignature;
              byte[][] __d_R2 = new byte[1][];
              system.fpc_initialize_array_dynarr(__d_R2, 0);
              __d_R2[0] = R;
              int[] __d_RSize = {RSize};
              byte[][] __d_S2 = new byte[1][];
              system.fpc_initialize_array_dynarr(__d_S2, 0);
              __d_S2[0] = S;
              int[] __d_SSize = {SSize};
              SBDSA.decodeSignature(__d_FSignature, __d_R2, __d_RSize, __d_S2, __d_SSize);
              R = __d_R2[0];
              RSize = __d_RSize[0];
              S = __d_S2[0];
              SSize = __d_SSize[0];
            }
            // A decoder that reports a zero size for either value means the signature is
            // malformed, so it is rejected without a second decode.
            if (RSize > 0 && SSize > 0)
              {
                byte[][] __d_R3 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_R3, 0);
                __d_R3[0] = R;
                SBUtils.setLength(__d_R3, RSize);
                R = __d_R3[0];
                byte[][] __d_S3 = new byte[1][];
                system.fpc_initialize_array_dynarr(__d_S3, 0);
                __d_S3[0] = S;
                SBUtils.setLength(__d_S3, SSize);
                S = __d_S3[0];
                {
                  byte[] __d_FSignature2 = FSignature;
                  byte[][] __d_R4 = new byte[1][];
                  system.fpc_initialize_array_dynarr(__d_R4, 0);
                  __d_R4[0] = R;
                  int[] __d_RSize = {RSize};
                  byte[][] __d_S4 = new byte[1][];
                  system.fpc_initialize_array_dynarr(__d_S4, 0);
                  __d_S4[0] = S;
                  int[] __d_SSize2 = {SSize};
                  // The second decode fills buffers of the sizes learned from the first decode; a
                  // false result here also yields 1.
                  if (!SBDSA.decodeSignature(__d_FSignature2, __d_R4, __d_RSize, __d_S4, __d_SSize2))
                    {
                      result = 1;
                      return result;
                    }
                  R = __d_R4[0];
                  RSize = __d_RSize[0];
                  S = __d_S4[0];
                  SSize = __d_SSize2[0];
                }
              }
            else 
              {
                result = 1;
                return result;
              }
            byte[][] __d_R5 = new byte[1][];
            system.fpc_initialize_array_dynarr(__d_R5, 0);
            __d_R5[0] = R;
            SBUtils.setLength(__d_R5, RSize);
            R = __d_R5[0];
            byte[][] __d_S5 = new byte[1][];
            system.fpc_initialize_array_dynarr(__d_S5, 0);
            __d_S5[0] = S;
            SBUtils.setLength(__d_S5, SSize);
            S = __d_S5[0];
            DSAP = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_P), null);
            DSAQ = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Q), null);
            DSAG = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_G), null);
            DSAY = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_Y), null);
            // Validation uses the public value Y together with the domain parameters P, Q and G
            // taken from the key.
            if (SBDSA.validateSignature(Hash, DSAP, DSAQ, DSAG, DSAY, R, S))
              {
                result = 0;
                return result;
              }
            result = 1;
            return result;
          }
        // Reached only when FSignature is empty.
        result = 1;
      }
    }
    finally
    {
      byte[][] __d_R6 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_R6, 0);
      __d_R6[0] = R;
      SBUtils.releaseArray(__d_R6);
      R = __d_R6[0];
      byte[][] __d_S6 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_S6, 0);
      __d_S6[0] = S;
      SBUtils.releaseArray(__d_S6);
      S = __d_S6[0];
      byte[][] __d_Hash2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_Hash2, 0);
      __d_Hash2[0] = Hash;
      SBUtils.releaseArray(__d_Hash2);
      Hash = __d_Hash2[0];
      byte[][] __d_DSAP = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_DSAP, 0);
      __d_DSAP[0] = DSAP;
      SBUtils.releaseArray(__d_DSAP);
      DSAP = __d_DSAP[0];
      byte[][] __d_DSAQ2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_DSAQ2, 0);
      __d_DSAQ2[0] = DSAQ;
      SBUtils.releaseArray(__d_DSAQ2);
      DSAQ = __d_DSAQ2[0];
      byte[][] __d_DSAG2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_DSAG2, 0);
      __d_DSAG2[0] = DSAG;
      SBUtils.releaseArray(__d_DSAG2);
      DSAG = __d_DSAG2[0];
      byte[][] __d_DSAY2 = new byte[1][];
      system.fpc_initialize_array_dynarr(__d_DSAY2, 0);
      __d_DSAY2[0] = DSAY;
      SBUtils.releaseArray(__d_DSAY2);
      DSAY = __d_DSAY2[0];
    }
    return result;
  }

  /**
   * Estimates the signature size from the bit length of Q. Two values of Q's byte length each plus
   * 16 bytes allow for encoding overhead. Only signing requires a secret key.
   */
  public long estimateOutputSize(byte[] InBuffer, long InIndex, long InSize, TSBBuiltInPublicKeyOperation Operation)
      throws EElBuiltInCryptoProviderError
  {
    long result;
    byte[] DSAQBits = new byte[0];
    // operations with ordinals 0, 1 and 4 are not supported
    if (Integer.compareUnsigned(Operation.fpcOrdinal(), 2) < 0 || Operation.fpcOrdinal() == 4)
      throw new EElBuiltInCryptoProviderError("Unsupported operation");
    if (Operation.fpcOrdinal() == 2 && !FKeyMaterial.getIsSecret())
      throw new EElBuiltInCryptoProviderError("Bad key material");
    DSAQBits = FKeyMaterial.getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_DSA_QBITS), null);
    // The Q bit count defaults to 160 when the property is missing. For 160 bits, 160>>>3 = 20
    // bytes, doubled to 40, plus 16 gives 56.
    result = ((SBCryptoProvUtils.getIntegerPropFromBuffer(DSAQBits, 160) >>> 3) << 1) + 16;
    return result;
  }

  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class AType, int Alg)
  {
    boolean result;
    // only algorithms 4 and 5 are supported
    result = Integer.compareUnsigned(Alg - 4, 2) >= 0 ? false : true;
    return result;
  }

  /**
   * Accepts the plain DSA OID and the DSA-with-SHA1 OID by content comparison; every other OID,
   * including an empty one, is rejected.
   */
  protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class AType, byte[] OID)
  {
    boolean result;
    if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_DSA_SHA1)))
      result = true;
    else 
      result = false;
    return result;
  }

  protected static String getName__fpcvirtualclassmethod__(Class AType)
  {
    String result;
    result = "DSA";
    return result;
  }

  protected static String getDescription__fpcvirtualclassmethod__(Class AType)
  {
    String result;
    result = "Implements DSA signing functionality";
    return result;
  }

  /**
   * Only forwards to the base class and adds no behaviour of its own.
   */
  protected void writeToOutput(byte[] Buffer, int Index, int Size)
  {
    super.writeToOutput(Buffer, Index, Size);
  }

  /**
   * Clears FInputIsHash after the base reset, so a reused object hashes its input again until a
   * caller sets the flag once more.
   */
  protected void reset()
  {
    super.reset();
    FInputIsHash = false;
  }

  /**
   * Builds an instance for a given OID and rejects any OID the class-level support check refuses.
   * The error message shows the OID in text form.
   */
  public TElBuiltInDSAPublicKeyCrypto(byte[] OID)
      throws EElBuiltInCryptoProviderError, ClassNotFoundException
  {
    // FOID is stored before the check, so the value is already set when the exception is thrown.
    FOID = OID;
    if (!isAlgorithmSupported(getClass(), OID))
      throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%s)", new Object[] {SBStrUtils.oidToStr(OID)}));
  }

  /**
   * Builds an instance from an algorithm number by looking up its OID. Unsupported numbers and
   * numbers with no known OID both end in an error naming the number.
   */
  public TElBuiltInDSAPublicKeyCrypto(int Alg)
      throws EElBuiltInCryptoProviderError
  {
    FOID = SBUtils.emptyArray();
    if (isAlgorithmSupported(getClass(), Alg))
      {
        // The public-key algorithm table is tried first, and the signature algorithm table serves
        // as a fallback when it gives no OID.
        FOID = SBConstants.getOIDByPKAlgorithm(Alg);
        if ((FOID != null ? FOID.length : 0) == 0)
          {
            FOID = SBConstants.getOIDBySigAlgorithm(Alg);
          }
      }
    // FOID stays empty when the algorithm was rejected or both lookups failed, and that empty
    // result is what triggers the error.
    if (SBUtils.compareContent(FOID, SBUtils.emptyArray()))
    {
      throw new EElBuiltInCryptoProviderError(SBStrUtils.format("Unsupported algorithm (%d)", new Object[] {Alg}));
    }
  }

  /**
   * The default instance is set up for the plain DSA OID and skips the support check.
   */
  public TElBuiltInDSAPublicKeyCrypto()
  {
    super();
    FOID = TByteArrayConst.assign(SBConstants.SB_OID_DSA);
  }

  /**
   * Finds create__fpcvirtualclassmethod__ on AType by name and parameter types, copies that
   * binding into a fresh wrapper and invokes it. A subclass that declares its own static method of
   * that name therefore produces its own instances.
   */
  public static TElBuiltInDSAPublicKeyCrypto create(Class AType)
  {
    CreateNoArgs pv = new CreateNoArgs();
    new CreateNoArgs(AType, "create__fpcvirtualclassmethod__", new Class[] {Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  /**
   * Same reflective dispatch as create(Class), binding the overload that takes an int algorithm
   * number.
   */
  public static TElBuiltInDSAPublicKeyCrypto create(Class AType, int Alg)
  {
    CreateByAlg pv = new CreateByAlg();
    new CreateByAlg(AType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, int.class}).fpcDeepCopy(pv);
    return pv.invoke(Alg);
  }

  /**
   * Same dispatch again; "[B" is the JVM class name of byte[] and selects the OID overload.
   */
  public static TElBuiltInDSAPublicKeyCrypto create(Class AType, byte[] OID)
      throws ClassNotFoundException
  {
    CreateByOid pv = new CreateByOid();
    new CreateByOid(AType, "create__fpcvirtualclassmethod__", new Class[] {Class.class, Class.forName("[B")}).fpcDeepCopy(pv);
    return pv.invoke(OID);
  }

  /**
   * Reflective target for create(Class); the two overloads below serve the Alg and OID forms in
   * the same way.
   */
  public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class AType)
  {
    TElBuiltInDSAPublicKeyCrypto result;
    result = new TElBuiltInDSAPublicKeyCrypto();
    return result;
  }

  public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class AType, int Alg)
      throws EElBuiltInCryptoProviderError
  {
    TElBuiltInDSAPublicKeyCrypto result;
    result = new TElBuiltInDSAPublicKeyCrypto(Alg);
    return result;
  }

  public static TElBuiltInDSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class AType, byte[] OID)
      throws EElBuiltInCryptoProviderError, ClassNotFoundException
  {
    TElBuiltInDSAPublicKeyCrypto result;
    result = new TElBuiltInDSAPublicKeyCrypto(OID);
    return result;
  }

  /**
   * Called by the static initializer below and does no work at present.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  /**
   * The name, description and support queries below pass the class object on to
   * TElBuiltInPublicKeyCrypto.
   */
  protected static String getDescription(Class AType)
  {
    return TElBuiltInPublicKeyCrypto.getDescription(AType);
  }

  protected static String getName(Class AType)
  {
    return TElBuiltInPublicKeyCrypto.getName(AType);
  }

  protected static boolean isAlgorithmSupported(Class AType, int Alg)
  {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(AType, Alg);
  }

  protected static boolean isAlgorithmSupported(Class AType, byte[] OID)
      throws ClassNotFoundException
  {
    return TElBuiltInPublicKeyCrypto.isAlgorithmSupported(AType, OID);
  }

  static
  {
    fpc_init_typed_consts_helper();
  }
}
