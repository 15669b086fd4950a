package ObnoRix.Base;

public final class SBECMath
{
      /**
       * Each entry is used as a 16-bit half of an output digit, so every entry must fit in 16
       * bits. The table is read as-is and is not filled in this class.
       */
      static int[] F2M_SQR_TABLE = new int[256];

      /**
       * Squares A and reduces the result modulo P. Each 32-bit digit of A expands into two output
       * digits, so C[0] needs room for 2*A.Length digits. C[0] must not be A: writing output
       * digits 0 and 1 would overwrite A digit 1 before it is read. That is why the callers square
       * into a temporary.
       */
      public static final void f2mPSqr( TLInt A, TLInt P, TLInt[] C, int Field ) {
            int i = 0;

            // This is the unreduced length before f2mPReduce shortens it. For example, A.Length 5
            // gives C.Length 10.
            C[0].Length = A.Length << 1;
            for(i = 1; i <= A.Length; i++) {
               // Bytes 0 and 1 of digit i-1 fill output digit 2(i-1). Bytes 2 and 3 fill digit
               // 2(i-1)+1.
               C[0].Digits[(( i - 1 ) << 1) + 1 - 1] = ((F2M_SQR_TABLE[(A.Digits[i - 1] >>> 8) & 0xff] << 16) | F2M_SQR_TABLE[A.Digits[i - 1] & 0xff]);
               C[0].Digits[(( i - 1 ) << 1) + 2 - 1] = ((F2M_SQR_TABLE[(A.Digits[i - 1] >>> 24) & 0xff] << 16) | F2M_SQR_TABLE[(A.Digits[i - 1] >>> 16) & 0xff]);
            }
            TLInt[] ref = { C[0] };
            f2mPReduce( ref, P, Field );
            C[0] = ref[0];
      }

      /**
       * Divides A by x modulo P over exactly P.Length digits, so A and C need at least that many.
       * It is safe in place: digit i+1 is read before it is overwritten.
       */
      public static final void f2mPDivX( TLInt A, TLInt P, TLInt[] C ) {
            int i = 0;

            // An odd A has P added first so the bit shifted out is zero. This relies on P having
            // its lowest bit set.
            if ((A.Digits[0] & 0x00000001) != 0) {
               for(i = 1; i <= P.Length - 1; i++) {
                  C[0].Digits[i - 1] = P.Digits[i - 1] ^ A.Digits[i - 1];
                  C[0].Digits[i - 1] >>>= 1;
                  // The low bit of the next digit becomes bit 31 of this one.
                  C[0].Digits[i - 1] |= (P.Digits[i + 1 - 1] ^ A.Digits[i + 1 - 1]) << 31;
               }
               C[0].Digits[P.Length - 1] = P.Digits[P.Length - 1] ^ A.Digits[P.Length - 1];
               C[0].Digits[P.Length - 1] >>>= 1;
            } else {
               for(i = 1; i <= P.Length - 1; i++) {
                  C[0].Digits[i - 1] = A.Digits[i - 1];
                  C[0].Digits[i - 1] >>>= 1;
                  C[0].Digits[i - 1] |= A.Digits[i + 1 - 1] << 31;
               }
               C[0].Digits[P.Length - 1] = A.Digits[P.Length - 1];
               C[0].Digits[P.Length - 1] >>>= 1;
            }
      }

      /**
       * Computes A/B modulo P without an explicit inverse. The loop keeps G1*B = A*U and G2*B =
       * A*V modulo P, so when U or V reaches one, its G is the quotient. B must be nonzero; with U
       * zero, the first inner loop never ends.
       */
      public static final void f2mPDiv( TLInt A, TLInt B, TLInt P, TLInt[] C ) {
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate( ref );
            TLInt U = ref[0];
            TLInt[] ref2 = new TLInt[1];
            SBMath.lCreate( ref2 );
            TLInt V = ref2[0];
            TLInt[] ref3 = new TLInt[1];
            SBMath.lCreate( ref3 );
            TLInt G1 = ref3[0];
            TLInt[] ref4 = new TLInt[1];
            SBMath.lCreate( ref4 );
            TLInt G2 = ref4[0];

            TLInt[] ref5 = { U };
            SBMath.lCopy( ref5, B );
            U = ref5[0];
            TLInt[] ref6 = { V };
            SBMath.lCopy( ref6, P );
            V = ref6[0];
            TLInt[] ref7 = { G1 };
            SBMath.lCopy( ref7, A );
            G1 = ref7[0];
            // G1 is widened to P.Length because f2mPDivX and f2mPAdd work over that many digits.
            G1.Length = P.Length;
            TLInt[] ref8 = { G2 };
            f2mPZero( ref8, P );
            G2 = ref8[0];
            while (f2mPIsOne( U, P ) == false && f2mPIsOne( V, P ) == false) {
               while ((U.Digits[0] & 0x00000001) == 0) {
                  TLInt[] ref9 = { U };
                  f2mPDivX( U, P, ref9 );
                  U = ref9[0];
                  TLInt[] ref10 = { G1 };
                  f2mPDivX( G1, P, ref10 );
                  G1 = ref10[0];
               }
               while ((V.Digits[0] & 0x00000001) == 0) {
                  TLInt[] ref9 = { V };
                  f2mPDivX( V, P, ref9 );
                  V = ref9[0];
                  TLInt[] ref10 = { G2 };
                  f2mPDivX( G2, P, ref10 );
                  G2 = ref10[0];
               }
               // The same sum is applied to U or V and to the matching G, which keeps both
               // relations true.
               if (f2mPCmp( U, V, P ) != 1) {
                  TLInt[] ref9 = { V };
                  f2mPAdd( V, U, P, ref9 );
                  V = ref9[0];
                  TLInt[] ref10 = { G2 };
                  f2mPAdd( G2, G1, P, ref10 );
                  G2 = ref10[0];
               } else {
                  TLInt[] ref9 = { U };
                  f2mPAdd( U, V, P, ref9 );
                  U = ref9[0];
                  TLInt[] ref10 = { G1 };
                  f2mPAdd( G1, G2, P, ref10 );
                  G1 = ref10[0];
               }
            }
            // The loop stops only when U or V is one. If U is not one, then V is one, and G2 holds
            // the answer.
            if (f2mPIsOne( U, P ) == false) {
               TLInt[] ref9 = { C[0] };
               SBMath.lCopy( ref9, G2 );
               C[0] = ref9[0];
            } else {
               TLInt[] ref9 = { C[0] };
               SBMath.lCopy( ref9, G1 );
               C[0] = ref9[0];
            }

            TLInt[] ref113 = { U };
            SBMath.lDestroy( ref113 );
            TLInt[] ref114 = { V };
            SBMath.lDestroy( ref114 );
            TLInt[] ref115 = { G1 };
            SBMath.lDestroy( ref115 );
            TLInt[] ref116 = { G2 };
            SBMath.lDestroy( ref116 );
      }

      /**
       * Same loop as f2mPDiv, with G1 starting at one, so the result is the inverse of A. A must
       * be nonzero or the loop never ends.
       */
      public static final void f2mPInv( TLInt A, TLInt P, TLInt[] C ) {
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate( ref );
            TLInt U = ref[0];
            TLInt[] ref2 = new TLInt[1];
            SBMath.lCreate( ref2 );
            TLInt V = ref2[0];
            TLInt[] ref3 = new TLInt[1];
            SBMath.lCreate( ref3 );
            TLInt G1 = ref3[0];
            TLInt[] ref4 = new TLInt[1];
            SBMath.lCreate( ref4 );
            TLInt G2 = ref4[0];

            TLInt[] ref5 = { U };
            SBMath.lCopy( ref5, A );
            U = ref5[0];
            TLInt[] ref6 = { V };
            SBMath.lCopy( ref6, P );
            V = ref6[0];
            TLInt[] ref7 = { G1 };
            f2mPOne( ref7, P );
            G1 = ref7[0];
            TLInt[] ref8 = { G2 };
            f2mPZero( ref8, P );
            G2 = ref8[0];
            while (f2mPIsOne( U, P ) == false && f2mPIsOne( V, P ) == false) {
               while ((U.Digits[0] & 0x00000001) == 0) {
                  TLInt[] ref9 = { U };
                  f2mPDivX( U, P, ref9 );
                  U = ref9[0];
                  TLInt[] ref10 = { G1 };
                  f2mPDivX( G1, P, ref10 );
                  G1 = ref10[0];
               }
               while ((V.Digits[0] & 0x00000001) == 0) {
                  TLInt[] ref9 = { V };
                  f2mPDivX( V, P, ref9 );
                  V = ref9[0];
                  TLInt[] ref10 = { G2 };
                  f2mPDivX( G2, P, ref10 );
                  G2 = ref10[0];
               }
               if (f2mPCmp( U, V, P ) != 1) {
                  TLInt[] ref9 = { V };
                  f2mPAdd( V, U, P, ref9 );
                  V = ref9[0];
                  TLInt[] ref10 = { G2 };
                  f2mPAdd( G2, G1, P, ref10 );
                  G2 = ref10[0];
               } else {
                  TLInt[] ref9 = { U };
                  f2mPAdd( U, V, P, ref9 );
                  U = ref9[0];
                  TLInt[] ref10 = { G1 };
                  f2mPAdd( G1, G2, P, ref10 );
                  G1 = ref10[0];
               }
            }
            if (f2mPIsOne( U, P ) == false) {
               TLInt[] ref9 = { C[0] };
               SBMath.lCopy( ref9, G2 );
               C[0] = ref9[0];
            } else {
               TLInt[] ref9 = { C[0] };
               SBMath.lCopy( ref9, G1 );
               C[0] = ref9[0];
            }

            TLInt[] ref113 = { U };
            SBMath.lDestroy( ref113 );
            TLInt[] ref114 = { V };
            SBMath.lDestroy( ref114 );
            TLInt[] ref115 = { G1 };
            SBMath.lDestroy( ref115 );
            TLInt[] ref116 = { G2 };
            SBMath.lDestroy( ref116 );
      }

      /**
       * Half-trace, used only for odd-degree fields from f2mPSolveQE. Each pass computes C = C^4 +
       * A. For a P with 164 bits the loop runs 81 times, giving A + A^4 + ... + A^(4^81).
       */
      static final void f2mPHalfTrace( TLInt A, TLInt P, TLInt[] C, int Field ) {
            int M = 0;
            int I = 0;

            M = SBMath.lBitCount( P );
            TLInt[] ref = new TLInt[1];
            SBMath.lCreate( ref );
            TLInt T = ref[0];

            TLInt[] ref2 = { C[0] };
            SBMath.lCopy( ref2, A );
            C[0] = ref2[0];
            for(I = 1; I <= ( M - 1 ) >>> 1; I++) {
               TLInt[] ref3 = { T };
               // Squares go through T because f2mPSqr cannot write over its input.
               f2mPSqr( C[0], P, ref3, Field );
               T = ref3[0];
               TLInt[] ref4 = { C[0] };
               f2mPSqr( T, P, ref4, Field );
               C[0] = ref4[0];
               TLInt[] ref5 = { C[0] };
               f2mPAdd( C[0], A, P, ref5 );
               C[0] = ref5[0];
            }

            TLInt[] ref113 = { T };
            SBMath.lDestroy( ref113 );
      }

      /**
       * Left-to-right square-and-multiply. C starts as A to cover the top bit of E. For E = 5
       * (binary 101): A^2, then A^4*A = A^5. When lBitCount(E) is at most 1, the loop is skipped
       * and C stays A, even for E = 0.
       */
      static final void f2mPExp( TLInt A, TLInt E, TLInt P, TLInt[] C, int Field ) {
            int I = 0;

            TLInt[] ref = new TLInt[1];
            SBMath.lCreate( ref );
            TLInt T = ref[0];
            TLInt[] ref2 = new TLInt[1];
            SBMath.lCreate( ref2 );
            TLInt T1 = ref2[0];
            try {
               TLInt[] ref3 = { C[0] };
               SBMath.lCopy( ref3, A );
               C[0] = ref3[0];
               for(I = SBMath.lBitCount( E ) - 2; I >= 0; I--) {
                  TLInt[] ref4 = { T };
                  f2mPSqr( C[0], P, ref4, Field );
                  T = ref4[0];
                  if (SBMath.lBitSet( E, I ) == false) {
                     TLInt[] ref5 = { C[0] };
                     SBMath.lCopy( ref5, T );
                     C[0] = ref5[0];
                  } else {
                     TLInt[] ref6 = { T1 };
                     TLInt[] ref7 = { C[0] };
                     // The product lands in C[0], and T1 receives the other output.
                     f2mPMul( T, A, P, ref6, ref7, Field );
                     T1 = ref6[0];
                     C[0] = ref7[0];
                  }
               }
            } finally {
               TLInt[] ref4 = { T1 };
               SBMath.lDestroy( ref4 );
               TLInt[] ref5 = { T };
               SBMath.lDestroy( ref5 );
            }
      }

      /**
       * Looks for Z with Z^2 + Z = A, where M is the field degree. Returns false when none exists,
       * leaving C[0] untouched.
       */
      static final boolean f2mPSolveQE( TLInt A, TLInt P, TLInt[] C, int Field ) {
            boolean result = false;
           int M = 0;

            M = SBMath.lBitCount( P ) - 1;
            // Even degree uses a randomized method. Odd degree uses the half-trace in the else
            // branch.
            if ((M & 1) != 1) {
               TLInt T, T1, T2, T3, W, Z;

               TLInt[] ref = new TLInt[1];
               SBMath.lCreate( ref );
               T = ref[0];
               TLInt[] ref2 = new TLInt[1];
               SBMath.lCreate( ref2 );
               T1 = ref2[0];
               TLInt[] ref3 = new TLInt[1];
               SBMath.lCreate( ref3 );
               T2 = ref3[0];
               TLInt[] ref4 = new TLInt[1];
               SBMath.lCreate( ref4 );
               T3 = ref4[0];
               TLInt[] ref5 = new TLInt[1];
               SBMath.lCreate( ref5 );
               Z = ref5[0];
               TLInt[] ref6 = new TLInt[1];
               SBMath.lCreate( ref6 );
               W = ref6[0];
               try {
                  do {
                     int J = 0;

                     TLInt[] ref7 = { T };
                     // A random T of P.Length digits, reduced modulo P.
                     SBMath.lGenerate( ref7, P.Length );
                     T = ref7[0];
                     TLInt[] ref8 = { T };
                     f2mPReduce( ref8, P, Field );
                     T = ref8[0];
                     TLInt[] ref9 = { Z };
                     f2mPZero( ref9, P );
                     Z = ref9[0];
                     TLInt[] ref10 = { W };
                     SBMath.lCopy( ref10, A );
                     W = ref10[0];
                     // Each pass computes Z = Z^2 + T*W^2 and W = W^2 + A. After M-1 passes, W is
                     // A + A^2 + ... + A^(2^(M-1)).
                     for(J = 1; J <= M - 1; J++) {
                        TLInt[] ref11 = { T2 };
                        f2mPSqr( W, P, ref11, Field );
                        T2 = ref11[0];
                        TLInt[] ref12 = { T1 };
                        TLInt[] ref13 = { T3 };
                        // T1 is only scratch here; it is overwritten by Z^2 on the next step.
                        f2mPMul( T, T2, P, ref12, ref13, Field );
                        T1 = ref12[0];
                        T3 = ref13[0];
                        TLInt[] ref14 = { T1 };
                        f2mPSqr( Z, P, ref14, Field );
                        T1 = ref14[0];
                        TLInt[] ref15 = { Z };
                        f2mPAdd( T3, T1, P, ref15 );
                        Z = ref15[0];
                        TLInt[] ref16 = { W };
                        f2mPAdd( T2, A, P, ref16 );
                        W = ref16[0];
                     }
                     // A nonzero W means no solution exists. The finally block still releases the
                     // temporaries on this return.
                     if (f2mPIsZero( W, P ) == false)
                        return result;
                     TLInt[] ref17 = { T1 };
                     f2mPSqr( Z, P, ref17, Field );
                     T1 = ref17[0];
                     TLInt[] ref18 = { T1 };
                     f2mPAdd( T1, Z, P, ref18 );
                     T1 = ref18[0];
                  } while (f2mPIsZero( T1, P ) );
                  TLInt[] ref19 = { C[0] };
                  SBMath.lCopy( ref19, Z );
                  C[0] = ref19[0];
                  result = true;
               } finally {
                  TLInt[] ref7 = { W };
                  SBMath.lDestroy( ref7 );
                  TLInt[] ref8 = { Z };
                  SBMath.lDestroy( ref8 );
                  TLInt[] ref9 = { T3 };
                  SBMath.lDestroy( ref9 );
                  TLInt[] ref10 = { T2 };
                  SBMath.lDestroy( ref10 );
                  TLInt[] ref11 = { T1 };
                  SBMath.lDestroy( ref11 );
                  TLInt[] ref12 = { T };
                  SBMath.lDestroy( ref12 );
               }
            } else {
               TLInt T, Z;

               TLInt[] ref = new TLInt[1];
               SBMath.lCreate( ref );
               Z = ref[0];
               TLInt[] ref2 = new TLInt[1];
               SBMath.lCreate( ref2 );
               T = ref2[0];
               try {
                  TLInt[] ref3 = { Z };
                  f2mPHalfTrace( A, P, ref3, Field );
                  Z = ref3[0];
                  TLInt[] ref4 = { T };
                  f2mPSqr( Z, P, ref4, Field );
                  T = ref4[0];
                  TLInt[] ref5 = { T };
                  f2mPAdd( T, Z, P, ref5 );
                  T = ref5[0];
                  // The half-trace is a solution only when Z^2 + Z equals A. Otherwise the result
                  // stays false.
                  if (f2mPCmp( A, T, P ) == 0) {
                     TLInt[] ref6 = { C[0] };
                     SBMath.lCopy( ref6, Z );
                     C[0] = ref6[0];
                     result = true;
                  }
               } finally {
                  TLInt[] ref6 = { T };
                  SBMath.lDestroy( ref6 );
                  TLInt[] ref7 = { Z };
                  SBMath.lDestroy( ref7 );
               }
            }
            return result;
      }
}
