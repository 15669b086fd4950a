package ObnoRix.Base;

public final class SBECMath {
	// Affine point addition over a prime field; an empty x coordinate stands for the point at infinity.
	public static final void ecpFpAdd(TLInt x1, TLInt y1, TLInt x2, TLInt y2, TLInt P, TLInt A, TLInt[] x3, TLInt[] y3, int Field) {
            if (x1.Length == 0)
            {
                SBMath.lCopy(x3, x2);
                SBMath.lCopy(y3, y2);
                return;
            }
            if (x2.Length == 0)
            {
                SBMath.lCopy(x3, x1);
                SBMath.lCopy(y3, y1);
                return;
            }
            TLInt[] refT = {null};
            SBMath.lCreate(refT);
            TLInt T = refT[0];
            TLInt[] refT11 = {null};
            SBMath.lCreate(refT11);
            TLInt T1 = refT11[0];
            TLInt[] refT21 = {null};
            SBMath.lCreate(refT21);
            TLInt T2 = refT21[0];
            TLInt[] refT31 = {null};
            SBMath.lCreate(refT31);
            TLInt T3 = refT31[0];
            TLInt[] refTmp11 = {null};
            SBMath.lCreate(refTmp11);
            TLInt Tmp1 = refTmp11[0];
            TLInt[] refTmp21 = {null};
            SBMath.lCreate(refTmp21);
            TLInt Tmp2 = refTmp21[0];
            TLInt[] refTmp31 = {null};
            SBMath.lCreate(refTmp31);
            TLInt Tmp3 = refTmp31[0];
            SBECMath.fpSub(x2, x1, P, refT11);
            T1 = refT11[0];
            SBECMath.fpSub(y2, y1, P, refT21);
            T2 = refT21[0];
            // A zero x2 - x1 means the points are either equal or mirror images, so the slope
            // formula cannot be used.
            if (!SBECMath.fpIsZero(T1, P))
            {
                // Slope is (y2 - y1) / (x2 - x1); then x3 = slope^2 - x1 - x2 and y3 = slope * (x1
                // - x3) - y1.
                SBECMath.fpDiv(T2, T1, P, refT31, Field);
                T3 = refT31[0];
                SBECMath.fpSqr(T3, P, Tmp1, Tmp2, refT11, Field);
                T1 = refT11[0];
                SBECMath.fpSub(T1, x1, P, refT);
                T = refT[0];
                SBECMath.fpSub(T, x2, P, x3);
                // This step reads the freshly written x3[0], so it must stay after the line above.
                SBECMath.fpSub(x1, x3[0], P, refT11);
                T1 = refT11[0];
                SBECMath.fpMul(T3, T1, P, Tmp1, Tmp2, refT, Field);
                T = refT[0];
                SBECMath.fpSub(T, y1, P, y3);
            }
            else
            {
                // Equal x with different y means P + (-P), which is the point at infinity, marked
                // by an empty x3; y3 is left as it was.
                if (!SBECMath.fpIsZero(T2, P)) x3[0].Length = 0;
                else SBECMath.ecpFpDouble(x1, y1, P, A, x3, y3, Field);
            }
            SBMath.lDestroy(new TLInt[] {T});
            SBMath.lDestroy(new TLInt[] {T1});
            SBMath.lDestroy(new TLInt[] {T2});
            SBMath.lDestroy(new TLInt[] {T3});
            SBMath.lDestroy(new TLInt[] {Tmp1});
            SBMath.lDestroy(new TLInt[] {Tmp2});
            SBMath.lDestroy(new TLInt[] {Tmp3});
	}

	// Converts a point from Jacobian (X, Y, Z) to affine coordinates: x = X / Z^2, y = Y / Z^3.
	public static final void ecpFpJ2A(TLInt X, TLInt Y, TLInt Z, TLInt P, TLInt[] xr, TLInt[] yr, int Field) {
            TLInt[] refT1 = {null};
            SBMath.lCreate(refT1);
            TLInt T1 = refT1[0];
            TLInt[] refT2 = {null};
            SBMath.lCreate(refT2);
            TLInt T2 = refT2[0];
            TLInt[] refT3 = {null};
            SBMath.lCreate(refT3);
            TLInt T3 = refT3[0];
            TLInt[] refT4 = {null};
            SBMath.lCreate(refT4);
            TLInt T4 = refT4[0];
            // Z must be nonzero modulo P, since it is inverted here; ecpFpExpJA checks this before
            // calling.
            SBECMath.fpInv(Z, P, refT1, Field);
            T1 = refT1[0];
            SBECMath.fpSqr(T1, P, T3, T4, refT2, Field);
            T2 = refT2[0];
            SBECMath.fpMul(T1, T2, P, T3, T4, xr, Field);
            // Order matters: xr temporarily holds Z^-3 here, so yr = Y * Z^-3 must be computed
            // before xr is overwritten with X * Z^-2 on the next line.
            SBECMath.fpMul(Y, xr[0], P, T3, T4, yr, Field);
            SBECMath.fpMul(X, T2, P, T3, T4, xr, Field);
            SBMath.lDestroy(new TLInt[] {T1});
            SBMath.lDestroy(new TLInt[] {T2});
            SBMath.lDestroy(new TLInt[] {T3});
            SBMath.lDestroy(new TLInt[] {T4});
	}

	// Scalar multiplication n * (x1, y1) in Jacobian coordinates; uses the faster doubling when A = -3.
	public static final void ecpFpExpJA(TLInt x1, TLInt y1, TLInt P, TLInt A, TLInt n, TLInt[] xr, TLInt[] yr, int Field) {
            TLInt[] refX2 = {null};
            SBMath.lCreate(refX2);
            TLInt X2 = refX2[0];
            TLInt[] refY2 = {null};
            SBMath.lCreate(refY2);
            TLInt Y2 = refY2[0];
            TLInt[] refZ2 = {null};
            SBMath.lCreate(refZ2);
            TLInt Z2 = refZ2[0];
            TLInt[] refX3 = {null};
            SBMath.lCreate(refX3);
            TLInt X3 = refX3[0];
            TLInt[] refY3 = {null};
            SBMath.lCreate(refY3);
            TLInt Y3 = refY3[0];
            TLInt[] refZ3 = {null};
            SBMath.lCreate(refZ3);
            TLInt Z3 = refZ3[0];
            SBECMath.fpInt(refX2, P, 3);
            X2 = refX2[0];
            SBECMath.fpAdd(A, X2, P, refX2);
            X2 = refX2[0];
            // A is treated as -3 exactly when A + 3 is zero modulo P; for example, with P = 7, A =
            // 4 gives 4 + 3 = 7, which is 0.
            boolean AMinus3 = SBECMath.fpIsZero(X2, P);
            // An empty X2 marks the accumulator as the point at infinity, so the first addition
            // just takes the base point.
            X2.Length = 0;
            // This is a left-to-right double-and-add. Bits from the top down to 1 are each added
            // if set and then doubled, and bit 0 is only added. For n = 5 (binary 101), bit 2
            // gives P then 2P, bit 1 gives 4P, and bit 0 gives 5P.
            int bit = SBMath.lBitCount(n) - 1;
            // For n = 0 or 1 the loop is skipped, and only bit 0 decides the result.
            if (bit >= 1)
            {
                bit++;
                do
                {
                    bit--;
                    if (!SBMath.lBitSet(n, bit))
                    {
                        SBMath.lCopy(refX3, X2);
                        X3 = refX3[0];
                        SBMath.lCopy(refY3, Y2);
                        Y3 = refY3[0];
                        SBMath.lCopy(refZ3, Z2);
                        Z3 = refZ3[0];
                    }
                    else
                    {
                        SBECMath.ecpFpJAAdd(X2, Y2, Z2, x1, y1, P, refX3, refY3, refZ3, Field);
                        X3 = refX3[0];
                        Y3 = refY3[0];
                        Z3 = refZ3[0];
                    }
                    if (!AMinus3) SBECMath.ecpFpJDouble(X3, Y3, Z3, P, A, refX2, refY2, refZ2, Field);
                    else SBECMath.ecpFpJDouble(X3, Y3, Z3, P, refX2, refY2, refZ2, Field);
                    X2 = refX2[0];
                    Y2 = refY2[0];
                    Z2 = refZ2[0];
                }
                while (bit > 1);
            }
            if (SBMath.lBitSet(n, 0))
            {
                SBECMath.ecpFpJAAdd(X2, Y2, Z2, x1, y1, P, refX3, refY3, refZ3, Field);
                X3 = refX3[0];
                Y3 = refY3[0];
                Z3 = refZ3[0];
                SBMath.lCopy(refX2, X3);
                X2 = refX2[0];
                SBMath.lCopy(refY2, Y3);
                Y2 = refY2[0];
                SBMath.lCopy(refZ2, Z3);
                Z2 = refZ2[0];
            }
            // The result is the point at infinity when the accumulator stayed empty (n = 0) or Z
            // reduces to zero. It is reported as an empty xr with yr set to zero.
            if (X2.Length != 0 && !SBECMath.fpIsZero(Z2, P)) 
            {
                ecpFpJ2A(X2, Y2, Z2, P, xr, yr, Field); 
                SBMath.lDestroy(new TLInt[] {X2});
                SBMath.lDestroy(new TLInt[] {Y2});
                SBMath.lDestroy(new TLInt[] {Z2});
                SBMath.lDestroy(new TLInt[] {X3});
                SBMath.lDestroy(new TLInt[] {Y3});
                SBMath.lDestroy(new TLInt[] {Z3});
            }
            else
            {
                xr[0].Length = 0;
                SBECMath.fpZero(yr, P);
            }
	}

	// Scalar multiplication n * (x1, y1) in affine coordinates (double-and-add).
	public    static final void ecpFpExp(TLInt x1, TLInt y1, TLInt P, TLInt A, TLInt n, TLInt[] xr, TLInt[] yr, int Field) {
            TLInt[] refX2 = {null};
            SBMath.lCreate(refX2);
            TLInt X2 = refX2[0];
            TLInt[] refY2 = {null};
            SBMath.lCreate(refY2);
            TLInt Y2 = refY2[0];
            TLInt[] refX3 = {null};
            SBMath.lCreate(refX3);
            TLInt X3 = refX3[0];
            TLInt[] refY3 = {null};
            SBMath.lCreate(refY3);
            TLInt Y3 = refY3[0];
            // An empty X2 starts the accumulator at the point at infinity, which ecpFpAdd treats
            // as the identity.
            X2.Length = 0;
            // This uses the same bit walk as ecpFpExpJA, but each step uses affine addition and
            // doubling, which cost a field division each.
            int bit = SBMath.lBitCount(n) - 1;
            if (bit >= 1)
            {
                bit++;
                do
                {		
                    bit--;
                    if (!SBMath.lBitSet(n, bit))
                    {
                        SBMath.lCopy(refX3, X2);
                        X3 = refX3[0];
                        SBMath.lCopy(refY3, Y2);
                        Y3 = refY3[0];
                    }
                    else
                    {
                        SBECMath.ecpFpAdd(X2, Y2, x1, y1, P, A, refX3, refY3, Field);
                        X3 = refX3[0];
                        Y3 = refY3[0];
                    }
                    SBECMath.ecpFpDouble(X3, Y3, P, A, refX2, refY2, Field);
                    X2 = refX2[0];
                    Y2 = refY2[0];
                }
                while (bit > 1);
            }
            if (SBMath.lBitSet(n, 0))
            {
                SBECMath.ecpFpAdd(X2, Y2, x1, y1, P, A, refX3, refY3, Field);
                X3 = refX3[0];
                Y3 = refY3[0];
                SBMath.lCopy(refX2, X3);
                X2 = refX2[0];
                SBMath.lCopy(refY2, Y3);
                Y2 = refY2[0];
            }
            // For n = 0 no addition ever happens, so xr comes back empty (infinity).
            SBMath.lCopy(xr, X2);
            SBMath.lCopy(yr, Y2);
            SBMath.lDestroy(new TLInt[] {X2});
            SBMath.lDestroy(new TLInt[] {Y2});
            SBMath.lDestroy(new TLInt[] {X3});
            SBMath.lDestroy(new TLInt[] {Y3});
	}

	// Checks whether y^2 = x^3 + A*x + B holds modulo P.
	public    static final boolean ecpFpPointOnCurve(TLInt X, TLInt Y, TLInt A, TLInt B, TLInt P, int Field) {
            TLInt[] refT = {null};
            SBMath.lCreate(refT);
            TLInt T = refT[0];
            TLInt[] refT11 = {null};
            SBMath.lCreate(refT11);
            TLInt T1 = refT11[0];
            TLInt[] refT21 = {null};
            SBMath.lCreate(refT21);
            TLInt T2 = refT21[0];
            TLInt[] refT31 = {null};
            SBMath.lCreate(refT31);
            TLInt T3 = refT31[0];
            try
            {
                // T ends up as X^3 + A*X + B, and T3 as Y^2, for the final comparison.
                SBECMath.fpSqr(X, P, T1, T2, refT, Field);
                T = refT[0];
                SBECMath.fpMul(T, X, P, T1, T2, refT31, Field);
                T3 = refT31[0];
                SBECMath.fpMul(X, A, P, T1, T2, refT, Field);
                T = refT[0];
                SBECMath.fpAdd(T, T3, P, refT);
                T = refT[0];
                SBECMath.fpAdd(T, B, P, refT);
                T = refT[0];
                SBECMath.fpSqr(Y, P, T1, T2, refT31, Field);
                T3 = refT31[0];
                return (SBECMath.fpCmp(T, T3, P) == 0);
            }
            finally
            {
                SBMath.lDestroy(new TLInt[] {T});
                SBMath.lDestroy(new TLInt[] {T1});
                SBMath.lDestroy(new TLInt[] {T2});
                SBMath.lDestroy(new TLInt[] {T3});
            }
	}

}
