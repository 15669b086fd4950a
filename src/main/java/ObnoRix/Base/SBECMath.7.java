package ObnoRix.Base;

/**
 * Points use jacobian (X, Y, Z) or affine (x, y) coordinates mod P. An X with Length 0 stands for
 * the point at infinity, and results come back in slot 0 of the output arrays.
 */
public final class SBECMath {

	// Elliptic curve math operations (in jacobian), doubling for curves with a = -3
	public static final void ecpFpJDouble(TLInt X1, TLInt Y1, TLInt Z1, TLInt P, TLInt[] X3, TLInt[] Y3, TLInt[] Z3, int Field) {
		// Infinity doubles to infinity: only X3[0] is emptied, and Y3 and Z3 are left as they
		// were. X1 and Y1 are last read before X3[0] and Y3[0] are first set.
		if (X1.Length != 0) {
			TLInt T, T1, T2, T3, Tmp1, Tmp2;
			TLInt[] R;
			R = new TLInt[1];
			SBMath.lCreate(R);
			T = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T2 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T3 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp2 = R[0];

			// Each call leaves its result in R[0], which is read back so the local follows
			// whatever object the callee stored.
			R = new TLInt[] { T };
			fpSqr(Z1, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { T2 };
			fpSub(X1, T, P, R);
			T2 = R[0];
			R = new TLInt[] { T1 };
			fpAdd(X1, T, P, R);
			T1 = R[0];
			R = new TLInt[] { T };
			// T = (X1 - Z1^2)(X1 + Z1^2) = X1^2 - Z1^4, so 3T below equals 3*X1^2 + a*Z1^4 with a
			// = -3, without squaring X1 or Z1^2.
			fpMul(T1, T2, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { Tmp1 };
			// Tmp1 holds 2T only briefly: it is consumed on the next line, before the following
			// fpMul reuses Tmp1 as scratch.
			fpAdd(T, T, P, R);
			Tmp1 = R[0];
			R = new TLInt[] { T2 };
			fpAdd(Tmp1, T, P, R);
			T2 = R[0];
			R = new TLInt[] { T };
			// Z3 = 2*Y1*Z1. Y3[0] then serves as scratch for 4*Y1^2 and 8*Y1^4 before it gets its
			// final value.
			fpAdd(Y1, Y1, P, R);
			T = R[0];
			R = new TLInt[] { Z3[0] };
			fpMul(T, Z1, P, Tmp1, Tmp2, R, Field);
			Z3[0] = R[0];
			R = new TLInt[] { Y3[0] };
			fpSqr(T, P, Tmp1, Tmp2, R, Field);
			Y3[0] = R[0];
			R = new TLInt[] { T3 };
			// T3 = 4*X1*Y1^2 (S), and M is held in T2. Then X3 = M^2 - 2S and Y3 = M(S - X3) -
			// 8*Y1^4.
			fpMul(Y3[0], X1, P, Tmp1, Tmp2, R, Field);
			T3 = R[0];
			R = new TLInt[] { T };
			fpSqr(Y3[0], P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { Y3[0] };
			fpDiv2(T, P, R);
			Y3[0] = R[0];
			R = new TLInt[] { T };
			fpSqr(T2, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { T1 };
			fpAdd(T3, T3, P, R);
			T1 = R[0];
			R = new TLInt[] { X3[0] };
			fpSub(T, T1, P, R);
			X3[0] = R[0];
			R = new TLInt[] { T };
			fpSub(T3, X3[0], P, R);
			T = R[0];
			R = new TLInt[] { T1 };
			fpMul(T, T2, P, Tmp1, Tmp2, R, Field);
			T1 = R[0];
			R = new TLInt[] { T };
			fpSub(T1, Y3[0], P, R);
			T = R[0];
			R = new TLInt[] { Y3[0] };
			SBMath.lCopy(R, T);
			Y3[0] = R[0];

			SBMath.lDestroy(new TLInt[] { T });
			SBMath.lDestroy(new TLInt[] { T1 });
			SBMath.lDestroy(new TLInt[] { T2 });
			SBMath.lDestroy(new TLInt[] { T3 });
			SBMath.lDestroy(new TLInt[] { Tmp1 });
			SBMath.lDestroy(new TLInt[] { Tmp2 });
		} else {
			X3[0].Length = 0;
		}
	}

	// Doubling in jacobian coordinates for an arbitrary curve parameter A
	public static final void ecpFpJDouble(TLInt X1, TLInt Y1, TLInt Z1, TLInt P, TLInt A, TLInt[] X3, TLInt[] Y3, TLInt[] Z3,
			int Field) {
		if (X1.Length != 0) {
			TLInt T, T1, T2, T3, Tmp1, Tmp2;
			TLInt[] R;
			R = new TLInt[1];
			SBMath.lCreate(R);
			T = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T2 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T3 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp2 = R[0];

			// T = A * Z1^4
			if (!fpIsZero(A, P)) {
				R = new TLInt[] { T };
				fpSqr(Z1, P, Tmp1, Tmp2, R, Field);
				T = R[0];
				R = new TLInt[] { T2 };
				fpSqr(T, P, Tmp1, Tmp2, R, Field);
				T2 = R[0];
				R = new TLInt[] { T };
				fpMul(A, T2, P, Tmp1, Tmp2, R, Field);
				T = R[0];
			} else {
				R = new TLInt[] { T };
				fpZero(R, P);
				T = R[0];
			}
			// T2 becomes M = 3*X1^2 + A*Z1^4. With A zero, the two squarings and the multiply are
			// skipped and M is 3*X1^2. From here on the steps match the a = -3 overload.
			R = new TLInt[] { T1 };
			fpSqr(X1, P, Tmp1, Tmp2, R, Field);
			T1 = R[0];
			R = new TLInt[] { T2 };
			fpAdd(T1, T1, P, R);
			T2 = R[0];
			R = new TLInt[] { T1 };
			fpAdd(T2, T1, P, R);
			T1 = R[0];
			R = new TLInt[] { T2 };
			fpAdd(T, T1, P, R);
			T2 = R[0];
			R = new TLInt[] { T };
			fpAdd(Y1, Y1, P, R);
			T = R[0];
			R = new TLInt[] { Z3[0] };
			fpMul(T, Z1, P, Tmp1, Tmp2, R, Field);
			Z3[0] = R[0];
			R = new TLInt[] { Y3[0] };
			fpSqr(T, P, Tmp1, Tmp2, R, Field);
			Y3[0] = R[0];
			R = new TLInt[] { T3 };
			fpMul(Y3[0], X1, P, Tmp1, Tmp2, R, Field);
			T3 = R[0];
			R = new TLInt[] { T };
			fpSqr(Y3[0], P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { Y3[0] };
			fpDiv2(T, P, R);
			Y3[0] = R[0];
			R = new TLInt[] { T };
			fpSqr(T2, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { T1 };
			fpAdd(T3, T3, P, R);
			T1 = R[0];
			R = new TLInt[] { X3[0] };
			fpSub(T, T1, P, R);
			X3[0] = R[0];
			R = new TLInt[] { T };
			fpSub(T3, X3[0], P, R);
			T = R[0];
			R = new TLInt[] { T1 };
			fpMul(T, T2, P, Tmp1, Tmp2, R, Field);
			T1 = R[0];
			R = new TLInt[] { T };
			fpSub(T1, Y3[0], P, R);
			T = R[0];
			R = new TLInt[] { Y3[0] };
			SBMath.lCopy(R, T);
			Y3[0] = R[0];

			SBMath.lDestroy(new TLInt[] { T });
			SBMath.lDestroy(new TLInt[] { T1 });
			SBMath.lDestroy(new TLInt[] { T2 });
			SBMath.lDestroy(new TLInt[] { T3 });
			SBMath.lDestroy(new TLInt[] { Tmp1 });
			SBMath.lDestroy(new TLInt[] { Tmp2 });
		} else {
			X3[0].Length = 0;
		}
	}

	// Adds an affine point (x2, y2) to a jacobian point (X1, Y1, Z1)
	public static final void ecpFpJAAdd(TLInt X1, TLInt Y1, TLInt Z1, TLInt x2, TLInt y2, TLInt P, TLInt[] X3, TLInt[] Y3, TLInt[] Z3,
			int Field) {
		// The affine point is taken with Z = 1. If it is infinity, the jacobian input is copied as
		// is, even when that is infinity too. If only X1 is infinity, the result is (x2, y2, 1).
		if (x2.Length != 0) {
			if (X1.Length != 0) {
				TLInt T, T1, T2, T3, T4, Tmp1, Tmp2;
				TLInt[] R;
				R = new TLInt[1];
				SBMath.lCreate(R);
				T = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				T1 = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				T2 = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				T3 = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				T4 = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				Tmp1 = R[0];
				R = new TLInt[1];
				SBMath.lCreate(R);
				Tmp2 = R[0];

				R = new TLInt[] { T1 };
				fpSqr(Z1, P, Tmp1, Tmp2, R, Field);
				T1 = R[0];
				R = new TLInt[] { T2 };
				fpMul(T1, Z1, P, Tmp1, Tmp2, R, Field);
				T2 = R[0];
				R = new TLInt[] { T };
				fpMul(T1, x2, P, Tmp1, Tmp2, R, Field);
				T = R[0];
				R = new TLInt[] { T1 };
				fpSub(T, X1, P, R);
				T1 = R[0];
				R = new TLInt[] { T };
				fpMul(T2, y2, P, Tmp1, Tmp2, R, Field);
				T = R[0];
				R = new TLInt[] { T2 };
				fpSub(T, Y1, P, R);
				T2 = R[0];
				// T1 = x2*Z1^2 - X1 (H) and T2 = y2*Z1^3 - Y1 (r). H = 0 means both points have
				// the same affine x.
				if (!fpIsZero(T1, P)) {
					R = new TLInt[] { Z3[0] };
					fpMul(Z1, T1, P, Tmp1, Tmp2, R, Field);
					Z3[0] = R[0];
					R = new TLInt[] { T3 };
					fpSqr(T1, P, Tmp1, Tmp2, R, Field);
					T3 = R[0];
					R = new TLInt[] { T4 };
					fpMul(T3, T1, P, Tmp1, Tmp2, R, Field);
					T4 = R[0];
					R = new TLInt[] { T };
					fpMul(T3, X1, P, Tmp1, Tmp2, R, Field);
					T = R[0];
					R = new TLInt[] { T3 };
					SBMath.lCopy(R, T);
					T3 = R[0];
					R = new TLInt[] { T1 };
					fpAdd(T3, T3, P, R);
					T1 = R[0];
					R = new TLInt[] { X3[0] };
					// X3 = r^2 - 2*X1*H^2 - H^3, Y3 = r(X1*H^2 - X3) - Y1*H^3, Z3 = Z1*H.
					fpSqr(T2, P, Tmp1, Tmp2, R, Field);
					X3[0] = R[0];
					R = new TLInt[] { T };
					fpSub(X3[0], T1, P, R);
					T = R[0];
					R = new TLInt[] { X3[0] };
					fpSub(T, T4, P, R);
					X3[0] = R[0];
					R = new TLInt[] { T };
					fpSub(T3, X3[0], P, R);
					T = R[0];
					R = new TLInt[] { T3 };
					fpMul(T, T2, P, Tmp1, Tmp2, R, Field);
					T3 = R[0];
					R = new TLInt[] { T };
					fpMul(T4, Y1, P, Tmp1, Tmp2, R, Field);
					T = R[0];
					R = new TLInt[] { Y3[0] };
					fpSub(T3, T, P, R);
					Y3[0] = R[0];
				} else {
					// Equal x with nonzero r means the points are negatives of each other, so the
					// sum is infinity.
					if (!fpIsZero(T2, P)) {
						X3[0].Length = 0;
					} else {
						// same point: double it with Z = 1
						R = new TLInt[] { T };
						fpOne(R, P);
						T = R[0];
						TLInt[] RX = { X3[0] };
						TLInt[] RY = { Y3[0] };
						TLInt[] RZ = { Z3[0] };
						// This overload assumes a = -3 and takes no A.
						ecpFpJDouble(x2, y2, T, P, RX, RY, RZ, Field);
						X3[0] = RX[0];
						Y3[0] = RY[0];
						Z3[0] = RZ[0];
					}
				}

				SBMath.lDestroy(new TLInt[] { T });
				SBMath.lDestroy(new TLInt[] { T1 });
				SBMath.lDestroy(new TLInt[] { T2 });
				SBMath.lDestroy(new TLInt[] { T3 });
				SBMath.lDestroy(new TLInt[] { T4 });
				SBMath.lDestroy(new TLInt[] { Tmp1 });
				SBMath.lDestroy(new TLInt[] { Tmp2 });
			} else {
				TLInt[] R = { X3[0] };
				SBMath.lCopy(R, x2);
				X3[0] = R[0];
				R = new TLInt[] { Y3[0] };
				SBMath.lCopy(R, y2);
				Y3[0] = R[0];
				R = new TLInt[] { Z3[0] };
				fpOne(R, P);
				Z3[0] = R[0];
			}
		} else {
			TLInt[] R = { X3[0] };
			SBMath.lCopy(R, X1);
			X3[0] = R[0];
			R = new TLInt[] { Y3[0] };
			SBMath.lCopy(R, Y1);
			Y3[0] = R[0];
			R = new TLInt[] { Z3[0] };
			SBMath.lCopy(R, Z1);
			Z3[0] = R[0];
		}
	}

	// Doubling in affine coordinates
	public static final void ecpFpDouble(TLInt x1, TLInt y1, TLInt P, TLInt A, TLInt[] x3, TLInt[] y3, int Field) {
		// A vertical tangent (y1 = 0) doubles to infinity. This also keeps the divisor 2*y1 below
		// from being zero.
		if (x1.Length == 0 || fpIsZero(y1, P)) {
			x3[0].Length = 0;
		} else {
			TLInt T, T1, T2, T3, Tmp1, Tmp2, Tmp3;
			TLInt[] R;
			R = new TLInt[1];
			SBMath.lCreate(R);
			T = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T2 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			T3 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp1 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp2 = R[0];
			R = new TLInt[1];
			SBMath.lCreate(R);
			Tmp3 = R[0];

			R = new TLInt[] { T };
			fpSqr(x1, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { T1 };
			fpAdd(T, T, P, R);
			T1 = R[0];
			R = new TLInt[] { T2 };
			fpAdd(T1, T, P, R);
			T2 = R[0];
			R = new TLInt[] { T1 };
			fpAdd(T2, A, P, R);
			T1 = R[0];
			R = new TLInt[] { T };
			fpAdd(y1, y1, P, R);
			T = R[0];
			// slope = (3 * x1^2 + A) / (2 * y1)
			R = new TLInt[] { T2 };
			// Example with P = 17 and A = 2: (5, 1) gives a slope of (75 + 2)/2 = 13, x3 = 169 -
			// 10 = 6 and y3 = 13*(5 - 6) - 1 = 3, all mod 17.
			fpDiv(T1, T, P, R, Field);
			T2 = R[0];
			R = new TLInt[] { T };
			fpSqr(T2, P, Tmp1, Tmp2, R, Field);
			T = R[0];
			R = new TLInt[] { T1 };
			fpAdd(x1, x1, P, R);
			T1 = R[0];
			R = new TLInt[] { x3[0] };
			// x1 is read again after x3[0] is set.
			fpSub(T, T1, P, R);
			x3[0] = R[0];
			R = new TLInt[] { T };
			fpSub(x1, x3[0], P, R);
			T = R[0];
			R = new TLInt[] { T1 };
			fpMul(T2, T, P, Tmp1, Tmp2, R, Field);
			T1 = R[0];
			R = new TLInt[] { y3[0] };
			fpSub(T1, y1, P, R);
			y3[0] = R[0];

			SBMath.lDestroy(new TLInt[] { T });
			SBMath.lDestroy(new TLInt[] { T1 });
			SBMath.lDestroy(new TLInt[] { T2 });
			SBMath.lDestroy(new TLInt[] { T3 });
			SBMath.lDestroy(new TLInt[] { Tmp1 });
			SBMath.lDestroy(new TLInt[] { Tmp2 });
			SBMath.lDestroy(new TLInt[] { Tmp3 });
		}
	}
}
