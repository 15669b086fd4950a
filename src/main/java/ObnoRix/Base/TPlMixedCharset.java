/*
 * Joins several child character sets, held in FCharsets, into one set. Encoding and canConvert go
 * to the first child that accepts the code point, while decoding tries each child in turn until
 * one yields a real character. Subclasses choose the children by overriding getCharsetsCount,
 * getCharsetClass and getCharsetShift, which the constructors call to build them, so those
 * overrides run before any subclass instance field is set. setBuffer and Destroy forward to every
 * child, which keeps one buffer shared and frees each child before the parent.
 */
package ObnoRix.Base;

public class TPlMixedCharset
    extends TPlCharset
{
    /**
     * Fixed at 16 slots, so a getCharsetsCount above 16 makes the constructor throw
     * ArrayIndexOutOfBoundsException; only the first FCount entries are filled.
     */
    protected TPlCharset[] FCharsets = new TPlCharset[16];
    /**
     * Number of live children; it stays 0 after the NoInit constructor, and every loop in this
     * class then does nothing.
     */
    protected int FCount;
    
    static {
        fpc_init_typed_consts_helper();
    }

    @Override
    public boolean canConvert(int Char)
    {
    int i;
    boolean result;
        // Starts false, so a set with no children can convert nothing; the loop stops at the first
        // child that answers true.
        result = false;
        for (i = 0; i <= FCount - 1; i++) {
            if (!(result)) {
                result = FCharsets[i].canConvert(Char);
            } else {
                break;
            }
        }
        return result;
    }

    @Override
    public int convertFromUCS(int Char)
        throws EObnoRixError
    {
    int i;
    int result;
        // 0 is returned when no child takes Char.
        result = 0;
        // FCharsets order picks the winner: the first child that can convert and is not skipped
        // below does the conversion, and the loop ends.
        for (i = 0; i <= FCount - 1; i++) {
            if (!(FCharsets[i].canConvert(Char))) {
                continue;
            }
            // code points above 127 (compared unsigned) are never taken by a plain ASCII part
            if (Integer.compareUnsigned(Char, 127) > 0 && (FCharsets[i] instanceof TPlASCII) ) {
                continue;
            }
            result = FCharsets[i].convertFromUCS(Char);
            break;
        }
        return result;
    }

    @Override
    public int convertToUCS(TElStream Stream, int[] Char)
    {
    int i;
    int res;
    int[] charOut;
    int result;
        
        // Char[0] is then set to 65533 (U+FFFD, the replacement character) before any child runs,
        // so with no children the caller gets 65533 and a result of 0.
        Char[0] = 0;
        res = 0;
        
        Char[0] = 65533;
        
        // Each child gets a fresh charOut, and a child wins only if it consumed something (res >
        // 0) and produced a character other than 65533. For example, if child 0 returns res 1 with
        // 65533 and child 1 returns res 2 with 0x41, the result is 2 and Char[0] is 0x41.
        for (i = 0; i <= FCount - 1; i++) {
            charOut = new int[1];
            res = FCharsets[i].convertToUCS(Stream, charOut);
            Char[0] = charOut[0];
            if ((res > 0) && (Char[0] != 65533)) {
                break;
            }
        }
        // When no child wins, res and Char[0] hold what the last child returned, not the first.
        result = res;
        return result;
    }

    /**
     * Uses the same selection as convertToUCS, but every child is given the same Buffer, Offset
     * and Count, so each attempt starts from the same position.
     */
    @Override
    public int convertBufferToUCS(byte[] Buffer, int Offset, int Count, boolean IsLastChunk, int[] Char)
    {
    int i;
    int res;
    int[] charOut;
    int result;
        
        Char[0] = 0;
        res = 0;
        
        Char[0] = 65533;
        
        for (i = 0; i <= FCount - 1; i++) {
            charOut = new int[1];
            res = FCharsets[i].convertBufferToUCS(Buffer, Offset, Count, IsLastChunk, charOut);
            Char[0] = charOut[0];
            if ((res > 0) && (Char[0] != 65533)) {
                break;
            }
        }
        result = res;
        return result;
    }

    /**
     * Builds FCount children from getCharsetClass(i) and getCharsetShift(i); with this class's own
     * defaults the count is 0, so a plain TPlMixedCharset has no children.
     */
    public TPlMixedCharset()
    {
        super();
        int i;
        
        // getCharsetsCount is a virtual call made during construction, so an override can rely on
        // static data but not on its own class's instance fields.
        FCount = getCharsetsCount();    
        
        for (i = 0; i <= FCount - 1; i++) {
            FCharsets[i] = TPlCharset.create(getCharsetClass(i), getCharsetShift(i));
        }
    }

    public TPlMixedCharset(int Shift)
    {
        super();
        int i;
        
        FCount = getCharsetsCount();    
    
        for (i = 0; i <= FCount - 1; i++) {
            FCharsets[i] = TPlCharset.create(getCharsetClass(i), getCharsetShift(i));
        }
        
        // The set's own fShift becomes Shift, and each child gets Shift added on top of the fShift
        // it had after create; with getCharsetShift giving 0 and Shift 5, each child ends 5 above
        // what create set.
        fShift = Shift;
        
        for (i = 0; i <= FCount - 1; i++) {
            FCharsets[i].fShift = FCharsets[i].fShift + Shift;
        }
    }

    /**
     * Runs only the parent constructor, so no children are created and FCount stays 0.
     */
    public TPlMixedCharset(boolean NoInit)
    {
        super(NoInit);
    }

    @Override
    public void Destroy()
    {
    int i;
        // The children are freed before the parent's Destroy runs.
        for (i = 0; i <= FCount - 1; i++) {
            FCharsets[i].Free();
        }
        super.Destroy();
    }

    /**
     * The default of 0 adds no extra shift to a child; subclasses may return a different shift for
     * each Index.
     */
    protected int getCharsetShift(int Index)
    {
    int result;
        result = 0;
        return result;
    }

    @Override
    public void setBuffer(IPlConvBuffer Value)
    {
    int i;
        // The parent takes the buffer first, then every child gets the same Value, so all children
        // share one buffer.
        super.setBuffer(Value);
        for (i = 0; i <= FCount - 1; i++) {
            FCharsets[i].setBuffer(Value);
        }
    }

    /**
     * Returns null by default, so a subclass that reports a count above 0 must also override this,
     * because each index goes to TPlCharset.create.
     */
    protected Class getCharsetClass(int Index)
    {
    Class result;
        result = null;
        return result;
    }

    protected int getCharsetsCount()
    {
    int result;
        result = 0;
        return result;
    }

    protected static boolean allowSerializationData(Class<?> c)
    {
        return TPlCharset.allowSerializationData(c);
    }

    /**
     * Returns true without looking at c, while allowSerializationData above defers to TPlCharset
     * instead.
     */
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> c)
    {
    boolean result;
        result = true;
        return result;
    }

    /**
     * Builds the reference with c as its target, copies it into proc and invokes it; the cast in
     * invoke means c must yield a TPlMixedCharset.
     */
    public static TPlMixedCharset create(Class<?> c)
    {
        CreateNoArgs proc;
        proc = new CreateNoArgs();
        ((CreateNoArgs) new CreateNoArgs(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke();
    }

    public static TPlMixedCharset create(Class<?> c, int Shift)
    {
        CreateWithShift proc;
        proc = new CreateWithShift();
        ((CreateWithShift) new CreateWithShift(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class, int.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke(Shift);
    }

    public static TPlMixedCharset create(Class<?> c, boolean NoInit)
    {
        CreateWithNoInit proc;
        proc = new CreateWithNoInit();
        ((CreateWithNoInit) new CreateWithNoInit(
            c,
            "create__fpcvirtualclassmethod__",
            new Class[]{ 
            Class.class, boolean.class
             })
        ).fpcDeepCopy(proc);
        return proc.invoke(NoInit);
    }

    /**
     * Ignores c and constructs a TPlMixedCharset directly, which has no children unless a subclass
     * supplies them.
     */
    public static TPlMixedCharset create__fpcvirtualclassmethod__(Class<?> c)
    {
        TPlMixedCharset result;
        result = new TPlMixedCharset();
        return result;
    }

    public static TPlMixedCharset create__fpcvirtualclassmethod__(Class<?> c, int Shift)
    {
        TPlMixedCharset result;
        result = new TPlMixedCharset(Shift);
        return result;
    }

    public static TPlMixedCharset create__fpcvirtualclassmethod__(Class<?> c, boolean NoInit)
    {
        TPlMixedCharset result;
        result = new TPlMixedCharset(NoInit);
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    private static final class CreateNoArgs extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateNoArgs()
        {
        }

        public CreateNoArgs(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateNoArgs(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        public final TPlMixedCharset invoke()
        {
            TPlMixedCharset result;
            result = (TPlMixedCharset) invokeObjectFunc(new Object[]{ 
				});
            return result;
        }

    }

    private static final class CreateWithShift extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateWithShift()
        {
        }

        public CreateWithShift(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateWithShift(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        /**
         * Shift is autoboxed into the one-element argument array passed to the factory.
         */
        public final TPlMixedCharset invoke(int Shift)
        {
            TPlMixedCharset result;
            result = (TPlMixedCharset) invokeObjectFunc(new Object[]{ 
Shift
				});
            return result;
        }

    }

    private static final class CreateWithNoInit extends org.freepascal.rtl.FpcBaseProcVarType
    {
        public CreateWithNoInit()
        {
        }

        public CreateWithNoInit(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public CreateWithNoInit(org.freepascal.rtl.TMethod meth)
        {
            super(meth);
        }

        public final TPlMixedCharset invoke(boolean NoInit)
        {
            TPlMixedCharset result;
            result = (TPlMixedCharset) invokeObjectFunc(new Object[]{ 
NoInit
				});
            return result;
        }

    }

}
