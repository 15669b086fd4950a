package ObnoRix.Base;

/**
 *
 * Internal. Internal math routines for elliptic curves.
 *
 */
public final class SBECMath {

    /**
     * Doubles a point given as (X1, Y1, Z1) over a binary field, using Z3 = X1^2*Z1^2 and X3 =
     * X1^4 + b*Z1^4. An X with Length 0 marks the point at infinity throughout this class.
     */
    public static final void ecpf2mPLDDouble(TLInt X1, TLInt Y1, TLInt Z1, TLInt a, TLInt b, TLInt P,
                                    TLInt[] X3, TLInt[] Y3, TLInt[] Z3, int Field) {
        // The point at infinity doubles to itself. Only X3's Length is cleared, so Y3 and Z3 keep
        // whatever they held before.
        if (X1.Length != 0) {
            TLInt[] Tmp1f = new TLInt[1];
            SBMath.lCreate(Tmp1f);
            TLInt Tmp1 = Tmp1f[0];

            TLInt[] T1f = new TLInt[1];
            SBMath.lCreate(T1f);
            TLInt T1 = T1f[0];

            TLInt[] T2f = new TLInt[1];
            SBMath.lCreate(T2f);
            TLInt T2 = T2f[0];

            TLInt[] T3f = new TLInt[1];
            SBMath.lCreate(T3f);
            TLInt T3 = T3f[0];

            TLInt[] T1tmp = new TLInt[1];
            TLInt[] T2tmp = new TLInt[1];
            TLInt[] Z3tmp = new TLInt[1];

            // T1 := Z1^2
            T1tmp[0] = T1; f2mPSqr(Z1, P, T1tmp, Field); T1 = T1tmp[0];

            // T2 := X1^2
            T2tmp[0] = T2; f2mPSqr(X1, P, T2tmp, Field); T2 = T2tmp[0];

            // Z3 := T1 * T2
            T1tmp[0] = Tmp1; Z3tmp[0] = Z3[0]; f2mPMul(T1, T2, P, T1tmp, Z3tmp, Field);
                // Every out slot is read back after the call, so each local always holds the
                // object the callee left in it. Tmp1 is the scratch argument of f2mPMul.
                Tmp1 = T1tmp[0]; Z3[0] = Z3tmp[0];

            // X3 := (T2 * T2) + (b * (T1 * T1))
            TLInt[] X3tmp = new TLInt[1]; X3tmp[0] = X3[0]; f2mPSqr(T2, P, X3tmp, Field); X3[0] = X3tmp[0];

            // T3 = Z1^4. T2 then becomes b*Z1^4, and that value is the T2 used in the Y3 formula
            // below.
            TLInt[] T3tmp = new TLInt[1]; T3tmp[0] = T3; f2mPSqr(T1, P, T3tmp, Field); T3 = T3tmp[0];
            T1tmp[0] = Tmp1; T2tmp[0] = T2; f2mPMul(b, T3, P, T1tmp, T2tmp, Field);
                Tmp1 = T1tmp[0]; T2 = T2tmp[0];

            X3tmp[0] = X3[0]; f2mPAdd(X3[0], T2, P, X3tmp); X3[0] = X3tmp[0];

            // Y3 := X3 * (Y1^2 + a * Z3 + T2) + T2 * Z3
            T1tmp[0] = T1; f2mPSqr(Y1, P, T1tmp, Field); T1 = T1tmp[0];

            // When a is 1, a*Z3 is just Z3, which saves a multiplication. When a is 0, the term
            // drops out entirely.
            if (!f2mPIsOne(a, P)) {
                if (!f2mPIsZero(a, P)) {
                    T1tmp[0] = Tmp1; T2tmp[0] = T3; f2mPMul(a, Z3[0], P, T1tmp, T2tmp, Field);
                            Tmp1 = T1tmp[0]; T3 = T2tmp[0];
                    T1tmp[0] = T1; f2mPAdd(T1, T3, P, T1tmp); T1 = T1tmp[0];
                }
            } else {
                T1tmp[0] = T1; f2mPAdd(T1, Z3[0], P, T1tmp); T1 = T1tmp[0];
            }

            T1tmp[0] = T1; f2mPAdd(T1, T2, P, T1tmp); T1 = T1tmp[0];
            TLInt[] Y3tmp = new TLInt[1];
            T1tmp[0] = Tmp1; Y3tmp[0] = Y3[0];
                f2mPMul(X3[0], T1, P, T1tmp, Y3tmp, Field);
                Tmp1 = T1tmp[0]; Y3[0] = Y3tmp[0];
            // T1 is no longer needed at this point, so it is overwritten with T2*Z3.
            T1tmp[0] = Tmp1; T2tmp[0] = T1; f2mPMul(T2, Z3[0], P, T1tmp, T2tmp, Field);
                Tmp1 = T1tmp[0]; T1 = T2tmp[0];
            Y3tmp[0] = Y3[0]; f2mPAdd(Y3[0], T1, P, Y3tmp); Y3[0] = Y3tmp[0];

            // All four temporaries are released on every path, including T3 when the a branch
            // never wrote it.
            T3tmp[0] = T3; SBMath.lDestroy(T3tmp);
            T1tmp[0] = T1; SBMath.lDestroy(T1tmp);
            T2tmp[0] = T2; SBMath.lDestroy(T2tmp);
            TLInt[] Tmp1tmp = new TLInt[1]; Tmp1tmp[0] = Tmp1; SBMath.lDestroy(Tmp1tmp);
        } else {
            X3[0].Length = 0;
        }
    }
    /**
     * Adds an affine point (x2, y2) to (X1, Y1, Z1) and returns the sum with its own Z3.
     */
    public static final void ecpf2mPLDAAdd(TLInt X1, TLInt Y1, TLInt Z1, TLInt x2, TLInt y2,
            TLInt a, TLInt b, TLInt P, TLInt[] X3, TLInt[] Y3, TLInt[] Z3, int Field) {
        // If the affine operand is infinity, the result is a copy of the first point.
        if (x2.Length != 0) {
            // If the first point is infinity, the result is (x2, y2) with Z3 set to one.
            if (X1.Length != 0) {
                TLInt[] Tmp1f = new TLInt[1];
                SBMath.lCreate(Tmp1f);
                TLInt Tmp1 = Tmp1f[0];

                TLInt[] T1f = new TLInt[1];
                SBMath.lCreate(T1f);
                TLInt T1 = T1f[0];

                TLInt[] T2f = new TLInt[1];
                SBMath.lCreate(T2f);
                TLInt T2 = T2f[0];

                TLInt[] T3f = new TLInt[1];
                SBMath.lCreate(T3f);
                TLInt T3 = T3f[0];

                TLInt[] T4f = new TLInt[1];
                SBMath.lCreate(T4f);
                TLInt T4 = T4f[0];

                // T1 := x2 * Z1;
                // T2 := Z1^2;
                TLInt[] Tmp1tmp = new TLInt[1]; Tmp1tmp[0] = Tmp1;
                TLInt[] T1tmp = new TLInt[1]; T1tmp[0] = T1;
                f2mPMul(x2, Z1, P, Tmp1tmp, T1tmp, Field);
                Tmp1 = Tmp1tmp[0]; T1 = T1tmp[0];

                TLInt[] T2tmp = new TLInt[1]; T2tmp[0] = T2;
                f2mPSqr(Z1, P, T2tmp, Field);
                T2 = T2tmp[0];

                // X3 := T1 + X1;
                // T1 := Z1 * X3;
                TLInt[] X3tmp = new TLInt[1]; X3tmp[0] = X3[0];
                f2mPAdd(T1, X1, P, X3tmp); X3[0] = X3tmp[0];

                Tmp1tmp[0] = Tmp1; T1tmp[0] = T1;
                f2mPMul(Z1, X3[0], P, Tmp1tmp, T1tmp, Field);
                Tmp1 = Tmp1tmp[0]; T1 = T1tmp[0];

                // Y3 := Y1 + T2 * y2;
                Tmp1tmp[0] = Tmp1;
                TLInt[] T3tmp = new TLInt[1]; T3tmp[0] = T3;
                f2mPMul(T2, y2, P, Tmp1tmp, T3tmp, Field);
                Tmp1 = Tmp1tmp[0]; T3 = T3tmp[0];
                TLInt[] Y3tmp = new TLInt[1]; Y3tmp[0] = Y3[0];
                f2mPAdd(Y1, T3, P, Y3tmp); Y3[0] = Y3tmp[0];

                // X3 = x2*Z1 + X1, and it is zero exactly when both points share an x. Without
                // this test, the general formula would be used for equal or opposite points.
                if (!f2mPIsZero(X3[0], P)) {
                    // Z3 := T1^2;
                    // T3 := T1 * Y3;
                    TLInt[] Z3tmp = new TLInt[1]; Z3tmp[0] = Z3[0]; f2mPSqr(T1, P, Z3tmp, Field);
                        Z3[0] = Z3tmp[0];
                    Tmp1tmp[0] = Tmp1; T3tmp[0] = T3; f2mPMul(T1, Y3[0], P, Tmp1tmp, T3tmp, Field);
                        Tmp1 = Tmp1tmp[0]; T3 = T3tmp[0];

                    if (!f2mPIsOne(a, P)) {
                        if (!f2mPIsZero(a, P)) {
                            TLInt[] T4tmp = new TLInt[1];
                            Tmp1tmp[0] = Tmp1; T4tmp[0] = T4;
                                f2mPMul(T2, a, P, Tmp1tmp, T4tmp, Field);
                            Tmp1 = Tmp1tmp[0]; T4 = T4tmp[0];

                            // T1 := T1 + (a * T2);
                            T1tmp[0] = T1;
                            f2mPAdd(T1, T4, P, T1tmp);
                            T1 = T1tmp[0];
                        }
                    } else {
                        T1tmp[0] = T1;
                        f2mPAdd(T1, T2, P, T1tmp);
                        T1 = T1tmp[0];
                    }

                    // X3 := T1 * X3^2 + Y3^2 + T3;
                    T2tmp[0] = T2;
                    f2mPSqr(X3[0], P, T2tmp, Field);
                    T2 = T2tmp[0];

                    // At this point T1 holds Z1*X3, plus a*Z1^2 when a is not 0.
                    Tmp1tmp[0] = Tmp1; X3tmp[0] = X3[0]; f2mPMul(T1, T2, P, Tmp1tmp,
                        X3tmp, Field);
                    Tmp1 = Tmp1tmp[0]; X3[0] = X3tmp[0];

                    T2tmp[0] = T2; f2mPSqr(Y3[0], P, T2tmp, Field);
                        T2 = T2tmp[0];
                    X3tmp[0] = X3[0]; f2mPAdd(X3[0], T2, P, X3tmp); X3[0] = X3tmp[0];
                    X3tmp[0] = X3[0]; f2mPAdd(X3[0], T3, P, X3tmp);
                        X3[0] = X3tmp[0];

                    // Y3 := (x2 * Z3 + X3) * (T3 + Z3) + Z3^2 * (x2 + y2);
                    Tmp1tmp[0] = Tmp1; T2tmp[0] = T2;
                    f2mPMul(x2, Z3[0], P, Tmp1tmp, T2tmp, Field);
                    Tmp1 = Tmp1tmp[0]; T2 = T2tmp[0];
                    T2tmp[0] = T2; f2mPAdd(T2, X3[0], P, T2tmp); T2 = T2tmp[0];
                    // T1 and T3 are reused here; their earlier values are not needed after X3 is
                    // complete.
                    T1tmp[0] = T1; f2mPSqr(Z3[0], P, T1tmp, Field); T1 = T1tmp[0];
                    T3tmp[0] = T3; f2mPAdd(T3, Z3[0], P, T3tmp); T3 = T3tmp[0];
                    Tmp1tmp[0] = Tmp1; Y3tmp[0] = Y3[0];
                    f2mPMul(T2, T3, P, Tmp1tmp, Y3tmp, Field);
                    Tmp1 = Tmp1tmp[0]; Y3[0] = Y3tmp[0];
                    // T2 is reused for x2 + y2.
                    T2tmp[0] = T2; f2mPAdd(x2, y2, P, T2tmp); T2 = T2tmp[0];
                    Tmp1tmp[0] = Tmp1; T3tmp[0] = T3;
                    f2mPMul(T1, T2, P, Tmp1tmp, T3tmp, Field);
                    Tmp1 = Tmp1tmp[0]; T3 = T3tmp[0];
                    Y3tmp[0] = Y3[0]; f2mPAdd(Y3[0], T3, P, Y3tmp); Y3[0] = Y3tmp[0];
                } else {
                    // Same x with Y1 + Z1^2*y2 nonzero means the y values differ, so the sum is
                    // infinity.
                    if (!f2mPIsZero(Y3[0], P)) {
                        // point-at-infinity
                        X3[0].Length = 0;
                    } else {
                        // With the same x and the same y the points are equal, so the affine point
                        // is doubled with Z = 1.
                        T1tmp[0] = T1;
                        f2mPOne(T1tmp, P); T1 = T1tmp[0];
                        TLInt[] X3tmp3 = new TLInt[1]; X3tmp3[0] = X3[0];
                        TLInt[] Y3tmp3 = new TLInt[1]; Y3tmp3[0] = Y3[0];
                        TLInt[] Z3tmp3 = new TLInt[1]; Z3tmp3[0] = Z3[0];
                        ecpf2mPLDDouble(x2, y2, T1, a, b, P, X3tmp3, Y3tmp3, Z3tmp3, Field);
                            X3[0] = X3tmp3[0]; Y3[0] = Y3tmp3[0]; Z3[0] = Z3tmp3[0];
                    }
                }
                // This cleanup runs after both branches. T4 is released even when the a = 0 or a =
                // 1 path left it unused.
                T1tmp[0] = T1; SBMath.lDestroy(T1tmp);
                T2tmp[0] = T2; SBMath.lDestroy(T2tmp);
                T3tmp[0] = T3; SBMath.lDestroy(T3tmp);
                TLInt[] T4tmp = new TLInt[1]; T4tmp[0] = T4; SBMath.lDestroy(T4tmp);
                Tmp1tmp[0] = Tmp1; SBMath.lDestroy(Tmp1tmp);
            } else {
                TLInt[] X3tmp = new TLInt[1]; X3tmp[0] = X3[0];
                SBMath.lCopy(X3tmp, x2); X3[0] = X3tmp[0];
                TLInt[] Y3tmp = new TLInt[1]; Y3tmp[0] = Y3[0];
                SBMath.lCopy(Y3tmp, y2); Y3[0] = Y3tmp[0];
                TLInt[] Z3tmp = new TLInt[1]; Z3tmp[0] = Z3[0];
                f2mPOne(Z3tmp, P); Z3[0] = Z3tmp[0];
            }
        } else {
            TLInt[] X3tmp = new TLInt[1]; X3tmp[0] = X3[0];
            SBMath.lCopy(X3tmp, X1); X3[0] = X3tmp[0];
            TLInt[] Y3tmp = new TLInt[1]; Y3tmp[0] = Y3[0];
            SBMath.lCopy(Y3tmp, Y1); Y3[0] = Y3tmp[0];
            TLInt[] Z3tmp = new TLInt[1]; Z3tmp[0] = Z3[0];
            SBMath.lCopy(Z3tmp, Z1); Z3[0] = Z3tmp[0];
        }
    }
    /**
     * Doubles an affine point using lambda = x1 + y1/x1.
     */
    public static final void ecpf2mPDouble(TLInt x1, TLInt y1, TLInt a, TLInt b,
                                     TLInt P, TLInt[] x3, TLInt[] y3, int Field) {
        // A point with x1 = 0, like infinity, doubles to infinity. This check also keeps the
        // division by x1 below from dividing by zero.
        if (x1.Length != 0 && !f2mPIsZero(x1, P)) {
            TLInt[] Tmp1f = new TLInt[1];
            SBMath.lCreate(Tmp1f);
            TLInt Tmp1 = Tmp1f[0];

            TLInt[] T1f = new TLInt[1];
            SBMath.lCreate(T1f);
            TLInt T1 = T1f[0];

            TLInt[] T2f = new TLInt[1];
            SBMath.lCreate(T2f);
            TLInt T2 = T2f[0];

            // T1 := (x1 + y1/x1)
            TLInt[] T1tmp = new TLInt[1]; T1tmp[0] = T1;
            f2mPDiv(y1, x1, P, T1tmp); T1 = T1tmp[0];
            T1tmp[0] = T1;
            f2mPAdd(x1, T1, P, T1tmp); T1 = T1tmp[0];

            // x3 := T1^2 + T1 + a
            TLInt[] T2tmp = new TLInt[1]; T2tmp[0] = T2;
            f2mPSqr(T1, P, T2tmp, Field); T2 = T2tmp[0];
            TLInt[] x3tmp = new TLInt[1]; x3tmp[0] = x3[0];
            f2mPAdd(T1, T2, P, x3tmp); x3[0] = x3tmp[0];
            x3tmp[0] = x3[0];
            f2mPAdd(x3[0], a, P, x3tmp); x3[0] = x3tmp[0];

            // y3 := x1^2 + T1 * x3 + x3
            TLInt[] y3tmp = new TLInt[1]; y3tmp[0] = y3[0];
            // y3 is filled with x1^2 first, then T1*x3 and x3 are added into it.
            f2mPSqr(x1, P, y3tmp, Field); y3[0] = y3tmp[0];
            TLInt[] Tmp1tmp = new TLInt[1]; Tmp1tmp[0] = Tmp1; T2tmp[0] = T2;
            f2mPMul(T1, x3[0], P, Tmp1tmp, T2tmp, Field);
            Tmp1 = Tmp1tmp[0]; T2 = T2tmp[0];
            y3tmp[0] = y3[0];
            f2mPAdd(y3[0], T2, P, y3tmp); y3[0] = y3tmp[0];
            y3tmp[0] = y3[0];
            f2mPAdd(y3[0], x3[0], P, y3tmp); y3[0] = y3tmp[0];

            T1tmp[0] = T1; SBMath.lDestroy(T1tmp);
            T2tmp[0] = T2; SBMath.lDestroy(T2tmp);
            Tmp1tmp[0] = Tmp1; SBMath.lDestroy(Tmp1tmp);
        } else
            x3[0].Length = 0;
    }
    /**
     * Adds two affine points. In a binary field, addition is also subtraction, so x1 + x2 is the
     * difference of the x values.
     */
    public static final void ecpf2mPAdd(TLInt x1, TLInt y1, TLInt x2, TLInt y2,
                                  TLInt a, TLInt b, TLInt P, TLInt[] x3, TLInt[] y3, int Field) {
        // An x2 with Length 0 is infinity, so the result is a copy of (x1, y1), which may itself
        // be infinity.
        if (x2.Length != 0) {
            if (x1.Length != 0) {
                TLInt[] Tmp1f = new TLInt[1];
                SBMath.lCreate(Tmp1f);
                TLInt Tmp1 = Tmp1f[0];

                TLInt[] T1f = new TLInt[1];
                SBMath.lCreate(T1f);
                TLInt T1 = T1f[0];

                TLInt[] T2f = new TLInt[1];
                SBMath.lCreate(T2f);
                TLInt T2 = T2f[0];

                TLInt[] T3f = new TLInt[1];
                SBMath.lCreate(T3f);
                TLInt T3 = T3f[0];

                // Distinct x values make x1 + x2 nonzero, so the division by T1 below is defined.
                if (f2mPCmp(x1, x2, P) != 0) {
                    // x3 := ((y1 +y2)/(x1 + x2))^2 + (y1 +y2)/(x1 + x2) + x1 + x2 + a
                    TLInt[] T1tmp = new TLInt[1]; T1tmp[0] = T1;
                    f2mPAdd(x1, x2, P, T1tmp); T1 = T1tmp[0];
                    TLInt[] T2tmp = new TLInt[1]; T2tmp[0] = T2;
                    f2mPAdd(y1, y2, P, T2tmp); T2 = T2tmp[0];
                    TLInt[] T3tmp = new TLInt[1]; T3tmp[0] = T3;
                    f2mPDiv(T2, T1, P, T3tmp); T3 = T3tmp[0];
                    TLInt[] x3tmp = new TLInt[1]; x3tmp[0] = x3[0];
                    f2mPSqr(T3, P, x3tmp, Field); x3[0] = x3tmp[0];
                    x3tmp[0] = x3[0];
                    f2mPAdd(x3[0], T3, P, x3tmp); x3[0] = x3tmp[0];
                    x3tmp[0] = x3[0];
                    f2mPAdd(x3[0], T1, P, x3tmp); x3[0] = x3tmp[0];
                    x3tmp[0] = x3[0];
                    f2mPAdd(x3[0], a, P, x3tmp); x3[0] = x3tmp[0];

                    // y3 := T3 * (x1 + x3) + x3 + y1
                    T1tmp[0] = T1;
                    f2mPAdd(x1, x3[0], P, T1tmp); T1 = T1tmp[0];
                    TLInt[] Tmp1tmp = new TLInt[1]; Tmp1tmp[0] = Tmp1;
                    TLInt[] y3tmp = new TLInt[1]; y3tmp[0] = y3[0];
                    f2mPMul(T3, T1, P, Tmp1tmp, y3tmp, Field);
                    Tmp1 = Tmp1tmp[0]; y3[0] = y3tmp[0];
                    y3tmp[0] = y3[0];
                    f2mPAdd(y3[0], x3[0], P, y3tmp); y3[0] = y3tmp[0];
                    y3tmp[0] = y3[0];
                    f2mPAdd(y3[0], y1, P, y3tmp); y3[0] = y3tmp[0];
                } else
                    if (f2mPCmp(y1, y2, P) != 0) {
                        //Point-at-infinity
                        x3[0].Length = 0;
                    } else {
                        // The points are equal, so the result is a doubling. That doubling returns
                        // infinity when x1 is zero.
                        TLInt[] x3tmp3 = new TLInt[1]; x3tmp3[0] = x3[0];
                        TLInt[] y3tmp3 = new TLInt[1]; y3tmp3[0] = y3[0];
                        ecpf2mPDouble(x1, y1, a, b, P, x3tmp3, y3tmp3, Field);
                        x3[0] = x3tmp3[0]; y3[0] = y3tmp3[0];
                    }

                TLInt[] T1tmp = new TLInt[1]; T1tmp[0] = T1;
                SBMath.lDestroy(T1tmp);
                TLInt[] T2tmp = new TLInt[1]; T2tmp[0] = T2;
                SBMath.lDestroy(T2tmp);
                TLInt[] T3tmp = new TLInt[1]; T3tmp[0] = T3;
                SBMath.lDestroy(T3tmp);
                TLInt[] Tmp1tmp = new TLInt[1]; Tmp1tmp[0] = Tmp1;
                SBMath.lDestroy(Tmp1tmp);
            } else {
                // The first point is infinity, so the sum is a copy of the second point.
                TLInt[] x3tmp = new TLInt[1]; x3tmp[0] = x3[0]; SBMath.lCopy(x3tmp, x2); x3[0] = x3tmp[0];
                TLInt[] y3tmp = new TLInt[1]; y3tmp[0] = y3[0]; SBMath.lCopy(y3tmp, y2); y3[0] = y3tmp[0];
            }
        } else {
            TLInt[] x3tmp = new TLInt[1]; x3tmp[0] = x3[0]; SBMath.lCopy(x3tmp, x1); x3[0] = x3tmp[0];
            TLInt[] y3tmp = new TLInt[1]; y3tmp[0] = y3[0]; SBMath.lCopy(y3tmp, y1); y3[0] = y3tmp[0];
        }
    }

}
