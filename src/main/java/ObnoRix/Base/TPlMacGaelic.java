/*
 * Describes the Mac Gaelic character set as a TPlASCII subclass. It overrides only the alias,
 * category and description strings and inherits everything else. Its constructors forward to the
 * parent. The static create overloads wrap the class object, the name
 * create__fpcvirtualclassmethod__ and a parameter type list in an FpcBaseProcVarType, copy that
 * wrapper into a fresh one, and invoke the copy. The create__fpcvirtualclassmethod__ overloads
 * ignore the class they receive and always build a TPlMacGaelic.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMacGaelic extends TPlASCII {
    /**
     * Only two names are joined, so the result holds exactly one comma, between "x-mac-gaelic" and
     * "macgaelic".
     */
    @Override
    public String  getAliases() {
        String result = "";
        result += "x-mac-gaelic,";
        result += "macgaelic";
        return result;
    }
    /**
     * The initial empty string is replaced immediately, so the category never comes back empty.
     */
    @Override
    public String  getCategory() {
        String result = "";
        result = "North European";
        return result;
    }
    @Override
    public String  getDescription() {
        String result = "";
        result = "Gaelic (Mac)";
        return result;
    }
    /**
     * Executes once at class initialization, ahead of any constructor or static method here.
     */
    static 
    {
        TPlMacGaelic.fpc_init_typed_consts_helper();
    }
    public TPlMacGaelic() {
        super();
    }
    /**
     * Both argument constructors hand their value straight to TPlASCII without checking it.
     */
    public TPlMacGaelic(int Shift) {
        super(Shift);
    }
    public TPlMacGaelic(boolean NoInit) {
        super(NoInit);
    }
    /**
     * Serialization permission is delegated unchanged to TPlASCII for the given class.
     */
    protected static boolean allowSerializationData(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData(pasSelfType);
    }
    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        return TPlASCII.allowSerializationData__fpcvirtualclassmethod__(pasSelfType);
    }
    // Dispatches by name to create__fpcvirtualclassmethod__ on the given class
    public static TPlMacGaelic create(Class<?> clsvar) {
        // invoke casts whatever invokeObjectFunc returns to TPlMacGaelic, so a result of another
        // type fails there with ClassCastException.
        final class CreateProc extends FpcBaseProcVarType {
            public CreateProc() {
                super();
            }
            public CreateProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacGaelic invoke() {
                return (TPlMacGaelic)invokeObjectFunc(new Object[0]);
            }
        }
        CreateProc proc = new CreateProc();
        final CreateProc source;
        // Class.class leads the type list to match pasSelfType. Because all three target overloads
        // share a name, the type list decides which one is meant; here it is the one without extra
        // arguments.
        source = new CreateProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class});
        // The lookup wrapper source is copied into proc with fpcDeepCopy, and only proc is
        // invoked.
        source.fpcDeepCopy(proc);
        return proc.invoke();
    }
    public static TPlMacGaelic create(Class<?> clsvar, int Shift) {
        final class CreateShiftProc extends FpcBaseProcVarType {
            public CreateShiftProc() {
                super();
            }
            public CreateShiftProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateShiftProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacGaelic invoke(int  Shift) {
                // The int is auto-boxed to Integer when placed in the argument array.
                return (TPlMacGaelic)invokeObjectFunc(new Object[] {Shift});
            }
        }
        CreateShiftProc proc = new CreateShiftProc();
        final CreateShiftProc source;
        // Adding int.class after Class.class selects the Shift overload rather than the boolean
        // one.
        source = new CreateShiftProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, int.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(Shift);
    }
    public static TPlMacGaelic create(Class<?> clsvar, boolean NoInit) {
        final class CreateNoInitProc extends FpcBaseProcVarType {
            public CreateNoInitProc() {
                super();
            }
            public CreateNoInitProc(Object inst, String mName, Class<?>[] argTypes) {
                super(inst,mName,argTypes);
            }
            public CreateNoInitProc(TMethod tm) {
                super(tm);
            }
            public final TPlMacGaelic invoke(boolean NoInit) {
                // The flag is boxed with Boolean.valueOf to fit the Object array.
                return (TPlMacGaelic)invokeObjectFunc(new Object[] {Boolean.valueOf(NoInit)});
            }
        }
        CreateNoInitProc proc = new CreateNoInitProc();
        final CreateNoInitProc source;
        source = new CreateNoInitProc(clsvar,"create__fpcvirtualclassmethod__",new Class<?>[] {Class.class, boolean.class});
        source.fpcDeepCopy(proc);
        return proc.invoke(NoInit);
    }
    /**
     * pasSelfType goes unused, so the returned object is always a TPlMacGaelic whatever class was
     * passed.
     */
    public static TPlMacGaelic create__fpcvirtualclassmethod__(Class<?> pasSelfType) {
        TPlMacGaelic instance = new TPlMacGaelic();
        return instance;
    }
    public static TPlMacGaelic create__fpcvirtualclassmethod__(Class<?> pasSelfType, int Shift) {
        TPlMacGaelic instance = new TPlMacGaelic(Shift);
        return instance;
    }
    public static TPlMacGaelic create__fpcvirtualclassmethod__(Class<?> pasSelfType, boolean NoInit) {
        TPlMacGaelic instance = new TPlMacGaelic(NoInit);
        return instance;
    }
    /**
     * Empty body; the static initializer's call to it has no effect.
     */
    public static void fpc_init_typed_consts_helper() {
    }
}
