package ObnoRix.Base;

final public class SBRSA
{

    public static final boolean externalGenerate(int Bits, byte []  PublicModulus[], int[] PublicModulusSize, byte []  PublicExponent[], int[] PublicExponentSize, byte []  PrivateExponent[], int[] PrivateExponentSize)
    {
        byte [] RSAM = new byte[0];
        byte [] RSAE = new byte[0];
        byte [] RSAD = new byte[0];
        byte [] RSAP = new byte[0];
        byte [] RSAQ = new byte[0];
        byte [] RSADP = new byte[0];
        byte [] RSADQ = new byte[0];
        byte [] RSAU = new byte[0];

        int FullLen;
        boolean result;
        result = false;
        // Because the shift is unsigned, Bits of 0 or less gives a very large FullLen, so the size
        // check below always fails.
        FullLen = ((Bits - 1) >>> 3) + 1;
        // Bits is rounded up to whole bytes: 1024 gives 128 and 1025 gives 129. The public
        // exponent buffer needs at least 4 bytes. When any check fails, all three sizes are set to
        // FullLen, even the exponent's, and false is returned so the caller can retry with larger
        // buffers.
        if ((FullLen > PublicModulusSize[0]) || (FullLen > PrivateExponentSize[0]) || (PublicExponentSize[0] < 4)) {
            // Buffers too small: report the required sizes
            PublicModulusSize[0] = FullLen;
            PrivateExponentSize[0] = FullLen;
            PublicExponentSize[0] = FullLen;
            return result;
        }
        try {
            byte [][] refRSAM = {RSAM};
            byte [][] refRSAE = {RSAE};
            byte [][] refRSAD = {RSAD};
            byte [][] refRSAP = {RSAP};
            byte [][] refRSAQ = {RSAQ};
            byte [][] refRSADP = {RSADP};
            byte [][] refRSADQ = {RSADQ};
            byte [][] refRSAU = {RSAU};
            try {
                intExternalGenerate(Bits, refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
                RSAM = refRSAM[0];
                RSAE = refRSAE[0];
                RSAD = refRSAD[0];
                RSAP = refRSAP[0];
                RSAQ = refRSAQ[0];
                RSADP = refRSADP[0];
                RSADQ = refRSADQ[0];
                RSAU = refRSAU[0];
                // On success the sizes become the actual lengths produced, not FullLen. A null
                // result counts as length 0.
                PublicModulusSize[0] = RSAM != null ? RSAM.length : 0;
                PublicExponentSize[0] = RSAE != null ? RSAE.length : 0;
                PrivateExponentSize[0] = RSAD != null ? RSAD.length : 0;
                SBStrUtils.copyOrCloneArray(RSAM, 0, (RSAM != null ? RSAM.length : 0), PublicModulus);
                SBStrUtils.copyOrCloneArray(RSAE, 0, (RSAE != null ? RSAE.length : 0), PublicExponent);
                SBStrUtils.copyOrCloneArray(RSAD, 0, (RSAD != null ? RSAD.length : 0), PrivateExponent);
            } finally {
                // All eight arrays are released, including the primes, CRT values and U that are
                // never handed back. This runs even when generation or copying throws.
                SBUtils.releaseArrays(refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
            }
            result = true;
        } catch (Throwable __exception) {
            result = false;
        }
        return result;
    }

    public static final boolean generate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent, TLInt P, TLInt Q, TLInt U)
    {
        TLInt Phi;
        TLInt PDec;
        TLInt QDec;
        TLInt Tmp1;
        boolean result;
        // Any null output fails at once, before any temporaries are created.
        if ((PublicModulus == null) || (PublicExponent == null) || (PrivateExponent == null) || (P == null) || (Q == null) || (U == null)) {
            result = false;
            return result;
        }
        else {
            result = true;
        }
        int PrimeSize;
        TLInt[] tmpref1 = new TLInt[1];
        SBMath.lCreate(tmpref1);
        Phi = tmpref1[0];
        TLInt[] tmpref2 = new TLInt[1];
        SBMath.lCreate(tmpref2);
        PDec = tmpref2[0];
        TLInt[] tmpref3 = new TLInt[1];
        SBMath.lCreate(tmpref3);
        QDec = tmpref3[0];
        TLInt[] tmpref4 = new TLInt[1];
        SBMath.lCreate(tmpref4);
        Tmp1 = tmpref4[0];
        // With Bits 1024 this gives 16.
        PrimeSize = Bits >>> 6;
        try {
            SBMath.lGenPrime(P, PrimeSize, true, new TSBMathProgressFunc(), null, false);
            SBMath.lGenPrime(Q, Bits >>> 6, true, new TSBMathProgressFunc(), null, false);
            // After this swap, P is never greater than Q.
            if (SBMath.lGreater(P, Q)) {
                TLInt[] tmpref = {Tmp1};
                SBMath.lCopy(tmpref, P);
                Tmp1 = tmpref[0];
                TLInt[] tmpref6 = {P};
                SBMath.lCopy(tmpref6, Q);
                P = tmpref6[0];
                TLInt[] tmpref7 = {Q};
                SBMath.lCopy(tmpref7, Tmp1);
                Q = tmpref7[0];
            }
            TLInt[] tmpref8 = {PublicModulus};
            SBMath.lMult(P, Q, tmpref8);
            PublicModulus = tmpref8[0];
            TLInt[] tmpref9 = {PDec};
            SBMath.lSub(P, Phi, tmpref9);
            PDec = tmpref9[0];
            TLInt[] tmpref10 = {QDec};
            SBMath.lSub(Q, Phi, tmpref10);
            QDec = tmpref10[0];
            TLInt[] tmpref11 = {Phi};
            SBMath.lMult(PDec, QDec, tmpref11);
            Phi = tmpref11[0];
            // The public exponent is always the single digit 65537.
            PublicExponent.Digits[0]= 65537;
            PublicExponent.Length = 1;
            TLInt[] tmpref12 = {Tmp1};
            TLInt[] tmpref13 = {PrivateExponent};
            SBMath.lgcd(PublicExponent, Phi, tmpref12, tmpref13);
            Tmp1 = tmpref12[0];
            PrivateExponent = tmpref13[0];
            TLInt[] tmpref14 = {Tmp1};
            TLInt[] tmpref15 = {U};
            SBMath.lgcd(P, Q, tmpref14, tmpref15);
            Tmp1 = tmpref14[0];
            U = tmpref15[0];
        } finally {
            TLInt[] tmpref16 = {Phi};
            SBMath.lDestroy(tmpref16);
            Phi = tmpref16[0];
            TLInt[] tmpref17 = {PDec};
            SBMath.lDestroy(tmpref17);
            PDec = tmpref17[0];
            TLInt[] tmpref18 = {QDec};
            SBMath.lDestroy(tmpref18);
            QDec = tmpref18[0];
            TLInt[] tmpref19 = {Tmp1};
            SBMath.lDestroy(tmpref19);
            Tmp1 = tmpref19[0];
        }
        result = true;
        return result;
    }

    /**
     * Unlike the byte-array overload, this one does no size check and fills the caller's TLInt
     * values directly.
     */
    public static final boolean externalGenerate(int Bits, TLInt PublicModulus, TLInt PublicExponent, TLInt PrivateExponent, TLInt P, TLInt Q, TLInt U)
    {
        byte [] RSAM = new byte[0];
        byte [] RSAE = new byte[0];
        byte [] RSAD = new byte[0];
        byte [] RSAP = new byte[0];
        byte [] RSAQ = new byte[0];
        byte [] RSADP = new byte[0];
        byte [] RSADQ = new byte[0];
        byte [] RSAU = new byte[0];

        boolean result;
        result = false;
        try {
            // intExternalGenerate hands its results back through these one-element holders.
            byte [][] refRSAM = {RSAM};
            byte [][] refRSAE = {RSAE};
            byte [][] refRSAD = {RSAD};
            byte [][] refRSAP = {RSAP};
            byte [][] refRSAQ = {RSAQ};
            byte [][] refRSADP = {RSADP};
            byte [][] refRSADQ = {RSADQ};
            byte [][] refRSAU = {RSAU};
            intExternalGenerate(Bits, refRSAM, refRSAE, refRSAD, refRSAP, refRSAQ, refRSADP, refRSADQ, refRSAU);
            RSAM = refRSAM[0];
            RSAE = refRSAE[0];
            RSAD = refRSAD[0];
            RSAP = refRSAP[0];
            RSAQ = refRSAQ[0];
            RSADP = refRSADP[0];
            RSADQ = refRSADQ[0];
            RSAU = refRSAU[0];
            try {
                TLInt[] tmpref1 = {PublicModulus};
                SBUtils.pointerToLInt(tmpref1, RSAM);
                PublicModulus = tmpref1[0];
                TLInt[] tmpref2 = {PublicExponent};
                SBUtils.pointerToLInt(tmpref2, RSAE);
                PublicExponent = tmpref2[0];
                TLInt[] tmpref3 = {PrivateExponent};
                SBUtils.pointerToLInt(tmpref3, RSAD);
                PrivateExponent = tmpref3[0];
                TLInt[] tmpref4 = {P};
                SBUtils.pointerToLInt(tmpref4, RSAP);
                P = tmpref4[0];
                TLInt[] tmpref5 = {Q};
                SBUtils.pointerToLInt(tmpref5, RSAQ);
                Q = tmpref5[0];
                TLInt[] tmpref6 = {U};
                SBUtils.pointerToLInt(tmpref6, RSAU);
                U = tmpref6[0];
            } finally {
                // New holders are needed here because the earlier ones belong to the outer try.
                // The byte copies are released whether or not the conversion succeeds.
                byte [][] relRSAM = {RSAM};
                byte [][] relRSAE = {RSAE};
                byte [][] relRSAD = {RSAD};
                byte [][] relRSAP = {RSAP};
                byte [][] relRSAQ = {RSAQ};
                byte [][] relRSADP = {RSADP};
                byte [][] relRSADQ = {RSADQ};
                byte [][] relRSAU = {RSAU};
                SBUtils.releaseArrays(relRSAM, relRSAE, relRSAD, relRSAP, relRSAQ, relRSADP, relRSADQ, relRSAU);
            }
            result = true;
        } catch (Throwable __exception) {
            result = false;
        }
        return result;
    }

}
