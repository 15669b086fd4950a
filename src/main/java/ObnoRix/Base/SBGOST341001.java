/*
 * Creates key pairs, signs hashes, derives a shared point and verifies signatures with
 * elliptic-curve arithmetic over a prime field. Each method receives the curve as byte buffers
 * (coefficients A and B, base point X and Y, order N, prime P) and a field tag Fld that is passed
 * unchanged to SBECMath. It converts these buffers to TLInt numbers, does the arithmetic through
 * SBMath and SBECMath, and returns outputs through one-element arrays that act as out-parameters.
 * Methods that write outputs first compare the caller's capacities with the sizes they need; if a
 * buffer is too small they store the needed sizes and return false so the caller can retry. Each
 * TLInt made with lCreate is released with lDestroy in a finally block, and the methods share no
 * mutable state.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Only static routines and one message constant, so there is nothing to construct and no order of
 * calls to keep.
 */
public final class SBGOST341001 
{
    /**
     * Message for the EElECError that sign and deriveKey throw when the private key buffer has
     * more bytes than the byte length of N.
     */
    static final String SInvalidECParameter = "Invalid EC parameter";
    
    /**
     * Builds a key pair: a random d reduced mod N and never zero, and the point d*G on the base
     * point. D, Qx and Qy with their size arrays are in/out: on entry the sizes are capacities,
     * and on success they hold the written lengths. If any capacity is too small, it returns false
     * after storing the required sizes and leaves D, Qx and Qy as they were.
     */
    public final static boolean generate(byte[] A, byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int Fld,
        byte[][] D, int[] DSize, byte[][] Qx, int[] QxSize, byte[][] Qy, int[] QySize) 
    {
        boolean result;
        result = false;
        int NRSize, FldSize;
        // Byte lengths are bit counts rounded up to whole bytes. A 256-bit N gives (256+7)>>>3 =
        // 32 bytes, and a 257-bit N gives 264>>>3 = 33.
        NRSize = (SBUtils.bufferBitCount(N, 0, N != null ? N.length : 0) + 7) >>> 3;
        FldSize = (SBUtils.bufferBitCount(P, 0, P != null ? P.length : 0) + 7) >>> 3;
        // Output buffers too small: report the required sizes
        if ((DSize[0] < NRSize) || (FldSize > QxSize[0]) || (FldSize > QySize[0])) 
        {
            // This early return comes before any TLInt is created, so nothing needs to be released
            // on this path.
            DSize[0] = NRSize;
            QxSize[0] = FldSize;
            QySize[0] = FldSize;
            return result;
        }
        // lCreate delivers its result by reference, so each TLInt is allocated through a
        // one-element array. Every later call that writes a TLInt uses the same wrapping, and the
        // new value is read back from the array right after the call.
        TLInt[] cellLX = new TLInt[1];
        SBMath.lCreate(cellLX);
        TLInt LX = cellLX[0];
        TLInt[] cellLY = new TLInt[1];
        SBMath.lCreate(cellLY);
        TLInt LY = cellLY[0];
        TLInt[] cellLA = new TLInt[1];
        SBMath.lCreate(cellLA);
        TLInt LA = cellLA[0];
        TLInt[] cellLB = new TLInt[1];
        SBMath.lCreate(cellLB);
        TLInt LB = cellLB[0];
        TLInt[] cellLN = new TLInt[1];
        SBMath.lCreate(cellLN);
        TLInt LN = cellLN[0];
        TLInt[] cellLP = new TLInt[1];
        SBMath.lCreate(cellLP);
        TLInt LP = cellLP[0];
        TLInt[] cellLD = new TLInt[1];
        SBMath.lCreate(cellLD);
        TLInt LD = cellLD[0];
        TLInt[] cellLQX = new TLInt[1];
        SBMath.lCreate(cellLQX);
        TLInt LQX = cellLQX[0];
        TLInt[] cellLQY = new TLInt[1];
        SBMath.lCreate(cellLQY);
        TLInt LQY = cellLQY[0];
        TLInt[] cellLTmp = new TLInt[1];
        SBMath.lCreate(cellLTmp);
        TLInt LTmp = cellLTmp[0];
        // All work after allocation runs inside try, so the finally block frees all ten numbers
        // whether the method succeeds or an exception escapes.
        try 
        {
            TLInt[] refLP = new TLInt[] {LP};
            // P must be parsed first because bufferToFieldElement takes LP as its third argument
            // when it converts X, Y, A and B.
            SBUtils.pointerToLInt(refLP, P, P != null ? P.length : 0);
            LP = refLP[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBUtils.pointerToLInt(refLN, N, N != null ? N.length : 0);
            LN = refLN[0];
            TLInt[] refLX = new TLInt[] {LX};
            SBECCommon.bufferToFieldElement(X, refLX, LP);
            LX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBECCommon.bufferToFieldElement(Y, refLY, LP);
            LY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBECCommon.bufferToFieldElement(A, refLA, LP);
            LA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBECCommon.bufferToFieldElement(B, refLB, LP);
            LB = refLB[0];
            // Random non-zero private key d in [1, N-1]
            do 
            {
                TLInt[] refLTmp = new TLInt[] {LTmp};
                // The random candidate has the same length as N, measured in TLInt's own Length
                // units, and is then reduced mod N.
                SBMath.lGenerate(refLTmp, LN.Length);
                LTmp = refLTmp[0];
                TLInt[] refLD = new TLInt[] {LD};
                SBMath.lModEx(LTmp, LN, refLD);
                LD = refLD[0];
            } while (SBMath.lNull(LD));
            // Public key Q = d * G
            TLInt[] refLQX = new TLInt[] {LQX};
            TLInt[] refLQY = new TLInt[] {LQY};
            SBECMath.ecpFpExpJA(LX, LY, LP, LA, LD, refLQX, refLQY, Fld);
            LQX = refLQX[0];
            LQY = refLQY[0];
            // lIntToPointerTrunc writes a number into a byte array and reports its length through
            // the holders. Copying the holders back into D and DSize lets the call replace the
            // caller's array and return the written size.
            byte[][] dHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(dHolder, 0);
            dHolder[0] = D[0];
            int[] dSizeHolder = new int[] {DSize[0]};
            SBUtils.lIntToPointerTrunc(LD, dHolder, dSizeHolder);
            D[0] = dHolder[0];
            DSize[0] = dSizeHolder[0];
            byte[][] qxHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(qxHolder, 0);
            qxHolder[0] = Qx[0];
            int[] qxSizeHolder = new int[] {QxSize[0]};
            SBUtils.lIntToPointerTrunc(LQX, qxHolder, qxSizeHolder);
            Qx[0] = qxHolder[0];
            QxSize[0] = qxSizeHolder[0];
            byte[][] qyHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(qyHolder, 0);
            qyHolder[0] = Qy[0];
            int[] qySizeHolder = new int[] {QySize[0]};
            SBUtils.lIntToPointerTrunc(LQY, qyHolder, qySizeHolder);
            Qy[0] = qyHolder[0];
            QySize[0] = qySizeHolder[0];
            // true is set only after d, Qx and Qy have all been written out.
            result = true;
        } finally 
        {
            // The finally block destroys every number in the same wrapped way, including when an
            // exception is thrown above.
            TLInt[] refLX = new TLInt[] {LX};
            SBMath.lDestroy(refLX);
            TLInt freedLX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBMath.lDestroy(refLY);
            TLInt freedLY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBMath.lDestroy(refLA);
            TLInt freedLA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBMath.lDestroy(refLB);
            TLInt freedLB = refLB[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBMath.lDestroy(refLN);
            TLInt freedLN = refLN[0];
            TLInt[] refLP = new TLInt[] {LP};
            SBMath.lDestroy(refLP);
            TLInt freedLP = refLP[0];
            TLInt[] refLD = new TLInt[] {LD};
            SBMath.lDestroy(refLD);
            TLInt freedLD = refLD[0];
            TLInt[] refLQX = new TLInt[] {LQX};
            SBMath.lDestroy(refLQX);
            TLInt freedLQX = refLQX[0];
            TLInt[] refLQY = new TLInt[] {LQY};
            SBMath.lDestroy(refLQY);
            TLInt freedLQY = refLQY[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            SBMath.lDestroy(refLTmp);
            TLInt freedLTmp = refLTmp[0];
        }
        return result;
    }
    
    /**
     * Signs hash with private key D. r is the x coordinate of k*G reduced mod N, and s = (r*d +
     * k*e) mod N, where e is the hash reduced mod N. It throws EElECError when D has more bytes
     * than N. It returns false with the required sizes when R or S is too small, and true after
     * both are written.
     */
    public final static boolean sign(byte[] hash, byte[] D, byte[] A, byte[] B, byte[] X, byte[] Y, 
    		byte[] N, byte[] P, int Fld, byte[][] R, int[] RSize, byte[][] S, int[] SSize) throws EElECError 
    {
        boolean result;
        result = false;
        TLInt[] cellLHash = new TLInt[1];
        SBMath.lCreate(cellLHash);
        TLInt LHash = cellLHash[0];
        TLInt[] cellLX = new TLInt[1];
        SBMath.lCreate(cellLX);
        TLInt LX = cellLX[0];
        TLInt[] cellLY = new TLInt[1];
        SBMath.lCreate(cellLY);
        TLInt LY = cellLY[0];
        TLInt[] cellLA = new TLInt[1];
        SBMath.lCreate(cellLA);
        TLInt LA = cellLA[0];
        TLInt[] cellLB = new TLInt[1];
        SBMath.lCreate(cellLB);
        TLInt LB = cellLB[0];
        TLInt[] cellLN = new TLInt[1];
        SBMath.lCreate(cellLN);
        TLInt LN = cellLN[0];
        TLInt[] cellLP = new TLInt[1];
        SBMath.lCreate(cellLP);
        TLInt LP = cellLP[0];
        TLInt[] cellLD = new TLInt[1];
        SBMath.lCreate(cellLD);
        TLInt LD = cellLD[0];
        TLInt[] cellLR = new TLInt[1];
        SBMath.lCreate(cellLR);
        TLInt LR = cellLR[0];
        TLInt[] cellLS = new TLInt[1];
        SBMath.lCreate(cellLS);
        TLInt LS = cellLS[0];
        TLInt[] cellLX1 = new TLInt[1];
        SBMath.lCreate(cellLX1);
        TLInt LX1 = cellLX1[0];
        TLInt[] cellLY1 = new TLInt[1];
        SBMath.lCreate(cellLY1);
        TLInt LY1 = cellLY1[0];
        TLInt[] cellLK = new TLInt[1];
        SBMath.lCreate(cellLK);
        TLInt LK = cellLK[0];
        TLInt[] cellLK1 = new TLInt[1];
        SBMath.lCreate(cellLK1);
        TLInt LK1 = cellLK1[0];
        TLInt[] cellLTmp = new TLInt[1];
        SBMath.lCreate(cellLTmp);
        TLInt LTmp = cellLTmp[0];
        int NRSize;
        try 
        {
            TLInt[] refLP = new TLInt[] {LP};
            SBUtils.pointerToLInt(refLP, P, P != null ? P.length : 0);
            LP = refLP[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBUtils.pointerToLInt(refLN, N, N != null ? N.length : 0);
            LN = refLN[0];
            // Here the byte length comes from the parsed LN. For example, a 255-bit N gives
            // (255+7)>>>3 = 32.
            NRSize = (SBMath.lBitCount(LN) + 7) >>> 3;
            // A private key longer than N's byte length raises an exception, while a short output
            // buffer only causes the required sizes to be reported.
            if(((D != null) ? D.length : 0) > NRSize)
            	throw new EElECError(SInvalidECParameter);
            // Output buffers too small: report the required sizes
            if ((NRSize > SSize[0]) || (NRSize > RSize[0])) 
            {
                // This return is inside try, so the finally block still frees every number created
                // above.
                RSize[0] = NRSize;
                SSize[0] = NRSize;
                return result;
            }
            TLInt[] refLX = new TLInt[] {LX};
            SBECCommon.bufferToFieldElement(X, refLX, LP);
            LX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBECCommon.bufferToFieldElement(Y, refLY, LP);
            LY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBECCommon.bufferToFieldElement(A, refLA, LP);
            LA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBECCommon.bufferToFieldElement(B, refLB, LP);
            LB = refLB[0];
            TLInt[] refLD = new TLInt[] {LD};
            // D is parsed only after both size checks have passed.
            SBUtils.pointerToLInt(refLD, D, D != null ? D.length : 0);
            LD = refLD[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            // The raw hash goes into LTmp only as the input to the reduction below; LTmp is then
            // reused as scratch.
            SBUtils.pointerToLInt(refLTmp, hash, hash != null ? hash.length : 0);
            LTmp = refLTmp[0];
            // e = hash mod N, replaced by 1 when zero
            TLInt[] refLHash = new TLInt[] {LHash};
            SBMath.lModEx(LTmp, LN, refLHash);
            LHash = refLHash[0];
            // A hash equal to N, or to any multiple of it, reduces to 0 and is used as e = 1, so e
            // is never zero in s.
            if (SBMath.lNull(LHash)) 
            {
                TLInt[] refLHashInc = new TLInt[] {LHash};
                SBMath.lInc(refLHashInc);
                LHash = refLHashInc[0];
            }
            // Pick random k until both r and s are non-zero
            while(true) 
            {
                TLInt[] refLK = new TLInt[] {LK};
                // The length argument is (NRSize + 3) >>> 2, which rounds the byte length up to a
                // multiple of four and divides by four. So 32 bytes gives 35>>>2 = 8, and 33 bytes
                // gives 36>>>2 = 9.
                SBMath.lGenerate(refLK, (NRSize + 3) >>> 2);
                LK = refLK[0];
                TLInt[] refLTmp2 = new TLInt[] {LTmp};
                SBMath.lModEx(LK, LN, refLTmp2);
                LTmp = refLTmp2[0];
                // k becomes the reduced value. If that value is zero, k becomes 0 + 1 = 1, so the
                // base point is never multiplied by zero.
                if (!SBMath.lNull(LTmp)) 
                {
                    TLInt[] refLKCopy = new TLInt[] {LK};
                    SBMath.lCopy(refLKCopy, LTmp);
                    LK = refLKCopy[0];
                } 
                else 
                {
                    TLInt[] refLKAdd = new TLInt[] {LK};
                    SBMath.lAdd(LTmp, 1, refLKAdd);
                    LK = refLKAdd[0];
                }
                TLInt[] refLX1 = new TLInt[] {LX1};
                TLInt[] refLY1 = new TLInt[] {LY1};
                // The point k*G goes into LX1 and LY1. Only its x coordinate is used; both
                // variables are reused as scratch for s below.
                SBECMath.ecpFpExpJA(LX, LY, LP, LA, LK, refLX1, refLY1, Fld);
                LX1 = refLX1[0];
                LY1 = refLY1[0];
                TLInt[] refLR = new TLInt[] {LR};
                SBMath.lModEx(LX1, LN, refLR);
                LR = refLR[0];
                // When x mod N is zero, r would be zero, so continue draws a new k.
                if (SBMath.lNull(LR)) 
                    continue;
                // s = (r * d + k * e) mod N
                TLInt[] refLTmpMul = new TLInt[] {LTmp};
                SBMath.lMult(LR, LD, refLTmpMul);
                LTmp = refLTmpMul[0];
                TLInt[] refLY1Mul = new TLInt[] {LY1};
                // LY1 now holds k*e, overwriting the y coordinate, which is not used again.
                SBMath.lMult(LK, LHash, refLY1Mul);
                LY1 = refLY1Mul[0];
                TLInt[] refLX1Sum = new TLInt[] {LX1};
                SBMath.lAdd(LTmp, LY1, refLX1Sum);
                LX1 = refLX1Sum[0];
                TLInt[] refLS = new TLInt[] {LS};
                SBMath.lModEx(LX1, LN, refLS);
                LS = refLS[0];
                // Only a non-zero s ends the loop; when s is zero, a fresh k is drawn. Example
                // with N = 7, r = 3, d = 2, k = 4 and e = 5: 6 + 20 = 26, and 26 mod 7 = 5, so s =
                // 5.
                if (!SBMath.lNull(LS)) 
                    break;
            }
            byte[][] rHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(rHolder, 0);
            rHolder[0] = R[0];
            int[] rSizeHolder = new int[] {RSize[0]};
            // r and s are written out in the same way as the outputs of generate: each holder may
            // receive a new array, and its length is copied back into RSize or SSize.
            SBUtils.lIntToPointerTrunc(LR, rHolder, rSizeHolder);
            R[0] = rHolder[0];
            RSize[0] = rSizeHolder[0];
            byte[][] sHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(sHolder, 0);
            sHolder[0] = S[0];
            int[] sSizeHolder = new int[] {SSize[0]};
            SBUtils.lIntToPointerTrunc(LS, sHolder, sSizeHolder);
            S[0] = sHolder[0];
            SSize[0] = sSizeHolder[0];
            result = true;
        } finally 
        {
            // Every number is released here on each exit path, including the early size return and
            // an EElECError raised inside try.
            TLInt[] refLHash = new TLInt[] {LHash};
            SBMath.lDestroy(refLHash);
            TLInt freedLHash = refLHash[0];
            TLInt[] refLX = new TLInt[] {LX};
            SBMath.lDestroy(refLX);
            TLInt freedLX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBMath.lDestroy(refLY);
            TLInt freedLY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBMath.lDestroy(refLA);
            TLInt freedLA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBMath.lDestroy(refLB);
            TLInt freedLB = refLB[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBMath.lDestroy(refLN);
            TLInt freedLN = refLN[0];
            TLInt[] refLP = new TLInt[] {LP};
            SBMath.lDestroy(refLP);
            TLInt freedLP = refLP[0];
            TLInt[] refLD = new TLInt[] {LD};
            SBMath.lDestroy(refLD);
            TLInt freedLD = refLD[0];
            TLInt[] refLR = new TLInt[] {LR};
            SBMath.lDestroy(refLR);
            TLInt freedLR = refLR[0];
            TLInt[] refLS = new TLInt[] {LS};
            SBMath.lDestroy(refLS);
            TLInt freedLS = refLS[0];
            TLInt[] refLX1 = new TLInt[] {LX1};
            SBMath.lDestroy(refLX1);
            TLInt freedLX1 = refLX1[0];
            TLInt[] refLY1 = new TLInt[] {LY1};
            SBMath.lDestroy(refLY1);
            TLInt freedLY1 = refLY1[0];
            TLInt[] refLK = new TLInt[] {LK};
            SBMath.lDestroy(refLK);
            TLInt freedLK = refLK[0];
            TLInt[] refLK1 = new TLInt[] {LK1};
            SBMath.lDestroy(refLK1);
            TLInt freedLK1 = refLK1[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            SBMath.lDestroy(refLTmp);
            TLInt freedLTmp = refLTmp[0];
        }
        return result;
    }
    
    /**
     * Multiplies the given point Q = (Qx, Qy) by K = (ukm * d) mod N and returns the result's x
     * coordinate in R and its y coordinate in S. It applies the same D-length exception and the
     * same R and S capacity check as sign, both measured against the byte length of N. It returns
     * true once both coordinates are written.
     */
    public final static boolean deriveKey(byte[] ukm, byte[] D, byte[] Qx, byte[] Qy, byte[] A, byte[] B, 
    		byte[] X, byte[] Y, byte[] N, byte[] P, int Fld, byte[][] R, int[] RSize, byte[][] S, int[] SSize) throws EElECError 
    {
        boolean result;
        result = false;
        TLInt[] cellLX = new TLInt[1];
        SBMath.lCreate(cellLX);
        TLInt LX = cellLX[0];
        TLInt[] cellLY = new TLInt[1];
        SBMath.lCreate(cellLY);
        TLInt LY = cellLY[0];
        TLInt[] cellLA = new TLInt[1];
        SBMath.lCreate(cellLA);
        TLInt LA = cellLA[0];
        TLInt[] cellLB = new TLInt[1];
        SBMath.lCreate(cellLB);
        TLInt LB = cellLB[0];
        TLInt[] cellLN = new TLInt[1];
        SBMath.lCreate(cellLN);
        TLInt LN = cellLN[0];
        TLInt[] cellLP = new TLInt[1];
        SBMath.lCreate(cellLP);
        TLInt LP = cellLP[0];
        TLInt[] cellLUkm = new TLInt[1];
        SBMath.lCreate(cellLUkm);
        TLInt LUkm = cellLUkm[0];
        TLInt[] cellLD = new TLInt[1];
        SBMath.lCreate(cellLD);
        TLInt LD = cellLD[0];
        TLInt[] cellLQx = new TLInt[1];
        SBMath.lCreate(cellLQx);
        TLInt LQx = cellLQx[0];
        TLInt[] cellLQy = new TLInt[1];
        SBMath.lCreate(cellLQy);
        TLInt LQy = cellLQy[0];
        TLInt[] cellLR = new TLInt[1];
        SBMath.lCreate(cellLR);
        TLInt LR = cellLR[0];
        TLInt[] cellLS = new TLInt[1];
        SBMath.lCreate(cellLS);
        TLInt LS = cellLS[0];
        TLInt[] cellLK = new TLInt[1];
        SBMath.lCreate(cellLK);
        TLInt LK = cellLK[0];
        TLInt[] cellLTmp = new TLInt[1];
        SBMath.lCreate(cellLTmp);
        TLInt LTmp = cellLTmp[0];
        int NRSize;
        try 
        {
            TLInt[] refLP = new TLInt[] {LP};
            SBUtils.pointerToLInt(refLP, P, P != null ? P.length : 0);
            LP = refLP[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBUtils.pointerToLInt(refLN, N, N != null ? N.length : 0);
            LN = refLN[0];
            // NRSize is N's byte length. The output capacities are compared against it, not
            // against P.
            NRSize = (SBMath.lBitCount(LN) + 7) >>> 3;
            if(((D != null) ? D.length : 0) > NRSize)
            	throw new EElECError(SInvalidECParameter);
            // Output buffers too small: report the required sizes
            if ((NRSize > SSize[0]) || (NRSize > RSize[0])) 
            {
                RSize[0] = NRSize;
                SSize[0] = NRSize;
                // This return is inside try, so the finally block still releases the numbers
                // created above.
                return result;
            }
            TLInt[] refLX = new TLInt[] {LX};
            SBECCommon.bufferToFieldElement(X, refLX, LP);
            LX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBECCommon.bufferToFieldElement(Y, refLY, LP);
            LY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBECCommon.bufferToFieldElement(A, refLA, LP);
            LA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBECCommon.bufferToFieldElement(B, refLB, LP);
            LB = refLB[0];
            TLInt[] refLD = new TLInt[] {LD};
            SBUtils.pointerToLInt(refLD, D, D != null ? D.length : 0);
            LD = refLD[0];
            TLInt[] refLUkm = new TLInt[] {LUkm};
            // ukm is read as a plain integer with no reduction before the multiplication below.
            SBUtils.pointerToLInt(refLUkm, ukm, ukm != null ? ukm.length : 0);
            LUkm = refLUkm[0];
            TLInt[] refLQx = new TLInt[] {LQx};
            // Q's coordinates are converted as field elements relative to LP, just like the base
            // point.
            SBECCommon.bufferToFieldElement(Qx, refLQx, LP);
            LQx = refLQx[0];
            TLInt[] refLQy = new TLInt[] {LQy};
            SBECCommon.bufferToFieldElement(Qy, refLQy, LP);
            LQy = refLQy[0];
            // Shared point = ((ukm * d) mod N) * Q
            TLInt[] refLTmp = new TLInt[] {LTmp};
            // Example with ukm = 3, d = 5 and N = 7: 15 mod 7 = 1, so K = 1 and the result is Q
            // itself.
            SBMath.lMult(LUkm, LD, refLTmp);
            LTmp = refLTmp[0];
            TLInt[] refLK = new TLInt[] {LK};
            SBMath.lModEx(LTmp, LN, refLK);
            LK = refLK[0];
            TLInt[] refLR = new TLInt[] {LR};
            TLInt[] refLS = new TLInt[] {LS};
            // The scalar multiplication starts from Q here, not from the base point (LX, LY).
            SBECMath.ecpFpExpJA(LQx, LQy, LP, LA, LK, refLR, refLS, Fld);
            LR = refLR[0];
            LS = refLS[0];
            byte[][] rHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(rHolder, 0);
            rHolder[0] = R[0];
            int[] rSizeHolder = new int[] {RSize[0]};
            // The x coordinate goes to R and the y coordinate to S, each with its written length.
            SBUtils.lIntToPointerTrunc(LR, rHolder, rSizeHolder);
            R[0] = rHolder[0];
            RSize[0] = rSizeHolder[0];
            byte[][] sHolder = new byte[1][];
            system.fpc_initialize_array_dynarr(sHolder, 0);
            sHolder[0] = S[0];
            int[] sSizeHolder = new int[] {SSize[0]};
            SBUtils.lIntToPointerTrunc(LS, sHolder, sSizeHolder);
            S[0] = sHolder[0];
            SSize[0] = sSizeHolder[0];
            result = true;
        } finally 
        {
            TLInt[] refLX = new TLInt[] {LX};
            SBMath.lDestroy(refLX);
            TLInt freedLX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBMath.lDestroy(refLY);
            TLInt freedLY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBMath.lDestroy(refLA);
            TLInt freedLA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBMath.lDestroy(refLB);
            TLInt freedLB = refLB[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBMath.lDestroy(refLN);
            TLInt freedLN = refLN[0];
            TLInt[] refLP = new TLInt[] {LP};
            SBMath.lDestroy(refLP);
            TLInt freedLP = refLP[0];
            TLInt[] refLD = new TLInt[] {LD};
            SBMath.lDestroy(refLD);
            TLInt freedLD = refLD[0];
            TLInt[] refLUkm = new TLInt[] {LUkm};
            SBMath.lDestroy(refLUkm);
            TLInt freedLUkm = refLUkm[0];
            TLInt[] refLQx = new TLInt[] {LQx};
            SBMath.lDestroy(refLQx);
            TLInt freedLQx = refLQx[0];
            TLInt[] refLQy = new TLInt[] {LQy};
            SBMath.lDestroy(refLQy);
            TLInt freedLQy = refLQy[0];
            TLInt[] refLR = new TLInt[] {LR};
            SBMath.lDestroy(refLR);
            TLInt freedLR = refLR[0];
            TLInt[] refLS = new TLInt[] {LS};
            SBMath.lDestroy(refLS);
            TLInt freedLS = refLS[0];
            TLInt[] refLK = new TLInt[] {LK};
            SBMath.lDestroy(refLK);
            TLInt freedLK = refLK[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            SBMath.lDestroy(refLTmp);
            TLInt freedLTmp = refLTmp[0];
        }
        return result;
    }
    
    /**
     * Checks signature (R, S) on hash against public point Q. It computes z1*G + z2*Q and returns
     * true only when that point's x coordinate reduced mod N equals r. It reports false for
     * oversized Qx or Qy, for an r or s that is zero or fails the N bound check, for an empty x
     * coordinate of the sum, and for a mismatch.
     */
    public final static boolean verify(byte[] hash, byte[] Qx, byte[] Qy, byte[] R, byte[] S, byte[] A, 
            byte[] B, byte[] X, byte[] Y, byte[] N, byte[] P, int Fld) 
    {
        boolean result;
        result = false;
        TLInt[] cellLHash = new TLInt[1];
        SBMath.lCreate(cellLHash);
        TLInt LHash = cellLHash[0];
        TLInt[] cellLX = new TLInt[1];
        SBMath.lCreate(cellLX);
        TLInt LX = cellLX[0];
        TLInt[] cellLY = new TLInt[1];
        SBMath.lCreate(cellLY);
        TLInt LY = cellLY[0];
        TLInt[] cellLA = new TLInt[1];
        SBMath.lCreate(cellLA);
        TLInt LA = cellLA[0];
        TLInt[] cellLB = new TLInt[1];
        SBMath.lCreate(cellLB);
        TLInt LB = cellLB[0];
        TLInt[] cellLN = new TLInt[1];
        SBMath.lCreate(cellLN);
        TLInt LN = cellLN[0];
        TLInt[] cellLP = new TLInt[1];
        SBMath.lCreate(cellLP);
        TLInt LP = cellLP[0];
        TLInt[] cellLQX = new TLInt[1];
        SBMath.lCreate(cellLQX);
        TLInt LQX = cellLQX[0];
        TLInt[] cellLQY = new TLInt[1];
        SBMath.lCreate(cellLQY);
        TLInt LQY = cellLQY[0];
        TLInt[] cellLR = new TLInt[1];
        SBMath.lCreate(cellLR);
        TLInt LR = cellLR[0];
        TLInt[] cellLS = new TLInt[1];
        SBMath.lCreate(cellLS);
        TLInt LS = cellLS[0];
        TLInt[] cellLHash1 = new TLInt[1];
        SBMath.lCreate(cellLHash1);
        TLInt LHash1 = cellLHash1[0];
        TLInt[] cellLX1 = new TLInt[1];
        SBMath.lCreate(cellLX1);
        TLInt LX1 = cellLX1[0];
        TLInt[] cellLY1 = new TLInt[1];
        SBMath.lCreate(cellLY1);
        TLInt LY1 = cellLY1[0];
        TLInt[] cellLX2 = new TLInt[1];
        SBMath.lCreate(cellLX2);
        TLInt LX2 = cellLX2[0];
        TLInt[] cellLY2 = new TLInt[1];
        SBMath.lCreate(cellLY2);
        TLInt LY2 = cellLY2[0];
        TLInt[] cellLZ1 = new TLInt[1];
        SBMath.lCreate(cellLZ1);
        TLInt LZ1 = cellLZ1[0];
        TLInt[] cellLZ2 = new TLInt[1];
        SBMath.lCreate(cellLZ2);
        TLInt LZ2 = cellLZ2[0];
        TLInt[] cellLTmp = new TLInt[1];
        SBMath.lCreate(cellLTmp);
        TLInt LTmp = cellLTmp[0];
        try 
        {
            TLInt[] refLP = new TLInt[] {LP};
            SBUtils.pointerToLInt(refLP, P, P != null ? P.length : 0);
            LP = refLP[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBUtils.pointerToLInt(refLN, N, N != null ? N.length : 0);
            LN = refLN[0];
            TLInt[] refLX = new TLInt[] {LX};
            SBECCommon.bufferToFieldElement(X, refLX, LP);
            LX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBECCommon.bufferToFieldElement(Y, refLY, LP);
            LY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBECCommon.bufferToFieldElement(A, refLA, LP);
            LA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBECCommon.bufferToFieldElement(B, refLB, LP);
            LB = refLB[0];
            // FldSize is P's byte length. A 256-bit P gives 32, so a Qx or Qy buffer of 33 bytes
            // is rejected before conversion.
            int FldSize = (SBMath.lBitCount(LP) + 7) >>> 3;
            if (((Qx != null ? Qx.length : 0) > FldSize) || ((Qy != null ? Qy.length : 0) > FldSize)) 
                return result;
            TLInt[] refLQX = new TLInt[] {LQX};
            SBECCommon.bufferToFieldElement(Qx, refLQX, LP);
            LQX = refLQX[0];
            TLInt[] refLQY = new TLInt[] {LQY};
            SBECCommon.bufferToFieldElement(Qy, refLQY, LP);
            LQY = refLQY[0];
            TLInt[] refLR = new TLInt[] {LR};
            SBUtils.pointerToLInt(refLR, R, R != null ? R.length : 0);
            LR = refLR[0];
            TLInt[] refLS = new TLInt[] {LS};
            SBUtils.pointerToLInt(refLS, S, S != null ? S.length : 0);
            LS = refLS[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            SBUtils.pointerToLInt(refLTmp, hash, hash != null ? hash.length : 0);
            LTmp = refLTmp[0];
            // e = hash mod N, replaced by 1 when zero
            TLInt[] refLHash = new TLInt[] {LHash};
            SBMath.lModEx(LTmp, LN, refLHash);
            LHash = refLHash[0];
            // e is derived exactly as in sign, including the zero-to-one replacement, so both
            // sides use the same e.
            if (SBMath.lNull(LHash)) 
            {
                TLInt[] refLHashInc = new TLInt[] {LHash};
                SBMath.lInc(refLHashInc);
                LHash = refLHashInc[0];
            }
            // The bound checks run after e is computed but before any inversion or point
            // arithmetic.
            if (SBMath.lGreater(LR, LN) || SBMath.lGreater(LS, LN) || SBMath.lNull(LR) || SBMath.lNull(LS)) 
                return result;
            // v = e^-1 mod N; z1 = s * v mod N; z2 = N - (r * v mod N)
            TLInt[] refLTmpGcd = new TLInt[] {LTmp};
            TLInt[] refLHash1Gcd = new TLInt[] {LHash1};
            // lgcd takes e and N. Its second output, LHash1, is used below as v, and the first
            // output in LTmp is overwritten right away.
            SBMath.lgcd(LHash, LN, refLTmpGcd, refLHash1Gcd);
            LTmp = refLTmpGcd[0];
            LHash1 = refLHash1Gcd[0];
            TLInt[] refLTmpMul = new TLInt[] {LTmp};
            SBMath.lMult(LS, LHash1, refLTmpMul);
            LTmp = refLTmpMul[0];
            TLInt[] refLZ1 = new TLInt[] {LZ1};
            SBMath.lModEx(LTmp, LN, refLZ1);
            LZ1 = refLZ1[0];
            TLInt[] refLZ2Mul = new TLInt[] {LZ2};
            SBMath.lMult(LR, LHash1, refLZ2Mul);
            LZ2 = refLZ2Mul[0];
            TLInt[] refLTmpMod = new TLInt[] {LTmp};
            SBMath.lModEx(LZ2, LN, refLTmpMod);
            LTmp = refLTmpMod[0];
            TLInt[] refLZ2Sub = new TLInt[] {LZ2};
            // Subtracting from N gives the negation mod N. With N = 7 and r*v = 15, 15 mod 7 = 1,
            // so z2 = 6. When r*v mod N is 0, z2 equals N itself rather than 0.
            SBMath.lSub(LN, LTmp, refLZ2Sub);
            LZ2 = refLZ2Sub[0];
            // C = z1 * G + z2 * Q
            TLInt[] refLX1 = new TLInt[] {LX1};
            TLInt[] refLY1 = new TLInt[] {LY1};
            // z1*G uses the curve's base point.
            SBECMath.ecpFpExpJA(LX, LY, LP, LA, LZ1, refLX1, refLY1, Fld);
            LX1 = refLX1[0];
            LY1 = refLY1[0];
            TLInt[] refLX2 = new TLInt[] {LX2};
            TLInt[] refLY2 = new TLInt[] {LY2};
            // z2*Q uses the public point parsed from Qx and Qy.
            SBECMath.ecpFpExpJA(LQX, LQY, LP, LA, LZ2, refLX2, refLY2, Fld);
            LX2 = refLX2[0];
            LY2 = refLY2[0];
            TLInt[] refLXAdd = new TLInt[] {LX};
            TLInt[] refLYAdd = new TLInt[] {LY};
            // The sum is written into LX and LY, replacing the base point, which is not needed
            // again.
            SBECMath.ecpFpAdd(LX1, LY1, LX2, LY2, LP, LA, refLXAdd, refLYAdd, Fld);
            LX = refLXAdd[0];
            LY = refLYAdd[0];
            // A sum with an empty x coordinate has nothing to compare with r, so verification
            // fails.
            if (LX.Length == 0) 
                return result;
            TLInt[] refLTmpFinal = new TLInt[] {LTmp};
            SBMath.lModEx(LX, LN, refLTmpFinal);
            LTmp = refLTmpFinal[0];
            // The result is the comparison of x mod N with r. No exception is thrown for a
            // mismatch.
            result = SBMath.lEqual(LTmp, LR);
        } finally 
        {
            // The finally block releases all eighteen numbers on every exit, including the three
            // early returns above.
            TLInt[] refLHash = new TLInt[] {LHash};
            SBMath.lDestroy(refLHash);
            TLInt freedLHash = refLHash[0];
            TLInt[] refLHash1 = new TLInt[] {LHash1};
            SBMath.lDestroy(refLHash1);
            TLInt freedLHash1 = refLHash1[0];
            TLInt[] refLX = new TLInt[] {LX};
            SBMath.lDestroy(refLX);
            TLInt freedLX = refLX[0];
            TLInt[] refLY = new TLInt[] {LY};
            SBMath.lDestroy(refLY);
            TLInt freedLY = refLY[0];
            TLInt[] refLA = new TLInt[] {LA};
            SBMath.lDestroy(refLA);
            TLInt freedLA = refLA[0];
            TLInt[] refLB = new TLInt[] {LB};
            SBMath.lDestroy(refLB);
            TLInt freedLB = refLB[0];
            TLInt[] refLN = new TLInt[] {LN};
            SBMath.lDestroy(refLN);
            TLInt freedLN = refLN[0];
            TLInt[] refLP = new TLInt[] {LP};
            SBMath.lDestroy(refLP);
            TLInt freedLP = refLP[0];
            TLInt[] refLQX = new TLInt[] {LQX};
            SBMath.lDestroy(refLQX);
            TLInt freedLQX = refLQX[0];
            TLInt[] refLQY = new TLInt[] {LQY};
            SBMath.lDestroy(refLQY);
            TLInt freedLQY = refLQY[0];
            TLInt[] refLR = new TLInt[] {LR};
            SBMath.lDestroy(refLR);
            TLInt freedLR = refLR[0];
            TLInt[] refLS = new TLInt[] {LS};
            SBMath.lDestroy(refLS);
            TLInt freedLS = refLS[0];
            TLInt[] refLX1 = new TLInt[] {LX1};
            SBMath.lDestroy(refLX1);
            TLInt freedLX1 = refLX1[0];
            TLInt[] refLY1 = new TLInt[] {LY1};
            SBMath.lDestroy(refLY1);
            TLInt freedLY1 = refLY1[0];
            TLInt[] refLX2 = new TLInt[] {LX2};
            SBMath.lDestroy(refLX2);
            TLInt freedLX2 = refLX2[0];
            TLInt[] refLY2 = new TLInt[] {LY2};
            SBMath.lDestroy(refLY2);
            TLInt freedLY2 = refLY2[0];
            TLInt[] refLZ1 = new TLInt[] {LZ1};
            SBMath.lDestroy(refLZ1);
            TLInt freedLZ1 = refLZ1[0];
            TLInt[] refLZ2 = new TLInt[] {LZ2};
            SBMath.lDestroy(refLZ2);
            TLInt freedLZ2 = refLZ2[0];
            TLInt[] refLTmp = new TLInt[] {LTmp};
            SBMath.lDestroy(refLTmp);
            TLInt freedLTmp = refLTmp[0];
        }
        return result;
    }
}
