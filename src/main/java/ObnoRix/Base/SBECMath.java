package ObnoRix.Base;

import org.freepascal.rtl.system;

public final class SBECMath
{
    public static final void getFieldByP(TLInt[] P, int[] Field, int[] FldType)
    {
        Field[0] = 24832;
        FldType[0] = 24576;
    }

    public static final void getBinaryFieldK(TLInt P, int[] M, int[] K1, int[] K2, int[] K3)
    {
        M[0] = SBMath.lBitCount(P)-1;

        int i = 0;
        int ctr = 1;
        while (M[0]-1 >= ctr)
            if (SBMath.lBitSet(P, ctr++))
            {
                K1[0] = ctr-1;
                i = ctr;
                break;
            }

        ctr = i;
        while (M[0]-1 >= ctr)
            if (SBMath.lBitSet(P, ctr++))
            {
                K2[0] = ctr-1;
                i = ctr;
                break;
            }

        ctr = i;
        while (M[0]-1 >= ctr)
            if (SBMath.lBitSet(P, ctr++))
            {
                K3[0] = ctr-1;
                break;
            }
    }

    public static final void setBinaryFieldK(TLInt[] P, int M, int K1, int K2, int K3)
    {
        P[0].Length = M+32>>>5;

        for (int i = 1; i <= P[0].Length; i++)
            P[0].Digits[i-1] = 0;

        SBMath.lSetBit(P, M, true);
        SBMath.lSetBit(P, 0, true);

        if (K1 > 0)
            SBMath.lSetBit(P, K1, true);

        if (K2 > 0)
            SBMath.lSetBit(P, K2, true);

        if (K3 > 0)
            SBMath.lSetBit(P, K3, true);
    }

    // squaring table for binary field elements, loaded from an encoded constant
    static int[] F2M_SQR_TABLE = new int[256];

    static
    {
        system.fpc_tcon_cardinal_array_from_string("",
                F2M_SQR_TABLE, 0, 256);
    }

    static final void nistp192MOD(TLInt[]A, TLInt P, TLInt Tmp1, TLInt Tmp2)
    {
        int i;
        // pad A with zero digits up to 12 words
        for (i = A[0].Length+1; i <= 12; i++)
            A[0].Digits[i-1] = 0;

        Tmp1.Digits[0] = A[0].Digits[0];
        Tmp1.Digits[1] = A[0].Digits[1];
        Tmp1.Digits[2] = A[0].Digits[2];
        Tmp1.Digits[3] = A[0].Digits[3];
        Tmp1.Digits[4] = A[0].Digits[4];
        Tmp1.Digits[5] = A[0].Digits[5];
        Tmp1.Length = 6;

        Tmp2.Digits[0] = A[0].Digits[6];
        Tmp2.Digits[1] = A[0].Digits[7];
        Tmp2.Digits[2] = A[0].Digits[6];
        Tmp2.Digits[3] = A[0].Digits[7];
        Tmp2.Length = 4;

        TLInt[] res = {Tmp1};
        SBMath.lAdd(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        Tmp2.Digits[0] = 0;
        Tmp2.Digits[1] = 0;
        Tmp2.Digits[2] = A[0].Digits[8];
        Tmp2.Digits[3] = A[0].Digits[9];
        Tmp2.Digits[4] = A[0].Digits[8];
        Tmp2.Digits[5] = A[0].Digits[9];
        Tmp2.Length = 6;

        res[0] = Tmp1;
        SBMath.lAdd(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        Tmp2.Digits[0] = A[0].Digits[10];
        Tmp2.Digits[1] = A[0].Digits[11];
        Tmp2.Digits[2] = A[0].Digits[10];
        Tmp2.Digits[3] = A[0].Digits[11];
        Tmp2.Digits[4] = A[0].Digits[10];
        Tmp2.Digits[5] = A[0].Digits[11];
        Tmp2.Length = 6;

        res[0] = Tmp1;
        SBMath.lAdd(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        for (i = Tmp1.Length; i > 0; i--)
            if (Tmp1.Digits[i-1] != 0)
                break;
        Tmp1.Length = i;

        while (SBMath.lGreater(Tmp1, P))
        {
            res[0] = Tmp1;
            SBMath.lSub(Tmp1, P, res);
            Tmp1 = res[0];
        }

        SBMath.lCopy(A, Tmp1);
    }

    static final void nistp224MOD(TLInt[] A, TLInt P, TLInt Tmp1, TLInt Tmp2)
    {
        int i;
        // pad A with zero digits up to 14 words
        for (i = A[0].Length+1; i <= 14; i++)
            A[0].Digits[i-1] = 0;

        Tmp1.Length = 7;
        Tmp2.Length = 7;

        Tmp1.Digits[0] = A[0].Digits[0];
        Tmp1.Digits[1] = A[0].Digits[1];
        Tmp1.Digits[2] = A[0].Digits[2];
        Tmp1.Digits[3] = A[0].Digits[3];
        Tmp1.Digits[4] = A[0].Digits[4];
        Tmp1.Digits[5] = A[0].Digits[5];
        Tmp1.Digits[6] = A[0].Digits[6];

        Tmp2.Digits[0] = 0; // 0
        Tmp2.Digits[1] = 0; // 0
        Tmp2.Digits[2] = 0; // 0

        Tmp2.Digits[3] = A[0].Digits[7];
        Tmp2.Digits[4] = A[0].Digits[8];
        Tmp2.Digits[5] = A[0].Digits[9];
        Tmp2.Digits[6] = A[0].Digits[10];

        TLInt[] res = {Tmp1};
        SBMath.lAdd(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        Tmp2.Digits[3] = A[0].Digits[11];
        Tmp2.Digits[4] = A[0].Digits[12];
        Tmp2.Digits[5] = A[0].Digits[13];
        Tmp2.Digits[6] = 0; // 0

        res[0] = Tmp1;
        SBMath.lAdd(Tmp1, Tmp2, res);
        Tmp1 = res[0];
        Tmp2.Digits[0] = A[0].Digits[7];
        Tmp2.Digits[1] = A[0].Digits[8];
        Tmp2.Digits[2] = A[0].Digits[9];
        Tmp2.Digits[3] = A[0].Digits[10];
        Tmp2.Digits[4] = A[0].Digits[11];
        Tmp2.Digits[5] = A[0].Digits[12];
        Tmp2.Digits[6] = A[0].Digits[13];

        for (i = Tmp2.Length; i > 0; i--)
            if (Tmp2.Digits[i-1] != 0)
                break;
        Tmp2.Length = i;

        if (SBMath.lGreater(Tmp2, Tmp1))
        {
            res[0] = Tmp1;
            SBMath.lAdd(Tmp1, P, res);
            Tmp1 = res[0];
        }
        res[0] = Tmp1;
        SBMath.lSub(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        Tmp2.Digits[0] = A[0].Digits[11];
        Tmp2.Digits[1] = A[0].Digits[12];
        Tmp2.Digits[2] = A[0].Digits[13];
        Tmp2.Digits[3] = 0;
        Tmp2.Digits[4] = 0;
        Tmp2.Digits[5] = 0;
        Tmp2.Digits[6] = 0;

        for (i = 3; i > 0; i--)
            if (Tmp2.Digits[i-1] != 0)
                break;
        Tmp2.Length = i;

        if (SBMath.lGreater(Tmp2, Tmp1))
        {
            res[0] = Tmp1;
            SBMath.lAdd(Tmp1, P, res);
            Tmp1 = res[0];
        }
        res[0] = Tmp1;
        SBMath.lSub(Tmp1, Tmp2, res);
        Tmp1 = res[0];

        for (i = Tmp1.Length; i > 0; i--)
            if (Tmp1.Digits[i-1] != 0)
                break;
        Tmp1.Length = i;

        while (SBMath.lGreater(Tmp1, P))
        {
            res[0] = Tmp1;
            SBMath.lSub(Tmp1, P, res);
            Tmp1 = res[0];
        }

        SBMath.lCopy(A, Tmp1);
    }
}
