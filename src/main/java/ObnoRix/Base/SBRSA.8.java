package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBRSA {

  /**
   * Returns true only when Blob decodes as a private key whose P and Q are prime, whose P * Q
   * equals M, and whose D * E is congruent to 1 modulo (P - 1) * (Q - 1). Any other outcome,
   * including a failed decode, gives false.
   */
  public static final boolean isValidKey(byte[] Blob){
    boolean result;
    byte[] M;
    byte[] E;
    byte[] D;
    byte[] P;
    byte[] Q;
    byte[] E1;
    byte[] E2;
    byte[] U;
    int MSize;
    int ESize;
    int DSize;
    int PSize;
    int QSize;
    int E1Size;
    int E2Size;
    int USize;
    byte[][] tmp_0;
    int[] tmp_1;
    byte[][] tmp_2;
    int[] tmp_3;
    byte[][] tmp_4;
    int[] tmp_5;
    byte[][] tmp_6;
    int[] tmp_7;
    byte[][] tmp_8;
    int[] tmp_9;
    byte[][] tmp_10;
    int[] tmp_11;
    byte[][] tmp_12;
    int[] tmp_13;
    byte[][] tmp_14;
    int[] tmp_15;
    byte[][] tmp_16;
    byte[][] tmp_18;
    byte[][] tmp_20;
    byte[][] tmp_22;
    byte[][] tmp_24;
    byte[][] tmp_26;
    byte[][] tmp_28;
    byte[][] tmp_30;
    byte[][] tmp_32;
    int[] tmp_33;
    byte[][] tmp_34;
    int[] tmp_35;
    byte[][] tmp_36;
    int[] tmp_37;
    byte[][] tmp_38;
    int[] tmp_39;
    byte[][] tmp_40;
    int[] tmp_41;
    byte[][] tmp_42;
    int[] tmp_43;
    byte[][] tmp_44;
    int[] tmp_45;
    byte[][] tmp_46;
    int[] tmp_47;
    TLInt LD;
    TLInt LE;
    TLInt LP;
    TLInt LQ;
    TLInt LM;
    TLInt LTmp;
    TLInt[] tmp_52;
    TLInt[] tmp_53;
    TLInt[] tmp_54;
    TLInt[] tmp_55;
    TLInt[] tmp_56;
    TLInt[] tmp_57;
    TLInt[] tmp_58;
    TLInt[] tmp_59;
    TLInt[] tmp_60;
    TLInt[] tmp_61;
    TLInt[] tmp_62;
    TLInt[] tmp_63;
    TLInt[] tmp_64;
    TLInt[] tmp_65;
    TLInt[] tmp_66;
    TLInt[] tmp_67;
    result = false;
    M = new byte[0];
    E = new byte[0];
    D = new byte[0];
    P = new byte[0];
    Q = new byte[0];
    E1 = new byte[0];
    E2 = new byte[0];
    U = new byte[0];
    MSize = 0;
    ESize = 0;
    DSize = 0;
    PSize = 0;
    QSize = 0;
    E1Size = 0;
    E2Size = 0;
    USize = 0;
    tmp_0 = new byte[1][];
    tmp_1 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_0, 0);
    tmp_0[0] = M;
    tmp_1[0] = MSize;
    tmp_2 = new byte[1][];
    tmp_3 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_2, 0);
    tmp_2[0] = E;
    tmp_3[0] = ESize;
    tmp_4 = new byte[1][];
    tmp_5 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_4, 0);
    tmp_4[0] = D;
    tmp_5[0] = DSize;
    tmp_6 = new byte[1][];
    tmp_7 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_6, 0);
    tmp_6[0] = P;
    tmp_7[0] = PSize;
    tmp_8 = new byte[1][];
    tmp_9 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_8, 0);
    tmp_8[0] = Q;
    tmp_9[0] = QSize;
    tmp_10 = new byte[1][];
    tmp_11 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_10, 0);
    tmp_10[0] = E1;
    tmp_11[0] = E1Size;
    tmp_12 = new byte[1][];
    tmp_13 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_12, 0);
    tmp_12[0] = E2;
    tmp_13[0] = E2Size;
    tmp_14 = new byte[1][];
    tmp_15 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_14, 0);
    tmp_14[0] = U;
    tmp_15[0] = USize;
    // the first decode yields the component sizes used to size the buffers
    decodePrivateKey(Blob, tmp_0, tmp_1, tmp_2, tmp_3, tmp_4, tmp_5, tmp_6, tmp_7, tmp_8, tmp_9, tmp_10, tmp_11, tmp_12, tmp_13, tmp_14, tmp_15);
    M = tmp_0[0];
    MSize = tmp_1[0];
    E = tmp_2[0];
    ESize = tmp_3[0];
    D = tmp_4[0];
    DSize = tmp_5[0];
    P = tmp_6[0];
    PSize = tmp_7[0];
    Q = tmp_8[0];
    QSize = tmp_9[0];
    E1 = tmp_10[0];
    E1Size = tmp_11[0];
    E2 = tmp_12[0];
    E2Size = tmp_13[0];
    U = tmp_14[0];
    USize = tmp_15[0];
    // Only M, E, D, P and Q must be non-empty. E1, E2 and U may be empty because the checks below
    // never read them. The first decode's return value is not consulted; only the sizes it reports
    // matter.
    if (!((((MSize > 0) && (ESize > 0)) && (DSize > 0)) && (PSize > 0) && (QSize > 0))) {
      result = false;
      return result;
    }
    tmp_16 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_16, 0);
    tmp_16[0] = M;
    // Each buffer is sized to the length the first decode reported, so the second decode can fill
    // it.
    ObnoRix.Base.SBUtils.setLength(tmp_16, MSize);
    M = tmp_16[0];
    tmp_18 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_18, 0);
    tmp_18[0] = E;
    ObnoRix.Base.SBUtils.setLength(tmp_18, ESize);
    E = tmp_18[0];
    tmp_20 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_20, 0);
    tmp_20[0] = D;
    ObnoRix.Base.SBUtils.setLength(tmp_20, DSize);
    D = tmp_20[0];
    tmp_22 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_22, 0);
    tmp_22[0] = P;
    ObnoRix.Base.SBUtils.setLength(tmp_22, PSize);
    P = tmp_22[0];
    tmp_24 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_24, 0);
    tmp_24[0] = Q;
    ObnoRix.Base.SBUtils.setLength(tmp_24, QSize);
    Q = tmp_24[0];
    tmp_26 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_26, 0);
    tmp_26[0] = E1;
    ObnoRix.Base.SBUtils.setLength(tmp_26, E1Size);
    E1 = tmp_26[0];
    tmp_28 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_28, 0);
    tmp_28[0] = E2;
    ObnoRix.Base.SBUtils.setLength(tmp_28, E2Size);
    E2 = tmp_28[0];
    tmp_30 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_30, 0);
    tmp_30[0] = U;
    ObnoRix.Base.SBUtils.setLength(tmp_30, USize);
    U = tmp_30[0];
    tmp_32 = new byte[1][];
    tmp_33 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_32, 0);
    tmp_32[0] = M;
    tmp_33[0] = MSize;
    tmp_34 = new byte[1][];
    tmp_35 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_34, 0);
    tmp_34[0] = E;
    tmp_35[0] = ESize;
    tmp_36 = new byte[1][];
    tmp_37 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_36, 0);
    tmp_36[0] = D;
    tmp_37[0] = DSize;
    tmp_38 = new byte[1][];
    tmp_39 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_38, 0);
    tmp_38[0] = P;
    tmp_39[0] = PSize;
    tmp_40 = new byte[1][];
    tmp_41 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_40, 0);
    tmp_40[0] = Q;
    tmp_41[0] = QSize;
    tmp_42 = new byte[1][];
    tmp_43 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_42, 0);
    tmp_42[0] = E1;
    tmp_43[0] = E1Size;
    tmp_44 = new byte[1][];
    tmp_45 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_44, 0);
    tmp_44[0] = E2;
    tmp_45[0] = E2Size;
    tmp_46 = new byte[1][];
    tmp_47 = new int[1];
    system.fpc_initialize_array_dynarr(tmp_46, 0);
    tmp_46[0] = U;
    tmp_47[0] = USize;
    // If the second decode fails, the method falls through and returns false.
    if (decodePrivateKey(Blob, tmp_32, tmp_33, tmp_34, tmp_35, tmp_36, tmp_37, tmp_38, tmp_39, tmp_40, tmp_41, tmp_42, tmp_43, tmp_44, tmp_45, tmp_46, tmp_47)) {
      M = tmp_32[0];
      MSize = tmp_33[0];
      E = tmp_34[0];
      ESize = tmp_35[0];
      D = tmp_36[0];
      DSize = tmp_37[0];
      P = tmp_38[0];
      PSize = tmp_39[0];
      Q = tmp_40[0];
      QSize = tmp_41[0];
      E1 = tmp_42[0];
      E1Size = tmp_43[0];
      E2 = tmp_44[0];
      E2Size = tmp_45[0];
      U = tmp_46[0];
      USize = tmp_47[0];
      tmp_52 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_52);
      LD = tmp_52[0];
      tmp_53 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_53);
      LE = tmp_53[0];
      tmp_54 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_54);
      LP = tmp_54[0];
      tmp_55 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_55);
      LQ = tmp_55[0];
      tmp_56 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_56);
      LM = tmp_56[0];
      tmp_57 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_57);
      LTmp = tmp_57[0];
      try {
        do {
          tmp_58 = new TLInt[] {LP};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_58, P);
          LP = tmp_58[0];
          tmp_59 = new TLInt[] {LQ};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_59, Q);
          LQ = tmp_59[0];
          // Both factors must pass lIsPrime before the modulus is compared with their product.
          if (ObnoRix.Base.SBMath.lIsPrime(LP, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false)) {
            if (ObnoRix.Base.SBMath.lIsPrime(LQ, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false)) {
              tmp_60 = new TLInt[] {LM};
              ObnoRix.Base.SBUtils.pointerToLInt(tmp_60, M);
              LM = tmp_60[0];
              tmp_61 = new TLInt[] {LTmp};
              ObnoRix.Base.SBMath.lMult(LP, LQ, tmp_61);
              LTmp = tmp_61[0];
              // The decoded modulus must equal P * Q exactly.
              if (ObnoRix.Base.SBMath.lEqual(LTmp, LM)) {
                tmp_62 = new TLInt[] {LD};
                ObnoRix.Base.SBUtils.pointerToLInt(tmp_62, D);
                LD = tmp_62[0];
                tmp_63 = new TLInt[] {LE};
                ObnoRix.Base.SBUtils.pointerToLInt(tmp_63, E);
                LE = tmp_63[0];
                // valid when D * E mod ((P - 1) * (Q - 1)) equals 1
                tmp_64 = new TLInt[] {LP};
                ObnoRix.Base.SBMath.lDec(tmp_64);
                LP = tmp_64[0];
                tmp_65 = new TLInt[] {LQ};
                ObnoRix.Base.SBMath.lDec(tmp_65);
                LQ = tmp_65[0];
                tmp_66 = new TLInt[] {LTmp};
                ObnoRix.Base.SBMath.lMult(LP, LQ, tmp_66);
                LTmp = tmp_66[0];
                tmp_67 = new TLInt[] {LM};
                ObnoRix.Base.SBMath.lMult(LD, LE, tmp_67);
                LM = tmp_67[0];
                // LP is reused here. It held P - 1 and now receives (D * E) mod ((P - 1) * (Q -
                // 1)); by this point LM holds D * E, not the modulus.
                tmp_64 = new TLInt[] {LP};
                ObnoRix.Base.SBMath.lMod(LM, LTmp, tmp_64);
                LP = tmp_64[0];
                // Subtracting one and testing for zero checks that the remainder is exactly 1.
                // Example: P = 5, Q = 11, E = 3, D = 27 gives 81 mod 40 = 1, so LP becomes 0 and
                // the key is accepted.
                tmp_65 = new TLInt[] {LP};
                ObnoRix.Base.SBMath.lDec(tmp_65);
                LP = tmp_65[0];
                result = ObnoRix.Base.SBMath.lNull(LP);
                break;
              }
            }
          }
          // Reached when either factor fails lIsPrime or P * Q differs from M. The do/while(true)
          // body runs once, and break serves as the early exit from the nested checks.
          result = false;
          break;
        } while (true);
      } finally {
        tmp_52 = new TLInt[] {LD};
        // The finally block destroys every big integer, even when a check throws.
        ObnoRix.Base.SBMath.lDestroy(tmp_52);
        LD = tmp_52[0];
        tmp_53 = new TLInt[] {LE};
        ObnoRix.Base.SBMath.lDestroy(tmp_53);
        LE = tmp_53[0];
        tmp_54 = new TLInt[] {LP};
        ObnoRix.Base.SBMath.lDestroy(tmp_54);
        LP = tmp_54[0];
        tmp_55 = new TLInt[] {LQ};
        ObnoRix.Base.SBMath.lDestroy(tmp_55);
        LQ = tmp_55[0];
        tmp_56 = new TLInt[] {LM};
        ObnoRix.Base.SBMath.lDestroy(tmp_56);
        LM = tmp_56[0];
        tmp_57 = new TLInt[] {LTmp};
        ObnoRix.Base.SBMath.lDestroy(tmp_57);
        LTmp = tmp_57[0];
      }
      return result;
    }
    result = false;
    return result;
  }

  /**
   * Expands Count bytes of InBuffer, starting at StartIndex, into exactly Needed bytes. It hashes
   * the seed with an increasing counter and concatenates the digests. It returns an empty array
   * when the hash algorithm has no known digest size or when Needed is 0.
   */
  static final byte[] mgf1(byte[] InBuffer, int StartIndex, int Count, int Needed, int HashAlg){
    byte[] result;
    byte[] HashInput;
    byte[] Hash;
    int OldLen;
    int HLen;
    int I_0;
    TElHashFunction HashFunction;
    byte[][] tmp_0;
    byte[][] tmp_1;
    byte[][] tmp_2;
    int tmp_3;
    byte[][] tmp_4;
    byte[][] tmp_6;
    byte[][] tmp_7;
    byte[][] tmp_9;
    HashInput = new byte[0];
    Hash = new byte[0];
    result = new byte[0];
    tmp_0 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_0, 0);
    tmp_0[0] = result;
    ObnoRix.Base.SBUtils.setLength(tmp_0, 0);
    result = tmp_0[0];
    tmp_1 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_1, 0);
    tmp_1[0] = Hash;
    ObnoRix.Base.SBUtils.setLength(tmp_1, 0);
    Hash = tmp_1[0];
    tmp_3 = TElHashFunction.getDigestSizeBits(TElHashFunction.class, HashAlg, null);
    HLen = tmp_3;
    // A digest size of -1 means the algorithm could not be sized, and the empty result reports
    // that.
    if (tmp_3 == (-1)) {
      return result;
    }
    if (Needed == 0) {
      return result;
    }
    // Converts the digest size from bits to bytes; for example, 256 bits gives HLen 32.
    HLen = HLen>>>3;
    // hash input is the seed followed by a 4-byte counter
    tmp_4 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_4, 0);
    tmp_4[0] = HashInput;
    // The buffer holds Count + 4 bytes. The seed is copied in once, and only the last four bytes
    // are rewritten on each pass.
    ObnoRix.Base.SBUtils.setLength(tmp_4, Count + 4);
    HashInput = tmp_4[0];
    ObnoRix.Base.SBUtils.sbMove(InBuffer, StartIndex, HashInput, 0, Count);
    I_0 = 0;
    HashFunction = new TElHashFunction(HashAlg, ((TElCustomCryptoProvider) (null)));
    // Each pass appends one whole digest, so the result can grow past Needed.
    while ((result!=null?result.length:0) < Needed) {
      tmp_6 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_6, 0);
      tmp_6[0] = HashInput;
      // The counter starts at 0 and is written at offset Count, just after the seed.
      ObnoRix.Base.SBUtils.getBytes32(I_0, tmp_6, Count);
      HashInput = tmp_6[0];
      HashFunction.reset();
      HashFunction.update(HashInput, 0, Count + 4);
      Hash = HashFunction.finish();
      if (result!=null) {
        OldLen = result.length;
      } else {
        OldLen = 0;
      }
      tmp_7 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_7, 0);
      tmp_7[0] = result;
      ObnoRix.Base.SBUtils.setLength(tmp_7, OldLen + HLen);
      result = tmp_7[0];
      ObnoRix.Base.SBUtils.sbMove(Hash, 0, result, OldLen, HLen);
      I_0 = I_0 + 1;
      tmp_9 = new byte[1][];
      system.fpc_initialize_array_dynarr(tmp_9, 0);
      tmp_9[0] = Hash;
      ObnoRix.Base.SBUtils.releaseArray(tmp_9);
      Hash = tmp_9[0];
    }
    Object[] tmp_10 = new Object[1];
    tmp_10[0] = HashFunction;
    ObnoRix.Base.SBUtils.freeAndNil(tmp_10);
    HashFunction = (TElHashFunction) tmp_10[0];
    tmp_2 = new byte[1][];
    system.fpc_initialize_array_dynarr(tmp_2, 0);
    tmp_2[0] = result;
    // Truncates to Needed. Example: Needed 40 with HLen 32 takes two passes, producing 64 bytes
    // that are cut to 40.
    ObnoRix.Base.SBUtils.setLength(tmp_2, Needed);
    result = tmp_2[0];
    return result;
  }

  /**
   * Computes Input ^ Exponent mod Modulus, reading all three as big integers from their byte
   * ranges, and writes the result into OutBuffer at OutStartIndex. OutSize[0] carries the buffer
   * capacity in and the written length out.
   */
  public static final boolean performExponentiation(byte[] Modulus, int ModulusStartIndex, int ModulusSize, byte[] Exponent, int ExponentStartIndex, int ExponentSize, byte[] InBuffer, int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize, TElRSAAntiTimingParams AntiTimingParams){
    boolean result;
    TLInt X;
    TLInt E;
    TLInt N;
    TLInt R;
    TLInt VI;
    TLInt VF;
    TLInt Tmp;
    TLInt[] tmp_0;
    TLInt[] tmp_1;
    TLInt[] tmp_2;
    TLInt[] tmp_3;
    TLInt[] tmp_4;
    TLInt[] tmp_5;
    TLInt[] tmp_6;
    TLInt[] tmp_7;
    TLInt[] tmp_8;
    TLInt[] tmp_9;
    TLInt[] tmp_10;
    TLInt[] tmp_11;
    TLInt[] tmp_12;
    TLInt[] tmp_13;
    TLInt[] tmp_14;
    byte[][] tmp_22;
    int[] tmp_23;
    // The output space must be at least ModulusSize bytes. Otherwise the required size is reported
    // in OutSize[0] and false is returned, so a caller can size the buffer.
    if (OutSize[0] >= ModulusSize) {
      tmp_0 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_0);
      X = tmp_0[0];
      tmp_1 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_1);
      E = tmp_1[0];
      tmp_2 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_2);
      N = tmp_2[0];
      tmp_3 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_3);
      R = tmp_3[0];
      tmp_4 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_4);
      VI = tmp_4[0];
      tmp_5 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_5);
      VF = tmp_5[0];
      tmp_6 = new TLInt[1];
      ObnoRix.Base.SBMath.lCreate(tmp_6);
      Tmp = tmp_6[0];
      try {
        // The body runs exactly once; break ends it after the result is written.
        do {
          tmp_7 = new TLInt[] {X};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_7, InBuffer, InStartIndex, InSize);
          X = tmp_7[0];
          tmp_8 = new TLInt[] {E};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_8, Exponent, ExponentStartIndex, ExponentSize);
          E = tmp_8[0];
          tmp_9 = new TLInt[] {N};
          ObnoRix.Base.SBUtils.pointerToLInt(tmp_9, Modulus, ModulusStartIndex, ModulusSize);
          N = tmp_9[0];
          // blinding: the input is multiplied by VI and the result by VF
          if (AntiTimingParams != null) {
            AntiTimingParams.getNextBlindingPair(VI, VF);
          }
          tmp_10 = new TLInt[] {Tmp};
          ObnoRix.Base.SBMath.lMult(X, VI, tmp_10);
          Tmp = tmp_10[0];
          tmp_11 = new TLInt[] {X};
          // Reducing mod N after the multiply keeps the base below the modulus before
          // exponentiation.
          ObnoRix.Base.SBMath.lModEx(Tmp, N, tmp_11);
          X = tmp_11[0];
          tmp_12 = new TLInt[] {R};
          ObnoRix.Base.SBMath.lmModPower(X, E, N, tmp_12, (TSBMathProgressFunc) new TSBMathProgressFunc(), null, false);
          R = tmp_12[0];
          tmp_13 = new TLInt[] {Tmp};
          // VF is applied after exponentiation and the product is reduced mod N again, so the
          // output stays below the modulus.
          ObnoRix.Base.SBMath.lMult(R, VF, tmp_13);
          Tmp = tmp_13[0];
          tmp_14 = new TLInt[] {R};
          ObnoRix.Base.SBMath.lModEx(Tmp, N, tmp_14);
          R = tmp_14[0];
          tmp_22 = new byte[1][];
          tmp_23 = new int[1];
          system.fpc_initialize_array_dynarr(tmp_22, 0);
          tmp_22[0] = OutBuffer;
          tmp_23[0] = OutSize[0];
          // lIntToPointer updates the written length, which is then copied back into OutSize[0].
          ObnoRix.Base.SBUtils.lIntToPointer(R, tmp_22, OutStartIndex, tmp_23);
          OutBuffer = tmp_22[0];
          OutSize[0] = tmp_23[0];
          result = true;
          break;
        } while (true);
      } finally {
        // All big integers are destroyed here, whether or not the computation throws.
        tmp_0 = new TLInt[] {X};
        ObnoRix.Base.SBMath.lDestroy(tmp_0);
        X = tmp_0[0];
        tmp_1 = new TLInt[] {E};
        ObnoRix.Base.SBMath.lDestroy(tmp_1);
        E = tmp_1[0];
        tmp_2 = new TLInt[] {N};
        ObnoRix.Base.SBMath.lDestroy(tmp_2);
        N = tmp_2[0];
        tmp_3 = new TLInt[] {R};
        ObnoRix.Base.SBMath.lDestroy(tmp_3);
        R = tmp_3[0];
        tmp_4 = new TLInt[] {VI};
        ObnoRix.Base.SBMath.lDestroy(tmp_4);
        VI = tmp_4[0];
        tmp_5 = new TLInt[] {VF};
        ObnoRix.Base.SBMath.lDestroy(tmp_5);
        VF = tmp_5[0];
        tmp_6 = new TLInt[] {Tmp};
        ObnoRix.Base.SBMath.lDestroy(tmp_6);
        Tmp = tmp_6[0];
      }
    } else {
      OutSize[0] = ModulusSize;
      result = false;
    }
    return result;
  }

}
