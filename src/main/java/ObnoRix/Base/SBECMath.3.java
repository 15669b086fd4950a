package ObnoRix.Base;

public final class SBECMath {

    static final void nistp521MOD(TLInt[] A, TLInt P, TLInt Tmp1, TLInt Tmp2) {
        // The fold below reads digits up to index 34, so A's digit array must hold at least 35
        // entries. Digits from Length upward are cleared first so that a short input folds in
        // zeros.
        int i = A[0].Length;
        for (i++; i <= 35; i++)
        {
            A[0].Digits[i - 1] = 0;
        }
        Tmp1.Length = 17;
        for (i = 1; i <= 17; i++)
        {
            // This builds A >> 521. Since 521 = 16*32 + 9, each digit takes the upper 23 bits of
            // one digit and the low 9 bits of the next one up.
            Tmp1.Digits[i - 1] = (int)(A[0].Digits[i + 17 - 1] << 23 | A[0].Digits[i + 16 - 1] >>> 9);
        }
        A[0].Digits[17 - 1] = (int)(A[0].Digits[17 - 1] & 0x1ff);
        for (i = 18; i <= 34; i++)
        {
            A[0].Digits[i - 1] = 0;
        }
        A[0].Length = 17;
        {
            TLInt[] ref = {A[0]};
            // Adding the high part to the low part reduces correctly only because 2^521 ≡ 1 modulo
            // P when P is 2^521 - 1. The sum can still exceed P, which the loop below handles.
            SBMath.lAdd(A[0], Tmp1, ref);
            A[0] = ref[0];
        }

        // Length is trimmed to the highest nonzero digit before comparing with P.
        i = A[0].Length;
        while (i > 0 && A[0].Digits[i - 1] == 0)
        {
            i--;
        }
        A[0].Length = i;
        while (SBMath.lGreater(A[0], P))
        {
            {
                TLInt[] ref = {A[0]};
                SBMath.lSub(A[0], P, ref);
                A[0] = ref[0];
            }

        }
    }

    static final void nistb163Reduce(TLInt[] A) {
        int Temp;
        int k;
        // Digits 11 down to 7 are folded from the top. The order matters because folding digit 11
        // also XORs into digit 7, which must be folded afterwards.
        for (k = 11, k += 1; k-- > 7; )
        {
            int i = k;
            Temp = A[0].Digits[i - 1];
            // With 163 = 5*32 + 3, the bottom of digit i sits at 32(i-1) - 163 = 32(i-7) + 29
            // bits, hence the <<29 into digit i-6. The four shifts apply the terms x^7, x^6, x^3
            // and 1.
            A[0].Digits[i - 6 - 1] = (int)(A[0].Digits[i - 6 - 1] ^ Temp << 29);
            A[0].Digits[i - 5 - 1] = (int)(A[0].Digits[i - 5 - 1] ^ (Temp << 4 ^ Temp << 3 ^ Temp ^
                    Temp >>> 3));
            A[0].Digits[i - 4 - 1] = (int)(A[0].Digits[i - 4 - 1] ^ (Temp >>> 28 ^ Temp >>> 29));
        }

        // Bits 3 to 31 of digit 6 are still at or above x^163. They fold into digits 1 and 2 with
        // the same four terms.
        Temp = A[0].Digits[5] >>> 3;
        A[0].Digits[1 - 1] = (int)(A[0].Digits[1 - 1] ^ (Temp << 7 ^ Temp << 6 ^ Temp << 3 ^
Temp));
        A[0].Digits[2 - 1] = (int)(A[0].Digits[2 - 1] ^ (Temp >>> 25 ^ Temp >>> 26));
        A[0].Digits[6 - 1] = (int)(A[0].Digits[6 - 1] & 0x7);
        // Digits 7 to 11 were read whatever Length was, so any digit above Length must already be
        // zero on entry.
        for (int i = A[0].Length, limit = 7; i >= limit; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Length = 6;
    }

    static final void nistb233Reduce(TLInt[] A) {
        int Temp;
        int k;
        // Digits 16 down to 9 are folded. With 233 = 7*32 + 9, digit i lands at 32(i-9) + 23, and
        // the terms are x^74 and 1. Digit 8 keeps 9 bits.
        for (k = 16, k += 1; k-- > 9; )
        {
            int i = k;
            Temp = A[0].Digits[i - 1];
            A[0].Digits[i - 8 - 1] = (int)(A[0].Digits[i - 8 - 1] ^ Temp << 23);
            A[0].Digits[i - 7 - 1] = (int)(A[0].Digits[i - 7 - 1] ^ Temp >>> 9);
            A[0].Digits[i - 5 - 1] = (int)(A[0].Digits[i - 5 - 1] ^ Temp << 1);
            A[0].Digits[i - 4 - 1] = (int)(A[0].Digits[i - 4 - 1] ^ Temp >>> 31);
        }

        Temp = A[0].Digits[7] >>> 9;
        A[0].Digits[1 - 1] = (int)(A[0].Digits[1 - 1] ^ Temp);
        A[0].Digits[3 - 1] = (int)(A[0].Digits[3 - 1] ^ Temp << 10);
        A[0].Digits[4 - 1] = (int)(A[0].Digits[4 - 1] ^ Temp >>> 22);
        A[0].Digits[8 - 1] = (int)(A[0].Digits[8 - 1] & 0x1ff);
        for (int i = A[0].Length, limit = 9; i >= limit; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Length = 8;
    }

    static final void nistb283Reduce(TLInt[] A) {
        int Temp;
        int k;
        // With 283 = 8*32 + 27, digit i lands at 32(i-10) + 5. The shifts 5, 10, 12 and 17 apply
        // the terms 1, x^5, x^7 and x^12.
        for (k = 18, k += 1; k-- > 10; )
        {
            int i = k;
            Temp = A[0].Digits[i - 1];
            A[0].Digits[i - 9 - 1] = (int)(A[0].Digits[i - 9 - 1] ^ (Temp << 5 ^ Temp << 12 ^ Temp <<
                    10 ^ Temp << 17));
            A[0].Digits[i - 8 - 1] = (int)(A[0].Digits[i - 8 - 1] ^ (Temp >>> 27 ^ Temp >>> 20 ^
Temp >>> 22 ^ Temp >>> 15));
        }

        Temp = A[0].Digits[8] >>> 27;
        A[0].Digits[1 - 1] = (int)(A[0].Digits[1 - 1] ^ (Temp ^ Temp << 5 ^ Temp << 7 ^ Temp <<
                12));
        A[0].Digits[9 - 1] = (int)(A[0].Digits[9 - 1] & 0x7ffffff);
        for (int i = A[0].Length, limit = 10; i >= limit; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Length = 9;
    }

    static final void nistb409Reduce(TLInt[] A) {
        int Temp;
        int k;
        // With 409 = 12*32 + 25, digit i lands at 32(i-14) + 7. The term x^87 gives 7 + 87 = 94 =
        // 2*32 + 30, hence the <<30 into digit i-11.
        for (k = 26, k += 1; k-- > 14; )
        {
            int i = k;
            Temp = A[0].Digits[i - 1];
            A[0].Digits[i - 13 - 1] = (int)(A[0].Digits[i - 13 - 1] ^ Temp << 7);
            A[0].Digits[i - 12 - 1] = (int)(A[0].Digits[i - 12 - 1] ^ Temp >>> 25);
            A[0].Digits[i - 11 - 1] = (int)(A[0].Digits[i - 11 - 1] ^ Temp << 30);
            A[0].Digits[i - 10 - 1] = (int)(A[0].Digits[i - 10 - 1] ^ Temp >>> 2);
        }

        Temp = A[0].Digits[12] >>> 25;
        A[0].Digits[1 - 1] = (int)(A[0].Digits[1 - 1] ^ Temp);
        A[0].Digits[3 - 1] = (int)(A[0].Digits[3 - 1] ^ Temp << 23);
        A[0].Digits[13 - 1] = (int)(A[0].Digits[13 - 1] & 0x1ffffff);
        for (int i = A[0].Length, limit = 14; i >= limit; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Length = 13;
    }

    static final void nistb571Reduce(TLInt[] A) {
        int Temp;
        int k;
        // With 571 = 17*32 + 27, digit i lands at 32(i-19) + 5. The shifts 5, 7, 10 and 15 apply
        // the terms 1, x^2, x^5 and x^10.
        for (k = 36, k += 1; k-- > 19; )
        {
            int i = k;
            Temp = A[0].Digits[i - 1];
            A[0].Digits[i - 18 - 1] = (int)(A[0].Digits[i - 18 - 1] ^ (Temp << 5 ^ Temp << 7 ^
Temp << 10 ^ Temp << 15));
            A[0].Digits[i - 17 - 1] = (int)(A[0].Digits[i - 17 - 1] ^ (Temp >>> 27 ^ Temp >>> 25
^ Temp >>> 22 ^ Temp >>> 17));
        }

        Temp = A[0].Digits[17] >>> 27;
        A[0].Digits[1 - 1] = (int)(A[0].Digits[1 - 1] ^ (Temp ^ Temp << 2 ^ Temp << 5 ^ Temp <<
                10));
        A[0].Digits[18 - 1] = (int)(A[0].Digits[18 - 1] & 0x7ffffff);
        for (int i = A[0].Length, limit = 19; i >= limit; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Length = 18;
    }


    public static final void fpZero(TLInt[] A, TLInt P) {
        A[0].Length = P.Length;
        for (int i = A[0].Length; i >= 1; i--)
            A[0].Digits[i - 1] = 0;

    }

    public static final void fpOne(TLInt[] A, TLInt P) {
        A[0].Length = P.Length;
        for (int i = A[0].Length; i >= 2; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Digits[1 - 1] = 1;
    }

    public static final void fpInt(TLInt[] A, TLInt P, int C) {
        A[0].Length = P.Length;
        for (int i = A[0].Length; i >= 2; i--)
            A[0].Digits[i - 1] = 0;

        A[0].Digits[1 - 1] = C;
    }

    /**
     * Only the low P.Length digits are compared, and the Length fields are ignored, so both
     * operands must be zero-padded to P.Length. XOR with 0x80000000 makes Java's signed int
     * comparison unsigned.
     */
    public static final int fpCmp(TLInt A, TLInt B, TLInt P) {
        int Result = 0;
        int k;
        for (k = P.Length; k >= 1; k--)
        {
            int i = k;
            if ((B.Digits[i - 1] ^ 0x80000000) > (A.Digits[i - 1] ^ 0x80000000))
            {
                Result = -1;
                return Result;
            }
            if ((B.Digits[i - 1] ^ 0x80000000) < (A.Digits[i - 1] ^ 0x80000000))
            {
                Result = 1;
                return Result;
            }
        }

        return Result;
    }

    public static final void fpAdd(TLInt A, TLInt B, TLInt P, TLInt[] C) {
        int L = 0;


        int i;
        int Temp;
        int limit;
        for (limit = P.Length, i = 1; i <= limit; i++)
        {
            // The digits are split at bit 31 so that no carry is lost. For A = B = 0xFFFFFFFF with
            // L = 0, Temp = 0xFFFFFFFE and L = 3, so the digit becomes 0xFFFFFFFE and the carry is
            // 1.
            Temp = L + (A.Digits[i - 1] & 0x7fffffff) + (B.Digits[i - 1] & 0x7fffffff);
            L = (Temp >>> 31) + (A.Digits[i - 1] >>> 31) + (B.Digits[i - 1] >>> 31);
            C[0].Digits[i - 1] = (int)(L << 31 | Temp & 0x7fffffff);
            L = L >>> 1;
        }

        // on carry or when the sum reaches P, subtract P once
        if (L == 1 || fpCmp(C[0], P, P) >= 0)
        {
            // L = 0xffffffff marks a pending borrow. In the borrow branch, equal digits give
            // 0xffffffff and keep the borrow. With both inputs below P, the borrow out of the top
            // digit cancels the dropped carry.
            L = 0;
            for (i = 1; i <= limit; i++)
            {
                Temp = P.Digits[i - 1];
                if (L == 0)
                {
                    if ((C[0].Digits[i - 1] ^ 0x80000000) < (Temp ^ 0x80000000))
                    {
                        L = 0xffffffff;
                    }

                    C[0].Digits[i - 1] = C[0].Digits[i - 1] - Temp;
                }
                else
                {
                    if ((C[0].Digits[i - 1] ^ 0x80000000) > (Temp ^ 0x80000000))
                    {
                        L = 0;
                    }

                    C[0].Digits[i - 1] = C[0].Digits[i - 1] - Temp - 1;
                }

            }


        }

        C[0].Length = P.Length;
    }

    public static final void fpSub(TLInt A, TLInt B, TLInt P, TLInt[] C) {
        // A and B must both be below P. This branch needs no correction because A >= B.
        if (fpCmp(A, B, P) >= 0)
        {
            int L = 0;
            for (int limit = P.Length, i = 1; i <= limit; i++)
            {
                int Temp = B.Digits[i - 1];
                if (L == 0)
                {
                    if ((A.Digits[i - 1] ^ 0x80000000) < (Temp ^ 0x80000000))
                    {
                        L = 0xffffffff;
                    }

                    C[0].Digits[i - 1] = A.Digits[i - 1] - Temp;
                }
                else
                {
                    if ((A.Digits[i - 1] ^ 0x80000000) > (Temp ^ 0x80000000))
                    {
                        L = 0;
                    }

                    C[0].Digits[i - 1] = A.Digits[i - 1] - Temp - 1;
                }

            }


        }
        else
        {
            // A < B: compute (A + P) - B, tracking carry and borrow separately
            int L = 0;
            int Borrow = 0;


            int i;
            int Temp;
            int limit;
            for (limit = P.Length, i = 1; i <= limit; i++)
            {
                // The carry of A + P out of the top digit is dropped. Since A < B, the true result
                // A + P - B is below P, and the final borrow cancels that carry.
                int Sum = L + (P.Digits[i - 1] & 0x7fffffff) + (A.Digits[i - 1] & 0x7fffffff);
                L = (Sum >>> 31) + (P.Digits[i - 1] >>> 31) + (A.Digits[i - 1] >>> 31);
                Temp = Sum & 0x7fffffff | L << 31;
                L = L >>> 1;
                int D = B.Digits[i - 1];
                if (Borrow == 0)
                {
                    if ((D ^ 0x80000000) > (Temp ^ 0x80000000))
                    {
                        Borrow = 0xffffffff;
                    }

                    C[0].Digits[i - 1] = Temp - D;
                }
                else
                {
                    if ((D ^ 0x80000000) < (Temp ^ 0x80000000))
                    {
                        Borrow = 0;
                    }

                    C[0].Digits[i - 1] = Temp - D - 1;
                }

            }


        }

        C[0].Length = P.Length;
    }

    /**
     * Only P.Length digits are checked, whatever A.Length says.
     */
    public static final boolean fpIsOne(TLInt A, TLInt P) {
        boolean Result = false;
        if (A.Digits[1 - 1] != 1)
        {
            return Result;
        }

        for (int i = P.Length, limit = 2; i >= limit; i--)
            if (A.Digits[i - 1] != 0)
            {
                return Result;
            }


        Result = true;
        return Result;

    }

    public static final boolean fpIsZero(TLInt A, TLInt P) {
        boolean Result = false;
        for (int i = P.Length, limit = 1; i >= limit; i--)
            if (A.Digits[i - 1] != 0)
            {
                return Result;
            }


        Result = true;
        return Result;

    }

    public static final void fpReduce(TLInt[] A, TLInt P, TLInt T1, TLInt T2, int Field) {
        reduce:
        {
            // NIST prime fields use their dedicated fast reductions
            if (Field >= 24833)
            {
                // Field values 24833 to 24837 select nistp192MOD to nistp521MOD. Any other value
                // falls through to the generic lModEx path, which break reduce skips.
                switch (Field - 24833)
                {

                    case 0:
                    {

                        {
                            TLInt[] ref = {A[0]};
                            nistp192MOD(ref,P,T1,T2);
                            A[0] = ref[0];
                        }
                        break reduce;
                    }
                    case 1:
                    {

                        {
                            TLInt[] ref = {A[0]};
                            nistp224MOD(ref,P,T1,T2);
                            A[0] = ref[0];
                        }
                        break reduce;
                    }
                    case 2:
                    {

                        {
                            TLInt[] ref = {A[0]};
                            nistp256MOD(ref,P,T1,T2);
                            A[0] = ref[0];
                        }
                        break reduce;
                    }
                    case 3:
                    {

                        {
                            TLInt[] ref = {A[0]};
                            nistp384MOD(ref,P,T1,T2);
                            A[0] = ref[0];
                        }
                        break reduce;

                    }
                    case 4:
                    {

                        {
                            TLInt[] ref = {A[0]};
                            nistp521MOD(ref,P,T1,T2);
                            A[0] = ref[0];
                        }
                        break reduce;
                    }

                }

            }

            {
                // T1 is used as the remainder buffer, so its previous contents are lost.
                TLInt[] ref = {T1};
                SBMath.lModEx(A[0], P, ref);
                T1 = ref[0];
            }

            {
                TLInt[] ref = {A[0]};
                SBMath.lCopy(ref,  T1);
                A[0] = ref[0];
            }
        }

        // pad the result with zero digits up to the length of P
        for (int i = P.Length, limit = A[0].Length + 1; i >= limit; i--)
            A[0].Digits[i - 1] = 0;


        A[0].Length = P.Length;
    }

    /**
     * C first receives the unreduced product, so its digit array must be large enough for it.
     */
    public static final void fpMul(TLInt A, TLInt B, TLInt P, TLInt T1, TLInt T2, TLInt[] C, int Field) {

        {
            TLInt[] ref = {C[0]};
            SBMath.lMult(A, B, ref);
            C[0] = ref[0];
        }

        {
            TLInt[] ref = {C[0]};
            fpReduce(ref,P,T1,T2,Field);
            C[0] = ref[0];
        }
    }

    public static final void fpSqr(TLInt A, TLInt P, TLInt T1, TLInt T2, TLInt[] C, int Field) {

        {
            TLInt[] ref = {C[0]};
            fpMul(A,A,P,T1,T2,ref,Field);
            C[0] = ref[0];
        }

    }

    /**
     * This halves A modulo P. The odd case relies on P being odd, so that A + P is even. For A <
     * P, the result (A + P)/2 stays below P.
     */
    public static final void fpDiv2(TLInt A, TLInt P, TLInt[] C) {
        if ((A.Digits[0] & 1) == 0)
        {
            for (int i = 1, limit = P.Length - 1; i <= limit; i++)
                C[0].Digits[i - 1] = (int)(A.Digits[i + 1 - 1] << 31 | A.Digits[i - 1] >>> 1);

            C[0].Digits[P.Length - 1] = A.Digits[P.Length - 1] >>> 1;
        }
        else
        {
            // odd value: add P first, then shift right by one bit
            int L = 0;
            for (int i = 1, limit = P.Length; i <= limit; i++)
            {
                int Temp = L + (A.Digits[i - 1] & 0x7fffffff) + (P.Digits[i - 1] & 0x7fffffff);
                L = (Temp >>> 31) + (A.Digits[i - 1] >>> 31) + (P.Digits[i - 1] >>> 31);
                C[0].Digits[i - 1] = (int)(L << 31 | Temp & 0x7fffffff);
                L = L >>> 1;
            }

            // The carry of A + P is kept one digit above P.Length so that the shift brings it into
            // the top bit. C therefore needs P.Length + 1 digits.
            C[0].Digits[P.Length + 1 - 1] = L;
            for (int j = 1, limit = P.Length; j <= limit; j++)
                C[0].Digits[j - 1] = (int)(C[0].Digits[j + 1 - 1] << 31 | C[0].Digits[j - 1] >>> 1);

        }

        C[0].Length = P.Length;
    }


}
