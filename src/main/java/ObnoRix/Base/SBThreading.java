/*
 * Holds thread priority constants and a sleep wrapper that rethrows any failure, such as an
 * interruption, as unchecked.
 */
package ObnoRix.Base;

@SuppressWarnings("all")
public final class SBThreading {
    public static final byte tpIdle = 1;
    public static final byte tpLowest = 2;
    public static final byte tpLower = 3;
    public static final byte tpNormal = 5;
    public static final byte tpHigher = 7;
    public static final byte tpHighest = 8;
    public static final byte tpTimeCritical = 10;

    public static final void sleep(int Milliseconds) {
        try {
            java.lang.Thread.currentThread();
            java.lang.Thread.sleep(Milliseconds);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * The generic cast lets a checked exception leave methods that declare none; the throw always
     * happens, and the return type only serves callers' throw expressions.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
