package ObnoRix.Base;

/**
 * Arithmetic on TLInt values stored as 32-bit digits, least significant first. The f2mP routines
 * treat a value as a binary polynomial modulo P and work on exactly P.Length digits, whatever the
 * operand's own Length.
 */
public final class SBECMath {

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

}
