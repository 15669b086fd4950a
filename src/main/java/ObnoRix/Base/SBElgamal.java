package ObnoRix.Base;

import java.lang.reflect.Array;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Random;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public final class SBElgamal
{

	static final String SB_ELGAMAL_OID = "1.3.14.7.2.1.1";

	static int[][] wienerQBitsMap;

	static
	{
		int[] initializer = {19, 2};
		wienerQBitsMap = (int[][])Array.newInstance(int.class, initializer);
		system.fpc_tcon_longint_array_from_string("\u0000\u0200\u0000\u0077", wienerQBitsMap[0], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0300\u0000\u0091", wienerQBitsMap[1], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0400\u0000\u00a5", wienerQBitsMap[2], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0500\u0000\u00b7", wienerQBitsMap[3], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0600\u0000\u00c6", wienerQBitsMap[4], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0700\u0000\u00d4", wienerQBitsMap[5], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0800\u0000\u00e1", wienerQBitsMap[6], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0900\u0000\u00ed", wienerQBitsMap[7], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0a00\u0000\u00f9", wienerQBitsMap[8], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0b00\u0000\u0103", wienerQBitsMap[9], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0c00\u0000\u010d", wienerQBitsMap[10], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0d00\u0000\u0117", wienerQBitsMap[11], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0e00\u0000\u0120", wienerQBitsMap[12], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u0f00\u0000\u0128", wienerQBitsMap[13], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u1000\u0000\u0131", wienerQBitsMap[14], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u1100\u0000\u0139", wienerQBitsMap[15], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u1200\u0000\u0140", wienerQBitsMap[16], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u1300\u0000\u0148", wienerQBitsMap[17], 0, 2);
		system.fpc_tcon_longint_array_from_string("\u0000\u1400\u0000\u014f", wienerQBitsMap[18], 0, 2);
	}

	final static int wienerQBits(int PBits) 
	{
		int i;
		for (i = 0; i <= 18; i++) 
		{
			if ( wienerQBitsMap[i][0] >= PBits ) 
			{
				return wienerQBitsMap[i][1];
			}
		}
		return ( PBits >>> 3 ) + 200;
	}

	static final BigInteger createRandomInRange(BigInteger Min, BigInteger Max, Random Rnd) throws Exception 
	{
		BigInteger result;
		int cmp;
		cmp = Min.compareTo(Max);
		if ( cmp < 0 ) 
		{
			BigInteger zero;
			int i;
			zero = BigInteger.valueOf(0L);
			if ( Min.bitLength() > 0.5 * Max.bitLength() ) 
			{
				result = createRandomInRange(zero, Max.subtract(Min), Rnd).add(Min);
				return result;
			}
			for (i = 0; i<=999; i++) 
			{
				BigInteger x;
				x = new BigInteger(Max.bitLength(), Rnd);
				if ( ( x.compareTo(Min) >= 0 ) && ( x.compareTo(Max) <= 0 ) ) 
				{
					result = x;
					return result;
				}
			}
			result = new BigInteger(Max.subtract(Min).bitLength() - 1, Rnd).add(Min);
			return result;
		}
		else
		if ( cmp > 0 )
			throw new Exception("");
		result = Min;
		return result;
	}

	public static final boolean intExternalGenerateJava(int Bits, byte[][] P, byte[][] G, byte[][] Y, byte[][] X) 
	{
		P[0] = (byte[])null;
		G[0] = (byte[])null;
		Y[0] =  (byte[])null;
		X[0] =  (byte[])null;
		boolean result = true;
		try
		{
			Random Rnd;
			BigInteger One;
			BigInteger Two;
			int oBits;
			BigInteger q;
			BigInteger p;
			BigInteger pMinusTwo;
			BigInteger g;
			int bL;
			Rnd = new SecureRandom();
			One = BigInteger.valueOf(1L);
			Two = BigInteger.valueOf(2L);
			oBits = Bits - 1;
			// p = 2q + 1 with both p and q prime
			do
			{
				q = new BigInteger(oBits, 2, Rnd);
				p = q.shiftLeft(1).add(One);
			}
			while (!p.isProbablePrime(20) || !q.isProbablePrime(20));
			pMinusTwo = p.subtract(Two);
			do
			{
				g = createRandomInRange(Two, pMinusTwo, Rnd).modPow(Two, p);
			}
			while (g.equals(One));
			BigInteger x, y;
			bL = 0xa0 - 1;
				x = createRandomInRange(One.shiftLeft(bL), q.subtract(Two), Rnd);
				y = g.modPow(x, p);
			P[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(p.toByteArray()));
			G[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(g.toByteArray()));
			Y[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(y.toByteArray()));
			X[0] = SBMath.javaIntToSBBInt(SBUtils.jByteArrayToByteArray(x.toByteArray()));
			return result;
		} 
		catch (Throwable localThrowable) 
		{
			result = false;
		}
		return result;
	}

	final static void intExternalGenerate(int Bits, byte[][] P, byte[][] G, byte[][] X, byte[][] Y) throws EElMathException
	{
		byte[][] LocalP; LocalP = new byte[1][]; system.fpc_initialize_array_dynarr(LocalP,0);
		byte[][] LocalG; LocalG = new byte[1][]; system.fpc_initialize_array_dynarr(LocalG,0);
		byte[][] LocalY; LocalY = new byte[1][]; system.fpc_initialize_array_dynarr(LocalY,0);
		byte[][] LocalX; LocalX = new byte[1][]; system.fpc_initialize_array_dynarr(LocalX,0);

		if (!intExternalGenerateJava(Bits, LocalP, LocalG, LocalY, LocalX))
			throw new EElMathException("Key generation failed");
		P[0] = LocalP[0];
		G[0] = LocalG[0];
		Y[0] = LocalY[0];
		X[0] = LocalX[0];
	}

	public static final boolean externalGenerationSupported() 
	{
		boolean result;
		result = true;
		return result;
	}

	// Moves the block of ones in Data on to the next combination; false when there is none left
	public static final boolean nextPermutation(ElgamalGenerateNestedVars parentFp, byte[][] Data) 
	{
		boolean result;
		int l;
		l = Data[0] != null ? Data[0].length : 0;
		int i;
		for (i = 0; i < l; i++) if ( ( Data[0][i] & 0xff ) != 0 ) break;
		int j, c;
		j = i;
		c = 0;
		for (c = 0, j = i; j < l; j++) 
		{
			if ( ( Data[0][j] & 0xff ) == 0 ) 
				break;
			c++;
		}
		if ( l > j ) 
		{
			Data[0][j] = (byte)( ( Data[0][j - 1] ) & 0xff );
			for (l = 0; l <= c - 2; l++) Data[0][l] = (byte)( ( Data[0][l + i] ) & 0xff );
			for (l = j - 1; l >= c - 1; l--) Data[0][l] = (byte)( ( 0 ) & 0xff );
			result = true;
		}
		else
			result = false;
		return result;
	}

	public static final boolean generate(int Bits, TLInt P, TLInt G, TLInt X, TLInt Y, TSBMathProgressFunc func, TObject Data) 
	{
		ElgamalGenerateNestedVars nestedVars = new  ElgamalGenerateNestedVars();
		TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		byte[] Perm;Perm = new byte[0];
		TLInt[] Primes;Primes = new TLInt[0];
		boolean TryNew;
		int I1;
		boolean result;
		result=false;
		int QBits;
		if ( Bits < 512 ) 
			{ result = false; 
			return result; 
			}
		QBits = wienerQBits(Bits);
		int FPrimes, FBits;
		FPrimes = ( (Bits - QBits) - 1 ) / QBits;
		FBits = ( (Bits - QBits) - 1 ) / FPrimes;
		QBits = Bits - (FPrimes * FBits );
		int GenPrimes;
		GenPrimes = (FPrimes * 3) + 2;
		if ( GenPrimes < 15 ) 
			GenPrimes = 15;
		TLInt[][] LocalPrimes; LocalPrimes = new TLInt[1][]; system.fpc_initialize_array_dynarr(LocalPrimes,0);
		LocalPrimes[0] = Primes;
		SBUtils.setLength(LocalPrimes, GenPrimes);
		Primes = LocalPrimes[0];
		byte[][] LocalPerm; LocalPerm = new byte[1][]; system.fpc_initialize_array_dynarr(LocalPerm,0);
		LocalPerm[0] = Perm;
		SBUtils.setLength(LocalPerm, GenPrimes);
		Perm = LocalPerm[0];
		final TLInt[] PLocalQ = new TLInt[1];
		SBMath.lCreate(PLocalQ);TLInt Q; Q = PLocalQ[0];;
		final TLInt[] PLocalP1 = new TLInt[1];
		SBMath.lCreate(PLocalP1);TLInt P1; P1 = PLocalP1[0];;
		final TLInt[] PLocalC = new TLInt[1];
		SBMath.lCreate(PLocalC);TLInt C; C = PLocalC[0];;
		final TLInt[] PLocalD = new TLInt[1];
		SBMath.lCreate(PLocalD);TLInt D; D = PLocalD[0];;
		final TLInt[] PLocalTmp = new TLInt[1];
		SBMath.lCreate(PLocalTmp);TLInt Tmp; Tmp = PLocalTmp[0];;
		int I;
		for (I = 0, I1 = GenPrimes - 1; I <= I1; I++) 
		{
			final TLInt[] PLocalPrimes1 = new TLInt[1];
			SBMath.lCreate(PLocalPrimes1);Primes[I] = PLocalPrimes1[0];;
		}
		try 
		{
			for (TryNew = false; ;) 
			{
				boolean Generated;
				TryNew = false;
				Generated = false;
				try 
				{
					SBMath.lGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
					for (I = 0, I1 = GenPrimes - 1; I <= I1; I++) 
					{
						SBMath.lGenPrimeEx(Primes[I], FBits, false, ProgressFunc, Data, false);
					}
				}
				catch(EElMathException E) 
				{
					TryNew = true;
					break;
				}
				// Start with the first FPrimes small primes selected
				for (I = FPrimes, I1 = GenPrimes - 1; I <= I1; I++) 
				{
					Perm[I] = (byte)( ( 0 ) & 0xff );
				}
				for (I = 0, I1 = FPrimes - 1; I <= I1; I++) 
				{
					Perm[I] = (byte)( ( 1 ) & 0xff );
				}
				int QMin, QMax;
				QMin = 0;
				QMax = 0;
				do 
				{
					// P = 2 * Q * (product of the selected primes) + 1
					final TLInt[] PLocalP = {P};
					SBMath.lMultSh(Q, 2, PLocalP);P = PLocalP[0];
					for (I = 0, I1 = GenPrimes - 1; I <= I1; I++) 
					{
						if ( ( Perm[I] & 0xff ) == 1 ) 
						{
							SBMath.lMult(P, Primes[I], PLocalTmp);Tmp = PLocalTmp[0];
							SBMath.lCopy(PLocalP, Tmp);P = PLocalP[0];
						}
					}
					SBMath.lAdd(P, 1, PLocalP);P = PLocalP[0];
					int L;
					L = SBMath.lBitCount(P);
					if ( Bits > L ) 
					{
						QMin++;
						if ( QMin >= 20 ) 
						{
							QMin = 0;
							QMax = 0;
							QBits++;
							try 
							{
								SBMath.lGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
							}
							catch(EElMathException E) 
							{
								TryNew = true;
								break;
							}
						}
					}
					if ( Bits < L ) 
					{
						QMax++;
						if ( QMax >= 20 ) 
						{
							QMin = 0;
							QMax = 0;
							QBits--;
							try 
							{
								SBMath.lGenPrimeEx(Q, QBits, false, ProgressFunc, Data, true);
							}
							catch(EElMathException E) 
							{
								TryNew = true;
								break;
							}
						}
					}
					if ( Bits == L ) 
					{
						try 
						{
							if ( SBMath.lIsPrime(P, ProgressFunc, Data, true) ) 
							{
								Generated = true;
								break;
							}
						}
						catch(Exception E) 
						{
							TryNew = true;
							break;
						}

					}
					{
						byte[][] S; S = new byte[1][]; system.fpc_initialize_array_dynarr(S,0);
						S[0] = Perm;
						boolean res;
						res = nextPermutation(nestedVars, S);
						Perm = S[0];
						if ( ! res ) 
							break;
					}
				}
				while (true);
				if ( ! TryNew ) 
				{
					if ( Generated ) 
					{
						int I2;
						Generated = false;
						SBMath.lSub(P, 1, PLocalP1);P1 = PLocalP1[0];
						// Move the selected primes to the front, followed by Q and 2: the prime factors of P - 1
						I2 = 0;
						for (I = I2, I1 = GenPrimes - 1; I <= I1; I++) 
						{
							if ( ( Perm[I] & 0xff ) == 1 ) 
							{
								if ( I2 != I ) 
								{
									final TLInt[] PLocalPrimes2 = {Primes[I2]};
									final TLInt[] PLocalPrimes3 = {Primes[I]};
									SBMath.lSwap(PLocalPrimes2, PLocalPrimes3);Primes[I2] = PLocalPrimes2[0];Primes[I] = PLocalPrimes3[0];;
								}
								I2++;
							}
						}
						final TLInt[] PLocalPrimes4 = {Primes[I2]};
						SBMath.lSwap(PLocalPrimes4, PLocalQ);Primes[I2] = PLocalPrimes4[0];Q = PLocalQ[0];;
						Primes[I2 + 1].Length = 1;
						Primes[I2 + 1].Digits[0] = 2;
						I2 += 2;
						G.Digits[0] = 4;
						G.Length = 1;
						// G is accepted once G^((P-1)/f) mod P differs from 1 for every factor f
						do 
						{
							int I3;
							G.Digits[0]++;
							I3 = 0;
							for (I = I3, I1 = I2 - 1; I <= I1; I++) 
							{
								SBMath.lDiv(P1, Primes[I], PLocalC, PLocalD);C = PLocalC[0];D = PLocalD[0];;
								try 
								{
									SBMath.lmModPower(G, C, P, PLocalD, ProgressFunc, Data, true);D = PLocalD[0];
								}
								catch(Exception E) 
								{
									TryNew = true;
									break;
								}
								SBMath.lTrim(PLocalD);D = PLocalD[0];
								if ( D.Length != 1 ) 
								{
								}
								else
								if ( D.Digits[0] != 1 ) 
								{
								}
								else
									break;
								if ( I2 - 1 == I ) 
								{
									Generated = true;
									break;
								}
							}
							if ( TryNew ) 
								break;
						} 
						while ( ! Generated );
						if ( Generated ) 
						{
							SBRandom.sbRndGenerateLInt(X, ( QBits << 1 ) >>> 3);
							while ( SBMath.lGreater(X, P) ) 
							{
								final TLInt[] PLocalX = {X};
								SBMath.lShr(PLocalX);X = PLocalX[0];;
							}
							X.Digits[0] = ( X.Digits[0] ) | ( 1 );
							try 
							{
								final TLInt[] PLocalY = {Y};
								SBMath.lmModPower(G, X, P, PLocalY, ProgressFunc, Data, true);
								result = true;
							}
							catch(Exception E) 
							{
								// result stays false
							}
						}
						break;
					}
				}
				else
					break;
			}
		}
		finally
		{
			LocalPerm[0] = Perm;
			SBUtils.releaseArray(LocalPerm);Perm = LocalPerm[0];;
			SBMath.lDestroy(PLocalC);C = PLocalC[0];;
			SBMath.lDestroy(PLocalD);D = PLocalD[0];;
			SBMath.lDestroy(PLocalQ);Q = PLocalQ[0];;
			SBMath.lDestroy(PLocalP1);P1 = PLocalP1[0];;
			SBMath.lDestroy(PLocalTmp);Tmp = PLocalTmp[0];;
			for (I = 0, I1 = GenPrimes - 1; I <= I1; I++) 
			{
				final TLInt[] PLocalPrimes5 = {Primes[I]};
				SBMath.lDestroy(PLocalPrimes5);Primes[I] = PLocalPrimes5[0];;
			}
		}
		return result;
	}

	public static final boolean externalGenerate(int Bits, TLInt P, TLInt G, TLInt X, TLInt Y, TSBMathProgressFunc func, TObject Data) 
	{
		TSBMathProgressFunc ProgressFunc = new TSBMathProgressFunc();
		func.fpcDeepCopy(ProgressFunc);
		byte[] EP;EP = new byte[0];
		byte[] EG;EG = new byte[0];
		byte[] EX;EX = new byte[0];
		byte[] EY;EY =  new byte[0];
		boolean result;
		result = false;
		try 
		{
			byte[][] EPPtr; EPPtr = new byte[1][]; system.fpc_initialize_array_dynarr(EPPtr,0);
			EPPtr[0] = EP;
			byte[][] EGPtr; EGPtr = new byte[1][]; system.fpc_initialize_array_dynarr(EGPtr,0);
			EGPtr [0] = EG;
			byte[][] EXPtr; EXPtr = new byte[1][]; system.fpc_initialize_array_dynarr(EXPtr,0);
			EXPtr[0] = EX;
			byte[][] EYPtr; EYPtr = new byte[1][]; system.fpc_initialize_array_dynarr(EYPtr,0);
			EYPtr[0] = EY;
			intExternalGenerate(Bits, EPPtr, EGPtr, EXPtr, EYPtr);
			EP = EPPtr[0];
			EG = EGPtr[0];
			EX = EXPtr[0];
			EY = EYPtr[0];
			try 
			{
				final TLInt[] PLocalP = {P};
				SBUtils.pointerToLInt(PLocalP, EP);SBMath.lCopy2(P, PLocalP[0]);
				final TLInt[] PLocalG = {G};
				SBUtils.pointerToLInt(PLocalG, EG);SBMath.lCopy2(G, PLocalG[0]);
				final TLInt[] PLocalX = {X};
				SBUtils.pointerToLInt(PLocalX, EX);SBMath.lCopy2(X, PLocalX[0]);
				final TLInt[] PLocalY = {Y};
				SBUtils.pointerToLInt(PLocalY, EY);SBMath.lCopy2(Y, PLocalY[0]);
			}
			finally 
			{
				SBUtils.releaseArrays(EPPtr, EGPtr, EXPtr, EYPtr);;
				EP = EPPtr[0];
				EG = EGPtr[0];
				EX = EXPtr[0];
				EY = EYPtr[0];
			}
			result = true;
		} 
		catch (Throwable localThrowable) {}
		return result;
	}

	public static final boolean encrypt(TLInt Src, TLInt P, TLInt G, TLInt Y, TLInt A, TLInt B) 
	{
		boolean result;
		if ( SBMath.lGreater(Src, P) || SBMath.lGreater(G, P) || SBMath.lGreater(Y, P) ) 
		{
			result = false;
			return result;
		}
		TLInt[] PLocalK; PLocalK = new TLInt[1]; SBMath.lCreate(PLocalK);
		TLInt K; K = PLocalK[0];
		TLInt[] PLocalT1; PLocalT1 = new TLInt[1]; SBMath.lCreate(PLocalT1);
		TLInt T1; T1 = PLocalT1[0];
		TLInt[] PLocalT2; PLocalT2 = new TLInt[1]; SBMath.lCreate(PLocalT2);
		TLInt T2; T2 = PLocalT2[0];
		TLInt[] PLocalT3; PLocalT3 = new TLInt[1]; SBMath.lCreate(PLocalT3);
		TLInt T3; T3 = PLocalT3[0];
		TLInt[] PLocalOne; PLocalOne = new TLInt[1]; SBMath.lCreate(PLocalOne);
		TLInt One; One = PLocalOne[0];
		try 
		{
			boolean F;
			int KSize;
			KSize = wienerQBits(P.Length << 5);
			KSize = ( KSize + 31 ) >>> 5;
			// Pick an odd K coprime to P - One
			do 
			{
				SBMath.lGenerate(PLocalK, KSize);K = PLocalK[0];
				K.Digits[0] = ( K.Digits[0] ) | ( 1 );
				SBMath.lSub(P, One, PLocalT2);T2 = PLocalT2[0];
				SBMath.lgcd(K, T2, PLocalT1, PLocalT3);T1 = PLocalT1[0];T3 = PLocalT3[0];
				F = ( T1.Length == 1 && T1.Digits[0] == 1 );
			} 
			while (!( F ) );
			final TLInt[] PLocalA = {A};
			SBMath.lmModPower(G, K, P, PLocalA, new TSBMathProgressFunc(), null, false);A = PLocalA[0];
			SBMath.lmModPower(Y, K, P, PLocalT1, new TSBMathProgressFunc(), null, false);T1 = PLocalT1[0];
			SBMath.lMult(T1, Src, PLocalT2);T2 = PLocalT2[0];
			final TLInt[] PLocalB = {B};
			SBMath.lModEx(T2, P, PLocalB);B = PLocalB[0];
			result = true;
		} 
		finally 
		{
			SBMath.lDestroy(PLocalK);K = PLocalK[0];;
			SBMath.lDestroy(PLocalT1);T1 = PLocalT1[0];;
			SBMath.lDestroy(PLocalT2);T2 = PLocalT2[0];;
			SBMath.lDestroy(PLocalT3);T3 = PLocalT3[0];;
			SBMath.lDestroy(PLocalOne);One = PLocalOne[0];;
		}
		return result;
	}

	public static final boolean decrypt(TLInt P, TLInt G, TLInt X, TLInt A, TLInt B, TLInt Dest) 
	{
		boolean result;
		if ( SBMath.lGreater(G, P) || SBMath.lGreater(X, P) || SBMath.lGreater(A, P) || SBMath.lGreater(B, P) ) 
		{
			result = false;
			return result;
		}
		TLInt[] PLocalT1; PLocalT1 = new TLInt[1]; SBMath.lCreate(PLocalT1);
		TLInt T1; T1 = PLocalT1[0];
		TLInt[] PLocalT2; PLocalT2 = new TLInt[1]; SBMath.lCreate(PLocalT2);
		TLInt T2; T2 = PLocalT2[0];
		try 
		{
			SBMath.lgcd(A, P, PLocalT1, PLocalT2);T1 = PLocalT1[0];T2 = PLocalT2[0];
			SBMath.lmModPower(T2, X, P, PLocalT1, new TSBMathProgressFunc(), null, false);T1 = PLocalT1[0];
			SBMath.lMult(B, T1, PLocalT2);T2 = PLocalT2[0];
			final TLInt[] PLocalDest = {Dest};
			SBMath.lModEx(T2, P, PLocalDest);Dest = PLocalDest[0];
			result = true;
		} 
		finally 
		{
			SBMath.lDestroy(PLocalT1);T1 = PLocalT1[0];;
			SBMath.lDestroy(PLocalT2);T2 = PLocalT2[0];;
		}
		return result;
	}

	public static final boolean sign(TLInt Src, TLInt P, TLInt G, TLInt X, TLInt A, TLInt B) 
	{
		boolean F;
		boolean result;
		if ( SBMath.lGreater(Src, P) || SBMath.lGreater(G, P) || SBMath.lGreater(X, P) ) 
		{
			result = false;
			return result;
		}
		TLInt[] PLocalK; PLocalK = new TLInt[1]; SBMath.lCreate(PLocalK);
		TLInt K; K = PLocalK[0];
		TLInt[] PLocalKInv; PLocalKInv = new TLInt[1]; SBMath.lCreate(PLocalKInv);
		TLInt KInv; KInv = PLocalKInv[0];
		TLInt[] PLocalT1; PLocalT1 = new TLInt[1]; SBMath.lCreate(PLocalT1);
		TLInt T1; T1 = PLocalT1[0];
		TLInt[] PLocalT2; PLocalT2 = new TLInt[1]; SBMath.lCreate(PLocalT2);
		TLInt T2; T2 = PLocalT2[0];
		TLInt[] PLocalT3; PLocalT3 = new TLInt[1]; SBMath.lCreate(PLocalT3);
		TLInt T3; T3 = PLocalT3[0];
		TLInt[] PLocalOne; PLocalOne = new TLInt[1]; SBMath.lCreate(PLocalOne);
		TLInt One; One = PLocalOne[0];
		try 
		{
			SBMath.lSub(P, One, PLocalT2);T2 = PLocalT2[0];
			do 
			{
				SBMath.lGenerate(PLocalK, P.Length);K = PLocalK[0];
				while ( SBMath.lGreater(K, P) ) 
				{
					SBMath.lShr(PLocalK);K = PLocalK[0];
				}
				K.Digits[0] = ( K.Digits[0] ) | ( 1 );
				SBMath.lgcd(K, T2, PLocalT1, PLocalKInv);T1 = PLocalT1[0];KInv = PLocalKInv[0];
				F = ( T1.Length == 1 && T1.Digits[0] == 1 );
			} 
			while (!( F ) );
			final TLInt[] PLocalA = {A};
			SBMath.lmModPower(G, K, P, PLocalA, new TSBMathProgressFunc(), null, false);A = PLocalA[0];
			SBMath.lMult(A, X, PLocalT1);T1 = PLocalT1[0];
			SBMath.lModEx(T1, T2, PLocalT3);T3 = PLocalT3[0];
			// Keep Src - T3 from going negative
			if ( ! SBMath.lGreater(Src, T3) ) 
			{
				SBMath.lAdd(Src, T2, PLocalT1);T1 = PLocalT1[0];
			}
			else
			{
				SBMath.lCopy(PLocalT1, Src);T1 = PLocalT1[0];
			}
			final TLInt[] PLocalB = {B};
			SBMath.lSub(T1, T3, PLocalB);B = PLocalB[0];
			SBMath.lMult(B, KInv, PLocalT1);T1 = PLocalT1[0];
			SBMath.lModEx(T1, T2, PLocalB);B = PLocalB[0];
			result = true;
		} 
		finally 
		{
			SBMath.lDestroy(PLocalK);K = PLocalK[0];;
			SBMath.lDestroy(PLocalKInv);KInv = PLocalKInv[0];;
			SBMath.lDestroy(PLocalT1);T1 = PLocalT1[0];;
			SBMath.lDestroy(PLocalT2);T2 = PLocalT2[0];;
			SBMath.lDestroy(PLocalT3);T3 = PLocalT3[0];;
			SBMath.lDestroy(PLocalOne);One = PLocalOne[0];;
		}
		return result;
	}

	public static final boolean verify(TLInt Src, TLInt P, TLInt G, TLInt Y, TLInt A, TLInt B) 
	{
		boolean result;
		if ( SBMath.lGreater(Src, P) || SBMath.lGreater(G, P) || SBMath.lGreater(Y, P) || SBMath.lGreater(A, P) || SBMath.lGreater(B, P) ) 
		{
			result = false;
			return result;
		}
		TLInt[] PLocalT1; PLocalT1 = new TLInt[1]; SBMath.lCreate(PLocalT1);
		TLInt T1; T1 = PLocalT1[0];
		TLInt[] PLocalT2; PLocalT2 = new TLInt[1]; SBMath.lCreate(PLocalT2);
		TLInt T2; T2 = PLocalT2[0];
		TLInt[] PLocalT3; PLocalT3 = new TLInt[1]; SBMath.lCreate(PLocalT3);
		TLInt T3; T3 = PLocalT3[0];
		try 
		{
			SBMath.lmModPower(Y, A, P, PLocalT1, new TSBMathProgressFunc(), null, false);T1 = PLocalT1[0];
			SBMath.lmModPower(A, B, P, PLocalT2, new TSBMathProgressFunc(), null, false);T2 = PLocalT2[0];
			SBMath.lMult(T1, T2, PLocalT3);T3 = PLocalT3[0];
			SBMath.lModEx(T3, P, PLocalT1);T1 = PLocalT1[0];
			SBMath.lmModPower(G, Src, P, PLocalT2, new TSBMathProgressFunc(), null, false);T2 = PLocalT2[0];
			result = SBMath.lEqual(T2, T1);
		} 
		finally 
		{
			SBMath.lDestroy(PLocalT1);T1 = PLocalT1[0];;
			SBMath.lDestroy(PLocalT2);T2 = PLocalT2[0];;
			SBMath.lDestroy(PLocalT3);T3 = PLocalT3[0];;
		}
		return result;
	}

	public static final boolean encodeResult(byte[] R, byte[] S, byte[][] Blob, int[] BlobSize) 
	{
		byte[] BufR;BufR = new byte[0];
		byte[] BufS;BufS = new byte[0];
		int SSize;
		SSize = S != null ? S.length : 0;
		int RSize;
		RSize = R != null ? R.length : 0;
		int EstSize;
		EstSize = ( RSize + SSize ) + 16;
		boolean result;
		if ( BlobSize[0] < EstSize ) 
		{
			BlobSize[0] = EstSize;
			result = false;
			return result;
		}
		if ( ( R[0] & 0xff ) < 128 ) 
		{
			byte[][] S1; S1 = new byte[1][]; system.fpc_initialize_array_dynarr(S1,0);
			S1[0] = BufR;
			SBUtils.setLength(S1, RSize);
			BufR = S1[0];
			SBUtils.sbMove(R, 0, BufR, 0, RSize);
		}
		else
		{
			byte[][] S2; S2 = new byte[1][]; system.fpc_initialize_array_dynarr(S2,0);
			S2[0] = BufR;
			SBUtils.setLength(S2, RSize + 1);
			BufR = S2[0];
			SBUtils.sbMove(R, 0, BufR, 1, RSize);
			BufR[0] = (byte)( ( 0 ) & 0xff );
		}
		if ( ( S[0] & 0xff ) < 128 ) 
		{
			byte[][] S3; S3 = new byte[1][]; system.fpc_initialize_array_dynarr(S3,0);
			S3[0] = BufS;
			SBUtils.setLength(S3, SSize);
			BufS = S3[0];
			SBUtils.sbMove(S, 0, BufS, 0, SSize);
		}
		else
		{
			byte[][] S4; S4 = new byte[1][]; system.fpc_initialize_array_dynarr(S4,0);
			S4[0] = BufS;
			SBUtils.setLength(S4, SSize + 1);
			BufS = S4[0];
			SBUtils.sbMove(S, 0, BufS, 1, SSize);
			BufS[0] = (byte)( ( 0 ) & 0xff );
		}
		TElASN1ConstrainedTag Tag;Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			TElASN1SimpleTag STag;
			Tag.setTagId((byte)48);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setTagId((byte)2);
			STag.setContent(BufR);
			STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			STag.setTagId((byte)2);
			STag.setContent(BufS);
			byte[][] S5; S5 = new byte[1][]; system.fpc_initialize_array_dynarr(S5,0);
			S5[0] = Blob[0];
			int[] I2 = {BlobSize[0]};
			result = Tag.saveToBuffer(S5, I2);
			BlobSize[0] = I2[0];
			Blob[0] = S5[0];
		} 
		finally 
		{
			Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {Tag};
			SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);Tag = ((TElASN1ConstrainedTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
		}
		{byte[][] L = {BufR}; SBUtils.releaseArray(L); BufR = L[0];}
		{byte[][] L = {BufS}; SBUtils.releaseArray(L); BufS = L[0];}
		return result;
	}

	public static final boolean decodeResult(byte[] Blob, byte[][] R, int[] RSize, byte[][] S, int[] SSize) 
	{
		byte[] SR;SR = new byte[0];
		byte[] SS;SS = new byte[0];
		boolean result;
		result = false;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag Tag;Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			if ( Tag.loadFromBuffer(Blob) ) 
			{
				if ( ! ( Tag.getIsConstrained() ) ) 
					return result;
				if ( Tag.getCount() != 1 ) 
					return result;
				CTag = (TElASN1ConstrainedTag)Tag.getField(0);
				if ( ( (CTag.getTagId() & 0xff) != 48 ) || ( CTag.getCount() != 2 ) || ( CTag.getField(0).getIsConstrained() ) || ( CTag.getField(1).getIsConstrained() ) || ( (CTag.getField(0).getTagId() & 0xff) != 2 ) || ( (CTag.getField(1).getTagId() & 0xff) != 2 ) ) 
					return result;
				SR = ((TElASN1SimpleTag)CTag.getField(0)).getContent();
				SS = ((TElASN1SimpleTag)CTag.getField(1)).getContent();
				if ( ( ( SR != null ) ? SR.length : 0 ) > RSize[0] || ( ( ( SS != null ) ? SS.length : 0 ) > SSize[0] ) ) 
				{
					RSize[0] = ( SR != null ) ? SR.length : 0;
					SSize[0] = ( SS != null ) ? SS.length : 0;
					return result;
				}
				SBUtils.sbMove(SR, 0, R[0], 0, ( SR != null ) ? SR.length : 0);
				RSize[0] = ( SR != null ) ? SR.length : 0;
				SBUtils.sbMove(SS, 0, S[0], 0, ( SS != null ) ? SS.length : 0);
				SSize[0] = ( SS != null ) ? SS.length : 0;
				result = true;
			}
		} 
		finally 
		{
			Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {Tag};
			SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);Tag = ((TElASN1ConstrainedTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
			{byte[][] L = {SR}; SBUtils.releaseArray(L); SR = L[0];}
			{byte[][] L = {SS}; SBUtils.releaseArray(L); SS = L[0];}
		}
		return result;
	}

	final static byte[] formatIntegerValue(byte[] Buffer) 
	{
		byte[] result = new byte[0];
		int Size;
		Size = Buffer != null ? Buffer.length : 0;
		if ( Size != 0 ) 
		{
			if ( ( Buffer[0] & 0xff ) < 128 ) 
			{
				byte[][] S1; S1 = new byte[1][]; system.fpc_initialize_array_dynarr(S1,0);
				S1[0] = result;
				SBUtils.setLength(S1, Size);
				result = S1[0];
				SBUtils.sbMove(Buffer, 0, result, 0, Size);
			}
			else
			{
				byte[][] S2; S2 = new byte[1][]; system.fpc_initialize_array_dynarr(S2,0);
				S2[0] = result;
				SBUtils.setLength(S2, Size + 1);
				result = S2[0];
				SBUtils.sbMove(Buffer, 0, result, 1, Size);
				result[0] = (byte)( ( 0 ) & 0xff );
			}
		}
		else
			result = SBUtils.getByteArrayFromByte((byte)( ( 0 ) & 0xff ));
		return result;
	}

	public static final boolean encodePublicKey(byte[] P, byte[] G, byte[] Y, byte[][] OutBuffer, int[] OutSize) throws EElOIDError 
	{
		boolean result;
		byte[] Tmp;Tmp = new byte[0];
		TElASN1ConstrainedTag Tag;Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			TElASN1ConstrainedTag InnerTag;
			TElASN1SimpleTag SimpleTag;
			Tag.setTagId((byte)48);
			InnerTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			InnerTag.setTagId((byte)48);
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)6);
			SimpleTag.setContent(SBStrUtils.strToOID(SB_ELGAMAL_OID));
			InnerTag = (TElASN1ConstrainedTag)InnerTag.getField(InnerTag.addField(true));
			InnerTag.setTagId((byte)48);
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)2);
			SimpleTag.setContent(formatIntegerValue(P));
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)2);
			SimpleTag.setContent(formatIntegerValue(G));
			SimpleTag = TElASN1SimpleTag.createInstance();
			try 
			{
				int Sz;
				SimpleTag.setTagId((byte)2);
				SimpleTag.setContent(formatIntegerValue(Y));
				// First call only reports the needed size
				Sz = 0;
				byte[][] S1; S1 = new byte[1][]; system.fpc_initialize_array_dynarr(S1,0);
				S1[0] = Tmp;
				int[] I2 = {Sz};
				SimpleTag.saveToBuffer(S1, I2);
				Sz = I2[0];
				Tmp  = S1[0];
				{
					byte[][] S2; S2 = new byte[1][]; system.fpc_initialize_array_dynarr(S2,0);
					S2[0] = Tmp;
					SBUtils.setLength(S2, Sz);
					Tmp = S2[0];
				};
				byte[][] S3; S3 = new byte[1][]; system.fpc_initialize_array_dynarr(S3,0);
				S3[0] = Tmp;
				int[] I4 = {Sz};
				SimpleTag.saveToBuffer(S3, I4);
				Sz = I4[0];
				Tmp = S3[0];
				{
					byte[][] S4; S4 = new byte[1][]; system.fpc_initialize_array_dynarr(S4,0);
					S4[0] = Tmp;
					SBUtils.setLength(S4, Sz);
					Tmp = S4[0];
				};
			} 
			finally 
			{
				Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {SimpleTag};
				SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);SimpleTag = ((TElASN1SimpleTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
			}
			SimpleTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SimpleTag.setTagId((byte)3);
			SimpleTag.setContent(SBUtils.sbConcatArrays((byte)( ( 0 ) & 0xff ), Tmp));
			byte[][] S5; S5 = new byte[1][]; system.fpc_initialize_array_dynarr(S5,0);
			S5[0] = OutBuffer[0];
			int[] I6 = {OutSize[0]};
			result = Tag.saveToBuffer(S5, I6);
			OutSize[0] = I6[0];
			OutBuffer[0] = S5[0];
		} 
		finally 
		{
			Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {Tag};
			SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);Tag = ((TElASN1ConstrainedTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
			{byte[][] L = {Tmp}; SBUtils.releaseArray(L); Tmp = L[0];}
		}
		return result;
	}

	public static final boolean encodePrivateKey(byte[] P, byte[] G, byte[] X, byte[][] OutBuffer, int[] OutSize) throws EElOIDError 
	{
		boolean result;
		byte[] Tmp;Tmp =  new byte[0];
		TElASN1ConstrainedTag Tag;Tag = TElASN1ConstrainedTag.createInstance();
		try 
		{
			TElASN1ConstrainedTag InnerTag;
			TElASN1SimpleTag SimpleTag;
			Tag.setTagId((byte)48);
			SimpleTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SimpleTag.setTagId((byte)2);
			SBASN1Tree.asn1WriteInteger(SimpleTag, 0);
			InnerTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			InnerTag.setTagId((byte)48);
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)6);
			SimpleTag.setContent(SBStrUtils.strToOID(SB_ELGAMAL_OID));
			InnerTag = (TElASN1ConstrainedTag)InnerTag.getField(InnerTag.addField(true));
			InnerTag.setTagId((byte)48);
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)2);
			SimpleTag.setContent(formatIntegerValue(P));
			SimpleTag = (TElASN1SimpleTag)InnerTag.getField(InnerTag.addField(false));
			SimpleTag.setTagId((byte)2);
			SimpleTag.setContent(formatIntegerValue(G));
			SimpleTag = TElASN1SimpleTag.createInstance();
			try 
			{
				int Sz;
				SimpleTag.setTagId((byte)2);
				SimpleTag.setContent(formatIntegerValue(X));
				// First call only reports the needed size
				Sz = 0;
				byte[][] S1; S1 = new byte[1][]; system.fpc_initialize_array_dynarr(S1,0);
				S1[0] = Tmp;
				int[] I2 = {Sz};
				SimpleTag.saveToBuffer(S1, I2);
				Sz = I2[0];
				Tmp = S1[0];
				{
					byte[][] S2; S2 = new byte[1][]; system.fpc_initialize_array_dynarr(S2,0);
					S2[0] = Tmp;
					SBUtils.setLength(S2, Sz);
					Tmp = S2[0];
				};
				byte[][] S3; S3 = new byte[1][]; system.fpc_initialize_array_dynarr(S3,0);
				S3[0] = Tmp;
				int[] I4 = {Sz};
				SimpleTag.saveToBuffer(S3, I4);
				Sz = I4[0];
				Tmp = S3[0];
				{
					byte[][] S4; S4 = new byte[1][]; system.fpc_initialize_array_dynarr(S4,0);
					S4[0] = Tmp;
					SBUtils.setLength(S4, Sz);
					Tmp = S4[0];
				};
			} 
			finally 
			{
				Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {SimpleTag};
				SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);SimpleTag = ((TElASN1SimpleTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
			}
			SimpleTag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
			SimpleTag.setTagId((byte)3);
			SimpleTag.setContent(SBUtils.sbConcatArrays((byte)( ( 0 ) & 0xff ), Tmp));
			byte[][] S5; S5 = new byte[1][]; system.fpc_initialize_array_dynarr(S5,0);
			S5[0] = OutBuffer[0];
			int[] I6 = {OutSize[0]};
			result = Tag.saveToBuffer(S5, I6);
			OutSize[0] = I6[0];
			OutBuffer[0] = S5[0];
		} 
		finally 
		{
			Object[] temp_fpc_fnc_free_vv_p_call_p1 = new Object[] {Tag};
			SBUtils.freeAndNil(temp_fpc_fnc_free_vv_p_call_p1);Tag = ((TElASN1ConstrainedTag) temp_fpc_fnc_free_vv_p_call_p1[0]);;
			{byte[][] L = {Tmp}; SBUtils.releaseArray(L); Tmp = L[0];}
		}
		return result;
	}

}
