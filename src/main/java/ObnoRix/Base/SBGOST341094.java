/*
 * Generates number-theoretic parameters from a deterministic generator seeded by x0 and c.
 * procedure_A builds a chain of numbers of roughly halving bit size. Each one is accepted by
 * base-2 power tests when it has the form p[m+1]*(N+k)+1. procedure_B runs procedure_A twice, on
 * 256 and 512, and searches for a P of up to 1024 bits of the form q1*q2*(N+k)+1. procedure_C then
 * picks A = D^((P-1)/Q) mod P for random D. Big integers are created with lCreate before use and
 * destroyed in finally blocks, and in/out values travel through one-element arrays.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * All members are static and package-visible except the two cache-backed power helpers, and the
 * class keeps no static state between calls.
 */
final public class SBGOST341094 {

   /**
    * Resizes the TLInt array held in Arr[0] so that every slot owns a live big integer; Arr is a
    * one-element holder, so the caller sees the new array through it.
    */
   static final void setLength_BI(TLInt[][] Arr, int Size) {
      int L = 0;
      // A null array is treated as length 0, so growing from null creates every element.
      if (Arr[0] != null) {
         L = Arr[0].length;
      } else {
         L = 0;
      }
      if (L != Size) {
         // Shrinking destroys the dropped tail first, because after the resize those objects are
         // no longer reachable and could not be released.
         if (L >= Size) {
            for(int i = (Size) , i1 = (L - 1); i <= i1; ++i) {
               TLInt[] itemBox = {(TLInt)Arr[0][i]}; /*OUT*/
               SBMath.lDestroy(itemBox);
               Arr[0][i] = itemBox[0];
            }
            TLInt[][] arrBox = new TLInt[1][]; system.fpc_initialize_array_dynarr(arrBox,0); 
            arrBox[0] = Arr[0];
            SBUtils.setLength(arrBox, Size);
            Arr[0] = arrBox[0];
         } else {
            TLInt[][] arrBox = new TLInt[1][]; system.fpc_initialize_array_dynarr(arrBox,0); 
            arrBox[0] = Arr[0];
            SBUtils.setLength(arrBox, Size);
            Arr[0] = arrBox[0];
            // Growing fills each new slot with a fresh lCreate value, which lets callers lInit or
            // copy into y[0] or p[s] right after resizing without creating them.
            for(int i = (L) , i1 = (Size - 1); i <= i1; ++i) {
               TLInt[] newBox = new TLInt[1]; /*OUT*/
               SBMath.lCreate(newBox);
               Arr[0][i] = newBox[0];
            }
         }
      }
   }

   /**
    * Resizes the byte array held in Arr[0]; when the length already matches, the array is left
    * untouched.
    */
   static final void setLength_BA(byte[][] Arr, int Size) {
      if (((Arr[0] != null) ? Arr[0].length : 0) != Size) {
         byte[][] bs1 = new byte[1][]; system.fpc_initialize_array_dynarr(bs1,0); 
         bs1[0] = Arr[0];
         SBUtils.setLength(bs1, Size);
         Arr[0] = bs1[0];
      }
   }

   /**
    * Loads the bytes of Buf into the big integer held in Res[0] via pointerToLInt, using a box so
    * the callee can replace the object.
    */
   static final void bufferTypeToPLInt(byte[] Buf, TLInt[] Res) {
      TLInt[] resBox = {Res[0]}; /*IN/OUT*/
      SBUtils.pointerToLInt(resBox, Buf);
      Res[0] = resBox[0];
   }

   /**
    * Same as bufferTypeToPLInt, but first copies only the Size bytes starting at Offset with
    * sbCopy, so the rest of Arr is ignored.
    */
   static final void ba_to_PLInt(byte[] Arr, int Offset, int Size, TLInt[] Res) {
      TLInt[] resBox = {Res[0]}; /*IN/OUT*/
      SBUtils.pointerToLInt(resBox, SBStrUtils.sbCopy(Arr, Offset, Size));
      Res[0] = resBox[0];
   }

   /**
    * Writes V into Arr[Offset..Offset+Size-1] right-aligned, with leading zero bytes filling any
    * space the value does not use.
    */
   static final void plInt_to_BA(TLInt V, byte[] Arr, int Offset, int Size) {
      int[] is = null;
      byte[] T = {};
      byte[][] bs = null;
      int i = 0;
      int L = 0;
      int i1 = 0;
      int j = 0;
      String S = SBMath.lToStr(V);
      // T is sized at half the string's length, one byte per two characters of the lToStr text.
      i = ((S != null) ? S.length() : 0) >>> 1;
      T = SBUtils.emptyArray();
      bs = new byte[1][]; system.fpc_initialize_array_dynarr(bs,0); 
      bs[0] = T;
      setLength_BA(bs, i);
      T = bs[0];
      is = new int[1]; /*OUT*/
      is[0] = i;
      // stringToBinary gets i through a box and updates it, so from here on i is the number of
      // bytes actually produced rather than the estimate.
      SBUtils.stringToBinary(S, T, is);
      i = is[0];
      // L is the count of padding bytes; a value of Size bytes or more gets no padding.
      if (Size <= i) {
         L = 0;
      } else {
         L = (Size - i);
      }
      // L becomes the last index to zero. For example, Offset=4, Size=32 and i=30 give L=2+4-1=5,
      // so Arr[4] and Arr[5] are cleared.
      L = (L + Offset) - 1;
      i = Offset;
      // When L < Offset (no padding), the zeroing loop is skipped entirely.
      if (L >= i) {
         i--;
         do {
            i++;
            Arr[i] = 0;
         } while (L > i);
      }
      // The copy always ends at Offset+Size-1. For example, with Size=32 and a
      // 30-byte value, Arr[Offset..Offset+1] are zeroed and T[0..29] fill
      // Arr[Offset+2..Offset+31].
      i = (Offset + Size) - 1;
      i1 = (L + 1);
      j = 0;
      // If the value has more than Size bytes, only T[0..Size-1] are copied, because the copy
      // stops at Offset+Size-1 with j starting at 0.
      if (i >= i1) {
         i1--;
         do {
            i1++;
            Arr[i1] = (byte)(((int)T[j] & 0xff) & 255);
            j++;
         } while (i > i1);
      }
   }

   /**
    * Computes A^E mod N into Res[0] through lmModPower, passing a new progress-function object,
    * null and true on every call.
    */
   static final void lModPower(TLInt A, TLInt E, TLInt N, TLInt[] Res) {
      TLInt[] resBox = {Res[0]}; /*IN/OUT*/
      SBMath.lmModPower(A, E, N, resBox, new TSBMathProgressFunc(), null, true);
      Res[0] = resBox[0];
   }

   /**
    * Converts V to an int by prefixing its lToStr text with "$" and parsing it with strToInt. Text
    * longer than 8 characters is rejected first with EElMathException, so at most 8 characters
    * reach the parser.
    */
   static final int bigNum_to_Int(TLInt V) throws EConvertError, EElMathException {
      String S = SBMath.lToStr(V);
      if (((S != null) ? S.length() : 0) > 8) {
         throw new EElMathException("Number too large");
      }
      String[] digits = new String[1]; system.fpc_initialize_array_unicodestring(digits,0); 
      digits[0] = "";
      system.fpc_unicodestr_concat(digits, "$", S);
      return SBStrUtils.strToInt(digits[0]);
   }

   /**
    * Replaces x0[0] and c[0] in place, drawing from sbRndGenerate until each passes its test;
    * values that already pass are kept unchanged.
    */
   static final void check_X0_C(int Bits, long[] x0, long[] c) {
      // MM is the bound 2^Bits; for example, Bits=16 gives MM=65536.
      long MM = (long)1 << (long)Bits;
      // x0 must lie in (0, MM], c must lie in (0, MM] and be odd (unsigned comparisons)
      do {
         if (x0[0] != 0 && Long.compareUnsigned(x0[0] & 4294967295L, MM) <= 0) { break;  }
         x0[0] = ((long)SBRandom.sbRndGenerate((int)MM)) & 4294967295L;
      } while (true);
      do {
         if (c[0] != 0 && Long.compareUnsigned(c[0] & 4294967295L, MM) <= 0 && (c[0] & 1L) != 0L) { break;  }
         c[0] = ((long)SBRandom.sbRndGenerate((int)MM)) & 4294967295L;
      } while (true);
   }

   /**
    * Holds the power-of-two cache that procedure_A shares with pow2A for the length of one call.
    */
   final static class ProcedureAVars {
      TLInt[] aPow2 = {};
   }

   /**
    * Returns 2^N from the cache in parent, creating it on first request; the returned object stays
    * owned by the cache, so callers must not destroy it.
    */
   final static public TLInt pow2A(ProcedureAVars parent, int N) {
      int L = 0;
      if (parent.aPow2 != null) {
         L = parent.aPow2.length;
      } else {
         L = 0;
      }
      // Grows the cache to N+1 slots and marks the new ones null, so a later check can tell
      // missing entries from computed ones.
      if (L <= N) {
         TLInt[][] arrBox = new TLInt[1][]; system.fpc_initialize_array_dynarr(arrBox,0); 
         arrBox[0] = parent.aPow2;
         SBUtils.setLength(arrBox, N + 1);
         parent.aPow2 = arrBox[0];
         for(int i = (L) , i1 = (N); i <= i1; ++i) {
            parent.aPow2[i] = null;
         }
      }
      // A missing entry is built by shifting a freshly created value left by N bits with lShlEx
      // and is then reused by later calls with the same N.
      if (parent.aPow2[N] == null) {
         TLInt[] newBox = new TLInt[1]; /*OUT*/
         SBMath.lCreate(newBox);
         parent.aPow2[N] = newBox[0];
         TLInt[] powBox = {parent.aPow2[N]}; /*IN/OUT*/
         SBMath.lShlEx(powBox, N);
         parent.aPow2[N] = powBox[0];
      }
      return parent.aPow2[N];
   }

   /**
    * Builds a descending chain p[s], ..., p[0] whose sizes follow t, and returns the generator
    * state left in y[0] as an int. It copies p[0] into res_P[0] and p[1] into res_Q[0]. x0 and c
    * are in/out and may be replaced by check_X0_C.
    */
   static final int procedure_A(int Bits, int Size, long[] x0, long[] c, TLInt[] res_P, TLInt[] res_Q) throws EConvertError {
      TLInt bC = null;
      TLInt cA = null;
      TLInt c1 = null;
      TLInt c2 = null;
      TLInt V1 = null;
      TLInt V2 = null;
      TLInt V3 = null;
      TLInt V4 = null;
      TLInt V5 = null;
      TLInt Ym = null;
      TLInt N = null;
      TLInt c2powN = null;
      int result = 0;
      int m = 0;
      int rm = 0;
      int i = 0;
      int k = 0;
      int s = 0;
      int[] t = new int[0];
      TLInt[] y = new TLInt[0];
      TLInt[] p = new TLInt[0];
      boolean Flag1 = false;
      {
      // The cache is created per call and emptied in finally, so values from pow2A are valid only
      // inside this call.
      ProcedureAVars nestedVars = new ProcedureAVars();
      nestedVars.aPow2 = new TLInt[0];
      long[] x0Local = {x0[0]}; /*IN/OUT*/
      long[] cLocal = {c[0]}; /*IN/OUT*/
      // Seeds are normalised before any use, and the caller's x0[0] and c[0] receive the possibly
      // regenerated values.
      check_X0_C(Bits, x0Local, cLocal);
      x0[0] = x0Local[0]; c[0] = cLocal[0];
      TLInt[] bCNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(bCNew);
      bC = bCNew[0];
      TLInt[] cANew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(cANew);
      cA = cANew[0];
      TLInt[] c1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(c1New);
      c1 = c1New[0];
      TLInt[] c2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(c2New);
      c2 = c2New[0];
      TLInt[] V1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V1New);
      V1 = V1New[0];
      TLInt[] V2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V2New);
      V2 = V2New[0];
      TLInt[] V3New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V3New);
      V3 = V3New[0];
      TLInt[] V4New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V4New);
      V4 = V4New[0];
      TLInt[] V5New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V5New);
      V5 = V5New[0];
      TLInt[] YmNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(YmNew);
      Ym = YmNew[0];
      TLInt[] NNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(NNew);
      N = NNew[0];
      try {
         // c2powN is the modulus 2^Bits that keeps each generator output within Bits bits.
         c2powN = pow2A(nestedVars, Bits);
         TLInt[] c2Box = {c2}; /*IN/OUT*/
         SBMath.lInit(c2Box, "2");
         c2 = c2Box[0];
         TLInt[] bCBox = {bC}; /*IN/OUT*/
         // The additive constant bC comes from c as 8 hex digits, while the multiplier cA below is
         // a fixed value chosen by Bits.
         SBMath.lInit(bCBox, SBUtils.intToHex((int)c[0], 8));
         bC = bCBox[0];
         if (Bits != 16) {
            TLInt[] cABox = {cA}; /*IN/OUT*/
            SBMath.lInit(cABox, SBUtils.intToHex(97781173, 8));
            cA = cABox[0];
         } else {
            TLInt[] cABox = {cA}; /*IN/OUT*/
            SBMath.lInit(cABox, SBUtils.intToHex(19381, 4));
            cA = cABox[0];
         }
         int[][] tRef = new int[1][]; system.fpc_initialize_array_dynarr(tRef,0); 
         tRef[0] = t;
         SBUtils.setLength(tRef, 1);
         t = tRef[0];
         TLInt[][] yRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(yRef,0); 
         yRef[0] = y;
         // y holds the generator sequence; its first element starts from x0 and is resized per
         // level below.
         setLength_BI(yRef, 1);
         y = yRef[0];
         TLInt[] yBox = {y[0]}; /*IN/OUT*/
         SBMath.lInit(yBox, SBUtils.intToHex((int)x0[0], 8));
         y[0] = yBox[0];
         // t lists target bit sizes: t[0]=Size and each next entry is half the previous one until
         // an entry falls below k.
         t[0] = Size;
         if (Bits != 16) {
            k = 33;
         } else {
            k = 17;
         }
         i = 0;
         i--;
         // For Size=256 and Bits=32 (k=33), t becomes 256, 128, 64, 32 and stops because 32 < 33,
         // so s=3.
         do {
            i++;
            if (t[i] < k) {  break;  }
            int[][] tRef1 = new int[1][]; system.fpc_initialize_array_dynarr(tRef1,0); 
            tRef1[0] = t;
            int length = (t != null) ? t.length : 0;
            length = length + 1;
            SBUtils.setLength(tRef1, length);
            t = tRef1[0];
            t[i + 1] = t[i] >>> 1;
         } while (i < 99999);
         // s is the last index of t, and p gets s+1 slots, one per size.
         s = ((t != null) ? t.length : 0) - 1;
         TLInt[][] pRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(pRef,0); 
         pRef[0] = p;
         setLength_BI(pRef, s + 1);
         p = pRef[0];
         // The smallest element p[s] is not searched for but set from a fixed constant chosen by
         // Bits.
         if (Bits != 16) {
            TLInt[] pBox = {p[s]}; /*IN/OUT*/
            SBMath.lInit(pBox, "8000000B");
            p[s] = pBox[0];
         } else {
            TLInt[] pBox = {p[s]}; /*IN/OUT*/
            SBMath.lInit(pBox, "8003");
            p[s] = pBox[0];
         }
         // m walks from s-1 down to 0, each level built from the already accepted p[m+1].
         m = s - 1;
         do {
            Flag1 = true;
            // rm is the number of Bits-sized words needed for t[m] bits; for example, t[m]=64 and
            // Bits=32 give rm=2, so y grows to three entries.
            rm = t[m] / Bits;
            TLInt[][] yLenRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(yLenRef,0); 
            yLenRef[0] = y;
            setLength_BI(yLenRef, rm + 1);
            y = yLenRef[0];
            // This loop retries the current level with fresh generator output while Flag1 stays
            // true.
            do {
               if (!Flag1) { break;  }
               TLInt[] YmBox = {Ym}; /*IN/OUT*/
               SBMath.lZero(YmBox);
               Ym = YmBox[0];
               // Each step is y[i+1] = (y[i]*cA + bC) mod 2^Bits.
               for(int i1 = (0) , i2 = (rm - 1); i1 <= i2; ++i1) {
                  TLInt yi = y[i1];
                  TLInt[] V1Box = {V1}; /*IN/OUT*/
                  SBMath.lMult(yi, cA, V1Box);
                  V1 = V1Box[0];
                  TLInt[] V2Box = {V2}; /*IN/OUT*/
                  SBMath.lAdd(V1, bC, V2Box);
                  V2 = V2Box[0];
                  TLInt[] y1Box = {y[i1 + 1]}; /*IN/OUT*/
                  SBMath.lMod(V2, c2powN, y1Box);
                  y[i1 + 1] = y1Box[0];
               }
               // Ym = sum of y[i]*2^(Bits*i) for i below rm, assembled word by word through V2 and
               // copied back into Ym.
               for(int i1 = (0) , i2 = (rm - 1); i1 <= i2; ++i1) {
                  TLInt yi = y[i1];
                  TLInt powI = pow2A(nestedVars, Bits * i1);
                  TLInt[] V1Box = {V1}; /*IN/OUT*/
                  SBMath.lMult(yi, powI, V1Box);
                  V1 = V1Box[0];
                  TLInt[] V2Box = {V2}; /*IN/OUT*/
                  SBMath.lAdd(Ym, V1, V2Box);
                  V2 = V2Box[0];
                  TLInt[] YmBoxIn = {Ym}; /*IN/OUT*/
                  SBMath.lCopy(YmBoxIn, V2);
                  Ym = YmBoxIn[0];
               }
               // The last output y[rm] becomes the next seed, so a retry or the next level
               // continues the same sequence instead of repeating it.
               TLInt[] y0Box = {y[0]}; /*IN/OUT*/
               SBMath.lCopy(y0Box, y[rm]);
               y[0] = y0Box[0];
               // These steps form N = floor(2^(t[m]-1)/p[m+1]) + floor(2^(t[m]-1)*Ym /
               // (p[m+1]*2^(Bits*rm))); V2 briefly holds the first remainder and is then
               // overwritten.
               TLInt powM = pow2A(nestedVars, t[m] - 1);
               TLInt pM1 = p[m + 1];
               TLInt[] V1Box = {V1}; /*IN/OUT*/
               TLInt[] V2Box = {V2}; /*IN/OUT*/
               SBMath.lDiv(powM, pM1, V1Box, V2Box);
               V1 = V1Box[0]; V2 = V2Box[0];
               TLInt powM2 = pow2A(nestedVars, t[m] - 1);
               TLInt[] V2Box1 = {V2}; /*IN/OUT*/
               SBMath.lMult(powM2, Ym, V2Box1);
               V2 = V2Box1[0];
               TLInt powRm = pow2A(nestedVars, Bits * rm);
               TLInt pM1b = p[m + 1];
               TLInt[] V3Box = {V3}; /*IN/OUT*/
               SBMath.lMult(powRm, pM1b, V3Box);
               V3 = V3Box[0];
               TLInt[] V4Box = {V4}; /*IN/OUT*/
               TLInt[] V5Box = {V5}; /*IN/OUT*/
               SBMath.lDiv(V2, V3, V4Box, V5Box);
               V4 = V4Box[0]; V5 = V5Box[0];
               TLInt[] NBox = {N}; /*IN/OUT*/
               SBMath.lAdd(V1, V4, NBox);
               N = NBox[0];
               // N is forced even, and k below grows by 2, so N+k stays even.
               if (!SBMath.lEven(N)) {
                  TLInt[] NBox1 = {N}; /*IN/OUT*/
                  SBMath.lAdd(N, 1, NBox1);
                  N = NBox1[0];
               }
               // Each candidate is p[m] = p[m+1]*(N+k)+1, tried for k = 0, 2, 4 and so on.
               k = 0;
               while (true) {
                  TLInt[] V1Box2 = {V1}; /*IN/OUT*/
                  SBMath.lAdd(N, k, V1Box2);
                  V1 = V1Box2[0];
                  TLInt pM1c = p[m + 1];
                  TLInt[] V2Box2 = {V2}; /*IN/OUT*/
                  SBMath.lMult(pM1c, V1, V2Box2);
                  V2 = V2Box2[0];
                  TLInt[] pmBox = {p[m]}; /*IN/OUT*/
                  SBMath.lAdd(V2, 1, pmBox);
                  p[m] = pmBox[0];
                  // A candidate above 2^t[m] ends the search for this N. The continue below then
                  // regenerates Ym with Flag1 still true.
                  if (SBMath.lGreater(p[m],
                  pow2A(nestedVars, t[m]))) { break;  }
                  TLInt pm1 = p[m];
                  TLInt[] V3Box2 = {V3}; /*IN/OUT*/
                  // V2 still holds p[m+1]*(N+k), which is p[m]-1, so V3 = 2^(p[m]-1) mod p[m] and
                  // V4 = 2^(N+k) mod p[m].
                  lModPower(c2, V2, pm1, V3Box2);
                  V3 = V3Box2[0];
                  TLInt pm2 = p[m];
                  TLInt[] V4Box2 = {V4}; /*IN/OUT*/
                  lModPower(c2, V1, pm2, V4Box2);
                  V4 = V4Box2[0];
                  // A candidate is accepted when V3 equals c1 and V4 does not; any other outcome
                  // moves on to the next even k.
                  if (SBMath.lEqual(V3, c1) && !SBMath.lEqual(V4, c1)) {
                     m--;
                     // When m drops below zero, every level has been accepted, and p[0] and p[1]
                     // are the two results.
                     if (m < 0) {
                        String[] digits = new String[1]; system.fpc_initialize_array_unicodestring(digits,0); 
                        digits[0] = "";
                        // The returned int is the generator state in y[0], which procedure_B feeds
                        // into the next call as a seed.
                        system.fpc_unicodestr_concat(digits, "$", SBMath.lToStr(y[0]));
                        result = SBStrUtils.strToInt(digits[0]);
                        // The results are copied out with lCopy because p and its elements are
                        // destroyed in the finally block.
                        TLInt[] resPBox = {res_P[0]}; /*IN/OUT*/
                        SBMath.lCopy(resPBox, p[0]);
                        res_P[0] = resPBox[0];
                        TLInt[] resQBox = {res_Q[0]}; /*IN/OUT*/
                        SBMath.lCopy(resQBox, p[1]);
                        res_Q[0] = resQBox[0];
                        return result;
                     }
                     // Clearing Flag1 ends the retry loop, and the outer loop then sets it again
                     // and computes rm for the new, smaller m.
                     Flag1 = false;
                     break;
                  } else {
                     k += 2;
                  }
               }
               // The continue returns to the retry check, which either restarts after an oversized
               // candidate or exits after an accepted one.
               continue;
            } while (true);
         } while (true);
      } finally {
         // Cleanup runs on every exit, including returns and exceptions; only the values already
         // copied into res_P and res_Q survive.
         TLInt bCDone = null; TLInt cADone = null; TLInt c1Done = null; TLInt c2Done = null;
         TLInt V1Done = null; TLInt V2Done = null; TLInt V3Done = null; TLInt V4Done = null;
         TLInt V5Done = null; TLInt YmDone = null; TLInt NDone = null;

         // Resizing to 0 through setLength_BI destroys each element of y, p and the cache before
         // the arrays are dropped.
         TLInt[][] yFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(yFinRef,0); 
         yFinRef[0] = y;
         setLength_BI(yFinRef, 0);
         TLInt[] yFin = yFinRef[0];
         TLInt[][] pFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(pFinRef,0); 
         pFinRef[0] = p;
         setLength_BI(pFinRef, 0);
         TLInt[] pFin = pFinRef[0];
         TLInt[][] powFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(powFinRef,0); 
         powFinRef[0] = nestedVars.aPow2;
         setLength_BI(powFinRef, 0);
         nestedVars.aPow2 = powFinRef[0];

         TLInt[] bCFin = {bC}; /*IN*/
         SBMath.lDestroy(bCFin);
         bCDone = bCFin[0];
         TLInt[] cAFin = {cA}; /*IN*/
         SBMath.lDestroy(cAFin);
         cADone = cAFin[0];
         TLInt[] c1Fin = {c1}; /*IN*/
         SBMath.lDestroy(c1Fin);
         c1Done = c1Fin[0];
         TLInt[] c2Fin = {c2}; /*IN*/
         SBMath.lDestroy(c2Fin);
         c2Done = c2Fin[0];
         TLInt[] V1Fin = {V1}; /*IN*/
         SBMath.lDestroy(V1Fin);
         V1Done = V1Fin[0];
         TLInt[] V2Fin = {V2}; /*IN*/
         SBMath.lDestroy(V2Fin);
         V2Done = V2Fin[0];
         TLInt[] V3Fin = {V3}; /*IN*/
         SBMath.lDestroy(V3Fin);
         V3Done = V3Fin[0];
         TLInt[] V4Fin = {V4}; /*IN*/
         SBMath.lDestroy(V4Fin);
         V4Done = V4Fin[0];
         TLInt[] V5Fin = {V5}; /*IN*/
         SBMath.lDestroy(V5Fin);
         V5Done = V5Fin[0];
         TLInt[] YmFin = {Ym}; /*IN*/
         SBMath.lDestroy(YmFin);
         YmDone = YmFin[0];
         TLInt[] NFin = {N}; /*IN*/
         SBMath.lDestroy(NFin);
         NDone = NFin[0];
      }
      }
   }

   /**
    * Holds the power-of-two cache that procedure_B shares with pow2B; it is separate from the
    * cache used by its nested procedure_A calls.
    */
   final static class ProcedureBVars {
      TLInt[] aPow2 = {};
   }

   /**
    * Works exactly like pow2A but on procedure_B's cache, and the returned object likewise stays
    * owned by that cache.
    */
   final static public TLInt pow2B(ProcedureBVars parent, int N) {
      int L = 0;
      if (parent.aPow2 != null) {
         L = parent.aPow2.length;
      } else {
         L = 0;
      }
      if (L <= N) {
         TLInt[][] arrBox = new TLInt[1][]; system.fpc_initialize_array_dynarr(arrBox,0); 
         arrBox[0] = parent.aPow2;
         SBUtils.setLength(arrBox, N + 1);
         parent.aPow2 = arrBox[0];
         for(int i = (L) , i1 = (N); i <= i1; ++i) {
            parent.aPow2[i] = null;
         }
      }
      if (parent.aPow2[N] == null) {
         TLInt[] newBox = new TLInt[1]; /*OUT*/
         SBMath.lCreate(newBox);
         parent.aPow2[N] = newBox[0];
         TLInt[] powBox = {parent.aPow2[N]}; /*IN/OUT*/
         SBMath.lShlEx(powBox, N);
         parent.aPow2[N] = powBox[0];
      }
      return parent.aPow2[N];
   }

   /**
    * Finds res_P[0] of the form q1*q2*(N+k)+1, no greater than 2^1024, where q1 is res_Q[0] from a
    * 256-size procedure_A run and q2 comes from a 512-size run. x0 and c are updated in place.
    */
   static final void procedure_B(int Bits, long[] x0, long[] c, TLInt[] res_P, TLInt[] res_Q) throws EConvertError {
      TLInt bC = null;
      TLInt cA = null;
      TLInt c0 = null;
      TLInt c1 = null;
      TLInt c2 = null;
      TLInt V1 = null;
      TLInt V2 = null;
      TLInt V3 = null;
      TLInt V4 = null;
      TLInt V5 = null;
      TLInt Ym = null;
      TLInt N = null;
      TLInt Q = null;
      TLInt vQ1Q2 = null;
      TLInt vN1 = null;
      TLInt vN2 = null;
      int N1 = 0;
      int k = 0;
      int tp = 0;
      int qBits = 0;
      int nBits = 0;
      TLInt[] y = new TLInt[0];
      TLInt[] p = new TLInt[0];
      long MM = 0L;
      {
      ProcedureBVars nestedVars = new ProcedureBVars();
      nestedVars.aPow2 = new TLInt[0];
      long[] x0Local = {x0[0]}; /*IN/OUT*/
      long[] cLocal = {c[0]}; /*IN/OUT*/
      check_X0_C(Bits, x0Local, cLocal);
      x0[0] = x0Local[0]; c[0] = cLocal[0];
      TLInt[] bCNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(bCNew);
      bC = bCNew[0];
      TLInt[] cANew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(cANew);
      cA = cANew[0];
      TLInt[] c0New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(c0New);
      c0 = c0New[0];
      TLInt[] c1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(c1New);
      c1 = c1New[0];
      TLInt[] c2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(c2New);
      c2 = c2New[0];
      TLInt[] V1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V1New);
      V1 = V1New[0];
      TLInt[] V2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V2New);
      V2 = V2New[0];
      TLInt[] V3New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V3New);
      V3 = V3New[0];
      TLInt[] V4New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V4New);
      V4 = V4New[0];
      TLInt[] V5New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(V5New);
      V5 = V5New[0];
      TLInt[] YmNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(YmNew);
      Ym = YmNew[0];
      TLInt[] NNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(NNew);
      N = NNew[0];
      TLInt[] QNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(QNew);
      Q = QNew[0];
      TLInt[] vQ1Q2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(vQ1Q2New);
      vQ1Q2 = vQ1Q2New[0];
      TLInt[] vN1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(vN1New);
      vN1 = vN1New[0];
      TLInt[] vN2New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(vN2New);
      vN2 = vN2New[0];
      try {
         // N1+1 generator words make up each Ym: 32 words of 32 bits for Bits other than 16, or 64
         // words of 16 bits, giving 1024 bits in both cases.
         if (Bits != 16) {
            TLInt[] cABox = {cA}; /*IN/OUT*/
            SBMath.lInit(cABox, SBUtils.intToHex(97781173, 8));
            cA = cABox[0];
            N1 = 31;
         } else {
            TLInt[] cABox = {cA}; /*IN/OUT*/
            SBMath.lInit(cABox, SBUtils.intToHex(19381, 4));
            cA = cABox[0];
            N1 = 63;
         }
         // Unlike procedure_A, this method sets c0, c1 and c2 to 0, 1 and 2 itself.
         TLInt[] c0Box = {c0}; /*IN/OUT*/
         SBMath.lInit(c0Box, "0");
         c0 = c0Box[0];
         TLInt[] c1Box = {c1}; /*IN/OUT*/
         SBMath.lInit(c1Box, "1");
         c1 = c1Box[0];
         TLInt[] c2Box = {c2}; /*IN/OUT*/
         SBMath.lInit(c2Box, "2");
         c2 = c2Box[0];
         TLInt[] bCBox = {bC}; /*IN/OUT*/
         SBMath.lInit(bCBox, SBUtils.intToHex((int)c[0], 8));
         bC = bCBox[0];
         // tp is the bit bound that caps the final candidate at 2^1024.
         tp = 1024;
         long[] x0Box = {x0[0]}; /*IN/OUT*/
         long[] cBox = {c[0]}; /*IN/OUT*/
         TLInt[] resQBox = {res_Q[0]}; /*IN/OUT*/
         TLInt[] V1Box = {V1}; /*IN/OUT*/
         // The first chain writes q1 into res_Q[0] and its companion into V1, then returns the
         // generator state as qBits.
         qBits = procedure_A(Bits, 256, x0Box, cBox, resQBox, V1Box);
         x0[0] = x0Box[0]; c[0] = cBox[0];
         res_Q[0] = resQBox[0]; V1 = V1Box[0];
         // That state seeds the second chain through mmBox, so the two runs continue one sequence
         // rather than sharing a seed.
         MM = qBits;
         long[] mmBox = {MM}; /*IN*/
         long[] cBox1 = {c[0]}; /*IN/OUT*/
         TLInt[] QBox = {Q}; /*IN/OUT*/
         TLInt[] V1Box1 = {V1}; /*IN/OUT*/
         // The second chain yields q2 in Q; its returned state nBits later seeds this method's own
         // generator.
         nBits = procedure_A(Bits, 512, mmBox, cBox1, QBox, V1Box1);
         long mmAfterBox = mmBox[0];
         c[0] = cBox1[0]; Q = QBox[0]; V1 = V1Box1[0];
         TLInt resQv = res_Q[0];
         TLInt[] vQ1Q2Box = {vQ1Q2}; /*IN/OUT*/
         // vQ1Q2 = q1*q2 becomes the step between candidates for P.
         SBMath.lMult(resQv, Q, vQ1Q2Box);
         vQ1Q2 = vQ1Q2Box[0];
         TLInt pow1023 = pow2B(nestedVars, 1023);
         TLInt[] vN1Box = {vN1}; /*IN/OUT*/
         TLInt[] V1Box2 = {V1}; /*IN/OUT*/
         // vN1 = ceil(2^1023 / (q1*q2)): the quotient is increased by one only when the remainder
         // in V1 is greater than c0.
         SBMath.lDiv(pow1023, vQ1Q2, vN1Box, V1Box2);
         vN1 = vN1Box[0]; V1 = V1Box2[0];
         if (SBMath.lGreater(V1, c0)) {
            TLInt[] vN1Box1 = {vN1}; /*IN/OUT*/
            SBMath.lAdd(vN1, 1, vN1Box1);
            vN1 = vN1Box1[0];
         }
         // vN2 = q1*q2*2^1024 is the divisor that scales Ym in the computation of N.
         TLInt powTp = pow2B(nestedVars, tp);
         TLInt[] vN2Box = {vN2}; /*IN/OUT*/
         SBMath.lMult(vQ1Q2, powTp, vN2Box);
         vN2 = vN2Box[0];
         TLInt[][] yRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(yRef,0); 
         yRef[0] = y;
         // y needs 65 slots because the generator loop writes up to y[N1+1], which is y[64] when
         // N1=63.
         setLength_BI(yRef, 64 + 1);
         y = yRef[0];
         TLInt[] yBox = {y[0]}; /*IN/OUT*/
         SBMath.lInit(yBox, SBUtils.intToHex(nBits, 8));
         y[0] = yBox[0];
         do {
            // Each step is y[i+1] = (y[i]*cA + bC) mod 2^Bits, fetching 2^Bits from the cache on
            // every step.
            for(int i1 = (0) , i2 = (N1); i1 <= i2; ++i1) {
               TLInt yi = y[i1];
               TLInt[] V1Box3 = {V1}; /*IN/OUT*/
               SBMath.lMult(yi, cA, V1Box3);
               V1 = V1Box3[0];
               TLInt[] V2Box = {V2}; /*IN/OUT*/
               SBMath.lAdd(V1, bC, V2Box);
               V2 = V2Box[0];
               TLInt powBits = pow2B(nestedVars, Bits);
               TLInt[] y1Box = {y[i1 + 1]}; /*IN/OUT*/
               SBMath.lMod(V2, powBits, y1Box);
               y[i1 + 1] = y1Box[0];
            }
            TLInt[] YmBox = {Ym}; /*IN/OUT*/
            SBMath.lZero(YmBox);
            Ym = YmBox[0];
            // Ym = sum of y[i]*2^(Bits*i) for i = 0..N1; for example, Bits=32 gives 32 words, so
            // Ym is below 2^1024.
            for(int i1 = (0) , i2 = (N1); i1 <= i2; ++i1) {
               TLInt yi = y[i1];
               TLInt powI = pow2B(nestedVars, Bits * i1);
               TLInt[] V1Box4 = {V1}; /*IN/OUT*/
               SBMath.lMult(yi, powI, V1Box4);
               V1 = V1Box4[0];
               TLInt[] V2Box1 = {V2}; /*IN/OUT*/
               SBMath.lAdd(Ym, V1, V2Box1);
               V2 = V2Box1[0];
               TLInt[] YmBox1 = {Ym}; /*IN/OUT*/
               SBMath.lCopy(YmBox1, V2);
               Ym = YmBox1[0];
            }
            // y[N1+1] seeds the next round, so a restart after an oversized candidate draws new
            // words.
            TLInt[] y0Box = {y[0]}; /*IN/OUT*/
            SBMath.lCopy(y0Box, y[N1 + 1]);
            y[0] = y0Box[0];
            // N = vN1 + floor(2^1023*Ym / (q1*q2*2^1024)), and it is then made even so that N+k
            // stays even as k grows by 2.
            TLInt pow1023b = pow2B(nestedVars, 1023);
            TLInt[] V1Box5 = {V1}; /*IN/OUT*/
            SBMath.lMult(pow1023b, Ym, V1Box5);
            V1 = V1Box5[0];
            TLInt[] V2Box2 = {V2}; /*IN/OUT*/
            TLInt[] V3Box = {V3}; /*IN/OUT*/
            SBMath.lDiv(V1, vN2, V2Box2, V3Box);
            V2 = V2Box2[0]; V3 = V3Box[0];
            TLInt[] NBox = {N}; /*IN/OUT*/
            SBMath.lAdd(vN1, V2, NBox);
            N = NBox[0];
            if (!SBMath.lEven(N)) {
               TLInt[] NBox1 = {N}; /*IN/OUT*/
               SBMath.lAdd(N, 1, NBox1);
               N = NBox1[0];
            }
            k = 0;
            // Each candidate is res_P[0] = q1*q2*(N+k)+1, written straight into the caller's
            // holder.
            while (true) {
               TLInt[] V1Box6 = {V1}; /*IN/OUT*/
               SBMath.lAdd(N, k, V1Box6);
               V1 = V1Box6[0];
               TLInt[] V2Box3 = {V2}; /*IN/OUT*/
               SBMath.lMult(vQ1Q2, V1, V2Box3);
               V2 = V2Box3[0];
               TLInt[] resPBox = {res_P[0]}; /*IN/OUT*/
               SBMath.lAdd(V2, 1, resPBox);
               res_P[0] = resPBox[0];
               // A candidate above 2^1024 abandons this N, and the outer loop draws a new Ym.
               if (SBMath.lGreater(res_P[0],
               pow2B(nestedVars, tp))) { break;  }
               // V2 is P-1, so V3 = 2^(P-1) mod P; V5 = 2^((N+k)*q1) mod P uses V4 = (N+k)*q1.
               TLInt resP1 = res_P[0];
               TLInt[] V3Box1 = {V3}; /*IN/OUT*/
               lModPower(c2, V2, resP1, V3Box1);
               V3 = V3Box1[0];
               TLInt resQ2 = res_Q[0];
               TLInt[] V4Box = {V4}; /*IN/OUT*/
               SBMath.lMult(V1, resQ2, V4Box);
               V4 = V4Box[0];
               TLInt resP2 = res_P[0];
               TLInt[] V5Box = {V5}; /*IN/OUT*/
               lModPower(c2, V4, resP2, V5Box);
               V5 = V5Box[0];
               // On success the method returns with res_P[0] holding P and res_Q[0] still holding
               // q1 from the first chain.
               if (SBMath.lEqual(V3, c1) && !SBMath.lEqual(V5, c1)) {
                  return;
               }
               k += 2;
            }
         } while (true);
      } finally {
         // Cleanup destroys every temporary, y, p and the cache, but leaves res_P and res_Q, which
         // belong to the caller.
         TLInt bCDone = null; TLInt cADone = null; TLInt c1Done = null; TLInt c2Done = null;
         TLInt V1Done = null; TLInt V2Done = null; TLInt V3Done = null; TLInt V4Done = null;
         TLInt V5Done = null; TLInt YmDone = null; TLInt NDone = null; TLInt QDone = null;
         TLInt vQ1Q2Done = null; TLInt vN1Done = null; TLInt vN2Done = null;

         TLInt[][] yFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(yFinRef,0); 
         yFinRef[0] = y;
         setLength_BI(yFinRef, 0);
         TLInt[] yFin = yFinRef[0];
         TLInt[][] pFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(pFinRef,0); 
         pFinRef[0] = p;
         setLength_BI(pFinRef, 0);
         TLInt[] pFin = pFinRef[0];
         TLInt[][] powFinRef = new TLInt[1][]; system.fpc_initialize_array_dynarr(powFinRef,0); 
         powFinRef[0] = nestedVars.aPow2;
         setLength_BI(powFinRef, 0);
         nestedVars.aPow2 = powFinRef[0];

         TLInt[] bCFin = {bC}; /*IN*/
         SBMath.lDestroy(bCFin);
         bCDone = bCFin[0];
         TLInt[] cAFin = {cA}; /*IN*/
         SBMath.lDestroy(cAFin);
         cADone = cAFin[0];
         TLInt[] c1Fin = {c1}; /*IN*/
         SBMath.lDestroy(c1Fin);
         c1Done = c1Fin[0];
         TLInt[] c2Fin = {c2}; /*IN*/
         SBMath.lDestroy(c2Fin);
         c2Done = c2Fin[0];
         TLInt[] V1Fin = {V1}; /*IN*/
         SBMath.lDestroy(V1Fin);
         V1Done = V1Fin[0];
         TLInt[] V2Fin = {V2}; /*IN*/
         SBMath.lDestroy(V2Fin);
         V2Done = V2Fin[0];
         TLInt[] V3Fin = {V3}; /*IN*/
         SBMath.lDestroy(V3Fin);
         V3Done = V3Fin[0];
         TLInt[] V4Fin = {V4}; /*IN*/
         SBMath.lDestroy(V4Fin);
         V4Done = V4Fin[0];
         TLInt[] V5Fin = {V5}; /*IN*/
         SBMath.lDestroy(V5Fin);
         V5Done = V5Fin[0];
         TLInt[] YmFin = {Ym}; /*IN*/
         SBMath.lDestroy(YmFin);
         YmDone = YmFin[0];
         TLInt[] NFin = {N}; /*IN*/
         SBMath.lDestroy(NFin);
         NDone = NFin[0];
         TLInt[] QFin = {Q}; /*IN*/
         SBMath.lDestroy(QFin);
         QDone = QFin[0];
         TLInt[] vQ1Q2Fin = {vQ1Q2}; /*IN*/
         SBMath.lDestroy(vQ1Q2Fin);
         vQ1Q2Done = vQ1Q2Fin[0];
         TLInt[] vN1Fin = {vN1}; /*IN*/
         SBMath.lDestroy(vN1Fin);
         vN1Done = vN1Fin[0];
         TLInt[] vN2Fin = {vN2}; /*IN*/
         SBMath.lDestroy(vN2Fin);
         vN2Done = vN2Fin[0];
      }
      }
   }

   /**
    * Writes into A[0] a value D^((P-1)/Q) mod P that differs from One, for random D strictly
    * between One and P-1.
    */
   static final void procedure_C(TLInt P, TLInt Q, TLInt[] A) {
      TLInt P_1 = null;
      TLInt P_1DivQ = null;
      TLInt D = null;
      TLInt One = null;
      {
      TLInt[] P_1New = new TLInt[1]; /*OUT*/
      SBMath.lCreate(P_1New);
      P_1 = P_1New[0];
      TLInt[] P_1DivQNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(P_1DivQNew);
      P_1DivQ = P_1DivQNew[0];
      TLInt[] DNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(DNew);
      D = DNew[0];
      TLInt[] OneNew = new TLInt[1]; /*OUT*/
      SBMath.lCreate(OneNew);
      One = OneNew[0];
      try {
         TLInt[] P_1Box = {P_1}; /*IN/OUT*/
         // The exponent (P-1)/Q comes from lDiv; D briefly receives the remainder, which is
         // overwritten by the first random draw.
         SBMath.lSub(P, 1, P_1Box);
         P_1 = P_1Box[0];
         TLInt[] P_1DivQBox = {P_1DivQ}; /*IN/OUT*/
         TLInt[] DBox = {D}; /*IN/OUT*/
         SBMath.lDiv(P_1, Q, P_1DivQBox, DBox);
         P_1DivQ = P_1DivQBox[0]; D = DBox[0];
         // Draws D with lGenerate using P.Length and repeats until the range check and the power
         // test both pass; there is no retry limit.
         do {
            TLInt[] DBox1 = {D}; /*IN/OUT*/
            SBMath.lGenerate(DBox1, P.Length);
            D = DBox1[0];
            // A D outside the open range between One and P-1 is discarded without computing a
            // power.
            if (SBMath.lGreater(D, One) && SBMath.lGreater(P_1, D)) {
               TLInt[] ABox = {A[0]}; /*IN/OUT*/
               lModPower(D, P_1DivQ, P, ABox);
               A[0] = ABox[0];
               // A result equal to One is discarded and a new D is drawn; otherwise A[0] keeps the
               // accepted value and the finally block frees the temporaries.
               if (!SBMath.lEqual(A[0], One)) {
                  return;
               }
            }
         } while (true);
      } finally {
         TLInt P_1Done = null; TLInt P_1DivQDone = null; TLInt DDone = null; TLInt OneDone = null;

         TLInt[] P_1Fin = {P_1}; /*IN*/
         SBMath.lDestroy(P_1Fin);
         P_1Done = P_1Fin[0];
         TLInt[] P_1DivQFin = {P_1DivQ}; /*IN*/
         SBMath.lDestroy(P_1DivQFin);
         P_1DivQDone = P_1DivQFin[0];
         TLInt[] DFin = {D}; /*IN*/
         SBMath.lDestroy(DFin);
         DDone = DFin[0];
         TLInt[] OneFin = {One}; /*IN*/
         SBMath.lDestroy(OneFin);
         OneDone = OneFin[0];
      }
      }
   }

}
