/*
 * Produces and checks digital signatures over a 32-byte digest using big-integer parameters p, q
 * and a, plus the key pair held in the base class: signing computes r = (a^k mod p) mod q and s =
 * (key·r + k·m) mod q for a random k, and verification recomputes r from a^z1·key^z2 mod p.
 * Parameters come from setters, string assigners or generate_PQA, which runs procedure A or B and
 * then procedure C from SBGOST341094. generate_Keys then draws the secret key and derives the
 * public one, so p, q and a must be set before keys are generated or anything is signed. Each
 * instance method forwards its fields to a static overload, and every temporary TLInt is released
 * in a finally block.
 */
package ObnoRix.Base;

import org.freepascal.rtl.system;

/**
 * Owns fP, fQ and fA from construction until Destroy; the key fields come from TElGOSTSignerBase.
 */
public class TElGOSTSigner extends TElGOSTSignerBase {
   /**
    * Modulus for the a^k, a^z1, key^z2 and a^secret powers.
    */
   protected TLInt fP;
   /**
    * Modulus for r, s and the digest value; also the exclusive upper bound for the random k and
    * the secret key.
    */
   protected TLInt fQ;
   /**
    * Base raised to k when signing, to z1 when verifying and to the secret key in generate_Keys.
    */
   protected TLInt fA;

   static {
      fpc_init_typed_consts_helper();
   }

   /**
    * Each field gets its own TLInt from SBMath.lCreate, so the setters and assigners have an
    * existing target to write into.
    */
   public TElGOSTSigner() {
      TLInt[] pRef = new TLInt[1];
      SBMath.lCreate(pRef);
      this.fP = pRef[0];
      TLInt[] qRef = new TLInt[1];
      SBMath.lCreate(qRef);
      this.fQ = qRef[0];
      TLInt[] aRef = new TLInt[1];
      SBMath.lCreate(aRef);
      this.fA = aRef[0];
   }

   /**
    * Releases p, q and a through SBMath.lDestroy, storing back whatever reference it leaves, then
    * lets the base class release the keys.
    */
   public void Destroy() {
      TLInt[] pRef = new TLInt[]{this.fP};
      SBMath.lDestroy(pRef);
      this.fP = pRef[0];
      TLInt[] qRef = new TLInt[]{this.fQ};
      SBMath.lDestroy(qRef);
      this.fQ = qRef[0];
      TLInt[] aRef = new TLInt[]{this.fA};
      SBMath.lDestroy(aRef);
      this.fA = aRef[0];
      super.Destroy();
   }

   /**
    * Passes fP through a one-element array so SBMath.lCopy can replace the field's object as well
    * as fill it; setQ and setA follow the same pattern.
    */
   public final void setP(TLInt value) {
      TLInt[] pRef = new TLInt[]{this.fP};
      SBMath.lCopy(pRef, value);
      this.fP = pRef[0];
   }

   public final void setQ(TLInt value) {
      TLInt[] qRef = new TLInt[]{this.fQ};
      SBMath.lCopy(qRef, value);
      this.fQ = qRef[0];
   }

   public final void setA(TLInt value) {
      TLInt[] aRef = new TLInt[]{this.fA};
      SBMath.lCopy(aRef, value);
      this.fA = aRef[0];
   }

   /**
    * Initialises fP from the string with SBMath.lInit, the same routine the string overload of
    * sign applies to its arguments; assignQ and assignA work alike.
    */
   public final void assignP(String hexStr) {
      TLInt current = this.fP;
      TLInt[] pRef = new TLInt[]{current};
      SBMath.lInit(pRef, hexStr);
      TLInt updated = pRef[0];
      this.fP = updated;
   }

   public final void assignQ(String hexStr) {
      TLInt current = this.fQ;
      TLInt[] qRef = new TLInt[]{current};
      SBMath.lInit(qRef, hexStr);
      TLInt updated = qRef[0];
      this.fQ = updated;
   }

   public final void assignA(String hexStr) {
      TLInt current = this.fA;
      TLInt[] aRef = new TLInt[]{current};
      SBMath.lInit(aRef, hexStr);
      TLInt updated = aRef[0];
      this.fA = updated;
   }

   /**
    * Returns the field object itself, not a copy, as do getP and getQ.
    */
   public TLInt getA() {
      return this.fA;
   }

   public TLInt getP() {
      return this.fP;
   }

   public TLInt getQ() {
      return this.fQ;
   }

   /**
    * Signs with this instance's parameters and secret key; the returned 64 bytes hold s in bytes
    * 0..31 and r in bytes 32..63.
    */
   public byte[] sign(byte[] digest) {
      return sign(this.getClass(), digest, this.getP(), this.getQ(), this.getA(), this.fSecretKey);
   }

   /**
    * Parses the four strings into fresh TLInts with SBMath.lInit and delegates to the TLInt
    * overload; the temporaries are destroyed in finally even if parsing or signing throws.
    */
   public static byte[] sign(Class<? extends TElGOSTSigner> signerClass, byte[] digest, String p, String q, String a, String key) {
      TLInt[] pRef = new TLInt[1];
      SBMath.lCreate(pRef);
      TLInt intP = pRef[0];
      TLInt[] qRef = new TLInt[1];
      SBMath.lCreate(qRef);
      TLInt intQ = qRef[0];
      TLInt[] aRef = new TLInt[1];
      SBMath.lCreate(aRef);
      TLInt intA = aRef[0];
      TLInt[] keyRef = new TLInt[1];
      SBMath.lCreate(keyRef);
      TLInt intKey = keyRef[0];

      byte[] result;
      try {
         TLInt[] pInit = new TLInt[]{intP};
         SBMath.lInit(pInit, p);
         TLInt value = pInit[0];
         intP = value;
         TLInt[] qInit = new TLInt[]{intQ};
         SBMath.lInit(qInit, q);
         value = qInit[0];
         intQ = value;
         TLInt[] aInit = new TLInt[]{intA};
         SBMath.lInit(aInit, a);
         value = aInit[0];
         intA = value;
         TLInt[] keyInit = new TLInt[]{intKey};
         SBMath.lInit(keyInit, key);
         value = keyInit[0];
         intKey = value;
         result = sign(signerClass, digest, intP, intQ, intA, intKey);
      } finally {
         TLInt[] pFree = new TLInt[]{intP};
         SBMath.lDestroy(pFree);
         TLInt[] qFree = new TLInt[]{intQ};
         SBMath.lDestroy(qFree);
         TLInt[] aFree = new TLInt[]{intA};
         SBMath.lDestroy(aFree);
         TLInt[] keyFree = new TLInt[]{intKey};
         SBMath.lDestroy(keyFree);
      }

      return result;
   }

   /**
    * Reduces the digest to m, replaces m by 1 when m mod q is 0, then draws k until 0 < k < q, r =
    * (a^k mod p) mod q is nonzero and s = (key·r + k·m) mod q is nonzero. Example with p = 23, q =
    * 11, a = 2, key = 3, m = 5 and k = 4: r = 16 mod 11 = 5 and s = (15 + 20) mod 11 = 2.
    */
   public static byte[] sign(Class<? extends TElGOSTSigner> signerClass, byte[] digest, TLInt p, TLInt q, TLInt a, TLInt key) {
      byte[] result = new byte[0];
      TLInt[] mRef = new TLInt[1];
      SBMath.lCreate(mRef);
      TLInt m = mRef[0];
      TLInt[] kRef = new TLInt[1];
      SBMath.lCreate(kRef);
      TLInt k = kRef[0];
      TLInt[] v1Ref = new TLInt[1];
      SBMath.lCreate(v1Ref);
      TLInt v1 = v1Ref[0];
      TLInt[] v2Ref = new TLInt[1];
      SBMath.lCreate(v2Ref);
      TLInt v2 = v2Ref[0];
      TLInt[] rRef = new TLInt[1];
      SBMath.lCreate(rRef);
      TLInt r = rRef[0];
      TLInt[] sRef = new TLInt[1];
      SBMath.lCreate(sRef);
      TLInt s = sRef[0];

      byte[] signature;
      try {
         int length;
         search: {
            // A null digest is handed to ba_to_PLInt with length 0.
            if(digest != null) {
               length = digest.length;
            } else {
               length = 0;
            }

            TLInt[] mIn = new TLInt[]{m};
            SBGOST341094.ba_to_PLInt(digest, 0, length, mIn);
            TLInt value = mIn[0];
            m = value;
            TLInt[] v1Out = new TLInt[]{v1};
            SBMath.lModEx(m, q, v1Out);
            value = v1Out[0];
            v1 = value;
            // If m is a multiple of q, k·m would vanish mod q, so m becomes 1; v1 is reused as
            // scratch from here on.
            boolean isNull = SBMath.lNull(v1);
            if(isNull) {
               TLInt[] mOne = new TLInt[]{m};
               SBMath.lInit(mOne, "1");
               value = mOne[0];
               m = value;
            }

            // pick a random k in (0, q) until both r and s are nonzero
            while(true) {
               TLInt[] kOut = new TLInt[]{k};
               // The candidate is sized by q.Length; zero or values not below q are rejected by
               // the next check and the loop draws again.
               SBMath.lGenerate(kOut, q.Length);
               value = kOut[0];
               k = value;
               isNull = SBMath.lNull(k);
               if(!isNull && SBMath.lGreater(q, k)) {
                  TLInt[] powerOut = new TLInt[]{v1};
                  SBGOST341094.lModPower(a, k, p, powerOut);
                  value = powerOut[0];
                  v1 = value;
                  TLInt[] rOut = new TLInt[]{r};
                  // With r = 0, s would be k·m mod q and would not depend on the key, so such a k
                  // is rejected.
                  SBMath.lModEx(v1, q, rOut);
                  value = rOut[0];
                  r = value;
                  isNull = SBMath.lNull(r);
                  if(!isNull) {
                     TLInt[] keyTimesR = new TLInt[]{v1};
                     SBMath.lMult(key, r, keyTimesR);
                     value = keyTimesR[0];
                     v1 = value;
                     TLInt[] kTimesM = new TLInt[]{v2};
                     SBMath.lMult(k, m, kTimesM);
                     value = kTimesM[0];
                     v2 = value;
                     // The sum is written into k, so k no longer holds the nonce; a zero s loops
                     // back and draws a fresh k anyway.
                     TLInt[] sum = new TLInt[]{k};
                     SBMath.lAdd(v1, v2, sum);
                     value = sum[0];
                     k = value;
                     TLInt[] sOut = new TLInt[]{s};
                     SBMath.lModEx(k, q, sOut);
                     value = sOut[0];
                     s = value;
                     isNull = SBMath.lNull(s);
                     // Only a nonzero s leaves the labelled block; every other path keeps looping.
                     if(!isNull) {
                        break search;
                     }
                  }
               }
            }
         }

         // result starts as an empty array and is resized to 64 bytes through a one-element holder
         // that setLength_BA can replace.
         byte[][] buffer = new byte[1][];
         system.fpc_initialize_array_dynarr(buffer, 0);
         buffer[0] = result;
         SBGOST341094.setLength_BA(buffer, 64);
         result = buffer[0];
         // s fills bytes 0..31 and r bytes 32..63, the same offsets verify reads from.
         SBGOST341094.plInt_to_BA(s, result, 0, 32);
         SBGOST341094.plInt_to_BA(r, result, 32, 32);
         signature = result;
      } finally {
         // Runs whether or not signing completed, releasing every working integer, including the
         // reused k and v1.
         TLInt[] mFree = new TLInt[]{m};
         SBMath.lDestroy(mFree);
         TLInt[] kFree = new TLInt[]{k};
         SBMath.lDestroy(kFree);
         TLInt[] v1Free = new TLInt[]{v1};
         SBMath.lDestroy(v1Free);
         TLInt[] v2Free = new TLInt[]{v2};
         SBMath.lDestroy(v2Free);
         TLInt[] rFree = new TLInt[]{r};
         SBMath.lDestroy(rFree);
         TLInt[] sFree = new TLInt[]{s};
         SBMath.lDestroy(sFree);
      }

      return signature;
   }

   /**
    * Checks against this instance's parameters and public key.
    */
   public boolean verify(byte[] digest, byte[] signature) {
      return verify(this.getClass(), digest, signature, this.fP, this.fQ, this.fA, this.fPublicKey);
   }

   /**
    * Returns false without allocating when the digest is not exactly 32 bytes or the signature not
    * exactly 64, a null counting as length 0. It then rejects r or s outside (0, q], and otherwise
    * computes v = m^(q-2) mod q, z1 = s·v mod q, z2 = (q − r)·v mod q and u = (a^z1·key^z2 mod p)
    * mod q, accepting only when u equals r.
    */
   public static boolean verify(Class<? extends TElGOSTSigner> signerClass, byte[] digest, byte[] signature, TLInt p, TLInt q, TLInt a, TLInt key) {
      boolean result = false;
      int length;
      if(digest != null) {
         length = digest.length;
      } else {
         length = 0;
      }

      lengthsValid: {
         if(length == 32) {
            if(signature != null) {
               length = signature.length;
            } else {
               length = 0;
            }

            if(length == 64) {
               break lengthsValid;
            }
         }

         return result;
      }

      TLInt[] zeroRef = new TLInt[1];
      SBMath.lCreate(zeroRef);
      TLInt zero = zeroRef[0];
      TLInt[] sRef = new TLInt[1];
      SBMath.lCreate(sRef);
      TLInt s = sRef[0];
      TLInt[] rRef = new TLInt[1];
      SBMath.lCreate(rRef);
      TLInt r = rRef[0];
      TLInt[] mRef = new TLInt[1];
      SBMath.lCreate(mRef);
      TLInt m = mRef[0];
      TLInt[] vRef = new TLInt[1];
      SBMath.lCreate(vRef);
      TLInt v = vRef[0];
      TLInt[] v1Ref = new TLInt[1];
      SBMath.lCreate(v1Ref);
      TLInt v1 = v1Ref[0];
      TLInt[] z1Ref = new TLInt[1];
      SBMath.lCreate(z1Ref);
      TLInt z1 = z1Ref[0];
      TLInt[] z2Ref = new TLInt[1];
      SBMath.lCreate(z2Ref);
      TLInt z2 = z2Ref[0];
      TLInt[] uRef = new TLInt[1];
      SBMath.lCreate(uRef);
      TLInt u = uRef[0];

      try {
         // Past the length check this is always 32.
         length = 0;
         if(digest != null) {
            length = digest.length;
         }

         TLInt[] mIn = new TLInt[]{m};
         SBGOST341094.ba_to_PLInt(digest, 0, length, mIn);
         m = mIn[0];
         TLInt[] sIn = new TLInt[]{s};
         // s comes from the first 32 signature bytes and r from the last 32, mirroring sign.
         SBGOST341094.ba_to_PLInt(signature, 0, 32, sIn);
         s = sIn[0];
         TLInt[] rIn = new TLInt[]{r};
         SBGOST341094.ba_to_PLInt(signature, 32, 32, rIn);
         r = rIn[0];
         TLInt[] zeroOut = new TLInt[]{zero};
         SBMath.lZero(zeroOut);
         zero = zeroOut[0];
         // both r and s must lie in (0, q]
         boolean inRange = SBMath.lGreater(r, zero);
         if(inRange) {
            inRange = !SBMath.lGreater(r, q);
         }

         if(inRange) {
            inRange = SBMath.lGreater(s, zero);
         }

         if(inRange) {
            inRange = !SBMath.lGreater(s, q);
         }

         if(inRange) {
            TLInt[] v1Out = new TLInt[]{v1};
            SBMath.lModEx(m, q, v1Out);
            v1 = v1Out[0];
            boolean isNull = SBMath.lNull(v1);
            // Same adjustment as in sign, so a digest that is a multiple of q is checked against
            // the m = 1 used when signing.
            if(isNull) {
               TLInt[] mOne = new TLInt[]{m};
               SBMath.lInit(mOne, "1");
               m = mOne[0];
            }

            TLInt[] exponent = new TLInt[]{v1};
            // The exponent q − 2 yields the inverse by Fermat's little theorem, which needs q
            // prime; for q = 11 and m = 3, 3^9 mod 11 = 4 and 3·4 mod 11 = 1.
            SBMath.lSub(q, 2, exponent);
            v1 = exponent[0];
            // v = m^(q-2) mod q, the inverse of m modulo q
            TLInt[] inverse = new TLInt[]{v};
            SBGOST341094.lModPower(m, v1, q, inverse);
            v = inverse[0];
            TLInt[] qMinusR = new TLInt[]{v1};
            // q − r stands for −r mod q; the range check guarantees r ≤ q, so the difference is
            // never negative.
            SBMath.lSub(q, r, qMinusR);
            v1 = qMinusR[0];
            TLInt[] product = new TLInt[]{z1};
            SBMath.lMult(v1, v, product);
            z1 = product[0];
            TLInt[] z2Out = new TLInt[]{z2};
            SBMath.lModEx(z1, q, z2Out);
            z2 = z2Out[0];
            TLInt[] sTimesV = new TLInt[]{v1};
            SBMath.lMult(s, v, sTimesV);
            v1 = sTimesV[0];
            TLInt[] z1Out = new TLInt[]{z1};
            SBMath.lModEx(v1, q, z1Out);
            z1 = z1Out[0];
            TLInt[] aPower = new TLInt[]{v1};
            // a^z1 and key^z2 are each reduced mod p before their product is reduced mod p and
            // then mod q.
            SBGOST341094.lModPower(a, z1, p, aPower);
            v1 = aPower[0];
            TLInt[] keyPower = new TLInt[]{v};
            SBGOST341094.lModPower(key, z2, p, keyPower);
            v = keyPower[0];
            TLInt[] mOut = new TLInt[]{m};
            SBMath.lMult(v, v1, mOut);
            m = mOut[0];
            TLInt[] modP = new TLInt[]{v1};
            SBMath.lModEx(m, p, modP);
            v1 = modP[0];
            TLInt[] uOut = new TLInt[]{u};
            SBMath.lModEx(v1, q, uOut);
            u = uOut[0];
            // Example continuing sign's values, with key = 2^3 mod 23 = 8: v = 5^9 mod 11 = 9, z1
            // = 18 mod 11 = 7, z2 = 54 mod 11 = 10, a^z1 = 13, key^z2 = 3 (mod 23), and (39 mod
            // 23) mod 11 = 16 mod 11 = 5 = r.
            boolean matches = SBMath.lEqual(u, r);
            if(matches) {
               result = true;
            }
         }
      } finally {
         // Releases all nine working integers, including zero, whether verification returned true,
         // returned false or threw.
         TLInt[] zeroFree = new TLInt[]{zero};
         SBMath.lDestroy(zeroFree);
         TLInt[] sFree = new TLInt[]{s};
         SBMath.lDestroy(sFree);
         TLInt[] rFree = new TLInt[]{r};
         SBMath.lDestroy(rFree);
         TLInt[] mFree = new TLInt[]{m};
         SBMath.lDestroy(mFree);
         TLInt[] vFree = new TLInt[]{v};
         SBMath.lDestroy(vFree);
         TLInt[] v1Free = new TLInt[]{v1};
         SBMath.lDestroy(v1Free);
         TLInt[] z1Free = new TLInt[]{z1};
         SBMath.lDestroy(z1Free);
         TLInt[] z2Free = new TLInt[]{z2};
         SBMath.lDestroy(z2Free);
         TLInt[] uFree = new TLInt[]{u};
         SBMath.lDestroy(uFree);
      }

      return result;
   }

   /**
    * Runs the static generator on copies of x0[0], c[0] and the current fields, then writes the
    * possibly replaced integers back into fP, fQ and fA and the updated seeds into x0 and c.
    */
   public final boolean generate_PQA(int bits, int typeProc, long[] x0, long[] c) throws EConvertError {
      Class signerClass = this.getClass();
      long[] x0Ref = new long[]{x0[0]};
      long[] cRef = new long[]{c[0]};
      TLInt currentP = this.fP;
      TLInt[] pRef = new TLInt[]{currentP};
      TLInt currentQ = this.fQ;
      TLInt[] qRef = new TLInt[]{currentQ};
      TLInt currentA = this.fA;
      TLInt[] aRef = new TLInt[]{currentA};
      boolean result = generate_PQA(signerClass, bits, typeProc, x0Ref, cRef, pRef, qRef, aRef);
      currentA = aRef[0];
      currentQ = qRef[0];
      currentP = pRef[0];
      long newC = cRef[0];
      x0[0] = x0Ref[0];
      c[0] = newC;
      this.fP = currentP;
      this.fQ = currentQ;
      this.fA = currentA;
      return result;
   }

   /**
    * Only bits 512 and 1024 are accepted, passing 16 and 32 to the prime procedures; any other
    * size returns false before touching the arrays. typeProc 0 picks procedure A, which also
    * receives bits; any other value, with out-of-range ones first clamped to 1, picks procedure B.
    * Procedure C then derives a from the new p and q, and x0 and c carry the seeds in and out.
    */
   public static boolean generate_PQA(Class<? extends TElGOSTSigner> signerClass, int bits, int typeProc, long[] x0, long[] c, TLInt[] p, TLInt[] q, TLInt[] a) throws EConvertError {
      boolean result = false;
      if(typeProc < 0 || typeProc > 1) {
         typeProc = 1;
      }

      int kBits;
      if(bits != 512) {
         if(bits != 1024) {
            return result;
         }

         kBits = 32;
      } else {
         kBits = 16;
      }

      if(typeProc != 0) {
         long[] x0Ref = new long[]{x0[0]};
         long[] cRef = new long[]{c[0]};
         TLInt[] pRef = new TLInt[]{p[0]};
         TLInt[] qRef = new TLInt[]{q[0]};
         SBGOST341094.procedure_B(kBits, x0Ref, cRef, pRef, qRef);
         x0[0] = x0Ref[0];
         c[0] = cRef[0];
         p[0] = pRef[0];
         q[0] = qRef[0];
      } else {
         long[] x0Ref = new long[]{x0[0]};
         long[] cRef = new long[]{c[0]};
         TLInt[] pRef = new TLInt[]{p[0]};
         TLInt[] qRef = new TLInt[]{q[0]};
         SBGOST341094.procedure_A(kBits, bits, x0Ref, cRef, pRef, qRef);
         x0[0] = x0Ref[0];
         c[0] = cRef[0];
         p[0] = pRef[0];
         q[0] = qRef[0];
      }

      TLInt primeP = p[0];
      TLInt primeQ = q[0];
      TLInt[] aRef = new TLInt[]{a[0]};
      SBGOST341094.procedure_C(primeP, primeQ, aRef);
      a[0] = aRef[0];
      return true;
   }

   /**
    * Keys are generated only when parameter generation reports success, so an unsupported bits
    * value keeps the old key pair.
    */
   public final boolean generate_All(int bits, int typeProc, long[] x0, long[] c) throws EConvertError {
      long[] x0Ref = new long[]{x0[0]};
      long[] cRef = new long[]{c[0]};
      boolean result = this.generate_PQA(bits, typeProc, x0Ref, cRef);
      x0[0] = x0Ref[0];
      c[0] = cRef[0];
      if(result) {
         this.generate_Keys();
      }

      return result;
   }

   /**
    * Needs fP, fQ and fA already set; both key fields are overwritten through the static overload.
    */
   public void generate_Keys() {
      Class signerClass = this.getClass();
      TLInt p = this.fP;
      TLInt q = this.fQ;
      TLInt a = this.fA;
      TLInt secretKey = this.fSecretKey;
      TLInt[] secretRef = new TLInt[]{secretKey};
      TLInt publicKey = this.fPublicKey;
      TLInt[] publicRef = new TLInt[]{publicKey};
      generate_Keys(signerClass, p, q, a, secretRef, publicRef);
      this.fSecretKey = secretRef[0];
      this.fPublicKey = publicRef[0];
   }

   /**
    * Draws candidates with SBMath.lGenerate until one is nonzero and below q, then sets publicKey
    * to a^secret mod p; for example p = 23, a = 2 and secret 3 give 8.
    */
   public static void generate_Keys(Class<? extends TElGOSTSigner> signerClass, TLInt p, TLInt q, TLInt a, TLInt[] secretKey, TLInt[] publicKey) {
      boolean isNull;
      // the secret key must lie in (0, q)
      do {
         TLInt current = secretKey[0];
         TLInt[] keyRef = new TLInt[]{current};
         SBMath.lGenerate(keyRef, 8);
         TLInt generated = keyRef[0];
         secretKey[0] = generated;
         isNull = SBMath.lNull(secretKey[0]);
      } while(isNull || !SBMath.lGreater(q, secretKey[0]));

      TLInt secret = secretKey[0];
      TLInt[] publicRef = new TLInt[]{publicKey[0]};
      SBGOST341094.lModPower(a, secret, p, publicRef);
      TLInt computed = publicRef[0];
      publicKey[0] = computed;
   }

   /**
    * Regenerates p and q from x0 and c with procedure A and, if they differ from the given p and
    * q, once more with procedure B. It returns true only when the last regenerated pair equals the
    * given one; a is not compared, and an unsupported bits value gives false.
    */
   public static boolean check_Params(Class<? extends TElGOSTSigner> signerClass, int bits, TLInt p, TLInt q, TLInt a, long x0, long c) throws EConvertError {
      boolean result = false;
      TLInt[] pRef = new TLInt[1];
      SBMath.lCreate(pRef);
      TLInt checkP = pRef[0];
      TLInt[] qRef = new TLInt[1];
      SBMath.lCreate(qRef);
      TLInt checkQ = qRef[0];
      TLInt[] aRef = new TLInt[1];
      SBMath.lCreate(aRef);
      TLInt checkA = aRef[0];

      try {
         long[] x0Ref = new long[]{x0};
         long[] cRef = new long[]{c};
         TLInt[] pOut = new TLInt[]{checkP};
         TLInt[] qOut = new TLInt[]{checkQ};
         TLInt[] aOut = new TLInt[]{checkA};
         boolean generated = generate_PQA(signerClass, bits, 0, x0Ref, cRef, pOut, qOut, aOut);
         long nextX0 = x0Ref[0];
         long nextC = cRef[0];
         checkP = pOut[0];
         checkQ = qOut[0];
         checkA = aOut[0];
         if(generated) {
            boolean matches = SBMath.lEqual(checkP, p);
            if(matches) {
               matches = SBMath.lEqual(checkQ, q);
            }

            // procedure A did not reproduce p and q, try procedure B
            if(!matches) {
               // The retry starts from the seeds as procedure A left them, not from the caller's
               // x0 and c.
               long[] x0Retry = new long[]{nextX0};
               long[] cRetry = new long[]{nextC};
               TLInt[] pRetry = new TLInt[]{checkP};
               TLInt[] qRetry = new TLInt[]{checkQ};
               TLInt[] aRetry = new TLInt[]{checkA};
               generate_PQA(signerClass, bits, 1, x0Retry, cRetry, pRetry, qRetry, aRetry);
               checkP = pRetry[0];
               checkQ = qRetry[0];
               checkA = aRetry[0];
            }

            boolean equal = SBMath.lEqual(checkP, p);
            if(equal) {
               equal = SBMath.lEqual(checkQ, q);
            }

            // Reached only after a successful first generation; otherwise result keeps its initial
            // false.
            result = false;
            if(equal) {
               result = true;
            }
         }
      } finally {
         TLInt[] pFree = new TLInt[]{checkP};
         SBMath.lDestroy(pFree);
         TLInt[] qFree = new TLInt[]{checkQ};
         SBMath.lDestroy(qFree);
         TLInt[] aFree = new TLInt[]{checkA};
         SBMath.lDestroy(aFree);
      }

      return result;
   }

   public static void fpc_init_typed_consts_helper() {
   }
}
