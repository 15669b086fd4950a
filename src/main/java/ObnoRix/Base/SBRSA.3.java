package ObnoRix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * Static RSA key generation that writes raw big-endian numbers and a DER private key blob into
 * caller-supplied single-element holder arrays.
 */
public final class SBRSA
{
    /**
     * One zero byte used as the content of the first INTEGER in the key sequence, the version
     * field of a PKCS#1 RSAPrivateKey.
     */
    static byte[] generate$$19$ZeroTagContent = new byte[1];

    /**
     * Each array parameter is an in/out holder whose element [0] is read and replaced. The size
     * holders carry the capacity in and the written length out. Returns false if capacities are
     * too small or prime generation fails.
     */
    @SuppressWarnings("null")
    public static final boolean generate(int bits, byte[][] publicModulus, int[] publicModulusSize, byte[][] publicExponent, int[] publicExponentSize, byte[][] privateExponent, int[] privateExponentSize, byte[][] privateKeyBlob, int[] privateKeyBlobSize, TSBMathProgressFunc func, TObject data)
    {
        try
        {
            TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
            // The callback is copied before any work, so a null func fails here and is rethrown by
            // the outer catch.
            func.fpcDeepCopy(ProgressFunc);
            boolean result = false;
            TElASN1ConstrainedTag Tag = null;
            TElASN1SimpleTag STag = null;
            byte[] TmpBuf = null;
            TLInt P = null;
            TLInt Q = null;
            TLInt N = null;
            TLInt Phi = null;
            TLInt PDec = null;
            TLInt QDec = null;
            TLInt Tmp1 = null;
            TLInt Tmp2 = null;
            TLInt Tmp3 = null;
            int Sz;
            int estimatedBlobSize = 0;
            TmpBuf = new byte[0];
            Sz = bits >>> 3;
            // Worst-case DER size, with Sz as the modulus length in bytes. For 1024 bits, Sz =
            // 128, giving 64 + 1 + 512 + 5 + 64 = 646.
            estimatedBlobSize = (Sz >>> 1) + 1 + (Sz << 2) + 5 + 64;
            // Capacity check before any number is created, so a short buffer costs no prime
            // generation.
            if ((Sz > publicModulusSize[0]) || (Sz > privateExponentSize[0]) || (publicExponentSize[0] < 4) || (privateKeyBlobSize[0] < estimatedBlobSize))
            {
                // All four sizes are written back even if only one was short, so the caller can
                // reallocate and call again.
                publicModulusSize[0] = Sz;
                privateExponentSize[0] = Sz;
                publicExponentSize[0] = Sz;
                privateKeyBlobSize[0] = estimatedBlobSize;
                result = false;
                return result;
            }
            TLInt[] tlis = new TLInt[1];
            SBMath.lCreate(tlis);
            P = tlis[0];
            TLInt[] tlis1 = new TLInt[1];
            SBMath.lCreate(tlis1);
            Q = tlis1[0];
            TLInt[] tlis2 = new TLInt[1];
            SBMath.lCreate(tlis2);
            N = tlis2[0];
            TLInt[] tlis3 = new TLInt[1];
            SBMath.lCreate(tlis3);
            Phi = tlis3[0];
            TLInt[] tlis4 = new TLInt[1];
            SBMath.lCreate(tlis4);
            PDec = tlis4[0];
            TLInt[] tlis5 = new TLInt[1];
            SBMath.lCreate(tlis5);
            QDec = tlis5[0];
            TLInt[] tlis6 = new TLInt[1];
            SBMath.lCreate(tlis6);
            Tmp1 = tlis6[0];
            TLInt[] tlis7 = new TLInt[1];
            SBMath.lCreate(tlis7);
            Tmp2 = tlis7[0];
            TLInt[] tlis8 = new TLInt[1];
            SBMath.lCreate(tlis8);
            Tmp3 = tlis8[0];
            try
            {
                try
                {
                    // Each prime gets bits >>> 6 units. With four bytes per unit, as the Length <<
                    // 2 sizing below assumes, that is half the modulus: 1024 bits gives 16 units,
                    // or 512 bits per prime.
                    SBMath.lGenPrime(P, bits >>> 6, true, ProgressFunc, data, true);
                    SBMath.lGenPrime(Q, bits >>> 6, true, ProgressFunc, data, true);
                }
                catch (Throwable e)
                {
                    // a failed prime generation only frees the numbers and yields false
                    return result;
                }
                TLInt[] nHolder = new TLInt[]{N};
                // N = P * Q, the public modulus.
                SBMath.lMult(P, Q, nHolder);
                N = nHolder[0];
                TLInt[] pDecHolder = new TLInt[]{PDec};
                SBMath.lSub(P, Phi, pDecHolder);
                PDec = pDecHolder[0];
                TLInt[] qDecHolder = new TLInt[]{QDec};
                SBMath.lSub(Q, Phi, qDecHolder);
                QDec = qDecHolder[0];
                TLInt[] phiHolder = new TLInt[]{Phi};
                // Phi is the product of PDec and QDec and is used only as the modulus for the
                // inverse below.
                SBMath.lMult(PDec, QDec, phiHolder);
                Phi = phiHolder[0];
                TLInt[] tmp3Holder = new TLInt[]{Tmp3};
                // Public exponent 0x10001, which is 65537.
                SBMath.lInit(tmp3Holder, "00010001");
                Tmp3 = tmp3Holder[0];
                TLInt[] tmp1Holder = new TLInt[]{Tmp1};
                TLInt[] tmp2Holder = new TLInt[]{Tmp2};
                // Tmp2 receives the value that is written out as the private exponent. Its
                // residues modulo PDec and QDec form the CRT fields further down.
                SBMath.lgcd(Tmp3, Phi, tmp1Holder, tmp2Holder);
                Tmp1 = tmp1Holder[0];
                Tmp2 = tmp2Holder[0];
                byte[][] modulusRef = new byte[1][];
                system.fpc_initialize_array_dynarr(modulusRef, 0);
                modulusRef[0] = publicModulus[0];
                int[] modulusSizeRef = new int[]{publicModulusSize[0]};
                // Writes N into the caller's modulus buffer. The written length replaces the
                // capacity in publicModulusSize[0].
                SBUtils.lIntToPointer(N, modulusRef, modulusSizeRef);
                publicModulus[0] = modulusRef[0];
                publicModulusSize[0] = modulusSizeRef[0];
                byte[][] exponentRef = new byte[1][];
                system.fpc_initialize_array_dynarr(exponentRef, 0);
                exponentRef[0] = publicExponent[0];
                int[] exponentSizeRef = new int[]{publicExponentSize[0]};
                SBUtils.lIntToPointer(Tmp3, exponentRef, exponentSizeRef);
                publicExponent[0] = exponentRef[0];
                publicExponentSize[0] = exponentSizeRef[0];
                byte[][] privExpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(privExpRef, 0);
                privExpRef[0] = privateExponent[0];
                int[] privExpSizeRef = new int[]{privateExponentSize[0]};
                SBUtils.lIntToPointer(Tmp2, privExpRef, privExpSizeRef);
                privateExponent[0] = privExpRef[0];
                privateExponentSize[0] = privExpSizeRef[0];
                // Builds a SEQUENCE (tag 48) of INTEGERs (tag 2) in RSAPrivateKey order: version,
                // n, e, d, p, q, d mod (p-1), d mod (q-1), coefficient. Changing the order of the
                // addField calls changes the meaning of the blob.
                Tag = TElASN1ConstrainedTag.createInstance();
                try
                {
                    Tag.setTagId((byte)48);
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    STag.setContent(generate$$19$ZeroTagContent);
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // DER INTEGERs are two's complement, so a first byte of 128 or more would read
                    // as negative. Such a value gets a leading zero byte. This reads byte [0], so
                    // the written modulus must be non-empty.
                    if ((publicModulus[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicModulus[0] != null ? publicModulus[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(publicModulus[0], 0, TmpBuf, 0, (publicModulus[0] != null ? publicModulus[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicModulus[0] != null ? publicModulus[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(publicModulus[0], 0, TmpBuf, 1, (publicModulus[0] != null ? publicModulus[0].length : 0));
                    }
                    // The tag gets its own copy because TmpBuf is resized and overwritten for
                    // every following field.
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // Same sign rule as for the modulus, applied to the public exponent.
                    if ((publicExponent[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicExponent[0] != null ? publicExponent[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(publicExponent[0], 0, TmpBuf, 0, (publicExponent[0] != null ? publicExponent[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (publicExponent[0] != null ? publicExponent[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(publicExponent[0], 0, TmpBuf, 1, (publicExponent[0] != null ? publicExponent[0].length : 0));
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // Same sign rule, applied to the private exponent.
                    if ((privateExponent[0][0] & 255 & 0xFF) < 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (privateExponent[0] != null ? privateExponent[0].length : 0));
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(privateExponent[0], 0, TmpBuf, 0, (privateExponent[0] != null ? privateExponent[0].length : 0));
                    }
                    else
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (privateExponent[0] != null ? privateExponent[0].length : 0) + 1);
                        TmpBuf = bufRef[0];
                        TmpBuf[0] = 0;
                        SBUtils.sbMove(privateExponent[0], 0, TmpBuf, 1, (privateExponent[0] != null ? privateExponent[0].length : 0));
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    // Buffer sized at four bytes per unit of P. After the call, Sz holds the
                    // length actually written.
                    Sz = P.Length << 2;
                    byte[][] pBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pBufRef, 0);
                    pBufRef[0] = TmpBuf;
                    SBUtils.setLength(pBufRef, Sz);
                    TmpBuf = pBufRef[0];
                    byte[][] pRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(pRef, 0);
                    pRef[0] = TmpBuf;
                    int[] pSizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(P, pRef, pSizeRef);
                    TmpBuf = pRef[0];
                    Sz = pSizeRef[0];
                    // Pads in place. The buffer first grows by one byte, then the bytes shift up
                    // by one, then byte 0 is cleared. Clearing before the shift would overwrite
                    // the top byte.
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Q.Length << 2;
                    byte[][] qBufRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(qBufRef, 0);
                    qBufRef[0] = TmpBuf;
                    SBUtils.setLength(qBufRef, Sz);
                    TmpBuf = qBufRef[0];
                    byte[][] qRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(qRef, 0);
                    qRef[0] = TmpBuf;
                    int[] qSizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(Q, qRef, qSizeRef);
                    TmpBuf = qRef[0];
                    Sz = qSizeRef[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    // Tmp3 is reused here. It no longer holds the public exponent, which was
                    // already written out.
                    TLInt[] tmp3Mod = new TLInt[]{Tmp3};
                    // The first CRT exponent: the private exponent reduced modulo PDec.
                    SBMath.lMod(Tmp2, PDec, tmp3Mod);
                    Tmp3 = tmp3Mod[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefA = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefA, 0);
                    tmp3RefA[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefA, Sz);
                    TmpBuf = tmp3RefA[0];
                    byte[][] tmp3RefB = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefB, 0);
                    tmp3RefB[0] = TmpBuf;
                    int[] tmp3SizeRef = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefB, tmp3SizeRef);
                    TmpBuf = tmp3RefB[0];
                    Sz = tmp3SizeRef[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    TLInt[] tmp3ModQ = new TLInt[]{Tmp3};
                    // The second CRT exponent: the private exponent reduced modulo QDec.
                    SBMath.lMod(Tmp2, QDec, tmp3ModQ);
                    Tmp3 = tmp3ModQ[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefC = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefC, 0);
                    tmp3RefC[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefC, Sz);
                    TmpBuf = tmp3RefC[0];
                    byte[][] tmp3RefD = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefD, 0);
                    tmp3RefD[0] = TmpBuf;
                    int[] tmp3SizeRefB = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefD, tmp3SizeRefB);
                    TmpBuf = tmp3RefD[0];
                    Sz = tmp3SizeRefB[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    TLInt[] gcdTmp1Holder = new TLInt[]{Tmp1};
                    TLInt[] gcdTmp3Holder = new TLInt[]{Tmp3};
                    // Tmp3 receives the value stored as the last field, the coefficient. Tmp1 is
                    // overwritten and not used after this.
                    SBMath.lgcd(Q, P, gcdTmp1Holder, gcdTmp3Holder);
                    Tmp1 = gcdTmp1Holder[0];
                    Tmp3 = gcdTmp3Holder[0];
                    STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
                    STag.setTagId((byte)2);
                    Sz = Tmp3.Length << 2;
                    byte[][] tmp3RefE = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefE, 0);
                    tmp3RefE[0] = TmpBuf;
                    SBUtils.setLength(tmp3RefE, Sz);
                    TmpBuf = tmp3RefE[0];
                    byte[][] tmp3RefF = new byte[1][];
                    system.fpc_initialize_array_dynarr(tmp3RefF, 0);
                    tmp3RefF[0] = TmpBuf;
                    int[] tmp3SizeRefC = new int[]{Sz};
                    SBUtils.lIntToPointer(Tmp3, tmp3RefF, tmp3SizeRefC);
                    TmpBuf = tmp3RefF[0];
                    Sz = tmp3SizeRefC[0];
                    if ((TmpBuf[0] & 255 & 0xFF) >= 128)
                    {
                        byte[][] bufRef = new byte[1][];
                        system.fpc_initialize_array_dynarr(bufRef, 0);
                        bufRef[0] = TmpBuf;
                        SBUtils.setLength(bufRef, (TmpBuf != null ? TmpBuf.length : 0) + 1);
                        TmpBuf = bufRef[0];
                        SBUtils.sbMove(TmpBuf, 0, TmpBuf, 1, (TmpBuf != null ? TmpBuf.length : 0) - 1);
                        TmpBuf[0] = 0;
                    }
                    STag.setContent(SBUtils.cloneArray(TmpBuf));
                    byte[][] privKeyBlobRef = new byte[1][];
                    system.fpc_initialize_array_dynarr(privKeyBlobRef, 0);
                    privKeyBlobRef[0] = privateKeyBlob[0];
                    int[] privKeyBlobSizeRef = new int[]{privateKeyBlobSize[0]};
                    // The result of the method is whatever saveToBuffer reports. The blob size
                    // holder then carries the length actually written.
                    result = Tag.saveToBuffer(privKeyBlobRef, privKeyBlobSizeRef);
                    privateKeyBlob[0] = privKeyBlobRef[0];
                    privateKeyBlobSize[0] = privKeyBlobSizeRef[0];
                }
                finally
                {
                    // Releases the tag tree on every path, including when an encoding step throws.
                    Object[] tagHolder = new Object[]{Tag};
                    SBUtils.freeAndNil(tagHolder);
                    Tag = (TElASN1ConstrainedTag)tagHolder[0];
                }
            }
            finally
            {
                // Runs also on the early return after a failed prime generation, so all nine
                // numbers are always destroyed once created.
                TLInt[] pFree = new TLInt[]{P};
                SBMath.lDestroy(pFree);
                P = pFree[0];
                TLInt[] qFree = new TLInt[]{Q};
                SBMath.lDestroy(qFree);
                Q = qFree[0];
                TLInt[] nFree = new TLInt[]{N};
                SBMath.lDestroy(nFree);
                N = nFree[0];
                TLInt[] phiFree = new TLInt[]{Phi};
                SBMath.lDestroy(phiFree);
                Phi = phiFree[0];
                TLInt[] pDecFree = new TLInt[]{PDec};
                SBMath.lDestroy(pDecFree);
                PDec = pDecFree[0];
                TLInt[] qDecFree = new TLInt[]{QDec};
                SBMath.lDestroy(qDecFree);
                QDec = qDecFree[0];
                TLInt[] tmp1Free = new TLInt[]{Tmp1};
                SBMath.lDestroy(tmp1Free);
                Tmp1 = tmp1Free[0];
                TLInt[] tmp2Free = new TLInt[]{Tmp2};
                SBMath.lDestroy(tmp2Free);
                Tmp2 = tmp2Free[0];
                TLInt[] tmp3Free = new TLInt[]{Tmp3};
                SBMath.lDestroy(tmp3Free);
                Tmp3 = tmp3Free[0];
            }
            return result;
        }
        catch (Throwable thrown)
        {
            // Every Throwable, including a NullPointerException from an empty holder, leaves
            // through rethrow$.
            throw rethrow$(thrown);
        }
    }
}
