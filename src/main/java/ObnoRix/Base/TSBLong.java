/*
 * Wraps one signed 64-bit long in a record, with static methods standing in for operators. assign
 * converts between wrapper and long, and the comparison family accepts wrapper-wrapper or
 * wrapper-long operands. plus, minus and star each return a newly allocated wrapper and never
 * change their operands. fpcDeepCopy writes the value into an existing record.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

public final  class TSBLong  extends FpcBaseRecordType 
{
    static 
    {
            fpc_init_typed_consts_helper();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * The only state; each static method that takes a wrapper dereferences it, so a null wrapper
     * argument throws NullPointerException.
     */
    public long  value;

    public static TSBLong assign(long Value) {
    		TSBLong result = new TSBLong();
            result.value = Value;
            return result;
    }

    /**
     * Unwraps to the primitive long; together with the opposite overload it converts in both
     * directions.
     */
    public static long assign(TSBLong Value) {
            return Value.value;
    }

    /**
     * Compares the stored longs, not wrapper identity, so separate wrappers holding 7 are equal.
     */
    public static boolean equal(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value != Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value == Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean equal(TSBLong Left, long Right) {
            boolean Result;
            if (Left.value != Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean not_equal(TSBLong Left, long Right) {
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
     * The operands appear swapped in the test, but the result means Left > Right under signed
     * comparison, e.g. Left 0 and Right -1 gives true.
     */
    public static boolean greater(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value >= Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean greater(TSBLong Left, long Right) {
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
     * True when Left.value is not below Right.value, so equal values give true.
     */
    public static boolean greater_or_equal(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value > Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean greater_or_equal(TSBLong Left, long Right) {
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
     * Signed comparison for Left < Right, so a wrapper holding Long.MIN_VALUE is lower than one
     * holding any other value.
     */
    public static boolean lower(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value <= Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower(TSBLong Left, long Right) {
            boolean Result;
            if (Left.value >= Right) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower_or_equal(TSBLong Left, TSBLong Right) {
            boolean Result;
            if (Right.value < Left.value) {
                    Result = false;
            }
            else {
                    Result = true;
            }
            return Result;
    }

    public static boolean lower_or_equal(TSBLong Left, long Right) {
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
     * Long addition wraps silently, e.g. Long.MAX_VALUE plus 1 yields Long.MIN_VALUE.
     */
    public static TSBLong plus(TSBLong Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Right.value + Left.value;
            return Result;
    }

    public static TSBLong plus(TSBLong Left, long Right) {
            TSBLong Result = new TSBLong();
            Result.value = Left.value + Right;
            return Result;
    }

    public static TSBLong plus(long Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Right.value + Left;
            return Result;
    }

    /**
     * Operand order matters: the result is Left minus Right, e.g. 3 and 8 give -5.
     */
    public static TSBLong minus(TSBLong Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Left.value - Right.value;
            return Result;
    }

    public static TSBLong minus(TSBLong Left, long Right) {
            TSBLong Result = new TSBLong();
            Result.value = Left.value - Right;
            return Result;
    }

    /**
     * This long-first overload lets a primitive sit on the left, e.g. 10 minus a wrapper holding 4
     * gives 6.
     */
    public static TSBLong minus(long Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Left - Right.value;
            return Result;
    }

    /**
     * Only the low 64 bits of the product survive, e.g. 4294967296 times 4294967296 gives 0.
     */
    public static TSBLong star(TSBLong Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Right.value * Left.value;
            return Result;
    }

    public static TSBLong star(TSBLong Left, long Right) {
            TSBLong Result = new TSBLong();
            Result.value = Left.value * Right;
            return Result;
    }

    public static TSBLong star(long Left, TSBLong Right) {
            TSBLong Result = new TSBLong();
            Result.value = Right.value * Left;
            return Result;
    }

    /**
     * A target of another record type throws ClassCastException at the cast.
     */
    @Override
    public final void fpcDeepCopy(FpcBaseRecordType result) {
            TSBLong Res = (TSBLong)result;
            Res.value = value;
    }

}
