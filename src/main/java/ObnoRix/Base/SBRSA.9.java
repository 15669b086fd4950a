package ObnoRix.Base;

public final class SBRSA {

    /**
     * Runs the RSA private-key operation on InBuffer via CRT, using the key parts decoded from
     * Blob. It returns true only after the result has been written to OutBuffer and OutSize has
     * been set to its length.
     */
    public static final boolean performExponentiation(byte[] Blob, int BlobStartIndex, int BlobSize, byte[] InBuffer,
            int InStartIndex, int InSize, byte[] OutBuffer, int OutStartIndex, int[] OutSize,
            TElRSAAntiTimingParams AntiTimingParams) {
        boolean result = false;
        byte[] Buf = new byte[0];
        int MSize = 0;
        int ESize = 0;
        int DSize = 0;
        int PSize = 0;
        int QSize = 0;
        int DPSize = 0;
        int DQSize = 0;
        int IQSize = 0;
        {
            byte[] M = new byte[0];
            byte[] E = new byte[0];
            byte[] D = new byte[0];
            byte[] P = new byte[0];
            byte[] Q = new byte[0];
            byte[] DP = new byte[0];
            byte[] DQ = new byte[0];
            byte[] IQ = new byte[0];

            // Each decode pass gets its own fresh copy of the blob, so both passes read the same
            // bytes and the caller's Blob is not passed in.
            byte[] BlobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
            byte[][] mRef = {M};
            int[] mSizeRef = {MSize};
            byte[][] eRef = {E};
            int[] eSizeRef = {ESize};
            byte[][] dRef = {D};
            int[] dSizeRef = {DSize};
            byte[][] pRef = {P};
            int[] pSizeRef = {PSize};
            byte[][] qRef = {Q};
            int[] qSizeRef = {QSize};
            byte[][] dpRef = {DP};
            int[] dpSizeRef = {DPSize};
            byte[][] dqRef = {DQ};
            int[] dqSizeRef = {DQSize};
            byte[][] iqRef = {IQ};
            int[] iqSizeRef = {IQSize};
            // first pass only determines the component sizes
            decodePrivateKey(BlobCopy, mRef, mSizeRef, eRef, eSizeRef, dRef, dSizeRef, pRef, pSizeRef,
                    qRef, qSizeRef, dpRef, dpSizeRef, dqRef, dqSizeRef, iqRef, iqSizeRef);
            M = mRef[0];
            MSize = mSizeRef[0];
            E = eRef[0];
            ESize = eSizeRef[0];
            D = dRef[0];
            DSize = dSizeRef[0];
            P = pRef[0];
            PSize = pSizeRef[0];
            Q = qRef[0];
            QSize = qSizeRef[0];
            DP = dpRef[0];
            DPSize = dpSizeRef[0];
            DQ = dqRef[0];
            DQSize = dqSizeRef[0];
            IQ = iqRef[0];
            IQSize = iqSizeRef[0];
            // If any of the eight key parts has zero size, the method returns false and OutSize is
            // left unchanged.
            if (MSize > 0 && ESize > 0 && DSize > 0 && PSize > 0 && QSize > 0 && DPSize > 0 && DQSize > 0 && IQSize > 0) {
                {
                    // MSize is the modulus length in bytes and is the most this method ever
                    // writes. If OutSize is smaller, only the required size is reported back.
                    if (OutSize[0] >= MSize) {
                        {

                            mRef[0] = M;
                            // The buffers are grown to the sizes reported by the first pass, so
                            // the second pass can fill them.
                            SBUtils.setLength(mRef, MSize);
                            M = mRef[0];
                            eRef[0] = E;
                            SBUtils.setLength(eRef, ESize);
                            E = eRef[0];
                            dRef[0] = D;
                            SBUtils.setLength(dRef, DSize);
                            D = dRef[0];
                            pRef[0] = P;
                            SBUtils.setLength(pRef, PSize);
                            P = pRef[0];
                            qRef[0] = Q;
                            SBUtils.setLength(qRef, QSize);
                            Q = qRef[0];
                            dpRef[0] = DP;
                            SBUtils.setLength(dpRef, DPSize);
                            DP = dpRef[0];
                            dqRef[0] = DQ;
                            SBUtils.setLength(dqRef, DQSize);
                            DQ = dqRef[0];
                            iqRef[0] = IQ;
                            SBUtils.setLength(iqRef, IQSize);
                            IQ = iqRef[0];
                            int oSize = 0;

                            BlobCopy = SBUtils.cloneArray(Blob, BlobStartIndex, BlobSize);
                            mSizeRef[0] = MSize;
                            eSizeRef[0] = ESize;
                            dSizeRef[0] = DSize;
                            pSizeRef[0] = PSize;
                            qSizeRef[0] = QSize;
                            dpSizeRef[0] = DPSize;
                            dqSizeRef[0] = DQSize;
                            iqSizeRef[0] = IQSize;
                            // Only this second decode's return value is checked. The first pass is
                            // used just for its sizes.
                            boolean decoded = decodePrivateKey(BlobCopy, mRef, mSizeRef, eRef, eSizeRef, dRef, dSizeRef,
                                    pRef, pSizeRef, qRef, qSizeRef, dpRef, dpSizeRef, dqRef, dqSizeRef, iqRef, iqSizeRef);
                            M = mRef[0];
                            MSize = mSizeRef[0];
                            D = dRef[0];
                            DSize = dSizeRef[0];
                            P = pRef[0];
                            PSize = pSizeRef[0];
                            Q = qRef[0];
                            QSize = qSizeRef[0];
                            DP = dpRef[0];
                            DPSize = dpSizeRef[0];
                            DQ = dqRef[0];
                            DQSize = dqSizeRef[0];
                            IQ = iqRef[0];
                            IQSize = iqSizeRef[0];
                            if (!decoded) {
                                result = false;
                            } else {
                                TLInt[] ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LD = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LP = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDP = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LIQ = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM1 = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LM2 = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LEnc = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LDec = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt LTmp = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt VI = ref[0];
                                ref = new TLInt[1];
                                SBMath.lCreate(ref);
                                TLInt VF = ref[0];
                                byte[] ModVal = null;

                                try {
                                    // Only the length of this copy is used, to trim and limit the
                                    // output below.
                                    ModVal = SBUtils.cloneArray(M, 0, MSize);
                                    ref = new TLInt[]{LM};
                                    SBUtils.pointerToLInt(ref, M, MSize);
                                    LM = ref[0];
                                    ref = new TLInt[]{LD};
                                    SBUtils.pointerToLInt(ref, D, DSize);
                                    LD = ref[0];
                                    ref = new TLInt[]{LP};
                                    SBUtils.pointerToLInt(ref, P, PSize);
                                    LP = ref[0];
                                    ref = new TLInt[]{LQ};
                                    SBUtils.pointerToLInt(ref, Q, QSize);
                                    LQ = ref[0];
                                    ref = new TLInt[]{LDP};
                                    SBUtils.pointerToLInt(ref, DP, DPSize);
                                    LDP = ref[0];
                                    ref = new TLInt[]{LDQ};
                                    SBUtils.pointerToLInt(ref, DQ, DQSize);
                                    LDQ = ref[0];
                                    ref = new TLInt[]{LIQ};
                                    SBUtils.pointerToLInt(ref, IQ, IQSize);
                                    LIQ = ref[0];
                                    ref = new TLInt[]{LEnc};
                                    SBUtils.pointerToLInt(ref, InBuffer, InStartIndex, InSize);
                                    LEnc = ref[0];
                                    // Without AntiTimingParams no pair is fetched, and VI and VF
                                    // keep whatever value lCreate gave them.
                                    if (AntiTimingParams != null) {
                                        AntiTimingParams.getNextBlindingPair(VI, VF);
                                    }

                                    // blind the input: Enc = (Enc * VI) mod M
                                    ref = new TLInt[]{LTmp};
                                    // VI and VF are fetched together from one getNextBlindingPair
                                    // call. Blinding with VI here is only undone by the multiply
                                    // with VF before the final reduction, so they must stay a
                                    // matching pair.
                                    SBMath.lMult(LEnc, VI, ref);
                                    LTmp = ref[0];
                                    ref = new TLInt[]{LEnc};
                                    SBMath.lModEx(LTmp, LM, ref);
                                    LEnc = ref[0];

                                    // M1 = Enc ^ DP Mod P
                                    ref = new TLInt[]{LM1};
                                    SBMath.lmModPower(LEnc, LDP, LP, ref, new ObnoRix.Base.TSBMathProgressFunc(), null, false);
                                    LM1 = ref[0];

                                    // M2 = Enc ^ DQ Mod Q
                                    ref = new TLInt[]{LM2};
                                    SBMath.lmModPower(LEnc, LDQ, LQ, ref, new ObnoRix.Base.TSBMathProgressFunc(), null, false);
                                    LM2 = ref[0];

                                    // recombine: Tmp = (M1 - M2) mod P, kept non-negative
                                    if (!SBMath.lGreater(LM1, LM2)) {
                                        ref = new TLInt[]{LDec};
                                        SBMath.lSub(LM2, LM1, ref);
                                        LDec = ref[0];
                                        if (!SBMath.lGreater(LP, LDec)) {
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lModEx(LDec, LP, ref);
                                            LTmp = ref[0];
                                            ref = new TLInt[]{LDec};
                                            SBMath.lSub(LP, LTmp, ref);
                                            LDec = ref[0];
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lCopy(ref, LDec);
                                            LTmp = ref[0];
                                        } else {
                                            // When M1 equals M2, Dec is zero and Tmp becomes P
                                            // rather than 0. The same happens above when Dec is a
                                            // multiple of P. The lModEx by P after the multiply by
                                            // IQ brings both cases back to 0.
                                            ref = new TLInt[]{LTmp};
                                            SBMath.lSub(LP, LDec, ref);
                                            LTmp = ref[0];
                                        }

                                    } else {
                                        // Here M1 is greater than M2, and M1 came from a reduction
                                        // mod P, so M1 - M2 already lies between 1 and P - 1.
                                        ref = new TLInt[]{LTmp};
                                        SBMath.lSub(LM1, LM2, ref);
                                        LTmp = ref[0];
                                    }
                                    // Dec = M2 + ((Tmp * IQ) mod P) * Q, then unblind with VF
                                    ref = new TLInt[]{LDec};
                                    SBMath.lMult(LTmp, LIQ, ref);
                                    LDec = ref[0];
                                    ref = new TLInt[]{LTmp};
                                    SBMath.lModEx(LDec, LP, ref);
                                    LTmp = ref[0];
                                    // LDQ is reused as scratch from here on, so it no longer holds
                                    // the DQ exponent after this step.
                                    ref = new TLInt[]{LDQ};
                                    SBMath.lMult(LTmp, LQ, ref);
                                    LDQ = ref[0];
                                    ref = new TLInt[]{LDec};
                                    SBMath.lAdd(LM2, LDQ, ref);
                                    LDec = ref[0];
                                    ref = new TLInt[]{LTmp};
                                    SBMath.lMult(LDec, VF, ref);
                                    LTmp = ref[0];
                                    ref = new TLInt[]{LDec};
                                    SBMath.lModEx(LTmp, LM, ref);
                                    LDec = ref[0];
                                    // The output buffer is sized at four bytes per unit of
                                    // LDec.Length. For example, a Length of 32 gives 128 bytes.
                                    oSize = LDec.Length << 2;
                                    byte[][] bufRef = new byte[][]{Buf};
                                    SBUtils.setLength(bufRef, oSize);
                                    Buf = bufRef[0];

                                    bufRef = new byte[][]{Buf};
                                    int[] sizeRef = new int[]{oSize};
                                    // lIntToPointer may report a different byte count through
                                    // sizeRef, and oSize takes that value.
                                    SBUtils.lIntToPointer(LDec, bufRef, sizeRef);
                                    Buf = bufRef[0];
                                    oSize = sizeRef[0];
                                } finally {
                                    SBMath.lDestroy(new TLInt[]{LM});
                                    SBMath.lDestroy(new TLInt[]{LD});
                                    SBMath.lDestroy(new TLInt[]{LP});
                                    SBMath.lDestroy(new TLInt[]{LQ});
                                    SBMath.lDestroy(new TLInt[]{LDP});
                                    SBMath.lDestroy(new TLInt[]{LDQ});
                                    SBMath.lDestroy(new TLInt[]{LIQ});
                                    SBMath.lDestroy(new TLInt[]{LM1});
                                    SBMath.lDestroy(new TLInt[]{LM2});
                                    SBMath.lDestroy(new TLInt[]{LEnc});
                                    SBMath.lDestroy(new TLInt[]{LDec});
                                    SBMath.lDestroy(new TLInt[]{LTmp});
                                    SBMath.lDestroy(new TLInt[]{VI});
                                    SBMath.lDestroy(new TLInt[]{VF});
                                }
                                // Cuts Buf down to the byte count reported by lIntToPointer.
                                byte[][] bufRef = new byte[][]{Buf};
                                SBUtils.setLength(bufRef, oSize);
                                Buf = bufRef[0];
                                int PublicModulusSize = (ModVal != null ? ModVal.length : 0);
                                // If the result has more bytes than the modulus, only its last
                                // PublicModulusSize bytes are kept, moved to the front. For
                                // example, with 132 bytes against a 128-byte modulus, bytes 4 to
                                // 131 are kept.
                                if (PublicModulusSize < oSize) {
                                    SBUtils.sbMove(Buf, oSize - PublicModulusSize, Buf, 0, PublicModulusSize);
                                    bufRef = new byte[][]{Buf};
                                    SBUtils.setLength(bufRef, PublicModulusSize);
                                    Buf = bufRef[0];
                                }
                                // OutSize never exceeds the modulus length. A shorter result is
                                // copied as is, with no padding added.
                                OutSize[0] = (int) SBUtils.min((long) (Buf != null ? Buf.length : 0), (long) PublicModulusSize);
                                SBUtils.sbMove(Buf, 0, OutBuffer, OutStartIndex, OutSize[0]);
                                result = true;
                            }
                        }
                    } else {
                        // Reports the needed output size while the result stays false.
                        OutSize[0] = MSize;
                    }
                }
            }
        }
        return result;
    }
}
