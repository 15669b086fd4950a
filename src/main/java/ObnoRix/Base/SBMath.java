/*
 * Unsigned arbitrary-precision arithmetic for TLInt values, with random prime generation and
 * byte-form conversion for java.math.BigInteger. Each public operation reads its inputs through
 * usedLength, builds its result in a fresh word array and hands that array to store, which writes
 * into the object held by the output holder. Because the result is built before store runs, an
 * input may also be the output. Operations that need BigInteger convert with toBig and fromBig.
 * Cancellation runs through goOn and checkCanceled, which share a one-element Canceled flag
 * between nested loops such as genPrime and isPrime.
 */
package ObnoRix.Base;

import java.math.BigInteger;

import org.freepascal.rtl.TObject;

/**
 * Big-integer routines over TLInt: unsigned numbers held as 32-bit little-endian words in Digits
 * (Digits[0] is the least significant word), Length words in use. A number made by lCreate is 1.
 * Results are written into the object held by the output holder, so an output may be one of the
 * inputs. Inputs may carry leading zero words; results are trimmed to at least one word.
 * Digits above Length are not read. Division, modular arithmetic and primality go through
 * java.math.BigInteger; the long-running routines call the progress function, whose false result
 * cancels the operation (raising EElMathException when asked to).
 */
public final class SBMath
{
    /**
     * Word limit of 768 × 32 = 24576 bits; store, lInit, lSetBit and lGenerate throw "Number too
     * large" above it.
     */
    static final int MAX_DIGITS = 768;

    /**
     * All primes below 2000, in ascending order; isPrime uses them both for direct lookup and for
     * trial division.
     */
    static final int[] SMALL_PRIMES = smallPrimes(2000);

    static final int[] smallPrimes(int Limit)
    {
        // Sieve of Eratosthenes: each number still unmarked when the loop reaches it is prime, and
        // its multiples are then marked. For Limit 10 the result is {2, 3, 5, 7}.
        boolean[] Composite = new boolean[Limit];
        int Count = 0;
        int[] Result = new int[Limit];
        for (int I = 2; I < Limit; I++)
        {
            if (Composite[I])
                continue;
            Result[Count++] = I;
            for (int J = I * I; J < Limit; J += I)
                Composite[J] = true;
        }
        int[] Trimmed = new int[Count];
        System.arraycopy(Result, 0, Trimmed, 0, Count);
        return Trimmed;
    }

    /**
     * The unchecked cast to T, which the compiler infers as an unchecked type, lets any Throwable
     * leave a method without a throws clause. The RuntimeException return type is never produced;
     * it lets callers write "throw mathError(...)" so the compiler sees that control ends there.
     */
    @SuppressWarnings("unchecked")
    static <T extends Throwable> RuntimeException rethrow(Throwable E) throws T
    {
        throw (T) E;
    }

    static RuntimeException mathError(String Message)
    {
        // Never returns normally; it always throws the new EElMathException.
        return rethrow(new EElMathException(Message));
    }

    // ---- representation helpers ----

    /** Number of significant words (0 for zero). */
    static final int usedLength(TLInt A)
    {
        // Clamps Length to the array size, then drops high zero words. Digits {5,0,0} with Length
        // 3 gives 1, and zero gives 0, unlike the stored Length, which stays at least 1.
        int L = A.Length;
        if (L > A.Digits.length)
            L = A.Digits.length;
        while (L > 0 && A.Digits[L - 1] == 0)
            L--;
        return L;
    }

    /** Stores the first Count words of Words in Dest, trimmed, clearing the words of the old value. */
    static final void store(TLInt Dest, int[] Words, int Count)
    {
        // Trailing zero words are dropped first, so leading zeros in a result never count against
        // MAX_DIGITS.
        while (Count > 0 && Words[Count - 1] == 0)
            Count--;
        if (Count > MAX_DIGITS)
            throw mathError("Number too large");
        int OldLength = Math.min(Dest.Length, Dest.Digits.length);
        System.arraycopy(Words, 0, Dest.Digits, 0, Count);
        // Zeroes old words above the new length, so later full-array copies and lSetBit extensions
        // never bring a stale digit back.
        for (int I = Count; I < OldLength; I++)
            Dest.Digits[I] = 0;
        // Zero is kept as Length 1 with Digits[0] = 0, never as Length 0.
        if (Count == 0)
        {
            Dest.Digits[0] = 0;
            Count = 1;
        }
        Dest.Length = Count;
    }

    static final TLInt target(TLInt[] Holder)
    {
        // An empty holder gets a new TLInt with Length 1, so every output parameter may be passed
        // empty.
        if (Holder[0] == null)
        {
            Holder[0] = new TLInt();
            Holder[0].Length = 1;
        }
        return Holder[0];
    }

    static final BigInteger toBig(TLInt A)
    {
        int L = usedLength(A);
        byte[] Buf = new byte[(L << 2) + 1];
        for (int I = 0; I < L; I++)
        {
            int D = A.Digits[I];
            int J = Buf.length - 1 - (I << 2);
            Buf[J] = (byte) D;
            Buf[J - 1] = (byte) (D >>> 8);
            Buf[J - 2] = (byte) (D >>> 16);
            Buf[J - 3] = (byte) (D >>> 24);
        }
        return new BigInteger(Buf);
    }

    static final void fromBig(TLInt Dest, BigInteger V)
    {
        // toByteArray is big-endian; the I-th byte from the end goes to word I/4 at bit 8*(I%4).
        // For example, 2^32 gives bytes 01 00 00 00 00, so Count is 2 and Words is {0, 1}. A
        // leading sign byte of zero is trimmed by store.
        byte[] Buf = V.toByteArray();
        int Count = (Buf.length + 3) >>> 2;
        int[] Words = new int[Count];
        for (int I = 0; I < Buf.length; I++)
        {
            int Pos = Buf.length - 1 - I;
            Words[I >>> 2] |= (Buf[Pos] & 0xff) << ((I & 3) << 3);
        }
        store(Dest, Words, Count);
    }

    static final boolean goOn(TSBMathProgressFunc ProgressFunc, TObject Data)
    {
        // Goes on when there is no callback or its method code is null; otherwise the callback's
        // result decides.
        return ProgressFunc == null || ProgressFunc.method.code == null || ProgressFunc.invoke(Data);
    }

    /** True when the progress function is set and asks to stop. */
    public static final boolean mathOperationCanceled(TSBMathProgressFunc ProgressFunc, TObject Data)
    {
        return !goOn(ProgressFunc, Data);
    }

    static final void checkCanceled(TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel, boolean[] Canceled)
    {
        // Once Canceled is set the callback is not asked again. The flag is set before the
        // optional throw, so a caller that passed the same array can still see the cancel.
        if (!Canceled[0] && !goOn(ProgressFunc, Data))
        {
            Canceled[0] = true;
            if (RaiseExceptionOnCancel)
                throw mathError("Operation canceled");
        }
    }

    // ---- life cycle ----

    /** Creates a number whose value is 1. */
    public static final void lCreate(TLInt[] A)
    {
        // Always replaces the holder's object with a new one rather than resetting the old object.
        A[0] = new TLInt();
        A[0].Length = 1;
        A[0].Digits[0] = 1;
    }

    public static final void lDestroy(TLInt[] A)
    {
        A[0] = null;
    }

    /** Sets A from a hexadecimal string, most significant digit first. */
    public static final void lInit(TLInt[] A, String Num)
    {
        TLInt Dest = target(A);
        int Len = (Num == null) ? 0 : Num.length();
        // Eight hex digits fill one word. The limit is checked on the raw string length, so
        // leading zeros count: 6145 digits give Count 769 and are rejected.
        int Count = (Len + 7) >>> 3;
        if (Count > MAX_DIGITS)
            throw mathError("Number too large");
        int[] Words = new int[Math.max(Count, 1)];
        for (int I = 0; I < Len; I++)
        {
            int V = Character.digit(Num.charAt(Len - 1 - I), 16);
            if (V < 0)
                throw mathError("Invalid number");
            Words[I >>> 3] |= V << ((I & 7) << 2);
        }
        // Words are stored only after every character has parsed, so an invalid digit throws
        // before Dest's value changes.
        store(Dest, Words, Count);
    }

    public static final void lZero(TLInt[] A)
    {
        // A count of 0 makes store write the zero form: Length 1 and Digits[0] = 0.
        store(target(A), new int[1], 0);
    }

    public static final boolean lNull(TLInt A)
    {
        return usedLength(A) == 0;
    }

    /** Copies Src into the object held by Dest (a whole copy, Length and all Digits). */
    public static final void lCopy(TLInt[] Dest, TLInt Src)
    {
        lCopy2(target(Dest), Src);
    }

    public static final void lCopy2(TLInt Dest, TLInt Src)
    {
        // The whole array is copied up to the shorter length, not just Length words, and Sign is
        // carried over as well.
        if (Dest == Src)
            return;
        System.arraycopy(Src.Digits, 0, Dest.Digits, 0, Math.min(Src.Digits.length, Dest.Digits.length));
        Dest.Length = Src.Length;
        Dest.Sign = Src.Sign;
    }

    public static final void lSwap(TLInt[] A, TLInt[] B)
    {
        // Swaps the objects held, not their digits, so other references to either object still see
        // its old value.
        TLInt T = A[0];
        A[0] = B[0];
        B[0] = T;
    }

    public static final void lTrim(TLInt[] A)
    {
        int L = usedLength(A[0]);
        // Length never drops below 1, which matches the zero form that store writes.
        A[0].Length = Math.max(L, 1);
    }

    /** Hexadecimal form, eight upper-case digits a word, most significant word first. */
    public static final String lToStr(TLInt A)
    {
        // Prints A.Length words untrimmed, so leading zero words show as "00000000". Digits
        // {0x1F2} with Length 1 give "000001F2", and Length 0 gives an empty string.
        StringBuilder Result = new StringBuilder(A.Length << 3);
        for (int I = A.Length - 1; I >= 0; I--)
        {
            String S = Integer.toHexString(A.Digits[I]).toUpperCase();
            for (int J = S.length(); J < 8; J++)
                Result.append('0');
            Result.append(S);
        }
        return Result.toString();
    }

    // ---- comparison ----

    static final int compare(TLInt A, TLInt B)
    {
        int LA = usedLength(A);
        int LB = usedLength(B);
        // Trimmed lengths decide first; only equal lengths are compared word by word from the top.
        // Sign is ignored.
        if (LA != LB)
            return LA > LB ? 1 : -1;
        for (int I = LA - 1; I >= 0; I--)
        {
            // Flipping the top bit maps unsigned order onto signed int order. 0xFFFFFFFF becomes
            // 0x7FFFFFFF and 1 becomes 0x80000001 (negative), so 0xFFFFFFFF correctly compares
            // greater.
            int X = A.Digits[I] ^ 0x80000000;
            int Y = B.Digits[I] ^ 0x80000000;
            if (X != Y)
                return X > Y ? 1 : -1;
        }
        return 0;
    }

    public static final boolean lGreater(TLInt A, TLInt B)
    {
        return compare(A, B) > 0;
    }

    public static final boolean lEqual(TLInt A, TLInt B)
    {
        return compare(A, B) == 0;
    }

    public static final boolean lEven(TLInt A)
    {
        // Zero, and a Length of 0, both count as even.
        return A.Length <= 0 || (A.Digits[0] & 1) == 0;
    }

    // ---- addition and subtraction ----

    static final int[] addWords(TLInt A, int LA, TLInt B, int LB)
    {
        int L = Math.max(LA, LB);
        // One spare word holds the final carry, and words past an input's length read as 0. For
        // example, 0xFFFFFFFF + 1 gives {0, 1}.
        int[] Words = new int[L + 1];
        long Carry = 0;
        for (int I = 0; I < L; I++)
        {
            long Sum = Carry;
            if (I < LA)
                Sum += A.Digits[I] & 0xffffffffL;
            if (I < LB)
                Sum += B.Digits[I] & 0xffffffffL;
            Words[I] = (int) Sum;
            Carry = Sum >>> 32;
        }
        Words[L] = (int) Carry;
        return Words;
    }

    public static final void lAdd(TLInt A, TLInt B, TLInt[] C)
    {
        int LA = usedLength(A);
        int LB = usedLength(B);
        int[] Words = addWords(A, LA, B, LB);
        store(target(C), Words, Words.length);
    }

    public static final void lAdd(TLInt A, int B, TLInt[] C)
    {
        TLInt T = new TLInt();
        // B is taken as an unsigned word, so -1 adds 4294967295 rather than subtracting 1.
        T.Digits[0] = B;
        T.Length = 1;
        lAdd(A, T, C);
    }

    /** C = A - B for A >= B. For A < B the result is B - A with Sign set. */
    public static final void lSub(TLInt A, TLInt B, TLInt[] C)
    {
        // Operands are swapped so the larger is always the minuend. For example, 1 - 2 computes 2
        // - 1 = 1 and sets Sign.
        boolean Negative = compare(A, B) < 0;
        if (Negative)
        {
            TLInt T = A;
            A = B;
            B = T;
        }
        int LA = usedLength(A);
        int LB = usedLength(B);
        int[] Words = new int[Math.max(LA, 1)];
        long Borrow = 0;
        for (int I = 0; I < LA; I++)
        {
            long D = (A.Digits[I] & 0xffffffffL) - Borrow;
            if (I < LB)
                D -= B.Digits[I] & 0xffffffffL;
            Words[I] = (int) D;
            // The cast keeps the low 32 bits, which is D + 2^32 when D is negative; the borrow
            // then moves 1 into the next word.
            Borrow = (D < 0) ? 1 : 0;
        }
        TLInt Dest = target(C);
        store(Dest, Words, LA);
        // Sign is rewritten on every call, so a non-negative result clears any earlier Sign.
        Dest.Sign = Negative;
    }

    public static final void lSub(TLInt A, int B, TLInt[] C)
    {
        TLInt T = new TLInt();
        T.Digits[0] = B;
        T.Length = 1;
        lSub(A, T, C);
    }

    public static final void lInc(TLInt[] A)
    {
        lAdd(A[0], 1, A);
    }

    public static final void lDec(TLInt[] A)
    {
        // Decrementing zero gives magnitude 1 with Sign set, because lSub swaps its operands.
        lSub(A[0], 1, A);
    }

    // ---- multiplication and division ----

    public static final void lMult(TLInt A, TLInt B, TLInt[] C)
    {
        int LA = usedLength(A);
        int LB = usedLength(B);
        // LA + LB words always hold the product; zero words of A are skipped.
        int[] Words = new int[LA + LB + 1];
        for (int I = 0; I < LA; I++)
        {
            long X = A.Digits[I] & 0xffffffffL;
            if (X == 0)
                continue;
            long Carry = 0;
            for (int J = 0; J < LB; J++)
            {
                // Cannot overflow: at most (2^32-1)^2 + 2(2^32-1) = 2^64-1, and >>> reads the long
                // as unsigned.
                long T = X * (B.Digits[J] & 0xffffffffL) + (Words[I + J] & 0xffffffffL) + Carry;
                Words[I + J] = (int) T;
                Carry = T >>> 32;
            }
            Words[I + LB] = (int) Carry;
        }
        store(target(C), Words, Words.length);
    }

    /** C = A * B for a single (unsigned) word B. */
    public static final void lMultSh(TLInt A, int B, TLInt[] C)
    {
        TLInt T = new TLInt();
        T.Digits[0] = B;
        T.Length = 1;
        lMult(A, T, C);
    }

    /** C = A div B, D = A mod B. */
    public static final void lDiv(TLInt A, TLInt B, TLInt[] C, TLInt[] D)
    {
        BigInteger Divisor = toBig(B);
        if (Divisor.signum() == 0)
            throw mathError("Division by zero");
        // Both results are computed before either holder is written, so C or D may alias A or B.
        // If C and D are the same holder, the remainder overwrites the quotient.
        BigInteger[] QR = toBig(A).divideAndRemainder(Divisor);
        TLInt Q = target(C);
        TLInt R = target(D);
        fromBig(Q, QR[0]);
        fromBig(R, QR[1]);
    }

    /** C = A mod B. */
    public static final void lMod(TLInt A, TLInt B, TLInt[] C)
    {
        BigInteger Divisor = toBig(B);
        if (Divisor.signum() == 0)
            throw mathError("Division by zero");
        // With a positive divisor, BigInteger.mod always returns a non-negative remainder, which
        // fromBig needs.
        fromBig(target(C), toBig(A).mod(Divisor));
    }

    /** C = A mod B, for any sizes of A and B. */
    public static final void lModEx(TLInt A, TLInt B, TLInt[] C)
    {
        lMod(A, B, C);
    }

    // ---- shifts and bits ----

    static final void shiftLeftBits(TLInt[] Holder, TLInt Src, int Bits)
    {
        int L = usedLength(Src);
        int WordShift = Bits >>> 5;
        int BitShift = Bits & 31;
        int[] Words = new int[L + WordShift + 1];
        for (int I = L - 1; I >= 0; I--)
        {
            // Each word is shifted inside a long so its high bits spill into the next word. For
            // example, 0x80000000 shl 1 gives V = 0x100000000, so word 0 becomes 0 and word 1
            // becomes 1.
            long V = (Src.Digits[I] & 0xffffffffL) << BitShift;
            Words[I + WordShift] |= (int) V;
            Words[I + WordShift + 1] |= (int) (V >>> 32);
        }
        store(target(Holder), Words, Words.length);
    }

    static final void shiftRightBits(TLInt[] Holder, TLInt Src, int Bits)
    {
        int L = usedLength(Src);
        int WordShift = Bits >>> 5;
        int BitShift = Bits & 31;
        int Count = Math.max(L - WordShift, 0);
        int[] Words = new int[Math.max(Count, 1)];
        for (int I = 0; I < Count; I++)
        {
            long Low = Src.Digits[I + WordShift] & 0xffffffffL;
            long High = (I + WordShift + 1 < L) ? (Src.Digits[I + WordShift + 1] & 0xffffffffL) : 0;
            // Each output word is cut from a 64-bit window of two source words; the word past the
            // top reads as 0. For example, {1, 1} shr 1 gives {0x80000000, 0}. A shift of at least
            // L words leaves Count 0, which is zero.
            Words[I] = (int) (((High << 32) | Low) >>> BitShift);
        }
        store(target(Holder), Words, Count);
    }

    /** Shifts left by one bit. */
    public static final void lShl(TLInt[] A)
    {
        shiftLeftBits(A, A[0], 1);
    }

    /** Shifts right by one bit. */
    public static final void lShr(TLInt[] A)
    {
        shiftRightBits(A, A[0], 1);
    }

    public static final void lShlEx(TLInt[] A, int Bits)
    {
        shiftLeftBits(A, A[0], Bits);
    }

    public static final void lShrEx(TLInt[] A, int Bits)
    {
        shiftRightBits(A, A[0], Bits);
    }

    /** Dest = Src shl Bits. */
    public static final void lShlNum(TLInt Src, TLInt Dest, int Bits)
    {
        // The caller's object is wrapped in a one-element holder so store writes into it in place.
        shiftLeftBits(new TLInt[] {Dest}, Src, Bits);
    }

    /** Dest = Src shr Bits. */
    public static final void lShrNum(TLInt Src, TLInt[] Dest, int Bits)
    {
        shiftRightBits(Dest, Src, Bits);
    }

    /** Shifts left by whole words. */
    public static final void lShiftLeft(TLInt[] A, int Words)
    {
        shiftLeftBits(A, A[0], Words << 5);
    }

    /** Number of significant bits. */
    public static final int lBitCount(TLInt A)
    {
        int L = usedLength(A);
        if (L == 0)
            return 0;
        // For 0x1F2 there is 1 word with 23 leading zeros, so the result is 32 - 23 = 9 bits.
        return (L << 5) - Integer.numberOfLeadingZeros(A.Digits[L - 1]);
    }

    public static final boolean lBitSet(TLInt A, int Bit)
    {
        // Bits in words at or above Length read as false, whatever those words hold.
        if (Bit < 0 || (Bit >>> 5) >= A.Length || (Bit >>> 5) >= A.Digits.length)
            return false;
        return ((A.Digits[Bit >>> 5] >>> (Bit & 31)) & 1) != 0;
    }

    public static final void lSetBit(TLInt[] A, int Bit, boolean Value)
    {
        TLInt Dest = target(A);
        int Index = Bit >>> 5;
        if (Index >= MAX_DIGITS)
            throw mathError("Number too large");
        // Growing Length first zeroes the words from the old Length up to Index. For example, bit
        // 40 on the value 1 zeroes Digits[1], sets Length 2 and then sets bit 8 of word 1.
        // Clearing a bit beyond Length does nothing, and clearing the top bit does not trim
        // Length.
        if (Index >= Dest.Length)
        {
            if (!Value)
                return;
            for (int I = Math.max(Dest.Length, 0); I <= Index; I++)
                Dest.Digits[I] = 0;
            Dest.Length = Index + 1;
        }
        if (Value)
            Dest.Digits[Index] |= 1 << (Bit & 31);
        else
            Dest.Digits[Index] &= ~(1 << (Bit & 31));
    }

    // ---- number theory ----

    /** Gcd = gcd(A, B); Inv = A^-1 mod B when Gcd is 1, else 0. */
    public static final void lgcd(TLInt A, TLInt B, TLInt[] Gcd, TLInt[] Inv)
    {
        BigInteger X = toBig(A);
        BigInteger M = toBig(B);
        BigInteger G = X.gcd(M);
        BigInteger I = BigInteger.ZERO;
        // modInverse needs a positive modulus, so Inv stays 0 unless the gcd is 1 and B > 0. For
        // example, A = 3 and B = 7 give Gcd 1 and Inv 5, since 15 mod 7 = 1.
        if (G.equals(BigInteger.ONE) && M.signum() > 0)
            I = X.modInverse(M);
        fromBig(target(Gcd), G);
        fromBig(target(Inv), I);
    }

    /**
     * Res = X^E mod N. With a progress function the exponent is worked through 32 bits at a time
     * and the function is asked between the steps whether to go on.
     */
    public static final void lmModPower(TLInt X, TLInt E, TLInt N, TLInt[] Res, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
    {
        BigInteger Modulus = toBig(N);
        if (Modulus.signum() == 0)
            throw mathError("Division by zero");
        BigInteger Base = toBig(X);
        BigInteger Exp = toBig(E);
        BigInteger Result;
        if (ProgressFunc == null || ProgressFunc.method.code == null)
            Result = Base.modPow(Exp, Modulus);
        else
        {
            boolean[] Canceled = new boolean[1];
            BigInteger Step = BigInteger.ONE.shiftLeft(32);
            // Starting from 1 mod N gives 0 for a modulus of 1, as modPow does.
            Result = BigInteger.ONE.mod(Modulus);
            for (int I = (usedLength(E) - 1); I >= 0; I--)
            {
                checkCanceled(ProgressFunc, Data, RaiseExceptionOnCancel, Canceled);
                if (Canceled[0])
                    return;
                // Works left to right by words: Result = Result^(2^32) · X^word mod N. For E = {5,
                // 1}, the first step leaves X and the second gives X^(2^32) · X^5. On cancel the
                // method returns before Res is written.
                Result = Result.modPow(Step, Modulus);
                long Word = E.Digits[I] & 0xffffffffL;
                if (Word != 0)
                    Result = Result.multiply(Base.modPow(BigInteger.valueOf(Word), Modulus)).mod(Modulus);
            }
        }
        fromBig(target(Res), Result);
    }

    static final int millerRabinRounds(int Bits)
    {
        // Larger numbers get fewer random bases: 8 rounds from 1024 bits, 16 from 512 bits,
        // otherwise 32.
        if (Bits >= 1024)
            return 8;
        if (Bits >= 512)
            return 16;
        return 32;
    }

    static final boolean isPrime(BigInteger P, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel, boolean[] Canceled)
    {
        // Values up to 1999 are settled by table lookup; intValue is exact there, because callers
        // pass only P ≥ 2.
        if (P.compareTo(BigInteger.valueOf(SMALL_PRIMES[SMALL_PRIMES.length - 1])) <= 0)
            return java.util.Arrays.binarySearch(SMALL_PRIMES, P.intValue()) >= 0;
        for (int I = 0; I < SMALL_PRIMES.length; I++)
            if (P.mod(BigInteger.valueOf(SMALL_PRIMES[I])).signum() == 0)
                return false;
        // Writes P - 1 = D · 2^S with D odd, which is what the strong probable-prime test needs.
        BigInteger PMinus1 = P.subtract(BigInteger.ONE);
        int S = PMinus1.getLowestSetBit();
        BigInteger D = PMinus1.shiftRight(S);
        int Rounds = millerRabinRounds(P.bitLength());
        byte[] Buf = new byte[(P.bitLength() + 7) >>> 3];
        for (int Round = 0; Round < Rounds; Round++)
        {
            checkCanceled(ProgressFunc, Data, RaiseExceptionOnCancel, Canceled);
            if (Canceled[0])
                return false;
            BigInteger A;
            // The base is drawn from fresh random bytes and redrawn until 2 ≤ A ≤ P - 2.
            do
            {
                SBRandom.sbRndGenerate(Buf, Buf.length);
                A = new BigInteger(1, Buf).mod(P);
            }
            while (A.compareTo(BigInteger.ONE) <= 0 || A.compareTo(PMinus1) >= 0);
            BigInteger Y = A.modPow(D, P);
            if (Y.equals(BigInteger.ONE) || Y.equals(PMinus1))
                continue;
            boolean Witness = true;
            // Squaring up to S - 1 times: reaching P - 1 clears the witness, while reaching 1
            // first, or never reaching P - 1, proves P composite.
            for (int J = 1; J < S && Witness; J++)
            {
                Y = Y.multiply(Y).mod(P);
                if (Y.equals(PMinus1))
                    Witness = false;
                else if (Y.equals(BigInteger.ONE))
                    break;
            }
            if (Witness)
                return false;
        }
        return true;
    }

    /** Probabilistic primality test (trial division, then Miller-Rabin). */
    public static final boolean lIsPrime(TLInt P, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
    {
        BigInteger V = toBig(P);
        // 0 and 1 are not prime; a fresh cancel flag is used for each test.
        if (V.compareTo(BigInteger.valueOf(2)) < 0)
            return false;
        return isPrime(V, ProgressFunc, Data, RaiseExceptionOnCancel, new boolean[1]);
    }

    /**
     * Generates a random prime of exactly Bits bits into P. With TopTwoBits the two highest bits
     * are set, so that the product of two such primes has exactly twice as many bits.
     */
    static final void genPrime(TLInt P, int Bits, boolean TopTwoBits, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
    {
        if (Bits < 2)
            throw mathError("Invalid prime size");
        boolean[] Canceled = new boolean[1];
        byte[] Buf = new byte[(Bits + 7) >>> 3];
        while (true)
        {
            checkCanceled(ProgressFunc, Data, RaiseExceptionOnCancel, Canceled);
            if (Canceled[0])
                return;
            SBRandom.sbRndGenerate(Buf, Buf.length);
            BigInteger V = new BigInteger(1, Buf);
            // Keeps the low Bits bits of the random value, then sets bit Bits-1 for the exact
            // length and bit 0 for oddness. For Bits = 2 this always gives 3, so the extra top bit
            // is skipped there.
            V = V.clearBit(Buf.length << 3).mod(BigInteger.ONE.shiftLeft(Bits));
            V = V.setBit(Bits - 1).setBit(0);
            if (TopTwoBits && Bits > 2)
                V = V.setBit(Bits - 2);
            if (isPrime(V, ProgressFunc, Data, RaiseExceptionOnCancel, Canceled))
            {
                fromBig(P, V);
                return;
            }
            // isPrime returns false on cancel, so the shared flag is checked again here to stop
            // the loop instead of drawing another candidate; P is left unchanged.
            if (Canceled[0])
                return;
        }
    }

    /** Generates a random prime of Words 32-bit words into P. */
    public static final void lGenPrime(TLInt P, int Words, boolean RSAPrime, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel)
    {
        // Words are turned into bits, so 16 words ask for a 512-bit prime.
        genPrime(P, Words << 5, RSAPrime, ProgressFunc, Data, RaiseExceptionOnCancel);
    }

    /** Generates a random prime of exactly Bits bits into P. */
    public static final void lGenPrimeEx(TLInt P, int Bits, boolean RSAPrime, TSBMathProgressFunc ProgressFunc, TObject Data, boolean RaiseExceptionOnCancel) throws EElMathException
    {
        genPrime(P, Bits, RSAPrime, ProgressFunc, Data, RaiseExceptionOnCancel);
    }

    /** A random number of Words 32-bit words. */
    public static final void lGenerate(TLInt[] A, int Words)
    {
        if (Words > MAX_DIGITS)
            throw mathError("Number too large");
        TLInt Dest = target(A);
        int Count = Math.max(Words, 0);
        byte[] Buf = new byte[Count << 2];
        SBRandom.sbRndGenerate(Buf, Buf.length);
        int[] Result = new int[Math.max(Count, 1)];
        // Each group of four random bytes is packed big-endian into one word. Trimming by store
        // may leave fewer than Words significant words, and a Words of 0 or less gives zero.
        for (int I = 0; I < Count; I++)
            Result[I] = ((Buf[(I << 2)] & 0xff) << 24) | ((Buf[(I << 2) + 1] & 0xff) << 16)
                    | ((Buf[(I << 2) + 2] & 0xff) << 8) | (Buf[(I << 2) + 3] & 0xff);
        store(Dest, Result, Count);
    }

    /** Keys an RC4 generator context from the random source. */
    public static final void lrc4Init(TRC4RandomContext Context)
    {
        byte[] Key = new byte[256];
        SBRandom.sbRndGenerate(Key, Key.length);
        for (int I = 0; I < 256; I++)
            Context.S[I] = (byte) I;
        int J = 0;
        for (int I = 0; I < 256; I++)
        {
            J = (J + (Context.S[I] & 0xff) + (Key[I] & 0xff)) & 0xff;
            byte T = Context.S[I];
            Context.S[I] = Context.S[J];
            Context.S[J] = T;
        }
        Context.I = 0;
        Context.J = 0;
        Context.RandomInit = true;
    }

    // ---- java.math.BigInteger byte forms ----

    /** Two's complement big-endian bytes of a non-negative number to its plain unsigned form. */
    public static final byte[] javaIntToSBBInt(byte[] Value)
    {
        int Start = 0;
        int Len = (Value == null) ? 0 : Value.length;
        // Leading zero bytes are stripped but at least one byte is kept: {00, 80} gives {80}, and
        // {00} stays {00}. Null gives an empty array.
        while (Start < Len - 1 && Value[Start] == 0)
            Start++;
        byte[] Result = new byte[Len - Start];
        if (Len > 0)
            System.arraycopy(Value, Start, Result, 0, Len - Start);
        return Result;
    }

    /** Unsigned big-endian bytes to the two's complement form that BigInteger reads as positive. */
    public static final byte[] sbbIntToJavaInt(byte[] Value)
    {
        int Len = (Value == null) ? 0 : Value.length;
        // A clear top bit already reads as positive, so the bytes are copied unchanged; otherwise
        // a zero byte is put in front, so {80} becomes {00, 80}. An empty or null input gives
        // {00}.
        if (Len > 0 && Value[0] >= 0)
            return Value.clone();
        byte[] Result = new byte[Len + 1];
        if (Len > 0)
            System.arraycopy(Value, 0, Result, 1, Len);
        return Result;
    }
}
