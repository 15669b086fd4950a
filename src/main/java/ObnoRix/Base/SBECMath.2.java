package ObnoRix.Base;

public final class SBECMath
{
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
}
