/*
 * Ternary-style selectors for int, long and double that return one of two values by a flag.
 * ifThenInt and ifThenLongword have the same int signature and body and differ only in name.
 */
package ObnoRix.Base;

public final class SBBzip2Utils
{
    /**
     * Returns ATrue if AValue is true, AFalse if AValue is false
     */
    public static final int ifThenInt(boolean AValue, int ATrue, int AFalse)
    {
        return !AValue ? AFalse : ATrue;
    }

    public static final long ifThenInt64(boolean AValue, long ATrue, long AFalse)
    {
        return !AValue ? AFalse : ATrue;
    }

    public static final double ifThenDouble(boolean AValue, double ATrue, double AFalse)
    {
        return !AValue ? AFalse : ATrue;
    }

    public static final int ifThenLongword(boolean AValue, int ATrue, int AFalse)
    {
        return !AValue ? AFalse : ATrue;
    }
}
