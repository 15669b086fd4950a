/*
 * Wraps one signed 32-bit int in a record, with static methods standing in for operators. assign
 * converts between wrapper and int, and the comparison family accepts wrapper-wrapper or
 * wrapper-int operands. plus, minus and star each allocate a fresh wrapper and leave both operands
 * untouched. fpcDeepCopy copies the value into an existing record.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final  class TSBInteger  extends FpcBaseRecordType 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The only state; each static method that takes a wrapper reads this field directly, so
     * passing a null wrapper throws NullPointerException.
     */
    public int  value;

    public static TSBInteger assign(int Value) {
    		TSBInteger result = new TSBInteger();
            result.value = Value;
            return result;
    }

    /**
     * Unwraps to int; the long-returning variant below is named assign_2 because Java cannot
     * overload on return type alone.
     */
    public static int assign(TSBInteger Value) {
            return Value.value;
    }

    /**
     * Widening sign-extends, e.g. a value of -1 yields -1L, not 4294967295.
     */
    public static long assign_2(TSBInteger Value) {
            return Value.value;
    }

    /**
     * Compares the primitive values, not the wrapper references, so two distinct wrappers holding
     * 5 are equal.
     */
    public static boolean equal(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value != Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value == Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean equal(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value != Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value == Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    /**
     * The test is written with the operands reversed, but the result means Left > Right under
     * signed comparison, e.g. Left 3 and Right -2 gives true.
     */
    public static boolean greater(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value >= Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean greater(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value <= Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    /**
     * True when Left.value is at least Right.value; equal values such as 4 and 4 give true, unlike
     * greater.
     */
    public static boolean greater_or_equal(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value > Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean greater_or_equal(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value < Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    /**
     * Signed comparison for Left < Right, so a wrapper holding Integer.MIN_VALUE is lower than one
     * holding any other value.
     */
    public static boolean lower(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value <= Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value >= Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower_or_equal(TSBInteger Left, TSBInteger Right) {
            boolean Result;
            if (Right.value < Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower_or_equal(TSBInteger Left, int Right) {
            boolean Result;
            if (Left.value > Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    /**
     * Int addition wraps on overflow, e.g. Integer.MAX_VALUE plus 1 yields Integer.MIN_VALUE, and
     * no exception is raised.
     */
    public static TSBInteger plus(TSBInteger Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Right.value + Left.value;
            return Result;
    }

    public static TSBInteger plus(TSBInteger Left, int Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Left.value + Right;
            return Result;
    }

    public static TSBInteger plus(int Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Right.value + Left;
            return Result;
    }

    /**
     * Unlike plus and star, operand order matters: the result is Left minus Right, e.g. 2 and 5
     * give -3.
     */
    public static TSBInteger minus(TSBInteger Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Left.value - Right.value;
            return Result;
    }

    public static TSBInteger minus(TSBInteger Left, int Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Left.value - Right;
            return Result;
    }

    /**
     * This int-first overload lets an int sit on the left, e.g. 10 minus a wrapper holding 4 gives
     * 6.
     */
    public static TSBInteger minus(int Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Left - Right.value;
            return Result;
    }

    /**
     * Only the low 32 bits of the product are kept, e.g. 65536 times 65536 wraps to 0.
     */
    public static TSBInteger star(TSBInteger Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Right.value * Left.value;
            return Result;
    }

    public static TSBInteger star(TSBInteger Left, int Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Left.value * Right;
            return Result;
    }

    public static TSBInteger star(int Left, TSBInteger Right) {
            TSBInteger Result = new TSBInteger();
            Result.value = Right.value * Left;
            return Result;
    }

    /**
     * Casts the target, so a record of another type throws ClassCastException; the target's
     * previous value is overwritten.
     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
            TSBInteger Res = (TSBInteger)result;
            Res.value = value;
    }

}
