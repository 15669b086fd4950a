package ObnoRix.Base;

public final class SBECMath
{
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
        SBMath.lShlEx(t, SBMath.lBitCount(P) - 1);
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
