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
      /**
       * Each entry is used as a 16-bit half of an output digit, so every entry must fit in 16
       * bits. The table is read as-is and is not filled in this class.
       */
    static int[] F2M_SQR_TABLE = new int[256];

    static
    {
        system.fpc_tcon_cardinal_array_from_string("\u0000\u0000\u0000\u0001\u0000\u0004\u0000\u0005\u0000\u0010\u0000\u0011\u0000\u0014\u0000\u0015\u0000\u0040\u0000\u0041\u0000\u0044\u0000\u0045\u0000\u0050\u0000\u0051\u0000\u0054\u0000\u0055\u0000\u0100\u0000\u0101\u0000\u0104\u0000\u0105\u0000\u0110\u0000\u0111\u0000\u0114\u0000\u0115\u0000\u0140\u0000\u0141\u0000\u0144\u0000\u0145\u0000\u0150\u0000\u0151\u0000\u0154\u0000\u0155\u0000\u0400\u0000\u0401\u0000\u0404\u0000\u0405\u0000\u0410\u0000\u0411\u0000\u0414\u0000\u0415\u0000\u0440\u0000\u0441\u0000\u0444\u0000\u0445\u0000\u0450\u0000\u0451\u0000\u0454\u0000\u0455\u0000\u0500\u0000\u0501\u0000\u0504\u0000\u0505\u0000\u0510\u0000\u0511\u0000\u0514\u0000\u0515\u0000\u0540\u0000\u0541\u0000\u0544\u0000\u0545\u0000\u0550\u0000\u0551\u0000\u0554\u0000\u0555\u0000\u1000\u0000\u1001\u0000\u1004\u0000\u1005\u0000\u1010\u0000\u1011\u0000\u1014\u0000\u1015\u0000\u1040\u0000\u1041\u0000\u1044\u0000\u1045\u0000\u1050\u0000\u1051\u0000\u1054\u0000\u1055\u0000\u1100\u0000\u1101\u0000\u1104\u0000\u1105\u0000\u1110\u0000\u1111\u0000\u1114\u0000\u1115\u0000\u1140\u0000\u1141\u0000\u1144\u0000\u1145\u0000\u1150\u0000\u1151\u0000\u1154\u0000\u1155\u0000\u1400\u0000\u1401\u0000\u1404\u0000\u1405\u0000\u1410\u0000\u1411\u0000\u1414\u0000\u1415\u0000\u1440\u0000\u1441\u0000\u1444\u0000\u1445\u0000\u1450\u0000\u1451\u0000\u1454\u0000\u1455\u0000\u1500\u0000\u1501\u0000\u1504\u0000\u1505\u0000\u1510\u0000\u1511\u0000\u1514\u0000\u1515\u0000\u1540\u0000\u1541\u0000\u1544\u0000\u1545\u0000\u1550\u0000\u1551\u0000\u1554\u0000\u1555\u0000\u4000\u0000\u4001\u0000\u4004\u0000\u4005\u0000\u4010\u0000\u4011\u0000\u4014\u0000\u4015\u0000\u4040\u0000\u4041\u0000\u4044\u0000\u4045\u0000\u4050\u0000\u4051\u0000\u4054\u0000\u4055\u0000\u4100\u0000\u4101\u0000\u4104\u0000\u4105\u0000\u4110\u0000\u4111\u0000\u4114\u0000\u4115\u0000\u4140\u0000\u4141\u0000\u4144\u0000\u4145\u0000\u4150\u0000\u4151\u0000\u4154\u0000\u4155\u0000\u4400\u0000\u4401\u0000\u4404\u0000\u4405\u0000\u4410\u0000\u4411\u0000\u4414\u0000\u4415\u0000\u4440\u0000\u4441\u0000\u4444\u0000\u4445\u0000\u4450\u0000\u4451\u0000\u4454\u0000\u4455\u0000\u4500\u0000\u4501\u0000\u4504\u0000\u4505\u0000\u4510\u0000\u4511\u0000\u4514\u0000\u4515\u0000\u4540\u0000\u4541\u0000\u4544\u0000\u4545\u0000\u4550\u0000\u4551\u0000\u4554\u0000\u4555\u0000\u5000\u0000\u5001\u0000\u5004\u0000\u5005\u0000\u5010\u0000\u5011\u0000\u5014\u0000\u5015\u0000\u5040\u0000\u5041\u0000\u5044\u0000\u5045\u0000\u5050\u0000\u5051\u0000\u5054\u0000\u5055\u0000\u5100\u0000\u5101\u0000\u5104\u0000\u5105\u0000\u5110\u0000\u5111\u0000\u5114\u0000\u5115\u0000\u5140\u0000\u5141\u0000\u5144\u0000\u5145\u0000\u5150\u0000\u5151\u0000\u5154\u0000\u5155\u0000\u5400\u0000\u5401\u0000\u5404\u0000\u5405\u0000\u5410\u0000\u5411\u0000\u5414\u0000\u5415\u0000\u5440\u0000\u5441\u0000\u5444\u0000\u5445\u0000\u5450\u0000\u5451\u0000\u5454\u0000\u5455\u0000\u5500\u0000\u5501\u0000\u5504\u0000\u5505\u0000\u5510\u0000\u5511\u0000\u5514\u0000\u5515\u0000\u5540\u0000\u5541\u0000\u5544\u0000\u5545\u0000\u5550\u0000\u5551\u0000\u5554\u0000\u5555",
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
    // --- from SBECMath.2.java
	// Averagely fast specialized NIST P-256 modular reduction
	static final void nistp256MOD(TLInt[] A, TLInt P, TLInt Tmp1, TLInt Tmp2)
	{
		// Reduces A[0], holding at most 16 digits c0..c15, modulo P by adding and subtracting
		// rearranged digit groups instead of dividing. Tmp1 and Tmp2 are scratch and are
		// overwritten, and the result replaces A[0].
		int i;
		// Holds the running sum; SBMath may hand back another instance through it
		TLInt[] Res = {Tmp1};

		// Digits above Length may hold stale data, yet every term below reads c8..c15 directly, so
		// they are zeroed first; A must have room for 16 digits.
		for (i = A[0].Length + 1; i <= 16; i++)
		{
			A[0].Digits[i - 1] = 0;
		}
		// Both terms are 8 digits long; Tmp1 starts as the low half c0..c7 and becomes the running
		// sum.
		Tmp1.Length = 8;
		Tmp2.Length = 8;

		Tmp1.Digits[0] = A[0].Digits[0];							// ( c7 , c6 , c5, c4, c3, c2, c1, c0)
		Tmp1.Digits[1] = A[0].Digits[1];
		Tmp1.Digits[2] = A[0].Digits[2];
		Tmp1.Digits[3] = A[0].Digits[3];
		Tmp1.Digits[4] = A[0].Digits[4];
		Tmp1.Digits[5] = A[0].Digits[5];
		Tmp1.Digits[6] = A[0].Digits[6];
		Tmp1.Digits[7] = A[0].Digits[7];
		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = 0;
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = A[0].Digits[11];									// (c15, c14, c13, c12, c11, 0, 0, 0) = T2
		Tmp2.Digits[4] = A[0].Digits[12];
		Tmp2.Digits[5] = A[0].Digits[13];
		Tmp2.Digits[6] = A[0].Digits[14];
		Tmp2.Digits[7] = A[0].Digits[15];
		// Added twice to form 2·T2; this term and the next carry weight two in the P-256
		// reduction.
		SBMath.lAdd(Res[0], Tmp2, Res);

		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[3] = A[0].Digits[12];
		Tmp2.Digits[4] = A[0].Digits[13];					// (0, c15, c14, c13, c12, 0, 0, 0) = T2
		Tmp2.Digits[5] = A[0].Digits[14];
		Tmp2.Digits[6] = A[0].Digits[15];
		Tmp2.Digits[7] = 0;
		SBMath.lAdd(Res[0], Tmp2, Res);

		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[8];
		Tmp2.Digits[1] = A[0].Digits[9];
		Tmp2.Digits[2] = A[0].Digits[10];
		Tmp2.Digits[3] = 0;
		Tmp2.Digits[4] = 0;
		Tmp2.Digits[5] = 0;
		Tmp2.Digits[6] = A[0].Digits[14];
		Tmp2.Digits[7] = A[0].Digits[15];		//(c15 , c14 ,  0 , 0 , 0, c10 , c9 , c8) = T2 
		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[9];
		Tmp2.Digits[1] = A[0].Digits[10];
		Tmp2.Digits[2] = A[0].Digits[11];
		Tmp2.Digits[3] = A[0].Digits[13];
		Tmp2.Digits[4] = A[0].Digits[14];
		Tmp2.Digits[5] = A[0].Digits[15];
		Tmp2.Digits[6] = A[0].Digits[13];
		Tmp2.Digits[7] = A[0].Digits[8];
		SBMath.lAdd(Res[0], Tmp2, Res);						// (c8 , c13 , c15 , c14 , c13 , c11, c10 , c9) = T2

		Tmp2.Digits[0] = A[0].Digits[11];
		Tmp2.Digits[1] = A[0].Digits[12];
		Tmp2.Digits[2] = A[0].Digits[13];
		Tmp2.Digits[3] = 0;
		Tmp2.Digits[4] = 0;
		Tmp2.Digits[5] = 0;
		Tmp2.Digits[6] = A[0].Digits[8];
		Tmp2.Digits[7] = A[0].Digits[10];		// (c10 , c8 , 0 , 0 , 0 , c13 , c12 , c11) = T2
		// Trim Length to the highest nonzero digit, giving 0 for an all-zero term, before
		// comparing with the running sum.
		for (i = 8; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		// Running sums are unsigned, so P is added first when the term exceeds the sum; this
		// leaves the value unchanged mod P.
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[12];
		Tmp2.Digits[1] = A[0].Digits[13];
		Tmp2.Digits[2] = A[0].Digits[14];
		Tmp2.Digits[3] = A[0].Digits[15];
		Tmp2.Digits[4] = 0;
		Tmp2.Digits[5] = 0;
		Tmp2.Digits[6] = A[0].Digits[9];
		Tmp2.Digits[7] = A[0].Digits[11];		// (c11 , c9 , 0 , 0 , c15 , c14 , c13 , c12) = T2
		for (i = 8; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[13];
		Tmp2.Digits[1] = A[0].Digits[14];
		Tmp2.Digits[2] = A[0].Digits[15];
		Tmp2.Digits[3] = A[0].Digits[8];
		Tmp2.Digits[4] = A[0].Digits[9];
		Tmp2.Digits[5] = A[0].Digits[10];
		Tmp2.Digits[6] = 0;
		Tmp2.Digits[7] = A[0].Digits[12];		// (c12 , 0 , c10 , c9 , c8 , c15 , c14 , c13 ) = T2
		for (i = 8; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);
		Tmp2.Digits[0] = A[0].Digits[14];
		Tmp2.Digits[1] = A[0].Digits[15];
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = A[0].Digits[9];
		Tmp2.Digits[4] = A[0].Digits[10];
		Tmp2.Digits[5] = A[0].Digits[11];
		Tmp2.Digits[6] = 0;
		Tmp2.Digits[7] = A[0].Digits[13];		// (c13 , 0, c11 , c10 , c9 , 0 , c15 , c14) = T2
		for (i = 8; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);
		// Carries and subtractions can leave leading zero digits, so the sum's Length is trimmed
		// before the final comparisons.
		for (i = Res[0].Length; i >  0; --i)
		{
			if (Res[0].Digits[i - 1] != 0)
			{
				break;
			}
		}
		Res[0].Length = i;
		// Positive terms carry weights 1+2+2+1+1 = 7, each below 2^256, and at most four P's were
		// added, so this loop runs a small, bounded number of times.
		while (SBMath.lGreater(Res[0], P))
		{
			SBMath.lSub(Res[0], P, Res);
		}
		// The copy goes through a holder array because lCopy may hand back a different instance,
		// which is then stored in A[0].
		TLInt[] Dest = {A[0]};
		SBMath.lCopy(Dest, Res[0]);
		A[0] = Dest[0];
	}

	// Averagely fast specialized NIST P-384 modular reduction
	static final void nistp384MOD(TLInt[] A, TLInt P, TLInt Tmp1, TLInt Tmp2)
	{
		// Same scheme as P-256 over 24 input digits c0..c23 and 12-digit terms. The positive
		// weights are 1+2+1+1+1+1+1 = 8, so the sum stays under 8·2^384 plus the P's added by the
		// guards.
		int i;
		// Holds the running sum; SBMath may hand back another instance through it
		TLInt[] Res = {Tmp1};

		// Digits above Length are zeroed because the terms read c12..c23 regardless of Length; A
		// must have room for 24 digits.
		for (i = A[0].Length + 1; i <= 24; i++)
		{
			A[0].Digits[i - 1] = 0;
		}
		Tmp1.Length = 12;
		Tmp2.Length = 12;

		Tmp1.Digits[0] = A[0].Digits[0];					// ( c11, c10, c9, c8, c7, c6, c5, c4, c3, c2, c1, c0)
		Tmp1.Digits[1] = A[0].Digits[1];
		Tmp1.Digits[2] = A[0].Digits[2];
		Tmp1.Digits[3] = A[0].Digits[3];
		Tmp1.Digits[4] = A[0].Digits[4];
		Tmp1.Digits[5] = A[0].Digits[5];
		Tmp1.Digits[6] = A[0].Digits[6];
		Tmp1.Digits[7] = A[0].Digits[7];
		Tmp1.Digits[8] = A[0].Digits[8];
		Tmp1.Digits[9] = A[0].Digits[9];
		Tmp1.Digits[10] = A[0].Digits[10];
		Tmp1.Digits[11] = A[0].Digits[11];
		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = 0;
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = 0;
		Tmp2.Digits[4] = A[0].Digits[21];					// (0, 0, 0, 0, 0, c23, c22, c21, 0, 0, 0, 0)
		Tmp2.Digits[5] = A[0].Digits[22];
		Tmp2.Digits[6] = A[0].Digits[23];
		Tmp2.Digits[7] = 0;
		Tmp2.Digits[8] = 0;
		Tmp2.Digits[9] = 0;
		Tmp2.Digits[10] = 0;
		Tmp2.Digits[11] = 0;
		// Added twice to form the doubled term.
		SBMath.lAdd(Res[0], Tmp2, Res);

		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[12];
		Tmp2.Digits[1] = A[0].Digits[13];
		Tmp2.Digits[2] = A[0].Digits[14];
		Tmp2.Digits[3] = A[0].Digits[15];
		Tmp2.Digits[4] = A[0].Digits[16];
		Tmp2.Digits[5] = A[0].Digits[17];
		Tmp2.Digits[6] = A[0].Digits[18];
		Tmp2.Digits[7] = A[0].Digits[19];
		Tmp2.Digits[8] = A[0].Digits[20];
		Tmp2.Digits[9] = A[0].Digits[21];
		Tmp2.Digits[10] = A[0].Digits[22];
		Tmp2.Digits[11] = A[0].Digits[23];				// (c23, c22, c21, c20, c19, c18, c17, c16, c15, c14, c13, c12)
		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = A[0].Digits[21];
		Tmp2.Digits[1] = A[0].Digits[22];
		Tmp2.Digits[2] = A[0].Digits[23];
		Tmp2.Digits[3] = A[0].Digits[12];
		Tmp2.Digits[4] = A[0].Digits[13];
		Tmp2.Digits[5] = A[0].Digits[14];
		Tmp2.Digits[6] = A[0].Digits[15];
		Tmp2.Digits[7] = A[0].Digits[16];
		Tmp2.Digits[8] = A[0].Digits[17];
		Tmp2.Digits[9] = A[0].Digits[18];
		Tmp2.Digits[10] = A[0].Digits[19];
		Tmp2.Digits[11] = A[0].Digits[20];				// (c20, c19, c18, c17, c16, c15, c14, c13, c12, c23, c22, c21)
		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = A[0].Digits[23];
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = A[0].Digits[20];
		Tmp2.Digits[4] = A[0].Digits[12];
		Tmp2.Digits[5] = A[0].Digits[13];
		Tmp2.Digits[6] = A[0].Digits[14];
		Tmp2.Digits[7] = A[0].Digits[15];
		Tmp2.Digits[8] = A[0].Digits[16];
		Tmp2.Digits[9] = A[0].Digits[17];
		Tmp2.Digits[10] = A[0].Digits[18];
		Tmp2.Digits[11] = A[0].Digits[19];			// (c19, c18, c17, c16, c15, c14, c13, c12, c20, 0, c23, 0)
		SBMath.lAdd(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = 0;
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = 0;
		Tmp2.Digits[4] = A[0].Digits[20];
		Tmp2.Digits[5] = A[0].Digits[21];
		Tmp2.Digits[6] = A[0].Digits[22];
		Tmp2.Digits[7] = A[0].Digits[23];
		Tmp2.Digits[8] = 0;
		Tmp2.Digits[9] = 0;
		Tmp2.Digits[10] = 0;
		Tmp2.Digits[11] = 0;
		SBMath.lAdd(Res[0], Tmp2, Res);					// (0, 0, 0, 0, c23, c22, c21, c20, 0, 0, 0, 0)

		Tmp2.Digits[0] = A[0].Digits[20];
		Tmp2.Digits[1] = 0;
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = A[0].Digits[21];
		Tmp2.Digits[4] = A[0].Digits[22];
		Tmp2.Digits[5] = A[0].Digits[23];
		Tmp2.Digits[6] = 0;
		Tmp2.Digits[7] = 0;
		Tmp2.Digits[8] = 0;
		Tmp2.Digits[9] = 0;
		Tmp2.Digits[10] = 0;
		Tmp2.Digits[11] = 0;
		SBMath.lAdd(Res[0], Tmp2, Res);					// (0, 0, 0, 0, 0, 0, c23, c22, c21, 0, 0, c20)

		Tmp2.Digits[0] = A[0].Digits[23];
		Tmp2.Digits[1] = A[0].Digits[12];
		Tmp2.Digits[2] = A[0].Digits[13];
		Tmp2.Digits[3] = A[0].Digits[14];
		Tmp2.Digits[4] = A[0].Digits[15];
		Tmp2.Digits[5] = A[0].Digits[16];
		Tmp2.Digits[6] = A[0].Digits[17];
		Tmp2.Digits[7] = A[0].Digits[18];
		Tmp2.Digits[8] = A[0].Digits[19];
		Tmp2.Digits[9] = A[0].Digits[20];
		Tmp2.Digits[10] = A[0].Digits[21];
		Tmp2.Digits[11] = A[0].Digits[22];		// (c22, c21, c20, c19, c18, c17, c16, c15, c14, c13, c12, c23)
		// Trim Length to the highest nonzero digit, giving 0 for an all-zero term, before the
		// comparison.
		for (i = 12; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		// As in P-256, P is added before subtracting a larger term so the unsigned sum never goes
		// negative.
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);

		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = A[0].Digits[20];
		Tmp2.Digits[2] = A[0].Digits[21];
		Tmp2.Digits[3] = A[0].Digits[22];
		Tmp2.Digits[4] = A[0].Digits[23];
		Tmp2.Digits[5] = 0;
		Tmp2.Digits[6] = 0;
		Tmp2.Digits[7] = 0;
		Tmp2.Digits[8] = 0;
		Tmp2.Digits[9] = 0;
		Tmp2.Digits[10] = 0;
		Tmp2.Digits[11] = 0;
		for (i = 12; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);

		// Digits[4] keeps c23: (0, 0, 0, 0, 0, 0, 0, c23, c23, 0, 0, 0)
		Tmp2.Digits[0] = 0;
		Tmp2.Digits[1] = 0;
		Tmp2.Digits[2] = 0;
		Tmp2.Digits[3] = A[0].Digits[23];
		Tmp2.Digits[5] = 0;
		Tmp2.Digits[6] = 0;
		Tmp2.Digits[7] = 0;
		Tmp2.Digits[8] = 0;
		Tmp2.Digits[9] = 0;
		Tmp2.Digits[10] = 0;
		Tmp2.Digits[11] = 0;
		for (i = 12; i > 0; --i)
		{
			if (Tmp2.Digits[i - 1] != 0)
			{
				break;
			}
		}
		Tmp2.Length = i;
		if (SBMath.lGreater(Tmp2, Res[0]))
		{
			SBMath.lAdd(Res[0], P, Res);
		}
		SBMath.lSub(Res[0], Tmp2, Res);

		for (i = Res[0].Length; i >  0; --i)
		{
			if (Res[0].Digits[i - 1] != 0)
			{
				break;
			}
		}
		Res[0].Length = i;
		while (SBMath.lGreater(Res[0], P))
		{
			SBMath.lSub(Res[0], P, Res);
		}
		TLInt[] Dest = {A[0]};
		SBMath.lCopy(Dest, Res[0]);
		A[0] = Dest[0];
	}
    // --- from SBECMath.3.java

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


    // --- from SBECMath.4.java

    /**
     * Binary extended-Euclid inverse. Throughout, G1*A = U and G2*A = V (mod P), so whichever of
     * U, V reaches 1 carries the inverse in its G. P must be odd for fpDiv2 to halve mod P, and A
     * must be nonzero and coprime to P.
     */
    public static final void fpInv(TLInt A, TLInt P, TLInt[] C, int Field) {
        TLInt[] UHolder = new TLInt[1];
        SBMath.lCreate(UHolder);
        TLInt U = UHolder[0];

        TLInt[] VHolder = new TLInt[1];
        SBMath.lCreate(VHolder);
        TLInt V = VHolder[0];

        TLInt[] G1Holder = new TLInt[1];
        SBMath.lCreate(G1Holder);
        TLInt G1 = G1Holder[0];

        TLInt[] G2Holder = new TLInt[1];
        SBMath.lCreate(G2Holder);
        TLInt G2 = G2Holder[0];

        TLInt[] novar = new TLInt[] {U};
        SBMath.lCopy(novar, A);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lCopy(novar, P);
        V = novar[0];

        novar = new TLInt[] {G1};
        fpOne(novar, P);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        fpZero(novar, P);
        G2 = novar[0];

        // Each pass strips factors of two and then subtracts the smaller from the larger, so U and
        // V shrink until one of them is 1.
        while(!(fpIsOne(U, P) || fpIsOne(V, P) )){
            // Halving U and G1 together keeps G1*A = U; halving U alone would break the relation.
            while(!((U.Digits[0] & 1) == 1)){
                novar = new TLInt[] {U};
                fpDiv2(U, P, novar);
                U = novar[0];
                novar = new TLInt[] {G1};
                fpDiv2(G1, P, novar);
                G1 = novar[0];
            }

            while(!((V.Digits[0] & 1) == 1)){
                novar = new TLInt[] {V};
                fpDiv2(V, P, novar);
                V = novar[0];
                novar = new TLInt[] {G2};
                fpDiv2(G2, P, novar);
                G2 = novar[0];
            }

            // Subtracting the G values in step with U and V keeps both relations; swapping the
            // pairs would mix them.
            if (fpCmp(U, V, P) < 0) {
                novar = new TLInt[] {V};
                fpSub(V, U, P, novar);
                V = novar[0];
                novar = new TLInt[] {G2};
                fpSub(G2, G1, P, novar);
                G2 = novar[0];
            } else {
                novar = new TLInt[] {U};
                fpSub(U, V, P, novar);
                U = novar[0];
                novar = new TLInt[] {G1};
                fpSub(G1, G2, P, novar);
                G1 = novar[0];
            }
        }
        // The loop only exits when U or V is 1, so if U is not 1 then V is, and G2 holds the
        // answer.
        if(!fpIsOne(U, P)){
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G2);
            C[0] = novar[0];
        }else{
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G1);
            C[0] = novar[0];
        }

        // The result is kept at P's digit width, like the other fp results.
        C[0].Length = P.Length;

        novar = new TLInt[] {U};
        SBMath.lDestroy(novar);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lDestroy(novar);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lDestroy(novar);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        SBMath.lDestroy(novar);
        G2 = novar[0];
    }

    /**
     * Same loop as fpInv, except G1 starts at A instead of 1. Here G1*B = A*U (mod P), so when U
     * is 1, G1 is A/B. B must be nonzero and coprime to P.
     */
    public static final void fpDiv(TLInt A, TLInt B, TLInt P, TLInt[] C, int Field) {
        TLInt[] UHolder = new TLInt[1];
        SBMath.lCreate(UHolder);
        TLInt U = UHolder[0];

        TLInt[] VHolder = new TLInt[1];
        SBMath.lCreate(VHolder);
        TLInt V = VHolder[0];

        TLInt[] G1Holder = new TLInt[1];
        SBMath.lCreate(G1Holder);
        TLInt G1 = G1Holder[0];

        TLInt[] G2Holder = new TLInt[1];
        SBMath.lCreate(G2Holder);
        TLInt G2 = G2Holder[0];

        TLInt[] novar = new TLInt[] {U};
        SBMath.lCopy(novar, B);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lCopy(novar, P);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lCopy(novar, A);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        fpZero(novar, P);
        G2 = novar[0];

        while( !(fpIsOne(U, P) || fpIsOne(V, P)) ) {
            while(!((U.Digits[0] & 1) == 1)){

                novar = new TLInt[] {U};
                fpDiv2(U, P, novar);
                U = novar[0];

                novar = new TLInt[] {G1};
                fpDiv2(G1, P, novar);
                G1 = novar[0];

            }

            while(!((V.Digits[0] & 1) == 1)){
                novar = new TLInt[] {V};
                fpDiv2(V, P, novar);
                V = novar[0];

                novar = new TLInt[] {G2};
                fpDiv2(G2, P, novar);
                G2 = novar[0];
            }

            if (fpCmp(U, V, P) < 0) {

                novar = new TLInt[] {V};
                fpSub(V, U, P, novar);
                V = novar[0];

                novar = new TLInt[] {G2};
                fpSub(G2, G1, P, novar);
                G2 = novar[0];
            }else{

                novar = new TLInt[] {U};
                fpSub(U, V, P, novar);
                U = novar[0];

                novar = new TLInt[] {G1};
                fpSub(G1, G2, P, novar);
                G1 = novar[0];
            }
        }

        if(!fpIsOne(U, P)){
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G2);
            C[0] = novar[0];
        }else{
            novar = new TLInt[] {C[0]};
            SBMath.lCopy(novar, G1);
            C[0] = novar[0];
        }

        C[0].Length = P.Length;

        novar = new TLInt[] {U};
        SBMath.lDestroy(novar);
        U = novar[0];

        novar = new TLInt[] {V};
        SBMath.lDestroy(novar);
        V = novar[0];

        novar = new TLInt[] {G1};
        SBMath.lDestroy(novar);
        G1 = novar[0];

        novar = new TLInt[] {G2};
        SBMath.lDestroy(novar);
        G2 = novar[0];
    }

    /**
     * The modular power may come back shorter than P; the digits above it are zeroed and Length is
     * set to P's width. This assumes C's digit array holds at least P.Length digits.
     */
    static final void fpExp(TLInt A, TLInt E, TLInt P, TLInt[] C) {
        int I;

        TLInt[] novar = new TLInt[] {C[0]};
        SBMath.lmModPower(A, E, P, novar, new TSBMathProgressFunc(), null, false);
        C[0] = novar[0];

        for (I = C[0].Length + 1; I <= P.Length; I++){
            C[0].Digits[I - 1] = 0;
        }

        C[0].Length = P.Length;
    }

    /**
     * Computes U_K and V_K by stepping U_n = SP*U_(n-1) - SQ*U_(n-2) (V alike), starting from
     * U_0=0, U_1=1, V_0=2, V_1=SP. Only K.Digits[0] is read, so K must fit in one digit. K of 0 or
     * 1 yields U_1 and V_1. Example: SP=3, SQ=1, K=3 gives U=8, V=18.
     */
    static final void fpSlowLucasSequence(TLInt K, TLInt SP, TLInt SQ, TLInt P, TLInt[] U, TLInt[] V, int Field) {
        TLInt[] U0Holder = new TLInt[1];
        SBMath.lCreate(U0Holder);
        TLInt U0 = U0Holder[0];

        TLInt[] U1Holder = new TLInt[1];
        SBMath.lCreate(U1Holder);
        TLInt U1 = U1Holder[0];

        TLInt[] U2Holder = new TLInt[1];
        SBMath.lCreate(U2Holder);
        TLInt U2 = U2Holder[0];

        TLInt[] V0Holder = new TLInt[1];
        SBMath.lCreate(V0Holder);
        TLInt V0 = V0Holder[0];

        TLInt[] V1Holder = new TLInt[1];
        SBMath.lCreate(V1Holder);
        TLInt V1 = V1Holder[0];

        TLInt[] V2Holder = new TLInt[1];
        SBMath.lCreate(V2Holder);
        TLInt V2 = V2Holder[0];

        TLInt[] THolder = new TLInt[1];
        SBMath.lCreate(THolder);
        TLInt T = THolder[0];

        TLInt[] T1Holder = new TLInt[1];
        SBMath.lCreate(T1Holder);
        TLInt T1 = T1Holder[0];

        TLInt[] T2Holder = new TLInt[1];
        SBMath.lCreate(T2Holder);
        TLInt T2 = T2Holder[0];

        TLInt[] novar = new TLInt[] {U0};
        fpZero(novar, P);
        U0 = novar[0];

        novar = new TLInt[] {U1};
        fpOne(novar, P);
        U1 = novar[0];

        novar = new TLInt[] {V0};
        fpOne(novar, P);
        V0 = novar[0];

        // V_0 is 2, built as 1+1 in the field.
        novar = new TLInt[] {V0};
        fpAdd(V0, V0, P, novar);
        V0 = novar[0];

        novar = new TLInt[] {V1};
        SBMath.lCopy(novar, SP);
        V1 = novar[0];

        try {
           int I;

           int cnt = K.Digits[0];

           for (I = 2; I <= cnt; I++) {
              
              // T1 and T2 are scratch for fpMul. U2 and V2 are built before U0/U1 and V0/V1 shift,
              // because both terms need the old pair.
              novar = new TLInt[] {U2};
              fpMul(SP, U1, P, T1, T2, novar, Field);
              U2 = novar[0];

              novar = new TLInt[] {T};
              fpMul(SQ, U0, P, T1, T2, novar, Field);
              T = novar[0];

              novar = new TLInt[] {U2};
              fpSub(U2, T, P, novar);
              U2 = novar[0];

              novar = new TLInt[] {V2};
              fpMul(SP, V1, P, T1, T2, novar, Field);
              V2 = novar[0];

              novar = new TLInt[] {T};
              fpMul(SQ, V0, P, T1, T2, novar, Field);
              T = novar[0];

              novar = new TLInt[] {V2};
              fpSub(V2, T, P, novar);
              V2 = novar[0];

              novar = new TLInt[] {U0};
              SBMath.lCopy(novar, U1);
              U0 = novar[0];

              novar = new TLInt[] {U1};
              SBMath.lCopy(novar, U2);
              U1 = novar[0];

              novar = new TLInt[] {V0};
              SBMath.lCopy(novar, V1);
              V0 = novar[0];

              novar = new TLInt[] {V1};
              SBMath.lCopy(novar, V2);
              V1 = novar[0];
           }

           novar = new TLInt[] {U[0]};
           SBMath.lCopy(novar, U1);
           U[0] = novar[0];

           novar = new TLInt[] {V[0]};
           SBMath.lCopy(novar, V1);
           V[0] = novar[0];
        } finally {
           novar = new TLInt[] {U0};
           SBMath.lDestroy(novar);
           U0 = novar[0];

           novar = new TLInt[] {U1};
           SBMath.lDestroy(novar);
           U1 = novar[0];

           novar = new TLInt[] {U2};
           SBMath.lDestroy(novar);
           U2 = novar[0];

           novar = new TLInt[] {V0};
           SBMath.lDestroy(novar);
           V0 = novar[0];
          
           novar = new TLInt[] {V1};
           SBMath.lDestroy(novar);
           V1 = novar[0];
           
           novar = new TLInt[] {V2};
           SBMath.lDestroy(novar);
           V2 = novar[0];
           
           novar = new TLInt[] {T};
           SBMath.lDestroy(novar);
           T = novar[0];

           novar = new TLInt[] {T1};
           SBMath.lDestroy(novar);
           T1 = novar[0];

           novar = new TLInt[] {T2};
           SBMath.lDestroy(novar);
           T2 = novar[0];
        }
    }

   /**
    * Binary-ladder Lucas sequence. It starts at index 1 (U=1, V=SP), which stands for K's top bit,
    * then for each lower bit doubles the index and adds one when the bit is set. Halving needs P
    * odd. It returns false, leaving U=1 and V=SP, when D = SP^2 - 4*SQ is zero. Example: SP=3,
    * SQ=1, K=5 (binary 101) gives indices 1, 2, 4, 5 with U=55 and V=123.
    */
   static final boolean fpLucasSequence(TLInt K, TLInt SP, TLInt SQ, TLInt P, TLInt[] U, TLInt[] V, int Field)
   {
        TLInt[] DHolder = new TLInt[1];
        SBMath.lCreate(DHolder);
        TLInt D = DHolder[0];

        TLInt[] THolder = new TLInt[1];
        SBMath.lCreate(THolder);
        TLInt T = THolder[0];

        TLInt[] T1Holder = new TLInt[1];
        SBMath.lCreate(T1Holder);
        TLInt T1 = T1Holder[0];

        TLInt[] T2Holder = new TLInt[1];
        SBMath.lCreate(T2Holder);
        TLInt T2 = T2Holder[0];

        TLInt[] T3Holder = new TLInt[1];
        SBMath.lCreate(T3Holder);
        TLInt T3 = T3Holder[0];

        boolean result = false;
        try {
            int state = 2;
            int I;
            TLInt[] novar = new TLInt[] {U[0]};
            fpOne(novar, P);
            U[0] = novar[0];

            novar = new TLInt[] {V[0]};
            SBMath.lCopy(novar, SP);
            V[0] = novar[0];

            // D is the discriminant SP^2 - 4*SQ; 4*SQ is built by two doublings.
            novar = new TLInt[] {D};
            fpSqr(SP, P, T1, T2, novar, Field);
            D = novar[0];

            novar = new TLInt[] {T1};
            fpAdd(SQ, SQ, P, novar);
            T1 = novar[0];

            novar = new TLInt[] {T1};
            fpAdd(T1, T1, P, novar);
            T1 = novar[0];

            novar = new TLInt[] {D};
            fpSub(D, T1, P, novar);
            D = novar[0];

            if (!fpIsZero(D, P)) {

                int cnt = SBMath.lBitCount(K);

                for (I = cnt - 2; I >= 0; I--) {

                    // Doubling step: U_2k = U*V and V_2k = (V^2 + D*U^2)/2. Both come from the old
                    // U and V, so neither is stored until both are computed.
                    novar = new TLInt[] {T};
                    fpSqr(U[0], P, T1, T2, novar, Field);
                    T = novar[0];

                    novar = new TLInt[] {T3};
                    fpMul(T, D, P, T1, T2, novar, Field);
                    T3 = novar[0];

                    novar = new TLInt[] {T};
                    fpSqr(V[0], P, T1, T2, novar, Field);
                    T = novar[0];

                    // The sum in T1 must be halved before the next fpMul, which reuses T1 as
                    // scratch.
                    novar = new TLInt[] {T1};
                    fpAdd(T, T3, P, novar);
                    T1 = novar[0];

                    novar = new TLInt[] {T};
                    fpDiv2(T1, P, novar);
                    T = novar[0];

                    novar = new TLInt[] {T3};
                    fpMul(U[0], V[0], P, T1, T2, novar, Field);
                    T3 = novar[0];

                    novar = new TLInt[] {U[0]};
                    SBMath.lCopy(novar, T3);
                    U[0] = novar[0];

                    novar = new TLInt[] {V[0]};
                    SBMath.lCopy(novar, T);
                    V[0] = novar[0];

                    if (SBMath.lBitSet(K, I)) {
                        
                        // Add-one step: V_(k+1) = (D*U + SP*V)/2 and U_(k+1) = (SP*U + V)/2. Both
                        // read the current U and V, so they are copied back only after both are
                        // computed.
                        novar = new TLInt[] {T};
                        fpMul(D, U[0], P, T1, T2, novar, Field);
                        T = novar[0];

                        novar = new TLInt[] {T3};
                        fpMul(SP, V[0], P, T1, T2, novar, Field);
                        T3 = novar[0];

                        novar = new TLInt[] {T1};
                        fpAdd(T3, T, P, novar);
                        T1 = novar[0];

                        novar = new TLInt[] {T3};
                        fpDiv2(T1, P, novar);
                        T3 = novar[0];

                        novar = new TLInt[] {T};
                        fpMul(SP, U[0], P, T1, T2, novar, Field);
                        T = novar[0];

                        novar = new TLInt[] {T1};
                        fpAdd(T, V[0], P, novar);
                        T1 = novar[0];

                        novar = new TLInt[] {T};
                        fpDiv2(T1, P, novar);
                        T = novar[0];

                        novar = new TLInt[] {U[0]};
                        SBMath.lCopy(novar, T);
                        U[0] = novar[0];

                        novar = new TLInt[] {V[0]};
                        SBMath.lCopy(novar, T3);
                        V[0] = novar[0];
                    }
                }
                result = true;
                state = 0;
            } else
                state = 2;

        } finally {
            TLInt[] novar = new TLInt[] {D};
            SBMath.lDestroy(novar);
            D = novar[0];

            novar = new TLInt[] {T};
            SBMath.lDestroy(novar);
            T = novar[0];

            novar = new TLInt[] {T1};
            SBMath.lDestroy(novar);
            T1 = novar[0];

            novar = new TLInt[] {T2};
            SBMath.lDestroy(novar);
            T2 = novar[0];

            novar = new TLInt[] {T3};
            SBMath.lDestroy(novar);
            T3 = novar[0];
        }
        return result;
    }
    // --- from SBECMath.5.java
/**
 * Arithmetic on TLInt values stored as 32-bit digits, least significant first. The f2mP routines
 * treat a value as a binary polynomial modulo P and work on exactly P.Length digits, whatever the
 * operand's own Length.
 */

	// Square root in GFp
	static final boolean fpSqrt(TLInt A, TLInt P, TLInt[] C, int Field) { 
		// Returns true and writes a root of A mod P into C[0] only when one exists; on false C[0]
		// is left untouched. An even P matches no branch and gives false.
		boolean result = false; 
		TLInt[] tBox; 
		TLInt[] t1Box; 
		TLInt[] t2Box; 
		TLInt[] t3Box; 
		TLInt[] uBox; 
		TLInt[] vBox; 
		TLInt[] dBox; 
		TLInt[] kBox; 
		TLInt[] lpBox; 
		TLInt[] lqBox; 
		TLInt T; 
		TLInt T1; 
		TLInt T2; 
		TLInt T3; 
		TLInt U; 
		TLInt V; 
		TLInt D; 
		TLInt K; 
		TLInt LP; 
		TLInt LQ; 
		// For P ≡ 3 mod 4 the root is A^((P+1)/4), and P >> 2 plus one is that exponent. For P = 7
		// the exponent is 2, so A = 2 gives U = 4, and 16 ≡ 2. The square is checked because a
		// non-residue also yields some U.
		if ( ( P . Digits[0] & 3 ) == 3) { 
			uBox = new TLInt[1]; SBMath.lCreate(uBox); U = uBox[0]; 
			tBox = new TLInt[1]; SBMath.lCreate(tBox); T = tBox[0]; 
			t1Box = new TLInt[1]; SBMath.lCreate(t1Box); T1 = t1Box[0]; 
			t2Box = new TLInt[1]; SBMath.lCreate(t2Box); T2 = t2Box[0]; 
			t3Box = new TLInt[1]; SBMath.lCreate(t3Box); T3 = t3Box[0]; 
			try { 
				{ 
					TLInt[] lTmp = new TLInt[]{T}; SBMath.lCopy(lTmp, P); T = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T}; SBMath.lShrEx(lTmp, 2); T = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T}; SBMath.lInc(lTmp); T = lTmp[0]; 
				} 
				{ 
					TLInt[] uTmp = new TLInt[]{U}; fpExp(A, T, P, uTmp); U = uTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T3}; fpSqr(U, P, T1, T2, lTmp, Field); T3 = lTmp[0]; 
				} 
				result = ( fpCmp(A, T3, P) == 0); 
				if ( result) { 
					{ 
						TLInt[] lTmp = new TLInt[]{C[0]}; SBMath.lCopy(lTmp, U); C[0] = lTmp[0]; 
					} 
				} 
			} finally { 
				{ 
					TLInt[] lTmp = new TLInt[]{T3}; SBMath.lDestroy(lTmp); T3 = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T2}; SBMath.lDestroy(lTmp); T2 = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T1}; SBMath.lDestroy(lTmp); T1 = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T}; SBMath.lDestroy(lTmp); T = lTmp[0]; 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{U}; SBMath.lDestroy(lTmp); U = lTmp[0]; 
				} 
			} 
		} else 
			if ( ( P . Digits[0] & 7 ) == 5) { 
				uBox = new TLInt[1]; SBMath.lCreate(uBox); U = uBox[0]; 
				tBox = new TLInt[1]; SBMath.lCreate(tBox); T = tBox[0]; 
				t1Box = new TLInt[1]; SBMath.lCreate(t1Box); T1 = t1Box[0]; 
				t2Box = new TLInt[1]; SBMath.lCreate(t2Box); T2 = t2Box[0]; 
				t3Box = new TLInt[1]; SBMath.lCreate(t3Box); T3 = t3Box[0]; 
				TLInt[] a2Box = new TLInt[1]; SBMath.lCreate(a2Box); TLInt A2 = a2Box[0]; 
				TLInt[] liBox = new TLInt[1]; SBMath.lCreate(liBox); TLInt LI = liBox[0]; 
				try { 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; SBMath.lCopy(lTmp, P); T = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; SBMath.lShrEx(lTmp, 3); T = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{A2}; fpAdd(A, A, P, lTmp); A2 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T3}; fpExp(A2, T, P, lTmp); T3 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; fpSqr(T3, P, T1, T2, lTmp, Field); T = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{LI}; fpMul(A2, T, P, T1, T2, lTmp, Field); LI = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T1}; fpOne(lTmp, P); T1 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{LI}; fpSub(LI, T1, P, lTmp); LI = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; fpMul(LI, T3, P, T1, T2, lTmp, Field); T = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T3}; fpMul(T, A, P, T1, T2, lTmp, Field); T3 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; fpSqr(T3, P, T1, T2, lTmp, Field); T = lTmp[0]; 
					} 
					result = ( fpCmp(T, A, P) == 0); 
					if ( result) { 
						{ 
							TLInt[] lTmp = new TLInt[]{C[0]}; SBMath.lCopy(lTmp, T3); C[0] = lTmp[0]; 
						} 
					} 
				} finally { 
					{ 
						TLInt[] lTmp = new TLInt[]{LI}; SBMath.lDestroy(lTmp); LI = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{A2}; SBMath.lDestroy(lTmp); A2 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T}; SBMath.lDestroy(lTmp); T = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T3}; SBMath.lDestroy(lTmp); T3 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T2}; SBMath.lDestroy(lTmp); T2 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{T1}; SBMath.lDestroy(lTmp); T1 = lTmp[0]; 
					} 
					{ 
						TLInt[] lTmp = new TLInt[]{U}; SBMath.lDestroy(lTmp); U = lTmp[0]; 
					} 
				} 
			} else 
				if ( ( P . Digits[0] & 3 ) == 1) { 
					lpBox = new TLInt[1]; SBMath.lCreate(lpBox); LP = lpBox[0]; 
					lqBox = new TLInt[1]; SBMath.lCreate(lqBox); LQ = lqBox[0]; 
					tBox = new TLInt[1]; SBMath.lCreate(tBox); T = tBox[0]; 
					t1Box = new TLInt[1]; SBMath.lCreate(t1Box); T1 = t1Box[0]; 
					t2Box = new TLInt[1]; SBMath.lCreate(t2Box); T2 = t2Box[0]; 
					t3Box = new TLInt[1]; SBMath.lCreate(t3Box); T3 = t3Box[0]; 
					uBox = new TLInt[1]; SBMath.lCreate(uBox); U = uBox[0]; 
					vBox = new TLInt[1]; SBMath.lCreate(vBox); V = vBox[0]; 
					dBox = new TLInt[1]; SBMath.lCreate(dBox); D = dBox[0]; 
					kBox = new TLInt[1]; SBMath.lCreate(kBox); K = kBox[0]; 
					try 
					{ 
						while (true) { 
							do { 
								// Reset so that a failing Lucas call repeats with a fresh random
								// value.
								result = false; 
								{ 
									TLInt[] lTmp = new TLInt[]{LP}; SBMath.lGenerate(lTmp, P.Length); LP = lTmp[0]; 
								} 
								{ 
									TLInt[] lTmp = new TLInt[]{LP}; fpReduce(lTmp, P, T1, T2, Field); LP = lTmp[0]; 
								} 
								{ 
									TLInt[] lTmp = new TLInt[]{LQ}; SBMath.lCopy(lTmp, A); LQ = lTmp[0]; 
								} 
								{ 
									TLInt[] lTmp = new TLInt[]{K}; SBMath.lCopy(lTmp, P); K = lTmp[0]; 
								} 
								{ 
									// K = (P >> 1) + 1, which equals (P+1)/2 for odd P.
									TLInt[] lTmp = new TLInt[]{K}; SBMath.lShr(lTmp); K = lTmp[0]; 
								} 
								{ 
									TLInt[] lTmp = new TLInt[]{K}; SBMath.lInc(lTmp); K = lTmp[0]; 
								} 
								{ 
									TLInt[] lu = new TLInt[]{U}; TLInt[] lv = new TLInt[]{V}; result = fpLucasSequence(K, LP, LQ, P, lu, lv, Field); U = lu[0]; V = lv[0]; 
								} 
							} while(! (result)); 
							{ 
								TLInt[] lTmp = new TLInt[]{T}; fpSqr(V, P, T1, T2, lTmp, Field); T = lTmp[0]; 
							} 
							{ 
								// T3 becomes 4Q. When V² equals it, V/2 is the root.
								TLInt[] lTmp = new TLInt[]{T3}; fpAdd(LQ, LQ, P, lTmp); T3 = lTmp[0]; 
							} 
							{ 
								TLInt[] lTmp = new TLInt[]{T3}; fpAdd(T3, T3, P, lTmp); T3 = lTmp[0]; 
							} 
							result = ( fpCmp(T, T3, P) == 0); 
							if ( result) { 
								{ 
									TLInt[] lTmp = new TLInt[]{C[0]}; fpDiv2(V, P, lTmp); C[0] = lTmp[0]; 
								} 
								break; 
							} 
							// U equal to 1 or -1 decides nothing: retry with another random P
							if ( fpIsOne(U, P)) 
								continue; 
							{ 
								TLInt[] lTmp = new TLInt[]{T1}; fpOne(lTmp, P); T1 = lTmp[0]; 
							} 
							{ 
								TLInt[] lTmp = new TLInt[]{T3}; fpAdd(U, T1, P, lTmp); T3 = lTmp[0]; 
							} 
							if ( fpIsZero(T3, P)) 
								continue; 
							// no square root exists
							break; 
						} 
					} finally { 
						{ 
							TLInt[] lTmp = new TLInt[]{K}; SBMath.lDestroy(lTmp); K = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{D}; SBMath.lDestroy(lTmp); D = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{V}; SBMath.lDestroy(lTmp); V = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{U}; SBMath.lDestroy(lTmp); U = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{T3}; SBMath.lDestroy(lTmp); T3 = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{T2}; SBMath.lDestroy(lTmp); T2 = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{T1}; SBMath.lDestroy(lTmp); T1 = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{T}; SBMath.lDestroy(lTmp); T = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{LQ}; SBMath.lDestroy(lTmp); LQ = lTmp[0]; 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{LP}; SBMath.lDestroy(lTmp); LP = lTmp[0]; 
						} 
					} 
				} 
		return result; 
	} 


	public static final void f2mPZero(TLInt[] A, TLInt P) 
	{ 
		{ 
			// A's digit array must hold P.Length digits. Length is forced to P.Length, so the
			// result is always P.Length zero digits.
			A[0].Length = P.Length; 
			int count = A[0].Length; 
			for(int i = 1;i <= count;i++) 
			{ 
				A[0].Digits[i - 1] = 0; 
			} 
		} 
	} 


	public static final void f2mPOne(TLInt[] A, TLInt P) 
	{ 
		A[0].Length = P.Length; 
		A[0].Digits[0] = 1; 
		{ 
			int count = A[0].Length; 
			for(int i = 2;i <= count;i++) 
			{ 
				A[0].Digits[i - 1] = 0; 
			} 
		} 
	} 


	public static final boolean f2mPIsZero(TLInt A, TLInt P) 
	{ 
		boolean result = false; 
		// Only the low P.Length digits are inspected and A.Length is ignored, so set digits above
		// P.Length do not count.
		int count = P.Length; 
		for(int i = 1;i <= count;i++) 
		{ 
			if ( A.Digits[i - 1] != 0) 
				return result; 
		} 
		result = true; 
		return result; 
	} 


	public static final boolean f2mPIsOne(TLInt A, TLInt P) 
	{ 
		boolean result = false; 
		if ( A.Digits[0] == 1) 
		{ 
			int count = P.Length; 
			for(int i = 2;i <= count;i++) 
			{ 
				if ( A.Digits[i - 1] != 0) 
					return result; 
			} 
			result = true; 
		} 
		return result; 
	} 


	public static final int f2mPCmp(TLInt A, TLInt B, TLInt P) 
	{ 
		{ 
			int count = P.Length; 
			// digits compared as unsigned values, most significant first
			for(int i = count;i >= 1;i--) 
			{ 
				// XOR with 0x80000000 flips the sign bit, so signed comparison gives unsigned
				// order. 0xFFFFFFFF becomes 0x7FFFFFFF and sorts above 1, which becomes
				// 0x80000001. The result is the sign of A − B.
				if (( (B . Digits[i - 1] ^ 0x80000000) > (A . Digits[i - 1] ^ 0x80000000) )) 
				{ 
					return -1; 
				} 
				else 
					if (( (B . Digits[i - 1] ^ 0x80000000) < (A . Digits[i - 1] ^ 0x80000000) )) 
					{ 
						return 1; 
					} 
			} 
		} 
		return 0; 
	} 


	public static final void f2mPAdd(TLInt A, TLInt B, TLInt P, TLInt[] C) 
	{ 
		{ 
			// Addition here is carry-free XOR, so no reduction follows. Each digit is read before
			// its own slot is written, so C may be A or B.
			C[0].Length = P.Length; 
			int count = C[0].Length; 
			for(int i = 1;i <= count;i++) 
			{ 
				C[0].Digits[i - 1] = B . Digits[i - 1] ^ A . Digits[i - 1]; 
			} 
		} 
	} 


	static final void f2mPReduceCustom(TLInt[] A, TLInt P) 
	{ 
		int LN; 
		int I; 
		int K; 
		TLInt[] t1Box = new TLInt[1]; SBMath.lCreate(t1Box); TLInt T1 = t1Box[0]; 
		// P's top bit sits at LN−1, and the result keeps only bits below it.
		LN = SBMath.lBitCount(P); 
		I = ( SBMath.lBitCount(A[0]) - LN); 
		if ( I >= 0) 
		{ 
			{ 
				// clear the high bits one by one with shifted copies of P
				SBMath.lShlNum(P, T1, I); 
				// For example, P = 1011 and A = 110010 give I = 2. XOR with 101100, then 10110,
				// then 1011 leaves 11, so x^5+x^4+x ≡ x+1 mod x^3+x+1.
				K = I; 
				if ( K >= 1) 
				{ 
					K++; 
					do 
					{ 
						K--; 
						if ( SBMath.lBitSet(A[0], K + LN - 1)) 
						{ 
							{ 
								int count = T1.Length; 
								for(int j = 1;j <= count;j++) 
								{ 
									A[0].Digits[j - 1] = A[0].Digits[j - 1] ^ T1.Digits[j - 1]; 
								} 
							} 
						} 
						{ 
							TLInt[] lTmp = new TLInt[]{T1}; SBMath.lShrEx(lTmp, 1); T1 = lTmp[0]; 
						} 
					} while(K > 1); 
				} 
				if ( SBMath.lBitSet(A[0], LN - 1)) 
				{ 
					{ 
						int count = T1.Length; 
						for(int j = 1;j <= count;j++) 
						{ 
							A[0].Digits[j - 1] = A[0].Digits[j - 1] ^ T1.Digits[j - 1]; 
						} 
					} 
				} 
				// All bits from LN−1 up are clear, so truncating to P.Length digits drops only
				// zeros.
				A[0].Length = P.Length; 
				{ 
					TLInt[] lTmp = new TLInt[]{T1}; SBMath.lDestroy(lTmp); T1 = lTmp[0]; 
				} 
			} 
		} 
		else 
		{ 
			A[0].Length = P.Length; 
		} 
	} 


	public static final void f2mPReduce(TLInt[] A, TLInt P, int Field) 
	{ 
		// Field codes 24838–24842 go to dedicated reducers that never receive P, so P must match
		// the modulus those routines use. Any other code reduces bit by bit by P.
		switch(Field) 
		{ 
			case 24838 : 
				{ 
					TLInt[] a163Box = new TLInt[]{A[0]}; 
					nistb163Reduce(a163Box); 
					A[0] = a163Box[0]; 
					return; 
				} 
			case 24839 : 
				{ 
					TLInt[] a233Box = new TLInt[]{A[0]}; 
					nistb233Reduce(a233Box); 
					A[0] = a233Box[0]; 
					return; 
				} 
			case 24840 : 
				{ 
					TLInt[] a283Box = new TLInt[]{A[0]}; 
					nistb283Reduce(a283Box); 
					A[0] = a283Box[0]; 
					return; 
				} 
			case 24841 : 
				{ 
					TLInt[] a409Box = new TLInt[]{A[0]}; 
					nistb409Reduce(a409Box); 
					A[0] = a409Box[0]; 
					return; 
				} 
			case 24842 : 
				{ 
					TLInt[] a571Box = new TLInt[]{A[0]}; 
					nistb571Reduce(a571Box); 
					A[0] = a571Box[0]; 
					return; 
				} 
			default : 
				{ 
					break; 
				} 
		} 
		TLInt[] customBox = new TLInt[]{A[0]}; 
		f2mPReduceCustom(customBox, P); 
		A[0] = customBox[0]; 
	} 


	public static final void f2mPMul(TLInt A, TLInt B, TLInt P, TLInt[] T1, TLInt[] C, int Field) 
	{ 
		{ 
			// C is cleared before A and B are read, so C must not share storage with either.
			TLInt[] cZeroBox = new TLInt[]{C[0]}; 
			f2mPZero(cZeroBox, P); 
			C[0] = cZeroBox[0]; 
		} 
		{ 
			// C needs room for 2·A.Length+1 digits. Writes reach index j+k−2, so B.Length plus
			// T1's grown length must fit inside that.
			C[0].Length = (A.Length << 1) + 1; 
			int count = (A.Length << 1) + 1; 
			for(int i = 1;i <= count;i++) 
			{ 
				C[0].Digits[i - 1] = 0; 
			} 
		} 
		{ 
			// T1 is caller scratch and its value is overwritten. It holds A shifted one more bit
			// on each pass.
			TLInt[] t1Box = new TLInt[]{T1[0]}; 
			SBMath.lCopy(t1Box, A); 
			T1[0] = t1Box[0]; 
		} 
		{ 
			// one pass per bit position of a 32-bit digit
			int bitIndex = 0; 
			// Pass b XORs A·x^b into C at every digit of B whose bit b is set, giving a carry-less
			// product. For A = B = 11 this gives 11 ^ 110 = 101, so (x+1)² = x²+1.
			int mask = 1; 
			do 
			{ 
				bitIndex++; 
				{ 
					int bCount = B.Length; 
					for(int j = 1;j <= bCount;j++) 
					{ 
						if ( ( B . Digits[j - 1] & mask ) != 0) 
						{ 
							{ 
								int tCount = T1[0].Length; 
								for(int k = 1;k <= tCount;k++) 
								{ 
									C[0].Digits[j + k - 1 - 1] = T1[0].Digits[k - 1] ^ C[0].Digits[j + k - 1 - 1]; 
								} 
							} 
						} 
					} 
				} 
				{ 
					TLInt[] lTmp = new TLInt[]{T1[0]}; SBMath.lShl(lTmp); T1[0] = lTmp[0]; 
				} 
				// After bit 30 the mask is 0x80000000, which is negative as an int, and the != 0
				// test still catches it.
				mask = mask << 1; 
			} while(bitIndex < 32); 
		} 
		{ 
			TLInt[] cBox = new TLInt[]{C[0]}; 
			f2mPReduce(cBox, P, Field); 
			C[0] = cBox[0]; 
		} 
	} 

    // --- from SBECMath.6.java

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
    // --- from SBECMath.7.java
/**
 * Points use jacobian (X, Y, Z) or affine (x, y) coordinates mod P. An X with Length 0 stands for
 * the point at infinity, and results come back in slot 0 of the output arrays.
 */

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
    // --- from SBECMath.8.java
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

    // --- from SBECMath.9.java
/**
 *
 * Internal. Internal math routines for elliptic curves.
 *
 */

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

    // --- from SBECMath.10.java
  // Converts a Lopez-Dahab projective point (X, Y, Z) to affine coordinates: x = X / Z, y = Y / Z^2
  public static final void ecpf2mPLD2A(TLInt X, TLInt Y, TLInt Z, TLInt P, TLInt[] xr, TLInt[] yr, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL1 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL3 = t[0];
    t = new TLInt[] { TL1 };
    // TL1 = 1/Z and TL2 = 1/Z^2. TL3 only serves as scratch for the two multiplications.
    f2mPInv(Z, P, t);
    TL1 = t[0];
    t = new TLInt[] { TL2 };
    f2mPSqr(TL1, P, t, Field);
    TL2 = t[0];
    t = new TLInt[] { TL3 };
    f2mPMul(X, TL1, P, t, xr, Field);
    TL3 = t[0];
    t = new TLInt[] { TL3 };
    f2mPMul(Y, TL2, P, t, yr, Field);
    TL3 = t[0];
    SBMath.lDestroy(new TLInt[] { TL1 });
    SBMath.lDestroy(new TLInt[] { TL2 });
    SBMath.lDestroy(new TLInt[] { TL3 });
  }
  
  public static final void ecpf2mPExpLDA(TLInt x1, TLInt y1, TLInt a, TLInt b, TLInt P, TLInt n, TLInt[] xr, TLInt[] yr, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt X2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Y2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Z2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt X3 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Y3 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Z3 = t[0];
    // an empty X2 marks the point at infinity
    X2.Length = 0;
    // Left-to-right scan below the top bit: each step adds the base point when the bit is set,
    // then always doubles. Bit 0 is added after the loop without a doubling. For n = 5 (binary
    // 101) the steps give P, 2P, 2P, 4P, then 4P + P = 5P.
    for (int i = SBMath.lBitCount(n) - 1; i >= 1; i--)
    {
      TLInt[] tx = { X3 };
      TLInt[] ty = { Y3 };
      TLInt[] tz = { Z3 };
      if (!SBMath.lBitSet(n, i))
      {
        // A clear bit copies instead of adding, so every step still ends with exactly one
        // doubling.
        SBMath.lCopy(tx, X2);
        SBMath.lCopy(ty, Y2);
        SBMath.lCopy(tz, Z2);
      }
      else
      {
        ecpf2mPLDAAdd(X2, Y2, Z2, x1, y1, a, b, P, tx, ty, tz, Field);
      }
      X3 = tx[0];
      Y3 = ty[0];
      Z3 = tz[0];
      tx = new TLInt[] { X2 };
      ty = new TLInt[] { Y2 };
      tz = new TLInt[] { Z2 };
      ecpf2mPLDDouble(X3, Y3, Z3, a, b, P, tx, ty, tz, Field);
      X2 = tx[0];
      Y2 = ty[0];
      Z2 = tz[0];
    }
    // For n below 2 the loop body never runs, so this step alone decides the result: infinity for
    // 0, and infinity plus the base point for 1.
    if (SBMath.lBitSet(n, 0))
    {
      TLInt[] tx = { X3 };
      TLInt[] ty = { Y3 };
      TLInt[] tz = { Z3 };
      ecpf2mPLDAAdd(X2, Y2, Z2, x1, y1, a, b, P, tx, ty, tz, Field);
      X3 = tx[0];
      Y3 = ty[0];
      Z3 = tz[0];
      tx = new TLInt[] { X2 };
      SBMath.lCopy(tx, X3);
      X2 = tx[0];
      ty = new TLInt[] { Y2 };
      SBMath.lCopy(ty, Y3);
      Y2 = ty[0];
      tz = new TLInt[] { Z2 };
      SBMath.lCopy(tz, Z3);
      Z2 = tz[0];
    }
    // Converting back to affine needs a nonzero Z. Otherwise infinity is returned as an empty xr
    // with yr zero.
    if ((X2.Length != 0) && (!fpIsZero(Z2, P)))
    {
      ecpf2mPLD2A(X2, Y2, Z2, P, xr, yr, Field);
      SBMath.lDestroy(new TLInt[] { X2 });
      SBMath.lDestroy(new TLInt[] { Y2 });
      SBMath.lDestroy(new TLInt[] { Z2 });
      SBMath.lDestroy(new TLInt[] { X3 });
      SBMath.lDestroy(new TLInt[] { Y3 });
      SBMath.lDestroy(new TLInt[] { Z3 });
    }
    else
    {
      xr[0].Length = 0;
      f2mPZero(yr, P);
    }
  }
  
  public static final void ecpf2mPExp(TLInt x1, TLInt y1, TLInt a, TLInt b, TLInt P, TLInt n, TLInt[] xr, TLInt[] yr, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt X2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Y2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt X3 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt Y3 = t[0];
    // an empty X2 marks the point at infinity
    X2.Length = 0;
    for (int i = SBMath.lBitCount(n) - 1; i >= 1; i--)
    {
      TLInt[] tx = { X3 };
      TLInt[] ty = { Y3 };
      if (!SBMath.lBitSet(n, i))
      {
        SBMath.lCopy(tx, X2);
        SBMath.lCopy(ty, Y2);
      }
      else
      {
        ecpf2mPAdd(X2, Y2, x1, y1, a, b, P, tx, ty, Field);
      }
      X3 = tx[0];
      Y3 = ty[0];
      tx = new TLInt[] { X2 };
      ty = new TLInt[] { Y2 };
      ecpf2mPDouble(X3, Y3, a, b, P, tx, ty, Field);
      X2 = tx[0];
      Y2 = ty[0];
    }
    if (SBMath.lBitSet(n, 0))
    {
      TLInt[] tx = { X3 };
      TLInt[] ty = { Y3 };
      ecpf2mPAdd(X2, Y2, x1, y1, a, b, P, tx, ty, Field);
      X3 = tx[0];
      Y3 = ty[0];
      tx = new TLInt[] { X2 };
      SBMath.lCopy(tx, X3);
      X2 = tx[0];
      ty = new TLInt[] { Y2 };
      SBMath.lCopy(ty, Y3);
      Y2 = ty[0];
    }
    // The results are copied out before the temporaries are freed, and an empty X2 still means
    // infinity.
    SBMath.lCopy(xr, X2);
    SBMath.lCopy(yr, Y2);
    SBMath.lDestroy(new TLInt[] { X2 });
    SBMath.lDestroy(new TLInt[] { Y2 });
    SBMath.lDestroy(new TLInt[] { X3 });
    SBMath.lDestroy(new TLInt[] { Y3 });
  }
  
  // Checks y^2 + x*y == x^3 + A*x^2 + B
  public static final boolean ecpf2mPPointOnCurve(TLInt X, TLInt Y, TLInt A, TLInt B, TLInt P, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T1 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T3 = t[0];
    boolean result;
    // The finally block frees the four temporaries even if an arithmetic call throws.
    try
    {
      t = new TLInt[] { T };
      f2mPSqr(X, P, t, Field);
      T = t[0];
      TLInt[] t1 = { T1 };
      TLInt[] t2 = { T2 };
      // T2 = A*x^2 with T1 as scratch, then T3 = x^3. T becomes x^3 + A*x^2 + B before the left
      // side Y^2 + X*Y is built in T3.
      f2mPMul(T, A, P, t1, t2, Field);
      T1 = t1[0];
      T2 = t2[0];
      t1 = new TLInt[] { T1 };
      TLInt[] t3 = { T3 };
      f2mPMul(T, X, P, t1, t3, Field);
      T1 = t1[0];
      T3 = t3[0];
      t = new TLInt[] { T };
      f2mPAdd(T2, T3, P, t);
      T = t[0];
      t = new TLInt[] { T };
      f2mPAdd(T, B, P, t);
      T = t[0];
      t3 = new TLInt[] { T3 };
      f2mPSqr(Y, P, t3, Field);
      T3 = t3[0];
      t1 = new TLInt[] { T1 };
      t2 = new TLInt[] { T2 };
      f2mPMul(Y, X, P, t1, t2, Field);
      T1 = t1[0];
      T2 = t2[0];
      t3 = new TLInt[] { T3 };
      f2mPAdd(T2, T3, P, t3);
      T3 = t3[0];
      result = f2mPCmp(T, T3, P) == 0;
    }
    finally
    {
      SBMath.lDestroy(new TLInt[] { T });
      SBMath.lDestroy(new TLInt[] { T1 });
      SBMath.lDestroy(new TLInt[] { T2 });
      SBMath.lDestroy(new TLInt[] { T3 });
    }
    return result;
  }

  public static final int ecpf2mPGetYpBit(TLInt X, TLInt Y, TLInt P, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL1 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt TL3 = t[0];
    int Result;
    // A zero x has only one y, so its bit is reported as 0.
    if (!f2mPIsZero(X, P))
    {
      t = new TLInt[] { TL1 };
      f2mPInv(X, P, t);
      TL1 = t[0];
      TLInt[] t2 = { TL2 };
      TLInt[] t3 = { TL3 };
      f2mPMul(Y, TL1, P, t2, t3, Field);
      TL2 = t2[0];
      TL3 = t3[0];
      // This low bit of y/x is the yp that ecpf2mPDecompress tests on its root z = y/x, so both
      // sides must use the same quotient.
      Result = TL3.Digits[0] & 0x1;
      SBMath.lDestroy(new TLInt[] { TL3 });
      SBMath.lDestroy(new TLInt[] { TL2 });
      SBMath.lDestroy(new TLInt[] { TL1 });
    }
    else
      Result = 0;
    return Result;
  }
  
  // Recovers y from x on a prime field curve y^2 = x^3 + A*x + B, choosing the root whose low bit is yp
  public static final boolean ecpFpDecompress(int yp, TLInt X, TLInt A, TLInt B, TLInt P, TLInt[] Y, int Field)
  {
    TLInt[] t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T1 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T2 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt T3 = t[0];
    t = new TLInt[1];
    SBMath.lCreate(t);
    TLInt alpha = t[0];
    t = new TLInt[] { T };
    // T1 and T2 are scratch. The product lands in T, which is used from here on as T4. The steps
    // build alpha = x^3 + A*x + B.
    fpMul(X, X, P, T1, T2, t, Field);
    TLInt T4 = t[0];
    t = new TLInt[] { alpha };
    fpMul(T4, X, P, T1, T2, t, Field);
    alpha = t[0];
    t = new TLInt[] { T4 };
    fpMul(A, X, P, T1, T2, t, Field);
    T4 = t[0];
    t = new TLInt[] { alpha };
    fpAdd(alpha, T4, P, t);
    alpha = t[0];
    t = new TLInt[] { alpha };
    fpAdd(alpha, B, P, t);
    alpha = t[0];
    t = new TLInt[] { T4 };
    // This is false when alpha is not a square, and Y is then left unchanged.
    boolean result = fpSqrt(alpha, P, t, Field);
    T4 = t[0];
    if (result)
    {
      // For odd P the roots r and P - r have opposite low bits, so exactly one of them matches yp.
      if ((T4.Digits[0] & 0x1) == yp)
        SBMath.lCopy(Y, T4);
      else
        fpSub(P, T4, P, Y);
    }
    SBMath.lDestroy(new TLInt[] { alpha });
    SBMath.lDestroy(new TLInt[] { T3 });
    SBMath.lDestroy(new TLInt[] { T2 });
    SBMath.lDestroy(new TLInt[] { T1 });
    SBMath.lDestroy(new TLInt[] { T4 });
    return result;
  }
       
  public static final boolean ecpf2mPDecompress(int yp, TLInt X, TLInt A, TLInt B, TLInt P, TLInt[] Y, int Field)
  {
    TLInt TL1;
    boolean result;
    if (!f2mPIsZero(X, P))
    {
      TLInt[] t = new TLInt[1];
      SBMath.lCreate(t);
      TL1 = t[0];
      t = new TLInt[1];
      SBMath.lCreate(t);
      TLInt TL2 = t[0];
      t = new TLInt[1];
      SBMath.lCreate(t);
      TLInt TL3 = t[0];
      t = new TLInt[1];
      SBMath.lCreate(t);
      TLInt TL4 = t[0];
      try
      {
        t = new TLInt[] { TL1 };
        // TL1 = 1/x, then TL2 = 1/x^2, then TL1 = B/x^2 with TL3 as scratch, then A and x are
        // added.
        f2mPInv(X, P, t);
        TL1 = t[0];
        t = new TLInt[] { TL2 };
        f2mPSqr(TL1, P, t, Field);
        TL2 = t[0];
        TLInt[] t3 = { TL3 };
        t = new TLInt[] { TL1 };
        f2mPMul(TL2, B, P, t3, t, Field);
        TL3 = t3[0];
        TL1 = t[0];
        t = new TLInt[] { TL1 };
        f2mPAdd(TL1, A, P, t);
        TL1 = t[0];
        t = new TLInt[] { TL1 };
        f2mPAdd(TL1, X, P, t);
        TL1 = t[0];
        // solve z^2 + z = x + A + B / x^2, then y = z * x
        t = new TLInt[] { TL2 };
        // This is false when the equation has no solution, meaning no point has this x, and Y is
        // then left unchanged.
        result = f2mPSolveQE(TL1, P, t, Field);
        TL2 = t[0];
        if (result)
        {
          // The two roots of z^2 + z = c are z and z + 1, which differ only in the low bit. Adding
          // one switches to the root whose low bit is yp, and y = z * x follows.
          if ((TL2.Digits[0] & 0x1) != yp)
          {
            t = new TLInt[] { TL1 };
            f2mPOne(t, P);
            TL1 = t[0];
            t = new TLInt[] { TL2 };
            f2mPAdd(TL2, TL1, P, t);
            TL2 = t[0];
            t3 = new TLInt[] { TL3 };
            f2mPMul(TL2, X, P, t3, Y, Field);
            TL3 = t3[0];
          }
          else
          {
            t3 = new TLInt[] { TL3 };
            f2mPMul(TL2, X, P, t3, Y, Field);
            TL3 = t3[0];
          }
        }
      }
      finally
      {
        SBMath.lDestroy(new TLInt[] { TL1 });
        SBMath.lDestroy(new TLInt[] { TL2 });
        SBMath.lDestroy(new TLInt[] { TL3 });
        SBMath.lDestroy(new TLInt[] { TL4 });
      }
    }
    else
    {
      // With x zero the equation reduces to y^2 = B. Its single root in characteristic 2 makes yp
      // irrelevant here.
      TLInt[] t = new TLInt[1];
      SBMath.lCreate(t);
      TL1 = t[0];
      try
      {
        // y = sqrt(B) = B^(2^(m-1))
        t = new TLInt[] { TL1 };
        SBMath.lShlEx(t, SBMath.lBitCount(P) - 2);
        TL1 = t[0];
        f2mPExp(B, TL1, P, Y, Field);
        result = true;
      }
      finally
      {
        SBMath.lDestroy(new TLInt[] { TL1 });
      }
    }
    return result;
  }
}
